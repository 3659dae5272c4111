/*
 * Replacement for the MindTerm SSH2 library's com.mindbright.ssh2.SSH2Authenticator (no registry serves MindTerm):
 * only the members the SSH clients call. 
 */
package com.mindbright.ssh2;

import java.util.ArrayList;
import java.util.List;

/** The user name and the authentication methods to try, in the order added. */
public class SSH2Authenticator
{
    private final String m_username;
    private final List m_methods = new ArrayList();
    private final List m_modules = new ArrayList();

    public SSH2Authenticator(String username)
    {
        m_username = username;
    }

    public String getUsername()
    {
        return m_username;
    }

    /** @param method the method name; only "publickey" is supported */
    public void addModule(String method, SSH2AuthPublicKey module)
    {
        if (!"publickey".equals(method))
        {
            throw new IllegalArgumentException("Unsupported authentication method: " + method);
        }
        m_methods.add(method);
        m_modules.add(module);
    }

    List getModules()
    {
        return m_modules;
    }
}
