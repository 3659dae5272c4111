/*
 * Includes the AMP reboot prompt for a unit whose "Data" feature reports its "rebootRequired" flag
 * as "yes". All the work happens in doEndTag. It resolves the unit expression, reads the flag and
 * records the result of the UNIT_REBOOT rights rule for the unit. It then inlines the reboot page
 * while this tag is published as the request attribute "rebootUnitTag", so that page can read
 * getRebootUnit and getCanReboot. Afterwards the attribute's earlier value is restored.
 */
package com.valtarex.dsview.server.amp.taglib;

import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.DataFeatureInterface;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.taglib.control.AbstractControlTag;
import com.valtarex.dsview.server.util.ELEvaluator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTag;

/**
 * Extends the "AbstractControlTag" and includes the AMP reboot prompt
 * when the unit reports that a reboot is required.
 */

public class AmpRebootControlTag extends AbstractControlTag
{
    /**
     * Updated only when the flag is "yes"; otherwise it keeps its earlier value, which is false on
     * a new tag.
     */
    public boolean m_canReboot = false;

    private String m_szUnit;
    private Unit   m_unit;
    
    /**
     * Sets the Name of the Unit.
     * 
     * @param szUnit
     */
    public void setUnit(
        String szUnit)
    {
        m_szUnit = szUnit;
    }

    /**
     * Returns the Unit resolved by the last doEndTag.
     * 
     * @return a Unit object.
     */
    public Unit getRebootUnit()
    {
        return m_unit;        
    }
    
    /**
     * The tag has no body to evaluate; everything happens at the end tag.
     */
    public int doStartTag() 
    {
        return BodyTag.SKIP_BODY;
    }


    public int doEndTag()
        throws JspException
    {
        Unit unit = (Unit) ELEvaluator.evaluate(
            m_szUnit,
            pageContext,
            Unit.class);
        
        m_unit = unit;
        
        // Without a unit nothing is queried or included, and the rest of the page is still
        // evaluated.
        if ( m_unit == null )
        {
            return BodyTag.EVAL_PAGE;
        }
        	
        // If the unit has no "Data" feature the flag stays null and no prompt is shown.
        DataFeatureInterface dfi =
            (DataFeatureInterface) unit.getNmm().getFeatureInterface("Data");
        Object oRebootFlag = null;
        // Query the unit's reboot-required flag
        if (dfi != null)
        {
            try
            {
                // Any exception raised by the query leaves the flag null, which is treated the
                // same as no reboot being required.
                oRebootFlag = dfi.get(unit, "rebootRequired");
            }
            catch (NmmOperationException noe)
            {
                // just assume the flag isn't available
            }
        }
        
        // Reboot required so display it.
        if( oRebootFlag != null && oRebootFlag.equals("yes"))
        {
            m_canReboot
                = new RightsRule("UNIT_REBOOT")
                      .test(unit);
            // The earlier value is saved so that this tag's own entry lasts only while the
            // included page runs.
            Object previousRebootUnitTag = this.pageContext.getAttribute("rebootUnitTag", PageContext.REQUEST_SCOPE);
            this.pageContext.setAttribute("rebootUnitTag", this, PageContext.REQUEST_SCOPE);
            try
            {
                inlineInclude("taglib.control.ampReboot");
            }
            catch(Exception ex)
            {
                throw new JspException(ex);
            }
            finally
            {
                // Runs even when the include throws, so a failed include never leaves this tag in
                // the request.
                if(previousRebootUnitTag == null)
                {
                    this.pageContext.removeAttribute("rebootUnitTag", PageContext.REQUEST_SCOPE);                
                }
                else
                {
                    this.pageContext.setAttribute("rebootUnitTag", previousRebootUnitTag, PageContext.REQUEST_SCOPE);                
                }
            }

        }

        return BodyTag.EVAL_PAGE;
    }

    public boolean getCanReboot()
    {
        return m_canReboot;
    }
}
