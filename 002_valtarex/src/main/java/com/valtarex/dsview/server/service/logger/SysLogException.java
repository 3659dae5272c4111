/*
 * Checked exception that carries a numeric error code along with its message and optional cause.
 * Codes 100 to 110 are named for syslog server and packet conditions, and codes from 1000 up for
 * data, file and communication failures. Both constructors set the code, and setErrorCode can
 * change it afterwards.
 */
package com.valtarex.dsview.server.service.logger;

public class SysLogException extends Exception
{
    public static final int UNKNOWN = -1;

    /**
     * The -1 initializer equals UNKNOWN but is always overwritten by the constructor argument.
     */
    private int m_nErrorCode=-1;

    public static final int SLS_SERVER_STOPPED=100;
    public static final int SLS_DISPATCHER_STOPPED=101;
    public static final int SLS_HANDLER_STOPPED=102;
    /**
     * Thrown by PacketDecoder when a line does not fit its buffer.
     */
    public static final int SLS_INVALID_PKT=103;
    public static final int SLS_NOT_SELECTOR_THREAD=104;
    public static final int SLS_SELECTOR_FAILED=105;
    public static final int SLS_SERVER_SUSPENDED=106;
    public static final int SLS_TARGET_MISSING=107;
    public static final int SLS_SRC_MISSING=108;
    public static final int SLS_CONNECTION_MISSING=109;
    public static final int SLS_FILE_ERROR=110;
    
    public static final int SYSTEM_DATA_ACCESS_FAILURE=1000;
    public static final int UNSPECIFIED=1001;
    public static final int BAD_DATA=1002;
    public static final int COMMUNICATION_FAILURE=1003;
    public static final int INTERRUPTION_FAILURE=1004;
    public static final int ARCHIVE_FAILURE=1005; 
    public static final int FILE_NOT_FOUND=1006; 
    public static final int NO_CATALOG_INFO=1007;
        
    public SysLogException(String szMsg, int nErrorCode, Throwable tex)
    {
        super(szMsg, tex);
        m_nErrorCode=nErrorCode;
    }

    public SysLogException(String szMsg, int nErrorCode)
    {
        // Delegates with a null cause.
        this(szMsg, nErrorCode, null);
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
