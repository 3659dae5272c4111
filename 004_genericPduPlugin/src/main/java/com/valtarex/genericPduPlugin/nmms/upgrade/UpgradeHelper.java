package com.valtarex.genericPduPlugin.nmms.upgrade;

import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.AsmpFileData;
import com.valtarex.protocols.asmp.AsmpFileInfo;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class UpgradeHelper
{
	// the following contains all the OIDs necessary to perform the upgrade.  The control
	// and status OIDs are used to set up and monitor the upgrade.
	private String m_szControlOid = null;
	private String m_szControlValue = null;
	private String m_szFileNameOid = null;
	private int m_nFlashTableIndex;
	private String m_szStatusOid = null;
	private String m_szFailReasonOid = null;
	
	private String m_szFileName = "firmware.txt";
	private int BLOCK_SIZE = 4096;  // we just use a standard value that the appliance should be able to handle
	
	private final String SUCCESS_STATUS = "succeeded";
	private final String FAILED_STATUS = "failed";
	
	private final int    NSUCCESS_STATUS = 3;
	private final int    NFAILED_STATUS = 4;
	
	private boolean m_upgradeTimedOut = false;
	
	// private constants
	private final long FLASH_UPGRADE_POLL_WAIT = 15 * 1000; //15 seconds
	
	// private variables that can be set in constructor
	private Long m_lFlashUpgradeTimeout = new Long(600L);

	public UpgradeHelper(String szControlOid, String szControlValue,
			String szFileNameOid, String szStatusOid, String szFailReasonOid, Long lUpgradeTimeout)
	{
		m_szControlOid     = szControlOid;
		m_szControlValue   = szControlValue;
		m_szFileNameOid    = szFileNameOid;
		m_szStatusOid      = szStatusOid;
		m_szFailReasonOid  = szFailReasonOid;
		
		if (lUpgradeTimeout!= null)
		{
		    m_lFlashUpgradeTimeout = lUpgradeTimeout;
		}
	}
	
	/**
	 * Same as the first constructor but also sets the flash table index. The first constructor
	 * leaves it at 0, so its OIDs end in "[0]".
	 */
	public UpgradeHelper(String szControlOid, String szControlValue,
				String szFileNameOid, String szStatusOid, String szFailReasonOid, Long lUpgradeTimeout,int nTableIndex)
	{
			m_szControlOid     = szControlOid;
			m_szControlValue   = szControlValue;
			m_szFileNameOid    = szFileNameOid;
			m_szStatusOid      = szStatusOid;
			m_szFailReasonOid  = szFailReasonOid;
			m_nFlashTableIndex = nTableIndex;
			
			if (lUpgradeTimeout!= null)
			{
			    m_lFlashUpgradeTimeout = lUpgradeTimeout;
			}
	}
	
	// this method returns the error string if the upgrade failed, or null 
	// if no error occurred.
	public String upgradeUnit(boolean bMigration,ThreadAsmpSession session, InputStream firmwareFileInputStream) 
		throws NmmOperationException
	{
		ResourceHandler rh = ResourceHandler.getInstance();
		String  szFailReason = null;
		
		try {
			// available() is taken as the total file size for the remote file header. This holds
			// only for streams that report their full length.
			int size = firmwareFileInputStream.available();
			
			// send the file to the appliance
			sendFileToAppliance(session, firmwareFileInputStream, size, m_szFileName);
			Trace.logInfo("BasicUpgradeSupport:upgrade", "File successfully sent...");
		    
			// now we have to set the mibs for the update
	   		AsmpMibAccess ama = new AsmpMibAccess(session);
	    	HashMap hm = new HashMap(2);
	    	String szControlOid = m_szControlOid+"["+m_nFlashTableIndex+"]";
	    	String szFileNameOid = m_szFileNameOid+"["+m_nFlashTableIndex+"]";
	    	
	    	Trace.logInfo("BasicUpgradeSupport:upgrade", "m_szControlOid = " + m_szControlOid +
	    			"m_szFileNameOid = " + m_szFileNameOid);
	    	if(!bMigration)
	    	{
	    		hm.put(szControlOid, m_szControlValue);
	    	}
	    	else
	    	{
	    		// Migration puts the integer 3 into the control OID instead of the configured
	    		// control value. Status is then read as an integer rather than a string.
	    		hm.put(szControlOid, new Integer(3));
	    	}
	    	
	    	hm.put(szFileNameOid, m_szFileName );
	    	// Both values go in one set, so the control value and file name are sent in a single
	    	// request after the whole file has been written.
	    	ama.set(hm);
	    		    	
	    // next we just poll for the state (failed or succeeded) of the update
	    m_upgradeTimedOut = false;
	    UpgradeMonitor timeOutThread = new UpgradeMonitor();
	    timeOutThread.start();
	    
	    // now once the set returns, we are in the upgrade state which may or may not
	    // take a while.  We use the status flag and keep looping around until the
	    // state becomes 'failed' or 'succeeded' or the thread has timed out
	    String szUpgradeStatus = "";
	    int    nUpgradeStatus  = 1;
	    
	    if(!bMigration)
	    {
	    	String szStatusOid =  m_szStatusOid+"["+m_nFlashTableIndex+"]";
	    	// Stops on a "succeeded" or "failed" status, ignoring case, or on timeout. Each check
	    	// is followed by a 15 second sleep, even the last one, so the loop can overrun the
	    	// timeout by up to one poll interval.
	    	while ((szUpgradeStatus.equalsIgnoreCase(SUCCESS_STATUS) == false) && 
	    			(szUpgradeStatus.equalsIgnoreCase(FAILED_STATUS) == false) &&
	    			(!m_upgradeTimedOut))
	    	{
	    		szUpgradeStatus = getStringStatus(session,szStatusOid);
	    		Trace.logInfo("BasicUpgradeSupport:upgrade", "Upgrade status = " + szUpgradeStatus);	
	    		try { Thread.sleep(FLASH_UPGRADE_POLL_WAIT); } catch (InterruptedException ie) { }
	    	}
	    }
	    else
	    {
	    	String szStatusOid =  m_szStatusOid+"["+m_nFlashTableIndex+"]";
	    	// In migration the status codes 3 and 4 mean succeeded and failed. It starts at 1 so
	    	// the loop runs at least once.
	    	while ((nUpgradeStatus !=NSUCCESS_STATUS) && 
	    			(nUpgradeStatus != NFAILED_STATUS) &&
	    			(!m_upgradeTimedOut))
	    	{
	    		nUpgradeStatus = getIntStatus(session,szStatusOid);
	    		Trace.logInfo("BasicUpgradeSupport:upgrade", "Upgrade status = " + nUpgradeStatus);	
	    		try { Thread.sleep(FLASH_UPGRADE_POLL_WAIT); } catch (InterruptedException ie) { }
	    	}
	    }
	    // make sure we kill off the timeout thread
	    if (timeOutThread.isAlive())
    		timeOutThread.interrupt();  
	    
	    // now check to see what happened, if the upgrade timer timed out, then we need to set
	    // the error message and return, if no timeout, we continue checking for failed or succeeded
	    // cases.
	    if (m_upgradeTimedOut)
	    	return rh.getResource("errors.firmwarefile.timeout");
	    else
	    {
	    	m_upgradeTimedOut = false;
	    }
	    
	    if(!bMigration)
	    {
	    	if (szUpgradeStatus.equalsIgnoreCase(FAILED_STATUS))
	    	{
	    		String szFailReasonOid =  m_szFailReasonOid+"["+m_nFlashTableIndex+"]";
	    		String szFailReasonFromUnit = getStringStatus(session, szFailReasonOid); 
	
	    		// The unit's reason string selects the message key, for example a reason of "x"
	    		// looks up "errors.firmwarefile.x".
	    		szFailReason = rh.getResource("errors.firmwarefile." + szFailReasonFromUnit);
	    		Trace.logInfo("BasicUpgradeSupport:upgrade", "Upgrade failed, reason = " + szFailReason);
	    	}
	    }
	    else
	    {
	    	if( nUpgradeStatus == NFAILED_STATUS)
	    	{
	    		String szFailReasonOid =  m_szFailReasonOid+"["+m_nFlashTableIndex+"]";
	    		// The numeric reason is appended to the key, so reason 5 looks up
	    		// "errors.firmwarefile.5".
	    		int szFailReasonFromUnit = getIntStatus(session, szFailReasonOid); 
	
	    		szFailReason = rh.getResource("errors.firmwarefile." + szFailReasonFromUnit);
	    		Trace.logInfo("BasicUpgradeSupport:upgrade", "Upgrade failed, reason = " + szFailReason);
	    	}
	    }
		}
		catch (IOException ioe)
		{
			Trace.logError("BasicUpgradeSupport:upgrade", "got IOException trying to read fileRecord" + ioe);
    		throw new NmmOperationException(rh.getResource("errors.firmwarefile.ioerror"));
		}
		catch (SnmpOperationException soe)
		{
    		Trace.logError("BasicUpgradeSupport:upgrade", "got SnmpOperationException trying to get failed status:" + soe);
    		throw new NmmCommunicationException(rh.getResource("errors.firmwarefile.snmpfailstatus"));
		}
		catch (ExceptionRequestFailed erf)
		{
    		Trace.logError("BasicUpgradeSupport:upgrade", "got ExceptionRequestFailed:" + erf);
    		throw new NmmCommunicationException(rh.getResource("errors.firmwarefile.comm"));
		}
		catch (Exception e)
		{
    		Trace.logError("BasicUpgradeSupport:upgrade", "got Exception trying to upgrade:" + e);
    		throw new NmmOperationException(rh.getResource("errors.firmwarefile.comm"));
   		}
    	
		return szFailReason;
	}

	/**
	 * This internal method exists to send the given file to the appliance.  It uses
	 * asmp to write the file to the appliance.  The file is sent a block at a time.
	 *
	 * @param szRemoteFile remote filename to write to
	 * @exception ExceptionRequestFailed thrown if the requested file cannot be sent
	 */
	private void sendFileToAppliance(ThreadAsmpSession asmpSession, InputStream isData, long lFileSize, String szRemoteFile)
		throws ExceptionRequestFailed
	{
		Trace.logInfo("BasicUpgradeSupport:sendFileToAppliance", "entering");

		try
		{
			int nFileType = 2; // binary file type

			AsmpFileInfo afi = new AsmpFileInfo(szRemoteFile, nFileType, lFileSize);
			int nAsmpErrorStatus = asmpSession.openWrite(afi);
			if (nAsmpErrorStatus == 0)
			{
				int nCurBlockNumber = 0;
				int nCurBlockSize = 0;
				int nBytesRead = 0;
				byte byData[] = new byte[BLOCK_SIZE];
				
				// Fills the buffer across several reads, since read may return fewer bytes than
				// asked. Because the request is capped at BLOCK_SIZE - nCurBlockSize, a full block
				// is exactly 4096 bytes; for example reads of 3000 and 1096 make block 1.
				while ((nBytesRead = isData.read(byData, nCurBlockSize, (BLOCK_SIZE - nCurBlockSize))) != -1)
				{
					nCurBlockSize += nBytesRead;
					if (nCurBlockSize >= BLOCK_SIZE)
					{
						if (nCurBlockSize > BLOCK_SIZE)
						{
							Trace.logInfo("BasicUpgradeSupport:sendFile", "Read more than BLOCK_SIZE=" + BLOCK_SIZE + " worth of data from input stream for file: " + szRemoteFile + " (nCurBlockSize=" + nCurBlockSize + ").");
						}
						
						nCurBlockNumber++;
						// Full blocks send the whole buffer. Block numbers start at 1 and go up by
						// one per block sent.
						write(asmpSession, nCurBlockNumber, byData);
	
						nCurBlockSize = 0; // start reading data in from beginning of the buffer...
					}
				}
				
				// write the remaining block if it hasn't been reached the max size...
				if (nCurBlockSize > 0)
				{
					// The last partial block is copied into an array of its exact length, so no
					// stale bytes from an earlier block are sent. A 10000 byte stream goes out as
					// blocks of 4096, 4096 and 1808.
					byte[] byOutData = new byte[nCurBlockSize];
					System.arraycopy(byData, 0, byOutData, 0, nCurBlockSize);
					
					nCurBlockNumber++;
					write(asmpSession, nCurBlockNumber, byOutData);
				}
			}
			else
			{
				// blow up trying to open file...
				Trace.logError("BasicUpgradeSupport:sendFileToAppliance", "ASMP openWrite request failed for remote file (" + szRemoteFile + "). AsmpStatus=" + nAsmpErrorStatus);
				String szErrorMsg = "ASMP openWrite request failed for remote file (" + szRemoteFile + "). AsmpStatus=" + nAsmpErrorStatus;
				throw new ExceptionRequestFailed(szErrorMsg);
			}
		}
		catch (IOException e)
		{
			String szErrorMsg = "IOException caught reading input stream for  remote file (" + szRemoteFile + ") to be sent, exception:" + e.getMessage();
			throw new ExceptionRequestFailed(szErrorMsg);
		}
		catch (ExceptionRequestFailed e)
		{
			String szErrorMsg = "ExceptionRequestFailed caught attempting to send remote file (" + szRemoteFile + ").  exception: " + e.getMessage();
			throw new ExceptionRequestFailed(szErrorMsg);
		}
		catch (Exception e)
		{
			String szErrorMsg = "Exception attempting to send remote file (" + szRemoteFile + ").  exception: " + e.getMessage();
			throw new ExceptionRequestFailed(szErrorMsg);
		}
		finally
		{
			// closeWrite runs whether or not the transfer worked, including after a failed
			// openWrite. Its errors are swallowed so they never replace the exception that is
			// already being thrown.
			try {closeWrite(asmpSession, szRemoteFile);} catch (Exception e) {}
		}
	}
	
	private String getStringStatus(ThreadAsmpSession asmpSession,String statusOid) 
		throws SnmpOperationException
	{
		AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
    	Object returnObj = ama.get(statusOid);
    	// Throws ClassCastException if the OID does not return a string.
    	return (String)returnObj;
	}
	
	private int getIntStatus(ThreadAsmpSession asmpSession,String statusOid) 
		throws SnmpOperationException
	{
		AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
    	Object returnObj = ama.get(statusOid);
    	return ((Integer)returnObj).intValue();
	}

	private void write(ThreadAsmpSession asmpSession, int nCurBlockNumber, byte[] byData)
		throws ExceptionRequestFailed
	{
		Trace.logInfo("BasicUpgradeSupport:write", "entering");
		AsmpFileData afd = new AsmpFileData(nCurBlockNumber, byData);
		int nAsmpErrorStatus = asmpSession.write(afd);
		if (nAsmpErrorStatus == 0)
		{
			Trace.logInfo("BasicUpgradeSupport:write", "ASMP write request for block = " + nCurBlockNumber + " succeeded.");
		}
		else
		{
			// blow up trying to write block...
			String szErrorMsg = "ASMP write request for block=" + nCurBlockNumber + " failed. AsmpStatus=" + nAsmpErrorStatus;
			Trace.logError("BasicUpgradeSupport:write", szErrorMsg);
			throw new ExceptionRequestFailed(szErrorMsg);
		}
	}

	/**
	 * This internal method exists to finish the given file to the appliance.
	 *
	 * @param szRemoteFile remote filename to write to
	 */
	private void closeWrite(ThreadAsmpSession asmpSession, String szRemoteFile)
		throws ExceptionRequestFailed
	{
		Trace.logInfo("BasicUpgradeSupport:closeWrite", "entering");

		int nAsmpErrorStatus = asmpSession.closeWrite();
		if (nAsmpErrorStatus != 0)
		{
			// closing failed, only log it...
			Trace.logError("BasicUpgradeSupport:closeWrite", "ASMP closeWrite request failed for remote file (" + szRemoteFile + "). AsmpStatus=" + nAsmpErrorStatus);
		}
	}
	
	/**
	 * Sleeps for the upgrade timeout and then sets the timed out flag that the poll loop checks.
	 * Being interrupted ends it without setting the flag.
	 */
	class UpgradeMonitor extends Thread 
	{
	    @Override
	    public void run()
	    {
	    	try 
	    	{
	    		sleep(m_lFlashUpgradeTimeout.longValue() * 1000);
	    		m_upgradeTimedOut = true;
	    	} 
	    	catch (InterruptedException e) 
	    	{}
	    }
	}
}
