/*
 * Keeps the port-state, blocked-port, relay-info and user-session DAOs over the shared DataPool
 * tables in static fields, and drives port blocking and releasing through them. init must run
 * first, since until then every DAO field and the policy factory are null; destroy nulls them
 * again. startBlock picks ports with the policy factory, marks each one blocked through a
 * StartBlockVisitor, and records a BlockedPort only if every port was marked. Releasing goes
 * through stopBlockPortHandle, which removeExpiredBlocks, decreasePortstateAlloNum and the
 * start-block rollback all reach.
 */
package com.valtarex.dsview.server.spaccess.dao;

import com.valtarex.dsview.server.spaccess.exception.CannotAddException;
import com.valtarex.dsview.server.spaccess.exception.NoEnoughPortExcepion;
import com.valtarex.dsview.server.spaccess.model.BlockedPort;
import com.valtarex.dsview.server.spaccess.model.PortState;
import com.valtarex.dsview.server.spaccess.model.UserSession;
import com.valtarex.dsview.server.spaccess.porthandle.StartBlockVisitor;
import com.valtarex.dsview.server.spaccess.porthandle.StopBlockVisitor;
import com.valtarex.dsview.server.spaccess.relay.NetWork;
import com.valtarex.dsview.server.spaccess.utils.Logger;
import com.valtarex.dsview.server.spaccess.utils.ProxyInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *  The TableService manages all the tables and their DAO.   This is the DAO mangement class.   It delegates all DAO actions to the DAO's.
 *	It is the exposed interface to the Service to manipulate systemwide data tables.
 *
 */
public class TableService
{
	static Logger logger = Logger.getLogger(TableService.class);
	
	// The policy factory used when picking ports
	private static PolicyFactory pf;
	
	// The DAOs for each DataPool data set
	private static PortStateDAO portStateDAO;

	private static BlockedPortDAO blockedPortDAO;

	private static RelayInfoDAO relayInfoDAO;

	private static UserSessionDAO userSessionDAO;

	private TableService()
	{
	}

	public static PortStateDAO getPortStateDAO()
	{
		return portStateDAO;
	}

	public static BlockedPortDAO getBlockedPortDAO()
	{
		return blockedPortDAO;
	}

	public static RelayInfoDAO getRelayInfoDAO()
	{
		return relayInfoDAO;
	}

	public static UserSessionDAO getUserSessionDAO()
	{
		return userSessionDAO;
	}

	/**
	 * Tops up the https list and then the normal list from the head of the not-used list, mutating
	 * all three lists in place. Example: https 1, normal 2, not-used 4, needing 3 https and 3
	 * normal. The https check passes (1+4 >= 3) and 2 ports move to https. The normal check then
	 * sees 2+2 >= 3 and moves 1. If the normal check fails, the ports already moved to https stay
	 * moved when the exception is thrown.
	 */
	static void allocateNotUsedPortIfNecessary(List<PortState> availableHttpsPortList, List<PortState> availableNormalPortList, List<PortState> availableNotUsedPortList, int neededHttpsNum, int neededNormalNum)
			throws NoEnoughPortExcepion
	{
		int currentHttpsNum = availableHttpsPortList.size();
		int currentNormalNum = availableNormalPortList.size();
		int currentNotUsedNum = availableNotUsedPortList.size();
		int stillNeedNum;

		// The https shortfall is checked first; the normal list is then checked and topped up
		// from the not-used ports that are left.
		if (currentHttpsNum + currentNotUsedNum < neededHttpsNum)
		{
			logger.error("The https port number is not enough.");
			throw new NoEnoughPortExcepion();
		}
		else
		{
			if (currentHttpsNum <= neededHttpsNum)
			{
				stillNeedNum = neededHttpsNum - currentHttpsNum;
				for (int i = 0; i < stillNeedNum; i++)
				{
					availableHttpsPortList.add(availableNotUsedPortList.remove(0));
				}
			}
			else
			{
				logger.trace("The current https number is enough, do not need to allocate not used port to it.");
			}

			// Re-read after the https top-up so the normal check counts only the not-used ports
			// still left.
			currentNotUsedNum = availableNotUsedPortList.size();
			if (currentNormalNum + currentNotUsedNum < neededNormalNum)
			{
				logger.error("The normal port number is not enough.");
				throw new NoEnoughPortExcepion();
			}
			else if (currentNormalNum <= neededNormalNum)
			{
				stillNeedNum = neededNormalNum - currentNormalNum;
				for (int i = 0; i < stillNeedNum; i++)
				{
					availableNormalPortList.add(availableNotUsedPortList.remove(0));
				}

			}
			else
			{
				logger.trace("The current normal number is enough, do not need to allocate not used port to it.");
			}
		}
	}

	/**
	 * DataPool is initialized before the port states are allocated from the given ports. pf is
	 * assigned last, so startBlock must not run until init returns.
	 */
	public static void init(List<Integer> ports, PolicyFactory policyFactory)
	{
		portStateDAO = new PortStateDAO();
		blockedPortDAO = new BlockedPortDAO();
		relayInfoDAO = new RelayInfoDAO();
		userSessionDAO = new UserSessionDAO();

		DataPool.init();
		portStateDAO.allocatePortState(ports);
		pf = policyFactory;
	}

	public static void destroy()
	{
		pf = null;
		DataPool.destroy();
		portStateDAO = null;
		blockedPortDAO = null;
		relayInfoDAO = null;
		userSessionDAO = null;

	}

	/**
	 * Returns null when any picked port could not be marked as blocked. isHttpsList is indexed in
	 * step with the picked ports, and exceptions from picking or adding propagate unchanged.
	 */
	public static BlockedPort startBlock(String clientIp, long userOid, String userName, long timelimit, boolean[] isHttpsList, int sessionTimeOut)
			throws NoEnoughPortExcepion, CannotAddException
	{
		String[] ports;
		BlockedPort blockedPort = null;

		// pick the port using current algorim.
		ports = new PickMonkey(pf).pickPorts(clientIp, isHttpsList);

		if (portStateStartBlockHandle(isHttpsList, ports))
		{
				blockedPort = blockedPortDAO.addBlockedPort(ports, timelimit, clientIp, userOid, userName, isHttpsList, sessionTimeOut);
		}

		return blockedPort;
	}

	/**
	 * Marks ports in order and stops at the first result code of zero or less. Only the ports
	 * already marked are rolled back; the failing port is not in the list, so it is not stopped.
	 */
	private static boolean portStateStartBlockHandle(boolean[] isHttpsList, String[] ports)
	{
		StartBlockVisitor startBlockVisitor;
		List<StartBlockVisitor> startBlockVisitorList = new ArrayList<>();
		for (int i = 0; i < ports.length; i++)
		{
			// port type: 2 for https, 1 for normal
			if (isHttpsList[i])
			{
				startBlockVisitor = new StartBlockVisitor(ports[i], 2);
			}
			else
			{
				startBlockVisitor = new StartBlockVisitor(ports[i], 1);
			}

			// handle returns the visitor it was given, now carrying the result code, hence the
			// cast.
			startBlockVisitor = (StartBlockVisitor) portStateDAO.handle(startBlockVisitor);
			if (startBlockVisitor.getResultCode() <= 0)
			{
				rollbackBlock(startBlockVisitorList);
				return false;
			}

			startBlockVisitorList.add(startBlockVisitor);
		}
		return true;
	}

	private static void rollbackBlock(List<StartBlockVisitor> startBlockVisitorList)
	{
		for (StartBlockVisitor sbv : startBlockVisitorList)
		{
			stopBlockPortHandle(sbv.getPort());
		}
	}

	/**
	 * A null array is ignored. Each int port is turned into its string key before it is released.
	 */
	public static void decreasePortstateAlloNum(int[] blockPorts)
	{
		if (null != blockPorts)
		{
			for (int i = 0; i < blockPorts.length; i++)
			{
				stopBlockPortHandle(String.valueOf(blockPorts[i]));
			}
		}
	}

	/**
	 * For result code 3 the calling thread sleeps for the socket-creation timeout before stopping
	 * the listener, even if the sleep is interrupted. Any other code leaves the listener running.
	 */
	public static void stopBlockPortHandle(String port)
	{
		StopBlockVisitor stopBlockVisitor = new StopBlockVisitor(port);
		portStateDAO.handle(stopBlockVisitor);
		NetWork listenWorker = stopBlockVisitor.getNetwork();
		// 2: stop the listener now, 3: stop it after the socket creation timeout
		if (stopBlockVisitor.getResultCode() == 2)
		{
			listenWorker.stop();
		}
		else if (stopBlockVisitor.getResultCode() == 3)
		{
			try
			{
				Thread.sleep(ProxyInfo.getCreateSocketTimeout());
			}
			catch (InterruptedException e)
			{
				logger.trace("sleep interrupted" + e.getMessage());
			}
			listenWorker.stop();
		}
	}

	/**
	 * A block counts as expired once the current time reaches its expire time. Its ports are
	 * released before its record is removed.
	 */
	public static void removeExpiredBlocks()
	{
		Map<String, BlockedPort> blockedPortMap = DataPool.getBlockedPorts();
		BlockedPort blockedPort;
		Iterator it = blockedPortMap.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			blockedPort = (BlockedPort) entry.getValue();
			if (System.currentTimeMillis() >= blockedPort.getExpireTime())
			{
				decreasePortstateAlloNum(blockedPort.getPorts());
				blockedPortDAO.removeBlockedPort(blockedPort.getBlockedID());
			}
		}
	}

	/**
	 * Returns false as soon as any session with the same client IP and user name uses one of the
	 * block's ports, and true otherwise, including when there are no such sessions. Example: block
	 * ports [5001,5002] against a session with local ports [5002] gives false.
	 */
	public static boolean checkSelfPortReserve(BlockedPort blockedPort)
	{
		List<UserSession> userSessionList = getUserSessionDAO().getUserSessions(blockedPort.getClientIp(), blockedPort.getUserName());
		Iterator it = userSessionList.iterator();
		while (it.hasNext())
		{
			UserSession userSession = (UserSession) it.next();
			int[] blockedPorts = blockedPort.getPorts();
			int[] sessionLocalPorts = userSession.getLocalPorts();
			for (int i = 0; i < blockedPorts.length; i++)
			{
				for (int j = 0; j < sessionLocalPorts.length; j++)
				{
					if (blockedPorts[i] == sessionLocalPorts[j])
						return false;
				}
			}
		}
		return true;
	}
}
