/*
 * Wraps another DestinationSession and, if it fails to open, tries SSH over dialup. Dialup is used
 * only when the appliance has dialup enabled and the server's "sshPassDialup" setting is true.
 * Once a dialup attempt has been made, closing and both stream getters go to the dialup connection
 * instead of the wrapped session. Lookup and I/O errors are logged and count as a failed open.
 */
package com.valtarex.dsview.server.service.ssh.connection;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.dialup.DialupService;
import com.valtarex.dsview.server.service.ssh.ConnectSSH;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public class FallbackDialupDestination implements DestinationSession {

    private final DestinationSession destinationSession;
    private final Long applianceOID;
    private final Long port;
    private final boolean bSol;
    private final Long targetOID;
    /**
     * Always DialupConnectionLogic, so the resolved address is the appliance's dialup address.
     */
    private final ConnectionResolutionLogic connectionResolutionLogic;
    /**
     * Set as soon as a dialup attempt starts, even if startSSH then returns false; non-null routes
     * close and streams to dialup.
     */
    private ConnectSSH connectSSH;

    public FallbackDialupDestination(DestinationSession destinationSession, Long applianceOID, Long targetOID, Long port,
            boolean bSol) {
        this.destinationSession = destinationSession;
        this.applianceOID = applianceOID;
        this.targetOID = targetOID;
        this.port = port;
        this.bSol = bSol;
        connectionResolutionLogic = new DialupConnectionLogic();
    }

    public boolean openConnection() {
        // The wrapped session is always tried first.
        boolean result = destinationSession.openConnection();
        try {
            // Short-circuit: the dialup settings are not queried when the primary open succeeds.
            if (!result && isDialupEnabled()) {
                result = connectUsingDialup();
            }
            return result;
        } catch (IOException e) {
            Trace.logError(getClass().getName(), "openConnection", e);
        } catch (SQLException e) {
            Trace.logError(getClass().getName(), "openConnection", e);
        }
        // Reached only when a lookup or the dialup start throws.
        return false;
    }

    private boolean connectUsingDialup() throws SQLException, IOException {
        // Dialup connections run with an empty command regardless of the wrapped session's
        // command.
        connectSSH = new ConnectSSH(connectionResolutionLogic.createConnectionMap(applianceOID, targetOID, port, bSol, ""));
        return connectSSH.startSSH();
    }

    /**
     * Both conditions must hold. The setting defaults to "false" when missing, so dialup stays off
     * unless the server enables it. For example, if the appliance is enabled but the setting is
     * unset, true & false gives false.
     */
    private boolean isDialupEnabled() throws SQLException {
        Unit appliance = Unit.find(applianceOID.longValue());

        boolean isEnabled = DialupService.isDialupEnabled(appliance);

        Settings settings = Settings.findByOwnerAndTargetAndName(DSViewServer.getThisServer(),
                DSViewServer.getThisServer(), "SystemServer");
        isEnabled &= Boolean.parseBoolean(settings.getProperty("sshPassDialup", "false"));

        return isEnabled;
    }

    public void closeConnection() {
        if (connectSSH != null) {
            connectSSH.closeConnection("");
        } else {
            destinationSession.closeConnection();
        }
    }

    public OutputStream getOutputStream() {
        OutputStream ostream;
        if (connectSSH != null) {
            ostream = connectSSH.getOutputStream();
        } else {
            ostream = destinationSession.getOutputStream();
        }

        return ostream;
    }

    public InputStream getInputStream() {
        InputStream istream;
        if (connectSSH != null) {
            istream = connectSSH.getInputStream();
        } else {
            istream = destinationSession.getInputStream();
        }
        return istream;
    }
}
