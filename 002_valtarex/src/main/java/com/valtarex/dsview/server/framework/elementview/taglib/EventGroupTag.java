/*
 * Button tag that collects nested EventTag entries into a popup. Each nested tag writes its markup
 * into this tag's buffer through getOut and its event name through addChild before this tag's
 * doEndTag runs. doEndTag then writes the buffer, registers every event with the group and renders
 * a disabled button that opens the popup.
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

public class EventGroupTag extends ButtonControlTag
{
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
        // With no nested events nothing of the group is written and no button is rendered.
        if( m_children.size() == 0 )
            return EVAL_PAGE;

        int nOpGroup = 0;

        m_pout.flush();
        try {
            pageContext.getOut().write( m_out.toCharArray() );

            pageContext.getOut().write("<script type='text/javascript'>");

            Iterator iter = m_children.iterator();
            while( iter.hasNext() )
                pageContext.getOut().write(
                    "registerEventWithGroup( '_evg_"+nOpGroup+"', '" + (String)iter.next() + "' );" );

            pageContext.getOut().write("</script>");

            bodyContent.print("<img style='border: 0px; vertical-align: text-bottom; width: 14px; height: 14px;' " +
                    "src='/dsview/images/popup-open-small-disabled.gif'/>");
        } catch (IOException ioe)
        {
            throw new JspException(ioe);
        } finally
        {
            // Clearing in finally empties the list and the buffer even when writing fails, so a
            // reused handler starts empty.
            m_children.clear();
            m_out.reset();
        }
        
        super.setName( "ListSetState" );
        super.setDisabled("true");
        super.setHref( "javascript:showEventStates()" );
        return super.doEndTag();
    }
}
