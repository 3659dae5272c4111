/*
 * Declares on, off and cycle for an outlet of a controller, a reduced form of
 * PowerFeatureInterface without lock, unlock or a state query. Its state constants repeat that
 * interface's names and values one for one.
 */
package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

public interface PowerPduControlFeatureInterface extends FeatureInterface
{
    String FEATURE_NAME = "PowerPduControl";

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


}
