package com.valtarex.dsview.server.service.sched;

import com.valtarex.dsview.server.service.audit.AuditEvent;

/**
 * The Class TaskException.
 */
public class TaskException extends Exception
{
	/** The m_ae audit event. */
	AuditEvent m_aeAuditEvent = null;
	
	/** The m_ae audit event params. */
	String[] m_aeAuditEventParams = null;
	
	/**
	 * Instantiates a new task exception.
	 *
	 * @param auditEvent the audit event
	 * @param aszParams the parameters
	 */
	public TaskException(AuditEvent auditEvent, String[] aszParams)
	{
		// aszParams is stored as given, not copied, so later changes by the caller show through
		// getAuditEventParams.
		m_aeAuditEvent = auditEvent;
		m_aeAuditEventParams = aszParams;
	}
	
	/**
	 * Instantiates a new task exception.
	 *
	 * @param auditEvent the audit event
	 */
	public TaskException(AuditEvent auditEvent)
	{
		// Without params, getAuditEventParams returns null.
		m_aeAuditEvent = auditEvent;
	}
	
	/**
	 * Gets the audit event.
	 *
	 * @return the audit event
	 */
	public AuditEvent getAuditEvent()
	{
		return m_aeAuditEvent;
	}
	
	/**
	 * Gets the audit event parameters
	 *  
	 * @return the audit event params
	 */
	public String[] getAuditEventParams()
	{
		return m_aeAuditEventParams;
	}
}
