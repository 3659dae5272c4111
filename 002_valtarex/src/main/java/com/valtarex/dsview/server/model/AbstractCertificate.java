/*
 * Maps certificate rows to a JPA entity and wraps each read in two static caches: a primary-key
 * cache of beans by oid, and a find cache from query keys to the oids they matched. Reads check
 * dbEvent and the caches first, fall back to a JPQL query through ModelBeanQuery, and then record
 * the resulting oids under the query key; single finds hand back clones. Writes run inside a
 * TransactionManager, either the bean's own or one passed in, and mark the entity manager wrapper
 * for flushing when they write. invalidate takes a CRUD event, updates both caches and clears the
 * cached certificate of each possible owner type. fireDBChangeEvent switches the caches off around
 * incremental and snapshot loads, and loadData refills the primary-key cache.
 */
package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.common.cache.BaseFilter;
import com.valtarex.dsview.common.cache.DSViewLinkedCacheFindKey;
import com.valtarex.dsview.common.cache.DSViewLinkedCacheV2;
import com.valtarex.dsview.common.cache.FindKey;
import com.valtarex.dsview.event.BaseModelBean;
import com.valtarex.dsview.event.CRUDEventType;
import com.valtarex.dsview.event.CertificateModelBeanJPAListener;
import com.valtarex.dsview.event.DBEventType;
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
 * Model Bean Class for Certificate.
 *
 * The owner id points at a User, Unit, DSViewServer or AuthServer; OID_NULL as owner marks the
 * system certificates of this server. The JPA listener encrypts the private key data on its way
 * to the database and decrypts it on load.
 */
@Entity
@EntityListeners(CertificateModelBeanJPAListener.class)
@Table(name = "AVOCENTDATABASE.Certificates")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue("AbstractCertificate")
public abstract class AbstractCertificate extends BaseModelBean {
    static {
        // Static blocks run in textual order, so this registration happens before the block at the
        // end of the class builds the two caches.
        ModelEventManager.getInstance().addModelListener(AbstractCertificate.class);
    }
    /**
     * Shared manager used by the static finders and returned by getTransaction; the instance field
     * below is the one save() and delete() use.
     */
    @Inject
    protected static TransactionManager tranz;
    @Inject
    @Transient
    protected TransactionManager transaction;

    /**
     * Marks both an unsaved bean's oid and an owner id that points at no row; the sequence
     * generator below also treats -1 as unsaved.
     */
    public static final long OID_NULL = -1;

    /**
     * Each of these where clauses binds one value, which the finders below pass either as a Long
     * or as a one-element array.
     */
    public static final String WHERE_OID = "m_lOid = ?";
    public static final String WHERE_OWNER_ID = "m_lOwnerId = ?";
    public static final String WHERE_PUBLIC_KEY_HASH = "m_szPublicKeyHash = ?";

    /**
     * Shared by every Certificate bean in the process and keyed by oid; the finders read it,
     * delete trims it, and invalidate and loadData fill it.
     */
    private static DSViewLinkedCacheV2<Long, Certificate> m_lhmPKCache;
    /**
     * Maps a query key, built from the where clause, values, filter and single or multiple kind,
     * to the oids it matched; findAll reaches it through getOriginalKey so it can check whether
     * the stored key is dirty.
     */
    private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;

    /**
     * The oid comes from the shared sequence on persist; until then it stays OID_NULL, which save
     * uses to choose insert over update.
     */
    @Id
    @GeneratedValue(generator = "dsviewSequenceGenerator")
    @GenericGenerator(name = "dsviewSequenceGenerator", strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator", parameters = {
            @Parameter(name = "sequence", value = "AVOCENTDATABASE.oid_seq"),
            @Parameter(name = "unsaved-value", value = "-1") })
    @Column(name = "oid")
    protected long m_lOid = OID_NULL;

    /**
     * Epoch milliseconds, set at construction and again on each update in save that finds its row.
     */
    @Column(name = "timestamp")
    protected long m_lLastModified = System.currentTimeMillis();

    /**
     * One column serves every owner type, so setting one kind of owner replaces any other.
     */
    @Column(name = "owner_id")
    protected Long m_lOwnerId = OID_NULL;

    @Column(name = "certificate")
    protected byte[] m_abyCertificate = null;

    @Column(name = "private_key_data")
    protected byte[] m_abyPrivateKeyData = null;

    @Column(name = "public_key_hash")
    protected String m_szPublicKeyHash = null;

    @Column(name = "certificate_length")
    protected Long m_lCertificateLength = OID_NULL;

    /**
     * Return codes of Filter.filter as read by findAll: KEEP adds the bean to the result, SKIP
     * leaves it out, and STOP ends the scan after that bean.
     */
    public static final int FILTER_KEEP_CONTINUE = 0;
    public static final int FILTER_KEEP_STOP = 1;
    public static final int FILTER_SKIP_CONTINUE = 2;
    public static final int FILTER_SKIP_STOP = 3;

    public long getOid() {
        return m_lOid;
    }

    public Date getLastModified() {
        // A new Date is built on each call, so changing it does not touch the bean.
        return new Date(m_lLastModified);
    }

    public long getOwnerId() {
        // Unboxes the column value; a null owner_id loaded from the database would make this throw
        // NullPointerException.
        return m_lOwnerId.longValue();
    }

    public void setOwnerId(long lOwnerId) {
        m_lOwnerId = lOwnerId;
    }

    public byte[] getCertificate() {
        return m_abyCertificate;
    }

    public void setCertificate(byte[] abyCertificate) {
        m_abyCertificate = abyCertificate;
    }

    public byte[] getPrivateKeyData() {
        return m_abyPrivateKeyData;
    }

    public void setPrivateKeyData(byte[] abyPrivateKeyData) {
        m_abyPrivateKeyData = abyPrivateKeyData;
    }

    public String getPublicKeyHash() {
        return m_szPublicKeyHash;
    }

    public void setPublicKeyHash(String szPublicKeyHash) {
        m_szPublicKeyHash = szPublicKeyHash;
    }

    public long getCertificateLength() {
        return m_lCertificateLength.longValue();
    }

    public void setCertificateLength(long lCertificateLength) {
        m_lCertificateLength = lCertificateLength;
    }

    // The owner getters look the owner id up in each parent table; oids come from one sequence,
    // so at most one of them finds a row and the others give null.

    public User getUser() throws SQLException {
        return User.find(m_lOwnerId);
    }

    // A null bean clears the owner to OID_NULL. An unsaved bean is rejected because it has no
    // oid to store.
    public void setUser(User dbBean) {
        long lOid = dbBean == null ? OID_NULL : dbBean.getOid();
        if (dbBean != null && lOid == OID_NULL)
            throw new IllegalArgumentException("User must exist in the database to be assigned as a foreign key");
        m_lOwnerId = lOid;
    }

    public Unit getUnit() throws SQLException {
        return Unit.find(m_lOwnerId);
    }

    public void setUnit(Unit dbBean) {
        long lOid = dbBean == null ? OID_NULL : dbBean.getOid();
        if (dbBean != null && lOid == OID_NULL)
            throw new IllegalArgumentException("Unit must exist in the database to be assigned as a foreign key");
        m_lOwnerId = lOid;
    }

    public DSViewServer getDSViewServer() throws SQLException {
        return DSViewServer.find(m_lOwnerId);
    }

    public void setDSViewServer(DSViewServer dbBean) {
        long lOid = dbBean == null ? OID_NULL : dbBean.getOid();
        if (dbBean != null && lOid == OID_NULL)
            throw new IllegalArgumentException("DSViewServer must exist in the database to be assigned as a foreign key");
        m_lOwnerId = lOid;
    }

    public AuthServer getAuthServer() throws SQLException {
        return AuthServer.find(m_lOwnerId);
    }

    public void setAuthServer(AuthServer dbBean) {
        long lOid = dbBean == null ? OID_NULL : dbBean.getOid();
        if (dbBean != null && lOid == OID_NULL)
            throw new IllegalArgumentException("AuthServer must exist in the database to be assigned as a foreign key");
        m_lOwnerId = lOid;
    }

    /**
     * Opens the bean's own manager and delegates to save(tzm), which begins and ends that same
     * manager again inside; on any failure it marks it rollback-only and rethrows as SQLException,
     * and end() runs on every path.
     */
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
                // Loads the stored row and refreshes it from the database, so the table version
                // copied onto this bean before merge is the one stored now.
                Certificate cache = em.find(Certificate.class, m_lOid);
                // If the row is gone, nothing is written and no error reaches the caller.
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

    // The copy gets OID_NULL, so saving it inserts a new row.
    public Certificate copy() {
        // trueCopy gives null if clone is not supported, and copy passes that null on.
        AbstractCertificate dbBean = this.trueCopy();
        if (dbBean == null) {
            return null;
        }
        dbBean.m_lOid = OID_NULL;
        return (Certificate) dbBean;
    }

    /**
     * Unlike delete(tzm), the IllegalArgumentException for an unsaved bean is caught here and
     * comes out as an SQLException with rollback-only set.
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

    public int delete(TransactionManager tzm) throws SQLException {
        // Thrown before the try, so it is neither wrapped nor does it mark the manager
        // rollback-only.
        if (m_lOid == OID_NULL) {
            throw new IllegalArgumentException("Bean Does Not Exist In Database!");
        }
        Certificate entityBean = null;
        try {
            tzm.begin();
            EntityManager em = tzm.getEntityManager();
            try {
                entityBean = em.find(Certificate.class, m_lOid);
            } catch (Exception e) {
                Trace.logInfo("Certificate:findEntity", e.getMessage());
                throw e;
            }
            // A row that is already gone counts as 0 deleted.
            if (null == entityBean) {
                return 0;
            }
            // The found entity is already managed by this entity manager, so merge hands back that
            // same instance for remove.
            em.remove(em.merge(entityBean));
            // Only the primary-key cache is trimmed here; this method leaves the find cache
            // unchanged.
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

    /**
     * Uses the static manager tranz.
     */
    public static Certificate find(long lOid) throws SQLException {
        return find(tranz, lOid);
    }

    public static Certificate find(final TransactionManager tzm, long lOid) throws SQLException {
        Certificate tb = null;
        try {
            // The PK cache is consulted only in the Initialized state, when it is enabled and
            // non-empty; otherwise, or on a miss, the database is queried by oid. Example:
            // find(42) with oid 42 not cached runs the query and takes its first row.
            if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled()
                    && m_lhmPKCache.getSize() > 0) {
                tb = m_lhmPKCache.get(new Long(lOid));
            }
            if (tb == null) {
                List ls = query(tzm, WHERE_OID, new Long(lOid));
                // An oid with no row returns null without touching either cache.
                if (ls == null || ls.isEmpty()) {
                    return null;
                }
                tb = (Certificate) ls.get(0);
                repairTransaction(tb);
            }
        } catch (Exception ex) {
            throw new SQLException("Error find OID: " + ex.getMessage(), ex);
        }
        // A clone is returned so that callers cannot change the bean held in the cache.
        return tb.trueCopy();
    }

    public static List findAll() throws SQLException {
        return findAll(tranz, null, null, null);
    }

    public static List findAll(String szWhere, Object oVars) throws SQLException {
        return findAll(tranz, szWhere, oVars, null);
    }

    public static List findAll(String szWhere, Object oVars, Filter filter) throws SQLException {
        return findAll(tranz, szWhere, oVars, filter);
    }

    /**
     * Answers an unfiltered search from the caches when it can and from the database otherwise,
     * then runs the optional filter and records the kept oids under the query key. The list holds
     * the beans themselves as found in the cache or query, with no trueCopy, and the finally block
     * clears the entity manager on every path, even a pure cache hit, which detaches everything it
     * manages.
     */
    public static List findAll(TransactionManager tzm, String szWhere, Object oVars, Filter filter)
            throws SQLException {
        ArrayList al = new ArrayList();
        List<Certificate> lsCertificate = null;
        List<Long> oidList = null;
        // The filter is part of the key, but a key is stored only when filter is null, so filtered
        // searches never hit the find cache.
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);
        // The caches answer only unfiltered searches, because a filter's verdict is not part of
        // the key.
        if (filter == null) {
            try {
                if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled()
                        && m_lhmPKCache.getSize() > 0) {
                    FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
                    // With no stored key, or a dirty one, the where clause is run against the
                    // cached beans while fewer than 200000 are held; past that size the database
                    // answers.
                    if (ofk != null && !ofk.isMultiFindKeyDirty()) {
                        oidList = m_lhmFindCache.get(ofk);
                    } else if (m_lhmPKCache.getSize() < 200000) {
                        lsCertificate = m_lhmPKCache.query(szWhere, oVars);
                    }
                    // If any oid has left the PK cache, the partial result is dropped and the
                    // database is queried.
                    if (oidList != null && !oidList.isEmpty()) {
                        lsCertificate = new ArrayList<Certificate>();
                        for (Long item : oidList) {
                            // Example: stored oids [5, 9] with 9 no longer cached leave an empty
                            // list after the loop, so the query below runs.
                            Certificate value = m_lhmPKCache.get(item);
                            if (value != null) {
                                lsCertificate.add(value);
                            } else {
                                lsCertificate.clear();
                                break;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // A cache failure is only logged, and the search falls back to the database.
                Trace.logError("Certificate.find from cache", ex.getMessage(), ex);
            }
        }

        try {
            // An empty cache answer counts as no answer, so a search that matches nothing always
            // reaches the database.
            if (!(null != lsCertificate && !lsCertificate.isEmpty())) {
                lsCertificate = query(tzm, szWhere, oVars);
            }
            // oidList is rebuilt from the beans that are kept, not reused from the cache lookup.
            oidList = new ArrayList<Long>();
            for (Iterator rs = lsCertificate.iterator(); rs.hasNext();) {
                Certificate obj = (Certificate) rs.next();
                repairTransaction(obj);
                if (filter == null) {
                    al.add(obj);
                    oidList.add(obj.getOid());
                    continue;
                }
                // Example: a filter answering KEEP_CONTINUE, SKIP_CONTINUE, KEEP_STOP for three
                // beans returns the first and third and never sees a fourth; a value other than
                // the four codes drops the bean and the scan goes on.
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

            // The find cache is written only in the Initialized state and only for unfiltered
            // searches, even when the oid list is empty.
            if (dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && filter == null) {
                m_lhmFindCache.put(fk, oidList);
            }
            return al;
        } catch (Exception ex) {
            // Rollback-only is set only for SQL or stale-state failures and only when getRefNO()
            // is above zero; other exception types are wrapped without touching the transaction.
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
            // Returned beans are detached; the listener has already decrypted their private keys.
            tzm.getEntityManager().clear();
        }
    }

    /**
     * Passes a single Long, where findAllByPublicKeyHash passes a one-element array; both forms go
     * unchanged to the query.
     */
    public static List findAllByOwnerId(long lForeignOid) throws SQLException {
        return findAll(WHERE_OWNER_ID, new Long(lForeignOid));
    }

    public static List findAllByPublicKeyHash(String szPublicKeyHash) throws SQLException {
        return findAll(WHERE_PUBLIC_KEY_HASH, new Object[] { szPublicKeyHash });
    }

    public static Certificate find(String szWhere, Object oVars) throws SQLException {
        return find(tranz, szWhere, oVars);
    }

    /**
     * Only the first stored oid is used, and the find-cache entry is read with get on the exact
     * key rather than through getOriginalKey, so no dirty flag is checked.
     */
    public static Certificate find(final TransactionManager tzm, String szWhere, Object oVars)
            throws SQLException {
        List<Long> oidList = null;
        List<Certificate> lsCertificate = null;
        FindKey fk = new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Single);

        if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled()
                && m_lhmPKCache.getSize() > 0) {
            oidList = m_lhmFindCache.get(fk);
            if (oidList != null && !oidList.isEmpty()) {
                Long lOid = oidList.get(0);
                // The Long is unboxed for the compare; a stored OID_NULL, a bean missing from the
                // PK cache or a failed clone all fall through to the database query.
                if (lOid != OID_NULL) {
                    Certificate obj = m_lhmPKCache.get(lOid);
                    if (obj != null) {
                        obj = obj.trueCopy();
                        if (obj != null) {
                            return obj;
                        }
                    }
                }
            } else {
                try {
                    // Used only when the key had no stored oids; the in-memory scan runs while the
                    // PK cache holds fewer than 6000 beans, and larger caches send the search to
                    // the database.
                    if (m_lhmPKCache.getSize() < 6000) {
                        lsCertificate = m_lhmPKCache.query(szWhere, oVars);
                    }
                } catch (Exception ex) {
                    Trace.logError("Certificate.find from cache", ex.getMessage(), ex);
                }
            }
        }

        try {
            if (!(null != lsCertificate && !lsCertificate.isEmpty())) {
                lsCertificate = query(tzm, szWhere, oVars);
            }
            // The loop returns on its first bean and stores that oid alone under the key; when
            // nothing matches, no key is stored and null is returned.
            for (Iterator iterator = lsCertificate.iterator(); iterator.hasNext();) {
                Certificate obj = (Certificate) iterator.next();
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

    public static Certificate findByOwner(Unit oOwner) throws SQLException {
        // A null owner searches for OID_NULL, which is the owner id of the system certificates, so
        // a null Unit can yield one of them.
        return find(WHERE_OWNER_ID, new Object[] { new Long(oOwner == null ? OID_NULL : oOwner.getOid()) });
    }

    public static Certificate findByOwner(TransactionManager tzm, Unit oOwner) throws SQLException {
        return find(tzm, WHERE_OWNER_ID, new Object[] { new Long(oOwner == null ? OID_NULL : oOwner.getOid()) });
    }

    // A server owns a 1024 and a 2048 bit certificate; like Certificate.findByOwner(tzm, oOwner)
    // this gives the 1024 bit one.
    public static Certificate findByOwner(DSViewServer oOwner) throws SQLException {
        return Certificate.findByOwner(tranz, oOwner);
    }

    public static Certificate findByOwner(TransactionManager tzm, AuthServer oOwner) throws SQLException {
        return find(tzm, WHERE_OWNER_ID, new Object[] { new Long(oOwner == null ? OID_NULL : oOwner.getOid()) });
    }

    public static Certificate findByOwnerId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return find(tzm, WHERE_OWNER_ID, new Long(lForeignOid));
    }

    public static int deleteAll(TransactionManager tzm, String szWhere, Object oVars)
            throws SQLException {
        // The filter deletes each matching bean inside findAll and answers SKIP_CONTINUE, so
        // findAll's list stays empty, a filtered search bypasses both caches, and the count comes
        // from the filter.
        DeletionFilter df = new DeletionFilter(tzm);
        // outside an open transaction, retry as long as the failure carries SQL state ZZF19
        while (true) {
            try {
                findAll(tzm, szWhere, oVars, df);
                break;
            } catch (SQLException sqle) {
                // The same DeletionFilter is kept across retries, so its count adds up deletions
                // from every attempt.
                if ("ZZF19".equals(sqle.getSQLState()) == false || tzm.getRefNO() > 0) {
                    throw sqle;
                }
            }
        }
        return df.getCount();
    }

    public static int deleteAllByOwner(TransactionManager tzm, DSViewServer oOwner) throws SQLException {
        return deleteAll(tzm, WHERE_OWNER_ID, new Object[] { new Long(oOwner == null ? OID_NULL : oOwner.getOid()) });
    }

    public static int deleteAllByOwner(TransactionManager tzm, AuthServer oOwner) throws SQLException {
        return deleteAll(tzm, WHERE_OWNER_ID, new Object[] { new Long(oOwner == null ? OID_NULL : oOwner.getOid()) });
    }

    // Runs the JPQL query; the where clause names entity fields and its values bind by position.
    private static List<Certificate> query(TransactionManager tzm, String szWhere, Object oVars) {
        return ModelBeanQuery.run(tzm, "Certificate", szWhere, oVars);
    }

    /**
     * Fills the instance manager from GlobalInjectService only when the bean has none, so save()
     * and delete() on a found bean have a manager to call.
     */
    private static void repairTransaction(Certificate obj) {
        if (obj.transaction == null) {
            obj.transaction = GlobalInjectService.getService(TransactionManager.class);
        }
    }

    // Keeps both caches in step with a CRUD event, then clears the owner's cached certificate.
    public static void invalidate(final CRUDEventType szEvent, DbBean modelBean) {
        Certificate mCertificatebean = (Certificate) modelBean;
        repairTransaction(mCertificatebean);
        // Caches change only in the PerformReload and Initialized states and only for saved beans;
        // the owner invalidation at the end runs for every state and event.
        switch (dbEvent) {
            case PerformReload :
            case Initialized :
                long lOid = mCertificatebean.getOid();
                if (lOid != OID_NULL) {
                    switch (szEvent) {
                        case INSERT :
                            // The bean itself goes into the cache, not a copy.
                            m_lhmPKCache.put(lOid, mCertificatebean);
                            m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                            break;
                        case UPDATE :
                            m_lhmPKCache.remove(lOid);
                            m_lhmPKCache.put(lOid, mCertificatebean);
                            m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                            break;
                        case DELETE :
                            // The find cache is told about the delete while the bean is still in
                            // the PK cache passed to it; swapping these two lines would hand it a
                            // cache without the bean.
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
        Trace.logFine("Certificate:invalidate", "Model Events {" + szEvent.name() + "} , OID {"
                + mCertificatebean.getOid() + "}, Cache Size {" + m_lhmPKCache.getSize() + "}");

        // The owner id goes to all four owner types, since the bean does not record which kind
        // owns it.
        long lOwnerId = mCertificatebean.getOwnerId();
        User.invalidateCachedRFKCertificate(lOwnerId);
        Unit.invalidateCachedRFKCertificate(lOwnerId);
        DSViewServer.invalidateCachedRFKCertificate(lOwnerId);
        AuthServer.invalidateCachedRFKCertificate(lOwnerId);
    }

    /**
     * Gives null rather than an exception when clone() throws CloneNotSupportedException;
     * find(lOid) and copy then return null as well.
     */
    public Certificate trueCopy() {
        try {
            return (Certificate) clone();
        } catch (CloneNotSupportedException cnse) {
        }
        return null;
    }

    @Override
    public String toString() {
        return "Certificate[" + m_lOid + "]";
    }

    // Unsaved beans hash by identity and never equal anything.
    @Override
    public int hashCode() {
        // Saved beans hash by their oid cut to int. Example: oid 4294967301 hashes to 5, the same
        // as oid 5.
        if (m_lOid == OID_NULL) {
            return super.hashCode();
        }
        return (int) m_lOid;
    }

    @Override
    public boolean equals(Object object) {
        // Any subclass of AbstractCertificate compares by oid alone, and an unsaved bean equals
        // only itself through the identity check.
        if (object == null || (!(object instanceof AbstractCertificate))) {
            return false;
        }
        long lOid = ((AbstractCertificate) object).m_lOid;
        return object == this || ((lOid == m_lOid) && (lOid != OID_NULL));
    }

    /**
     * Used only by deleteAll; it counts every filter call, including ones where delete(tzm) finds
     * the row already gone and returns 0.
     */
    private static class DeletionFilter implements Filter {
        private TransactionManager m_conn;
        private int m_nCnt;

        private DeletionFilter(TransactionManager conn) {
            m_conn = conn;
        }

        public int filter(Certificate bean) throws SQLException {
            bean.delete(m_conn);
            m_nCnt++;
            return FILTER_SKIP_CONTINUE;
        }

        public int getCount() {
            return m_nCnt;
        }
    }

    /**
     * findAll reads the result as one of the four FILTER_ codes, any other value leaving the bean
     * out; an SQLException thrown here ends the search.
     */
    public interface Filter extends BaseFilter {
        public int filter(Certificate bean) throws SQLException;
    }

    // Reload goes through invalidate, so find keys see INSERT events; initialize bulk-loads.
    public static void loadData(DBEventType event) {
        try {
            // Only the PK cache is cleared, and the find cache keeps its keys; with the PK cache
            // empty, the findAll() below skips the caches and queries the database.
            m_lhmPKCache.clear();
            int resultSize = 0;
            List<Certificate> listElement = findAll();
            if (null != listElement && !listElement.isEmpty()) {
                resultSize = listElement.size();
                switch (event) {
                    case PerformReload :
                        // invalidate tests the static dbEvent, not this event argument, so items
                        // reach the caches only while dbEvent is PerformReload or Initialized; a
                        // failing item is logged and the rest go on.
                        for (Certificate item : listElement) {
                            try {
                                invalidate(CRUDEventType.INSERT, item);
                            } catch (Exception ex) {
                                Trace.logError("Certificate.loadData", "Invalidate Element", ex);
                            }
                        }
                        break;
                    case PerformInitialize :
                        m_lhmPKCache.putValues(listElement);
                        break;
                    // Any other event leaves the PK cache empty after the clear above, even when
                    // rows were read.
                    default :
                        break;
                }
            }
            Trace.logInfo("Certificate.loadData", "Records in DB { " + resultSize + " }, Records in cache { " + m_lhmPKCache.getSize() + " }");
        } catch (SQLException e) {
            // A failed load is logged and not rethrown, so the PK cache stays empty.
            Trace.logError("Certificate", "Can not load data! " + e);
        }
    }

    @Override
    public Class<? extends DbBean> getDomainClass() {
        return AbstractCertificate.class;
    }

    @Override
    public TransactionManager getTransaction() {
        // Returns the shared static manager, not this bean's own transaction field.
        return AbstractCertificate.tranz;
    }

    // The caches are off during incremental or snapshot loads, and on again afterwards.
    public static void fireDBChangeEvent(DBEventType eventName) {
        // dbEvent is set for every value, but the disabled flags change only for the five listed
        // states; PerformReload, for one, leaves them as they were.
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
        // Both caches are created by name on the singleton Ehcache CacheManager.
        m_lhmPKCache = new DSViewLinkedCacheV2<Long, Certificate>("Certificate", CacheManager.getInstance());
        m_lhmFindCache = new DSViewLinkedCacheFindKey<FindKey, List<Long>>("Certificate.FindKey", CacheManager.getInstance());
    }
}
