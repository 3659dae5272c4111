/*
 * Checks whether a session may use a port and, if it may, registers the session there under the
 * port lock. A refusal comes back as a negative code, and the session is then not added. On
 * success the session is stored under its client IP. The positive code then reports the listener
 * state: not listening yet (this call claims the port and marks it starting), already listening,
 * or still starting.
 */
package com.valtarex.dsview.server.spaccess.porthandle;

import com.valtarex.dsview.server.spaccess.dao.TableService;
import com.valtarex.dsview.server.spaccess.dao.UserSessionDAO;
import com.valtarex.dsview.server.spaccess.model.PortState;
import com.valtarex.dsview.server.spaccess.model.UserSession;
import com.valtarex.dsview.server.spaccess.relay.NetWork;

import java.util.HashMap;
import java.util.Map;

public class ConfirmVisitor extends PortVisitor {
	public final static int PORT_IS_STOPPING_LISTEN = -1;
	public final static int PORT_ON_OTHER_SECURE_STATE = -2;
	public final static int PORT_LISTENED_BY_SAME_IP = -3;
	public final static int PORT_IS_NOT_LISTENED = 1;
	public final static int PORT_IS_LISTENED = 2;
	public final static int PORT_IS_STARTING_LISTEN = 3;
	private UserSession session;
	private NetWork network;
	public NetWork getNetwork() {
		return network;
	}

	public ConfirmVisitor(String port, NetWork network, UserSession session) {
		super(port);
		this.network = network;
		this.session = session;
	}

	@Override
	protected boolean handle(PortState portState) {
		// The port's secure mode is 0 when unset, 1 for plain and 2 for SSL. For example, an SSL
		// network on a port marked 1 gives PORT_ON_OTHER_SECURE_STATE, while a port marked 0
		// passes.
		int ssl = network.isSSL() ? 2
				: 1;
		if (portState.getListen() == 1
				&& portState.getAllocated_num() == 1) {
			/*
			 * 有这种情形: 有一个连接正在关闭，此时还有一个连接迭在这个端口启动。 返回重试
			 */
			resultCode = PORT_IS_STOPPING_LISTEN;
		} else if (portState.getIsHttps() != ssl
				&& portState.getIsHttps() != 0) {
			resultCode = PORT_ON_OTHER_SECURE_STATE;
		}else {
			UserSessionDAO dao = TableService.getUserSessionDAO();
			if(dao.containSession(session.getClientIp(), getPort())){
				resultCode = PORT_LISTENED_BY_SAME_IP;
			}
		}
		// Each refusal above sets a negative code; otherwise resultCode keeps its positive value
		// and registration goes ahead.
		if (resultCode < 0)
			return false;
		if(portState.getSessions() == null){
			Map<String, UserSession> sessions = new HashMap<String, UserSession>();
			sessions.put(session.getClientIp(), session);
			portState.setSessions(sessions);
		}else {
			// An entry already stored for the same client IP is overwritten, since the map holds
			// one session per IP.
			portState.getSessions().put(session.getClientIp(), session);
		}
		
		// Only the caller that finds the port idle gets PORT_IS_NOT_LISTENED. Setting the state to
		// 2 here makes later callers get PORT_IS_STARTING_LISTEN instead.
		if (portState.getListen() == 0) {
			portState.setIsHttps(ssl);
			portState.setNetwork(network);
			portState.setListen(2);
			resultCode = PORT_IS_NOT_LISTENED;
		} else if (portState.getListen() == 3) {
			resultCode = PORT_IS_LISTENED;
		} else {
			resultCode = PORT_IS_STARTING_LISTEN;
		}
		return true;
	}
}
