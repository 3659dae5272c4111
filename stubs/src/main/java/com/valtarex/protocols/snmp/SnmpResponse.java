/*
 * Replacement for the maker's com.valtarex.protocols.snmp.SnmpResponse (not served by any
 * registry): the outcome of one SNMP request. Besides the agent's error status (0 - 18), status
 * ERROR_REQUEST_FAILED means the request could not be sent and ERROR_NO_RESPONSE that no answer
 * came within the peer's timeout and retries.
 */
package com.valtarex.protocols.snmp;

public class SnmpResponse
{
    /** The request could not be sent (no transport, I/O error). */
    public static final int ERROR_REQUEST_FAILED = 100;
    /** No response within the timeout and retries. */
    public static final int ERROR_NO_RESPONSE = 4096;

    private final int m_nErrorStatus;
    private final int m_nErrorIndex;
    private final VarBindList m_vbl;

    public SnmpResponse(int nErrorStatus, int nErrorIndex, VarBindList vbl)
    {
        m_nErrorStatus = nErrorStatus;
        m_nErrorIndex = nErrorIndex;
        m_vbl = vbl == null ? new VarBindList() : vbl;
    }

    public boolean hasError()
    {
        return m_nErrorStatus != 0;
    }

    public int getErrorStatus()
    {
        return m_nErrorStatus;
    }

    /**
     * @return the one-based index of the var bind the error is about (0 when none)
     */
    public int getErrorIndex()
    {
        return m_nErrorIndex;
    }

    public VarBindList getVarBindList()
    {
        return m_vbl;
    }

    public String toString()
    {
        return "SnmpResponse[status=" + m_nErrorStatus + ", index=" + m_nErrorIndex + ", " + m_vbl + "]";
    }
}
