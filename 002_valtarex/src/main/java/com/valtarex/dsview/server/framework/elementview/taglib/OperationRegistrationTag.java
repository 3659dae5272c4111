/*
 * Emits which operations apply to one element, taking them from the ViewOperationProvider stored
 * in the request attribute _dsview.action. When the element attribute is the literal AJAX, the
 * element id is read as a unit oid and a comma-separated list is printed; otherwise a script
 * registers the element with its operations. An operation applies when it needs no selection and
 * is not exclusive, or when isApplicable accepts the element.
 */
package com.valtarex.dsview.server.framework.elementview.taglib;

import com.valtarex.dsview.server.framework.elementview.ElementViewOperation;
import com.valtarex.dsview.server.framework.elementview.ViewOperationProvider;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.util.ELEvaluator;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class OperationRegistrationTag extends TagSupport
{
    private String m_szElement;
    private String m_szElementId;

    public void setElement( String szElement )
    {
        m_szElement = szElement;
    }

    public void setElementId( String szElementId )
    {
        m_szElementId = szElementId;
    }

    public int doEndTag() throws JspException
    {
        if( m_szElement.equals("AJAX") )
        {
            // We are using m_szElementId as the m_szElement for the ajax flow
            return doEndTagAJAXRequest();
        }
        return doEndTagNormalRequest();
    }

    public int doEndTagAJAXRequest() throws JspException
    {
        String szUnitOid = ELEvaluator.evaluateString( m_szElementId, pageContext );
        Unit unit = getUnit(szUnitOid);

        HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
        ViewOperationProvider vop =
            (ViewOperationProvider)request.getAttribute( "_dsview.action" );
        if( vop != null && unit != null )
        {
            try {
                // Example: oid 42 with delete applicable and refresh needing no selection prints
                // 42,delete,refresh, in the map's iteration order.
                StringBuffer sbResponse = new StringBuffer();
                sbResponse.append(szUnitOid);

                // Only the operations available to the request are checked here, whereas the
                // normal flow checks all of the provider's operations.
                Iterator iter = vop.getAvailableOperations().entrySet().iterator();
                while( iter.hasNext() )
                {
                    Map.Entry me = (Map.Entry)iter.next();
                    ElementViewOperation evo = (ElementViewOperation)me.getValue();
                    if( ((evo.getMinAllowed() == 0) && (!evo.isExclusive())) ||
                        evo.isApplicable(unit) )
                        sbResponse.append(","+me.getKey());
                }

                if( sbResponse.length() > 0 )
                    pageContext.getOut().print(sbResponse);
            } catch( IOException ioe )
            {
                throw new JspException(ioe);
            }
        }

        return EVAL_PAGE;
    }

    private int doEndTagNormalRequest() throws JspException
    {
        // The element is EL-evaluated as an object so isApplicable receives the element itself,
        // while the id is evaluated as a string.
        Object element =  ELEvaluator.evaluate(m_szElement, pageContext );
        String szElementId = ELEvaluator.evaluateString(m_szElementId, pageContext );

        ViewOperationProvider vop =
            (ViewOperationProvider)pageContext.getRequest().getAttribute( "_dsview.action" );
        if( vop != null && element != null )
        {
            // Get the operations applicable to this element
            try
            {
                StringBuffer sbOps = new StringBuffer();
                Iterator iter = vop.getOperations().entrySet().iterator();
                while( iter.hasNext() )
                {
                    Map.Entry me = (Map.Entry)iter.next();
                    ElementViewOperation evo = (ElementViewOperation)me.getValue();
                    if( ((evo.getMinAllowed() == 0) && (!evo.isExclusive())) ||
                        evo.isApplicable(element) )
                        sbOps.append(", '" + me.getKey() + "'");
                }

                // Example: id 7 with delete and move applicable prints
                // registerElementWithOperations( 'cb7', 'delete', 'move'); and nothing is printed
                // when none apply.
                if( sbOps.length() > 0 )
                {
                    pageContext.getOut().print(
                        "<script type='text/javascript'>" );
                    pageContext.getOut().print(
                        "registerElementWithOperations( 'cb"+szElementId+"'" +sbOps+ ");" );
                    pageContext.getOut().print("</script>");
                }
            } catch (IOException ioe)
            {
                throw new JspException(ioe);
            }
        }

        return EVAL_PAGE;
    }

    /**
     * Returns null on any exception, including a non-numeric oid or a failing lookup, and the
     * caller then prints nothing.
     */
    private Unit getUnit( String szUnitOid )
    {
        try {
            return Unit.find( Long.parseLong(szUnitOid) );
        } catch( Exception ex ) {}
        return null;
    }
}
