/*
 * Declares the status contract: status for one unit as a UnitStatus, or for a list of PDUs under a
 * parent unit as a raw List.
 */
package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.unitstatus.UnitStatus;

import java.util.List;

public interface StatusFeatureInterface extends FeatureInterface {
    public static final String FEATURE_NAME = "Status";

    public UnitStatus getStatusInformation(Unit cp) throws NmmOperationException;
    public List getStatusInformation(Unit parentUnit, List pduList) throws NmmOperationException;
}
