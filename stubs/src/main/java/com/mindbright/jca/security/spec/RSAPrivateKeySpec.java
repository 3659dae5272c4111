/*
 * Replacement for the MindTerm SSH2 library's com.mindbright.jca.security.spec.RSAPrivateKeySpec (no registry serves MindTerm):
 * only the members the SSH clients call. Handed on to the JDK's java.security.spec.
 */
package com.mindbright.jca.security.spec;

import java.math.BigInteger;

/** An RSA private key given by its modulus and private exponent. */
public class RSAPrivateKeySpec extends java.security.spec.RSAPrivateKeySpec
{
    public RSAPrivateKeySpec(BigInteger modulus, BigInteger privateExponent)
    {
        super(modulus, privateExponent);
    }
}
