/*
 * Replacement for the MindTerm SSH2 library's com.mindbright.security.publickey.RSAPublicKey (no registry serves MindTerm):
 * only the members the SSH clients call. Handed on to the JDK's java.security.KeyFactory for its encoding.
 */
package com.mindbright.security.publickey;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;

/** An RSA public key: modulus and public exponent. */
public class RSAPublicKey implements com.mindbright.jca.security.interfaces.RSAPublicKey
{
    private final BigInteger m_modulus;
    private final BigInteger m_publicExponent;

    public RSAPublicKey(BigInteger modulus, BigInteger publicExponent)
    {
        m_modulus = modulus;
        m_publicExponent = publicExponent;
    }

    public BigInteger getModulus()
    {
        return m_modulus;
    }

    public BigInteger getPublicExponent()
    {
        return m_publicExponent;
    }

    public String getAlgorithm()
    {
        return "RSA";
    }

    public String getFormat()
    {
        return "X.509";
    }

    /** @return the X.509 SubjectPublicKeyInfo encoding, or null if the key is invalid */
    public byte[] getEncoded()
    {
        try
        {
            return KeyFactory.getInstance("RSA")
                .generatePublic(new RSAPublicKeySpec(m_modulus, m_publicExponent)).getEncoded();
        }
        catch (GeneralSecurityException e)
        {
            return null;
        }
    }
}
