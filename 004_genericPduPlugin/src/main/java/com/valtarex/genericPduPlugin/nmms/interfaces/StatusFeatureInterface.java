/*
 * Declares a single query returning a UnitStatus for one controller unit, failing with
 * NmmOperationException.
 */
package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.model.UnitStatus;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

public interface StatusFeatureInterface extends FeatureInterface
{
    String FEATURE_NAME = "Status";

    public UnitStatus getStatusInformation(Unit controller)
            throws NmmOperationException;
}
