/*
 * Releases one user session's hold on a port when that session closes. It lowers the port's
 * allocation count, then removes the session from the port's client-IP map, but only if the stored
 * entry equals this session. When the count reaches zero, the result code tells the caller whether
 * the listener must be stopped now or the close retried later. On success the code is positive;
 * otherwise it is SESSION_NOT_FOUND.
 */
package com.valtarex.dsview.server.spaccess.porthandle;

import com.valtarex.dsview.server.spaccess.model.PortState;
import com.valtarex.dsview.server.spaccess.model.UserSession;
import com.valtarex.dsview.server.spaccess.relay.NetWork;

import java.util.Map;

public class CloseSession_PortStateHandleVisitor extends PortVisitor {
	public final static int SESSION_NOT_FOUND = -1;
	public final static int PORT_IS_USED = 1;
	public final static int STOPNEEDED = 2;
	public final static int WAITSTOPNEEDED = 3;
	private UserSession userSession;
	private NetWork network;
	public CloseSession_PortStateHandleVisitor(String port, UserSession userSession) {
		super(port);
		this.userSession = userSession;
	}
	
	public NetWork getNetwork(){
		return network;
	}

	@Override
	protected boolean handle(PortState portState) {
		portState.decreaseAllocatednum();
		if (portState.getAllocated_num() < 0)
			log.error("#CloseSession_PortStateHandleVisitor# allocated number error:"+portState);
		// The network is taken before any clearing below, so the caller can still stop it through
		// getNetwork after the port forgets it.
		network = portState.getNetwork();
		Map<String, UserSession> sessions = portState.getSessions();
		if(sessions != null && sessions.containsKey(userSession.getClientIp())){
			// A newer session from the same client IP may have replaced this one in the map; that
			// entry is left in place and this call reports not found.
			if(!userSession.equals(sessions.get(userSession.getClientIp()))){
				log.info("## Avoid remove session for port: "+portState.getPort()+". self session:"+userSession+"\n session in port:"+sessions.get(userSession.getClientIp()));
				resultCode = SESSION_NOT_FOUND;
				return false;
			}
			sessions.remove(userSession.getClientIp());
			if(sessions.isEmpty()){
				// An empty map is replaced by null, which is the state ConfirmVisitor tests for
				// when it builds a fresh map.
				portState.setSessions(null);
			}
			
			resultCode = PORT_IS_USED;
			// Only the last holder of the port decides the listener's fate; other holders just
			// return PORT_IS_USED.
			if(portState.getAllocated_num() == 0){
				portState.setIsHttps(0);
				switch(portState.getListen()){
				case 2:
					resultCode = WAITSTOPNEEDED;
					// The listener is still being created (state 2), so the count is restored, for
					// example 1 to 0 and back to 1. The caller's retry then decrements it to zero
					// again.
					portState.increaseAllocatednum();
					break;
				case 3:
					resultCode = STOPNEEDED;
					portState.setListen(1);
					portState.setNetwork(null);
					break;
				default:
					portState.setNetwork(null);
					break;
				}
			}
			return true;
		}else {
			resultCode = SESSION_NOT_FOUND;
			return false;
		}
 		
	}
	
}
