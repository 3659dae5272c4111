/*
 * Resolves connection properties as DirectConnectionLogic does, then replaces the address with the
 * appliance's dialup address from DialupService, with SOL always off.
 */
package com.valtarex.dsview.server.service.ssh.connection;

import com.valtarex.dsview.server.service.dialup.DialupException;
import com.valtarex.dsview.server.service.dialup.DialupService;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Hashtable;

public class DialupConnectionLogic extends DirectConnectionLogic {
    /**
     * Dialup failures are logged and rethrown as SQLException carrying only the message, so
     * callers deal with a single checked exception type.
     */
    @SuppressWarnings("unchecked")
    public Hashtable createConnectionMap(Long nApplianceOID, Long nTargetOID, Long nPort, String szCommand) throws SQLException {
        boolean bSol = false;

        // The super call is needed: an unqualified five-argument call would dispatch to this
        // class's override, which calls back here and never ends.
        Hashtable props = super.createConnectionMap(nApplianceOID, nTargetOID, nPort, bSol, szCommand);
        try {
            String szApplianceAddress = DialupService.getDialupConnection(Long.toString(nApplianceOID.longValue()));
            Trace.logInfo(getClass().getName() + ":creatConnectionMap", "Dialup IP Address is " + szApplianceAddress);
            props.put("ADDRESS", szApplianceAddress);
            return props;
        } catch (DialupException e) {
            Trace.logError(getClass().getName() + ":creatConnectionMap", "Got weird Dialup exception", e);
            throw new SQLException(e.getMessage());
        }

    }

    /**
     * Routes calls made through ConnectionResolutionLogic to the dialup version; the bSol argument
     * is ignored and SOL is forced to false.
     */
    public Hashtable createConnectionMap(Long nApplianceOID, Long nTargetOID, Long nPort, boolean bSol, String szCommand) throws SQLException {
        return createConnectionMap(nApplianceOID, nTargetOID, nPort, szCommand);
    }
}
