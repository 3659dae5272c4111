/*
 * Runs queued power requests on a worker thread and records each request's progress through a
 * PowerOperationsResultHelper. The run loop takes requests oldest first and resolves the target
 * and controller units. It then picks an NMM and its operation interface, submits the operation,
 * and polls status through the fault management interface. Polling stops when the expected power
 * status appears on one of the target's connection paths or the wait budget runs out. Per-request
 * state (interfaces, filtered connection paths, controller status decoder) lives in fields that
 * each new request overwrites, and when the queue empties the worker notifies observers with its
 * thread name and sleeps until addRequest or shutdown interrupts it.
 */
package com.valtarex.dsview.server.service.power;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.FaultManagementInterface;
import com.valtarex.dsview.external.nmmapi.OperationInterface;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.unitstatus.ConnectionStatus;
import com.valtarex.dsview.server.service.unitstatus.UnitStatus;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmElemHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitInfo;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitStatusInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

public class PowerRequestWorker extends Observable implements Runnable, DSViewConstantsInterface
{
    private static final Logger logger = Logger.getLogger("com.valtarex.PowerService");
    /**
     * False while a request is being handled, set back to true just before observers are told the
     * thread went idle.
     */
    private boolean m_bIdle = true;
    private PowerOperationsResultHelper m_ResultsHelper;
    /**
     * Synchronized so addRequest calls from other threads and the worker's removals share the list
     * without corrupting it; new requests go in at the head and the worker takes them from the
     * tail.
     */
    private List<PowerRequest> requests = Collections.synchronizedList(new LinkedList<>());
    /**
     * Assigned by run each time the queue empties; wakeUp interrupts this thread.
     */
    private Thread m_WorkerThread = null;
    /**
     * Idle sleep in milliseconds, so an empty worker rechecks the queue every 50 seconds even when
     * nothing wakes it.
     */
    private long m_SleepTime = 50000L;
    private long ONE_SECOND = 1000;
    private String TRACE_CONTEXT = "PowerRequestWorker::";
    private boolean m_Running = false;
    /**
     * True only while the worker is in, or about to enter, its idle sleep; wakeUp interrupts only
     * then.
     */
    private boolean m_Waiting = false;
    List<String> m_powerOperations = Arrays.asList("powerOff", "powerOn", "powerCycle");
    /**
     * Fetched in executeRequest for the chosen NMM and read by the perform and verify methods for
     * the same request.
     */
    private OperationInterface m_OI = null;
    private FaultManagementInterface m_Fmi = null;
    /**
     * Connection paths of the current target, set in run; executeRequest filters this same list
     * object in place and isOperationStatusValidated iterates it.
     */
    List m_TargetConnectionPaths = null;
    /**
     * Status decoder for the controller, set per request in run and possibly replaced by
     * getTargetStatusController when the target has a VM parent.
     */
    NmmUnitStatusInfo m_ControllerStatusInfo = null;

    public PowerRequestWorker(PowerOperationsResultHelper porsh)
    {
        m_ResultsHelper = porsh;
    }

    /**
     * The registered observer receives the worker's thread name each time the queue empties.
     */
    public PowerRequestWorker(PowerOperationsResultHelper porsh, Observer observer)
    {
        m_ResultsHelper = porsh;
        addObserver(observer);
    }

    public void addRequest(PowerRequest rqt)
    {
        logger.info(TRACE_CONTEXT + "addRequest() adding new request to Q.");
        // Inserting at index 0 while removeLastRequest takes the last element gives first-in,
        // first-out order: add A then B gives [B, A], and A is processed first.
        requests.add(0, rqt);
        logger.info(TRACE_CONTEXT + "addRequest() added new request, total in Q is " + requests.size());

        // Cuts an idle sleep short so the new request starts at once instead of after up to
        // m_SleepTime.
        wakeUp();
    }

    /**
     * Returns null when the queue is empty; run logs that and moves on to the idle step.
     */
    public PowerRequest removeLastRequest()
    {
        if (requests.size() > 0)
        {
            logger.info(TRACE_CONTEXT + "removeLastRequest() removing request #" + (requests.size() - 1)
                    + " from a total of " + requests.size());
            return requests.remove(requests.size() - 1);
        }
        else
            return null;
    }

    public boolean hasMoreRequests()
    {
        return (requests.size() > 0);
    }

    public int getPendingRequests()
    {
        return requests.size();
    }

    public void run()
    {
        // The loop ends only after shutdown clears this flag and the current iteration finishes.
        m_Running = true;
        PowerRequest currentRqt = null;
        Unit currentUnit = null;
        while (m_Running)
        {
            logger.info(TRACE_CONTEXT + "<" + Thread.currentThread().getName() + ">" + "run() remaining requests for processing " + getPendingRequests());

            currentRqt = removeLastRequest();

            logger.info(
                TRACE_CONTEXT + "run() remaining requests after removing last one for processing "
                + getPendingRequests());

            if (currentRqt != null)
            {
                // update request status
                m_ResultsHelper.updateState(currentRqt.getRequestId(), 12);
                // Marks the worker busy until the queue drains again.
                m_bIdle = false;

                try
                {
                    // get target unit
                    String szUnitOid = currentRqt.getTargetMap().get("AvctOid").toString();
                    // Both maps must hold "AvctOid" as a numeric string; a missing key or
                    // non-number throws and lands in the outer catch, which only logs.
                    String szControllerOid = currentRqt.getControllerMap().get("AvctOid").toString();
                    logger.info(TRACE_CONTEXT + "run() Processing request for unit " + szUnitOid + " with reqId " + currentRqt.getRequestId());
                    currentUnit = Unit.find(Long.valueOf(szUnitOid).longValue());
                    Unit controller = Unit.find(Long.valueOf(szControllerOid).longValue());

                    //get target unit ConPathList and  ControllerStatusInfo
                    try{
                        // This list object is handed to executeRequest and later read by
                        // isOperationStatusValidated, so the filtering done there applies to both.
                        m_TargetConnectionPaths = ConnectionPathHelper.getConnectionPaths(currentUnit);
                        m_ControllerStatusInfo = new NmmUnitStatusInfo( controller.getControllingNmm(), controller, new HashMap<>());
                    } catch (Exception e) {
                        logger.error(TRACE_CONTEXT + "run(). Error Finding Connections for Appliance." ,e);
                        // Jumps straight to the next loop iteration, skipping the idle check
                        // below; the request is not retried.
                        continue;
                    }
                    if (controller != null)
                    {
                        // If the controller's NMM lacks the interface, the request is marked
                        // "avctUnknown" with state 9 without contacting the device.
                        if (NmmInterfaceHelper.isInterfaceSupported(controller.getNmm(), "OperationInterface"))
                        {
                            try
                            {
                                // Exceptions from executeRequest are only logged here; failures
                                // inside the perform methods record their own status and state.
                                executeRequest(currentRqt, controller, currentUnit, m_TargetConnectionPaths);
                            }
                            catch(Exception e)
                            {
                                logger.error(TRACE_CONTEXT + "run(). Error executing the request",e);
                            }
                        }
                        else
                        {
                            m_ResultsHelper.updateStatus(currentRqt.getRequestId(), "avctUnknown");
                            m_ResultsHelper.updateState(currentRqt.getRequestId(), 9);
                            logger.info(
                                TRACE_CONTEXT
                                + "run() cannot submit power operation as unit nmm does not support power ops feature for unit request "
                                + currentUnit.getName());
                        }
                    }
                    else
                    {
                        m_ResultsHelper.updateStatus(currentRqt.getRequestId(), "avctUnknown");
                        m_ResultsHelper.updateState(currentRqt.getRequestId(), 2);
                        logger.info(TRACE_CONTEXT + "run() failed to get unit with id " + szUnitOid);
                    }
                }
                catch (Exception e)
                {
                    logger.error(TRACE_CONTEXT + "run() failed to get unit.", e);
                }
            }
            else
            {
                logger.info(TRACE_CONTEXT + "run() request found is null");
            }

            // go idle if we don't have more requests
            if (!hasMoreRequests())
            {
                try
                {
                    // set current thread as worker thread
                    m_WorkerThread = Thread.currentThread();
                    // Set after m_WorkerThread is assigned, so wakeUp, which tests this flag
                    // first, never interrupts a null thread.
                    m_Waiting = true;

                    String szThreadName = m_WorkerThread.getName();

                    logger.info(
                        TRACE_CONTEXT + "run()"
                        + "Thread (" + szThreadName + ") is went idle, notify power dispatcher");

                    m_bIdle = true;
                    // Observable.notifyObservers does nothing unless setChanged has been called
                    // first.
                    setChanged();
                    notifyObservers(szThreadName);
                    // Ends early on an interrupt from wakeUp; otherwise the loop comes round after
                    // m_SleepTime and, if the queue is still empty, notifies observers again.
                    Thread.sleep(m_SleepTime);
                }
                catch(InterruptedException ie)
                {
                    logger.info(TRACE_CONTEXT + "run() woke up from idle sleep time.");
                }
                catch(Exception e)
                {
                    logger.error(TRACE_CONTEXT + "run(). Exception.", e);
                }
                // Cleared once awake so a wakeUp during request processing does not interrupt the
                // polling sleeps in verifyOperationCompletion.
                m_Waiting = false;
            }
        }
    }

    public void shutdown()
    {
        // The loop sees this at its next check; wakeUp ends an idle sleep so that happens at once,
        // while a request in progress still runs to completion.
        m_Running = false;

        wakeUp();
    }

    public boolean isIdle()
    {
        return m_bIdle;
    }

    /**
     * The parameter unit is the controller and targetUnit the device being powered. Filters the
     * paths, extracts the requesting user and optional operation data, picks the NMM, fetches its
     * interfaces, then dispatches to one of the two perform methods.
     */
    private void executeRequest(PowerRequest currentRqt, Unit unit, Unit targetUnit, List listTargetConnectionPaths) throws Exception
    {

        // Keep only the connection paths whose user side unit is this controller
        for (int i=0; i < listTargetConnectionPaths.size();i++)
        {
            ConnectionPath cp = (ConnectionPath)listTargetConnectionPaths.get(i);
            if (cp.getUserSideUnit().getOid() != unit.getOid())
            {
                listTargetConnectionPaths.remove(i);
                // Steps back after a removal so the element shifted into slot i is also examined:
                // with paths [X, Y] and X on another controller, X is removed, i returns to 0 and
                // Y is checked.
                i--;
            }
        }

        User user = null;
        Map mapOperationData = null;

        Object oData = currentRqt.getEndPointObj();

        // The end point object is either a Map carrying "user" and "operationData" or a User on
        // its own.
        if (oData != null && oData instanceof java.util.Map)
        {
            java.util.Map mapData = (java.util.Map)oData;

            user = (User)mapData.get("user");

            mapOperationData = (java.util.Map)mapData.get("operationData");
        }

        if (user == null && oData != null && oData instanceof User)
        {
            user = (User)oData;
        }

        java.util.Map controllerMap = currentRqt.getControllerMap();

        java.util.Map targetMap = currentRqt.getTargetMap();

        if (user != null)
        {
            // Written into the request's own target map, so the user's name and oid are sent along
            // with the operation.
            targetMap.put("AvctUnitOperationUser", user.getName());
            targetMap.put("AvctUnitOperationUserOid", new Long(user.getOid()));
        }

        Nmm nmm = getNmm(unit, targetUnit);
        if (nmm == null)
        {
            logger.info(
                    TRACE_CONTEXT + "run() cannot submit power operation, " +
                    		"Unable to get the asoociated nmm for the unit. "
                    + "Unit Name:" +  unit.getName() + " - targetUnit:" + targetUnit.getName());
            // Returns without updating the request's status or state.
            return;
        }

        logger.info(TRACE_CONTEXT + "executeRequest() getting interfaces for unit " + unit.getName() + " with controlling nmm name " + nmm.getAllIds());

        m_OI = NmmInterfaceHelper.getOperationInterface(nmm);

        m_Fmi = NmmInterfaceHelper.getFaultManagementInterface(nmm);

        if (m_OI == null)
        {
            m_ResultsHelper.updateStatus(currentRqt.getRequestId(), "avctUnknown");
            m_ResultsHelper.updateState(currentRqt.getRequestId(), 3);

            logger.info(
                TRACE_CONTEXT
                + "run() cannot submit power operation, Unable to get operation interface for unit request "
                + unit.getName());

            return;
        }

        // The status-returning variant is used only when operation data is present and non-empty
        // and the NMM reports that method; otherwise plain performOperation runs and any operation
        // data is not sent.
        if (mapOperationData != null && mapOperationData.size() > 0 && NmmInterfaceHelper.isMethodSupported(nmm, "OperationInterface", "performOperationWithStatus"))
        {
            java.util.Map dataMap = new java.util.HashMap();

            dataMap.put("avctOperationData", mapOperationData);

            performOperationWithStatus(
                    currentRqt.getRequestId(),
                    controllerMap,
                    targetMap,
                    dataMap,
                    currentRqt.getPwrOperation(),
                    listTargetConnectionPaths);
        }
        else
        {
            performOperation(
                    currentRqt.getRequestId(),
                    controllerMap,
                    targetMap,
                    currentRqt.getPwrOperation(),
                    listTargetConnectionPaths);
        }

    }

    /**
     * Picks the NMM that will carry the operation: for a cascade target, one of its NMMs
     * supporting "Control"; for a rack controller, the NMM with a fixed unique id; otherwise the
     * controller's controlling NMM.
     */
    private Nmm getNmm(Unit unit, Unit targetUnit) throws Exception
    {
        Nmm nmm = null;
        // cascade device
        if(targetUnit != null && targetUnit.isCascadeDevice())
        {
            // Keyed by "uniqueId", so NMMs sharing an id collapse to the last one listed.
            java.util.Map<String, Nmm> nmms = new java.util.HashMap<String, Nmm>();
            Nmm[] nmmsByUnit = targetUnit.getNmms();
            if (nmmsByUnit != null)
            {
                for (int nIndex = 0; nIndex < nmmsByUnit.length; nIndex++)
                {
                    nmms.put(nmmsByUnit[nIndex].getId("uniqueId"), nmmsByUnit[nIndex]);
                }
            }
            // Iterates in HashMap order, so when several NMMs support "Control" the pick does not
            // follow array order; returns null when none does or when getNmms returned null.
            Iterator<Nmm> iter = nmms.values().iterator();
            while(iter.hasNext())
            {
                Nmm nmmTemp = iter.next();
                if(nmmTemp != null && nmmTemp.isFeatureSupported("Control"))
                {
                    nmm = nmmTemp;
                    break;
                }
            }
            return nmm;
        }else if(unit.isRack())
        {
            Nmm[] nmms = unit.getNmms();
            for(int i = 0; i < nmms.length; i++)
            {
                // Compared ignoring case; nmm stays null when no entry matches.
                if(nmms[i].getId("uniqueId").equalsIgnoreCase("valtarex.com|pmp"))
                {
                    nmm = nmms[i];
                    break;
                }
            }
        }else
        {
            nmm = unit.getControllingNmm();
        }
        return nmm;
    }

    /**
     * @param targetMap - assumed a single target map
     */
    private void performOperation(
        String requestId,
        java.util.Map controllerMap,
        java.util.Map targetMap,
        String szOperationType,
        List listTargetConnectionPaths)
    {
        // Polling interval and timeout come from PowerConstants; elapsedTime starts at 0, so
        // verification has the whole timeout.
        long sleepTime = PowerConstants.DELAY_BETWEEN_POWER_STATUS_REQUEST;

        long maxWaitTime = PowerConstants.MAX_POWER_OPR_TIME_OUT;

        long elapsedTime = 0;

        logger.info(TRACE_CONTEXT + "performOperation() start for request id " + requestId + " for unit " + targetMap.get("AvctName") + " and operation " + szOperationType);

        try
        {
            // The operation is submitted first, and only then is the execution time recorded. If
            // submission throws, the catch below logs and marks the request as failed.
            m_OI.performOperation(controllerMap, targetMap, szOperationType);

            // Stamped only after submission returns, so a throw during submission leaves no
            // execution time.
            m_ResultsHelper.updateExecutionTime(requestId, Calendar.getInstance().getTime());

            // With elapsedTime at 0 this reports the full timeout converted from milliseconds to
            // seconds, e.g. 120000 gives 120.
            m_ResultsHelper.updateDelayTime(requestId, ((maxWaitTime - elapsedTime)/this.ONE_SECOND));

            // A confirmed status sets state 6; a timeout sets status "avctUnknown" and state 10,
            // the same as the catch below.
            if (verifyOperationCompletion(
                    requestId,
                    controllerMap,
                    targetMap,
                    szOperationType,
                    sleepTime,
                    maxWaitTime,
                    elapsedTime,
                    listTargetConnectionPaths))
            {
                m_ResultsHelper.updateState(requestId, 6);
            }
            else
            {
                m_ResultsHelper.updateStatus(requestId, "avctUnknown");
                m_ResultsHelper.updateState(requestId, 10);
            }
        }
        catch(Exception e)
        {
            m_ResultsHelper.updateStatus(requestId, "avctUnknown");
            m_ResultsHelper.updateState(requestId, 10);
            try
            {
                logger.error(
                    TRACE_CONTEXT + "performOperation() cannot submit power operation for id " + requestId
                    + " and target values '" + "', Exception error: "
                    + e.getMessage(),e);
            }
            catch(Exception e1)
            {
                logger.error(
                    TRACE_CONTEXT + "performOperation() cannot submit power operation for id " + requestId
                    + ", could not print map values. Exception error: " + e1.getMessage(),e1);
            }
        }
        logger.info(TRACE_CONTEXT + "performOperation() ended for request id " + requestId + " for unit " + targetMap.get("AvctName") + " and operation " + szOperationType);
    }

    private void performOperationWithStatus(String requestId, java.util.Map controllerMap, java.util.Map targetMap, java.util.Map dataMap, String szOperationType, List listTargetConnectionPaths)
    {
        long sleepTime = PowerConstants.DELAY_BETWEEN_POWER_STATUS_REQUEST;

        long maxWaitTime = PowerConstants.MAX_POWER_OPR_TIME_OUT;

        long elapsedTime = 0;

        logger.info(
            TRACE_CONTEXT + "performOperationWithStatus() start for request id " + requestId + " for unit "
            + targetMap.get("AvctName") + " and operation " + szOperationType);

        try
        {
            // The result map may carry "avctOperDelayTime", the wait before the status should be
            // checked.
            java.util.Map opResults = m_OI.performOperationWithStatus(controllerMap, targetMap, dataMap, szOperationType);

            m_ResultsHelper.updateExecutionTime(requestId, Calendar.getInstance().getTime());

            // Without a delay value, sleepTime and elapsedTime keep their defaults and polling
            // runs as in performOperation.
            if (opResults != null && opResults.containsKey("avctOperDelayTime"))
            {
                Object execDelay = opResults.get("avctOperDelayTime");

                if (execDelay != null)
                {
                    // The delay is parsed from its string form, so a non-numeric value throws
                    // NumberFormatException. That is caught below and marks the request failed.
                    sleepTime = Long.parseLong(execDelay + "");

                    // Raises the timeout when the reported delay exceeds it, so one full delay
                    // still fits.
                    if (sleepTime > maxWaitTime)
                    {
                        maxWaitTime += sleepTime;
                    }

                    // This leaves room for exactly one poll: max 100000 and delay 30000 give
                    // elapsed 70000, the loop sleeps 30000, reaches 100000, checks once and stops.
                    // Delay 150000 lifts max to 250000 and elapsed to 100000, again one poll. A
                    // delay of 0 leaves elapsed equal to max, so no poll runs and verification
                    // returns false.
                    elapsedTime = maxWaitTime - sleepTime;

                    // Reports the remaining wait, which here equals the parsed delay, with no
                    // conversion to seconds.
                    m_ResultsHelper.updateDelayTime(requestId, (maxWaitTime - elapsedTime));
                }
                else
                {
                    m_ResultsHelper.updateDelayTime(requestId, (maxWaitTime - elapsedTime));
                }
            }
            else
            {
                m_ResultsHelper.updateDelayTime(requestId, (maxWaitTime - elapsedTime));
            }

            if (verifyOperationCompletion(
                    requestId,
                    controllerMap,
                    targetMap,
                    szOperationType,
                    sleepTime,
                    maxWaitTime,
                    elapsedTime,
                    listTargetConnectionPaths))
            {
                m_ResultsHelper.updateState(requestId, 6);
            }
            else
            {
                m_ResultsHelper.updateStatus(requestId, "avctUnknown");
                m_ResultsHelper.updateState(requestId, 10);
            }
        }
        catch(Exception e)
        {
            m_ResultsHelper.updateStatus(requestId, "avctUnknown");
            m_ResultsHelper.updateState(requestId, 10);
            try
            {
                logger.error(
                    TRACE_CONTEXT + "performOperation() cannot submit power operation for id " + requestId
                    + " and target values '" + MapHelper.mapToString(targetMap) + "', Exception error: "
                    + e.getMessage(),e);
            }
            catch(Exception e1)
            {
                logger.error(
                    TRACE_CONTEXT + "performOperation() cannot submit power operation for id " + requestId
                    + ", could not print map values. Exception error: " + e1.getMessage(),e1);
            }
        }
        logger.info(
            TRACE_CONTEXT + "performOperationWithStatus() start for request id " + requestId + " for unit "
            + targetMap.get("AvctName") + " and operation " + szOperationType);
    }

    /**
     * Builds one element id string per connection path, in path order, leaving out paths whose
     * target-side segment has type 22 or 23.
     */
    private List getConnPathElemIds(List listConnPaths) {
        List listConnPathElemIds = new ArrayList();
        Iterator iter = listConnPaths.iterator();
        while(iter.hasNext())
        {
            ConnectionPath cp = (ConnectionPath)iter.next();
            UnitConnection uc = cp.getTargetSideSegment();
            // Skip appliance nmm connection path
            if(uc.getType() == 22 || uc.getType() == 23) {
                continue;
            }
            String szConnPathElemId = NmmElemHelper.getConnPathElemIds(cp);
            listConnPathElemIds.add(szConnPathElemId);
        }
        return listConnPathElemIds;
    }

    private boolean verifyOperationCompletion(
        String requestId,
        java.util.Map controllerMap,
        java.util.Map targetMap,
        String szOperationType,
        long sleepTime,
        long maxWaitTime,
        long elapsedTime,
        List listTargetConnectionPaths)
    {
        logger.info(
            TRACE_CONTEXT + "verifyOperationCompletion() started for request id " + requestId + ", unit "
            + targetMap.get("AvctName") + ",operation " + szOperationType + ",sleep time " + sleepTime
            + ",maxWaitTime " + maxWaitTime + ", elapsedTime " + elapsedTime);
        // The expected numeric status is derived from the operation name, e.g. "powerOff" gives 3.
        int completedStatus = findPowerExpectedStatus(szOperationType);

        // Without a fault management interface no status is read and the method returns false at
        // once.
        if (m_Fmi != null)
        {
            while (elapsedTime < maxWaitTime)
            {
                try
                {
                    // sleep for a specified time interval
                    Thread.sleep(sleepTime);
                    // Time is counted before the status query, so slow or failing queries do not
                    // stretch the total; if sleep is interrupted this line is skipped and that
                    // round uses no budget.
                    elapsedTime += sleepTime;

                    java.util.Map statusMap = null;
                    // getTargetStatusController runs on every poll and may replace
                    // m_ControllerStatusInfo before isOperationStatusValidated reads it.
                    try{
                        // get status info
                        statusMap = m_Fmi.getStatusInformation(
                                getTargetStatusController(controllerMap, targetMap),
                                getConnPathElemIds(listTargetConnectionPaths));
                    }catch(DSViewException e)
                    {
                        // Only DSViewException triggers this appliance-wide retry; other
                        // exceptions fall to the outer catch and the loop continues.
                        logger.info(TRACE_CONTEXT + "performOperation() getStatusInformation for list of connections failed. Issuing getStatusInformation to appliance : ");
                        statusMap = m_Fmi.getStatusInformation(
                                getTargetStatusController(controllerMap, targetMap));
                    }


                    if (isOperationStatusValidated(requestId, completedStatus, statusMap))
                    {
                        logger.info(TRACE_CONTEXT + "verifyOperationCompletion() ended with validation for request id " + requestId + " for unit " + targetMap.get("AvctName") + " and operation " + szOperationType);

                        return true;
                    }
                }
                catch (Exception ex)
                {
                    // Errors are logged and polling carries on until the time budget is spent.
                    logger.error(TRACE_CONTEXT + "performOperation() getStatusInformation for connections/appliance failed: " + ex.getMessage(), ex);
                }
            }
        }

        logger.info(TRACE_CONTEXT + "verifyOperationCompletion() ended without validation for request id " + requestId + " for unit " + targetMap.get("AvctName") + " and operation " + szOperationType);

        return false;
    }

    private boolean isOperationStatusValidated(String rqId, int expectedStatus, java.util.Map statusMap)
    {
        boolean bIsUnitStatusComplete = false;
        try
        {
            // The completion flag is read before setData loads the new status map and is then
            // passed to the conversion.
            bIsUnitStatusComplete = m_ControllerStatusInfo.isUnitStatusComplete();
            m_ControllerStatusInfo.setData(statusMap);

            UnitStatus unitStatus = m_ControllerStatusInfo.convertUnitStatusData(bIsUnitStatusComplete);
            // Walks the current target's connection paths as filtered by executeRequest.
            Iterator iterator = m_TargetConnectionPaths.iterator();

            while(iterator.hasNext())
            {
                ConnectionPath unitConnectionPath = (ConnectionPath)iterator.next();
                int nUserPort = unitConnectionPath.getUserPort();
                int nType = unitConnectionPath.getUserSideSegment().getType();
                // For user-side segments of type 4 or 11 the status is looked up by power device
                // port instead of user port.
                if(nType == 4
                        || nType == 11)
                {
                    nUserPort =unitConnectionPath.getPowerDevicePortNumber();
                }
                int nCascadePort = unitConnectionPath.getCascadePort();
                // A cascade port of 0 means none is set, so the chassis target port is used in its
                // place.
                if(nCascadePort==0){
                    nCascadePort = unitConnectionPath.getChassisTargetPort();
                }
                ConnectionStatus connectionStatus = unitStatus.findConnectionStatus(nUserPort, nCascadePort, unitConnectionPath.getRip(), unitConnectionPath.getControllerPort());
                // Fall back to the upstream path when the status is not captured
                // in the current device's status record
                if(connectionStatus == null && unitConnectionPath.getLength() > 1){
                    UnitConnection uc = unitConnectionPath.getSegment(1);
                    connectionStatus = unitStatus.findConnectionStatus(uc.getUserPort(),0, null, 0);
                }

                if(connectionStatus != null){
                    // Each path with a found status overwrites the recorded status, so the last
                    // one checked, before a match or the end, remains in the results.
                    m_ResultsHelper.updateStatus(rqId, getPowerStatusString(connectionStatus.getPowerStatus()));

                    // One path reaching the expected status is enough to confirm the operation.
                    if (connectionStatus.getPowerStatus() == expectedStatus)
                    {
                        logger.info(TRACE_CONTEXT + "isOperationStatusValidated() for expected status " + expectedStatus);

                        return true;
                    }
                }
            }
            return false;
        }
        catch (Exception e)
        {
            logger.error(TRACE_CONTEXT + "isOperationStatusValidated() failed to figure out unit status completion.Error: " + e.getMessage(), e);
            // Any decoding failure counts as not validated, so the caller keeps polling.
            return false;
        }
    }

    /**
     * Maps either a reported status name or an issued operation name to the power status expected
     * after it; exact status names are tested first, then substrings of the lowercased operation.
     */
    private int findPowerExpectedStatus(String szOp)
    {
        // these are the returned statuses
        if (szOp.equals("avctOn"))
        {
            return 2;
        }

        if (szOp.equals("avctOff"))
        {
            return 3;
        }

        if (szOp.equals("avctLockedOn"))
        {
            return 4;
        }

        if (szOp.equals("avctLockedOff"))
        {
            return 5;
        }

        if (szOp.equals("avctPendingOn"))
        {
            return 6;
        }

        if (szOp.equals("avctPendingOff"))
        {
            return 7;
        }

        // these are the issued ops
        if (szOp.toLowerCase().indexOf("poweron") != -1)
        {
            return 2;
        }

        if (szOp.toLowerCase().indexOf("poweroff") != -1)
        {
            return 3;
        }

        // "unlock" contains "lock", so the lock case excludes it and unlock is tested next.
        if (szOp.toLowerCase().indexOf("lock") != -1 && szOp.toLowerCase().indexOf("unlock") == -1)
        {
            return 4;
        }

        if (szOp.toLowerCase().indexOf("unlock") != -1)
        {
            return 5;
        }

        // Anything else, e.g. "powerCycle" (lowercased "powercycle" contains none of the
        // substrings), expects 1, which getPowerStatusString renders as "avctUnknown".
        return 1;
    }

    /**
     * Chooses the controller map used for status queries: when the target's extended properties
     * name a VM parent, that parent unit, found by IP address, supplies the controller data;
     * otherwise the given controller map is returned.
     */
    private java.util.Map getTargetStatusController(java.util.Map controller, java.util.Map target)
    {
        // Use the parent unit as status controller when the target has one
        java.util.Map unitExtensionMap = (java.util.Map)target.get("AvctExtendedProperties");
        if(unitExtensionMap !=null && unitExtensionMap.containsKey("AvctVmParentName"))
        {
            String parentKey = (String)unitExtensionMap.get("AvctVmParentName");
            try {
                Unit unit = Unit.findByIpAddress(parentKey);
                if(unit != null){
                    // Figure out the status for the parent unit's controlling nmm
                    m_ControllerStatusInfo = new NmmUnitStatusInfo(unit.getControllingNmm(), unit, new HashMap<>());
                    java.util.Map statusController =  new NmmUnitInfo(unit.getNmm(), unit).getData();

                    if(statusController != null){
                        return statusController;
                    }
                }
            } catch (Exception e) {
                logger.error(TRACE_CONTEXT + "getTargetStatusController() failed to figure out unit status controller.Error: " + e.getMessage(), e);
            }
        }
        return controller;
    }

    /**
     * Inverse of the names in findPowerExpectedStatus: 2 through 7 map to names, and anything
     * else, including 1 and negatives, gives "avctUnknown".
     */
    public static String getPowerStatusString(int status)
    {
        String nDefaultStatus = "avctUnknown";
        if(status < 0)
        {
            return nDefaultStatus;
        }
        if(status == 2)
        {
            return "avctOn";
        } else if (status == 3) {
            return "avctOff";
        } else if (status == 4) {
            return "avctLockedOn";
        } else if (status == 5) {
            return "avctLockedOff";
        } else if (status == 6) {
            return "avctPendingOn";
        } else if (status == 7) {
            return "avctPendingOff";
        } else {
            return nDefaultStatus;
        }
    }

    /**
     * Interrupts only an idle sleep; a request added while the worker is busy is still picked up
     * because run checks hasMoreRequests before idling.
     */
    private void wakeUp()
    {
        if(m_Waiting)
        {
            m_WorkerThread.interrupt();
        }
    }
}
