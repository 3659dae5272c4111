/*
 * Scopes viewer preference lookups to the calling thread user, whose oid is both the settings
 * owner and the target id.
 */
package com.valtarex.dsview.server.service.viewer;

import com.valtarex.dsview.server.model.User;

import org.w3c.dom.Element;

public class GetUserPrefsCmd extends GetPrefsCmd {
    @Override
    public long getSettingsOwnerId(Element request) {
        return User.getThreadUser().getOid();
    }

    @Override
    public long getSettingsTargetId(Element request) {        
        return User.getThreadUser().getOid();
    }
}
