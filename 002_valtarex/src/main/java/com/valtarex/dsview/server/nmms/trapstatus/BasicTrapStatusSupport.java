/*
 * Builds unit status from a trap without asking the device anything, and never supplies sync
 * information. getStatusInfoFromTrap picks the enterprise or standard handler with
 * isEnterpriseTrap. Enterprise traps and generic ids 0 to 5 all yield the same status for the
 * trap's unit. Generic id 6 or any other id in the standard handler yields null.
 */
package com.valtarex.dsview.server.nmms.trapstatus;

import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.TrapStatusFeatureInterface;
import com.valtarex.dsview.server.service.trap.TrapEvent;
import com.valtarex.dsview.server.service.unitstatus.UnitStatus;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import org.w3c.dom.Element;

/**
 * This class is an implementation of the trapstatus feature interface and
 * implements all the required methods.
 */
public class BasicTrapStatusSupport implements TrapStatusFeatureInterface {

    private static final String TRACE_CONTEXT = "BasicTrapStatusSupport";

    /**
     * Only logs. No Nmm or element data is kept.
     */
    @Override
    public void init(Nmm nmm, Element interfaceElement)
        throws ExceptionRequestFailed {
        Trace.logInfo(TRACE_CONTEXT, "init()");
    }

    @Override
    public UnitStatus getStatusInfoFromEnterpriseTrap(TrapEvent trapEvent)
        throws NmmOperationException {

        UnitStatus unitStatus = null;

        // The event and its unit must be non-null here, since neither is checked. Only
        // getStatusInfoFromTrap screens out a null event.
        unitStatus = new UnitStatus(trapEvent.getUnit().getOid(),
            false, 2);

        return unitStatus;
    }


    @Override
    public UnitStatus getStatusInfoFromStandardTrap(TrapEvent trapEvent)
        throws NmmOperationException {
        UnitStatus unitStatus = null;

        // generic trap ids 0-5 are the standard SNMP traps, 6 is enterprise specific
        switch (trapEvent.getGenericTrapId()) {
        // Ids 0 to 5 all give the same status: the unit's oid, false, and 2.
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            unitStatus = new UnitStatus(trapEvent.getUnit().getOid(),
                false, 2);
            break;
        // Generic id 6 in the standard handler gives null. It is logged only when tracing is
        // enabled, otherwise the null comes back silently.
        case 6:
            unitStatus = null;
            if (Trace.isTraceEnabled()){
                Trace.logError(TRACE_CONTEXT,
                "Enterprise Specific Traps received in standard handler.");
            }
            break;
        // For example, an id of 7 or -1 lands here and also returns null.
        default:
            unitStatus = null;
            if (Trace.isTraceEnabled()) {
                Trace.logError(TRACE_CONTEXT,
                    "Unexpected trap received in standard handler with id =["
                        + trapEvent.getGenericTrapId() + "]");
            }
            break;
        }

        return unitStatus;
    }

    @Override
    public final UnitStatus getStatusInfoFromTrap(TrapEvent trapEvent)
        throws NmmOperationException {
        if (trapEvent == null) {
            return null;
        }

        // The enterprise check comes first, so enterprise traps routed through this method never
        // reach the generic id switch.
        if (trapEvent.isEnterpriseTrap()) {
            return getStatusInfoFromEnterpriseTrap(trapEvent);
        }

        return getStatusInfoFromStandardTrap(trapEvent);
    }


    /* (non-Javadoc)
     * @see com.valtarex.dsview.server.service.nmm.TrapStatusFeatureInterface
     * getUnitSyncInfoFromEnterpriseTrap(com.valtarex.dsview.server.service.trap.TrapEvent)
     */
    @Override
    public UnitSyncInfo getUnitSyncInfoFromEnterpriseTrap(TrapEvent trapEvent)
        throws NmmOperationException {
        // Basic Nmm cannot handle sync so return null
        return null;
    }


    /* (non-Javadoc)
     * @see com.valtarex.dsview.server.service.nmm.TrapStatusFeatureInterface
     * getUnitSyncInfoFromStandardTrap(com.valtarex.dsview.server.service.trap.TrapEvent)
     */
    @Override
    public UnitSyncInfo getUnitSyncInfoFromStandardTrap(TrapEvent trapEvent)
        throws NmmOperationException {
        // Basic Nmm cannot handle sync so return null
        return null;
    }


    /* (non-Javadoc)
     * @see com.valtarex.dsview.server.service.nmm.TrapStatusFeatureInterface
     * getUnitSyncInfoFromTrap(com.valtarex.dsview.server.service.trap.TrapEvent)
     */
    @Override
    public UnitSyncInfo getUnitSyncInfoFromTrap(TrapEvent trapEvent)
        throws NmmOperationException {
        // Every path through this method returns null, since both handlers return null.
        if (trapEvent == null) {
            return null;
        }

        if (trapEvent.isEnterpriseTrap()) {
            return getUnitSyncInfoFromEnterpriseTrap(trapEvent);
        }

        return getUnitSyncInfoFromStandardTrap(trapEvent);
    }

}
