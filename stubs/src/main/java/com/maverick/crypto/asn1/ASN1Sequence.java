/*
 * Replacement for the Maverick SSH library's com.maverick.crypto.asn1.ASN1Sequence (no registry serves
 * it): the ASN.1 DER type the SPNEGO sign-in reads or writes. Encoding and decoding are handed on
 * to bouncycastle.
 */
package com.maverick.crypto.asn1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/** An ASN.1 SEQUENCE. */
public abstract class ASN1Sequence extends DERObject
{
    private final List m_objects = new ArrayList();

    ASN1Sequence(ASN1EncodableVector v)
    {
        for (int i = 0; i < v.size(); i++)
        {
            m_objects.add(v.get(i));
        }
    }

    /**
     * @param explicit true when the sequence is explicitly tagged, the only tagging supported here
     * @throws IllegalArgumentException if the tagged value is not a sequence
     */
    public static ASN1Sequence getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        return (ASN1Sequence) obj.getExplicit(explicit, ASN1Sequence.class);
    }

    public Enumeration getObjects()
    {
        return Collections.enumeration(m_objects);
    }

    public DERObject getObjectAt(int index)
    {
        return (DERObject) m_objects.get(index);
    }

    public int size()
    {
        return m_objects.size();
    }

    org.bouncycastle.asn1.ASN1Primitive toBC()
    {
        org.bouncycastle.asn1.ASN1EncodableVector v = new org.bouncycastle.asn1.ASN1EncodableVector();
        for (int i = 0; i < m_objects.size(); i++)
        {
            v.add(((DERObject) m_objects.get(i)).toBC());
        }
        return new org.bouncycastle.asn1.DERSequence(v);
    }
}
