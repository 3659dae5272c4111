/*
 * Replacement for the Maverick SSH library's com.maverick.crypto.asn1.DERSequence (no registry serves
 * it): the ASN.1 DER type the SPNEGO sign-in reads or writes. Encoding and decoding are handed on
 * to bouncycastle.
 */
package com.maverick.crypto.asn1;

/** A DER-encoded SEQUENCE. */
public class DERSequence extends ASN1Sequence
{
    public DERSequence(ASN1EncodableVector v)
    {
        super(v);
    }
}
