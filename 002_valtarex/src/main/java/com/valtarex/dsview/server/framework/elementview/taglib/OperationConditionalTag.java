/*
 * Wrapper tag whose buffered body is written out only if a nested OperationTag reports an
 * available operation. doStartTag clears the flag, and nested tags set it through
 * setOperationExists during their end tags. The flag is OR-ed, so once any operation reports it
 * stays true until the next start tag.
 */
package com.valtarex.dsview.server.framework.elementview.taglib;

import com.valtarex.dsview.server.taglib.control.ButtonControlTag;

import java.io.IOException;

import javax.servlet.jsp.JspException;

public class OperationConditionalTag extends ButtonControlTag
{
    private boolean m_bOpExists = false;

    public int doStartTag() throws JspException
    {
        m_bOpExists = false;
        return EVAL_BODY_BUFFERED;
    }

    void setOperationExists( boolean bOpExists )
    {
        m_bOpExists |= bOpExists;
    }

    public int doEndTag() throws JspException
    {
        if( m_bOpExists )
        {
            try {
                bodyContent.writeOut( pageContext.getOut() );
            } catch (IOException ioe)
            {
                throw new JspException(ioe);
            }
        }

        return EVAL_PAGE;
    }
}
