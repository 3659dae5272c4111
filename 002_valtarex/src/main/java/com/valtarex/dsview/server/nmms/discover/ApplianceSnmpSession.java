/*
 * Wraps one appliance connection that answers SNMP-style get and get-next requests, either over a
 * pooled ASMP session or over plain SNMP through an SnmpPeer. The constructors choose the
 * transport: an anonymous ASMP session borrowed by address, a secure ASMP session borrowed by a
 * key built from a Unit, or an SNMP peer using the default retry count and timeout. Each get
 * method routes to the chosen transport, and a non-null m_asmpSession means ASMP is in use.
 * Callers should call cleanup when done, so that a borrowed ASMP session goes back to the pool it
 * came from.
 */
package com.valtarex.dsview.server.nmms.discover;

import com.valtarex.dsview.server.model.CommunicationPropertiesInterface;
import com.valtarex.dsview.server.model.DefaultCommunicationProperties;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.AsmpConnPoolKeyFactory;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AnonymousAsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpKey;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.AsmpSnmpHelper;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.AbstractMibAccess;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpHelper;
import com.valtarex.protocols.snmp.SnmpMibAccess;
import com.valtarex.protocols.snmp.SnmpOperationException;
import com.valtarex.protocols.snmp.SnmpPeer;
import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

import java.net.InetAddress;
import java.util.Set;

class ApplianceSnmpSession
{
    /**
     * Non-null means ASMP is in use; each VarBind-based get checks this first and otherwise uses
     * m_snmpPeer.
     */
    private ThreadAsmpSession m_asmpSession;
	private String m_szAddress;
    private SnmpPeer m_snmpPeer;
    /**
     * Name-based access built over whichever transport was chosen; the Set and String get
     * overloads use it.
     */
    private AbstractMibAccess m_amaMibAccess;
    private AsmpKey m_asmpKey; // set when the session came from the secure pool

    /**
     * Tries anonymous ASMP first when bAnonAsmp is set, falls back to SNMP when bSnmpv1 is set,
     * and throws NmmOperationException if neither yields a session; for example, with both flags
     * false it always throws.
     */
    public ApplianceSnmpSession(String szAddress, String szCommunity, boolean bAnonAsmp, boolean bSnmpv1)
    throws NmmOperationException
    {
    	if(bAnonAsmp) {
            m_asmpSession = getAsmpSession(szAddress);

            if(m_asmpSession != null) {
                m_amaMibAccess = new AsmpMibAccess(m_asmpSession);
    			m_szAddress = szAddress;
                return;
            }
    	}
        
        if(bSnmpv1) {
        	try {
	            CommunicationPropertiesInterface cpi = DefaultCommunicationProperties.getDefaultInstance();
	            m_snmpPeer = new SnmpPeer(InetAddress.getByName(szAddress));
	            m_snmpPeer.setRetryCount(cpi.getRetryCount());
	            m_snmpPeer.setTimeout(cpi.getTimeout());
	            // A null community leaves the peer's own setting untouched.
	            if (szCommunity != null)
                {   
	                m_snmpPeer.setCommunity(szCommunity);
                }                

	            m_amaMibAccess = new SnmpMibAccess(m_snmpPeer);
				m_szAddress = szAddress;
				return;
        	}
        	catch(Exception ex) {
        		Trace.logError("ApplianceSnmpSession", "Exception caught", ex);
        	}
        }
        
        Trace.logError("ApplianceSnmpSession", "Failed to create a session for szAddress=" + szAddress);
        throw new NmmOperationException();
    }

    public ApplianceSnmpSession(String szAddress, String szCommunity)
    throws NmmOperationException
    {
    	// Enables both transports: anonymous ASMP first, then SNMP.
    	this(szAddress, szCommunity, true, true);
    }
    

    /**
     * For a known Unit, only a secure ASMP session is accepted; there is no SNMP fallback.
     */
    public ApplianceSnmpSession(Unit unit)
    throws NmmOperationException
    {
        m_asmpSession = getAsmpSession(unit);

        if(m_asmpSession == null) {
            Trace.logError("ApplianceSnmpSession", "Failed to construct, secure session could not be established");
            throw new NmmOperationException();
        }

        m_amaMibAccess = new AsmpMibAccess(m_asmpSession);
        m_szAddress = unit.getIpAddress();
    }

    public SnmpResponse get(VarBindList vbList)
    {
        SnmpResponse response = null;

    	if(m_asmpSession != null) {
    		response = (SnmpResponse)AsmpSnmpHelper.get(vbList, m_asmpSession);
    	}
    	else {
    		response = SnmpHelper.get(vbList, m_snmpPeer);
    	}

    	return response; 
    }

    public SnmpResponse get(VarBind vb)
    {
        SnmpResponse response = null;
    	if(m_asmpSession != null) {
    		response = (SnmpResponse)AsmpSnmpHelper.get(vb, m_asmpSession);
    	}
    	else {
    		response = SnmpHelper.get(vb, m_snmpPeer);
    	}
    	return response;
    }

    public SnmpResponse getNext(VarBind vb)
    {
        SnmpResponse response = null;
    	if(m_asmpSession != null) {
    		response = (SnmpResponse)AsmpSnmpHelper.getNext(vb, m_asmpSession);
    	}
    	else {
    		response = SnmpHelper.getNext(vb, m_snmpPeer);
    	}
    	return response;
    }

    public MibMap get(Set setOfNames)
    throws SnmpOperationException
    {
        MibMap mibMap = m_amaMibAccess.get(setOfNames);
        return mibMap;
    }

    public Object get(String szObjectName)
    throws SnmpOperationException
    {
        Object object = m_amaMibAccess.get(szObjectName);
        return object;
    }

	public String getAddress() {
		return m_szAddress;
	}

	/**
	 * Returns null instead of throwing when the anonymous pool cannot supply a session, which lets
	 * the constructor fall back to SNMP.
	 */
	private ThreadAsmpSession getAsmpSession(String szAddress) {
        ThreadAsmpSession session = null;

        try {
        	session = (ThreadAsmpSession)AnonymousAsmpConnectionPool.getInstance().borrowObject(szAddress);
        }
        catch(Exception ex) {
        	Trace.logError("ApplianceSnmpSession:getAsmpSession", "Failed to get an anonymous ASMP connection", ex);
        }

        return session;
	}

	private ThreadAsmpSession getAsmpSession(Unit unit) {
        ThreadAsmpSession session = null;
        AsmpKey key = null;

        try {
            key = AsmpConnPoolKeyFactory.createKey(unit);
        	session = (ThreadAsmpSession)AsmpConnectionPool.getInstance().borrowObject(key);
			// The key is recorded only after borrowing succeeds, so cleanup returns the session to
			// the secure pool exactly when it came from there.
			m_asmpKey = key;
        }
        catch(Exception ex) {
        	Trace.logError("ApplianceSnmpSession:getAsmpSession", "Failed to get a secure ASMP connection", ex);
        }

        return session;
	}

	/**
	 * Returns an ASMP session to its source pool, keyed by m_asmpKey for secure sessions or by the
	 * address for anonymous ones; SNMP peers are not returned anywhere, and a failed return is
	 * logged rather than thrown.
	 */
	public void cleanup() {
        if(m_asmpSession != null) {
			try {
				if (m_asmpKey != null)
				{
					AsmpConnectionPool.getInstance().returnObject(m_asmpKey, m_asmpSession);
				}
				else
				{
					AnonymousAsmpConnectionPool.getInstance().returnObject(m_szAddress, m_asmpSession);
				}
			}
			catch (Exception e) {
				Trace.logError("ApplianceSnmpSession:cleanup", "Failed to return ASMP session to pool", e);
			}
		}
    }
}
