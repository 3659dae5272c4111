package com.valtarex.dsview.server.service.notification;

/**
 * Notification and action module calls this listener when a filter match action from event. This listener
 * is configured for filter
 */
public interface NotificationListener
{
    /**
     * When notification and action module matches the filter with event, this method is called
     * 
     * @param data
     * @param filter
     */
    public void notification(Object data, Filter filter);
}
