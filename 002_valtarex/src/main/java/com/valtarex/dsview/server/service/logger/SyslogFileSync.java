/*
 * Keeps syslog file records in step across servers over the messaging service's "syslog" channel.
 * Local changes are broadcast uncompressed through updateSyslogFile. When a peer connects or asks
 * for a sync, every record owned by this server is sent to that peer in one gzip-compressed
 * payload. msgSvcRecvMessage decodes incoming payloads and passes updates for records owned by
 * other servers to each registered InterfaceSysLogFileMgr. One instance is created when the class
 * loads, and Startup and Shutdown register and unregister it with the messaging service.
 */
package com.valtarex.dsview.server.service.logger;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.SyslogFileRecord;
import com.valtarex.dsview.server.service.messaging.MessageListener;
import com.valtarex.dsview.server.service.messaging.MessagingSvc;
import com.valtarex.dsview.server.util.DSViewServerProperties;
import com.valtarex.lib.debug.Trace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class SyslogFileSync implements MessageListener {

	private static final String TRACE_CONTEXT = "SyslogFileSync";
	//Information expires after 30 min
	private static final long EXPIRE_TIMEOUT = 30 * 60 * 1000;

	/**
	 * The first byte of every payload, written before any gzip wrapping, tells the receiver
	 * whether the rest is compressed.
	 */
	private static final byte UNCOMPRESSED_FLAG = 0x00;
	private static final byte COMPRESSED_FLAG =  0x01;
	/**
	 * Each message inside a payload starts with one of these type bytes.
	 */
	private static final int UPDATE_SYSLOG_MESSAGE = 0;
	private static final int SERVER_DOWN_MESSAGE = 1;
	private static final int SYNC_REQUEST_MESSAGE = 2;
	/**
	 * Written as the field-count byte of each update message.
	 */
	int m_nNumberFields = 12;
	/**
	 * Created eagerly, so the static add and remove methods and the messaging service all work on
	 * this single instance.
	 */
	private static SyslogFileSync m_slfInstance = new SyslogFileSync();
	/**
	 * Guarded by synchronizing on the set itself. Because it is a HashSet, adding the same
	 * listener twice keeps one entry.
	 */
	private HashSet m_hsListeners = new HashSet();
	/**
	 * Dates travel as text in this second-resolution pattern and are parsed back with it, so
	 * milliseconds are lost in transit. A new SimpleDateFormat is made for each use because
	 * instances are not thread-safe.
	 */
	private static String dateformat = "yyyyMMddHHmmss";

	private SyslogFileSync() {
	}

	static SyslogFileSync getInstance() {
		return m_slfInstance;
	}

	/**
	 * Add listener.
	 * @param sl
	 */
	public static void addListener(InterfaceSysLogFileMgr sl) {
		synchronized (m_slfInstance.m_hsListeners) {
			m_slfInstance.m_hsListeners.add(sl);
		}
	}

	public static void removeListener(
			InterfaceSysLogFileMgr syslogMgrListener) {
		synchronized (m_slfInstance.m_hsListeners) {
			m_slfInstance.m_hsListeners.remove(syslogMgrListener);
		}
	}

	/**
	 * Call all the listeners when syslog file record updated.
	 * @param fileName
	 * @param unitName
	 * @param hashCode
	 * @param DSViewServerId
	 * @param domainId
	 * @param connectionId
	 * @param userUnitId
	 * @param targetUnitId
	 * @param size
	 * @param type
	 * @param createDate
	 * @param modifiedDate
	 * @param oid
	 */
	private void updateSyslogListeners(String fileName, String unitName, String hashCode,
			long DSViewServerId, long domainId, long connectionId, long userUnitId, long targetUnitId, 
			long size, int type, Date createDate, Date modifiedDate, long oid) {

		// The lock is held while listeners run. Each listener's exception is logged and the loop
		// continues, so one failing listener does not stop the others.
		synchronized (m_hsListeners) {
			Iterator iterator = m_hsListeners.iterator();
			while (iterator.hasNext()) {
				InterfaceSysLogFileMgr statusListener = 
					(InterfaceSysLogFileMgr) iterator.next();
				try {
					statusListener.updateSyslogFileRecord(fileName, unitName, hashCode, DSViewServerId,
							domainId, connectionId, userUnitId, targetUnitId, size, type, createDate,
							 modifiedDate, oid, false);
				} catch (Exception e) {
					Trace.logError(
							TRACE_CONTEXT,
							"Status Listener had some problem",
							e);
				}
			}
		}
	}


	@Override
	public void msgSvcRecvMessage(String szOrigin, String szMsgId, Serializable sMsg) {
		try {
			String szMyGuid = DSViewServerProperties.getGUID();
			ByteArrayInputStream bais = new ByteArrayInputStream(
					(byte[])sMsg);

			//check to see if this was compressed or not.
			DataInputStream dis;
			// Any value other than 0 is treated as gzip. An empty payload reads -1, takes the gzip
			// path, and fails on the gzip header with an IOException that is logged below.
			int compressed = bais.read();
			if (compressed == UNCOMPRESSED_FLAG) {
				dis = new DataInputStream(bais);
			}
			else {
				dis = new DataInputStream(new GZIPInputStream(bais));
			}
			// Type bytes are read until end of stream, so one payload can carry many messages; a
			// sync reply holds one update per record.
			for (int nType = dis.read(); nType != -1; nType = dis.read()) {
				if (Trace.isTraceEnabled()) {
					Trace.logInfo(
							TRACE_CONTEXT,
							"Received message of type[" + nType + "]");
				}
				if (nType == UPDATE_SYSLOG_MESSAGE) {
					// The read order must match the order sendMessages writes exactly; a mismatch
					// misreads every later field and message.
					String origin = dis.readUTF();
					long birthday = dis.readLong();
					int numFields = dis.readUnsignedByte();
					String fileName = dis.readUTF();
					String unitName = dis.readUTF();
					String hashCode = dis.readUTF();
					long DSViewServerId = dis.readLong();
					long domainId = dis.readLong();
					long connectionId = dis.readLong();
					long userUnitId = dis.readLong();
					long targetUnitId = dis.readLong();
					long size = dis.readLong();
					int type = dis.readInt();
					String createDate = dis.readUTF();
					long oid = dis.readLong();
					String modifiedDate = dis.readUTF();

					SimpleDateFormat fmt= new SimpleDateFormat(dateformat);
					Date cdate = null;
					Date mdate = null;
					// If the create date fails to parse, the modified date is skipped too. Either
					// way the update is still delivered, with null dates.
					try {
						cdate = fmt.parse(createDate);
						mdate = fmt.parse(modifiedDate);
					}
					catch (Exception ex) {
						Trace.logError(TRACE_CONTEXT,"Problems getting date = " + ex.getMessage());
					}

					// Only update a syslog record if it did not originate
					// on our server.
					if (szOrigin.equals(szMyGuid) == false) {
						if (DSViewServerId != DSViewServer.getThisServer().getOid()) {
							updateSyslogListeners(fileName, unitName, hashCode,
									DSViewServerId, domainId, connectionId, userUnitId, targetUnitId,
									size, type, cdate, mdate, oid);
						}
					}


				}

				else if (nType == SERVER_DOWN_MESSAGE) {
					// A server-down message is only read and logged.
					String szGuid = dis.readUTF();

					if (Trace.isTraceEnabled()) {
						Trace.logInfo(
								TRACE_CONTEXT,
								"Server down [" + szGuid + "]");
					}

				}

				else if (nType == SYNC_REQUEST_MESSAGE) {
					if (Trace.isTraceEnabled()) {
						Trace.logInfo(
								TRACE_CONTEXT,
								"Sync Request.");
					}
					// The sync reply goes only to the requesting server.
					sendSync(szOrigin);

				}

				else {
					if (Trace.isTraceEnabled()) {
						Trace.logError(
								TRACE_CONTEXT,
								"Unknown request type [" + nType + "]");
					}
					// An unknown type has no known length, so the rest of the payload cannot be
					// parsed and is abandoned.
					return;
				}

			}
		}
		catch (IOException ioe) {
			Trace.logError(
					TRACE_CONTEXT,
					"Problems processing status reqeusts",
					ioe);
		}
	}


	/**
	 * Requests from this server's own GUID are ignored. Otherwise every record owned by this
	 * server is flattened into the object sequence that sendMessages consumes and sent compressed
	 * to szOrigin. If the query fails, whatever was collected, possibly nothing, is still sent. An
	 * empty payload ends the receiver's loop at once.
	 */
	private void sendSync(String szOrigin) {
		String szMyGuid = DSViewServerProperties.getGUID();

		if (szOrigin.equals(szMyGuid)) {
			return;
		}

		ArrayList al = new ArrayList();
		try {
			List catalogList =	SyslogFileRecord.findAll(
					"m_lDSViewServerId = ?",
					new Object[]{new Long(DSViewServer.getThisServer().getOid())}
			);
			SimpleDateFormat fmt= new SimpleDateFormat(dateformat);
			for (Iterator iter = catalogList.iterator();iter.hasNext();) {
				SyslogFileRecord syslogrec = (SyslogFileRecord)iter.next();
				// Same field order as updateSyslogFile, since sendMessages reads the array
				// positionally.
				al.add(new Integer(UPDATE_SYSLOG_MESSAGE)); // Message type.
				al.add(syslogrec.getFileName());
				al.add(syslogrec.getUnitName());
				al.add(syslogrec.getHashCode());
				al.add(new Long(syslogrec.getDSViewServerId()));
				al.add(new Long(syslogrec.getDomainId()));	
				al.add(new Long(syslogrec.getConnectionId()));
				al.add(new Long(syslogrec.getUserSideUnitId()));
				al.add(new Long(syslogrec.getTargetSideUnitId()));
				al.add(new Long(syslogrec.getSize()));
				al.add(new Integer(syslogrec.getType()));
				al.add(fmt.format(syslogrec.getCreateDateTime()));
				al.add(new Long(syslogrec.getOid()));
				al.add(fmt.format(syslogrec.getModifiedDateTime()));
			}
		}
		catch (Exception ex) {
			Trace.logError(
					TRACE_CONTEXT,
					"Problems processing sync reqeusts",
					ex);
		}
		sendMessages(
				szOrigin,
				true,
				al.toArray());
	}


	public void msgSvcConnected(String szOrigin)
	{
		if (Trace.isTraceEnabled())
		{
			String component = "(" + DSViewServer.getThisServer().getGuid() + ")";

			Trace.logInfo(TRACE_CONTEXT,
					component + "SyslogFileSync connected from GUID: " +
					szOrigin);
		}
		// A newly connected peer immediately receives the full set of records this server owns.
		sendSync(szOrigin);
	}

	public void msgSvcDisconnected(String szOrigin)
	{
		if (Trace.isTraceEnabled())
		{
			String component = "(" + DSViewServer.getThisServer().getGuid() + ")";

			Trace.logInfo(TRACE_CONTEXT,
					component + "SyslogFileSync disconnected from GUID: " +
					szOrigin);
		}
		// Broadcasts that the disconnected server is down, with its GUID as the payload.
		sendMessages(
				null,
				false,
				new Object[] {new Integer(SERVER_DOWN_MESSAGE),
						szOrigin});
	}



	public static void updateSyslogFile(String fileName, String unitName, String hashCode,
			long DSViewServerId, long domainId, long connectionId, long userUnitId, long targetUnitId, 
			long size, int type, Date createDate, Date modifiedDate, long oid) {

		// Dates are formatted here, so the message array carries only strings, Longs and Integers,
		// as sendMessages expects.
		SimpleDateFormat fmt= new SimpleDateFormat(dateformat);
		String cdate = fmt.format(createDate);
		String mdate = fmt.format(modifiedDate);
		m_slfInstance.sendMessages(
				null,
				false,
				new Object[] {
						new Integer(UPDATE_SYSLOG_MESSAGE),
						fileName, unitName, hashCode,
						new Long(DSViewServerId),
						new Long(domainId),
						new Long(connectionId),
						new Long(userUnitId),
						new Long(targetUnitId),
						new Long(size),
						new Integer(type),
						cdate,
						new Long(oid),
						mdate});

	}

	/**
	 * Consumes aMessages as a flat array: each message's type Integer followed by its fields in
	 * order. The sender GUID, the current time and the field count are added here for update
	 * messages, not supplied by callers. A wrong element type or a short array throws, and the
	 * catch below logs it and sends nothing.
	 */
	private void sendMessages(
			String szDestination,
			boolean bCompress,
			Object[] aMessages) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = null;
			if (bCompress == true) {
				// The flag is written straight to baos before gzip wraps it, so the receiver can
				// read it without decompressing.
				baos.write(COMPRESSED_FLAG);

				dos = new DataOutputStream(new GZIPOutputStream(baos));
			}
			else {
				baos.write(UNCOMPRESSED_FLAG);
				dos = new DataOutputStream(baos);
			}
			for (int nIdx = 0; nIdx < aMessages.length;) {
				int nType = ((Integer)aMessages[nIdx++]).intValue();
				long lType = 0;
				dos.writeByte(nType);

				if (nType == UPDATE_SYSLOG_MESSAGE) {
					dos.writeUTF(DSViewServerProperties.getGUID());
					dos.writeLong(System.currentTimeMillis());
					dos.writeByte(m_nNumberFields);
					dos.writeUTF( (String) aMessages[nIdx++]);
					dos.writeUTF( (String) aMessages[nIdx++]);
					dos.writeUTF( (String) aMessages[nIdx++]);
					lType = ((Long)aMessages[nIdx++]).longValue();
					dos.writeLong(lType);
					lType = ((Long)aMessages[nIdx++]).longValue();
					dos.writeLong(lType);
					lType = ((Long)aMessages[nIdx++]).longValue();
					dos.writeLong(lType);
					lType = ((Long)aMessages[nIdx++]).longValue();
					dos.writeLong(lType);
					lType = ((Long)aMessages[nIdx++]).longValue();
					dos.writeLong(lType);
					lType = ((Long)aMessages[nIdx++]).longValue();
					dos.writeLong(lType);
					nType = ((Integer)aMessages[nIdx++]).intValue();
					dos.writeInt(nType);
					dos.writeUTF( (String) aMessages[nIdx++]);
					lType = ((Long)aMessages[nIdx++]).longValue();
					dos.writeLong(lType);
					dos.writeUTF( (String) aMessages[nIdx++]);
				}
				else if (nType == SERVER_DOWN_MESSAGE) {
					dos.writeUTF( (String) aMessages[nIdx++]);
				}
				else if (nType == SYNC_REQUEST_MESSAGE) {
					// no payload
				}
				else {
					// An unknown type abandons the whole payload, so nothing is sent, even
					// messages already written.
					Trace.logError(
							TRACE_CONTEXT,
							"No Such Status Message: " + nType
					);
					dos.close();
					return;
				}

			}
			// Closing finishes the gzip trailer; reading baos before this would give a truncated
			// stream.
			dos.close();

			// A null destination broadcasts on the "syslog" channel; otherwise the payload goes to
			// that one peer.
			if (szDestination == null) {
				MessagingSvc.sendMessage(
						"syslog",
						baos.toByteArray());
			}
			else {
				MessagingSvc.sendMessage(
						"syslog",
						szDestination,
						baos.toByteArray());
			}
		}
		catch (Exception ioe) {
			Trace.logError(
					TRACE_CONTEXT,
					"Problem writting data",
					ioe);
		}
	}


	/**
	 * Service Entry point
	 */
	public static class Startup implements Runnable {

		public void run() {
			Trace.logInfo(
					"Syslog File Sync Service$Startup:run",
					"Registering Syslog File Sync Service"
			);
			// After this, msgSvcRecvMessage and the connect and disconnect callbacks start
			// receiving "syslog" channel events.
			MessagingSvc.addListener(
					"syslog",
					SyslogFileSync.getInstance());
		}
	}
	public static class Shutdown implements Runnable {
		public void run() {
			Trace.logInfo(
					"Syslog File Sync Service$Shutdown:run",
					"Unregistering Syslog File Sync Service"
			);
			MessagingSvc.removeListener(
					"syslog",
					SyslogFileSync.getInstance());
		}
	}

}
