/*
 * Replacement for the maker's com.valtarex.protocols.asmp.AsmpConnectionPool (not served by any
 * registry): established ASMP sessions kept for reuse, keyed by AsmpKey. A borrowed session is the
 * caller's until it is returned; a session that is no longer established is dropped.
 */
package com.valtarex.protocols.asmp;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AsmpConnectionPool
{
    /** Connect and request timeout of the pool's sessions, in milliseconds. */
    static final int TIMEOUT = 30000;
    /** Keep-alive interval of the pool's sessions, in milliseconds. */
    static final int KEEP_ALIVE = 60000;

    private static final AsmpConnectionPool m_instance = new AsmpConnectionPool();

    private final Map m_mapIdle = new HashMap();

    protected AsmpConnectionPool()
    {
    }

    public static AsmpConnectionPool getInstance()
    {
        return m_instance;
    }

    /**
     * @param key the AsmpKey of the appliance and credentials
     * @return an established ThreadAsmpSession
     * @throws Exception when no session can be established
     */
    public Object borrowObject(Object key) throws Exception
    {
        ThreadAsmpSession session = takeIdle(key);
        if (session != null) return session;
        session = create(key);
        try
        {
            session.startSession();
        }
        catch (IOException ioe)
        {
            session.stopThread();
            throw ioe;
        }
        if (session.getSessionStatus() != ThreadAsmpSession.STATUS_ESTABLISHED)
        {
            session.stopThread();
            throw new IOException("ASMP session to " + key + " was stopped");
        }
        return session;
    }

    /**
     * Gives a borrowed session back for reuse (it is ended when no longer established).
     */
    public void returnObject(Object key, Object obj) throws Exception
    {
        if (!(obj instanceof ThreadAsmpSession)) return;
        ThreadAsmpSession session = (ThreadAsmpSession)obj;
        if (key == null || session.getSessionStatus() != ThreadAsmpSession.STATUS_ESTABLISHED)
        {
            session.stopThread();
            return;
        }
        synchronized (m_mapIdle)
        {
            List list = (List)m_mapIdle.get(key);
            if (list == null)
            {
                list = new ArrayList();
                m_mapIdle.put(key, list);
            }
            list.add(session);
        }
    }

    /**
     * Ends and drops the idle sessions to this address (e.g. after its credentials changed).
     */
    public static void clearByAddress(String szAddress)
    {
        m_instance.clear(szAddress);
    }

    protected ThreadAsmpSession create(Object key) throws Exception
    {
        AsmpKey asmpKey = (AsmpKey)key;
        InetAddress address = InetAddress.getByName(asmpKey.getAddress());
        if (asmpKey.getUsername() != null)
            return new ThreadAsmpSession(address, true, TIMEOUT, asmpKey.getUsername(), asmpKey.getPassword());
        return new ThreadAsmpSession(address, true, true, TIMEOUT, TIMEOUT, KEEP_ALIVE, asmpKey.getPrivateKey(),
                asmpKey.getClientCertificate(), asmpKey.getApplianceCertificate(), 0, 0, false);
    }

    private ThreadAsmpSession takeIdle(Object key)
    {
        synchronized (m_mapIdle)
        {
            List list = (List)m_mapIdle.get(key);
            while (list != null && !list.isEmpty())
            {
                ThreadAsmpSession session = (ThreadAsmpSession)list.remove(list.size() - 1);
                if (session.getSessionStatus() == ThreadAsmpSession.STATUS_ESTABLISHED) return session;
                session.stopThread();
            }
            return null;
        }
    }

    protected void clear(String szAddress)
    {
        List listEnded = new ArrayList();
        synchronized (m_mapIdle)
        {
            for (Iterator iter = m_mapIdle.entrySet().iterator(); iter.hasNext();)
            {
                Map.Entry me = (Map.Entry)iter.next();
                if (szAddress.equals(addressOf(me.getKey())))
                {
                    listEnded.addAll((List)me.getValue());
                    iter.remove();
                }
            }
        }
        for (Iterator iter = listEnded.iterator(); iter.hasNext();)
        {
            ((ThreadAsmpSession)iter.next()).stopThread();
        }
    }

    protected String addressOf(Object key)
    {
        return ((AsmpKey)key).getAddress();
    }
}
