package com.valtarex.dsview.server.page.sessions;

import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.page.PageHelper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A session that isn't launched from a unit tool
 */
public class GenericSession implements SessionType
{
    private final boolean m_bUnitRequired;
    private final String m_szUrl;
    private final RightsRule m_rights;

    /**
     * Constructor
     * @param bUnitRequired Whether a unit is required for this session
     * @param szUrl The url to redirect to
     * @param rights Any extra rights needed to launch this session
     */
    public GenericSession(boolean bUnitRequired, String szUrl, RightsRule rights)
    {
        m_bUnitRequired = bUnitRequired;
        m_szUrl = szUrl;
        // A null rule is replaced by an empty rule so isAvailableFor and getRightsRule never have
        // to handle null.
        m_rights = (rights==null)?new RightsRule(""):rights; 
    }

    /**
     * @see com.valtarex.dsview.server.page.sessions.SessionType#isAvailableFor(User,Unit)
     */
    public boolean isAvailableFor(User user, Unit unit)
    {
        // Rights are always tested; a unit session needs a unit, otherwise the session is offered
        // only when no unit is given.
        if (m_bUnitRequired)
            return unit!=null && m_rights.test(user, unit);

        return unit==null && m_rights.test(user, unit);
    }

    /**
     * @see com.valtarex.dsview.server.page.sessions.SessionType#process(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.valtarex.dsview.server.model.User, com.valtarex.dsview.server.model.Unit)
     */
    public void process(HttpServletRequest request, HttpServletResponse response, User user, Unit unit)
    throws ServletException, IOException
    {
        // getUrl is called at request time, not read from the field, so subclasses can swap the
        // target per request.
        String szUrl = getUrl();
        // Subclasses may return null params, which would be appended as the text "null".
        if (unit != null)
        {
            // The separator depends on whether the url already carries a query, e.g.
            // "launchKVMJava.do?mode=NORMAL" gets "&oid=..." while "launchEmbedded.do" gets
            // "?...".
            if (szUrl.indexOf('?') != -1)
                szUrl += '&'+getSessionParams(unit);
            else
                szUrl += '?'+getSessionParams(unit);
        }

        PageHelper.sendTo(szUrl, request, response);
    }

    /**
     * @see com.valtarex.dsview.server.page.sessions.SessionType#isUnitRequired()
     */
    public boolean isUnitRequired()
    {
        return m_bUnitRequired;
    }

    /**
     * @see com.valtarex.dsview.server.page.sessions.SessionType#getRightsRule()
     */
    public RightsRule getRightsRule()
    {
        return m_rights;
    }

    /**
     * Get the url that will be redirected to when requested
     */
    protected String getUrl()
    {
        return m_szUrl;
    }

    /**
     * Gets the parameters that will be attached to the redirect url
     */
    protected String getSessionParams(Unit unit)
    {
        if (unit == null)
            return null;

        // The default parameters carry only the unit oid.
        return "oid="+unit.getOid();
    }
}
