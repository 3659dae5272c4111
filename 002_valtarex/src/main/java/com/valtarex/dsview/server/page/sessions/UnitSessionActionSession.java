package com.valtarex.dsview.server.page.sessions;

import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.ToolAction;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A session that is launched from a unit tool
 */
public class UnitSessionActionSession extends GenericSession
{
    private final int m_nSessionActionType;

    /**
     * Holds the current request only for the duration of process, so getSessionParams, which
     * receives no request, can read it; a ThreadLocal keeps concurrent requests on the shared
     * instance apart.
     */
    private final ThreadLocal m_request = new ThreadLocal(); // request being processed by the current thread

    /**
     * Constructor
     * @param nSessionActionType The type of session action this object should launch. See {@link com.valtarex.dsview.server.model.ToolAction} for type values.
     * @param szUrl The url to redirect to
     * @param rights Any extra rights needed to launch this session
     */
    public UnitSessionActionSession(int nSessionActionType, String szUrl, RightsRule rights)
    {
        super(true, szUrl, rights);
        m_nSessionActionType = nSessionActionType;
    }

    /**
     * @see com.valtarex.dsview.server.page.sessions.GenericSession#isAvailableFor(User,Unit)
     * <p>This implementation overrides the {@link GenericSession#isAvailableFor} and
     * uses the unit and user to determine if at least one action can be performed on the
     * unit.
     */
    public boolean isAvailableFor(User user, Unit unit)
    {
        // Availability depends on a matching action existing; the required-unit flag from the
        // superclass is not consulted here.
        ToolAction sa = getToolAction(unit);

        // Only allow actions without their own url
        if (sa != null && (sa.getUrl() == null || sa.getUrl().length() == 0))
            return getRightsRule().test(user, unit);

        return false;
    }

    /**
     * @see com.valtarex.dsview.server.page.sessions.GenericSession#process(HttpServletRequest,HttpServletResponse,User,Unit)
     */
    public void process(HttpServletRequest request, HttpServletResponse response, User user, Unit unit)
    throws ServletException, IOException
    {
        try
        {
            m_request.set(request);

            super.process(request, response, user, unit);
        }
        finally
        {
            // Cleared in finally so a pooled thread never carries a stale request into a later
            // call.
            m_request.set(null);
        }
    }

    /**
     * @see com.valtarex.dsview.server.page.sessions.GenericSession#getSessionParams(Unit)
     * <p>This implementation uses the first action for the unit
     * and returns that actions parameters
     */
    protected String getSessionParams(Unit unit)
    {
        ToolAction sa = getToolAction(unit);

        if (sa == null)
            return null;

        if (sa.isServiceSession())
        {
            String szParams = "oid="+unit.getOid(); // Unit oid

            try
            {
                // Add type params
                String szSessionId = "";
                String szServerUrl = "";

                HttpServletRequest request = (HttpServletRequest)m_request.get();
                // Outside process there is no request, so sessionID and serverUrl are sent empty,
                // not omitted.
                if (request != null)
                {
                    // Creates an http session if none exists so a session id can always be sent.
                    szSessionId = request.getSession(true).getId();
                    szServerUrl = request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort();
                }

                szParams += "&mode=NORMAL";
                // Address, session id, name and server url are url-encoded; the numeric and id
                // fields are appended as they are.
                szParams += "&targetAddress="+URLEncoder.encode(sa.getAddress(), "utf-8");
                szParams += "&port="+sa.getTcpPort();
                szParams += "&actionOnFail="+sa.getFailAction();
                szParams += "&serviceID="+sa.getServiceOid();
                szParams += "&unitConnID="+sa.getTarget();
                szParams += "&sessionID="+URLEncoder.encode(szSessionId, "utf-8");
                szParams += "&tdname="+URLEncoder.encode(unit.getName(), "utf-8");
                szParams += "&serverUrl="+URLEncoder.encode(szServerUrl, "utf-8");
            }
            catch (UnsupportedEncodingException uee)
            {
                // shouldn't occur
            }

            return szParams;
        }
        // Non-service actions pass the action's target as the oid instead of the unit's oid.
        return "oid="+sa.getTarget();
    }

    /**
     * Get the first tool action for the unit
     */
    protected ToolAction getToolAction(Unit unit)
    {
        try
        {
            // Database errors are swallowed and treated the same as having no action, so the
            // session simply becomes unavailable.
            List list = ToolAction.getActions(unit, m_nSessionActionType);

            if (list.size() <= 0)
                return null;

            // Only the first action is used when a unit has several of this type.
            return (ToolAction)list.iterator().next();
        }
        catch (SQLException sqle)
        {
            // ignore
        }

        return null;
    }
}
