/*
 * Chooses how an SSH client channel reaches its destination, based on this server's "SystemServer"
 * settings and on which server owns the appliance. If port sharing is off, the channel gets its
 * own direct connection. If sharing is on and the appliance is served here, or hub-spoke passing
 * is off, the channel gets a local strategy. Only when the appliance belongs to another server and
 * hub-spoke passing is on does it get a remote strategy. One SessionManager and one message bundle
 * are built per factory and shared by every local strategy it creates.
 */
package com.valtarex.dsview.server.service.ssh.connection;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.ssh.command.DSViewMessages;
import com.valtarex.dsview.server.service.ssh.manager.ClientChannel;
import com.valtarex.dsview.server.service.ssh.manager.SessionManager;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;

public class ConnectionStrategyFactory implements ConnectionStrategyFactoryInterface {

    /**
     * Shared by all local strategies from this factory, so channels for the same destination can
     * meet in one session manager.
     */
    private final SessionManager sessionManager;

    private final DSViewMessages messages = new DSViewMessages(DSViewI18n.getResourceBundle());

    public ConnectionStrategyFactory() {
        sessionManager = new SharedSessionManager(messages);
    }

    public ConnectionStrategyInterface createConnectionStrategy(ClientChannel clientChannel) {
        if (!isSharing(clientChannel)) {
            return new DirectConnectionStrategy(clientChannel);
        }

        // A channel reaching this point always has sharing enabled.
        if (!isRemote(clientChannel)) {
            return new LocalConnectionStrategy(clientChannel, sessionManager, messages);
        }

        return new RemoteConnectionStrategy(clientChannel);
    }

    /**
     * Reads "sshPassPortSharing". Boolean.parseBoolean gives false for a missing value or anything
     * other than "true" in any case, so sharing is off unless it is set explicitly. A database
     * failure is logged and rethrown unchecked.
     */
    private boolean isSharing(ClientChannel clientChannel) {
        boolean sharing = false;
        try {
            Settings settings = Settings.findByOwnerAndTargetAndName(DSViewServer.getThisServer(),
                    DSViewServer.getThisServer(), "SystemServer");
            String sharingSetting = settings.getProperty("sshPassPortSharing");
            sharing = Boolean.parseBoolean(sharingSetting);
        } catch (SQLException e) {
            Trace.logError(getClass().getName(), "isSharing", e);
            throw new RuntimeException(e);
        }
        return sharing;
    }

    private boolean isRemote(ClientChannel clientChannel) {
        // Starts as true, but the try block always overwrites it unless an exception escapes.
        boolean remote = true;
        try {
            Unit unit = Unit.find(clientChannel.getApplianceOID().longValue());
            // Local when the appliance's owning server is this server.
            remote = !DSViewServer.getThisServer().equals(unit.getDSViewServer());

            // For a foreign appliance, "sshPassHubSpoke" decides the outcome. For example, an
            // unset value parses to false, so the factory uses a local strategy even for another
            // server's appliance.
            if (remote) {
                Settings settings = Settings.findByOwnerAndTargetAndName(DSViewServer.getThisServer(),
                        DSViewServer.getThisServer(), "SystemServer");
                String remoteSetting = settings.getProperty("sshPassHubSpoke");
                remote = Boolean.parseBoolean(remoteSetting);
            }
        } catch (SQLException e) {
            Trace.logError(getClass().getName(), "isRemote", e);
            throw new RuntimeException(e);
        }
        return remote;
    }
}
