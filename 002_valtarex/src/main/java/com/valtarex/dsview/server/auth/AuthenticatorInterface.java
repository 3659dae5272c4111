package com.valtarex.dsview.server.auth;

import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.bean.TextQuery;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.List;
import java.util.Map;

/**
 * this interface defines the contents for all the authenticator classes.
 */
public interface AuthenticatorInterface
{
    // keys for parameters contained in the authentication server
    public static final String KEY_DOMAIN = "domain";
    public static final String KEY_HOST = "host";
    public static final String KEY_PORT = "port";
    public static final String KEY_SSL = "ssl";
    public static final String KEY_BROWSE_STATE = "browse";
    public static final String KEY_BROWSE_USER = "browseUser";
    public static final String KEY_BROWSE_PASSWORD = "browsePassword";
    public static final String KEY_USER_BASEDN = "userBaseDN";
    public static final String KEY_USER_KEY_ATTR = "userKeyAttr";
    public static final String KEY_USER_DISPLAY_ATTR = "userDisplayAttr";
    public static final String KEY_USER_CLASS = "userClass";
    public static final String KEY_GROUP_BASEDN = "groupBaseDN";
    public static final String KEY_GROUP_REF_ATTR = "groupRefAttr";
    public static final String KEY_GROUP_USER_REF_ATTR = "groupUserRefAttr";
    public static final String KEY_GROUP_CLASS = "groupClass";
    public static final String KEY_AD_USER_FOLDER = "adUserFolder";
    public static final String KEY_AD_GROUP_FOLDER = "adGroupFolder";
    public static final String KEY_RADIUS_AUTH_TYPE = "radiusAuthType";
    public static final String KEY_TACACS_AUTH_TYPE = "tacacsAuthType";
    public static final String KEY_SECRET = "secret";
    public static final String KEY_TACACS_GROUP_AUTH_TYPE = "tacacsGroupAuthType";
    public static final String KEY_TACACS_GROUP_SERVICE = "tacacsGroupService";
    public static final String KEY_TACACS_GROUP_PROTOCOL = "tacacsGroupProtocol";
    public static final String KEY_TACACS_GROUP_ATTRIBUTE_NAME = "tacacsGroupAttributeName";
    public static final String KEY_SHARED_DOMAINS = "shared";
    public static final String KEY_RSA_SDCONF = "sdconf";
    public static final String KEY_RSA_SDOPTS = "sdopts";

    // keys for parameters in HashMap containing credentials
    public static final String CREDMAP = "credmap";
    public static final String CREDMAP_KEY_USER = "user";
    public static final String CREDMAP_KEY_PASS = "pass";

    public static final int TCP_LOW_PORT = 1;
    public static final int TCP_HIGH_PORT = 65535;

    // return values from authenticate
    public static final int AUTH_SUCCESS = 0;
    public static final int AUTH_FAILURE = 1;
    public static final int AUTH_EXPIRED_PASSWORD = 2;
    public static final int AUTH_ACCOUNT_DISABLED = 3;
    public static final int AUTH_CONTINUE = 4;// generic start for new messages
    public static final int AUTH_ACCOUNT_EXPIRED = 5;

    //
    // Authentication browse state
    //

    /**
     * instance for state enabled
     */
    public static final Integer BROWSE_STATE_ENABLED = new Integer(1);

    /**
     * instance for state anonymous browsing
     */
    public static final Integer BROWSE_STATE_ANONYMOUS = new Integer(2);

    //
    // Authentication Browse Return Codes
    //

    public static final int BROWSE_SUCCESS = 0;
    public static final int BROWSE_NOT_AVAILABLE = 1;
    public static final int BROWSE_NOT_AUTHORIZED = 2;
    public static final int BROWSE_FAILED = 3;
    public static final int BROWSE_PARTIAL_SUCCESS = 4;

    /**
     * call this method to check if user is authenticated by given credentials
     *
     * @param mapCredentials specifies login credentials by user
     * @return one of the return values defined above
     */
    public int authenticate(Map mapCredentials)
        throws ExceptionRequestFailed;

    /**
     * call this method to check if the server supports enumeration of users
     *
     * @return true if support
     */
    public boolean isEnumerable();

    /**
     * call this method to more thoroughly check if the server supports enumeration of users
     *
     * @return one of the return values defined above
     */
    public int testEnumerable();

    /**
     * call this method to check if the server supports enumeration of groups
     *
     * @return true if support
     */
    public boolean isGroupsSupported();

    /**
     * call to enum users of the credentials provided
     *
     * @param usersFound - List of UserEntries
     * @param tq - text query containing search and max entries
     * @return BROWSE_* for success or failure of browse attempt
     */
    public int enumUsers(List usersFound, TextQuery tq);

    /**
     * call to enum groups of the credentials provided
     *
     * @param groupsFound - List of GroupEntries
     * @param tq - text query containing search and max entries
     * @return BROWSE_* for success or failure of browse attempt
     */
    public int enumGroups(List groupsFound, TextQuery tq);

    /**
     * call to enum groups for the user provided
     *
     * @param usedGroupsOnly - List of GroupEntries that the user belongs to
     * @param user - user entry
     * @return BROWSE_* for success or failure of browse attempt
     */
    public int enumGroups(List usedGroupsOnly, User user);

    /**
     * call this method to return the list of trusted authentication servers
     *
     * @param servers - list of servers to be populated
     * @return BROWSE_* for success or failure of browse attempt
     */
    public int enumTrustedAuthServers(List<String> servers);

    /**
     * only used for authentication servers that are enumerable
     *
     * @param szUserName specifies the name of the user
     * @param szPassword specifies the password of the user
     * @return true if the user exists
     */
    public boolean userExists(String szUserName, String szPassword);

    /**
     * call this method to destroy this object
     */
    public void destroy();
}
