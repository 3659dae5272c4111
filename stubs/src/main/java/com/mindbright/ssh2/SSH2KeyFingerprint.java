/*
 * Replacement for the MindTerm SSH2 library's com.mindbright.ssh2.SSH2KeyFingerprint (no registry serves MindTerm):
 * only the members the SSH clients call. 
 */
package com.mindbright.ssh2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Fingerprints of public key blobs. */
public final class SSH2KeyFingerprint
{
    private static final char[] VOWELS = "aeiouy".toCharArray();
    private static final char[] CONSONANTS = "bcdfghklmnprstvzx".toCharArray();

    private SSH2KeyFingerprint()
    {
    }

    /** @return the SHA-1 digest of the blob in Bubble Babble form, e.g. "xesaf-...-xux" */
    public static String bubbleBabble(byte[] blob)
    {
        return bubbleBabbleEncode(digest("SHA-1", blob));
    }

    /** @return the MD5 digest of the blob as colon-separated hex, e.g. "a1:b2:..." */
    public static String md5Hex(byte[] blob)
    {
        byte[] d = digest("MD5", blob);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < d.length; i++)
        {
            if (i > 0)
            {
                sb.append(':');
            }
            sb.append(Character.forDigit((d[i] >> 4) & 0xf, 16)).append(Character.forDigit(d[i] & 0xf, 16));
        }
        return sb.toString();
    }

    private static byte[] digest(String algorithm, byte[] data)
    {
        try
        {
            return MessageDigest.getInstance(algorithm).digest(data);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(algorithm + " missing from the JDK", e);
        }
    }

    private static String bubbleBabbleEncode(byte[] d)
    {
        StringBuffer sb = new StringBuffer("x");
        int seed = 1;
        int rounds = d.length / 2 + 1;
        for (int i = 0; i < rounds; i++)
        {
            if (i + 1 < rounds || d.length % 2 != 0)
            {
                int b1 = d[2 * i] & 0xff;
                sb.append(VOWELS[(((b1 >> 6) & 3) + seed) % 6]);
                sb.append(CONSONANTS[(b1 >> 2) & 15]);
                sb.append(VOWELS[((b1 & 3) + seed / 6) % 6]);
                if (i + 1 < rounds)
                {
                    int b2 = d[2 * i + 1] & 0xff;
                    sb.append(CONSONANTS[(b2 >> 4) & 15]).append('-').append(CONSONANTS[b2 & 15]);
                    seed = (seed * 5 + b1 * 7 + b2) % 36;
                }
            }
            else
            {
                sb.append(VOWELS[seed % 6]).append(CONSONANTS[16]).append(VOWELS[seed / 6]);
            }
        }
        return sb.append('x').toString();
    }
}
