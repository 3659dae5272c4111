/*
 * Replacement for the Maverick SSH library's com.maverick.crypto.asn1.ASN1EncodableVector (no registry serves
 * it): the ASN.1 DER type the SPNEGO sign-in reads or writes. Encoding and decoding are handed on
 * to bouncycastle.
 */
package com.maverick.crypto.asn1;

import java.util.ArrayList;
import java.util.List;

/** An ordered list of ASN.1 values, the fields of a sequence. */
public class ASN1EncodableVector
{
    private final List m_objects = new ArrayList();

    public ASN1EncodableVector()
    {
    }

    public void add(DERObject obj)
    {
        m_objects.add(obj);
    }

    public DERObject get(int i)
    {
        return (DERObject) m_objects.get(i);
    }

    public int size()
    {
        return m_objects.size();
    }
}
