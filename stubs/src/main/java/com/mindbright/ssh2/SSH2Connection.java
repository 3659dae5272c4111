/*
 * Replacement for the MindTerm SSH2 library's com.mindbright.ssh2.SSH2Connection (no registry serves MindTerm):
 * only the members the SSH clients call. 
 */
package com.mindbright.ssh2;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSchException;

/** The connection layer of an authenticated transport: it opens the channels. */
public class SSH2Connection
{
    private final SSH2UserAuth m_userAuth;
    private final SSH2Transport m_transport;

    public SSH2Connection(SSH2UserAuth userAuth, SSH2Transport transport)
    {
        m_userAuth = userAuth;
        m_transport = transport;
    }

    /** @return a new session channel; its openStatus tells whether it can be used */
    public SSH2SessionChannel newSession()
    {
        try
        {
            return new SSH2SessionChannel((ChannelShell) m_transport.openChannel("shell"));
        }
        catch (JSchException e)
        {
            return new SSH2SessionChannel(null);
        }
    }

    ChannelExec newExecChannel() throws JSchException
    {
        return (ChannelExec) m_transport.openChannel("exec");
    }
}
