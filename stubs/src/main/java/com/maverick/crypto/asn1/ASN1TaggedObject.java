/*
 * Replacement for the Maverick SSH library's com.maverick.crypto.asn1.ASN1TaggedObject (no registry serves
 * it): the ASN.1 DER type the SPNEGO sign-in reads or writes. Encoding and decoding are handed on
 * to bouncycastle.
 */
package com.maverick.crypto.asn1;

/** A context-specific tagged ASN.1 value, [n]. */
public abstract class ASN1TaggedObject extends DERObject
{
    private final boolean m_explicit;
    private final int m_tagNo;
    private final DERObject m_obj;

    ASN1TaggedObject(boolean explicit, int tagNo, DERObject obj)
    {
        m_explicit = explicit;
        m_tagNo = tagNo;
        m_obj = obj;
    }

    public int getTagNo()
    {
        return m_tagNo;
    }

    public DERObject getObject()
    {
        return m_obj;
    }

    /** The tagged value for a getInstance(tagged, explicit) of the given type. */
    DERObject getExplicit(boolean explicit, Class type)
    {
        if (!explicit || !m_explicit)
        {
            throw new IllegalArgumentException("Only explicitly tagged values are supported");
        }
        if (!type.isInstance(m_obj))
        {
            throw new IllegalArgumentException("Tagged value is not a " + type.getName());
        }
        return m_obj;
    }

    org.bouncycastle.asn1.ASN1Primitive toBC()
    {
        return new org.bouncycastle.asn1.DERTaggedObject(m_explicit, m_tagNo, m_obj.toBC());
    }
}
