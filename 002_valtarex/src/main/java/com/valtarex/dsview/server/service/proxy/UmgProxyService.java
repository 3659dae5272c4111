package com.valtarex.dsview.server.service.proxy;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.spaccess.dao.TableService;
import com.valtarex.dsview.server.spaccess.exception.CannotAddException;
import com.valtarex.dsview.server.spaccess.exception.ErrorSecurityModeException;
import com.valtarex.dsview.server.spaccess.exception.NoEnoughPortExcepion;
import com.valtarex.dsview.server.spaccess.exception.RepeatListeningException;
import com.valtarex.dsview.server.spaccess.model.BlockedPort;
import com.valtarex.dsview.server.spaccess.model.UserSession;
import com.valtarex.dsview.server.spaccess.relay.NetWorkManager;
import com.valtarex.dsview.server.spaccess.utils.Logger;
import com.valtarex.lib.debug.Trace;

import java.net.InetAddress;
import java.security.cert.Certificate;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UmgProxyService implements Runnable, ModelListener {
	static Logger logger = Logger.getLogger(UmgProxyServer.class);
	
	public static final int PROXY_NONE			= 0;
	public static final int PROXY_ALL			= 1;
	public static final int PROXY_NON_NETWORK	= 2;
	public static final int PROXY_RANGE			= 3;
	
	private static UmgProxyService	m_instance;
	
	private long					m_lSettingsOid	= -1;
	private UmgProxyServer			m_server;
	private int						m_nMode;
	
	public static int            proxy_status = Integer.parseInt("0");
	private int						m_nfirstPortInRange = Integer.parseInt("10000");
	private int						m_nlastPortInRange = Integer.parseInt("11000");
	private boolean					m_bNeedsUpdate	= false;
	private Thread					m_updateThread	= null;
	private static String			m_szAddrAndRanges;
	
	/**
	 * reserve a port resource for client.
	 * 
	 * @param clientIp
	 * @param userOid
	 * @param username
	 * @param timelimit
	 * @param isHttpsList
	 * @param sessionTimeOut
	 * @return a map with the reservation ID and the list of reserved ports;
	 *         null if the proxy server is not started.
	 * @throws DSViewException
	 */
	public static  Map requestSessionReservation(String clientIp,
			long userOid, String username, int timelimit, boolean[] isHttpsList, int sessionTimeOut) throws DSViewException {
		// Without a running proxy server there is nothing to reserve, so callers get null instead
		// of an exception.
		if(!UmgProxyServer.isStarted()){
			return null;
		}
		
		BlockedPort blockedPort = null;
		int cycleTimes = 0, maxCycleTimes = 10;
		try
		{
			// The labelled block lets a successful reservation skip the failure trace; the trace
			// line is reached only after all ten attempts returned null.
			search: {
				do {
					if(null != blockedPort) {
						break search;
					}
					// Up to ten attempts are made; a null result means no reservation this round,
					// while a shortage of ports or a failed insert ends the loop at once through
					// the catch blocks.
					blockedPort = TableService.startBlock(
							clientIp, userOid, username, timelimit, isHttpsList, sessionTimeOut);
				}
				while (++cycleTimes != maxCycleTimes);

				logger.trace("block ports for " + username + " from ip "
						+ clientIp + " failure.");
			}
		}
		catch (NoEnoughPortExcepion e) {
			logger.error("available ports' count is less than require count");
			throw new DSViewException(1020);
		}
		catch (CannotAddException e) {
			logger.error("add a new blocked port unsuccessfully");
			throw new DSViewException(1021);
		}

		// no blocked port could be reserved
		if (null == blockedPort) {
			logger.error("Setting isHttps to portState failed since the port is blocked");
			throw new DSViewException(1021);
		}

		// Ports are boxed into a list so the result map carries plain objects under the keys
		// "reservationId" and "proxyPortList".
		List<Integer> portList = new LinkedList<Integer>();
		for (int port : blockedPort.getPorts()) {
			portList.add(Integer.valueOf(port));
		}
		Map map = new HashMap();
		map.put("reservationId", blockedPort.getBlockedID());
		map.put("proxyPortList", portList);

		return map;
	}

	/**
	 * Indicate the reserved ports CAN'T be used by others. If all the ports are
	 * confirmed, build a user session and start a pair of sockets for the
	 * reserved ports.
	 * 
	 * @param reserveID
	 * @param umgIp
	 * @param umgPorts
	 * @param cert
	 * @return true if listen successful
	 * @throws DSViewException
	 */
	public static  boolean confirmSessionReservation(String reserveID,
			String umgIp, int[] umgPorts, Certificate cert) throws DSViewException {
		// A false return here means the proxy is off, which is distinct from the DSViewException
		// thrown for an unknown or expired reservation.
		if(!UmgProxyServer.isStarted()){
			return false;
		}
		// Expired reservations are purged first so a stale reservation ID cannot be confirmed.
		TableService.removeExpiredBlocks();
		// remove the block port and configure corresponding parameter.
		BlockedPort blockedPort = TableService.getBlockedPortDAO()
				.removeBlockedPort(reserveID);

		if (null == blockedPort) {
			throw new DSViewException(1000);
		}
		
		// remove block handle
		for (int i = 0; i < umgPorts.length; i++) {
			int umgPort = umgPorts[i];
			if (umgPort < 0) {
				TableService.stopBlockPortHandle(
						String.valueOf(blockedPort.getPorts()[i]));
			}
		}

		UserSession userSession = null;
		
		// add a user session record for listening.
		try {
			userSession = TableService.getUserSessionDAO().addUserSession(
					blockedPort.getClientIp(),
					blockedPort.getUserName(),
					blockedPort.getPorts(), umgPorts, umgIp,
					blockedPort.getIsSSL(), cert, blockedPort.getSessionTimeOut());
		} catch (CannotAddException e) {
			// release the block handles of the remaining ports
			for (int i = 0; i < umgPorts.length; i++) {
				int umgPort = umgPorts[i];
				if (umgPort >= 0) {
					TableService.stopBlockPortHandle(
							String.valueOf(blockedPort.getPorts()[i]));
				}
			}
			throw new DSViewException(1000);
		}

		try {
			NetWorkManager.startSession(userSession);
		} catch (ErrorSecurityModeException e) {
			// The session record was already added, so it is closed before the error is reported.
			NetWorkManager.closeSession(userSession);
			throw new DSViewException(1021);
		} catch (RepeatListeningException e) {
			NetWorkManager.closeSession(userSession);
			throw new DSViewException(1021);
		}

		// make sure all ports have been listened.
		List<String> ports = new ArrayList<String>();
		for (int i = 0; i < userSession.getLocalPorts().length; i++) {
			ports.add(String.valueOf(userSession.getLocalPorts()[i]));
		}

		long start = System.currentTimeMillis();

		// Polls every 50 ms until each local port reports listening (state 3); there is no time
		// limit, so a port stuck in any other state keeps this loop running.
		while (ports.size() > 0) {
			// Iterating backwards keeps the indexes still to be checked valid after
			// ports.remove(i).
			for (int i = (ports.size() - 1); i >= 0; i--) {
				int state = TableService.getPortStateDAO().getListen(
						ports.get(i));
				switch (state) {
				case 3:
					// port is listening
					ports.remove(i);
					break;
				// States 0 and 1 abandon the whole session even if other ports are already
				// listening.
				case 0:
				case 1:
					//users are waiting for the session, if the session is established, we should remove this session because
					//there's no one can use it now.
					NetWorkManager.closeSession(userSession);
					return false;
				default:
					break;
				}
			}

			try {
				Thread.sleep(50);
			} catch (InterruptedException e1) {
				logger.error(e1);
				// nobody is waiting for this session any more, so it is closed.
				NetWorkManager.closeSession(userSession);
				Thread.currentThread().interrupt();
				return false;
			}
		}

		return true;
	}

	/**
	 * Closes every session matching both the client IP and the user name.
	 */
	public static  void logoff(String clientIp, String userName) {
		if(!UmgProxyServer.isStarted()){
			return;
		}
		List<UserSession> userSessionList = TableService.getUserSessionDAO()
				.getUserSessions(clientIp, userName);

		for (UserSession userSession : userSessionList) {
			// disconnect listening
			NetWorkManager.closeSession(userSession);
		}
	}

	static void checkSessionState(String clientIp, String port, int timeout) {
	}
	
	/**
	 * The listener is registered before the first update so that a settings change made during
	 * startup still triggers another update.
	 */
	private UmgProxyService() {
		Settings.addModelListener(this);
		updateService();
	}
	
	private synchronized void updateService() {
		// It isn't critical that updateService() is called.  If 
		// m_bNeedsUpdate is true then it means that there is already
		// a pending call to updateService() or actively updating and
		// any changes will be reflected in that call to update.  By
		// having this inside a thread and synchronized, it will allow
		// the caller to go about its business.  There may be a slight
		// delay before the update is actually processed.
		if (!m_bNeedsUpdate) {
			m_bNeedsUpdate = true;
			if (m_updateThread == null) {
				m_updateThread = new Thread(this, "UmgProxyService - Update");
				m_updateThread.setDaemon(true);
				m_updateThread.setPriority(Thread.MIN_PRIORITY);
				m_updateThread.start();
			}
		}
	}
	
	@Override
	public void run() {
		try {
			for (;;) {
				synchronized (this) {
					// The flag is cleared before reading settings so that any change arriving
					// during this pass forces another pass.
					m_bNeedsUpdate = false;
				}
				try {
					Settings set = Settings.findByOwnerAndTargetAndName(DSViewServer.getThisServer(), DSViewServer
							.getThisServer(), "SystemServer");
					// The current range values serve as defaults, so a missing or non-numeric
					// property leaves the range unchanged.
					int nNewFirstPort = m_nfirstPortInRange;
					int nNewLastPort = m_nlastPortInRange;
					int nNewMode = PROXY_NONE;
					synchronized (this) {
						if (set == null) {
							m_lSettingsOid = -1;
						} else {
							m_lSettingsOid = set.getOid();
							try {
								nNewFirstPort = Integer.parseInt(set.getProperty("firstPortInRange", ""
										+ m_nfirstPortInRange));
								nNewLastPort = Integer.parseInt(set.getProperty("lastPortInRange", ""
										+ m_nlastPortInRange));
							} catch (NumberFormatException nx) {
								// ignore and use the defaults...
							}
							// With no spAccessProxyEnabled property, or a non-numeric one, this
							// throws NumberFormatException, which is logged by the outer catch;
							// the server is then not started or stopped on this pass.
							proxy_status = Integer.parseInt(set.getProperty("spAccessProxyEnabled"));
							if(proxy_status == 1)  
							{
								String szProxyInv = set.getProperty("umgProxyInv", "none");
								if (szProxyInv.equals("all"))
								{
									nNewMode = PROXY_ALL;
								}
								else if (szProxyInv.equals("nonNet"))
								{
									nNewMode = PROXY_NON_NETWORK;
								}
								else if (szProxyInv.equals("inRange"))
								{
									nNewMode = PROXY_RANGE;
									// The address list is refreshed only in range mode; other
									// modes leave the last value in place.
									m_szAddrAndRanges = set.getProperty("proxyAddrList", "");
								}
								else
								{
									nNewMode = PROXY_NONE;
								}
							}
						}
					
						//#3 If first or last port in range changed or the proxy is disabled then kill the current running instance.
						if ((nNewFirstPort != m_nfirstPortInRange) || (nNewLastPort != m_nlastPortInRange) || proxy_status != 1) {
							UmgProxyServer server = m_server;
							m_server = null;
							if (server != null) {
								UmgProxyServer.stop();
							}
						}
						
						//#4 Now if we meet the requirements for starting the proxy then create a server.
						if ((m_server == null) && (proxy_status == 1)) {
							m_server = new UmgProxyServer();
							
							List<Integer> ports = new ArrayList<Integer>();
							
							// Both ends are inclusive: the default 10000 to 11000 gives 1001
							// ports, and a first port above the last gives an empty list.
							for (int i = nNewFirstPort; i <= nNewLastPort; i++) {
								ports.add(i);
							}
	                        UmgProxyServer.start(ports);
						}
	                    
						//#5 finally swap out members 
						m_nfirstPortInRange = nNewFirstPort;
						m_nlastPortInRange = nNewLastPort;
						m_nMode = nNewMode;	
					}		
				} catch (SQLException sqle) {
					Trace.logError("UmgProxyService:run", "Could Not Update Proxy Configuration", sqle);
				} catch (Exception e) {
					Trace.logError("UmgProxyService:run", "Could Not Start Proxy Server", e);
				}
				synchronized (this) {
					// Clearing m_updateThread and returning under the same lock that
					// updateService() takes guarantees a later request either sees the flag
					// already cleared or starts a new thread.
					if (!m_bNeedsUpdate) {
						m_updateThread = null;
						return;
					}
				}
				// Sleep a bit since the db be changing rapidly we don't really want to process
				// every event anyway.
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					// ignore
				}
			}
		} finally {
			synchronized (this) {
				// The reference is cleared only if it still points to this thread, so a thread
				// started later is not forgotten.
				if (m_updateThread == Thread.currentThread()) {
					m_updateThread = null;
				}
			}
		}
	}
		
	public static boolean shouldProxy(InetAddress sourceAddr, InetAddress targetAddr) {
		if (m_instance == null) {
			return false;
		}
		// synchronize on the instance to protect against the instance being changed during this method
		synchronized (m_instance) {
			ProxyStrategy strategy = ProxyStrategy.getInstance(sourceAddr, m_szAddrAndRanges);
			if(proxy_status != 1) {
				return false;
			}
			
			// Mode and status are read while holding the instance lock, the same lock the update
			// thread holds while it writes them.
			switch (m_instance.m_nMode) {
			case PROXY_NONE:
				return false;
			case PROXY_ALL:
				return strategy.useProxy();
			case PROXY_NON_NETWORK:
				return strategy.onNetwork(targetAddr);
			case PROXY_RANGE:
				return strategy.inRange();
			}
			// Reached only for a mode value outside the four constants.
			return true;
		}
	}
	
	public void modelEvent(Class clazz, long lOid, String szEvent) {
		// An insert matters only while no settings row has yet been found, because it may create
		// the SystemServer row.
		if(lOid==m_lSettingsOid) {
			// This SystemServer got updated...
			updateService();
		} else if(m_lSettingsOid==-1&&szEvent.equals(ModelListener.EVENT_INSERT)) {
			updateService();
		}
	}
	
	public static final class Startup implements Runnable {
			public void run() {
				synchronized (UmgProxyService.class) {
					// Holding the class lock makes repeated Startup runs create at most one
					// instance.
					if (m_instance == null) {
						m_instance = new UmgProxyService();						
					}
				}
			}
	}
	
	/**
	 * Stops the proxy service and its running proxy server.
	 */
	public static final class Shutdown implements Runnable {
		public void run() {
			synchronized (UmgProxyService.class) {
				UmgProxyService ps = m_instance;
				// The instance is cleared first, so shouldProxy() returns false from then on.
				m_instance = null;
				if (ps != null) {
					// Remove us as a listener, then stop the running proxy server.
					Settings.removeModelListener(ps);
					UmgProxyServer server = ps.m_server;
					if (server != null) {
						UmgProxyServer.stop();
					}
				}
			}
		}
	}
	

}
