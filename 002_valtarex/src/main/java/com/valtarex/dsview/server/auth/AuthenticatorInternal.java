/*
 * Checks a user's password for the internal authentication server against the stored hash, and
 * keeps a per-user failure count and lockout time. The password policy and lockout settings start
 * from field defaults until setProperties overrides them from the server properties. Each
 * authenticate call first runs checkAccountStatus, which rejects missing, disabled, locked or
 * expired accounts and clears lockouts that have run out. Only then does it compare the hash,
 * resetting or raising the failure count. checkPasswordPolicy and getPasswordPolicyError judge new
 * passwords against the same settings, and none of the browsing methods is available.
 */
package com.valtarex.dsview.server.auth;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.IntAuthenticationEntry;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.bean.TextQuery;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.StringUtilities;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.struts.action.ActionError;

/**
 * authenticator for the internal authentication server, with password policy and account lockout
 */
public class AuthenticatorInternal
    implements AuthenticatorInterface
{
    @Inject
    private TransactionManager transaction;

    /**
     * Property names read by setProperties, in addition to the shared keys of the interface.
     */
    public static final String KEY_PW_LENGTH = "pwLength";
    public static final String KEY_PW_EXPIRE = "pwExpire";
    public static final String KEY_PW_EXPIRATION = "pwExpiration";
    public static final String KEY_PW_ALPHANUMERIC = "pwAlphaNumeric";
    public static final String KEY_PW_UPPERLOWER = "pwUpperLower";
    public static final String KEY_LOCKOUT_ENABLED = "lockoutEnabled";
    public static final String KEY_LOCKOUT_ATTEMPTS = "lockoutAttempts";
    public static final String KEY_LOCKOUT_TIMEOUT_ENABLED = "lockoutTimeoutEnabled";
    public static final String KEY_LOCKOUT_TIMEOUT = "lockoutTimeout";
    public static final String KEY_USE_TRUSTED_SERVICES = "trustedServices";

    // return values from checkPasswordPolicy
    public static final int PASSWORD_POLICY_VALID = 0;
    /**
     * Codes from checkPasswordPolicy; getPasswordPolicyError appends the code to its message key,
     * so 1 gives "errors.password.policy.1".
     */
    public static final int PASSWORD_POLICY_INVALID_MIN_LEN = 1;
    public static final int PASSWORD_POLICY_INVALID_ALPHA_NUM = 2;
    public static final int PASSWORD_POLICY_INVALID_MIXED_CASE = 3;

    /**
     * Defaults used until setProperties runs. The expiration is in days (see isExpired) and the
     * lockout timeout is in minutes (see authenticate).
     */
    private int m_nPWLength = 6;
    private boolean m_bPWExpire = false;
    private int m_nPWExpiration = 90;
    private boolean m_bPWAlphaNumeric = false;
    private boolean m_bPWUpperLower = false;
    private boolean m_bLockoutEnabled = true;
    private int m_nLockoutAttempts = 5;
    private boolean m_bLockoutTimeoutEnabled = true;
    private int m_nLockoutTimeout = 30;

    /**
     * sets the password policy and lockout properties
     *
     * @param pParams specifies all parameters for internal authentication server
     */
    public void setProperties(Properties pParams)
    {
        // set password policy and lockout settings, keeping current values as defaults
        if (pParams != null)
        {
            // A missing key keeps the current value. Text that is not a number makes
            // Integer.parseInt throw NumberFormatException, and any boolean text other than
            // "true", in any case, becomes false.
            m_nPWLength = Integer.parseInt(pParams.getProperty(KEY_PW_LENGTH, m_nPWLength + ""));
            m_bPWExpire =
                Boolean.valueOf(pParams.getProperty(KEY_PW_EXPIRE, m_bPWExpire + "")).booleanValue();
            m_nPWExpiration =
                Integer.parseInt(pParams.getProperty(KEY_PW_EXPIRATION, m_nPWExpiration + ""));
            m_bPWAlphaNumeric =
                Boolean.valueOf(
                    pParams.getProperty(KEY_PW_ALPHANUMERIC, m_bPWAlphaNumeric + "")).booleanValue();
            m_bPWUpperLower =
                Boolean.valueOf(
                    pParams.getProperty(KEY_PW_UPPERLOWER, m_bPWUpperLower + "")).booleanValue();

            m_bLockoutEnabled =
                Boolean.valueOf(
                    pParams.getProperty(KEY_LOCKOUT_ENABLED, m_bLockoutEnabled + "")).booleanValue();

            m_nLockoutAttempts =
                Integer.parseInt(pParams.getProperty(KEY_LOCKOUT_ATTEMPTS, m_nLockoutAttempts + ""));

            m_bLockoutTimeoutEnabled =
                Boolean.valueOf(
                    pParams.getProperty(KEY_LOCKOUT_TIMEOUT_ENABLED, m_bLockoutTimeoutEnabled + ""))
                    .booleanValue();

            m_nLockoutTimeout =
                Integer.parseInt(pParams.getProperty(KEY_LOCKOUT_TIMEOUT, m_nLockoutTimeout + ""));

        }
    }

    /**
     * verifies the given credentials against the password entry in the database
     *
     * @param mapCredentials Map containing the user password
     * @return int describing the success or failure results. See AUTH_..._ constants
     */
    public int authenticate(Map mapCredentials)
        throws ExceptionRequestFailed
    {
        // The credentials map carries the User object itself under the "user" key, with the plain
        // password under "pass".
        User user = (User)mapCredentials.get(CREDMAP_KEY_USER);
        String szPassword = (String)mapCredentials.get(CREDMAP_KEY_PASS);
        boolean bLockedOut = false;

        try
        {
            // transaction.end() in the finally block runs on every path, including the early
            // returns below.
            transaction.begin();

            IntAuthenticationEntry iae = user.getIntAuthenticationEntry(transaction);
            // A disabled, locked or expired account returns here before the password is compared,
            // so attempts made during a lockout do not add to the failure count.
            int nAccountStatus = checkAccountStatus(iae, transaction);
            if (nAccountStatus != AuthenticatorInterface.AUTH_SUCCESS)
            {
                return nAccountStatus;
            }

            // The hash input is the user's oid followed by the password, so the same password
            // hashes differently for different users.
            String szPasswordHash =
                StringUtilities.getShaHashAsHexString(user.getOid() + 0L + szPassword);
            // A correct password clears any lockout state, so earlier failures no longer count
            // toward the limit.
            if (iae.getPasswordHash().equals(szPasswordHash))
            {
                iae.setLockoutTime(null);
                iae.setLockoutCount(0);
                iae.save(transaction);
                return AUTH_SUCCESS;
            }

            int nLC = iae.getLockoutCount();
            // A stored count of -1 is treated as zero, so the first failure records 1.
            if (nLC == -1)
            {
                nLC = 0;
            }

            iae.setLockoutCount(nLC + 1);

            if (m_bLockoutEnabled)
            {
                // With 5 allowed attempts, the fifth failure in a row sets the lockout. A
                // 30-minute timeout locks the account until now plus 1,800,000 ms, while a
                // disabled timeout uses Long.MAX_VALUE, which never expires by time.
                if (iae.getLockoutCount() >= m_nLockoutAttempts)
                {
                    long lTime = Long.MAX_VALUE;
                    if (m_bLockoutTimeoutEnabled)
                    {
                        lTime = System.currentTimeMillis() + m_nLockoutTimeout * 60 * 1000L;
                    }

                    AuditLogService
                        .log(user.getActiveDomain(), AuditEvent.EVENT_AUTH_LOCKOUT, user.getName(),
                            new String[] {});

                    iae.setLockoutTime(new Date(lTime));
                    bLockedOut = true;
                }
            }

            // The raised count is saved even when no lockout is set, so failures add up across
            // calls.
            iae.save(transaction);

        } catch (SQLException sqle)
        {
            // The method then falls through and returns AUTH_FAILURE, or AUTH_ACCOUNT_DISABLED if
            // the lockout had already been flagged.
            transaction.setRollbackOnly();
            Trace.logError("AuthenticatorInternal:authenticate", "SQL Exception Occured", sqle);
        } catch (ExceptionInvalidArgument eia)
        {
            Trace.logError("AuthenticatorInternal:authenticate", "Got Invalid Password", eia);
        } finally
        {
            transaction.end();
        }

        // A lockout set by this attempt is reported as a disabled account rather than as a plain
        // failure.
        if (bLockedOut)
        {
            return AUTH_ACCOUNT_DISABLED;
        }

        return AUTH_FAILURE;
    }

    /**
     * Loads the user's internal entry and applies the same status checks that authenticate uses. A
     * database error while loading gives AUTH_FAILURE.
     */
    public int checkAccountStatus(User user)
    {
        try
        {
            IntAuthenticationEntry iae = user.getIntAuthenticationEntry(transaction);
            return checkAccountStatus(iae, transaction);
        } catch (SQLException sqle)
        {
            Trace.logError("AuthenticatorInternal:authenticate", "SQL Exception Occured", sqle);
            return AUTH_FAILURE;
        }
    }

    /**
     * Checks in this order: a missing entry gives failure, a disabled entry gives
     * ACCOUNT_DISABLED, a lockout time still in the future gives ACCOUNT_DISABLED, and an expired
     * entry gives ACCOUNT_EXPIRED.
     */
    private int checkAccountStatus(IntAuthenticationEntry iae, TransactionManager tzm)
    {
        try
        {
            if (iae == null)
            {
                return AUTH_FAILURE;
            }

            if (iae.isDisabled())
            {
                return AUTH_ACCOUNT_DISABLED;
            }

            iae.getLockoutTime();
            if (iae.getLockoutTime() != null)
            {
                if (iae.getLockoutTime().getTime() > System.currentTimeMillis())
                {
                    return AUTH_ACCOUNT_DISABLED;
                } else
                {
                    // The lockout has run out, so both the count and the time are cleared and
                    // saved, and later failures count from zero again.
                    iae.setLockoutCount(0);
                    iae.setLockoutTime(null);
                    iae.save(tzm);
                }
            }

            if (iae.isExpired())
            {
                return AUTH_ACCOUNT_EXPIRED;
            }

            return AUTH_SUCCESS;

        } catch (SQLException sqle)
        {
            Trace.logError("AuthenticatorInternal:checkAccountStatus", "SQL Exception Occured", sqle);
            return AUTH_FAILURE;
        }
    }

    /**
     * The character flags are gathered over the whole password first. The rules are then checked
     * in a fixed order, and the first rule that fails is the one returned. For example, "abc1"
     * with a minimum length of 6 returns PASSWORD_POLICY_INVALID_MIN_LEN even when mixed case is
     * also required. Character.isLetter and Character.isDigit accept Unicode letters and digits,
     * not only ASCII.
     */
    public int checkPasswordPolicy(String szPassword)
    {
        // check the password against the policy parameters. return values:
        // PASSWORD_POLICY_VALID, PASSWORD_POLICY_INVALID_MIN_LEN, PASSWORD_POLICY_INVALID_ALPHA_NUM,
        // PASSWORD_POLICY_INVALID_MIXED_CASE

        boolean bHasAlpha = false;
        boolean bHasNumber = false;
        boolean bHasLower = false;
        boolean bHasUpper = false;
        for (int nPos = 0; nPos < szPassword.length(); ++nPos)
        {
            char ch = szPassword.charAt(nPos);
            bHasAlpha |= Character.isLetter(ch);
            bHasNumber |= Character.isDigit(ch);
            bHasUpper |= Character.isUpperCase(ch);
            bHasLower |= Character.isLowerCase(ch);
        }

        if (szPassword.length() < getMinPasswordLength())
        {
            return PASSWORD_POLICY_INVALID_MIN_LEN;
        }

        boolean bIsAlphaNumeric = bHasAlpha && bHasNumber;

        if (getRequiresAlphaNumeric() && !bIsAlphaNumeric)
        {
            return PASSWORD_POLICY_INVALID_ALPHA_NUM;
        }

        boolean bIsMixedCase = bHasUpper && bHasLower;

        if (getRequiresMixedCase() && !bIsMixedCase)
        {
            return PASSWORD_POLICY_INVALID_MIXED_CASE;
        }

        return PASSWORD_POLICY_VALID;
    }

    /**
     * the error of a password that does not meet the policy (checkPasswordPolicy), with the
     * minimum length, or null when it meets it
     */
    public ActionError getPasswordPolicyError(String szPassword)
    {
        int nPolicy = checkPasswordPolicy(szPassword);
        // The minimum length is passed as the message argument whatever rule failed.
        return (nPolicy == PASSWORD_POLICY_VALID) ? null
            : new ActionError("errors.password.policy." + nPolicy, new Integer(getMinPasswordLength()));
    }

    /**
     * see AuthenticatorInterface.enumUsers
     */
    public int enumUsers(List mutableList, TextQuery tq)
    {
        // The internal server offers no browsing, so each enum method and testEnumerable return
        // BROWSE_NOT_AVAILABLE, and isEnumerable, userExists and isGroupsSupported return false.
        return BROWSE_NOT_AVAILABLE;
    }

    /**
     * see AuthenticatorInterface.enumTrustedAuthServers
     */
    public int enumTrustedAuthServers(List<String> mutableList)
    {
        return BROWSE_NOT_AVAILABLE;
    }

    /**
     * see AuthenticatorInterface.enumGroups
     */
    public int enumGroups(List mutableList, TextQuery tq)
    {
        return BROWSE_NOT_AVAILABLE;
    }

    /**
     * see AuthenticatorInterface.enumGroups
     */
    public int enumGroups(List mutableList, User user)
    {
        return BROWSE_NOT_AVAILABLE;
    }

    // no users in the Authinternal cache
    public boolean isEnumerable()
    {
        return false;
    }

    public int testEnumerable()
    {
        return BROWSE_NOT_AVAILABLE;
    }

    public boolean userExists(String szUserName, String szPassword)
    {
        // no access to the username in the AuthenticationEntry table, don't think this is
        // possible
        return false;
    }

    public boolean isGroupsSupported()
    {
        return false;
    }

    /**
     * There is nothing to release here, although the factory still calls this before it rebuilds
     * an authenticator.
     */
    public void destroy()
    {
    }

    public boolean getRequiresAlphaNumeric()
    {
        return m_bPWAlphaNumeric;
    }

    public boolean getRequiresMixedCase()
    {
        return m_bPWUpperLower;
    }

    public int getMinPasswordLength()
    {
        return m_nPWLength;
    }

    public boolean isExpired(Date date)
    {
        // The 1000L makes the product a long. For example, 90 days gives 7,776,000,000 ms, which
        // is too large for an int. A date older than that counts as expired only when expiry is
        // switched on.
        long lExpTime = m_nPWExpiration * 24 * 60 * 60 * 1000L;
        if (m_bPWExpire && date.getTime() + lExpTime < System.currentTimeMillis())
            return true;

        return false;
    }
}
