/*
 * Navigation tree node shown only to a thread user whose authentication server is internal, and
 * only when the "SystemServer" settings of the user's active domain set "userSettableCertificate"
 * to true; the inherited access check is not consulted.
 */
package com.valtarex.dsview.server.taglib.control.nav;

import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.taglib.control.NavNodeTree;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Collection;

import org.w3c.dom.Element;

public class ProfileCertificateNode extends NavNodeTree {

    public ProfileCertificateNode(Element eConfig) {
        super(eConfig);
    }

    protected boolean isAccessible(DbBean target, Collection resources) {
        User user = User.getThreadUser();
        if(user != null) {
            try {
                AuthServer auth = user.getAuthServer();
                // A user with no authentication server, or one of any other type, never sees the
                // node.
                if (auth == null || auth.getType() != AuthServer.AUTH_SERVER_TYPE_INTERNAL) {
                    return false;
                }

                // The active domain serves as both owner and target of the lookup; missing
                // settings hide the node.
                Settings set = Settings.findByOwnerAndTargetAndName(User.getThreadUser().getActiveDomain(),
                        User.getThreadUser().getActiveDomain(), "SystemServer");
                if (set == null) {
                    return false;
                }
                String prop = set.getProperty("userSettableCertificate");
                // Boolean parsing gives true only for "true" in any letter case, so a missing or
                // misspelled property hides the node.
                return (new Boolean(prop)).booleanValue();
            } catch(SQLException sqle) {
                Trace.logError("ProfileSshKeyNode:isAccessible", "Error Finding System parameters", sqle);
            }
        }
        return false;
    }
}
