package com.valtarex.dsview.server.nmms.configfile;

import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.ConfigFileFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.AsmpConnPoolKeyFactory;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpErrorStatus;
import com.valtarex.protocols.asmp.AsmpFileData;
import com.valtarex.protocols.asmp.AsmpFileInfo;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The implementation of config file support.
 */
public class BasicConfigFileSupport implements ConfigFileFeatureInterface
{
	public static final String TRACE_CTXT = "BasicConfigFileSupport";
	public static final String ERROR_CONNECTION_TIMEOUT = "error.nmm.connection.timeout";

	private String m_szLoadControlOid = null;
	private String m_szLoadConfigControlValue = null;
	private String m_szLoadUserControlValue = null;
	private String m_szLoadFileNameOid = null;
	private String m_szLoadStatusOid = null;
	private String m_szLoadFailReasonOid = null;
	private String m_szCreateControlOid = null;
	private String m_szCreateConfigControlValue = null;
	private String m_szCreateUserControlValue = null;
	private String m_szCreateFileNameOid = null;
	private String m_szCreateStatusOid = null;
	private String m_szCreateFailReasonOid = null;
	private String m_szCreateSuccessStatus;
	private String m_szCreateFailureStatus;
	private String m_szLoadSuccessStatus;
	private String m_szLoadFailureStatus;
	protected String m_szRebootRequiredOid;
	protected String m_szRebootRequiredValue;
	protected static int MAX_BLOCK_COUNT;
	protected static int BLOCK_SIZE;
	/**
	 * The defaults are used when a property is unset. A value that cannot be parsed logs an error
	 * and falls back to the same default. Values that parse are not range-checked, so zero or a
	 * negative number is used as given.
	 */
	static
	{
		try
		{
			String sz = System.getProperty("basicConfigFileSupport.blockSize", "4096");
			if (sz != null)
			{
				BLOCK_SIZE = Integer.parseInt(sz);
			}
		}
		catch (NumberFormatException nfe)
		{
			Trace.logError(TRACE_CTXT,
					"Error parsing basicConfigFileSupport.blockSize, defaulting to 4096.", nfe);
			BLOCK_SIZE = 4096;
		}

		try
		{
			String sz2 = System.getProperty("basicConfigFileSupport.maxBlockCount", "1000");
			if (sz2 != null)
			{
				MAX_BLOCK_COUNT = Integer.parseInt(sz2);
			}
		}
		catch (NumberFormatException nfe)
		{
			Trace.logError(TRACE_CTXT,
					"Error parsing basicConfigFileSupport.maxBlockCount, defaulting to 1000.", nfe);
			MAX_BLOCK_COUNT = 1000;
		}
	}
	protected String m_szNoUserConfigSupport = null;

	/**
	 * Parse the config file element for parameters.
	 */
	@Override
	public void init(Nmm nmm, Element elem) throws ExceptionRequestFailed
	{
		NodeList nodeList = elem.getChildNodes();
		for (int n = 0; n < nodeList.getLength(); n++)
		{
			Node node = nodeList.item(n);
			if (node instanceof Element)
			{
				Element nodeElem = (Element) node;

				String szTagName = nodeElem.getTagName();
				// All eight attributes in "filecreate" and in "fileload" are required; one missing
				// attribute fails init. If a tag repeats, the later one overwrites the earlier
				// values. If a section is absent, its fields stay null.
				if (szTagName.equals("filecreate"))
				{
					m_szCreateConfigControlValue = getAttribute(nodeElem, "ConfigControlValue",
							true);
					m_szCreateUserControlValue = getAttribute(nodeElem, "UserControlValue", true);
					m_szCreateFileNameOid = getAttribute(nodeElem, "FileNameOid", true);
					m_szCreateControlOid = getAttribute(nodeElem, "ControlOid", true);
					m_szCreateStatusOid = getAttribute(nodeElem, "StatusOid", true);
					m_szCreateFailReasonOid = getAttribute(nodeElem, "FailReasonOid", true);
					m_szCreateSuccessStatus = getAttribute(nodeElem, "SuccessStatusValue", true);
					m_szCreateFailureStatus = getAttribute(nodeElem, "FailedStatusValue", true);
				}
				else if (szTagName.equals("fileload"))
				{
					m_szLoadConfigControlValue = getAttribute(nodeElem, "ConfigControlValue", true);
					m_szLoadUserControlValue = getAttribute(nodeElem, "UserControlValue", true);
					m_szLoadFileNameOid = getAttribute(nodeElem, "FileNameOid", true);
					m_szLoadControlOid = getAttribute(nodeElem, "ControlOid", true);
					m_szLoadStatusOid = getAttribute(nodeElem, "StatusOid", true);
					m_szLoadFailReasonOid = getAttribute(nodeElem, "FailReasonOid", true);
					m_szLoadSuccessStatus = getAttribute(nodeElem, "SuccessStatusValue", true);
					m_szLoadFailureStatus = getAttribute(nodeElem, "FailedStatusValue", true);
				} else if (szTagName.equals("property")) {
					String szPropName = getAttribute(nodeElem, "name", true);
					// A "property" tag must have a name; that name is matched without regard to
					// case. Names that are not recognised are ignored without a log entry.
					if (szPropName.equalsIgnoreCase("rebootRequired")) {
						m_szRebootRequiredOid = getAttribute(nodeElem, "value", true);
					} else if (szPropName.equalsIgnoreCase("rebootRequiredValue")) {
						m_szRebootRequiredValue = getAttribute(nodeElem, "value", true);
					} else if (szPropName.equalsIgnoreCase("noUserDBConfig")) {
						m_szNoUserConfigSupport = getAttribute(nodeElem, "value", false);
					}
				}
				else
				{
					Trace.logInfo(TRACE_CTXT, "Ignoring unexpected tag: " + szTagName);
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * This implementation retrieves the file from the appliance using ASMP. If the configuration
	 * item under "filecreate" is missing, it should have a stub for that section.
	 */
	@Override
	public long retrieveFile(Unit unit, int nFileCategory, String szDescription)
			throws NmmOperationException
	{
		Object key = null;
		ThreadAsmpSession session = null;
		try
		{
			key = AsmpConnPoolKeyFactory.createKey(unit);
			session = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(key);

			// Create a file on the remote device.
			String szFileName = sendCreateFileRequest(session, nFileCategory);

			// Transfer the file from the appliance.
			byte[] fileData = readFromAppliance(session, szFileName);

			// Send the file to the DSView file record.
			return writeFileToDsView(unit, fileData, nFileCategory, szDescription);
		}
		catch (SocketTimeoutException ste)
		{
			Object[] args = { unit.getName() };
			throw new NmmOperationException("Socket timeout", ERROR_CONNECTION_TIMEOUT, args, ste);
		}
		catch (Exception e)
		{
			throw new NmmOperationException("Exception: " + e.getMessage(), e);
		}
		finally
		{
			try
			{
				// The session goes back to the pool only if it was actually borrowed. A failure
				// while returning it is logged and never hides the outcome of the call.
				if (key != null && session != null)
					AsmpConnectionPool.getInstance().returnObject(key, session);
			}
			catch (Exception e)
			{
				Trace.logError(TRACE_CTXT, "Failed to return ASMP connection to pool.", e);
			}
		}
	}

	/**
	 * {@inheritDoc} This implementation restores the file to the appliance using ASMP.
	 */
	@Override
	public boolean restoreFile(Unit unit, InputStream is, int nFileCategory,
			String szExternalFileType) throws NmmOperationException
	{

		// The whole stream is buffered in memory before any connection is borrowed. The stream is
		// not closed here.
		try
		{
			Object key = null;
			ThreadAsmpSession session = null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buff = new byte[4096];
			while (true)
			{
				int count = is.read(buff);
				if (count == -1)
					break;
				baos.write(buff, 0, count);
			}

			byte[] fileData = baos.toByteArray();
			return restoreFile(unit, fileData, nFileCategory, szExternalFileType);
		}
		catch (NmmOperationException noe)
		{
			throw noe;
		}
		catch (IOException ioe)
		{
			throw new NmmOperationException(ioe.getMessage(), ioe);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * This implementation restores the file to the appliance using ASMP.
	 */
	@Override
	public boolean restoreFile(Unit unit, byte[] fdata, int nFileCategory,
			String szExternalFileType) throws NmmOperationException
	{
		Object key = null;
		ThreadAsmpSession session = null;
		try
		{
			key = AsmpConnPoolKeyFactory.createKey(unit);
			session = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(key);

			// Transfer the file to the appliance.
			String szFileName = writeToAppliance(session, fdata, nFileCategory);

			// Send load file request.
			sendLoadRequest(session, szFileName, nFileCategory);

			// return if reboot is required
			return getIsRebootRequired(session);
		}
		catch (NmmOperationException noe)
		{
			throw noe;
		}
		catch (Throwable t)
		{
			throw new NmmOperationException(t.getMessage(), t);
		}
		finally
		{
			try
			{
				if (key != null && session != null)
					AsmpConnectionPool.getInstance().returnObject(key, session);
			}
			catch (Exception e)
			{
				Trace.logError(TRACE_CTXT, "Failed to return ASMP connection to pool.", e);
			}
		}
	}

	/**
	 * {@inheritDoc} By default it is true.
	 */
	@Override
	public boolean isUserDBToolSupport(Unit unit) throws NmmOperationException
	{
		// Only the value "yes", in any case, turns user database support off. An absent or empty
		// value leaves it on.
		if (m_szNoUserConfigSupport != null && m_szNoUserConfigSupport.equalsIgnoreCase("yes"))
			return false;
		else
			return true;
	}

	/**
	 * {@inheritDoc} By default it is true.
	 */
	@Override
	public boolean isConfigurationToolSupport(Unit unit) throws NmmOperationException
	{
		return true;
	}

	/**
	 * {@inheritDoc} By default it is false.
	 */
	@Override
	public boolean isConfigurationTemplateToolSupport(Unit unit) throws NmmOperationException
	{
		return false;
	}

	/**
	 * Returns the value of the specified attribute.
	 * 
	 * @param elem
	 *            the element containing the attribute.
	 * @param szName
	 *            the attribute name (key).
	 * @param bIsRequired
	 *            <b>true</b> if the value is required and an exception should be thrown if not
	 *            found; otherwise <b>false</b>.
	 * @return the value of the specified attribute.
	 * @throws ExceptionRequestFailed
	 *             if the attribute was required and not present.
	 */
	protected String getAttribute(Element elem, String szName, boolean bIsRequired)
			throws ExceptionRequestFailed
	{
		String sz = elem.getAttribute(szName);
		// The DOM returns an empty string for an absent attribute, so an empty value is treated
		// the same as a missing one. Optional attributes can come back empty.
		if (bIsRequired && (sz == null || sz.length() == 0))
		{
			Trace.logInfo(TRACE_CTXT, "Missing feature attribute (" + szName + ").");
			throw new ExceptionRequestFailed("Missing feature attribute (" + szName + ").");
		}
		return sz;
	}

	/**
	 * Returns the string status of the device, which is implied by the specified status OID.
	 * 
	 * @param asmpSession
	 *            the network connection.
	 * @param statusOid
	 *            the OID to use for querying the status.
	 * @return the status value.
	 * @throws SnmpOperationException
	 *             if an error occurs querying the device.
	 */
	private String getStringStatus(ThreadAsmpSession asmpSession, String statusOid)
			throws SnmpOperationException
	{
		AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
		Object returnObj = ama.get(statusOid);
		// A null reply from the get would throw a NullPointerException here.
		return returnObj.toString();
	}

	/**
	 * Returns true if reboot is required for the device
	 * 
	 * @param asmpSession
	 *            the network connection.
	 * 
	 * @return true if reboot is required
	 * @return false if reboot is not required
	 * @throws SnmpOperationException
	 *             if an error occurs querying the device.
	 */
	private boolean getIsRebootRequired(ThreadAsmpSession asmpSession) throws SnmpOperationException
	{
		AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
		// Reboot is reported as not required when no rebootRequired property was configured.
		// Otherwise the value must match rebootRequiredValue exactly, with case counted.
		if (m_szRebootRequiredOid == null) {
			return false;
		}
		Object returnObj = ama.get(m_szRebootRequiredOid);
		return (returnObj.toString().compareTo(m_szRebootRequiredValue) == 0);
	}

	/**
	 * Generate a unique file name, given the temporary file type.
	 * 
	 * @param nFileType
	 *            the temporary file type, from com.valtarex.dsview.server.model.FileRecord.
	 * @return a temporary file name.
	 */
	protected String formatTemporaryFileName(int nFileType)
	{
		Calendar now = Calendar.getInstance();
		// Gives tenths of a second since the start of the month, although the last digit is always
		// 0. For example, day 3 at 04:05:06 gives 3*864000 + 4*36000 + 5*600 + 6*10 = 2739060. Two
		// requests in the same second get the same name.
		long start = now.get(Calendar.DAY_OF_MONTH) * 24 * 3600 * 10 + now.get(Calendar.HOUR_OF_DAY)
				* 3600 * 10 + now.get(Calendar.MINUTE) * 600 + now.get(Calendar.SECOND) * 10;
		String szFileName = start + "";

		// Categories 1 and 4 get ".cfg"; every other category gets ".usr".
		if (nFileType == 1)
			szFileName += ".cfg";
		else if (nFileType == 4)
			szFileName += ".cfg";
		else
			szFileName += ".usr";

		return szFileName;
	}

	/**
	 * Send request to create a file on the device.
	 * 
	 * @param session
	 *            the device connection.
	 * @param nFileType
	 *            the file category.
	 * @return the file name.
	 * @throws NmmOperationException
	 *             if an error occurs.
	 * @throws Exception
	 *             if an error occurs.
	 */
	protected String sendCreateFileRequest(ThreadAsmpSession session, int nFileType)
			throws Exception
	{
		AsmpMibAccess ama = new AsmpMibAccess(session);
		HashMap hm = new HashMap(2);

		// File Create request.
		String szControlValue = (nFileType == 1 || nFileType == 4) ? m_szCreateConfigControlValue
				: m_szCreateUserControlValue;
		hm.put(m_szCreateControlOid, szControlValue);
		ama.set(hm);

		// Waiting for creation to complete.
		String szCreateStatus = "";
		// Polls the status with no delay and no limit until it matches the success or failure
		// value, ignoring case. A device that reports neither value keeps this loop running.
		while (!szCreateStatus.equalsIgnoreCase(m_szCreateSuccessStatus)
				&& !szCreateStatus.equalsIgnoreCase(m_szCreateFailureStatus))
		{
			szCreateStatus = getStringStatus(session, m_szCreateStatusOid);
			Trace.logInfo(TRACE_CTXT, "File create status: " + szCreateStatus);
		}

		if (szCreateStatus.equalsIgnoreCase(m_szCreateFailureStatus))
		{
			String szFailReason = getStringStatus(session, m_szCreateFailReasonOid);
			Trace.logInfo(TRACE_CTXT, "File creation failed, reason = " + szFailReason);
			// The failure reason is logged only; the exception carries no message.
			throw new NmmOperationException();
		}

		// Retrieve the filename from the response for reading the file.
		String szFileName = getStringStatus(session, m_szCreateFileNameOid);
		Trace.logInfo(TRACE_CTXT, "Successfully create file (" + szFileName + ") on the appliance.");

		return szFileName;
	}

	/**
	 * Send request to load the specified file onto the device.
	 * 
	 * @param session
	 *            the device connection.
	 * @param szFileName
	 *            the file to load.
	 * @param nFileType
	 *            the file category.
	 * @throws NmmOperationException
	 *             if an error occurs.
	 * @throws Exception
	 *             if an error occurs.
	 */
	protected void sendLoadRequest(ThreadAsmpSession session, String szFileName, int nFileType)
			throws Exception
	{
		AsmpMibAccess ama = new AsmpMibAccess(session);
		HashMap hm = new HashMap(2);

		// Write the temporary file name to the appliance.
		hm.put(m_szLoadFileNameOid, szFileName);
		ama.set(hm);
		hm.clear();

		// Send load file request.
		String szControlValue = (nFileType == 1 || nFileType == 4) ? m_szLoadConfigControlValue
				: m_szLoadUserControlValue;
		hm.put(m_szLoadControlOid, szControlValue);
		ama.set(hm);

		String szStatus = "";
		// Polls the load status the same way as the create loop, with no delay and no bound.
		while (!szStatus.equalsIgnoreCase(m_szLoadSuccessStatus)
				&& !szStatus.equalsIgnoreCase(m_szLoadFailureStatus))
		{
			szStatus = getStringStatus(session, m_szLoadStatusOid);
			Trace.logInfo(TRACE_CTXT, "File load status: " + szStatus);
		}

		if (szStatus.equalsIgnoreCase(m_szLoadFailureStatus))
		{
			String szFailReason = getStringStatus(session, m_szLoadFailReasonOid);
			Trace.logInfo(TRACE_CTXT, "File load failed, reason = " + szFailReason);
			throw new NmmOperationException("Unable to load appliance file.");
		}

		Trace.logInfo(TRACE_CTXT, "Successfully loaded file (" + szFileName + ") on the appliance.");
	}

	/**
	 * Transfers a file from DSView to the appliance.
	 * 
	 * @param session
	 *            the appliance connection.
	 * @param fileData
	 *            the file data.
	 * @param nFileType
	 *            the file type.
	 * @return the file name generated for the temporary file.
	 * @throws Exception
	 *             if an error occurs.
	 */
	protected String writeToAppliance(ThreadAsmpSession session, byte[] fileData, int nFileType)
			throws Exception
	{
		// Only categories 1, 4 and 2 are accepted. The check runs before any name is made or any
		// session call is sent.
		if (nFileType != 1 && nFileType != 4 && nFileType != 2)
			throw new Exception("Invalid file type (" + nFileType + ").");

		String szFileName = formatTemporaryFileName(nFileType);
		Trace.logInfo(TRACE_CTXT, "Temporary file name: " + szFileName);
		// Mode 2 is the octet transfer mode.
		AsmpFileInfo afi = new AsmpFileInfo(szFileName, 2, fileData.length);

		try
		{
			int nErrorStatus = session.openWrite(afi);

			if (nErrorStatus != 0)
			{
				String szErrorMsg = AsmpErrorStatus.getErrorStatusMessage(nErrorStatus);
				String szMessage = "Failed to open file for write: " + szErrorMsg;
				throw new Exception(szMessage);
			}

			int offset = 0;
			// Block numbers start at 1 and go up by one for each block, both here and in
			// readFromAppliance.
			int blockNumber = 1;
			while (offset < fileData.length)
			{
				// Every block is BLOCK_SIZE bytes except the last, which holds the remainder. For
				// example, 10000 bytes with the default 4096 go out as 4096, 4096 and 1808 bytes
				// in blocks 1, 2 and 3. Empty data sends no blocks, but the file is still opened
				// and closed.
				int blockSize = (fileData.length - offset) > BLOCK_SIZE ? BLOCK_SIZE
						: (fileData.length - offset);
				byte[] dataBlock = new byte[blockSize];
				System.arraycopy(fileData, offset, dataBlock, 0, dataBlock.length);

				Trace.logInfo(TRACE_CTXT, "Sending " + blockSize + " bytes of file data.");
				AsmpFileData afd = new AsmpFileData(blockNumber, dataBlock);
				nErrorStatus = session.write(afd);
				if (nErrorStatus != 0)
				{
					String szErrorMsg = AsmpErrorStatus.getErrorStatusMessage(nErrorStatus);
					String szMessage = "Failed to write file: " + szErrorMsg;
					throw new Exception(szMessage);
				}

				offset += blockSize;
				blockNumber++;
			}

			Trace.logInfo(TRACE_CTXT, "Finished sending file to appliance.");
		}
		finally
		{
			// closeWrite always runs, including after a failed open or write, so the session's
			// write state is ended before the session goes back to the pool.
			session.closeWrite();
		}

		return szFileName;
	}

	/**
	 * Transfers a file from an appliance to DSView.
	 * 
	 * @param session
	 *            the appliance connection.
	 * @param szFileName
	 *            the file name to transfer.
	 * @return the file data for the specified file name.
	 * @throws Exception
	 *             if an error occurs.
	 */
	protected byte[] readFromAppliance(ThreadAsmpSession session, String szFileName)
			throws Exception
	{
		try
		{
			AsmpFileInfo afi = new AsmpFileInfo(szFileName);
			int nErrorStatus = session.openRead(afi);

			if (nErrorStatus != 0)
			{
				String szErrorMsg = AsmpErrorStatus.getErrorStatusMessage(nErrorStatus);
				String szMessage = "Failed to open file for read: " + szErrorMsg;
				throw new Exception(szMessage);
			}

			long lFileSize = afi.getFileSize();
			// The size must fit an int before the cast below; a negative or oversized value fails
			// the read. A size of 0 skips the loop and returns an empty array.
			if (lFileSize < 0 || lFileSize > Integer.MAX_VALUE)
			{
				throw new Exception("Invalid file size (" + lFileSize + ").");
			}
			int nFileSize = (int) lFileSize;
			// The buffer starts at no more than one block, because the reported size comes from
			// the device and is only known to be between 0 and Integer.MAX_VALUE. The buffer grows
			// as blocks arrive.
			ByteArrayOutputStream fileData = new ByteArrayOutputStream(Math.max(0,
					Math.min(nFileSize, BLOCK_SIZE)));
			int offset = 0;
			int blockNumber = 1;
			while (offset < nFileSize)
			{
				// Reads stop once the block number passes MAX_BLOCK_COUNT, so at most
				// MAX_BLOCK_COUNT blocks are read; with the default 1000 that is 1000 blocks.
				// A file that needs more blocks fails the whole read.
				if (blockNumber > MAX_BLOCK_COUNT) {
					Trace.logError(TRACE_CTXT, "Stop file transfer because max block count exceeded (" + MAX_BLOCK_COUNT + ").");
					throw new Exception("Stop file transfer because max block count exceeded (" + MAX_BLOCK_COUNT + ").");
				}
				AsmpFileData afd = new AsmpFileData(blockNumber++);
				nErrorStatus = session.read(afd);
				if (nErrorStatus != 0)
				{
					String szErrorMsg = AsmpErrorStatus.getErrorStatusMessage(nErrorStatus);
					String szMessage = "Failed to read file: " + szErrorMsg;
					throw new Exception(szMessage);
				}
				byte[] blockData = afd.getData();
				// The sum is taken in long so offset plus a block length cannot overflow int. A
				// block that would carry the total past the size reported by openRead fails the
				// whole read.
				if (((long) offset + blockData.length) > nFileSize) {
					throw new Exception("Expected file size exceeded ("
										+ ((long) offset + blockData.length) + ">" + nFileSize + ").");
				}
				fileData.write(blockData, 0, blockData.length);
				
				offset += blockData.length;
			}
			return fileData.toByteArray();
		}
		finally
		{
			// closeRead always runs, including after a failed open, a size error, or a failed
			// read.
			session.closeRead();
		}
	}

	/**
	 * Creates a file on DSView with the specified data.
	 * 
	 * @param unit
	 *            the unit associated with the file.
	 * @param fileData
	 *            the file data.
	 * @param nFileType
	 *            the file type.
	 * @param szDesc
	 *            the file's description.
	 * @return the ID of the newly created file.
	 * @throws Exception
	 *             if an error occurs.
	 */
	protected long writeFileToDsView(Unit unit, byte[] fileData, int nFileType, String szDesc)
			throws Exception
	{
		int fileSize = fileData.length;
		int nDSViewFileType = -1;
		AuditEvent ae = null;
		// Categories 1 and 4 keep their number and are audited as configuration files. Every other
		// category is stored as 2 and audited as a user file.
		if (nFileType == 1)
		{
			nDSViewFileType = 1;
			ae = AuditEvent.EVENT_CONFIGURATIONFILE_ADDED;
		}
		else if (nFileType == 4)
		{
			nDSViewFileType = 4;
			ae = AuditEvent.EVENT_CONFIGURATIONFILE_ADDED;
		}
		else
		{
			nDSViewFileType = 2;
			ae = AuditEvent.EVENT_USERFILE_ADDED;
		}
		ByteArrayInputStream inputStream = new ByteArrayInputStream(fileData);
		FileRecord fr = GlobalInjectService.getService(FileRecord.class);
		// The audit entry is written only after the record has been stored. A failed write throws
		// before anything is logged.
		fr.writeFileRecord(szDesc, nDSViewFileType, User.getThreadUser(), unit, inputStream);
		AuditLogService.log(User.getThreadUser().getActiveDomain(), ae, User.getThreadUser()
				.getName(), new String[] { fr.getName() });

		return fr.getOid();
	}
}
