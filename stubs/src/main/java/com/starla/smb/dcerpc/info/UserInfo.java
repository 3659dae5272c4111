/*
 * Stand-in for the Starla JLAN SMB client library's com.starla.smb.dcerpc.info.UserInfo (no registry serves it; the
 * SMB admin client used to list NT domain users and groups is not rebuilt in this build).
 */
package com.starla.smb.dcerpc.info;

/** The SAMR information of a user account, as far as the callers read it. */
public class UserInfo
{
    private final String m_userName;
    private final String m_fullName;

    public UserInfo(String userName, String fullName)
    {
        m_userName = userName;
        m_fullName = fullName;
    }

    public String getUserName()
    {
        return m_userName;
    }

    /** @return the account's full name, or null when it has none */
    public String getFullName()
    {
        return m_fullName;
    }
}
