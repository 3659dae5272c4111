/*
 * Serves one SSH session channel that passes a client through to a target device. A shell or exec
 * request parses the SSH login name into a ConnectionInformation, picks the user, checks access
 * and installs a connection strategy. Later session callbacks for open, stdin and close forward to
 * that strategy. The user found at start is cached and set as the thread user only around each
 * callback, then cleared. The getters expose the parsed connection details and return values only
 * after a start request has built that information.
 */
package com.valtarex.dsview.server.service.ssh;

import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.ssh.connection.ConnectionStrategyFactoryInterface;
import com.valtarex.dsview.server.service.ssh.connection.ConnectionStrategyInterface;
import com.valtarex.dsview.server.service.ssh.connection.DirectConnectionStrategy;
import com.valtarex.dsview.server.service.ssh.connection.NullConnectionStrategy;
import com.valtarex.dsview.server.service.ssh.manager.ClientChannel;
import com.valtarex.dsview.server.service.ssh.manager.SshUserLicenseManagerInterface;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.maverick.sshd.ConnectionProtocol;
import com.maverick.sshd.SessionChannel;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

public class MaverickChannel extends SessionChannel implements ClientChannel {

    /**
     * Starts as a null strategy so callbacks that arrive before a strategy is chosen, or after
     * validation fails, still have a target to call.
     */
    private ConnectionStrategyInterface connectionStrategy = new NullConnectionStrategy();
    private ConnectionInformation connectionInformation;
    /**
     * User resolved when the session starts; each callback reinstates it as the thread user.
     */
    private User cachedUser;
    private UserValidationInterface userValidation = new UserValidation();

    @Override
    protected boolean startShell() {
        boolean connectionResult = false;

        try {
            // Parses the login name. For example, "ops/alice:lab/srv1:5" gives user alice in
            // domain ops, target srv1 in subdomain lab, and port 5. Parse and lookup failures
            // arrive as UnitNotFoundException.
            connectionInformation = createDestinationInformation(getConnection());
            cachedUser = User.find("m_lDomainId = ? AND m_szName = ?",
                    new Object[]{connectionInformation.getUserDomain(), connectionInformation.getUserName()});
            // The thread user is cleared here; each later callback sets it from cachedUser only
            // for its own duration.
            User.setThreadUser(null);
            // A trailing "Ackno" argument skips user and license validation and goes straight to
            // the factory's strategy.
            if (connectionInformation.IsAcknowledged()) {
                setConnectionStrategy(getConnectionStrategyFactory().createConnectionStrategy(this));
                connectionResult = true;
            } else if (userValidation.validateUser(cachedUser, this, getSshUserLicenseManager())) {
                setConnectionStrategy(getConnectionStrategyFactory().createConnectionStrategy(this));
                connectionResult = true;
            }
            // if we have multiple connections send warning to user and exit
            if (connectionInformation.hasMultipleConnections()) {
                // Even after a strategy was set, several non-serial connections, or more than one
                // serial connection, to the target make the request fail with a message to the
                // client.
                sendMessage(DSViewI18n.getResourceBundle().getString("system.sshpassthrough.unable.to.establish.multiple"));
                connectionResult = false;           
            }
        } catch (UnitNotFoundException e) {
            Trace.logInfo(this.getClass().getName(), "startShell : Unit not found : " + e.getMessage());
            // The client sees a generic message; the detail goes only to the trace log.
            sendMessage(DSViewI18n.getResourceBundle().getString("system.sshpassthrough.unable.to.establish"));
        } catch (RuntimeException e) {
            Trace.logError(this.getClass().getName(), "startShell : Unexpected exception while trying to start a new ssh shell session.", e);
            // Unchecked errors are logged and rethrown to the SSH server rather than turned into a
            // refused request.
            throw e;
        } catch (SQLException sqle) {
            // A database error during user lookup is only logged, so the request is refused with
            // no message to the client.
            Trace.logError(this.getClass().getName(), "startShell : SQLException occurred while verifying user.", sqle);
        }

        return connectionResult;
    }

    @Override
    protected boolean executeCommand(String command) {
        boolean connectionResult = false;

        try {
            connectionInformation = createDestinationInformation(getConnection());

            // Exec requests take the user from the current thread user instead of a database
            // lookup, then clear it.
            cachedUser = User.getThreadUser();
            User.setThreadUser(null);

            if (userValidation.validateUser(cachedUser, this, getSshUserLicenseManager())) {
                // The command goes to a direct strategy; the Ackno flag and the
                // multiple-connection check of startShell do not apply here.
                setConnectionStrategy(new DirectConnectionStrategy(this, command));
                connectionResult = true;
            }
        } catch (UnitNotFoundException e) {
            Trace.logInfo(this.getClass().getName(), "executeCommand : Unit not found : " + e.getMessage());
            sendMessage(DSViewI18n.getResourceBundle().getString("system.sshpassthrough.unable.to.establish"));
        } catch (RuntimeException e) {
            Trace.logError(this.getClass().getName(), "executeCommand : Unexpected exception while trying to start a new ssh command session.", e);
            throw e;
        }

        return connectionResult;
    }

    @Override
    protected void onSessionOpen() {
        try {
            // The thread user is set only for this call and cleared in finally, so it does not
            // stay on the server thread.
            User.setThreadUser(cachedUser);
            connectionStrategy.openConnection();
        } catch (RuntimeException e) {
            Trace.logError(this.getClass().getName(), "startShell : Unexpected exception while opening a session.", e);
            throw e;
        } finally {
            User.setThreadUser(null);
        }
    }

    @Override
    protected void onChannelClosed() {
        try {
            User.setThreadUser(cachedUser);
            connectionStrategy.closeConnection();
            // The session is released from the license manager after the strategy has closed its
            // connection.
            getSshUserLicenseManager().removeSession(this);
        } catch (RuntimeException e) {
            Trace.logError(this.getClass().getName(), "onChannelClosed : Unexpected exception while closing a session.", e);
            throw e;
        } finally {
            User.setThreadUser(null);
        }
    }

    @Override
    protected void onLocalEOF() {
        // nothing to do
    }

    @Override
    protected void processStdinData(byte[] data) {
        try {
            User.setThreadUser(cachedUser);
            connectionStrategy.processStdinData(data);
        } catch (RuntimeException e) {
            Trace.logError(this.getClass().getName(), "processStdinData : Unexpected exception while processing stdin data.", e);
            throw e;
        } finally {
            User.setThreadUser(null);
        }
    }

    @Override
    protected boolean allocatePseudoTerminal(String term, int cols, int rows, int width, int height, byte[] modes) {
        // Any terminal request is accepted; the size and modes are not used.
        return true;
    }

    @Override
    protected void changeWindowDimensions(int cols, int rows, int width, int height) {
    }

    @Override
    protected void processSignal(String signal) {
    }

    @Override
    protected boolean setEnvironmentVariable(String name, String value) {
        return true;
    }

    private ConnectionStrategyFactoryInterface getConnectionStrategyFactory() {

        // Relies on the server's access manager being an SshServerAccessManager; any other type
        // fails with ClassCastException.
        SshServerAccessManager accessManager = (SshServerAccessManager) getContext().getAccessManager();
        return accessManager.getConnectionStrategyFactory();
    }

    private SshUserLicenseManagerInterface getSshUserLicenseManager() {
        SshServerAccessManager accessManager = (SshServerAccessManager) getContext().getAccessManager();
        return accessManager.getSshUserLicenseManager();
    }

    private void setConnectionStrategy(ConnectionStrategyInterface connectionStrategy) {
        this.connectionStrategy = connectionStrategy;
    }

    private ConnectionInformation createDestinationInformation(ConnectionProtocol connection) throws UnitNotFoundException {
        // Built from the raw SSH login name; initialize throws if the name has fewer than two or
        // more than four colon-separated parts.
        ConnectionInformation connectionInformation = new ConnectionInformation(connection.getUsername());
        connectionInformation.initialize();
        return connectionInformation;
    }

    @Override
    public void sendMessage(String message) {

        try {
            // Messages go out as UTF-8 on the channel's stdout.
            sendStdoutData(message.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Long getApplianceOID() {

        // Reads connectionInformation, which is set only once startShell or executeCommand has
        // parsed the login name.
        return connectionInformation.getApplianceOID();
    }

    @Override
    public String getPackedUserName() {
        return connectionInformation.getPackedUserName();
    }

    @Override
    public Long getPortNumber() {
        return connectionInformation.getPortNumber();
    }

    @Override
    public Long getTargetOID() {
        return connectionInformation.getTargetDeviceOID();
    }

    @Override
    public String getUserName() {
        return connectionInformation.getUserName();
    }

    @Override
    public User getCachedUser() {
        return cachedUser;

    }

    @Override
    public boolean getSol() {

        // True when the login has exactly three arguments and the third is "sol" in any letter
        // case.
        return connectionInformation.IsSol();
    }
}
