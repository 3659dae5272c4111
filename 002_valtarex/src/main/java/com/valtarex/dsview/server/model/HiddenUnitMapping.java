/*
 * Persistent link between a user and a unit hidden from that user, plus a static per-user cache
 * that answers whether a unit is hidden and strips hidden units from lists. The cache holds at
 * most 100 users, evicting the least recently used. Each entry is loaded lazily from the user's
 * mappings on first use. A model listener created in the static initializer drops cached entries
 * on model events so the next lookup reloads them. Each public method comes with and without a
 * transaction manager, and both variants share the same cache.
 */
package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("HiddenUnitMapping")
public class HiddenUnitMapping extends AbstractHiddenUnitMapping {

    /**
     * Access-ordered map from a user oid to a long[2][], where index 0 holds sorted unit ids and
     * index 1 holds sorted mapping oids. Adding a 101st user evicts the user looked up longest
     * ago.
     */
    private static LinkedHashMap m_lhmCache = new LinkedHashMap(100, 0.75F, true) {

        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return (size() > 100);
        }
    };

    static {
        // The monitor's constructor registers itself through addModelListener, so this
        // registration happens once, when the class loads.
        new HiddenUnitMonitor();
    }

    public static boolean isHidden(TransactionManager tzm, User user, Unit unit)
            throws SQLException {

        // With a null user, nothing counts as hidden.
        if (user == null) {
            return false;
        }

        long[][] aalUnits = getCacheForUser(tzm, user);
        // Binary search is valid here because the unit ids are sorted when the entry is loaded.
        return (Arrays.binarySearch(aalUnits[0], unit.getOid()) >= 0);
    }

    public static boolean isHidden(TransactionManager tzm, User user, long lOid)
            throws SQLException {

        if (user == null) {
            return false;
        }

        long[][] aalUnits = getCacheForUser(tzm, user);
        return (Arrays.binarySearch(aalUnits[0], lOid) >= 0);
    }

    public static void filterList(TransactionManager tzm, User user, List unitList) throws SQLException {

        if (user == null) {
            return;
        }

        long[][] aalUnits = getCacheForUser(tzm, user);

        Object obj;
        long lOid;
        for (Iterator iter = unitList.iterator(); iter.hasNext();) {
            obj = iter.next();
            lOid = 0;

            // Elements must be Unit objects or CachingBeanWrappers whose oid property is a Long.
            // Matches are removed through the iterator, so the list must support removal.
            if (obj instanceof Unit) {
                lOid = ((Unit) obj).getOid();
            } else {
                lOid = ((Long) ((CachingBeanWrapper) obj).get("oid")).longValue();
            }

            if (Arrays.binarySearch(aalUnits[0], lOid) >= 0) {
                iter.remove();
            }

        }
    }

    private static long[][] getCacheForUser(TransactionManager tzm, User user)
            throws SQLException {

        long[][] aalUnits = (long[][]) null;

        // The map lock covers only finding or adding the entry. An empty placeholder is inserted
        // so that loading happens under the entry's own lock, letting lookups for other users
        // proceed meanwhile.
        synchronized (m_lhmCache) {
            aalUnits = (long[][]) m_lhmCache.get(new Long(user.getOid()));

            if (aalUnits == null) {
                aalUnits = new long[2][];
                m_lhmCache.put(new Long(user.getOid()), aalUnits);
            }
        }

        synchronized (aalUnits) {
            // A null first slot means the entry is not loaded yet. The first thread to lock it
            // does the load, and later threads find it filled.
            if (aalUnits[0] == null) {
                List list = user.getHiddenUnitMapping(tzm);
                long[] alUnits = new long[list.size()];
                long[] alMappings = new long[list.size()];

                HiddenUnitMapping hum;
                int nIdx = 0;
                for (Iterator iter = list.iterator(); iter.hasNext();) {
                    hum = (HiddenUnitMapping) iter.next();
                    alUnits[nIdx] = hum.getUnitId();
                    alMappings[nIdx] = hum.getOid();
                    nIdx++;
                }

                // The two arrays are sorted separately, so a position no longer pairs a unit with
                // its mapping. Each array is only used for membership searches.
                Arrays.sort(alUnits);
                Arrays.sort(alMappings);

                aalUnits[0] = alUnits;
                aalUnits[1] = alMappings;
            }
        }
        return aalUnits;
    }
    
    /**
     * Variants of the methods above without a transaction manager object
     */

    /**
     * Check if a user has a unit within a hidden group
     */

    public static boolean isHidden(User user, Unit unit) throws SQLException {

        long[][] aalUnits = getCacheForUser(user);

        return (Arrays.binarySearch(aalUnits[0], unit.getOid()) >= 0);
    }

    /**
     * Check if a user has a unit within a hidden group
     */
    public static boolean isHidden(User user, long lOid) throws SQLException {

        long[][] aalUnits = getCacheForUser(user);

        return (Arrays.binarySearch(aalUnits[0], lOid) >= 0);
    }

    /**
     * Removes the units hidden from the user from the list
     */
    public static void filterList(User user, List unitList) throws SQLException {

        long[][] aalUnits = getCacheForUser(user);

        Object obj;
        long lOid;
        for (Iterator iter = unitList.iterator(); iter.hasNext();) {
            obj = iter.next();
            lOid = 0;

            if (obj instanceof Unit) {
                lOid = ((Unit) obj).getOid();
            } else {
                lOid = ((Long) ((CachingBeanWrapper) obj).get("oid")).longValue();
            }

            if (Arrays.binarySearch(aalUnits[0], lOid) >= 0) {
                iter.remove();
            }

        }
    }

    /**
     * Same logic as the transaction-manager variant, but it loads through getHiddenUnitMapping()
     * without a transaction manager.
     */
    private static long[][] getCacheForUser(User user) throws SQLException {

        long[][] aalUnits = (long[][]) null;

        synchronized (m_lhmCache) {
            aalUnits = (long[][]) m_lhmCache.get(new Long(user.getOid()));

            if (aalUnits == null) {
                aalUnits = new long[2][];
                m_lhmCache.put(new Long(user.getOid()), aalUnits);
            }
        }

        synchronized (aalUnits) {
            if (aalUnits[0] == null) {
                List list = user.getHiddenUnitMapping();
                long[] alUnits = new long[list.size()];
                long[] alMappings = new long[list.size()];

                HiddenUnitMapping hum;
                int nIdx = 0;
                for (Iterator iter = list.iterator(); iter.hasNext();) {
                    hum = (HiddenUnitMapping) iter.next();
                    alUnits[nIdx] = hum.getUnitId();
                    alMappings[nIdx] = hum.getOid();
                    nIdx++;
                }

                Arrays.sort(alUnits);
                Arrays.sort(alMappings);

                aalUnits[0] = alUnits;
                aalUnits[1] = alMappings;
            }
        }
        return aalUnits;
    }

    /**
     * Model monitor that invalidates cached entries when mappings change
     *
     */

    private static class HiddenUnitMonitor implements ModelListener {

        public HiddenUnitMonitor() {
            addModelListener(this);
        }

        @Override
        public void modelEvent(Class clazz, long lOid, String szEvent) {

            synchronized (m_lhmCache) {
                // On a delete event, only entries whose mapping oids include the deleted oid, or
                // whose mappings aren't loaded yet, are dropped. Any other event clears the whole
                // cache.
                if (szEvent.equals(EVENT_DELETE)) {
                    long[][] aalUnits;

                    for (Iterator iter = m_lhmCache.values().iterator(); iter.hasNext();) {
                        aalUnits = (long[][]) iter.next();

                        if (aalUnits[1] == null || Arrays.binarySearch(aalUnits[1], lOid) >= 0) {
                            iter.remove();
                        }
                    }
                } else {
                    m_lhmCache.clear();
                }
            }
        }
    }
}
