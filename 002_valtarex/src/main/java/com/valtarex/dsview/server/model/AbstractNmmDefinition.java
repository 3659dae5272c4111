/*
 * Maps the Nmm_Definition table as a JPA entity base for NmmDefinition, with instance save and
 * delete, static find, findAll, count and deleteAll lookups, and two shared caches in front of the
 * database. A primary-key cache maps oid to bean, and a find cache maps a query key (where clause,
 * values, filter) to the oids that matched. Reads consult them only while dbEvent is Initialized
 * and the PK cache is enabled and non-empty; otherwise they fall back to HQL queries built from
 * the WHERE_* fragments, which convert numbers and bindVars fills. invalidate keeps both caches in
 * step with insert, update and delete events and passes each event to registered listeners, while
 * fireDBChangeEvent switches the caches off and on around incremental and snapshot phases. Lists
 * of related PropertyTable, TypeOwner and NmmDSViewServerMapping rows are cached per bean until
 * the invalidateCachedRFK methods clear them, and static overloads without a TransactionManager
 * run on the injected static tranz.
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
import java.sql.Types;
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
 * Rows share one table with subclasses; the entitytype column, up to 20 characters, holds the
 * discriminator, "AbstractNmmDefinition" at this level.
 */
@Entity
@EntityListeners({ ModelBeanJPAListener.class })
@Table(name = "AVOCENTDATABASE.Nmm_Definition")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue("AbstractNmmDefinition")
public abstract class AbstractNmmDefinition extends BaseModelBean {
    // Static transaction manager used by every static overload that takes no TransactionManager,
    // by refresh(), and returned by getTransaction.
    @Inject
    protected static TransactionManager tranz;

    // Per-bean transaction manager used by the no-argument save, delete and related-row getters;
    // it is not persisted, and find, findAll and invalidate fill it from GlobalInjectService when
    // it is null.
    @Inject
    @Transient
    protected TransactionManager transaction;

    // Oid of a bean with no row yet; it equals the generator's unsaved-value of -1, so save
    // persists such a bean instead of merging it, and delete refuses it.
    public static final long OID_NULL = -1;

    // Values bindVars binds in place of a Boolean query parameter.
    private static final byte BYTE_TRUE = (byte) 0x00;
    private static final byte BYTE_FALSE = (byte) 0xFF;

    // Model listeners told of every event passed to invalidate; addModelListener and
    // removeModelListener lock on the list itself.
    private static final ArrayList m_alListeners;
    // True only when NmmDefinition declares no instance fields of its own, as the static block
    // works out.
    private static final boolean POOL_BEANS;
    // Length limits checked by the setters and again by save(TransactionManager); a NmmId of 65
    // characters, for example, is rejected.
    public static final int MAX_LENGTH_NMMID = 64;
    public static final int MAX_LENGTH_DOMAINNAME = 256;

    public static final String SQL_LASTMODIFIED = "m_lLastModified";

    public static final String SQL_OID = "oid";

    public static final String SQL_NMMID = "m_szNmmId";

    public static final String SQL_DOMAINNAME = "m_szDomainName";

    public static final String SQL_LICENSEID = "m_nLicenseId";

    // The WHERE_* fragments are HQL conditions on the Java field names with one positional ? each;
    // the find helpers join them with " AND ", and convert numbers the markers before the query is
    // built.
    public static final String WHERE_LASTMODIFIED_AFTER = "m_lLastModified"
            + " > ?";

    public static final String WHERE_LASTMODIFIED_BEFORE = "m_lLastModified"
            + " < ?";

    public static final String WHERE_LASTMODIFIED = "m_lLastModified" + " = ?";

    // Used by find(tzm, lOid), which binds the oid as parameter 1 directly instead of going
    // through convert.
    public static final String WHERE_OID = "m_lOid = ?";

    public static final String WHERE_NMMID_BEFORE = "m_szNmmId" + " < ?";

    public static final String WHERE_NMMID_AFTER = "m_szNmmId" + " > ?";

    public static final String WHERE_NMMID_CASEINSENSITIVE = "m_szNmmId"
            + " = ?";

    public static final String WHERE_NMMID = "m_szNmmId" + " = ?";

    public static final String WHERE_DOMAINNAME_BEFORE = "m_szDomainName"
            + " < ?";

    public static final String WHERE_DOMAINNAME_AFTER = "m_szDomainName"
            + " > ?";

    public static final String WHERE_DOMAINNAME_CASEINSENSITIVE = "m_szDomainName"
            + " = ?";

    public static final String WHERE_DOMAINNAME = "m_szDomainName" + " = ?";

    public static final String WHERE_LICENSEID_LESS_THAN = "m_nLicenseId"
            + " < ?";

    public static final String WHERE_LICENSEID_GREATER_THAN = "m_nLicenseId"
            + " > ?";

    public static final String WHERE_LICENSEID = "m_nLicenseId" + " = ?";
    static {
        // Registers the class with the model event manager when the class is first loaded.
        ModelEventManager.getInstance().addModelListener(
                AbstractNmmDefinition.class);
        m_alListeners = new java.util.ArrayList();
        // POOL_BEANS starts true and any non-static field declared directly by NmmDefinition turns
        // it false; getDeclaredFields covers that one class only, so inherited fields are not
        // looked at.
        boolean bPool = true;
        Field[] f = NmmDefinition.class.getDeclaredFields();

        for (int x = 0; x < f.length; x++) {
            if (!Modifier.isStatic(f[x].getModifiers())) {
                bPool = false;
            }
        }

        POOL_BEANS = bPool;
        // Shared PK cache from oid to bean, backed by the ehcache CacheManager singleton; both
        // caches are built here, so every static method can use them once the class is loaded.
        m_lhmPKCache = new DSViewLinkedCacheV2<Long, NmmDefinition>(
                "NmmDefinition", CacheManager.getInstance());
        m_lhmFindCache = new DSViewLinkedCacheFindKey<FindKey, List<Long>>(
                "NmmDefinition.FindKey", CacheManager.getInstance());
    }
    // Assigned in the static block above; this declaration must stay without an initializer,
    // because an initializer here would run after the block and overwrite the cache it created.
    private static DSViewLinkedCacheV2<Long, NmmDefinition> m_lhmPKCache;
    // Find cache from a FindKey (where clause, values, filter, single or multiple result) to the
    // oids that matched, in result order.
    private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;

    // Per-bean cache of related rows: element 0 holds copies of the last query result, or null
    // after the matching static invalidator has cleared it on the bean held in the PK cache.
    @Transient
    private volatile List[] m_lRFKCacheMyOwner = new List[1];
    @Transient
    private volatile List[] m_lRFKCachePropertyTable = new List[1];
    @Transient
    private volatile List[] m_lRFKCacheTypeOwner = new List[1];
    @Transient
    private volatile List[] m_lRFKCacheNmmDSViewServerMapping = new List[1];

    // Oids come from the named sequence generator; its unsaved-value of -1 equals OID_NULL, so a
    // new bean counts as unsaved until persist gives it an oid.
    @Id
    @GeneratedValue(generator = "dsviewSequenceGenerator")
    @GenericGenerator(name = "dsviewSequenceGenerator", strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator", parameters = {
            @Parameter(name = "sequence", value = "AVOCENTDATABASE.oid_seq"),
            @Parameter(name = "unsaved-value", value = "-1") })
    @Column(name = "oid")
    protected long m_lOid = OID_NULL;
    // Milliseconds since the epoch; set at construction and renewed only when save updates an
    // existing row.
    @Column(name = "timestamp")
    protected long m_lLastModified = System.currentTimeMillis();
    @Column(name = "nmmId")
    protected String m_szNmmId = null;
    @Column(name = "domainName")
    protected String m_szDomainName = null;
    // -1 stands for no license id; a database null is turned back into -1 by populateBean and
    // generateBean.
    @Column(name = "licenseId")
    protected Integer m_nLicenseId = -1;

    // Return codes of Filter.filter: KEEP adds the bean to the result, SKIP leaves it out, and
    // STOP ends the scan after that bean.
    public static final int FILTER_KEEP_CONTINUE = 0;

    public static final int FILTER_KEEP_STOP = 1;

    public static final int FILTER_SKIP_CONTINUE = 2;

    public static final int FILTER_SKIP_STOP = 3;

    public AbstractNmmDefinition() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    public long getOid() {
        return m_lOid;
    }

    // An oid other than OID_NULL makes save update the row with that oid, or write nothing when no
    // such row exists.
    public void setOid(long lOid) {
        m_lOid = lOid;
    }

    // Builds a new Date on each call, so changing the returned object does not change the bean.
    public Date getLastModified() {
        return (new Date(m_lLastModified));
    }

    public String getNmmId() {
        return (m_szNmmId);
    }

    // Null, or more than MAX_LENGTH_NMMID characters, throws IllegalArgumentException and keeps
    // the old value.
    public void setNmmId(String szNmmId) {
        if (szNmmId == null) {
            throw new IllegalArgumentException("NmmId cannot be null.");
        }

        if ((szNmmId == null) || (szNmmId.length() <= MAX_LENGTH_NMMID)) {
            m_szNmmId = szNmmId;
        } else {
            throw new IllegalArgumentException(
                    "NmmId too long. May only be 64 characters long.");
        }
    }

    public String getDomainName() {
        return (m_szDomainName);
    }

    // Null, or more than MAX_LENGTH_DOMAINNAME characters, throws IllegalArgumentException and
    // keeps the old value.
    public void setDomainName(String szDomainName) {
        if (szDomainName == null) {
            throw new IllegalArgumentException("DomainName cannot be null.");
        }

        if ((szDomainName == null)
                || (szDomainName.length() <= MAX_LENGTH_DOMAINNAME)) {
            m_szDomainName = szDomainName;
        } else {
            throw new IllegalArgumentException(
                    "DomainName too long. May only be 256 characters long.");
        }
    }

    // Unboxes m_nLicenseId, so it depends on populateBean or generateBean having turned a database
    // null into -1.
    public int getLicenseId() {
        return (m_nLicenseId);
    }

    public void setLicenseId(int nLicenseId) {
        m_nLicenseId = nLicenseId;
    }

    // Runs the lookup on the bean's own transaction and turns any non-SQL failure into an
    // SQLException that keeps the cause.
    public List getMyOwner() throws SQLException {
        try {
            return getMyOwner(transaction);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error getMyOwner: " + ex.getMessage(), ex);
        } finally {
        }
    }

    // Loads the PropertyTable rows whose m_lOwnerId is this bean's oid. A non-empty cached list is
    // answered with fresh copies; an empty or cleared one counts as a miss, so a bean with no such
    // rows queries every time. On a miss the query result itself is returned while copies of it
    // are cached, so changes the caller makes to the returned beans do not reach the cache.
    public List getMyOwner(TransactionManager tzm) throws SQLException {
        if ((m_lRFKCacheMyOwner[0] != null) && !m_lRFKCacheMyOwner[0].isEmpty()) {
            List nl = new ArrayList(m_lRFKCacheMyOwner[0].size());
            PropertyTable item = null;

            for (Iterator it = m_lRFKCacheMyOwner[0].iterator(); it.hasNext();) {
                item = (PropertyTable) it.next();
                nl.add(item.trueCopy());
            }

            return (nl);
        }

        // For an unsaved bean this queries with oid -1.
        List l = PropertyTable.findAll(tzm, "m_lOwnerId = ?",
                new Long(m_lOid));

        if (l.size() >= 0) {
            List nl = new ArrayList(l.size());
            PropertyTable item = null;

            for (Iterator it = l.iterator(); it.hasNext();) {
                item = (PropertyTable) it.next();
                nl.add(item.trueCopy());
            }

            m_lRFKCacheMyOwner[0] = nl;
        }

        return (l);
    }

    public List getPropertyTable() throws SQLException {
        try {
            return getPropertyTable(transaction);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error getPropertyTable: " + ex.getMessage(), ex);
        } finally {
        }
    }

    // Same scheme as getMyOwner, matching m_lTargetId instead of m_lOwnerId;
    // invalidateCachedRFKPropertyTable clears its cache.
    public List getPropertyTable(TransactionManager tzm) throws SQLException {
        if ((m_lRFKCachePropertyTable[0] != null)
                && !m_lRFKCachePropertyTable[0].isEmpty()) {
            List nl = new ArrayList(m_lRFKCachePropertyTable[0].size());
            PropertyTable item = null;

            for (Iterator it = m_lRFKCachePropertyTable[0].iterator(); it.hasNext();) {
                item = (PropertyTable) it.next();
                nl.add(item.trueCopy());
            }

            return (nl);
        }

        List l = PropertyTable.findAll(tzm, "m_lTargetId = ?",
                new Long(m_lOid));

        if (l.size() >= 0) {
            List nl = new ArrayList(l.size());
            PropertyTable item = null;

            for (Iterator it = l.iterator(); it.hasNext();) {
                item = (PropertyTable) it.next();
                nl.add(item.trueCopy());
            }

            m_lRFKCachePropertyTable[0] = nl;
        }

        return (l);
    }

    public List getTypeOwner() throws SQLException {
        try {
            return getTypeOwner(transaction);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error getTypeOwner: " + ex.getMessage(), ex);
        } finally {
        }
    }

    // Same scheme, for TypeOwner rows whose m_lNmmId is this oid; invalidateCachedRFKTypeOwner
    // clears its cache.
    public List getTypeOwner(TransactionManager tzm) throws SQLException {
        if ((m_lRFKCacheTypeOwner[0] != null)
                && !m_lRFKCacheTypeOwner[0].isEmpty()) {
            List nl = new ArrayList(m_lRFKCacheTypeOwner[0].size());
            TypeOwner item = null;

            for (Iterator it = m_lRFKCacheTypeOwner[0].iterator(); it.hasNext();) {
                item = (TypeOwner) it.next();
                nl.add(item.trueCopy());
            }

            return (nl);
        }

        List l = TypeOwner.findAll(tzm, "m_lNmmId = ?", new Long(m_lOid));

        if (l.size() >= 0) {
            List nl = new ArrayList(l.size());
            TypeOwner item = null;

            for (Iterator it = l.iterator(); it.hasNext();) {
                item = (TypeOwner) it.next();
                nl.add(item.trueCopy());
            }

            m_lRFKCacheTypeOwner[0] = nl;
        }

        return (l);
    }

    public List getNmmDSViewServerMapping() throws SQLException {
        try {
            return getNmmDSViewServerMapping(transaction);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error getNmmDSViewServerMapping: "
                    + ex.getMessage(), ex);
        } finally {
        }
    }

    // Same scheme, for NmmDSViewServerMapping rows whose m_lNmmId is this oid;
    // invalidateCachedRFKNmmDSViewServerMapping clears its cache.
    public List getNmmDSViewServerMapping(TransactionManager tzm)
            throws SQLException {
        if ((m_lRFKCacheNmmDSViewServerMapping[0] != null)
                && !m_lRFKCacheNmmDSViewServerMapping[0].isEmpty()) {
            List nl = new ArrayList(
                    m_lRFKCacheNmmDSViewServerMapping[0].size());
            NmmDSViewServerMapping item = null;

            for (Iterator it = m_lRFKCacheNmmDSViewServerMapping[0].iterator(); it.hasNext();) {
                item = (NmmDSViewServerMapping) it.next();
                nl.add(item.trueCopy());
            }

            return (nl);
        }

        List l = NmmDSViewServerMapping.findAll(tzm,
                "m_lNmmId = ?", new Long(m_lOid));

        if (l.size() >= 0) {
            List nl = new ArrayList(l.size());
            NmmDSViewServerMapping item = null;

            for (Iterator it = l.iterator(); it.hasNext();) {
                item = (NmmDSViewServerMapping) it.next();
                nl.add(item.trueCopy());
            }

            m_lRFKCacheNmmDSViewServerMapping[0] = nl;
        }

        return (l);
    }

    // Opens a unit on the bean's own transaction, marks it rollback-only on any failure and always
    // ends it; save(tzm) begins and ends again on the same manager inside it.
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

    // Validates the required fields again, since subclasses and generateBean can set them without
    // the setters, then inserts or updates. An unsaved bean (OID_NULL) is persisted; otherwise the
    // stored row is reloaded, its table version copied onto this bean so the merge carries the
    // stored version, the timestamp set to now and this bean merged. If no row has the oid,
    // nothing is written and no error is raised.
    public void save(TransactionManager tzm) throws SQLException {
        if (m_szNmmId == null) {
            throw new IllegalArgumentException("NmmId cannot be null.");
        }

        if ((m_szNmmId != null) && (m_szNmmId.length() > MAX_LENGTH_NMMID)) {
            throw new IllegalArgumentException(
                    "NmmId too long. May only be 64 characters long.");
        }

        if (m_szDomainName == null) {
            throw new IllegalArgumentException("DomainName cannot be null.");
        }

        if ((m_szDomainName != null)
                && (m_szDomainName.length() > MAX_LENGTH_DOMAINNAME)) {
            throw new IllegalArgumentException(
                    "DomainName too long. May only be 256 characters long.");
        }

        final long lOid = m_lOid;

        try {
            tzm.begin();
            EntityManager em = tzm.getEntityManager();

            if (lOid == OID_NULL) {
                em.persist(this);
                tzm.getEntityManagerWrapper().setMustFlush(true);
            } else {
                NmmDefinition cache = em.find(
                        NmmDefinition.class, m_lOid);

                if (cache != null) {
                    // refresh rereads the row from the database, so the version copied next is the
                    // stored one even if the persistence context held an older state.
                    em.refresh(cache);
                    setVersion(cache.getTableVersion());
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

    // Returns a clone whose oid is reset to OID_NULL, so saving it inserts a new row instead of
    // updating this one; null when cloning fails.
    public NmmDefinition copy() {
        AbstractNmmDefinition dbBean = this.trueCopy();

        if (dbBean == null) {
            return (null);
        }

        dbBean.m_lOid = OID_NULL;

        return (NmmDefinition) dbBean;
    }

    // Reads a fresh copy by oid on the static tranz; this bean is left unchanged, and the result
    // is null once the row is gone.
    public NmmDefinition refresh() throws SQLException {
        return NmmDefinition.find(m_lOid);
    }

    public NmmDefinition refresh(TransactionManager tzm) throws SQLException {
        return NmmDefinition.find(tzm, m_lOid);
    }

    // Same transaction wrapping as save(); for an unsaved bean the IllegalArgumentException from
    // delete(tzm) is caught here, the unit is marked rollback-only and the error is rethrown as an
    // SQLException.
    public int delete() throws SQLException {
        try {
            transaction.begin();

            return delete(transaction);
        } catch (Exception ex) {
            transaction.setRollbackOnly();
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error delete: " + ex.getMessage(), ex);
        } finally {
            transaction.end();
        }
    }

    // Deletes the stored row and every related row the getters read, in this order: PropertyTable
    // rows by owner, PropertyTable rows by target, TypeOwner, NmmDSViewServerMapping, then the
    // bean itself. It returns 1, or 0 when no row has the oid, and evicts the oid from the PK
    // cache.
    public int delete(TransactionManager tzm) throws SQLException {
        if (m_lOid == OID_NULL) {
            throw new IllegalArgumentException(
                    "Bean Does Not Exist In Database!");
        }
        NmmDefinition entityBean = null;
        try {
            tzm.begin();
            EntityManager em = tzm.getEntityManager();
            try {
                entityBean = em.find(NmmDefinition.class,
                        m_lOid);
            } catch (Exception e) {
                Trace.logInfo("NmmDefinition:findEntity", e.getMessage());
                throw e;
            }
            // A row that is already gone gives 0 rather than an error; a lookup failure is logged
            // and rethrown.
            if (entityBean == null) {
                return 0;
            }
            PropertyTable.deleteAll(tzm, "m_lOwnerId = ?", new Long(
                    m_lOid));
            PropertyTable.deleteAll(tzm, "m_lTargetId = ?",
                    new Long(m_lOid));
            TypeOwner.deleteAll(tzm, "m_lNmmId = ?", new Long(m_lOid));
            NmmDSViewServerMapping.deleteAll(tzm,
                    "m_lNmmId = ?",
                    new Long(m_lOid));
            // remove accepts only a managed entity, and merge yields the managed instance for the
            // bean found above.
            em.remove(em.merge(entityBean));
            m_lhmPKCache.remove(entityBean.getOid());
            tzm.getEntityManagerWrapper().setMustFlush(true);
            return 1;
        } catch (Exception ex) {
            tzm.setRollbackOnly();
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error delete OID: { " + m_lOid + " } "
                    + ex.getMessage(), ex);
        } finally {
            tzm.end();
        }
    }

    // Takes the next id for the table from DbUtil, apart from the sequence generator that persist
    // uses.
    protected long generateOid(TransactionManager tzm) throws SQLException {
        try {
            return DbUtil.getNextId(tzm, "avocentdatabase.Nmm_Definition");
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error generating OID: " + ex.getMessage(),
                    ex);
        }
    }

    public static NmmDefinition find(long lOid) throws SQLException {
        try {
            return find(tranz, lOid);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error find OID: " + ex.getMessage(), ex);
        }
    }

    // Looks up one bean by oid: first in the PK cache, when dbEvent is Initialized and the cache
    // is enabled and non-empty, then with a read-only HQL query on m_lOid. The caller gets a clone
    // made by trueCopy, so a cached bean is not handed out itself; no match gives null.
    public static NmmDefinition find(TransactionManager tzm, long lOid)
            throws SQLException {
        final Long l = new Long(lOid);
        NmmDefinition tb = null;
        EntityManager em = tzm.getEntityManager();
        List ls = null;
        try {
            if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled()
                    && m_lhmPKCache.getSize() > 0) {
                tb = m_lhmPKCache.get(l);
            }
            if (tb == null) {
                Query query = em.createQuery(" FROM NmmDefinition"
                        + " WHERE " + AbstractNmmDefinition.WHERE_OID + " ");
                // WHERE_OID holds one unnumbered ?, bound here as position 1 without going through
                // convert.
                query.setParameter(1, lOid);
                // The Hibernate read-only hint keeps the loaded entities out of dirty checking.
                query.setHint("org.hibernate.readonly", true);
                ls = query.getResultList();

                if (ls == null) {
                    return null;
                }
                if (ls.size() <= 0) {
                    return null;
                }
                // With the oid as key at most one row can match; the loop keeps the last bean it
                // sees.
                for (Iterator iterator = ls.iterator(); iterator.hasNext();) {
                    tb = populateBean((NmmDefinition) iterator.next());
                    if (tb.transaction == null) {
                        // Beans read this way get a transaction manager so their instance save and
                        // delete can run.
                        tb.transaction = GlobalInjectService
                                .getService(TransactionManager.class);
                    }
                }
            }
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error findAll: " + ex.getMessage(), ex);
        } finally {
        }
        return (tb.trueCopy());
    }

    public static List findAll() throws SQLException {
        try {
            return findAll(tranz);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error findAll: " + ex.getMessage(), ex);
        }
    }

    public static List findAll(TransactionManager tzm) throws SQLException {
        return findAll(tzm, null, null);
    }

    public static List findAll(String szWhere, Object oVars)
            throws SQLException {
        try {
            return findAll(tranz, szWhere, oVars);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error findAll( String , Object ): "
                    + ex.getMessage(), ex);
        }
    }

    public static List findAll(TransactionManager tzm, String szWhere,
            Object oVars) throws SQLException {
        return findAll(tzm, szWhere, oVars, null);
    }

    public static List findAll(String szWhere, Object oVars, Filter filter)
            throws SQLException {
        try {
            return findAll(tranz, szWhere, oVars, filter);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error findAll( String , Object , Filter ): "
                    + ex.getMessage(), ex);
        }
    }

    // Core list query behind every findAll, findAllBy and deleteAll call. Without a filter, or
    // with a QueryFilter, it tries the caches and then the database; each result bean then passes
    // through the filter, and the oids kept are stored under the FindKey for later calls. Database
    // rows go through populateBean and cache hits are cloned, and every call ends by clearing the
    // entity manager.
    public static List findAll(TransactionManager tzm, String szWhere,
            Object oVars, Filter filter) throws SQLException {
        ArrayList al = new ArrayList();
        Query query = null;
        List<NmmDefinition> lsNmmDefinition = null, tmpRs = null;
        List<Long> oidList = null;
        NmmDefinition obj = null;
        Iterator rs = null;
        boolean incremantalSelect = false;
        boolean ifQueryFromDB = false;
        // The key combines where clause, values and filter, so the same clause with other values
        // or another filter is a separate entry.
        FindKey fk = new FindKey(szWhere, oVars, filter,
                FindKey.FindKeyType.Multiple);

        // Only unfiltered and QueryFilter calls read or write the caches; any other filter, such
        // as DeletionFilter, always queries the database.
        if (filter == null || filter instanceof QueryFilter) {
            try {
                if (dbEvent == DBEventType.Initialized
                        && !m_lhmPKCache.isDisabled()
                        && m_lhmPKCache.getSize() > 0) {
                    FindKey ofk = m_lhmFindCache.getOriginalKey(fk);

                    // A stored key that a change has marked dirty is not used; the code then
                    // searches the PK cache directly instead.
                    if (ofk != null && !ofk.isMultiFindKeyDirty()) {
                        oidList = m_lhmFindCache.get(ofk);
                        if (oidList != null && !oidList.isEmpty()) {
                            lsNmmDefinition = new ArrayList<NmmDefinition>();
                            // If any oid has left the PK cache, the partial result is dropped and
                            // the database is queried.
                            for (Long item : oidList) {
                                NmmDefinition value = m_lhmPKCache.get(item);
                                if (value != null) {
                                    lsNmmDefinition.add(value);
                                } else {
                                    lsNmmDefinition.clear();
                                    break;
                                }
                            }
                            Trace.logFine("NmmDefinition:findAll from FindKey",
                                    " ----Cache Record Size: { "
                                            + lsNmmDefinition.size() + " }");
                        }
                    } else if (m_lhmPKCache.getSize() < 200000) {
                        lsNmmDefinition = m_lhmPKCache.query(szWhere, oVars);
                        if (lsNmmDefinition != null
                                && !lsNmmDefinition.isEmpty()) {
                            Trace.logFine("NmmDefinition:findAll from Cache",
                                    " ----Cache Record Size: { "
                                            + lsNmmDefinition.size() + " }");
                        }
                    }
                }
            } catch (Exception ex) {
                Trace.logError("NmmDefinition.find from cache", ex.getMessage(),
                        ex);
            }
        }
        // incremantalSelect caps the database query at 100 rows and is set only for a
        // DeletionFilter when the bean class name is the AuditLogEntry class.
        if (filter instanceof DeletionFilter
                && NmmDefinition.class.getName().equals(
                        "com.valtarex.dsview.server.model.AuditLogEntry")) {
            incremantalSelect = true;
        }
        try {
            // Also reached when a cache gave an empty list, so an empty cached answer always leads
            // to a database query.
            if (lsNmmDefinition == null || lsNmmDefinition.isEmpty()) {
                EntityManager em = tzm.getEntityManager();
                if (szWhere == null || szWhere.trim().length() == 0) {
                    query = em.createQuery("FROM NmmDefinition");

                } else {
                    // convert drops null values, rewrites their "= ?" as "is null" and numbers the
                    // markers that are left; without values the clause is used unchanged.
                    Map tp = convert(szWhere, oVars);
                    if (tp != null) {
                        szWhere = tp.get(0) + "";
                        oVars = tp.get(1);
                    }
                    query = em.createQuery("FROM NmmDefinition WHERE "
                            + szWhere);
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
                lsNmmDefinition = query.getResultList();
                if (lsNmmDefinition != null) {
                    Trace.logFine("NmmDefinition:findAll from db",
                            " ----DB Record Size: { " + lsNmmDefinition.size()
                                    + " }");
                }
            }
            // The outer loop runs once, because incremantalSelect is cleared at the end of the
            // first pass and the loop then breaks. The inner loop first swaps rs for a fresh
            // iterator over tmpRs, then walks the rows.
            oidList = new ArrayList<Long>();
            while (true) {
                rs = lsNmmDefinition.iterator();
                if (!rs.hasNext()) {
                    break;
                }
                tmpRs = lsNmmDefinition;
                while (tmpRs != null || rs.hasNext()) {
                    if (tmpRs != null) {
                        rs = tmpRs.iterator();
                        tmpRs = null;
                    }
                    if (ifQueryFromDB) {
                        obj = populateBean((NmmDefinition) rs.next());
                    } else {
                        // Cache hits are cloned so the caller cannot change the shared cached
                        // bean; rows from the database are only fixed up by populateBean.
                        obj = ((NmmDefinition) rs.next()).trueCopy();
                    }
                    // A null from populateBean or trueCopy is replaced by a fresh injected
                    // NmmDefinition; otherwise a missing transaction is filled in so the returned
                    // bean can save and delete itself.
                    if (obj == null) {
                        obj = GlobalInjectService
                                .getService(NmmDefinition.class);
                    } else if (obj.transaction == null) {
                        obj.transaction = GlobalInjectService
                                .getService(TransactionManager.class);
                    }
                    if (filter == null) {
                        al.add(obj);
                        oidList.add(new Long(obj.getOid()));
                        obj = null;
                    } else {
                        // A return value other than the four FILTER_ codes keeps nothing and moves
                        // on to the next row.
                        int nFilter = filter.filter(obj);
                        if (nFilter == AbstractNmmDefinition.FILTER_SKIP_CONTINUE) {
                            continue;
                        }
                        if (nFilter == AbstractNmmDefinition.FILTER_SKIP_STOP) {
                            break;
                        }
                        // KEEP_STOP keeps the bean and adds its oid to oidList, then stops.
                        if (nFilter == AbstractNmmDefinition.FILTER_KEEP_STOP) {
                            al.add(obj);
                            oidList.add(new Long(obj.getOid()));
                            break;
                        }
                        if (nFilter == FILTER_KEEP_CONTINUE) {
                            al.add(obj);
                            oidList.add(new Long(obj.getOid()));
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
            // Without a filter the stored list holds every oid found; with a QueryFilter it holds
            // only the kept ones, which is consistent because the filter is part of the key.
            if (dbEvent == DBEventType.Initialized
                    && !m_lhmFindCache.isDisabled()
                    && (filter == null || filter instanceof QueryFilter)) {
                m_lhmFindCache.put(fk, oidList);
            }
            return (al);
        } catch (Exception ex) {
            if (ex instanceof SQLException
                    || ex instanceof StaleObjectStateException) {
                // Rollback is marked only when tzm.getRefNO() is above zero.
                if (tzm.getRefNO() > 0) {
                    tzm.setRollbackOnly();
                }
                // A StaleObjectStateException is not an SQLException, so it is wrapped in one.
                throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
            }
            throw new SQLException(
                    "Error findAll( TransactionManager , String, Object , Filter ): "
                            + ex.getMessage(), ex);
        } finally {
            // clear() runs on success and failure alike and detaches every entity in the
            // persistence context, so entities the caller loaded through tzm are detached after
            // this call.
            tzm.getEntityManager().clear();
        }
    }

    // Every bean whose NmmId equals szNmm exactly.
    public static List findAllByNmm(TransactionManager tzm, String szNmm)
            throws SQLException {
        return findAll(tzm,
                WHERE_NMMID,
                new Object[] {
                        szNmm,
                });
    }

    public static List findAllByNmm(String szNmm) throws SQLException {
        return findAll(WHERE_NMMID,
                new Object[] {
                        szNmm,
                });
    }

    // Joins the two fragments with AND; the values must stay in the same order as the ? markers.
    public static List findAllByNmmAndDomainName(TransactionManager tzm,
            String szNmm, String szDomainName) throws SQLException {
        return findAll(tzm,
                WHERE_NMMID + " AND "
                        + WHERE_DOMAINNAME,
                new Object[] {
                        szNmm, szDomainName,
                });
    }

    public static List findAllByNmmAndDomainName(String szNmm,
            String szDomainName) throws SQLException {
        return findAll(WHERE_NMMID + " AND "
                + WHERE_DOMAINNAME,
                new Object[] {
                        szNmm, szDomainName,
                });
    }

    public static NmmDefinition find(TransactionManager tzm) throws SQLException {
        return find(tzm, null, null);
    }

    public static NmmDefinition find() throws SQLException {
        return find(null, null);
    }

    public static NmmDefinition find(String szWhere, Object oVars)
            throws SQLException {
        try {
            return find(tranz, szWhere, oVars);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error find( String , Object ): "
                    + ex.getMessage(), ex);
        }
    }

    public static NmmDefinition find(TransactionManager tzm, String szWhere,
            Object oVars) throws SQLException {
        return find(tzm, szWhere, oVars, null);
    }

    public static NmmDefinition find(String szWhere, Object oVars, Filter filter)
            throws SQLException {
        try {
            return find(tranz, szWhere, oVars, filter);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error find( String , Object , Filter ): "
                    + ex.getMessage(), ex);
        }
    }

    // Returns a clone of the first matching bean the filter does not skip, or null. Without a
    // filter it first looks up the single-result FindKey and, when that has nothing, searches the
    // PK cache while it holds fewer than 6000 beans. A hit is stored as a one-oid list under the
    // key when there is no filter. Every failure, an SQLException included, is wrapped in a new
    // SQLException, and no rollback is marked.
    public static NmmDefinition find(TransactionManager tzm, String szWhere,
            Object oVars, Filter filter) throws SQLException {
        Query query = null;
        List<Long> oidList = null;
        List<NmmDefinition> lsNmmDefinition = null;
        NmmDefinition obj = null;
        FindKey fk = new FindKey(szWhere, oVars, filter,
                FindKey.FindKeyType.Single);
        if (filter == null) {
            if (dbEvent == DBEventType.Initialized
                    && !m_lhmPKCache.isDisabled()
                    && m_lhmPKCache.getSize() > 0) {
                oidList = m_lhmFindCache.get(fk);

                if (oidList != null && !oidList.isEmpty()) {
                    Long lOid = oidList.get(0);

                    // The cached Long is unboxed for the comparison; an OID_NULL entry, or an oid
                    // no longer in the PK cache, falls through to the database query.
                    if (lOid != OID_NULL) {
                        obj = m_lhmPKCache.get(lOid);
                        if (obj != null) {

                            Trace.logFine("NmmDefinition:find from FindKey",
                                    " ----OID: { " + lOid + " }");

                            obj = obj.trueCopy();
                            if (obj != null) {
                                return obj;
                            }
                        }
                    }
                } else {
                    try {
                        // Not in the find cache: search the PK cache itself
                        // while it is small enough
                        if (m_lhmPKCache.getSize() < 6000) {
                            lsNmmDefinition = m_lhmPKCache.query(szWhere,
                                    oVars);
                            if (lsNmmDefinition != null
                                    && !lsNmmDefinition.isEmpty()) {
                                Trace.logFine("NmmDefinition:find from Cache",
                                        " ----Cache Record Size: { "
                                                + lsNmmDefinition.size() + " }");
                            }
                        }
                    } catch (Exception ex) {
                        Trace.logError("NmmDefinition.find from cache",
                                ex.getMessage(), ex);
                    }
                }
            }
        }

        try {
            if (lsNmmDefinition == null || lsNmmDefinition.isEmpty()) {
                EntityManager em = tzm.getEntityManager();
                if (szWhere == null || szWhere.trim().length() == 0) {
                    query = em.createQuery("FROM NmmDefinition");
                } else {
                    Map tp = convert(szWhere, oVars);
                    if (tp != null) {
                        szWhere = tp.get(0) + "";
                        oVars = tp.get(1);
                    }
                    query = em.createQuery("FROM NmmDefinition WHERE "
                            + szWhere);
                }
                bindVars(query, oVars);
                query.setHint("org.hibernate.readonly", true);
                lsNmmDefinition = query.getResultList();
            }
            // Beans from the PK cache search also go through populateBean here, unlike in findAll,
            // and the value returned is a clone.
            for (Iterator iterator = lsNmmDefinition.iterator(); iterator
                    .hasNext();) {
                obj = populateBean((NmmDefinition) iterator.next());

                if (obj == null) {
                    obj = GlobalInjectService.getService(NmmDefinition.class);
                } else if (obj.transaction == null) {
                    obj.transaction = GlobalInjectService
                            .getService(TransactionManager.class);
                }
                // SKIP_CONTINUE moves to the next row and SKIP_STOP gives null; KEEP_STOP,
                // KEEP_CONTINUE and any other value return this bean.
                if (filter != null) {
                    int nFilter = filter.filter(obj);
                    if (nFilter == AbstractNmmDefinition.FILTER_SKIP_CONTINUE) {
                        continue;
                    } else if (nFilter == AbstractNmmDefinition.FILTER_SKIP_STOP) {
                        return null;
                    }
                }
                Long lOid = new Long(obj.getOid());
                oidList = new java.util.ArrayList();
                oidList.add(lOid);
                if (dbEvent == DBEventType.Initialized
                        && !m_lhmFindCache.isDisabled() && filter == null) {
                    m_lhmFindCache.put(fk, oidList);
                }
                return (obj.trueCopy());
            }
            return null;
        } catch (Exception ex) {
            throw new SQLException(
                    "Error find( TransactionManager , String , Object , Filter ): "
                            + ex.getMessage(), ex);
        } finally {

        }
    }

    public static NmmDefinition findByNmm(TransactionManager tzm, String szNmm)
            throws SQLException {
        return find(tzm,
                WHERE_NMMID,
                new Object[] {
                        szNmm,
                });
    }

    public static NmmDefinition findByNmm(String szNmm) throws SQLException {
        return find(WHERE_NMMID,
                new Object[] {
                        szNmm,
                });
    }

    public static NmmDefinition findByNmmAndDomainName(TransactionManager tzm,
            String szNmm, String szDomainName) throws SQLException {
        return find(tzm,
                WHERE_NMMID + " AND "
                        + WHERE_DOMAINNAME,
                new Object[] {
                        szNmm, szDomainName,
                });
    }

    public static NmmDefinition findByNmmAndDomainName(String szNmm,
            String szDomainName) throws SQLException {
        return find(WHERE_NMMID + " AND "
                + WHERE_DOMAINNAME,
                new Object[] {
                        szNmm, szDomainName,
                });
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

    // Counts matches from the find cache, the PK cache or a COUNT(*) query, in that order. A clean
    // stored key answers with the size of its oid list and no query; otherwise, with fewer than
    // 6000 cached beans, the PK cache is searched and the matching oids are stored under the key.
    // Zero matches in either cache is not relied on and goes to the database.
    public static int count(TransactionManager tzm, String szWhere, Object oVars)
            throws SQLException {
        Query query = null;
        List queryResult = null;
        List<Long> oidList = null;
        List<NmmDefinition> lsNmmDefinition = null;
        int recordCount = 0;
        FindKey fk = new FindKey(szWhere, oVars, null,
                FindKey.FindKeyType.Multiple);
        // Same gate as findAll: cache reads need dbEvent Initialized and an enabled, non-empty PK
        // cache.
        if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled()
                && m_lhmPKCache.getSize() > 0) {
            FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
            if (ofk != null && !ofk.isMultiFindKeyDirty()) {
                oidList = m_lhmFindCache.get(ofk);
                if (oidList != null && !oidList.isEmpty()) {
                    Trace.logFine("NmmDefinition:count from FindKey",
                            " ----Cache Record Size: { " + oidList.size()
                                    + " }");
                    return oidList.size();
                }
            } else if (m_lhmPKCache.getSize() < 6000) {

                try {
                    lsNmmDefinition = m_lhmPKCache.query(szWhere, oVars);
                    if (lsNmmDefinition != null && !lsNmmDefinition.isEmpty()) {
                        oidList = new ArrayList<Long>(100);
                        for (NmmDefinition item : lsNmmDefinition) {
                            oidList.add(item.getOid());
                        }
                        // The key is built the same way as findAll's key for an unfiltered call,
                        // so a later findAll or count with the same clause and values can be
                        // answered from the find cache.
                        m_lhmFindCache.put(fk, oidList);

                        Trace.logFine("NmmDefinition:count from Cache",
                                " ----Cache Record Size: { " + oidList.size()
                                        + " }");
                        return lsNmmDefinition.size();
                    }
                } catch (Exception ex) {
                    Trace.logError("NmmDefinition.:count from cache",
                            ex.getMessage(), ex);
                }
            }
        }
        try {
            EntityManager em = tzm.getEntityManager();
            if (szWhere == null || szWhere.trim().length() == 0) {
                query = em.createQuery("SELECT COUNT(*) FROM NmmDefinition");
            } else {
                Map tp = convert(szWhere, oVars);
                if (tp != null) {
                    szWhere = tp.get(0) + "";
                    oVars = tp.get(1);
                }
                query = em.createQuery("SELECT COUNT(*) FROM NmmDefinition WHERE " + szWhere);
            }

            bindVars(query, oVars);
            query.setHint("org.hibernate.readonly", true);
            queryResult = query.getResultList();
            if (queryResult != null && !queryResult.isEmpty()) {
                // The count is read through its string form, so any numeric result type works; an
                // empty result leaves 0.
                recordCount = Integer.parseInt(queryResult.get(0).toString());
            }
            return recordCount;
        } catch (Exception ex) {
            if (ex instanceof SQLException
                    || ex instanceof StaleObjectStateException) {
                if (tzm.getRefNO() > 0) {
                    tzm.setRollbackOnly();
                }
                throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
            }
            throw new SQLException(
                    "Error count( TransactionManager , String , Object ): "
                            + ex.getMessage(), ex);
        } finally {

        }
    }

    public static int countByNmm(TransactionManager tzm, String szNmm)
            throws SQLException {
        return count(tzm,
                WHERE_NMMID,
                new Object[] {
                        szNmm,
                });
    }

    public static int countByNmm(String szNmm) throws SQLException {
        return count(WHERE_NMMID,
                new Object[] {
                        szNmm,
                });
    }

    public static int countByNmmAndDomainName(TransactionManager tzm,
            String szNmm, String szDomainName) throws SQLException {
        return count(tzm,
                WHERE_NMMID + " AND "
                        + WHERE_DOMAINNAME,
                new Object[] {
                        szNmm, szDomainName,
                });
    }

    public static int countByNmmAndDomainName(String szNmm, String szDomainName)
            throws SQLException {
        return count(WHERE_NMMID + " AND "
                + WHERE_DOMAINNAME,
                new Object[] {
                        szNmm, szDomainName,
                });
    }

    // Wraps delete(tranz, lOid) in a unit on the static manager; a missing row gives 0.
    public static int delete(long lOid) throws SQLException {
        try {
            tranz.begin();

            return delete(tranz, lOid);
        } catch (Exception ex) {
            tranz.setRollbackOnly();
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error delete OID: { " + lOid + " } "
                    + ex.getMessage(), ex);
        } finally {
            tranz.end();
        }
    }

    // Loads the bean by oid and runs its instance delete, so its related rows are removed too; 0
    // when no row matches.
    public static int delete(TransactionManager tzm, long lOid)
            throws SQLException {
        NmmDefinition dbBean = find(tzm, lOid);

        if (dbBean != null) {
            return dbBean.delete(tzm);
        }

        return 0;
    }

    public static int deleteAll(String szWhere, Object oVars)
            throws SQLException {
        try {
            tranz.begin();

            return deleteAll(tranz, szWhere, oVars);
        } catch (Exception ex) {
            tranz.setRollbackOnly();
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error deleteAll:: " + ex.getMessage(), ex);
        } finally {
            tranz.end();
        }
    }

    public static int deleteAll(TransactionManager tzm, String szWhere,
            Object oVars) throws SQLException {
        // DeletionFilter is not a QueryFilter, so findAll skips the caches and reads the matches
        // from the database; the filter skips every bean, so the list findAll returns is empty and
        // is ignored.
        final DeletionFilter df = new DeletionFilter(tzm);

        // The deletion filter removes each match; retry while the failure
        // has SQL state ZZF19
        while (true) {
            try {
                findAll(tzm, szWhere, oVars, df);
                break;
            } catch (SQLException sqle) {
                // SQL state ZZF19 outside an open transaction restarts the whole pass; any other
                // failure ends the deletion.
                // Beans deleted before a restart are not matched again, but they still add to the
                // count.
                if (!"ZZF19".equals(sqle.getSQLState()) || tzm.getRefNO() > 0) {
                    throw sqle;
                }
            }
        }

        return df.getCount();
    }

    public static int deleteAll(TransactionManager tzm) throws SQLException {
        return deleteAll(tzm, null, null);
    }

    // With no clause, every row of the table and its related rows are deleted.
    public static int deleteAll() throws SQLException {
        return deleteAll(null, null);
    }

    public static int deleteAllByNmm(TransactionManager tzm, String szNmm)
            throws SQLException {
        return deleteAll(tzm,
                WHERE_NMMID,
                new Object[] {
                        szNmm,
                });
    }

    public static int deleteAllByNmm(String szNmm) throws SQLException {
        return deleteAll(WHERE_NMMID,
                new Object[] {
                        szNmm,
                });
    }

    public static int deleteAllByNmmAndDomainName(TransactionManager tzm,
            String szNmm,
            String szDomainName) throws SQLException {
        return deleteAll(tzm,
                WHERE_NMMID + " AND "
                        + WHERE_DOMAINNAME,
                new Object[] {
                        szNmm, szDomainName,
                });
    }

    public static int deleteAllByNmmAndDomainName(String szNmm,
            String szDomainName)
            throws SQLException {
        return deleteAll(WHERE_NMMID + " AND "
                + WHERE_DOMAINNAME,
                new Object[] {
                        szNmm, szDomainName,
                });
    }

    // Applies one model event to the caches and passes it on. The caches change only while dbEvent
    // is PerformReload or Initialized, and only for a saved bean: INSERT stores the bean, UPDATE
    // replaces it, and DELETE tells the find cache before the PK entry is removed. In every state
    // the event is then logged and sent to the listeners.
    public static void invalidate(CRUDEventType szEvent, DbBean modelBean) {
        NmmDefinition mNmmDefinitionbean = (NmmDefinition) modelBean;
        // A bean without a transaction gets one from GlobalInjectService before it can be stored
        // in the cache.
        if (mNmmDefinitionbean.transaction == null) {
            mNmmDefinitionbean.transaction = GlobalInjectService
                    .getService(TransactionManager.class);
        }
        switch (dbEvent) {
        case PerformReload:
        case Initialized:
            if (mNmmDefinitionbean != null) {
                long lOid = mNmmDefinitionbean.getOid();
                if (lOid != OID_NULL) {
                    switch (szEvent) {
                    case INSERT:
                        // The bean stored is the one passed in, not a copy; the find methods clone
                        // what they take from the cache.
                        m_lhmPKCache.put(lOid, mNmmDefinitionbean);
                        m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid,
                                m_lhmPKCache);
                        break;

                    case UPDATE:
                        m_lhmPKCache.remove(lOid);
                        m_lhmPKCache.put(lOid, mNmmDefinitionbean);
                        m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid,
                                m_lhmPKCache);
                        break;

                    case DELETE:
                        // The find cache is told first, so it receives the PK cache while that
                        // bean is still in it.
                        m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid,
                                m_lhmPKCache);
                        m_lhmPKCache.remove(lOid);
                        break;
                    default:
                        break;
                    }
                }
            }
            break;
        case PerformInitialize:

            break;
        default:
            break;

        }
        long bdOid = OID_NULL;
        bdOid = mNmmDefinitionbean.getOid();
        Long l = new Long(bdOid);
        Trace.logFine("NmmDefinition:invalidate", "Model Events {"
                + szEvent.name() + "} , OID {" + l + "}, Cache Size {"
                + m_lhmPKCache.getSize() + "}");
        NmmDefinition cachedBean = null;
        // Listeners receive the class, the oid and the event name, not the bean.
        ModelEventPropogater.propogate(m_alListeners, NmmDefinition.class,
                bdOid, szEvent.name());
    }

    // Clears the MyOwner list on the PK-cached bean with this oid, so its next getMyOwner queries
    // again; nothing happens when dbEvent is not Initialized, the cache is disabled or empty, or
    // the oid is not cached.
    public static void invalidateCachedRFKMyOwner(long lOid) {
        final Long l = new Long(lOid);
        AbstractNmmDefinition tb = null;
        // The lookup runs under the PK cache's monitor; the list is cleared after the lock is
        // released.
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled()
                    && m_lhmPKCache.getSize() > 0) {
                tb = (AbstractNmmDefinition) m_lhmPKCache.get(l);
            }
        }
        if (tb != null)
            tb.m_lRFKCacheMyOwner[0] = null;
    }

    // Same as invalidateCachedRFKMyOwner, for the PropertyTable list.
    public static void invalidateCachedRFKPropertyTable(long lOid) {
        final Long l = new Long(lOid);
        AbstractNmmDefinition tb = null;
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled()
                    && m_lhmPKCache.getSize() > 0) {
                tb = (AbstractNmmDefinition) m_lhmPKCache.get(l);
            }
        }
        if (tb != null)
            tb.m_lRFKCachePropertyTable[0] = null;
    }

    // Same as invalidateCachedRFKMyOwner, for the TypeOwner list.
    public static void invalidateCachedRFKTypeOwner(long lOid) {
        final Long l = new Long(lOid);
        AbstractNmmDefinition tb = null;
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled()
                    && m_lhmPKCache.getSize() > 0) {
                tb = (AbstractNmmDefinition) m_lhmPKCache.get(l);
            }
        }
        if (tb != null)
            tb.m_lRFKCacheTypeOwner[0] = null;
    }

    // Same as invalidateCachedRFKMyOwner, for the NmmDSViewServerMapping list.
    public static void invalidateCachedRFKNmmDSViewServerMapping(long lOid) {
        final Long l = new Long(lOid);
        AbstractNmmDefinition tb = null;
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled()
                    && m_lhmPKCache.getSize() > 0) {
                tb = (AbstractNmmDefinition) m_lhmPKCache.get(l);
            }
        }
        if (tb != null)
            tb.m_lRFKCacheNmmDSViewServerMapping[0] = null;
    }

    // Binds values to positional parameters 1, 2 and so on in array order, and binds a single
    // non-array value as parameter 1. Each value is converted to the form the mapped fields store:
    // a Boolean to BYTE_TRUE or BYTE_FALSE, a Date to its epoch milliseconds, a DbBean to its oid,
    // and any unlisted type to its toString().
    private static void bindVars(Query qy, Object oVars) throws SQLException {
        if (oVars == null) {
            return;
        }

        final Object[] aoVars;

        if (oVars instanceof Object[]) {
            aoVars = (Object[]) oVars;
        } else {
            aoVars = new Object[] {
                    oVars,
            };
        }

        for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
            final Object object = aoVars[nIdx];

            if (object == null) {
                qy.setParameter(nIdx + 1, Types.VARCHAR);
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
                qy.setParameter(nIdx + 1, ((((Boolean) object).booleanValue()) ? BYTE_TRUE
                        : BYTE_FALSE));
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

    /*
     * Numbers the positional "?" markers (?1, ?2, ...) and turns "= ?" into
     * "is null" for null values. Key 0 holds the new where clause, key 1 the
     * remaining values.
     */
    private static Map convert(String sWhere, Object oVars) {
        if (oVars == null) {
            return null;
        }
        // A / after each ? lets the clause be split after every marker. With "m_szNmmId = ? AND
        // m_szDomainName = ?" and values {"a", null} the pieces are "m_szNmmId = ?" and " AND
        // m_szDomainName = ?", and the result is "  m_szNmmId = ?1  AND m_szDomainName  is null "
        // with values {"a"}.
        sWhere = sWhere.replace("?", "?/");
        Object[] aoVars;
        if (oVars instanceof Object[]) {
            aoVars = (Object[]) oVars;
        } else {
            aoVars = new Object[] {
                    oVars,
            };
        }

        java.util.Map tp = new java.util.HashMap();
        int j = 0;
        String strWhere = "";
        String str = "  ";
        String lastStr = "";
        // Text after the last marker is the extra piece at index aoVars.length: "m_szNmmId = ?
        // ORDER BY x" with one value gives the piece " ORDER BY x", which is appended at the end;
        // split drops a trailing empty piece, so a clause ending in ? has none.
        if (sWhere.split("/").length != aoVars.length) {
            lastStr = sWhere.split("/")[aoVars.length];
        }
        for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
            final Object object = aoVars[nIdx];
            strWhere = sWhere.split("/")[nIdx];
            if (object == null) {

                str += strWhere.replace("= ?", " is null ");
            } else {
                // j counts only non-null values, so the numbering has no gaps: values {null, "b"}
                // give ?1 to the second marker.
                str += strWhere + (j + 1) + " ";
                tp.put(j, object);
                j++;
            }
        }
        aoVars = new Object[tp.size()];
        for (int k = 0; k < tp.size(); k++) {
            aoVars[k] = tp.get(k);
        }
        java.util.Map returnObj = new java.util.HashMap();
        returnObj.put(0, str + lastStr);
        returnObj.put(1, aoVars);
        return returnObj;
    }

    // Fills this bean from a row array whose index 1 holds the oid and indexes 2 to 4 the NmmId,
    // domain name and license id; index 0 is not read, and a null license id becomes -1.
    protected void generateBean(AbstractNmmDefinition objBean, Object row[])
            throws SQLException {
        m_lOid = Long.parseLong(row[1].toString());
        m_szNmmId = null == row[2] ? null : row[2].toString();
        m_szDomainName = null == row[3] ? null : row[3].toString();
        m_nLicenseId = null == row[4] ? -1 : Integer.parseInt(row[4].toString());
    }

    // Fixes up a loaded bean in place through reflection on the private fields and returns it. The
    // String fields are set to null only when they are already null, so the one value that changes
    // is a null license id, which becomes -1 as getLicenseId's int result needs. A missing or
    // inaccessible field is logged and the bean is returned as it is.
    protected static NmmDefinition populateBean(NmmDefinition tb) {
        Field fieldBeanProperty = null;
        if (null == tb) {
            return null;
        }
        try {
            fieldBeanProperty = AbstractNmmDefinition.class
                    .getDeclaredField("m_szNmmId");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractNmmDefinition.class
                    .getDeclaredField("m_szDomainName");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractNmmDefinition.class
                    .getDeclaredField("m_nLicenseId");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Integer i = -1;
                fieldBeanProperty.set(tb, i);
            }
        } catch (NoSuchFieldException nsfe) {
            Trace.logError("NmmDefinition.populateBean",
                    "Field name invalid, " + nsfe.getMessage(), nsfe);
        } catch (IllegalAccessException iae) {
            Trace.logError("NmmDefinition.populateBean",
                    "Access issue, " + iae.getMessage(), iae);
        }
        return tb;
    }

    // Copies through clone(); returns null when cloning is not supported, and find and copy pass
    // that null on.
    public NmmDefinition trueCopy() {
        AbstractNmmDefinition dbBean = null;

        try {
            dbBean = (AbstractNmmDefinition) this.clone();
            return (NmmDefinition) dbBean;
        } catch (CloneNotSupportedException cnse) {
            return (null);
        }
    }

    public static void addModelListener(ModelListener ml) {
        synchronized (m_alListeners) {
            if ((ml != null) && !m_alListeners.contains(ml)) {
                m_alListeners.add(ml);
            }
        }
    }

    public static void removeModelListener(ModelListener ml) {
        synchronized (m_alListeners) {
            m_alListeners.remove(ml);
        }
    }

    public String toString() {
        return ("NmmDefinition[" + m_lOid + "]");
    }

    // An unsaved bean uses the inherited hash; a saved one uses the low 32 bits of its oid, so oid
    // 4294967297 hashes to 1. The hash thus changes when persist gives the bean an oid, and an
    // unsaved bean put into a hash set or map is not found there after saving.
    public int hashCode() {
        if (m_lOid == OID_NULL) {
            return (super.hashCode());
        }

        return ((int) (m_lOid));
    }

    // Compares by oid only, so beans of any two subclasses with the same saved oid are equal.
    public boolean equals(Object object) {
        if (object == null || !(object instanceof AbstractNmmDefinition)) {
            return (false);
        }

        long lOid = ((AbstractNmmDefinition) object).m_lOid;

        // Two different unsaved beans are never equal, because an oid of OID_NULL never matches;
        // a bean is always equal to itself.
        return ((object == this) || ((lOid == m_lOid) && (lOid != OID_NULL)));
    }

    // Callback that findAll and find run on each loaded bean; it returns one of the FILTER_ codes.
    public static interface Filter extends BaseFilter {
        public int filter(NmmDefinition bean) throws SQLException;
    }

    // Filter that findAll still reads and fills the caches for, with the filter itself part of the
    // FindKey, so its hashCode and equals decide which cached entries it shares.
    public static abstract class QueryFilter implements Filter {
        private int firstResult;
        private int maxResult;

        /**
         * QueryFilters of the same class and paging values of the same thread user share one hash
         * and are equal. Find keys therefore treat only such filters of one user as the same
         * filter.
         */
        public int hashCode() {
            // For firstResult 20 and maxResult 10 the paging part adds 31*20 + 961*10 = 10230; int
            // addition wraps on overflow.
            return getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;
        }

        public boolean equals(Object obj) {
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

    // Deletes each bean it is shown through the given manager and counts it; returning
    // SKIP_CONTINUE keeps findAll's result empty and lets the scan go on to the next row.
    private static class DeletionFilter implements Filter {
        private TransactionManager m_conn;
        private int m_nCnt;

        private DeletionFilter(TransactionManager conn) {
            m_conn = conn;
        }

        /**
         * {@inheritDoc}
         */
        public int filter(NmmDefinition bean) throws SQLException {
            bean.delete(m_conn);
            m_nCnt++;
            return AbstractNmmDefinition.FILTER_SKIP_CONTINUE;
        }

        public int getCount() {
            return m_nCnt;
        }
    }

    // Rebuilds the PK cache from a full findAll on tranz; because the cache is cleared first, that
    // findAll always reads the database. PerformReload sends every bean through invalidate as an
    // INSERT, which stores it only while dbEvent is PerformReload or Initialized and also updates
    // the find cache and notifies listeners; PerformInitialize stores the whole list at once with
    // no events. A database failure is logged and leaves the PK cache empty.
    public static void loadData(DBEventType event) {
        try {
            m_lhmPKCache.clear();
            int resultSize = 0;
            List<NmmDefinition> listElement = findAll();
            if (listElement != null && !listElement.isEmpty()) {
                resultSize = listElement.size();
                switch (event) {
                case PerformReload:
                    for (NmmDefinition item : listElement) {
                        try {
                            invalidate(CRUDEventType.INSERT, item);
                        } catch (Exception ex) {
                            Trace.logError("NmmDefinition.loadData",
                                    "Invalidate Element", ex);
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
            Trace.logInfo("NmmDefinition.loadData", "Records in DB { "
                    + resultSize + " }, Records in cache { "
                    + m_lhmPKCache.getSize() + " }");
        } catch (SQLException e) {
            Trace.logError("NmmDefinition", "Can not load data! " + e);
        }

    }

    // Empties both shared caches.
    public static void cleanUpCache() {
        m_lhmPKCache.clear();
        m_lhmFindCache.clear();
    }

    // Reports the abstract class, not NmmDefinition, as the domain class.
    public Class<? extends DbBean> getDomainClass() {
        return AbstractNmmDefinition.class;
    }

    /**
     * {@inheritDoc}
     */
    public TransactionManager getTransaction() {
        // Returns the static tranz, not this bean's own transaction field.
        return tranz;
    }

    // Records the phase in the shared dbEvent and switches the caches: off for PreIncremental and
    // PreSnapshot, back on for Initialized, PostIncremental and PostSnapshot, while other events
    // only change dbEvent. Cache reads in find, findAll and count also require dbEvent to be
    // Initialized, and invalidate updates the caches only under PerformReload or Initialized, so
    // after a Post event the caches are enabled but neither read nor updated until Initialized is
    // fired.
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
            break;
        }

    }

    // Reads the PK cache directly, without checking dbEvent or whether the cache is disabled.
    public static boolean isNmmDefinitionInCache(long lOid) {
        return m_lhmPKCache.get(lOid) != null;
    }

    public static boolean isPKCacheEnabled() {
        return !m_lhmPKCache.isDisabled();
    }
}
