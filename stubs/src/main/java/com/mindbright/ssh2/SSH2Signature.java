/*
 * Replacement for the MindTerm SSH2 library's com.mindbright.ssh2.SSH2Signature (no registry serves MindTerm):
 * only the members the SSH clients call. Signing is handed on to the JDK's java.security.Signature; ssh-rsa only.
 */
package com.mindbright.ssh2;

import com.mindbright.jca.security.PrivateKey;
import com.mindbright.jca.security.PublicKey;
import com.mindbright.security.publickey.RSAPublicKey;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;

/** An SSH2 public key algorithm: the key pair of one side, or the host key a server presented. */
public class SSH2Signature
{
    public static final String SSH_RSA = "ssh-rsa";

    private final String m_algorithm;
    private PrivateKey m_privateKey;
    private PublicKey m_publicKey;
    private byte[] m_publicKeyBlob;

    private SSH2Signature(String algorithm)
    {
        m_algorithm = algorithm;
    }

    /** @throws SSH2Exception for any algorithm but ssh-rsa */
    public static SSH2Signature getInstance(String algorithm) throws SSH2Exception
    {
        // Any other algorithm throws here, unlike MindTerm, whose getInstance also returns ssh-dss
        // signatures.
        if (!SSH_RSA.equals(algorithm))
        {
            throw new SSH2Exception("Unsupported public key algorithm: " + algorithm);
        }
        return new SSH2Signature(algorithm);
    }

    /** @return the host key in a server's public key blob ("ssh-rsa", e, n) */
    static SSH2Signature fromPublicKeyBlob(byte[] blob)
    {
        SSH2Signature sig = new SSH2Signature(SSH_RSA);
        sig.m_publicKeyBlob = blob.clone();
        return sig;
    }

    public String getAlgorithmName()
    {
        return m_algorithm;
    }

    public void initSign(PrivateKey privateKey) throws SSH2Exception
    {
        if (!(privateKey instanceof java.security.interfaces.RSAPrivateKey))
        {
            throw new SSH2Exception(SSH_RSA + " needs an RSA private key");
        }
        m_privateKey = privateKey;
    }

    public void setPublicKey(PublicKey publicKey) throws SSH2Exception
    {
        if (!(publicKey instanceof java.security.interfaces.RSAPublicKey))
        {
            throw new SSH2Exception(SSH_RSA + " needs an RSA public key");
        }
        m_publicKey = publicKey;
        java.security.interfaces.RSAPublicKey rsa = (java.security.interfaces.RSAPublicKey) publicKey;
        m_publicKeyBlob = rsaBlob(rsa.getPublicExponent(), rsa.getModulus());
    }

    /** @throws SSH2Exception if there is no key or the blob is not an ssh-rsa key */
    public PublicKey getPublicKey() throws SSH2Exception
    {
        if (m_publicKey == null)
        {
            if (m_publicKeyBlob == null)
            {
                throw new SSH2Exception("No public key");
            }
            try
            {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(m_publicKeyBlob));
                String type = new String(readString(in), StandardCharsets.US_ASCII);
                if (!SSH_RSA.equals(type))
                {
                    throw new SSH2Exception("Unsupported host key type: " + type);
                }
                BigInteger e = new BigInteger(readString(in));
                BigInteger n = new BigInteger(readString(in));
                m_publicKey = new RSAPublicKey(n, e);
            }
            catch (IOException ioe)
            {
                throw new SSH2Exception("Malformed public key blob", ioe);
            }
        }
        return m_publicKey;
    }

    /** @return the public key in SSH wire form */
    public byte[] getPublicKeyBlob() throws SSH2Exception
    {
        if (m_publicKeyBlob == null)
        {
            throw new SSH2Exception("No public key");
        }
        return m_publicKeyBlob.clone();
    }

    /** @return the ssh-rsa signature blob ("ssh-rsa", SHA-1 RSA signature) of the data */
    public byte[] sign(byte[] data) throws SSH2Exception
    {
        if (m_privateKey == null)
        {
            throw new SSH2Exception("Not initialized for signing");
        }
        try
        {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(m_privateKey);
            s.update(data);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            writeString(out, SSH_RSA.getBytes(StandardCharsets.US_ASCII));
            writeString(out, s.sign());
            return bytes.toByteArray();
        }
        catch (GeneralSecurityException | IOException e)
        {
            throw new SSH2Exception("Signing failed: " + e.getMessage(), e);
        }
    }

    static byte[] rsaBlob(BigInteger e, BigInteger n)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            writeString(out, SSH_RSA.getBytes(StandardCharsets.US_ASCII));
            writeString(out, e.toByteArray());
            writeString(out, n.toByteArray());
            return bytes.toByteArray();
        }
        catch (IOException ioe)
        {
            throw new IllegalStateException(ioe);
        }
    }

    static byte[] readString(DataInputStream in) throws IOException
    {
        int len = in.readInt();
        if (len < 0 || len > in.available())
        {
            throw new IOException("Bad string length " + len);
        }
        byte[] b = new byte[len];
        in.readFully(b);
        return b;
    }

    private static void writeString(DataOutputStream out, byte[] b) throws IOException
    {
        out.writeInt(b.length);
        out.write(b);
    }
}
