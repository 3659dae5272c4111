/*
 * Opens an SSH connection straight to the appliance. DirectConnectionLogic resolves the property
 * map, ConnectSSH is built from it and started, and the streams and close are handed to that
 * ConnectSSH. Database and I/O failures are logged and reported as a false open.
 */
package com.valtarex.dsview.server.service.ssh.connection;

import com.valtarex.dsview.server.service.ssh.ConnectSSH;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public class MindtermDestination implements DestinationSession {

    private final Long applianceOID;
    private final Long targetOID;
    private final Long port;
    private final boolean bSol;
    private final String command;
    /**
     * Null until openConnection and again after closeConnection, so the stream getters and close
     * need a prior open.
     */
    private ConnectSSH connectSSH;
    private final ConnectionResolutionLogic connectionResolutionLogic;

    public MindtermDestination(Long applianceOID, Long targetOID, Long port, boolean bSol, String command) {
        this.applianceOID = applianceOID;
        this.targetOID = targetOID;
        this.port = port;
        this.bSol = bSol;
        this.command = command;

        connectionResolutionLogic = new DirectConnectionLogic();
    }

    public MindtermDestination(Long applianceOID, Long targetOID, Long port, boolean bSol) {
        // Defaults the command to an empty string.
        this(applianceOID, targetOID, port, bSol, "");
    }

    public OutputStream getOutputStream() {
        return connectSSH.getOutputStream();
    }

    public InputStream getInputStream() {
        return connectSSH.getInputStream();
    }

    public boolean openConnection() {
        try {
            // A new ConnectSSH is created on each open, replacing any earlier one.
            connectSSH = new ConnectSSH(connectionResolutionLogic.createConnectionMap(applianceOID, targetOID, port, bSol,
                    command));
            return connectSSH.startSSH();
        } catch (IOException e) {
            Trace.logError(getClass().getName(), "openConnection", e);
        } catch (SQLException e) {
            Trace.logError(getClass().getName(), "openConnection", e);
        }
        return false;
    }

    public void closeConnection() {
        connectSSH.closeConnection("");
        // Clearing the reference makes a later open start from scratch.
        connectSSH = null;
    }
}
