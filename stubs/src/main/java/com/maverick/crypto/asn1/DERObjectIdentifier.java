/*
 * Replacement for the Maverick SSH library's com.maverick.crypto.asn1.DERObjectIdentifier (no registry serves
 * it): the ASN.1 DER type the SPNEGO sign-in reads or writes. Encoding and decoding are handed on
 * to bouncycastle.
 */
package com.maverick.crypto.asn1;

/** A DER-encoded OBJECT IDENTIFIER. */
public class DERObjectIdentifier extends DERObject
{
    private final String m_id;

    /**
     * @param id the dotted form, e.g. "1.3.6.1.5.5.2"
     * @throws IllegalArgumentException if it is not a valid object identifier
     */
    public DERObjectIdentifier(String id)
    {
        m_id = new org.bouncycastle.asn1.ASN1ObjectIdentifier(id).getId();
    }

    /** @param explicit true when explicitly tagged, the only tagging supported here */
    public static DERObjectIdentifier getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        return (DERObjectIdentifier) obj.getExplicit(explicit, DERObjectIdentifier.class);
    }

    public String getId()
    {
        return m_id;
    }

    org.bouncycastle.asn1.ASN1Primitive toBC()
    {
        return new org.bouncycastle.asn1.ASN1ObjectIdentifier(m_id);
    }
}
