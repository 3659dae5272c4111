/*
 * Replacement for the MindTerm SSH2 library's com.mindbright.util.SecureRandomAndPad (no registry serves MindTerm):
 * only the members the SSH clients call. The random numbers come from the JDK.
 */
package com.mindbright.util;

/** A random generator with a second, separately seeded generator for packet padding. */
public class SecureRandomAndPad extends java.security.SecureRandom
{
    private final java.security.SecureRandom m_random;
    private final java.security.SecureRandom m_pad = new java.security.SecureRandom();

    public SecureRandomAndPad(java.security.SecureRandom random)
    {
        super();
        m_random = random;
    }

    public void setSeed(byte[] seed)
    {
        if (m_random != null)
        {
            m_random.setSeed(seed);
        }
    }

    public void nextBytes(byte[] bytes)
    {
        m_random.nextBytes(bytes);
    }

    public void setPadSeed(byte[] seed)
    {
        m_pad.setSeed(seed);
    }

    public void nextPadBytes(byte[] bytes, int off, int len)
    {
        byte[] pad = new byte[len];
        m_pad.nextBytes(pad);
        System.arraycopy(pad, 0, bytes, off, len);
    }
}
