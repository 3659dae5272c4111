/*
 * Replacement for the MindTerm SSH2 library's com.mindbright.ssh2.SSH2PublicKeyFile (no registry serves MindTerm):
 * only the members the SSH clients call. 
 */
package com.mindbright.ssh2;

import com.mindbright.jca.security.PublicKey;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A public key file, in the SECSH form ("---- BEGIN SSH2 PUBLIC KEY ----" with headers) or the
 * OpenSSH one-line form ("ssh-rsa AAAA... comment").
 */
public class SSH2PublicKeyFile
{
    private static final String BEGIN = "---- BEGIN SSH2 PUBLIC KEY ----";
    private static final String END = "---- END SSH2 PUBLIC KEY ----";

    private byte[] m_raw;
    private String m_algorithm;
    private String m_comment = "";

    public SSH2PublicKeyFile()
    {
    }

    /** @throws SSH2Exception if the text is not a public key file */
    public void load(InputStream in) throws IOException, SSH2Exception
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line = reader.readLine();
        while (line != null && line.trim().length() == 0)
        {
            line = reader.readLine();
        }
        if (line == null)
        {
            throw new SSH2Exception("Empty public key file");
        }
        line = line.trim();
        String base64;
        if (line.equals(BEGIN))
        {
            StringBuffer body = new StringBuffer();
            String header = null;
            boolean inHeaders = true;
            while ((line = reader.readLine()) != null && !line.trim().equals(END))
            {
                if (header != null)
                {
                    // continuation of a header ending in a backslash
                    header = header + line.trim();
                }
                else if (inHeaders && line.indexOf(':') > 0)
                {
                    header = line.trim();
                }
                else
                {
                    inHeaders = false;
                    body.append(line.trim());
                }
                if (header != null)
                {
                    if (header.endsWith("\\"))
                    {
                        header = header.substring(0, header.length() - 1);
                        continue;
                    }
                    int colon = header.indexOf(':');
                    if (header.substring(0, colon).trim().equalsIgnoreCase("Comment"))
                    {
                        m_comment = unquote(header.substring(colon + 1).trim());
                    }
                    header = null;
                }
            }
            if (line == null)
            {
                throw new SSH2Exception("Public key file has no end line");
            }
            base64 = body.toString();
        }
        else
        {
            String[] parts = line.split("\\s+", 3);
            if (parts.length < 2)
            {
                throw new SSH2Exception("Unknown public key file format");
            }
            base64 = parts[1];
            m_comment = parts.length > 2 ? parts[2] : "";
        }
        try
        {
            m_raw = Base64.getDecoder().decode(base64);
            DataInputStream blob = new DataInputStream(new ByteArrayInputStream(m_raw));
            m_algorithm = new String(SSH2Signature.readString(blob), StandardCharsets.US_ASCII);
        }
        catch (IllegalArgumentException | IOException e)
        {
            throw new SSH2Exception("Malformed public key: " + e.getMessage(), e);
        }
    }

    /** @return the key type named in the key blob, e.g. "ssh-rsa" */
    public String getAlgorithmName()
    {
        return m_algorithm;
    }

    /** @throws SSH2Exception if the key is not an ssh-rsa key */
    public PublicKey getPublicKey() throws SSH2Exception
    {
        return SSH2Signature.fromPublicKeyBlob(m_raw).getPublicKey();
    }

    public String getComment()
    {
        return m_comment;
    }

    /** @return the key blob in SSH wire form */
    public byte[] getRaw()
    {
        return m_raw.clone();
    }

    private static String unquote(String s)
    {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }
}
