package com.valtarex.dsview.server.spaccess.relay;

import java.security.cert.Certificate;

/**
 * The address of the UMG a relay connects to: its IP, port, whether the connection is SSL, and
 * the UMG certificate the SSL connection trusts.
 */
public class RemoteAddress
{
    private String ip;

    private int port;

    private boolean ssl;

    private Certificate cer;

    public String getIp()
    {
        return ip;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public boolean isSSL()
    {
        return ssl;
    }

    public void setSSL(boolean ssl)
    {
        this.ssl = ssl;
    }

    public Certificate getCer()
    {
        return cer;
    }

    public void setCer(Certificate cer)
    {
        this.cer = cer;
    }

    public String toString()
    {
        return ip + ":" + port + (ssl ? " (ssl)" : "");
    }
}
