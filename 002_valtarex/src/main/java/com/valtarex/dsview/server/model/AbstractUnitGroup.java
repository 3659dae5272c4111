/*
 * Persists, caches and looks up unit-group rows through JPA, serving as the shared base of
 * UnitGroup beans. Instance methods check and save or delete one bean. Static find, findAll, count
 * and delete overloads funnel into a few core methods that first consult two static caches: a
 * primary-key cache of beans by oid, and a find cache mapping query keys to oid lists. Those
 * caches are read only while dbEvent is Initialized. fireDBChangeEvent turns them on and off
 * around replication, loadData fills them, and invalidate keeps them in step with insert, update
 * and delete events, clears owner-side caches and notifies listeners.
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
 * Rows carry a 20-character string discriminator column named entitytype, and rows of this base
 * class use the value AbstractUnitGroup. ModelBeanJPAListener receives the JPA lifecycle callbacks
 * for this entity.
 */
@Entity
@EntityListeners(ModelBeanJPAListener.class)
@Table(name = "AVOCENTDATABASE.Unit_Groups")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue("AbstractUnitGroup")
public abstract class AbstractUnitGroup extends BaseModelBean {

	static {
		// Registers the class with the model event manager once, when the class is first
		// initialised, before any finder or cache here can be used.
		ModelEventManager.getInstance().addModelListener(
				AbstractUnitGroup.class);
	}

	/**
	 * Static manager used by every static overload that takes no TransactionManager, such as
	 * find(long), findAll(), count() and deleteAll(). Those overloads depend on it having been
	 * injected.
	 */
	@Inject
	protected static TransactionManager tranz;

	@Inject
	@Transient
	protected TransactionManager transaction;

	/**
	 * Marks an oid or owner id that is not set. It matches the unsaved-value of -1 given to the id
	 * generator, and save inserts a bean whose oid still holds it rather than updating it.
	 */
	public static final long OID_NULL = -1L;

	/**
	 * Encodes the exclusive flag as a byte: 0 means true and BYTE_FALSE (0xFF, which is -1 as a
	 * signed byte) means false. isExclusive, setExclusive, bindVars and populateBean all rely on
	 * this pair.
	 */
	private static final byte BYTE_TRUE = 0;

	private static final byte BYTE_FALSE = (byte) 0xFF;

	/**
	 * Listeners that invalidate hands to ModelEventPropogater. Additions and removals synchronize
	 * on the list itself.
	 */
	private static final ArrayList m_alListeners;

	private static final boolean POOL_BEANS;

	static {
		m_alListeners = new ArrayList();

		// POOL_BEANS ends true only when every field declared by UnitGroup is static, so a single
		// instance field makes it false. A class with no declared fields also leaves it true.
		boolean bPool = true;
		Field[] fields = UnitGroup.class.getDeclaredFields();
		for (int x = 0; x < fields.length; x++) {
			if (!Modifier.isStatic(fields[x].getModifiers())) {
				bPool = false;
			}
		}
		POOL_BEANS = bPool;
	}

	// ////////////////////////////////////////////////////////////////////////
	// Column definitions
	// ////////////////////////////////////////////////////////////////////////

	@Id
	@GeneratedValue(generator = "dsviewSequenceGenerator")
	@GenericGenerator(name = "dsviewSequenceGenerator", strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator", parameters = {
			@Parameter(name = "sequence", value = "AVOCENTDATABASE.oid_seq"),
			@Parameter(name = "unsaved-value", value = "-1") })
	@Column(name = "oid")
	protected long m_lOid = OID_NULL;

	/**
	 * Stores milliseconds since the epoch. The value is set when the bean is constructed and
	 * renewed by each update through save, while a newly persisted row keeps its construction
	 * time.
	 */
	@Column(name = "timestamp")
	protected long m_lLastModified = System.currentTimeMillis();

	/**
	 * One owner key serves two relations: setUser and setDomain both write it, and getUser and
	 * getDomain both read it, so the value alone does not say which kind of owner it is. It is
	 * boxed so a null column can load, and populateBean replaces null with OID_NULL because
	 * getOwnerId unboxes it.
	 */
	@Column(name = "owner_id")
	protected Long m_lOwnerId = OID_NULL;

	@Column(name = "name")
	protected String m_szName = null;

	/**
	 * Boxed for the same reason as the owner id; the BYTE_FALSE default makes a new group
	 * non-exclusive.
	 */
	@Column(name = "exclusive")
	protected Byte m_byExclusive = BYTE_FALSE;

	// ////////////////////////////////////////////////////////////////////////
	// SQL Columns
	// ////////////////////////////////////////////////////////////////////////

	public static final int MAX_LENGTH_NAME = 64;

	/**
	 * Apart from SQL_OID, these constants hold Java field names, because the WHERE_* fragments
	 * built from them are placed into JPQL over UnitGroup.
	 */
	public static final String SQL_LASTMODIFIED = "m_lLastModified";

	public static final String SQL_OID = "oid";

	public static final String SQL_OWNERID = "m_lOwnerId";

	public static final String SQL_NAME = "m_szName";

	public static final String SQL_EXCLUSIVE = "m_byExclusive";

	// ////////////////////////////////////////////////////////////////////////
	// WHERE clause variables
	// ////////////////////////////////////////////////////////////////////////

	public static final String WHERE_LASTMODIFIED_AFTER = SQL_LASTMODIFIED
			+ " > ?";

	public static final String WHERE_LASTMODIFIED_BEFORE = SQL_LASTMODIFIED
			+ " < ?";

	public static final String WHERE_LASTMODIFIED = SQL_LASTMODIFIED + " = ?";

	/**
	 * find(TransactionManager, long) uses this fragment and binds the oid with setParameter(1,
	 * ...) directly, without going through convert.
	 */
	public static final String WHERE_OID = "m_lOid = ?";

	public static final String WHERE_OWNER_ID = SQL_OWNERID + " = ?";

	public static final String WHERE_NAME_BEFORE = SQL_NAME + " < ?";

	public static final String WHERE_NAME_AFTER = SQL_NAME + " > ?";

	public static final String WHERE_NAME_CASEINSENSITIVE = SQL_NAME + " = ?";

	public static final String WHERE_NAME = SQL_NAME + " = ?";

	public static final String WHERE_EXCLUSIVE = SQL_EXCLUSIVE + " = ?";

	// ////////////////////////////////////////////////////////////////////////
	// Filter return values
	// ////////////////////////////////////////////////////////////////////////

	public static final int FILTER_KEEP_CONTINUE = 0;

	public static final int FILTER_KEEP_STOP = 1;

	public static final int FILTER_SKIP_CONTINUE = 2;

	public static final int FILTER_SKIP_STOP = 3;

	// ////////////////////////////////////////////////////////////////////////
	// Accessors
	// ////////////////////////////////////////////////////////////////////////

	public long getOid() {
		return m_lOid;
	}

	/**
	 * The oid is set without checks; setting OID_NULL makes the next save insert a new row.
	 */
	public void setOid(long lOid) {
		m_lOid = lOid;
	}

	public Date getLastModified() {
		// Each call wraps the stored milliseconds in a new Date, so changing the returned object
		// does not alter the bean.
		return new Date(m_lLastModified);
	}

	public long getOwnerId() {
		return m_lOwnerId;
	}

	public void setOwnerId(long lOwnerId) {
		// Refusing OID_NULL means an owner can be replaced but not cleared through this setter. A
		// bean that never had an owner set still holds OID_NULL, and save rejects it.
		if (lOwnerId == OID_NULL) {
			throw new IllegalArgumentException("OwnerId cannot be OID_NULL.");
		}

		m_lOwnerId = lOwnerId;
	}

	public String getName() {
		return m_szName;
	}

	public void setName(String szName) {
		// Null and names longer than MAX_LENGTH_NAME characters are refused here, and save repeats
		// both checks before writing.
		if (szName == null) {
			throw new IllegalArgumentException("Name cannot be null.");
		}
		if (szName != null && szName.length() > MAX_LENGTH_NAME) {
			throw new IllegalArgumentException(
					"Name too long. May only be 64 characters long.");
		}

		m_szName = szName;
	}

	public boolean isExclusive() {
		// Any stored byte other than 0 reads as false, not just 0xFF.
		return (m_byExclusive.byteValue() == BYTE_TRUE);
	}

	public void setExclusive(boolean bExclusive) {
		m_byExclusive = (bExclusive == true ? BYTE_TRUE : BYTE_FALSE);
	}

	// ////////////////////////////////////////////////////////////////////////
	// Foreign Records
	// ////////////////////////////////////////////////////////////////////////

	public User getUser(TransactionManager tzm) throws SQLException {
		// Reads the owner key as a User oid. getDomain reads the same key as a Domain oid, and
		// neither checks which kind of owner was stored.
		return User.find(tzm, m_lOwnerId.longValue());
	}

	public User getUser() throws SQLException {
		return User.find(m_lOwnerId.longValue());
	}

	public void setUser(User dbBean) {
		if (dbBean == null) {
			throw new IllegalArgumentException("User cannot be null.");
		}

		// Only the user's oid is copied, and it must already be assigned, so an unsaved user is
		// refused.
		long lOid = (dbBean == null ? OID_NULL : dbBean.getOid());
		if (dbBean != null && lOid == OID_NULL) {
			throw new IllegalArgumentException(
					"User must exist in the database to be assigned as a foreign key");
		}

		m_lOwnerId = lOid;
	}

	public Domain getDomain(TransactionManager tzm) throws SQLException {
		return Domain.find(tzm, m_lOwnerId.longValue());
	}

	public Domain getDomain() throws SQLException {
		return Domain.find(m_lOwnerId.longValue());
	}

	public void setDomain(Domain dbBean) {
		if (dbBean == null) {
			throw new IllegalArgumentException("Domain cannot be null.");
		}

		// Same rule as setUser: the domain must already be saved, and its oid overwrites the
		// shared owner key.
		long lOid = (dbBean == null ? OID_NULL : dbBean.getOid());
		if (dbBean != null && lOid == OID_NULL) {
			throw new IllegalArgumentException(
					"Domain must exist in the database to be assigned as a foreign key");
		}

		m_lOwnerId = lOid;
	}

	/**
	 * Holds, in a one-element array, cached copies of the mappings whose m_lUnitGroupId equals
	 * this group's oid. invalidateCachedRFKUnitGroupMappings clears the slot on the bean held by
	 * the PK cache.
	 */
	@Transient
	private volatile List[] m_lRFKCacheUnitGroupMappings = new List[1];

	public List getUnitGroupMappings() throws SQLException {
		try {
			// Runs through the bean's own transaction field; anything other than an SQLException
			// is wrapped into one.
			return getUnitGroupMappings(transaction);
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw new SQLException("Error getUnitGroupMappings: "
					+ ex.getMessage(), ex);
		} finally {
		}
	}

	@SuppressWarnings("unchecked")
	public List getUnitGroupMappings(TransactionManager tzm)
			throws SQLException {
		// A filled slot is answered with fresh trueCopy clones, so callers cannot change the
		// cached mappings. An empty cached list counts as a miss, and the database is asked again.
		if (m_lRFKCacheUnitGroupMappings[0] != null) {
			if (!m_lRFKCacheUnitGroupMappings[0].isEmpty()) {
				List nl = new ArrayList(m_lRFKCacheUnitGroupMappings[0].size());
				Iterator it = m_lRFKCacheUnitGroupMappings[0].iterator();

				while (it.hasNext()) {
					UnitGroupMapping item = (UnitGroupMapping) it.next();
					nl.add(item.trueCopy());
				}

				return nl;
			}
		}

		// On a miss, the caller receives the query result itself while clones of it are stored in
		// the slot, so the two lists do not share mapping beans.
		List l = UnitGroupMapping.findAll(tzm,
				"m_lUnitGroupId = ?", new Long(m_lOid));

		if (l.size() >= 0) {
			List nl = new ArrayList(l.size());
			Iterator it = l.iterator();

			while (it.hasNext()) {
				UnitGroupMapping item = (UnitGroupMapping) it.next();
				nl.add(item.trueCopy());
			}

			m_lRFKCacheUnitGroupMappings[0] = nl;
		}

		return l;
	}

	/**
	 * Same caching scheme as the mappings above, but for mappings whose m_lUnitId equals this
	 * group's oid.
	 */
	@Transient
	private volatile List[] m_lRFKCacheParentUnitGroupMappings = new List[1];

	public List getParentUnitGroupMappings() throws SQLException {
		try {
			return getParentUnitGroupMappings(transaction);
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw new SQLException("Error getParentUnitGroupMappings: "
					+ ex.getMessage(), ex);
		} finally {
		}
	}

	@SuppressWarnings("unchecked")
	public List getParentUnitGroupMappings(TransactionManager tzm)
			throws SQLException {
		if (m_lRFKCacheParentUnitGroupMappings[0] != null) {
			if (!m_lRFKCacheParentUnitGroupMappings[0].isEmpty()) {
				List nl = new ArrayList(
						m_lRFKCacheParentUnitGroupMappings[0].size());
				Iterator it = m_lRFKCacheParentUnitGroupMappings[0].iterator();

				while (it.hasNext()) {
					UnitGroupMapping item = (UnitGroupMapping) it.next();
					nl.add(item.trueCopy());
				}

				return nl;
			}
		}

		List l = UnitGroupMapping.findAll(tzm, "m_lUnitId = ?",
				new Long(m_lOid));

		// Only a result of 16 or more mappings is stored in the slot, so smaller results are read
		// from the database on every call.
		if (l.size() >= 16) {
			List nl = new ArrayList(l.size());
			Iterator it = l.iterator();

			while (it.hasNext()) {
				UnitGroupMapping item = (UnitGroupMapping) it.next();
				nl.add(item.trueCopy());
			}

			m_lRFKCacheParentUnitGroupMappings[0] = nl;
		}

		return l;
	}

	// ////////////////////////////////////////////////////////////////////////
	// Save and Find
	// ////////////////////////////////////////////////////////////////////////

	public void save() throws SQLException {
		try {
			// This begin/end pair brackets the pair that save(tzm) makes itself. Any failure marks
			// the transaction rollback-only before end runs in the finally block.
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

	public void save(TransactionManager tzm) throws SQLException {

		// Validation runs before any transaction is opened, so a bean that fails it throws
		// IllegalArgumentException and leaves nothing to roll back.
		if (m_lOwnerId == OID_NULL) {
			throw new IllegalArgumentException("OwnerId cannot be null.");
		}
		if (m_szName == null) {
			throw new IllegalArgumentException("Name cannot be null.");
		}
		if (m_szName != null && m_szName.length() > MAX_LENGTH_NAME) {
			throw new IllegalArgumentException(
					"Name too long. May only be 64 characters long.");
		}

		long lOid = m_lOid;
		try {
			tzm.begin();
			EntityManager em = tzm.getEntityManager();
			// An oid of OID_NULL means a new row: persist lets the sequence generator assign the
			// oid, and the wrapper is marked as needing a flush.
			if (lOid == OID_NULL) {
				em.persist(this);
				tzm.getEntityManagerWrapper().setMustFlush(true);
			} else {
				// For an existing oid, the managed instance is refreshed from the database and its
				// table version is copied onto this bean before merge, together with a new
				// timestamp. When no row exists for the oid, nothing is written and no error is
				// raised.
				UnitGroup cache = em.find(UnitGroup.class, m_lOid);
				if (cache != null) {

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

		// get the oid after persist
		m_lOid = getOid();
	}

	public UnitGroup copy() {
		// Clones this bean and resets the clone's oid, so saving the copy inserts a new row
		// instead of updating this one. Returns null when cloning is not supported.
		AbstractUnitGroup dbBean = trueCopy();
		if (dbBean == null) {
			return null;
		}

		dbBean.m_lOid = OID_NULL;
		return (UnitGroup) dbBean;
	}

	public UnitGroup refresh() throws SQLException {
		// Returns a new bean read through find rather than updating this one. The result is null
		// when the row no longer exists.
		return UnitGroup.find(m_lOid);
	}

	public UnitGroup refresh(TransactionManager tzm) throws SQLException {
		return UnitGroup.find(tzm, m_lOid);
	}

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

	/**
	 * Returns 1 when a row was removed and 0 when no row exists for this oid. Lookup errors are
	 * logged and rethrown.
	 */
	public int delete(TransactionManager tzm) throws SQLException {
		// A bean that was never saved has no row, so the call is refused instead of returning 0.
		if (m_lOid == OID_NULL) {
			throw new IllegalArgumentException("Bean Does Not Exist In Database!");
		}

		UnitGroup entityBean = null;
		try {
			tzm.begin();
			EntityManager em = tzm.getEntityManager();
			try {
				entityBean = em.find(UnitGroup.class, m_lOid);
			} catch (Exception e) {
				Trace.logInfo("UnitGroup:findEntity", e.getMessage());
				throw e;
			}

			if (entityBean == null) {
				return 0;
			}

			// delete cascade records
			UnitGroupMapping.deleteAll(tzm, "m_lUnitGroupId = ?",
					new Long(m_lOid));
			// Mappings are removed both where this oid is the group and where it is the unit,
			// before the group row itself, so no mapping is left pointing at the deleted oid.
			UnitGroupMapping.deleteAll(tzm, "m_lUnitId = ?",
					new Long(m_lOid));

			// remove acts on the managed instance returned by merge. The PK cache entry is dropped
			// at once rather than waiting for the DELETE event to reach invalidate.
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

	protected long generateOid(TransactionManager tzm) throws SQLException {
		try {
			// Draws the next id for the unit-groups table through DbUtil; an SQLException passes
			// through unchanged and any other error is wrapped.
			return DbUtil.getNextId(tzm, "avocentdatabase.Unit_Groups");
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw new SQLException("Error generating OID: " + ex.getMessage(),
					ex);
		} finally {
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Find All Methods
	// ////////////////////////////////////////////////////////////////////////

	public static UnitGroup find(long lOid) throws SQLException {
		try {
			// Uses the static tranz. A checked SQLException passes through as it is, and anything
			// else is wrapped, as in the other tranz-based overloads.
			return find(tranz, lOid);
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw new SQLException("Error find OID: " + ex.getMessage(), ex);
		} finally {
		}
	}

	public static UnitGroup find(TransactionManager tzm, long lOid)
			throws SQLException {
		Query query = null;
		List lsUnitGroup = null;
		Long l = new Long(lOid);
		UnitGroup tb = null;
		EntityManager em = tzm.getEntityManager();
		try {
			// The PK cache is used only while dbEvent is Initialized, the cache is enabled, and it
			// holds at least one entry. An empty cache counts as not yet loaded, so every lookup
			// then goes to the database.
			if (dbEvent == DBEventType.Initialized
					&& !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
				tb = m_lhmPKCache.get(l);

			}
			if (tb == null) {
				query = em.createQuery(" FROM UnitGroup WHERE "
						+ WHERE_OID + " ");

				query.setParameter(1, lOid);
				// The Hibernate read-only hint stops the loaded entities from being dirty-checked,
				// so changes made to them are not flushed back by this session.
				query.setHint("org.hibernate.readonly", true);
				lsUnitGroup = query.getResultList();

				if (lsUnitGroup == null) {
					return null;
				}
				if (lsUnitGroup.size() <= 0) {
					return null;
				}
				// With a unique oid the loop runs at most once. populateBean fills null columns,
				// and the @Transient transaction, which no row supplies, is taken from
				// GlobalInjectService.
				for (Iterator iterator = lsUnitGroup.iterator(); iterator
						.hasNext();) {
					tb = populateBean((UnitGroup) iterator.next());
					if (tb.transaction == null) {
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
		// A clone is returned whether the bean came from the cache or the database, so the caller
		// never holds the cached instance.
		return tb.trueCopy();

	}

	public static List findAll() throws SQLException {
		try {
			return findAll(tranz);
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw new SQLException("Error findAll: " + ex.getMessage(), ex);
		} finally {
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
			throw new SQLException(
					"Error findAll( String , Object ): " + ex.getMessage(), ex);
		} finally {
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
		} finally {
		}
	}

	public static List findAll(TransactionManager tzm, String szWhere,
			Object oVars, Filter filter) throws SQLException {
		ArrayList al = new ArrayList();
		Query query = null;
		List<UnitGroup> lsUnitGroup = null;
		List<Long> oidList = null;
		Iterator tmpRs = null;
		UnitGroup obj = null;
		Iterator rs = null;
		boolean incremantalSelect = false;

		boolean ifQueryFromDB = false;
		// construct a find key and check existence in FindKeyCache
		FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);
		// Only unfiltered calls and QueryFilter calls use the caches. Any other filter, such as
		// DeletionFilter, which deletes what it sees, always reaches the database, and its results
		// are never stored under a find key.
		if (filter == null || filter instanceof QueryFilter) {
			// if key exists, fetch the equivalent OID list from
			// FindCache
			try {
				if (dbEvent == DBEventType.Initialized
						&& !m_lhmPKCache.isDisabled()
						&& m_lhmPKCache.getSize() > 0) {
					// A stored key that matches and is not dirty supplies an OID list. A dirty or
					// missing key instead leads to an in-memory query of the PK cache, but only
					// while that cache holds fewer than 200000 beans.
					FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
					if (ofk != null && !ofk.isMultiFindKeyDirty()) {
						oidList = m_lhmFindCache.get(ofk);
						if (oidList != null && !oidList.isEmpty()) {

							lsUnitGroup = new ArrayList<UnitGroup>();
							// If any oid has left the PK cache, the partial result is dropped and
							// the database is queried.
							for (Long item : oidList) {
								UnitGroup value = m_lhmPKCache.get(item);
								if (value != null) {
									lsUnitGroup.add(value);
								} else {
									lsUnitGroup.clear();
									break;
								}
							}
							Trace.logFine("UnitGroup:findAll from FindKey", " ----Cache Record Size: { "
									+ lsUnitGroup.size() + " }");
						}
					} else if (m_lhmPKCache.getSize() < 200000) {
						lsUnitGroup = m_lhmPKCache.query(szWhere, oVars);
						if (lsUnitGroup != null && !lsUnitGroup.isEmpty()) {
							Trace.logFine("UnitGroup:findAll from Cache", " ----Cache Record Size: { "
									+ lsUnitGroup.size() + " }");
						}
					}
				}
			}

			catch (Exception ex) {
				// A cache failure is logged and otherwise ignored. lsUnitGroup, left null or
				// partly filled, then sends the call to the database below.
				Trace.logError("UnitGroup.find from cache", ex.getMessage(), ex);
			}
		}
		if (filter instanceof DeletionFilter
				&& UnitGroup.class.getName().equals(
						"com.valtarex.dsview.server.model.AuditLogEntry")) {
			incremantalSelect = true;

		}

		try {
			// An empty cache answer is not trusted to mean "no rows", so it is always checked
			// against the database.
			if (lsUnitGroup == null || lsUnitGroup.isEmpty()) {
				EntityManager em = tzm.getEntityManager();

				if (szWhere == null || szWhere.trim().length() == 0) {
					query = em.createQuery("FROM UnitGroup");
				}

				else {
					// convert renumbers each "?" as ?1, ?2 and so on, and turns "= ?" for a null
					// value into "is null" while dropping that value. With null oVars it returns
					// null, and the clause is used exactly as given.
					Map tp = convert(szWhere, oVars);
					if (tp != null) {
						szWhere = tp.get(0) + "";
						oVars = tp.get(1);
					}

					query = em.createQuery("FROM UnitGroup" + " WHERE "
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
				// ifQueryFromDB decides how each row becomes a result below: database rows are
				// repaired by populateBean, while cache rows are cloned so the PK cache keeps its
				// own instances.
				ifQueryFromDB = true;
				lsUnitGroup = query.getResultList();
				if (lsUnitGroup != null) {
					Trace.logFine("UnitGroup:findAll from db", " ----DB Record Size: { "
							+ lsUnitGroup.size() + " }");
				}
			}
			// Collects the oids of kept beans in result order; this list becomes the find-cache
			// entry for the key.
			oidList = new ArrayList<Long>();
			// iterate over List of UnitGroup, create and return populated
			// beans

			while (true) {
				// The nested loops amount to one pass over the list. The do-while consumes the
				// iterator until it is exhausted or a filter code ends it, and the enclosing for
				// and while each exit after their first round.
				for (rs = lsUnitGroup.iterator(); rs.hasNext();) {
					tmpRs = rs;
					do {
						if (tmpRs == null && !rs.hasNext()) {
							break;
						}
						if (tmpRs != null) {
							rs = tmpRs;
							tmpRs = null;
						}
						if (ifQueryFromDB) {
							obj = populateBean((UnitGroup) rs
									.next());
						} else {
							obj = ((UnitGroup) rs.next()).trueCopy();
						}
						// A null bean, which happens when cloning fails, is replaced by one from
						// GlobalInjectService. Beans without a transaction are given the global
						// manager.
						if (obj == null) {
							obj = GlobalInjectService
									.getService(UnitGroup.class);
						} else if (obj.transaction == null) {
							obj.transaction = GlobalInjectService
									.getService(TransactionManager.class);
						}
						// now filter
						if (filter == null) {
							al.add(obj);
							oidList.add(obj.getOid());
							obj = null;
							continue;
						}

						int nFilter = filter.filter(obj);
						// Every bean kept, with filter result 0 or 1 or unfiltered, is recorded in
						// oidList.
						switch (nFilter) {
						case 2:
							continue;

						case 3:
							break;

						case 1:
							al.add(obj);
							oidList.add(obj.getOid());
							break;

						case 0:
							al.add(obj);
							oidList.add(obj.getOid());
							obj = null;
							continue;

						default:
							continue;
						}
						break;
					} while (true);
					if (incremantalSelect) {
						incremantalSelect = false;
					}
					if (!incremantalSelect) {
						break;
					}
				}

				break;
			}

			// The list is stored only for unfiltered and QueryFilter calls, while the state is
			// Initialized and the find cache is enabled. An empty list may be stored, but every
			// reader here treats an empty list as a miss.
			if (dbEvent == DBEventType.Initialized
					&& !m_lhmFindCache.isDisabled()) {
				if (filter == null || filter instanceof QueryFilter) {
					m_lhmFindCache.put(fk, oidList);
				}
			}
		} catch (Exception ex) {
			// Errors other than SQLException and StaleObjectStateException are wrapped and thrown
			// at once. For those two types, the transaction is first marked rollback-only when
			// getRefNO is above zero.
			if (!(ex instanceof SQLException)
					&& !(ex instanceof StaleObjectStateException))
				throw new SQLException(
						"Error findAll( TransactionManager , String, Object , Filter ): "
								+ ex.getMessage(), ex);
			if (tzm.getRefNO() > 0)
				tzm.setRollbackOnly();
			throw (SQLException) ex;
		} finally {
			// Clearing the entity manager detaches every entity it manages, including the beans
			// just returned, so later changes to them are written only through save.
			tzm.getEntityManager().clear();
		}

		return al;
	}

	public static List findAllByOwnerId(TransactionManager tzm,
			long lForeignOid) throws SQLException {
		return findAll(tzm, WHERE_OWNER_ID, new Long(lForeignOid));
	}

	public static List findAllByOwnerId(long lForeignOid) throws SQLException {
		return findAll(WHERE_OWNER_ID, new Long(lForeignOid));
	}

	public static List findAllByOwner(TransactionManager tzm, User oOwner)
			throws SQLException {
		// A null owner is searched for as OID_NULL rather than refused, in this and the other
		// owner-based overloads.
		return findAll(tzm, WHERE_OWNER_ID, new Object[] { new Long(
				oOwner == null ? OID_NULL : oOwner.getOid()) });
	}

	public static List findAllByOwner(User oOwner) throws SQLException {
		return findAll(WHERE_OWNER_ID, new Object[] { new Long(oOwner == null ? OID_NULL
				: oOwner.getOid()) });
	}

	public static List findAllByOwner(TransactionManager tzm, Domain oOwner)
			throws SQLException {
		return findAll(tzm, WHERE_OWNER_ID, new Object[] { new Long(
				oOwner == null ? OID_NULL : oOwner.getOid()) });
	}

	public static List findAllByOwner(Domain oOwner) throws SQLException {
		return findAll(WHERE_OWNER_ID, new Object[] { new Long(oOwner == null ? OID_NULL
				: oOwner.getOid()) });
	}

	public static List findAllByOwnerAndName(TransactionManager tzm,
			User oOwner, String szName) throws SQLException {
		// Both values go through convert. A null szName therefore becomes "m_szName is null", and
		// only the owner id is bound.
		return findAll(tzm, WHERE_OWNER_ID + " AND " + WHERE_NAME, new Object[] {
				new Long(oOwner == null ? OID_NULL : oOwner.getOid()), szName });
	}

	public static List findAllByOwnerAndName(User oOwner, String szName)
			throws SQLException {
		return findAll(WHERE_OWNER_ID + " AND " + WHERE_NAME, new Object[] {
				new Long(oOwner == null ? OID_NULL : oOwner.getOid()), szName });
	}

	public static List findAllByOwnerAndName(TransactionManager tzm,
			Domain oOwner, String szName) throws SQLException {
		return findAll(tzm, WHERE_OWNER_ID + " AND " + WHERE_NAME, new Object[] {
				new Long(oOwner == null ? OID_NULL : oOwner.getOid()), szName });
	}

	public static List findAllByOwnerAndName(Domain oOwner, String szName)
			throws SQLException {
		return findAll(WHERE_OWNER_ID + " AND " + WHERE_NAME, new Object[] {
				new Long(oOwner == null ? OID_NULL : oOwner.getOid()), szName });
	}

	// ////////////////////////////////////////////////////////////////////////
	// Find Methods
	// ////////////////////////////////////////////////////////////////////////

	public static UnitGroup find(TransactionManager tzm)
			throws SQLException {
		return find(tzm, null, null);
	}

	public static UnitGroup find() throws SQLException {
		// With no clause, the result is the first bean the lookup yields, and the query has no
		// ORDER BY.
		return find(null, null);
	}

	public static UnitGroup find(String szWhere, Object oVars)
			throws SQLException {
		try {
			return find(tranz, szWhere, oVars);
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw new SQLException("Error find( String , Object ): "
					+ ex.getMessage(), ex);
		} finally {
		}
	}

	public static UnitGroup find(TransactionManager tzm,
			String szWhere, Object oVars) throws SQLException {
		return find(tzm, szWhere, oVars, null);
	}

	public static UnitGroup find(String szWhere, Object oVars,
			Filter filter) throws SQLException {
		try {
			return find(tranz, szWhere, oVars, filter);
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw new SQLException(
					"Error find( String , Object , Filter ): " + ex.getMessage(), ex);
		} finally {
		}
	}

	public static UnitGroup find(TransactionManager tzm,
			String szWhere, Object oVars, Filter filter) throws SQLException {
		Query query = null;
		List lsUnitGroup = null;
		List<Long> oidList = null;

		// construct a find key and check existence in FindKeyCache
		FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Single);
		// Single-bean lookups use the caches only when there is no filter.
		if (filter == null) {
			// if key exists, fetch the equivalent OID list from
			// FindCache
			if (dbEvent == DBEventType.Initialized
					&& !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
				oidList = m_lhmFindCache.get(fk);
				if (oidList != null && !oidList.isEmpty()) {
					// The first oid of the stored list is the answer. When that oid is OID_NULL,
					// or its bean has left the PK cache, lsUnitGroup stays null and the database
					// is queried.
					Long lOid = oidList.get(0);
					if (lOid != OID_NULL) {
						UnitGroup obj = m_lhmPKCache.get(lOid);

						if (obj != null) {

							Trace.logFine("UnitGroup:find from FindKey", " ----OID: { "
									+ lOid + " }");
							obj = obj.trueCopy();
							if (obj != null) {
								return obj;
							}

						}
					}
				} else {
					try {
						// Without a stored list, the in-memory PK cache query runs only while the
						// cache holds fewer than 6000 beans.
						if (m_lhmPKCache.getSize() < 6000) {
							lsUnitGroup = m_lhmPKCache.query(szWhere, oVars);
						}
						if (lsUnitGroup != null && !lsUnitGroup.isEmpty()) {
							Trace.logFine("UnitGroup:find from Cache", " ----Cache Record Size: { "
									+ lsUnitGroup.size() + " }");
						}
					}

					catch (Exception ex) {
						Trace.logError("UnitGroup.find from cache", ex.getMessage(), ex);
					}
				}
			}
		}
		UnitGroup obj = null;
		try {
			if (lsUnitGroup == null || lsUnitGroup.isEmpty()) {
				EntityManager em = tzm.getEntityManager();
				Map tp = null;
				if (szWhere == null || szWhere.trim().length() == 0) {

					query = em.createQuery("FROM UnitGroup");

				}

				else {
					tp = convert(szWhere, oVars);
					if (tp != null) {
						szWhere = tp.get(0) + "";
						oVars = tp.get(1);
					}
					query = em.createQuery("FROM UnitGroup" + " WHERE "
							+ szWhere);

				}

				bindVars(query, oVars);
				query.setHint("org.hibernate.readonly", true);
				lsUnitGroup = query.getResultList();
			}
			// iterate over List of UnitGroup, create and return
			// populated beans
			Iterator iterator = lsUnitGroup.iterator();

			// The method returns on the first bean the filter accepts. Only then is its single oid
			// stored under the key, and only for unfiltered calls in the Initialized state.
			while (iterator.hasNext()) {
				obj = populateBean((UnitGroup) iterator
						.next());

				if (obj == null) {
					obj = GlobalInjectService.getService(UnitGroup.class);
				} else if (obj.transaction == null) {
					obj.transaction = GlobalInjectService
							.getService(TransactionManager.class);
				}
				if (filter != null) {
					int nFilter = filter.filter(obj);
					switch (nFilter) {
					case 2:
						continue;

					case 3:
						return null;

					case 0:
					case 1:
						break;
					}
				}
				Long lOid = new Long(obj.getOid());
				oidList = new ArrayList<Long>();
				oidList.add(lOid);
				if (dbEvent == DBEventType.Initialized
						&& !m_lhmFindCache.isDisabled() && filter == null) {

					m_lhmFindCache.put(fk, oidList);

				}
				return obj.trueCopy();
			}
		} catch (Exception ex) {
			// Every failure, SQLException included, is wrapped in a new SQLException, so the
			// original SQL state is found only on the cause.
			throw new SQLException("Error find( TransactionManager , String , Object , Filter ): "
					+ ex.getMessage(), ex);
		} finally {
		}

		// Reached when no row matches, or when every row was skipped by code 2.
		return null;
	}

	public static UnitGroup findByOwnerId(
			TransactionManager tzm, long lForeignOid) throws SQLException {
		return find(tzm, WHERE_OWNER_ID, new Long(lForeignOid));
	}

	public static UnitGroup findByOwnerId(long lForeignOid)
			throws SQLException {
		return find(WHERE_OWNER_ID, new Long(lForeignOid));
	}

	public static UnitGroup findByOwner(TransactionManager tzm, User oOwner)
			throws SQLException {
		return find(tzm, WHERE_OWNER_ID, new Object[] { new Long(
				oOwner == null ? OID_NULL : oOwner.getOid()) });
	}

	public static UnitGroup findByOwner(User oOwner)
			throws SQLException {
		return find(WHERE_OWNER_ID, new Object[] { new Long(oOwner == null ? OID_NULL
				: oOwner.getOid()) });
	}

	public static UnitGroup findByOwner(TransactionManager tzm,
			Domain oOwner) throws SQLException {
		return find(tzm, WHERE_OWNER_ID, new Object[] { new Long(
				oOwner == null ? OID_NULL : oOwner.getOid()) });
	}

	public static UnitGroup findByOwner(Domain oOwner)
			throws SQLException {
		return find(WHERE_OWNER_ID, new Object[] { new Long(oOwner == null ? OID_NULL : oOwner
				.getOid()) });
	}

	public static UnitGroup findByOwnerAndName(
			TransactionManager tzm, User oOwner, String szName)
			throws SQLException {
		return find(tzm, WHERE_OWNER_ID + " AND " + WHERE_NAME, new Object[] {
				new Long(oOwner == null ? OID_NULL : oOwner.getOid()), szName });
	}

	public static UnitGroup findByOwnerAndName(
			User oOwner, String szName) throws SQLException {
		return find(WHERE_OWNER_ID + " AND " + WHERE_NAME, new Object[] {
				new Long(oOwner == null ? OID_NULL : oOwner.getOid()), szName });
	}

	public static UnitGroup findByOwnerAndName(TransactionManager tzm,
			Domain oOwner, String szName) throws SQLException {
		return find(tzm, WHERE_OWNER_ID + " AND " + WHERE_NAME, new Object[] {
				new Long(oOwner == null ? OID_NULL : oOwner.getOid()), szName });
	}

	public static UnitGroup findByOwnerAndName(Domain oOwner,
			String szName) throws SQLException {
		return find(WHERE_OWNER_ID + " AND " + WHERE_NAME, new Object[] {
				new Long(oOwner == null ? OID_NULL : oOwner.getOid()), szName });
	}

	// ////////////////////////////////////////////////////////////////////////
	// Count Methods
	// ////////////////////////////////////////////////////////////////////////

	public static int count(TransactionManager tzm) throws SQLException {
		return count(tzm, null, null);
	}

	public static int count() throws SQLException {
		return count(null, null);
	}

	public static int count(String szWhere, Object oVars) throws SQLException {
		return count(tranz, szWhere, oVars);
	}

	public static int count(TransactionManager tzm, String szWhere,
			Object oVars) throws SQLException {
		Query query = null;
		List queryResult = null;
		List<Long> oidList = null;
		List<UnitGroup> lsUnitGroup = null;
		int recordCount = 0;
		// construct a count key and check existence in FindKeyCache
		FindKey fk = new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Multiple);
		// The count key is built from the same clause, values, null filter and Multiple type as an
		// unfiltered findAll. A clean stored list answers with its size, while an empty stored
		// list falls through.
		if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled()
				&& m_lhmPKCache.getSize() > 0) {

			FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
			if (ofk != null && !ofk.isMultiFindKeyDirty()) {
				// if key exists, fetch the equivalent OID list from
				// FindCache
				oidList = m_lhmFindCache.get(ofk);
				if (oidList != null && !oidList.isEmpty()) {
					Trace.logFine("UnitGroup:count from FindKey", " ----Cache Record Size: { "
							+ oidList.size() + " }");
					return oidList.size();
				}
			} else if (m_lhmPKCache.getSize() < 6000) {
				try {
					lsUnitGroup = m_lhmPKCache.query(szWhere, oVars);
					if (lsUnitGroup != null && !lsUnitGroup.isEmpty()) {
						oidList = new ArrayList<Long>(100);

						for (Iterator iterator = lsUnitGroup.iterator(); iterator
								.hasNext();) {
							UnitGroup item = (UnitGroup) iterator
									.next();
							oidList.add(item.getOid());
						}
						m_lhmFindCache.put(fk, oidList);
						Trace.logFine("UnitGroup:count from Cache", " ----Cache Record Size: { "
								+ oidList.size() + " }");
						return lsUnitGroup.size();
					}
				}
				catch (Exception ex) {
					Trace.logError("UnitGroup.:count from cache", ex.getMessage(), ex);

				}
			}
		}
		try {

			EntityManager em = tzm.getEntityManager();
			if (szWhere == null || szWhere.trim().length() == 0) {
				query = em.createQuery("SELECT COUNT(*) " + "FROM UnitGroup");

			} else {
				Map tp = convert(szWhere, oVars);
				if (tp != null) {
					szWhere = tp.get(0) + "";
					oVars = tp.get(1);
				}
				query = em.createQuery("SELECT COUNT(*) " + "FROM UnitGroup"
						+ " WHERE " + szWhere);
			}

			bindVars(query, oVars);
			query.setHint("org.hibernate.readonly", true);
			// COUNT(*) comes back as a one-element list whose value is parsed from its text, and
			// an empty result gives 0. A count such as 3000000000 does not fit an int, so parseInt
			// fails and the error is wrapped.
			queryResult = query.getResultList();
			if ((queryResult != null && !queryResult.isEmpty())) {
				recordCount = Integer.parseInt(queryResult.get(0)
						.toString());
			}
			return recordCount;

		} catch (Exception ex) {
			if (!(ex instanceof SQLException)
					&& !(ex instanceof StaleObjectStateException))
				throw new SQLException(
						"Error count( TransactionManager , String , Object ): "
								+ ex.getMessage(), ex);
			if (tzm.getRefNO() > 0)
				tzm.setRollbackOnly();
			throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);

		} finally {
		}
	}

	public static int countByOwnerId(TransactionManager tzm,
			long lForeignOid) throws SQLException {
		return count(tzm, WHERE_OWNER_ID, new Long(lForeignOid));
	}

	public static int countByOwnerId(long lForeignOid)
			throws SQLException {
		return count(WHERE_OWNER_ID, new Long(lForeignOid));
	}

	public static int countByOwner(TransactionManager tzm, User oOwner)
			throws SQLException {
		return count(tzm, WHERE_OWNER_ID, new Object[] { new Long(
				oOwner == null ? OID_NULL : oOwner.getOid()) });
	}

	public static int countByOwner(User oOwner) throws SQLException {
		return count(WHERE_OWNER_ID, new Object[] { new Long(oOwner == null ? OID_NULL
				: oOwner.getOid()) });
	}

	public static int countByOwner(TransactionManager tzm,
			Domain oOwner) throws SQLException {
		return count(tzm, WHERE_OWNER_ID, new Object[] { new Long(oOwner == null ? OID_NULL
				: oOwner.getOid()) });
	}

	public static int countByOwner(Domain oOwner) throws SQLException {
		return count(WHERE_OWNER_ID, new Object[] { new Long(oOwner == null ? OID_NULL : oOwner
				.getOid()) });
	}

	public static int countByOwnerAndName(TransactionManager tzm,
			User oOwner, String szName) throws SQLException {
		return count(tzm, WHERE_OWNER_ID + " AND " + WHERE_NAME, new Object[] {
				new Long(oOwner == null ? OID_NULL : oOwner.getOid()), szName });
	}

	public static int countByOwnerAndName(User oOwner, String szName)
			throws SQLException {
		return count(WHERE_OWNER_ID + " AND " + WHERE_NAME, new Object[] {
				new Long(oOwner == null ? OID_NULL : oOwner.getOid()), szName });
	}

	public static int countByOwnerAndName(TransactionManager tzm,
			Domain oOwner, String szName) throws SQLException {
		return count(tzm, WHERE_OWNER_ID + " AND " + WHERE_NAME, new Object[] {
				new Long(oOwner == null ? OID_NULL : oOwner.getOid()), szName });
	}

	public static int countByOwnerAndName(Domain oOwner,
			String szName) throws SQLException {
		return count(WHERE_OWNER_ID + " AND " + WHERE_NAME, new Object[] {
				new Long(oOwner == null ? OID_NULL : oOwner.getOid()), szName });
	}

	// ////////////////////////////////////////////////////////////////////////
	// Delete Methods
	// ////////////////////////////////////////////////////////////////////////

	public static int delete(long lOid) throws SQLException {
		try {
			// Opens a transaction on the static tranz around both the lookup and the delete; a
			// result of 0 means no row had that oid.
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

	public static int delete(TransactionManager tzm, long lOid)
			throws SQLException {
		// The copy returned by find is deleted, which also removes its mappings and its PK cache
		// entry.
		UnitGroup dbBean = find(tzm, lOid);
		if (dbBean != null) {
			return dbBean.delete(tzm);
		}

		// returns 0 if the record does not exist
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

	/**
	 * Deletes each matching bean one at a time through a filter and returns how many were deleted.
	 * A failure with SQL state "ZZF19" outside an open transaction starts
	 * the scan again. Beans already deleted no longer
	 * match, so the count keeps growing across retries.
	 */
	public static int deleteAll(TransactionManager tzm, String szWhere,
			Object oVars) throws SQLException {
		int nCnt = 0;
		// The DeletionFilter deletes each bean as findAll's scan reaches it and returns 2, so
		// nothing is collected and the scan covers every matching row. It is neither null nor a
		// QueryFilter, so findAll reads the database and stores no key.
		DeletionFilter df = new DeletionFilter(tzm);

		try {
			do
				try {
					findAll(tzm, szWhere, oVars, df);
					break;
				} catch (SQLException sqle) {
					if (!"ZZF19".equals(sqle.getSQLState()) || tzm.getRefNO() > 0)
						throw sqle;
				}
			while (true);
		} finally {
		}
		nCnt = df.getCount();
		return nCnt;
	}

	public static int deleteAll(TransactionManager tzm)
			throws SQLException {
		return deleteAll(tzm, null, null);
	}

	/**
	 * With no clause, every unit-group row is removed, and through delete, every mapping that
	 * names one.
	 */
	public static int deleteAll() throws SQLException {
		return deleteAll(null, null);
	}

	public static int deleteAllByOwnerId(
			TransactionManager tzm, long lForeignOid) throws SQLException {
		return deleteAll(tzm, WHERE_OWNER_ID, new Long(lForeignOid));
	}

	public static int deleteAllByOwnerId(long lForeignOid)
			throws SQLException {
		return deleteAll(WHERE_OWNER_ID, new Long(lForeignOid));
	}

	public static int deleteAllByOwner(TransactionManager tzm,
			User oOwner) throws SQLException {
		return deleteAll(tzm, WHERE_OWNER_ID, new Object[] { new Long(
				oOwner == null ? OID_NULL : oOwner.getOid()) });
	}

	public static int deleteAllByOwner(User oOwner)
			throws SQLException {
		return deleteAll(WHERE_OWNER_ID, new Object[] { new Long(oOwner == null ? OID_NULL
				: oOwner.getOid()) });
	}

	public static int deleteAllByOwner(TransactionManager tzm,
			Domain oOwner) throws SQLException {
		return deleteAll(tzm, WHERE_OWNER_ID, new Object[] { new Long(
				oOwner == null ? OID_NULL : oOwner.getOid()) });
	}

	public static int deleteAllByOwner(Domain oOwner)
			throws SQLException {
		return deleteAll(WHERE_OWNER_ID, new Object[] { new Long(oOwner == null ? OID_NULL
				: oOwner.getOid()) });
	}

	public static int deleteAllByOwnerAndName(
			TransactionManager tzm, User oOwner, String szName)
			throws SQLException {
		return deleteAll(tzm, WHERE_OWNER_ID + " AND " + WHERE_NAME,
				new Object[] {
						new Long(oOwner == null ? OID_NULL : oOwner.getOid()),
						szName });
	}

	public static int deleteAllByOwnerAndName(
			User oOwner, String szName) throws SQLException {
		return deleteAll(WHERE_OWNER_ID + " AND " + WHERE_NAME, new Object[] {
				new Long(oOwner == null ? OID_NULL : oOwner.getOid()), szName });
	}

	public static int deleteAllByOwnerAndName(
			TransactionManager tzm, Domain oOwner, String szName)
			throws SQLException {
		return deleteAll(tzm, WHERE_OWNER_ID + " AND " + WHERE_NAME,
				new Object[] {
						new Long(oOwner == null ? OID_NULL : oOwner.getOid()),
						szName });
	}

	public static int deleteAllByOwnerAndName(
			Domain oOwner, String szName) throws SQLException {
		return deleteAll(WHERE_OWNER_ID + " AND " + WHERE_NAME, new Object[] {
				new Long(oOwner == null ? OID_NULL : oOwner.getOid()), szName });
	}

	// ////////////////////////////////////////////////////////////////////////
	// Helper Classes
	// ////////////////////////////////////////////////////////////////////////

	private static class DeletionFilter
			implements
			UnitGroup.Filter {

		private TransactionManager m_conn;

		private int m_nCnt;

		private DeletionFilter(TransactionManager conn) {
			m_conn = conn;
		}

		public int filter(UnitGroup bean) throws SQLException {
			// Deletes with the manager that findAll is reading through, inside the caller's
			// transaction. An exception stops the scan, and m_nCnt keeps only the deletions made
			// before it.
			bean.delete(m_conn);
			m_nCnt++;
			return 2;
		}

		public int getCount() {
			return m_nCnt;
		}
	}

	public interface Filter extends BaseFilter {
		int filter(UnitGroup bean) throws SQLException;
	}

	/**
	 * QueryFilters of the same class and paging values on the same thread user have the same hash
	 * code and count as equal. Only find keys built with such filters share cache entries for that
	 * user.
	 */
	public static abstract class QueryFilter implements Filter {

		public QueryFilter() {
		}

		public int hashCode() {
			// For example, firstResult 20 and maxResult 10 add 31*20 + 961*10 = 10230 to the
			// class-name and thread-user hashes.
			return (getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult);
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

	public static void invalidate(CRUDEventType szEvent, DbBean modelBean) {

		// The cast assumes a UnitGroup. The PK cache changes only in the Initialized and
		// PerformReload states, so events in other states touch only the owner caches and the
		// listeners.
		UnitGroup mUnitGroupbean = (UnitGroup) modelBean;
		if (mUnitGroupbean.transaction == null) {
			mUnitGroupbean.transaction = GlobalInjectService
					.getService(TransactionManager.class);
		}
		UnitGroup cachedBean = m_lhmPKCache.get(mUnitGroupbean.getOid());
		switch (dbEvent) {
		case Initialized:
		case PerformReload:
			if (mUnitGroupbean != null) {
				long lOid = mUnitGroupbean.getOid();
				if (lOid != OID_NULL) {
					switch (szEvent) {
					case INSERT: {
						m_lhmPKCache.put(lOid, mUnitGroupbean);
						m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid,
								m_lhmPKCache);
						break;
					}
					case UPDATE: {
						m_lhmPKCache.remove(lOid);
						// Replaces whatever bean was cached for the oid with the event's bean,
						// then reports the change to the find cache.
						m_lhmPKCache.put(lOid, mUnitGroupbean);
						m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid,
								m_lhmPKCache);
						break;
					}
					case DELETE: {
						// The find cache is told before the bean leaves the PK cache, so the PK
						// cache passed along still holds it.
						m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid,
								m_lhmPKCache);
						m_lhmPKCache.remove(lOid);
						break;
					}
					}
				}
			}
			break;
		default:
			break;
		}

		long bdOid = 0L;
		long bdOldUserUnitGroupsOid = 0L;
		long bdNewUserUnitGroupsOid = 0L;
		long bdOldDomainUnitGroupsOid = 0L;
		long bdNewDomainUnitGroupsOid = 0L;

		bdOid = mUnitGroupbean.getOid();
		Long l = new Long(bdOid);
		Trace.logFine("UnitGroup:invalidate", "Model Events {" + szEvent.name()
				+ "} , OID {" + l + "}, Cache Size {" + m_lhmPKCache.getSize()
				+ "}");
		// cachedBean is the bean cached before this event, if any, so when a foreign key changes
		// both the old and the new parent's cache are cleared.
		bdOldUserUnitGroupsOid = cachedBean == null ? mUnitGroupbean
				.getOwnerId() : cachedBean.getOwnerId();
		bdNewUserUnitGroupsOid = mUnitGroupbean.getOwnerId();
		bdOldDomainUnitGroupsOid = cachedBean == null ? mUnitGroupbean
				.getOwnerId() : cachedBean.getOwnerId();
		bdNewDomainUnitGroupsOid = mUnitGroupbean.getOwnerId();
		// The owner id serves both relations, so the same old and new ids go to User and Domain.
		// For example, an update moving the owner from 7 to 9 clears 7 and then 9, while an insert
		// with no earlier cached bean clears only its own owner.
		User.invalidateCachedRFKUnitGroups(bdOldUserUnitGroupsOid);

		// Explicitly invalidate cache
		if (bdOldUserUnitGroupsOid != bdNewUserUnitGroupsOid) {
			User.invalidateCachedRFKUnitGroups(bdNewUserUnitGroupsOid);
		}
		Domain.invalidateCachedRFKUnitGroups(bdOldDomainUnitGroupsOid);

		// Explicitly invalidate cache
		if (bdOldDomainUnitGroupsOid != bdNewDomainUnitGroupsOid) {
			Domain.invalidateCachedRFKUnitGroups(bdNewDomainUnitGroupsOid);
		}

		// Listeners receive the oid and the event name after the caches have been brought up to
		// date.
		ModelEventPropogater.propogate(m_alListeners, UnitGroup.class, bdOid,
				szEvent.name());
	}

	public static void invalidateCachedRFKUnitGroupMappings(long lOid) {
		Long l = new Long(lOid);
		AbstractUnitGroup tb = null;
		// Only the bean held by the PK cache has its slot cleared. The lookup synchronizes on the
		// cache object, and nothing is done outside the Initialized state or when the cache is
		// disabled or empty.
		synchronized (m_lhmPKCache) {

			if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled()
					&& m_lhmPKCache.getSize() > 0) {

				tb = m_lhmPKCache.get(l);

			}
		}

		if (tb != null) {
			tb.m_lRFKCacheUnitGroupMappings[0] = null;
		}
	}

	public static void invalidateCachedRFKParentUnitGroupMappings(long lOid) {
		Long l = new Long(lOid);
		AbstractUnitGroup tb = null;
		synchronized (m_lhmPKCache) {

			if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled()
					&& m_lhmPKCache.getSize() > 0) {

				tb = m_lhmPKCache.get(l);

			}
		}

		if (tb != null) {
			tb.m_lRFKCacheParentUnitGroupMappings[0] = null;
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// Utility Methods
	// /////////////////////////////////////////////////////////////////////////

	private static void bindVars(Query qy, Object oVars) throws SQLException {
		// Parameters are bound by position from 1, in array order, and a single non-array value
		// counts as a one-element array. Boolean becomes the BYTE_TRUE/BYTE_FALSE byte, Date
		// becomes epoch milliseconds, a DbBean becomes its oid, and any unlisted type becomes its
		// toString text.
		if (oVars == null) {
			return;
		}

		Object[] aoVars = null;
		if (oVars instanceof Object[]) {
			aoVars = (Object[]) oVars;
		} else {
			aoVars = new Object[] { oVars };
		}

		for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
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
				qy.setParameter(nIdx + 1, (((Boolean) object).booleanValue() ? BYTE_TRUE
						: BYTE_FALSE));
			} else if (object instanceof BigDecimal) {
				qy.setParameter(nIdx + 1, (BigDecimal) object);
			} else if (object instanceof byte[]) {
				qy.setParameter(nIdx + 1, (byte[]) object);
			} else if (object instanceof java.util.Date) {
				qy.setParameter(nIdx + 1, ((java.util.Date) object).getTime());
			} else if (object instanceof DbBean) {
				qy.setParameter(nIdx + 1, ((DbBean) object).getOid());
			} else {
				qy.setParameter(nIdx + 1, object.toString());
			}
		}
	}

	private static Map convert(String sWhere, Object oVars) {
		if (oVars == null) {
			return null;
		}
		// Marks the end of every placeholder, so split("/") cuts the clause into pieces that each
		// end in their own "?". For "m_lOwnerId = ? AND m_szName = ?" with values {5L, null}, the
		// pieces are "m_lOwnerId = ?" and " AND m_szName = ?".
		sWhere = sWhere.replace("?", "?/");

		Object[] aoVars = null;
		if (oVars instanceof Object[]) {
			aoVars = (Object[]) oVars;
		} else {
			aoVars = new Object[] { oVars };
		}
		Map tp = new HashMap();
		int j = 0;
		String strWhere = "";
		String whereClause = "  ";
		String lastStr = "";
		// split drops trailing empty pieces, so a clause ending in "?" yields exactly one piece
		// per value. Text after the last "?" forms an extra piece kept as lastStr; for example,
		// "m_lOwnerId = ? AND m_lOid > 0" with one value leaves " AND m_lOid > 0".
		if (sWhere.split("/").length != aoVars.length) {
			lastStr = sWhere.split("/")[aoVars.length];
		}
		for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
			Object object = aoVars[nIdx];
			strWhere = sWhere.split("/")[nIdx];
			// A null value rewrites its "= ?" as "is null" and binds nothing, while other values
			// get their 1-based number appended. In the example, the clause becomes "  m_lOwnerId
			// = ?1  AND m_szName  is null " and only 5L is left to bind.
			if (object == null) {
				whereClause = whereClause + strWhere.replace("= ?", " is null ");

			} else {
				whereClause = whereClause + strWhere + (j + 1) + " ";
				tp.put(j, object);
				j++;
			}

		}

		// tp holds the non-null values under keys 0, 1, and so on, in order, so this array lines
		// up with the ?1, ?2 numbering.
		aoVars = new Object[tp.size()];

		for (int k = 0; k < tp.size(); k++) {
			aoVars[k] = tp.get(k);
		}

		Map returnObj = new HashMap();

		// Callers read key 0 as the rewritten clause and key 1 as the value array they pass to
		// bindVars.
		returnObj.put(0, whereClause + lastStr);
		returnObj.put(1, aoVars);

		return returnObj;

	}

	protected void generateBean(AbstractUnitGroup objBean, Object[] row)
			throws SQLException {

		// The row's element 0 is not read. Elements 1 to 4 are the oid, owner id, name and
		// exclusive byte, each parsed from its text, and a null owner or exclusive value falls
		// back to OID_NULL or BYTE_FALSE.
		m_lOid = Long.parseLong(row[1].toString());

		m_lOwnerId = (null == row[2] ? Long
				.parseLong(OID_NULL + "") : Long.parseLong(row[2]
				.toString()));

		m_szName = (null == row[3] ? null : row[3].toString());

		m_byExclusive = (null == row[4] ? Byte
				.parseByte(BYTE_FALSE + "") : Byte.parseByte(row[4]
				.toString()));

	}

	protected static UnitGroup populateBean(UnitGroup tb) {
		Field fieldBeanProperty = null;

		if (null == tb) {
			return null;
		}
		try {
			// Reflection on AbstractUnitGroup's own fields replaces a null owner id and a null
			// exclusive value with OID_NULL and BYTE_FALSE, because getOwnerId and isExclusive
			// unbox them. A missing field or access failure is logged, and the bean is returned as
			// far as it was repaired.
			fieldBeanProperty = AbstractUnitGroup.class.getDeclaredField("m_lOwnerId");
			fieldBeanProperty.setAccessible(true);
			if (null == (Long) fieldBeanProperty.get(tb)) {

				Long l = OID_NULL;
				fieldBeanProperty.set(tb, l);
			}

			fieldBeanProperty = AbstractUnitGroup.class.getDeclaredField("m_szName");
			fieldBeanProperty.setAccessible(true);
			if (null == (String) fieldBeanProperty.get(tb)) {

				String s = null;
				fieldBeanProperty.set(tb, s);

			}

			fieldBeanProperty = AbstractUnitGroup.class.getDeclaredField("m_byExclusive");
			fieldBeanProperty.setAccessible(true);
			if (null == (Byte) fieldBeanProperty.get(tb)) {
				Byte b = Byte.valueOf(BYTE_FALSE + "");
				fieldBeanProperty.set(tb, b);

			}

		} catch (NoSuchFieldException nsfe) {
			Trace.logError("UnitGroup.populateBean","Field name invalid, "
					+ nsfe.getMessage(), nsfe);
		} catch (IllegalAccessException iae) {
			Trace.logError("UnitGroup.populateBean","Access issue, "
					+ iae.getMessage(), iae);
		}
		return tb;
	}

	public UnitGroup trueCopy() {
		try {
			// Relies on clone, and returns null when the class does not support cloning. copy,
			// findAll and the where-clause find check for that null.
			AbstractUnitGroup dbBean = (AbstractUnitGroup) clone();
			return (UnitGroup) dbBean;
		} catch (CloneNotSupportedException cnse) {
			return null;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// ModelListener.{add,remove}
	// ////////////////////////////////////////////////////////////////////////

	public static void addModelListener(ModelListener ml) {
		synchronized (m_alListeners) {
			// Null and duplicate listeners are ignored, so each listener is registered at most
			// once.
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

	// ////////////////////////////////////////////////////////////////////////
	// java.lang.Object Standard Overrides
	// ////////////////////////////////////////////////////////////////////////

	public String toString() {
		return "UnitGroup[" + m_lOid + "]";
	}

	public int hashCode() {
		// A saved bean hashes to its oid truncated to 32 bits; for example, oid 4294967297 gives
		// 1. An unsaved bean uses identity hashing, so its hash changes once save assigns an oid,
		// and it should not sit in a hash set across a save.
		if (m_lOid == OID_NULL) {
			return super.hashCode();
		}

		return (int) m_lOid;
	}

	public boolean equals(Object object) {
		if (object != null && (object instanceof AbstractUnitGroup)) {
			long lOid = ((AbstractUnitGroup) object).m_lOid;
			// An unsaved bean is equal only to itself.
			return object == this || (lOid == m_lOid && lOid != OID_NULL);
		}

		return false;
	}

	public static void loadData(final DBEventType event) {
		try {
			// always clear the cache prior to reload
			m_lhmPKCache.clear();
			int resultSize = 0;
			// The PK cache is empty at this point, so findAll's cache checks fail and the list
			// comes from the database.
			List<UnitGroup> listElement = findAll();
			if (null != listElement && !listElement.isEmpty()) {
				resultSize = listElement.size();
				switch (event) {
				// Initialize fills the PK cache directly. Reload sends each bean through
				// invalidate as an INSERT, which also updates the find cache, clears owner caches
				// and notifies listeners, and a failure on one bean is logged and skipped.
				case PerformInitialize: {
					m_lhmPKCache.putValues(listElement);
					break;
				}
				case PerformReload: {
					for (UnitGroup item : listElement) {
						try {
							invalidate(CRUDEventType.INSERT, item);

						} catch (Exception ex) {
							Trace.logError("UnitGroup.loadData","Invalidate Element", ex);
						}

					}
					break;
				}
				default: {
					break;
				}
				}
			}

			Trace.logInfo("UnitGroup.loadData", "Records in DB { " + resultSize
					+ " }, Records in cache { " + m_lhmPKCache.getSize() + " }");

		} catch (SQLException e) {
			// Only SQLException is caught. The cache then stays empty, and the finders treat an
			// empty cache as not loaded.
			Trace.logError("UnitGroup", "Can not load data! " + e);
		}
	}

	public static void cleanUpCache() {
		// Empties both caches without changing dbEvent or the enable flags. Until loadData runs
		// again, the empty PK cache sends finders to the database.
		m_lhmPKCache.clear();
		m_lhmFindCache.clear();
	}

	public Class<? extends DbBean> getDomainClass() {

		return AbstractUnitGroup.class;
	}

	public TransactionManager getTransaction() {
		// Returns the static tranz, not this bean's own transaction field.
		return tranz;
	}

	public static void fireDBChangeEvent(DBEventType eventName) {
		// Only the Initialized, Pre and Post events change the enable flags. Because finders read
		// the caches only when dbEvent is Initialized, after a Post event the caches are enabled
		// but bypassed until Initialized is fired again.
		dbEvent = eventName;

		switch (dbEvent) {
		case Initialized:
			// Enable cache once initialized
			m_lhmPKCache.disable(false);
			m_lhmFindCache.disable(false);
			break;
		case PreIncremental:
		case PreSnapshot:
			// Disable cache while pre replication
			m_lhmPKCache.disable(true);
			m_lhmFindCache.disable(true);
			break;
		case PostIncremental:
		case PostSnapshot:
			// Re-enable cache after replication
			m_lhmPKCache.disable(false);
			m_lhmFindCache.disable(false);
			break;
		default:
			break;
		}
	}

	public static boolean isUnitGroupInCache(long lOid) {
		// Checks the PK cache without looking at dbEvent or the disabled flag.
		if (m_lhmPKCache.get(lOid) != null) {
			return true;
		}
		return false;

	}

	public static boolean isPKCacheEnabled() {
		return !m_lhmPKCache.isDisabled();
	}

	// Primary key cache and find key cache for UnitGroup beans
	private static DSViewLinkedCacheV2<Long, UnitGroup> m_lhmPKCache = new DSViewLinkedCacheV2<Long, UnitGroup>(
			"UnitGroup", CacheManager.getInstance());

	/**
	 * Maps a FindKey, built from the clause, values, filter and single or multiple type, to the
	 * oids it matched, in result order. invalidate reports each change to it through
	 * fireFindKeyEventChange, and cleanUpCache empties it.
	 */
	private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache = new DSViewLinkedCacheFindKey<FindKey, List<Long>>(
			"UnitGroup.FindKey", CacheManager.getInstance());

}
