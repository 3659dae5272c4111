/*
 * Replacement for the maker's com.valtarex.pki.x509.chains.locators.CachingCertIssuerLocator (not
 * served by any registry): keeps the issuers another locator found. Only the members the parts
 * call.
 */
package com.valtarex.pki.x509.chains.locators;

import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Remembers the issuers of the most recently used subjects. "Not found" answers are not
 * remembered, so they are asked for again.
 */
public class CachingCertIssuerLocator implements CertIssuerLocator
{
    private final CertIssuerLocator m_locator;
    private final Map m_cache;

    /**
     * @param nSize the most issuers kept
     * @param locator where issuers not in the cache are looked for
     */
    public CachingCertIssuerLocator(final int nSize, CertIssuerLocator locator)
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

    public X509Certificate findIssuer(X509Certificate subject)
    {
        synchronized (m_cache)
        {
            X509Certificate issuer = (X509Certificate)m_cache.get(subject);
            if (issuer != null)
            {
                return issuer;
            }
        }
        X509Certificate issuer = m_locator.findIssuer(subject);
        if (issuer != null)
        {
            synchronized (m_cache)
            {
                m_cache.put(subject, issuer);
            }
        }
        return issuer;
    }
}
