package com.valtarex.dsview.server.amp.taglib;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpError;
import com.valtarex.dsview.server.taglib.control.ProgressControlTag;

import java.util.Arrays;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Extends the "ProgressControlTag" to provide a standard panel.
 * If an action is pending on the request then it completes the action.
 * If the request carries an AMP error then it sets a request attribute called "amp.error"
 * to the key of the error (not the message) and includes the AMP error page instead of the body.
 */


public class AmpPanelTag extends ProgressControlTag
{
    public int doStartTag() throws JspException 
	{
		// The parent's start handling runs first so the progress panel is set up even when the
		// error page replaces the body.
		int nRet = super.doStartTag();
		
        AbstractDSViewAction action = (AbstractDSViewAction)pageContext.getRequest().getAttribute("_dsview.action");

        if(action != null)
        {
            // A pending action is completed before errors are read, so errors it adds are still
            // seen below.
            action.completeAction((HttpServletRequest)pageContext.getRequest());
        }

        ActionErrors errors = (ActionErrors)pageContext.getRequest().getAttribute(
                Globals.ERROR_KEY);

        if(errors != null)
        {
            String szAmpError = null;
            for(Iterator iter = errors.get(); iter.hasNext();)
            {
                ActionError ae = (ActionError)iter.next();
                
                // Only AMP errors and the not-found and communication keys select the error page;
                // other errors leave the normal body in place. If several match, the last one
                // wins.
                if(ae instanceof AmpError
                    ||ae.getKey().equals(Amp.NOTFOUND_ERROR_KEY)
                    ||ae.getKey().equals(Amp.COMM_ERROR_KEY)
                   )

                {
                    szAmpError = ae.getKey();
                    Object values[] = ae.getValues();
                    if (values!=null)
                    {
                      ((HttpServletRequest)pageContext.getRequest()).setAttribute(
                          "amp.error.params",
                          Arrays.asList(ae.getValues()));
                    }
                }
            }

            if(szAmpError != null)
            {
                try
                {
                    ((HttpServletRequest)pageContext.getRequest()).setAttribute("amp.error", szAmpError);
                    // The error page reads the key from "amp.error" and any message arguments from
                    // "amp.error.params", so both attributes must be set before this include.
                    inlineInclude("taglib.control.ampError");
                    return BodyTagSupport.SKIP_BODY;
                }
                catch(Exception ex)
                {
                    throw new JspException(ex);
                }
            }
        }
		
        // With no AMP error the parent's return value decides whether the body is evaluated.
        return nRet;
    }
}
