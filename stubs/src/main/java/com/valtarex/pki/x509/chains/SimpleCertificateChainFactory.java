/*
 * Replacement for the maker's com.valtarex.pki.x509.chains.SimpleCertificateChainFactory (not
 * served by any registry): builds a chain from the presented certificates and an issuer locator.
 * Only the members the parts call.
 */
package com.valtarex.pki.x509.chains;

import com.valtarex.pki.x509.CertHelper;
import com.valtarex.pki.x509.chains.locators.CertIssuerLocator;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts with the first presented certificate and adds issuers until it reaches a self-signed
 * certificate: each issuer is taken from the other presented certificates if one of them issued
 * the current one, else from the locator. It stops where no issuer is found, at a certificate
 * already in the chain, or after MAX_LENGTH certificates.
 */
public class SimpleCertificateChainFactory implements CertificateChainFactory
{
    private static final int MAX_LENGTH = 64;

    private final CertIssuerLocator m_locator;

    public SimpleCertificateChainFactory(CertIssuerLocator locator)
    {
        m_locator = locator;
    }

    public CertificateChain createCertificateChain(X509Certificate[] aCerts)
    {
        List chain = new ArrayList();
        X509Certificate current = (aCerts == null || aCerts.length == 0) ? null : aCerts[0];
        while (current != null && !chain.contains(current) && chain.size() < MAX_LENGTH)
        {
            chain.add(current);
            if (CertHelper.isSelfSigned(current))
            {
                break;
            }
            X509Certificate issuer = null;
            for (int i = 1; i < aCerts.length && issuer == null; i++)
            {
                if (CertHelper.isIssuer(current, aCerts[i]))
                {
                    issuer = aCerts[i];
                }
            }
            if (issuer == null)
            {
                issuer = m_locator.findIssuer(current);
            }
            current = issuer;
        }
        return new CertificateChain((X509Certificate[])chain.toArray(new X509Certificate[chain.size()]));
    }
}
