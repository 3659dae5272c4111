package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.security.DSViewX509TrustManager;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.StringUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.sql.SQLException;
import java.util.List;
import java.util.regex.Pattern;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * Certificate entity.
 *
 * The stored certificate data is a chain of X.509 certificates: the size of the
 * chain is stored as a single byte, followed by each X.509 certificate in DER form.
 * <p>
 */
@Entity
@DiscriminatorValue("Certificate")
public class Certificate extends AbstractCertificate 
{
	@Transient
	private boolean encrypted = false;

	public void setEncrypted(boolean blnEncrypted)
	{
		this.encrypted = blnEncrypted;
	}

	public boolean isEncrypted()
	{
		return this.encrypted;
	}
	
    // In the DSView GUI we want a space after every four characters
    private static final Pattern FOUR_SPACE_REGEX = Pattern.compile("[0-9A-F][0-9A-F][0-9A-F][0-9A-F]");
    

    /**
     * Caps the chain so its length fits in the single leading byte of the stored data.
     */
    public static final int MAX_CHAIN_LENGTH = 16;

    /**
     *
     * An invalid certificate in the stored data causes an IllegalArgumentException.
     *
     *
     * @return Chain of Certificates, or null if none is stored.
     */
    public X509Certificate[] getX509CertificateChain()
    {
        try
        {
            byte[] abyCerts = super.getCertificate();

            if(abyCerts == null)
                return null;

            ByteArrayInputStream bais = new ByteArrayInputStream(abyCerts);

            // The first byte is the chain length, written by setX509CertificateChain;
            // MAX_CHAIN_LENGTH of 16 keeps it within one byte, so read() gives it back unchanged.
            int nCnt = bais.read();

            X509Certificate[] certificateChain = new X509Certificate[nCnt];

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Each certificate is parsed straight from the shared stream, so the DER entries must
            // lie back to back in the order they were written.
            for(int nOff = 0; nOff < nCnt; nOff++)
            {
                certificateChain[nOff] = (X509Certificate)cf.generateCertificate(bais);
            }

            return certificateChain;
        }
        catch(CertificateException ce)
        {
            Trace.logError("Certificate", "Database had an Invalid X.509 Certificate", ce);
            throw new IllegalArgumentException("Not a valid X.509 Certificate");
        }
    }

    /**
     * Array Must Not exceed {@value #MAX_CHAIN_LENGTH} Entries
     *
     * @param certificateChain chain to store; null clears the certificate and public key hash
     */
    public void setX509CertificateChain(X509Certificate[] certificateChain)
    {
        if(certificateChain == null)
        {
            super.setCertificate(null);
            super.setPublicKeyHash(null);
            return;
        }

        // Checked before anything is written, so an oversized chain leaves the stored certificate
        // and hash unchanged.
        if(certificateChain.length > MAX_CHAIN_LENGTH)
            throw new IllegalArgumentException("Certificate Chain May not be over " + MAX_CHAIN_LENGTH + " certificates");

        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Length prefix first; getX509CertificateChain reads this byte before parsing any
            // certificate.
            baos.write(certificateChain.length);

            for(int nOff = 0; nOff < certificateChain.length; nOff++)
            {
                baos.write(certificateChain[nOff].getEncoded());
            }

            byte[] abyCerts = baos.toByteArray();

            // The hash is taken from the first entry only. It is saved before the data, so if
            // hashing throws, the old certificate bytes stay in place.
            saveHash(certificateChain[0]);

            // Calls super directly because the overridden setCertificate here takes a single DER
            // certificate and would re-wrap it as a one-entry chain.
            super.setCertificate(abyCerts);
        }
        catch(IOException ioe)
        {
            Trace.logError("Certificate", "IOException Writing to Byte Array?", ioe);
            throw new IllegalArgumentException("IOException Writing X.509 Certificate to Byte Array");
        }
        catch(CertificateException ce)
        {
            Trace.logError("Certificate", "Error Encoding Ceritficate", ce);
            throw new IllegalArgumentException("Not a valid X.509 Certificate");
        }
    }

    /**
     * Convenience method.
     * Returns whatever is in the first position of the chain, or null if
     * there is no chain.
     *
     * @return X.509 Certificate
     */
    public X509Certificate getX509Certificate()
    {
        X509Certificate[] certificateChain = getX509CertificateChain();
        if(certificateChain == null)
            return null;

        // Throws if a stored chain has length zero; only setX509CertificateChain writes the data,
        // and it always writes entry 0 for a non-empty chain.
        return certificateChain[0];
    }

    public void setX509Certificate(X509Certificate x509certificate)
    {
        if(x509certificate == null)
            setX509CertificateChain(null);
        else
            setX509CertificateChain(new X509Certificate[]{x509certificate});
    }

    /**
     * Gets the DER form of the first X.509 Certificate of the chain
     * @return certificate
     */
    @Override
    public byte[] getCertificate()
    {
        // Returns only the first entry's DER bytes, not the stored chain, so callers of this
        // override never see the length prefix or the rest of the chain.
        X509Certificate x509certificate = getX509Certificate();
        if(x509certificate == null)
            return null;

        try
        {
            return x509certificate.getEncoded();
        }
        catch(CertificateException ce)
        {
            Trace.logError("Certificate", "Error Encoding Ceritficate", ce);
            throw new IllegalArgumentException("Not a valid X.509 Certificate");
        }
    }

    @Override
    public void setCertificate(byte[] abyCertificate)
    {
        try
        {
            // Accepts a single DER certificate and stores it as a one-entry chain, replacing any
            // longer chain. A null argument is passed to ByteArrayInputStream rather than clearing
            // the certificate.
            setX509Certificate((X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(abyCertificate)));
        }
        catch(CertificateException ce)
        {
            Trace.logError("Certificate", "Error Encoding Ceritficate", ce);
            throw new IllegalArgumentException("Not a valid X.509 Certificate");
        }
    }

    @Override
    public void setPublicKeyHash(String szPublicKeyHash)
    {
        // The public key hash is always derived from the certificate in saveHash, which calls
        // super to bypass this override.
        throw new UnsupportedOperationException("Cannot Set Public Key Hash Directly.");
    }

    /**
     * Stores the certificate private key as a byte array
     *
     * @param pk private key
     *
     */
    public void setPrivateKey(PrivateKey pk)
    {
        super.setPrivateKeyData(pk.getEncoded());
    }

    public PrivateKey getPrivateKey()
    {
        byte[] abyKey = getPrivateKeyData();
        if(abyKey == null)
            return null;

        try
        {
            // get a KeyFactory and Get and retreive Private Key
            String szAlg = getX509Certificate().getPublicKey().getAlgorithm();
            KeyFactory kf = KeyFactory.getInstance(szAlg);
            return kf.generatePrivate(new PKCS8EncodedKeySpec(abyKey));
        }
        catch(NoSuchAlgorithmException nsae)
        {
            Trace.logError("Certificate", "No Key Algorithm Found", nsae);
        }
        catch(InvalidKeySpecException ikse)
        {
            Trace.logError("Certificate", "Bad Key Format", ikse);
        }

        // Unknown algorithms and malformed key data both give null, the same result as when no key
        // is stored.
        return null;
    }

    public boolean hasPrivateKey()
    {
        // True from the stored bytes alone; getPrivateKey can still return null if they cannot be
        // decoded.
        return getPrivateKeyData() != null;
    }

    public String getSerialNumberInHex()
    {
        X509Certificate x509certificate = getX509Certificate();
        String szHex = x509certificate.getSerialNumber().toString(16).toUpperCase();   // upper case hex
        // Upper-case hex is grouped in fours, e.g. "1A2B3C4D5" becomes "1A2B 3C4D 5"; trim drops
        // the space after a final full group.
        return FOUR_SPACE_REGEX.matcher(szHex).replaceAll("$0 ").trim();   // match every four characters and add a space after the group
    }

    /**
     *
     * @return hash value of certificate
     */
    public String getMD5Thumbprint()
    {
        return getThumbprint("MD5");
    }

    /**
     *
     * @return hash value of certificate
     */
    public String getSHA1Thumbprint()
    {
        // "SHA" is the JCA alias for SHA-1.
        return getThumbprint("SHA");
    }

    /**
     * @param szAlg String algorithm
     * @return Hash of the Certificate -- most likely a MD5 or SHA Hash
     */
    private String getThumbprint(String szAlg)
    {
        try
        {
            // Hashes only the DER form of the first certificate in the chain.
            byte[] abyCertData = getCertificate();
            if(abyCertData == null)
                return null;

            MessageDigest md = MessageDigest.getInstance(szAlg);
            md.update(abyCertData);
            byte[] abyHashValue = md.digest();

            String szHex = StringUtilities.toTwoByteAsciiHex(abyHashValue);
            return FOUR_SPACE_REGEX.matcher(szHex).replaceAll("$0 ").trim();   // match every four characters and add a space after the group
        }
        catch(ExceptionInvalidArgument eia)
        {
            Trace.logError("Certificate", "No Message Digest", eia);
        }
        catch(NoSuchAlgorithmException nsae)
        {
            Trace.logError("Certificate", "No Certificate Algorithm Found", nsae);
        }
        // Any failure gives the localized "unknown" text instead of a hash, but a missing
        // certificate gives null.
        return DSViewI18n.getResourceBundle().getString("dsview.setup.accept.cert.unknown");
    }

    private void saveHash(X509Certificate cert)
    {
        String szHash = createPublicKeyHash(cert.getPublicKey());

		int keySize = -1;

		// key size is read from the public key's text description
		String pb = cert.getPublicKey().toString();

		// Any key whose description lacks "2048 bits" is recorded as 1024; a 2048-bit key is
		// recorded as 2048.
		if(pb.indexOf("2048 bits") == -1)
			keySize = 1024;
		else if(pb.indexOf("1024 bits") == -1)
			keySize = 2048;

		// The stored length is the value the findBy...Length and deleteAllByOwnerAndLength queries
		// match on.
		super.setCertificateLength(keySize);
		// super is required here, since this class's setPublicKeyHash always throws.
		super.setPublicKeyHash(szHash);
    }
    
    /**
     * @param publicKey the public key
     * @return string formated SHA hash of the public key
     */
    public static String createPublicKeyHash(PublicKey publicKey)
    {
        try
        {
            // The hash covers the public key's encoded form, so certificates sharing a key share a
            // hash.
            String szHash = StringUtilities.getShaHashAsHexStringFromByteArray(publicKey.getEncoded());
            return szHash;
        }
        catch(ExceptionInvalidArgument eia)
        {
            Trace.logError("Certificate", "Couldn't update Hash", eia);
            throw new IllegalArgumentException("Bad PublicKey");
        }
        catch(ExceptionRequestFailed erf)
        {
            Trace.logError("Certificate", "Couldn't update Hash", erf);
            throw new IllegalArgumentException("Bad PublicKey");
        }
    }
    
    /**
     * Search for Database Certificates with a unit whose first chain entry
     * equals any entry of the given Certificate Chain.
     *
     * If a direct match is needed (which checks the chain length and every entry,
     * simply compare the Database.
     *
     * @param certChain Certificate Chain to search for
     * @return Certificates matching the Cert Chain
     * @throws SQLException if a database access exception occurs
     */
    public static List searchX509CertificateChain(X509Certificate[] certChain)
    throws SQLException
    {
    	// A null chain means no filter, so every certificate is returned.
    	Filter myFilter = null;
        if( certChain != null)
        { 
        	myFilter = new SearchX509CertificateChainFilter(certChain); 
        }  
        
        
        // No SQL condition; all matching happens row by row in the filter.
        String szWhere = null; 
        return findAll(szWhere, null, myFilter);

    }
    
    private static class SearchX509CertificateChainFilter 
		implements Filter
    {
    	private X509Certificate[] m_searchCertChain;

    	public SearchX509CertificateChainFilter(X509Certificate[] x509CertChain) 
        {
    		m_searchCertChain = x509CertChain;
        }

		@Override
		public int filter(Certificate bean)
		throws SQLException
		{ 
			// Returns 0 for a match and 2 otherwise. Certificates not attached to a unit never
			// match.
			if(bean.getUnit() == null)
       		{
       			return 2;
       		}
			else if (m_searchCertChain == null || m_searchCertChain.length == 0)
		    {
		    	return 2;
		    }
       		
	        X509Certificate[] certChain = bean.getX509CertificateChain();
	
	        if(certChain != null && certChain.length > 0)
	        {
	        	X509Certificate cert = certChain[0];
	        	for (int i = 0; i < m_searchCertChain.length; i++)
	        	{
	        		X509Certificate searchCert = m_searchCertChain[i];
	                // Only the stored chain's first entry is compared, against every entry of the
	                // search chain.
	                if( cert.equals(searchCert) )
	                {
	                    // each certificate below the match must be signed by the next one
	                    return DSViewX509TrustManager.isChainSignedUpTo(m_searchCertChain, i) ? 0 : 2; 
	                }
	        	}        
	        }
	        return 2;
	    }
	} 
    
    
    /**
     * @param oOwner may be null, the certificate owner
     * @param sslEncryptSize key length in bits to match with certificate length
     * @return certificate that has sslEncryptSize bits length and is owned by oOwner
     */
    public static Certificate findByOwnerAndLength(DSViewServer oOwner,int sslEncryptSize)
    throws SQLException
    {
        // A null owner is looked up as owner id -1.
        return find("m_lOwnerId = ? and m_lCertificateLength = ?", new Object[]{new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(sslEncryptSize)});
    }

    /**
     * @param oOwner may be null, the certificate owner
     * @return certificate that has 1024 bits length and is owned by oOwner
     */
    public static Certificate findByOwner(TransactionManager tzm, DSViewServer oOwner)
    throws SQLException
    {
        // The length is fixed at 1024, and the transaction manager is not used in the query.
        return find("m_lOwnerId = ? and m_lCertificateLength = ?", new Object[]{new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(1024)});
    }


    /**
     * @param lForeignOid owner id
     * @param sslEncryptSize key length in bits to match with certificate length
     * @return certificate that has sslEncryptSize bits length and is owned by lForeignOid
     */
    public static Certificate findByOwnerIdAndLength(long lForeignOid,int sslEncryptSize)
    throws SQLException
    {
        return find("m_lOwnerId = ? and m_lCertificateLength = ?", new Object[]{new Long(lForeignOid), new Long(sslEncryptSize)});
    }

    /**
     * @param lForeignOid owner id
     * @param sslEncryptSize key length in bits to match with certificate length
     * @return certificate that has sslEncryptSize bits length and is owned by lForeignOid
     */
    public static Certificate findByOwnerIdAndLength(TransactionManager tzm, long lForeignOid,int sslEncryptSize)
    throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? and m_lCertificateLength = ?", new Object[]{new Long(lForeignOid), new Long(sslEncryptSize)});
    }

  
    
    /**
     * @param oOwner may be null, the certificate owner
     * @param sslEncryptSize key length in bits to match with certificate length
     */
    public static int deleteAllByOwnerAndLength(TransactionManager tzm, DSViewServer oOwner, long sslEncryptSize)
    throws SQLException
    {
        // A null owner deletes only rows with owner id -1.
        return deleteAll(tzm, "m_lOwnerId = ? and m_lCertificateLength = ?", new Object[]{new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(sslEncryptSize)});
    }


    
}
