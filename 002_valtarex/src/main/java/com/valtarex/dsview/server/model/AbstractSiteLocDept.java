/*
 * Maps rows of the sites, locations and departments table to a JPA entity base class and puts two
 * process-wide caches in front of its reads: a primary-key cache of bean instances and a find
 * cache from query keys to oid lists. Static find, findAll and count try those caches when the
 * recorded database phase allows it, and otherwise fall back to read-only HQL queries whose '?'
 * markers are renumbered by convert and filled by bindVars. Instance save and delete run inside a
 * TransactionManager, marking it rollback-only on failure. invalidate keeps both caches, the
 * owning Domain's reverse-key cache and registered listeners in step after each insert, update or
 * delete. fireDBChangeEvent sets the phase that gates cache use, and loadData fills the
 * primary-key cache.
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
 * Single table with a 20-character string discriminator column, so each concrete subclass row
 * carries its own entitytype value; ModelBeanJPAListener receives the JPA lifecycle callbacks for
 * every subclass.
 */
@Entity
@EntityListeners(value = { ModelBeanJPAListener.class })
@Table(name = "AVOCENTDATABASE.Sites_Locs_Depts")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue("AbstractSiteLocDept")
public abstract class AbstractSiteLocDept extends BaseModelBean {

    static {
        // Runs once at class initialization, so the class is registered with the ModelEventManager
        // singleton before any instance or static finder is used.
        ModelEventManager.getInstance().addModelListener(AbstractSiteLocDept.class);
    }

    // Shared manager used by every static wrapper that takes no TransactionManager (find, findAll,
    // count, delete, deleteAll) and returned by getTransaction; it has to be filled by static
    // injection before those wrappers are called.
    @Inject
    protected static TransactionManager tranz;

    // Per-instance manager behind the no-argument save, delete and Unit lookups; @Transient keeps
    // it out of the table, and find, findAll and invalidate fill it from GlobalInjectService when
    // a loaded bean has none.
    @Inject
    @Transient
    protected TransactionManager transaction;
    
    // Sentinel for a bean with no database row yet: the constructor starts with it, save persists
    // rather than merges while it is set, and equals and hashCode treat it as unsaved.
    public static final long OID_NULL = -1;
    // bindVars writes one of these two byte values in place of a Boolean parameter: BYTE_TRUE for
    // true and BYTE_FALSE for false.
    private static final byte BYTE_TRUE = (byte) 0x00;
    private static final byte BYTE_FALSE = (byte) 0xff;

    // Listeners notified by invalidate through ModelEventPropogater; add and remove synchronize on
    // the list itself.
    private static final ArrayList m_alListeners = new ArrayList();

    // Assigned exactly once, by the static block near the end of the class.
    private static final boolean POOL_BEANS;

    // Enforced both by the setters and again in save(TransactionManager), so values that reached
    // the fields without a setter are still checked before writing.
    public static final int MAX_LENGTH_NAME = 64;
    public static final int MAX_LENGTH_DESCRIPTION = 256;

    // SQL_* name bean fields; the WHERE_* constants are HQL conditions with one '?' each, meant to
    // be passed as szWhere to find, findAll, count and deleteAll or joined with " AND ".
    public static final String SQL_LASTMODIFIED = "m_lLastModified";
    public static final String SQL_OID = "oid";
    public static final String SQL_DOMAINID = "m_lDomainId";
    public static final String SQL_NAME = "m_szName";
    public static final String SQL_TYPE = "m_nType";
    public static final String SQL_DESCRIPTION = "m_szDescription";
    public static final String WHERE_LASTMODIFIED_AFTER = "m_lLastModified > ?";
    public static final String WHERE_LASTMODIFIED_BEFORE = "m_lLastModified < ?";
    public static final String WHERE_LASTMODIFIED = "m_lLastModified = ?";
    public static final String WHERE_OID = "m_lOid = ?";
    public static final String WHERE_DOMAIN_ID = "m_lDomainId = ?";
    public static final String WHERE_NAME_BEFORE = "m_szName < ?";
    public static final String WHERE_NAME_AFTER = "m_szName > ?";
    public static final String WHERE_NAME_CASEINSENSITIVE = "m_szName = ?";
    public static final String WHERE_NAME = "m_szName = ?";
    public static final String WHERE_TYPE_LESS_THAN = "m_nType < ?";
    public static final String WHERE_TYPE_GREATER_THAN = "m_nType > ?";
    public static final String WHERE_TYPE = "m_nType = ?";
    public static final String WHERE_DESCRIPTION_BEFORE = "m_szDescription < ?";
    public static final String WHERE_DESCRIPTION_AFTER = "m_szDescription > ?";
    public static final String WHERE_DESCRIPTION_CASEINSENSITIVE = "m_szDescription = ?";
    public static final String WHERE_DESCRIPTION = "m_szDescription = ?";

    @Override
    public long getOid() {
        return m_lOid;
    }

    public void setOid(long lOid) {
        m_lOid = lOid;
    }

    // Builds a new Date from the stored milliseconds on each call, so changing the returned object
    // does not change the bean.
    public Date getLastModified() {
        return new Date(m_lLastModified);
    }

    public long getDomainId() {
        return m_lDomainId;
    }

    // Only the sentinel is rejected; any other id is accepted here without checking that such a
    // Domain exists.
    public void setDomainId(long lDomainId) {
        if (lDomainId == OID_NULL) {
            throw new IllegalArgumentException("DomainId cannot be OID_NULL.");
        }
        m_lDomainId = lDomainId;
    }

    public String getName() {
        return m_szName;
    }

    // Null and names over 64 characters are rejected; an empty string passes.
    public void setName(String szName) {
        if (szName == null) {
            throw new IllegalArgumentException("Name cannot be null.");
        }
        if (szName != null && szName.length() > MAX_LENGTH_NAME) {
            throw new IllegalArgumentException("Name too long. May only be " + MAX_LENGTH_NAME + " characters long.");
        }
        this.m_szName = szName;
    }

    public int getType() {
        return m_nType;
    }

    public void setType(int nType) {
        this.m_nType = nType;
    }

    public String getDescription() {
        return m_szDescription;
    }

    // Same rules as setName with a 256-character limit; an empty string passes.
    public void setDescription(String szDescription) {
        if (szDescription == null) {
            throw new IllegalArgumentException("Description cannot be null.");
        }
        if (szDescription != null && szDescription.length() > MAX_LENGTH_DESCRIPTION) {
            throw new IllegalArgumentException("Description too long. May only be " + MAX_LENGTH_DESCRIPTION + " characters long.");
        }
        this.m_szDescription = szDescription;
    }

    // Looks the Domain up by the stored foreign key through the given manager; returns whatever
    // Domain.find returns for that id.
    public Domain getDomain(TransactionManager tzm) throws SQLException {
        return Domain.find(tzm, m_lDomainId);
    }

    public Domain getDomain() throws SQLException {
        return Domain.find(m_lDomainId);
    }

    // Stores the Domain's oid, not the object, and only accepts a Domain that already has a
    // database oid.
    public void setDomain(Domain dbBean) {
        if (dbBean == null)
            throw new IllegalArgumentException("Domain cannot be null.");

        long lOid = (dbBean == null) ? OID_NULL : dbBean.getOid();

        if (dbBean != null && lOid == OID_NULL)
            throw new IllegalArgumentException("Domain must exist in the database to be assigned as a foreign key");

        m_lDomainId = lOid;
    }

    // Runs the lookup on the instance manager and rethrows any other exception as SQLException
    // with the original as cause.
    public java.util.List getUnitsAtSite() throws SQLException {
        try {
            return getUnitsAtSite(transaction);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error getUnitsAtSite: " + ex.getMessage(), ex);
        }
    }

    // The first call queries Unit rows whose site id equals this oid, stores a trueCopy of each in
    // slot 0 and returns the query's own list; later calls return fresh trueCopies of the stored
    // list, so callers never receive the stored objects. An empty result is stored but fails the
    // isEmpty test, so the next call queries again. invalidateCachedRFKUnitsAtSite clears the
    // slot.
    public java.util.List getUnitsAtSite(TransactionManager tzm) throws SQLException {
        if (m_lRFKCacheUnitsAtSite[0] != null && !m_lRFKCacheUnitsAtSite[0].isEmpty()) {
            java.util.List l = m_lRFKCacheUnitsAtSite[0];
            java.util.List nl = new java.util.ArrayList(l.size());
            Unit item = null;
            Iterator it = l.iterator();
            while (it.hasNext()) {
                item = (Unit) it.next();
                nl.add(item.trueCopy());
            }
            return nl;
        }

        // For a bean with oid 42 this runs Unit.findAll with "m_lSiteId = ?" bound to 42.
        java.util.List l = Unit.findAll(tzm, "m_lSiteId = ?", new Long(m_lOid));
        if (l.size() >= 0) {
            java.util.List nl = new java.util.ArrayList(l.size());
            Unit item = null;
            Iterator it = l.iterator();
            while (it.hasNext()) {
                item = (Unit) it.next();
                nl.add(item.trueCopy());
            }

            // Slot 0 of the one-element array is replaced with the whole list at once, so a reader
            // sees either the old list or the new one.
            m_lRFKCacheUnitsAtSite[0] = nl;
        }

        return l;
    }

    // Same wrapping as getUnitsAtSite, over the location lookup.
    public java.util.List getUnitsAtLoc() throws SQLException {
        try {
            return getUnitsAtLoc(transaction);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error getUnitsAtLoc: " + ex.getMessage(), ex);
        }
    }

    // Same caching as getUnitsAtSite, keyed on Unit.m_lLocId and cleared by
    // invalidateCachedRFKUnitsAtLoc.
    public java.util.List getUnitsAtLoc(TransactionManager tzm) throws SQLException {
        if (m_lRFKCacheUnitsAtLoc[0] != null && !m_lRFKCacheUnitsAtLoc[0].isEmpty()) {
            java.util.List l = m_lRFKCacheUnitsAtLoc[0];
            java.util.List nl = new java.util.ArrayList(l.size());
            Unit item = null;
            Iterator it = l.iterator();
            while (it.hasNext()) {
                item = (Unit) it.next();
                nl.add(item.trueCopy());
            }
            return nl;
        }

        java.util.List l = Unit.findAll(tzm, "m_lLocId = ?", new Long(m_lOid));
        if (l.size() >= 0) {
            java.util.List nl = new java.util.ArrayList(l.size());
            Unit item = null;
            Iterator it = l.iterator();
            while (it.hasNext()) {
                item = (Unit) it.next();
                nl.add(item.trueCopy());
            }

            m_lRFKCacheUnitsAtLoc[0] = nl;
        }

        return l;
    }

    // Same wrapping as getUnitsAtSite, over the department lookup.
    public java.util.List getUnitsInDept() throws SQLException {
        try {
            return getUnitsInDept(transaction);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error getUnitsInDept: " + ex.getMessage(), ex);
        }
    }

    // Same caching as getUnitsAtSite, keyed on Unit.m_lDeptId and cleared by
    // invalidateCachedRFKUnitsInDept.
    public java.util.List getUnitsInDept(TransactionManager tzm) throws SQLException {
        if (m_lRFKCacheUnitsInDept[0] != null && !m_lRFKCacheUnitsInDept[0].isEmpty()) {
            java.util.List l = m_lRFKCacheUnitsInDept[0];
            java.util.List nl = new java.util.ArrayList(l.size());
            Unit item = null;
            Iterator it = l.iterator();
            while (it.hasNext()) {
                item = (Unit) it.next();
                nl.add(item.trueCopy());
            }
            return nl;
        }

        java.util.List l = Unit.findAll(tzm, "m_lDeptId = ?", new Long(m_lOid));
        if (l.size() >= 0) {
            java.util.List nl = new java.util.ArrayList(l.size());
            Unit item = null;
            Iterator it = l.iterator();
            while (it.hasNext()) {
                item = (Unit) it.next();
                nl.add(item.trueCopy());
            }

            m_lRFKCacheUnitsInDept[0] = nl;
        }

        return l;
    }

    // save(TransactionManager) calls begin and end again on the same manager, so this outer pair
    // brackets the inner one; end sits in finally so every begin is matched even when validation
    // throws.
    public void save() throws SQLException {
        try {
            transaction.begin();
            save(transaction);
        } catch (Exception ex) {
            // Mark this transaction for rollback
            transaction.setRollbackOnly();
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error save: " + ex.getMessage(), ex);
        } finally {
            transaction.end();
        }
    }

    // Validates the required fields, then inserts a bean whose oid is OID_NULL or merges one that
    // has an oid. Validation failures throw IllegalArgumentException before begin is called, so
    // they do not mark the manager rollback-only here.
    public void save(TransactionManager tzm) throws SQLException {
        // Checks to see if DomainId has been set and if not, throws an exception
        if (m_lDomainId == OID_NULL) {
            throw new IllegalArgumentException("DomainId cannot be null.");
        }
        // Checks to see if Name has been set and if not, throws an exception
        if (m_szName == null) {
            throw new IllegalArgumentException("Name cannot be null.");
        }
        if (m_szName != null && m_szName.length() > MAX_LENGTH_NAME) {
            throw new IllegalArgumentException("Name too long. May only be " + MAX_LENGTH_NAME + " characters long.");
        }
        // Checks to see if Description has been set and if not, throws an exception
        if (m_szDescription == null) {
            throw new IllegalArgumentException("Description cannot be null.");
        }
        if (m_szDescription != null && m_szDescription.length() > MAX_LENGTH_DESCRIPTION) {
            throw new IllegalArgumentException("Description too long. May only be " + MAX_LENGTH_DESCRIPTION + " characters long.");
        }
        // The oid is read before persist, since persisting runs the id generator and assigns a new
        // oid to this bean.
        long lOid = m_lOid;
        try {
            tzm.begin();
            EntityManager em = tzm.getEntityManager();
            if (lOid == OID_NULL) {
                em.persist(this);
                // The wrapper is told a flush is needed so the insert reaches the database when
                // the transaction ends.
                tzm.getEntityManagerWrapper().setMustFlush(true);
            } else {
                // If no stored row has this oid, nothing is written and no error is raised.
                SiteLocDept cache = em.find(SiteLocDept.class, m_lOid);
                if (cache != null) {
                    // Take over the current version number of the stored bean
                    em.refresh(cache);
                    // Copying the stored version into this bean lets the merge carry the version
                    // currently in the database instead of one this bean may have held since it
                    // was loaded.
                    this.setVersion(cache.getTableVersion());

                    // update the timestamp
                    this.m_lLastModified = System.currentTimeMillis();
                    em.merge(this);
                    tzm.getEntityManagerWrapper().setMustFlush(true);
                }
            }
        } catch (Exception ex) {
            // Mark this transaction for rollback
            tzm.setRollbackOnly();
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error save: " + ex.getMessage(), ex);
        } finally {
            tzm.end();
        }
        m_lOid = this.getOid();
    }

    // Clears the oid on the clone so saving the copy inserts a new row instead of updating the
    // original; null when cloning fails.
    public SiteLocDept copy() {
        AbstractSiteLocDept dbBean = trueCopy();
        if (dbBean == null)
            return null;
        dbBean.m_lOid = OID_NULL;
        return (SiteLocDept) dbBean;
    }

    // Returns a separate copy read by oid; this bean itself is not changed.
    public SiteLocDept refresh() throws SQLException {
        return SiteLocDept.find(m_lOid);
    }

    public SiteLocDept refresh(TransactionManager tzm) throws SQLException {
        return SiteLocDept.find(tzm, m_lOid);
    }

    // Wraps delete(TransactionManager) in begin and end on the instance manager; that method
    // begins and ends again on the same manager.
    public int delete() throws SQLException {
        try {
            transaction.begin();
            return delete(transaction);
        } catch (Exception ex) {
            // Mark this transaction for rollback
            transaction.setRollbackOnly();
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error delete: " + ex.getMessage(), ex);
        } finally {
            transaction.end();
        }
    }

    // Returns 0 when no row has this oid and 1 after removing it; a bean that was never saved
    // throws instead.
    public int delete(TransactionManager tzm) throws SQLException {
        if (m_lOid == OID_NULL)
            throw new IllegalArgumentException("Bean Does Not Exist In Database!");

        SiteLocDept entityBean = null;
        try {
            tzm.begin();

            EntityManager em = tzm.getEntityManager();
            try {
                // A lookup failure is logged and rethrown.
                entityBean = em.find(SiteLocDept.class, m_lOid);
            } catch (Exception e) {
                Trace.logInfo("SiteLocDept:findEntity", e.getMessage());
                throw e;
            }

            if (entityBean == null) {
                return 0;
            }

            // Delete the persistent object
            em.remove(em.merge(entityBean));

            // Drops the primary-key cache entry at once; the find cache is only updated later
            // through invalidate.
            m_lhmPKCache.remove(entityBean.getOid());

            tzm.getEntityManagerWrapper().setMustFlush(true);

            return 1;
        } catch (Exception ex) {
            // Mark this transaction for rollback
            tzm.setRollbackOnly();
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error delete OID: { " + m_lOid + " } " + ex.getMessage(), ex);
        } finally {
            tzm.end();
        }
    }

    // Asks DbUtil for the next id for this table on the given manager; non-SQL failures are
    // rethrown as SQLException.
    protected long generateOid(TransactionManager tzm) throws SQLException {
        try {
            return DbUtil.getNextId(tzm, "avocentdatabase.Sites_Locs_Depts");
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error generating OID: " + ex.getMessage(), ex);
        }
    }

    // Begin SQL-based Find() of SiteLocDept class
    public static SiteLocDept find(long lOid) throws SQLException {
        // Uses the shared static manager and rethrows any other exception as SQLException.
        try {
            return find(tranz, lOid);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error find OID: " + ex.getMessage(), ex);
        }
    }

    // Reads by oid, from the primary-key cache only when the phase is Initialized and the cache is
    // enabled and not empty, and otherwise through a read-only query. A cache miss also falls
    // through to the query. Returns null when no row matches, else a trueCopy, so the cached
    // instance is never handed to the caller.
    public static SiteLocDept find(TransactionManager tzm, long lOid) throws SQLException {
        Long l = new Long(lOid);

        SiteLocDept tb = null;
        EntityManager em = tzm.getEntityManager();

        try {
            // All three checks are needed: outside the Initialized phase, or while the cache is
            // disabled or empty, its contents are not used.
            if ((DBEventType.Initialized == dbEvent) && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                tb = m_lhmPKCache.get(l);
            }

            java.util.List ls = null;
            if (tb == null) {
                javax.persistence.Query query = em.createQuery(" FROM SiteLocDept WHERE m_lOid = ? ");
                query.setParameter(1, lOid);

                // Read-only query hint
                query.setHint("org.hibernate.readonly", true);

                ls = query.getResultList();
                if (ls == null)
                    return null;

                if (ls.size() <= 0) {
                    return null;
                }

                // A match by oid gives one row; if more came back, the last one would be kept.
                for (Iterator iterator = ls.iterator(); iterator.hasNext();) {
                    tb = populateBean((SiteLocDept) iterator.next());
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

    // Loads every row through the shared manager, with no conditions and no filter.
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

    // Runs the conditional query on the shared manager with no filter.
    public static java.util.List findAll(String szWhere, Object oVars) throws SQLException {
        try {
            return findAll(tranz, szWhere, oVars);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error findAll( String , Object ): " + ex.getMessage(), ex);
        }
    }

    public static java.util.List findAll(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {
        return findAll(tzm, szWhere, oVars, null);
    }

    // Same as the two-argument form plus a filter, still on the shared manager.
    public static java.util.List findAll(String szWhere, Object oVars, Filter filter) throws SQLException {
        try {
            return findAll(tranz, szWhere, oVars, filter);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error findAll( String , Object , Filter ): " + ex.getMessage(), ex);
        }
    }

    // Tries the caches first (only with no filter or a QueryFilter), falls back to a read-only HQL
    // query, runs each bean through the filter, and stores the oids of the kept beans under the
    // find key. Database rows pass through populateBean, cached rows are cloned, so filters never
    // touch cached instances. The entity manager is cleared at the end, detaching everything
    // loaded through it.
    public static java.util.List findAll(TransactionManager tzm, String szWhere, Object oVars, Filter filter) throws SQLException {
        java.util.ArrayList al = new java.util.ArrayList();
        javax.persistence.Query query = null;
        java.util.List<SiteLocDept> lsSiteLocDept = null;
        java.util.List<Long> oidList = null;
        java.util.Iterator tmpRs = null;
        SiteLocDept obj = null;
        Iterator rs = null;
        
        // Set only when the check below matches; it caps the query at 100 rows per pass.
        boolean incremantalSelect = false;
        boolean ifQueryFromDB = false;
        
        // The key combines the where text, the values, the filter and the Multiple type, so
        // single-row finds with the same conditions use separate entries.
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);

        // Cache reads sit in their own try block: any cache error is logged and the database query
        // runs instead.
        if (filter == null || filter instanceof QueryFilter) {
            try {
                if ((DBEventType.Initialized == dbEvent) && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                    FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
                    // A cached oid list is reused only if no change has marked its key dirty. If
                    // any oid has left the PK cache, the partial result is dropped and the database
                    // is queried.
                    if (ofk != null && !ofk.isMultiFindKeyDirty()) {
                        oidList = m_lhmFindCache.get(ofk);
                        if (oidList != null && !oidList.isEmpty()) {
                            lsSiteLocDept = new java.util.ArrayList();
                            for (Long item : oidList) {
                                SiteLocDept value = m_lhmPKCache.get(item);
                                if (value != null)
                                    lsSiteLocDept.add(value);
                                else {
                                    lsSiteLocDept.clear();
                                    break;
                                }
                            }
                            Trace.logFine("SiteLocDept:findAll from FindKey", " ----Cache Record Size: { " + lsSiteLocDept.size() + " }");
                        }
                    } else {
                        //If current cache size is bigger then 200000, then go to DB to execute the query.
                        //Otherwise, try to search the cache instead.
                        if (m_lhmPKCache.getSize() < 200000) {
                            // Evaluates the same where text and raw values against the cached
                            // beans in memory, but only while the cache holds fewer than 200000
                            // entries.
                            lsSiteLocDept = m_lhmPKCache.query(szWhere, oVars);
                            if (lsSiteLocDept != null && !lsSiteLocDept.isEmpty()) {
                                Trace.logFine("SiteLocDept:findAll from Cache", " ----Cache Record Size: { " + lsSiteLocDept.size() + " }");
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Trace.logError("SiteLocDept.find from cache", ex.getMessage(), ex);
            }
        }
        
        if (filter instanceof DeletionFilter) {
            if (SiteLocDept.class.getName().equals("com.valtarex.dsview.server.model.AuditLogEntry")) {
                incremantalSelect = true;
            }
        }

        try {
            // An empty cached result cannot be told apart from a miss, so a query with no matches
            // goes to the database every time.
            if ((null == lsSiteLocDept) || lsSiteLocDept.isEmpty()) {
                EntityManager em = tzm.getEntityManager();
                
                // Blank or whitespace-only conditions select every row of the table.
                if (szWhere == null || szWhere.trim().length() == 0) {
                    query = em.createQuery("FROM SiteLocDept");
                } else {
                    // Convert ? markers to numbered parameters
                    Map tp = convert(szWhere, oVars);
                    // convert returns null only when oVars is null; szWhere is then used as given
                    // and bindVars binds nothing.
                    if (tp != null) {
                        szWhere = "" + tp.get(0);
                        oVars = tp.get(1);
                    }
                    
                    // Only the values are bound as parameters; szWhere itself becomes part of the
                    // HQL text.
                    query = em.createQuery("FROM SiteLocDept WHERE " + szWhere);
                }

                if (query == null)
                    return null;

                bindVars(query, oVars);
                
                // Limit the batch size for incremental deletion
                if (incremantalSelect) {
                    query.setMaxResults(100);
                }
               
                // Read-only query hint
                query.setHint("org.hibernate.readonly", true);

                // Tells the loop below that rows came from the database and need populateBean
                // rather than a clone.
                ifQueryFromDB = true;
                
                lsSiteLocDept = query.getResultList();

                if (lsSiteLocDept != null) {
                    Trace.logFine("SiteLocDept:findAll from db", " ----DB Record Size: { " + lsSiteLocDept.size() + " }");
                }
            }

            // Rebuilt on every call with the oids of the beans kept, in result order, for storing
            // in the find cache.
            oidList = new ArrayList();
            do {
                rs = lsSiteLocDept.iterator();
                if (!rs.hasNext()) {
                    break;
                }
                // tmpRs is non-null only on the first turn, when hasNext was already checked
                // above; on later turns hasNext is checked before each read.
                tmpRs = rs;
                while (true) {
                    if (tmpRs != null) {
                        rs = tmpRs;
                        tmpRs = null;
                    } else if (!rs.hasNext()) {
                        break;
                    }
                    // Cached instances are cloned so the bean handed to the filter or caller is
                    // never the one held in the primary-key cache.
                    if (ifQueryFromDB)
                        obj = populateBean((SiteLocDept) rs.next());
                    else
                        obj = ((SiteLocDept) rs.next()).trueCopy();
                    
                    // A null here, from populateBean on a null row or a failed clone, is replaced
                    // with a new injected SiteLocDept.
                    if (obj == null) {
                        obj = GlobalInjectService.getService(SiteLocDept.class);
                    } else if (obj.transaction == null) {
                        obj.transaction = GlobalInjectService.getService(TransactionManager.class);
                    }

                    // With no filter, every bean is kept and its oid recorded.
                    if (filter == null) {
                        al.add((Object) obj);
                        oidList.add(obj.getOid());
                        obj = null;
                        continue;
                    }

                    // Filter codes: 0 keeps the bean and goes on; 1 keeps it and stops; 2 skips it
                    // and goes on; 3 stops without keeping it. Any other value skips the bean and
                    // goes on. With results A, B, C and codes 0, 2, 1 the list ends as A, C.
                    int nFilter = filter.filter(obj);
                    if (nFilter == FILTER_SKIP_CONTINUE) {
                        continue;
                    }
                    if (nFilter != FILTER_SKIP_STOP) {
                        if (nFilter != FILTER_KEEP_STOP) {
                            if (nFilter == FILTER_KEEP_CONTINUE) {
                                al.add((Object) obj);
                                oidList.add(obj.getOid());
                                obj = null;
                            }
                            continue;
                        }
                        al.add((Object) obj);
                        oidList.add(obj.getOid());
                    }
                    // FILTER_KEEP_STOP or FILTER_SKIP_STOP ends the iteration
                    break;
                }

                // Clearing the flag makes the do-while condition false, so the outer loop ends
                // after this pass.
                if (incremantalSelect == true) {
                    incremantalSelect = false;
                }
            } while (incremantalSelect == true);

            // Written under the same conditions as the cache read, so DeletionFilter runs never
            // store an oid list.
            if ((DBEventType.Initialized == dbEvent) && !m_lhmFindCache.isDisabled() && (filter == null || filter instanceof QueryFilter)) {
                m_lhmFindCache.put(fk, oidList);
            }
        } catch (Exception ex) {
            // Mark this transaction for rollback, only when ref no larger than 0
            if ((ex instanceof SQLException) || (ex instanceof StaleObjectStateException)) {
                if (tzm.getRefNO() > 0) {
                    tzm.setRollbackOnly();
                }
                // StaleObjectStateException is wrapped in SQLException; SQLException is rethrown
                // unchanged.
                throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
            }
            throw new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
        } finally {
            // Runs on success and failure alike; clear detaches every entity in the context,
            // including any the caller loaded earlier through the same manager.
            tzm.getEntityManager().clear();
        }
        return al;
    }

    public static java.util.List findAllByDomainId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return findAll(tzm, WHERE_DOMAIN_ID, new Long(lForeignOid));
    }

    public static java.util.List findAllByDomainId(long lForeignOid) throws SQLException {
        return findAll(WHERE_DOMAIN_ID, new Long(lForeignOid));
    }

    // A null Domain becomes OID_NULL, so the query matches rows whose domain id is -1.
    public static java.util.List findAllByDomain(TransactionManager tzm, Domain oDomain) throws SQLException {
        return findAll(tzm, WHERE_DOMAIN_ID, new Object[] { new Long((oDomain == null) ? OID_NULL : oDomain.getOid()) });
    }

    public static java.util.List findAllByDomain(Domain oDomain) throws SQLException {
        return findAll(WHERE_DOMAIN_ID, new Object[] { new Long((oDomain == null) ? OID_NULL : oDomain.getOid()) });
    }

    public static java.util.List findAllByDomainAndType(TransactionManager tzm, Domain oDomain, int nType) throws SQLException {
        // Produces "m_lDomainId = ? AND m_nType = ?" with the values in that order, so the domain
        // id binds to the first marker and the type to the second.
        return findAll(tzm, WHERE_DOMAIN_ID + " AND " + WHERE_TYPE, new Object[] { new Long((oDomain == null) ? OID_NULL : oDomain.getOid()), new Integer(nType) });
    }

    public static java.util.List findAllByDomainAndType(Domain oDomain, int nType) throws SQLException {
        return findAll(WHERE_DOMAIN_ID + " AND " + WHERE_TYPE, new Object[] { new Long((oDomain == null) ? OID_NULL : oDomain.getOid()), new Integer(nType) });
    }
    // End SQL-based FindAll() of SiteLocDept class

    // Begin SQL-based Find() of SiteLocDept class
    public static SiteLocDept find(TransactionManager tzm) throws SQLException {
        // With no conditions this returns the first bean the cache or an unconditioned query
        // yields.
        return find(tzm, null, null);
    }

    public static SiteLocDept find() throws SQLException {
        // The String cast selects the (String, Object) overload, which uses the shared manager.
        return find((String) null, null);
    }

    // Runs the single-row find on the shared manager and rethrows any other exception as
    // SQLException.
    public static SiteLocDept find(String szWhere, Object oVars) throws SQLException {
        try {
            return find(tranz, szWhere, oVars);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error find( String , Object ): " + ex.getMessage(), ex);
        }
    }

    public static SiteLocDept find(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {
        return find(tzm, szWhere, oVars, null);
    }

    public static SiteLocDept find(String szWhere, Object oVars, Filter filter) throws SQLException {
        try {
            return find(tranz, szWhere, oVars, filter);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error find( String , Object , Filter ): " + ex.getMessage(), ex);
        }
    }

    // Returns the first bean that the filter does not skip, or null. With no filter and an
    // Initialized, enabled, non-empty cache, a find-cache hit is resolved through the primary-key
    // cache; otherwise the cached beans are searched in memory below 6000 entries. If neither
    // yields anything, a read-only query runs. Only unfiltered results are stored in the find
    // cache, as a one-oid list.
    public static SiteLocDept find(TransactionManager tzm, String szWhere, Object oVars, Filter filter) throws SQLException {
        Query query = null;
        java.util.List<Long> oidList = null;
        java.util.List<SiteLocDept> lsSiteLocDept = null;

        // The Single key type keeps these entries apart from findAll's and count's Multiple keys
        // for the same conditions.
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Single);
        if ((filter == null) && (DBEventType.Initialized == dbEvent) && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
            oidList = m_lhmFindCache.get(fk);
            if (oidList != null && !oidList.isEmpty()) {
                Long lOid = oidList.get(0);
                if (lOid != OID_NULL) {
                    SiteLocDept obj = m_lhmPKCache.get(lOid);
                    // If the cached oid has left the primary-key cache, lsSiteLocDept is still
                    // null, so the database query below runs.
                    if (obj != null) {
                        Trace.logFine("SiteLocDept:find from FindKey", " ----OID: { " + lOid + " }");
                        obj = obj.trueCopy();
                        if (obj != null)
                            return obj;
                    }
                }

            } else {
                try {
                    //If current cache size is bigger then 6000, then go to DB to execute the query.
                    //Otherwise, try to search the cache instead.
                    if (m_lhmPKCache.getSize() < 6000) {
                        lsSiteLocDept = m_lhmPKCache.query(szWhere, oVars);
                        if (lsSiteLocDept != null && !lsSiteLocDept.isEmpty()) {
                            Trace.logFine("SiteLocDept:find from Cache", " ----Cache Record Size: { " + lsSiteLocDept.size() + " }");
                        }
                    }
                } catch (Exception ex) {
                    Trace.logError("SiteLocDept.find from cache", ex.getMessage(), ex);
                }
            }
        }

        SiteLocDept obj = null;
        try {
            if (lsSiteLocDept == null || lsSiteLocDept.isEmpty()) {
                EntityManager em = tzm.getEntityManager();

                if (szWhere == null || szWhere.trim().length() == 0) {
                    query = em.createQuery("FROM SiteLocDept");
                } else {
                    // Convert ? markers to numbered parameters
                    Map tp = convert(szWhere, oVars);
                    if (tp != null) {
                        szWhere = "" + tp.get(0);
                        oVars = tp.get(1);
                    }
                    query = em.createQuery("FROM SiteLocDept WHERE " + szWhere);
                }

                bindVars(query, oVars);

                // Read-only query hint
                query.setHint("org.hibernate.readonly", true);
                lsSiteLocDept = query.getResultList();
            }

            for (Iterator iterator = lsSiteLocDept.iterator(); iterator.hasNext();) {
                // Beans from the in-memory cache search also pass through here uncloned; the copy
                // is made only when a bean is returned.
                obj = populateBean((SiteLocDept) iterator.next());
                if (obj == null) {
                    obj = GlobalInjectService.getService(SiteLocDept.class);
                } else if (obj.transaction == null) {
                    obj.transaction = GlobalInjectService.getService(TransactionManager.class);
                }

                // Only codes 2 and 3 act here; 0, 1 and any other value return the current bean.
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

                oidList = new ArrayList();
                oidList.add(lOid);

                if ((DBEventType.Initialized == dbEvent) && !m_lhmFindCache.isDisabled() && (filter == null)) {
                    m_lhmFindCache.put(fk, oidList);
                }
                // Returns a copy, so neither a cached instance nor the queried one is handed out.
                return obj.trueCopy();
            }
        } catch (Exception ex) {
            // Every failure, SQLException included, is wrapped in a new SQLException, and unlike
            // findAll the manager is not marked rollback-only.
            throw new SQLException("Error find( TransactionManager , String , Object , Filter ): " + ex.getMessage(), ex);
        }
        return null;
    }

    // Returns only the first row found for this domain id.
    public static SiteLocDept findByDomainId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return find(tzm, WHERE_DOMAIN_ID, new Long(lForeignOid));
    }

    public static SiteLocDept findByDomainId(long lForeignOid) throws SQLException {
        return find(WHERE_DOMAIN_ID, new Long(lForeignOid));
    }

    // A null Domain is searched as OID_NULL, matching rows whose domain id is -1.
    public static SiteLocDept findByDomain(TransactionManager tzm, Domain oDomain) throws SQLException {
        return find(tzm, WHERE_DOMAIN_ID, new Object[] { new Long((oDomain == null) ? OID_NULL : oDomain.getOid()) });
    }

    public static SiteLocDept findByDomain(Domain oDomain) throws SQLException {
        return find(WHERE_DOMAIN_ID, new Object[] { new Long((oDomain == null) ? OID_NULL : oDomain.getOid()) });
    }

    // Binds the domain oid first and the type second, matching the order of the two joined
    // conditions.
    public static SiteLocDept findByDomainAndType(TransactionManager tzm, Domain oDomain, int nType) throws SQLException {
        return find(tzm, WHERE_DOMAIN_ID + " AND " + WHERE_TYPE, new Object[] { new Long((oDomain == null) ? OID_NULL : oDomain.getOid()), new Integer(nType) });
    }

    public static SiteLocDept findByDomainAndType(Domain oDomain, int nType) throws SQLException {
        return find(WHERE_DOMAIN_ID + " AND " + WHERE_TYPE, new Object[] { new Long((oDomain == null) ? OID_NULL : oDomain.getOid()), new Integer(nType) });
    }
    // End SQL-based Find() of SiteLocDept class

    ///////////////////////
    // Begin SQL COUNT(*) based counting.
    public static int count(TransactionManager tzm) throws SQLException {
        // Counts all rows through the given manager.
        return count(tzm, null, null);
    }

    public static int count() throws SQLException {
        return count(null, null);
    }

    // Counts through the shared static manager.
    public static int count(String szWhere, Object oVars) throws SQLException {
        return count(tranz, szWhere, oVars);
    }
    
    // Returns the size of a clean cached oid list for an unfiltered Multiple key, else counts
    // matches in the primary-key cache below 6000 entries and stores their oids under the key,
    // else runs SELECT COUNT(*). An empty cached list or empty in-memory match falls through to
    // the database, so zero counts always come from a query.
    public static int count(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {
        Query query = null;
        java.util.List queryResult = null;
          
        java.util.List<Long> oidList = null;
        java.util.List<SiteLocDept> lsSiteLocDept = null;
        
        int recordCount = 0;

        FindKey fk = new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Multiple);

        if ((DBEventType.Initialized == dbEvent) && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
            FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
            if (ofk != null && !ofk.isMultiFindKeyDirty()) {
                oidList = m_lhmFindCache.get(ofk);
                if (oidList != null && !oidList.isEmpty()) {
                    Trace.logFine("SiteLocDept:count from FindKey", " ----Cache Record Size: { " + oidList.size() + " }");
                    return oidList.size();
                }
            } else {
                //If current cache size is bigger then 6000, then go to DB to execute the query.
                //Otherwise, try to search the cache instead.
                if (m_lhmPKCache.getSize() < 6000) {
                    try {
                        lsSiteLocDept = m_lhmPKCache.query(szWhere, oVars);
                        if (lsSiteLocDept != null && !lsSiteLocDept.isEmpty()) {
                            //Update FindKey
                            oidList = new ArrayList(100);
                            for (SiteLocDept item : lsSiteLocDept) {
                                oidList.add(item.getOid());
                            }
                            m_lhmFindCache.put(fk, oidList);
                            Trace.logFine("SiteLocDept:count from Cache", " ----Cache Record Size: { " + oidList.size() + " }");
                            
                            return lsSiteLocDept.size();
                        }

                    } catch (Exception ex) {
                        Trace.logError("SiteLocDept.:count from cache", ex.getMessage(), ex);
                    }
                }
            }
        }
        try {

            EntityManager em = tzm.getEntityManager();

            if (szWhere == null || szWhere.trim().length() == 0) {
                query = em.createQuery("SELECT COUNT(*) FROM SiteLocDept");
            } else {
                // Convert ? markers to numbered parameters
                Map tp = convert(szWhere, oVars);
                if (tp != null) {
                    szWhere = "" + tp.get(0);
                    oVars = tp.get(1);
                }
                query = em.createQuery("SELECT COUNT(*) FROM SiteLocDept WHERE " + szWhere);
            }

            bindVars(query, oVars);

            // Read-only query hint
            query.setHint("org.hibernate.readonly", true);
            queryResult = query.getResultList();

            if (queryResult != null && !queryResult.isEmpty()) {
                // toString and parseInt accept either a Long or an Integer count; a count above
                // Integer.MAX_VALUE would throw NumberFormatException, which is rethrown as
                // SQLException.
                recordCount = Integer.parseInt(queryResult.get(0).toString());
            }
        } catch (Exception ex) {
            // Mark this transaction for rollback, only when ref no larger than 0
            if ((ex instanceof SQLException) || (ex instanceof StaleObjectStateException)) {
                if (tzm.getRefNO() > 0) {
                    tzm.setRollbackOnly();
                }
                throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
            }
            throw new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
        }
        return recordCount;
    }

    public static int countByDomainId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return count(tzm, WHERE_DOMAIN_ID, new Long(lForeignOid));
    }

    // Counts rows with this domain id through the shared manager.
    public static int countByDomainId(long lForeignOid) throws SQLException {
        return count(WHERE_DOMAIN_ID, new Long(lForeignOid));
    }

    public static int countByDomain(TransactionManager tzm, Domain oDomain) throws SQLException {
        return count(tzm, WHERE_DOMAIN_ID, new Object[] { new Long((oDomain == null) ? OID_NULL : oDomain.getOid()) });
    }

    public static int countByDomain(Domain oDomain) throws SQLException {
        return count(WHERE_DOMAIN_ID, new Object[] { new Long((oDomain == null) ? OID_NULL : oDomain.getOid()) });
    }

    // Counts rows matching both the domain oid and the type, bound in that order.
    public static int countByDomainAndType(TransactionManager tzm, Domain oDomain, int nType) throws SQLException {
        return count(tzm, WHERE_DOMAIN_ID + " AND " + WHERE_TYPE, new Object[] { new Long((oDomain == null) ? OID_NULL : oDomain.getOid()), new Integer(nType) });
    }

    public static int countByDomainAndType(Domain oDomain, int nType) throws SQLException {
        return count(WHERE_DOMAIN_ID + " AND " + WHERE_TYPE, new Object[] { new Long((oDomain == null) ? OID_NULL : oDomain.getOid()), new Integer(nType) });
    }
    // End SQL COUNT(*) based counting.
    ///////////////////////

    // Begin SQL-based Delete() method of SiteLocDept class
    public static int delete(long lOid) throws SQLException {
        // Brackets the lookup and delete with begin and end on the shared manager, marking it
        // rollback-only on any failure.
        try {
            tranz.begin();
            return delete(tranz, lOid);
        } catch (Exception ex) {
            // Mark this transaction for rollback
            tranz.setRollbackOnly();
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error delete OID: { " + lOid + " } " + ex.getMessage(), ex);
        } finally {
            tranz.end();
        }
    }

    public static int delete(TransactionManager tzm, long lOid) throws SQLException {
        // find returns a copy, and delete(TransactionManager) looks the row up again by the copy's
        // oid before removing it; 0 is returned when find gives null.
        SiteLocDept dbBean = find(tzm, lOid);
        if (dbBean != null) {
            return dbBean.delete(tzm);
        } else {
            return 0;
        }
    }

    public static int deleteAll(String szWhere, Object oVars) throws SQLException {
        try {
            tranz.begin();
            return deleteAll(tranz, szWhere, oVars);
        } catch (Exception ex) {
            // Mark this transaction for rollback
            tranz.setRollbackOnly();
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new SQLException("Error deleteAll:: " + ex.getMessage(), ex);
        } finally {
            tranz.end();
        }
    }

    // Deletes by running findAll with a DeletionFilter, which deletes each bean as it is visited;
    // because that filter is neither null nor a QueryFilter, findAll skips both the cache read and
    // the find-cache write.
    public static int deleteAll(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {
        DeletionFilter df = new DeletionFilter(tzm);
        // The delete pass is retried for as long as it fails with SQL state "ZZF19" outside an open
        // transaction. Any other failure is rethrown.
        do {
            try {
                findAll(tzm, szWhere, oVars, df);
                break;
            } catch (SQLException sqle) {
                // Any other SQL state, or this one while the manager reports an open transaction,
                // is rethrown to the caller.
                if (!"ZZF19".equals(sqle.getSQLState()) || tzm.getRefNO() > 0) {
                    throw sqle;
                }
            }
        } while (true);
        // The count is the number of beans handed to delete, whether each delete call returned 1
        // or 0.
        return df.getCount();
    }

    public static int deleteAll(TransactionManager tzm) throws SQLException {
        return deleteAll(tzm, null, null);
    }

    // With no conditions, every row the full-table query returns is deleted.
    public static int deleteAll() throws SQLException {
        return deleteAll(null, null);
    }

    public static int deleteAllByDomainId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return deleteAll(tzm, WHERE_DOMAIN_ID, new Long(lForeignOid));
    }

    public static int deleteAllByDomainId(long lForeignOid) throws SQLException {
        return deleteAll(WHERE_DOMAIN_ID, new Long(lForeignOid));
    }

    // A null Domain deletes rows whose domain id is -1.
    public static int deleteAllByDomain(TransactionManager tzm, Domain oDomain) throws SQLException {
        return deleteAll(tzm, WHERE_DOMAIN_ID, new Object[] { new Long((oDomain == null) ? OID_NULL : oDomain.getOid()) });
    }

    public static int deleteAllByDomain(Domain oDomain) throws SQLException {
        return deleteAll(WHERE_DOMAIN_ID, new Object[] { new Long((oDomain == null) ? OID_NULL : oDomain.getOid()) });
    }

    // Deletes rows matching both the domain oid and the type, bound in that order.
    public static int deleteAllByDomainAndType(TransactionManager tzm, Domain oDomain, int nType) throws SQLException {
        return deleteAll(tzm, WHERE_DOMAIN_ID + " AND " + WHERE_TYPE, new Object[] { new Long((oDomain == null) ? OID_NULL : oDomain.getOid()), new Integer(nType) });
    }

    public static int deleteAllByDomainAndType(Domain oDomain, int nType) throws SQLException {
        return deleteAll(WHERE_DOMAIN_ID + " AND " + WHERE_TYPE, new Object[] { new Long((oDomain == null) ? OID_NULL : oDomain.getOid()), new Integer(nType) });
    }
    // End SQL-based Delete() method of SiteLocDept class

    public static void invalidate(CRUDEventType szEvent, DbBean modelBean) {
        // Applies an insert, update or delete event to both caches (only in the Initialized and
        // PerformReload phases), then clears the reverse-key cache of each Domain involved and
        // notifies listeners in every phase.
        SiteLocDept mSiteLocDeptbean = (SiteLocDept) modelBean;
        if (mSiteLocDeptbean.transaction == null) {
            mSiteLocDeptbean.transaction = GlobalInjectService.getService(TransactionManager.class);
        }

        // Read before the cache is changed, so it holds the bean as it was before this event and
        // gives the old domain id.
        SiteLocDept cachedBean = m_lhmPKCache.get(mSiteLocDeptbean.getOid());
        switch (dbEvent) {
        case Initialized:
        case PerformReload: {
            if (mSiteLocDeptbean != null) {
                long lOid = mSiteLocDeptbean.getOid();
                if (lOid != OID_NULL) {
                    switch (szEvent) {
                    case INSERT:
                        m_lhmPKCache.put(lOid, mSiteLocDeptbean);
                        // The find cache is given the primary-key cache so it can check which
                        // stored keys the new oid affects.
                        m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                        break;
                    case UPDATE:
                        // Remove then put replaces the cached instance with the bean carried by
                        // this event.
                        m_lhmPKCache.remove(lOid);
                        m_lhmPKCache.put(lOid, mSiteLocDeptbean);
                        m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                        break;
                    case DELETE:
                        // The find cache is notified while the entry is still in the primary-key
                        // cache that is passed to it; the entry is removed only afterwards.
                        m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                        m_lhmPKCache.remove(lOid);
                        break;
                    }
                }
            }
            break;
        }
        }

        long bdOid = 0;
        long bdOldDomainSitesLocsDeptsOid = 0;
        long bdNewDomainSitesLocsDeptsOid = 0;
        bdOid = mSiteLocDeptbean.getOid();

        Long l = new Long(bdOid);
        Trace.logFine("SiteLocDept:invalidate", "Model Events {" + szEvent.name() + "} , OID {" + l + "}, Cache Size {" + m_lhmPKCache.getSize() + "}");

        // cachedBean is the bean cached before this event, if any, so when a foreign key changes
        // both the old and the new parent's cache are cleared.
        bdOldDomainSitesLocsDeptsOid = (cachedBean == null) ? mSiteLocDeptbean.getDomainId() : cachedBean.getDomainId();
        bdNewDomainSitesLocsDeptsOid = mSiteLocDeptbean.getDomainId();
        Domain.invalidateCachedRFKSitesLocsDepts(bdOldDomainSitesLocsDeptsOid);
        // A bean moving from domain 7 to domain 9 clears the caches of both 7 and 9; with an
        // unchanged domain only one call is made.
        if (bdOldDomainSitesLocsDeptsOid != bdNewDomainSitesLocsDeptsOid) {
            Domain.invalidateCachedRFKSitesLocsDepts(bdNewDomainSitesLocsDeptsOid);
        }
        // Listeners receive the class, the oid and the event name, whatever the phase.
        ModelEventPropogater.propogate(m_alListeners, SiteLocDept.class, bdOid, szEvent.name());
    }

    //--------------- Start Invalidate Cache --------------------//	
    public static void invalidateCachedRFKUnitsAtSite(long lOid) {
        // Clears the stored Unit list on the cached instance for this oid, so its next
        // getUnitsAtSite call queries again; nothing happens when that instance is not cached or
        // the cache is not in use.
        Long l = new Long(lOid);
        AbstractSiteLocDept tb = null;
        synchronized (m_lhmPKCache) {
            if ((DBEventType.Initialized == dbEvent) && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                tb = m_lhmPKCache.get(l);
            }
        }
        if (tb != null) {
            tb.m_lRFKCacheUnitsAtSite[0] = null;
        }
    }

    // Same as invalidateCachedRFKUnitsAtSite, for the location list.
    public static void invalidateCachedRFKUnitsAtLoc(long lOid) {
        Long l = new Long(lOid);
        AbstractSiteLocDept tb = null;
        synchronized (m_lhmPKCache) {
            if ((DBEventType.Initialized == dbEvent) && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                tb = m_lhmPKCache.get(l);
            }
        }
        if (tb != null) {
            tb.m_lRFKCacheUnitsAtLoc[0] = null;
        }
    }

    // Same as invalidateCachedRFKUnitsAtSite, for the department list.
    public static void invalidateCachedRFKUnitsInDept(long lOid) {
        Long l = new Long(lOid);
        AbstractSiteLocDept tb = null;
        synchronized (m_lhmPKCache) {
            if ((DBEventType.Initialized == dbEvent) && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                tb = m_lhmPKCache.get(l);
            }
        }
        if (tb != null) {
            tb.m_lRFKCacheUnitsInDept[0] = null;
        }
    }

    //--------------- End Invalidate Cache --------------------//	
    private static void bindVars(Query qy, Object oVars) throws SQLException {
        // Binds values to numbered parameters starting at 1, matching the ?1, ?2 markers convert
        // writes; a single value is treated as a one-element array.
        if (oVars == null)
            return;

        Object aoVars[] = null;

        if (oVars instanceof Object[])
            aoVars = (Object[]) oVars;
        else
            aoVars = new Object[] { oVars };

        for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
            Object object = aoVars[nIdx];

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
                // Boolean values are bound as one of the two byte constants, not as a boolean.
                qy.setParameter(nIdx + 1, (((Boolean) object).booleanValue() ? BYTE_TRUE : BYTE_FALSE));
            } else if (object instanceof BigDecimal) {
                qy.setParameter(nIdx + 1, (BigDecimal) object);
            } else if (object instanceof byte[]) {
                qy.setParameter(nIdx + 1, (byte[]) object);
            } else if (object instanceof Date) {
                // Dates are bound as epoch milliseconds, matching the long timestamp column.
                qy.setParameter(nIdx + 1, ((Date) object).getTime());
            } else if (object instanceof DbBean) {
                // Beans are bound by their oid, so a Domain can be passed in place of its id.
                qy.setParameter(nIdx + 1, ((DbBean) object).getOid());
            } else {
                // Any other type is bound as its toString text.
                qy.setParameter(nIdx + 1, object.toString());
            }
        }
    }

    // Rewrites positional ? markers into numbered parameters and turns "= ?" with a null value into "is null".
    private static Map convert(String sWhere, Object oVars) {
        // Example: "m_lDomainId = ? AND m_nType = ?" with values [7, 3] becomes "  m_lDomainId =
        // ?1  AND m_nType = ?2 " with [7, 3]. With [null, 3] it becomes "  m_lDomainId  is null
        // AND m_nType = ?1 " with [3], because null values get no parameter number. Returns a map
        // with the rewritten text under key 0 and the remaining values under key 1.
        if (oVars == null)
            return null;

        // Marking each '?' with a following '/' lets split cut the text into one piece per value,
        // each ending in its '?'.
        sWhere = sWhere.replace("?", "?/");

        Object aoVars[] = null;

        if (oVars instanceof Object[])
            aoVars = (Object[]) oVars;
        else
            aoVars = new Object[] { oVars };

        Map tp = new HashMap();
        int j = 0;
        
        String strWhere = "";
        String str = "  ";
        String lastStr = "";
        
        // When the text continues after the last '?', split gives one more piece than there are
        // values; e.g. "m_nType = ? ORDER BY m_szName" with one value keeps " ORDER BY m_szName"
        // as the tail.
        if (sWhere.split("/").length != aoVars.length) {
            lastStr = sWhere.split("/")[aoVars.length];
        }
        
        for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
            Object object = aoVars[nIdx];
            
            strWhere = sWhere.split("/")[nIdx];
            
            if (object == null) {
                str = str + strWhere.replace("= ?", " is null ");
            } else {
                // j counts only non-null values, so the number written after each '?' skips the
                // values removed above.
                str = str + strWhere + (j + 1) + " ";
                
                tp.put(j, object);
                j++;
            }
        }
        
        // Copies the kept values into an array in parameter order, for bindVars.
        aoVars = new Object[tp.size()];
        for (int k = 0; k < tp.size(); k++) {
            aoVars[k] = tp.get(k);
        }
        Map returnObj = new HashMap();
        returnObj.put(0, str + lastStr);
        returnObj.put(1, aoVars);

        return returnObj;
    }

    // Reads oid from index 1 and the four data columns from indexes 2 to 5; index 0 is not read. A
    // null domain id or type becomes -1 and null strings stay null.
    protected void generateBean(AbstractSiteLocDept objBean, Object[] row) throws SQLException {
        m_lOid = Long.parseLong(row[1].toString());
        m_lDomainId = null == row[2] ? -1L : Long.parseLong(row[2].toString());
        m_szName = null == row[3] ? null : row[3].toString();
        m_nType = null == row[4] ? -1 : Integer.parseInt(row[4].toString());
        m_szDescription = null == row[5] ? null : row[5].toString();
    }

    // Replaces a null m_lDomainId with OID_NULL and a null m_nType with -1, so getDomainId and
    // getType can unbox them; null string fields are left null. Field errors are logged and the
    // bean is returned as it is.
    protected static SiteLocDept populateBean(SiteLocDept tb) {
        Field fieldBeanProperty = null;
        if (null == tb) {
            return null;
        }
        try {
            fieldBeanProperty = com.valtarex.dsview.server.model.AbstractSiteLocDept.class.getDeclaredField("m_lDomainId");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Long l = new Long(OID_NULL);
                fieldBeanProperty.set(tb, l);
            }
            fieldBeanProperty = com.valtarex.dsview.server.model.AbstractSiteLocDept.class.getDeclaredField("m_szName");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = com.valtarex.dsview.server.model.AbstractSiteLocDept.class.getDeclaredField("m_nType");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Integer i = new Integer(-1);
                fieldBeanProperty.set(tb, i);
            }
            fieldBeanProperty = com.valtarex.dsview.server.model.AbstractSiteLocDept.class.getDeclaredField("m_szDescription");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
        } catch (NoSuchFieldException nsfe) {
            Trace.logError("SiteLocDept.populateBean", "Field name invalid, " + nsfe.getMessage(), nsfe);
        } catch (IllegalAccessException iae) {
            Trace.logError("SiteLocDept.populateBean", "Access issue, " + iae.getMessage(), iae);
        }

        return tb;
    }

    @Override
    public SiteLocDept trueCopy() {
        try {
            AbstractSiteLocDept dbBean = (AbstractSiteLocDept) clone();

            return (SiteLocDept) dbBean;
        } catch (CloneNotSupportedException cnse) {
            return null;
        }
    }

    // Ignores null and a listener already in the list by equals; synchronizing on the list keeps
    // the check and the add together.
    public static void addModelListener(ModelListener ml) {
        synchronized (m_alListeners) {
            if (ml != null && !m_alListeners.contains(ml))
                m_alListeners.add(ml);
        }
    }

    // Removes one matching listener, if present; unknown or null listeners leave the list
    // unchanged.
    public static void removeModelListener(ModelListener ml) {
        synchronized (m_alListeners) {
            m_alListeners.remove(ml);
        }
    }

    @Override
    public String toString() {
        return "SiteLocDept[" + m_lOid + "]";
    }

    @Override
    public int hashCode() {
        // Unsaved beans use the identity hash and saved ones the low 32 bits of the oid (oid
        // 4294967297 hashes to 1), so a bean's hash changes when save gives it an oid.
        if (m_lOid == OID_NULL)
            return super.hashCode();
        else
            return (int) m_lOid;
    }

    @Override
    public boolean equals(Object object) {
        // Compares against any AbstractSiteLocDept, so beans of different subclasses with the same
        // saved oid are equal.
        if (object != null && (object instanceof AbstractSiteLocDept)) {
            long lOid = ((AbstractSiteLocDept) object).m_lOid;
            // Equality needs the same oid, and unsaved beans equal only themselves.
            return object == this || (lOid == m_lOid && lOid != OID_NULL);
        } else
            return false;
    }

    // The unsaved-value of -1 matches OID_NULL, so a bean still holding the sentinel is treated as
    // new and gets an oid from the named sequence through the custom generator.
    @Id
    @GeneratedValue(generator = "dsviewSequenceGenerator")
    @GenericGenerator(name = "dsviewSequenceGenerator", strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator", parameters = {
            @Parameter(name = "sequence", value = "AVOCENTDATABASE.oid_seq"), @Parameter(name = "unsaved-value", value = "-1") })
    @Column(name = "oid")
    protected long m_lOid;

    // Milliseconds since the epoch: set by the constructor and renewed when an existing bean is
    // merged by save; the insert path keeps the constructor's value.
    @Column(name = "timestamp")
    protected long m_lLastModified;

    // Boxed so a NULL column can load as null; populateBean then replaces null with OID_NULL.
    @Column(name = "domain_id")
    protected Long m_lDomainId;

    @Column(name = "name")
    protected String m_szName;

    // Boxed for the same reason; populateBean replaces null with -1.
    @Column(name = "type")
    protected Integer m_nType;

    @Column(name = "description")
    protected String m_szDescription;

    // Defaults: no oid, the current time, domain id OID_NULL, type -1, and null name and
    // description, which save rejects until they are set.
    public AbstractSiteLocDept() {
        m_lOid = OID_NULL;
        m_lLastModified = System.currentTimeMillis();

        m_lDomainId = Long.valueOf(OID_NULL);
        m_szName = null;
        m_nType = Integer.valueOf(-1);
        m_szDescription = null;
    }

    // Return codes for Filter.filter, read by findAll and find.
    public static final int FILTER_KEEP_CONTINUE = 0;
    public static final int FILTER_KEEP_STOP = 1;
    public static final int FILTER_SKIP_CONTINUE = 2;
    public static final int FILTER_SKIP_STOP = 3;

    public static interface Filter extends BaseFilter {
        /**
         * Called once per candidate bean in result order; the returned code decides whether the
         * bean is kept and whether iteration goes on.
         */
        public int filter(SiteLocDept bean) throws SQLException;
    }

    // Filter carrying paging bounds; equality is based on its class, paging bounds and the current
    // thread's user.
    public static abstract class QueryFilter implements Filter {
        /**
         * Paging bounds; they take part in hashCode and equals and so in the find-cache keys built
         * from this filter.
         */
        private int firstResult;
        private int maxResult;

        @Override
        public int hashCode() {
            // Equality follows the filter class, the paging fields and the current thread's user,
            // so only such filters from the same user share find-cache keys.
            return getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;
        }

        @Override
        public boolean equals(Object obj) {
            // Both hash codes are computed on the calling thread, so the user term is the same on
            // each side and the paging fields and class decide the result.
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
    }

    // Deletes each bean it is shown through its own manager and counts the calls; returning
    // SKIP_CONTINUE keeps findAll's result empty while it visits every row.
    private static class DeletionFilter implements Filter {
        private TransactionManager m_conn;
        private int m_nCnt;

        private DeletionFilter(TransactionManager conn) {
            m_conn = conn;
        }

        @Override
        public int filter(SiteLocDept bean) throws SQLException {
            // The bean is a populated database row, so delete(TransactionManager) finds it again
            // by oid and removes it.
            bean.delete(m_conn);
            m_nCnt++;
            return FILTER_SKIP_CONTINUE;
        }

        public int getCount() {
            return m_nCnt;
        }
    }

    // Both caches are shared by every caller in the process. The primary-key cache holds the
    // instances themselves, which readers clone before handing out; the find cache maps query keys
    // to oid lists that are resolved through it.
    private static DSViewLinkedCacheV2<Long, SiteLocDept> m_lhmPKCache = new DSViewLinkedCacheV2<Long, SiteLocDept>("SiteLocDept", CacheManager.getInstance());
    private static DSViewLinkedCacheFindKey<FindKey, java.util.List<Long>> m_lhmFindCache = new DSViewLinkedCacheFindKey<FindKey, java.util.List<Long>>("SiteLocDept.FindKey", CacheManager.getInstance());

    //m_lRFKCacheUnitsAtSite stores Unit instances that are assigned the value of m_lOid 
    @Transient
    private volatile java.util.List[] m_lRFKCacheUnitsAtSite = new java.util.List[1];
    //m_lRFKCacheUnitsAtLoc stores Unit instances that are assigned the value of m_lOid 
    @Transient
    private volatile java.util.List[] m_lRFKCacheUnitsAtLoc = new java.util.List[1];
    //m_lRFKCacheUnitsInDept stores Unit instances that are assigned the value of m_lOid 
    @Transient
    private volatile java.util.List[] m_lRFKCacheUnitsInDept = new java.util.List[1];

    static {
        //------------Check if beans should be pooled----------------
        boolean bPool = true;
        // getDeclaredFields lists only the fields SiteLocDept itself declares, so POOL_BEANS is
        // true only when that class adds no instance fields.
        Field[] f = SiteLocDept.class.getDeclaredFields();
        for (int x = 0; x < f.length; x++) {
            if (!Modifier.isStatic(f[x].getModifiers())) {
                bPool = false;
            }
        }
        POOL_BEANS = bPool;
    }

    // Clears the primary-key cache, which makes findAll skip its cache paths and query the
    // database. On PerformReload each row goes through invalidate as an INSERT, also firing
    // find-cache, Domain and listener updates; on PerformInitialize all rows are stored at once.
    // Other events leave the cache empty. Failures are logged, not thrown.
    public static void loadData(DBEventType event) {
        try {
            m_lhmPKCache.clear();

            java.util.List<SiteLocDept> listElement = findAll();
            int resultSize = 0;
            if (listElement != null && !listElement.isEmpty()) {
                resultSize = listElement.size();
                switch (event) {
                case PerformReload:
                    Iterator it = listElement.iterator();
                    while (it.hasNext()) {
                        try {
                            // One bad row is logged and skipped so the remaining rows are still
                            // loaded.
                            invalidate(CRUDEventType.INSERT, (SiteLocDept) it.next());
                        } catch (Exception ex) {
                            Trace.logError("SiteLocDept.loadData", "Invalidate Element", ex);
                        }
                    }
                    break;
                case PerformInitialize:
                    m_lhmPKCache.putValues(listElement);
                    break;
                }
            }
            Trace.logInfo("SiteLocDept.loadData", "Records in DB { " + resultSize + " }, Records in cache { " + m_lhmPKCache.getSize() + " }");
        } catch (SQLException e) {
            Trace.logError("SiteLocDept", "Can not load data! " + e);
        }
    }

    // Empties both caches, so later reads go to the database until the caches are filled again.
    public static void cleanUpCache() {
        m_lhmPKCache.clear();
        m_lhmFindCache.clear();
    }

    @Override
    public Class<? extends DbBean> getDomainClass() {
        // Returns the abstract base class, not the runtime subclass of this bean.
        return com.valtarex.dsview.server.model.AbstractSiteLocDept.class;
    }

    @Override
    public com.valtarex.dsview.common.TransactionManager getTransaction() {
        // Returns the shared static manager, not this bean's own transaction field.
        return tranz;
    }

    // Snapshot and incremental phases disable both caches and their Post phases enable them again;
    // any other event only records the phase. The finders read the caches only while the phase is
    // Initialized, so after a Post event the caches stay unused until Initialized is fired.
    public static void fireDBChangeEvent(DBEventType eventName) {
        //Mark current event
        dbEvent = eventName;

        switch (dbEvent) {
        case Initialized:
            m_lhmPKCache.disable(false);
            m_lhmFindCache.disable(false);
            break;
        case PreSnapshot:
        case PreIncremental:
            m_lhmPKCache.disable(true);
            m_lhmFindCache.disable(true);
            break;
        case PostSnapshot:
        case PostIncremental:
            m_lhmPKCache.disable(false);
            m_lhmFindCache.disable(false);
            break;
        }
    }

    // Checks the primary-key cache directly, without the phase or disabled checks the finders
    // apply.
    public static boolean isSiteLocDeptInCache(long lOid) {
        return m_lhmPKCache.get(lOid) != null;
    }

    // Reflects only the disabled flag, not the recorded phase.
    public static boolean isPKCacheEnabled() {
        return !m_lhmPKCache.isDisabled();
    }
}
