/*
 * Replacement for the Maverick SSH library's com.maverick.ssh2.Ssh2RsaPublicKey (no registry serves it): only the members the
 * SSH server calls. 
 */
package com.maverick.ssh2;

import com.maverick.ssh.SshPublicKey;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;

/** An ssh-rsa public key: modulus and public exponent. */
public class Ssh2RsaPublicKey implements SshPublicKey
{
    private final BigInteger m_modulus;
    private final BigInteger m_publicExponent;

    public Ssh2RsaPublicKey(BigInteger modulus, BigInteger publicExponent)
    {
        m_modulus = modulus;
        m_publicExponent = publicExponent;
    }

    public BigInteger getModulus()
    {
        return m_modulus;
    }

    public BigInteger getPublicExponent()
    {
        return m_publicExponent;
    }

    public String getAlgorithm()
    {
        return "ssh-rsa";
    }

    /** @return the blob: string "ssh-rsa", mpint e, mpint n */
    public byte[] getEncoded()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            byte[][] fields = {getAlgorithm().getBytes(StandardCharsets.US_ASCII),
                m_publicExponent.toByteArray(), m_modulus.toByteArray()};
            for (int i = 0; i < fields.length; i++)
            {
                out.writeInt(fields[i].length);
                out.write(fields[i]);
            }
            return bytes.toByteArray();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public java.security.PublicKey getJCEPublicKey()
    {
        try
        {
            return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(m_modulus, m_publicExponent));
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException("Invalid RSA public key: " + e.getMessage(), e);
        }
    }
}
