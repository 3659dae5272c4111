/*
 * Renders an event trigger, either as its own button or, when nested in an EventGroupTag, as a
 * hidden link inside the group's popup. doEndTag EL-evaluates the name and prefixes it with _ev_
 * to form the element id that the emitted registerEvent script and the button share. A tag without
 * a name skips its body.
 */
package com.valtarex.dsview.server.framework.elementview.taglib;

import com.valtarex.dsview.server.taglib.control.ButtonControlTag;
import com.valtarex.dsview.server.util.ELEvaluator;

import java.io.IOException;

import javax.servlet.jsp.JspException;

public class EventTag extends ButtonControlTag
{
    public static final String STYLE_PRESSED = "PRESSED";

    private String m_szName;
    private String m_szOpPath;
    private String m_szConfirmFn;
    private String m_szEvent;
    private String m_szHref;
    /**
     * Empty by default so getStyle can return an empty string without EL evaluation.
     */
    private String m_szStyle = "";

    public void setName( String szName )
    {
        m_szName = szName;
    }

    public void setConfirmFunction( String szConfirmFn )
    {
        m_szConfirmFn = szConfirmFn;
    }

    public void setHref( String szHref )
        throws JspException
    {
        m_szHref = szHref;
    }

    @Override
    public String getHref() throws JspException
    {
        // The href is EL-evaluated here; the popup link in doEndTag writes this evaluated value.
        return ELEvaluator.evaluateString(m_szHref, pageContext);
    }

    public void setStyle( String szStyle )
    {
        m_szStyle = szStyle;
    }

    public String getStyle()
        throws JspException
    {
        // Only a non-empty style is EL-evaluated; the empty default comes back as is.
        if( m_szStyle.length() > 0 )
            return ELEvaluator.evaluateString(m_szStyle, pageContext);
        return "";
    }

    public int doStartTag()
        throws JspException
    {
        if( m_szName == null )
            return SKIP_BODY;

        return super.doStartTag();
    }

    public int doEndTag() throws JspException
    {
        String szevent = ELEvaluator.evaluateString(m_szName, pageContext );

        EventGroupTag ogt =
            (EventGroupTag)findAncestorWithClass( this, EventGroupTag.class );
        try
        {
            // Nested case: the group renders the button, so this tag only adds to the group's
            // buffer and returns without calling the superclass end tag.
            if( ogt != null )
            {
                // Write the event into the group's popup
                ogt.addChild( szevent );
                ogt.getOut().write(
                    "<script type='text/javascript'>");
                ogt.getOut().write(
                    "registerEvent( '_ev_"+szevent+"');");
                ogt.getOut().write("</script>");
                ogt.getOut().write(
                    "<span style='display:none;' id='_ev_"+szevent+"'>");
                ogt.getOut().write( "<a class='popupContent' " +
                    "href=\""+getHref()+"\">"+
                    getLabel()+"</a>");
                ogt.getOut().write("</span>");

                super.setDisabled("false");
                setDisabled("false");
                return EVAL_PAGE;
            }
            else
            {
                pageContext.getOut().write(
                    "<script type='text/javascript'>");
                // Example: event save gives registerEvent( '_ev_save', 1, 5, false, true ); and
                // with confirm function check it ends with , 'check' before the closing bracket.
                pageContext.getOut().write(
                    "registerEvent( '_ev_"+szevent+"', " +
                        "1"+", " +
                        "5"+", " +
                        "false"+", " +
                        (ogt == null)+
                        ((m_szConfirmFn==null)?"":(", '"+m_szConfirmFn+"'"))+
                        " );");
                pageContext.getOut().write("</script>");

                // The button id matches the registered _ev_ name so the script can find it.
                super.setName( "_ev_"+szevent );
                setDisabled( "false" );

                super.setDisabled( "false" );
                // The raw attribute is handed to the superclass here, while the group link above
                // uses the EL-evaluated getHref.
                super.setHref(m_szHref);
                return super.doEndTag();
            }
        }
        catch( IOException ioe )
        {
            throw new JspException(ioe);
        }
    }
}
