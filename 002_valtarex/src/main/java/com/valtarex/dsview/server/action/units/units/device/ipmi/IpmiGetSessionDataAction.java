/*
 * Produces the list of numeric IPMI sensor readings for a device's IPMI connection. init takes the
 * UnitConnection id from the "oid" request parameter and checks read rights on its target-side
 * unit. It then fetches the sensors from the appliance at the user end of a connection path and
 * stores them, sorted by name, in "numericSensors". Whatever happens, the finally block leaves the
 * "error" request attribute holding either null or the localized text of the first error.
 */
package com.valtarex.dsview.server.action.units.units.device.ipmi;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.bean.BeanComparator;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.osa.ipmi.IPMIHelper;
import com.valtarex.osa.ipmi.IPMIProxy;
import com.valtarex.osa.ipmi.NumericSensorInfo;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.axis.types.UnsignedInt;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class IpmiGetSessionDataAction extends AbstractDSViewAction
{

    /**
     * Per-unit view right, checked against the connection's target-side unit.
     */
    private final static RightsRule TARGET_READ_RIGHT  = new RightsRule("UNIT_VIEW");

    public RightsRule getReadRightsRule()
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
        Trace.logInfo("IpmiGetSessionDataAction:init", "entering");

        try
        {
            // Here "oid" is a connection id, not a unit id; the parameter string is parsed as a
            // Long.
            UnitConnection ucIpmi = UnitConnection.find(new Long(request.getParameter("oid"))
                    .longValue());
            if (ucIpmi == null)
            {
                Trace.logError("IpmiGetSessionDataAction:init", "Unit Connection is null");
                errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError(
                        "errors.unit.notfound"));
                return;
            }

            Unit unit = ucIpmi.getTargetSideUnit();
            if (unit == null)
            {
                Trace.logError("IpmiGetSessionDataAction:init", "unit is null");
                errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError(
                        "errors.unit.notfound"));
                return;
            }

            // A missing right is reported as an ordinary error rather than through
            // markUnauthorized, so its message reaches the page through the "error" attribute.
            if (!TARGET_READ_RIGHT.test(unit))
            {
                Trace.logError("IpmiGetSessionDataAction:init", "no read rights");
                errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError(
                        "errors.unauthorized"));
                return;
            }

            // Null is stored when no connection path has a user-side appliance.
            request.setAttribute("numericSensors", getNumericSensors(ucIpmi));

        }
        catch (SQLException sqle)
        {
            Trace.logError("IpmiGetSessionDataAction:init", "got sqlexception = " + sqle);
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));

        }
        catch (RemoteException re)
        {
            Trace.logError("IpmiGetSessionDataAction:init", "got Remote Exception = " + re);
            // Remote failures are mapped by IpmiActionHelper.getError to an Axis-fault-specific or
            // a generic IPMI message.
            errors.add("org.apache.struts.action.GLOBAL_ERROR", IpmiActionHelper.getError(re));
        }
        finally
        {
            // Runs on every path, including the early returns, so "error" is always set, and is
            // null when no error was added.
            if (errors.size() == 0)
            {
                request.setAttribute("error", null);
            }
            else
            {
                // Only the first error is shown; its key is looked up in the DSView bundle and
                // filled with the error's values, e.g. a pattern with {0} receives the fault code
                // that getError added.
                ActionError ae = (ActionError)errors.get().next();

                MessageFormat mf = new MessageFormat(DSViewI18n.getResourceBundle().getString(
                        ae.getKey()));
                request.setAttribute("error", mf.format(ae.getValues()));
            }
        }
    }

    public ActionForward startAction(
        ActionMapping mapping,
        ActionForm form,
        ActionErrors errors,
        HttpServletRequest request
    )
    {
        // Nothing to do on start; init has already loaded the data.
        return mapping.getInputForward();
    }

    private List getNumericSensors(UnitConnection uc) throws RemoteException, SQLException
    {
        /* Do API lookup for connection path */
        List list = ConnectionPathHelper.getConnectionPathsToEndPoint(uc);
        Unit appliance = null;
        String szPort = null;
        Iterator iter = list.iterator();

        // Stops at the first path whose user-side unit is non-null; szPort is reassigned on each
        // step, so it ends up as that path's port.
        while (iter.hasNext() && appliance == null)
        {
            ConnectionPath cp = (ConnectionPath)iter.next();
            szPort = "" + cp.getUserPort();
            appliance = cp.getUserSideUnit();
        }

        if (appliance == null)
        {
            return null;
        }

        Collator collator = DSViewI18n.getCollator();
        List ret = new ArrayList();
        IPMIProxy proxy = IPMIHelper.getProxy(appliance);
        // The port string is parsed into an unsigned int for the proxy call.
        NumericSensorInfo[] dsi = proxy.getNumericSensorInfo(new UnsignedInt(szPort));

        for (int x = 0; x < dsi.length; x++)
        {
            // Each sensor is wrapped for display together with the locale collator before the list
            // is sorted by its "name" property.
            ret.add(new CachingBeanWrapper(new DisplayableNumericSensor(dsi[x]), collator));

        }

        Collections.sort(ret, new BeanComparator("name"));

        return ret;

    }
}
