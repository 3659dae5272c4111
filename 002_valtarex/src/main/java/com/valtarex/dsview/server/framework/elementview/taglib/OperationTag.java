package com.valtarex.dsview.server.framework.elementview.taglib;

import com.valtarex.dsview.server.framework.elementview.ElementViewOperation;
import com.valtarex.dsview.server.framework.elementview.ViewOperationProvider;
import com.valtarex.dsview.server.taglib.control.ButtonControlTag;
import com.valtarex.dsview.server.util.ELEvaluator;

import java.io.IOException;
import java.util.HashSet;
import java.util.StringTokenizer;

import javax.servlet.jsp.JspException;

/*
  Renders an operation button.  When nested within an OperationGroupTag the
  operation is written into the group's popup instead of being rendered as a
  button of its own.
 */

public class OperationTag extends ButtonControlTag
{
    /**
     * Style token that renders the standalone button as pressed.
     */
    public static final String STYLE_PRESSED = "PRESSED";

    private String m_szName;
    /**
     * Action path from the provider, added as the third doOperation argument when it is not blank.
     */
    private String m_szOpPath;
    private String m_szConfirmFn;
    private String m_szConfirmMsg;
    private ElementViewOperation m_operation;   // Cached for doStart/EndTag
    /**
     * Empty default keeps getStyle from EL-evaluating when no style is set.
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

    public void setConfirmMsg( String szConfirmMsg )
    {
        m_szConfirmMsg = szConfirmMsg;
    }

    /**
     * Returns the raw attribute; doEndTag EL-evaluates it before building the link.
     */
    public String getConfirmMsg()
        throws JspException
    {
        return m_szConfirmMsg;
    }

    public void setStyle( String szStyle )
    {
        m_szStyle = szStyle;
    }

    public String getStyle()
        throws JspException
    {
        if( m_szStyle.length() > 0 )
            return ELEvaluator.evaluateString(m_szStyle, pageContext);
        return "";
    }

    /**
     * Looks the evaluated name up in the provider's operations and drops it when isAvailable is
     * false, so a missing or unavailable operation renders nothing and doEndTag returns at once.
     */
    public int doStartTag()
        throws JspException
    {
        String szOperation = ELEvaluator.evaluateString(m_szName, pageContext );
        ViewOperationProvider vop =
            (ViewOperationProvider)pageContext.getRequest().getAttribute("_dsview.action");
        if( vop != null )
        {
            m_operation = (ElementViewOperation)vop.getOperations().get(szOperation);
            m_szOpPath = vop.getOperationActionPath(szOperation);
        }
        if( m_operation != null && !m_operation.isAvailable() )
            m_operation = null;

        if( m_operation == null )
        {
            // The operation is missing or unavailable
            return SKIP_BODY;
        }

        return super.doStartTag();
    }

    public int doEndTag() throws JspException
    {
        // Matches the SKIP_BODY case in doStartTag: without an operation there is no output and no
        // conditional is flagged.
        if( m_operation == null )
            return EVAL_PAGE;

        // Let the enclosing conditional tags know that an operation exists.
        for( OperationConditionalTag oct =
                (OperationConditionalTag)findAncestorWithClass( this, OperationConditionalTag.class );
             oct != null;
             oct =
                (OperationConditionalTag)findAncestorWithClass( oct, OperationConditionalTag.class ) )
        {
            // Each step climbs from the conditional just found to the next one, so every enclosing
            // OperationConditionalTag shows its body, not just the nearest.
            oct.setOperationExists(true);
        }

        // Styles are comma-separated tokens compared as they stand, without trimming.
        HashSet setStyles = new HashSet();
        StringTokenizer st = new StringTokenizer(getStyle(),",");
        while( st.hasMoreTokens() )
            setStyles.add(st.nextToken());

        String szOperation = ELEvaluator.evaluateString(m_szName, pageContext );
        String szConfirmMsg = ELEvaluator.evaluateString(m_szConfirmMsg, pageContext);

        String szHref;

        // The nearest enclosing group decides whether this renders as a popup entry or as a button
        // of its own.
        OperationGroupTag ogt =
            (OperationGroupTag)findAncestorWithClass( this, OperationGroupTag.class );

        // Four link forms: message and path, message with an empty path, path with an empty
        // message, or the name alone. Example: operation delete with message Sure? and no path
        // gives javascript:doOperation( 'delete', 'Sure?', '' ).
        if( szConfirmMsg != null && szConfirmMsg.trim().length() > 0 )
        {
            if( m_szOpPath!=null && m_szOpPath.trim().length()>0 )
                szHref = "javascript:doOperation( '"+szOperation+"', '"+szConfirmMsg+"', '"+m_szOpPath+"' )";
            else
                szHref = "javascript:doOperation( '"+szOperation+"', '"+szConfirmMsg+"', '" + "' )";
        }
        else if( m_szOpPath!=null && m_szOpPath.trim().length()>0 )
            szHref = "javascript:doOperation( '"+szOperation+"', '" +"', '"+m_szOpPath+"' )";
        else
            szHref = "javascript:doOperation( '"+szOperation+"' )";

        try
        {
            // Nested case: the group owns the button, so this tag only adds its name, registration
            // script and hidden popup link to the group's buffer and skips the superclass end tag.
            if( ogt != null )
            {
                // Write the operation into the group's popup
                ogt.addChild( szOperation );
                ogt.getOut().write(
                    "<script type='text/javascript'>");
                // The flag after isExclusive is ogt == null, which is false in this branch and
                // true in the standalone one.
                ogt.getOut().write(
                    "registerOperation( '_op_"+szOperation+"', " +
                        m_operation.getMinAllowed()+", " +
                        m_operation.getMaxAllowed()+", " +
                        m_operation.isExclusive()+", " +
                        (ogt == null)+
                        ((m_szConfirmFn==null)?"":(", '"+m_szConfirmFn+"'"))+
                        " );");
                ogt.getOut().write("</script>");
                ogt.getOut().write(
                    "<span style='display:none;' id='_op_"+szOperation+"'>");
                ogt.getOut().write( "<a class='popupContent' " +
                    "href=\""+szHref+"\">"+
                    getLabel()+"</a>");
                ogt.getOut().write("</span>");

                return EVAL_PAGE;
            }
            else
            {
                // The operation is available so register it.
                pageContext.getOut().write(
                    "<script type='text/javascript'>");
                // Example: delete with min 1, max 5 and not exclusive gives registerOperation(
                // '_op_delete', 1, 5, false, true );.
                pageContext.getOut().write(
                    "registerOperation( '_op_"+szOperation+"', " +
                        m_operation.getMinAllowed()+", " +
                        m_operation.getMaxAllowed()+", " +
                        m_operation.isExclusive()+", " +
                        (ogt == null)+
                        ((m_szConfirmFn==null)?"":(", '"+m_szConfirmFn+"'"))+
                        " );");
                pageContext.getOut().write("</script>");

                // The button id is the same _op_ name that was passed to registerOperation.
                super.setName( "_op_"+szOperation );
                super.setDisabled( ""+(!(m_operation.getMinAllowed()==0)) );    // Disable it if one or more selections are needed to activate
                super.setHref(szHref);
                
                // Example: style PRESSED,wide sets pressed to true; a style without the PRESSED
                // token sets it to false.
                if ( setStyles.contains( STYLE_PRESSED ))
                	super.setPressed( "true" );
                else
                	super.setPressed( "false" );

                return super.doEndTag();
            }
        }
        catch( IOException ioe )
        {
            throw new JspException(ioe);
        }
    }
}
