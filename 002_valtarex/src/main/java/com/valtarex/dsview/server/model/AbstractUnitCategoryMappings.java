/*
 * Stores rows that link a unit id to a category id, reading them through JPA queries and three
 * static caches: a primary-key cache of beans by oid, a find-key cache of oid lists per query, and
 * a map of beans per unit id. Reads try the caches first when dbEvent is Initialized and the PK
 * cache is enabled and non-empty. Otherwise they build a JPQL query, rewriting '?' placeholders
 * into numbered ones before binding values. Writes go through a TransactionManager: begin,
 * setRollbackOnly on failure, end in finally. invalidate feeds model events into the caches and
 * the Unit reverse-key cache, and fireDBChangeEvent and loadData switch and fill the caches around
 * load phases.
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

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Mapping Entity for UnitCategoryMappings
 * 
 */

@Entity
@EntityListeners(value = { ModelBeanJPAListener.class })
@Table(name = "AVOCENTDATABASE.Unit_Category_Mappings")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue("AbstractUnitCategoryMappings")
public abstract class AbstractUnitCategoryMappings extends BaseModelBean
{
    // Static manager used by every overload that takes no TransactionManager; those overloads
    // depend on it having been injected.
    @Inject
    protected static TransactionManager tranz;

    // Per-instance manager used by save() and delete(); beans loaded by the find methods get one
    // from GlobalInjectService when it is still null.
    @Inject
    @Transient
    protected TransactionManager transaction;

    // Registers this class with the ModelEventManager once, when the class is loaded.
    static
    {
        ModelEventManager.getInstance().addModelListener(AbstractUnitCategoryMappings.class);
    }

    // Marks an absent oid or foreign key: an unsaved bean, an unset unit id, or a null Unit
    // argument in the finder helpers.
    public static final long OID_NULL = -1L;

    // Byte values that bindVars binds in place of a Boolean parameter: true becomes 0 and false
    // becomes BYTE_FALSE, -1.
    private static final byte BYTE_TRUE = 0;

    private static final byte BYTE_FALSE = -1;

    // Registered ModelListeners, guarded by synchronizing on the list itself in add and remove,
    // and handed to ModelEventPropogater at the end of invalidate.
    private static final ArrayList m_alListeners = new ArrayList();

    // Set once in the static block below: true only when UnitCategoryMappings declares no instance
    // fields of its own.
    private static final boolean POOL_BEANS;

    // Entity field names, not column names, as the JPQL in this class refers to them; the WHERE_
    // fragments built from them end in '?' placeholders that convert turns into numbered ones.
    public static final String SQL_LASTMODIFIED = "m_lLastModified";

    public static final String SQL_OID = "oid";

    public static final String SQL_UNITID = "m_lUnitId";

    public static final String SQL_CATEGORYID = "m_nCategoryId";

    // Range and equality fragments for the timestamp; a Date value works here because bindVars
    // binds it as epoch milliseconds.
    public static final String WHERE_LASTMODIFIED_AFTER = SQL_LASTMODIFIED + " > ?";

    public static final String WHERE_LASTMODIFIED_BEFORE = SQL_LASTMODIFIED + " < ?";

    public static final String WHERE_LASTMODIFIED = SQL_LASTMODIFIED + " = ?";

    public static final String WHERE_OID = "m_lOid = ?";

    public static final String WHERE_UNIT_ID = "m_lUnitId = ?";

    public static final String WHERE_CATEGORY_ID_LESS_THAN = "m_nCategoryId < ?";

    public static final String WHERE_CATEGORYID_GREATER_THAN = "m_nCategoryId > ?";

    public static final String WHERE_CATEGORYID = "m_nCategoryId = ?";

    // Oid-to-bean cache backed by the ehcache CacheManager singleton; find returns copies of its
    // entries and invalidate keeps it in line with model events.
    private static DSViewLinkedCacheV2<Long, UnitCategoryMappings> m_lhmPKCache;

    // Maps a FindKey (where text, values, filter and single or multiple kind) to the oids that
    // query returned, so a repeat query can be answered from the PK cache.
    private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;

    // Unit id to the beans that reference it, filled by invalidate and by loadData on
    // PerformInitialize, and cleared before snapshot and incremental phases.
    public static Map<Long, List> m_lhmFKUnitCache;

    // Generated on persist from the named sequence; the unsaved-value -1 matches OID_NULL, so a
    // bean still holding OID_NULL counts as new.
    @Id
    @GeneratedValue(generator = "dsviewSequenceGenerator")
    @GenericGenerator(name = "dsviewSequenceGenerator",
                      strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator",
                      parameters = {
                              @Parameter(name = "sequence", value = "AVOCENTDATABASE.oid_seq"),
                              @Parameter(name = "unsaved-value", value = "-1") })
    @Column(name = "oid")
    protected long m_lOid = OID_NULL;

    // Epoch milliseconds, set at construction and refreshed only when save updates an existing
    // row.
    @Column(name = "timestamp")
    protected long m_lLastModified = System.currentTimeMillis();

    // Boxed so a null column can load; populateBean turns null into OID_NULL, and getUnitId
    // unboxes it.
    @Column(name = "unit_id")
    protected Long m_lUnitId = OID_NULL;

    // Boxed for the same reason; a null category becomes -1 in populateBean.
    @Column(name = "category_id")
    protected Integer m_nCategoryId = -1;

    // Return codes of Filter.filter: KEEP adds the bean to the result, SKIP leaves it out,
    // CONTINUE reads the next row and STOP ends the scan. In findAll any other value drops the
    // bean and continues.
    public static final int FILTER_KEEP_CONTINUE = 0;

    public static final int FILTER_KEEP_STOP = 1;

    public static final int FILTER_SKIP_CONTINUE = 2;

    public static final int FILTER_SKIP_STOP = 3;

    static
    {
        boolean bPool = true;
        // getDeclaredFields sees only the fields declared in UnitCategoryMappings itself, not
        // inherited ones, so a single non-static field there turns pooling off.
        Field[] f = UnitCategoryMappings.class.getDeclaredFields();
        for (int x = 0; x < f.length; ++x)
        {
            if (!java.lang.reflect.Modifier.isStatic(f[x].getModifiers()))
            {
                bPool = false;
            }
        }
        POOL_BEANS = bPool;

        // Both caches are named and registered with the shared ehcache CacheManager, while the
        // unit map is a plain HashMap.
        m_lhmPKCache = new DSViewLinkedCacheV2<Long, UnitCategoryMappings>("UnitCategoryMappings",
                CacheManager.getInstance());
        m_lhmFindCache = new DSViewLinkedCacheFindKey<FindKey, List<Long>>("UnitCategoryMappings.FindKey",
                CacheManager.getInstance());
        m_lhmFKUnitCache = new HashMap<Long, List>();
    }

    @Override
    public long getOid()
    {
        return m_lOid;
    }

    public void setOid(long lOid)
    {
        m_lOid = lOid;
    }

    // Wraps the stored milliseconds in a new Date on each call, so changing the returned Date does
    // not touch the bean.
    public Date getLastModified()
    {
        return new Date(m_lLastModified);
    }

    // Unboxes m_lUnitId; after populateBean a null column reads as OID_NULL.
    public long getUnitId()
    {
        return m_lUnitId;
    }

    // OID_NULL is rejected here because save refuses a bean without a unit; any other value is
    // stored as given.
    public void setUnitId(long lUnitId)
    {
        if (lUnitId == OID_NULL)
        {
            throw new IllegalArgumentException("UnitId cannot be OID_NULL.");
        }
        m_lUnitId = lUnitId;
    }

    // Unboxes m_nCategoryId; after populateBean a null column reads as -1.
    public int getCategoryId()
    {
        return m_nCategoryId;
    }

    public void setCategoryId(int nCategoryId)
    {
        m_nCategoryId = nCategoryId;
    }

    // Loads the referenced Unit on the given manager; with no unit set this looks up oid OID_NULL.
    public Unit getUnit(TransactionManager tzm) throws SQLException
    {
        return Unit.find(tzm, m_lUnitId.longValue());
    }

    public Unit getUnit() throws SQLException
    {
        return Unit.find(m_lUnitId.longValue());
    }

    // Only the Unit's oid is stored, so only a Unit that already has one can be linked; an unsaved
    // Unit (OID_NULL) is rejected.
    public void setUnit(Unit dbBean)
    {
        if (dbBean == null)
        {
            throw new IllegalArgumentException("Unit cannot be null.");
        }
        long lOid = dbBean == null ? OID_NULL : dbBean.getOid();
        if (dbBean != null && lOid == OID_NULL)
        {
            throw new IllegalArgumentException(
                    "Unit must exist in the database to be assigned as a foreign key");
        }
        m_lUnitId = lOid;
    }

    // Wraps save(TransactionManager) in begin and end on this bean's own manager. Any failure,
    // including the IllegalArgumentException for a missing unit, is marked for rollback and
    // rethrown as SQLException.
    public void save() throws SQLException
    {
        try
        {
            transaction.begin();
            save(transaction);
        }
        catch (Exception ex)
        {
            transaction.setRollbackOnly();
            if (ex instanceof java.sql.SQLException)
            {
                throw (java.sql.SQLException)ex;
            }
            else
            {
                throw new java.sql.SQLException("Error save: " + ex.getMessage(), ex);
            }
        }
        finally
        {
            transaction.end();
        }
    }

    // Inserts when the oid is OID_NULL and updates otherwise. The unit id check runs before the
    // try, so that IllegalArgumentException reaches the caller unwrapped.
    public void save(TransactionManager tzm) throws SQLException
    {
        if (m_lUnitId.longValue() == OID_NULL)
        {
            throw new IllegalArgumentException("UnitId cannot be null.");
        }

        long lOid = m_lOid;

        try
        {
            tzm.begin();
            EntityManager em = tzm.getEntityManager();

            // persist lets the sequence generator assign the oid, and setMustFlush asks the
            // wrapper to flush the change.
            if (lOid == OID_NULL)
            {
                em.persist(this);
                tzm.getEntityManagerWrapper().setMustFlush(true);
            }
            else
            {
                // For an existing oid the stored row is reloaded and its table version copied onto
                // this bean before merge, so the merge carries the row's current version. If no
                // row has that oid, nothing is written and no error is raised.
                UnitCategoryMappings cache = em.find(UnitCategoryMappings.class, m_lOid);
                if (cache != null)
                {
                    em.refresh(cache);
                    setVersion(cache.getTableVersion());
                    m_lLastModified = System.currentTimeMillis();
                    em.merge(this);
                    tzm.getEntityManagerWrapper().setMustFlush(true);
                }
            }
        }
        catch (Exception ex)
        {
            tzm.setRollbackOnly();
            if (ex instanceof java.sql.SQLException)
            {
                throw (java.sql.SQLException)ex;
            }
            else
            {
                throw new java.sql.SQLException("Error save: " + ex.getMessage(), ex);
            }
        }
        finally
        {
            tzm.end();
        }
        m_lOid = getOid();
    }

    // Clones this bean and resets the clone's oid to OID_NULL, so saving the copy inserts a new
    // row instead of updating this one. Returns null if cloning is refused.
    public UnitCategoryMappings copy()
    {
        AbstractUnitCategoryMappings dbBean = trueCopy();
        if (dbBean == null)
        {
            return null;
        }
        dbBean.m_lOid = OID_NULL;
        return (UnitCategoryMappings)dbBean;
    }

    // Returns a fresh copy read through find and leaves this bean unchanged; returns null if the
    // row is gone.
    public UnitCategoryMappings refresh() throws SQLException
    {
        return UnitCategoryMappings.find(m_lOid);
    }

    public UnitCategoryMappings refresh(TransactionManager tzm) throws SQLException
    {
        return UnitCategoryMappings.find(tzm, m_lOid);
    }

    // Same bracket as save(): begin on this bean's manager, delete(TransactionManager), a rollback
    // mark and SQLException wrapping on failure, and end always.
    public int delete() throws SQLException
    {
        try
        {
            transaction.begin();
            return delete(transaction);
        }
        catch (Exception ex)
        {
            transaction.setRollbackOnly();
            if (ex instanceof java.sql.SQLException)
            {
                throw (java.sql.SQLException)ex;
            }
            else
            {
                throw new java.sql.SQLException("Error delete: " + ex.getMessage(), ex);
            }
        }
        finally
        {
            transaction.end();
        }
    }

    // Deletes this bean's row by oid, returning 1 on removal or 0 if the row is already gone. A
    // lookup failure is logged and rethrown. The bean must have been saved.
    public int delete(TransactionManager tzm) throws SQLException
    {
        if (m_lOid == OID_NULL)
        {
            throw new IllegalArgumentException("Bean Does Not Exist In Database!");
        }
        UnitCategoryMappings entityBean = null;

        try
        {
            tzm.begin();
            EntityManager em = tzm.getEntityManager();

            try
            {
                entityBean = em.find(UnitCategoryMappings.class, m_lOid);
            }
            catch (Exception e)
            {
                Trace.logInfo("UnitCategoryMappings:findEntity", e.getMessage());
                throw e;
            }

            if (entityBean == null)
            {
                return 0;
            }

            // remove needs a managed instance, so the found bean goes through merge first; the oid
            // is then dropped from the PK cache here, in addition to whatever a DELETE model event
            // does in invalidate.
            em.remove(em.merge(entityBean));
            m_lhmPKCache.remove(entityBean.getOid());
            tzm.getEntityManagerWrapper().setMustFlush(true);
            return 1;
        }
        catch (Exception ex)
        {
            tzm.setRollbackOnly();
            if (ex instanceof java.sql.SQLException)
            {
                throw (java.sql.SQLException)ex;
            }
            else
            {
                throw new java.sql.SQLException("Error delete OID: { " + m_lOid + " } " +
                        ex.getMessage(), ex);
            }
        }
        finally
        {
            tzm.end();
        }
    }

    // Asks DbUtil for the next id keyed by the table name and turns any non-SQL failure into
    // SQLException.
    protected long generateOid(TransactionManager tzm) throws SQLException
    {
        try
        {
            return DbUtil.getNextId(tzm, "avocentdatabase.Unit_Category_Mappings");
        }
        catch (Exception ex)
        {
            if (ex instanceof java.sql.SQLException)
            {
                throw (java.sql.SQLException)ex;
            }
            else
            {
                throw new java.sql.SQLException("Error generating OID: " + ex.getMessage(), ex);
            }
        }
    }

    // Uses the static manager and rethrows anything other than SQLException as one.
    public static UnitCategoryMappings find(long lOid) throws SQLException
    {
        try
        {
            try
            {
                return find(tranz, lOid);
            }
            catch (Exception ex)
            {
                if (ex instanceof java.sql.SQLException)
                {
                    throw (java.sql.SQLException)ex;
                }
                else
                {
                    throw new java.sql.SQLException("Error find OID: " + ex.getMessage(), ex);
                }
            }
        }
        finally
        {
        }
    }

    // Looks up one bean by oid. The PK cache is consulted only once dbEvent is Initialized and the
    // cache is enabled and non-empty; on a miss a read-only JPQL query runs on the given manager.
    // Returns null when no row has the oid, otherwise a clone, so callers never hold the cached or
    // query-loaded instance.
    public static UnitCategoryMappings find(TransactionManager tzm, long lOid) throws SQLException
    {
        Long l = new Long(lOid);

        UnitCategoryMappings tb = null;

        EntityManager em = tzm.getEntityManager();
        try
        {
            if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() &&
                    m_lhmPKCache.getSize() > 0)
            {
                tb = m_lhmPKCache.get(l);
            }
            List ls = null;
            if (tb == null)
            {
                Query query = em.createQuery(" FROM UnitCategoryMappings WHERE m_lOid = ? ");
                query.setParameter(1, lOid);
                query.setHint("org.hibernate.readonly", true);
                ls = query.getResultList();

                if (ls == null)
                {
                    return null;
                }
                int nSize = ls.size();
                if (nSize <= 0)
                {
                    return null;
                }

                // If several rows come back the last one is kept; each gets defaulted foreign
                // fields and a manager.
                for (Iterator iterator = ls.iterator(); iterator.hasNext();)
                {
                    UnitCategoryMappings scannedRecord = (UnitCategoryMappings)iterator.next();
                    tb = populateBean(scannedRecord);
                    if (tb.transaction == null)
                    {
                        tb.transaction = GlobalInjectService
                                .getService(TransactionManager.class);

                    }
                }
            }
        }
        catch (Exception ex)
        {
            if (ex instanceof java.sql.SQLException)
            {
                throw (java.sql.SQLException)ex;
            }
            else
            {
                throw new java.sql.SQLException("Error findAll: " + ex.getMessage(), ex);
            }
        }
        finally
        {
        }

        return tb.trueCopy();
    }

    // Every row, using the static manager; through the four-argument findAll it may be answered
    // from the caches.
    public static List findAll() throws SQLException
    {
        try
        {
            try
            {
                return findAll(tranz);
            }
            catch (Exception ex)
            {
                if (ex instanceof java.sql.SQLException)
                {
                    throw (java.sql.SQLException)ex;
                }
                else
                {
                    throw new java.sql.SQLException("Error findAll: " + ex.getMessage(), ex);
                }
            }
        }
        finally
        {
        }
    }

    // Every row on the given manager, with no filter.
    public static List findAll(TransactionManager tzm) throws SQLException
    {
        return findAll(tzm, null, null);
    }

    // A single value may be passed bare instead of inside an Object[]; see bindVars.
    public static List findAll(String szWhere, Object oVars) throws SQLException
    {
        try
        {
            try
            {
                return findAll(tranz, szWhere, oVars);
            }
            catch (Exception ex)
            {
                if (ex instanceof java.sql.SQLException)
                {
                    throw (java.sql.SQLException)ex;
                }
                else
                {
                    throw new java.sql.SQLException("Error findAll( String , Object ): " +
                            ex.getMessage(), ex);
                }
            }
        }
        finally
        {
        }
    }

    public static List findAll(TransactionManager tzm, String szWhere, Object oVars)
            throws SQLException
    {
        return findAll(tzm, szWhere, oVars, null);
    }

    // Uses the static manager; see the four-argument overload for how filter codes and caches
    // apply.
    public static List findAll(String szWhere, Object oVars, Filter filter) throws SQLException
    {
        try
        {
            try
            {
                return findAll(tranz, szWhere, oVars, filter);
            }
            catch (Exception ex)
            {
                if (ex instanceof java.sql.SQLException)
                {
                    throw (java.sql.SQLException)ex;
                }
                else
                {
                    throw new java.sql.SQLException(
                            "Error findAll( String , Object , Filter ): " + ex.getMessage(), ex);
                }
            }
        }
        finally
        {
        }
    }

    // Returns a list of bean copies matching szWhere, optionally filtered. Cache lookups run only
    // without a filter or with a QueryFilter: first the find-key cache, then the PK cache itself.
    // When neither gives a non-empty list, JPQL runs on tzm. Without a filter every row is kept;
    // with one, each bean's filter code decides. The kept oids are stored under the FindKey
    // afterwards.
    public static List findAll(TransactionManager tzm, String szWhere, Object oVars, Filter filter)
            throws SQLException
    {
        ArrayList al = new ArrayList();
        Query query = null;
        List<UnitCategoryMappings> lsUnitCategoryMappings = null;
        List<Long> oidList = null;
        Iterator tmpRs = null;
        UnitCategoryMappings obj = null;
        Iterator rs = null;
        boolean incremantalSelect = false;
        boolean ifQueryFromDB = false;
        // The key is built from the caller's where text and values before convert rewrites them,
        // so it matches the key that later identical calls build.
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);
        if (filter == null || filter instanceof QueryFilter)
        {
            try
            {
                if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() &&
                        m_lhmPKCache.getSize() > 0)
                {
                    // A key that is found and not reported dirty by isMultiFindKeyDirty supplies
                    // the oid list. A dirty or absent key falls back to querying the PK cache
                    // directly, and only while it holds fewer than 200000 beans.
                    FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
                    if (ofk != null && !ofk.isMultiFindKeyDirty())
                    {
                        oidList = m_lhmFindCache.get(ofk);
                        if (oidList != null && !oidList.isEmpty())
                        {
                            lsUnitCategoryMappings = new ArrayList<UnitCategoryMappings>();
                            // If any oid has left the PK cache, the partial result is dropped and
                            // the database is queried.
                            for (Long item : oidList)
                            {
                                UnitCategoryMappings value = m_lhmPKCache.get(item);
                                if (value != null)
                                {
                                    lsUnitCategoryMappings.add(value);
                                }
                                else
                                {
                                    lsUnitCategoryMappings.clear();
                                    break;
                                }
                            }
                            Trace.logFine("UnitCategoryMappings:findAll from FindKey",
                                    " ----Cache Record Size: { " +
                                            lsUnitCategoryMappings.size() + " }");
                        }
                    }
                    else if (m_lhmPKCache.getSize() < 200000)
                    {
                        lsUnitCategoryMappings = m_lhmPKCache.query(szWhere, oVars);
                        if (lsUnitCategoryMappings != null && !lsUnitCategoryMappings.isEmpty())
                        {
                            Trace.logFine("UnitCategoryMappings:findAll from Cache",
                                    " ----Cache Record Size: { " +
                                            lsUnitCategoryMappings.size() + " }");
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                // A cache failure is only logged; the list stays null or empty and the database
                // query below runs.
                Trace.logError("UnitCategoryMappings.find from cache", ex.getMessage(), ex);
            }
        }
        if (filter instanceof DeletionFilter &&
                UnitCategoryMappings.class.getName().equals("com.valtarex.dsview.server.model.AuditLogEntry"))
        {
            incremantalSelect = true;
        }
        try
        {
            // An empty cache result is treated like a miss, so a query matching nothing always
            // reaches the database.
            if (lsUnitCategoryMappings == null || lsUnitCategoryMappings.isEmpty())
            {
                EntityManager em = tzm.getEntityManager();
                if (szWhere == null || szWhere.trim().length() == 0)
                {
                    query = em.createQuery("FROM UnitCategoryMappings");
                }
                else
                {
                    // convert rewrites each '?' into a numbered parameter and drops null values
                    // (see convert for a trace); with no values it returns null and the where text
                    // is used as given.
                    Map tp = convert(szWhere, oVars);
                    if (tp != null)
                    {
                        szWhere = String.valueOf(tp.get(0));
                        oVars = tp.get(1);
                    }
                    query = em.createQuery("FROM UnitCategoryMappings WHERE " + szWhere);
                }

                if (query == null)
                {
                    return null;
                }

                bindVars(query, oVars);
                if (incremantalSelect)
                {
                    query.setMaxResults(100);
                }
                query.setHint("org.hibernate.readonly", true);
                ifQueryFromDB = true;
                lsUnitCategoryMappings = (List<UnitCategoryMappings>)query.getResultList();
                if (lsUnitCategoryMappings != null)
                    Trace.logFine(
                            "UnitCategoryMappings:findAll from db",
                            " ----DB Record Size: { " + lsUnitCategoryMappings.size() + " }");
            }

            oidList = new ArrayList<Long>();

            // The outer loop takes a fresh iterator. With incremantalSelect false, the inner loop
            // drains it once and the check after it leaves the outer loop, so each row is seen
            // once. An empty list skips the loop and an empty oid list is stored.
            outerloop: while ((rs = lsUnitCategoryMappings.iterator()).hasNext())
            {

                tmpRs = rs;
                for (; tmpRs != null || rs.hasNext();)
                {
                    if (tmpRs != null)
                    {
                        rs = tmpRs;
                        tmpRs = null;
                    }

                    // Rows from the database get null foreign fields defaulted. Rows from the
                    // cache are already populated and are returned as copies, not as the cached
                    // instances themselves.
                    if (ifQueryFromDB)
                    {
                        obj = populateBean((UnitCategoryMappings)rs.next());
                    }
                    else
                    {
                        obj = ((UnitCategoryMappings)rs.next()).trueCopy();
                    }

                    // A null bean is replaced by a new injected instance, so the filter and oid
                    // calls below always have an object.
                    if (obj == null)
                    {
                        obj = GlobalInjectService
                                .getService(UnitCategoryMappings.class);
                    }
                    else
                    {
                        if (obj.transaction == null)
                        {
                            obj.transaction = GlobalInjectService
                                    .getService(TransactionManager.class);
                        }
                    }

                    // Without a filter every bean is kept and the scan continues.
                    if (filter == null)
                    {
                        al.add(obj);
                        oidList.add(obj.getOid());
                        obj = null;
                        continue;
                    }
                    int nFilter = filter.filter(obj);
                    if (nFilter == FILTER_SKIP_CONTINUE)
                    {
                        continue;
                    }
                    if (nFilter == FILTER_SKIP_STOP)
                    {
                        break outerloop;
                    }
                    // KEEP_STOP adds the bean and its oid, then ends the scan. The FindKey cache
                    // is written only without a filter or with a QueryFilter.
                    if (nFilter == FILTER_KEEP_STOP)
                    {
                        al.add(obj);
                        oidList.add(obj.getOid());
                        break outerloop;
                    }
                    if (nFilter == FILTER_KEEP_CONTINUE)
                    {
                        al.add(obj);
                        oidList.add(obj.getOid());
                        obj = null;
                        continue;
                    }
                }
                if (incremantalSelect)
                {
                    incremantalSelect = false;
                }
                if (!incremantalSelect)
                {
                    break outerloop;
                }
            }
            // Filters of other kinds, such as DeletionFilter, never read from or write to the
            // find-key cache. An empty oid list is stored too, but the reads above ignore empty
            // lists.
            if (dbEvent == DBEventType.Initialized &&
                    !m_lhmFindCache.isDisabled() &&
                    (filter == null || filter instanceof QueryFilter))
            {
                m_lhmFindCache.put(fk, oidList);
            }
        }
        catch (Exception ex)
        {
            // StaleObjectStateException is not an SQLException, so it is wrapped in one. Rollback
            // is marked only when a transaction is open (getRefNO() > 0).
            if (ex instanceof java.sql.SQLException ||
                    ex instanceof org.hibernate.StaleObjectStateException)
            {
                if (tzm.getRefNO() > 0)
                {
                    tzm.setRollbackOnly();
                }
                if (ex instanceof java.sql.SQLException)
                {
                    throw (SQLException)ex;
                }
                throw new java.sql.SQLException("Error findAll( TransactionManager , String, " +
                        "Object , Filter ): " + ex.getMessage(), ex);
            }
            else
            {
                throw new java.sql.SQLException("Error findAll( TransactionManager , String, " +
                        "Object , Filter ): " +
                        ex.getMessage(), ex);
            }
        }
        finally
        {
            // clear detaches every entity the manager holds, so the returned beans are detached
            // whether the scan succeeded or failed.
            tzm.getEntityManager().clear();
        }
        return al;
    }

    // Binds a bare Long, which convert and bindVars wrap into a one-element array.
    public static List findAllByUnitId(TransactionManager tzm, long lForeignOid) throws SQLException
    {
        return findAll(tzm, WHERE_UNIT_ID, new Long(lForeignOid));
    }

    public static List findAllByUnitId(long lForeignOid) throws SQLException
    {
        return findAll(WHERE_UNIT_ID, new Long(lForeignOid));
    }

    // A null unit searches for unit id OID_NULL.
    public static List findAllByUnit(TransactionManager tzm, Unit oUnit) throws SQLException
    {
        return findAll(tzm, WHERE_UNIT_ID, new Object[] { new Long(oUnit == null ? OID_NULL
                : oUnit.getOid()) });
    }

    public static List findAllByUnit(Unit oUnit) throws SQLException
    {
        return findAll(WHERE_UNIT_ID,
                new Object[] { new Long(oUnit == null ? OID_NULL : oUnit.getOid()) });
    }

    // Joins two '?' fragments with AND; convert numbers them ?1 and ?2 in value order.
    public static List findAllByUnitAndCategory(TransactionManager tzm, Unit oUnit,
                                                int nCategory) throws SQLException
    {
        return findAll(tzm, WHERE_UNIT_ID + " AND " + WHERE_CATEGORYID, new Object[] {
                new Long(oUnit == null ? OID_NULL : oUnit.getOid()), new Integer(nCategory) });
    }

    public static List findAllByUnitAndCategory(Unit oUnit, int nCategory) throws SQLException
    {
        return findAll(WHERE_UNIT_ID + " AND " + WHERE_CATEGORYID, new Object[] {
                new Long(oUnit == null ? OID_NULL : oUnit.getOid()), new Integer(nCategory) });
    }

    // With no where text the query covers every row, and the first row kept is returned.
    public static UnitCategoryMappings find(TransactionManager tzm) throws SQLException
    {
        return find(tzm, null, null);
    }

    public static UnitCategoryMappings find() throws SQLException
    {
        return find(null, null);
    }

    public static UnitCategoryMappings find(String szWhere, Object oVars) throws SQLException
    {
        try
        {
            try
            {
                return find(tranz, szWhere, oVars);
            }
            catch (Exception ex)
            {
                if (ex instanceof java.sql.SQLException)
                {
                    throw (java.sql.SQLException)ex;
                }
                else
                {
                    throw new java.sql.SQLException("Error find( String , Object ): " +
                            ex.getMessage(), ex);
                }
            }
        }
        finally
        {
        }
    }

    public static UnitCategoryMappings find(TransactionManager tzm, String szWhere, Object oVars)
            throws SQLException
    {
        return find(tzm, szWhere, oVars, null);
    }

    // Uses the static manager; see the four-argument find for cache and filter handling.
    public static UnitCategoryMappings find(String szWhere, Object oVars, Filter filter)
            throws SQLException
    {
        try
        {
            try
            {
                return find(tranz, szWhere, oVars, filter);
            }
            catch (Exception ex)
            {
                if (ex instanceof java.sql.SQLException)
                {
                    throw (java.sql.SQLException)ex;
                }
                else
                {
                    throw new java.sql.SQLException(
                            "Error find( String , Object , Filter ): " + ex.getMessage(), ex);
                }
            }
        }
        finally
        {
        }
    }

    // Returns one bean copy or null. Cache lookups happen only without a filter: a find-key hit
    // whose oid is not OID_NULL and is still in the PK cache returns at once, and with no cached
    // oid list the PK cache is queried while it holds under 6000 beans. Otherwise JPQL runs on
    // tzm, and the first row the filter does not skip is returned.
    public static UnitCategoryMappings find(TransactionManager tzm, String szWhere, Object oVars,
                                            Filter filter) throws SQLException
    {
        Query query = null;
        List<Long> oidList = null;
        List<UnitCategoryMappings> lsUnitCategoryMappings = null;
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Single);
        if ((filter == null) && dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() &&
                m_lhmPKCache.getSize() > 0)
        {
            oidList = m_lhmFindCache.get(fk);
            // A stored oid list whose bean has left the PK cache is not answered from the cache;
            // the list stays null and the database is queried.
            if (oidList != null && !oidList.isEmpty())
            {
                Long lOid = oidList.get(0);
                if (lOid.longValue() != OID_NULL)
                {
                    UnitCategoryMappings obj = m_lhmPKCache.get(lOid);
                    if (obj != null)
                    {
                        Trace.logFine("UnitCategoryMappings:find from FindKey", " ----OID: { " +
                                lOid + " }");
                        obj = obj.trueCopy();
                        if (obj != null)
                        {
                            return obj;
                        }
                    }
                }
            }
            else
            {
                try
                {
                    if (m_lhmPKCache.getSize() < 6000)
                    {
                        lsUnitCategoryMappings = m_lhmPKCache.query(szWhere, oVars);
                        if (lsUnitCategoryMappings != null && !lsUnitCategoryMappings.isEmpty())
                        {
                            Trace.logFine("UnitCategoryMappings:find from Cache",
                                    " ----Cache Record Size: { " + lsUnitCategoryMappings.size() + " }");
                        }
                    }
                }
                catch (Exception ex)
                {
                    Trace.logError("UnitCategoryMappings.find from cache", ex.getMessage(), ex);
                }
            }
        }

        UnitCategoryMappings obj = null;
        try
        {
            if (lsUnitCategoryMappings == null || lsUnitCategoryMappings.isEmpty())
            {
                EntityManager em = tzm.getEntityManager();
                if (szWhere == null || szWhere.trim().length() == 0)
                {
                    query = em.createQuery("FROM UnitCategoryMappings");
                }
                else
                {
                    Map tp = convert(szWhere, oVars);
                    if (tp != null)
                    {
                        szWhere = String.valueOf(tp.get(0));
                        oVars = tp.get(1);
                    }
                    query = em.createQuery("FROM UnitCategoryMappings WHERE " + szWhere);
                }

                bindVars(query, oVars);
                query.setHint("org.hibernate.readonly", true);
                lsUnitCategoryMappings = query.getResultList();
            }

            for (Iterator iterator = lsUnitCategoryMappings.iterator(); iterator.hasNext();)
            {
                UnitCategoryMappings scannedRecord = (UnitCategoryMappings)iterator.next();
                obj = populateBean(scannedRecord);
                if (obj == null)
                {
                    obj = GlobalInjectService
                            .getService(UnitCategoryMappings.class);
                }
                else
                {
                    if (obj.transaction == null)
                    {
                        obj.transaction = GlobalInjectService
                                .getService(TransactionManager.class);
                    }
                }
                // SKIP_CONTINUE moves to the next row and SKIP_STOP ends with null; any other
                // code, both KEEP codes included, returns this bean.
                if (filter != null)
                {
                    int nFilter = filter.filter(obj);
                    if (nFilter == FILTER_SKIP_CONTINUE)
                    {
                        continue;
                    }
                    if (nFilter == FILTER_SKIP_STOP)
                    {
                        return null;
                    }
                }

                Long lOid = new Long(obj.getOid());
                oidList = new ArrayList<Long>();
                oidList.add(lOid);
                // Caching a one-element oid list under the Single key lets a repeat call with the
                // same key return straight from the PK cache.
                if (dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() &&
                        filter == null)
                {
                    m_lhmFindCache.put(fk, oidList);
                }
                return obj.trueCopy();
            }
            // No kept row gives null, and nothing is cached.
            return null;
        }
        catch (Exception ex)
        {
            // Unlike findAll, every failure here is wrapped, SQLException included, and no
            // rollback is marked.
            throw new java.sql.SQLException("Error find( TransactionManager , String , Object ," +
                    " Filter ): " +
                    ex.getMessage(), ex);
        }
        finally
        {
        }
    }

    // Only the first row found for the unit is returned, or null if none.
    public static UnitCategoryMappings findByUnitId(TransactionManager tzm, long lForeignOid)
            throws SQLException
    {
        return find(tzm, WHERE_UNIT_ID, new Long(lForeignOid));
    }

    public static UnitCategoryMappings findByUnitId(long lForeignOid) throws SQLException
    {
        return find(WHERE_UNIT_ID, new Long(lForeignOid));
    }

    public static UnitCategoryMappings findByUnit(TransactionManager tzm, Unit oUnit)
            throws SQLException
    {
        return find(tzm, WHERE_UNIT_ID, new Object[] { new Long(oUnit == null ? OID_NULL : oUnit
                .getOid()) });
    }

    public static UnitCategoryMappings findByUnit(Unit oUnit) throws SQLException
    {
        return find(WHERE_UNIT_ID,
                new Object[] { new Long(oUnit == null ? OID_NULL : oUnit.getOid()) });
    }

    public static UnitCategoryMappings findByUnitAndCategory(TransactionManager tzm,
                                                             Unit oUnit, int nCategory)
            throws SQLException
    {
        return find(tzm, WHERE_UNIT_ID + " AND " + WHERE_CATEGORYID, new Object[] {
                new Long(oUnit == null ? OID_NULL : oUnit.getOid()), new Integer(nCategory) });
    }

    public static UnitCategoryMappings findByUnitAndCategory(Unit oUnit, int nCategory)
            throws SQLException
    {
        return find(WHERE_UNIT_ID + " AND " + WHERE_CATEGORYID, new Object[] {
                new Long(oUnit == null ? OID_NULL : oUnit.getOid()), new Integer(nCategory) });
    }

    // Counts every row on the given manager.
    public static int count(TransactionManager tzm) throws SQLException
    {
        return count(tzm, null, null);
    }

    public static int count() throws SQLException
    {
        return count(null, null);
    }

    public static int count(String szWhere, Object oVars) throws SQLException
    {
        return count(tranz, szWhere, oVars);
    }

    // Counts rows matching szWhere. When the caches are usable, a clean find-key entry answers
    // with its list size. Otherwise the PK cache is queried while it holds under 6000 beans, and
    // its oids are stored under the key before the size is returned. Failing both, SELECT COUNT(*)
    // runs on tzm.
    public static int count(TransactionManager tzm, String szWhere, Object oVars)
            throws SQLException
    {
        Query query = null;
        List queryResult = null;
        List<Long> oidList = null;
        List<UnitCategoryMappings> lsUnitCategoryMappings = null;
        int recordCount = 0;

        // The key is built with no filter and the Multiple kind, the same arguments an unfiltered
        // findAll uses for its key.
        FindKey fk = new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Multiple);
        if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() &&
                m_lhmPKCache.getSize() > 0)
        {
            FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
            if (ofk != null && !ofk.isMultiFindKeyDirty())
            {
                oidList = m_lhmFindCache.get(ofk);
                if (oidList != null && !oidList.isEmpty())
                {
                    Trace.logFine("UnitCategoryMappings:count from FindKey",
                            " ----Cache Record Size: { " + oidList.size() + " }");
                    return oidList.size();
                }
            }
            else if (m_lhmPKCache.getSize() < 6000)
            {
                try
                {
                    lsUnitCategoryMappings = m_lhmPKCache.query(szWhere, oVars);
                    if (lsUnitCategoryMappings != null && !lsUnitCategoryMappings.isEmpty())
                    {
                        oidList = new ArrayList<Long>(100);
                        for (UnitCategoryMappings item : lsUnitCategoryMappings)
                        {
                            oidList.add(item.getOid());
                        }
                        m_lhmFindCache.put(fk, oidList);
                        Trace.logFine("UnitCategoryMappings:count from Cache",
                                " ----Cache Record Size: { " + oidList.size() + " }");
                        return lsUnitCategoryMappings.size();
                    }
                }
                catch (Exception ex)
                {
                    Trace.logError("UnitCategoryMappings.:count from cache", ex.getMessage(), ex);
                }
            }
        }
        try
        {
            EntityManager em = tzm.getEntityManager();
            if (szWhere == null || szWhere.trim().length() == 0)
            {
                query = em.createQuery("SELECT COUNT(*) FROM UnitCategoryMappings");
            }
            else
            {
                Map tp = convert(szWhere, oVars);
                if (tp != null)
                {
                    szWhere = String.valueOf(tp.get(0));
                    oVars = tp.get(1);
                }
                query = em.createQuery("SELECT COUNT(*) FROM UnitCategoryMappings WHERE " +
                        szWhere);
            }

            bindVars(query, oVars);
            query.setHint("org.hibernate.readonly", true);
            queryResult = query.getResultList();
            if (queryResult != null && !queryResult.isEmpty())
            {
                // The count comes back as an object and is parsed through its text; a count above
                // Integer.MAX_VALUE fails to parse and is rethrown as SQLException.
                recordCount = Integer.parseInt(queryResult.get(0).toString());
            }
            return recordCount;
        }
        catch (Exception ex)
        {
            if (ex instanceof java.sql.SQLException ||
                    ex instanceof org.hibernate.StaleObjectStateException)
            {
                if (tzm.getRefNO() > 0)
                {
                    tzm.setRollbackOnly();
                }
                throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
            }
            else
            {
                throw new java.sql.SQLException("Error count( TransactionManager , String , " +
                        "Object ): " +
                        ex.getMessage(), ex);
            }
        }
        finally
        {
        }
    }

    // Counts the rows for one unit id, using the caches when they are usable.
    public static int countByUnitId(TransactionManager tzm, long lForeignOid) throws SQLException
    {
        return count(tzm, WHERE_UNIT_ID, new Long(lForeignOid));
    }

    public static int countByUnitId(long lForeignOid) throws SQLException
    {
        return count(WHERE_UNIT_ID, new Long(lForeignOid));
    }

    public static int countByUnit(TransactionManager tzm, Unit oUnit) throws SQLException
    {
        return count(tzm, WHERE_UNIT_ID,
                new Object[] { new Long(oUnit == null ? OID_NULL : oUnit.getOid()) });
    }

    public static int countByUnit(Unit oUnit) throws SQLException
    {
        return count(WHERE_UNIT_ID,
                new Object[] { new Long(oUnit == null ? OID_NULL : oUnit.getOid()) });
    }

    public static int countByUnitAndCategory(TransactionManager tzm, Unit oUnit, int nCategory)
            throws SQLException
    {
        return count(tzm, WHERE_UNIT_ID + " AND " + WHERE_CATEGORYID,
                new Object[] { new Long(oUnit == null ? OID_NULL : oUnit.getOid()),
                        new Integer(nCategory) });
    }

    public static int countByUnitAndCategory(Unit oUnit, int nCategory) throws SQLException
    {
        return count(WHERE_UNIT_ID + " AND " + WHERE_CATEGORYID,
                new Object[] { new Long(oUnit == null ? OID_NULL : oUnit.getOid()),
                        new Integer(nCategory) });
    }

    // Brackets delete(tzm, lOid) in begin and end on the static manager, marking rollback on
    // failure.
    public static int delete(long lOid) throws SQLException
    {
        try
        {
            tranz.begin();
            return delete(tranz, lOid);
        }
        catch (Exception ex)
        {
            tranz.setRollbackOnly();
            if (ex instanceof java.sql.SQLException)
            {
                throw (java.sql.SQLException)ex;
            }
            else
            {
                throw new java.sql.SQLException("Error delete OID: { " + lOid + " } " +
                        ex.getMessage(), ex);
            }
        }
        finally
        {
            tranz.end();
        }
    }

    // Loads a copy by oid and deletes through it; returns 0 when no row has the oid.
    public static int delete(TransactionManager tzm, long lOid) throws SQLException
    {
        UnitCategoryMappings dbBean = find(tzm, lOid);
        if (dbBean != null)
        {
            return dbBean.delete(tzm);
        }
        else
        {
            return 0;
        }
    }

    // Runs deleteAll(tzm, ...) between begin and end on the static manager, marking rollback on
    // failure.
    public static int deleteAll(String szWhere, Object oVars) throws SQLException
    {
        try
        {
            tranz.begin();
            return deleteAll(tranz, szWhere, oVars);
        }
        catch (Exception ex)
        {
            tranz.setRollbackOnly();
            if (ex instanceof java.sql.SQLException)
            {
                throw (java.sql.SQLException)ex;
            }
            else
            {
                throw new java.sql.SQLException("Error deleteAll:: " + ex.getMessage(), ex);
            }
        }
        finally
        {
            tranz.end();
        }
    }

    // Deletes every matching row by running findAll with a filter that deletes each bean and skips
    // it. The whole pass is retried while SQL state ZZF19 is raised and no transaction is open.
    // Inside an open transaction findAll has already marked rollback, so the error is rethrown.
    // The count keeps growing across retries, so the total includes rows deleted before the retry.
    public static int deleteAll(TransactionManager tzm, String szWhere, Object oVars)
            throws SQLException
    {
        // The filter deletes each bean through tzm, counts it and returns SKIP_CONTINUE, so
        // findAll's list stays empty and the result is read from the filter.
        DeletionFilter df = new DeletionFilter(tzm);
        while (true)
        {
            try
            {
                findAll(tzm, szWhere, oVars, df);
            }
            catch (SQLException sqle)
            {
                // SQL state ZZF19 causes the whole findAll pass to run again when no transaction
                // is open.
                if ("ZZF19".equals(sqle.getSQLState()) && tzm.getRefNO() == 0)
                {
                    continue;
                }
                else
                {
                    throw sqle;
                }
            }
            finally
            {
            }
            break;
        }
        return df.getCount();
    }

    // Deletes every row through the given manager.
    public static int deleteAll(TransactionManager tzm) throws SQLException
    {
        return deleteAll(tzm, null, null);
    }

    // A null where and null values delete every row.
    public static int deleteAll() throws SQLException
    {
        return deleteAll(null, null);
    }

    // Deletes all mappings of one unit and returns how many were deleted.
    public static int deleteAllByUnitId(TransactionManager tzm, long lForeignOid)
            throws SQLException
    {
        return deleteAll(tzm, WHERE_UNIT_ID, new Long(lForeignOid));
    }

    public static int deleteAllByUnitId(long lForeignOid) throws SQLException
    {
        return deleteAll(WHERE_UNIT_ID, new Long(lForeignOid));
    }

    // A null unit deletes rows whose unit id is OID_NULL.
    public static int deleteAllByUnit(TransactionManager tzm, Unit oUnit) throws SQLException
    {
        return deleteAll(tzm, WHERE_UNIT_ID,
                new Object[] { new Long(oUnit == null ? OID_NULL : oUnit.getOid()) });
    }

    public static int deleteAllByUnit(Unit oUnit) throws SQLException
    {
        return deleteAll(WHERE_UNIT_ID,
                new Object[] { new Long(oUnit == null ? OID_NULL : oUnit.getOid()) });
    }

    public static int deleteAllByUnitAndCategory(TransactionManager tzm,
                                                 Unit oUnit,
                                                 int nCategory) throws SQLException
    {
        return deleteAll(tzm, WHERE_UNIT_ID + " AND " + WHERE_CATEGORYID, new Object[] {
                new Long(oUnit == null ? OID_NULL : oUnit.getOid()), new Integer(nCategory) });
    }

    public static int deleteAllByUnitAndCategory(Unit oUnit, int nCategory) throws SQLException
    {
        return deleteAll(WHERE_UNIT_ID + " AND " + WHERE_CATEGORYID, new Object[] {
                new Long(oUnit == null ? OID_NULL : oUnit.getOid()), new Integer(nCategory) });
    }

    // Applies a model event for one bean to the caches, then clears the affected Unit reverse-key
    // caches and notifies listeners. Cache updates happen only when dbEvent is PerformReload or
    // Initialized and the oid is set; the Unit invalidation and the listener notice happen for
    // every event.
    public static void invalidate(CRUDEventType szEvent, DbBean modelBean)
    {

        UnitCategoryMappings mUnitCategoryMappingsbean = (UnitCategoryMappings)modelBean;
        // A bean arriving without a manager gets one from GlobalInjectService, as found beans do.
        if (mUnitCategoryMappingsbean.transaction == null)
        {
            mUnitCategoryMappingsbean.transaction = GlobalInjectService
                    .getService(TransactionManager.class);

        }

        // The bean held in the PK cache before this event, used to find a previous unit.
        UnitCategoryMappings cachedBean = m_lhmPKCache.get(mUnitCategoryMappingsbean.getOid());

        // Update Cache
        switch (AbstractUnitCategoryMappings.dbEvent)
        {
        case PerformReload:
        case Initialized:
            if (mUnitCategoryMappingsbean != null)
            {
                long lOid = mUnitCategoryMappingsbean.getOid();
                if (lOid != OID_NULL)
                {
                    switch (szEvent)
                    {
                    // put comes before the find-key notice, so the PK cache already holds the
                    // bean. remove then add keeps one entry per oid in the unit's list, since
                    // equals compares oids.
                    case INSERT:
                        m_lhmPKCache.put(lOid, mUnitCategoryMappingsbean);
                        m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                        List ls = m_lhmFKUnitCache.get(mUnitCategoryMappingsbean.getUnitId());
                        if (ls != null)
                        {
                            ls.remove(mUnitCategoryMappingsbean);
                            ls.add(mUnitCategoryMappingsbean);
                        }
                        else
                        {
                            ls = new ArrayList(2);
                            ls.add(mUnitCategoryMappingsbean);
                            m_lhmFKUnitCache.put(mUnitCategoryMappingsbean.getUnitId(), ls);
                        }
                        break;
                    // The previous unit's list loses the bean, then the current unit's list gets
                    // it. For a bean moved from unit 7 to unit 9, cachedBean reports 7, so list 7
                    // drops it and list 9 gains it. If the current unit has no list, the error is
                    // logged and the bean joins no list.
                    case UPDATE:
                        m_lhmPKCache.remove(lOid);
                        m_lhmPKCache.put(lOid, mUnitCategoryMappingsbean);
                        m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                        if (cachedBean != null)
                        {
                            ls = m_lhmFKUnitCache.get(cachedBean.getUnitId());
                            if (ls != null)
                            {
                                ls.remove(mUnitCategoryMappingsbean);
                            }
                        }
                        ls = m_lhmFKUnitCache.get(mUnitCategoryMappingsbean.getUnitId());
                        if (ls != null)
                        {
                            ls.remove(mUnitCategoryMappingsbean);
                            ls.add(mUnitCategoryMappingsbean);
                        }
                        else
                        {
                            Trace.logError("UnitCategoryMappings:invalidate", "Update hashmap error");
                        }
                        break;
                    // The find-key notice goes out while the bean is still in the PK cache, which
                    // is passed along, and the removal follows.
                    case DELETE:
                        m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                        m_lhmPKCache.remove(lOid);
                        ls = m_lhmFKUnitCache.get(mUnitCategoryMappingsbean.getUnitId());
                        if (ls != null)
                        {
                            ls.remove(mUnitCategoryMappingsbean);
                        }
                        break;
                    }
                }
            }
            break;
        // Other phases, such as snapshot or incremental loading, leave the caches untouched.
        default:
            break;
        }

        long bdOid = 0;
        long bdOldUnitUnitCategoryMappingsOid = 0;
        long bdNewUnitUnitCategoryMappingsOid = 0;

        bdOid = mUnitCategoryMappingsbean.getOid();
        Long l = new Long(bdOid);

        Trace.logFine("UnitCategoryMappings:invalidate", "Model Events {" + szEvent.name() + "} , " +
                "OID {" + l + "}, Cache Size {" + m_lhmPKCache.getSize() + "}");
        // cachedBean is the bean cached before this event, so a bean that moved units has both its
        // previous and its new unit's reverse-key cache invalidated.
        bdOldUnitUnitCategoryMappingsOid = cachedBean == null ? mUnitCategoryMappingsbean
                .getUnitId() : cachedBean.getUnitId();
        bdNewUnitUnitCategoryMappingsOid = mUnitCategoryMappingsbean.getUnitId();

        // The old unit's reverse-key cache is always cleared, and the new unit's only when it
        // differs, so an unchanged unit is cleared once.
        Unit.invalidateCachedRFKUnitCategoryMappings(bdOldUnitUnitCategoryMappingsOid);
        if (bdOldUnitUnitCategoryMappingsOid != bdNewUnitUnitCategoryMappingsOid)
        {
            Unit.invalidateCachedRFKUnitCategoryMappings(bdNewUnitUnitCategoryMappingsOid);
        }
        // propogate to listeners
        ModelEventPropogater.propogate(m_alListeners, UnitCategoryMappings.class, bdOid,
                szEvent.name());
    }

    // Binds values to numbered parameters 1, 2, ... in order, converting each by type: Boolean to
    // the BYTE_TRUE or BYTE_FALSE byte, Date to epoch milliseconds, DbBean to its oid, and
    // unlisted types to toString(). A null oVars binds nothing.
    private static void bindVars(Query qy, Object oVars) throws SQLException
    {
        if (oVars == null)
        {
            return;
        }

        /**
         * A single value may be passed without wrapping it into an Object[].
         */
        Object[] aoVars;
        if (oVars instanceof Object[])
        {
            aoVars = (Object[])oVars;
        }
        else
        {
            aoVars = new Object[] { oVars };
        }

        for (int nIdx = 0; nIdx < aoVars.length; ++nIdx)
        {
            Object object = aoVars[nIdx];
            if (object == null)
            {
                qy.setParameter(nIdx + 1, java.sql.Types.VARCHAR);
            }
            else if (object instanceof Long)
            {
                qy.setParameter(nIdx + 1, ((Long)object).longValue());
            }
            else if (object instanceof Integer)
            {
                qy.setParameter(nIdx + 1, ((Integer)object).intValue());
            }
            else if (object instanceof Float)
            {
                qy.setParameter(nIdx + 1, ((Float)object).floatValue());
            }
            else if (object instanceof Double)
            {
                qy.setParameter(nIdx + 1, ((Double)object).doubleValue());
            }
            else if (object instanceof Byte)
            {
                qy.setParameter(nIdx + 1, ((Byte)object).byteValue());
            }
            else if (object instanceof Short)
            {
                qy.setParameter(nIdx + 1, ((Short)object).shortValue());
            }
            else if (object instanceof Boolean)
            {
                qy.setParameter(nIdx + 1, (((Boolean)object).booleanValue())? BYTE_TRUE: BYTE_FALSE);
            }
            else if (object instanceof java.math.BigDecimal)
            {
                qy.setParameter(nIdx + 1, (java.math.BigDecimal)object);
            }
            else if (object instanceof byte[])
            {
                qy.setParameter(nIdx + 1, (byte[])object);
            }
            else if (object instanceof Date)
            {
                qy.setParameter(nIdx + 1, ((Date)object).getTime());
            }
            else if (object instanceof DbBean)
            {
                qy.setParameter(nIdx + 1, ((DbBean)object).getOid());
            }
            else
            {
                qy.setParameter(nIdx + 1, object.toString());
            }
        }
    }

    // Rewrites a where clause with plain '?' placeholders into JPQL numbered ones, turning '= ?'
    // with a null value into 'is null' and dropping that value. Example: 'm_lUnitId = ? AND
    // m_nCategoryId = ?' with {5, null} gives '  m_lUnitId = ?1  AND m_nCategoryId  is null ' and
    // values {5}. The returned map holds the new text under key 0 and the compacted value array
    // under key 1.
    private static Map convert(String sWhere, Object oVars)
    {

        if (oVars == null)
        {
            return null;
        }

        // Appending '/' after each '?' lets split("/") cut the text into one piece per
        // placeholder, each piece ending in '?'.
        sWhere = sWhere.replace("?", "?/");

        Object[] aoVars;
        if (oVars instanceof Object[])
        {
            aoVars = (Object[])oVars;
        }
        else
        {
            aoVars = new Object[] { oVars };
        }
        Map tp = new HashMap();
        int j = 0;
        String strWhere = "";
        String str = "  ";
        String lastStr = "";
        // A piece beyond the placeholders is trailing text such as an ORDER BY clause, and it is
        // appended after the rewritten pieces. Example: 'm_lUnitId = ? ORDER BY oid' with one
        // value splits into two pieces, and ' ORDER BY oid' is kept as lastStr.
        if (sWhere.split("/").length != aoVars.length) // Order by condition
        {
            lastStr = sWhere.split("/")[aoVars.length];
        }

        for (int nIdx = 0; nIdx < aoVars.length; ++nIdx)
        {
            Object object = aoVars[nIdx];
            strWhere = sWhere.split("/")[nIdx];
            if (object == null)
            {
                str = str + strWhere.replace("= ?", " is null ");
            }
            else
            {
                // j counts only non-null values, so numbering stays contiguous: with a null first
                // value, the second value becomes ?1.
                str = str + strWhere + (j + 1) + " ";
                tp.put(j, object);
                j++;
            }
        }
        aoVars = new Object[tp.size()];
        for (int k = 0; k < tp.size(); k++)
        {
            aoVars[k] = tp.get(k);
        }

        Map returnObj = new HashMap();
        returnObj.put(0, str + lastStr);
        returnObj.put(1, aoVars);
        return returnObj;
    }

    // Fills this bean from an object row, reading positions 1 to 3 as oid, unit id and category
    // id; position 0 is not read. Null unit and category cells become OID_NULL and -1.
    protected void generateBean(AbstractUnitCategoryMappings objBean, Object[] row)
            throws SQLException
    {
        m_lOid = Long.parseLong(row[1].toString());
        m_lUnitId = null == row[2] ? OID_NULL : Long.parseLong(row[2].toString());
        m_nCategoryId = null == row[3] ? -1 : Integer.parseInt(row[3].toString());
    }

    // Replaces a null unit id with OID_NULL and a null category id with -1, through reflection on
    // the fields declared in AbstractUnitCategoryMappings, changing tb in place. Lookup or access
    // failures are logged and tb is still returned; a null tb returns null.
    protected static UnitCategoryMappings populateBean(UnitCategoryMappings tb)
    {

        Field fieldBeanProperty = null;

        if (null == tb)
        {
            return null;
        }
        try
        {

            fieldBeanProperty = AbstractUnitCategoryMappings.class.getDeclaredField("m_lUnitId");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb))
            {
                Long l = OID_NULL;
                fieldBeanProperty.set(tb, l);
            }

            fieldBeanProperty =
                    AbstractUnitCategoryMappings.class.getDeclaredField("m_nCategoryId");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb))
            {
                Integer i = -1;
                fieldBeanProperty.set(tb, i);
            }

        }
        catch (NoSuchFieldException nsfe)
        {
            Trace.logError("UnitCategoryMappings.populateBean", "Field name invalid, " +
                    nsfe.getMessage(), nsfe);
        }
        catch (IllegalAccessException iae)
        {
            Trace.logError("UnitCategoryMappings.populateBean", "Access issue, " +
                    iae.getMessage(), iae);
        }

        return tb;
    }

    // Clones this bean through clone() and returns null if cloning is refused; find and findAll
    // hand out these copies instead of cached instances.
    @Override
    public UnitCategoryMappings trueCopy()
    {
        try
        {
            AbstractUnitCategoryMappings dbBean = (AbstractUnitCategoryMappings)clone();
            return (UnitCategoryMappings)dbBean;
        }
        catch (CloneNotSupportedException cnse)
        {
            return null;
        }
    }

    // Ignores null and any listener already present, comparing by equals.
    public static void addModelListener(ModelListener ml)
    {
        synchronized (m_alListeners)
        {
            if (ml != null && !m_alListeners.contains(ml))
            {
                m_alListeners.add(ml);
            }
        }
    }

    public static void removeModelListener(ModelListener ml)
    {
        synchronized (m_alListeners)
        {
            m_alListeners.remove(ml);
        }
    }

    @Override
    public String toString()
    {
        return "UnitCategoryMappings[" + m_lOid + "]";
    }

    // Saved beans hash by their oid truncated to int; for example, oid 5000000000 hashes to
    // 705032704. Unsaved beans use the inherited hash, in line with equals treating them as
    // distinct unless identical.
    @Override
    public int hashCode()
    {
        if (m_lOid == OID_NULL)
        {
            return super.hashCode();
        }
        return (int)m_lOid;
    }

    // Equality is by oid only, and two different unsaved beans (oid OID_NULL) are never equal.
    // This lets a bean be removed from the per-unit lists by oid.
    @Override
    public boolean equals(Object object)
    {
        if (object == null || !(object instanceof AbstractUnitCategoryMappings))
        {
            return false;
        }
        long lOid = ((AbstractUnitCategoryMappings)object).m_lOid;
        return object == this || (lOid == m_lOid && lOid != OID_NULL);
    }

    // Called once per loaded bean by find and findAll, and returns one of the FILTER_ codes.
    public static interface Filter extends BaseFilter
    {
        public int filter(UnitCategoryMappings bean) throws SQLException;
    }

    // Equality depends on the filter class, its paging values and the current thread's user.
    // QueryFilters of one user share a FindKey cache entry only when class and paging values match.
    public abstract static class QueryFilter implements Filter
    {
        /**
         * Together with maxResult, it takes part in hashCode and equals, so QueryFilters with
         * different paging values get different find-key entries.
         */
        private int firstResult;

        private int maxResult;

        @Override
        public int hashCode()
        {
            // Sums the class name hash, the thread user's hash and the paging values weighted by
            // 31 and 961; for firstResult 10 and maxResult 50, the paging part is 310 + 48050 =
            // 48360.
            return getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;
        }

        @Override
        public boolean equals(Object obj)
        {
            return obj != null && getClass() == obj.getClass() && this.hashCode() == obj.hashCode()
                    && firstResult == ((QueryFilter) obj).firstResult && maxResult == ((QueryFilter) obj).maxResult;
        }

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

    // Deletes each bean it is given through the stored manager, counts it, and tells findAll to
    // skip it and continue. Because it is not a QueryFilter, findAll always reads from the
    // database when it is used.
    private static class DeletionFilter implements Filter
    {
        private TransactionManager m_conn;

        private int m_nCnt;

        private DeletionFilter(TransactionManager conn)
        {
            m_conn = conn;
        }

        @Override
        public int filter(UnitCategoryMappings bean) throws SQLException
        {
            bean.delete(m_conn);
            m_nCnt++;
            return FILTER_SKIP_CONTINUE;
        }

        public int getCount()
        {
            return m_nCnt;
        }
    }

    // Clears the PK cache and reloads every row with findAll; with the PK cache now empty, findAll
    // skips its cache lookups and queries the database. On PerformReload each bean goes through
    // invalidate as an INSERT. On PerformInitialize the beans are bulk-loaded and the unit map is
    // rebuilt from scratch. SQL failures are logged, not thrown.
    public static void loadData(DBEventType event) // load records into cache.
    {
        try
        {
            m_lhmPKCache.clear();
            int resultSize = 0;
            List<UnitCategoryMappings> listElement = findAll();
            if (listElement != null && !listElement.isEmpty())
            {
                resultSize = listElement.size();
                switch (event)
                {
                case PerformReload:
                    for (UnitCategoryMappings item : listElement)
                    {
                        try
                        {
                            // A failure for one bean is logged, and the remaining beans still
                            // load.
                            invalidate(CRUDEventType.INSERT, item);
                        }
                        catch (Exception ex)
                        {
                            Trace.logError("UnitCategoryMappings.loadData", "Invalidate Element", ex);
                        }
                    }
                    break;
                case PerformInitialize:
                    m_lhmPKCache.putValues(listElement);
                    m_lhmFKUnitCache.clear();
                    List<UnitCategoryMappings> unitList = null;
                    for (UnitCategoryMappings item : listElement)
                    {
                        unitList = m_lhmFKUnitCache.get(item.getUnitId());
                        if (unitList != null)
                        {
                            unitList.add(item);
                        }
                        else
                        {
                            unitList = new ArrayList<UnitCategoryMappings>(8);
                            unitList.add(item);
                            m_lhmFKUnitCache.put(item.getUnitId(), unitList);
                        }
                    }
                    break;
                }
            }
            Trace.logInfo("UnitCategoryMappings.loadData", "Records in DB { " + resultSize +
                    " }, Records in cache { " + m_lhmPKCache.getSize() + " }");
        }
        catch (SQLException e)
        {
            Trace.logError("UnitCategoryMappings", "Can not load data! " + e);
        }
    }

    // Empties the PK and find-key caches and leaves the unit map as it is.
    public static void cleanUpCache()
    {
        m_lhmPKCache.clear();
        m_lhmFindCache.clear();
    }

    @Override
    public Class<? extends DbBean> getDomainClass()
    {
        return AbstractUnitCategoryMappings.class;
    }

    // Returns the static manager, not the instance transaction field that save and delete use.
    @Override
    public TransactionManager getTransaction()
    {
        return tranz;
    }

    // Records the new phase in dbEvent and switches the caches: disabled, with the unit map
    // cleared, before a snapshot or incremental load, and enabled again once it ends or the model
    // is Initialized. Other events change only dbEvent.
    public static void fireDBChangeEvent(DBEventType eventName)
    {
        dbEvent = eventName;
        // enable or disable the caches for the event
        switch (dbEvent)
        {
        case Initialized:
            m_lhmPKCache.disable(false);
            m_lhmFindCache.disable(false);
            break;
        case PreSnapshot:
        case PreIncremental:
            m_lhmPKCache.disable(true);
            m_lhmFindCache.disable(true);
            m_lhmFKUnitCache.clear();
            break;
        case PostSnapshot:
        case PostIncremental:
            m_lhmPKCache.disable(false);
            m_lhmFindCache.disable(false);
            break;
        default:
            break;
        }
    }

    // Checks the PK cache directly, without the dbEvent and enabled checks that find applies.
    public static boolean isUnitCategoryMappingsInCache(long lOid)
    {
        return m_lhmPKCache.get(lOid) != null;
    }

    // True while the PK cache is enabled, as switched by fireDBChangeEvent.
    public static boolean isPKCacheEnabled()
    {
        return !m_lhmPKCache.isDisabled();
    }

}
