/*
 * Replacement for the Maverick SSH library's com.maverick.crypto.asn1.DERObject (no registry serves
 * it): the ASN.1 DER type the SPNEGO sign-in reads or writes. Encoding and decoding are handed on
 * to bouncycastle.
 */
package com.maverick.crypto.asn1;

import java.io.IOException;

/** An ASN.1 value. */
public abstract class DERObject
{
    /** @return the value as a bouncycastle object */
    abstract org.bouncycastle.asn1.ASN1Primitive toBC();

    /** @return the DER encoding of the value */
    public byte[] getEncoded() throws IOException
    {
        return toBC().getEncoded(org.bouncycastle.asn1.ASN1Encoding.DER);
    }

    /** @return the value as read by bouncycastle, in the types of this package */
    static DERObject fromBC(org.bouncycastle.asn1.ASN1Primitive p) throws IOException
    {
        if (p instanceof org.bouncycastle.asn1.ASN1ObjectIdentifier)
        {
            return new DERObjectIdentifier(((org.bouncycastle.asn1.ASN1ObjectIdentifier) p).getId());
        }
        if (p instanceof org.bouncycastle.asn1.ASN1OctetString)
        {
            return new DEROctetString(((org.bouncycastle.asn1.ASN1OctetString) p).getOctets());
        }
        if (p instanceof org.bouncycastle.asn1.ASN1BitString)
        {
            org.bouncycastle.asn1.ASN1BitString bits = (org.bouncycastle.asn1.ASN1BitString) p;
            return new DERBitString(bits.getBytes(), bits.getPadBits());
        }
        if (p instanceof org.bouncycastle.asn1.ASN1Enumerated)
        {
            return new DEREnumerated(((org.bouncycastle.asn1.ASN1Enumerated) p).getValue());
        }
        if (p instanceof org.bouncycastle.asn1.ASN1Sequence)
        {
            org.bouncycastle.asn1.ASN1Sequence seq = (org.bouncycastle.asn1.ASN1Sequence) p;
            ASN1EncodableVector v = new ASN1EncodableVector();
            for (int i = 0; i < seq.size(); i++)
            {
                v.add(fromBC(seq.getObjectAt(i).toASN1Primitive()));
            }
            return new DERSequence(v);
        }
        if (p instanceof org.bouncycastle.asn1.ASN1TaggedObject)
        {
            org.bouncycastle.asn1.ASN1TaggedObject t = (org.bouncycastle.asn1.ASN1TaggedObject) p;
            if (t.getTagClass() == org.bouncycastle.asn1.BERTags.CONTEXT_SPECIFIC && t.isExplicit())
            {
                return new DERTaggedObject(true, t.getTagNo(), fromBC(t.getObject()));
            }
        }
        return DERUnknownTag.fromEncoding(p.getEncoded(org.bouncycastle.asn1.ASN1Encoding.DER));
    }
}
