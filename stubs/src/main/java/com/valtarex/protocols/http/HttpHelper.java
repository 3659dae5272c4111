/*
 * Replacement for the maker's com.valtarex.protocols.http.HttpHelper (not served by any registry):
 * whether a host answers HTTP.
 */
package com.valtarex.protocols.http;

import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpHelper
{
    /** Connect and read timeout, in milliseconds. */
    private static final int TIMEOUT = 10000;

    private HttpHelper()
    {
    }

    /**
     * @return true when the host's web server (port 80) answers a request with any HTTP status
     */
    public static boolean httpPing(String szHost)
    {
        HttpURLConnection conn = null;
        try
        {
            String szAuthority = szHost.indexOf(':') >= 0 && !szHost.startsWith("[") ? "[" + szHost + "]" : szHost;
            conn = (HttpURLConnection)new URL("http://" + szAuthority + "/").openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setInstanceFollowRedirects(false);
            return conn.getResponseCode() > 0;
        }
        catch (Exception ex)
        {
            return false;
        }
        finally
        {
            if (conn != null) conn.disconnect();
        }
    }
}
