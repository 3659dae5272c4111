/*
 * Replacement for the Maverick SSH library's com.maverick.crypto.asn1.ASN1OctetString (no registry serves
 * it): the ASN.1 DER type the SPNEGO sign-in reads or writes. Encoding and decoding are handed on
 * to bouncycastle.
 */
package com.maverick.crypto.asn1;

/** An ASN.1 OCTET STRING. */
public abstract class ASN1OctetString extends DERObject
{
    private final byte[] m_octets;

    ASN1OctetString(byte[] octets)
    {
        m_octets = octets.clone();
    }

    /** @param explicit true when explicitly tagged, the only tagging supported here */
    public static ASN1OctetString getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        return (ASN1OctetString) obj.getExplicit(explicit, ASN1OctetString.class);
    }

    public byte[] getOctets()
    {
        return m_octets.clone();
    }

    org.bouncycastle.asn1.ASN1Primitive toBC()
    {
        return new org.bouncycastle.asn1.DEROctetString(m_octets);
    }
}
