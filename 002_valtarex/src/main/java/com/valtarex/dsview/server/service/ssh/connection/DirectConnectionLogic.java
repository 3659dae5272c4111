/*
 * Resolves where an SSH session should connect and records it, along with session details, in a
 * Hashtable keyed by upper-case names. The connection always targets the appliance's IP address.
 * When the target differs from the appliance, the UnitConnection whose user port equals the
 * requested port picks the socket port. Without a match the socket port stays at 22.
 */
package com.valtarex.dsview.server.service.ssh.connection;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;

import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class DirectConnectionLogic implements ConnectionResolutionLogic {

    /**
     * The OIDs and port must be non-null because they are unboxed or compared without checks.
     */
    @SuppressWarnings("unchecked")
    public Hashtable createConnectionMap(Long nApplianceOID, Long nTargetOID, Long nPort, boolean bSol,
                                         String szCommand) throws SQLException {
        Hashtable props = new Hashtable();
        Unit appliance = Unit.find(nApplianceOID.longValue());
        // A port of -1 marks a console session on the appliance itself.
        props.put("CONSOLE", nPort.longValue() == -1L);
        props.put("UNIT_APPLIANCE", appliance);
        props.put("SOL", bSol);
        UnitConnection uc = null;
        // When the target is the appliance, no UnitConnection is searched, so the socket port
        // comes out as 22.
        if (!nApplianceOID.equals(nTargetOID)) {
            List list = UnitConnection.findAllByUserSideUnit(appliance);
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                UnitConnection candidate = (UnitConnection) iter.next();
                // If no port matches, uc stays null.
                if (nPort.longValue() == candidate.getUserPort()) {
                    uc = candidate;
                    break;
                }
            }
        }
        props.put("UNIT_CONNECTION", uc);
        // Must run after the search, since the port depends on the matched connection.
        props.put("PORT", getSocketPort(appliance, uc));

        // Set the ip address to the details of the appliance (opposed to the
        // target) as the connection will be made to the appliance
        props.put("ADDRESS", appliance.getIpAddress());

        // Get the target unit.
        Unit target = nApplianceOID.equals(nTargetOID) ? null : Unit.find(nTargetOID.longValue());
        props.put("UNIT_TARGET", target);
        // Stores the target OID as a decimal string, for example 42L becomes "42".
        props.put("TARGET_OID", target == null ? null : Long.toString(target.getOid()));

        props.put("COMMAND", szCommand);
        // Records when the map was built, which is the moment the connection is resolved.
        props.put("STARTTIME", new Date());

        return props;
    }

    /**
     * Starts at 22. Only when a connection matched and the appliance type parses to one of 1, 2,
     * 20, 21, 22, 55, 56, 57 or 67 does it become the user port plus 3100. For example, user port
     * 5 on type 21 gives 3105, while type 30 keeps 22.
     */
    private Integer getSocketPort(Unit appliance, UnitConnection uc) {
        int nSocketPort = 22;
        if (uc != null) {
            String szApplianceType = appliance.getType();
            int nUserPort = uc.getUserPort();
            // The type string is parsed only when a connection matched; a non-numeric type then
            // throws NumberFormatException.
            switch (Integer.parseInt(szApplianceType)) {
                case 1:
                    nSocketPort = nUserPort + 3100;
                    break;

                case 2:
                    nSocketPort = nUserPort + 3100;
                    break;

                case 20:
                    nSocketPort = nUserPort + 3100;
                    break;

                case 21:
                    nSocketPort = nUserPort + 3100;
                    break;

                case 22:
                    nSocketPort = nUserPort + 3100;
                    break;

                case 55:
                    nSocketPort = nUserPort + 3100;
                    break;

                case 56:
                    nSocketPort = nUserPort + 3100;
                    break;

                case 57:
                    nSocketPort = nUserPort + 3100;
                    break;

                case 67:
                    nSocketPort = nUserPort + 3100;
                    break;

                // Any other type keeps port 22.
                default:
                    break;
            }

        }
        return nSocketPort;
    }
}
