package com.valtarex.dsview.server.service.ssh;

import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.maverick.ssh.SshRsaPrivateCrtKey;
import com.maverick.ssh2.Ssh2RsaPublicKey;
import com.maverick.sshd.ConfigurationContext;
import com.maverick.sshd.LicenseManager;
import com.maverick.sshd.SshDaemon;
import com.sshtools.publickey.SshKeyPair;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;

/**
 * This class represents a SSH Server. It is used to start, stop and configure
 * the SSH Server. It is also used for adding and removing allowed local
 * forwarding ports and hosts.
 */
public class SshServer extends SshDaemon
{
    // Port to listen for connections
    private int m_nPort;

    // The set of allowed ports to forward
    private HashSet m_hsAllowedLocalForwardingPorts = new HashSet();

    // The set of allowed hosts to forward to
    private HashSet m_hsAllowedLocalForwardingTo = new HashSet();

    // If this conflicts with another system property, change
    // the name but keep it prefixed by SSH_
    private final int SSH_PERMANENT_TRANSFER_THREADS =
        Integer.parseInt(System.getProperty("SSH_PERMANENT_TRANSFER_THREADS",
            Integer.toString(1)));

    // A hashtable to store all the sessions
    private static HashMap m_hmActiveSessions = new HashMap();

    // The list of currently forwarding ports
    private static HashMap m_hmForwardingPorts = new HashMap();

    public SshServer()
    {
        super();
        com.valtarex.lib.debug.Trace.logInfo("SshServer:",
            "New instance of the SSH Server");

        LicenseManager
            .addLicense("LICENSE_PLACEHOLDER");
    }

    /**
     * Start the SSH Server on port "nPort".
     * 
     * @param nPort the port to listen
     * @throws java.io.IOException
     */
    public void start(int nPort) throws IOException
    {
        com.valtarex.lib.debug.Trace.logInfo("SshServer:start",
            "Starting SSH Server to listen in port: " + nPort);
        m_nPort = nPort;
        super.startup();
        com.valtarex.lib.debug.Trace.logInfo("SshServer:start",
            "SSH Server started");
    }

    /**
     * Returns whether the SSH server is running or not
     * 
     * @return whether the SSH server is running or not
     */
    public boolean isRunning()
    {
        return super.isStarted();
    }

    /**
     * This method configures the SSH server
     * 
     * @param context state info used during configuration
     * @throws java.io.IOException
     */
    protected void configure(ConfigurationContext context) throws IOException
    {
        com.valtarex.lib.debug.Trace.logInfo("SshServer:configure",
            "Configuring SSH Server");
        try
        {
            Certificate cert = Certificate.findByOwner((DSViewServer) null);
            PrivateKey privKey = cert.getPrivateKey();
            PublicKey pubKey = cert.getX509Certificate().getPublicKey();
            SshRsaPrivateCrtKey sshPrivCrtKey =
                new SshRsaPrivateCrtKey(((RSAPrivateCrtKey) privKey)
                    .getModulus(), ((RSAPrivateCrtKey) privKey)
                    .getPublicExponent(), ((RSAPrivateCrtKey) privKey)
                    .getPrivateExponent(), ((RSAPrivateCrtKey) privKey)
                    .getPrimeP(), ((RSAPrivateCrtKey) privKey).getPrimeQ(),
                    ((RSAPrivateCrtKey) privKey).getCrtCoefficient());
            Ssh2RsaPublicKey sshPublicKey =
                new Ssh2RsaPublicKey(((RSAPublicKey) pubKey).getModulus(),
                    ((RSAPublicKey) pubKey).getPublicExponent());
            SshKeyPair skp =
                SshKeyPair.getKeyPair(sshPrivCrtKey, sshPublicKey);
            context.addHostKey(skp);
        }
        catch (SQLException se)
        {
            com.valtarex.lib.debug.Trace.logError("SshServer:configure",
                "DSView Server certificate not found");
            throw new IOException(se.getMessage());
        }

        // Listen on this ip address and port
        context.addListeningInterface("0.0.0.0", m_nPort);

        // The class to handle authentication with
        context
            .setAuthenticationProvider(SshServerAuthenticationProvider.class);

        // We permit 3 authentication tries
        context.setMaxAuthentications(3);

        // The SshSession class used to process
        // all channels and requests
        context.setSessionProvider(MaverickChannel.class);

        context.setAsynchronousFileOperations(false);

        // Cancelling a remote forwarding also closes its open tunnels
        context.setRemoteForwardingCancelKillsTunnels(true);

        // The access manager to control access to channels and preferences
        context.setAccessManager(new SshServerAccessManager(this));

        // A comment to be added to the software version information
        context.setSoftwareVersionComments("SshServer_1.2.10_Comments");

        // Number of permanent transfer threads. Can be specified as a
        // system property
        context.setPermanentTransferThreads(SSH_PERMANENT_TRANSFER_THREADS);

        // Set the keep alive option on sockets
        context.setSocketOptionKeepAlive(true);

        // Set the tcpnodelay option on sockets
        context.setSocketOptionTcpNoDelay(true);

        // no reuse socket address
        context.setSocketOptionReuseAddress(false);

        // The store used for public key authentication
        SshServerPublicKeyStore store = new SshServerPublicKeyStore(this);
        context.setPublicKeyStore(store);

        // We specify the SshServerLocalForwardingChannel to manage port
        // forwarding.
        context.supportedChannels().add("direct-tcpip",
            SshServerLocalForwardingChannel.class);

        com.valtarex.lib.debug.Trace.logInfo("SshServer:configure",
            "Configuration complete.");
    }

    /**
     * Stop the SshServer.
     * 
     */
    public void stop()
    {
        com.valtarex.lib.debug.Trace.logInfo("SshServer:stop",
            "SSH Server to be shut down");
        super.shutdown();
        com.valtarex.lib.debug.Trace.logInfo("SshServer:stop",
            "SSH Server shut down");
    }

    /**
     * Add a port to the list of ports that are allowed for forwarding. By
     * default any port cannot be forwarded, it must be added to the list.
     * 
     * Returns true if the port is valid and was not currently in the list. It
     * returns false if the port is invalid or it was already in the list.
     * 
     * @param nPort the port to allow forwarding to
     * @return if the port is valid and was not currently in the list.
     */
    public boolean allowLocalForwardingPort(int nPort)
    {
        if (nPort <= 0)
        {
            com.valtarex.lib.debug.Trace.logInfo(
                "SshServer:allowLocalForwardingPort", "Port " + nPort
                    + " is invalid");
            return false;
        }
        else
        {
            synchronized (m_hsAllowedLocalForwardingPorts)
            {
                com.valtarex.lib.debug.Trace.logInfo(
                    "SshServer:allowLocalForwardingPort", "Port " + nPort
                        + " added to list");
                return m_hsAllowedLocalForwardingPorts
                    .add(new Integer(nPort));
            }
        }
    }

    /**
     * Adds a host to the list of hosts that ports can be forward to. Hosts are
     * given as literal IP addresses or by name and are stored as resolved
     * addresses.
     * 
     * @param szHost address of remote host
     * @return boolean indicating success
     */
    public boolean allowLocalForwardingTo(String szHost)
    {
        if (szHost == null || szHost.length() == 0)
        {
            com.valtarex.lib.debug.Trace.logInfo(
                "SshServer:allowLocalForwardingTo", "Host name is empty");
            return false;
        }
        else
        {
            synchronized (m_hsAllowedLocalForwardingTo)
            {
                try
                {
                    InetAddress ia = InetAddress.getByName(szHost);
                    com.valtarex.lib.debug.Trace.logInfo(
                        "SshServer:allowLocalForwardingTo", "Host name "
                            + szHost + " added to list");
                    return m_hsAllowedLocalForwardingTo.add(ia);
                }
                catch (UnknownHostException uhe)
                {
                    com.valtarex.lib.debug.Trace.logError(
                        "SshServer:allowLocalForwardingTo", "Host name "
                            + szHost + " is unknown");
                    return false;
                }
            }
        }
    }

    /**
     * Remove a port from the list of ports that are allowed for forwarding. By
     * default all ports are denied.
     * 
     * Returns true if the port is valid and was in the list. It returns false
     * if the port is invalid or it was not in the list.
     * 
     * @param nPort the port to deny forwarding to
     * @return if the port is valid and was in the list.
     */
    public boolean denyLocalForwardingPort(int nPort)
    {
        if (nPort <= 0)
        {
            com.valtarex.lib.debug.Trace.logInfo(
                "SshServer:denyLocalForwardingPort", "Port " + nPort
                    + " is invalid");
            return false;
        }
        else
        {
            synchronized (m_hsAllowedLocalForwardingPorts)
            {
                com.valtarex.lib.debug.Trace.logInfo(
                    "SshServer:denyLocalForwardingPort", "Port " + nPort
                        + " removed from list");
                return m_hsAllowedLocalForwardingPorts.remove(new Integer(
                    nPort));
            }
        }
    }

    /**
     * This method clears the list of ports that are allowed to be forwarding.
     */
    public void denyAllLocalForwardingPorts()
    {
        synchronized (m_hsAllowedLocalForwardingPorts)
        {
            com.valtarex.lib.debug.Trace.logInfo(
                "SshServer:denyAllLocalForwardingPorts",
                " All ports removed from list");
            m_hsAllowedLocalForwardingPorts.clear();
        }
    }

    /**
     * Removes a host from the list of hosts that ports can be forward to. For
     * more information please view the method
     * {@link SshServer#allowLocalForwardingTo(String)} Hosts are given as
     * literal IP addresses or by name.
     * 
     * @param szHost address of remote host
     * @return boolean indicating success
     */
    public boolean denyLocalForwardingTo(String szHost)
    {
        if (szHost == null || szHost.length() == 0)
        {
            com.valtarex.lib.debug.Trace.logInfo(
                "SshServer:denyLocalForwardingTo", "Host name is empty");
            return false;
        }
        else
        {
            synchronized (m_hsAllowedLocalForwardingTo)
            {
                try
                {
                    InetAddress ia = InetAddress.getByName(szHost);
                    com.valtarex.lib.debug.Trace.logInfo(
                        "SshServer:denyLocalForwardingTo", "Host name "
                            + szHost + " removed from list");
                    return m_hsAllowedLocalForwardingTo.remove(ia);
                }
                catch (UnknownHostException uhe)
                {
                    com.valtarex.lib.debug.Trace.logError(
                        "SshServer:denyLocalForwardingTo", "Host name "
                            + szHost + " is unknown");
                    return false;
                }
            }
        }
    }

    /**
     * This method checks if we are allowing the specified port to be forwarded.
     * 
     * @param nPort the port to check
     * @return if the port is allowed or not to be forwarded.
     */
    public boolean isPortAllowedLocalForwarding(int nPort)
    {
        synchronized (m_hsAllowedLocalForwardingPorts)
        {
            boolean bIsFound =
                m_hsAllowedLocalForwardingPorts.contains(new Integer(nPort));
            com.valtarex.lib.debug.Trace.logInfo(
                "SshServer:isPortAllowedLocalForwarding", "Port " + nPort
                    + (bIsFound ? " allowed" : " denied"));
            return bIsFound;
        }
    }

    /**
     * This method checks if we are allowing the specified host to forward ports
     * to.
     * 
     * @param szHost the address of the host
     * @return if the host is allowed to forward to.
     */
    public boolean isHostAllowedLocalForwarding(String szHost)
    {
        if (szHost == null || szHost.length() == 0)
        {
            com.valtarex.lib.debug.Trace.logInfo(
                "SshServer:isHostAllowedLocalForwarding", "Host name is empty");
            return false;
        }
        else
        {
            synchronized (m_hsAllowedLocalForwardingTo)
            {
                try
                {
                    InetAddress ia = InetAddress.getByName(szHost);
                    boolean bIsFound =
                        (m_hsAllowedLocalForwardingTo.contains(ia));
                    com.valtarex.lib.debug.Trace.logInfo(
                        "SshServer:isHostAllowedLocalForwarding", "Host name "
                            + szHost + (bIsFound ? " allowed" : " denied"));
                    return bIsFound;
                }
                catch (UnknownHostException uhe)
                {
                    com.valtarex.lib.debug.Trace.logError(
                        "SshServer:isHostAllowedLocalForwarding", "Host name "
                            + szHost + " is unknown");
                    return false;
                }
            }
        }
    }

    /**
     * Adds an active session
     */
    public static void addActiveSession(Object sessionId, Object activeUnit)
    {
        synchronized (m_hmActiveSessions)
        {
            m_hmActiveSessions.put(sessionId, activeUnit);
        }
    }

    /**
     * Removes an active session
     */
    public static void removeActiveSession(Object sessionId)
    {
        synchronized (m_hmActiveSessions)
        {
            m_hmActiveSessions.remove(sessionId);
        }
    }

    /**
     * Returns an active unit
     */
    public static Object getActiveUnit(Object sessionId)
    {
        synchronized (m_hmActiveSessions)
        {
            return m_hmActiveSessions.get(sessionId);
        }
    }

    /**
     * Adds a forwarding port
     */
    public static void addForwardingPort(Object port, Object sessionId)
    {
        synchronized (m_hmForwardingPorts)
        {
            m_hmForwardingPorts.put(port, sessionId);
        }
    }

    /**
     * Removes a forwarding port
     */
    public static void removeForwardingPort(Object port)
    {
        synchronized (m_hmForwardingPorts)
        {
            m_hmForwardingPorts.remove(port);
        }
    }

    /**
     * Clears the list of active sessions
     */
    public static void clearActiveSessions()
    {
        synchronized (m_hmActiveSessions)
        {
            m_hmActiveSessions.clear();
        }
    }

    /**
     * Clears the list of forwarding ports
     */
    public static void clearForwardingPorts()
    {
        synchronized (m_hmForwardingPorts)
        {
            m_hmForwardingPorts.clear();
        }
    }
}
