/*
 * Declares upgrades of a controller, either from an InputStream on behalf of a User or for a
 * target Unit at a given version, each returning a Map. isUpgradeSupported and getImageOemCode
 * declare no checked exceptions.
 */
package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.model.User;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.io.InputStream;
import java.util.Map;

public interface UpgradeFeatureInterface extends FeatureInterface
{
    String FEATURE_NAME = "Upgrade";

    public int getImageOemCode(String path);
    public Map upgrade(Unit controller, User target, InputStream is)
    throws NmmOperationException;

    /**
     * version is a boxed Long, so the signature admits null.
     */
    public Map upgradeTarget(Unit controller, Unit target, User unit_operator, Long version)
    throws NmmOperationException;

    public boolean isUpgradeSupported(Unit controller);

}
