/*
 * Replacement for the maker's com.valtarex.pki.x509.chains.locators.AIACertIssuerLocator (not
 * served by any registry): fetches a certificate's issuer from the "CA issuers" URLs of its
 * authority information access extension. Only the members the parts call.
 */
package com.valtarex.pki.x509.chains.locators;

import com.valtarex.lib.debug.Trace;
import com.valtarex.pki.x509.CertHelper;
import com.valtarex.pki.x509.LocatorHelper;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Iterator;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.GeneralName;

/**
 * Reads each CA issuers URL in turn (a DER certificate or a PKCS#7 bundle) and returns the first
 * certificate there that issued the subject. A URL that cannot be read is logged and skipped.
 */
public class AIACertIssuerLocator implements CertIssuerLocator
{
    private static final String AUTHORITY_INFO_ACCESS = "1.3.6.1.5.5.7.1.1";

    public X509Certificate findIssuer(X509Certificate subject)
    {
        byte[] abyExt = subject.getExtensionValue(AUTHORITY_INFO_ACCESS);
        if (abyExt == null)
        {
            return null;
        }
        AccessDescription[] aDescriptions;
        try
        {
            aDescriptions = AuthorityInformationAccess.getInstance(
                ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(abyExt).getOctets())).getAccessDescriptions();
        }
        catch (Exception e)
        {
            Trace.logError("AIACertIssuerLocator:findIssuer", "unreadable authority information access", e);
            return null;
        }
        for (int i = 0; i < aDescriptions.length; i++)
        {
            GeneralName name = aDescriptions[i].getAccessLocation();
            if (!AccessDescription.id_ad_caIssuers.equals(aDescriptions[i].getAccessMethod())
                || name.getTagNo() != GeneralName.uniformResourceIdentifier)
            {
                continue;
            }
            String szURI = DERIA5String.getInstance(name.getName()).getString();
            try
            {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                Iterator iter = cf.generateCertificates(new ByteArrayInputStream(LocatorHelper.getData(szURI))).iterator();
                while (iter.hasNext())
                {
                    Certificate cert = (Certificate)iter.next();
                    if (cert instanceof X509Certificate && CertHelper.isIssuer(subject, (X509Certificate)cert))
                    {
                        return (X509Certificate)cert;
                    }
                }
            }
            catch (Exception e)
            {
                Trace.logError("AIACertIssuerLocator:findIssuer", "cannot read issuer from " + szURI, e);
            }
        }
        return null;
    }
}
