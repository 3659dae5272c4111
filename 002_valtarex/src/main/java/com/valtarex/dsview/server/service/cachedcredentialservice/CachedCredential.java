/*
 * Keeps an in-memory cache of each user's name and password, encrypted with one DES key that is
 * generated when the class loads, together with the session ids that use them. addCredential
 * encrypts and stores a user's entry, or adds a session to an existing one. getUserCredential
 * decrypts the entry back into a map. Users are evicted when removeUserSession or the hourly
 * resync pass leaves them with no sessions. All state is static, so every instance returned by
 * getInstance shares the same cache and key.
 */
package com.valtarex.dsview.server.service.cachedcredentialservice;

import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class CachedCredential
{
    /**
     * Started once by the static initializer; it runs resyncCredentials, then sleeps, and repeats
     * without end, logging any error and carrying on.
     */
    private static class ResyncThread extends Thread
    {
        /**
         * Pause between passes in milliseconds: 3600 * 1000 = 3,600,000 ms, which is one hour.
         */
        long m_lDelay = 3600 * 1000;
        @Override
        public void run()
        {
            while (true)
            {
                try
                {
                    // getInstance builds a new object, but the maps are static, so this pass works
                    // on the shared cache.
                    CachedCredential.getInstance().resyncCredentials();
                }
                catch (Exception e)
                {
                    Trace.logError(TRACE_CONTEXT, "resyncCredentials", e);
                }
                try
                {
                    // An interrupt during the sleep is caught and ignored, so the loop simply
                    // starts its next pass.
                    Thread.sleep(m_lDelay);
                }
                catch (InterruptedException e)
                {
                    
                }
            }
        }
    }
    
    private static final String TRACE_CONTEXT = "CacheCredentialService";

    /**
     * Maps each User to its UserCredential; the add, remove and lookup methods lock on this map
     * itself.
     */
    private static final Map m_cacheMap = new HashMap();
    /**
     * Holds only the encoded bytes of the DES key, stored under SECRET_KEY; getSecretKey rebuilds
     * a key object from them on every call.
     */
    private static final Map m_keysMap = new HashMap();
    private static Key m_secretKey = null;
    
    private static final String SECRET_KEY = "avctSecretKey";

    public static final String ALLOW_ACCESS_CREDENTIAL_CACHE = "ALLOW_ACCESS_CREDENTIAL_CACHE";
    
    /**
     * If DES is unavailable, the error is logged and m_keysMap stays empty, so getSecretKey
     * returns null. addCredential then gets null from encryption and stores nothing, and
     * getUserCredential returns an empty map.
     */
    static
    {
        try
        {
            KeyGenerator kg = KeyGenerator.getInstance("DES");
            Key key = kg.generateKey();
            m_secretKey = key;
            m_keysMap.put(SECRET_KEY, key.getEncoded());
        }
        catch (NoSuchAlgorithmException nsae)
        {
            Trace.logError(TRACE_CONTEXT, nsae.getMessage());
        }
        // The resync thread starts even when key generation failed.
        ResyncThread thread = new ResyncThread();
        thread.start();
    }
    
    /**
     * Users are collected first and removed in a second loop, because removing from m_cacheMap
     * while iterating its key set would break the HashMap iterator.
     */
    private void resyncCredentials()
    {
        List removeList = new ArrayList();
        for (Iterator iter = m_cacheMap.keySet().iterator(); iter.hasNext();)
        {
            User aUser = (User) iter.next();
            UserCredential userCredential = (UserCredential) m_cacheMap.get(aUser);
            // Drops session ids that SessionMonitor no longer knows, so a user whose sessions all
            // ended reaches count zero.
            userCredential.resync();
            if (userCredential.count() == 0)
                removeList.add(aUser);
        }
        
        for (Iterator iter = removeList.iterator(); iter.hasNext();)
        {
            User aUser = (User) iter.next();
            removeCredential(aUser);
        }
    }

    /**
     * Only the first call for a user encrypts and stores the name and password; later calls just
     * add the session id and keep the stored password even if szPassword differs. A null password
     * makes encryption return null, so no entry is created.
     */
    public void addCredential(User user, String szPassword, String szSessionId) throws Exception
    {
        //using synchronized here so that only one thread creates the UserCredential for a user
        synchronized (m_cacheMap)
        {
            UserCredential userCredential = (UserCredential) m_cacheMap.get(user);
            if (userCredential == null)
            {
                byte[] abyName = CachedCredentialServiceKeyHelper.encryptStringData(getSecretKey(),
                        user.getName());
                byte[] abyPassword = CachedCredentialServiceKeyHelper.encryptStringData(
                        getSecretKey(), szPassword);
                if (abyName != null && abyPassword !=null)
                {
                    userCredential = new UserCredential(abyName, abyPassword, szSessionId);
                    m_cacheMap.put(user, userCredential);
                }
            }
            else
            {
                userCredential.setSessionId(szSessionId);
            }
        }
        // The returned map is discarded; the call still decrypts the stored entry, so a decryption
        // failure surfaces as an exception from addCredential.
        getUserCredential(user);
    }

    /**
     * Returns null when the key bytes are missing or the rebuild throws, after logging the error.
     */
    public SecretKey getSecretKey()
    {
        SecretKey secretKey = null;
        byte[] abyKey = (byte[])m_keysMap.get(SECRET_KEY);
        if (abyKey != null)
        {
            try
            {
                secretKey = CachedCredentialServiceKeyHelper.generateDESSecretKey(abyKey);
            }
            catch (Exception e)
            {
               e.printStackTrace();
               Trace.logError(TRACE_CONTEXT, e.getMessage());
            }
        }
        
        return secretKey;
    }

    /**
     * Drops the whole entry no matter how many sessions it still lists.
     */
    public void removeCredential(User user)
    {
        if (user == null)
            return;
        //using synchronized here because for example removing user credential in m_cacheMap
        synchronized (m_cacheMap)
        {
            if (m_cacheMap.containsKey(user))
            {
                m_cacheMap.remove(user);
            }
        }
    }
    
    /**
     * Removes one session, and evicts the entry only when none remain: with sessions A and B,
     * removing A leaves count 1 and keeps the entry, and removing B then evicts it.
     */
    public void removeUserSession(User user, String szSessionId)
    {
        if (user == null || szSessionId == null)
            return;
        synchronized (m_cacheMap)
        {
            if (m_cacheMap.containsKey(user))
            {
                UserCredential userCredential = (UserCredential) m_cacheMap.get(user);
                userCredential.removeSessionId(szSessionId);
                if (userCredential.count() == 0)
                {
                    m_cacheMap.remove(user);
                }
            }
        }        
    }
    /**
     * True only when an entry exists with at least one session; the count is read after the lock
     * is released.
     */
    public boolean isActiveUser(User user)
    {
        if (user == null)
            return false;        
        UserCredential userCredential = null;
        synchronized (m_cacheMap)
        {
            userCredential = (UserCredential) m_cacheMap.get(user);
        }        
        if (userCredential != null && userCredential.count() > 0)
            return true;
        
        return false;
    }

    /**
     * Returns a new map with two keys holding the decrypted name and password. It returns an empty
     * map when the user is null, has no entry, or no key can be built. Decryption errors propagate
     * to the caller.
     */
    public Map getUserCredential(User user) throws Exception
    {
        if (user == null)
            return Collections.EMPTY_MAP;
        
        Map credentialMap = new HashMap();  
        UserCredential userCredential = null;
        synchronized (m_cacheMap)
        {
            userCredential = (UserCredential) m_cacheMap.get(user);
        }
        SecretKey dsviewKey = getSecretKey();
        if (userCredential != null && dsviewKey != null)
        {
            Credential credential = userCredential.getCredential();
            credentialMap.put("avctCachedCredentialUerName", CachedCredentialServiceKeyHelper
                    .decryptDataToString(dsviewKey, credential.getUserName()));
            credentialMap.put("avctCachedCredentialPassword", CachedCredentialServiceKeyHelper
                    .decryptDataToString(dsviewKey, credential.getPassword()));
        }
        
        return credentialMap;
    }
    
    /**
     * Each call returns a fresh object; since all fields are static, the instances are
     * interchangeable.
     */
    public static CachedCredential getInstance()
    {
        return new CachedCredential();
    }
    
    /**
     * Stores a credential for a user named "t" with password "p", reads it back through
     * getUserCredential and prints the decrypted values.
     */
    private void testEncryptDecrypt()
    {
        try
        {
            User user = GlobalInjectService.getService(User.class);
            user.setName("t");
            addCredential(user, "p", "123456789");
            
            Map userCredential = getUserCredential(user);
            String testPassword = (String)userCredential.get("avctCachedCredentialPassword");
            String testUser = (String)userCredential.get("avctCachedCredentialUerName");
            String test = "test1";
            byte[] encode = test.getBytes("utf-8");
            System.out.println(" test1 = " +new String(encode, "utf-8"));
            System.out.println(" testPassword = " + testPassword);
            System.out.println(" testUser = " + testUser);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /*test*/
    public static void main(String args[])
    {
        CachedCredential
                service = new CachedCredential();
        service.testEncryptDecrypt();
    }
}
