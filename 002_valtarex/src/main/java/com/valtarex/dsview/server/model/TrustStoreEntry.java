/*
 * Holds a trust store certificate as DER bytes and decodes it on demand into an X509Certificate
 * kept in a transient field. Every byte setter resets or replaces that field, so the decoded
 * object never outlives the bytes it came from. The display accessors for subject, common name,
 * validity dates and serial number all decode through getX509Certificate, so they require
 * certificate bytes to be set.
 */
package com.valtarex.dsview.server.model;

import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.pki.x509.RDN;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Iterator;
import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
@DiscriminatorValue("TrustStoreEntry")
public class TrustStoreEntry extends AbstractTrustStoreEntry
{
	// ************************************************************************
	// Private Variables
	// ************************************************************************

	/** Decoded Certificate */
	@Transient
	private X509Certificate m_certificate = null;

	// ************************************************************************
	// Public Methods
	// ************************************************************************

	/**
	 * Returns the certificate.
	 * 
	 * @return the certificate as an X509Certificate Java object.
	 */
	public X509Certificate getX509Certificate()
	{
		if (m_certificate == null)
		{
			try
			{
				// When no bytes are stored this returns null and caches nothing; a failed decode
				// also caches nothing, so each later call tries again.
				byte[] abyCert = super.getCertificate();

				if (abyCert == null)
					return null;

				// Load the Certificate
				ByteArrayInputStream bais = new ByteArrayInputStream(abyCert);

				// The standard X.509 factory accepts DER or PEM-encoded input.
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				m_certificate = (X509Certificate) cf.generateCertificate(bais);
			}
			catch (CertificateException ce)
			{
				Trace.logError("TrustStoreEntry", "Database had an Invalid X.509 Certificate", ce);
				// The checked CertificateException is logged and rethrown unchecked, so callers of
				// the getters see IllegalArgumentException.
				throw new IllegalArgumentException("Not a valid X.509 Certificate");
			}
		}
		return m_certificate;
	}

	/**
	 * Sets the certificate for this trust store entry.
	 * 
	 * @param certificate
	 *            the certificate to set.
	 */
	public void setX509Certificate(X509Certificate certificate)
	{
		// Clearing goes through super, and the cached m_certificate is reset as well.
		if (certificate == null)
		{
			m_certificate = null;
			super.setCertificate(null);
			return;
		}

		try
		{
			// Convert to a DER encoded byte-array
			super.setCertificate(certificate.getEncoded());
			// Cached only after getEncoded succeeds, so an encoding failure leaves both the bytes
			// and the cache as they were.
			m_certificate = certificate;
		}
		catch (CertificateException ce)
		{
			Trace.logError("TrustStoreEntry", "Error Encoding Ceritficate", ce);
			throw new IllegalArgumentException("Not a valid X.509 Certificate");
		}
	}

	/**
	 * Overridden setter so that m_certificate is reset
	 */
	@Override
	public void setCertificate(byte[] abyCert)
	{
		// Clearing first makes the next getX509Certificate decode the new bytes.
		m_certificate = null;
		super.setCertificate(abyCert);
	}

	/**
	 * Picks a short display name: the first RDN without siblings whose key is CN in any case;
	 * failing that, the last such OU in parseDN order; failing both, the whole subject string.
	 */
	public String getCertCN()
	{
		List list = RDN.parseDN(getCertSubject());

		Iterator iter = list.iterator();

		while (iter.hasNext())
		{
			RDN rdn = (RDN) iter.next();

			// RDNs that report siblings are skipped in both passes.
			if (!rdn.hasSibling())
			{
				if (rdn.getKey().equalsIgnoreCase("CN"))
				{
					return rdn.getValue();
				}
			}
		}

		// The second pass overwrites szLastOU at each match, so the last OU wins.
		String szLastOU = null;
		iter = list.iterator();

		while (iter.hasNext())
		{
			RDN rdn = (RDN) iter.next();

			if (!rdn.hasSibling())
			{
				if (rdn.getKey().equalsIgnoreCase("OU"))
				{
					szLastOU = rdn.getValue();
				}
			}
		}

		if (szLastOU != null)
		{
			return szLastOU;
		}

		return getCertSubject();
	}

	public String getCertSubject()
	{
		X509Certificate cert = getX509Certificate();
		// Uses the Principal name of the subject DN.
		return cert.getSubjectDN().getName();
	}

	public String getCertNotBefore()
	{
		X509Certificate cert = getX509Certificate();
		// Formatted with SHORT date and time styles in the locale from DSViewI18n; getCertNotAfter
		// uses the same format.
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, DSViewI18n.getLocale()).format(
				cert.getNotBefore());
	}

	public String getCertNotAfter()
	{
		X509Certificate cert = getX509Certificate();
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, DSViewI18n.getLocale()).format(
				cert.getNotAfter());
	}

	public BigInteger getCertSerialNumber()
	{
		X509Certificate cert = getX509Certificate();
		return cert.getSerialNumber();
	}

}
