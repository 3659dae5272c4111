/*
 * Declares which rights are supported for an int rightsMode, either as a whole Set or one right at
 * a time.
 */
package com.valtarex.dsview.server.service.nmm;

import java.util.Set;

public interface RightsFeatureInterface extends FeatureInterface {
    public static final String FEATURE_NAME = "Rights";

    public Set getSupportedRights(int rightsMode);
    public boolean isRightSupported(int right, int rightsMode);
}
