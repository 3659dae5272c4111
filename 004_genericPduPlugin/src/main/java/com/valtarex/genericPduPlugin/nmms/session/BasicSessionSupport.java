/*
 * Reads and ends sessions on a unit over an ASMP connection, using the OIDs that the parent's init
 * configured. getSessionInformation fetches the configured session table columns in one get, turns
 * each row into a Session with its type, connectors, start time, user and owner, and keeps the
 * rows that match the target. disconnectSession writes terminate into the control column for one
 * row. Each call opens its own connection and closes it in finally.
 */
package com.valtarex.genericPduPlugin.nmms.session;

import com.valtarex.genericPduPlugin.nmms.model.ConnectionPath;
import com.valtarex.genericPduPlugin.nmms.model.Connector;
import com.valtarex.genericPduPlugin.nmms.model.Session;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.model.UnitSessionStatus;
import com.valtarex.genericPduPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.MibNode;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BasicSessionSupport extends AbstractSessionSupport
{
	private static final String TRACE_CONTEXT="BasicSessionSupport";
	
	/**
	 * Requires a sessionMap with an AvctId entry holding the row index; for example, index 3 sets
	 * m_szSessionControlOid+"[3]" to terminate.
	 */
	public void disconnectSession(Unit unit, Unit target, Map sessionMap) throws NmmOperationException
	{
		Trace.logInfo(TRACE_CONTEXT+":disconnectSession","Performing disconnect session on "+unit.getName());

		Map params = null;
		if(sessionMap != null)
		{
			params = sessionMap;
		}
		else
		{
			Trace.logError(TRACE_CONTEXT+":disconnectSession","Missing parameters");
			throw new NmmOperationException("Missing required parameters for disconnecting a session");
		}
		
		// The entry is cast to String before any connection is opened, so a value of another type
		// fails with ClassCastException here.
		String szIndex = (String) params.get("AvctId");
		if (szIndex == null)
		{
			Trace.logError("BasicControlSupport:disconnectSessionOperation","Missing Session Index");
			throw new NmmOperationException("Missing Index for disconnecting a session");
		}
		NmmAsmpConnection conn = new NmmAsmpConnection();
		try
		{
			conn.openConnection(unit);
			Trace.logInfo("BasicControlSupport:disconnectSessionOperation","disconnecting session");
			
			AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
			ama.set(m_szSessionControlOid+"["+szIndex+"]", "terminate");
			
		}
		catch (SnmpOperationException soException)	
		{
			Trace.logError("BasicControlSupport:disconnectSessionOperation","got SnmpOperationException:"+soException);
			// SNMP error status 2 (noSuchName) is not treated as a failure
			if (soException.getSnmpResponse().getErrorStatus() == 2)
			{
				// Returning here still runs the finally block, so the connection is closed.
				return;
			}
			throw new NmmCommunicationException(soException);
		}
		catch (IOException ioException)
		{
			Trace.logError("BasicControlSupport:disconnectSessionOperation","got IOException:"+ioException);
			throw new NmmCommunicationException(ioException);

		}
		catch (Exception e)
		{
			Trace.logError("BasicControlSupport:disconnectSessionOperation","got Exception:"+e);
			throw new NmmOperationException(e);
		}
		finally
		{
			// A failure while closing is only logged, so it doesn't replace the result or the
			// exception from the try.
			try
			{
				conn.closeConnection();
			}
			catch (Exception e)
			{
				Trace.logError("BasicControlSupport:disconnectSessionOperation","Failed To Return ASMP Connection", e);
			}
		}
	}

	/**
	 * When unit and target have the same OID every row is kept; otherwise only rows whose server
	 * name equals the target's name are kept, each with a connection path.
	 */
	public UnitSessionStatus getSessionInformation(Unit unit, Unit target) throws NmmOperationException
	{
		NmmAsmpConnection conn = new NmmAsmpConnection();
		UnitSessionStatus sessionStatus = null;
		
		try
		{
			conn.openConnection(unit);
			AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());

			// addColumn skips empty OIDs and adds "[]" so that the get returns whole table
			// columns.
			Set sessionTableSet  = new HashSet();
			addColumn(sessionTableSet, m_szIndexOid);
			addColumn(sessionTableSet, m_szInterfaceOid);
			addColumn(sessionTableSet, m_szRipIdOid);
			addColumn(sessionTableSet, m_szSwitchChannelOid);
			addColumn(sessionTableSet, m_szUserNameOid);
			addColumn(sessionTableSet, m_szDurationOid);
			addColumn(sessionTableSet, m_szRemoteIpAddressOid);
			addColumn(sessionTableSet, m_szServerNameOid);
			addColumn(sessionTableSet, m_szPreemptionLevelOid);
			addColumn(sessionTableSet, m_szModeOid);
			addColumn(sessionTableSet, m_szOwnerOid);
			// Deciding whether the type column is supported may itself read the device's MIB major
			// version.
			if (isSessionTypeSupported(ama))
				addColumn(sessionTableSet, m_szTypeOid);

			// An empty set means no column OID is configured, and the call fails instead of
			// sending an empty request.
			if (sessionTableSet.size() <= 0)
			{
   				Trace.logInfo("BasicSessionSupport","No SessionTable columns specified.");
				throw new NmmOperationException();
			}
			
			MibMap mm = ama.get(sessionTableSet);
	        // The time is taken after the get returns and is the reference for every start time
	        // below.
	        long lRequestTime = System.currentTimeMillis();

			// The rows are enumerated from the index column; each key is a row suffix, which is
			// appended to a column OID to read that row's cell, in the same bracketed form as the
			// owner key built below.
			MibMap mmIndexes = (MibMap)mm.get(m_szIndexOid+"[]");
			sessionStatus = new UnitSessionStatus(unit.getOid(), true, 2);

			Iterator   iter = mmIndexes.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry mapEntry = (Map.Entry) iter.next();
				String szKey = (String)mapEntry.getKey();
				Session session = new Session();
				String szInterface = null;
				int nInterface = -1;
				
				boolean bIsVirtualMediaSession = false; 

				session.setControlUnitOid(unit.getOid());

				// Both the id and the session index default to 0 when the index cell is missing or
				// isn't an Integer.
				session.setId(new Integer(getIntValue(mm, m_szIndexOid, szKey, 0)).toString());
				session.setSessionIndex(getIntValue(mm, m_szIndexOid, szKey, 0));
				// -1 marks a cell that isn't an Integer; the symbol string is then turned into its
				// number through the MIB node's symbol table. An unknown symbol makes parseInt
				// throw, and that ends up as NmmOperationException.
				nInterface = getIntValue(mm, m_szInterfaceOid, szKey, -1); 
				if (nInterface == -1)
				{
					szInterface = getStringValue(mm, m_szInterfaceOid, szKey, "");
					MibNode mibNode = MibNode.getRoot().findDescendent(m_szInterfaceOid);
					nInterface = Integer.parseInt((String)mibNode.getSymbols().get(szInterface));
				}
				else
					szInterface = String.valueOf(nInterface);
				
				// The port is taken from nInterface, which holds the translated number in the
				// symbolic branch.
				session.setPort(new Integer(nInterface));
				
				// Exactly "virtualMedia" marks a virtual-media session, "sol" in any case becomes
				// lowercase, and any other non-empty value falls back to the default type. An
				// empty value comes from a missing cell or a column that wasn't fetched; the
				// interface map is then used, keyed by szInterface, which is either the symbol or
				// the decimal number, so configured keys must match that form.
				String szType = getStringValue(mm, m_szTypeOid, szKey, "");
				if (szType.length()>0){
					if (szType.equals("virtualMedia")){
						bIsVirtualMediaSession = true;
						szType = "virtualMedia";
					}
					else if (szType.equalsIgnoreCase("sol")){
						szType = "sol";
					}
					else{
						szType = m_szDefaultType;
					}
				}
				else{
					szType = (String) m_Intf2TypeMap.get(szInterface);
					if (szType == null){
						szType = m_szDefaultType;
					}
				}
				session.setSessionType(szType);
				Connector interfaceConnector = new Connector(szType, String.valueOf(nInterface));
				session.addConnector(interfaceConnector);	
				
				// The RIP connector is added only when the cell is present.
				String szRip = getStringValue(mm, m_szRipIdOid, szKey, null);
	
				if (szRip != null)
				{
					session.addConnector(new Connector(
						2, 
						szRip));
				}
				
				int nChannel = getIntValue(mm, m_szSwitchChannelOid, szKey, 0);
				session.setSwitchChannel(new Integer(nChannel));
				
				// A channel of 0, which is also the value when the cell is missing, adds no
				// channel connector; virtual-media sessions get a different connector kind from
				// the others.
				if (nChannel > 0){
					if(bIsVirtualMediaSession){
						session.addConnector(new Connector(
							5,
							String.valueOf(nChannel)));
					}
					else{
						session.addConnector(new Connector(
							1, 
							String.valueOf(nChannel)));
					}
				}
				session.setUserName(getStringValue(mm, m_szUserNameOid, szKey, ""));
				// Start time is the request time minus duration times 1000; a duration of 90 at
				// request time T gives T-90000.
				session.setStartTime(lRequestTime - (getLongValue(mm, m_szDurationOid, szKey, 0)*1000));	
				session.setIpAddress(getIpAddressValue(mm, m_szRemoteIpAddressOid, szKey, null));
				session.setTargetName(getStringValue(mm, m_szServerNameOid, szKey, ""));
				session.setPreemptionLevel(getIntValue(mm, m_szPreemptionLevelOid, szKey, 0));
				session.setMode(getStringValue(mm, m_szModeOid, szKey, ""));
				
				// The owner cell holds another row's index, and the owner name is that row's user
				// name; 0 or a missing cell gives an empty owner.
				int nOwnerIndex = getIntValue(mm, m_szOwnerOid, szKey, 0);
				if (nOwnerIndex > 0)
				{
					session.setOwner(getStringValue(mm, m_szUserNameOid, "["+nOwnerIndex+"]", ""));
				}
				else
				{
					session.setOwner("");
				}
				
				long lApplianceOid = unit.getOid();
				long lTargetOid = target.getOid();
				if (lApplianceOid == lTargetOid)
				{
					sessionStatus.addSession(session);
				}
				else
				{
					ConnectionPath cp = isSessionForThisTarget(unit, target, session);
					if (cp != null)
					{
						session.setConnectionPath(cp);
						sessionStatus.addSession(session);
					}
				}
				Trace.logInfo("BasicSessionSupport", "Session=["+session.toString()+"]");
			}
			
			return sessionStatus;
		}
		catch (NmmOperationException noException)
		{
			Trace.logInfo("BasicSessionSupport", "Unable to retreive session information.");
			throw noException;
		}
		catch (SnmpOperationException soException)	
		{
			Trace.logInfo("BasicSessionSupport", "Unable to retreive session information.");
			throw new NmmCommunicationException(soException);
		}
		catch (IOException ioException)
		{
			Trace.logInfo("BasicSessionSupport", "Unable to retreive session information.");
			throw new NmmCommunicationException(ioException);
		}
		catch (Exception exception)
		{
			Trace.logInfo("BasicSessionSupport", "Unable to retreive session information.");
			throw new NmmOperationException(exception); 
		}
		finally
		{
			try
			{
				conn.closeConnection();
			}
			catch (Exception exception)
			{
				Trace.logError("BasicSessionSupport", "Failed To Return ASMP Connection", exception);
			}
		}
	}
	
	/**
	 * Matches only on exact equality of the target's name and the session's server name; on a
	 * match it returns a path built from the session's connectors, otherwise null.
	 */
	private ConnectionPath isSessionForThisTarget(Unit unit, Unit targetDevice, Session session) 
    throws SQLException
	{
        Trace.logInfo("BasicSessionSupport:isSessionForThisTarget", "targetDevice = " + targetDevice.getName() + " session = " + session.toString());
        Trace.logInfo("ActiveTDSessionsListAction:isSessionForThisTarget", 
        			"switch channel = "+ session.getSwitchChannel() + " session port = " + session.getPort());
        
        String szTargetServer = session.getTargetName();
        if (targetDevice.getName().equals(szTargetServer))
        {
        	return new ConnectionPath(session.getConnectors());
        }
        
        Trace.logInfo("ActiveTDSessionsListAction:isSessionForThisTarget", "no match returning null");
        return null;
	}

	private void addColumn(Set tableSet, String szOid)
	{
		if ( (szOid == null) ||
			 (szOid.length() <= 0) )
			 return;
			 
		tableSet.add(szOid+"[]");
	}
		
	/**
	 * Returns the default for a null or empty OID, a null key or a missing cell; any other cell is
	 * cast to String.
	 */
	private String getStringValue(MibMap mm, String szOid, String szKey, String szDefault)
	{
		if ( (szOid == null) ||
			 (szOid.length() <= 0) ||
			 (szKey == null) )
			 return szDefault;
			 
		Object value = mm.get(szOid+szKey);
		if (value == null)
			return szDefault;
			
		return (String)value;
	}

	/**
	 * Accepts a Long or an Integer cell; any other type gives the default.
	 */
	private long getLongValue(MibMap mm, String szOid, String szKey, long lDefault)
	{
		if ( (szOid == null) ||
			 (szOid.length() <= 0) ||
			 (szKey == null) )
			 return lDefault;
			 
		Object value = mm.get(szOid+szKey);
		if (value == null)
			return lDefault;
			
		if (value instanceof Long)
			return ((Long)value).longValue();

		if (value instanceof Integer)
			return ((Integer)value).longValue();

		return lDefault;
	}

	/**
	 * Only an Integer cell is accepted, so a Long cell gives the default.
	 */
	private int getIntValue(MibMap mm, String szOid, String szKey, int nDefault)
	{
		if ( (szOid == null) ||
			 (szOid.length() <= 0) ||
			 (szKey == null) )
			 return nDefault;
			 
		Object value = mm.get(szOid+szKey);
		if ( (value == null) ||
			 !(value instanceof Integer) )
			return nDefault;
			
		return ((Integer)value).intValue();
	}

	/**
	 * Only an IpAddress cell is accepted; anything else gives the default.
	 */
	private IpAddress getIpAddressValue(MibMap mm, String szOid, String szKey, IpAddress ipAddrDefault)
	{
		if ( (szOid == null) ||
			 (szOid.length() <= 0) ||
			 (szKey == null) )
			 return ipAddrDefault;
			 
		Object value = mm.get(szOid+szKey);
		if ( (value == null) ||
			 !(value instanceof IpAddress) )
			return ipAddrDefault;
			
		return (IpAddress)value;
	}

	/**
	 * Checks run in order: no type OID gives false, no required version gives true, no version OID
	 * gives false, and otherwise the device's major version must be at least the configured one.
	 * For example, with "3" configured, a device at 4 gives true and one at 2 gives false.
	 */
	private boolean isSessionTypeSupported(AsmpMibAccess ama) 
	throws SnmpOperationException
	{
		if(m_szTypeOid == null || m_szTypeOid.length() <= 0 ) return false;
		
		if(m_szTypeSupportMibMajorVer == null || m_szTypeSupportMibMajorVer.length() <= 0 ) return true;
		
		if(m_szMibMajorVerOid == null || m_szMibMajorVerOid.length() <= 0 ) return false;
		
		int nApplianceMajorVer = ((Integer)ama.get(m_szMibMajorVerOid)).intValue();
		if(nApplianceMajorVer >= Integer.parseInt(m_szTypeSupportMibMajorVer)) return true;
		
		return false;
	}
	
}
