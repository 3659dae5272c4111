package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.server.model.UnitConnection;

/**
 * Launch feature that takes a UnitConnection in place of a connection path.
 */
public interface SessionLaunchControlFeatureInterface extends FeatureInterface {
	
    /**
     * The mode and channel values listed below are the constants of SessionLaunchFeatureInterface,
     * not of this interface.
     */
    public static final String FEATURE_NAME = "SessionLaunchControl";

    /**
     * Attempts to launch a session.
     * @param sessionLaunchContext Information contained in a connection.
     * @param sessionMode Mode desired: 
     * <br>SessionLaunchFeatureInterface.MODE_NORMAL
     * <br>SessionLaunchFeatureInterface.MODE_EXCLUSIVE
     * <br>SessionLaunchFeatureInterface.MODE_PREEMPT
     * <br>SessionLaunchFeatureInterface.MODE_PREEMPT_EXCLUSIVE
     * <br>SessionLaunchFeatureInterface.MODE_STEALTH
     * <br>SessionLaunchFeatureInterface.MODE_SHARE
     * <br>SessionLaunchFeatureInterface.MODE_SHARE_PASSIVE
     * <br>SessionLaunchFeatureInterface.MODE_SCAN
     * @param channel Channel desired:
     * <br>SessionLaunchFeatureInterface.TYPE_NATIVE
     * <br>SessionLaunchFeatureInterface.TYPE_SERIAL
     * <br>SessionLaunchFeatureInterface.TYPE_VIDEO
     * <br>SessionLaunchFeatureInterface.TYPE_VIRTUAL_MEDIA
     * @return Connection information.
     */
    public SessionInfo launchSession(UnitConnection sessionLaunchContext, int sessionMode, int channel);

}
