package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.common.cache.BaseFilter;
import com.valtarex.dsview.common.cache.DSViewLinkedCacheFindKey;
import com.valtarex.dsview.common.cache.DSViewLinkedCacheV2;
import com.valtarex.dsview.common.cache.FindKey;
import com.valtarex.dsview.event.BaseModelBean;
import com.valtarex.dsview.event.DBEventType;
import com.valtarex.dsview.event.ModelBeanJPAListener;
import com.valtarex.dsview.event.ModelEventManager;
import com.valtarex.dsview.server.db.DbUtil;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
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
 * Row of the shared AVOCENTDATABASE.Settings table. Subclasses are told apart by the entitytype
 * column, whose values must fit in 20 characters. JPA lifecycle callbacks go to
 * ModelBeanJPAListener.
 */
@Entity
@Table(name = "AVOCENTDATABASE.Settings")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue(value = "AbstractSettings")
@EntityListeners({ ModelBeanJPAListener.class })
public abstract class AbstractSettings extends BaseModelBean {	

	// Sentinel for an OID that has no row. It matches the generator's unsaved-value "-1", the
	// m_lOid default, and the check save(TransactionManager) uses to choose between insert and
	// update.
	public static final long OID_NULL = -1;

	static {
		// Registers the class with the model event manager as soon as the class is loaded, before
		// any bean exists.
		ModelEventManager dbMgrEvent = ModelEventManager.getInstance();
		dbMgrEvent.addModelListener(AbstractSettings.class);
	}

	private static final ArrayList m_alListeners = new ArrayList();
	private static final boolean POOL_BEANS;

	public static final int MAX_LENGTH_NAME = 64;
	public static final int MAX_LENGTH_PROPERTIESDATA = 131072;

	public static final String SQL_LASTMODIFIED = "m_lLastModified";
	public static final String SQL_OID = "oid";
	public static final String SQL_OWNERID = "m_lOwnerId";
	public static final String SQL_TARGETID = "m_lTargetId";
	public static final String SQL_NAME = "m_szName";
	public static final String SQL_PROPERTIESDATA = "m_abyPropertiesData";

	// These fragments name Java properties such as m_lLastModified, not the mapped columns such as
	// "timestamp". They only work in object queries, not raw SQL.
	public static final String WHERE_LASTMODIFIED_AFTER = "m_lLastModified > ?";
	public static final String WHERE_LASTMODIFIED_BEFORE = "m_lLastModified < ?";
	public static final String WHERE_LASTMODIFIED = "m_lLastModified = ?";
	public static final String WHERE_OID = "m_lOid = ?";
	public static final String WHERE_OWNER_ID = "m_lOwnerId = ?";
	public static final String WHERE_TARGET_ID = "m_lTargetId = ?";
	public static final String WHERE_NAME_BEFORE = "m_szName < ?";
	public static final String WHERE_NAME_AFTER = "m_szName > ?";
	public static final String WHERE_NAME_CASEINSENSITIVE = "m_szName = ?";
	public static final String WHERE_NAME = "m_szName = ?";
	public static final String WHERE_PROPERTIESDATA = "m_abyPropertiesData = ?";
	
	private static DSViewLinkedCacheV2<Long, Settings> m_lhmPKCache;
	
	private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;
	
	public static Map<Long, List> m_lhmFKOwnerCache;

	static {
		// Beans can be pooled only when Settings declares no instance fields
		boolean bPool = true;
		Field[] f = Settings.class.getDeclaredFields();
		// getDeclaredFields sees only fields declared in Settings itself, so the fields inherited
		// from here do not count. A single non-static field in Settings turns pooling off.
		for (int x = 0; x < f.length; x++)
		{
			if (!Modifier.isStatic(f[x].getModifiers()))
			{
				bPool = false;
			}
		}
		POOL_BEANS = bPool;
		m_lhmPKCache = new DSViewLinkedCacheV2<Long, Settings>("Settings",CacheManager.getInstance());
		m_lhmFindCache = new DSViewLinkedCacheFindKey<FindKey, List<Long>>("Settings.FindKey",CacheManager.getInstance());
		m_lhmFKOwnerCache = new HashMap<Long, List>();
	}

	@Inject
	protected static TransactionManager tranz;

	@Inject
	@Transient
	protected TransactionManager transaction;

	private static final byte BYTE_TRUE = 0;
	private static final byte BYTE_FALSE = -1;

	@Id
	@GeneratedValue(generator = "dsviewSequenceGenerator")
	@GenericGenerator(name = "dsviewSequenceGenerator", strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator", parameters = {
			@Parameter(name = "sequence", value = "AVOCENTDATABASE.oid_seq"),
			@Parameter(name = "unsaved-value", value = "-1") })
	@Column(name = "oid")
	protected long m_lOid = -1;

	@Column(name = "timestamp")
	protected long m_lLastModified = System.currentTimeMillis();

	// -1 means no related row. The typed setters write -1 when given null.
	@Column(name = "owner_id")
	protected Long m_lOwnerId = -1L;

	@Column(name = "target_id")
	protected Long m_lTargetId = -1L;

	@Column(name = "name")
	protected String m_szName = null;

	@Column(name = "propertiesData")
	protected byte[] m_abyPropertiesData = null;

	// Return codes for Filter.filter. Each says whether to keep the bean and whether to keep
	// scanning.
	public static final int FILTER_KEEP_CONTINUE = 0;
	public static final int FILTER_KEEP_STOP = 1;
	public static final int FILTER_SKIP_CONTINUE = 2;
	public static final int FILTER_SKIP_STOP = 3;

	public interface Filter extends BaseFilter {
		public abstract int filter(Settings tbInQuestion) throws SQLException;
	}

	/**
	 * Returns the OID of the java Bean - it acts as the Primary Key within
	 * the database. Value is -1 if not set
	 */
	@Override
	public long getOid() {
		return m_lOid;
	}

	/**
	 * Can be used directly, but not suggested as this lets the object think it is located in a specific OID within the
	 * database
	 */
	public void setOid(long m_lOid) {
		this.m_lOid = m_lOid;
	}

	/**
	 * Returns the real Java Date of the last time this entry was modified
	 */
	public Date getLastModified() {
		return new Date(m_lLastModified);
	}

	/**
	 * Returns the OID of the owner object
	 */
	public long getOwnerId() {
		// This unboxes the value, so a null owner_id throws NullPointerException.
		return m_lOwnerId.longValue();
	}

	public void setOwnerId(long m_lOwnerId) {
		this.m_lOwnerId = m_lOwnerId;
	}

	/**
	 * Returns the OID of the Target Object
	 */
	public long getTargetId() {
		return m_lTargetId.longValue();
	}

	public void setTargetId(long m_lTargetId) {
		this.m_lTargetId = m_lTargetId;
	}

	/**
	 * Returns the Name of the Setting
	 */
	public String getName() {
		return m_szName;
	}

	// Null is accepted. The length is counted in chars: 64 passes, 65 throws.
	public void setName(String m_szName) {
		if (m_szName != null) {
			if (m_szName.length() > MAX_LENGTH_NAME) {
				throw new IllegalArgumentException("Name too long. May only be " + MAX_LENGTH_NAME + " characters long.");
			}
		}
		this.m_szName = m_szName;
	}

	/**
	 * Returns the PropertiesData Byte[] representation of this object
	 */
	public byte[] getPropertiesData() {
		return m_abyPropertiesData;
	}

	// Null is rejected. The limit is 131072 bytes (128 * 1024), so an array of 131073 bytes
	// throws.
	public void setPropertiesData(byte[] m_abyPropertiesData) {
		if (m_abyPropertiesData == null) {
			throw new IllegalArgumentException("PropertiesData cannot be null.");
		}
		if (m_abyPropertiesData != null) {
			if (m_abyPropertiesData.length > MAX_LENGTH_PROPERTIESDATA) {
				throw new IllegalArgumentException(
						"PropertiesData too long. May only be " + MAX_LENGTH_PROPERTIESDATA + " bytes long.");
			}
		}
		this.m_abyPropertiesData = m_abyPropertiesData;
	}

	public User getUser(TransactionManager tzm) throws SQLException {
		return User.find(tzm, m_lOwnerId.longValue());
	}

	public User getUser() throws SQLException {
		return User.find(m_lOwnerId.longValue());
	}

	// The owner id is shared by setUser, setUnit, setDomain, setDSViewServer and
	// setUnitConnection. The last call wins, and nothing records which type the id refers to. An
	// unsaved bean is rejected because its -1 would read back as "no owner".
	public void setUser(User dbBean) {
		long lOid = (dbBean == null) ? -1 : dbBean.getOid();
		if (dbBean != null && lOid == -1) {
			throw new IllegalArgumentException("User must exist in the database to be assigned as a foreign key");
		}
		m_lOwnerId = Long.valueOf(lOid);
	}

	public Unit getUnit(TransactionManager tzm) throws SQLException {
		return Unit.find(tzm, m_lOwnerId.longValue());
	}

	public Unit getUnit() throws SQLException {
		return Unit.find(m_lOwnerId.longValue());
	}

	public void setUnit(Unit dbBean) {
		long lOid = (dbBean == null) ? -1 : dbBean.getOid();
		if (dbBean != null && lOid == -1) {
			throw new IllegalArgumentException("Unit must exist in the database to be assigned as a foreign key");
		}
		m_lOwnerId = Long.valueOf(lOid);
	}

	public Domain getDomain(TransactionManager tzm) throws SQLException {
		return Domain.find(tzm, m_lOwnerId.longValue());
	}

	public Domain getDomain() throws SQLException {
		return Domain.find(m_lOwnerId.longValue());
	}

	public void setDomain(Domain dbBean) {
		long lOid = (dbBean == null) ? -1 : dbBean.getOid();
		if (dbBean != null && lOid == -1) {
			throw new IllegalArgumentException("Domain must exist in the database to be assigned as a foreign key");
		}
		m_lOwnerId = Long.valueOf(lOid);
	}

	public DSViewServer getDSViewServer(TransactionManager tzm) throws SQLException {
		return DSViewServer.find(tzm, m_lOwnerId.longValue());
	}

	public DSViewServer getDSViewServer() throws SQLException {
		return DSViewServer.find(m_lOwnerId.longValue());
	}

	public void setDSViewServer(DSViewServer dbBean) {
		long lOid = (dbBean == null) ? -1 : dbBean.getOid();
		if (dbBean != null && lOid == -1) {
			throw new IllegalArgumentException("DSViewServer must exist in the database to be assigned as a foreign key");
		}
		m_lOwnerId = Long.valueOf(lOid);
	}

	public User getTargetUser(TransactionManager tzm) throws SQLException {
		return User.find(tzm, m_lTargetId.longValue());
	}

	public User getTargetUser() throws SQLException {
		return User.find(m_lTargetId.longValue());
	}

	// The target id is shared by setTargetUser, setTargetUnit, setTargetDomain,
	// setTargetDSViewServer, setService and setTargetUnitConnection. The last call wins, and
	// nothing records which type the id refers to.
	public void setTargetUser(User dbBean) {
		long lOid = (dbBean == null) ? -1 : dbBean.getOid();
		if (dbBean != null && lOid == -1) {
			throw new IllegalArgumentException("User must exist in the database to be assigned as a foreign key");
		}
		m_lTargetId = Long.valueOf(lOid);
	}

	public Unit getTargetUnit(TransactionManager tzm) throws SQLException {
		return Unit.find(tzm, m_lTargetId.longValue());
	}

	public Unit getTargetUnit() throws SQLException {
		return Unit.find(m_lTargetId.longValue());
	}

	public void setTargetUnit(Unit dbBean) {
		long lOid = (dbBean == null) ? -1 : dbBean.getOid();
		if (dbBean != null && lOid == -1) {
			throw new IllegalArgumentException("Unit must exist in the database to be assigned as a foreign key");
		}
		m_lTargetId = Long.valueOf(lOid);
	}

	public Domain getTargetDomain(TransactionManager tzm) throws SQLException {
		return Domain.find(tzm, m_lTargetId.longValue());
	}

	public Domain getTargetDomain() throws SQLException {
		return Domain.find(m_lTargetId.longValue());
	}

	public void setTargetDomain(Domain dbBean) {
		long lOid = (dbBean == null) ? -1 : dbBean.getOid();
		if (dbBean != null && lOid == -1) {
			throw new IllegalArgumentException("Domain must exist in the database to be assigned as a foreign key");
		}
		m_lTargetId = Long.valueOf(lOid);
	}

	public DSViewServer getTargetDSViewServer(TransactionManager tzm) throws SQLException {
		return DSViewServer.find(tzm, m_lTargetId.longValue());
	}

	public DSViewServer getTargetDSViewServer() throws SQLException {
		return DSViewServer.find(m_lTargetId.longValue());
	}

	public void setTargetDSViewServer(DSViewServer dbBean) {
		long lOid = (dbBean == null) ? -1 : dbBean.getOid();
		if (dbBean != null && lOid == -1) {
			throw new IllegalArgumentException("DSViewServer must exist in the database to be assigned as a foreign key");
		}
		m_lTargetId = Long.valueOf(lOid);
	}

	public Service getService(TransactionManager tzm) throws SQLException {
		return Service.find(tzm, m_lTargetId.longValue());
	}

	public Service getService() throws SQLException {
		return Service.find(m_lTargetId.longValue());
	}

	public void setService(Service dbBean) {
		long lOid = (dbBean == null) ? -1 : dbBean.getOid();
		if (dbBean != null && lOid == -1) {
			throw new IllegalArgumentException("Service must exist in the database to be assigned as a foreign key");
		}
		m_lTargetId = Long.valueOf(lOid);
	}

	public UnitConnection getUnitConnection(TransactionManager tzm) throws SQLException {
		return UnitConnection.find(tzm, m_lOwnerId.longValue());
	}

	public UnitConnection getUnitConnection() throws SQLException {
		return UnitConnection.find(m_lOwnerId.longValue());
	}

	public void setUnitConnection(UnitConnection dbBean) {
		long lOid = (dbBean == null) ? -1 : dbBean.getOid();
		if (dbBean != null && lOid == -1) {
			throw new IllegalArgumentException("UnitConnection must exist in the database to be assigned as a foreign key");
		}
		m_lOwnerId = Long.valueOf(lOid);
	}

	public UnitConnection getTargetUnitConnection(TransactionManager tzm) throws SQLException {
		return UnitConnection.find(tzm, m_lTargetId.longValue());
	}

	public UnitConnection getTargetUnitConnection() throws SQLException {
		return UnitConnection.find(m_lTargetId.longValue());
	}

	public void setTargetUnitConnection(UnitConnection dbBean) {
		long lOid = (dbBean == null) ? -1 : dbBean.getOid();
		if (dbBean != null && lOid == -1) {
			throw new IllegalArgumentException("UnitConnection must exist in the database to be assigned as a foreign key");
		}
		m_lTargetId = Long.valueOf(lOid);
	}

	// Runs in the bean's own transaction, which is injected or filled in by find. Any failure
	// marks it rollback-only and is rethrown as SQLException. end() always runs.
	public void save() throws SQLException {
		try {
			transaction.begin();

			this.save(transaction);
		}
		catch (Exception ex) {
			transaction.setRollbackOnly();
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw new SQLException("Error save: " + ex.getMessage(), ex);
		}
		finally {
			transaction.end();
		}
	}

	// The limits are checked again because the protected fields can be set without the setters.
	// The checks run before begin(), so an invalid bean never opens a transaction.
	public void save(TransactionManager tzm) throws SQLException {

		if (m_szName != null) {
			if (m_szName.length() > MAX_LENGTH_NAME) {
				throw new IllegalArgumentException("Name too long. May only be " + MAX_LENGTH_NAME + " characters long.");
			}
		}
		if (m_abyPropertiesData == null) {
			throw new IllegalArgumentException("PropertiesData cannot be null.");
		}
		if (m_abyPropertiesData != null) {
			if (m_abyPropertiesData.length > MAX_LENGTH_PROPERTIESDATA) {
				throw new IllegalArgumentException(
						"PropertiesData too long. May only be " + MAX_LENGTH_PROPERTIESDATA + " bytes long.");
			}
		}

		long lOid = m_lOid;

		try {
			tzm.begin();
			EntityManager em = tzm.getEntityManager();

			// A new bean is persisted and gets its OID from the sequence generator. Its timestamp
			// stays the one set at construction.
			if (lOid == -1) {
				em.persist(this);
				tzm.getEntityManagerWrapper().setMustFlush(true);
			}
			else {
				// find database record, set version and save
				Settings cache = em.find(Settings.class, m_lOid);
				if (cache != null) {
					em.refresh(cache);
					setVersion(cache.getTableVersion());
					// increment modified date
					m_lLastModified = System.currentTimeMillis();
					em.merge(this);
					// Marks that changes are pending so the wrapper flushes them when the
					// transaction ends.
					tzm.getEntityManagerWrapper().setMustFlush(true);
				}

			}
		}
		catch (Exception ex) {
			tzm.setRollbackOnly();
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw new SQLException("Error save: " + ex.getMessage(), ex);
		}
		finally {
			tzm.end();
		}
		m_lOid = getOid();
	}

	// The copy gets OID -1, so saving it inserts a new row instead of overwriting this one.
	// Returns null when trueCopy does.
	public Settings copy() {
		AbstractSettings dbBean = this.trueCopy();
		if (dbBean == null) {
			return null;
		}

		dbBean.m_lOid = -1;

		return (Settings) dbBean;
	}

	// Returns the stored state as another bean; this object is not changed.
	public Settings refresh() throws SQLException {
		return Settings.find(m_lOid);
	}

	public Settings refresh(TransactionManager tzm) throws SQLException {
		return Settings.find(tzm, m_lOid);
	}

	public int delete() throws SQLException {
		try {
			transaction.begin();

			return this.delete(transaction);
		}
		catch (Exception ex) {
			transaction.setRollbackOnly();
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw new SQLException("Error delete: " + ex.getMessage(), ex);
		}
		finally {
			transaction.end();
		}
	}

	// Throws for a bean that was never saved. Returns 0 when no row is found, including when the
	// lookup itself fails: that failure is only logged. Returns 1 after removal.
	public int delete(TransactionManager tzm) throws SQLException {
		if (m_lOid == -1) {
			throw new IllegalArgumentException("Bean Does Not Exist In Database!");
		}

		Settings entityBean = null;
		try {
			tzm.begin();
			EntityManager em = tzm.getEntityManager();
			try {
				entityBean = (Settings) em.find(Settings.class, m_lOid);
			}
			catch (Exception e) {
				Trace.logInfo("Settings:findEntity", e.getMessage());
			}
			if (entityBean == null) {
				return 0;
			}

			// Merging first makes the removed instance one that this entity manager manages.
			em.remove(em.merge(entityBean));
			// Evicts the primary-key cache entry so find stops returning the deleted row.
			m_lhmPKCache.remove(entityBean.getOid());
			tzm.getEntityManagerWrapper().setMustFlush(true);
			return 1;
		}
		catch (Exception ex) {
			tzm.setRollbackOnly();
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw new SQLException("Error delete OID: { " + m_lOid + " } " + ex.getMessage(), ex);
		}
		finally {
			tzm.end();
		}
	}

	protected long generateOid(TransactionManager tzm) throws SQLException {
		try {
			return DbUtil.getNextId(tzm, "avocentdatabase.Settings");
		}
		catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw new SQLException("Error generating OID: " + ex.getMessage(), ex);
		}
	}

	// Uses the statically injected transaction manager. Non-SQL failures are wrapped in
	// SQLException.
	public static Settings find(long lOid) throws SQLException {
		try {
			return find(tranz, lOid);
		}
		catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw new SQLException("Error find OID: " + ex.getMessage(), ex);
		}
	}

	// The primary-key cache is consulted only when dbEvent is Initialized, the cache is enabled
	// and it holds at least one entry. Otherwise, or on a miss, the database is queried. No match
	// returns null.
	public static Settings find(TransactionManager tzm, long lOid) throws SQLException {
		Long l = new Long(lOid);
		Settings tb = null;
		EntityManager em = tzm.getEntityManager();
		try {
			if (dbEvent == DBEventType.Initialized) {
				if (!m_lhmPKCache.isDisabled()) {
					if (m_lhmPKCache.getSize() > 0) {
						tb = (Settings) m_lhmPKCache.get(l);
					}
				}
			}
			List ls = null;
			if (tb == null) {
				Query query = em.createQuery(" FROM Settings WHERE m_lOid = ? ");
				query.setParameter(1, lOid);
				// A read-only hint, so the loaded entity is not checked for changes at flush time.
				query.setHint("org.hibernate.readonly", true);
				ls = query.getResultList();
				if (ls == null) {
					return null;
				}
				else if (ls.size() <= 0) {
					return null;
				} else {
					for(Iterator iterator = ls.iterator(); iterator.hasNext();) {
						Settings t =(Settings) iterator.next();						
						tb = populateBean(t);

						// Beans loaded by the query do not get field injection. Without this,
						// save() and delete() on the result would have no transaction.
						if (tb.transaction == null) {
							tb.transaction = GlobalInjectService.getService(TransactionManager.class);
						}
					}					
				}
			}
		}
		catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw new SQLException("Error findAll: " + ex.getMessage(), ex);
		}
		// The caller gets the result of trueCopy, not the instance held in the cache or the
		// persistence context.
		return tb.trueCopy();
	}

	public static List findAll() throws SQLException {
		try {
			return findAll(tranz);
		}
		catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw new SQLException("Error findAll: " + ex.getMessage(), ex);
		}
	}

	// Passes a null where clause, variables and filter.
	public static List findAll(TransactionManager tzm) throws SQLException {
		return findAll(tzm, null, null);
	}

	public static List findAll(String szWhere, Object oVars) throws SQLException {
		try {
			return findAll(tranz, szWhere, oVars);
		}
		catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw new SQLException("Error findAll( String , Object ): " + ex.getMessage(), ex);
		}
	}

	public static List findAll(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {
		return findAll(tzm, szWhere, oVars, null);
	}

	public static List findAll(String szWhere, Object oVars, Filter filter) throws SQLException {
		try {
			return findAll(tranz, szWhere, oVars, filter);
		}
		catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw new SQLException("Error findAll( String , Object , Filter ): " + ex.getMessage(), ex);
		}
	}

}
