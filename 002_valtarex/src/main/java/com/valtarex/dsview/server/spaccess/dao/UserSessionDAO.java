package com.valtarex.dsview.server.spaccess.dao;

import com.valtarex.dsview.server.spaccess.exception.CannotAddException;
import com.valtarex.dsview.server.spaccess.exception.Exceptions;
import com.valtarex.dsview.server.spaccess.exception.NotFoundException;
import com.valtarex.dsview.server.spaccess.model.PortState;
import com.valtarex.dsview.server.spaccess.model.TableFactory;
import com.valtarex.dsview.server.spaccess.model.UserSession;
import com.valtarex.dsview.server.spaccess.utils.Logger;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The UserSessionDao handles all the operations for the UserSession data set.
 * 
 * 
 */
public class UserSessionDAO implements DAO
{
	static Logger logger = Logger.getLogger(UserSessionDAO.class);

	UserSessionDAO()
	{

	}

	/**
	 * Stores the session under its own ID and silently replaces any session already held under
	 * that ID.
	 */
	public void addUserSession(UserSession userSession)
	{
		DataPool.getUserSessions().put(userSession.getSessionID(), userSession);
	}

	/**
	 * Add a new user session to the User Session Table.
	 * 
	 * @param clientIp       - the client IP address of this session.
	 * @param userName       - the userName for this session, duplicates are allowed.
	 * @param localPorts     - the ports used for the local side.
	 * @param umgPorts       - the UMG ports matching the local ports; entries of -1 are dropped together with their local port and ssl flag.
	 * @param umgIp          - the umgIp address.
	 * @param ssl            - whether each port uses SSL.
	 * @param cer            - the certificate of the session.
	 * @param sessionTimeOut - the session timeout in seconds.
	 *                               
	 * @throws CannotAddException 
	 */
	public UserSession addUserSession(String clientIp, String userName, int[] localPorts, int[] umgPorts, String umgIp, boolean[] ssl, Certificate cer, int sessionTimeOut) throws CannotAddException
	{

		logger.trace("Going to add a new user session.");
		List umgPortsList = new LinkedList();
		List localPortsList = new LinkedList();
		List sslList = new LinkedList();
		// umgPorts and ssl must be at least as long as localPorts. Example: local {10,11,12}, UMG
		// {5,-1,7} keeps local {10,12} and UMG {5,7}.
		int length = localPorts.length;

		// remove the invalid UMG ports
		for (int i = 0; i < length; i++)
		{
			if (umgPorts[i] != -1)
			{
				umgPortsList.add(umgPorts[i]);
				localPortsList.add(localPorts[i]);
				sslList.add(ssl[i]);
			}
		}

		length = umgPortsList.size();
		int[] newLocalPorts = new int[length];
		int[] newUmgPorts = new int[length];
		boolean[] newSSL = new boolean[length];
		for (int i = 0; i < length; i++)
		{
			newLocalPorts[i] = (Integer) localPortsList.get(i);
			newUmgPorts[i] = (Integer) umgPortsList.get(i);
			newSSL[i] = (Boolean) sslList.get(i);
		}

		// create a new session object.
		logger.trace("Create a new user session.");
		String newSessionID = IDFactory.createSessionID();
		UserSession newUserSession = TableFactory.createUserSession(newSessionID, clientIp, userName, newLocalPorts, newUmgPorts, umgIp, newSSL, cer, sessionTimeOut);

		// Get the records handler and try to add things to it.
		Map<String, UserSession> userSessionsMap = DataPool.getUserSessions();
		// put returns the session that was already held under the new ID, so a non-null result
		// means the new ID collided with an existing session.
		UserSession preUserSession = userSessionsMap.put(newSessionID, newUserSession);
		
		int cycleTimes = 0;
		
		// On an ID collision restore the previous session and retry with a new ID, giving up after MaxCycleTimes attempts.
		final int  MaxCycleTimes = 100;
		while (preUserSession != null)
		{
			logger.trace("There exist a usesr session, recreate one.");
			// The previous session is put back before a new ID is tried, so a collision never
			// drops an existing session; only the new session's entry is replaced.
			userSessionsMap.put(preUserSession.getSessionID(), preUserSession);
			newSessionID = IDFactory.createSessionID();
			newUserSession = TableFactory.createUserSession(newSessionID, clientIp, userName, newLocalPorts, newUmgPorts, umgIp, newSSL, cer, sessionTimeOut);

			// Get the records handler and try to add things to it.
			preUserSession = userSessionsMap.put(newSessionID, newUserSession);
			cycleTimes++;
			// After 100 retries Exceptions.cannotAdd is called to end the attempt, and the message
			// includes the unfiltered port and ssl arrays.
			if(cycleTimes == MaxCycleTimes)
			{
				//throw an exception
				Exceptions.cannotAdd("Can not add a new user session with userName=" + userName + 
						",umgIP=" + umgIp + ",localPorts=" + Arrays.toString(localPorts) + 
						",umgPorts=" + Arrays.toString(umgPorts) + ",ssl=" + Arrays.toString(ssl));
			}
			
		}
		logger.trace("New a user session successfully.");
		return newUserSession;

	}

	/**
	 *  Remove the user session by the userSessionID.
	 *  
	 */
	public UserSession removeUserSession(String userSessionID) throws NotFoundException
	{

		Map<String, UserSession> userSessionsMap = DataPool.getUserSessions();
		// The containsKey check and the later remove are two separate map calls, so a session
		// removed in between still gets the null check below.
		if (userSessionsMap == null || !userSessionsMap.containsKey(userSessionID))
			Exceptions.notFound(userSessionID, "UserSession not found by userSessionID: ");

		UserSession userSession = userSessionsMap.remove(userSessionID);
		if (userSession == null)
			Exceptions.notFound(userSessionID, "UserSession not found by userSessionID: ");

		return userSession;
	}

	/**
	 * Get user session by the userSessionID.
	 * 
	 * @param userSessionID
	 * @return
	 * @throws NotFoundException
	 */

	public UserSession getUserSessionByUserSessionID(String userSessionID) throws NotFoundException
	{

		Map<String, UserSession> userSessionsMap = DataPool.getUserSessions();
		if (userSessionsMap == null || !userSessionsMap.containsKey(userSessionID))
			Exceptions.notFound(userSessionID, "UserSession not found by userSessionID: ");

		UserSession userSession = userSessionsMap.get(userSessionID);
		if (userSession == null)
			Exceptions.notFound(userSessionID, "UserSession not found by userSessionID: ");

		return userSession;
	}

	/**
	 * Get a user session by the clientIP and the localPort
	 * 
	 * @throws NotFoundException  
	 */
	public UserSession getUserSession(String clientIp, String localPort) throws NotFoundException
	{
		// A missing port-state map is only logged; the lookup that follows then fails with a
		// NullPointerException instead of a NotFoundException.
		Map<String, PortState> portStateMap = DataPool.getPortStates();
		UserSession userSession = null;
		PortState portState;

		if (portStateMap == null)
		{
			logger.error("Can not find portStateMap");
		}

		// get the session by the given portNum.
		portState = portStateMap.get(localPort);
		if (portState == null)
		{
			Exceptions.notFound(localPort, "PortState not found by localport");
		}

		// get the session by the given clientIp.
		Map<String, UserSession> userSessions = portState.getSessions();
		// Within a port, sessions are keyed by client IP, so each client IP can hold only one
		// session per local port.
		if (userSessions != null)
		{
			userSession = userSessions.get(clientIp);
			if (userSession != null)
				return userSession;
			else
			{
				Exceptions.notFound(clientIp, "Session on port: " + localPort + " not found by clientIp ");
			}
		}
		else
		{
			Exceptions.notFound(localPort, "Sessions == null on port: ");
		}

		return userSession;
	}
	
	/**
	 * Get a bool value to tell whether the user session is exist or not by the clientIP and the localPort
	 * 
	 */
	public boolean containSession(String clientIp, String localPort)
	{
		try
		{
			getUserSession(clientIp, localPort);
			return true;
		}
		catch (NotFoundException e)
		{
			return false;
		}
	}

	/**
	 * Get a list of user sessions by the clientIp and the userName
	 */
	public List<UserSession> getUserSessions(String clientIp, String userName)
	{
		Map<String, UserSession> userSessionsMap = DataPool.getUserSessions();
		List<UserSession> userSessionList = new ArrayList<UserSession>();
		UserSession userSession;
		Iterator it = userSessionsMap.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			userSession = (UserSession) entry.getValue();
			// clientIp and userName must not be null, because equals is called on them; stored
			// sessions with null fields simply do not match.
			if (clientIp.equals(userSession.getClientIp()) && userName.equals(userSession.getUserName()))
			{
				userSessionList.add(userSession);
			}
		}
		return userSessionList;
	}

	/**
	 * This routine generates a list of user sessions whose last activity is not after the given time.
	 *  
	 * @param lastActiveTime
	 * @return
	 */
	public List<UserSession> getListOfExpiredSessions(long lastActiveTime)
	{
		// Get an iterator to step through the User Session records.
		Map<String, com.valtarex.dsview.server.spaccess.model.UserSession> userSessions = DataPool.getUserSessions();
		Iterator<java.util.Map.Entry<String, com.valtarex.dsview.server.spaccess.model.UserSession>> it = userSessions.entrySet().iterator();

		// convenience list to hold expired sessions.
		List<UserSession> userSessionList = new LinkedList();

		// Go through the list of sessions.
		while (it.hasNext())
		{
			Map.Entry<String, com.valtarex.dsview.server.spaccess.model.UserSession> entry = (Map.Entry) it.next();
			com.valtarex.dsview.server.spaccess.model.UserSession userSession = entry.getValue();

			if (userSession.getLastActTime() <= lastActiveTime)
				userSessionList.add(userSession);

		}
		return userSessionList;
	}

	/**
	 * This routine generates a list of user sessions that expired according to their own session timeout.
	 */
	public List<UserSession> getListOfExpiredSessions()
	{
		// Get an iterator to step through the User Session records.
		Map<String, com.valtarex.dsview.server.spaccess.model.UserSession> userSessions = DataPool.getUserSessions();
		Iterator<java.util.Map.Entry<String, com.valtarex.dsview.server.spaccess.model.UserSession>> it = userSessions.entrySet().iterator();

		// convenience list to hold expired sessions.
		List<UserSession> userSessionList = new LinkedList();
		com.valtarex.dsview.server.spaccess.model.UserSession userSession;
		Map.Entry entry;

		// Go through the list of sessions.
		while (it.hasNext())
		{
			entry = (Map.Entry) it.next();
			userSession = (com.valtarex.dsview.server.spaccess.model.UserSession) entry.getValue();

			// The timeout is in seconds, so it is multiplied by 1000 to compare with millisecond
			// times. Example: a 300-second timeout checked at t=1,000,000 ms gives a cut-off of
			// 700,000 ms.
			if (userSession.getLastActTime() <= System.currentTimeMillis() - userSession.getSessionTimeOut() * 1000)
			{
				userSessionList.add(userSession);
			}

		}
		return userSessionList;
	}

	/**
	 * Get the corresponding UMG port by the local port and the user session
	 * 
	 * @param localPort
	 * @param userSession
	 * @return UMG port number
	 */

	public int getUmgPortByLocalPort(String localPort, UserSession userSession)
	{
		// go through the user session, and get the corresponding UMG port
		if (null == localPort || null == userSession)
		{
			logger.error("Cann't find UMG port since parameter value is null");
		}

		try
		{
			int ILocalPort = Integer.parseInt(localPort);
			int[] localPorts = userSession.getLocalPorts();

			for (int i = 0; i < localPorts.length; i++)
			{
				if (localPorts[i] == ILocalPort)
				{
					int[] umgPorts = userSession.getUmgPorts();
					// Relies on the local and UMG arrays being index-aligned, which addUserSession
					// keeps when it drops -1 entries.
					return umgPorts[i];
				}
			}
		}
		catch (NumberFormatException e)
		{
			logger.error(e.getMessage());
			return -1;
		}

		logger.error("Cann't find UMG port by local port = " + localPort + " and userSession = " + userSession);

		return -1;
	}

}
