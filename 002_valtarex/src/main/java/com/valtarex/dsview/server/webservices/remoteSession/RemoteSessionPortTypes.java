/*
 * Declares the remote operations for working with sessions: changing a session's access mode,
 * ending a session, checking a VM's status, connecting to a session and reading the version. Each
 * method takes one request object and returns one response object. Because the interface extends
 * java.rmi.Remote, every method declares RemoteException. RemoteSessionServiceBindingImpl, the
 * skeleton and the stub returned by the locator all implement it, so server and client code share
 * this one set of signatures.
 */
package com.valtarex.dsview.server.webservices.remoteSession;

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

public interface RemoteSessionPortTypes extends java.rmi.Remote {

    /**
     *Control session
     */
    public ModifyVMSessionAccessModeResponseType modifyVMSessionAccessMode(ModifyVMSessionAccessMode parameters) throws java.rmi.RemoteException;

    /**
     *Terminate session
     */
    public TerminateVMSessionResponseType terminateVMSession(TerminateVMSession parameters) throws java.rmi.RemoteException;

    /**
     *get version information
     */
    public GetVersionResponseType getVersion(GetVersion parameters) throws java.rmi.RemoteException;

    /**
     * Queries a VM's status; the skeleton registers it under the SOAP action fragment
     * determineVMStatus.
     */
    public DetermineVMStatusResponseType determineVMStatus(DetermineVMStatus parameters) throws java.rmi.RemoteException;

    public ConnVMSessionResponseType connVMSession(ConnVMSession parameters) throws java.rmi.RemoteException;
}
