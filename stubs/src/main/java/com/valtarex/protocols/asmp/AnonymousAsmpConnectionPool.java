/*
 * Replacement for the maker's com.valtarex.protocols.asmp.AnonymousAsmpConnectionPool (not served
 * by any registry): reusable anonymous (not logged in as anybody) secure ASMP sessions, keyed by
 * the appliance address. Its observers are told (with the session as argument) when one of its
 * sessions changes status, e.g. when an appliance stops answering.
 */
package com.valtarex.protocols.asmp;

import java.net.InetAddress;
import java.util.Observable;
import java.util.Observer;

public class AnonymousAsmpConnectionPool extends AsmpConnectionPool
{
    private static final AnonymousAsmpConnectionPool m_instance = new AnonymousAsmpConnectionPool();
    private static final Notifier m_notifier = new Notifier();

    private AnonymousAsmpConnectionPool()
    {
    }

    public static AsmpConnectionPool getInstance()
    {
        return m_instance;
    }

    public static void addObserver(Observer observer)
    {
        m_notifier.addObserver(observer);
    }

    public static void deleteObserver(Observer observer)
    {
        m_notifier.deleteObserver(observer);
    }

    public static void clearByAddress(String szAddress)
    {
        m_instance.clear(szAddress);
    }

    /**
     * @param key the appliance address (String)
     */
    protected ThreadAsmpSession create(Object key) throws Exception
    {
        ThreadAsmpSession session = new ThreadAsmpSession(InetAddress.getByName((String)key), true, true, TIMEOUT,
                TIMEOUT, KEEP_ALIVE, (java.security.PrivateKey)null, null, null, 0, 0, false);
        session.addObserver(m_notifier);
        return session;
    }

    protected String addressOf(Object key)
    {
        return (String)key;
    }

    /**
     * Passes the status changes of the pool's sessions on to the pool's observers.
     */
    private static class Notifier extends Observable implements Observer
    {
        public void update(Observable o, Object arg)
        {
            setChanged();
            notifyObservers(arg);
        }
    }
}
