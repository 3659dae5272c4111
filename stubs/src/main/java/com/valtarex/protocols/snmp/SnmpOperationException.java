/*
 * Replacement for the maker's com.valtarex.protocols.snmp.SnmpOperationException (not served by
 * any registry): a MIB access that failed, with the agent's response when there was one.
 */
package com.valtarex.protocols.snmp;

public class SnmpOperationException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final transient SnmpResponse m_response;

    public SnmpOperationException(String szMessage)
    {
        this(szMessage, (SnmpResponse)null);
    }

    public SnmpOperationException(String szMessage, Throwable cause)
    {
        super(szMessage, cause);
        m_response = null;
    }

    public SnmpOperationException(String szMessage, SnmpResponse response)
    {
        super(response == null ? szMessage : szMessage + " (error status " + response.getErrorStatus()
                + ", index " + response.getErrorIndex() + ")");
        m_response = response;
    }

    /**
     * @return the response that carried the error, or null when the request failed before one came
     */
    public SnmpResponse getSnmpResponse()
    {
        return m_response;
    }
}
