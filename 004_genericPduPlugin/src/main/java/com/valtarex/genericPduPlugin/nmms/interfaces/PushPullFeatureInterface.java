/*
 * Hands out PushPullObject instances for a controller by name. getPushObject also takes an extra
 * string, while getPullObject takes only the name. Errors surface as NmmOperationException.
 */
package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.pushpull.PushPullObject;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

public interface PushPullFeatureInterface extends FeatureInterface
{
    public static final String FEATURE_NAME = "PushPull";

    public PushPullObject getPushObject(Unit controller, String name,
            String extra)
            throws NmmOperationException;

    public PushPullObject getPullObject(Unit controller, String name)
            throws NmmOperationException;
}
