/*
 * Authenticates users against a RADIUS server through the RADIUSClient library, using settings
 * from a Properties set: host, port, secret and radiusAuthType. The constructor only reads and
 * checks those settings. checkServer and authenticate each open their own RADIUSClient, send one
 * request, and map the reply or any network exception to a result. Connection failures are written
 * to the audit log through alert. authenticate returns 0 when access is accepted and 1 on every
 * other outcome, while the enumeration, group and lookup methods report no support.
 */
package com.valtarex.dsview.server.auth;

import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.bean.TextQuery;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.theorem.radius3.AttributeList;
import com.theorem.radius3.ClientReceiveException;
import com.theorem.radius3.ClientSendException;
import com.theorem.radius3.RADIUSClient;
import com.theorem.radius3.RADIUSException;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Wrapper class for communication with a RADIUS server
 */
public class AuthenticatorRADIUS implements AuthenticatorInterface
{

    private static HashMap m_hmServerLogins = new HashMap();

    private static HashMap m_pdcCache = new HashMap();

    /**
     * Host, port and shared secret are passed unchanged to every RADIUSClient this instance
     * creates.
     */
    private String m_szHost;

    private int m_nPort;

    private String m_szSecret;

    /**
     * Holds one of the RADIUS_AUTH_TYPE_ constants; authenticate handles only PAP, CHAP, MSCHAP
     * and MSCHAP2, and any other value, including the EAPMD5 and LEAP constants, is logged and
     * fails with 1.
     */
    private int m_nAuthType;

    /**
     * Server name used as the argument of alert messages; while it is null, alert writes nothing.
     */
    private String m_szName;

    // RADIUS Authentication types

    public static final int RADIUS_AUTH_TYPE_PAP = 0;

    public static final int RADIUS_AUTH_TYPE_CHAP = 1;

    public static final int RADIUS_AUTH_TYPE_MSCHAP = 2;

    public static final int RADIUS_AUTH_TYPE_MSCHAP2 = 3;

    public static final int RADIUS_AUTH_TYPE_EAPMD5 = 4;

    public static final int RADIUS_AUTH_TYPE_LEAP = 5;

    /**
     * Timeout given to each RADIUSClient, taken from the RADIUS_SOCKET_TIMEOUT system property
     * with a default of 60000. It is read once per instance as the object is built, so a
     * non-numeric property value throws NumberFormatException out of the constructor.
     */
    private final int RADIUS_SOCKET_TIMEOUT = Integer.parseInt(System.getProperty(
            "RADIUS_SOCKET_TIMEOUT",
            Integer.toString(60000)));

    /**
     * Reads the connection settings and rejects a missing or blank host or an absent port with
     * ExceptionConstructorFailed, logging the reason first; no network contact happens here.
     */
    public AuthenticatorRADIUS(AuthServer as, Properties props) throws ExceptionConstructorFailed
    {

        m_szName = as.getName();

        // read the server settings

        m_szHost = props.getProperty("host");
        // -1 marks an absent port for the check below; a port value that is not a number throws
        // NumberFormatException instead of ExceptionConstructorFailed.
        m_nPort = Integer.parseInt(props.getProperty("port", "-1"));
        m_szSecret = props.getProperty("secret");
        // A missing radiusAuthType defaults to 0, which is RADIUS_AUTH_TYPE_PAP.
        m_nAuthType = Integer.parseInt(props.getProperty("radiusAuthType", "0"));

        // Make sure host name and port are set

        if (m_szHost == null || m_szHost.trim().length() == 0)
        {
            Trace.logError("AuthenticatorRADIUS:<init>", "Host Name cannot be null or empty");
            throw new ExceptionConstructorFailed("Cannot have 'null' host name");
        }

        // Only the -1 default is rejected here; any other integer, such as 0, passes this check.
        if (m_nPort == -1)
        {
            Trace.logError("AuthenticatorRADIUS:<init>", "Port number was not set.");
            throw new ExceptionConstructorFailed("Port Number is not set");
        }

    }

    /**
     * Probes the server with a fixed dummy user name and password. Any reply, whether accepted,
     * rejected, challenged or malformed, is only logged and counts as reachable. Only a send,
     * receive, socket or host-resolution failure raises an audit alert and throws
     * ExceptionConstructorFailed carrying the cause's message.
     */
    public void checkServer() throws ExceptionConstructorFailed
    {
        RADIUSClient r = null;
        int nResult = 0;

        // create the RADIUS client and send a test request
        try
        {
            r = new RADIUSClient(m_szHost, m_nPort, m_szSecret, RADIUS_SOCKET_TIMEOUT);
            r.setDebug(false);

            try
            {
                AttributeList aList = new AttributeList();
                // Same attribute 5 with value 1 that authenticate adds to every request.
                aList.addAttribute(5, 1);
                String szUsername = "dummy123";
                String szPassword = "dummy123";
                nResult = r.authenticate(szUsername, szPassword, aList);
                // Reply codes follow the log texts: 2 authenticated, 3 rejected, 0 bad packet, 11
                // challenged; anything else lands in default.
                switch (nResult)
                {
                    case 2:
                        Trace.logInfo(
                                "AuthenticatorRADIUS:checkServer",
                                "RADIUS server responded. Authenticated.");
                        break;
                    case 3:
                        Trace.logInfo(
                                "AuthenticatorRADIUS:checkServer",
                                "RADIUS server responded. Failed to authenticate.");
                        break;
                    case 0:
                        Trace.logInfo(
                                "AuthenticatorRADIUS:checkServer",
                                "RADIUS server responded. Received bad packet: "
                                + r.getErrorString());
                        break;
                    case 11:
                        Trace.logInfo(
                                "AuthenticatorRADIUS:checkServer",
                                "RADIUS server responded. Access was challenged.");
                        break;
                    default:
                        Trace.logInfo(
                                "AuthenticatorRADIUS:checkServer",
                                "RADIUS server responded. Unexpected packet type returned:"
                                + r.getErrorString());
                        break;
                }
            }
            catch (ClientReceiveException cre)
            {
                // Failed to receive server response
                Trace.logError(
                        "AuthenticatorRADIUS:checkServer",
                        "Host Name could not be contacted. Packet reception failed.",
                        cre);
                this.alert(null, "authserver.failure.connect", new Object[] { m_szName });
                throw new ExceptionConstructorFailed(cre.getMessage());
            }
            catch (ClientSendException cse)
            {
                // Failed to send the request
                Trace.logError(
                        "AuthenticatorRADIUS:checkServer",
                        "Host Name could not be contacted. Packet transmission failed.",
                        cse);
                this.alert(null, "authserver.failure.connect", new Object[] { m_szName });
                throw new ExceptionConstructorFailed(cse.getMessage());
            }

        }
        catch (SocketException se)
        {
            // Failed to create a new socket
            Trace.logError(
                    "AuthenticatorRADIUS:checkServer",
                    "Host Name could not be contacted. Socket was not created.",
                    se);
            this.alert(null, "authserver.failure.connect", new Object[] { m_szName });
            throw new ExceptionConstructorFailed(se.getMessage());
        }
        catch (UnknownHostException uhe)
        {
            Trace.logError(
                    "AuthenticatorRADIUS:checkServer",
                    "Host Name could not be contacted. Unknown Host Exception.",
                    uhe);
            // Resolution failures use their own alert key, whose pattern receives both the host
            // and the server name rather than the name alone.
            this.alert(null, "authserver.failure.resolve", new Object[] { m_szHost, m_szName });
            throw new ExceptionConstructorFailed(uhe.getMessage());
        }
    }

    /**
     * Expects a User under "user" and its password String under "pass"; a missing user throws
     * NullPointerException at getName. It builds a fresh client and sends one request shaped by
     * m_nAuthType, returning 0 only when the reply code is 2. Every rejection, odd reply,
     * attribute setup error or network failure returns 1. The finally block closes the client on
     * each path, including the early returns.
     */
    public int authenticate(Map mapCredentials) throws ExceptionRequestFailed
    {
        // declare and set variables
        User user = (User) mapCredentials.get("user");
        String szPassword = (String) mapCredentials.get("pass");

        String szUsername = user.getName();

        RADIUSClient r = null;
        int nResult = 0;
        try
        {
            // create the RADIUS client
            r = new RADIUSClient(m_szHost, m_nPort, m_szSecret, RADIUS_SOCKET_TIMEOUT);
            r.setDebug(false);

            try
            {
                AttributeList aList = new AttributeList();
                // Every auth type starts from this list holding attribute 5 with value 1; the CHAP
                // and MSCHAP branches also add attribute 1 with the user name before sending.
                aList.addAttribute(5, 1);
                boolean bErrorFound = false;
                switch (m_nAuthType)
                {
                // perform Password Authentication Protocol (PAP)
                    case RADIUS_AUTH_TYPE_PAP:
                        // PAP passes name and password to the library in one call, unlike the
                        // other branches, which put the user name into the attribute list.
                        nResult = r.authenticate(szUsername, szPassword, aList);
                        break;
                    // perform Challenge Handshake Authentication
                    // Protocol (CHAP)
                    case RADIUS_AUTH_TYPE_CHAP:
                        aList.addAttribute(1, szUsername);
                        // CHAP sends only the password bytes, encoded by getBytes() in the
                        // platform default charset, with the user name carried in attribute 1.
                        nResult = r.authenticate(szPassword.getBytes(), aList);
                        break;
                    // perform Microsoft CHAP (MS-CHAP)
                    case RADIUS_AUTH_TYPE_MSCHAP:
                        try
                        {
                            // createMSCHAP fills aList from the password; if it throws, the error
                            // flag skips the request and the method returns 1.
                            r.createMSCHAP(szPassword.getBytes(), aList);
                        }
                        catch (RADIUSException re)
                        {
                            Trace.logError(
                                    "AuthenticatorRADIUS:authenticate",
                                    " MSCHAP - Can't access the DES encoding algorithm.",
                                    re);
                            bErrorFound = true;
                        }
                        if (!bErrorFound)
                        {
                            aList.addAttribute(1, szUsername);
                            nResult = r.authenticate(aList);
                        }
                        break;
                    // perform MSCHAP v2
                    case RADIUS_AUTH_TYPE_MSCHAP2:
                        try
                        {
                            // MSCHAP v2 needs both the user name and password bytes to build its
                            // attributes, and the user name is added again as attribute 1.
                            r.createMSCHAP2(szUsername.getBytes(), szPassword.getBytes(), aList);
                        }
                        catch (RADIUSException re)
                        {
                            Trace.logError(
                                    "AuthenticatorRADIUS:authenticate",
                                    " MSCHAP v2 - Can't access the DES encoding algorithm.",
                                    re);
                            bErrorFound = true;
                        }
                        if (!bErrorFound)
                        {
                            aList.addAttribute(1, szUsername);
                            nResult = r.authenticate(aList);
                        }
                        break;
                    default:
                        Trace.logError("AuthenticatorRADIUS:authenticate", " Unsupported authentication type: " + m_nAuthType);
                        bErrorFound = true;
                        break;
                }
                // Covers attribute setup failures and unsupported auth types; returning here still
                // runs finally, which closes the client.
                if (bErrorFound)
                {
                    return 1;
                }

                // check response from server
                switch (nResult)
                {
                    case 2:
                        Trace.logInfo(
                                "AuthenticatorRADIUS:authenticate",
                                "RADIUS server responded. User Authenticated.");
                        break;
                    case 3:
                        Trace.logInfo(
                                "AuthenticatorRADIUS:authenticate",
                                "RADIUS server responded. Failed to authenticate.");
                        return 1;
                    case 0:
                        Trace.logInfo(
                                "AuthenticatorRADIUS:authenticate",
                                "RADIUS server responded. Received bad packet: "
                                + r.getErrorString());
                        return 1;
                    case 11:
                        Trace.logInfo(
                                "AuthenticatorRADIUS:authenticate",
                                "RADIUS server responded. Access was challenged.");
                        return 1;
                    default:
                        Trace.logInfo(
                                "AuthenticatorRADIUS:authenticate",
                                "RADIUS server responded. Unexpected packet type returned:"
                                + r.getErrorString());
                        return 1;
                }

            }
            catch (ClientReceiveException cre)
            {
                // Failed to receive server response
                Trace.logError(
                        "AuthenticatorRADIUS:authenticate",
                        "Host Name could not be contacted. Packet reception failed.",
                        cre);
                // Network failures during login raise an audit alert but return 1 instead of
                // throwing, so callers see them the same way as a rejected login.
                this.alert(null, "authserver.failure.connect", new Object[] { m_szName });
                return 1;
            }
            catch (ClientSendException cse)
            {
                // Failed to send the request
                Trace.logError(
                        "AuthenticatorRADIUS:authenticate",
                        "Host Name could not be contacted. Packet transmission failed.",
                        cse);
                this.alert(null, "authserver.failure.connect", new Object[] { m_szName });
                return 1;
            }

        }
        catch (SocketException se)
        {
            // Failed to create a new socket
            Trace.logError(
                    "AuthenticatorRADIUS:authenticate",
                    "Host Name could not be contacted. Socket was not created.",
                    se);
            this.alert(null, "authserver.failure.connect", new Object[] { m_szName });
            return 1;
        }
        catch (UnknownHostException uhe)
        {
            Trace.logError(
                    "AuthenticatorRADIUS:authenticate",
                    "Host Name could not be contacted. Unknown Host Exception.",
                    uhe);
            this.alert(null, "authserver.failure.resolve", new Object[] { m_szHost, m_szName });
            return 1;
        }
        finally
        {
            // r is still null if the RADIUSClient constructor threw, so only a client that was
            // created gets closed.
            if (r != null)
            {
                r.close();
            }
        }

        // if it reached this point return AOK
        return 0;
    }

    /**
     * This and the enumeration methods below return 1 without touching any list, consistent with
     * isEnumerable and isGroupsSupported returning false.
     */
    public int testEnumerable()
    {
        // enumeration is not supported
        return 1;
    }

    public int enumUsers(List mutableList)
    {
        // Doesn't support the enumuser service
        return 1;
    }

    public int enumUsers(List mutableList, TextQuery tq)
    {
        // Doesn't support the enumuser service
        return 1;
    }

    public int enumGroups(List mutableList, TextQuery tq)
    {
        // Doesn't support group enumeration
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
        // Doesn't support the enumuser service
        return false;
    }

    public boolean isGroupsSupported()
    {
        // No group mapping supported in RADIUS
        return false;
    }

    /**
     * Returns false for any arguments without contacting the server.
     */
    public boolean userExists(String szUser, String szPassword)
    {
        return false;
    }

    public void destroy()
    {
        // currently does nothing
    }

    /**
     * Writes one EVENT_AUTH_SERVER audit entry with no domain. With no params, the message is the
     * key wrapped in dollar signs, so "authserver.failure.connect" becomes
     * "$authserver.failure.connect$". Otherwise the key's pattern from the DSView resource bundle
     * is filled by MessageFormat, for example the server name into the connect-failure text.
     * Nothing is logged while m_szName is null.
     */
    protected void alert(String szUsername, String szKey, Object[] params)
    {

        if (m_szName == null)
        {
            return;
        }

        String szMessage;
        if ((params == null) || (params.length == 0))
        {
            szMessage = '$' + szKey + '$';
        }
        else
        {
            String szPattern = DSViewI18n.getResourceBundle().getString(szKey);
            szMessage = MessageFormat.format(szPattern, params);
        }
        AuditLogService.log(
                AuditEvent.EVENT_AUTH_SERVER,
                szUsername,
                new String[] {szMessage });
    }

}
