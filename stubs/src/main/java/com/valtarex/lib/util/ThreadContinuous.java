/*
 * Replacement for the maker's com.valtarex.lib.util.ThreadContinuous (not served by any
 * registry): a thread that runs a task over and over with a pause between runs until it is
 * stopped. Only the members the parts call.
 */
package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

/**
 * Subclasses put one pass of their work in performTask(); run() calls it, then sleeps the period
 * given to the constructor (no pause for 0), until stopThread() is called. An exception thrown by
 * a pass is logged and the loop goes on.
 */
public abstract class ThreadContinuous extends Thread
{
    private final long m_lSleepTime;
    private volatile boolean m_bStopped = false;

    /** @param lSleepTime the pause in milliseconds after each pass; 0 for none */
    protected ThreadContinuous(long lSleepTime)
    {
        m_lSleepTime = lSleepTime;
    }

    /** One pass of the thread's work. */
    protected abstract void performTask();

    @Override
    public void run()
    {
        while (!m_bStopped)
        {
            try
            {
                performTask();
            }
            catch (RuntimeException re)
            {
                Trace.logError("ThreadContinuous:" + getName(), "performTask failed", re);
            }
            if (!m_bStopped && m_lSleepTime > 0)
            {
                try
                {
                    sleep(m_lSleepTime);
                }
                catch (InterruptedException ie)
                {
                    // woken early: the loop tests the stop flag again
                }
            }
        }
    }

    /**
     * Ends the loop after the current pass. Called from another thread, it also interrupts this
     * thread so that a pause or a blocking wait ends at once.
     */
    public void stopThread()
    {
        m_bStopped = true;
        if (Thread.currentThread() != this)
        {
            interrupt();
        }
    }

    /** Ends the loop as stopThread() does, then waits for the thread to end. */
    public void stopThreadAndWait()
    {
        stopThread();
        if (Thread.currentThread() != this)
        {
            try
            {
                join();
            }
            catch (InterruptedException ie)
            {
                Thread.currentThread().interrupt();
            }
        }
    }
}
