/*
 * Replacement for the maker's com.valtarex.pki.x509.CertHelper (not served by any registry):
 * tests between X.509 certificates and CRLs, handed on to java.security.cert. Only the members
 * the parts call.
 */
package com.valtarex.pki.x509;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Static certificate helpers.
 */
public final class CertHelper
{
    private CertHelper()
    {
    }

    /**
     * True if issuer issued subject: the issuer's subject name is the subject's issuer name and
     * the subject's signature verifies with the issuer's public key.
     */
    public static boolean isIssuer(X509Certificate subject, X509Certificate issuer)
    {
        if (subject == null || issuer == null
            || !subject.getIssuerX500Principal().equals(issuer.getSubjectX500Principal()))
        {
            return false;
        }
        try
        {
            subject.verify(issuer.getPublicKey());
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * True if issuer issued the CRL: the names match and the CRL's signature verifies with the
     * issuer's public key.
     */
    public static boolean isIssuer(X509CRL crl, X509Certificate issuer)
    {
        if (crl == null || issuer == null
            || !crl.getIssuerX500Principal().equals(issuer.getSubjectX500Principal()))
        {
            return false;
        }
        try
        {
            crl.verify(issuer.getPublicKey());
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /** True if the CRL's next update time has passed. A CRL without one does not expire. */
    public static boolean isExpired(X509CRL crl)
    {
        Date dateNext = crl.getNextUpdate();
        return dateNext != null && dateNext.before(new Date());
    }

    /** True if the certificate is self-issued and its signature verifies with its own key. */
    public static boolean isSelfSigned(X509Certificate cert)
    {
        return isIssuer(cert, cert);
    }

    /**
     * Orders a bag of certificates (as from a PKCS#7 file) into a chain: the end-entity
     * certificate first (the one that issued none of the others), then its issuer, and so on as
     * far as the bag holds issuers. Certificates that are not on that path are left out.
     *
     * @return the chain, or an empty array for no certificates
     */
    public static X509Certificate[] findSubjectChain(X509Certificate[] aCerts)
    {
        if (aCerts == null || aCerts.length == 0)
        {
            return new X509Certificate[0];
        }
        List bag = new ArrayList(Arrays.asList(aCerts));
        X509Certificate subject = null;
        for (int i = 0; i < aCerts.length && subject == null; i++)
        {
            boolean bIssuesOther = false;
            for (int j = 0; j < aCerts.length && !bIssuesOther; j++)
            {
                bIssuesOther = i != j && !aCerts[i].equals(aCerts[j]) && isIssuer(aCerts[j], aCerts[i]);
            }
            if (!bIssuesOther)
            {
                subject = aCerts[i];
            }
        }
        if (subject == null)
        {
            // every certificate issues another one (a loop): start with the first
            subject = aCerts[0];
        }
        List chain = new ArrayList();
        while (subject != null)
        {
            chain.add(subject);
            bag.remove(subject);
            if (isSelfSigned(subject))
            {
                break;
            }
            X509Certificate issuer = null;
            for (int i = 0; i < bag.size() && issuer == null; i++)
            {
                X509Certificate candidate = (X509Certificate)bag.get(i);
                if (isIssuer(subject, candidate))
                {
                    issuer = candidate;
                }
            }
            subject = issuer;
        }
        return (X509Certificate[])chain.toArray(new X509Certificate[chain.size()]);
    }
}
