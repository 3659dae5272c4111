/*
 * Renders the Struts action errors stored under the "org.apache.struts.action.ERROR" attribute as
 * localized text, limited to one property and to a maximum count when those attributes are set.
 * The setters store raw attribute values, and each getter resolves them through ELEvaluator
 * against the current page context. doStartTag writes a header, then a prefix, the formatted
 * message and a suffix for each error, then a footer. All of these are looked up in the DSViewI18n
 * bundle under the tag's key. Any of the header, prefix, suffix or footer entries that is missing
 * from the bundle is left out, and the tag body is never evaluated.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ELEvaluator;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMessage;

public class ErrorsTag
    extends TagSupport
{
    /**
     * Defaults to Integer.MAX_VALUE as text, so with no max attribute the loop stops only when the
     * errors run out.
     */
    private String m_szMax                    =
                                                  String.valueOf(Integer.MAX_VALUE);

    public static final String PROPERTY_GLOBAL   = "GLOBAL";

    private String             m_szProperty  = null;

    private String             m_szKey        = "errors";

    public void setMax(String szMax)
    {
        m_szMax = szMax;
    }

    public int getMaxInt()
        throws JspException
    {
        return ELEvaluator.evaluateInt(m_szMax, pageContext);
    }

    public void setProperty(String szProperty)
    {
        m_szProperty = szProperty;
    }

    public String getProperty()
        throws JspException
    {
        if (m_szProperty == null)
        {
            return null;
        }
        // The literal "GLOBAL" maps to the Struts global-error property name without EL
        // evaluation; any other value is evaluated as an expression.
        if (m_szProperty.equals(PROPERTY_GLOBAL))
        {
            return "org.apache.struts.action.GLOBAL_ERROR";
        }
        else
        {
            return ELEvaluator.evaluateString(m_szProperty, pageContext);
        }
    }

    public void setKey(String szKey)
    {
        m_szKey = szKey;
    }

    public String getKey()
        throws JspException
    {
        return ELEvaluator.evaluateString(m_szKey, pageContext);
    }

    public int doStartTag()
        throws JspException
    {
        // If there are no errors, skip the body of this tag
        ActionErrors aerrors =
            (ActionErrors)pageContext.findAttribute("org.apache.struts.action.ERROR");
        // With no errors object in any scope, nothing is written, not even the header.
        if (aerrors == null)
        {
            return SKIP_BODY;
        }

        int nErrorCount = 0;
        // A null property counts every error; otherwise only errors filed under the evaluated
        // property are counted, and a zero count also writes nothing.
        if (getProperty() == null)
        {
            nErrorCount = aerrors.size();
        }
        else
        {
            nErrorCount = aerrors.size(getProperty());
        }
        if (nErrorCount <= 0)
        {
            return SKIP_BODY;
        }

        Iterator iter = null;
        if (getProperty() == null)
        {
            iter = aerrors.get();
        }
        else
        {
            iter = aerrors.get(getProperty());
        }

        // The key, for example the default "errors", forms the bundle names "errors.header",
        // "errors.prefix", "errors.suffix" and "errors.footer".
        ResourceBundle rb = DSViewI18n.getResourceBundle();

        try
        {
            // output the header, if any
            try
            {
                pageContext.getOut().write(
                    rb.getString(getKey() + ".header"));
            } catch (MissingResourceException mre) {}

            // getMaxInt is evaluated again on every pass; with max "2" and five errors, only the
            // first two are written.
            for (int nErrIdx = 0;
                iter.hasNext() && nErrIdx < getMaxInt();
                nErrIdx++)
            {
                ActionMessage ae = (ActionMessage)iter.next();

                try
                {
                    pageContext.getOut().write(
                        rb.getString(getKey() + ".prefix"));
                } catch (MissingResourceException mre) {}

                try
                {
                    // The bundle text for the error key is a MessageFormat pattern filled from the
                    // error's values; an unknown key is written as "??? key ???" instead of
                    // failing the page.
                    MessageFormat mf =
                        new MessageFormat(rb.getString(ae.getKey()));
                    pageContext.getOut().write(mf.format(ae.getValues()));
                }
                catch (MissingResourceException mre)
                {
                    pageContext.getOut().write(
                        "??? " + ae.getKey() + " ???");
                }

                try
                {
                    pageContext.getOut().write(
                        rb.getString(getKey() + ".suffix"));
                } catch (MissingResourceException mre) {}
            }

            // output the footer, if any
            try
            {
                pageContext.getOut().write(
                    rb.getString(getKey() + ".footer"));
            } catch (MissingResourceException mre) {}
        }
        catch (IOException ioe)
        {
            // A write failure is logged with the property and then rethrown as a JspException, so
            // the page fails instead of showing partial output silently.
            Trace.logError("ErrorsTag", "Error writing <dsview:error> " +
                getProperty(), ioe);
            throw new JspException(ioe);
        }

        return SKIP_BODY;
    }
}
