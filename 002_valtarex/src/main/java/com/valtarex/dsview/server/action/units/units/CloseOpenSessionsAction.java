package com.valtarex.dsview.server.action.units.units;

import com.valtarex.dsview.server.util.DSViewI18n;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action class to display the close open sessions applet.
 */
public class CloseOpenSessionsAction extends Action {

    // The context to use with the trace logging.
    private static final String TRACE_CONTEXT = "CloseOpenSessions";

    // The name of the request parameter to set on the closeOpenSessions page.
    // This value of this request parameter is the name to display on the title
    // bar of the applet.
    private static final String PARAM_TITLE_NAME = "titleName";

    // The name of the request parameter to set on the closeOpenSessions page.
    // This value of this request parameter will be passed to the applet.
    private static final String PARAM_BROWSER_SESSION_ID = "sid";

    /**
     * Method is called to display the close open sessions applet.
     *
     * @param mapping The ActionMapping used to select this instance.
     * @param form The ActionForm describing the form being submitted.
     * @param request The servlet request we are processing.
     * @param response The servlet response we are creating.
     */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {

        // Get the name to display on the title bar of the applet.
        String szTitleName = DSViewI18n.getResourceBundle().getString(
            "units.sessions.applet.close.open.sessions");

        // Set the titleName request parameter.
        request.setAttribute(PARAM_TITLE_NAME, szTitleName);

        // Get the hashed browser session id.
        String szHashedBrowserSessionId = SessionHelper.getHashedBrowserSessionId(request);

        // If the hashed browser session id has been
        // created then set the sid request
        // parameter so that it can be sent to the
        // applet.
        if (szHashedBrowserSessionId != null) {
            // The sid attribute is set only when a hashed id exists, so the page must cope with it
            // missing.
            request.setAttribute(PARAM_BROWSER_SESSION_ID, szHashedBrowserSessionId);
        }

        // Return the input forward.
        return mapping.getInputForward();
    }
}
