/*
 * Maps the version rows of the DBaseVersion table to beans, adds create, read, count and delete
 * helpers, and keeps two caches in front of the database. m_lhmPKCache holds beans by oid and
 * m_lhmFindCache holds lists of oids by query key. Lookups try the find cache, then a query
 * against the PK cache, then a read-only JPA query, and usually hand back a clone rather than the
 * cached instance. invalidate applies insert, update and delete events to both caches and passes
 * them on to the registered ModelListeners. The shared dbEvent state, set through
 * fireDBChangeEvent, decides whether the caches are read at all, and loadData fills the PK cache
 * from the database.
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

@Entity
@EntityListeners({ ModelBeanJPAListener.class })
@Table(name = "AVOCENTDATABASE.DBaseVersion")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue(value = "AbstractDBaseVersion")
public abstract class AbstractDBaseVersion extends BaseModelBean {
    static {
        ModelEventManager.getInstance().addModelListener(AbstractDBaseVersion.class);
    }
    // Static entry points such as find(long), findAll() and deleteAll(String, Object) run on this
    // injected manager, while the instance save() and delete() use the per-bean transaction field
    // below.
    @Inject
    protected static TransactionManager tranz;
    // Per-instance manager used by save() and delete(). Beans built by queries can come back
    // without it, so the find paths and invalidate set it from GlobalInjectService when it is
    // null.
    @Inject
    @Transient
    protected TransactionManager transaction;

    // Marks a bean that has no database row yet. save(tzm) persists when the oid equals this value
    // and merges otherwise, and equals and hashCode treat it as "no identity".
    public static final long OID_NULL = -1;
    // bindVars sends Boolean true as this byte (0) and Boolean false as BYTE_FALSE (-1).
    private static final byte BYTE_TRUE = (byte) 0;
    private static final byte BYTE_FALSE = (byte) -1;

    // Raw list of ModelListener objects. Changes are guarded by synchronizing on the list itself,
    // and invalidate hands it to ModelEventPropogater.
    private static final ArrayList m_alListeners = new ArrayList();

    // Set once in the static block below: true only when DBaseVersion declares no instance fields
    // of its own, so any added instance field turns it false.
    private static final boolean POOL_BEANS;
    static {
        boolean bPool = true;

        // getDeclaredFields returns only the fields declared on DBaseVersion itself, not inherited
        // ones, so the fields of this class do not count here.
        Field[] f = DBaseVersion.class.getDeclaredFields();
        for (int x = 0; x < f.length; x++) {
            if (!Modifier.isStatic(f[x].getModifiers())) {
                bPool = false;
            }
        }
        POOL_BEANS = bPool;
    }

    // setVersion and save(tzm) both enforce this limit, so a version of 65 characters is rejected
    // before any database work starts.
    public static final int MAX_LENGTH_VERSION = 64;

    public static final String SQL_LASTMODIFIED = "m_lLastModified";
    public static final String SQL_OID = "oid";
    public static final String SQL_VERSION = "m_szVersion";

    // These fragments are meant for the szWhere parameter of find, findAll and count. They name
    // bean properties because the text is appended to a "FROM DBaseVersion WHERE " query, and the
    // '?' markers are numbered by convert.
    public static final String WHERE_LASTMODIFIED_AFTER = "m_lLastModified > ?";
    public static final String WHERE_LASTMODIFIED_BEFORE = "m_lLastModified < ?";
    public static final String WHERE_LASTMODIFIED = "m_lLastModified = ?";
    public static final String WHERE_OID = "m_lOid = ?";
    public static final String WHERE_VERSION_BEFORE = "m_szVersion < ?";
    public static final String WHERE_VERSION_AFTER = "m_szVersion > ?";

    public static final String WHERE_VERSION_CASEINSENSITIVE = "m_szVersion = ?";
    public static final String WHERE_VERSION = "m_szVersion = ?";

    // Oid-to-bean cache. It is read only while dbEvent is Initialized, it is not disabled and its
    // size is above zero, and it is written by invalidate, loadData and delete(tzm).
    private static DSViewLinkedCacheV2<Long, DBaseVersion> m_lhmPKCache;
    // Maps a FindKey (where text, values, filter, single or multiple) to the oids of the result,
    // so a repeated query can be answered from m_lhmPKCache.
    private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;

    // The "unsaved-value" of -1 matches OID_NULL, so a fresh bean is seen as transient and gets
    // its oid from the named sequence when persisted.
    @Id
    @GeneratedValue(generator = "dsviewSequenceGenerator")
    @GenericGenerator(name = "dsviewSequenceGenerator", strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator", parameters = {
            @Parameter(name = "sequence", value = "AVOCENTDATABASE.oid_seq"),
            @Parameter(name = "unsaved-value", value = "-1") })
    @Column(name = "oid")
    protected long m_lOid = OID_NULL;

    // Defaults to the time the bean object is built, and save(tzm) sets it again on each update of
    // an existing row.
    @Column(name = "timestamp")
    protected long m_lLastModified = System.currentTimeMillis();

    @Column(name = "version")
    protected String m_szVersion = null;

    // Return codes of Filter.filter. KEEP adds the bean to the result and SKIP leaves it out;
    // CONTINUE goes on to the next row and STOP ends the scan. find treats both KEEP codes alike
    // and returns the first kept bean.
    public static final int FILTER_KEEP_CONTINUE = 0;
    public static final int FILTER_KEEP_STOP = 1;
    public static final int FILTER_SKIP_CONTINUE = 2;
    public static final int FILTER_SKIP_STOP = 3;

    public long getOid() {
        return m_lOid;
    }

    public void setOid(long lOid) {
        m_lOid = lOid;
    }

    // Builds a new Date from the stored millisecond value on each call, so changing the returned
    // Date does not change the bean.
    public Date getLastModified() {
        return new Date(m_lLastModified);
    }

    public String getVersion() {
        return m_szVersion;
    }

    // Null and over-long values are rejected with IllegalArgumentException before the field
    // changes, so a failed call leaves the old version in place.
    public void setVersion(String szVersion) {
        if (szVersion == null) {
            throw new IllegalArgumentException("Version cannot be null.");
        } else if (szVersion != null && szVersion.length() > MAX_LENGTH_VERSION) {
            throw new IllegalArgumentException("Version too long. May only be "
                    + MAX_LENGTH_VERSION + " characters long.");
        }

        m_szVersion = szVersion;
    }

    // Wraps save(transaction) in a begin/end pair. save(tzm) calls begin and end on the same
    // manager as well, so the calls nest. Any failure marks the transaction rollback-only, and
    // non-SQL exceptions are wrapped in SQLException.
    public void save() throws SQLException {
        try {
            transaction.begin();
            save(transaction);
        } catch (Exception ex) {
            transaction.setRollbackOnly();
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            } else {
                throw new SQLException("Error save: " + ex.getMessage(), ex);
            }
        } finally {
            transaction.end();
        }
    }

    // Validates the version first, so a null or over-long value throws IllegalArgumentException
    // before begin is called. A new bean (oid OID_NULL) is persisted. An existing one is looked
    // up, refreshed and merged with a new timestamp, and both paths set the must-flush flag on the
    // wrapper.
    public void save(TransactionManager tzm) throws SQLException {
        if (m_szVersion == null) {
            throw new IllegalArgumentException("Version cannot be null.");
        } else if (m_szVersion != null && m_szVersion.length() > MAX_LENGTH_VERSION) {
            throw new IllegalArgumentException("Version too long. May only be "
                    + MAX_LENGTH_VERSION + " characters long.");
        }

        long lOid = m_lOid;
        try {
            tzm.begin();
            EntityManager em = tzm.getEntityManager();
            if (lOid == OID_NULL) {
                em.persist(this);
                tzm.getEntityManagerWrapper().setMustFlush(true);
            } else {
                // When no row exists for this oid, the branch is skipped: nothing is written and
                // no exception is raised.
                DBaseVersion cache = em.find(DBaseVersion.class, m_lOid);
                if (null != cache) {
                    em.refresh(cache);
                    // The refresh loads the stored row into the managed instance, and this bean's
                    // version is then overwritten with that instance's getTableVersion value
                    // before the merge. Any version the caller set is replaced at this step.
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
            } else {
                throw new SQLException("Error save: " + ex.getMessage(), ex);
            }
        } finally {
            tzm.end();
        }

        m_lOid = getOid();
    }

    // Returns a clone with its oid reset to OID_NULL, so saving the copy persists a new row
    // instead of merging into the original. It returns null when cloning fails.
    public DBaseVersion copy() {
        AbstractDBaseVersion dbBean = this.trueCopy();
        if (dbBean == null) {
            return null;
        }

        dbBean.m_lOid = OID_NULL;
        return ((DBaseVersion) dbBean);
    }

    // Re-reads by oid through the static find, so the result is a new instance (possibly a clone
    // of the cached bean) and this object is not changed.
    public DBaseVersion refresh() throws SQLException {
        return DBaseVersion.find(m_lOid);
    }

    public DBaseVersion refresh(TransactionManager tzm) throws SQLException {
        return DBaseVersion.find(tzm, m_lOid);
    }

    // Same begin/delete/end wrapping as save(): failures mark the transaction rollback-only and
    // are rethrown as SQLException.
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

    // A bean that was never saved throws IllegalArgumentException. A row that is already gone
    // returns 0 instead of failing, and a removed row returns 1.
    public int delete(TransactionManager tzm) throws SQLException {
        if (m_lOid == OID_NULL) {
            throw new IllegalArgumentException("Bean Does Not Exist In Database!");
        }
        DBaseVersion entityBean = null;
        try {
            tzm.begin();
            EntityManager em = tzm.getEntityManager();
            try {
                entityBean = em.find(DBaseVersion.class, m_lOid);
            } catch (Exception e) {
                Trace.logInfo("DBaseVersion:findEntity", e.getMessage());
                throw e;
            }
            if (null == entityBean) {
                return 0;
            }

            // merge re-attaches the found entity before remove, and the oid is dropped from the PK
            // cache right away instead of waiting for a DELETE event through invalidate.
            em.remove(em.merge(entityBean));
            m_lhmPKCache.remove(entityBean.getOid());
            tzm.getEntityManagerWrapper().setMustFlush(true);

            return 1;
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
    }

    // Asks DbUtil.getNextId for the next id of the named table, wrapping any non-SQL failure in
    // SQLException.
    protected long generateOid(TransactionManager tzm) throws SQLException {
        try {
            return DbUtil.getNextId(tzm, "avocentdatabase.DBaseVersion");
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            } else {
                throw new SQLException("Error generating OID: " + ex.getMessage(), ex);
            }
        }
    }

    // Uses the static tranz manager without begin or end, so the read runs in whatever state that
    // manager is already in.
    public static DBaseVersion find(long lOid) throws SQLException {
        try {
            return find(tranz, lOid);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            } else {
                throw new SQLException("Error find OID: " + ex.getMessage(), ex);
            }
        } finally {
        }
    }

    // Tries the PK cache first, then a read-only query on m_lOid. An empty or null result list
    // returns null. On success the caller gets a clone from trueCopy, not the cached or query
    // instance.
    public static DBaseVersion find(final TransactionManager tzm, long lOid)
            throws SQLException {
        Long l = new Long(lOid);
        DBaseVersion tb = null;
        EntityManager em = tzm.getEntityManager();
        try {
            // The cache is read only in the Initialized state, while enabled and non-empty. During
            // a reload or snapshot, every lookup goes to the database.
            if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled()
                    && m_lhmPKCache.getSize() > 0) {
                tb = m_lhmPKCache.get(l);
            }
            List ls = null;
            if (tb == null) {
                javax.persistence.Query query = em
                        .createQuery(" FROM DBaseVersion WHERE m_lOid = ? ");
                query.setParameter(1, lOid);
                query.setHint("org.hibernate.readonly", true);
                ls = query.getResultList();
                if (ls == null) {
                    return null;
                }
                if (ls.size() <= 0) {
                    return null;
                }
                // The oid is unique, so the list holds at most one row here. If there were more,
                // the loop would keep the last one.
                for (Iterator iterator = ls.iterator(); iterator.hasNext();) {
                    tb = populateBean((DBaseVersion) iterator.next());
                    if (tb.transaction == null) {
                        // repair the transaction field
                        tb.transaction = GlobalInjectService.getService(TransactionManager.class);
                    }
                }

            }

        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            } else {
                throw new SQLException("Error findAll: " + ex.getMessage(), ex);
            }
        } finally {
        }
        // tb cannot be null here: a cache hit sets it, and a miss either returns early or fills it
        // from the non-empty result list.
        return tb.trueCopy();

    }

    // The overloads below fill in tranz, a null where clause, null values or a null filter, and
    // all of them end in findAll(TransactionManager, String, Object, Filter).
    public static List findAll() throws SQLException {
        try {
            return findAll(tranz);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            } else {
                throw new SQLException("Error findAll: " + ex.getMessage(), ex);
            }
        } finally {
        }
    }

    public static List findAll(TransactionManager tzm) throws SQLException {
        return findAll(tzm, null, null);
    }

    public static List findAll(String szWhere, Object oVars) throws SQLException {
        try {
            return findAll(tranz, szWhere, oVars);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            } else {
                throw new SQLException("Error findAll( String , Object ): " + ex.getMessage(),
                        ex);
            }
        } finally {
        }
    }

    public static List findAll(TransactionManager tzm, String szWhere, Object oVars)
            throws SQLException {
        return findAll(tzm, szWhere, oVars, null);
    }

    public static List findAll(String szWhere, Object oVars, Filter filter) throws SQLException {
        try {
            return findAll(tranz, szWhere, oVars, filter);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            } else {
                throw new SQLException("Error findAll( String , Object , Filter ): "
                        + ex.getMessage(), ex);
            }
        } finally {
        }
    }

    // Answers from cached oids, then from a query on the PK cache, and otherwise from the
    // database. It runs each bean through the optional filter and stores the oids of the kept
    // beans under a FindKey for next time. Cache errors are logged and the method falls back to
    // the database.
    @SuppressWarnings("unchecked")
    public static List findAll(TransactionManager tzm, String szWhere, Object oVars, Filter filter)
            throws SQLException {
        ArrayList al = new ArrayList();
        Query query = null;
        List<DBaseVersion> lsDBaseVersion = null;
        List<Long> oidList = null;
        Iterator tmpRs = null;
        DBaseVersion obj = null;
        Iterator rs = null;
        boolean incremantalSelect = false;
        boolean ifQueryFromDB = false;
        // The key combines the where text, the values and the filter. QueryFilter's equals and
        // hashCode also depend on the thread user and the paging values, so one query keys
        // separately for each user and page.
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);
        // Only an absent filter or a QueryFilter may be answered from the caches. Other filters,
        // such as DeletionFilter, have side effects and must see fresh database rows.
        if (filter == null || (filter instanceof QueryFilter)) {
            try {
                if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled()
                        && m_lhmPKCache.getSize() > 0) {
                    // Looks up the stored instance equal to fk, since its dirty flag, not the new
                    // key's, says whether the cached oid list is still valid.
                    FindKey ofk = m_lhmFindCache.getOriginalKey(fk);

                    if (ofk != null && !ofk.isMultiFindKeyDirty()) {
                        oidList = m_lhmFindCache.get(ofk);

                    } else {
                        // The PK cache is only searched by predicate while it holds fewer than
                        // 200000 beans. With 200000 or more, the method goes straight to the
                        // database.
                        if (m_lhmPKCache.getSize() < 200000) {
                            lsDBaseVersion = m_lhmPKCache.query(szWhere, oVars);
                            if (lsDBaseVersion != null && !lsDBaseVersion.isEmpty()) {
                                Trace.logFine("DBaseVersion:findAll from Cache", " ----Cache Record Size: { " + lsDBaseVersion.size() +" }");
                            }
                        }

                    }

                    // If any oid has left the PK cache, the partial result is dropped and the
                    // database is queried.
                    if (oidList != null && !oidList.isEmpty()) {
                        lsDBaseVersion = new ArrayList<DBaseVersion>();
                        for (Long item : oidList) {
                            DBaseVersion value = m_lhmPKCache.get(item);
                            if (value != null) {
                                lsDBaseVersion.add(value);
                            } else {
                                lsDBaseVersion.clear();
                                break;
                            }

                        }
                         Trace.logFine("DBaseVersion:findAll from FindKey", " ----Cache Record Size: { "+lsDBaseVersion.size()+" }");
                    }

                }
            } catch (Exception ex) {
                Trace.logError("DBaseVersion.find from cache", ex.getMessage(), ex);
            }
        }

        // audit log entries are deleted in batches of at most 100 rows
        if ((filter instanceof DeletionFilter)
                && DBaseVersion.class.getName().equals("com.valtarex.dsview.server.model.AuditLogEntry")) {
            incremantalSelect = true;
        }
        try {
            // The database is queried only when no cache path produced a non-empty list, so an
            // empty cached result also leads to a database query.
            if (!(null != lsDBaseVersion && !lsDBaseVersion.isEmpty())) {
                EntityManager em = tzm.getEntityManager();
                if (szWhere == null || szWhere.trim().length() == 0) {
                    query = em.createQuery("FROM DBaseVersion");
                } else {
                    // convert numbers the '?' markers and removes null values, so the text and
                    // values that reach the query may differ from what the caller passed.
                    Map tp = convert(szWhere, oVars);
                    if (tp != null) {
                        szWhere = tp.get(0) + "";
                        oVars = tp.get(1);
                    }
                    query = em.createQuery("FROM DBaseVersion WHERE " + szWhere);
                }

                if (null == query) {
                    return null;
                }

                // Values are bound after convert, so the positions line up with the ?1, ?2 markers
                // that convert wrote into the query text.
                bindVars(query, oVars);

                if (incremantalSelect) {
                    query.setMaxResults(100);
                }

                query.setHint("org.hibernate.readonly", true);
                ifQueryFromDB = true;
                lsDBaseVersion = query.getResultList();
                if (lsDBaseVersion != null) {
                    Trace.logFine("DBaseVersion:findAll from db",
                            " ----DB Record Size: { " + lsDBaseVersion.size() + " }");
                }
            }
            // Holds the oids of kept beans only, so a later cache hit returns the same filtered
            // result without running the filter again.
            oidList = new ArrayList<Long>();
            // The outer loop runs its body once: incremantalSelect is cleared before it is tested,
            // so the closing break is always reached.
            while (true) {
                rs = lsDBaseVersion.iterator();

                if (rs.hasNext()) {
                    // The for header only makes the first pass run without testing tmpRs. After
                    // that, tmpRs is null, and the loop continues while rs.hasNext(), including
                    // after a 'continue' from the filter.
                    for (tmpRs = rs; tmpRs != null || rs.hasNext(); tmpRs = null) {
                        if (tmpRs != null) {
                            rs = tmpRs;
                        }
                        // Rows from the database go through populateBean. Rows from the caches are
                        // cloned, so the filter and the caller never change the cached instance.
                        if (ifQueryFromDB) {
                            obj = populateBean((DBaseVersion) rs.next());
                        } else {
                            obj = ((DBaseVersion) rs.next()).trueCopy();
                        }
                        // A null bean, for example a failed clone, is replaced by a fresh injected
                        // DBaseVersion, which then goes through the same filter and list steps.
                        if (obj == null) {
                            obj = GlobalInjectService.getService(DBaseVersion.class);
                        } else {
                            if (obj.transaction == null) {
                                // repair the transaction field
                                obj.transaction = GlobalInjectService.getService(TransactionManager.class);
                            }
                        }
                        if (filter == null) {
                            al.add(obj);
                            oidList.add(obj.getOid());
                            obj = null;
                        } else {
                            // With FILTER_KEEP_STOP, the bean is added before the loop ends. With
                            // FILTER_SKIP_STOP, the current bean is left out and the scan ends.
                            int nFilter = filter.filter(obj);
                            // Skipped beans are not added to oidList, so the find cache stores
                            // only kept beans.
                            if (nFilter == FILTER_SKIP_CONTINUE) {
                                continue;
                            } else if (nFilter == FILTER_SKIP_STOP) {

                                break;
                            } else if (nFilter == FILTER_KEEP_STOP) {
                                al.add(obj);
                                oidList.add(obj.getOid());
                                break;
                            } else if (nFilter == FILTER_KEEP_CONTINUE) {
                                al.add(obj);
                                oidList.add(obj.getOid());
                                obj = null;
                            }
                        }
                    }
                    if (incremantalSelect) {
                        incremantalSelect = false;
                    }
                    if (incremantalSelect) {
                        continue;
                    }
                }
                break;
            }

            // Even an empty oidList is stored, but later single finds skip an empty list, and
            // count only uses a non-empty one.
            if (dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled()
                    && (filter == null || (filter instanceof QueryFilter))) {
                m_lhmFindCache.put(fk, oidList);
            }

            return al;
        } catch (Exception ex) {
            // A StaleObjectStateException is not an SQLException, so it is wrapped in one.
            if ((ex instanceof SQLException)
                    || (ex instanceof StaleObjectStateException)) {
                if (tzm.getRefNO() > 0) {
                    tzm.setRollbackOnly();
                }
                throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
            } else {
                throw new SQLException(
                        "Error findAll( TransactionManager , String, Object , Filter ): "
                                + ex.getMessage(), ex);
            }
        } finally {
            // Runs on success and on failure, detaching every entity the manager holds. Anything
            // else the caller loaded through the same transaction is detached too.
            tzm.getEntityManager().clear();
        }
    }

    // With no where clause, the no-argument forms build "FROM DBaseVersion" and return the first
    // row that passes.
    public static DBaseVersion find(TransactionManager tzm) throws SQLException {
        return find(tzm, null, null);
    }

    public static DBaseVersion find() throws SQLException {
        return find(null, null);
    }

    public static DBaseVersion find(String szWhere, Object oVars) throws SQLException {
        try {
            return find(tranz, szWhere, oVars);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            } else {
                throw new SQLException("Error find( String , Object ): " + ex.getMessage(), ex);
            }
        } finally {
        }
    }

    public static DBaseVersion find(TransactionManager tzm, String szWhere, Object oVars)
            throws SQLException {
        return find(tzm, szWhere, oVars, null);
    }

    public static DBaseVersion find(String szWhere, Object oVars, Filter filter)
            throws SQLException {
        try {
            return find(tranz, szWhere, oVars, filter);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            } else {
                throw new SQLException("Error find( String , Object , Filter ): " + ex.getMessage(),
                        ex);
            }
        } finally {
        }
    }
    // Single-row lookup. It reads the find cache only when no filter is given, falls back to a PK
    // cache query below 6000 entries and then to the database, and returns a clone of the first
    // bean the filter keeps. Every exception in the database part, including SQLException, is
    // wrapped in a new SQLException.
    @SuppressWarnings("unchecked")
    public static DBaseVersion find(final TransactionManager tzm, String szWhere, Object oVars,
            Filter filter) throws SQLException {
        javax.persistence.Query query = null;
        List<Long> oidList = null;
        List<DBaseVersion> lsDBaseVersion = null;
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Single);

        // Unlike findAll, a QueryFilter also turns off the cache here: any non-null filter forces
        // a database query.
        if (filter == null && dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled()
                && m_lhmPKCache.getSize() > 0) {
            oidList = m_lhmFindCache.get(fk);

            // A non-empty cached list leads to a return only when the first oid is still in the PK
            // cache and clones successfully. Otherwise lsDBaseVersion stays null and the database
            // is queried.
            if (oidList != null && !oidList.isEmpty()) {
                Long lOid = oidList.get(0);
                if (lOid != OID_NULL) {
                    DBaseVersion obj = m_lhmPKCache.get(lOid);
                    if (obj != null) {
                        Trace.logFine("DBaseVersion:find from FindKey", " ----OID: { " + lOid + " }");
                        obj = obj.trueCopy();
                        if(obj != null){
                            return obj;
                        }
                    }

                }
            } else {
                // The PK cache is searched by predicate only when there was no usable find-key
                // entry and it holds fewer than 6000 beans. Errors there are logged and the
                // database is used instead.
                try {
                    if (m_lhmPKCache.getSize() < 6000) {
                        lsDBaseVersion = m_lhmPKCache.query(szWhere, oVars);
                        if (lsDBaseVersion != null && !lsDBaseVersion.isEmpty()) {
                            Trace.logFine("DBaseVersion:find from Cache", " ----Cache Record Size: { "
                                    + lsDBaseVersion.size() + " }");
                        }
                    }
                } catch (Exception ex) {
                    Trace.logError("DBaseVersion.find from cache", ex.getMessage(), ex);
                }
            }
        }

        DBaseVersion obj = null;
        try {
            if (!(null != lsDBaseVersion && !lsDBaseVersion.isEmpty())) {
                EntityManager em = tzm.getEntityManager();
                if (szWhere == null || szWhere.trim().length() == 0) {
                    query = em.createQuery("FROM DBaseVersion");
                } else {
                    Map tp = convert(szWhere, oVars);
                    if (tp != null) {
                        szWhere = tp.get(0) + "";
                        oVars = tp.get(1);
                    }
                    query = em.createQuery("FROM DBaseVersion WHERE " + szWhere);
                }

                bindVars(query, oVars);
                query.setHint("org.hibernate.readonly", true);
                lsDBaseVersion = query.getResultList();
            }

            // Beans from the cache query pass through populateBean here without cloning first, but
            // only the trueCopy clone is returned.
            for (Iterator iterator = lsDBaseVersion.iterator(); iterator.hasNext();) {
                obj = populateBean((DBaseVersion) iterator.next());
                if (obj == null) {
                    obj = GlobalInjectService.getService(DBaseVersion.class);
                } else {
                    if (obj.transaction == null) {
                        // repair the transaction field
                        obj.transaction = GlobalInjectService.getService(TransactionManager.class);
                    }
                }
                // With FILTER_SKIP_STOP, the method returns null at once. Both KEEP codes fall
                // through, and the current bean is returned.
                if (filter != null) {
                    int nFilter = filter.filter(obj);
                    if (nFilter == FILTER_SKIP_CONTINUE) {
                        continue;
                    } else if (nFilter == FILTER_SKIP_STOP) {
                        return null;
                    }
                }

                // Only an unfiltered match is stored as a one-oid list under a Single FindKey,
                // which is the shape the cache check above reads back.
                Long lOid = new Long(obj.getOid());
                oidList = new ArrayList<Long>();
                oidList.add(lOid);

                if (dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled()
                        && filter == null) {
                    m_lhmFindCache.put(fk, oidList);
                }
                return obj.trueCopy();
            }

        } catch (Exception ex) {
            throw new SQLException("Error find( TransactionManager , String , Object , Filter ): "
                    + ex.getMessage(), ex);

        } finally {
        }
        // Reached when the result list is empty or the filter skipped every row.
        return null;
    }

    public static int count(TransactionManager tzm) throws SQLException {
        return count(tzm, null, null);
    }

    public static int count() throws SQLException {
        return count(null, null);
    }

    public static int count(String szWhere, Object oVars) throws SQLException {
        return count(tranz, szWhere, oVars);
    }

    // Counts matching rows. It returns the size of a valid cached oid list, or the number of PK
    // cache matches (while the cache is under 6000 beans, storing their oids), or else runs SELECT
    // COUNT(*) with the same convert and bindVars steps as findAll.
    @SuppressWarnings("unchecked")
    public static int count(TransactionManager tzm, String szWhere, Object oVars)
            throws SQLException {
        javax.persistence.Query query = null;
        List queryResult = null;
        List<Long> oidList = null;
        List<DBaseVersion> lsDBaseVersion = null;
        int recordCount = 0;
        FindKey fk = new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Multiple);
        if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled()
                && m_lhmPKCache.getSize() > 0) {
            FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
            // A dirty multi-row key is not trusted. The method then goes to the predicate query or
            // the database and does not return the stale size.
            if (ofk != null && !ofk.isMultiFindKeyDirty()) {
                oidList = m_lhmFindCache.get(ofk);
                if (oidList != null && !oidList.isEmpty()) {
                    Trace.logFine("DBaseVersion:count from FindKey",
                            " ----Cache Record Size: { " + oidList.size() + " }");
                    return oidList.size();
                }
            } else {
                if (m_lhmPKCache.getSize() < 6000) {
                    try {
                        lsDBaseVersion = m_lhmPKCache.query(szWhere, oVars);
                        if (lsDBaseVersion != null && !lsDBaseVersion.isEmpty()) {

                            oidList = new ArrayList<Long>(100);

                            for (DBaseVersion item : lsDBaseVersion) {
                                oidList.add(item.getOid());
                            }

                            // The count path fills the find cache with the same Multiple FindKey
                            // shape that findAll uses, so a later findAll with the same arguments
                            // can reuse these oids.
                            m_lhmFindCache.put(fk, oidList);

                            Trace.logFine("DBaseVersion:count from Cache",
                                    " ----Cache Record Size: { " + oidList.size() + " }");
                            return lsDBaseVersion.size();
                        }
                    } catch (Exception ex) {
                        Trace.logError("DBaseVersion.:count from cache", ex.getMessage(), ex);
                    }
                }
            }
        }

        try {
            EntityManager em = tzm.getEntityManager();
            if (szWhere == null || szWhere.trim().length() == 0) {
                query = em.createQuery("SELECT COUNT(*) FROM DBaseVersion");
            } else {
                Map tp = convert(szWhere, oVars);
                if (tp != null) {
                    szWhere = tp.get(0) + "";
                    oVars = tp.get(1);
                }
                query = em.createQuery("SELECT COUNT(*) FROM DBaseVersion WHERE " + szWhere);
            }

            bindVars(query, oVars);
            query.setHint("org.hibernate.readonly", true);
            queryResult = query.getResultList();
            if (queryResult != null && !queryResult.isEmpty()) {
                // The COUNT result is turned into an int via its text form, so a count above
                // Integer.MAX_VALUE would throw NumberFormatException and end up wrapped as
                // SQLException.
                recordCount = Integer.parseInt(queryResult.get(0).toString());
            }
            return recordCount;
        } catch (Exception ex) {
            if ((ex instanceof SQLException)
                    || (ex instanceof StaleObjectStateException)) {
                if (tzm.getRefNO() > 0) {
                    tzm.setRollbackOnly();
                }
                throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
            } else {
                throw new SQLException("Error count( TransactionManager , String , Object ): "
                        + ex.getMessage(), ex);
            }
        } finally {
        }
    }

    // Runs delete(tranz, lOid) between begin and end on tranz and marks rollback-only on any
    // failure.
    public static int delete(long lOid) throws SQLException {
        int nCnt = 0;
        try {
            tranz.begin();
            nCnt = delete(tranz, lOid);
            return nCnt;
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

    // Loads the bean first, possibly as a clone from the PK cache, and deletes through the
    // instance method. A missing oid returns 0.
    public static int delete(TransactionManager tzm, long lOid) throws SQLException {
        DBaseVersion dbBean = find(tzm, lOid);
        if (dbBean != null) {
            return dbBean.delete(tzm);
        }

        return 0;
    }

    public static int deleteAll(String szWhere, Object oVars) throws SQLException {
        int nCnt = 0;
        try {
            tranz.begin();
            nCnt = deleteAll(tranz, szWhere, oVars);
            return nCnt;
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

    // Deletes every matching row by passing findAll a DeletionFilter that removes each bean as it
    // is read. findAll therefore returns an empty list, and the filter's counter is the result.
    public static int deleteAll(TransactionManager tzm, String szWhere, Object oVars)
            throws SQLException {
        // DeletionFilter is not a QueryFilter, so findAll skips both caches for this call and
        // reads the rows from the database.
        DeletionFilter df = new DeletionFilter(tzm);
        // outside an open transaction, retry as long as the failure carries SQL state ZZF19
        while (true) {
            try {
                findAll(tzm, szWhere, oVars, df);
                break;
            } catch (SQLException sqle) {
                // Any other SQL state, or a failure inside an enclosing transaction (getRefNO
                // above 0), is rethrown at once. Only the ZZF19 case with no open reference
                // repeats the scan.
                if ("ZZF19".equals(sqle.getSQLState()) == false || tzm.getRefNO() > 0) {
                    throw sqle;
                }
            }
        }

        // Returns the counter of the last attempt's filter only. It is the same filter on every
        // retry, so deletions made before a retried failure are counted too.
        return df.getCount();
    }

    public static int deleteAll(TransactionManager tzm) throws SQLException {
        return deleteAll(tzm, null, null);
    }

    public static int deleteAll() throws SQLException {
        return deleteAll(null, null);
    }

    // Applies a CRUD event for one bean to both caches and then notifies the listeners. The caches
    // change only while dbEvent is PerformReload or Initialized and the oid is not -1, but
    // listeners are told in every state.
    public static void invalidate(final CRUDEventType szEvent, DbBean modelBean) {
        DBaseVersion mDBaseVersionbean = (DBaseVersion) modelBean;
        if (mDBaseVersionbean.transaction == null) {
            // repair the transaction field
            mDBaseVersionbean.transaction = GlobalInjectService.getService(TransactionManager.class);
        }
        switch (dbEvent) {
            case PerformReload :
            case Initialized :

                if (mDBaseVersionbean != null) {
                    long lOid = mDBaseVersionbean.getOid();
                    if (lOid != -1) {
                        switch (szEvent) {
                            case INSERT :
                                m_lhmPKCache.put(lOid, mDBaseVersionbean);
                                // The find cache is told after the PK cache holds the new bean,
                                // since the PK cache is passed to fireFindKeyEventChange.
                                m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                                break;
                            case UPDATE :
                                // For UPDATE, the entry is removed before it is put again, so the
                                // cache holds the new instance under the same oid.
                                m_lhmPKCache.remove(lOid);
                                m_lhmPKCache.put(lOid, mDBaseVersionbean);
                                m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                                break;
                            case DELETE :
                                 // The DELETE event reaches the find cache while the bean is still
                                 // in the PK cache, and the bean is removed only afterwards.
                                 m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                                 m_lhmPKCache.remove(lOid);
                                break;
                            default :
                                break;
                        }

                    }

                }
                break;
            default :
                break;
        }

        long bdOid = 0;
        bdOid = mDBaseVersionbean.getOid();

        Long l = new Long(bdOid);
        Trace.logFine("DBaseVersion:invalidate", "Model Events {" + szEvent.name() + "} , OID {"
                + l + "}, Cache Size {" + m_lhmPKCache.getSize() + "}");
        DBaseVersion cachedBean = null;

        // Propagation happens after the caches change, so a listener that reads back through find
        // sees the updated cache.
        ModelEventPropogater.propogate(m_alListeners, DBaseVersion.class, bdOid, szEvent.name());

    }

    // Binds values by 1-based position, matching the ?1, ?2 numbering from convert. A single
    // non-array value is treated as a one-element array, and each type is sent as the form the
    // query expects.
    private static void bindVars(javax.persistence.Query qy, Object oVars) throws SQLException {
        if (oVars == null) {
            return;
        }

        Object[] aoVars;
        if (oVars instanceof Object[]) {
            aoVars = (Object[]) oVars;
        } else {
            aoVars = new Object[] { oVars };
        }

        for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
            Object object = aoVars[nIdx];

            // A null value binds the int constant java.sql.Types.VARCHAR as the parameter. After
            // convert, null values have already been turned into "is null" text and removed.
            if (object == null) {
                qy.setParameter(nIdx + 1, java.sql.Types.VARCHAR);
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
                // Booleans are stored as bytes: true binds 0 and false binds -1.
                qy.setParameter(nIdx + 1, (((Boolean) object).booleanValue()) ? BYTE_TRUE
                        : BYTE_FALSE);
            } else if (object instanceof BigDecimal) {
                qy.setParameter(nIdx + 1, (BigDecimal) object);
            } else if (object instanceof byte[]) {
                qy.setParameter(nIdx + 1, (byte[]) object);
            } else if (object instanceof Date) {
                // Dates bind as epoch milliseconds, matching the long timestamp column. For
                // example, a Date for 1000 ms binds the long 1000.
                qy.setParameter(nIdx + 1, ((Date) object).getTime());
            } else if (object instanceof DbBean) {
                // A DbBean value binds its oid, so callers can pass a related bean instead of its
                // key.
                qy.setParameter(nIdx + 1, ((DbBean) object).getOid());
            } else {
                // Any other type, including String, binds its toString() text.
                qy.setParameter(nIdx + 1, object.toString());
            }

        }

    }

    // Numbers the '?' placeholders and turns "= ?" with a null value into "is null";
    // key 0 holds the new where clause, key 1 the remaining non-null values.
    private static Map convert(String sWhere, Object oVars) {
        if (oVars == null) {
            return null;
        }
        sWhere = sWhere.replace("?", "?/");
        Object[] aoVars;
        if (oVars instanceof Object[]) {
            aoVars = (Object[]) oVars;
        } else {
            aoVars = new Object[] { oVars };
        }

        Map tp = new HashMap();
        int j = 0;
        String strWhere = "";
        String where = "  ";
        String lastStr = "";

        // Text after the last '?' survives as lastStr. For example, "a = ? ORDER BY x" with one
        // value becomes "a = ?/ ORDER BY x", which splits into 2 parts; 2 differs from 1, so
        // lastStr is " ORDER BY x".
        if (sWhere.split("/").length != aoVars.length) {
            lastStr = sWhere.split("/")[aoVars.length];
        }
        // For "a = ? AND b = ?" with values {5, null}, the first part becomes "a = ?1 " with 5
        // kept, and the second becomes " AND b  is null ". The result is the text "  a = ?1  AND b
        // is null " and the values {5}.
        for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
            Object object = aoVars[nIdx];
            strWhere = sWhere.split("/")[nIdx];
            if (object == null) {
                where += strWhere.replace("= ?", " is null ");
            } else {
                where += strWhere + (j + 1) + " ";
                tp.put(j, object);
                j++;
            }
        }
        // Copies the non-null values back into an array in their new order. Key j holds the value
        // bound to ?(j+1).
        aoVars = new Object[tp.size()];
        for (int k = 0; k < tp.size(); k++) {
            aoVars[k] = tp.get(k);
        }

        Map returnObj = new HashMap();
        returnObj.put(0, where + lastStr);
        returnObj.put(1, aoVars);

        return returnObj;

    }

    // Sets this bean's oid from row[1] and its version from row[2]; a null row[2] gives a null
    // version. The oid must parse as a long, or NumberFormatException is thrown.
    protected void generateBean(AbstractDBaseVersion objBean, Object[] row) throws SQLException {

        m_lOid = Long.parseLong(row[1].toString());
        m_szVersion = (null == row[2]) ? null : row[2].toString();

    }

    // Reads m_szVersion through reflection and writes null back when it is null. The same instance
    // is returned, and reflection errors are logged, not thrown, so callers always get tb back.
    protected static DBaseVersion populateBean(DBaseVersion  tb) {

        Field fieldBeanProperty = null;

        if (null == tb) {
            return null;
        }
        try {
            fieldBeanProperty = AbstractDBaseVersion.class.getDeclaredField("m_szVersion");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
        } catch (NoSuchFieldException nsfe) {
            Trace.logError("DBaseVersion.populateBean", "Field name invalid, " + nsfe.getMessage(),
                    nsfe);
        } catch (IllegalAccessException iae) {
            Trace.logError("DBaseVersion.populateBean", "Access issue, " + iae.getMessage(), iae);
        }
        return tb;
    }

    // Uses clone(); when cloning is not supported, it returns null. copy() passes that null on,
    // and the find methods replace a null bean with an injected one.
    public DBaseVersion trueCopy() {
        AbstractDBaseVersion tb;
        try {
            tb = (AbstractDBaseVersion) clone();
            return (DBaseVersion) tb;
        } catch (CloneNotSupportedException cnse) {
        }
        return null;

    }

    // Null and duplicate listeners are ignored. The check and the add happen under the list lock,
    // so two threads cannot add the same listener twice.
    public static void addModelListener(ModelListener ml) {
        synchronized (m_alListeners) {
            if (ml == null || m_alListeners.contains(ml)) {
                return;
            }

            m_alListeners.add(ml);
        }
    }

    public static void removeModelListener(ModelListener ml) {
        synchronized (m_alListeners) {
            m_alListeners.remove(ml);
        }
    }

    @Override
    public String toString() {
        return "DBaseVersion[" + m_lOid + "]";
    }

    // Saved beans hash by their oid cast to int, so oids that differ by a multiple of 2^32 share a
    // hash. Unsaved beans use the identity-based super hash.
    @Override
    public int hashCode() {
        if (m_lOid == -1) {
            return super.hashCode();
        } else {
            return (int) m_lOid;
        }
    }

    // Any two saved AbstractDBaseVersion objects with the same oid are equal, even across
    // subclasses or different field values.
    @Override
    public boolean equals(Object object) {
        if (object == null || (!(object instanceof AbstractDBaseVersion))) {
            return false;
        }

        long lOid = ((AbstractDBaseVersion) object).m_lOid;

        // Unsaved beans with oid -1 equal only themselves.
        return object == this || ((lOid == m_lOid) && (lOid != -1));
    }
    // Base class for filters that may use the caches. Its paging values take part in the
    // find-cache key through equals and hashCode.
    public static abstract class QueryFilter implements Filter{
        /**
         * Stored and compared only in the code shown here; no query applies it as a row offset.
         */
        private int firstResult;
        private int maxResult;

        /**
         * QueryFilters of the same class and paging values seen by the same thread user hash alike
         * and are equal, whatever their other state. This keeps find-cache keys per user and
         * filter.
         */
        @Override
        public int hashCode() {
            return (getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult);
        }

        @Override
        public boolean  equals(Object obj){
            return (obj != null && getClass() == obj.getClass() && this.hashCode() == obj.hashCode()
                    && firstResult == ((QueryFilter) obj).firstResult && maxResult == ((QueryFilter) obj).maxResult);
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
    // Filter used by deleteAll. It deletes each bean it is given through that bean's delete(tzm)
    // and skips it, so nothing is collected.
    private static class DeletionFilter implements Filter {

        private TransactionManager m_conn;
        private int m_nCnt;

        private DeletionFilter(TransactionManager conn) {
            m_conn = conn;
        }

        /**
         * The count goes up after every delete call, even when delete returns 0 because the row
         * was already gone.
         */
        public int filter(DBaseVersion bean) throws SQLException {
            bean.delete(m_conn);
            m_nCnt++;
            return FILTER_SKIP_CONTINUE;
        }

        public int getCount() {
            return m_nCnt;
        }
    }

    // Contract for findAll and find filters: return one of the FILTER_* codes for each bean. An
    // SQLException thrown here reaches the caller wrapped or as is, as the enclosing method
    // decides.
    public interface Filter extends BaseFilter{
        public int filter(DBaseVersion bean) throws SQLException;
    }

    // Clears the PK cache and reloads every row. Since the cache is then empty, findAll goes to
    // the database. PerformReload feeds each row through invalidate; PerformInitialize bulk-loads
    // with putValues. SQL failures are logged, not thrown.
    public static void loadData(DBEventType event) {
        try {
            m_lhmPKCache.clear();
            int resultSize = 0;
            List<DBaseVersion> listElement = findAll();
            if (null != listElement && !listElement.isEmpty()) {
                resultSize = listElement.size();
                // In the PerformReload branch, invalidate only fills the cache while dbEvent is
                // PerformReload or Initialized. In any other state, this branch leaves the PK
                // cache empty.
                switch (event) {
                    case PerformReload :
                        for (DBaseVersion item : listElement) {
                            try {
                                invalidate(CRUDEventType.INSERT, item);
                            } catch (Exception ex) {
                                Trace.logError("DBaseVersion.loadData", "Invalidate Element", ex);
                            }
                        }
                    break;
                    case PerformInitialize :
                        m_lhmPKCache.putValues(listElement);
                    break;
                    default :
                    break;
                }

            }

            Trace.logInfo("DBaseVersion.loadData", "Records in DB { " + resultSize + " }, Records in cache { " + m_lhmPKCache.getSize() + " }");
        } catch (SQLException e) {
            Trace.logError("DBaseVersion", "Can not load data! " + e);
        }
    }

    // Empties both caches without changing dbEvent or the disabled flags, so later reads fall
    // through to the database until the caches fill again.
    public static void cleanUpCache() {
        m_lhmPKCache.clear();
        m_lhmFindCache.clear();
    }

    @Override
    public Class<? extends DbBean> getDomainClass() {
        return AbstractDBaseVersion.class;
    }

    // Returns the shared static manager, not this bean's own transaction field.
    @Override
    public TransactionManager getTransaction() {
        return AbstractDBaseVersion.tranz;
    }

    // Stores the new state in dbEvent, which every cache read checks. The Pre states disable both
    // caches, while Initialized and the Post states enable them. Only Initialized lets reads use
    // the caches, and only PerformReload and Initialized let invalidate write to them.
    public static void fireDBChangeEvent(DBEventType eventName) {
        dbEvent = eventName;
        switch (dbEvent) {
            case Initialized :
                m_lhmPKCache.disable(false);
                m_lhmFindCache.disable(false);
                break;
            case PreIncremental :
            case PreSnapshot :
                m_lhmPKCache.disable(true);
                m_lhmFindCache.disable(true);
                break;
            case PostIncremental :
            case PostSnapshot :
                m_lhmPKCache.disable(false);
                m_lhmFindCache.disable(false);
                break;
            default :
            break;
        }
    }

    // Checks the PK cache only, so it returns false while the oid has not been loaded or has been
    // removed.
    public static boolean isDBaseVersionInCache(long lOid) {
        return (m_lhmPKCache.get(lOid) != null);
    }

    public static boolean isPKCacheEnabled() {
        return !(m_lhmPKCache.isDisabled());
    }
    // Static initializers run in source order, so both caches exist only after this block. The
    // listener registration and the POOL_BEANS scan above run before the caches are built.
    static
    {
        m_lhmPKCache = new DSViewLinkedCacheV2<Long, DBaseVersion>("DBaseVersion", CacheManager.getInstance());
        m_lhmFindCache = new DSViewLinkedCacheFindKey<FindKey, List<Long>>("DBaseVersion.FindKey",CacheManager.getInstance());
    }
}
