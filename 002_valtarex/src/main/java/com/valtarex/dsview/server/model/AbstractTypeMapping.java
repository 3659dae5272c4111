/*
 * Maps rows of the type-mapping table to beans and handles them through a JPA EntityManager taken
 * from a TransactionManager: instance methods validate, save and delete one row, and static
 * methods find, count and bulk-delete rows by a positional where clause. Static lookups first try
 * two ehcache-backed caches shared by all callers. One is a primary-key cache of beans by OID. The
 * other is a find cache that maps a FindKey (clause, values, filter) to the OIDs it matched. Both
 * are read only while the static dbEvent state is Initialized and the PK cache is enabled and
 * non-empty. invalidate keeps both caches in step with insert, update and delete events and
 * forwards each event to registered listeners, while fireDBChangeEvent and loadData turn the
 * caches off and on and refill them.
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
 * The TypeMapping is a representation of a row in the AVOCENTDATABASE.Type_Mapping table.
 * The primary key is, {@link #m_lOid}.
 *
**/
@Entity
@EntityListeners(ModelBeanJPAListener.class )
@Table(name="AVOCENTDATABASE.Type_Mapping")
@DiscriminatorColumn(name = "entitytype",
        discriminatorType = DiscriminatorType.STRING , length=20)
@DiscriminatorValue("AbstractTypeMapping")
public abstract class AbstractTypeMapping extends BaseModelBean
{
	/**
	 * Shared manager used by every static overload that takes no TransactionManager;
	 * getTransaction also returns this one rather than the instance field.
	 */
	@Inject
	protected static TransactionManager tranz;
	
	@Inject
	@Transient
	protected TransactionManager transaction;

	/**
	* Null OID Constant
	**/
	public static final long OID_NULL = -1L;

	/**
	 * Boolean query values are bound as these bytes by bindVars: true as 0, and false as
	 * (byte)0xFFFFFFFF, which narrows to -1.
	 */
	private final static  byte BYTE_TRUE = (byte)0x0;
	private final static  byte BYTE_FALSE = (byte)0xFFFFFFFF;

	/**
	 * Raw listener list, guarded by synchronizing on the list itself in addModelListener and
	 * removeModelListener, and handed to ModelEventPropogater on every invalidate call.
	 */
	private final static  ArrayList m_alListeners;

	/**
	* Determine if all fields are static.
	**/
	private final static  boolean POOL_BEANS;

	/**
	 * Attribute constant for the maximum length of ExternalValue
	**/
	public final static  int MAX_LENGTH_EXTERNALVALUE = 64;

	/**
	 * Attribute constant for the maximum length of Param1
	**/
	public final static  int MAX_LENGTH_PARAM1 = 64;

	/**
	* Table Column Name Constants
	**/
	public final static  String SQL_LASTMODIFIED = "m_lLastModified";
	/**
	 * Unlike the other SQL_ constants, which hold the entity field names used in HQL, this one
	 * holds the column name.
	 */
	public final static  String SQL_OID = "oid";
	public final static  String SQL_CLASSIFICATION = "m_nClassification";
	public final static  String SQL_INTERNALVALUE = "m_nInternalValue";
	public final static  String SQL_EXTERNALVALUE = "m_szExternalValue";
	public final static  String SQL_SCOPE = "m_nScope";
	public final static  String SQL_DEPENDENTVALUE = "m_lDependentValue";
	public final static  String SQL_PARAM1 = "m_szParam1";

	/**
	* Clause Constants
	**/
		public final static  String WHERE_LASTMODIFIED_AFTER =
			"m_lLastModified > ?";
		/**
		 * These clauses are HQL fragments over entity field names with one bare '?' each; before
		 * querying, convert numbers them, so WHERE_OID with the value 5 becomes "  m_lOid = ?1 ".
		 */
		public final static  String WHERE_LASTMODIFIED_BEFORE =
			"m_lLastModified < ?";
		public final static  String WHERE_LASTMODIFIED =
			"m_lLastModified = ?";
		public final static  String WHERE_OID =
			"m_lOid = ?";
		public final static  String WHERE_CLASSIFICATION_LESS_THAN =
			"m_nClassification < ?";
		public final static  String WHERE_CLASSIFICATION_GREATER_THAN =
			"m_nClassification > ?";
		public final static  String WHERE_CLASSIFICATION =
			"m_nClassification = ?";
		public final static  String WHERE_INTERNALVALUE_LESS_THAN =
			"m_nInternalValue < ?";
		public final static  String WHERE_INTERNALVALUE_GREATER_THAN =
			"m_nInternalValue > ?";
		public final static  String WHERE_INTERNALVALUE =
			"m_nInternalValue = ?";
		public final static  String WHERE_EXTERNALVALUE_BEFORE =
			"m_szExternalValue < ?";
		public final static  String WHERE_EXTERNALVALUE_AFTER =
			"m_szExternalValue > ?";
		public final static  String WHERE_EXTERNALVALUE_CASEINSENSITIVE =
			"m_szExternalValue = ?";
		public final static  String WHERE_EXTERNALVALUE =
			"m_szExternalValue = ?";
		public final static  String WHERE_SCOPE_LESS_THAN =
			"m_nScope < ?";
		public final static  String WHERE_SCOPE_GREATER_THAN =
			"m_nScope > ?";
		public final static  String WHERE_SCOPE =
			"m_nScope = ?";
		public final static  String WHERE_DEPENDENTVALUE =
			"m_lDependentValue = ?";
		public final static  String WHERE_PARAM1_BEFORE =
			"m_szParam1 < ?";
		public final static  String WHERE_PARAM1_AFTER =
			"m_szParam1 > ?";
		public final static  String WHERE_PARAM1_CASEINSENSITIVE =
			"m_szParam1 = ?";
		public final static  String WHERE_PARAM1 =
			"m_szParam1 = ?";

	/**
	 * Bean cache keyed by OID, registered as "TypeMapping" in the singleton ehcache CacheManager;
	 * find, findAll and count check it only while it holds at least one entry.
	 */
	private static  DSViewLinkedCacheV2<Long, TypeMapping>
		m_lhmPKCache;
	/**
	 * Maps a FindKey to the list of OIDs it last matched; a list is only usable while every OID in
	 * it is still present in m_lhmPKCache.
	 */
	private static  DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;

	/**
	 * Runs once at class load. Both caches start empty, and the getSize() > 0 checks then send
	 * every lookup to the database until loadData or invalidate fills the PK cache.
	 */
	static
	{
		ModelEventManager.getInstance().addModelListener(AbstractTypeMapping.class );
		m_alListeners = new ArrayList();

		// Determine if TypeMapping member variables are non-static.
		// If so, instance pooling is turned OFF.
		boolean bPool = true;
		// Only fields declared directly on TypeMapping are checked, not inherited ones; a single
		// non-static field there makes the result false.
		Field[] f = TypeMapping.class.getDeclaredFields();
		for (int x = 0; x < f.length; x++)
		{
			if (!Modifier.isStatic(f[x].getModifiers()))
				bPool = false;
		}
		POOL_BEANS = bPool;

		m_lhmPKCache = new DSViewLinkedCacheV2("TypeMapping", net.sf.ehcache.CacheManager.getInstance());
		m_lhmFindCache = new DSViewLinkedCacheFindKey("TypeMapping.FindKey", net.sf.ehcache.CacheManager.getInstance());
	}

	/**
	 * One-element holder for cached copies of this bean's TypeOwner rows. The array reference
	 * stays fixed; getTypeOwner writes the element and invalidateCachedRFKTypeOwner clears it. A
	 * null or empty element counts as not cached.
	 */
	@Transient
	private volatile List[] m_lRFKCacheTypeOwner=new List[1];

	/**
	 * The generator draws from the named sequence. Its unsaved-value of -1 matches the initial
	 * value here and OID_NULL, and save() relies on that -1 to choose between persist and merge.
	 */
	@Id
	@GeneratedValue(generator = "dsviewSequenceGenerator")
	@GenericGenerator(name="dsviewSequenceGenerator",
			strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator", 
			parameters = {
				@Parameter(name="sequence", value="AVOCENTDATABASE.oid_seq"),
				@Parameter(name="unsaved-value", value="-1") }
		)	
	@Column(name = "oid")
	protected long m_lOid = -1;
	
	/**
	 * Set when the bean is constructed and refreshed only on save()'s update path; getLastModified
	 * wraps it in a new Date.
	 */
	@Column(name = "timestamp")
	protected long m_lLastModified = System.currentTimeMillis();
	
	/**
	 * The boxed numeric fields default to -1, and their getters unbox them, so they must be
	 * non-null when read; populateBean restores -1 on loaded beans whose column was null.
	 */
	@Column(name = "classification")
	protected Integer m_nClassification = -1;
	
	@Column(name = "internalValue")
	protected Integer m_nInternalValue = -1;
	
	/**
	 * Starts as null, but setExternalValue and save both reject null, so a new bean must have it
	 * set before it can be stored.
	 */
	@Column(name = "externalValue")
	protected String m_szExternalValue = null;
	
	@Column(name = "scope")
	protected Integer m_nScope = -1;
	
	/**
	 * Column that the ByDependentValue finders, counters and deleters match against through
	 * WHERE_DEPENDENTVALUE.
	 */
	@Column(name = "dependentValue")
	protected Long m_lDependentValue = -1L;
	
	@Column(name = "param1")
	protected String m_szParam1 = null;

	/**
	* Filter Keep and Continue Constant Value
	**/
	public final static  int FILTER_KEEP_CONTINUE = 0;

	/**
	* Filter Keep and Stop Constant Value
	**/
	public final static  int FILTER_KEEP_STOP = 1;

	/**
	* Filter Skip and Continue Constant Value
	**/
	public final static  int FILTER_SKIP_CONTINUE = 2;

	/**
	* Filter Skip and Stop Constant Value
	**/
	public final static  int FILTER_SKIP_STOP = 3;

//==========================================================
// *** Accessor Methods Start Here ***
//==========================================================

	@Override
	public long getOid()
	{
		return m_lOid ;
	}

	public void setOid(long lOid)
	{
		m_lOid = lOid;
	}

	public Date getLastModified()
	{
		// Each call builds a new Date from the stored epoch milliseconds, so changing the returned
		// Date leaves the bean unchanged.
		return new Date(m_lLastModified);
	}

	public int getClassification()
	{
		return m_nClassification;
	}

	public void setClassification(int nClassification)
	{
		m_nClassification = nClassification;
	}

	public int getInternalValue()
	{
		return m_nInternalValue;
	}

	public void setInternalValue(int nInternalValue)
	{
		m_nInternalValue = nInternalValue;
	}
	/**
	Non-Null
	**/
	public String getExternalValue()
	{
		return m_szExternalValue;
	}
	/**
	Non-Null
	**/
	public void setExternalValue(String szExternalValue)
	{
		// Null is rejected first. Then the length is measured in Java chars: a 64-char value is
		// accepted, and a 65-char value throws.
		if (szExternalValue == null)
			throw new IllegalArgumentException("ExternalValue cannot be null.");
		if (szExternalValue != null)
			if (szExternalValue.length() > MAX_LENGTH_EXTERNALVALUE)
				throw new IllegalArgumentException("ExternalValue too long. May only be 64 characters long.");
		m_szExternalValue = szExternalValue;
	}

	public int getScope()
	{
		return m_nScope;
	}

	public void setScope(int nScope)
	{
		m_nScope = nScope;
	}

	public long getDependentValue()
	{
		return m_lDependentValue;
	}

	public void setDependentValue(long lDependentValue)
	{
		m_lDependentValue = lDependentValue;
	}
	/**
	May be null
	**/
	public String getParam1()
	{
		return m_szParam1;
	}
	/**
	May be null
	**/
	public void setParam1(String szParam1)
	{
		// Null is allowed here, unlike ExternalValue; only non-null values longer than 64 chars
		// are rejected.
		if (szParam1 != null)
			if (szParam1.length() > MAX_LENGTH_PARAM1)
				throw new IllegalArgumentException("Param1 too long. May only be 64 characters long.");
		m_szParam1 = szParam1;
	}

//==========================================================
// *** Retrieve Methods Start Here ***
//==========================================================

/**
	*	<b>Relationship:</b> One to zero or more
	*	<p>Retrieves all associated type owner beans with this bean.
	*
	* @return List of Type Owner Beans
	**/
	public List getTypeOwner()
		throws SQLException
	{
		// Uses the bean's own transaction field and rewraps any non-SQL failure as an SQLException
		// that keeps the cause.
		try
		{
			return getTypeOwner(transaction);
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				throw (SQLException)ex;
			throw new SQLException("Error getTypeOwner: " + ex.getMessage(), ex);
		}
	}

	/**
	*	<b>Relationship:</b> One to zero or more
	*	<p>Retrieves all associated type owner beans with this bean.
	*
	* @return List of Type Owner Beans
	**/
	public List getTypeOwner(TransactionManager tzm )
		throws SQLException
	{
		// The first call, or any call while the cached list is null or empty, queries TypeOwner
		// rows whose m_lTypeId equals this OID. It keeps trueCopy clones of them and returns the
		// queried list itself. Later calls return new clones of the cached items. So callers do
		// not get the cached objects, and a bean with no owners queries again on every call.
		if(m_lRFKCacheTypeOwner[0]==null || m_lRFKCacheTypeOwner[0].isEmpty())
		{
			List l = TypeOwner.findAll( tzm,  "m_lTypeId = ?", new Long(m_lOid)  );
			if(l.size()>=0)
			{
				ArrayList nl = new ArrayList(l.size());
				Iterator it = l.iterator();
				while(it.hasNext()) {
						TypeOwner item = (TypeOwner)it.next();
						nl.add(item.trueCopy());
				}
				m_lRFKCacheTypeOwner[0]=nl;
			}
			return l;
		}
		else
		{
			ArrayList nl = new ArrayList(m_lRFKCacheTypeOwner[0].size());
			Iterator it = m_lRFKCacheTypeOwner[0].iterator();
			while(it.hasNext()) {
					TypeOwner item = (TypeOwner)it.next();
					nl.add(item.trueCopy());
			}
			return nl;
		}
	}

//==========================================================
// *** Save/Refresh/Delete Methods Start Here ***
//==========================================================

	public void save()
		throws SQLException
	{
		// The inner save(tzm) issues its own begin/end on the same manager, so this outer pair
		// brackets it. Any failure marks the transaction rollback-only before it is rethrown, and
		// end() runs on every path.
		try
		{
			transaction.begin();
			save(transaction);
		}
		catch (Exception ex)
		{
			transaction.setRollbackOnly();
			if (ex instanceof SQLException)
				throw (SQLException)ex;
			throw new SQLException("Error save: " + ex.getMessage(), ex);
		} finally {
			transaction.end();
		}
	}

	public void save(TransactionManager tzm )
		throws SQLException
	{
		// The setter checks are repeated here because the fields are protected and can also be
		// filled by generateBean or reflection without going through the setters.
		if (m_szExternalValue == null)
        	throw new IllegalArgumentException("ExternalValue cannot be null.");
		if (m_szExternalValue != null)
		if (m_szExternalValue.length() > MAX_LENGTH_EXTERNALVALUE)
        	throw new IllegalArgumentException("ExternalValue too long. May only be 64 characters long.");
		if (m_szParam1 != null)
		if (m_szParam1.length() > MAX_LENGTH_PARAM1)
        	throw new IllegalArgumentException("Param1 too long. May only be 64 characters long.");
		// Snapshot of the OID used to choose the branch: -1 means the row has not been stored yet.
		long lOid = m_lOid ;
		try
		{
			tzm.begin();
			EntityManager em=tzm.getEntityManager();
			// A new row is persisted, and the generator assigns its OID; setMustFlush asks the
			// wrapper to flush the insert.
			if(lOid == -1)
			{
				em.persist(this);
				tzm.getEntityManagerWrapper().setMustFlush(true);
			}
			else
			{
				// For an existing OID, the stored row is loaded and refreshed, and its table
				// version is copied onto this bean before the merge. The timestamp is then
				// renewed. If no row has this OID, nothing is written and no error is raised.
				TypeMapping cache = em.find(TypeMapping.class, m_lOid);
				if(cache != null)
				{
					em.refresh(cache);
					this.setVersion(cache.getTableVersion());
					m_lLastModified = System.currentTimeMillis();
					em.merge(this);
					tzm.getEntityManagerWrapper().setMustFlush(true);
				}
			}
		} catch (Exception ex)
		{
			// Any failure marks tzm rollback-only and is rethrown as an SQLException; the finally
			// block still closes the begin issued above.
			tzm.setRollbackOnly();
			if (ex instanceof SQLException)
				throw (SQLException)ex;
			throw new SQLException("Error save: " + ex.getMessage(), ex);
		} finally {
			tzm.end();
		}

		m_lOid = getOid();
	}

	/**
	* Returns a new instance of this object with all values copied
	* from this instance and the OID reset.
	**/
	public TypeMapping copy()
	{
		// The clone gets OID -1, so saving it inserts a new row instead of updating this one; null
		// is returned when cloning fails.
		AbstractTypeMapping dbBean = trueCopy();
		if (dbBean == null)
			return null;
		dbBean.m_lOid = -1;
		return (TypeMapping)dbBean;
	}

	/**
	* Retrieves this bean from the database again.
	*
	* @return A new version of this bean.
	**/
	public TypeMapping refresh()
		throws SQLException
	{
		// Loads a separate bean through the shared manager; this instance keeps its current field
		// values.
		return TypeMapping.find(m_lOid );
	}

	/**
	* Retrieves this bean from the database again.
	*
	* @return A new version of this bean.
	**/
	public TypeMapping refresh(TransactionManager tzm )
		throws SQLException
	{
		return TypeMapping.find(tzm,  m_lOid );
	}

	/**
	* Deletes the bean in the database associated with
	* this object.This instance must exist in the database.
	*
	* @return The number of beans deleted. However, if 0 value
	* is returned, then the bean never existed in the database.
	**/
	public int delete()
		throws SQLException
	{
		// Same bracketing as save(): begin, delegate, mark rollback-only on failure, and end on
		// every path.
		try
		{
			transaction.begin();
			return delete(transaction);
		}
		catch (Exception ex)
		{
			transaction.setRollbackOnly();
			if (ex instanceof SQLException)
				throw (SQLException)ex;
			throw new SQLException("Error delete: " + ex.getMessage(), ex);
		} finally {
			transaction.end();
		}
	}

	/**
	* Deletes the bean in the database associated with
	* this object.This instance must exist in the database.
	*
	* @param tzm  The transaction manager to use.
	*
	* @return The number of beans deleted. However, if 0 value
	* is returned, then the bean never existed in the database.
	**/
	public int delete(TransactionManager tzm )
		throws SQLException
	{
		// An unsaved bean fails here, before any transaction is opened.
		if (m_lOid == -1)
        	throw new IllegalArgumentException("Bean Does Not Exist In Database!");

		TypeMapping entityBean = null;

		try {
			tzm.begin();

			EntityManager em=tzm.getEntityManager();

			try {
				// Lookup failures are logged and rethrown, so the outer catch marks the
				// transaction rollback-only.
				entityBean = em.find(TypeMapping.class,m_lOid);
			} catch (Exception e) {
				Trace.logInfo("TypeMapping:findEntity",e.getMessage());
				throw e;
			}

			// A missing row yields 0; the finally block still runs tzm.end() on this early return.
			if(entityBean == null)
				return 0;

			// Delete the type owners assigned to this type
			TypeOwner.deleteAll( tzm,  "m_lTypeId = ?", new Long(m_lOid) );

			// The TypeOwner rows for this type are deleted first, and only then is this row
			// removed. Its OID is then evicted from the PK cache here; the find cache is not
			// touched in this method.
			em.remove(em.merge(entityBean));
			m_lhmPKCache.remove(entityBean.getOid());
			tzm.getEntityManagerWrapper().setMustFlush(true);
		} catch (Exception ex) {
			tzm.setRollbackOnly();
			if (ex instanceof SQLException)
				throw (SQLException)ex;
			throw new SQLException("Error delete OID: { " + m_lOid + " } " + ex.getMessage(), ex);
		} finally {
			tzm.end();
		}

		return 1;
	}

	/**
	* Generates an OID for use when persisting to the database.
	**/
	protected long generateOid(TransactionManager tzm)
		throws SQLException
	{
		// Asks DbUtil for the next id for the type-mapping table and converts non-SQL failures
		// into SQLException.
		try
		{
			return DbUtil.getNextId(tzm,"avocentdatabase.Type_Mapping");
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				throw (SQLException)ex;
			throw new SQLException("Error generating OID: " + ex.getMessage(), ex);
		}
	}

//==========================================================
// *** Find Methods Start Here ***
//==========================================================

	public static TypeMapping find(long lOid  )
		throws SQLException
	{
		// Uses the shared static manager; non-SQL failures are rewrapped.
		try
		{
			return find(tranz,  lOid );
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				throw (SQLException)ex;
			throw new SQLException("Error find OID: " + ex.getMessage(), ex);
		}
	}
	/**
	 * Returns a clone of the row with this OID, or null when no row exists.
	 */
	public static TypeMapping find(TransactionManager tzm, long lOid  )
		throws SQLException
	{
		Long l = new Long(lOid);
		TypeMapping tb = null;
		Iterator iterator = null;
		EntityManager em=tzm.getEntityManager();

		try
		{
			// The PK cache is consulted only in the Initialized state and only while it is enabled
			// and non-empty; otherwise the lookup goes straight to the database.
			if(dbEvent==DBEventType.Initialized && m_lhmPKCache.isDisabled() == false && m_lhmPKCache.getSize() > 0)
			{
				tb = m_lhmPKCache.get(l);
			}
			List ls=null;
			if(tb==null)
			{
				// On a cache miss, a read-only HQL query by OID runs. Its result is not added to
				// the PK cache here.
				Query query = em.createQuery(" FROM TypeMapping WHERE m_lOid = ? ");
				query.setParameter(1,lOid);
				query.setHint("org.hibernate.readonly", true);

				ls=query.getResultList();
				if(ls == null)
					return null;
				if(ls.size() <= 0)
					return null;

				iterator = ls.iterator();
				// The OID is the primary key, so at most one row comes back. populateBean fills
				// null numeric fields with -1, and a transaction is attached because JPA-loaded
				// beans are not injected.
				while(iterator.hasNext())
				{
					tb=populateBean((TypeMapping)iterator.next());
					if(tb.transaction==null){
						tb.transaction=GlobalInjectService.getService(TransactionManager.class);
					}
				}
			}
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				throw (SQLException)ex;
			throw new SQLException("Error findAll: " + ex.getMessage(), ex);
		}
		// The caller gets a clone, whether the bean came from the cache or the database; the
		// result is null if cloning fails.
		return tb.trueCopy();
	}

	public static List findAll()
		throws SQLException
	{
		try
		{
			return findAll(tranz );
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				throw (SQLException)ex;
			throw new SQLException("Error findAll: " + ex.getMessage(), ex);
		}
	}
	/**
	 * The shorter overloads all end in findAll(tzm, where, vars, filter), with null meaning no
	 * clause, no values or no filter.
	 */
	public static List findAll(TransactionManager tzm )
		throws SQLException
	{
		return findAll(tzm,  null, null);
	}
	public static List findAll(String szWhere, Object oVars )
		throws SQLException
	{
		try
		{
			return findAll(tranz,  szWhere, oVars );
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				throw (SQLException)ex;
			throw new SQLException("Error findAll( String , Object ): " + ex.getMessage(), ex);
		}
	}
	public static List findAll(TransactionManager tzm, String szWhere, Object oVars )
		throws SQLException
	{
		return findAll(tzm,  szWhere, oVars, null);
	}
	public static List findAll(String szWhere, Object oVars, Filter filter )
		throws SQLException
	{
		try
		{
			return findAll(tranz,  szWhere, oVars, filter );
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				throw (SQLException)ex;
			throw new SQLException("Error findAll( String , Object , Filter ): " + ex.getMessage(), ex);
		}
	}
	/**
	 * Returns all rows matching the clause that the filter keeps, serving them from the caches
	 * when it can. The OIDs of the kept rows are recorded in the find cache.
	 */
	public static List findAll(TransactionManager tzm, String szWhere, Object oVars, Filter filter )
		throws SQLException
	{
		ArrayList al = new ArrayList();
		Query query=null;
		List<Long> oidList=null;
		List<TypeMapping> lsTypeMapping=null;
		Iterator tmpRs = null;
		TypeMapping obj = null;
		Iterator rs=null;
		boolean incremantalSelect=false;
		boolean ifQueryFromDB=false;
		// The same key is used both to look up a stored OID list and to store this call's OID list
		// at the end.
		FindKey fk = new FindKey( szWhere, oVars, filter, FindKey.FindKeyType.Multiple );
		// Only unfiltered calls and QueryFilter calls use the caches; a DeletionFilter or any
		// other filter always reads from the database.
		if( filter == null || filter instanceof QueryFilter ) {
			try {
				if(dbEvent==DBEventType.Initialized && m_lhmPKCache.isDisabled() == false && m_lhmPKCache.getSize() > 0) {
					// The stored key that equals fk is fetched. If none exists, or it is marked
					// dirty, its OID list cannot be reused, and the PK cache is scanned instead.
					FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
                    if( ofk == null || ofk.isMultiFindKeyDirty()==true )
					{
						// The where clause is evaluated against the cached beans only while the PK
						// cache has fewer than 200000 entries; at that size or above, the list
						// stays null and the database is used.
						if(m_lhmPKCache.getSize() < 200000)
						{
							lsTypeMapping = m_lhmPKCache.query( szWhere, oVars);
							if(lsTypeMapping!=null && lsTypeMapping.isEmpty() == false)
								Trace.logFine("TypeMapping:findAll from Cache"," ----Cache Record Size: { " + lsTypeMapping.size() + " }");
						}
					}
					else
					{
						// A stored key maps to a list of OIDs. If any oid has left the PK cache,
						// the partial result is dropped and the database is queried.
						oidList = m_lhmFindCache.get(ofk);
						// For example, stored OIDs [3, 8] with 8 no longer cached give an empty
						// list, which forces the database query below.
						if(oidList!=null && oidList.isEmpty() == false)
						{
							lsTypeMapping=new ArrayList();
							for(Long item:oidList)
							{
								TypeMapping value=m_lhmPKCache.get(item);
								if(value!=null)
									lsTypeMapping.add(value);
								else {
									lsTypeMapping.clear();
									break;
								}
							}
							Trace.logFine("TypeMapping:findAll from FindKey"," ----Cache Record Size: { " + lsTypeMapping.size() + " }");
						}
					}
			    }
			} catch(Exception ex)
			{
				// Cache errors are only logged; the method carries on to the database path.
				Trace.logError("TypeMapping.find from cache",ex.getMessage(),ex);
			}
		}

		// Deletions are fetched in batches only for audit log entries
		if(filter instanceof DeletionFilter
				&& TypeMapping.class.getName().equals("com.valtarex.dsview.server.model.AuditLogEntry"))
		{
			incremantalSelect=true;
		}

		try {
			// An empty cache result also leads here, so a clause that truly matches nothing is
			// answered by the database on every call.
			if(lsTypeMapping==null || lsTypeMapping.isEmpty() == true)
			{
				EntityManager em=tzm.getEntityManager();
				// A null or blank clause selects every row.
				if(szWhere == null || szWhere.trim().length() == 0) {
					query = em.createQuery("FROM TypeMapping");
				} else {
					// convert numbers the placeholders and drops null values, rewriting "= ?" for
					// a null value to "is null"; its result map holds the clause under 0 and the
					// remaining values under 1.
					Map tp = convert(szWhere, oVars);
					if(tp != null) {
						szWhere = tp.get(0) + "";
						oVars = tp.get(1);
					}
					query = em.createQuery("FROM TypeMapping WHERE " + szWhere);
				}
				if(query == null)
					return null;
				bindVars(query, oVars);

				// With incremental selection on, at most 100 rows are read by this query.
				if(incremantalSelect==true)
					query.setMaxResults(100);

				query.setHint("org.hibernate.readonly", true);
				// Rows fresh from the database go through populateBean, while rows from the cache
				// are cloned instead, so the filter and the caller never work on cached instances.
				ifQueryFromDB=true;
				lsTypeMapping = query.getResultList();
				if(lsTypeMapping!=null)
					Trace.logFine("TypeMapping:findAll from db"," ----DB Record Size: { " + lsTypeMapping.size() + " }");
			}

			oidList=new ArrayList();
			// Walks the result list once. For each row, the filter decides between keep and skip,
			// and between continue and stop. Every kept bean is added to the result along with its
			// OID.
			outer: while (true) {
				rs = lsTypeMapping.iterator();
				if (!rs.hasNext())
					break;
				tmpRs = rs;
				while (true) {
					scan: {
						if (tmpRs == null) {
							if (!rs.hasNext())
								break scan;
						} else {
							rs = tmpRs;
							tmpRs = null;
						}
						if (ifQueryFromDB == true)
							obj = populateBean((TypeMapping) rs.next());
						else
							obj = ((TypeMapping) rs.next()).trueCopy();
						// populateBean returns null only for a null row; such a row is replaced by
						// a fresh injected TypeMapping.
						if (obj == null) {
							obj = GlobalInjectService.getService(TypeMapping.class);
						} else {
							if (obj.transaction == null)
								obj.transaction = GlobalInjectService.getService(TransactionManager.class);
						}
						if (filter == null) {
							al.add(obj);
							oidList.add(obj.getOid());
							obj = null;
							continue;
						}
						// SKIP_CONTINUE drops the bean and KEEP_CONTINUE keeps it. KEEP_STOP keeps
						// it and ends the walk, and SKIP_STOP ends the walk without it. Any other
						// value drops the bean and continues.
						int nFilter = filter.filter(obj);
						switch (nFilter) {
							case FILTER_SKIP_CONTINUE:
								continue;
							case FILTER_KEEP_CONTINUE:
								al.add(obj);
								oidList.add(obj.getOid());
								obj = null;
								continue;
							case FILTER_KEEP_STOP:
								al.add(obj);
								oidList.add(obj.getOid());
								break scan;
							case FILTER_SKIP_STOP:
								break scan;
							default:
								continue;
						}
					}
					if (incremantalSelect == true)
						incremantalSelect = false;
					if (incremantalSelect == false)
						break;
					continue outer;
				}
				break;
			}

			// The OID list is stored even when the rows came from the cache. An empty list is
			// stored too, but lookups treat an empty list as a miss.
			if(dbEvent==DBEventType.Initialized && m_lhmFindCache.isDisabled() == false && (filter == null || filter instanceof QueryFilter ) )
				m_lhmFindCache.put(fk, oidList);

			return al;
		} catch (Exception ex) {
			// SQL and stale-object errors mark tzm rollback-only only while it has open references
			// (getRefNO() > 0); other errors are just wrapped.
			if (ex instanceof SQLException || ex instanceof StaleObjectStateException) {
				if(tzm.getRefNO() > 0) {
					tzm.setRollbackOnly();
				}
				throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
			}
			throw new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
		} finally {
				// The EntityManager is cleared after every call, which detaches the returned
				// beans. Under JPA it also discards unflushed changes to any other entity that
				// EntityManager manages.
				tzm.getEntityManager().clear();
		}
	}

	public static List findAllByDependentValue(TransactionManager tzm, long lForeignOid )
		throws SQLException
	{
		// A single Long is passed without an array; bindVars and convert both wrap a lone value
		// into a one-element array.
		return findAll(tzm,  WHERE_DEPENDENTVALUE, new Long(lForeignOid) );
	}

	public static List findAllByDependentValue(long lForeignOid )
		throws SQLException
	{
		return findAll(WHERE_DEPENDENTVALUE, new Long(lForeignOid) );
	}

	public static List findAllByClassification(TransactionManager tzm, int nClassification )
		throws SQLException
	{
		return findAll(tzm,  WHERE_CLASSIFICATION, new Object[]{new Integer(nClassification)});
	}

	public static List findAllByClassification(int nClassification )
		throws SQLException
	{
		return findAll(WHERE_CLASSIFICATION, new Object[]{new Integer(nClassification)});
	}

	public static TypeMapping find(TransactionManager tzm )
		throws SQLException
	{
		return find(tzm,  null, null);
	}
	public static TypeMapping find( )
		throws SQLException
	{
		return find(null, null);
	}
	public static TypeMapping find(String szWhere, Object oVars )
		throws SQLException
	{
		try
		{
			return find(tranz,  szWhere, oVars );
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				throw (SQLException)ex;
			throw new SQLException("Error find( String , Object ): " + ex.getMessage(), ex);
		}
	}
	public static TypeMapping find(TransactionManager tzm, String szWhere, Object oVars )
		throws SQLException
	{
		return find(tzm,  szWhere, oVars, null);
	}
	public static TypeMapping find(String szWhere, Object oVars, Filter filter )
		throws SQLException
	{
		try
		{
			return find(tranz,  szWhere, oVars, filter );
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				throw (SQLException)ex;
			throw new SQLException("Error find( String , Object , Filter ): " + ex.getMessage(), ex);
		}
	}
	/**
	 * Returns a clone of the first matching row that the filter accepts, or null if none passes.
	 */
	public static TypeMapping find(TransactionManager tzm, String szWhere, Object oVars, Filter filter )
		throws SQLException
	{
		Query query = null;
		List<Long> oidList=null;
		List<TypeMapping> lsTypeMapping=null;
		// The Single type keeps one-row results apart from the Multiple lists that findAll and
		// count store for the same clause.
		FindKey fk = new FindKey( szWhere, oVars, filter, FindKey.FindKeyType.Single );
		// Only unfiltered calls use the caches here.
		if( filter == null && dbEvent== DBEventType.Initialized && m_lhmPKCache.isDisabled() == false && m_lhmPKCache.getSize() > 0) {
			oidList = m_lhmFindCache.get(fk);
			if( oidList == null || oidList.isEmpty() == true )
			{
				try
				{
					// With no stored OID, the PK cache is scanned only while it has fewer than
					// 6000 entries.
					if(m_lhmPKCache.getSize() < 6000)
					{
						lsTypeMapping = m_lhmPKCache.query( szWhere, oVars);
						 if(lsTypeMapping!=null && lsTypeMapping.isEmpty() == false)
						 	Trace.logFine("TypeMapping:find from Cache"," ----Cache Record Size: { " + lsTypeMapping.size() + " }");
					}
				} catch(Exception ex)
				{
					Trace.logError("TypeMapping.find from cache",ex.getMessage(),ex);
				}
			}
			else if(oidList!=null && oidList.isEmpty() == false)
			{
				// A stored single result is the first OID in its list. It is served only if that
				// bean is still cached; otherwise the code falls through to the database with no
				// list, which forces a query.
				Long lOid = oidList.get(0);
				if(lOid.longValue() != -1) {
					TypeMapping obj = m_lhmPKCache.get(lOid);
					if(obj!=null)
					{
						Trace.logFine("TypeMapping:find from FindKey"," ----OID: { " +lOid+" }");
						obj = obj.trueCopy();
						if(obj != null)
							return obj;
					}
				}
			}
		}

		TypeMapping obj=null;
		try
		{
			if(lsTypeMapping==null || lsTypeMapping.isEmpty() == true)
			{
				EntityManager em=tzm.getEntityManager();
				if(szWhere == null || szWhere.trim().length() == 0) {
					query = em.createQuery("FROM TypeMapping");
				} else {
					Map tp = convert(szWhere, oVars);
					if(tp != null) {
						szWhere = tp.get(0) + "";
						oVars = tp.get(1);
					}
						query = em.createQuery("FROM TypeMapping WHERE " + szWhere);
				}
				bindVars(query, oVars);
				query.setHint("org.hibernate.readonly", true);
				lsTypeMapping = query.getResultList();
			}

			// Rows from the cache scan also pass through populateBean and get a transaction
			// attached before the returned clone is made.
			Iterator iterator = lsTypeMapping.iterator();
			while(iterator.hasNext())
			{
				obj=populateBean((TypeMapping)iterator.next());
				if(obj == null){
					obj = GlobalInjectService.getService(TypeMapping.class);
				} else {
					if(obj.transaction==null){
						obj.transaction = GlobalInjectService.getService(TransactionManager.class);
					}
				}
				if ( filter != null )
				{
					// SKIP_CONTINUE tries the next row and SKIP_STOP returns null at once.
					// KEEP_STOP, KEEP_CONTINUE and any other value accept the bean.
					int nFilter = filter.filter( obj );
					switch( nFilter )
					{
						case FILTER_SKIP_CONTINUE:
							continue;
						case FILTER_SKIP_STOP:
							return null;
						case FILTER_KEEP_STOP:
						case FILTER_KEEP_CONTINUE:
					}
				}
				Long lOid = new Long(obj.getOid());
				oidList=new ArrayList();
				oidList.add(lOid);
				// The chosen OID is remembered for this key only for unfiltered calls.
				if( dbEvent==DBEventType.Initialized && m_lhmFindCache.isDisabled() == false && filter == null)
					m_lhmFindCache.put(fk, oidList);
				return obj.trueCopy();
			}
		}
		catch (Exception ex)
		{
			// Unlike findAll, this method wraps every failure and marks no rollback.
			throw new SQLException("Error find( TransactionManager , String , Object , Filter ): " + ex.getMessage(), ex);
		}
		return null;
	}

	public static TypeMapping findByDependentValue(TransactionManager tzm, long lForeignOid )
		throws SQLException
	{
		return find(tzm,  WHERE_DEPENDENTVALUE, new Long(lForeignOid) );
	}

	public static TypeMapping findByDependentValue(long lForeignOid )
		throws SQLException
	{
		return find(WHERE_DEPENDENTVALUE, new Long(lForeignOid) );
	}

	public static TypeMapping findByClassification(TransactionManager tzm, int nClassification )
		throws SQLException
	{
		return find(tzm,  WHERE_CLASSIFICATION, new Object[]{new Integer(nClassification)});
	}

	public static TypeMapping findByClassification(int nClassification )
		throws SQLException
	{
		return find(WHERE_CLASSIFICATION, new Object[]{new Integer(nClassification)});
	}
//==========================================================
// *** Count Methods Start Here ***
//==========================================================

	public static int count(TransactionManager tzm )
		throws SQLException
	{
		return count(tzm,  null, null);
	}
	public static int count( )
		throws SQLException
	{
		return count(null, null);
	}
	public static int count(String szWhere, Object oVars )
		throws SQLException
	{
		return count(tranz,  szWhere, oVars );
	}

	/**
	 * Counts matching rows, served from the caches when possible, otherwise by a COUNT query.
	 */
	public static int count(TransactionManager tzm, String szWhere, Object oVars )
		throws SQLException
	{
		Query query= null;
		List queryResult = null;
		List<Long> oidList = null;
		List<TypeMapping> lsTypeMapping = null;
		int recordCount=0;
		// The key is built the same way findAll builds its key for an unfiltered call, so the two
		// can reuse each other's stored OID lists.
		FindKey fk = new  FindKey( szWhere, oVars, null, FindKey.FindKeyType.Multiple );
		if( dbEvent== DBEventType.Initialized && m_lhmPKCache.isDisabled() == false && m_lhmPKCache.getSize() > 0) {
			FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
		    if( ofk == null || ofk.isMultiFindKeyDirty() == true )
			{
				// Below 6000 cached entries, matches are counted in the PK cache and their OIDs
				// stored. A zero-match scan falls through to the database instead.
				if(m_lhmPKCache.getSize()< 6000)
				{
					try
 					{
						lsTypeMapping = m_lhmPKCache.query( szWhere, oVars);
						if(lsTypeMapping!=null && lsTypeMapping.isEmpty() == false) {
							oidList=new ArrayList(100);
							for(TypeMapping item:lsTypeMapping) {
								oidList.add(item.getOid());
							}
							m_lhmFindCache.put(fk, oidList);
							Trace.logFine("TypeMapping:count from Cache"," ----Cache Record Size: { " + oidList.size() + " }");
							return lsTypeMapping.size();
						}
 					} catch(Exception ex)
 					{
 						Trace.logError("TypeMapping.:count from cache",ex.getMessage(),ex);
 					}
				}
			}
			else
			{
				// A stored non-empty OID list is answered by its size, without checking that those
				// beans are still cached.
				oidList = m_lhmFindCache.get(ofk);
				if(oidList!=null && oidList.isEmpty() == false)
				{
					Trace.logFine("TypeMapping:count from FindKey"," ----Cache Record Size: { " + oidList.size() + " }");
					return oidList.size();
				}
			}
		}
		try
 		{
			EntityManager em=tzm.getEntityManager();
			if(szWhere == null || szWhere.trim().length() == 0) {
				// The HQL COUNT result is parsed from its string form, so any numeric type works:
				// a Long 42 becomes "42" and then 42. No result row gives 0.
				query = em.createQuery("SELECT COUNT(*) FROM TypeMapping");
			} else {
				Map tp = convert(szWhere, oVars);
				if(tp != null) {
					szWhere = tp.get(0) + "";
					oVars = tp.get(1);
				}
				query = em.createQuery("SELECT COUNT(*) FROM TypeMapping WHERE " + szWhere);
			}

 			bindVars(query, oVars);
			query.setHint("org.hibernate.readonly", true);
 			queryResult = query.getResultList();
			if ( queryResult != null && queryResult.isEmpty() == false )
				recordCount = Integer.parseInt(queryResult.get(0).toString());
			return recordCount;
 		} catch(Exception ex) {
			// Same rollback rule as findAll: SQL and stale-object errors mark rollback-only only
			// while tzm has open references.
			if ( ex instanceof SQLException || ex instanceof StaleObjectStateException ) {
				if ( tzm.getRefNO() > 0) {
					tzm.setRollbackOnly();
				}
				throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
			}
			throw new SQLException(
					"Error count( TransactionManager , String , Object ): "
							+ ex.getMessage(), ex);
		}
	}

	public static int countByDependentValue(TransactionManager tzm,long lForeignOid )
		throws SQLException
	{
		return count(tzm,  WHERE_DEPENDENTVALUE, new Long(lForeignOid) );
	}

	public static int countByDependentValue(long lForeignOid )
		throws SQLException
	{
		return count(WHERE_DEPENDENTVALUE, new Long(lForeignOid) );
	}

	public static int countByClassification(TransactionManager tzm,int nClassification )
		throws SQLException
	{
		return count(tzm,  WHERE_CLASSIFICATION, new Object[]{new Integer(nClassification)});
	}

	public static int countByClassification(int nClassification )
		throws SQLException
	{
		return count(WHERE_CLASSIFICATION, new Object[]{new Integer(nClassification)});
	}

//==========================================================
//* *** Delete Methods Start Here ***
//==========================================================

	public static int delete(long lOid )
		throws SQLException
	{
		// Brackets the delete in begin/end on the shared manager and marks rollback-only on
		// failure.
		try
		{
			tranz.begin();
			return delete(tranz,  lOid );
		}
		catch (Exception ex)
		{
			tranz.setRollbackOnly();
			if (ex instanceof SQLException)
				throw (SQLException)ex;
			throw new SQLException("Error delete OID: { " + lOid + " } " + ex.getMessage(), ex);
		} finally {
			tranz.end();
		}
	}
	/**
	 * Reads the row through find, which may come from the cache, then deletes it through that
	 * clone, which also removes its type owners; a missing row gives 0.
	 */
	public static int delete(TransactionManager tzm, long lOid  )
		throws SQLException
	{
		TypeMapping dbBean = find(tzm,  lOid  );
		if (dbBean != null)
			return dbBean.delete(tzm);
		else
			return 0;
	}

	public static int deleteAll(String szWhere, Object oVars )
		throws SQLException
	{
		try
		{
			tranz.begin();
			return deleteAll(tranz,  szWhere, oVars );
		}
		catch (Exception ex)
		{
			tranz.setRollbackOnly();
			if (ex instanceof SQLException)
				throw (SQLException)ex;
			throw new SQLException("Error deleteAll:: " + ex.getMessage(), ex);
		} finally {
			tranz.end();
		}
	}
	/**
	 * Deletes each matching row as findAll reads it, and returns how many were deleted.
	 */
	public static int deleteAll(TransactionManager tzm, String szWhere, Object oVars )
		throws SQLException
	{
		// The filter deletes every bean it sees and returns SKIP_CONTINUE, so findAll's result
		// stays empty and only the filter's counter records the work. Because it is not a
		// QueryFilter, the search always reads from the database.
		DeletionFilter df = new DeletionFilter(tzm );
		// Retry while the search fails with state ZZF19 outside an open transaction
		for ( ; ; )
		{
			try
			{
				findAll( tzm,  szWhere, oVars, df );
				break;
			}
			catch( SQLException sqle )
			{
				// The search is retried only when the SQL state equals "ZZF19" and tzm has no open
				// references. Otherwise the exception propagates. The same filter is reused, so
				// the count keeps growing across retries.
				if ( "ZZF19".equals(sqle.getSQLState())==false || tzm.getRefNO() > 0 )
					throw sqle;
			}
		}
		return df.getCount();
	}

	public static int deleteAll(TransactionManager tzm )
		throws SQLException
	{
		return deleteAll(tzm,  null, null);
	}
	public static int deleteAll( )
		throws SQLException
	{
		// A null clause matches every row, so this deletes the whole table.
		return deleteAll(null, null);
	}

	public static int deleteAllByDependentValue(TransactionManager tzm, long lForeignOid )
		throws SQLException
	{
		return deleteAll(tzm,  WHERE_DEPENDENTVALUE, new Long(lForeignOid) );
	}

	public static int deleteAllByDependentValue(long lForeignOid )
		throws SQLException
	{
		return deleteAll(WHERE_DEPENDENTVALUE, new Long(lForeignOid) );
	}

	public static int deleteAllByClassification(TransactionManager tzm, int nClassification )
		throws SQLException
	{
		return deleteAll(tzm,  WHERE_CLASSIFICATION, new Object[]{new Integer(nClassification)});
	}

	public static int deleteAllByClassification(int nClassification )
		throws SQLException
	{
		return deleteAll(WHERE_CLASSIFICATION, new Object[]{new Integer(nClassification)});
	}

	/**
	 * Applies a CRUD event for one bean to both caches and notifies the listeners.
	 */
	public static void invalidate(CRUDEventType szEvent, DbBean modelBean)
	{
		TypeMapping mTypeMappingbean = (TypeMapping)modelBean;
		if(mTypeMappingbean.transaction == null){
			mTypeMappingbean.transaction=GlobalInjectService.getService(TransactionManager.class);
		}
		// The caches change only in the Initialized or PerformReload state and only for saved
		// beans; the listeners below are notified in every state.
		switch (dbEvent) {
			case Initialized:
			case PerformReload:
				if(mTypeMappingbean != null) {
					long lOid = mTypeMappingbean.getOid();
					if( lOid != -1L ) {
							switch(szEvent) {
								// The PK cache stores the passed instance itself, not a copy. On
								// DELETE, the find cache hears of the event while the bean is
								// still in the PK cache, and the bean is evicted only afterwards.
								case INSERT:
									m_lhmPKCache.put(lOid, mTypeMappingbean);
									m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
									break;
								case UPDATE:
									m_lhmPKCache.remove(lOid);
									m_lhmPKCache.put(lOid, mTypeMappingbean);
                                    m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
									break;
								case DELETE:
									m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                                    m_lhmPKCache.remove(lOid );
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
		bdOid= mTypeMappingbean.getOid();
		Long l = new Long(bdOid);
		Trace.logFine("TypeMapping:invalidate","Model Events {"+szEvent.name()+"} , OID {" + l +"}, Cache Size {"+m_lhmPKCache.getSize()+"}");
		TypeMapping cachedBean = null;

		// Listeners receive the class, the OID and the event name, for example "UPDATE".
		ModelEventPropogater.propogate(m_alListeners, TypeMapping.class, bdOid, szEvent.name());
	}

	/**
	 * Clears the cached TypeOwner list on the PK-cache instance for this OID, so its next
	 * getTypeOwner call queries again. Nothing happens when that OID is not cached or the cache is
	 * not in use.
	 */
	public static void invalidateCachedRFKTypeOwner(long lOid){
		Long l = new Long(lOid);
		AbstractTypeMapping tb = null;
		synchronized (m_lhmPKCache) {
			if(dbEvent==DBEventType.Initialized && m_lhmPKCache.isDisabled() == false && m_lhmPKCache.getSize() > 0)
			{
				tb = (AbstractTypeMapping)m_lhmPKCache.get(l);
			}
		}

		if(tb!=null){
			tb.m_lRFKCacheTypeOwner[0] = null;
		}
	}

//==========================================================
// *** Utility Methods Start Here ***
//==========================================================
	private static void bindVars(Query qy, Object oVars )
		throws SQLException
	{
		// Values bind to positions starting at 1, in array order; a lone non-array value is
		// treated as a one-element array, and null binds nothing.
		if (oVars == null)
			return;

		Object[] aoVars;
		if (oVars instanceof Object[] )
			aoVars = (Object[])oVars;
		else
			aoVars = new Object[]{oVars};


		int nIdx;
		for (nIdx = 0; nIdx < aoVars.length; nIdx++)
		{
			Object object = aoVars[nIdx];
			// Dates bind as epoch milliseconds, so a Date of 1000 ms binds 1000L. DbBeans bind as
			// their OID, Booleans as BYTE_TRUE or BYTE_FALSE, and unlisted types as their
			// toString().
			if (object == null)
				qy.setParameter(nIdx + 1, Types.VARCHAR);
			else if (object instanceof Long)
				qy.setParameter(nIdx + 1, ((Long)object).longValue());
			else if (object instanceof Integer)
				qy.setParameter(nIdx + 1, ((Integer)object).intValue());
			else if (object instanceof Float)
				qy.setParameter(nIdx + 1, ((Float)object).floatValue());
			else if (object instanceof Double)
				qy.setParameter(nIdx + 1, ((Double)object).doubleValue());
			else if (object instanceof Byte)
				qy.setParameter(nIdx + 1, ((Byte)object).byteValue());
			else if (object instanceof Short)
				qy.setParameter(nIdx + 1, ((Short)object).shortValue());
			else if (object instanceof Boolean)
				qy.setParameter(nIdx + 1, ((Boolean)object).booleanValue() ? BYTE_TRUE : BYTE_FALSE);
			else if (object instanceof BigDecimal)
				qy.setParameter(nIdx + 1, (BigDecimal)object);
			else if (object instanceof byte[] )
				qy.setParameter(nIdx + 1, (byte[])object);
			else if (object instanceof Date)
				qy.setParameter(nIdx + 1, ((Date)object).getTime());
			else if (object instanceof DbBean)
				qy.setParameter(nIdx + 1, ((DbBean)object).getOid());
			else
				qy.setParameter(nIdx + 1, object.toString());
		}
	}

	/**
	* Rewrites the where clause into numbered positional parameters,
	* turning "= ?" with a null value into "is null".
	**/
	private static Map convert(String sWhere, Object oVars) {
		// For example, "m_szParam1 = ? AND m_nScope = ?" with {null, 3} becomes "  m_szParam1  is
		// null  AND m_nScope = ?1 " with values {3}. Text after the last placeholder, as in
		// "m_nScope = ? AND x IS NOT NULL" with {3}, is appended unchanged. The clause must not
		// contain '/', which marks the placeholder ends. A null value rewrites only an exact "=
		// ?".
		if (oVars == null)
			return null;
		// Appending '/' after each '?' lets split cut the clause into one piece per placeholder,
		// with each piece ending in its '?'.
		sWhere = sWhere.replace("?","?/");
		Object[] aoVars;
		if (oVars instanceof Object[] )
			aoVars = (Object[])oVars;
		else
			aoVars = new Object[]{oVars};
			Map tp = new HashMap();
			int j = 0;
			String strWhere = "";
			String whereClause = "  ";
			String lastStr = "";
			// One more piece than values means there is text after the last '?'; it is kept in
			// lastStr.
			if(sWhere.split("/").length != aoVars.length)
			{
				lastStr = sWhere.split("/")[aoVars.length];

			}

			for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
				Object object = aoVars[nIdx];
				strWhere = sWhere.split("/")[nIdx];

				if (object == null) {
					whereClause = whereClause + strWhere.replace("= ?", " is null ");
					continue;
				}
				else
				{
					// j counts only the non-null values, so the numbering stays consecutive after
					// null values are removed.
					whereClause = whereClause + strWhere + (j + 1) + " ";
					tp.put(j,object);
					j++;
				}
			}
			aoVars = new Object[tp.size()];
			for(int k = 0; k < tp.size(); k++)
			{
				aoVars[k] = tp.get(k);
			}
			Map returnObj = new HashMap();
			returnObj.put(0, whereClause + lastStr);
			returnObj.put(1, aoVars);
	    	return returnObj;
	}

	/**
	 * Fills this bean, not objBean, from a row array. Positions 1 to 7 hold the OID,
	 * classification, internal value, external value, scope, dependent value and param1, and
	 * position 0 is not read. Null cells give -1 for numbers and null for strings; row[1] must be
	 * non-null.
	 */
	protected void generateBean(AbstractTypeMapping objBean, Object[] row ) throws SQLException {
		{
			m_lOid = Long.parseLong(row[1].toString());
			m_nClassification = null == row[2] ? -1 :Integer.parseInt(row[2].toString());
			m_nInternalValue = null == row[3] ? -1 : Integer.parseInt(row[3].toString());
			m_szExternalValue = null == row[4] ? null : row[4].toString();
			m_nScope = null == row[5] ? -1 : Integer.parseInt(row[5].toString());
			m_lDependentValue = null == row[6] ? -1 : Long.parseLong(row[6].toString());
			m_szParam1 =null == row[7]  ? null : row[7].toString();
		}
	}
	/**
	 * Uses reflection to replace null Integer and Long fields with -1, so that the unboxing
	 * getters can read beans loaded with null columns. Reflection errors are only logged, and the
	 * same bean is returned.
	 */
	protected static TypeMapping populateBean(TypeMapping tb) {
        Field fieldBeanProperty = null;
        if(null == tb) {
            return null;
        }
        try {
			fieldBeanProperty = AbstractTypeMapping.class.getDeclaredField("m_nClassification");
			fieldBeanProperty.setAccessible(true);
			if (null == fieldBeanProperty.get(tb)){
				Integer i = -1;
				fieldBeanProperty.set(tb, i);
			}
			fieldBeanProperty = AbstractTypeMapping.class.getDeclaredField("m_nInternalValue");
			fieldBeanProperty.setAccessible(true);
			if (null == fieldBeanProperty.get(tb)){
				Integer i = -1;
				fieldBeanProperty.set(tb, i);
			}
			fieldBeanProperty = AbstractTypeMapping.class.getDeclaredField("m_szExternalValue");
			fieldBeanProperty.setAccessible(true);
			if (null == fieldBeanProperty.get(tb)){
				String s = null;
				fieldBeanProperty.set(tb, s);
			}
			fieldBeanProperty = AbstractTypeMapping.class.getDeclaredField("m_nScope");
			fieldBeanProperty.setAccessible(true);
			if (null == fieldBeanProperty.get(tb)){
				Integer i = -1;
				fieldBeanProperty.set(tb, i);
			}
			fieldBeanProperty = AbstractTypeMapping.class.getDeclaredField("m_lDependentValue");
			fieldBeanProperty.setAccessible(true);
			if (null == fieldBeanProperty.get(tb)){
				Long l = -1L;
				fieldBeanProperty.set(tb, l);
			}
			fieldBeanProperty = AbstractTypeMapping.class.getDeclaredField("m_szParam1");
			fieldBeanProperty.setAccessible(true);
			if (null == fieldBeanProperty.get(tb)){
				String s = null;
				fieldBeanProperty.set(tb, s);
			}
		} catch (NoSuchFieldException nsfe) {
			Trace.logError("TypeMapping.populateBean", "Field name invalid, " + nsfe.getMessage(), nsfe);
		} catch (IllegalAccessException iae) {
			Trace.logError("TypeMapping.populateBean", "Access issue, " + iae.getMessage(), iae);
		}
		return tb;
	}

	/**
	* Returns a clone of this bean, or null if it cannot be cloned.
	**/
	@Override
	public TypeMapping trueCopy()
	{
		// Relies on clone(); when the class does not support cloning, the result is null, and copy
		// and the find methods pass that null on.
		try
		{
			AbstractTypeMapping dbBean = (AbstractTypeMapping)clone();
		  return (TypeMapping)dbBean;
		}
		catch (CloneNotSupportedException cnse)
		{
			return null;
		}
	}

	public static void addModelListener(ModelListener ml)
	{
		synchronized(m_alListeners)
		{
			// Null listeners are ignored, and so are listeners already registered, which
			// contains() judges by equals.
			if ((ml != null) && (!m_alListeners.contains(ml)))
				m_alListeners.add(ml);
		}
	}

	public static void removeModelListener(ModelListener ml)
	{
		synchronized(m_alListeners)
		{
			m_alListeners.remove(ml);
		}
	}

	/**
	* String Display.
	**/
	@Override
	public String toString()
	{
		// Shows only the OID, for example "TypeMapping[42]", or "TypeMapping[-1]" for an unsaved
		// bean.
		return "TypeMapping[" + m_lOid  + "]";
	}

	/**
	 * Returns the OID number, or the default hash code for an unsaved bean.
	 **/
	@Override
	public int hashCode()
	{
		// The hash switches from identity to the OID once a bean is saved, so an unsaved bean must
		// not sit in a hash collection while it is saved. A saved OID of 4294967297 hashes to 1,
		// because the cast keeps only the low 32 bits.
		if (m_lOid  == -1)
			return super.hashCode();
		return (int)m_lOid;
	}

	@Override
	public boolean equals(Object object)
	{
		// Any AbstractTypeMapping subclass with the same saved OID counts as equal.
		if ((object == null) || (!(object instanceof AbstractTypeMapping)))
			return false;

		long lOid = ((AbstractTypeMapping)object).m_lOid ;
		// Two different unsaved beans are never equal, because the check requires an OID other
		// than -1.
		if ((object == this) || ((lOid == m_lOid) && (lOid != -1)))
			return true;
		return false;
	}

	/**
	 * Filters return one of the four FILTER_ constants, which findAll and find read as keep or
	 * skip, and continue or stop.
	 */
	public static interface Filter      extends BaseFilter
	{
		public int filter(TypeMapping bean) throws SQLException;
	}

	/**
	 * Abstract filter that findAll and count treat as cacheable. Its equality depends on its
	 * class, the thread user and the two paging values, which default to 0.
	 */
	public static abstract class QueryFilter implements Filter
	{
            private int firstResult;
            private int maxResult;
            @Override
            public int hashCode()
            {
                // QueryFilters of the same class and paging values for the same thread user have
                // the same hash and count as equal, so only they share a find-cache key.
                return getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;
            }

            @Override
            public boolean equals(Object obj)
            {
                // Equal filters must also have the same runtime class, the same hash and the same
                // paging values.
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
	 * Each bean it sees is deleted through that bean's own delete(m_conn), which also removes its
	 * type owners and evicts it from the PK cache. It then counts the deletion and drops the bean
	 * from the result.
	 */
	private static class DeletionFilter implements Filter
	{
		private TransactionManager m_conn;
		private int m_nCnt;
		private DeletionFilter(TransactionManager conn)
		{
			m_conn = conn;
		}
		@Override
		public int filter(TypeMapping bean) throws SQLException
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

	/**
	 * Empties the PK cache and reloads every row through findAll(). Because the cache is empty at
	 * that point, findAll reads from the database.
	 */
	public static void loadData( DBEventType event )
 	{
 		try
 		{
 			m_lhmPKCache.clear();

 			int resultSize = 0;
 			List<TypeMapping> listElement = null;
 			listElement = findAll( );

 			if(listElement != null && listElement.isEmpty() == false) {
 				resultSize = listElement.size();
 	 			switch(event)
 				{
				// PerformReload replays each row as an INSERT event, which updates the caches only
				// while dbEvent is Initialized or PerformReload and notifies the listeners once
				// per row.
				case PerformReload:
	 	 			for(TypeMapping item:listElement) {
	 	 				try {
	 	 					invalidate( CRUDEventType.INSERT, item );
	 	 				} catch(Exception ex){
	 	 						Trace.logError("TypeMapping.loadData","Invalidate Element", ex);
	 	 				}
	 	 			}
					break;
				// PerformInitialize fills the PK cache in bulk, with no find-cache updates and no
				// listener calls. Any other event reads the rows but caches nothing.
				case PerformInitialize:
 	 					m_lhmPKCache.putValues(listElement);
					break;
				default:
 				}
 			}
 			Trace.logInfo( "TypeMapping.loadData","Records in DB { " + resultSize + " }, Records in cache { " + m_lhmPKCache.getSize() + " }" );
 		}
 		catch( SQLException e )
		{
			// Load failures are logged, not thrown, and the PK cache stays empty after such a
			// failure.
			Trace.logError(TypeMapping.class.getSimpleName() ,"Can not load data! " + e );
		}
	}

	public static void cleanUpCache() {
		m_lhmPKCache.clear();
		m_lhmFindCache.clear();
	}

	@Override
	public Class<? extends DbBean> getDomainClass() {
		return AbstractTypeMapping.class;
	}
	
	@Override
	public TransactionManager getTransaction() {
		// Returns the shared static manager, not this bean's transaction field.
		return tranz;
	}
	
	/**
	 * Stores the new state in the shared dbEvent. Initialized, PostIncremental and PostSnapshot
	 * enable both caches, and the Pre states disable them. Any state other than Initialized
	 * already makes the find methods bypass the caches, whatever the flags say.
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
			break;
		case PerformReload:
			break;
		case PerformInitialize:
			break;
		default:
			break;
		}
	}

	public static boolean isTypeMappingInCache(long lOid) {
		// Checks the PK cache directly, whatever the dbEvent state or the cache's disabled flag.
		return m_lhmPKCache.get(lOid) != null ;
	}
	
	public static boolean isPKCacheEnabled() {
		return m_lhmPKCache.isDisabled() == false;
	}
}
