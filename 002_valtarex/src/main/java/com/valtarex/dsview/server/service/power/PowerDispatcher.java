package com.valtarex.dsview.server.service.power;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;

/**
 * Watches for incoming power requests and sends them to the 
 * PowerRequestWorker.
 */

public class PowerDispatcher implements Runnable, Observer 
{
	// The power operations queue
	private final BlockingQueue<Object> m_requestQ;
	
	// The results object, that contains all outstanding Power Results
	private PowerOperationsResultHelper m_powerOpResults;
	private static final String TRACE_CONTEXT = "PowerDispatcher::";
	
	private static final Logger logger = Logger.getLogger("com.valtarex.PowerService");
	private volatile Thread  m_DispatcherThread = null;
	
	// Toggle for running
	private volatile boolean m_Running = false;

	// Toggle for Waiting status
	private boolean m_Waiting = false;

	// Sleep time (milliseconds) when waiting for worker to become idle
    private long m_SleepTime = 20000;
    
    /**
     * Counts workers started by this dispatcher. Nothing here decrements it, so once it reaches
     * MAX_NUMBER_OF_WORKERS, new units are served only by re-keying an idle worker.
     */
    private int numberWorkers = 0;

    /**
     * Keyed by controller unit id (the Long under "AvctOid"). Each unit maps to the one worker
     * serving it, so all requests for a unit go through that worker's queue in arrival order. Each
     * map call is synchronized on its own.
     */
    private Map<Long,PowerRequestWorker> workerMap = Collections.synchronizedMap(new HashMap<Long,PowerRequestWorker>());
    
	public PowerDispatcher(BlockingQueue<Object> requestQ, PowerOperationsResultHelper m_powerOpResults) {
		//power operations queue
		this.m_requestQ      = requestQ;
		this.m_powerOpResults = m_powerOpResults;
	}
	/**
	 * Get next power request, waits until there is something in the 
	 * queue to return.
	 * 
	 * @return Power Request Object or null if the wait was interrupted.
	 */
	private Object getNextRequest()
	{
		// Stays null if the wait is interrupted. run() passes null through harmlessly because it
		// is neither a PowerRequest nor a List.
		Object pwrReq = null;
		
		try {
			// blocks on Queue until an object is placed into it
			pwrReq = m_requestQ.take(); 
		}
		catch (InterruptedException e) {
			logger.error(TRACE_CONTEXT + "getNextRequest(): Error getting next Request from the Queue ",e);
		}
		
		return pwrReq;
	}
	
	/**
	 * The main loop to dispatch power operation objects.
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() 
	{
		logger.info("PowerDispatcher::Run: Inside Run method");
		
		m_Running = true;
		m_DispatcherThread = Thread.currentThread();


		// take() clears the interrupt flag when it throws, so an interrupt during the wait does
		// not end this loop. shutdown() clears m_Running and interrupts this thread, so a
		// blocked take() returns and the loop ends.
		while( m_Running && !Thread.currentThread().isInterrupted()) 
		{
			Object objReq = getNextRequest();
				try
				{
					// A single PowerRequest goes to its own unit's worker. A List is a power cycle
					// whose steps must reach one worker in list order.
					if (objReq instanceof PowerRequest) // if operation is other than powerCycle
					{
						logger.info("PowerDispatcher::Run(). START. PowerRequest operation");
						PowerRequest powerReq = (PowerRequest)objReq;
						// The controller map must hold a Long under "AvctOid". Any other type
						// makes this cast throw, and the exception is logged below.
						Long cUnitId = (Long)powerReq.getControllerMap().get("AvctOid");
						assignWorker(powerReq, cUnitId);
						logger.info("PowerDispatcher::Run(). END. PowerRequest operation");
					}
					else if (objReq instanceof List)  // if operation is powerCycle
					{
						logger.info("PowerDispatcher::Run(). START. PowerCycle operation");
						List lPowerRequest = (List)objReq;
						findWorkerForPowerCycle(lPowerRequest);
						logger.info("PowerDispatcher::Run(). END. PowerCycle operation");
					}
				}
				catch (Exception e)
				{
					logger.error("PowerDispatcher::PowerDispatcher.Run(). Exception:" + e.getMessage(),e);
				}
		}
	}

	/**
	 * Starts a new dispatcher thread.
	 */
	public void init() 
	{
		//start dispatcher thread
		new Thread(this).start();  
	}

	/**
	 * Checks the worker map to see if there's already a worker
	 * assigned to this controller.
	 * 
	 * @param controllerUnitId the controller unit to look up
	 * @param workerMap the map of workers to search
	 * @return true if a worker is assigned to the controller unit
	 */
	public boolean hasAWorker(Long controllerUnitId, Map workerMap)
	{
		return (workerMap != null &&
			   workerMap.get(controllerUnitId) != null);
	}
		
	private PowerRequestWorker assignWorker(PowerRequest powerReq,Long cUnitId)
	{
		PowerRequestWorker thisPwrWorker = null;
		Long thisUnitId = null;
		String szThreadName = null;
		logger.info("PowerDispatcher::assignWorker() start");
		
		logger.debug("PowerDispatcher::assignWorker() The workerMap size is: " + workerMap.size() + " - Number of Workers:" + this.numberWorkers);

		/* first check to see if the unit already has a worker currently busy */
		if (workerMap.size() > 0 && hasAWorker(cUnitId, workerMap))
		{
			PowerRequestWorker prWorker = workerMap.get(cUnitId);
			logger.info("PowerDispatcher::assignWorker: The unit " + cUnitId + "already has a worker assigned");
			prWorker.addRequest(powerReq);
			return prWorker;
		}
		/* otherwise create a new one... */
		else if (this.numberWorkers < PowerConstants.MAX_NUMBER_OF_WORKERS)
		{
			PowerRequestWorker newPwrWorker = new PowerRequestWorker(m_powerOpResults, this);
			workerMap.put(cUnitId,newPwrWorker);
			newPwrWorker.addRequest(powerReq); //just put it on the queue...
			logger.info("PowerDispatcher::assignWorker: A new Power Worker has been created for request with request id "+ powerReq.getRequestId());
			// The name comes from the clock, so two workers started in the same millisecond share
			// a name. Thread names need not be unique.
			szThreadName = "PRWThread_" + System.currentTimeMillis();
			new Thread(newPwrWorker,szThreadName).start();
			this.numberWorkers++;
			return newPwrWorker;
		}
		/* then search for an idle worker (over Unit) and assign... */
		else if ((thisUnitId =  findIdleWorker(workerMap)) != null)
		{
			thisPwrWorker =workerMap.get(thisUnitId);
			// we have an idle worker, so assign it to the new unit
			workerMap.remove(thisUnitId);
			workerMap.put(cUnitId,thisPwrWorker);
			thisPwrWorker.addRequest(powerReq);
			logger.info("PowerDispatcher::assignWorker: The idle worker has been assigned to Power Request with request id " + powerReq.getRequestId());
			return thisPwrWorker;
		}
		else
		{
			/* or wait for an idle worker (over Unit) */
			do
			{
				try
				{
					// Stored so that update() can interrupt this thread when a worker reports
					// idle, cutting the 20 s sleep short.
					m_DispatcherThread = Thread.currentThread();
					m_Waiting = true;
					logger.info("PowerDispatcher::assignWorker: There is no idle worker,the Dispatcher thread is going to sleep for "
							+ m_SleepTime + " milliseconds");
					// Thread.sleep is static and always sleeps the current thread. An interrupt
					// from update() lands in the catch, and the loop re-checks for an idle worker.
					m_DispatcherThread.sleep(m_SleepTime);
				}
				catch (Exception ie)
				{
					logger.error("PowerDispatcher:: run() woke up from idle sleep time.",ie);
				}
				synchronized (this)
				{
					m_Waiting = false;
					Thread.interrupted();
				}
				if ((thisUnitId = findIdleWorker(workerMap))!= null)
					logger.debug(TRACE_CONTEXT + "run() Worker  " + thisUnitId + " just went idle !!!");
			}
			while( thisUnitId == null);
			logger.info(TRACE_CONTEXT + "run() Reassigning worker " + thisUnitId
					+ " to " + cUnitId +
					" and sending power request");
		
			thisPwrWorker = workerMap.get(thisUnitId);
		
			workerMap.remove(thisUnitId);
			workerMap.put(cUnitId,thisPwrWorker);
			thisPwrWorker.addRequest(powerReq);
			return thisPwrWorker;
		}
		
	}
	
	private void assignWorkerForPowerCycle(List lPowerRequest, Long controllerUnitId)
	{
		PowerRequestWorker pwrReqWorker = null;
		Iterator iterator = lPowerRequest.iterator();
		
		while (iterator.hasNext())
		{
			PowerRequest powerRequest = (PowerRequest)iterator.next();
			Long cUnitId = (Long)powerRequest.getControllerMap().get("AvctOid");
			// Every step is assigned under the chosen controllerUnitId, so all steps land on one
			// worker and keep list order. The next line also maps each step's own unit to that
			// worker.
			pwrReqWorker = assignWorker(powerRequest, controllerUnitId);
			workerMap.put(cUnitId,pwrReqWorker);	
				
			String sOperationId = powerRequest.getPwrOperation();
			String sUnitOid = String.valueOf(powerRequest.getControllerMap().get("AvctOid"));
			logger.info("PowerDispatcher::assignWorkerForPowerCycle: - cUnit:" + sUnitOid + " - sOperationId :" + sOperationId + " - Worker.cUnitId:" + controllerUnitId);

			if ("avctPowerOff".equalsIgnoreCase(sOperationId))
			{
				try
				{
					// After queuing an off step, the dispatcher waits before queuing the following
					// step, which separates off from on.
					Thread.sleep(PowerConstants.MAX_POWER_CYCLE_OFF_WAIT_TIME);
				}
				catch (Exception e)
				{
					logger.warn("PowerDispatcher::assignWorkerForPowerCycle(): Warning. Exception in ", e);
				}
			}	
		}
	}
	
	private void findWorkerForPowerCycle(List lPowerRequest) throws Exception
	{
		logger.info("PowerDispatcher::findWorkerForPowerCycle(). START");
		
		List<Long> lControllerIds = new ArrayList<Long>();
		
		Iterator iterator = lPowerRequest.iterator();
		
		while (iterator.hasNext())
		{
			PowerRequest powerRequest = (PowerRequest)iterator.next();
			String sOperationId = powerRequest.getPwrOperation();
			if ("avctPowerOff".equals(sOperationId))
			{
				Long cUnitId = (Long)powerRequest.getControllerMap().get("AvctOid");
				lControllerIds.add(cUnitId);
			}	
		}
		// With exactly one "avctPowerOff" step, its unit is used. With several, the unit whose
		// worker has the most pending requests wins, and ties go to the later one because of <=.
		// For example, pending counts 2 and 2 pick the second unit. With no off step, get(0)
		// throws, and run() logs the exception.
		if (lControllerIds.size() == 1)
		{		
			Long controllerUnitId = lControllerIds.get(0);
			assignWorkerForPowerCycle(lPowerRequest, controllerUnitId);		
		}
		else if (workerMap.size() > 0	)
		{
			Long selectedControllerUnitId = null;
			int selectedWorkerPendingReq = 0;
			
			Iterator iterator1 = lControllerIds.iterator();
			
			while(iterator1.hasNext())
			{
				Long controllerUnitId = (Long)iterator1.next();		
				PowerRequestWorker prWorker = workerMap.get(controllerUnitId);						
				if (prWorker != null && selectedWorkerPendingReq <= prWorker.getPendingRequests())
				{
					selectedWorkerPendingReq = prWorker.getPendingRequests();
					selectedControllerUnitId = controllerUnitId;
				}
			}
			
			if (selectedControllerUnitId != null)
			{
				assignWorkerForPowerCycle(lPowerRequest, selectedControllerUnitId);			
			}
			else
			{
				Long controllerUnitId = lControllerIds.get(0);
				assignWorkerForPowerCycle(lPowerRequest, controllerUnitId);	
			}
		}
		else
		{
			Long controllerUnitId = lControllerIds.get(0);
			assignWorkerForPowerCycle(lPowerRequest, controllerUnitId);				
		}
		
		logger.info("PowerDispatcher::findWorkerForPowerCycle(). END");
	}

	/**
	 * Notification of update from observed worker().
	 */
	public void update(Observable obj, Object szArg)
	{
		
		// Only String arguments, a worker thread's name, count as idle notices. Any other update
		// is ignored.
		if ( szArg instanceof String)
		{
			logger.info("PowerDispatcher::update Received idle worker request from thread " + (String) szArg);
			//get the dispatcher thread and notify to wakeup
			synchronized (this)
			{
				if (m_Waiting && m_DispatcherThread != null)
				{
					logger.info("PowerDispatcher::update Wake-up the sleeping dispatcher");
					m_DispatcherThread.interrupt();
				}
			}
		}
	}
	
	/**
	 * Searches worker map for an idle worker.
	 * 
	 * @param workerMap - The Map of Workers to search
	 * @return The key to the worker map for the idle worker, null if none available
	 */
	public Long findIdleWorker(Map workerMap)
	{
		Long lUnitId = null;
		logger.info("PowerDispatcher::findIdleWorker: start");
		if (workerMap != null)
		{
			Iterator iter = workerMap.entrySet().iterator();
			while(iter.hasNext())
			{
				Map.Entry thisWorker = (Map.Entry) iter.next();
				PowerRequestWorker pwrWorker = (PowerRequestWorker)thisWorker.getValue();
				// Returns the first idle worker met. A HashMap has no defined iteration order, so
				// which idle worker is chosen is unspecified.
				if (pwrWorker.isIdle())
				{
					return (Long)thisWorker.getKey();
				}
			}
		}
		logger.info("PowerDispatcher::findIdleWorker: end");
		return lUnitId;
	}
	
	/**
	 * Stops the dispatcher loop and interrupts the dispatcher thread.
	 */
	public void shutdown() 
	{
		logger.info("PowerDispatcher::Shutdown: Inside Shutdown method");
		m_Running = false;
		// Interrupts the dispatcher thread so a blocked take() returns and the loop sees
		// m_Running.
		Thread dispatcher = m_DispatcherThread;
		if (dispatcher != null)
			dispatcher.interrupt();
	}


}
