/*
 * Reports a unit's power state to a viewer request as a power-state value plus a status of 0.
 * execute reads the state only when the unit has a management module offering a PowerControl
 * feature, and otherwise sends 0. getPower reads each type-3 connection that targets the unit and
 * maps the first socket's raw state to a code from 1 to 4, returning 4 at once when a later
 * socket's state differs.
 */
package com.valtarex.dsview.server.service.viewer;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.nmms.power.UnitPowerControlSupport;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.PowerControlFeatureInterface;
import com.valtarex.lib.debug.Trace;

import java.net.InetAddress;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class GetPowerStateCmd extends UnitCmd {

    @Override
    public void execute(InetAddress remoteAddr, Element request, Element reply) {
        int nPowerState = 0;
        Unit unit = getUnit(request);
        if (unit != null) {
            Nmm nmm = unit.getNmm();
            if (nmm != null) {
                // get power control feature interface and read power state
                PowerControlFeatureInterface pcfi = (PowerControlFeatureInterface)nmm.getFeatureInterface("PowerControl");
                if (pcfi != null) {
                    nPowerState = getPower(unit);
                }
            }
        }
        // A missing unit, module or feature gives 0, the same value as an unrecognized state.
        XmlHelper.createChildValue(reply, "power-state", nPowerState + "");
        XmlHelper.createChildValue(reply, "status", "0");
    }

    
    
    private int getPower(Unit unit) {
        
        int nPowerState = 0;
        try {
            List unitConnections = UnitConnection.findAllByTargetSideUnit(unit);
            UnitPowerControlSupport unitPower = new UnitPowerControlSupport();
            // Stays null until the first type-3 connection is seen; with none, the result stays 0.
            Integer firstSocketState = null;
            for (Iterator iterConn = unitConnections.iterator(); iterConn.hasNext();) {
                UnitConnection unitConnection = (UnitConnection)iterConn.next();
                switch(unitConnection.getType()){
                    // Only connections of type 3 are polled; every other type is skipped and
                    // cannot affect the result.
                    case 3:{
                        int nState = unitPower.getPowerState(unitConnection);
                        Trace.logInfo("UnitPowerControlSupport:getPowerState", "Unit: " + unit.getName() + " UnitConnection: " + unitConnection + " - State:"+ nState);
                        if (firstSocketState == null) {
                            firstSocketState = new Integer(nState);
                            
                            // The first socket sets the code: raw 2 or 6 gives 1, 3 or 5 gives 2,
                            // 4 or 7 gives 3, 8 gives 4, and anything else 0.
                            switch(nState){
                                case 2:
                                case 6:{
                                    nPowerState =  1;
                                    break;
                                }
                                case 3:
                                case 5:{
                                    nPowerState =  2;
                                    break;
                                }
                                case 4:
                                case 7:{
                                    nPowerState =  3;
                                    break;
                                }
                                case 8:{
                                    nPowerState =  4;
                                    break;
                                }
                                default:{
                                    nPowerState =  0;
                                   break;
                                }
                            }                
                        }else{
                            // Later sockets are compared with the first raw state, not its code,
                            // so states 2 and 6 both map to 1 yet still count as mixed and return
                            // 4.
                            if (firstSocketState.intValue() != nState) {
                                //If sockets are mixed return 4
                                return 4;
                            }
                        }
                        break;
                    }
                    default:{
                        //Other socket types are ignored.
                    }
                }
            }

        }catch(SQLException sqle){
            // A database error discards any partial result and reports 0.
            Trace.logError("UnitPowerControlSupport:getPowerState", "Failed To get Power Status of Unit" , sqle);
            nPowerState=0;
        }
        return nPowerState;
    }
}
