/*
 * Carries data requests between servers over the messaging service's "collector" channel and hands
 * each reply back to the caller that is blocked waiting for it. requestData packs the maps, picks
 * the first hop with getDestinationGuid and blocks in sendMessageAndWait. That method tags the
 * message with a fresh request id and polls m_mapRequests until msgSvcRecvMessage stores the
 * matching reply there. On the receiving side, msgSvcRecvMessage forwards requests and replies
 * addressed to another server. It answers requests addressed to this server through the data
 * request handler, sending the same map back with a reply-map entry. The single instance receives
 * messages only after Startup registers it, and stops once Shutdown removes it.
 */
package com.valtarex.dsview.server.service.collector;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.service.messaging.MessageListener;
import com.valtarex.dsview.server.service.messaging.MessagingSvc;
import com.valtarex.dsview.server.service.nmm.NmmDataRequestHandler;
import com.valtarex.dsview.server.util.DSViewServerProperties;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;


	public class CollectorMsgListener implements MessageListener
{
	private static final String 	TRACE_CONTEXT = "CollectorMsgListener";

	/**
	 * With no usable timeout in the request, the wait loop runs up to 31 passes of
	 * WAIT_TIME_PER_RETRY milliseconds each, about 9.3 seconds in all.
	 */
	private static final long NUMBER_OF_RETRIES = 30;
	private static final long WAIT_TIME_PER_RETRY = 300;
	
	
	public static final String MSG_KEY_RQST_ID = "rqst-id";
	public static final String MSG_KEY_ENTITY_MAP = "entity-map";
	public static final String MSG_KEY_CONTROLLER_MAP = "controller-map";
	public static final String MSG_KEY_RQST_MAP = "rqst-map";
	public static final String MSG_KEY_REPLY_MAP = "reply-map";
	public static final String MSG_KEY_TIME_OUT = "time_out";
	public static final String MSG_KEY_ORIGIN = "origin";
	public static final String MSG_KEY_DEST = "destination";
		
	/**
	 * Event codes sent as element 0 of every message array; msgSvcRecvMessage switches on them.
	 */
	private static final int DATA_REQUEST = 0;
	private static final int DATA_REPLY = 1;
	

	/**
	 * Starts at 0 and is only advanced through the synchronized getNextRequestId, so ids are
	 * unique within this process.
	 */
	protected static int m_nNextRequestId;
	/**
	 * Maps each outstanding request id to an empty HashMap while its caller waits; the reply's
	 * property map replaces it, and the waiter removes the entry either way.
	 */
	protected static ConcurrentHashMap m_mapRequests =  new ConcurrentHashMap();
	
	//SINGLETON:
	//	Only one instance of this class is necessary.
	//	This class is registered with the messaging service to listen for messages and process them.
	//	Data requests are delegated via InterfaceDataRequestHandler.
	
	private static CollectorMsgListener m_cmInstance = new CollectorMsgListener();	
	
	/**
	 * Written through the static synchronized setter; when it is null, requests get a null reply
	 * map.
	 */
	private InterfaceDataRequestHandler dataRequestHandler;
	
	// Constructor made private to prevent instantiation
	private CollectorMsgListener(){}
	
	/**
	 * Package-private accessor used by Startup and Shutdown to register and unregister the same
	 * instance.
	 */
	static CollectorMsgListener getInstance() { return m_cmInstance; }

	
	public static synchronized void setDataRequestHandler(InterfaceDataRequestHandler drh)
	{
		Trace.logInfo(TRACE_CONTEXT, "Data Request Handler set.");
		m_cmInstance.dataRequestHandler = drh;
	}
	
	
	private void handleDataRequest(Map dataRequestMap)
	{
		Trace.logInfo(TRACE_CONTEXT, "About to handle request.");

		// These keys are the ones requestData put into the map on the requesting server.
		Map entities = (Map)dataRequestMap.get(MSG_KEY_ENTITY_MAP);
		Map controllers = (Map)dataRequestMap.get(MSG_KEY_CONTROLLER_MAP);
		Map rqst = (Map)dataRequestMap.get(MSG_KEY_RQST_MAP);

		Map replyMap = null;

		// only handle if the handler has been set else returns null
		if (dataRequestHandler != null)
		{
			// The handler's return value becomes the reply map; any other keys in the request map
			// travel back unchanged, including origin and rqst-id, which route and match the
			// reply.
			replyMap = dataRequestHandler.handleDataRequest(controllers, entities, rqst);
		}
		else
		{
			Trace.logError(TRACE_CONTEXT, "dataRequestHandler is NULL, unable to fulfill request, will return null");
		}
		
		// reply map in the datarequestmap that we got
		// and send the same for a reply.
		dataRequestMap.put(MSG_KEY_REPLY_MAP, replyMap);
	}


	public void msgSvcConnected(String szOrigin) 
	{		
		if (Trace.isTraceEnabled())
			Trace.logInfo(	TRACE_CONTEXT,
							"(" + DSViewServer.getThisServer().getGuid() + ")" +
							"CollectorListener connected from GUID: " + szOrigin);
	}
	
	
	/**
	 * Returns the guid of the server whose m_nRole is 1; getDestinationGuid uses it when this
	 * server has role 2.
	 */
	private static String getPrimaryGuid() throws SQLException
	{
		DSViewServer dsvs = DSViewServer.find("m_nRole = ?", new Integer(1));
		return dsvs.getGuid();
	}
	
	/**
	 * On a server whose role is not 2, the guid is returned unchanged; on a role 2 server every
	 * message goes to the role 1 server instead. A database failure is wrapped in
	 * ExceptionRequestFailed.
	 */
	private static String getDestinationGuid(String szToGuid) throws ExceptionRequestFailed
	{
		try
		{
    		// if I am on a hub then send to primary

    		if (DSViewServer.getThisServer().getRole() != 2)
    		{
    			return szToGuid;
    		}
    		else
    		{
    			Trace.logInfo(TRACE_CONTEXT, "Redirecting requets to Hub.");
				return getPrimaryGuid();
    		}
		}
		catch(SQLException sqle)
		{
			Trace.logError(TRACE_CONTEXT, "Database sql failed.", sqle);
			throw new ExceptionRequestFailed("Failed to fetch DSViewServer from database.", sqle);
		}
		
	}
	
	
	
	/**
	 * Returns null when sending fails, when no reply arrives in time, or when the reply carries no
	 * reply-map entry; otherwise it returns the handler's map from the destination server.
	 */
	public static Map requestData(	String szDest, Map controllerMap, Map entityMap,
									Map requestMap, long timeOut)
	{
		Trace.logInfo(TRACE_CONTEXT, "About to service request for Data");
	
		Map requestMapToSend = new HashMap();
		
		Map responseMap = null;
		
		requestMapToSend.put(MSG_KEY_ENTITY_MAP, entityMap);
		requestMapToSend.put(MSG_KEY_CONTROLLER_MAP, controllerMap);
		requestMapToSend.put(MSG_KEY_RQST_MAP, requestMap);
		// The timeout is boxed as a Long, which sendMessageAndWait casts back; a value of zero or
		// less means the default retry count.
		requestMapToSend.put(MSG_KEY_TIME_OUT, timeOut);
		// The destination key always keeps the final target, even when the first hop is redirected
		// to the role 1 server, so that server can forward it.
		requestMapToSend.put(MSG_KEY_DEST, szDest);
		// The origin lets servers along the way route the DATA_REPLY back to this server.
		requestMapToSend.put(MSG_KEY_ORIGIN, DSViewServer.getThisServer().getGuid());
		
		
		try
		{
			Trace.logInfo(TRACE_CONTEXT, "About to send service request for Data, will wait for a reply...");

			// if I am on a hub then send to primary, handled in a common place here.

			String szToGuid = getDestinationGuid(szDest);
			// Blocks the calling thread until the reply arrives or the retries run out.
			responseMap = sendMessageAndWait(szToGuid, DATA_REQUEST, requestMapToSend);
		}
		catch(ExceptionRequestFailed ex)
		{
			Trace.logError(TRACE_CONTEXT, "Exception sending request for data. ExceptionRequestFailed", ex);
		}
		
		if (responseMap == null)
		{
			Trace.logInfo(TRACE_CONTEXT, "responseMap is null, will return null to the requester of data.");
			return null;
		}
		
		// The reply map is the value stored under reply-map by handleDataRequest on the
		// destination server.
		return (Map)responseMap.get(MSG_KEY_REPLY_MAP);
	}
	
	public void msgSvcDisconnected(String szOrigin) 
	{		
		if (Trace.isTraceEnabled())
			Trace.logInfo(	TRACE_CONTEXT, 
							"(" + DSViewServer.getThisServer().getGuid() + ")" +
							"CollectorListener disconnected from GUID: " + szOrigin);
	}
	
	public void msgSvcRecvMessage(String szOrigin, String szId, Serializable sMsg)
	{
		// Messages are the two-element arrays built by sendMessage: an Integer event code, then
		// the property map.
		Object[] aoMessage = (Object[])sMsg;
		String szMyGuid = DSViewServerProperties.getGUID();
		
		int nMessageEvent = ((Integer)aoMessage[0]).intValue();
		
		Trace.logInfo(	TRACE_CONTEXT, new Date() + "(" + DSViewServer.getThisServer().getGuid() + 
						")" + "processMsg: message type: " + nMessageEvent);
		
		
		// Messages whose sender is this server itself are ignored.
		if (!szOrigin.equalsIgnoreCase(DSViewServer.getThisServer().getGuid()))
		{
			Map props = ((Map)aoMessage[1]);
			
			switch(nMessageEvent)
			{
        		case DATA_REQUEST:
        		{ 
        			Trace.logInfo(TRACE_CONTEXT, "DATA_REQUEST");

        			String dest = (String)props.get(MSG_KEY_DEST);
    	    		// A request addressed to another server is passed on toward its destination.
    	    		if (!szMyGuid.equalsIgnoreCase(dest))
    	    		{
    	    			// forward the command
    	    			try
    	    			{
    	    				sendMessage(getDestinationGuid(dest), DATA_REQUEST, props);
    	    			}
    	    			catch(ExceptionRequestFailed ex)
    	    			{
    	    				Trace.logError(TRACE_CONTEXT, "Unable to propagate message.", ex);
    	    		    	try
    	    				{
    	    		    		// If forwarding fails, the request map goes back to the sender as
    	    		    		// a reply with no reply-map entry. The waiting requester then gets
    	    		    		// null without waiting out its full timeout, and any intermediate
    	    		    		// server forwards it on by origin.
    	    		    		sendMessage(szOrigin, DATA_REPLY, props);
    	    				}
    	    		    	catch(ExceptionRequestFailed exr)
    	    		    	{
    	    		    		Trace.logError(TRACE_CONTEXT, "Unable report error back to caller.", exr);
    	    		    	}
    	    			}
    	    			
    	    			
    	    		}
    	    		else
    	    		{
    					// on fe unit
    					setDataRequestHandler(NmmDataRequestHandler.getInstance());
    					// The handler is reset to NmmDataRequestHandler's instance just above, so
    					// every request addressed to this server is served by it, whatever was set
    					// before.
    					handleDataRequest(props);

    					try
    					{
    						Trace.logInfo(TRACE_CONTEXT, "About to send reply to caller.");
        					sendMessage(szOrigin, DATA_REPLY, props);
    					}
    			    	catch(Exception e)
    			    	{
    			    		Trace.logError(TRACE_CONTEXT, "DATA_REQUEST - Error Sending Response to back Caller", e);
    			    	}
    	    		}
        			return;
        		}
    			case DATA_REPLY:
    			{
    				Trace.logInfo(TRACE_CONTEXT, "DATA_REPLY");

    				String origin = (String)props.get(MSG_KEY_ORIGIN);
    	    		// A reply for another server is forwarded toward the origin it recorded when
    	    		// the request was built.
    	    		if (!szMyGuid.equalsIgnoreCase(origin))
    	    		{
    	    			// forward the command
    	    			try
    	    			{
    	    				sendMessage(getDestinationGuid(origin), DATA_REPLY, props);
    	    			}
    	    			catch(ExceptionRequestFailed ex)
    	    			{
    	    				Trace.logError(TRACE_CONTEXT, "Unable to propagate reply.", ex);
    	    			}
    	    			
    	    		}
    	    		else
    	    		{
    	    			// The id was written into the request by sendMessageAndWait and has come
    	    			// back with the reply.
    	    			Integer intRequestID = (Integer)props.get(MSG_KEY_RQST_ID);
    	    			Trace.logInfo(TRACE_CONTEXT, "DATA_REPLY - RequestID=" + intRequestID);
    	    			// Only a request that is still being waited for gets its reply; once the
    	    			// waiter has timed out and removed its entry, a late reply is dropped.
    	    			if (m_mapRequests.get(intRequestID) != null)
    	    			{
    	    				Trace.logInfo(TRACE_CONTEXT, "DATA_REPLY - Request outstanding, so update reply");
    	    				// Replacing the empty placeholder with the non-empty reply map is what
    	    				// the waiting loop detects.
    	    				m_mapRequests.put(intRequestID, props);
    	    			}
    	    		}
    	    		return;
    			}
    			default:
    			{
    				if (Trace.isTraceEnabled())
    					Trace.logInfo(TRACE_CONTEXT, "Unknown System Message received: " + nMessageEvent);
    				return;
    			}
			}
			
		} 
	} 		

	
	
	/**
	 * Polls rather than waiting on a signal; the reply is stored in m_mapRequests by the
	 * message-receiving thread.
	 */
	public static Map sendMessageAndWait(String szToGuid, int nEventType, Map hmCmdProps) 
		throws ExceptionRequestFailed
	{
		Integer intRequestID = new Integer(getNextRequestId());
		Trace.logInfo(TRACE_CONTEXT, "Request ID = " + intRequestID);

		// Example: a timeout of 3000 gives 3000 / 300 = 10 retries. One of 200 gives 0 retries,
		// which still allows one 300 ms check.
		Long timeOut = (Long)hmCmdProps.get(MSG_KEY_TIME_OUT);
		long retries = NUMBER_OF_RETRIES;
		if (timeOut != null && timeOut.longValue() > 0)
		{
			retries = timeOut.longValue()/WAIT_TIME_PER_RETRY;
		}

		// Save so later can be matched to the reply
		m_mapRequests.put(intRequestID, new HashMap());
		// The id travels with the message so the reply can be matched. The placeholder is put in
		// just above, before sending, because a reply whose id has no entry is dropped.
		hmCmdProps.put( MSG_KEY_RQST_ID, intRequestID );

		Trace.logInfo(TRACE_CONTEXT, "Sending Message " + intRequestID);
		sendMessage(szToGuid, nEventType, hmCmdProps);
		
		int nRetries = 0;
		try
		{
			// The post-increment test makes the loop run retries + 1 times; with 10 retries that
			// is 11 sleeps, up to 3.3 seconds.
			while ( nRetries++ <= retries )
			{
				// Sleep between checks instead of polling non-stop
				// till the reply arrives
				Thread.sleep(WAIT_TIME_PER_RETRY);

				Trace.logInfo(TRACE_CONTEXT, "Checking for Reply " + intRequestID);
				// A non-empty map means the reply has replaced the placeholder.
				if (!(((HashMap)m_mapRequests.get(intRequestID)).isEmpty()))
				{
					Trace.logInfo(TRACE_CONTEXT, "Received Reply " + intRequestID);
					HashMap hmReply = (HashMap)m_mapRequests.get(intRequestID);
					m_mapRequests.remove(intRequestID);
					return hmReply;
				}
			}
		}
		catch(InterruptedException ie)
		{
			// An interrupt ends the wait early, and the method falls through to return null like a
			// timeout.
			Trace.logError(TRACE_CONTEXT, "InterruptedException", ie);
		}
		
		// Only remove. Do not close.
		Trace.logInfo(TRACE_CONTEXT, "No Reply. Server may be down");
		// Removing the entry makes any later reply for this id be ignored.
		m_mapRequests.remove(intRequestID);
		return null;
	}
	
	
	public static void sendMessage(String szToGuid, int nEventType, Map hmCmdProps) 
		throws ExceptionRequestFailed
	{
		try
		{
			// Sends only when the link status is 1. The link-down throw inside the try is caught
			// below and rewrapped, so callers only ever see ExceptionRequestFailed.
			if (MessagingSvc.getLinkStatus(szToGuid) == 1) { 
				// The "collector" name must match the one Startup registers, so the peer's
				// instance receives it.
				MessagingSvc.sendMessage(	"collector",
											szToGuid,
											new Object[] {new Integer(nEventType), hmCmdProps});
			} else {
				Trace.logError(TRACE_CONTEXT, "Failed to send message. Message Link is not responding");
				throw new ExceptionRequestFailed("Failed to send message :" + nEventType + " to GUID: " + szToGuid);
			}
		}
		catch(Exception erf)
		{
			Trace.logError(TRACE_CONTEXT, "Failed to send message.", erf);
			throw new ExceptionRequestFailed("Failed to send message :" + nEventType + " to GUID: " + szToGuid, erf);
		}
		
	}
	
	
	/**
	 * Synchronized so concurrent requesters never get the same id.
	 */
	private static synchronized int getNextRequestId() { return m_nNextRequestId++; }

	
	/**
	 * Registers the singleton under "collector"; until this runs, no messages reach
	 * msgSvcRecvMessage.
	 */
	public static class Startup implements Runnable
	{
		public void run()
		{
			Trace.logInfo("Collector Service$Startup:run", "Registering Collector Service");
			MessagingSvc.addListener("collector", CollectorMsgListener.getInstance());
		}
	}

	/**
	 * Removes the same singleton, so replies that arrive afterwards are not delivered and waiting
	 * callers time out.
	 */
	public static class Shutdown implements Runnable
	{
		public void run()
		{
			Trace.logInfo("Collector Service$Shutdown:run", "Unregistering Collector Service");
			MessagingSvc.removeListener("collector", CollectorMsgListener.getInstance());
		}
	}
	
}
