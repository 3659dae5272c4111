package com.valtarex.dsview.server.action.units.units.device.tools;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.LicenseException;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.DiscoverFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.PowerManagementFeatureInterface;
import com.valtarex.dsview.server.service.unitstatus.unitsync.DetectedChange;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncConnPathHelper;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncTopologyHelper;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class PmdManagementApplianceWizard extends WizardAction
{
    // used to trace errors in this class file
    private static final String TRACE_CONTEXT = "PmdManagementApplianceWizard";

    // when true, debug columns are shown for connection changes
    private static boolean m_bIsDebugConn = false;

    // the values used to describe the action chosen (add or remove PMD)
    private static final int ADD_PMD = 0;
    private static final int REMOVE_PMD = 1;

    /**
     * These are identity-only keys for the map returned by getAttachedPmdInfo, so they cannot
     * collide with any other key.
     */
    private static Object PMD_KEY = new Object();
    private static Object PMD_TYPE_MATCH_KEY = new Object();

    /**
     * This map is static and shared by every wizard instance. init re-puts the same three keys on
     * each run, so its contents stay fixed, and LinkedHashMap keeps the display order SPC,
     * SERVERTECH, CYCLADES.
     */
    private static LinkedHashMap hmPmdType = new LinkedHashMap();

    // used to decide where 'Manage Power Devices' action is taken from
    private static String ID_NAV_LOC_MANAGE_POWER_DEVICES_FROM_APP_SETTINGS = "1";  

    /**
     * Runs once per wizard start. It records where the wizard was opened from and sets the default
     * options that ShowChangesPage and SaveChangesPage read.
     */
    public void init(ActionMapping mapping,
                     ActionForm form,
                     ActionErrors errors,
                     HttpServletRequest request)
    {
        WizardActionForm waf = (WizardActionForm)form;

        // set the 'Available Power Device Types' in this page
        hmPmdType.put(new Integer(1), "SPC");
        hmPmdType.put(new Integer(2), "SERVERTECH");
        hmPmdType.put(new Integer(6), "CYCLADES");

        // get the navigation source, update and store accordingly
        initNavLocation(request, waf, errors);

        // set details on what options are going to be available
        waf.set("removeOfflineConn", Boolean.TRUE);
        // Target devices left without connections are not deleted unless this flag is later set to
        // true. SuccessPage checks it before deleting anything.
        waf.set("deleteTdsWithoutConn", Boolean.FALSE);
        waf.set("discoverAllowSameName", Boolean.TRUE);
        waf.set("addTdPowerConn", Boolean.TRUE);
    }

    public static class WelcomePage extends WizardPage
    {
        // used to trace errors in this class file
        private static final String TRACE_CONTEXT = "WelcomePage";

        public void init(HttpServletRequest request,
                         WizardActionForm waf,
                         ActionErrors errors)
        {
            // get navigation source
            request.setAttribute("navLocation", (String)waf.get("navLocation"));

            // set the unit oid
            updateUnitOid(request, waf, errors);
        }
    }

    public static class SelectActionPage extends WizardPage
    {
        // used to trace errors in this class file
        private static final String TRACE_CONTEXT = "SelectActionPage";

        public void init(HttpServletRequest request,
                         WizardActionForm waf,
                         ActionErrors errors)
        {
            // get navigation source
            request.setAttribute("navLocation", (String)waf.get("navLocation"));

            // set the unit oid
            updateUnitOid(request, waf, errors);
        }
    }

    public static class SelectParametersPage extends WizardPage
    {
        // used to trace errors in this class file
        private static final String TRACE_CONTEXT = "SelectParametersPage";

        public void init(HttpServletRequest request,
                         WizardActionForm waf,
                         ActionErrors errors)
        {
            // get navigation source
            request.setAttribute("navLocation", (String)waf.get("navLocation"));

            // set the unit oid
            updateUnitOid(request, waf, errors);

            // get the type of action chosen so far
            Integer nOption = (Integer)waf.get("actionChoosen");

            // store if 'Delete' was selected
            waf.set("deleteIsSelected", new Boolean(nOption.intValue() ==
                                                    REMOVE_PMD));

            // set the available PMD types
            request.setAttribute("availablePmdTypes", hmPmdType);

            TransactionManager tzm = null;
            try
            {
                // create transaction manager
                tzm = GlobalInjectService.getService(TransactionManager.class);

                // get the Unit object and display its IP address
                Unit unit = null;
                String szUnitOid = (String)waf.get("unitOid");
                // The form value takes priority. The request parameter is used only when the form
                // holds no OID or an empty one.
                if (szUnitOid == null ||
                    szUnitOid.length() == 0)
                {
                    // try to get it from request object
                    szUnitOid = request.getParameter("unitOid");
                }
                if (szUnitOid != null)
                {
                    waf.set("unitOid", szUnitOid);
                    unit = Unit.find(tzm, Long.valueOf(szUnitOid).longValue());
                    if (unit == null)
                    {
                        // Unit cannot be found
                        errors.add(ActionErrors.GLOBAL_ERROR,
                                   new ActionError("errors.unit.notfound"));
                        markInError(request);
                        return;
                    }
                }

                // If neither the form nor the request supplied an OID, unit is still null here and
                // this line throws a NullPointerException.
                String szIpAddress = unit.getIpAddress();
                if (szIpAddress == null)
                {
                    // unit IP address not set
                    errors.add(ActionErrors.GLOBAL_ERROR,
                               new ActionError(
                               "errors.units.device.tools.powermanagement.ip"));
                    markInError(request);
                    return;
                }
                else
                {
                    // save IP address
                    waf.set("unitIpAddress", szIpAddress);
                }

                // get Nmm
                Nmm nmm = unit.getNmm();
                if (nmm == null || !nmm.isFeatureSupported("PowerManagement"))
                {
                    Trace.logError(TRACE_CONTEXT, "NMM " +
                                   " feature was not found.");
                    errors.add(ActionErrors.GLOBAL_ERROR,
                               new ActionError("errors.unit.powermanagement.nmm"));
                    markInError(request);
                    return;
                }

                // get the feature
                PowerManagementFeatureInterface pmfi =
                    (PowerManagementFeatureInterface) nmm.getFeatureInterface(
                        "PowerManagement");

                int nPmdPorts = 0;
                try
                {
                    // query appliance
                    nPmdPorts = pmfi.getNumberOfPmdPorts();
                }
                catch (NmmOperationException noe)
                {
                    Trace.logError(TRACE_CONTEXT, "An NMM error has occurred", noe);
                    errors.add(ActionErrors.GLOBAL_ERROR,
                               new ActionError("errors.unit.powermanagement.nmmfailed"));
                    markInError(request);
                    return;
                }
                String szPmdLabel = pmfi.getPmdPortLabel();

                // set displayed values
                LinkedHashMap hmPortLabel = new LinkedHashMap();
                // Ports are numbered from 1. With nPmdPorts = 3 and label "PMD" the entries are
                // "PMD 1", "PMD 2" and "PMD 3". With a single port the label is shown alone. With
                // zero ports the map stays empty.
                for (int i = 1; i <= nPmdPorts; i++)
                {
                    String szDisplayedLabel;
                    if (nPmdPorts == 1)
                    {
                        // just display label without number next to it
                        szDisplayedLabel = szPmdLabel;
                    } else if (szPmdLabel.trim().length() == 0)
                    {
                        // no label, display just number
                        szDisplayedLabel = String.valueOf(i);
                    }
                    else
                    {
                        szDisplayedLabel = szPmdLabel + " " + i;
                    }

                    hmPortLabel.put(new Integer(i), szDisplayedLabel);
                }
                request.setAttribute("availablePorts", hmPortLabel);
            }
            catch (SQLException sqle)
            {
                Trace.logError(TRACE_CONTEXT, "A database error has occurred", sqle);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                markInError(request);
            }
        }
    }

    public static class ContactProgressPage extends WizardPage
    {
        // used to trace errors in this class file
        private static final String TRACE_CONTEXT = "ContactProgressPage";

        public void init(HttpServletRequest request,
                         WizardActionForm waf,
                         ActionErrors errors)
        {
            // get navigation source
            request.setAttribute("navLocation", (String)waf.get("navLocation"));

            // set the unit oid
            updateUnitOid(request, waf, errors);
        }

        public String action(HttpServletRequest request,
                             WizardActionForm waf,
                             ActionErrors errors)
        {
            // get values chosen previously
            Integer nSelectedPmdType = (Integer)waf.get("selectedPmdType");
            Integer nSelectedPort = (Integer)waf.get("selectedPort");
            Boolean bRemove = (Boolean)waf.get("deleteIsSelected");

            TransactionManager tzm = null;
            Unit unit = null;
            try
            {
                // create transaction manager
                tzm = GlobalInjectService.getService(TransactionManager.class);

                // get the Unit object
                String szUnitOid = (String)waf.get("unitOid");
                if (szUnitOid == null)
                {
                    // Unit OID not found
                    errors.add(ActionErrors.GLOBAL_ERROR,
                               new ActionError("errors.unit.notfound"));
                    markInError(request);
                    return "failed";
                } else
                {
                    unit = Unit.find(tzm, Long.valueOf(szUnitOid).longValue());
                    if (unit == null)
                    {
                        // Unit cannot be found
                        errors.add(ActionErrors.GLOBAL_ERROR,
                                   new ActionError("errors.unit.notfound"));
                        markInError(request);
                        return "failed";
                    }
                }

                // check if supported MIB version
                boolean bIsSupportedMibVersion = isSupportedMibVersion(unit);
                // An unsupported MIB version still allows removal and adding type 1, which init
                // maps to "SPC". Every other add on such a unit is rejected here.
                if (!bIsSupportedMibVersion && !bRemove && 
                    nSelectedPmdType.intValue() != 1)
                {
                    // only SPC may be added on an unsupported MIB version
                    errors.add(ActionErrors.GLOBAL_ERROR,
                               new ActionError("amp.error.versionmismatch.message"));
                    markInError(request);
                    return "failed";
                }
            
                /*
                 * Check type of connections currently in place
                 */

                // get info from current PMD in place
                Map mPmdInfo = getAttachedPmdInfo(tzm,
                                                  unit,
                                                  nSelectedPort,
                                                  nSelectedPmdType.intValue());
                                                                              
                ArrayList alPmdConnectionList =
                    (ArrayList)mPmdInfo.get(PMD_KEY);              

                Integer nCurrentPmdType = 
                    (Integer)mPmdInfo.get(PMD_TYPE_MATCH_KEY);

                // CLI devices not supported
                if (nCurrentPmdType.intValue() == 5)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR,
                               new ActionError(
                               "errors.units.device.tools.powermanagement.cli"));
                    markInError(request);
                    return "failed";
                }

                // save values
                waf.set("currentPmdType", nCurrentPmdType);
                waf.set("connectionList", alPmdConnectionList);

                // default location to jump
                String szNextAction = "discoverProgress";

                if (bRemove)
                {
                    // A null list means no removable PMD on the port. That covers no matching
                    // connections, an offline-only type 2 connection, or a connection without a
                    // target-side unit.
                    if (alPmdConnectionList == null)
                    {
                        errors.add(ActionErrors.GLOBAL_ERROR,
                                   new ActionError(
                                "errors.units.device.tools.powermanagement.nopmd"));
                        markInError(request);
                        return "failed";
                    } else if (alPmdConnectionList.size() == 1)
                    {
                        UnitConnection uc =
                            (UnitConnection)alPmdConnectionList.get(0);

                        // check for supported MIB version
                        if (!bIsSupportedMibVersion && 
                            uc.getType() == UnitConnection.TYPE_PMD)
                        {
                            // connection type not allowed on unsupported MIB version
                            errors.add(ActionErrors.GLOBAL_ERROR,
                                       new ActionError(
                                       "amp.error.versionmismatch.message"));
                            markInError(request);
                            return "failed";
                        }

                        // no need for drill down, automatically select target device
                        waf.set("devicesSelected", new Boolean(false));
                    } else
                    {
                        // more than 1 PMD device found, jump to next page
                        // to allow for selection of which device to remove
                        waf.set("devicesSelected", new Boolean(true));
                        szNextAction = "selectDevices";
                    }
                } else
                {
                    // these PMD types require an available license
                    if (nSelectedPmdType.intValue() == 2 ||
                        nSelectedPmdType.intValue() == 3)
                    {
                        UnitHelper.checkLicenseAvailability(tzm, 2);
                    }

                    // null means no PMD present, so it can be added
                    if (alPmdConnectionList == null)
                    {
                        // no need for drill down, automatically select target device
                        waf.set("devicesSelected", new Boolean(false));
                    } else
                    {
                        // One existing connection is allowed on an add only when both the selected
                        // and the current type are 2. This case later becomes a secondary device
                        // (device number 2) in DiscoverProgressPage.
                        if (alPmdConnectionList.size() == 1)
                        {
                            if (nSelectedPmdType.intValue() == 2 &&
                                nCurrentPmdType.intValue() == 2)
                            {
                                // no need for drill down, automatically select target device
                                waf.set("devicesSelected", new Boolean(false));
                            } else
                            {
                                errors.add(ActionErrors.GLOBAL_ERROR,
                                           new ActionError(
                                           "errors.units.device.tools.powermanagement.pmdexists"));
                                markInError(request);
                                return "failed";
                            }
                        } else
                        {
                            // more than 1 of the same PMD type, should not happen
                            errors.add(ActionErrors.GLOBAL_ERROR,
                                       new ActionError(
                                       "errors.units.device.tools.powermanagement.maximumpmd"));
                            markInError(request);
                            return "failed";
                        }
                    }
                }
                // The action returns "discoverProgress" unless several removable PMDs need a
                // choice, in which case it returns "selectDevices".
                return szNextAction;
            }
            
            catch (SQLException sqle)
            {
                Trace.logError(TRACE_CONTEXT, "A database error has occurred", sqle);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                markInError(request);
                return "failed";
            }
            catch (NmmOperationException noe)
            {
                Trace.logError(TRACE_CONTEXT, "An NMM error has occurred", noe);
                errors.add(ActionErrors.GLOBAL_ERROR,
                           new ActionError(getFailedResourceByAction(
                               bRemove.booleanValue())));
                markInError(request);
                return "failed";
            }
            catch (LicenseException le)
            {
                Trace.logError(TRACE_CONTEXT, "An License error has occurred", le);
                // The Boolean is auto-unboxed here, so a null "deleteIsSelected" would throw a
                // NullPointerException inside this handler.
                String szMsgKey = getFailedResourceByAction(bRemove);
                if (le.hasLocalizedMessage())
                {
                    szMsgKey = le.getMessageKey();
                }
                errors.add(ActionErrors.GLOBAL_ERROR,
                           new ActionError(szMsgKey));
                markInError(request);
                return "failed";
            }
        }

        public boolean isSupportedMibVersion(Unit unit)
            throws NmmCommunicationException
        {
            // ask the power management feature whether the unit's MIB version is supported
            PowerManagementFeatureInterface pmfi =
                (PowerManagementFeatureInterface)unit.getNmm()
                    .getFeatureInterface("PowerManagement");
            return pmfi.isSupportedMibVersion(unit);
        }

        private Map getAttachedPmdInfo(TransactionManager tzm,
                                       Unit unit,
                                       Integer nPort,
                                       int nPmdType)
            throws SQLException, NmmOperationException
        {
            HashMap hm = new HashMap();

            // get all connections going through appliance
            List listConnPaths =
                ConnectionPathHelper.getApplianceConnectionPaths(tzm, unit);

            // loop through all connections looking for those using power management
            // on configured port
            ArrayList al = new ArrayList();
            Iterator iter = listConnPaths.iterator();
            while (iter.hasNext())
            {
                ConnectionPath cp = (ConnectionPath)iter.next();
                UnitConnection uc = cp.getUserSideSegment();

                Integer nUserSidePort = new Integer(uc.getUserPort());
                int nConnType = uc.getType();

                // A connection is kept only if its user-side port equals the selected port and its
                // type is 2, 11 or 4. The port check uses Integer.equals, so a null nPort matches
                // nothing. Duplicates are dropped.
                if (!nUserSidePort.equals(nPort) ||
                    (nConnType != 2 &&
                    nConnType != 11 &&
                    nConnType != 4) ||
                    al.contains(uc))
                {
                    // not one of the required power types
                    // or connection already in list
                    continue;
                }

                // add to list of PMD connections
                al.add(uc);
            }

            if (al.isEmpty())
            {
                // no PMD found
                hm.put(PMD_KEY, null);
            }
            else
            {
                // connection list holds connections that go through a PMD on the
                // specified port, get first connection as the rest should be the same
                if (al.size() > 0)
                {
                    // check connection type
                    UnitConnection uc = (UnitConnection)al.get(0);
                    // Only the first connection's type and target are checked, because every
                    // collected connection is expected to share the same PMD setup.
                    if (uc.getType() == UnitConnection.TYPE_SERIAL)
                    {
                        // offline power type found, this means no PMD exists
                        hm.put(PMD_KEY, null);
                    }
                    else if (uc.getTargetSideUnit() == null)
                    {
                        // no target side unit, so no PMD to remove is returned
                        hm.put(PMD_KEY, null);
                    }
                    else
                    {
                        // PMD exists, all connections listed use the same PMD type
                        hm.put(PMD_KEY, al);
                    }
                }
            }

            // match PMD type in appliance to PMD type specified
            hm.put(PMD_TYPE_MATCH_KEY, null);

            PowerManagementFeatureInterface pmfi =
                (PowerManagementFeatureInterface)unit.getNmm()
                    .getFeatureInterface("PowerManagement");

            // query appliance for port type
            int nAppliancePmdType = pmfi.getPmdType(unit, nPort);

            hm.put(PMD_TYPE_MATCH_KEY, new Integer(nAppliancePmdType));
            return hm;
        }
    }

    public static class SelectDevicesPage extends WizardPage
    {
        // used to trace errors in this class file
        private static final String TRACE_CONTEXT = "SelectDevicesPage";

        public void init(HttpServletRequest request,
                         WizardActionForm waf,
                         ActionErrors errors)
        {
            // get navigation source
            request.setAttribute("navLocation", (String)waf.get("navLocation"));

            // set the unit oid
            updateUnitOid(request, waf, errors);

            ArrayList alPmdConnectionList = (ArrayList)waf.get("connectionList");

            LinkedHashMap lhm = new LinkedHashMap();

            TransactionManager tzm = null;
            try
            {
                // create transaction manager
                tzm = GlobalInjectService.getService(TransactionManager.class);

                Iterator iter = alPmdConnectionList.iterator();
                while (iter.hasNext())
                {
                    UnitConnection uc = (UnitConnection)iter.next();

                    Unit tsu = uc.getTargetSideUnit(tzm);
                    // A connection whose target-side unit cannot be found would throw a
                    // NullPointerException here. The map is keyed by connection id, so the
                    // selected value becomes "selectedPmd".
                    lhm.put(uc.getConnectionId(), tsu.getName());
                }
                request.setAttribute("availablePmds",
                                     new ValueSortedSet(DSViewI18n.getLocale(),
                                                        lhm));
            }
            catch (SQLException sqle)
            {
                Trace.logError(TRACE_CONTEXT, "A database error has occurred", sqle);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                markInError(request);
            }
        }
    }

    public static class DiscoverProgressPage extends WizardPage
    {
        // used to trace errors in this class file
        private static final String TRACE_CONTEXT = "DiscoverProgressPage";

        // the value is read from system property (if it exists)
        // or it defaults to 120000 in milliseconds (2 minutes)
        private final long UPDATE_POWER_UNIT_WAIT =
            Long.parseLong(System.getProperty("UPDATE_POWER_UNIT_WAIT",
                                              Long.toString(120000L)));

        // time between thread check ups in milliseconds
        private final long SLEEP_WAIT = 10000;

        public void init(HttpServletRequest request,
                         WizardActionForm waf,
                         ActionErrors errors)
        {
            // get navigation source
            request.setAttribute("navLocation", (String)waf.get("navLocation"));

            // set the unit oid
            updateUnitOid(request, waf, errors);

            // initialize array list, will hold list of selected devices
            waf.set("discoverDuList", new ArrayList());
        }
        public String action(HttpServletRequest request,
                             WizardActionForm waf,
                             ActionErrors errors)
        {
            // get values selected previously
            Integer nSelectedPmdType = (Integer)waf.get("selectedPmdType");
            Integer nCurrentPmdType = (Integer)waf.get("currentPmdType");
            Integer nSelectedPort = (Integer)waf.get("selectedPort");
            Boolean bRemove = (Boolean)waf.get("deleteIsSelected");
            Boolean bDevicesSelected = (Boolean)waf.get("devicesSelected");
            String szSelectedPmdConId = "";

            // Only when several PMDs were found does the user pick one on SelectDevicesPage.
            // Otherwise the id stays empty until the add path fills it below.
            if (bDevicesSelected.booleanValue())
            {
                szSelectedPmdConId = (String)waf.get("selectedPmd");
            }

            TransactionManager tzm = null;
            Unit unit = null;

            try
            {
                // create transaction manager
                tzm = GlobalInjectService.getService(TransactionManager.class);

                // get the Unit object
                String szUnitOid = (String)waf.get("unitOid");
                if (szUnitOid == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR,
                               new ActionError("errors.unit.notfound"));
                    markInError(request);
                    return "failed";
                }
                else
                {
                    unit = Unit.find(tzm, Long.valueOf(szUnitOid).longValue());
                    if (unit == null)
                    {
                        // Unit cannot be found
                        errors.add(ActionErrors.GLOBAL_ERROR,
                                   new ActionError("errors.unit.notfound"));
                        markInError(request);
                        return "failed";
                    }
                }

                if (!bRemove.booleanValue())
                {
                    ArrayList alPmdConnectionList =
                        (ArrayList)waf.get("connectionList");

                    // get connection id of the PMD device already present,
                    // or keep the empty string if no PMD was present before
                    if (alPmdConnectionList != null)
                    {
                        Iterator iter = alPmdConnectionList.iterator();
                        while (iter.hasNext())
                        {
                            UnitConnection uc = (UnitConnection)iter.next();
                            // Each pass overwrites szSelectedPmdConId, so the id of the last
                            // connection in the list is the one used. On the add path
                            // ContactProgressPage lets through at most one connection.
                            uc.getTargetSideUnit(tzm);
                            szSelectedPmdConId = uc.getConnectionId();
                        }
                    }
                }

                // add or remove PMD on specified port and save configuration
                boolean bPortUpdated =
                    updatePortInAppliance(tzm, 
                                          unit,
                                          nSelectedPort,
                                          nSelectedPmdType.intValue(),
                                          bRemove.booleanValue(), 
                                          szSelectedPmdConId);

                // check if port configuration was updated properly
                if (!bPortUpdated)
                {
                    // set the power type back to before
                    resetPmdTypeInAppliance(unit, nSelectedPort, nCurrentPmdType.intValue());

                    // port configuration was not updated properly
                    if (bRemove.booleanValue())
                    {
                        // remove was attempted
                        errors.add(ActionErrors.GLOBAL_ERROR,
                                   new ActionError(
                                    "errors.units.device.tools.powermanagement.remove.pmd.online"));
                        markInError(request);
                    }
                    else
                    {
                        // add was attempted
                        errors.add(ActionErrors.GLOBAL_ERROR,
                                   new ActionError(
                                    "errors.units.device.tools.powermanagement.add.pmd.offline"));
                        markInError(request);
                    }
                    return "failed";
                }

                /*
                 * now that port is configured properly, discover unit
                 */

                // get data for discovered unit
                DiscoveredUnit du = getDiscoveredUnit(unit);
                if (du == null)
                {
                    // unable to communicate with the appliance
                    errors.add(ActionErrors.GLOBAL_ERROR,
                               new ActionError(
                                "errors.unit.unable.communicate"));
                    markInError(request);
                    return "failed";
                }

                // store data
                List listDiscoveredUnits = new ArrayList();
                // ShowChangesPage and SaveChangesPage accept this list only when it holds exactly
                // one element. Any other size makes them report a communication error.
                listDiscoveredUnits.add(du);
                waf.set("discoverDuList", listDiscoveredUnits);

                // decide where to go from here
                if (!bRemove.booleanValue())
                {
                    return "selectOptions";
                }

                // remove action does not have options to select
                return "showChanges";
            }
            catch (SQLException sqle)
            {
                Trace.logError(TRACE_CONTEXT, "A database error has occurred", sqle);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                markInError(request);
                return "failed";
            }
            catch (NmmOperationException noe)
            {
                Trace.logError(TRACE_CONTEXT, "An NMM error has occurred", noe);
                errors.add(ActionErrors.GLOBAL_ERROR,
                           new ActionError(getFailedResourceByAction(
                               bRemove.booleanValue())));
                markInError(request);
                return "failed";
            }
        }

        private boolean updatePortInAppliance(TransactionManager tzm,
                                              Unit unit,
                                              Integer nPort,
                                              int nPmdType,
                                              boolean bRemove,
                                              String szConnId)
            throws NmmOperationException
        {
            boolean bPortUpdated = false;

            PowerManagementFeatureInterface pmfi =
                (PowerManagementFeatureInterface)unit.getNmm()
                    .getFeatureInterface("PowerManagement");

            int nDeviceNumber = 1;
            if (bRemove)
            {
                // find out which PMD is being removed
                nDeviceNumber = pmfi.getPowerDeviceNumber(unit, szConnId);

                // The port is disabled only when the device being removed is number 1. For any
                // other device number bPortUpdated stays false, and the result then depends only
                // on the status polling below.
                if (nDeviceNumber == 1)
                {
                    // remove old power management device
                    bPortUpdated = pmfi.disablePortToAckPmd(unit, nPort, nPmdType);
                }
            }
            else
            {
                // add new power management device
                if (szConnId != null && szConnId.length() != 0)
                {
                    // secondary PMD
                    nDeviceNumber = 2;
                }

                // configure the port type to new PMD
                bPortUpdated = pmfi.enablePortToAckPmd(unit, nPort, nPmdType);
            }

            /*
             * Poll until the device reaches the expected status
             * or UPDATE_POWER_UNIT_WAIT time has been used, whichever comes first
             */

            // loop until we get response, timeout in time used is reached
            int nPowerDeviceStatus;

            long lCurrTime = System.currentTimeMillis();
            long lRunTime = lCurrTime;
            // Polling keeps going until the deadline passes. Each pass sleeps SLEEP_WAIT (10000
            // ms) before it queries the device, so the default 120000 ms wait allows about 12 or
            // 13 status checks. The first check comes 10 seconds after the port change.
            while (lRunTime <= (lCurrTime + UPDATE_POWER_UNIT_WAIT))
            {
                // wait
                try
                {
                    Thread.sleep(SLEEP_WAIT);
                }
                catch (InterruptedException ie)
                {
                    Trace.logError(TRACE_CONTEXT,
                                   "Unexpected exception on sleep()" + ie);
                }

                // query appliance
                nPowerDeviceStatus =
                    pmfi.getPowerDeviceStatus(unit, nPort, nDeviceNumber);

                if (bRemove)
                {
                    // On remove, status 3 counts as failure only when the disable call reported
                    // false. Status 2 or 0 is success whatever the disable call returned.
                    if (!bPortUpdated && 
                        nPowerDeviceStatus == 3)
                    {
                        // error
                        return false;
                    }
                    else if (nPowerDeviceStatus == 2 ||
                             nPowerDeviceStatus == 0)
                    {
                        // success
                        return true;
                    }
                }
                else
                {
                    // On add, the statuses are reversed. Status 3 is success, and status 2 or 0 is
                    // failure only when the enable call reported false. Any other status keeps the
                    // loop polling.
                    if (!bPortUpdated &&
                        (nPowerDeviceStatus == 2 ||
                         nPowerDeviceStatus == 0))
                    {
                        // error
                        return false;
                    }
                    else if (nPowerDeviceStatus == 3)
                    {
                        // success
                        return true;
                    }
                }

                lRunTime = System.currentTimeMillis();
            }

            // timed out
            return false;
        }

        private DiscoveredUnit getDiscoveredUnit(Unit unit)
        {
            DiscoveredUnit du = null;

            try
            {
                Nmm nmm = NmmFactory.getNmm("dsview", unit.getType());
                if (nmm != null && nmm.isFeatureSupported("Discover"))
                {
                    DiscoverFeatureInterface dfi =
                        (DiscoverFeatureInterface)nmm.getFeatureInterface("Discover");
                    du = dfi.discover(unit);
                }
            }
            catch (NmmOperationException noe)
            {
                Trace.logError(TRACE_CONTEXT, "NMM Operation Failed" + noe);
                return null;
            }
            return du;
        }
    }

    public static class SelectOptionsPage extends WizardPage
    {
        // used to trace errors in this class file
        private static final String TRACE_CONTEXT = "SelectOptionsPage";

        public void init(HttpServletRequest request,
                         WizardActionForm waf,
                         ActionErrors errors)
        {
            // get navigation source
            request.setAttribute("navLocation", (String)waf.get("navLocation"));

            // set the unit oid
            updateUnitOid(request, waf, errors);

            // check if action selected was remove PMD
            Boolean bRemove = (Boolean)waf.get("deleteIsSelected");

            if (!bRemove.booleanValue())
            {
                // set values for possible connection types to add
                waf.set("connTypes", String.valueOf(3));
                request.setAttribute("kvmConnDisplayString",
                                     TypeUtil.getConnectionDisplayType(
                                     1, -1, false));
                request.setAttribute("serialConnDisplayString",
                                     TypeUtil.getConnectionDisplayType(
                                     2, -1, false));
                request.setAttribute("powerConnDisplayString",
                                     TypeUtil.getConnectionDisplayType(
                                     3, -1, false));
            }
        }
    }

    public static class ShowChangesPage extends WizardPage
    {
        // used to trace errors in this class file
        private static final String TRACE_CONTEXT = "ShowChangesPage";

        public void init(HttpServletRequest request,
                         WizardActionForm waf,
                         ActionErrors errors)
        {
            // get navigation source
            request.setAttribute("navLocation", (String)waf.get("navLocation"));

            // set the unit oid
            updateUnitOid(request, waf, errors);

            // set the columns being shown in datatable for connections
            request.setAttribute("connectionColumns",
                                 getDisplayColumnHeaders());

            // get values chosen previously
            Integer nSelectedPort = (Integer)waf.get("selectedPort");
            Integer nCurrentPmdType = (Integer)waf.get("currentPmdType");
            Boolean bRemove = (Boolean)waf.get("deleteIsSelected");
            Boolean bDiscoverAllowSameName =
                (Boolean)waf.get("discoverAllowSameName");
            Boolean bAddTdPowerConn = (Boolean)waf.get("addTdPowerConn");

            HashMap hm = new HashMap();
            if (bRemove.booleanValue())
            {
                hm.put("removeOfflineConnOption", Boolean.TRUE);
                hm.put("deleteTdsWithoutConnOption", Boolean.FALSE);
                hm.put("mergeTdsSameNameOption", Boolean.FALSE);
                hm.put("avctPower", Boolean.FALSE);
            }
            else
            {
                hm.put("removeOfflineConnOption", Boolean.FALSE);
                hm.put("deleteTdsWithoutConnOption", Boolean.FALSE);
                hm.put("mergeTdsSameNameOption",
                       bDiscoverAllowSameName);
                hm.put("avctPower",
                       bAddTdPowerConn);
            }

            TransactionManager tzm = null;
            Unit unit = null;

            try
            {
                // create transaction manager
                tzm = GlobalInjectService.getService(TransactionManager.class);

                String szUnitOid = (String)waf.get("unitOid");
                if (szUnitOid != null)
                {
                    unit = Unit.find(tzm, Long.valueOf(szUnitOid).longValue());
                }
            
                if (unit == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR,
                               new ActionError("errors.unit.notfound"));
                    markInError(request);
                    return;
                }

                // retrieve unit stored in list
                List listDiscoveredUnits = (List)waf.get("discoverDuList");

                // unit should have been stored as single element array list
                DiscoveredUnit du = null;
                // Anything other than exactly one discovered unit is treated the same as a failed
                // discovery.
                if (listDiscoveredUnits.size() == 1)
                {
                    du = (DiscoveredUnit)listDiscoveredUnits.get(0);
                }

                // check unit is not null
                if (du == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR,
                               new ActionError("errors.unit.unable.communicate"));
                    markInError(request);
                    return;
                }

                hm.put("unitInDatabase", unit);
                hm.put("port", nSelectedPort);
                hm.put("discoveredUnit", du);

                Map mConnChanges =
                    UnitSyncTopologyHelper.getPowerConnChanges(hm);

                // store list of connections which are going to be removed in 
                // the next step, this list is used in later stage to check for 
                // units without connections
                List listConnToRemove = null;
                // A null change map yields an empty removal list, so SaveChangesPage always finds
                // a list under "connectionsToRemove".
                if (mConnChanges != null)
                {
                    listConnToRemove = getDBConnectionsToRemove(mConnChanges);
                }
                else
                {
                    listConnToRemove = new ArrayList();
                }
                waf.set("connectionsToRemove", listConnToRemove);

                // map contains changes by port, we need all changes, this loop will  
                // build a list with all changes
                List listAllDetectedChanges = new ArrayList();
                if (mConnChanges != null)
                {
                    Iterator iterMap = mConnChanges.entrySet().iterator();
                    while (iterMap.hasNext())
                    {
                        Map.Entry me = (Map.Entry)iterMap.next();
                        Integer nPort = (Integer)me.getKey();
                        List listDetectedChanges = (List)me.getValue();

                        Iterator iterList = listDetectedChanges.iterator();
                        while (iterList.hasNext())
                        {
                            listAllDetectedChanges.add(iterList.next());
                        }
                    }
                }

                // sort so they are all grouped by category, for each different category
                // the list will be sorted by port
                List listSorted =
                    ActionUtils.getFilteredList(request,
                                                listAllDetectedChanges,
                                                "category,port",
                                                null);

                // queue payload so changes can be displayed
                // need to check for possibility of no changes to resync
                if (listSorted == null || listSorted.isEmpty())
                {
                    waf.set("noChanges", Boolean.TRUE);
                }
                else
                {
                    waf.set("noChanges", Boolean.FALSE);
                    waf.set("sortedUnitConnectionChanges", listSorted);

                    // the rows the page shows, under the columns above: a change's label (its
                    // port), then its columns (the connection path and the resync action)
                    request.setAttribute("connectionChanges", getChangeRows(listSorted, getDisplayColumnHeaders()));
                }
            }
            catch (SQLException sqle)
            {
                Trace.logError(TRACE_CONTEXT, "A database error has occurred", sqle);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                markInError(request);
                return;
            }
            catch (ExceptionRequestFailed erf)
            {
                Trace.logError(TRACE_CONTEXT, "An Exception request failed error has occurred", erf);
                errors.add(ActionErrors.GLOBAL_ERROR,
                           new ActionError(getFailedResourceByAction(
                               bRemove.booleanValue())));
                markInError(request);
                return;
            }
        }

        // returns the list of connections that are to be removed
        private static List getDBConnectionsToRemove(Map mapUnitConnChanges)
        {
            // get the db changes from the resync process
            List listConnToRemove = new ArrayList();

            // loop will find the DB connections to remove from resync
            Iterator iterMap = mapUnitConnChanges.entrySet().iterator();
            while (iterMap.hasNext())
            {
                Map.Entry me = (Map.Entry)iterMap.next();
                Integer iPort = (Integer)me.getKey();
                List listDetectedChanges = (List)me.getValue();

                Iterator iterChanges = listDetectedChanges.iterator();

                // take only DB side changes
                while (iterChanges.hasNext())
                {
                    DetectedChange dcChange =
                        (DetectedChange)iterChanges.next();

                    // Only database-side changes with ids 201 and 204, or offline power ids 305
                    // and 306, mark connections for removal. The contains check keeps each
                    // connection only once even when several changes point at it.
                    switch (Integer.valueOf(dcChange.getId()).intValue())
                    {
                        case 201:
                        case 204:
                            UnitConnection ucToRemove =
                                (UnitConnection)dcChange.getDestObject();

                            if (ucToRemove != null &&
                                !listConnToRemove.contains(ucToRemove))
                            {
                                listConnToRemove.add(ucToRemove);
                            }
                            break;
                        case 305:
                        case 306:
                            // offline power connection
                            UnitConnection ucOfflineSpc =
                                (UnitConnection)dcChange.getDestObject();
                            if (ucOfflineSpc != null &&
                                !listConnToRemove.contains(ucOfflineSpc))
                            {
                                listConnToRemove.add(ucOfflineSpc);
                            }
                            break;
                    }
                }
            }

            return listConnToRemove;
        }
    }

    public static class SaveChangesPage extends WizardPage
    {
        // used to trace errors in this class file
        private static final String TRACE_CONTEXT = "SaveChangesPage";

        public void init(HttpServletRequest request,
                         WizardActionForm waf,
                         ActionErrors errors)
        {
            // get navigation source
            request.setAttribute("navLocation", (String)waf.get("navLocation"));

            // set the unit oid
            updateUnitOid(request, waf, errors);
        }

        public String action(HttpServletRequest request,
                             WizardActionForm waf,
                             ActionErrors errors)
        {
            // get values chosen previously
            Integer nSelectedPort = (Integer)waf.get("selectedPort");
            Integer nCurrentPmdType = (Integer)waf.get("currentPmdType");
            Boolean bRemove = (Boolean)waf.get("deleteIsSelected");
            Boolean bDiscoverAllowSameName =
                (Boolean)waf.get("discoverAllowSameName");
            Boolean bAddTdPowerConn = (Boolean)waf.get("addTdPowerConn");

            HashMap hm = new HashMap();

            if (bRemove.booleanValue())
            {
                hm.put("removeOfflineConnOption", Boolean.TRUE);
                hm.put("deleteTdsWithoutConnOption", Boolean.FALSE);
                hm.put("mergeTdsSameNameOption", Boolean.FALSE);
                hm.put("avctPower", Boolean.FALSE);
            }
            else
            {
                hm.put("removeOfflineConnOption", Boolean.FALSE);
                hm.put("deleteTdsWithoutConnOption", Boolean.FALSE);
                hm.put("mergeTdsSameNameOption",
                       bDiscoverAllowSameName);
                hm.put("avctPower",
                       bAddTdPowerConn);
            }

            TransactionManager tzm = null;
            Unit unit = null;

            try
            {
                // create transaction manager
                tzm = GlobalInjectService.getService(TransactionManager.class);

                String szUnitOid = (String)waf.get("unitOid");
                if (szUnitOid != null)
                {
                    unit = Unit.find(tzm, Long.valueOf(szUnitOid).longValue());
                }
            
                if (unit == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR,
                               new ActionError("errors.unit.notfound"));
                    markInError(request);
                    return "failed";
                }

                // retrieve unit stored in list
                List listDiscoveredUnits = (List)waf.get("discoverDuList");

                // unit should have been stored as single element array list
                DiscoveredUnit du = null;
                if (listDiscoveredUnits.size() == 1)
                {
                    du = (DiscoveredUnit)listDiscoveredUnits.get(0);
                }

                // check unit is not null
                if (du == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR,
                               new ActionError("errors.unit.unable.communicate"));
                    markInError(request);
                    return "failed";
                }
            
                // get list now before topology is updated below
                List listConnToSync =
                    UnitSyncConnPathHelper.getDBConnectionsToSync(tzm, unit);

                hm.put("unitInDatabase", unit);
                hm.put("port", nSelectedPort);
                hm.put("discoveredUnit", du);

                // updates power connections of the unit
                UnitSyncTopologyHelper.updatePowerConn(hm);

                if (!bRemove.booleanValue())
                {
                    return "success";
                }
                else
                {
                    // stores target devices to be removed in payload
                    List listConnToRemove =
                        (List)waf.get("connectionsToRemove");
                    storeTargetDevicesWithoutConn(tzm,
                                                  waf,
                                                  listConnToSync,
                                                  listConnToRemove);

                    boolean bAtLeastOneUnitToDelete = 
                        ((Boolean)waf.get("atLeastOneUnitToDelete")).booleanValue();
                    // "deleteUnits" is offered only when the removal left at least one target
                    // device with no connection.
                    if (!bAtLeastOneUnitToDelete)
                    {
                        return "success";
                    }

                    return "deleteUnits";
                }
            }
            catch (SQLException sqle)
            {
                // A failure after the port change puts the appliance back to the original PMD
                // type. The database and the appliance could otherwise disagree.
                resetPmdTypeInAppliance(unit, nSelectedPort, nCurrentPmdType.intValue());
                Trace.logError(TRACE_CONTEXT, "A database error has occurred", sqle);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                markInError(request);
                return "failed";
            }
            catch (NmmOperationException noe)
            {
                resetPmdTypeInAppliance(unit, nSelectedPort, nCurrentPmdType.intValue());

                Trace.logError(TRACE_CONTEXT, "An NMM error has occurred", noe);
                errors.add(ActionErrors.GLOBAL_ERROR,
                           new ActionError(getFailedResourceByAction(
                               bRemove.booleanValue())));
                markInError(request);
                return "failed";
            }
            catch (LicenseException le)
            {
                resetPmdTypeInAppliance(unit, nSelectedPort, nCurrentPmdType.intValue());

                Trace.logError(TRACE_CONTEXT, "An License error has occurred", le);
                String szMsgKey = getFailedResourceByAction(bRemove);
                if (le.hasLocalizedMessage())
                {
                    szMsgKey = le.getMessageKey();
                }
                errors.add(ActionErrors.GLOBAL_ERROR,
                           new ActionError(szMsgKey));

                markInError(request);
                return "failed";
            }
        }

        private void storeTargetDevicesWithoutConn(TransactionManager tzm,
                                                   WizardActionForm waf,
                                                   List listConnToSync,
                                                   List listConnToRemove)
            throws SQLException
        {
            // list to be filled and stored in wizard payload
            List listUnits =
                UnitHelper.getTargetDevicesWithoutConn(tzm,
                                                       listConnToSync,
                                                       listConnToRemove);

            // store unit oids in list
            List listOids = new ArrayList();
            Iterator iter = listUnits.iterator();
            while (iter.hasNext())
            {
                Unit unit = (Unit)iter.next();
                Long lOid = new Long(unit.getOid());
                listOids.add(lOid);
            }

            // store
            waf.set("tdWithoutConnOids", listOids);

            // check if at least one unit found
            if (listOids.size() > 0)
            {
                waf.set("atLeastOneUnitToDelete", Boolean.TRUE);
            }
            else
            {
                waf.set("atLeastOneUnitToDelete", Boolean.FALSE);
            }
        }
    }

    public static class DeleteUnitsPage extends WizardPage
    {
        // used to trace errors in this class file
        private static final String TRACE_CONTEXT = "DeleteUnitsPage";

        public void init(HttpServletRequest request,
                         WizardActionForm waf,
                         ActionErrors errors)
        {
            // get navigation source
            request.setAttribute("navLocation", (String)waf.get("navLocation"));

            // set the unit oid
            updateUnitOid(request, waf, errors);

            HashMap hmOidName = new HashMap();
            List listOids = (List)waf.get("tdWithoutConnOids");
            try
            {
                // loop through oids and get device name for each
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
                                     new ValueSortedSet(DSViewI18n.getLocale(),
                                                        hmOidName));
            }
            catch (SQLException sqle)
            {
                Trace.logError(TRACE_CONTEXT, "A database error has occurred", sqle);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                markInError(request);
            }
        }
    }

    public static class SuccessPage extends WizardPage
    {
        // used to trace errors in this class file
        private static final String TRACE_CONTEXT = "SuccessPage";

        public void init(HttpServletRequest request,
                         WizardActionForm waf,
                         ActionErrors errors)
        {
            // get navigation source
            request.setAttribute("navLocation", (String)waf.get("navLocation"));

            // set the unit oid
            updateUnitOid(request, waf, errors);

            List listOids;
            TransactionManager tzm = null;

            Boolean bRemove = (Boolean)waf.get("deleteIsSelected");
            Boolean bNoChanges = (Boolean)waf.get("noChanges");
            try
            {
                // create transaction manager
                tzm = GlobalInjectService.getService(TransactionManager.class);
                // The deletions run in one transaction. On a database error it is marked
                // rollback-only, and the finally block always ends it. If getService itself fails,
                // tzm is still null in the finally block.
                tzm.begin();

                // Deletion happens only on the remove path when ShowChangesPage found changes. A
                // missing "noChanges" value (the page was skipped) would throw a
                // NullPointerException here.
                if (bRemove.booleanValue() && !bNoChanges.booleanValue())
                {
                    boolean bDeleteTdsWithoutConn =
                        ((Boolean)waf.get("deleteTdsWithoutConn")).booleanValue();
                
                    // if user selected the delete option then we do that stage now
                    if (bDeleteTdsWithoutConn)
                    {
                        listOids = (List)waf.get("tdWithoutConnOids");
                        List listUnitsToDelete = new ArrayList();
                        if (listOids.size() > 0)
                        {
                            Iterator iter = listOids.iterator();
                            while (iter.hasNext())
                            {
                                Long lOid = (Long)iter.next();
                                Unit unit =
                                    Unit.find(tzm, lOid.longValue());
                                // Units that disappeared since the OID list was built are skipped
                                // rather than failing the batch.
                                if (unit != null)
                                {
                                    listUnitsToDelete.add(unit);
                                }
                            }

                            List listUnitsDeleted = new ArrayList();
                            UnitHelper.deleteTargetDevices(tzm,
                                                           listUnitsToDelete,
                                                           listUnitsDeleted);
                            UnitHelper.logUnitDeletedEvent(listUnitsDeleted, false);
                        }
                    }    
                }
            }
            catch (SQLException sqle)
            {
                Trace.logError(TRACE_CONTEXT, "A database error has occurred", sqle);
                tzm.setRollbackOnly();
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                markInError(request);
                return;
            }
            finally
            {
                tzm.end();
            }
        }
    }

    public static class FailurePage extends WizardPage
    {
        // used to trace errors in this class file
        private static final String TRACE_CONTEXT = "FailurePage";

        public void init(HttpServletRequest request,
                         WizardActionForm waf,
                         ActionErrors errors)
        {
            // get navigation source
            request.setAttribute("navLocation", (String)waf.get("navLocation"));

            // set the unit oid
            updateUnitOid(request, waf, errors);
        }
    }

    /**
     * The debug setting adds a "path" column between port and detected change. Without it the
     * columns are port, detectedchange, resyncaction.
     */
    private static String getDisplayColumnHeaders()
    {
        DSViewI18n.getResourceBundle();
        String szDisplayColumnHeaders;

        if (!m_bIsDebugConn)
        {
            // only production columns will be displayed
            szDisplayColumnHeaders =
                "port" + "," + "detectedchange" + "," + "resyncaction";
        }
        else
        {
            // only debug columns will be displayed
            szDisplayColumnHeaders =
                "port" + "," + "path" + "," + "detectedchange" + "," + "resyncaction";
        }

        return szDisplayColumnHeaders;
    }

    /**
     * The rows a page of changes shows: one a change the user is to see (isDisplayToUser), its
     * label then its columns under the names szColumns gives, the last taking the rest.
     */
    static List getChangeRows(List listSorted, String szColumns)
    {
        String[] aszColumns = szColumns.split(",");
        List listRows = new ArrayList();
        Iterator iterSorted = listSorted.iterator();
        while (iterSorted.hasNext())
        {
            DetectedChange dc = (DetectedChange)((Map)iterSorted.next()).get("_bean");
            if (dc.isDisplayToUser())
            {
                String[] aszCells = (dc.getLabel() + "," + dc.getColumns()).split(",", aszColumns.length);
                Map mapRow = new HashMap();
                for (int i = 0; i < aszCells.length; i++)
                {
                    mapRow.put(aszColumns[i], aszCells[i].trim());
                }
                listRows.add(mapRow);
            }
        }
        return listRows;
    }

    private static String getFailedResourceByAction(boolean bRemove)
    {
        String szResource = null;

        if (bRemove)
        {
            szResource =
                "errors.units.device.tools.powermanagement.failed.remove";
        }
        else
        {
            szResource =
                "errors.units.device.tools.powermanagement.failed.add";
        }
        return szResource;
    }

    // sets the power type current on port specified to 'PmdType'
    private static void resetPmdTypeInAppliance(Unit unit, Integer nPort, int nPmdType)
    {
        PowerManagementFeatureInterface pmfi =
            (PowerManagementFeatureInterface)unit.getNmm()
                .getFeatureInterface("PowerManagement");

        try
        {
            pmfi.setPmdType(unit, nPort, nPmdType);
        }
        catch (Exception e)
        {
            Trace.logError("resetPortTypeInAppliance",
                           "Error when trying to reset port type in appliance", e);
        }
    }

    private static void initNavLocation(HttpServletRequest request,
                                        WizardActionForm waf,
                                        ActionErrors errors)
    {
        // get navigation source
        String szNavSource = request.getParameter("navSource");
        if (szNavSource == null)
        {
            szNavSource = "";
        }

        // set default navigation for page
        String szNavLocation = "units.units.device.applianceOverview";

        // Only navSource "1" changes the return location. A missing parameter becomes "" and gets
        // the appliance overview default.
        if (szNavSource.equals(ID_NAV_LOC_MANAGE_POWER_DEVICES_FROM_APP_SETTINGS))
        {
            szNavLocation = "units.units.device.applianceSettings.ports.spc";
        }

        // store the navigation location
        waf.set("navLocation", szNavLocation);
        request.setAttribute("navLocation", szNavLocation);
    }

    // sets the unit OID in the wizard payload
    private static void updateUnitOid(HttpServletRequest request,
                                      WizardActionForm waf,
                                      ActionErrors errors)
    {
        TransactionManager tzm = null;

        try
        {
            // create transaction manager
            tzm = GlobalInjectService.getService(TransactionManager.class);

            // get the Unit object
            String szUnitOid = (String)waf.get("unitOid");
            // A form value is preferred over the request parameter. Once found, the OID is saved
            // so later pages do not depend on the request. A non-numeric OID throws
            // NumberFormatException, which is not caught here.
            if (szUnitOid == null ||
                szUnitOid.length() == 0)
            {
                // get OID from previous page and save in payload
                szUnitOid = request.getParameter("unitOid");
            }

            if (szUnitOid == null)
            {
                // still no unit OID return
                return;
            }
            waf.set("unitOid", szUnitOid);
            Unit unit = Unit.find(tzm, Long.valueOf(szUnitOid).longValue());
            if (unit != null)
            {
                request.setAttribute("unit", unit);
            }
            else
            {
                // Unit cannot be found
                errors.add(ActionErrors.GLOBAL_ERROR,
                           new ActionError("errors.unit.notfound"));
                markInError(request);
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "A database error has occurred", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
        }
    }
}
