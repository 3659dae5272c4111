/*
 * Central configuration lookup: one static Properties table is filled from a properties file, and
 * each getter reads one key on demand. A getter falls back to a built-in default when its key is
 * absent, empty or not a number. Because values are read at call time, settings loaded after
 * startup are seen by later calls. getSessionTimeout(int) differs by choosing among several keys
 * according to the range its argument falls in.
 */
package com.valtarex.dsview.server.spaccess.utils;

import com.valtarex.lib.debug.Trace;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;

/**
 * read info from ../etc/system.properties
 *
 */
public class ProxyInfo {

    /**
     * Shared by every getter and filled only by loadSystemPropery; until then, or if loading
     * fails, each getter returns its default.
     */
    private static Properties prop = new Properties();

    public static void loadSystemPropery() {
        FileInputStream fis = null;
        try {
            // Relative path, resolved against the process working directory.
            fis = new FileInputStream("../etc/system.properties");
            prop.load(fis);
        } catch (Exception ex) {
        	 Trace.logError("ProxyInfo", ex.getMessage());
            ex.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
                Trace.logError("ProxyInfo", ex.getMessage());
                java.util.logging.Logger.getLogger(ProxyInfo.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * A missing or empty value, or one parseInt rejects (including one with surrounding spaces, as
     * in " 30"), yields defaultValue.
     */
    private static int getIntValue(String key, int defaultValue) {
        String val = prop.getProperty(key);
        if (val == null || val.length() == 0) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(val);
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    /**
     * Same rules as getIntValue, parsed as a long.
     */
    private static long getLongValue(String key, long defaultValue) {
        String val = prop.getProperty(key);
        if (val == null || val.length() == 0) {
            return defaultValue;
        }
        try {
            return Long.parseLong(val);
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public static int getSessionTimeout() {
        // Reads the unsuffixed key with default 20; the per-range lookup is the overload taking a
        // port number.
        return getIntValue(UMGPROXYSERVER_SESSIONTIMEOUT, 20);
    }
    private static String UMGPROXYSERVER_REQUESTTIMEOUT = "UMGProxyServer.RequestTimeout";

    public static int getRequestTimeout() {
        // Default 60 * 60 * 1000 = 3,600,000.
        return getIntValue(UMGPROXYSERVER_REQUESTTIMEOUT, 60 * 60 * 1000);
    }
    private static String UMGPROXYSERVER_BESTUSERS = "UMGProxyServer.BestUsers";

    public static int getBestUsers() {
        return getIntValue(UMGPROXYSERVER_BESTUSERS, 40);
    }
    private static String UMGPROXYSERVER_MAXUSERS = "UMGProxyServer.MaxUsers";

    public static int getMaxUsers() {
        return getIntValue(UMGPROXYSERVER_MAXUSERS, 50);
    }
    private static String UMGPROXYSERVER_COREPOOLSIZE = "UMGProxyServer.CorePoolSize";

    public static int getCorePoolSize() {
        return getIntValue(UMGPROXYSERVER_COREPOOLSIZE, 20);
    }
    private static String UMGPROXYSERVER_MAXIMUMPOOLSIZE = "UMGProxyServer.MaximumPoolSize";

    public static int getMaxPoolSize() {
        return getIntValue(UMGPROXYSERVER_MAXIMUMPOOLSIZE, 1000);
    }
    private static String UMGPROXYSERVER_KEEPALIVETIME = "UMGProxyServer.KeepAliveTime";

    public static int getKeepAliveTime() {
        return getIntValue(UMGPROXYSERVER_KEEPALIVETIME, 10);
    }
    private static String UMGPROXYSERVER_BLOCKINGQUEUESIZE = "UMGProxyServer.BlockingQueueSize";

    public static int getBlockingQueueSize() {
        return getIntValue(UMGPROXYSERVER_BLOCKINGQUEUESIZE, 1);
    }
    private static String UMGPROXYSERVER_CONFIRMRESERVATIONTIMEOUT = "UMGProxyServer.ConfirmReservationTimeout";

    public static long getConfirmReservationTimeOut() {
        return getLongValue(UMGPROXYSERVER_CONFIRMRESERVATIONTIMEOUT, 20L);
    }
    
    /**
     * Fixed values; neither this nor getSingleReadTimeout reads the properties.
     */
    public static int getCreateSocketTimeout() {
        return 200;
    }
    
    public static int getSingleReadTimeout() {
        return 10000;
    }
    
    private static String UMGPROXYSERVER_CONFIRMCHECKTIMEOUT = "UMGProxyServer.ConfirmCheckTimeout";

    public static long confirmCheckTimeout() {
        return getLongValue(UMGPROXYSERVER_CONFIRMCHECKTIMEOUT, 180 * 1000L);
    }
    private static int SESSIONTIMEOUT_10 = 10;
    private static int SESSIONTIMEOUT_20 = 20;
    private static int SESSIONTIMEOUT_50 = 50;
    private static int SESSIONTIMEOUT_100 = 100;
    private static int SESSIONTIMEOUT_200 = 200;
    private static int SESSIONTIMEOUT_1000 = 1000;
    private static String UMGPROXYSERVER_SESSIONTIMEOUT = "UMGProxyServer.SessionTimeout";
    private static int DEFAULT_SESSIONTIMEOUT = 60 * 1000;

    /**
     * Picks the smallest threshold among 10, 20, 50, 100, 200 and 1000 that is strictly above
     * portNum and reads UMGProxyServer.SessionTimeout.<threshold>. For example, portNum 35 reads
     * the .50 key, portNum 10 reads .20, and portNum 1000 or more reads the bare key. A missing or
     * empty value returns DEFAULT_SESSIONTIMEOUT (60000) without trying the bare key. A
     * non-numeric value prints its stack trace and also returns 60000.
     */
    public static int getSessionTimeout(int portNum) {
        try {
            int timeout = 0;
            if (portNum < SESSIONTIMEOUT_10) {
                timeout = SESSIONTIMEOUT_10;
            } else if (portNum < SESSIONTIMEOUT_20) {
                timeout = SESSIONTIMEOUT_20;
            } else if (portNum < SESSIONTIMEOUT_50) {
                timeout = SESSIONTIMEOUT_50;
            }else if (portNum < SESSIONTIMEOUT_100 ){
                timeout = SESSIONTIMEOUT_100;
            }else if (portNum < SESSIONTIMEOUT_200 ){
                timeout = SESSIONTIMEOUT_200;
            }else if(portNum < SESSIONTIMEOUT_1000) {
                timeout = SESSIONTIMEOUT_1000;
            }
            String key_prefix = UMGPROXYSERVER_SESSIONTIMEOUT;
            // timeout stays 0 only when portNum is 1000 or more.
            if (timeout > 0) {
                key_prefix = UMGPROXYSERVER_SESSIONTIMEOUT + "." + timeout;
            }
            String value = prop.getProperty(key_prefix);
            if (value != null && value.length() > 0) {
                return Integer.valueOf(value);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return DEFAULT_SESSIONTIMEOUT;
    }
}
