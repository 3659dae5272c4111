/*
 * Checks each certificate in a chain against an expected level string. The factory hands every
 * validator it creates the same map from link position to expected level. Each validator counts
 * the links it is given, reads the level extension from the subject certificate, and reports a
 * LevelMismatch when the text differs or cannot be read.
 */
package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.server.util.Utils;
import com.valtarex.lib.debug.Trace;
import com.valtarex.pki.x509.validation.ValidationError;
import com.valtarex.pki.x509.validation.Validator;
import com.valtarex.pki.x509.validation.ValidatorFactory;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import sun.security.util.DerInputStream;
import sun.security.util.DerValue;

public class LevelValidatorFactory implements ValidatorFactory
{
	public final static String LEVEL_OID = "1.3.6.1.4.1.10418.6.2.1";
	/**
	 * Keys are link positions as decimal strings ("0", "1", ...), and values are the expected
	 * level text.
	 */
	public Map m_levelsMap;
	private static final String TRACE_CONTEXT = "LevelValidatorFactory";

	public LevelValidatorFactory(Map levelsMap)
	{
		m_levelsMap = levelsMap;
	}

	public Validator createValidator()
	{
		return new MyLevelValidator();
	}

	private class MyLevelValidator implements Validator
	{
		/**
		 * startValidation does not reset this counter, so only a fresh validator from
		 * createValidator starts a chain at position zero.
		 */
		private int m_nLevel;

		public MyLevelValidator()
		{
			m_nLevel=0;
		}

		public Collection startValidation(String szHostname)
		{
			return Collections.EMPTY_LIST;
		}

		public Collection validateLink(X509Certificate subject,
			X509Certificate issuer)
		{
			// The counter advances whether or not an entry exists, so the third link looks up key
			// "2". A position with no entry passes without the certificate being read.
			String szExpected = (String)m_levelsMap.get(m_nLevel+"");
			m_nLevel++;

			if(szExpected!=null)
			{
				boolean bValid = false;
				String szActual="";

				//Get my level from the certificate.
				byte[] abyExt = subject.getExtensionValue(LEVEL_OID);
				if ( abyExt != null )
				{
					try
					{
						// getExtensionValue returns the extension wrapped in a DER OCTET STRING,
						// so it is unwrapped first and the inner DER value is read as a string.
						DerInputStream derOs = new DerInputStream(abyExt);
						abyExt = derOs.getOctetString();
						DerInputStream derStr = new DerInputStream(abyExt);
						DerValue derValueStr = derStr.getDerValue();
						szActual = derValueStr.getAsString();
						if(szActual.equalsIgnoreCase(szExpected))
							bValid = true;
					}
					catch(Exception ex)
					{
						Trace.logError(TRACE_CONTEXT,
							"Failed to get level extension from certificate", ex);
					}
				}

				// A missing extension or a parse failure leaves szActual empty and bValid false,
				// so both count as a mismatch.
				if(!bValid)
					return Arrays.asList(new ValidationError[]
						{new LevelMismatch(subject,szActual,szExpected)});
			}

			return Collections.EMPTY_LIST;
		}

		public Collection completeValidation()
		{
			return Collections.EMPTY_LIST;
		}
	}

	private static class LevelMismatch extends ValidationError
	{
		private final X509Certificate m_cert;
		private final String m_szExpected;
		private final String m_szActual;

		private LevelMismatch(final X509Certificate cert, String szActual,
			String szExpected)
		{
			m_cert = cert;
			m_szExpected = szExpected;
			m_szActual = szActual;
		}

		@Override
		public String getMessage()
		{
			// The message arguments are the subject name, then the expected level, then the actual
			// level.
			return Utils.formatMessage("nmm.signing.level.mismatch", new
				String[]{m_cert.getSubjectDN().getName(), m_szExpected,
				m_szActual});
		}
	}
}
