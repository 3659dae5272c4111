/*
 * Replacement for the maker's com.valtarex.lib.util.StringUtilities (not served by any registry):
 * Base64 (java.util.Base64), hex text and SHA-1 hashes (java.security.MessageDigest) of bytes and
 * strings. Only the members the parts call.
 */
package com.valtarex.lib.util;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

/**
 * Static string helpers. Strings are turned into bytes as UTF-8.
 */
public final class StringUtilities
{
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private StringUtilities()
    {
    }

    /** True if the string is not null and has at least one character. */
    public static boolean isNotEmpty(String sz)
    {
        return sz != null && sz.length() > 0;
    }

    /** "[a, b, c]" for the elements of the array; "null" for a null array. */
    public static String arrayToString(Object[] aObjects)
    {
        return Arrays.toString(aObjects);
    }

    /** The bytes in Base64 (RFC 4648 alphabet, padded, on one line). */
    public static String encodeAsBase64(byte[] abyData)
    {
        return Base64.getEncoder().encodeToString(abyData);
    }

    /** Decodes Base64 text; white space (line breaks) in it is skipped. */
    public static byte[] decodeBase64(String szBase64) throws ExceptionInvalidArgument
    {
        if (szBase64 == null)
        {
            throw new ExceptionInvalidArgument("decodeBase64: no text");
        }
        try
        {
            return Base64.getDecoder().decode(szBase64.replaceAll("\\s", ""));
        }
        catch (IllegalArgumentException iae)
        {
            throw new ExceptionInvalidArgument("decodeBase64: " + iae.getMessage());
        }
    }

    /** Each byte as two upper-case hex digits, e.g. {0x0A, 0xFF} gives "0AFF". */
    public static String toTwoByteAsciiHex(byte[] abyData) throws ExceptionInvalidArgument
    {
        if (abyData == null)
        {
            throw new ExceptionInvalidArgument("toTwoByteAsciiHex: no data");
        }
        StringBuilder sb = new StringBuilder(abyData.length * 2);
        for (int i = 0; i < abyData.length; i++)
        {
            sb.append(HEX_DIGITS[(abyData[i] >> 4) & 0x0F]);
            sb.append(HEX_DIGITS[abyData[i] & 0x0F]);
        }
        return sb.toString();
    }

    /** The UTF-8 bytes of the string as hex digits; fromTwoByteAsciiHex reverses it. */
    public static String toTwoByteAsciiHex(String szData) throws ExceptionInvalidArgument
    {
        if (szData == null)
        {
            throw new ExceptionInvalidArgument("toTwoByteAsciiHex: no data");
        }
        return toTwoByteAsciiHex(szData.getBytes(StandardCharsets.UTF_8));
    }

    /** Reads hex digit pairs back into bytes and returns them as a UTF-8 string. */
    public static String fromTwoByteAsciiHex(String szHex) throws ExceptionInvalidArgument
    {
        if (szHex == null || szHex.length() % 2 != 0)
        {
            throw new ExceptionInvalidArgument("fromTwoByteAsciiHex: not hex digit pairs");
        }
        byte[] aby = new byte[szHex.length() / 2];
        for (int i = 0; i < aby.length; i++)
        {
            int nHigh = Character.digit(szHex.charAt(2 * i), 16);
            int nLow = Character.digit(szHex.charAt(2 * i + 1), 16);
            if (nHigh < 0 || nLow < 0)
            {
                throw new ExceptionInvalidArgument("fromTwoByteAsciiHex: not a hex digit in " + szHex);
            }
            aby[i] = (byte)((nHigh << 4) | nLow);
        }
        return new String(aby, StandardCharsets.UTF_8);
    }

    /** The SHA-1 hash of the string's UTF-8 bytes, as upper-case hex digits. */
    public static String getShaHashAsHexString(String szData)
        throws ExceptionInvalidArgument, ExceptionRequestFailed
    {
        if (szData == null)
        {
            throw new ExceptionInvalidArgument("getShaHashAsHexString: no data");
        }
        return getShaHashAsHexStringFromByteArray(szData.getBytes(StandardCharsets.UTF_8));
    }

    /** The SHA-1 hash of the bytes, as upper-case hex digits. */
    public static String getShaHashAsHexStringFromByteArray(byte[] abyData)
        throws ExceptionInvalidArgument, ExceptionRequestFailed
    {
        if (abyData == null)
        {
            throw new ExceptionInvalidArgument("getShaHashAsHexStringFromByteArray: no data");
        }
        try
        {
            return toTwoByteAsciiHex(MessageDigest.getInstance("SHA-1").digest(abyData));
        }
        catch (NoSuchAlgorithmException nsae)
        {
            throw new ExceptionRequestFailed("SHA-1 not available", nsae);
        }
    }
}
