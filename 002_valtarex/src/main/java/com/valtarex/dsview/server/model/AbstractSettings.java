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
import org.hibernate.StaleObjectStateException;
import com.valtarex.dsview.event.CRUDEventType;
import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.db.ModelEventPropogater;
import java.math.BigDecimal;

/**
 * Row of the shared AVOCENTDATABASE.Settings table. Subclasses are told apart by the entitytype
 * column, whose values must fit in 20 characters. JPA lifecycle callbacks go to
 * ModelBeanJPAListener.
 */
@SuppressWarnings("unchecked")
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

	// Throws for a bean that was never saved, and when the lookup itself fails. Returns 0 when no
	// row is found, and 1 after removal.
	public int delete(TransactionManager tzm) throws SQLException {
		if (m_lOid == -1) {
			throw new IllegalArgumentException("Bean Does Not Exist In Database!");
		}

		Settings entityBean = null;
		try {
			tzm.begin();
			EntityManager em = tzm.getEntityManager();
			try {
				entityBean = em.find(Settings.class, m_lOid);
			}
			catch (Exception e) {
				Trace.logInfo("Settings:findEntity", e.getMessage());
				throw e;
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
						tb = m_lhmPKCache.get(l);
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

	public abstract static class QueryFilter implements Filter {

		private int firstResult;
		private int maxResult;

		/**
		 * The hash depends on the filter class, its paging values and the current thread user. Two
		 * query filters compare equal only when they are of the same class and paging values for
		 * the same thread user. The thread user must not be null.
		 */
		public int hashCode() {
			return getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;
		}

		public boolean equals(Object obj) {
			return obj != null && getClass() == obj.getClass() && hashCode() == obj.hashCode()
					&& firstResult == ((QueryFilter) obj).firstResult && maxResult == ((QueryFilter) obj).maxResult;
		}

		/**
		 * @return the firstResult
		 */
		public int getFirstResult() {
			return firstResult;
		}

		/**
		 * @param firstResult the firstResult to set
		 */
		public void setFirstResult(int firstResult) {
			this.firstResult = firstResult;
		}

		/**
		 * @return the maxResult
		 */
		public int getMaxResult() {
			return maxResult;
		}

		/**
		 * @param maxResult the maxResult to set
		 */
		public void setMaxResult(int maxResult) {
			this.maxResult = maxResult;
		}

	}

	// ----------------------------------------------------------------------
	// inner classes
	// ----------------------------------------------------------------------


	private static class DeletionFilter implements Filter
	{
		/**
		 * The transaction manager passed to deleteAll. It is used as given for every bean this
		 * filter deletes.
		 */
		private TransactionManager m_conn;
		private int m_nCnt;

		private DeletionFilter(TransactionManager conn)
		{
			m_conn = conn;
		}

		/**
		 * Deletes each bean handed over by findAll inside the filter's own transaction manager.
		 * The value returned goes back to findAll unchanged. Changing it may change how findAll
		 * goes on with the remaining beans.
		 */
		@Override
		public int filter(Settings bean) throws SQLException
		{
			// The delete runs before the counter moves. A bean whose delete throws is never
			// counted, and the exception propagates out of findAll.
			bean.delete(m_conn);
			++m_nCnt;
			return 2;
		}

		public int getCount()
		{
			return m_nCnt;
		}
	}

	/**
	 * Locates all of Settings where the provided where constraints matches.
	 *
	 * @param tzm the transaction manager that the entity events should be part
	 * of.
	 * @param szWhere the constraints to apply when perform find.
	 * @param oVars the variables to bind to the provided where constraints.
	 * @param filter the filter applied to each found entity, or null to accept
	 * all of them.
	 * @return locates all entities if the where constraints are not specified
	 * or filters are null, otherwise those that matches the filter(s).
	 */
	public static List findAll(TransactionManager tzm, String szWhere, Object oVars, Filter filter) throws java.sql.SQLException {
		// Filters other than QueryFilter always go to the database and never update the find
		// cache. An empty match returns an empty list.
		ArrayList al = new ArrayList();
		Query query = null;
		List<Settings> lsSettings = null;
		List<Long> oidList = null;
		Iterator tmpRs = null;
		Settings obj = null;
		Iterator rs = null;
		boolean incremantalSelect = false;
		// true when the results were loaded from the database
		boolean ifQueryFromDB = false;

		// The key is built from the caller's where text and variables before convert rewrites them
		// below. Cache lookups and the later put therefore use the same key.
		FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);
		if (filter == null || (filter instanceof QueryFilter)) {
			try {
				if (dbEvent == DBEventType.Initialized && !(m_lhmPKCache.isDisabled()) && m_lhmPKCache.getSize() > 0) {
					// A cached oid list is used only when the stored key is not marked dirty. If
					// any oid has left the PK cache, the partial result is dropped and the database
					// is queried.
					FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
					if (ofk != null && !ofk.isMultiFindKeyDirty()) {
						oidList = m_lhmFindCache.get(ofk);
						if (oidList != null && !oidList.isEmpty()) {
							lsSettings = new ArrayList<Settings>();
							for (Long item : oidList) {
								Settings value = m_lhmPKCache.get(item);
								if (value != null) {
									lsSettings.add(value);
								} else {
									lsSettings.clear();
									break;
								}
							}
							Trace.logFine("Settings:findAll from FindKey", " ----Cache Record Size: { " + lsSettings.size() + " }");
						}
					} else if (m_lhmPKCache.getSize() < 200000) {
						// The cache query has its own element type, and the double cast treats
						// every match as Settings.
						lsSettings = (List<Settings>) (List) m_lhmPKCache.query(szWhere, oVars);
						if (lsSettings != null && !lsSettings.isEmpty()) {
							Trace.logFine("Settings:findAll from Cache", " ----Cache Record Size: { " + lsSettings.size() + " }");
						}
					}
				}
			} catch (Exception ex) {
				Trace.logError("Settings.find from cache", ex.getMessage(), ex);
			}
		}
		if (filter instanceof DeletionFilter) {
			String name = Settings.class.getName();
			if (name.equals("com.valtarex.dsview.server.model.AuditLogEntry")) {
				incremantalSelect = true;
			}
		}
		try {
			//would query from db while it is first time query the key, even the cache is not empty, and this time want to cache the findkey;
			if (lsSettings == null || lsSettings.isEmpty()) {
				EntityManager em = tzm.getEntityManager();
				if (szWhere == null || szWhere.trim().length() == 0) {
					// Without constraints every Settings row is loaded.
					query = em.createQuery("FROM " + "Settings");
				} else {
					// convert may rewrite the constraint. Its map holds the new where text under
					// key 0 and the new variables under key 1; a null map keeps the caller's
					// values.
					Map tp = convert(szWhere, oVars);
					if (tp != null) {
						szWhere = tp.get(0) + "";
						oVars = tp.get(1);
					}
					query = em.createQuery("FROM " + "Settings" + " WHERE " + szWhere);
				}
				if (query == null) {
					return null;
				}
				bindVars(query, oVars);
				if (incremantalSelect) {
					int temMaxResult = 100;
					query.setMaxResults(temMaxResult);
				}
				// Rows are loaded read-only, so Hibernate keeps no snapshot of them and changes
				// made to them are not flushed through this entity manager.
				query.setHint("org.hibernate.readonly", true);

				// Marks that rows must pass through populateBean; entities served from the cache
				// are handed out as copies.
				ifQueryFromDB = true;

				lsSettings = query.getResultList();
				if (lsSettings != null) {
					Trace.logFine("Settings:findAll from db", " ----DB Record Size: { " + lsSettings.size() + " }");
				}
			}
			// walk the results, applying the filter and collecting the oids for the find cache
			oidList = new ArrayList<Long>();
			// The outer for loop always ends after one pass, because incremantalSelect is cleared
			// before it is tested. tmpRs hands the same iterator into the labelled while loop, so
			// all rows are walked there. break fetch leaves the while loop, and the break below
			// then leaves the for loop.
			for (rs = lsSettings.iterator(); rs.hasNext();) {
				tmpRs = rs;
				fetch:
				while ((tmpRs != null) || (rs.hasNext())) {
					rs = (tmpRs == null ? rs : tmpRs);
					tmpRs = null;

					if (ifQueryFromDB) {
						obj = populateBean((Settings) rs.next());
					} else {
						obj = ((Settings) rs.next()).trueCopy();
					}
					// A null row is replaced by an injected Settings instance rather than skipped,
					// so it still reaches the filter and the result.
					if (obj == null) {
						obj = GlobalInjectService.getService(Settings.class);  //@inject
					} else {
						// Entities that arrive without a transaction get the injected
						// TransactionManager before the filter sees them.
						if (obj.transaction == null) {
							obj.transaction = GlobalInjectService.getService(TransactionManager.class); //@inject
						}
					}
					if (filter == null) {
						al.add(obj);
						// Collected oids feed the find-cache put after the walk.
						oidList.add(obj.getOid());
						obj = null;
					} else {
						int nFilter = filter.filter(obj);
						// Codes: 0 keeps the entity, records its oid and goes on; 1 keeps it,
						// records its oid and stops the walk; 2 drops it and goes on; 3
						// stops without keeping it. Any other code matches no case and acts like
						// 2.
						switch (nFilter) {
							case 2:
								break;
							case 3:
								break fetch;
							case 1:
								al.add(obj);
								oidList.add(obj.getOid());
								break fetch;
							case 0:
								al.add(obj);
								oidList.add(obj.getOid());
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
			// Only unfiltered and QueryFilter lookups are stored, matching the cache read path
			// above. The stored list holds the oids gathered in this walk, those of every entity
			// kept.
			if (dbEvent == DBEventType.Initialized && !(m_lhmFindCache.isDisabled())) {
				if (filter == null || (filter instanceof QueryFilter)) {
					m_lhmFindCache.put(fk, oidList);
				}
			}
			return al;
		} catch (Exception ex) {
			// Anything other than SQLException or StaleObjectStateException is wrapped in an
			// SQLException that carries the original cause.
			if (!((ex instanceof java.sql.SQLException) || (ex instanceof StaleObjectStateException))) {
				throw new java.sql.SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
			} else {
				// The transaction is marked rollback-only only when its ref number is positive.
				if (tzm.getRefNO() > 0) {
					tzm.setRollbackOnly();
				}
				throw (java.sql.SQLException) ex;
			}
		} finally {
			// Clearing runs on every exit, including cache hits and thrown exceptions. It detaches
			// every entity the manager holds, not just these results, so callers get detached
			// objects.
			tzm.getEntityManager().clear();
		}
	}

	//
	// static find methods for m_lOwnerId

	/**
	 * Locates all of Settings ''where m_lOwnerId = value''.
	 *
	 * @param tzm the transaction manager that the entity events should be part
	 * of.
	 * @param lForeignOid the entity's owner that should be used for searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerId(TransactionManager tzm,
			long lForeignOid) throws java.sql.SQLException {
		// The oid is bound as a single Long here, not as an Object array as in the owner-entity
		// lookups.
		return findAll(tzm, "m_lOwnerId = ?", new Long(lForeignOid));
	}

	/**
	 * Locates all of Settings ''where m_lOwnerId = value''.
	 *
	 * @param lForeignOid the entity's owner that should be used for searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerId(long lForeignOid)
			throws java.sql.SQLException {
		return findAll(
				"m_lOwnerId = ?",
				new Long(lForeignOid));
	}

	//
	// static find methods for m_lTargetId

	/**
	 * Locates all of Settings ''where m_lTargetId = value''.
	 *
	 * @param tzm the transaction manager that the entity events should be part
	 * of.
	 * @param lForeignOid the entity's target that should be used for searching.
	 * @return the found entities.
	 */
	public static List findAllByTargetId(TransactionManager tzm,
			long lForeignOid) throws java.sql.SQLException {
		return findAll(tzm, "m_lTargetId = ?", new Long(lForeignOid));
	}

	/**
	 * Locates all of Settings ''where m_lTargetId = value''.
	 *
	 * @param lForeignOid the entity's target that should be used for searching.
	 * @return the found entities.
	 */
	public static List findAllByTargetId(long lForeignOid)
			throws java.sql.SQLException {
		return findAll(
				"m_lTargetId = ?",
				new Long(lForeignOid));
	}

	//
	// static find methods by owner entity

	/**
	 * Locates all of Settings whose m_lOwnerId is the owner's oid.
	 * ''where m_lOwnerId = value''.
	 *
	 * @param tzm the transaction manager that the entity events should be part
	 * of.
	 * @param oOwner the entity that should be used as the owner for searching.
	 * @return the found entities.
	 */
	public static List findAllByOwner(TransactionManager tzm,
			User oOwner) throws java.sql.SQLException {
		// A null owner becomes oid -1, so the query still runs and matches only rows stored with
		// owner -1 instead of throwing.
		return findAll(tzm, "m_lOwnerId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid())
				});
	}

	/**
	 * Locates all of Settings
	 *
	 * ''where m_lOwnerId = value''.
	 *
	 * @param oOwner the entity that should be used as the owner for searching.
	 * @return the found entities.
	 */
	public static List findAllByOwner(User oOwner)
			throws java.sql.SQLException {
		return findAll(
				"m_lOwnerId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid())
				});
	}

	/**
	 * Locates all of Settings whose m_lOwnerId is the owner's oid.
	 * ''where m_lOwnerId = value''.
	 *
	 * @param tzm the transaction manager that the entity events should be part
	 * of.
	 * @param oOwner the entity that should be used as the owner for searching.
	 * @return the found entities.
	 */
	public static List findAllByOwner(TransactionManager tzm,
			Unit oOwner) throws java.sql.SQLException {
		return findAll(tzm, "m_lOwnerId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid())
				});
	}

	/**
	 * Locates all of Settings
	 *
	 * ''where m_lOwnerId = value''.
	 *
	 * @param oOwner the entity that should be used as the owner for searching.
	 * @return the found entities.
	 */
	public static List findAllByOwner(Unit oOwner)
			throws java.sql.SQLException {
		return findAll(
				"m_lOwnerId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid())
				});
	}

	/**
	 * Locates all of Settings whose m_lOwnerId is the owner's oid.
	 * ''where m_lOwnerId = value''.
	 *
	 * @param tzm the transaction manager that the entity events should be part
	 * of.
	 * @param oOwner the entity that should be used as the owner for searching.
	 * @return the found entities.
	 */
	public static List findAllByOwner(TransactionManager tzm,
			Domain oOwner) throws java.sql.SQLException {
		return findAll(tzm, "m_lOwnerId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid())
				});
	}

	/**
	 * Locates all of Settings
	 *
	 * ''where m_lOwnerId = value''.
	 *
	 * @param oOwner the entity that should be used as the owner for searching.
	 * @return the found entities.
	 */
	public static List findAllByOwner(Domain oOwner)
			throws java.sql.SQLException {
		return findAll(
				"m_lOwnerId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid())
				});
	}

	/**
	 * Locates all of Settings whose m_lOwnerId is the owner's oid.
	 * ''where m_lOwnerId = value''.
	 *
	 * @param tzm the transaction manager that the entity events should be part
	 * of.
	 * @param oOwner the entity that should be used as the owner for searching.
	 * @return the found entities.
	 */
	public static List findAllByOwner(TransactionManager tzm,
			DSViewServer oOwner) throws java.sql.SQLException {
		return findAll(tzm, "m_lOwnerId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid())
				});
	}

	/**
	 * Locates all of Settings
	 *
	 * ''where m_lOwnerId = value''.
	 *
	 * @param oOwner the entity that should be used as the owner for searching.
	 * @return the found entities.
	 */
	public static List findAllByOwner(DSViewServer oOwner)
			throws java.sql.SQLException {
		return findAll(
				"m_lOwnerId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid())
				});
	}

	/**
	 * Locates all of Settings whose m_lOwnerId is the owner's oid.
	 * ''where m_lOwnerId = value''.
	 *
	 * @param tzm the transaction manager that the entity events should be part
	 * of.
	 * @param oOwner the entity that should be used as the owner for searching.
	 * @return the found entities.
	 */
	public static List findAllByOwner(TransactionManager tzm,
			UnitConnection oOwner) throws java.sql.SQLException {
		return findAll(tzm, "m_lOwnerId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid())
				});
	}

	/**
	 * Locates all of Settings
	 *
	 * ''where m_lOwnerId = value''.
	 *
	 * @param oOwner the entity that should be used as the owner for searching.
	 * @return the found entities.
	 */
	public static List findAllByOwner(UnitConnection oOwner)
			throws java.sql.SQLException {
		return findAll(
				"m_lOwnerId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid())
				});
	}

	//
	// static find methods by owner and target entities

	/**
	 * Locates all of Settings matching both the owner's and the target's oid.
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param tzm the transaction manager that the entity events should be part
	 * of.
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(TransactionManager tzm,
			User oOwner, User oTarget) throws java.sql.SQLException {
		// Each null side becomes -1 on its own, while the other side keeps its real oid.
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings
	 *
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(User oOwner, User oTarget)
			throws java.sql.SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings matching both the owner's and the target's oid.
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param tzm the transaction manager that the entity events should be part
	 * of.
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(TransactionManager tzm,
			User oOwner, Unit oTarget) throws java.sql.SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings
	 *
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(User oOwner, Unit oTarget)
			throws java.sql.SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings matching both the owner's and the target's oid.
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param tzm the transaction manager that the entity events should be part
	 * of.
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(TransactionManager tzm,
			User oOwner, Domain oTarget) throws java.sql.SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings
	 *
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(User oOwner, Domain oTarget)
			throws java.sql.SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings matching both the owner's and the target's oid.
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param tzm the transaction manager that the entity events should be part
	 * of.
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(TransactionManager tzm,
			User oOwner, DSViewServer oTarget) throws java.sql.SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings
	 *
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(User oOwner, DSViewServer oTarget)
			throws java.sql.SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings matching both the owner's and the target's oid.
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param tzm the transaction manager that the entity events should be part
	 * of.
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(TransactionManager tzm,
			User oOwner, Service oTarget) throws java.sql.SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings
	 *
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(User oOwner, Service oTarget)
			throws java.sql.SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings matching both the owner's and the target's oid.
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param tzm the transaction manager that the entity events should be part
	 * of.
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(TransactionManager tzm,
			User oOwner, UnitConnection oTarget) throws java.sql.SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings
	 *
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(User oOwner, UnitConnection oTarget)
			throws java.sql.SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings matching both the owner's and the target's oid.
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param tzm the transaction manager that the entity events should be part
	 * of.
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(TransactionManager tzm,
			Unit oOwner, User oTarget) throws java.sql.SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings
	 *
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(Unit oOwner, User oTarget)
			throws java.sql.SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings matching both the owner's and the target's oid.
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param tzm the transaction manager that the entity events should be part
	 * of.
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(TransactionManager tzm,
			Unit oOwner, Unit oTarget) throws java.sql.SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings
	 *
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(Unit oOwner, Unit oTarget)
			throws java.sql.SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings matching both the owner's and the target's oid.
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param tzm the transaction manager that the entity events should be part
	 * of.
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(TransactionManager tzm,
			Unit oOwner, Domain oTarget) throws java.sql.SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings
	 *
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(Unit oOwner, Domain oTarget)
			throws java.sql.SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings matching both the owner's and the target's oid.
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param tzm the transaction manager that the entity events should be part
	 * of.
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(TransactionManager tzm,
			Unit oOwner, DSViewServer oTarget) throws java.sql.SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings
	 *
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(Unit oOwner, DSViewServer oTarget)
			throws java.sql.SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings matching both the owner's and the target's oid.
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param tzm the transaction manager that the entity events should be part
	 * of.
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(TransactionManager tzm,
			Unit oOwner, Service oTarget) throws java.sql.SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings
	 *
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(Unit oOwner, Service oTarget)
			throws java.sql.SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings matching both the owner's and the target's oid.
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param tzm the transaction manager that the entity events should be part
	 * of.
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(TransactionManager tzm,
			Unit oOwner, UnitConnection oTarget) throws java.sql.SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings
	 *
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(Unit oOwner, UnitConnection oTarget)
			throws java.sql.SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings matching both the owner's and the target's oid.
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param tzm the transaction manager that the entity events should be part
	 * of.
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(TransactionManager tzm,
			Domain oOwner, User oTarget) throws java.sql.SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings
	 *
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(Domain oOwner, User oTarget)
			throws java.sql.SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings matching both the owner's and the target's oid.
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param tzm the transaction manager that the entity events should be part
	 * of.
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(TransactionManager tzm,
			Domain oOwner, Unit oTarget) throws java.sql.SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings
	 *
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(Domain oOwner, Unit oTarget)
			throws java.sql.SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings matching both the owner's and the target's oid.
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param tzm the transaction manager that the entity events should be part
	 * of.
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(TransactionManager tzm,
			Domain oOwner, Domain oTarget) throws java.sql.SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Locates all of Settings
	 *
	 * ''where m_lOwnerId = value AND m_lTargetId = value''.
	 *
	 * @param oTarget the entity that should be used as the target for
	 * searching.
	 * @return the found entities.
	 */
	public static List findAllByOwnerAndTarget(Domain oOwner, Domain oTarget)
			throws java.sql.SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[]{
					new Long(oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())
				});
	}

	/**
	 * Only the static parameter types pick this overload; the query itself is the same for every
	 * owner/target pair. A Domain owner and a DSViewServer target are matched purely by their
	 * numeric oids. A row whose owner is some other entity type with the same oid would also be
	 * returned. Callers must cast the elements of the raw List themselves.
	 */
	public static List findAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, DSViewServer oTarget)
			throws SQLException
	{
		// A null owner or target is not a wildcard. It is bound as -1, so it selects only rows
		// whose stored id is -1. For example, (null, server with oid 42) binds [-1, 42]. The
		// placeholders are filled in array order, so owner must come first and target second to
		// match the condition string.
		return AbstractSettings.findAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	/**
	 * Same lookup as the TransactionManager overload, but no transaction manager is passed to
	 * findAll. Use the other form when the read must see uncommitted changes made through a
	 * specific tzm.
	 */
	public static List findAllByOwnerAndTarget(Domain oOwner, DSViewServer oTarget) throws SQLException
	{
		// The condition names the mapped fields m_lOwnerId and m_lTargetId. Renaming those fields
		// without updating every condition string here breaks all of these finders at run time,
		// not at compile time.
		return AbstractSettings
			.findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	/**
	 * Service target variant. It behaves exactly like the DSViewServer target form, including the
	 * -1 substitution for a null argument.
	 */
	public static List findAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Service oTarget)
			throws SQLException
	{
		return AbstractSettings.findAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	public static List findAllByOwnerAndTarget(Domain oOwner, Service oTarget) throws SQLException
	{
		return AbstractSettings
			.findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	public static List findAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, UnitConnection oTarget)
			throws SQLException
	{
		return AbstractSettings.findAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	public static List findAllByOwnerAndTarget(Domain oOwner, UnitConnection oTarget) throws SQLException
	{
		return AbstractSettings
			.findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	public static List findAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, User oTarget)
			throws SQLException
	{
		return AbstractSettings.findAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	public static List findAllByOwnerAndTarget(DSViewServer oOwner, User oTarget) throws SQLException
	{
		return AbstractSettings
			.findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	/**
	 * A DSViewServer owner with a Unit target. The Unit's oid is widened to a Long so both
	 * placeholders bind with the same type.
	 */
	public static List findAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Unit oTarget)
			throws SQLException
	{
		return AbstractSettings.findAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	public static List findAllByOwnerAndTarget(DSViewServer oOwner, Unit oTarget) throws SQLException
	{
		return AbstractSettings
			.findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	public static List findAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Domain oTarget)
			throws SQLException
	{
		return AbstractSettings.findAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	public static List findAllByOwnerAndTarget(DSViewServer oOwner, Domain oTarget) throws SQLException
	{
		return AbstractSettings
			.findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	/**
	 * Owner and target share a type here, so swapping the two arguments still compiles. It queries
	 * the reverse pair, however, and can return a different list.
	 */
	public static List findAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, DSViewServer oTarget)
			throws SQLException
	{
		return AbstractSettings.findAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	public static List findAllByOwnerAndTarget(DSViewServer oOwner, DSViewServer oTarget) throws SQLException
	{
		return AbstractSettings
			.findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	public static List findAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Service oTarget)
			throws SQLException
	{
		return AbstractSettings.findAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	public static List findAllByOwnerAndTarget(DSViewServer oOwner, Service oTarget) throws SQLException
	{
		return AbstractSettings
			.findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	public static List findAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget)
			throws SQLException
	{
		return AbstractSettings.findAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	public static List findAllByOwnerAndTarget(DSViewServer oOwner, UnitConnection oTarget) throws SQLException
	{
		return AbstractSettings
			.findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	public static List findAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, User oTarget)
			throws SQLException
	{
		return AbstractSettings.findAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	public static List findAllByOwnerAndTarget(UnitConnection oOwner, User oTarget) throws SQLException
	{
		return AbstractSettings
			.findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	public static List findAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Unit oTarget)
			throws SQLException
	{
		return AbstractSettings.findAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	public static List findAllByOwnerAndTarget(UnitConnection oOwner, Unit oTarget) throws SQLException
	{
		return AbstractSettings
			.findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	public static List findAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Domain oTarget)
			throws SQLException
	{
		return AbstractSettings.findAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	public static List findAllByOwnerAndTarget(UnitConnection oOwner, Domain oTarget) throws SQLException
	{
		return AbstractSettings
			.findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	public static List findAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, DSViewServer oTarget)
			throws SQLException
	{
		return AbstractSettings.findAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	public static List findAllByOwnerAndTarget(UnitConnection oOwner, DSViewServer oTarget) throws SQLException
	{
		return AbstractSettings
			.findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	public static List findAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Service oTarget)
			throws SQLException
	{
		return AbstractSettings.findAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	public static List findAllByOwnerAndTarget(UnitConnection oOwner, Service oTarget) throws SQLException
	{
		return AbstractSettings
			.findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	/**
	 * Same-type pair again: argument order decides which connection is the owner and which the
	 * target.
	 */
	public static List findAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, UnitConnection oTarget)
			throws SQLException
	{
		return AbstractSettings.findAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	public static List findAllByOwnerAndTarget(UnitConnection oOwner, UnitConnection oTarget) throws SQLException
	{
		return AbstractSettings
			.findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?",
				new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
	}

	/**
	 * Adds an exact match on m_szName, so the three array entries must stay in the same order as
	 * the three placeholders. The name is bound as given. If the condition is evaluated as SQL, a
	 * null szName compares as unknown and matches no row instead of ignoring the name.
	 */
	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, User oTarget, String szName)
			throws SQLException
	{
		// Example: owner oid 7, target null, name "layout" binds [7, -1, "layout"]. It returns
		// only rows stored with target id -1.
		return AbstractSettings.findAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
	}

	/**
	 * Non-transactional form of the User/User name lookup, with the same null and ordering rules.
	 */
	public static List findAllByOwnerAndTargetAndName(User oOwner, User oTarget, String szName) throws SQLException
	{
		return AbstractSettings
			.findAll(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
				new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
	}

	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Unit oTarget, String szName)
			throws SQLException
	{
		return AbstractSettings.findAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
	}

	public static List findAllByOwnerAndTargetAndName(User oOwner, Unit oTarget, String szName) throws SQLException
	{
		return AbstractSettings
			.findAll(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
				new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
	}

	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Domain oTarget, String szName)
			throws SQLException
	{
		return AbstractSettings.findAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
	}

	public static List findAllByOwnerAndTargetAndName(User oOwner, Domain oTarget, String szName) throws SQLException
	{
		return AbstractSettings
			.findAll(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
				new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
	}

	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, DSViewServer oTarget, String szName)
			throws SQLException
	{
		return AbstractSettings.findAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
	}

	public static List findAllByOwnerAndTargetAndName(User oOwner, DSViewServer oTarget, String szName) throws SQLException
	{
		return AbstractSettings
			.findAll(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
				new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
	}

	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Service oTarget, String szName)
			throws SQLException
	{
		return AbstractSettings.findAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
	}

	public static List findAllByOwnerAndTargetAndName(User oOwner, Service oTarget, String szName) throws SQLException
	{
		return AbstractSettings
			.findAll(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
				new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
	}

	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, UnitConnection oTarget, String szName)
			throws SQLException
	{
		return AbstractSettings.findAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
	}

	public static List findAllByOwnerAndTargetAndName(User oOwner, UnitConnection oTarget, String szName) throws SQLException
	{
		return AbstractSettings
			.findAll(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
				new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
	}

	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, User oTarget, String szName)
			throws SQLException
	{
		return AbstractSettings.findAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
	}

	public static List findAllByOwnerAndTargetAndName(Unit oOwner, User oTarget, String szName) throws SQLException
	{
		return AbstractSettings
			.findAll(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
				new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
	}

	/**
	 * Unit to Unit by name. The two arguments share a type, so the caller must keep owner and
	 * target in the right order.
	 */
	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, Unit oTarget, String szName)
			throws SQLException
	{
		return AbstractSettings.findAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
	}

	public static List findAllByOwnerAndTargetAndName(Unit oOwner, Unit oTarget, String szName) throws SQLException
	{
		return AbstractSettings
			.findAll(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
				new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
	}

	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, Domain oTarget, String szName)
			throws SQLException
	{
		return AbstractSettings.findAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
	}

	public static List findAllByOwnerAndTargetAndName(Unit oOwner, Domain oTarget, String szName) throws SQLException
	{
		return AbstractSettings
			.findAll(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
				new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
	}

	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, DSViewServer oTarget, String szName)
			throws SQLException
	{
		return AbstractSettings.findAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
	}

	public static List findAllByOwnerAndTargetAndName(Unit oOwner, DSViewServer oTarget, String szName) throws SQLException
	{
		return AbstractSettings
			.findAll(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
				new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
	}

	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, Service oTarget, String szName)
			throws SQLException
	{
		return AbstractSettings.findAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
	}

	public static List findAllByOwnerAndTargetAndName(Unit oOwner, Service oTarget, String szName) throws SQLException
	{
		return AbstractSettings
			.findAll(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
				new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
	}

	/**
	 * Transactional Unit owner with a UnitConnection target, looked up by name. Like the others,
	 * it passes tzm straight through to findAll and returns that list unchanged.
	 */
	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, UnitConnection oTarget, String szName)
			throws SQLException
	{
		return AbstractSettings.findAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
	}

	/**
	 * Finds Settings rows by owner oid, target oid and name. A null owner or target binds -1 in
	 * place of its oid, so the query still runs and then matches only rows that store -1 in that
	 * column. For example, owner oid 42, a null target and name "x" bind {42, -1, "x"}.
	 */
	public static List findAllByOwnerAndTargetAndName(Unit oOwner, UnitConnection oTarget, String szName) throws SQLException
	{
		// Array elements must stay in placeholder order: owner, target, name. Only oids are
		// compared, so the owner and target types choose the overload but never narrow the rows. A
		// Domain and a Unit with the same oid match the same rows.
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	/**
	 * Each overload with a leading TransactionManager runs the same query as its twin without one,
	 * but passes tzm to findAll so the lookup is part of the caller's transaction.
	 */
	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, User oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	/**
	 * Same query as the tzm overload above, through the findAll overload that takes no
	 * transaction.
	 */
	public static List findAllByOwnerAndTargetAndName(Domain oOwner, User oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, Unit oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(Domain oOwner, Unit oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, Domain oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(Domain oOwner, Domain oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, DSViewServer oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(Domain oOwner, DSViewServer oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, Service oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(Domain oOwner, Service oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, UnitConnection oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(Domain oOwner, UnitConnection oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, User oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(DSViewServer oOwner, User oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, Unit oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(DSViewServer oOwner, Unit oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, Domain oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(DSViewServer oOwner, Domain oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, DSViewServer oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(DSViewServer oOwner, DSViewServer oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, Service oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(DSViewServer oOwner, Service oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(DSViewServer oOwner, UnitConnection oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, User oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(UnitConnection oOwner, User oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, Unit oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(UnitConnection oOwner, Unit oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, Domain oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(UnitConnection oOwner, Domain oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, DSViewServer oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(UnitConnection oOwner, DSViewServer oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, Service oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(UnitConnection oOwner, Service oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, UnitConnection oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	public static List findAllByOwnerAndTargetAndName(UnitConnection oOwner, UnitConnection oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}

	/**
	 * Matches on target oid alone, across every owner and every name. A null target binds -1, so
	 * only rows storing -1 as target come back.
	 */
	public static List findAllByTarget(TransactionManager tzm, User oTarget) throws SQLException
	{
		return findAll(tzm, "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}

	/**
	 * Same query as the tzm overload above, through the findAll overload that takes no
	 * transaction.
	 */
	public static List findAllByTarget(User oTarget) throws SQLException
	{
		return findAll("m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}

	public static List findAllByTarget(TransactionManager tzm, Unit oTarget) throws SQLException
	{
		return findAll(tzm, "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}

	public static List findAllByTarget(Unit oTarget) throws SQLException
	{
		return findAll("m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}

	public static List findAllByTarget(TransactionManager tzm, Domain oTarget) throws SQLException
	{
		return findAll(tzm, "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}

	public static List findAllByTarget(Domain oTarget) throws SQLException
	{
		return findAll("m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}

	public static List findAllByTarget(TransactionManager tzm, DSViewServer oTarget) throws SQLException
	{
		return findAll(tzm, "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}

	public static List findAllByTarget(DSViewServer oTarget) throws SQLException
	{
		return findAll("m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}

	public static List findAllByTarget(TransactionManager tzm, Service oTarget) throws SQLException
	{
		return findAll(tzm, "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}

	public static List findAllByTarget(Service oTarget) throws SQLException
	{
		return findAll("m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}

	public static List findAllByTarget(TransactionManager tzm, UnitConnection oTarget) throws SQLException
	{
		return findAll(tzm, "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}

	public static List findAllByTarget(UnitConnection oTarget) throws SQLException
	{
		return findAll("m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}

	/**
	 * @see #find(TransactionManager , String , Object )
	 */
	public static Settings find(TransactionManager tzm) throws SQLException
	{
		// No WHERE text and no variables are passed, so no condition is supplied for picking the
		// first bean.
		return find(tzm, null, null);
	}

	/**
	 * Finds the first matching bean.
	 *
	 * @return The found bean (or null if no bean is found).
	 *
	 * @throws SQLException If anything goes wrong.
	 */
	public static Settings find() throws SQLException
	{
		// Goes through find(String, Object), so this lookup uses the static tranz field.
		return find(null, null);
	}

	/**
	 * @see #find(TransactionManager , String , Object )
	 */
	public static Settings find(String szWhere, Object oVars) throws SQLException
	{
		try
		{
			// tranz is read at call time, so whatever TransactionManager the static field holds
			// when this line runs is the one used.
			return find(tranz, szWhere, oVars);
		}
		catch (Exception ex)
		{
			// An SQLException is rethrown unchanged rather than wrapped a second time, so callers
			// that inspect its SQL state or error code still see the original.
			if (ex instanceof SQLException)
			{
				throw (SQLException)ex;
			}

			// Every other exception, runtime ones included, leaves as an SQLException with the
			// cause kept. The text names this overload so its failures can be told apart from the
			// Filter overload. If ex.getMessage() is null, the text ends in ": null".
			throw new SQLException("Error find( String , Object ): " + ex.getMessage(), ex);
		}
	}

	/**
	 * Finds the first matching bean.
	 *
	 * @param tzm The transaction this operation is part of.
	 * @param szWhere The WHERE conditions in SQL format.
	 * @param oVars Object array of possible variables.
	 *
	 * @return The found bean (or null if no bean is found).
	 *
	 * @throws SQLException If anything goes wrong.
	 */
	public static Settings find(TransactionManager tzm, String szWhere, Object oVars) throws SQLException
	{
		// Delegates with a null Filter. oVars is typed Object, while the finders in this class
		// pass an Object[] with one element per ? in szWhere.
		return find(tzm, szWhere, oVars, null);
	}

	/**
	 * @see #find(TransactionManager , String , Object , Filter )
	 */
	public static Settings find(String szWhere, Object oVars, Filter filter) throws SQLException
	{
		try
		{
			// Uses the static tranz, like find(String, Object).
			return find(tranz, szWhere, oVars, filter);
		}
		catch (Exception ex)
		{
			// Same rule as in find(String, Object): an SQLException passes through as is.
			if (ex instanceof SQLException)
			{
				throw (SQLException)ex;
			}

			// Wraps every non-SQL exception, keeping the cause. The message prefix identifies the
			// Filter overload.
			throw new SQLException("Error find( String , Object , Filter ): " + ex.getMessage(), ex);
		}
	}

	/**
	 * Returns a copy of the first Settings row that matches szWhere and passes the filter, or null
	 * if no row matches, every row is skipped, or the filter stops the search. Any failure,
	 * including one thrown by the filter, is rethrown wrapped in a SQLException.
	 */
	public static Settings find( TransactionManager tzm, String szWhere, Object oVars, Filter filter ) throws SQLException
	{
		Query qy = null;
		List<Long> oidList = null;
		List<Settings> lsSettings = null;
		// The key is built from the caller's original where text and values, before convert may
		// rewrite them, so cache lookups and stores use the same key.
		FindKey fk = new FindKey(szWhere,oVars,filter,FindKey.FindKeyType.Single);
		// The caches are consulted only when there is no filter, since the filter's verdict is not
		// part of what is cached. An empty or disabled primary-key cache skips them too.
		if( filter == null && dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0 )
		{
			// A find-cache hit holds the OIDs of earlier results; only the first is used because
			// find returns a single row.
			oidList = m_lhmFindCache.get( fk );
			if( oidList != null && !oidList.isEmpty() )
			{
				Long lOid = oidList.get(0);
				// An OID of -1 is not looked up. Like a primary-key miss or a null copy, it falls
				// through to the database query below, because lsSettings is still null.
				if( lOid != -1 )
				{
					Settings obj = m_lhmPKCache.get( lOid );
					if( obj != null )
					{
						Trace.logFine("Settings:find from FindKey"," ----OID: { "+lOid+" }");
						// The cached instance is never handed out; callers always get a copy, so
						// their changes cannot alter the cache.
						obj = obj.trueCopy();
						if( obj != null )
							return obj;
					}
				}
			}
			else
			{
				try
				{
					// The in-memory query is tried only while the cache holds fewer than 6000
					// entries. At 6000 or more, the search goes straight to the database.
					if( m_lhmPKCache.getSize() < 6000 )
					{
						lsSettings = m_lhmPKCache.query(szWhere, oVars);
						if( lsSettings != null && !lsSettings.isEmpty() )
							Trace.logFine("Settings:find from Cache"," ----Cache Record Size: { "+lsSettings.size()+" }");
					}
				} catch (Exception ex)
				{
					// Cache query errors are logged and dropped so the database query below still
					// runs.
					Trace.logError("Settings.find from cache", ex.getMessage(), ex);
				}
			}
		}

		Settings obj = null;
		try
		{
			// Reached with an empty list on a find-cache miss, a cache-query miss, or when there
			// is a filter; the database then decides the result.
			if( lsSettings == null || lsSettings.isEmpty() )
			{
				EntityManager em = tzm.getEntityManager();
				if (szWhere != null && szWhere.trim().length() != 0)
				{
					// convert may rewrite the where text and values; entry 0 becomes the new where
					// text and entry 1 the new bind values.
					Map tp = convert(szWhere, oVars);
					if (tp != null)
					{
						szWhere = "" + tp.get(0);
						oVars = tp.get(1);
					}

					// An empty or blank where clause selects every Settings row, and the first one
					// that passes the filter is returned.
					qy = em.createQuery("FROM Settings WHERE " + szWhere);
				} else
				{
					qy = em.createQuery("FROM Settings");
				}
				bindVars(qy, oVars);
				// Rows are loaded read-only in Hibernate, so changes to them are not flushed;
				// callers get a trueCopy instead.
				qy.setHint("org.hibernate.readonly", true);

				lsSettings = (List<Settings>) qy.getResultList();
			}

			// Only the first row that passes the filter is returned. Later rows are read only when
			// earlier ones are skipped with 2.
			Iterator iterator = lsSettings.iterator();
			while (iterator.hasNext())
			{
				obj = populateBean((Settings)iterator.next());

				// get the bean from the inject service
				if (obj == null)
				{
					// When populateBean yields null, an injected Settings bean takes its place.
					// That bean skips the transaction assignment below.
					obj = GlobalInjectService.getService(Settings.class);
				}
				else
				{
					if (obj.transaction == null) {
						obj.transaction = GlobalInjectService.getService(TransactionManager.class);
					}
				}
				if (filter != null)
				{
					int nFilter = filter.filter(obj);
					// Unlike 2, which only skips this row, 3 ends the search with null and leaves
					// no find-cache entry.
					if (nFilter == 2) {
						continue;
					} else if (nFilter == 3) {
						return null;
					}
				}


				Long lOid = new Long(obj.getOid());
				// A fresh one-element list is stored per hit, so the find-cache entry holds only
				// the OID that was returned.
				oidList = new ArrayList<Long>();
				oidList.add(lOid);
				// Only unfiltered results are remembered, matching the lookup condition above, so
				// a filtered search never fills the cache.
				if( dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && filter == null )
					m_lhmFindCache.put(fk, oidList);
				return (obj.trueCopy());
			}
		}
		catch (Exception ex)
		{
			// The filter's own SQLException is wrapped again here as well, with the signature
			// prefix added to the message.
			throw new SQLException("Error find( TransactionManager , String , Object , Filter ): " + ex.getMessage(), ex);
		}
		return null;
	}

	/**
	 * Looks up by raw owner OID with no -1 substitution; the transaction manager is passed through
	 * to find.
	 */
	public static Settings findByOwnerId( TransactionManager tzm, long lForeignOid ) throws SQLException
	{
		return find( tzm, "m_lOwnerId = ?", new Long( lForeignOid ) );
	}

	/**
	 * Same lookup without a transaction manager, through the two-argument find overload.
	 */
	public static Settings findByOwnerId( long lForeignOid ) throws SQLException
	{
		return find( "m_lOwnerId = ?", new Long( lForeignOid ) );
	}

	/**
	 * Matches on the target OID alone, ignoring the owner.
	 */
	public static Settings findByTargetId( TransactionManager tzm, long lForeignOid ) throws SQLException
	{
		return find( tzm, "m_lTargetId = ?", new Long( lForeignOid ) );
	}

	public static Settings findByTargetId( long lForeignOid ) throws SQLException
	{
		return find( "m_lTargetId = ?", new Long( lForeignOid ) );
	}

	/**Find the object By User*/
	public static Settings findByOwner( TransactionManager tzm, User oOwner ) throws SQLException
	{
		// A null owner is searched as OID -1, so it matches only rows whose owner id is -1 rather
		// than failing.
		return( find( tzm, "m_lOwnerId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()) } ) );
	}

	/**Find the object By User*/
	public static Settings findByOwner( User oOwner ) throws SQLException
	{
		// Same null-to--1 rule as the transactional overload above; the owner variants for Unit,
		// Domain, DSViewServer and UnitConnection below follow it too.
		return( find( "m_lOwnerId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()) } ) );
	}

	/**Find the object By Unit*/
	public static Settings findByOwner( TransactionManager tzm, Unit oOwner ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()) } ) );
	}

	/**Find the object By Unit*/
	public static Settings findByOwner( Unit oOwner ) throws SQLException
	{
		return( find( "m_lOwnerId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()) } ) );
	}

	/**Find the object By Domain*/
	public static Settings findByOwner( TransactionManager tzm, Domain oOwner ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()) } ) );
	}

	/**Find the object By Domain*/
	public static Settings findByOwner( Domain oOwner ) throws SQLException
	{
		return( find( "m_lOwnerId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()) } ) );
	}

	/**Find the object By DSViewServer*/
	public static Settings findByOwner( TransactionManager tzm, DSViewServer oOwner ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()) } ) );
	}

	/**Find the object By DSViewServer*/
	public static Settings findByOwner( DSViewServer oOwner ) throws SQLException
	{
		return( find( "m_lOwnerId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()) } ) );
	}

	/**Find the object By UnitConnection*/
	public static Settings findByOwner( TransactionManager tzm, UnitConnection oOwner ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()) } ) );
	}

	/**Find the object By UnitConnection*/
	public static Settings findByOwner( UnitConnection oOwner ) throws SQLException
	{
		return( find( "m_lOwnerId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()) } ) );
	}

	/**Find the object By User AND User*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, User oOwner, User oTarget ) throws SQLException
	{
		// Both ids must match. Either side that is null is searched as -1; for example, a null
		// target with an owner OID of 7 looks for owner 7 and target -1.
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By User AND User*/
	public static Settings findByOwnerAndTarget( User oOwner, User oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By User AND Unit*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, User oOwner, Unit oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By User AND Unit*/
	public static Settings findByOwnerAndTarget( User oOwner, Unit oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By User AND Domain*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, User oOwner, Domain oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By User AND Domain*/
	public static Settings findByOwnerAndTarget( User oOwner, Domain oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By User AND DSViewServer*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, User oOwner, DSViewServer oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By User AND DSViewServer*/
	public static Settings findByOwnerAndTarget( User oOwner, DSViewServer oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By User AND Service*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, User oOwner, Service oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By User AND Service*/
	public static Settings findByOwnerAndTarget( User oOwner, Service oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By User AND UnitConnection*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, User oOwner, UnitConnection oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By User AND UnitConnection*/
	public static Settings findByOwnerAndTarget( User oOwner, UnitConnection oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By Unit AND User*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, Unit oOwner, User oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By Unit AND User*/
	public static Settings findByOwnerAndTarget( Unit oOwner, User oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By Unit AND Unit*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, Unit oOwner, Unit oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By Unit AND Unit*/
	public static Settings findByOwnerAndTarget( Unit oOwner, Unit oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By Unit AND Domain*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, Unit oOwner, Domain oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By Unit AND Domain*/
	public static Settings findByOwnerAndTarget( Unit oOwner, Domain oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By Unit AND DSViewServer*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, Unit oOwner, DSViewServer oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By Unit AND DSViewServer*/
	public static Settings findByOwnerAndTarget( Unit oOwner, DSViewServer oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By Unit AND Service*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, Unit oOwner, Service oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By Unit AND Service*/
	public static Settings findByOwnerAndTarget( Unit oOwner, Service oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By Unit AND UnitConnection*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, Unit oOwner, UnitConnection oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By Unit AND UnitConnection*/
	public static Settings findByOwnerAndTarget( Unit oOwner, UnitConnection oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By Domain AND User*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, Domain oOwner, User oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By Domain AND User*/
	public static Settings findByOwnerAndTarget( Domain oOwner, User oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By Domain AND Unit*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, Domain oOwner, Unit oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By Domain AND Unit*/
	public static Settings findByOwnerAndTarget( Domain oOwner, Unit oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By Domain AND Domain*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, Domain oOwner, Domain oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By Domain AND Domain*/
	public static Settings findByOwnerAndTarget( Domain oOwner, Domain oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By Domain AND DSViewServer*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, Domain oOwner, DSViewServer oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By Domain AND DSViewServer*/
	public static Settings findByOwnerAndTarget( Domain oOwner, DSViewServer oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By Domain AND Service*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, Domain oOwner, Service oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By Domain AND Service*/
	public static Settings findByOwnerAndTarget( Domain oOwner, Service oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By Domain AND UnitConnection*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, Domain oOwner, UnitConnection oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By Domain AND UnitConnection*/
	public static Settings findByOwnerAndTarget( Domain oOwner, UnitConnection oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By DSViewServer AND User*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, DSViewServer oOwner, User oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By DSViewServer AND User*/
	public static Settings findByOwnerAndTarget( DSViewServer oOwner, User oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	/**Find the object By DSViewServer AND Unit*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, DSViewServer oOwner, Unit oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}

	// Looks up the settings row for a server owner and a unit target. Only the two oids go into
	// the where clause, so the parameter types just pick the overload at compile time and add no
	// condition. A unit target and a target of another type with the same oid run the same query.
	public static Settings findByOwnerAndTarget(DSViewServer oOwner, Unit oTarget)
			throws SQLException
	{
		// Every placeholder here needs a value at the same position in aoVars. Adding a condition
		// means adding its value in step, or the ids get bound to the wrong columns.
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
		// A null owner or target is not rejected. It becomes -1, so the query still runs and
		// matches only rows whose stored id is -1. For example, an owner with oid 42 and a null
		// target bind 42 and -1, in that order.
		Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()) };
		// No TransactionManager is passed to find here. The overload that takes tzm is the one to
		// use when the lookup must run through the caller's manager.
		return find(szWhere, aoVars);
	}

	// Same query as the form without tzm, for a server owner and a domain target. The only
	// difference is that find receives tzm.
	public static Settings findByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Domain oTarget)
			throws SQLException
	{
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
		// Owner stays first and target second to match the placeholder order. Either one, if null,
		// is bound as -1.
		Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()) };
		return find(tzm, szWhere, aoVars);
	}

	// Server owner and domain target, looked up without a TransactionManager. A null argument
	// matches only rows stored with -1 in that column.
	public static Settings findByOwnerAndTarget(DSViewServer oOwner, Domain oTarget)
			throws SQLException
	{
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
		Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()) };
		return find(szWhere, aoVars);
	}

	// Server owner with a server target, run through tzm. Passing the same server as owner and
	// target binds its oid to both placeholders.
	public static Settings findByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, DSViewServer oTarget)
			throws SQLException
	{
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
		Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()) };
		return find(tzm, szWhere, aoVars);
	}

	// Server-to-server lookup without tzm. The where clause and value order are the same as in
	// every other owner and target finder.
	public static Settings findByOwnerAndTarget(DSViewServer oOwner, DSViewServer oTarget)
			throws SQLException
	{
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
		Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()) };
		return find(szWhere, aoVars);
	}

	// Server owner and service target, run through tzm. Both ids fall back to -1 when null.
	public static Settings findByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Service oTarget)
			throws SQLException
	{
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
		Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()) };
		return find(tzm, szWhere, aoVars);
	}

	// Server owner and service target without tzm. The query is the same as the tzm form.
	public static Settings findByOwnerAndTarget(DSViewServer oOwner, Service oTarget)
			throws SQLException
	{
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
		Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()) };
		return find(szWhere, aoVars);
	}

	// Server owner and unit connection target, run through tzm.
	public static Settings findByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget)
			throws SQLException
	{
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
		Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()) };
		return find(tzm, szWhere, aoVars);
	}

	// Server owner and unit connection target without tzm. A null target narrows the match to rows
	// whose target id is -1.
	public static Settings findByOwnerAndTarget(DSViewServer oOwner, UnitConnection oTarget)
			throws SQLException
	{
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
		Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()) };
		return find(szWhere, aoVars);
	}

	// From here on the owner is a unit connection. This form has a user target and runs through
	// tzm.
	public static Settings findByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, User oTarget)
			throws SQLException
	{
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
		Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()) };
		return find(tzm, szWhere, aoVars);
	}

	// Unit connection owner and user target without tzm.
	public static Settings findByOwnerAndTarget(UnitConnection oOwner, User oTarget)
			throws SQLException
	{
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
		Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()) };
		return find(szWhere, aoVars);
	}

	// Unit connection owner and unit target, run through tzm.
	public static Settings findByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Unit oTarget)
			throws SQLException
	{
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
		Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()) };
		return find(tzm, szWhere, aoVars);
	}

	// Unit connection owner and unit target without tzm. It runs the same query as the
	// server-owner form whenever the oids are equal, since owner type is not stored in the
	// condition.
	public static Settings findByOwnerAndTarget(UnitConnection oOwner, Unit oTarget)
			throws SQLException
	{
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
		Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()) };
		return find(szWhere, aoVars);
	}

	// Unit connection owner and domain target, run through tzm.
	public static Settings findByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Domain oTarget)
			throws SQLException
	{
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
		Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()) };
		return find(tzm, szWhere, aoVars);
	}

	// Unit connection owner and domain target without tzm.
	public static Settings findByOwnerAndTarget(UnitConnection oOwner, Domain oTarget)
			throws SQLException
	{
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
		Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()) };
		return find(szWhere, aoVars);
	}

	// Unit connection owner and server target, run through tzm.
	public static Settings findByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, DSViewServer oTarget)
			throws SQLException
	{
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
		Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()) };
		return find(tzm, szWhere, aoVars);
	}

	// Unit connection owner and server target without tzm.
	public static Settings findByOwnerAndTarget(UnitConnection oOwner, DSViewServer oTarget)
			throws SQLException
	{
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
		Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()) };
		return find(szWhere, aoVars);
	}

	// Unit connection owner and service target, run through tzm.
	public static Settings findByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Service oTarget)
			throws SQLException
	{
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
		Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()) };
		return find(tzm, szWhere, aoVars);
	}

	// Unit connection owner and service target without tzm.
	public static Settings findByOwnerAndTarget(UnitConnection oOwner, Service oTarget)
			throws SQLException
	{
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
		Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()) };
		return find(szWhere, aoVars);
	}

	// Owner and target are both unit connections, run through tzm. The same connection may be
	// passed for both.
	public static Settings findByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, UnitConnection oTarget)
			throws SQLException
	{
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
		Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()) };
		return find(tzm, szWhere, aoVars);
	}

	// Both owner and target are unit connections, looked up without tzm.
	public static Settings findByOwnerAndTarget(UnitConnection oOwner, UnitConnection oTarget)
			throws SQLException
	{
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
		Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()) };
		return find(szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - User
	 * Param: oTarget - User
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, User oTarget, String szName) throws SQLException {
		// The third placeholder adds the name, so aoVars must carry three values: owner, target,
		// name. Only owner and target get the -1 mapping; szName is bound exactly as passed, null
		// included.
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		// For an owner with oid 7, a target with oid 9 and a given name, the bound values are 7, 9
		// and that name, in that order.
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		// The name-qualified finders follow the same split as the others. The tzm forms hand the
		// manager to find, and the rest call find without it.
		return find(tzm, szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - User
	 * Param: oTarget - User
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(User oOwner, User oTarget, String szName) throws SQLException {
		// Same three-value binding as the tzm form. Reordering the array without reordering the
		// clause would compare the name against an id column.
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - User
	 * Param: oTarget - Unit
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Unit oTarget, String szName) throws SQLException {
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		// A null user owner or unit target still produces a query, bound as -1, rather than an
		// exception.
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(tzm, szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - User
	 * Param: oTarget - Unit
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(User oOwner, Unit oTarget, String szName) throws SQLException {
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		// Unit targets are matched by oid only, like every other target type in these finders.
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - User
	 * Param: oTarget - Domain
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Domain oTarget, String szName) throws SQLException {
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		// Domain targets use the same target id column, so only the oid tells them apart from
		// other target types.
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(tzm, szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - User
	 * Param: oTarget - Domain
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(User oOwner, Domain oTarget, String szName) throws SQLException {
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - User
	 * Param: oTarget - DSViewServer
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, DSViewServer oTarget, String szName) throws SQLException {
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		// A server target is bound through its oid, falling back to -1 when null.
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(tzm, szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - User
	 * Param: oTarget - DSViewServer
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(User oOwner, DSViewServer oTarget, String szName) throws SQLException {
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - User
	 * Param: oTarget - Service
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Service oTarget, String szName) throws SQLException {
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		// A service target is bound through its oid, falling back to -1 when null.
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(tzm, szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - User
	 * Param: oTarget - Service
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(User oOwner, Service oTarget, String szName) throws SQLException {
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - User
	 * Param: oTarget - UnitConnection
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, UnitConnection oTarget, String szName) throws SQLException {
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		// A unit connection target is bound through its oid, falling back to -1 when null.
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(tzm, szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - User
	 * Param: oTarget - UnitConnection
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(User oOwner, UnitConnection oTarget, String szName) throws SQLException {
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - Unit
	 * Param: oTarget - User
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, User oTarget, String szName) throws SQLException {
		// From here the owner is a unit. The clause and the value order do not change with the
		// owner type.
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(tzm, szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - Unit
	 * Param: oTarget - User
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(Unit oOwner, User oTarget, String szName) throws SQLException {
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - Unit
	 * Param: oTarget - Unit
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, Unit oTarget, String szName) throws SQLException {
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		// A unit may be both owner and target. Its oid then fills both id placeholders.
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(tzm, szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - Unit
	 * Param: oTarget - Unit
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(Unit oOwner, Unit oTarget, String szName) throws SQLException {
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - Unit
	 * Param: oTarget - Domain
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, Domain oTarget, String szName) throws SQLException {
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		// Unit owner with a domain target. The null rule is the same: -1 for either id, and the
		// name as given.
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(tzm, szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - Unit
	 * Param: oTarget - Domain
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(Unit oOwner, Domain oTarget, String szName) throws SQLException {
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - Unit
	 * Param: oTarget - DSViewServer
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, DSViewServer oTarget, String szName) throws SQLException {
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		// Unit owner with a server target, run through tzm.
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(tzm, szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - Unit
	 * Param: oTarget - DSViewServer
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(Unit oOwner, DSViewServer oTarget, String szName) throws SQLException {
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - Unit
	 * Param: oTarget - Service
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, Service oTarget, String szName) throws SQLException {
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		// Unit owner with a service target, run through tzm.
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(tzm, szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - Unit
	 * Param: oTarget - Service
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(Unit oOwner, Service oTarget, String szName) throws SQLException {
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - Unit
	 * Param: oTarget - UnitConnection
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, UnitConnection oTarget, String szName) throws SQLException {
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		// Unit owner with a unit connection target, run through tzm.
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(tzm, szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - Unit
	 * Param: oTarget - UnitConnection
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(Unit oOwner, UnitConnection oTarget, String szName) throws SQLException {
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - Domain
	 * Param: oTarget - User
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, User oTarget, String szName) throws SQLException {
		// From here the owner is a domain. The values are bound in the same owner, target, name
		// order.
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(tzm, szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - Domain
	 * Param: oTarget - User
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(Domain oOwner, User oTarget, String szName) throws SQLException {
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - Domain
	 * Param: oTarget - Unit
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, Unit oTarget, String szName) throws SQLException {
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(tzm, szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - Domain
	 * Param: oTarget - Unit
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(Domain oOwner, Unit oTarget, String szName) throws SQLException {
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - Domain
	 * Param: oTarget - Domain
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, Domain oTarget, String szName) throws SQLException {
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		// A domain may be both owner and target. Its oid then fills both id placeholders.
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(tzm, szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - Domain
	 * Param: oTarget - Domain
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(Domain oOwner, Domain oTarget, String szName) throws SQLException {
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - Domain
	 * Param: oTarget - DSViewServer
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, DSViewServer oTarget, String szName) throws SQLException {
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		// Domain owner with a server target, run through tzm. A null server binds -1.
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(tzm, szWhere, aoVars);
	}

	/*
	 * This finder retrieves the Settings entity that matches a given owner, target, and name.
	 * Param: oOwner - Domain
	 * Param: oTarget - DSViewServer
	 * Param: szName - String
	 * Return Settings: the matching Settings
	 */
	public static Settings findByOwnerAndTargetAndName(Domain oOwner, DSViewServer oTarget, String szName) throws SQLException {
		String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
		// Domain owner with a server target without tzm. The name is compared with no -1 fallback.
		Object aoVars[] = {
				new Long(oOwner == null ? -1 : oOwner.getOid()),
				new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
		return find(szWhere, aoVars);
	}

	// A null owner or target is bound as -1, so the query looks for rows whose id is -1 instead of
	// throwing. Only numeric ids are compared, never the entity type, so every overload below runs
	// the same query, and objects of different types with equal oids match the same rows.
	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, Service oTarget, final String szName ) throws SQLException{
		return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} );
	}

	public static Settings findByOwnerAndTargetAndName(Domain oOwner, Service oTarget, final String szName ) throws SQLException{
		return find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} );
	}

	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, UnitConnection oTarget, final String szName ) throws SQLException{
		return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} );
	}

	public static Settings findByOwnerAndTargetAndName(Domain oOwner, UnitConnection oTarget, final String szName ) throws SQLException{
		return find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} );
	}

	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, User oTarget, final String szName ) throws SQLException{
		return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} );
	}

	public static Settings findByOwnerAndTargetAndName(DSViewServer oOwner, User oTarget, final String szName ) throws SQLException{
		return find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} );
	}

	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, Unit oTarget, final String szName ) throws SQLException{
		return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} );
	}

	public static Settings findByOwnerAndTargetAndName(DSViewServer oOwner, Unit oTarget, final String szName ) throws SQLException{
		return find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} );
	}

	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, Domain oTarget, final String szName ) throws SQLException{
		return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} );
	}

	public static Settings findByOwnerAndTargetAndName(DSViewServer oOwner, Domain oTarget, final String szName ) throws SQLException{
		return find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} );
	}

	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, DSViewServer oTarget, final String szName ) throws SQLException{
		return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} );
	}

	public static Settings findByOwnerAndTargetAndName(DSViewServer oOwner, DSViewServer oTarget, final String szName ) throws SQLException{
		return find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} );
	}

	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, Service oTarget, final String szName ) throws SQLException{
		return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} );
	}

	public static Settings findByOwnerAndTargetAndName(DSViewServer oOwner, Service oTarget, final String szName ) throws SQLException{
		return find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} );
	}

	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget, final String szName ) throws SQLException{
		return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} );
	}

	public static Settings findByOwnerAndTargetAndName(DSViewServer oOwner, UnitConnection oTarget, final String szName ) throws SQLException{
		return find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} );
	}

	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, User oTarget, final String szName ) throws SQLException{
		return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} );
	}

	public static Settings findByOwnerAndTargetAndName(UnitConnection oOwner, User oTarget, final String szName ) throws SQLException{
		return find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} );
	}

	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, Unit oTarget, final String szName ) throws SQLException{
		return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} );
	}

	public static Settings findByOwnerAndTargetAndName(UnitConnection oOwner, Unit oTarget, final String szName ) throws SQLException{
		return find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} );
	}

	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, Domain oTarget, final String szName ) throws SQLException{
		return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} );
	}

	public static Settings findByOwnerAndTargetAndName(UnitConnection oOwner, Domain oTarget, final String szName ) throws SQLException{
		return find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} );
	}

	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, DSViewServer oTarget, final String szName ) throws SQLException{
		return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} );
	}

	public static Settings findByOwnerAndTargetAndName(UnitConnection oOwner, DSViewServer oTarget, final String szName ) throws SQLException{
		return find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} );
	}

	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, Service oTarget, final String szName ) throws SQLException{
		return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} );
	}

	public static Settings findByOwnerAndTargetAndName(UnitConnection oOwner, Service oTarget, final String szName ) throws SQLException{
		return find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} );
	}

	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, UnitConnection oTarget, final String szName ) throws SQLException{
		return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} );
	}

	public static Settings findByOwnerAndTargetAndName(UnitConnection oOwner, UnitConnection oTarget, final String szName ) throws SQLException{
		return find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} );
	}

	// Only the target is constrained, yet a single Settings is returned. Which row comes back when
	// several share the target is left to find.
	public static Settings findByTarget(TransactionManager tzm, User oTarget ) throws SQLException{
		return find(tzm, "m_lTargetId = ?", new Object[]{ new Long(oTarget == null ? -1 : oTarget.getOid()) } );
	}

	public static Settings findByTarget(User oTarget ) throws SQLException{
		return find("m_lTargetId = ?", new Object[]{ new Long(oTarget == null ? -1 : oTarget.getOid()) } );
	}

	public static Settings findByTarget(TransactionManager tzm, Unit oTarget ) throws SQLException{
		return find(tzm, "m_lTargetId = ?", new Object[]{ new Long(oTarget == null ? -1 : oTarget.getOid()) } );
	}

	public static Settings findByTarget(Unit oTarget ) throws SQLException{
		return find("m_lTargetId = ?", new Object[]{ new Long(oTarget == null ? -1 : oTarget.getOid()) } );
	}

	public static Settings findByTarget(TransactionManager tzm, Domain oTarget ) throws SQLException{
		return find(tzm, "m_lTargetId = ?", new Object[]{ new Long(oTarget == null ? -1 : oTarget.getOid()) } );
	}

	public static Settings findByTarget(Domain oTarget ) throws SQLException{
		return find("m_lTargetId = ?", new Object[]{ new Long(oTarget == null ? -1 : oTarget.getOid()) } );
	}

	public static Settings findByTarget(TransactionManager tzm, DSViewServer oTarget ) throws SQLException{
		return find(tzm, "m_lTargetId = ?", new Object[]{ new Long(oTarget == null ? -1 : oTarget.getOid()) } );
	}

	public static Settings findByTarget(DSViewServer oTarget ) throws SQLException{
		return find("m_lTargetId = ?", new Object[]{ new Long(oTarget == null ? -1 : oTarget.getOid()) } );
	}

	public static Settings findByTarget(TransactionManager tzm, Service oTarget ) throws SQLException{
		return find(tzm, "m_lTargetId = ?", new Object[]{ new Long(oTarget == null ? -1 : oTarget.getOid()) } );
	}

	public static Settings findByTarget(Service oTarget ) throws SQLException{
		return find("m_lTargetId = ?", new Object[]{ new Long(oTarget == null ? -1 : oTarget.getOid()) } );
	}

	public static Settings findByTarget(TransactionManager tzm, UnitConnection oTarget ) throws SQLException{
		return find(tzm, "m_lTargetId = ?", new Object[]{ new Long(oTarget == null ? -1 : oTarget.getOid()) } );
	}

	public static Settings findByTarget(UnitConnection oTarget ) throws SQLException{
		return find("m_lTargetId = ?", new Object[]{ new Long(oTarget == null ? -1 : oTarget.getOid()) } );
	}

	// A null clause and null values count all rows within tzm.
	public static int count(TransactionManager tzm) throws SQLException{
		return count( tzm, null, null );
	}

	public static int count() throws SQLException{
		return count( null, null);
	}

	// Uses the statically injected tranz, so it must be set before this or count() is called.
	public static int count(String szWhere, final Object oVars) throws SQLException {
		return count(tranz, szWhere, oVars);
	}

	public static int count(TransactionManager tzm, String szWhere, Object oVars ) throws SQLException{
		// Cache hits return before any of these are touched, and a null database result leaves
		// recordCount at 0.
		Query query = null;
		List queryResult = null;
		List<Long> oidList = null;
		List<Settings> lsSettings = null;
		int recordCount = 0;

		// Check cache with where condition as find key
		FindKey fk = new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Multiple);
		// The caches are consulted only when dbEvent is Initialized, the PK cache is enabled and
		// it holds at least one entry. In every other case the count goes straight to the
		// database.
		if ((dbEvent == DBEventType.Initialized) && (!m_lhmPKCache.isDisabled()) && (m_lhmPKCache.getSize() > 0)) {
			FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
			// The else below pairs with this whole condition. A clean cached key whose list is
			// empty falls through to the database without trying the in-memory query, so a zero
			// count is never served from the find cache.
			if (ofk != null && !ofk.isMultiFindKeyDirty()) {
				oidList = m_lhmFindCache.get(ofk);
				if (oidList != null && !oidList.isEmpty()) {
					Trace.logFine("Settings:count from FindKey", " ----Cache Record Size: { " + oidList.size() + " }");
					return oidList.size();
				}
			} else {
				// If whole list is>= 6000, get it from data base
				if (m_lhmPKCache.getSize() < 6000) {
					try {
						lsSettings = m_lhmPKCache.query(szWhere, oVars);
						// if no record found in cache, get it from data base
						if (lsSettings != null && !lsSettings.isEmpty()) {
							// put pk list into findKey cache
							oidList = new ArrayList<Long>(100);
							for (Settings item : lsSettings) {
								oidList.add(item.getOid());
							}
							// key is proposedKey; value is a PK list
							m_lhmFindCache.put(fk, oidList);
							Trace.logFine("Settings:count from Cache", " ----Cache Record Size: { " + oidList.size()
									+ " }");
							// Same value as oidList.size(), since one oid is added per cached row.
							return lsSettings.size();
						}
					} catch (Exception ex) {
						Trace.logError("Settings.:count from cache", ex.getMessage(), ex);
					}
				}

			}
		}

		try {
			EntityManager em = tzm.getEntityManager();
			// A null or blank clause counts every Settings row. count() and count(tzm) rely on
			// this by passing null.
			if (szWhere == null || szWhere.trim().length() == 0) {
				query = em.createQuery("SELECT COUNT(*) FROM Settings");
			} else {
				// When convert returns a map, it supplies the rewritten clause under key 0 and its
				// values under key 1. A null map leaves szWhere and oVars as passed.
				Map tp = convert(szWhere, oVars);
				if (tp != null) {
					szWhere = tp.get(0) + "";
					oVars = tp.get(1);
				}
				// The where clause is concatenated into the query text, and only oVars go through
				// bindVars. Names like m_lOwnerId here are entity property names, not column
				// names.
				query = em.createQuery("SELECT COUNT(*) FROM Settings WHERE " + szWhere);
			}
			// oVars may be a single value or an Object[]. countByOwnerId passes a bare Long, while
			// countByOwner passes an array.
			bindVars(query, oVars);
			// The read-only hint keeps Hibernate from tracking the results.
			query.setHint("org.hibernate.readonly", true);
			queryResult = query.getResultList();
			if (queryResult != null && !queryResult.isEmpty()) {
				// COUNT comes back as a numeric object, and going through toString keeps this
				// independent of its exact type. A count above Integer.MAX_VALUE makes parseInt
				// throw, which the catch below wraps in an SQLException.
				recordCount = Integer.parseInt(queryResult.get(0).toString());
			}

		} catch (Exception ex) {
			// The rollback mark is set only when tzm.getRefNO() is positive. Other exceptions
			// below are wrapped without marking the transaction.
			if (ex instanceof SQLException || ex instanceof StaleObjectStateException) {
				if (tzm.getRefNO() > 0) {
					tzm.setRollbackOnly();
				}
				throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
			} else {
				throw new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(),
						ex);
			}
		}
		// Stays 0 when the query returns no rows.
		return recordCount;
	}

	// Takes a raw foreign oid with no null handling, unlike countByOwner, which maps a null owner
	// to -1.
	public static int countByOwnerId(TransactionManager tzm, long lForeignOid ) throws SQLException{
		return count(tzm, "m_lOwnerId = ?", new Long(lForeignOid) );
	}

	public static int countByOwnerId(long lForeignOid ) throws SQLException{
		return count("m_lOwnerId = ?", new Long(lForeignOid) );
	}

	public static int countByTargetId(TransactionManager tzm, long lForeignOid ) throws SQLException{
		return count(tzm, "m_lTargetId = ?", new Long(lForeignOid) );
	}

	public static int countByTargetId(long lForeignOid ) throws SQLException{
		return count("m_lTargetId = ?", new Long(lForeignOid) );
	}

	// A null owner is counted as owner id -1.
	public static int countByOwner(TransactionManager tzm, User oOwner ) throws SQLException{
		return count(tzm, "m_lOwnerId = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()) } );
	}

	public static int countByOwner(User oOwner ) throws SQLException{
		return count("m_lOwnerId = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()) } );
	}

	public static int countByOwner(TransactionManager tzm, Unit oOwner ) throws SQLException{
		return count(tzm, "m_lOwnerId = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()) } );
	}

	public static int countByOwner(Unit oOwner ) throws SQLException{
		return count("m_lOwnerId = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()) } );
	}

	public static int countByOwner(TransactionManager tzm, Domain oOwner ) throws SQLException{
		return count(tzm, "m_lOwnerId = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()) } );
	}

	public static int countByOwner(Domain oOwner ) throws SQLException{
		return count("m_lOwnerId = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()) } );
	}

	public static int countByOwner(TransactionManager tzm, DSViewServer oOwner ) throws SQLException{
		return count(tzm, "m_lOwnerId = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()) } );
	}

	public static int countByOwner(DSViewServer oOwner ) throws SQLException{
		return count("m_lOwnerId = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()) } );
	}

	public static int countByOwner(TransactionManager tzm, UnitConnection oOwner ) throws SQLException{
		return count(tzm, "m_lOwnerId = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()) } );
	}

	public static int countByOwner(UnitConnection oOwner ) throws SQLException{
		return count("m_lOwnerId = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, User oOwner, User oTarget) throws SQLException {
		// Only the two numeric ids are bound, owner first and target second, to match the order of
		// the placeholders. The argument types are never part of the filter. A null owner or
		// target does not throw; it binds -1, so the count then covers only rows whose stored id
		// is -1. Example: an owner with oid 7 and a null target bind {7, -1}.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(User oOwner, User oTarget) throws SQLException {
		// This is the same filter as the overload that takes a TransactionManager, but count is
		// called without one. Passing two bare null literals does not compile, because many
		// overloads accept (null, null). A typed variable or a cast picks the overload, and every
		// overload binds {-1, -1} for that call.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, User oOwner, Unit oTarget) throws SQLException {
		// A Unit target is matched only by its oid. A Unit that shares an oid with some User gives
		// the same count as that User.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(User oOwner, Unit oTarget) throws SQLException {
		// This binds the same pair of ids as the TransactionManager form for a User owner and a
		// Unit target.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, User oOwner, Domain oTarget) throws SQLException {
		// A Domain target is reduced to its oid. Nothing here checks that the stored target really
		// is a Domain.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(User oOwner, Domain oTarget) throws SQLException {
		// A null Domain target binds -1 and does not fail.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, User oOwner, DSViewServer oTarget) throws SQLException {
		// A DSViewServer target contributes only getOid(), so the overload choice does not narrow
		// the rows counted.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(User oOwner, DSViewServer oTarget) throws SQLException {
		// Both arguments are optional. A null owner or target becomes -1 in the bound parameters.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, User oOwner, Service oTarget) throws SQLException {
		// A Service target is matched by its oid alone. Service and User ids that are equal give
		// equal filters.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(User oOwner, Service oTarget) throws SQLException {
		// This builds the same {ownerOid, targetOid} pair as the transactional form for a User
		// owner and a Service target.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, User oOwner, UnitConnection oTarget) throws SQLException {
		// A UnitConnection target binds its oid as a Long. Its type is not part of the filter.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(User oOwner, UnitConnection oTarget) throws SQLException {
		// A null UnitConnection target binds -1. The owner is still matched by its oid.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, Unit oOwner, User oTarget) throws SQLException {
		// With a Unit owner, the first placeholder gets the Unit's oid. The owner type is never
		// stored in the filter.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(Unit oOwner, User oTarget) throws SQLException {
		// Swapping the owner and target objects changes the result, because the owner id always
		// fills the first placeholder.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, Unit oOwner, Unit oTarget) throws SQLException {
		// If the same Unit is passed twice, its oid fills both placeholders. Only rows whose owner
		// and target ids are equal are counted.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(Unit oOwner, Unit oTarget) throws SQLException {
		// If both Units are null, {-1, -1} is bound, the same as for any other overload with two
		// nulls.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, Unit oOwner, Domain oTarget) throws SQLException {
		// This binds a Unit owner oid and a Domain target oid, in that order.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(Unit oOwner, Domain oTarget) throws SQLException {
		// A Domain target with the same oid as some Unit gives the same count as that Unit would.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, Unit oOwner, DSViewServer oTarget) throws SQLException {
		// The DSViewServer target is reduced to its oid. The transaction manager is handed to
		// count unchanged.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(Unit oOwner, DSViewServer oTarget) throws SQLException {
		// With a null Unit owner, the first parameter is -1 and the target id is still bound.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, Unit oOwner, Service oTarget) throws SQLException {
		// The Service target's oid fills the second placeholder. A null Service becomes -1.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(Unit oOwner, Service oTarget) throws SQLException {
		// This is the same query text and parameter order as every other overload. Only the source
		// of the two ids differs.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, Unit oOwner, UnitConnection oTarget) throws SQLException {
		// For a Unit owner and a UnitConnection target, each id is boxed into a Long for the
		// Object[] parameters.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(Unit oOwner, UnitConnection oTarget) throws SQLException {
		// A null UnitConnection target binds -1 rather than throwing.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, Domain oOwner, User oTarget) throws SQLException {
		// A Domain owner is matched by its oid in the first placeholder. The owner's type is not
		// checked.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(Domain oOwner, User oTarget) throws SQLException {
		// Owner and target are not interchangeable. Passing them the other way round queries the
		// reversed pair of ids.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Unit oTarget) throws SQLException {
		// This binds the Domain owner oid and the Unit target oid. A null on either side becomes
		// -1.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(Domain oOwner, Unit oTarget) throws SQLException {
		// A Unit target that shares an oid with a Domain gives the same count as that Domain
		// would.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Domain oTarget) throws SQLException {
		// The same Domain passed twice counts only rows whose owner id and target id both equal
		// its oid.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(Domain oOwner, Domain oTarget) throws SQLException {
		// If both Domains are null, the filter is {-1, -1}.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, Domain oOwner, DSViewServer oTarget) throws SQLException {
		// The DSViewServer target is matched by oid alone. The tzm argument only selects which
		// count call runs.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(Domain oOwner, DSViewServer oTarget) throws SQLException {
		// For a Domain owner with a DSViewServer target, a null target binds -1.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Service oTarget) throws SQLException {
		// A Service target's oid becomes the second parameter.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(Domain oOwner, Service oTarget) throws SQLException {
		// This uses the same query text as the transactional form. The two calls differ only in
		// the count overload used.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, Domain oOwner, UnitConnection oTarget) throws SQLException {
		// A UnitConnection target is boxed into a Long like every other id.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(Domain oOwner, UnitConnection oTarget) throws SQLException {
		// Null arguments are allowed. Each one is replaced by -1 before the query runs.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, User oTarget) throws SQLException {
		// A DSViewServer owner is matched by its oid in the first placeholder.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(DSViewServer oOwner, User oTarget) throws SQLException {
		// The count depends only on the two oids, not on the DSViewServer or User types.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Unit oTarget) throws SQLException {
		// This binds the DSViewServer owner oid followed by the Unit target oid.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(DSViewServer oOwner, Unit oTarget) throws SQLException {
		// A null DSViewServer owner binds -1. The Unit target's oid is still bound.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Domain oTarget) throws SQLException {
		// A Domain target is matched by oid only. A target of another type with the same oid gives
		// the same filter.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(DSViewServer oOwner, Domain oTarget) throws SQLException {
		// Argument order matters here: the DSViewServer always fills the owner placeholder.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, DSViewServer oTarget) throws SQLException {
		// The same DSViewServer given as both arguments counts rows whose owner and target ids are
		// equal to its oid.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(DSViewServer oOwner, DSViewServer oTarget) throws SQLException {
		// If both DSViewServers are null, {-1, -1} is bound.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Service oTarget) throws SQLException {
		// The Service target's oid becomes the second parameter. The transaction manager is passed
		// straight to count.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(DSViewServer oOwner, Service oTarget) throws SQLException {
		// A null Service target binds -1 and does not fail.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget) throws SQLException {
		// This binds a DSViewServer owner oid and a UnitConnection target oid, in that order.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(DSViewServer oOwner, UnitConnection oTarget) throws SQLException {
		// A UnitConnection target is reduced to its oid. Its type does not narrow the rows
		// counted.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, User oTarget) throws SQLException {
		// A UnitConnection owner fills the first placeholder with its oid.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(UnitConnection oOwner, User oTarget) throws SQLException {
		// A null UnitConnection owner binds -1. The User target is still matched by oid.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Unit oTarget) throws SQLException {
		// This binds the UnitConnection owner oid and then the Unit target oid.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(UnitConnection oOwner, Unit oTarget) throws SQLException {
		// A Unit target that shares an oid with any other target type gives the same count.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Domain oTarget) throws SQLException {
		// A Domain target's oid fills the second placeholder. A null Domain becomes -1.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(UnitConnection oOwner, Domain oTarget) throws SQLException {
		// This is the same query and parameter order as the transactional form for these types.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, DSViewServer oTarget) throws SQLException {
		// A DSViewServer target is matched by oid only. The tzm argument is passed to count as
		// given.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(UnitConnection oOwner, DSViewServer oTarget) throws SQLException {
		// If both arguments are null, this binds {-1, -1}, like every other overload without a
		// transaction manager.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Service oTarget) throws SQLException {
		// A Service target with a UnitConnection owner binds the two oids in owner-then-target
		// order.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(UnitConnection oOwner, Service oTarget) throws SQLException {
		// A null Service target becomes -1 in the second parameter.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	/**
	 * Counts the number of Settings objects matched by the given owner and target objects.
	 * @param tzm    A transaction manager
	 * @param oOwner The owner object
	 * @param oTarget The target object
	 * @return The number of Settings objects matched
	 * @throws SQLException
	 */
	static public int countByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, UnitConnection oTarget) throws SQLException {
		// The same UnitConnection passed twice counts only rows whose owner id equals their target
		// id, both being its oid.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
	}

	//*************************************************************************
	// public methods
	//*************************************************************************

	/**
	 * Counts the settings of the given owner and target.
	 */
	public static int countByOwnerAndTarget(UnitConnection oOwner,
			UnitConnection oTarget) throws SQLException
	{
		// There is no name condition here, so every setting between the two objects is counted,
		// whatever its name. A null owner or target is bound as -1 rather than null, so the
		// parameter stays a long. The count then covers only rows whose id column holds -1. For
		// example, owner oid 5 and a null target bind {5L, -1L}. This overload takes no
		// TransactionManager, so it calls the count variant without one.
		return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid() });
	}

	/**
	 * Count is used for check if settings exists or not.
	 */
	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			User oOwner, User oTarget, String szName) throws SQLException
	{
		// The placeholders are positional, so the array order must stay owner, target, name to
		// match the filter text. For example, owner oid 5, target oid 9 and name "x" bind {5L, 9L,
		// "x"}. The filter uses the field names m_lOwnerId, m_lTargetId and m_szName, so renaming
		// those fields means editing every filter string in this class. The given tzm is passed
		// through to the inherited count.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * @see countByOwnerAndTargetAndName
	 */
	public static int countByOwnerAndTargetAndName(User oOwner, User oTarget,
			String szName) throws SQLException
	{
		// This does the same count as the overload above it, but without a TransactionManager.
		// Only the id and the name go into the filter, never the Java type. So a User and a Unit
		// that share an oid count the same rows.
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * Count is used for check if settings exists or not.
	 */
	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			User oOwner, Unit oTarget, String szName) throws SQLException
	{
		// The target parameter type only selects the overload; the query text and bindings are
		// identical across all of them. Calling with a literal null owner or target fails to
		// compile as ambiguous, because several overloads accept it. Cast the null to one of the
		// owner or target types to pick one.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * @see countByOwnerAndTargetAndName
	 */
	public static int countByOwnerAndTargetAndName(User oOwner, Unit oTarget,
			String szName) throws SQLException
	{
		// A null szName is placed in the array as it is, with no -1 substitution like the ids get.
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * Count is used for check if settings exists or not.
	 */
	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			User oOwner, Domain oTarget, String szName) throws SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * @see countByOwnerAndTargetAndName
	 */
	public static int countByOwnerAndTargetAndName(User oOwner, Domain oTarget,
			String szName) throws SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * Count is used for check if settings exists or not.
	 */
	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			User oOwner, DSViewServer oTarget, String szName) throws SQLException
	{
		// A DSViewServer target is matched by its oid alone, in the same target column the other
		// target types use.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * @see countByOwnerAndTargetAndName
	 */
	public static int countByOwnerAndTargetAndName(User oOwner,
			DSViewServer oTarget, String szName) throws SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * Count is used for check if settings exists or not.
	 */
	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			User oOwner, Service oTarget, String szName) throws SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * @see countByOwnerAndTargetAndName
	 */
	public static int countByOwnerAndTargetAndName(User oOwner,
			Service oTarget, String szName) throws SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * Count is used for check if settings exists or not.
	 */
	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			User oOwner, UnitConnection oTarget, String szName) throws SQLException
	{
		// A result of 0 means no matching row was found. Callers that test for existence should
		// treat any positive value as present, since the filter is not shown to be unique.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * @see countByOwnerAndTargetAndName
	 */
	public static int countByOwnerAndTargetAndName(User oOwner,
			UnitConnection oTarget, String szName) throws SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * Count is used for check if settings exists or not.
	 */
	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			Unit oOwner, User oTarget, String szName) throws SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * @see countByOwnerAndTargetAndName
	 */
	public static int countByOwnerAndTargetAndName(Unit oOwner, User oTarget,
			String szName) throws SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * Count is used for check if settings exists or not.
	 */
	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			Unit oOwner, Unit oTarget, String szName) throws SQLException
	{
		// The owner and target may both be Unit, and nothing stops them from being the same
		// object. In that case both placeholders get the same oid, for example {7L, 7L, "x"}.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * @see countByOwnerAndTargetAndName
	 */
	public static int countByOwnerAndTargetAndName(Unit oOwner, Unit oTarget,
			String szName) throws SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * Count is used for check if settings exists or not.
	 */
	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			Unit oOwner, Domain oTarget, String szName) throws SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * @see countByOwnerAndTargetAndName
	 */
	public static int countByOwnerAndTargetAndName(Unit oOwner, Domain oTarget,
			String szName) throws SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * Count is used for check if settings exists or not.
	 */
	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			Unit oOwner, DSViewServer oTarget, String szName) throws SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * @see countByOwnerAndTargetAndName
	 */
	public static int countByOwnerAndTargetAndName(Unit oOwner,
			DSViewServer oTarget, String szName) throws SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * Count is used for check if settings exists or not.
	 */
	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			Unit oOwner, Service oTarget, String szName) throws SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * @see countByOwnerAndTargetAndName
	 */
	public static int countByOwnerAndTargetAndName(Unit oOwner,
			Service oTarget, String szName) throws SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * Count is used for check if settings exists or not.
	 */
	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			Unit oOwner, UnitConnection oTarget, String szName) throws SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * @see countByOwnerAndTargetAndName
	 */
	public static int countByOwnerAndTargetAndName(Unit oOwner,
			UnitConnection oTarget, String szName) throws SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * Count is used for check if settings exists or not.
	 */
	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			Domain oOwner, User oTarget, String szName) throws SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * @see countByOwnerAndTargetAndName
	 */
	public static int countByOwnerAndTargetAndName(Domain oOwner, User oTarget,
			String szName) throws SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * Count is used for check if settings exists or not.
	 */
	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			Domain oOwner, Unit oTarget, String szName) throws SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * @see countByOwnerAndTargetAndName
	 */
	public static int countByOwnerAndTargetAndName(Domain oOwner, Unit oTarget,
			String szName) throws SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * Count is used for check if settings exists or not.
	 */
	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			Domain oOwner, Domain oTarget, String szName) throws SQLException
	{
		// With both sides being Domain, swapping the arguments swaps the placeholders. So (a, b)
		// and (b, a) count different rows.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * @see countByOwnerAndTargetAndName
	 */
	public static int countByOwnerAndTargetAndName(Domain oOwner, Domain oTarget,
			String szName) throws SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * Count is used for check if settings exists or not.
	 */
	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			Domain oOwner, DSViewServer oTarget, String szName) throws SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * @see countByOwnerAndTargetAndName
	 */
	public static int countByOwnerAndTargetAndName(Domain oOwner,
			DSViewServer oTarget, String szName) throws SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * Count is used for check if settings exists or not.
	 */
	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			Domain oOwner, Service oTarget, String szName) throws SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * @see countByOwnerAndTargetAndName
	 */
	public static int countByOwnerAndTargetAndName(Domain oOwner,
			Service oTarget, String szName) throws SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * Count is used for check if settings exists or not.
	 */
	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			Domain oOwner, UnitConnection oTarget, String szName) throws SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * @see countByOwnerAndTargetAndName
	 */
	public static int countByOwnerAndTargetAndName(Domain oOwner,
			UnitConnection oTarget, String szName) throws SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * Count is used for check if settings exists or not.
	 */
	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			DSViewServer oOwner, User oTarget, String szName) throws SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * @see countByOwnerAndTargetAndName
	 */
	public static int countByOwnerAndTargetAndName(DSViewServer oOwner,
			User oTarget, String szName) throws SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * Count is used for check if settings exists or not.
	 */
	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			DSViewServer oOwner, Unit oTarget, String szName) throws SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * @see countByOwnerAndTargetAndName
	 */
	public static int countByOwnerAndTargetAndName(DSViewServer oOwner,
			Unit oTarget, String szName) throws SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * Count is used for check if settings exists or not.
	 */
	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			DSViewServer oOwner, Domain oTarget, String szName) throws SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * @see countByOwnerAndTargetAndName
	 */
	public static int countByOwnerAndTargetAndName(DSViewServer oOwner,
			Domain oTarget, String szName) throws SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * Count is used for check if settings exists or not.
	 */
	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			DSViewServer oOwner, DSViewServer oTarget, String szName) throws SQLException
	{
		// When the owner and target are both DSViewServer, passing null for either binds -1, just
		// as for the other types.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * @see countByOwnerAndTargetAndName
	 */
	public static int countByOwnerAndTargetAndName(DSViewServer oOwner,
			DSViewServer oTarget, String szName) throws SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * Count is used for check if settings exists or not.
	 */
	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			DSViewServer oOwner, Service oTarget, String szName) throws SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * @see countByOwnerAndTargetAndName
	 */
	public static int countByOwnerAndTargetAndName(DSViewServer oOwner,
			Service oTarget, String szName) throws SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * Count is used for check if settings exists or not.
	 */
	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			DSViewServer oOwner, UnitConnection oTarget, String szName) throws SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * @see countByOwnerAndTargetAndName
	 */
	public static int countByOwnerAndTargetAndName(DSViewServer oOwner,
			UnitConnection oTarget, String szName) throws SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * Count is used for check if settings exists or not.
	 */
	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			UnitConnection oOwner, User oTarget, String szName) throws SQLException
	{
		// A UnitConnection can be the owner here. The no-name count at the top of the class uses
		// UnitConnection for both sides.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * @see countByOwnerAndTargetAndName
	 */
	public static int countByOwnerAndTargetAndName(UnitConnection oOwner,
			User oTarget, String szName) throws SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	/**
	 * Count is used for check if settings exists or not.
	 */
	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			UnitConnection oOwner, Unit oTarget, String szName) throws SQLException
	{
		// The owner is bound first and the target second. The placeholder order must stay aligned
		// with the filter if either one changes.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
				oTarget == null ? -1L : oTarget.getOid(), szName });
	}

	// ----------------------------------------------------------------------
	// public static methods
	// ----------------------------------------------------------------------


	public static int countByOwnerAndTargetAndName(UnitConnection oOwner,
			Unit oTarget, String szName) throws SQLException
	{
		// Each null argument is bound as -1, so the count covers only rows stored with that id.
		// The three values are bound in the order owner, target, name, matching the placeholders
		// in the filter.
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
				new Object[] {
						new Long((oOwner == null ? -1 : oOwner.getOid())),
						new Long((oTarget == null ? -1 : oTarget.getOid())),
						szName });
	}

	/**
	 * Same query as the overload without a transaction manager, but counted through the caller's
	 * transaction manager.
	 */
	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			UnitConnection oOwner, Domain oTarget, String szName) throws SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
				new Object[] {
						new Long((oOwner == null ? -1 : oOwner.getOid())),
						new Long((oTarget == null ? -1 : oTarget.getOid())),
						szName });
	}

	public static int countByOwnerAndTargetAndName(UnitConnection oOwner,
			Domain oTarget, String szName) throws SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
				new Object[] {
						new Long((oOwner == null ? -1 : oOwner.getOid())),
						new Long((oTarget == null ? -1 : oTarget.getOid())),
						szName });
	}

	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			UnitConnection oOwner, DSViewServer oTarget, String szName) throws SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
				new Object[] {
						new Long((oOwner == null ? -1 : oOwner.getOid())),
						new Long((oTarget == null ? -1 : oTarget.getOid())),
						szName });
	}

	public static int countByOwnerAndTargetAndName(UnitConnection oOwner,
			DSViewServer oTarget, String szName) throws SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
				new Object[] {
						new Long((oOwner == null ? -1 : oOwner.getOid())),
						new Long((oTarget == null ? -1 : oTarget.getOid())),
						szName });
	}

	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			UnitConnection oOwner, Service oTarget, String szName) throws SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
				new Object[] {
						new Long((oOwner == null ? -1 : oOwner.getOid())),
						new Long((oTarget == null ? -1 : oTarget.getOid())),
						szName });
	}

	public static int countByOwnerAndTargetAndName(UnitConnection oOwner,
			Service oTarget, String szName) throws SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
				new Object[] {
						new Long((oOwner == null ? -1 : oOwner.getOid())),
						new Long((oTarget == null ? -1 : oTarget.getOid())),
						szName });
	}

	public static int countByOwnerAndTargetAndName(TransactionManager tzm,
			UnitConnection oOwner, UnitConnection oTarget, String szName) throws SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
				new Object[] {
						new Long((oOwner == null ? -1 : oOwner.getOid())),
						new Long((oTarget == null ? -1 : oTarget.getOid())),
						szName });
	}

	public static int countByOwnerAndTargetAndName(UnitConnection oOwner,
			UnitConnection oTarget, String szName) throws SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
				new Object[] {
						new Long((oOwner == null ? -1 : oOwner.getOid())),
						new Long((oTarget == null ? -1 : oTarget.getOid())),
						szName });
	}

	/**
	 * Returns a count of <code>Settings</code> beans where the
	 * target OID value matches the given value.
	 */
	public static int countByTarget(TransactionManager tzm, User oTarget)
			throws SQLException
	{
		// A null target is counted as target id -1. It does not count all settings.
		return count(tzm, "m_lTargetId = ?",
				new Object[] { new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Returns a count of <code>Settings</code> beans where the
	 * target OID value matches the given value.
	 */
	public static int countByTarget(User oTarget) throws SQLException
	{
		// This overload passes no transaction manager to count. The variant taking tzm runs the
		// same query through the caller's transaction instead.
		return count("m_lTargetId = ?",
				new Object[] { new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Returns a count of <code>Settings</code> beans where the
	 * target OID value matches the given value.
	 */
	public static int countByTarget(TransactionManager tzm, Unit oTarget)
			throws SQLException
	{
		return count(tzm, "m_lTargetId = ?",
				new Object[] { new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Returns a count of <code>Settings</code> beans where the
	 * target OID value matches the given value.
	 */
	public static int countByTarget(Unit oTarget) throws SQLException
	{
		return count("m_lTargetId = ?",
				new Object[] { new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Returns a count of <code>Settings</code> beans where the
	 * target OID value matches the given value.
	 */
	public static int countByTarget(TransactionManager tzm, Domain oTarget)
			throws SQLException
	{
		return count(tzm, "m_lTargetId = ?",
				new Object[] { new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Returns a count of <code>Settings</code> beans where the
	 * target OID value matches the given value.
	 */
	public static int countByTarget(Domain oTarget) throws SQLException
	{
		return count("m_lTargetId = ?",
				new Object[] { new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Returns a count of <code>Settings</code> beans where the
	 * target OID value matches the given value.
	 */
	public static int countByTarget(TransactionManager tzm, DSViewServer oTarget)
			throws SQLException
	{
		return count(tzm, "m_lTargetId = ?",
				new Object[] { new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Returns a count of <code>Settings</code> beans where the
	 * target OID value matches the given value.
	 */
	public static int countByTarget(DSViewServer oTarget) throws SQLException
	{
		return count("m_lTargetId = ?",
				new Object[] { new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Returns a count of <code>Settings</code> beans where the
	 * target OID value matches the given value.
	 */
	public static int countByTarget(TransactionManager tzm, Service oTarget)
			throws SQLException
	{
		return count(tzm, "m_lTargetId = ?",
				new Object[] { new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Returns a count of <code>Settings</code> beans where the
	 * target OID value matches the given value.
	 */
	public static int countByTarget(Service oTarget) throws SQLException
	{
		return count("m_lTargetId = ?",
				new Object[] { new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Returns a count of <code>Settings</code> beans where the
	 * target OID value matches the given value.
	 */
	public static int countByTarget(TransactionManager tzm, UnitConnection oTarget)
			throws SQLException
	{
		return count(tzm, "m_lTargetId = ?",
				new Object[] { new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Returns a count of <code>Settings</code> beans where the
	 * target OID value matches the given value.
	 */
	public static int countByTarget(UnitConnection oTarget) throws SQLException
	{
		return count("m_lTargetId = ?",
				new Object[] { new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Delete the <code>Settings</code> with the specified OID.
	 *
	 * @param lOid the OID of the <code>Settings</code> to delete.
	 */
	public static int delete(long lOid) throws SQLException
	{
		// Runs the delete in its own tranz transaction. Any failure, including one from begin,
		// marks the transaction rollback-only before it is rethrown.
		try
		{
			tranz.begin();
			return delete(tranz, lOid);
		}
		catch (Exception ex)
		{
			tranz.setRollbackOnly();
			// SQLExceptions pass through untouched. Anything else, including unchecked exceptions,
			// is wrapped so that the message carries the OID that was being deleted.
			if (ex instanceof SQLException)
				throw ((SQLException)ex);
			else
				throw new SQLException("Error delete OID: { " + lOid + " } "
						+ ex.getMessage(), ex);
		}
		finally
		{
			// This runs on success and failure alike. It runs after the return value has been
			// computed, so the delete has already happened within the transaction when end is
			// called.
			tranz.end();
		}
	}

	/**
	 * Delete the <code>Settings</code> with the specified OID.
	 *
	 * @param tzm transaction manager to use for this operation.
	 * @param lOid the OID of the object to find.
	 */
	public static int delete(TransactionManager tzm, long lOid) throws SQLException
	{
		// When no bean has this OID, nothing is deleted and 0 is returned instead of an error.
		Settings dbBean = find(tzm, lOid);
		if (dbBean != null)
			return dbBean.delete(tzm);
		return 0;
	}

	/**
	 * Delete <code>Settings</code> beans from the database matching the
	 * given filter criteria.
	 */
	public static int deleteAll(String szWhere, Object oVars) throws SQLException
	{
		// Same transaction handling as delete(long). Rollback-only is set on any failure, and
		// non-SQL exceptions are wrapped with the original message.
		try
		{
			tranz.begin();
			return deleteAll(tranz, szWhere, oVars);
		}
		catch (Exception ex)
		{
			tranz.setRollbackOnly();
			if (ex instanceof SQLException)
				throw ((SQLException)ex);
			else
				throw new SQLException("Error deleteAll:: " + ex.getMessage(), ex);
		}
		finally
		{
			tranz.end();
		}
	}

	/**
	 * Delete <code>Settings</code> beans from the database matching the
	 * given filter criteria.
	 */
	public static int deleteAll(TransactionManager tzm, String szWhere, Object oVars)
			throws SQLException
	{
		// The filter is built once, outside the retry loop, so its count carries over between
		// attempts. The returned total therefore includes beans deleted in a pass that later
		// failed with ZZF19 and was retried.
		DeletionFilter df = new DeletionFilter(tzm);

		// There is no limit on attempts. The lookup is rerun with the same filter for as long as
		// findAll keeps failing with SQL state ZZF19 outside an open transaction. Any other
		// SQLException, and any unchecked
		// exception, leaves the loop at once.
		while (true)
		{
			try
			{
				findAll(tzm, szWhere, oVars, df);
				break;
			}
			catch (SQLException sqle)
			{
				// retry the lookup while the error has SQL state ZZF19,
				// rethrow anything else
				if (!"ZZF19".equals(sqle.getSQLState()) || tzm.getRefNO() > 0)
					throw sqle;
			}
		}

		// This is the number of beans whose delete returned normally across all passes, not a row
		// count reported by the database.
		return df.getCount();
	}

	/**
	 * Delete all <code>Settings</code> beans from the database.
	 */
	public static int deleteAll(TransactionManager tzm) throws SQLException
	{
		// Passes a null filter and null values, so findAll is given no condition to restrict the
		// beans it visits.
		return deleteAll(tzm, null, null);
	}

	/**
	 * Delete all <code>Settings</code> beans from the database.
	 */
	public static int deleteAll() throws SQLException
	{
		// Two nulls resolve to deleteAll(String, Object), so this runs inside its own tranz
		// transaction. A null filter with null values passes no condition to findAll.
		return deleteAll(null, null);
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the specified
	 * foreign key table OID value.
	 *
	 * @param lForeignOid the owner OID value.
	 */
	public static int deleteAllByOwnerId(TransactionManager tzm, long lForeignOid)
			throws SQLException
	{
		// Binds the owner OID as a single Long rather than inside an Object array, unlike
		// deleteAllByOwner. deleteAll hands either form to findAll unchanged.
		return deleteAll(tzm, "m_lOwnerId = ?", new Long(lForeignOid));
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the specified
	 * foreign key table OID value.
	 *
	 * @param lForeignOid the owner OID value.
	 */
	public static int deleteAllByOwnerId(long lForeignOid) throws SQLException
	{
		// Runs through deleteAll(String, Object), so the deletion gets its own tranz transaction
		// and retry handling.
		return deleteAll("m_lOwnerId = ?", new Long(lForeignOid));
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the specified
	 * target OID value.
	 */
	public static int deleteAllByTargetId(TransactionManager tzm, long lForeignOid)
			throws SQLException
	{
		// The target OID is bound as a single Long, the same form deleteAllByOwnerId uses.
		return deleteAll(tzm, "m_lTargetId = ?", new Long(lForeignOid));
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the specified
	 * target OID value.
	 */
	public static int deleteAllByTargetId(long lForeignOid) throws SQLException
	{
		return deleteAll("m_lTargetId = ?", new Long(lForeignOid));
	}

	/**
	 * Delete all of the <code>Settings</code> objects owned by the
	 * given object.
	 */
	public static int deleteAllByOwner(TransactionManager tzm, User oOwner)
			throws SQLException
	{
		// A null owner is bound as -1, not as a wildcard. Only settings whose owner id is -1 are
		// deleted, so passing null never deletes every owner's settings.
		return deleteAll(tzm, "m_lOwnerId = ?",
				new Object[] { new Long((oOwner == null ? -1 : oOwner.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects owned by the
	 * given object.
	 */
	public static int deleteAllByOwner(User oOwner) throws SQLException
	{
		// A null owner is bound as -1 and matches only rows stored with that owner id.
		return deleteAll("m_lOwnerId = ?",
				new Object[] { new Long((oOwner == null ? -1 : oOwner.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects owned by the
	 * given object.
	 */
	public static int deleteAllByOwner(TransactionManager tzm, Unit oOwner)
			throws SQLException
	{
		return deleteAll(tzm, "m_lOwnerId = ?",
				new Object[] { new Long((oOwner == null ? -1 : oOwner.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects owned by the
	 * given object.
	 */
	public static int deleteAllByOwner(Unit oOwner) throws SQLException
	{
		return deleteAll("m_lOwnerId = ?",
				new Object[] { new Long((oOwner == null ? -1 : oOwner.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects owned by the
	 * given object.
	 */
	public static int deleteAllByOwner(TransactionManager tzm, Domain oOwner)
			throws SQLException
	{
		return deleteAll(tzm, "m_lOwnerId = ?",
				new Object[] { new Long((oOwner == null ? -1 : oOwner.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects owned by the
	 * given object.
	 */
	public static int deleteAllByOwner(Domain oOwner) throws SQLException
	{
		return deleteAll("m_lOwnerId = ?",
				new Object[] { new Long((oOwner == null ? -1 : oOwner.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects owned by the
	 * given object.
	 */
	public static int deleteAllByOwner(TransactionManager tzm, DSViewServer oOwner)
			throws SQLException
	{
		return deleteAll(tzm, "m_lOwnerId = ?",
				new Object[] { new Long((oOwner == null ? -1 : oOwner.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects owned by the
	 * given object.
	 */
	public static int deleteAllByOwner(DSViewServer oOwner) throws SQLException
	{
		return deleteAll("m_lOwnerId = ?",
				new Object[] { new Long((oOwner == null ? -1 : oOwner.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects owned by the
	 * given object.
	 */
	public static int deleteAllByOwner(TransactionManager tzm, UnitConnection oOwner)
			throws SQLException
	{
		return deleteAll(tzm, "m_lOwnerId = ?",
				new Object[] { new Long((oOwner == null ? -1 : oOwner.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects owned by the
	 * given object.
	 */
	public static int deleteAllByOwner(UnitConnection oOwner) throws SQLException
	{
		return deleteAll("m_lOwnerId = ?",
				new Object[] { new Long((oOwner == null ? -1 : oOwner.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the given
	 * owner and target.
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, User oOwner,
			User oTarget) throws SQLException
	{
		// Both ids must match. Each null argument is bound as -1, so a null owner or target
		// narrows the match to the -1 id rather than widening it.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long((oOwner == null ? -1 : oOwner.getOid())),
				new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the given
	 * owner and target.
	 */
	public static int deleteAllByOwnerAndTarget(User oOwner, User oTarget) throws SQLException
	{
		// Runs in its own tranz transaction. A null owner or target is bound as -1.
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long((oOwner == null ? -1 : oOwner.getOid())),
				new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the given
	 * owner and target.
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, User oOwner,
			Unit oTarget) throws SQLException
	{
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long((oOwner == null ? -1 : oOwner.getOid())),
				new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the given
	 * owner and target.
	 */
	public static int deleteAllByOwnerAndTarget(User oOwner, Unit oTarget) throws SQLException
	{
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long((oOwner == null ? -1 : oOwner.getOid())),
				new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the given
	 * owner and target.
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, User oOwner,
			Domain oTarget) throws SQLException
	{
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long((oOwner == null ? -1 : oOwner.getOid())),
				new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the given
	 * owner and target.
	 */
	public static int deleteAllByOwnerAndTarget(User oOwner, Domain oTarget) throws SQLException
	{
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long((oOwner == null ? -1 : oOwner.getOid())),
				new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the given
	 * owner and target.
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, User oOwner,
			DSViewServer oTarget) throws SQLException
	{
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long((oOwner == null ? -1 : oOwner.getOid())),
				new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the given
	 * owner and target.
	 */
	public static int deleteAllByOwnerAndTarget(User oOwner, DSViewServer oTarget)
			throws SQLException
	{
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long((oOwner == null ? -1 : oOwner.getOid())),
				new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the given
	 * owner and target.
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, User oOwner,
			Service oTarget) throws SQLException
	{
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long((oOwner == null ? -1 : oOwner.getOid())),
				new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the given
	 * owner and target.
	 */
	public static int deleteAllByOwnerAndTarget(User oOwner, Service oTarget)
			throws SQLException
	{
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long((oOwner == null ? -1 : oOwner.getOid())),
				new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the given
	 * owner and target.
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, User oOwner,
			UnitConnection oTarget) throws SQLException
	{
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long((oOwner == null ? -1 : oOwner.getOid())),
				new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the given
	 * owner and target.
	 */
	public static int deleteAllByOwnerAndTarget(User oOwner, UnitConnection oTarget)
			throws SQLException
	{
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long((oOwner == null ? -1 : oOwner.getOid())),
				new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the given
	 * owner and target.
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Unit oOwner,
			User oTarget) throws SQLException
	{
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long((oOwner == null ? -1 : oOwner.getOid())),
				new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the given
	 * owner and target.
	 */
	public static int deleteAllByOwnerAndTarget(Unit oOwner, User oTarget) throws SQLException
	{
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long((oOwner == null ? -1 : oOwner.getOid())),
				new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the given
	 * owner and target.
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Unit oOwner,
			Unit oTarget) throws SQLException
	{
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long((oOwner == null ? -1 : oOwner.getOid())),
				new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the given
	 * owner and target.
	 */
	public static int deleteAllByOwnerAndTarget(Unit oOwner, Unit oTarget) throws SQLException
	{
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long((oOwner == null ? -1 : oOwner.getOid())),
				new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the given
	 * owner and target.
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Unit oOwner,
			Domain oTarget) throws SQLException
	{
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long((oOwner == null ? -1 : oOwner.getOid())),
				new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the given
	 * owner and target.
	 */
	public static int deleteAllByOwnerAndTarget(Unit oOwner, Domain oTarget)
			throws SQLException
	{
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long((oOwner == null ? -1 : oOwner.getOid())),
				new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the given
	 * owner and target.
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Unit oOwner,
			DSViewServer oTarget) throws SQLException
	{
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long((oOwner == null ? -1 : oOwner.getOid())),
				new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the given
	 * owner and target.
	 */
	public static int deleteAllByOwnerAndTarget(Unit oOwner, DSViewServer oTarget)
			throws SQLException
	{
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long((oOwner == null ? -1 : oOwner.getOid())),
				new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the given
	 * owner and target.
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Unit oOwner,
			Service oTarget) throws SQLException
	{
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long((oOwner == null ? -1 : oOwner.getOid())),
				new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the given
	 * owner and target.
	 */
	public static int deleteAllByOwnerAndTarget(Unit oOwner, Service oTarget)
			throws SQLException
	{
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long((oOwner == null ? -1 : oOwner.getOid())),
				new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the given
	 * owner and target.
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Unit oOwner,
			UnitConnection oTarget) throws SQLException
	{
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long((oOwner == null ? -1 : oOwner.getOid())),
				new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the given
	 * owner and target.
	 */
	public static int deleteAllByOwnerAndTarget(Unit oOwner, UnitConnection oTarget)
			throws SQLException
	{
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long((oOwner == null ? -1 : oOwner.getOid())),
				new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	/**
	 * Delete all of the <code>Settings</code> objects with the given
	 * owner and target.
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner,
			User oTarget) throws SQLException
	{
		// Owner is bound first and target second, matching the order of the placeholders in the
		// filter.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long((oOwner == null ? -1 : oOwner.getOid())),
				new Long((oTarget == null ? -1 : oTarget.getOid())) });
	}

	// generic persistence

	 public static int deleteAllByOwnerAndTarget(Domain oOwner, User oTarget) throws SQLException
		{ return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	// Variants that take a TransactionManager pass it to deleteAll as its first argument, and
	// their twins without one call deleteAll with only the clause and values. Both return the int
	// from deleteAll unchanged.
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Unit oTarget) throws SQLException
	   { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	// A null owner or target is not a wildcard. It is bound as -1, and with AND both columns must
	// still match, so the call removes only rows that hold -1 in that column.
	public static int deleteAllByOwnerAndTarget(Domain oOwner, Unit oTarget) throws SQLException
	   { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	// Field names in these clauses are plain text, so renaming m_lOwnerId, m_lTargetId or
	// m_szName is not caught by the compiler. Every string here has to be changed along with the
	// field.
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Domain oTarget) throws SQLException
	   { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	// The argument array must follow the placeholders: owner id first, target id second. Domain
	// and DSViewServer have overloads in both orders, so swapped arguments still compile but
	// delete the reverse relation.
	public static int deleteAllByOwnerAndTarget(Domain oOwner, Domain oTarget) throws SQLException
	   { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	// Whatever the argument's type, the owner id goes into m_lOwnerId and the target id into
	// m_lTargetId. A Domain with oid 7 and a DSViewServer with oid 7 both bind the value 7. The
	// parameter type only chooses the overload; nothing in the clause records which kind of
	// object the id came from.
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, DSViewServer oTarget) throws SQLException
	   { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	public static int deleteAllByOwnerAndTarget(Domain oOwner, DSViewServer oTarget) throws SQLException
	   { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Service oTarget) throws SQLException
	   { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	public static int deleteAllByOwnerAndTarget(Domain oOwner, Service oTarget) throws SQLException
	   { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, UnitConnection oTarget) throws SQLException
	   { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	public static int deleteAllByOwnerAndTarget(Domain oOwner, UnitConnection oTarget) throws SQLException
	   { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	// Same clause and the same null-to -1 rule as the Domain-owned overloads; only the declared
	// owner type differs.
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, User oTarget) throws SQLException
	   { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	public static int deleteAllByOwnerAndTarget(DSViewServer oOwner, User oTarget) throws SQLException
	   { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Unit oTarget) throws SQLException
	   { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	public static int deleteAllByOwnerAndTarget(DSViewServer oOwner, Unit oTarget) throws SQLException
	   { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Domain oTarget) throws SQLException
	   { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	public static int deleteAllByOwnerAndTarget(DSViewServer oOwner, Domain oTarget) throws SQLException
	   { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	// Owner and target may be the same DSViewServer. Both placeholders then get the same oid, and
	// only rows pointing from that server to itself match.
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, DSViewServer oTarget) throws SQLException
	   { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	public static int deleteAllByOwnerAndTarget(DSViewServer oOwner, DSViewServer oTarget) throws SQLException
	   { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Service oTarget) throws SQLException
	   { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	public static int deleteAllByOwnerAndTarget(DSViewServer oOwner, Service oTarget) throws SQLException
	   { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget) throws SQLException
	   { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	public static int deleteAllByOwnerAndTarget(DSViewServer oOwner, UnitConnection oTarget) throws SQLException
	   { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	// UnitConnection owners follow the same rule. Each of the two ids is bound separately, so
	// passing one object as both owner and target matches only rows where both columns hold its
	// oid.
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, User oTarget) throws SQLException
	   { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	public static int deleteAllByOwnerAndTarget(UnitConnection oOwner, User oTarget) throws SQLException
	   { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Unit oTarget) throws SQLException
	   { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	public static int deleteAllByOwnerAndTarget(UnitConnection oOwner, Unit oTarget) throws SQLException
	   { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Domain oTarget) throws SQLException
	   { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	public static int deleteAllByOwnerAndTarget(UnitConnection oOwner, Domain oTarget) throws SQLException
	   { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, DSViewServer oTarget) throws SQLException
	   { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	public static int deleteAllByOwnerAndTarget(UnitConnection oOwner, DSViewServer oTarget) throws SQLException
	   { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Service oTarget) throws SQLException
	   { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	public static int deleteAllByOwnerAndTarget(UnitConnection oOwner, Service oTarget) throws SQLException
	   { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	// Same as the DSViewServer case above. A single UnitConnection passed twice matches only rows
	// whose owner and target columns both hold its oid.
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, UnitConnection oTarget) throws SQLException
	   { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	public static int deleteAllByOwnerAndTarget(UnitConnection oOwner, UnitConnection oTarget) throws SQLException
	   { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	// Adds the name as a third condition, and all three must match, so rows with the same owner
	// and target but another name are kept. szName is bound as given. A null name is compared
	// with '=', which under SQL rules is never true, so it does not select rows whose name is
	// null.
	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, User oTarget, String szName) throws SQLException
	   { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }

	// Name matching uses '=' with no wildcard, so a '%' or '_' in szName is compared as an
	// ordinary character.
	public static int deleteAllByOwnerAndTargetAndName(User oOwner, User oTarget, String szName) throws SQLException
	   { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }

	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Unit oTarget, String szName) throws SQLException
	   { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }

	public static int deleteAllByOwnerAndTargetAndName(User oOwner, Unit oTarget, String szName) throws SQLException
	   { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }

	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Domain oTarget, String szName) throws SQLException
	   { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }

	public static int deleteAllByOwnerAndTargetAndName(User oOwner, Domain oTarget, String szName) throws SQLException
	   { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }

	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, DSViewServer oTarget, String szName) throws SQLException
	   { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }

	public static int deleteAllByOwnerAndTargetAndName(User oOwner, DSViewServer oTarget, String szName) throws SQLException
	   { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }

	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Service oTarget, String szName) throws SQLException
	   { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }

	public static int deleteAllByOwnerAndTargetAndName(User oOwner, Service oTarget, String szName) throws SQLException
	   { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }

	// A UnitConnection target is filtered by its oid alone, like every other target type in this
	// class.
	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, UnitConnection oTarget, String szName) throws SQLException
	   { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }

	public static int deleteAllByOwnerAndTargetAndName(User oOwner, UnitConnection oTarget, String szName) throws SQLException
	   { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }

	// Unit-owned name deletes use the same three-part clause. The owner and target ids still fall
	// back to -1 when null, but szName has no fallback.
	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, User oTarget, String szName) throws SQLException
	   { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }

	public static int deleteAllByOwnerAndTargetAndName(Unit oOwner, User oTarget, String szName) throws SQLException
	   { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }

	// With a null szName, this overload matches nothing, even when owner and target are given,
	// because the name condition is never true.
	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, Unit oTarget, String szName) throws SQLException
	   { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }

	public static int deleteAllByOwnerAndTargetAndName(Unit oOwner, Unit oTarget, String szName) throws SQLException
	   { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }

	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, Domain oTarget, String szName) throws SQLException
	   { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }

	public static int deleteAllByOwnerAndTargetAndName(Unit oOwner, Domain oTarget, String szName) throws SQLException
	   { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }

	/**
	 * Deletes the settings rows whose owner id, target id and name all equal the given values,
	 * using the caller's TransactionManager. Every owner and target pairing below has two copies:
	 * one passes a TransactionManager straight to deleteAll and one does not. The bodies are
	 * otherwise identical, so a change to the condition or to how ids are derived has to be
	 * repeated in every copy. A Unit owner is offered only with DSViewServer, Service and
	 * UnitConnection targets.
	 */
	public static int deleteAllByOwnerAndTargetAndName(
		TransactionManager tzm, Unit oOwner, DSViewServer oTarget, String szName)
		throws SQLException
	{
		// Values are bound to the ? marks by position, so the array order (owner id, target id,
		// name) must match the order in the condition. The field names live inside a string, so
		// renaming m_lOwnerId, m_lTargetId or m_szName is not caught at compile time. For example,
		// a null owner, a target whose oid is 42 and the name "x" bind {-1L, 42L, "x"}. That
		// removes only rows stored with owner id -1, target id 42 and name "x". A null never
		// widens the match to every owner or target.
		return deleteAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	/**
	 * Same condition and bindings as the overload above, but deleteAll is called without a
	 * TransactionManager.
	 */
	public static int deleteAllByOwnerAndTargetAndName(
		Unit oOwner, DSViewServer oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		TransactionManager tzm, Unit oOwner, Service oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		Unit oOwner, Service oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		TransactionManager tzm, Unit oOwner, UnitConnection oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		Unit oOwner, UnitConnection oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	/**
	 * From here the owner is a Domain. The condition string names no owner or target type, so
	 * judged by this string alone, only the numeric ids and the name decide which rows match. A
	 * Domain owner and a Unit owner with equal oids give the same bindings.
	 */
	public static int deleteAllByOwnerAndTargetAndName(
		TransactionManager tzm, Domain oOwner, User oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	/**
	 * Same as the Domain/User overload above, without a TransactionManager.
	 */
	public static int deleteAllByOwnerAndTargetAndName(
		Domain oOwner, User oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		TransactionManager tzm, Domain oOwner, Unit oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		Domain oOwner, Unit oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		TransactionManager tzm, Domain oOwner, Domain oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		Domain oOwner, Domain oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		TransactionManager tzm, Domain oOwner, DSViewServer oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		Domain oOwner, DSViewServer oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		TransactionManager tzm, Domain oOwner, Service oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		Domain oOwner, Service oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		TransactionManager tzm, Domain oOwner, UnitConnection oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		Domain oOwner, UnitConnection oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	/**
	 * From here the owner is a DSViewServer, paired with all six target types. The condition and
	 * the null-to -1 mapping are unchanged.
	 */
	public static int deleteAllByOwnerAndTargetAndName(
		TransactionManager tzm, DSViewServer oOwner, User oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		DSViewServer oOwner, User oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		TransactionManager tzm, DSViewServer oOwner, Unit oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		DSViewServer oOwner, Unit oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		TransactionManager tzm, DSViewServer oOwner, Domain oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		DSViewServer oOwner, Domain oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		TransactionManager tzm, DSViewServer oOwner, DSViewServer oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		DSViewServer oOwner, DSViewServer oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		TransactionManager tzm, DSViewServer oOwner, Service oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		DSViewServer oOwner, Service oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		DSViewServer oOwner, UnitConnection oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	/**
	 * From here the owner is a UnitConnection, again paired with all six target types and using
	 * the same three-placeholder condition.
	 */
	public static int deleteAllByOwnerAndTargetAndName(
		TransactionManager tzm, UnitConnection oOwner, User oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		UnitConnection oOwner, User oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		TransactionManager tzm, UnitConnection oOwner, Unit oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		UnitConnection oOwner, Unit oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		TransactionManager tzm, UnitConnection oOwner, Domain oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		UnitConnection oOwner, Domain oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		TransactionManager tzm, UnitConnection oOwner, DSViewServer oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		UnitConnection oOwner, DSViewServer oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		TransactionManager tzm, UnitConnection oOwner, Service oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		UnitConnection oOwner, Service oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	/**
	 * With the same type as owner and target, passing one object for both binds its oid twice. For
	 * example, oid 5 with name "n" gives {5L, 5L, "n"}.
	 */
	public static int deleteAllByOwnerAndTargetAndName(
		TransactionManager tzm, UnitConnection oOwner, UnitConnection oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	public static int deleteAllByOwnerAndTargetAndName(
		UnitConnection oOwner, UnitConnection oTarget, String szName)
		throws SQLException
	{
		return deleteAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
	}

	/**
	 * Deletes every settings row whose target id equals the User's oid, whatever its owner or
	 * name, using the caller's TransactionManager. A null User binds -1, so only rows stored with
	 * target id -1 match. For example, a User with oid 7 binds {7L}.
	 */
	public static int deleteAllByTarget(TransactionManager tzm, User oTarget) throws SQLException
	{
		// The condition has one placeholder, so the array holds exactly one value: the target id
		// as a Long.
		return deleteAll(
			tzm, "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}

	/**
	 * Same as the overload above, but deleteAll is called without a TransactionManager.
	 */
	public static int deleteAllByTarget(User oTarget) throws SQLException
	{
		return deleteAll(
			"m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}

	/**
	 * Same target-only delete for a Unit. The owner column is not part of this condition, so rows
	 * for every owner of that target id are removed.
	 */
	public static int deleteAllByTarget(TransactionManager tzm, Unit oTarget) throws SQLException
	{
		return deleteAll(
			tzm, "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}

	public static int deleteAllByTarget(Unit oTarget) throws SQLException
	{
		return deleteAll(
			"m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}

	/**
	 * Same target-only delete for a Domain. The condition names no type, so from this string alone
	 * a Domain oid is matched exactly like a Unit or User oid of the same value.
	 */
	public static int deleteAllByTarget(TransactionManager tzm, Domain oTarget) throws SQLException
	{
		return deleteAll(
			tzm, "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}

	public static int deleteAllByTarget(Domain oTarget) throws SQLException
	{
		return deleteAll(
			"m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}

	/**
	 * Same target-only delete for a DSViewServer. Passing a TransactionManager keeps the delete
	 * with the caller's other work on that manager.
	 */
	public static int deleteAllByTarget(TransactionManager tzm, DSViewServer oTarget) throws SQLException
	{
		return deleteAll(
			tzm, "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}

	public static int deleteAllByTarget(DSViewServer oTarget) throws SQLException
	{
		return deleteAll(
			"m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}

	/**
	 * Same target-only delete for a Service, with the same null-to -1 mapping.
	 */
	public static int deleteAllByTarget(TransactionManager tzm, Service oTarget) throws SQLException
	{
		return deleteAll(
			tzm, "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}

	public static int deleteAllByTarget(Service oTarget) throws SQLException
	{
		return deleteAll(
			"m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}

	/**
	 * Same target-only delete for a UnitConnection. Among these methods there is no owner-only
	 * counterpart, so removing settings by owner alone is not offered here.
	 */
	public static int deleteAllByTarget(TransactionManager tzm, UnitConnection oTarget) throws SQLException
	{
		return deleteAll(
			tzm, "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}

	public static int deleteAllByTarget(UnitConnection oTarget) throws SQLException
	{
		return deleteAll(
			"m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}

	/**
	 * This method should be invoked by the service implementation. This should be invoked in particular when a change to the model is happened.
	 * @param szEvent
	 * @param modelBean
	 */
	public static void invalidate(CRUDEventType szEvent, DbBean modelBean){

		Settings mSettingsbean = (Settings) modelBean;
		if(mSettingsbean.transaction==null){
			mSettingsbean.transaction = GlobalInjectService.getService(TransactionManager.class);
		}

		Settings previousBean = m_lhmPKCache.get(mSettingsbean.getOid());

		switch (dbEvent)
		{
			// The caches are kept only while the last DB event was PerformReload or Initialized.
			// In any other state, only the parent caches and listeners below are updated.
			case PerformReload:
			case Initialized:
				if (mSettingsbean == null)
					break;

				long lOid = mSettingsbean.getOid();
				// Beans without an assigned oid are never cached.
				if (lOid == -1)
					break;

				switch(szEvent){
					case INSERT:

						m_lhmPKCache.put(lOid, mSettingsbean);
						m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);

						List ls = m_lhmFKOwnerCache.get(mSettingsbean.getOwnerId());
						if(ls != null){
							// Equality is by oid, so this swaps any older instance of the same
							// setting for the new one. The owner list keeps one entry per oid.
							ls.remove(mSettingsbean);
							ls.add(mSettingsbean);
						}
						else{
							ls = new ArrayList(2);
							ls.add(mSettingsbean);
							m_lhmFKOwnerCache.put(mSettingsbean.getOwnerId(), ls);
						}
						break;

					case UPDATE:
						// The entry is removed and put again so the PK cache holds the new
						// instance before the find cache is told of the change.
						m_lhmPKCache.remove(lOid);
						m_lhmPKCache.put(lOid, mSettingsbean);
						m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
							if(previousBean != null && previousBean.getOwnerId() != mSettingsbean.getOwnerId()){
								ls = m_lhmFKOwnerCache.get(previousBean.getOwnerId());
								if(ls != null)
									ls.remove(mSettingsbean);
							}

							ls = m_lhmFKOwnerCache.get(mSettingsbean.getOwnerId());
							if(ls != null){
								ls.remove(mSettingsbean);
								ls.add(mSettingsbean);
							}
							else{
								// An update for an owner with no list only logs. No list is
								// created here.
								Trace.logError("Settings:invalidate", "Update hashmap error");
							}

						break;

					case DELETE:
						// Fires the find-key change while the bean is still in the PK cache, and
						// removes it only afterwards.
						m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
						m_lhmPKCache.remove(lOid);

							ls = m_lhmFKOwnerCache.get(mSettingsbean.getOwnerId());
							if(ls != null){
								ls.remove(mSettingsbean);
							}

						break;
					default:
						break;
				}

		}

		long bdOid = 0,
			bdOldUserMySettingsOid = 0,
			bdNewUserMySettingsOid = 0,
			bdOldUnitMySettingsOid = 0,
			bdNewUnitMySettingsOid = 0,
			bdOldDomainMySettingsOid = 0,
			bdNewDomainMySettingsOid = 0,
			bdOldDSViewServerMySettingsOid = 0,
			bdNewDSViewServerMySettingsOid = 0,
			bdOldUserSettingsOid = 0,
			bdNewUserSettingsOid = 0,
			bdOldUnitSettingsOid = 0,
			bdNewUnitSettingsOid = 0,
			bdOldDomainSettingsOid = 0,
			bdNewDomainSettingsOid = 0,
			bdOldDSViewServerSettingsOid = 0,
			bdNewDSViewServerSettingsOid = 0,
			bdOldServiceSettingsOid = 0,
			bdNewServiceSettingsOid = 0,
			bdOldUnitConnectionMySettingsOid = 0,
			bdNewUnitConnectionMySettingsOid = 0,
			bdOldUnitConnectionSettingsOid = 0,
			bdNewUnitConnectionSettingsOid = 0;

		Settings bean = mSettingsbean;
		bdOid = bean.getOid();

		Long lBoxedOid = new Long(bdOid);
		Trace.logFine("Settings:invalidate", "Model Events {" + szEvent.name() + "} , OID {" + lBoxedOid + "}, Cache Size {"+m_lhmPKCache.getSize() +"}");
		Settings cachedBean = previousBean;
		bdOldUserMySettingsOid = (cachedBean == null ? bean.getOwnerId() : cachedBean.getOwnerId());
		bdNewUserMySettingsOid = bean.getOwnerId();
		bdOldUnitMySettingsOid = (cachedBean == null ? bean.getOwnerId() : cachedBean.getOwnerId());
		bdNewUnitMySettingsOid = bean.getOwnerId();
		bdOldDomainMySettingsOid = (cachedBean == null ? bean.getOwnerId() : cachedBean.getOwnerId());
		bdNewDomainMySettingsOid = bean.getOwnerId();
		bdOldDSViewServerMySettingsOid = (cachedBean == null ? bean.getOwnerId() : cachedBean.getOwnerId());
		bdNewDSViewServerMySettingsOid = bean.getOwnerId();
		bdOldUserSettingsOid = (cachedBean == null ? bean.getTargetId() : cachedBean.getTargetId());
		bdNewUserSettingsOid = bean.getTargetId();
		bdOldUnitSettingsOid = (cachedBean == null ? bean.getTargetId() : cachedBean.getTargetId());
		bdNewUnitSettingsOid = bean.getTargetId();
		bdOldDomainSettingsOid = (cachedBean == null ? bean.getTargetId() : cachedBean.getTargetId());
		bdNewDomainSettingsOid = bean.getTargetId();
		bdOldDSViewServerSettingsOid = (cachedBean == null ? bean.getTargetId() : cachedBean.getTargetId());
		bdNewDSViewServerSettingsOid = bean.getTargetId();
		bdOldServiceSettingsOid = (cachedBean == null ? bean.getTargetId() : cachedBean.getTargetId());
		bdNewServiceSettingsOid = bean.getTargetId();

		bdOldUnitConnectionMySettingsOid = (cachedBean == null ? bean.getOwnerId() : cachedBean.getOwnerId());
		bdNewUnitConnectionMySettingsOid = bean.getOwnerId();
		bdOldUnitConnectionSettingsOid = (cachedBean == null ? bean.getTargetId() : cachedBean.getTargetId());
		bdNewUnitConnectionSettingsOid = bean.getTargetId();

		//Consistency: Set Removal
		User.invalidateCachedRFKMySettings(bdOldUserMySettingsOid);
		// The old id is always invalidated, and the new id only when it differs, so no parent is
		// invalidated twice.
		if (bdOldUserMySettingsOid != bdNewUserMySettingsOid) {
			User.invalidateCachedRFKMySettings(bdNewUserMySettingsOid);
		}
		Unit.invalidateCachedRFKMySettings(bdOldUnitMySettingsOid);
		if (bdOldUnitMySettingsOid != bdNewUnitMySettingsOid) {
			Unit.invalidateCachedRFKMySettings(bdNewUnitMySettingsOid);
		}
		Domain.invalidateCachedRFKMySettings(bdOldDomainMySettingsOid);
		if (bdOldDomainMySettingsOid != bdNewDomainMySettingsOid) {
			Domain.invalidateCachedRFKMySettings(bdNewDomainMySettingsOid);
		}
		DSViewServer.invalidateCachedRFKMySettings(bdOldDSViewServerMySettingsOid);
		if (bdOldDSViewServerMySettingsOid != bdNewDSViewServerMySettingsOid) {
			DSViewServer.invalidateCachedRFKMySettings(bdNewDSViewServerMySettingsOid);
		}
		User.invalidateCachedRFKSettings(bdOldUserSettingsOid);
		if (bdOldUserSettingsOid != bdNewUserSettingsOid) {
			User.invalidateCachedRFKSettings(bdNewUserSettingsOid);
		}
		Unit.invalidateCachedRFKSettings(bdOldUnitSettingsOid);
		if (bdOldUnitSettingsOid != bdNewUnitSettingsOid) {
			Unit.invalidateCachedRFKSettings(bdNewUnitSettingsOid);
		}
		Domain.invalidateCachedRFKSettings(bdOldDomainSettingsOid);
		if (bdOldDomainSettingsOid != bdNewDomainSettingsOid) {
			Domain.invalidateCachedRFKSettings(bdNewDomainSettingsOid);
		}
		DSViewServer.invalidateCachedRFKSettings(bdOldDSViewServerSettingsOid);
		if (bdOldDSViewServerSettingsOid != bdNewDSViewServerSettingsOid) {
			DSViewServer.invalidateCachedRFKSettings(bdNewDSViewServerSettingsOid);
		}
		Service.invalidateCachedRFKSettings(bdOldServiceSettingsOid);
		if (bdOldServiceSettingsOid != bdNewServiceSettingsOid) {
			Service.invalidateCachedRFKSettings(bdNewServiceSettingsOid);
		}

		UnitConnection.invalidateCachedRFKMySettings(bdOldUnitConnectionMySettingsOid);
		if(bdOldUnitConnectionMySettingsOid != bdNewUnitConnectionMySettingsOid) {
			UnitConnection.invalidateCachedRFKMySettings(bdNewUnitConnectionMySettingsOid);
		}
		UnitConnection.invalidateCachedRFKSettings(bdOldUnitConnectionSettingsOid);
		if(bdOldUnitConnectionSettingsOid != bdNewUnitConnectionSettingsOid) {
			UnitConnection.invalidateCachedRFKSettings(bdNewUnitConnectionSettingsOid);
		}

		//Consistency: Field Cache Update
		// required to propogate cache behavior for a model change
		// across multiple listeners

		ModelEventPropogater.propogate(m_alListeners, Settings.class, bdOid, szEvent.name());

	}

	/**
	 * Binds values to 1-based positional parameters. A single non-array value counts as one
	 * parameter, a Date is bound as epoch milliseconds, a DbBean as its oid, and any other type as
	 * its toString.
	 */
	private static void bindVars(Query qy, Object oVars) throws SQLException {
		if (oVars == null)
			return;
		Object[] aoVars;
		if (oVars instanceof Object[])
			aoVars = (Object[])oVars;
		else
			aoVars = new Object[] {oVars};

		for (int nIdx = 0; nIdx < aoVars.length; nIdx++ ) {
			Object object = aoVars[nIdx];
			if (object == null)
				qy.setParameter(nIdx+1, 12);
			else if (object instanceof Long)
				qy.setParameter(nIdx+1, ((Long)object).longValue());
			else if (object instanceof Integer)
				qy.setParameter(nIdx+1, ((Integer)object).intValue());
			else if (object instanceof Float)
				qy.setParameter(nIdx+1, ((Float)object).floatValue());
			else if (object instanceof Double)
				qy.setParameter(nIdx+1, ((Double)object).doubleValue());
			else if (object instanceof Byte)
				qy.setParameter(nIdx+1, ((Byte)object).byteValue());
			else if (object instanceof Short)
				qy.setParameter(nIdx+1, ((Short)object).shortValue());
			else if (object instanceof Boolean)
				qy.setParameter(nIdx+1, ((Boolean)object).booleanValue() ? (byte)0x00 : (byte)0xFF);
			else if (object instanceof BigDecimal)
				qy.setParameter(nIdx+1, (BigDecimal)object);
			else if (object instanceof byte[]) {
				qy.setParameter(nIdx+1, (byte[])object);
			}
			else if (object instanceof Date)
				qy.setParameter(nIdx+1, ((Date)object).getTime());
			else if (object instanceof DbBean)
				qy.setParameter(nIdx+1, ((DbBean)object).getOid());
			else
				qy.setParameter(nIdx+1, object.toString());
		}
	}

	/**
	 * Rewrites a JPA where clause with positional "?" markers into numbered "?n" markers, turning
	 * "= ?" with a null value into "is null". Key 0 holds the clause and key 1 the non-null values
	 * in order. Example: "a = ? and b = ?" with {null, 5} gives "  a  is null  and b = ?1 " and
	 * [5]. Returns null when there are no values.
	 */
	private static Map convert(String sWhere, Object oVars){
		if (oVars == null)
			return null;

		// Every "/" in the clause is then read as a marker boundary, so the clause text itself
		// must contain no "/".
		sWhere=sWhere.replace("?","?/");  //split the where clause into fields by "?/"

		Object[] aoVars;
		if (oVars instanceof Object[])
			aoVars = (Object[])oVars;
		else
			aoVars = new Object[] {oVars};

		Map indexedVars = new HashMap(); //set the index vars

		int nBound = 0;
		String strWhere = "";
		String sClause = "  ";
		String lastStr = "";
		// Text after the last "?" gives one more piece than there are values, and it is kept as
		// the tail of the clause.
		if (sWhere.split("/").length != aoVars.length){  //keep the trailing text after the last "?"
			lastStr = sWhere.split("/")[aoVars.length];
		}

		for (int nIdx = 0; nIdx < aoVars.length; nIdx++ ) {
			Object object = aoVars[nIdx];

			strWhere = sWhere.split("/")[nIdx];

			if (object == null){
				// Only the exact text "= ?" is rewritten. Any other comparison with a null value
				// stays as written.
				sClause = sClause + strWhere.replace("= ?"," is null ");
			}
			else {
				sClause = sClause + strWhere + (nBound + 1) + " ";
				indexedVars.put(new Integer(nBound), object);
				nBound++;
			}
		}

		aoVars = new Object[indexedVars.size()];
		for(int k=0;k < indexedVars.size();++k){
			aoVars[k] = indexedVars.get(k);
		}

		Map returnObj = new HashMap();

		returnObj.put(0, sClause+lastStr);
		returnObj.put(1, aoVars);

		return returnObj;
	}

	/**
	 * Fills this bean from a row laid out as [?, oid, owner, target, name, data]. Index 0 is not
	 * read. A null owner or target becomes -1.
	 */
	protected void generateBean(AbstractSettings objBean, Object row[]) throws SQLException {
		m_lOid = Long.parseLong(row[1].toString());
		m_lOwnerId = (null == row[2] ? -1L	: Long.parseLong(row[2].toString()));
		m_lTargetId = (null == row[3] ? -1L	: Long.parseLong(row[3].toString()));
		m_szName = (null == row[4] ? null : row[4].toString());
		m_abyPropertiesData = (byte[])row[5];
	}

	/**
	 * Replaces a null owner or target id with -1. The name and data are left as they are. A failed
	 * field lookup is logged, and the bean is returned without the remaining steps.
	 */
	protected static Settings populateBean(Settings tb) {
		Field fieldBeanProperty = null;
		if (null == tb) {
			return null;
		}

		try {
			fieldBeanProperty = AbstractSettings.class.getDeclaredField("m_lOwnerId");
			fieldBeanProperty.setAccessible(true);
			if (null == fieldBeanProperty.get(tb)) {
				Long lDefault = -1L;
				fieldBeanProperty.set(tb, lDefault);
			}
			fieldBeanProperty = AbstractSettings.class.getDeclaredField("m_lTargetId");
			fieldBeanProperty.setAccessible(true);
			if (null == fieldBeanProperty.get(tb)) {
				Long lDefault = -1L;
				fieldBeanProperty.set(tb, lDefault);
			}
			fieldBeanProperty = AbstractSettings.class.getDeclaredField("m_szName");
			fieldBeanProperty.setAccessible(true);
			if (null == fieldBeanProperty.get(tb)) {
				String sNull = null;
				fieldBeanProperty.set(tb, sNull);
			}
			fieldBeanProperty = AbstractSettings.class.getDeclaredField("m_abyPropertiesData");
			fieldBeanProperty.setAccessible(true);
			if (null == fieldBeanProperty.get(tb)) {
			}
		}catch (NoSuchFieldException nsfe) {
			Trace.logError("Settings.populateBean", "Field name invalid, " + nsfe.getMessage(), nsfe);
		} catch (IllegalAccessException iae) {
			Trace.logError("Settings.populateBean", "Access issue, " + iae.getMessage(), iae);
		}
		return tb;
	}

	/**
	 * clone copies the array reference only, so the property bytes are cloned too, to keep the
	 * copy's edits away from the original. Returns null if cloning is refused.
	 */
	public Settings trueCopy() {
		try {
			AbstractSettings dbBean = (AbstractSettings)this.clone();
			if(m_abyPropertiesData!=null){
				dbBean.m_abyPropertiesData = m_abyPropertiesData.clone();
			}
			return (Settings)dbBean;
		} catch (CloneNotSupportedException cnse) {
			return null;
		}
	}

	public static void addModelListener(ModelListener ml) {
			// Null and duplicate listeners are ignored. The list is guarded by its own lock.
			synchronized (m_alListeners) {
				if (ml != null && !m_alListeners.contains(ml))
				  m_alListeners.add(ml);
			}
	}

	public static void removeModelListener(ModelListener ml) {
			synchronized (m_alListeners) {
				  m_alListeners.remove(ml);
			}
	}

	public String toString() {
		return "Settings["+m_lOid+"]";
	}

	/**
	 * Unsaved beans, with oid -1, fall back to the identity hash. Otherwise the oid is cast to
	 * int, keeping only its low 32 bits.
	 */
	public int hashCode() {
		if (m_lOid== -1)
			return super.hashCode();
		else
			return (int)m_lOid;
	}

	public boolean equals(Object o) {
		if (o == null || !(o instanceof AbstractSettings))
			return false;
		long lOid = ((AbstractSettings)o).m_lOid;
		// Beans still at oid -1 never compare equal.
		return o == this || (lOid == m_lOid && lOid != -1);
	}

	/*
	 *  Populate Cache
	 */
	public static void loadData(DBEventType event){
		try {

			// The PK cache is emptied first. When the query returns no rows, it stays empty and
			// the logged count is 0.
			m_lhmPKCache.clear();
			int resultSize = 0;
			List<Settings> listElement = findAll();

			if ((null != listElement) && (!listElement.isEmpty())) {
				resultSize = listElement.size();

				switch (event){
				case PerformReload:
					for(Settings item:listElement){
						// Each row goes through invalidate on its own, so one failing row is
						// logged and does not stop the rest. Rows are cached only if the current
						// DB event allows it.
						try{
							invalidate(CRUDEventType.INSERT, item);
						}catch(Exception ex){
							Trace.logError("Settings.loadData", "Invalidate Element",   ex);
						}
					}

					break;
				case PerformInitialize:
					// Bulk load path. The owner map is rebuilt from scratch here, but it is not
					// cleared on the reload path.
					m_lhmPKCache.putValues(listElement);
					Settings item = null;
					List list = null;
					m_lhmFKOwnerCache.clear();
					for(Iterator it = listElement.iterator();it.hasNext();){
						item = (Settings)it.next();
						list = m_lhmFKOwnerCache.get(item.getOwnerId());
						if(list != null){
							list.add(item);
						}
						else{
							list = new ArrayList(8);
							list.add(item);
							m_lhmFKOwnerCache.put(item.getOwnerId(), list);
						}
					}
					break;
				default:
					break;
				}

			}


		Trace.logInfo("Settings.loadData", "Records in DB { " +resultSize + " }, Records in cache { "
							+		m_lhmPKCache.getSize() + " }");
		} catch (SQLException e) {
			Trace.logError("Settings", "Can not load data! " + e);
		}
	}

	/**
	 * The owner map is not cleared here.
	 */
	public static void cleanUpCache() {
		m_lhmPKCache.clear();
		m_lhmFindCache.clear();
	}

	public Class<? extends  DbBean> getDomainClass(){
		return (Class<? extends  DbBean>) AbstractSettings.class;
	}

	public TransactionManager getTransaction(){
		return tranz;
	}

	/**
	 * Records the event that invalidate checks. Pre events switch both caches off and drop the
	 * owner map. Post and Initialized events switch them back on but do not rebuild the owner map.
	 * Any other event changes only the recorded state.
	 */
	public static void fireDBChangeEvent(DBEventType eventName){

		dbEvent = eventName;

		switch(dbEvent){
		case PreSnapshot:
			m_lhmPKCache.disable(true);
			m_lhmFindCache.disable(true);
			m_lhmFKOwnerCache.clear();
			break;
		case PreIncremental:
			m_lhmPKCache.disable(true);
			m_lhmFindCache.disable(true);
			m_lhmFKOwnerCache.clear();
			break;
		case PostSnapshot:
			m_lhmPKCache.disable(false);
			m_lhmFindCache.disable(false);
			break;
		case PostIncremental:
			m_lhmPKCache.disable(false);
			m_lhmFindCache.disable(false);
			break;
		case Initialized:
			m_lhmPKCache.disable(false);
			m_lhmFindCache.disable(false);
			break;
		}
	}

	public static boolean isSettingsInCache(long lOid) {
		return m_lhmPKCache.get(lOid) != null;
	}

	public static boolean isPKCacheEnabled(){
		return !m_lhmPKCache.isDisabled();
	}
}
