/*
 * Replacement for the MindTerm SSH2 library's com.mindbright.ssh2.SSH2AuthPublicKey (no registry serves MindTerm):
 * only the members the SSH clients call. 
 */
package com.mindbright.ssh2;

/** The "publickey" user authentication method, with the key pair in a signature object. */
public class SSH2AuthPublicKey
{
    private final SSH2Signature m_signature;

    public SSH2AuthPublicKey(SSH2Signature signature)
    {
        m_signature = signature;
    }

    SSH2Signature getSignature()
    {
        return m_signature;
    }
}
