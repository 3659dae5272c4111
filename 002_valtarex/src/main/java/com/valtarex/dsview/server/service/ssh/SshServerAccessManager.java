package com.valtarex.dsview.server.service.ssh;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.service.ssh.connection.ConnectionStrategyFactory;
import com.valtarex.dsview.server.service.ssh.connection.ConnectionStrategyFactoryInterface;
import com.valtarex.dsview.server.service.ssh.license.SshUserLicenseManager;
import com.valtarex.dsview.server.service.ssh.manager.SshUserLicenseManagerInterface;
import com.valtarex.lib.debug.Trace;
import com.maverick.sshd.AccessManager;
import com.maverick.sshd.Channel;
import com.maverick.sshd.ForwardingChannel;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.sql.SQLException;

public class SshServerAccessManager implements AccessManager
{
    private final static String CLASS = "SshServerAccessManager";
    public final static String ACKNO = "Ackno";
    private final SshServer m_SshServer;
    private final ConnectionStrategyFactoryInterface connectionStrategyFactory;
    
    private final SshUserLicenseManagerInterface sshUserLicenseManager;

    public SshServerAccessManager(SshServer sshServer)
    {
        m_SshServer = sshServer;
        connectionStrategyFactory = new ConnectionStrategyFactory();
        sshUserLicenseManager = new SshUserLicenseManager();
    }

    /**
     * Check whether a connection should be accepted from the specified
     * username.
     * 
     * @param username
     * @return boolean
     */
    public boolean canConnect(String username)
    {
        Trace.logInfo(CLASS, "canConnect(" + username + ") method called");

        return true;
    }

    /**
     * Check whether a connection should be accepted from the specified remote
     * client.
     * 
     * @param remoteclient
     * @return boolean
     */
    public boolean canConnect(SocketAddress remoteclient)
    {
        InetAddress ia = ((InetSocketAddress) remoteclient).getAddress();
        Trace.logInfo(CLASS, "canConnect(" + ia.getHostAddress() + ") method called");

        return true;
    }

    /**
     * Check whether a username can open a channel. This implementation
     * always returns true.
     * 
     * @param sessionid
     * @param username
     * @param channel
     * @return boolean
     */
    public boolean canOpenChannel(byte[] sessionid, String username, Channel channel)
    {
        Trace.logInfo(CLASS, "canOpenChannel() method called");

        return true;
    }

    /**
     * Check whether a username can start a shell. Returns false when the SSH
     * passthrough status setting is "false".
     * 
     * @param sessionid
     * @param username
     * @return boolean
     */
    public boolean canStartShell(byte[] sessionid, String username)
    {
    	try {
    		Settings set = Settings.findByOwnerAndTargetAndName(DSViewServer.getThisServer(), DSViewServer.getThisServer(), "SystemServer");
    		if(set.getProperty("sshPassStatus", "false").equals(Boolean.toString(false)))
    			return false;
    	} catch (SQLException ex) {
    		ex.printStackTrace();
    	}
        Trace.logInfo(CLASS, "canStartShell() method called");

        return true;
    }

    /**
     * Check whether a username can execute a command. Returns false when the
     * SSH passthrough status setting is "disabled" or cannot be read.
     * 
     * @param sessionid
     * @param username
     * @param cmd
     * @return boolean
     */
    public boolean canExecuteCommand(byte[] sessionid, String username, String cmd)
    {
        try {
        	Settings serverSettings = Settings.findByOwnerAndTargetAndName(DSViewServer.getThisServer(), DSViewServer.getThisServer(), "SystemServer");
        	return !serverSettings.getProperty("sshPassStatus", "disabled").equals("disabled");
        } catch (SQLException ex) {
    		ex.printStackTrace();
        }
        return false;
    }

    /**
     * Check whether a username can start a subsystem.
     * 
     * @param sessionid
     * @param username
     * @param subsystem
     * @return boolean
     */
    public boolean canStartSubsystem(byte[] sessionid, String username, String subsystem)
    {
        Trace.logInfo(CLASS, "canStartSubsystem() method called");

        return false;
    }

    /**
     * Check whether a username can forward to the specified host and port.
     * 
     * @param sessionid
     * @param username
     * @param channel the forwarding channel
     * @param isLocal true if this is local forwarding
     * @return boolean
     */

    public boolean canForward(byte[] sessionid, String username, ForwardingChannel channel, boolean isLocal)
    {
        Trace.logInfo(CLASS, "canForward() method called");

        // We do not allow remote forwarding so we deny all
        // remote forwarding requests
        if (!isLocal)
        {
            Trace.logInfo("SshServerAccessManager:canForward",
                "Remote forwarding has been requested. Forwarding denied");
            return false;
        }

        // Get some values from the channel
        String szForwardHost = channel.getHost();
        String szOrgHost = channel.getOriginatingHost();
        int nForwardPort = channel.getPort();
        int nOrgPort = channel.getOriginatingPort();

        // Log some information about the forwarding request
        Trace.logInfo("SshServerAccessManager:canForward",
            "Originating host is: " + szOrgHost + " with port: " + nOrgPort);

        // Now validate the host and port.
        if (!m_SshServer.isHostAllowedLocalForwarding(szForwardHost))
        {
            Trace.logInfo("SshServerAccessManager:canForward",
                "Forwarding to host: " + szForwardHost + " has been denied");
            return false;
        }

        if (!m_SshServer.isPortAllowedLocalForwarding(nForwardPort))
        {
            Trace.logInfo("SshServerAccessManager:canForward",
                "Forwarding to port: " + nForwardPort + " has been denied");
            return false;
        }

        // If we got here, both the host and the port have been allowed
        Trace.logInfo("SshServerAccessManager:canForward", "Forwarding to host: " + szForwardHost
            + " with port: " + nForwardPort + " has been allowed");

        SshActiveUnit activeUnit = (SshActiveUnit) SshServer.getActiveUnit(sessionid);
        if (activeUnit != null)
        {
            activeUnit.setChannel(channel);
        }

        return true;
    }

    /**
     * Check whether a username can listen on the supplied IP address and port.
     * 
     * @param sessionid
     * @param username
     * @param bindAddress
     * @param bindPort
     * @return boolean
     */
    public boolean canListen(byte[] sessionid, String username, String bindAddress, int bindPort)
    {

        // this modules reports the authentication name of the user
        // trying to perform the listen operation. It is not allowed
        if (username.indexOf(":") != -1)
        {
            username = username.substring(0, username.indexOf(":"));
        }
        Trace.logInfo("SshServerAccessManager:canListen", "user " + username + " denied to listen for "
            + " IP Address " + bindAddress + " ,Port " + bindPort);

        return false;
    }

    /**
     * This method returns the authentication methods that the user must
     * authenticate against before login is granted. If null is returned then any
     * one is allowed.
     * 
     * @param sessionid
     * @param username
     * @return String[]
     */
    public String[] getRequiredAuthentications(byte[] sessionid, String username)
    {
        return null;
    }

    /**
     * @return the connectionStrategyFactory
     */
    public ConnectionStrategyFactoryInterface getConnectionStrategyFactory()
    {
        return connectionStrategyFactory;
    }

    /**
     * @return the sshUserLicenseManager
     */
    public SshUserLicenseManagerInterface getSshUserLicenseManager()
    {
        return sshUserLicenseManager;
    }
}
