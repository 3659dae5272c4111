/*
 * Ties one encrypted Credential to the session ids that use it, so the cache can tell when a user
 * has no live sessions left. setSessionId adds an id only once, ignoring duplicates.
 * removeSessionId drops a single id, and resync drops each id for which SessionMonitor no longer
 * returns a session. count then reports how many ids remain, and CachedCredential evicts the user
 * when it reaches zero.
 */
package com.valtarex.dsview.server.service.cachedcredentialservice;

import com.valtarex.dsview.server.util.SessionMonitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserCredential
{
    private final List<String> m_sessionList = new ArrayList<String>();
    private Credential m_credential;
    
    public UserCredential(byte[] abyUserName, byte[] abyPassword, String szSessionId)
    {
        m_credential = new Credential(abyUserName, abyPassword);
        setSessionId(szSessionId);
    }
    
    void setSessionId(String szSessionId)
    {
        synchronized(m_sessionList)
        {
            if (!m_sessionList.contains(szSessionId))
                m_sessionList.add(szSessionId);
        }
    }
    
    /**
     * Dead ids are gathered first and removed afterwards, because removing them inside the loop
     * would invalidate the list iterator.
     */
    void resync()
    {
        List<String> removeList = new ArrayList<String>();
        for (Iterator<String> iter = m_sessionList.iterator(); iter.hasNext();)
        {
            String szId = iter.next();
            Object session = SessionMonitor.getSession(szId);
            if (session == null)
            {
               removeList.add(szId);
            }
        }
        for (Iterator<String> iter = removeList.iterator(); iter.hasNext();)
        {
            String szId = iter.next();
            removeSessionId(szId);
        }
    }
    
    void removeSessionId(String szSessionId)
    {
        synchronized(m_sessionList)
        {
            if (m_sessionList.contains(szSessionId))
                m_sessionList.remove(szSessionId);
        }       
    }
    
    int count()
    {
        return m_sessionList.size();
    }
    
    public Credential getCredential()
    {
        return m_credential;
    }
}
