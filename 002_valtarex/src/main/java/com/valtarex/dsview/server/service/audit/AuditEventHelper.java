package com.valtarex.dsview.server.service.audit;

import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Which audit events are enabled. They are kept in the Settings record named
 * Settings.ID_AUDIT_EVENTS_ENABLED: one property per event, keyed by
 * AuditEvent.getEnableDisableKey, valued "true" or "false". An event the record does not name,
 * such as one an add-on registered after the record was stored, is enabled.
 */
public class AuditEventHelper
{
    private static final String TRACE_CONTEXT = "AuditEventHelper";

    private AuditEventHelper()
    {
    }

    private static Settings findSettings() throws SQLException
    {
        return Settings.find(Settings.WHERE_NAME, Settings.ID_AUDIT_EVENTS_ENABLED);
    }

    /**
     * The keys of the enabled events (each valued "true"): those the record holds as enabled and
     * the registered events it does not name; null when no enabled-events record is stored yet or
     * it cannot be read.
     */
    public static Properties getEnabledEvents()
    {
        try
        {
            Settings set = findSettings();
            if (set == null)
            {
                return null;
            }
            Properties propEnabled = new Properties();
            Properties propStored = set.getProperties();
            AuditEvent[] aae = AuditEvent.getAuditEventsArray();
            for (int n = 0; n < aae.length; n++)
            {
                if (!propStored.containsKey(aae[n].getEnableDisableKey()))
                {
                    propEnabled.setProperty(aae[n].getEnableDisableKey(), String.valueOf(true));
                }
            }
            for (Iterator it = propStored.entrySet().iterator(); it.hasNext(); )
            {
                Map.Entry me = (Map.Entry) it.next();
                if (Boolean.parseBoolean(String.valueOf(me.getValue())))
                {
                    propEnabled.setProperty((String) me.getKey(), String.valueOf(true));
                }
            }
            return propEnabled;
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to read the enabled audit events", sqle);
            return null;
        }
    }

    /**
     * Whether the event is enabled; every event is while no enabled-events record is stored.
     */
    public static boolean isAuditEventEnabled(int nCategory, int nEventId)
    {
        Properties propEnabled = getEnabledEvents();
        return (propEnabled == null)
            || propEnabled.containsKey(AuditEvent.getEnableDisableKey(nCategory, nEventId));
    }

    /**
     * The oid of the enabled-events record, or -1 if there is none.
     */
    public static long getAuditEnabledSettingsOid()
    {
        try
        {
            Settings set = findSettings();
            return (set == null) ? -1L : set.getOid();
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to read the enabled audit events", sqle);
            return -1L;
        }
    }

    /**
     * Stores the given enabled (true) and disabled (false) events as the enabled-events record; a
     * registered event they do not name is stored as disabled.
     */
    public static void configureEvents(Properties propEvents) throws SQLException
    {
        AuditEvent[] aae = AuditEvent.getAuditEventsArray();
        for (int n = 0; n < aae.length; n++)
        {
            if (!propEvents.containsKey(aae[n].getEnableDisableKey()))
            {
                propEvents.setProperty(aae[n].getEnableDisableKey(), String.valueOf(false));
            }
        }
        Settings set = findSettings();
        if (set == null)
        {
            set = GlobalInjectService.getService(Settings.class);
            set.setOwnerId(-1L);
            set.setTargetId(-1L);
            set.setName(Settings.ID_AUDIT_EVENTS_ENABLED);
        }
        set.setProperties(propEvents);
        set.save();
    }

    /**
     * Stores every known audit event as enabled.
     */
    public static void enableAllEvents() throws SQLException
    {
        Properties propEvents = new Properties();
        AuditEvent[] aae = AuditEvent.getAuditEventsArray();
        for (int n = 0; n < aae.length; n++)
        {
            propEvents.setProperty(aae[n].getEnableDisableKey(), String.valueOf(true));
        }
        configureEvents(propEvents);
    }
}
