package com.valtarex.dsview.external.nmmapi;

public class DSViewException extends Exception
{
    /**
     * Full constructor; the rest either delegate here or call the superclass directly, so any
     * field set only here stays null in those.
     */
    public DSViewException(String szExceptionMsg, String szMsgResourceKey,
                           Object[] aoMsgArguments, Throwable tException)
    {
        super(szExceptionMsg, tException);
        m_szMsgResourceKey = szMsgResourceKey;
        m_aoMsgArguments = aoMsgArguments;
    }

    public DSViewException(String szMsgResourceKey, Object[] aoMsgArguments,
                           Throwable tException)
    {
        this(null, szMsgResourceKey, aoMsgArguments, tException);
    }

    public DSViewException(String szExceptionMsg, String szMsgResourceKey,
                           Throwable tException)
    {
        this(szExceptionMsg, szMsgResourceKey, null, tException);
    }

    public DSViewException(String szExceptionMsg, Throwable tException)
    {
        this(szExceptionMsg, (String) null, null, tException);
    }

    /**
     * Leaves the resource key and arguments null, so hasLocalizedMessage returns false.
     */
    public DSViewException(Throwable tException)
    {
        super(tException);
    }

    public DSViewException(String szMsgResourceKey, Object[] aoMsgArguments)
    {
        this(null, szMsgResourceKey, aoMsgArguments, null);
    }

    /**
     * Leaves the resource key and arguments null, so hasLocalizedMessage returns false.
     */
    public DSViewException(String szExceptionMsg)
    {
        super(szExceptionMsg);
    }

    public DSViewException(String szExceptionMsg, String szMsgResourceKey)
    {
        this(szExceptionMsg, szMsgResourceKey, null);
    }
    
    
    /* DSView Error Code */
    
    /* DSVIEW SYSTEM ERROR CODE   */
    public static final int SYSTEM_UNDEFINED = 0x0001;
    /**
     * Shares the value 0x0001 with SYSTEM_UNDEFINED, so getErrorCode cannot tell these two apart.
     */
    public static final int SYSTEM_DATA_ACCESS_FAILURE = 0x0001;
    
    /* DSVIEW APPLICATION ERROR CODE */
    public static final int UNSPECIFIED = 0x03E8;
    public static final int BAD_DATA = 0x03E9;  // the data provided to the nmm operation is not valid    
    public static final int UNIT_NOT_FOUND = 0x03EA;    
    public static final int REQUEST_EXCEEDED_TIMEOUT = 0x03EB;
    public static final int REQUEST_GENERATED_UNKNOWN_EXCEPTION = 0x03EC;
    public static final int NOT_SUPPORTED = 0x03ED;      // the requested nmm action is not supported
    public static final int COMMUNICATION_FAILURE = 0x03EE; // the unit could not be reached via the network
    public static final int NMM_NOT_ACTIVE = 0x03EF;    // the nmm unit is not responding even though it is enrolled in the database
    public static final int NMM_NOT_READY = 0x03F0;     // the nmm is not enrolled in the database
    public static final int UNIT_PRIMARY_NETWORK_DOWN = 0x03F1;
    public static final int NMM_EMAIL_MESSAGE_ADDRESS_EXCEPTION = 0x03F2;
    public static final int NMM_EMAIL_MESSAGE_SEND_FAILED_EXCEPTION = 0x03F3;
    public static final int NMM_EMAIL_MESSAGE_MESSAGING_EXCEPTION = 0x03F4;
    public static final int USER_NOT_FOUND_FOR_SESSION_ID = 0x03F5;
    public static final int HTTP_SESSON_NOT_FOUND = 0x03F6;
    public static final int CLIENT_SESSION_ALREADY_EXISTS = 0x03F7;
    public static final int CLIENT_SESSION_NOT_FOUND = 0x03F8;
    public static final int LICENSE_NOT_FOUND = 0x03F9;
    public static final int LICENSE_NOT_AVAILABLE = 0x03FA;
    public static final int LICENSE_ASSIGNMENT_FAILED = 0x03FB;
    public static final int UMG_NO_ENOUGH_PORT      = 0x3FC;
    public static final int UMG_UNKNOW_ERROR        = 0x3FD;
    public static final int UMG_RESERVATION_ID_NOT_FOUND    = 0x3FE;
    public static final int UMG_IO_ERROR_OPEN_SOCKET        = 0x3FF;
    public static final int UMG_SECURITY_ERROR_OPEN_SOCKET  = 0x400;
    public static final int UMG_LAUNCH_BROWSER_ERROR        = 0x401;            
    
    /**
     * Accessor for retrieving the resource bundle message key to be used to construct the 
     * localized message.
     *
     * @return the message key.
     */
    public String getMessageKey()
    {
        return m_szMsgResourceKey;
    }

    /**
     * Accessor for retrieving the message arguments that can be used in constructing the 
     * localized message.
     *
     * @return the message arguments.
     */
    public Object[] getMessageArguments()
    {
        return m_aoMsgArguments;
    }

    /**
     * Returns true if a message resource key has been set for this exception.
     *
     * @return flag indicating if a message resource key has been explicitly set.
     */
    public boolean hasLocalizedMessage()
    {
        return (m_szMsgResourceKey != null);
    }

    /**
     * Accessor for the error code that identifies the exception
     *
     * @return the error code.
     */
    public int getErrorCode()
    {
        return m_nErrorCode;
    }

    public void setErrorCode(int nErrorCode)
    {
        m_nErrorCode = nErrorCode;
    }
    
    /**
     * Error-code constructors leave the resource key null, so no localized message is reported.
     */
    public DSViewException (int nErrorCode)
    {
        super();
        m_nErrorCode = nErrorCode;
    }
    
    
    public DSViewException (String szExceptionMsg, int nErrorCode)
    {
        super(szExceptionMsg);
        m_nErrorCode = nErrorCode;
    }
        
    public DSViewException (String szMsg, int nErrorCode,
                          Throwable tException)
    {
        super(szMsg, tException);
        m_nErrorCode = nErrorCode;
    }
    
    public DSViewException ()
    {
        super();
    }
    
    /**
     * With the default UNSPECIFIED code the message is returned unchanged; any other code is
     * prefixed, e.g. code 0x03EA gives "DSView Error Code(1002):" followed by the message.
     */
    @Override
    public String getMessage()
    {
        if (m_nErrorCode == UNSPECIFIED)
            return super.getMessage();
        else
            return "DSView Error Code(" + this.getErrorCode() + "):" + super.getMessage();
    }
    
    /**
     * Return true if this exception is due to a DSView system error.
     *
     * @return Return true if this exception is due to a DSView system error.
     */
    public boolean isSystemError()
    {
        // Only codes below 1000 count here, so both system constants (value 1) qualify.
        if (m_nErrorCode < UNSPECIFIED)
            return true;
        else
            return false;
    }
    
    /**
     * Return true if this exception is due to an application error.
     *
     * @return Return true if this error is an application error.
     */
    public boolean isApplicationError()
    {
        if (m_nErrorCode >= UNSPECIFIED)
            return true;
        else
            return false;
    }
    
    private String m_szMsgResourceKey;
    private Object[] m_aoMsgArguments;
    /**
     * Defaults to UNSPECIFIED, so constructors that take no code report an application error and
     * an unprefixed message.
     */
    private int m_nErrorCode = UNSPECIFIED;
}
