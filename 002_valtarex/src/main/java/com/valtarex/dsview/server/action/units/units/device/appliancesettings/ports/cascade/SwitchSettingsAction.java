package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports.cascade;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.units.units.add.CascadeSwitchDefinition;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.amp.BeanMap;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncConnPathHelper;
import com.valtarex.dsview.server.util.AsmpConnPoolKeyFactory;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class SwitchSettingsAction extends AbstractDSViewAction
{
    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
    private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_CONFIGURE");

    private final static String TRACE_CONTEXT = "SwitchSettingsAction";

    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#init(org.apache.struts.action.ActionMapping,
     *      org.apache.struts.action.ActionForm,
     *      org.apache.struts.action.ActionErrors,
     *      javax.servlet.http.HttpServletRequest, boolean)
     */
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request, boolean bInitializeForm)
    {
        try
        {
            Unit unit = Unit.find(((Long)((DynaActionForm)form).get("oid")).longValue());
            if(unit == null)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                markInError(request);
                return;
            }
            request.setAttribute("unit", unit);

            // Without read rights the request stops after the unit attribute is set; write rights
            // only decide whether the page is read-only.
            if(!TARGET_READ_RIGHT.test(unit))
            {
                markUnauthorized(request);
                return;
            }

            if(!TARGET_WRITE_RIGHT.test(unit))
                request.setAttribute("readonly", Boolean.TRUE);
            String portlist = (String)((DynaActionForm)form).get("ports");
            ArrayList alPortList = new ArrayList();
            // The loop body is empty; every comma-separated token, including non-numeric ones, is
            // added in the order it appears.
            for(StringTokenizer st = new StringTokenizer(portlist, ","); st.hasMoreTokens(); alPortList
                    .add(st.nextToken()));
            String szPortList = CascadeSwitchDefinition.formatList(alPortList);
            request.setAttribute("portString", szPortList);
            Amp amp = (Amp)((DynaActionForm)form).get("amp");
            amp.setDefinition(unit, "switchSettings");
        }
        catch(Exception e)
        {
            // Any failure, including a missing or wrongly typed form field, is rethrown unchecked,
            // so init never fails quietly.
            throw new RuntimeException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#startAction(org.apache.struts.action.ActionMapping,
     *      org.apache.struts.action.ActionForm,
     *      org.apache.struts.action.ActionErrors,
     *      javax.servlet.http.HttpServletRequest)
     */
    public ActionForward startAction(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request)
    {
        return mapping.getInputForward();
    }

    @SuppressWarnings("unchecked")
    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request)
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        BeanMap bmCsTableSwitchInfo;
        DynaActionForm daf = (DynaActionForm)form;
        Amp amp = (Amp)((DynaActionForm)form).get("amp");
        String szPorts = (String) daf.get("ports");
        String szCascadeSwitchName = (String)daf.get("name");
        List listPorts = getPortList(szPorts);
        int nLowestPortNum = getLowestPortNumber(szPorts);
        Unit unitApp = (Unit)request.getAttribute("unit");
        Unit unitCascadeSwitch;
        String name;
        Integer nChannels;

        try
        {
            // The save runs only when the form passed validation and the user may configure the
            // appliance; otherwise the method falls through to a plain reload so the page still
            // shows current values.
            if(errors.size() == 0 && TARGET_WRITE_RIGHT.test(unitApp))
            {
                // This lookup happens before amp.save() so the choice between pushing over
                // connection paths and writing the appliance table directly does not depend on
                // anything the save changes.
                unitCascadeSwitch = getCascadeSwitchByPort(unitApp, nLowestPortNum);
                if(!amp.save())
                {
                    Trace.logError(TRACE_CONTEXT, "amp not saved");
                    errors.add(ActionErrors.GLOBAL_ERROR,
                            new ActionError(Amp.ERROR_KEY));
                }
                else if (unitApp != null && szCascadeSwitchName.length() > 0)
                    try
                    {
                        // A known cascade unit is renamed through every connection path that
                        // reaches it; with no unit, the name is written straight into the
                        // appliance's cascade table by port.
                        if (unitCascadeSwitch != null)
                            saveCascadeSwitchName(unitApp, unitCascadeSwitch, szCascadeSwitchName);
                        else
                            saveCascadeSwitchName(amp, unitApp, szCascadeSwitchName, nLowestPortNum);
                    }
                    catch (ExceptionRequestFailed erf)
                    {
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.ERROR_KEY));
                        // Returning here skips the reload, so the form keeps the name the user
                        // typed rather than the value on the device.
                        return;
                    }
                    catch (SQLException sqle)
                    {
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                        return;
                    }
            }
            // The reload happens after any save so the page shows what the device now reports.
            if(!amp.load(false))
            {
                errors.add(ActionErrors.GLOBAL_ERROR,
                        new ActionError("errors.amp.load"));
                return;
            }
            bmCsTableSwitchInfo = amp.getAmpMap().getBeanMap("cascadeSwitchInfo");
            if(bmCsTableSwitchInfo == null)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                        "errors.amp.load"));
                return;
            }
            String szPortList = CascadeSwitchDefinition.formatList(listPorts);
            request.setAttribute("portString", szPortList);
            // These defaults are set first so the page has empty values when no table row matches
            // the lowest port.
            request.setAttribute("unitName", "");
            request.setAttribute("type", "");
            request.setAttribute("channelCount", "");
            for(Iterator iter = bmCsTableSwitchInfo.keySet().iterator(); iter.hasNext();)
            {
                String szKey = (String)iter.next();
                AmpMap ampSwitchInfo = bmCsTableSwitchInfo.getBean(szKey);
                Integer csPort = (Integer)((AmpValue)ampSwitchInfo.get("csInputPort")).getValue();
                if(csPort.intValue() == nLowestPortNum)
                {
                    name = (String)((AmpValue)ampSwitchInfo.get("csSwitchName")).getValue();
                    daf.set("name", name);
                    nChannels = (Integer)((AmpValue)ampSwitchInfo.get("csChannels")).getValue();
                    if(nChannels != null)
                    {
                        request.setAttribute("channelCount", nChannels + "");
                    }
                    // A matching row with no cascade unit in the model still fills in name and
                    // channel count; continue leaves only the unit fields at their defaults.
                    unitCascadeSwitch = getCascadeSwitchByPort(unitApp, nLowestPortNum);
                    if(unitCascadeSwitch == null)
                        continue;
                    String szName = unitCascadeSwitch.getName();
                    request.setAttribute("unitName", szName);
                    String szDisplayType = unitCascadeSwitch.getDisplayType();
                    request.setAttribute("type", szDisplayType);
                    String szType = unitCascadeSwitch.getType();
                    // A channel count from the resource bundle, keyed by unit type, replaces the
                    // count reported by the device when it is present and non-empty.
                    String szChannelCount = rb.getString("cascade." + szType + ".outputs");
                    if(szChannelCount != null && szChannelCount.length() > 0)
                        request.setAttribute("channelCount", szChannelCount);
                    break;
                }
            }
            // After an error the user's typed name is put back over the name loaded from the
            // device.
            if(errors.size() != 0)
                daf.set("name", szCascadeSwitchName);
        }
        catch(IOException ioe)
        {
            errors.add(ActionErrors.GLOBAL_ERROR,
                    new ActionError(Amp.ERROR_KEY));
        }
    }

    private int getLowestPortNumber(String szPorts)
    {
        // Starts at 100 so any parsed port below 100 replaces it; if no token parses (empty list
        // or only non-numeric tokens), 100 is returned and no switch row will match unless a port
        // is numbered 100 or more.
        int nLowestPortNum = 100;
        for (StringTokenizer st = new StringTokenizer(szPorts, ","); st.hasMoreTokens();)
        {
            String szToken = st.nextToken();
            try
            {
                // Example: "5,2,9" gives 2, which is the port used to identify the cascade switch
                // in every lookup below.
                int nPort = Integer.parseInt(szToken);
                if (nLowestPortNum > nPort)
                    nLowestPortNum = nPort;
            }
            catch (NumberFormatException nfe) {}
        }

        return nLowestPortNum;
    }

    private List getPortList(String szPorts)
    {
        ArrayList alPortList = new ArrayList();
        for(StringTokenizer st = new StringTokenizer(szPorts, ","); st.hasMoreTokens(); alPortList
                .add(st.nextToken()));
        return alPortList;
    }

    private Unit getCascadeSwitchByPort(Unit unit, int nPort)
    {
        Unit unitCascadeSwitch = null;

        try
        {
            // SQL errors during the walk are swallowed, and the method then returns null as if no
            // cascade switch were on that port.
            List listConn = unit.getTargetSideUnitMappings();
            for (Iterator iterConn = listConn.iterator(); iterConn.hasNext();)
            {
                UnitConnection uc = (UnitConnection)iterConn.next();

                // we need cascade KVM switch connections
                if (!uc.isCascadeKvmConnection())
                    continue;

                int nUserPort = uc.getUserPort();
                // Only cascade KVM connections are compared, and the first one on the requested
                // user port wins.
                if(nUserPort == nPort)
                {
                    unitCascadeSwitch = uc.getTargetSideUnit();
                    break;
                }
            }
        }
        catch(SQLException sqle)
        {
        }

        return unitCascadeSwitch;
    }

    private void saveCascadeSwitchName(Unit unitApp, Unit unitCascadeSwitch, String szCascadeSwitchName) throws ExceptionRequestFailed, SQLException
    {
        /*
         * the target is the Paragon CS. I need to connect to the Paragon that is hosting this cascade switch.
         * Get Connection Paths.  These paths are between the host paragon unit (the user) and the cascade device (Pep)
         * The point of saving the the CS name is to "Push it to the IQ" so we can see it after a Unit Sync.  This is why
         * I need to get all the paths, because if some Pleps are hosted by another Paragon, I need to contact all the
         * appropriate hosts to push to the Pleps. (Ultimately. the mibs get pushed out to the IQ).
         */
        List listOids = new ArrayList(); // create a list of one oid
        listOids.add(new Long(unitCascadeSwitch.getOid())); // the oid of the CS
        // Paths are gathered for the whole hierarchy, because the same cascade switch can be
        // reached through more than one host, and each of those hosts has to receive the name.
        List listConnPaths = UnitSyncConnPathHelper.getConnectionPathsForTargets(unitApp.getOid(), listOids);

        /* 
         * we need to set-up the mapping of the port to the CS name. The back-end will take care of setting the flag that will cause the CS table to be pulled after
         *  the IQ pushes it. I don't need to wait for the flag or check to see if the paragon responded correctly. I can just push the name to 
         *  the single rs232 cz IQ.
         */


        ThreadAsmpSession asmpSession = null;
        Object key = null;
        try
        {
           /* this is a mib set operation
            * borrow a connection
            * push it on all the domain paragons
            * get full set of grand children
            * */
            key = AsmpConnPoolKeyFactory.createKey(unitApp);
            // One session borrowed for the appliance carries the set for every path; it is always
            // returned in finally, even after a failed set.
            asmpSession = (ThreadAsmpSession)AsmpConnectionPool.getInstance().borrowObject(key);
            AsmpMibAccess ama = new AsmpMibAccess(asmpSession);

            // updating the cascade name on ALL the connection paths where this
            // cascade switch hangs as we get connection paths for ALL the hierarchy.
            for (Iterator iter = listConnPaths.iterator(); iter.hasNext();)
            {
                ConnectionPath cp = null;
                long lOid = 0;

                cp = (ConnectionPath) iter.next();
                Unit unitTargetSide = cp.getTargetSideUnit();
                
				// Paths without a target-side unit are skipped here;
				// getMibObjectsForPushingCsNameToCp would otherwise throw for them and abort the
				// remaining paths.
				if (unitTargetSide == null)
                    continue;
                
                lOid = unitTargetSide.getOid();
                Trace.logInfo(TRACE_CONTEXT, "Processing target device OID=" + lOid);
                ama.set(getMibObjectsForPushingCsNameToCp(cp, szCascadeSwitchName));
                Trace.logInfo(TRACE_CONTEXT, "Name successfully pushed for target device OID=" + lOid);
            }
        }
        catch (Exception ex)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to save cascade switch name", ex);
            // Any failure on any path ends the loop, so paths after it are not updated; the cause
            // is logged but only ExceptionRequestFailed reaches the caller.
            throw new ExceptionRequestFailed();
        }
        finally
        {
            try
            {
                if (null != key && null != asmpSession)
                    AsmpConnectionPool.getInstance().returnObject(key, asmpSession);
            }
            catch (Exception ex)
            {
                Trace.logError(TRACE_CONTEXT, "Failed To Return ASMP Connection", ex);
            }
        }
    }

    // this is a direct connection to the cascade switch
    @SuppressWarnings("unchecked")
    private void saveCascadeSwitchName(Amp amp, Unit unitApp, String szCascadeSwitchName, int nLowestPortNum) throws ExceptionRequestFailed, SQLException
    {
        ThreadAsmpSession asmpSession = null;
        Object key = null;

        try
        {
            key = AsmpConnPoolKeyFactory.createKey(unitApp);
            asmpSession=(ThreadAsmpSession)AsmpConnectionPool.getInstance().borrowObject(key);
            AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
            UpdateCsName(ama, szCascadeSwitchName, nLowestPortNum);
            // The amp is reloaded with the new name before the session is returned, so the reload
            // in completeAction reads the updated table.
            amp.load(true);
            Trace.logInfo(TRACE_CONTEXT, "Name of cascade switch successfully updated: " + szCascadeSwitchName);
            return;

        }
        catch(Exception ex)
        {
            Trace.logError("SwitchSettingsAction","Unable to save cascade switch name", ex);
            throw new ExceptionRequestFailed();
        }
        finally
        {
            try
            {
                if(null!=key && null!=asmpSession)
                    AsmpConnectionPool.getInstance().returnObject(key,asmpSession);
            }
            catch(Exception ex)
            {
                Trace.logError(TRACE_CONTEXT,"Failed To Return ASMP Connection",ex);
            }
        }
    }

    private Map getMibObjectsForPushingCsNameToCp(ConnectionPath cp, String szCascadeSwitchName) throws ExceptionRequestFailed, SQLException
    {
        Unit unit = cp.getTargetSideUnit();
        if (unit == null)
            throw new ExceptionRequestFailed();
        
        if (!unit.isCascadeDevice())
            throw new ExceptionRequestFailed();
        
        // A LinkedHashMap keeps insertion order, so the control value is placed first, ahead of
        // the name, port and RIP id in the same set request.
        LinkedHashMap lhm = new LinkedHashMap();
        lhm.put("dsrUpdateCsTableControl", new Integer(2));

        /*
         * a bit confusing.  I need to tell the Paragon what the dsrCsModifiedName is so I can see it in a subsequent Unit Sync request.
         * I am already associating the cascade switch name with the port, so I can just map the 
         * name that the user just provide with the appropriate cascade switch port.  Trusting that this info will be put out to the IQ.
         */
        lhm.put("dsrCsModifiedName", szCascadeSwitchName);

        //just push to the appropriate paragon. the paragon is shared by the DS and host in this case
        UnitConnection uc = cp.getUserSideSegment();        
        // Only user-side segments of type 1 are accepted; any other type stops the push with
        // ExceptionRequestFailed.
        if (uc.getType() != UnitConnection.TYPE_KVM)
            throw new ExceptionRequestFailed();
        
        lhm.put("dsrCsInputPort", new Integer(uc.getUserPort()));
        // The RIP id is added only for RIP-in connections; other paths send only the port.
        if (uc.isRipInConnection())
            lhm.put("dsrCsRipId",new String(uc.getConnectionId()));
        
        return lhm;
    }

    @SuppressWarnings("unchecked")
    private void UpdateCsName(AsmpMibAccess ama, String szCascadeSwitchName, int nLowestPortNum) throws ExceptionRequestFailed, IOException, SnmpOperationException
    {
        String szCascadeSwitchIndex = null;

        // There are three steps here:  Get the Paragon's Cascade table, iterate through it and
        // match the cascade switch's port with the one in the table and get the index of the
        // cascade switch.  The last step is to set the index of this cascade switch with the
        // name.

        HashSet setGet = new HashSet();
        setGet.add("dsrCsTableIndex[]");
        setGet.add("dsrCsTableInputPort[]");


        // One get fetches both columns; each index key is then used as a suffix to read the input
        // port in the same row, so "[3]" reads "dsrCsTableInputPort[3]".
        MibMap mibMapTable = ama.get(setGet);

        MibMap mibMapIndexes = (MibMap)mibMapTable.get("dsrCsTableIndex[]");
        Iterator iter = mibMapIndexes.entrySet().iterator();
        while(iter.hasNext())
        {
            Map.Entry mapEntry = (Map.Entry)iter.next();
            String szKey = (String)mapEntry.getKey();
            int nInputPortAppliance = (Integer)mibMapTable.get("dsrCsTableInputPort" + szKey);
            // The first row whose input port equals the lowest selected port gives the index to
            // write to.
            if (nInputPortAppliance == nLowestPortNum)
            {
                szCascadeSwitchIndex = szKey;
                break;
            }
        }


        // Now set the switch name.....
        HashSet setSet = new HashSet();

        // When no row matches, nothing is written and no error is raised, so the caller reports
        // success.
        if(szCascadeSwitchIndex != null)
            ama.set("dsrCsTableSwitchName[" + szCascadeSwitchIndex + "]", szCascadeSwitchName);
    }
}
