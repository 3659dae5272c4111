/*
 * Stand-in for the Theorem TACACS+ client library's com.theorem.tacacs.AuthenticationPacket (no registry serves
 * it; the TACACS+ sign-in client is not rebuilt in this build).
 */
package com.theorem.tacacs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import com.theorem.tacacs.util.Util;

/** A TACACS+ authentication reply, and the builders of the CHAP and MS-CHAP request data. */
public class AuthenticationPacket
{
    private static final String[] STATUS_NAMES =
        {"UNKNOWN", "PASS", "FAIL", "GETDATA", "GETUSER", "GETPASS", "RESTART", "ERROR"};
    private static final SecureRandom RANDOM = new SecureRandom();

    private int m_status = 0;

    public AuthenticationPacket()
    {
    }

    /** @return the reply status: 1 PASS, 2 FAIL, 3 GETDATA, 4 GETUSER, 5 GETPASS, 6 RESTART, 7 ERROR, 0x21 FOLLOW */
    public int getStatus()
    {
        return m_status;
    }

    public String getStatusName(int status)
    {
        if (status == 0x21)
        {
            return "FOLLOW";
        }
        return status > 0 && status < STATUS_NAMES.length ? STATUS_NAMES[status] : "UNKNOWN(" + status + ")";
    }

    /**
     * Builds the data of a TACACS+ CHAP start: the PPP id, a fresh 16-byte challenge and the
     * response MD5(id, password, challenge).
     */
    public static byte[] createChap(String password)
    {
        byte[] challenge = new byte[16];
        RANDOM.nextBytes(challenge);
        byte id = (byte) RANDOM.nextInt(256);
        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(id);
            md5.update(Util.toASCII(password));
            md5.update(challenge);
            byte[] response = md5.digest();
            byte[] data = new byte[1 + challenge.length + response.length];
            data[0] = id;
            System.arraycopy(challenge, 0, data, 1, challenge.length);
            System.arraycopy(response, 0, data, 1 + challenge.length, response.length);
            return data;
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException("MD5 missing from the JDK", e);
        }
    }

    /** @throws TACACSException always: MS-CHAP is not built in this stand-in */
    public byte[] createMSCHAP(byte[] password) throws TACACSException
    {
        throw new TACACSException("MS-CHAP not available in this build");
    }
}
