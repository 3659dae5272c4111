/*
 * Configures a button from control metadata before the inherited button tag renders it. The
 * control's id becomes the button name, and its classification decides the link. An action control
 * links to a client-side doControl call, or to a confirmation variant when a confirm message is
 * set. A deck control links to another deck built from the parent deck's connection path,
 * controller, resources and target.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.util.ELEvaluator;
import com.valtarex.dsview.server.util.nmm.metadata.ControlMetaData;
import com.valtarex.dsview.server.util.nmm.pres.DeckReference;

import javax.servlet.jsp.JspException;

public class NmmFormButtonControlTag extends ButtonControlTag
{
    private String m_szControl;
    private String m_szDeckRef;
    private String m_szLabel;
    private String m_szConfirmMsgLabel;
    
    public void setControl(String szControl)
    {
        m_szControl = szControl;
    }    
    public void setParentDeck(String szDeckRef)
    {
        m_szDeckRef = szDeckRef;
    }
    
    /**
     * Set only during doEndTag, from the control metadata.
     */
    public String getLabel()
    {
        return m_szLabel;
    }
    
    public int doEndTag() throws JspException
    {
        ControlMetaData control = (ControlMetaData) ELEvaluator.evaluate(m_szControl, pageContext, ControlMetaData.class);
        if(control.getId() != null)
            setName(control.getId());
        m_szLabel = control.getLabel();
        m_szConfirmMsgLabel = control.getConfirmMsgLabel();

        // Parent deck; supplies the connection path for deck controls
        DeckReference dr = (DeckReference) ELEvaluator.evaluate(m_szDeckRef, pageContext, DeckReference.class);
        if(control.getClassification().equals("action"))
        {
            if(m_szConfirmMsgLabel != null && m_szConfirmMsgLabel.length() > 0)
            {
                // Backslashes are doubled before quotes are escaped, so the message fits in a
                // single-quoted script string: It's becomes It\'s.
                String szConfirmMsg = m_szConfirmMsgLabel.replace("\\", "\\\\").replace("'", "\\'");
                setHref("javascript:doControlConfirmMsg( '" + control.getId() + "', '" + szConfirmMsg + "' )");
            }
            else
                setHref("javascript:doControl('" + control.getId() + "')"); 
        }                
        else if(control.getClassification().equals("deck"))
        {
            DeckReference newDeckRef = new DeckReference();
            newDeckRef.setConnectionPath(dr.getConnectionPath());
            newDeckRef.setController(dr.getController());
            newDeckRef.setDeckId(control.getDeckId());
            newDeckRef.setResources(dr.getResources());
            newDeckRef.setTarget(dr.getTarget());
            setHref(newDeckRef.getUrlLink());
        }
       
        return super.doEndTag();
    }
}
