/*
 * Reports a Cyclades unit's status by fetching its top menu page over HTTPS and then listing a
 * connection status for every connection path stored for the unit. The unit status is 2 when the
 * fetch returns text starting with "HTTP/", and 1 otherwise, including when the fetch throws. Each
 * path gets a ConnectionStatus whose fifth value depends on whether its user-side segment is type
 * 1. The status for a list of paths is not offered and always throws.
 */
package com.valtarex.dsview.server.nmms.cyclades;

import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.StatusFeatureInterface;
import com.valtarex.dsview.server.service.unitstatus.ConnectionStatus;
import com.valtarex.dsview.server.service.unitstatus.UnitStatus;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class CycladesStatusSupport implements StatusFeatureInterface {

    /**
     * Fetched without parameters, so no session id is sent with it.
     */
    private static String STATUS_URL = "/normal/topMenu.asp"; 
    
    public void init( Nmm nmm, Element interfaceElement ) throws ExceptionRequestFailed {
    }
    
    public UnitStatus getStatusInformation(Unit unit) throws NmmOperationException {
        
        UnitStatus unitStatus = new UnitStatus(unit.getOid());
        String szInfo = "";
        try {
            szInfo = CycladesHttpsHelper.getContent(unit,STATUS_URL);
        }
        catch( NmmOperationException noe ) {
            // An unreachable unit leaves szInfo empty; not logged
        }
        
        // Because szInfo starts empty and stays empty after a failed fetch, an unreachable unit
        // always takes the else branch and gets status 1.
        if( szInfo.startsWith("HTTP/") ) {
            unitStatus.setStatus(2);
        }
        else {
            unitStatus.setStatus(1);
        }

        try {
            Iterator iter = ConnectionPathHelper.getConnectionPaths(unit).iterator();
            while( iter.hasNext() ) {
                ConnectionPath cp = (ConnectionPath) iter.next();
                // Type 1 paths get 2 as their fifth ConnectionStatus value and all other paths get
                // 1; the remaining values are the same for both.
                if( cp.getUserSideSegment().getType() == 1 ) {
                    unitStatus.addConnectionStatus(
                        new ConnectionStatus(
                            cp.getUserPort(),
                            cp.getCascadePort(),
                            0,
                            cp.getRip(),
                            2,
                            1
                        )
                    );
                }
                else {
                    unitStatus.addConnectionStatus(
                        new ConnectionStatus(
                            cp.getUserPort(),
                            cp.getCascadePort(),
                            0,
                            cp.getRip(),
                            1,
                            1
                        )
                    );
                }
            }
            // Set only after every path has been added, so true means the list is complete.
            unitStatus.setCompleteStatusIndicator(true);
        }
        catch (SQLException sqle) {
            Trace.logError("CycladesStatusSupport:getStatusInformation", "Could Not Retrieve Connections", sqle );
            // Statuses added before the database failure stay in the result, while the false
            // indicator marks the list as incomplete.
            unitStatus.setCompleteStatusIndicator(false);
        }
        
        return unitStatus;
    }

    public List getStatusInformation(Unit unit, List listConnPaths) throws NmmOperationException {
        throw new NmmOperationException("getStatusInformation for list of connections is not supported by this NMM");
    }
}
