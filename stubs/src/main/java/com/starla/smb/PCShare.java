/*
 * Stand-in for the Starla JLAN SMB client library's com.starla.smb.PCShare (no registry serves it; the
 * SMB admin client used to list NT domain users and groups is not rebuilt in this build).
 */
package com.starla.smb;

/** A share on a remote server, with the credentials to connect to it. */
public class PCShare
{
    private final String m_nodeName;
    private final String m_shareName;
    private final String m_userName;
    private final String m_password;

    public PCShare(String nodeName, String shareName, String userName, String password)
    {
        m_nodeName = nodeName;
        m_shareName = shareName;
        m_userName = userName;
        m_password = password;
    }

    public String toString()
    {
        return "\\\\" + m_nodeName + "\\" + m_shareName;
    }
}
