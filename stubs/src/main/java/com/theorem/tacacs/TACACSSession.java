/*
 * Stand-in for the Theorem TACACS+ client library's com.theorem.tacacs.TACACSSession (no registry serves
 * it; the TACACS+ sign-in client is not rebuilt in this build).
 */
package com.theorem.tacacs;

/** The settings of one TACACS+ exchange: user, port, remote address, levels and types. */
public class TACACSSession
{
    private final byte[] m_sessionId;
    private String m_name;
    private String m_port;
    private String m_remoteAddress;
    private int m_privLevel;
    private int m_authenType;
    private int m_service;
    private AttributeList m_requestAttributes;

    TACACSSession(byte[] sessionId)
    {
        m_sessionId = sessionId;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public void setPort(String port)
    {
        m_port = port;
    }

    public void setRemoteAddress(String remoteAddress)
    {
        m_remoteAddress = remoteAddress;
    }

    public void setPrivLevel(int privLevel)
    {
        m_privLevel = privLevel;
    }

    public void setAuthenType(int authenType)
    {
        m_authenType = authenType;
    }

    public void setService(int service)
    {
        m_service = service;
    }

    public void setRequestAttributes(AttributeList attributes)
    {
        m_requestAttributes = attributes;
    }
}
