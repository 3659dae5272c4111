/*
 * Declares the tools contract, which returns a unit's tools as a raw List and declares no checked
 * exceptions.
 */
package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.server.model.Unit;

import java.util.List;

public interface ToolsFeatureInterface extends FeatureInterface {
    public static final String FEATURE_NAME = "Tools";

    public List getTools(Unit unit);
}
