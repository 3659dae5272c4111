/*
 * Runs the current wizard page's action when the tag closes inside a form. It finds the enclosing
 * Struts form tag, maps its action to a mapping name, and reads the WizardActionForm stored in
 * session scope under that name. The page's action gets the request, the form and the form's
 * action errors. A non-null result names the next page, which is stored on the form before a
 * script calling wizardNavigate is written and the rest of the page is skipped. A null result lets
 * the page render normally.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.servlet.ActionServletDSView;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.taglib.html.FormTag;

/**
 * This tag must be used inside a wizard tag. This tag calls
 * the action method on the current WizardPage.
 * 
 */
public class WizardActionTag extends TagSupport
{
    public int doStartTag() throws JspException
    {
        // No body is ever evaluated; all the work happens in doEndTag.
        return SKIP_BODY;
    }
    
    public int doEndTag() throws JspException
    {
        FormTag ft = (FormTag) findAncestorWithClass(this, FormTag.class);
        WizardActionForm waf =
            (WizardActionForm)
                pageContext.getAttribute((ActionServletDSView.findActionMapping(
                    ft.getAction()).getName()), PageContext.SESSION_SCOPE);
        WizardPage awp = waf.getPage();
        ActionErrors ae = waf.getActionErrors();
        HttpServletRequest hsr =
            (HttpServletRequest) pageContext.getRequest();
        String szNextPage =
            awp.action((HttpServletRequest)pageContext.getRequest(), waf, ae);
        if (szNextPage != null)
        {
            waf.setPageName(szNextPage);
            try
            {
                String szReload =
                    "<script type=\"text/javascript\">\n" +
                    "//<![CDATA[\n" +
                    "wizardNavigate(\"\");" +
                    "//]]>\n" +
                    "</script>";
                pageContext.getOut().write(szReload);
            }
            catch (IOException ioe)
            {
                // a failed write of the reload script is ignored
            }
            return SKIP_PAGE;
        }
        return EVAL_PAGE;
    }
}
