/*
 * Routes plugin requests about operations on managed entities to the controller plugin that owns
 * the controller unit, and reports outcomes to registered listeners. Each request finds the
 * controller unit's Nmm from the controller map's AvctOid, checks through NmmInterfaceHelper that
 * the plugin exposes OperationInterface and the needed method, and then calls it. Power on and off
 * for target devices with a power connection are first tried directly through the target's
 * PowerControl feature. Results go to listeners through notifyOfResult, except in
 * performOperation, which throws instead. The listener list is the mutable state shared between
 * calls and is guarded by its own monitor.
 */
package com.valtarex.dsview.server.service.nmm.api;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.NmmAddOnInterface;
import com.valtarex.dsview.external.nmmapi.OperationInterface;
import com.valtarex.dsview.external.nmmapi.PluginCommunicationsListener;
import com.valtarex.dsview.external.nmmapi.PluginCommunicationsService;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmMessage;
import com.valtarex.dsview.server.service.nmm.NmmMessageStatusListener;
import com.valtarex.dsview.server.service.nmm.NmmService;
import com.valtarex.dsview.server.service.nmm.NmmStatusListener;
import com.valtarex.dsview.server.service.nmm.PowerControlFeatureInterface;
import com.valtarex.dsview.server.util.nmm.NmmApiInvocationHandler;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;

import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PluginCommunicationServiceImpl implements PluginCommunicationsService, 
                                                        NmmMessageStatusListener,
                                                        NmmStatusListener,
                                                        DSViewConstantsInterface {

    /**
     * Prefix for every trace tag; methods append ":methodName" to it.
     */
    private String TRACE_CONTEXT = "PluginCommunicationServiceImpl";
    
    private final NmmApi m_nmmApi;
    /**
     * Read and changed only while synchronized on the list itself, so register, unregister and
     * notification never interleave.
     */
    private final List<PluginCommunicationsListener> m_listenerList;
    
    public PluginCommunicationServiceImpl(NmmApi nmmApi) {
        m_nmmApi = nmmApi;
        m_listenerList = new ArrayList<PluginCommunicationsListener>(1);
    }

    @Override
    public void register(PluginCommunicationsListener listener) {
        synchronized(m_listenerList) {
            m_listenerList.add(listener);
        }
    }

    @Override
    public void unregister(PluginCommunicationsListener listener) {
        synchronized(m_listenerList) {
            // A null listener is a request to drop every registered listener at once.
            if (listener == null) {
                m_listenerList.clear();
            } else {
                m_listenerList.remove(listener);
            }
        }
    }
    
    @Override
    public void isOperationSupportedByElement(
            String dsviewServerID,
            Object requestObj,
            Map controllerMap, 
            Map entityMap, 
            String szOperationId) {
        
        // Only the three generic PDU operations get the target-unit check. Any other operation id
        // goes straight to the controller plugin.
        if (szOperationId.equals("genericPduPowerOn") || 
                    szOperationId.equals("genericPduPowerOff") ||
                    szOperationId.equals("genericPduPowerCycle"))
        {
            try {
                // The entity map must hold a Long under AvctOid. A missing entry makes longValue()
                // throw NullPointerException, which the SQLException handler does not catch.
                Long targetOid = (Long) entityMap.get("AvctOid");
                Unit targetUnit = Unit.find(targetOid.longValue());
                // For a Alvibex MPX target with no power operation available, listeners are
                // notified with avctFailed and this returns. In every other
                // case, including an SQL failure, control falls through to the normal plugin
                // check.
                if(targetUnit.isAlvibexMPX() && !TypeUtil.isPowerOperationAvaliable(targetUnit)){
                    notifyOfResult(requestObj, "avctFailed", Collections.EMPTY_MAP);
                    return;
                }
            }catch(SQLException ex){
                Trace.logError(TRACE_CONTEXT + ":isOperationSupportedByElement", "SQL exception happpens " + ex);               
            }
        }
        
        // The answer is never returned; it goes to listeners. It stays avctFailed unless the
        // plugin confirms support, so a missing controller plugin also yields avctFailed.
        String status = "avctFailed";
        Trace.logInfo(TRACE_CONTEXT + ":isOperationSupportedByElement", "operation: " + szOperationId);
        
        Long controllerOid = (Long) controllerMap.get("AvctOid");
        Nmm controllerPlugin = getControllerPlugin(controllerOid);
        String controllerPluginName = NmmHelper.getPluginName(controllerPlugin);
        
        if (isOperationSupportedByPluginEntity(controllerPlugin, entityMap, szOperationId)) {
            status = "avctSuccess";
        }
        
        Trace.logInfo(TRACE_CONTEXT + ":isOperationSupportedByElement", "plugin: " + controllerPluginName
                + " operation: " + szOperationId
                + " support status: " + status);
        
        notifyOfResult(requestObj, status, Collections.EMPTY_MAP);
    }
    
    /**
     * Makes four checks in order: the plugin exists, it declares isOperationSupportedByElement,
     * its OperationInterface can be obtained, and the plugin answers true. The first check that
     * fails, or a DSViewException from the plugin, gives false, so callers only ever see true or
     * false.
     */
    private boolean isOperationSupportedByPluginEntity(Nmm controllerPlugin, Map entityMap, String szOperationId) {

        String pluginName = NmmHelper.getPluginName(controllerPlugin);

        if(Trace.isTraceEnabled()) {        
            Trace.logInfo(TRACE_CONTEXT + ":isOperationSupportedByPluginEntity", 
                    "Operation: " + szOperationId
                    + " Plugin: " + pluginName);
        }

        if (controllerPlugin == null) {
            Trace.logError(TRACE_CONTEXT + ":isOperationSupportedByPluginEntity",
                           "Unable to find plugin for plugin: " + pluginName);
            return false;
        }
        // The declaration is checked before the interface is fetched, so a plugin that does not
        // implement the method is never asked.
        if (!NmmInterfaceHelper.isMethodSupported(controllerPlugin, OperationInterface.class, 
                "isOperationSupportedByElement")) {
            Trace.logError(TRACE_CONTEXT + ":isOperationSupportedByPluginEntity",
                    "Controller plugin " + pluginName
                    + " does not support isOperationSupportedByElement()");
            return false;
        }
        OperationInterface oif = NmmInterfaceHelper.getOperationInterface(controllerPlugin);
        if (oif == null) {
            Trace.logError(TRACE_CONTEXT + ":isOperationSupportedByPluginEntity",
                    "Unable to retrieve OperationInterface for plugin " + pluginName);
            return false;
        }
        try {
            if (oif.isOperationSupportedByElement(szOperationId, entityMap)) {
                return true;
            }
        } catch (DSViewException dx) {
            Trace.logError(TRACE_CONTEXT + ":isOperationSupportedByPluginEntity",
                    "Unable to determine if operation is supported for plugin " + pluginName, 
                    dx);
            return false;
        } 
        return false;
    }
    
    @Override
    public void performOperation(
            String dsviewServerID,
            Object requestObj,
            Map controllerMap, 
            Map entityMap, 
            String szOperationId)
        throws DSViewException
    {       
        // Unlike the other request methods, this one reports problems by throwing DSViewException
        // rather than notifying listeners.
        Trace.logInfo(TRACE_CONTEXT + ":performOperation", "operation: " + szOperationId);
        
        Long controllerOid = (Long) controllerMap.get("AvctOid");
        Nmm controllerPlugin = getControllerPlugin(controllerOid);
        String controllerPluginName = NmmHelper.getPluginName(controllerPlugin);
        
        if (!isOperationSupportedByPluginEntity(controllerPlugin, entityMap, szOperationId)) {
            throw new DSViewException("Controller plugin " + controllerPluginName
                        + " does not support operation: " + szOperationId);
        }
        if (!NmmInterfaceHelper.isMethodSupported(controllerPlugin, OperationInterface.class,
                "performOperation")) {
            throw new DSViewException("Controller plugin " + controllerPluginName
                        + " does not support performOperation()");
        }
        OperationInterface oif = NmmInterfaceHelper.getOperationInterface(controllerPlugin);
        
        if (oif == null) {
            throw new DSViewException("Unable to retrieve OperationInterface for plugin " + controllerPluginName);
        }
        // Only the three avctPower operations are forwarded. For example, genericPduPowerOn passes
        // the plugin's support check but still ends in the "not supported" exception below.
        if (szOperationId.equals("avctPowerOn") ||
            szOperationId.equals("avctPowerOff") ||
            szOperationId.equals("avctPowerCycle")) {
            try {
                oif.performOperation(controllerMap, entityMap, szOperationId);
            } catch (DSViewException e) {
                // The plugin's exception is kept as the cause, and the entity map is printed in
                // the message to identify the target.
                throw new DSViewException("Unable to perform operation "
                        + szOperationId + " in plugin " + controllerPluginName
                        + " for entity " + entityMap, e);
            }
        } else { 
            throw new DSViewException("Operation " + szOperationId + " not supported in " + TRACE_CONTEXT);
        }
    }
    
    @Override
    public void performOperationWithStatus(
            String dsviewServerID,
            Object requestObj, //requestID
            Map controllerMap, 
            Map entityMap, 
            Map infoMap, 
            String szOperationId)    
    {
        Trace.logInfo(TRACE_CONTEXT + ":performOperationWithStatus", "operation: " + szOperationId);
        
        // The direct power path applies only to on and off. avctPowerCycle and the generic PDU
        // operations always go through the controller plugin.
        if (szOperationId.equals("avctPowerOn") || szOperationId.equals("avctPowerOff")){
            ArrayList categories = (ArrayList)entityMap.get("AvctCategory");
            // Only entities categorised as target devices can be powered directly through their
            // own Nmm.
            if (categories != null && categories.contains("avctCategoryTargetDevice")){
                try {
                    Long targetOid = (Long) entityMap.get("AvctOid");
                    Unit targetUnit = Unit.find(targetOid.longValue());
                    
                    List controllerConnectionList = UnitConnection.findAllByTargetSideUnit(targetUnit);
                    boolean hasPowerConnection = false;
                    for (Iterator it = controllerConnectionList.iterator(); it.hasNext(); ) {
                        UnitConnection ucon = (UnitConnection)it.next();
                        // type 3 is a power connection
                        if (ucon.getType() == 3){
                            hasPowerConnection = true;
                            break;
                        }
                    }
                    // If there is no power connection, no Nmm, or no PowerControl feature, control
                    // falls through to the controller plugin path below. The direct
                    // powerOn/powerOff path notifies listeners of its result before it returns.
                    if (hasPowerConnection){
                        Nmm nmm = targetUnit.getNmm();
                        if (nmm != null){
                            PowerControlFeatureInterface pcfi = (PowerControlFeatureInterface) nmm.getFeatureInterface("PowerControl");
                            if (pcfi != null){
                                boolean bDone;
                                if (szOperationId.equals("avctPowerOn")){
                                    bDone = pcfi.powerOn(targetUnit);
                                }else{
                                    bDone = pcfi.powerOff(targetUnit);
                                }
                                if (bDone){
                                    notifyOfSuccess(requestObj, null);
                                }else{
                                    notifyOfFailure(requestObj, "Unable to perform operation " + szOperationId, null);
                                }
                                return;
                            }
                        }
                    }
                } catch (SQLException ex) {
                    // A database failure is logged here, and the request still falls through to
                    // the controller plugin path.
                    Logger.getLogger(PluginCommunicationServiceImpl.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
                
        Long controllerOid = (Long) controllerMap.get("AvctOid");
        Nmm controllerPlugin = getControllerPlugin(controllerOid);        
        String controllerPluginName = NmmHelper.getPluginName(controllerPlugin);
        
        // Every failure from here on is reported through notifyOfFailure and then returns, so each
        // request produces exactly one listener response.
        if (!isOperationSupportedByPluginEntity(controllerPlugin, entityMap, szOperationId)) {
            String msg = "Controller plugin " + controllerPluginName
                    + " does not support operation: " + szOperationId;
            notifyOfFailure(requestObj, msg, null);
            return;
        }
        
        // When the plugin does not declare performOperationWithStatus, the request is served by
        // performOperation. That repeats the plugin lookup and support check, and it accepts only
        // the avctPower operations. A generic PDU operation therefore ends here as a failure
        // wrapping the "not supported" exception.
        if (!NmmInterfaceHelper.isMethodSupported(controllerPlugin, OperationInterface.class,
                    "performOperationWithStatus")) {
            //performOperation() can be used to service performOperationWithStatus() 
            try {
                performOperation(dsviewServerID, requestObj, controllerMap, entityMap, szOperationId);
                notifyOfSuccess(requestObj, null);
            } catch (DSViewException dx) {
                notifyOfFailure(requestObj, "performOperationWithStatus() is unable to call performOperation()", dx);
            }
            return;
        }
        OperationInterface oif = NmmInterfaceHelper.getOperationInterface(controllerPlugin);
        if (oif == null) {
            String msg = "Unable to retrieve OperationInterface for plugin " + controllerPluginName;
            notifyOfFailure(requestObj, msg, null);
            return;
        }
        // This path accepts six operation ids, three more than performOperation. Any other id that
        // the plugin claims to support is still reported as a failure.
        if (szOperationId.equals("avctPowerOn") ||
            szOperationId.equals("avctPowerOff") ||
            szOperationId.equals("avctPowerCycle") ||
            szOperationId.equals("genericPduPowerOn") ||
            szOperationId.equals("genericPduPowerOff") ||
            szOperationId.equals("genericPduPowerCycle")) {
            try {
                // The plugin's response map is passed on as given. A null or empty map is replaced
                // by a map holding only the avctSuccess status (see notifyOfSuccess).
                Map response = oif.performOperationWithStatus(controllerMap, entityMap, infoMap, szOperationId);
                notifyOfSuccess(requestObj, response);
            } catch (DSViewException ex) {
                String msg = "Unable to perform operation "
                        + szOperationId + " in plugin " + controllerPluginName
                        + " for entity " + entityMap;
                notifyOfFailure(requestObj, msg, ex);
            }
        } else {
            String msg = "Operation " + szOperationId + " not supported in " + TRACE_CONTEXT;
            notifyOfFailure(requestObj, msg, null);
        } 
    }
    
    @Override
    public void getExtendedData(
            String dsviewServerID,
            Object requestObj,
            Map controllerMap, 
            Map entityMap, 
            Map infoMap)    
    {
		// The request is queued to the NmmService message dispatcher instead of being answered on
		// this thread, and this service is passed in as the message's listener. The method returns
		// before any result exists.
		NmmMessage nmmMessage = new NmmMessage(
				dsviewServerID,
				requestObj,
				controllerMap,
				entityMap,
				infoMap,
				this);

		NmmService.getInstance().getNmmMessageDispatcher().addNmmMessage(nmmMessage);
    }

    @Override
    public void notifyOfResult(NmmMessage message, String status, Map result) {
        // The message's request id is used as the request object, so queued requests reach
        // listeners the same way as direct ones.
        notifyOfResult(message.getRequestID(), status, result);
    }

    /**
     * Notifies the registered listeners of the result of a request.
     */
    @Override
    public void notifyOfResult(Object requestObject, String status, Map result) {
        // The lock stays held while every listener's response runs, so register and unregister on
        // other threads wait until notification ends.
        synchronized(m_listenerList) {
            for (PluginCommunicationsListener listener : m_listenerList) {
                try {
                    // The Nmm and its add-on interface are looked up again for each listener, and
                    // each listener gets a fresh proxy.
                    NmmAddOn nmm = (NmmAddOn)m_nmmApi.getNmm();
                    NmmAddOnInterface addonInterface = nmm.getNmmAddOnInterface();
                    
                    NmmApiInvocationHandler invocationHandler = 
                            new NmmApiInvocationHandler(nmm, listener, "PluginCommunicationsListener");
                    // The listener is called through a dynamic proxy. The proxy is created in the
                    // add-on interface's class loader, and NmmApiInvocationHandler handles every
                    // call.
                    PluginCommunicationsListener proxiedListener = (PluginCommunicationsListener) 
                            Proxy.newProxyInstance(addonInterface.getClass().getClassLoader(),
                                                   new Class[]{PluginCommunicationsListener.class},
                                                   invocationHandler);
                    
                    proxiedListener.response(requestObject, status, result);
                    
                } catch(RuntimeException e) {
                    Trace.logError(TRACE_CONTEXT + ":notifyOfResult", 
                            "notifyOfResult on " + m_nmmApi.getNmm().getAllIds(), e);
                }
            }
        }
    }
    
    /**
     * The response map records AvctStatus as "avctFailure", while the status argument passed to
     * listeners is "avctFailed". The message and exception are added to the map only when they are
     * non-null.
     */
    private void notifyOfFailure(Object requestObj, String msg, Exception ex){
        Map<String, Object> respMap = new HashMap<String, Object>();
        respMap.put("AvctStatus", "avctFailure");
        if (msg != null){
            respMap.put("avctFailureMessage", msg);
            Trace.logError(TRACE_CONTEXT + ":notifyOfFailure", msg);
        }else {
            Trace.logError(TRACE_CONTEXT + ":notifyOfFailure", "Notifiying of failure.");
        }
        if (ex != null){
            respMap.put("avctFailureException", ex);
        }
        notifyOfResult(requestObj, "avctFailed", respMap);
    }
    
    /**
     * Example: passing null or an empty map sends {AvctStatus=avctSuccess}. A non-empty map such
     * as a plugin response is sent unchanged, without an AvctStatus entry being added.
     */
    private void notifyOfSuccess(Object requestObj, Map respMap){
        Map<Object, Object> response;
        if(respMap == null || respMap.size() == 0){
            response = new HashMap<Object, Object>();
            response.put("AvctStatus", "avctSuccess");
        }else{
            response = respMap;
        }
        notifyOfResult(requestObj, "avctSuccess", response);
    }
    
    /**
     * Returns the unit's primary Nmm, or else the first non-null entry of getNmms(). It returns
     * null when the unit lookup fails with SQLException or when the unit has no Nmm. A null oid
     * throws NullPointerException.
     */
    private Nmm getControllerPlugin(Long oid) {
        Nmm plugin = null;
        Unit unit;
        try {
            // The SQLException is caught here so that callers only have to deal with a null
            // plugin, which the support check turns into a false result.
            unit = Unit.find(oid.longValue());
        } catch (java.sql.SQLException sx) {
            Trace.logError(TRACE_CONTEXT + ":getControllerPlugin",
                    "Unable to local unit for oid: " + oid, sx);
            return null;
        }
        plugin = unit.getPrimaryNmm();
        if (plugin == null) {
            Nmm[] nmms = unit.getNmms();
            for (int i = 0; i < nmms.length; i++) {
                if (nmms[i] != null) {
                    plugin = nmms[i];
                    break;
                }
            }
        }
        return plugin;
    }
}
