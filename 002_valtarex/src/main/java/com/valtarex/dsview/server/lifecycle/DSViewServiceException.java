/*
 * Checked exception tying a failure to the service or dependent that caused it; getMessage returns
 * that name instead of the cause's message.
 */
package com.valtarex.dsview.server.lifecycle;

public class DSViewServiceException extends Exception
{
    private String serviceName;

    public DSViewServiceException(String serviceName, Throwable cause)
    {
        super(cause);
        this.serviceName = serviceName;
    }

    @Override
    public String getMessage()
    {
        return serviceName;
    }

    public String getServiceName()
    {
        return (this.serviceName);
    }

}
