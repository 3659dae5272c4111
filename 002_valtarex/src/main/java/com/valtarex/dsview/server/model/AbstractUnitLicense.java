/*
 * Maps rows of the unit license table to JPA entity beans and provides their create, update,
 * delete, find and count operations. Each bean holds its oid, timestamp, unit id and license type.
 * Static lookups check two shared caches before querying the database: beans keyed by oid, and
 * lists of oids keyed by the query that produced them. These caches are used only while the shared
 * dbEvent state is Initialized. invalidate keeps both caches in step after each insert, update or
 * delete, and fireDBChangeEvent turns them off and on around database phases.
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
 * This is the parent class for the UnitLicense bean.
 */
@SuppressWarnings("serial")
@EntityListeners({ ModelBeanJPAListener.class })
@Entity
@Table(name = "AVOCENTDATABASE.Unit_License")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue("AbstractUnitLicense")
public abstract class
        AbstractUnitLicense
        extends
        BaseModelBean
{

    // Shared transaction manager used by every static method that takes no TransactionManager
    // argument, and by save(), delete() and the static delete and deleteAll wrappers through
    // getTransaction.
    @Inject
    protected static TransactionManager tranz;

    static {
        // Runs once, when the class loads, so the model event manager knows about this class
        // before any bean is saved or deleted.
        ModelEventManager.getInstance().addModelListener(AbstractUnitLicense.class);
    }

    // Per-bean transaction manager used by the no-argument save() and delete(). It is @Transient,
    // so it is never stored in the table. The find paths fetch one from GlobalInjectService for
    // any loaded bean that has none.
    @Inject
    @Transient
    protected TransactionManager transaction;

    // Marks an oid or unit id that is not set; -1 also matches the unsaved-value parameter given
    // to the sequence generator below.
    public static final long OID_NULL = -1;

    // Boolean query parameters are bound as this byte or BYTE_FALSE, not as Java booleans; see
    // bindVars.
    private static final byte BYTE_TRUE = (byte) 0;

    private static final byte BYTE_FALSE = (byte) 0xFF;

    // Listeners notified by invalidate through ModelEventPropogater. Guarded by synchronizing on
    // the list itself in addModelListener and removeModelListener.
    private static final ArrayList m_alListeners = new ArrayList();

    private static final boolean POOL_BEANS;

    static {
        // POOL_BEANS ends up true only when every field that UnitLicense itself declares is
        // static. A single instance field sets it false, and an empty field array leaves it true.
        boolean bPool = true;
        Field[] f = UnitLicense.class.getDeclaredFields();
        for (int x = 0; x < f.length; x++) {
            if (!Modifier.isStatic(f[x].getModifiers())) {
                bPool = false;
            }
        }
        POOL_BEANS = bPool;
    }

    // The primary key. New beans keep OID_NULL until the sequence generator assigns a value on
    // persist, and save, delete, equals and hashCode all branch on that value.
    @Column(name = "oid")
    @Id
    @GeneratedValue(generator = "dsviewSequenceGenerator")
    @GenericGenerator(name = "dsviewSequenceGenerator", strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator", parameters = {
            @Parameter(name = "sequence", value = "AVOCENTDATABASE.oid_seq"),
            @Parameter(name = "unsaved-value", value = "-1") })
    protected long m_lOid = OID_NULL;

    // These names are the Java field names used in HQL, except SQL_OID. populateBean looks up
    // fields by SQL_UNITID and SQL_LICENSETYPE through reflection, so renaming a field without
    // changing its constant breaks that lookup.
    public static final String SQL_LASTMODIFIED = "m_lLastModified";

    public static final String SQL_OID = "oid";

    public static final String SQL_UNITID = "m_lUnitId";

    public static final String SQL_LICENSETYPE = "m_nLicenseType";

    // WHERE fragments in HQL property terms with plain '?' markers. convert turns each marker into
    // a numbered one, for example "m_lUnitId = ?" becomes "m_lUnitId = ?1".
    public static final String WHERE_LASTMODIFIED_AFTER = "m_lLastModified > ?";

    public static final String WHERE_LASTMODIFIED_BEFORE = "m_lLastModified < ?";

    public static final String WHERE_LASTMODIFIED = "m_lLastModified = ?";

    public static final String WHERE_OID = "m_lOid = ?";

    public static final String WHERE_UNIT_ID = "m_lUnitId = ?";

    public static final String WHERE_LICENSE_TYPE_LESS_THAN = "m_nLicenseType < ?";

    public static final String WHERE_LICENSETYPE_GREATER_THAN = "m_nLicenseType > ?";

    public static final String WHERE_LICENSETYPE = "m_nLicenseType = ?";

    // Set when the bean is built and reset to the current time on every update in
    // save(TransactionManager); getLastModified wraps it in a Date.
    @Column(name = "timestamp")
    protected long m_lLastModified = System.currentTimeMillis();

    // Boxed, so the column can load as null; populateBean turns a null into OID_NULL, so getUnitId
    // can unbox it without failing.
    @Column(name = "unit_id")
    protected Long m_lUnitId = new Long(OID_NULL);

    // Boxed for the same reason as m_lUnitId; populateBean turns a null into -1.
    @Column(name = "license_type")
    protected Integer m_nLicenseType = new Integer(-1);

    // Return codes of Filter.filter. KEEP means the row is added to the result, and STOP means the
    // scan ends after this row. find and findAll read them differently.
    public static final int FILTER_KEEP_CONTINUE = 0;

    public static final int FILTER_KEEP_STOP = 1;

    public static final int FILTER_SKIP_CONTINUE = 2;

    public static final int FILTER_SKIP_STOP = 3;

    // Create the cache
    private static DSViewLinkedCacheV2<Long, UnitLicense> m_lhmPKCache = new DSViewLinkedCacheV2<Long, UnitLicense>(
            "UnitLicense", CacheManager.getInstance());

    // create the find all cache
    private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache = new DSViewLinkedCacheFindKey<FindKey, List<Long>>(
            "UnitLicense.FindKey", CacheManager.getInstance());

    @Override
    public long getOid()
    {
        return m_lOid;
    }

    /**
     * Do not use the setOID method of this bean. OIDs should be set by the sequence upon creation of a new record.
     */
    public void setOid(long lOid)
    {
        m_lOid = lOid;
    }

    public Date getLastModified()
    {
        // Builds a new Date on each call, so changing the returned object does not change the
        // bean.
        return new Date(m_lLastModified);
    }

    public long getUnitId()
    {
        // Unboxes m_lUnitId. A bean loaded through find or findAll has a non-null value here,
        // because populateBean replaces null with OID_NULL.
        return m_lUnitId;
    }

    public void setUnitId(long lUnitId)
    {
        // OID_NULL is rejected, so a unit id set through this method always refers to some record;
        // save(TransactionManager) checks for the same value.
        if ((lUnitId) == OID_NULL) {
            throw new IllegalArgumentException("UnitId cannot be OID_NULL.");
        }
        m_lUnitId = lUnitId;
    }

    public int getLicenseType()
    {
        return m_nLicenseType;
    }

    public void setLicenseType(int nLicenseType)
    {

        m_nLicenseType = nLicenseType;
    }

    public Unit getUnit(TransactionManager tzm)
            throws SQLException
    {

        // Reads unit_id as a Unit oid; getUnitConnection reads the same column as a UnitConnection
        // oid.
        return Unit.find(tzm, m_lUnitId);
    }

    public Unit getUnit()
            throws SQLException
    {

        return Unit.find(m_lUnitId);
    }

    // Accepts only a unit that is already saved; its oid becomes this bean's unit_id. Nothing is
    // written until save is called.
    public void setUnit(Unit dbBean)
    {
        if (dbBean == null) {
            throw new IllegalArgumentException("Unit cannot be null.");
        }
        long lOid = (dbBean == null) ? OID_NULL : dbBean.getOid();
        if (dbBean != null && lOid == OID_NULL) {
            throw new IllegalArgumentException("Unit must exist in the database to be assigned as a foreign key");
        }
        m_lUnitId = lOid;
    }

    // Uses the same m_lUnitId as getUnit, so one column serves as the key for both Unit and
    // UnitConnection.
    public UnitConnection getUnitConnection(TransactionManager tzm)
            throws SQLException
    {

        return UnitConnection.find(tzm, m_lUnitId);
    }

    public UnitConnection getUnitConnection()
            throws SQLException
    {

        return UnitConnection.find(m_lUnitId);
    }

    public void setUnitConnection(UnitConnection dbBean)
    {
        if (dbBean == null) {
            throw new IllegalArgumentException("UnitConnection cannot be null.");
        }
        long lOid = (dbBean == null) ? OID_NULL : dbBean.getOid();
        if (dbBean != null && lOid == OID_NULL) {
            throw new IllegalArgumentException(
                    "UnitConnection must exist in the database to be assigned as a foreign key");
        }
        // Writes the same field as setUnit, so the last of the two calls decides unit_id.
        m_lUnitId = lOid;
    }

    // Runs save(TransactionManager) inside this bean's own transaction manager. Any failure marks
    // the transaction rollback-only, and the finally block always calls end. Exceptions other than
    // SQLException are wrapped in SQLException.
    public void save()
            throws SQLException
    {

        try {

            transaction.begin();

            save(transaction);

        }
        catch (Exception ex) {

            transaction.setRollbackOnly();

            if (ex instanceof SQLException) {

                throw ((SQLException) ex);

            }

            throw new SQLException("Error save: " + ex.getMessage(), ex);

        }
        finally {

            transaction.end();

        }

    }

    // Inserts the bean when m_lOid is OID_NULL, otherwise updates the existing row. The caller's
    // manager is begun and ended here as well, and any failure sets it rollback-only before
    // rethrowing.
    public void save(TransactionManager tzm)
            throws SQLException
    {

        // Checked before the transaction starts, so a bean with no unit id fails fast and the
        // transaction is never marked rollback-only.
        if (m_lUnitId == OID_NULL) {

            throw new IllegalArgumentException("UnitId cannot be null.");

        }

        long lOid = m_lOid;

        try {

            // Create or update a database record
            tzm.begin();

            EntityManager em = tzm.getEntityManager();

            // New bean: persist runs the sequence generator, which fills m_lOid. The wrapper is
            // told to flush, so the insert is written before the transaction ends.
            if (lOid == OID_NULL) {

                em.persist(this);

                tzm.getEntityManagerWrapper().setMustFlush(true);

            }
            else {

                // Existing oid: the stored row is loaded first. If no row with that oid exists,
                // the branch does nothing and save returns without writing.
                UnitLicense cache = em.find(UnitLicense.class, m_lOid);

                if (cache != null) {

                    // Refresh rereads the row from the database, so the version copied on the next
                    // line is current, not whatever the entity manager had cached.
                    em.refresh(cache);

                    // The merged copy carries the stored version, then the timestamp is moved
                    // forward before merge copies this bean's fields onto the managed entity.
                    setVersion(cache.getTableVersion());

                    m_lLastModified = System.currentTimeMillis();

                    em.merge(this);

                    tzm.getEntityManagerWrapper().setMustFlush(true);

                }

            }

        }
        catch (Exception ex) {

            tzm.setRollbackOnly();

            if (ex instanceof SQLException) {

                throw ((SQLException) ex);

            }

            throw new SQLException("Error save: " + ex.getMessage(), ex);

        }
        finally {

            tzm.end();

        }

        m_lOid = getOid();

    }

    // Returns a clone with its oid cleared to OID_NULL, so saving the copy inserts a new row
    // instead of updating the original. Returns null when cloning is not supported.
    public UnitLicense copy()
    {

        final AbstractUnitLicense dbBean = trueCopy();

        if (dbBean == null) {

            return null;

        }

        dbBean.m_lOid = OID_NULL;

        return (UnitLicense) dbBean;

    }

    // Loads a fresh copy by this bean's oid through the shared manager. It does not change this
    // bean, and it returns null if the row is gone.
    public UnitLicense refresh()
            throws SQLException
    {

        return UnitLicense.find(m_lOid);

    }

    public UnitLicense refresh(final TransactionManager tzm)
            throws SQLException
    {

        return UnitLicense.find(tzm, m_lOid);

    }

    // Wraps delete(TransactionManager) in this bean's own transaction manager, with the same
    // rollback-only and wrapping rules as save().
    public int delete()
            throws SQLException
    {

        try {

            transaction.begin();

            return delete(transaction);

        }
        catch (Exception ex) {

            transaction.setRollbackOnly();

            if (ex instanceof SQLException) {

                throw ((SQLException) ex);

            }

            throw new SQLException("Error delete: " + ex.getMessage(), ex);

        }
        finally {

            transaction.end();

        }

    }

    // Returns 1 after removing the row, or 0 if no row with this oid exists. Throws
    // IllegalArgumentException for a bean that was never saved.
    public int delete(TransactionManager tzm)
            throws SQLException
    {

        if (m_lOid == OID_NULL) {

            throw new IllegalArgumentException("Bean Does Not Exist In Database!");

        }

        UnitLicense entityBean = null;

        try {

            tzm.begin();

            EntityManager em = tzm.getEntityManager();

            // Remove from the database
            try {
                // A failure while loading the entity is only logged. entityBean then stays null,
                // so the method returns 0 instead of throwing.
                entityBean = em.find(UnitLicense.class, m_lOid);
            }
            catch (Exception e) {

                Trace.logInfo("UnitLicense:findEntity", e.getMessage());

            }

            if (entityBean == null) {

                return 0;

            }

            // The found entity is merged and the managed instance is removed, so the removal works
            // on the copy this entity manager tracks.
            em.remove(em.merge(entityBean));

            // Drops the oid from the bean cache right away. The find cache is not changed here,
            // and its entries are only marked dirty when invalidate handles the DELETE event.
            m_lhmPKCache.remove(entityBean.getOid());

            tzm.getEntityManagerWrapper().setMustFlush(true);

            return 1;

        }
        catch (Exception ex) {

            tzm.setRollbackOnly();

            if (ex instanceof SQLException) {

                throw ((SQLException) ex);

            }

            throw new SQLException("Error delete OID: " + "{ " + m_lOid + " } " + ex.getMessage(), ex);

        }
        finally {

            tzm.end();

        }

    }

    // Gets the next id for the table from DbUtil. Failures that are not SQLException are wrapped
    // with the message "Error generating OID".
    protected long generateOid(TransactionManager tzm)
            throws SQLException
    {

        try {

            return DbUtil.getNextId(tzm, "avocentdatabase.Unit_License");

        }
        catch (Exception ex) {

            if (ex instanceof SQLException) {

                throw ((SQLException) ex);

            }

            throw new SQLException("Error generating OID: " + ex.getMessage(), ex);

        }

    }

    /**
     * Returns an object matching the specified OID or null if no matched object is found.
     * 
     * @param lOid
     *            a long representing the oid to search for.
     * @return UnitLicense or null.
     * @throws SQLException
     *             SQLException
     */
    public static UnitLicense find(long lOid)
            throws SQLException
    {

        try {

            // Delegates to the TransactionManager overload using the shared manager.
            return find(tranz, lOid);

        }
        catch (Exception ex) {

            if (ex instanceof SQLException) {

                throw ((SQLException) ex);

            }

            throw new SQLException("Error find OID: " + ex.getMessage(), ex);

        }
        finally {

        }

    }

    /**
     * Returns an object matching the specified OID or null if no matched object is found.
     * 
     * @param tzm
     *            TransactionManager.
     * @param lOid
     *            a long representing the oid to search for.
     * @return UnitLicense or null.
     * @throws SQLException
     *             SQLException
     */
    public static UnitLicense find(TransactionManager tzm, long lOid)
            throws SQLException
    {

        Long l = new Long(lOid);

        UnitLicense tb = null;
        java.util.List ls = null;

        EntityManager em = tzm.getEntityManager();

        try {

            // The bean cache is read only when the state is Initialized, the cache is enabled and
            // it holds at least one entry. In every other case the database is queried.
            if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {

                tb = m_lhmPKCache.get(l);

            }

            // were not in the cache - goto the db.
            if (tb == null) {

                // find specific by _oid
                Query query = em.createQuery(" FROM UnitLicense WHERE m_lOid = ? ");

                // Position 1 is the only positional parameter in the query above.
                query.setParameter(1, lOid);

                query.setHint("org.hibernate.readonly", true);

                ls = query.getResultList();

                if (ls == null) {

                    return null;
                }

                if (ls.size() <= 0) {
                    return null;
                }

                // Every returned row goes through populateBean. If several rows matched, tb ends
                // up as the last one.
                Iterator iterator = ls.iterator();

                while (iterator.hasNext()) {

                    tb = populateBean((UnitLicense) iterator.next());

                    // Gives a loaded bean a transaction manager, so instance methods such as
                    // save() and delete() work on it.
                    if (null == tb.transaction) {

                        tb.transaction = GlobalInjectService.getService(TransactionManager.class);

                    }

                }

            }

        }
        catch (Exception ex) {

            if (ex instanceof SQLException) {

                throw ((SQLException) ex);

            }

            throw new SQLException("Error findAll: " + ex.getMessage(), ex);

        }
        finally {

        }

        // Returns a clone, whether the bean came from the cache or from the database, so callers
        // never change the cached instance.
        return tb.trueCopy();

    }

    // Returns every row, using the shared manager. Like all findAll overloads it returns a list
    // that callers may change freely.
    public static java.util.List findAll()
            throws SQLException
    {

        try {

            return findAll(tranz);

        }
        catch (Exception ex) {

            if (ex instanceof SQLException) {

                throw ((SQLException) ex);

            }

            throw new SQLException("Error findAll: " + ex.getMessage(), ex);

        }
        finally {

        }

    }

    // Passing a null where clause and null variables selects the whole table in findAll.
    public static java.util.List findAll(TransactionManager tzm)
            throws SQLException
    {

        return findAll(tzm, null, null);

    }

    public static java.util.List findAll(String szWhere, Object oVars)
            throws SQLException
    {

        try {

            return findAll(tranz, szWhere, oVars);

        }
        catch (Exception ex) {

            if (ex instanceof SQLException) {

                throw ((SQLException) ex);

            }

            throw new SQLException("Error findAll( String , Object ): " + ex.getMessage(), ex);

        }
        finally {

        }

    }

    public static java.util.List findAll(TransactionManager tzm, String szWhere, Object oVars)
            throws SQLException
    {

        return findAll(tzm, szWhere, oVars, null);

    }

    public static java.util.List findAll(String szWhere, Object oVars, Filter filter)
            throws SQLException
    {

        try {

            return findAll(tranz, szWhere, oVars, filter);

        }
        catch (Exception ex) {

            if (ex instanceof SQLException) {

                throw ((SQLException) ex);

            }

            throw new SQLException("Error findAll( String , Object , Filter ): " + ex.getMessage(), ex);

        }
        finally {

        }

    }

    // Returns the beans matching szWhere and oVars, in query order, each accepted by filter when a
    // filter is given. The bean cache is tried first, then the database. The oids found are then
    // saved under a find key, so later identical queries can be answered from the cache.
    public static java.util.List findAll(
            TransactionManager tzm,
            String szWhere,
            Object oVars,
            Filter filter)
            throws SQLException
    {

        ArrayList al = new ArrayList();

        Query query = null;
        java.util.List lsUnitLicense = null;
        java.util.List oidList = null;
        Iterator tmpRs = null;
        UnitLicense obj = null;
        Iterator rs = null;
        boolean incremantalSelect = false;
        boolean ifQueryFromDB = false;

        // The where text, variables, filter and Multiple type together form the find-cache key.
        // QueryFilter.equals and hashCode decide when two filtered keys match.
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);

        // find all is only cached in filters that result in invariable results
        if (filter == null || filter instanceof QueryFilter) {

            try {

                // Both cache paths require the Initialized state, an enabled bean cache and at
                // least one cached bean.
                if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {

                    FindKey ofk = m_lhmFindCache.getOriginalKey(fk);

                    // A stored oid list is reused only while its key is not marked dirty;
                    // invalidate marks keys dirty through fireFindKeyEventChange.
                    if (ofk != null && !ofk.isMultiFindKeyDirty()) {

                        oidList = m_lhmFindCache.get(ofk);

                        if (oidList != null && !oidList.isEmpty()) {

                            lsUnitLicense = new ArrayList();

                            for (Iterator iter = oidList.iterator(); iter.hasNext();) {

                                // An oid whose bean has left the bean cache is skipped, so this
                                // result can be shorter than the stored oid list.
                                UnitLicense value = m_lhmPKCache.get((Long) iter.next());

                                if (value != null) {

                                    lsUnitLicense.add(value);

                                }

                            }

                            Trace.logFine(
                                    "UnitLicense:findAll from FindKey",
                                    " ----Cache Record Size: { " + lsUnitLicense.size() + " }");
                        }

                    }
                    else {

                        // With no usable stored key, the where text is evaluated against the
                        // cached beans, but only while the cache holds fewer than 200000 entries.
                        if (m_lhmPKCache.getSize() < 200000) {

                            lsUnitLicense = m_lhmPKCache.query(szWhere, oVars);

                            if (lsUnitLicense != null && !lsUnitLicense.isEmpty()) {

                                Trace.logFine(
                                        "UnitLicense:findAll from Cache",
                                        " ----Cache Record Size: { " + lsUnitLicense.size() + " }");

                            }

                        }

                    }

                }

            }
            catch (Exception ex) {

                // Errors from the cache paths are logged and ignored. lsUnitLicense stays null or
                // empty, so the database query below answers the call.
                Trace.logError("UnitLicense.find from cache", ex.getMessage(), ex);

            }

        }

        // Limits the query to 100 rows only when the filter is a DeletionFilter and this class has
        // the name given in the test.
        if (filter instanceof DeletionFilter
                && UnitLicense.class.getName().equals("com.valtarex.dsview.server.model.AuditLogEntry")) {

            incremantalSelect = true;

        }

        try {

            // An empty cache result is not trusted, so a query that really has no matches is
            // always sent to the database again.
            if (lsUnitLicense == null || lsUnitLicense.isEmpty()) {

                EntityManager em = tzm.getEntityManager();

                if (szWhere == null || szWhere.trim().length() == 0) {
                    query = em.createQuery("FROM UnitLicense");
                }
                else {
                    // convert numbers the markers and turns "= ?" with a null value into "is
                    // null". When oVars is null it returns null, and the where text is used
                    // unchanged.
                    Map tp = convert(szWhere, oVars);

                    if (tp != null) {
                        szWhere = "" + tp.get(0);
                        oVars = tp.get(1);
                    }

                    query = em.createQuery("FROM UnitLicense WHERE " + szWhere);
                }

                if (query == null) {
                    return null;
                }

                // bindVars is given the variables returned by convert, which no longer hold the
                // null values, so its 1-based positions line up with ?1, ?2 and so on.
                bindVars(query, oVars);

                if (incremantalSelect) {
                    query.setMaxResults(100);
                }

                query.setHint("org.hibernate.readonly", true);

                // Only database rows go through populateBean. Cached beans already had their nulls
                // replaced when they were loaded.
                ifQueryFromDB = true;

                lsUnitLicense = query.getResultList();

                if (lsUnitLicense != null) {

                    Trace.logFine("UnitLicense:findAll from db", " ----DB Record Size: { " + lsUnitLicense.size() + " }");
                }

            }

            // The oid list is rebuilt from the kept rows and becomes the cached value for this
            // find key.
            oidList = new ArrayList();

            // The outer loop always runs once: incremantalSelect is cleared after the first pass,
            // and the final break leaves the while. The inner loop walks the rows until a STOP
            // code breaks out of it.
            while (true) {

                for (rs = lsUnitLicense.iterator(); rs.hasNext();) {

                    tmpRs = rs;

                    while (tmpRs != null || rs.hasNext()) {

                        if (tmpRs != null) {

                            rs = tmpRs;
                            tmpRs = null;

                        }

                        if (ifQueryFromDB) {

                            obj = populateBean((UnitLicense) rs.next());

                        }
                        else {

                            obj = (UnitLicense) rs.next();

                        }

                        // A null row is replaced by a new injected bean so the filter and the oid
                        // list still receive an object.
                        if (obj == null) {

                            obj = GlobalInjectService.getService(UnitLicense.class);

                        }
                        else {

                            if (null == obj.transaction) {

                                obj.transaction = GlobalInjectService.getService(TransactionManager.class);

                            }

                        }

                        // With no filter, every row is kept in order.
                        if (filter == null) {

                            al.add(obj);

                            oidList.add(new Long(obj.getOid()));

                            obj = null;
                            continue;

                        }

                        final int nFilter = filter.filter(obj);

                        switch (nFilter) {

                            case FILTER_KEEP_CONTINUE:
                                al.add(obj);
                                oidList.add(new Long(obj.getOid()));
                                obj = null;
                                continue;

                            // KEEP_STOP keeps the row and records its OID, then leaves the loop.
                            case FILTER_KEEP_STOP:
                                al.add(obj);
                                oidList.add(new Long(obj.getOid()));
                                break;

                            // SKIP_STOP ends the scan without keeping the current row. Rows kept
                            // before it stay in the result.
                            case FILTER_SKIP_STOP:
                                break;

                            // SKIP_CONTINUE, like any unknown code, drops the row and goes on to
                            // the next one. DeletionFilter returns this code so that it sees every
                            // row.
                            case FILTER_SKIP_CONTINUE:
                                continue;

                            default:
                                continue;

                        }

                        break;

                    }

                    // After one pass the flag is false, so the break below always ends the for
                    // loop.
                    if (incremantalSelect) {
                        incremantalSelect = false;
                    }

                    if (!incremantalSelect) {
                        break;
                    }

                }

                break;

            }

            // putting the selected elements into cache when the cache status is re-Initialized
            if (dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled()
                    && (filter == null || filter instanceof QueryFilter)) {

                // Stores the oids under the new key even when the rows came from the cache. A
                // DeletionFilter or any other filter that is not a QueryFilter is never cached,
                // because its result depends on side effects.
                m_lhmFindCache.put(fk, oidList);

            }

        }
        catch (Exception ex) {

            // When the manager has an open transaction (getRefNO above zero), it is set
            // rollback-only before the exception is rethrown.
            if (ex instanceof SQLException || ex instanceof StaleObjectStateException) {

                if (0 < tzm.getRefNO()) {

                    tzm.setRollbackOnly();

                }

                throw ((SQLException) ex);

            }

            throw new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(),
                    ex);

        }
        finally {

            // Always clears the entity manager's persistence context, detaching every entity it
            // manages, including ones the caller loaded through the same manager.
            tzm.getEntityManager().clear();

        }

        return al;

    }

    // Matches on unit_id with a single Long, which bindVars wraps into a one-element array.
    public static java.util.List findAllByUnitId(TransactionManager tzm, long lForeignOid)
            throws SQLException
    {

        return findAll(tzm, WHERE_UNIT_ID, new Long(lForeignOid));

    }

    public static java.util.List findAllByUnitId(long lForeignOid)
            throws SQLException
    {

        return findAll(WHERE_UNIT_ID, new Long(lForeignOid));

    }

    public static java.util.List findAllByLicenseType(TransactionManager tzm, int nLicenseType)
            throws SQLException
    {

        // The Integer is passed in an array; bindVars treats an Object[] as the full list of
        // positional values.
        return findAll(tzm, WHERE_LICENSETYPE, new Object[] { new Integer(nLicenseType) });

    }

    public static java.util.List findAllByLicenseType(int nLicenseType)
            throws SQLException
    {

        return findAll(WHERE_LICENSETYPE, new Object[] { new Integer(nLicenseType) });

    }

    public static java.util.List findAllByUnit(TransactionManager tzm, Unit oUnit)
            throws SQLException
    {

        // A null unit searches for unit_id equal to OID_NULL instead of failing.
        return findAll(tzm, WHERE_UNIT_ID, new Object[] { new Long((oUnit == null) ? OID_NULL : oUnit.getOid()) });

    }

    public static java.util.List findAllByUnit(Unit oUnit)
            throws SQLException
    {

        return findAll(WHERE_UNIT_ID, new Object[] { new Long((oUnit == null) ? OID_NULL : oUnit.getOid()) });

    }

    public static java.util.List findAllByUnit(TransactionManager tzm, UnitConnection oUnit)
            throws SQLException
    {

        return findAll(tzm, WHERE_UNIT_ID, new Object[] { new Long((oUnit == null) ? OID_NULL : oUnit.getOid()) });

    }

    public static java.util.List findAllByUnit(UnitConnection oUnit)
            throws SQLException
    {

        return findAll(WHERE_UNIT_ID, new Object[] { new Long((oUnit == null) ? OID_NULL : oUnit.getOid()) });

    }

    // With null where text and null variables, find returns the first row of the whole table that
    // the query or cache gives back.
    public static UnitLicense find(TransactionManager tzm)
            throws SQLException
    {

        return find(tzm, null, null);

    }

    public static UnitLicense find()
            throws SQLException
    {

        return find(null, null);

    }

    public static UnitLicense find(String szWhere, Object oVars)
            throws SQLException
    {

        try {

            return find(tranz, szWhere, oVars);

        }
        catch (Exception ex) {

            if (ex instanceof SQLException) {

                throw ((SQLException) ex);

            }

            throw new SQLException("Error find( String , Object ): " + ex.getMessage(), ex);

        }
        finally {

        }

    }

    public static UnitLicense find(TransactionManager tzm, String szWhere, Object oVars)
            throws SQLException
    {

        return find(tzm, szWhere, oVars, null);

    }

    public static UnitLicense find(String szWhere, Object oVars, Filter filter)
            throws SQLException
    {

        try {

            return find(tranz, szWhere, oVars, filter);

        }
        catch (Exception ex) {

            if (ex instanceof SQLException) {

                throw ((SQLException) ex);

            }

            throw new SQLException("Error find( String , Object , Filter ): " + ex.getMessage(), ex);

        }
        finally {

        }

    }

    // Returns a copy of the first row that matches and that the filter accepts, or null. Without a
    // filter, the answer can come from a single-oid find-cache entry or from an in-memory query
    // over the bean cache. The oid found is stored for the next identical call.
    public static UnitLicense find(
            TransactionManager tzm,
            String szWhere,
            Object oVars,
            Filter filter)
            throws SQLException
    {

        Query query = null;
        java.util.List oidList = null;
        java.util.List lsUnitLicense = null;

        // The Single key type keeps this entry apart from findAll entries built from the same
        // where text and variables.
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Single);

        if (filter == null) {
            // check the findAllCache for the SQL query String.
            if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {

                // The exact key is looked up here. findAll and count first map the key to the
                // stored original and check whether it is dirty.
                oidList = m_lhmFindCache.get(fk);

                if (oidList != null && !oidList.isEmpty()) {

                    final Long lOid = (Long) oidList.get(0);

                    // Only the first stored oid matters. An OID_NULL entry, or a bean missing from
                    // the cache, falls through to the database query.
                    if (lOid.longValue() != OID_NULL) {

                        UnitLicense obj = (UnitLicense) m_lhmPKCache.get(lOid);

                        if (obj != null) {

                            Trace.logFine("UnitLicense:find from FindKey", " ----OID: { " + lOid + " }");

                            // Returned as a clone, so the caller can change it without changing
                            // the cached bean.
                            obj = obj.trueCopy();

                            if (obj != null) {

                                return obj;

                            }

                        }

                    }

                }
                else {
                    // Using memory search first meantime database/hibernate
                    // search;
                    try {

                        // The in-memory query is tried only while the bean cache holds fewer than
                        // 6000 entries; findAll allows up to 200000.
                        if (m_lhmPKCache.getSize() < 6000) {
                            lsUnitLicense = m_lhmPKCache.query(szWhere, oVars);

                            if (lsUnitLicense != null && !lsUnitLicense.isEmpty()) {

                                Trace.logFine(
                                        "UnitLicense:find from Cache",
                                        " ----Cache Record Size: { " + lsUnitLicense.size() + " }");

                            }

                        }

                    }
                    catch (Exception ex) {

                        Trace.logError("UnitLicense.find from cache", ex.getMessage(), ex);

                    }

                }

            }

        }

        UnitLicense obj = null;

        try {

            // Unless the cache gave rows, the query is built the same way as in findAll, with
            // convert rewriting the where text first.
            if (lsUnitLicense == null || lsUnitLicense.isEmpty()) {

                EntityManager em = tzm.getEntityManager();

                if (szWhere == null || szWhere.trim().length() == 0) {

                    query = em.createQuery("FROM UnitLicense");
                }
                else {
                    Map tp = convert(szWhere, oVars);

                    if (tp != null) {
                        szWhere = "" + tp.get(0);
                        oVars = tp.get(1);
                    }

                    query = em.createQuery("FROM UnitLicense WHERE " + szWhere);
                }

                bindVars(query, oVars);

                query.setHint("org.hibernate.readonly", true);

                lsUnitLicense = query.getResultList();
            }

            Iterator iterator = lsUnitLicense.iterator();

            while (iterator.hasNext()) {

                // populateBean also runs on cached beans here. It replaces only null fields, so
                // beans that are already filled do not change.
                obj = populateBean((UnitLicense) iterator.next());

                if (obj == null) {
                    obj = GlobalInjectService.getService(UnitLicense.class);
                }
                else {

                    if (obj.transaction == null) {
                        obj.transaction = GlobalInjectService.getService(TransactionManager.class);
                    }
                }

                if (filter != null) {

                    final int nFilter = filter.filter(obj);

                    // KEEP_CONTINUE, KEEP_STOP and unknown codes all accept the row. SKIP_STOP
                    // makes the whole call return null even if later rows would match.
                    switch (nFilter) {

                        case FILTER_KEEP_CONTINUE:
                            break;

                        case FILTER_KEEP_STOP:
                            break;

                        case FILTER_SKIP_STOP:
                            return null;

                        case FILTER_SKIP_CONTINUE:
                            continue;

                        default:
                            break;

                    }

                }

                // Only the accepted row's oid is stored, and only when no filter was given. A
                // filtered result is never cached.
                final Long lOid = new Long(obj.getOid());

                oidList = new ArrayList();

                oidList.add(lOid);

                // PutIntoCache
                if (dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && filter == null) {

                    m_lhmFindCache.put(fk, oidList);

                }

                return obj.trueCopy();

            }

            // Reached when there are no rows or every row was skipped.
            return null;
        }
        catch (Exception ex) {

            // Every failure, SQLException included, comes out as a new SQLException whose cause is
            // the original. The caller's transaction is not marked rollback-only here.
            throw new SQLException("Error find( TransactionManager , String , Object , Filter ): " + ex.getMessage(), ex);
        }
        finally {

        }
    }

    // Returns one license for the unit, namely the first the query or cache gives back, even when
    // the unit has several.
    public static UnitLicense findByUnitId(TransactionManager tzm, long lForeignOid)
            throws SQLException
    {

        return find(tzm, WHERE_UNIT_ID, new Long(lForeignOid));

    }

    public static UnitLicense findByUnitId(long lForeignOid)
            throws SQLException
    {

        return find(WHERE_UNIT_ID, new Long(lForeignOid));

    }

    public static UnitLicense findByLicenseType(TransactionManager tzm, int nLicenseType)
            throws SQLException
    {

        return find(tzm, WHERE_LICENSETYPE, new Object[] { new Integer(nLicenseType) });

    }

    public static UnitLicense findByLicenseType(int nLicenseType)
            throws SQLException
    {

        return find(WHERE_LICENSETYPE, new Object[] { new Integer(nLicenseType) });

    }

    public static UnitLicense findByUnit(TransactionManager tzm, Unit oUnit)
            throws SQLException
    {

        return find(tzm, WHERE_UNIT_ID, new Object[] { new Long((oUnit == null) ? OID_NULL : oUnit.getOid()) });

    }

    public static UnitLicense findByUnit(Unit oUnit)
            throws SQLException
    {

        return find(WHERE_UNIT_ID, new Object[] { new Long((oUnit == null) ? OID_NULL : oUnit.getOid()) });

    }

    public static UnitLicense findByUnit(TransactionManager tzm, UnitConnection oUnit)
            throws SQLException
    {

        return find(tzm, WHERE_UNIT_ID, new Object[] { new Long((oUnit == null) ? OID_NULL : oUnit.getOid()) });

    }

    public static UnitLicense findByUnit(UnitConnection oUnit)
            throws SQLException
    {

        return find(WHERE_UNIT_ID, new Object[] { new Long((oUnit == null) ? OID_NULL : oUnit.getOid()) });

    }

    // Counts all rows, with the same cache checks as the three-argument version.
    public static int count(TransactionManager tzm)
            throws SQLException
    {

        return count(tzm, null, null);

    }

    public static int count()
            throws SQLException
    {

        return count(null, null);

    }

    public static int count(String szWhere, Object oVars)
            throws SQLException
    {

        return count(tranz, szWhere, oVars);

    }

    // Returns the number of matching rows. It takes the size of a clean stored oid list, then an
    // in-memory query over fewer than 6000 cached beans, then a COUNT query.
    public static int count(TransactionManager tzm, String szWhere, Object oVars)
            throws SQLException
    {

        Query query = null;
        java.util.List queryResult = null;
        java.util.List oidList = null;
        java.util.List lsUnitLicense = null;
        int recordCount = 0;

        // Uses the same Multiple key as findAll without a filter, so a count can reuse oids stored
        // by findAll, and the reverse.
        FindKey fk = new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Multiple);

        if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {

            FindKey ofk = m_lhmFindCache.getOriginalKey(fk);

            if (ofk != null && !ofk.isMultiFindKeyDirty()) {

                oidList = m_lhmFindCache.get(ofk);

                if (oidList != null && !oidList.isEmpty()) {

                    Trace.logFine("UnitLicense:count from FindKey", " ----Cache Record Size: { " + oidList.size() + " }");
                    // A cache hit needs a non-empty list. An empty stored list falls through, and
                    // with no other cache result the COUNT query runs.
                    return oidList.size();

                }

            }
            else {

                if (m_lhmPKCache.getSize() < 6000) {

                    try {

                        lsUnitLicense = m_lhmPKCache.query(szWhere, oVars);

                        if (lsUnitLicense != null && !lsUnitLicense.isEmpty()) {

                            oidList = new ArrayList(100);

                            for (Iterator iter = lsUnitLicense.iterator(); iter.hasNext();) {

                                oidList.add(((UnitLicense) iter.next()).getOid());

                            }

                            // The oids found in memory are stored under the key, so a later
                            // findAll with the same where text can reuse them.
                            m_lhmFindCache.put(fk, oidList);

                            Trace.logFine(
                                    "UnitLicense:count from Cache",
                                    " ----Cache Record Size: { " + oidList.size() + " }");

                            return lsUnitLicense.size();

                        }

                    }
                    catch (Exception ex) {

                        Trace.logError("UnitLicense.:count from cache", ex.getMessage(), ex);

                    }

                }

            }

        }

        // Builds the COUNT query the same way as find and findAll, so the where text and variables
        // are written the same way for all three.
        try {

            EntityManager em = tzm.getEntityManager();

            if (szWhere == null || szWhere.trim().length() == 0) {

                query = em.createQuery("SELECT COUNT(*) FROM UnitLicense");
            }
            else {
                Map tp = convert(szWhere, oVars);

                if (tp != null) {
                    szWhere = "" + tp.get(0);
                    oVars = tp.get(1);
                }

                query = em.createQuery("SELECT COUNT(*) FROM UnitLicense WHERE " + szWhere);
            }

            bindVars(query, oVars);

            query.setHint("org.hibernate.readonly", true);

            queryResult = query.getResultList();

            if (queryResult != null && !queryResult.isEmpty()) {

                // The count comes back as a number object whose exact type the provider chooses,
                // so it is read through its text. A value above Integer.MAX_VALUE would make
                // parseInt throw.
                recordCount = Integer.parseInt(queryResult.get(0).toString());

            }

        }
        catch (Exception ex) {

            if (ex instanceof SQLException || ex instanceof StaleObjectStateException) {

                if (0 < tzm.getRefNO()) {

                    tzm.setRollbackOnly();

                }

                throw ((SQLException) ex);

            }

            throw new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);

        }
        finally {

        }

        return recordCount;

    }

    public static int countByUnitId(TransactionManager tzm, long lForeignOid)
            throws SQLException
    {

        return count(tzm, WHERE_UNIT_ID, new Long(lForeignOid));

    }

    public static int countByUnitId(long lForeignOid)
            throws SQLException
    {

        return count(WHERE_UNIT_ID, new Long(lForeignOid));

    }

    public static int countByLicenseType(TransactionManager tzm, int nLicenseType)
            throws SQLException
    {

        return count(tzm, WHERE_LICENSETYPE, new Object[] { new Integer(nLicenseType) });

    }

    public static int countByLicenseType(int nLicenseType)
            throws SQLException
    {

        return count(WHERE_LICENSETYPE, new Object[] { new Integer(nLicenseType) });

    }

    public static int countByUnit(TransactionManager tzm, Unit oUnit)
            throws SQLException
    {

        return count(tzm, WHERE_UNIT_ID, new Object[] { new Long((oUnit == null) ? OID_NULL : oUnit.getOid()) });

    }

    public static int countByUnit(Unit oUnit)
            throws SQLException
    {

        return count(WHERE_UNIT_ID, new Object[] { new Long((oUnit == null) ? OID_NULL : oUnit.getOid()) });

    }

    public static int countByUnit(TransactionManager tzm, UnitConnection oUnit)
            throws SQLException
    {

        return count(tzm, WHERE_UNIT_ID, new Object[] { new Long((oUnit == null) ? OID_NULL : oUnit.getOid()) });

    }

    public static int countByUnit(UnitConnection oUnit)
            throws SQLException
    {

        return count(WHERE_UNIT_ID, new Object[] { new Long((oUnit == null) ? OID_NULL : oUnit.getOid()) });

    }

    /**
     * Deletes an object matching the specified OID
     * 
     * @param lOid
     *            long.
     * @return int
     * @throws SQLException
     *             SQLException.
     */
    public static int delete(long lOid)
            throws SQLException
    {

        // Opens the shared manager around the lookup and delete. Failures set it rollback-only,
        // and the finally block always ends it.
        try {

            tranz.begin();

            final int nCnt = delete(tranz, lOid);

            return nCnt;

        }
        catch (Exception ex) {

            tranz.setRollbackOnly();

            if (ex instanceof SQLException) {

                throw ((SQLException) ex);

            }

            throw new SQLException("Error delete OID: " + "{ " + lOid + " } " + ex.getMessage(), ex);

        }
        finally {

            tranz.end();

        }

    }

    /**
     * Deletes an object matching the specified OID
     * 
     * @param tzm
     *            TransactionManager
     * @param lOid
     *            long.
     * @return int
     * @throws SQLException
     *             SQLException.
     */
    public static int delete(
        TransactionManager tzm, 
        long lOid)
        throws SQLException
    {

        // The delete goes through find first, so a cached bean can start it, but
        // delete(TransactionManager) checks the row again before removing it.
        final UnitLicense dbBean = find(tzm, lOid);

        if (dbBean != null) {

            return dbBean.delete(tzm);

        }

        return 0;

    }

    /**
     * Deletes all objects matching the specified criteria.
     * 
     * @param szWhere
     *            String.
     * @param oVars
     *            Object.
     * @return int.
     * @throws SQLException
     *             SQLException.
     */
    public static int deleteAll(String szWhere, Object oVars)
            throws SQLException
    {

        try {

            tranz.begin();

            final int nCnt = deleteAll(tranz, szWhere, oVars);

            return nCnt;

        }
        catch (Exception ex) {

            tranz.setRollbackOnly();

            if (ex instanceof SQLException) {

                throw ((SQLException) ex);

            }

            throw new SQLException("Error deleteAll:: " + ex.getMessage(), ex);

        }
        finally {

            tranz.end();

        }

    }

    /**
     * Deletes all objects matching the specified criteria.
     * 
     * @param tzm
     *            TransactionManager
     * @param szWhere
     *            String.
     * @param oVars
     *            Object.
     * @return int.
     * @throws SQLException
     *             SQLException.
     */
    public static int deleteAll(
        TransactionManager tzm, 
        String szWhere, 
        Object oVars)
        throws SQLException
    {

        // Deletes through findAll, with a filter that removes each row as it is visited. The
        // filter is not a QueryFilter, so nothing is read from or written to the find cache for
        // this scan.
        final DeletionFilter df = new DeletionFilter(tzm);

        while (true) {

            try {

                // findAll's return value is ignored. The filter skips every row, so that list is
                // always empty.
                findAll(tzm, szWhere, oVars, df);

                break;

            }
            catch (SQLException sqle) {

                // The SQL state "ZZF19" outside an open transaction restarts the whole scan. The
                // counter is kept, so it accumulates across retries. Any other SQL state is rethrown.
                if (!"ZZF19".equals(sqle.getSQLState()) || tzm.getRefNO() > 0) {

                    throw sqle;

                }

            }

        }

        // The counter counts rows for which delete returned without throwing, including any that
        // delete reported as already gone (return value 0).
        return df.getCount();

    }

    /**
     * Deletes all objects.
     * 
     * @param tzm
     *            TransactionManager.
     * @return int.
     * @throws SQLException
     *             SQLException.
     */
    public static int deleteAll(
        TransactionManager tzm)
        throws SQLException
    {

        // A null where clause makes the scan visit, and so delete, every row in the table.
        return deleteAll(tzm, null, null);

    }

    /**
     * Deletes all objects.
     * 
     * @return int.
     * @throws SQLException
     *             SQLException.
     */
    public static int deleteAll()
            throws SQLException
    {

        // Resolves to the String, Object overload, so the shared manager is used.
        return deleteAll(null, null);

    }

    /**
     * Deletes all objects matching the specified criteria.
     * 
     * @param tzm
     *            TransactionManager
     * @param lForeignOid
     *            long.
     * @return int.
     * @throws SQLException
     *             SQLException.
     */
    public static int deleteAllByUnitId(
        TransactionManager tzm, 
        long lForeignOid)
        throws SQLException
    {

        return deleteAll(tzm, WHERE_UNIT_ID, new Long(lForeignOid));

    }

    /**
     * Deletes all objects matching the specified criteria.
     * 
     * @param lForeignOid
     *            long.
     * @return int.
     * @throws SQLException
     *             SQLException.
     */
    public static int deleteAllByUnitId(
            long lForeignOid)
            throws SQLException
    {

        return deleteAll(WHERE_UNIT_ID, new Long(lForeignOid));

    }

    /**
     * Deletes all objects matching the specified criteria.
     * 
     * @param tzm
     *            TransactionManager
     * @param nLicenseType
     *            int.
     * @return int.
     * @throws SQLException
     *             SQLException.
     */
    public static int deleteAllByLicenseType(
        TransactionManager tzm, 
        int nLicenseType)
        throws SQLException
    {

        return deleteAll(tzm, WHERE_LICENSETYPE, new Object[] { new Integer(nLicenseType) });

    }

    /**
     * Deletes all objects matching the specified criteria.
     * 
     * @param nLicenseType
     *            int.
     * @return int.
     * @throws SQLException
     *             SQLException.
     */
    public static int deleteAllByLicenseType(
            int nLicenseType)
            throws SQLException
    {

        return deleteAll(WHERE_LICENSETYPE, new Object[] { new Integer(nLicenseType) });

    }

    /**
     * Deletes all objects matching the specified criteria.
     * 
     * @param tzm
     *            TransactionManager
     * @param oUnit
     *            Unit.
     * @return int.
     * @throws SQLException
     *             SQLException.
     */
    public static int deleteAllByUnit(
        TransactionManager tzm, 
        Unit oUnit)
        throws SQLException
    {

        return deleteAll(tzm, WHERE_UNIT_ID, new Object[] { new Long((oUnit == null) ? OID_NULL : oUnit.getOid()) });

    }

    /**
     * Deletes all objects matching the specified criteria.
     * 
     * @param oUnit
     *            Unit.
     * @return int.
     * @throws SQLException
     *             SQLException.
     */
    public static int deleteAllByUnit(
            Unit oUnit)
            throws SQLException
    {

        return deleteAll(WHERE_UNIT_ID, new Object[] { new Long((oUnit == null) ? OID_NULL : oUnit.getOid()) });

    }

    /**
     * Deletes all objects matching the specified criteria.
     * 
     * @param tzm
     *            TransactionManager
     * @param oUnit
     *            UnitConnection.
     * @return int.
     * @throws SQLException
     *             SQLException.
     */
    public static int deleteAllByUnit(
        TransactionManager tzm, 
        UnitConnection oUnit)
        throws SQLException
    {

        return deleteAll(tzm, WHERE_UNIT_ID, new Object[] { new Long((oUnit == null) ? OID_NULL : oUnit.getOid()) });

    }

    /**
     * Deletes all objects matching the specified criteria.
     * 
     * @param oUnit
     *            UnitConnection.
     * @return int.
     * @throws SQLException
     *             SQLException.
     */
    public static int deleteAllByUnit(
            UnitConnection oUnit)
            throws SQLException
    {

        return deleteAll(WHERE_UNIT_ID, new Object[] { new Long((oUnit == null) ? OID_NULL : oUnit.getOid()) });

    }

    /**
     * The invalidation listener. The listener must be defined using Oid only , and invalidate currently cache.
     */
    public static void invalidate(CRUDEventType szEvent, DbBean modelBean)
    {
        // Updates the bean cache for one CRUD event and marks the affected find-cache keys dirty.
        // It then clears the cached license lists of the old and new Unit and UnitConnection, and
        // notifies the registered listeners. The cast means the event bean must be a UnitLicense.
        final UnitLicense mUnitLicensebean = (UnitLicense) modelBean;

        if (null == mUnitLicensebean.transaction) {

            mUnitLicensebean.transaction = GlobalInjectService.getService(TransactionManager.class);

        }
        // Read before the cache changes, so for an UPDATE it still holds the previous unit id,
        // which the code after the switch needs.
        UnitLicense cachedBean = m_lhmPKCache.get(mUnitLicensebean.getOid());

        // The cache changes only in the PerformReload and Initialized states. The parent
        // invalidation and listener notification after the switch run in every state.
        switch (dbEvent) {

            case PerformReload:
            case Initialized:
                if (mUnitLicensebean != null) {

                    final long lOid = mUnitLicensebean.getOid();

                    if (lOid != OID_NULL) {

                        switch (szEvent) {

                            // The event bean itself, not a copy, is stored, so later changes to
                            // that object show up in the cache.
                            case INSERT:
                                // Action
                                m_lhmPKCache.put(new Long(lOid), mUnitLicensebean);

                                // Post Event
                                // First set the CacheIsDirty attribute of elements in cache according to the inserted new element.
                                m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);

                                break;

                            // The old entry is removed and the new bean stored before the dirty
                            // marking, so the key check runs against the updated bean.
                            case UPDATE:
                                // Action
                                m_lhmPKCache.remove(lOid);

                                m_lhmPKCache.put(new Long(lOid), mUnitLicensebean);

                                // Post Event
                                // First set the CacheIsDirty attribute of elements related to the updated element in the cache.
                                m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);

                                break;

                            // The keys are marked while the bean is still cached, which keeps the
                            // deleted bean's data available to fireFindKeyEventChange.
                            case DELETE:
                                // Pre Event
                                // First set the CacheIsDirty attribute of elements related to the deleted element in the cache.
                                m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);

                                // Action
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
        long bdOldUnitLicensesForUnitOid = 0;
        long bdNewUnitLicensesForUnitOid = 0;
        long bdOldUnitConnectionLicensesForConnectionOid = 0;
        long bdNewUnitConnectionLicensesForConnectionOid = 0;

        // Get the elements Oid
        bdOid = mUnitLicensebean.getOid();

        final Long l = new Long(bdOid);

        Trace.logFine("UnitLicense:invalidate", "Model Events {" + szEvent.name() + "} , OID {" + l + "}, Cache Size {"
                + m_lhmPKCache.getSize() + "}");
        
        // cachedBean is the bean cached before this event, if any, so when the unit id changes
        // both the old and the new parent's cache are cleared.

        bdOldUnitLicensesForUnitOid = (null == cachedBean) ? mUnitLicensebean.getUnitId() : cachedBean.getUnitId();
        bdNewUnitLicensesForUnitOid = mUnitLicensebean.getUnitId();
        bdOldUnitConnectionLicensesForConnectionOid = (null == cachedBean) ? mUnitLicensebean.getUnitId() : cachedBean
                .getUnitId();
        bdNewUnitConnectionLicensesForConnectionOid = mUnitLicensebean.getUnitId();

        // The old unit's license list is always cleared. The new one is cleared only when the unit
        // id changed; for example a move from unit 12 to 15 clears both 12 and 15, while an update
        // that stays on 12 clears 12 once.
        Unit.invalidateCachedRFKLicensesForUnit(bdOldUnitLicensesForUnitOid);

        if (!(bdOldUnitLicensesForUnitOid == bdNewUnitLicensesForUnitOid)) {
            Unit.invalidateCachedRFKLicensesForUnit(bdNewUnitLicensesForUnitOid);
        }

        // The same unit_id value is used as the UnitConnection key, because both relations share
        // one column.
        UnitConnection.invalidateCachedRFKLicensesForConnection(bdOldUnitConnectionLicensesForConnectionOid);

        if (!(bdOldUnitConnectionLicensesForConnectionOid == bdNewUnitConnectionLicensesForConnectionOid)) {
            UnitConnection.invalidateCachedRFKLicensesForConnection(bdNewUnitConnectionLicensesForConnectionOid);
        }

        // Listeners receive the class, oid and event name only, never the bean.
        ModelEventPropogater.propogate(m_alListeners, UnitLicense.class, bdOid, szEvent.name());

    }

    // Binds each value to positions 1, 2 and so on, converting it by type. A single value that is
    // not an array counts as one parameter. Dates are bound as epoch milliseconds and DbBeans as
    // their oid; any other type is bound as its toString text.
    private static void bindVars(
        Query qy, 
        Object oVars)
        throws SQLException
    {

        if (oVars == null) {

            return;

        }

        Object[] aoVars = null;

        // A caller that wants to pass an array as a single value cannot, because an Object[] is
        // always spread over the positions.
        if (oVars instanceof Object[]) {

            aoVars = (Object[]) oVars;

        }
        else {

            aoVars = new Object[] { oVars };

        }

        for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {

            final Object object = aoVars[nIdx];

            if (object == null) {

                qy.setParameter(nIdx + 1, java.sql.Types.VARCHAR);

            }
            else if (object instanceof Long) {

                qy.setParameter(nIdx + 1, ((Long) object).longValue());

            }
            else if (object instanceof Integer) {

                qy.setParameter(nIdx + 1, ((Integer) object).intValue());

            }
            else if (object instanceof Float) {

                qy.setParameter(nIdx + 1, ((Float) object).floatValue());

            }
            else if (object instanceof Double) {

                qy.setParameter(nIdx + 1, ((Double) object).doubleValue());

            }
            else if (object instanceof Byte) {

                qy.setParameter(nIdx + 1, ((Byte) object).byteValue());

            }
            else if (object instanceof Short) {

                qy.setParameter(nIdx + 1, ((Short) object).shortValue());

            }
            else if (object instanceof Boolean) {

                // Booleans are bound as the class byte constants, matching how the columns store
                // flags.
                qy.setParameter(
                        nIdx + 1,
                        ((Boolean) object).booleanValue() ? AbstractUnitLicense.BYTE_TRUE : AbstractUnitLicense.BYTE_FALSE);

            }
            else if (object instanceof BigDecimal) {

                qy.setParameter(nIdx + 1, (BigDecimal) object);

            }
            else if (object instanceof byte[]) {

                qy.setParameter(nIdx + 1, (byte[]) object);

            }
            else if (object instanceof java.util.Date) {

                // Date columns are compared as long milliseconds, the same form used for
                // m_lLastModified.
                qy.setParameter(nIdx + 1, ((java.util.Date) object).getTime());

            }
            else if (object instanceof DbBean) {

                qy.setParameter(nIdx + 1, ((DbBean) object).getOid());

            }
            else {

                qy.setParameter(nIdx + 1, object.toString());

            }

        }

    }

    // Rewrites plain '?' markers as numbered ?1, ?2 markers, turns "= ?" with a null value into
    // "is null", and drops those nulls from the values. For example "a = ? AND b = ?" with [null,
    // 7] becomes "  a  is null  AND b = ?1 " with [7]. Returns null when oVars is null.
    private static Map convert(
        String sWhere, 
        Object oVars)
    {

        if (oVars == null) {
            return null;
        }

        // Adding a slash after each marker lets split("/") cut the text into one piece per value,
        // each ending in its marker. The where text must not contain other slashes, or the pieces
        // will not line up.
        sWhere = sWhere.replace("?", "?/");

        Object[] aoVars = null;

        if (oVars instanceof Object[]) {

            aoVars = (Object[]) oVars;

        }
        else {

            aoVars = new Object[] { oVars };

        }

        // process null value
        Map tp = new HashMap();
        int j = 0;
        String strWhere = "";
        String str = "  ";
        String lastStr = "";

        // Text after the last marker forms one more piece. For "a = ? ORDER BY x" with one value,
        // the pieces are "a = ?" and " ORDER BY x", and the second is added back at the end.
        if (sWhere.split("/").length != aoVars.length) {
            lastStr = sWhere.split("/")[aoVars.length];
        }

        for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {

            final Object object = aoVars[nIdx];

            strWhere = sWhere.split("/")[nIdx];

            if (object == null) {

                // Only the exact text "= ?" is rewritten. A null used with another operator, such
                // as "> ?", keeps its bare marker and binds no value.
                str = str + strWhere.replace("= ?", " is null ");

            }
            else {

                // j counts only non-null values, so the numbering stays gapless after null values
                // are dropped.
                str = str + strWhere + (j + 1) + " ";

                tp.put(j, object);
                j++;
            }

        }

        // The map keys run from 0 to j-1, which rebuilds the remaining values in their original
        // order.
        aoVars = new Object[tp.size()];

        for (int k = 0; k < tp.size(); k++) {
            aoVars[k] = tp.get(k);
        }

        Map returnObj = new HashMap();

        // The map holds the rewritten where text under key 0 and the value array under key 1;
        // callers read it with those keys.
        returnObj.put(0, (str + lastStr));
        returnObj.put(1, aoVars);

        return returnObj;

    }

    // Fills the oid, unit id and license type of this bean from row positions 1 to 3; position 0
    // is not read. A null unit id becomes OID_NULL and a null license type becomes -1.
    protected void generateBean(
            final AbstractUnitLicense objBean,
            final Object row[])
            throws SQLException
    {

        m_lOid = (Long.parseLong(row[1].toString()));
        m_lUnitId = ((null == row[2]) ? OID_NULL : Long.parseLong(row[2].toString()));
        m_nLicenseType = ((null == row[3]) ? -1 : Integer.parseInt(row[3].toString()));

    }

    // Replaces a null unit id with OID_NULL and a null license type with -1, working on the fields
    // through reflection. A bad field name or access failure is logged, and the bean is returned
    // partly filled.
    protected static UnitLicense populateBean(UnitLicense tb)
    {

        Field fieldBeanProperty = null;

        if (null == tb) {

            return null;

        }

        try {

            // getDeclaredField on this class finds the field even though it is protected;
            // setAccessible is still called before reading and writing it through reflection.
            fieldBeanProperty = AbstractUnitLicense.class.getDeclaredField(AbstractUnitLicense.SQL_UNITID);

            fieldBeanProperty.setAccessible(true);

            if (null == fieldBeanProperty.get(tb)) {

                Long l = new Long(OID_NULL);

                fieldBeanProperty.set(tb, l);

            }

            fieldBeanProperty = AbstractUnitLicense.class.getDeclaredField(AbstractUnitLicense.SQL_LICENSETYPE);

            fieldBeanProperty.setAccessible(true);

            if (null == fieldBeanProperty.get(tb)) {

                Integer i = -1;

                fieldBeanProperty.set(tb, i);

            }

        }
        catch (NoSuchFieldException nsfe) {

            Trace.logError("UnitLicense.populateBean", "Field name invalid, " + nsfe.getMessage(), nsfe);

        }
        catch (IllegalAccessException iae) {

            Trace.logError("UnitLicense.populateBean", "Access issue, " + iae.getMessage(), iae);

        }

        return tb;

    }

    // Relies on clone() from the superclass chain and returns null if cloning is refused. find and
    // copy both pass that null on to their callers.
    public UnitLicense trueCopy()
    {

        try {

            final AbstractUnitLicense dbBean = (AbstractUnitLicense) clone();

            return (UnitLicense) dbBean;

        }
        catch (CloneNotSupportedException cnse) {

            return null;

        }

    }

    // Adds each listener once; null and listeners already present are ignored.
    public static void addModelListener(ModelListener ml)
    {

        synchronized (m_alListeners) {

            if (ml != null && !m_alListeners.contains(ml)) {

                m_alListeners.add(ml);

            }

        }

    }

    public static void removeModelListener(ModelListener ml)
    {

        synchronized (m_alListeners) {

            m_alListeners.remove(ml);

        }

    }

    @Override
    public String toString()
    {

        // Shows only the oid, so an unsaved bean prints as "UnitLicense[-1]".
        return "UnitLicense[" + m_lOid + "]";

    }

    @Override
    public int hashCode()
    {

        // An unsaved bean uses the inherited hash. Once saved, the oid cut to an int is the hash,
        // so two oids that differ only in their upper 32 bits hash alike.
        if (m_lOid == OID_NULL) {

            return super.hashCode();

        }

        return (int) m_lOid;

    }

    @Override
    public boolean equals(Object object)
    {

        // Two beans are equal only when they share an oid other than OID_NULL, so two unsaved
        // beans are never equal even with the same fields.
        if (object != null && object instanceof AbstractUnitLicense) {

            final long lOid = ((AbstractUnitLicense) object).m_lOid;

            return (lOid == m_lOid && lOid != OID_NULL);

        }

        return false;

    }

    // Filter base class that findAll and count treat as safe to cache. Its equality is per class,
    // per thread user and per paging values, so cached result lists stay apart on those lines.
    static public abstract class QueryFilter implements Filter
    {

        private int firstResult;
        private int maxResult;

        @Override
        public int hashCode()
        {
            // QueryFilters of the same class and paging values for the same thread user hash alike
            // and compare equal. Find keys therefore separate cached results per user, filter class
            // and paging.
            return (getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult);
        }

        @Override
        public boolean equals(Object obj)
        {

            // Paging values are compared directly as well as through the hash, because two
            // different paging pairs can produce the same hash value.
            return obj != null && getClass() == obj.getClass() && this.hashCode() == obj.hashCode()
                    && firstResult == ((QueryFilter) obj).firstResult && maxResult == ((QueryFilter) obj).maxResult;

        }

        /**
         * The paging values take part only in key equality; no code in this class reads them when
         * building a query.
         */
        public int getFirstResult()
        {
            return firstResult;
        }

        public void setFirstResult(int firstResult)
        {
            this.firstResult = firstResult;
        }

        public int getMaxResult()
        {
            return maxResult;
        }

        public void setMaxResult(int maxResult)
        {
            this.maxResult = maxResult;
        }

    }

    // Filter used by deleteAll: it deletes each bean it sees and counts the deletions, keeping
    // none of them.
    private static class DeletionFilter
            implements
            Filter
    {

        private TransactionManager m_conn;

        private int m_nCnt;

        private DeletionFilter(TransactionManager conn)
        {
            m_conn = conn;
        }

        public int filter(UnitLicense bean)
                throws SQLException
        {

            // Uses the manager passed to deleteAll, so each delete takes part in the caller's
            // transaction.
            bean.delete(m_conn);

            m_nCnt++;

            // Skipping every row keeps findAll's result empty and makes the scan visit every
            // matching row.
            return FILTER_SKIP_CONTINUE;

        }

        public int getCount()
        {
            return m_nCnt;
        }

    }

    // Reloads the bean cache from the database. PerformReload adds the rows one at a time through
    // invalidate, and PerformInitialize stores them all at once. A failed load is only logged.
    public static void loadData(DBEventType event)
    {
        try {
            // Clearing first makes the cache size zero, so the findAll call below skips both cache
            // paths and reads the database.
            m_lhmPKCache.clear();
            java.util.List listElement = findAll();

            int resultSize = 0;

            if (listElement != null && !listElement.isEmpty()) {

                resultSize = listElement.size();

                switch (event) {

                    case PerformReload:
                        for (Iterator iter = listElement.iterator(); iter.hasNext();) {

                            UnitLicense bean = (UnitLicense) iter.next();

                            try {

                                // Each bean is passed as an INSERT event, so it is cached only if
                                // the shared dbEvent state is PerformReload or Initialized. The
                                // event argument of loadData does not change that state.
                                UnitLicense.invalidate(CRUDEventType.INSERT, bean);

                            } catch (Exception ex) {

                                Trace.logError("UnitLicense.loadData", "Invalidate Element", ex);

                            }

                        }

                        break;

                    case PerformInitialize:
                        // Bulk store, which skips the per-bean find-key marking and parent
                        // invalidation that the PerformReload branch performs.
                        m_lhmPKCache.putValues(listElement);

                        break;

                    default:
                        break;

                }
            }

            Trace.logInfo("UnitLicense.loadData", "Records in DB { " + resultSize + " }, Records in cache { "
                    + m_lhmPKCache.getSize() + " }");
        } catch (SQLException e) {
            Trace.logError("UnitLicense", "Can not load data! " + e);
        }
    }

    // Empties both caches but leaves their enabled state and dbEvent as they are.
    public static void cleanUpCache()
    {

        m_lhmPKCache.clear();
        m_lhmFindCache.clear();

    }

    // Reports the abstract class, not UnitLicense, as the domain class.
    public Class<? extends DbBean> getDomainClass()
    {

        return AbstractUnitLicense.class;
    }

    @Override
    public TransactionManager getTransaction()
    {
        // Returns the shared static manager, not the bean's own transaction field.
        return tranz;
    }

    // Records the new database state and turns both caches off during the Pre phases and on again
    // after them. Cache reads also require the Initialized state, so after a Post event the caches
    // are enabled but not read until Initialized is set.
    public static void fireDBChangeEvent(DBEventType eventName)
    {

        dbEvent = eventName;

        switch (dbEvent) {

            case Initialized:
                m_lhmPKCache.disable(false);
                m_lhmFindCache.disable(false);

                break;

            // While disabled, both caches are skipped for reads and find-key writes, so every
            // lookup goes to the database.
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

    // Checks the bean cache directly, without looking at dbEvent or whether the cache is disabled.
    public static boolean isUnitLicenseInCache(long lOid)
    {

        return m_lhmPKCache.get(lOid) != null;

    }

    public static boolean isPKCacheEnabled()
    {
        return !m_lhmPKCache.isDisabled();
    }

    // Callback applied to each candidate bean by find and findAll. It returns one of the FILTER_
    // codes and may throw SQLException, which ends the scan.
    public interface Filter
            extends
            BaseFilter
    {

        /**
         * This is where work happens.
         * 
         * @param bean
         * @return int.
         * @throws SQLException
         */
        int filter(UnitLicense bean)
                throws SQLException;

    }

}
