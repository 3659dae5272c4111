/*
 * Converts a session-status map, reported by the add-on NMM for one controlling unit, into a
 * UnitSessionStatus holding Session objects. convertUnitSessionStatusData walks the AvctList
 * entries, parses each element id with NmmElemSequence and hands every non-root entry to
 * updateUnitSessionStatus. That method matches the entry to one of the unit's connection paths
 * through NmmUnitInfo and fills a Session from the entry's AvctAttributes map using the small
 * getters. getConnectors derives the session's connector list from the matched path and the raw
 * session type.
 */
package com.valtarex.dsview.server.util.nmm.mapping;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.unitstatus.Connector;
import com.valtarex.dsview.server.service.unitstatus.Session;
import com.valtarex.dsview.server.service.unitstatus.UnitSessionStatus;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.net.IpAddress;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NmmUnitSessionStatusInfo implements DSViewConstantsInterface
{
	private static final String TRACE_CONTEXT = "NmmUnitSessionStatusInfo";
	Nmm m_nmm = null;
	Unit m_unit = null;
	/**
	 * Kept as given and returned by getData. This class only reads it.
	 */
	Map m_mapUnitSessionStatusData = null;
	
	public NmmUnitSessionStatusInfo(Nmm nmm, Unit unit, Map mapUnitSessionStatusData)
	{
		m_nmm = nmm;
		m_unit = unit;
		m_mapUnitSessionStatusData = mapUnitSessionStatusData;
	}
	
	public Map getData() {
		return m_mapUnitSessionStatusData;
	}
	
	public UnitSessionStatus convertUnitSessionStatusData() throws NmmOperationException
	{
		// Built from the Unit, so its getUnitFromDbase returns m_unit directly and the connection
		// paths come from that unit.
		NmmUnitInfo nui = new NmmUnitInfo(m_nmm, m_unit);
		// getRootElemUnitSessionStatus returns null, so the status object is created lazily in the
		// loop below.
		UnitSessionStatus unitSessionStatus = getRootElemUnitSessionStatus();

		List listSessionElemInfo = (List)m_mapUnitSessionStatusData.get("AvctList");
		
		// A missing AvctList yields null. A list whose entries are all root elements also yields
		// null, because the status is created only for a non-root entry.
		if (listSessionElemInfo == null)
			return null;
		
		Iterator iter =  listSessionElemInfo.iterator();
		
		while (iter.hasNext() ) 
		{
			Map mapSessionElemInfo = (Map)iter.next();
			String szElemIdSequence = (String)mapSessionElemInfo.get("avctId");
			Map mapSessionAttributes = (Map)mapSessionElemInfo.get("AvctAttributes");

			NmmElemSequence nes = new NmmElemSequence(szElemIdSequence);
			// One malformed id aborts the whole conversion with NmmOperationException, and
			// sessions gathered so far are discarded.
			if ( !nes.isValid() ) 
			{
				String szMsg = "The relationship id: " + szElemIdSequence + " does not have the correct format.";
				DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
				throw new NmmOperationException(szMsg);
			} 
			
			// Root entries are skipped; only non-root entries become sessions.
			if (!(nes.isRoot()))
			{
				if (unitSessionStatus == null) 
				{
                    long lUnitOid = m_unit.getOid();
                    unitSessionStatus = new UnitSessionStatus(lUnitOid);
				}

				updateUnitSessionStatus(unitSessionStatus, nui, nes, mapSessionAttributes);
			}
		}
		return unitSessionStatus;
	}
	
	
	private UnitSessionStatus getRootElemUnitSessionStatus() 
	{
		return null;
	}
	

	private void updateUnitSessionStatus(UnitSessionStatus unitSessionStatus, NmmUnitInfo nui, NmmElemSequence nes, Map mapElemSessionStatus) throws NmmOperationException
	{
		// Fetched again for every entry through the no-argument overload, which logs failures and
		// returns an empty list.
		List listConnPaths = nui.getConnPathsFromDbase();
		
		String szConnElemIds = nes.getElementIds();
		ConnectionPath cp = NmmElemHelper.getConnectionPath(listConnPaths, szConnElemIds);
		Session session = new Session();
		// When no path matches the element ids, the entry is dropped without a log message, and
		// the status keeps only the other sessions.
		if (cp != null)
		{
			session.setConnectionPath(cp);
			long lUnitOid = m_unit.getOid();
			session.setControlUnitOid(lUnitOid);
			

			String szSessionType = getSessionType(mapElemSessionStatus);
			// The session stores the mapped connector type, but getConnectors below receives the
			// raw NMM type, since it compares against the avct* values.
			String szSessionConnectorType = MappingConstantsHelper.mapSessionConnectorType(szSessionType);
			session.setSessionType(szSessionConnectorType);
    		
    		List listConnectors = getConnectors(cp, szSessionType);
    		session.setConnectors(listConnectors);
			
			String szSessionId = getSessionId(mapElemSessionStatus);
			session.setId(szSessionId);
			
			String szSessionMode = getSessionMode(mapElemSessionStatus);
			// The mode is stored in the form returned by mapSessionModeForResourceString, not as
			// received.
			szSessionMode = MappingConstantsHelper.mapSessionModeForResourceString(szSessionMode);
			session.setMode(szSessionMode);
			
			String szSessionOwner = getSessionOwner(mapElemSessionStatus);
			session.setOwner(szSessionOwner);
			
			String szSessionUser = getSessionUser(mapElemSessionStatus);
			session.setUserName(szSessionUser);
			
			// The getters below pass MapHelper fallbacks for absent keys. The fallbacks are 0 for
			// port and switch channel, -1 for start time and preemption level, "unknown" for type,
			// and an empty string for the other text values.
			long lSessionStartTime = getSessionStartTime(mapElemSessionStatus);
			session.setStartTime(lSessionStartTime);
			
			Integer nSessionPort = getSessionPort(mapElemSessionStatus);
			session.setPort(nSessionPort);
			
			Integer nSessionSwitch = getSessionSwitchChannel(mapElemSessionStatus);
			session.setSwitchChannel(nSessionSwitch);
			
			int nSessionPreemptionLevel = getSessionPreemptionLevel(mapElemSessionStatus);
			session.setPreemptionLevel(nSessionPreemptionLevel);
			
			IpAddress ipAddr = getIpAddress(mapElemSessionStatus);
			session.setIpAddress(ipAddr);
	
			unitSessionStatus.addSession(session);
		}
	}

	
	private Integer getSessionPort(Map mapSessionInfo) throws NmmOperationException
	{ 
		Integer nSessionPort = MapHelper.getMapValueAsInteger(mapSessionInfo, "AvctPort", new Integer(0));	
		return nSessionPort;
	}

	private String getSessionId(Map mapSessionInfo) throws NmmOperationException
	{
		// Reads AvctId from the attributes map. This is a different key from the element's
		// lowercase avctId, which is used for the element sequence.
		String szSessionId = MapHelper.getMapValueAsString(mapSessionInfo, "AvctId", "");	
		return szSessionId;
	}

	private IpAddress getIpAddress(Map mapSessionInfo) throws NmmOperationException
	{
		String szIpAddress = MapHelper.getMapValueAsString(mapSessionInfo, "AvctIpAddress", "");	
		IpAddress ip = null;
		// Any exception from the IpAddress constructor is logged, and the session then gets a null
		// address.
		try
		{
			ip = new IpAddress(szIpAddress);
		}
		catch ( Exception e )
		{
			Trace.logError(TRACE_CONTEXT, "Got Exception getting ip address: " + e );
		}
		return ip;
	}
	
	private Integer getSessionSwitchChannel(Map mapSessionInfo) throws NmmOperationException
	{
		Integer nSessionSwitch = MapHelper.getMapValueAsInteger(mapSessionInfo, "AvctSwitchPort", new Integer(0));	
		return nSessionSwitch;
	}

	private String getSessionType(Map mapSessionInfo) throws NmmOperationException
	{  
		String szSessionType = MapHelper.getMapValueAsString(mapSessionInfo, "AvctType", "unknown");  
		return szSessionType;	
	}

	private String getSessionMode(Map mapSessionInfo) throws NmmOperationException
	{  
		String szSessionMode = MapHelper.getMapValueAsString(mapSessionInfo, "AvctMode", "");  
		return szSessionMode;	
	}

	private String getSessionOwner(Map mapSessionInfo) throws NmmOperationException
	{
		String szSessionOwner = MapHelper.getMapValueAsString(mapSessionInfo, "AvctOwner", "");	
		return szSessionOwner;
	}

	private String getSessionUser(Map mapSessionInfo) throws NmmOperationException
	{
		String szSessionUser = MapHelper.getMapValueAsString(mapSessionInfo, "AvctUser", "");	
		return szSessionUser;
	}

	private long getSessionStartTime(Map mapSessionInfo) throws NmmOperationException
	{
		Long lSessionStartTime = MapHelper.getMapValueAsLong(mapSessionInfo, "AvctStartTime", new Long(-1));	
		return lSessionStartTime.longValue();
	}

	private int getSessionPreemptionLevel(Map mapSessionInfo) throws NmmOperationException
	{
		Integer nSessionPreemptionLevel = MapHelper.getMapValueAsInteger(mapSessionInfo, "AvctPreemptionLevel", new Integer(-1));	
		return nSessionPreemptionLevel.intValue();
	}
	

	// the first Connector argument is the connector type id
	private List getConnectors(ConnectionPath cp, String szSessionType)
	{
		// Connector type ids are 1 for avctKvm, 5 for avctVm, 3 for avctSerial, 6 for avctSol, 8
		// for avctDirectCmd and 2 for the RIP. Ports of zero or below are skipped.
		ArrayList listConnectors = new ArrayList();
		
		int nAppliancePort = cp.getUserSidePort();
		int nCascadeDevicePort = cp.getCascadeDevicePort();
		String szRip = cp.getRip();
		
		
	    // These are separate ifs, but the equals tests exclude each other, so at most one type
	    // block runs. Only avctKvm and avctVm also add the cascade device port, and a type
	    // matching none adds no port connector.
	    if (szSessionType.equals("avctKvm"))
	    {
	        if (nAppliancePort > 0) {   
	            listConnectors.add(new Connector(1, String.valueOf(nAppliancePort)));
	        }
	        if (nCascadeDevicePort > 0) {
	            listConnectors.add(new Connector(1, String.valueOf(nCascadeDevicePort)));
	        }
	    }
	    if (szSessionType.equals("avctVm")) 
	    {
	        if (nAppliancePort > 0)
	            listConnectors.add(new Connector(5, String.valueOf(nAppliancePort)));
	        if (nCascadeDevicePort > 0)
	            listConnectors.add(new Connector(5, String.valueOf(nCascadeDevicePort)));
	    }
	    if (szSessionType.equals("avctSerial"))
	    {
	        if (nAppliancePort > 0)
                listConnectors.add(new Connector(3, String.valueOf(nAppliancePort)));
	    }
	    if (szSessionType.equals("avctSol"))
	    {
	        if (nAppliancePort > 0) 
                listConnectors.add(new Connector(6, String.valueOf(nAppliancePort)));
	    }
	    if (szSessionType.equals("avctDirectCmd"))
	    {
            if (nAppliancePort > 0) 
                listConnectors.add(new Connector(8, String.valueOf(nAppliancePort)));
	    }
		// Added for any session type, including unmatched ones, when a RIP exists and the
		// appliance port is positive. For example, avctKvm with user-side port 3, cascade port 0
		// and a RIP gives [Connector(1, "3"), Connector(2, rip)].
		if (szRip != null && nAppliancePort > 0)
		    listConnectors.add(new Connector(2, szRip));

		return listConnectors;
	}
}
