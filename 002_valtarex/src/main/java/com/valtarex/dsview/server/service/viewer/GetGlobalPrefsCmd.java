/*
 * Scopes viewer preference lookups to the calling thread user's active domain, which serves as
 * both the settings owner and the target id.
 */
package com.valtarex.dsview.server.service.viewer;

import com.valtarex.dsview.server.model.User;

import org.w3c.dom.Element;

public class GetGlobalPrefsCmd extends GetPrefsCmd {
    @Override
    public long getSettingsOwnerId(Element request) {
        return User.getThreadUser().getActiveDomainId();
    }

    @Override
    public long getSettingsTargetId(Element request) {
        return User.getThreadUser().getActiveDomainId();
    }
}
