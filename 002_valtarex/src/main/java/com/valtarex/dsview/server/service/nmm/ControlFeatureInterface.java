/*
 * Declares the Control feature: it checks whether a unit supports a named operation and performs
 * it. The string constants are the operation names and related keys callers pass in. One
 * performOperation overload returns nothing and throws NmmOperationException; the other also takes
 * a user, returns a PowerResult and may throw any Exception.
 */
package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.power.PowerResult;

public interface
    ControlFeatureInterface
        extends FeatureInterface
{
    final static String FEATURE_NAME = "Control";

    /**
     * Operation names, passed as szOperation to isOperationSupported and performOperation.
     */
    final static String REBOOT_OPERATION = "Reboot";
    final static String REBOOT_AND_WAIT_OPERATION = "RebootAndWait";
    
    final static String CHANGE_APPLIANCE_CERTIFICATE_KEY_SIZE = "avctCertificateKeySizeChange";

    final static String DISCONNECT_OPERATION = "DisconnectSession";
    /**
     * Named constants that appear next to the DisconnectSession operation.
     */
    final static String DISCONNECT_SESSION_INDEX = "DisconnectSessionIndex";
    final static String CONNECTION_PATH = "ConnectionPath";
    final static String USERNAME = "UserName";
    
    final static String DELETE_OFFLINE_IQ_ADAPTORS = "DeleteOfflineRips";
    final static String UPGRADE_IQ_ADAPTORS = "UpgradeRip";
    final static String IQ_ADAPTORS_INDEX = "RipIndex";
    final static String DELETE_OFFLINE_SPC_DEVICE = "DeleteOfflineSpcDevices";

    final static String SET_USB_SPEED_TO_FULL = "SetUsbSpeedToFull";
    final static String SET_USB_SPEED_TO_HI = "SetUsbSpeedToHi";

    final static String SET_VM_ACCESS_ENABLED = "SetVmAccessEnabled";
    final static String SET_VM_ACCESS_DISABLED = "SetVmAccessDisabled";

    /**
     * Key strings that belong to this feature; this interface does not show how they are used.
     */
    static final String OPERATION_USER_KEY = "user";
    static final String OPERATION_DATA_KEY = "operationData";

    /**
     * Callers can ask this first so that they do not attempt an operation the unit does not
     * support.
     */
    public boolean isOperationSupported( String szOpName,
                                         Unit unit )
        throws
            NmmOperationException;

    public void performOperation( Unit unit,
                                  String szOperation,
                                  Object data )
        throws NmmOperationException;

    /**
     * Unlike the overload above, this one reports its outcome as a PowerResult and throws
     * Exception.
     */
    public PowerResult performOperation( Unit unit,
                                         String szOperation,
                                         String user,
                                         Object data )
        throws
            Exception;
}
