/*
 * Part of the replacement for the maker's com.valtarex.pki.x509.chains package (not served by
 * any registry): the chain that CertificateChainFactory.createCertificateChain returns.
 */
package com.valtarex.pki.x509.chains;

import com.valtarex.pki.x509.CertHelper;
import com.valtarex.pki.x509.validation.ValidationError;
import com.valtarex.pki.x509.validation.Validator;
import com.valtarex.pki.x509.validation.ValidatorFactory;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered certificate chain: the end entity first, each next certificate the issuer of the one
 * before. The last one is a self-signed root, or, in a partial chain, one whose issuer was not
 * found.
 */
public class CertificateChain
{
    private final X509Certificate[] m_aCerts;

    public CertificateChain(X509Certificate[] aCerts)
    {
        m_aCerts = aCerts.clone();
    }

    /** The certificates, end entity first. */
    public X509Certificate[] getCertificates()
    {
        return m_aCerts.clone();
    }

    /**
     * Runs a new validator of each factory over the chain: startValidation with the host name,
     * validateLink for each certificate with its issuer (the next certificate; itself for a
     * self-signed last one; null when the last one's issuer is unknown), then completeValidation.
     *
     * @param szHostname the host that presented the chain, or null/"" for none
     * @param validatorFactories ValidatorFactory objects
     * @return the ValidationErrors of all validators; empty if the chain passed every check
     */
    public Collection validate(String szHostname, Collection validatorFactories)
    {
        List validators = new ArrayList();
        for (Iterator iter = validatorFactories.iterator(); iter.hasNext();)
        {
            validators.add(((ValidatorFactory)iter.next()).createValidator());
        }
        List errors = new ArrayList();
        for (Iterator iter = validators.iterator(); iter.hasNext();)
        {
            errors.addAll(((Validator)iter.next()).startValidation(szHostname));
        }
        if (m_aCerts.length == 0)
        {
            errors.addAll(NoCertificateError.LIST);
        }
        for (int i = 0; i < m_aCerts.length; i++)
        {
            X509Certificate subject = m_aCerts[i];
            X509Certificate issuer = null;
            if (i + 1 < m_aCerts.length)
            {
                issuer = m_aCerts[i + 1];
            }
            else if (CertHelper.isSelfSigned(subject))
            {
                issuer = subject;
            }
            for (Iterator iter = validators.iterator(); iter.hasNext();)
            {
                errors.addAll(((Validator)iter.next()).validateLink(subject, issuer));
            }
        }
        for (Iterator iter = validators.iterator(); iter.hasNext();)
        {
            errors.addAll(((Validator)iter.next()).completeValidation());
        }
        return errors;
    }

    /** The error for a chain without certificates. */
    private static class NoCertificateError extends ValidationError
    {
        static final List LIST = Collections.singletonList(new NoCertificateError());

        @Override
        public String getMessage()
        {
            return "no certificate was presented";
        }
    }
}
