/*
 * Declares the session contract between a source and a target unit. It reads the session status as
 * a UnitSessionStatus and disconnects the session using a raw parameter Map.
 */
package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.unitstatus.UnitSessionStatus;

import java.util.Map;

public interface SessionFeatureInterface extends FeatureInterface {
    public static final String FEATURE_NAME = "Session";

    public UnitSessionStatus getSessionInformation(Unit sourceUnit, Unit targetUnit) throws NmmOperationException;
    public void disconnectSession(Unit sourceUnit, Unit targetUnit, Map params) throws NmmOperationException;
}
