/*
 * Starts and stops the notification pipeline and turns model changes into notification data.
 * Startup gets the shared Notification from NotificationFactory, registers a
 * ServerPropertiesEvaluator and starts a SettingsMonitor; Shutdown stops the monitor and
 * unregisters evaluators by data id. SettingsMonitor queues Settings, Unit and UnitConnection
 * events from the raising thread, and its one daemon thread turns each into a properties object
 * passed to Notification.addData, which routes it by class name to an evaluator's thread.
 */
package com.valtarex.dsview.server.service.notification;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.notification.emailconfig.EmailConfigEvaluator;
import com.valtarex.dsview.server.service.notification.powermanagement.PowerManagementEvaluator;
import com.valtarex.dsview.server.service.notification.properties.ServerProperties;
import com.valtarex.dsview.server.service.notification.properties.ServerPropertiesEvaluator;
import com.valtarex.dsview.server.service.notification.unitConnectionNotification.UnitConnectionProperties;
import com.valtarex.dsview.server.service.notification.unitConnectionNotification.UnitConnectionPropertiesEvaluator;
import com.valtarex.dsview.server.service.notification.unitNotification.UnitProperties;
import com.valtarex.dsview.server.service.notification.unitNotification.UnitPropertiesEvaluator;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.LinkedList;


public class NotificationService
{    
	private final static String TRACE_CONTEXT = "NotificationService";
    private static NotificationService m_notificationServiceInstance;
    private static Notification m_notificationInstance;

    private SettingsMonitor m_SettingsMonitor;
    private ServerPropertiesEvaluator m_ServerPropertiesEvaluator;

    public static class Startup implements Runnable
    {
        public void run()
        {
            // m_notificationInstance acts as the started marker: a second Startup run does nothing
            // until Shutdown clears it.
            if (m_notificationInstance == null)
            {
                Trace.logInfo(TRACE_CONTEXT, "Creating Notification");

                m_notificationInstance = NotificationFactory.getNotification();
                m_notificationServiceInstance = new NotificationService();
                m_notificationServiceInstance.setup();

                Trace.logInfo(TRACE_CONTEXT, "Created");
            }
        }
    } //class Startup

    public static class Shutdown implements Runnable
    {
        public void run()
        {

            // Shutdown before any Startup does nothing; afterwards the field is null again, so a
            // later Startup reruns setup against the same factory singleton.
            if (m_notificationInstance != null)
            {
                Trace.logInfo(TRACE_CONTEXT, "Stopping Notification");

                m_notificationServiceInstance.teardown();
                m_notificationInstance = null;

                Trace.logInfo(TRACE_CONTEXT, "Stopped");
            }
        }
    } //class Shutdown

    protected void setup()
    {
        Notification notification = NotificationFactory.getNotification();

        //Register ServerProperties event
        m_ServerPropertiesEvaluator = new ServerPropertiesEvaluator();
        // registerEvaluator starts the evaluator's processing thread and attaches any filters
        // queued earlier under its data id; a repeat registration for the same id fails with
        // DUPLICATE_EVALUATOR and is only logged here.
        try
        {
            notification.registerEvaluator(m_ServerPropertiesEvaluator);
        }
        catch (NotificationException ne)
        {
            Trace.logError(TRACE_CONTEXT, "Problem registering evaluator", ne);
        }

        m_SettingsMonitor = new SettingsMonitor();
    }

    protected void teardown()
    {
        // Stopping the monitor first ends its queueing of model events; its thread exits at its
        // next check of the stop flag.
        m_SettingsMonitor.stopMonitor();

        Notification notification = NotificationFactory.getNotification();

        // unregisterEvaluator looks the set up only by getDataId(), so a newly built evaluator
        // finds the set registered under that id; an id with no registered set is ignored.
        notification.unregisterEvaluator(m_ServerPropertiesEvaluator);
        EmailConfigEvaluator emailConfigEvaluator = new EmailConfigEvaluator();
        notification.unregisterEvaluator(emailConfigEvaluator);
        UnitPropertiesEvaluator unitEvaluator = new UnitPropertiesEvaluator();
        notification.unregisterEvaluator(unitEvaluator);
        UnitConnectionPropertiesEvaluator ucEvaluator = new UnitConnectionPropertiesEvaluator();
        notification.unregisterEvaluator(ucEvaluator);
        PowerManagementEvaluator pme = new PowerManagementEvaluator();
        notification.unregisterEvaluator(pme);
    }

    /**
     * This class provides a listener for Settings, Unit, and UnitConnection.
     */
    private static class SettingsMonitor
    implements Runnable, ModelListener
    {
        // Queue of model events, stored as class, oid and event triples
        private LinkedList llQueue = new LinkedList();
        private boolean m_bStopMonitor = false;
        private long sequenceID = 0;
        
	    /**
	     * Listeners are added before the thread starts; events that arrive in between simply wait
	     * in the queue.
	     */
	    public SettingsMonitor()
	    {
	    	// boot up thread
        	Settings.addModelListener(this);
            Unit.addModelListener(this);
            UnitConnection.addModelListener(this);

            Thread thread = new Thread(this);
            thread.setName("Settings Monitor");
            thread.setDaemon(true);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
	    }
	    
    	private long generateSequence()
    	{
    		// Post-increment, so the first property object gets 0 and the next 1; only events that
    		// actually produce an object use up a number.
    		return sequenceID++;
    	}

		public void stopMonitor() 
		{
	       // The flag is set under the queue lock so the waiting run loop, which tests it under
	       // the same lock, wakes and sees it.
	       synchronized (llQueue)
	        {
	            m_bStopMonitor = true;
	            llQueue.notify();
	        }
			Settings.removeModelListener(this);
            Unit.removeModelListener(this);
            UnitConnection.removeModelListener(this);
		}
	
	    /**
	     * Thread implementation of new monitor thread
	     */
	    public void run()
	    {
	    	Class clazz = null;
	    	Long lOid = null;
	    	String szEvent = null;
	    	Object propertyObj;

	        while(true)
	        {
	        	clazz = null;
	        	lOid = null;
	        	szEvent = null;

	            synchronized (llQueue)
		        {
	                // A loop rather than one check, so a wakeup with an empty queue and no stop
	                // request just waits again.
	                while(llQueue.size() == 0 && !m_bStopMonitor)
	                {
                        try
                        {
                            llQueue.wait();	
                        }
                        catch (InterruptedException ie) {}
	                }
	
	                // Stopping takes priority: events still queued are discarded.
	                if(m_bStopMonitor)
	                	return;
	                
	                // Each event is three entries in fixed order; modelEvent adds them under one
	                // lock, so these removals always take one whole event.
	                clazz = (Class)llQueue.removeFirst();
	                lOid = (Long)llQueue.removeFirst();
	                szEvent = (String)llQueue.removeFirst();
                	propertyObj = null;
		        }

	            
	            try
	            {
	            	// An update of the Settings named SystemServer that has a server yields
	            	// ServerProperties; an update of any other Settings attached to a unit yields
	            	// UnitProperties for the Settings oid; other Settings events produce nothing.
	            	if(clazz  == Settings.class)
	            	{
	            		if(szEvent.equals(ModelListener.EVENT_UPDATE))
	            		{
	            			Settings settings = Settings.find(lOid.longValue());

	            			if("SystemServer".equals(settings.getName()))
	            			{
	            				DSViewServer server = settings.getDSViewServer();
	            				if(server != null)
	            				{
	            					// System server settings changed, so create serverProperties object
	                                propertyObj = new ServerProperties(server, settings, generateSequence());
	            				}
	            			}
	            			else
	            			{
	            				Unit unit = settings.getUnit();
	            				if(unit != null)
	            				{
	            					propertyObj = new UnitProperties(lOid, szEvent, generateSequence());
	            				}
	            			}
	            		}
	            	}
	            	else if(clazz  == Unit.class)
                	{
                        // Every Unit event, of any kind, becomes UnitProperties, and every
                        // UnitConnection event becomes UnitConnectionProperties.
                        propertyObj = new UnitProperties(lOid, szEvent, generateSequence());
                	}
	            	else if(clazz  == UnitConnection.class)
                	{
	            		propertyObj = new UnitConnectionProperties(lOid, szEvent, generateSequence());
                	}
	            	
	            	// addData throws NOT_CONFIGURED when no evaluator is registered for the
	            	// object's class name; that exception is caught below without logging.
	            	if(propertyObj != null)
	            	{
	            		Notification notification = NotificationFactory.getNotification();
	            		notification.addData(propertyObj);
	            	}
	            }
	            catch (SQLException sqlException) 
	            {
	                Trace.logError("NotificationService$SettingsMonitor:run",
	            		"Problem getting data", sqlException);
				} 
			    catch (NotificationException ne) 
			    {
				} 
	            catch (Throwable t)
	            {
					// Catching everything keeps the monitor thread alive, so a failing event is
					// logged and the loop moves on.
					Trace.logError("NotificationService$SettingsMonitor:run", "Error In Thread", t);
	            }
	        }
	    }
	
	    /**
	     * This method is used to add to the queue
	     */
	    public void modelEvent(Class clazz, long lOid, String szEvent)
	    {
	        // Runs on the thread that raised the model event and only queues the triple, leaving
	        // all processing to the monitor thread.
	        synchronized(llQueue)
	        {	
	            llQueue.addLast(clazz);
	            llQueue.addLast(new Long(lOid));
	            llQueue.addLast(szEvent);
	            llQueue.notify();
	        }
	    }
    } 
}
