/*
 * Opens and closes an ASMP session with an appliance, using either a session borrowed from
 * AsmpConnectionPool or a dedicated anonymous one from the parent class. openConnection builds an
 * AsmpKey from the entity map's address plus either the certificate pair or the configured user
 * name and password, borrows a session under that key, and tags it with the current add-on user.
 * closeConnection must match how the session was obtained: anonymous sessions are logged out and
 * stopped, and pooled ones go back to the pool under the same key.
 */
package com.valtarex.genericPduPlugin.network;

import com.valtarex.dsview.external.nmmapi.NmmAddonContext;
import com.valtarex.dsview.external.nmmapi.NmmAddonContextFactory;
import com.valtarex.genericPduPlugin.helpers.DSViewCertHelper;
import com.valtarex.genericPduPlugin.utils.PluginGlobalProperties;
import com.valtarex.genericPduPlugin.utils.PluginProperties;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpKey;
import com.valtarex.protocols.asmp.ThreadAsmpSession;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.util.Map;

/**
 *	This subclass allows the client to invoke openConnection and closeConnection
 *	on the ASMP connection object which is borrowed from the AsmpConnectionPool
 *	instead of a dedicated ASMP connection.
 */
public class PluginAsmpConnection extends AsmpConnection implements PluginNetConnection {
	// trace context
	public static final String TRACE_CONTEXT = "PluginAsmpConnection";

	// asmp key
	protected AsmpKey m_Key = null;

	/**
	 * Static, so all instances share one reference, which each constructor call reassigns from the
	 * global singleton.
	 */
	protected static PluginProperties m_glbProps;
	
	public PluginAsmpConnection() {
		m_glbProps = PluginGlobalProperties.getInstance();
	}
	
	/**
	 * Set by openAnonymousConnection; closeConnection reads it to choose between stopping the
	 * session and returning it to the pool.
	 */
	private boolean m_anonConnection = false;	
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void openConnection (Map entityMap) throws UnknownHostException, IOException, Exception
	{
		String ipAddress = (String) entityMap.get("AvctAddress");
		if (ipAddress == null) {
			Trace.logError(TRACE_CONTEXT, "IP Address not found in entity map.");
			throw new UnknownHostException();
		}
				
		// If a session is already held, the call does nothing, so m_Key stays the key the session
		// was borrowed with.
		if (m_asmpsession == null) {
			m_iaApplianceIp = InetAddress.getByName(ipAddress);
			
			// The property defaults to false, which selects the certificate-based key.
			if (!m_glbProps.getBoolean("UseUserNamePassword", false)) 			//use ssl cert based(default)
			{
				// Use the entire Unit Entity Map to retrieve the UnitCertificate.
				DSViewCertHelper certHelper = new DSViewCertHelper();
				m_Key = new AsmpKey(ipAddress, certHelper.getDSViewPrivateKey(), certHelper.getDSViewCertificate(), getApplianceCert(entityMap));
			} else  {
				String userName = m_glbProps.getProperty("UserName", "Admin");
				String password = m_glbProps.getProperty("Password", "");

				m_Key = new AsmpKey(ipAddress, userName, password);
			}

			// get session from pool
			m_asmpsession = (ThreadAsmpSession) AsmpConnectionPool.getInstance()
					.borrowObject(m_Key);

			// The borrowed session is tagged with the user of the current add-on context.
			NmmAddonContext cntx = NmmAddonContextFactory
					.getNmmAddonContextFactory().getNmmAddonContext();
			String userName = cntx.getUsername();

			m_asmpsession.setUsername(userName);
		}
	}



	public void openAnonymousConnection(InetAddress iaApplianceIp) throws ExceptionRequestFailed, IOException {
		super.openAnonymousConnection(iaApplianceIp);
		m_anonConnection = true;
	}
	
	@Override
	public void closeConnection () throws UnknownHostException, IOException, Exception{
		if(m_asmpsession != null) {
			if( m_anonConnection) {
				closeAsmpSession();
			}
			else {
				// Must use the same m_Key the session was borrowed with.
				AsmpConnectionPool.getInstance().returnObject(m_Key, m_asmpsession);
			}
				
			// Cleared in both branches, so a second close does nothing.
			m_asmpsession = null;
		}
	}
	
	
	public String getHostAddress() {
		if (m_asmpsession !=null)
			return m_asmpsession.getLocalIpAddress().getHostAddress();
		
		return "0.0.0.0";
	}


	/**
	 * A null map or a missing "AvctUnitCertificate" entry falls back to the global appliance
	 * certificate.
	 */
	public static X509Certificate getApplianceCert(Map entityMap) {
		if (entityMap != null && entityMap.containsKey("AvctUnitCertificate")) {


			return (X509Certificate ) entityMap.get("AvctUnitCertificate");
		}

		// no cert found default to global
		return DSViewCertHelper.getGlobalDSViewApplianceCertificate();
	}

}
