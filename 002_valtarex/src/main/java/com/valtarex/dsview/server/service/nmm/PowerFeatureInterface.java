/*
 * Declares the power-control contract. One set of commands switches, cycles, locks or unlocks
 * whatever a ConnectionPath reaches. Queries report its state as one of the int codes below.
 * Unit-based variants return a PowerResult instead of nothing.
 */
package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.power.PowerResult;

import java.util.List;

public interface PowerFeatureInterface extends FeatureInterface {
    String FEATURE_NAME = "Power";

    int POWER_UNKNOWN = 0;
    int POWER_ON = 1;
    int POWER_OFF = 2;
    int POWER_CYCLE = 3;
    /**
     * The codes are not contiguous: -1 means no status, 0 to 6 cover plain and pending states, and
     * the locked states jump to 11 and 12, so a range check over 0 to 6 would miss the locked
     * pair.
     */
    int POWER_NO_STATUS = -1;
    int POWER_PEND_OFF = 4;
    int POWER_PEND_ON = 5;
    int POWER_PEND_CYCLE = 6;
    int POWER_LOCKED_OFF = 11;
    int POWER_LOCKED_ON = 12;
    
    void powerOn(ConnectionPath cp) throws NmmOperationException;
    void powerOff(ConnectionPath cp) throws NmmOperationException;
    void powerCycle(ConnectionPath cp) throws NmmOperationException;
    void powerLock(ConnectionPath cp) throws NmmOperationException;
    void powerUnlock(ConnectionPath cp) throws NmmOperationException;
    int getPowerState(ConnectionPath cp) throws NmmOperationException;

    /**
     * Batch form of the single-path query; the raw List leaves element types to the
     * implementation, so callers must cast what comes back.
     */
    List getPowerState(List list) throws NmmOperationException;
    
    PowerResult powerOn(Unit powerUnit, ConnectionPath power) throws Exception;
    PowerResult powerOff(Unit powerUnit, ConnectionPath power) throws Exception;
    PowerResult powerCycle(Unit powerUnit, ConnectionPath power)
            throws Exception;
}
