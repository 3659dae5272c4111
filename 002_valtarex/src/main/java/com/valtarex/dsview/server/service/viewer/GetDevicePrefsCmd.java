/*
 * Serves viewer preferences for one device, with stored settings keyed by the thread user and by
 * the request's unit connection, or its unit when there is none. For the video preference name,
 * KVM profile properties are merged over those stored settings.
 */
package com.valtarex.dsview.server.service.viewer;

import com.valtarex.dsview.server.model.KVMProfile;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Properties;

import org.w3c.dom.Element;

public class GetDevicePrefsCmd extends GetPrefsCmd {

    private static final String VIDEO_PREFERENCE_NAME = "viewer-video";
    
    @Override
    public long getSettingsOwnerId(Element request) {
        return User.getThreadUser().getOid();
    }

    @Override
    public long getSettingsTargetId(Element request) {
        // A unit connection in the request wins; otherwise the unit's oid becomes the target.
        UnitConnection uc = getUnitConnection(request);
        if (uc != null) {
            return uc.getOid();
        }
        return getUnit(request).getOid();
    }

    @Override
    protected Properties getPrefs(long lOwnerId, long lTargetId, String szName) {
        
        Properties prefs = super.getPrefs(lOwnerId, lTargetId, szName);
        
        if (GetDevicePrefsCmd.VIDEO_PREFERENCE_NAME.equalsIgnoreCase(szName)) {
            
            try {
                
                // we need to add preferences from the kvm profile
                // lTargetId is the unit connection id, or the unit id when the request names a unit
                UnitConnection uc = UnitConnection.find(lTargetId);
                // The target id may be a connection or a unit oid, matching getSettingsTargetId,
                // so both lookups are tried.
                Unit unit = (uc == null) ? Unit.find(lTargetId) : uc.getTargetSideUnit();

                long kvmProfileId = unit.getKvmProfileId();
                // A profile id of -1 means none is assigned, so only the default profile applies.
                if (kvmProfileId != -1) {
                    KVMProfile unitProfile = KVMProfile.find(kvmProfileId);
                    // The order of putAll decides precedence: a unit profile that is itself the
                    // default is copied whole; otherwise the default profile goes in first and the
                    // unit profile's overridden properties replace it, and all of these overwrite
                    // stored settings with the same keys.
                    if (unitProfile != null && unitProfile.isDefaultProfile()) {
                        prefs.putAll(unitProfile.getProperties());
                    } else {
                        KVMProfile dfltProfile = KVMProfile.getDefaultProfileA();
                        prefs.putAll(dfltProfile.getProperties());
                        if (unitProfile != null) {
                            prefs.putAll(unitProfile.getOverriddenProperties());
                        }
                    }
                    
                } else {
                    KVMProfile unitDefaultProfile = KVMProfile.getDefaultProfileA();
                    prefs.putAll(unitDefaultProfile.getProperties());
                }

            } catch (SQLException sqlx) {
                // A database error is logged and leaves whatever has been merged so far.
                Trace.logError("GetDevicePrefsCmd:getPrefs", "DB Error", sqlx);
            }
        }
        
        return prefs;
    }
}
