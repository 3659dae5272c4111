/*
 * Replacement for the MindTerm SSH2 library's com.mindbright.jca.security.interfaces.RSAPublicKey (no registry serves MindTerm):
 * only the members the SSH clients call. Keys are those of the JDK's java.security.
 */
package com.mindbright.jca.security.interfaces;

import com.mindbright.jca.security.PublicKey;

/** An RSA public key: modulus and public exponent. */
public interface RSAPublicKey extends PublicKey, java.security.interfaces.RSAPublicKey
{
}
