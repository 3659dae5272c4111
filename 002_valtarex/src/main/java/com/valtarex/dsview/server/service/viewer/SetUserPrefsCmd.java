package com.valtarex.dsview.server.service.viewer;

import com.valtarex.dsview.server.model.User;

import org.w3c.dom.Element;

/**
 * The set-user-prefs command.
 * This command sets user specific viewer settings.
 */
public class SetUserPrefsCmd extends SetPrefsCmd
{
    /** retrieves the settings owner id */
    public long getSettingsOwnerId(Element request)
    {
        // User settings use the thread user's oid as both owner and target, so each user has
        // separate settings per viewer type.
        return User.getThreadUser().getOid();
    }
    
    /** retrieves the settings target id */
    public long getSettingsTargetId(Element request)
    {
        return User.getThreadUser().getOid();
    }
}
