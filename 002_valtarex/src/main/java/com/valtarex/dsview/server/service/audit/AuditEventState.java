/*
 * Pairs an audit event with an id and an on/off flag, and turns the event's category, severity and
 * flag into localized display strings.
 */
package com.valtarex.dsview.server.service.audit;

import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.TypeUtil;

import java.util.ResourceBundle;

public class AuditEventState
{
	private String m_szId;
	
	private AuditEvent m_event;
    
    private boolean m_bState;
    
    /**
     * Each instance loads the bundle when it is constructed, and every getter below reads from
     * that same bundle.
     */
    private ResourceBundle rb = DSViewI18n.getResourceBundle();
    
    public AuditEventState(String szId, AuditEvent event, boolean bState)
    {
    	m_szId = szId;
    	m_event = event;
    	m_bState = bState;
    }
    
    public String getId()
    {
    	return m_szId;
    }
    
    public String getDescription()
    {
    	return m_event.getName();
    }
    
    public String getCategory()
    {
    	return TypeUtil.getEventCategoryDisplayString(
				m_event.getCategory(), false);
    }
    
    public String getSeverity()
    {
        // The key is built from the raw severity, so severity 2 reads "audit.severity.2"; a
        // missing key makes getString throw MissingResourceException.
        return rb.getString("audit.severity." + m_event.getSeverity());
    }
    
    public boolean isEnabled()
    {
    	return m_bState;
    }
    
    /**
     * Returns a localized label for the flag, while isEnabled returns the raw boolean.
     */
    public String getState()
    {
        if (m_bState)
        {
            return rb.getString("audit-enabled.enabled");
        }
        return rb.getString("audit-enabled.disabled");
    }
}
