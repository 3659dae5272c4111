/*
 * Pairs a user's name and password as byte arrays, which CachedCredential fills with DES-encrypted
 * data; the getters return the stored arrays themselves.
 */
package com.valtarex.dsview.server.service.cachedcredentialservice;

public class Credential {
    private byte[] m_abyUserName;
    private byte[] m_abyPassword;
    
    public Credential(byte[] abyUserName, byte[] abyPassword)
    {
        m_abyUserName = abyUserName;
        m_abyPassword = abyPassword;
    }
    
    public byte[] getUserName()
    {
        return m_abyUserName;
    }
    
    public byte[] getPassword()
    {
        return m_abyPassword;
    }
}
