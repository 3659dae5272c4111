package com.valtarex.dsview.server.util;

import com.valtarex.lib.debug.Trace;

/**
 * This class defines a counting semaphore.
 */
public class Semaphore
{
    /** the number of allowed objects to hold the semaphore */
    private int m_nMax;
    
    /** the current number of objects holding the semaphore*/
    private int m_nCnt;
    
    /**
     * The default constructor which just defaults the maximum
     * count to an integer maximum.  This constructor is functionally
     * equivalent to call the constructor with any such or greater
     * count (the individual calls to the semaphore should also
     * remain the same.</br>
     * The difference between this and a none-counting semaphore is
     * that only a single thread will own the semaphore at any one
     * time.
     */
    public Semaphore()
    {
        // With the maximum at Integer.MAX_VALUE, acquireExclusive requires the count to be zero,
        // so the exclusive holder excludes all others.
        this(Integer.MAX_VALUE);
    }
    
    public String toString()
    {
        return super.toString() + " [" + m_nCnt + "/" + m_nMax + "]";
    }
    
    /**
     * Creates a semaphore to count the number of objects hold the
     * semaphore.  Objects are said to hold the semaphore until they
     * release it.
     * @param nMax   the maximum number of objects holding the
     *               semaphore at any given time.
     */
    public Semaphore(int nMax)
    {
        Trace.logInfo("Semaphore:<init>", "Created Semaphore: " + this);
        m_nCnt = 0;
        m_nMax = nMax;
    }
    
    /**
     * Tries to acquire (wait on) the semaphore.  If the 
     * semaphore is not immediately available it waits
     * until the semaphore may be acquired. 
     * @return true if the semaphore is acquired.
     */
    public boolean acquire()
    {   
        return acquire(1, Long.MAX_VALUE);
    }
    
    /**
     * Tries to acquire (wait on) the semaphore.  If the 
     * semaphore is not immediately available it returns
     * false.  This method is equivalent to calling
     * {@link #acquire(long) semaphore.acquire(0)}
     * @return true if the semaphore is acquired.
     */
    public boolean acquireNow()
    {
        return acquire(1, 0);
    }
    
    /**
     * Tries to acquire (wait on) the semaphore.  If
     * the semaphore cannot be acquired within the 
     * given amount of time, false is returned.
     * @param lMaxWait the maximum amount of time to wait for
     *                 the semaphore.  This time will be additive
     *                 to the total waiting time.
     * @return true if the semaphore is acquired.
     */
    public boolean acquire(long lMaxWait)
    {
        return acquire(1, lMaxWait);
    }
    
    /**
     * Tries to acquire (wait on) the exclusive personality
     * of the  semaphore.  If the semaphore is not available 
     * for locking it waits until the semaphore may be 
     * acquired. 
     * @return true if the semaphore is acquired.
     */
    public boolean acquireExclusive()
    {
        return acquire(m_nMax);
    }
    
    /**
     * Tries to acquire (wait on) the exclusive personality
     * of the semaphore.  If the semaphore is not immediately 
     * available it returns false.  This method is equivalent 
     * to calling
     * {@link #acquire(int, long) semaphore.acquire(getMaxCount(),0)}
     * @return true if the semaphore is acquired.
     */
    public boolean acquireExclusiveNow()
    {
        return acquire(m_nMax, 0);
    }
    
    /**
     * Tries to acquire (wait on) the exclusive personality
     * of the semaphore.  If the semaphore cannot be 
     * acquired within the given amount of time, false is 
     * returned.
     * @param lMaxWait the maximum amount of time to wait for
     *                 the semaphore.  This time will be 
     *                 additive to the total waiting time.
     * @return true if the semaphore is acquired.
     */
    public boolean acquireExclusive(long lMaxWait)
    {
        return acquire(m_nMax, lMaxWait);
    }
    
    /**
     * Tries to acquire (wait on) the semaphore.  If the 
     * semaphore is not immediately available it waits
     * until the semaphore may be acquired. 
     * @param nCnt the number of counts to acquire 
     * @return true if the semaphore is acquired.
     */
    public boolean acquire(int nCnt)
    {
        return acquire(nCnt, Long.MAX_VALUE);
    }
    
    /**
     * Tries to acquire (wait on) the semaphore.  If the 
     * semaphore is not immediately available it returns
     * false.  This method is equivalent to calling
     * {@link #acquire(int, long) semaphore.acquire(nCnt,0)}
     * @param nCnt the number of counts to acquire 
     * @return true if the semaphore is acquired.
     */
    public boolean acquireNow(int nCnt)
    {
        return acquire(nCnt, 0);
    }
        
    /**
     * Tries to acquire (wait on) the semaphore.  If
     * the semaphore cannot be acquired within the 
     * given amount of time, false is returned.
     * @param nCnt the number of counts to acquire 
     * @param lMaxWait the maximum amount of time to wait for
     *                 the semaphore.  This time will be additive
     *                 to the total waiting time.
     * @return true if the semaphore is acquired.
     */
    public boolean acquire(int nCnt, long lMaxWait)
    {
        Trace.logInfo("Semaphore:acquire", "Attempting to acquire" + 
            this + " with " + nCnt + " " + lMaxWait);
        if( nCnt <= 0 )
        {
            Trace.logError("Semaphore:acquire", "Cannot acquire with negative count");
            return false;
        }
        long lStart = System.currentTimeMillis();
        synchronized(this)
        {   
            // compare as long so the sum cannot overflow
            while( (long) m_nCnt + nCnt > m_nMax )
            {
                long lTime = System.currentTimeMillis()-lStart;
                // A wait of 0 fails as soon as the count doesn't fit. With Long.MAX_VALUE the wait
                // is effectively unbounded.
                if( lTime > lMaxWait )
                {
                    return false;
                }
                try
                {
                    long lWait = lMaxWait - lTime;
                    // wait(0) would block with no limit, so a zero remainder skips the wait and
                    // goes round to fail on the time check.
                    if( lWait != 0 )
                        wait(lWait);
                }
                // ignore interrupted exception and force exit
                catch(InterruptedException ie)
                {
                    // An interrupt turns the call into a no-wait attempt, so it returns false on
                    // the next pass unless the count now fits.
                    lMaxWait = 0;
                }
            }
            int tmp = m_nCnt + nCnt;
            // The loop already guarantees a fit; this rechecks that the sum grew and stayed within
            // the maximum.
            if( tmp > m_nCnt &&
                tmp <= m_nMax )
            {
                m_nCnt = tmp;
                Trace.logInfo("Semaphore:acquire", "Acquired" + this +
                    " with " + nCnt + " " + lMaxWait + " by " + getCallStack(3));            
                return true;
            }
            else
            {
                Trace.logInfo("Semaphore:acquire", "Could not acquire" + this +
                    " with " + nCnt + " " + lMaxWait);
                return false;
            }
        }
    }
    
    /**
     * Releases the semaphore.
     */
    public void release()
    {
        release(1);
    }
    
    /**
     * Releases the semaphore.
     */
    public void releaseExclusive()
    {
        release(m_nMax);
    }
    
    /**
     * Releases the semaphore.
     * @param nCnt  the number of objects to release the semaphore
     *              on.
     */
    public synchronized void release(int nCnt)
    {
        if( nCnt <= 0 )
        {
            Trace.logError("Semaphore:release", "Cannot Release " + this + " with "+ nCnt);
            return;
        }
        int tmp = m_nCnt - nCnt;
        // Releasing more than is held clamps the count to 0 rather than going negative. For
        // example, a count of 2 released by 5 gives 0.
        if( tmp < m_nCnt &&
            tmp >= 0 )
        {
            m_nCnt = tmp;
        }
        else
        {
            m_nCnt = 0;
        }
        Trace.logInfo("Semaphore:release", "Released"+ this +" with " 
            + nCnt + " by " + getCallStack(3));
        // notifyAll, not notify, because waiters ask for different counts and only some may now
        // fit.
        notifyAll();
    }
    
    /**
     * Returns the maximum number of objects that
     * can hold the particular semaphore.
     */
    public synchronized int getMaxCount()
    {
        return m_nMax;
    }
    
    /**
     * Returns the current number of objects holding the semaphore.
     * This can be used to ensure a thread has been counted.
     */
    public synchronized int getCount()
    {
        return m_nCnt;
    }
    
    /**
     * Returns a string from the current point in the call
     * stack to the origination of the call.
     */
    private String getCallStack(int nMaxSize)
    {
        String ret = "";
        Throwable thr = new Throwable();
        StackTraceElement[] ste = thr.getStackTrace();
        // Frames from this class are skipped, so up to nMaxSize caller frames are listed,
        // outermost first.
        for( int nIdx=0; nIdx < ste.length && nMaxSize > 0; nIdx++ )
        {
            String szClassName = ste[nIdx].getClassName();
            if( !szClassName.equals(this.getClass().getName()) )
            {
                String szCall = ste[nIdx].getClassName() +
                "." + ste[nIdx].getMethodName() +"(" + 
                    ste[nIdx].getLineNumber() +")";
                nMaxSize--;
                if( ret.length() > 0 )
                    ret = szCall + " -> " + ret;
                else
                    ret = szCall;
            }
        }
        return ret;
    }
}
