/*
 * Keeps the unit status polling settings (the polling switch, the number of pollers and the time
 * between cycles) in one Settings record named "UnitStatusSvc", owned by and targeting this
 * server. configureProperties checks rights, then checks each supplied key against its range,
 * replaces bad values with defaults, saves the record and writes an audit entry. The getters read
 * that record and fall back to defaults from system properties when there is no record, no key or
 * a SQLException. getProperties caches the record's OID in a static field shared by all callers,
 * and the no-argument variants need the static tranz to be injected first.
 */
package com.valtarex.dsview.server.service.unitstatus;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

public class UnitStatusHelper
{
    /**
     * Static injection: the methods without a TransactionManager argument use this field, so it
     * must be injected before any of them is called.
     */
    @Inject
    protected static TransactionManager tranz;

    private static final String TRACE_CONTEXT = "UnitStatusHelper";

    /**
     * Cached OID of the settings record; -1 means no lookup has found it yet. Only getProperties
     * sets it, and configureProperties resets it when no record exists.
     */
    private static long m_lUnitStatusSettingsOid = -1;

    /**
     * The defaults and limits are read once, when the class loads; a non-numeric system property
     * makes parseInt throw during class initialisation.
     */
    private static final boolean UNIT_STATUS_POLLING_ENABLED_DEFAULT = Boolean
            .valueOf(System.getProperty("UNIT_STATUS_POLLING_ENABLED_DEFAULT",
                    Boolean.FALSE.toString())).booleanValue();

    private static final int UNIT_STATUS_POLLERS_DEFAULT = Integer
            .parseInt(System.getProperty("UNIT_STATUS_POLLERS_DEFAULT",
                    Integer.toString(5)));

    private static final int UNIT_STATUS_MAX_POLLERS = Integer
            .parseInt(System.getProperty("UNIT_STATUS_MAX_POLLERS",
                    Integer.toString(25)));

    private static final int UNIT_STATUS_MIN_POLLERS = Integer
            .parseInt(System.getProperty("UNIT_STATUS_MIN_POLLERS",
                    Integer.toString(1)));

    /**
     * Used as milliseconds, since the poller passes it to wait: the default 900000 is 15 minutes,
     * and the allowed range is 30000 to 999000.
     */
    private static final long UNIT_STATUS_TIME_BETWEEN_CYCLES_DEFAULT = Long
            .parseLong(System.getProperty(
                    "UNIT_STATUS_TIME_BETWEEN_CYCLES_DEFAULT",
                    Long.toString(900000L)));

    private static final long UNIT_STATUS_MAX_TIME_BETWEEN_CYCLES = Long
            .parseLong(System.getProperty(
                    "UNIT_STATUS_MAX_TIME_BETWEEN_CYCLES",
                    Long.toString(999000L)));

    private static final long UNIT_STATUS_MIN_TIME_BETWEEN_CYCLES = Long
            .parseLong(System.getProperty(
                    "UNIT_STATUS_MIN_TIME_BETWEEN_CYCLES",
                    Long.toString(30000L)));

    private UnitStatusHelper()
    {
        // Don't allow constructor
    }

    public static boolean configureProperties(Properties properties)
            throws SQLException, SecurityException
    {
        // Wraps the overload in its own transaction. Only a SQLException marks it rollback-only
        // before being rethrown, and end() runs on every path, including a SecurityException.
        try
        {
            tranz.begin();

            boolean bReturn = configureProperties(tranz, properties);

            return bReturn;
        }
        catch (SQLException ex)
        {
            tranz.setRollbackOnly();
            throw ex;
        }
        finally
        {
            tranz.end();
        }
    }

    /**
     * Returns true only if every key was supported and every value was in range. For example,
     * NumberOfPollers=30 with the default maximum 25 is logged, stored as "5", and makes the
     * result false.
     */
    public static boolean configureProperties(TransactionManager tzm,
            Properties properties) throws SQLException, SecurityException
    {
        boolean bPropertiesUsedUnchanged = true;
        Trace.logInfo(
                TRACE_CONTEXT,
                "Configure Properties Request");

        // The rights check comes before any database read, so a refused caller changes nothing.
        if (!hasUnitStatusSettingsEditRights(tzm))
        {
            throw new SecurityException(
                    "User does not have rights to modify unit status settings");
        }

        Settings set = getProperties(tzm);

        // With no stored record, a new one is created and tied to this server as both owner and
        // target, so a later lookup by those two finds it.
        if (set == null)
        {
            m_lUnitStatusSettingsOid = -1L; // reset
            set = GlobalInjectService.getService(Settings.class);
            DSViewServer dsviewServer = DSViewServer.getThisServer(tzm);
            set.setDSViewServer(dsviewServer);
            set.setTargetDSViewServer(dsviewServer);
        }

        Enumeration enumeration = properties.keys();
        while (enumeration.hasMoreElements())
        {
            String szPropertyKey = (String) enumeration.nextElement();
            String szPropertyValue = properties.getProperty(szPropertyKey);

            // Keys match case-insensitively, but setProperty stores each key with the caller's
            // casing.
            if ("PollingControl".equalsIgnoreCase(szPropertyKey))
            {
                // Only "true" or "false", in any case, is accepted; anything else, including null,
                // becomes the configured default.
                if (!Boolean.TRUE.toString().equalsIgnoreCase(szPropertyValue)
                        && !Boolean.FALSE.toString().equalsIgnoreCase(
                                szPropertyValue))
                {
                    Trace.logError(
                            TRACE_CONTEXT,
                            "Invalid Polling Control Property ["
                                    + szPropertyValue + "]");

                    szPropertyValue = Boolean
                            .toString(UNIT_STATUS_POLLING_ENABLED_DEFAULT);
                    bPropertiesUsedUnchanged = false;
                }
            }
            else if ("NumberOfPollers".equalsIgnoreCase(szPropertyKey))
            {
                // A non-numeric value throws NumberFormatException here, which leaves the method
                // before the record is saved.
                int nPollerCount = Integer.parseInt(szPropertyValue);

                if (nPollerCount < getMinPollerCount()
                        || nPollerCount > getMaxPollerCount())
                {
                    Trace.logError(TRACE_CONTEXT,
                            "Invalid Poller Count Property [" + szPropertyValue
                                    + "]");

                    szPropertyValue = Integer
                            .toString(UNIT_STATUS_POLLERS_DEFAULT);
                    bPropertiesUsedUnchanged = false;
                }
            }
            else if ("TimeBetweenCycles".equalsIgnoreCase(szPropertyKey))
            {
                // As with the poller count, a non-numeric value throws before the save; a value
                // outside the min/max range is replaced by the default.
                long lTimeBetween = Long.parseLong(szPropertyValue);
                if (lTimeBetween < getMinTimeBetweenCycles()
                        || lTimeBetween > getMaxTimeBetweenCycles())
                {
                    Trace.logError(TRACE_CONTEXT,
                            "Invalid Time Between Polling Cycles Property ["
                                    + szPropertyValue + "] using "
                                    + UNIT_STATUS_TIME_BETWEEN_CYCLES_DEFAULT);

                    szPropertyValue = Long
                            .toString(UNIT_STATUS_TIME_BETWEEN_CYCLES_DEFAULT);
                    bPropertiesUsedUnchanged = false;
                }

            }
            else
            {
                Trace.logError(
                        TRACE_CONTEXT,
                        "Unsupported Property [" + szPropertyKey + "]=["
                                + szPropertyValue + "]");

                bPropertiesUsedUnchanged = false;
                // Skips setProperty, so an unsupported key is never written to the record.
                continue;
            }

            Trace.logInfo(TRACE_CONTEXT, "Updating Property ["
                    + szPropertyKey + "]=[" + szPropertyValue + "]");
            set.setProperty(szPropertyKey, szPropertyValue);
        }

        // The fixed name is the one getProperties searches for.
        set.setName("UnitStatusSvc");
        set.save(tzm);

        // When there is no thread user, the audit entry is logged with a null user name.
        String szUserName = null;
        if (User.getThreadUser() != null)
            szUserName = User.getThreadUser().getName();
        AuditLogService.log(AuditEvent.EVENT_SERVER_CONFIGURATION_UPDATE,
                szUserName,
                new String[]
                { "$system.server.statuspolling.msg.update$" });

        // Re-read the saved settings to pick up the OID of a newly created record
        if (m_lUnitStatusSettingsOid == -1L)
        {
            // The lookup refreshes the cached OID as a side effect, now that the new record has
            // been saved.
            set = getProperties(tzm);
            if (m_lUnitStatusSettingsOid == -1)
            {
                Trace.logError(TRACE_CONTEXT,
                        "Problem retreiving Unit Status Settings OID");
            }
        }
        return bPropertiesUsedUnchanged;
    }

    /**
     * Any exception, not just SQLException, is logged and treated as having no rights.
     */
    private static boolean hasUnitStatusSettingsEditRights()
    {
        try
        {
            return hasUnitStatusSettingsEditRights(tranz);
        }
        catch (Exception sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Problem getting domain info", sqle);
            return false;
        }
    }

    /**
     * With no thread user, the call is allowed. A user whose domain is null, or whose domain has
     * an enclosing domain, is refused. Only a user in a top-level domain reaches the
     * DOMAIN_SYSTEM_SETTINGS_EDIT rule.
     */
    private static boolean hasUnitStatusSettingsEditRights(TransactionManager tzm)
    {
        User userCurrent = User.getThreadUser();
        if (userCurrent == null)
            return true; // This is an admin since there is no current user.

        try
        {
            Domain domain = userCurrent.getDomain();
            if (domain == null || domain.getDomain(tzm) != null)
                return false; // User is in a domain
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Problem getting domain info", sqle);
            return false;
        }

        // Use rules for right now.
        RightsRule rightsRule = new RightsRule("DOMAIN_SYSTEM_SETTINGS_EDIT");
        if (!rightsRule.test())
            return false;

        return true;
    }

    public static int getMinPollerCount()
    {
        return UNIT_STATUS_MIN_POLLERS;
    }

    public static int getMaxPollerCount()
    {
        return UNIT_STATUS_MAX_POLLERS;
    }

    public static long getMaxTimeBetweenCycles()
    {
        return UNIT_STATUS_MAX_TIME_BETWEEN_CYCLES;
    }

    public static long getMinTimeBetweenCycles()
    {
        return UNIT_STATUS_MIN_TIME_BETWEEN_CYCLES;
    }

    protected static Settings getProperties() throws SQLException
    {
        return getProperties(tranz);
    }

    /**
     * Looks up the record by this server as owner and target plus the fixed name. A hit updates
     * the cached OID; a miss leaves it as it was.
     */
    protected static Settings getProperties(TransactionManager tzm)
            throws SQLException
    {
        DSViewServer dsviewServer = DSViewServer.getThisServer(tzm);
        Settings set = Settings.findByOwnerAndTargetAndName(tzm, dsviewServer,
                dsviewServer, "UnitStatusSvc");
        if (set != null)
        {
            m_lUnitStatusSettingsOid = set.getOid();
        }
        return set;
    }

    /**
     * Falls back to the default when there is no record, no key or a SQLException. Boolean.valueOf
     * gives false for any stored string other than "true".
     */
    public static boolean isPollingEnabled()
    {
        try
        {
            Settings set = getProperties();

            if (set == null)
                return UNIT_STATUS_POLLING_ENABLED_DEFAULT;

            String szPropertyValue = set.getProperty("PollingControl", null);
            if (szPropertyValue == null)
                return UNIT_STATUS_POLLING_ENABLED_DEFAULT;

            return Boolean.valueOf(szPropertyValue).booleanValue();
        }
        catch (SQLException sqlException)
        {
            return UNIT_STATUS_POLLING_ENABLED_DEFAULT;
        }
    }

    /**
     * A stored value that is not a number makes parseInt throw NumberFormatException, which is not
     * caught here.
     */
    public static int getPollerCount()
    {
        try
        {
            Settings set = getProperties();

            if (set == null)
                return UNIT_STATUS_POLLERS_DEFAULT;

            String szPropertyValue = set.getProperty("NumberOfPollers", null);
            if (szPropertyValue == null)
                return UNIT_STATUS_POLLERS_DEFAULT;

            return Integer.parseInt(szPropertyValue);
        }
        catch (SQLException sqlException)
        {
            return UNIT_STATUS_POLLERS_DEFAULT;
        }
    }

    /**
     * Uses the same fallbacks as the poller count; the stored value is returned without checking
     * it against the min/max range.
     */
    public static long getTimeBetweenPollingCycles()
    {
        try
        {
            Settings set = getProperties();

            if (set == null)
                return UNIT_STATUS_TIME_BETWEEN_CYCLES_DEFAULT;

            String szPropertyValue = set.getProperty("TimeBetweenCycles", null);
            if (szPropertyValue == null)
                return UNIT_STATUS_TIME_BETWEEN_CYCLES_DEFAULT;

            return Long.parseLong(szPropertyValue);
        }
        catch (SQLException sqlException)
        {
            return UNIT_STATUS_TIME_BETWEEN_CYCLES_DEFAULT;
        }
    }

    /**
     * Returns -1 until some lookup has found the record.
     */
    public static long getPropertiesOid()
    {
        return m_lUnitStatusSettingsOid;
    }

    /**
     * Acts only when no record exists. In that case each getter returns its default, so with no
     * system properties set, the saved record gets PollingControl=false, TimeBetweenCycles=900000
     * and NumberOfPollers=5. Each call opens its own lookup.
     */
    protected static void loadDefaults()
    {
        try
        {
            if (getProperties() == null)
            {
                Properties properties = new Properties();
                properties.setProperty("PollingControl", Boolean
                        .toString(isPollingEnabled()));
                properties.setProperty("TimeBetweenCycles", Long
                        .toString(getTimeBetweenPollingCycles()));
                properties.setProperty("NumberOfPollers", Integer
                        .toString(getPollerCount()));
                // Goes through the transactional overload, so the rights check still applies: with
                // no thread user it passes, and a SecurityException is not caught here.
                configureProperties(properties);
            }
        }
        catch (SQLException sqlException)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to load defaults",
                    sqlException);
        }
    }
}
