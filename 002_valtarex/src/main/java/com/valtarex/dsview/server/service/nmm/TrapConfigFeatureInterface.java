/*
 * Declares the trap-configuration contract: listing a unit's configurable traps and applying a
 * Properties object of trap settings to that unit.
 */
package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.server.model.Unit;

import java.util.List;
import java.util.Properties;

public interface TrapConfigFeatureInterface extends FeatureInterface {
    public static final String FEATURE_NAME = "TrapConfig";

    public List getConfigurableTraps(Unit unit) throws NmmOperationException;

    public void configureTraps(Unit unit, Properties trapConfigProps) throws NmmOperationException;
}
