/*
 * Turns an appliance, target, port, SOL flag and command into a Hashtable of connection
 * properties; looking up the stored units can fail with SQLException.
 */
package com.valtarex.dsview.server.service.ssh.connection;

import java.sql.SQLException;
import java.util.Hashtable;

public interface ConnectionResolutionLogic {
    Hashtable createConnectionMap(Long nApplianceOID, Long nTargetOID, Long nPort, boolean bSol, String szCommand) throws SQLException;
}
