package com.valtarex.dsview.server.page.sessions;

import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

/**
 * A session that will specifically select a windows-friendly session
 */
public class UnitTelnetSessionActionSession extends UnitSessionActionWin32Session
{
    /**
     * Constructor
     * @param nSessionActionType The type of session action this object should launch. See {@link com.valtarex.dsview.server.model.ToolAction} for type values.
     * @param szUrl The url to redirect to
     * @param rights Any extra rights needed to launch this session
     */
    public UnitTelnetSessionActionSession(int nSessionActionType, String szUrl, RightsRule rights)
    {
        super(nSessionActionType, szUrl, rights);
    }

    /**
     * @see com.valtarex.dsview.server.page.sessions.UnitSessionActionSession#useWin32Viewer(HttpServletRequest,User,Unit)
     */
    protected boolean useWin32Viewer(HttpServletRequest request, User user, Unit unit)
    {
        try
        {
            // The user is passed as both owner and target to find the user's own profile settings.
            Settings set = Settings.findByOwnerAndTargetAndName(user, user, "profile");

            // A missing profile, or a viewer choice of "serial", forces the java viewer; a profile
            // without the property defaults to "putty" and goes on to the user-agent check.
            if (set == null || set.getProperties().getProperty("viewerSelected", "putty").equals("serial"))
            {
                return false;
            }

            return super.useWin32Viewer(request, user, unit);
        }
        catch (SQLException sqle)
        {
            // settings unavailable; use the java viewer
            return false;
        }
    }
}
