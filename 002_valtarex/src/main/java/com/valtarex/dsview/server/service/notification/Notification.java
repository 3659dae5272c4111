package com.valtarex.dsview.server.service.notification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.valtarex.lib.debug.Trace;

/**
 * Entry point for using notification framework
 */
public class Notification
{
    // last used filter id
    private static long m_lastFilterId = 0;

    // Map that holds the NotificationSet
    private Map m_Notifications = Collections.synchronizedMap(new HashMap());

    // Map that holds unassinged filters
    private Map m_unAssignedFilters = Collections.synchronizedMap(new HashMap());

    // Protected constructor
    protected Notification()
    {
    }

    /**
     * Registers filter with notification from evaluator
     * 
     * @param filter
     * @throws NotificationException
     */
    public void registerFilter(Filter filter) throws NotificationException
    {
        // Checked first, so a filter without a listener is rejected before it takes an id or
        // reaches any list.
        if (filter.getListener() == null)
            throw new NotificationException("No listener configured for filter "+filter.getDataId(), NotificationException.NOT_CONFIGURED);

        // Assign an id to filter
        filter.setId(getNextFilterId());

        // Get the data id from filter. This is used to get the NotificationSet from Map
        String szDataId = filter.getDataId();

        // The lookup and the later put are separate calls on the synchronized map, so two threads
        // registering the same new data id at once may each create a list and one list can be
        // lost.
        NotificationSet notificationSet = (NotificationSet)m_Notifications.get(szDataId);
        if (notificationSet == null)
        { // We do not have a evaluator for this data type, so put it in a filter queue till we have a evaluator
            // Get the list from unassinged config filters
            List unAssignedList = (List)m_unAssignedFilters.get(szDataId);
            if (unAssignedList == null)
            { // Since there is no list for this filter type, so create one
                unAssignedList = new ArrayList();
                m_unAssignedFilters.put(szDataId, unAssignedList);
            }

            // Add filter to unassigned list
            unAssignedList.add(filter);
            
            // A parked filter is not checked with isValidFilter here; that happens only when an
            // evaluator for its data id is registered.
            return;
        }

        // Check if the filter config is proper
        if (!notificationSet.getEvaluator().isValidFilter(filter))
            throw new NotificationException("Invalid filter", NotificationException.INVALID_FILTER);

        notificationSet.addFilter(filter);
    }

    /**
     * Removes filter from evaluator
     * 
     * @param filter
     */
    public void unregisterFilter(Filter filter)
    {
    	// Get the data id from filter. This is used to get the NotificationSet from Map
        String szDataId = filter.getDataId();

        NotificationSet notificationSet = (NotificationSet)m_Notifications.get(szDataId);
        if (notificationSet == null)
        { // We do not have a evaluator for this data type, so check in the unassigned filter list
            List unAssignedList = (List)m_unAssignedFilters.get(szDataId);
            if (unAssignedList != null)
            {
                // Removal uses the filter's equals, so a filter that is equal but a different
                // object can remove this one.
                unAssignedList.remove(filter);
                // The empty list is dropped so the map keeps no stale entries for data ids with no
                // waiting filters.
                if (unAssignedList.size() <= 0)
                    m_unAssignedFilters.remove(szDataId);
            }
            
            return;
        }

        notificationSet.removeFilter(filter);
    }

    /**
     * Gets the next filter id. This method will make sure it generates unique id
     *
     * @return
     */
    private synchronized static String getNextFilterId()
    {
        // Ids start at "1" and rise by one for every registration across all instances, never
        // reused; synchronized on the class so two filters never share an id.
        m_lastFilterId++;
        return String.valueOf(m_lastFilterId);
    }

    /**
     * Register evaluator for data
     * 
     * @param evaluator
     * @throws NotificationException
     */
    public void registerEvaluator(Evaluator evaluator) throws NotificationException
    {
    	String szDataId = evaluator.getDataId();
        // Throws on a second evaluator for the same data id, so any parked filters stay parked for
        // the first one.
        if (m_Notifications.get(szDataId) != null)
            throw new NotificationException("Evaluator already registered " + evaluator.getDataId(),
                    NotificationException.DUPLICATE_EVALUATOR);

        // Create a new notification set
        NotificationSet notificationSet = new NotificationSet(evaluator);
        // The set is published before the parked filters are moved, so data added in between is
        // dropped by addData while the set has no filters.
        m_Notifications.put(szDataId, notificationSet);

        List unAssignedList = (List)m_unAssignedFilters.remove(szDataId);
        if (unAssignedList != null)
        {
            Iterator iter = unAssignedList.iterator();
            while (iter.hasNext())
            {
                Filter filter = (Filter)iter.next();
                // Parked filters that fail validation are silently discarded here; they are
                // already gone from the unassigned map and receive no error.
                if (notificationSet.getEvaluator().isValidFilter(filter))
                 notificationSet.addFilter(filter);
            }
        }
    }

    /**
     * Unregister a evaluator
     * 
     * @param evaluator
     */
    public void unregisterEvaluator(Evaluator evaluator)
    {
        // Lookup is by data id only, so any evaluator object with the same data id removes the
        // registered set. Its filters are dropped with it and are not parked again.
        NotificationSet notificationSet = (NotificationSet)m_Notifications.remove(evaluator.getDataId());
        if (notificationSet != null)
            notificationSet.stopProcessing();

    }

    /**
     * Adds data to notification
     * 
     * @param data
     */
    public void addData(Object data) throws NotificationException
    {

    	// Get the data's class name from data
        String szDataId = data.getClass().getName();

        // Get notification set
        NotificationSet notificationSet = (NotificationSet)m_Notifications.get(szDataId);
        // Data ids are fully qualified class names, so a subclass instance does not reach an
        // evaluator registered for its superclass.
        if (notificationSet == null)
            throw new NotificationException("Support for data not configured " + szDataId, NotificationException.NOT_CONFIGURED);

        // Add to set processing list
        notificationSet.addData(data);
    }

    /**
     * Evaluates the data against the configured filters
     *
     */
    private static class NotificationSet implements Runnable
    {
        // System Event evaluator associated with this set. The fiters in this set will contain evaluator id associated with this evaluator
        private Evaluator m_evaluator;

        // System Event filter list
        private List m_filterList = new ArrayList();

        // Flag that returns true if the filter list has changed in last iteartion
        private boolean m_bfilterListChanged = true;

        // Active filter list
        private List m_activeFilterList = null;

        // Data to process. This queue holds data that is waiting to be evaluated
        private LinkedList m_dataList = new LinkedList();

        // Flag to process the thread
        private boolean m_bTerminate = false;

        /**
         * Private constructor
         *
         * @param evaluator
         */
        private NotificationSet(Evaluator evaluator)
        {
            m_evaluator = evaluator;

            // Each set owns one low-priority daemon thread, so listeners run off the caller's
            // thread and a stuck listener blocks only this data id.
            Thread thread = new Thread(this);
            thread.setName("NotificationSet for " + evaluator.getDataId());
            thread.setDaemon(true);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }

        /**
         * Gets the data id for this notification set
         *
         * @return
         */
        public String getDataId()
        {
            return m_evaluator.getDataId();
        }

        /**
         * Gets the evaluator associated with this evaluatorset
         *
         * @return
         */
        public Evaluator getEvaluator()
        {
            return m_evaluator;
        }

        /**
         * Adds new filter
         *
         * @param filter
         */
        public void addFilter(Filter filter)
        {
            synchronized(m_filterList)
            {
                m_filterList.add(filter);
                m_bfilterListChanged = true;
            }
        }

        /**
         * Removes filter from filter list
         *
         * @param filter
         */
        public void removeFilter(Filter filter)
        {
            synchronized(m_filterList)
            {
                m_filterList.remove(filter);
                m_bfilterListChanged = true;
            }
        }

        /**
         * Adds data to list for processing
         *
         * @param data
         */
        public void addData(Object data)
        {
            // Read without the filter lock, so data added while the list is empty, or during a
            // concurrent addFilter, is dropped and not queued.
            if (m_filterList.size() <= 0)
                return;

            synchronized(m_dataList)
            {
                m_dataList.addLast(data);
                m_dataList.notify();
            }
        }

        /**
         * Stops processing 
         */
        public void stopProcessing()
        {
            // Written outside the lock and not volatile; the notify under the lock wakes a waiting
            // thread so it checks the flag again.
            m_bTerminate = true;
            synchronized(m_dataList)
            {
        	    m_dataList.notify();
            }
        }

        /**
         * The monitor thread startup
         */
        public void run()
        {
            Filter filter;
            Object data = null;
            Iterator iter;

            // Queued data left when the flag is set is never evaluated.
            while(!m_bTerminate)
            {
                data = null;
                synchronized(m_dataList)
                {
                    // If the wait returns with nothing queued, data stays null and the loop checks
                    // the terminate flag again.
                    if (m_dataList.size() > 0)
                        data = m_dataList.removeFirst();
                    else
                    {
                        try
                        {
                            m_dataList.wait();
                        }
                        catch (InterruptedException ie) {}
                    }
                }

                if(data != null)
                {
                    synchronized(m_filterList)
                    {
                        // The snapshot is rebuilt only after a change, so listeners are called
                        // without holding the filter lock and register or remove calls made during
                        // a notification cannot break the iteration.
                        if (m_bfilterListChanged)
                        { // Fitler list was changed in last iteartion
                            m_activeFilterList = new ArrayList();
                            m_activeFilterList.addAll(m_filterList);
                            m_bfilterListChanged = false;
                        }
                    }

                    iter = m_activeFilterList.iterator();
                    while(iter.hasNext())
                    {
                        filter = (Filter)iter.next();
                        if (filter.match(data))
                        {
                            //TODO: The datatype may need to be checked here too
                            NotificationListener listener = filter.getListener();
                            // Runtime exceptions from a listener are caught, so one throwing
                            // listener does not end this set's thread.
                            try
                            {
                                listener.notification(data, filter);
                            }
                            catch (RuntimeException re)
                            {
                                Trace.logError("Notification$NotificationSet:run", "Listener failed!", re);
                            }
                        }
                    } //while filter
                } //if data not null
            } //while not kill
        } //run
    } //Class NotificationSet
}
