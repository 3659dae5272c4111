/*
 * Delegate failure that carries an i18n resource key, a numeric error code, or neither.
 * getLocalizedMessage looks the key up in the application's resource bundle and falls back to
 * getMessage when there is no key. getMessage adds a prefix when the code is nonzero. Constructors
 * that take a key leave the code at zero; those that take a code leave the key null.
 */
package com.valtarex.dsview.server.service.delegate;

import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.util.MissingResourceException;

public class TaskDelegateException extends Exception
{
	private String m_szMsgResourceKey;
	
	/**
	 * Zero means "no code", so getMessage cannot show a code of 0.
	 */
	private int m_nErrorCode = 0;

	public TaskDelegateException (String szExceptionMsg, String szMsgResourceKey, Throwable tException)
	{
		super (szExceptionMsg, tException);
		m_szMsgResourceKey = szMsgResourceKey;
	}
	
	public TaskDelegateException (String szMsgResourceKey, Throwable tException)
	{
		this(null, szMsgResourceKey, tException);
	}
	
	public TaskDelegateException (Throwable tException)
	{
		// Throwable's cause constructor sets the message to the cause's toString(), or to null for
		// a null cause.
		super (tException);
	}
	
	public TaskDelegateException (String szMsgResourceKey)
	{
		this (null, szMsgResourceKey, null);
	}
	
	public TaskDelegateException (String szExceptionMsg, String szMsgResourceKey)
	{
		this (szExceptionMsg, szMsgResourceKey, null);
	}

	public TaskDelegateException (String szExceptionMsg, int nErrorCode)
	{
		super(szExceptionMsg);
		m_nErrorCode = nErrorCode;
	}

	public TaskDelegateException (String szMsg, int nErrorCode, Throwable tException)
	{
		super(szMsg, tException);
		m_nErrorCode = nErrorCode;
	}

	public TaskDelegateException ()
	{
	}	
	
	/**
	 * Returns the plain message when no key is set; a key missing from the bundle gives "???key???" instead of
	 * an exception.
	 */
	public String getLocalizedMessage ()
	{
		// it is expected that hasLocalizedMessage() has previously 
		// been exercised on this object
		if (m_szMsgResourceKey == null)
			return getMessage();
		
		try
		{
			// The bundle is consulted on each call, not cached here.
			return DSViewI18n.getResourceBundle().getString(m_szMsgResourceKey);
		}
		catch (MissingResourceException mre)
		{
			Trace.logError("TaskDelegateException:getLocalizedMessage", "No Such Resource: " + m_szMsgResourceKey, mre);
			// For example, a missing key "err.x" yields "???err.x???".
			return "???" + m_szMsgResourceKey + "???";
		}
	}

	public String getMessageKey ()
	{
		return m_szMsgResourceKey;
	}

	public boolean hasLocalizedMessage ()
	{
		return (m_szMsgResourceKey != null);
	}
	
	public int getErrorCode()
    {
        return m_nErrorCode;
    }

    public void setErrorCode(int errorCode)
    {
        m_nErrorCode = errorCode;
    }

        public String getMessage()
    {
        // A code of 42 with the message "disk full" gives "Nmm Error Code(42):disk full"; a null
        // message appears as "null".
        if (m_nErrorCode != 0)
        {
            return "Nmm Error Code("+getErrorCode()+"):" + super.getMessage();
        }
        else
        {
            return super.getMessage();
        }
    }
}
