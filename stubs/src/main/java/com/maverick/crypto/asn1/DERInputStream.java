/*
 * Replacement for the Maverick SSH library's com.maverick.crypto.asn1.DERInputStream (no registry serves
 * it): the ASN.1 DER type the SPNEGO sign-in reads or writes. Encoding and decoding are handed on
 * to bouncycastle.
 */
package com.maverick.crypto.asn1;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads DER-encoded values one after the other from a stream. */
public class DERInputStream extends FilterInputStream
{
    private final org.bouncycastle.asn1.ASN1InputStream m_in;

    public DERInputStream(InputStream in)
    {
        super(in);
        m_in = new org.bouncycastle.asn1.ASN1InputStream(in);
    }

    /**
     * @return the next value, or null at the end of the stream
     * @throws IOException if the stream holds no well-formed value
     */
    public DERObject readObject() throws IOException
    {
        org.bouncycastle.asn1.ASN1Primitive p = m_in.readObject();
        return p == null ? null : DERObject.fromBC(p);
    }
}
