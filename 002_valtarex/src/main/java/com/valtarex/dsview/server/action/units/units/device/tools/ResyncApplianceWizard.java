/*
 * Drives a multi-page Struts wizard that brings one unit's connection tree in the database back in
 * line with what the unit reports now. The pages share state only through the WizardActionForm and
 * the static transaction manager. WelcomePage and SearchNetworkPage pick the unit and its options,
 * and a background DiscoverThread fills discoverDuList. GetChangesPage compares database and
 * discovered connection paths into a per-port map of DetectedChange objects.
 * SaveDetectedChangesPage turns those changes into deletes, adds, merges, renames and type or RIP
 * updates, and SuccessPage optionally deletes target devices left without connections before
 * calling reset.
 */
package com.valtarex.dsview.server.action.units.units.device.tools;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.system.server.wizards.WizardDefaultGlobalSettingsHelper;
import com.valtarex.dsview.server.action.units.units.UnitConnectionHelper;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.action.units.units.add.CascadeSwitchDefinition;
import com.valtarex.dsview.server.action.units.units.add.NewAppSwitchConfigPage;
import com.valtarex.dsview.server.action.units.views.TreeViewUnitListProducer;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.LicenseException;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.DiscoverFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NmmSettingsHelper;
import com.valtarex.dsview.server.service.unitstatus.unitsync.ConnectionChange;
import com.valtarex.dsview.server.service.unitstatus.unitsync.DetectedChange;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncConnPathHelper;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncDebugHelper;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.operations.OperationTypeHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import net.sf.ehcache.CacheManager;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Every page is a static nested class, so what the pages share lives in the static tranz field,
 * the static debug flag and the form passed into each call.
 */
public class ResyncApplianceWizard extends WizardAction
{
    /**
     * Injected statically and shared by every page and helper here. GetChangesPage,
     * SaveDetectedChangesPage.init and deleteTargetDevicesWithNoConn call begin and end on it.
     * Other methods, such as WelcomePage.init, pass it to Unit.find without opening a transaction.
     */
    @Inject protected static TransactionManager tranz;

    private static final String TRACE_CONTEXT = 
        "ResyncApplianceWizard";

    // Used soley for debug to view the appliance connections
    private static boolean m_bIsDebugConn = false;

    /**
     * Phrases that isSelectedOfflineTypes searches for in a DetectedChange's column text. A
     * removal change whose text contains one of them is applied only if its connection id was
     * picked in connIdsToRemove.
     */
    private static final String[] SELECTEDOFFLINETYPES = {
        "Remove IQ Module",
        "Remove cascade device",
        "Remove power device"
    };

    /**
     * Seeds the option defaults before any page runs. Removal of offline connections starts on.
     * Deleting unconnected target devices, merging same-named target devices and the connection
     * type settings come from the global wizard defaults. SearchNetworkPage.init may later
     * override the first and third of these for the chosen unit.
     */
    public void init(ActionMapping mapping, ActionForm form, 
        ActionErrors errors, HttpServletRequest request) 
    {
        WizardActionForm waf = (WizardActionForm)form;

        waf.set("removeOfflineConn", Boolean.TRUE);
        waf.set("deleteTdsWithoutConn", new Boolean(WizardDefaultGlobalSettingsHelper.isResyncWizardDeleteTdsEnabled()));
        waf.set("discoverAllowSameName", new Boolean(WizardDefaultGlobalSettingsHelper.isResyncWizardMergeEnabled()));
        List listSupportedConnTypeSettings = WizardDefaultGlobalSettingsHelper.getResyncWizardConnTypeSettings();
        waf.set("connTypeSettings", listSupportedConnTypeSettings);
    }

    /**
     * Releases the per-run collections so the next run starts empty. Each list or set is cleared
     * in place before its form key is set to null, so any other holder of the same object also
     * sees it empty. Called by SuccessPage when it finishes, and on failure by GetChangesPage,
     * DetectedChangesPage, SaveDetectedChangesPage and DeleteUnitsPage.
     */
    private static void reset(WizardActionForm waf)
    {
        ArrayList listDiscoveredDuList = (ArrayList)waf.get("discoverDuList");
        HashSet setCascadeSwitchesToRemove = (HashSet)waf.get("cascadeSwitchesToRemove");
        ArrayList listConnsToRemove = (ArrayList)waf.get("connectionsToRemove");
        ArrayList listTdsWithoutConnOids = (ArrayList)waf.get("tdWithoutConnOids");
        ArrayList listUnitsAdded = (ArrayList)waf.get("listUnitsAdded");
        ArrayList listUnitsDeleted = (ArrayList)waf.get("listUnitsDeleted");

        if (listDiscoveredDuList != null)
        {
            listDiscoveredDuList.clear();
            waf.set("discoverDuList", null);
        }

        if (setCascadeSwitchesToRemove != null)
        {
            setCascadeSwitchesToRemove.clear();
            waf.set("cascadeSwitchesToRemove", null);
        }

        if (listConnsToRemove != null)
        {
            listConnsToRemove.clear();
            waf.set("connectionsToRemove", null);
        }

        if (listTdsWithoutConnOids != null)
        {
            listTdsWithoutConnOids.clear();
            waf.set("tdWithoutConnOids", null);
        }

        if (listUnitsAdded != null)
        {
            listUnitsAdded.clear();
            waf.set("listUnitsAdded", null);
        }

        if (listUnitsDeleted != null)
        {
            listUnitsDeleted.clear();
            waf.set("listUnitsDeleted", null);
        }

        // Flush the cached tool action data
        CacheManager.getInstance().getCache("Public.ToolAction").flush();
    }

    /**
     * First page: decides which unit the wizard works on and puts it on the request for display.
     */
    public static class WelcomePage extends WizardPage
    {
        private static final String TRACE_CONTEXT = 
            "WelcomePage";

        /**
         * Takes the unit oid from the form and falls back to the request parameter, accepting a
         * value only when containsOnlyNumbers passes; '42' is accepted, '4a2', '' and null are
         * not. If neither source is numeric it returns without adding an error or setting the unit
         * attribute. It also resets three display flags that SearchNetworkPage.init may turn off
         * again for the chosen unit.
         */
        public void init(HttpServletRequest request, WizardActionForm waf, 
            ActionErrors errors)
        {
            String szUnitOid = null;
            try                
            {
                waf.set("skipResyncSelectOptionsPage", Boolean.FALSE);
                waf.set("displayMergeTDWithSameName", Boolean.TRUE);
                waf.set("displayRemoveOfflineConn", Boolean.TRUE);
                szUnitOid = (String)waf.get("unitOid"); 
                if (!containsOnlyNumbers(szUnitOid))
                {
                    szUnitOid = request.getParameter("unitOid");
                    if(!containsOnlyNumbers(szUnitOid))
                    {
                        return;
                    }
                }
                // Stores the accepted oid, because every later page and helper looks the unit up
                // again from unitOid on the form.
                waf.set("unitOid", szUnitOid);
                Unit unit = Unit.find(tranz, Long.valueOf(szUnitOid).longValue());

                if(unit != null)
                {
                    request.setAttribute("unit", unit);
                    // unitCategory records whether the unit is an appliance; only isAppliance
                    // decides between the two values.
                    if(unit.isAppliance(tranz))
                        waf.set("unitCategory", "appliance");
                    else
                        waf.set("unitCategory", "unit");
                }
                else
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, 
                        new ActionError("errors.unit.notfound"));
                    markInError(request);
                }		
            }
            catch (SQLException sqle)
			{
                Trace.logError(TRACE_CONTEXT, 
                    "A database error has occurred", sqle);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                markInError(request);
			}
        }
        

    }

    /**
     * Returns true if the specified string contains only numbers
     * @param str string to check
     * @return true if the string is not empty and contains only digits
     */
    public static boolean containsOnlyNumbers(String str) {
      
        // Null and the empty string fail before the loop, so the loop only ever runs on at least
        // one character.
        if (str == null || str.length() == 0)
        {
            return false;
        }
        
        // Character.isDigit also accepts digits from other Unicode scripts, not only ASCII 0-9. A
        // single non-digit anywhere, such as the space in '4 2' or a leading '-', returns false.
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Second page. Its init loads per-unit options. Its action runs discovery of the unit on a
     * separate thread and blocks the request until that thread reports it is done.
     */
    public static class SearchNetworkPage extends WizardPage
    {
        private static final String TRACE_CONTEXT = 
            "SearchNetworkPage";

        // Length of time in ms to check to see if the discover
        // thread has completed its processing.
        private static final long THREAD_CHECK_TIMEOUT = 200;

        /**
         * Replaces every per-run collection and flag with fresh values each time the page is
         * entered, so a second pass does not see changes, removals or units from the first. It
         * then adjusts the offline-removal and same-name-merge options from the unit's supported
         * operations and properties. It turns the port selection page on only for one display type
         * and decides whether the options page is skipped.
         */
        public void init(HttpServletRequest request, WizardActionForm waf, 
            ActionErrors errors)
        {
            waf.set("discoverDuList", new ArrayList());
            waf.set("unitIpAddress", null);
            waf.set("atLeastOneCascadeSwitch", Boolean.FALSE);
            waf.set("atLeastOneDetectedChange", Boolean.FALSE);
            waf.set("atLeastOneDetectedChangeToDisplay", Boolean.FALSE);
            waf.set("cascadeSwitchesToRemove", new HashSet());
            waf.set("atLeastOneUnitToDelete", Boolean.FALSE);
            waf.set("connectionsToRemove", new ArrayList());
            waf.set("tdWithoutConnOids", new ArrayList());
            waf.set("listUnitsAdded", new ArrayList());
            waf.set("listUnitsDeleted", new ArrayList());
            waf.set("sortedConnections", null);
            waf.set("portsToMerge", null);
            waf.set("portsToSplit", null);
            Unit unit = null;
            try
			{
                String szUnitOid = (String)waf.get("unitOid");
                if (szUnitOid != null && szUnitOid.length() > 0)
                {
                   unit = Unit.find(tranz, Long.valueOf(szUnitOid).longValue());
                }

                // Without a unit the rest of the wizard has nothing to work on, so the page is
                // marked in error and stops here.
                if (unit == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, 
                        new ActionError("errors.unit.notfound"));
                    markInError(request);
                    return;
                }

                String szIpAddress = unit.getIpAddress();

                // Only units with an IP address get their options adjusted. A unit whose
                // getIpAddress is null is reported as a failed resync instead.
                if (szIpAddress != null)
                {
                    waf.set("unitIpAddress", szIpAddress);
                
                    //check to see if the wizard should remove offline conn or not
                    if (OperationTypeHelper.isUnsupportedUnitOperation(unit, "avctRemoveOfflineConn"))
                    {
                        waf.set("removeOfflineConn", Boolean.FALSE);
                        waf.set("displayRemoveOfflineConn", Boolean.FALSE);
                    }

                    // The unit property is read after the unsupported-operation check and
                    // overrides the value set there. 'enabled' (any case) turns removal on,
                    // 'disabled' turns it off, and any other value, including null, keeps the
                    // earlier value. The display flag is left as the check set it.
                    String szConnectionProperty = TypeUtil.getPropertyValue(unit, 
                        "avctRemoveOfflineConn");
                    if("enabled".equalsIgnoreCase(szConnectionProperty))
                    {
                        waf.set("removeOfflineConn", Boolean.TRUE);
                    }
                    else if("disabled".equalsIgnoreCase(szConnectionProperty))
                    {
                        waf.set("removeOfflineConn", Boolean.FALSE);
                    }
                
                    if (OperationTypeHelper.isUnsupportedUnitOperation(unit, "avctDiscoverAllowSameName"))
                    {
                        waf.set("discoverAllowSameName", Boolean.FALSE);
                        waf.set("displayMergeTDWithSameName", Boolean.FALSE);
                    }

                    // Same precedence as for the offline option: the property, when 'enabled' or
                    // 'disabled', wins over the value set by the unsupported-operation check.
                    String szMergeProperty = TypeUtil.getPropertyValue(unit, "avctDiscoverAllowSameName");
                    if("enabled".equalsIgnoreCase(szMergeProperty))
                    {
                        waf.set("discoverAllowSameName", Boolean.TRUE);
                    }
                    else if("disabled".equalsIgnoreCase(szMergeProperty))
                    {
                        waf.set("discoverAllowSameName", Boolean.FALSE);
                    }

                    //The Select Ports option is only available
                    //if the unit type is an ACS6000
                    String typeValue = unit.getDisplayType();
                    // The comparison ignores case; any other display type, including null, turns
                    // the port page off.
                    if ("ACS6000".equalsIgnoreCase(typeValue))
                    {
                       waf.set("showSelectPortsPage", Boolean.TRUE);
                    }
                    else
                    {
                       waf.set("showSelectPortsPage", Boolean.FALSE);
                    }

                    //Check to see if the Select Options page should be skipped
                    if (OperationTypeHelper.isUnsupportedUnitOperation(unit, "avctResyncSelectOptionsPage"))
                    {
                        // Only ever set to TRUE here; WelcomePage.init is what sets it back to
                        // FALSE for a new run.
                        waf.set("skipResyncSelectOptionsPage", Boolean.TRUE);
                    }

                }
                else
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, 
                        new ActionError("errors.units.device.tools.resync.failed"));
                    markInError(request);
                }
            }
            catch (NmmOperationException noe)
            {
                // A failure to read a unit property is only logged. No error is added, so the page
                // continues with whatever options were set before the exception.
                Trace.logError(TRACE_CONTEXT, 
                    "TypeUtil.getPropertyValue", noe);
               
            }
            catch (SQLException sqle)
			{
                Trace.logError(TRACE_CONTEXT, 
                    "A database error has occurred", sqle);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                markInError(request);
			}
        }
        
        /**
         * Resolves the unit again, starts a DiscoverThread and waits for it, then routes. It
         * returns 'failed' unless exactly one discovered unit came back, 'selectPorts' if the port
         * page is on, 'selectOptions' unless that page is skipped, and otherwise 'getChanges'. The
         * request thread stays busy for the whole discovery.
         */
        public String action(HttpServletRequest request, WizardActionForm waf, 
            ActionErrors errors)
        {           
            Unit unit = null;
            try
			{
                String szUnitOid = (String)waf.get("unitOid");
                if (szUnitOid != null && szUnitOid.length() > 0)
                {
                   unit = Unit.find(tranz, Long.valueOf(szUnitOid).longValue());
                }

                if (unit == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, 
                        new ActionError("errors.unit.notfound"));
                    markInError(request);
                    return "failed";
                }                
                
                // Run the discover in a separate thread and wait for it to finish
                DiscoverThread dt = new DiscoverThread(waf, unit);
                // The thread's constructor has already set isDiscoverDone to FALSE and
                // discoverDuList to an empty list, so the wait below cannot see a finished flag
                // left from an earlier run.
                dt.start();

                waitForDiscoverUnit(waf);

                // The thread replaces the list only when discovery returned a unit. Otherwise the
                // empty list from its constructor stays, and the size check below turns it into
                // the 'unable to communicate' error.
                List listDiscoveredUnits = (List)waf.get("discoverDuList");
                if (listDiscoveredUnits == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, 
                        new ActionError("errors.unit.unable.communicate"));
                    markInError(request);
                    return "failed";
                }
                
                // Exactly one entry is required. DiscoverThread adds at most one, so size 0 means
                // discovery found nothing.
                DiscoveredUnit du = listDiscoveredUnits.size() == 1 ? (DiscoveredUnit)listDiscoveredUnits.get(0) : null;
                if (du == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, 
                        new ActionError("errors.unit.unable.communicate"));
                    markInError(request);
                    return "failed";
                }

                //Check to see if we should show the Select Ports Page
                Boolean bShowSelectPortsPage = (Boolean)waf.get("showSelectPortsPage");
                // The port page is checked first, so when it is on the options check below is not
                // reached in this call.
                if (bShowSelectPortsPage != null && bShowSelectPortsPage == true)
                {
                    return "selectPorts";
                }				
                //Check to see if we should show the Select Options Page.
                Boolean bSkipSelectOptionsPage = (Boolean)waf.get("skipResyncSelectOptionsPage");
                if (bSkipSelectOptionsPage == false)
                {
                    return "selectOptions";
                }
			}
            catch (SQLException sqle)
			{
                Trace.logError(TRACE_CONTEXT, 
                    "A database error has occurred", sqle);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                markInError(request);
                return "failed";
			}

            // Reached when both optional pages are skipped: the wizard goes straight to computing
            // changes.
            return "getChanges";
        }

        /**
         * Waits until a discover thread completes its processing
         * @param waf
         */
        private void waitForDiscoverUnit(WizardActionForm waf)
        {
             // Polls the shared form flag rather than joining the thread. The thread sets the flag
             // to TRUE in a finally block, so the loop ends even when discovery throws an
             // unchecked exception. There is no upper bound on the wait, and an interrupt is
             // logged while the loop keeps waiting.
             boolean bIsDiscoverDone = ((Boolean)waf.get("isDiscoverDone")).booleanValue();
             while(!bIsDiscoverDone)
             {
                 try
                 {
                     Thread.sleep(THREAD_CHECK_TIMEOUT);
                 }
                 catch (InterruptedException ie)
                 {
                    Trace.logError(TRACE_CONTEXT, "Unexpected exception on sleep()" + ie);
                 }

                 bIsDiscoverDone = ((Boolean)waf.get("isDiscoverDone")).booleanValue();
             }
        }

        /**
         * Asks the management module registered under 'dsview' for the unit's type to discover the
         * unit. It returns null when no module exists, when the module lacks the 'Discover'
         * feature, or when the operation throws NmmOperationException, which is logged. Callers
         * treat null as a failure to communicate.
         */
        private DiscoveredUnit getDiscoveredUnit(Unit unit)
        {
            DiscoveredUnit du = null;
            try
            {
                Trace.logInfo(TRACE_CONTEXT, "[Orrin Added] unit type = " + unit.getType());
                Nmm nmm = NmmFactory.getNmm("dsview", unit.getType());
                Trace.logInfo(TRACE_CONTEXT, "[Orrin Added] nmm is not null = " + (null != nmm));
                if (null != nmm) {
                    Trace.logInfo(TRACE_CONTEXT, "[Orrin Added] nmm class = " + nmm.getClass().getSimpleName());
                    Trace.logInfo(TRACE_CONTEXT, "[Orrin Added] nmm class = " + nmm.getClass().getSimpleName());
                    Trace.logInfo(TRACE_CONTEXT, "[Orrin Added] nmm features = " + nmm.listFeaturesSupported());
                }
                if(nmm != null && nmm.isFeatureSupported("Discover"))
                {
                    DiscoverFeatureInterface dfi = 
                        (DiscoverFeatureInterface)nmm.getFeatureInterface("Discover");
                    Trace.logInfo(TRACE_CONTEXT, "[Orrin Added] nmm class = " + dfi.getClass().getSimpleName());
                    du= dfi.discover(unit);
                    Trace.logInfo(TRACE_CONTEXT, "[Orrin Added] nmm class = " + du.getClass().getSimpleName());
                }
            }
            catch (NmmOperationException noe)
            {
                Trace.logError(TRACE_CONTEXT, "NMM Operation Failed" + noe);                             
            }
            return du;
        }

        /**
         * Worker that makes the blocking discover call off the request thread and reports through
         * the form: discoverDuList holds the result list and isDiscoverDone tells
         * waitForDiscoverUnit when to stop. It is an inner class so that it can call the enclosing
         * page's getDiscoveredUnit.
         */
        private class DiscoverThread extends Thread
        {
            private Unit m_unit;
            private WizardActionForm m_waf;

            /**
             * Resets both form keys before the thread starts. SearchNetworkPage.action depends on
             * this, since it calls start and then immediately reads the flag.
             */
            public DiscoverThread(WizardActionForm waf, Unit unit)
            {
                m_unit = unit;
                m_waf = waf;

                m_waf.set("isDiscoverDone", Boolean.FALSE);
                m_waf.set("discoverDuList", new ArrayList());
            }

            public void run()
            {
                Trace.logInfo("DiscoverThread:run", "Started thread for " + m_unit.getName());
                try
                {
                    DiscoveredUnit du = getDiscoveredUnit(m_unit);
                
                    // The list is filled before it is put on the form, so the form holds either
                    // the constructor's empty list or a list with exactly one unit.
                    List listDiscoveredUnits = new ArrayList();
                    if(du != null)
                    {
                        listDiscoveredUnits.add(du);
                        m_waf.set("discoverDuList", listDiscoveredUnits);
                    }
                }
                finally
                {
                    // Set in finally so an exception from discovery still releases the waiting
                    // request; in that case discoverDuList stays empty.
                    m_waf.set("isDiscoverDone", Boolean.TRUE);
                }
                Trace.logInfo("DiscoverThread:run", "Exit thread for " + m_unit.getName());
            }
        }
    }


    /**
     * Optional page that lists the unit's children so ports can be chosen for resync. The choice
     * is read later from the form key portsToResync by updateUnitConnectionChanges.
     */
    public static class SelectPortsPage extends WizardPage
    {
        private static final String TRACE_CONTEXT = 
            "SelectPortsPage";

        /**
         * Publishes the column header list and the child items of the unit as request attributes.
         * With no unit oid only the headers are set.
         */
        public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
        {
            // Set the Column Headers
            request.setAttribute("columnHeaders", getPortsDisplayColumnHeaders()); 

            String szUnitOid = (String)waf.get("unitOid");

            if (szUnitOid != null && szUnitOid.length() > 0)
            {    
                List lstItems = TreeViewUnitListProducer.produceChildren(
                        Long.valueOf(szUnitOid), "port,name", true, 1);
        
                // Set the list for display
                request.setAttribute("items", lstItems);

            }
           
        }
    }

    /**
     * Optional page for the resync options held on the form.
     */
    public static class SelectOptionsPage extends WizardPage
    {
        private static final String TRACE_CONTEXT = 
            "SelectOptionsPage";

        /**
         * Shows whether the discovered unit has any target device and refreshes the connection
         * type settings from the discovered units. It reads the first entry without a size check,
         * relying on SearchNetworkPage.action to route here only after confirming exactly one
         * discovered unit.
         */
        public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
        {
            List listDiscoveredUnits = (List)waf.get("discoverDuList");
            if(listDiscoveredUnits != null)
            {
                boolean bAtLeastOneTargetDevice = UnitHelper.hasAtLeastOneTargetDevice((DiscoveredUnit)listDiscoveredUnits.get(0));
                waf.set("atLeastOneTargetDevice", Boolean.valueOf(bAtLeastOneTargetDevice));
                UnitHelper.updateDiscoveredConnTypeSettings(waf, listDiscoveredUnits, false);
            }
        }
    }

    /**
     * Computes, in one transaction, everything the later pages show or save.
     */
    public static class GetChangesPage extends WizardPage
    {
        private static final String TRACE_CONTEXT = 
            "GetChangesPage";

        /**
         * Opens a transaction and checks the unit and the single discovered unit again. It then
         * writes the discovered properties into the unit's settings, builds the per-port change
         * map and prepares the cascade switch definitions. It returns 'detectedChanges' when any
         * change is to be displayed or debug mode is on. Otherwise it returns
         * 'configCascadeSwitches' when a switch needs configuring, 'success' when nothing changed,
         * and 'saveDetectedChanges' in the remaining case.
         */
        public String action(HttpServletRequest request, WizardActionForm waf, 
            ActionErrors errors)
        {
            Unit unit = null;
            Enumeration enumeration = request.getParameterNames();
            while(enumeration.hasMoreElements())
            {
                Object obj = enumeration.nextElement();
                request.getParameterValues(obj.toString());
            }
            try
			{
                // Every exit below passes through finally, which ends the transaction. The
                // SQLException path marks it rollback-only first, including the settings written
                // by updateUnitSettings.
                tranz.begin();
                
                String szUnitOid = (String)waf.get("unitOid");

                if (szUnitOid != null && szUnitOid.length() > 0)
                {
                   unit = Unit.find(tranz, Long.valueOf(szUnitOid).longValue());
                }

                if (unit == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, 
                        new ActionError("errors.unit.notfound"));
                    markInError(request);
                    // reset clears the per-run lists on each failure exit, so a retry works on
                    // collections that SearchNetworkPage.init creates again.
                    reset(waf);
                    return "failed";
                }

                List listDiscoveredUnits = (List)waf.get("discoverDuList");
                if (listDiscoveredUnits == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, 
                        new ActionError("errors.unit.unable.communicate"));
                    markInError(request);
                    reset(waf);
                    return "failed";
                }
                
                DiscoveredUnit du = listDiscoveredUnits.size() == 1 ? (DiscoveredUnit)listDiscoveredUnits.get(0) : null;
                if (du == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, 
                        new ActionError("errors.unit.unable.communicate"));
                    markInError(request);
                    reset(waf);
                    return "failed";
                }
                
                // Update the unit's extended settings from the discovered properties
                updateUnitSettings(tranz, unit, du);

                // Runs before initCascadeSwitchPage. Its rename step therefore reads
                // atLeastOneCascadeSwitch as SearchNetworkPage.init left it, not the value
                // initCascadeSwitchPage sets next.
                updateUnitConnectionChanges(tranz, waf, unit, du);

                // Also adds offline cascade switches to cascadeSwitchesToRemove and sets
                // sortedConnections. getMergedSwitch later reads sortedConnections when merges are
                // saved.
                initCascadeSwitchPage(tranz, waf, unit, du);

                // If at least one item to display, display the items and
                // get the user to confirm them

                boolean bAtLeastOneDetectedChangeToDisplay = ((Boolean)waf.get("atLeastOneDetectedChangeToDisplay")).booleanValue();
                if (bAtLeastOneDetectedChangeToDisplay)
                {
                    return "detectedChanges";
                }
                
                // Always display the detected changes page in debug mode
                if (m_bIsDebugConn)
                {
                    return "detectedChanges";    
                }

                // Check to see if there is at least one cascade switch to display.  If
                // so, skip the Save Changes Step and display the cascade switch page
                boolean bAtLeastOneCascadeSwitch = ((Boolean)waf.get("atLeastOneCascadeSwitch")).booleanValue();
                if (bAtLeastOneCascadeSwitch)
                {
                    return "configCascadeSwitches";  
                }

                boolean bAtLeastOneDetectedChange = ((Boolean)waf.get("atLeastOneDetectedChange")).booleanValue();
                // False here means the change map is empty, so there is nothing to save.
                if (!bAtLeastOneDetectedChange)
                {
                    return "success";
                }
                
                // At least one change detected, save it
                return "saveDetectedChanges";
            }
            catch (SQLException sqle)
			{
                Trace.logError(TRACE_CONTEXT, 
                    "A database error has occurred", sqle);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                markInError(request);
                reset(waf);
                tranz.setRollbackOnly();
                return "failed";
			}
            finally
            {
                tranz.end();
            }
        }        

        /**
         * Builds one CascadeSwitchDefinition per discovered cascade KVM connection, so the user
         * can confirm or edit the switch's type and name. Offline connections are only recorded
         * for removal when removeOfflineConn is on. Connections already in the database take the
         * database unit's type and name and are grouped by that unit, so several connections to
         * one switch become one definition. Unknown online connections become new switches. The
         * result is a port-sorted map in sortedConnections, with atLeastOneCascadeSwitch set to
         * TRUE when something is to be shown.
         */
        private void initCascadeSwitchPage(TransactionManager tzm, WizardActionForm waf, 
                Unit unit, DiscoveredUnit du) throws SQLException
        {            
            boolean bRemoveOfflineConn = ((Boolean)waf.get("removeOfflineConn")).booleanValue();
            Set setCascadeSwitchesToRemove = (Set)waf.get("cascadeSwitchesToRemove");
            
            // The database connection paths are loaded once and reused for every lookup in the
            // loop.
            Map mapDBConnPaths = UnitSyncConnPathHelper.getDBConnectionPaths(tzm, unit);
                       
            // Starts at -1 and is pre-incremented, so the first definition gets index 0. Offline
            // connections taken for removal do not use an index: connections offline, online,
            // online give indexes 0 and 1.
            int nCascadeSwitchIndex = -1;
            HashMap hmCascadeConnToDisplay = new HashMap();
            HashMap hmCascadeSwitchByConn = new HashMap();
                                   
            // With no cascade KVM devices nothing below runs, leaving sortedConnections null and
            // atLeastOneCascadeSwitch unchanged.
            if(UnitHelper.haveKvmCascadeDevices(du))
            {
                List listCascadeKvmConn = du.getCascadeKvmConnections();
                Iterator iter = listCascadeKvmConn.iterator();
                while(iter.hasNext())
                {
                    // Get the discovered connection and the discovered cascade switch on its target side
                    DiscoveredConnection dcCascade = (DiscoveredConnection)iter.next();
                    DiscoveredUnit duCascade = dcCascade.getTargetSideUnit();
                    
                    // If the remove offline conns is selected, then do not create a UI for this switch,
                    // just add it to the set of switches to remove.
                    if (bRemoveOfflineConn && dcCascade.isOfflineConnection())
                    {
                        Unit unitCascade = UnitSyncConnPathHelper.getDiscoveredCascadeDeviceInDB(tzm, unit, du, dcCascade);
                        // Only switches already in the database can be recorded. An offline switch
                        // with no database match is dropped, and a switch reached through several
                        // offline connections is recorded once by name.
                        if (unitCascade != null)
                        {
                            String szCascadeSwitchName = unitCascade.getName();
                            if(setCascadeSwitchesToRemove != null && !setCascadeSwitchesToRemove.contains(szCascadeSwitchName))
                            {
                                setCascadeSwitchesToRemove.add(szCascadeSwitchName);
                            
                            }
                        }
                        // continue means no definition and no index are created for this
                        // connection.
                        continue;
                    }
                    
                    // Connections without a connection id are looked up with 'NoId'
                    CascadeSwitchDefinition csd = new CascadeSwitchDefinition(++nCascadeSwitchIndex, duCascade, dcCascade);
                    // The port becomes text by concatenation, so port 7 is looked up as '7'.
                    String szPortsToConn =  "" + dcCascade.getUserSidePort();
                    String szConnIdsToConn = dcCascade.getConnectionId();
                    if(szConnIdsToConn == null || szConnIdsToConn.length() <= 0){
                        szConnIdsToConn = "NoId";
                    }
					UnitConnection ucCascade = UnitSyncConnPathHelper.getDiscoveredConnInDB(tzm, 
                        dcCascade, szPortsToConn, szConnIdsToConn, mapDBConnPaths);

                    // If the connection exists in the dbase, use the dbase cascade unit's type and name
                    // in the cascade switch definition
                    if(ucCascade != null)
                    {
                        Unit unitCascade = ucCascade.getTargetSideUnit(tzm);
                        if(unitCascade != null)
                        {
                            // A NumberFormatException while filling the definition is ignored,
                            // keeping whatever fields were already set.
                            try
                            {
                                // Set the type and name for display
                                String szDBType = unitCascade.getType();
                                if(szDBType != null && szDBType.length() > 0)
                                {
                                    csd.setType(szDBType);

                                    //if the discovered cascade switch type is different from the
                                    //dbase unit type then clear the type and make it editable
                                    String szDiscoveredType = duCascade.getType();
                                    if(szDBType != null && szDBType.length() > 0 &&
                                       csd.isReadonly() && !szDBType.equals(szDiscoveredType))
                                    {
                                        csd.setReadonly(false);
                                        csd.setType("");
                                    }

                                    // InitTypeId and InitName record the starting values on the
                                    // discovered unit. ConfigCascadeSwitchesPage compares them
                                    // with the 'type' and 'name' properties after editing to
                                    // decide whether anything changed.
                                    duCascade.setProperty("InitTypeId", "" + csd.getTypeId());

                                }
                                String szName = unitCascade.getName();
                                if(szName != null)
                                {
                                    csd.setName(szName);
                                    duCascade.setProperty("InitName", csd.getName());
                                    
                                }
                                // Set the dbase unit in the cascade switch definition object
                                // this is used for the rename of the device
                                csd.setUnit(unitCascade);
                            }
                            catch (NumberFormatException nfe)
                            {
                                // Ignored
                                
                            }
                        }
        
                        // unitCascade can be null here when the database connection has no
                        // target-side unit; that definition is then displayed on its own.
                        if(unitCascade == null)
                        {
                            hmCascadeConnToDisplay.put(csd.getKey(), csd);
                            continue;
                        }
                        // Definitions are grouped by the database switch's oid. Each group is a
                        // map ordered by UnitHelper.PortComparator on the definition keys, so a
                        // group's first entry is the lowest key in that order.
                        Long lCascadeOid = new Long(unitCascade.getOid());
                        TreeMap tmCascadeSwitchDef = (TreeMap) hmCascadeSwitchByConn.get(lCascadeOid);

                        if(tmCascadeSwitchDef == null)
                        {
                            //create a new tree map and add it to hashmap
                            tmCascadeSwitchDef = new TreeMap(new UnitHelper.PortComparator());
                            tmCascadeSwitchDef.put(csd.getKey(), csd);

                            hmCascadeSwitchByConn.put(lCascadeOid, tmCascadeSwitchDef);
                        }
                        else
                        {
                            //add this cascade connection to the exsiting treemap
                            tmCascadeSwitchDef.put(csd.getKey(), csd);
                        }
                    }
                    else
                    {
                        // By settting the unit target to null, this will be a new cascade switch
                        csd.setUnit(null);
                        
                        // Only online connections are shown to the user
                        if(dcCascade.isOnlineConnection())
                        {
                            // Also reached by offline connections when removeOfflineConn is off;
                            // those are neither shown nor recorded for removal.
                            hmCascadeConnToDisplay.put(csd.getKey(), csd);
                        }    
                    }
                    
                }

                // Writes back the same set the loop added to. In this action the set may already
                // hold names that updateOfflineCascadeSwitchChanges and
                // updateRemoveConnectionChanges added earlier.
                waf.set("cascadeSwitchesToRemove", setCascadeSwitchesToRemove);

                //iterate through hmCascadeSwitchByConn to get multiple cascade switch definition objects for multiple connections/hops
                Iterator iter1 = hmCascadeSwitchByConn.entrySet().iterator();
                while (iter1.hasNext())
                {
                    Map.Entry me = (Map.Entry) iter1.next();
                    Long lCascadeOid = (Long) me.getKey();
                    TreeMap tmCascadeSwitchDef = (TreeMap) me.getValue();

                    //this is a cascade with a single connection
                    if(tmCascadeSwitchDef.size() == 1)
                    {
                        CascadeSwitchDefinition csdSingleSwitch = 
             (CascadeSwitchDefinition) tmCascadeSwitchDef.values().iterator().next();
                        // A switch reached by one connection is shown with its definition
                        // unchanged.
                        hmCascadeConnToDisplay.put(csdSingleSwitch.getKey(), csdSingleSwitch);
                    }
                    else
                    {
                        //this is a cascade with multiple connections - we need to combine these connections into one switch
                        CascadeSwitchDefinition csdMultiSwitch = null;

                        int nCascadeConn = 0;
                        Iterator iterCascadeConn = tmCascadeSwitchDef.entrySet().iterator();                    
                        while (iterCascadeConn.hasNext())
                        {
                            Map.Entry meCascadeConn = (Map.Entry) iterCascadeConn.next();
                            CascadeSwitchDefinition csd = (CascadeSwitchDefinition) meCascadeConn.getValue();

                            //the first connection holds the other connections to the same switch
                            if(nCascadeConn == 0)
                            {
                                // The first definition in key order becomes the shown one and
                                // absorbs the others through addAdditionalConnection. The absorbed
                                // ones lose their unit, so only the first carries the database
                                // switch.
                                csdMultiSwitch = csd;
                            }
                            else
                            {
                                //this is 2nd or more connection to the same multi-level cascade device
                                csdMultiSwitch.addAdditionalConnection(csd);
                                csd.setUnit(null);
                            }

                            nCascadeConn++;
                        }

                        //put the multi connection cascade device into connection to display
                        if(csdMultiSwitch != null)
                        {
                             hmCascadeConnToDisplay.put(csdMultiSwitch.getKey(), csdMultiSwitch);
                        }
                    }                                    
                }  
                
                
                // The display map is a HashMap with no order, so its definitions are copied into a
                // PortComparator-ordered map before it is stored for the page.
                if (hmCascadeConnToDisplay.size() > 0) 
                {
                    TreeMap tmSortedConnections = new TreeMap(new UnitHelper.PortComparator()); 
                    
                    Iterator iterMap = hmCascadeConnToDisplay.entrySet().iterator();
                    while (iterMap.hasNext())
                    {
                        Map.Entry me = (Map.Entry) iterMap.next();
                        CascadeSwitchDefinition csd = (CascadeSwitchDefinition) me.getValue();
                        tmSortedConnections.put(csd.getKey(), csd);                            
                    }

                    waf.set("atLeastOneCascadeSwitch", Boolean.TRUE);
                    waf.set("sortedConnections", tmSortedConnections);
                }
            }
        }
    }
   
    /**
     * Lists the computed changes for the user to review.
     */
    public static class DetectedChangesPage extends WizardPage
    {
        private static final String TRACE_CONTEXT = 
            "DetectedChangesPage";

        /**
         * Flattens the per-port change lists into one list and sorts it by category, then port,
         * through ActionUtils.getFilteredList. The sorted list is put on the form and turned into
         * display rows. It raises atLeastOneOfflineConn when any change's text names one of the
         * offline types.
         */
        public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
        {
            // Set the list columns
            request.setAttribute("connectionColumns", getDisplayColumnHeaders());

            Unit unit = null;
            try
            {
                String szUnitOid = (String)waf.get("unitOid");
                if (szUnitOid != null && szUnitOid.length() > 0)
                {
                   unit = Unit.find(tranz, Long.valueOf(szUnitOid).longValue());
                }

                if (unit == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, 
                        new ActionError("errors.unit.notfound"));
                    markInError(request);
                    reset(waf);
                    return;
                }

                List listDiscoveredUnits = (List)waf.get("discoverDuList");
                if(listDiscoveredUnits == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, 
                        new ActionError("errors.unit.unable.communicate"));
                    markInError(request);
                    reset(waf);
                    return;
                }

                DiscoveredUnit du = listDiscoveredUnits.size() == 1 ? (DiscoveredUnit)listDiscoveredUnits.get(0) : null;
                if(du != null)
                {
                    List listAllDetectedChanges = new ArrayList();
                    // Every change is gathered, whether or not it counts toward the displayed
                    // total used for routing.
                    Map unitConnectionChanges = (Map)waf.get("unitConnectionChanges");                
                    Iterator iterMap = unitConnectionChanges.entrySet().iterator();
                    while (iterMap.hasNext())
                    {
                        Map.Entry me = (Map.Entry) iterMap.next();
                        List listDetectedChanges = (List) me.getValue();
                        Iterator iterList = listDetectedChanges.iterator();
                        while(iterList.hasNext()){
                            Object objChange = iterList.next();
                            
                            DetectedChange dcChange = (DetectedChange)objChange;
                            if(isSelectedOfflineTypes(dcChange)){
                                waf.set("atLeastOneOfflineConn", Boolean.TRUE);
                            }
                            listAllDetectedChanges.add(objChange);
                        }
                    }

                    List listSorted = ActionUtils.getFilteredList(request, 
                            listAllDetectedChanges, "category,port", null);
                    waf.set("sortedUnitConnectionChanges", listSorted);
                    // the rows the page shows: a change's label (its port), then its columns
                    // (getDisplayColumns: the path when debugging, the change), no resync action
                    request.setAttribute("connectionChanges", PmdManagementApplianceWizard.getChangeRows(listSorted,
                        getDisplayColumnHeaders().replace(",resyncAction", "")));

                    // With debug off this only sets the debugConnections attribute to false.
                    displayDebugConnections(tranz, request, unit, du);
                }
                else
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, 
                        new ActionError("errors.unit.unable.communicate"));
                    markInError(request);
                    reset(waf);
                }

            }
            catch (SQLException sqle)
            {
                // A database error here is only logged; no error is added and reset is not called.
                Trace.logError(TRACE_CONTEXT, 
                    "Unable to retrieve unit", sqle);
            }         
        }
    }

    /**
     * Reuses the add-switch configuration page and only adds tracking of whether any switch was
     * edited.
     */
    public static class ConfigCascadeSwitchesPage extends NewAppSwitchConfigPage
    {
        private static final String TRACE_CONTEXT = 
            "ConfigCascadeSwitchesPage";

        /**
         * Cleared each time the page is shown, so the flag reflects only edits made on this pass.
         */
        public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
        {
            waf.set("atLeastOneCascadeSwitchChange", Boolean.FALSE);
        }

        /**
         * The comparison runs after the inherited apply step, on the discovered unit's properties
         * as that step left them.
         */
        public void applyChanges(CascadeSwitchDefinition csd, WizardActionForm waf, ActionErrors ae)
        {
            super.applyChanges(csd, waf, ae);

            // Flag a change if the user edited the type or name of the cascade switch
            DiscoveredConnection dc = csd.getDiscoveredConnection();
            DiscoveredUnit duCascade = dc.getTargetSideUnit();
            if (isTypeChanged(duCascade) || isNameChanged(duCascade))
            {
                waf.set("atLeastOneCascadeSwitchChange", Boolean.TRUE);
            }
        }

        /**
         * Compares the starting type id recorded by initCascadeSwitchPage with the current 'type'
         * property. It counts as changed when there is no start value but a current one, or when
         * the two values differ; a missing current value never counts. Example: '3' and '3' give
         * false, '3' and '7' give true, null and '7' give true.
         */
        private boolean isTypeChanged(DiscoveredUnit du)
        {
            String szInitial = du.getProperty("InitTypeId");
            String szCurrent = du.getProperty("type");
            if (szInitial == null && szCurrent != null)
            {
                return true;
            }
            if (szInitial != null && szCurrent != null && !szInitial.equals(szCurrent))
            {
                return true;
            }
            return false;
        }

        /**
         * Same rule as isTypeChanged, applied to InitName and 'name'. The comparison is
         * case-sensitive, so 'sw1' against 'SW1' counts as a change.
         */
        private boolean isNameChanged(DiscoveredUnit du)
        {
            String szInitial = du.getProperty("InitName");
            String szCurrent = du.getProperty("name");
            if (szInitial == null && szCurrent != null)
            {
                return true;
            }
            if (szInitial != null && szCurrent != null && !szInitial.equals(szCurrent))
            {
                return true;
            }
            return false;
        }
    }
  
    /**
     * Copies every discovered property into a map except keys containing 'AvctWriteCommunity',
     * using a case-sensitive substring test, then stores the map as the unit's extended settings.
     * Nothing is written when the unit has no Nmm. An NmmOperationException is rethrown as
     * SQLException so that GetChangesPage.action's single catch rolls back and reports a database
     * error.
     */
    private static void updateUnitSettings(TransactionManager tzm, Unit unit, DiscoveredUnit du) throws SQLException 
    {
        // Copy the discovered properties, leaving out the write community
        
        Map duMap = new HashMap();
        Properties props = du.getProperties();
        Set keys = props.keySet();

        Iterator iter = keys.iterator();
        while(iter.hasNext())
        {
            String key = (String)iter.next();
            String value = props.getProperty(key);
            if (!key.contains("AvctWriteCommunity"))
            {
                duMap.put(key, value);
            }                
        }
        

        Nmm nmm = unit.getNmm();
        if(nmm != null)
        {
            try
            {
                NmmSettingsHelper.updateUnitExtendedSettingsInDB(tzm, unit, duMap);
            }
            catch (NmmOperationException noe)
            {
                throw new SQLException("Got NmmOperationException: " + noe);
            }            
        } 
    }

    /**
     * Rebuilds the change map from scratch as a port-keyed TreeMap of DetectedChange lists ordered
     * by UnitHelper.IntegerComparator. The map is put on the form before any builder runs, because
     * each builder adds through updateUnitConnectionDetectedChanges. Changes are gathered in a
     * fixed order (renames, type changes, removals, additions, offline connections), and within a
     * port the list keeps that order. It ends by setting the two flags that GetChangesPage.action
     * routes on. Both GetChangesPage and SaveDetectedChangesPage call it, so the saved changes are
     * recomputed against the current database.
     */
    private static void updateUnitConnectionChanges(TransactionManager tzm, WizardActionForm waf, 
        Unit unit, DiscoveredUnit du)throws SQLException 
    {
    
        Map unitConnectionChanges = new TreeMap(new UnitHelper.IntegerComparator());
        waf.set("unitConnectionChanges", unitConnectionChanges);

        Map mapDBConnPaths = UnitSyncConnPathHelper.getDBConnectionPaths(tzm, unit);
        Map mapDiscoveredConnPaths = UnitSyncConnPathHelper.getDiscoveredConnectionPaths(du);

        //If Select Ports page was displayed, then only update the connection paths of 
        //the selected ports
        Boolean showSelectPortsPage = (Boolean)waf.get("showSelectPortsPage");
        // When the port page was shown, both path maps are cut down to the ports in portsToResync,
        // a comma-separated string compared as text. '3,12' keeps ports 3 and 12 and drops port 4;
        // pieces are not trimmed, so each must match the port's text exactly.
        if (showSelectPortsPage != null && showSelectPortsPage == true)
        {
           String portsToResync = (String)waf.get("portsToResync");
           List lstPortsToResync = Arrays.asList(portsToResync.split(","));

           // The filtered copies use the same comparator as the change map, so later iteration
           // stays in port order.
           Map mapDBConnPaths2 = new TreeMap(new UnitHelper.IntegerComparator());
           Iterator iter = mapDBConnPaths.entrySet().iterator();
           while (iter.hasNext())
           {
              Map.Entry me = (Map.Entry) iter.next();
              Integer nPort = (Integer) me.getKey();
              if (lstPortsToResync.contains(nPort.toString()))
              {
                   mapDBConnPaths2.put(nPort, me.getValue());
              }
           }
           mapDBConnPaths = mapDBConnPaths2;

           Map mapDiscoveredConnPaths2 = new TreeMap(new UnitHelper.IntegerComparator());
           Iterator iter1 = mapDiscoveredConnPaths.entrySet().iterator();
           while (iter1.hasNext())
           {
              Map.Entry me = (Map.Entry) iter1.next();
              Integer nPort = (Integer) me.getKey();
              if (lstPortsToResync.contains(nPort.toString()))
              {
                  mapDiscoveredConnPaths2.put(nPort, me.getValue());
              }
           }
           mapDiscoveredConnPaths = mapDiscoveredConnPaths2;
        }        
        
        //Add Device Changes to unitConnectionChanges Array
        Map mapRenamedDevices = UnitSyncConnPathHelper.getRenamedDevices(tzm, mapDBConnPaths, mapDiscoveredConnPaths);
        Iterator iter = mapRenamedDevices.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry) iter.next();
            Integer nPort = (Integer) me.getKey();
            Map mapDeviceNameChanges = (Map) me.getValue();
            updateRenameDeviceChanges(tzm, waf, nPort, mapDeviceNameChanges);
        }  

        //Add Change Device Type Changes to unitConnectionChanges Array
        Map mapModifiedDeviceTypes = UnitSyncConnPathHelper.getModifiedDeviceTypes(tzm, mapDBConnPaths, mapDiscoveredConnPaths);
        Iterator iter1 = mapModifiedDeviceTypes.entrySet().iterator();
        while (iter1.hasNext())
        {
            Map.Entry me = (Map.Entry) iter1.next();
            Integer nPort = (Integer) me.getKey();
            Map mapDeviceTypeChanges = (Map) me.getValue();
            updateDeviceTypeChanges(waf, nPort, mapDeviceTypeChanges);
        }                

        //Add Remove Connection Changes to unitConnectionChanges Array
        Map mapConnPathsToRemove = UnitSyncConnPathHelper.getConnectionsToRemove(tzm, mapDBConnPaths, mapDiscoveredConnPaths);
        // Each port's removals go to two builders, one for connections and one for RIPs, over the
        // same entries.
        Iterator iter2 = mapConnPathsToRemove.entrySet().iterator();
        while (iter2.hasNext())
        {
            Map.Entry me = (Map.Entry) iter2.next();
            Integer nPort = (Integer) me.getKey();
            Map mapPortsInPath = (Map) me.getValue();
            updateRemoveConnectionChanges(tzm, waf, nPort, mapPortsInPath);
            updateRemoveRipChanges(tzm, waf, nPort, mapPortsInPath);
        }  

        //Add New Connections to unitConnectionChanges Array
        Map mapConnPathsToAdd = UnitSyncConnPathHelper.getConnectionsToAdd(tzm, mapDBConnPaths, mapDiscoveredConnPaths);
        // The three builders filter independently, so one discovered connection can yield a
        // connection change, a target device change and a RIP change.
        Iterator iter3 = mapConnPathsToAdd.entrySet().iterator();
        while (iter3.hasNext())
        {
            Map.Entry me = (Map.Entry) iter3.next();
            Integer nPort = (Integer) me.getKey();
            Map mapPortsInPath = (Map) me.getValue();
            updateAddConnectionChanges(tzm, waf, nPort, mapPortsInPath);
            updateAddTargetDeviceChanges(tzm, waf, nPort, mapPortsInPath);
            updateAddRipChanges(tzm, waf, nPort, mapPortsInPath);
        }

        //Add Offline Connection Changes to unitConnectionChanges Array
        Map mapConnPathsOfflineConn = UnitSyncConnPathHelper.getOfflineConnections(tzm, mapDBConnPaths, mapDiscoveredConnPaths);
        // Each of the three builders acts only on its own kind of offline connection: SPC, RIP or
        // cascade switch.
        Iterator iter4 = mapConnPathsOfflineConn.entrySet().iterator();
        while (iter4.hasNext())
        {
            Map.Entry me = (Map.Entry) iter4.next();
            Integer nPort = (Integer) me.getKey();
            Map mapOffLineConn = (Map) me.getValue();
            updateOfflineSPCChanges(waf, nPort , mapOffLineConn);
            updateOfflineRIPChanges(waf, nPort , mapOffLineConn);
            updateOfflineCascadeSwitchChanges(tzm, waf, nPort, mapOffLineConn);
        }  
        
        
        // The flag is reset before counting, so a run that finds nothing clears a TRUE left by an
        // earlier run.
        waf.set("atLeastOneDetectedChange", Boolean.FALSE);
        int nChanges = getNumChanges(waf);
        if (nChanges > 0)
        {
            waf.set("atLeastOneDetectedChange", Boolean.TRUE);
        }

        waf.set("atLeastOneDetectedChangeToDisplay", Boolean.FALSE);
        int nChangesToDisplay = getNumChangesToDisplay(waf);
        if (nChangesToDisplay > 0)
        {
            waf.set("atLeastOneDetectedChangeToDisplay", Boolean.TRUE);
        }        
    }

    /**
     * Appends a change to its port's list, creating the list on first use, and does not remove
     * duplicates. In the builders' DetectedChange calls, the sixth argument is what
     * resyncUnitConnectionsInDB reads back with getDestObject and the seventh with
     * getSourceObject.
     */
    private static void updateUnitConnectionDetectedChanges(WizardActionForm waf, 
        Integer nPort, DetectedChange dcChange)    
    {
        Map unitConnectionChanges = (Map)waf.get("unitConnectionChanges");
        
        List listDetectedChanges = (List)unitConnectionChanges.get(nPort);
        if (listDetectedChanges == null)
        {
            listDetectedChanges = new ArrayList();
            listDetectedChanges.add(dcChange);
            unitConnectionChanges.put(nPort, listDetectedChanges);
        }
        else
        {
            listDetectedChanges.add(dcChange);
        }        
    }

    /**
     * Counts every change in every port list; callers only test whether the count is above zero.
     */
    private static int getNumChanges(WizardActionForm waf)
    {
        Map mapUnitConnectionChanges = (Map)waf.get("unitConnectionChanges");
        int nChanges = 0;
        Iterator iterMap = mapUnitConnectionChanges.entrySet().iterator();
        while (iterMap.hasNext())
        {
            Map.Entry me = (Map.Entry) iterMap.next();
            Integer nPort = (Integer) me.getKey();
            List listChanges = (List) me.getValue();
            Iterator iterList = listChanges.iterator();
            while (iterList.hasNext())
            {
                DetectedChange dc = (DetectedChange) iterList.next();
                nChanges++;                
            }
        }

        return nChanges;
    }

    /**
     * Counts only changes whose isDisplayToUser is true. Hidden changes, such as connections from
     * a cascade switch to a target device, can therefore lead to a save without a list being
     * shown.
     */
    private static int getNumChangesToDisplay(WizardActionForm waf)
    {
        Map mapUnitConnectionChanges = (Map)waf.get("unitConnectionChanges");
        int nChanges = 0;
        Iterator iterMap = mapUnitConnectionChanges.entrySet().iterator();
        while (iterMap.hasNext())
        {
            Map.Entry me = (Map.Entry) iterMap.next();
            Integer nPort = (Integer) me.getKey();
            List listChanges = (List) me.getValue();
            Iterator iterList = listChanges.iterator();
            while (iterList.hasNext())
            {
                DetectedChange dc = (DetectedChange) iterList.next();
                if(dc.isDisplayToUser())
                {
                    nChanges++;                
                }
            }
        }

        return nChanges;
    }
    
    /**
     * Turns device name differences into rename changes: 401 for cascade devices and 400 for
     * others, each storing the ConnectionChange that SaveDetectedChangesPage applies. Only names
     * set on the appliance are taken, and a name already used by a unit in the database is never
     * taken.
     */
    private static void updateRenameDeviceChanges(TransactionManager tzm, WizardActionForm waf, 
        Integer nPort, Map mapDeviceNameChanges) throws SQLException
    {
        // Because this is fixed at true, the second half of the skip test below is always false,
        // and only an existing unit with the new name prevents a rename.
        boolean bAcceptNonDefaultNamesFromAppliance = true;
        boolean bAtLeastOneCascadeSwitch = ((Boolean)waf.get("atLeastOneCascadeSwitch")).booleanValue();

        Iterator iter = mapDeviceNameChanges.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry) iter.next();
            String szMapId = (String) me.getKey();
            ConnectionChange cc = (ConnectionChange) me.getValue();
            DiscoveredConnectionPath dcp = cc.getDiscoveredConnectionPath();
            DiscoveredUnit du = cc.getDiscoveredUnit();
            DiscoveredConnection dc = cc.getDiscoveredConnection();            
            String szDBName = cc.getDBProperty();
            String szDiscoveredName = cc.getDiscoveredProperty();

            if (du != null)
            {
                // Only names set on the appliance (not default or temporary names) are taken
                if (!du.isDefaultName() && !szDiscoveredName.startsWith("TempDeviceName"))
                {
                    // Do not rename if a unit with the new name already exists
                    Unit unitDiscovered = Unit.find(tzm, "m_szName = ?", new Object[] {new String(szDiscoveredName)});
                    if (unitDiscovered != null || (!bAcceptNonDefaultNamesFromAppliance && !bAtLeastOneCascadeSwitch))
                    {
                        continue;
                    }
                    
                    // For a cascade device the path text is cut right after the device's
                    // discovered name, so the row ends at the device. Path text 'P1 SW2 P4 TD'
                    // with name 'SW2' leaves 'P1 SW2'. When the name does not occur in the text,
                    // no change is recorded.
                    if (du.isCascadeDevice())
                    {
                        // Cut the connection text after the discovered cascade device name
                        String szConnPath = dcp.getDisplayNameMedium();
                                                
                        int nUnitNameLen = szDiscoveredName.length();
                        int nUnitNameIndex = szConnPath.indexOf(szDiscoveredName);
                        if (nUnitNameIndex != -1)
                        {
                            szConnPath = szConnPath.substring(0, nUnitNameIndex + nUnitNameLen);
                            String szChange = UnitSyncConnPathHelper.getRenameDeviceText(szDBName, szDiscoveredName, du, false);
                            String szLabel = getPortLabel(nPort, dcp.getSegment(0));
                            String szColumns = getDisplayColumns(szConnPath, szChange);
                            int nChangeId = 401;
                            if (nChangeId != -1)
                            {
                                // A 401 change passes its own id where other changes pass the
                                // connection type. Its last argument is false, the slot where
                                // other builders pass their display flag.
                                DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
                                    new Integer(nChangeId), nPort, szLabel, szColumns, cc, null, 1, true, false);
					            updateUnitConnectionDetectedChanges(waf, nPort, dcChange);
                            }     
                        }
                    }
                    else
                    {
                        boolean bDisplayToUser = true;

                        // Connections from a cascade switch to a target device are not displayed
                        if (UnitConnectionHelper.isConnFromCascadeSwitchToTargetDevice(dc))
                        {
                            bDisplayToUser = false;
                        }

						String szConnPath = dcp.getDisplayNameMedium();
						String szChange = UnitSyncConnPathHelper.getRenameDeviceText(szDBName, szDiscoveredName, du, false);
						String szLabel = getPortLabel(nPort, dcp.getSegment(0));
						String szColumns = getDisplayColumns(szConnPath, szChange);
						int nChangeId = 400;
						if (nChangeId != -1)
						{
							// The ConnectionChange goes in the slot read with getDestObject for id
							// 400, and the last argument is false here as well.
							DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
								new Integer(dc.getConnectionType()), nPort, szLabel, szColumns, cc, null, 1, true, false);
							updateUnitConnectionDetectedChanges(waf, nPort, dcChange);
						}     
                        
                    }
                    
                }
            }
        }
    }

    /**
     * Records 501 changes for devices whose type in the helper's map differs between database and
     * discovery. A change is skipped when there is no discovered unit or its connection is
     * offline. Changes for cascade switches are kept but hidden.
     */
    private static void updateDeviceTypeChanges(WizardActionForm waf, 
        Integer nPort, Map mapDeviceTypeChanges)
    {
        Iterator iter = mapDeviceTypeChanges.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry) iter.next();
            String szMapId = (String) me.getKey();
            ConnectionChange cc = (ConnectionChange) me.getValue();
            DiscoveredConnectionPath dcp = cc.getDiscoveredConnectionPath();
            DiscoveredUnit du = cc.getDiscoveredUnit();
            DiscoveredConnection dc = cc.getDiscoveredConnection();
            String szDBType = cc.getDBProperty();
            String szDiscoveredType = cc.getDiscoveredProperty();

            if (du != null && (dc == null || !dc.isOfflineConnection()))
            {
                // An empty type on either side means nothing is recorded for this entry.
                if(szDBType.length() > 0 && szDiscoveredType.length() >0)
                {
                    // Do not display this change to the user if the unit is a cascade switch;
                    // the change is still saved in the dbase.
                    boolean bDisplayToUser = !du.isCascadeSwitch();
            
                    String szConnPath = dcp.getDisplayNameMedium();
                    String szChange = UnitSyncConnPathHelper.getModifiedDeviceTypeText(szDBType, szDiscoveredType, du);
                    String szLabel = getPortLabel(nPort, dcp.getSegment(0));
                    String szColumns = getDisplayColumns(szConnPath, szChange);
                    int nChangeId = 501;
                    if (nChangeId != -1)
                    {
                        DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId),  
                                new Integer(nChangeId), nPort, szLabel, szColumns, cc, null, 1, true, bDisplayToUser);
                            updateUnitConnectionDetectedChanges(waf, nPort, dcChange);
                    }
                    
                }
               
            }
        }
    }

    /**
     * Handles only offline connections that are cascade SPC connections. With removeOfflineConn
     * on, it records a displayed 305 removal whose first object is the database connection that
     * SaveDetectedChangesPage deletes. Otherwise it records 302, with a false last argument and no
     * case in the save step's switch.
     */
    private static void updateOfflineSPCChanges(WizardActionForm waf, 
        Integer nPort, Map mapOfflineConn)
    {
        boolean bRemoveOfflineConn = ((Boolean)waf.get("removeOfflineConn")).booleanValue();

        Iterator iter = mapOfflineConn.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry) iter.next();
            String szMapId = (String) me.getKey();
            ConnectionChange cc = (ConnectionChange) me.getValue();
            DiscoveredConnectionPath dcp = cc.getDiscoveredConnectionPath();
            UnitConnection uc = cc.getUnitConnection();
            DiscoveredConnection dc = cc.getDiscoveredConnection();
          
            boolean bIsSPCInConn = dc.isCascadeSpcConnection();
            if(bIsSPCInConn)
            {
                if(bRemoveOfflineConn)
                {
                	 String szChange = UnitSyncConnPathHelper.getRemoveOfflineSPCChangeText(dc);
                     String szConnPath = dcp.getDisplayNameMedium();
    				 String szLabel = getPortLabel(nPort, dcp.getSegment(0));
    				 String szColumns = getDisplayColumns(szConnPath, szChange);
    				 int nChangeId = 305;
                     
                     DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
                         new Integer(dc.getConnectionType()), nPort, szLabel, szColumns, uc, dc, 1, true, true);
                     updateUnitConnectionDetectedChanges(waf, nPort, dcChange);
                }    
                else
                {
					String szChange = UnitSyncConnPathHelper.getOfflineSPCChangeText(dc);
					String szConnPath = dcp.getDisplayNameMedium();                   			
  				    String szLabel = getPortLabel(nPort, dcp.getSegment(0));
                    String szColumns = getDisplayColumns(szConnPath, szChange);
                    int nChangeId = 302;

					DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
						new Integer(dc.getConnectionType()), nPort, szLabel, szColumns, uc, dc, 1, true, false);
					updateUnitConnectionDetectedChanges(waf, nPort, dcChange);
                }              
            }            
        }
    }

    /**
     * Acts only when removeOfflineConn is on and the offline connection's target is a cascade
     * switch. Without a RIP in the connection it records a displayed 307 removal. With a RIP it
     * records a displayed removal whose id comes from getRemoveConnectionChangeId (skipped when
     * -1). If the database connection is a cascade KVM connection, it also adds that connection's
     * target switch name to cascadeSwitchesToRemove.
     */
    private static void updateOfflineCascadeSwitchChanges(TransactionManager tzm, WizardActionForm waf, 
        Integer nPort, Map mapOfflineConn) throws SQLException
    {
        boolean bRemoveOfflineConn = ((Boolean)waf.get("removeOfflineConn")).booleanValue();

        Iterator iter = mapOfflineConn.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry) iter.next();
            String szMapId = (String) me.getKey();
            ConnectionChange cc = (ConnectionChange) me.getValue();
            DiscoveredConnectionPath dcp = cc.getDiscoveredConnectionPath();
            UnitConnection uc = cc.getUnitConnection();
            DiscoveredConnection dc = cc.getDiscoveredConnection();
            
            //offline cascade switch kvm direct connection 
            DiscoveredUnit duTargetSide = dc.getTargetSideUnit();
        
            if(duTargetSide.isCascadeSwitch() && !dc.isRipInConnection())
            {	
                if(bRemoveOfflineConn)
                {
                	 String szChange = UnitSyncConnPathHelper.getRemoveOfflineCascadeSwitchNoRipChangeText(dc);
                     String szConnPath = dcp.getDisplayNameMedium();
    				 String szLabel = getPortLabel(nPort, dcp.getSegment(0));
    				 String szColumns = getDisplayColumns(szConnPath, szChange);
    				 int nChangeId = 307;
                     
                     DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
                         new Integer(dc.getConnectionType()), nPort, szLabel, szColumns, uc, dc, 1, true, true);
                     
                     updateUnitConnectionDetectedChanges(waf, nPort, dcChange);            
                }               
                             
            }
            else if(duTargetSide.isCascadeSwitch() && dc.isRipInConnection())
			{
				if(bRemoveOfflineConn){
					String szConnPath = dcp.getDisplayNameMedium();
					boolean bIsCascadeSwitchInDBConn = uc.isCascadeKvmConnection();
					if(bIsCascadeSwitchInDBConn)
					{
						// Add the dbase cascade switch to the set of switches to remove
						Unit unitCascadeSwitch = uc.getTargetSideUnit();
						if (unitCascadeSwitch != null)
						{
							String szCascadeSwitchName = unitCascadeSwitch.getName();
							Set setCascadeSwitchesToRemove = (Set)waf.get("cascadeSwitchesToRemove");
							if(setCascadeSwitchesToRemove != null)
							{
								if(!setCascadeSwitchesToRemove.contains(szCascadeSwitchName))
								{
									setCascadeSwitchesToRemove.add(szCascadeSwitchName);
								}
								waf.set("cascadeSwitchesToRemove", setCascadeSwitchesToRemove);	
							}									
						}					
					}

					String szChange = UnitSyncConnPathHelper.getRemoveConnectionChangeText(tzm, uc);
					// The label is the bare port number, since null is passed instead of a
					// discovered connection.
					String szLabel = getPortLabel(nPort, null);
					String szColumns = getDisplayColumns(szConnPath, szChange);
					int nChangeId = UnitSyncConnPathHelper.getRemoveConnectionChangeId(tzm, uc);
					if (nChangeId != -1)
					{
						DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
							new Integer(uc.getType()), nPort, szLabel, szColumns, uc, null, 1, true, true);
						updateUnitConnectionDetectedChanges(waf, nPort, dcChange);
					}   
				}				
			}
        }
    }

    /**
     * Handles offline connections that contain a RIP. It records a 304 removal when
     * removeOfflineConn is on, hidden for cascade-switch-to-target connections. Otherwise it
     * records 301, which has a false last argument and no case in the save step's switch.
     */
    private static void updateOfflineRIPChanges(WizardActionForm waf, 
        Integer nPort, Map mapOfflineConn)
    {
        boolean bRemoveOfflineConn = ((Boolean)waf.get("removeOfflineConn")).booleanValue();

        Iterator iter = mapOfflineConn.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry) iter.next();
            String szMapId = (String) me.getKey();
            ConnectionChange cc = (ConnectionChange) me.getValue();
            DiscoveredConnectionPath dcp = cc.getDiscoveredConnectionPath();
            UnitConnection uc = cc.getUnitConnection();
            DiscoveredConnection dc = cc.getDiscoveredConnection();
          
            boolean bIsRIPInConn = dc.isRipInConnection();
            if(bIsRIPInConn)
            {
                if(bRemoveOfflineConn)
                {   
					boolean bDisplayToUser = true;
                    
                    // Connections from a cascade switch to a target device are not displayed to the user
                    if (UnitConnectionHelper.isConnFromCascadeSwitchToTargetDevice(dc))
                    { 
                        bDisplayToUser = false; 
                    }
                    
                	 String szChange = UnitSyncConnPathHelper.getRemoveOfflineRIPChangeText(dc);
                     String szConnPath = dcp.getDisplayNameMedium();
    				 String szLabel = getPortLabel(nPort, dcp.getSegment(0));
    				 String szColumns = getDisplayColumns(szConnPath, szChange);
    				 int nChangeId = 304;
                     
                     DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
                         new Integer(dc.getConnectionType()), nPort, szLabel, szColumns, uc, dc, 1, true, bDisplayToUser);
                     updateUnitConnectionDetectedChanges(waf, nPort, dcChange);
                }    
                else
                {
					String szChange = UnitSyncConnPathHelper.getOfflineRIPChangeText(dc);
					String szConnPath = dcp.getDisplayNameMedium();                   			
  				    String szLabel = getPortLabel(nPort, dcp.getSegment(0));
                    String szColumns = getDisplayColumns(szConnPath, szChange);
                    int nChangeId = 301;

					DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
						new Integer(dc.getConnectionType()), nPort, szLabel, szColumns, uc, dc, 1, true, false);
                    updateUnitConnectionDetectedChanges(waf, nPort, dcChange);
                }              
            }
        }
    }

    /**
     * Records new-connection changes for one port after filtering. A connection is dropped when
     * its part of the tree needs no sync, when it is offline or its path has an offline cascade
     * connection, or when its path runs through a cascade PMD not yet in the database; the cascade
     * PMD connection itself is always dropped. Cascade and controller connections are shown.
     * Connections from a cascade switch to a target device are hidden, and dropped entirely when
     * that switch is itself among the cascade devices this port adds.
     */
    private static void updateAddConnectionChanges(TransactionManager tzm, WizardActionForm waf, 
        Integer nPort, Map mapPortsInPath) throws SQLException
    {
        // Used only in the cascade-switch-to-target branch below.
        List listCascadeDevices = UnitSyncConnPathHelper.getCascadeDevicesToAdd(mapPortsInPath);
        UnitSyncConnPathHelper.getControllerUnitsToAdd(mapPortsInPath);
        Iterator iter = mapPortsInPath.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry) iter.next();
            String szMapId = (String) me.getKey();
            ConnectionChange cc = (ConnectionChange) me.getValue();
            DiscoveredConnectionPath dcpToAdd = cc.getDiscoveredConnectionPath();
            DiscoveredConnection dcToAdd = cc.getDiscoveredConnection();

            // Do not add this to the tree if the user has not activated this portion of the tree
            if(!UnitSyncConnPathHelper.isSyncNeeded(tzm, dcToAdd))
            {
                continue;
            }

            // Skip paths through a cascade PMD that is not yet in the dbase, and the cascade PMD connection itself
            if(UnitSyncConnPathHelper.isCascadePmdInDiscoveredConnPath(dcpToAdd) && 
               	(!isDiscoveredCascadePmdInDB(tzm, waf, dcpToAdd) || dcToAdd.isCascadePmdConnection()))
            {
                continue;
            }

            // Offline connections will not be added to the dbase.
            if(UnitSyncConnPathHelper.isCascadeConnInDiscoveredConnPathOffline(dcpToAdd))
            {
                continue;
            }
            else if(dcToAdd.isOfflineConnection())
            {
                continue;    
            }

            // A connection of any other kind falls through to the last branch with this still
            // false, so it is saved without being shown.
            boolean bDisplayToUser = false;
            if (dcToAdd.isCascadeConnection() || dcToAdd.isControllerConnection())
            {
               bDisplayToUser = true;   
            }
            else if (UnitConnectionHelper.isConnFromCascadeSwitchToTargetDevice(dcToAdd))
            {
				bDisplayToUser = false;
				
				//If Cascade Switch is added, then Direct KVM Connection will automatically be 
				//Added removing the need to display the KVM Connection addition. 
				DiscoveredUnit duUserSide = dcToAdd.getUserSideUnit();				
				if(duUserSide != null)
				{
                    String szDeviceName = duUserSide.getName();
                    if (szDeviceName != null)
                   {
                        if(listCascadeDevices.contains(szDeviceName))
                        {
                            continue;                            
                        }
                    } 
                }

				String szConnPath = dcpToAdd.getDisplayNameMedium();
				String szChange = UnitSyncConnPathHelper.getAddConnectionChangeText(dcToAdd);
				String szLabel = getPortLabel(nPort, dcpToAdd.getSegment(0));
				String szColumns = getDisplayColumns(szConnPath, szChange);
				int nChangeId = UnitSyncConnPathHelper.getAddConnectionChangeId(dcToAdd);
				if(nChangeId != -1)
				{
					DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
						new Integer(dcToAdd.getConnectionType()), nPort, szLabel, szColumns, null, dcToAdd, 1, true, bDisplayToUser);
					updateUnitConnectionDetectedChanges(waf, nPort, dcChange);
				}
                // continue keeps the branches below from recording the same connection a second
                // time.
                continue;                
            }

            // For cascade and controller connections the path text is cut after the user-side
            // unit's name. The change text describes the path's user-side segment rather than
            // dcToAdd, while the id still comes from dcToAdd.
            String szConnPath = dcpToAdd.getDisplayNameMedium();
            if (dcToAdd.isCascadeConnection() || dcToAdd.isControllerConnection())
            {
                DiscoveredUnit duUserSide = dcToAdd.getUserSideUnit();
                if (duUserSide != null)
                {
                    String szUnitName = duUserSide.getName();
                    if (szUnitName != null)
                    {
                        int nUnitNameLen = szUnitName.length();
                        int nUnitNameIndex = szConnPath.indexOf(szUnitName);
                        if (nUnitNameIndex != -1)
                        {
                            szConnPath = szConnPath.substring(0, nUnitNameIndex + nUnitNameLen);
                        }
                    }                     
                }
                
                DiscoveredConnection dcUserSide = dcpToAdd.getUserSideSegment();
                String szChange = UnitSyncConnPathHelper.getAddConnectionChangeText(dcUserSide);
                String szLabel = getPortLabel(nPort, dcpToAdd.getSegment(0));
                String szColumns = getDisplayColumns(szConnPath, szChange);
                int nChangeId = UnitSyncConnPathHelper.getAddConnectionChangeId(dcToAdd);
                if (nChangeId != -1)
                {
                    DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
                        new Integer(dcToAdd.getConnectionType()), nPort, szLabel, szColumns, null, dcToAdd, 1, true, bDisplayToUser);
					updateUnitConnectionDetectedChanges(waf, nPort, dcChange);
                }     
            }
            else
            {
                String szChange = UnitSyncConnPathHelper.getAddConnectionChangeText(dcToAdd);
                String szLabel = getPortLabel(nPort, dcpToAdd.getSegment(0));
                String szColumns = getDisplayColumns(szConnPath, szChange);
                int nChangeId = UnitSyncConnPathHelper.getAddConnectionChangeId(dcToAdd);
                if(nChangeId != -1)
                {
                    DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
                        new Integer(dcToAdd.getConnectionType()), nPort, szLabel, szColumns, null, dcToAdd, 1, true, bDisplayToUser);
					updateUnitConnectionDetectedChanges(waf, nPort, dcChange);
                }
            }                      
        }
        
    }

    /**
     * Records target devices to create on the same filtered connections as
     * updateAddConnectionChanges. A target with a user-set name is always considered. One with a
     * default name is considered only when its connection type is not in the do-not-add list from
     * UnitHelper.getConnTypesDoNotAddTds. Nothing is recorded when the database connection already
     * has a target-side unit.
     */
    private static void updateAddTargetDeviceChanges(TransactionManager tzm, WizardActionForm waf, 
        Integer nPort, Map mapPortsInPath) throws SQLException
    {
        boolean bAllowSameTDName = ((Boolean)waf.get("discoverAllowSameName")).booleanValue();
        boolean bAddTdNewConn = true;
        List listConnTypesDoNotAddTds = UnitHelper.getConnTypesDoNotAddTds(waf);
        Iterator iter = mapPortsInPath.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry) iter.next();
            String szMapId = (String) me.getKey();
            ConnectionChange cc = (ConnectionChange) me.getValue();
            DiscoveredConnectionPath dcpToAdd = cc.getDiscoveredConnectionPath();
            UnitConnection ucToAdd = cc.getUnitConnection();
            DiscoveredConnection dcToAdd = cc.getDiscoveredConnection();

            // Do not add this to the tree if the user has not activated this portion of the tree
            if(!UnitSyncConnPathHelper.isSyncNeeded(tzm, dcToAdd))
            {
                continue;
            }

            // Skip paths through a cascade PMD that is not yet in the dbase, and the cascade PMD connection itself
            if(UnitSyncConnPathHelper.isCascadePmdInDiscoveredConnPath(dcpToAdd) && 
               (!isDiscoveredCascadePmdInDB(tzm, waf, dcpToAdd) || dcToAdd.isCascadePmdConnection()))
            {
                continue;
            }

            // Offline connections will not be added to the dbase.
            if(UnitSyncConnPathHelper.isCascadeConnInDiscoveredConnPathOffline(dcpToAdd))
            {
                continue;
            }
            else if(dcToAdd.isOfflineConnection())
            {
                continue;    
            }

            DiscoveredUnit duTargetSide = dcToAdd.getTargetSideUnit();
            if (duTargetSide != null && duTargetSide.isTargetDevice())
            {
                boolean bDisplayToUser = true;
                if (UnitConnectionHelper.isConnFromCascadeSwitchToTargetDevice(dcToAdd))
                {
                    bDisplayToUser = false;
                }

                // Target devices with a user defined name are always added, target devices with a
                // default name only if their connection type is not excluded
                boolean bIsDiscoveredTargetWithDefaultName = duTargetSide.isDefaultName();
                boolean bIsDiscoveredUnitToBeAdded = false;
                if(!bIsDiscoveredTargetWithDefaultName)
                {
                    bIsDiscoveredUnitToBeAdded = true;
                }
                else
                {
                    // The do-not-add list holds connection types as text, so type 5 is looked up
                    // as '5'.
                    String szDiscoverdConnType = "" + dcToAdd.getConnectionType();
                    bIsDiscoveredUnitToBeAdded = !listConnTypesDoNotAddTds.contains(szDiscoverdConnType);
                }
                
                if(!bIsDiscoveredUnitToBeAdded)
                {
                    continue;
                }
                
                Unit unitTargetSide = ucToAdd != null ? ucToAdd.getTargetSideUnit(tzm) : null;                
                if (unitTargetSide == null)
                {
                    // bAddTdNewConn is fixed at true, so this branch always proceeds.
                    bIsDiscoveredUnitToBeAdded = bAddTdNewConn;                                                            
                    if (bIsDiscoveredUnitToBeAdded)
                    {
                        String szUnitName = duTargetSide.getName();
                        Unit unitDiscoveredTargetDeviceInDB = Unit.find(tzm, "m_szName = ?", new Object[] {new String(szUnitName)});
                        // With no unit of that name, a 107 change is recorded; the save step's
                        // switch has no case for 107.
                        if (unitDiscoveredTargetDeviceInDB == null)
                        {
                            String szConnPath = dcpToAdd.getDisplayNameMedium();
                            String szChange = UnitSyncConnPathHelper.getAddTargetDeviceChangeText(dcToAdd);
                            String szLabel = getPortLabel(nPort, dcpToAdd.getSegment(0));
                            String szColumns = getDisplayColumns(szConnPath, szChange);
                            int nChangeId = 107;
                            DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
                                new Integer(dcToAdd.getConnectionType()), nPort, szLabel, szColumns, null, dcToAdd, 1, true, bDisplayToUser);
                            updateUnitConnectionDetectedChanges(waf, nPort, dcChange);
                        }
                        else
                        {
                            // When a unit with that name exists, a change is recorded only if it
                            // is a target device. It is worded as a rename from an empty name and
                            // carries the id from getAddConnectionChangeId. A same-named unit that
                            // is not a target device yields no change.
                            if (unitDiscoveredTargetDeviceInDB.isTargetDevice(tzm))
                            {
                                String szConnPath = dcpToAdd.getDisplayNameMedium();
                                String szChange = UnitSyncConnPathHelper.getRenameDeviceText("", szUnitName, duTargetSide, bAllowSameTDName);
                                String szLabel = getPortLabel(nPort, dcpToAdd.getSegment(0));
                                String szColumns = getDisplayColumns(szConnPath, szChange);
                                int nChangeId = UnitSyncConnPathHelper.getAddConnectionChangeId(dcToAdd);
                                if(nChangeId != -1)
                                {
                                    DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
                                        new Integer(dcToAdd.getConnectionType()), nPort, szLabel, szColumns, null, dcToAdd, 1, true, bDisplayToUser);
                                    updateUnitConnectionDetectedChanges(waf, nPort, dcChange);
                                }
                            }
                        }
                    }
                }                                
            }                
        }
    }

    /**
     * Records 108 changes for RIP connections that need syncing and are online. A change is
     * recorded when the database has no connection for the entry, or when the database connection
     * is a RIP with a different connection id, compared ignoring case. Discovered 'ab12' against
     * database 'AB12' gives no change; against 'AB13' it gives one. updateRipsInDB later copies
     * the discovered id when a database connection exists.
     */
    private static void updateAddRipChanges(TransactionManager tzm, WizardActionForm waf, 
        Integer nPort, Map mapPortsInPath) throws SQLException
    {
        boolean bDefaultTDName = true;
        UnitHelper.getConnTypesDoNotAddTds(waf);
        Iterator iter = mapPortsInPath.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry) iter.next();
            String szMapId = (String) me.getKey();
            ConnectionChange cc = (ConnectionChange) me.getValue();
            DiscoveredConnectionPath dcpToAdd = cc.getDiscoveredConnectionPath();
            UnitConnection ucToAdd = cc.getUnitConnection();
            DiscoveredConnection dc = cc.getDiscoveredConnection();

            boolean bAddRipToDB = false;

			boolean bDisplayToUser = true;
            if(dc.isRipInConnection())
            {
                // Do not add this to the tree if the user has not activated this portion of the tree
                if (!UnitSyncConnPathHelper.isSyncNeeded(tzm, dc)) 
                {
                    continue;
                }                

                // Offline connections will not be added to the dbase.            
                if (dc.isOfflineConnection())
                {
                    continue;
                }
                
                // Connections from a cascade switch to a target device are not displayed to the user
               	if (UnitConnectionHelper.isConnFromCascadeSwitchToTargetDevice(dc))
               	{
               		 bDisplayToUser = false; 
				}
				if(ucToAdd == null)
                {
                    bAddRipToDB = true;
                }  
                else
                {
                    if(ucToAdd.isRipInConnection())
                    {
                        if(!dc.getConnectionId().equalsIgnoreCase(ucToAdd.getConnectionId()))
                        {
                            bAddRipToDB = true;
                        }
                    }
                }    
            }

            if(bAddRipToDB)
            {
                
                String szConnPath = dcpToAdd.getDisplayNameMedium();
                String szChange = UnitSyncConnPathHelper.getAddRipChangeText(dc);
                String szLabel = getPortLabel(nPort, dcpToAdd.getSegment(0));
                String szColumns = getDisplayColumns(szConnPath, szChange);
                int nChangeId = 108;
                DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
                    new Integer(dc.getConnectionType()), nPort, szLabel, szColumns, cc, null, 1, true, bDisplayToUser);
                updateUnitConnectionDetectedChanges(waf, nPort, dcChange);
                
            }
        }
    }    

    /**
     * Records removals of database connections no longer found by discovery on a port. A
     * connection is left alone when its part of the tree needs no sync, when it is a cascade PMD
     * connection, or when the discovered path or connection is offline. Cascade-to-target
     * connections and connections without a target unit are also left alone when their path's
     * first segment is offline in the discovered unit. Cascade and controller removals are shown;
     * cascade-to-target and generic removals are hidden.
     */
    private static void updateRemoveConnectionChanges(TransactionManager tzm, WizardActionForm waf, 
        Integer nPort, Map mapPortsInPath) throws SQLException
    {
        List listDiscoveredUnits = (List)waf.get("discoverDuList");
        if(listDiscoveredUnits == null)
        {
            return;
        }
        // With anything other than exactly one discovered unit, du stays null and the
        // first-segment offline check below is skipped.
        DiscoveredUnit du = listDiscoveredUnits.size() == 1 ? (DiscoveredUnit)listDiscoveredUnits.get(0) : null;
        
        // Used only in the cascade-to-target branch below.
        List listCascadeDevices = UnitSyncConnPathHelper.getCascadeDevicesToRemove(tzm, mapPortsInPath);
        UnitSyncConnPathHelper.getControllerUnitsToRemove(tzm, mapPortsInPath);
        Iterator iter = mapPortsInPath.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry) iter.next();
            String szMapId = (String) me.getKey();
            ConnectionChange cc = (ConnectionChange) me.getValue();
            ConnectionPath cpToRemove = cc.getConnectionPath();
            DiscoveredConnection dc = cc.getDiscoveredConnection();
            UnitConnection ucToRemove = cc.getUnitConnection();
            DiscoveredConnectionPath dcp = cc.getDiscoveredConnectionPath();

            // Do not remove this from the tree if the user has not activated this portion of the tree
            if ((ucToRemove != null && !UnitSyncConnPathHelper.isSyncNeeded(tzm, ucToRemove)) || 
                 ucToRemove.isCascadePmdConnection())
            {
                continue;
            }
            
            // Offline connections are not currently present in the discovered tree since they are not reported
            if(dcp != null && UnitSyncConnPathHelper.isCascadeConnInDiscoveredConnPathOffline(dcp))
            {
                continue;
            }
            
            if(dc != null ){
                if( dc.isOfflineConnection()){
                    continue;
                }
            }
                     
            // Skip the connection if the first connection of its path is offline in the discovered unit
            boolean bTargetSideUnitExist = ucToRemove.getTargetSideUnit() != null;

			if(UnitConnectionHelper.isConnFromCascadeToTargetDevice(ucToRemove) || !bTargetSideUnitExist)
            {
                if (du != null)
                {
                    // Check to see if the first segment is offline                
                    Map mapDiscoveredConnPaths = UnitSyncConnPathHelper.getDiscoveredConnectionPaths(du);
                    UnitConnection ucFirstConn = cpToRemove.getSegment(0);
                    if(ucFirstConn != null)
                    {            
                        String szPortsToConn =  cpToRemove.getPortsUpToLevel(0, ",");
                        String szConnIdsToConn = cpToRemove.getConnIdsUpToLevel(0, ",");
                        DiscoveredConnection dcFirstConn = UnitSyncConnPathHelper.getDBConnInDiscoveredUnit(tzm, 
                            ucFirstConn, szPortsToConn, szConnIdsToConn, mapDiscoveredConnPaths);
                        
                    	if(dcFirstConn != null && dcFirstConn.isOfflineConnection())
                    	{
                    		continue;
                    	}
                    	
                    }
                }                    
            }
            
            // The branches are tried in order (cascade connection, controller connection,
            // cascade-to-target, then the generic case), and each ends with continue so a
            // connection gets one change.
            if (ucToRemove.isCascadeConnection(tzm))
            {
                String szConnPath = cpToRemove.getDisplayNameMedium();
                Unit unit = ucToRemove.getUserSideUnit(tzm);
                if (unit != null)
                {  
                    String szUnitName = unit.getName();
                    if (szUnitName != null)
                    {
                        int nUnitNameLen = szUnitName.length();
                        int nUnitNameIndex = szConnPath.indexOf(szUnitName);
                        if (nUnitNameIndex != -1)
                        {
                            szConnPath = szConnPath.substring(0, nUnitNameIndex + nUnitNameLen);
                        } 
                        
                        boolean bIsCascadeSwitchInDBConn = ucToRemove.isCascadeKvmConnection();
                        if(bIsCascadeSwitchInDBConn)
                        {
                            // Add the dbase cascade switch to the set of switches to remove
                            Unit unitCascadeSwitch = ucToRemove.getTargetSideUnit(tzm);
                            if(unitCascadeSwitch != null)
                            {
                                String szCascadeSwitchName = unitCascadeSwitch.getName();
                                Set setCascadeSwitchesToRemove = (Set)waf.get("cascadeSwitchesToRemove");
                                if(setCascadeSwitchesToRemove != null)
                                {
                                    if(!setCascadeSwitchesToRemove.contains(szCascadeSwitchName))
                                    {
                                        setCascadeSwitchesToRemove.add(szCascadeSwitchName);
                                    }
                                    waf.set("cascadeSwitchesToRemove", setCascadeSwitchesToRemove);         
                                }
                            }
                        }
                    }
                    
                }

                // The change text describes the path's user-side segment, while the id and stored
                // object are the connection being removed.
                UnitConnection ucUserSide = cpToRemove.getUserSideSegment();
                String szChange = UnitSyncConnPathHelper.getRemoveConnectionChangeText(tzm, ucUserSide);
                String szLabel = getPortLabel(nPort, null);
                String szColumns = getDisplayColumns(szConnPath, szChange);
                int nChangeId = UnitSyncConnPathHelper.getRemoveConnectionChangeId(tzm, ucToRemove);
                if (nChangeId != -1)
                {
                    DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
                        new Integer(ucToRemove.getType()), nPort, szLabel, szColumns, ucToRemove, null, 1, true, true);
                    updateUnitConnectionDetectedChanges(waf, nPort, dcChange);
                }
                continue;
            }
            else if (ucToRemove.isControllerConnection())
            {
                String szConnPath = cpToRemove.getDisplayNameMedium();
                
                // For a controller the path is cut after the target-side unit's name, whereas the
                // cascade branch cuts after the user-side unit's name.
                Unit unit = ucToRemove.getTargetSideUnit(tzm);
                if (unit != null)
                {  
                    String szUnitName = unit.getName();
                    if (szUnitName != null)
                    {
                        int nUnitNameLen = szUnitName.length();
                        int nUnitNameIndex = szConnPath.indexOf(szUnitName);
                        if (nUnitNameIndex != -1)
                        {
                            szConnPath = szConnPath.substring(0, nUnitNameIndex + nUnitNameLen);
                        }                     
                    }
                }
 
                String szChange = UnitSyncConnPathHelper.getRemoveConnectionChangeText(tzm, ucToRemove);
                String szLabel = UnitSyncDebugHelper.getPortLabel(nPort, null);
                String szColumns = getDisplayColumns(szConnPath, szChange);
                int nChangeId = UnitSyncConnPathHelper.getRemoveConnectionChangeId(tzm, ucToRemove);
                if (nChangeId != -1)
                {
                    DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
                        new Integer(ucToRemove.getType()), nPort, szLabel, szColumns, ucToRemove, null, 1, true, true);
                    updateUnitConnectionDetectedChanges(waf, nPort, dcChange);
                } 
                continue;
            }
            else if (UnitConnectionHelper.isConnFromCascadeToTargetDevice(ucToRemove))
            {
                // If the cascade device itself is being removed, its connections are removed with it
                Unit unitUserSide = ucToRemove.getUserSideUnit();
				
				if(unitUserSide != null)
	            {
	                String szDeviceName = unitUserSide.getName();
	                if (szDeviceName != null)
	                {
	                    if(listCascadeDevices.contains(szDeviceName))
	                    {
	                        continue;
	                    }
	                }
	            }
					
                String szConnPath = cpToRemove.getDisplayNameMedium();
                String szChange = UnitSyncConnPathHelper.getRemoveConnectionChangeText(tzm, ucToRemove);
                String szLabel = getPortLabel(nPort, null);
                String szColumns = getDisplayColumns(szConnPath, szChange);

				int nChangeId = UnitSyncConnPathHelper.getRemoveConnectionChangeId(tzm, ucToRemove);
				if (nChangeId != -1)
				{
					DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
						new Integer(ucToRemove.getType()), nPort, szLabel, szColumns, ucToRemove, null, 1, true, false);
					updateUnitConnectionDetectedChanges(waf, nPort, dcChange);
				}
                continue;
            }                

            // If none of the above cases match, then remove the connection
            String szConnPath = cpToRemove.getDisplayNameMedium();
            String szChange = UnitSyncConnPathHelper.getRemoveConnectionChangeText(tzm, ucToRemove);
            String szLabel = getPortLabel(nPort, null);
            String szColumns = getDisplayColumns(szConnPath, szChange);
            int nChangeId = UnitSyncConnPathHelper.getRemoveConnectionChangeId(tzm, ucToRemove);
            if (nChangeId != -1)
            {
                DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
                    new Integer(ucToRemove.getType()), nPort, szLabel, szColumns, ucToRemove, null, 1, true, false);
                updateUnitConnectionDetectedChanges(waf, nPort, dcChange);
            }                                                   
        }
    }

    /**
     * Records 308 changes for database RIP connections that have a target unit, when that part of
     * the tree needs sync and the discovered connection is absent or online. Cascade-to-target
     * ones are hidden. The save step's switch has no case for 308.
     */
    private static void updateRemoveRipChanges(TransactionManager tzm, WizardActionForm waf, 
        Integer nPort, Map mapPortsInPath) throws SQLException
    {
        Iterator iter = mapPortsInPath.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry) iter.next();
            String szMapId = (String) me.getKey();
            ConnectionChange cc = (ConnectionChange) me.getValue();
            ConnectionPath cp = cc.getConnectionPath();
            DiscoveredConnection dc = cc.getDiscoveredConnection();
            UnitConnection uc = cc.getUnitConnection();
            Unit unitTargetSide = uc.getTargetSideUnit();
                               
            if (uc.isRipInConnection() && unitTargetSide != null)
            {
                // Do not remove this from the tree if the user has not activated this portion of the tree
                if (uc == null || UnitSyncConnPathHelper.isSyncNeeded(tzm, uc))
                {
                    // Do not change appliance tree if the unit is currently not connected (was reported
                    // as power down during discover)
                    if (dc == null || !dc.isOfflineConnection())
                    {
						// Connections from a cascade device to a target device are not displayed to the user
						boolean bDisplayToUser = true;
						if (UnitConnectionHelper.isConnFromCascadeToTargetDevice(uc))
						{
							bDisplayToUser = false;
						}
					
                        UnitConnection ucUserSide = cp.getUserSideSegment();
                        String szConnPath = cp.getDisplayNameMedium();
                        String szChange = UnitSyncConnPathHelper.getRemoveRipChangeText(tzm, ucUserSide);
                        String szLabel = getPortLabel(nPort, null);
                        String szColumns = getDisplayColumns(szConnPath, szChange);
                        int nChangeId = 308;
                        
                        DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
                            new Integer(uc.getType()), nPort, szLabel, szColumns, uc, null, 1, true, bDisplayToUser);
                        updateUnitConnectionDetectedChanges(waf, nPort, dcChange);                       
                    }
                }                        
            }                
        }
    }

    /**
     * Finds the definition in sortedConnections whose user-side ports include the given port text
     * and returns its database unit. It returns null if no definition matches or the match has no
     * unit. It reads sortedConnections without a null check, so initCascadeSwitchPage must have
     * stored a map; mergeCascadeConnectionsInDB calls it once per connection.
     */
    private static Unit getMergedSwitch(WizardActionForm waf, String szUserSidePort)
    {
        Unit unitCascadeSwitch = null;
        Map mapSortedConn = (Map)waf.get("sortedConnections");
        Iterator iter = mapSortedConn.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry) iter.next();
            CascadeSwitchDefinition csd = (CascadeSwitchDefinition) me.getValue();
            
            List listUserSidePorts = csd.getUserSidePorts();
            if (listUserSidePorts.contains(szUserSidePort))
            {
                unitCascadeSwitch = csd.getUnit();
                break;
            }
        }

        return unitCascadeSwitch;
    }

    /**
     * portsToSplit holds Integer values compared as text with the given port, and a null list
     * means no port is split. [3, 8] with '8' returns true.
     */
    private static boolean isUserSidePortToSplit(WizardActionForm waf, String szUserSidePort)
    {
        List listPortsToSplit = (List)waf.get("portsToSplit");
        if (listPortsToSplit != null)
        {
            Iterator iter = listPortsToSplit.iterator();
            while (iter.hasNext())
            {
                String szPortToSplit = "" + (Integer)iter.next();
                if (szPortToSplit.equals(szUserSidePort))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True only when the path's first segment is a cascade PMD connection whose target's
     * discovered name is already in the database. The name is found either exactly as a unit name
     * or, ignoring case, as a database name in the map from getRenamedUnits. Returns false when
     * the unit or the single discovered unit is missing. The add builders use it to drop paths
     * through PMDs not yet stored.
     */
    private static boolean isDiscoveredCascadePmdInDB(TransactionManager tzm, WizardActionForm waf, DiscoveredConnectionPath dcp) throws SQLException
    {            
        Unit unit = null;
        String szUnitOid = (String)waf.get("unitOid");
        if (szUnitOid != null && szUnitOid.length() > 0)
        {
        	unit = Unit.find(tzm, Long.valueOf(szUnitOid).longValue());
        }

        List listDiscoveredUnits = (List)waf.get("discoverDuList");
        if (listDiscoveredUnits == null)
        {
            return false;
        }                            
        DiscoveredUnit du = listDiscoveredUnits.size() == 1 ? (DiscoveredUnit)listDiscoveredUnits.get(0) : null;
        
        if(unit != null && du != null)
        {
            DiscoveredConnection dcFirstConn = dcp.getUserSideSegment();
            if(dcFirstConn != null && dcFirstConn.isCascadePmdConnection())
            {
                DiscoveredUnit duTarget = dcFirstConn.getTargetSideUnit();
                if(duTarget != null)
                {
                    //check to see if the discovered cascade unit already exists in dbase with the same name
                    String szDiscoveredName = duTarget.getName();
                    Unit unitDiscoveredCascadeDeviceInDB = Unit.find(tzm, "m_szName = ?", new Object[] {new String(szDiscoveredName)});
                    if(unitDiscoveredCascadeDeviceInDB != null)
                    {
                        return true;
                    }
                    else
                    {
                        //check to see if a renamed unit has the discovered name in the dbase
                        Map mapRenamedUnits = UnitSyncConnPathHelper.getRenamedUnits(tzm, unit, du);
                        Iterator iterMap = mapRenamedUnits.entrySet().iterator();
                        while (iterMap.hasNext())
                        {
                            Map.Entry me = (Map.Entry) iterMap.next();
                            String szDBName = (String) me.getKey();
                            DiscoveredUnit duCascade = (DiscoveredUnit) me.getValue();
                            if(szDiscoveredName.equalsIgnoreCase(szDBName))
                            {
                                return true;
                            }
                        }
                    }                        
                }
            }
        }

        return false;
    }

    /**
     * Same text comparison as isUserSidePortToSplit, applied to portsToMerge.
     */
    private static boolean isUserSidePortToMerge(WizardActionForm waf, String szUserSidePort)
    {
        List listPortsToMerge = (List)waf.get("portsToMerge");
        if (listPortsToMerge != null)
        {
            Iterator iter = listPortsToMerge.iterator();
            while (iter.hasNext())
            {
                String szPortToMerge = "" + (Integer)iter.next();
                if (szPortToMerge.equals(szUserSidePort))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Always publishes the debug flag. Only in debug mode does it wrap the database connections to
     * sync and the discovered connections in DebugConnection objects for the page.
     */
    private static void displayDebugConnections(TransactionManager tzm, HttpServletRequest request, Unit unit, 
        DiscoveredUnit du) throws SQLException
    {
        request.setAttribute("debugConnections", m_bIsDebugConn);        
        if (m_bIsDebugConn)
        {           
            // Display database connections
            List listDBConn = UnitSyncConnPathHelper.getDBConnectionsToSync(tzm, unit);
            List listDebugConn = new ArrayList();
            Iterator iter = listDBConn.iterator();
            while (iter.hasNext())
            {           
                UnitConnection uc = (UnitConnection)iter.next();
                listDebugConn.add(new DebugConnection(uc, false));
            }
            request.setAttribute("debugDbaseUnitConnections", listDebugConn); 


            // Display discovered connections
            List listDiscoveredConn = UnitSyncConnPathHelper.getDiscoveredConnectionsToSync(du);
            listDebugConn = new ArrayList();
            Iterator iter1 = listDiscoveredConn.iterator();
            while (iter1.hasNext())
            {           
                DiscoveredConnection dc = (DiscoveredConnection)iter1.next();
                listDebugConn.add(new DebugConnection(dc, true));
            }
            request.setAttribute("debugDiscoveredConnections", listDebugConn);
        }
    }

    /**
     * Returns the other side of a rename for a cascade name. A discovered name gives the database
     * name and a database name gives the discovered name, both compared ignoring case; null means
     * no match or no unit. An empty name is matched as 'TempDeviceName' followed by the port text,
     * so ports '2,5' give 'TempDeviceName2,5'.
     */
    private static String getChangedCascadeUnitName(TransactionManager tzm, WizardActionForm waf, String szPortsInPath, String szCascadeName) throws SQLException
    {
        String szUpdatedCascadeName = null;
        Unit unit = null;
        String szUnitOid = (String)waf.get("unitOid");
        if (szUnitOid != null && szUnitOid.length() > 0)
        {
           unit = Unit.find(tzm, Long.valueOf(szUnitOid).longValue());
        }

        List listDiscoveredUnits = (List)waf.get("discoverDuList");
        if (listDiscoveredUnits == null)
        {
            return null;
        }                            
        DiscoveredUnit du = listDiscoveredUnits.size() == 1 ? (DiscoveredUnit)listDiscoveredUnits.get(0) : null;
        
        if(unit != null && du != null)
        {
            Map mapRenamedDevices = new HashMap();
            Map mapDBConnPaths = UnitSyncConnPathHelper.getDBConnectionPaths(tzm, unit);
            Map mapDiscoveredConnPaths = UnitSyncConnPathHelper.getDiscoveredConnectionPaths(du);
            mapRenamedDevices = UnitSyncConnPathHelper.getRenamedDevices(tzm, mapDBConnPaths, mapDiscoveredConnPaths);
            
            // An empty cascade name is matched against the temporary device name of the port path
            String szCascadeNameToMatch = szCascadeName;
            if(szCascadeName.length() == 0)
            {
                szCascadeNameToMatch = "TempDeviceName" + szPortsInPath;
            }

            // break leaves only the inner loop, so a match on a later port replaces one found on
            // an earlier port.
            Iterator iterMap = mapRenamedDevices.entrySet().iterator();
            while (iterMap.hasNext())
            {
                Map.Entry me = (Map.Entry) iterMap.next();
                Integer nPort = (Integer) me.getKey();
                Map mapDeviceNameChanges = (Map) me.getValue();
                Iterator iterDeviceNameChanges = mapDeviceNameChanges.entrySet().iterator();
                while (iterDeviceNameChanges.hasNext())
                {
                    Map.Entry meDeviceNameChanges = (Map.Entry) iterDeviceNameChanges.next();
                    String szMapId = (String) meDeviceNameChanges.getKey();
                    ConnectionChange cc = (ConnectionChange) meDeviceNameChanges.getValue();
                    String szDBName = cc.getDBProperty();
                    String szDiscoveredName = cc.getDiscoveredProperty();
                    if(szDiscoveredName.equalsIgnoreCase(szCascadeNameToMatch))
                    {
                        szUpdatedCascadeName = szDBName;
                        break;
                    }
                    else if(szDBName.equalsIgnoreCase(szCascadeNameToMatch))
                    {
                        szUpdatedCascadeName = szDiscoveredName;
                        break;
                    }
                }                    
            }
        }

        return szUpdatedCascadeName;    
    }    
    
    /**
     * With a discovered connection the label is its user-side label; otherwise it is the port
     * number as text. The removal builders pass null because they work from database paths.
     */
    private static String getPortLabel(Integer nPort, DiscoveredConnection dc)
    {
        String szPortLabel = String.valueOf(nPort);        
        if (dc != null)
        {
            szPortLabel = dc.getUserSideLabel();
        }
        return szPortLabel;
    }

    /**
     * One comma-separated string of column keys, the same form that getDisplayColumnHeaders
     * returns.
     */
    private static String getPortsDisplayColumnHeaders()
    {
        // Name, Port, Ip Address, Type, Mode, Status
        return "name,port,ipaddress,type,securemode,status";
    }

    /**
     * Keys for the change table. In debug mode a path column follows the port, and
     * DetectedChangesPage strips the resync action key before building rows.
     */
    private static String getDisplayColumnHeaders()
    {
        DSViewI18n.getResourceBundle();

		// Port, Detected Change, Resync Action
        String szDisplayColumnHeaders = "port,detectedChange,resyncAction";

        if (m_bIsDebugConn)
        {
            // Port, Path, Detected Change, Resync Action
            szDisplayColumnHeaders = "port,path,detectedChange,resyncAction";
        }
        
        return szDisplayColumnHeaders;               
    }

    /**
     * Builds the column text stored in each DetectedChange to match the headers without the action
     * column: only the change text, or 'path,change' in debug mode. isSelectedOfflineTypes later
     * searches this same text.
     */
    private static String getDisplayColumns(String szConnPath, String szChange)
    {
        String szDisplayColumns = szChange;
    
        if (m_bIsDebugConn)
        {
            szDisplayColumns = szConnPath + "," + szChange;
        }

        return szDisplayColumns;        
    }

	/**
	 * Case-sensitive substring search of the change's column text for any phrase in
	 * SELECTEDOFFLINETYPES; a null change or null text gives false. In debug mode the path is part
	 * of that text and is searched too.
	 */
	private static boolean isSelectedOfflineTypes(DetectedChange dc)
	{
		if(dc == null || dc.getColumns() == null){
			return false;
		}
		
		for(String selectedType : SELECTEDOFFLINETYPES){
			if(dc.getColumns().contains(selectedType)){
				return true;
			}
		}
		return false;
	}

    /**
     * Creates database records for discovered connections, grouped by the unit on their user side:
     * the wizard's unit, cascade devices by name, and controllers by name. Each group goes to
     * UnitHelper.addConnections with its database owner, sharing one processedUnits set and
     * collecting created units in listUnitsAdded for the audit log. Cascade and controller groups
     * are used only when a unit of that name exists in the database with the matching role.
     */
    private static void addUnitConnectionsToDB(TransactionManager tzm, WizardActionForm waf, 
        Unit unit, DiscoveredUnit du, List listConn) throws SQLException, NmmOperationException, ExceptionRequestFailed, LicenseException
    {
        // Fixed options for every addConnections call: default target device names and KVM
        // switches are added and offline RIPs never are. Only the same-name setting comes from the
        // form.
        boolean bDefaultTDName = true;
        boolean bAllowSameTDName = ((Boolean)waf.get("discoverAllowSameName")).booleanValue();
        boolean bAddTdNewConn = true;
        boolean bAddKvmSwitches = true;
        boolean bAddOfflineRips = false;
        
        Map mapRenamedUnits = UnitSyncConnPathHelper.getRenamedUnits(tzm, unit, du);
        HashMap hmConnFromCascade = new HashMap();
        HashMap hmConnFromController = new HashMap();
        List listConnFromNonCascade = new ArrayList();
        Set processedUnits = new HashSet();
        List listConnTypesDoNotAddTd = UnitHelper.getConnTypesDoNotAddTds(waf);

        ArrayList listUnitsAdded = (ArrayList)waf.get("listUnitsAdded");
        
        Iterator iterAdd = listConn.iterator();
        while (iterAdd.hasNext())
        {
            DiscoveredConnection dc = (DiscoveredConnection)iterAdd.next();
            DiscoveredUnit duUserSide = dc.getUserSideUnit();            
            if (duUserSide.isCascadeDevice())
            {
                String szName = duUserSide.getName();
                List listCascadeConn = (List)hmConnFromCascade.get(szName);
                if (listCascadeConn == null)
                {
                    listCascadeConn = new ArrayList();
                    listCascadeConn.add(dc);
                    hmConnFromCascade.put(szName, listCascadeConn);
                }
                else
                {
                    listCascadeConn.add(dc);
                }
            }
            else if (duUserSide.isController())
            {
                String szName = duUserSide.getName();
                List listControllerConn = (List)hmConnFromController.get(szName);
                if (listControllerConn == null)
                {
                    listControllerConn = new ArrayList();
                    listControllerConn.add(dc);
                    hmConnFromController.put(szName, listControllerConn);
                }
                else
                {
                    listControllerConn.add(dc);
                }
            }
            else
            {
                // Connections from the unit itself
                listConnFromNonCascade.add(dc);
            }
        }

        // Connections from the wizard's unit itself are processed first, before the cascade and
        // controller groups are looked up by name.
        if (!listConnFromNonCascade.isEmpty())
        {
            UnitHelper.addConnections(unit, listConnFromNonCascade.iterator(), 
                tzm, listUnitsAdded,
                processedUnits, listConnTypesDoNotAddTd, 
                new HashMap(),
                bDefaultTDName,
                bAllowSameTDName,
                bAddKvmSwitches,
                bAddOfflineRips,  /* never add offline RIPs */
                bAddTdNewConn,
                true,
                null, null);
        }             
        
        // For each renamed cascade device, the group gathered under the discovered name is also
        // put under the database name, so it is found by the name the database still holds. A
        // discovered unit without a name, or with a default one, takes the database name. The
        // entry under the discovered name stays and is used only if a cascade device of that name
        // exists.
        Iterator iterMap = mapRenamedUnits.entrySet().iterator();
        while (iterMap.hasNext())
        {
            Map.Entry me = (Map.Entry) iterMap.next();
            String szDBName = (String) me.getKey();
            DiscoveredUnit duCascade = (DiscoveredUnit) me.getValue();
            
            List listCascadeConnToAdd = (List)hmConnFromCascade.get(duCascade.getName());
            if (listCascadeConnToAdd != null)
            {
                hmConnFromCascade.put(szDBName, listCascadeConnToAdd);
            }
            
            String szDiscoveredName = duCascade.getProperty("name");
            if(szDiscoveredName == null || szDiscoveredName.length() == 0 || 
               duCascade.isDefaultName())
            {
                duCascade.setProperty("name", szDBName);
            }  
        }

        Iterator iterMap1 = hmConnFromCascade.entrySet().iterator();
        while (iterMap1.hasNext())
        {
            Map.Entry me = (Map.Entry) iterMap1.next();
            String szName = (String) me.getKey();
            List listCascadeConn = (List) me.getValue();

            Unit unitCascade = Unit.find(tzm, "m_szName = ?", new Object[] {new String(szName)});
            if(unitCascade != null && unitCascade.isCascadeDevice(tzm))
            {
                UnitHelper.addConnections(unitCascade, listCascadeConn.iterator(), 
                    tzm, listUnitsAdded, 
                    processedUnits, listConnTypesDoNotAddTd, 
                    new HashMap(),
                    bDefaultTDName,  
                    bAllowSameTDName,
                    bAddKvmSwitches,
                    bAddOfflineRips, /*never add offline RIPs*/
                    bAddTdNewConn, 
                    true,
                    null, null);
            }
        }

        Iterator iterMap2 = hmConnFromController.entrySet().iterator();
        while (iterMap2.hasNext())
        {
            Map.Entry me = (Map.Entry) iterMap2.next();
            String szName = (String) me.getKey();
            List listControllerConn = (List) me.getValue();

            Unit unitController = Unit.find(tzm, "m_szName = ?", new Object[] {new String(szName)});
            if(unitController != null && unitController.isController(tzm))
            {
                UnitHelper.addConnections(unitController, listControllerConn.iterator(), 
                    tzm, listUnitsAdded, 
                    processedUnits, listConnTypesDoNotAddTd, 
                    new HashMap(),
                    bDefaultTDName, 
                    bAllowSameTDName,
                    bAddKvmSwitches,
                    bAddOfflineRips, /*never add offline RIPs*/
                    bAddTdNewConn, 
                    true,
                    null, null);
            }
        }
    }

    /**
     * Final page, shown after changes are saved or when none were found.
     */
    public static class SuccessPage extends WizardPage
    {
        private static final String TRACE_CONTEXT = 
            "SuccessPage";

        /**
         * Checks the unit and discovered unit again, deletes the target devices left without
         * connections if deleteTdsWithoutConn is set and any were found, and shows the debug
         * lists. The finally block calls reset on every exit, including the early returns.
         */
        public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
        {       
            Unit unit = null;
            try
            {
                String szUnitOid = (String)waf.get("unitOid");
                if (szUnitOid != null && szUnitOid.length() > 0)
                {
                   unit = Unit.find(tranz, Long.valueOf(szUnitOid).longValue());
                }

                if (unit == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, 
                        new ActionError("errors.unit.notfound"));
                    markInError(request);
                    return;
                }
                
                List listDiscoveredUnits = (List)waf.get("discoverDuList");
                
                if (listDiscoveredUnits == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, 
                        new ActionError("errors.unit.unable.communicate"));
                    markInError(request);
                    return;
                }
                
                DiscoveredUnit du = listDiscoveredUnits != null && listDiscoveredUnits.size() == 1 ? 
                    (DiscoveredUnit)listDiscoveredUnits.get(0) : null;
                                
                if (du == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, 
                        new ActionError("errors.unit.unable.communicate"));
                    markInError(request);
                    return;
                }

                // Delete the tds left without connections if the user selected it
                boolean bDeleteTdsWithoutConn = ((Boolean)waf.get("deleteTdsWithoutConn")).booleanValue();

                if(bDeleteTdsWithoutConn)
                {
                    List listOids = (List)waf.get("tdWithoutConnOids");
                    if (listOids.size() > 0)
                    {
                        deleteTargetDevicesWithNoConn(listOids);
                    }  
                }                
                
                displayDebugConnections(tranz, request, unit, du);
            }
            catch (SQLException sqle)
            {
                Trace.logError(TRACE_CONTEXT, 
                    "A database error has occurred", sqle);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                markInError(request);
            }
            finally
            {
                // Clean all up even if there is an error, this allows the user to try the
                // wizard again.
                reset(waf);
            }
        }
        
        /**
         * Runs in its own transaction. Oids whose unit no longer exists are skipped; the rest are
         * deleted through UnitHelper.deleteTargetDevices, and the units it reports as deleted are
         * logged. A database error marks the transaction rollback-only and is rethrown to
         * SuccessPage.init.
         */
        public void deleteTargetDevicesWithNoConn(List listOids) throws SQLException
        {
            Unit unit = null;
            
            try
            {
                List listUnitsToDelete = new ArrayList();
                tranz.begin();
                Iterator iter = listOids.iterator();
                while (iter.hasNext())
                {
                    Long lOid = (Long)iter.next();
                    unit = Unit.find(tranz, lOid.longValue());
                    if (unit != null)
                    {
                        listUnitsToDelete.add(unit);
                    }
                }
                ArrayList listUnitsDeleted = new ArrayList(); 
                UnitHelper.deleteTargetDevices(tranz, listUnitsToDelete, listUnitsDeleted);
                UnitHelper.logUnitDeletedEvent(listUnitsDeleted, false);
            }
            catch (SQLException ex)
            {
                tranz.setRollbackOnly();
                throw ex;
            }
            finally
            {
                tranz.end();
            }
        }

        
    }

    /**
     * Applies the reviewed changes to the database.
     */
    public static class SaveDetectedChangesPage extends WizardPage
    {
        private static final String TRACE_CONTEXT = 
            "SaveDetectedChangesPage";

        /**
         * Recomputes the change map inside a transaction when the page is shown, so the changes
         * saved match the database at that moment. Errors other than a missing unit or discovery
         * result are only logged.
         */
        public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
        {
            // Recompute the detected changes before they are saved
            Unit unit = null;
            try
            {
                tranz.begin();
                
                String szUnitOid = (String)waf.get("unitOid");
                if (szUnitOid != null && szUnitOid.length() > 0)
                {
                   unit = Unit.find(tranz, Long.valueOf(szUnitOid).longValue());
                }

                if (unit == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, 
                        new ActionError("errors.unit.notfound"));
                    markInError(request);
                    reset(waf);
                    return;
                }
        
                List listDiscoveredUnits = (List)waf.get("discoverDuList");

                if (listDiscoveredUnits == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, 
                        new ActionError("errors.unit.unable.communicate"));
                    markInError(request);
                    reset(waf);
                    return;
                }
                
                DiscoveredUnit du = listDiscoveredUnits.size() == 1 ? (DiscoveredUnit)listDiscoveredUnits.get(0) : null;
                if (du == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, 
                        new ActionError("errors.unit.unable.communicate"));
                    markInError(request);
                    reset(waf);
                    return;
                }

                updateUnitConnectionChanges(tranz, waf, unit, du);

            }
            catch (SQLException sqle)
            {
                Trace.logError(TRACE_CONTEXT, 
                    "Unable to retrieve unit", sqle);
                tranz.setRollbackOnly();
            }
            finally
            {
                tranz.end();
            }
        }

        
        /**
         * Applies the change map, records which target devices are left without connections, and
         * audit-logs removed offline connections. It routes to 'deleteUnits' when such devices
         * exist and to 'success' otherwise. Each caught exception also returns 'success' after the
         * error is added and the form reset.
         */
        public String action(HttpServletRequest request, WizardActionForm waf, 
            ActionErrors errors)
        {
            Unit unit = null;
            
            try
			{                              
                String szUnitOid = (String)waf.get("unitOid");
                if (szUnitOid != null && szUnitOid.length() > 0)
                {
                   unit = Unit.find(tranz, Long.valueOf(szUnitOid).longValue());
                }

                if (unit == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, 
                        new ActionError("errors.unit.notfound"));
                    markInError(request);
                    reset(waf);
                    return "failed";
                }

                List listDiscoveredUnits = (List)waf.get("discoverDuList");
                if (listDiscoveredUnits == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, 
                        new ActionError("errors.unit.unable.communicate"));
                    markInError(request);
                    reset(waf);
                    return "failed";
                }
                
                DiscoveredUnit du = listDiscoveredUnits.size() == 1 ? (DiscoveredUnit)listDiscoveredUnits.get(0) : null;
                if (du == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, 
                        new ActionError("errors.unit.unable.communicate"));
                    markInError(request);
                    reset(waf);
                    return "failed";
                }

                // What connections need to be synced?
                List listConnToSync = UnitSyncConnPathHelper.getDBConnectionsToSync(tranz, unit);

              
                // Update all connection changes in dbase and save all new unit types/names in dbase
                Map mapChanges = (Map)waf.get("unitConnectionChanges");

                // The connections to sync are read before anything is changed, so
                // saveTargetDevicesWithoutConn can work from the earlier set together with the
                // removals.
                if (!resyncUnitConnectionsInDB(tranz, waf, unit, du, mapChanges))
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, 
                        new ActionError("errors.units.device.tools.resync.failed"));
                    markInError(request);
                    reset(waf);
                    return "failed";
                }
                
                // The changes have been synced, now find all target devices which have no connection
                List listConnToRemove = (List)waf.get("connectionsToRemove");

                // connectionsToRemove was set by resyncUnitConnectionsInDB to the removals it
                // applied.
                saveTargetDevicesWithoutConn(tranz, waf, listConnToSync, listConnToRemove);

				//Get 'conn-id's of the conn-paths to  remove
     	        String szConnIdsToRemove = (String)waf.get("connIdsToRemove");
                
                // Only when connection ids were picked for removal. Each removed connection whose
                // id appears in connIdsToRemove contributes the long names of its paths to an end
                // point, and the names of their target units, to one audit event. The process
                // label says whether a single-port resync was run.
                if(szConnIdsToRemove != null && szConnIdsToRemove.length() > 0){
               
                	 //audit log the removed offline connections and their target devices
                     String userId = User.getThreadUser().getName();
                     StringBuffer sbOfflineConns = new StringBuffer();
                     StringBuffer sbTds = new StringBuffer();
                     String szProcess = "Resync";
                     Boolean showSelectPortsPage = (Boolean)waf
                             .get("showSelectPortsPage");
                     if (null != showSelectPortsPage && showSelectPortsPage)
                     {
                         szProcess = "Single Port Resync";
                     }
                     Unit tdUnit = null;
					 String unitName = null;
                     // get device names list connection-paths to be removed
                    
					 Iterator iter = listConnToRemove.iterator();
					 while(iter.hasNext()){
                        UnitConnection uc = (UnitConnection)iter.next();
                        
						if (!szConnIdsToRemove.contains(uc.getConnectionId())) continue;
						List lstConnPaths = ConnectionPathHelper.getConnectionPathsToEndPoint(uc);
						
						Iterator iterCPs = lstConnPaths.iterator();
                	
						while(iterCPs.hasNext()){
							ConnectionPath cp = (ConnectionPath)iterCPs.next();
							
							sbOfflineConns.append(cp.getDisplayNameLong()).append(',');
							tdUnit = cp.getTargetSideUnit();
							
							if (tdUnit != null){
								unitName = tdUnit.getName();                     
								sbTds.append(unitName).append(',');
							}     
							tdUnit = null;
							unitName = null;
						}               	        
					 }

                    // substring drops the trailing comma, or gives an empty string when nothing
                    // was added; 'A,B,' becomes 'A,B'.
                    AuditLogService.log(AuditEvent.EVENT_RESYNC_REMOVE_OFFLINE_CONNECTION, unit, userId, new String[] { 
                     							sbOfflineConns.substring(0, (sbOfflineConns.length() == 0)?0:sbOfflineConns.length()-1), 
                     							sbTds.substring(0, (sbTds.length() == 0)? 0: sbTds.length()-1), szProcess});
                    
                 } //end log

                boolean bAtLeastOneUnitToDelete = ((Boolean)waf.get("atLeastOneUnitToDelete")).booleanValue();

                if (!bAtLeastOneUnitToDelete)
                {
                    return "success";
                }
                
                return "deleteUnits";
			}
            catch (SQLException sqle)
			{
                Trace.logError(TRACE_CONTEXT, 
                    "A database error has occurred", sqle);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                markInError(request);
                reset(waf);
                return "success";
			}
            catch (NmmOperationException noe)
			{
                Trace.logError(TRACE_CONTEXT, 
                    "An NMM error has occurred", noe);
                errors.add(ActionErrors.GLOBAL_ERROR, 
                    new ActionError("errors.units.device.tools.resync.failed"));
                markInError(request);
                reset(waf);
                return "success";
			}
            catch (ExceptionRequestFailed erf)
			{
                Trace.logError(TRACE_CONTEXT, 
                    "An Exception request failed error has occurred", erf);
                errors.add(ActionErrors.GLOBAL_ERROR, 
                    new ActionError("errors.units.device.tools.resync.failed"));
                markInError(request);
                reset(waf);
                return "success";
			}
			catch(LicenseException le)
			{
			    Trace.logError(TRACE_CONTEXT,
					"A License Exception has occurred", le);
				
				String szMsgKey = "errors.units.device.tools.resync.failed";
				if (le.hasLocalizedMessage()) szMsgKey = le.getMessageKey();
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(szMsgKey));
				markInError(request);
				reset(waf);
				return "success";
			}
        }

        /**
         * Stores the oids of target devices that UnitHelper reports as left without connections,
         * given the connections before the resync and those removed. SuccessPage and
         * DeleteUnitsPage read tdWithoutConnOids, and atLeastOneUnitToDelete decides the route.
         */
        private void saveTargetDevicesWithoutConn(TransactionManager tzm, WizardActionForm waf, 
            List listConnToSync, List listConnToRemove) throws SQLException
        {
            // Find the target devices left without connections
            List listUnits = 
                UnitHelper.getTargetDevicesWithoutConn(tzm, listConnToSync, listConnToRemove);
            List listOids = new ArrayList();
            Iterator iter = listUnits.iterator();
            while (iter.hasNext())
            {
                Unit unit = (Unit)iter.next();
                Long lOid = new Long(unit.getOid());
                listOids.add(lOid);
            }

            waf.set("tdWithoutConnOids", listOids);            

            waf.set("atLeastOneUnitToDelete", Boolean.FALSE);
            if (listOids.size() > 0)
            {
                waf.set("atLeastOneUnitToDelete", Boolean.TRUE);
            }
        }

        /**
         * Sorts every change by id into work lists, skipping objects already listed, then applies
         * them in order: merge-port connections are added to the merge list, then removals,
         * merges, split deletions, additions, renames, type updates and RIP id updates. Split
         * connections are deleted before addUnitConnectionsToDB creates them again from the
         * discovered connection. It returns true whenever it completes; failures surface as
         * exceptions.
         */
        private boolean resyncUnitConnectionsInDB(TransactionManager tzm, WizardActionForm waf, Unit unit, 
            DiscoveredUnit du, Map mapChanges) throws SQLException, NmmOperationException, ExceptionRequestFailed, LicenseException
        {
            boolean bSuccess = false;  
            List listConnToAdd = new ArrayList();
            List listConnToRemove = new ArrayList();
            List listConnToMerge = new ArrayList();
            List listConnToSplit = new ArrayList();
            List listToRename = new ArrayList();
            List listToUpdateType = new ArrayList();
            List listToUpdateRip = new ArrayList();
            
            String szConnIdsToRemove = (String)waf.get("connIdsToRemove");
            List lstConnIdsToRemove = new ArrayList(0);
            // Split on commas with no trimming, so ids must match exactly.
            if(szConnIdsToRemove != null && szConnIdsToRemove.length() > 0){
            	lstConnIdsToRemove = Arrays.asList(szConnIdsToRemove.split(","));
            }

            // Recomputed for each removal change. A change whose text names a selected offline
            // type is applied only if its connection id is in connIdsToRemove; other removals
            // always apply. With connIdsToRemove '12,15', a matching change for id '15' is removed
            // and one for '13' is kept.
            boolean bRemoveTypesSelected = false;
            Iterator iterMap = mapChanges.entrySet().iterator();
            while (iterMap.hasNext())
            {
                Map.Entry me = (Map.Entry) iterMap.next();
                Integer iPort = (Integer) me.getKey();
                List listDetectedChanges = (List) me.getValue();
                Iterator iterChanges = listDetectedChanges.iterator();
                while(iterChanges.hasNext())
                {
                    DetectedChange dcChange = (DetectedChange) iterChanges.next();
                    // Change ids come from the update*Changes builders. 104-106 add a connection;
                    // 108 updates a RIP connection id; 201-203 remove a connection; 304, 305 and
                    // 307 remove offline RIP, SPC and cascade-switch connections; 400 renames a
                    // target device; 401 renames a cascade device; 501 changes a device type. Any other
                    // id is listed for the user but not applied here.
                    switch(Integer.valueOf(dcChange.getId()))
                    {
                        case 104:
                        case 105:
                        case 106:
                        {
                            DiscoveredConnection dcToAdd = (DiscoveredConnection)dcChange.getSourceObject();
                            if (!listConnToAdd.contains(dcToAdd))
                            {
                                listConnToAdd.add(dcToAdd);
                            }
                            break;    
                        }
                        case 108:
                        {
                            ConnectionChange ccUpdateRip = (ConnectionChange)dcChange.getDestObject();
                            if(ccUpdateRip != null && !listToUpdateRip.contains(ccUpdateRip))
                            {
                                listToUpdateRip.add(ccUpdateRip);
                            }
                            break;
                        }
                        case 201:
                        case 202:
                        case 203:
                        {
                            UnitConnection ucToRemove = (UnitConnection)dcChange.getDestObject();
                            
                            bRemoveTypesSelected = isSelectedOfflineTypes(dcChange);
                            if (ucToRemove != null && (!bRemoveTypesSelected || 
                            	(lstConnIdsToRemove.contains(ucToRemove.getConnectionId()) && bRemoveTypesSelected) )  &&
                                !listConnToRemove.contains(ucToRemove))
                            {
                                listConnToRemove.add(ucToRemove);
                            }
                            break;    
                        }
                        case 304:
                        {
                            UnitConnection ucOfflineRip = (UnitConnection)dcChange.getDestObject();
                            
                            bRemoveTypesSelected = isSelectedOfflineTypes(dcChange);
                            if (ucOfflineRip != null && (!bRemoveTypesSelected || 
                            	(lstConnIdsToRemove.contains(ucOfflineRip.getConnectionId()) && bRemoveTypesSelected) )  &&
                                !listConnToRemove.contains(ucOfflineRip))
                            {
                                listConnToRemove.add(ucOfflineRip);
                            }
                            break;
                        }
                        case 305:
                        {
                            UnitConnection ucOfflineSpc = (UnitConnection)dcChange.getDestObject();
                            
                            bRemoveTypesSelected = isSelectedOfflineTypes(dcChange);
                            if (ucOfflineSpc != null && (!bRemoveTypesSelected || 
                            	(lstConnIdsToRemove.contains(ucOfflineSpc.getConnectionId()) && bRemoveTypesSelected) )  &&
                                !listConnToRemove.contains(ucOfflineSpc))
                            {
                                listConnToRemove.add(ucOfflineSpc);
                            }
                            break;
                        }
                        case 307:
                        {
                            UnitConnection ucOfflineCascadeSwitchNoRip = (UnitConnection)dcChange.getDestObject();

                            bRemoveTypesSelected = isSelectedOfflineTypes(dcChange);
                            if (ucOfflineCascadeSwitchNoRip != null && (!bRemoveTypesSelected || 
                            	(lstConnIdsToRemove.contains(ucOfflineCascadeSwitchNoRip.getConnectionId()) && bRemoveTypesSelected) ) &&
                                !listConnToRemove.contains(ucOfflineCascadeSwitchNoRip))
                            {
                                listConnToRemove.add(ucOfflineCascadeSwitchNoRip);
                            }
                            break;
                        }
                        case 400:
                        {
                            ConnectionChange ccDeviceName = (ConnectionChange)dcChange.getDestObject();
                            if(ccDeviceName != null && !listToRename.contains(ccDeviceName))
                            {
                                listToRename.add(ccDeviceName);
                            }
                            break;
                        }
                        case 401:
                        {
                            ConnectionChange ccCascadeDeviceName = (ConnectionChange)dcChange.getDestObject();
                            DiscoveredConnection dc = ccCascadeDeviceName.getDiscoveredConnection();
                            UnitConnection uc = ccCascadeDeviceName.getUnitConnection();

                            // The port becomes text to match the merge and split lists, whose
                            // Integer values are also compared as text.
                            String szUserSidePort = "" + dc.getUserSidePort();
                            if (isUserSidePortToMerge(waf, szUserSidePort))
                            {
                                if (uc != null && !listConnToMerge.contains(uc))
                                {
                                    listConnToMerge.add(uc);
                                }
                            }
                            else if (isUserSidePortToSplit(waf, szUserSidePort))
                            {
                                if (uc != null && !listConnToSplit.contains(uc))
                                {
                                    listConnToSplit.add(uc);
                                }

                                // Re-add the discovered connection so it is created again
                                // by addUnitConnectionsToDB()
                                if(dc != null && !listConnToAdd.contains(dc))
                                {
                                    listConnToAdd.add(dc);
                                }
                            }
                            else if(ccCascadeDeviceName != null && !listToRename.contains(ccCascadeDeviceName))
                            {
                                listToRename.add(ccCascadeDeviceName);
                            }
                            break;                        
                        }
                        case 501:
                        {
                            ConnectionChange ccDeviceType = (ConnectionChange)dcChange.getDestObject();
                            if(ccDeviceType != null && !listToUpdateType.contains(ccDeviceType))
                            {
                                listToUpdateType.add(ccDeviceType);
                            } 
                            break;                        
                        }
                    }
                }                
            }
            
            // Update the list of connections targeted to be removed up to this point
            waf.set("connectionsToRemove", listConnToRemove);

            // Update any cascade devices that were combined into a single cascade device
            updateConnectionsToMerge(tzm, waf, unit, listConnToMerge);
         
            // First remove all connections as needed
            removeUnitConnectionsFromDB(tzm, waf, listConnToRemove);

            // Now merge all cascade devices which were combined
            mergeCascadeConnectionsInDB(tzm, waf, listConnToMerge);

            // Now remove all cascade connections which were split
            splitCascadeConnectionsInDB(tzm, listConnToSplit);            

            // Now add any remaining new connections to the dbase
            addUnitConnectionsToDB(tzm, waf, unit, du, listConnToAdd);

            // Now apply any in-dbase name changes
            renameUnitsInDB(tzm, listToRename);

            // Now apply any in-dbase device type changes
            updateUnitTypesInDB(tzm, listToUpdateType);

            // Now apply any rip changes
            updateRipsInDB(tzm, listToUpdateRip);

            // Audit log changes as necessary
            ArrayList listUnitsAdded = (ArrayList)waf.get("listUnitsAdded");
            // listUnitsAdded is filled by addUnitConnectionsToDB and listUnitsDeleted by the
            // removal and merge steps, so logging comes after all of them.
            UnitHelper.logUnitAddedEvent(listUnitsAdded);

            ArrayList listUnitsDeleted = (ArrayList)waf.get("listUnitsDeleted");
            UnitHelper.logUnitDeletedEvent(listUnitsDeleted, false);

            return true;         
        }

        /**
         * Adds to the merge list every cascade KVM connection of the unit whose user port is one
         * of portsToMerge, alongside those collected from 401 changes, without adding duplicates.
         * portsToMerge [4] picks the unit's cascade KVM connection on port 4.
         */
        private void updateConnectionsToMerge(TransactionManager tzm, WizardActionForm waf, Unit unit, List listConn) throws SQLException
        {
            List listPortsToMerge = (List)waf.get("portsToMerge");
            if (listPortsToMerge != null)
            {
                // Add the cascade KVM connections of the unit on the ports to merge
                List listCascadeConn = UnitHelper.getCascadeConnections(tzm, unit);                
                Iterator iterPortsToMerge = listPortsToMerge.iterator();
                while (iterPortsToMerge.hasNext())
                {
                    String szPortToMerge = "" + (Integer)iterPortsToMerge.next();

                    Iterator iterCascadeConn = listCascadeConn.iterator();
                    while (iterCascadeConn.hasNext())
                    {
                        UnitConnection ucCascade = (UnitConnection)iterCascadeConn.next();
                        if (ucCascade.isCascadeKvmConnection())
                        {
                            String szUserSidePort = "" + ucCascade.getUserPort();
                            if (szPortToMerge.equals(szUserSidePort))
                            {
                                if (!listConn.contains(ucCascade))
                                {
                                    listConn.add(ucCascade);
                                }
                            }                            
                        }
                    }
                }
            }            

        }
        
        /**
         * Applies rename changes. For a target device, an existing target device with the
         * discovered name takes over the connection; a same-named unit that is not a target device
         * leaves everything as is; with no such unit the connection's target-side unit is renamed.
         * For a cascade device, or a controller that is not an appliance, the unit named by the
         * database name is renamed if it has the same role.
         */
        private void renameUnitsInDB(TransactionManager tzm, List listChanges) throws SQLException
        {
            Iterator iter = listChanges.iterator();
            while(iter.hasNext())
            {
                ConnectionChange cc = (ConnectionChange)iter.next();
                DiscoveredConnection dc = cc.getDiscoveredConnection();
                UnitConnection uc = cc.getUnitConnection();
                Unit unit = cc.getUnit();

				String szDBName = cc.getDBProperty();
                String szDiscoveredName = cc.getDiscoveredProperty();

				if (unit.isTargetDevice(tzm))
                {
					Unit unitInDB = uc.getTargetSideUnit(tzm);
                    DiscoveredUnit duTargetSide = dc.getTargetSideUnit();
                    if(unitInDB != null && duTargetSide != null)
                    {
        			// If a unit with the discovered name already exists in the dbase and is a
        			// target device, point the connection at that unit instead of renaming.
        				Unit unitDiscovered = 
        					Unit.find(tzm, "m_szName = ?", new Object[] {new String(szDiscoveredName)});

        				if(unitDiscovered != null)
        				{
        					if(unitDiscovered.isTargetDevice(tzm))
        					{
        						uc.setTargetSideUnit(unitDiscovered);
        						uc.save(tzm);
        					}
        				}
        				else
        				{
        					// Rename the unit itself since this name is not an in-dbase name
        					unitInDB.setName(szDiscoveredName);               
        					unitInDB.save(tzm);
        				}
                    }
                }
				else if(unit.isCascadeDevice(tzm) || (unit.isController(tzm) && !unit.isAppliance(tzm)))
                {
                    Unit unitToRename = 
                        Unit.find(tzm, "m_szName = ?", 
                            new Object[] {new String(szDBName)});
                    if(unitToRename != null && (unitToRename.isCascadeDevice(tzm) || (unitToRename.isController(tzm) && !unitToRename.isAppliance(tzm))))
                    {
                        unitToRename.setName(szDiscoveredName);               
                        unitToRename.save(tzm);
                    }
                }
            }
        }


        /**
         * Re-reads each unit by oid inside the transaction before setting the discovered type, and
         * skips units no longer in the database.
         */
        private void updateUnitTypesInDB(TransactionManager tzm, List listChanges) throws SQLException
        {
            Iterator iter = listChanges.iterator();
            while(iter.hasNext())
            {
                ConnectionChange cc = (ConnectionChange)iter.next();
                
                // Get the unit from the dbase.
                Unit unitToUpdate = cc.getUnit();
                String szDiscoveredType = cc.getDiscoveredProperty();

                unitToUpdate = Unit.find(tzm, unitToUpdate.getOid());
				if(unitToUpdate != null){
					unitToUpdate.setType(szDiscoveredType);               
					unitToUpdate.save(tzm);
	             }
            }
        }

        /**
         * Copies the discovered connection id onto the database connection. A change recorded for
         * a RIP with no database connection has nothing to update and is skipped.
         */
        private void updateRipsInDB(TransactionManager tzm, List listChanges) throws SQLException
        {
            Iterator iter = listChanges.iterator();
            while(iter.hasNext())
            {
                ConnectionChange cc = (ConnectionChange)iter.next();
                DiscoveredConnection dc = cc.getDiscoveredConnection();
                UnitConnection uc = cc.getUnitConnection();  
                
                if(uc != null)
                {   
                    uc.setConnectionId(dc.getConnectionId());                
                    uc.save(tzm);
                }			
            }
        }
    
        /**
         * Deletes each connection. When its target is a cascade device or a controller that is not
         * an appliance, that unit is also deleted through UnitHelper.deleteUnit and recorded in
         * listUnitsDeleted. Target devices stay, which is why saveTargetDevicesWithoutConn looks
         * for them afterwards.
         */
        private void removeUnitConnectionsFromDB(TransactionManager tzm, WizardActionForm waf, List listConn) throws SQLException
        {
            Iterator iterRemove = listConn.iterator();
            while (iterRemove.hasNext())
            {
                UnitConnection uc = (UnitConnection) iterRemove.next();

                // Cascade devices and non-appliance controllers on the target side are deleted
                // together with the connection
                Unit unitTargetSide = uc.getTargetSideUnit(tzm);
                if (unitTargetSide != null)
                {
                    if(!unitTargetSide.isCascadeDevice(tzm) && 
                    	!(unitTargetSide.isController(tzm) && !unitTargetSide.isAppliance(tzm)))
                    {
                        uc.delete(tzm);
                    }
                    else
                    {
                        uc.delete(tzm);
                        ArrayList listUnitsDeleted = (ArrayList)waf.get("listUnitsDeleted");
                        UnitHelper.deleteUnit(unitTargetSide, tzm, false, listUnitsDeleted, null);                        
                    }
                }
                else
                {
                    uc.delete(tzm);    
                }
            }

        }

        /**
         * For each connection to merge, deletes its current target switch. Then, if
         * getMergedSwitch finds a definition with a database unit covering the connection's user
         * port, it points the connection at that unit and saves it; otherwise the connection is
         * not saved.
         */
        private void mergeCascadeConnectionsInDB(TransactionManager tzm, WizardActionForm waf, 
            List listConn) throws SQLException
        {
            Iterator iterMerge = listConn.iterator();
            while (iterMerge.hasNext())
            {
                UnitConnection uc = (UnitConnection) iterMerge.next();
                
                // Delete all devices that will be merged
                Unit unitTargetSide = uc.getTargetSideUnit();
                if (unitTargetSide != null)
                {
                    ArrayList listUnitsDeleted = (ArrayList)waf.get("listUnitsDeleted");
                    UnitHelper.deleteUnit(unitTargetSide, tzm, false, listUnitsDeleted, null);
                }
                
                String szUserSidePort = "" + uc.getUserPort();
                Unit unitMergedSwitch = getMergedSwitch(waf, szUserSidePort);
                if (unitMergedSwitch != null)
                {
                    uc.setTargetSideUnit(unitMergedSwitch);
                    uc.save(tzm);                    
                }                
            }
        }

        /**
         * Deletes the database connections only. The matching discovered connections were queued
         * for adding again when the 401 changes were sorted.
         */
        private void splitCascadeConnectionsInDB(TransactionManager tzm, List listConn) throws SQLException
        {
            Iterator iterSplit = listConn.iterator();
            while (iterSplit.hasNext())
            {
                UnitConnection uc = (UnitConnection) iterSplit.next();
                uc.delete(tzm);               
            }
        }        
    }

    /**
     * Lists the target devices left without connections before they are deleted.
     */
    public static class DeleteUnitsPage extends WizardPage
    {
        private static final String TRACE_CONTEXT = 
            "DeleteUnitsPage";

        /**
         * A database error adds an error and resets the form.
         */
        public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
        {
            try
            {
                updateUnitToDeleteList(request, waf);
            }
            catch (SQLException sqle)
            {
                Trace.logError(TRACE_CONTEXT, 
                    "A database error has occurred", sqle);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                markInError(request);
                reset(waf);
            }

        }

        /**
         * Maps each stored oid to the unit's current name, skipping units that no longer exist,
         * and passes the map with the current locale to ValueSortedSet for the page.
         */
        public void updateUnitToDeleteList(HttpServletRequest request, WizardActionForm waf)
            throws SQLException
        {
            HashMap hmOidName = new HashMap();
            List listOids = (List)waf.get("tdWithoutConnOids");
            Iterator iter = listOids.iterator();
            while (iter.hasNext())
            {
                Long lOid = (Long)iter.next();
                Unit unit = Unit.find(lOid.longValue());
                if (unit != null)
                {
                    hmOidName.put(lOid, unit.getName());
                }
            }

            request.setAttribute("unitList",
                    new ValueSortedSet(DSViewI18n.getLocale(), hmOidName));
        }
    }

    /**
     * Row wrapper for the debug tables. The constructor used decides which one of the two
     * connections is set, and m_bIsDiscovered records which.
     */
    public static class DebugConnection
    {
        private boolean m_bIsDiscovered = false;
        private UnitConnection m_uc;
        private DiscoveredConnection m_dc;

        public DebugConnection(UnitConnection uc, boolean bIsDiscovered)
        {
            m_uc = uc;
            m_bIsDiscovered = bIsDiscovered;
        }

        public DebugConnection(DiscoveredConnection dc, boolean bIsDiscovered)
        {
            m_dc = dc;
            m_bIsDiscovered = bIsDiscovered;
        }

        public UnitConnection getDbaseConn()
        {
            return m_uc;
        }

        public DiscoveredConnection getDiscoveredConn()
        {
            return m_dc;
        }

        /**
         * Reads the type from whichever connection is set, so the flag must match the constructor
         * used; displayDebugConnections passes true only with a DiscoveredConnection.
         */
        public String getConnTypeDisplay()
        {
            if (m_bIsDiscovered)
            {
                return TypeUtil.getConnectionDisplayType(m_dc.getConnectionType(), -1, false);
            }
            
            return TypeUtil.getConnectionDisplayType(m_uc.getType(), -1, false);
        }
    }




}
