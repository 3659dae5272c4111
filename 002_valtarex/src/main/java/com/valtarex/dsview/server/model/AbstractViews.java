/*
 * Persists and queries view records of one table through JPA, with two static caches in front: one
 * maps an oid to a cached bean, the other maps a query key (where text, values, filter) to the
 * oids that query returned. Instance methods save or delete one bean and read its view-type
 * mappings. Static find, findAll, count and deleteAll answer from the caches or run JPQL built
 * from a where fragment, with convert and bindVars turning the values into numbered parameters.
 * Cache reads and find-key writes happen only while the shared dbEvent equals Initialized and the
 * caches are enabled; fireDBChangeEvent, loadData and invalidate move that state and keep both
 * caches in step with inserts, updates and deletes. The no-argument wrappers use the injected
 * static or per-instance TransactionManager and pair begin with end in a finally block.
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
 * Mapped as an entity with a string discriminator column of up to 20 characters, where rows of
 * this class carry the value AbstractViews; ModelBeanJPAListener receives its JPA lifecycle
 * callbacks.
 */
@Entity()
@EntityListeners(ModelBeanJPAListener.class)
@Table(name = "AVOCENTDATABASE.Views")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue(value = "AbstractViews")
public abstract class AbstractViews extends BaseModelBean {
    /**
     * Filled by Guice static injection. The static wrappers (find, findAll, count, delete,
     * deleteAll) and getTransaction use it, so those calls need that injection to have run first.
     */
    @Inject
    protected static TransactionManager tranz;
    /**
     * Per-instance manager used by save(), delete() and getViewTypeMapping(). Beans built from
     * query results arrive with it null, which is why find, findAll and invalidate fill it from
     * GlobalInjectService when it is missing.
     */
    @Transient
    @Inject
    protected TransactionManager transaction;
    /**
     * Oid of a bean that has not been inserted yet. The code compares against the literal -1L, and
     * copy() and the id generator's unsaved-value use the same number.
     */
    public static final long OID_NULL = -1L;
    /**
     * Flags are stored as bytes where 0 means true and -1 means false. Every flag field starts at
     * -1, so a new bean reports false from each is* getter until a setter stores 0.
     */
    private static final byte BYTE_TRUE = 0;
    private static final byte BYTE_FALSE = -1;
    /**
     * Model listeners that invalidate hands to ModelEventPropogater; addModelListener and
     * removeModelListener lock on this list.
     */
    private static final ArrayList m_alListeners;
    /**
     * True only when Views declares no instance fields, as worked out in the static block.
     */
    private static final boolean POOL_BEANS;
    /**
     * Enforced by setName and again by save(TransactionManager); a 65-character name, for example,
     * is rejected.
     */
    public static final int MAX_LENGTH_NAME = 64;
    public static final int MAX_LENGTH_NAMERESOURCE = 1024;
    public static final String SQL_LASTMODIFIED = "m_lLastModified";
    public static final String SQL_OID = "oid";
    public static final String SQL_NAME = "m_szName";
    public static final String SQL_NAMERESOURCE = "m_szNameResource";
    public static final String SQL_DISPLAY = "m_byDisplay";
    public static final String SQL_PRIORITY = "m_nPriority";
    public static final String SQL_AVCTTREEVIEW = "m_byAvctTreeView";
    public static final String SQL_AVCTSCAN = "m_byAvctScan";
    public static final String SQL_AVCTTOPOLOGY = "m_byAvctTopology";
    public static final String SQL_AVCTOPERATIONS = "m_byAvctOperations";
    public static final String SQL_AVCTADD = "m_byAvctAdd";
    public static final String SQL_AVCTDELETE = "m_byAvctDelete";
    public static final String SQL_AVCTRIGHTS = "m_byAvctRights";
    /**
     * The where fragments name entity fields (m_szName, not the column name) because findAll, find
     * and count append the text to a JPQL "FROM Views WHERE" query. Each ? is renumbered by
     * convert before binding.
     */
    public static final String WHERE_LASTMODIFIED_AFTER = "m_lLastModified > ?";
    public static final String WHERE_LASTMODIFIED_BEFORE = "m_lLastModified < ?";
    public static final String WHERE_LASTMODIFIED = "m_lLastModified = ?";
    public static final String WHERE_OID = "m_lOid = ?";
    public static final String WHERE_NAME_BEFORE = "m_szName < ?";
    public static final String WHERE_NAME_AFTER = "m_szName > ?";
    public static final String WHERE_NAME_CASEINSENSITIVE = "m_szName = ?";
    public static final String WHERE_NAME = "m_szName = ?";
    public static final String WHERE_NAME_RESOURCE_BEFORE = "m_szNameResource < ?";
    public static final String WHERE_NAMERESOURCE_AFTER = "m_szNameResource > ?";
    public static final String WHERE_NAMERESOURCE_CASEINSENSITIVE = "m_szNameResource = ?";
    public static final String WHERE_NAMERESOURCE = "m_szNameResource = ?";
    public static final String WHERE_DISPLAY = "m_byDisplay = ?";
    public static final String WHERE_PRIORITY_LESS_THAN = "m_nPriority < ?";
    public static final String WHERE_PRIORITY_GREATER_THAN = "m_nPriority > ?";
    public static final String WHERE_PRIORITY = "m_nPriority = ?";
    public static final String WHERE_AVCTTREEVIEW = "m_byAvctTreeView = ?";
    public static final String WHERE_AVCTSCAN = "m_byAvctScan = ?";
    public static final String WHERE_AVCTTOPOLOGY = "m_byAvctTopology = ?";
    public static final String WHERE_AVCTOPERATIONS = "m_byAvctOperations = ?";
    public static final String WHERE_AVCTADD = "m_byAvctAdd = ?";
    public static final String WHERE_AVCTDELETE = "m_byAvctDelete = ?";
    public static final String WHERE_AVCTRIGHTS = "m_byAvctRights = ?";
    /**
     * Maps an oid to its cached bean. find, findAll and count read it only while dbEvent is
     * Initialized and the cache is enabled and non-empty; invalidate and loadData fill it.
     */
    private static DSViewLinkedCacheV2<Long, Views> m_lhmPKCache;
    /**
     * Maps a query key to the list of oids that query returned. A hit is resolved through
     * m_lhmPKCache, so each remembered oid must still be present there for the hit to be used.
     */
    private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;
    /**
     * One-element holder for the cached ViewTypeMapping copies of this bean; slot 0 holding null
     * means not loaded. invalidateCachedRFKViewTypeMapping clears the slot on the cached instance.
     */
    @Transient
    private volatile List[] m_lRFKCacheViewTypeMapping = new List[1];
    /**
     * Assigned from the database sequence by the generator on persist. The value -1 marks the bean
     * as unsaved, and save uses it to choose persist over merge.
     */
    @Id
    @GeneratedValue(generator = "dsviewSequenceGenerator")
    @GenericGenerator(name = "dsviewSequenceGenerator", strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator", parameters = {
            @Parameter(name = "sequence", value = "AVOCENTDATABASE.oid_seq"), @Parameter(name = "unsaved-value", value = "-1")})
    @Column(name = "oid")
    protected long m_lOid = -1L;
    /**
     * Milliseconds since the epoch. It is set when the bean is constructed, renewed by save on
     * each update, and exposed as a Date by getLastModified.
     */
    @Column(name = "timestamp")
    protected long m_lLastModified = System.currentTimeMillis();
    @Column(name = "name")
    protected String m_szName = null;
    @Column(name = "name_resource")
    protected String m_szNameResource = null;
    /**
     * Flag bytes default to -1 (false). populateBean also writes -1 into any that load as null, so
     * the is* getters can unbox them.
     */
    @Column(name = "display")
    protected Byte m_byDisplay = (byte) -1;
    /**
     * Defaults to -1 and is also set to -1 when it loads as null, so getPriority can unbox it.
     */
    @Column(name = "priority")
    protected Integer m_nPriority = -1;
    @Column(name = "avctTreeView")
    protected Byte m_byAvctTreeView = (byte) -1;
    @Column(name = "avctScan")
    protected Byte m_byAvctScan = (byte) -1;
    @Column(name = "avctTopology")
    protected Byte m_byAvctTopology = (byte) -1;
    @Column(name = "avctOperations")
    protected Byte m_byAvctOperations = (byte) -1;
    @Column(name = "avctAdd")
    protected Byte m_byAvctAdd = (byte) -1;
    @Column(name = "avctDelete")
    protected Byte m_byAvctDelete = (byte) -1;
    @Column(name = "avctRights")
    protected Byte m_byAvctRights = (byte) -1;
    /**
     * Return codes of Filter.filter. find and findAll test the literal numbers: 0 keeps the bean
     * and goes on, 1 keeps it and stops, 2 skips it and goes on, 3 skips it and stops.
     */
    public static final int FILTER_KEEP_CONTINUE = 0;
    public static final int FILTER_KEEP_STOP = 1;
    public static final int FILTER_SKIP_CONTINUE = 2;
    public static final int FILTER_SKIP_STOP = 3;

    public long getOid() {
        return this.m_lOid;
    }

    public void setOid(long lOid) {
        this.m_lOid = lOid;
    }

    /**
     * Builds a new Date on each call from the stored millisecond value.
     */
    public Date getLastModified() {
        return new Date(this.m_lLastModified);
    }

    public String getName() {
        return this.m_szName;
    }

    /**
     * Rejects null and any name longer than MAX_LENGTH_NAME; an empty string is accepted.
     */
    public void setName(String szName) {
        if (szName == null) {
            throw new IllegalArgumentException("Name cannot be null.");
        } else if (szName != null && szName.length() > MAX_LENGTH_NAME) {
            throw new IllegalArgumentException("Name too long. May only be 64 characters long.");
        } else {
            this.m_szName = szName;
        }
    }

    public String getNameResource() {
        return this.m_szNameResource;
    }

    /**
     * Rejects null and any text longer than MAX_LENGTH_NAMERESOURCE, the same rule that save
     * checks again.
     */
    public void setNameResource(String szNameResource) {
        if (szNameResource == null) {
            throw new IllegalArgumentException("NameResource cannot be null.");
        } else if (szNameResource != null && szNameResource.length() > MAX_LENGTH_NAMERESOURCE) {
            throw new IllegalArgumentException("NameResource too long. May only be 1024 characters long.");
        } else {
            this.m_szNameResource = szNameResource;
        }
    }

    /**
     * True only when the stored byte is 0. The unboxing comparison needs a non-null field, which
     * the field defaults and populateBean provide.
     */
    public boolean isDisplay() {
        return this.m_byDisplay == BYTE_TRUE;
    }

    /**
     * true stores 0 and false stores -1, the same encoding bindVars uses for Boolean query values.
     */
    public void setDisplay(boolean bDisplay) {
        this.m_byDisplay = bDisplay ? BYTE_TRUE : BYTE_FALSE;
    }

    public int getPriority() {
        return this.m_nPriority;
    }

    public void setPriority(int nPriority) {
        this.m_nPriority = nPriority;
    }

    public boolean isAvctTreeView() {
        return this.m_byAvctTreeView == BYTE_TRUE;
    }

    public void setAvctTreeView(boolean bAvctTreeView) {
        this.m_byAvctTreeView = bAvctTreeView ? BYTE_TRUE : BYTE_FALSE;
    }

    public boolean isAvctScan() {
        return this.m_byAvctScan == BYTE_TRUE;
    }

    public void setAvctScan(boolean bAvctScan) {
        this.m_byAvctScan = bAvctScan ? BYTE_TRUE : BYTE_FALSE;
    }

    public boolean isAvctTopology() {
        return this.m_byAvctTopology == BYTE_TRUE;
    }

    public void setAvctTopology(boolean bAvctTopology) {
        this.m_byAvctTopology = bAvctTopology ? BYTE_TRUE : BYTE_FALSE;
    }

    public boolean isAvctOperations() {
        return this.m_byAvctOperations == BYTE_TRUE;
    }

    public void setAvctOperations(boolean bAvctOperations) {
        this.m_byAvctOperations = bAvctOperations ? BYTE_TRUE : BYTE_FALSE;
    }

    public boolean isAvctAdd() {
        return this.m_byAvctAdd == BYTE_TRUE;
    }

    public void setAvctAdd(boolean bAvctAdd) {
        this.m_byAvctAdd = bAvctAdd ? BYTE_TRUE : BYTE_FALSE;
    }

    public boolean isAvctDelete() {
        return this.m_byAvctDelete == BYTE_TRUE;
    }

    public void setAvctDelete(boolean bAvctDelete) {
        this.m_byAvctDelete = bAvctDelete ? BYTE_TRUE : BYTE_FALSE;
    }

    public boolean isAvctRights() {
        return this.m_byAvctRights == BYTE_TRUE;
    }

    public void setAvctRights(boolean bAvctRights) {
        this.m_byAvctRights = bAvctRights ? BYTE_TRUE : BYTE_FALSE;
    }

    /**
     * Uses the bean's own transaction manager and rewraps any non-SQL exception as an SQLException
     * that carries the original as its cause.
     */
    public List getViewTypeMapping() throws SQLException {
        try {
            return this.getViewTypeMapping(this.transaction);
        } catch (Exception ex) {
            if (!(ex instanceof SQLException)) throw new SQLException("Error getViewTypeMapping: " + ex.getMessage(), ex);
            throw (SQLException) ex;
        }
    }

    /**
     * When slot 0 holds a non-empty list, returns fresh copies of that list. Otherwise it queries
     * the ViewTypeMapping rows whose m_lViewsId equals this oid, stores copies of them in slot 0
     * and returns the queried list itself. An empty result is stored as an empty list, which
     * counts as not loaded, so the next call queries again.
     */
    public List getViewTypeMapping(TransactionManager tzm) throws SQLException {
        if (this.m_lRFKCacheViewTypeMapping[0] != null && !this.m_lRFKCacheViewTypeMapping[0].isEmpty()) {
            ArrayList nl = new ArrayList(this.m_lRFKCacheViewTypeMapping[0].size());
            Iterator it = this.m_lRFKCacheViewTypeMapping[0].iterator();

            while (it.hasNext()) {
                ViewTypeMapping item = (ViewTypeMapping) it.next();
                nl.add(item.trueCopy());
            }

            return nl;
        } else {
            List l = ViewTypeMapping.findAll(tzm, "m_lViewsId = ?", new Long(this.m_lOid));
            if (l.size() >= 0) {
                ArrayList nl = new ArrayList(l.size());
                Iterator it = l.iterator();

                while (it.hasNext()) {
                    ViewTypeMapping item = (ViewTypeMapping) it.next();
                    nl.add(item.trueCopy());
                }

                this.m_lRFKCacheViewTypeMapping[0] = nl;
            }

            return l;
        }
    }

    /**
     * Opens a transaction on the bean's manager around save(tzm). On failure the transaction is
     * marked rollback-only and the error is rethrown as an SQLException; end() runs in every case.
     */
    public void save() throws SQLException {
        try {
            this.transaction.begin();
            this.save(this.transaction);
        } catch (Exception ex) {
            this.transaction.setRollbackOnly();
            if (!(ex instanceof SQLException)) throw new SQLException("Error save: " + ex.getMessage(), ex);
            throw (SQLException) ex;
        } finally {
            this.transaction.end();
        }

    }

    /**
     * Repeats the setter checks. Since both name fields start null, a bean whose setName or
     * setNameResource was never called cannot be written.
     */
    public void save(TransactionManager tzm) throws SQLException {
        if (this.m_szName == null) {
            throw new IllegalArgumentException("Name cannot be null.");
        } else if (this.m_szName != null && this.m_szName.length() > MAX_LENGTH_NAME) {
            throw new IllegalArgumentException("Name too long. May only be 64 characters long.");
        } else if (this.m_szNameResource == null) {
            throw new IllegalArgumentException("NameResource cannot be null.");
        } else if (this.m_szNameResource != null && this.m_szNameResource.length() > MAX_LENGTH_NAMERESOURCE) {
            throw new IllegalArgumentException("NameResource too long. May only be 1024 characters long.");
        } else {
            long lOid = this.m_lOid;

            try {
                tzm.begin();
                EntityManager em = tzm.getEntityManager();
                // An oid of -1 means the bean is new, and persist lets the generator assign its
                // oid. Otherwise the stored row is loaded and refreshed, its version is copied
                // onto this bean and the timestamp is renewed before merge. When no row with that
                // oid exists, nothing is written and no error is raised.
                if (lOid == -1L) {
                    em.persist(this);
                    tzm.getEntityManagerWrapper().setMustFlush(true);
                } else {
                    Views cache = em.find(Views.class, this.m_lOid);
                    if (cache != null) {
                        em.refresh(cache);
                        this.setVersion(cache.getTableVersion());
                        this.m_lLastModified = System.currentTimeMillis();
                        em.merge(this);
                        tzm.getEntityManagerWrapper().setMustFlush(true);
                    }
                }
            } catch (Exception ex) {
                tzm.setRollbackOnly();
                if (!(ex instanceof SQLException)) throw new SQLException("Error save: " + ex.getMessage(), ex);
                throw (SQLException) ex;
            } finally {
                // end() balances the tzm.begin() above even when persist, refresh or merge throws.
                tzm.end();
            }

            this.m_lOid = this.getOid();
        }
    }

    /**
     * Clones the bean, then resets the oid to -1 so a later save inserts a new row. The copy also
     * gets a new empty mapping holder, so its mappings start unloaded. Returns null when cloning
     * is not supported.
     */
    public Views copy() {
        AbstractViews dbBean = this.trueCopy();
        if (dbBean == null) {
            return null;
        } else {
            dbBean.m_lOid = -1L;
            dbBean.m_lRFKCacheViewTypeMapping = new List[1];
            return (Views) dbBean;
        }
    }

    /**
     * Leaves this bean unchanged and returns a separate bean loaded by this oid, or null when
     * nothing matches.
     */
    public Views refresh() throws SQLException {
        return Views.find(this.m_lOid);
    }

    public Views refresh(TransactionManager tzm) throws SQLException {
        return Views.find(tzm, this.m_lOid);
    }

    /**
     * Same transaction handling as save(): begin, delegate to delete(tzm), mark rollback-only on
     * failure, and end in finally.
     */
    public int delete() throws SQLException {
        try {
            this.transaction.begin();
            return this.delete(this.transaction);
        } catch (Exception ex) {
            this.transaction.setRollbackOnly();
            if (!(ex instanceof SQLException)) throw new SQLException("Error delete: " + ex.getMessage(), ex);
            throw (SQLException) ex;
        } finally {
            this.transaction.end();
        }

    }

    /**
     * Throws for an unsaved bean. Returns 0 when no row has this oid. Otherwise it removes the
     * mapping rows that reference the oid, then the row itself, evicts the bean from the oid cache
     * and returns 1.
     */
    public int delete(TransactionManager tzm) throws SQLException {
        if (this.m_lOid == -1L) {
            throw new IllegalArgumentException("Bean Does Not Exist In Database!");
        } else {
            Views entityBean = null;

            int nCnt;
            try {
                tzm.begin();
                EntityManager em = tzm.getEntityManager();

                try {
                    entityBean = em.find(Views.class, this.m_lOid);
                } catch (Exception e) {
                    Trace.logInfo("Views:findEntity", e.getMessage());
                    throw e;
                }

                if (entityBean == null) {
                    return 0;
                }

                // Mapping rows are deleted before the view row, so none is left referring to the
                // removed oid.
                ViewTypeMapping.deleteAll(tzm, "m_lViewsId = ?", new Long(this.m_lOid));
                // merge yields the managed instance that remove then acts on.
                em.remove(em.merge(entityBean));
                m_lhmPKCache.remove(entityBean.getOid());
                tzm.getEntityManagerWrapper().setMustFlush(true);
                nCnt = 1;
            } catch (Exception ex) {
                tzm.setRollbackOnly();
                if (!(ex instanceof SQLException))
                    throw new SQLException("Error delete OID: { " + this.m_lOid + " } " + ex.getMessage(), ex);
                throw (SQLException) ex;
            } finally {
                tzm.end();
            }

            return nCnt;
        }
    }

    /**
     * Asks DbUtil for the next id of the Views table and rewraps any non-SQL failure as an
     * SQLException.
     */
    protected long generateOid(TransactionManager tzm) throws SQLException {
        try {
            return DbUtil.getNextId(tzm, "avocentdatabase.Views");
        } catch (Exception ex) {
            if (!(ex instanceof SQLException)) throw new SQLException("Error generating OID: " + ex.getMessage(), ex);
            throw (SQLException) ex;
        }
    }

    /**
     * Delegates with the static injected manager and rewraps any non-SQL failure.
     */
    public static Views find(long lOid) throws SQLException {
        try {
            return find(tranz, lOid);
        } catch (Exception ex) {
            if (!(ex instanceof SQLException)) throw new SQLException("Error find OID: " + ex.getMessage(), ex);
            throw (SQLException) ex;
        }
    }

    /**
     * Looks in the oid cache first when dbEvent is Initialized and the cache is enabled and
     * non-empty. On a miss it runs a read-only JPQL query by oid. Returns a clone of the bean it
     * finds rather than the cached instance, or null when no row matches.
     */
    public static Views find(TransactionManager tzm, long lOid) throws SQLException {
        Long l = new Long(lOid);
        Views tb = null;
        EntityManager em = tzm.getEntityManager();

        try {
            if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                tb = m_lhmPKCache.get(l);
            }

            List ls = null;
            if (tb == null) {
                Query query = em.createQuery(" FROM Views WHERE m_lOid = ? ");
                query.setParameter(1, lOid);
                query.setHint("org.hibernate.readonly", true);
                ls = query.getResultList();
                if (ls == null) {
                    return null;
                }

                if (ls.size() <= 0) {
                    return null;
                }

                // Each row is normalised by populateBean and given a transaction manager; if
                // several rows came back, the last one is the one returned.
                Iterator iterator = ls.iterator();
                while (iterator.hasNext()) {
                    tb = populateBean((Views) iterator.next());
                    if (tb.transaction == null) {
                        tb.transaction = GlobalInjectService.getService(TransactionManager.class);
                    }
                }
            }
        } catch (Exception ex) {
            if (!(ex instanceof SQLException)) throw new SQLException("Error findAll: " + ex.getMessage(), ex);
            throw (SQLException) ex;
        }

        return tb.trueCopy();
    }

    public static List findAll() throws SQLException {
        try {
            return findAll(tranz);
        } catch (Exception ex) {
            if (!(ex instanceof SQLException)) throw new SQLException("Error findAll: " + ex.getMessage(), ex);
            throw (SQLException) ex;
        }
    }

    /**
     * A null where text and null values select every row.
     */
    public static List findAll(TransactionManager tzm) throws SQLException {
        return findAll(tzm, (String) null, (Object) null);
    }

    public static List findAll(String szWhere, Object oVars) throws SQLException {
        try {
            return findAll(tranz, szWhere, oVars);
        } catch (Exception ex) {
            if (!(ex instanceof SQLException))
                throw new SQLException("Error findAll( String , Object ): " + ex.getMessage(), ex);
            throw (SQLException) ex;
        }
    }

    public static List findAll(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {
        return findAll(tzm, szWhere, oVars, (Filter) null);
    }

    public static List findAll(String szWhere, Object oVars, Filter filter) throws SQLException {
        try {
            return findAll(tranz, szWhere, oVars, filter);
        } catch (Exception ex) {
            if (!(ex instanceof SQLException))
                throw new SQLException("Error findAll( String , Object , Filter ): " + ex.getMessage(), ex);
            throw (SQLException) ex;
        }
    }

    /**
     * Tries the caches, then the database, then runs each bean through the filter. It returns the
     * kept beans and remembers their oids under the query key. The caches are consulted, and the
     * key stored afterwards, only when there is no filter or the filter is a QueryFilter.
     */
    public static List findAll(TransactionManager tzm, String szWhere, Object oVars, Filter filter)
            throws SQLException {
        ArrayList al = new ArrayList();
        Query query = null;
        List lsViews = null;
        List oidList = null;
        Iterator tmpRs = null;
        Views obj = null;
        Iterator rs = null;
        boolean incremantalSelect = false;
        boolean ifQueryFromDB = false;
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);
        if (filter == null || filter instanceof QueryFilter) {
            try {
                if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                    // getOriginalKey returns the stored key matching this one. A stored key that
                    // reports isMultiFindKeyDirty is bypassed, and the oid cache is queried in
                    // memory instead.
                    FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
                    if (ofk != null && !ofk.isMultiFindKeyDirty()) {
                        oidList = (List) m_lhmFindCache.get(ofk);
                        if (oidList != null && !oidList.isEmpty()) {
                            lsViews = new ArrayList();
                            Iterator it = oidList.iterator();

                            // Each remembered oid must still be in the oid cache. A single miss
                            // empties the list, so the database query below runs instead of a
                            // partial result being returned.
                            while (it.hasNext()) {
                                Long item = (Long) it.next();
                                Views value = m_lhmPKCache.get(item);
                                if (value != null) {
                                    lsViews.add(value);
                                } else {
                                    lsViews.clear();
                                    break;
                                }
                            }

                            Trace.logFine("Views:findAll from FindKey", " ----Cache Record Size: { " + lsViews.size() + " }");
                        }
                    } else if (m_lhmPKCache.getSize() < 200000) {
                        lsViews = m_lhmPKCache.query(szWhere, oVars);
                        if (lsViews != null && !lsViews.isEmpty()) {
                            Trace.logFine("Views:findAll from Cache", " ----Cache Record Size: { " + lsViews.size() + " }");
                        }
                    }
                }
            } catch (Exception ex) {
                // Cache failures are only logged; a null or empty lsViews then falls through to
                // the database.
                Trace.logError("Views.find from cache", ex.getMessage(), ex);
            }
        }

        if (filter instanceof DeletionFilter && Views.class.getName().equals("com.valtarex.dsview.server.model.AuditLogEntry")) {
            incremantalSelect = true;
        }

        try {
            // An empty cache answer is treated like a miss, so a query that matches nothing always
            // reaches the database.
            if (lsViews == null || lsViews.isEmpty()) {
                EntityManager em = tzm.getEntityManager();
                if (szWhere == null || szWhere.trim().length() == 0) {
                    query = em.createQuery("FROM Views");
                } else {
                    // convert renumbers the ? markers and turns null values into "is null" tests.
                    // When oVars is null it returns null, and the where text and values are used
                    // unchanged.
                    Map tp = convert(szWhere, oVars);
                    if (tp != null) {
                        szWhere = "" + tp.get(Integer.valueOf(0));
                        oVars = tp.get(Integer.valueOf(1));
                    }

                    query = em.createQuery("FROM Views WHERE " + szWhere);
                }

                if (query == null) {
                    return null;
                }

                bindVars(query, oVars);
                if (incremantalSelect) {
                    query.setMaxResults(100);
                }

                // Read-only hint, so Hibernate does not track the loaded entities for changes.
                query.setHint("org.hibernate.readonly", true);
                // Marks that the beans came straight from the query, so the scan normalises them
                // with populateBean instead of cloning cache entries.
                ifQueryFromDB = true;
                lsViews = query.getResultList();
                if (lsViews != null) {
                    Trace.logFine("Views:findAll from db", " ----DB Record Size: { " + lsViews.size() + " }");
                }
            }

            // The scan visits each bean at most once. Codes 0 and 1 add the bean and its oid, code
            // 2 or any unknown code skips it, codes 1 and 3 end the scan, and the scan also ends
            // when the iterator runs out.
            oidList = new ArrayList();
            labelSelection:
            while (true) {
                rs = lsViews.iterator();
                if (!rs.hasNext()) {
                    break;
                }

                // tmpRs lets the first pass take the element that the outer hasNext check already
                // confirmed; later passes test hasNext first.
                tmpRs = rs;
                while (true) {
                    labelScan:
                    {
                        if (tmpRs == null) {
                            if (!rs.hasNext()) {
                                break labelScan;
                            }
                        } else {
                            rs = tmpRs;
                            tmpRs = null;
                        }

                        // Cache hits are cloned before use, so the returned list holds copies
                        // rather than the cached beans.
                        if (ifQueryFromDB) {
                            obj = populateBean((Views) rs.next());
                        } else {
                            obj = (Views) rs.next();
                            if (obj != null) {
                                obj = obj.trueCopy();
                            }
                        }

                        // A null entry is replaced by a fresh Views from GlobalInjectService.
                        if (obj == null) {
                            obj = GlobalInjectService.getService(Views.class);
                        } else if (obj.transaction == null) {
                            obj.transaction = GlobalInjectService.getService(TransactionManager.class);
                        }

                        if (filter == null) {
                            al.add(obj);
                            oidList.add(obj.getOid());
                            obj = null;
                            continue;
                        }

                        int nFilter = filter.filter(obj);
                        if (nFilter == 2) {
                            continue;
                        }

                        if (nFilter != 3) {
                            if (nFilter != 1) {
                                if (nFilter == 0) {
                                    al.add(obj);
                                    oidList.add(obj.getOid());
                                    obj = null;
                                }
                                continue;
                            }

                            // Code 1 keeps the row and records its oid, then ends the
                            // scan.
                            al.add(obj);
                            oidList.add(obj.getOid());
                        }
                    }

                    // reached when the result list is exhausted or the filter asked to stop
                    if (incremantalSelect) {
                        incremantalSelect = false;
                    }

                    if (!incremantalSelect) {
                        break;
                    }

                    continue labelSelection;
                }

                break;
            }

            // Only unfiltered or QueryFilter scans are remembered, so a later identical call can
            // answer from the oid cache. For example, findAll("m_nPriority = ?", 5) that returns
            // oids 7 and 9 stores [7, 9] under that key, which was built from the where text
            // before convert rewrote it.
            if (dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && (filter == null || filter instanceof QueryFilter)) {
                m_lhmFindCache.put(fk, oidList);
            }

            return al;
        } catch (Exception ex) {
            if (!(ex instanceof SQLException) && !(ex instanceof StaleObjectStateException))
                throw new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);

            // Rollback-only is set only when getRefNO() reports an open transaction on tzm.
            if (tzm.getRefNO() > 0) {
                tzm.setRollbackOnly();
            }

            throw (SQLException) ex;
        } finally {
            // Clearing detaches every entity in tzm's persistence context, including any the
            // caller loaded earlier in the same transaction.
            tzm.getEntityManager().clear();
        }
    }

    public static Views find(TransactionManager tzm) throws SQLException {
        return find(tzm, (String) null, (Object) null);
    }

    public static Views find() throws SQLException {
        return find((String) null, (Object) null);
    }

    public static Views find(String szWhere, Object oVars) throws SQLException {
        try {
            return find(tranz, szWhere, oVars);
        } catch (Exception ex) {
            if (!(ex instanceof SQLException))
                throw new SQLException("Error find( String , Object ): " + ex.getMessage(), ex);
            throw (SQLException) ex;
        }
    }

    public static Views find(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {
        return find(tzm, szWhere, oVars, (Filter) null);
    }

    public static Views find(String szWhere, Object oVars, Filter filter) throws SQLException {
        try {
            return find(tranz, szWhere, oVars, filter);
        } catch (Exception ex) {
            if (!(ex instanceof SQLException))
                throw new SQLException("Error find( String , Object , Filter ): " + ex.getMessage(), ex);
            throw (SQLException) ex;
        }
    }

    /**
     * Returns the first bean the filter does not skip, or null. With no filter it first tries a
     * remembered single-result key, then an in-memory query of the oid cache while that cache
     * holds fewer than 6000 beans; otherwise it queries the database.
     */
    public static Views find(TransactionManager tzm, String szWhere, Object oVars, Filter filter) throws SQLException {
        Query query = null;
        List oidList = null;
        List lsViews = null;
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Single);
        if (filter == null && dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
            // A single-result key maps to a one-element oid list. If that oid is -1 or no longer
            // in the oid cache, the method goes on to the database.
            oidList = (List) m_lhmFindCache.get(fk);
            if (oidList != null && !oidList.isEmpty()) {
                Long lOid = (Long) oidList.get(0);
                if (lOid.longValue() != -1L) {
                    Views obj = m_lhmPKCache.get(lOid);
                    if (obj != null) {
                        Trace.logFine("Views:find from FindKey", " ----OID: { " + lOid + " }");
                        obj = obj.trueCopy();
                        if (obj != null) {
                            return obj;
                        }
                    }
                }
            } else {
                // Reached only when no oid list is remembered for the key; a remembered key whose
                // bean has left the cache skips this in-memory query.
                try {
                    if (m_lhmPKCache.getSize() < 6000) {
                        lsViews = m_lhmPKCache.query(szWhere, oVars);
                        if (lsViews != null && !lsViews.isEmpty()) {
                            Trace.logFine("Views:find from Cache", " ----Cache Record Size: { " + lsViews.size() + " }");
                        }
                    }
                } catch (Exception ex) {
                    Trace.logError("Views.find from cache", ex.getMessage(), ex);
                }
            }
        }

        Views obj = null;

        try {
            if (lsViews == null || lsViews.isEmpty()) {
                EntityManager em = tzm.getEntityManager();
                if (szWhere == null || szWhere.trim().length() == 0) {
                    query = em.createQuery("FROM Views");
                } else {
                    Map tp = convert(szWhere, oVars);
                    if (tp != null) {
                        szWhere = "" + tp.get(Integer.valueOf(0));
                        oVars = tp.get(Integer.valueOf(1));
                    }

                    query = em.createQuery("FROM Views WHERE " + szWhere);
                }

                bindVars(query, oVars);
                query.setHint("org.hibernate.readonly", true);
                lsViews = query.getResultList();
            }

            Iterator iterator = lsViews.iterator();

            // Code 2 skips the bean and code 3 ends the search with null. Any other code, 1
            // included, accepts this bean.
            while (iterator.hasNext()) {
                obj = populateBean((Views) iterator.next());
                if (obj == null) {
                    obj = GlobalInjectService.getService(Views.class);
                } else if (obj.transaction == null) {
                    obj.transaction = GlobalInjectService.getService(TransactionManager.class);
                }

                if (filter != null) {
                    int nFilter = filter.filter(obj);
                    if (nFilter == 2) {
                        continue;
                    }

                    if (nFilter == 3) {
                        return null;
                    }
                }

                Long lOid = new Long(obj.getOid());
                oidList = new ArrayList();
                oidList.add(lOid);
                // The accepted oid is remembered only for calls made without a filter.
                if (dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && filter == null) {
                    m_lhmFindCache.put(fk, oidList);
                }

                return obj.trueCopy();
            }

            return null;
        } catch (Exception ex) {
            // Every failure, SQLException included, is wrapped in a new SQLException, so callers
            // see this message prefix with the original exception as the cause.
            throw new SQLException("Error find( TransactionManager , String , Object , Filter ): " + ex.getMessage(), ex);
        }
    }

    public static int count(TransactionManager tzm) throws SQLException {
        return count(tzm, (String) null, (Object) null);
    }

    public static int count() throws SQLException {
        return count((String) null, (Object) null);
    }

    public static int count(String szWhere, Object oVars) throws SQLException {
        return count(tranz, szWhere, oVars);
    }

    /**
     * Answers from a clean remembered key with the length of its oid list, or from an in-memory
     * query of a cache holding fewer than 6000 beans, which also remembers the oids. Otherwise it
     * runs SELECT COUNT(*). A remembered list that is empty is not trusted, and the count is taken
     * from the database instead.
     */
    public static int count(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {
        Query query = null;
        List queryResult = null;
        List oidList = null;
        List lsViews = null;
        int recordCount = 0;
        FindKey fk = new FindKey(szWhere, oVars, (Filter) null, FindKey.FindKeyType.Multiple);
        if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
            FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
            if (ofk != null && !ofk.isMultiFindKeyDirty()) {
                oidList = (List) m_lhmFindCache.get(ofk);
                if (oidList != null && !oidList.isEmpty()) {
                    Trace.logFine("Views:count from FindKey", " ----Cache Record Size: { " + oidList.size() + " }");
                    return oidList.size();
                }
            } else if (m_lhmPKCache.getSize() < 6000) {
                try {
                    lsViews = m_lhmPKCache.query(szWhere, oVars);
                    if (lsViews != null && !lsViews.isEmpty()) {
                        oidList = new ArrayList(100);
                        Iterator it = lsViews.iterator();

                        while (it.hasNext()) {
                            Views item = (Views) it.next();
                            oidList.add(item.getOid());
                        }

                        m_lhmFindCache.put(fk, oidList);
                        Trace.logFine("Views:count from Cache", " ----Cache Record Size: { " + oidList.size() + " }");
                        return lsViews.size();
                    }
                } catch (Exception ex) {
                    Trace.logError("Views.:count from cache", ex.getMessage(), ex);
                }
            }
        }

        try {
            EntityManager em = tzm.getEntityManager();
            if (szWhere == null || szWhere.trim().length() == 0) {
                query = em.createQuery("SELECT COUNT(*) FROM Views");
            } else {
                Map tp = convert(szWhere, oVars);
                if (tp != null) {
                    szWhere = "" + tp.get(Integer.valueOf(0));
                    oVars = tp.get(Integer.valueOf(1));
                }

                query = em.createQuery("SELECT COUNT(*) FROM Views WHERE " + szWhere);
            }

            bindVars(query, oVars);
            query.setHint("org.hibernate.readonly", true);
            queryResult = query.getResultList();
            if (queryResult != null && !queryResult.isEmpty()) {
                // The count is parsed from the text of the first result, so a returned 42 yields
                // 42; no result leaves 0.
                recordCount = Integer.parseInt(queryResult.get(0).toString());
            }
            return recordCount;
        } catch (Exception ex) {
            if (!(ex instanceof SQLException) && !(ex instanceof StaleObjectStateException))
                throw new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);

            if (tzm.getRefNO() > 0) {
                tzm.setRollbackOnly();
            }

            throw (SQLException) ex;
        }
    }

    /**
     * Runs inside a transaction on the static manager and delegates to delete(tzm, oid).
     */
    public static int delete(long lOid) throws SQLException {
        try {
            tranz.begin();
            return delete(tranz, lOid);
        } catch (Exception ex) {
            tranz.setRollbackOnly();
            if (!(ex instanceof SQLException))
                throw new SQLException("Error delete OID: { " + lOid + " } " + ex.getMessage(), ex);
            throw (SQLException) ex;
        } finally {
            tranz.end();
        }

    }

    /**
     * Loads a copy by oid and deletes through it; returns 0 when the oid is unknown.
     */
    public static int delete(TransactionManager tzm, long lOid) throws SQLException {
        Views dbBean = find(tzm, lOid);
        return dbBean != null ? dbBean.delete(tzm) : 0;
    }

    public static int deleteAll(String szWhere, Object oVars) throws SQLException {
        try {
            tranz.begin();
            return deleteAll(tranz, szWhere, oVars);
        } catch (Exception ex) {
            tranz.setRollbackOnly();
            if (!(ex instanceof SQLException))
                throw new SQLException("Error deleteAll:: " + ex.getMessage(), ex);
            throw (SQLException) ex;
        } finally {
            tranz.end();
        }

    }

    /**
     * Deletes the matching rows by scanning them with a DeletionFilter, which removes each bean as
     * it is visited. Returns the number of beans the filter was shown.
     */
    public static int deleteAll(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {
        DeletionFilter df = new DeletionFilter(tzm);

        // retry while the failure carries the "ZZF19" SQL state
        while (true) {
            try {
                findAll(tzm, szWhere, oVars, df);
                break;
            } catch (SQLException sqle) {
                // Outside an open transaction the whole scan restarts on this SQL state. The filter's count keeps accumulating
                // across retries, so rows seen in an earlier attempt stay counted.
                if (!"ZZF19".equals(sqle.getSQLState()) || tzm.getRefNO() > 0) {
                    throw sqle;
                }
            }
        }

        return df.getCount();
    }

    public static int deleteAll(TransactionManager tzm) throws SQLException {
        return deleteAll(tzm, (String) null, (Object) null);
    }

    public static int deleteAll() throws SQLException {
        return deleteAll((String) null, (Object) null);
    }

    /**
     * Keeps both caches in step with one change and then notifies listeners. Under PerformReload
     * or Initialized, a saved bean is put into the oid cache on INSERT, replaced on UPDATE and
     * removed on DELETE; in each case the find cache is told about the change while the oid cache
     * still holds the bean. The outer case has no break, so logging and listener propagation run
     * for every dbEvent.
     */
    public static void invalidate(CRUDEventType szEvent, DbBean modelBean) {
        Views mViewsbean = (Views) modelBean;
        if (mViewsbean.transaction == null) {
            mViewsbean.transaction = GlobalInjectService.getService(TransactionManager.class);
        }

        switch (dbEvent) {
            case PerformReload:
            case Initialized:
                if (mViewsbean != null) {
                    long lOid = mViewsbean.getOid();
                    if (lOid != -1L) {
                        switch (szEvent) {
                            case INSERT:
                                m_lhmPKCache.put(lOid, mViewsbean);
                                m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                                break;
                            case UPDATE:
                                m_lhmPKCache.remove(lOid);
                                m_lhmPKCache.put(lOid, mViewsbean);
                                m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                                break;
                            case DELETE:
                                m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                                m_lhmPKCache.remove(lOid);
                        }
                    }
                }
            default:
                long bdOid = 0L;
                bdOid = mViewsbean.getOid();
                Long l = new Long(bdOid);
                Trace.logFine("Views:invalidate", "Model Events {" + szEvent.name() + "} , OID {" + l + "}, Cache Size {" + m_lhmPKCache.getSize() + "}");
                Views cachedBean = null;
                ModelEventPropogater.propogate(m_alListeners, Views.class, bdOid, szEvent.name());
        }
    }

    /**
     * Clears the mapping holder of the cached bean with this oid, so that bean's next
     * getViewTypeMapping queries again. Beans made by copy() have their own holder and are not
     * affected. Does nothing when the cache is inactive or lacks the oid.
     */
    public static void invalidateCachedRFKViewTypeMapping(long lOid) {
        Long l = new Long(lOid);
        AbstractViews tb = null;
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                tb = m_lhmPKCache.get(l);
            }
        }

        if (tb != null) {
            tb.m_lRFKCacheViewTypeMapping[0] = null;
        }

    }

    /**
     * Binds values to positions 1, 2, and so on in order; a single non-array value is treated as a
     * one-element array. Booleans become 0 or -1 to match the flag encoding, Dates become their
     * millisecond time to match the long timestamp, DbBeans become their oid, and other types
     * become their toString text.
     */
    private static void bindVars(Query qy, Object oVars) throws SQLException {
        if (oVars != null) {
            Object[] aoVars;
            if (!(oVars instanceof Object[])) {
                aoVars = new Object[]{oVars};
            } else {
                aoVars = (Object[]) oVars;
            }

            for (int nIdx = 0; nIdx < aoVars.length; ++nIdx) {
                Object object = aoVars[nIdx];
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
                    qy.setParameter(nIdx + 1, (BigDecimal) object);
                } else if (object instanceof byte[]) {
                    qy.setParameter(nIdx + 1, (byte[]) object);
                } else if (object instanceof Date) {
                    qy.setParameter(nIdx + 1, ((Date) object).getTime());
                } else if (object instanceof DbBean) {
                    qy.setParameter(nIdx + 1, ((DbBean) object).getOid());
                } else {
                    qy.setParameter(nIdx + 1, object.toString());
                }
            }

        }
    }

    // Rewrites the '?' markers into numbered parameters; null values become "is null" tests.
    private static Map convert(String sWhere, Object oVars) {
        // A null oVars returns null, which tells callers to keep their own where text and values.
        if (oVars == null) {
            return null;
        } else {
            // Each ? gets a "/" after it, so splitting on "/" yields one piece per marker; this
            // needs the where text to contain no "/" of its own. For example, "m_szName = ? AND
            // m_nPriority = ?" with values {"a", null} becomes "  m_szName = ?1  AND m_nPriority
            // is null " with values {"a"}.
            sWhere = sWhere.replace("?", "?/");
            Object[] aoVars;
            if (!(oVars instanceof Object[])) {
                aoVars = new Object[]{oVars};
            } else {
                aoVars = (Object[]) oVars;
            }

            Map tp = new HashMap();
            int j = 0;
            String strWhere = "";
            String whereBuilder = "  ";
            String lastStr = "";
            // When the split gives more pieces than values, the piece at index aoVars.length is
            // the text after the last marker, such as a trailing ORDER BY clause, and it is
            // appended at the end.
            if (sWhere.split("/").length != aoVars.length) {
                lastStr = sWhere.split("/")[aoVars.length];
            }

            for (int i = 0; i < aoVars.length; ++i) {
                Object object = aoVars[i];
                strWhere = sWhere.split("/")[i];
                if (object == null) {
                    // A null value drops its parameter: "= ?" becomes "is null", and j does not
                    // advance, so the remaining markers stay numbered consecutively.
                    whereBuilder = whereBuilder + strWhere.replace("= ?", " is null ");
                } else {
                    whereBuilder = whereBuilder + strWhere + (j + 1) + " ";
                    tp.put(Integer.valueOf(j), object);
                    j++;
                }
            }

            // Rebuilds the value array in the new parameter order, without the null values.
            aoVars = new Object[tp.size()];

            for (int k = 0; k < tp.size(); ++k) {
                aoVars[k] = tp.get(Integer.valueOf(k));
            }

            Map returnObj = new HashMap();
            // Key 0 holds the new where text and key 1 the value array, as findAll, find and count
            // read them back.
            returnObj.put(Integer.valueOf(0), "" + whereBuilder + lastStr);
            returnObj.put(Integer.valueOf(1), aoVars);
            return returnObj;
        }
    }

    /**
     * Fills this bean from a positional row. row[0] is not read; row[1] is parsed as the oid,
     * row[2] and row[3] are the name texts, and row[4] to row[12] are parsed as the display byte,
     * the priority and the seven flag bytes. Null cells become null names or -1; for example,
     * row[4] = "0" makes isDisplay() true.
     */
    protected void generateBean(AbstractViews objBean, Object[] row) throws SQLException {
        this.m_lOid = Long.parseLong(row[1].toString());
        this.m_szName = null == row[2] ? null : row[2].toString();
        this.m_szNameResource = null == row[3] ? null : row[3].toString();
        this.m_byDisplay = null == row[4] ? -1 : Byte.parseByte(row[4].toString());
        this.m_nPriority = null == row[5] ? -1 : Integer.parseInt(row[5].toString());
        this.m_byAvctTreeView = null == row[6] ? -1 : Byte.parseByte(row[6].toString());
        this.m_byAvctScan = null == row[7] ? -1 : Byte.parseByte(row[7].toString());
        this.m_byAvctTopology = null == row[8] ? -1 : Byte.parseByte(row[8].toString());
        this.m_byAvctOperations = null == row[9] ? -1 : Byte.parseByte(row[9].toString());
        this.m_byAvctAdd = null == row[10] ? -1 : Byte.parseByte(row[10].toString());
        this.m_byAvctDelete = null == row[11] ? -1 : Byte.parseByte(row[11].toString());
        this.m_byAvctRights = null == row[12] ? -1 : Byte.parseByte(row[12].toString());
    }

    /**
     * Normalises a loaded bean in place through reflection on this class's declared fields. Each
     * null flag byte and a null priority become -1, while the two name fields stay null.
     * Reflection errors are logged and the bean is returned as it stands; a null argument returns
     * null.
     */
    protected static Views populateBean(Views tb) {
        Field fieldBeanProperty = null;
        if (null == tb) {
            return null;
        } else {
            try {
                fieldBeanProperty = AbstractViews.class.getDeclaredField("m_szName");
                fieldBeanProperty.setAccessible(true);
                String s;
                if (null == fieldBeanProperty.get(tb)) {
                    s = null;
                    fieldBeanProperty.set(tb, s);
                }

                fieldBeanProperty = AbstractViews.class.getDeclaredField("m_szNameResource");
                fieldBeanProperty.setAccessible(true);
                if (null == fieldBeanProperty.get(tb)) {
                    s = null;
                    fieldBeanProperty.set(tb, s);
                }

                fieldBeanProperty = AbstractViews.class.getDeclaredField("m_byDisplay");
                fieldBeanProperty.setAccessible(true);
                Byte b;
                if (null == fieldBeanProperty.get(tb)) {
                    b = Byte.valueOf("-1");
                    fieldBeanProperty.set(tb, b);
                }

                fieldBeanProperty = AbstractViews.class.getDeclaredField("m_nPriority");
                fieldBeanProperty.setAccessible(true);
                Integer n;
                if (null == fieldBeanProperty.get(tb)) {
                    n = -1;
                    fieldBeanProperty.set(tb, n);
                }

                fieldBeanProperty = AbstractViews.class.getDeclaredField("m_byAvctTreeView");
                fieldBeanProperty.setAccessible(true);
                if (null == fieldBeanProperty.get(tb)) {
                    b = Byte.valueOf("-1");
                    fieldBeanProperty.set(tb, b);
                }

                fieldBeanProperty = AbstractViews.class.getDeclaredField("m_byAvctScan");
                fieldBeanProperty.setAccessible(true);
                if (null == fieldBeanProperty.get(tb)) {
                    b = Byte.valueOf("-1");
                    fieldBeanProperty.set(tb, b);
                }

                fieldBeanProperty = AbstractViews.class.getDeclaredField("m_byAvctTopology");
                fieldBeanProperty.setAccessible(true);
                if (null == fieldBeanProperty.get(tb)) {
                    b = Byte.valueOf("-1");
                    fieldBeanProperty.set(tb, b);
                }

                fieldBeanProperty = AbstractViews.class.getDeclaredField("m_byAvctOperations");
                fieldBeanProperty.setAccessible(true);
                if (null == fieldBeanProperty.get(tb)) {
                    b = Byte.valueOf("-1");
                    fieldBeanProperty.set(tb, b);
                }

                fieldBeanProperty = AbstractViews.class.getDeclaredField("m_byAvctAdd");
                fieldBeanProperty.setAccessible(true);
                if (null == fieldBeanProperty.get(tb)) {
                    b = Byte.valueOf("-1");
                    fieldBeanProperty.set(tb, b);
                }

                fieldBeanProperty = AbstractViews.class.getDeclaredField("m_byAvctDelete");
                fieldBeanProperty.setAccessible(true);
                if (null == fieldBeanProperty.get(tb)) {
                    b = Byte.valueOf("-1");
                    fieldBeanProperty.set(tb, b);
                }

                fieldBeanProperty = AbstractViews.class.getDeclaredField("m_byAvctRights");
                fieldBeanProperty.setAccessible(true);
                if (null == fieldBeanProperty.get(tb)) {
                    b = Byte.valueOf("-1");
                    fieldBeanProperty.set(tb, b);
                }
            } catch (NoSuchFieldException nsfe) {
                Trace.logError("Views.populateBean", "Field name invalid, " + nsfe.getMessage(), nsfe);
            } catch (IllegalAccessException iae) {
                Trace.logError("Views.populateBean", "Access issue, " + iae.getMessage(), iae);
            }

            return tb;
        }
    }

    /**
     * Copies the bean through clone() and returns null when cloning is not supported; find(tzm,
     * oid) passes that null on to its caller.
     */
    public Views trueCopy() {
        try {
            AbstractViews dbBean = (AbstractViews) this.clone();
            return (Views) dbBean;
        } catch (CloneNotSupportedException cnse) {
            return null;
        }
    }

    /**
     * Ignores null and any listener already present by equals, while holding the list's lock.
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

    /**
     * Shows only the oid, for example Views[42]; an unsaved bean prints Views[-1].
     */
    public String toString() {
        return "Views[" + this.m_lOid + "]";
    }

    /**
     * Persisted beans hash and compare by oid. Unsaved beans (-1) equal only themselves, and hash
     * by identity.
     */
    public int hashCode() {
        // The cast keeps the low 32 bits, so oids 5 and 4294967301 share hash 5 while still being
        // unequal.
        return this.m_lOid == -1L ? super.hashCode() : (int) this.m_lOid;
    }

    /**
     * Equal when it is the same instance or both carry the same oid other than -1. Two
     * AbstractViews subclasses compare by oid alone, whatever their concrete classes.
     */
    public boolean equals(Object object) {
        if (object != null && object instanceof AbstractViews) {
            long lOid = ((AbstractViews) object).m_lOid;
            return object == this || lOid == this.m_lOid && lOid != -1L;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds the oid cache from a full findAll. PerformReload inserts each bean through
     * invalidate, which also updates the find cache and notifies listeners. PerformInitialize
     * bulk-loads the list without events. Other events leave the cache empty. Failures are logged
     * and not rethrown.
     */
    public static void loadData(DBEventType event) {
        try {
            m_lhmPKCache.clear();
            int resultSize = 0;
            List listElement = findAll();
            if (listElement != null && !listElement.isEmpty()) {
                resultSize = listElement.size();
                switch (event) {
                    case PerformReload:
                        Iterator it = listElement.iterator();

                        while (it.hasNext()) {
                            Views item = (Views) it.next();

                            try {
                                invalidate(CRUDEventType.INSERT, item);
                            } catch (Exception ex) {
                                Trace.logError("Views.loadData", "Invalidate Element", ex);
                            }
                        }
                        break;
                    case PerformInitialize:
                        m_lhmPKCache.putValues(listElement);
                }
            }

            Trace.logInfo("Views.loadData", "Records in DB { " + resultSize + " }, Records in cache { " + m_lhmPKCache.getSize() + " }");
        } catch (SQLException e) {
            Trace.logError("Views", "Can not load data! " + e);
        }

    }

    /**
     * Empties both caches; later lookups go to the database until loadData or invalidate fill them
     * again.
     */
    public static void cleanUpCache() {
        m_lhmPKCache.clear();
        m_lhmFindCache.clear();
    }

    /**
     * Reports AbstractViews rather than Views as the domain class.
     */
    public Class<? extends DbBean> getDomainClass() {
        return AbstractViews.class;
    }

    /**
     * Returns the static injected manager, not the per-instance transaction field.
     */
    public TransactionManager getTransaction() {
        return tranz;
    }

    /**
     * Stores the event in the shared dbEvent. Both caches are switched off for PreIncremental and
     * PreSnapshot and back on for Initialized, PostIncremental and PostSnapshot; other events
     * leave them as they are. Reads in find, findAll and count also need dbEvent to equal
     * Initialized, so after a Post event the caches are enabled but not consulted.
     */
    public static void fireDBChangeEvent(DBEventType eventName) {
        dbEvent = eventName;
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
        }

    }

    /**
     * Checks the oid cache directly, whatever the value of dbEvent or the cache's disabled state.
     */
    public static boolean isViewsInCache(long lOid) {
        Object obj = m_lhmPKCache.get(lOid);
        return obj != null;
    }

    public static boolean isPKCacheEnabled() {
        return !m_lhmPKCache.isDisabled();
    }

    static {
        ModelEventManager.getInstance().addModelListener(AbstractViews.class);
        m_alListeners = new ArrayList();
        boolean bPool = true;
        // POOL_BEANS stays true only if every field that Views declares is static.
        Field[] f = Views.class.getDeclaredFields();

        for (int x = 0; x < f.length; ++x) {
            if (!Modifier.isStatic(f[x].getModifiers())) {
                bPool = false;
            }
        }

        POOL_BEANS = bPool;
        // Both caches are named entries backed by the ehcache CacheManager singleton.
        m_lhmPKCache = new DSViewLinkedCacheV2<>("Views", CacheManager.getInstance());
        m_lhmFindCache = new DSViewLinkedCacheFindKey<>("Views.FindKey", CacheManager.getInstance());
    }

    /**
     * Implementations return one of the FILTER_ codes for each bean, and find and findAll act on
     * that code.
     */
    public interface Filter extends BaseFilter {
        int filter(Views bean) throws SQLException;
    }

    /**
     * Deletes each bean it is shown through the given transaction manager and answers 2 (skip and
     * continue), so findAll keeps nothing and visits every match. The count rises once per call,
     * even when delete finds no row.
     */
    private static class DeletionFilter implements Filter {
        private TransactionManager m_conn;
        private int m_nCnt;

        private DeletionFilter(TransactionManager conn) {
            this.m_conn = conn;
        }

        public int filter(Views bean) throws SQLException {
            bean.delete(this.m_conn);
            ++this.m_nCnt;
            return 2;
        }

        public int getCount() {
            return this.m_nCnt;
        }
    }

    /**
     * findAll treats a QueryFilter like no filter for cache lookups and key storage, while find
     * bypasses the caches for any non-null filter.
     */
    public abstract static class QueryFilter implements Filter {
        private int firstResult;
        private int maxResult;

        /**
         * Equality is by filter class, paging values and current thread user. Only QueryFilters
         * that match in these share a FindKey identity.
         */
        public int hashCode() {
            // For example, firstResult 10 and maxResult 50 add 310 + 48050 = 48360 to the hashes
            // of the class name and the user.
            return getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;
        }

        /**
         * Requires the same runtime class, equal hash codes and equal paging values; both hash
         * codes are computed with the calling thread's user.
         */
        public boolean equals(Object obj) {
            return obj != null && getClass() == obj.getClass() && this.hashCode() == obj.hashCode()
                    && firstResult == ((QueryFilter) obj).firstResult && maxResult == ((QueryFilter) obj).maxResult;
        }

        public int getFirstResult() {
            return this.firstResult;
        }

        public void setFirstResult(int firstResult) {
            this.firstResult = firstResult;
        }

        public int getMaxResult() {
            return this.maxResult;
        }

        public void setMaxResult(int maxResult) {
            this.maxResult = maxResult;
        }
    }
}
