/*
 * Walks a user through attaching the unit identified by the form key "oid" as the target side of
 * an existing unit connection. The page classes pass state through the WizardActionForm: the first
 * page stores oid and isMultiTd, the type page adds connType and its display text, the appliance
 * page reads the chosen user-side unit and builds port choices, and the path page saves the
 * target. Later pages unbox these keys without null checks, so they depend on the earlier pages
 * having set them. When multiple-TD mode is on, connections of type 1 may be listed and copied
 * even if they already have a target.
 */
package com.valtarex.dsview.server.action.units.units;

import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.system.server.ConnTypeSetting;
import com.valtarex.dsview.server.action.system.server.GlobalSettingsHelper;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Wizard to add a connection to a unit.
 */
public class AddUnitConnWizard extends WizardAction {

    /**
     * Initialization for the wizard's 1st page
     */
    public static class InitConnWizardPage extends WizardPage {

        /**
         * Seeds the form keys that the later pages unbox without checking for null, and puts the
         * unit to show on the request.
         */
        @Override
        public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
            Trace.logInfo("InitConnWizardPage:init", "In init");

            String szEnableMultiTD =
                    System.getProperty("ENABLE_MULTIPLE_TD_CONNECTION", "false");
            // Boolean(String) is true only for "true" in any case, so an absent or misspelled
            // property gives false.
            waf.set("isMultiTd", new Boolean(szEnableMultiTD));
            // navigation location
            boolean isFlex = ((Boolean) waf.get("isFlex")).booleanValue();
            // The "isFlex" form value must already be set, because a null there throws
            // NullPointerException on unboxing before this line.
            String navLocation = "units.units.device.connectionFlex";
            if (!isFlex)
                navLocation = "units.units.device.connection";
            request.setAttribute("navLocation", navLocation);

            // The form value takes priority over the request parameter, which lets a revisit of
            // this page keep the original unit.
            Long LOid = (Long) waf.get("oid");
            if (LOid == null) {
                String szOid = request.getParameter("oid");
                // A missing or non-numeric parameter throws NumberFormatException here, outside
                // the try, so the catch below never handles this case.
                LOid = new Long(szOid);
            }
            waf.set("oid", LOid);
            Unit unit = null;
            try {
                unit = Unit.find(LOid.longValue());
            } catch (SQLException sqle) {
                Trace.logError("InitConnWizardPage:navigate", "Init failed!", sqle);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            } catch (NumberFormatException nfe) {
                Trace.logError("InitConnWizardPage:navigate", "Init failed!", nfe);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            }
            // The item is null when the lookup failed, and the page then relies on the global
            // "errors.db" error.
            request.setAttribute("item", unit);
        }
    }

    /**
     * Initialization for the select connection type wizard page
     *
     */
    public static class SelectConnTypeWizardPage extends WizardPage {

        @Override
        public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
            // The map is keyed by the database value as a string and maps to display text, so two
            // settings with the same database value leave only the last display text.
            HashMap hmConnTypes = new HashMap();
            List listAllConnTypeSettings = GlobalSettingsHelper.getConnTypeSettings();

            ConnTypeSetting cts;

            for (Iterator iter = listAllConnTypeSettings.iterator(); iter.hasNext();) {
                cts = (ConnTypeSetting) iter.next();
                hmConnTypes.put("" + cts.getDbaseValue(), cts.getDisplayValue());
            }

            request.setAttribute("connTypes", new ValueSortedSet(hmConnTypes));
        }

        @Override
        public String navigate(String szDir, HttpServletRequest hsr, WizardActionForm waf,
                ActionErrors ae) {
            Trace.logInfo("SelectConnTypeWizardPage:navigate", "In navigate");
            // The display text is set only when moving forward with a positive type; a null, zero
            // or negative type leaves any earlier connTypeDisplay unchanged.
            if (szDir.equals(NAV_NEXT)) {
                Integer nConnType = (Integer) waf.get("connType");
                if (nConnType != null && nConnType.intValue() > 0) {
                    String szConnTypeString = getConnTypeDisplayString(nConnType.intValue());
                    waf.set("connTypeDisplay", szConnTypeString);
                }
            }

            return super.navigate(szDir, hsr, waf, ae);
        }
    }

    /**
     * Initialization for the select appliance wizard page
     *
     */
    public static class SelectApplWizardPage extends WizardPage {

        /**
         * Lists the user-side units that own at least one connection of the chosen type which this
         * wizard may target.
         */
        @Override
        public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors ae) {
            Trace.logInfo("SelectApplWizardPage:init", "In init");
            Integer nConnType = (Integer) waf.get("connType");
            Long LOid = (Long) waf.get("oid");
            Unit unit = null;
            List lstUnitConnections = new ArrayList();
            HashMap hmAvailableAppls = new HashMap();

            // get value of multi td
            Boolean bmultiTd = (Boolean) waf.get("isMultiTd");
            boolean bMultiTd = bmultiTd.booleanValue();
            Trace.logInfo("SelectApplWizardPage:init", "Multi TD = " + bMultiTd);

            try {
                unit = Unit.find(LOid.longValue());

                // with multiple TD enabled, connections of type 1 are offered even if they already have a target
                if (nConnType.intValue() == 1 && bMultiTd) {
                    lstUnitConnections = UnitConnection.findAll("m_nType = ?", new Object[] { nConnType });
                } else {
                    // A target-side id of -1 selects connections that have no target unit yet.
                    lstUnitConnections =
                            UnitConnection.findAll("m_lTargetSideUnitId = ? AND m_nType = ?",
                                    new Object[] { new Long(-1L), nConnType });
                }

                // The map is keyed by user-side unit id, so several connections from one unit
                // collapse into a single entry with that unit's name.
                for (Iterator iter = lstUnitConnections.iterator(); iter.hasNext();) {
                    UnitConnection uc = (UnitConnection) iter.next();
                    Long lucOid = new Long(uc.getUserSideUnitId());
                    hmAvailableAppls.put(lucOid, uc.getUserSideUnit().getName());
                }

                waf.set("availableAppls", new ValueSortedSet(DSViewI18n.getLocale(),
                        hmAvailableAppls));
                // The flag is passed as the string "true" or "false" rather than a Boolean.
                request.setAttribute("isEmpty", Boolean.toString(hmAvailableAppls.isEmpty()));

            } catch (SQLException sqle) {
                Trace.logError("SelectApplWizardPage:init", "Init failed!", sqle);
                ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            }
        }

        /**
         * On "next", builds the port choices for the selected appliance, keyed by connection oid,
         * from the connection paths of its matching connections.
         */
        @Override
        public String navigate(String szDir, HttpServletRequest hsr, WizardActionForm waf,
                ActionErrors ae) {
            Trace.logInfo("SelectPathWizardPage:navigate", "In navigate");
            if (szDir.equals(NAV_NEXT)) {
                // selectedAppl is parsed as a unit id; a non-numeric value ends up in the
                // NumberFormatException catch and returns "failed".
                String szSelectedAppl = (String) waf.get("selectedAppl");
                Integer nConnType = (Integer) waf.get("connType");
                List lstUnitConnections = null;
                HashMap hmAvailablePorts = new HashMap();

                // get value of multi td
                Boolean bmultiTd = (Boolean) waf.get("isMultiTd");
                boolean bMultiTd = bmultiTd.booleanValue();
                Trace.logInfo("SelectPathWizardPage:navigate", "Multi TD = " + bMultiTd);
                try {
                    // with multiple TD enabled, connections of type 1 are offered even if they already have a target
                    if (bMultiTd && nConnType.intValue() == 1) {
                        lstUnitConnections =
                                UnitConnection.findAll("m_nType = ? AND m_lUserSideUnitId = ?",
                                        new Object[] { nConnType, new Long(szSelectedAppl) });
                    } else {
                        lstUnitConnections =
                                UnitConnection.findAll(
                                        "m_lTargetSideUnitId = ? AND m_nType = ? AND m_lUserSideUnitId = ?",
                                        new Object[] { new Long(-1L), nConnType, new Long(szSelectedAppl) });
                    }

                    for (Iterator iter = lstUnitConnections.iterator(); iter.hasNext();) {
                        UnitConnection uc = (UnitConnection) iter.next();

                        // get the connection paths to a final endpoint
                        List lst =
                                com.valtarex.dsview.server.util.ConnectionPathHelper
                                        .getConnectionPathsToEndPoint(uc);

                        // Ports are de-duplicated by display name across all connections, and the
                        // map key is the connection oid, so a later distinct path from the same
                        // connection replaces the earlier one. For example, connection 7 with
                        // paths "A" and "B" leaves {7: "B"}.
                        for (Iterator iter2 = lst.iterator(); iter2.hasNext();) {
                            String szPort = ((ConnectionPath) iter2.next()).getDisplayNameWithoutTarget();
                            if (!hmAvailablePorts.containsValue(szPort)) {
                                hmAvailablePorts.put(new Long(uc.getOid()), szPort);
                            }
                        }
                    }
                    waf.set("availablePorts", new ValueSortedSet(DSViewI18n.getLocale(),
                            hmAvailablePorts));
                } catch (SQLException sqle) {
                    Trace.logError("SelectApplWizardPage:navigate", "Navigate failed!", sqle);
                    ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                    // Returning "failed" skips super.navigate, so the wizard does not move on to
                    // the next page.
                    return "failed";
                } catch (NumberFormatException nfe) {
                    Trace.logError("SelectApplWizardPage:navigate", "Navigate failed!", nfe);
                    ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                    return "failed";
                }
            }

            return super.navigate(szDir, hsr, waf, ae);
        }
    }

    /**
     * Initialization for the select path wizard page
     *
     */
    public static class SelectPathWizardPage extends WizardPage {

        @Override
        public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors ae) {
            Trace.logInfo("SelectApplWizardPage:init", "In init");
            Integer nConnType = (Integer) waf.get("connType");
        }

        /**
         * On "next", binds the starting unit as target to the connection chosen on the port list,
         * whose value is that connection's oid.
         */
        @Override
        public String navigate(String szDir, HttpServletRequest hsr, WizardActionForm waf,
                ActionErrors ae) {
            Trace.logInfo("SelectPathWizardPage:navigate", "In navigate");
            if (szDir.equals(NAV_NEXT)) {
                String szSelectedPort = (String) waf.get("selectedPort");
                // get value of multi td
                Boolean bmultiTd = (Boolean) waf.get("isMultiTd");
                boolean bMultiTd = bmultiTd.booleanValue();
                Trace.logInfo("SelectPathWizardPage:navigate", "Multi TD = " + bMultiTd);

                try {
                    Integer nConnType = (Integer) waf.get("connType");
                    // The unit the wizard began with becomes the target side of the connection.
                    Long LtargetOid = (Long) waf.get("oid");
                    long lTargetOid = LtargetOid.longValue();
                    Unit target = Unit.find(lTargetOid);

                    UnitConnection uc =
                            UnitConnection.find(Long.parseLong(szSelectedPort));

                    // if multiple td switch feature is enabled - then create new connection
                    if (bMultiTd && nConnType.intValue() == 1) {
                        Unit targetUnit = uc.getTargetSideUnit();
                        if (targetUnit != null) {
                            UnitConnection newUc = uc.copy();
                            newUc.setTargetSideUnit(target);
                            newUc.save();
                            return super.navigate(szDir, hsr, waf, ae);
                        }
                    }
                    // In every other case the chosen connection's existing target, if any, is
                    // overwritten.
                    uc.setTargetSideUnit(target);
                    uc.save();
                } catch (SQLException sqle) {
                    Trace.logError("SelectPathWizardPage:navigate", "DB find failed!", sqle);
                    ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                    return "failed";
                } catch (NumberFormatException nfe) {
                    Trace.logError("SelectPathWizardPage:navigate", "DB find failed!", nfe);
                    ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                    return "failed";
                }
            }

            return super.navigate(szDir, hsr, waf, ae);
        }
    }

    /**
     * Get the display string for the given connection type value
     *
     * @param nConnType connection type
     * @return the display string
     */
    private static String getConnTypeDisplayString(int nConnType) {
        // Converts only the connection type, passing the fixed values -1 and false for TypeUtil's
        // other two parameters.
        return TypeUtil.getConnectionDisplayType(nConnType, -1, false);
    }
}
