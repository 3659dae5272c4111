/*
 * Moves configuration and user files between this plug-in and an appliance over an ASMP session.
 * The OIDs and control values it uses come from the feature element through init, which must run
 * before the transfer methods because they read those fields. A retrieve sets a create-control OID
 * so the appliance builds a file, polls a status OID until it equals the configured success or
 * failure value, reads the resulting file name, and then reads the file block by block. A restore
 * writes the bytes as numbered blocks under a time-based temporary name, triggers a load through
 * the load-control OID and polls the same way. It then reports whether a reboot OID holds the
 * configured reboot value. Each public transfer opens its own connection and closes it in a
 * finally block.
 */
package com.valtarex.genericPduPlugin.nmms.configfile;

import com.valtarex.genericPduPlugin.nmms.interfaces.ConfigFileFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.AsmpErrorStatus;
import com.valtarex.protocols.asmp.AsmpFileData;
import com.valtarex.protocols.asmp.AsmpFileInfo;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BasicConfigFileSupport implements ConfigFileFeatureInterface
{
	
	public static final String TRACE_CTXT = "BasicConfigFileSupport";
	
	public static final String ERROR_CONNECTION_TIMEOUT = "error.nmm.connection.timeout";
	
	/**
	 * OIDs and values for the load step; all are required attributes of the fileload element, just
	 * as the create group below comes from filecreate.
	 */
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
	
	/**
	 * Terminal status strings that end the polling loops, compared ignoring case.
	 */
	private String m_szCreateSuccessStatus;
	private String m_szCreateFailureStatus;
	private String m_szLoadSuccessStatus;
	private String m_szLoadFailureStatus;

	protected String m_szRebootRequiredOid;
	protected String m_szRebootRequiredValue;


	/**
	 * BLOCK_SIZE caps each written block and MAX_BLOCK_COUNT caps the number of blocks read; both
	 * are set once, when the class loads, from system properties.
	 */
	protected static int MAX_BLOCK_COUNT;
	protected static int BLOCK_SIZE;
	static
	{
		try
		{
			// A value that is not an integer, such as -DbasicConfigFileSupport.blockSize=4k, is
			// logged and replaced by 4096; the block count is handled the same way with 1000.
			String sz = System.getProperty("basicConfigFileSupport.blockSize", "4096");
			if(sz != null)
			{
				BLOCK_SIZE = Integer.parseInt(sz);
			}
		}
		catch(NumberFormatException nfe)
		{
			Trace.logError(TRACE_CTXT, "Error parsing basicConfigFileSupport.blockSize, defaulting to 4096.", nfe);
			BLOCK_SIZE = 4096;
		}
		try
		{
			String sz = System.getProperty("basicConfigFileSupport.maxBlockCount", "1000");
			if(sz != null)
			{
				MAX_BLOCK_COUNT = Integer.parseInt(sz);
			}
		}
		catch(NumberFormatException nfe)
		{
			Trace.logError(TRACE_CTXT, "Error parsing basicConfigFileSupport.maxBlockCount, defaulting to 1000.", nfe);
			MAX_BLOCK_COUNT = 1000;
		}
	}
	/**
	 * Optional noUserDBConfig property; when it equals yes in any case, isUserDBToolSupport
	 * reports false.
	 */
	protected String m_szNoUserConfigSupport = null;
	
	/**
	 * Every attribute of filecreate and fileload is required, so a missing or empty one aborts
	 * init with ExceptionRequestFailed. Property elements are matched by name ignoring case, and
	 * unknown names are skipped, as are unknown tags after logging. A later element with the same
	 * tag overwrites earlier values.
	 */
	public void init(Nmm nmm, Element elem) throws ExceptionRequestFailed 
	{
		NodeList nodeList = elem.getChildNodes();
		for(int n = 0; n < nodeList.getLength(); n++)
		{
			Node  node = nodeList.item(n);
			if(node instanceof Element)
			{
				Element nodeElem = (Element) node;
				String szTagName = nodeElem.getTagName();
				if(szTagName.equals("filecreate"))
				{
					m_szCreateConfigControlValue = getAttribute(nodeElem, "ConfigControlValue", true);
					m_szCreateUserControlValue = getAttribute(nodeElem, "UserControlValue", true);
					m_szCreateFileNameOid = getAttribute(nodeElem, "FileNameOid", true);
					m_szCreateControlOid = getAttribute(nodeElem, "ControlOid", true);
					m_szCreateStatusOid = getAttribute(nodeElem, "StatusOid", true);
					m_szCreateFailReasonOid = getAttribute(nodeElem, "FailReasonOid", true);
					m_szCreateSuccessStatus = getAttribute(nodeElem, "SuccessStatusValue", true);
					m_szCreateFailureStatus = getAttribute(nodeElem, "FailedStatusValue", true);

				}
				else if(szTagName.equals("fileload"))
				{
					m_szLoadConfigControlValue = getAttribute(nodeElem, "ConfigControlValue", true);
					m_szLoadUserControlValue = getAttribute(nodeElem, "UserControlValue", true);
					m_szLoadFileNameOid = getAttribute(nodeElem, "FileNameOid", true);
					m_szLoadControlOid = getAttribute(nodeElem, "ControlOid", true);
					m_szLoadStatusOid = getAttribute(nodeElem, "StatusOid", true);
					m_szLoadFailReasonOid = getAttribute(nodeElem, "FailReasonOid", true);
					m_szLoadSuccessStatus = getAttribute(nodeElem, "SuccessStatusValue", true);
					m_szLoadFailureStatus = getAttribute(nodeElem, "FailedStatusValue", true);

				}
				else if ( szTagName.equals("property") ) 
				{
					String szPropName = getAttribute( nodeElem, "name", true );
					if ( szPropName.equalsIgnoreCase("rebootRequired") )
						m_szRebootRequiredOid = getAttribute( nodeElem, "value", true );
					else if ( szPropName.equalsIgnoreCase("rebootRequiredValue") )
						m_szRebootRequiredValue = getAttribute( nodeElem, "value", true );
					else if ( szPropName.equalsIgnoreCase("noUserDBConfig") )
						m_szNoUserConfigSupport = getAttribute		( nodeElem, "value", false );
				}
				else
				{
					Trace.logInfo(TRACE_CTXT, "Ignoring unexpected tag: " + szTagName);
				}
			}
		}
	}

		/**
		 * Asks the appliance to create a file of the given category and returns its full contents.
		 * A socket timeout becomes an NmmOperationException carrying ERROR_CONNECTION_TIMEOUT and
		 * the unit name. Every other exception, including an NmmOperationException from the create
		 * step, is wrapped with an Exception: prefix.
		 */
		public byte[] retrieveFile(Unit unit, int nFileCategory) throws NmmOperationException 
	{
		NmmAsmpConnection conn = new NmmAsmpConnection();
		try
		{
			conn.openConnection(unit);
			String szFileName = sendCreateFileRequest(conn.getAsmpSession(), nFileCategory);
			byte fileData[] = readFromAppliance(conn.getAsmpSession(), szFileName);
			return fileData;
		// Handle timeout separately
		}
		catch (java.net.SocketTimeoutException ste)
		{
			Object[] args = {unit.getName()};
			throw new NmmOperationException("Socket timeout", ERROR_CONNECTION_TIMEOUT, args, ste);
		}
		catch (Exception e)
		{
			throw new NmmOperationException("Exception: " + e.getMessage(), e);
		}
		finally
		{
			// Closing runs on success and failure alike; a close error is only logged, so it
			// cannot replace the result or the original exception.
			try
			{
				conn.closeConnection();
			}
			catch(Exception e)
			{
				Trace.logError(TRACE_CTXT, "Failed to return ASMP connection to pool.", e);
			}
		}
	}

	/**
	* (@inheritDoc)
	*/
	public boolean restoreFile(Unit unit, java.io.InputStream is, int nFileCategory) throws NmmOperationException
	{
		try
		{
			// Buffers the whole stream in memory in 4096-byte reads before delegating, so the full
			// length is known when the write is declared; the stream is read to its end but not
			// closed here.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buff = new byte[4096];
			int count;
			while((count = is.read(buff)) != -1)
			{
				baos.write(buff, 0, count);
			}
			byte[] fileData = baos.toByteArray();
			return restoreFile(unit, fileData, nFileCategory);
		}
		catch(NmmOperationException noe)
		{
			// An NmmOperationException from the byte-array overload passes through unchanged; only
			// I/O errors from the stream are wrapped.
			throw noe;
		}
		catch(java.io.IOException ioe)
		{
			throw new NmmOperationException(ioe.getMessage(), ioe);
		}
	}
	
	/**
	* (@inheritDoc)
	*/
	public boolean restoreFile(Unit unit, byte[] fdata, int nFileCategory) throws NmmOperationException
	{
		// Writes first, then loads the named file, then checks the reboot OID, all on the same
		// session; the result is true only when the reboot OID is configured and matches.
		NmmAsmpConnection conn = new NmmAsmpConnection();
		try
		{
			conn.openConnection(unit);
			String szFileName = writeToAppliance(conn.getAsmpSession(), fdata, nFileCategory);
			sendLoadRequest(conn.getAsmpSession(), szFileName, nFileCategory);	
			return getIsRebootRequired( conn.getAsmpSession() );
		}
		catch(NmmOperationException noe)
		{
			// Already-typed failures keep their message and error key; any other Throwable, Errors
			// included, is wrapped.
			throw noe;
		}
		catch(Throwable t)
		{
			throw new NmmOperationException(t.getMessage(), t);
		}
		finally
		{
			try
			{
				conn.closeConnection();
			}
			catch(Exception e)
			{
				Trace.logError(TRACE_CTXT, "Failed to return ASMP connection to pool.", e);
			}
		}
	}
	
	public boolean isUserDBToolSupport(Unit unit) throws NmmOperationException 
	{
		// Support is on by default; only an explicit yes in noUserDBConfig turns it off, and an
		// absent property reads as an empty string.
		if ( m_szNoUserConfigSupport != null && m_szNoUserConfigSupport.equalsIgnoreCase("yes") )
			return false;

		return true;
	}
	
	public boolean isConfigurationToolSupport(Unit unit) throws NmmOperationException 
	{
		return true;
	}
	
	public boolean isConfigurationTemplateToolSupport(Unit unit) throws NmmOperationException
	{
		return false;
	}
	
	/**
	 * DOM returns an empty string for an absent attribute, so for a required attribute both empty
	 * and absent are rejected after the name is logged; optional ones are returned as they are.
	 */
	protected String getAttribute(Element elem, String szName, boolean bIsRequired) throws ExceptionRequestFailed
	{
		String sz = elem.getAttribute(szName);
		if(bIsRequired && (sz == null || sz.length() == 0))
		{
			Trace.logInfo(TRACE_CTXT, "Missing feature attribute (" + szName + ").");
			throw new ExceptionRequestFailed("Missing feature attribute (" + szName + ").");
		}
		return sz;
	}
	
	/**
	 * Reads one OID and returns its value as text, the form in which every status, file name and
	 * fail reason is compared or logged.
	 */
	private String getStringStatus(ThreadAsmpSession asmpSession, String statusOid) 
		throws SnmpOperationException
	{
		AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
		Object returnObj = ama.get(statusOid);
		return returnObj.toString();
	}		
	
	
	private boolean getIsRebootRequired( ThreadAsmpSession asmpSession ) 
		throws SnmpOperationException
	{
		AsmpMibAccess ama = new AsmpMibAccess(asmpSession);		
		// Without a rebootRequired property no OID is read and no reboot is reported.
		if ( m_szRebootRequiredOid == null )
			return false;
		
		Object returnObj = ama.get(m_szRebootRequiredOid);
		// Exact, case-sensitive string comparison, unlike the status checks, which ignore case.
		if ( returnObj.toString().compareTo(m_szRebootRequiredValue) == 0)
			return true;
		
		return false;
	}		
	
	/**
	 * Builds a name from the current day of month, hour, minute and second, scaled so one hour is
	 * 36000 and one second is 10. For example, day 3 at 14:05:07 gives 2592000 + 504000 + 3000 +
	 * 70 = 3099070, so 3099070.cfg for type 1 and 3099070.usr otherwise. Names repeat within the
	 * same second.
	 */
	protected String formatTemporaryFileName(int nFileType)
	{
		Calendar now = Calendar.getInstance();
		long start = now.get(Calendar.DAY_OF_MONTH)*24*36000;
				start = start + now.get(Calendar.HOUR_OF_DAY)*36000;
				start = start + now.get(Calendar.MINUTE)*600;
				start = start + now.get(Calendar.SECOND)*10;
		String szFileName = start + 
			(nFileType == 1 ? ".cfg" : ".usr");
		return szFileName;
	}
	
	protected String sendCreateFileRequest(ThreadAsmpSession session, int nFileType) throws Exception
	{
		AsmpMibAccess ama = new AsmpMibAccess(session);
		HashMap hm = new HashMap(2);
	
		// Type 1 selects the configuration control value; any other type, such as 2, selects the
		// user one.
		String szControlValue = nFileType == 1 ?
			m_szCreateConfigControlValue : m_szCreateUserControlValue;		
	
			
		hm.put(m_szCreateControlOid, szControlValue);
		ama.set(hm);
		String szCreateStatus = "";
		// Starting from an empty string, the loop reads the status OID at least once and repeats
		// reads with no delay until the value matches either configured end value, ignoring case;
		// apart from that, only an exception from the read leaves it.
		while(!szCreateStatus.equalsIgnoreCase(m_szCreateSuccessStatus) &&
		!szCreateStatus.equalsIgnoreCase(m_szCreateFailureStatus))
		{
			// poll until the appliance reports a final status
			szCreateStatus = getStringStatus(session, m_szCreateStatusOid);
			Trace.logInfo(TRACE_CTXT, "File create status: " + szCreateStatus); 
		}		
		// On failure the reason OID is read only to be logged; the thrown exception carries no
		// message.
		if(szCreateStatus.equalsIgnoreCase(m_szCreateFailureStatus))
		{
			String szFailReason = getStringStatus(session, m_szCreateFailReasonOid);
			Trace.logInfo(TRACE_CTXT, "File creation failed, reason = " + szFailReason); 
			throw new NmmOperationException();
		}
		// The appliance reports the name of the created file through its own OID, and
		// readFromAppliance then opens that name.
		String szFileName = getStringStatus(session, m_szCreateFileNameOid);
		Trace.logInfo(TRACE_CTXT, "Successfully create file (" + szFileName + ") on the appliance."); 
		return szFileName;
	}

	protected void sendLoadRequest(ThreadAsmpSession session, String szFileName, int nFileType) throws Exception
	{
		AsmpMibAccess ama = new AsmpMibAccess(session);
		HashMap hm = new HashMap(2);
		// The file name goes out in its own set request before the control value, and the map is
		// cleared so the second set carries only the control OID.
		hm.put(m_szLoadFileNameOid, szFileName);
		ama.set(hm);
		hm.clear();
		
		String szControlValue = (nFileType == 1) ?
			m_szLoadConfigControlValue : m_szLoadUserControlValue;

		hm.put(m_szLoadControlOid, szControlValue); 		
		ama.set(hm);

		String szStatus = "";
		while(!szStatus.equalsIgnoreCase(m_szLoadSuccessStatus) &&
		!szStatus.equalsIgnoreCase(m_szLoadFailureStatus))
		{
			// poll until the appliance reports a final status
			szStatus = getStringStatus(session, m_szLoadStatusOid);
			Trace.logInfo(TRACE_CTXT, "File load status: " + szStatus); 
		}		
		// Only the fixed message reaches the caller; the appliance's fail reason goes to the
		// trace.
		if(szStatus.equalsIgnoreCase(m_szLoadFailureStatus))
		{
			String szFailReason = getStringStatus(session, m_szLoadFailReasonOid);
			Trace.logInfo(TRACE_CTXT, "File load failed, reason = " + szFailReason); 
			throw new NmmOperationException("Unable to load appliance file.");
		}
		Trace.logInfo(TRACE_CTXT, "Successfully loaded file (" + szFileName + ") on the appliance."); 
	}
	
	protected String writeToAppliance(ThreadAsmpSession session, byte[] fileData, int nFileType) throws Exception
	{
		// Only types 1 and 2 are accepted, and this is checked before a temporary name is made or
		// anything is opened.
		if(nFileType != 1 && 
			nFileType != 2)
		{
			throw new Exception("Invalid file type (" + nFileType + ").");
		}
		String szFileName = formatTemporaryFileName(nFileType);
		Trace.logInfo(TRACE_CTXT, "Temporary file name: " + szFileName);
		// The declared size is the full array length, and the blocks written below add up to
		// exactly that.
		AsmpFileInfo afi = new AsmpFileInfo(szFileName, 2, fileData.length);
		try
		{
			int nErrorStatus = session.openWrite(afi);
			if(nErrorStatus != 0)
			{
				String szErrorMsg = AsmpErrorStatus.getErrorStatusMessage(nErrorStatus);
				String szMessage = "Failed to open file for write: " + szErrorMsg;
				throw new Exception(szMessage);
			}
			// Blocks are numbered from 1 and each holds at most BLOCK_SIZE bytes; with the default
			// 4096, 10000 bytes go out as blocks 1, 2 and 3 of 4096, 4096 and 1808 bytes. An empty
			// array sends no blocks.
			int offset = 0;
			int blockNumber = 1;
			while(offset < fileData.length)
			{
				int blockSize = (fileData.length - offset) > BLOCK_SIZE ? 
					BLOCK_SIZE : (fileData.length - offset);
				byte[] dataBlock = new byte[blockSize];
				System.arraycopy(fileData, offset, dataBlock, 0, dataBlock.length);
				Trace.logInfo(TRACE_CTXT, "Sending " + blockSize + " bytes of file data.");
				AsmpFileData afd = new AsmpFileData(blockNumber, dataBlock);
				nErrorStatus = session.write(afd);
				if(nErrorStatus != 0)
				{
					String szErrorMsg = AsmpErrorStatus.getErrorStatusMessage(nErrorStatus);
					String szMessage = "Failed to write file: " + szErrorMsg;
					throw new Exception(szMessage);
				}
				offset += blockSize;
				blockNumber++;
			}
			Trace.logInfo(TRACE_CTXT, "Finished sending file to appliance.");
			return szFileName;
		}
		finally
		{
			// closeWrite runs even when openWrite or a block write fails.
			session.closeWrite();
		}
	}

	protected byte[] readFromAppliance(ThreadAsmpSession session, String szFileName) throws Exception
	{
		try
		{
			AsmpFileInfo afi = new AsmpFileInfo(szFileName);
			int nErrorStatus = session.openRead(afi);
			if(nErrorStatus != 0)
			{
				String szErrorMsg = AsmpErrorStatus.getErrorStatusMessage(nErrorStatus);
				String szMessage = "Failed to open file for read: " + szErrorMsg;
				throw new Exception(szMessage);
			}
			// The size comes from the file info filled in by openRead; values outside 0 to
			// Integer.MAX_VALUE are rejected before the int cast.
			long nFileSize = afi.getFileSize();
			if(nFileSize < 0 || nFileSize > Integer.MAX_VALUE)
			{
				throw new Exception("Invalid file size (" + nFileSize + ").");
			}
			int nExpectedSize = (int)nFileSize;
			ByteArrayOutputStream fileData = new ByteArrayOutputStream();
			int offset = 0;
			int blockNumber = 1;
			// Reads numbered blocks until the received byte count reaches the announced size; for
			// example, 9000 bytes arriving as 4096, 4096 and 808 end after block 3, and a zero
			// size returns an empty array without any read. A block with no data leaves offset
			// unchanged, so only the block limit ends such a loop.
			while(offset < nExpectedSize)
			{
				// At most MAX_BLOCK_COUNT blocks are read; a file that needs more fails the read.
				if(blockNumber > MAX_BLOCK_COUNT)
				{
					Trace.logError(TRACE_CTXT, "Stop file transfer because max block count exceeded (" +
						MAX_BLOCK_COUNT + ").");
					throw new Exception("Stop file transfer because max block count exceeded (" +
						MAX_BLOCK_COUNT + ").");
				}
				AsmpFileData afd = new AsmpFileData(blockNumber++);
				nErrorStatus = session.read(afd);
				if(nErrorStatus != 0)
				{
					String szErrorMsg = AsmpErrorStatus.getErrorStatusMessage(nErrorStatus);
					String szMessage = "Failed to read file: " + szErrorMsg;
					throw new Exception(szMessage);
				}
				byte[] blockData = afd.getData();
				// A block that would push the total past the announced size fails the read instead
				// of being truncated; the long cast keeps the sum from overflowing.
				if(((long)offset + blockData.length) > nExpectedSize)
				{
					throw new Exception("Expected file size exceeded (" + ((long)offset + blockData.length) +
						">" + nExpectedSize + ").");
				}
				fileData.write(blockData, 0, blockData.length);
				offset += blockData.length; 
			}
			return fileData.toByteArray();
		}
		finally
		{
			// closeRead runs even when openRead fails or a block is rejected.
			session.closeRead();
		}
	}
}
