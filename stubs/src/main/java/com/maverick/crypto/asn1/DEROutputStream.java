/*
 * Replacement for the Maverick SSH library's com.maverick.crypto.asn1.DEROutputStream (no registry serves
 * it): the ASN.1 DER type the SPNEGO sign-in reads or writes. Encoding and decoding are handed on
 * to bouncycastle.
 */
package com.maverick.crypto.asn1;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes values DER-encoded to a stream. */
public class DEROutputStream extends FilterOutputStream
{
    public DEROutputStream(OutputStream out)
    {
        super(out);
    }

    public void writeObject(DERObject obj) throws IOException
    {
        out.write(obj.getEncoded());
    }
}
