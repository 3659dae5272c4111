/*
 * Implements a multi-page Struts wizard that regroups the cascade switches fed by one application
 * unit. It can merge several application ports onto one switch record, split them back into
 * separate records, and rename or retype switches. WelcomePage resolves the unit from the
 * "unitOid" form value or request parameter and walks every cascade connection of the application
 * that feeds that switch. It stores a port-sorted map of CascadeSwitchDefinition entries under
 * "sortedConnections", next to empty "portsToMerge" and "portsToSplit" lists; these form values
 * are the state later pages read between requests. SaveInfoPage.action then works inside one
 * transaction on the shared TransactionManager: it applies splits first, then merges, then name
 * and type changes, and returns "success" or "failure" to pick the final page.
 */
package com.valtarex.dsview.server.action.units.units.merge;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.action.units.units.add.CascadeSwitchDefinition;
import com.valtarex.dsview.server.action.units.units.add.NewAppSwitchConfigPage;
import com.valtarex.dsview.server.model.CascadeDeviceInfo;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Merge Cascade Switches wizard.
 */ 
public class MergeCascadeSwitchesWizard extends WizardAction {
    /**
     * Transaction manager shared by every page and by the static helpers for all queries; only
     * SaveInfoPage.action brackets its work with begin and end on it.
     */
    @Inject
    protected static TransactionManager tranz;

    /**
     * Log context used by updateUnitOid, getUnitByOid and SaveInfoPage, which declares no constant
     * of its own; the other nested pages declare a TRACE_CONTEXT that shadows this one.
     */
    private final static String TRACE_CONTEXT = "MergeCascadeSwitchesWizard";

    /**
     * Property keys that WelcomePage stores on each target-side DiscoveredUnit to keep the type id
     * and name read from the database; isTypeChanged and isNameChanged compare them with the
     * current "type" and "name" properties to decide whether a switch must be rewritten.
     */
    private static final String INITIAL_TYPE_ID = "InitTypeId";
    private static final String INITIAL_NAME = "InitName";

    /**
     * Specifies a wizard page for reviewing all of the application's cascade switches.
     */
    static public class WelcomePage extends WizardPage {
        private final static String TRACE_CONTEXT = "WelcomePage";

        /**
         * Runs on entry to the wizard: sets the navigation location, refreshes the unit oid, then
         * seeds the three form values so the keys hold an empty map and empty lists even when no
         * unit resolves and the cascade scan is skipped.
         */
        public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
            initNavLocation(request, waf, errors);
            updateUnitOid(request, waf, errors);

            waf.set("sortedConnections", new HashMap());
            waf.set("portsToMerge", new ArrayList());
            waf.set("portsToSplit", new ArrayList());

            // For an unknown oid getUnitByOid has already recorded an error; with no oid at all it
            // returns null without one. Either way the switch list stays empty.
            Unit unitCascade = getUnitByOid(request, waf, errors);
            if (unitCascade != null)
                initCascadeSwitchPage(request, waf, errors, unitCascade);
        }

        private static void initNavLocation(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
            // A missing navSource is normalised to an empty string before the helper maps it. The
            // result goes into the form, so later pages can copy it back into their own request,
            // and into this request for the current view.
            String szNavSource = request.getParameter("navSource");
            if (szNavSource == null)
                szNavSource = "";

            String szNavLocation = MergeUnitHelper.getCascadeSwitchesNavLocation(szNavSource);
            waf.set("navLocation", szNavLocation);
            request.setAttribute("navLocation", szNavLocation);
        }

        /**
         * Turns each cascade connection of the application into a CascadeSwitchDefinition, groups
         * them by target switch oid, folds a switch reached from several ports into one entry, and
         * stores the entries sorted by PortComparator under "sortedConnections".
         */
        private void initCascadeSwitchPage(HttpServletRequest request, WizardActionForm waf, ActionErrors errors, Unit unitCascade) {
            try {
                // Pre-incremented once per connection, so definitions are numbered 0, 1, 2 in the
                // order the application's cascade connections are returned.
                int nCascadeSwitchIndex = -1;
                //map key is encapsulated into the CascadeSwitchDefinition object, it returns getKey
                HashMap hmCascadeConnToDisplay = new HashMap();
                //map key is cascade switch oid
                HashMap hmCascadeSwitchByConn = new HashMap();

                // Get the connection going to this cascade switch
                List listCascadeConnToSwitch = UnitConnection.findAll(tranz, "m_lTargetSideUnitId = ?", new Long(unitCascade.getOid()));
    
                //should only be one
                List listCascadeConnFromApp = new ArrayList();
                // Precondition: some connection must target this unit. With none, get(0) throws
                // IndexOutOfBoundsException, which the SQLException handler below does not catch.
                // Only this first connection is used to find the application.
                UnitConnection ucCascadeConnToSwitch = (UnitConnection) listCascadeConnToSwitch.get(0);
                Unit unitApp = ucCascadeConnToSwitch.getUserSideUnit();
                // With no user-side unit the candidate list stays empty, and so does the display
                // map.
                if (unitApp != null) {
                    // Get just the cascade connection from this application
                    List listConn = UnitConnection.findAll(tranz, "m_lUserSideUnitId = ?", new Long(unitApp.getOid()));
                    Iterator iter = listConn.iterator();
                    while (iter.hasNext()) {
                        UnitConnection uc = (UnitConnection) iter.next();
                        // Only cascade KVM connections are kept, so the loop below covers every
                        // cascade switch of the application, not just unitCascade.
                        if (uc.isCascadeKvmConnection())
                            listCascadeConnFromApp.add(uc);
                    }    
                }

                Iterator iter = listCascadeConnFromApp.iterator();
                
                //build all connection from application to target switch
                while (iter.hasNext()) {
                    UnitConnection ucCascade = (UnitConnection) iter.next();

                    // Both ends are wrapped as DiscoveredUnit objects built from the stored name
                    // and categories; the target-side one later carries the initial and edited
                    // type and name as properties.
                    Unit unitUserSide = ucCascade.getUserSideUnit();
                    List unitUserCategoryList = unitUserSide.getCategories(tranz);
                    DiscoveredUnit duUserSide = new DiscoveredUnit(unitUserSide.getName(), unitUserCategoryList);

                    Unit unitTargetSide = ucCascade.getTargetSideUnit();
                    List unitTargetCategoryList = unitTargetSide.getCategories(tranz);
                    DiscoveredUnit duTargetSide = new DiscoveredUnit(unitTargetSide.getName(), unitTargetCategoryList);

                    // Port numbers, labels, connection id and type are copied unchanged from the
                    // stored connection, so the definition describes the existing row.
                    DiscoveredConnection dcCascade = new DiscoveredConnection(duUserSide, ucCascade.getUserPort(), ucCascade.getUserPortLabel(),
                                                                              duTargetSide, ucCascade.getTargetPort(), ucCascade.getTargetPortLabel(),
                                                                              ucCascade.getConnectionId(), ucCascade.getType(), null);
                
                    CascadeSwitchDefinition csd = new CascadeSwitchDefinition(++nCascadeSwitchIndex, duTargetSide, dcCascade);

                    // Only a non-empty database type is applied. The type id recorded under
                    // INITIAL_TYPE_ID is the baseline that isTypeChanged later checks against the
                    // "type" property.
                    String szDBType = unitTargetSide.getType();
                    if (szDBType != null && szDBType.length() > 0) {
                        csd.setType(szDBType);
                        duTargetSide.setProperty("type", szDBType);
                        duTargetSide.setProperty(INITIAL_TYPE_ID, "" + csd.getTypeId());
                        String szDiscoveredType = duTargetSide.getType();
                        // A read-only definition is made editable, and its type cleared, when its
                        // stored type differs from the type the DiscoveredUnit reports. Example:
                        // stored type A, reported type B, read-only true gives read-only false
                        // with an empty type.
                        if( (szDBType != null && szDBType.length() > 0) &&
                            csd.isReadonly() && !szDBType.equals(szDiscoveredType) ) {
                            csd.setReadonly(false);
                            csd.setType("");
                        }
                    }

                    String szName = unitTargetSide.getName();
                    // A null name leaves both name properties unset; isNameChanged then reports no
                    // change unless a "name" property is added later.
                    if (szName != null) {
                        csd.setName(szName);
                        duTargetSide.setProperty("name", szName);
                        duTargetSide.setProperty(INITIAL_NAME, csd.getName());
                    }

                    // Each definition starts linked to its target unit; definitions folded into
                    // another entry are unlinked further down.
                    csd.setUnit(unitTargetSide);

                    //multiple connection from application to m_lTargetSideUnitId
                    Long lCascadeOid = new Long(unitTargetSide.getOid());
                    // Groups definitions by target switch oid. Each group is a TreeMap under
                    // PortComparator, so iteration starts at the lowest key by that order, and a
                    // repeated key inside one group replaces the earlier definition.
                    TreeMap tmCascadeSwitchDef = (TreeMap) hmCascadeSwitchByConn.get(lCascadeOid);
                    if (tmCascadeSwitchDef == null) {
                        tmCascadeSwitchDef = new TreeMap(new UnitHelper.PortComparator());
                        tmCascadeSwitchDef.put(csd.getKey(), csd);
                        hmCascadeSwitchByConn.put(lCascadeOid, tmCascadeSwitchDef);
                    } else {
                        tmCascadeSwitchDef.put(csd.getKey(), csd);
                    }
                }

                //one display entry per cascade switch, additional connections folded into the first one
                Iterator iter1 = hmCascadeSwitchByConn.entrySet().iterator();
                while (iter1.hasNext()) {
                    Map.Entry me = (Map.Entry) iter1.next();
                    Long lCascadeOid = (Long) me.getKey();
                    TreeMap tmCascadeSwitchDef = (TreeMap) me.getValue();
                    // A switch reached over a single connection is displayed as is.
                    if (tmCascadeSwitchDef.size() == 1) {
                        CascadeSwitchDefinition csdSingleSwitch = (CascadeSwitchDefinition) tmCascadeSwitchDef.values().iterator().next();
                        hmCascadeConnToDisplay.put(csdSingleSwitch.getKey(), csdSingleSwitch);
                    } else {
                        // Example: ports 3 and 7 of the application both wired to the same switch
                        // give a group of two. The definition that sorts first becomes the display
                        // entry; the other is attached to it as an additional connection and has
                        // its unit cleared, so one row is shown for that switch.
                        CascadeSwitchDefinition csdMultiSwitch = null;
                        int nCascadeConn = 0;
                        Iterator iterCascadeConn = tmCascadeSwitchDef.entrySet().iterator();
                        while (iterCascadeConn.hasNext()) {
                            Map.Entry meCascadeConn = (Map.Entry) iterCascadeConn.next();
                            meCascadeConn.getKey();
                            CascadeSwitchDefinition csd = (CascadeSwitchDefinition) meCascadeConn.getValue();
                            if (nCascadeConn == 0) {
                                csdMultiSwitch = csd;
                            } else {
                                csdMultiSwitch.addAdditionalConnection(csd);
                                csd.setUnit(null);
                            }
                            nCascadeConn++;
                        }
                        if (csdMultiSwitch != null)
                            hmCascadeConnToDisplay.put(csdMultiSwitch.getKey(), csdMultiSwitch);
                    }
                }
                
                // The display entries are re-sorted by PortComparator on their keys. With no
                // entries, the empty HashMap set in init is left in place.
                if (hmCascadeConnToDisplay.size() > 0) {
                    TreeMap tmSortedConnections = new TreeMap(new UnitHelper.PortComparator());
                    Iterator iterMap = hmCascadeConnToDisplay.entrySet().iterator();
                    while (iterMap.hasNext()) {
                        Map.Entry me = (Map.Entry) iterMap.next();
                        me.getKey();
                        CascadeSwitchDefinition csd = (CascadeSwitchDefinition) me.getValue();
                        tmSortedConnections.put(csd.getKey(), csd);
                    }
                    waf.set("sortedConnections", tmSortedConnections);
                }
            }
            catch (SQLException sqle) {
                // Because sortedConnections is assigned only at the end, a database error leaves
                // the empty map from init; the request is marked in error with errors.db.
                Trace.logError(TRACE_CONTEXT, "A database error has occurred", sqle);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                markInError(request);
            }
            
        }
    }

    /**
     * Class for configuring cascade switches
     */
    static public class ConfigCascadeSwitchesPage extends NewAppSwitchConfigPage {
        private final static String TRACE_CONTEXT = "ConfigCascadeSwitchesPage";

        /**
         * Request attributes last for one request only, so the navigation location saved in the
         * form by WelcomePage is copied back into this request, and the unit is re-resolved.
         */
        public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
            request.setAttribute("navLocation", (String) waf.get("navLocation"));
            updateUnitOid(request, waf, errors);
        }
    }

    /**
     * Class for save cascade switches information into database
     */
    static public class SaveInfoPage extends WizardPage {

        /**
         * Same per-request setup as the other pages: navigation location taken from the form, unit
         * refreshed from its oid.
         */
        public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
            request.setAttribute("navLocation", (String) waf.get("navLocation"));
            updateUnitOid(request, waf, errors);
        }

        /**
         * Applies the choices stored in the form. It collects and splits the connections on the
         * ports in "portsToSplit", then collects and merges those in "portsToMerge", then writes
         * changed switch names and types. The returned string selects the next page.
         */
        public String action(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
            Trace.logInfo("SaveInfoPage", "In action");
            List listConnToMerge = new ArrayList();
            List listConnToSplit = new ArrayList();

            try {
                // Everything below runs in one transaction. A SQLException or an
                // ExceptionRequestFailed marks it rollback-only and returns "failure",
                // and end() is always called in finally.
                tranz.begin();

                // If the unit does not resolve, nothing is written and the method still returns
                // "success"; getUnitByOid records an error only for an unknown oid or a database
                // failure.
                Unit unitCascade = getUnitByOid(request, waf, errors);
                if (unitCascade != null) {
                    //retrieve all connection going to the target switch, need to find out user application
                    List listCascadeConnToSwitch = UnitConnection.findAll(tranz, "m_lTargetSideUnitId = ?", new Long(unitCascade.getOid()));
                    // Same precondition as WelcomePage: at least one connection must target the
                    // unit, or get(0) throws IndexOutOfBoundsException, which neither catch clause
                    // handles; end() still runs in finally.
                    UnitConnection ucCascadeConnToSwitch = (UnitConnection) listCascadeConnToSwitch.get(0);
                    
                    Unit unitApp = ucCascadeConnToSwitch.getUserSideUnit();
                    if (unitApp != null) {
                        //get the user application port to split
                        updateConnectionsToSplit(tranz, waf, unitApp, listConnToSplit);
                        // Splits are written before the merge list is collected, so the merge
                        // step's query runs after the split rows have been saved in this
                        // transaction.
                        splitCascadeConnectionsInDB(tranz, waf, listConnToSplit);
                        
                        //get the user application port to merge
                        updateConnectionsToMerge(tranz, waf, unitApp, listConnToMerge);
                        mergeCascadeConnectionsInDB(tranz, waf, listConnToMerge);
    
                        // These flags record whether any connection was merged or split and are
                        // handed to the final update.
                        boolean bMerge = listConnToMerge.size() > 0;
                        boolean bSplit = listConnToSplit.size() > 0;
                        updateCascadeSwitchInfoInDB(tranz, waf, bMerge, bSplit);
                    }
                }
            }
            catch (SQLException sqle) {
                Trace.logError("MergeCascadeSwitchesWizard", "A database error has occurred", sqle);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                markInError(request);
                tranz.setRollbackOnly();
                return "failure";
            }
            catch (ExceptionRequestFailed erf) {
                Trace.logError("MergeCascadeSwitchesWizard", "The merge or split cascade switch error has occurred", erf);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                markInError(request);
                tranz.setRollbackOnly();
                return "failure";
            }
            finally {
                tranz.end();
            }

            return "success";
        }

        //collect the cascade connections on the user application ports to merge
        private void updateConnectionsToMerge(TransactionManager tzm, WizardActionForm waf, Unit unit, List listConn) throws SQLException {

            // A null list means nothing to merge. Each element must be an Integer, since it is
            // cast before being turned into a string.
            List listPortsToMerge = (List) waf.get("portsToMerge");
            if (listPortsToMerge != null) {
                List listCascadeConn = UnitHelper.getCascadeConnections(tzm, unit);
                Iterator iterPortsToMerge = listPortsToMerge.iterator();
                while (iterPortsToMerge.hasNext()) {
                    // Ports are matched as strings: port 4 becomes "4" and matches a cascade
                    // connection whose user port is 4. A connection already in listConn is not
                    // added again, so a port listed twice yields one entry.
                    String szPortToMerge = "" + (Integer) iterPortsToMerge.next();
                    //should find one only
                    Iterator iterCascadeConn = listCascadeConn.iterator();
                    while (iterCascadeConn.hasNext()) {
                        UnitConnection ucCascade = (UnitConnection) iterCascadeConn.next();
                        if (ucCascade.isCascadeKvmConnection()) {
                            String szUserSidePort = "" + ucCascade.getUserPort();
                            if (szPortToMerge.equals(szUserSidePort)) {
                                //find the port to merge
                                if (!listConn.contains(ucCascade))
                                    listConn.add(ucCascade);
                            }
                        }
                    }
                }
            }
        }

        private void updateConnectionsToSplit(TransactionManager tzm, WizardActionForm waf, Unit unit, List listConn) throws SQLException {

            // Works like updateConnectionsToMerge, but for "portsToSplit": a null list adds
            // nothing, ports are compared as strings, and a connection already collected is not
            // added twice.
            List listPortsToSplit = (List) waf.get("portsToSplit");
            if (listPortsToSplit != null) {
                // The connections come from UnitHelper.getCascadeConnections; the
                // isCascadeKvmConnection test below filters them again.
                List listCascadeConn = UnitHelper.getCascadeConnections(tzm, unit);
                Iterator iterPortsToSplit = listPortsToSplit.iterator();
                while (iterPortsToSplit.hasNext()) {
                    String szPortToSplit = "" + (Integer) iterPortsToSplit.next();
                    Iterator iterCascadeConn = listCascadeConn.iterator();
                    while (iterCascadeConn.hasNext()) {
                        UnitConnection ucCascade = (UnitConnection) iterCascadeConn.next();
                        if (ucCascade.isCascadeKvmConnection()) {
                            String szUserSidePort = "" + ucCascade.getUserPort();
                            if (szPortToSplit.equals(szUserSidePort)) {
                                //find the port to split
                                if (!listConn.contains(ucCascade))
                                    listConn.add(ucCascade);
                            }
                        }
                    }
                }
            }
        }

        /**
         * For each connection, the switch unit it currently targets is deleted first. The
         * connection is then pointed at the switch chosen for its user port and saved; when no
         * merged switch is found for that port, the connection is not saved.
         */
        private void mergeCascadeConnectionsInDB(TransactionManager tzm, WizardActionForm waf, List listConn) throws SQLException {
            Iterator iterMerge = listConn.iterator();
            while (iterMerge.hasNext()) {
                UnitConnection uc = (UnitConnection) iterMerge.next();
                Unit unitTargetSide = uc.getTargetSideUnit();

                //To Do- should really check to see if we're deleting a unit unfinished previously
                if (unitTargetSide != null) {
                    UnitHelper.deleteUnit(unitTargetSide, tzm, false, null, null);
                }

                String szUserSidePort = "" + uc.getUserPort();
                // The merged switch is looked up in the form by the user port in string form, for
                // example port 5 as "5".
                Unit unitMergedSwitch = MergeUnitHelper.getMergedSwitch(waf, szUserSidePort);
                if (unitMergedSwitch != null) {
                    uc.setTargetSideUnit(unitMergedSwitch);
                    uc.save(tzm);
                }
            }
        }

        /**
         * For each connection, its definition is read from the form and a new switch unit with its
         * connections is created; only then is the original connection deleted. An
         * ExceptionRequestFailed from creation stops the loop before the delete and aborts the
         * whole action.
         */
        private void splitCascadeConnectionsInDB(TransactionManager tzm, WizardActionForm waf, List listConn) throws SQLException, ExceptionRequestFailed {
            Iterator iterSplit = listConn.iterator();
            while (iterSplit.hasNext()) {
                UnitConnection ucBeforeSplit = (UnitConnection) iterSplit.next();
                CascadeSwitchDefinition csdBeforeSplit = MergeUnitHelper.getCascadeSwitchDefinition(tzm, waf, ucBeforeSplit);
                createCascadeSwitchInDB(tzm, waf, csdBeforeSplit, ucBeforeSplit);
                ucBeforeSplit.delete(tzm);
            }
        }

        //compare initial type with discovered one
        //save new type/name
        private void updateCascadeSwitchInfoInDB(TransactionManager tzm, WizardActionForm waf, boolean bMerge, boolean bSplit) throws SQLException, ExceptionRequestFailed {
            // sortedConnections must be a Map, and WelcomePage.init always seeds one. Only
            // definitions whose target unit shows a changed type or name are written.
            Map mapSortedConn = (Map) waf.get("sortedConnections");
            Iterator iter = mapSortedConn.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry me = (Map.Entry) iter.next();
                me.getKey();
                CascadeSwitchDefinition csd = (CascadeSwitchDefinition) me.getValue();
                DiscoveredConnection dc = csd.getDiscoveredConnection();
                DiscoveredUnit duCascade = dc.getTargetSideUnit();
                if (isTypeChanged(duCascade) || isNameChanged(duCascade)) {
                    //update the target switch type and name
                    String szCascadeName = duCascade.getProperty("name");
                    // The edited name is tried first; when no unit has it, the name recorded under
                    // INITIAL_NAME at load time is used instead.
                    Unit unitCascade = Unit.find(tzm, "m_szName = ?", new Object[] { new String(szCascadeName) });
                    //for newly merged one, cannot relay on the name
                    if (unitCascade == null) {
                        String szInitialCascadeName = duCascade.getProperty(INITIAL_NAME);
                        unitCascade = Unit.find(tzm, "m_szName = ?", new Object[] { new String(szInitialCascadeName) });
                    }

                    // Non-cascade units are left untouched. The type is set before
                    // updateCascadeSwitchConnInDB because that method derives the port count from
                    // getType(); name and type are then persisted by the single save.
                    if (unitCascade != null && unitCascade.isCascadeDevice(tzm)) {
                        String szType = duCascade.getType();
                        unitCascade.setType(szType);
                        updateCascadeSwitchConnInDB(tzm, unitCascade);

                        String szName = duCascade.getName();
                        unitCascade.setName(szName);
                        unitCascade.save(tzm);
                    }
                }
            }
        }
        
        //update unit connections from the cascade switch to match its port count
        private void updateCascadeSwitchConnInDB(TransactionManager tzm, Unit unitCascade) throws SQLException {
            // The type string must parse as an int, or Integer.parseInt throws
            // NumberFormatException; the CascadeDeviceInfo built from it supplies the target-side
            // port count used below.
            CascadeDeviceInfo cdi = new CascadeDeviceInfo(Integer.parseInt(unitCascade.getType()));
            
            //truncate the connections beyond the port count
            UnitConnection.deleteAll(tzm, "m_lUserSideUnitId = ? AND m_nUserPort > ?", new Object[] { unitCascade, new Integer(cdi.getTargetSidePortCount()) });
            
            //find the connection has the higher target side port count
            UnitConnection ucHigherPortCount = null;
            // After truncation, a linear scan finds the connection with the highest user port.
            // Ports above it are then filled with placeholder connections up to the port count.
            // Example: count 8, highest remaining port 5 gives new connections for ports 6, 7 and
            // 8. A switch with no connections left gets none.
            Iterator iter = UnitConnection.findAllByUserSideUnit(tzm, unitCascade).iterator();
            while (iter.hasNext()) {
                UnitConnection uc = (UnitConnection)iter.next();
                if (ucHigherPortCount == null || ucHigherPortCount.getUserPort() < uc.getUserPort())
                    ucHigherPortCount = uc;
            }
            
            //if the cascade switch has any unit connection
            if (ucHigherPortCount != null) {
                //complete it by adding remaining dummy connection to the target switch info
                for (int nIdx = ucHigherPortCount.getUserPort() + 1; nIdx <= cdi.getTargetSidePortCount(); nIdx++) {
                    // Each placeholder copies the type of the highest connection and has no target
                    // unit, target port 0, an empty target label, and the port number as both
                    // label and connection id.
                    UnitConnection uc = GlobalInjectService.getService(UnitConnection.class);
                    uc.setType(ucHigherPortCount.getType());
                    uc.setUserSideUnit(unitCascade);
                    uc.setUserPort(nIdx);
                    uc.setUserPortLabel("" + nIdx);
                    uc.setConnectionId("" + nIdx);
                    uc.setTargetSideUnit(null);
                    uc.setTargetPort(0);
                    uc.setTargetPortLabel("");
                    uc.save(tzm);
                }
            }
        }
        
        /**
         * Reports a change when a current type exists and either no initial type id was recorded
         * or it differs. Example: initial "3" and current "3" give false; initial null and current
         * "3" give true; a null current type always gives false.
         */
        private boolean isTypeChanged(DiscoveredUnit du) {
            String szInitial = du.getProperty(INITIAL_TYPE_ID);
            String szCurrent = du.getProperty("type");
            if (szInitial == null && szCurrent != null)
                return true;
            if (szInitial != null && szCurrent != null && !szInitial.equals(szCurrent))
                return true;
            return false;
        }

        /**
         * Same rule for names: initial "sw1" and current "sw2" give true, equal names give false,
         * and a null current name always gives false.
         */
        private boolean isNameChanged(DiscoveredUnit du) {
            String szInitial = du.getProperty(INITIAL_NAME);
            String szCurrent = du.getProperty("name");
            if (szInitial == null && szCurrent != null)
                return true;
            if (szInitial != null && szCurrent != null && !szInitial.equals(szCurrent))
                return true;
            return false;
        }

        //generate new cascade switch by using cascade switch definition from bottom and top respectively
        private void createCascadeSwitchInDB(TransactionManager tzm, WizardActionForm waf, CascadeSwitchDefinition csdMerged,
                                             UnitConnection ucBeforeSplit) throws SQLException, ExceptionRequestFailed {
            // Builds a new switch unit from two definitions. The name and connection details come
            // from the definition at the split port; type and categories come from the definition
            // of the connection being split. Domain and server are set from UnitHelper and
            // DSViewServer.
            Unit unitCascade = GlobalInjectService.getService(Unit.class);

            DiscoveredUnit duMerged = csdMerged.getDiscoveredUnit();
            csdMerged.getDiscoveredConnection();

            int nPortToSplit = ucBeforeSplit.getUserPort();
            CascadeSwitchDefinition csdToSplit = MergeUnitHelper.getCascadeSwitchDefinition(tzm, waf, nPortToSplit);
            DiscoveredUnit duToSplit = csdToSplit.getDiscoveredUnit();
            DiscoveredConnection dcToSplit = csdToSplit.getDiscoveredConnection();

            long lDomainId = UnitHelper.getDomainId();
            unitCascade.setDomainId(lDomainId);

            unitCascade.setName(duToSplit.getName());
            unitCascade.setDSViewServer(DSViewServer.getThisServer());
            unitCascade.setType(duMerged.getType());
            // The unit is saved before categories are added and before its oid is used as the
            // target of the new connection.
            unitCascade.save(tzm);
            //associate the categories
            List catList = Utils.stringToNumList(duMerged.getProperty("category"));
            unitCascade.addCategories(tzm, catList);
            // A second save runs only when a user is bound to the current thread.
            User user = User.getThreadUser();
            if (user != null)
                unitCascade.save(tzm);

            // The new connection runs from the same application unit to the new switch. It uses
            // the type, ports, labels and id of the definition at the split port.
            Unit unitApp = ucBeforeSplit.getUserSideUnit();
            UnitConnection uc = GlobalInjectService.getService(UnitConnection.class);
            uc.setType(dcToSplit.getConnectionType());
            uc.setUserSideUnitId(unitApp.getOid());
            uc.setUserPort(dcToSplit.getUserSidePort());
            uc.setUserPortLabel(dcToSplit.getUserSideLabel());
            uc.setConnectionId(dcToSplit.getConnectionId());
            uc.setTargetSideUnitId(unitCascade.getOid());
            uc.setTargetPort(dcToSplit.getTargetSidePort());
            uc.setTargetPortLabel(dcToSplit.getTargetSideLabel());
            
            // Only add the unitconnection if we haven't already done it
            int inUseCount = UnitConnection.count(tzm, 
                    "m_lUserSideUnitId = ? AND m_nUserPort = ? AND m_szConnectionId = ? AND m_lTargetSideUnitId = ? AND m_nTargetPort = ?",
                    new Object[] { new Long(uc.getUserSideUnitId()), 
                                   new Integer(uc.getUserPort()),
                                   uc.getConnectionId(),
                                   new Long(uc.getTargetSideUnitId()),
                                   new Integer(uc.getTargetPort())});
            // The connection is saved only when no row has the same user unit, user port,
            // connection id, target unit and target port; otherwise it is logged and skipped.
            if (inUseCount == 0)
                uc.save(tzm);
            else
                Trace.logInfo(TRACE_CONTEXT, "Not adding duplicate unit connection to database: unit("
                        + unitCascade.getName() + "), user side port(" + uc.getUserPort() + "), target side port(" + uc.getTargetPort()
                        + ").");

            // Finds the unit carrying the merged definition's name. When it exists and is a
            // cascade device, each of its outgoing connections is copied onto the new switch with
            // the same type, ports, labels, id and target.
            String szCascadeName = csdMerged.getName();
            Unit unitMerged = Unit.find(tzm, "m_szName = ?", new Object[] { new String(szCascadeName) });
            if (unitMerged != null && unitMerged.isCascadeDevice(tzm)) {
                
                List listConnFromMergedSwitch = UnitConnection.findAll(tzm, "m_lUserSideUnitId = ?", new Long(unitMerged.getOid()));
                Iterator iter = listConnFromMergedSwitch.iterator();
                while (iter.hasNext()) {
                    UnitConnection ucFromMergedSwitch = (UnitConnection) iter.next();
                    UnitConnection ucFromSplitSwitch = GlobalInjectService.getService(UnitConnection.class);
                    ucFromSplitSwitch.setType(ucFromMergedSwitch.getType());
                    ucFromSplitSwitch.setUserSideUnitId(unitCascade.getOid());
                    ucFromSplitSwitch.setUserPort(ucFromMergedSwitch.getUserPort());
                    ucFromSplitSwitch.setUserPortLabel(ucFromMergedSwitch.getUserPortLabel());
                    ucFromSplitSwitch.setConnectionId(ucFromMergedSwitch.getConnectionId());

                    // The stored relationship is an int, and internConnRelationshipMap is scanned
                    // for the enum key whose value equals it. If no entry matches,
                    // setConnectionRelationshipType is not called on the copy.
                    int targetSideConnRel = ucFromMergedSwitch.getTargetSideRelationshipType();
                    Set<Map.Entry<UnitConnection.RelationshipType, Integer>> entries = UnitConnection.internConnRelationshipMap.entrySet();
                    for (Map.Entry<UnitConnection.RelationshipType, Integer> entry : entries)
                    {
                        if (targetSideConnRel != entry.getValue().intValue())
                        {
                            continue;
                        }
                        try
                        {
                            ucFromSplitSwitch.setConnectionRelationshipType(entry.getKey());
                        }
                        catch (NmmOperationException ex)
                        {
                            // A failure while setting the relationship is rethrown as
                            // ExceptionRequestFailed. The action method then marks the
                            // transaction for rollback and returns "failure".
                            throw new ExceptionRequestFailed(ex.getMessage());
                        }
                        // The first matching entry ends the scan.
                        break;
                    }

                    ucFromSplitSwitch.setTargetSideUnitId(ucFromMergedSwitch.getTargetSideUnitId());
                    ucFromSplitSwitch.setTargetPort(ucFromMergedSwitch.getTargetPort());
                    ucFromSplitSwitch.setTargetPortLabel(ucFromMergedSwitch.getTargetPortLabel());

                    // Only add the unitconnection if we haven't already done it
                    inUseCount = UnitConnection.count(tzm,
                            "m_lUserSideUnitId = ? AND m_nUserPort = ? AND m_szConnectionId = ? AND m_lTargetSideUnitId = ? AND m_nTargetPort = ?",
                            new Object[]{new Long(ucFromSplitSwitch.getUserSideUnitId()),
                                    new Integer(ucFromSplitSwitch.getUserPort()),
                                    ucFromSplitSwitch.getConnectionId(),
                                    new Long(ucFromSplitSwitch.getTargetSideUnitId()),
                                    new Integer(ucFromSplitSwitch.getTargetPort())});
                    // Same five-column duplicate check as for the application connection above.
                    if (inUseCount == 0)
                        ucFromSplitSwitch.save(tzm);
                    else
                        Trace.logInfo(TRACE_CONTEXT, "Not adding duplicate unit connection to database: unit("
                                + unitCascade.getName() + "), user side port(" + ucFromSplitSwitch.getUserPort() + "), target side port("
                                + ucFromSplitSwitch.getTargetPort() + ").");
                }

            }
        }
    }

    /**
     * Specifies a wizard page that is reached after successfully merging cascade switches.
     */

    static public class SuccessPage extends WizardPage {
        private final static String TRACE_CONTEXT = "SuccessPage";

        /**
         * Shown after a "success" outcome; it restores the navigation location and the unit for
         * this request.
         */
        public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
            request.setAttribute("navLocation", (String) waf.get("navLocation"));
            updateUnitOid(request, waf, errors);
        }
    }
    
    /**
     * Specifies a wizard page that is reached after failing to merge cascade switches.
     */
    static public class FailurePage extends WizardPage {
        private final static String TRACE_CONTEXT = "FailurePage";

        /**
         * Shown after a "failure" outcome, with the same navigation and unit setup as the success
         * page.
         */
        public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
            request.setAttribute("navLocation", (String) waf.get("navLocation"));
            updateUnitOid(request, waf, errors);
        }
    }

    /**
     * Stores the unit oid parameter in the wizard action form and the matching unit in the request.
     * 
     * This method is called in all the wizard pages.
     */
    private static void updateUnitOid(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
        Unit unit;
        try {
            // The form value wins; the request parameter is used only when the form holds null or
            // an empty string. When both are null, the method returns without recording any error.
            String szUnitOid = (String) waf.get("unitOid");
            if (szUnitOid == null || szUnitOid.length() == 0)
                szUnitOid = request.getParameter("unitOid");
            if (szUnitOid == null) {
                return;
            } else {
                // Update the waf with the unit oid.
                waf.set("unitOid", szUnitOid);
                // Long.valueOf throws NumberFormatException on a non-numeric oid, which is not
                // caught here, since only SQLException is. Storing the oid in the form first lets
                // later pages resolve the unit without the parameter.
                unit = Unit.find(tranz, Long.valueOf(szUnitOid).longValue());
                if (unit != null) {
                    // A found unit is exposed to the page as the "unit" request attribute. An
                    // unknown oid instead adds errors.unit.notfound and marks the request in
                    // error.
                    request.setAttribute("unit", unit);
                    return;
                } else {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                    markInError(request);
                    return;
                }
            }
        }
        catch (SQLException sqle) {
            Trace.logError(TRACE_CONTEXT, "A database error has occurred", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
        }
    }

    /**
     * Retrieves a unit from the database specified by a unit oid in the wizard form or a parameter.
     */
    private static Unit getUnitByOid(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
        Unit unit;
        try {
            // Same oid lookup as updateUnitOid, but it neither writes the form nor sets request
            // attributes. Callers get the unit or null, with an error recorded only for an unknown
            // oid or a database failure.
            String szUnitOid = (String) waf.get("unitOid");
            if (szUnitOid == null || szUnitOid.length() == 0)
                szUnitOid = request.getParameter("unitOid");
            if (szUnitOid == null) {
                return null;
            } else {
                unit = Unit.find(tranz, Long.valueOf(szUnitOid).longValue());
                if (unit != null) {
                    return unit;
                } else {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                    markInError(request);
                    return null;
                }
            }
        }
        catch (SQLException sqle) {
            Trace.logError(TRACE_CONTEXT, "A database error has occurred", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
            return null;
        }
    }
}
