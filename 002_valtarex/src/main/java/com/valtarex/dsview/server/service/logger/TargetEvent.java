/*
 * Holds the type, IP address and process id of one event, all set once in the constructor.
 */
package com.valtarex.dsview.server.service.logger;

public class TargetEvent {
	public String m_szType;
	public String m_szIp;
	public int    m_nPid;

	public TargetEvent(String szType, String szIp, int nPid ) {
		m_szType = szType;
		m_szIp   = szIp;
		m_nPid   = nPid;
	}
}
