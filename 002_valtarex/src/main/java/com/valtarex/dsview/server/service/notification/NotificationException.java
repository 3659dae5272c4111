/*
 * Checked exception for the notification framework that carries an integer error code with its
 * message and optional cause; the code is one of the constants below unless changed through
 * setErrorCode.
 */
package com.valtarex.dsview.server.service.notification;

/**
 * Exception thrown by the notification framework, carrying an error code
 */
public class NotificationException extends Exception
{
    public static final int UNSPECIFIED = 1;

    public static final int DUPLICATE_EVALUATOR = 2;

    public static final int NOT_CONFIGURED = 3;

    public static final int INVALID_FILTER = 4;

    /**
     * Every constructor chains to the three-argument one, which overwrites this, so the shorter
     * forms store UNSPECIFIED or the code they are given.
     */
    private int m_nErrorCode = UNSPECIFIED;

    public NotificationException(String szExceptionMsg, int nErrorCode, Throwable tException)
    {
        super(szExceptionMsg, tException);
        m_nErrorCode = nErrorCode;
    }

    public NotificationException(String szExceptionMsg, int nErrorCode)
    {
        this(szExceptionMsg, nErrorCode, null);
    }

    public NotificationException(String szExceptionMsg)
    {
        this(szExceptionMsg, UNSPECIFIED, null);
    }

    public NotificationException()
    {
        this(null, UNSPECIFIED, null);
    }

    public int getErrorCode()
    {
        return m_nErrorCode;
    }

    public void setErrorCode(int nErrorCode)
    {
        m_nErrorCode = nErrorCode;
    }
}
