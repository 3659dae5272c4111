package com.valtarex.dsview.server.model;

import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.MissingResourceException;

/**
 * License exception for the DSView application.  Use this for throwing
 * license related exceptions.  The error code can be used to represent various
 * license events.
 */
@SuppressWarnings("serial")
public class LicenseException extends Exception
{
    private String m_szMsgResourceKey;
    private Object[] m_aoMsgArguments;
    /**
     * Starts as UNSPECIFIED (100), so getMessage adds no code prefix until a constructor or
     * setErrorCode sets another value.
     */
    private int m_nErrorCode = 100;

    /**
     * For a LocalizedMessage providing a resource key, resource arguments,
     * a java.lang.Exception message string, and a Throwable.
     * @param szExceptionMsg the java.lang.Exception message
     * @param szMsgResourceKey the resource key to use for the LocalizedMessage
     * @param aoMsgArguments an array of Objects that are used as arguments to 
     * the MessageFormat function
     * @param tException a java.lang.Throwable
     */
    public LicenseException(String szExceptionMsg, String szMsgResourceKey,
            Object[] aoMsgArguments, Throwable tException)
    {
        // Both the message and the cause can be null; the resource key and arguments are kept
        // apart from the plain message.
        super(szExceptionMsg, tException);
        m_szMsgResourceKey = szMsgResourceKey;
        m_aoMsgArguments = aoMsgArguments;
    }
    
    /**
     * For a LocalizedMessage providing a resource key, resource arguments,
     * and a Throwable.
     * @param szMsgResourceKey the resource key to use for the LocalizedMessage
     * @param aoMsgArguments an array of Objects that are used as arguments to 
     * the MessageFormat function
     * @param tException a java.lang.Throwable
     */
    public LicenseException(String szMsgResourceKey, 
            Object[] aoMsgArguments, Throwable tException)
    {
        this(null, szMsgResourceKey, aoMsgArguments, tException);
    }
    
    /**
     * For a LocalizedMessage providing an exception message, a resource key
     * and a Throwable.
     * @param szExceptionMsg the java.lang.Exception message
     * @param szMsgResourceKey the resource key to use for the LocalizedMessage
     * @param tException a java.lang.Throwable
     */
    public LicenseException(String szExceptionMsg, String szMsgResourceKey,
                            Throwable tException)
    {
        this(szExceptionMsg, szMsgResourceKey, null, tException);
    }
    
    /**
     * If the exception does not have a LocalizedMessage associated with it, 
     * then only provide a java.lang.Exception message
     * @param szExceptionMessage the java.lang.Exception message
     * @param tException a java.lang.Throwable
     */
    public LicenseException(String szExceptionMessage, Throwable tException)
    {
        this(szExceptionMessage, null, null, tException);
    }    
    
    /**
     * If the exception does not have a LocalizedMessage associated with it, 
     * then only provide a java.lang.Throwable
     * @param tException a java.lang.Throwable
     */
    public LicenseException(Throwable tException)
    {
        // Leaves the resource key null, so getLocalizedMessage returns null and
        // hasLocalizedMessage returns false.
        super(tException);
    }    
    
    /**
     * When you do not have an associated Throwable exception with this exception,
     * and this exception has a LocalizedMessage.
     * @param szMsgResourceKey
     * @param aoMsgArguments
     */
    public LicenseException(String szMsgResourceKey, Object[] aoMsgArguments)
    {
        this(null, szMsgResourceKey, aoMsgArguments, null);
    }
    
    /**
     * When you do not have an associated Throwable exception with this exception,
     * and this exception does not have a LocalizedMessage.
     * @param szExceptionMsg
     */
    public LicenseException(String szExceptionMsg)
    {
        super(szExceptionMsg);
    }    
    
    /**
     * When this exception has a LocalizedMessage, it separates 
     * the exception message and the message resource key value.
     * @param szExceptionMessage
     * @param szMsgResourceKey
     */
    public LicenseException(String szExceptionMessage, String szMsgResourceKey)
    {
        this(szExceptionMessage, szMsgResourceKey, null);
    }
    
    /**
     * When you do not have an associated Throwable exception with this exception,
     * and this exception does not have a LocalizedMessage, but we wish to assign 
     * a specific Error Code.
     * @param szExceptionMsg
     * @param nErrorCode
     */
    public LicenseException(String szExceptionMsg, int nErrorCode)
    {
        super(szExceptionMsg);
        m_nErrorCode = nErrorCode;
    }
    
    public LicenseException(String szMsg, int nErrorCode, Throwable tCause)
    {
        super(szMsg, tCause);
        m_nErrorCode = nErrorCode;
    }
    
    public LicenseException()
    {
    }
    
    /**
     * This does not fall back to getMessage: with no resource key it returns null, not the plain
     * exception message.
     */
    @Override
    public String getLocalizedMessage()
    {
        if (m_szMsgResourceKey == null)
        {
            return null;
        }
        
        try
        {
            // MessageFormat runs only when there are arguments, so a pattern with no arguments is
            // returned as written, without quote or brace handling.
            if ((m_aoMsgArguments != null) && (m_aoMsgArguments.length > 0)) 
            {
                String szPattern = DSViewI18n.getResourceBundle().
                    getString(m_szMsgResourceKey);
                
                MessageFormat mf = new MessageFormat(szPattern,
                        DSViewI18n.getLocale());
                
                // A null FieldPosition is accepted here; only the formatted text is used.
                return mf.format(m_aoMsgArguments, new StringBuffer(), 
                        null).toString();
            }
            else
            {
                return DSViewI18n.getResourceBundle().
                    getString(m_szMsgResourceKey);
            }
        }
        catch (MissingResourceException mre)
        {
            Trace.logError("LicenseException:getLocalizedMessage", 
                    "No Such Resource: " + m_szMsgResourceKey, mre);
            // When the key is missing, a marker string with the key and arguments, such as
            // "???key: [a, b]???", is returned instead of an exception.
            if ((m_aoMsgArguments != null) && (m_aoMsgArguments.length > 0))
            {
                return "???" + m_szMsgResourceKey + ": " +
                Arrays.asList(m_aoMsgArguments) + "???";
            }
            else
            {
                return "???" + m_szMsgResourceKey + "???";
            }
        }
    }

    /**
     * @return  message key
     */ 
    public String getMessageKey()
    {
        return m_szMsgResourceKey;
    }
    public Object[] getMessageArguments()
    {
        return m_aoMsgArguments;
    }
    
    
    public boolean hasLocalizedMessage()
    {
        return m_szMsgResourceKey != null;
    }
    
    public int getErrorCode()
    {
        return m_nErrorCode;
    }
    
    public void setErrorCode(int nErrorCode)
    {
        m_nErrorCode = nErrorCode;
    }
    
    /**
     * Only print out the error code if it is set to something other 
     * than UNSPECIFIED.
     */
    @Override
    public String getMessage()
    {
        if (m_nErrorCode != LicenseErrorCodes.UNSPECIFIED)
        {
            return  "License Error Code(" + getErrorCode() + "):" + 
                    super.getMessage();
        }
        else
        {
            return super.getMessage();
        }
    }
}
