/*
 * Declares per-outlet power control. Each call names both the controller and the outlet unit to
 * switch on, off, cycle, lock or unlock. getPowerState reports one of the int codes declared here.
 */
package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

public interface PowerFeatureInterface extends FeatureInterface
{
    String FEATURE_NAME = "Power";

    /**
     * In these state codes, 0 to 3 are plain states and -1 means no status. The values 4 to 6 are
     * pending transitions and 11 to 12 are locked states. PowerPduControlFeatureInterface declares
     * the same names with the same values.
     */
    int POWER_UNKNOWN = 0;
    int POWER_ON = 1;
    int POWER_OFF = 2;
    int POWER_CYCLE = 3;

    int POWER_NO_STATUS = -1;
    int POWER_PEND_OFF = 4;
    int POWER_PEND_ON = 5;
    int POWER_PEND_CYCLE = 6;


    int POWER_LOCKED_OFF = 11;
    int POWER_LOCKED_ON = 12;

    void powerOn(Unit controller, Unit outlet)
            throws NmmOperationException;

    void powerOff(Unit controller, Unit outlet)
            throws NmmOperationException;

    void powerCycle(Unit controller, Unit outlet)
            throws NmmOperationException;

    void powerLock(Unit controller, Unit outlet)
            throws NmmOperationException;
    
    void powerUnlock(Unit controller, Unit outlet)
            throws NmmOperationException;

    int getPowerState(Unit controller, Unit outlet)
            throws NmmOperationException;

}
