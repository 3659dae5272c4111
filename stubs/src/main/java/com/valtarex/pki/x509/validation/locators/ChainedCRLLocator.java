/*
 * Replacement for the maker's com.valtarex.pki.x509.validation.locators.ChainedCRLLocator (not
 * served by any registry): asks several CRL locators in turn. Only the members the parts call.
 */
package com.valtarex.pki.x509.validation.locators;

import java.io.IOException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

/**
 * Returns the CRL of the first locator that has one. If none has one and some failed, the last
 * failure is thrown.
 */
public class ChainedCRLLocator implements CRLLocator
{
    private final CRLLocator[] m_aLocators;

    public ChainedCRLLocator(CRLLocator[] aLocators)
    {
        m_aLocators = aLocators.clone();
    }

    public X509CRL findCRL(X509Certificate subject, X509Certificate issuer) throws IOException
    {
        IOException lastException = null;
        for (int i = 0; i < m_aLocators.length; i++)
        {
            try
            {
                X509CRL crl = m_aLocators[i].findCRL(subject, issuer);
                if (crl != null)
                {
                    return crl;
                }
            }
            catch (IOException ioe)
            {
                lastException = ioe;
            }
        }
        if (lastException != null)
        {
            throw lastException;
        }
        return null;
    }
}
