package com.valtarex.dsview.server.service.dialup;

/**
 * Carries a numeric code, normally one of the DialupConstants codes, next to the message. The
 * default is -1, the same value as DIALUP_GENERAL_ERROR.
 */
public class DialupException extends Exception
{
    /**
     * Error code.
     */
    private int m_ErrorCode = -1;

    /**
     * Construct of object with string and Error Code.
     * 
     * @param exceptionMsg
     * @param error
     *            . error represents the respective error code
     */
    public DialupException(String exceptionMsg, int error)
    {
        // Has no cause, so getCause() returns null.
        this(exceptionMsg, error, null);
    }

    /**
     * Construct of object with string, Error Code, and Throwable.
     * 
     * @param exceptionMsg
     * @param error
     *            - Error code represents the respective error code
     * @param tException
     */
    public DialupException(String exceptionMsg, int error, Throwable tException)
    {
        super(exceptionMsg, tException);
        this.m_ErrorCode = error;
    }

    /**
     * Constructor.
     */
    public DialupException()
    {
        // No message, no cause and code -1.
        this(null, -1, null);
    }

    /**
     * Gets Error Code.
     * 
     * @return Error code .
     */
    public int getErrorCode()
    {
        return this.m_ErrorCode;
    }

}
