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
 * Shared persistence for the User_Rights table. All finders return copies made by trueCopy, so a
 * caller that changes a result never changes what the primary-key cache holds.
 */
@Entity
@EntityListeners(ModelBeanJPAListener.class)
@Table(name = "AVOCENTDATABASE.User_Rights")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue("AbstractUserRight")
public abstract class AbstractUserRight extends BaseModelBean {
    @Inject
    protected static TransactionManager tranz;
    @Inject
    @Transient
    protected TransactionManager transaction;

    // constants
    public static final long OID_NULL = -1L;
    private static final byte BYTE_TRUE = (byte) 0x00;
    private static final byte BYTE_FALSE = (byte) 0xff;
    private static final ArrayList<ModelListener> m_alListeners;
    private static final boolean POOL_BEANS;
    // Constraints
    public static final int MAX_LENGTH_ALLOWRIGHTS = 128;
    public static final int MAX_LENGTH_DENYRIGHTS = 128;
    public static final int MAX_LENGTH_INHERITRIGHTS = 128;
    static {
        ModelEventManager.getInstance().addModelListener(AbstractUserRight.class);
        m_alListeners = new ArrayList<ModelListener>();

        // POOL_BEANS ends up true only when UserRight declares no instance fields of its own. Any
        // non-static field in UserRight turns it off.
        boolean bPool = true;
        Field[] f = UserRight.class.getDeclaredFields();
        for (int x = 0; x < f.length; x++) {
            if (!Modifier.isStatic(f[x].getModifiers())) {
                bPool = false;
            }
        }
        POOL_BEANS = bPool;
        // Both caches are built here because the static initialiser runs before any finder can
        // touch them.
        m_lhmPKCache = new DSViewLinkedCacheV2<Long, UserRight>("UserRight", CacheManager.getInstance());
        m_lhmFindCache =
                new DSViewLinkedCacheFindKey<FindKey, List<Long>>("UserRight.FindKey", CacheManager.getInstance());
    }

    // SQL Info
    public static final String SQL_LASTMODIFIED = "m_lLastModified";
    public static final String SQL_OID = "oid";
    public static final String SQL_GROUPID = "m_lGroupId";
    public static final String SQL_TARGETID = "m_lTargetId";
    public static final String SQL_ALLOWRIGHTS = "m_abyAllowRights";
    public static final String SQL_DENYRIGHTS = "m_abyDenyRights";
    public static final String SQL_INHERITRIGHTS = "m_abyInheritRights";
    public static final String WHERE_LASTMODIFIED_AFTER = "m_lLastModified > ?";
    public static final String WHERE_LASTMODIFIED_BEFORE = "m_lLastModified < ?";
    public static final String WHERE_LASTMODIFIED = "m_lLastModified = ?";
    public static final String WHERE_OID = "m_lOid = ?";
    public static final String WHERE_GROUP_ID = "m_lGroupId = ?";
    public static final String WHERE_TARGET_ID = "m_lTargetId = ?";
    public static final String WHERE_ALLOW_RIGHTS = "m_abyAllowRights = ?";
    public static final String WHERE_DENY_RIGHTS = "m_abyDenyRights = ?";
    public static final String WHERE_INHERIT_RIGHTS = "m_abyInheritRights = ?";

    // cache
    private static DSViewLinkedCacheV2<Long, UserRight> m_lhmPKCache;
    private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;


    // instance variables
    @Id
    @GeneratedValue(generator = "dsviewSequenceGenerator")
    @GenericGenerator(name = "dsviewSequenceGenerator", strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator", parameters = {
            @Parameter(name = "sequence", value = "AVOCENTDATABASE.oid_seq"),
            @Parameter(name = "unsaved-value", value = "-1") })
    @Column(name = "oid")
    protected long m_lOid = OID_NULL;

    /**
     * Set when the bean is constructed and again on every update through save. It is never changed
     * on insert.
     */
    @Column(name = "timestamp")
    protected long m_lLastModified = System.currentTimeMillis();
    /**
     * Boxed so that a database NULL can be loaded. populateBean turns that null back into
     * OID_NULL, because getGroupId unboxes it and would throw on null.
     */
    @Column(name = "group_id")
    protected Long m_lGroupId = OID_NULL;
    @Column(name = "target_id")
    protected Long m_lTargetId = OID_NULL;
    @Column(name = "allow_rights")
    protected byte[] m_abyAllowRights = null;
    @Column(name = "deny_rights")
    protected byte[] m_abyDenyRights = null;
    @Column(name = "inherit_rights")
    protected byte[] m_abyInheritRights = null;

    // filter results
    public static final int FILTER_KEEP_CONTINUE = 0;
    public static final int FILTER_KEEP_STOP = 1;
    public static final int FILTER_SKIP_CONTINUE = 2;
    public static final int FILTER_SKIP_STOP = 3;

    //
    // methods
    //
    /**
     * Database object ID.
     * 
     * @return Value
     */
    public long getOid() {
        return m_lOid;
    }

    /**
     * Database object ID.
     *
     * @param lOid the new Oid
     */
    public void setOid(long lOid) {
        m_lOid = lOid;
    }

    /**
     * The last date and time this bean was modified.
     *
     * @return the Last modified
     */
    public Date getLastModified() {
        // Returns a new Date on each call, so changing the result has no effect on the bean.
        return new java.util.Date(m_lLastModified);
    }

    /**
     * GroupId - The ID of the associated group.
     *
     * @return the Group id
     */
    public long getGroupId() {
        return m_lGroupId;
    }

    /**
     * GroupId - The ID of the associated group.
     *
     * @param lGroupId the new Group id
     */
    public void setGroupId(long lGroupId) {
        // OID_NULL marks an unset reference, and save refuses to write it, so it is rejected here
        // already.
        if (lGroupId == OID_NULL) {
            throw new IllegalArgumentException("GroupId cannot be OID_NULL.");
        }
        m_lGroupId = lGroupId;
    }

    /**
     * TargetId - the ID of the associated Target.
     *
     * @return the Target id
     */
    public long getTargetId() {
        return m_lTargetId;
    }

    /**
     * TargetId - the ID of the associated Target.
     *
     * @param lTargetId the new Target id
     */
    public void setTargetId(long lTargetId) {
        if (lTargetId == OID_NULL) {
            throw new IllegalArgumentException("TargetId cannot be OID_NULL.");
        }
        m_lTargetId = lTargetId;
    }

    /**
     * AllowRights - the allowed rights.
     *
     * @return the Allow rights
     */
    public byte[] getAllowRights() {
        return m_abyAllowRights;
    }

    /**
     * AllowRights - the allowed rights.
     *
     * @param abyAllowRights the new Allow rights
     */
    public void setAllowRights(byte[] abyAllowRights) {
        // The setters and save enforce the same rules: not null and at most 128 bytes. An empty
        // array passes both checks.
        if (abyAllowRights == null) {
            throw new IllegalArgumentException("AllowRights cannot be null.");
        }
        if (abyAllowRights != null && abyAllowRights.length > MAX_LENGTH_ALLOWRIGHTS) {
            throw new IllegalArgumentException("AllowRights too long. May only be 128 bytes long.");
        }
        m_abyAllowRights = abyAllowRights;
    }

    /**
     * DenyRights - the denied rights.
     *
     * @return the Deny rights
     */
    public byte[] getDenyRights() {
        return m_abyDenyRights;
    }

    /**
     * DenyRights - the denied rights.
     *
     * @param abyDenyRights the new Deny rights
     */
    public void setDenyRights(byte[] abyDenyRights) {
        if (abyDenyRights == null) {
            throw new IllegalArgumentException("DenyRights cannot be null.");
        }
        if (abyDenyRights != null && abyDenyRights.length > MAX_LENGTH_DENYRIGHTS) {
            throw new IllegalArgumentException("DenyRights too long. May only be 128 bytes long.");
        }
        m_abyDenyRights = abyDenyRights;
    }

    /**
     * InheritRights - the inherited rights.
     *
     * @return the Inherit rights
     */
    public byte[] getInheritRights() {
        return m_abyInheritRights;
    }

    /**
     * InheritRights - the inherited rights.
     *
     * @param abyInheritRights the new Inherit rights
     */
    public void setInheritRights(byte[] abyInheritRights) {
        if (abyInheritRights == null) {
            throw new IllegalArgumentException("InheritRights cannot be null.");
        }
        if (abyInheritRights != null && abyInheritRights.length > MAX_LENGTH_INHERITRIGHTS) {
            throw new IllegalArgumentException("InheritRights too long. May only be 128 bytes long.");
        }
        m_abyInheritRights = abyInheritRights;
    }

    /**
     * Saves the bean into the database using the TransactionManager.
     *
     * @exception SQLException if an error occurs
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
            throw (new SQLException("Error save: " + ex.getMessage(), ex));
        } finally {
            transaction.end();
        }

    }

    /**
     * Saves the bean into the database using a managed connection.
     *
     * @param tzm the TransactionManager
     * @exception SQLException if an error occurs
     */
    public void save(TransactionManager tzm) throws SQLException {
        // The same checks as the setters, run again because fields can also be filled by
        // reflection or by generateBean without passing through a setter.
        if (m_lGroupId == OID_NULL) {
            throw new IllegalArgumentException("GroupId cannot be null.");
        }
        if (m_lTargetId == OID_NULL) {
            throw new IllegalArgumentException("TargetId cannot be null.");
        }
        if (m_abyAllowRights == null) {
            throw new IllegalArgumentException("AllowRights cannot be null.");
        }
        if (m_abyAllowRights != null && m_abyAllowRights.length > MAX_LENGTH_ALLOWRIGHTS) {
            throw new IllegalArgumentException("AllowRights too long. May only be 128 bytes long.");
        }
        if (m_abyDenyRights == null) {
            throw new IllegalArgumentException("DenyRights cannot be null.");
        }
        if (m_abyDenyRights != null && m_abyDenyRights.length > MAX_LENGTH_DENYRIGHTS) {
            throw new IllegalArgumentException("DenyRights too long. May only be 128 bytes long.");
        }
        if (m_abyInheritRights == null) {
            throw new IllegalArgumentException("InheritRights cannot be null.");
        }
        if (m_abyInheritRights != null && m_abyInheritRights.length > MAX_LENGTH_INHERITRIGHTS) {
            throw new IllegalArgumentException("InheritRights too long. May only be 128 bytes long.");
        }

        // The oid is read before the transaction starts. OID_NULL means the bean has never been
        // stored, so it is inserted; any other value means update.
        long lOid = m_lOid;
        try {
            tzm.begin();
            EntityManager em = tzm.getEntityManager();
            if (lOid == OID_NULL) {
                em.persist(this);
                tzm.getEntityManagerWrapper().setMustFlush(true);
            } else {
                // If the row no longer exists, find returns null and nothing is written. No error
                // is raised and no update takes place.
                UserRight cache = em.find(UserRight.class, m_lOid);
                if (cache != null) {
                    // The refresh reloads the row's current optimistic-lock version. Copying that
                    // version onto this detached bean lets the merge pass the version check
                    // instead of failing on a stale value.
                    em.refresh(cache); // get optlockversion

                    this.setVersion(cache.getTableVersion()); // set optlockversion

                    this.m_lLastModified = System.currentTimeMillis();
                    em.merge(this);
                    tzm.getEntityManagerWrapper().setMustFlush(true);
                }
            }
        } catch (Exception ex) {
            // Any failure marks the whole transaction rollback-only. Callers that share tzm lose
            // their other work in it as well. Non-SQL exceptions are wrapped so that callers only
            // have to handle SQLException.
            tzm.setRollbackOnly();
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw (new SQLException("Error save: " + ex.getMessage(), ex));
        } finally {
            tzm.end();
        }
        m_lOid = getOid();
    }

    /**
     * Creates a copy of this UserRight.
     *
     * @return the UserRight
     */
    public UserRight copy() {
        // trueCopy also clones the rights arrays, so the copy and the original share no mutable
        // state.
        AbstractUserRight dbBean = (AbstractUserRight) trueCopy();
        if (dbBean == null) {
            return null;
        }
        // Resetting the oid makes a later save insert a new row instead of overwriting the source
        // row.
        dbBean.m_lOid = OID_NULL;
        return (UserRight) dbBean;
    }

    /**
     * Loads a fresh copy of this bean from the database.
     *
     * @return the UserRight
     * @exception SQLException if an error occurs
     */
    public UserRight refresh() throws SQLException {
        // Returns a new instance and leaves this one unchanged. It returns null if the row has
        // been deleted.
        return (UserRight.find(m_lOid));
    }

    /**
     * Loads a fresh copy of this bean from the database using a managed Connection.
     *
     * @param tzm the TransactionManager
     * @return the UserRight
     * @exception SQLException if an error occurs
     */
    public UserRight refresh(TransactionManager tzm) throws SQLException {
        return (UserRight.find(tzm, m_lOid));
    }

    /**
     * Deletes this bean from the database.
     *
     * @return the int
     * @exception SQLException if an error occurs
     */
    public int delete() throws SQLException {
        try {
            transaction.begin();
            return delete(transaction);
        } catch (Exception ex) {
            transaction.setRollbackOnly();
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw (new SQLException("Error delete: " + ex.getMessage(), ex));
        } finally {
            transaction.end();
        }
    }

    /**
     * Deletes this bean from the database using a managed Connection.
     *
     * @param tzm the TransactionManager
     * @return the int
     * @exception SQLException if an error occurs
     */
    public int delete(TransactionManager tzm) throws SQLException {
        // Only stored beans can be deleted. An unsaved bean is a caller error, not a count of 0.
        if (m_lOid == OID_NULL) {
            throw new IllegalArgumentException("Bean Does Not Exist In Database!");
        }

        UserRight entityBean = null;
        try {
            tzm.begin();
            EntityManager em = tzm.getEntityManager();
            try {
                // A lookup failure is logged and rethrown.
                entityBean = em.find(UserRight.class, m_lOid);
            } catch (Exception e) {
                Trace.logInfo("UserRight:findEntity", e.getMessage());
                throw e;
            }
            if (entityBean == null) {
                return 0;
            }
            // The bean is merged first, so the entity being removed is the managed one. A detached
            // instance would be rejected by remove.
            em.remove(em.merge(entityBean));
            // clear cache
            m_lhmPKCache.remove(entityBean.getOid());
            tzm.getEntityManagerWrapper().setMustFlush(true);
            // Always 1 on success, because exactly one primary key was removed.
            return 1;
        } catch (Exception ex) {
            tzm.setRollbackOnly();
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw (new SQLException("Error delete OID: { " + m_lOid + " } " + ex.getMessage(), ex));
        } finally {
            tzm.end();
        }
    }

    /**
     * Generates the next OID for this bean's table.
     *
     * @param tzm the TransactionManager
     * @return the long The next OID
     * @exception SQLException if an error occurs
     */
    protected long generateOid(TransactionManager tzm) throws SQLException {
        try {
            return (DbUtil.getNextId(tzm, "avocentdatabase.User_Rights"));
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw (new SQLException("Error generating OID: " + ex.getMessage(), ex));
        }
    }

    /**
     * Finds the bean in the database, based on the primary key.
     *
     * @param lOid the OID
     * @return the UserRight
     * @exception SQLException if an error occurs
     */
    public static UserRight find(long lOid) throws SQLException {
        try {
            return find(tranz, lOid);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw (new SQLException("Error find OID: " + ex.getMessage(), ex));
        }
    }

    /**
     * Finds the bean in the database, based on the primary key, using a managed Connection.
     *
     * @param tzm the TransactionManager
     * @param lOid the OID
     * @return the UserRight
     * @exception SQLException if an error occurs
     */
    public static UserRight find(TransactionManager tzm, long lOid) throws SQLException {
        // Resolution order: the primary-key cache first, but only when the model is Initialized,
        // the cache is enabled and not empty. Otherwise, or on a cache miss, the database is
        // queried.
        Long l = new Long(lOid);
        UserRight tb = null;
        EntityManager em = tzm.getEntityManager();
        List ls = null;
        try {
            if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                tb = m_lhmPKCache.get(l);
            }
            if (tb == null) {
                Query query = em.createQuery(" FROM UserRight WHERE m_lOid = ? ");
                query.setParameter(1, lOid);
                query.setHint("org.hibernate.readonly", true);
                ls = query.getResultList();
                if (ls == null) {
                    return null;
                }
                if (ls.size() <= 0) {
                    return null;
                }
                // The oid is unique, so at most one row comes back. If there were more, the last
                // one would win.
                Iterator iterator = ls.iterator();
                while (iterator.hasNext()) {
                    tb = populateBean((UserRight) iterator.next());
                    // Beans created by the persistence provider skip injection, so a transaction
                    // manager is looked up here. Without it, save() and delete() on the result
                    // would fail.
                    if (tb.transaction == null) {
                        tb.transaction = GlobalInjectService.getService(TransactionManager.class);
                    }
                }
            }
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw (new SQLException("Error findAll: " + ex.getMessage(), ex));
        }
        // A copy is returned so that the cached or loaded instance is never handed out. The result
        // lists are checked for emptiness before this point, so tb is not null here.
        return tb.trueCopy();
    }

    /**
     * Finds all beans in the database.
     *
     * @return the List of UserRight objects
     * @exception SQLException if an error occurs
     */
    public static List findAll() throws SQLException {
        try {
            return (findAll(tranz));
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw (new SQLException("Error findAll: " + ex.getMessage(), ex));
        }
    }

    /**
     * Finds all beans in the database, using a managed Connection.
     *
     * @param tzm the TransactionManager
     * @return the List of UserRight objects
     * @exception SQLException if an error occurs
     */
    public static List findAll(TransactionManager tzm) throws SQLException {
        return (findAll(tzm, null, null));
    }

    /**
     * Finds all beans in the database, matching the WHERE clause and variables passed in.
     *
     * @param szWhere the WHERE clause
     * @param oVars the List of bind variables
     * @return the List of UserRight objects
     * @exception SQLException if an error occurs
     */
    public static List findAll(String szWhere, Object oVars) throws SQLException {
        try {
            return (findAll(tranz, szWhere, oVars));
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw (new SQLException("Error findAll( String , Object ): " + ex.getMessage(), ex));
        }
    }

    /**
     * Finds all beans in the database, matching the WHERE clause and variables passed in, using a managed Connection.
     *
     * @param tzm the TransactionManager
     * @param szWhere the WHERE clause
     * @param oVars the List of bind variables
     * @return the List of UserRight objects
     * @exception SQLException if an error occurs
     */
    public static List findAll(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {
        return (findAll(tzm, szWhere, oVars, null));
    }

    /**
     * Finds all beans in the database, matching the WHERE clause and variables passed in, using a Filter.
     *
     * @param szWhere the WHERE clause
     * @param oVars the List of bind variables
     * @param filter the Filter
     * @return the List of UserRight objects
     * @exception SQLException if an error occurs
     */
    public static List findAll(String szWhere, Object oVars, Filter filter) throws SQLException {
        try {
            return (findAll(tranz, szWhere, oVars, filter));
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw (new SQLException("Error findAll( String , Object , Filter ): " + ex.getMessage(), ex));
        }
    }

    /**
     * Finds all beans in the database, matching the WHERE clause and variables passed in, using a Filter and managed
     * Connection.
     *
     * @param tzm the TransactionManager
     * @param szWhere the WHERE clause
     * @param oVars the List of bind variables
     * @param filter the Filter
     * @return the List of UserRight objects
     * @exception SQLException if an error occurs
     */
    public static List findAll(TransactionManager tzm, String szWhere, Object oVars, Filter filter)
            throws SQLException {
        // Cache paths are only tried when there is no filter or the filter is a QueryFilter. Any
        // other filter, for example DeletionFilter, always reads from the database, because its
        // filter() has side effects that must run on live rows.
        ArrayList al = new java.util.ArrayList();
        Query query = null;
        List<UserRight> lsUserRight = null;
        List<Long> oidList = null;
        Iterator tmpRs = null;
        UserRight obj = null;
        Iterator rs = null;
        boolean incremantalSelect = false;
        boolean ifQueryFromDB = false;
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);
        if (filter == null || filter instanceof QueryFilter) {
            try {
                if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                    FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
                    // A dirty multi-key means some later insert, update or delete may have changed
                    // the matching set. In that case the stored oid list is not used and the cache
                    // is searched by the clause instead.
                    if (ofk != null && !ofk.isMultiFindKeyDirty()) {
                        oidList = m_lhmFindCache.get(ofk);
                        if (oidList != null && !oidList.isEmpty()) {
                            lsUserRight = new ArrayList<UserRight>();
                            for (Long item : oidList) {
                                UserRight value = m_lhmPKCache.get(item);
                                // If any oid has left the PK cache, the partial result is dropped
                                // and the database is queried.
                                if (value != null) {
                                    lsUserRight.add(value);
                                } else {
                                    lsUserRight.clear();
                                    break;
                                }
                            }
                            Trace.logFine("UserRight:findAll from FindKey",
                                    " ----Cache Record Size: { " + lsUserRight.size() + " }");
                        }
                    } else {
                        // Searching the primary-key cache by clause is only tried below 200000
                        // entries. Larger caches go straight to the database.
                        if (m_lhmPKCache.getSize() < 200000) {
                            lsUserRight = m_lhmPKCache.query(szWhere, oVars);
                            if (lsUserRight != null && !lsUserRight.isEmpty()) {
                                Trace.logFine("UserRight:findAll from Cache",
                                        " ----Cache Record Size: { " + lsUserRight.size() + " }");
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // A cache failure is only logged. The query then runs against the database, so a
                // broken cache costs speed but does not change the result.
                Trace.logError("UserRight.find from cache", ex.getMessage(), ex);
            }
        }
        // This only fires when the class name matches the given entity. For UserRight,
        // incremantalSelect therefore stays false.
        if (filter instanceof DeletionFilter
                && UserRight.class.getName().equals("com.valtarex.dsview.server.model.AuditLogEntry")) {
            incremantalSelect = true;
        }
        try {
            if (lsUserRight == null || lsUserRight.isEmpty()) {
                EntityManager em = tzm.getEntityManager();
                // A null or blank clause selects every row. Bind variables are then still passed
                // to bindVars, even though there is no placeholder for them.
                if (szWhere == null || szWhere.trim().length() == 0) {
                    query = em.createQuery("FROM UserRight");
                } else {
                    // convert numbers the placeholders and turns "= ?" with a null value into "is
                    // null". It returns null when oVars is null, and the clause is then used
                    // unchanged.
                    Map tp = convert(szWhere, oVars);
                    if (tp != null) {
                        szWhere = tp.get(0) + "";
                        oVars = tp.get(1);
                    }
                    query = em.createQuery("FROM UserRight WHERE " + szWhere);
                }
                if (query == null) {
                    return null;
                }
                bindVars(query, oVars);
                if (incremantalSelect) {
                    // In incremental mode each pass reads at most 100 rows. The loop below repeats
                    // the query because the filter deletes the rows it has seen.
                    query.setMaxResults(100);
                }
                query.setHint("org.hibernate.readonly", true);
                // Only rows loaded from the database go through populateBean. Rows from the cache
                // were already normalised when they entered it.
                ifQueryFromDB = true;
                lsUserRight = query.getResultList();
                if (lsUserRight != null) {
                    Trace.logFine("UserRight:findAll from db", " ----DB Record Size: { " + lsUserRight.size() + " }");
                }
            }
            oidList = new ArrayList<Long>();
            // Every pass takes a new iterator from the same list. Because incremantalSelect is
            // cleared after the first pass, the break below ends the loop after exactly one pass.
            while ((rs = lsUserRight.iterator()).hasNext()) {
                tmpRs = rs;
                do {
                    if (tmpRs != null) {
                        rs = tmpRs;
                        tmpRs = null;
                    } else {
                        if (!rs.hasNext()) {
                            break;
                        }
                    }
                    if (ifQueryFromDB) {
                        obj = populateBean((UserRight) rs.next());
                    } else {
                        obj = ((UserRight) rs.next()).trueCopy();
                    }
                    if (obj == null) {
                        // A null row is replaced by a freshly injected empty bean, so the filter
                        // and the result never see null.
                        obj = GlobalInjectService.getService(UserRight.class);
                    } else if (obj.transaction == null) {
                        obj.transaction = GlobalInjectService.getService(TransactionManager.class);
                    }
                    if (filter == null) {
                        al.add(obj);
                        oidList.add(obj.getOid());
                        obj = null;
                        continue;
                    }
                    // Filter codes: KEEP_CONTINUE adds the bean and goes on, KEEP_STOP adds it and
                    // stops, SKIP_CONTINUE drops it and goes on, SKIP_STOP drops it and stops.
                    // Unknown codes drop the bean.
                    int nFilter = filter.filter(obj);
                    if (nFilter == FILTER_SKIP_CONTINUE) {
                        continue;
                    }
                    if (nFilter == FILTER_SKIP_STOP) {
                        break;
                    }
                    // The bean kept by KEEP_STOP goes into the result and into oidList before the
                    // loop stops, so the cached oid list matches the returned list.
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
                } while (true);
                if (incremantalSelect) {
                    incremantalSelect = false;
                }
                if (!incremantalSelect) {
                    break;
                }
            }
            // The oid list is cached under the full key, even when it is empty. A later lookup
            // treats an empty cached list as a miss and queries again.
            if (dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled()
                    && (filter == null || filter instanceof QueryFilter)) {
                m_lhmFindCache.put(fk, oidList);
            }
        } catch (Exception ex) {
            // StaleObjectStateException is not an SQLException, so it is wrapped in one below.
            if (ex instanceof SQLException || ex instanceof StaleObjectStateException) {
                // Rollback is only requested while a transaction is open, that is, while the
                // reference count is above zero.
                if (tzm.getRefNO() > 0) {
                    tzm.setRollbackOnly();
                }
                throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
            }
            throw (new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex));
        } finally {
            // The persistence context is always cleared, including after a failure, so that loaded
            // rows do not stay managed. The returned beans are therefore detached.
            tzm.getEntityManager().clear();
        }
        return (al);
    }

    /**
     * Finds all beans in the database, matching the passed in GroupId.
     *
     * @param lForeignOid the GroupId
     * @return the List of UserRight objects
     * @exception SQLException if an error occurs
     */
    public static List findAllByGroupId(long lForeignOid) throws SQLException {
        return (findAll(WHERE_GROUP_ID, new java.lang.Long(lForeignOid)));
    }

    /**
     * Finds all beans in the database, matching the passed in GroupId, using a TransactionManager.
     *
     * @param tzm the TransactionManager
     * @param lForeignOid the GroupId
     * @return the List of UserRight objects
     * @exception SQLException if an error occurs
     */
    public static List findAllByGroupId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return (findAll(tzm, WHERE_GROUP_ID, new java.lang.Long(lForeignOid)));
    }

    /**
     * Finds all beans in the database, matching the passed in TargetId.
     *
     * @param lForeignOid the TargetId
     * @return the List of UserRight objects
     * @exception SQLException if an error occurs
     */
    public static List findAllByTargetId(long lForeignOid) throws SQLException {
        return (findAll(WHERE_TARGET_ID, new java.lang.Long(lForeignOid)));
    }

    /**
     * Finds all beans in the database, matching the passed in TargetId, using a TransactionManager.
     *
     * @param tzm the TransactionManager
     * @param lForeignOid the TargetId
     * @return the List of UserRight objects
     * @exception SQLException if an error occurs
     */
    public static List findAllByTargetId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return (findAll(tzm, WHERE_TARGET_ID, new java.lang.Long(lForeignOid)));
    }

    /**
     * Finds the first bean in the database.
     *
     * @return the UserRight
     * @exception SQLException if an error occurs
     */
    public static UserRight find() throws SQLException {
        return (find(null, null));
    }

    /**
     * Finds the first bean in the database, using a managed Connection.
     *
     * @param tzm the TransactionManager
     * @return the UserRight
     * @exception SQLException if an error occurs
     */
    public static UserRight find(TransactionManager tzm) throws SQLException {
        return (find(tzm, null, null));
    }

    /**
     * Finds the first bean in the database, matching the WHERE clause and variables passed in.
     *
     * @param szWhere the WHERE clause
     * @param oVars the List of bind variables
     * @return the UserRight
     * @exception SQLException if an error occurs
     */
    public static UserRight find(String szWhere, Object oVars) throws SQLException {
        try {
            return (find(tranz, szWhere, oVars));
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw (new SQLException("Error find( String , Object ): " + ex.getMessage(), ex));
        }
    }

    /**
     * Finds the first bean in the database, matching the WHERE clause and variables passed in, using a managed
     * Connection.
     *
     * @param tzm the TransactionManager
     * @param szWhere the WHERE clause
     * @param oVars the List of bind variables
     * @return the UserRight
     * @exception SQLException if an error occurs
     */
    public static UserRight find(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {
        return (find(tzm, szWhere, oVars, null));
    }

    /**
     * Finds the first bean in the database, matching the passed in WHERE clause and bind variables, using a Filter.
     *
     * @param szWhere the WHERE clause
     * @param oVars the List of bind variables
     * @param filter the Filter
     * @return the UserRight
     * @exception SQLException if an error occurs
     */
    public static UserRight find(String szWhere, Object oVars, Filter filter) throws SQLException {
        try {
            return (find(tranz, szWhere, oVars, filter));
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw (new SQLException("Error find( String , Object , Filter ): " + ex.getMessage(), ex));
        }
    }

    /**
     * Finds the first bean in the database, matching the passed in WHERE clause and bind variables, with a Filter and
     * managed Connection.
     *
     * @param tzm the TransactionManager
     * @param szWhere the WHERE clause
     * @param oVars the List of bind variables
     * @param filter the Filter
     * @return the UserRight
     * @exception SQLException if an error occurs
     */
    public static UserRight find(TransactionManager tzm, String szWhere, Object oVars, Filter filter)
            throws SQLException {
        Query query = null;
        List<Long> oidList = null;
        List<UserRight> lsUserRight = null;
        // Single lookup: a found oid goes into the find cache as a one-element list. Only
        // filterless calls use the cache, because a filter could reject the cached row.
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Single);
        if (filter == null && dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled()
                && m_lhmPKCache.getSize() > 0) {
            oidList = m_lhmFindCache.get(fk);
            if (oidList != null && !oidList.isEmpty()) {
                Long lOid = oidList.get(0);
                // OID_NULL in a cached list means no usable hit. The code then continues to the
                // database.
                if (lOid.longValue() != OID_NULL) {
                    UserRight obj = m_lhmPKCache.get(lOid);
                    if (obj != null) {
                        Trace.logFine("UserRight:find from FindKey", " ----OID: { " + lOid + " }");
                        obj = obj.trueCopy();
                        if (obj != null) {
                            return obj;
                        }
                    }
                }
            } else { // use query to find the result in cache
                try {
                    // The single-row search in the cache is limited to 6000 entries, which is far
                    // below the findAll limit.
                    if (m_lhmPKCache.getSize() < 6000) {
                        lsUserRight = m_lhmPKCache.query(szWhere, oVars);
                        if (lsUserRight != null && !lsUserRight.isEmpty()) {
                            Trace.logFine("UserRight:find from Cache",
                                    " ----Cache Record Size: { " + lsUserRight.size() + " }");
                        }
                    }
                } catch (Exception ex) {
                    Trace.logError("UserRight.find from cache", ex.getMessage(), ex);
                }
            }
        }
        UserRight obj = null;
        try {
            // The query is not limited to one row. All matches are loaded, and the loop returns
            // the first one the filter accepts.
            if (lsUserRight == null || lsUserRight.isEmpty()) {
                EntityManager em = tzm.getEntityManager();
                if (szWhere == null || szWhere.trim().length() == 0) {
                    query = em.createQuery("FROM UserRight");
                } else {
                    Map tp = convert(szWhere, oVars);
                    if (tp != null) {
                        szWhere = tp.get(0) + "";
                        oVars = tp.get(1);
                    }
                    query = em.createQuery("FROM UserRight WHERE " + szWhere);
                }
                bindVars(query, oVars);

                query.setHint("org.hibernate.readonly", true);
                lsUserRight = query.getResultList();
            }
            Iterator iterator = lsUserRight.iterator();
            while (iterator.hasNext()) {
                // Cached beans also go through populateBean here. That is harmless, because it
                // only replaces null ids.
                obj = populateBean((UserRight) iterator.next());
                if (obj == null) {
                    obj = GlobalInjectService.getService(UserRight.class);
                } else if (obj.transaction == null) {
                    obj.transaction = GlobalInjectService.getService(TransactionManager.class);
                }
                if (filter != null) {
                    int nFilter = filter.filter(obj);
                    if (nFilter == FILTER_SKIP_CONTINUE) {
                        continue;
                    }
                    // SKIP_STOP ends the search without a result, so the method returns null.
                    // KEEP_STOP and KEEP_CONTINUE both accept the current row.
                    if (nFilter == FILTER_SKIP_STOP) {
                        break;
                    }
                }
                // put one element in cache
                Long lOid = new Long(obj.getOid());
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
        // Reached when nothing matched or the filter skipped every row.
        return null;
    }

    /**
     * Finds the first bean in the database, matching the passed in GroupId.
     *
     * @param lForeignOid the GroupId
     * @return the UserRight
     * @exception SQLException if an error occurs
     */
    public static UserRight findByGroupId(long lForeignOid) throws SQLException {
        return (find(WHERE_GROUP_ID, new java.lang.Long(lForeignOid)));
    }

    /**
     * Finds the first bean in the database, matching the passed in GroupId, using a managed Connection.
     *
     * @param tzm the TransactionManager
     * @param lForeignOid the GroupId
     * @return the UserRight
     * @exception SQLException if an error occurs
     */
    public static UserRight findByGroupId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return (find(tzm, WHERE_GROUP_ID, new java.lang.Long(lForeignOid)));
    }

    /**
     * Finds the first bean in the database, matching the passed in TargetId.
     *
     * @param lForeignOid the TargetId
     * @return the UserRight
     * @exception SQLException if an error occurs
     */
    public static UserRight findByTargetId(long lForeignOid) throws SQLException {
        return (find(WHERE_TARGET_ID, new java.lang.Long(lForeignOid)));
    }

    /**
     * Finds the first bean in the database, matching the passed in TargetId, using a managed Connection.
     *
     * @param tzm the TransactionManager
     * @param lForeignOid the TargetId
     * @return the UserRight
     * @exception SQLException if an error occurs
     */
    public static UserRight findByTargetId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return (find(tzm, WHERE_TARGET_ID, new java.lang.Long(lForeignOid)));
    }

    /**
     * Counts all beans in the database.
     *
     * @return the number of UserRight objects
     * @exception SQLException if an error occurs
     */
    public static int count() throws SQLException {
        return (count(null, null));
    }

    /**
     * Counts all beans in the database, using a managed Connection.
     *
     * @param tzm the TransactionManager
     * @return the number of UserRight objects
     * @exception SQLException if an error occurs
     */
    public static int count(TransactionManager tzm) throws SQLException {
        return (count(tzm, null, null));
    }

    /**
     * Counts all beans in the database, matching the WHERE clause and variables passed in.
     *
     * @param szWhere the WHERE clause
     * @param oVars the List of bind variables
     * @return the number of UserRight objects
     * @exception SQLException if an error occurs
     */
    public static int count(String szWhere, Object oVars) throws SQLException {
        return (count(tranz, szWhere, oVars));
    }

    /**
     * Counts all beans in the database, matching the WHERE clause and variables passed in, using a managed Connection.
     *
     * @param tzm the TransactionManager
     * @param szWhere the WHERE clause
     * @param oVars the List of bind variables
     * @return the number of UserRight objects
     * @exception SQLException if an error occurs
     */
    public static int count(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {
        Query query = null;
        List queryResult = null;
        List<Long> oidList = null;
        List<UserRight> lsUserRight = null;
        int recordCount = 0;
        FindKey fk = new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Multiple);
        // Counting uses the same cache path as findAll but without a filter. A valid cached oid
        // list is answered by its size, without running a query.
        if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
            FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
            if (ofk != null && !ofk.isMultiFindKeyDirty()) {
                oidList = m_lhmFindCache.get(ofk);
                if (oidList != null && !oidList.isEmpty()) {
                    Trace.logFine("UserRight:count from FindKey",
                            " ----Cache Record Size: { " + oidList.size() + " }");
                    return oidList.size();
                }
            } else {
                // The match list from the cache is stored as a find key, so a later findAll with
                // the same clause can use it. An empty match falls through to SELECT COUNT.
                if (m_lhmPKCache.getSize() < 6000) { // use query to find the result in cache
                    try {
                        lsUserRight = m_lhmPKCache.query(szWhere, oVars);
                        if (lsUserRight != null && !lsUserRight.isEmpty()) {
                            oidList = new ArrayList<Long>(100);
                            for (UserRight item : lsUserRight) {
                                oidList.add(item.getOid());
                            }
                            m_lhmFindCache.put(fk, oidList);
                            Trace.logFine("UserRight:count from Cache",
                                    " ----Cache Record Size: { " + oidList.size() + " }");
                            return lsUserRight.size();
                        }
                    } catch (Exception ex) {
                        Trace.logError("UserRight.:count from cache", ex.getMessage(), ex);
                    }
                }
            }
        }
        try {
            EntityManager em = tzm.getEntityManager();
            // The count comes back as whatever numeric type the provider uses. It is read through
            // toString so that both Long and Integer work. An int above Integer.MAX_VALUE would
            // throw here.
            if (szWhere == null || szWhere.trim().length() == 0) {
                query = em.createQuery("SELECT COUNT(*) FROM UserRight");
            } else {
                Map tp = convert(szWhere, oVars);
                if (tp != null) {
                    szWhere = tp.get(0) + "";
                    oVars = tp.get(1);
                }
                query = em.createQuery("SELECT COUNT(*) FROM UserRight WHERE " + szWhere);
            }
            bindVars(query, oVars);
            query.setHint("org.hibernate.readonly", true);
            queryResult = query.getResultList();
            if (queryResult != null && !queryResult.isEmpty()) {
                recordCount = Integer.parseInt(queryResult.get(0).toString());
            }

        } catch (Exception ex) {
            if (ex instanceof SQLException || ex instanceof StaleObjectStateException) {
                if (tzm.getRefNO() > 0) {
                    tzm.setRollbackOnly();
                }
                throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
            }
            throw new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
        }
        return recordCount;
    }

    /**
     * Counts all beans in the database, matching the passed in GroupId.
     *
     * @param lForeignOid the GroupId
     * @return the number of UserRight objects
     * @exception SQLException if an error occurs
     */
    public static int countByGroupId(long lForeignOid) throws SQLException {
        return (count(WHERE_GROUP_ID, new java.lang.Long(lForeignOid)));
    }

    /**
     * Counts all beans in the database, matching the passed in GroupId, using a managed Connection.
     *
     * @param tzm the TransactionManager
     * @param lForeignOid the GroupId
     * @return the number of UserRight objects
     * @exception SQLException if an error occurs
     */
    public static int countByGroupId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return (count(tzm, WHERE_GROUP_ID, new java.lang.Long(lForeignOid)));
    }

    /**
     * Counts all beans in the database, matching the passed in TargetId.
     *
     * @param lForeignOid the TargetId
     * @return the number of UserRight objects
     * @exception SQLException if an error occurs
     */
    public static int countByTargetId(long lForeignOid) throws SQLException {
        return (count(WHERE_TARGET_ID, new java.lang.Long(lForeignOid)));
    }

    /**
     * Counts all beans in the database, matching the passed in TargetId, using a managed Connection.
     *
     * @param tzm the TransactionManager
     * @param lForeignOid the TargetId
     * @return the number of UserRight objects
     * @exception SQLException if an error occurs
     */
    public static int countByTargetId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return (count(tzm, WHERE_TARGET_ID, new java.lang.Long(lForeignOid)));
    }

    /**
     * Deletes the bean from the database, based upon the primary key.
     *
     * @param lOid the OID
     * @return the int
     * @exception SQLException if an error occurs
     */
    public static int delete(long lOid) throws SQLException {
        try {
            tranz.begin();
            return delete(tranz, lOid);
        } catch (Exception ex) {
            tranz.setRollbackOnly();
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw (new SQLException("Error delete OID: { " + lOid + " } " + ex.getMessage(), ex));
        } finally {
            tranz.end();
        }
    }

    /**
     * Deletes the bean from the database, based upon the primary key, using a managed Connection.
     *
     * @param tzm the TransactionManager
     * @param lOid the OID
     * @return the int
     * @exception SQLException if an error occurs
     */
    public static int delete(TransactionManager tzm, long lOid) throws SQLException {
        // Loads the row first so that delete(tzm) works on a stored bean. A missing row returns 0
        // instead of throwing.
        UserRight dbBean = find(tzm, lOid);
        if (dbBean != null) {
            return (dbBean.delete(tzm));

        }
        return (0);
    }

    /**
     * Deletes all beans matching the WHERE clause and bind variables.
     *
     * @param szWhere the WHERE clause
     * @param oVars the List of bind variables
     * @return the int
     * @exception SQLException if an error occurs
     */
    public static int deleteAll(String szWhere, Object oVars) throws SQLException {
        try {
            tranz.begin();
            return deleteAll(tranz, szWhere, oVars);
        } catch (Exception ex) {
            tranz.setRollbackOnly();
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw (new SQLException("Error deleteAll:: " + ex.getMessage(), ex));
        } finally {
            tranz.end();
        }
    }

    /**
     * Deletes all beans matching the WHERE clause and bind variables, using a managed Connection.
     *
     * @param tzm the TransactionManager
     * @param szWhere the WHERE clause
     * @param oVars the List of bind variables
     * @return the int
     * @exception SQLException if an error occurs
     */
    public static int deleteAll(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {
        // The rows are deleted inside DeletionFilter.filter while findAll walks through them.
        // Every row is skipped, so findAll returns an empty list and the count comes from the
        // filter.
        DeletionFilter df = new DeletionFilter(tzm);
        do {
            try {
                findAll(tzm, szWhere, oVars, df);
                break;
            } catch (SQLException sqle) {
                // Only this SQL state, outside an open transaction, starts the scan again. The same
                // filter is reused, so its count keeps the deletions from earlier attempts. Any other
                // error ends the loop.
                if ("ZZF19".equals(sqle.getSQLState()) && tzm.getRefNO() == 0) {
                    continue;
                }
                throw sqle;
            }
        } while (true);
        return (df.getCount());
    }

    /**
     * Deletes all beans from the database, using a managed Connection.
     *
     * @param tzm the TransactionManager
     * @return the int
     * @exception SQLException if an error occurs
     */
    public static int deleteAll(TransactionManager tzm) throws SQLException {
        return (deleteAll(tzm, null, null));
    }

    /**
     * Deletes all beans from the database.
     *
     * @return the int
     * @exception SQLException if an error occurs
     */
    public static int deleteAll() throws SQLException {
        // Calls deleteAll(String, Object) with null clause and variables, which means every row in
        // the table.
        return (deleteAll(null, null));
    }

    /**
     * Deletes all beans from the database which match the passed in GroupId.
     *
     * @param lForeignOid the GroupId
     * @return the int
     * @exception SQLException if an error occurs
     */
    public static int deleteAllByGroupId(long lForeignOid) throws SQLException {
        return (deleteAll(WHERE_GROUP_ID, new java.lang.Long(lForeignOid)));
    }

    /**
     * Deletes all beans from the database which match the passed in GroupId, using a managed Connection.
     *
     * @param tzm the TransactionManager
     * @param lForeignOid the GroupId
     * @return the int
     * @exception SQLException if an error occurs
     */
    public static int deleteAllByGroupId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return (deleteAll(tzm, WHERE_GROUP_ID, new java.lang.Long(lForeignOid)));
    }

    /**
     * Deletes all beans from the database which match the passed in TargetId.
     *
     * @param lForeignOid the TargetId
     * @return the int
     * @exception SQLException if an error occurs
     */
    public static int deleteAllByTargetId(long lForeignOid) throws SQLException {
        return (deleteAll(WHERE_TARGET_ID, new java.lang.Long(lForeignOid)));
    }

    /**
     * Deletes all beans from the database which match the passed in TargetId, using a managed Connection.
     *
     * @param tzm the TransactionManager
     * @param lForeignOid the TargetId
     * @return the int
     * @exception SQLException if an error occurs
     */
    public static int deleteAllByTargetId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return (deleteAll(tzm, WHERE_TARGET_ID, new java.lang.Long(lForeignOid)));
    }

    // private helper methods
    private static void bindVars(Query qy, Object oVars) throws SQLException {
        // Parameters are numbered from 1 to match the "?1", "?2" form produced by convert. A
        // single value that is not an Object[] is wrapped into a one-element array.
        if (oVars == null) {
            return;
        }
        Object[] aoVars = null;
        if (oVars instanceof Object[]) {
            aoVars = (Object[]) oVars;
        } else {
            aoVars = new Object[]{oVars};
        }
        for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
            Object object = aoVars[nIdx];
            // Nulls are normally removed earlier by convert, so this branch is only reached when a
            // clause is passed without conversion.
            if (object == null)
                qy.setParameter(nIdx + 1, java.sql.Types.VARCHAR);
            else if (object instanceof Long)
                qy.setParameter(nIdx + 1, ((Long) object).longValue());
            else if (object instanceof Integer)
                qy.setParameter(nIdx + 1, ((Integer) object).intValue());
            else if (object instanceof Float)
                qy.setParameter(nIdx + 1, ((Float) object).floatValue());
            else if (object instanceof Double)
                qy.setParameter(nIdx + 1, ((Double) object).doubleValue());
            else if (object instanceof Byte)
                qy.setParameter(nIdx + 1, ((Byte) object).byteValue());
            else if (object instanceof Short)
                qy.setParameter(nIdx + 1, ((Short) object).shortValue());
            else if (object instanceof Boolean)
                qy.setParameter(nIdx + 1, ((Boolean) object).booleanValue() ? BYTE_TRUE : BYTE_FALSE);
            else if (object instanceof BigDecimal)
                qy.setParameter(nIdx + 1, (BigDecimal) object);
            else if (object instanceof byte[])
                qy.setParameter(nIdx + 1, (byte[]) object);
            else if (object instanceof Date)
                qy.setParameter(nIdx + 1, ((Date) object).getTime());
            else if (object instanceof DbBean)
                qy.setParameter(nIdx + 1, ((DbBean) object).getOid());
            else
                qy.setParameter(nIdx + 1, object.toString());
        }
    }

    // rewrites the '?' placeholders as numbered parameters, turns "= ?" with a null value into "is null"
    // and returns the new WHERE clause (key 0) with the remaining bind variables (key 1)
    private static Map convert(String sWhere, Object oVars) {


        // The clause is cut after each '?'. A '/' in the clause itself would shift the segments,
        // so clauses must not contain one.
        if (oVars == null) {
            return null;
        }
        // Example: "m_lGroupId = ? AND m_lTargetId = ?" with {5L, null} becomes "  m_lGroupId = ?1
        // AND m_lTargetId  is null ", with variables {5L}.
        sWhere = sWhere.replace("?", "?/");
        Object[] aoVars = null;
        if (oVars instanceof Object[]) {
            aoVars = (Object[]) oVars;
        } else {
            aoVars = new Object[]{oVars};
        }
        Map tp = new HashMap();
        int j = 0;
        String tem = "";
        String sql = "  ";
        String lastStr = "";
        // When there are more segments than variables, the segment after the last variable, for
        // example " ORDER BY x", is appended unchanged at the end.
        if (sWhere.split("/").length != aoVars.length)

        {
            lastStr = sWhere.split("/")[aoVars.length];
        }
        for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
            Object object = aoVars[nIdx];
            tem = sWhere.split("/")[nIdx];
            // Only the exact text "= ?" is rewritten. With a null value, forms such as "=?" or "<>
            // ?" keep their placeholder, and that placeholder stays unbound.
            if (object == null)
                sql += tem.replace("= ?", " is null ");
            else {
                // j counts only the non-null values, so placeholder numbers stay continuous after
                // a null has been removed. For {null, 7L}, 7L becomes ?1.
                sql = sql + tem + (j + 1) + " ";
                tp.put(j++, object);
            }
        }

        aoVars = new Object[tp.size()];
        for (int k = 0; k < tp.size(); k++)

        {
            aoVars[k] = tp.get(k);
        }
        Map returnObj = new HashMap();
        returnObj.put(0, sql + lastStr);
        returnObj.put(1, aoVars);
        return returnObj;
    }


    /**
     * Fills this bean from a raw row. Index 0 is not read, and indices 1 to 6 are oid, group,
     * target, allow, deny and inherit. NULL ids are stored as OID_NULL.
     */
    protected void generateBean(AbstractUserRight objBean, Object[] row) throws SQLException {
        m_lOid = Long.parseLong(row[1].toString());
        m_lGroupId = null == row[2] ? OID_NULL : Long.parseLong(row[2].toString());
        m_lTargetId = null == row[3] ? OID_NULL : Long.parseLong(row[3].toString());
        m_abyAllowRights = (byte[]) row[4];
        m_abyDenyRights = (byte[]) row[5];
        m_abyInheritRights = (byte[]) row[6];
    }


    // handle default values
    protected static UserRight populateBean(UserRight tb) {
        // Fields are accessed by reflection so that nulls written directly by the persistence
        // provider are found. Renaming a field makes this throw NoSuchFieldException, which is
        // only logged.
        Field fieldBeanProperty = null;
        if (null == tb) {
            return null;
        }
        try {
            fieldBeanProperty = AbstractUserRight.class.getDeclaredField("m_lGroupId");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Long l = OID_NULL;
                fieldBeanProperty.set(tb, l);
            }
            fieldBeanProperty = AbstractUserRight.class.getDeclaredField("m_lTargetId");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Long l = OID_NULL;
                fieldBeanProperty.set(tb, l);
            }
            fieldBeanProperty = AbstractUserRight.class.getDeclaredField("m_abyAllowRights");
            fieldBeanProperty.setAccessible(true);
            // Null rights arrays are left as null. save() will reject such a bean until the arrays
            // are set.
            if (null == fieldBeanProperty.get(tb)) {
            }
            fieldBeanProperty = AbstractUserRight.class.getDeclaredField("m_abyDenyRights");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
            }
            fieldBeanProperty = AbstractUserRight.class.getDeclaredField("m_abyInheritRights");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
            }
        } catch (NoSuchFieldException nsfe) {
            Trace.logError("UserRight.populateBean", "Field name invalid, " + nsfe.getMessage(), nsfe);
        } catch (IllegalAccessException iae) {
            Trace.logError("UserRight.populateBean", "Access issue, " + iae.getMessage(), iae);
        }
        return tb;
    }

    /**
     * clone gives a shallow copy. The three arrays are cloned separately so that the copy's rights
     * can change without affecting the cached bean. Returns null if cloning is not supported.
     */
    public UserRight trueCopy() {
        UserRight dbBean = null;
        try {
            dbBean = (UserRight) clone();
            if (m_abyAllowRights != null) {
                dbBean.m_abyAllowRights = m_abyAllowRights.clone();
            }
            if (m_abyDenyRights != null) {
                dbBean.m_abyDenyRights = m_abyDenyRights.clone();
            }
            if (m_abyInheritRights != null) {
                dbBean.m_abyInheritRights = m_abyInheritRights.clone();
            }
        } catch (CloneNotSupportedException cnse) {
            return null;
        }
        return dbBean;
    }
    // inner classes
    private static class DeletionFilter implements Filter {
        private TransactionManager m_conn;
        private int m_nCnt;

        private DeletionFilter(TransactionManager conn) {
            m_conn = conn;
        }

        /**
         * Deletes every bean it is given and always reports SKIP_CONTINUE, so findAll collects
         * nothing and goes through all rows.
         */
        public int filter(UserRight bean) throws SQLException {
            bean.delete(m_conn);
            m_nCnt++;
            return (UserRight.FILTER_SKIP_CONTINUE);
        }

        public int getCount() {
            return (m_nCnt);
        }
    }

    public static abstract class QueryFilter implements Filter {

        public QueryFilter() {
        }

        /**
         * Hash and equality depend on the subclass, the paging values and the current thread's
         * user. Two QueryFilters are equal only for the same user, subclass and paging values.
         * Requires a thread user to be set.
         */
        public int hashCode() {
            return getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;
        }

        public boolean equals(Object obj) {
            return obj != null && getClass() == obj.getClass() && hashCode() == obj.hashCode()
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

        private int firstResult;
        private int maxResult;
    }

    public static interface Filter extends BaseFilter {

        public int filter(UserRight userright) throws SQLException;
    }

    /**
     * This method adds a connection level <code>ModelListener</code> to this bean.<br>
     * NOTE: Only objects which must be aware of persistence events should be added using this mechanism.<br>
     */
    public static void addModelListener(ModelListener ml) {
        synchronized (m_alListeners) {
            if (ml != null && !m_alListeners.contains(ml)) {
                m_alListeners.add(ml);
            }
        }
    }

    @Override
    public String toString() {
        return "UserRight[" + m_lOid + "]";
    }

    /**
     * The oid is cut to an int, so different oids can share a hash. Unsaved beans fall back to
     * identity hashing.
     */
    public int hashCode() {
        if (m_lOid == OID_NULL) return super.hashCode();
        return (int) m_lOid;
    }

    public boolean equals(Object object) {
        if (object == null || !(object instanceof AbstractUserRight)) return false;
        long lOid = ((AbstractUserRight) object).m_lOid;
        // Unsaved beans are equal only to themselves. Saved beans are equal when their oids
        // match, regardless of their other fields.
        return object == this || (lOid == m_lOid && lOid != OID_NULL);
    }

    public static void loadData(DBEventType event) {
        try {
            // The cache is cleared first so that the findAll below sees an empty cache and reads
            // everything from the database.
            m_lhmPKCache.clear();
            List<UserRight> listElement = UserRight.findAll();
            int resultSize = 0;
            if (listElement != null && !listElement.isEmpty()) {
                resultSize = listElement.size();
                switch (event) {
                case PerformReload:
                    // On reload each row is replayed as an INSERT, which refreshes the find keys
                    // and notifies listeners. Initialisation fills the cache in bulk without
                    // events.
                    for (UserRight item : listElement) {
                        try {
                            invalidate(CRUDEventType.INSERT, (DbBean) item);
                        } catch (Exception ex) {
                            Trace.logError("UserRight.loadData", "Invalidate Element", ex);
                        }
                    }
                    break;
                case PerformInitialize:
                    m_lhmPKCache.putValues(listElement);
                    break;
                default:
                    break;
                }
            }
            Trace.logInfo("UserRight.loadData", "Records in DB { " + resultSize + " }, Records in cache { "
                    + m_lhmPKCache.getSize() + " }");
        } catch (SQLException e) {
            Trace.logError("UserRight", "Can not load data! " + e);
        }
    }

    public static void cleanUpCache() {
        m_lhmPKCache.clear();
        m_lhmFindCache.clear();
    }


    public static void invalidate(CRUDEventType szEvent, DbBean modelBean) {
        UserRight mUserRightbean = (UserRight) modelBean;
        if (mUserRightbean.transaction == null) {
            mUserRightbean.transaction = GlobalInjectService.getService(TransactionManager.class);
        }
        // The caches only change while the model is Initialized or reloading. Listeners are
        // notified in every state.
        switch (dbEvent) {
        case PerformReload:
        case Initialized:
            if (mUserRightbean != null) {
                long lOid = mUserRightbean.getOid();
                if (lOid != OID_NULL) {
                    switch (szEvent) {
                    case INSERT:
                        m_lhmPKCache.put(lOid, mUserRightbean);
                        m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                        break;
                    case UPDATE:
                        // Remove and put are done in this order so the entry is replaced, not
                        // merged, before the find keys are marked as changed.
                        m_lhmPKCache.remove(lOid);
                        m_lhmPKCache.put(lOid, mUserRightbean);
                        m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                        break;
                    case DELETE:
                        // The find keys are updated before the bean is removed, so the change
                        // handler can still read the deleted bean from the primary-key cache.
                        m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                        m_lhmPKCache.remove(lOid);
                        break;
                    default:
                        break;
                    }
                }
            }
            break;
        default:
            break;
        }
        long bdOid = 0;
        bdOid = mUserRightbean.getOid();
        Long l = new Long(bdOid);
        Trace.logFine("UserRight:invalidate", "Model Events {" + szEvent.name() + "} , OID {" + l
                + "}, Cache Size {" + m_lhmPKCache.getSize() + "}");
        UserRight cachedBean = null;
        ModelEventPropogater.propogate(m_alListeners, UserRight.class, bdOid, szEvent.name());
    }


    @Override
    public Class<? extends DbBean> getDomainClass() {
        return AbstractUserRight.class;
    }

    @Override
    public TransactionManager getTransaction() {
        // Returns the shared static manager, not the per-instance injected one.
        return tranz;
    }

    public static void fireDBChangeEvent(DBEventType eventName) {
        dbEvent = eventName;
        // The caches are disabled during incremental and snapshot loads, so every lookup then goes
        // to the database. Other event types only record the state.
        switch (dbEvent) {
        case Initialized:
            m_lhmPKCache.disable(false);
            m_lhmFindCache.disable(false);
            break;
        case PreIncremental:
        case PreSnapshot:
            m_lhmPKCache.disable(true);
            m_lhmFindCache.disable(true);
            break;
        case PostIncremental:
        case PostSnapshot:
            m_lhmPKCache.disable(false);
            m_lhmFindCache.disable(false);
            break;
        default:
            break;
        }
    }

    public static boolean isUserRightInCache(long lOid) {
        return m_lhmPKCache.get(lOid) != null;
    }

    public static boolean isPKCacheEnabled() {
        return !m_lhmPKCache.isDisabled();
    }

}
