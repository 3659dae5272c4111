package com.valtarex.dsview.server.service.dialup.otp;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * A one-time password of the S/KEY system (RFC 2289): the seed and the pass phrase are hashed
 * (MD5, or MD4) and folded to 64 bits, and that is hashed and folded again as many times as the
 * sequence number says. toString gives the result as 16 hex digits, a form RFC 2289 servers
 * accept.
 */
public class OTP
{
    private final int m_nSequence;

    private final String m_szSeed;

    private final String m_szPassPhrase;

    private final int m_nHash;

    private byte[] m_abyResult;

    /**
     * @param nHash 5 for MD5, 4 for MD4
     */
    public OTP(int nSequence, String szSeed, String szPassPhrase, int nHash)
    {
        m_nSequence = nSequence;
        m_szSeed = szSeed;
        m_szPassPhrase = szPassPhrase;
        m_nHash = nHash;
    }

    /**
     * Computes the one-time password.
     */
    public void calc() throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        byte[] aby = fold(hash((m_szSeed + m_szPassPhrase).getBytes("US-ASCII")));
        for (int n = 0; n < m_nSequence; n++)
        {
            aby = fold(hash(aby));
        }
        m_abyResult = aby;
    }

    private byte[] hash(byte[] abyData) throws NoSuchAlgorithmException
    {
        if (m_nHash == 4)
        {
            MD4Digest md4 = new MD4Digest();
            md4.update(abyData, 0, abyData.length);
            byte[] abyOut = new byte[md4.getDigestSize()];
            md4.doFinal(abyOut, 0);
            return abyOut;
        }
        return MessageDigest.getInstance("MD5").digest(abyData);
    }

    /**
     * The 128 bit digest folded to 64 bits: the first half exclusive-or the second.
     */
    private static byte[] fold(byte[] abyDigest)
    {
        byte[] aby = new byte[8];
        for (int n = 0; n < 8; n++)
        {
            aby[n] = (byte) (abyDigest[n] ^ abyDigest[n + 8]);
        }
        return aby;
    }

    /**
     * The one-time password as 16 upper-case hex digits; empty before calc.
     */
    public String toString()
    {
        if (m_abyResult == null)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder(16);
        for (int n = 0; n < m_abyResult.length; n++)
        {
            sb.append(String.format("%02X", m_abyResult[n] & 0xff));
        }
        return sb.toString();
    }
}
