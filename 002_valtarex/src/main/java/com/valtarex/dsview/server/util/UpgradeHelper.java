package com.valtarex.dsview.server.util;

import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.AsmpFileData;
import com.valtarex.protocols.asmp.AsmpFileInfo;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.ResourceBundle;

/**
 * Drives a firmware upgrade over ASMP: uploads the image, sets the control and file-name OIDs at
 * the flash table index, then polls the status OID until the unit reports success or failure or
 * the monitor thread flags a timeout.
 */
public class UpgradeHelper
{
	private String m_szControlOid = null;
	private String m_szControlValue = null;
	private String m_szFileNameOid = null;
	private int m_nFlashTableIndex;
	private String m_szStatusOid = null;
	private String m_szFailReasonOid = null;
	// Remote file name used for the firmware image on the appliance.
	private String m_szFileName = "firmware.txt";
	private final int CPS10 = 7;
	private final int CPS20 = 8;
	private final int CCM4850 = 19;
	private final int CCM8501650 = 20;
	private final int CYCLADESPM = 33;
	private int BLOCK_SIZE = 4096;
	private final String SUCCESS_STATUS = "succeeded";
	private final String FAILED_STATUS = "failed";
	private final int NSUCCESS_STATUS = 3;
	private final int NFAILED_STATUS = 4;
	private boolean m_upgradeTimedOut = false;
	/**
	 * Milliseconds between status polls, so a 600 second timeout allows about 40 polls.
	 */
	private final long FLASH_UPGRADE_POLL_WAIT = 15000;
	/**
	 * Timeout in seconds; UpgradeMonitor multiplies it by 1000, so the default of 600 waits 10
	 * minutes.
	 */
	private Long m_lFlashUpgradeTimeout = new Long(600);

	public UpgradeHelper(String szControlOid, String szControlValue,
			String szFileNameOid, String szStatusOid, String szFailReasonOid,
			Long lUpgradeTimeout)
	{
		m_szControlOid = szControlOid;
		m_szControlValue = szControlValue;
		m_szFileNameOid = szFileNameOid;
		m_szStatusOid = szStatusOid;
		m_szFailReasonOid = szFailReasonOid;

		if (lUpgradeTimeout != null)
		{
			m_lFlashUpgradeTimeout = lUpgradeTimeout;
		}
	}

    /**
     * Sets the table index up front, which only CYCLADESPM images keep; upgradeUnit overwrites it
     * for every other product code.
     */
    public UpgradeHelper(String szControlOid, String szControlValue,
            String szFileNameOid, String szStatusOid, String szFailReasonOid,
            Long lUpgradeTimeout, int nTableIndex)
    {
        m_szControlOid = szControlOid;
        m_szControlValue = szControlValue;
        m_szFileNameOid = szFileNameOid;
        m_szStatusOid = szStatusOid;
        m_szFailReasonOid = szFailReasonOid;

        m_nFlashTableIndex = nTableIndex;
        if (lUpgradeTimeout != null)
        {
            m_lFlashUpgradeTimeout = lUpgradeTimeout;
        }
    }

	/**
	 * Returns null on success, otherwise the localized failure reason from the unit. A timeout is
	 * returned as a message rather than thrown. bMigration selects the integer form of the control
	 * value and status OIDs instead of the string form.
	 */
	public String upgradeUnit(boolean bMigration, ThreadAsmpSession session,
			Long fileRecordOid) throws NmmOperationException
	{
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		String szFailReason = null;
		FileRecord firmwareFile = null;
		InputStream firmwareFileInputStream = null;
		
		try
		{
            /*
             * get the file from the database, find the inputstream etc...
             */
			firmwareFile = FileRecord.find(fileRecordOid.longValue());
			// A missing record is thrown here but caught by the generic Exception handler below,
			// so callers receive the errors.firmwarefile.comm message rather than notfounddb.
			if (firmwareFile == null)
			{
				Trace.logError("BasicUpgradeSupport:upgrade",
						"File Record not found");
				throw new NmmOperationException(rb
						.getString("errors.firmwarefile.notfounddb"));
			}
			else
			{
                firmwareFileInputStream = firmwareFile.readFileRecord();
			}
			
            /*
             * Determine the table index based on the file
             */
			int nImageFamilyCode = firmwareFile.getProductCode();

			// These families take the index from the file's flash type; CYCLADESPM keeps the index
			// given to the constructor; all others use index 1.
			if (nImageFamilyCode == CPS10 || nImageFamilyCode == CPS20
				|| nImageFamilyCode == CCM4850 || nImageFamilyCode == CCM8501650)
            {
				m_nFlashTableIndex = firmwareFile.getFlashType();
			}
			else if (nImageFamilyCode == CYCLADESPM)
			{
				// do nothing, but put it in the if clause so it doesnt overwrite
				// to index 1
			}
			else
			{
				m_nFlashTableIndex = 1;
            }
			
			Trace.logInfo("BasicUpgradeSupport:upgrade", " firmware file = "
					+ firmwareFile.getName() + " table index = " + m_nFlashTableIndex
					+ " product code = " + nImageFamilyCode);

			/*
			 * Send the firmware input stream to the appliance under the
			 * remote file name
			 */
            if (firmwareFile.getProductCode() == CYCLADESPM)
            {
				// Determine the uimage file size and send this to the PM
				// together with the extracted image.
				FileRecord record = firmwareFile;

				// For CYCLADESPM the package is unpacked first and only the extracted image is
				// sent, with the size reported by the extractor rather than the record size.
				ExtractPackage xPackage = new ExtractPackage(
						FileRecord.OFFLINE_FILE_DIRECTORY, firmwareFile.getSize());

				InputStream firmwareIn = xPackage
						.GetPMFirmwareFile(firmwareFileInputStream);
				sendFileToAppliance(session, firmwareIn, xPackage.GetFileSize(),
						m_szFileName);

			}
			else
			{
				sendFileToAppliance(session, firmwareFileInputStream,
					firmwareFile.getSize(), m_szFileName);
            }
			Trace.logInfo("BasicUpgradeSupport:upgrade",
			"File successfully sent...");

			/*
			 * set the control value and the file name on the unit...this will
			 * actually start the upgrade
			 */
			AsmpMibAccess ama = new AsmpMibAccess(session);
			HashMap hm = new HashMap(2);

			// OIDs are indexed by the flash table row, e.g. index 2 gives "<oid>[2]".
			String szControlOid = m_szControlOid + "[" + m_nFlashTableIndex
            + "]";
            String szFileNameOid = m_szFileNameOid + "[" + m_nFlashTableIndex
            + "]";

			Trace.logInfo("BasicUpgradeSupport:upgrade", "m_szControlOid = "
					+ m_szControlOid + "m_szFileNameOid = " + m_szFileNameOid);
			if (!bMigration)
			{
				hm.put(szControlOid, m_szControlValue);
			}
			else
			{
				// With migration the control value must parse as an integer; a non-numeric value
				// throws NumberFormatException, which the generic handler reports as a comm error.
				hm.put(szControlOid, new Integer(m_szControlValue));
            }
			hm.put(szFileNameOid, m_szFileName);
			// Setting both OIDs in one request starts the upgrade, so the file must already be
			// fully sent.
			ama.set(hm);

            // Reset before starting the monitor so a flag left from an earlier call on this
            // instance cannot end the loop at once.
            m_upgradeTimedOut = false;
            UpgradeMonitor timeOutThread = new UpgradeMonitor();
            timeOutThread.start();

            // wait for upgrade to finish
            String szUpgradeStatus = "";
            int nUpgradeStatus = 1;

			if (!bMigration)
			{
				String szStatusOid = m_szStatusOid + "[" + m_nFlashTableIndex
                + "]";
                // Status strings are compared case-insensitively; any other value, including
                // null-free intermediate text, keeps polling.
                while (!szUpgradeStatus.equalsIgnoreCase(SUCCESS_STATUS)
                        && !szUpgradeStatus.equalsIgnoreCase(FAILED_STATUS)
                        && !m_upgradeTimedOut)
                {
					// while waiting for the file to get upgraded, do an asmp get
					// on the status oid ( m_szStatusOid)
					szUpgradeStatus = getStringStatus(session, szStatusOid);
					Trace.logInfo("BasicUpgradeSupport:upgrade",
                    		"Upgrade status = " + szUpgradeStatus);

					try
					{
                        // The sleep runs even after a final status, adding up to 15 seconds before
                        // return; interrupts are ignored.
                        Thread.sleep(FLASH_UPGRADE_POLL_WAIT);
					}
					catch (InterruptedException ie)
					{
					}
				}
			}
			else
			{
				String szStatusOid = m_szStatusOid + "[" + m_nFlashTableIndex
                + "]";
                while ((nUpgradeStatus != NSUCCESS_STATUS)
                        && (nUpgradeStatus != NFAILED_STATUS)
                        && !m_upgradeTimedOut)
                {
					// while waiting for the file to get upgraded, do an asmp
					// get on the status oid ( m_szStatusOid)
					nUpgradeStatus = getIntStatus(session, szStatusOid);
					Trace.logInfo("BasicUpgradeSupport:upgrade",
                    		"Upgrade status = " + nUpgradeStatus);

					try
					{
                        Thread.sleep(FLASH_UPGRADE_POLL_WAIT);
					}
					catch (InterruptedException ie)
					{
					}
				}

            }

            // Stops the monitor so it cannot set the timeout flag after a completed upgrade.
            if (timeOutThread.isAlive())
            {
                timeOutThread.interrupt();
            }

            if (m_upgradeTimedOut)
            {
                // return that this flash update has timed out
                return rb.getString("errors.firmwarefile.timeout");
            }
            else
            {
                // reset timedout flag
                m_upgradeTimedOut = false;
            }

			/*
			 * if upgrade failed determine the reason by doing an asmp get on
			 * the last errorcode oid...the value of this get should be the
             * resource key to search for in the resource bundle.
			 */

			if (!bMigration)
			{
				if (szUpgradeStatus.equalsIgnoreCase(FAILED_STATUS))
				{
					String szFailReasonOid = m_szFailReasonOid + "["
                    + m_nFlashTableIndex + "]";
					String szFailReasonFromUnit = getStringStatus(session,
                    szFailReasonOid);
					// The unit's reason code forms the resource key, e.g. reason 5 looks up
					// "errors.firmwarefile.5"; an unknown key makes getString throw, which
					// surfaces as a comm error.
					szFailReason = rb
					.getString("errors.firmwarefile." + szFailReasonFromUnit);
					Trace.logInfo("BasicUpgradeSupport:upgrade",
                    		"Upgrade failed, reason = " + szFailReason);
				}

			}
			else
			{
				if (nUpgradeStatus == NFAILED_STATUS)
				{
					String szFailReasonOid = m_szFailReasonOid + "["
                    + m_nFlashTableIndex + "]";
					int szFailReasonFromUnit = getIntStatus(session,
                    szFailReasonOid);
					szFailReason = rb
					.getString("errors.firmwarefile." + szFailReasonFromUnit);
					Trace.logInfo("BasicUpgradeSupport:upgrade",
                    		"Upgrade failed, reason = " + szFailReason);
				}
			}
		}
		catch (SQLException ioe)
		{
			Trace.logError("BasicUpgradeSupport:upgrade",
					"got IOException trying to read fileRecord" + ioe);
			throw new NmmOperationException(rb
					.getString("errors.firmwarefile.ioerror"));
		}
		catch (IOException ioe)
		{
			Trace.logError("BasicUpgradeSupport:upgrade",
					"got IOException trying to read fileRecord" + ioe);
			throw new NmmOperationException(rb
					.getString("errors.firmwarefile.ioerror"));
		}
		catch (SnmpOperationException soe)
		{
			Trace
            .logError("BasicUpgradeSupport:upgrade",
            		"got SnmpOperationException trying to get failed status:"
            				+ soe);
			throw new NmmCommunicationException(rb
					.getString("errors.firmwarefile.snmpfailstatus"));
		}
		catch (ExceptionRequestFailed erf)
		{
			Trace.logError("BasicUpgradeSupport:upgrade",
					"got ExceptionRequestFailed:" + erf);
			throw new NmmCommunicationException(rb
					.getString("errors.firmwarefile.comm"));
		}
		catch (Exception e)
		{
			Trace.logError("BasicUpgradeSupport:upgrade",
					"got Exception trying to upgrade:" + e);
			throw new NmmOperationException(rb
					.getString("errors.firmwarefile.comm"));
		}
		finally
		{
			try
			{
                // The stream is null when the record was not found; the resulting exception is
                // swallowed here.
                firmwareFileInputStream.close();
			}
			catch (Exception e)
			{
			}
		}

		// Indicates success if szFailReason is null;
		// otherwise, indicate failure and contain reason string.
		return szFailReason;
	}

	/**
	 *  reads from the inputstream passed in and passes those bytes to the appliance by doing asmp write commands
    */
	private void sendFileToAppliance(ThreadAsmpSession asmpSession,
	InputStream isData, long lFileSize, String szRemoteFile)
	throws ExceptionRequestFailed
	{

		Trace.logInfo("BasicUpgradeSupport:sendFileToAppliance", "entering");

		try
		{
            // do an asmpopenwrite which sends the unit the remote filename
            // and file size so the unit can start setting up for the file transfer(write)
            // we get back a status number representing if we were successful or not
            // if not throw an exception else continue the write

            int nFileType = 2;
			AsmpFileInfo afi = new AsmpFileInfo(szRemoteFile, nFileType,
            lFileSize);
			int nAsmpErrorStatus = asmpSession.openWrite(afi);

			// Only status 0 allows blocks to be sent; any other value aborts before reading.
			if (nAsmpErrorStatus == 0)
			{
				int nCurBlockNumber = 0;
				int nCurBlockSize = 0;
				byte[] byData = new byte[BLOCK_SIZE];
				while (true)
				{
					// Reads fill the remaining part of the buffer, so a block is sent only once it
					// holds BLOCK_SIZE bytes or the stream ends.
					int nBytesRead = isData.read(byData, nCurBlockSize,
                    BLOCK_SIZE - nCurBlockSize);
					if (nBytesRead == -1) // end of input data stream
					{
						// The final short block is copied to an array of exact length so no stale
						// buffer bytes are sent; an empty stream sends no blocks.
						if (nCurBlockSize > 0)
						{
                            // write this partial data
							byte[] byOutData = new byte[nCurBlockSize];
                            System.arraycopy(byData, 0, byOutData, 0,
                            nCurBlockSize);
                            nCurBlockNumber++;
                            write(asmpSession, nCurBlockNumber, byOutData);
						}

						break;
					}

					// increment the current block size
					nCurBlockSize += nBytesRead;

					// Reads are capped at the free space, so the count cannot exceed BLOCK_SIZE;
					// both branches send the full buffer.
					if (nCurBlockSize >= BLOCK_SIZE)
					{
						if (nCurBlockSize == BLOCK_SIZE)
						{
                            // write out this data
                            nCurBlockNumber++;
                            // The full buffer is passed as is and reused by the next read.
                            write(asmpSession, nCurBlockNumber, byData);
							nCurBlockSize = 0;
						}
						else
						{
                            // if we read more than BLOCK_SIZE of data
                            // from the file, debug it, but still process
                            Trace.logInfo("BasicUpgradeSupport:sendFile",
                            		"Read more than BLOCK_SIZE=" + BLOCK_SIZE
                            		+ " worth of data from input stream for file: "
                            		+ szRemoteFile + " (nCurBlockSize=" + nCurBlockSize
                            		+ ").");
                            // write out this data
                            nCurBlockNumber++;
                            write(asmpSession, nCurBlockNumber, byData);
							nCurBlockSize = 0;
						}
					}
				}

			}
			else
			{
				// error
				Trace.logError(
						"BasicUpgradeSupport:sendFileToAppliance",
						"ASMP openWrite request failed for remote file ("
                        + szRemoteFile + "). AsmpStatus=" + nAsmpErrorStatus);
				String szErrorMsg = "ASMP openWrite request failed for remote file ("
                + szRemoteFile + "). AsmpStatus=" + nAsmpErrorStatus;
				throw new ExceptionRequestFailed(szErrorMsg);
			}
		}
		catch (IOException e)
		{
            // from the read, indicates a problem reading the inputStream
			String szErrorMsg = "IOException caught reading input stream for  remote file ("
            + szRemoteFile + ") to be sent, exception:" + e.getMessage();
			throw new ExceptionRequestFailed(szErrorMsg);
		}
		catch (ExceptionRequestFailed e)
		{
			String szErrorMsg = "ExceptionRequestFailed caught attempting to send remote file ("
            + szRemoteFile + ").  exception: " + e.getMessage();
			// Wrapping adds the remote file name to the message; the original cause is kept only
			// as text.
			throw new ExceptionRequestFailed(szErrorMsg);
		}
		catch (Exception e)
		{
			String szErrorMsg = "Exception attempting to send remote file ("
            + szRemoteFile + ").  exception: " + e.getMessage();
			throw new ExceptionRequestFailed(szErrorMsg);
		}
		finally
		{
			// closeWrite errors are only logged, so they never replace the exception already being
			// thrown.
			try
			{
				// Close/End file transfer with unit.
                closeWrite(asmpSession, szRemoteFile);
			}
			catch (Exception ex)
			{
            }

		}
    }

    /**
     * getStringStatus - ask the unit for the status of the flash file based on 
     * the OID passed in as statusOid
     */
	private String getStringStatus(ThreadAsmpSession asmpSession,
            String statusOid) throws SnmpOperationException
    {
		AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
		Object returnObj = ama.get(statusOid);
		// The unit must return a String for this OID; any other type throws ClassCastException.
		return (String) returnObj;
    }

    /**
     * getIntStatus - ask the unit for the status of the flash file based on 
     * the OID passed in as statusOid
     */
	private int getIntStatus(ThreadAsmpSession asmpSession, String statusOid)
    throws SnmpOperationException
    {
		AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
		Object returnObj = ama.get(statusOid);
		// The unit must return an Integer; a null or other type throws.
		return ((Integer) returnObj).intValue();
    }

	/**
	 * Sends a block of image data to the unit to be written out.
	 */
	private void write(ThreadAsmpSession asmpSession, int nCurBlockNumber,
			byte[] byData) throws ExceptionRequestFailed
	{
		Trace.logInfo("BasicUpgradeSupport:write", "entering");
		// Block numbers must run from 1 upward in send order.
		AsmpFileData afd = new AsmpFileData(nCurBlockNumber, byData);
		int nAsmpErrorStatus = asmpSession.write(afd);
		if (nAsmpErrorStatus != 0)
		{
			// error
			String szErrorMsg = "ASMP write request for block="
            + nCurBlockNumber + " failed. AsmpStatus=" + nAsmpErrorStatus;
            Trace.logError("BasicUpgradeSupport:write", szErrorMsg);
			throw new ExceptionRequestFailed(szErrorMsg);
		}
		else
		{
			Trace.logInfo("BasicUpgradeSupport:write",
					"ASMP write request for block = " + nCurBlockNumber
                    + " succeeded.");
		}
    }

    /**
     * Indicate to the unit that all data for the file has been sent and
     * stop the ASMP transfer.
     *
     */
    private void closeWrite(ThreadAsmpSession asmpSession, String szRemoteFile)
    throws ExceptionRequestFailed
    {
    	Trace.logInfo("BasicUpgradeSupport:closeWrite", "entering");
    	// A non-zero status is logged but not thrown.
    	int nAsmpErrorStatus = asmpSession.closeWrite();
    	if (nAsmpErrorStatus != 0)
    	{
    		// error
    		Trace.logError("BasicUpgradeSupport:closeWrite",
    				"ASMP closeWrite request failed for remote file ("
                    + szRemoteFile + "). AsmpStatus=" + nAsmpErrorStatus);
    	}
    }

    /**
     * Sets the shared timeout flag after the configured number of seconds unless interrupted
     * first; the polling loop reads the flag between sleeps.
     */
    class UpgradeMonitor extends Thread
    {
        @Override
        public void run()
        {
            try
            {
                // wait for timeout period, then indicate the upgrade has timedout
                sleep(m_lFlashUpgradeTimeout.longValue() * 1000);
                // The flag is not volatile, so the polling thread might not see the change
                // promptly.
                m_upgradeTimedOut = true;
            }
            catch (InterruptedException e)
            {
            	// Intentionally ignoring this exception
            }
        }
    }

}
