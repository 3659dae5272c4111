/*
 * Exposes the certificate entries stored for one domain as a collection of X509 certificates and
 * as an issuer locator and a CRL locator. Each call re-queries TrustStoreEntry through getEntries
 * or the matching count, so results follow the database with no caching here, and a database error
 * yields an empty result: null from the locators, zero from size, an empty iterator.
 */
package com.valtarex.dsview.server.service.pki;

import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.TrustStoreEntry;
import com.valtarex.pki.x509.CertHelper;
import com.valtarex.pki.x509.LocatorHelper;
import com.valtarex.pki.x509.chains.locators.CertIssuerLocator;
import com.valtarex.pki.x509.validation.locators.CRLLocator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DSViewTrustStoreAccess extends AbstractCollection
        implements CertIssuerLocator, CRLLocator
{
	
	public DSViewTrustStoreAccess(final Domain domain)
	{
		m_domain = domain;
	}
	
	public X509Certificate findIssuer(final X509Certificate subject)
	{
		Iterator iter = getEntries().iterator();
		while (iter.hasNext())
		{
			final TrustStoreEntry tse = (TrustStoreEntry)iter.next();
			final X509Certificate issuer = tse.getX509Certificate();
			if (CertHelper.isIssuer(subject, issuer)) return issuer;
		}
		return null;
	}
	
	public X509CRL findCRL(final X509Certificate subject,
			final X509Certificate issuer) throws IOException
	{
		if (issuer == null) return null;
		
		Exception lastException = null;
		final Iterator iter = getEntries().iterator();
		while (iter.hasNext())
		{
			final TrustStoreEntry tse = (TrustStoreEntry)iter.next();
			// Only entries whose certificate equals the issuer and that have a non-empty CRL
			// location are tried; the first downloaded CRL that is signed by the issuer and not
			// expired is returned.
			if (!tse.getX509Certificate().equals(issuer)) continue;
			final String szURL = tse.getCRLLocation();
			if (szURL == null || szURL.length() <= 0) continue;
			try
			{
				final byte[] abyData = LocatorHelper.getData(szURL);
				final CertificateFactory cf = CertificateFactory
						.getInstance("X509");
				final X509CRL crl = (X509CRL)cf
						.generateCRL(new ByteArrayInputStream(abyData));
				// The signature failure is thrown inside the try so that it is only recorded,
				// letting later entries still be tried.
				if (!CertHelper.isIssuer(crl, issuer))
					throw new IOException("CRL Signature Verification Failed");
				if (CertHelper.isExpired(crl)) continue;
				return crl;
			}
			catch (Exception e)
			{
				lastException = e;
			}
		}
		// If nothing usable was found but some entry failed, the last failure is rethrown, wrapped
		// in an IOException when it is not one; expired CRLs record no failure, so if every
		// candidate was merely expired the result is null.
		if (lastException != null)
		{
			if (lastException instanceof IOException)
				throw (IOException)lastException;
			throw new IOException(lastException.getMessage());
		}
		return null;
	}
	
	public int size()
	{
		try
		{
			// The query keeps an entry unless it is both marked deleted and marked as a Java
			// certificate; getEntries uses the same condition so size and iterator agree.
			return TrustStoreEntry
					.count("m_lDomainId = ? AND (m_byDeleted = ? OR m_byJavaCertificate = ?)",
							new Object[]
							{ m_domain, Boolean.FALSE, Boolean.FALSE });
		}
		catch (SQLException sqle)
		{
			return 0;
		}
	}
	
	private List getEntries()
	{
		try
		{
			return TrustStoreEntry
					.findAll("m_lDomainId = ? AND (m_byDeleted = ? OR m_byJavaCertificate = ?)",
							new Object[]
							{ m_domain, Boolean.FALSE, Boolean.FALSE });
		}
		catch (SQLException sqle)
		{
			return Collections.EMPTY_LIST;
		}
	}
	
	public Iterator iterator()
	{
		final List list = new ArrayList();
		final Iterator iter = getEntries().iterator();
		while (iter.hasNext())
		{
			final TrustStoreEntry tse = (TrustStoreEntry)iter.next();
			list.add(tse.getX509Certificate());
		}
		return list.iterator();
	}
	
	private final Domain m_domain;
}
