/*
 * Renders a toggle button whose pressed state mirrors the "ViewType" property stored in the
 * "audit" custom view, which holds "new" or "all". doEndTag reads that property, flips it when the
 * request carries showAll=true, saves it back and publishes the result as the "viewType" request
 * attribute before the inherited button tag draws the control. doStartTag returns SKIP_BODY unless
 * a name was set.
 */
package com.valtarex.dsview.server.framework.elementview.taglib;

import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.taglib.control.ButtonControlTag;
import com.valtarex.dsview.server.util.ELEvaluator;

import java.sql.SQLException;

import javax.servlet.jsp.JspException;

/**
 * Toggle button that switches the audit view between showing new events
 * and all events. The selected view type is stored in the audit custom view
 * and published to the request as the "viewType" attribute.
 */
public class ShowAllEventsTag extends ButtonControlTag
{
    public static final String STYLE_PRESSED = "PRESSED";
    private String m_szName;
    private String m_szOpPath;
    private String m_szConfirmFn;
    private String m_szEvent;
    private String m_szHref;
    public static final String VIEW_TYPE = "ViewType";
    public static final String NEW_VIEW_TYPE = "new";
    public static final String ALL_VIEW_TYPE = "all";

    /**
     * Starts empty rather than null so getStyle can test its length directly; an empty style is
     * returned without EL evaluation.
     */
    private String m_szStyle = "";

    public void setName(String szName)
    {
        m_szName = szName;
    }

    public void setConfirmFunction(String szConfirmFn)
    {
        m_szConfirmFn = szConfirmFn;
    }

    public void setHref(String szHref) throws JspException
    {
        m_szHref = szHref;
    }

    public String getHref() throws JspException
    {
        return ELEvaluator.evaluateString(m_szHref, pageContext);
    }

    public void setStyle(String szStyle)
    {
        m_szStyle = szStyle;
    }

    public String getStyle() throws JspException
    {
        if (m_szStyle.length() > 0)
        {
            return ELEvaluator.evaluateString(m_szStyle, pageContext);
        } else
        {
            return "";
        }
    }

    public int doStartTag() throws JspException
    {
        // have we got the required fields?
        if (m_szName == null )
        {
            // bail
            return SKIP_BODY;
        }

        return super.doStartTag();
    }

    public int doEndTag() throws JspException
    {
        ELEvaluator.evaluateString(m_szName, pageContext);
        try
        {
            ActionUtils.CustomView cv = ActionUtils.getCustomView("audit");
            // Defaults to "new" when the property was never saved, so a first visit shows the
            // button unpressed.
            String szCurView = cv.getProperty(VIEW_TYPE, NEW_VIEW_TYPE);

            String szShowAll = pageContext.getRequest().getParameter("showAll");
            // A missing or empty showAll means a plain render: the stored view is reflected, never
            // changed or saved, and this branch returns before the setDisabled calls below.
            if (szShowAll == null || szShowAll.length() == 0)
            {
                // no toggle requested, just reflect the stored view type
                if (szCurView.equals(NEW_VIEW_TYPE))
                {
                    super.setPressed("false");
                } else
                {
                    // On a plain render the attribute is set only when the view is not "new", so
                    // in the "new" view no viewType attribute is published.
                    pageContext.getRequest().setAttribute("viewType", szCurView);
                    super.setPressed("true");
                }

                return super.doEndTag();
            } else
            {
            	// Any other non-empty value changes nothing here; the pressed state and attribute
            	// stay as they were and the button is still drawn below.
            	if (szShowAll.compareTo("true")  == 0 )
            	{
                    // Flips the stored value: "new" becomes "all", and anything else, including
                    // "all", becomes "new".
                    if (szCurView.equals(NEW_VIEW_TYPE))
                    	szCurView = ALL_VIEW_TYPE;
                    else
                    	szCurView = NEW_VIEW_TYPE;

                    if (szCurView.equals(ALL_VIEW_TYPE)	)
                    {
                    	setStyle(STYLE_PRESSED);
                    	super.setPressed("true");
                    }
                    else
                    {
                    	setStyle("");
                    	super.setPressed("false");
                    }
                    pageContext.getRequest().setAttribute("viewType", szCurView);
                    // Saving the flipped value makes the next plain render show the same state; a
                    // SQLException from the view is only printed, and the button is still drawn.
                    cv.setProperty(VIEW_TYPE, szCurView);
                    cv.save();
            	} // if  botton Show All is pressed
            } // else have  javaScript param

        } catch (SQLException sqle)
        {
            sqle.printStackTrace();
        }

        setDisabled("false");

        super.setDisabled("false");
        // draw button
        return super.doEndTag();
    }

}
