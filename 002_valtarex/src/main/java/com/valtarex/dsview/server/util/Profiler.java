/*
 * Measures elapsed time between construction and displayDuration, and writes start and end
 * messages to standard output, to the Trace log, or to both. The constructor records the start
 * time and the output mode. Every call to getDuration takes a fresh end time, so the result grows
 * with each call. Profiling is on unless the ENABLE_PROFILING system property is set to something
 * other than "true", ignoring case. When it is off, every method returns at once and getDuration
 * returns 0.
 */
package com.valtarex.dsview.server.util;

import com.valtarex.lib.debug.Trace;

public class Profiler {

    private static String TRACE_CONTEXT = "Profiler";
   
    /**
     * Read once, when the class loads; changing the property later has no effect.
     */
    private static final boolean m_EnableProfiling = Boolean.parseBoolean(System.getProperty("ENABLE_PROFILING", Boolean.TRUE.toString()));
    private String m_szMsg;
    private String szDuration;
    /**
     * Start and end times are in microseconds (nanoTime divided by 1000) and are only meaningful
     * as differences.
     */
    private long m_lStartTime;
    private long m_lEndTime;
    
    public static final int OUTPUT_STANDARD = 1;
    public static final int OUTPUT_LOG_FILE = 2;
    public static final int OUTPUT_STANDARD_AND_LOG_FILE = 3;
    /**
     * 1 writes to standard output, 2 to the Trace log, and 3 to both; any other value writes
     * nothing.
     */
    private int m_nOutputType = OUTPUT_LOG_FILE;
    
    public Profiler( String szMsg, int nOutputType )
    {
        if ( ! m_EnableProfiling )
        {
            // Returns before storing the message and mode, so a disabled profiler keeps its
            // defaults.
            return;
        }
        
        m_szMsg = szMsg;
        m_nOutputType = nOutputType;
        
        // for display
        String szFullMsg = "START PROFILING : " + m_szMsg;
        displayMessage(szFullMsg);
        
        // get start time
        m_lStartTime = System.nanoTime()/ 1000;
    }
    
    public long getDuration()
    {
        if ( ! m_EnableProfiling )
        {
            return 0;
        }
        
        m_lEndTime = System.nanoTime()/ 1000;
        long lDuration = m_lEndTime - m_lStartTime;
        return lDuration;
    }
    
    public void displayDuration()
    {
        
        if ( ! m_EnableProfiling ) // enable or disable
        {
            return;
        }
        
        displayDuration(false); // disable stack output
    }
    
    public void displayDuration( boolean stackTrace )
    {
        
        if ( ! m_EnableProfiling ) // enable or disable
        {
            return;
        }
        
        // get duration message
        String szFullMsg = "=>END PROFILING : " + m_szMsg;
        long lDuration = getDuration();
        // Below one second the value is shown as milliseconds with three decimals: 12345 µs gives
        // (12345-345)/1000 = 12 and "345", that is "12.345 milliseconds". From 1000000 µs on, the
        // value is converted to milliseconds and formatted by CalendarHelper; 2345678 µs is passed
        // as 2345.
        if ( lDuration < 1000000 )
        {
            szFullMsg += " ==> It took " + (lDuration-lDuration%1000)/1000 + "." + String.format("%03d", lDuration%1000) + " milliseconds";
        }
        else
        {
            String szDuration = CalendarHelper.getFormattedDuration(1, lDuration/1000);
            szFullMsg += " ==> It took (HH:MM:SS): " + szDuration;
        }
        
        // display
        displayMessage(szFullMsg);
        
        // The printed stack starts with the profiler's own frames, followed by the caller chain.
        if ( stackTrace  )
        {
            // get current stack information for debugging
            switch ( m_nOutputType )
            {
            case OUTPUT_STANDARD:
                StackTraceElement[] trace = Thread.currentThread().getStackTrace();
                for ( int i = 0; i < trace.length; i++ )
                {
                    System.out.println("     " + trace[i].toString());
                }
                break;
                
            case OUTPUT_LOG_FILE:
                trace = Thread.currentThread().getStackTrace();
                for ( int i = 0; i < trace.length; i++ )
                {
                    Trace.logInfo(TRACE_CONTEXT, "     " + trace[i].toString());
                }
                break;
                
            case OUTPUT_STANDARD_AND_LOG_FILE:
                trace = Thread.currentThread().getStackTrace();
                for ( int i = 0; i < trace.length; i++ )
                {
                    System.out.println("     " + trace[i].toString());
                    Trace.logInfo(TRACE_CONTEXT, "     " + trace[i].toString());
                }
                break;
                
            default:
                break;
            }
        }
    }
    
    private void displayMessage(String szFullMsg)
    {
        switch ( m_nOutputType )
        {
        case OUTPUT_STANDARD:
            System.out.println(szFullMsg);
            break;
            
        case OUTPUT_LOG_FILE:
            Trace.logInfo(TRACE_CONTEXT, szFullMsg);
            break;

        case OUTPUT_STANDARD_AND_LOG_FILE:
            System.out.println(szFullMsg);
            Trace.logInfo(TRACE_CONTEXT, szFullMsg);
            break;
            
        default:
            break;
        }
    }
}
