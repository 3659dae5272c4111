/*
 * Replacement for the MindTerm SSH2 library's com.mindbright.jca.security.SecureRandom (no registry serves MindTerm):
 * only the members the SSH clients call. Handed on to the JDK's java.security.SecureRandom.
 */
package com.mindbright.jca.security;

/** A cryptographically strong random number generator. */
public class SecureRandom extends java.security.SecureRandom
{
    public SecureRandom()
    {
        super();
    }

    /** @param seed seed added to the generator's own */
    public SecureRandom(byte[] seed)
    {
        super(seed);
    }
}
