package com.valtarex.dsview.server.service.unitstatus.unitsync;

import com.valtarex.dsview.server.action.system.server.GlobalSettingsHelper;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.SiteLocDept;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Map;

/**
 * This is the base class for target device name adjusters.  It provides helper methods
 * available to all sub classes.
 */
abstract class AbstractTargetDeviceNameAdjuster
    implements TargetDeviceNameAdjusterInterface {

    /// whether the fixed name should be used as prefix or suffix
    protected boolean m_bFixedNameIsSuffix;

    /// passed to adjustNames()
    protected Map m_infoMap;

    /// Constructor
    protected AbstractTargetDeviceNameAdjuster() {

        // Read once at construction, so a change to the naming option takes effect only for
        // adjusters created afterwards; defaults to prefix mode when the option is unset.
        m_bFixedNameIsSuffix = GlobalSettingsHelper.isOptionEnabled(
            "TargetDeviceNaming", "namingConventionOption",
            "endFixedName", false);

    }

    /**
     * @see TargetDeviceNameAdjusterInterface#setInfoMap
     */
    public void setInfoMap(Map infoMap) {
        m_infoMap = infoMap;
    }

    /**
     * @see TargetDeviceNameAdjusterInterface#getInfoMap
     */
    public Map getInfoMap() {
        return m_infoMap;
    }

    /**
     * Renames target devices based on their physical locations.  Implemented
     * differently by different sub classes.
     */
    public abstract Map adjustNames() throws SQLException, NmmOperationException;

    /**
     * @throws NmmOperationException if there's a problem with the infoMap
     */
    protected void validateInfoMap() throws NmmOperationException {
        // adjustNames() relies on this check: it casts the UNITS_KEY value to Map without a null
        // test of its own, so skipping validation would turn an empty request into a
        // NullPointerException instead of an NmmOperationException.
        if (m_infoMap == null)
            throw new NmmOperationException("The infoMap is null");
        Map unitMap = (Map)m_infoMap.get(UNITS_KEY);
        if (unitMap == null || unitMap.size() == 0)
            throw new NmmOperationException("No units were provided in infoMap");
    }

    /**
     * Creates an adjusted device name
     *
     * @param nPort the user side port on the controlling unit
     * @param szLocationName the location name to add
     *
     * @return the adjusted name
     */
    protected String createAdjustedName(int nPort, String szLocationName) {

        // get the fixed name
        String szPortName = (String)GlobalSettingsHelper.getSettingValue(
            "TargetDeviceNaming", "FIXED_NAME_COL" + nPort);

        // A port with no configured fixed name yields null, and callers treat null as "skip this
        // device", not as an error.
        if (szPortName == null || szPortName.length() == 0)
            return null;

        // Example: fixed name "Rack" and location "Lab" give "RackLab" in prefix mode and
        // "LabRack" in suffix mode; nothing is placed between the two parts.
        String szNewName = null;

        // add the location name to the starting or end of the fixed name,
        // depending on what the user chose.
        if (m_bFixedNameIsSuffix)
            szNewName = szLocationName + szPortName;
        else
            szNewName = szPortName + szLocationName;

        return szNewName;
    }

    /**
     * Finds a unit with the specified name and in the same domain as the
     * specified user.  If there isn't a user, then the unit must be in
     * the root domain.
     *
     * @param szName the name of the unit to find
     * @param user if specified, the returned Unit must be in the user's domain.
     *   Otherwise, the Unit's domain must be the root domain.
     *
     * @return the Unit, or null if a unit couldn't be found for the specified name
     */
	protected Unit findUnitByName(String szName, User user) throws SQLException {

        // With no user the lookup falls back to the top-level domain, so the name-uniqueness check
        // is always scoped to exactly one domain.
        long lDomainId = -1;
        if (user != null)
            lDomainId = user.getDomainId();
        else
            lDomainId = Domain.findTopLevelDomain().getOid();

        // Name plus domain is the uniqueness key; a unit with the same name in another domain does
        // not count as a conflict.
        Unit unit = Unit.find("m_szName = ? AND m_lDomainId = ?",
            new Object [] { szName, lDomainId });

        return unit;

    }

    /**
     * Sets the location of the specified Unit.  A new location (SiteLocDept) will
     * be created if one doesn't already exist with the same name.  The audit log
     * will contain an entry for each new location.
     *
     * @param szLocationName the name of the location
     * @param user the user that started the operation
     */
    protected void assignLocation(Unit unit, String szLocationName, User user)
        throws SQLException {

        // determine which domain we should find the location in
        long lDomainId = -1;
        // Must resolve the same domain as findUnitByName so the renamed unit and its location end
        // up in the same domain.
        if (user != null)
            lDomainId = user.getDomainId();
        else
            lDomainId = Domain.findTopLevelDomain().getOid();

        // find the site location
        SiteLocDept location = SiteLocDept.find(
             "m_szName = ? AND m_lDomainId = ? AND m_nType = ?",
             new Object [] { szLocationName, lDomainId,
                             3 });

        // If the location doesn't exist, create a new one.
        if (location == null) {

            // Obtained through the injection service rather than constructed directly; the fields
            // are filled in and the object is saved before the audit entry is written.
            location = GlobalInjectService.getService(
                SiteLocDept.class);

            location.setDomainId(lDomainId);
            location.setName(szLocationName);
            // Type 3 must match the type used in the find above, or every call would create a
            // duplicate location.
            location.setType(3);
            location.setDescription("");
            location.save();
            logLocationAddedEvent(szLocationName, user);
        }

        // if the unit isn't already associated with the specified location,
        // assign the location to the unit
        if (unit.getLocId() != location.getOid()) {
            // Saving only when the location actually differs avoids a database write for units
            // that are already assigned.
            unit.setLoc(location);
            unit.save();
        }
    }

    protected void logUnitRenamedEvent(Unit unit, String szOldName, User user) {
        try {
            String szUserName = null;
            if (user != null)
                szUserName = user.getName();

            // The old name is passed first and the new name second; the unit must already hold its
            // new name when this is called.
            AuditLogService.log(AuditEvent.EVENT_UNIT_RENAMED, unit, szUserName,
                new String [] { szOldName, unit.getName() });
        }

        // suppress exceptions
        catch (Exception ex) {
            // Audit failures are only traced, so a logging problem never undoes or aborts a rename
            // that has already been saved.
            Trace.logError("AbstractTargetDeviceNameAdjuster.logUnitRenamedEvent",
                "Caught an exception", ex);
        }
    }

    protected void logLocationAddedEvent(String szLocationName, User user) {
        try {
            String szUserName = null;
            if (user != null)
                szUserName = user.getName();

            Domain domain = null;
            if (user != null)
                domain = user.getDomain();
            else
                domain = Domain.findTopLevelDomain();

            // The entry is recorded against the user's domain, or the top-level domain when there
            // is no user, matching where assignLocation put the location.
            AuditLogService.log(domain, AuditEvent.EVENT_UNIT_LOCATION_ADDED, szUserName,
                new String [] { szLocationName });
        }

        // suppress exceptions
        catch (Exception ex) {
            Trace.logError("AbstractTargetDeviceNameAdjuster.logLocationAddedEvent",
                "Caught an exception", ex);
        }
    }
}
