/*
 * Makes sure the stored certificates exist, then configures and redeploys HTTPS with one of them.
 * run first ensures two system certificates (1024 and 2048 bit, no owning server), then client
 * certificates for this server's id (0 when there is none), then again for this server if it has a
 * non-zero role. saveClientCertificate leaves the selected certificate and its length in the
 * fields ct and certificateLength, which run hands to HttpsConfiguration. A certificate is
 * generated and saved only when lookup by owner and length finds none, and SQLException is
 * rethrown as RuntimeException.
 */
package com.valtarex.dsview.server.auth;

import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.util.HttpsConfiguration;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.dsview.server.util.VersionHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.security.PKIHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyPair;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class DSViewCertificateStartup implements Runnable {

	/**
	 * Set by each saveClientCertificate call, with the last call winning; run dereferences it, so
	 * at least one of those calls must complete first.
	 */
	private Certificate ct = null;

	/**
	 * Starts at 2048 and is lowered to 1024, together with ct, only when the client SSL settings
	 * ask for it.
	 */
	private int certificateLength = 2048;

	@Override
	public void run() {

		generateSystemCertificate();
			
		generateClientCertificateForNullServer();
		
		// For this server this reuses the owner id from the previous step, so the certificates
		// already exist and the same selection is simply made again.
		generateClientCertificateForActiveServer();
		
		HttpsConfiguration.instance().setCertificateLength(certificateLength);
		// Relies on ct having been set by the calls above.
		HttpsConfiguration.instance().setCertificateChain(ct.getPrivateKey(),ct.getX509CertificateChain());
		HttpsConfiguration.instance().setServerName("Valtarex DSView 3/"+VersionHelper.getVersion());
		HttpsConfiguration.instance().redeploy();

	}
	
	public void generateSystemCertificate(){
		try {
			KeyPair pair = null;
			//We need to generate the 1024 bit system certificate too
			String szDN1 = "CN=DSView System Certificate";

			// A null owner marks a system-wide certificate; both system certificates share the
			// same DN.
			Certificate system1024Cert = Certificate.findByOwnerAndLength(null,
					1024);

			if (system1024Cert != null) {
				Trace.logFine("system1024Cert:", system1024Cert
						.getX509Certificate().toString());
			} else {
				system1024Cert = GlobalInjectService
						.getService(Certificate.class);
				system1024Cert.setDSViewServer(null);

				pair = PKIHelper.getKeyPair();

				system1024Cert.setPrivateKey(pair.getPrivate());
				system1024Cert.setCertificateLength(1024l);

				system1024Cert.setX509Certificate(PKIHelper
						.generateCertificate(szDN1, pair));

			
				system1024Cert.save();
			}

			Certificate system2048Cert = Certificate.findByOwnerAndLength(null,
					2048);

			if (system2048Cert != null) {
				Trace.logFine("system2048Cert:", system2048Cert
						.getX509Certificate().toString());
			} else {
				system2048Cert = GlobalInjectService
						.getService(Certificate.class);
				system2048Cert.setDSViewServer(null);

				pair = PKIHelper.getKeyPairFor2048();

				system2048Cert.setPrivateKey(pair.getPrivate());
				system2048Cert.setCertificateLength(2048l);

				system2048Cert.setX509Certificate(PKIHelper
						.generateCertificate(szDN1, pair));

				system2048Cert.save();
			}
		} catch (SQLException sqle) {
			throw new RuntimeException(sqle);
		}
	}

	public void generateClientCertificateForActiveServer() {

		try {

			// Only servers whose role is not 0 are considered.
			List serverList = DSViewServer.findAll("NOT (m_nRole = ?)",
					new Integer(0));

			DSViewServer dsvs = DSViewServer.getThisServer();

			if (dsvs != null) {

				Iterator iter = serverList.iterator();
				while (iter.hasNext()) {
					DSViewServer dsviewServer = (DSViewServer) iter.next();

					long lId = dsviewServer.getOid();
					// Of those servers, only this one gets client certificates.
					if (dsvs.getOid() == lId) {

						saveClientCertificate(lId);

					}

				}
			}
		} catch (SQLException sqle) {
			throw new RuntimeException(sqle);
		}
	}

	public void generateClientCertificateForNullServer () {
		
		DSViewServer dsvs = DSViewServer.getThisServer();
		// With no current server record, certificates are stored under owner id 0.
		long lId = 0l;
		if (dsvs != null)
			lId = dsvs.getOid();
				
		saveClientCertificate(lId);

	}
	
	
	public void saveClientCertificate(long lId) {

			try {
				KeyPair pair = null;
				Certificate client2048Cert = null;
				Certificate client1024Cert = null;

				// The returned server is not used here.
				DSViewServer.getThisServer();

				String szHostName = getSZHostName();

				// Client certificates name the local host, or its address when the name cannot be
				// resolved.
				String szDN2 = "CN=" + szHostName;
				client1024Cert = Certificate.findByOwnerIdAndLength(lId, 1024);

				if (client1024Cert != null) {
					Trace.logFine("client1024Cert:", client1024Cert
							.getX509Certificate().toString());
				} else {
					client1024Cert = GlobalInjectService
							.getService(Certificate.class);
					client1024Cert.setOwnerId(lId);

					pair = PKIHelper.getKeyPair();

					client1024Cert.setPrivateKey(pair.getPrivate());
					client1024Cert.setCertificateLength(1024l);

					client1024Cert.setX509Certificate(PKIHelper
							.generateCertificate(szDN2, pair));

					client1024Cert.save();
				}

				client2048Cert = Certificate.findByOwnerIdAndLength(lId, 2048);

				if (client2048Cert != null) {
					Trace.logFine("client2048Cert:", client2048Cert
							.getX509Certificate().toString());
				} else {
					client2048Cert = GlobalInjectService
							.getService(Certificate.class);
					client2048Cert.setOwnerId(lId);

					pair = PKIHelper.getKeyPairFor2048();

					client2048Cert.setPrivateKey(pair.getPrivate());
					client2048Cert.setCertificateLength(2048l);

					client2048Cert.setX509Certificate(PKIHelper
							.generateCertificate(szDN2, pair));

					client2048Cert.save();
				}

				Settings set = Settings.find(" m_szName = ? ", new Object[] {
						"clientsslsettings", });

				// 2048 bit is the default; the 1024 bit certificate is chosen only when
				// sslEncryptSize is exactly the string "1024".
				ct = client2048Cert;
				if (set != null) {
					if ("1024".equals(set.getProperties().get("sslEncryptSize"))) {
						ct = client1024Cert;
						certificateLength = 1024;
					}
				}
			} catch (SQLException sqle) {
				throw new RuntimeException(sqle);
			}
	}
	
	public String getSZHostName() {
		// Fallback order: this address is replaced by the host name, or by the IP address if name
		// lookup fails; if both lookups fail, this value is returned and the error is logged.
		String szHostName = Utils.getLocalHostAddress();

		try {
			szHostName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException uhe) {
			try {
				szHostName = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException uhe2) {
				Trace.logError("DSViewCertificateStartup:run",
						"Could Not Obtain Host name or address", uhe2);
			}
		}

		return szHostName;
	}

}
