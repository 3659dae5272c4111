package com.valtarex.dsview.server.util;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;

/* Create a thread group, which contains a number of worker threads.
** Any tasks added to the pool will be run in one of these worker threads.
** Multiple task are queued.  When the pool is closed, the
** worker threads will exit.
**
** Note that all exceptions thrown by tasks are caught.
*/
public class ThreadPool
    extends ThreadGroup
{

    // threads just pickup work from the queue and dispatch to the tasks
    private class PooledThread
        extends Thread
    {

        public PooledThread()
        {
            setName( ThreadPool.this.getName() + ":Waiting" );
        }

        public void run()
        {
            // Workers check the closed flag at least once per QUEUE_WAIT_TIME ms; tasks still
            // queued at close are not run.
            while ( !m_bClosed )
            {
                try
                {
                    Runnable runnableTask = (Runnable) m_queuePool.remove( QUEUE_WAIT_TIME );
                    if ( runnableTask != null )
                    {
                        try
                        {
                            setName( ThreadPool.this.getName() + ":" + runnableTask.toString() );
                            Trace.logInfo( "PooledThread", "Running Task " + runnableTask.toString() );
                            // dispatch to the task; any exception thrown is caught below.
                            runnableTask.run();
                        }
                        catch ( Exception e )
                        {
                            Trace.logError( "PooledThread", "Task Exception", e );
                        }
                        setName( ThreadPool.this.getName() + ":Waiting" );
                        // Also runs when the task threw, so the count returns to its previous
                        // value.
                        adjustActiveTask( false );
                    }
                }
                catch ( ExceptionNoValue envIgnored )
                {
                }
                catch ( ExceptionInvalidArgument eiaIgnored )
                {
                }
            }
        }

    }

    public ThreadPool( String szName, int nThreadCount )
    {
        // The group name gets the "TheadPool:" prefix exactly as spelled here; thread names derive
        // from it.
        super( "TheadPool:" + szName );
        startPoolThreads( nThreadCount );
    }

    public ThreadPool( int nThreadCount )
    {
        super( "ThreadPool" );
        startPoolThreads( nThreadCount );
    }

    public ThreadPool()
    {
        super( "ThreadPool" );
        // This reads DEFAULT_POOL_SIZE while the superclass constructor runs, before the field
        // initialisers, so it sees 0 and starts no threads.
        startPoolThreads( DEFAULT_POOL_SIZE );
    }

    private void startPoolThreads( int nThreadCount )
    {
        // start the requested number of pool threads
        for ( int n = 0; n < nThreadCount; n++ )
        {
            PooledThread thread = new PooledThread();
            thread.start();
        }
    }

    public int getQueueSize()
    {
        return m_queuePool.size();
    }

    public boolean queueRunnableTask( Runnable runnableTask )
    {
        if ( m_bClosed )
        {
            Trace.logError( "ThreadPool", "Unable to add Task because pool is closed" );
            return false;
        }
        // counted active from its queueing, so that a caller waiting on the queue size and the
        // active count never sees both 0 while a worker is taking it from the queue
        adjustActiveTask( true );
        m_queuePool.add( runnableTask );
        return true;
    }

    public void close()
    {
        m_bClosed = true;
    }

    public int getActiveTasks()
    {
        return m_nActiveTasks;
    }

    /**
     * Synchronized because several workers update the count concurrently; a negative count is
     * logged and clamped to 0.
     */
    private synchronized void adjustActiveTask( boolean bIncrement )
    {
        if ( bIncrement )
        {
            m_nActiveTasks++;
        }
        else
        {
            m_nActiveTasks--;
            if ( m_nActiveTasks < 0 )
            {
                Trace.logError( "ThreadPool", "Active Count not adjusting properly..." );
                m_nActiveTasks = 0;
            }
        }

    }

    private BlockingQueue m_queuePool = new BlockingQueue();
    private boolean m_bClosed = false;
    private int m_nActiveTasks = 0;

    // wait time on runnable task queue before checking to see if closed
    private int QUEUE_WAIT_TIME = 1000;
    private int DEFAULT_POOL_SIZE = 5;
}
