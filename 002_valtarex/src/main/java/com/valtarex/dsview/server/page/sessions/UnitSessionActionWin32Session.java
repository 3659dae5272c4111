/*
 * Redirects Windows browsers to a native-viewer launch URL instead of the configured one, passing
 * the extra parameters through a per-thread slot. process tests the user-agent, builds the name
 * and isService parameters, stores them in m_tlNativeParams and then calls the parent process,
 * whose redirect calls the overridden getUrl. While the slot is set, getUrl returns the native URL
 * plus those parameters; otherwise it falls back to the configured URL.
 */
package com.valtarex.dsview.server.page.sessions;

import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.ToolAction;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.page.PageHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A session that is launched from a unit tool, perferring win32 viewers
 * if the client is windows
 */
public class UnitSessionActionWin32Session extends UnitSessionActionSession
{
    /**
     * Fixed per type, for example type 14 gives "...launchNativeViewer.do?type=14"; because it
     * already contains '?', GenericSession.process joins the unit parameters with '&'.
     */
    private final String m_szUrl;

    /**
     * One instance serves every request through the shared map in SessionHelper, so the parameters
     * are held per thread and only for the duration of process.
     */
    private final ThreadLocal m_tlNativeParams = new ThreadLocal();

    /**
     * Constructor
     * @param nSessionActionType The type of session action this object should launch. See {@link com.valtarex.dsview.server.model.ToolAction} for type values.
     * @param szUrl The url to redirect to
     * @param rights Any extra rights needed to launch this session
     */
    public UnitSessionActionWin32Session(int nSessionActionType, String szUrl, RightsRule rights)
    {
        super(nSessionActionType, szUrl, rights);
        m_szUrl = "/dsview/protected/units/units/launchNativeViewer.do?type="+nSessionActionType;
    }

    /**
     * @see com.valtarex.dsview.server.page.sessions.UnitSessionActionSession#process(HttpServletRequest,HttpServletResponse,User,Unit)
     */
    public void process(HttpServletRequest request, HttpServletResponse response, User user, Unit unit)
    throws ServletException, IOException
    {
        boolean bWin32 = useWin32Viewer(request, user, unit);

        try
        {
            if (bWin32)
            {
                String szNativeParams = "";

                try
                {
                    szNativeParams += "&name="+URLEncoder.encode(unit.getName(), "utf-8");

                    ToolAction sa = getToolAction(unit);

                    // The unit has no tool action of this type: message 103 is sent instead of a
                    // redirect, and the finally block still clears the slot.
                    if (sa == null)
                    {
                        PageHelper.sendMessage(103, request, response);
                        return;
                    }

                    szNativeParams += "&isService="+sa.isServiceSession();
                }
                catch (UnsupportedEncodingException uee)
                {
                    // shouldn't occur; ignore
                }

                // Must be set before super.process, because getUrl reads it during that call.
                m_tlNativeParams.set(szNativeParams);
            }

            super.process(request, response, user, unit);
        }
        finally
        {
            // Also runs on the early return and on exceptions, so a pooled thread never carries
            // these parameters into a later request.
            m_tlNativeParams.set(null);
        }
    }

    /**
     * Determines whether the client should use the win32 or java viewer for this connection
     */
    protected boolean useWin32Viewer(HttpServletRequest request, User user, Unit unit)
    {
        boolean bUseWin32 = false;

        // Only the first parenthesised group is examined, e.g. "Windows NT 10.0; Win64; x64" from
        // a typical Windows agent.
        String szUserAgent = request.getHeader("user-agent");
        if (szUserAgent != null)
        {
            int nIdx1 = szUserAgent.indexOf('(');
            if (nIdx1 != -1)
            {
                int nIdx2 = szUserAgent.indexOf(')', nIdx1);
                if (nIdx2 != -1)
                {
                    String sub = szUserAgent.substring(nIdx1+1, nIdx2);

                    String[] aszParts = sub.split(";");

                    for (int x=0; x<aszParts.length; ++x)
                    {
                        String szPart = aszParts[x].trim().toLowerCase();

                        // In that example the part "windows nt 10.0" starts with "windows " and
                        // matches; "win64" alone would not. The loop does not stop early, but the
                        // flag is only ever set to true.
                        if (szPart.equals("win32") || szPart.equals("windows") || szPart.startsWith("windows "))
                        {
                            bUseWin32 = true;                            
                        }
                    }
                }
            }
        }

        return bUseWin32;
    }

    /**
     * @see com.valtarex.dsview.server.page.sessions.UnitSessionActionSession#getUrl()
     */
    protected String getUrl()
    {
        String szNativeParams = (String)m_tlNativeParams.get();

        // Null when called outside process or for a non-Windows client.
        if (szNativeParams != null)
            return m_szUrl+szNativeParams;

        return super.getUrl();
    }
}
