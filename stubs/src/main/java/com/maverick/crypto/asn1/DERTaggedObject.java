/*
 * Replacement for the Maverick SSH library's com.maverick.crypto.asn1.DERTaggedObject (no registry serves
 * it): the ASN.1 DER type the SPNEGO sign-in reads or writes. Encoding and decoding are handed on
 * to bouncycastle.
 */
package com.maverick.crypto.asn1;

/** A DER-encoded context-specific tagged value. */
public class DERTaggedObject extends ASN1TaggedObject
{
    public DERTaggedObject(boolean explicit, int tagNo, DERObject obj)
    {
        super(explicit, tagNo, obj);
    }
}
