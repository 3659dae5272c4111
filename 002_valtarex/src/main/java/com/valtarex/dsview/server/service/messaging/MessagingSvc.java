/*
 * Runs one background worker that keeps a MessageLink for each peer server and delivers queued
 * messages over those links, while local listeners register under a message id. Every LINK_PERIOD
 * / 2 the worker reloads the server list from the database, creates or checks links for the peers
 * that match this database's role, closes all other links, and then sends an empty message.
 * Callers post through the static sendMessage methods. A message that sendLocalMsg marks as sent
 * is never queued; any other message goes onto m_llQueue, which the worker drains in FIFO order
 * and also waits on. Startup and Shutdown wrap start and stop.
 */
package com.valtarex.dsview.server.service.messaging;

import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.util.DSViewServerProperties;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessagingSvc implements Runnable
{
    /**
     * A waiting sender gives up after 5000 ms and then throws ExceptionRequestFailed.
     */
    private final static long MSG_TIMEOUT = ( 1000L * 5L );
    /**
     * Links are checked every half period, so every 15000 ms.
     */
    final static long LINK_PERIOD = ( 1000L * 30L );

    /**
     * Ids under which listeners register and messages are sent.
     */
    public static final String STATUS_SERVICE_MESSAGE_ID = "status";
    public static final String SYSLOGRECORD_MESSAGE_ID = "syslog";
    public static final String COLLECTOR_MESSAGE_ID = "collector";

    /**
     * Created eagerly, so getInstance never returns null and all static methods share this one
     * instance.
     */
    private static MessagingSvc m_msInstance = new MessagingSvc();
    /**
     * Maps a peer GUID to its MessageLink; code that reads or changes it synchronizes on the map
     * itself.
     */
    private HashMap m_hmMessageLinks = new HashMap();
    /**
     * Maps a message id to a Set of MessageListener; guarded by its own monitor.
     */
    private HashMap m_hmListeners = new HashMap();
    /**
     * FIFO of pending Message objects; it is also the monitor that the worker waits on and that
     * enq notifies.
     */
    private LinkedList m_llQueue = new LinkedList();
    /**
     * Holds the current worker thread; run keeps looping only while this equals the running
     * thread, so setting it to null tells the worker to stop.
     */
    private Thread m_thread;

    private MessagingSvc() {}

    static MessagingSvc getInstance()
    {
        return m_msInstance;
    }

    /**
     * Idempotent: a second call while a worker exists does nothing. The thread is a daemon, so it
     * does not keep the JVM alive.
     */
    synchronized void start()
    {
        if ( m_thread == null )
        {
            m_thread = new Thread( this, "Messaging Service" );
            m_thread.setPriority( Thread.MIN_PRIORITY );
            m_thread.setDaemon( true );
            m_thread.start();
        }
    }

    /**
     * Takes the instance lock only to detach and interrupt the worker, then releases it before
     * taking the link and queue locks one at a time. Returns at once if the service was never
     * started or is already stopped.
     */
    void stop()
    {
        Thread thread;

        synchronized ( this )
        {
            if ( m_thread == null )
            {
                return;
            }
            thread = m_thread;
            // Clearing this before the interrupt makes the worker's loop test fail once it wakes.
            m_thread = null;
            if ( thread != null )
            {
                thread.interrupt();
            }
        }

        // Every link is closed and dropped, and queued messages are discarded without being sent.
        synchronized ( m_hmMessageLinks )
        {
            Iterator i = m_hmMessageLinks.values().iterator();
            while ( i.hasNext() )
            {
                MessageLink ml = (MessageLink)i.next();

                ml.close();
            }
            m_hmMessageLinks.clear();
        }

        synchronized ( m_llQueue )
        {
            m_llQueue.clear();
        }
    }

    /**
     * Each pass runs a link check when 15000 ms have passed since the last one, drains the queue,
     * and then sleeps until the next check is due or enq notifies.
     */
    public void run()
    {
        long lLastLinkCheck = 0;

        while ( m_thread == Thread.currentThread() )
        {
            // Link Check
            if ( ( System.currentTimeMillis() - lLastLinkCheck ) >= ( LINK_PERIOD / 2 ) )
            {
                // Starting at 0 makes the very first pass run a link check at once.
                lLastLinkCheck = System.currentTimeMillis();

                HashSet hsGuids = new HashSet();
                List l = new ArrayList();

                try
                {
                    // If this lookup fails, l stays the empty list, so no GUID is collected and
                    // the pruning loop below closes every existing link.
                    l = DSViewServer.findAll();
                }
                catch ( SQLException sqle )
                {
                    Trace.logError( "MessagingSvc:run",
                                    "Unable to find all servers in system",
                                    sqle );
                }

                synchronized ( m_hmMessageLinks )
                {
                    Iterator it = l.iterator();
                    while ( it.hasNext() )
                    {
                        DSViewServer dsvs = (DSViewServer)it.next();

                        // Only servers with role 2 while this database is primary, or role 1 while
                        // it is backup, count as peers.
                        if ( ( ( ( dsvs.getRole() == 2 ) && DSViewDatabase.isPrimary() ) || ( ( dsvs.getRole() == 1 ) && DSViewDatabase.isBackup() ) ) )
                        {
                            hsGuids.add( dsvs.getGuid() );
                            // getLink creates the link the first time a peer GUID is seen.
                            MessageLink ml = getLink( dsvs.getGuid() );

                            ml.checkConnection();
                            ml.checkLink( dsvs );
                        }
                    }

                    Iterator i = m_hmMessageLinks.keySet().iterator();
                    while ( i.hasNext() )
                    {
                        String szGuid = (String)i.next();

                        // Links whose GUID was not collected in this pass are closed, including
                        // links created only through getLinkStatus.
                        if ( !hsGuids.contains( szGuid ) )
                        {
                            MessageLink ml = (MessageLink)m_hmMessageLinks.get( szGuid );

                            ml.close();
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException on the key set.
                            i.remove();
                        }
                    }
                }

                // Passing "null" for every argument sends an empty message.
                sendMessage( null, null, null );
            }

            Message message = null;

            // Each message is sent on this thread, one after another, until getNextMessage returns
            // null.
            while ( ( message = getNextMessage() ) != null )
            {
                message.sendMsg();
            }

            // Wait until the next link check or until a new message is queued
            try
            {
                synchronized ( m_llQueue )
                {
                    // The wait covers only the time left until the next check. Example: with the
                    // last check at t=0 and now t=4000, it waits 11000 ms; at or past 15000 it
                    // does not wait, and the next pass runs the check.
                    long waitTime = ( MessagingSvc.LINK_PERIOD / 2 ) - ( System.currentTimeMillis() - lLastLinkCheck );
                    if ( waitTime > 0 )
                    {
                        m_llQueue.wait( waitTime );
                    }
                }
            }
            catch ( Exception ie )
            {}
        }
    }

    /**
     * Attaches a peer's stream to its link and creates the link if needed; addListener later
     * treats links with a stream as connected.
     */
    void registerServer( DSViewServer dsvs,
                         OutputStream os )
    {
        MessageLink ml = getLink( dsvs.getGuid() );

        try
        {
            // The ObjectOutputStream constructor writes a stream header to os, so it can throw
            // IOException; in that case the error is logged and the link is left unchanged.
            ml.setObjectOutputStream( new ObjectOutputStream( os ) );
        }
        catch ( IOException ioe )
        {
            Trace.logError( "MessagingSvc:registerServer",
                            "Failed to register stream",
                            ioe );
        }
    }

    /**
     * Lazily creates one link per GUID under the map lock, so concurrent callers with the same
     * GUID get the same instance.
     */
    private MessageLink getLink( String szGuid )
    {
        synchronized ( m_hmMessageLinks )
        {
            MessageLink ml = (MessageLink)m_hmMessageLinks.get( szGuid );
            if ( ml == null )
            {
                ml = new MessageLink( szGuid );
                m_hmMessageLinks.put( szGuid, ml );
            }

            return ml;
        }
    }

    /**
     * The source GUID is this server's own. The message is first offered for local handling, and
     * only a message still unsent afterwards is queued for the worker.
     */
    private void sendMessage( String szId,
                              String szGuid,
                              Serializable sMsg,
                              boolean bWait )
        throws ExceptionRequestFailed
    {
        Message message = new Message( DSViewServerProperties.getGUID(),
                                       szId,
                                       szGuid,
                                       sMsg );

        message.sendLocalMsg();

        if ( message.wasSent() )
        {
            // Don't send this message over the network since we can process it locally
            return;
        }

        // Holding the message's monitor across enq and wait means code that must synchronize on
        // this message cannot notify it until this thread is already waiting.
        synchronized ( message )
        {
            enq( message );
            if ( bWait )
            {
                try
                {
                    message.wait( MSG_TIMEOUT );
                }
                catch ( InterruptedException ie )
                {
                    // We'll either get notified that the message was sent or throw
                    // an exception while moving along.
                }

                // If the wait ends, whether by timeout, notification or interrupt, and the message
                // is still unsent, the call fails.
                if ( !message.wasSent() )
                {
                    throw new ExceptionRequestFailed();
                }
            }
        }
    }

    /**
     * Fire-and-forget with no target GUID; failures are logged, not thrown.
     */
    public static void sendMessage( String szId,
                                    Serializable sMsg )
    {
        try
        {
            getInstance().sendMessage( szId, null, sMsg, false );
        }
        catch ( ExceptionRequestFailed erf )
        {
            Trace.logError( "MessagingSvc:sendMessage",
                            "Failed to send message",
                            erf );
        }
    }

    /**
     * Blocks up to MSG_TIMEOUT for delivery and throws ExceptionRequestFailed if the message was
     * not sent.
     */
    public static void sendMessageAndWait( String szId,
                                           Serializable sMsg )
        throws ExceptionRequestFailed
    {
        getInstance().sendMessage( szId, null, sMsg, true );
    }

    public static void sendMessage( String szId,
                                    String szGuid,
                                    Serializable sMsg )
    {
        try
        {
            getInstance().sendMessage( szId, szGuid, sMsg, false );
        }
        catch ( ExceptionRequestFailed erf )
        {
            Trace.logError( "MessagingSvc:sendMessage",
                            "Failed to send message",
                            erf );
        }
    }

    public static void sendMessageAndWait( String szId,
                                           String szGuid,
                                           Serializable sMsg )
        throws ExceptionRequestFailed
    {
        getInstance().sendMessage( szId, szGuid, sMsg, true );
    }

    /**
     * Registers the listener under szId, then tells it about every peer that already has a stream,
     * so a late listener still learns of existing connections. The two locks are taken one after
     * the other, never nested.
     */
    public static void addListener( String szId,
                                    MessageListener ml )
    {
        Trace.logInfo( "MessagingSvc:addListener",
                       "Adding [" + szId + "] message listener for "
                               + ml.getClass().toString() + "." );

        MessagingSvc ms = getInstance();

        // Add the listener to the listeners list
        synchronized ( ms.m_hmListeners )
        {
            Set hs = (Set)ms.m_hmListeners.get( szId );
            if ( hs == null )
            {
                // A LinkedHashSet keeps listeners in the order they were added and ignores a
                // second add of the same listener.
                hs = new LinkedHashSet();
                ms.m_hmListeners.put( szId, hs );
            }
            hs.add( ml );
        }

        // Notify the new listener of currently connected peers
        synchronized ( ms.m_hmMessageLinks )
        {
            Iterator it = ms.m_hmMessageLinks.entrySet().iterator();
            while ( it.hasNext() )
            {
                Map.Entry me = (Map.Entry)it.next();
                // Only links that registerServer gave a stream count as connected.
                if ( ( (MessageLink)me.getValue() ).getObjectOutputStream() != null )
                {
                    // One listener failing here is logged and does not stop the notifications for
                    // the remaining links.
                    try
                    {
                        ml.msgSvcConnected( (String)me.getKey() );
                    }
                    catch ( Throwable t )
                    {
                        Trace.logError( "MessagingSvc:addListener", "Unable to notify listener", t );
                    }
                }
            }
        }
    }

    /**
     * Does nothing for an unknown id or an unregistered listener; an emptied set stays in the map.
     */
    public static void removeListener( String szId,
                                       MessageListener ml )
    {
        Trace.logInfo( "MessagingSvc:addListener",
                       "Removing [" + szId + "] status listener for "
                               + ml.getClass().toString() + "." );

        MessagingSvc ms = getInstance();
        synchronized ( ms.m_hmListeners )
        {
            Set hs = (Set)ms.m_hmListeners.get( szId );
            if ( hs != null )
            {
                hs.remove( ml );
            }
        }
    }

    /**
     * notifyAll wakes the worker from its timed wait so that new messages go out without waiting
     * for the next link check.
     */
    void enq( Message msg )
    {
        synchronized ( m_llQueue )
        {
            m_llQueue.addLast( msg );
            m_llQueue.notifyAll();
        }
    }

    /**
     * Returns the map's own set, not a copy, or null when no listener was ever added for this id.
     */
    Set getListeners( String szId )
    {
        synchronized ( m_hmListeners )
        {
            return (Set)m_hmListeners.get( szId );
        }
    }

    /**
     * Builds a new set holding the union of all ids' listeners, so a listener registered under
     * several ids appears once.
     */
    Set getListeners()
    {
        Set set = new HashSet();

        synchronized ( m_hmListeners )
        {
            Iterator i = m_hmListeners.values().iterator();

            while ( i.hasNext() )
            {
                set.addAll( (Set)i.next() );
            }
        }
        return set;
    }

    /**
     * Returns the live map; the lock is held only for the return, so callers that iterate it must
     * synchronize on it themselves.
     */
    HashMap getLinks()
    {
        synchronized ( m_hmMessageLinks )
        {
            return m_hmMessageLinks;
        }
    }

    /**
     * Looking up an unknown GUID creates a link for it as a side effect.
     */
    public static int getLinkStatus( String szGuid )
    {
        return getInstance().getLink( szGuid ).getLinkStatus();
    }

    /**
     * Runnable hook that starts the worker.
     */
    public static class Startup implements Runnable
    {
        public void run()
        {
            Trace.logInfo( "MessagingSvc$Startup:run", "Starting Messaging Service" );
            getInstance().start();
        }
    }

    /**
     * Runnable hook that stops the worker, closes the links and empties the queue.
     */
    public static class Shutdown implements Runnable
    {
        public void run()
        {
            Trace.logInfo( "MessagingSvc$Shutdown:run", "Stopping Messaging Service" );
            getInstance().stop();
        }
    }

    /**
     * Removes and returns the oldest queued message, or null when the queue is empty.
     */
    private Message getNextMessage()
    {
        synchronized ( m_llQueue )
        {
            Message message = null;
            if ( m_llQueue.size() > 0 )
            {
                message = (Message)m_llQueue.removeFirst();
            }
            return message;
        }
    }
}
