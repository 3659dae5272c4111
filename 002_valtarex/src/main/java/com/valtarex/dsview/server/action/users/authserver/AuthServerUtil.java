/*
 * Shared static helpers for authentication server setup. They define integer codes for the SSL and
 * group search modes kept in server properties, and decode the stored ssl value into those codes.
 * They also build an authenticator for a server type, run a browse test that turns result codes
 * into form errors, and create a disabled child copy of a server under another name.
 * saveTrustedService, buildAuthenticator and testBrowse report failure by returning false or null
 * rather than throwing.
 */
package com.valtarex.dsview.server.action.users.authserver;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.auth.AuthenticatorActiveDirectory;
import com.valtarex.dsview.server.auth.AuthenticatorInterface;
import com.valtarex.dsview.server.auth.AuthenticatorLdap;
import com.valtarex.dsview.server.auth.AuthenticatorNTDomain;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.sql.SQLException;
import java.util.Properties;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class AuthServerUtil
{
    /**
     * Values of the ssl property and of the sslMode form field; getSSLMode maps the stored text
     * onto them.
     */
    public static final int SSL_MODE_NONE = 0;
    public static final int SSL_MODE_TRUST_ALL = 1;
    public static final int SSL_MODE_CERTIFICATE = 2;
    public static final int SSL_MODE_TRUST_STORE = 3;
    
    /**
     * Values of the groupSearch form field, which are stored as the useGC and useUnivGroupCache
     * flags.
     */
    public static final int GROUP_SEARCH_RECURSIVE = 0;
    public static final int GROUP_SEARCH_GC = 1;
    public static final int GROUP_SEARCH_UG_CACHING = 2;
    
    /**
     * The copy keeps the original's settings, points to it through the parent id, and takes the
     * trusted service name as both its name and its domain property. The ssl value is decoded with
     * an empty ip, so a boolean "true" counts as certificate mode rather than trust-all. Any
     * exception, including one from the certificate copy, is logged and returns false.
     */
    public static boolean saveTrustedService(Properties props, Certificate cert, TransactionManager tzm,
            AuthServer as, String trustedServiceName)
    {
        boolean success = true;

        try 
        {
            // create a disabled copy of the auth server under the trusted service name
            AuthServer trustedEntity = as.copy();
            trustedEntity.setName(trustedServiceName);
            trustedEntity.setParentId(as.getOid());
            trustedEntity.setProperty("domain", trustedServiceName);
            trustedEntity.setDisabled(true);
            trustedEntity.save(tzm);
            // in certificate mode the copy gets its own copy of the certificate
            if(AuthServerUtil.getSSLMode(props.getProperty("ssl", ""), "") == AuthServerUtil.SSL_MODE_CERTIFICATE &&
                    cert != null)
            {
                Certificate trustedEntityCert = cert.copy();
                trustedEntityCert.setAuthServer(trustedEntity);
                trustedEntityCert.save(tzm);
            }
        }
        catch (SQLException e)
        {
            Trace.logError("AuthServer:saveTrustedService", "DB Exception trying to save trusted service", e);
            success = false;
        }
        catch (Exception e) 
        {
            Trace.logError("AuthServer:saveTrustedService", "Exception trying to add save service", e);
            success = false;
        }
        return success;
    }
    
    public static int getSSLMode(String szSSL, String szIp)
    {
        if(szSSL.equals("3"))
        {
            return SSL_MODE_TRUST_STORE;
        }
        if(szSSL.equals("1"))
        {
            return SSL_MODE_TRUST_ALL;
        }
        if(szSSL.equals("2"))
        {
            return SSL_MODE_CERTIFICATE;
        }
        
    	if(Boolean.valueOf(szSSL))
    	{
            return szIp.equals("0.0.0.0") ? SSL_MODE_TRUST_ALL : SSL_MODE_CERTIFICATE;
    	}

        return SSL_MODE_NONE;
    }

    /**
     * Type 2 builds AuthenticatorLdap and type 3 builds AuthenticatorActiveDirectory, both with
     * the AuthServer service and the certificate. Type 5 builds AuthenticatorNTDomain from the
     * properties alone. Any other type, or a failed constructor, gives null.
     */
    public static AuthenticatorInterface buildAuthenticator(int nType, Properties props, Certificate cert)
    {
        Trace.logInfo("TestBrowsePage:buildAuthenticator", "Entered");

        try
        {
            switch(nType)
            {
            case 2:
                return new AuthenticatorLdap(GlobalInjectService.getService(AuthServer.class), props, cert);

            case 3:
                return new AuthenticatorActiveDirectory(GlobalInjectService.getService(AuthServer.class), props, cert);

            case 5:
                return new AuthenticatorNTDomain(props);
            }
        }

        catch(ExceptionConstructorFailed ecf)
        {
            Trace.logError("AddAuthServerCompleteWizardPage", "Could Not Build New Authenticator", ecf);
            return null;
        }

        return null;
    }

    /**
     * Results 0 and 4 pass. Results 1, 2 and 3 each add a different error under the "browse" key
     * and fail. Any other result fails without adding an error.
     */
    public static boolean testBrowse(AuthenticatorInterface auth, ActionErrors errors)
    {
        Trace.logInfo("TestBrowsePage:testBrowse", "Entered");

        int nResult = auth.testEnumerable();

        switch(nResult)
        {
        case 1:
            errors.add("browse", new ActionError( "errors.auth.browse.unavailable"));
            break;
        case 2:
            errors.add("browse", new ActionError( "errors.auth.browse.unauthorized"));
            break;
        case 3:
            errors.add("browse", new ActionError("errors.auth.browse") );
            break;
        }

        return nResult == 0 ||
               nResult == 4;
    }

}
