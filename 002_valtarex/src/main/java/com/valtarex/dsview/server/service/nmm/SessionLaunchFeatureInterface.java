/*
 * Declares the session-launch contract. A session starts from either a ConnectionPath or a
 * connection name, each with a mode, a channel type and a seconds value. Results come back as a
 * SessionInfo, and a separate query reports whether a named operation is unsupported on a unit.
 */
package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;

public interface SessionLaunchFeatureInterface extends FeatureInterface {
    public static final String FEATURE_NAME = "SessionLaunch";

    /**
     * Modes 0 to 7 are the plain values for the mode argument of launchSession.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_EXCLUSIVE = 1;
    public static final int MODE_PREEMPT = 2;
    public static final int MODE_PREEMPT_EXCLUSIVE = 3;
    public static final int MODE_STEALTH = 4;
    public static final int MODE_SHARE = 5;
    public static final int MODE_SHARE_PASSIVE = 6;
    public static final int MODE_SCAN = 7;

    public static final int TYPE_NATIVE = 0; // SP access not used - KVM
    public static final int TYPE_VIDEO = 1; // SP access not used - video only
    public static final int TYPE_SERIAL = 2; // SP access
    public static final int TYPE_VIRTUAL_MEDIA = 3; // SP access not used - vmm

    /**
     * Types from 10 up sit apart from the channel types 0 to 3 above.
     */
    public static final int TYPE_DIRECT_CMD = 10;
    public static final int TYPE_SPACCESS_MANUAL = 11;
    public static final int TYPE_SPACCESS_AUTOLOGIN = 12;
    public static final int TYPE_SPACCESS_KVM = 13;
    
    // extra feature session launch modes
    public static final int MODE_SHARE_FORCE = 256;
    /**
     * The force variants start at 256, well above the 0 to 7 range of the plain modes.
     */
    public static final int MODE_SHARE_PASSIVE_FORCE = 257;

    /**
     * A product family code held as a String, not an int.
     */
    public static final String CPSX10_PRODUCT_FAMILY = "7";

    public SessionInfo launchSession(ConnectionPath cp, int mode, int type,
                                     int secs) throws NmmOperationException;

    /**
     * The sense is inverted: true means the operation is not supported.
     */
    public boolean isOperationNotSupported(Unit unit, String op)
               throws NmmOperationException;
    
    public SessionInfo launchSession(String connectionName, int mode, int type, int secs) throws NmmOperationException;


}
