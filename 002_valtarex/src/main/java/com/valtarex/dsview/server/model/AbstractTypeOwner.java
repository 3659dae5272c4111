/*
 * A JPA entity base class maps type-owner rows: an oid, a type id, an nmm id and an owner type.
 * Its static finders, counters and deleters check two static caches before the database. One cache
 * maps oid to bean and the other maps a query key to the oids it matched. A bean is then loaded
 * with a read-only hint, cleaned by populateBean and handed out as a clone. The static invalidate
 * method updates the caches on insert, update and delete, and then notifies listeners.
 * fireDBChangeEvent and loadData switch the caches on and off and fill them. Cache reads happen
 * only while the shared dbEvent is Initialized.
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
 * The Type_Owner table uses a string discriminator column, entitytype, so subclasses share one
 * table. ModelBeanJPAListener receives the JPA lifecycle callbacks for each mapped instance.
 */
@Entity
@EntityListeners(value = {ModelBeanJPAListener.class})
@Table(name = "AVOCENTDATABASE.Type_Owner")
@DiscriminatorColumn(name = "entitytype", discriminatorType=DiscriminatorType.STRING, length=20)
@DiscriminatorValue("AbstractTypeOwner")
public abstract class AbstractTypeOwner extends BaseModelBean {
		
	// Shared manager used by the static convenience overloads that take no TransactionManager, by
	// loadData through findAll(), and by getTransaction().
	@Inject
	protected static TransactionManager tranz;
	// Per-instance manager used by save() and delete(). It is @Transient, so it is never mapped to
	// a column. The finders assign one from GlobalInjectService when a loaded bean arrives without
	// it.
	@Inject
	@Transient
	protected TransactionManager transaction;
	
	// Marks an oid that has not been saved. The code compares against the literal -1, and the id
	// generator's unsaved-value is also -1.
	public static final long     OID_NULL   = -1;
	// bindVars uses these two bytes to bind Boolean parameters: true binds 0x00 and false binds
	// 0xFF.
	private static final byte   BYTE_TRUE  = (byte)0x00;
	private static final byte   BYTE_FALSE = (byte)0xFF;
	// Model listeners registered through addModelListener. Access is synchronized on the list
	// itself, and invalidate passes the list to ModelEventPropogater after every CRUD event.
	private static final ArrayList  m_alListeners;
	// Set in the static block. It is true only if every field declared directly on TypeOwner is
	// static.
	private static final boolean    POOL_BEANS;
		
	// Mapped property names of the key and foreign-key fields, for building query strings.
	public static final String    SQL_LASTMODIFIED = "m_lLastModified";
	public static final String    SQL_OID = "oid";
	public static final String    SQL_TYPEID = "m_lTypeId";
	public static final String    SQL_NMMID = "m_lNmmId";
	public static final String    SQL_OWNERTYPE = "m_nOwnerType";
	
	// Ready-made where fragments with one "?" placeholder each. This is the form that convert and
	// bindVars expect for szWhere and oVars.
	public static final String    WHERE_LASTMODIFIED_AFTER = "m_lLastModified > ?";
	public static final String    WHERE_LASTMODIFIED_BEFORE = "m_lLastModified < ?";
	public static final String    WHERE_LASTMODIFIED = "m_lLastModified = ?";
	public static final String    WHERE_OID = "m_lOid = ?";
	public static final String    WHERE_TYPE_ID = "m_lTypeId = ?";
	public static final String    WHERE_NMM_ID = "m_lNmmId = ?";
	public static final String    WHERE_OWNER_TYPE_LESS_THAN = "m_nOwnerType < ?";
	public static final String    WHERE_OWNERTYPE_GREATER_THAN = "m_nOwnerType > ?";
	public static final String    WHERE_OWNERTYPE = "m_nOwnerType = ?";
	// Primary-key cache from oid to bean. It is the source the find-cache oid lists are resolved
	// against, and several finders can also ask it to evaluate a where clause directly.
	private static DSViewLinkedCacheV2<Long, TypeOwner> m_lhmPKCache;
	// Find-key cache from a query key (where text, variables, filter, single or multiple) to the
	// oids that query returned. A single-row find stores a one-element list.
	private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;
	// Maps a type id to the beans holding that type id. invalidate and loadData maintain it, and
	// fireDBChangeEvent clears it on PreIncremental and PreSnapshot.
	public static Map<Long, List> m_lhmFKTypeCache;	

	// Runs once at class load. It registers the class for model events and builds both caches on
	// the shared ehcache CacheManager. The caches must exist before any finder runs.
	static
	{
		ModelEventManager.getInstance().addModelListener(AbstractTypeOwner.class);
		m_alListeners = new ArrayList();
		boolean bPool = true;
		// Scans the fields declared by TypeOwner. A single instance field turns bPool to false.
		Field[] f = TypeOwner.class.getDeclaredFields();
		for (int x = 0; x < f.length; x++)
		{
			if(!Modifier.isStatic(f[x].getModifiers()))
			{
				bPool = false;
			}
		}
		POOL_BEANS = bPool;	
		
		m_lhmPKCache = new DSViewLinkedCacheV2<Long, TypeOwner>("TypeOwner", CacheManager.getInstance());
		m_lhmFindCache = new DSViewLinkedCacheFindKey<FindKey, List<Long>>("TypeOwner.FindKey", CacheManager.getInstance());
		m_lhmFKTypeCache = new HashMap<Long, List>();
		
	}
	
	// New oids come from the dsviewSequenceGenerator on AVOCENTDATABASE.oid_seq. The unsaved-value
	// of -1 matches the field default, so a fresh bean is treated as new and persisted.
	@Id
	@GeneratedValue(generator = "dsviewSequenceGenerator")
	@GenericGenerator(name="dsviewSequenceGenerator",
		strategy="com.valtarex.dsview.common.DSViewSequenceGenerator",
		parameters = {
			@Parameter(name="sequence", value="AVOCENTDATABASE.oid_seq"),
			@Parameter(name="unsaved-value", value="-1") 
		}
	)
	@Column(name = "oid")
	protected long   m_lOid = -1;
	// Defaults to construction time. save(tzm) restamps it before merging an existing row.
	@Column(name = "timestamp")
	protected long   m_lLastModified = System.currentTimeMillis();
	// The three columns below are boxed so a null column can be loaded. populateBean then replaces
	// a null with -1 before the unboxing getters run.
	@Column(name = "type_id")
	protected Long   m_lTypeId = -1L;
	@Column(name = "nmm_id")
	protected Long   m_lNmmId = -1L;
	@Column(name = "owner_type")
	protected Integer   m_nOwnerType = -1;
	
	// Return codes for Filter.filter. findAll and find test them by their literal values 0 to 3.
	public static final int FILTER_KEEP_CONTINUE = 0;
	public static final int FILTER_KEEP_STOP = 1;
	public static final int FILTER_SKIP_CONTINUE = 2;
	public static final int FILTER_SKIP_STOP = 3;
	
	//-------------------------------------------------------------------
	public abstract static class QueryFilter implements Filter
	{
	    /**
	     * Paging values. In the shown code they are read only by hashCode and equals, where they
	     * become part of the find-cache key.
	     */
	    private int firstResult;
	    private int maxResult;
	    
		/**
		 * The hash depends on the filter class, its paging values and the current thread user, so
		 * two QueryFilters compare equal only for the same user, subclass and paging values. This
		 * affects how find-cache keys that contain them match.
		 */
		public int hashCode()
		{
			// Example: with firstResult 10 and maxResult 20, the paging adds 31*10 + 961*20 = 310
			// + 19220 = 19530 to the class-name and user hashes.
			return getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;
		}
		
		/**
		 * findAll uses a QueryFilter as part of a FindKey. Two filters of the same subclass with
		 * the same paging values, created under different thread users, therefore give different
		 * cache keys.
		 */
		public boolean equals(Object obj)
		{
			// Equality needs the same class and paging values, and the hash ties it to the thread
			// user.
			return (obj != null && getClass() == obj.getClass() && hashCode() == obj.hashCode()
					&& firstResult == ((QueryFilter) obj).firstResult && maxResult == ((QueryFilter) obj).maxResult);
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
	//-------------------------------------------------------------------
	public long getOid()
	{
		return m_lOid;
		
	}
	
	//-------------------------------------------------------------------
	public void setOid(long lOid)
	{
		
		m_lOid = lOid;
		
	}
	
	//-------------------------------------------------------------------
	public Date getLastModified()
	{
	
		// Builds a new Date from the stored epoch milliseconds on every call, so changing the
		// returned Date does not change the bean.
		return new Date(m_lLastModified);
		
	}
	//-------------------------------------------------------------------
	public long getTypeId()
	{

		// Unboxes the Long. Beans returned by the finders have passed through populateBean, so a
		// null column arrives here as -1.
		return m_lTypeId;
		
	}
	
	//-------------------------------------------------------------------
	public void setTypeId(long lTypeId)
	{
		
		// save(tzm) refuses a bean whose type id is -1, so this setter refuses that value up
		// front.
		if (lTypeId == -1)
		{
			
			throw new IllegalArgumentException("TypeId cannot be OID_NULL.");
			
		}
		
		m_lTypeId = lTypeId;
		
	}
	
	//-------------------------------------------------------------------
	public long getNmmId()
	{
		
		return m_lNmmId;
		
	}
	
	//-------------------------------------------------------------------
	public void setNmmId(long lNmmId)
	{
		
		m_lNmmId = lNmmId;
		
	}
	
	//-------------------------------------------------------------------
	public int getOwnerType()
	{
		
		return m_nOwnerType;
		
	}
	
	//-------------------------------------------------------------------
	public void setOwnerType(int nOwnerType)
	{
		
		m_nOwnerType = nOwnerType;
		
	}
	
	//---Table Relationships------------------------------------------
	//-------------------------------------------------------------------
	public TypeMapping getType(TransactionManager tzm) throws SQLException
	{
		
		return TypeMapping.find(tzm, m_lTypeId);
		
	}
	//-------------------------------------------------------------------
	public TypeMapping getType() throws SQLException
	{
		
		return TypeMapping.find(m_lTypeId);
		
	}
	//-------------------------------------------------------------------
	
	public void setType( TypeMapping dbBean)
	{
		// Both null and an unsaved TypeMapping (oid -1) are rejected. m_lTypeId can therefore only
		// receive the oid of a stored row.
		if ( dbBean == null ) {
			throw new IllegalArgumentException("TypeMapping cannot be null.");
		}
		long lOid = dbBean==null?-1:dbBean.getOid();
		if(dbBean!=null && lOid==-1)
		{
			throw new IllegalArgumentException("TypeMapping must exist in the database to be assigned as a foreign key");
		}
		
		m_lTypeId = lOid;
		
	}

	//-------------------------------------------------------------------
	public NmmDefinition getNmm(TransactionManager tzm) throws SQLException
	{
		
		return NmmDefinition.find(tzm, m_lNmmId);
		
	}
	//-------------------------------------------------------------------
	public NmmDefinition getNmm() throws SQLException
	{
		
		return NmmDefinition.find(m_lNmmId);
		
	}
	//-------------------------------------------------------------------
	
	public void setNmm( NmmDefinition dbBean)
	{
		
		// Unlike setType, a null here is allowed and resets the nmm id to -1. An unsaved
		// NmmDefinition is still rejected.
		long lOid = dbBean==null?-1:dbBean.getOid();
		if(dbBean!=null && lOid==-1)
		{
			throw new IllegalArgumentException("NmmDefinition must exist in the database to be assigned as a foreign key");
		}
		
		m_lNmmId = lOid;
		
	}

	//--------------------------------------------------------------------
	public void save() throws SQLException
	{
		
		// Wraps save(transaction) in its own begin/end pair. On any failure the transaction is
		// marked rollback-only and a non-SQL exception is wrapped in an SQLException. end() runs
		// on every path.
		try
		{
			transaction.begin();
			this.save(transaction);
		}
		catch (Exception ex)
		{

			transaction.setRollbackOnly();
			if (ex instanceof SQLException)
			{
				throw (SQLException)ex;
			}
			throw new SQLException("Error save: " + ex.getMessage(), ex);
		}
		finally
		{
			transaction.end();
		}
	}

	//-------------------------------------------------------------------
	public void save(TransactionManager tzm) throws SQLException
	{
		
		// A type id is required before anything touches the EntityManager. The
		// IllegalArgumentException is not wrapped here, but save() catches it and wraps it.
		if (m_lTypeId == -1) { throw new IllegalArgumentException("TypeId cannot be null."); }
		
		long lOid       = m_lOid;
		EntityManager em = null;
		
		try
		{
			// Calls begin again on a manager the caller may already have begun, so the pairs nest.
			// The finally block's end() closes only this level.
			tzm.begin();
			
			em = tzm.getEntityManager();
						
			// Oid -1 means a new row. persist lets the sequence generator assign the oid, and
			// setMustFlush makes the wrapper flush the insert.
			if(lOid == -1){ //persisting
				em.persist(this);
				tzm.getEntityManagerWrapper().setMustFlush(true);
			}else{
				// For an existing oid, the current row is loaded and refreshed. Its table version
				// is copied onto this bean so the merge passes the version check, the timestamp is
				// restamped, and then the bean is merged. If no row has that oid, nothing is
				// written and no error is raised.
				TypeOwner cache = em.find(TypeOwner.class, this.m_lOid);
				if(cache != null){
					em.refresh(cache);
					//setting entity version
					setVersion(cache.getTableVersion());
					//setting last_modified time
					m_lLastModified = System.currentTimeMillis();
					em.merge(this);
					tzm.getEntityManagerWrapper().setMustFlush(true);
				}
			}
		}
		catch (Exception ex)
		{

			tzm.setRollbackOnly();
			if (ex instanceof SQLException)
			{
				throw (SQLException)ex;
			}
			throw new SQLException("Error save: " + ex.getMessage(), ex);
			
		}
		finally
		{
			
			tzm.end();
			
		}

		m_lOid = this.getOid();
		
	}

	//-------------------------------------------------------------------
	public TypeOwner copy()
	{
		
		// The copy keeps every field but the oid, which is reset to -1, so saving the copy
		// persists a new row. If cloning is not supported, the method returns null.
		AbstractTypeOwner dbBean = this.trueCopy();
		if(dbBean == null)
		{
			return null;
		}
		dbBean.m_lOid = -1;
		
		
		return (TypeOwner)dbBean;
	}
	//-------------------------------------------------------------------
	public TypeOwner refresh() throws SQLException
	{
		
		// Returns a freshly loaded bean, or null if the row is gone. This instance is left
		// unchanged.
		return TypeOwner.find(m_lOid);
		
	}
	//-------------------------------------------------------------------
	public TypeOwner refresh(TransactionManager tzm) throws SQLException
	{
		
		return TypeOwner.find(tzm, m_lOid);
		
	}
	//-------------------------------------------------------------------
	public int delete() throws SQLException
	{
		
		// Same transaction pattern as save(): its own begin/end, rollback-only on failure, and
		// non-SQL exceptions wrapped.
		try 
		{
			transaction.begin();
			return delete(transaction);
		} 
		catch (Exception ex) 
		{
			
			transaction.setRollbackOnly();
			if (ex instanceof SQLException) 
			{
				throw (SQLException)ex;
			}
			throw new SQLException("Error delete: " + ex.getMessage(), ex);
			
		}
		finally 
		{
			transaction.end();
		}
		
	}
	//-------------------------------------------------------------------
	public int delete(TransactionManager tzm) throws SQLException
	{
		
		// An unsaved bean cannot be deleted. The IllegalArgumentException passes straight up from
		// delete(tzm), and delete() wraps it in an SQLException.
		if (m_lOid == -1)
		{
			
			throw new IllegalArgumentException("Bean Does Not Exist In Database!");
			
		}
		
		TypeOwner entityBean;
		
		try
		{
			tzm.begin();
			
			EntityManager em = tzm.getEntityManager();
			
			entityBean = null;
			try{
				// A failing lookup is logged and then rethrown, so it reaches the outer catch and
				// marks the transaction rollback-only.
				entityBean = em.find(TypeOwner.class, m_lOid);
			}catch(Exception e){
				Trace.logInfo("TypeOwner:findEntity", e.getMessage());
				throw e;
			}
			
			// A row that no longer exists counts as zero deletions, not as an error.
			if(entityBean==null)
			{
				return 0;
			}
			// The bean is removed from the PK cache as soon as it is removed from the persistence
			// context, so later finds no longer see it even before invalidate runs. The return
			// value 1 is the count DeletionFilter and the callers of delete(long) rely on.
			em.remove(em.merge(entityBean));
			m_lhmPKCache.remove(entityBean.getOid());
			tzm.getEntityManagerWrapper().setMustFlush(true);
			return 1;
		}
		catch (Exception ex)
		{
			tzm.setRollbackOnly();
			if (ex instanceof SQLException)
			{
				throw (SQLException)ex;
			}
			throw new SQLException("Error delete OID: { " + m_lOid + " } " + ex.getMessage(), ex);
			
		}
		finally
		{
			tzm.end();
		}
		
	}
	//-------------------------------------------------------------------
	protected long generateOid(TransactionManager tzm) throws SQLException
	{
		
		try
		{
			// Reads the next id for the Type_Owner table through DbUtil. An SQLException passes
			// through unchanged; anything else is wrapped.
			return DbUtil.getNextId(tzm, "avocentdatabase.Type_Owner");
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
			{
				throw (SQLException)ex;
			}
			throw new SQLException("Error generating OID: " + ex.getMessage(), ex);
		}
		
	}
	//-------------------------------------------------------------------
	public static TypeOwner find(long lOid) throws SQLException
	{
	
		try 
		{
			return find(tranz, lOid);
		} 
		catch (Exception ex)
		{
			
			if (ex instanceof SQLException)
			{
				throw (SQLException)ex;
			}
			throw new SQLException("Error find OID: " + ex.getMessage(), ex);
			
		}
			
	}
	//-------------------------------------------------------------------
	public static TypeOwner find(TransactionManager tzm, long lOid) throws SQLException
	{
		
		// The cache is tried first, then the database. A cache hit is returned as a clone. On a
		// miss, a read-only query by oid runs, and the last row of the result passes through
		// populateBean and gets a transaction manager.
		Long l = new Long(lOid);
		TypeOwner tb = null;
		EntityManager em = tzm.getEntityManager();
		
		try
		{
			// The PK cache is read only while the shared dbEvent is Initialized, the cache is
			// enabled and it holds at least one entry. Otherwise every call queries the database.
			if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled()  && m_lhmPKCache.getSize()  >  0)
			{
				tb = m_lhmPKCache.get(l);
			}

			List ls = null;
			if(tb == null){
				
				Query query = em.createQuery(" FROM TypeOwner WHERE m_lOid = ? ");
				query.setParameter(1, lOid);
				query.setHint("org.hibernate.readonly", true);
				ls = query.getResultList();
				// No matching row gives null, not an exception.
				if (ls == null )
				{
					return null;
				}
				if(ls.size() <= 0){
					return null;
				}
				
				Iterator iterator = ls.iterator();
				while (iterator.hasNext()) {
					tb = (TypeOwner) iterator.next();
					tb=populateBean(tb);
					if(tb.transaction==null)
				    	tb.transaction=GlobalInjectService.getService(TransactionManager.class);
			
				}
			}
		
		}catch(Exception ex)
		{
	
			if (ex instanceof SQLException){
				throw (SQLException)ex;
			}
			throw new SQLException("Error findAll: " + ex.getMessage(), ex);
		}
		
		// The caller gets a clone, so changes to the returned bean do not touch the cached
		// instance or the one loaded in the persistence context.
		return tb.trueCopy(); 
		
	}
		
	//-------------------------------------------------------------------
	public static List findAll() throws SQLException
	{
		
		try 
		{
			// The overloads without a TransactionManager use the static tranz. They rethrow an
			// SQLException as is and wrap any other exception.
			return findAll(tranz);
		} 
		catch (Exception ex) 
		{
			
			if (ex instanceof SQLException) 
			{
				throw (SQLException)ex;
			}
			throw new SQLException("Error findAll: " + ex.getMessage(), ex);
			
		}
		
	}
	//-------------------------------------------------------------------
	public static List findAll(TransactionManager tzm) throws SQLException
	{
		return findAll(tzm, null, null);
	}
	//-------------------------------------------------------------------
	public static List findAll(java.lang.String szWhere, java.lang.Object oVars) throws SQLException
	{
		
		try 
		{
			return findAll(tranz, szWhere, oVars);
		} 
		catch (Exception ex) 
		{
			
			if (ex instanceof SQLException) 
			{
				throw (SQLException)ex;
			}
			throw new SQLException("Error findAll( String , Object ): " + ex.getMessage(), ex);
			
		}
		
	}//-------------------------------------------------------------------
	
	public static List findAll(TransactionManager tzm, String szWhere, Object oVars) throws SQLException
	{
		return findAll(tzm, szWhere, oVars, null);
	}
	//-------------------------------------------------------------------
	public static List findAll(java.lang.String szWhere, java.lang.Object oVars, com.valtarex.dsview.server.model.AbstractTypeOwner.Filter filter ) throws SQLException
	{
		
		try 
		{
			return findAll(tranz, szWhere, oVars, filter );
		} 
		catch (Exception ex) 
		{
			
			if (ex instanceof SQLException) 
			{
				throw (SQLException)ex;
			}
			throw new SQLException("Error findAll( String , Object , Filter ): " + ex.getMessage(), ex);
			
		}
		
	}//-------------------------------------------------------------------
	
	// Multi-row lookup in three stages. First it tries the cached oid list, or a where-clause
	// query against the PK cache. It falls back to a read-only query. Each bean is then passed
	// through the filter, and the oids kept are stored under the FindKey. A null filter keeps
	// every row.
	@SuppressWarnings("unchecked")	
	public static List findAll(TransactionManager tzm, String szWhere, Object oVars, Filter filter) throws SQLException
	{
		ArrayList al = new ArrayList();
		EntityManager em = null;
		Query query = null;
		List<TypeOwner> lsTypeOwner = null;
		List<Long> oidList = null;
		Iterator tmpRs = null;
		TypeOwner obj = null;
		Iterator rs = null;
		boolean incremantalSelect = false;
		boolean ifQueryFromDB = false;
		boolean bFilterStopped = false;
		FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);
			
		// Only a null filter or a QueryFilter may be answered from the caches. Any other filter,
		// such as DeletionFilter, always leads to a database query.
		if(filter == null || filter instanceof QueryFilter ){	
			try{
	
				if ( dbEvent == DBEventType.Initialized  && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize()  >  0 )
				{
					// A cached oid list is used only if its key is not marked dirty. If any oid has
					// left the PK cache, the partial result is dropped and the database is queried.
					FindKey ofk =  m_lhmFindCache.getOriginalKey( fk ); 
					// The cached list is used only when the original stored key exists and is not
					// marked dirty.
					if(ofk != null && !ofk.isMultiFindKeyDirty() ){
						oidList = m_lhmFindCache.get(ofk);
						if(oidList!=null && !oidList.isEmpty()){
							lsTypeOwner = new ArrayList<TypeOwner>();
							for (Long item : oidList) {
								TypeOwner value= m_lhmPKCache.get(item);
								if(value!=null)
									lsTypeOwner.add(value);	
								else {
									// If even one oid is missing from the PK cache, the partial
									// list is cleared so that the database answers instead.
									lsTypeOwner.clear();
									break;
								}
							}

							Trace.logFine("TypeOwner:findAll from FindKey", " ----Cache Record Size: { " + lsTypeOwner.size() + " }");			
						}
					}else{
						// When no find-key entry exists, the PK cache answers szWhere itself, but
						// only while it holds fewer than 200000 beans.
						if(m_lhmPKCache.getSize() < 200000){
							lsTypeOwner = m_lhmPKCache.query(szWhere, oVars);	
							if(lsTypeOwner!=null && !lsTypeOwner.isEmpty())
								Trace.logFine("TypeOwner:findAll from Cache", " ----Cache Record Size: { " + lsTypeOwner.size() + " }");
						}
					}				
				}
			}catch(Exception ex){
	
				// A cache failure is only logged. lsTypeOwner is then still null or empty, so the
				// database path below runs.
				Trace.logError("TypeOwner.find from cache", ex.getMessage(),ex);
			}
		}
	
			
		// This is true only for a DeletionFilter when TypeOwner's class name equals the
		// AuditLogEntry name. It caps the query at 100 rows.
		if(filter instanceof DeletionFilter && TypeOwner.class.getName().equals("com.valtarex.dsview.server.model.AuditLogEntry") )
		{
			incremantalSelect = true;
		}

		try
		{
			if(lsTypeOwner == null || lsTypeOwner.isEmpty()){
				em = tzm.getEntityManager();
				// An empty or blank where clause selects the whole table.
				if (szWhere == null || szWhere.trim().length() == 0) {
					query = em.createQuery("FROM TypeOwner");
				}else{
					// convert renumbers the "?" placeholders and drops null variables. When oVars
					// is null it returns null, and the original clause and variables are used.
					Map tp = convert(szWhere, oVars);
					if(tp != null){
						szWhere  = "" + tp.get(0);
						oVars    = tp.get(1);
					}
					query = em.createQuery("FROM TypeOwner WHERE " + szWhere);
				}
				if (query == null)
				{
					return null;
				}
				
	
				bindVars(query,oVars);
			            
	            if(incremantalSelect){
	        	    query.setMaxResults(100);
	            }
	            
				query.setHint("org.hibernate.readonly", true);
				ifQueryFromDB = true;
				lsTypeOwner = query.getResultList();
				if(lsTypeOwner!=null)
					Trace.logFine("TypeOwner:findAll from db", " ----DB Record Size: { " + lsTypeOwner.size() + " }");
			}		
			
			//loop
			oidList = new ArrayList<Long>();
			// The nested loops make one pass over lsTypeOwner. An empty list leaves at once, and
			// because incremantalSelect is cleared before it is tested, the code always reaches
			// break outer after the first pass.
			outer:
			while(true){
				 rs  = lsTypeOwner.iterator();
				 if(!rs.hasNext()){
					 break outer;
				 }
				while(true){
					tmpRs = rs;
					while ((tmpRs != null) || rs.hasNext())
					{
						if(tmpRs != null){
							rs = tmpRs;
							tmpRs = null;
						}
						// Rows from the database are cleaned by populateBean. Beans from the cache
						// are cloned, so neither the filter nor the caller can change a cached
						// instance.
						if(ifQueryFromDB){
							obj = populateBean((TypeOwner)rs.next()); 
						}else{
							obj = (TypeOwner)rs.next();
							if(obj != null)
								obj = obj.trueCopy();
						}
						// A null element is replaced by a new TypeOwner from GlobalInjectService.
						// Loaded beans without a manager get one the same way.
						if(obj == null){
							obj =  GlobalInjectService.getService(TypeOwner.class );	
						}else {
							if(obj.transaction == null)
								obj.transaction=GlobalInjectService.getService(TransactionManager.class);
						}
						if(filter == null){
							al.add(obj);
							oidList.add(obj.getOid());
							obj = null;
							continue;
						}
						// Filter codes: 0 keeps the bean and continues, 1 keeps it and stops, 2
						// skips and continues, 3 stops without keeping. A scan cut short by code 1
						// or 3 leaves a partial oidList, so that result is not cached.
						int nFilter = filter.filter(obj);
						// A code outside 0 to 3 matches no branch, so the bean is dropped and the
						// scan goes on.
						if (nFilter == 2)
						{
							continue;
						}
						else if (nFilter == 3)
						{
							bFilterStopped = true;
							break;
						}
						else if (nFilter == 1)
						{
							// Code 1 keeps this last bean but does not add its oid to oidList. The
							// stop flag then prevents the list from being cached.
							al.add(obj);
							bFilterStopped = true;
							break;
						}
						else if (nFilter == 0)
						{
							al.add(obj);
							oidList.add(obj.getOid());
							obj = null;
							continue;
						}					
					}
					if(incremantalSelect)
			        	incremantalSelect = false;
					if(incremantalSelect){				
			        	continue outer;
					}
					break outer;
				}//inner loop
			}//outer loop

			// The oid list is cached only when dbEvent is Initialized, the find cache is enabled,
			// the filter is null or a QueryFilter, and the scan was not stopped. A DeletionFilter
			// scan is never cached.
			if ( dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled()  && ( filter == null || filter instanceof QueryFilter ) && !bFilterStopped)
			{
				m_lhmFindCache.put(fk , oidList);	
			}
	
		}
		catch (Exception ex)
		{
			
			// StaleObjectStateException is not an SQLException, so it is wrapped below. Rollback
			// is marked only when a transaction is open, that
			// is when the ref count is above zero.
			if (ex instanceof SQLException || ex instanceof StaleObjectStateException){
			if( tzm.getRefNO() > 0 )
					tzm.setRollbackOnly();
			if (ex instanceof SQLException)
				throw (SQLException)ex;
		}			
			throw new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
		}finally {
			
			// Runs on success and failure alike. Clearing detaches everything loaded in this
			// persistence context, so the returned beans are detached.
			tzm.getEntityManager().clear();
		}
			
		// The result is an empty list, not null, when nothing matched or the filter kept nothing.
		return al;
	}
	//-------------------------------------------------------------------
	public static List findAllByTypeId(TransactionManager tzm, long lForeignOid) throws SQLException
	{
		
		// Single-variable wrappers over findAll. The foreign key is bound as a Long to the
		// "m_lTypeId = ?" or "m_lNmmId = ?" fragment.
		return findAll(tzm, "m_lTypeId = ?",  new Long(lForeignOid));
		
	}
	//-------------------------------------------------------------------
	public static List findAllByTypeId(long lForeignOid) throws SQLException
	{
		
		return findAll("m_lTypeId = ?",  new Long(lForeignOid));
		
	}
	//-------------------------------------------------------------------
	public static List findAllByNmmId(TransactionManager tzm, long lForeignOid) throws SQLException
	{
		
		return findAll(tzm, "m_lNmmId = ?",  new Long(lForeignOid));
		
	}
	//-------------------------------------------------------------------
	public static List findAllByNmmId(long lForeignOid) throws SQLException
	{
		
		return findAll("m_lNmmId = ?",  new Long(lForeignOid));
		
	}
	//-------------------------------------------------------------------
	public static List findAllByNmm(TransactionManager tzm, NmmDefinition oNmm) throws SQLException
	{
		
		// The bean variants pass a one-element array. A null NmmDefinition or TypeMapping becomes
		// the value -1.
		return findAll(tzm, "m_lNmmId = ?", new Object[] { new Long(oNmm==null?-1:oNmm.getOid()) });
		
	}
	//-------------------------------------------------------------------
	public static List findAllByNmm(NmmDefinition oNmm) throws SQLException
	{
		
		return findAll("m_lNmmId = ?", new Object[] { new Long(oNmm==null?-1:oNmm.getOid()) });
		
	}
	//-------------------------------------------------------------------
	public static List findAllByType(TransactionManager tzm, TypeMapping oType) throws SQLException
	{
		
		return findAll(tzm, "m_lTypeId = ?", new Object[] { new Long(oType==null?-1:oType.getOid()) });
		
	}
	//-------------------------------------------------------------------
	public static List findAllByType(TypeMapping oType) throws SQLException
	{
		
		return findAll("m_lTypeId = ?", new Object[] { new Long(oType==null?-1:oType.getOid()) });
		
	}
	//-------------------------------------------------------------------
	public static TypeOwner find(TransactionManager tzm) throws SQLException
	{
		
		// With no where clause, find returns the first row of the whole table, or null if the
		// table is empty.
		return find(tzm,null, null);
		
	}
	//-------------------------------------------------------------------
	public static TypeOwner find() throws SQLException
	{
		
		return find(null, null);
		
	}
	//-------------------------------------------------------------------
	public static TypeOwner find(String szWhere, Object oVars) throws SQLException
	{
		
		try 
		{
			return find(tranz, szWhere, oVars);
		}
		catch (Exception ex)
		{
			
			if (ex instanceof SQLException)
			{
				throw (SQLException)ex;
			}
			throw new SQLException("Error find( String , Object ): " + ex.getMessage(), ex);
			
		}
		
	}
	//-------------------------------------------------------------------
	public static TypeOwner find(TransactionManager tzm, java.lang.String szWhere, java.lang.Object oVars) throws SQLException
	{
		return find(tzm, szWhere, oVars, null);
	}//-------------------------------------------------------------------
	
	public static TypeOwner find(java.lang.String szWhere, java.lang.Object oVars, com.valtarex.dsview.server.model.AbstractTypeOwner.Filter filter  ) throws SQLException
	{
		try 
		{
			return find(tranz, szWhere, oVars, filter );
		}
		catch (Exception ex) 
		{
			
			if (ex instanceof SQLException) 
			{
				throw (SQLException)ex;
			}
			throw new SQLException("Error find( String , Object , Filter ): " + ex.getMessage(), ex);
		}
		
	}
	//-------------------------------------------------------------------
	@SuppressWarnings("unchecked")	
	public static TypeOwner find(TransactionManager tzm, String szWhere, Object oVars, Filter filter) throws SQLException
	{
		
		// Single-row lookup. Only a null filter may use the caches. The find cache is read
		// directly with fk, with no dirty check. Its first oid is then resolved against the PK
		// cache, and a cached -1 or a missing bean falls through to the database.
		EntityManager em = null;
		Query query = null;
		List<Long> oidList = null;
		List<TypeOwner> lsTypeOwner = null;
		FindKey fk = new FindKey(szWhere, oVars, filter , FindKey.FindKeyType.Single);	
		
		if ( filter == null && dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled()  && m_lhmPKCache.getSize()  >  0 )
		{					

				oidList = m_lhmFindCache.get(fk);	
				if(oidList!=null && !oidList.isEmpty()){
					Long lOid = oidList.get(0);
					if(lOid != -1L){
						TypeOwner obj = m_lhmPKCache.get(lOid);
						
						if(obj !=null){
							Trace.logFine("TypeOwner:find from FindKey", " ----OID: { " + lOid + " }");
							obj = obj.trueCopy();
							if(obj != null){
								return obj;
							}	
						}
					}
				}else{
					try
					{
						// When no oid list is cached, the PK cache evaluates the where clause
						// itself, here only while it holds fewer than 6000 beans.
						if(m_lhmPKCache.getSize() < 6000){
							lsTypeOwner = m_lhmPKCache.query(szWhere, oVars);
							if(lsTypeOwner!=null && !lsTypeOwner.isEmpty())
								Trace.logFine("TypeOwner:find from Cache", " ----Cache Record Size: { " + lsTypeOwner.size() + " }");
						}
					}catch(Exception ex)
					{
						Trace.logError("TypeOwner.find from cache", ex.getMessage(),ex);
					}	 
				}
		}
		
		TypeOwner obj = null;
		try {
			if(lsTypeOwner == null || lsTypeOwner.isEmpty()){
				em = tzm.getEntityManager();
				if (szWhere == null || szWhere.trim().length() == 0) {
					query = em.createQuery("FROM TypeOwner");
				}else{
					Map tp = convert(szWhere, oVars);
					if(tp != null){
						szWhere  = "" + tp.get(0);
						oVars    = tp.get(1);
					}
					query = em.createQuery("FROM TypeOwner WHERE " + szWhere);
				}
						
				bindVars(query,oVars);
				query.setHint("org.hibernate.readonly", true);
				lsTypeOwner = query.getResultList();
			}
			// Takes the first row the filter accepts. Code 2 skips the row, code 3 ends the search
			// with null, and codes 0 and 1 both accept it.
			Iterator iterator = lsTypeOwner.iterator();
			while (iterator.hasNext()) {
				obj = (TypeOwner)iterator.next();
				obj = populateBean(obj);
				if(obj == null){
					obj =  GlobalInjectService.getService(TypeOwner.class );	
				}else {
					if(obj.transaction == null)
						obj.transaction=GlobalInjectService.getService(TransactionManager.class);
				}
			
			
	
				if(filter != null){
					int nFilter = filter.filter(obj);				
					if (nFilter == 2){
						continue;
					}else if(nFilter == 3){
						return null;
					}			
				}
			
				Long lOid = new Long(obj.getOid());
				// Stores the accepted oid as a one-element list under the Single key, but only
				// without a filter, so a filtered result never becomes a cache entry.
				oidList = new ArrayList<Long>();
				oidList.add(lOid);
				if ( dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled()  && filter == null )
				{				
					m_lhmFindCache.put(fk, oidList);
				}
	
				return obj.trueCopy();
		
			}
		
			return null;
		}catch(Exception ex)
		{	
			// Unlike findAll, every exception here, an SQLException included, is wrapped in a new
			// SQLException, and no rollback is marked.
			throw new SQLException("Error find( TransactionManager , String , Object , Filter ): " + ex.getMessage(), ex);
		}
	}
	//-------------------------------------------------------------------
	public static TypeOwner findByTypeId(TransactionManager tzm, long lForeignOid) throws SQLException
	{
		
		// Each of these returns the first row whose foreign key matches, by the rules of the
		// four-argument find.
		return find(tzm, "m_lTypeId = ?", new Long(lForeignOid));
		
	}
	//-------------------------------------------------------------------
	public static TypeOwner findByTypeId(long lForeignOid) throws SQLException
	{
		
		return find("m_lTypeId = ?", new Long(lForeignOid));
		
	}
	//-------------------------------------------------------------------
	public static TypeOwner findByNmmId(TransactionManager tzm, long lForeignOid) throws SQLException
	{
		
		return find(tzm, "m_lNmmId = ?", new Long(lForeignOid));
		
	}
	//-------------------------------------------------------------------
	public static TypeOwner findByNmmId(long lForeignOid) throws SQLException
	{
		
		return find("m_lNmmId = ?", new Long(lForeignOid));
		
	}
	public static TypeOwner findByNmm(TransactionManager tzm, NmmDefinition oNmm) throws SQLException
	{
		
		return find(tzm, "m_lNmmId = ?", new Object[] { new Long(oNmm==null?-1:oNmm.getOid()) });
		
	}
	//-------------------------------------------------------------------
	public static TypeOwner findByNmm(NmmDefinition oNmm) throws SQLException
	{
		
		return find("m_lNmmId = ?", new Object[] { new Long(oNmm==null?-1:oNmm.getOid()) });
		
	}

	public static TypeOwner findByType(TransactionManager tzm, TypeMapping oType) throws SQLException
	{
		
		return find(tzm, "m_lTypeId = ?", new Object[] { new Long(oType==null?-1:oType.getOid()) });
		
	}
	//-------------------------------------------------------------------
	public static TypeOwner findByType(TypeMapping oType) throws SQLException
	{
		
		return find("m_lTypeId = ?", new Object[] { new Long(oType==null?-1:oType.getOid()) });
		
	}
	//-------------------------------------------------------------------
	public static int count(TransactionManager tzm) throws SQLException
	{
		
		// Counts every row when no clause is given.
		return count(tzm, null, null);
		
	}
	//-------------------------------------------------------------------
	public static int count() throws SQLException
	{
		
		return count(null, null);
		
	}
	//-------------------------------------------------------------------
	public static int count(String szWhere , Object oVars) throws SQLException
	{
		
		return count(tranz, szWhere , oVars );
		
	}
	//-------------------------------------------------------------------
	@SuppressWarnings("unchecked")	
	public static int count(TransactionManager tzm, String szWhere , Object oVars) throws SQLException
	{
		// The count comes from the size of a cached oid list when possible, then from the PK cache
		// when it holds fewer than 6000 beans, and otherwise from a COUNT query.
		EntityManager em = null;
		Query query = null;
		List queryResult = null;
		List<Long> oidList = null;
		List<TypeOwner> lsTypeOwner = null;
		int recordCount = 0;

		// The key is built like findAll's key with a null filter, so count and an unfiltered
		// findAll with the same where clause and variables can share a cached oid list.
		FindKey fk = new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Multiple);	

		if ( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize()  >  0)
		{					

			FindKey ofk =  m_lhmFindCache.getOriginalKey( fk ); 
			if(ofk != null  && !ofk.isMultiFindKeyDirty() ){
				oidList = m_lhmFindCache.get(ofk);	
				// An empty cached list is not trusted as zero. The count falls through to the
				// database.
				if(oidList!=null && !oidList.isEmpty()){
					Trace.logFine("TypeOwner:count from FindKey", " ----Cache Record Size: { " + oidList.size() + " }");
					return oidList.size();
				}
			}else{
				if(m_lhmPKCache.getSize() < 6000){
					try {
						lsTypeOwner = m_lhmPKCache.query(szWhere, oVars);				
						if(lsTypeOwner!=null && !lsTypeOwner.isEmpty()){
							oidList = new ArrayList<Long>(100);
							for (TypeOwner item : lsTypeOwner) {
								oidList.add(item.getOid());
							}
							// The oids gathered from the PK cache are stored under the key, so a
							// later findAll or count with the same arguments can use them.
							m_lhmFindCache.put(fk , oidList);
							Trace.logFine("TypeOwner:count from Cache", " ----Cache Record Size: { " + oidList.size() + " }");
							return lsTypeOwner.size();
						}						
					}catch(Exception ex)
					{
						Trace.logError("TypeOwner.:count from cache", ex.getMessage(),ex);
					}
				}		 
			}
		}

		try
		{			

			em = tzm.getEntityManager();
			if (szWhere == null || szWhere.trim().length() == 0) {
				query = em.createQuery("SELECT COUNT(*) FROM TypeOwner");
			}else{
				Map tp = convert(szWhere, oVars);
				if(tp != null){
					szWhere  = "" + tp.get(0);
					oVars    = tp.get(1);
				}
				query = em.createQuery("SELECT COUNT(*) FROM TypeOwner WHERE " + szWhere);
			}

			bindVars(query,oVars);
			query.setHint("org.hibernate.readonly", true);
			queryResult = query.getResultList();
			if (queryResult != null && !queryResult.isEmpty()) {
				// The COUNT result is parsed through its text form. For example, a Long 42 becomes
				// "42" and then 42. An empty result leaves the count at 0.
				recordCount=Integer.parseInt(queryResult.get(0).toString());					
			}
			return recordCount;
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException || ex instanceof StaleObjectStateException){
				if( tzm.getRefNO() > 0 )
					tzm.setRollbackOnly();
				if (ex instanceof SQLException)
					throw (SQLException)ex;
			}
			throw new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
		}
			
	}
	//-------------------------------------------------------------------
	public static int countByTypeId(TransactionManager tzm, long lForeignOid) throws SQLException
	{
		
		return count(tzm, "m_lTypeId = ?", new Long(lForeignOid));
		
	}
	//-------------------------------------------------------------------
	public static int countByTypeId(long lForeignOid) throws SQLException
	{
		
		return count("m_lTypeId = ?", new Long(lForeignOid));
		
	}
	//-------------------------------------------------------------------
	public static int countByNmmId(TransactionManager tzm, long lForeignOid) throws SQLException
	{
		
		return count(tzm, "m_lNmmId = ?", new Long(lForeignOid));
		
	}
	//-------------------------------------------------------------------
	public static int countByNmmId(long lForeignOid) throws SQLException
	{
		
		return count("m_lNmmId = ?", new Long(lForeignOid));
		
	}
	//-------------------------------------------------------------------
	public static int countByNmm(TransactionManager tzm, NmmDefinition oNmm) throws SQLException
	{
		
		return count(tzm, "m_lNmmId = ?", new Object[] { new Long(oNmm==null?-1:oNmm.getOid()) });
		
	}
	
	//-------------------------------------------------------------------
	public static int countByNmm(NmmDefinition oNmm) throws SQLException
	{
		
		return count("m_lNmmId = ?", new Object[] { new Long(oNmm==null?-1:oNmm.getOid()) });
		
	}
	//-------------------------------------------------------------------
	public static int countByType(TransactionManager tzm, TypeMapping oType) throws SQLException
	{
		
		return count(tzm, "m_lTypeId = ?", new Object[] { new Long(oType==null?-1:oType.getOid()) });
		
	}
	//-------------------------------------------------------------------
	public static int countByType(TypeMapping oType) throws SQLException
	{
		
		return count("m_lTypeId = ?", new Object[] { new Long(oType==null?-1:oType.getOid()) });
		
	}
	//-------------------------------------------------------------------
	public static int delete(long lOid) throws SQLException
	{
		
		// Wraps delete(tranz, lOid) in its own begin/end on the static manager, marking
		// rollback-only on any failure.
		try
		{
			tranz.begin();
			return delete(tranz, lOid);
		}
		catch (Exception ex)        
		{
			tranz.setRollbackOnly();
			if (ex instanceof SQLException)
			{
				throw (SQLException)ex;
			}
			throw new SQLException("Error delete OID: { " + lOid + " } " + ex.getMessage(), ex);
			
		}
		finally
		{
			tranz.end();
		}
		
	}
	//-------------------------------------------------------------------
	public static int delete(TransactionManager tzm, long lOid) throws SQLException
	{
		
		// The bean is loaded through find, which may return a clone of the cached bean, and then
		// deleted through its own delete(tzm). A missing oid gives 0.
		TypeOwner dbBean = find(tzm, lOid);
		if (dbBean != null)
		{
			return dbBean.delete(tzm);
		}
		return 0;
		
	}
	//-------------------------------------------------------------------
	public static int deleteAll(String szWhere , Object oVars) throws SQLException
	{
		
		try
		{
			tranz.begin();
			return deleteAll(tranz, szWhere , oVars);
		}
		catch (Exception ex)
		{
			
			tranz.setRollbackOnly();
			if (ex instanceof SQLException)
			{
				throw (SQLException)ex;
			}
			throw new SQLException("Error deleteAll:: " + ex.getMessage(), ex);
			
		}
		finally
		{
			tranz.end();
		}
		
	}
	//-------------------------------------------------------------------
	public static int deleteAll(TransactionManager tzm, java.lang.String szWhere , java.lang.Object oVars) throws SQLException
	{
		// The DeletionFilter deletes each bean as findAll reaches it and returns code 2, so
		// findAll keeps nothing and caches nothing. The number deleted is read from the filter
		// afterwards.
		DeletionFilter df = new DeletionFilter(tzm);
		while (true)
		{
			try
			{
				findAll(tzm, szWhere, oVars, df);
				break;
			}
			catch (SQLException sqle)
			{
				// An SQLException with state ZZF19 is retried, but only when no enclosing
				// transaction is open (ref count 0). The same filter is reused, so its count
				// covers all attempts. Any other state, or an open transaction, rethrows.
				if (!"ZZF19".equals(sqle.getSQLState()) || tzm.getRefNO() > 0)
				{
					throw sqle;
				}
			}
		}
		return df.getCount();
	}
	//-------------------------------------------------------------------
	public static int deleteAll(TransactionManager tzm) throws SQLException
	{
		
		// A null clause makes the DeletionFilter visit, and so delete, every row of the table.
		return deleteAll(tzm, null, null);
		
	}
	//-------------------------------------------------------------------
	public static int deleteAll() throws SQLException
	{
		
		return deleteAll(null, null);
		
	}
	//-------------------------------------------------------------------
	public static int deleteAllByTypeId(TransactionManager tzm, long lForeignOid) throws SQLException
	{
		
		// Deletes every row with the given foreign key and returns the count from deleteAll.
		return deleteAll(tzm, "m_lTypeId = ?", new Long(lForeignOid));
		
	}
	//-------------------------------------------------------------------
	public static int deleteAllByTypeId(long lForeignOid) throws SQLException
	{
		
		return deleteAll("m_lTypeId = ?", new Long(lForeignOid));
		
	}
	//-------------------------------------------------------------------
	public static int deleteAllByNmmId(TransactionManager tzm, long lForeignOid) throws SQLException
	{
		
		return deleteAll(tzm, "m_lNmmId = ?", new Long(lForeignOid));
		
	}
	//-------------------------------------------------------------------
	public static int deleteAllByNmmId(long lForeignOid) throws SQLException
	{
		
		return deleteAll("m_lNmmId = ?", new Long(lForeignOid));
		
	}
	//-------------------------------------------------------------------
	public static int deleteAllByNmm(TransactionManager tzm, NmmDefinition oNmm) throws SQLException
	{
		
		return deleteAll(tzm, "m_lNmmId = ?", new Object[] { new Long(oNmm==null?-1:oNmm.getOid()) });
		
	}
	//-------------------------------------------------------------------
	public static int deleteAllByNmm(NmmDefinition oNmm) throws SQLException
	{
		
		return deleteAll("m_lNmmId = ?", new Object[] { new Long(oNmm==null?-1:oNmm.getOid()) });
		
	}
	//-------------------------------------------------------------------
	public static int deleteAllByType(TransactionManager tzm, TypeMapping oType) throws SQLException
	{
		
		return deleteAll(tzm, "m_lTypeId = ?", new Object[] { new Long(oType==null?-1:oType.getOid()) });
		
	}
	//-------------------------------------------------------------------
	public static int deleteAllByType(TypeMapping oType) throws SQLException
	{
		
		return deleteAll("m_lTypeId = ?", new Object[] { new Long(oType==null?-1:oType.getOid()) });
		
	}
	//-------------------------------------------------------------------
	public static void invalidate(CRUDEventType szEvent, DbBean modelBean)
	{

		// The event bean is expected to be a TypeOwner. It gets a transaction manager if it has
		// none.
		TypeOwner mTypeOwnerbean = (TypeOwner) modelBean;	
		
		if(mTypeOwnerbean.transaction == null)
			mTypeOwnerbean.transaction =  GlobalInjectService.getService(TransactionManager.class );
		
		
		// For an UPDATE, the cached copy is read before any cache change, so the old type and nmm
		// ids are still available below.
		TypeOwner cachedBean = (szEvent == CRUDEventType.UPDATE) ? m_lhmPKCache.get(mTypeOwnerbean.getOid()) : null;
		
		// Cache upkeep runs only while dbEvent is PerformReload or Initialized. The reverse-key
		// invalidation and listener propagation after the switch run for any dbEvent.
		switch (dbEvent) {
		case PerformReload:
		case Initialized:  
			if(  mTypeOwnerbean == null )
				break;		

			long lOid	= mTypeOwnerbean.getOid();
			
			if(lOid == -1)
				break;

			switch ( szEvent )
			{
			case INSERT:
				// The find cache is told about the new oid after the bean is in the PK cache. The
				// bean is removed from its type-id list before being added, so it appears there
				// once (equality is by oid).
				m_lhmPKCache.put(lOid, mTypeOwnerbean );
				m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache );		    	
		    	
		    	
		    	List ls = m_lhmFKTypeCache.get((Long)mTypeOwnerbean.getTypeId() );
					
		    	if(ls!=null){
		    		ls.remove(mTypeOwnerbean);
		    		ls.add( mTypeOwnerbean );
		    	}else{
		    		ls = new ArrayList(2);
		    		ls.add( mTypeOwnerbean);
		    		m_lhmFKTypeCache.put((Long)mTypeOwnerbean.getTypeId() , ls);	    					    		
		    	}
		    			    		
				break;			
			case UPDATE:
				// Replaces the cached bean. If the type id changed, the bean is removed from the
				// old type-id list.
				m_lhmPKCache.remove(lOid);					
				m_lhmPKCache.put(lOid, mTypeOwnerbean);
				if(cachedBean != null && cachedBean.getTypeId() != mTypeOwnerbean.getTypeId()){
					List oldLs = m_lhmFKTypeCache.get((Long)cachedBean.getTypeId() );
					if(oldLs!=null)
						oldLs.remove(mTypeOwnerbean);
				}
				m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache );		    	

		    	
		    	ls = m_lhmFKTypeCache.get((Long)mTypeOwnerbean.getTypeId() );
		    	// The bean is re-added to the list for its new type id. If no list exists for that
		    	// id yet, an error is logged and the bean is not added.
		    	if(ls!=null){
		    		ls.remove(mTypeOwnerbean);
		    		ls.add( mTypeOwnerbean );
		    		m_lhmFKTypeCache.put((Long)mTypeOwnerbean.getTypeId() , ls);
		    	}else{
		    		Trace.logError("TypeOwner:invalidate", "Update hashmap error" );
		    	}
				
				break;			
			case DELETE:
				// The find cache is notified while the bean is still in the PK cache, and the bean
				// is removed only afterwards.
				m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache );
				m_lhmPKCache.remove(lOid);
				
		    	
		    	ls = m_lhmFKTypeCache.get((Long)mTypeOwnerbean.getTypeId() );
		    	if(ls!=null){
		    		ls.remove(mTypeOwnerbean);
		    		}		
				break;
			default:
				break ;
			}
		// The inner switch's break only leaves the inner switch, so control reaches this empty
		// default and continues below.
		default:  
		}
		long bdOid = 0 ;
		long bdOldTypeMappingTypeOwnerOid = 0 ;
		long bdNewTypeMappingTypeOwnerOid = 0 ;
		long bdOldNmmDefinitionTypeOwnerOid = 0 ;
		long bdNewNmmDefinitionTypeOwnerOid = 0 ;
		bdOid = mTypeOwnerbean.getOid(); 
		
		Long l = new Long(bdOid) ;
		
		Trace.logFine("TypeOwner:invalidate","Model Events {" + szEvent.name() 
				                          + "} , OID {" + l
				                          + "}, Cache Size {" + m_lhmPKCache.getSize()+ "}");
		// cachedBean holds the cached state from before an update, if any, so the old ids are
		// invalidated as well when they differ from the new ones.
		
		bdOldTypeMappingTypeOwnerOid = ( cachedBean == null ) ? mTypeOwnerbean.getTypeId() : cachedBean.getTypeId() ;
		// The new ids always come from the event bean. They differ from the old ones only when an
		// UPDATE found a cached copy with other ids.
		bdNewTypeMappingTypeOwnerOid = mTypeOwnerbean.getTypeId();
		bdOldNmmDefinitionTypeOwnerOid = ( cachedBean == null ) ? mTypeOwnerbean.getNmmId() : cachedBean.getNmmId() ;
		bdNewNmmDefinitionTypeOwnerOid = mTypeOwnerbean.getNmmId();
		
		//refresh typemapping
		TypeMapping.invalidateCachedRFKTypeOwner(bdOldTypeMappingTypeOwnerOid);
		// Example: an update moving the type id from 5 to 9, with the old bean cached, clears
		// TypeMapping's cached reverse list for 5 and then for 9. If there was no cached copy, old
		// and new are both 9 and only 9 is cleared.
		if(bdOldTypeMappingTypeOwnerOid != bdNewTypeMappingTypeOwnerOid)
		{	
			TypeMapping.invalidateCachedRFKTypeOwner(bdNewTypeMappingTypeOwnerOid);
		}
		NmmDefinition.invalidateCachedRFKTypeOwner(bdOldNmmDefinitionTypeOwnerOid);
		if(bdOldNmmDefinitionTypeOwnerOid != bdNewNmmDefinitionTypeOwnerOid)
		{	
			NmmDefinition.invalidateCachedRFKTypeOwner(bdNewNmmDefinitionTypeOwnerOid);
		}

		// Listeners are told the event name and oid after all cache work is done.
		ModelEventPropogater.propogate(m_alListeners, TypeOwner.class, bdOid, szEvent.name() );
		
		return;		
	}
	
	//-------------------------------------------------------------------
	private static void bindVars(Query qy, Object oVars) throws SQLException {

		// Parameters are bound positionally from 1, in array order, matching the ?1, ?2 numbering
		// convert produces. A single non-array value is treated as a one-element array.
		if (oVars == null) {
			return;
		}

		Object[] aoVars = null;
		if (oVars instanceof Object[]){
			aoVars = (Object[]) oVars;
		}else {
			aoVars = new Object[] {oVars};
		}

		Object object;
		for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
			object = aoVars[nIdx];
			if (object == null) {
				// convert drops null values before the where clause reaches here, so this branch
				// is reached only when convert was skipped.
				qy.setParameter(nIdx + 1, Types.VARCHAR);
			} else {
				if (object instanceof Long) {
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
					// Booleans are bound as bytes: 0x00 for true and 0xFF for false.
					qy.setParameter(nIdx + 1,
							((Boolean) object).booleanValue() ? BYTE_TRUE : BYTE_FALSE);
				} else if (object instanceof BigDecimal) {
					qy.setParameter(nIdx + 1, (BigDecimal) object);
				} else if (object instanceof byte[]) {
					qy.setParameter(nIdx + 1, (byte[]) object);
				} else if (object instanceof Date) {
					// Dates are bound as epoch milliseconds, the same long form the timestamp
					// column stores.
					qy.setParameter(nIdx + 1, ((Date) object).getTime());
				} else if (object instanceof DbBean) {
					// A bean is bound by its oid. Any type not listed above is bound as its
					// toString text.
					qy.setParameter(nIdx + 1, ((DbBean) object).getOid());
				} else {
					qy.setParameter(nIdx + 1, object.toString());
				}
			}
		}
	}

	//-------------------------------------------------------------------
	private static Map convert(String sWhere, Object oVars) {
		// Example: "m_lTypeId = ? AND m_lNmmId = ?" with {5L, null} becomes "  m_lTypeId = ?1  AND
		// m_lNmmId  is null ", with the variables reduced to {5L}.
		if (oVars == null) {
			return null;
		}
		// Appending "/" after each "?" lets split("/") cut the clause into one piece per
		// placeholder, each ending in "?".
		sWhere = sWhere.replace("?", "?/");

		Object[] aoVars = null;
		if (oVars instanceof Object[]) {
			aoVars = (Object[]) oVars;
		} else {
			aoVars = new Object[] { oVars };
		}
		Map tp = new HashMap();
		Object object;
		int j = 0;
		String strWhere = "";
		String str = "  ";
		String lastStr = "";
		// If there are more pieces than variables, text follows the last "?". For example,
		// "m_lTypeId = ? ORDER BY oid" with one variable keeps " ORDER BY oid" as lastStr.
		if (sWhere.split("/").length != aoVars.length) {
			lastStr =  sWhere.split("/")[aoVars.length];
		}
		for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
			object = aoVars[nIdx];
			strWhere = sWhere.split("/")[nIdx];
			// A null variable rewrites its piece into an "is null" test and is not bound. Only the
			// exact text "= ?" is rewritten.
			if (object == null) {
				str += strWhere.replace("= ?", " is null ");
			} else {
				// Non-null variables are numbered by j, which counts only the values kept. With
				// {null, 7L}, the second placeholder becomes ?1.
				str += strWhere + (j + 1) + " ";
				tp.put(j, object);
				j++;
			}
		}

		// The kept variables are rebuilt as an array in j order. Key 0 of the result holds the
		// clause and key 1 holds this array.
		aoVars = new Object[tp.size()];
		for (int k = 0; k < tp.size(); k++) {
			aoVars[k] = tp.get(k);
		}
		Map returnObj = new HashMap();
		returnObj.put(0, str + lastStr);
		returnObj.put(1, aoVars);
		return returnObj;
	}	
	//-------------------------------------------------------------------
	protected void generateBean(AbstractTypeOwner objBean,Object[] row ) throws SQLException
	{
		
		//fills the key and foreign key fields from a raw result row
		m_lOid = Long.parseLong(row[1].toString());
		// Fills this bean from a raw row: index 1 is the oid, 2 the type id, 3 the nmm id and 4
		// the owner type. Index 0 is not read. A null column becomes -1.
		m_lTypeId = null==row[2]?-1:Long.parseLong(row[2].toString());
		m_lNmmId = null==row[3]?-1:Long.parseLong(row[3].toString());
		m_nOwnerType = null==row[4]?-1:Integer.parseInt(row[4].toString());	
	}
	
	//-------------------------------------------------------------------
	protected static TypeOwner populateBean(TypeOwner objBean)
	{
		Field fieldBeanProperty = null;
		if ( null == objBean ){
			return null;
		}
		
		//initial nullable foreign key and primitive type at here for populateBean
		try {
			
			// The fields are looked up on AbstractTypeOwner, which declares them. The name strings
			// must match the field declarations, or each lookup fails with a NoSuchFieldException
			// that is only logged.
			fieldBeanProperty = AbstractTypeOwner.class.getDeclaredField("m_lTypeId"); //m_lTypeId is not String datatype
			fieldBeanProperty.setAccessible(true);
            if(null == fieldBeanProperty.get(objBean)){
            	Long l = -1L;
            	fieldBeanProperty.set(objBean, l);
            }
            
	        fieldBeanProperty = AbstractTypeOwner.class.getDeclaredField("m_lNmmId"); //m_lNmmId is not String datatype
	        fieldBeanProperty.setAccessible(true);
            if(null == fieldBeanProperty.get(objBean)){
            	Long l = -1L;
            	fieldBeanProperty.set(objBean, l);
            }
            
	        fieldBeanProperty = AbstractTypeOwner.class.getDeclaredField("m_nOwnerType"); //m_nOwnerType is not String datatype
	        fieldBeanProperty.setAccessible(true);
            if(null == fieldBeanProperty.get(objBean)){
            	Integer i = -1;
            	fieldBeanProperty.set(objBean, i);
            }

		}catch (NoSuchFieldException nsfe) {
			Trace.logError("TypeOwner.populateBean", "Field name invalid, " + nsfe.getMessage(), nsfe);
	    }catch (IllegalAccessException iae) {
			Trace.logError("TypeOwner.populateBean", "Access issue, " + iae.getMessage(), iae);
	    }
		// The same instance is returned, with any null boxed field now -1. A null input gives
		// null.
		return objBean;
	}
	
	//-------------------------------------------------------------------
	public TypeOwner trueCopy()
	{
		try
		{
			// Every finder returns beans through this clone. If clone throws
			// CloneNotSupportedException, the result is null.
			AbstractTypeOwner dbBean = (AbstractTypeOwner)clone();
			return (TypeOwner)dbBean;
		}
		catch (CloneNotSupportedException cnse)
		{
			return null;
		}
	}
	//-------------------------------------------------------------------
	public static void addModelListener(ModelListener ml)
	{
		
		synchronized(m_alListeners)
		{
			// Null and duplicate listeners, by equals, are ignored, so a listener is notified at
			// most once per event.
			if(ml != null && !m_alListeners.contains(ml))
			{
				m_alListeners.add(ml);
			}
		}
		
	}
	//-------------------------------------------------------------------
	public static void removeModelListener(ModelListener ml)
	{
		
		synchronized(m_alListeners)
		{
			m_alListeners.remove(ml);
		}
		
	}
	//-------------------------------------------------------------------
	public String toString()
	{
		
		return "TypeOwner["+m_lOid+"]";
		
	}
	//-------------------------------------------------------------------
	public int hashCode()
	{
		
		// A saved bean hashes to its oid truncated to int. For example, oid 4294967301 gives 5. An
		// unsaved bean uses the identity hash, so its hash changes once it receives an oid.
		if(m_lOid == -1)
		{
			return super.hashCode();
		}
		return (int)m_lOid;
		
	}
	//-------------------------------------------------------------------
	public boolean equals(Object object)
	{
		// Any two AbstractTypeOwner instances with the same saved oid are equal, so a cached bean
		// and its clone compare equal.
		if(object != null && object instanceof AbstractTypeOwner)
		{
			long lOid = ((AbstractTypeOwner)object).m_lOid;
			// Two different unsaved beans are never equal.
			return object == this || ((lOid == m_lOid) && (lOid != -1));
		}
		return false;
		
	}
	
	//-------------------------------------------------------------------
	public interface Filter extends BaseFilter
	{
		/**
		 * Implementations return one of the FILTER_ codes, 0 to 3. An SQLException thrown here
		 * ends the findAll or find scan.
		 */
		public int filter(TypeOwner bean) throws SQLException;
	}
	
	//-------------------------------------------------------------------
	private static class DeletionFilter implements Filter
	{
		private TransactionManager m_conn;
		private int                  m_nCnt;
		//-------------------------------------------------------------------
		private DeletionFilter(TransactionManager conn)
		{
			m_conn = conn;
		}
		//-------------------------------------------------------------------
		public int filter(TypeOwner bean) throws SQLException
		{
			// Each bean findAll reaches is deleted within the filter's manager and counted.
			// Returning 2 keeps nothing and lets the scan go on.
			bean.delete(m_conn);
			m_nCnt++;
			return 2;
		}
		//-------------------------------------------------------------------
		public int getCount()
		{
			return m_nCnt;
		}
	}
	
	//-------------------------------------------------------------------
	public static void loadData(DBEventType event) {
		// The PK cache is emptied first, so findAll() below goes to the database. A PerformReload
		// event feeds each row through invalidate as an INSERT. A PerformInitialize event
		// bulk-loads the PK cache and rebuilds the type-id map. Other events only empty the cache.
		// A database error is logged, not thrown.
		try {
				m_lhmPKCache.clear();
				List<TypeOwner> listElement = findAll();
				int resultSize = 0;				
				if(listElement!=null && !listElement.isEmpty()){					
					resultSize = listElement.size();					
					switch (event) {
					case PerformReload:
						for (TypeOwner item : listElement) {
							try {
								// invalidate fills the caches only while the shared dbEvent, not
								// this event argument, is PerformReload or Initialized.
								invalidate(CRUDEventType.INSERT, item);	
							} catch (Exception ex) {

								Trace.logError("TypeOwner.loadData", "Invalidate Element" ,ex);
							}
						}
						break;
					case PerformInitialize:
						m_lhmPKCache.putValues(listElement);
						
				    	m_lhmFKTypeCache.clear();  	
				    	List<TypeOwner> list = null;
		    			for (TypeOwner item : listElement) {
		    				list =  m_lhmFKTypeCache.get(item.getTypeId());
		    		    	if(list!= null){
		    		    		list.add(item);
		    		    	}else{
		    		    		list = new ArrayList(8);	   		
		    		    		list.add(item);
		    		    		m_lhmFKTypeCache.put(item.getTypeId(), list);
		    		    	}
		    			}				
						break;
					default: 
					}					
				}
				Trace.logInfo("TypeOwner.loadData", "Records in DB { " + resultSize + " }, Records in cache { " + m_lhmPKCache.getSize()+ " }");					
		} catch (SQLException e) {
			 Trace.logError("TypeOwner", "Can not load data! " +  e );
		}
	}
	//-------------------------------------------------------------------		
	public static void cleanUpCache()
	{
		 // Empties both query caches. The type-id map is left as is.
		 m_lhmPKCache.clear();
		 m_lhmFindCache.clear();
	}	
	//-------------------------------------------------------------------
	public Class<? extends DbBean> getDomainClass() 
	{
		// Always reports AbstractTypeOwner as the domain class, whatever the subclass.
		return AbstractTypeOwner.class;
	}
		
	public TransactionManager getTransaction() {
		// Returns the static manager shared by the class, not this bean's own transaction field.
		return tranz;
	}
	
	//-------------------------------------------------------------------
	public static void fireDBChangeEvent(DBEventType eventName)
	{
		// dbEvent is stored before the caches are switched. Enabling a cache does not by itself
		// allow reads: the finders read the PK cache only while dbEvent is Initialized, so after
		// PostSnapshot the caches are enabled but skipped until Initialized arrives. Events not
		// listed change only dbEvent.
		dbEvent = eventName;

		switch (dbEvent)
		{
			case Initialized:
				m_lhmPKCache.disable(false);
				m_lhmFindCache.disable(false);
				break;
			case PreIncremental:
			case PreSnapshot:
				m_lhmPKCache.disable(true);
				m_lhmFindCache.disable(true);
				// The type-id map is cleared when an incremental or snapshot load begins, and both
				// caches stay disabled until the matching Post event.
				m_lhmFKTypeCache.clear();
				break;
			case PostIncremental:
			case PostSnapshot:
				m_lhmPKCache.disable(false);
				m_lhmFindCache.disable(false);	
				break;
			default:
		}
	}
	//-------------------------------------------------------------------
	public static boolean isTypeOwnerInCache(long lOid)
	{
		// Checks the PK cache directly, whatever the dbEvent state.
		return m_lhmPKCache.get(lOid) != null;
	}
	//-------------------------------------------------------------------
	public static boolean isPKCacheEnabled()
	{
		return !m_lhmPKCache.isDisabled();
	}
}
