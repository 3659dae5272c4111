/*
 * Shows field-replaceable-unit inventory for a device reached over an IPMI connection. init
 * validates the unit from the form's "oid" and the connection from "cid", and checks rights. It
 * then takes the first connection path to that connection and points the form's Amp at the
 * appliance and user port of that path, using the "fruinfo" definition. completeAction relies on
 * that Amp definition: it loads the data and rewrites chassis type and language codes in each
 * returned bean into display names from the resource bundle. Failures become global Struts errors,
 * and remote IPMI failures get a specific message through IpmiActionHelper.getError.
 */
package com.valtarex.dsview.server.action.units.units.device.ipmi;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpError;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.amp.BeanMap;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class FruInfoAction extends AbstractDSViewAction
{

    /**
     * Per-unit right tested against the unit being viewed; failing it makes init mark the request
     * unauthorized and stop.
     */
    private final static RightsRule TARGET_READ_RIGHT  = new RightsRule("UNIT_VIEW");

    /**
     * Per-unit right that decides editability; failing it only sets the "readonly" request
     * attribute and does not stop the page.
     */
    private final static RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_CONFIGURE");

    /**
     * Domain-level rule, built as a new instance on each call, separate from the per-unit checks
     * done in init.
     */
    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    public void init(
        ActionMapping mapping,
        ActionForm form,
        ActionErrors errors,
        HttpServletRequest request,
        boolean bInitializeForm
    )
    {
        Trace.logInfo("FruInfoAction:init", "entering");

        try
        {
            // The form's "oid" holds the target unit's id; the cast assumes the form property
            // holds a Long.
            Unit unitTd = Unit.find(((Long)((DynaActionForm)form).get("oid")).longValue());

            if (unitTd == null)
            {
                Trace.logError("FruInfoAction:init", "Unable to locate unit for OID "
                        + request.getParameter("oid"));

                errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError(
                        "errors.unit.notfound"));
                markInError(request);
                return;
            }

            if (!TARGET_READ_RIGHT.test(unitTd))
            {
                Trace.logError("FruInfoAction:init", "no read rights");
                markUnauthorized(request);
                return;
            }

            // Reached only once read rights have passed, so a unit without write right still gets
            // a read-only view.
            if (!TARGET_WRITE_RIGHT.test(unitTd))
            {
                Trace.logError("FruInfoAction:init", "no write rights, setting to read only");
                request.setAttribute("readonly", Boolean.TRUE);
            }

            // "cid" is a UnitConnection id, looked up separately from the unit.
            long lConnectionPathId = ((Long)((DynaActionForm)form).get("cid")).longValue();
            UnitConnection ucIpmi = UnitConnection.find(lConnectionPathId);

            if (ucIpmi == null)
            {
                Trace.logError("FruInfoAction:init", "Unable to locate connection for OID"
                        + request.getParameter("cid"));

                errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError(
                        "errors.unit.notfound"));
                markInError(request);
                return;
            }
            // Ties the connection to the unit: a cid whose target-side unit differs from oid is
            // rejected as unauthorized, so FRU data is only fetched through a connection belonging
            // to the unit whose rights were just checked.
            if (ucIpmi.getTargetSideUnitId() != unitTd.getOid())
            {
                Trace.logError("FruInfoAction:init", "connection not of the unit");
                markUnauthorized(request);
                return;
            }

            // Navigation key built from the connection id, e.g. connection 42 gives
            // "units.units.device.ipmi42.fruinfo".
            request.setAttribute("navLocation", "units.units.device.ipmi" + ucIpmi.getOid()
                    + ".fruinfo");

            /* Do API lookup for connection path */
            Trace.logInfo("FruInfoAction:init", "Get connection paths");
            List list = ConnectionPathHelper.getConnectionPathsToEndPoint(ucIpmi);
            Iterator iter = list.iterator();
            // Only the first path is used and any further paths to the same endpoint are ignored;
            // an empty list is reported as unit not found, the same as a null appliance.
            if (iter.hasNext())
            {
                ConnectionPath cp = (ConnectionPath)iter.next();
                // The port is turned into a string for Amp.setDefinition, e.g. port 3 becomes "3".
                String szPort = "" + cp.getUserPort();
                Unit appliance = cp.getUserSideUnit();

                if (appliance == null)
                {
                    Trace.logError("FruInfoAction:init", "Unable to locate appliance for path");

                    errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError(
                            "errors.unit.notfound"));
                    markInError(request);
                    return;
                }

                // "unit" is set only on this success path, after all checks have passed.
                request.setAttribute("unit", unitTd);
                Amp amp = (Amp)((DynaActionForm)form).get("amp");
                // Binds the Amp to the appliance on the user side of the path; completeAction
                // loads from this definition, so it must have been set here first.
                amp.setDefinition(appliance, "fruinfo", szPort);
            }
            else
            {
                Trace.logError("FruInfoAction:init", "Unable to locate appliance for path");

                errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError(
                        "errors.unit.notfound"));
                markInError(request);
                return;
            }

        }
        catch (SQLException sqle)
        {
            // Database failures from any of the lookups above end up as the generic "errors.db"
            // message.
            Trace.logError("FruInfoAction:init", "Database Error", sqle);
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
            markInError(request);
            return;

        }
    }

    public ActionForward startAction(
        ActionMapping mapping,
        ActionForm form,
        ActionErrors errors,
        HttpServletRequest request
    )
    {
        // No work on start; the input page is shown and data loading happens in completeAction.
        return mapping.getInputForward();
    }

    public void completeAction(
        ActionMapping mapping,
        ActionForm form,
        ActionErrors errors,
        HttpServletRequest request
    )
    {
        Trace.logInfo("FruInfoAction:completeAction", "entering");

        Unit unit = (Unit)request.getAttribute("unit");
        Amp amp = (Amp)((DynaActionForm)form).get("amp");

        try
        {
            // load(false) returns false on failure, which is reported as a communication error
            // with no further processing.
            if (!amp.load(false))
            {
                Trace.logError("FruInfoAction:completeAction", "Amp Failed to load");
                errors.add("org.apache.struts.action.GLOBAL_ERROR", new AmpError(
                        Amp.COMM_ERROR_KEY));
                return;
            }

            // translate codes to display names via the resource bundle
            BeanMap map = amp.getAmpMap().getBeanMap("frubeans");
            // Beans are fetched under the keys "0", "1", ... up to size minus one, so the map is
            // expected to hold consecutive decimal-string indices; a bean under any other key is
            // not visited.
            for (int i = 0; i < map.size(); i++)
            {
                AmpMap ampMapBmc = (AmpMap)map.get(new Integer(i).toString());
                // translate chassis type
                AmpValue avChassisType = ampMapBmc.getAmpValue("chassisType");
                // Only assigned values are translated; the raw code is passed as the resource key,
                // and a Number is turned by getIpmiResource into a two-digit upper-case hex
                // string, e.g. 23 becomes "17".
                if (avChassisType.isAssigned())
                {
                    String szName = IpmiActionHelper.getIpmiResource("ipmi.fru.chassis.type",
                            avChassisType.getValue());
                    if (szName != null)
                    {
                        // The display name replaces the code in place in the Amp map, so the page
                        // shows the name instead of the number.
                        avChassisType.setValue(szName);
                    }
                }
                // translate board lang code
                AmpValue avBrdLangCode = ampMapBmc.getAmpValue("boardLangCode");
                if (avBrdLangCode.isAssigned())
                {
                    // Board and product language codes share the "ipmi.fru.language.code" resource
                    // family.
                    String szName = IpmiActionHelper.getIpmiResource("ipmi.fru.language.code",
                            avBrdLangCode.getValue());
                    if (szName != null)
                    {
                        avBrdLangCode.setValue(szName);
                    }
                }
                // translate product lang code
                AmpValue avPrdLangCode = ampMapBmc.getAmpValue("productLangCode");
                if (avPrdLangCode.isAssigned())
                {
                    String szName = IpmiActionHelper.getIpmiResource("ipmi.fru.language.code",
                            avPrdLangCode.getValue());
                    if (szName != null)
                    {
                        avPrdLangCode.setValue(szName);
                    }
                }
            }

        }
        catch (IOException ioe)
        {
            Trace.logError("FruInfoAction:completeAction", "Got IOException", ioe);

            // Check whether the failure came from the remote IPMI call
            if ((ioe instanceof Amp.AmpIOException)
                    && (ioe.getCause() instanceof NmmCommunicationException)
                    && (ioe.getCause().getCause() instanceof java.rmi.RemoteException))
            {
                // Unwraps AmpIOException, then NmmCommunicationException, then RemoteException, so
                // the helper can map the remote fault to its own message.
                java.rmi.RemoteException re = (java.rmi.RemoteException)ioe.getCause().getCause();

                errors.add("org.apache.struts.action.GLOBAL_ERROR", new AmpError(IpmiActionHelper
                        .getError(re)));
                markInError(request);
                return;
            }

            // Otherwise report a generic communication error
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new AmpError(Amp.COMM_ERROR_KEY));
        }
    }

}
