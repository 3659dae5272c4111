/*
 * Prepares and saves the settings of one socket on a power control unit as a Struts action. init
 * finds the unit from the form's oid and checks its rights. It then splits the spcId and socketId
 * form strings, stores the parts as request attributes, builds the boot-mode choices and
 * breadcrumb, and binds the form's Amp to the socket's table index. completeAction reads those
 * request attributes back, looks up the name of the device wired to the socket, and range-checks
 * the post-on delay by vendor. It then saves the Amp when the user may write, and reloads it.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports.spc;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.taglib.control.NavResource;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Settings for a single socket of a power control unit
 */
public class SpcSocketSettingsAction extends AbstractDSViewAction
{
    /**
     * Rights checked against the specific unit being shown, as opposed to the domain-level rules
     * returned by the two getters below.
     */
    private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
    private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_CONFIGURE");

    /** Deals with unit rights. */
    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    /**
     * Returns the same right name as the read rule, so any user who passes the domain view check
     * passes this one too.
     */
    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    /**
     * Every failure path adds a global error or marks the request and returns early, leaving the
     * later request attributes unset.
     */
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request,
            boolean bInitializeForm)
    {

        Trace.logInfo("SpcSocketSettingsAction:init", "entering");

        try {

            // The oid is read as a Long from the dynamic form and used for a database lookup.
            Unit unit = Unit.find(((Long) ((DynaActionForm) form).get("oid")).longValue());

            if (unit == null) {
                Trace.logError("SpcSocketSettingsAction:init", "unit is null");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                markInError(request);
                return;
            }

            // Without read right the request is only marked unauthorized, and no page data is
            // prepared.
            if (!TARGET_READ_RIGHT.test(unit)) {

                Trace.logError("SpcSocketSettingsAction:init", "unauthorized user");
                markUnauthorized(request);
                return;
            }

            // A missing write right does not stop processing; it only sets the readonly flag, and
            // completeAction later skips the save for the same reason.
            if (!TARGET_WRITE_RIGHT.test(unit)) {
                Trace.logError("SpcSocketSettingsAction:init", "no write rights, setting to read only");
                request.setAttribute("readonly", Boolean.TRUE);
            }
            String szSpcArgs = (String) ((DynaActionForm) form).get("spcId");

            // spcId is "index,powerUnitOid,name"
            String[] args = (szSpcArgs == null) ? new String[0] : szSpcArgs.split(",", 3);
            // A null spcId becomes an empty array and fails here too. The split limit of 3 keeps
            // commas inside the name, so "2,15,Rack A, left" gives index "2", oid "15" and name
            // "Rack A, left".
            if (args.length < 3) {
                Trace.logError("SpcSocketSettingsAction:init", "malformed spcId");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                markInError(request);
                return;
            }
            String szSpcIndex = args[0];
            String szPowerUnitOidInDB = args[1];
            String szSpcName = args[2];

            // Kept as text; completeAction parses it into a number to find the power unit.
            request.setAttribute("powerUnitOid", szPowerUnitOidInDB);

            String szSocketArgs = (String) ((DynaActionForm) form).get("socketId");
            String szPmdVendor = null;
            // socketId has the form "index,name" with an optional third vendor part; the limit of
            // 3 keeps any further commas inside the vendor.
            String[] socketargs = (szSocketArgs == null) ? new String[0] : szSocketArgs.split(",", 3);
            if (socketargs.length < 2) {
                Trace.logError("SpcSocketSettingsAction:init", "malformed socketId");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                markInError(request);
                return;
            }
            String szSockIndex = socketargs[0];
            String szSocketName = socketargs[1];
            if (socketargs.length > 2) {
                szPmdVendor = socketargs[2];
            }
            // The vendor may be null here. completeAction reads it back to choose the allowed
            // range for the post-on delay.
            request.setAttribute("vendor", szPmdVendor);

            // list of available values that will be used when editing the power boot mode
            LinkedHashMap lhm = new LinkedHashMap();
            // Keys are the lowercased labels and values the displayed labels, and the
            // LinkedHashMap keeps the on, off, last order in the choice list.
            ResourceBundle rb = DSViewI18n.getResourceBundle();
            lhm.put(rb.getString("data.symbols.wake.on").toLowerCase(), rb.getString("data.symbols.wake.on"));
            lhm.put(rb.getString("data.symbols.wake.off").toLowerCase(), rb.getString("data.symbols.wake.off"));
            
            // add "last" selection for server tech
            if(szPmdVendor!=null && szPmdVendor.length()!=0){
            	// Only a serverTechnology vendor, in any letter case, is offered the extra "last"
            	// boot mode.
            	if(szPmdVendor.equalsIgnoreCase("serverTechnology")){
            		lhm.put(rb.getString("data.symbols.wake.last").toLowerCase(), rb.getString("data.symbols.wake.last"));
            	}
            }
            request.setAttribute("availValues", lhm);

            // add the socket id to the Spc id
            String szSocketIndex = szSpcIndex + "." + szSockIndex;

            // The socket table index joins the two indexes with a dot, so SPC index "2" and socket
            // index "5" give "2.5".
            Trace.logInfo("SpcSocketSettingsAction:init", "socket table index = " + szSocketIndex);

            request.setAttribute("unit", unit);
            request.setAttribute("spcId", szSpcIndex);
            request.setAttribute("socketId", szSockIndex);

            // The Amp held by the form is pointed at the socket's settings table row, and
            // completeAction later saves and reloads that same object.
            Amp amp = ((Amp) ((DynaActionForm) form).get("amp"));

            amp.setDefinition(unit, "spcsocketsettingsInfo", szSocketIndex); // table
                                                                             // index

            ArrayList rlist = new ArrayList();
            // Breadcrumb of two levels: the appliance, linked with the full spcId string, then the
            // socket, linked with the full socketId string.
            rlist.add(new NavResource("units.units.device.applianceOverview", szSpcArgs, szSpcName));
            rlist.add(new NavResource("units.units.spcSettings.settings", szSocketArgs, szSocketName));
            request.setAttribute("socketNodeTree", rlist);

            // Copies the unit's matching bean properties into the form, which can raise the two
            // reflection exceptions handled below.
            BeanUtils.copyProperties((DynaActionForm) form, unit);

        } catch (SQLException sqle) {
            Trace.logError("SpcSocketSettingsAction:init", "got SQLException:" + sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
        } catch (InvocationTargetException ex) {
            Trace.logError("SpcSocketSettingsAction", "Got InvocationTargetException ", ex);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));

            markInError(request);
        } catch (IllegalAccessException ex) {
            Trace.logError("SpcSocketSettingsAction", "Got IllegalAccessException", ex);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));

            markInError(request);
        }
    }

    /** Shows the input page. */
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request)
    {
        // No work is done here; the input page is shown as prepared by init.
        return mapping.getInputForward();
    }

    /** Finds unit port name and AMP changes are saved. */
    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request)
    {

        Trace.logInfo("SpcSocketSettingsAction:startAction", "entering");

        DynaActionForm daf = (DynaActionForm) form;
        Unit spcUnit;
        Unit tdUnit;
        UnitConnection uc;
        // These request attributes are the ones set by init, so this method relies on init having
        // run on the same request.
        Unit unit = (Unit) request.getAttribute("unit");

        String szSocketId = (String) request.getAttribute("socketId");
        String szSpcId = (String) request.getAttribute("spcId");

        String szPowerUnitOidInDB = (String) request.getAttribute("powerUnitOid");

        spcUnit = null;

        // A null or non-numeric oid, or a database error, is ignored and leaves spcUnit null.
        try {

            spcUnit = Unit.find(new Long(szPowerUnitOidInDB).longValue());

        } catch (SQLException sqle) {
        } catch (NumberFormatException nfe) {
        }

        try {// try to find the unit name in the DB

            // The connection lookup is skipped only when the power unit was found and the user
            // lacks read right on it.
            if (spcUnit != null && !TARGET_READ_RIGHT.test(spcUnit)) {
                uc = null;
            } else {
                // Matches the connection whose user side is the power unit and whose user port
                // equals the socket index.
                uc = UnitConnection.find("m_lUserSideUnitId = ? AND m_nUserPort = ?", new Object[] { spcUnit, szSocketId });
            }

            tdUnit = (uc == null) ? null : uc.getTargetSideUnit();

            if (tdUnit != null)
                request.setAttribute("portUnitName", tdUnit.getName());

        } catch (SQLException sqle) {
            // On a database error the name is set blank; when no connection is found, the
            // attribute is not set at all.
            request.setAttribute("portUnitName", "");
        }

        // add the socket id to the Spc id
        String szSocketIndex = szSpcId + "." + szSocketId;

        Trace.logInfo("SpcSocketSettingsAction:startAction", "index into table = " + szSocketIndex);

        Amp amp = ((Amp) daf.get("amp"));

        try {

            AmpMap ampMap = amp.getAmpMap();

            if (ampMap != null) {
                //
                // Are the values good
                AmpValue av = ampMap.getAmpValue("postondelaytime");

                if (av != null) {
                    Object postValue = av.getValue();
                    if (postValue != null) {
                        int nPostTime = (new Integer(postValue.toString())).intValue();
                        String szVendor = (String) request.getAttribute("vendor");
                        // Cyclades sockets accept 0 to 100, so a value of 150 adds a field error.
                        if("cyclades".equalsIgnoreCase(szVendor)){
		                        if (nPostTime < 0 || nPostTime > 100) {
		                            errors
		                                    .add(
		                                            "amp.postondelaytime",
		                                            new ActionError(
		                                                    "errors.range",
		                                                    DSViewI18n
		                                                            .getResourceBundle()
		                                                            .getString(
		                                                                    "spcports.socketsettings.info.postondelaytime.label"),
		                                                    "0", "100"));
		                        }
                        }
                        // Server Technology sockets accept 0 to 900. Other or missing vendors get
                        // no range check.
                        if("serverTechnology".equalsIgnoreCase(szVendor)){
		                        if (nPostTime < 0 || nPostTime > 900) {
		                            errors
		                                    .add(
		                                            "amp.postondelaytime",
		                                            new ActionError(
		                                                    "errors.range",
		                                                    DSViewI18n
		                                                            .getResourceBundle()
		                                                            .getString(
		                                                                    "spcports.socketsettings.info.postondelaytime.label"),
		                                                    "0", "900"));
		                        }
                        }
                        
                        
                    }
                }
            }

            // Any error already collected stops here, before anything is written.
            if (errors.size() != 0) {
                return;
            }

            // Because of the short-circuit, a user without write right skips the save and goes
            // straight to the reload.
            if (TARGET_WRITE_RIGHT.test(unit) && !amp.save()) {
                Trace.logError("SpcSocketSettingsAction:startAction", "the amp did not save");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.amp.save"));

                return;
            }

            // Reloads the values from the device so the page shows the current state after a save;
            // a failure is reported as a communication error.
            if (!amp.load(true)) {
                Trace.logError("SpcSocketSettingsAction:startAction", "the amp did not load");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
                return;
            }

            return;
        } catch (IOException ioe) {
            // Input or output failures during Amp access are reported with the same communication
            // error key as a failed load.
            Trace.logError("SpcSocketSettingsAction:startAction", "got IOException:" + ioe);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
            return;
        }
    }

}
