/*
 * Static entry points for starting and tearing down relays and port listeners. startRelay
 * registers a relay for an accepted connection and starts it on a thread of its own. closeSession
 * removes the session and stops its relays, then releases its ports, stopping a port's listener
 * when the last holder leaves. destroy stops every relay and listener; init must run before
 * destroy, because destroy dereferences the executor that init creates.
 */
package com.valtarex.dsview.server.spaccess.relay;

import com.valtarex.dsview.server.spaccess.dao.TableService;
import com.valtarex.dsview.server.spaccess.exception.CannotAddException;
import com.valtarex.dsview.server.spaccess.exception.ErrorSecurityModeException;
import com.valtarex.dsview.server.spaccess.exception.NotFoundException;
import com.valtarex.dsview.server.spaccess.exception.RepeatListeningException;
import com.valtarex.dsview.server.spaccess.model.RelayInfo;
import com.valtarex.dsview.server.spaccess.model.UserSession;
import com.valtarex.dsview.server.spaccess.porthandle.CloseSession_PortStateHandleVisitor;
import com.valtarex.dsview.server.spaccess.utils.Logger;
import com.valtarex.dsview.server.spaccess.utils.ProxyInfo;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NetWorkManager {

    static Logger logger = Logger.getLogger(NetWorkManager.class);


    private static ExecutorService es = null;	
	public static void init(){
		int corePoolSize      = ProxyInfo.getCorePoolSize();
		int maximumPoolSize   = ProxyInfo.getMaxPoolSize();
		int keepAliveTime     = ProxyInfo.getKeepAliveTime();
		int blockingQueueSize = ProxyInfo.getBlockingQueueSize();

	    // With CallerRunsPolicy, when every thread is busy and the queue is full, the submitting
	    // thread runs the task itself instead of having it rejected.
	    es = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
	    		keepAliveTime, TimeUnit.SECONDS,
	            new ArrayBlockingQueue<Runnable>(blockingQueueSize),
						new ThreadPoolExecutor.CallerRunsPolicy());
	}
	
	public static void startThread(Runnable network) {
		logger.trace("start a new thread");
		// Each relay and its client reader run as long as their connection, so each gets a
		// thread of its own: the pool would queue one, or run it on the caller's thread when
		// full, and that relay or listener would wait until another connection ended.
		new Thread(network).start();
	}
	
	public static void destroy(){
		stopAllNetwork();
		if(!es.isShutdown())
			es.shutdown();
		es = null;
	}
	
    public static void startRelay(RemoteAddress remoteAddr, UserSession userSession, Socket relaySocket) throws CannotAddException {
    	userSession.updateLastActTime();
    	RelayNetWorker relayNetwork = NetWorkFactory.createRelayNetWork(remoteAddr, relaySocket);
		// If registration throws CannotAddException, no thread is started and the exception
		// propagates to the caller.
		RelayInfo relayInfo = TableService.getRelayInfoDAO().addRelayInfo(relayNetwork, userSession.getSessionID());		
		relayNetwork.setRelayID(relayInfo.getRelayID());
		startThread(relayNetwork);
	}

	public static void stopRelay(RelayInfo relayInfo) {
		relayInfo.getNetwork().stop();
	}

	public static void closeSession(UserSession userSession) {
		// Removing the session first means a repeated closeSession hits NotFoundException and
		// returns before touching relays or ports a second time.
		try {
			TableService.getUserSessionDAO().removeUserSession(userSession.getSessionID());
		} catch (NotFoundException e) {
			logger.info("user session is removed.");
			return;
		}
		logger.info("logoff session:"+userSession);
		
		int ports[] = userSession.getLocalPorts();
		List<RelayInfo> relayInfoList = TableService.getRelayInfoDAO().getRelayInfosByUserSessionID(userSession.getSessionID());
		// Each relay recorded under this session ID is stopped before the session's ports are
		// released.
		for(RelayInfo relayInfo : relayInfoList){
			stopRelay(relayInfo);
		}

		//stop ListenNetWork.
		closeSession_portStateHandle(ports,userSession);
	}

	private static void closeSession_portStateHandle(int[] ports, UserSession userSession) {
		long cur = System.currentTimeMillis();
		// One visitor per local port of the session; the list holds the ports still waiting to be
		// released.
		List<CloseSession_PortStateHandleVisitor> todoVisitors = new ArrayList<CloseSession_PortStateHandleVisitor>(ports.length);
		for(int port : ports){
			todoVisitors.add(new CloseSession_PortStateHandleVisitor(String.valueOf(port), userSession));
		}
		
		while(todoVisitors.size() > 0){
			// Walking backwards lets remove(i) drop an entry without shifting the entries not yet
			// visited in this round.
			for(int i = todoVisitors.size()-1; i>=0;i--){
				CloseSession_PortStateHandleVisitor visitor = todoVisitors.get(i); 
				visitor = (CloseSession_PortStateHandleVisitor)TableService.getPortStateDAO().handle(visitor);
				switch(visitor.getResultCode()){
				case CloseSession_PortStateHandleVisitor.SESSION_NOT_FOUND:
				case CloseSession_PortStateHandleVisitor.PORT_IS_USED:
					todoVisitors.remove(i);
					break;
				case CloseSession_PortStateHandleVisitor.STOPNEEDED:
					// The visitor captured the port's network before clearing it, so the listener
					// can be stopped here after the port lock has been released.
					visitor.getNetwork().stop();
					todoVisitors.remove(i);
					break;
				// The visitor restored the allocation count, so the next pass decrements it to
				// zero again and re-checks the listen state.
				case CloseSession_PortStateHandleVisitor.WAITSTOPNEEDED:
					//port is still starting to listen; retry on the next round.
					break;
				default:
					todoVisitors.remove(i);
					break;
				}
			}
			//give up when the ports are not released in time.
			if(System.currentTimeMillis() - cur > ProxyInfo.confirmCheckTimeout()){
				logger.error("!!!!!!!!!!!!! close session time out.");
				return;
			}
		}
	}

	public static void startSession(UserSession userSession) throws ErrorSecurityModeException, RepeatListeningException {
		logger.info("start session:"+userSession);
		new StartSession(userSession).handle();
	}

	private static void stopAllNetwork() {
		List<String> ports;
		NetWork network = null;
		
		// Relays are stopped first and port listeners second; a null map is logged and skipped.
		Map<String, RelayInfo> relayInfoMap = TableService.getRelayInfoDAO().getAllRelayInfo();
		if(relayInfoMap == null){
			logger.error("relay info list is null.");
		}else{
			RelayInfo relayInfo = null;
			for(Iterator<Map.Entry<String, RelayInfo>> it = relayInfoMap.entrySet().iterator(); it.hasNext();){
				Map.Entry<String, RelayInfo> entry = it.next();
				relayInfo = entry.getValue();
				network = relayInfo.getNetwork();
				if(network != null){
					network.stop();
				}
			}
		}
		
		ports = TableService.getPortStateDAO().getAllPort();
		if(ports == null){
			logger.error("port state map is null.");
		}else{
			for(String port : ports){
				// Only ports with an attached network have a listener to stop; a port whose
				// network was already cleared is passed over.
				network = TableService.getPortStateDAO().getNetWork(port);
				if(network != null){
					network.stop();
				}
			}
		}
	}
}
