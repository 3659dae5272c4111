/*
 * Decides a unit's status from an HTTP ping of its IP address alone and adds no per-port records.
 * A reply gives status 2 and no reply gives 1. The list form of getStatusInformation always
 * throws.
 */
package com.valtarex.dsview.server.nmms.status;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.StatusFeatureInterface;
import com.valtarex.dsview.server.service.unitstatus.UnitStatus;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.http.HttpHelper;

import java.util.List;

import org.w3c.dom.Element;

public class HttpStatusSupport implements StatusFeatureInterface {
    private static final String TRACE_CONTEXT = "HttpStatusSupport";

    /**
     * @see com.valtarex.dsview.server.service.nmm.StatusFeatureInterface#init(com.valtarex.dsview.server.service.nmm.Nmm,
     *      org.w3c.dom.Element)
     */
    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed {
        // Only logs the call; the arguments are unused.
        Trace.logInfo(TRACE_CONTEXT, "init()");
    }
    
    /**
     * @see com.valtarex.dsview.server.service.nmm.StatusFeatureInterface#getStatusInformation(com.valtarex.dsview.server.model.Unit)
     */
    public UnitStatus getStatusInformation(Unit unit) throws NmmOperationException {
        UnitStatus unitStatus = new UnitStatus(unit.getOid());
        if (HttpHelper.httpPing(unit.getIpAddress())) {
            unitStatus.setStatus(2);
        }
        else {
            unitStatus.setStatus(1);
        }
        // Set on both outcomes, so status 1 from a failed ping is reported as a finished result.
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
