/*
 * Maps internal-authentication rows, one per user, to a JPA entity that holds a password hash,
 * lockout counters, account flags and expiry dates. Dates are kept as epoch-millisecond Longs and
 * flags as bytes, and the accessors turn them into Date and boolean. Reads and writes follow the
 * same pattern as AbstractCertificate: static finders answer from a primary-key cache and a
 * find-key cache when dbEvent allows and otherwise query through ModelBeanQuery. save and delete
 * run inside a TransactionManager, and invalidate keeps both caches and the user's cached entry in
 * step. fireDBChangeEvent and loadData switch and refill the caches around bulk loads.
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
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import net.sf.ehcache.CacheManager;

import org.hibernate.StaleObjectStateException;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Model Bean Class for IntAuthenticationEntry: the password and account state of a user who
 * logs in through the internal authentication server. One entry belongs to one user.
 */
@Entity
@EntityListeners({ ModelBeanJPAListener.class })
@Table(name = "AVOCENTDATABASE.Int_Authentication_Entries")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 30)
@DiscriminatorValue("AbstractIntAuthenticationEntry")
public abstract class AbstractIntAuthenticationEntry extends BaseModelBean {
    static {
        // Static initializers run in textual order, so this runs before the block at the end of
        // the class builds the caches.
        ModelEventManager.getInstance().addModelListener(AbstractIntAuthenticationEntry.class);
    }
    // Static manager used by findAll() and loadData and returned by getTransaction.
    @Inject
    protected static TransactionManager tranz;
    // Not a column; this is the manager save() and delete() use, filled by repairTransaction when
    // a bean arrives without one.
    @Inject
    @Transient
    protected TransactionManager transaction;

    public static final long OID_NULL = -1;
    // 0 means true and -1 means false, as in the other model beans.
    private static final byte BYTE_TRUE = (byte) 0;
    // Any stored value other than 0 reads as false in the boolean getters.
    private static final byte BYTE_FALSE = (byte) -1;

    // Checked in setPasswordHash: a 64-character hash is accepted, while a 65-character one is
    // rejected.
    public static final int MAX_LENGTH_PASSWORDHASH = 64;

    // Process-wide map from oid to bean, filled by invalidate and loadData and read by the
    // finders.
    private static DSViewLinkedCacheV2<Long, IntAuthenticationEntry> m_lhmPKCache;
    // Maps a query key to the oids it matched; find reads it with the exact key, and findAll reads
    // it through getOriginalKey and its dirty flag.
    private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;

    // Assigned from the shared oid sequence on persist; -1 is the unsaved value, so save() inserts
    // while the oid is OID_NULL.
    @Id
    @GeneratedValue(generator = "dsviewSequenceGenerator")
    @GenericGenerator(name = "dsviewSequenceGenerator", strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator", parameters = {
            @Parameter(name = "sequence", value = "AVOCENTDATABASE.oid_seq"),
            @Parameter(name = "unsaved-value", value = "-1") })
    @Column(name = "oid")
    protected long m_lOid = OID_NULL;

    // Epoch milliseconds, reset by save() on each update that finds its row but not on insert.
    @Column(name = "timestamp")
    protected long m_lLastModified = System.currentTimeMillis();

    // Stays OID_NULL until setUser; invalidate passes it to
    // User.invalidateCachedRFKIntAuthenticationEntry.
    @Column(name = "user_id")
    protected Long m_lUserId = OID_NULL;

    @Column(name = "password_hash")
    protected String m_szPasswordHash = null;

    // Dates are stored as epoch milliseconds; Long.MIN_VALUE stands for no date.
    @Column(name = "creation_time")
    protected Long m_lCreationTime = Long.MIN_VALUE;

    // Starts at -1, as does m_nAcctExpires; the setters store any int without checks.
    @Column(name = "lockout_count")
    protected Integer m_nLockoutCount = -1;

    @Column(name = "lockout_time")
    protected Long m_lLockoutTime = Long.MIN_VALUE;

    // These five flags start as BYTE_FALSE, so every boolean getter on a new entry returns false.
    @Column(name = "disabled")
    protected Byte m_byDisabled = BYTE_FALSE;

    @Column(name = "expires_never")
    protected Byte m_byExpiresNever = BYTE_FALSE;

    @Column(name = "expires_next_login")
    protected Byte m_byExpiresNextLogin = BYTE_FALSE;

    @Column(name = "password_readonly")
    protected Byte m_byPasswordReadonly = BYTE_FALSE;

    @Column(name = "service")
    protected Byte m_byService = BYTE_FALSE;

    @Column(name = "acct_expires")
    protected Integer m_nAcctExpires = -1;

    @Column(name = "expiration_date")
    protected Long m_lExpirationDate = Long.MIN_VALUE;

    public static final int FILTER_KEEP_CONTINUE = 0;
    public static final int FILTER_KEEP_STOP = 1;
    public static final int FILTER_SKIP_CONTINUE = 2;
    public static final int FILTER_SKIP_STOP = 3;

    public long getOid() {
        return m_lOid;
    }

    public long getUserId() {
        // Unboxes the column; a null user_id from the database would throw NullPointerException
        // here.
        return m_lUserId.longValue();
    }

    public String getPasswordHash() {
        return m_szPasswordHash;
    }

    public void setPasswordHash(String szPasswordHash) {
        // Null is rejected outright, unlike the date setters, which turn null into the no-date
        // marker.
        if (szPasswordHash == null) {
            throw new IllegalArgumentException("PasswordHash cannot be null.");
        } else if (szPasswordHash.length() > MAX_LENGTH_PASSWORDHASH) {
            throw new IllegalArgumentException("PasswordHash too long. May only be "
                    + MAX_LENGTH_PASSWORDHASH + " characters long.");
        }
        m_szPasswordHash = szPasswordHash;
    }

    public Date getCreationTime() {
        return toDate(m_lCreationTime);
    }

    public void setCreationTime(Date dCreationTime) {
        m_lCreationTime = fromDate(dCreationTime);
    }

    public int getLockoutCount() {
        return m_nLockoutCount.intValue();
    }

    public void setLockoutCount(int nLockoutCount) {
        m_nLockoutCount = nLockoutCount;
    }

    public Date getLockoutTime() {
        return toDate(m_lLockoutTime);
    }

    public void setLockoutTime(Date dLockoutTime) {
        m_lLockoutTime = fromDate(dLockoutTime);
    }

    public boolean isDisabled() {
        // The Byte is unboxed for the compare, so a null column value would throw
        // NullPointerException here.
        return m_byDisabled == BYTE_TRUE;
    }

    public void setDisabled(boolean bDisabled) {
        m_byDisabled = bDisabled ? BYTE_TRUE : BYTE_FALSE;
    }

    public boolean isExpiresNever() {
        return m_byExpiresNever == BYTE_TRUE;
    }

    public void setExpiresNever(boolean bExpiresNever) {
        m_byExpiresNever = bExpiresNever ? BYTE_TRUE : BYTE_FALSE;
    }

    public boolean isExpiresNextLogin() {
        return m_byExpiresNextLogin == BYTE_TRUE;
    }

    public void setExpiresNextLogin(boolean bExpiresNextLogin) {
        m_byExpiresNextLogin = bExpiresNextLogin ? BYTE_TRUE : BYTE_FALSE;
    }

    public boolean isPasswordReadonly() {
        return m_byPasswordReadonly == BYTE_TRUE;
    }

    public void setPasswordReadonly(boolean bPasswordReadonly) {
        m_byPasswordReadonly = bPasswordReadonly ? BYTE_TRUE : BYTE_FALSE;
    }

    public boolean isService() {
        return m_byService == BYTE_TRUE;
    }

    public void setService(boolean bService) {
        m_byService = bService ? BYTE_TRUE : BYTE_FALSE;
    }

    public int getAcctExpires() {
        return m_nAcctExpires.intValue();
    }

    public void setAcctExpires(int nAcctExpires) {
        m_nAcctExpires = nAcctExpires;
    }

    public Date getExpirationDate() {
        return toDate(m_lExpirationDate);
    }

    public void setExpirationDate(Date dExpirationDate) {
        m_lExpirationDate = fromDate(dExpirationDate);
    }

    private static Date toDate(Long lTime) {
        // Example: Long.MIN_VALUE or a null Long gives null, and 0 gives the Date at the start of
        // the epoch.
        return (lTime == null || lTime.longValue() == Long.MIN_VALUE) ? null : new Date(lTime.longValue());
    }

    private static Long fromDate(Date date) {
        // The inverse of toDate for every date except one whose time is exactly Long.MIN_VALUE,
        // which comes back as null.
        return date == null ? Long.MIN_VALUE : date.getTime();
    }

    // An entry needs a user that is already stored, since the password hash is salted with its oid.
    public void setUser(User dbBean) {
        // Unlike the certificate owner setters, null is not accepted as a way to clear the user.
        if (dbBean == null)
            throw new IllegalArgumentException("User cannot be null.");
        long lOid = dbBean.getOid();
        if (lOid == OID_NULL)
            throw new IllegalArgumentException("User must exist in the database to be assigned as a foreign key");
        m_lUserId = lOid;
    }

    // Same wrapper shape as delete(): begin, delegate to save(tzm) on the same manager, set
    // rollback-only and throw SQLException on failure, and end in finally.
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

    // OID_NULL means insert; anything else means update of a row that still exists.
    public void save(TransactionManager tzm) throws SQLException {
        try {
            tzm.begin();
            EntityManager em = tzm.getEntityManager();
            if (m_lOid == OID_NULL) {
                em.persist(this);
                tzm.getEntityManagerWrapper().setMustFlush(true);
            } else {
                // Refresh reloads the row so the version copied onto this bean is the one stored
                // now; merge then writes this bean over it.
                IntAuthenticationEntry cache = em.find(IntAuthenticationEntry.class, m_lOid);
                // A saved oid with no row gives a silent no-op: nothing is written and no
                // exception reaches the caller.
                if (null != cache) {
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
            } else {
                throw new SQLException("Error save: " + ex.getMessage(), ex);
            }
        } finally {
            tzm.end();
        }
    }

    // An unsaved bean's IllegalArgumentException from delete(tzm) is caught here, so callers of
    // this form see an SQLException instead.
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

    public int delete(TransactionManager tzm) throws SQLException {
        // Checked before the try, so this exception skips both rollback-only and the SQLException
        // wrapping.
        if (m_lOid == OID_NULL) {
            throw new IllegalArgumentException("Bean Does Not Exist In Database!");
        }
        IntAuthenticationEntry entityBean = null;
        try {
            tzm.begin();
            EntityManager em = tzm.getEntityManager();
            try {
                entityBean = em.find(IntAuthenticationEntry.class, m_lOid);
            } catch (Exception e) {
                Trace.logInfo("IntAuthenticationEntry:findEntity", e.getMessage());
                throw e;
            }
            // A row that is already gone counts as 0 deleted.
            if (null == entityBean) {
                return 0;
            }
            // em.find returned a managed instance, so merge yields that same instance for remove.
            em.remove(em.merge(entityBean));
            // The PK cache loses the bean at once; this method leaves the find cache unchanged.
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

    // Uses the static tranz with no where clause and no filter; loadData reads the table through
    // this call.
    public static List findAll() throws SQLException {
        return findAll(tranz, null, null, null);
    }

    // Serves unfiltered searches from the caches when dbEvent is Initialized and the PK cache is
    // enabled and non-empty, and from the database otherwise, then applies the optional filter and
    // stores the kept oids under the key. The returned beans are not copied, and the finally block
    // clears the entity manager even when the answer came from the cache.
    public static List findAll(TransactionManager tzm, String szWhere, Object oVars, Filter filter)
            throws SQLException {
        ArrayList al = new ArrayList();
        List<IntAuthenticationEntry> lsIntAuthenticationEntry = null;
        List<Long> oidList = null;
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);
        // The caches answer only unfiltered searches, because a filter's verdict is not part of
        // the key.
        if (filter == null) {
            try {
                if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled()
                        && m_lhmPKCache.getSize() > 0) {
                    // A missing or dirty stored key is not used; the cached beans are then scanned
                    // in memory while fewer than 200000 are held, and the database answers past
                    // that size.
                    FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
                    if (ofk != null && !ofk.isMultiFindKeyDirty()) {
                        oidList = m_lhmFindCache.get(ofk);
                    } else if (m_lhmPKCache.getSize() < 200000) {
                        lsIntAuthenticationEntry = m_lhmPKCache.query(szWhere, oVars);
                    }
                    // If any oid has left the PK cache, the partial result is dropped and the
                    // database is queried.
                    if (oidList != null && !oidList.isEmpty()) {
                        lsIntAuthenticationEntry = new ArrayList<IntAuthenticationEntry>();
                        for (Long item : oidList) {
                            // Example: stored oids [3, 7, 8] where 7 is no longer cached leave an
                            // empty list after the loop, so the database is queried.
                            IntAuthenticationEntry value = m_lhmPKCache.get(item);
                            if (value != null) {
                                lsIntAuthenticationEntry.add(value);
                            } else {
                                lsIntAuthenticationEntry.clear();
                                break;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Trace.logError("IntAuthenticationEntry.find from cache", ex.getMessage(), ex);
            }
        }

        try {
            // A null or empty list from any cache path sends the search to the database, so an
            // empty result is never served from cache.
            if (!(null != lsIntAuthenticationEntry && !lsIntAuthenticationEntry.isEmpty())) {
                lsIntAuthenticationEntry = query(tzm, szWhere, oVars);
            }
            oidList = new ArrayList<Long>();
            for (Iterator rs = lsIntAuthenticationEntry.iterator(); rs.hasNext();) {
                IntAuthenticationEntry obj = (IntAuthenticationEntry) rs.next();
                repairTransaction(obj);
                if (filter == null) {
                    al.add(obj);
                    oidList.add(obj.getOid());
                    continue;
                }
                // SKIP_CONTINUE drops the bean and goes on, SKIP_STOP drops it and ends, KEEP_STOP
                // keeps it and ends, and KEEP_CONTINUE keeps it and goes on; any other value drops
                // it and goes on.
                int nFilter = filter.filter(obj);
                if (nFilter == FILTER_SKIP_CONTINUE) {
                    continue;
                } else if (nFilter == FILTER_SKIP_STOP) {
                    break;
                } else if (nFilter == FILTER_KEEP_STOP) {
                    al.add(obj);
                    break;
                } else if (nFilter == FILTER_KEEP_CONTINUE) {
                    al.add(obj);
                    oidList.add(obj.getOid());
                }
            }

            // Even an empty oid list is stored here; a later lookup treats it as a miss because of
            // the emptiness checks above.
            if (dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && filter == null) {
                m_lhmFindCache.put(fk, oidList);
            }
            return al;
        } catch (Exception ex) {
            // Only SQL and stale-state failures set rollback-only, and only when getRefNO() is
            // above zero; every failure leaves as an SQLException.
            if ((ex instanceof SQLException) || (ex instanceof StaleObjectStateException)) {
                if (tzm.getRefNO() > 0) {
                    tzm.setRollbackOnly();
                }
                if (ex instanceof SQLException) {
                    throw (SQLException) ex;
                }
            }
            throw new SQLException("Error findAll( TransactionManager , String, Object , Filter ): "
                    + ex.getMessage(), ex);
        } finally {
            // Returned beans are detached.
            tzm.getEntityManager().clear();
        }
    }

    // Returns a clone of the first match. The find cache is read with the exact key and only its
    // first oid is used; if that oid is OID_NULL, not in the PK cache, or cannot be cloned, the
    // database is queried.
    public static IntAuthenticationEntry find(final TransactionManager tzm, String szWhere, Object oVars)
            throws SQLException {
        List<Long> oidList = null;
        List<IntAuthenticationEntry> lsIntAuthenticationEntry = null;
        FindKey fk = new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Single);

        if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled()
                && m_lhmPKCache.getSize() > 0) {
            oidList = m_lhmFindCache.get(fk);
            if (oidList != null && !oidList.isEmpty()) {
                Long lOid = oidList.get(0);
                if (lOid != OID_NULL) {
                    IntAuthenticationEntry obj = m_lhmPKCache.get(lOid);
                    if (obj != null) {
                        obj = obj.trueCopy();
                        if (obj != null) {
                            return obj;
                        }
                    }
                }
            } else {
                try {
                    // Reached only when the key had no stored oids; the in-memory scan runs while
                    // the PK cache holds fewer than 6000 entries.
                    if (m_lhmPKCache.getSize() < 6000) {
                        lsIntAuthenticationEntry = m_lhmPKCache.query(szWhere, oVars);
                    }
                } catch (Exception ex) {
                    Trace.logError("IntAuthenticationEntry.find from cache", ex.getMessage(), ex);
                }
            }
        }

        try {
            if (!(null != lsIntAuthenticationEntry && !lsIntAuthenticationEntry.isEmpty())) {
                lsIntAuthenticationEntry = query(tzm, szWhere, oVars);
            }
            // The loop returns on its first bean and caches that oid alone under the key; an empty
            // result caches nothing and gives null.
            for (Iterator iterator = lsIntAuthenticationEntry.iterator(); iterator.hasNext();) {
                IntAuthenticationEntry obj = (IntAuthenticationEntry) iterator.next();
                repairTransaction(obj);
                oidList = new ArrayList<Long>();
                oidList.add(new Long(obj.getOid()));
                if (dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled()) {
                    m_lhmFindCache.put(fk, oidList);
                }
                // A clone is returned so that callers cannot change the bean held in the cache.
                return obj.trueCopy();
            }
        } catch (Exception ex) {
            throw new SQLException("Error find( TransactionManager , String , Object ): "
                    + ex.getMessage(), ex);
        }
        return null;
    }

    public static int deleteAll(TransactionManager tzm, String szWhere, Object oVars)
            throws SQLException {
        // DeletionFilter deletes each bean and answers SKIP_CONTINUE, so findAll returns an empty
        // list and the result is the filter's running count.
        DeletionFilter df = new DeletionFilter(tzm);
        // outside an open transaction, retry as long as the failure carries SQL state ZZF19
        while (true) {
            try {
                findAll(tzm, szWhere, oVars, df);
                break;
            } catch (SQLException sqle) {
                // A retry repeats the whole search with the same filter, whose count keeps the
                // deletions made before the failure.
                if ("ZZF19".equals(sqle.getSQLState()) == false || tzm.getRefNO() > 0) {
                    throw sqle;
                }
            }
        }
        return df.getCount();
    }

    // Runs the JPQL query; the where clause names entity fields and its values bind by position.
    private static List<IntAuthenticationEntry> query(TransactionManager tzm, String szWhere, Object oVars) {
        return ModelBeanQuery.run(tzm, "IntAuthenticationEntry", szWhere, oVars);
    }

    private static void repairTransaction(IntAuthenticationEntry obj) {
        // Only a null manager is replaced; one that is already set is kept.
        if (obj.transaction == null) {
            obj.transaction = GlobalInjectService.getService(TransactionManager.class);
        }
    }

    // Keeps both caches in step with a CRUD event, then clears the user's cached entry.
    public static void invalidate(final CRUDEventType szEvent, DbBean modelBean) {
        IntAuthenticationEntry mIntAuthenticationEntrybean = (IntAuthenticationEntry) modelBean;
        repairTransaction(mIntAuthenticationEntrybean);
        // The caches change only while dbEvent is PerformReload or Initialized and only for beans
        // with an oid; the user invalidation below runs in every case.
        switch (dbEvent) {
            case PerformReload :
            case Initialized :
                long lOid = mIntAuthenticationEntrybean.getOid();
                if (lOid != OID_NULL) {
                    switch (szEvent) {
                        case INSERT :
                            m_lhmPKCache.put(lOid, mIntAuthenticationEntrybean);
                            m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                            break;
                        case UPDATE :
                            m_lhmPKCache.remove(lOid);
                            m_lhmPKCache.put(lOid, mIntAuthenticationEntrybean);
                            m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                            break;
                        case DELETE :
                            // The find cache is notified before the PK cache entry is removed,
                            // while the cache passed along still holds the bean.
                            m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                            m_lhmPKCache.remove(lOid);
                            break;
                        default :
                            break;
                    }
                }
                break;
            default :
                break;
        }
        Trace.logFine("IntAuthenticationEntry:invalidate", "Model Events {" + szEvent.name() + "} , OID {"
                + mIntAuthenticationEntrybean.getOid() + "}, Cache Size {" + m_lhmPKCache.getSize() + "}");

        // Runs for every event, including those skipped above because of dbEvent or an unsaved
        // oid.
        User.invalidateCachedRFKIntAuthenticationEntry(mIntAuthenticationEntrybean.getUserId());
    }

    // Gives null when clone() throws CloneNotSupportedException; find then falls back to the
    // database or returns null.
    public IntAuthenticationEntry trueCopy() {
        try {
            return (IntAuthenticationEntry) clone();
        } catch (CloneNotSupportedException cnse) {
        }
        return null;
    }

    @Override
    public String toString() {
        return "IntAuthenticationEntry[" + m_lOid + "]";
    }

    // Unsaved beans hash by identity and never equal anything.
    @Override
    public int hashCode() {
        // Example: oid 4294967298 casts to 2, so it shares a hash with oid 2; unsaved beans use
        // the identity hash.
        if (m_lOid == OID_NULL) {
            return super.hashCode();
        }
        return (int) m_lOid;
    }

    @Override
    public boolean equals(Object object) {
        // Compares any AbstractIntAuthenticationEntry subclass by oid alone; an unsaved bean is
        // equal only to itself.
        if (object == null || (!(object instanceof AbstractIntAuthenticationEntry))) {
            return false;
        }
        long lOid = ((AbstractIntAuthenticationEntry) object).m_lOid;
        return object == this || ((lOid == m_lOid) && (lOid != OID_NULL));
    }

    // Private to deleteAll; it counts every filter call, including ones where delete(tzm) finds
    // the row already gone and returns 0.
    private static class DeletionFilter implements Filter {
        private TransactionManager m_conn;
        private int m_nCnt;

        private DeletionFilter(TransactionManager conn) {
            m_conn = conn;
        }

        public int filter(IntAuthenticationEntry bean) throws SQLException {
            bean.delete(m_conn);
            m_nCnt++;
            return FILTER_SKIP_CONTINUE;
        }

        public int getCount() {
            return m_nCnt;
        }
    }

    // findAll reads the result as one of the four FILTER_ codes; an SQLException thrown here ends
    // the search.
    public interface Filter extends BaseFilter {
        public int filter(IntAuthenticationEntry bean) throws SQLException;
    }

    // Reload goes through invalidate, so find keys see INSERT events; initialize bulk-loads.
    public static void loadData(DBEventType event) {
        try {
            // Clearing only the PK cache makes the findAll() below skip the caches, since they are
            // used only when that cache is non-empty; the find cache keeps its keys.
            m_lhmPKCache.clear();
            int resultSize = 0;
            List<IntAuthenticationEntry> listElement = findAll();
            if (null != listElement && !listElement.isEmpty()) {
                resultSize = listElement.size();
                switch (event) {
                    case PerformReload :
                        // invalidate tests the static dbEvent rather than this argument, so items
                        // are cached only while dbEvent is PerformReload or Initialized; one
                        // failing item is logged and the loop goes on.
                        for (IntAuthenticationEntry item : listElement) {
                            try {
                                invalidate(CRUDEventType.INSERT, item);
                            } catch (Exception ex) {
                                Trace.logError("IntAuthenticationEntry.loadData", "Invalidate Element", ex);
                            }
                        }
                        break;
                    case PerformInitialize :
                        m_lhmPKCache.putValues(listElement);
                        break;
                    // Other events leave the PK cache empty even when rows were found.
                    default :
                        break;
                }
            }
            Trace.logInfo("IntAuthenticationEntry.loadData", "Records in DB { " + resultSize + " }, Records in cache { " + m_lhmPKCache.getSize() + " }");
        } catch (SQLException e) {
            // The failure is logged and not rethrown, so the PK cache stays empty.
            Trace.logError("IntAuthenticationEntry", "Can not load data! " + e);
        }
    }

    @Override
    public Class<? extends DbBean> getDomainClass() {
        return AbstractIntAuthenticationEntry.class;
    }

    @Override
    public TransactionManager getTransaction() {
        // The shared static manager is returned, not the bean's transaction field.
        return AbstractIntAuthenticationEntry.tranz;
    }

    // The caches are off during incremental or snapshot loads, and on again afterwards.
    public static void fireDBChangeEvent(DBEventType eventName) {
        // dbEvent changes for every value, but the disabled flags change only for the five listed
        // states.
        dbEvent = eventName;
        switch (dbEvent) {
            case Initialized :
            case PostIncremental :
            case PostSnapshot :
                m_lhmPKCache.disable(false);
                m_lhmFindCache.disable(false);
                break;
            case PreIncremental :
            case PreSnapshot :
                m_lhmPKCache.disable(true);
                m_lhmFindCache.disable(true);
                break;
            default :
                break;
        }
    }

    static {
        // Both caches are named and created on the singleton Ehcache CacheManager.
        m_lhmPKCache = new DSViewLinkedCacheV2<Long, IntAuthenticationEntry>("IntAuthenticationEntry", CacheManager.getInstance());
        m_lhmFindCache = new DSViewLinkedCacheFindKey<FindKey, List<Long>>("IntAuthenticationEntry.FindKey", CacheManager.getInstance());
    }
}
