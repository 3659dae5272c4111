/*
 * Holds the certificate validation policy of each domain and validates certificate chains with it.
 * Construction synchronises the domain's stored trust entries with the CA certificates trusted by
 * the JVM, loads or creates the domain's pkiPolicy settings, and registers the instance in two
 * static maps keyed by domain and by settings oid. validateCertificate builds a chain factory and
 * a validator list from the settings properties on first use and caches both; setProperties and
 * refresh clear that cache so the next validation rebuilds it. Trust entry change events reach
 * refresh through the static listener.
 */
package com.valtarex.dsview.server.service.pki;

import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.TrustStoreEntry;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.pki.x509.chains.CertificateChainFactory;
import com.valtarex.pki.x509.chains.SimpleCertificateChainFactory;
import com.valtarex.pki.x509.chains.locators.AIACertIssuerLocator;
import com.valtarex.pki.x509.chains.locators.CachingCertIssuerLocator;
import com.valtarex.pki.x509.chains.locators.CertIssuerLocator;
import com.valtarex.pki.x509.chains.locators.ChainedCertIssuerLocator;
import com.valtarex.pki.x509.validation.CRLValidatorFactory;
import com.valtarex.pki.x509.validation.ExpirationValidatorFactory;
import com.valtarex.pki.x509.validation.HostnameValidatorFactory;
import com.valtarex.pki.x509.validation.PartialValidatorFactory;
import com.valtarex.pki.x509.validation.SignatureValidatorFactory;
import com.valtarex.pki.x509.validation.TrustValidatorFactory;
import com.valtarex.pki.x509.validation.UsageValidatorFactory;
import com.valtarex.pki.x509.validation.locators.CRLLocator;
import com.valtarex.pki.x509.validation.locators.CachingCRLLocator;
import com.valtarex.pki.x509.validation.locators.ChainedCRLLocator;
import com.valtarex.pki.x509.validation.locators.DistributionPointCRLLocator;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PKIPolicy
{
    /**
     * Both cache sizes can be overridden by system properties of the same name; 16 is used when
     * the property is absent or not an integer.
     */
    public static final int ISSUER_CACHE_SIZE =
            Integer.getInteger("PKIPolicy.ISSUER_CACHE_SIZE", 16);
    
    public static final int CRL_CACHE_SIZE =
            Integer.getInteger("PKIPolicy.CRL_CACHE_SIZE", 16);
    
    
    /**
     * Keys of the policy properties. Each boolean key counts as true only when its value equals
     * "true" ignoring case, with "true" assumed when absent, so "TRUE" enables an option and "yes"
     * disables it.
     */
    public static String POLICY_BUILDING_USE_AIA = "useAIA";
    
    public static String POLICY_BUILDING_MAX_LENGTH = "maxChainLength";
    
    public static String POLICY_VALIDATION_PARTIAL = "acceptPartial";
    
    public static String POLICY_VALIDATION_USAGE = "enforceUsage";
    
    public static String POLICY_VALIDATION_EXPIRY = "enforceExpiration";
    
    public static String POLICY_VALIDATION_SIGNATURES =
            "verifySignatures";
    
    public static String POLICY_CRL_ENABLE = "enableCRL";
    
    public static String POLICY_CRL_DISTRIB_POINTS =
            "useCRLDistributionPoints";
    
    public static String POLICY_CRL_REVOKE_ON_ERROR =
            "revokeIfCRLHasError";
    
    public static String POLICY_SSL_NAME_ENABLE =
            "enableSSLNameValidation";
    
    public static String POLICY_SSL_ALT_NAMES = "useSubjectAltNames";
    
    public static String POLICY_USER_TRUST =
            "useTrustStoreForUserCertificates";

	/* both maps are guarded by the lock on m_domainToPolicy */
	private static Map m_settingsToPolicy = new HashMap();
	private static Map m_domainToPolicy = new HashMap();

	static
	{
        TrustStoreEntry.addModelListener(new ModelListener()
        {
            // The event oid is used as a settings oid to find a policy; the refresh itself runs
            // outside the map lock, taking only the policy's own lock.
            public void modelEvent(final Class clazz, final long lOid,
                    final String szEvent)
            {
                PKIPolicy pki;
                synchronized (m_domainToPolicy)
                {
                    pki = (PKIPolicy)m_settingsToPolicy
                            .get(new Long(lOid));
                }
                if (pki != null) pki.refresh();
            }
        });
	}
    
    public static PKIPolicy find(final Domain domain)
    {
    	PKIPolicy pki;
    	synchronized (m_domainToPolicy)
    	{
    		pki = (PKIPolicy)m_domainToPolicy.get(domain);
    	}
    	// On a miss a new policy is built; its constructor adds it to both maps, so later calls
    	// for the same domain return that instance.
    	if (pki == null)
    	{
    		pki = new PKIPolicy(domain);
    	}
    	return pki;
    }
    

    
    private PKIPolicy(final Domain domain)
    {
    	m_domain = domain;
        // The trust store is synchronised before the access object is created, and the settings
        // must exist before registration because their oid is the key in m_settingsToPolicy.
        initTrustStore(domain);
        m_settings = initSettings(domain);
        m_trustStoreAccess = new DSViewTrustStoreAccess(domain);
        
        synchronized (m_domainToPolicy)
        {
        	m_domainToPolicy.put(domain, this);
        	m_settingsToPolicy.put(new Long(m_settings.getOid()), this);
        }
    }
    
    public Properties getProperties()
    {
        synchronized (this)
        {
            return m_settings.getProperties();
        }
    }
    
    public void setProperties(final Properties properties)
            throws SQLException
    {
        synchronized (this)
        {
            // Clearing the cached factories makes the next validateCertificate rebuild them from
            // the new properties; if save throws, the new properties stay in memory and the cache
            // is already cleared.
            m_chainFactory = null;
            m_validatorFactories = null;
            m_settings.setProperties(properties);
            m_settings.save();
        }
    }
    
    public Collection validateCertificate(final String szHostname,
            final X509Certificate[] cert)
    {
        CertificateChainFactory chainFactory;
        Collection validatorFactories;
        synchronized (this)
        {
            // The factories are read and, if either is null, rebuilt under the lock, but
            // validation runs on the local copies outside it, so a concurrent setProperties or
            // refresh does not disturb a validation already under way.
            chainFactory = m_chainFactory;
            validatorFactories = m_validatorFactories;
            if (chainFactory == null || validatorFactories == null)
            {
                final Settings settings = m_settings;
                chainFactory = buildChainFactory(
                        settings.getProperties());
                m_chainFactory = chainFactory;
                validatorFactories = buildValidatorFactories(
                        settings.getProperties());
                m_validatorFactories = validatorFactories;
            }
        }
        return chainFactory.createCertificateChain(cert)
                .validate(szHostname, validatorFactories);
    }
    
    private CertificateChainFactory buildChainFactory(
            final Properties props)
    {
        CertIssuerLocator locator = m_trustStoreAccess;
        // With AIA enabled, the trust store locator is placed first and an AIA locator second in a
        // chained locator; either way the result is wrapped in a cache of ISSUER_CACHE_SIZE
        // entries.
        if (props.getProperty(POLICY_BUILDING_USE_AIA, "true")
                .equalsIgnoreCase("true"))
        {
            locator = new ChainedCertIssuerLocator(
                    new CertIssuerLocator[]
                    {
                            locator, new AIACertIssuerLocator() });
        }
        return new SimpleCertificateChainFactory(
                new CachingCertIssuerLocator(ISSUER_CACHE_SIZE, locator));
    }
    
    private Collection buildValidatorFactories(
            final Properties props)
    {
        ArrayList ret = new ArrayList();
        // The trust validator is always added, with the maximum chain length parsed from the
        // properties; a non-numeric value throws NumberFormatException out of validateCertificate.
        ret.add(new TrustValidatorFactory(m_trustStoreAccess,
                Integer.parseInt(props.getProperty(
                        POLICY_BUILDING_MAX_LENGTH, "16"))));
        
        if (props.getProperty(POLICY_VALIDATION_USAGE, "true")
                .equalsIgnoreCase("true"))
        {
            ret.add(new UsageValidatorFactory());
        }
        
        // The test is inverted: the partial validator is added only when acceptPartial is not
        // "true", so the default setting accepts partial chains.
        if (!props.getProperty(POLICY_VALIDATION_PARTIAL, "true")
                .equalsIgnoreCase("true"))
        {
            ret.add(new PartialValidatorFactory());
        }
        
        if (props.getProperty(POLICY_VALIDATION_EXPIRY, "true")
                .equalsIgnoreCase("true"))
        {
            ret.add(new ExpirationValidatorFactory());
        }
        
        if (props.getProperty(POLICY_VALIDATION_SIGNATURES, "true")
                .equalsIgnoreCase("true"))
        {
            ret.add(new SignatureValidatorFactory());
        }
        
        if (props.getProperty(POLICY_CRL_ENABLE, "true")
                .equalsIgnoreCase("true"))
        {
            // This local variable starts as the trust store locator and, when distribution points
            // are enabled, becomes a chain of it and a DistributionPointCRLLocator; the result is
            // cached with CRL_CACHE_SIZE entries and passed on together with the
            // revokeIfCRLHasError flag.
            Object m_trustStoreAccess = this.m_trustStoreAccess;
            if (props.getProperty(POLICY_CRL_DISTRIB_POINTS, "true")
                    .equalsIgnoreCase("true"))
            {
                m_trustStoreAccess = new ChainedCRLLocator(
                        new CRLLocator[]
                        {
                                (CRLLocator)m_trustStoreAccess,
                                new DistributionPointCRLLocator() });
            }
            ret.add(new CRLValidatorFactory(new CachingCRLLocator(
                    CRL_CACHE_SIZE, (CRLLocator)m_trustStoreAccess),
                    props.getProperty(POLICY_CRL_REVOKE_ON_ERROR, "true")
                            .equalsIgnoreCase("true")));
        }
        
        if (props.getProperty(POLICY_SSL_NAME_ENABLE, "true")
                .equalsIgnoreCase("true"))
        {
            // The flag given to the hostname validator comes from useSubjectAltNames.
            ret.add(new HostnameValidatorFactory(props
                    .getProperty(POLICY_SSL_ALT_NAMES, "true")
                    .equalsIgnoreCase("true")));
        }
        return ret;
    }
    
    private void refresh()
    {
        synchronized (this)
        {
            // Reloading the settings from the database picks up changes made elsewhere, and
            // clearing the factories forces the next validation to use them.
            m_chainFactory = null;
            m_validatorFactories = null;
            m_settings = initSettings(m_domain);
        }
    }
    
    private void initTrustStore(final Domain domain)
    {
        final Set caCerts = new HashSet();
        try
        {
            // With a null KeyStore the factory uses the JVM's default trust store, and the
            // accepted issuers of every X509 trust manager are collected. If the factory can't be
            // obtained or initialised the set stays empty, so the pass below treats every stored
            // Java entry as no longer trusted by the JVM.
            final TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance("SunX509");
            tmf.init((KeyStore)null);
            final Iterator iter = Arrays
                    .asList(tmf.getTrustManagers()).iterator();
            for (; iter.hasNext();)
            {
                final TrustManager tm = (TrustManager)iter.next();
                if (tm instanceof X509TrustManager)
                {
                    caCerts.addAll(Arrays.asList(((X509TrustManager)tm)
                            .getAcceptedIssuers()));
                }
            }
        }
        catch (KeyStoreException kse)
        {
        }
        catch (NoSuchAlgorithmException nsae)
        {
        }
        
        // A database error ends the synchronisation at the point reached, without being reported.
        try
        {
            final Iterator iter = TrustStoreEntry
                    .findAll("m_lDomainId = ?", domain).iterator();
            while (iter.hasNext())
            {
                final TrustStoreEntry tse = (TrustStoreEntry)iter.next();
                final X509Certificate x509cert = tse
                        .getX509Certificate();
                // Removing a matched certificate from the set leaves only JVM certificates that
                // have no stored entry yet, which the last loop then adds.
                if (caCerts.remove(x509cert))
                {
                    if (!tse.isJavaCertificate())
                    {
                        tse.setJavaCertificate(true);
                        tse.save();
                    }
                }
                else if (tse.isJavaCertificate())
                {
                    // An entry marked as a Java certificate that the JVM no longer trusts is
                    // removed if already marked deleted, and otherwise kept as an ordinary entry.
                    if (tse.isDeleted())
                    {
                        tse.delete();
                    }
                    else
                    {
                        tse.setJavaCertificate(false);
                        tse.save();
                    }
                }
            }

            Iterator iter1 = caCerts.iterator();
            while (iter1.hasNext())
            {
                final X509Certificate cert = (X509Certificate)iter1.next();
                // Each remaining JVM certificate gets a new, non-deleted entry for this domain
                // flagged as a Java certificate.
                final TrustStoreEntry tse = GlobalInjectService
                        .getService(TrustStoreEntry.class);
                tse.setDomainId(domain.getOid());
                tse.setX509Certificate(cert);
                tse.setJavaCertificate(true);
                tse.setDeleted(false);
                tse.save();
            }
        }
        catch (SQLException sqle)
        {
        }
    }
    
    private Settings initSettings(final Domain domain)
    {
        try
        {
            // The settings are looked up with the domain as both owner and target; a miss or a
            // database error falls back to a newly created default.
            final Settings tmp = Settings.findByOwnerAndTargetAndName(
                    domain, domain, "pkiPolicy");
            if (tmp != null) return tmp;
        }
        catch (SQLException sqle)
        {
        }
        return createDefaultPolicy(domain);
    }
    
    private Settings createDefaultPolicy(final Domain domain)
    {
        // The defaults match the fallbacks used when a key is absent: every option "true" and a
        // maximum chain length of 16.
        final Properties properties = new Properties();
        properties.setProperty(POLICY_BUILDING_USE_AIA, "true");
        properties.setProperty(POLICY_BUILDING_MAX_LENGTH, "16");
        properties.setProperty(POLICY_VALIDATION_PARTIAL, "true");
        properties.setProperty(POLICY_VALIDATION_USAGE, "true");
        properties.setProperty(POLICY_VALIDATION_EXPIRY, "true");
        properties.setProperty(POLICY_VALIDATION_SIGNATURES, "true");
        properties.setProperty(POLICY_CRL_ENABLE, "true");
        properties.setProperty(POLICY_CRL_DISTRIB_POINTS, "true");
        properties.setProperty(POLICY_CRL_REVOKE_ON_ERROR, "true");
        properties.setProperty(POLICY_SSL_NAME_ENABLE, "true");
        properties.setProperty(POLICY_SSL_ALT_NAMES, "true");
        properties.setProperty(POLICY_USER_TRUST, "true");
        
        final Settings ret = GlobalInjectService
                .getService(Settings.class);
        ret.setDomain(domain);
        ret.setTargetDomain(domain);
        ret.setName("pkiPolicy");
        ret.setProperties(properties);
        
        try
        {
            // A failed save is ignored and the unsaved settings are still returned.
            ret.save();
        }
        catch (SQLException sqle)
        {
        }
        
        return ret;
    }
    
    /**
     * Null means the value must be rebuilt from m_settings; after construction both fields are
     * read and written only inside synchronized blocks on this.
     */
    private CertificateChainFactory m_chainFactory = null;

    private Collection m_validatorFactories = null;

    private final DSViewTrustStoreAccess m_trustStoreAccess;

    private final Domain m_domain;

    private Settings m_settings;

}
