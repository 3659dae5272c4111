/*
 * Replacement for the maker's com.valtarex.protocols.adsap2.Adsap2AuthorizeRequest (not served by
 * any registry): an appliance's request to authorize a user, as Adsap2Server reads it. Payload:
 * user (UTF), password (UTF), public key (int length + X.509 encoding; length 0 for none),
 * authentication token (long; -1 for none), address levels (int count + UTF each), access rights
 * requested (boolean), token requested (boolean).
 */
package com.valtarex.protocols.adsap2;

import java.io.DataInputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

public class Adsap2AuthorizeRequest
{
    private final String m_szUsername;
    private final String m_szPassword;
    private final byte[] m_abyPublicKey;
    private final long m_lToken;
    private final String[] m_aszAddressLevels;
    private final boolean m_bAccessRights;
    private final boolean m_bTokenRequested;

    Adsap2AuthorizeRequest(DataInputStream dis) throws IOException
    {
        m_szUsername = dis.readUTF();
        m_szPassword = dis.readUTF();
        int nLength = dis.readInt();
        if (nLength < 0 || nLength > 65536) throw new IOException("Invalid public key length " + nLength);
        m_abyPublicKey = new byte[nLength];
        dis.readFully(m_abyPublicKey);
        m_lToken = dis.readLong();
        int nLevels = dis.readInt();
        if (nLevels < 0 || nLevels > 1024) throw new IOException("Invalid address level count " + nLevels);
        m_aszAddressLevels = new String[nLevels];
        for (int nIdx = 0; nIdx < nLevels; nIdx++) m_aszAddressLevels[nIdx] = dis.readUTF();
        m_bAccessRights = dis.readBoolean();
        m_bTokenRequested = dis.readBoolean();
    }

    public String getUsername(String szDefault)
    {
        return m_szUsername.length() == 0 ? szDefault : m_szUsername;
    }

    public String getPassword(String szDefault)
    {
        return m_szPassword.length() == 0 ? szDefault : m_szPassword;
    }

    /**
     * @return the public key the user authenticated with, or the default when none (or unreadable)
     */
    public PublicKey getPublicKey(PublicKey keyDefault)
    {
        if (m_abyPublicKey.length == 0) return keyDefault;
        String[] aszAlgorithms = {"RSA", "DSA", "EC"};
        for (int nIdx = 0; nIdx < aszAlgorithms.length; nIdx++)
        {
            try
            {
                return KeyFactory.getInstance(aszAlgorithms[nIdx]).generatePublic(new X509EncodedKeySpec(m_abyPublicKey));
            }
            catch (Exception ex)
            {
                // try the next algorithm
            }
        }
        return keyDefault;
    }

    public long getAuthenticationToken(long lDefault)
    {
        return m_lToken == -1 ? lDefault : m_lToken;
    }

    public String[] getAddressLevels()
    {
        return m_aszAddressLevels.clone();
    }

    public boolean areAccessRightsRequested()
    {
        return m_bAccessRights;
    }

    public boolean isAuthenticationTokenRequested()
    {
        return m_bTokenRequested;
    }
}
