/*
 * Serves the session-management operations on the server by passing each call to a static method
 * of SessionMgmtServiceHelper and returning that result unchanged. The skeleton's no-argument
 * constructor creates this class, so it receives the calls when no other implementation is
 * supplied.
 */
package com.valtarex.dsview.server.webservices.sessionMgmt;

import com.valtarex.dsview.server.webservices.SessionMgmtServiceHelper;
import com.valtarex.dsview.server.webservices.common.GetVersion;
import com.valtarex.dsview.server.webservices.common.GetVersionResponseType;
import com.valtarex.dsview.server.webservices.sessionMgmt.schema.Authenticate;
import com.valtarex.dsview.server.webservices.sessionMgmt.schema.AuthenticateResponseType;
import com.valtarex.dsview.server.webservices.sessionMgmt.schema.Logout;
import com.valtarex.dsview.server.webservices.sessionMgmt.schema.LogoutResponseType;
import com.valtarex.dsview.server.webservices.sessionMgmt.schema.MutualAuthenticationRequestType;
import com.valtarex.dsview.server.webservices.sessionMgmt.schema.MutualAuthenticationResponseType;

import java.rmi.RemoteException;

public class SessionMgmtServiceBindingImpl implements SessionMgmtPortTypes {

    public GetVersionResponseType getVersion(GetVersion parameters) throws RemoteException {
        return SessionMgmtServiceHelper.getVersion();
    }

    public AuthenticateResponseType authenticate(Authenticate parameters) throws RemoteException {
        // The helper is called with no arguments, so nothing in the incoming request object
        // reaches it; logout below works the same way.
        return SessionMgmtServiceHelper.authenticate();
    }

    public LogoutResponseType logout(Logout parameters) throws RemoteException {
        return SessionMgmtServiceHelper.logout();
    }

    public MutualAuthenticationResponseType mutualAuthentication(MutualAuthenticationRequestType parameters) throws RemoteException {
        // Only this operation passes its request object on to the helper.
        return SessionMgmtServiceHelper.mutualAuthentication(parameters);
    }

}
