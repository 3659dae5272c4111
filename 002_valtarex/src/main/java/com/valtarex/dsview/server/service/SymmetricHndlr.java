/*
 * Exchanges database-sync setup messages between servers through the messaging service, all under
 * the one message id held in MESSAGE_ID. Outgoing messages are an Object array of an Integer event
 * number and a property map. On a role-2 server, the map is addressed to the role-1 server and
 * carries that server's oid as the external id. Incoming messages from other known servers either
 * register a spoke and enable initial load (event 1) or only enable initial load (event 2).
 * Startup and Shutdown add and remove the single shared instance as the listener.
 */
package com.valtarex.dsview.server.service;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.db.symmetricds.DBSyncService;
import com.valtarex.dsview.server.db.symmetricds.SymmHubMngr;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.service.messaging.MessageListener;
import com.valtarex.dsview.server.service.messaging.MessagingSvc;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance exists, created eagerly and reachable only through getInstance, because the
 * constructor is private.
 */
public class SymmetricHndlr implements MessageListener
{
	@Inject
	protected TransactionManager transaction;

	
	public static final String MESSAGE_ID = "samplemessage";
	public final static String MSG_NODE_GROUP_ID = "nodeGroupId";
	public final static String MSG_EXTERNAL_ID = "externalId";
	
	public static final int EVENT_REGISTER_SPOKE_AND_GET_SNAPSHOT = 1;
	public static final int EVENT_SNAPSHOT_CHECK = 2;
	public static final int EVENT__SNAPSHOT_CHECK_FINISHED = 3;

	// singleton
	private static SymmetricHndlr m_smhInstance = new SymmetricHndlr();
	
	/**
	 * Starts at 0 and is only advanced by getNextRequestId.
	 */
	protected static int m_nNextRequestId;
	
	protected static HashMap m_mapRequests = new HashMap();
	
	private SymmetricHndlr()
	{
		
	}
	
	static SymmetricHndlr getInstance()
	{
		return m_smhInstance;
	}

	public void msgSvcRecvMessage(String szOrigin, String szId, Serializable sMsg)
	{
		// The payload must be an Object array with an Integer event at index 0 and a Map at index
		// 1, as built by sendMessage(String, int, Map); any other shape fails here with a
		// ClassCastException.
		Object[] aoMessage = (Object[]) sMsg;
		DSViewServer dsvOrigin = null;
		
		// get the message type, its the first element of the message

		int nMessageEvent = ((Integer) aoMessage[0]).intValue();
		Trace.logInfo("SymmetricHndlr:msgSvcRecvMessage", new Date() + "(" + DSViewServer.getThisServer().getGuid() + ")" + "processMsg: message type: " + nMessageEvent);
		try {
			// don't do anything for messages sent by this server.
			System.out.println("xxx SymmetricHndlr.msgSvcRecvMessage szOrigin=" + szOrigin + " szId=" + szId + " sMsg=" + sMsg);
			// The case-insensitive GUID match drops messages this server sent itself, so it never
			// registers itself as a spoke.
			if ( !szOrigin.equalsIgnoreCase( DSViewServer.getThisServer().getGuid() ) )
			{
				dsvOrigin = DSViewServer.findByGuid( szOrigin );
				// A GUID with no matching server row is logged and the message is dropped.
				if ( dsvOrigin != null )
				{
					Map props = (Map)aoMessage[1];
					String groupId = null;
					String externelId = null;
					switch ( nMessageEvent )
					{

					case EVENT_REGISTER_SPOKE_AND_GET_SNAPSHOT:						
						groupId = (String) props.get(MSG_NODE_GROUP_ID);
						externelId = (String) props.get(MSG_EXTERNAL_ID);
						Trace.logInfo("SymmetricHndlr:msgSvcRecvMessage", " groupId=" + groupId + " externelId=" + externelId);
						try{
							DBSyncService.getInstance().getHubMngr();
							// If registration throws ExceptionRequestFailed, enableInitload is
							// skipped and the failure is only logged at info level.
							SymmHubMngr.registerSpoke(groupId, externelId );
							DBSyncService.getInstance().getHubMngr().enableInitload(externelId);
						}catch(ExceptionRequestFailed e)
						{
							Trace.logInfo("SymmetricHndlr:msgSvcRecvMessage exception either in SymmHubMngr.registerSpoke() or SymmHubMngr.getSnapshot()", " groupId=" + groupId + " externelId=" + externelId );
						}
						break;
					
					case EVENT_SNAPSHOT_CHECK:						
						groupId = (String) props.get(MSG_NODE_GROUP_ID);
						externelId = (String) props.get(MSG_EXTERNAL_ID);
						try{
							// No registration is attempted here; unlike event 1, a failure is also
							// logged as an error with its exception.
							DBSyncService.getInstance().getHubMngr().enableInitload(externelId);
						}catch(ExceptionRequestFailed ex)
						{
							Trace.logInfo("SymmetricHndlr:msgSvcRecvMessage exception either in SymmHubMngr.registerSpoke() or SymmHubMngr.getSnapshot()", " groupId=" + groupId + " externelId=" + externelId);
							Trace.logError("SymmetricHndlr", "", ex);
						}
						break;
					
					// Accepted with no action, so it is not reported as unknown by the default
					// branch.
					case EVENT__SNAPSHOT_CHECK_FINISHED:
						break;


					default:
						Trace.logInfo("SymmetricHndlr:msgSvcRecvMessage", "Unknown System Message received: " + nMessageEvent);
					}
				}else
					Trace.logInfo("SymmetricHndlr:msgSvcRecvMessage", " Could not identify the origin server for GUID: " + szOrigin);
			}
		} catch (SQLException sqle) {
			// SQL failures from the origin lookup are logged and not rethrown, so the listener
			// always returns normally for them.
			Trace.logError("SymmetricHndlr:msgSvcRecvMessage", "Failed to handle event of type: " + nMessageEvent, sqle);
		}
	}

	public void msgSvcConnected(String szOrigin)
	{
		Trace.logInfo("SymmetricHndlr:msgSvcConnected", "(" + DSViewServer.getThisServer().getGuid() + ")" + "SystemMsgHandler connected from GUID: " + szOrigin);
	}

	public void msgSvcDisconnected(String szOrigin)
	{
		Trace.logInfo("SymmetricHndlr:msgSvcDisconnected", "(" + DSViewServer.getThisServer().getGuid() + ")" + "SystemMsgHandler disconnected from GUID: " + szOrigin);
	}

	
	public static class Startup implements Runnable
	{

		public void run()
		{
			Trace.logInfo("SymmetricHndlr$Startup:run", "Registering System Message Handler Service");
			System.err.println("xxx SymmetricHndlr$Startup:run Registering System Message Handler Service - SymmetricHndlr");
			// Shutdown must pass the same id and instance to remove this listener.
			MessagingSvc.addListener(MESSAGE_ID, SymmetricHndlr.getInstance() );
		}
	}

	public static class Shutdown implements Runnable
	{

		public void run()
		{
			Trace.logInfo("SymmetricHndlr$Shutdown:run", "Unregistering System Message Handler Service");
			MessagingSvc.removeListener( MESSAGE_ID, SymmetricHndlr.getInstance() );
		}
	}

	public static void sendMessage(int nEventType,  Map  hmCmdProps)
			throws ExceptionRequestFailed
	{
		// This stays null unless this server has role 2, and it is then passed on to MessagingSvc
		// as null.
		String szToGuid = null;
		Trace.logInfo("SymmetricHndlr:sendMessage", "SymmetricHndlr.sendMessage( int nEventType, Map hmCmdProps ) szToGuid = " + szToGuid);
		try
		{
			// role 2: this server is the backup, so address the primary (role 1)
			if( DSViewServer.getThisServer().getRole() == 2 )
			{
		
				// Looks up the server whose role column equals 1 and uses its GUID as the
				// destination.
				DSViewServer dsvs = DSViewServer.find( "m_nRole = ?", new Integer( 1 ) );
				szToGuid = dsvs.getGuid();
				long oid = dsvs.getOid();
				
				// Writes into the caller's map, so the caller sees the change; an oid of 42 is
				// stored as "42", which the receiver reads back as externelId.
				hmCmdProps.put(MSG_EXTERNAL_ID, String.valueOf( oid ) );
				//get the oid, and set external ID
				System.err.println("xxx SymmetricHndlr.sendMessage( int nEventType, Map hmCmdProps ) I'm backup server szToGuid=" + szToGuid);
			}
		} catch (SQLException sqle)
		{
			Trace.logError("SymmetricHndlr:sendMessage", "Database sql failed.", sqle);
			throw new ExceptionRequestFailed("Failed to fetch DSViewServer from database.", sqle);
		}
		sendMessage(szToGuid, nEventType,  hmCmdProps);

	}

	
	public static void sendMessage( String szToGuid, int nEventType,  Map  hmCmdProps ) throws ExceptionRequestFailed
	{
		try
		{
			System.err.println("xxx SymmetricHndlr.sendMessage( String szToGuid, int nEventType, Map hmCmdProps ) szToGuid=" + szToGuid + " nEventType=" + nEventType);
			// Builds the two-element layout that msgSvcRecvMessage unpacks: index 0 holds the
			// event and index 1 holds the map.
			MessagingSvc.sendMessage( MESSAGE_ID, szToGuid, new Object[] { new Integer(nEventType), hmCmdProps } );
		} catch (NumberFormatException nfe)
		{
			Trace.logError("SymmetricHndlr:sendMessage", "Integer number format execption.", nfe);
			// A NumberFormatException from the send is wrapped so callers only need to handle
			// ExceptionRequestFailed.
			throw new ExceptionRequestFailed("Failed to send message :" + nEventType + " to GUID: " + szToGuid, nfe);
		}

	}
	
	/**
	 * Synchronized so concurrent callers get distinct ids; the value is returned before the
	 * increment, so the first id is 0.
	 */
	private static synchronized int getNextRequestId()
	{
		return m_nNextRequestId++;
	}
}
