/*
 * Replacement for the maker's com.valtarex.pki.x509.chains.locators.ChainedCertIssuerLocator (not
 * served by any registry): asks several issuer locators in turn. Only the members the parts call.
 */
package com.valtarex.pki.x509.chains.locators;

import java.security.cert.X509Certificate;

/**
 * Returns the issuer found by the first locator that finds one.
 */
public class ChainedCertIssuerLocator implements CertIssuerLocator
{
    private final CertIssuerLocator[] m_aLocators;

    public ChainedCertIssuerLocator(CertIssuerLocator[] aLocators)
    {
        m_aLocators = aLocators.clone();
    }

    public X509Certificate findIssuer(X509Certificate subject)
    {
        for (int i = 0; i < m_aLocators.length; i++)
        {
            X509Certificate issuer = m_aLocators[i].findIssuer(subject);
            if (issuer != null)
            {
                return issuer;
            }
        }
        return null;
    }
}
