package com.valtarex.dsview.server.service.nmm.api;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.UtilityService;
import com.valtarex.dsview.server.action.system.server.PciComplianceAction;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.servlet.DSViewFilter;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.DSViewResourceBundle;
import com.valtarex.dsview.server.util.Localization;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.security.PKIHelper;
import com.valtarex.lib.util.StringUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class UtilityServiceImpl implements UtilityService
{
	private static final String TRACE_CONTEXT = "UtilityServiceImpl";

	private static final String SUBJECT_NAME_FMT = "CN={0}";// DSView can handle generating certificates only for Common Name

	private static final Pattern FOUR_SPACE_REGEX = Pattern.compile("[0-9A-F][0-9A-F][0-9A-F][0-9A-F]");

	public static final int MAX_CHAIN_LENGTH = 16;

	// for Logging from NMM
	private static final String CNAME = "UtilityServiceImpl";
	private static final Logger M_LOGGER = Logger.getLogger("dsview.sdk.nmmapi");

	private NmmApi m_nmmApi;

	public UtilityServiceImpl (NmmApi nmmApi)
	{
		m_nmmApi = nmmApi;
	}
	/**
	 * Generate a new signed X509 certificate
	 * 
	 * @param szAddress --
	 *            The host name or IP Address used as the Common Name of the certificate.
	 * @param keyPair --
	 *            A KeyPair which includes the public and private keys
	 * @param hmExtensions --
	 *            A Map containing the X509Extension's and their name as the key.
	 *            This is an optional field (can be empty)
	 * @return a signed X509 certificate
	 * @exception DSViewException - exception thrown if a DSView error occurred while generating the signed certificate.
	 */
	@Override
	public X509Certificate generateSignedCertificate(String szAddress, KeyPair keyPair, Map hmExtensions) throws DSViewException
	{
		X509Certificate x509Certificate = null;

		M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".generateSignedCertificate): Start");

		NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());

		try
		{
			// DSView API for signed certificate is limited.
			// It is only able to generate for CN.

			Certificate dsviewSysCert = null;

			// A null owner selects the certificate of the DSView system itself; its private key
			// signs the new certificate.
			dsviewSysCert = Certificate.findByOwner((DSViewServer) null);

			if (dsviewSysCert == null)
			{
				Trace.logInfo(TRACE_CONTEXT, "No Certificate info for DSView System");
				M_LOGGER.log(Level.SEVERE, m_nmmApi.getNmm() + " (" + CNAME +
						".generateSignedCertificate): No Certificate info for DSView System");
				// The exception carries no message; the reason only appears in the two log entries
				// above.
				throw new DSViewException();
			}

			PrivateKey dsviewPrivateKey = dsviewSysCert.getPrivateKey();
			String szSubjectName = MessageFormat.format(new String(SUBJECT_NAME_FMT), szAddress);
			x509Certificate = PKIHelper.generateSignedCertificate(szSubjectName, keyPair, dsviewPrivateKey,
					hmExtensions);
		}
		catch (SQLException sqlException)
		{
			Trace.logError(TRACE_CONTEXT, "Unable to get certificate information", sqlException);
			M_LOGGER.log(
					Level.SEVERE,
					m_nmmApi.getNmm() + " (" + CNAME +
							".generateSignedCertificate): Unable to get certificate information: {0} ",
					sqlException.getMessage());
			throw new DSViewException();
		}

		M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".generateSignedCertificate): Completed");

		return x509Certificate;
	}

	/**
	 * Generate the key pair.
	 * <p>
	 * 
	 * @return the KeyPair generated.
	 */
	@Override
	public KeyPair generateKeyPair()
	{

		M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".generateKeyPair): Start");

		KeyPair keyPair = null;

		try
		{
			// When the NMM is disabled the exception is caught below and logged, and the method
			// returns null rather than throwing.
			NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());

			keyPair = PKIHelper.getKeyPair();
		}
		catch (DSViewException dsview)
		{
			M_LOGGER.log(Level.WARNING, m_nmmApi.getNmm() + " " + dsview.getMessage());
		}

		M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".generateKeyPair): Completed");

		return keyPair;
	}

	/**
	 * Generate the key pair.
	 * <p>
	 * 
	 * @return the KeyPair generated.
	 */
	@Override
	public KeyPair generateKeyPair(int length)
	{

		M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".generateKeyPair): Start");

		KeyPair keyPair = null;

		try
		{
			// The same rule as the no-argument overload: a disabled NMM gives null, with only a
			// warning logged.
			NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());

			keyPair = PKIHelper.getKeyPair(length);
		}
		catch (DSViewException dsview)
		{
			M_LOGGER.log(Level.WARNING, m_nmmApi.getNmm() + " " + dsview.getMessage());
		}

		M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".generateKeyPair): Completed");

		return keyPair;
	}

	/**
	 * Check whether the system is PCI cache compliant or not <br>
	 * Note: NmmHelper.checkNmmDisabled() is not called here.
	 * 
	 * @return true if the system has the cache set to no secure page caching (compliant with PCI)
	 *         else return false
	 */
	@Override
	public boolean isSystemPCICacheCompliant()
	{

		M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".isSystemPCICacheCompliant): Start");

		M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".isSystemPCICacheCompliant): Completed");

		// This returns a static flag and skips the NMM-disabled check, so it answers even for a
		// disabled NMM.
		return PciComplianceAction.NO_SECURE_PAGES_CACHE;
	}

	/**
	 * Retrieve the resource from the resource bundle for the current locale
	 * 
	 * @param szKey
	 *            The base key of the resource whose value should be retrieved
	 * @return The string value from the resource database
	 */
	@Override
	public String getResource(String szKey)
	{

		M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".getResource): Start");

		String szResource = null;
		try
		{
			NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());

			String szUniqueId = m_nmmApi.getNmm().getId("uniqueId");

			// Keys are qualified with this NMM's uniqueId, so each NMM reads only its own
			// resources; on a missing key or a disabled NMM the method logs a warning and returns
			// null.
			szResource = DSViewI18n.getResourceBundle().getString(NmmHelper.getUniqueDataId(szUniqueId, szKey));
		}
		catch (MissingResourceException mre)
		{
			M_LOGGER.log(Level.WARNING, m_nmmApi.getNmm() + " (" + CNAME +
					".getResource): Resource not found for key " + szKey);

		}
		catch (DSViewException dsview)
		{
			M_LOGGER.log(Level.WARNING, m_nmmApi.getNmm() + " " + dsview.getMessage());
		}

		M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".getResource): Completed");

		return szResource;
	}

	/**
	 * Retrieve the resource from the resource bundle for the given locale
	 * 
	 * @param szKey
	 *            The base key of the resource whose value should be retrieved
	 * @param locale
	 *            The locale with which to retrieve the resource
	 * @return The string value from the resource database
	 */
	@Override
	public String getResource(String szKey, Locale locale)
	{

		M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".getResource): Start");

		String szResource = null;
		Locale cLocale = null;
		Localization cLocalization = null;
		ResourceBundle cBundle = null;
		DSViewResourceBundle dRb = null;
		// The locale is mapped before anything else so that the mapped value, not the caller's, is
		// what gets installed and looked up.
		locale = DSViewFilter.getLocaleZhToEn(locale);

		try
		{
			NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());

			String szUniqueId = m_nmmApi.getNmm().getId("uniqueId");

			// The current locale and bundle are saved before being replaced, because the
			// localization is shared through DSViewI18n and the finally block has to put them
			// back.
			cLocalization = DSViewI18n.getLocalization();
			cLocale = cLocalization.getLocale();
			cBundle = cLocalization.getResourceBundle();

			// The shared localization is switched to the requested locale only for the lookup
			// below; other callers of DSViewI18n see this locale until the finally block runs.
			cLocalization.setLocale(locale);

			Vector vLocale = new Vector();
			vLocale.add(locale);
			dRb = new DSViewResourceBundle(vLocale.elements());
			// With setUseCurrent(false) the new bundle uses only the locale list passed to it; the
			// finally block sets it back to true.
			dRb.setUseCurrent(false);
			cLocalization.setResourceBundle(dRb);
			DSViewI18n.setLocalization(cLocalization);

			szResource = DSViewI18n.getResourceBundle().getString(NmmHelper.getUniqueDataId(szUniqueId, szKey));
		}
		catch (MissingResourceException mre)
		{
			M_LOGGER.log(Level.WARNING, m_nmmApi.getNmm() + " (" + CNAME +
					".getResource): Resource not found for key " + szKey);
		}
		catch (DSViewException dsview)
		{
			M_LOGGER.log(Level.WARNING, m_nmmApi.getNmm() + " " + dsview.getMessage());
		}
		catch (Exception e)
		{
			M_LOGGER.log(Level.WARNING, m_nmmApi.getNmm() + " " + e.getMessage());
		}
		finally
		{
			// The restore runs whatever the lookup did, and only for objects that were actually
			// created: if checkNmmDisabled threw first, cLocalization is still null and nothing is
			// changed.
			if (dRb != null)
				dRb.setUseCurrent(true);

			if (cLocalization != null)
			{
				cLocalization.setLocale(cLocale);
				cLocalization.setResourceBundle(cBundle);
				DSViewI18n.setLocalization(cLocalization);
			}
		}

		M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".getResource): Completed");

		return szResource;
	}

	/**
	 * This method will return a <code>X509Certificate</code> which could be used with methods from this class that take
	 * in an <code>X509Certificate</code>
	 */
	@Override
	public X509Certificate getAX509Certificate(byte[] abyCerts)
	{
		try
		{

			// A null input gives null; a parse failure is printed and also gives null, so callers
			// cannot tell the two cases apart.
			if (abyCerts == null)
				return null;

			ByteArrayInputStream bais = new ByteArrayInputStream(abyCerts);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			// Only the first certificate in the bytes is parsed and any trailing data is ignored.
			X509Certificate certificate = (X509Certificate) cf.generateCertificate(bais);

			return certificate;
		}
		catch (CertificateException ce)
		{
			System.out.println("Certificate Database had an Invalid X.509 Certificate" + ce);
		}

		return null;

	}

	/**
	 * This method will return an array of <code>X509Certificates</code> which could be used with methods from this class
	 * that take
	 * in an array <code>X509Certificate</code>
	 */
	@Override
	public X509Certificate[] getX509CertificateChain(byte[] abyCerts)
	{
		try
		{

			if (abyCerts == null)
				return null;

			ByteArrayInputStream bais = new ByteArrayInputStream(abyCerts);

			// the first byte holds the number of certificates in the chain
			int nCnt = bais.read();

			X509Certificate[] certificateChain = new X509Certificate[nCnt];

			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			// Each generateCertificate call consumes exactly one DER certificate from the stream,
			// so the entries must be stored back to back with no separators, in the order written
			// by translateX509CertificateChain.
			for (int nOff = 0; nOff < nCnt; nOff++)
				certificateChain[nOff] = (X509Certificate) cf.generateCertificate(bais);

			return certificateChain;
		}
		catch (CertificateException ce)
		{
			System.out.println("Certificate Database had an Invalid X.509 Certificate" + ce);
		}
		return null;

	}

	/**
	 * This method will write an array of <code>X509Certificate</code> to a byte array
	 */
	@Override
	public byte[] translateX509CertificateChain(X509Certificate[] certificateChain)
	{
		if (certificateChain == null)
		{
			System.out.println("No certificate found");
			return null;
		}

		try
		{

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// Only the low eight bits of the length are written, so a chain of 256 or more
			// certificates gets a count that disagrees with the entries that follow;
			// getX509CertificateChain reads this byte back as the count, so both methods must keep
			// the same layout.
			baos.write(certificateChain.length);

			for (int nOff = 0; nOff < certificateChain.length; nOff++)
			{
				baos.write(certificateChain[nOff].getEncoded());
			}

			byte[] abyCerts = baos.toByteArray();

			return abyCerts;

		}
		catch (IOException ioe)
		{
			System.out.println("Certificate IOException Writing to Byte Array?" + ioe);
		}
		catch (CertificateException ce)
		{
			System.out.println("Certificate Error Encoding Ceritficate" + ce);
		}
		return null;
	}

	/**
	 * Generate a base-16 representation of the MD5 checksum of the DER encoding of the specified certificate. All upper
	 * case.
	 * Grouped in blocks of four hex digits separated by spaces
	 * 
	 * @param cert - the certificate to compute the hash. This field must be nonnull
	 * @return a nonnull, nonempty string
	 */
	private String getMD5Thumbprint(X509Certificate cert)
	{
		return getThumbprint("MD5", cert);
	}

	/**
	 * Return the serial number in hex, upper case.
	 * Grouped in blocks of four hex digits separated by spaces
	 * 
	 * @param cert - the certificate to give serial number. This field must be nonnull
	 * @return a nonnull, nonempty string
	 */
	private String getSerialNumberInHex(X509Certificate cert)
	{
		// BigInteger.toString(16) gives no leading zeros and a '-' for a negative serial, so the
		// digits are not always a multiple of four.
		String szHex = cert.getSerialNumber().toString(16).toUpperCase();

		// Every complete group of four hex digits gets a trailing space, and trim drops the last
		// one; e.g. "1A2B3C4D5" becomes "1A2B 3C4D 5".
		return FOUR_SPACE_REGEX.matcher(szHex).replaceAll("$0 ").trim();
	}

	/**
	 * Generate a base-16 representation of the SHA-1 checksum of the DER encoding of the specified certificate. All
	 * upper
	 * case.
	 * Grouped in blocks of four hex digits separated by spaces
	 * 
	 * @param cert - the certificate to compute the hash. This field must be nonnull
	 * @return a nonnull, nonempty string
	 */
	private String getSHA1Thumbprint(X509Certificate cert)
	{
		// "SHA" is the JCA name for SHA-1.
		return getThumbprint("SHA", cert);
	}

	/**
	 * Generate a base-16 representation of the checksum, computed with the given algorithm, of the DER encoding of the
	 * specified certificate. All
	 * upper
	 * case.
	 * Grouped in blocks of four hex digits separated by spaces
	 * 
	 * @param szAlg -- the message digest algorithm
	 * @param cert -- the certificate to compute the hash. This field must be nonnull
	 * @return a nonnull, nonempty string
	 */
	private String getThumbprint(String szAlg, X509Certificate cert)
	{
		try
		{
			byte[] abyCertData = translateOneCertificateToByteArray(cert);

			// Only a null certificate gives null here; encoding failures throw
			// IllegalArgumentException from translateOneCertificateToByteArray instead.
			if (abyCertData == null)
			{
				return null;
			}
			MessageDigest md = MessageDigest.getInstance(szAlg);
			md.update(abyCertData);
			byte abyHashValue[] = md.digest();

			String szHex = StringUtilities.toTwoByteAsciiHex(abyHashValue);

			// Hash lengths are whole bytes, so the digits come in even numbers; a 16-byte MD5 hash
			// gives 32 digits in eight groups of four.
			return FOUR_SPACE_REGEX.matcher(szHex).replaceAll("$0 ").trim();
		}
		catch (ExceptionInvalidArgument eia)
		{
			Trace.logError("Certificate", "No Message Digest", eia);
		}
		catch (NoSuchAlgorithmException nsae)
		{
			Trace.logError("Certificate", "No Certificate Algorithm Found", nsae);
		}

		// If the digest fails, a localized "unknown" text is returned in place of a thumbprint, so
		// callers always get a displayable string.
		return DSViewI18n.getResourceBundle().getString("dsview.setup.accept.cert.unknown");
	}

	/**
	 * This is a wrapper around the <code>X509Certificate</code> method <code>getEncoded()</code>.
	 */
	@Override
	public byte[] translateOneCertificateToByteArray(X509Certificate cert)
	{
		if (cert == null)
			return null;
		try
		{
			return cert.getEncoded();
		}
		catch (CertificateException ce)
		{
			Trace.logError("Certificate", "Error Encoding Ceritficate", ce);
			// A certificate that cannot be encoded turns into an unchecked exception here, so
			// callers do not get a null return for it.
			throw new IllegalArgumentException("Not a valid X.509 Certificate");

		}
	}

	/**
	 * Convert the given byte array into Base64 format.
	 * <p>
	 * Note: Useful for encoding certificates into an easy to transmit format. Contains only printable characters
	 * 
	 * @param abyIn The data to encode.
	 * @return The encoded data.
	 */
	@Override
	public String encodeAsBase64(byte[] abyIn)
	{
		return StringUtilities.encodeAsBase64(abyIn);
	}

	/**
	 * Convert the given Base64 string into a byte array.
	 * <p>
	 * 
	 * @param szBase64 The string to decode.
	 * @return The decoded data.
	 * @exception DSViewException Thrown if the decoding fails
	 */
	@Override
	public byte[] decodeBase64(String szBase64) throws DSViewException
	{
		try
		{
			return StringUtilities.decodeBase64(szBase64);

		}
		catch (ExceptionInvalidArgument eia)
		{
			// A decoding failure is rethrown wrapped in DSViewException, so the cause stays
			// attached.
			throw new DSViewException(eia);
		}

	}

}
