/*
 * Replacement for the Maverick SSH library's com.maverick.crypto.asn1.DEREnumerated (no registry serves
 * it): the ASN.1 DER type the SPNEGO sign-in reads or writes. Encoding and decoding are handed on
 * to bouncycastle.
 */
package com.maverick.crypto.asn1;

import java.math.BigInteger;

/** A DER-encoded ENUMERATED. */
public class DEREnumerated extends DERObject
{
    private final BigInteger m_value;

    public DEREnumerated(int value)
    {
        this(BigInteger.valueOf(value));
    }

    public DEREnumerated(BigInteger value)
    {
        m_value = value;
    }

    /** @param explicit true when explicitly tagged, the only tagging supported here */
    public static DEREnumerated getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        return (DEREnumerated) obj.getExplicit(explicit, DEREnumerated.class);
    }

    public BigInteger getValue()
    {
        return m_value;
    }

    org.bouncycastle.asn1.ASN1Primitive toBC()
    {
        return new org.bouncycastle.asn1.ASN1Enumerated(m_value);
    }
}
