package com.valtarex.dsview.server.service.nmm.api;

import java.io.Serializable;

/**
 * Which server address a client reached the server by, and when it was recorded.
 */
public class ClientServerIPVO implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String clientIP;

    private String serverIP;

    private long timeStamp;

    public String getClientIP()
    {
        return clientIP;
    }

    public void setClientIP(String clientIP)
    {
        this.clientIP = clientIP;
    }

    public String getServerIP()
    {
        return serverIP;
    }

    public void setServerIP(String serverIP)
    {
        this.serverIP = serverIP;
    }

    /**
     * When the pair was recorded, in milliseconds since 1970.
     */
    public long getTimeStamp()
    {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp)
    {
        this.timeStamp = timeStamp;
    }
}
