/*
 * Declares per-session calls on a controller. getSessionInformation returns a UnitSessionStatus
 * for one session unit, and disconnectSession acts on that session with an additional data map.
 */
package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.model.UnitSessionStatus;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.util.Map;

public interface SessionFeatureInterface extends FeatureInterface
{
    String FEATURE_NAME = "Session";

    public UnitSessionStatus getSessionInformation(Unit controller, Unit session)
            throws NmmOperationException;
         
    public void disconnectSession(Unit controller, Unit session, Map data)
            throws NmmOperationException;         
}
