package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;

import java.util.Map;

/**
 * Feature contract for uploading upgrade images to units and reporting the result.
 */
public interface UpgradeFeatureInterface extends FeatureInterface {
    public static final String FEATURE_NAME = "Upgrade";

    /*
     * Currently the upgrade operation will return a Map containing the information
     * about the upload status of an upgrade image. The process of transferring an
     * upgrade image to a unit should be blocked until this call returns. Therefore,
     * the following keys and values are defined:
     *    Key:                                Value:
     * UpgradeStatus.TARGET_UNIT_NAME         name of unit being upgraded
     * UpgradeStatus.UPGRADE_MANAGEMENT_ID    name of management node/remote agent doing upload
     * UpgradeStatus.UPGRADE_UNIT_ID          Integer value for unit index in main app
     * UpgradeStatus.UPGRADE_IMAGE_TYPE       Integer value of the image type
     * UpgradeStatus.UPGRADE_STATUS_CODE      Integer value of upgrade status code
     * UpgradeStatus.UPGRADE_STATUS_MESSAGE   String message additional status info
     * 
     */
    public Map upgrade(Unit unit, User user, Long upgradeId) throws NmmOperationException;
    /**
     * Upgrades a child unit through its parent; it returns the same kind of Map as upgrade.
     */
    public Map upgradeTarget(Unit parentUnit, Unit child, User user, Long upgradeId) throws NmmOperationException;
    
    /**
     * Returns a plain boolean with no checked exception, so an unsupported unit is reported by
     * return value.
     */
    public boolean isUpgradeSupported(Unit unit);
    
    /**
     * The OEM code for an image is chosen by product family string.
     */
    public int getImageOemCode(String productFamily);
}
