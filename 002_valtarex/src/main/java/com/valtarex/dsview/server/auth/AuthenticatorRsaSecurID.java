/*
 * Authenticates users against an RSA SecurID server through RsaService and the RSA AuthSession
 * API, including logins that take several steps. The constructor initializes RsaService from a
 * base64 sdconf property. authenticate keeps its progress in the caller's credential map. The
 * first call stores a new AuthSession and checks the password, and later calls with the same map
 * answer next-code or new-PIN prompts. It returns 0 for access, 4 when the caller must continue,
 * and 1 otherwise; denials trigger configuration checks whose audit alerts are deduplicated by
 * key.
 */
package com.valtarex.dsview.server.auth;

import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.rsa.RsaService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.bean.TextQuery;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.StringUtilities;
import com.rsa.authagent.authapi.AuthAgentException;
import com.rsa.authagent.authapi.AuthSession;
import com.rsa.authagent.authapi.PinData;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Wrapper class for communication with an RSA server
 */
public class AuthenticatorRsaSecurID implements AuthenticatorInterface
{
    /**
     * Map key under which authenticate stores the last continuation status (2, 4, 5 or 6) as an
     * Integer; the next call reads it to choose its step.
     */
    public static final String CREDMAP_LAST_RSA_ERROR = "rsa-last-error";

    /**
     * Map key for the PinData that authenticate stores when the status is 5 (new PIN required).
     */
    public static final String CONT_OP_RSA_PIN_DATA = "rsa-pin-data";

    /**
     * Map key for the AuthSession; its presence in the map is what makes authenticate continue the
     * session instead of starting a new one.
     */
    public static final String CONT_OP_RSA_AUTH_SESS = "rsa-auth-session";

    /**
     * Map key for the new PIN expected when continuing after status 5; if it is absent, that
     * continuation returns 1.
     */
    public static final String CONT_OP_RSA_NEW_PIN = "rsa-new-pin";

    /**
     * Map key for the next code expected when continuing after status 2 or 4; if it is absent,
     * that continuation returns 1.
     */
    public static final String CONT_OP_RSA_NEXT_CODE = "rsa-next-code";

    private String m_szName;

    /**
     * Domain attached to every audit entry written by alert.
     */
    private Domain m_domain;

    /**
     * Keys already logged through setAlert, so each alert is written once until clearAlert removes
     * its key.
     */
    private Set m_alerts;

    /**
     * Reads the server name and domain, then decodes the sdconf property from base64 and hands it
     * to RsaService.init. It throws ExceptionConstructorFailed if init returns false or if an
     * ExceptionInvalidArgument arises in that block.
     */
    public AuthenticatorRsaSecurID(AuthServer as, Properties props) throws ExceptionConstructorFailed
    {
        this.m_alerts = Collections.synchronizedSet(new HashSet());
        Trace.logInfo("AuthenticatorRsaSecurID", "Constructor");
        try
        {
            // If this throws SQLException, name and domain stay null and construction continues;
            // alert then logs nothing for this instance.
            m_szName = as.getName();
            m_domain = as.getDomain();
        }
        catch (SQLException sqle)
        {
        }
        try
        {
            Trace.logInfo(
                    "AuthenticatorRsaSecurID",
                    "Getting Default RSA sdconf.rec");
            String szSdConfData = props.getProperty("sdconf");
            byte[] abySdConfData = StringUtilities.decodeBase64(szSdConfData);
            Trace.logInfo("AuthenticatorRsaSecurID", "Initializing RSA Service");
            if (!RsaService.init(abySdConfData))
            {
                Trace.logError("AuthenticatorRsaSecurID", "RSA Service Failed Init");
                throw new ExceptionConstructorFailed();
            }
        }
        catch (ExceptionInvalidArgument eia)
        {
            Trace.logError("AuthenticatorRsaSecurID", "Invalid Argument Error", eia);
            throw new ExceptionConstructorFailed(eia);
        }
    }

    /**
     * The map must hold a User under "user" on every call, since its name is read before any step,
     * and the same map must be passed for each step of one login.
     */
    public int authenticate(Map mapCredentials) throws ExceptionRequestFailed
    {
        Trace.logInfo("AuthenticatorRsaSecurID:authenticate", "Entering");
        User user = (User) mapCredentials.get("user");
        String szPassword = (String) mapCredentials.get("pass");
        String szUsername = user.getName();
        Trace.logInfo(
                "AuthenticatorRsaSecurID:authenticate",
                "User name is " + szUsername);
        int nStatus = 1;
        try
        {
            Trace.logInfo(
                    "AuthenticatorRsaSecurID:authenticate",
                    "Check if session already exists");
            // The literal keys used in this method equal the CONT_OP_ and CREDMAP_ constants that
            // name the follow-up inputs; changing one side alone breaks continuation.
            AuthSession authsession = (AuthSession) mapCredentials.get("rsa-auth-session");
            if (authsession == null)
            {
                Trace.logInfo(
                        "AuthenticatorRsaSecurID:authenticate",
                        "No, so create new session");
                authsession = RsaService.createUserSession();
                // The session is stored before lock and check, so a later call finds it even when
                // the lock fails and this call returns 1.
                mapCredentials.put("rsa-auth-session", authsession);
                Trace.logInfo(
                        "AuthenticatorRsaSecurID:authenticate",
                        "Locking RSA User");
                // lock must return 0 before check is called on the same session; any other status
                // ends the attempt with 1.
                nStatus = authsession.lock(szUsername);
                if (nStatus != 0)
                {
                    Trace.logError(
                            "AuthenticatorRsaSecurID:authenticate",
                            "Lock Failed. Status=" + nStatus);
                    return 1;
                }
                Trace.logInfo(
                        "AuthenticatorRsaSecurID:authenticate",
                        "Checking RSA User Credentials");
                nStatus = authsession.check(szUsername, szPassword);
            }
            else
            {
                Trace.logInfo(
                        "AuthenticatorRsaSecurID:authenticate",
                        "Yes, so continue");
                int nLastErr;
                // With no stored status, or a stored status no case handles, such as 6, nStatus
                // stays at its initial 1, and the call ends in the ACCESS_DENIED branch below.
                Integer intLastErr = (Integer) mapCredentials.get("rsa-last-error");
                if (intLastErr != null)
                {
                    nLastErr = intLastErr.intValue();
                    Trace.logInfo(
                            "AuthenticatorRsaSecurID:authenticate",
                            "Last Error was " + nLastErr);
                    switch (nLastErr)
                    {
                        // Both next-code statuses are answered with the code from "rsa-next-code";
                        // if it is absent, the method returns 1 and leaves the stored status and
                        // session as they were.
                        case 2:
                        case 4:
                            String szNextToken = (String) mapCredentials.get("rsa-next-code");
                            if (szNextToken != null)
                            {
                                Trace.logInfo(
                                        "AuthenticatorRsaSecurID:authenticate",
                                        "NextCode received");
                                nStatus = authsession.next(szNextToken);
                            }
                            else
                            {
                                Trace.logInfo(
                                        "AuthenticatorRsaSecurID:authenticate",
                                        "Invalid NextCode Continue");
                                return 1;
                            }
                            break;

                        // Status 5 is answered with the PIN from "rsa-new-pin", and session.pin's
                        // result becomes the new status.
                        case 5:
                            String szNewPin = (String) mapCredentials.get("rsa-new-pin");
                            if (szNewPin != null)
                            {
                                Trace.logInfo(
                                        "AuthenticatorRsaSecurID:authenticate",
                                        "New PIN received");
                                nStatus = authsession.pin(szNewPin);
                            }
                            else
                            {
                                Trace.logInfo(
                                        "AuthenticatorRsaSecurID:authenticate",
                                        "Invalid New Pin Continue");
                                return 1;
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
            // Status names below follow the log texts. Statuses 2, 4, 5 and 6 overwrite
            // "rsa-last-error" before returning 4. Status 7 returns 4 without changing it, so the
            // next call repeats the step chosen by the earlier stored status. An unlisted status
            // leaves the switch and reaches the final return 1.
            Trace.logInfo(
                    "AuthenticatorRsaSecurID:authenticate",
                    "Status Code is " + nStatus);
            // 4 tells the caller that the authentication must be continued
            switch (nStatus)
            {
                case 0:
                    Trace.logInfo(
                            "AuthenticatorRsaSecurID:authenticate",
                            "ACCESS_OK");
                    return 0;

                case 1:
                    Trace.logInfo(
                            "AuthenticatorRsaSecurID:authenticate",
                            "ACCESS_DENIED");
                    // Only a denial runs the configuration checks, which may write audit alerts.
                    checkPossibleErrors();
                    return 1;

                case 2:
                    Trace.logInfo(
                            "AuthenticatorRsaSecurID:authenticate",
                            "NEXT_CODE_REQUIRED");
                    mapCredentials.put("rsa-last-error", new Integer(2));
                    AuditLogService.log(
                            null,
                            AuditEvent.EVENT_RSA_NEXT_CODE_REQUIRED,
                            szUsername,
                            null);
                    return 4;

                case 4:
                    Trace.logInfo(
                            "AuthenticatorRsaSecurID:authenticate",
                            "NEXT_CODE_BAD");
                    mapCredentials.put("rsa-last-error", new Integer(4));
                    AuditLogService.log(
                            null,
                            AuditEvent.EVENT_RSA_NEXT_CODE_BAD,
                            szUsername,
                            null);
                    return 4;

                case 5:
                    Trace.logInfo(
                            "AuthenticatorRsaSecurID:authenticate",
                            "NEW_PIN_REQUIRED");
                    PinData pindata = authsession.getPinData();
                    mapCredentials.put("rsa-last-error", new Integer(5));
                    mapCredentials.put("rsa-pin-data", pindata);
                    AuditLogService.log(
                            null,
                            AuditEvent.EVENT_RSA_NEW_PIN_REQUIRED,
                            szUsername,
                            null);
                    return 4;

                case 6:
                    Trace.logInfo(
                            "AuthenticatorRsaSecurID:authenticate",
                            "PIN_ACCEPTED");
                    mapCredentials.put("rsa-last-error", new Integer(6));
                    AuditLogService.log(
                            null,
                            AuditEvent.EVENT_RSA_PIN_ACCEPTED,
                            szUsername,
                            null);
                    return 4;

                case 7:
                    Trace.logInfo(
                            "AuthenticatorRsaSecurID:authenticate",
                            "PIN_REJECTED");
                    AuditLogService.log(
                            null,
                            AuditEvent.EVENT_RSA_PIN_REJECTED,
                            szUsername,
                            null);
                    return 4;
            }
        }
        catch (AuthAgentException aae)
        {
            // An AuthAgentException from creating or using the session ends the attempt with 1;
            // any session already stored stays in the map.
            Trace.logError("AuthenticatorRsaSecurID:authenticate", "Auth Agent Error", aae);
            return 1;
        }
        return 1;
    }

    /**
     * The enumeration and lookup methods below report no support: the int methods return 1 and the
     * boolean ones return false.
     */
    public int testEnumerable()
    {
        return 1;
    }

    public int enumUsers(List mutableList, TextQuery tq)
    {
        return 1;
    }

    public int enumGroups(List mutableList, TextQuery tq)
    {
        return 1;
    }

    public int enumTrustedAuthServers(List<String> mutableList)
    {
        return 1;
    }

    public int enumGroups(List mutableList, User user)
    {
        return 1;
    }

    public boolean isEnumerable()
    {
        return false;
    }

    public boolean isGroupsSupported()
    {
        return false;
    }

    public boolean userExists(String szUser, String szPassword)
    {
        return false;
    }

    public void destroy()
    {
    }

    /**
     * Reachability is decided entirely by RsaService.checkCommunication; a false result throws
     * ExceptionConstructorFailed without a message.
     */
    public void checkServer() throws ExceptionConstructorFailed
    {
        Trace.logInfo("AuthenticatorRsaSecurID:checkServer", "Entering");
        if (!RsaService.checkCommunication())
        {
            Trace.logInfo(
                    "AuthenticatorRsaSecurID:checkServer",
                    "Server Not Responding");
            throw new ExceptionConstructorFailed();
        }
        else
        {
            Trace.logInfo("AuthenticatorRsaSecurID:checkServer", "Server Responding");
            return;
        }
    }

    /**
     * Runs after a denial to look for setup causes. It counts AuthServer rows whose m_nType equals
     * 6 and alerts when more than one exists, then alerts if RsaService reports no node secret.
     * Both checks go through setAlert, so each key is logged once per instance. A SQLException
     * from the count is only logged, and it also skips the secret check, since both share one try
     * block.
     */
    protected void checkPossibleErrors()
    {
        try
        {
            Trace.logInfo(
                    "AuthenticatorRsaSecurID:checkPossibleErrors",
                    "Checking Number of RSA Services");
            int nCount = AuthServer.count("m_nType = ?", new Integer(6));
            if (nCount > 1)
            {
                Trace.logError(
                        "AuthenticatorRsaSecurID:checkPossibleErrors",
                        "Multiple RSA Auth Services exist " + nCount);
                setAlert(
                        null,
                        "authserver.failure.rsa.multiple.services",
                        new Object[] { m_szName });
            }
            Trace.logInfo(
                    "AuthenticatorRsaSecurID:checkPossibleErrors",
                    "Checking Node Secret");
            if (!RsaService.secretExists())
            {
                Trace.logError(
                        "AuthenticatorRsaSecurID:checkPossibleErrors",
                        "Node Secret File is missing");
                setAlert(
                        null,
                        "authserver.failure.rsa.missing.secret",
                        new Object[] { m_szName });
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError(
                    "AuthenticatorRsaSecurID:checkPossibleErrors",
                    "Database Error",
                    sqle);
        }
    }

    /**
     * Removing a key lets setAlert write that alert again the next time it occurs.
     */
    protected void clearAlert(String szKey)
    {
        m_alerts.remove(szKey);
    }

    /**
     * Calls alert only the first time a key is seen; for example, repeated denials while two such
     * servers exist produce a single multiple-services entry.
     */
    protected void setAlert(String szUsername, String szKey, Object params[])
    {
        if (!m_alerts.contains(szKey))
        {
            m_alerts.add(szKey);
            alert(szUsername, szKey, params);
        }
    }

    /**
     * With no params, the message is the key between dollar signs, such as
     * "$authserver.failure.rsa.missing.secret$". Otherwise the bundle pattern is formatted with
     * params, here the server name. The entry carries m_domain, and nothing is logged while
     * m_szName is null.
     */
    protected void alert(String szUsername, String szKey, Object[] params)
    {
        if (m_szName == null)
        {
            return;
        }
        String szMessage;
        if (params == null || params.length == 0)
        {
            szMessage = '$' + szKey + '$';
        }
        else
        {
            String szPattern = DSViewI18n.getResourceBundle().getString(szKey);
            szMessage = MessageFormat.format(szPattern, params);
        }
        AuditLogService.log(
                m_domain,
                AuditEvent.EVENT_AUTH_SERVER,
                szUsername,
                new String[] { szMessage });
    }
}
