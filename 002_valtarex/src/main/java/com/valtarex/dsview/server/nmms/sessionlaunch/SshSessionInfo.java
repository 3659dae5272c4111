package com.valtarex.dsview.server.nmms.sessionlaunch;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.SessionInfo;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Holds a launch result with a status, the target unit, a user name, a client certificate with its
 * private key, and a separate server certificate, each set once in the constructor and returned as
 * is by its getter.
 */
public class SshSessionInfo implements SessionInfo
{
	private int m_nStatus;
	private Unit m_unit;
	private String m_szUser;
	private X509Certificate m_cert;
	private PrivateKey m_pkey;
	private X509Certificate m_serverCert;

	/**
	 * The server certificate comes before the client certificate in the argument list, so callers
	 * must keep that order to avoid swapping them.
	 */
	public SshSessionInfo(int nStatus, Unit unit, String user, X509Certificate serverCert, X509Certificate cert, PrivateKey pkey)
	{
		m_nStatus = nStatus;
		m_unit = unit;
		m_szUser = user;
		m_serverCert = serverCert;
		m_cert = cert;
		m_pkey = pkey;
	}

	public int getStatus()
	{
		return m_nStatus;
	}

	public String getUser()
	{
		return m_szUser;
	}

	public Unit getUnit()
	{
		return m_unit;
	}
	
	public X509Certificate getCertificate()
	{
		return m_cert;
	}
	
	public PrivateKey getPrivateKey()
	{
		return m_pkey;
	}
	
	public X509Certificate getServerCertificate()
	{
		return m_serverCert;
	}
}
