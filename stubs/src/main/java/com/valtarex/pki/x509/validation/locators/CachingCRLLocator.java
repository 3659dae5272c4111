/*
 * Replacement for the maker's com.valtarex.pki.x509.validation.locators.CachingCRLLocator (not
 * served by any registry): keeps the CRLs another locator found. Only the members the parts call.
 */
package com.valtarex.pki.x509.validation.locators;

import com.valtarex.pki.x509.CertHelper;

import java.io.IOException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Remembers, for the most recently used issuers and distribution points, the CRL found, until
 * its next update time has passed. Failures and "no CRL" answers are not remembered.
 */
public class CachingCRLLocator implements CRLLocator
{
    private static final String CRL_DISTRIBUTION_POINTS = "2.5.29.31";

    private final CRLLocator m_locator;
    private final Map m_cache;

    /**
     * @param nSize the most CRLs kept
     * @param locator where CRLs not in the cache are looked for
     */
    public CachingCRLLocator(final int nSize, CRLLocator locator)
    {
        m_locator = locator;
        m_cache = new LinkedHashMap(16, 0.75f, true)
        {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry eldest)
            {
                return size() > nSize;
            }
        };
    }

    public X509CRL findCRL(X509Certificate subject, X509Certificate issuer) throws IOException
    {
        // the CRL depends on the issuer and on where the subject says to find it
        byte[] abyDP = subject.getExtensionValue(CRL_DISTRIBUTION_POINTS);
        List key = Arrays.asList(new Object[] { issuer, abyDP == null ? null : Arrays.toString(abyDP) });
        synchronized (m_cache)
        {
            X509CRL crl = (X509CRL)m_cache.get(key);
            if (crl != null && !CertHelper.isExpired(crl))
            {
                return crl;
            }
            m_cache.remove(key);
        }
        X509CRL crl = m_locator.findCRL(subject, issuer);
        if (crl != null)
        {
            synchronized (m_cache)
            {
                m_cache.put(key, crl);
            }
        }
        return crl;
    }
}
