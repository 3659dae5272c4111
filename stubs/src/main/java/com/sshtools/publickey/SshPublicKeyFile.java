/*
 * Replacement for the Maverick SSH library's com.sshtools.publickey.SshPublicKeyFile (no registry serves it): only the members the
 * SSH server calls. 
 */
package com.sshtools.publickey;

/** A public key written in one of the public key file formats. */
public interface SshPublicKeyFile
{
    /** @return the file's content */
    byte[] getFormattedKey();
}
