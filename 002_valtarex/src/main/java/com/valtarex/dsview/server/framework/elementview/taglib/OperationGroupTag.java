/*
 * Button tag that gathers nested OperationTag entries into a popup. Nested tags write popup markup
 * through getOut and their names through addChild. At end tag this writes the buffer, registers
 * each operation with the group and renders a disabled button that calls showOperations with the
 * group number.
 */
package com.valtarex.dsview.server.framework.elementview.taglib;

import com.valtarex.dsview.server.taglib.control.ButtonControlTag;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspException;

public class OperationGroupTag extends ButtonControlTag
{
    /**
     * Shared by all instances, so each group rendered since the class loaded gets the next number:
     * the third one gets 2 and the id _opg_2.
     */
    private static int m_nOpGroup = 0;

    private List m_children = new ArrayList();

    private CharArrayWriter m_out = new CharArrayWriter();
    private PrintWriter m_pout = new PrintWriter( m_out );

    PrintWriter getOut()
    {
        return m_pout;
    }

    void addChild( String szOperation )
    {
        m_children.add( szOperation );
    }

    public int doEndTag() throws JspException
    {
        if( m_children.size() == 0 )
        {
            // With no operations the buffered markup is dropped and no button is rendered.
            m_out.reset();
            return EVAL_PAGE;
        }

        int nOpGroup = m_nOpGroup++;

        m_pout.flush();
        try {
            pageContext.getOut().write( m_out.toCharArray() );

            pageContext.getOut().write("<script type='text/javascript'>");

            Iterator iter = m_children.iterator();
            while( iter.hasNext() )
                pageContext.getOut().write(
                    "registerOpWithGroup( '_opg_"+nOpGroup+"', '" + (String)iter.next() + "' );" );

            pageContext.getOut().write("</script>");

            bodyContent.print("<img style='border: 0px; vertical-align: text-bottom; width: 14px; height: 14px;' " +
                    "src='/dsview/images/popup-open-small-disabled.gif'/>");
        } catch (IOException ioe)
        {
            throw new JspException(ioe);
        }
        m_children.clear();
        m_out.reset();
        
        super.setName( "_opg_"+nOpGroup );
        super.setDisabled("true");
        super.setHref( "javascript:showOperations( "+nOpGroup+")" );
        return super.doEndTag();
    }
}
