package com.valtarex.dsview.common.helper;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

/**
 * Encryption of the database connection password kept in the data source settings: the UTF-8
 * text, encrypted with the installation's triple DES key, as Base64 text.
 */
public class DBConnHelper
{
    private DBConnHelper()
    {
    }

    /**
     * null for null.
     */
    public static String encryptConnPassword(String szPassword)
    {
        if (szPassword == null)
        {
            return null;
        }
        try
        {
            byte[] aby = TriDESHelper.encrypt(szPassword.getBytes("UTF-8"), TriDESHelper.getInstance().getKeyBase64());
            return Base64.getEncoder().encodeToString(aby);
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new IllegalStateException(uee);
        }
    }

    /**
     * null for null.
     *
     * @throws IllegalArgumentException if the text was not made by encryptConnPassword with this
     * installation's key
     */
    public static String decryptConnPassword(String szEncrypted)
    {
        if (szEncrypted == null)
        {
            return null;
        }
        try
        {
            byte[] aby = TriDESHelper.decrypt(Base64.getDecoder().decode(szEncrypted.trim()),
                TriDESHelper.getInstance().getKeyBase64());
            return new String(aby, "UTF-8");
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new IllegalStateException(uee);
        }
    }
}
