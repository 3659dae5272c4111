package com.valtarex.dsview.server.service.power;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * <p>Manages checkin, checkout, and a queue of the results for power operations (turnon/off) </p>
 */

public class PowerOperationsResultHelper 
{	
	private static final String TRACE_CONTEXT = "OperationResultsHelper::";
	private static final Logger logger = Logger.getLogger("com.valtarex.PowerService");
	private final ConcurrentHashMap<String,PowerResult> m_resultsMap;
	/**
	 * Static fields are shared by every instance. Each constructor call replaces the shared random
	 * and reseeds it.
	 */
	private static long lastPurgeTimeMillis = 0;
	// Interval (milliseconds) between purge runs of the clean up thread
	private static final long TIME_LIMIT_MILLIS = 120000L;
	private static SecureRandom random = null;
	/**
	 * Holds results in check-in order, oldest first. purgeOutdatedObjects relies on this to stop
	 * at the first recent entry.
	 */
	private static Vector<Object> containerVector = new Vector<Object>();
	private static final String POWER_PRP_CFG_FILE = "../etc/system.properties";
	static CleanUpThread m_cleanUpThread = null;
	
	public PowerOperationsResultHelper(ConcurrentHashMap<String,PowerResult> resultsMap)
	{	
		m_resultsMap = resultsMap;
		
		try 
		{
			random = SecureRandom.getInstance("SHA1PRNG");

			//seed it with freshly generated seed bytes
			random.setSeed(random.generateSeed(16));
		} 
		catch (NoSuchAlgorithmException nsa) 
		{
			nsa.printStackTrace();
		}
		
		// Only one CleanUpThread object exists per class. start() does nothing while its thread is
		// still alive, so repeated construction does not add purge threads.
		if (m_cleanUpThread == null)
		m_cleanUpThread = new CleanUpThread();
		m_cleanUpThread.start();
		return;	
	}
	
	/**
	 * Return a generated request id (key) whose value is the state of the power request.
	 * 
	 * @param unitOid
	 * @param szOperation
	 * @return the generated request id
	 */
	public String getRequestID(String unitOid, String szOperation)
	{	
		logger.info("OperationResultsHelper::getRequestId: START");
		String requestID = "";
		// An empty key makes checkIn generate one. The initial request state is 0.
		requestID = checkIn(requestID,unitOid, 0);
		logger.info("OperationResultsHelper::getRequestId: FINISH");
		return requestID;
	}
	
	/**
	 * Return the current known status of the request.
	 * 
	 * @param requestID
	 * @return the power result, or null if unknown
	 */
	public PowerResult getRequestStatus(String requestID)
	{
		logger.info("OperationResultsHelper::getRequestStatus: START");
		return checkOut(requestID);
	}
	
	/**
	 * Updates the power status (Ex: avctunknown, avctPoweroff ...) for the given request
	 * @param requestID
	 * @param status : i.e, "avctunknown", "avctPoweroff" (Status of the power operations ..)
	 */
	public void updateStatus(String requestID, String status)
	{
		logger.debug("OperationResultsHelper::updateStatus: START");
		PowerResult pwrResult = null;
		// Putting the result back stores the same object the map already holds. An unknown id
		// leaves the map unchanged.
		if (m_resultsMap.containsKey(requestID))
		{
			pwrResult = m_resultsMap.get(requestID);
			logger.debug("OperationResultsHelper::updateStatus: got Power Result : " + pwrResult);
	  		pwrResult.setPowerStatus(status);
		}
		if (pwrResult != null)
		{
			m_resultsMap.put(requestID, pwrResult);
		}	
		logger.debug("OperationResultsHelper::updateStatus: FINISH");
	}
	
	/**
	 * Updates the RequestState Flag (Delayed,InProgress,Finished)
	 * @param requestID
	 * @param state
	 */
	public void updateState(String requestID, int state)
	{
		logger.debug("OperationResultsHelper::updateState: START");
		   
		PowerResult pwrResult = null;
		if (m_resultsMap.containsKey(requestID))
		{
			pwrResult = m_resultsMap.get(requestID);
			logger.debug("OperationResultsHelper::updateState: got Power Result : " + pwrResult);
			pwrResult.setRequestStatus(state);
		}
		if (pwrResult != null)
		{
			m_resultsMap.put(requestID, pwrResult);
		}        
	      	
	    logger.debug("OperationResultsHelper::updateState:  FINISH");  
	 } 

	/**
	 * Updates the delay time for the request in the power result record.
	 * @param requestID
	 * @param delayTime
	 */
	public void updateDelayTime(String requestID, long delayTime)
	{
		logger.debug("OperationResultsHelper::updateDelayTime: START");
			   
		PowerResult pwrResult = null;
		if (m_resultsMap.containsKey(requestID))
		{
			pwrResult = m_resultsMap.get(requestID);
			logger.debug("OperationResultsHelper::updateDelayTime: got Power Result : " + pwrResult);
		    pwrResult.setDelayTime(delayTime);
			}
		if (pwrResult != null)
			{
			m_resultsMap.put(requestID, pwrResult);
			}        
	   
        logger.debug("OperationResultsHelper::updateDelayTime: FINISH");  
    }   
	
	/**
	 * Updates the execution time for the request in the power result record.
	 * @param requestID
	 * @param executionTimestamp
	 */
	public void updateExecutionTime(String requestID, Date executionTimestamp) 
	{
		logger.debug("OperationResultsHelper::updateExecutionTime: START");
           
            PowerResult pwrResult = null;
			if (m_resultsMap.containsKey(requestID))
			{
				pwrResult = m_resultsMap.get(requestID);
		        logger.debug("OperationResultsHelper::updateExecutionTime: got Power Result : " + pwrResult);
				pwrResult.setExecutionTimestamp(executionTimestamp);
			 }
			if (pwrResult != null)
			{
				m_resultsMap.put(requestID, pwrResult);
			}        
		    
            logger.debug("OperationResultsHelper::updateExecutionTime: FINISH"); 
	 }	
	
	/**
	 * requestID : Generated if not passed in as new or maintained store.
	 * timestamp : Current System time
	 * requestStatus : Initially set to Request_Delayed or Request in progress or Request Completed 
	 * powerOperationStatus : Initially set to unknown...
	 * 
	 * @param key
	 * @param unitOid
	 * @param requestState
	 * @return the request id
	 */
	public synchronized String checkIn(String key, String unitOid, int requestState)
	{
		logger.info("OperationResultsHelper::checkIn: START");
		// A null or blank key is replaced by a generated key. If a supplied key is already
		// present, the existing record is kept and the new one is dropped, but the same key is
		// still returned.
		if (key == null || key.trim().length() == 0)
		{
			key = generateKey(32,unitOid);
		}
		logger.debug("OperationResultsHelper::checkIn: Generated key is :" + key);
		
		PowerResult pwrResult = new PowerResult();
		pwrResult.setTimestamp(System.currentTimeMillis());
		pwrResult.setRequestStatus(requestState);
		pwrResult.setPowerStatus("avctUnknown");
		pwrResult.setRequestId(key);
		
		if (!m_resultsMap.containsKey(key))      
		{
			m_resultsMap.put(key, pwrResult);
			containerVector.addElement(pwrResult);
	    }
		logger.info("OperationResultsHelper::checkIn: FINISH");
		return key;	 
	}
	
	public synchronized PowerResult checkOut(String requestID)
	{	
		logger.info("OperationResultsHelper::checkOut:  START for id " + requestID);
		
		PowerResult pwrResult = m_resultsMap.get(requestID);	
		logger.debug("OperationResultsHelper::checkOut: got Power Result : " + pwrResult);
		if (pwrResult != null )
	    {
	      	// State 6 means finished. A finished result is removed on its first read, so that read
	      	// returns it and any later read returns null.
	      	if ( pwrResult.getRequestStatus() == PowerConstants.REQUEST_STATE_COMPLETED ) // finished
	      	{
	      		m_resultsMap.remove(requestID);
	      		logger.debug("OperationResultsHelper::checkOut: removed Power Result");
	      		containerVector.remove(pwrResult);
	      	}   
	      	
	      	return pwrResult;
	    }
		logger.info("OperationResultsHelper::checkOut: FINISH for id " + requestID);
	    return null;
	}
	
	public String generateKey(int length,String unitOid)
	{
		logger.info("OperationResultsHelper::generateKey:  START");
        String rtnKey = "";
        StringBuffer keyBuffer = new StringBuffer("");

        if (length > 0)
        {
            // length 32 gives 32 random bytes, which become 64 hex chars. Each byte writes its low
            // nibble first, so 0x3A becomes "a3". The result is unitOid + ":" + 64 chars.
            byte [] guid = new byte[length];
            
            // The SecureRandom is shared across instances and threads, so its use is serialized on
            // the object itself.
            synchronized(random)
            {
            	random.nextBytes(guid);
            }

            for (int index = 0; index < length; index++)
            {
            	keyBuffer.append(Integer.toHexString(guid[index] & 0x0F)); // put the first char in the buffer
            	keyBuffer.append(Integer.toHexString((guid[index] &0xF0) >> 4)); // now put the other nibble in the buffer
            }
        }
        
        rtnKey = unitOid + ":" + keyBuffer.toString();      
        logger.debug("OperationResultsHelper::generateKey: value is " + rtnKey); 
		logger.info("OperationResultsHelper::generateKey: FINISH");
        return rtnKey;
	}	
	
    /**
     * Purges the power results older than the retention time
     * from the map and the ordered container.
	 */
	public synchronized void purgeOutdatedObjects()
	{
		logger.info("OperationResultsHelper::purgeOutdatedObjects: START");
		
		PowerResult pwrResult = null;
		lastPurgeTimeMillis = System.currentTimeMillis();
		// The cutoff uses the fixed retention constant. With retention R, results checked in
		// before now - R are removed.
		long timeLimitCutOff = lastPurgeTimeMillis - PowerConstants.POWER_RESULT_RETENTION_TIME;
		
		//iterate thru vector and remove all ids
		for (ListIterator iterator = containerVector.listIterator(); iterator.hasNext();)
		{
			pwrResult = (PowerResult)iterator.next();
			// The timestamp is set only in checkIn, so the vector is sorted by it, and the first
			// recent entry ends the scan. Results already checked out are no longer in the vector.
			if ( pwrResult.getTimestamp()  >= timeLimitCutOff )
			{
				break;		
			}
			pwrResult = m_resultsMap.remove( pwrResult.getRequestId() );
			logger.debug("OperationResultsHelper::purgeOutdatedObjects: removed Power result ");
			
			if (pwrResult != null)
			{
				pwrResult = null;
			}
			iterator.remove();
		}
		
		logger.info("OperationResultsHelper::purgeOutdatedObjects: FINISH");
	}
		
	/**
	 * Helper class to purge stale power result objects.
	 */
	public final class CleanUpThread implements Runnable
	{
		private Thread m_localThread;
		boolean m_working = false;
		CleanUpThread()
		{
		}
		
		synchronized void start()
		{
			if (m_localThread != null)
			{
				logger.info(TRACE_CONTEXT + "CleanUpThread: StartThe thread is not null, but is alive? : " + m_localThread.isAlive());
			}
			
			if (m_localThread == null || !m_localThread.isAlive())
			{
				logger.info(TRACE_CONTEXT + "CleanUpThread: StartStarting clean up request thread.");
				m_localThread = new Thread (this,"CleanUpThread");
				m_localThread.setPriority(Thread.MIN_PRIORITY);
				m_localThread.setDaemon(true);  // daemon thread, so it does not keep the JVM alive on shutdown
				m_localThread.start();
			}
		}
		
		/**
		 * stop the thread 
		 */
		public void shutdown()
		{
			logger.info(TRACE_CONTEXT + "CleanUpThread:Shutdown Ending clean up thread.");
			m_working = false;
			m_localThread.interrupt();
		}
		
		/**
		 * reads the result purge time (milliseconds) from properties file,
		 * falling back to the default retention time
		 * @return purge time in milliseconds
		 */
		public long getPurgeTime()
		{
			logger.info("OperationResultsHelper::getPurgeTime: START");
			
			String szPurgeTime = Long.toString(PowerConstants.POWER_RESULT_RETENTION_TIME);
			szPurgeTime = getPurgeTimeFromProperties() ;
			
			if (szPurgeTime == null || szPurgeTime.isEmpty())
			{
				szPurgeTime = Long.toString(PowerConstants.POWER_RESULT_RETENTION_TIME);;
			}
			
			logger.info("OperationResultsHelper::getPurgeTime: FINISH");
			// A non-numeric purgeTime value makes parseLong throw NumberFormatException.
			return Long.parseLong(szPurgeTime);
		}
		
		/**
		 * reads the purge time property
		 * 
		 * @return (String) purge time in milliseconds 
		 */
		
		public String getPurgeTimeFromProperties()
		{
			logger.info("OperationResultsHelper::getPurgeTimeFromProperties: START");
			Properties properties = new Properties();
			FileInputStream fis = null;
			try
			{
				// A missing or unreadable file is caught as an IOException and logged, leaving the
				// properties empty.
				fis = new FileInputStream(POWER_PRP_CFG_FILE);
				if (fis != null)
				{
					properties.load(fis);
				}
				else
				{
					logger.info("OperationResultsHelper::getPurgeTimeFromProperties: No such file exists");
				}
			}
			catch (IOException ioe)
			{
				logger.error(TRACE_CONTEXT + "getPurgeTimeFromProperties(): " + 
						"IOException reading " + POWER_PRP_CFG_FILE + "." +
						"Exception: " + ioe.toString(),ioe );
			}
			finally
			{
				try
				{
					// fis is null when opening failed. The resulting exception is caught and
					// logged here.
					fis.close();
				}
				catch (Exception ex)
				{
					logger.error(TRACE_CONTEXT + "getPurgeTimeFromProperties():" + 
							"Exception closing " + POWER_PRP_CFG_FILE + "." +
						    "Exception: " + ex.toString(), ex);
				}
			}
			logger.info("OperationResultsHelper::getPurgeTimeFromProperties: FINISH");
			// Returns "" when the key is absent, and getPurgeTime turns that into the default.
			return properties.getProperty("purgeTime","");	
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		public void run()
		{
			m_working = true;
			
			try
			{
				while (m_working)
				{
					logger.info(TRACE_CONTEXT + "CleanUpThread:RunInside run of clean up thread.");

					//remove all the stale objects
					Thread.sleep(TIME_LIMIT_MILLIS);
					purgeOutdatedObjects();
				}
			}
			catch (Exception e)
			{
				logger.error(TRACE_CONTEXT + "CleanUpThread:Run Exception: ",e);
			}
		}
	}
}
