/*
 * Holds one server's RSA SecurID configuration state as a serializable bean of plain getters and
 * setters, and turns its numeric status into a localized message. Times are kept as epoch
 * milliseconds and handed out as new Date objects, and getStatusName builds a resource key from
 * the status code and inserts the server name.
 */
package com.valtarex.dsview.server.service.rsa;

import com.valtarex.dsview.server.util.DSViewI18n;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

public class RsaConfigInfo implements Serializable
{
	/**
	 * The numeric value becomes part of the resource key in getStatusName, so renumbering changes
	 * the message shown; STATUS_CONFIGURED_OK, for example, looks up "rsaServerConfig.status.5".
	 */
	public static final int STATUS_NOT_RESPONDING = 0;
	public static final int STATUS_NO_SECURID_SVC = 1;
	public static final int STATUS_BAD_CONFIG = 2;
	public static final int STATUS_RELOAD_REQUIRED = 3;
	public static final int STATUS_MISSING_SECRET = 4;
	public static final int STATUS_CONFIGURED_OK = 5;
	
	private int m_nStatus = STATUS_NOT_RESPONDING;
	private String m_szDs3ServerName = "";
	private long m_lOid = -1;
	/**
	 * Until set, zero makes getLastLoaded return a Date at epoch zero rather than null.
	 */
	private long m_lLastLoaded = 0;
	private long m_lLastModified = 0;
	private int m_nAcePort = 0;
	private int m_nMaxRetries = 0;
	private int m_nBaseTimeout = 0;
	private String m_szRsaAddresses = "";
	
	public RsaConfigInfo()
	{
	}
	
	public String getDs3ServerName()
	{
		return m_szDs3ServerName;
	}
	
	public void setDs3ServerName(String szName)
	{
		m_szDs3ServerName = szName;
	}
	
	public long getOid()
	{
		return m_lOid;
	}
	
	public void setOid(long lOid)
	{
		m_lOid = lOid;
	}
	
	public Date getLastLoaded()
	{
		return new Date(m_lLastLoaded);
	}
	
	public void setLastLoaded(long lLastLoaded)
	{
		m_lLastLoaded = lLastLoaded;
	}
	
	public Date getLastModified()
	{
		return new Date(m_lLastModified);
	}
	
	public void setLastModified(long lLastModified)
	{
		m_lLastModified = lLastModified;
	}
	
	public int getAcePort()
	{
		return m_nAcePort;
	}
	
	public void setAcePort(int nAcePort)
	{
		m_nAcePort = nAcePort;
	}
	
	public int getMaxRetries()
	{
		return m_nMaxRetries;
	}
	
	public void setMaxRetries(int nMaxRetries)
	{
		m_nMaxRetries = nMaxRetries;
	}
	
	public int getBaseTimeout()
	{
		return m_nBaseTimeout;
	}
	
	public void setBaseTimeout(int nBaseTimeout)
	{
		m_nBaseTimeout = nBaseTimeout;
	}
	
	public String getRsaAddresses()
	{
		return m_szRsaAddresses;
	}
	
	public void setRsaAddresses(String szAddresses)
	{
		m_szRsaAddresses = szAddresses;
	}
	
	public int getStatus()
	{
		return m_nStatus;
	}
	
	public void setStatus(int nStatus)
	{
		m_nStatus = nStatus;
	}
	
	public String getStatusName()
	{
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		Locale locale = DSViewI18n.getLocale();

		Object[] args = { getDs3ServerName() };
		// A status with no matching key makes getString throw MissingResourceException.
		String szPattern = rb.getString("rsaServerConfig.status." + getStatus());
		// Patterns without the {0} placeholder are returned as stored, so MessageFormat quoting
		// rules such as doubled apostrophes only apply to patterns that take the server name.
		if(szPattern.indexOf("{0}") == -1) {
			return szPattern;
		}
		MessageFormat mf = new MessageFormat(szPattern, locale);
		String szMessage = mf.format(args, new StringBuffer(), null).toString();
		return szMessage;
	}

}
