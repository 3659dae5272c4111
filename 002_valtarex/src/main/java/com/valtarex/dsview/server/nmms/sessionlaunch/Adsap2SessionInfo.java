/*
 * Holds the result of a successful pre-authorization: status, user-side unit, the generated
 * certificate and its private key, plus named channels, each a port and an encryption flag, which
 * the launch support subclasses fill in through the package-private addChannel and removeChannel.
 */
package com.valtarex.dsview.server.nmms.sessionlaunch;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.SessionInfo;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

public class Adsap2SessionInfo implements SessionInfo
{
	private int m_nStatus;
	private Unit m_unit;
	private X509Certificate m_cert;
	private PrivateKey m_pkey;
	/**
	 * Keyed by channel name, so adding a name again replaces the earlier port and flag.
	 */
	private Map m_channels = new HashMap();

	public static final String CHANNEL_SERIAL = "serial";
	public static final String CHANNEL_KM = "km";
	public static final String CHANNEL_VIDEO = "video";
	public static final String CHANNEL_VIRTUAL_MEDIA = "virtualMedia";

	public Adsap2SessionInfo(int nStatus, Unit unit, X509Certificate cert, PrivateKey pkey)
	{
		m_nStatus = nStatus;
		m_unit = unit;
		m_cert = cert;
		m_pkey = pkey;
	}

	public int getStatus()
	{
		return m_nStatus;
	}

	public X509Certificate getCertificate()
	{
		return m_cert;
	}

	public PrivateKey getPrivateKey()
	{
		return m_pkey;
	}

	public Unit getUnit()
	{
		return m_unit;
	}

	void addChannel(String szName, int nPort, boolean bEncrypted)
	{
		m_channels.put(szName, new Channel(nPort, bEncrypted));
	}

	/**
	 * Removes a channel if it was present.
	 * 
	 * @param szName
	 *            of channel to remove
	 */
	void removeChannel(String szName)
	{
		m_channels.remove(szName);
	}

	public Map getChannels()
	{
		// Returns a new map so callers cannot add or remove channels, though the Channel objects
		// inside are shared.
		return new HashMap(m_channels);
	}

	public class Channel
	{
		private int m_nPort;
		private boolean m_bEncrypted;

		private Channel(int nPort, boolean bEncrypted)
		{
			m_nPort = nPort;
			m_bEncrypted = bEncrypted;
		}

		public int getPort()
		{
			return m_nPort;
		}

		public boolean isEncrypted()
		{
			return m_bEncrypted;
		}
	}
}
