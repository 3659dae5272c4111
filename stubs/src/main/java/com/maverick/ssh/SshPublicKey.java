/*
 * Replacement for the Maverick SSH library's com.maverick.ssh.SshPublicKey (no registry serves it): only the members the
 * SSH server calls. 
 */
package com.maverick.ssh;

/** An SSH public key. */
public interface SshPublicKey
{
    /** @return the SSH algorithm name, e.g. "ssh-rsa" */
    String getAlgorithm();

    /** @return the key in SSH wire form */
    byte[] getEncoded();

    /** @return the key as a JDK key */
    java.security.PublicKey getJCEPublicKey();
}
