/*
 * Builds the cascade-switch list shown for one appliance unit and carries out requests to pull or
 * push switch names. init resolves the "oid" request parameter to a Unit, checks view rights on it
 * and stores it as the "unit" request attribute, which completeAction then reads back.
 * completeAction loads the "cascadeSwitches" AMP definition and fills a list of per-switch maps,
 * either from the cascade switch table or, failing that, from the server table followed by the rip
 * table. It then merges in the unit's database connections before filtering and sorting the list.
 * Each switch is a HashMap keyed by the string constants declared here, and every loader works on
 * the same shared list or its maps in turn.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports.cascade;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.units.units.PushPullHelper;
import com.valtarex.dsview.server.action.units.units.add.CascadeSwitchDefinition;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.amp.BeanMap;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.db.DbUtil;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ViewCascadeSwitchesAction extends AbstractDSViewAction
{
    public static final String TRACE_CONTEXT = "ViewCascadeSwitches";
    
    /**
     * Tested against the specific unit in init. This is separate from the domain-level rule
     * returned by getReadRightsRule.
     */
    private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
    
    /**
     * These keys serve twice: as field names when reading AMP table rows and as keys in each
     * per-switch map. PORT_ID is also the default sort column.
     */
    public static final String PORT_ID = "portId";
    
    public static final String NAME = "name";
    
    public static final String CHANNEL = "channel";
    
    public static final String RIP_PORT = "ripPort";
    
    public static final String SWITCH_TYPE = "switchType";
    
    public static final String CHANNEL_COUNT = "channelCount";
    
    public static final String RIP_STATUS = "ripStatus";
    
    public static final String RIP_ID = "ripId";
    
    /**
     * Holds a TreeSet of Integer ports. It is present only on entries that the database step
     * matched to a cascade device.
     */
    public static final String PORT_LIST = "portList";
    
    /**
     * Starts as the Integer port. For entries with a port list, the database step replaces it with
     * the string from CascadeSwitchDefinition.formatList.
     */
    public static final String PORT_STRING = "portString";
    
    /**
     * Stays "3" for a single-port entry built by the loaders. For entries with a port list it is
     * rebuilt with a leading comma, for example ",3,7".
     */
    public static final String PORT_LIST_STRING = "portListString";
    
    /**
     * Request attribute holding the filtered list for the view. It is set only when every loading
     * step succeeded.
     */
    public static final String SWITCH_LIST = "switchList";
    
    /**
     * UNIT_NAME and UNIT_OID are set only on entries linked to a database cascade device. The oid
     * is stored as a String.
     */
    public static final String UNIT_NAME = "unitName";
    
    public static final String UNIT_OID = "unitOid";

    public ViewCascadeSwitchesAction()
    {
    }

    /**
     * Returns a new rule on each call. The per-unit check in init uses a different right,
     * UNIT_VIEW, on the resolved unit.
     */
    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    public void init(
        ActionMapping mapping,
        ActionForm form,
        ActionErrors errors,
        HttpServletRequest request,
        boolean bInitializeForm)
    {
        try
        {
            // A missing oid is reported the same way as an oid with no matching unit.
            String szOid = request.getParameter("oid");
            if (szOid == null)
            {
                errors.add(
                    ActionErrors.GLOBAL_ERROR,
                    new ActionError("errors.unit.notfound"));
                markInError(request);
                return;
            }
            
            // Unit.find returns null for an unknown oid, which gives the not-found error below.
            Unit unit = Unit.find(Long.parseLong(szOid));
            if (unit == null)
            {
                errors.add(
                    ActionErrors.GLOBAL_ERROR,
                    new ActionError("errors.unit.notfound"));
                markInError(request);
                return;
            }
            
            // A unit the user cannot view is marked unauthorized without adding an error message.
            if (!TARGET_READ_RIGHT.test(unit))
            {
                markUnauthorized(request);
                return;
            }
            
            // completeAction reads this attribute. It is absent whenever init returned early.
            request.setAttribute("unit", unit);
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "A database error occurred" + sqle);
            errors.add(
                ActionErrors.GLOBAL_ERROR,
                new ActionError("errors.db"));
            markInError(request);
            return;
        }
    }

    public ActionForward startAction(
        ActionMapping mapping,
        ActionForm form,
        ActionErrors errors,
        HttpServletRequest request)
    {
        // Nothing is loaded here. All list building happens in completeAction.
        return mapping.getInputForward();
    }

    public void completeAction(
        ActionMapping mapping,
        ActionForm form,
        ActionErrors errors,
        HttpServletRequest request)
    {
        User user = User.getThreadUser();
        // Set by init. completeAction relies on init having succeeded.
        Unit unit = (Unit) request.getAttribute("unit");

        DynaActionForm daf = (DynaActionForm) form;
        String action = (String) daf.get("action");
        String selectOids = (String) daf.get("oids");       
        // Earlier errors are discarded, so only errors from the name operations and the loaders
        // below reach the view.
        errors.clear();
        
        // compareTo(...) == 0 is an exact, case-sensitive match. A null or any other action value
        // only views the list.
        if( (action != null) && (action.compareTo("pullNames") == 0))
        {
            // Pull asks for every name to be updated and turns the lowest-port rule off. The
            // selected oids string is passed on unparsed.
            HashMap hmOptions = new HashMap();
            hmOptions.put("updateAllNamesOption", Boolean.TRUE);
            hmOptions.put("applyLowestPortRuleOption", Boolean.FALSE);
            PushPullHelper.pullNames(unit, user, selectOids, hmOptions, errors);
        }
        else if( (action != null) && (action.compareTo("pushNames") == 0))
        {
            PushPullHelper.pushNames(unit, user, selectOids, errors);
        }
        
        // The name operations run before this block, so the switch list below is read after they
        // finish.
        try
        {
            ActionUtils.CustomView cv =
                ActionUtils.getCustomView("switches");
            request.setAttribute("viewColumns", cv.getFields());
            request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));

            // Defaults to "portId" when the request has no sort parameter.
            String szSort = ActionUtils.getParameter(request, "sort", PORT_ID);
            request.setAttribute("sort", szSort);

            Amp amp = new Amp();
            amp.setDefinition(unit, "cascadeSwitches");
            // If the AMP values cannot be loaded, the method stops with an AMP error, and no
            // switch list or flags are set.
            if (!amp.load(true))
            {
                Trace.logInfo(TRACE_CONTEXT, "Amp values not loaded for amp definition \"cascadeSwitches\"");
                errors.add(
                    ActionErrors.GLOBAL_ERROR,
                    new ActionError(Amp.ERROR_KEY));
                return;
            }
            
            List listSwitchInfo = new ArrayList();
            
            // Load switch info from unit
            boolean bV3Mib = loadSwitchInfoFromCsTable(listSwitchInfo, unit, amp);
            // A successful cascade-table load marks the unit as version 3. Otherwise the server
            // table provides the ports and the rip table enriches them.
            if (!bV3Mib)
            {
                // A missing server table ends the request. The rip table's result is ignored: a
                // unit of type 11 skips it silently, and a missing rip table adds an error but the
                // list is still shown.
                if (!loadSwitchInfoFromServerTable(listSwitchInfo, unit, amp, errors))
                    return;
                
                loadSwithInfoFromRipTable(listSwitchInfo, unit, amp, errors);
            }
            
            // Load switch info from database
            if (!loadSwitchInfoFromDatabase(listSwitchInfo, unit, errors))
                return;
            

            // Filter list based on columns and view and sort and page item numbers
            String szFilterFields = "portId," + cv.getFields();
            // Prefixing "portId," keeps the port id among the filter fields even when the custom
            // view does not list it as a column.
            listSwitchInfo = ActionUtils.getFilteredList(request, listSwitchInfo, szSort, szFilterFields);
            
            request.setAttribute(SWITCH_LIST, listSwitchInfo);
            // These flags and the version 3 flag are set only after the list is built.
            request.setAttribute("pushNamesFlag",
                new Boolean(PushPullHelper.getPushNameFlag(unit, user, true)));
            request.setAttribute("pullNamesFlag",
                    new Boolean(PushPullHelper.getPullNameFlag(unit, user, true)));
            request.setAttribute("mibVersion3Flag",
                new Boolean(bV3Mib));
        }
        catch (IOException ioe)
        {
            // Communication failures while loading are reported with the AMP communication error
            // key.
            Trace.logError(TRACE_CONTEXT, "An IOException occurred" + ioe);
            errors.add(
                ActionErrors.GLOBAL_ERROR,
                new ActionError(Amp.COMM_ERROR_KEY));
        }
    }

    /**
     * Counts the non-zero-channel rows per port and adds one entry per port. For example, rows
     * (port 3, channel 1), (port 3, channel 2) and (port 5, channel 0) yield a single entry for
     * port 3 with a count of 2.
     */
    private boolean loadSwitchInfoFromServerTable(List listSwitchInfo, Unit unit, Amp amp, ActionErrors errors)
    {
        Trace.logInfo(TRACE_CONTEXT, "Loading server table switch information for unit = " + unit.getName());

        // Get switch info from server table
        BeanMap bmServerTableSwitchInfo = amp.getAmpMap().getBeanMap("serverTableSwitchInfo");
        // Returns false with an error. completeAction then stops without showing a list.
        if (bmServerTableSwitchInfo == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to load switch info from Server table.");
            errors.add(
                ActionErrors.GLOBAL_ERROR,
                new ActionError(Amp.ERROR_KEY));
            return false;
        }

        Map mapChannelCount = new HashMap();
        for (Iterator iterRows = bmServerTableSwitchInfo.keySet().iterator(); iterRows.hasNext(); )
        {
            String szKey = (String) iterRows.next();
            
			AmpMap ampSwitchInfo = bmServerTableSwitchInfo.getBean(szKey);
            // The casts assume the AMP values are Integer and String as read here.
            Integer nPortId = (Integer) ((AmpValue) ampSwitchInfo.get(PORT_ID)).getValue();
            Integer nChannel = (Integer) ((AmpValue) ampSwitchInfo.get(CHANNEL)).getValue();
            String szName = (String) ((AmpValue) ampSwitchInfo.get(NAME)).getValue();
       
            // Rows with channel 0 are not counted, so a port whose only row has channel 0 gets no
            // entry.
            if (nChannel.intValue() == 0)
                continue;

            // The first row for a port stores 1, and each later row stores the previous count plus
            // 1.
            Integer nChannelCount = (Integer) mapChannelCount.get(nPortId);
            if (nChannelCount == null)
            {
                nChannelCount = new Integer(1);
                mapChannelCount.put(nPortId, nChannelCount);
            }
            else
            {
                nChannelCount = new Integer(nChannelCount.intValue() + 1);
                mapChannelCount.put(nPortId, nChannelCount);
            }                
        }

        // HashMap iteration order is unspecified, so entry order is arbitrary until the filter
        // step sorts the list.
        for (Iterator swIter = mapChannelCount.keySet().iterator(); swIter.hasNext(); )
        {
            Integer nPortId = (Integer) swIter.next();
            Integer nChannelCount = (Integer) mapChannelCount.get(nPortId);
            // Every stored count starts at 1, so this test passes for each port in the map.
            if (nChannelCount.intValue() > 0)
            {
                Map mapSwitchInfo = new HashMap();
                mapSwitchInfo.put(PORT_ID, nPortId);
                mapSwitchInfo.put(PORT_STRING, nPortId);
                mapSwitchInfo.put(PORT_LIST_STRING, ""+nPortId);
                // Name and switch type start empty. The rip table and database steps fill them
                // later.
                mapSwitchInfo.put(NAME, "");
                mapSwitchInfo.put(SWITCH_TYPE, "");
                // The count is an Integer here, while the cascade-table path stores a String.
                mapSwitchInfo.put(CHANNEL_COUNT, nChannelCount);
                listSwitchInfo.add(mapSwitchInfo);
            }
        }
        
        // The size logged counts every entry in listSwitchInfo.
        Trace.logInfo(TRACE_CONTEXT, "Detected " + listSwitchInfo.size() + " cascade switches on the appliance.");

        return true;
    }    
    /**
     * Only enriches entries already built from the server table. It never adds or removes list
     * entries.
     */
    private boolean loadSwithInfoFromRipTable(List listSwitchInfo, Unit unit, Amp amp, ActionErrors errors)
    {
        // Parse the Rip info to determine switch type
        
        // Units of type 11 are not read from the rip table
        if( unit.getUnitType() == 11)
            return false;
        
        // Get switch info from rip table
        BeanMap bmRipTableSwitchInfo = amp.getAmpMap().getBeanMap("ripTableSwitchInfo");
        // Adds an AMP error and returns false. completeAction still continues to the database
        // step.
        if (bmRipTableSwitchInfo == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to load switch info from Rips table.");
            errors.add(
                ActionErrors.GLOBAL_ERROR,
                new ActionError(Amp.ERROR_KEY));
            return false;
        }
        
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        
        for (Iterator iter = bmRipTableSwitchInfo.keySet().iterator(); iter.hasNext(); )
        {
            String szKey = (String) iter.next();
            AmpMap ampSwitchInfo = bmRipTableSwitchInfo.getBean(szKey);
            Integer nRipPort = (Integer) ((AmpValue) ampSwitchInfo.get(RIP_PORT)).getValue();
            String szSwitchType = (String) ((AmpValue) ampSwitchInfo.get(SWITCH_TYPE)).getValue();
            String szChannelCount = ((AmpValue) ampSwitchInfo.get(CHANNEL_COUNT)).getValue().toString();
            String szRipStatus = ((AmpValue) ampSwitchInfo.get(RIP_STATUS)).getValue().toString();
            String szRipId = ((AmpValue) ampSwitchInfo.get(RIP_ID)).getValue().toString();

            // Rip rows reporting zero channels are skipped entirely.
            if (Integer.valueOf(szChannelCount).intValue() == 0)
                continue;
            
            // A rip row whose port has no entry from the server table is ignored.
            Map mapSwitchInfo = findSwitchOnPort(listSwitchInfo, nRipPort.intValue());
            if(mapSwitchInfo != null )
            {
                // The rip table's channel count replaces the row count computed from the server
                // table.
                mapSwitchInfo.put(CHANNEL_COUNT, new Integer(szChannelCount));
                mapSwitchInfo.put(RIP_STATUS, szRipStatus);
                mapSwitchInfo.put(RIP_ID, szRipId);
            
                // "none" keeps the empty switch type set by the server-table step.
                if (szSwitchType.equalsIgnoreCase("none"))
                {
                    // leave the switch type blank
                }
                else if(szSwitchType.equalsIgnoreCase("autoview2000"))
                {
                    // The display name comes from TypeUtil for a fixed unit type code. The
                    // cascade-table loader uses the same mapping.
                    String szTypeString = TypeUtil.getUnitDisplayType(new Integer(28).toString(), false);
                    mapSwitchInfo.put(SWITCH_TYPE, szTypeString);
                }
                else if(szSwitchType.equalsIgnoreCase("dellBlade") || szSwitchType.equalsIgnoreCase("dellGlacierA"))
                {
                    String szTypeString = TypeUtil.getUnitDisplayType( new Integer(120).toString(), false);
                    mapSwitchInfo.put(SWITCH_TYPE, szTypeString);
                }
                else
                {
                    // unknown switch type - so use default string 
                    mapSwitchInfo.put(SWITCH_TYPE, rb.getString("units.addwizard.newApp.switchConfig.unspecifiedSwithType"));
                }
            }
        }
        // Returns true even when no rip row matched an existing entry.
        return true;
    }

    /**
     * Builds one entry per cascade-table row. It returns false, so that the caller falls back to
     * the server and rip tables, when the table is missing, when a row has no name, or when no
     * rows exist.
     */
    private boolean loadSwitchInfoFromCsTable(List listSwitchInfo, Unit unit, Amp amp)
    {
        Trace.logInfo(TRACE_CONTEXT, "Loading cascade switch table information for unit = " + unit.getName());

        // Get switch info from cascade switch table
        BeanMap bmCsTableSwitchInfo = amp.getAmpMap().getBeanMap("cascadeSwitchInfo");
        // No error is added here, so the fallback to the server table runs without a message.
        if (bmCsTableSwitchInfo == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to load switch info from CS table.");
            return false;
        }

        ResourceBundle rb = DSViewI18n.getResourceBundle();
        
        Map mapChannelCount = new HashMap();
        for (Iterator iterRows = bmCsTableSwitchInfo.keySet().iterator(); iterRows.hasNext(); )
        {
            String szKey = (String) iterRows.next();
            
            AmpMap ampSwitchInfo = bmCsTableSwitchInfo.getBean(szKey);

            // Without a switch name the CS table cannot be used
            if(((AmpValue) ampSwitchInfo.get("csSwitchName")).getValue() == null)
            {
                // A single row without a name sends the whole view to the server table path. Rows
                // already added to listSwitchInfo are dropped, so the fallback starts from an
                // empty list.
                Trace.logInfo(TRACE_CONTEXT, "Unable to load switch info from CS table.");
                // Port ids and channel counts are assumed to be Integer values, and status and rip
                // id to be non-null.
                listSwitchInfo.clear();
                return false;
            }
            
            Integer nPortId = (Integer) ((AmpValue) ampSwitchInfo.get("csInputPort")).getValue();
            Integer nChannels = (Integer) ((AmpValue) ampSwitchInfo.get("csChannels")).getValue();
            String szName = (String) ((AmpValue) ampSwitchInfo.get("csSwitchName")).getValue();
            String szSwitchType = (String) ((AmpValue) ampSwitchInfo.get("csType")).getValue();
            // csStatus is stored under RIP_STATUS below, so the offline check in the database step
            // applies to this path too.
            String szStatus = ((AmpValue) ampSwitchInfo.get("csStatus")).getValue().toString();
            String szRipId = ((AmpValue) ampSwitchInfo.get("csRipID")).getValue().toString();
            
            // map the device reported switch type to a display type
            if(szSwitchType.equalsIgnoreCase("autoview2000"))
            {
                String szType = TypeUtil.getUnitDisplayType(new Integer(28).toString(), false);
                szSwitchType = szType;
            }
            else if(szSwitchType.equalsIgnoreCase("dellBlade") || szSwitchType.equalsIgnoreCase("dellGlacierA"))
            {
                String szType = TypeUtil.getUnitDisplayType( new Integer(120).toString(), false);
                szSwitchType = szType;
            }
            else if(!szSwitchType.equalsIgnoreCase("none"))
            {
                szSwitchType = rb.getString("units.addwizard.newApp.switchConfig.unspecifiedSwithType");
            }
            else
            {
                // leave the switch type blank
                szSwitchType = "";
            }
            
            // create the object normally
            Map mapSwitchInfo = new HashMap();
            mapSwitchInfo.put(PORT_ID, nPortId);
            mapSwitchInfo.put(PORT_STRING, nPortId);
            mapSwitchInfo.put(PORT_LIST_STRING, ""+nPortId);
            mapSwitchInfo.put(NAME, szName);
            mapSwitchInfo.put(SWITCH_TYPE, szSwitchType);
            // Stored as a String, unlike the Integer count from the server and rip tables.
            mapSwitchInfo.put(CHANNEL_COUNT, nChannels.toString());
            mapSwitchInfo.put(RIP_STATUS, szStatus);
            mapSwitchInfo.put(RIP_ID, szRipId);

            listSwitchInfo.add(mapSwitchInfo);
        }
            
        Trace.logInfo(TRACE_CONTEXT, "Detected " + listSwitchInfo.size() + " cascade switches on the appliance.");

        // if list is empty then fail and try with server table
        if(listSwitchInfo.size() == 0)
            return false;
        
        return true;
    }

    /**
     * Removes or merges entries using the unit's target-side connections and fills device names,
     * types and port lists. Returns false on a database error, and completeAction then shows no
     * list.
     */
    private boolean loadSwitchInfoFromDatabase(List listSwitchInfo, Unit unit, ActionErrors errors)
    {
        Trace.logInfo(TRACE_CONTEXT, "Loading database switch information for unit = " + unit.getName());

        ResourceBundle rb = DSViewI18n.getResourceBundle();

        DbUtil db = null;
        try {
            // The injected DbUtil provides the transaction used for target-unit lookups below.
            db = GlobalInjectService.getService(DbUtil.class);
            
            List listConn = unit.getTargetSideUnitMappings();

            // Maps a cascade device oid (Long) to the first entry found for that device, so that
            // later ports of the same device merge into it.
            HashMap hmProcessedSwitch = new HashMap();
            // Removal is deferred, because removing from the list while its iterator is active
            // would throw ConcurrentModificationException.
            ArrayList alSwitchesToRemove = new ArrayList();
            Iterator iter = listSwitchInfo.iterator();
            while (iter.hasNext())
            {
                Map mapSwitchInfo = (Map) iter.next();
                
                // See if the switch type indicates it is a cascade switch        
                String szSwitchType = (String) mapSwitchInfo.get(SWITCH_TYPE);
                
                // An entry whose current switch type exactly matches a token of cascade.kvm.types
                // is dropped from the list.
                if(isCascadeSwitchSupported(szSwitchType))
                {
                    alSwitchesToRemove.add(mapSwitchInfo);
                    continue;
                }
                
                Integer nPortId = (Integer) mapSwitchInfo.get(PORT_ID);
                String szRipStatus = (String) mapSwitchInfo.get(RIP_STATUS);
 	            // An offline switch is kept only if a KVM connection on its port leads to a
 	            // cascade device in the database.
 	            if( (szRipStatus != null) && szRipStatus.equals("offline") )
	            {
	                // drop offline switches without a cascade device in the database
	                if( !isCascadeSwitchInDatabase(listConn, nPortId) )
	                {
	                    alSwitchesToRemove.add(mapSwitchInfo);
	                    continue;
	                }
	            }
            
                mapSwitchInfo.put(PORT_ID, nPortId);
                mapSwitchInfo.put(PORT_STRING, nPortId);
                mapSwitchInfo.put(PORT_LIST_STRING, ""+nPortId);
                
                // load cascade device from database if found
                UnitConnection uc = findKvmConnection(listConn, nPortId.intValue());
                if (uc == null)
                {
                    // no KVM connection on this port
                    continue;
                }
                
                // A target unit that is null or not a cascade device leaves the entry unchanged.
                Unit targetSideUnit = uc.getTargetSideUnit(db.transaction);
                if (targetSideUnit != null && targetSideUnit.isCascadeDevice(db.transaction))
                {
                    Object obj = hmProcessedSwitch.get(new Long(targetSideUnit.getOid()));
                    // For example, if ports 3 and 7 both lead to the same device, port 7 is added
                    // to port 3's set and the port 7 entry is removed.
                    if(obj != null)
                    {
                        // this cascade switch is already in the switch list - this is a multi-user switch
                        Map mapMultiUserSwitch = (Map) obj;
                        // update the port list with this new port
                        TreeSet tsPorts = (TreeSet) mapMultiUserSwitch.get(PORT_LIST);
                        tsPorts.add(mapSwitchInfo.get(PORT_ID));
                        alSwitchesToRemove.add(mapSwitchInfo);
                    }
                    else
                    {
                        String szName = targetSideUnit.getName();
                        mapSwitchInfo.put(UNIT_NAME, szName);
                        String szOid = ""+targetSideUnit.getOid();
                        mapSwitchInfo.put(UNIT_OID, szOid);
                            
                        // Overwrite switch type with the unit display type
                        String szDisplayType = targetSideUnit.getDisplayType();                          
                        // The device's display type from the database replaces the type reported
                        // by the appliance.
                        mapSwitchInfo.put(SWITCH_TYPE, szDisplayType);

                        // put the channel count in the map
                        String szType = targetSideUnit.getType();
                        if(isCascadeSwitchSupported(szType))
                        {
                            // The count comes from the resource key "cascade.<type>.outputs". An
                            // empty value leaves the appliance-reported count unchanged.
                            String szChannelCount = rb.getString("cascade." + szType + ".outputs");
                            if (szChannelCount.length() > 0)
                                mapSwitchInfo.put(CHANNEL_COUNT, new Integer(szChannelCount));
                        }
                        
                        // collect the ports of this switch, sorted
                        TreeSet portList = new TreeSet();
                        // The TreeSet keeps the ports sorted in ascending order, and duplicates
                        // collapse.
                        portList.add(nPortId);
                        mapSwitchInfo.put(PORT_LIST, portList);
                        hmProcessedSwitch.put(new Long(targetSideUnit.getOid()), mapSwitchInfo);
                    }
                }
            }
            
            // now remove all cascaded switches from the list
            for(int nSize=0; nSize<alSwitchesToRemove.size(); nSize++)
            {
                listSwitchInfo.remove(alSwitchesToRemove.get(nSize));
            }
            
            
            // finish multi-user switch port lists by adding PORT_STRING and PORT_LIST_STRING
            Iterator iter1 = listSwitchInfo.iterator();
            while (iter1.hasNext())
            {
                Map mapSwitchInfo = (Map) iter1.next();
                
                // Only entries linked to a cascade device have a PORT_LIST. All other entries keep
                // their single-port values.
                TreeSet set = (TreeSet)mapSwitchInfo.get(PORT_LIST);
                if(set != null)
                {
                    // convert to ArrayList
                    ArrayList alPortList = new ArrayList(set);
                    String szPortList = CascadeSwitchDefinition.formatList(alPortList);
                    // The first element of the sorted set is the lowest port, so {3,7} gives a
                    // port id of 3.
                    mapSwitchInfo.put(PORT_ID, alPortList.get(0)); // use first port as port id
                    mapSwitchInfo.put(PORT_STRING, szPortList);
                    
                    // create a comma-separated portId list as well
                    String szPortIds = "";
                    // Each port is appended with a preceding comma, so {3,7} gives ",3,7".
                    Iterator iter3 = alPortList.iterator();
                    while (iter3.hasNext())
                    {
                        szPortIds += "," + (Integer) iter3.next();
                    }

                    mapSwitchInfo.put(PORT_LIST_STRING, szPortIds);
                }
            }
        }
        catch (SQLException sqle)
        {
            // Any database failure discards the whole list by returning false.
            Trace.logError(TRACE_CONTEXT, "Switch list values not loaded", sqle);
            errors.add(
                ActionErrors.GLOBAL_ERROR,
                new ActionError("errors.db"));
            return false;
        }
        
        return true;
    }    
    
    
    /**
     * Returns the first connection whose user port matches and whose type is 1, or null if there
     * is none.
     */
    protected UnitConnection findKvmConnection(List listConnections, int nPortId)
    {
        Iterator iter = listConnections.iterator();
        while (iter.hasNext())
        {
            UnitConnection uc = (UnitConnection) iter.next();
            int nUserPort = uc.getUserPort();
            int nType = uc.getType();
            // connection type 1 is a KVM connection
            if ((nUserPort == nPortId) && (nType == 1))
                return uc;
        }
        return null;
    }

    /**
     * Returns the first entry whose PORT_ID equals the port, or null. Every entry must carry an
     * Integer PORT_ID.
     */
    protected Map findSwitchOnPort(List listSwitchInfo, int nPortId)
    {
        Iterator iter = listSwitchInfo.iterator();
        while (iter.hasNext())
        {
            Map mapSwitchInfo = (Map) iter.next();
            if(((Integer) mapSwitchInfo.get(PORT_ID)).intValue() == nPortId)
                return mapSwitchInfo;
        }
        return null;                
    }

    /**
     * Unlike findKvmConnection, this checks every matching type-1 connection until one leads to a
     * cascade device. It uses the lookups without a transaction, and an SQLException on one
     * connection just skips that connection.
     */
    private boolean isCascadeSwitchInDatabase(List listConn, Integer nPortId)
    {
        Iterator iter = listConn.iterator();
        while (iter.hasNext())
        {
            UnitConnection uc = (UnitConnection) iter.next();
            int nPort = uc.getUserPort();
            int nType = uc.getType();
            if ((nPortId.intValue() == nPort) && (nType == 1))
            {
                try 
                {
                    Unit target = uc.getTargetSideUnit();
                    if(target != null && target.isCascadeDevice())
                        return true;
                }
                catch (SQLException sqle) 
                {
                }
            }
        }
        return false;
    }
    

    /**
     * Re-reads the comma-separated cascade.kvm.types list on each call. Tokens are compared
     * exactly, case-sensitively and without trimming, so a null type never matches.
     */
    private boolean isCascadeSwitchSupported(String szType)
    {
        boolean bIsSupported = false;
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        String szSupportedTypes = rb.getString("cascade.kvm.types");

        StringTokenizer st = new StringTokenizer(szSupportedTypes, ",");
        while (st.hasMoreTokens())
        {
            String szSupportedType = st.nextToken();
            if(szSupportedType.equals(szType))
            {
                bIsSupported = true;
                break;
            } 
        }
        return bIsSupported;
    }            
}
