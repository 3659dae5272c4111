/*
 * Supplies ASXR credentials to the protocol layer after Startup installs an instance through
 * AsxrHelper.setCredentialFactory. getCredentials chooses credentials by the runtime type of the
 * key. A Unit gets the DSView system certificate paired with the unit's own certificate. An
 * InetAddress or a host string gets the global certificates. An AsxrCredentials key is returned as
 * it is.
 */
package com.valtarex.dsview.server.util;

import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asxr.AsxrCredentials;
import com.valtarex.protocols.asxr.AsxrHelper;

import java.net.InetAddress;
import java.security.cert.X509Certificate;
import java.sql.SQLException;

public class AsxrCredentialFactory implements com.valtarex.protocols.asxr.AsxrCredentialFactory
{
    /**
     * Instances are created only through the nested Startup class.
     */
    private AsxrCredentialFactory() 
    {
    }

    public AsxrCredentials getCredentials(Object key)
    {
        if (key instanceof Unit)
        {
            Unit unit = (Unit) key;
            com.valtarex.dsview.server.model.Certificate unitCert = null;
            com.valtarex.dsview.server.model.Certificate dsviewSysCert = null;
            try
            {
                // The system certificate is looked up first. If it is missing, no credentials are
                // returned at all, not even global ones, whereas a missing unit certificate falls
                // back to the global credentials.
                dsviewSysCert = com.valtarex.dsview.server.model.Certificate.findByOwner((DSViewServer)null);
                if (dsviewSysCert == null)
                {
                	// no system certificate, so no credentials
                	Trace.logInfo("AsxrCredentialFactory.getCredentials", "No System Certificate Found");
                    return null;
                }
                
                unitCert = unit.getCertificate();
                if (unitCert == null)
                {
                    Trace.logInfo("AsxrCredentialFactory.getCredentials", "No Unit Certificate Found for " + unit);
                    return getDefaultCredentials(unit.getIpAddress());
                }
            }
            catch (SQLException sqlException)
            {
                Trace.logError("AsxrCredentialFactory.getCredentials", "Unable to get certificate information", sqlException);
                // A database error yields null instead of the global fallback used when only the
                // unit certificate is missing.
                return null;
            }
            // The system side sends its whole certificate chain, and the unit's single certificate
            // is given as the expected peer.
            return new AsxrCredentials(unit.getIpAddress(), 
                    dsviewSysCert.getPrivateKey(), 
                    dsviewSysCert.getX509CertificateChain(), 
                    new X509Certificate[] { unitCert.getX509Certificate() });
        }
        else if (key instanceof InetAddress)
        {
            // The address is reduced to its textual IP so that it goes through the same
            // host-string path.
            return getDefaultCredentials(((InetAddress)key).getHostAddress());
        }
        else if (key instanceof String)
        {
            return getDefaultCredentials((String)key);
        }
        else if (key instanceof AsxrCredentials)
        {
            return (AsxrCredentials) key;
        }
        // Any other key type, and a null key (instanceof is false for null), gets no credentials.
        return null;
    }

    /**
     * Pairs the global system private key and certificate with the global appliance certificate as
     * the expected peer, whatever host is given.
     */
    public AsxrCredentials getDefaultCredentials(String szHost)
    {
        Trace.logInfo("AsxrCredentialFactory.getDefaultCredentials", "Returning Global Cert Info");
        return new AsxrCredentials(szHost, 
                DSViewGlobalCertificates.getGlobalDSViewSystemPrivateKey(), 
                new X509Certificate[] { DSViewGlobalCertificates.getGlobalDSViewSystemCertificate() }, 
                new X509Certificate[] { DSViewGlobalCertificates.getGlobalDSViewApplianceCertificate() });

    }

    public static class Startup implements Runnable
    {
        public void run()
        {
            Trace.logInfo("AsxrCredentialFactory$Startup.run", "Installing Asxr Credential Factory");
            // Each run replaces the installed factory with a new instance.
            AsxrHelper.setCredentialFactory(new AsxrCredentialFactory());
        }
    }
}
