/*
 * Maps rows of the Services table to beans and provides static finders, counters and deleters over
 * them. Two static caches back these methods: a primary-key cache of beans by oid, and a find
 * cache that maps a clause, its values and its filter to the list of matching oids. Lookups read
 * the caches only while the shared dbEvent is Initialized and the PK cache is enabled and
 * non-empty. Otherwise they build an HQL query through convert and bindVars. Changes come back
 * through invalidate, which updates both caches, calls Unit.invalidateCachedRFKServices and
 * notifies registered listeners; fireDBChangeEvent and loadData switch the caches on and off and
 * fill them. The write overloads that take no TransactionManager open and close one around the
 * call.
 */
package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.common.cache.BaseFilter;
import com.valtarex.dsview.common.cache.DSViewLinkedCacheFindKey;
import com.valtarex.dsview.common.cache.DSViewLinkedCacheV2;
import com.valtarex.dsview.common.cache.FindKey;
import com.valtarex.dsview.event.BaseModelBean;
import com.valtarex.dsview.event.CRUDEventType;
import com.valtarex.dsview.event.DBEventType;
import com.valtarex.dsview.event.ModelBeanJPAListener;
import com.valtarex.dsview.event.ModelEventManager;
import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.db.DbUtil;
import com.valtarex.dsview.server.db.ModelEventPropogater;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.persistence.Transient;

import net.sf.ehcache.CacheManager;

import org.hibernate.StaleObjectStateException;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Rows of all subclasses share the Services table and are told apart by the entitytype string
 * column; this class's own value is AbstractService. ModelBeanJPAListener receives the JPA
 * lifecycle callbacks.
 */
@Entity
@EntityListeners(ModelBeanJPAListener.class)
@Table(name = "AVOCENTDATABASE.Services")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue("AbstractService")
public abstract class AbstractService extends BaseModelBean {

    /**
     * Static manager used by every overload that takes no TransactionManager; getTransaction also
     * returns this one, not the per-bean field.
     */
    @Inject
    protected static TransactionManager tranz;

    /**
     * Per-bean manager for the instance save, delete, getSettings and getPropertyTable overloads.
     * It is not persisted, and the finders fill it from GlobalInjectService when a loaded bean
     * arrives without one.
     */
    @Inject
    @Transient
    protected TransactionManager transaction;

    static {
        // Runs at class load, ahead of the static block that builds the caches, since static
        // initializers run in source order.
        ModelEventManager.getInstance().addModelListener(AbstractService.class);
    }
    // Byte values bound for boolean query parameters: zero is true, 0xFF is false.
    public static final long OID_NULL = (long) - 1;
    private static final byte BYTE_TRUE = (byte) 0;
    private static final byte BYTE_FALSE = (byte) 0xFF;
    /**
     * Listeners handed to ModelEventPropogater after each invalidate; add and remove synchronize
     * on the list itself and keep it free of null and duplicate entries.
     */
    private static final ArrayList m_alListeners = new ArrayList();
    /**
     * True only when Service declares no instance fields, as computed in the static block below.
     */
    private static final boolean POOL_BEANS;
    public static final int MAX_LENGTH_NAME = 64;
    public static final String SQL_LASTMODIFIED = "m_lLastModified";
    public static final String SQL_OID = "oid";
    public static final String SQL_UNITID = "m_lUnitId";
    public static final String SQL_TYPE = "m_nType";
    public static final String SQL_NAME = "m_szName";
    public static final String WHERE_LASTMODIFIED_AFTER = "m_lLastModified > ?";
    public static final String WHERE_LASTMODIFIED_BEFORE = "m_lLastModified < ?";
    public static final String WHERE_LASTMODIFIED = "m_lLastModified = ?";
    public static final String WHERE_OID = "m_lOid = ?";
    public static final String WHERE_UNIT_ID = "m_lUnitId = ?";
    public static final String WHERE_TYPE_LESS_THAN = "m_nType < ?";
    public static final String WHERE_TYPE_GREATER_THAN = "m_nType > ?";
    public static final String WHERE_TYPE = "m_nType = ?";
    public static final String WHERE_NAME_BEFORE = "m_szName < ?";
    public static final String WHERE_NAME_AFTER = "m_szName > ?";
    public static final String WHERE_NAME_CASEINSENSITIVE = "m_szName = ?";
    public static final String WHERE_NAME = WHERE_NAME_CASEINSENSITIVE;

    /**
     * Primary-key cache of beans by oid, shared by all callers; the finders hand out copies of its
     * entries, never the entries themselves.
     */
    private static DSViewLinkedCacheV2<Long, Service> m_lhmPKCache;
    /**
     * Find cache from a FindKey (clause, values, filter and single or multiple kind) to the oids
     * it matched; the oids are resolved back to beans through the PK cache.
     */
    private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;

    static {
        // Example: if Service declares only static constants, every check passes and POOL_BEANS
        // stays true; a single instance field turns it false.
        boolean bPool = true;
        Field[] f = Service.class.getDeclaredFields();
        for (int x = 0; x < f.length; x++) {
            if (!Modifier.isStatic(f[x].getModifiers())) {
                bPool = false;
            }

        }
        POOL_BEANS = bPool;
        // Both caches come from the ehcache CacheManager singleton, under the names Service and
        // Service.FindKey.
        m_lhmPKCache = new DSViewLinkedCacheV2<Long, Service>("Service", CacheManager.getInstance());
        m_lhmFindCache = new DSViewLinkedCacheFindKey<FindKey, List<Long>>("Service.FindKey", CacheManager.getInstance());
    }
    /**
     * One-slot holder for copies of this bean's Settings rows; a null or empty slot means the next
     * getSettings call queries the database. Only the slot is written after construction, never
     * the array reference.
     */
    @Transient
    private volatile List[] m_lRFKCacheSettings = new List[1];
    /**
     * One-slot holder for copies of this bean's PropertyTable rows, filled and cleared the same
     * way as the Settings slot above.
     */
    @Transient
    private volatile List[] m_lRFKCachePropertyTable = new List[1];

    public long getOid() {
        return m_lOid;
    }

    public void setOid(long lOid) {
        this.m_lOid = lOid;
    }

    /**
     * Builds a new Date from the stored epoch milliseconds on each call, so changing the returned
     * Date leaves the bean unchanged.
     */
    public java.util.Date getLastModified() {
        return new java.util.Date(m_lLastModified);
    }

    public long getUnitId() {
        return m_lUnitId;
    }

    public void setUnitId(long lUnitId) {
        this.m_lUnitId = lUnitId;
    }

    public int getType() {
        return m_nType;
    }

    public void setType(int nType) {
        this.m_nType = nType;
    }

    public String getName() {
        return m_szName;
    }

    /**
     * Applies the same null and 64-character checks that save repeats, so a bean whose name was
     * set some other way still fails at save time; a 65-character name throws here.
     */
    public void setName(String szName) {
        if (szName == null) {
            throw new IllegalArgumentException("Name cannot be null.");
        }
        if (szName != null && szName.length() > 64) {
            throw new IllegalArgumentException("Name too long. May only be 64 characters long.");
        }
        m_szName = szName;
    }

    /**
     * No unit reference is held on the bean; each call goes to Unit.find with the stored id.
     */
    public com.valtarex.dsview.server.model.Unit getUnit(TransactionManager tzm) throws SQLException {
        return com.valtarex.dsview.server.model.Unit.find(tzm, m_lUnitId);
    }

    public com.valtarex.dsview.server.model.Unit getUnit() throws SQLException {
        return com.valtarex.dsview.server.model.Unit.find(m_lUnitId);
    }

    /**
     * A null unit sets the reference to OID_NULL. A unit that has not been saved is refused,
     * because its oid would be OID_NULL and would read as no unit at all.
     */
    public void setUnit(com.valtarex.dsview.server.model.Unit dbBean) {
        long lOid = dbBean == null ? OID_NULL : dbBean.getOid();
        if (dbBean != null && lOid == OID_NULL) {
            throw new IllegalArgumentException("Unit must exist in the database to be assigned as a foreign key");
        }
        m_lUnitId = lOid;
    }

    /**
     * Uses the bean's own transaction field. Any failure that is not an SQLException comes back
     * wrapped in one.
     */
    public List getSettings() throws SQLException {
        List var = null;
        try {
            var = getSettings(transaction);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error getSettings: " + ex.getMessage(), ex);
        }
        return var;
    }

    /**
     * Serves from the slot when it holds at least one entry, returning fresh copies so callers
     * cannot alter the cached ones. Otherwise it loads rows whose m_lTargetId is this oid, stores
     * copies in the slot and returns the loaded list itself. An empty result is stored but, being
     * empty, triggers a new query on the next call.
     */
    public List getSettings(TransactionManager tzm) throws SQLException {
        List l;
        if (m_lRFKCacheSettings[0] != null && !m_lRFKCacheSettings[0].isEmpty()) {
            List nl = new ArrayList(m_lRFKCacheSettings[0].size());
            Iterator it = m_lRFKCacheSettings[0].iterator();
            Settings item;
            while (it.hasNext()) {
                item = (Settings) it.next();
                nl.add(item.trueCopy());
            }
            return nl;
        } else {
            l = Settings.findAll(tzm, "m_lTargetId = ?", new Long(m_lOid));
        }

        if (l.size() >= 0) {
            List nl = new ArrayList(l.size());
            Iterator it = l.iterator();
            Settings item;
            while (it.hasNext()) {
                item = (Settings) it.next();
                nl.add(item.trueCopy());
            }
            m_lRFKCacheSettings[0] = nl;
        }
        return l;
    }

    public java.util.List getPropertyTable() throws SQLException {
        List var = null;
        try {
            var = getPropertyTable(transaction);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error getPropertyTable: " + ex.getMessage(), ex);
        }
        return var;
    }

    /**
     * Same pattern as getSettings(TransactionManager), applied to PropertyTable rows whose
     * m_lTargetId equals this oid.
     */
    public java.util.List getPropertyTable(TransactionManager tzm) throws SQLException {
        List l;
        if (m_lRFKCachePropertyTable[0] != null && !m_lRFKCachePropertyTable[0].isEmpty()) {
            List nl = new ArrayList(m_lRFKCachePropertyTable[0].size());
            Iterator it = m_lRFKCachePropertyTable[0].iterator();
            PropertyTable item;
            while (it.hasNext()) {
                item = (PropertyTable) it.next();
                nl.add(item.trueCopy());
            }
            return nl;
        } else {
            l = PropertyTable.findAll(tzm, "m_lTargetId = ?", new Long(m_lOid));
        }

        if (l.size() >= 0) {
            List nl = new ArrayList(l.size());
            Iterator it = l.iterator();
            PropertyTable item;
            while (it.hasNext()) {
                item = (PropertyTable) it.next();
                nl.add(item.trueCopy());
            }
            m_lRFKCachePropertyTable[0] = nl;
        }
        return l;
    }

    /**
     * Opens the bean's own transaction around save(transaction), which begins and ends it once
     * more inside this pair. Any failure marks the transaction rollback-only before end runs.
     */
    public void save() throws SQLException {
        try {
            transaction.begin();
            save(transaction);
        } catch (Exception ex) {
            transaction.setRollbackOnly();
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error save: " + ex.getMessage(), ex);
        } finally {
            transaction.end();
        }
    }

    /**
     * A new bean (oid OID_NULL) is persisted and gets its oid from the sequence generator. An
     * existing bean takes the current table version from its row, bumps the timestamp and is
     * merged. If no row has that oid, nothing is written and no error is raised. Either write sets
     * the flush flag on the entity manager wrapper.
     */
    public void save(TransactionManager tzm) throws SQLException {
        if (m_szName == null) {
            throw new IllegalArgumentException("Name cannot be null.");
        }
        if (m_szName != null && m_szName.length() > 64) {
            throw new IllegalArgumentException("Name too long. May only be 64 characters long.");
        }
        long lOid = m_lOid;
        try {
            tzm.begin();
            EntityManager em = tzm.getEntityManager();
            if (lOid == OID_NULL) {
                em.persist(this);
                tzm.getEntityManagerWrapper().setMustFlush(true);
            } else {
                // em.refresh reloads the managed instance from the database, so the version copied
                // next comes from the current row rather than from a stale managed copy.
                Service cache = em.find(Service.class, m_lOid);
                if (cache != null) {
                    em.refresh(cache);
                    this.setVersion(cache.getTableVersion());
                    m_lLastModified = System.currentTimeMillis();
                    em.merge(this);
                    tzm.getEntityManagerWrapper().setMustFlush(true);
                }
            }
        } catch (Exception ex) {
            tzm.setRollbackOnly();
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error save: " + ex.getMessage(), ex);
        } finally {
            tzm.end();
        }
        m_lOid = getOid();
    }

    /**
     * Clones the bean and resets the clone's oid to OID_NULL, so saving the copy inserts a new
     * row; returns null when cloning is refused.
     */
    public Service copy() {
        AbstractService dbBean = (AbstractService) this.trueCopy();
        if (dbBean == null) {
            return null;
        }
        dbBean.m_lOid = OID_NULL;
        return (Service) dbBean;
    }

    /**
     * Returns a new copy loaded by oid; this bean itself is left unchanged.
     */
    public Service refresh() throws SQLException {
        return Service.find(m_lOid);
    }

    public Service refresh(TransactionManager tzm) throws SQLException {
        return Service.find(tzm, m_lOid);
    }

    /**
     * Wraps delete(transaction) in the bean's own transaction and marks it rollback-only on any
     * failure.
     */
    public int delete() throws SQLException {
        try {
            transaction.begin();
            return delete(transaction);

        } catch (Exception ex) {
            transaction.setRollbackOnly();

            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            } else {
                throw new SQLException("Error delete: " + ex.getMessage(), ex);
            }
        } finally {
            transaction.end();
        }
    }

    /**
     * Fails at once on an unsaved bean. Returns 0 if the row is already gone. Otherwise it deletes
     * the Settings and PropertyTable rows that point at this oid, removes the entity, drops it
     * from the PK cache and returns 1. The child delete counts are overwritten, not added.
     */
    public int delete(TransactionManager tzm) throws SQLException {
        if (m_lOid == OID_NULL) {
            throw new IllegalArgumentException("Bean Does Not Exist In Database!");
        }
        int nCnt = -1;
        Service entityBean = null;
        try {
            tzm.begin();
            EntityManager em = tzm.getEntityManager();
            // A lookup failure is logged and rethrown.
            try {
                entityBean = em.find(Service.class, m_lOid);

            } catch (Exception e) {
                Trace.logInfo("Service:findEntity", e.getMessage());
                throw e;
            }
            if (entityBean == null) {
                return 0;
            }
            // The child rows are deleted before the Services row is removed.
            nCnt = com.valtarex.dsview.server.model.Settings.deleteAll(tzm, "m_lTargetId = ?", new Long(m_lOid));
            nCnt = com.valtarex.dsview.server.model.PropertyTable.deleteAll(tzm, "m_lTargetId = ?", new Long(m_lOid));
            // merge attaches the found instance to the current persistence context, so remove is
            // given a managed entity.
            em.remove(em.merge(entityBean));
            // Dropping the PK cache entry here keeps later finders from serving the deleted bean
            // from cache.
            m_lhmPKCache.remove(entityBean.getOid());
            tzm.getEntityManagerWrapper().setMustFlush(true);
            nCnt = 1;
        } catch (Exception ex) {
            tzm.setRollbackOnly();

            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            } else {
                throw new SQLException("Error delete OID: { " + m_lOid + " } " + ex.getMessage(), ex);
            }
        } finally {
            tzm.end();
        }
        return nCnt;
    }

    /**
     * Asks DbUtil for the next id of the Services table and rewraps any non-SQL failure as an
     * SQLException.
     */
    protected long generateOid(TransactionManager tzm) throws SQLException {
        try {
            return DbUtil.getNextId(tzm, "avocentdatabase.Services");
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error generating OID: " + ex.getMessage(), ex);
        }
    }

    /**
     * Uses the static manager without any begin and end, unlike the write overloads.
     */
    public static Service find(long lOid) throws SQLException {
        try {
            return find(tranz, lOid);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error find OID: " + ex.getMessage(), ex);
        }
    }

    /**
     * Checks the PK cache first while dbEvent is Initialized and the cache is enabled and
     * non-empty. On a miss it runs a read-only query by oid and returns null when no row matches;
     * if several rows come back, the last one is kept. Either way the caller gets a copy, not the
     * cached or query-owned instance.
     */
    public static Service find(TransactionManager tzm, final long lOid) throws SQLException {
        Long l = new Long(lOid);
        Service tb = null;
        EntityManager em = tzm.getEntityManager();
        try {
            if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                tb = m_lhmPKCache.get(l);
            }

            List ls = null;
            if (tb == null) {
                // The org.hibernate.readonly hint loads the rows as read-only entities, so
                // Hibernate does not track them for dirty checking.
                Query query = em.createQuery(" FROM Service WHERE m_lOid = ? ");
                query.setParameter(1, lOid);
                query.setHint("org.hibernate.readonly", true);
                ls = query.getResultList();
                if (ls == null) {
                    return null;
                }
                if (ls.size() <= 0) {
                    return null;
                }
                for (Iterator iterator = ls.iterator(); iterator.hasNext();) {
                    tb = populateBean((Service) iterator.next());
                    // Here we make a direct reference to GlobalInjectService since this is a static method
                    if (tb.transaction == null) {
                        tb.transaction = GlobalInjectService.getService(TransactionManager.class);
                    }
                }
            }
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error findAll: " + ex.getMessage(), ex);
        }
        return tb.trueCopy();
    }

    /**
     * Returns every row, through the same cache paths as findAll(tzm, null, null, null).
     */
    public static java.util.List findAll() throws SQLException {
        try {
            return findAll(tranz);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error findAll: " + ex.getMessage(), ex);
        }
    }

    public static java.util.List findAll(TransactionManager tzm) throws SQLException {
        return findAll(tzm, null, null);
    }

    public static java.util.List findAll(java.lang.String szWhere, java.lang.Object oVars) throws SQLException {
        try {
            return findAll(tranz, szWhere, oVars);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error findAll( String , Object ): " + ex.getMessage(), ex);
        }
    }

    public static java.util.List findAll(TransactionManager tzm, java.lang.String szWhere, java.lang.Object oVars) throws SQLException {
        return findAll(tzm, szWhere, oVars, null);
    }

    public static java.util.List findAll(java.lang.String szWhere, java.lang.Object oVars, AbstractService.Filter filter) throws SQLException {
        try {
            return findAll(tranz, szWhere, oVars, filter);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error findAll( String , Object , Filter ): " + ex.getMessage(), ex);
        }
    }

    /**
     * Tries the caches, then the database, runs each bean through the filter and records the kept
     * oids in the find cache. Only a null filter or a QueryFilter may read or fill the caches, so
     * any other filter, DeletionFilter included, always reads the database. Cache errors are
     * logged and fall through to the query. The entity manager is cleared afterwards, whichever
     * path ran.
     */
    public static java.util.List findAll(TransactionManager tzm, java.lang.String szWhere, java.lang.Object oVars, AbstractService.Filter filter) throws SQLException {
        ArrayList al = new ArrayList();
        Query query = null;
        List<Service> lsService = null, lsService1 = null;
        List<Long> oidList = null;
        Iterator tmpRs = null;
        Service obj = null;
        Iterator rs = null;
        boolean incremantalSelect = false;
        boolean ifQueryFromDB = false;
        // The key holds the clause and values as the caller passed them, before convert rewrites
        // them further down.
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);
        if (filter == null || filter instanceof QueryFilter) {
            try {
                if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                    // getOriginalKey returns the stored key equal to fk; that stored key's dirty
                    // flag decides whether its oid list can be used.
                    FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
                    if (ofk != null && !ofk.isMultiFindKeyDirty()) {
                        oidList = m_lhmFindCache.get(ofk);
                        if (oidList != null && !oidList.isEmpty()) {
                            lsService1 = new ArrayList<>();
                            // If any oid has left the PK cache, the partial result is dropped and
                            // the database is queried.
                            for (Long item : oidList) {
                                Service value = m_lhmPKCache.get(item);
                                if (value != null) {
                                    lsService1.add(value);
                                } else {
                                    lsService1.clear();
                                    break;
                                }
                            }
                            Trace.logFine("Service:findAll from FindKey",
                                    " ----Cache Record Size: { " + lsService1.size() + " }");
                        }
                    } else {
                        // With no usable key, the PK cache is queried directly, but only while it
                        // holds fewer than 200000 beans.
                        if (m_lhmPKCache.getSize() < 200000) {
                            lsService1 = m_lhmPKCache.query(szWhere, oVars);
                            if (lsService1 != null && !lsService1.isEmpty()) {
                                Trace.logFine("Service:findAll from Cache",
                                        " ----Cache Record Size: { " + lsService1.size() + " }");
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Trace.logError("Service.find from cache", ex.getMessage(), ex);
            }
        }

        // add support for the AuditLog pagination
        if (filter instanceof DeletionFilter && Service.class.getName().equals("com.valtarex.dsview.server.model.AuditLogEntry")) {
            incremantalSelect = true;
        }
        try {
            // If the cache already has records we use it, else we use the DB
            lsService = lsService1;
            // An empty cache result counts as a miss, so a clause that truly matches nothing
            // always reaches the database.
            if (lsService == null || lsService.isEmpty()) {
                EntityManager em = tzm.getEntityManager();
                // A blank clause selects every row. Otherwise convert numbers the placeholders and
                // turns "= ?" with a null value into "is null", and its reduced values replace
                // oVars.
                if (szWhere == null || szWhere.trim().length() == 0) {
                    query = em.createQuery("FROM Service");
                } else {
                    Map tp = convert(szWhere, oVars);
                    if (tp != null) {
                        szWhere = "" + tp.get(0);
                        oVars = tp.get(1);
                    }
                    query = em.createQuery("FROM Service WHERE " + szWhere);
                }
                if (query == null) {
                    return null;
                }
                bindVars(query, oVars);
                if (incremantalSelect) {
                    query.setMaxResults(100);
                }
                query.setHint("org.hibernate.readonly", true);
                ifQueryFromDB = true;
                lsService = query.getResultList();
                if (lsService != null) {
                    Trace.logFine("Service:findAll from db",
                            " ----DB Record Size: { " + lsService.size() + " }");
                }
            }
            // The nested loops walk the list once. The first element is taken after the for
            // condition's hasNext check, and later ones after the inner check. Because
            // incremantalSelect is false after the first pass, a stop code or the end of the list
            // ends all three loops.
            oidList = new ArrayList<>();
            while (true) {
                for (rs = lsService.iterator(); rs.hasNext();) {
                    tmpRs = rs;
                    while (true) {
                        if (tmpRs == null) {
                            if (!rs.hasNext()) {
                                break;
                            }
                        } else {
                            rs = null;
                            rs = tmpRs;
                            tmpRs = null;
                        }
                        // Only rows from the database pass through populateBean. Cached beans are
                        // copied.
                        if (ifQueryFromDB) {
                            obj = populateBean((Service) rs.next());
                        } else {
                            obj = ((Service) rs.next()).trueCopy();
                        }
                        // Here we make a direct reference to GlobalInjectService since this is a static method
                        if (obj == null) {
                            // populateBean returns null only for a null row; that row is replaced
                            // with a new injected Service instance, which is then kept like any
                            // other.
                            obj = GlobalInjectService.getService(Service.class);
                        } else if (obj.transaction == null) {
                            obj.transaction = GlobalInjectService.getService(TransactionManager.class);
                        }
                        // Filter codes: SKIP_CONTINUE drops the bean, SKIP_STOP ends without it,
                        // KEEP_STOP adds it and ends, and KEEP_CONTINUE adds it. Kept beans are
                        // added to the oid list.
                        if (filter == null) {
                            al.add(obj);
                            oidList.add(obj.getOid());
                            obj = null;
                            continue;
                        }
                        // A code other than the four constants keeps the bean out and moves on to
                        // the next one.
                        int nFilter = filter.filter(obj);
                        if (nFilter == FILTER_SKIP_CONTINUE) {
                            continue;
                        }
                        if (nFilter == FILTER_SKIP_STOP) {
                            break;
                        }
                        if (nFilter == FILTER_KEEP_STOP) {
                            al.add(obj);
                            oidList.add(obj.getOid());
                            break;
                        }
                        if (nFilter == FILTER_KEEP_CONTINUE) {
                            al.add(obj);
                            oidList.add(obj.getOid());
                            obj = null;
                        }
                    }
                    if (incremantalSelect) {
                        incremantalSelect = false;
                    }
                    if (!incremantalSelect) {
                        break;
                    }
                }
                break;
            }
            // The oid list is cached even when empty, and even when the rows came from the cache
            // query. For a QueryFilter the filter is part of the key, so each page is cached under
            // its own key.
            if (dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && (filter == null || filter instanceof QueryFilter)) {
                m_lhmFindCache.put(fk, oidList);
            }
        } catch (Exception ex) {
            // SQL and stale-state errors mark the transaction rollback-only only when getRefNO
            // shows an open one. A stale-state error is then rewrapped as SQLException like any
            // other failure.
            if (ex instanceof SQLException || ex instanceof StaleObjectStateException) {
                if (tzm.getRefNO() > 0) {
                    tzm.setRollbackOnly();
                }
                if (ex instanceof SQLException) {
                    throw (SQLException) ex;
                }
            }
            throw new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
        } finally {
            // Clearing detaches every entity in the manager's persistence context: the returned
            // beans and anything else the caller had loaded through tzm.
            tzm.getEntityManager().clear();
        }
        return al;
    }

    public static java.util.List findAllByUnitId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return findAll(tzm, WHERE_UNIT_ID, new Long(lForeignOid));
    }

    public static java.util.List findAllByUnitId(long lForeignOid) throws SQLException {
        return findAll(WHERE_UNIT_ID, new Long(lForeignOid));
    }

    /**
     * A null unit is searched as the value OID_NULL rather than as SQL null.
     */
    public static java.util.List findAllByUnit(TransactionManager tzm, com.valtarex.dsview.server.model.Unit oUnit) throws SQLException {
        return findAll(tzm, WHERE_UNIT_ID, new Object[]{new Long(oUnit == null ? OID_NULL : oUnit.getOid())});
    }

    public static java.util.List findAllByUnit(com.valtarex.dsview.server.model.Unit oUnit) throws SQLException {
        return findAll(WHERE_UNIT_ID, new Object[]{new Long(oUnit == null ? OID_NULL : oUnit.getOid())});
    }

    /**
     * With no clause and no filter, this returns a copy of the first bean the unfiltered lookup
     * yields, or null for an empty table.
     */
    public static Service find(TransactionManager tzm) throws SQLException {
        return find(tzm, null, null);
    }

    public static Service find() throws SQLException {
        return find(null, null);
    }

    public static Service find(java.lang.String szWhere, java.lang.Object oVars) throws SQLException {
        try {
            return find(tranz, szWhere, oVars);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error find( String , Object ): " + ex.getMessage(), ex);
        }
    }

    public static Service find(TransactionManager tzm, java.lang.String szWhere, java.lang.Object oVars) throws SQLException {
        return find(tzm, szWhere, oVars, null);
    }

    public static Service find(java.lang.String szWhere, java.lang.Object oVars, AbstractService.Filter filter) throws SQLException {
        try {
            return find(tranz, szWhere, oVars, filter);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error find( String , Object , Filter ): " + ex.getMessage(), ex);
        }
    }

    /**
     * Returns a copy of the first bean that the filter keeps, or null when none is kept or a
     * filter answers FILTER_SKIP_STOP. Only a null filter may read or fill the caches. Every
     * failure, an SQLException included, is rewrapped in a new SQLException.
     */
    public static Service find(TransactionManager tzm, java.lang.String szWhere, java.lang.Object oVars, AbstractService.Filter filter) throws SQLException {
        Query query = null;
        List<Long> oidList = null;
        List<Service> lsService = null;
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Single);
        if (filter == null) {
            if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                // Unlike findAll, this looks the key up directly without getOriginalKey, so no
                // dirty flag is checked here.
                oidList = m_lhmFindCache.get(fk);

                // A cached oid whose bean has left the PK cache falls through to the database
                // query, because lsService stays null.
                if (oidList != null && !oidList.isEmpty()) {
                    Long lOid = oidList.get(0);
                    if (lOid.longValue() != OID_NULL) {
                        Service obj = m_lhmPKCache.get(lOid);
                        if (obj != null) {
                            Trace.logFine("Service:find from FindKey", " ----OID: { " + lOid + " }");
                            obj = obj.trueCopy();
                            if (obj != null) {
                                return obj;
                            }
                        }
                    }
                } else {
                    try {
                        // The direct cache query here is capped at 6000 cached beans, not the
                        // 200000 that findAll allows.
                        if (m_lhmPKCache.getSize() < 6000) {
                            lsService = m_lhmPKCache.query(szWhere, oVars);
                            if (lsService != null && !lsService.isEmpty()) {
                                Trace.logFine("Service:find from Cache",
                                        " ----Cache Record Size: { " + lsService.size() + " }");
                            }
                        }
                    } catch (Exception ex) {
                        Trace.logError("Service.find from cache", ex.getMessage(), ex);
                    }
                }
            }
        }
        Service obj = null;
        try {
            if (lsService == null || lsService.isEmpty()) {
                EntityManager em = tzm.getEntityManager();
                if (szWhere == null || szWhere.trim().length() == 0) {
                    query = em.createQuery("FROM Service");
                } else {
                    Map tp = convert(szWhere, oVars);
                    if (tp != null) {
                        szWhere = "" + tp.get(0);
                        oVars = tp.get(1);
                    }
                    query = em.createQuery("FROM Service WHERE " + szWhere);
                }
                bindVars(query, oVars);
                query.setHint("org.hibernate.readonly", true);
                lsService = query.getResultList();
            }
            for (Iterator iterator = lsService.iterator(); iterator.hasNext();) {
                // Beans from the cache query also pass through populateBean here, and are copied
                // only at return.
                obj = populateBean((Service) iterator.next());
                // Here we make a direct reference to GlobalInjectService since this is a static method
                if (obj == null) {
                    obj = GlobalInjectService.getService(Service.class);
                } else if (obj.transaction == null) {
                    obj.transaction = GlobalInjectService.getService(TransactionManager.class);
                }
                // FILTER_KEEP_STOP, FILTER_KEEP_CONTINUE and any unlisted code all end the search
                // with this bean.
                if (filter != null) {
                    int nFilter = filter.filter(obj);
                    if (nFilter == FILTER_SKIP_CONTINUE) {
                        continue;
                    }
                    if (nFilter == FILTER_SKIP_STOP) {
                        return null;
                    }
                }
                Long lOid = new Long(obj.getOid());
                // The cached list holds just this one oid, under a key of the Single kind.
                oidList = new ArrayList<Long>();
                oidList.add(lOid);
                if (dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && filter == null) {
                    m_lhmFindCache.put(fk, oidList);
                }

                return obj.trueCopy();
            }

        } catch (Exception ex) {
            throw new SQLException("Error find( TransactionManager , String , Object , Filter ): " + ex.getMessage(), ex);
        }
        return null;
    }

    public static Service findByUnitId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return find(tzm, WHERE_UNIT_ID, new Long(lForeignOid));
    }

    public static Service findByUnitId(long lForeignOid) throws SQLException {
        return find(WHERE_UNIT_ID, new Long(lForeignOid));
    }

    public static Service findByUnit(TransactionManager tzm, com.valtarex.dsview.server.model.Unit oUnit) throws SQLException {
        return find(tzm, WHERE_UNIT_ID, new Object[]{new Long(oUnit == null ? OID_NULL : oUnit.getOid())});
    }

    public static Service findByUnit(com.valtarex.dsview.server.model.Unit oUnit) throws SQLException {
        return find(WHERE_UNIT_ID, new Object[]{new Long(oUnit == null ? OID_NULL : oUnit.getOid())});
    }

    public static int count(TransactionManager tzm) throws SQLException {
        return count(tzm, null, null);
    }

    public static int count() throws SQLException {
        return count(null, null);
    }

    public static int count(java.lang.String szWhere, java.lang.Object oVars) throws SQLException {
        return count(tranz, szWhere, oVars);
    }

    /**
     * Answers from the find cache first, then from a PK cache query, then from a COUNT query. A
     * cached oid list is used only when non-empty, so a true zero always reaches the database. The
     * key is built with the same arguments an unfiltered findAll uses.
     */
    public static int count(TransactionManager tzm, java.lang.String szWhere, java.lang.Object oVars) throws SQLException {
        Query query = null;
        List queryResult = null;
        List<Long> oidList = null;
        List<Service> lsService = null;
        int recordCount = 0;
        FindKey fk = new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Multiple);
        if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
            FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
            if (ofk != null && !ofk.isMultiFindKeyDirty()) {
                oidList = m_lhmFindCache.get(ofk);
                if (oidList != null && !oidList.isEmpty()) {
                    Trace.logFine("Service:count from FindKey", " ----Cache Record Size: { " + oidList.size() + " }");
                    return oidList.size();
                }
            } else {
                if (m_lhmPKCache.getSize() < 6000) {
                    try {
                        lsService = m_lhmPKCache.query(szWhere, oVars);
                        if (lsService != null && !lsService.isEmpty()) {
                            oidList = new ArrayList<Long>(100);
                            for (Service item : lsService) {
                                oidList.add(item.getOid());
                            }
                            // The cache-query branch stores the matched oids under fk, so a later
                            // lookup with an equal key can answer from the find cache.
                            m_lhmFindCache.put(fk, oidList);
                            Trace.logFine("Service:count from Cache",
                                    " ----Cache Record Size: { " + oidList.size() + " }");
                            return lsService.size();
                        }
                    } catch (Exception ex) {
                        Trace.logError("Service.:count from cache", ex.getMessage(), ex);
                    }
                }
            }
        }
        try {
            EntityManager em = tzm.getEntityManager();
            if (szWhere == null || szWhere.trim().length() == 0) {
                query = em.createQuery("SELECT COUNT(*) FROM Service");
            } else {
                Map tp = convert(szWhere, oVars);
                if (tp != null) {
                    szWhere = "" + tp.get(0);
                    oVars = tp.get(1);
                }
                query = em.createQuery("SELECT COUNT(*) FROM Service WHERE " + szWhere);
            }
            bindVars(query, oVars);
            query.setHint("org.hibernate.readonly", true);
            queryResult = query.getResultList();
            if (queryResult != null && !queryResult.isEmpty()) {
                // The count comes back as a numeric object and is read through its string form; a
                // total beyond int range fails parseInt and surfaces as an SQLException.
                recordCount = Integer.parseInt(queryResult.get(0).toString());
            }
            return recordCount;
        } catch (Exception ex) {
            if (ex instanceof SQLException || ex instanceof StaleObjectStateException) {
                if (tzm.getRefNO() > 0) {
                    tzm.setRollbackOnly();
                }
                if (ex instanceof SQLException) {
                    throw (SQLException) ex;
                }
            }
            throw new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
        }
    }

    public static int countByUnitId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return count(tzm, WHERE_UNIT_ID, new Long(lForeignOid));
    }

    public static int countByUnitId(long lForeignOid) throws SQLException {
        return count(WHERE_UNIT_ID, new Long(lForeignOid));
    }

    public static int countByUnit(TransactionManager tzm, com.valtarex.dsview.server.model.Unit oUnit) throws SQLException {
        return count(tzm, WHERE_UNIT_ID, new Object[]{new Long(oUnit == null ? OID_NULL : oUnit.getOid())});
    }

    public static int countByUnit(com.valtarex.dsview.server.model.Unit oUnit) throws SQLException {
        return count(WHERE_UNIT_ID, new Object[]{new Long(oUnit == null ? OID_NULL : oUnit.getOid())});
    }

    /**
     * Wraps the delete in the static manager's own begin and end, marking rollback-only on any
     * failure.
     */
    public static int delete(long lOid) throws SQLException {
        try {
            tranz.begin();
            return delete(tranz, lOid);
        } catch (Exception ex) {
            tranz.setRollbackOnly();

            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            } else {
                throw new SQLException("Error delete OID: { " + lOid + " } " + ex.getMessage(), ex);
            }
        } finally {
            tranz.end();
        }
    }

    /**
     * Loads a copy by oid and deletes through it, so the row's Settings and PropertyTable children
     * are deleted too; returns 0 when no row has that oid.
     */
    public static int delete(TransactionManager tzm, long lOid) throws SQLException {
        Service dbBean = find(tzm, lOid);
        if (dbBean == null) {
            return 0;
        }
        return dbBean.delete(tzm);
    }

    /**
     * Wraps deleteAll in the static manager's own begin and end, marking rollback-only on any
     * failure.
     */
    public static int deleteAll(java.lang.String szWhere, java.lang.Object oVars) throws SQLException {
        try {
            tranz.begin();
            return deleteAll(tranz, szWhere, oVars);
        } catch (Exception ex) {
            tranz.setRollbackOnly();

            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            } else {
                throw new SQLException("Error deleteAll:: " + ex.getMessage(), ex);
            }

        } finally {
            tranz.end();
        }
    }

    /**
     * Deletion happens inside the filter: each matched bean is deleted and then skipped. On SQL
     * state "ZZF19" outside an open transaction the whole scan is retried, and the count keeps
     * growing across retries because the same filter is reused.
     */
    public static int deleteAll(TransactionManager tzm, java.lang.String szWhere, java.lang.Object oVars) throws SQLException {
        DeletionFilter df = new DeletionFilter(tzm);
        while (true) {
            try {
                findAll(tzm, szWhere, oVars, df);
                break;
            } catch (SQLException sqle) {
                if ("ZZF19".equals(sqle.getSQLState()) && tzm.getRefNO() == 0) {
                    continue;
                }
                throw sqle;
            }
        }
        return df.getCount();
    }

    public static int deleteAll(TransactionManager tzm) throws SQLException {
        return deleteAll(tzm, null, null);
    }

    public static int deleteAll() throws SQLException {
        return deleteAll(null, null);
    }

    public static int deleteAllByUnitId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return deleteAll(tzm, WHERE_UNIT_ID, new Long(lForeignOid));
    }

    public static int deleteAllByUnitId(long lForeignOid) throws SQLException {
        return deleteAll(WHERE_UNIT_ID, new Long(lForeignOid));
    }

    public static int deleteAllByUnit(TransactionManager tzm, com.valtarex.dsview.server.model.Unit oUnit) throws SQLException {
        return deleteAll(tzm, WHERE_UNIT_ID, new Object[]{new Long(oUnit == null ? OID_NULL : oUnit.getOid())});
    }

    public static int deleteAllByUnit(com.valtarex.dsview.server.model.Unit oUnit) throws SQLException {
        return deleteAll(WHERE_UNIT_ID, new Object[]{new Long(oUnit == null ? OID_NULL : oUnit.getOid())});
    }

    /**
     * Keeps both caches in step with one bean's CRUD event and tells its dependants. The PK cache
     * changes only while dbEvent is PerformReload or Initialized, but the unit lists and listeners
     * are told in every state. The cached bean is read before the update, so its old unit id is
     * still known.
     */
    public static void invalidate(CRUDEventType szEvent, DbBean modelBean) {
        Service mServicebean = (Service) modelBean;
        // Here we make a direct reference to GlobalInjectService since this is a static method
        if (mServicebean.transaction == null) {
            mServicebean.transaction = GlobalInjectService.getService(TransactionManager.class);
        }
        Service cachedBean = m_lhmPKCache.get(mServicebean.getOid());
        switch (dbEvent) {
            case PerformReload:
            case Initialized:
                if (mServicebean != null) {
                    long lOid = mServicebean.getOid();
                    if (lOid != OID_NULL) {
                        switch (szEvent) {
                            case INSERT:
                                m_lhmPKCache.put(lOid, mServicebean);
                                m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                                break;
                            case UPDATE:
                                // UPDATE removes and then re-puts the entry, so the cache holds
                                // the bean passed in.
                                m_lhmPKCache.remove(lOid);
                                m_lhmPKCache.put(lOid, mServicebean);
                                m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                                break;

                            case DELETE:
                                // On DELETE the find cache is notified first, while the PK cache
                                // passed to it still holds the bean.
                                m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                                m_lhmPKCache.remove(lOid);
                                break;
                        }
                    }
                }
                break;
        }
        long bdOid = 0;
        long bdOldUnitServicesOid = 0;
        long bdNewUnitServicesOid = 0;
        bdOid = mServicebean.getOid();
        Long l = new Long(bdOid);
        Trace.logFine("Service:invalidate", "Model Events {" + szEvent.name() + "} , OID {" + l + "}, Cache Size {" + m_lhmPKCache.getSize() + "}");
        // Example: a service moved from unit 7 to unit 9 has a cached bean with unit 7 and a new
        // bean with unit 9, so both units' lists are cleared. An insert has no cached bean, so old
        // and new are equal and one unit is cleared.
        bdOldUnitServicesOid = cachedBean == null ? mServicebean.getUnitId() : cachedBean.getUnitId();
        bdNewUnitServicesOid = mServicebean.getUnitId();

        Unit.invalidateCachedRFKServices(bdOldUnitServicesOid);
        if (bdOldUnitServicesOid != bdNewUnitServicesOid) {
            Unit.invalidateCachedRFKServices(bdNewUnitServicesOid);
        }

        // Listeners receive the class, the oid and the event name after the caches have been
        // updated.
        ModelEventPropogater.propogate(m_alListeners, Service.class, bdOid, szEvent.name());
    }

    /**
     * Clears the Settings slot of the bean held in the PK cache, so its next getSettings queries
     * the database; beans outside the cache are untouched. Only the lookup is synchronized on the
     * cache object, not the slot write.
     */
    public static void invalidateCachedRFKSettings(long lOid) {
        Long l = new Long(lOid);
        AbstractService tb = null;
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                tb = (AbstractService) m_lhmPKCache.get(l);
            }
        }
        if (tb != null) {
            tb.m_lRFKCacheSettings[0] = null;
        }
    }

    /**
     * Clears the PropertyTable slot of the bean held in the PK cache, following the same rules as
     * invalidateCachedRFKSettings.
     */
    public static void invalidateCachedRFKPropertyTable(long lOid) {
        Long l = new Long(lOid);
        AbstractService tb = null;
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                tb = (AbstractService) m_lhmPKCache.get(l);
            }
        }
        if (tb != null) {
            tb.m_lRFKCachePropertyTable[0] = null;
        }
    }

    /**
     * Binds values to positions 1, 2 and so on in array order; a single value is treated as a
     * one-element array. Booleans become BYTE_TRUE or BYTE_FALSE, beans bind their oid, and
     * unknown types bind their toString. A null element binds a fixed integer instead of SQL null,
     * though convert has normally removed nulls before this runs.
     */
    private static void bindVars(Query qy, Object oVars) throws SQLException {
        if (oVars == null) {
            return;
        }
        Object[] aoVars;
        if (oVars instanceof Object[]) {
            aoVars = (Object[]) oVars;
        } else {
            aoVars = new Object[]{oVars};
        }
        Object object;
        for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
            object = aoVars[nIdx];
            if (object == null) {
                qy.setParameter(nIdx + 1, 12);
            } else if (object instanceof Long) {
                qy.setParameter(nIdx + 1, ((Long) object).longValue());
            } else if (object instanceof Integer) {
                qy.setParameter(nIdx + 1, ((Integer) object).intValue());
            } else if (object instanceof Float) {
                qy.setParameter(nIdx + 1, ((Float) object).floatValue());
            } else if (object instanceof Double) {
                qy.setParameter(nIdx + 1, ((Double) object).doubleValue());
            } else if (object instanceof Byte) {
                qy.setParameter(nIdx + 1, ((Byte) object).byteValue());
            } else if (object instanceof Short) {
                qy.setParameter(nIdx + 1, ((Short) object).shortValue());
            } else if (object instanceof Boolean) {
                qy.setParameter(nIdx + 1, ((Boolean) object).booleanValue() ? BYTE_TRUE : BYTE_FALSE);
            } else if (object instanceof BigDecimal) {
                qy.setParameter(nIdx + 1, ((BigDecimal) object));
            } else if (object instanceof byte[]) {
                qy.setParameter(nIdx + 1, ((byte[]) object));
            } else if (object instanceof Date) {
                // Dates bind as long milliseconds, matching the long timestamp column.
                qy.setParameter(nIdx + 1, ((Date) object).getTime());
            } else if (object instanceof DbBean) {
                qy.setParameter(nIdx + 1, ((DbBean) object).getOid());
            } else {
                qy.setParameter(nIdx + 1, object.toString());
            }
        }
    }

    /**
     * Turns each ? marker into a numbered ?1, ?2 and drops null values. It returns the new clause
     * under key 0 and the remaining values under key 1, or null when oVars is null. Example:
     * "m_lUnitId = ? AND m_szName = ?" with {5L, null} becomes "  m_lUnitId = ?1  AND m_szName  is
     * null " with the values {5L}.
     */
    private static Map convert(String sWhere, Object oVars) {
        if (oVars == null) {
            return null;
        }
        // Appending / after each ? lets split cut the clause into one piece per marker; a /
        // already present in the clause would split it as well.
        sWhere = sWhere.replace("?", "?/");
        Object[] aoVars;
        if (oVars instanceof Object[]) {
            aoVars = (Object[]) oVars;
        } else {
            aoVars = new Object[]{oVars};
        }
        Object object;
        Map tp = new HashMap();
        int j = 0;
        String strWhere = "";
        String str = "  ";
        String lastStr = "";

        // Text after the last marker is kept as lastStr. For "m_lUnitId = ? ORDER BY m_szName"
        // with one value, the split gives two pieces, so " ORDER BY m_szName" is kept. split drops
        // a trailing empty piece, so a clause ending in ? yields exactly one piece per value.
        if (sWhere.split("/").length != aoVars.length) {
            lastStr = sWhere.split("/")[aoVars.length];
        }

        for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
            object = aoVars[nIdx];
            strWhere = sWhere.split("/")[nIdx];
            if (object == null) {
                // Only the exact text "= ?" becomes "is null"; with any other operator, a null
                // value's marker stays unnumbered and gets no value.
                str = str + strWhere.replace("= ?", " is null ");
            } else {
                // Numbers follow the kept values only, so nulls leave no gaps: with {null, 4L},
                // the second marker becomes ?1.
                str = str + strWhere + (j + 1) + " ";
                tp.put(j, object);
                j++;
            }
        }
        aoVars = new Object[tp.size()];
        for (int k = 0; k < tp.size(); k++) {
            aoVars[k] = tp.get(k);
        }
        Map returnObj = new HashMap();
        returnObj.put(0, str + lastStr);
        returnObj.put(1, aoVars);
        return returnObj;
    }

    /**
     * Reads row slots 1 to 4 into oid, unit id, type and name, mapping null slots to OID_NULL, -1
     * and null. Slot 0 is not read, and a null slot 1 throws.
     */
    protected void generateBean(AbstractService objBean, Object[] row) throws SQLException {
        m_lOid = Long.parseLong(row[1].toString());
        m_lUnitId = null == row[2] ? OID_NULL : Long.parseLong(row[2].toString());
        m_nType = null == row[3] ? -1 : Integer.parseInt(row[3].toString());
        m_szName = null == row[4] ? null : row[4].toString();
    }

    /**
     * Replaces null column values of the bean with the field defaults.
     */
    protected static Service populateBean(Service tb) {
        Field fieldBeanProperty = null;
        if (null == tb) {
            return null;
        }
        try {
            // The fields are read by reflection on AbstractService, where they are declared; a
            // Long or Integer left null by the mapping becomes OID_NULL or -1.
            fieldBeanProperty = AbstractService.class.getDeclaredField("m_lUnitId");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Long l = OID_NULL;
                fieldBeanProperty.set(tb, l);
            }
            fieldBeanProperty = AbstractService.class.getDeclaredField("m_nType");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Integer i = -1;
                fieldBeanProperty.set(tb, i);
            }
            fieldBeanProperty = AbstractService.class.getDeclaredField("m_szName");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
        } catch (NoSuchFieldException nsfe) {
            // A reflection failure is logged, and the bean is returned with whatever defaults were
            // already applied.
            Trace.logError("Service.populateBean", "Field name invalid, " + nsfe.getMessage(), nsfe);
        } catch (IllegalAccessException iae) {
            Trace.logError("Service.populateBean", "Access issue, " + iae.getMessage(), iae);
        }
        return tb;
    }

    /**
     * Copies through clone; every finder hands out such copies, and null comes back if cloning is
     * refused.
     */
    public Service trueCopy() {
        try {
            AbstractService dbBean = (AbstractService) (this.clone());
            return (Service) dbBean;
        } catch (CloneNotSupportedException cnse) {
            return null;
        }
    }

    /**
     * Returns one of the FILTER_ codes for each bean; findAll and find read the codes differently,
     * as their loops show.
     */
    public interface Filter extends BaseFilter {

        int filter(Service bean) throws SQLException;
    }

    /**
     * Deletes each bean the scan reaches and always answers skip, so findAll returns an empty list
     * and the count is kept here instead.
     */
    private static class DeletionFilter implements AbstractService.Filter {

        private TransactionManager m_conn = null;
        private int m_nCnt = 0;

        private DeletionFilter(TransactionManager conn) {
            m_conn = conn;
        }

        public int filter(Service bean) throws SQLException {
            bean.delete(m_conn);
            m_nCnt++;
            return AbstractService.FILTER_SKIP_CONTINUE;
        }

        public int getCount() {
            return m_nCnt;
        }
    }

    /**
     * A null listener or one already present is ignored.
     */
    public static void addModelListener(ModelListener ml) {
        synchronized (m_alListeners) {
            if (ml != null && !m_alListeners.contains(ml)) {
                m_alListeners.add(ml);
            }
        }
    }

    public static void removeModelListener(ModelListener ml) {
        synchronized (m_alListeners) {
            m_alListeners.remove(ml);
        }
    }

    @Override
    public String toString() {
        return "Service[" + m_lOid + "]";
    }

    /**
     * A saved bean hashes to the low 32 bits of its oid, so oid 4294967297 gives 1; an unsaved
     * bean uses identity. The hash changes when save assigns an oid, so a bean put in a hash set
     * before saving is not found there afterwards.
     */
    @Override
    public int hashCode() {
        if (m_lOid == OID_NULL) {
            return super.hashCode();
        }
        return (int) m_lOid;
    }

    /**
     * Beans are equal only when both are saved with the same oid. An unsaved bean is equal only
     * to itself.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof AbstractService)) {
            return false;
        }
        long lOid = ((AbstractService) object).m_lOid;
        return object == this || lOid == m_lOid && lOid != OID_NULL;
    }

    /**
     * The generator draws from the oid sequence and treats -1, the OID_NULL value, as unsaved,
     * which is how persist knows to assign an id.
     */
    @Id
    @GeneratedValue(generator = "dsviewSequenceGenerator")
    @GenericGenerator(
            name = "dsviewSequenceGenerator",
            strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator",
            parameters = {
        @Parameter(name = "sequence", value = "AVOCENTDATABASE.oid_seq"),
        @Parameter(name = "unsaved-value", value = "-1")}
    )
    @Column(name = "oid")
    protected long m_lOid = OID_NULL;
    /**
     * Epoch milliseconds; set at construction and bumped by save when it merges an existing row.
     */
    @Column(name = "timestamp")
    protected long m_lLastModified = System.currentTimeMillis();
    /**
     * Wrapper types here let the mapping load null columns, which populateBean then replaces with
     * OID_NULL and -1.
     */
    @Column(name = "unit_id")
    protected Long m_lUnitId = OID_NULL;
    @Column(name = "type")
    protected Integer m_nType = -1;
    @Column(name = "name")
    protected String m_szName = null;
    /**
     * Return codes for Filter.filter. findAll keeps a bean on 0 and 1 and stops on 1 and 3; find
     * returns the bean on any code but 2 and 3, and returns null on 3.
     */
    public static final int FILTER_KEEP_CONTINUE = 0;
    public static final int FILTER_KEEP_STOP = 1;
    public static final int FILTER_SKIP_CONTINUE = 2;
    public static final int FILTER_SKIP_STOP = 3;

    /**
     * Empties the PK cache and reloads every row; the cache is empty at that point, so findAll
     * reads the database. PerformReload sends each bean through invalidate as an INSERT, which
     * also clears unit lists and notifies listeners. PerformInitialize bulk-loads the beans
     * instead. Any other event leaves the PK cache empty, and the find cache is not cleared here.
     */
    public static void loadData(DBEventType event) {
        try {
            m_lhmPKCache.clear();
            int resultSize = 0;
            List<Service> listElement = findAll();
            if (listElement != null && !listElement.isEmpty()) {
                resultSize = listElement.size();
                switch (event) {
                    case PerformReload:
                        for (Service item : listElement) {
                            try {
                                // invalidate stores each bean only while the global dbEvent, not
                                // this event parameter, is PerformReload or Initialized.
                                invalidate(CRUDEventType.INSERT, (DbBean) item);
                            } catch (Exception ex) {
                                Trace.logError("Service.loadData", "Invalidate Element", ex);
                            }
                        }
                        break;
                    case PerformInitialize:
                        m_lhmPKCache.putValues(listElement);
                        break;
                }
            }

            Trace.logInfo("Service.loadData", "Records in DB { " + resultSize + " }, Records in cache { " + m_lhmPKCache.getSize() + " }");
        } catch (SQLException e) {
            Trace.logError(Service.class.getSimpleName(), "Can not load data! " + e);
        }
    }

    /**
     * Empties both caches without changing dbEvent or the disabled flags.
     */
    public static void cleanUpCache() {
        m_lhmPKCache.clear();
        m_lhmFindCache.clear();
    }

    @Override
    public Class<? extends DbBean> getDomainClass() {
        return AbstractService.class;
    }

    /**
     * Returns the static manager, not the bean's transaction field.
     */
    @Override
    public TransactionManager getTransaction() {
        return tranz;
    }

    /**
     * Carries paging values. findAll treats it as cacheable, so each distinct filter gets its own
     * find-cache entry.
     */
    public static abstract class QueryFilter implements AbstractService.Filter {

        private int firstResult;
        private int maxResult;

        /**
         * QueryFilters of the same class and paging values for the same thread user hash and
         * compare equal. Find-cache keys built with them therefore match only across such filters
         * of that user.
         */
        @Override
        public int hashCode() {
            // Example: firstResult 20 and maxResult 10 add 31*20 + 961*10 = 10230 to the class and
            // user hashes.
            return getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;
        }

        @Override
        public boolean equals(Object obj) {
            // Both hashes are computed on the calling thread, so the user term matches on each
            // side and equality rests on class and paging values.
            return obj != null && getClass() == obj.getClass() && this.hashCode() == obj.hashCode()
                    && firstResult == ((QueryFilter) obj).firstResult && maxResult == ((QueryFilter) obj).maxResult;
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

    /**
     * Records the shared database state and enables or disables both caches. Initialized and the
     * Post events enable them, the Pre events disable them, and any other state only changes
     * dbEvent. The finders also require the state to be Initialized, so an enabled cache is still
     * bypassed in any other state.
     */
    public static void fireDBChangeEvent(DBEventType eventName) {
        dbEvent = eventName;
        switch (dbEvent) {
            case Initialized:
                m_lhmPKCache.disable(false);
                m_lhmFindCache.disable(false);
                break;
            case PreSnapshot:
            case PreIncremental:
                m_lhmPKCache.disable(Boolean.TRUE);
                m_lhmFindCache.disable(Boolean.TRUE);
                break;
            case PostSnapshot:
            case PostIncremental:
                m_lhmPKCache.disable(Boolean.FALSE);
                m_lhmFindCache.disable(Boolean.FALSE);
                break;
        }
    }

    /**
     * Checks the PK cache directly, without the enabled or state checks the finders apply.
     */
    public static boolean isServiceInCache(long lOid) {
        return m_lhmPKCache.get(lOid) != null;
    }

    public static boolean isPKCacheEnabled() {
        return !m_lhmPKCache.isDisabled();
    }
}
