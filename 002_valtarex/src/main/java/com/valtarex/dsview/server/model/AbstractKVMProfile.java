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
@EntityListeners(ModelBeanJPAListener.class)
@Table(name = "AVOCENTDATABASE.KVMProfiles")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue(value = "AbstractKVMProfile")
public abstract class AbstractKVMProfile extends BaseModelBean {

	/**
	 * The static manager serves the static finders and the short-form delete methods. The instance
	 * field below serves save() and delete() on a bean.
	 */
	@Inject
	protected static TransactionManager tranz;
	@Inject
	@Transient
	protected TransactionManager transaction;

	public static final long OID_NULL = -1;
	/**
	 * The stored flag is inverted: 0x00 means true and 0xFF means false. Any code reading the
	 * defaultProfile column directly must use this mapping, not the usual 0/1.
	 */
	private static final byte BYTE_TRUE = (byte) 0x00;
	private static final byte BYTE_FALSE = (byte) 0xFF;

	public static final int MAX_LENGTH_NAME = 64;
	public static final int MAX_LENGTH_PROPERTIESDATA = 8192;

	public static final String SQL_LASTMODIFIED = "m_lLastModified";
	public static final String SQL_OID = "oid";
	public static final String SQL_DOMAINID = "m_lDomainId";
	public static final String SQL_NAME = "m_szName";
	public static final String SQL_DEFAULTPROFILE = "m_byDefaultProfile";
	public static final String SQL_PROPERTIESDATA = "m_abyPropertiesData";

	/**
	 * These fragments are bound positionally. WHERE_NAME_CASEINSENSITIVE is the same text as
	 * WHERE_NAME.
	 */
	public static final String WHERE_LASTMODIFIED_AFTER = SQL_LASTMODIFIED + " > ?";
	public static final String WHERE_LASTMODIFIED_BEFORE = SQL_LASTMODIFIED + " < ?";
	public static final String WHERE_LASTMODIFIED = SQL_LASTMODIFIED + " = ?";
	/**
	 * Uses the field name m_lOid, unlike SQL_OID, because the finders build their queries from
	 * entity fields.
	 */
	public static final String WHERE_OID = "m_lOid" + " = ?";
	public static final String WHERE_DOMAIN_ID = SQL_DOMAINID + " = ?";
	public static final String WHERE_NAME_BEFORE = SQL_NAME + " < ?";
	public static final String WHERE_NAME_AFTER = SQL_NAME + " > ?";
	public static final String WHERE_NAME_CASEINSENSITIVE = SQL_NAME + " = ?";
	public static final String WHERE_NAME = SQL_NAME + " = ?";
	public static final String WHERE_DEFAULTPROFILE = SQL_DEFAULTPROFILE + " = ?";
	public static final String WHERE_PROPERTIESDATA = SQL_PROPERTIESDATA + " = ?";

	/**
	 * Holder for the cached Unit list. It is cleared from outside through
	 * invalidateCachedRFKUnitsKvmProfile.
	 */
	@Transient
	private volatile List[] m_lRFKCacheUnitsKvmProfile = new List[1];
	/**
	 * Static caches shared by all instances: primary key to bean, and search key to the list of
	 * matching oids.
	 */
	private static DSViewLinkedCacheV2<Long, KVMProfile> m_lhmPKCache = null;
	private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache = null;
	private static final ArrayList m_alListeners;

	@Id
	@GeneratedValue(generator = "dsviewSequenceGenerator")
	@GenericGenerator(name = "dsviewSequenceGenerator", strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator", parameters = { @Parameter(name = "sequence", value = "AVOCENTDATABASE.oid_seq"), @Parameter(name = "unsaved-value", value = "-1") })
	@Column(name = "oid")
	protected long m_lOid = -1;
	@Column(name = "timestamp")
	protected long m_lLastModified = System.currentTimeMillis();
	/**
	 * A domain id of -1 stands for "no domain", the same value as OID_NULL.
	 */
	@Column(name = "domain_id")
	protected Long m_lDomainId = (long) -1;
	@Column(name = "name")
	protected String m_szName = null;
	/**
	 * New beans start as not default (0xFF).
	 */
	@Column(name = "defaultProfile")
	protected Byte m_byDefaultProfile = BYTE_FALSE;
	@Column(name = "propertiesData")
	protected byte[] m_abyPropertiesData = null;

	public static final int FILTER_KEEP_CONTINUE = 0;
	public static final int FILTER_KEEP_STOP = 1;
	public static final int FILTER_SKIP_CONTINUE = 2;
	public static final int FILTER_SKIP_STOP = 3;

	/**
	 * True only when the KVMProfile class itself declares no instance fields. It is computed once
	 * in the static block below.
	 */
	private static final boolean POOL_BEANS;
	static {
		// The static block registers the class for model events and builds both shared caches
		// before any finder can run. The finders dereference m_lhmPKCache and m_lhmFindCache
		// without null checks.
		ModelEventManager.getInstance().addModelListener(AbstractKVMProfile.class);
		m_alListeners = new ArrayList();
		boolean bPool = true;
		// getDeclaredFields sees only KVMProfile's own fields, not the ones inherited from this
		// class. One non-static field there is enough to turn pooling off.
		Field f[] = KVMProfile.class.getDeclaredFields();
		for (int x = 0; x < f.length; x++) {
			if (!Modifier.isStatic(f[x].getModifiers())) {
				bPool = false;
			}
		}
		POOL_BEANS = bPool;
		m_lhmPKCache = new DSViewLinkedCacheV2<Long, KVMProfile>("KVMProfile", CacheManager.getInstance());
		m_lhmFindCache = new DSViewLinkedCacheFindKey<FindKey, List<Long>>("KVMProfile.FindKey", CacheManager.getInstance());

	}

	public long getOid() {
		return m_lOid;
	}

	public void setOid(long lOid) {
		m_lOid = lOid;
	}

	public Date getLastModified() {
		return new Date(m_lLastModified);
	}

	/**
	 * Gets the domainId attribute of the AbstractKVMProfile object
	 * 
	 * @return The domainId value
	 */
	public long getDomainId() {
		return m_lDomainId;
	}

	/**
	 * Sets the domainId attribute of the AbstractKVMProfile object
	 * 
	 * @param lDomainId The new domainId value
	 */
	public void setDomainId(long lDomainId) {
		m_lDomainId = lDomainId;
	}

	/**
	 * Gets the name attribute of the AbstractKVMProfile object Max Length: 64
	 * 
	 * @return The name value
	 */
	public String getName() {
		return (m_szName);
	}

	/**
	 * Sets the name attribute of the AbstractKVMProfile object Max Length: 64
	 * 
	 * @param szName The new name value
	 */
	public void setName(String szName) {
		if (szName == null) {
			throw new IllegalArgumentException("Name cannot be null.");
		}
		if (szName != null && szName.length() > MAX_LENGTH_NAME) {
			throw new IllegalArgumentException("Name too long. May only be " + MAX_LENGTH_NAME + " characters long.");
		}
		m_szName = szName;
	}

	/**
	 * Gets the defaultProfile attribute of the AbstractKVMProfile object
	 * 
	 * @return The defaultProfile value
	 */
	public boolean isDefaultProfile() {
		// Only the exact byte 0x00 counts as true. Any other value, including -1 from a null
		// column, reads as false.
		return (m_byDefaultProfile.byteValue() == BYTE_TRUE);
	}

	/**
	 * Sets the defaultProfile attribute of the AbstractKVMProfile object
	 * 
	 * @param bDefaultProfile The new defaultProfile value
	 */
	public void setDefaultProfile(boolean bDefaultProfile) {
		m_byDefaultProfile = (bDefaultProfile ? BYTE_TRUE : BYTE_FALSE);
	}

	/**
	 * Gets the propertiesData attribute of the AbstractKVMProfile object Max Size: 8192
	 * 
	 * @return The propertiesData value
	 */
	public byte[] getPropertiesData() {
		return m_abyPropertiesData;
	}

	/**
	 * Sets the propertiesData attribute of the AbstractKVMProfile object Max Size: 8192
	 * 
	 * @param abyPropertiesData The new propertiesData value
	 */
	public void setPropertiesData(byte[] abyPropertiesData) {
		if (abyPropertiesData == null) {
			throw new IllegalArgumentException("PropertiesData cannot be null.");
		}
		if (abyPropertiesData != null && abyPropertiesData.length > MAX_LENGTH_PROPERTIESDATA) {
			throw new IllegalArgumentException("PropertiesData too long. May only be " + MAX_LENGTH_PROPERTIESDATA + " bytes long.");
		}
		m_abyPropertiesData = abyPropertiesData;
	}

	/**
	 * Gets the reference to the related Domain field
	 * 
	 * @return The related Type
	 */
	public Domain getDomain(TransactionManager tzm) throws SQLException {
		return Domain.find(tzm, m_lDomainId);
	}

	/**
	 * Gets the reference to the related Domain field
	 * 
	 * @return The related Type
	 */
	public Domain getDomain() throws SQLException {
		return Domain.find(m_lDomainId);
	}

	/**
	 * Sets the reference to the related Domain field
	 * 
	 * @param dbBean The new Domain value
	 */
	public void setDomain(Domain dbBean) {
		// Passing null clears the reference to -1. An unsaved Domain, whose oid is -1, is rejected
		// because it has no key to store.
		long lOid = (dbBean == null ? OID_NULL : dbBean.getOid());

		if (dbBean != null && lOid == OID_NULL) {
			throw new IllegalArgumentException("Domain must exist in the database to be assigned " + "as a foreign key");
		}

		m_lDomainId = lOid;
	}

	/**
	 * Gets the reference to the Unit field
	 * 
	 * @return The Unit value
	 */
	public List getUnitsKvmProfile() throws SQLException {
		try {
			return getUnitsKvmProfile(transaction);
		}

		catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			} else {
				throw new SQLException("Error getUnitsKvmProfile: " + ex.getMessage(), ex);
			}
		}
	}

	public List getUnitsKvmProfile(TransactionManager tzm) throws SQLException {
		List l = null;
		// A non-empty cached list is returned as fresh copies, so callers cannot change the cached
		// Units. An empty cached list is treated as a miss and queried again.
		if (m_lRFKCacheUnitsKvmProfile[0] != null && !m_lRFKCacheUnitsKvmProfile[0].isEmpty()) {
			List nl = new ArrayList(m_lRFKCacheUnitsKvmProfile[0].size());
			for (Iterator it = m_lRFKCacheUnitsKvmProfile[0].iterator(); it.hasNext();) {
				Unit item = (Unit) it.next();
				nl.add(item.trueCopy());
			}
			return nl;
		}
		// On a miss the list is reloaded and copies are cached. The caller receives the loaded
		// instances themselves, not those copies.
		l = Unit.findAll(tzm, "m_lKvmProfileId = ?", new Long(m_lOid));
		if (l.size() >= 0) {
			List nl = new ArrayList(l.size());
			for (Iterator it = l.iterator(); it.hasNext();) {
				Unit item = (Unit) it.next();
				nl.add(item.trueCopy());
			}
			m_lRFKCacheUnitsKvmProfile[0] = nl;
		}
		return l;
	}

	/**
	 * Saves the bean based on the current state of the bean. If the bean doesn't exist, it inserts it into the table. If it does exist, it updates the existing table.
	 * 
	 * @exception SQLException If an error occurs during the save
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

	public void save(TransactionManager tzm) throws SQLException {
		// The same checks as the setters are repeated because generateBean, populateBean and
		// copies can set these fields without going through the setters.
		if (m_szName == null) {
			throw new IllegalArgumentException("Name cannot be null.");
		}
		if (m_szName != null && m_szName.length() > MAX_LENGTH_NAME) {
			throw new IllegalArgumentException("Name too long. May only be " + MAX_LENGTH_NAME + " characters long.");
		}
		if (m_abyPropertiesData == null) {
			throw new IllegalArgumentException("PropertiesData cannot be null.");
		}
		if (m_abyPropertiesData != null && m_abyPropertiesData.length > MAX_LENGTH_PROPERTIESDATA) {
			throw new IllegalArgumentException("PropertiesData too long. May only be " + MAX_LENGTH_PROPERTIESDATA + " bytes long.");
		}

		// An oid of -1 means the bean was never stored, so it is persisted. Any other oid is
		// merged only if a row with that oid still exists. When no such row exists, nothing is
		// written and no error is raised.
		long lOid = m_lOid;
		try {
			tzm.begin();
			EntityManager em = tzm.getEntityManager();
			if (lOid == OID_NULL) {
				em.persist(this);
				// setMustFlush asks the transaction wrapper to flush at the end, so the insert or
				// update reaches the database before the transaction closes.
				tzm.getEntityManagerWrapper().setMustFlush(true);
			} else {
				KVMProfile cache = em.find(KVMProfile.class, (m_lOid));
				if (cache != null) {
					// Refreshing the managed row and adopting its table version lets the merge
					// carry the stored version rather than the one this detached bean held.
					em.refresh(cache);
					setVersion(cache.getTableVersion());
					// Only updates restamp m_lLastModified. An insert keeps the time at which the
					// bean was constructed.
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

		m_lOid = this.getOid();
	}

	/**
	 * Returns an exact copy of the KVMProfile object, with one exception--it does not retain the OID. This is useful if you want to change the OID and insert the information as a new record
	 * into the database. Do not use this method if you want to update the existing record.
	 * 
	 * @return The New Copy Object
	 */
	public KVMProfile copy() {
		AbstractKVMProfile dbBean = (AbstractKVMProfile) trueCopy();
		if (null == dbBean) {
			return null;
		}
		// The copy gets oid -1, so save() persists it as a new row instead of updating the
		// original.
		dbBean.m_lOid = OID_NULL;
		return (KVMProfile) dbBean;
	}

	/**
	 * Retrieves a fresh copy of the KVMProfile object from the database. You should discard the current KVMProfile object and use the one that is returned.
	 * 
	 * @return The New Copy Object
	 * @exception SQLException If an error occurs during the refresh
	 */
	public KVMProfile refresh() throws SQLException {
		return KVMProfile.find(m_lOid);
	}

	/**
	 * Retrieves a fresh copy of the KVMProfile object from the database. You should discard the current KVMProfile object and use the one that is returned.
	 * 
	 * @param tzm The transaction manager to use when refreshing
	 * @return The New Copy Object
	 * @exception SQLException If an error occurs during the refresh
	 */
	public KVMProfile refresh(TransactionManager tzm) throws SQLException {
		return KVMProfile.find(tzm, m_lOid);
	}

	/**
	 * Deletes this KVMProfile bean from the database. Returns the total number of objects deleted (1 max). Do not attempt to re-use this bean once it has been deleted. Throws an
	 * IllegalArgumentException if the bean does not exist in the database. If you do not know if the bean exists, you should call the delete( TransactionManager tzm, long lOid ) method and pass
	 * in the OID.
	 * 
	 * @return The Count of deleted items
	 * @exception SQLException If an error occurs during the delete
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
		// A bean that was never saved cannot be deleted. Use the static delete(tzm, oid) when
		// existence is unknown.
		if (m_lOid == OID_NULL) {
			throw new IllegalArgumentException("Bean Does Not Exist In Database!");
		}
		KVMProfile entityBean = null;
		try {
			tzm.begin();
			EntityManager em = tzm.getEntityManager();
			try {
				// A lookup failure is logged and rethrown.
				entityBean = em.find(KVMProfile.class, (m_lOid));
			} catch (Exception e) {
				Trace.logInfo("KVMProfile:findEntity", e.getMessage());
				throw e;
			}
			if (entityBean != null) {
				// remove needs a managed instance, so the entity is passed through merge first.
				em.remove(em.merge(entityBean));
				// The primary-key cache entry is dropped right away, without waiting for the model
				// event.
				m_lhmPKCache.remove(entityBean.getOid());
				tzm.getEntityManagerWrapper().setMustFlush(true);
				return 1;

			} else {
				return 0;
			}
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
	 * Generates a new OID for this bean by obtaining the next available id for the KVMProfiles table.
	 * 
	 * @param tzm The transaction manager to use
	 * @return The generated OID
	 * @exception SQLException If an error occurs during this process.
	 */
	protected long generateOid(TransactionManager tzm) throws SQLException {
		try {

			return (DbUtil.getNextId(tzm, "avocentdatabase.KVMProfiles"));
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			} else {
				throw new SQLException("Error generating OID: " + ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Retrieves a KVMProfile from the persistent data store. It uses the specified OID as a reference. If it cannot be found, null is returned. Pass the OID of the record to find.
	 * 
	 * @param lOid The oid
	 * @return The result of the match
	 * @exception SQLException If an error occurs during these operations
	 */
	public static KVMProfile find(long lOid) throws SQLException {
		try {
			return find(tranz, lOid);
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			} else {
				throw new SQLException("Error find OID: " + ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Retrieves a KVMProfile from the persistent data store. It uses the specified OID as a reference. If it cannot be found, null is returned. Pass the OID of the record to find.
	 * 
	 * @param tzm The transaction manager to use for this action
	 * @param lOid The oid
	 * @return The result of the match
	 * @exception SQLException If an error occurs during these operations
	 */
	public static KVMProfile find(TransactionManager tzm, long lOid) throws SQLException {

		Long l = new Long(lOid);
		KVMProfile tb = null;
		EntityManager em = tzm.getEntityManager();
		try {
			// The cache is read only while the model is Initialized, the cache is enabled and it
			// holds entries. In every other case the row is loaded from the database.
			if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
				tb = m_lhmPKCache.get(l);
			}
			List ls = null;
			if (tb == null) {
				Query query = em.createQuery(" FROM " + KVMProfile.class.getSimpleName() + " WHERE " + "m_lOid = ? ");
				query.setParameter(1, lOid);
				// The read-only hint keeps Hibernate from taking a dirty-checking snapshot.
				// Changes to the loaded entity are not flushed.
				query.setHint("org.hibernate.readonly", true);
				ls = query.getResultList();
				if (ls == null) {
					return null;
				}
				if (ls.size() <= 0) {
					return null;
				}
				// The oid is the primary key, so at most one row comes back and the loop leaves tb
				// set to it.
				for (Iterator iterator = ls.iterator(); iterator.hasNext();) {
					tb = populateBean((KVMProfile)iterator.next());
					// Beans built by the persistence provider skip injection, so a transaction
					// manager is attached here before the bean is handed out.
					if(tb.transaction==null){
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

		}
		// The caller gets a copy, never the cached or managed instance.
		return tb.trueCopy();

	}

	/**
	 * Retrieves the list of all KVMProfile entries in the table. If none exist, it returns an empty List.
	 * 
	 * @return The List value
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static List findAll() throws SQLException {
		try {
			return findAll(tranz);
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			} else {
				throw new SQLException("Error findAll: " + ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Retrieves the list of all KVMProfile entries in the table. If none exist, it returns an empty List.
	 * 
	 * @param tzm The transaction manager to use for this action
	 * @return The List value
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static List findAll(TransactionManager tzm) throws SQLException {
		return findAll(tzm, null, null);
	}

	/**
	 * Retrieves the list of all KVMProfile entries in the table. If none exist, it returns an empty List. The search is restricted by the WHERE clause, which may include an ORDER BY.
	 * 
	 * @param szWhere The WHERE clause
	 * @param oVars The var or vars to insert into the WHERE clause
	 * @return The List value
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static List findAll(String szWhere, Object oVars) throws SQLException {
		try {
			return findAll(tranz, szWhere, oVars);
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			} else {
				throw new SQLException("Error findAll( String , Object ): " + ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Retrieves the list of all KVMProfile entries in the table. If none exist, it returns an empty List. The search is restricted by the WHERE clause, which may include an ORDER BY.
	 * 
	 * @param tzm The transaction manager to use for this action
	 * @param szWhere The WHERE clause
	 * @param oVars The var or vars to insert into the WHERE clause
	 * @return The List value
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static List findAll(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {
		return findAll(tzm, szWhere, oVars, null);
	}

	/**
	 * Retrieves the list of all KVMProfile entries in the table. If none exist, it returns an empty List. Use this if performing a SELECT.
	 * 
	 * @param szWhere The WHERE clause
	 * @param oVars The var or vars to insert into the WHERE clause
	 * @param filter result's filter
	 * @return The List value
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static List findAll(String szWhere, Object oVars, Filter filter) throws SQLException {
		try {
			return findAll(tranz, szWhere, oVars, filter);
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			} else {
				throw new SQLException("Error findAll( String , Object , Filter ): " + ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Retrieves the list of all KVMProfile entries in the table. If none exist, it returns an empty List. The search is restricted by the WHERE clause, which may include an ORDER BY. Use this if
	 * performing a SELECT.
	 * 
	 * @param tzm The transaction manager to use for this action
	 * @param szWhere The WHERE clause
	 * @param oVars The var or vars to insert into the WHERE clause
	 * @param filter result's filter
	 * @return The List value
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static List findAll(TransactionManager tzm, String szWhere, Object oVars, Filter filter) throws SQLException {
		ArrayList al = new ArrayList();
		Query query = null;
		List lsKVMProfile = null;
		List<Long> oidList = null;
		Iterator tmpRs=null;
		KVMProfile obj = null;
		Iterator rs = null;
		boolean incremantalSelect = false;
		boolean ifQueryFromDB = false;
		FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);
		// Only unfiltered or QueryFilter searches may use the caches, because any other filter can
		// act on each bean, as DeletionFilter does, and must see fresh rows.
		if(filter == null || (filter instanceof QueryFilter)){
			try {
				if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
					FindKey ofk =m_lhmFindCache.getOriginalKey(fk);
					// A cached oid list is reused only while its key is not marked dirty.
					// Otherwise the search falls back to evaluating the WHERE clause against the
					// primary-key cache.
					if(ofk!=null&&!ofk.isMultiFindKeyDirty()){
						oidList = m_lhmFindCache.get(ofk);
						if(oidList!=null&&!oidList.isEmpty()){
							lsKVMProfile= new ArrayList<KVMProfile>();
							// If any oid has left the PK cache, the partial result is dropped and
							// the database is queried.
							for (Long item : oidList) {
								KVMProfile value = m_lhmPKCache.get(item);
								if(value!=null){
									lsKVMProfile.add(value);
								} else {
									lsKVMProfile.clear();
									break;
								}
							}
							Trace.logFine("KVMProfile:findAll from FindKey", " ----Cache Record Size: { " + lsKVMProfile.size() + " }");
						}
					}else {
						// Matching the clause against the in-memory cache is tried only below
						// 200000 entries. Larger caches go straight to the database.
						if (m_lhmPKCache.getSize() < 200000) {
							lsKVMProfile = m_lhmPKCache.query(szWhere, oVars);
							if (lsKVMProfile != null && !lsKVMProfile.isEmpty()) {
								Trace.logFine("KVMProfile:findAll from Cache", " ----Cache Record Size: { " + lsKVMProfile.size() + " }");
							}
						}
					}
				}

			} catch (Exception ex) {
				Trace.logError("KVMProfile.find from cache", ex.getMessage(), ex);
			}
		}
	
		// Compares KVMProfile's class name with another model's name, so incremantalSelect stays
		// false in this class.
		if (filter instanceof DeletionFilter && KVMProfile.class.getName().equals("com.valtarex.dsview.server.model.AuditLogEntry")) {
			incremantalSelect = true;
		}
		try {
			// An empty cache result is treated the same as no result, so a search with no matches
			// always reaches the database.
			if (lsKVMProfile == null || lsKVMProfile.isEmpty()) {
				EntityManager em = tzm.getEntityManager();
				if (szWhere != null && szWhere.trim().length() != 0) {
					Map tp = convert(szWhere, oVars);
					if(tp!=null){
						szWhere= ""+tp.get(0);
						oVars=tp.get(1);
					}
					query = em.createQuery("FROM " + KVMProfile.class.getSimpleName() + " WHERE " + szWhere);
				} else {
					query = em.createQuery("FROM " + KVMProfile.class.getSimpleName());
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
				lsKVMProfile = query.getResultList();
				if(lsKVMProfile!=null){
					Trace.logFine("KVMProfile:findAll from db", " ----DB Record Size: { " + lsKVMProfile.size() + " }");
				}
			}
			oidList =new ArrayList<Long>();
			// This labeled do/while lets a filter leave both the iterator loop and the outer loop
			// at once. The outer loop repeats only while incremantalSelect is still set.
			lbOuter:do {
			for (rs = lsKVMProfile.iterator(); rs.hasNext();) {
				tmpRs=rs;
				// tmpRs holds the iterator for the first pass only. After that the loop keeps
				// draining rs, so each row is visited once.
				while (tmpRs != null || rs.hasNext()) {
					rs=(tmpRs==null?rs:tmpRs);
					tmpRs=null;
					// Rows read from the database go through populateBean to fill null columns
					// with defaults. Rows from the cache were already filled when they were
					// loaded, so they are only copied.
					if(ifQueryFromDB){
						obj = populateBean((KVMProfile)rs.next());
					}else{
						obj=((KVMProfile)rs.next()).trueCopy();
					}
					
					if( obj == null ){
						obj=GlobalInjectService.getService(KVMProfile.class);
					}else if(obj.transaction == null){
						   obj.transaction = GlobalInjectService.getService(TransactionManager.class);
					}
					if (filter == null) {
						al.add(obj);
						oidList.add(obj.getOid());
						obj=null;
						continue;
					}
					// The switch relies on fall-through. KEEP_STOP adds the bean and its oid and
					// then falls into SKIP_STOP, which ends the whole scan. KEEP_CONTINUE adds the
					// bean and its oid and then falls into SKIP_CONTINUE's break.
					int nFilter = filter.filter(obj);
					switch (nFilter) {
					case FILTER_KEEP_STOP:
						al.add(obj);
						oidList.add(obj.getOid());
					case FILTER_SKIP_STOP:
						break lbOuter;
					case FILTER_KEEP_CONTINUE:
						al.add(obj);
						oidList.add(obj.getOid());
						obj=null;
					case FILTER_SKIP_CONTINUE:
						break;
					}
				}
				if (incremantalSelect) {
					incremantalSelect = false;
					break;
				}
			}
			} while (incremantalSelect);

			// Stores the oids collected by this search under its key so the next identical search
			// can be answered from the caches.
			if (dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() &&(filter == null || (filter instanceof QueryFilter))){
				m_lhmFindCache.put(fk,oidList);
			}
			return al;

		} catch (Exception ex) {
			// A StaleObjectStateException is rethrown through a cast to SQLException. The rollback
			// is marked only when a transaction is open, that is when getRefNO() is above zero.
			if (ex instanceof SQLException || ex instanceof StaleObjectStateException) {
				if (tzm.getRefNO() > 0) {
					tzm.setRollbackOnly();
				}
				throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
			} else {
				throw new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
			}

		} finally {
			// Clearing the entity manager detaches every loaded entity, so the returned beans are
			// not tracked by the persistence context afterwards.
			tzm.getEntityManager().clear();
		}
	}

	/**
	 * Retrieves the list of all KVMProfile entries in the table for the corresponding Domain. If none exist, it returns an empty List.
	 * 
	 * @param tzm The transaction manager to use for this action
	 * @param lForeignOid The Domain oid
	 * @return The List value
	 * @exception SQLException If an error occurs during these operations
	 */
	public static List findAllByDomainId(TransactionManager tzm, long lForeignOid) throws SQLException {
		return findAll(tzm, WHERE_DOMAIN_ID, new Long(lForeignOid));
	}

	/**
	 * Retrieves the list of all KVMProfile entries in the table for the corresponding Domain. If none exist, it returns an empty List.
	 * 
	 * @param lForeignOid The Domain oid
	 * @return The List value
	 * @exception SQLException If an error occurs during these operations
	 */
	public static List findAllByDomainId(long lForeignOid) throws SQLException {
		return findAll(WHERE_DOMAIN_ID, new Long(lForeignOid));
	}

	/**
	 * Retrieves the list of all KVMProfile entries in the table for the corresponding Domain. If none exist, it returns an empty List.
	 * 
	 * @param tzm The transaction manager to use for this action
	 * @param oDomain The Domain bean
	 * @return The List value
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static List findAllByDomain(TransactionManager tzm, Domain oDomain) throws SQLException {
		return findAll(tzm, WHERE_DOMAIN_ID, new Object[] { new Long((oDomain == null ? OID_NULL : oDomain.getOid())) });
	}

	/**
	 * Retrieves the list of all KVMProfile entries in the table for the corresponding Domain. If none exist, it returns an empty List.
	 * 
	 * @param oDomain The Domain bean
	 * @return The List value
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static List findAllByDomain(Domain oDomain) throws SQLException {
		return findAll(WHERE_DOMAIN_ID, new Object[] { new Long((oDomain == null ? OID_NULL : oDomain.getOid())) });
	}

	/**
	 * Retrieves the list of all KVMProfile entries in the table for the corresponding Name. If none exist, it returns an empty List.
	 * 
	 * @param tzm The transaction manager to use for this action
	 * @param szName The Name
	 * @return The List value
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static List findAllByName(TransactionManager tzm, String szName) throws SQLException {
		return findAll(tzm, WHERE_NAME, new Object[] { szName });
	}

	/**
	 * Retrieves the list of all KVMProfile entries in the table for the corresponding Name. If none exist, it returns an empty List.
	 * 
	 * @param szName The Name
	 * @return The List value
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static List findAllByName(String szName) throws SQLException {
		return findAll(WHERE_NAME, new Object[] { szName });
	}

	/**
	 * Retrieves the first KVMProfile entry in the table. If none exist, it returns null.
	 * 
	 * @param tzm The transaction manager to use
	 * @return The KVMProfile value
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static KVMProfile find(TransactionManager tzm) throws SQLException {
		return find(tzm, null, null);
	}

	/**
	 * Retrieves the first KVMProfile entry in the table. If none exist, it returns null.
	 * 
	 * @return The KVMProfile value
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static KVMProfile find() throws SQLException {
		return find(null, null);
	}

	/**
	 * Retrieves the first KVMProfile entry matching the WHERE clause, which may include an ORDER BY. If none exist, it returns null.
	 * 
	 * @param szWhere The WHERE clause
	 * @param oVars The var or vars to insert into the WHERE clause
	 * @return The KVMProfile value
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static KVMProfile find(String szWhere, Object oVars) throws SQLException {
		try {
			return find(tranz, szWhere, oVars);
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			} else {
				throw new SQLException("Error find( String , Object ): " + ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Retrieves the first KVMProfile entry matching the WHERE clause, which may include an ORDER BY. If none exist, it returns null.
	 * 
	 * @param tzm The transaction manager to use
	 * @param szWhere The WHERE clause
	 * @param oVars The var or vars to insert into the WHERE clause
	 * @return The KVMProfile value
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static KVMProfile find(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {
		return find(tzm, szWhere, oVars, null);
	}

	/**
	 * Retrieves the first KVMProfile entry accepted by the filter. If none exist, it returns null. Implementations of the Filter interface can be used to pick or skip given records
	 * programmatically. Use this if performing a SELECT. If using a method that returns a list of results, it's easier to use findAll() and checks in the filter object after the call completes. This
	 * does not return multiple hits.
	 * 
	 * @param szWhere The WHERE clause
	 * @param oVars The var or vars to insert into the WHERE clause
	 * @param filter A filter implementation to use for filtering the result
	 * @return The KVMProfile value
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static KVMProfile find(String szWhere, Object oVars, Filter filter) throws SQLException {
		try {
			return find(tranz, szWhere, oVars, filter);
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			} else {
				throw new SQLException("Error find( String , Object , Filter ): " + ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Retrieves the first KVMProfile entry matching the WHERE clause, which may include an ORDER BY, and accepted by the filter. If none exist, it returns null.
	 * Implementations of the Filter interface can be used to pick or skip given records programmatically. Use this if performing a SELECT. If using a method that returns a list of results, it's easier
	 * to use findAll() and checks in the filter object after the call completes. This does not return multiple hits.
	 * 
	 * @param tzm The transaction manager to use
	 * @param szWhere The WHERE clause
	 * @param oVars The var or vars to insert into the WHERE clause
	 * @param filter A filter implementation to use for filtering the result
	 * @return The KVMProfile value
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static KVMProfile find(TransactionManager tzm, String szWhere, Object oVars, Filter filter) throws SQLException {
		Query query = null;
		List<Long> oidList =null;
		List lsKVMProfile = null;
		// A Single key is kept apart from Multiple keys made from the same clause, so find and
		// findAll never share an oid list.
		FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Single);
		// The caches are consulted only without a filter, because a filter decides per row which
		// bean is returned.
		if(filter == null){
		if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
		    oidList = m_lhmFindCache.get(fk);
			if(oidList!=null&&!oidList.isEmpty()){
				
				// Only the first cached oid is used, since find returns one bean.
				Long lOid =oidList.get(0); 
				if(lOid!=OID_NULL){
					KVMProfile obj =  m_lhmPKCache.get(lOid);
					if(obj!=null){
						Trace.logFine("KVMProfile:find from FindKey", " ----OID: { " + lOid + " }");
						// A copy is returned so that changes made by the caller never reach the
						// cached instance.
						obj=obj.trueCopy();
						if(obj!=null){
							return obj;
						}
					}
				}
				
			}else{
				try {
					// The in-memory clause match is limited to caches under 6000 entries here and
					// in count, against 200000 in findAll.
					if (m_lhmPKCache.getSize() < 6000) {
						lsKVMProfile = m_lhmPKCache.query(szWhere, oVars);
						if (lsKVMProfile != null && !lsKVMProfile.isEmpty()) {
							Trace.logFine("KVMProfile:find from Cache", " ----Cache Record Size: { " + lsKVMProfile.size() + " }");
						}
					}
				} catch (Exception ex) {
					Trace.logError("KVMProfile.find from cache", ex.getMessage(), ex);
				}
			}
		}
		}
		
		KVMProfile obj= null;
		try {
			if (lsKVMProfile == null || lsKVMProfile.isEmpty()) {
				EntityManager em = tzm.getEntityManager();
				if (szWhere != null && szWhere.trim().length() != 0) {
					Map tp = convert(szWhere, oVars);
					if(tp!=null){
						szWhere= ""+tp.get(0);
						oVars=tp.get(1);
					}
					query = em.createQuery("FROM " + KVMProfile.class.getSimpleName() + " WHERE " + szWhere);
				} else {
					query = em.createQuery("FROM " + KVMProfile.class.getSimpleName());
				}
				bindVars(query, oVars);
				query.setHint("org.hibernate.readonly", true);
				lsKVMProfile = query.getResultList();
			}
			for (Iterator iterator = lsKVMProfile.iterator(); iterator.hasNext();) {
				obj = populateBean((KVMProfile)iterator.next());
				if( obj == null ){
					obj=GlobalInjectService.getService(KVMProfile.class);
				}else if(obj.transaction == null){
					   obj.transaction = GlobalInjectService.getService(TransactionManager.class);
				}
				
				if (filter != null) {
					int nFilter = filter.filter(obj);
					// SKIP_CONTINUE moves to the next row and SKIP_STOP ends the search with null.
					// Either KEEP code returns the current bean.
					if (nFilter == FILTER_SKIP_CONTINUE) {
						continue;
					} else if (nFilter == FILTER_SKIP_STOP) {
						return null;
					}
				}
				Long lOid =new Long(obj.getOid()); 
				oidList = new ArrayList<Long>(); 
				oidList.add(lOid);
				// The oid of the first accepted bean is cached only for unfiltered searches and
				// while the model is Initialized.
				if (dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && filter == null){
					m_lhmFindCache.put(fk,oidList);
				}
				return obj.trueCopy();
			}
			
			
		} catch (Exception ex) {
			throw new SQLException("Error find( TransactionManager , String , Object , Filter ): " + ex.getMessage(), ex);
		}
		return null;
	}

	/**
	 * Retrieves a single KVMProfile entry in the table for the corresponding Domain. If none exists, it returns null.
	 * 
	 * @param tzm The transaction manager to use for this action
	 * @param lForeignOid The Domain oid
	 * @return The KVMProfile value
	 * @exception SQLException If an error occurs during these operations
	 */
	public static KVMProfile findByDomainId(TransactionManager tzm, long lForeignOid) throws SQLException {
		return find(tzm, WHERE_DOMAIN_ID, new Long(lForeignOid));
	}

	/**
	 * Retrieves a single KVMProfile entry in the table for the corresponding Domain. If none exists, it returns null.
	 * 
	 * @param lForeignOid The Domain oid
	 * @return The KVMProfile value
	 * @exception SQLException If an error occurs during these operations
	 */
	public static KVMProfile findByDomainId(long lForeignOid) throws SQLException {
		return find(WHERE_DOMAIN_ID, new Long(lForeignOid));
	}

	/**
	 * Retrieves a single KVMProfile entry in the table for the corresponding Domain. If none exists, it returns null.
	 * 
	 * @param tzm The transaction manager to use for this action
	 * @param oDomain The Domain bean
	 * @return The KVMProfile value
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static KVMProfile findByDomain(TransactionManager tzm, Domain oDomain) throws SQLException {
		return find(tzm, WHERE_DOMAIN_ID, new Object[] { new Long((oDomain == null ? OID_NULL : oDomain.getOid())) });
	}

	/**
	 * Retrieves a single KVMProfile entry in the table for the corresponding Domain. If none exists, it returns null.
	 * 
	 * @param oDomain The Domain bean
	 * @return The KVMProfile value
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static KVMProfile findByDomain(Domain oDomain) throws SQLException {
		return find(WHERE_DOMAIN_ID, new Object[] { new Long((oDomain == null ? OID_NULL : oDomain.getOid())) });
	}

	/**
	 * Retrieves a single KVMProfile entry in the table for the corresponding Name. If none exists, it returns null.
	 * 
	 * @param tzm The transaction manager to use for this action
	 * @param szName The Name
	 * @return The KVMProfile value
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static KVMProfile findByName(TransactionManager tzm, String szName) throws SQLException {
		return find(tzm, WHERE_NAME, new Object[] { szName });
	}

	/**
	 * Retrieves a single KVMProfile entry in the table for the corresponding Name. If none exists, it returns null.
	 * 
	 * @param szName The Name
	 * @return The KVMProfile value
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static KVMProfile findByName(String szName) throws SQLException {
		return find(WHERE_NAME, new Object[] { szName });
	}

	/**
	 * Returns the number of records currently in the KVMProfile table.
	 * 
	 * @param tzm The transaction manager to use
	 * @return The count
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static int count(TransactionManager tzm) throws SQLException {
		return count(tzm, null, null);
	}

	/**
	 * Returns the number of records currently in the KVMProfile table.
	 * 
	 * @return The count
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static int count() throws SQLException {
		return count(null, null);
	}

	/**
	 * Returns the number of records currently in the KVMProfile matching the supplied WHERE statement.
	 * 
	 * @param szWhere The WHERE clause
	 * @param oVars The var or vars to insert into the WHERE clause
	 * @return The count
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static int count(String szWhere, Object oVars) throws SQLException {
		return count(tranz, szWhere, oVars);
	}

	/**
	 * Returns the number of records currently in the KVMProfile matching the supplied WHERE statement.
	 * 
	 * @param tzm The transaction manager to use
	 * @param szWhere The WHERE clause
	 * @param oVars The var or vars to insert into the WHERE clause
	 * @return The count
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static int count(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {
		Query query = null;
		List queryResult = null;
		List<Long> oidList = null;
		List<KVMProfile> lsKVMProfile = null;
		int recordCount = 0;
		FindKey fk = new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Multiple);
		if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
			FindKey ofk =m_lhmFindCache.getOriginalKey(fk);
			// A clean cached oid list answers the count without touching the database. Its size is
			// the count.
			if(ofk!=null&&!ofk.isMultiFindKeyDirty()){
			oidList = m_lhmFindCache.get(ofk);
			if(oidList!=null&&!oidList.isEmpty()){
				Trace.logFine("KVMProfile:count from FindKey", " ----Cache Record Size: { " + oidList.size() + " }");
				 return oidList.size();
			}
			}else{
				// Below 6000 entries the clause is evaluated in memory, and the resulting oids are
				// stored so later counts and findAll calls can reuse them.
				if (m_lhmPKCache.getSize() < 6000) {
			try {
				lsKVMProfile = m_lhmPKCache.query(szWhere, oVars);
				if (lsKVMProfile != null && !lsKVMProfile.isEmpty()) {
					oidList = new ArrayList<Long>(100);
					for (KVMProfile item : lsKVMProfile) {
						oidList.add(item.getOid());
					}
					m_lhmFindCache.put(fk,oidList);
					Trace.logFine("KVMProfile:count from Cache", " ----Cache Record Size: { " + oidList.size() + " }");
					return lsKVMProfile.size();
				}
			} catch (Exception ex) {
				Trace.logError("KVMProfile.:count from cache", ex.getMessage(), ex);
			}
				}
		}
		}

		try {
			EntityManager em = tzm.getEntityManager();
			if (szWhere != null && szWhere.trim().length() != 0) {
				Map tp = convert(szWhere, oVars);
				if(tp!=null){
					szWhere= ""+tp.get(0);
					oVars=tp.get(1);
				}
				query = em.createQuery("SELECT COUNT(*) FROM " + KVMProfile.class.getSimpleName() + " WHERE " + szWhere);
			} else {
				query = em.createQuery("SELECT COUNT(*) FROM " + KVMProfile.class.getSimpleName());
			}

			bindVars(query, oVars);
			query.setHint("org.hibernate.readonly", true);
			queryResult = query.getResultList();
			if (queryResult != null && !queryResult.isEmpty()) {
				// The COUNT result is read through toString() so it parses whatever numeric type
				// the provider returns.
				recordCount = Integer.parseInt(queryResult.get(0).toString());
			}
			return recordCount;
		} catch (Exception ex) {
			if (ex instanceof SQLException || ex instanceof StaleObjectStateException) {
				if (tzm.getRefNO() > 0) {
					tzm.setRollbackOnly();
				}
				throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
			} else {
				throw new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
			}

		}
	}

	/**
	 * Returns the number of KVMProfile records in the table for the corresponding Domain.
	 * 
	 * @param tzm The transaction manager to use for this action
	 * @param lForeignOid The Domain oid
	 * @return The count
	 * @exception SQLException If an error occurs during this operation
	 */
	public static int countByDomainId(TransactionManager tzm, long lForeignOid) throws SQLException {
		return count(tzm, WHERE_DOMAIN_ID, new Long(lForeignOid));
	}

	/**
	 * Returns the number of KVMProfile records in the table for the corresponding Domain.
	 * 
	 * @param lForeignOid The Domain oid
	 * @return The count
	 * @exception SQLException If an error occurs during this operation
	 */
	public static int countByDomainId(long lForeignOid) throws SQLException {
		return count(WHERE_DOMAIN_ID, new Long(lForeignOid));
	}

	/**
	 * Returns the number of KVMProfile records in the table for the corresponding Domain.
	 * 
	 * @param tzm The transaction manager to use for this action
	 * @param oDomain The Domain bean
	 * @return The count
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static int countByDomain(TransactionManager tzm, Domain oDomain) throws SQLException {
		return count(tzm, WHERE_DOMAIN_ID, new Object[] { new Long((oDomain == null ? OID_NULL : oDomain.getOid())) });
	}

	/**
	 * Returns the number of KVMProfile records in the table for the corresponding Domain.
	 * 
	 * @param oDomain The Domain bean
	 * @return The count
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static int countByDomain(Domain oDomain) throws SQLException {
		return count(WHERE_DOMAIN_ID, new Object[] { new Long((oDomain == null ? OID_NULL : oDomain.getOid())) });
	}

	/**
	 * Returns the number of KVMProfile records in the table for the corresponding Name.
	 * 
	 * @param tzm The transaction manager to use for this action
	 * @param szName The Name
	 * @return The count
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static int countByName(TransactionManager tzm, String szName) throws SQLException {
		return count(tzm, WHERE_NAME, new Object[] { szName });
	}

	/**
	 * Returns the number of KVMProfile records in the table for the corresponding Name.
	 * 
	 * @param szName The Name
	 * @return The count
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static int countByName(String szName) throws SQLException {
		return count(WHERE_NAME, new Object[] { szName });
	}

	/**
	 * Deletes the KVMProfile that corresponds to lOid, if it exists. Returns the number of objects deleted (0 or 1). IMPORTANT: If possible, you should obtain the related bean and delete it
	 * directly, by calling KVMProfile.delete().
	 * 
	 * @param lOid The oid
	 * @return The Count of deleted items
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static int delete(long lOid) throws SQLException {
		try {
		   
			tranz.begin();
			return delete(tranz, lOid);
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

	/**
	 * Deletes the KVMProfile that corresponds to lOid, if it exists. Returns the number of objects deleted (0 or 1). IMPORTANT: If possible, you should obtain the related bean and delete it
	 * directly, by calling KVMProfile.delete().
	 * 
	 * @return The count of deleted items
	 * @param tzm The transaction manager to use for this action
	 * @param lOid The oid
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static int delete(TransactionManager tzm, long lOid) throws SQLException {
		// The lookup goes through find, so a cached copy may be what gets deleted. An absent oid
		// returns 0 rather than throwing.
		KVMProfile dbBean = KVMProfile.find(tzm, lOid);
		if (dbBean != null) {
			return dbBean.delete(tzm);
		} else {
			return 0;
		}
	}

	/**
	 * Deletes all KVMProfile records restricted by the WHERE clause. Returns the number of objects deleted. IMPORTANT: If possible, you should
	 * use findAll(...) instead to find the actual beans you care about and then call delete() on each one.
	 * 
	 * @return The count of deleted items
	 * @param szWhere The WHERE clause
	 * @param oVars The var or vars to insert into the WHERE clause
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static int deleteAll(String szWhere, Object oVars) throws SQLException {
		try {
			tranz.begin();
			return deleteAll(tranz, szWhere, oVars);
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

	/**
	 * Deletes all KVMProfile records restricted by the WHERE clause. Returns the number of objects deleted. IMPORTANT: If possible, you should
	 * use findAll(...) instead to find the actual beans you care about and then call delete() on each one.
	 * 
	 * @return The count of deleted items
	 * @param tzm The transaction manager to use for this action
	 * @param szWhere The WHERE clause
	 * @param oVars The var or vars to insert into the WHERE clause
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static int deleteAll(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {
		DeletionFilter df = new DeletionFilter(tzm);
		// Repeats the whole scan whenever findAll fails with SQLState "ZZF19" outside an open
		// transaction. Any other SQL error ends the delete and is rethrown.
		while (true) {
			try {
				// DeletionFilter deletes each bean as findAll visits it and skips every row, so
				// findAll returns an empty list. The count comes from the filter.
				findAll(tzm, szWhere, oVars, df);
				break;
			} catch (SQLException sqle) {
				if ("ZZF19".equals(sqle.getSQLState()) && tzm.getRefNO() == 0) {
					// Ignore in this case--check if there is more in the cursor
				} else {
					// We did not get an inconsistent DB exception, so we want
					// the delete action to fail
					throw sqle;
				}
			}
		}

		return df.getCount();
	}

	/**
	 * Deletes all KVMProfile entries from the table. Returns the number of objects deleted. IMPORTANT: If possible, you should use findAll(...) instead to find the actual
	 * beans you care about and then call delete() on each one.
	 * 
	 * @param tzm The transaction manager to use for this action
	 * @return The count
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static int deleteAll(TransactionManager tzm) throws SQLException {
		return deleteAll(tzm, null, null);
	}

	/**
	 * Deletes all KVMProfile entries from the table. Returns the number of objects deleted. IMPORTANT: If possible, you should use findAll(...) instead to find the actual
	 * beans you care about and then call delete() on each one.
	 * 
	 * @return The count
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static int deleteAll() throws SQLException {
		return deleteAll(null, null);
	}

	/**
	 * Deletes all KVMProfile entries in the table for the corresponding Domain. If none exist, no action is taken. Returns the number of objects deleted.
	 * 
	 * @param lForeignOid The Domain oid
	 * @return The Count of deleted items
	 * @param tzm The transaction manager to use for this action
	 * @exception SQLException If an error occurs during this operation
	 */
	public static int deleteAllByDomainId(TransactionManager tzm, long lForeignOid) throws SQLException {
		return deleteAll(tzm, WHERE_DOMAIN_ID, new Long(lForeignOid));
	}

	/**
	 * Deletes all KVMProfile entries in the table for the corresponding Domain. If none exist, no action is taken. Returns the number of objects deleted.
	 * 
	 * @param lForeignOid The Domain oid
	 * @return The Count of deleted items
	 * @exception SQLException If an error occurs during this operation
	 */
	public static int deleteAllByDomainId(long lForeignOid) throws SQLException {
		return deleteAll(WHERE_DOMAIN_ID, new Long(lForeignOid));
	}

	/**
	 * Deletes all KVMProfile entries in the table for the corresponding Domain. If none exist, no action is taken. Returns the number of objects deleted.
	 * 
	 * @param tzm The transaction manager to use for this action
	 * @param oDomain The Domain object
	 * @return The count
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static int deleteAllByDomain(TransactionManager tzm, Domain oDomain) throws SQLException {
		return deleteAll(tzm, WHERE_DOMAIN_ID, new Object[] { new Long((oDomain == null ? OID_NULL : oDomain.getOid())) });
	}

	/**
	 * Deletes all KVMProfile entries in the table for the corresponding Domain. If none exist, no action is taken. Returns the number of objects deleted.
	 * 
	 * @param oDomain The Domain object
	 * @return The count
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static int deleteAllByDomain(Domain oDomain) throws SQLException {
		return deleteAll(WHERE_DOMAIN_ID, new Object[] { new Long((oDomain == null ? OID_NULL : oDomain.getOid())) });
	}

	/**
	 * Deletes all KVMProfile entries in the table for the corresponding Name. If none exist, no action is taken. Returns the number of objects deleted.
	 * 
	 * @param tzm The transaction manager to use for this action
	 * @param szName The Name
	 * @return The count
	 * @exception SQLException If an error occurs during this type of operation
	 */
	public static int deleteAllByName(TransactionManager tzm, String szName) throws SQLException {
		return deleteAll(tzm, WHERE_NAME, new Object[] { szName });
	}

	/**
	 * Deletes all KVMProfile entries in the table for the corresponding Name. If none exist, no action is taken. Returns the number of objects deleted.
	 * 
	 * @param szName The Name
	 * @return The Count of deleted items
	 * @exception SQLException If an error occurs during this operation
	 */
	public static int deleteAllByName(String szName) throws SQLException {
		return deleteAll(WHERE_NAME, new Object[] { szName });
	}

	public static void invalidate(CRUDEventType szEvent, DbBean modelBean) {

		KVMProfile mKVMProfilebean = (KVMProfile) modelBean;
		// Beans passed in here may lack injection, so a transaction manager is attached before the
		// bean is cached.
		if(mKVMProfilebean.transaction == null){
			   mKVMProfilebean.transaction = GlobalInjectService.getService(TransactionManager.class);
		}
		
		KVMProfile priorBean = m_lhmPKCache.get(mKVMProfilebean.getOid());
		// Cache updates happen only while the model is Initialized or reloading. Domain
		// invalidation and listener propagation below run on every event.
		switch (dbEvent) {
		case Initialized:
		case PerformReload:
			if (mKVMProfilebean != null) {
				long lOid = mKVMProfilebean.getOid();
				if (lOid != OID_NULL) {
					switch (szEvent) {
					// An insert stores the bean first, so the find-key handler can already look up
					// the new oid.
					case INSERT:
						m_lhmPKCache.put(lOid, mKVMProfilebean);
						m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
						break;
					case UPDATE:
						// An update replaces the cached instance instead of modifying it in place.
						m_lhmPKCache.remove(lOid);
						m_lhmPKCache.put(lOid, mKVMProfilebean);
						m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
						break;
					case DELETE:
						// For a delete the find-key handler runs before the removal, while the
						// bean is still in the cache to be inspected.
						m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
						m_lhmPKCache.remove(lOid);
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
		long bdOldDomainKVMProfilesOid = 0;
		long bdNewDomainKVMProfilesOid = 0;
		bdOid = mKVMProfilebean.getOid();
		Long l = new Long(bdOid);
		Trace.logFine("KVMProfile:invalidate", "Model Events {" + szEvent.name() + "} , OID {" + l + "}, Cache Size {" + m_lhmPKCache.getSize() + "}");
		KVMProfile cachedBean= priorBean;
		bdOldDomainKVMProfilesOid = (cachedBean == null ? mKVMProfilebean.getDomainId() : cachedBean.getDomainId());
		bdNewDomainKVMProfilesOid = mKVMProfilebean.getDomainId();
		// The owning Domain's cached list of profiles is dropped on every event. The new domain's
		// list is also dropped when the domain differs.
		Domain.invalidateCachedRFKKVMProfiles(bdOldDomainKVMProfilesOid);
		if (bdOldDomainKVMProfilesOid != bdNewDomainKVMProfilesOid) {
			Domain.invalidateCachedRFKKVMProfiles(bdNewDomainKVMProfilesOid);
		}
		// Listeners are notified last, after both caches and the Domain lists reflect the change.
		ModelEventPropogater.propogate(m_alListeners, KVMProfile.class, bdOid, szEvent.name());

	}

	/**
	 * Clears the cached Unit list on the cached instance of this profile, so the next
	 * getUnitsKvmProfile reloads it. Nothing happens when the profile is not cached or the cache
	 * is unusable.
	 */
	public static void invalidateCachedRFKUnitsKvmProfile(long lOid) {
		Long l = new Long(lOid);
		AbstractKVMProfile tb = null;
		synchronized (m_lhmPKCache) {
			if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
				tb = m_lhmPKCache.get(l);
			}
		}
		if (tb != null) {
			tb.m_lRFKCacheUnitsKvmProfile[0] = null;
		}
	}

	/**
	 * Binds the given var or vars to the positional parameters of the query, converting each value to its stored form.
	 */
	private static void bindVars(Query qy, Object oVars) throws SQLException {
		if (oVars == null) {
			return;
		}

		// A single non-array var is wrapped, so callers may pass one value or an Object[].
		Object[] aoVars = null;
		if (oVars instanceof Object[]) {
			aoVars = (Object[]) oVars;
		} else {
			aoVars = new Object[] { oVars };
		}

		for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
			Object object = aoVars[nIdx];
			// A null var binds the integer code java.sql.Types.VARCHAR as the value. Finders with
			// a non-empty WHERE clause run convert first, which removes null vars before this
			// point.
			if (object == null) {
				qy.setParameter((nIdx + 1), java.sql.Types.VARCHAR);
			} else if (object instanceof Long) {
				qy.setParameter((nIdx + 1), ((Long) object).longValue());
			} else if (object instanceof Integer) {
				qy.setParameter((nIdx + 1), ((Integer) object).intValue());
			} else if (object instanceof Float) {
				qy.setParameter((nIdx + 1), ((Float) object).floatValue());
			} else if (object instanceof Double) {
				qy.setParameter((nIdx + 1), ((Double) object).doubleValue());
			} else if (object instanceof Byte) {
				qy.setParameter((nIdx + 1), ((Byte) object).byteValue());
			} else if (object instanceof Short) {
				qy.setParameter((nIdx + 1), ((Short) object).shortValue());
			} else if (object instanceof Boolean) {
				// Booleans bind with the inverted encoding, true as 0x00 and false as 0xFF, to
				// match m_byDefaultProfile.
				qy.setParameter((nIdx + 1), (((Boolean) object).booleanValue() ? BYTE_TRUE : BYTE_FALSE));
			} else if (object instanceof BigDecimal) {
				qy.setParameter((nIdx + 1), (BigDecimal) object);
			} else if (object instanceof byte[]) {
				qy.setParameter((nIdx + 1), (byte[]) object);
			} else if (object instanceof Date) {
				// Dates bind as epoch milliseconds because timestamp columns such as
				// m_lLastModified are stored as long values.
				qy.setParameter((nIdx + 1), ((Date) object).getTime());
			}  else if (object instanceof DbBean) {
                // A bean var binds as its oid, so a related bean can be passed where a foreign key
                // is expected.
                qy.setParameter((nIdx + 1), ((DbBean) object).getOid());
            }else {
				// Any other type binds as its toString() text.
				qy.setParameter((nIdx + 1), (object.toString()));
			}
		}
	}
	
	/**
	 * Rewrites each '?' of the WHERE clause into a numbered parameter; a null var turns its "= ?" into "is null" and is dropped.
	 * Returns the new clause under key 0 and the remaining vars under key 1, or null if there are no vars.
	 */
	private  static Map convert(String sWhere, Object oVars){
		if (oVars == null) {
			return null;
		}
		// Worked example: "m_lDomainId = ? ORDER BY m_szName" with var 5 becomes "m_lDomainId = ?/
		// ORDER BY m_szName". Splitting on '/' gives ["m_lDomainId = ?", " ORDER BY m_szName"].
		// The result is "  m_lDomainId = ?1  ORDER BY m_szName" with vars [5].
		sWhere=sWhere.replace("?","?/");
		Object[] aoVars = null;
		if (oVars instanceof Object[]) {
			aoVars = (Object[]) oVars;
		} else {
			aoVars = new Object[] { oVars };
		}
		Map tp=new HashMap();
		
		int j = 0;
		String strWhere="";
		String str ="  ";
		String lastStr="";
		// When there are more pieces than vars, the piece just after the last '?' is the tail,
		// such as an ORDER BY, and it is appended unchanged. The split assumes the clause itself
		// contains no '/'.
		if(sWhere.split("/").length !=aoVars.length){
			lastStr=sWhere.split("/")[aoVars.length];
		}
		for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
		    Object object = aoVars[nIdx];
		    strWhere=sWhere.split("/")[nIdx];
		    // Only the literal text "= ?" is rewritten. With vars {5, null}, "a = ? AND b = ?"
		    // becomes "  a = ?1  AND b  is null ", and only 5 stays bound. A null after another
		    // operator keeps its bare '?' and gets no number.
		    if (object == null) {
		        str+=strWhere.replace("= ?"," is null ");
		    } else {
		    	// Numbers come from j, which counts only non-null vars. Dropping a null therefore
		    	// shifts the later parameters down and keeps ?1..?n contiguous with the returned
		    	// array.
		    	str+=strWhere + (j + 1) + " ";		    		
		    	tp.put(j, object);
		    	j++;
		    }
		}
		
		
		aoVars = new Object[tp.size()];
		for (int k = 0; k < tp.size(); k++) {
			aoVars[k]=tp.get(k);
		}
		Map returnObj =new HashMap();
		returnObj.put(0, str+lastStr);
		returnObj.put(1, aoVars);
		return returnObj;
	}

	/**
	 * Sets the fields of this bean to those from the given row
	 * 
	 * @param row The row values
	 */
	protected void generateBean(AbstractKVMProfile objBean, Object[] row) throws SQLException {

		// Columns are read from index 1, and row[0] is not used. Expected layout: 1 oid, 2 domain,
		// 3 name, 4 default flag, 5 properties.
		m_lOid = Long.parseLong(row[1].toString());
		m_lDomainId = (null == row[2] ? (long) -1 : Long.parseLong(row[2].toString()));
		m_szName = (null == row[3] ? null : row[3].toString());
		// A null flag becomes (byte) -1, which is 0xFF, the BYTE_FALSE value, so a missing flag
		// reads as not default.
		m_byDefaultProfile = (null == row[4] ? (byte) -1 : Byte.parseByte(row[4].toString()));
		m_abyPropertiesData = (byte[]) row[5];
	}

	/**
	 * Fills null columns of a loaded entity with the same defaults as the field initializers: -1
	 * for the domain id and 0xFF, that is not default, for the flag. Lookup or access errors are
	 * logged, and the entity is returned as it stands.
	 */
	protected static KVMProfile populateBean(KVMProfile tb) {
		Field fieldBeanProperty = null;
		if (null == tb) {
			return null;
		}		
		try {
			// Reflection writes the fields directly so that setter validation is bypassed for
			// values already stored.
			fieldBeanProperty = AbstractKVMProfile.class.getDeclaredField("m_lDomainId");
			fieldBeanProperty.setAccessible(true);
			if(null == fieldBeanProperty.get(tb)){
				Long l = OID_NULL;
				fieldBeanProperty.set(tb, l);			
			}
			
			fieldBeanProperty = AbstractKVMProfile.class.getDeclaredField("m_szName");
			fieldBeanProperty.setAccessible(true);
			if(null == fieldBeanProperty.get(tb)){
				String s = null;
				fieldBeanProperty.set(tb, s);			
			}
			
			fieldBeanProperty = AbstractKVMProfile.class.getDeclaredField("m_byDefaultProfile");
			fieldBeanProperty.setAccessible(true);
			if(null == fieldBeanProperty.get(tb)){
				Byte b = Byte.valueOf("-1");
				fieldBeanProperty.set(tb, b);			
			}
			
			fieldBeanProperty = AbstractKVMProfile.class.getDeclaredField("m_abyPropertiesData");
			fieldBeanProperty.setAccessible(true);
			if(null == fieldBeanProperty.get(tb)){
			}
			
		} catch (NoSuchFieldException nsfe) {
			Trace.logError("KVMProfile.populateBean","Field name invalid, " + nsfe.getMessage(), nsfe);
		} catch (IllegalAccessException iae) {
			Trace.logError("KVMProfile.populateBean","Access issue, " + iae.getMessage(), iae);
		}
		

		return tb;
	}

	/**
	 * clone() would share the properties array, so it is cloned separately. Otherwise a change to
	 * a copy's bytes would alter the cached bean. Returns null if cloning is not supported.
	 */
	public KVMProfile trueCopy() {
		try {
			AbstractKVMProfile dbBean = (AbstractKVMProfile) clone();
			if (m_abyPropertiesData != null)
				dbBean.m_abyPropertiesData = m_abyPropertiesData.clone();
			return (KVMProfile) dbBean;
		} catch (CloneNotSupportedException cnse) {
			return null;
		}
	}

	/**
	 * Adds a ModelListener to receive notification of changes to this model bean.
	 * 
	 * @param ml The listener
	 */
	public static void addModelListener(ModelListener ml) {
		synchronized (m_alListeners) {
			if (ml != null && !m_alListeners.contains(ml)) {
				m_alListeners.add(ml);
			}
		}
	}

	/**
	 * Removes the specified ModelListener.
	 * 
	 * @param ml The listener
	 */
	public static void removeModelListener(ModelListener ml) {
		synchronized (m_alListeners) {
			m_alListeners.remove(ml);
		}
	}

	/**
	 * Returns a String representation of this object.
	 * 
	 * @return The Serialized String
	 */
	public String toString() {
		return ("KVMProfile[" + m_lOid + "]");
	}

	/**
	 * Returns the hashCode for this object (simply the oid)
	 * 
	 * @return The Hashcode Value
	 */
	public int hashCode() {
		// Unsaved beans fall back to identity hashing. Saved beans hash to the low 32 bits of the
		// oid, so oids that differ only in the high bits collide.
		if (m_lOid == AbstractKVMProfile.OID_NULL) {
			return super.hashCode();
		} else {
			return (int) m_lOid;
		}
	}

	/**
	 * Compares this  with another  for equality.
	 * 
	 * @param object The object to compare with
	 * @return True if equal, false otherwise
	 */
	public boolean equals(Object object) {
		if (object == null || !(object instanceof AbstractKVMProfile)) {
			return false;
		}

		long lOid = ((AbstractKVMProfile) object).m_lOid;
		// Equality is by oid, and beans with oid -1 are equal only to themselves.
		return object == this || (lOid == m_lOid && lOid != AbstractKVMProfile.OID_NULL);
	}

	/**
	 * An extension of the Filter interface that also carries paging values for a query.
	 */
	public abstract static class QueryFilter implements Filter {

		private int firstResult;
		private int maxResult;

		/**
		 * Equality depends on the subclass, the paging values and the current thread's user. Two
		 * QueryFilters used by the same user compare equal only when their subclass and paging
		 * values match.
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

	}

	/**
	 * Filter implementation for simple deletion.
	 */
	private static class DeletionFilter implements Filter {

		private TransactionManager m_conn;
		private int m_nCnt;

		/**
		 * Creates a new DeletionFilter object.
		 * 
		 * @param conn The transaction manager to use
		 */
		private DeletionFilter(TransactionManager conn) {
			m_conn = conn;
		}

		/**
		 * Deletes the passed object and returns a skip code.
		 * 
		 * @param bean The object to process
		 * @return A skip code
		 * @exception SQLException If an error occurs during this operation
		 */
		public int filter(KVMProfile bean) throws SQLException {
			// Each bean is deleted through the caller's transaction manager, which keeps all
			// deletes of one deleteAll in the same transaction.
			bean.delete(m_conn);
			m_nCnt++;
			// Skipping every row means nothing is collected, and since this is not a QueryFilter
			// the scan never fills the find cache.
			return FILTER_SKIP_CONTINUE;
		}

		/**
		 * Returns the count of objects processed.
		 * 
		 * @return The count
		 */
		public int getCount() {
			return m_nCnt;
		}

	}

	/**
	 * Reloading passes every row through invalidate as an INSERT, so the find cache and Domain
	 * lists are updated too. Initializing only bulk-loads the primary-key cache. A load failure is
	 * logged and leaves the cache empty.
	 */
	public static void loadData(DBEventType event) {
		try {
			m_lhmPKCache.clear();
			int resultSize = 0;
			// findAll goes through the same static transaction manager as the other short-form
			// finders.
			List<KVMProfile> listElement = KVMProfile.findAll();
			if (listElement != null && !listElement.isEmpty()) {
				resultSize = listElement.size();
				switch (event) {
				case PerformReload:
					for (KVMProfile item : listElement) {
						try {
							AbstractKVMProfile.invalidate(CRUDEventType.INSERT, item);
						} catch (Exception ex) {
							Trace.logError("KVMProfile.loadData", "Invalidate Element", ex);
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

			Trace.logInfo("KVMProfile.loadData", "Records in DB { " + resultSize + " }, Records in cache { " + m_lhmPKCache.getSize() + " }");

		} catch (SQLException e) {
			Trace.logError("KVMProfile", "Can not load data! " + e);
		}
	}

	public static void cleanUpCache() {
		m_lhmPKCache.clear();
		m_lhmFindCache.clear();
	}

	@Override
	public Class<? extends DbBean> getDomainClass() {
		return AbstractKVMProfile.class;
	}

	/**
	 * Returns the static manager shared by the class, not the per-instance one.
	 */
	@Override
	public TransactionManager getTransaction() {
		return tranz;
	}

	/**
	 * Stores the new phase before switching, because the finders and invalidate read dbEvent. Both
	 * caches are disabled for the Pre phases and enabled again for Initialized and the Post
	 * phases.
	 */
	public static void fireDBChangeEvent(DBEventType eventName) {
		dbEvent = eventName;
		switch (dbEvent) {
		case PreIncremental:
		case PreSnapshot:
			m_lhmPKCache.disable(true);
			m_lhmFindCache.disable(true);
			break;
		case Initialized:

			m_lhmPKCache.disable(false);
			m_lhmFindCache.disable(false);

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

    public static boolean isKVMProfileInCache(long lOid) {
	    return m_lhmPKCache.get(lOid) != null;
    }

    public static boolean isPKCacheEnabled() {
	    return !m_lhmPKCache.isDisabled();
    }

	/**
	 * Filter interface. A well-behaved return code is returned from the filter() method.
	 */
	public interface Filter extends BaseFilter {

		/**
		 * Handles the given  and returns a skip code.
		 * 
		 * @param bean The incoming bean
		 * @return The skip code
		 * @exception SQLException If an error occurs during this operation
		 */
		int filter(KVMProfile bean) throws SQLException;

	}
}
