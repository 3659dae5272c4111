/*
 * Server-side implementation of the remote session contract that does no work of its own. Each
 * operation hands its request to the matching static method on RemoteSessionServiceHelper and
 * returns that result unchanged. The skeleton's no-argument constructor creates an instance of
 * this class, so SOAP calls that use the default wiring reach the helper through here.
 */
package com.valtarex.dsview.server.webservices.remoteSession;

import com.valtarex.dsview.server.webservices.RemoteSessionServiceHelper;
import com.valtarex.dsview.server.webservices.common.GetVersion;
import com.valtarex.dsview.server.webservices.common.GetVersionResponseType;
import com.valtarex.dsview.server.webservices.remoteSession.schema.ConnVMSession;
import com.valtarex.dsview.server.webservices.remoteSession.schema.ConnVMSessionResponseType;
import com.valtarex.dsview.server.webservices.remoteSession.schema.DetermineVMStatus;
import com.valtarex.dsview.server.webservices.remoteSession.schema.DetermineVMStatusResponseType;
import com.valtarex.dsview.server.webservices.remoteSession.schema.ModifyVMSessionAccessMode;
import com.valtarex.dsview.server.webservices.remoteSession.schema.ModifyVMSessionAccessModeResponseType;
import com.valtarex.dsview.server.webservices.remoteSession.schema.TerminateVMSession;
import com.valtarex.dsview.server.webservices.remoteSession.schema.TerminateVMSessionResponseType;

public class RemoteSessionServiceBindingImpl implements RemoteSessionPortTypes {

    public ModifyVMSessionAccessModeResponseType modifyVMSessionAccessMode(ModifyVMSessionAccessMode parameters) throws java.rmi.RemoteException {
        return RemoteSessionServiceHelper.modifyVMSessionAccessMode(parameters);
    }

    public TerminateVMSessionResponseType terminateVMSession(TerminateVMSession parameters) throws java.rmi.RemoteException {
        return RemoteSessionServiceHelper.terminateVMSession(parameters);
    }

    public GetVersionResponseType getVersion(GetVersion parameters) throws java.rmi.RemoteException
    {
        // The request object is not passed on, because the helper's getVersion takes no arguments,
        // so any fields set in parameters are ignored.
        return RemoteSessionServiceHelper.getVersion();
    }

    public DetermineVMStatusResponseType determineVMStatus(DetermineVMStatus parameters) throws java.rmi.RemoteException {
        // Delegates to the helper method named determineVMStuats, so renaming either side must
        // keep this call in step.
        return RemoteSessionServiceHelper.determineVMStuats(parameters);
    }

    public ConnVMSessionResponseType connVMSession(ConnVMSession parameters) throws java.rmi.RemoteException {
        return RemoteSessionServiceHelper.connVMSession(parameters);
    }

}
