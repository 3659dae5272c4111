/*
 * Replacement for the maker's com.valtarex.protocols.adsap2.Adsap2ConnectionPool (not served by any
 * registry): connected Adsap2Clients kept for reuse, keyed by Adsap2Key.
 */
package com.valtarex.protocols.adsap2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Adsap2ConnectionPool
{
    private static final Adsap2ConnectionPool m_instance = new Adsap2ConnectionPool();

    private final Map m_mapIdle = new HashMap();

    private Adsap2ConnectionPool()
    {
    }

    public static Adsap2ConnectionPool getInstance()
    {
        return m_instance;
    }

    /**
     * @param key the Adsap2Key of the appliance
     * @return a connected Adsap2Client
     */
    public Object borrowObject(Object key) throws Exception
    {
        synchronized (m_mapIdle)
        {
            List list = (List)m_mapIdle.get(key);
            if (list != null && !list.isEmpty()) return list.remove(list.size() - 1);
        }
        Adsap2Client client = new Adsap2Client((Adsap2Key)key);
        client.connect();
        return client;
    }

    public void returnObject(Object key, Object obj) throws Exception
    {
        if (!(obj instanceof Adsap2Client)) return;
        Adsap2Client client = (Adsap2Client)obj;
        if (key == null || !client.isConnected())
        {
            client.close();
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
            list.add(client);
        }
    }

    /**
     * Closes and drops the idle connections to this address.
     */
    public static void clearByAddress(String szAddress)
    {
        List listClosed = new ArrayList();
        synchronized (m_instance.m_mapIdle)
        {
            for (Iterator iter = m_instance.m_mapIdle.entrySet().iterator(); iter.hasNext();)
            {
                Map.Entry me = (Map.Entry)iter.next();
                if (szAddress.equals(((Adsap2Key)me.getKey()).getAddress()))
                {
                    listClosed.addAll((List)me.getValue());
                    iter.remove();
                }
            }
        }
        for (Iterator iter = listClosed.iterator(); iter.hasNext();)
        {
            ((Adsap2Client)iter.next()).close();
        }
    }
}
