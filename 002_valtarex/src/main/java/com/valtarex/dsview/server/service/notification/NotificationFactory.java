package com.valtarex.dsview.server.service.notification;

/**
 * Gets notification instance
 */
public class NotificationFactory
{
    // Notification instance
    private static Notification m_instance = null;

    /**
     * Gets notification instance
     *
     * @return
     */
    public static synchronized Notification getNotification()
    {
        // Synchronized lazy creation, so every caller shares one Notification instance for the
        // life of the class.
        if (m_instance == null)
            m_instance = new Notification();
        return m_instance;
    }
}
