/*
 * Stand-in for the Theorem TACACS+ client library's com.theorem.tacacs.AuthorizationPacket (no registry serves
 * it; the TACACS+ sign-in client is not rebuilt in this build).
 */
package com.theorem.tacacs;

/** A TACACS+ authorization reply: its status, the returned attributes and the server data. */
public class AuthorizationPacket
{
    private final int m_status;
    private final AttributeList m_responseAttributes;
    private final byte[] m_data;

    AuthorizationPacket(int status, AttributeList responseAttributes, byte[] data)
    {
        m_status = status;
        m_responseAttributes = responseAttributes;
        m_data = data;
    }

    /** @return 1 PASS_ADD, 2 PASS_REPL, 0x10 FAIL, 0x11 ERROR, 0x21 FOLLOW */
    public int getStatus()
    {
        return m_status;
    }

    public AttributeList getResponseAttributes()
    {
        return m_responseAttributes;
    }

    public byte[] getData()
    {
        return m_data;
    }
}
