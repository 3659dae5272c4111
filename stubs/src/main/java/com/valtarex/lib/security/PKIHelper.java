/*
 * Replacement for the maker's com.valtarex.lib.security.PKIHelper (not served by any registry):
 * RSA key pairs, X.509 certificates, PEM private keys and PKCS#10 requests, made with the JDK's
 * java.security and BouncyCastle (bcprov/bcpkix). Only the members the parts call.
 */
package com.valtarex.lib.security;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v1CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

import sun.security.pkcs10.PKCS10;
import sun.security.x509.X500Name;

/**
 * Static PKI helpers. Certificates are X.509 v1 (v3 when they carry extensions), signed with
 * SHA256withRSA, valid from one day before they are made (for clock skew) for VALIDITY_YEARS
 * years, with a random positive serial number. Extensions given as a map (OID text to value) are added as non-critical extensions
 * holding the value's text in UTF-8, as the SSH clients read the appliance's host key fingerprint
 * (SerialSSH2Client.verifySSH2Host: the extension's octets after their two-byte header).
 */
public final class PKIHelper
{
    /** The RSA key size of getKeyPair(). */
    private static final int DEFAULT_KEY_SIZE = 1024;

    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    private static final int VALIDITY_YEARS = 10;

    /** The most unused key pairs kept by recycleKeyPair. */
    private static final int POOL_SIZE = 16;

    /**
     * The issuer name written into certificates made by generateSignedCertificate; it must be the
     * subject name of the certificate whose private key signs them. Set by the system property
     * PKIHelper.issuerDN.
     */
    private static final String ISSUER_DN = System.getProperty("PKIHelper.issuerDN", "CN=System Certificate");

    private static final SecureRandom m_random = new SecureRandom();

    /** Unused 1024-bit key pairs handed back by recycleKeyPair, given out again by getKeyPair. */
    private static final LinkedList m_llPool = new LinkedList();

    private PKIHelper()
    {
    }

    /** A 1024-bit RSA key pair: a recycled unused one if there is one, else a new one. */
    public static KeyPair getKeyPair()
    {
        synchronized (m_llPool)
        {
            if (!m_llPool.isEmpty())
            {
                return (KeyPair)m_llPool.removeFirst();
            }
        }
        return getKeyPair(DEFAULT_KEY_SIZE);
    }

    /** A new 2048-bit RSA key pair. */
    public static KeyPair getKeyPairFor2048()
    {
        return getKeyPair(2048);
    }

    /** A new RSA key pair of the given size in bits. */
    public static KeyPair getKeyPair(int nKeySize)
    {
        try
        {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(nKeySize, m_random);
            return kpg.generateKeyPair();
        }
        catch (NoSuchAlgorithmException nsae)
        {
            throw new IllegalStateException("RSA not available", nsae);
        }
    }

    /**
     * Hands back a 1024-bit key pair from getKeyPair that was not used, so a later getKeyPair
     * returns it instead of making a new one. Pairs of another size, and pairs beyond the pool
     * size, are dropped.
     */
    public static void recycleKeyPair(KeyPair keyPair)
    {
        if (keyPair == null || !(keyPair.getPrivate() instanceof RSAPrivateKey)
            || ((RSAPrivateKey)keyPair.getPrivate()).getModulus().bitLength() != DEFAULT_KEY_SIZE)
        {
            return;
        }
        synchronized (m_llPool)
        {
            if (m_llPool.size() < POOL_SIZE && !m_llPool.contains(keyPair))
            {
                m_llPool.addLast(keyPair);
            }
        }
    }

    /** A self-signed certificate for the key pair, with the given subject (and issuer) name. */
    public static X509Certificate generateCertificate(String szDN, KeyPair keyPair)
    {
        return generateCertificate(szDN, keyPair, null);
    }

    /**
     * A self-signed certificate for the key pair, with the given subject (and issuer) name and the
     * extensions of the map (OID text to value; null for none).
     */
    public static X509Certificate generateCertificate(String szDN, KeyPair keyPair, Map extensions)
    {
        return build(new X500Principal(szDN), szDN, keyPair, keyPair.getPrivate(), extensions);
    }

    /**
     * A certificate for the key pair with the given subject name and extensions (null for none),
     * signed with the signer's private key; its issuer name is the one set by PKIHelper.issuerDN.
     */
    public static X509Certificate generateSignedCertificate(String szSubjectDN, KeyPair keyPair,
        PrivateKey signerKey, Map extensions)
    {
        return build(new X500Principal(ISSUER_DN), szSubjectDN, keyPair, signerKey, extensions);
    }

    /** The private key as PKCS#1 PEM text ("-----BEGIN RSA PRIVATE KEY-----" ...). */
    public static String createRSAPrivateKeyPEM(RSAPrivateKey privateKey)
    {
        try
        {
            byte[] abyPkcs1 = PrivateKeyInfo.getInstance(privateKey.getEncoded()).parsePrivateKey()
                .toASN1Primitive().getEncoded();
            StringWriter sw = new StringWriter();
            PemWriter pw = new PemWriter(sw);
            pw.writeObject(new PemObject("RSA PRIVATE KEY", abyPkcs1));
            pw.close();
            return sw.toString();
        }
        catch (IOException ioe)
        {
            throw new IllegalArgumentException("cannot encode the private key", ioe);
        }
    }

    /**
     * A PKCS#10 certificate request for the certificate's subject name and public key, signed
     * with the private key.
     *
     * @throws IOException if the request cannot be made or signed
     */
    public static PKCS10 generateCSR(X509Certificate cert, PrivateKey privateKey) throws IOException
    {
        try
        {
            PKCS10 pkcs10 = new PKCS10(cert.getPublicKey());
            pkcs10.encodeAndSign(X500Name.asX500Name(cert.getSubjectX500Principal()), privateKey, SIGNATURE_ALGORITHM);
            return pkcs10;
        }
        catch (GeneralSecurityException gse)
        {
            throw new IOException("cannot sign the certificate request: " + gse.getMessage(), gse);
        }
    }

    private static X509Certificate build(X500Principal issuer, String szSubjectDN, KeyPair keyPair,
        PrivateKey signerKey, Map extensions)
    {
        long lNow = System.currentTimeMillis();
        Date dateFrom = new Date(lNow - 24L * 60 * 60 * 1000);
        Date dateTo = new Date(lNow + VALIDITY_YEARS * 365L * 24 * 60 * 60 * 1000);
        try
        {
            BigInteger serial = new BigInteger(63, m_random).add(BigInteger.ONE);
            ContentSigner signer = new JcaContentSignerBuilder(SIGNATURE_ALGORITHM).build(signerKey);
            X509CertificateHolder holder;
            if (extensions == null || extensions.isEmpty())
            {
                holder = new JcaX509v1CertificateBuilder(issuer, serial, dateFrom, dateTo,
                    new X500Principal(szSubjectDN), keyPair.getPublic()).build(signer);
            }
            else
            {
                X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, serial, dateFrom, dateTo,
                    new X500Principal(szSubjectDN), keyPair.getPublic());
                for (Iterator iter = extensions.entrySet().iterator(); iter.hasNext();)
                {
                    Map.Entry entry = (Map.Entry)iter.next();
                    builder.addExtension(new ASN1ObjectIdentifier(String.valueOf(entry.getKey())), false,
                        String.valueOf(entry.getValue()).getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
                holder = builder.build(signer);
            }
            return new JcaX509CertificateConverter().getCertificate(holder);
        }
        catch (CertIOException cioe)
        {
            throw new IllegalArgumentException("invalid certificate extension", cioe);
        }
        catch (OperatorCreationException oce)
        {
            throw new IllegalArgumentException("cannot sign with the key", oce);
        }
        catch (CertificateException ce)
        {
            throw new IllegalStateException("cannot make the certificate", ce);
        }
    }
}
