/*
 * Hands out one cached authenticator per authentication-server oid and rebuilds it when the server
 * record or its certificate has a newer modification time. getAuthenticator finds or creates a
 * per-oid handler in a shared map, and the handler loads the server row through the injected
 * transaction manager. The handler calls construct to pick the implementation by server type.
 * Errors from building an authenticator are wrapped, and an unknown server type removes the
 * handler from the map.
 */
package com.valtarex.dsview.server.auth;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;

public class AuthenticatorFactory
{
    /**
     * Static transaction manager, injected into the class, that the handlers use for every server
     * and certificate lookup.
     */
    @Inject
    protected static TransactionManager tranz;

    private AuthenticatorFactory()
    {
    }

    /**
     * The map lock is held only to find or create the handler, and get() runs outside it. get() is
     * synchronized on the handler, so a slow build for one oid does not block lookups for other
     * oids. A null result means no server row was found.
     */
    public static AuthenticatorInterface getAuthenticator(long lOid)
        throws ExceptionNoValue, ExceptionRequestFailed
    {
        AuthenticatorHandler authHandler = null;
        synchronized (m_hmAuthenticators)
        {
            authHandler = (AuthenticatorHandler)m_hmAuthenticators.get(new Long(lOid));
            if (authHandler == null)
            {
                authHandler = new AuthenticatorHandler(lOid);
                m_hmAuthenticators.put(new Long(lOid), authHandler);
            }
        }

        try
        {
            return authHandler.get();
        } catch (ExceptionConstructorFailed ecf)
        {
            throw new ExceptionRequestFailed("Failed to build Authenticator " + lOid, ecf);
        } catch (ExceptionNoValue env)
        {
            // An unknown server type drops the handler, so the next call for this oid starts with
            // a fresh handler instead of reusing this one.
            synchronized (m_hmAuthenticators)
            {
                m_hmAuthenticators.remove(new Long(lOid));
            }
            throw env;
        }

    }

    /**
     * Maps the stored type code to an implementation. Type 1 takes the injected internal
     * authenticator and applies the server properties to it, while the other types are built from
     * the server, its properties and sometimes its certificate. Any other code raises
     * ExceptionNoValue, and SQL errors while reading the server's data become
     * ExceptionConstructorFailed.
     */
    private static AuthenticatorInterface construct(AuthServer as)
        throws ExceptionConstructorFailed, ExceptionNoValue
    {
        try
        {
            switch (as.getType())
            {
                case 1: // internal
                    AuthenticatorInternal ai =
                        GlobalInjectService.getService(AuthenticatorInternal.class);
                    ai.setProperties(as.getProperties());
                    return ai;
                case 2: // LDAP
                    return new AuthenticatorLdap(as, as.getProperties(), as.getCertificate());
                case 3: // Active Directory
                    return new AuthenticatorActiveDirectory(as, as.getProperties(), as
                        .getCertificate());
                case 4: // RADIUS
                    return new AuthenticatorRADIUS(as, as.getProperties());
                case 5: // NT domain
                    return new AuthenticatorNTDomain(as.getProperties());
                case 6: // RSA SecurID
                    return new AuthenticatorRsaSecurID(as, as.getProperties());
                case 7: // TACACS
                    return new AuthenticatorTACACS(as, as.getProperties());
                default:
                    throw new ExceptionNoValue();
            }
        } catch (SQLException sqle)
        {
            throw new ExceptionConstructorFailed(sqle);
        }
    }

    private static class AuthenticatorHandler
    {
        public AuthenticatorHandler(long lOid)
        {
            m_lOid = lOid;
        }

        public synchronized AuthenticatorInterface get()
            throws ExceptionConstructorFailed, ExceptionNoValue, ExceptionRequestFailed
        {
            AuthServer asCurrent = null;
            Certificate cert = null;
            long lLastModified = 0;

            // Database errors are only logged, so a failed lookup leaves asCurrent null and get()
            // returns null.
            try
            {
                asCurrent = AuthServer.find(tranz, m_lOid);
                cert = asCurrent.getCertificate(tranz);
            } catch (SQLException sqle)
            {
                Trace.logError("AuthenticatorHandler:get", "DB Error", sqle);
            }

            if (asCurrent == null)
                return null;

            // Takes the later of the server and certificate modification times. For example, a
            // server at 1000 ms and a certificate at 1500 ms give 1500, which triggers a rebuild
            // if the stored time is 1200.
            if (asCurrent.getLastModified().getTime() > lLastModified)
                lLastModified = asCurrent.getLastModified().getTime();

            if (cert != null && cert.getLastModified().getTime() > lLastModified)
                lLastModified = cert.getLastModified().getTime();

            // rebuild the authenticator when the server or its certificate changed
            if (lLastModified > m_lLastModified)
            {
                // The previous instance is destroyed before it is replaced so that it can release
                // what it holds.
                if (m_authenticator != null)
                {
                    m_authenticator.destroy();
                    m_authenticator = null;
                }
                m_authenticator = construct(asCurrent);
                m_as = asCurrent;
                m_lLastModified = lLastModified;
            }

            return m_authenticator;
        }

        private AuthServer m_as;
        private AuthenticatorInterface m_authenticator;
        private long m_lOid;
        private long m_lLastModified = 0;
    }

    /**
     * Maps each Long oid to its AuthenticatorHandler, and every access locks on this map.
     */
    private static HashMap m_hmAuthenticators = new HashMap();

}
