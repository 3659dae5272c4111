package com.valtarex.dsview.server.action.units.units.device.sessions;

import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.UnitPropertiesAction;
import com.valtarex.dsview.server.action.units.units.PushPullHelper;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.SessionFeatureInterface;
import com.valtarex.dsview.server.service.unitstatus.ConnectionStatus;
import com.valtarex.dsview.server.service.unitstatus.Session;
import com.valtarex.dsview.server.service.unitstatus.SessionMgmt;
import com.valtarex.dsview.server.service.unitstatus.UnitSessionStatus;
import com.valtarex.dsview.server.service.unitstatus.UnitStatus;
import com.valtarex.dsview.server.service.unitstatus.UnitStatusService;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncConnPathHelper;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ActiveTDSessionsListAction extends UnitPropertiesAction
{    
    @Override
    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    @Override
    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }
    
    private static final String ACTION_DISCONNECT = "Disconnect";
    
    @Override
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
    {
        Trace.logInfo("ActiveTDSessionsListAction:init", "entered");
        //access the form object
        DynaActionForm daf = (DynaActionForm) form;                
                    
        try
        {
            Unit unit = Unit.find(((Long) daf.get("oid")).longValue());
            
            // check to make sure unit exists
            if (unit == null)
            {
                errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.unit.notfound"));
                markInError(request);
                return;
            }
           
            // check to make sure user has rights to view current unit
            if (!TARGET_READ_RIGHT.test(unit))
            {
                Trace.logError("ActiveTDSessionsListAction:init", "no read rights");
                markUnauthorized(request);
                return;
            }

            request.setAttribute("unit", unit);
            
            // Set current user's preempt level in the request
            User user = User.getThreadUser();
            int preemptLevel = user.getEffectivePreemptionLevel();
            request.setAttribute("userPremptLevel", new Integer(preemptLevel));

        }
        catch (SQLException sqle)
        {
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
            markInError(request);
            return;
        }
    }
    
    @Override
    public ActionForward startAction(
            ActionMapping mapping,
            ActionForm form,
            ActionErrors errors,
            HttpServletRequest request)
    {
        return mapping.getInputForward();
    }
    
    @Override
    public void completeAction(
            ActionMapping mapping,
            ActionForm form,
            ActionErrors errors,
            HttpServletRequest request)
    {
        Trace.logInfo("ActiveTDSessionsListAction:completeAction", "entered");
        //access the form object
        DynaActionForm daf = (DynaActionForm) form;
        
        // get the current action being performed
        String szAction  = (String)daf.get("action");
        
        
        // check to see if user wants to disconnect selected users        
        if (szAction.equals(ACTION_DISCONNECT))
        {
            // disconnected selected users
            Trace.logInfo("ActiveTDSessionsListAction:completeAction", "action = " + szAction);
            // retrieve all of disconnect rows that were clicked
            StringTokenizer st = new StringTokenizer((String)daf.get("oids"), ",");
                        
            //loop through each Oid and then perform a disconnect
            while (st.hasMoreTokens())
            {
                String szOid = st.nextToken();
                // split string into session index, appliance oid and
                // connection path id; the string value is
                // sessionIndex-applianceOid-connPathId
                String[] oids = szOid.split("-");
                String szSessionIndex = oids[0];    
                String szApplianceOid = oids[1];
                String szConnPathId = oids[2];
                                                                               
                try
                {
                    Unit target = (Unit)request.getAttribute("unit");
                    
                    Session session = SessionMgmt.getSession(szSessionIndex);
                    // check to see if user is disconnecting a rdp session                
                    if (session != null &&
                       (session.getSessionTypeDisplay().equalsIgnoreCase("rdp") ||
                        session.getSessionTypeDisplay().equalsIgnoreCase("vnc")))
                    {                        
                        // remove the RDP session info from the session mgmt                        
                        SessionMgmt.removeSession(session);
                        
                        // RDP connections don't show up in the appliance's status 
                        // so we need to update the appliances status to get
                        // the RPD connection to disappear from the tree
                        // get the list of connection paths to the end point device                        
                        List connectionPathList = null;
                        ConnectionPath connPathUsed = null;                                              
                        UnitConnection uc = UnitConnection.findByTargetSideUnit(target);                        
                        connectionPathList = ConnectionPathHelper.getConnectionPathsToEndPoint(uc);
                        
                        // just choose the first connection path in the list
                        connPathUsed = (ConnectionPath)connectionPathList.get(0);
                        // add the sessionHint for the RDP connection
                                                
                        UnitStatus unitStatus = new UnitStatus(Long.parseLong(szApplianceOid));    
                        int nPort = connPathUsed.getUserPort();
                        if (nPort < 0) nPort = 0;
                        
                        int nCascade = connPathUsed.getCascadePort();
                        if (nCascade <= 0) nCascade = connPathUsed.getChassisTargetPort();
                        if (nCascade < 0) nCascade = 0;
                        
                        int nSessionType = 12;
                        int nSessionStatus = 1;
                        String szRip = uc.getConnectionId();
                        unitStatus.addConnectionStatus(new ConnectionStatus(nPort,
                                                                                 nCascade,
                                                                                 0,
                                                                                 szRip,
                                                                                 nSessionType,
                                                                                 nSessionStatus));
                        UnitStatusService.addHint(unitStatus);
                        continue;
                    }
                
                    // create an unit appliance using the szApplianceOid
                    // and delete the session
                    long applianceOid = new Long(szApplianceOid).longValue();
                    Unit unit = Unit.find(applianceOid);
                    Nmm nmm = unit != null ? unit.getNmm() : null;
                    if (unit == null || nmm == null)
                    {
                        // most likely unit does not exist anymore
                        continue;
                    }
                    // only disconnect sessions on appliances this target is connected to
                    if (!isApplianceOfTarget(unit, target))
                    {
                        Trace.logError("ActiveTDSessionsListAction:completeAction",
                                "appliance is not connected to target");
                        continue;
                    }
                    // get the session Nmm feature so we may disconnect                 
                    SessionFeatureInterface sessionFeature = 
                        (SessionFeatureInterface)nmm.getFeatureInterface("Session");
                    
                    if (sessionFeature == null)
                    {
                        continue;
                    }
                    
                    // disconnect the session                  
                    Map parms = new HashMap();
                    
                    parms.put("AvctClassification", "avctSession");
                    
                    // pass in the session id here
                    parms.put("AvctId", szSessionIndex);                    
                    ConnectionPath cp = getConnPathForSession(unit, szConnPathId);
                    if(cp != null)
                    {
                        parms.put("connPathToTarget", cp);
                    }

                    try
                    {
                        sessionFeature.disconnectSession(unit, target, parms);
                    }
                    catch (NmmOperationException noe)
                    {
                        errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.amp.operation"));
                    }
                }
                catch (SQLException sqle)
                {
                    errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
                }                
            } // loop
            
            // we need to let the session info get updated to the appliance
            // so we wait 4 seconds. We will get the new updated session info
            // when we go get the session info later on
            if (errors.isEmpty())
            {
                try
                { 
                Thread.sleep(4000); 
                }
                catch(Exception ex){}
            }
        } // disconnect 
                
        ActionUtils.CustomView cv = ActionUtils.getCustomView("units.units.device.tdsessions");
        String szFilterFields = "duration,userName,sessionTypeDisplay,connectionPathString," + cv.getFields();
        request.setAttribute("viewColumns", szFilterFields);
        
        request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));
        String szSort = ActionUtils.getParameter(request, "sort", "-duration");
        request.setAttribute("sort", szSort);
        
        Unit target = (Unit)request.getAttribute("unit");
        List targetSessionsList = new ArrayList();
        boolean isUserViewable = false;
        
        try
        {
            // get system setting for user info for sessions
            Settings set = Settings.findByOwnerAndTargetAndName(
                    User.getThreadUser().getActiveDomain(), 
                    User.getThreadUser().getActiveDomain(), 
                    "SystemServer");
            if (set != null)
            {
                String szViewId = set.getProperty("vsViewIdentity");
                if (szViewId != null)
                {
                    if (szViewId.equalsIgnoreCase("on"))
                    {
                        Trace.logInfo("ActiveTDSessionsListAction:completeAction",
                                "view identity option is enabled");
                        isUserViewable = true;
                    }
                }
            }
            
            // if the view user setting is not enabled then check the logged in users
            // role, if the role is a built-in dsview, appliance or user admin just
            // default to view user info.
            if (isUserViewable == false)
            {
                Trace.logInfo("ActiveTDSessionsListAction:completeAction",
                        "view identity option NOT is enabled");
                
                User user = User.getThreadUser(); 
                List ugroups = user.getUserGroups();
                for (int i = 0; i < ugroups.size(); i ++)
                {
                    UserGroup u = (UserGroup) ugroups.get(i);
                    String s = u.getRole();
                    if (s.equals("usergroups.built-in.dsview.admin") ||
                                s.equals("usergroups.built-in.appliance.admin") ||
                                s.equals("usergroups.built-in.user.admin"))
                    {
                        isUserViewable = true; // default user view so we show user info
                        break;
                    }
                }
            }

            List listOfAppliances = getAppliances(target);
            
                        
            Trace.logInfo("ActiveTDSessionsListAction:completeAction",
                    "number of appliances this target is connected to = " + listOfAppliances.size());     
            List applianceSessionsList = new ArrayList();
            Map map = SessionMgmt.getSessions(target.getOid());            
            Set keySet = map.keySet();            
            List activeMgmtSessions = new ArrayList();
            List activeSessionsList = new ArrayList();
                        
            // get the RDP session info connected to the current looking at target
            // show RPD session even they are not in management
            Iterator it = keySet.iterator();
            while (it.hasNext())
            {
                Session session = (Session) map.get(it.next());
                // only need to display RDP sessions otherwise we will have duplicates
                if(session.getSessionType().equalsIgnoreCase("rdp") |
                   session.getSessionType().equalsIgnoreCase("vnc"))
                {
                   // can't disconnect a RDP client viewer
                   // the session isn't accessible from the AMP protocol via
                   // the applicance
                   session.setDisconnectEnable(false);
                   activeMgmtSessions.add(session);
                }
            }
            
            // first add the modeler session list - has all the RDP connections
            targetSessionsList.addAll(activeMgmtSessions);
            
            // loop through each appliance and get the session info from
            // the appliance. Show all sessions appliance and local viewers
            // including RDP connections too       
            
            Iterator iter = listOfAppliances.iterator();            
            while (iter.hasNext())
            {
                Unit appliance = (Unit)iter.next();
               // create new array to hold current appliance session list
               activeSessionsList = new ArrayList();
               applianceSessionsList = getUnitSessions(appliance, target);
               
               // get the sessions that are from an appliance
               activeSessionsList.addAll(applianceSessionsList);
              
               // we need to set the unit oid in the appliance session list
               // so we know what appliance the derived session belongs
               // to; so we can perform a disconnect on the correct appliance.
               // Also disable disconnect for sessions without a session id.
               Iterator i = activeSessionsList.iterator();
               while (i.hasNext())
               {
                   Session session = (Session)i.next();
                   // set the oid of the current appliance
                   session.setUnitOid(new Long(appliance.getOid()));
                  
                   String szSessionId = session.getId();
                   if (szSessionId == null || // a null sessionId means no disconnect
                       (szSessionId != null && szSessionId.equals("")))
                   {
                       Trace.logInfo("ActiveTDSessionsListAction:completeAction",
                               "session id is null or empty");
                       session.setDisconnectEnable(false);
                   }
                   if (isUserViewable == false)
                   {
                       // Replace "" as userName for all active sessions
                       session.setUserName("");
                       // For now Replace "" as the owner for all active sessions
                       session.setOwner("");
                   }
                   // set the connection path id
                   ConnectionPath cp = session.getConnectionPath();
                   String szConnPathId = UnitSyncConnPathHelper.getConnPathIdToTarget(cp);
                   session.setConnPathId(szConnPathId);
               }          
               
               targetSessionsList.addAll(activeSessionsList);              
            }// loop through each appliance

        }
        catch (SQLException sqle)
        {
            Trace.logError("ActiveTDSessionsListAction:completeAction", "got SQLException:"+sqle);
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
        }
        catch (IOException ioe)
        {
            Trace.logError("ActiveTDSessionsListAction:completeAction", "got IOException trying to load amp:"+ioe);
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError(Amp.COMM_ERROR_KEY));
        }
        catch (NmmOperationException noe)
        {
            Trace.logError("ActiveTDSessionsListAction:completeAction", "got NmmOperationException trying to load amp:"+noe);
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError(Amp.COMM_ERROR_KEY));
        }
        
        if (errors.size() == 0)
        {
            // filter list - this method handles filtering as well as sorting
            targetSessionsList = ActionUtils.getFilteredList(request, targetSessionsList, szSort, szFilterFields);
        }

        request.setAttribute("sessions", targetSessionsList);
    }
    
    private List getUnitSessions(Unit appliance, Unit target)
        throws IOException, NmmOperationException
    {
        Nmm nmm = appliance.getNmm();
        // only support amp 
        if (nmm == null)
        {
            return Collections.EMPTY_LIST;
        }
        
        if (nmm.getFeatureInterface("Session") == null)
        {
            return Collections.EMPTY_LIST;
        }
        
        Trace.logInfo("ActiveTDSessionsListAction:getUnitSessions",
                "getting sessions for unit = " + appliance.getName());
        SessionFeatureInterface sessionFeature = 
            (SessionFeatureInterface)nmm.getFeatureInterface("Session");

        UnitSessionStatus unitSessionStatus = 
            sessionFeature.getSessionInformation(appliance, target);
        if (unitSessionStatus == null)
        {
            return Collections.EMPTY_LIST;
        }
        // get session list - list is all sessions for this appliance
        List sessionList = unitSessionStatus.getSessions();
        Trace.logInfo("ActiveTDSessionsListAction:getUnitSessions",
                "number of sessions = " + sessionList.size());
        
        // need to filter out stealth sessions
        List sessionListNoStealth = removeStealthSessions(sessionList);
        
        return sessionListNoStealth;
    }
    
    private List removeStealthSessions( List sessionList )
    {
        ArrayList strippedList = new ArrayList();
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        
        if ( ! sessionList.isEmpty() )
        {
            Iterator iter = sessionList.iterator();
            while( iter.hasNext() )
            {
                Session session = (Session)iter.next();
                
                String sessionMode = session.getMode();
                if (sessionMode == null)
                {
                    strippedList.add(session);
                    continue;
                }
                
                try
                {
                    String szflag = rb.getString("data.symbols.sessionMode.stealth");
                    if (sessionMode.equalsIgnoreCase(szflag))
                    {
                        // need to filter out stealth sessions
                        continue;
                    }
                    szflag = rb.getString("units.units.sessions.mode.stealth");
                    if (sessionMode.equalsIgnoreCase(szflag))
                    {
                        // need to filter out stealth sessions
                        continue;
                    }
                    szflag = rb.getString("units.units.sessions.mode.STEALTH");
                    if (sessionMode.equalsIgnoreCase(szflag))
                    {
                        // need to filter out stealth sessions
                        continue;
                    }
                }
                catch (MissingResourceException mreException)
                {
                    Trace.logInfo("ViewSessionsAction:removeStealthSessions",
                    "Unable to get resource for session stealth indicator." );
                }
                strippedList.add(session);
            }
        }
        return strippedList;
    }
        
    private List getAppliances(Unit targetDevice) throws SQLException
    {
        Trace.logInfo("ActiveTDSessionsListAction:getAppliances", "entering");
        List listOfAppliances = new ArrayList();
        // get all of appliances that this target is connected to
        List userSideList = targetDevice.getUserSideUnitMappings();
        Iterator iter = userSideList.iterator();
        while (iter.hasNext())
        {
            UnitConnection uc = (UnitConnection)iter.next();
            addTopUserSideUnits(uc.getUserSideUnit(), listOfAppliances);
        }
        return listOfAppliances;        
    }
        
    private void addTopUserSideUnits(Unit unit, List listOfAppliances) throws SQLException
    {
        // keep climbing up every user side connection to the topmost units
        List listOfUserSideUnits = unit.getUserSideUnitMappings();
        if (listOfUserSideUnits.size() == 0)
        {
            if (listOfAppliances.contains(unit) == false)
            {
                listOfAppliances.add(unit);
            }
            return;
        }
        Iterator iter = listOfUserSideUnits.iterator();
        while (iter.hasNext())
        {
            UnitConnection uc1 = (UnitConnection)iter.next();
            addTopUserSideUnits(uc1.getUserSideUnit(), listOfAppliances);
        }
    }
        
    private boolean isApplianceOfTarget(Unit appliance, Unit target) throws SQLException
    {
        Long applianceOid = new Long(appliance.getOid());
        Iterator iter = getAppliances(target).iterator();
        while (iter.hasNext())
        {
            Unit unit = (Unit)iter.next();
            if (unit != null && applianceOid.equals(new Long(unit.getOid())))
            {
                return true;
            }
        }
        return false;
    }
        
    private Unit getUserSideUnit(UnitConnection unitConnection) throws SQLException
    {
        Trace.logInfo("ActiveTDSessionsListAction:getUserSideUnit", "entering");
        // get the list of user side appliances
        Unit unit = unitConnection.getUserSideUnit();
        List listOfUserSideUnits = unit.getUserSideUnitMappings();
        Trace.logInfo("ActiveTDSessionsListAction:getUserSideUnit", "list size = " + 
                listOfUserSideUnits.size());
        // keep climbing up the user side connections to the topmost unit
        if (listOfUserSideUnits.size() > 0)
        {
            Iterator iter = listOfUserSideUnits.iterator();
            while(iter.hasNext())
            {
                UnitConnection uc1 = (UnitConnection)iter.next();
                unit = getUserSideUnit(uc1);
            }
        }
        return unit;
    }
    
    private ConnectionPath getConnPathForSession(Unit unit, String szConnPathId) throws SQLException 
    {
        // retrieve connection path that was used to login
        List listConnPathIds = new ArrayList();
        listConnPathIds.add(szConnPathId);
        // get the connection paths for this connPathIds
        List listConnPaths = PushPullHelper.getConnPathsFromConnPathIds(unit, listConnPathIds);
        ConnectionPath cp = null;
        if (listConnPaths.size() > 0 )
        {
            // we are only expecting one so get the first one from the list
            cp = (ConnectionPath)listConnPaths.get(0);
            return cp;
        }
        return null;
    }
}
