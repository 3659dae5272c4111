/*
 * Server-side implementation of the unit port type that keeps no state of its own. Every operation
 * hands its request straight to the matching static method on UnitServiceHelper and returns
 * whatever that returns, and any RemoteException from the helper propagates unchanged. The
 * skeleton's no-argument constructor creates an instance of this class as its delegate.
 */
package com.valtarex.dsview.server.webservices.units;

import com.valtarex.dsview.server.webservices.UnitServiceHelper;
import com.valtarex.dsview.server.webservices.common.GetVersion;
import com.valtarex.dsview.server.webservices.common.GetVersionResponseType;
import com.valtarex.dsview.server.webservices.units.schema.DoAction;
import com.valtarex.dsview.server.webservices.units.schema.DoActionResponseType;
import com.valtarex.dsview.server.webservices.units.schema.GetPowerSettings;
import com.valtarex.dsview.server.webservices.units.schema.GetPowerSettingsResponseType;
import com.valtarex.dsview.server.webservices.units.schema.GetRequestStatus;
import com.valtarex.dsview.server.webservices.units.schema.GetRequestStatusResponseType;
import com.valtarex.dsview.server.webservices.units.schema.GetUnitDetail;
import com.valtarex.dsview.server.webservices.units.schema.GetUnitDetailResponseType;
import com.valtarex.dsview.server.webservices.units.schema.GetUnitList;
import com.valtarex.dsview.server.webservices.units.schema.GetUnitListResponseType;
import com.valtarex.dsview.server.webservices.units.schema.PerformPowerOperation;
import com.valtarex.dsview.server.webservices.units.schema.PerformPowerOperationResponseType;
import com.valtarex.dsview.server.webservices.units.schema.PerformTDPowerOperation;
import com.valtarex.dsview.server.webservices.units.schema.PerformTDPowerOperationResponseType;

import java.rmi.RemoteException;

public class UnitServiceBindingImpl implements UnitPortTypes {
    public GetVersionResponseType getVersion(GetVersion parameters) throws RemoteException {
    	// The request object is not passed on, so this method answers any request, including null,
    	// with the same call to UnitServiceHelper.
    	return UnitServiceHelper.getVersion();
    }
    
    public GetUnitDetailResponseType getUnitDetail(GetUnitDetail parameters) throws RemoteException {
        // No null check or validation happens here; the request reaches UnitServiceHelper exactly
        // as it was received, and the same holds for every operation below.
        return UnitServiceHelper.getUnitDetail(parameters);
    }
    
    public GetUnitListResponseType getUnitList(GetUnitList parameters) throws RemoteException {
        return UnitServiceHelper.getUnitList(parameters);
    }

    public DoActionResponseType doAction(DoAction parameters) throws RemoteException {
        return UnitServiceHelper.doAction(parameters);
    }

    public PerformPowerOperationResponseType performPowerOperation(PerformPowerOperation parameters) throws RemoteException {
        return UnitServiceHelper.performPowerOperation(parameters);
    }

    public GetRequestStatusResponseType getRequestStatus(GetRequestStatus parameters) throws RemoteException {
    	return UnitServiceHelper.getRequestStatus(parameters);
    }

	public GetPowerSettingsResponseType getPowerSettings(GetPowerSettings parameters) throws RemoteException {
		return UnitServiceHelper.getPowerSettings(parameters);
	}

	@Override
	public PerformTDPowerOperationResponseType performTDPowerOperation(
			PerformTDPowerOperation parameters) throws RemoteException {
		return UnitServiceHelper.performTDPowerOperation(parameters);
	}

}
