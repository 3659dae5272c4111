/*
 * Coordinates delegate tasks that run on this server or on other servers of a primary/backup
 * group, with the servers exchanging XML documents over XML-RPC. Local callers submit work with
 * submitDelegate and then block in awaitNotification; peer servers reach this code through
 * rpcRequest. One background thread, started when the singleton is built, wakes once a minute or
 * when the run lock is notified. On each pass it starts pending contexts, pings running ones and
 * retires finished ones. Contexts are keyed by target guid, and result locks by requestor guid;
 * retiring a context decrements its requestor's lock and can release the waiter.
 */
package com.valtarex.dsview.server.service.delegate;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.common.xmlrpc.XmlRpcClient;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.servlet.ActionServletDSView;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.struts.action.ActionForward;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaskDelegateService implements Runnable {
	
	/**
	 * The live singleton. The run loop keeps going only while this still points at its own
	 * instance, so clearing it stops the thread.
	 */
	private static TaskDelegateService m_tdsInstance = null;
	/**
	 * Filled once at class load from the "xml-rpc-action" forward, prefixed with "/dsview";
	 * buildUrl uses it as the path of every peer URL.
	 */
	public static String XML_RPC_PATH;
	public static final String ELEM_DELEGATE_RESULTS	= "delegate-results";
	public static final String ATTRIB_TASK_DELEGATE		= "delegate-name";
	public static final String ATTRIB_STATUS			= "status";
	public static final String ELEM_RESULT				= "result";
	public static final String ATTRIB_TARGET_GUID		= "target-guid";
	private static final String TAG_ROOT				= "task-delegate";
	private static final String ELEM_REQUEST_TYPE		= "request";
	private static final String ELEM_RESPONSE_TYPE  	= "response";
	private static final String ELEM_RESPONSE			= "response-code";
	private static final String ELEM_PROPERTIES			= "properties";
	private static final String ELEM_PROPERTY			= "property";
	private static final String ELEM_KEY				= "key";
	private static final String ELEM_VALUE				= "value";
	private static final String ATTRIB_SERVER_CMD		= "server-cmd";
	private static final String ATTRIB_FROM_GUID		= "from-guid";
	private static final String ATTRIB_TASK_OID			= "task-oid";
	private static final String ATTRIB_USER_OID			= "user-oid";
	private static final String ELEM_STATUS				= "status";
	private static final String ELEM_TARGET_GUID		= "target-guid";
	private static final String CMD_DELEGATE			= "delegate";
	private static final String CMD_UPDATE				= "update";
	private static final String CMD_STOP				= "stop";	
	private static final String CMD_PING				= "ping";
	
	//Retry constants
	private static final int MAX_TRIES = 3;
	
	/**
	 * Result locks keyed by buildObjectId(requestorGuid, delegate, taskOid), each mapped to a
	 * DelegateLock.
	 */
	private Map m_mRequestLock;
	/**
	 * Delegate contexts keyed by buildObjectId(targetGuid, delegate, taskOid). Compound steps lock
	 * the map itself, beyond the per-call synchronization of the wrapper.
	 */
	private Map m_mDelegateCtx;
	/**
	 * Ids of finished contexts. The run loop removes them from m_mDelegateCtx after its scan, so
	 * the map is not changed while the loop is iterating over it.
	 */
	private Set m_hsRemoveDelegates;
	private Thread m_thread;
	/**
	 * Monitor the run loop waits on; notifyRunLock wakes it before the minute is up.
	 */
	private Object m_oRunLock;
	
	static{
		ActionForward afwd = ActionServletDSView.findActionForward("xml-rpc-action");
		XML_RPC_PATH = "/dsview" + afwd.getPath();
	}
	
	/**
	 * Registers itself as the singleton and starts the worker thread. m_oRunLock is assigned
	 * before start() because run() synchronizes on it.
	 */
	private TaskDelegateService(){
		m_mRequestLock = Collections.synchronizedMap(new HashMap());
		m_mDelegateCtx = Collections.synchronizedMap(new HashMap());
		m_hsRemoveDelegates = Collections.synchronizedSet(new HashSet());
		m_tdsInstance = this;
		m_thread = new Thread(this, "DSView Task Delegate Service");
		m_oRunLock = new Object();
		synchronized(m_thread){
			m_thread.setPriority(Thread.MIN_PRIORITY);
			m_thread.start();
		}
	}
	
	
	
	@Override
	public void run(){
		GregorianCalendar gc = new GregorianCalendar();
		Map.Entry me;
		DelegateLock dLock = null;
		Iterator iter;
		AbsDelegateContext dc;
		int nStatus;
		int nThreadStatus = 0;
		
		// Ends after Shutdown clears m_tdsInstance, or after a new instance replaces this one.
		while(m_tdsInstance == this){
			long lCurTime = System.currentTimeMillis();
			
			// The scan does not hold the map's lock. A concurrent change therefore ends the pass
			// with ConcurrentModificationException, which is caught; contexts not yet visited are
			// handled on the next pass.
			try {
				
//				Concurrent modification exception!!!!!
				iter = m_mDelegateCtx.entrySet().iterator();
				while(iter.hasNext()){
					me = (Map.Entry) iter.next();
					dc = (AbsDelegateContext) me.getValue();
					nStatus = dc.getStatus();
					Trace.logInfo("TaskDelegateService:run", "target: " + dc.getTargetGuid() + 
							" task oid: " + dc.getTaskOid() + 
							" user oid: " + dc.getUserOid() +
							" status: " + dc.getStatus() +
							" delegate: " + dc.getDelegateName());
					// STATE_START contexts are dispatched, running ones are checked, and terminal
					// ones are queued for removal.
					switch(nStatus){
						case AbsDelegateContext.STATE_START:
							processCtx(dc);
						break;
						case AbsDelegateContext.STATE_RUN:
							nThreadStatus = dc.checkThreadStatus();
							// A result of 0 skips the ping for this pass. A result of -1 marks the
							// context aborted through updateStatus, which also tells the
							// requestors; the context is removed on a later pass once it is seen
							// as aborted.
							if(nThreadStatus == 0){
								continue;
							}else if(nThreadStatus == -1){
								TaskDelegateService.getInstance().updateStatus(dc.getTaskOid(), 
										dc.getTargetGuid(), 
										dc.getDelegateName(), 
										Integer.toString(AbsDelegateContext.STATE_ABORTED),
										null);
								continue;
							}
							
							//if the target is not there, then we set the status to STATE_ABORTED
							int nResponseCode = pingTarget(dc);
							// A peer answers 404 to a ping when it holds no such context. 503 is
							// what sendCmd reports after it gives up, so either one means the
							// remote side has lost the work.
							if(nResponseCode == 503 || nResponseCode == 404){
								dc.setStatus(AbsDelegateContext.STATE_ABORTED);
							}
						break;
						case AbsDelegateContext.STATE_ABORTED:
						case AbsDelegateContext.STATE_COMPLETE:
						case AbsDelegateContext.STATE_STOP:
						case AbsDelegateContext.STATE_ERROR:
							//We need to update the map
							removeDelegateContext(dc);
						break;
						default:
							Trace.logInfo("TaskDelegateService:run", "Unknown state!!!");
						break;
					}
				}
			} catch(ConcurrentModificationException cme){
				Trace.logInfo("TaskDelegateService:run", "Caught exception CME!");
			}
			
			// Removal runs under the map lock so it cannot interleave with addDelegateContext or
			// updateStatus.
			synchronized (m_mDelegateCtx) {
				Trace.logInfo("TaskDelegateService:run", "lock (DCTX) size: " + m_mDelegateCtx.size());
				iter = m_hsRemoveDelegates.iterator();
				while(iter.hasNext()){
					String szKey = (String) iter.next();
					m_mDelegateCtx.remove(szKey);
					iter.remove();
				}
				Trace.logInfo("TaskDelegateService:run", "release (DCTX) size: " + m_mDelegateCtx.size());
			}	
			
			// Waits until the start of the next wall-clock minute. For example, at 12:00:37.250
			// the calendar becomes 12:01:00.000, so the wait is 22750 ms. The gap is always 1 to
			// 60000 ms, never 0, which wait would treat as "forever".
			synchronized(m_oRunLock){	
				gc.setTimeInMillis(lCurTime);
				gc.set(GregorianCalendar.MILLISECOND, 0);
				gc.set(GregorianCalendar.SECOND, 0);
				gc.add(GregorianCalendar.MINUTE, 1);
				//sleep until the beginning of next minute
				try {
					m_oRunLock.wait(gc.getTimeInMillis() - lCurTime);
				} catch (InterruptedException ie) {
					Trace.logError("TaskDelegateService:run", "Interrupted!", ie);
				}
			}
		}//while thread is running
	}
	
	/**
	 * Handles a command from a peer server. remoteUser must be the calling DSViewServer. A
	 * task-oid or user-oid attribute that is missing or not numeric throws NumberFormatException.
	 * Every answer carries a response-code: 200 unless a ping finds no context.
	 */
	public Document rpcRequest(InetAddress remoteAddr, Object remoteUser, Document request){
		String szRequestorGuid = ((DSViewServer) remoteUser).getGuid();
		Element root = request.getDocumentElement();
		Element elRequest  = XmlHelper.getChildElement(root, ELEM_REQUEST_TYPE);
		String szCmd = elRequest.getAttribute(ATTRIB_SERVER_CMD);
		String szDelegate = elRequest.getAttribute(ATTRIB_TASK_DELEGATE);
		long lTaskOid = Long.parseLong(elRequest.getAttribute(ATTRIB_TASK_OID));
		long lUserOid = Long.parseLong(elRequest.getAttribute(ATTRIB_USER_OID));
		String szTargetGuid = XmlHelper.getChildValue(elRequest, ELEM_TARGET_GUID);
		Properties props = null;
		int nResponseCode = 200;
		String szThisServerGuid = DSViewServer.getThisServer().getGuid();
		Element elResponse = createResponse(szThisServerGuid, lTaskOid, szDelegate);
		
		Trace.logInfo("TaskDelegateService:rpcRequest", "from: " + szRequestorGuid + 
				" cmd: " + szCmd + 
				" oid: " + lTaskOid + 
				" target: " + szTargetGuid + 
				" delegate: " + szDelegate);
		
		// On delegate, a primary asked to run work for another server records itself as mediator
		// and keeps that target. Any other server treats the work as its own, so the target is
		// rewritten to this server's guid.
		if(szCmd.equalsIgnoreCase(CMD_DELEGATE)){
			props = getProperties(elRequest);
			String szMediator = null;
			//this primary server relays the request to another target
			if(DSViewServer.getThisServer().getRole() == DSViewServer.ROLE_PRIMARY &&
					!szTargetGuid.equalsIgnoreCase(szThisServerGuid)){
				//the mediator is itself
				szMediator = szThisServerGuid;
			}else{
				szTargetGuid = szThisServerGuid;
			}
			
			// If the context already exists, the caller is only added as another requestor, and
			// the mediator is set when one was given.
			TaskDelegateService.getInstance().addDelegateContext(szMediator, szRequestorGuid, szTargetGuid, szDelegate, lTaskOid, lUserOid, props, null);
			// Wakes the run loop so the new context is started without waiting for the next
			// minute.
			notifyRunLock();
		}else if(szCmd.equalsIgnoreCase(CMD_UPDATE)){
			int nStatus = 0;
			props = getProperties(elRequest);
			String szStatus = XmlHelper.getChildValue(elRequest, ELEM_STATUS);
			TaskDelegateService.getInstance().updateStatus(lTaskOid, szTargetGuid, szDelegate, szStatus, props);
		}else if(szCmd.equalsIgnoreCase(CMD_STOP)){
			TaskDelegateService.getInstance().stopDelegate(szTargetGuid, lTaskOid, szDelegate);
		}else if(szCmd.equalsIgnoreCase(CMD_PING)){
			// Ping answers 404 when this server holds no context for that task, delegate and
			// target; an unknown command falls through with 200.
			InterfaceDelegateContext dc = getDelegateContext(lTaskOid, szDelegate, szTargetGuid);
			if(dc == null){
				nResponseCode = 404;
			}
		}
		XmlHelper.createChildValue(elResponse, ELEM_RESPONSE, Integer.toString(nResponseCode));
		return elResponse.getOwnerDocument();
	}
	
	/**
	 * The constructor assigns m_tdsInstance itself, so the result of new is not kept. Being static
	 * synchronized, this shares its monitor with Shutdown.
	 */
	public synchronized static TaskDelegateService getInstance(){
		if(m_tdsInstance == null){
			new TaskDelegateService();
		}
		return m_tdsInstance;	
	}
	
	/**
	 * Stops the context that runs on this server and also any remote, non-local context with the
	 * same delegate and task. A running remote context gets a stop command and is marked aborted
	 * if the peer does not answer 200. A remote context that has not started yet is simply marked
	 * stopped.
	 */
	public void stop(long lTaskOid, String szDelegate){
		Trace.logInfo("TaskDelegateService:stop", " oid: " + lTaskOid + " delegate: " + szDelegate);
		stopDelegate(DSViewServer.getThisServer().getGuid(), lTaskOid, szDelegate);
		Iterator iter;
		Map.Entry me;
		AbsDelegateContext dc;
		try {
			iter = m_mDelegateCtx.entrySet().iterator();
			while(iter.hasNext()){
				me = (Map.Entry) iter.next();
				dc = (AbsDelegateContext) me.getValue();
				Trace.logInfo("TaskDelegateService:stop", "?? Stop dc : " + dc.getContextId());
				if(!(dc instanceof LocalDelegateContext)){
					if(dc.getDelegateName().equals(szDelegate) && dc.getTaskOid() == lTaskOid){
						if(dc.getStatus() == AbsDelegateContext.STATE_RUN){
							//Stop
							Trace.logInfo("TaskDelegateService:stop", "stopping dc: " + dc.getContextId() + " in STATE_RUN");
							// The command goes straight to the target guid, not through getToGuid.
							Document docResponse = sendCmd(CMD_STOP, dc.getTaskOid(), dc.getUserOid(), dc.getTargetGuid(), dc.getTargetGuid(), szDelegate, Integer.toString(dc.getStatus()), null);
							Element elResponse = XmlHelper.getChildElement(docResponse.getDocumentElement(), ELEM_RESPONSE_TYPE);
							int nRetCode = Integer.parseInt(XmlHelper.getChildValue(elResponse, ELEM_RESPONSE));
							if(nRetCode != 200){
								Trace.logInfo("TaskDelegateService:stop", "HTTP_ERROR");
								dc.setStatus(AbsDelegateContext.STATE_ABORTED);
							}
						}else if (dc.getStatus() == AbsDelegateContext.STATE_START){
							Trace.logInfo("TaskDelegateService:stop", "dc: " + dc.getContextId() + " in STATE_START");
							dc.setStatus(AbsDelegateContext.STATE_STOP);
						}
					}
				}
			}
		} catch (ConcurrentModificationException cme){
			Trace.logInfo("TaskDelegateService:stop", "Caught execption CME!");
		}
	}
	
	/**
	 * Returns null when the query fails.
	 */
	public static DSViewServer getPrimaryServer(){
		try {
			return DSViewServer.find("m_nRole = ?", new Object[]{new Integer(DSViewServer.ROLE_PRIMARY)});
		} catch (SQLException e) {
		}
		return null;
	}
	
	/**
	 * Rejects targets that are neither backup nor primary with TaskDelegateException. If the role
	 * lookup throws SQLException, the role stays 0 and is compared as it is. This server is
	 * recorded as requestor, and the user oid is -1 when no user is bound to the thread.
	 */
	public void submitDelegate(String szTargetGuid, String szDelegate, long lTaskOid, Properties props, InterfaceDelegateResultL drListener) throws TaskDelegateException {
		
		Trace.logInfo("TaskDelegateService:submitDelegate", "task oid: " + lTaskOid + " target: " + szTargetGuid + " delegate: " + szDelegate);
		
		int nTargetGuidRole = 0;
		try {
			nTargetGuidRole = DSViewServer.findByGuid(szTargetGuid).getRole();
		} catch (SQLException e) {
			Trace.logError("TaskDelegateService:submitDelegate", "DSviewServer.findByGuid failed!", e);
		}
		
		if(nTargetGuidRole == DSViewServer.ROLE_BACKUP || nTargetGuidRole == DSViewServer.ROLE_PRIMARY){
			long lUserOid = -1;
			User currentUser = User.getThreadUser();
			if (currentUser != null) {
				lUserOid = currentUser.getOid();
			}
			
			// A result lock is created only when this call creates the context. awaitNotification
			// must come after this call, because it finds the lock under this server's guid.
			if(addDelegateContext(null, DSViewServer.getThisServer().getGuid(), szTargetGuid, szDelegate, lTaskOid, lUserOid, props, drListener) == false){
				createLockObject(lTaskOid, DSViewServer.getThisServer().getGuid(), szDelegate);
			}
		}else{
			throw new TaskDelegateException();
		}
	}
	
	/**
	 * Records results without changing the status, then forwards them to remote requestors like
	 * any update.
	 */
	public synchronized void updateResults(long lTaskOid, String szTargetGuid, String szDelegate, Properties results){
		updateStatus(lTaskOid, szTargetGuid, szDelegate, null, results); 
	}
	
	/**
	 * Applies a status and/or results to the context of that target, then sends an update to each
	 * requestor other than this server. Returns 200 when no context matches or nothing is sent;
	 * otherwise it returns the response code of the last update sent.
	 */
	int updateStatus(long lTaskOid, String szGuid, String szDelegate, String szStatus, Properties results){
		int nRetCode = 200;
		String szThisServerGuid = DSViewServer.getThisServer().getGuid();
		String szCtxID = buildObjectId(szGuid, szDelegate, lTaskOid);
		AbsDelegateContext dc = null;
		String szToGuid;
		
		Trace.logInfo("TaskDelegateService:updateStatus", "oid: " + lTaskOid + 
				" target: " + szGuid +
				" status: " + szStatus + 
				" delegate: " + szDelegate);
		
		synchronized (m_mDelegateCtx) {
			Trace.logInfo("TaskDelegateService:updateStatus", "lock (DCTX)");
			dc = (AbsDelegateContext) m_mDelegateCtx.get(szCtxID);
			// An unknown context is not an error here: the call returns 200 and sends nothing.
			if(dc == null){
				Trace.logInfo("TaskDelegateService:updateStatus", "ctx is null for id: " + szCtxID);
				Trace.logInfo("TaskDelegateService:updateStatus", "release (DCTX)");
				return nRetCode;
			}
			dc.setResults(results);
			if(szStatus != null){
				dc.setStatus(Integer.parseInt(szStatus));
			}
			
			// Wakes the run loop so a terminal status is retired, and the waiter released, right
			// away.
			notifyRunLock();
			
			Trace.logInfo("TaskDelegateService:updateStatus", "release (DCTX)");
		}//sync(m_mDelegateCtx)
		
		//propagate info to all requestors
		Iterator iter = dc.getRequestors();
		Document docResponse;
		// When a mediator other than this server is recorded, the update is routed to the mediator
		// instead of the requestor; the mediator then relays it through its own context.
		while(iter.hasNext()){
			szToGuid = (String) iter.next();
			if(szToGuid.equalsIgnoreCase(szThisServerGuid) == false){
				//if there is a mediator and it is not this server then propagate to mediator
				if(dc.getMediator() != null && dc.getMediator().equalsIgnoreCase(szThisServerGuid) == false){
					szToGuid = dc.getMediator();
				}
				docResponse = sendCmd(CMD_UPDATE, dc.getTaskOid(), dc.getUserOid(), szToGuid, dc.getTargetGuid(), szDelegate, szStatus, results);
				Element elResponse = XmlHelper.getChildElement(docResponse.getDocumentElement(), ELEM_RESPONSE_TYPE);
				nRetCode = Integer.parseInt(XmlHelper.getChildValue(elResponse, ELEM_RESPONSE));
			}
		}
		return nRetCode;
	}
	
	 /**
	  * Builds and sends one command, blocking the caller. Being synchronized, this sends commands
	  * one at a time for the whole service. Each IOException counts as one try and adds a 5 s
	  * pause. If the code is still 503 after three failed tries, about 15 s in all, a local
	  * response carrying 503 is made up, so callers always get a document to parse.
	  */
	 public synchronized Document sendCmd(String szCmd, long lTaskOid, long lUserOid, String szToGuid, String szTargetGuid, String szDelegate,
			 								String szStatus, Properties props){
		 Trace.logInfo("TaskDelegateService:sendCmd", " to: " + szToGuid +
				 " cmd: " + szCmd + 
				 " target: " + szTargetGuid +
				 " task oid: " + lTaskOid +
				 " creator oid: " + lUserOid +
				 " status: " + szStatus + 
				 " delegate: " + szDelegate);
		 Document docResponse = null;
		 XmlRpcClient xmlRpcClient = XmlRpcClient.createClient(buildUrl(szToGuid));
		 Element elRequest = createRequest(szCmd, lTaskOid, lUserOid, szDelegate);
		 if(szStatus != null){
			 XmlHelper.createChildValue(elRequest, ELEM_STATUS, szStatus);
		 }
		 if(szTargetGuid != null){
			 XmlHelper.createChildValue(elRequest, ELEM_TARGET_GUID, szTargetGuid);
		 }
		 
		 if(props != null){
			 Element elProps = XmlHelper.createChildElement(elRequest, ELEM_PROPERTIES);
			 addProperties(elProps, props);
		 }
		int nTries = 0;
		int nResponseCode = 503;
		Element elResponse;
		
		// nResponseCode starts at 503, so the body runs at least once. A reply that parses
		// replaces the code and normally ends the loop.
		do{
			try {
				Trace.logInfo("TaskDelegateService:sendCmd", "sending...");
				docResponse = xmlRpcClient.rpcRequest(elRequest.getOwnerDocument());
				elResponse = XmlHelper.getChildElement(docResponse.getDocumentElement(), ELEM_RESPONSE_TYPE);
				nResponseCode = Integer.parseInt(XmlHelper.getChildValue(elResponse, ELEM_RESPONSE));
				Trace.logInfo("TaskDelegateService:sendCmd", "response: " + nResponseCode);
			}catch (IOException ioe) {
				nTries++;
				Trace.logError("TaskDelegateService:sendCmd", "Could not send command (" + szCmd + "). Trying again.", ioe);
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					Trace.logError("TaskDelegateService:sendCmd", "Interrupted!", e);
				}
			}		
		}while(nResponseCode == 503 && nTries < MAX_TRIES);
		
		// Gives the synthetic reply the same shape as a peer's, so callers can read response-code
		// without checking for null.
		if(nResponseCode == 503){
			Trace.logInfo("TaskDelegateService:sendCmd", "Failed. cmd: " + szCmd + " oid: " + lTaskOid + " guid: " + szTargetGuid + " delegate: " + szDelegate);
			elResponse = createResponse(szToGuid, lTaskOid, szDelegate);
			XmlHelper.createChildValue(elResponse, ELEM_RESPONSE, Integer.toString(503));
			docResponse = elResponse.getOwnerDocument();
		}
		
		return docResponse;
	 }
	 
	 /**
	  * Blocks until every context holding this server's lock for the task and delegate has
	  * finished, then returns the gathered results. Returns null when no lock exists, that is,
	  * without a prior submitDelegate that created one, or when the wait is interrupted.
	  */
	 public DelegateResults awaitNotification(long lTaskOid, String szDelegate){
		 Document docResults = null;
		 DelegateResults dr = null;
		 String szThisServerGuid = DSViewServer.getThisServer().getGuid();
		 String szLockId = buildObjectId(szThisServerGuid, szDelegate, lTaskOid);
		 //make sure the run lock is set to go. We want the interval to be small to get results in a timely manner
		 notifyRunLock();
		 
		 try{
			 // The run loop was notified first, so pending work starts now rather than at the next
			 // minute.
			 Object lock = getLockObject(lTaskOid, szThisServerGuid, szDelegate);
			 if(lock != null){
				 synchronized (lock) {
					 Trace.logInfo("TaskDelegateService:awaitNotification", "wait: " + szLockId);
					// The count is checked under the lock. If removeDelegateContext has already
					// reached zero and notified, waiting would block forever, so the results are
					// read directly.
					if(((DelegateLock) lock).getRefCount() != 0){
						lock.wait();
					}
					docResults = ((DelegateLock) lock).getResults();
					dr = new DelegateResults(docResults);
					Trace.logInfo("TaskDelegateService:awaitNotification", "notified: " + szLockId);
				}
				 // Removing the lock lets a later submit for the same task and delegate start with
				 // a fresh lock.
				 removeLockObject(lTaskOid, szThisServerGuid, szDelegate);
			 }
		 } catch (InterruptedException ie) {
			 Trace.logError("TaskDelegateService:awaitNotification", "Request lock interrupted: " + szLockId, ie);
		}
		return dr;
	}

	/**
	 * Only the complete, stop and aborted states produce a result element; any other status, error
	 * included, gives null. Built shape: delegate-results, then result with a status attribute,
	 * then properties.
	 */
	public Element createResults(int nStatus, Properties props){
		 if(	nStatus != AbsDelegateContext.STATE_COMPLETE && 
		 		nStatus != AbsDelegateContext.STATE_STOP && 
		 		nStatus != AbsDelegateContext.STATE_ABORTED){
			 return null;
		 }
		 Document docResults = XmlHelper.createDocument(ELEM_DELEGATE_RESULTS);
		 Element elResults = XmlHelper.createChildElement(docResults.getDocumentElement(), ELEM_RESULT);
		 elResults.setAttribute(ATTRIB_STATUS, Integer.toString(nStatus));
		 addProperties(elResults, props);
		 return elResults;
	 }
	
	/**
	 * Adds the entries directly when the parent is already a properties element, else under a new
	 * properties child. Null props add nothing, and every key and value must be a String.
	 */
	public void addProperties(Element elParent, Properties props){
		Element elTemp = elParent;
		if(props != null){
			Map.Entry me;
			if(elTemp.getNodeName().equals(ELEM_PROPERTIES) == false){
				elTemp = XmlHelper.createChildElement(elParent, ELEM_PROPERTIES);
			}
			Iterator iter = props.entrySet().iterator();
			while(iter.hasNext()){
				me = (Map.Entry) iter.next();
				addProperty(elTemp, (String) me.getKey(), (String) me.getValue());
			}
		}
	}
	
	/**
	 * Reverses addProperties. Returns null when there is no properties child, and also when any
	 * property lacks a key or a value, so one bad entry discards them all.
	 */
	public Properties getProperties(Element elParent){
		Properties props = null;
		String szKey = null;
		String szValue = null;
		Iterator iter;
		Element e;
		Element elProp = XmlHelper.getChildElement(elParent, ELEM_PROPERTIES);
		if(elProp != null){
			props = new Properties();
			iter = XmlHelper.getChildElements(elProp, ELEM_PROPERTY).iterator();
			while(iter.hasNext()){
				e = (Element) iter.next();
				szKey = XmlHelper.getChildValue(e, ELEM_KEY);
				szValue = XmlHelper.getChildValue(e, ELEM_VALUE);
				if(szKey == null || szValue == null){
					return null;
				}
				props.setProperty(szKey, szValue);
			}
		}
		return props;
	}

	/**
	 * Concatenates oid, guid and delegate with no separator; for example 42, "ABC" and "backup"
	 * give "42ABCbackup".
	 */
	public static String buildObjectId(String szGuid, String szDelegate, long lTaskOid){
		return new StringBuffer().append(lTaskOid).append(szGuid).append(szDelegate).toString();
	}
	
	/**
	 * A context whose target is this server is reported as 200 without any network call. Otherwise
	 * the target is pinged, through the primary when getToGuid says so, and its response code is
	 * returned.
	 */
	private int pingTarget(InterfaceDelegateContext dc){
		int nReturnCode = 200;
		if(dc.getTargetGuid().equalsIgnoreCase(DSViewServer.getThisServer().getGuid()) == false){
			//ping from mediator
			String szToGuid = dc.getTargetGuid();
			// If the role lookup fails, the ping goes straight to the target guid.
			try {
				szToGuid = getToGuid(dc);
			} catch (SQLException sqle) {
				Trace.logError("TaskDelegateService:pingTarget", "Database query failed!", sqle);
			}
			Document docResponse = sendCmd(CMD_PING, dc.getTaskOid(), dc.getUserOid(), szToGuid, dc.getTargetGuid(), dc.getDelegateName(), null, null);
			Element elResponse = XmlHelper.getChildElement(docResponse.getDocumentElement(), ELEM_RESPONSE_TYPE);
			nReturnCode = Integer.parseInt(XmlHelper.getChildValue(elResponse, ELEM_RESPONSE));
		}
		Trace.logInfo("TaskDelegateService:pingTarget", "return code: " + nReturnCode);
		return nReturnCode;
	}

	/**
	 * The server a command for the context's target is sent to. A backup cannot reach another
	 * backup directly, so such a command goes to the primary, which relays it; without a primary
	 * on record, it goes to the target itself.
	 */
	private String getToGuid(InterfaceDelegateContext dc) throws SQLException {
		if(DSViewServer.findByGuid(dc.getTargetGuid()).getRole() == DSViewServer.ROLE_BACKUP && 
				DSViewServer.getThisServer().getRole() == DSViewServer.ROLE_BACKUP){
			DSViewServer dsvPrimary = getPrimaryServer();
			if(dsvPrimary != null){
				return dsvPrimary.getGuid();
			}
		}
		return dc.getTargetGuid();
	}

	/**
	 * Queues the context for removal by the run loop after its scan, and reports its results to
	 * the requestor's lock.
	 */
	private void removeDelegateContext(InterfaceDelegateContext dc){
		Trace.logInfo("TaskDelegateService:removeDelegateContext", "context: " + dc.getContextId());
		DelegateLock dLock = null;
		m_hsRemoveDelegates.add(dc.getContextId());
		
		// The lock is found under the requestor guid, not the target. Only requestors holding a
		// lock on this server, that is, local submitters, are counted down.
		dLock = decrementLock(dc.getTaskOid(), dc.getRequestorGuid(), dc.getDelegateName());
		if(dLock != null){
			synchronized (dLock) {
				dLock.addResults(dc);
				// The waiter is woken only when the last context sharing this lock has finished,
				// and addResults has collected each one's results by then.
				if(dLock.getRefCount() == 0){
					dLock.notify();
				}
			}
		}
		dc = null;
	}
	
	/**
	 * Uses notify, not notifyAll, since the run thread is the one waiter this code puts on
	 * m_oRunLock.
	 */
	private void notifyRunLock(){
//		 make sure the run lock is set to go. We want the interval to be small to get results in a timely manner
		synchronized(m_oRunLock){	
			m_oRunLock.notify();
		}
	}
	
	private InterfaceDelegateContext getDelegateContext(long lTaskOid, String szDelegate, String szTargetGuid){
		InterfaceDelegateContext dc;
		String szCtxID = buildObjectId(szTargetGuid, szDelegate, lTaskOid);
		dc = (InterfaceDelegateContext) m_mDelegateCtx.get(szCtxID);
		return dc;
	}
	
	/**
	 * Contexts are looked up by target guid. A running context with a task delegate is asked to
	 * stop and changes its own status later; without one it is marked stopped at once. A context
	 * not yet started is marked stopped, and other states are left alone.
	 */
	private synchronized void stopDelegate(String szTargetGuid, long lTaskOid, String szDelegate){
		
		Trace.logInfo("TaskDelegateService:stopDelegate", "target: " + szTargetGuid + 
				" oid: " + lTaskOid +
				" delegate: " + szDelegate);
		
		String szCtxID = buildObjectId(szTargetGuid, szDelegate, lTaskOid);
		AbsDelegateContext dc = (AbsDelegateContext) m_mDelegateCtx.get(szCtxID);
		InterfaceTaskDelegate td;
		
		if(dc != null){
			if(dc.getStatus() == AbsDelegateContext.STATE_RUN){
				td = dc.getTaskDelegate();
				if(td != null){
					td.stop();
				}else{
//					task delegate is null
					Trace.logInfo("TaskDelegateService:stopDelegate", "task delegate: null");
					dc.setStatus(AbsDelegateContext.STATE_STOP);
				}
			}else if(dc.getStatus() == AbsDelegateContext.STATE_START){
				dc.setStatus(AbsDelegateContext.STATE_STOP);
			}
		}
	}

	/**
	 * Starts a context found in STATE_START. Work for this server is handed to a new
	 * DelegateThread. Work for another server is sent as a delegate command, through the primary
	 * when getToGuid says so.
	 */
	private void processCtx(InterfaceDelegateContext dc){
		Trace.logInfo("TaskDelegateService:processCtx", "context: " + dc.getContextId());
		Document docResponse = null;
		if(dc.getTargetGuid().equalsIgnoreCase(DSViewServer.getThisServer().getGuid()) ){
			new DelegateThread(dc);
		}else{
			//Talk to primary and have it forward request to the backup
			try {
				// If the role lookup fails, docResponse stays null and the context is left in
				// STATE_START, to be tried again on the next pass.
				docResponse = sendCmd(CMD_DELEGATE, dc.getTaskOid(), dc.getUserOid(), getToGuid(dc), dc.getTargetGuid(), dc.getDelegateName(), null, dc.getConfig());
			} catch (SQLException sqle) {
				Trace.logError("TaskDelegateService:sendCmd", "Database query failed!", sqle);
			}
			if(docResponse != null){
				Element elResponse = XmlHelper.getChildElement(docResponse.getDocumentElement(), ELEM_RESPONSE_TYPE);
				int nRetCode = Integer.parseInt(XmlHelper.getChildValue(elResponse, ELEM_RESPONSE));
				Trace.logInfo("TaskDelegateService:processCtx", "return code: " + nRetCode);
				// 200 marks the context running from now. 503 leaves it in STATE_START for a
				// retry, until isExpired turns it into an error. Any other code aborts it. The
				// failing branches set empty results rather than none.
				if(nRetCode == 200){
					((AbsDelegateContext)dc).setStatus(AbsDelegateContext.STATE_RUN);
					((AbsDelegateContext)dc).setStartTime(System.currentTimeMillis());
				}else if(nRetCode == 503){ //service unavailable
					//check if dctx expired here
					if(dc.isExpired()){
						Trace.logInfo("TaskDelegateService:processCtx", "DCTX has expired!!!");
						((AbsDelegateContext)dc).setStatus(AbsDelegateContext.STATE_ERROR);
						((AbsDelegateContext)dc).setResults(new Properties());
					}
				}else{
					Trace.logInfo("TaskDelegateService:processCtx", "DCTX had an HTTP error: " + nRetCode);
					((AbsDelegateContext)dc).setStatus(AbsDelegateContext.STATE_ABORTED);
					((AbsDelegateContext)dc).setResults(new Properties());
				}
				notifyRunLock();
			}
		}
	}
	
	
	/**
	 * Returns true when a context for that target, delegate and task already existed. The listener
	 * is attached only when the context is created; a later caller is just added as a requestor,
	 * and the mediator is replaced when one is given.
	 */
	private boolean addDelegateContext(String szMediator, String szRequestorGuid, String szTargetGuid,
 			String szDelegate, long lTaskOid, long lUserOid, Properties props, InterfaceDelegateResultL drListener){
		InterfaceDelegateContext idc;
		boolean bExists = true;
		synchronized (m_mDelegateCtx) {
			Trace.logInfo("TaskDelegateService:addDelegateContext", "lock (DCTX)");
			String szCtxId = buildObjectId(szTargetGuid, szDelegate, lTaskOid);
			idc = (InterfaceDelegateContext) m_mDelegateCtx.get(szCtxId);
			if(idc == null){
				idc = AbsDelegateContext.buildContext(szMediator, szRequestorGuid, szTargetGuid, szDelegate, lTaskOid, lUserOid, props);
				((AbsDelegateContext) idc).addResultListener(drListener);
				m_mDelegateCtx.put(szCtxId, idc);
				bExists = false;
			}else{
				if(szMediator != null){
					((AbsDelegateContext) idc).setMediator(szMediator);
				}
				Trace.logInfo("TaskDelegateService:addDelegateContext", "Adding requestor: " + szRequestorGuid + " to context: " + szCtxId);
				((AbsDelegateContext) idc).addRequestor(szRequestorGuid);
			}
		}
		Trace.logInfo("TaskDelegateService:addDelegateContext", "release (DCTX)");
		return bExists;
	}

	/**
	 * Returns null when no lock is registered for that requestor, delegate and task.
	 */
	private DelegateLock getLockObject(long lTaskOid, String szRequestorGuid, String szDelegate){
		DelegateLock lock;
		synchronized (m_mRequestLock) {
			Trace.logInfo("TaskDelegateService:getLockObject", "lock (DLOCK)");
			lock = (DelegateLock) m_mRequestLock.get(buildObjectId(szRequestorGuid, szDelegate, lTaskOid));
		}
		return lock;
	}
	
	/**
	 * Decrements under the lock object's own rules; the caller decides whether to notify at zero.
	 */
	private DelegateLock decrementLock(long lTaskOid, String szRequestorGuid, String szDelegate){
		DelegateLock dl;
		String szLockId = buildObjectId(szRequestorGuid, szDelegate, lTaskOid);
		dl = getLockObject(lTaskOid, szRequestorGuid, szDelegate);
		if(dl != null){
			dl.decRefCount();
		}
		return dl;
	}
	
	/**
	 * Increments the count of an existing lock or registers a new DelegateLock under the map lock,
	 * so the check and the put cannot interleave. Returns the lock id.
	 */
	private String createLockObject(long lTaskOid, String szRequestorGuid, String szDelegate){		
		String szLockId = buildObjectId(szRequestorGuid, szDelegate, lTaskOid);
		DelegateLock dl;
		synchronized (m_mRequestLock) {
			Trace.logInfo("TaskDelegateServvice:createLockObject", "lock (DLOCK) size=" + m_mRequestLock.size());
			if(m_mRequestLock.containsKey(szLockId)){
				((DelegateLock) m_mRequestLock.get(szLockId)).incRefCount();
				Trace.logInfo("TaskDelegateService:updateLockObject", "Already exist. Ref count is now: " + ((DelegateLock) m_mRequestLock.get(szLockId)).getRefCount() + " lock: " + szLockId);
			}else{
				dl = new DelegateLock();
				m_mRequestLock.put(szLockId, dl);
				Trace.logInfo("TaskDelegateService:updateLockObject", "Ref count is : " + ((DelegateLock) m_mRequestLock.get(szLockId)).getRefCount() + " lock: " + szLockId);
			}
		}
		Trace.logInfo("TaskDelegateServvice:createLockObject", "release (DLOCK) size=" + m_mRequestLock.size());
		return szLockId;	
	}
	
	/**
	 * Called by awaitNotification after the results are read; there is no reference counting here,
	 * the entry simply goes.
	 */
	private void removeLockObject(long lTaskOid, String szRequestorGuid, String szDelegate){
		synchronized (m_mRequestLock) {
			Trace.logInfo("TaskDelegateServvice:removeLockObject", "lock (DLOCK) size: " + m_mRequestLock.size());
			m_mRequestLock.remove(buildObjectId(szRequestorGuid, szDelegate, lTaskOid));
		}
		Trace.logInfo("TaskDelegateServvice:removeLockObject", "release (DLOCK) size: " + m_mRequestLock.size());
	}
	
	/**
	 * Builds the https XML-RPC URL of the given server. A backup is reached at its backup address.
	 * A primary is reached at this server's primary address with the primary's port. Returns null
	 * when the server is not found or the URL is malformed.
	 */
	private URL buildUrl(String szGuid){
		URL url;
		DSViewServer dsvs = null;
		try {
			dsvs = DSViewServer.findByGuid(szGuid);
		} catch (SQLException sqle) {
			Trace.logError("TaskDelegateService:buildUrl", "Could not build URL!", sqle);
		}
		
		Trace.logInfo("TaskDelegateService:buildUrl", "dsvs: " + dsvs);
		if(dsvs != null){
			String szHost = null;
			int nPort = 0;
			if(dsvs.getRole() == DSViewServer.ROLE_BACKUP){
				szHost = dsvs.getBackupAddress();
				nPort = dsvs.getPort();
			}else if(dsvs.getRole() == DSViewServer.ROLE_PRIMARY){
				szHost = DSViewServer.getThisServer().getPrimaryAddress();
				nPort = dsvs.getPort();
			}
			try {
				url = new URL("https", szHost, nPort, XML_RPC_PATH);
				return url;
			} catch (MalformedURLException mue) {
				Trace.logError("TaskDelegateService:buildUrl", "Could not build url!", mue);
			}
		}
		return null;
	}
	
	/**
	 * Returns the request element of a new task-delegate document, with command, task oid, user
	 * oid and delegate name set as attributes. Callers add children and send getOwnerDocument().
	 */
	private Element createRequest(String szServerCmd, long lTaskOid, long lUserOid, String szTaskDelegateName){
		Document docRequest = XmlHelper.createDocument(TAG_ROOT);
		Element elRequest = XmlHelper.createChildElement(docRequest.getDocumentElement(), ELEM_REQUEST_TYPE);
		elRequest.setAttribute(ATTRIB_SERVER_CMD, szServerCmd);
		elRequest.setAttribute(ATTRIB_TASK_OID, Long.toString(lTaskOid));
		elRequest.setAttribute(ATTRIB_USER_OID, Long.toString(lUserOid));
		elRequest.setAttribute(ATTRIB_TASK_DELEGATE, szTaskDelegateName);
		
		return elRequest;
	}
	
	/**
	 * Returns the response element. The caller adds response-code and returns its owner document.
	 */
	private Element createResponse(String szFromGuid, long lTaskOid, String szTaskDelegateName){
		Document docResponse = XmlHelper.createDocument(TAG_ROOT);
		Element elRequest = XmlHelper.createChildElement(docResponse.getDocumentElement(), ELEM_RESPONSE_TYPE);
		elRequest.setAttribute(ATTRIB_FROM_GUID, szFromGuid);
		elRequest.setAttribute(ATTRIB_TASK_OID, Long.toString(lTaskOid));
		elRequest.setAttribute(ATTRIB_TASK_DELEGATE, szTaskDelegateName);
		
		return elRequest;
	}
	
	/**
	 * Adds nothing when the parent is not a properties element, and leaves out the value element
	 * when the value is null.
	 */
	private void addProperty(Element elParent, String szKey, String szValue){
		if(elParent.getNodeName().equals(ELEM_PROPERTIES)){
			Element e = XmlHelper.createChildElement(elParent, ELEM_PROPERTY);
			XmlHelper.createChildValue(e, ELEM_KEY, szKey);
			if(szValue != null){
				XmlHelper.createChildValue(e, ELEM_VALUE, szValue);
			}
		}
	}
	
	/**
	 * Startup hook; getInstance builds the singleton, whose constructor starts the worker thread.
	 */
	public static class Startup implements Runnable {
		@Override
		public void run(){
			// Creating the instance starts the thread
			Trace.logInfo("TaskDelegateService$Startup:run", "Registering Task Delegate Service");
			TaskDelegateService.getInstance();
		}
	}

	/**
	 * Shutdown hook. Clearing the instance makes the run loop's condition false, and the notify
	 * wakes it out of its minute wait so it exits at once.
	 */
	public static class Shutdown implements Runnable {
		@Override
		public void run(){
			Trace.logInfo("TaskDelegateService$Shutdown:run", "Unregistering Task Delegate Service");
			// Locks the class, the same monitor getInstance holds, so shutdown cannot interleave
			// with the creation of a new instance.
			synchronized(TaskDelegateService.class){
				if(m_tdsInstance != null){
					//kill the thread
					TaskDelegateService temp = m_tdsInstance;
					m_tdsInstance = null;
					temp.notifyRunLock();
				}
			}
		}
	}
		
}
