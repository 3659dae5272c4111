package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.common.cache.BaseFilter;
import com.valtarex.dsview.common.cache.DSViewLinkedCacheFindKey;
import com.valtarex.dsview.common.cache.DSViewLinkedCacheV2;
import com.valtarex.dsview.common.cache.FindKey;
import com.valtarex.dsview.event.BaseModelBean;
import com.valtarex.dsview.event.DBEventType;
import com.valtarex.dsview.event.ModelBeanJPAListener;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.Table;

import org.hibernate.StaleObjectStateException;

/**
 * Single-column discriminator. Each subclass value is stored in entitytype, which holds at most 20
 * characters; this class's own value, AbstractSettings, takes 16.
 */
@Entity
@Table(name = "AVOCENTDATABASE.Settings")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue("AbstractSettings")
@EntityListeners(value = { ModelBeanJPAListener.class })
public abstract class AbstractSettings extends BaseModelBean {
    
    // Shared by all callers: entities keyed by oid. findAll reads it only while dbEvent is
    // Initialized, the cache is enabled and it is not empty.
    private static DSViewLinkedCacheV2<Long, Settings> m_lhmPKCache;
    // Maps a find key to the oids that lookup returned, in result order. findAll resolves those
    // oids through m_lhmPKCache.
    private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;
    // Base for filters whose lookups may be served from the caches and stored in the find cache.
    // Its paging fields take no part in equality.
    public static abstract class QueryFilter implements Filter {

        private int firstResult;
        private int maxResult;

        @Override
        public int hashCode() {
            // Every QueryFilter under the same thread user has the same hash, whatever its
            // subclass or paging values. Find-cache keys therefore differ per user but not per
            // filter instance.
            return ("QueryFilter").hashCode() + User.getThreadUser().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            // Equality is by hash code alone, so any two QueryFilters seen under the same thread
            // user count as equal.
            return this.hashCode() == obj.hashCode();
        }

        public int getFirstResult() {
            return firstResult;
        }

        public void setFirstResult(int firstResult) {
            this.firstResult = firstResult;
        }

        public int getMaxResult() {
            return maxResult;
        }

        public void setMaxResult(int maxResult) {
            this.maxResult = maxResult;
        }
    }
    // Deletes every entity it is given through the stored connection and counts the deletions. It
    // answers 2, so deleted entities never appear in the result. Because it is not a QueryFilter,
    // its lookups bypass both the cache read and the find-cache put.
    private static class DeletionFilter implements Filter {

        private DeletionFilter(TransactionManager conn) {
            m_conn = conn;
        }

        @Override
        public int filter(Settings o) throws SQLException {
            o.delete(m_conn);
            // Counts only deletes that returned normally. A failing delete throws out of findAll
            // before the increment.
            m_nCnt++;
            return 2;
        }

        public int getCount() {
            return m_nCnt;
        }
        private TransactionManager m_conn;
        private int m_nCnt;
    }

    // Implementations return one of the codes handled in findAll: 0, 1, 2 or 3.
    public interface Filter extends BaseFilter {

        /**
         * Filters entities based on filter state.
         *
         * @param o the entity to be filtered.
         * @return a code telling how the entity is to be handled.
         */
        public int filter(Settings o) throws SQLException;
    };

    /**
     * Locates all of Settings where the provided where constraints matches.
     *
     * @param tzm the transaction manager that the entity events should be part
     * of.
     * @param szWhere the constraints to apply when perform find.
     * @param oVars the variables to bind to the provided where constraints.
     * @param filter the filter applied to each found entity, or null to accept
     * all of them.
     * @return locates all entities if the where constraints are not specified
     * or filters are null, otherwise those that matches the filter(s).
     */
    public static List findAll(TransactionManager tzm, String szWhere, Object oVars, Filter filter) throws java.sql.SQLException {
        // Filters other than QueryFilter always go to the database and never update the find
        // cache. An empty match returns an empty list.
        ArrayList al = new ArrayList();
        Query query = null;
        List<Settings> lsSettings = null;
        List<Long> oidList = null;
        Iterator tmpRs = null;
        Settings obj = null;
        Iterator rs = null;
        boolean incremantalSelect = false;
        // true when the results were loaded from the database
        boolean ifQueryFromDB = false;

        // The key is built from the caller's where text and variables before convert rewrites them
        // below. Cache lookups and the later put therefore use the same key.
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);
        if (filter == null || (filter instanceof QueryFilter)) {
            try {
                if (dbEvent == DBEventType.Initialized && !(m_lhmPKCache.isDisabled()) && m_lhmPKCache.getSize() > 0) {
                    // A cached oid list is used only when the stored key is not marked dirty. Oids
                    // no longer in the PK cache are skipped, so the list built here can be shorter
                    // than the recorded one.
                    FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
                    if (ofk != null && !ofk.isMultiFindKeyDirty()) {
                        oidList = m_lhmFindCache.get(ofk);
                        if (oidList != null && !oidList.isEmpty()) {
                            lsSettings = new ArrayList<Settings>();
                            for (Long item : oidList) {
                                Settings value = m_lhmPKCache.get(item);
                                if (value != null) {
                                    lsSettings.add(value);
                                }
                            }
                            Trace.logFine("Settings:findAll from FindKey", " ----Cache Record Size: { " + lsSettings.size() + " }");
                        }
                    } else if (m_lhmPKCache.getSize() < 200000) {
                        // The cache query has its own element type, and the double cast treats
                        // every match as Settings.
                        lsSettings = (List<Settings>) (List) m_lhmPKCache.query(szWhere, oVars);
                        if (lsSettings != null && !lsSettings.isEmpty()) {
                            Trace.logFine("Settings:findAll from Cache", " ----Cache Record Size: { " + lsSettings.size() + " }");
                        }
                    }
                }
            } catch (Exception ex) {
                Trace.logError("Settings.find from cache", ex.getMessage(), ex);
            }
        }
        if (filter instanceof DeletionFilter) {
            String name = Settings.class.getName();
            if (name.equals("com.valtarex.dsview.server.model.AuditLogEntry")) {
                incremantalSelect = true;
            }
        }
        try {
            //would query from db while it is first time query the key, even the cache is not empty, and this time want to cache the findkey;
            if (lsSettings == null || lsSettings.isEmpty()) {
                EntityManager em = tzm.getEntityManager();
                if (szWhere == null || szWhere.trim().length() == 0) {
                    // Without constraints every Settings row is loaded.
                    query = em.createQuery("FROM " + "Settings");
                } else {
                    // convert may rewrite the constraint. Its map holds the new where text under
                    // key 0 and the new variables under key 1; a null map keeps the caller's
                    // values.
                    Map tp = convert(szWhere, oVars);
                    if (tp != null) {
                        szWhere = tp.get(0) + "";
                        oVars = tp.get(1);
                    }
                    query = em.createQuery("FROM " + "Settings" + " WHERE " + szWhere);
                }
                if (query == null) {
                    return null;
                }
                bindVars(query, oVars);
                if (incremantalSelect) {
                    int temMaxResult = 100;
                    query.setMaxResults(temMaxResult);
                }
                // Rows are loaded read-only, so Hibernate keeps no snapshot of them and changes
                // made to them are not flushed through this entity manager.
                query.setHint("org.hibernate.readonly", true);

                // Marks that rows must pass through populateBean; entities served from the cache
                // are used as they are.
                ifQueryFromDB = true;

                lsSettings = query.getResultList();
                if (lsSettings != null) {
                    Trace.logFine("Settings:findAll from db", " ----DB Record Size: { " + lsSettings.size() + " }");
                }
            }
            // walk the results, applying the filter and collecting the oids for the find cache
            oidList = new ArrayList<Long>();
            // The outer for loop always ends after one pass, because incremantalSelect is cleared
            // before it is tested. tmpRs hands the same iterator into the labelled while loop, so
            // all rows are walked there. break fetch leaves the while loop, and the break below
            // then leaves the for loop.
            for (rs = lsSettings.iterator(); rs.hasNext();) {
                tmpRs = rs;
                fetch:
                while ((tmpRs != null) || (rs.hasNext())) {
                    rs = (tmpRs == null ? rs : tmpRs);
                    tmpRs = null;

                    if (ifQueryFromDB) {
                        obj = populateBean((Settings) rs.next());
                    } else {
                        obj = (Settings) rs.next();
                    }
                    // A null row is replaced by an injected Settings instance rather than skipped,
                    // so it still reaches the filter and the result.
                    if (obj == null) {
                        obj = (Settings) GlobalInjectService.getService(Settings.class);  //@inject
                    } else {
                        // Entities that arrive without a transaction get the injected
                        // TransactionManager before the filter sees them.
                        if (obj.transaction == null) {
                            obj.transaction = (TransactionManager) GlobalInjectService.getService(TransactionManager.class); //@inject
                        }
                    }
                    if (filter == null) {
                        al.add(obj);
                        // Collected oids feed the find-cache put after the walk.
                        oidList.add(obj.getOid());
                        obj = null;
                    } else {
                        int nFilter = filter.filter(obj);
                        // Codes: 0 keeps the entity, records its oid and goes on; 1 keeps it but
                        // stops the walk without recording its oid; 2 drops it and goes on; 3
                        // stops without keeping it. Any other code matches no case and acts like
                        // 2.
                        switch (nFilter) {
                            case 2:
                                break;
                            case 3:
                                break fetch;
                            case 1:
                                al.add(obj);
                                break fetch;
                            case 0:
                                al.add(obj);
                                oidList.add(obj.getOid());
                                obj = null;
                        }
                    }
                }
                if (incremantalSelect) {
                    incremantalSelect = false;
                }
                if (!incremantalSelect) {
                    break;
                }
            }
            // Only unfiltered and QueryFilter lookups are stored, matching the cache read path
            // above. The stored list holds only the oids gathered in this walk, so an entity kept
            // with code 1 is in the returned result but not in the cached list.
            if (dbEvent == DBEventType.Initialized && !(m_lhmFindCache.isDisabled())) {
                if (filter == null || (filter instanceof QueryFilter)) {
                    m_lhmFindCache.put(fk, oidList);
                }
            }
            return al;
        } catch (Exception ex) {
            // Anything other than SQLException or StaleObjectStateException is wrapped in an
            // SQLException that carries the original cause.
            if (!((ex instanceof java.sql.SQLException) || (ex instanceof StaleObjectStateException))) {
                throw new java.sql.SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
            } else {
                // The transaction is marked rollback-only only when its ref number is positive.
                if (tzm.getRefNO() > 0) {
                    tzm.setRollbackOnly();
                }
                throw (java.sql.SQLException) ex;
            }
        } finally {
            // Clearing runs on every exit, including cache hits and thrown exceptions. It detaches
            // every entity the manager holds, not just these results, so callers get detached
            // objects.
            tzm.getEntityManager().clear();
        }
    }
    //
    // static find methods for m_lOwnerId

    /**
     * Locates all of Settings ''where m_lOwnerId = value''.
     *
     * @param tzm the transaction manager that the entity events should be part
     * of.
     * @param lForeignOid the entity's owner that should be used for searching.
     * @return the found entities.
     */
    public static List findAllByOwnerId(TransactionManager tzm,
            long lForeignOid) throws java.sql.SQLException {
        // The oid is bound as a single Long here, not as an Object array as in the owner-entity
        // lookups.
        return findAll(tzm, "m_lOwnerId = ?", new Long(lForeignOid));
    }

    /**
     * Locates all of Settings ''where m_lOwnerId = value''.
     *
     * @param lForeignOid the entity's owner that should be used for searching.
     * @return the found entities.
     */
    public static List findAllByOwnerId(long lForeignOid)
            throws java.sql.SQLException {
        return findAll(
                "m_lOwnerId = ?",
                new Long(lForeignOid));
    }
    //
    // static find methods for m_lTargetId

    /**
     * Locates all of Settings ''where m_lTargetId = value''.
     *
     * @param tzm the transaction manager that the entity events should be part
     * of.
     * @param lForeignOid the entity's target that should be used for searching.
     * @return the found entities.
     */
    public static List findAllByTargetId(TransactionManager tzm,
            long lForeignOid) throws java.sql.SQLException {
        return findAll(tzm, "m_lTargetId = ?", new Long(lForeignOid));
    }

    /**
     * Locates all of Settings ''where m_lTargetId = value''.
     *
     * @param lForeignOid the entity's target that should be used for searching.
     * @return the found entities.
     */
    public static List findAllByTargetId(long lForeignOid)
            throws java.sql.SQLException {
        return findAll(
                "m_lTargetId = ?",
                new Long(lForeignOid));
    }
    //
    // static find methods by owner entity

    /**
     * Locates all of Settings whose m_lOwnerId is the owner's oid.
     * ''where m_lOwnerId = value''.
     *
     * @param tzm the transaction manager that the entity events should be part
     * of.
     * @param oOwner the entity that should be used as the owner for searching.
     * @return the found entities.
     */
    public static List findAllByOwner(TransactionManager tzm,
            User oOwner) throws java.sql.SQLException {
        // A null owner becomes oid -1, so the query still runs and matches only rows stored with
        // owner -1 instead of throwing.
        return findAll(tzm, "m_lOwnerId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid())
                });
    }

    /**
     * Locates all of Settings
     *
     * ''where m_lOwnerId = value''.
     *
     * @param oOwner the entity that should be used as the owner for searching.
     * @return the found entities.
     */
    public static List findAllByOwner(User oOwner)
            throws java.sql.SQLException {
        return findAll(
                "m_lOwnerId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid())
                });
    }

    /**
     * Locates all of Settings whose m_lOwnerId is the owner's oid.
     * ''where m_lOwnerId = value''.
     *
     * @param tzm the transaction manager that the entity events should be part
     * of.
     * @param oOwner the entity that should be used as the owner for searching.
     * @return the found entities.
     */
    public static List findAllByOwner(TransactionManager tzm,
            Unit oOwner) throws java.sql.SQLException {
        return findAll(tzm, "m_lOwnerId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid())
                });
    }

    /**
     * Locates all of Settings
     *
     * ''where m_lOwnerId = value''.
     *
     * @param oOwner the entity that should be used as the owner for searching.
     * @return the found entities.
     */
    public static List findAllByOwner(Unit oOwner)
            throws java.sql.SQLException {
        return findAll(
                "m_lOwnerId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid())
                });
    }

    /**
     * Locates all of Settings whose m_lOwnerId is the owner's oid.
     * ''where m_lOwnerId = value''.
     *
     * @param tzm the transaction manager that the entity events should be part
     * of.
     * @param oOwner the entity that should be used as the owner for searching.
     * @return the found entities.
     */
    public static List findAllByOwner(TransactionManager tzm,
            Domain oOwner) throws java.sql.SQLException {
        return findAll(tzm, "m_lOwnerId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid())
                });
    }

    /**
     * Locates all of Settings
     *
     * ''where m_lOwnerId = value''.
     *
     * @param oOwner the entity that should be used as the owner for searching.
     * @return the found entities.
     */
    public static List findAllByOwner(Domain oOwner)
            throws java.sql.SQLException {
        return findAll(
                "m_lOwnerId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid())
                });
    }

    /**
     * Locates all of Settings whose m_lOwnerId is the owner's oid.
     * ''where m_lOwnerId = value''.
     *
     * @param tzm the transaction manager that the entity events should be part
     * of.
     * @param oOwner the entity that should be used as the owner for searching.
     * @return the found entities.
     */
    public static List findAllByOwner(TransactionManager tzm,
            DSViewServer oOwner) throws java.sql.SQLException {
        return findAll(tzm, "m_lOwnerId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid())
                });
    }

    /**
     * Locates all of Settings
     *
     * ''where m_lOwnerId = value''.
     *
     * @param oOwner the entity that should be used as the owner for searching.
     * @return the found entities.
     */
    public static List findAllByOwner(DSViewServer oOwner)
            throws java.sql.SQLException {
        return findAll(
                "m_lOwnerId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid())
                });
    }

    /**
     * Locates all of Settings whose m_lOwnerId is the owner's oid.
     * ''where m_lOwnerId = value''.
     *
     * @param tzm the transaction manager that the entity events should be part
     * of.
     * @param oOwner the entity that should be used as the owner for searching.
     * @return the found entities.
     */
    public static List findAllByOwner(TransactionManager tzm,
            UnitConnection oOwner) throws java.sql.SQLException {
        return findAll(tzm, "m_lOwnerId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid())
                });
    }

    /**
     * Locates all of Settings
     *
     * ''where m_lOwnerId = value''.
     *
     * @param oOwner the entity that should be used as the owner for searching.
     * @return the found entities.
     */
    public static List findAllByOwner(UnitConnection oOwner)
            throws java.sql.SQLException {
        return findAll(
                "m_lOwnerId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid())
                });
    }
    //
    // static find methods by owner and target entities

    /**
     * Locates all of Settings matching both the owner's and the target's oid.
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param tzm the transaction manager that the entity events should be part
     * of.
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(TransactionManager tzm,
            User oOwner, User oTarget) throws java.sql.SQLException {
        // Each null side becomes -1 on its own, while the other side keeps its real oid.
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings
     *
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(User oOwner, User oTarget)
            throws java.sql.SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings matching both the owner's and the target's oid.
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param tzm the transaction manager that the entity events should be part
     * of.
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(TransactionManager tzm,
            User oOwner, Unit oTarget) throws java.sql.SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings
     *
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(User oOwner, Unit oTarget)
            throws java.sql.SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings matching both the owner's and the target's oid.
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param tzm the transaction manager that the entity events should be part
     * of.
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(TransactionManager tzm,
            User oOwner, Domain oTarget) throws java.sql.SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings
     *
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(User oOwner, Domain oTarget)
            throws java.sql.SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings matching both the owner's and the target's oid.
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param tzm the transaction manager that the entity events should be part
     * of.
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(TransactionManager tzm,
            User oOwner, DSViewServer oTarget) throws java.sql.SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings
     *
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(User oOwner, DSViewServer oTarget)
            throws java.sql.SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings matching both the owner's and the target's oid.
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param tzm the transaction manager that the entity events should be part
     * of.
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(TransactionManager tzm,
            User oOwner, Service oTarget) throws java.sql.SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings
     *
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(User oOwner, Service oTarget)
            throws java.sql.SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings matching both the owner's and the target's oid.
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param tzm the transaction manager that the entity events should be part
     * of.
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(TransactionManager tzm,
            User oOwner, UnitConnection oTarget) throws java.sql.SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings
     *
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(User oOwner, UnitConnection oTarget)
            throws java.sql.SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings matching both the owner's and the target's oid.
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param tzm the transaction manager that the entity events should be part
     * of.
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(TransactionManager tzm,
            Unit oOwner, User oTarget) throws java.sql.SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings
     *
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(Unit oOwner, User oTarget)
            throws java.sql.SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings matching both the owner's and the target's oid.
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param tzm the transaction manager that the entity events should be part
     * of.
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(TransactionManager tzm,
            Unit oOwner, Unit oTarget) throws java.sql.SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings
     *
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(Unit oOwner, Unit oTarget)
            throws java.sql.SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings matching both the owner's and the target's oid.
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param tzm the transaction manager that the entity events should be part
     * of.
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(TransactionManager tzm,
            Unit oOwner, Domain oTarget) throws java.sql.SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings
     *
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(Unit oOwner, Domain oTarget)
            throws java.sql.SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings matching both the owner's and the target's oid.
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param tzm the transaction manager that the entity events should be part
     * of.
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(TransactionManager tzm,
            Unit oOwner, DSViewServer oTarget) throws java.sql.SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings
     *
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(Unit oOwner, DSViewServer oTarget)
            throws java.sql.SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings matching both the owner's and the target's oid.
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param tzm the transaction manager that the entity events should be part
     * of.
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(TransactionManager tzm,
            Unit oOwner, Service oTarget) throws java.sql.SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings
     *
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(Unit oOwner, Service oTarget)
            throws java.sql.SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings matching both the owner's and the target's oid.
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param tzm the transaction manager that the entity events should be part
     * of.
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(TransactionManager tzm,
            Unit oOwner, UnitConnection oTarget) throws java.sql.SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings
     *
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(Unit oOwner, UnitConnection oTarget)
            throws java.sql.SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings matching both the owner's and the target's oid.
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param tzm the transaction manager that the entity events should be part
     * of.
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(TransactionManager tzm,
            Domain oOwner, User oTarget) throws java.sql.SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings
     *
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(Domain oOwner, User oTarget)
            throws java.sql.SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings matching both the owner's and the target's oid.
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param tzm the transaction manager that the entity events should be part
     * of.
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(TransactionManager tzm,
            Domain oOwner, Unit oTarget) throws java.sql.SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings
     *
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(Domain oOwner, Unit oTarget)
            throws java.sql.SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings matching both the owner's and the target's oid.
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param tzm the transaction manager that the entity events should be part
     * of.
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(TransactionManager tzm,
            Domain oOwner, Domain oTarget) throws java.sql.SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }

    /**
     * Locates all of Settings
     *
     * ''where m_lOwnerId = value AND m_lTargetId = value''.
     *
     * @param oTarget the entity that should be used as the target for
     * searching.
     * @return the found entities.
     */
    public static List findAllByOwnerAndTarget(Domain oOwner, Domain oTarget)
            throws java.sql.SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[]{
                    new Long(oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())
                });
    }
}
