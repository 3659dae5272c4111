/*
 * Stand-in for the Theorem TACACS+ client library's com.theorem.tacacs.util.Util (no registry serves
 * it; the TACACS+ sign-in client is not rebuilt in this build).
 */
package com.theorem.tacacs.util;

import java.nio.charset.StandardCharsets;

/** Text conversions of the TACACS+ client. */
public final class Util
{
    private Util()
    {
    }

    /** @return the text as US-ASCII bytes (characters outside ASCII become '?') */
    public static byte[] toASCII(String text)
    {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    /** @return the US-ASCII bytes as text */
    public static String toASCII(byte[] data)
    {
        return new String(data, StandardCharsets.US_ASCII);
    }
}
