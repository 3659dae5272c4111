/*
 * Replacement for the Maverick SSH library's com.maverick.crypto.asn1.DEROctetString (no registry serves
 * it): the ASN.1 DER type the SPNEGO sign-in reads or writes. Encoding and decoding are handed on
 * to bouncycastle.
 */
package com.maverick.crypto.asn1;

/** A DER-encoded OCTET STRING. */
public class DEROctetString extends ASN1OctetString
{
    public DEROctetString(byte[] octets)
    {
        super(octets);
    }
}
