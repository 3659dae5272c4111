/*
 * Declares power readings for a controller and outlet unit. Each getter returns a map for one
 * scope: data properties, overall, phase, bank, outlet, sensor or a single outlet. Every method
 * also takes a trapData map alongside the two units, and failures surface as
 * NmmOperationException.
 */
package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.util.Map;

public interface PowerMetricsFeatureInterface extends FeatureInterface {
    String FEATURE_NAME = "PowerMetrics";

    public Map getPduDataProperties(Unit controller, Unit outlet, Map trapData) throws NmmOperationException;
    public Map getPduOverallPower(Unit controller, Unit outlet, Map trapData) throws NmmOperationException;
    public Map getPduPhasePower(Unit controller, Unit outlet, Map trapData) throws NmmOperationException;
    public Map getPduBankPower(Unit controller, Unit outlet, Map trapData) throws NmmOperationException;
    public Map getPduOutletPower(Unit controller, Unit outlet, Map trapData) throws NmmOperationException;
    public Map getPduSensorData(Unit controller, Unit outlet, Map trapData) throws NmmOperationException;
    public Map getSingleOutletPower(Unit controller, Unit outlet, Map trapData) throws NmmOperationException;
}
