/*
 * Replacement for the Maverick SSH library's com.maverick.crypto.asn1.DERBitString (no registry serves
 * it): the ASN.1 DER type the SPNEGO sign-in reads or writes. Encoding and decoding are handed on
 * to bouncycastle.
 */
package com.maverick.crypto.asn1;

/** A DER-encoded BIT STRING. */
public class DERBitString extends DERObject
{
    private final byte[] m_data;
    private final int m_padBits;

    public DERBitString(byte[] data, int padBits)
    {
        m_data = data.clone();
        m_padBits = padBits;
    }

    /** @param explicit true when explicitly tagged, the only tagging supported here */
    public static DERBitString getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        return (DERBitString) obj.getExplicit(explicit, DERBitString.class);
    }

    public byte[] getBytes()
    {
        return m_data.clone();
    }

    org.bouncycastle.asn1.ASN1Primitive toBC()
    {
        return new org.bouncycastle.asn1.DERBitString(m_data, m_padBits);
    }
}
