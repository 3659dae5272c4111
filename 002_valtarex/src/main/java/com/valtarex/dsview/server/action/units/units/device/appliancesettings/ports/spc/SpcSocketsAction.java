/*
 * Serves a page that lists the power sockets behind one SPC port of a unit, and applies socket
 * commands to the sockets the user selects. Those commands are name push/pull, lock/unlock or
 * other control values. init runs first on the same request: it resolves the unit from the form's
 * oid and checks per-unit rights. It also splits the spcId tag into port tag, power-unit oid and
 * port name, and leaves them as request attributes. completeAction reads those attributes back, so
 * it depends on init having stored them. It runs the requested action, writing to the device
 * through an Amp and saving once. It then reloads the socket table, decorates each row for display
 * and stores the filtered, sorted list for the view.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports.spc;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.units.units.PushPullHelper;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpHelper;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.taglib.control.NavResource;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class SpcSocketsAction extends AbstractDSViewAction
{
    /**
     * Per-unit rules tested against the specific unit; they are separate from the domain-level
     * rules returned by the two getters below.
     */
    private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
    private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_CONFIGURE");
    
    /**
     * An instance field, so it is read from the system property each time the action is
     * constructed; the default is 5000 ms, and a non-numeric property makes construction throw
     * NumberFormatException.
     */
    private final long POWER_CMD_WAIT = Long.parseLong(System.getProperty("POWER_CMD_WAIT", Long.toString(5000))); 

    public SpcSocketsAction() 
    {
    }

    /**
     * Returns a new domain-level rule on every call; per-unit checks use TARGET_READ_RIGHT
     * instead.
     */
    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    /**
     * Both getters name the same right; changes to sockets are gated separately by testing
     * TARGET_WRITE_RIGHT on the unit in completeAction.
     */
    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    /**
     * Prepares request state for completeAction: the unit, port tag, power-unit oid, port name,
     * spcId and breadcrumb. It returns early, without setting them, when the unit is missing or
     * unreadable.
     */
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
    {
        Trace.logInfo("SpcSocketsAction:init", "entering");

        Unit unit;
        
         try
         {
             // The form's oid must hold a Long; a null value fails on unboxing before the lookup
             // runs.
             unit = Unit.find(((Long) ((DynaActionForm) form).get("oid")).longValue()); 
                          
             if (unit == null)
             {
                 errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                 markInError(request);
                 return;
             }
             
             // No read right stops the request, but lacking only the write right still renders the
             // page, flagged read-only.
             if (!TARGET_READ_RIGHT.test(unit))
             {
                 markUnauthorized(request);
                 return;
             }
             if (!TARGET_WRITE_RIGHT.test(unit))
             {
                 Trace.logError("SpcSocketsAction:init", "no write rights, setting to read only");
                 request.setAttribute("readonly", Boolean.TRUE);
             }
             
             String szPortNameTag = (String) ((DynaActionForm) form).get("spcId");
             request.setAttribute("spcId", szPortNameTag);

             // The limit of 3 keeps any further commas inside the name: "7,42,Rack A,B" gives tag
             // "7", oid "42" and name "Rack A,B". A tag with fewer than two commas makes args[2]
             // throw ArrayIndexOutOfBoundsException.
             String[] args = szPortNameTag.split(",", 3);
              
             String szPortTag = args[0];
             String szPowerUnitOidInDB = args[1];
             String szPortName = args[2];
             
             request.setAttribute("portName", szPortName);
             request.setAttribute("portId", szPortTag);
             request.setAttribute("powerUnitOid", szPowerUnitOidInDB);
             // Binds the form's Amp to this unit's port-info definition for the port tag, so the
             // view can read port details through it.
             final Amp amp = (Amp)(((DynaActionForm) form).get("amp"));
             amp.setDefinition(unit, "spcportInfo", szPortTag);
             request.setAttribute("unit", unit);
             
             ArrayList rlist = new ArrayList();          
             // The single breadcrumb entry links to the overview using the full spcId tag and
             // shows the port name.
             rlist.add(new NavResource("units.units.device.applianceOverview", szPortNameTag, szPortName));
             request.setAttribute("spcName", rlist);
             
             // Set values in the form
             BeanUtils.copyProperties(((DynaActionForm) form), unit);
             
         }
         catch (SQLException sqle)
         {
             // Only the SQL path marks the request in error and returns; the two reflection
             // failures from copyProperties below just add a db error.
             Trace.logError("SpcSocketsAction:init", "got sqlexception = " + sqle);
             errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
             markInError(request);
             return;
         }
         catch (InvocationTargetException ex)
         {
             Trace.logError("SpcSocketsAction", "Got InvocationTargetException ", ex);
             errors.add(ActionErrors.GLOBAL_ERROR,
                 new ActionError("errors.db"));             
         }
         catch (IllegalAccessException ex)
         {
             Trace.logError("SpcSocketsAction", "Got IllegalAccessException", ex);
             errors.add(ActionErrors.GLOBAL_ERROR,
                 new ActionError("errors.db"));             
         }  
    }

    /**
     * Renders the input page; all the work happens in init and completeAction.
     */
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        return mapping.getInputForward();
    }

    /**
     * Runs after init on the same request, reading the portId, unit, powerUnitOid and spcId
     * attributes it stored. It applies the chosen action to the selected sockets, then rebuilds
     * the socket table.
     */
    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        Trace.logInfo("SpcSocketsAction:completeAction", "entering");

        DynaActionForm daf = (DynaActionForm) form;
        String szAction = (String)daf.get("action");
        String szSpcPort = (String)request.getAttribute("portId");
        String spcOids = "";
        String szSockets = "";
        
        // Selection entries look like index-oid: "3-101,5-102" yields szSockets "3,5" and spcOids
        // "101,102". An entry without '-' makes szArgs[1] throw ArrayIndexOutOfBoundsException.
        String szSelectedSocketIds = (String) daf.get("oids");
        StringTokenizer st = new StringTokenizer(szSelectedSocketIds, ",");
        
        while (st.hasMoreTokens()) 
        {
            String szIndex = st.nextToken();
            
            // Each entry has the form index-oid.
            String[] szArgs = szIndex.split("-", 2);

            String szSocketIndex = szArgs[0];
            String szOid = szArgs[1];

            if (szSocketIndex != null && szSocketIndex.length() > 0)
                szSockets += (szSocketIndex + ",");

            if (szOid != null && szOid.length() > 0)
                spcOids += (szOid + ",");
        }
        
        // Strips the one trailing comma the loop always leaves after a non-empty list.
        if (spcOids.length() > 0 && spcOids.charAt(spcOids.length() - 1) == ',')
            spcOids = spcOids.substring(0, spcOids.length() - 1);
        
        if (szSockets.length() > 0 && szSockets.charAt(szSockets.length() - 1) == ',')
            szSockets = szSockets.substring(0, szSockets.length() - 1);
        
        User user = User.getThreadUser();
        Unit unit = (Unit) request.getAttribute("unit");
        String szPowerUnitOidInDB = (String) request.getAttribute("powerUnitOid");
        Unit spcUnit = null;
        try {
            // If the lookup throws SQLException, spcUnit stays null, and the only effect is that
            // no connected unit names are shown later.
            spcUnit = Unit.find(new Long(szPowerUnitOidInDB).longValue());
        } catch (SQLException sqle) {
        }
        // Any errors already collected, such as reflection errors from init, are discarded before
        // this request's action runs.
        errors.clear();
        // Perform any action that applies to a selected item(s).
        if (szSelectedSocketIds != null && szSelectedSocketIds.length() > 0) 
        {
            try {
                // The connection paths are computed for every selection, but only the pull and
                // push branches use them.
                List listSelectedSocketIds = PushPullHelper.getListFromCommaSeparatedString(szSelectedSocketIds);
                List listConnPaths = PushPullHelper.getConnPathsFromSocketIds(unit, listSelectedSocketIds);
                // Name pull runs with both options off, so it neither updates all names nor
                // applies the lowest-port rule.
                if (szAction != null && szAction.compareTo("pullNames") == 0) {
                    HashMap hmOptions = new HashMap();
                    hmOptions.put("updateAllNamesOption", Boolean.FALSE);
                    hmOptions.put("applyLowestPortRuleOption", Boolean.FALSE);
    
                    PushPullHelper.pullNames(unit, user, listConnPaths, hmOptions, errors);
                } else if (szAction != null && szAction.compareTo("pushNames") == 0) {
                    PushPullHelper.pushNames(unit, user, listConnPaths, errors);
                } else if (szAction != null && (szAction.compareTo("lock") == 0 || szAction.compareTo("unlock") == 0)) {
                    // The write right is checked here because init lets users without it reach the
                    // page read-only.
                    if (!TARGET_WRITE_RIGHT.test(unit))
                    {
                        markUnauthorized(request);
                        return;
                    }
                    Trace.logInfo("SpcSocketsAction:completeAction", "unit = " + unit.getName() +
                    " spc id = " + szSpcPort +
                    " action = " + szAction);
                    
                    final Amp amp = new Amp();
                    amp.setDefinition(unit, "spcportSocketsAction", szSpcPort);
                    
                    try
                    {
                        final AmpMap ampMap = amp.getAmpMap();
                        // The map is keyed by socket index string, so every selected index must be
                        // a key here or socketMap is null.
                        final Map map = ampMap.getBeanMap("spcSocketsAction");           
                        
                        //  retrieve the targets
                        st = new StringTokenizer(szSockets, ",");
                        
                        while( st.hasMoreTokens() )
                        {
                            String szIndex = st.nextToken();   
                                                    
                            Trace.logInfo("SpcSocketsAction:completeAction", "index into mib = " + szIndex);
                            
                            //  retrieve the socket 
                            final AmpMap socketMap = (AmpMap)map.get(szIndex);
                            
                            //  perform operation on socket store
                            AmpValue av = socketMap.getAmpValue("socketControlLock");
                            // The value written is the action string itself, "lock" or "unlock".
                            av.setValue(szAction);   
                        }
                        
                        // On a failed save the method returns before the socket table is rebuilt,
                        // so no sockets attribute is set for the view.
                        if( amp.save() == false)
                        {
                            Trace.logInfo("SpcSocketsAction:completeAction", "amp not saved");
                            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
                            return;
                        }                    
                    }
                    catch( IOException ioe )
                    {
                        Trace.logError("SpcSocketsAction:completeAction", "got IOException" + ioe);
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
                        return;
                    }
                } else if (szAction != null && szAction.length() > 0) {
                    if (!TARGET_WRITE_RIGHT.test(unit))
                    {
                        markUnauthorized(request);
                        return;
                    }
                    Trace.logInfo("SpcSocketsAction:completeAction", "unit = " + unit.getName() +
                                                                    " spc id = " + szSpcPort +
                                                                    " action = " + szAction);
                    
                    final Amp amp = new Amp();
                    amp.setDefinition(unit, "spcportSocketsAction", szSpcPort);
                    
                    try
                    {
                        final AmpMap ampMap = amp.getAmpMap();
                        final Map map = ampMap.getBeanMap("spcSocketsAction");           
                        
                        //  retrieve the targets
                        st = new StringTokenizer(szSockets, ",");
                        
                        while( st.hasMoreTokens() )
                        {
                            String szIndex = st.nextToken();   
                            
                            Trace.logInfo("SpcSocketsAction:completeAction", "index into mib = " + szIndex);
                            
                            //  retrieve the socket 
                            final AmpMap socketMap = (AmpMap)map.get(szIndex);
                            
                            //  perform operation on socket store
                            AmpValue av = socketMap.getAmpValue("socketControl");
                            av.setValue(szAction);   
                        }
                        
                        if( amp.save() == false)
                        {
                            Trace.logInfo("SpcSocketsAction:completeAction", "amp not saved");
                            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
                            return;
                        }                        
    
                        // Pause for POWER_CMD_WAIT ms after sending the power command.
                        try {
                            Trace.logInfo("SpcSocketsAction:completeAction", "Sleeping...");
                            // Only this branch waits, and only after a successful save, blocking
                            // the request thread before the socket states are reloaded; an
                            // interrupt just ends the wait early.
                            Thread.sleep(POWER_CMD_WAIT);
                        } catch (InterruptedException ieIgnore) {}
                    }
                    catch( IOException ioe )
                    {
                        Trace.logError("SpcSocketsAction:completeAction", "got IOException" + ioe);
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
                        return;
                    }
                }
            } catch ( SQLException sqle ) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                return;
            }
        }

        // Reached after a successful action or when nothing was selected; rebuilds the socket
        // table from the device.
        Trace.logInfo("SpcSocketsAction:completeAction", "getting spc sockets for unit = " + unit.getName());

        final Amp amp = new Amp();
        // The Amp is stored in the request before loading, so the view has it even when the load
        // fails.
        amp.setDefinition(unit, "spcportSockets", szSpcPort);
        request.setAttribute("amp", amp);
        
        try
        {
            if (amp.load(true))
            {
                String szVendor = null;
                
                // The vendor value may be absent, in which case no columns are blanked and the
                // socket index tag has no vendor part.
                AmpValue av = amp.getAmpMap().getAmpValue("vendor");
                
                if (av != null)
                    szVendor = (String)av.getValue();

                // Each element is a Map that the loop below changes in place, adding display keys.
                List socketList = AmpHelper.createDisplayList(amp.getAmpMap().getBeanMap("spcSockets"));
                
                // Fill in the display fields of each socket row, blanking the columns
                // that do not apply to the vendor.
                for (int i = 0; i < socketList.size(); i++)
                {                 
                    final Map map = (Map)socketList.get(i);

                    final Integer index = (Integer)map.get("index");
                    String szSocketName = (String)map.get("label");
                    String szControl = (String)map.get("control");

                    // The lock flag is true when the control text contains either localized lock
                    // symbol; control must be non-null for the check.
                    String szLockOn = DSViewI18n.getResourceBundle().getString("data.symbols.control.lockedOn");
                    String szLockOff = DSViewI18n.getResourceBundle().getString("data.symbols.control.lockedOff");

                    // The lock flag indicates if the socket is locked on or off.
                    map.put("lockFlag", new Boolean(szControl.indexOf(szLockOn) != -1 || szControl.indexOf(szLockOff) != -1));

                    // An unnamed socket gets a localized default keyed by its index, e.g. index 4
                    // looks up "units.spc.socket.label.4".
                    if (szSocketName == null || szSocketName.length() == 0)
                        szSocketName = DSViewI18n.getResourceBundle().getString("units.spc.socket.label." + index);
                    
                    // Set the socket name, using a default name if none has been set.
                    map.put("socket", szSocketName);

                    // The spcindex and socketindex values are each combined into a single string and URL encoded.
                    String indexAndName = (String)request.getAttribute("spcId");
                    // Every row gets the same spcindex: the raw spcId tag from init, URL-encoded.
                    map.put("spcindex", URLEncoder.encode(indexAndName, "UTF-8"));

                    // For index 2, name "Outlet 2" and vendor "V" this gives "2,Outlet 2,V", which
                    // URLEncoder turns into "2%2COutlet+2%2CV".
                    String socketIndexAndName = index.toString() + "," + szSocketName;
                    // If the vendor value is valid, combine it with the socket index and name.
                    if ((szVendor != null && szVendor.length() != 0))
                        socketIndexAndName += "," +  szVendor;

                    map.put("socketindex", URLEncoder.encode(socketIndexAndName, "UTF-8"));

                    Unit tdUnit = null;
                    if ( spcUnit != null ) {
                        try {
                            // Finds the connection whose user side is the power unit at a user
                            // port equal to this socket index; its target-side unit supplies the
                            // row's unit name.
                            UnitConnection uc = UnitConnection.find("m_lUserSideUnitId = ? AND m_nUserPort = ?",
                                                       new Object[] { spcUnit, index });
                            tdUnit = (uc == null ? null : uc.getTargetSideUnit());
                        } catch (SQLException sqle) {
                        }
                    }
                    // spcPortUnitOid is set only when a connected unit was found, while unitName
                    // is always set, blank otherwise.
                    if (tdUnit == null) {
                        map.put("unitName", "");
                    } else {
                        map.put("unitName", tdUnit.getName());
                        map.put("spcPortUnitOid", "" + tdUnit.getOid());
                    }
                    
                    // Set the appropriate column field to be empty.
                    if ((szVendor != null && szVendor.length() != 0))
                    {
                        // The vendor comparisons ignore case, and one vendor can match several
                        // groups, losing postondelaytime, minon and minoff together.
                        if ((szVendor.equalsIgnoreCase("Valtarex") || szVendor.equalsIgnoreCase("BayTech")))                            
                            map.put("postondelaytime", "");
                        
                        if (szVendor.equalsIgnoreCase("ServerTechnology") || szVendor.equalsIgnoreCase("BayTech") ||
                            szVendor.equalsIgnoreCase("Cyclades"))
                        {
                            map.put("minon", "");
                            map.put("minoff", "");
                        }
                        
                        // The 'Wake' field is blanked for the Cyclades vendor.
                        if (szVendor.equalsIgnoreCase("Cyclades"))
                            map.put("wake", "");
                    }
                }    
                
                // The custom view supplies the visible columns and page size; filtering always
                // covers socket and name plus those columns.
                ActionUtils.CustomView cv = ActionUtils.getCustomView("spcsockets");
                String szFilterFields = "socket,name," + cv.getFields();
                request.setAttribute("viewColumns", cv.getFields());
                request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));
                
                // Sorting defaults to the socket column when the request has no sort parameter.
                String szSort = ActionUtils.getParameter(request, "sort", "socket");
                request.setAttribute("sort", szSort);
                socketList = ActionUtils.getFilteredList(request, socketList, szSort, szFilterFields);
                Trace.logInfo("SpcSocketsAction:completeAction", "size of port list = " + socketList.size());   
                request.setAttribute("sockets", socketList);
                
                // Whether the device reports nameChangedCounter is passed to both helpers to
                // decide which name buttons to show.
                AmpValue nameChange = amp.getAmpMap().getAmpValue("nameChangedCounter");
                request.setAttribute("pushNamesFlag", new Boolean(PushPullHelper.getPushNameFlag(unit, user, nameChange != null)));
                request.setAttribute("pullNamesFlag", new Boolean(PushPullHelper.getPullNameFlag(unit, user, nameChange != null)));
            }
            else
            {
                // A failed load adds a communication error and leaves sockets and the name flags
                // unset.
                Trace.logInfo("SpcSocketsAction:completeAction", "amp not loaded");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
            }
        }
        catch( IOException ioe )
        {
            // Load I/O failures are printed and traced, then reported as the same communication
            // error as a failed load.
            ioe.printStackTrace();
            Trace.logError("SpcSocketsAction:completeAction", "got IOException" + ioe);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
        }
    }
}
