package com.valtarex.dsview.common.cache;

import com.valtarex.dsview.event.CacheEventListener;
import com.valtarex.dsview.event.DBEventType;
import com.valtarex.dsview.event.ModelEventManager;
import com.valtarex.dsview.event.ServiceEventManager;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ObserverHint;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Singleton Observable whose observers receive a LinkedList of ObserverHint objects batched by the
 * monitor thread.
 */
@SuppressWarnings("unchecked")
public class CacheHandler extends Observable
{
    public static final int OBSERVER_HINT_CACHE_LOAD_COMPLETED = 0;
    public static final int OBSERVER_HINT_CACHE_LOAD_BEGIN = 1;
    public static final int OBSERVER_HINT_CACHE_RELOAD = 2;
    public static final int OBSERVER_HINT_CACHE_INITIALIZED = 3;
    public static final int OBSERVER_HINT_CACHE_LOAD_FAILED = 4;

    /**
     * Created eagerly at class load, so the cache.enabled check in the constructor runs once,
     * before any caller reaches getInstance.
     */
    private static CacheHandler m_instance = new CacheHandler();

    private CacheHandler()
    {
        // The monitor thread exists only when cache.enabled was true when the properties were
        // read; otherwise no load events are processed and no notifications are sent.
        if (DSViewCacheProperties.getCacheEnabled())
            new CacheMonitor();
    }

    public static CacheHandler getInstance()
    {
        return m_instance;
    }

    // =========================================================================
    private static class CacheMonitor implements Runnable, CacheEventListener
    {
        // each of these refers to an object of type DBEventType:
        private LinkedList m_llModelEventQueue = new LinkedList();
        // each of these refers to an object of type ObserverHint:
        private LinkedList m_llNotificationQueue = new LinkedList();

        // this flag controls the flow of this thread
        private boolean m_bPerformInitialize = false;

        /**
         * Pause after a failure in the loop so a repeating error does not spin the thread.
         */
        private static final long SLEEP_TIME_ON_ERROR = 1000;
        /**
         * Notifications are batched: at most one delivery per second, counted from when the oldest
         * queued hint arrived.
         */
        private static final long DELAY_BETWEEN_SENDING_NOTIFICATIONS = 1000;

        private boolean m_bDisableNotificationQueue = false;
        /**
         * Set only when a hint enters an empty queue, so the delay is measured from the oldest
         * waiting hint.
         */
        private long m_lOldestNotificationTime = 0;

        /**
         * Registers for cache load events before starting the thread so no event is missed; the
         * daemon thread will not keep the JVM alive.
         */
        public CacheMonitor()
        {
            ServiceEventManager.getInstance().addServiceEventListener(this);

            Thread thr = new Thread(this);
            thr.setName("Cache Monitor");
            thr.setDaemon(true);
            thr.setPriority(Thread.MIN_PRIORITY);
            thr.start();
        }

        public void run()
        {
            // Behold! the infinite thread from which there can be no escape
            // (this is on purpose; never be fooled into thinking that you can
            // escape!)
            LinkedList llNotificationHintsList = new LinkedList();
            DBEventType eventType = null;

            while (true)
            {
                eventType = null;
                llNotificationHintsList.clear();
                Trace.logInfo("CacheMonitor.run", "m_bPerformInitialize { " + m_bPerformInitialize + " }");
                // if we're performing an initialize or reload, we don't want
                // to send out any notifications until the initialize is
                // complete, so we don't bother trying to get the list of
                // waiting notifications
                if (!m_bPerformInitialize)
                {
                    // Hints are taken as a copy and the queue is cleared under its lock, so
                    // observers are notified outside the lock.
                    if (isTimeToSendNotifications())
                    {
                        synchronized (m_llNotificationQueue)
                        {
                            Trace.logInfo("CacheMonitor.run",
                                    "m_llNotificationQueue.size { " + m_llNotificationQueue.size() + " }");
                            if (m_llNotificationQueue.size() > 0)
                            {
                                llNotificationHintsList.addAll(m_llNotificationQueue);
                                m_llNotificationQueue.clear();
                            }
                        }
                    }

                    // Waiting for a model event is skipped when hints were just taken, so they are
                    // delivered on this pass instead of after a wait.
                    if (llNotificationHintsList.size() <= 0)
                    {
                        // only wait for model event if we don't have waiting
                        // notifications
                        waitForModelEventOrTimeout();
                        Trace.logInfo("CacheMonitor.run", "Wait for ModelEvent Or Timeout");

                        // if a model event occurred, process it
                        synchronized (m_llModelEventQueue)
                        {
                            if (m_llModelEventQueue.size() > 0)
                            {
                                Trace.logInfo("CacheMonitor.run", "New Model Event coming...");
                                eventType = (DBEventType) m_llModelEventQueue.removeFirst();
                                // The flag stays true until a load succeeds; while it is true,
                                // queued hints are not collected.
                                m_bPerformInitialize = true;
                            }
                        }
                    }
                }

                try
                {
                    try
                    {

                        // This branch runs only when an event was taken from the queue on this
                        // pass; after a Throwable that event is queued again for the next pass.
                        if (m_bPerformInitialize && eventType != null)
                        {
                            loadDataToCache(eventType);
                            // Threads waiting on CacheHandler.class are released only after the
                            // load has finished, whether it succeeded or not, because
                            // loadDataToCache catches its own exceptions.
                            m_bPerformInitialize = false;
                            // notify that the Cache.loadData method finished
                            synchronized (CacheHandler.class)
                            {
                                //Send notification across anyone that waits on CacheHandler instance the loadData has finished!!!
                                CacheHandler.class.notifyAll();
                            }
                        }
                        else
                        {
                            if (llNotificationHintsList.size() > 0)
                            {
                                // Observable drops notifyObservers unless setChanged was called
                                // first.
                                m_instance.setChanged();
                                // actually send the notifications
                                m_instance.notifyObservers(llNotificationHintsList);
                            }
                        }
                    }
                    catch (Throwable thr)
                    {
                        // Any Throwable, Errors included, is caught here so the thread never dies.
                        Trace.logError("CacheHandler$Cache:run",
                                "Caught throwable, error In Thread, cache will be reinitialized", thr);

                        m_bPerformInitialize = false;
                        if (eventType != null)
                        {
                            synchronized (m_llModelEventQueue)
                            {
                                m_llModelEventQueue.addLast(eventType);
                            }
                        }

                        try
                        {
                            Trace.logError("CacheHandler$Cache:run",
                                    "Sleeping a bit before running again after catching throwable");
                            Thread.sleep(SLEEP_TIME_ON_ERROR);
                        }
                        catch (InterruptedException ie)
                        {
                            Trace.logInfo("CacheHandler$Cache:run", "Sleep interrupted");
                        }
                    }
                }
                finally
                {
                }
            }
        }

        private boolean isTimeToSendNotifications()
        {
            // Example: if the oldest hint was queued 400 ms ago, this returns false and
            // getMaxWaitTime gives 600 ms.
            long lElapsedTime = System.currentTimeMillis() - m_lOldestNotificationTime;
            if (lElapsedTime >= DELAY_BETWEEN_SENDING_NOTIFICATIONS)
                return true;
            return false;
        }

        private void waitForModelEventOrTimeout()
        {
            synchronized (m_llModelEventQueue)
            {
                // if we have waiting model events, we can't wait any longer
                if (m_llModelEventQueue.size() > 0)
                    return;

                // Zero or negative means the batch delay has already passed, or
                // m_lOldestNotificationTime is stale.
                long lMaxWaitTime = getMaxWaitTime();
                // if there is no maxWaitTime, then either there are no notifications
                // waiting or there is something wrong and we want to wait until
                // we get a new model event command
                if (lMaxWaitTime <= 0)
                {
                    // if we have no waiting notifications, then we can
                    // wait for an infinite amount of time
                    if (!isNotificationQueueEmpty())
                        return;

                    // Object.wait(0) waits until notify with no timeout.
                    lMaxWaitTime = 0;
                }

                try
                {
                    // Both notify calls on this lock come from handleCacheLoadEvent. A hint added
                    // by notificationEvent notifies the other queue and so does not wake this
                    // wait.
                    m_llModelEventQueue.wait(lMaxWaitTime);
                }
                catch (InterruptedException ie)
                {
                    // it should be unclear if InterruptedException being
                    // thrown here is a real error or not, possibly it could
                    // mean that we need to regather our wait time and loop
                    // again, but it should not mean that we have to die, so
                    // we don't log an error here
                }
            }
        }

        private long getMaxWaitTime()
        {
            long lElapsedTime = System.currentTimeMillis() - m_lOldestNotificationTime;
            return DELAY_BETWEEN_SENDING_NOTIFICATIONS - lElapsedTime;
        }

        private void notificationEvent(ObserverHint observerHint)
        {
            // Hints that arrive during a cache load are dropped, not queued.
            if (!m_bDisableNotificationQueue)
            {
                synchronized (m_llNotificationQueue)
                {
                    m_llNotificationQueue.addLast(observerHint);
                    // No thread waits on this monitor in the shown code.
                    m_llNotificationQueue.notify();
                    if (m_llNotificationQueue.size() == 1)
                        m_lOldestNotificationTime = System.currentTimeMillis();
                }
            }
        }

        private boolean isNotificationQueueEmpty()
        {
            synchronized (m_llNotificationQueue)
            {
                return m_llNotificationQueue.isEmpty();
            }
        }

        /**
         * Called by ServiceEventManager. It queues the event and wakes the monitor if it is
         * waiting.
         */
        public void handleCacheLoadEvent(DBEventType eventType)
        {
            Trace.logInfo("CacheMonitor.handleCacheLoadEvent", "Get Event notification Eventype { " + eventType.name()
                    + " }");
            synchronized (m_llModelEventQueue)
            {
                m_llModelEventQueue.addLast(eventType);
                m_llModelEventQueue.notify();
            }
        }

        public void handleCacheShutdownCacheEvent()
        {

        }

        /**
         * Blocks until every model class has been loaded one by one on a single-thread executor.
         * It always ends by firing Initialized and queuing a CACHE_INITIALIZED hint, even when
         * loading fails.
         */
        private void loadDataToCache(DBEventType eventType) throws java.sql.SQLException
        {
            // Set before the queues are cleared, so no hint can slip in while the load runs.
            m_bDisableNotificationQueue = true;
            try
            {

                synchronized (m_llModelEventQueue)
                {
                    // Events queued before this point are dropped; the load about to run covers
                    // them.
                    m_llModelEventQueue.clear();
                }
                synchronized (m_llNotificationQueue)
                {
                    m_llNotificationQueue.clear();
                }

                Trace.logInfo("CacheMonitor", "Start load data to cache!");

                // Each name must match a class com.valtarex.dsview.server.model.Abstract<name> that
                // has a static loadData(DBEventType) method.
                String[] modelClasses =
                {"AuditLogEntry", "AuthServer", "Certificate", "DBaseVersion", "Domain", "DomainLicense", "DSViewServer", "EmailNotification", "EmailNotificationExtension", "FileRecord",
                        "HiddenUnitMapping", "IntAuthenticationEntry", "LicenseKey", "KVMProfile", "LocalScheduledTaskInfo", "NmmDefinition", "NmmDSViewServerMapping", "PropertyTable",
                        "ScheduledTask", "Service", "Settings", "SiteLocDept", "SyslogFileRecord", "TrustStoreEntry", "TypeMapping", "TypeOwner", "Unit", "UnitCategoryMappings",
                        "UnitConnection", "UnitGroup", "UnitGroupMapping", "User", "UserGroup", "UserGroupMapping", "UnitLicense", "UserRight", "ViewTypeMapping", "Views"       };

                // Element for data sync.
                String[] modelClassesForSyn =
                {"Certificate", "AuditLogEntry","LicenseKey", "NmmDefinition", "NmmDSViewServerMapping", "ScheduledTask", "Settings", "TypeMapping", "TypeOwner", "Unit", "UnitCategoryMappings",
                        "UnitConnection", "UnitGroup", "UnitGroupMapping", "User", "UserGroup", "UserGroupMapping", "HiddenUnitMapping", "EmailNotification"};

                LinkedList<String> setPerformLoad = new LinkedList();
                for (String item : modelClassesForSyn)
                    setPerformLoad.add(item);

                LinkedList<String> setInitialLoad = new LinkedList();
                for (String item : modelClasses)
                    setInitialLoad.add(item);

                ExecutorService executor = Executors.newSingleThreadExecutor();
                Collection<Future<?>> futures = new LinkedList<Future<?>>();

                // Load partial root data.
                if (DBEventType.PerformReload.equals(eventType))
                {
                    Trace.logInfo("CacheHandler:loadDataToCache", "Start Perform Cache Reload ....");
                    for (String item : setPerformLoad)
                    {
                        Future f = executor.submit(new ModelClass(item, DBEventType.PerformReload));
                        futures.add(f);
                    }

                    setInitialLoad.removeAll(setPerformLoad);
                }

                Trace.logInfo("CacheHandler:loadDataToCache", "Start Perform Cache Initialize ...");
                for (String item : setInitialLoad)
                {
                    Future f = executor.submit(new ModelClass(item, DBEventType.PerformInitialize));
                    futures.add(f);
                }

                try
                {
                    // A Future.get failure is thrown so it is logged below. ModelClass catches its
                    // own exceptions, so one failing class does not stop the rest.
                    for (Future fut : futures)
                        fut.get();
                }
                catch (Exception ex)
                {
                    throw ex;
                }
                finally
                {
                    executor.shutdown();
                }

                Trace.logInfo("CacheMonitor", "Finish load data to cache!");
            }
            catch (Exception ex)
            {
                Trace.logError("CacheMonitor", "Execute Load Data Task error", ex);
            }
            //just send initialized event when cache is loaded or cache is reloaded
            finally
            {
                // Notifications are turned back on before the Initialized hint is queued,
                // otherwise notificationEvent would drop it.
                m_bDisableNotificationQueue = false;
                ModelEventManager.getInstance().fireDBChangeEvent(DBEventType.Initialized);
                notificationEvent(new ObserverHint(OBSERVER_HINT_CACHE_INITIALIZED, null));
            }
        }
    }

    /**
     * Extends Thread but is only run by the executor as a Runnable; it is never started as a
     * thread.
     */
    private static class ModelClass extends Thread
    {
        private String modelClassName = "";

        private DBEventType eventType = DBEventType.PerformInitialize;

        public ModelClass(String tModelClass, DBEventType eventType)
        {
            this.modelClassName = tModelClass;
            this.eventType = eventType;
        }

        public void run()
        {
            try
            {
                Class cl = Class.forName("com.valtarex.dsview.server.model.Abstract" + this.modelClassName);
                Method m = cl.getDeclaredMethod("loadData", new Class[] { DBEventType.class });
                // Null target: loadData must be static, or invoke fails and the error is only
                // logged.
                m.invoke(null, new Object[] { this.eventType });
            }
            catch (Exception e)
            {
                Trace.logError("InitializeDB", "Can not load " + this.modelClassName + " data! " + e);
            }
        }
    }
}
