/*
 * Replacement for the Maverick SSH server's com.maverick.sshd.ConfigurationContext (no registry serves it): only the members the
 * SSH server calls. 
 */
package com.maverick.sshd;

import com.maverick.sshd.platform.NativeAuthenticationProvider;
import com.sshtools.publickey.SshKeyPair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The settings of the SSH server, filled in by SshDaemon.configure. */
public class ConfigurationContext
{
    private final List m_hostKeys = new ArrayList();
    private final List m_listeningHosts = new ArrayList();
    private final List m_listeningPorts = new ArrayList();
    private final ComponentFactory m_channels = new ComponentFactory();
    private Class m_authenticationProvider;
    private Class m_sessionProvider;
    private int m_maxAuthentications = 10;
    private boolean m_asynchronousFileOperations = true;
    private boolean m_remoteForwardingCancelKillsTunnels = false;
    private AccessManager m_accessManager;
    private PublicKeyStore m_publicKeyStore;
    private String m_softwareVersionComments;
    private int m_permanentTransferThreads = 0;
    private boolean m_keepAlive = false;
    private boolean m_tcpNoDelay = false;
    private boolean m_reuseAddress = true;

    ConfigurationContext()
    {
    }

    public void addHostKey(SshKeyPair keyPair)
    {
        m_hostKeys.add(keyPair);
    }

    public void addListeningInterface(String address, int port)
    {
        m_listeningHosts.add(address);
        m_listeningPorts.add(Integer.valueOf(port));
    }

    /** @param cls a NativeAuthenticationProvider with a public no-argument constructor */
    public void setAuthenticationProvider(Class cls)
    {
        m_authenticationProvider = cls;
    }

    /** @param max how many sign-in requests a client may make on one connection */
    public void setMaxAuthentications(int max)
    {
        m_maxAuthentications = max;
    }

    /** @param cls a SessionChannel subclass with a public no-argument constructor */
    public void setSessionProvider(Class cls)
    {
        m_sessionProvider = cls;
    }

    /** Applies to SFTP, which this server does not offer. */
    public void setAsynchronousFileOperations(boolean asynchronous)
    {
        m_asynchronousFileOperations = asynchronous;
    }

    /** Applies to remote forwarding, which is refused unless the access manager allows it. */
    public void setRemoteForwardingCancelKillsTunnels(boolean kill)
    {
        m_remoteForwardingCancelKillsTunnels = kill;
    }

    public void setAccessManager(AccessManager accessManager)
    {
        m_accessManager = accessManager;
    }

    public AccessManager getAccessManager()
    {
        return m_accessManager;
    }

    /** @param comments text sent after the software version in the server's identification line */
    public void setSoftwareVersionComments(String comments)
    {
        m_softwareVersionComments = comments;
    }

    /** @param threads the number of I/O threads */
    public void setPermanentTransferThreads(int threads)
    {
        m_permanentTransferThreads = threads;
    }

    public void setSocketOptionKeepAlive(boolean keepAlive)
    {
        m_keepAlive = keepAlive;
    }

    public void setSocketOptionTcpNoDelay(boolean tcpNoDelay)
    {
        m_tcpNoDelay = tcpNoDelay;
    }

    public void setSocketOptionReuseAddress(boolean reuseAddress)
    {
        m_reuseAddress = reuseAddress;
    }

    public void setPublicKeyStore(PublicKeyStore store)
    {
        m_publicKeyStore = store;
    }

    /** @return the channel types beyond "session"; add "direct-tcpip" to allow local forwarding */
    public ComponentFactory supportedChannels()
    {
        return m_channels;
    }

    List getHostKeys()
    {
        return m_hostKeys;
    }

    List getListeningHosts()
    {
        return m_listeningHosts;
    }

    List getListeningPorts()
    {
        return m_listeningPorts;
    }

    int getMaxAuthentications()
    {
        return m_maxAuthentications;
    }

    PublicKeyStore getPublicKeyStore()
    {
        return m_publicKeyStore;
    }

    String getSoftwareVersionComments()
    {
        return m_softwareVersionComments;
    }

    int getPermanentTransferThreads()
    {
        return m_permanentTransferThreads;
    }

    boolean isKeepAlive()
    {
        return m_keepAlive;
    }

    boolean isTcpNoDelay()
    {
        return m_tcpNoDelay;
    }

    boolean isReuseAddress()
    {
        return m_reuseAddress;
    }

    NativeAuthenticationProvider newAuthenticationProvider() throws IOException
    {
        return (NativeAuthenticationProvider) newInstance(m_authenticationProvider, "authentication provider");
    }

    SessionChannel newSessionChannel() throws IOException
    {
        return (SessionChannel) newInstance(m_sessionProvider, "session provider");
    }

    static Object newInstance(Class cls, String what) throws IOException
    {
        if (cls == null)
        {
            throw new IOException("No " + what + " configured");
        }
        try
        {
            return cls.getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            throw new IOException("Cannot create the " + what + " " + cls.getName() + ": " + e, e);
        }
    }
}
