/*
 * Builds the list of launchable tool actions for a unit by asking an add-on plugin, reached
 * through the Nmm's tool interface, which tools apply, then filtering and converting each tool
 * description into a ToolAction. Instances come only from createFeature, which gathers the tool
 * metadata and the unique NMM id once; getToolActions reads both on every call. Each plugin tool
 * map is validated, turned into a Redirection, checked for validity against the connection or unit
 * and against rights rules, and matched with its ToolData. It is then dispatched on the
 * redirection's class to one of several ToolAction factories. isToolSupported is a separate yes/no
 * query to the same plugin interface.
 */
package com.valtarex.dsview.server.nmms.toolaction;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.ToolInterface;
import com.valtarex.dsview.external.nmmapi.redirection.AvctGenericRedirection;
import com.valtarex.dsview.external.nmmapi.redirection.AvctRedirection;
import com.valtarex.dsview.external.nmmapi.redirection.AvctSSHRedirection;
import com.valtarex.dsview.external.nmmapi.redirection.AvctWebStartRedirection;
import com.valtarex.dsview.external.nmmapi.redirection.Redirection;
import com.valtarex.dsview.server.auth.RightsHelper;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.ToolAction;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.AddOnFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmElementFeatureInterface;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.ToolActionFeatureInterface;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.Identity;
import com.valtarex.dsview.server.util.nmm.NmmExceptionHelper;
import com.valtarex.dsview.server.util.nmm.RedirectionHelper;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmConnectionPathHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitInfo;
import com.valtarex.dsview.server.util.nmm.mapping.ToolHelper;
import com.valtarex.dsview.server.util.nmm.metadata.ElementCapability;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;
import com.valtarex.dsview.server.util.nmm.metadata.ToolData;
import com.valtarex.dsview.server.util.nmm.metadata.Tools;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.w3c.dom.Element;

public class AddOnToolActionSupport implements ToolActionFeatureInterface
{
    /**
     * Tag passed to every trace and debug message from this class.
     */
    private static final String TRACE_CONTEXT = "AddOnToolActionSupport";
    
    /**
     * The Nmm whose feature interfaces and tool plugin are queried; set once by the constructor
     * and read by every instance method.
     */
    protected Nmm m_nmm;
    /**
     * Tool metadata keyed by tool id, as returned by the add-on interface in createFeature;
     * getToolActions looks up each plugin tool here and drops tools with no entry.
     */
    protected Tools m_Tools;
    /**
     * Id built from the NMM identity's nmmId and domain; getResource uses it as the prefix for
     * resource keys.
     */
    protected String m_szUniqueNmmId;
    
    /**
     * Private, so instances can only come from createFeature.
     */
    private AddOnToolActionSupport()
    {
    }
    
    /**
     * The parameter shadows the field of the same name, which is why the assignment below uses
     * this.
     */
    private AddOnToolActionSupport(Nmm nmm, String m_szUniqueNmmId, Tools tools)
    {
        if (Trace.isTraceEnabled())
        {
            Trace.logInfo(TRACE_CONTEXT, "AddOnToolActionSupport()");
        }
        
        m_nmm = nmm;
        m_Tools = tools;
        this.m_szUniqueNmmId = m_szUniqueNmmId;
    }
    
    /**
     * Does nothing beyond logging; all setup happens in createFeature, so an instance works
     * without this call.
     */
    public void init(Nmm nmm, Element interfaceElement)
        throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT, "init()");
    }
    
    /**
     * Returns null rather than throwing when any step fails: no AddOn interface, ToolInterface not
     * supported, or an NmmOperationException while reading tool data or identity. Each failure is
     * logged through DebugHelper first.
     */
    public static ToolActionFeatureInterface createFeature(Nmm nmm)
    {
        if (Trace.isTraceEnabled())
        {
            Trace.logInfo(TRACE_CONTEXT, "createFeature()");
        }
        
        Tools toolsXML = null;
        String nmmId = null;
        
        AddOnFeatureInterface aofi =
            (AddOnFeatureInterface) nmm
                .getFeatureInterface("AddOn");
        if (aofi == null)
        {
            String szMsg = "Unable to create Add-On Tool Feature Interface";
            DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, szMsg);
            return null;
        }

        // check if we support the addOn tool interface
        try
        {
            // Checked before any tool data is read, so an NMM without the plugin interface yields
            // no feature at all.
            if (!NmmInterfaceHelper.isInterfaceSupported(nmm,
                ToolInterface.class.getName()))
            {
                String szMsg =
                    "The Add-On Tool Feature Interface is not supported";
                DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, szMsg);
                return null;
            }

            // May be null; the trace listing below is then skipped and the null is still handed to
            // the new instance.
            toolsXML = aofi.getToolData();

            if (toolsXML != null && Trace.isTraceEnabled())
            {
                // Walks the tool ids only for tracing; the iterator is not kept.
                Iterator viewers = toolsXML.toolIdIterator();
                while (viewers.hasNext())
                {
                    String name = (String) viewers.next();
                    String szMsg = "A viewer has been found: " + name;
                    DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, szMsg);
                }
            }
        }
        catch (NmmOperationException noe)
        {
            String szMsg = "Unable to access viewer information";
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg, noe);
            return null;
        }
        
        try
        {
            // Both the nmmId and the domain properties of the identity feed the unique id.
            Identity identity = aofi.getIdentityData();
            nmmId = NmmHelper.getUniqueNmmId(identity
                .getProperty("nmmId"), identity
                .getProperty("domain"));
        }
        catch (NmmOperationException noe)
        {
            String szMsg = "Unable to get NMM identity information";
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg, noe);
            return null;
        }
        
        return new AddOnToolActionSupport(nmm, nmmId, toolsXML);
    }
    
    /**
     * Returns false without asking the plugin when no tool interface is found or the unit yields
     * an empty info map. A DSViewException from the plugin is logged and rethrown wrapped as an
     * NmmOperationException.
     */
    public boolean isToolSupported(String szToolType, Unit unit) 
        throws NmmOperationException
    {
        boolean bIsSupported = false;
        
        try
        {
            ToolInterface ti = NmmInterfaceHelper.getToolInterface(m_nmm);
            if (ti != null)
            {
                Map unitInfoMap = new NmmUnitInfo(m_nmm,unit).getData();
                if (!unitInfoMap.isEmpty())
                    bIsSupported = ti.isToolSupported(szToolType, unitInfoMap);
            }
        }
        catch (DSViewException de)
        {
            String szMsg = "The given operation " + szToolType + " is not supported";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, de);
            throw NmmExceptionHelper.nmmException(szMsg, de);
        }
        
        return bIsSupported;
    }
    
    /**
     * Never returns null: every early failure yields Collections.EMPTY_LIST, which is immutable.
     * With connection paths the plugin is asked once per path and the results merged; without them
     * the unit's own info serves as both controller and target. The merged list is then filtered
     * and converted tool by tool, and a tool failing any check is skipped rather than aborting the
     * call.
     */
    public List getToolActions(TransactionManager tzm, Unit unit, List connectionPaths)
    {
        if (Trace.isTraceEnabled())
        {
            Trace.logInfo(TRACE_CONTEXT, "getToolActions()");
        }
        
        Map controllerMap = null;
        Map targetMap = null;
        // controller is never reassigned, so it is always the passed unit; target is replaced by
        // the first connection path's target device when paths are given.
        Unit controller = unit;
        Unit target = unit;
        ConnectionPath cp = null;
        // These -1 values mark that no connection path was supplied; later branches test for them.
        long connectionOid = -1;
        int connectionType = -1;
        int nConnectionInternalValue = -1;
        
        // The tool interface is fetched on each call rather than cached in a field.
        ToolInterface addOnTool = NmmInterfaceHelper.getToolInterface(m_nmm);
        if (addOnTool == null)
        {
            String szMsg = "Unable to find tool interface";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
            return Collections.EMPTY_LIST;
        }
        
        // Stays null if every path fails or returns an empty list, which ends the call with an
        // empty result.
        List nmmToolList = null;
        
        // if connection path is supplied then find all the tools for all the
        // connection paths
        if (connectionPaths != null && connectionPaths.size() > 0)
        {
            try
            {
                // get tools for each connection
                for (Iterator iter = connectionPaths.iterator(); iter.hasNext();)
                {
                    ConnectionPath cpToTarget = (ConnectionPath)iter.next();
                    controllerMap = NmmConnectionPathHelper.getControllerMap(m_nmm, cpToTarget);
                    targetMap = NmmConnectionPathHelper.getTargetMap(m_nmm, cpToTarget);
                    // The target-side segment type of each path becomes the tag on tools first
                    // seen on that path.
                    connectionType = cpToTarget.getTargetSideSegment().getType();
                    List nmmToolListOneConnPath = new ArrayList();
                    
                    try
                    {
                        // A failure for one path is logged and that path skipped, so the other
                        // paths can still contribute tools.
                        nmmToolListOneConnPath= addOnTool.getToolList(controllerMap, targetMap);
                    }
                    catch (Exception dx)
                    {
                        String szMsg = "Unable to get tools for connection path: "
                            + cpToTarget.toString();
                        DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, dx);
                        continue;
                    }
                    
                    // The first non-empty list becomes the main list itself, and every later new
                    // tool is appended to it.
                    if (nmmToolList == null)
                    {
                        if (!nmmToolListOneConnPath.isEmpty())
                        {
                            // found a non-empty tool list
                            nmmToolList = nmmToolListOneConnPath; 

                            // Each tool map is tagged under the Integer key 0 with its path's
                            // connection type as a decimal string; the cast requires each entry to
                            // be a HashMap.
                            for (Iterator iterTools = nmmToolList.iterator(); iterTools.hasNext();)
                                ((HashMap)iterTools.next()).put(0, connectionType + "");
                        }
                    }
                    else
                    {
                        for (Iterator iterTools = nmmToolListOneConnPath.iterator(); iterTools.hasNext();)
                        {
                            HashMap hmTool = (HashMap)iterTools.next();
                            // Maps are compared entry by entry, ignoring the key 0 tag already
                            // put on maps in the main list.
                            if (!containsTool(nmmToolList, hmTool))
                            {
                                // found a tool that doesn't exist in main list
                                hmTool.put(0, connectionType + "");
                                // Example: path A returns tools {x} and path B returns {x, y}; x
                                // from B matches once key 0 is ignored, so only y is added, tagged
                                // with B's connection type.
                                nmmToolList.add(hmTool);
                            }
                        }
                    }
                }
                
                // Connection type, target device and segment oid come only from the first path and
                // apply to every tool, even tools first found on a later path.
                cp = (ConnectionPath)connectionPaths.get(0);
                nConnectionInternalValue = cp.getTargetSideSegment().getType();
                target = cp.getTargetDevice();
                connectionOid = cp.getTargetSideSegment().getOid();
            }
            catch (NmmOperationException noe)
            {
                String szMsg = "Unable to get connection path information";
                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, noe);
                return Collections.EMPTY_LIST;
            }
        }
        else
        {
            // Without paths no tool map gets the key 0 tag, so the tag checks below see null.
            controllerMap = new NmmUnitInfo(m_nmm,unit).getData();
            targetMap = controllerMap;
            
            try
            {
                nmmToolList = addOnTool.getToolList(controllerMap, targetMap);
            }
            catch (Exception dx)
            {
                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, 
                        "Exception thrown by plugin for getToolList().", dx);
                return Collections.EMPTY_LIST;
            }
        }
        
        if (nmmToolList == null)
            return Collections.EMPTY_LIST;

        List toolActions = new ArrayList();
        
        // build the tool action list
        for (Iterator iter = nmmToolList.iterator(); iter.hasNext(); )
        {
            // Reset per tool so values never carry over between iterations; connectionOid,
            // declared outside the loop, is the exception.
            String url = "";
            int type = -1;
            String szToolType = null;
            ToolData toolData = null;
            String displayType = null;
            String classification = null;
            
            Object obj = iter.next();
            if (!(obj instanceof Map))
            {
                String szMsg = "The information for each tool must be defined a Map object";
                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                continue;
            }
            
            Map toolMap = (Map)obj;
            Redirection redir;
            
            try
            {
                // validateMap and the redirection lookup both throw NmmOperationException, which
                // the catch below turns into skipping this tool.
                validateMap(toolMap);
                redir = ToolHelper.getRedirection(toolMap);
                
                // appliance tools point at the controller itself
                if (toolMap.get(0) != null && Integer.parseInt(toolMap.get(
                    0).toString()) == 21)
                {
                    url = RedirectionHelper.getUrl(redir, controller, controller, cp, null);
                }
                else
                {
                    url = RedirectionHelper.getUrl(redir, target, controller, cp, null);
                }
                
                // The tool key links the plugin's map to the validity checks and to the ToolData
                // lookup in m_Tools.
                szToolType = ToolHelper.getToolKey(toolMap);
                
                // -1 here means no connection path was given, so validity is judged against the
                // unit alone; otherwise it is judged against the first path's connection type.
                if (nConnectionInternalValue == -1)
                {
                    Trace.logInfo(TRACE_CONTEXT,"tools for appliance");
                    boolean isValidConnectionTool = TypeUtil.isValidTool(tzm, szToolType, unit);
                    if (isValidConnectionTool == false)
                    {
                        continue;
                    }
                }
                else 
                {
                    Trace.logInfo(TRACE_CONTEXT,"tools for connection or target");
                    boolean isValidConnectionTool = TypeUtil.isValidConnectionTool(tzm, m_nmm, nConnectionInternalValue, szToolType);
                    try
                    {
                        // A kvmSession tool that is invalid for the path's connection type gets a
                        // second chance when the target is a computer card. Validity is rechecked
                        // against the internal value of the type mapped from the external value
                        // BladeKVM, and on success the URL is rebuilt from target and controller,
                        // replacing the one chosen above.
                        if (isValidConnectionTool == false && target != null
                            && target.isComputerCard(tzm)
                            && szToolType
                                .equals("kvmSession"))
                        {
                            TypeMapping extConn = TypeMapping
                                .findTypeByExternalValue(
                                    2,
                                    1,
                                    "BladeKVM");
                            if (extConn != null)
                            {
                                isValidConnectionTool = TypeUtil
                                    .isValidConnectionTool(tzm, m_nmm,
                                        extConn.getInternalValue(), szToolType);
                                if (isValidConnectionTool)
                                {
                                    url = RedirectionHelper.getUrl(redir, target, controller, cp, null);
                                }
                            }
                        }
                    }
                    catch(SQLException sqe)
                    {
                        // A database error is only logged; the earlier validity result stands.
                        Trace.logError(TRACE_CONTEXT, 
                            "Database error on isComputerCard", sqe);
                    }
                   
                    // An invalid tool is dropped only when it carries a key 0 tag other than 21; a
                    // tool tagged 21 survives, and so does an untagged one.
                    if (isValidConnectionTool == false
                        && toolMap.get(0) != null
                        && Integer.parseInt(toolMap.get(0).toString()) != 21)
                    {
                        continue;
                    }
                }

                // Lookup by tool key; a null result is handled after the try.
                toolData = m_Tools.getData(szToolType);
            }
            catch (NmmOperationException noe)
            {
                String szMsg = "Unable to extract information from Map that contains viewer information";
                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, noe);
                continue;
            }
            
            if (toolData == null)
            {
                String szMsg = "There is no viewer information for tool: " + szToolType;
                DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
                continue;
            }
            
            String nmmRightsRule = toolData.getRightsRule();
            // A null or empty rule lets the tool through. Otherwise the tool is kept if either the
            // unit-level rule check or the NMM-level check against controller and target passes.
            if (nmmRightsRule != null && nmmRightsRule.length() > 0)
            {
               if (!RightsHelper.isRightsRuleApplicable(nmmRightsRule, unit) 
                   && !RightsHelper.isNmmRightsRuleApplicable(nmmRightsRule, controller, target))
               {
                   continue;
               }
            }
            
            // The instanceof tests run in this order and the first match wins, so each specific
            // redirection type is handled before the general AvctRedirection branch.
            if (redir instanceof AvctGenericRedirection)
            {
                AvctGenericRedirection avctRedir = (AvctGenericRedirection)redir;
                // Generic viewers must be described as avctGeneric in the tool metadata; any
                // mismatch is logged and the tool skipped.
                if (!"avctGeneric".equals(toolData.getType()))
                {
                    String szMsg = "Invalid tool type for generic viewer: " + toolData.getType();
                    DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                    continue;
                }
                
                displayType = getDisplayType(toolData);
                
                // With no connection path, connectionOid is still -1 unless a web-start tool
                // earlier in the loop replaced it, so the action may carry the string -1.
                String avctConnectionOid = Long.toString(connectionOid);
                // Generic redirections that name their own target oid are skipped; only those
                // without one yield an action.
                if (avctRedir.hasTargetOid())
                    continue;
                
                ToolAction action = ToolAction.createGenericViewerToolAction(displayType, avctConnectionOid, avctRedir.getViewerCommand(), avctRedir.getCmdLineArgs());
                toolActions.add(action);
                
            }
            else if (redir instanceof AvctWebStartRedirection)
            {
                int nSubToolType = -1;
                
                AvctWebStartRedirection wsRedir = (AvctWebStartRedirection)redir;
                displayType = getDisplayType(toolData);
                
                // The title comes from the resource bundle under the NMM-prefixed key, as built in
                // getResource.
                String wsTitle = getResource(wsRedir.getTitleKey());
                
                
                // get tool type
                try
                {
                    // Both values come from the same TypeUtil lookup, so the sub tool type equals
                    // type here.
                    type = getType(unit, toolData);
                    nSubToolType = getSubToolTypeInternalValue(toolData, unit);
                }
                catch (NmmOperationException noe)
                {
                    String szMsg = "Unable to get tool type";
                    DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, noe);
                    continue;
                }
                
                // Falls back to the controller's oid when no path supplied one; the assignment
                // also changes connectionOid for every later tool in this call.
                if (connectionOid == -1)
                    connectionOid = controller.getOid();
                
                String avctConnectionOid = Long.toString(connectionOid);
                
                String szMsg = getWebStartTrace(wsRedir);
                DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
                
                ToolAction action = ToolAction.createWebStartToolAction(type, displayType, avctConnectionOid, wsRedir.getClassName(), 
                    wsRedir.getJarName(), wsRedir.getArguments(), wsTitle);
                    
                // -1 means the lookup found no internal value, so no sub tool type is set.
                if (nSubToolType != -1)
                {
                    action.setSubToolType(Integer.toString(nSubToolType));
                }
                toolActions.add(action);
            }
            else if (redir instanceof AvctSSHRedirection)
            {
                // A null action means the SSH tool was rejected, and it is left out without a log
                // message.
                ToolAction action = getSSHToolAction((AvctSSHRedirection)redir, connectionOid, toolData, unit);
                
                if (action != null)
                {
                    toolActions.add(action);
                }
            }
            else if (redir instanceof AvctRedirection)
            {
                AvctRedirection avctRedir = (AvctRedirection)redir;
                
                String avctConnectionOid = Long.toString(connectionOid);
                // Here a target oid from the redirection replaces the connection oid, whereas the
                // generic and SSH branches skip such redirections.
                if (avctRedir.hasTargetOid())
                    avctConnectionOid = avctRedir.getTargetid();
                
                // Exclusive support is checked for the avctKvm connection element, whatever the
                // redirection's own type is.
                boolean bSupportsExclusive = isExclusiveSessionSupported("avctKvm");
                ToolAction action = new ToolAction(avctRedir.getType(), avctConnectionOid, bSupportsExclusive);
                
                toolActions.add(action);
            }
            else 
            {
                // Plain URL tools rely on the URL computed near the top of the try; a null URL
                // means the redirection could not be mapped.
                if (url == null)
                {
                    DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, "Redirection Object Could Not Be Made Into a valid URL: " + redir);
                    continue;
                }
                
                // get viewer details
                if (toolData == null)
                {
                    String szMsg = "There is no viewer information for tool: " + szToolType;
                    DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
                    continue;
                }
                classification = toolData.getClassification();
                Trace.logInfo(TRACE_CONTEXT, "Processing tool of classification: " + classification);
                displayType = getDisplayType(toolData);
                
                // get tool type
                try
                {
                    type = getType(unit, toolData);
                }
                catch (NmmOperationException noe)
                {
                    String szMsg = "Unable to get viewer type";
                    DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, noe);
                    continue;
                }
                
                Trace.logInfo(TRACE_CONTEXT, "Viewer type: " + displayType);
                Trace.logInfo(TRACE_CONTEXT, "Adding session type: " + type);
                
                // Unlike the other branches, this action carries the classification and URL rather
                // than a connection oid.
                ToolAction action = new ToolAction(type, classification, displayType, url);

                toolActions.add(action);

            }
        }
        
        return toolActions;
    }
    
    /**
     * Returns null instead of throwing in three cases: the redirection names a target oid, the
     * tool type lookup gives -1, or that lookup throws. Example: an internal value of 7 produces
     * an action with sub tool type SSH_7 and exclusive sessions turned off.
     */
    private ToolAction getSSHToolAction(AvctSSHRedirection redir, long connectionOid, ToolData toolData, Unit unit)
    {
        ToolAction action = null;
        try
        {
            AvctSSHRedirection avctRedir = redir;
            String avctConnectionOid = Long.toString(connectionOid);
            if (avctRedir.hasTargetOid())
            {
                return null;
            }
           
            int nToolType = TypeUtil.getToolInternalValue(toolData.getType(), unit);
            if (nToolType == -1)
            {
                return null;
            }

            action = new ToolAction(nToolType, avctConnectionOid, false);
            
            String subToolType = "SSH_" + nToolType;
            
            action.setSubToolType(subToolType);
        }
        catch (NmmOperationException nmm)
        {
            
        }
        
        return action;
    }
    
    /**
     * Compares copies with the key 0 tag removed, so neither the candidate map nor the list
     * entries change. Example: {0="5", id=a} in the list matches a candidate {0="9", id=a},
     * because both become {id=a}.
     */
    private static boolean containsTool(List toolList, Map tool)
    {
        Map candidate = new HashMap(tool);
        candidate.remove(0);
        for (Iterator iter = toolList.iterator(); iter.hasNext();)
        {
            Map existing = new HashMap((Map)iter.next());
            existing.remove(0);
            if (existing.equals(candidate))
                return true;
        }
        return false;
    }
    
    /**
     * Returns the same value getType gives for the same arguments.
     */
    private int getSubToolTypeInternalValue(ToolData toolData, Unit unit) throws NmmOperationException
    {
      
       return TypeUtil.getToolInternalValue(toolData.getType(), unit);
        
    }
    
    /**
     * Maps the tool metadata type to an internal value for the unit; the SSH path and the
     * web-start sub tool type treat -1 as no value.
     */
    private int getType(Unit unit, ToolData toolData) throws NmmOperationException
    {
        int type = TypeUtil.getToolInternalValue(toolData.getType(), unit);
        return type;
    }

    /**
     * A tool map passes only when its AvctClassification entry equals avctNmmToolData exactly. A
     * missing key or any other value is logged and thrown, which getToolActions turns into
     * skipping the tool.
     */
    private void validateMap(Map toolMap) throws NmmOperationException
    {
        // check that the viewer information is a valid type
        if (!toolMap.containsKey("AvctClassification") || 
            !"avctNmmToolData".equals(
                    toolMap.get("AvctClassification")))
        {
            String szMsg = "The expected classification must be of type: avctNmmToolData";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);
        }
    }
    
    /**
     * A null label gives a null display type without a bundle lookup.
     */
    private String getDisplayType(ToolData viewer)
    {
        // get viewer label:
        String baseKey = viewer.getLabel();
        if (baseKey == null)
            return null;
        return getResource(baseKey);
    }
    
    /**
     * The bundle key is the label or title key combined with the unique NMM id by
     * NmmHelper.getUniqueDataId; ResourceBundle.getString throws MissingResourceException when the
     * combined key is absent.
     */
    private String getResource(String key)
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        String val =  rb.getString(NmmHelper.getUniqueDataId(m_szUniqueNmmId, key));
        return val;
    }
    
    /**
     * Builds a one-line trace of class name, jar name, title key and arguments for the debug
     * output in getToolActions.
     */
    private String getWebStartTrace(AvctWebStartRedirection wsRedir)
    {
        // lets put some tracing details
        StringBuffer szTemp = new StringBuffer();
        StringBuffer msgBuff = new StringBuffer();
        
        msgBuff.append("AvcWebStartRedirection - className: ");
        msgBuff.append(wsRedir.getClassName());
        msgBuff.append("; jarName: ");
        msgBuff.append(wsRedir.getJarName());
        msgBuff.append("; titleKey: ");
        msgBuff.append(wsRedir.getTitleKey());
        
        msgBuff.append("; arguments: ");
        msgBuff.append(wsRedir.getArguments()); 
        
        return msgBuff.toString();
    }
    
    /**
     * Returns true only if the avctConnection element with the given name lists a capability whose
     * session support is avctExclusive, ignoring case. A missing element, a missing capability
     * list, or an NmmOperationException gives false.
     */
    private boolean isExclusiveSessionSupported(String szConnectionType)
    {
        boolean bExclusiveSupported = false;
        
        NmmElementFeatureInterface nefi = (NmmElementFeatureInterface)m_nmm.getFeatureInterface("NmmElement");
        try
        {
            ElementData ed = nefi.getElement("avctConnection", szConnectionType);
            if (ed != null)
            {
                List lCapabilities = ed.getCapabilities();
                if (lCapabilities != null)
                {
                    for(Iterator itr = lCapabilities.iterator(); itr.hasNext(); )
                    {
                        
                        ElementCapability ec = (ElementCapability)itr.next();
                        if ("avctExclusive".equalsIgnoreCase(ec.getSessionSupport()))
                        {
                            bExclusiveSupported = true;
                            break;
                        }
                    }
                }
            }
        }
        catch(NmmOperationException noe)
        {
            // ignore and return false
        }
        
        return bExclusiveSupported;
    }
}
