package com.valtarex.dsview.server.service.ssh;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.LoginHelper;
import com.valtarex.lib.debug.Trace;
import com.maverick.sshd.platform.NativeAuthenticationProvider;
import com.maverick.sshd.platform.PasswordChangeException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * An implementation of a NativeAuthenticationProvider. Password logons are
 * authenticated against the DSView users and audited.
 */
public class SshServerAuthenticationProvider implements NativeAuthenticationProvider
{
    /**
     * Number of times a user can try to login
     */
    public static final int LOGIN_RETRY_COUNT = 3;
    
    private final static String CLASS = "SshServerAuthenticationProvider";

    /**
     * Change the users password on the underlying system or directory service.
     * <p>
     * This particular implementation always returns false.
     * 
     * @param sessionid
     * @param username
     * @param oldpassword
     * @param newpassword
     * @return boolean
     */
    public boolean changePassword(byte[] sessionid, String username, String oldpassword, String newpassword)
    {
        boolean allowChangePassword = false;
        return allowChangePassword;
    }

    /**
     * Log a user on to the underlying system or directory service using a
     * password for authentication.
     * 
     * @param sessionid
     * @param username
     * @param password
     * @param ipAddress informations about the client socket
     * @return boolean
     */
    public boolean logonUser(byte[] sessionid, String username, String password, SocketAddress ipAddress)
        throws PasswordChangeException
    {
        Trace.logInfo(CLASS + ":logonUser", "User " + username + " is logging in with password.");

        String dSViewUserName;
        try
        {
            ConnectionInformation connectionInformation = new ConnectionInformation(username);
            connectionInformation.initialize();
            if(connectionInformation.IsAcknowledged())
            {
                Trace.logError(CLASS + ":logonUser", "Login denied. Tried to login with acknowledge formatted username." + username);
                return(false);
            }

            dSViewUserName = connectionInformation.getUserName();

            InetSocketAddress isa = (InetSocketAddress) ipAddress;
            String str = DSViewI18n.getResourceBundle().getString("system.sshpassthrough.using.ssh");
            String szRemoteHost = isa.getAddress().getHostAddress() + " " + str;

            Map mapUser = new HashMap();
            mapUser.put("AvctSourceAddress", isa.getAddress().getHostAddress());
            User user = LoginHelper.authenticateUser(dSViewUserName, password, connectionInformation.getUserDomain().getName(), null, null,mapUser);
            User.setThreadUser(user);
            Unit unit = Unit.find(connectionInformation.getTargetDeviceOID().longValue());

			if (user == null) {
				Trace.logError(CLASS + ":logonUser", " SSH Passthrough User " + dSViewUserName + " failed to Authenticate.");
				AuditLogService.log(connectionInformation
						.getUserDomain(),
						AuditEvent.EVENT_SSH_PASSTHROUGH_SESSION_FAILED,
						unit.getName(),
						dSViewUserName,
						new String[] { dSViewUserName,
								DSViewServer.getThisServer().getName(),
								szRemoteHost });
				return(false);
			}
			AuditLogService
					.log(unit.getDomain(),
							AuditEvent.EVENT_SSH_PASSTHROUGH_SESSION_AUTHORIZED,
							dSViewUserName,
							new String[] { username,
									DSViewServer.getThisServer()
											.getName(), szRemoteHost });
        }
        catch (SQLException sqle)
        {
            Trace.logError(CLASS + ":logonUser", "Database error: " + sqle.getMessage());
            return(false);
        }
        catch (UnitNotFoundException unfe)
        {
            Trace.logError(CLASS + ":logonUser", "Unit not found: " + unfe.getMessage());
            return(false);
        }
		Trace
				.logInfo(CLASS + ":logonUser",
						"SSH Passthrough User: "
								+ dSViewUserName
								+ " successfully authenticated.");
        return(true);
    }

    /**
     * Log a user on to the underlying system or directory service using
     * public key for authentication.
     * <p>
     * This particular implementation always returns true.
     * 
     * @param sessionid
     * @param username
     * @param ipAddress informations about the client socket
     * @return boolean
     */
    public boolean logonUser(byte[] sessionid, String username, SocketAddress ipAddress)
    {
        Trace.logInfo(CLASS+":logonUser", "User " + username + " is logging in with key.");
        return true;
    }

    /**
     * Notification that this user has logged off.
     * 
     * @param sessionid
     * @param username
     * @param socketAddress informations about the client socket
     */
    public void logoffUser(byte[] sessionid, String username, SocketAddress socketAddress)
    {
        Trace.logInfo(CLASS + ":logoffUser", "Enter method for user: " + username);

        boolean isPassthru = false;
        String szTargetDeviceName = "";
        String szPassThroughUsername = "";
        if (username.indexOf(":") != -1)
        {
            szTargetDeviceName = username.substring(username.indexOf(":")+1 );
            szPassThroughUsername = username.substring(0, username.indexOf(":"));
            isPassthru = true;
        }
        
        szTargetDeviceName = szTargetDeviceName + socketAddress.toString();
        ConnectionInformation connectionInformation = new ConnectionInformation(username);
        try
        {
            connectionInformation.initialize();
            Unit unit = Unit.find(connectionInformation.getTargetDeviceOID().longValue());
            Domain domain = unit.getDomain();
            AuditLogService.log(domain,
                    AuditEvent.EVENT_SSH_PASSTHROUGH_LOGOUT,
                    connectionInformation.getUserName(),
                    new String[]{connectionInformation.getUserName(), unit.getName()});
        }
        catch (UnitNotFoundException e)
        {
            Trace.logError(this.getClass().getName(), "logoffUser", e);
        }
        catch (SQLException e)
        {
            Trace.logError(this.getClass().getName(), "logoffUser", e);
        }

        //  If a Local port has been set for this session select it from the
        // list

        SshActiveUnit activeUnit = (SshActiveUnit) SshServer.getActiveUnit(sessionid);
        String szUnitName = "N/A";
        Integer nLocalPort = new Integer(-1);
        Unit unit = null;
        if (activeUnit != null)
        {
            szUnitName = activeUnit.getName();
            nLocalPort = activeUnit.getLocalPort();
            unit = activeUnit.getUnit();
        }

        InetSocketAddress iaddr = (InetSocketAddress) socketAddress;
        InetAddress iaClient = iaddr.getAddress();
        String szHostAddr = iaClient.getHostAddress();

        Trace.logInfo(CLASS + ":logoffUser", "User: " + (isPassthru ? szPassThroughUsername : username) + "for unit: " + szUnitName + " at IP address: "
            + szHostAddr + " -method called.");

        if (isPassthru) return;
        // Remove the active session
        SshServer.removeActiveSession(sessionid);

        // Remove the port from forwarding port hashtable
        SshServer.removeForwardingPort(nLocalPort);

        if (unit != null)
        {
            AuditLogService.logUnit(AuditEvent.EVENT_DLS_SSH_SESSION_FINISHED, unit, new String[]{szUnitName, DSViewServer.getThisServer().getName(), szHostAddr});
        }
        else
        {
            AuditLogService.log(null, AuditEvent.EVENT_DLS_SSH_SESSION_FINISHED, szUnitName, "", new String[]{szUnitName, DSViewServer.getThisServer().getName(), szHostAddr});
        }
    }

    /**
     * Get the particular group for this user
     * <p>
     * This particular implementation always returns "users" for the group name.
     * 
     * @param sessionid
     * @param username
     * @return String
     */
    public String getUserGroup(byte[] sessionid, String username)
    {
        return "users";
    }

    /**
     * Get the users home directory
     * 
     * @param sessionid
     * @param username
     * @return String
     */
    public String getHomeDirectory(byte[] sessionid, String username)
    {
        return System.getProperty("user.home");
    }
}
