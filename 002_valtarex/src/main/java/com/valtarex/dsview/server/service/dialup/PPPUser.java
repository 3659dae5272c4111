/*
 * Holds one console's dial-up account settings: console name, admin user name and password,
 * dialback mode, and PPP user name, password and authentication type. Each field is a String with
 * a plain getter and setter that does no checks, and each starts out null.
 */
package com.valtarex.dsview.server.service.dialup;

public class PPPUser
{
    /**
     * The first three fields are protected, so subclasses and this package can reach them
     * directly; the PPP and dialback fields are reached only through the accessors.
     */
    protected String m_szConsoleName;
    protected String m_szAdminUsername;
    protected String m_szAdminPassword;
    private String m_szDialBackMode;
    private String m_szPPPPassword;
    private String m_szPPPUsername;
    private String m_szPPPAuth;

    public String getCsName()
    {
        return m_szConsoleName;
    }

    public void setCsName(String szConsoleName)
    {
        m_szConsoleName = szConsoleName;
    }

    public String getAdminUsername()
    {
        return m_szAdminUsername;
    }

    public void setAdminUsername(String szAdminUsername)
    {
        m_szAdminUsername = szAdminUsername;
    }

    public String getAdminPassword()
    {
        return m_szAdminPassword;
    }

    public void setAdminPassword(String szAdminPassword)
    {
        m_szAdminPassword = szAdminPassword;
    }

    public String getDialBackMode()
    {
        return m_szDialBackMode;
    }

    public void setDialBackMode(String szDialBackMode)
    {
        m_szDialBackMode = szDialBackMode;
    }

    public String getPppPassword()
    {
        return m_szPPPPassword;
    }

    public void setPppPassword(String szPPPPassword)
    {
        m_szPPPPassword = szPPPPassword;
    }

    public String getPppUsername()
    {
        return m_szPPPUsername;
    }

    public void setPppUsername(String szPPPUsername)
    {
        m_szPPPUsername = szPPPUsername;
    }

    public String getPppAuth()
    {
        return m_szPPPAuth;
    }

    public void setPppAuth(String szPPPAuth)
    {
        m_szPPPAuth = szPPPAuth;
    }

}
