package com.valtarex.genericPduPlugin.services;

import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;

import java.text.MessageFormat;
import java.util.Arrays;

/**
 * Class that represents general NMM error conditions.
 * 
 */
public class NmmOperationException extends Exception
{
    private String m_szMsgResourceKey;
    private Object[] m_aoMsgArguments;
    // 100 is the default code; getMessage() prefixes any other code
    private int m_nErrorCode = NmmErrorCode.UNSPECIFIED;
    /**
     * Fixed value; no constructor or setter changes it.
     */
    private int m_nErrorCodeForPMP = 144;
	
	/**
	 * Constructor with a specific error message and localized message
	 * arguments.
	 * 
	 * @param szExceptionMsg
	 *            A specific error message for this invocation.
	 * @param szMsgResourceKey
	 *            Key to the resource bundle mapping to a localized error
	 *            message.
	 * @param aoMsgArguments
	 *            Arguments for a localized message that uses arguments and not
	 *            plain text. Normally should be null.
	 * @param tException
	 *            The original exception object (chained).
	 */
	public NmmOperationException(String szExceptionMsg, String szMsgResourceKey, Object[] aoMsgArguments, Throwable tException)
	{	
		// Both the plain message and the cause go to Exception; the key and arguments are kept for
		// localization.
		super(szExceptionMsg, tException);
		m_szMsgResourceKey = szMsgResourceKey;
		m_aoMsgArguments = aoMsgArguments;
		
	}

	/**
     * Constructor with localized error message arguments.
     *  
     * @param szMsgResourceKey Key to the resource bundle mapping to a
     *            localized error message.
	 * @param aoMsgArguments
	 *            Arguments for a localized message that uses arguments and not
	 *            plain text. Normally should be null.
     * @param tException
     *            The original exception object (chained).
     */
	public NmmOperationException(String szMsgResourceKey, Object[] aoMsgArguments, Throwable tException)
	{
		this(null, szMsgResourceKey, aoMsgArguments, tException);
		
	}
	
	/**
	 * Constructor with our specific error message and a localized error
	 * message key.
	 * 
	 * @param szExceptionMsg
	 *            A specific error message for this invocation.
	 * @param szMsgResourceKey
	 *            Key to the resource bundle mapping to a localized error
	 *            message.
	 * @param tException
	 *            The original exception object (chained).
	 */
	public NmmOperationException(String szExceptionMsg, String szMsgResourceKey, Throwable tException)
	{
		this(szExceptionMsg, szMsgResourceKey, null, tException);
	}
	
	/**
	 * Constructor with our specific error message and no localized message.
	 * 
	 * @param szExceptionMsg
	 *            A specific error message for this invocation.
	 * @param tException
	 *            The original exception object (chained).
	 */
	public NmmOperationException(String szExceptionMsg, Throwable tException)
	{
		// The cast resolves the overload to the four-argument constructor.
		this(szExceptionMsg, (String) null, null, tException);
	}
	
	/**
	 * Constructor for a general exception.
	 * 
	 * @param tException
	 *            The original exception object (chained).
	 */
	public NmmOperationException(Throwable tException)
	{
		// The resource key stays null, so hasLocalizedMessage() is false.
		super(tException);
		
	}

	/**
	 * Default constructor with localized error message from our platform.
	 * 
	 * @param szMsgResourceKey
	 *            Key to the resource bundle mapping to a localized error
	 *            message.
	 * @param aoMsgArguments
	 *            Arguments for a localized message that uses arguments and not
	 *            plain text. Normally should be null.
	 */
	public NmmOperationException(String szMsgResourceKey, Object[] aoMsgArguments)
	{
		this(null, szMsgResourceKey, aoMsgArguments, null);
	}
	
	/**
	 * Constructor with our specific error message and no localized message.
	 * 
	 * @param szExceptionMsg
	 *            A specific error message for this invocation.
	 */
	public NmmOperationException(String szExceptionMsg)
	{
		super(szExceptionMsg);
		
	}
	
	/**
	 * Constructor with our specific error message and a localized error
	 * message key.
	 * 
	 * @param szExceptionMsg
	 *            A specific error message for this invocation.
	 * @param szMsgResourceKey
	 *            Key to the resource bundle mapping to a localized error
	 *            message.
	 */
	public NmmOperationException(String szExceptionMsg, String szMsgResourceKey)
	{
		// Resolves to the (message, key, cause) constructor with a null cause.
		this(szExceptionMsg, szMsgResourceKey, null);
	}

	/**
	 *  Constructor with a specific error message and error code. 
	 * 
	 * @param szExceptionMsg
	 *            A specific error message for this invocation.
	 * @param nErrorCode 
	 *            A specific error code for this invocation.
	 */
	public NmmOperationException(String szExceptionMsg, int nErrorCode)
	{
		super(szExceptionMsg);
		m_nErrorCode = nErrorCode;
		
	}	
	
	public NmmOperationException(String szMsg, int nErrorCode, Throwable tException)
	{
		super(szMsg, tException);
		m_nErrorCode = nErrorCode;
	}
	
	/**
	 *  Constructor with just the error code.   
	 * 
	 * @param nErrorCode 
	 *            A specific error code for this invocation.
	 */
	public NmmOperationException(int nErrorCode)
	{
		// Message and cause stay null; getMessage() then yields "Nmm Error Code(n):null" unless n
		// is 100.
		m_nErrorCode = nErrorCode;
	}	
	
	
	
	/**
	 * Constructor for a general exception without any specific explanation.
	 */
	public NmmOperationException()
	{
		super();
	}

	
	/**
	 * Get a localized error message.
	 * 
	 * @return localized error message
	 */
	public String getLocalizedMessage()
	{
		
		
		// Falls back to the plain message when no key was set; callers can check
		// hasLocalizedMessage() to tell the two cases apart.
		if (m_szMsgResourceKey == null)
			return getMessage();
		
		// The plug-in reads its texts through the host's utility service, which answers null
		// for a missing key; the missing key is then marked with "???".
		ResourceHandler rh = ResourceHandler.getInstance();
		String szPattern = (rh == null) ? null : rh.getResource(m_szMsgResourceKey);
		if (szPattern == null) {
			Trace.logError("NmmOperationException:getLocalizedMessage",
				"No Such Resource: " + m_szMsgResourceKey);
			if ((m_aoMsgArguments != null) && (m_aoMsgArguments.length > 0))
				return "???" + m_szMsgResourceKey + ": "
					+ Arrays.asList(m_aoMsgArguments) + "???";
			else
				return "???" + m_szMsgResourceKey + "???";
		}

		// Without arguments the text is returned verbatim, so any braces in it are not treated as
		// MessageFormat placeholders.
		if ((m_aoMsgArguments == null) || (m_aoMsgArguments.length <= 0))
			return szPattern;
		return new MessageFormat(szPattern).format(m_aoMsgArguments, new StringBuffer(), null)
			.toString();
	}
	
	/**
	 * Returns the resource key for this I18N message (if localized).
	 * 
	 * @return resource key
	 */
	public String getMessageKey()
	{
		
		return m_szMsgResourceKey;
	}

	/**
	 * Returns the resource arguments for this I18N (only in the case of an
	 * localized message that uses arguments).
	 * 
	 * @return resource arguments
	 */
	public Object[] getMessageArguments()
	{
		
		return m_aoMsgArguments;
	}

	/**
	 * Determines whether a localized error message was set or this just contains a plain text
	 * message.
	 * 
	 * @return true if there is a localized error message resource key set
	 */
	public boolean hasLocalizedMessage()
	{
		
		return (m_szMsgResourceKey != null);
	}

	/**
	 * Returns the error code.
	 * 
	 * @return error code
	 */
	public int getErrorCode()
	{
		
		return m_nErrorCode;
	}

	/**
	 * Returns the error code for the PMP.
	 * 
	 * @return error code for the PMP
	 */
	public int getErrorCodeForPMP()
	{
		return m_nErrorCodeForPMP;
	}

	/**
	 * Sets the error code.
	 * 
	 * @param nErrorCode
	 */
	public void setErrorCode(int nErrorCode)
	{
		m_nErrorCode = nErrorCode;
	}
	
	/**
	 * Gets the error code key with which this dsview code is mapped in the LMS.
	 * 
	 * @return error code key
	 */
	public String getErrorCodeString()
	{
		// For example, error code 100 gives "nmm.operation.error.100".
		return "nmm.operation.error." + getErrorCode();
	}

	/**
	 * Gets the error code key for pmp service api with which this dsview code is mapped in the LMS.
	 * @return Code key for pmp service api
	 */
	public String getErrorCodeStringForPMP()
	{
		return "nmm.operation.error." + getErrorCodeForPMP();
	}
	
	public String getMessage()
	{
		// Only non-default codes are shown, e.g. code 7 with message "x" gives "Nmm Error
		// Code(7):x".
		if (m_nErrorCode != NmmErrorCode.UNSPECIFIED)
			return "Nmm Error Code(" + getErrorCode() + "):" + super.getMessage();
		else
			return super.getMessage();
	}
	
}
