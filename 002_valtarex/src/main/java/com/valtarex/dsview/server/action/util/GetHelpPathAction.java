/*
 * Puts the help path for the requester's language under the "helpPath" request attribute and
 * forwards back to the mapping's input page.
 */
package com.valtarex.dsview.server.action.util;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetHelpPathAction extends Action
{
    // Request attribute holding the help path
    private static final String PARAM_HELP_PATH = "helpPath";
    
    public GetHelpPathAction() {
        super();
    }

    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
            throws IOException {
        // The language code comes from the request locale, for example "fr" for fr_FR, and
        // NmmHelpAction combines it with the local help path.
        request.setAttribute(PARAM_HELP_PATH, NmmHelpAction.getDSViewJREDownloadHelpPath(request.getLocale().getLanguage(), NmmHelpAction.getLocalHelpPath()));

        return mapping.getInputForward();
    }    
}
