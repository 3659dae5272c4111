/*
 * Replacement for the maker's com.valtarex.pki.x509.validation.locators.DistributionPointCRLLocator
 * (not served by any registry): fetches the CRL from the URLs in a certificate's CRL
 * distribution points extension. Only the members the parts call.
 */
package com.valtarex.pki.x509.validation.locators;

import com.valtarex.pki.x509.CertHelper;
import com.valtarex.pki.x509.LocatorHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * Tries each full-name URI of the subject's CRL distribution points in turn and returns the first
 * CRL that the issuer signed and that has not expired. A certificate without distribution points
 * has no CRL here (null); if it has some and none gives a good CRL, the last problem is thrown.
 */
public class DistributionPointCRLLocator implements CRLLocator
{
    private static final String CRL_DISTRIBUTION_POINTS = "2.5.29.31";

    public X509CRL findCRL(X509Certificate subject, X509Certificate issuer) throws IOException
    {
        List uris = getURIs(subject);
        IOException lastException = null;
        for (int i = 0; i < uris.size(); i++)
        {
            String szURI = (String)uris.get(i);
            try
            {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                X509CRL crl = (X509CRL)cf.generateCRL(new ByteArrayInputStream(LocatorHelper.getData(szURI)));
                if (!CertHelper.isIssuer(crl, issuer))
                {
                    lastException = new IOException("CRL from " + szURI + " is not signed by the issuer");
                }
                else if (CertHelper.isExpired(crl))
                {
                    lastException = new IOException("CRL from " + szURI + " has expired");
                }
                else
                {
                    return crl;
                }
            }
            catch (IOException ioe)
            {
                lastException = ioe;
            }
            catch (Exception e)
            {
                lastException = new IOException("CRL from " + szURI + ": " + e.getMessage());
            }
        }
        if (lastException != null)
        {
            throw lastException;
        }
        return null;
    }

    private static List getURIs(X509Certificate cert) throws IOException
    {
        List uris = new ArrayList();
        byte[] abyExt = cert.getExtensionValue(CRL_DISTRIBUTION_POINTS);
        if (abyExt == null)
        {
            return uris;
        }
        CRLDistPoint cdp = CRLDistPoint.getInstance(
            ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(abyExt).getOctets()));
        DistributionPoint[] aDPs = cdp.getDistributionPoints();
        for (int i = 0; i < aDPs.length; i++)
        {
            DistributionPointName dpn = aDPs[i].getDistributionPoint();
            if (dpn == null || dpn.getType() != DistributionPointName.FULL_NAME)
            {
                continue;
            }
            GeneralName[] aNames = GeneralNames.getInstance(dpn.getName()).getNames();
            for (int j = 0; j < aNames.length; j++)
            {
                if (aNames[j].getTagNo() == GeneralName.uniformResourceIdentifier)
                {
                    uris.add(DERIA5String.getInstance(aNames[j].getName()).getString());
                }
            }
        }
        return uris;
    }
}
