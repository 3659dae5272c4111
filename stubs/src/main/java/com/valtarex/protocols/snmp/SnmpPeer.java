/*
 * Replacement for the maker's com.valtarex.protocols.snmp.SnmpPeer (not served by any registry):
 * one SNMP agent (address, port, version and credentials) and the sending of a request to it,
 * handed on to snmp4j. SNMPv1 and v2c use the communities (the write community for set, when
 * given); SNMPv3 uses the user security model with the v3 settings. The port is 161 unless the
 * system property com.valtarex.protocols.snmp.port names another (for an agent stand-in).
 */
package com.valtarex.protocols.snmp;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Vector;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;

/**
 * Configuration is set through the setters and is read afresh by each send call, which takes the
 * shared session from ThreadSnmpService and copies the request's var binds into a new PDU. For
 * SNMPv3, each send first discovers the agent's engine ID, waiting the timeout times one more than
 * the retry count. It then registers the user with the session's USM through createUserTarget
 * before building the target. Every outcome comes back as an SnmpResponse: a missing engine ID, no
 * answer, a send error, an I/O failure and a REPORT PDU each map to a status value rather than an
 * exception.
 */
public class SnmpPeer
{
    public enum enumSNMPversion { v1, v2c, v3 }

    public enum enumSNMPv3AuthType { MD5, SHA }

    public enum enumSNMPv3PrivType { DES, AES_128, AES_192, AES_256 }

    public enum enumSNMPv3SecurityLevel { noAuthNoPriv, authNoPriv, authPriv }

    /** The agent port when the system property com.valtarex.protocols.snmp.port is not set. */
    public static final int DEFAULT_PORT = 161;

    private final InetAddress m_address;
    private final int m_nPort;
    private int m_nRetryCount = 1;
    private int m_nTimeout = 5000;
    private String m_szCommunity = "public";
    private String m_szWriteCommunity = null;
    private enumSNMPversion m_version = enumSNMPversion.v1;
    private String m_szV3UserName = null;
    private String m_szV3SecurityName = null;
    private String m_szV3AuthPassword = null;
    private String m_szV3PrivPassword = null;
    private enumSNMPv3AuthType m_v3AuthType = enumSNMPv3AuthType.MD5;
    private enumSNMPv3PrivType m_v3PrivType = enumSNMPv3PrivType.DES;
    private enumSNMPv3SecurityLevel m_v3SecurityLevel = enumSNMPv3SecurityLevel.noAuthNoPriv;

    public SnmpPeer(InetAddress address)
    {
        this(address, Integer.getInteger("com.valtarex.protocols.snmp.port", DEFAULT_PORT).intValue());
    }

    public SnmpPeer(InetAddress address, int nPort)
    {
        m_address = address;
        m_nPort = nPort;
    }



    public void setRetryCount(int nRetryCount)
    {
        m_nRetryCount = nRetryCount;
    }


    /**
     * @param nTimeout milliseconds to wait for each try
     */
    public void setTimeout(int nTimeout)
    {
        m_nTimeout = nTimeout;
    }


    public void setCommunity(String szCommunity)
    {
        m_szCommunity = szCommunity;
    }


    /**
     * @param szWriteCommunity the community for set requests; null uses the read community
     */
    public void setWriteCommunity(String szWriteCommunity)
    {
        m_szWriteCommunity = szWriteCommunity;
    }


    public void setSnmpVersion(enumSNMPversion version)
    {
        m_version = version;
    }


    public void setV3UserName(String szUserName)
    {
        m_szV3UserName = szUserName;
    }

    public void setV3SecurityName(String szSecurityName)
    {
        m_szV3SecurityName = szSecurityName;
    }

    public void setV3AuthPassword(String szPassword)
    {
        m_szV3AuthPassword = szPassword;
    }

    public void setV3PrivPassword(String szPassword)
    {
        m_szV3PrivPassword = szPassword;
    }

    public void setV3AuthType(enumSNMPv3AuthType authType)
    {
        m_v3AuthType = authType;
    }

    public void setV3PrivType(enumSNMPv3PrivType privType)
    {
        m_v3PrivType = privType;
    }

    public void setV3SecurityLevel(enumSNMPv3SecurityLevel level)
    {
        m_v3SecurityLevel = level;
    }

    /**
     * Sends one request and waits for its response.
     *
     * @param nType snmp4j's PDU.GET, PDU.GETNEXT or PDU.SET
     * @return the response; ERROR_REQUEST_FAILED or ERROR_NO_RESPONSE when there was none
     */
    public SnmpResponse send(int nType, VarBindList vbl)
    {
        try
        {
            Snmp snmp = ThreadSnmpService.getSnmp();
            UdpAddress address = new UdpAddress(m_address, m_nPort);
            Target target;
            PDU pdu;
            if (m_version == enumSNMPversion.v3)
            {
                byte[] abyEngineId = snmp.discoverAuthoritativeEngineID(address, (long)m_nTimeout * (m_nRetryCount + 1));
                if (abyEngineId == null)
                    return new SnmpResponse(SnmpResponse.ERROR_NO_RESPONSE, 0, vbl);
                target = createUserTarget(snmp, abyEngineId);
                pdu = new ScopedPDU();
            }
            else
            {
                String szCommunity = (nType == PDU.SET && m_szWriteCommunity != null) ? m_szWriteCommunity : m_szCommunity;
                CommunityTarget ct = new CommunityTarget();
                ct.setCommunity(new OctetString(szCommunity == null ? "" : szCommunity));
                ct.setVersion(m_version == enumSNMPversion.v2c ? SnmpConstants.version2c : SnmpConstants.version1);
                target = ct;
                pdu = new PDU();
            }
            target.setAddress(address);
            target.setRetries(m_nRetryCount);
            target.setTimeout(m_nTimeout);
            pdu.setType(nType);
            for (int nIdx = 0; nIdx < vbl.size(); nIdx++)
            {
                pdu.add(vbl.varbindAt(nIdx).toVariableBinding());
            }
            ResponseEvent event = snmp.send(pdu, target);
            PDU response = event == null ? null : event.getResponse();
            if (response == null)
                return new SnmpResponse(event != null && event.getError() != null ? SnmpResponse.ERROR_REQUEST_FAILED
                        : SnmpResponse.ERROR_NO_RESPONSE, 0, vbl);
            if (response.getType() == PDU.REPORT)
                return new SnmpResponse(SnmpConstants.SNMP_ERROR_AUTHORIZATION_ERROR, 0, vbl);
            VarBindList vblResponse = new VarBindList();
            Vector vbs = response.getVariableBindings();
            for (int nIdx = 0; nIdx < vbs.size(); nIdx++)
            {
                vblResponse.addVarBind(new VarBind((VariableBinding)vbs.get(nIdx)));
            }
            // SNMPv1 reports the error var bind, later versions too, so the request's list is
            // what an error index points into when the agent sent none back
            return new SnmpResponse(response.getErrorStatus(), response.getErrorIndex(),
                    vblResponse.size() == 0 ? vbl : vblResponse);
        }
        catch (IOException ioe)
        {
            return new SnmpResponse(SnmpResponse.ERROR_REQUEST_FAILED, 0, vbl);
        }
        catch (ExceptionInvalidIndex eii)
        {
            // cannot happen: the index stays within the list
            return new SnmpResponse(SnmpResponse.ERROR_REQUEST_FAILED, 0, vbl);
        }
    }

    private Target createUserTarget(Snmp snmp, byte[] abyEngineId)
    {
        String szUser = m_szV3SecurityName != null ? m_szV3SecurityName : m_szV3UserName;
        OctetString osUser = new OctetString(szUser == null ? "" : szUser);
        int nLevel;
        OID authProtocol = null;
        OID privProtocol = null;
        OctetString osAuth = null;
        OctetString osPriv = null;
        switch (m_v3SecurityLevel)
        {
            case authPriv:
                nLevel = SecurityLevel.AUTH_PRIV;
                privProtocol = m_v3PrivType == enumSNMPv3PrivType.AES_128 ? PrivAES128.ID
                        : m_v3PrivType == enumSNMPv3PrivType.AES_192 ? PrivAES192.ID
                        : m_v3PrivType == enumSNMPv3PrivType.AES_256 ? PrivAES256.ID : PrivDES.ID;
                osPriv = new OctetString(m_szV3PrivPassword == null ? "" : m_szV3PrivPassword);
                // fall through: authPriv authenticates as well
            case authNoPriv:
                if (m_v3SecurityLevel == enumSNMPv3SecurityLevel.authNoPriv) nLevel = SecurityLevel.AUTH_NOPRIV;
                else nLevel = SecurityLevel.AUTH_PRIV;
                authProtocol = m_v3AuthType == enumSNMPv3AuthType.SHA ? AuthSHA.ID : AuthMD5.ID;
                osAuth = new OctetString(m_szV3AuthPassword == null ? "" : m_szV3AuthPassword);
                break;
            default:
                nLevel = SecurityLevel.NOAUTH_NOPRIV;
                break;
        }
        OctetString osEngineId = new OctetString(abyEngineId);
        snmp.getUSM().addUser(osUser, osEngineId, new UsmUser(osUser, authProtocol, osAuth, privProtocol, osPriv));
        UserTarget target = new UserTarget();
        target.setVersion(SnmpConstants.version3);
        target.setSecurityLevel(nLevel);
        target.setSecurityName(osUser);
        target.setAuthoritativeEngineID(abyEngineId);
        return target;
    }

    public String toString()
    {
        return m_address.getHostAddress() + ":" + m_nPort + " (" + m_version + ")";
    }
}
