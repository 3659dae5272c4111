/*
 * Takes power requests for units, checks that the target unit exists, gets a request id from a
 * PowerOperationsResultHelper and puts the work on a blocking queue handed to a PowerDispatcher.
 * The queue holds either a single PowerRequest or, for a power cycle, a whole List of them, which
 * is why it is typed as Object. Results live in a ConcurrentHashMap shared by the helper and the
 * dispatcher and are read back by request id through getRequestStatus. Power settings are read
 * from the NMM's ConfigManagementInterface: first for the unit's power connections, then for the
 * unit itself, and the returned nested maps are flattened into PowerSettingsResult entries.
 */
package com.valtarex.dsview.server.service.power;

import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmConnectionPathHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

public class PowerController {

    // queues the request for the dispatcher to process. The maximum size of this queue is limited by the
    // characteristics of the underlying hardware of the JVM
    private final BlockingQueue<Object> _requestQueue = new LinkedBlockingQueue<Object>();

    // hash to store the results of the power operations
    private final ConcurrentHashMap<String, PowerResult> _resultTable = new ConcurrentHashMap<String, PowerResult>();

    // helper handing out request ids and keeping the power operation results
    private final PowerOperationsResultHelper _powerOprResult;

    // stores the power dispatcher responsible of processing the requests
    private final PowerDispatcher _powerDispatcher;


    private static final String TRACE_CONTEXT = "PowerController::";
    private static final Logger logger = Logger.getLogger("com.valtarex.PowerService");

    /**
     * The result helper is built on the shared table before the dispatcher because the dispatcher
     * constructor takes it; init() runs last, once both the queue and the helper exist.
     */
    public PowerController() {
    	logger.info(TRACE_CONTEXT + "PowerController(): START");
        _powerOprResult = new PowerOperationsResultHelper(_resultTable);
        _powerDispatcher = new PowerDispatcher(_requestQueue, _powerOprResult);
        _powerDispatcher.init();
        logger.info(TRACE_CONTEXT + "PowerController(): END");
    }

    // add a new request to the request queue
    public PowerResult performOperation(Map controllerMap, Map targetMap, String sOperationId, Object object) {
        // Returns at once with a status about queuing, not the outcome of the power operation;
        // that outcome is later found through getRequestStatus with the request id set on the
        // returned result.
        logger.info(TRACE_CONTEXT + "performOperation(): START");
        final PowerRequest powerRequest = new PowerRequest();
        powerRequest.setPwrOperation(sOperationId);
        powerRequest.setControllerMap(controllerMap);  // The nmm map controlling the input of the target (in power on)
        powerRequest.setTargetMap(targetMap);    // The NMM map controlling the actual power on of target (in power on)
        powerRequest.setEndPointObj(object);
        // Starts empty so it is in scope after the try block; every path that reaches the queueing
        // code has replaced it with the target map's oid.
        String szUnitOid = "";
        final PowerResult powerResult = new PowerResult();
        powerResult.setOperationId(sOperationId);

        // Any exception in the lookup is reported as REQUEST_STATE_UNIT_NOT_FOUND. For example, an
        // "AvctOid" of "abc" makes Long.valueOf throw NumberFormatException, and the request ends
        // with status 2 and no request id.
        try {
    		// find unit and ensure is valid
            if (!targetMap.containsKey("AvctOid")) {
                logger.info(TRACE_CONTEXT + "performOperation(): Unable to find the UNIT OID in the target map");
                powerResult.setRequestStatus(PowerConstants.REQUEST_STATE_UNIT_NOT_FOUND);
                return powerResult;
            }
            // If the key is present but maps to null, toString() throws and the catch below
            // handles it as an unknown unit.
            szUnitOid = targetMap.get("AvctOid").toString();
            powerResult.setOid(szUnitOid);
            
            final long lOid = Long.valueOf(szUnitOid).longValue();
            // The unit is only looked up to prove it exists; the request itself carries the maps,
            // not the Unit.
            final Unit unit = Unit.find(lOid);
            if (unit == null) {
                logger.info(TRACE_CONTEXT + "performOperation(): Unable to find the unit");
                powerResult.setRequestStatus(PowerConstants.REQUEST_STATE_UNIT_NOT_FOUND);
                return powerResult;
            }

        } catch (Exception e) {
            logger.error(TRACE_CONTEXT + "performOperation(): Unable to retrieve the Power settigns information", e);
            powerResult.setRequestStatus(PowerConstants.REQUEST_STATE_UNIT_NOT_FOUND);
            return powerResult;
        }
        
		// get a request id for the unit and operation
		final String requestId = _powerOprResult.getRequestID(szUnitOid, sOperationId);
		powerRequest.setRequestId(requestId);
		powerResult.setRequestId(requestId);

        // put the request in the queue, to be picked up by the power dispatcher
        logger.info(TRACE_CONTEXT + "PowerController.performOperation(). Add to queue - Unit:" + szUnitOid + " - sOperationId :" + sOperationId + " - ReqId:" + powerResult.getRequestId());
        try {
            // put on an unbounded LinkedBlockingQueue does not wait for space; the only checked
            // failure is an interruption, which the catch reports as
            // REQUEST_STATE_REQUEST_QUEUE_FULL.
            _requestQueue.put(powerRequest); // request added to the queue for processing
            // PENDING is set only after put returns, so it means the request really is on the
            // queue.
            powerResult.setRequestStatus(PowerConstants.REQUEST_STATE_PENDING);    // request accepted
        } catch (InterruptedException e) {
            logger.error(TRACE_CONTEXT + "performOperation(): Unable to handle the operation. There's not space available in the queue.", e);
            powerResult.setRequestStatus(PowerConstants.REQUEST_STATE_REQUEST_QUEUE_FULL);
        }
        logger.info(TRACE_CONTEXT + "performOperation(): END");
        return powerResult;
    }

    // performs a Power Cycle, special operation used to power down and then turn it back on the unit.
    // All power off requests are queued before the power on requests
    public PowerResult performPowerCycle(final List<Map> lPowerCycle) {
        // The outer loop runs over operations and the inner loop over units, so for maps A and B
        // the list is [Off A, Off B, On A, On B]. The whole list goes on the queue as one item, so
        // the dispatcher gets the cycle as a unit. Units are not checked here the way
        // performOperation checks them.
        logger.info(TRACE_CONTEXT + "performPowerCycle(): START");
        if (lPowerCycle != null && lPowerCycle.size() > 0) {
            String requestId = null;
            final List<PowerRequest> lPowerRequest = new ArrayList<PowerRequest>();
            final String[] lPowerOperations = {"avctPowerOff", "avctPowerOn"};

            for (int i = 0; i < lPowerOperations.length; i++) {
                final String sOperationId = lPowerOperations[i];
                for (Iterator iterator = lPowerCycle.iterator(); iterator.hasNext();) {
                    final Map mPowerCycle = (Map) iterator.next();
                    final PowerRequest powerRequest = new PowerRequest();
                    powerRequest.setPwrOperation(sOperationId);
                    powerRequest.setControllerMap((Map)mPowerCycle.get(PowerConstants.CONTROLLER_MAP));
                    powerRequest.setTargetMap((Map)mPowerCycle.get(PowerConstants.TARGET_MAP));
            		// get a request id for the unit and operation
            		final String sUnitOid = String.valueOf(powerRequest.getControllerMap().get("AvctOid"));
            		// Overwritten on each pass, so the returned result carries only the last id
            		// made: the power-on request for the last map in the list.
            		requestId = _powerOprResult.getRequestID(sUnitOid, sOperationId);
            		powerRequest.setRequestId(requestId);
            		lPowerRequest.add(powerRequest);
                    logger.info(TRACE_CONTEXT + "PowerController.performPowerCycle(). Add to queue - cUnit:" + sUnitOid + " - sOperationId :" + sOperationId + " - ReqId:" + requestId);
                }
            }

            // put the request in the queue, to be picked up by the power dispatcher
            final PowerResult powerResult = new PowerResult();
            powerResult.setOperationId("avctPowerCycle");
            powerResult.setRequestId(requestId);
            // Only the failure path below sets a request status on this result.
            try {
                _requestQueue.put(lPowerRequest);
            } catch (InterruptedException e) {
                logger.error(TRACE_CONTEXT + "performPowerCycle(): Unable to handle the operation. There's not space available in the queue.", e);
                powerResult.setRequestStatus(PowerConstants.REQUEST_STATE_REQUEST_QUEUE_FULL);
            }
            logger.info(TRACE_CONTEXT + "performPowerCycle(): END");
            return powerResult;
        }
        // A null or empty list queues nothing and yields null rather than a PowerResult.
        return null;
    }

    
    /**
     * Reads from the table that the dispatcher shares with the helper, so the status reflects
     * whatever the dispatcher last stored for this id.
     */
    public PowerResult getRequestStatus(final String requestId) {
        final PowerResult powerResult = _powerOprResult.getRequestStatus(requestId);
        return powerResult;
    }
    
    // get the settings for the controlling unit, not for the power controllable connections
    private List<PowerSettingsResult> getPowerSettingsForControllerUnit( final Unit unit) {
        // Walks the connection paths that end at the unit and queries only the first path whose
        // user-side NMM supplies a config interface; later paths are never asked. Yields an empty
        // list when no path qualifies or when anything throws.
        logger.info(TRACE_CONTEXT + "getPowerSettingsForControllerUnit(): START");        
    	List<PowerSettingsResult> lResult = new ArrayList<PowerSettingsResult>();

        try { 	
    		final List connPathList = ConnectionPathHelper.getConnectionPathsToEndPoint(unit);
        	if (connPathList.size() > 0) {
                for (Iterator iterConnPaths = connPathList.iterator(); iterConnPaths.hasNext();) {
                    final ConnectionPath cp = (ConnectionPath) iterConnPaths.next();
                    final Unit unitTarget = cp.getTargetSideUnit();
                    final Unit unitUserSide = cp.getUserSideUnit();
                    // The controller side uses the NMM controlling the user-side unit, while the
                    // target side uses the target unit's own NMM, and the two maps below are built
                    // the same way.
                    final Nmm nmmUnitUserSide = unitUserSide.getControllingNmm();
                    final Nmm nmmUnitTargetSide = unitTarget.getNmm();
                    final ConfigManagementInterface configInterface = NmmInterfaceHelper.getConfigManagementInterface(nmmUnitUserSide);
                    if(configInterface != null) {
                        final Map controllerMap = NmmConnectionPathHelper.getControllerMap(nmmUnitUserSide, unitUserSide, unitTarget);
                        final Map targetMap = NmmConnectionPathHelper.getTargetMap(nmmUnitTargetSide, unitUserSide, unitTarget);
                        final List lDataKeys = new ArrayList();
                        lDataKeys.add("avctPowerSettingsInfo");
                        final Map mapInfo = configInterface.getData(controllerMap, targetMap, lDataKeys);
                        // Returns straight from the loop with a null fallback id, so ids here come
                        // only from the "AvctIdentifier" key in the NMM reply.
                        return createPowerSettings(mapInfo, null);
                    }
                }
            }
        } catch (Exception e) {
            // The exception is swallowed and the empty list is returned, which makes
            // getPowerSettings report POWER_SETTINGS_NO_POWER_CONN rather than
            // POWER_SETTINGS_ERROR.
            logger.error(TRACE_CONTEXT + "getPowerSettingsForControllerUnit(). Exception. ", e);
        }
        logger.info(TRACE_CONTEXT + "getPowerSettingsForControllerUnit(): END");
        return lResult;
    }

    // returns the power settings if any exist for the power connections
    private List<PowerSettingsResult> getPowerSettingsForPowerConn(final Unit unit) throws Exception {
        // Produces at least one entry per connection path of each power connection. Missing units
        // or a missing config interface become POWER_SETTINGS_ERROR entries instead of stopping
        // the loop, while exceptions propagate to getPowerSettings.
        logger.info(TRACE_CONTEXT + "getPowerSettingsForPowerConn(): START");        
    	final List<PowerSettingsResult> lResult = new ArrayList<PowerSettingsResult>();
    	final List lPowerConn = UnitHelper.getPowerConn(unit);
    	if(lPowerConn != null && lPowerConn.size() > 0) {
    		for(Iterator iterPowerConn = lPowerConn.iterator(); iterPowerConn.hasNext();) {
    			final UnitConnection uc = (UnitConnection)iterPowerConn.next();
    			// The user port label is the fallback id for this connection's entries, used when
    			// the NMM reply has no identifier.
    			final String sId = uc.getUserPortLabel();
	    		final List listConnPaths = ConnectionPathHelper.getConnectionPathsToEndPoint(uc);
		        for (Iterator iterConnPaths = listConnPaths.iterator(); iterConnPaths.hasNext();) {
		            final ConnectionPath cp = (ConnectionPath) iterConnPaths.next();
		            final PowerSettingsResult powerSettingsResult = new PowerSettingsResult();
		            powerSettingsResult.setId(sId);
		        	final Unit unitTarget = cp.getTargetSideUnit();
		        	// The error entry keeps the port label as its id, so the caller can still tell
		        	// which connection failed.
		        	if(unitTarget == null) {
		                logger.info(TRACE_CONTEXT + "getPowerSettings(): Warning! Unable to find the target unit");
		                powerSettingsResult.setErrorId(PowerConstants.POWER_SETTINGS_ERROR);
		                lResult.add(powerSettingsResult);
		        		continue;
		        	}
		            final Unit unitUserSide = cp.getUserSideUnit();
		        	if(unitUserSide == null) {
		                logger.info(TRACE_CONTEXT + "getPowerSettings(): Warning!. Unable to find the user side unit");
		                powerSettingsResult.setErrorId(PowerConstants.POWER_SETTINGS_ERROR);
		                lResult.add(powerSettingsResult);
		        		continue;
		        	}
		            final Nmm nmmUnitUserSide = unitUserSide.getControllingNmm();
		            final Nmm nmmUnitTargetSide = unitTarget.getNmm();
		            final ConfigManagementInterface configInterface = NmmInterfaceHelper.getConfigManagementInterface(nmmUnitUserSide);
		            if(configInterface != null) {
		                // The maps sent to the NMM here come from NmmUnitInfo, not from
		                // NmmConnectionPathHelper as in the controller-unit lookup.
		                final NmmUnitInfo unitUserInfo = new NmmUnitInfo(nmmUnitUserSide, unitUserSide);
		                final Map unitUserMap = unitUserInfo.getData();
		                final NmmUnitInfo unitTargetInfo = new NmmUnitInfo(nmmUnitTargetSide, unitTarget);
		                final Map unitTargetMap = unitTargetInfo.getData();
		                final List lDataKeys = new ArrayList();
		                lDataKeys.add("avctPowerSettingsInfo");
		                final Map mapInfo = configInterface.getData(unitUserMap, unitTargetMap, lDataKeys);
		                List lPowerSettingsResult = createPowerSettings(mapInfo, sId);
		                lResult.addAll(lPowerSettingsResult);
		            } else {
		                logger.info(TRACE_CONTEXT + "getPowerSettings(): Unable to get Configuration management interface");
		                powerSettingsResult.setErrorId(PowerConstants.POWER_SETTINGS_ERROR);
		                lResult.add(powerSettingsResult);
		            }
		        }
    		}
    	}
        logger.info(TRACE_CONTEXT + "getPowerSettingsForPowerConn(): END");
        return lResult;
    }

    // gets the Power Settings for the unit's power connections, or else for the controller unit itself
    public List<PowerSettingsResult> getPowerSettings(final long oid) {
        // Tries power connections first and falls back to the unit itself only when that gives
        // nothing. For example, a unit with no power connections and no reachable config interface
        // gets both lookups empty and ends with one entry of POWER_SETTINGS_NO_POWER_CONN (102).
        logger.info(TRACE_CONTEXT + "getPowerSettings(): START. oid:" + oid);
        List<PowerSettingsResult> lResult = new ArrayList<PowerSettingsResult>();
        try {
            final Unit unit = Unit.find(oid);
            if (unit == null) {
                logger.info(TRACE_CONTEXT + "getPowerSettings(): Warning! Unable to find the unit");
                // An unknown oid gives a single POWER_SETTINGS_UNIT_NOT_FOUND (101) entry.
                lResult.add(new PowerSettingsResult(PowerConstants.POWER_SETTINGS_UNIT_NOT_FOUND));
                return lResult;
            }
            lResult = getPowerSettingsForPowerConn(unit);
            if(lResult.size() == 0) {
            	// Neither lookup returns null, so the size checks are enough.
            	lResult = getPowerSettingsForControllerUnit(unit);
                if(lResult.size() == 0) {
                    logger.info(TRACE_CONTEXT + "getPowerSettings(): Power Settings are not supported by the plug-in");
                	lResult.add(new PowerSettingsResult(PowerConstants.POWER_SETTINGS_NO_POWER_CONN));	
                }
            }
        } catch (Exception e) {
            logger.error(TRACE_CONTEXT + "getPowerSettings(): Unable to retrieve the Power settigns information", e);
            // When Unit.find or getPowerSettingsForPowerConn throws, the assignment above never
            // finishes, so lResult is still the empty list and the reply is a single
            // POWER_SETTINGS_ERROR entry.
            lResult.add(new PowerSettingsResult(PowerConstants.POWER_SETTINGS_ERROR));			
        }
        logger.info(TRACE_CONTEXT + "getPowerSettings(): END");
        return lResult;
    }

    // iterates the map object returned by the NMM to get the needed settings
    private List<PowerSettingsResult> createPowerSettings(final Map mapInfo, String sId) {
        // Adds one entry for this map level if it has an off delay, an on delay or a non-blank
        // lock state, then appends entries from each child map in "avctPowerSettingsList" by
        // recursion with no fallback id. For example, {AvctIdentifier:"P1",
        // avctPowerSettingsList:[{avctPowerDelayOffTime:5L}]} gives no parent entry and one child
        // entry with off delay 5 and no id.
        logger.info(TRACE_CONTEXT + "createPowerSettings(): START. mapInfo:" + mapInfo);
        List<PowerSettingsResult> lPowerSettingsResult = new ArrayList<PowerSettingsResult>();
        try {
            final PowerSettingsResult powerSettingsResult = new PowerSettingsResult();
            final String sConnectionId = (String)mapInfo.get("AvctIdentifier");
            // A blank identifier counts as absent, so the caller's fallback id is used instead.
            if(sConnectionId != null && sConnectionId.trim().length() > 0) {
                powerSettingsResult.setId(sConnectionId);
            } else if(sId != null) {
                powerSettingsResult.setId(sId);
            }
            // The casts expect exact Long and String values; a value of another type, or a null
            // mapInfo, throws into the catch, which appends a POWER_SETTINGS_ERROR entry to
            // whatever was collected.
            final Long lDelayOffTime = (Long)mapInfo.get("avctPowerDelayOffTime");
            if(lDelayOffTime != null) {
                powerSettingsResult.setPowerOffDelayTime(lDelayOffTime.longValue());
            }
            final Long lDelayOnTime = (Long)mapInfo.get("avctPowerDelayOnTime");
            if(lDelayOnTime != null) {
                powerSettingsResult.setPowerOnDelayTime(lDelayOnTime.longValue());
            }
            final String sPowerLockState = (String)mapInfo.get("avctPowerLockState");
            if(sPowerLockState != null && sPowerLockState.trim().length() > 0) {
                powerSettingsResult.setPowerLockState(sPowerLockState);
            }
            if(lDelayOffTime != null || lDelayOnTime != null || (sPowerLockState != null  &&  sPowerLockState.trim().length() > 0)) {
                lPowerSettingsResult.add(powerSettingsResult);
            }
            
            final List lPowerSettings = (List)mapInfo.get("avctPowerSettingsList");
            if(lPowerSettings != null && lPowerSettings.size() > 0) {
                for (Iterator iterator = lPowerSettings.iterator(); iterator.hasNext();) {
                    final Map mapInfoChild = (Map) iterator.next();
                    // Each child call catches its own errors, so a bad child adds an error entry
                    // without losing its siblings.
                    lPowerSettingsResult.addAll(createPowerSettings(mapInfoChild, null));
                }
            }
            // Tests for a null list, not an empty one. A map holding only an empty
            // "avctPowerSettingsList" therefore returns no entries at all, and from the
            // controller-unit path this ends as POWER_SETTINGS_NO_POWER_CONN.
            if(lDelayOffTime == null && lDelayOnTime == null && (sPowerLockState == null  ||  sPowerLockState.trim().length() == 0) && lPowerSettings == null) {
            	// The same entry is reused, so a not-supported result still carries any id set
            	// above.
            	powerSettingsResult.setErrorId(PowerConstants.POWER_SETTINGS_NOT_SUPPORTED);
            	lPowerSettingsResult.add(powerSettingsResult);
            }
        } catch (Exception e) {
            final PowerSettingsResult powerSettingsResult = new PowerSettingsResult();
            logger.error(TRACE_CONTEXT + "createPowerSettings(): Unable to create the PowerSettings object", e);
            powerSettingsResult.setErrorId(PowerConstants.POWER_SETTINGS_ERROR);
            lPowerSettingsResult.add(powerSettingsResult);
        }
        logger.info(TRACE_CONTEXT + "createPowerSettings(): END");
        return lPowerSettingsResult;
    }
    

}
