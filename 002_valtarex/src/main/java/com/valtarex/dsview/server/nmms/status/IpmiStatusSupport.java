/*
 * Builds a unit status through an IPMI proxy by listing the appliance's ports and querying the
 * power state of each port that has an alias. If reaching the appliance or listing ports throws
 * RemoteException, status 1 is set and the method returns at once. A RemoteException on a single
 * port is logged, that port is left out, and the loop continues. Each record carries only the port
 * number and power state, with session status cleared.
 */
package com.valtarex.dsview.server.nmms.status;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.StatusFeatureInterface;
import com.valtarex.dsview.server.service.unitstatus.ConnectionStatus;
import com.valtarex.dsview.server.service.unitstatus.UnitStatus;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.osa.ipmi.IPMIHelper;
import com.valtarex.osa.ipmi.IPMIProxy;
import com.valtarex.osa.ipmi.Port;

import java.rmi.RemoteException;
import java.util.List;

import org.apache.axis.types.UnsignedInt;
import org.w3c.dom.Element;

public class IpmiStatusSupport implements StatusFeatureInterface {
    private static final String TRACE_CONTEXT = "IpmiStatusSupport";

    /**
     * @see com.valtarex.dsview.server.service.nmm.StatusFeatureInterface#init(com.valtarex.dsview.server.service.nmm.Nmm,
     *      org.w3c.dom.Element)
     */
    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed {
        Trace.logInfo(TRACE_CONTEXT, "init()");
    }
    
    /**
     * @see com.valtarex.dsview.server.service.nmm.StatusFeatureInterface#getStatusInformation(com.valtarex.dsview.server.model.Unit)
     */
    public UnitStatus getStatusInformation(Unit unit) throws NmmOperationException {
        UnitStatus unitStatus = new UnitStatus(unit.getOid());

        try {
            IPMIProxy ipmi = IPMIHelper.getProxy(unit);
            Port[] ports = ipmi.getAllPorts();
            // Status 2 is set as soon as the port list arrives and before any power query, so
            // per-port errors never lower it.
            unitStatus.setStatus(2);
            if(ports != null) {
	            for(int n = 0; n < ports.length; n++) {
	            	Port port = ports[n];
	                
	            	String szTdName = port.getAlias();
	            	// Ports whose alias is null or empty get no record.
	            	if(szTdName == null || szTdName.length() == 0) {
	            		continue;
	            	}
	            	try {
	                	UnsignedInt uintPort = port.getPort();
	                    boolean bPowerStatus = ipmi.getPowerStatus(uintPort); 
	                    ConnectionStatus connectionStatus = new ConnectionStatus();
	                    connectionStatus.setPort(uintPort.intValue());
	                    // true maps to power status 2 and false to 3, the same codes the aggregate
	                    // parser uses for on and off.
	                    connectionStatus.setPowerStatus(bPowerStatus ? 2 : 3);
	                    connectionStatus.setSessionStatus(0, 0);
	                    unitStatus.addConnectionStatus(connectionStatus);
	            	}
	            	catch (RemoteException re) {
	                    /*
	                     * We ignore this exception so that the status for other ports can be read.
	                     */
	                    Trace.logError(TRACE_CONTEXT, "Error Reading Target Status", re);
	                }
	            }
            }
        } catch (RemoteException re) {
        	Trace.logError(TRACE_CONTEXT, "Eror Reading Appliance Status", re);
            // This early return skips the session and completeness flags set below.
            unitStatus.setStatus(1);
            return unitStatus;
        }
        
        // Set only on the success path, since no session data is gathered here.
        unitStatus.setActiveSession(false);
        unitStatus.setInfoOnAllSessions(false);
        unitStatus.setCompleteStatusIndicator(true); // meaning successful
        
        return unitStatus;
    }

   /**
     * @see com.valtarex.dsview.server.service.nmm.StatusFeatureInterface#getStatusInformation(com.valtarex.dsview.server.model.Unit,List)
     */
    public List getStatusInformation(Unit unit, List listConnPaths) throws NmmOperationException {
        throw new NmmOperationException("getStatusInformation for list of connections is not supported by this NMM");
    }
}
