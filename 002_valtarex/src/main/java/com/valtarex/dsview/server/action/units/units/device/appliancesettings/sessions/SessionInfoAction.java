/*
 * Shows the details of one session on a unit. init looks up the unit from the form's oid and
 * splits the sessionId tag, such as "3-kvm", into an index and a type. It checks the per-unit view
 * and configure rights and binds the form's Amp to the "sessionInfo" definition for that index.
 * completeAction saves the Amp when allowed, reloads it, and rewrites several values for display:
 * the server name, the duration and, for "kvm" sessions, the owner, the session type and a lock
 * status text. completeAction relies on the "unit" request attribute that init stores.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.sessions;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpHelper;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.util.CalendarHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * This action handles Session Info configuration
 */

public class SessionInfoAction extends AbstractDSViewAction
{
    /**
     * Per-unit rights, tested in init and completeAction on the unit itself, on top of the
     * action-level rule returned by getReadRightsRule.
     */
    private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
    private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_CONFIGURE");

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.valtarex.dsview.server.action.AbstractDSViewAction#getReadRightsRule()
     */
    @Override
    public RightsRule getReadRightsRule()
    {
        // Both the read and the write rule of the action are the same view right; whether the unit
        // may actually be changed is decided per unit by TARGET_WRITE_RIGHT.
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.valtarex.dsview.server.action.AbstractDSViewAction#getWriteRightsRule
     * ()
     */
    @Override
    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.valtarex.dsview.server.action.AbstractDSViewAction#init(org.apache
     * .struts.action.ActionMapping, org.apache.struts.action.ActionForm,
     * org.apache.struts.action.ActionErrors,
     * javax.servlet.http.HttpServletRequest, boolean)
     */
    @Override
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request,
            boolean bInitializeForm)
    {
        // Unless the form is being initialized, the method returns without looking up the unit,
        // setting request attributes or binding the Amp.
        if (!bInitializeForm) {
            return;
        }
        try {
            // Any exception thrown from here on, such as from a non-numeric index in the tag, is
            // rethrown as a RuntimeException by the catch below.
            Unit unit = Unit.find(((Long) ((DynaActionForm) form).get("oid")).longValue());
            String sessionTag = (String) ((DynaActionForm) form).get("sessionId");
            // The tag has the form "<index>-<type>": for "3-kvm", sta[0] is "3" and sta[1] is
            // "kvm".
            String[] sta = sessionTag.split("-");
            Long sessionIndex = new Long(sta[0]);
            if (unit == null) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                this.markInError(request);
                return;
            }
            // Without the view right, the request is marked unauthorized and nothing is bound;
            // with view but without configure right, the page is flagged read-only.
            if (TARGET_READ_RIGHT.test(unit)) {
                if (!TARGET_WRITE_RIGHT.test(unit)) {
                    request.setAttribute("readonly", Boolean.TRUE);
                }
                // Put objects in the request
                request.setAttribute("unit", unit);
                // Only the page reads this attribute; completeAction splits the tag again instead.
                request.setAttribute("type", sta[1]);
                Amp amp = (Amp) ((DynaActionForm) form).get("amp");
                // The index goes through Long, so a tag such as "03-kvm" binds the definition with
                // "3".
                amp.setDefinition(unit, "sessionInfo", sessionIndex.toString());

            }
            else {
                this.markUnauthorized(request);
            }
        }
        catch (Exception e) {
            // Checked and unchecked exceptions alike leave init as RuntimeException, so init
            // reports these failures by throwing and not through errors.
            throw new RuntimeException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.valtarex.dsview.server.action.AbstractDSViewAction#startAction(org
     * .apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm,
     * org.apache.struts.action.ActionErrors,
     * javax.servlet.http.HttpServletRequest)
     */
    @Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request)
    {

        // Returns to the input page without validating anything; the lookup and display work
        // happens in init and completeAction.
        return mapping.getInputForward();
    }
    /*
     * (non-Javadoc)
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#completeAction(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest)
     */

    @Override
    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request)
    {
        // The bundle supplies the localized locked and unlocked texts set as sessionLockStatus
        // further down.
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        // Set by init; if init did not store it, the rights test and getDataBaseName below receive
        // null.
        Unit unit = (Unit) request.getAttribute("unit");
        Amp amp = (Amp) ((DynaActionForm) form).get("amp");
        int nSessionPort = 0;
        String szNameFromAppliance = null;
        String szNameInDatabase = null;
        String szDuration = null;
        int nSwitchPort = 0;
        HashMap map = null;
        String sessionTag = (String) ((DynaActionForm) form).get("sessionId");
        // This repeats init's parse: "3-kvm" gives sessionId "3", which is compared with the owner
        // value, and type "kvm", which selects the extra kvm fields.
        String[] sta = sessionTag.split("-");
        String sessionId = sta[0];
        String type = sta[1];
        try {
            // Saves only when no earlier step reported an error and the user may configure this
            // unit. A failed save is recorded, but the values are still reloaded and shown.
            if (errors.size() == 0 && TARGET_WRITE_RIGHT.test(unit)) {
                if (!amp.save()) {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.amp.save"));

                }
            }
            // If the load fails, the method stops here and leaves every display value unchanged.
            if (!amp.load(false)) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.amp.load"));
                return;
            }
            AmpMap ampMap = amp.getAmpMap();

            AmpValue avSessionServerName = ampMap.getAmpValue("sessionServerName");
            if (avSessionServerName != null) {
                szNameFromAppliance = (String) avSessionServerName.getValue();
            }

            // A missing switch channel or session port keeps the value 0; getDataBaseName treats
            // switch port 0 as a direct connection.
            AmpValue avSwitchPort = ampMap.getAmpValue("sessionSwitchChannel");
            if (avSwitchPort != null) {
                nSwitchPort = (Integer) avSwitchPort.getValue();
            }
            AmpValue avSessionPort = ampMap.getAmpValue("sessionPort");
            if (avSessionPort != null) {
                nSessionPort = (Integer) avSessionPort.getValue();
            }
            try {

                // On a database error a message is added, but the name is still merged below with
                // szNameInDatabase left null.
                szNameInDatabase = getDataBaseName(unit, nSwitchPort, nSessionPort);
                Trace.logInfo("ViewSessionsAction:completeAction", "name from database = "
                        + szNameInDatabase);
            }
            catch (SQLException sqle) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                        "errors.db"));
            }
            if (avSessionServerName != null) {
                // The raw appliance name in the Amp is replaced by the display name built from it
                // and the name found through the connection mappings.
                avSessionServerName.setValue(UnitHelper.generateDisplayName(szNameFromAppliance,
                        szNameInDatabase));
            }

            Number number = null;
            AmpValue avSessionDuration = ampMap.getAmpValue("sessionDuration");
            if (avSessionDuration != null) {
                number = (Number) avSessionDuration.getValue();
            }
            // A missing duration is reported as not found, and the method returns before any kvm
            // field is rewritten.
            if (number != null) {
                // The raw number is multiplied by 1000 before formatting; a value of 90 is passed
                // as 90000. The formatted text then replaces the number in the Amp.
                long lDuration = number.longValue() * 1000;
                szDuration = CalendarHelper.getFormattedDuration(1, lDuration);
                avSessionDuration.setValue(szDuration);
                // Owner, session type and lock status are rewritten only for "kvm" sessions, and
                // only when a duration was present.
                if (type.compareTo("kvm") == 0) {
                    Number owner = null;
                    AmpValue avSessionOwner = ampMap.getAmpValue("sessionOwner");
                    if (avSessionOwner != null) {
                        owner = (Number) avSessionOwner.getValue();
                    }
                    String user = null;
                    AmpValue avSessionUserName = ampMap.getAmpValue("sessionUserName");
                    if (avSessionUserName != null) {
                        user = (String) avSessionUserName.getValue();
                    }

                    // The owner number is first compared with this session's index; if they match,
                    // this session's own user name is shown. Otherwise it is matched against the
                    // "index" of each entry in the users list.
                    if (owner != null && user != null) {
                        if (sessionId.compareTo(owner.toString()) == 0) {
                            avSessionOwner.setValue(user);
                        }
                        else {
                            // A single space is shown when no entry matches. The loop does not
                            // stop at the first match, so if several entries share the index, the
                            // last one's name wins.
                            avSessionOwner.setValue(" ");
                            List userList = AmpHelper.createDisplayList(ampMap.getBeanMap("users"));
                            if (!userList.isEmpty()) {
                                Iterator iter = userList.iterator();
                                while (iter.hasNext()) {
                                    map = (HashMap) iter.next();
                                    if (owner.toString().compareTo((String) map.get("index")) == 0) {
                                        String userName = (String) map.get("sessionUserName");
                                        avSessionOwner.setValue(userName);
                                    }
                                }
                            }
                        }
                    }

                    // A missing session type is shown as "viewer"
                    AmpValue avSessionType = ampMap.getAmpValue("sessionType");
                    if (avSessionType != null) {
                        String szSessionType = (String) avSessionType.getValue();
                        if (szSessionType == null) {
                            avSessionType.setValue("viewer");
                        }
                    }
                    AmpValue avSessionLockIndex = ampMap.getAmpValue("sessionLockIndex");
                    if (avSessionLockIndex != null) {
                        Integer nSessionLockIndex = (Integer) avSessionLockIndex.getValue();
                        if (nSessionLockIndex != null) {
                            // A lock index of -1 shows the unlocked text, and any other value, 0
                            // included, shows the locked text. A missing value sets no lock status
                            // at all.
                            if (nSessionLockIndex.intValue() != -1) {
                                request.setAttribute("sessionLockStatus", rb
                                        .getString("unit.amp.sessions.lockStatus.locked"));
                            }
                            else {
                                request.setAttribute("sessionLockStatus", rb
                                        .getString("unit.amp.sessions.lockStatus.unlocked"));
                            }
                        }
                    }
                }
            }
            else {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.NOTFOUND_ERROR_KEY));
                return;
            }

        }
        catch (IOException e) {
            // A communication failure during save, load or the later steps adds the comm error
            // key; values already rewritten stay in the Amp.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
        }
    }

    /**
     * Finds the name of the unit a session reaches through this unit's connection mappings. It
     * takes the mapping whose user port equals the session port; with switch port 0 it returns
     * that target's name. Otherwise it goes one level down and returns the name of the target
     * whose mapping's user port equals the switch port. It returns null when nothing matches.
     */
    private String getDataBaseName(Unit unit, int nSwitchPort, int nSessionPort)
            throws SQLException
    {
        Trace.logInfo("SessionInfoAction:getDataBaseName", "session port = "
                + nSessionPort + " switch port = " + nSwitchPort);
        Unit targetUnit = null;

        // Go through the UnitConnection target side mappings of this unit and
        // determine where they end up for the given session port.

        List targetSideList = unit.getTargetSideUnitMappings();
        Iterator uIter = targetSideList.iterator();

        // The loop goes on after a match, so if several mappings share the session port, the last
        // one is used. A match without a target unit ends the search at once with null.
        while (uIter.hasNext()) {
            UnitConnection uc = (UnitConnection) uIter.next();
            int nUserPort = uc.getUserPort();
            if (nUserPort == nSessionPort) {
                targetUnit = uc.getTargetSideUnit();
                if (targetUnit != null) {
                    Trace.logInfo("found target unit = ", targetUnit.getName());
                }
                else {
                    Trace.logInfo("found target unit but it is null", "returning null");
                    return null;
                }
            }
        }
        // With no switch, the result is the first-level target's name, or null if no mapping had
        // the session port.
        if (nSwitchPort == 0) {
            String szName = null;
            if (targetUnit != null) {
                szName = targetUnit.getName();
                Trace.logInfo("no switch, returning = ", szName);
            }
            return szName;
        }
        else { // go another level down
            if (targetUnit != null) {
                List tdList = targetUnit.getTargetSideUnitMappings();
                Iterator tdIter = tdList.iterator();
                while (tdIter.hasNext()) {
                    UnitConnection tuc = (UnitConnection) tdIter.next();
                    int nUPort = tuc.getUserPort();
                    // Only the first mapping with the switch port is considered; if its target is
                    // null, the loop stops and null is returned.
                    if (nUPort == nSwitchPort) {
                        Unit tUnit = tuc.getTargetSideUnit();
                        if (tUnit != null) {
                            return tUnit.getName();
                        }
                        break;
                    }
                }
            }
            return null;
        }
    }
}
