/*
 * Replacement for the Maverick SSH library's com.sshtools.publickey.SshPublicKeyFileFactory (no registry serves it): only the members the
 * SSH server calls. 
 */
package com.sshtools.publickey;

import com.maverick.ssh.SshPublicKey;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Writes public keys in the public key file formats. */
public final class SshPublicKeyFileFactory
{
    /** OpenSSH one-line format: "ssh-rsa AAAA... comment" */
    public static final int OPENSSH_FORMAT = 0;
    /** SECSH (RFC 4716) format: "---- BEGIN SSH2 PUBLIC KEY ----" */
    public static final int SECSH_FORMAT = 1;

    private SshPublicKeyFileFactory()
    {
    }

    /** @throws IOException if the format is not one of those above */
    public static SshPublicKeyFile create(SshPublicKey key, String comment, int format) throws IOException
    {
        final String text;
        String base64 = Base64.getEncoder().encodeToString(key.getEncoded());
        if (format == OPENSSH_FORMAT)
        {
            text = key.getAlgorithm() + " " + base64
                + (comment == null || comment.length() == 0 ? "" : " " + comment) + "\n";
        }
        else if (format == SECSH_FORMAT)
        {
            StringBuffer sb = new StringBuffer("---- BEGIN SSH2 PUBLIC KEY ----\n");
            if (comment != null && comment.length() > 0)
            {
                sb.append("Comment: \"").append(comment).append("\"\n");
            }
            for (int i = 0; i < base64.length(); i += 70)
            {
                sb.append(base64, i, Math.min(base64.length(), i + 70)).append('\n');
            }
            text = sb.append("---- END SSH2 PUBLIC KEY ----\n").toString();
        }
        else
        {
            throw new IOException("Unsupported public key file format " + format);
        }
        return new SshPublicKeyFile()
        {
            public byte[] getFormattedKey()
            {
                return text.getBytes(StandardCharsets.US_ASCII);
            }
        };
    }
}
