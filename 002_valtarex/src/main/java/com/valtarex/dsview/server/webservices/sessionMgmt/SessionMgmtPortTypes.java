/*
 * Declares the four remote operations of the session-management web service, each taking one
 * generated request object and returning one response object. The binding implementation, the
 * server skeleton and the client stubs from the locator all implement it, so a call keeps one
 * signature through any of them.
 */
package com.valtarex.dsview.server.webservices.sessionMgmt;

import com.valtarex.dsview.server.webservices.common.GetVersion;
import com.valtarex.dsview.server.webservices.common.GetVersionResponseType;
import com.valtarex.dsview.server.webservices.sessionMgmt.schema.Authenticate;
import com.valtarex.dsview.server.webservices.sessionMgmt.schema.AuthenticateResponseType;
import com.valtarex.dsview.server.webservices.sessionMgmt.schema.Logout;
import com.valtarex.dsview.server.webservices.sessionMgmt.schema.LogoutResponseType;
import com.valtarex.dsview.server.webservices.sessionMgmt.schema.MutualAuthenticationRequestType;
import com.valtarex.dsview.server.webservices.sessionMgmt.schema.MutualAuthenticationResponseType;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SessionMgmtPortTypes extends Remote {

    /**
     * Request and response types come from the common package here, while the other three
     * operations use the session-management schema package.
     */
    public GetVersionResponseType getVersion(GetVersion parameters) throws RemoteException;

    public AuthenticateResponseType authenticate(Authenticate parameters)
            throws RemoteException;

    public LogoutResponseType logout(Logout parameters) throws RemoteException;

    public MutualAuthenticationResponseType mutualAuthentication(MutualAuthenticationRequestType parameters)
            throws RemoteException;
}
