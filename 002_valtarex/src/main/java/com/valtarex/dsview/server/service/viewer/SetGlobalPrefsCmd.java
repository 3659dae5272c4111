package com.valtarex.dsview.server.service.viewer;

import com.valtarex.dsview.server.model.User;
import com.valtarex.lib.debug.Trace;

import java.net.InetAddress;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * The set-global-prefs command.
 * This command sets global viewer settings.
 */
public class SetGlobalPrefsCmd extends SetPrefsCmd
{
    /** retrieves the settings owner id */
    public long getSettingsOwnerId(Element request)
    {
        // Global settings use the active domain id as both owner and target, so each domain has
        // one stored settings row per viewer type.
        return User.getThreadUser().getActiveDomainId();
    }
    
    /** retrieves the settings target id */
    public long getSettingsTargetId(Element request)
    {
        return User.getThreadUser().getActiveDomainId();
    }

    /** executes the request (if the domain has the required right) */
    public void execute(InetAddress remoteAddr, Element request, Element reply)
    {
        try
        {
            // Without the domain right the method writes nothing to the reply, and the dispatcher
            // then reports status 1.
            if(User.getThreadUser().getDomainRights().hasRight(12))
                super.execute(remoteAddr, request, reply);
        }
        catch(SQLException sqle)
        {
            // A failed rights lookup is only logged; the reply gets no status here and the
            // dispatcher fills in status 1.
            Trace.logError("SetGlobalPrefsCmd:execute", "DB Failure", sqle);

        }
    }
}
