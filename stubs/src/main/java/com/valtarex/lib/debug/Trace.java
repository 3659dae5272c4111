/*
 * Replacement for the maker's com.valtarex.lib.debug.Trace (not served by any registry):
 * the tracing of the four parts, handed on to java.util.logging. Only the members the parts call.
 */
package com.valtarex.lib.debug;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Static trace log. The settings are those of trace.properties: LogToConsole, LogToFile,
 * AppendLogFile, LogInfo, LogFine, LogError and ContextWidth. Until logging starts, errors go to
 * the console and nothing else is written.
 */
public final class Trace
{
    private static final String DEFAULT_LOG_FILE = "trace.log";
    private static final Logger m_logger = Logger.getLogger("com.valtarex.trace");
    private static boolean m_bLogInfo = false;
    private static boolean m_bLogFine = false;
    private static boolean m_bLogError = true;
    private static boolean m_bStarted = false;
    private static int m_nContextWidth = 0;

    static
    {
        m_logger.setUseParentHandlers(false);
        m_logger.setLevel(Level.ALL);
        m_logger.addHandler(consoleHandler());
    }

    private Trace()
    {
    }

    /** Starts logging to trace.log and/or the console as the properties say (null: the defaults). */
    public static void startLogging(Properties properties)
    {
        startLogging(DEFAULT_LOG_FILE, properties);
    }

    /**
     * Starts logging with the given settings. With no settings, errors and information go to the
     * given file.
     */
    public static synchronized void startLogging(String strLogFile, Properties properties)
    {
        Properties prop = properties;
        if (prop == null)
        {
            prop = new Properties();
            prop.setProperty("LogToFile", "true");
            prop.setProperty("LogInfo", "true");
            prop.setProperty("LogError", "true");
        }
        stopLogging();
        boolean bConsole = flag(prop, "LogToConsole", false);
        boolean bFile = flag(prop, "LogToFile", false);
        m_bLogInfo = flag(prop, "LogInfo", false);
        m_bLogFine = flag(prop, "LogFine", false);
        m_bLogError = flag(prop, "LogError", false);
        try
        {
            m_nContextWidth = Integer.parseInt(prop.getProperty("ContextWidth", "0").trim());
        }
        catch (NumberFormatException nfe)
        {
            m_nContextWidth = 0;
        }
        if (bConsole)
        {
            m_logger.addHandler(consoleHandler());
        }
        if (bFile && strLogFile != null)
        {
            try
            {
                Handler handler = new FileHandler(strLogFile, flag(prop, "AppendLogFile", true));
                handler.setFormatter(new SimpleFormatter());
                m_logger.addHandler(handler);
            }
            catch (IOException ioe)
            {
                System.err.println("Trace: cannot open " + strLogFile + ": " + ioe);
            }
        }
        m_bStarted = bConsole || bFile;
        if (!m_bStarted)
        {
            m_bLogInfo = m_bLogFine = m_bLogError = false;
        }
    }

    /** Stops logging: closes the outputs; errors go to the console again. */
    public static synchronized void stopLogging()
    {
        for (Handler handler : m_logger.getHandlers())
        {
            m_logger.removeHandler(handler);
            handler.close();
        }
        m_logger.addHandler(consoleHandler());
        m_bStarted = false;
        m_bLogInfo = false;
        m_bLogFine = false;
        m_bLogError = true;
    }

    /** True when logging is started with at least one output and one level. */
    public static boolean isTraceEnabled()
    {
        return m_bStarted && (m_bLogInfo || m_bLogFine || m_bLogError);
    }

    public static void logInfo(String strContext, Object message)
    {
        logInfo(strContext, message, null);
    }

    public static void logInfo(String strContext, Object message, Throwable thr)
    {
        if (m_bLogInfo)
        {
            log(Level.INFO, strContext, message, thr);
        }
    }

    public static void logFine(String strContext, Object message)
    {
        logFine(strContext, message, null);
    }

    public static void logFine(String strContext, Object message, Throwable thr)
    {
        if (m_bLogFine)
        {
            log(Level.FINE, strContext, message, thr);
        }
    }

    public static void logError(String strContext, Object message)
    {
        logError(strContext, message, null);
    }

    public static void logError(String strContext, Object message, Throwable thr)
    {
        if (m_bLogError)
        {
            log(Level.SEVERE, strContext, message, thr);
        }
    }

    private static void log(Level level, String strContext, Object message, Throwable thr)
    {
        String strCtx = String.valueOf(strContext);
        if (m_nContextWidth > 0 && strCtx.length() > m_nContextWidth)
        {
            strCtx = strCtx.substring(0, m_nContextWidth);
        }
        LogRecord record = new LogRecord(level, strCtx + ": " + message);
        record.setThrown(thr);
        record.setLoggerName(m_logger.getName());
        m_logger.log(record);
    }

    private static Handler consoleHandler()
    {
        Handler handler = new ConsoleHandler();
        handler.setLevel(Level.ALL);
        return handler;
    }

    private static boolean flag(Properties prop, String strKey, boolean bDefault)
    {
        return Boolean.valueOf(prop.getProperty(strKey, String.valueOf(bDefault)).trim()).booleanValue();
    }
}
