/*
 * Replacement for the Maverick SSH library's com.maverick.crypto.asn1.DERUnknownTag (no registry serves
 * it): the ASN.1 DER type the SPNEGO sign-in reads or writes. Encoding and decoding are handed on
 * to bouncycastle.
 */
package com.maverick.crypto.asn1;

import java.io.IOException;

/** A value of a type not otherwise known here, kept as its tag and content octets. */
public class DERUnknownTag extends DERObject
{
    private final int m_tag;
    private final byte[] m_data;

    /** @param tag the identifier octet, e.g. 0x60 for [APPLICATION 0] constructed */
    public DERUnknownTag(int tag, byte[] data)
    {
        m_tag = tag;
        m_data = data.clone();
    }

    public int getTag()
    {
        return m_tag;
    }

    public byte[] getData()
    {
        return m_data.clone();
    }

    /** Splits a DER encoding with a one-octet tag and a definite length into tag and content. */
    static DERUnknownTag fromEncoding(byte[] enc) throws IOException
    {
        if (enc.length < 2 || (enc[0] & 0x1f) == 0x1f)
        {
            throw new IOException("Unsupported ASN.1 tag");
        }
        int pos = 1;
        int len = enc[pos++] & 0xff;
        if (len > 0x7f)
        {
            int n = len & 0x7f;
            if (n == 0 || n > 4 || pos + n > enc.length)
            {
                throw new IOException("Unsupported ASN.1 length");
            }
            len = 0;
            for (int i = 0; i < n; i++)
            {
                len = (len << 8) | (enc[pos++] & 0xff);
            }
        }
        if (len < 0 || pos + len != enc.length)
        {
            throw new IOException("Bad ASN.1 length");
        }
        byte[] data = new byte[len];
        System.arraycopy(enc, pos, data, 0, len);
        return new DERUnknownTag(enc[0] & 0xff, data);
    }

    org.bouncycastle.asn1.ASN1Primitive toBC()
    {
        int len = m_data.length;
        byte[] lenBytes;
        if (len < 0x80)
        {
            lenBytes = new byte[] {(byte) len};
        }
        else
        {
            int n = len > 0xffffff ? 4 : len > 0xffff ? 3 : len > 0xff ? 2 : 1;
            lenBytes = new byte[n + 1];
            lenBytes[0] = (byte) (0x80 | n);
            for (int i = 0; i < n; i++)
            {
                lenBytes[n - i] = (byte) (len >>> (8 * i));
            }
        }
        byte[] enc = new byte[1 + lenBytes.length + len];
        enc[0] = (byte) m_tag;
        System.arraycopy(lenBytes, 0, enc, 1, lenBytes.length);
        System.arraycopy(m_data, 0, enc, 1 + lenBytes.length, len);
        try
        {
            return org.bouncycastle.asn1.ASN1Primitive.fromByteArray(enc);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot encode tag " + m_tag + ": " + e.getMessage());
        }
    }
}
