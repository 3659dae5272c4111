/*
 * Replacement for the Maverick SSH library's com.sshtools.publickey.SshKeyPair (no registry serves it): only the members the
 * SSH server calls. 
 */
package com.sshtools.publickey;

import com.maverick.ssh.SshPublicKey;
import com.maverick.ssh.SshRsaPrivateCrtKey;

/** A private key with its public key. */
public class SshKeyPair
{
    private final SshRsaPrivateCrtKey m_privateKey;
    private final SshPublicKey m_publicKey;

    private SshKeyPair(SshRsaPrivateCrtKey privateKey, SshPublicKey publicKey)
    {
        m_privateKey = privateKey;
        m_publicKey = publicKey;
    }

    public static SshKeyPair getKeyPair(SshRsaPrivateCrtKey privateKey, SshPublicKey publicKey)
    {
        return new SshKeyPair(privateKey, publicKey);
    }

    public SshPublicKey getPublicKey()
    {
        return m_publicKey;
    }

    /** @return the pair as a JDK key pair */
    public java.security.KeyPair toJCEKeyPair()
    {
        return new java.security.KeyPair(m_publicKey.getJCEPublicKey(), m_privateKey.getJCEPrivateKey());
    }
}
