/*
 * Replacement for the Maverick SSH library's com.maverick.ssh.SshRsaPrivateCrtKey (no registry serves it): only the members the
 * SSH server calls. 
 */
package com.maverick.ssh;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPrivateCrtKeySpec;

/** An RSA private key in Chinese-remainder form. */
public class SshRsaPrivateCrtKey
{
    private final RSAPrivateCrtKey m_key;

    /**
     * @throws IllegalArgumentException if the values are not an RSA key
     */
    public SshRsaPrivateCrtKey(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent,
        BigInteger primeP, BigInteger primeQ, BigInteger crtCoefficient)
    {
        BigInteger primeExponentP = privateExponent.mod(primeP.subtract(BigInteger.ONE));
        BigInteger primeExponentQ = privateExponent.mod(primeQ.subtract(BigInteger.ONE));
        try
        {
            m_key = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(
                new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, primeP, primeQ,
                    primeExponentP, primeExponentQ, crtCoefficient));
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalArgumentException("Invalid RSA private key: " + e.getMessage(), e);
        }
    }

    /** @return the key as a JDK key */
    public java.security.PrivateKey getJCEPrivateKey()
    {
        return m_key;
    }
}
