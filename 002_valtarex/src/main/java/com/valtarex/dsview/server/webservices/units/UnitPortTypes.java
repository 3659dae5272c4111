/*
 * Declares the remote contract of the unit web service as eight operations, each taking one
 * request wrapper object and returning one response wrapper object. The server-side binding
 * implementation and skeleton in this package both implement it, so every request reaches the same
 * method signature whichever class receives it. The client-side locator also hands out its proxies
 * under this type.
 */
package com.valtarex.dsview.server.webservices.units;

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

/**
 * Extending java.rmi.Remote lets the locator's getPort methods return implementations of this
 * interface, and it is why every method declares RemoteException.
 */
public interface UnitPortTypes extends java.rmi.Remote {
    /**
     * Unlike the seven operations below, getVersion takes and returns types from the common
     * package rather than the units schema package.
     */
    public GetVersionResponseType getVersion(GetVersion parameters) throws java.rmi.RemoteException;
    public GetUnitDetailResponseType getUnitDetail(GetUnitDetail parameters) throws java.rmi.RemoteException;
    public GetUnitListResponseType getUnitList(GetUnitList parameters) throws java.rmi.RemoteException;
    public DoActionResponseType doAction(DoAction parameters) throws java.rmi.RemoteException;
    public PerformPowerOperationResponseType performPowerOperation(PerformPowerOperation parameters) throws java.rmi.RemoteException;
    public PerformTDPowerOperationResponseType performTDPowerOperation(PerformTDPowerOperation parameters) throws java.rmi.RemoteException;
    public GetRequestStatusResponseType getRequestStatus(GetRequestStatus parameters) throws java.rmi.RemoteException;
    public GetPowerSettingsResponseType getPowerSettings(GetPowerSettings parameters) throws java.rmi.RemoteException;
}
