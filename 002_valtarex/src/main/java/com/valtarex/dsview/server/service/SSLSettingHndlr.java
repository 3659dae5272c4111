package com.valtarex.dsview.server.service;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.service.messaging.MessageListener;
import com.valtarex.dsview.server.service.messaging.MessagingSvc;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.persistence.EntityManager;

/**
 * Message Handler Service
 * 
 * This service is used to route messages between servers that are related to the SSL settings.
 */
public class SSLSettingHndlr implements MessageListener {
	/**
	 * This handler identifies itself with this unique message ID.
	 */
	public static final String MESSAGE_ID = "sslSetting";
	public static final String MSG_OWNER_ID = "ownerId";
	public static final String MSG_TARGET_ID = "targetId";
	public static final String MSG_NAME = "name";
	public static final String MSG_CERTIFICATE_LENGTH = "certificateLength";
	/**
	 * An identifier that is present in commands.
	 */
	public static final String MSG_KEY_RQST_ID = "rqst-id";
	public static final String MSG_KEY_SERVER_TIME = "server-time";
	public static final int EVENT_UPDATE_CLIENT_SSL_SETTING = 1;
	public static final int EVENT_UPDATE_SYSTEM_SSL_SETTING = 2;
	
	public static final int EVENT_PING_REQUEST = 10;
	public static final int EVENT_PING_REPLY = 11;
	private static SSLSettingHndlr m_smhInstance = new SSLSettingHndlr();

	/*
	 * Variables for storing request / reply information
	 */
	protected static int m_nNextRequestId = 0;
	protected static HashMap m_mapRequests = new HashMap();

	/**
	 * Default Constructor
	 */
	private SSLSettingHndlr() {
	}

	/**
	 * Returns the singleton instance of this handler
	 * 
	 * @return SSLSettingHndlr
	 */
	static SSLSettingHndlr getInstance() {
		return m_smhInstance;
	}

	/**
	 * Callback from message services when a new message is received. Messages originating from this server are
	 * ignored.
	 */
	public void msgSvcRecvMessage(String szOrigin, String szId, Serializable sMsg) {
		Object[] aoMessage = (Object[]) sMsg;
		DSViewServer dsvOrigin = null;
		EntityManager conn = null;
		EntityManager connForSystem = null;
		// Element 0 of the message array is the event type as an Integer and element 1 is the
		// property map, matching what sendMessage(String, int, Map) builds.
		int nMessageEvent = ((Integer) aoMessage[0]).intValue();
		Trace.logInfo("SSLSettingHndlr:msgSvcRecvMessage", new Date() + "(" + DSViewServer.getThisServer().getGuid() + ")" + "processMsg: message type: " + nMessageEvent);
		try {
			// Messages that originate from this server are skipped, and so are messages from a
			// GUID that has no DSViewServer row.
			if (!szOrigin.equalsIgnoreCase(DSViewServer.getThisServer().getGuid())) {
				dsvOrigin = DSViewServer.findByGuid(szOrigin);

				if (dsvOrigin != null) {

					Map props = (Map) aoMessage[1];
					switch (nMessageEvent) {
					case EVENT_UPDATE_CLIENT_SSL_SETTING:
						// A missing owner or target ID becomes -1, a missing name becomes "", and
						// a missing certificate length becomes "2048".
						long oOwnerId = props.get(MSG_OWNER_ID) == null ? -1 : ((Long) props.get(MSG_OWNER_ID)).longValue();
						long tTargetId = props.get(MSG_TARGET_ID) == null ? -1 : ((Long) props.get(MSG_TARGET_ID)).longValue();
						String nName = props.get(MSG_NAME) == null ? "" : (String) props.get(MSG_NAME);
						String cCertificateLength = props.get(MSG_CERTIFICATE_LENGTH) == null ? "2048" : (String) props
								.get(MSG_CERTIFICATE_LENGTH);
						// The lookup is by name only, so owner and target IDs from the message are
						// applied only when a new Settings row is created.
						Settings set = Settings.find(" name = ?",	new Object[] { nName });
						Map mp = new HashMap();
						mp.put("sslEncryptSize", cCertificateLength);
						if (set == null) {
							set = new Settings();
							set.setOwnerId(oOwnerId);
							set.setTargetId(tTargetId);
							set.setName(nName);
						}
						// The stored properties are replaced outright, so sslEncryptSize ends up
						// as the only property saved.
						Properties sslprops = new Properties();
						sslprops.putAll(mp);
						set.setProperties(sslprops);
						set.save();
						break;

					// This repeats the client case step for step; only the event code differs.
					case EVENT_UPDATE_SYSTEM_SSL_SETTING:
						long oOwnerIdForSystem = props.get(MSG_OWNER_ID) == null ? -1 : ((Long) props.get(MSG_OWNER_ID)).longValue();
						long tTargetIdForSystem = props.get(MSG_TARGET_ID) == null ? -1 : ((Long) props.get(MSG_TARGET_ID)).longValue();
						String nNameForSystem = props.get(MSG_NAME) == null ? "" : (String) props.get(MSG_NAME);
						String cCertificateLengthForSystem = props.get(MSG_CERTIFICATE_LENGTH) == null ? "2048" : (String) props.get(MSG_CERTIFICATE_LENGTH);
						Settings setForSystem = Settings.find("name = ?", new Object[] { nNameForSystem });
						Map mpForSystem = new HashMap();
						mpForSystem.put("sslEncryptSize", cCertificateLengthForSystem);
						if (setForSystem == null) {
							setForSystem = new Settings();
							setForSystem.setOwnerId(oOwnerIdForSystem);
							setForSystem.setTargetId(tTargetIdForSystem);
							setForSystem.setName(nNameForSystem);
						}
						Properties sslpropsForSystem = new Properties();
						sslpropsForSystem.putAll(mpForSystem);
						setForSystem.setProperties(sslpropsForSystem);
						setForSystem.save();
						break;
						
					}
				} else {
					Trace.logInfo("SSLSettingHndlr:msgSvcRecvMessage", " Could not identify the origin server for GUID: " + szOrigin);
				}
			}
		} catch (SQLException sqle) {
			Trace.logError("SSLSettingHndlr:msgSvcRecvMessage", "Failed to handle event of type: " + nMessageEvent, sqle);
		}
    finally {
    }
	}
    
	/**
	 * Callback from the message services when the remote message handler service sends a connect to this MessageListener
	 * 
	 * @param szOrigin
	 *            The GUID of the origin server
	 */
	public void msgSvcConnected(String szOrigin) {
		Trace.logInfo("SSLSettingHndlr:msgSvcConnected", "(" + DSViewServer.getThisServer().getGuid() + ")" + "SystemMsgHandler connected from GUID: "
				+ szOrigin);
	}

	/**
	 * Callback from the message services when the remote message handler service disconnects from this MessageListener
	 * 
	 * @param szOrigin
	 *            The GUID of the origin server
	 */
	public void msgSvcDisconnected(String szOrigin) {
		Trace.logInfo("SSLSettingHndlr:msgSvcDisconnected", "(" + DSViewServer.getThisServer().getGuid() + ")" + "SystemMsgHandler disconnected from GUID: "
				+ szOrigin);
	}

	/**
	 * Static interface method for SSLSettingHndlr. This method will calculate which server to send the event to and send
	 * it. If this server has role 2, the event is sent to the server with role 1; otherwise no destination GUID is
	 * given.
	 * 
	 * @param nEventType
	 *            The event type
	 * @param hmCmdProps
	 *            The event map
	 */
	public static void sendMessage(int nEventType, Map hmCmdProps) throws ExceptionRequestFailed {
    DSViewServer dsvs;

		String szToGuid = null;
		try {
			// Only a role 2 server addresses the role 1 server directly; any other role sends with
			// a null destination GUID.
			if (DSViewServer.getThisServer().getRole() == 2) {
				dsvs = DSViewServer.find("m_nRole = ?", new Integer(1));
				szToGuid = dsvs.getGuid();
			}
		} catch (SQLException sqle) {
			Trace.logError("SSLSettingHndlr:sendMessage", "Database sql failed.", sqle);
			throw new com.valtarex.lib.exceptions.ExceptionRequestFailed("Failed to fetch DSViewServer from database.", sqle);
		} 
		sendMessageAndWait(szToGuid, nEventType, hmCmdProps);
	}

	/**
	 * This method sends the event to the specified server and wait for a reply.
	 * 
	 * @param szToGuid
	 *            The destination server
	 * @param nEventType
	 *            The event type
	 * @param hmCmdProps
	 *            The event map
	 * @return The reply map for the request
	 */
	public static Map sendMessageAndWait(String szToGuid, int nEventType, Map hmCmdProps) throws ExceptionRequestFailed {
		Trace.logInfo("SSLSettingHndlr:sendMessageAndWait", "Entering");
		// Each request gets an empty reply map keyed by its ID, so an empty map means no reply has
		// arrived yet.
		Integer intRequestID = new Integer(getNextRequestId());
		Trace.logInfo("SSLSettingHndlr:sendMessageAndWait", "Request ID = " + intRequestID);

		// Add a new entry to the request table
		m_mapRequests.put(intRequestID, new HashMap());

		// Add the request ID
		hmCmdProps.put(MSG_KEY_RQST_ID, intRequestID);

		// Send the message
		Trace.logInfo("SSLSettingHndlr:sendMessageAndWait", "Sending Message " + intRequestID);
		sendMessage(szToGuid, nEventType, hmCmdProps);

		// This polls every 200 ms and gives up after 27 sleeps, about 5.4 seconds, then returns
		// null.
		waitForReply: {
			try {
				int nRetries = 0;
				HashMap hmReply;

				// Wait for the reply
				do {
					// Limit the number of retries
					if (nRetries++ > 25) {
						break waitForReply;
					}

					// Put the thread to sleep
					Thread.sleep(200);

					// Check request table
					Trace.logInfo("SSLSettingHndlr:sendMessageAndWait", "Checking for Reply " + intRequestID);
					// If the entry for this ID has been removed elsewhere, get returns null and
					// isEmpty throws NullPointerException.
					hmReply = (HashMap) m_mapRequests.get(intRequestID);
				} while (hmReply.isEmpty());
				Trace.logInfo("SSLSettingHndlr:sendMessageAndWait", "Received Reply " + intRequestID);

				// The entry is removed on success and on timeout alike, so the request table does
				// not keep finished IDs.
				m_mapRequests.remove(intRequestID);
				return hmReply;
			} catch (InterruptedException ie) {
				// After an interrupt, control falls through to the no-reply path and null is
				// returned.
				Trace.logError("SSLSettingHndlr:sendMessageAndWait", "InterruptedException", ie);
			}
		}

		Trace.logInfo("SSLSettingHndlr:sendMessageAndWait", "No Reply. Serer may be down");
		m_mapRequests.remove(intRequestID);
		return null;
	}

	/**
	 * This method sends a command to the specified server
	 * 
	 * @param szToGuid
	 *            The destination server
	 * @param nEventType
	 *            The event type
	 * @param hmCmdProps
	 *            The event map
	 */
	public static void sendMessage(String szToGuid, int nEventType, Map hmCmdProps) throws ExceptionRequestFailed {
		try {
			// The payload is {event type, property map}, which is the layout msgSvcRecvMessage
			// expects.
			MessagingSvc.sendMessageAndWait(MESSAGE_ID, szToGuid, new Object[] { new Integer(nEventType), hmCmdProps });

		} catch (com.valtarex.lib.exceptions.ExceptionRequestFailed erf) {
			Trace.logError("SSLSettingHndlr:sendMessage", "Method sendMessageAndWait failed to handle request.", erf);
			throw new ExceptionRequestFailed("Failed to send message :" + nEventType + " to GUID: " + szToGuid, erf);
		} catch (NumberFormatException nfe) {
			Trace.logError("SSLSettingHndlr:sendMessage", "Integer number format execption.", nfe);
			throw new ExceptionRequestFailed("Failed to send message :" + nEventType + " to GUID: " + szToGuid, nfe);
		}

	}

	/**
	 * Returns the next request ID. This method is synchronized.
	 * 
	 * @return int
	 */
	private static synchronized int getNextRequestId() {
		// This is synchronized because the counter is static and shared by concurrent senders; the
		// ID wraps to negative after Integer.MAX_VALUE.
		return m_nNextRequestId++;
	}

	/**
	 * Startup class to register the MessageHandler with the MessageSvc service
	 */
	public static class Startup implements Runnable {
		public void run() {
			Trace.logInfo("SSLSettingHndlr$Startup:run", "Registering System Message Handler Service");
			MessagingSvc.addListener(MESSAGE_ID, SSLSettingHndlr.getInstance());
		}
	} // End Startup class

	/**
	 * Shutdown class to unregister the MessageHandler with the MessageSvc service
	 */
	public static class Shutdown implements Runnable {
		public void run() {
			Trace.logInfo("SSLSettingHndlr$Shutdown:run", "Unregistering System Message Handler Service");
			MessagingSvc.removeListener(MESSAGE_ID, SSLSettingHndlr.getInstance());
		}
	} // End Shutdown class

}
