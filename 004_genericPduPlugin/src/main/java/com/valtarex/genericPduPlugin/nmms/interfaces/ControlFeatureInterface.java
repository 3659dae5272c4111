/*
 * Declares device control by named operation. Callers check isOperationSupported for a unit, then
 * pass one of the operation strings and an operation-specific params object to performOperation.
 */
package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

public interface ControlFeatureInterface extends FeatureInterface
{
    public static final String FEATURE_NAME = "Control";

    public static final String REBOOT_OPERATION = "Reboot";
    public static final String REBOOT_AND_WAIT_OPERATION = "RebootAndWait";
    public static final String DISCONNECT_OPERATION = "DisconnectSession";
    /**
     * Takes the operation before the unit, the reverse of performOperation's argument order.
     */
    public boolean isOperationSupported(String operation, Unit controller)
            throws NmmOperationException;

    public void performOperation(Unit controller, String operation, Object params)
            throws NmmOperationException;

}
