package com.valtarex.osa.ipmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.valtarex.dsview.server.util.AsxrCredentialFactory;
import com.valtarex.lib.security.PKIHelper;
import com.valtarex.protocols.adsap2.Adsap2Client;
import com.valtarex.protocols.adsap2.Adsap2Key;
import com.valtarex.protocols.asxr.AsxrCredentials;
import com.valtarex.standin.ApplianceAgent;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.apache.axis.types.UnsignedInt;
import org.junit.Test;

/**
 * The IPMI pages' sensor reading, through the server's IPMIHelper and IPMI proxy client, from the
 * IPMI proxy appliance stand-in once it is enrolled (its ASXR services then speak TLS with the
 * certificates ADSAP2 installed).
 */
public class IpmiProxyTest
{
    private static final String ADDRESS = "127.0.0.24";

    @Test
    public void aSensorIsReadFromTheProxyAndAnUnknownPortIsReportedAsNotFound() throws Exception
    {
        ApplianceAgent appliance = new ApplianceAgent(InetAddress.getByName(ADDRESS), "ipmi-appliance.properties", 0, 0, 0, 0);
        System.setProperty("com.valtarex.protocols.adsap2.port", Integer.toString(appliance.getAdsap2().getPort()));
        System.setProperty("com.valtarex.protocols.asxr.port", Integer.toString(appliance.getIpmi().getPort()));
        try
        {
            KeyPair server = PKIHelper.getKeyPair();
            X509Certificate serverCert = PKIHelper.generateCertificate("CN=System Certificate", server);
            KeyPair unit = PKIHelper.getKeyPair();
            // The unit certificate is made with the server's private key; that key and both
            // certificates later form the ASXR credentials.
            X509Certificate unitCert = PKIHelper.generateSignedCertificate("CN=dsi", unit, server.getPrivate(), null);
            Adsap2Client adsap2 = new Adsap2Client(new Adsap2Key(ADDRESS, server.getPrivate(), serverCert, null));
            assertEquals(0, adsap2.setCertificates(serverCert, unitCert, unit.getPrivate()).getStatus());
            adsap2.close();

            new AsxrCredentialFactory.Startup().run();
            IPMIProxy proxy = IPMIHelper.getProxy(new AsxrCredentials(ADDRESS, server.getPrivate(),
                    new X509Certificate[]{serverCert}, new X509Certificate[]{unitCert}));
            NumericSensorInfo[] sensors = proxy.getNumericSensorInfo(new UnsignedInt(1));
            assertEquals("CPU Temp", sensors[0].getSensorName());
            assertEquals(45.0, sensors[0].getCurrentReading(), 0.0);
            try
            {
                proxy.getNumericSensorInfo(new UnsignedInt(9));
                fail("a port the proxy does not have was read");
            }
            catch (RemoteException re)
            {
                assertEquals(IPMIHelper.ITEM_NOT_FOUND, IPMIHelper.lookupError(re));
            }
        }
        finally
        {
            System.clearProperty("com.valtarex.protocols.adsap2.port");
            System.clearProperty("com.valtarex.protocols.asxr.port");
            appliance.close();
        }
    }
}
