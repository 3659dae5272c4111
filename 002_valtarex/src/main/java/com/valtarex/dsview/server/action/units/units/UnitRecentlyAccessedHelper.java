/*
 * Keeps a per-user list of recently accessed unit oids in a Settings record named RecentUnits,
 * whose owner and target are both the thread's user. The oids are stored as properties Unit_0,
 * Unit_1 and so on, with index 0 the newest. touchOid puts an oid at the front and shifts the rest
 * back, and getRecentUnitList turns the stored oids into Unit objects for the active domain. Both
 * methods create the Settings record on first use.
 */
package com.valtarex.dsview.server.action.units.units;

import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Helper class to encapsulate the logic behind the list of recently accessed Units
 */
public class UnitRecentlyAccessedHelper
{
    /**
     * Read from the units.RecentlyAccessedLimit system property, defaulting to 20; both loops scan
     * indices 0 to NUM_UNITS - 2, so with 20 that is Unit_0 to Unit_18.
     */
    private static int NUM_UNITS = Integer.getInteger("units.RecentlyAccessedLimit", 20).intValue();
    private static String TRACE_CONTEXT = "UnitRecentlyAccessedHelper";
    private static String szPropKeyPrefix = "Unit_";

    /**
     * Returns the recently accessed units that belong to the active domain
     */
    public static List getRecentUnitList() throws SQLException
    {
        Trace.logInfo(TRACE_CONTEXT, "getRecentUnitList Entered");
        List lstSelectedItems = new ArrayList();
        User user = User.getThreadUser();
        Settings settings = Settings.findByOwnerAndTargetAndName(
                user,
                user,
                "RecentUnits"
        );
        // The first call for a user saves an empty record, so later lookups find it.
        if (settings == null) {
            settings = GlobalInjectService.getService(Settings.class);
            settings.setUser(user);
            settings.setTargetUser(user);
            settings.setName("RecentUnits");
            settings.setProperties(new Properties());
            settings.save();
        }
        Trace.logInfo(TRACE_CONTEXT, "getRecentUnitList: Got Units " + settings);
        Properties props = settings.getProperties();
        // scope it to current domainId
        long activeDomainId = User.getThreadUser().getActiveDomainId();
        if (props != null)
            for (int nOldIdx = 0; nOldIdx < NUM_UNITS - 1; nOldIdx++) {
                String szOldOid = props.getProperty(szPropKeyPrefix + nOldIdx);
                if (szOldOid != null) {
                    // Stored oids must parse as longs; a unit that no longer exists or belongs to
                    // another domain is skipped here but stays in the stored list.
                    Unit unit = Unit.find(new Long(szOldOid).longValue());
                    if (unit != null && unit.getDomainId() == activeDomainId) {
                        lstSelectedItems.add(unit);
                    }
                }
            }
        return lstSelectedItems;
    }

    /**
     * Update the list of recently accessed Units
     */
    public static void touchOid(String szOid) throws SQLException
    {
        User.getThreadUser().getActiveDomain();
        User user = User.getThreadUser();
        // Users without a persisted oid (zero or negative) keep no history.
        if (user.getOid() <= 0)
            return;
        Settings settings = Settings.findByOwnerAndTargetAndName(
                user,
                user,
                "RecentUnits"
        );
        if (settings == null) {
            settings = GlobalInjectService.getService(Settings.class);
            settings.setUser(user);
            settings.setTargetUser(user);
            settings.setName("RecentUnits");
            settings.setProperties(new Properties());
        }
        Properties oldProps = settings.getProperties();
        Properties newProps = new Properties();
        // Example: with 5, 7, 9 stored, touching 7 gives Unit_0=7, Unit_1=5, Unit_2=9; the old
        // copy of 7 is dropped, and because nNewIdx only advances on a write, no gap is left.
        newProps.setProperty(szPropKeyPrefix + "0", szOid);
        int nNewIdx = 1;
        for (int nOldIdx = 0; nOldIdx < NUM_UNITS - 1;
             nOldIdx++) {
            String szOldOid = oldProps.getProperty(szPropKeyPrefix + nOldIdx);
            if (szOldOid != null && !szOid.equals(szOldOid)) {
                newProps.setProperty(szPropKeyPrefix + nNewIdx++, szOldOid);
            }
        }
        settings.setProperties(newProps);
        settings.save();
    }
}
