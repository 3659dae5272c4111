/*
 * Replacement for the MindTerm SSH2 library's com.mindbright.jca.security.KeyFactory (no registry serves MindTerm):
 * only the members the SSH clients call. Handed on to the JDK's java.security.KeyFactory; RSA only.
 */
package com.mindbright.jca.security;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/** Builds keys from key specifications. */
public class KeyFactory
{
    private final java.security.KeyFactory m_factory;

    private KeyFactory(java.security.KeyFactory factory)
    {
        m_factory = factory;
    }

    /** @throws NoSuchAlgorithmException for any algorithm but RSA */
    public static KeyFactory getInstance(String algorithm) throws NoSuchAlgorithmException
    {
        if (!"RSA".equalsIgnoreCase(algorithm))
        {
            throw new NoSuchAlgorithmException(algorithm + " keys are not supported");
        }
        return new KeyFactory(java.security.KeyFactory.getInstance("RSA"));
    }

    public PrivateKey generatePrivate(KeySpec spec) throws InvalidKeySpecException
    {
        return new RSAPrivate((java.security.interfaces.RSAPrivateKey) m_factory.generatePrivate(spec));
    }

    /** An RSA private key of the JDK seen as one of this package. */
    private static final class RSAPrivate implements PrivateKey, java.security.interfaces.RSAPrivateKey
    {
        private final java.security.interfaces.RSAPrivateKey m_key;

        RSAPrivate(java.security.interfaces.RSAPrivateKey key)
        {
            m_key = key;
        }

        public BigInteger getModulus()
        {
            return m_key.getModulus();
        }

        public BigInteger getPrivateExponent()
        {
            return m_key.getPrivateExponent();
        }

        public String getAlgorithm()
        {
            return m_key.getAlgorithm();
        }

        public String getFormat()
        {
            return m_key.getFormat();
        }

        public byte[] getEncoded()
        {
            return m_key.getEncoded();
        }
    }
}
