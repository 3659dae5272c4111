package com.valtarex.dsview.server.action.units.units;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.StringUtilities;

import javax.servlet.http.HttpServletRequest;

public class SessionHelper
{
    public static final String TRACE_CONTEXT = "SessionHelper";

    /**
     * Constructs and returns the SHA hashed browser sessionId.
     * 
     * @param request the HttpServletRequest to get the browser sessionId from.
     * @return the hex encoded hash, or null if hashing failed.
     */
    public static String getHashedBrowserSessionId(HttpServletRequest request)
    {
        String szHashedBrowserSessionId = null;

        // getRequestedSessionId may be null when the browser sent no session id; that null is
        // passed to the hash call as is.
        String szBrowserSessionId = request.getRequestedSessionId();

        try
        {
            szHashedBrowserSessionId = StringUtilities
                .getShaHashAsHexString(szBrowserSessionId);
        }
        catch (ExceptionInvalidArgument eia)
        {
            Trace.logError(TRACE_CONTEXT, "Couldn't update Hash", eia);
        }
        catch (ExceptionRequestFailed erf)
        {
            Trace.logError(TRACE_CONTEXT, "Couldn't update Hash", erf);
        }

        return szHashedBrowserSessionId;
    }
}
