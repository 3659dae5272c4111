/*
 * Stores and looks up view type mappings, each tying a Views id to a unit type and a category id,
 * through JPA, with two static caches in front: a primary-key cache of beans and a find-key cache
 * that maps each query (where text, values, filter) to the oids it returned. Reads use the caches
 * only while dbEvent is Initialized and the PK cache is enabled and non-empty. Otherwise a
 * read-only JPQL query is built from the caller's where text, renumbered by convert and bound by
 * bindVars. Writes run between a TransactionManager's begin and end and mark it rollback-only on
 * failure. invalidate keeps both caches, the Views reverse-key cache and registered listeners in
 * step with insert, update and delete events, while fireDBChangeEvent and loadData switch the
 * caches off and refill them around data loads.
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

@Entity
@EntityListeners({ModelBeanJPAListener.class})
@Table(name = "AVOCENTDATABASE.View_Type_Mapping")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue(value = "AbstractViewTypeMapping")
public abstract class AbstractViewTypeMapping extends BaseModelBean
{
	// Injected shared TransactionManager, used by every static method that takes no
	// TransactionManager argument and returned by getTransaction.
	@Inject
	protected static com.valtarex.dsview.common.TransactionManager tranz;

	// Per-bean TransactionManager used by the instance save() and delete(); @Transient keeps JPA
	// from mapping it. Beans produced by the query methods get it from GlobalInjectService when it
	// is still null.
	@Inject
	@Transient
	protected com.valtarex.dsview.common.TransactionManager transaction;

	// Marks a bean with no database row. It is also the unsaved-value given to the id generator,
	// so persist assigns a fresh oid to a bean still holding it.
	public static final long OID_NULL = -1L;
	
	// Byte values that bindVars binds in place of Boolean parameters: true as BYTE_TRUE, false as
	// BYTE_FALSE.
	private static final byte BYTE_TRUE = (byte) 0;
	private static final byte BYTE_FALSE = (byte) 255;
	
	// Listeners that invalidate notifies through ModelEventPropogater; addModelListener and
	// removeModelListener synchronize on this list.
	private static final ArrayList m_alListeners;
	
	static
	{
		// Registers the class with the ModelEventManager once, when the class is initialized.
		ModelEventManager.getInstance().addModelListener(AbstractViewTypeMapping.class);
		m_alListeners = new ArrayList();
	}
	
	private static final boolean POOL_BEANS;
	static {
		// Stays true only when ViewTypeMapping declares no instance fields of its own; a single
		// non-static declared field makes it false.
		boolean bPool = true;
		{
			Field[] fields = ViewTypeMapping.class.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				if (!Modifier.isStatic(fields[i].getModifiers())) {
					bPool = false;
				}
			}	
		}
		POOL_BEANS = bPool;
	}

	public static final String SQL_LASTMODIFIED = "m_lLastModified";
	public static final String SQL_OID = "oid";
	public static final String SQL_VIEWSID = "m_lViewsId";
	public static final String SQL_UNITTYPE = "m_nUnitType";
	public static final String SQL_CATEGORYID = "m_nCategoryId";
	
	// JPQL where fragments that name entity fields, each with one positional ? that convert
	// numbers and bindVars fills, e.g. findAll(WHERE_VIEWS_ID, 5L).
	public static final String WHERE_LASTMODIFIED_AFTER = "m_lLastModified > ?";
	public static final String WHERE_LASTMODIFIED_BEFORE = "m_lLastModified < ?";
	public static final String WHERE_LASTMODIFIED = "m_lLastModified = ?";
	public static final String WHERE_OID = "m_lOid = ?";
	public static final String WHERE_VIEWS_ID = "m_lViewsId = ?";
	public static final String WHERE_UNIT_TYPE_LESS_THAN = "m_nUnitType < ?";
	public static final String WHERE_UNITTYPE_GREATER_THAN = "m_nUnitType > ?";
	public static final String WHERE_UNITTYPE = "m_nUnitType = ?";
	public static final String WHERE_CATEGORY_ID_LESS_THAN = "m_nCategoryId < ?";
	public static final String WHERE_CATEGORYID_GREATER_THAN = "m_nCategoryId > ?";
	public static final String WHERE_CATEGORYID = "m_nCategoryId = ?";
	
	// Primary-key cache from oid to bean, filled by loadData and invalidate; assigned in the last
	// static block of the class.
	private static DSViewLinkedCacheV2<Long, ViewTypeMapping> m_lhmPKCache;
	// Find-key cache from a FindKey (where text, values, filter, single or multiple) to the oids
	// that query returned; findAll and count reuse an entry unless its key is flagged dirty.
	private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;
	
	/******************** Getters/Setters ******************/
	
	@Id
	@GeneratedValue(generator = "dsviewSequenceGenerator")
	@Column(name = "oid")
	@GenericGenerator(name = "dsviewSequenceGenerator",
			strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator",
			parameters = {
					@Parameter(name = "sequence", value = "AVOCENTDATABASE.oid_seq"),
					@Parameter(name = "unsaved-value", value = "-1")})
	protected long m_lOid = OID_NULL;
	
	@Override
	public long getOid()
	{
		return m_lOid;
	}
	
        public void setOid(long lOid )
        {
                m_lOid = lOid ;
        }
                
	// Millisecond timestamp, set when the bean is constructed and refreshed on each update in
	// save.
	@Column(name = "timestamp")
	protected long m_lLastModified = System.currentTimeMillis();
	
	public Date getLastModified()
	{
		// Builds a new Date on every call, so changing the returned Date leaves the bean
		// unchanged.
		return new Date(m_lLastModified);
	}
	
	// Nullable Long; populateBean replaces a null read from the database with -1 so the unboxing
	// getter cannot fail.
	@Column(name = "Views_id")
	protected Long m_lViewsId = -1L;
	
	public long getViewsId()
	{
		return m_lViewsId;
	}
	
	public void setViewsId(long lViewsId)
	{

		// OID_NULL is refused so a bean cannot be pointed at no Views; save applies the same rule.
		if (lViewsId == OID_NULL)
			throw new IllegalArgumentException("ViewsId cannot be OID_NULL.");
		m_lViewsId = lViewsId;

	}
	
	// Nullable like m_lViewsId and set to -1 by populateBean when null; the setter accepts any
	// int.
	@Column(name = "unit_type")
	protected Integer m_nUnitType = -1;
	
	public int getUnitType()
	{
		return m_nUnitType;
	}
	
	public void setUnitType(int nUnitType)
	{

		m_nUnitType = nUnitType;

	}
	
	// Same null handling as m_nUnitType.
	@Column(name = "category_id")
	protected Integer m_nCategoryId = -1;
	
	public int getCategoryId()
	{
		return m_nCategoryId;
	}
	
	public void setCategoryId(int nCategoryId)
	{

		m_nCategoryId = nCategoryId;

	}
	
	public Views getViews(com.valtarex.dsview.common.TransactionManager tzm) throws SQLException
	{
		// Resolves the foreign key through Views.find inside the caller's transaction.
		return Views.find(tzm, m_lViewsId.longValue());
	}
	
	public Views getViews() throws SQLException
	{
		return Views.find(m_lViewsId.longValue());
	}
	
	// Keeps only the oid of the given Views, which must already be saved because OID_NULL is
	// refused.
	public void setViews(Views dbBean)
	{
		if (dbBean == null)
			throw new IllegalArgumentException("Views cannot be null.");

		long lOid = dbBean==null?OID_NULL:dbBean.getOid();
		
		if (dbBean != null && lOid == OID_NULL)
			throw new IllegalArgumentException("Views must exist in the database to be assigned as a foreign key");


		m_lViewsId = lOid;
	}
	
	/******************** Database Oriented Methods ******************/
	
	public void save() throws SQLException
	{
		// Runs save(TransactionManager) inside this bean's own transaction. begin and end are
		// paired through finally, and any failure marks the transaction rollback-only before it is
		// rethrown as an SQLException.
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
			
			throw new SQLException("Error save: "+ex.getMessage(), ex);
		}
		finally
		{
			transaction.end();
		}
	}
	
	// Inserts when the oid is OID_NULL and updates otherwise. An oid with no row in the database
	// is neither written nor reported. Calls tzm.begin and tzm.end around its own work and marks
	// tzm rollback-only on any error.
	public void save(com.valtarex.dsview.common.TransactionManager tzm) throws SQLException
	{
		
		if (m_lViewsId == OID_NULL)
			throw new IllegalArgumentException("ViewsId cannot be null.");

		long lOid = m_lOid;

		try
		{
			tzm.begin();
			
			EntityManager em = tzm.getEntityManager();
			
			if (lOid==OID_NULL)
			{
				// persist lets the sequence generator assign the oid; setMustFlush asks the
				// wrapper to flush the change.
				em.persist(this);
				tzm.getEntityManagerWrapper().setMustFlush(true);
			}
			else
			{
				ViewTypeMapping cache = null;
				// The managed row is refreshed from the database so its table version is current.
				// Copying that version into this bean lets merge pass the version check instead of
				// clashing with the stored row.
				cache = em.find(ViewTypeMapping.class, m_lOid);
				if (cache != null)
				{
					em.refresh(cache);
					setVersion(cache.getTableVersion());					
					// Only updates move the timestamp; an insert keeps the construction time.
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
				throw (SQLException)ex;
			
			throw new SQLException("Error save: "+ex.getMessage(), ex);
		}
		finally
		{
			tzm.end();
		}

		m_lOid = this.getOid();
		
	}
	
	public ViewTypeMapping copy()
	{
		// The clone gets OID_NULL so a later save inserts a new row instead of updating the
		// source; a failed clone gives null.
		AbstractViewTypeMapping dbBean = trueCopy();
		
		if (dbBean == null)
			return null;
	
		dbBean.m_lOid = OID_NULL;
		
		return (ViewTypeMapping)dbBean;
	}
	
	public ViewTypeMapping refresh() throws SQLException
	{
		// Returns a fresh copy read by oid, possibly from the PK cache; this bean itself is not
		// changed.
		return ViewTypeMapping.find(m_lOid);
	}
	
	public ViewTypeMapping refresh(com.valtarex.dsview.common.TransactionManager tzm) throws SQLException
	{
		return ViewTypeMapping.find(tzm, m_lOid);
	}
	
	public int delete() throws SQLException
	{
		// Runs delete(TransactionManager) in this bean's own transaction, with the same rollback
		// and rethrow handling as save().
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
			
			throw new SQLException("Error delete: "+ex.getMessage(), ex);
		}
		finally
		{
			transaction.end();
		}
	}
	
	// Removes the row for this bean's oid and drops it from the PK cache, returning 1. Returns 0
	// when no row exists. The find-key cache is not touched here.
	public int delete(com.valtarex.dsview.common.TransactionManager tzm) throws SQLException
	{
		if (m_lOid == OID_NULL)
			throw new IllegalArgumentException("Bean Does Not Exist In Database!");
		
		int nCnt = 0;
		ViewTypeMapping entityBean = null;
		try
		{
			tzm.begin();
	
			EntityManager em = tzm.getEntityManager();
			try
			{
				entityBean = em.find(ViewTypeMapping.class, m_lOid);
			}
			catch (Exception e)
			{
				Trace.logInfo("ViewTypeMapping:findEntity", e.getMessage());
				throw e;
			}
						
			if (entityBean == null)
				return 0;
	
			em.remove(em.merge(entityBean));	
			// Removing the entry at once means a following find cannot hand back the deleted bean
			// from the PK cache.
			m_lhmPKCache.remove(entityBean.getOid());
			nCnt = 1;
			tzm.getEntityManagerWrapper().setMustFlush(true);
					
			return nCnt;
		}
		catch (Exception ex)
		{
			tzm.setRollbackOnly();
			if (ex instanceof SQLException)
				throw (SQLException)ex;
			throw new SQLException("Error delete OID: {"+" "+m_lOid+" "+"}"+" " +ex.getMessage(), ex);
		}
		finally
		{
			tzm.end();
		}
		
	}
	
	protected long generateOid(com.valtarex.dsview.common.TransactionManager tzm) throws SQLException
	{
		try
		{
			// Asks DbUtil for the next id of this table within tzm; failures other than
			// SQLException are wrapped in one.
			return DbUtil.getNextId(tzm, "avocentdatabase."+"View_Type_Mapping");
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				throw (SQLException)ex;
			throw new SQLException("Error generating OID: "+ex.getMessage(), ex);
		}
	}
	
	public static ViewTypeMapping find(long lOid) throws SQLException
	{
		try
		{
			// Uses the shared injected transaction.
			return find(tranz, lOid);
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				throw (SQLException)ex;
			throw new SQLException("Error find OID: "+ ex.getMessage(), ex);
		}
	}
	
	// Returns a copy of the bean with this oid. The PK cache is read first when dbEvent is
	// Initialized and the cache is enabled and non-empty. On a miss, a read-only query loads the
	// row and populateBean defaults its null columns. A row found this way is not added to either
	// cache.
	public static ViewTypeMapping find(com.valtarex.dsview.common.TransactionManager tzm, long lOid) throws SQLException
	{
		Long oidKey = new Long(lOid);
		ViewTypeMapping tb = null;
		
		EntityManager em = tzm.getEntityManager();

		try
		{
			if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
			{
				tb = m_lhmPKCache.get(oidKey);
			}

			List ls = null;
			if (tb == null)
			{
				Query query = em.createQuery(" FROM ViewTypeMapping WHERE m_lOid = ? ");
				query.setParameter(1, lOid);
				query.setHint("org.hibernate.readonly", true);				
				ls = query.getResultList();
				
				if (ls ==null) { return null; }
				// No matching row gives null.
				if (ls.size() <= 0) { return null; }
				
				Iterator i = ls.iterator();
				while (i.hasNext())
				{
					tb = populateBean((ViewTypeMapping)i.next());
					if (tb.transaction == null)
						tb.transaction = GlobalInjectService.getService(TransactionManager.class);
				}
			}
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				throw (SQLException)ex;
			throw new SQLException("Error findAll: "+ex.getMessage(), ex);
		}
		// Returning a clone keeps callers from changing the instance held in the PK cache.
		return tb.trueCopy();
	}

	public static List findAll() throws SQLException
	{
		try
		{
			return findAll(tranz);
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				throw (SQLException)ex;
			throw new SQLException("Error findAll: "+ex.getMessage(), ex);
		}
	}
	
	public static List findAll(com.valtarex.dsview.common.TransactionManager tzm) throws SQLException
	{
		// Null where text and values select every row.
		return findAll(tzm, null, null);
	}

	public static List findAll(String szWhere, Object oVars) throws SQLException
	{
		try
		{
			return findAll(tranz, szWhere, oVars);
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				throw (SQLException)ex;
			throw new SQLException("Error findAll( String , Object ): "+ex.getMessage(), ex);
		}
	}

	public static List findAll(com.valtarex.dsview.common.TransactionManager tzm, String szWhere, Object oVars) throws SQLException
	{
		return findAll(tzm, szWhere, oVars, null);
	}
	
	public static List findAll(String szWhere, Object oVars, Filter filter) throws SQLException
	{
		try
		{
			return findAll(tranz, szWhere, oVars, filter);
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				throw (SQLException)ex;
			throw new SQLException("Error findAll( String , Object , Filter ): "+ex.getMessage(), ex);
		}
	}

	// Returns every matching bean in three stages: try the caches, fall back to a read-only query,
	// then pass each bean through the filter and record its oid. Caches are used only with no
	// filter or a QueryFilter, so any other Filter always reads the database and its result is
	// never cached.
	public static List findAll(com.valtarex.dsview.common.TransactionManager tzm, String szWhere, Object oVars, Filter filter) throws SQLException
	{
		ArrayList al = new ArrayList();
		Query query = null;
		List<ViewTypeMapping> lsViewTypeMapping = null;
		List<Long> oidList = null;
		Iterator tmpRs = null;
		ViewTypeMapping obj = null;
		Iterator rs = null;
		boolean incremantalSelect = false;
		boolean ifQueryFromDB = false;
		
        // The key holds the where text, the values and the filter, so the same where text with
        // other values or another filter is cached separately.
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);
                
		// This portion only for receiving events
		if ((filter == null || filter instanceof QueryFilter))
		{
			try
			{
				// Cache reads need dbEvent Initialized. PostIncremental and PostSnapshot re-enable
				// the caches, but reads still go to the database until Initialized is fired.
				if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
				{
					// IF found in cache Use those records.
					FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
					// A missing or dirty key is not reused; the PK cache is queried directly
					// instead, when it is small enough.
					if (ofk != null && !ofk.isMultiFindKeyDirty())
					{
						oidList = m_lhmFindCache.get(ofk);
						if (oidList != null && !oidList.isEmpty())
						{
							lsViewTypeMapping = new ArrayList<ViewTypeMapping>();
							for (Long item : oidList)
							{
								ViewTypeMapping value = m_lhmPKCache.get(item);
								// If any oid has left the PK cache, the partial result is dropped
								// and the database is queried.
								if (value != null)
									lsViewTypeMapping.add(value);
								else {
									lsViewTypeMapping.clear();
									break;
								}
							}
							Trace.logFine("ViewTypeMapping:findAll from FindKey", " ----Cache Record Size: { " + lsViewTypeMapping.size() + " }");
						}
					}
					else if (m_lhmPKCache.getSize() < 200000)
					{
						// Evaluates the where text against cached beans only while the cache holds
						// fewer than 200000 entries; find and count use a limit of 6000.
						lsViewTypeMapping = m_lhmPKCache.query(szWhere, oVars);
						if (lsViewTypeMapping != null && !lsViewTypeMapping.isEmpty())
							Trace.logFine("ViewTypeMapping:findAll from Cache", " ----Cache Record Size: { " + lsViewTypeMapping.size() + " }");
					}
				}
			}
			catch (Exception ex)
			{
				// Any cache failure is only logged, and the database is read instead.
				Trace.logError("ViewTypeMapping.find from cache", ex.getMessage(), ex);
			}
		}
		if (filter instanceof DeletionFilter && ViewTypeMapping.class.getName().equals("com.valtarex.dsview.server.model.AuditLogEntry"))
		{
			incremantalSelect = true;
		}
		try
		{
			// An empty cache result counts as a miss, so a query that truly matches nothing always
			// reaches the database.
			if (lsViewTypeMapping == null || lsViewTypeMapping.isEmpty())
			{
				EntityManager em = tzm.getEntityManager();

				if (szWhere != null && !(szWhere.trim().length() == 0))
				{
					// convert renumbers the ? markers and removes null values; its comments carry
					// a worked example.
					Map tp = convert(szWhere, oVars);
					if (tp != null)
					{
						szWhere = tp.get(0) + "";
						oVars = tp.get(1);
					}
					query = em.createQuery("FROM ViewTypeMapping WHERE " + szWhere);
				}
				else
				{
					query = em.createQuery("FROM ViewTypeMapping");
				}

				if (query == null)
					return null;

				bindVars(query, oVars);
				if (incremantalSelect)
				{
					query.setMaxResults(100);
				}
				// Read-only hint so the loaded entities are not tracked for changes.
				query.setHint("org.hibernate.readonly", true);
				ifQueryFromDB = true;
				lsViewTypeMapping = query.getResultList();
				if (lsViewTypeMapping != null)
					Trace.logFine("ViewTypeMapping:findAll from db", " ----DB Record Size: { " + lsViewTypeMapping.size() + " }");
			}
			oidList = new ArrayList<Long>();
			// The rows are walked once; the outer label only gives the stop codes a way to leave
			// both loops.
			outer:
			while (true)
			{
				for (rs = lsViewTypeMapping.iterator(); rs.hasNext();)
				{
					if (tmpRs != null)
					{
						rs = tmpRs;
						tmpRs = null;
					}
					// Database rows are normalized in place by populateBean. Cached rows are
					// cloned so the filter and the caller cannot change the cached instance.
					if (ifQueryFromDB)
					{
						obj = populateBean((ViewTypeMapping)rs.next());
					}
					else
					{
						obj = ((ViewTypeMapping) rs.next()).trueCopy();
					}

					// A null bean is replaced by a fresh injected ViewTypeMapping rather than
					// dropped.
					if (obj == null)
					{
						obj = GlobalInjectService.getService(ViewTypeMapping.class);
					}
					else if (obj.transaction == null)
					{
						obj.transaction = GlobalInjectService.getService(TransactionManager.class);
					}
					if (filter == null)
					{
						// no filter, we process all the row got from
						// database
						al.add(obj);
	                    oidList.add(obj.getOid());
						obj = null;
						continue;
					}
					
	                // KEEP_CONTINUE adds the bean and goes on. SKIP_CONTINUE skips it. KEEP_STOP
	                // adds it and ends the scan. SKIP_STOP ends the scan without adding it. Any
	                // other value is treated as skip and continue.
	                int nFilter = filter.filter(obj);
	                switch (nFilter)
	                {
		                case FILTER_SKIP_CONTINUE:
							continue;
		                case FILTER_SKIP_STOP:
							break;
		                default:	
							if (nFilter == FILTER_KEEP_STOP)
							{
								al.add(obj);
								oidList.add(obj.getOid());
							}
							if (nFilter == FILTER_KEEP_CONTINUE)
							{
								al.add(obj);
				                oidList.add(obj.getOid());
								obj = null;
								continue;
							}
							if (nFilter != FILTER_KEEP_STOP)
								continue;
	                }
	                // incremantalSelect is cleared before the test below, so reaching this point
	                // always breaks out of both loops.
	                if (incremantalSelect)
	    			{
	    				incremantalSelect = false;
	    			}
				if (!incremantalSelect)
					break outer;
				else
					continue outer;
				}
					// Reached when the iterator is exhausted; ends the outer loop.
					break;
			}
			// Cache the result OIDs under this find key.
			if (dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && (filter == null || filter instanceof QueryFilter))
			{
	        	// After a stop code, the stored list holds only the oids collected before the scan
	        	// ended.
	        	m_lhmFindCache.put(fk, oidList);
			}
			
			return al;
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException || ex instanceof StaleObjectStateException) {
				// rollback only if there is an incomplete transaction
				if (tzm.getRefNO() > 0){
					tzm.setRollbackOnly();
				}
				throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
			}
			
			throw new SQLException("Error findAll( TransactionManager , String, Object , Filter ): "+ex.getMessage(), ex);
		}
		finally
		{
			// Runs on success and failure and detaches every entity in tzm's EntityManager,
			// including any the caller loaded earlier in the same transaction.
			tzm.getEntityManager().clear();
		}
		
	}
	
	public static List findAllByViewsId(com.valtarex.dsview.common.TransactionManager tzm, long lForeignOid) throws SQLException
	{
		return findAll(tzm, "m_lViewsId = ?", new Long(lForeignOid));
	}
	
	public static List findAllByViewsId(long lForeignOid) throws SQLException
	{
		return findAll("m_lViewsId = ?", new Long(lForeignOid));
	}
	
	public static List findAllByViews(com.valtarex.dsview.common.TransactionManager tzm, Views oViews) throws SQLException
	{
		// A null Views searches for ViewsId OID_NULL (-1). The one-element array is handled by
		// convert and bindVars in the same way as the single Long passed by findAllByViewsId.
		return findAll(tzm, "m_lViewsId = ?", new Object[] { new Long(oViews==null?OID_NULL:oViews.getOid()) });
	}
	
	public static List findAllByViews(Views oViews) throws SQLException
	{
		return findAll("m_lViewsId = ?", new Object[] { new Long(oViews==null?OID_NULL:oViews.getOid()) });
	}

	public static ViewTypeMapping find(com.valtarex.dsview.common.TransactionManager tzm) throws SQLException
	{
		// With no where text, this returns the first row the query yields, or null for an empty
		// table.
		return find(tzm, null, null);
	}
	
	public static ViewTypeMapping find() throws SQLException
	{
		return find((String)null, null);
	}

	public static ViewTypeMapping find(String szWhere, Object oVars) throws SQLException
	{
		try
		{
			return find(tranz, szWhere, oVars);
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				throw (SQLException)ex;
			throw new SQLException("Error find( String , Object ): "+ex.getMessage(), ex);
		}
	}
	
	public static ViewTypeMapping find(com.valtarex.dsview.common.TransactionManager tzm,  String szWhere, Object oVars) throws SQLException
	{
		return find(tzm, szWhere, oVars, null);
	}
	
	public static ViewTypeMapping find(String szWhere, Object oVars, Filter filter) throws SQLException
	{
		try
		{
			return find(tranz, szWhere, oVars, filter);
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				throw (SQLException)ex;
			throw new SQLException("Error find( String , Object , Filter ): "+ex.getMessage(), ex);
		}
	}
	
	// Returns a copy of the first bean that passes the filter. Unlike findAll, the find-key cache
	// is consulted only when there is no filter, and a hit returns at once without a database
	// read.
	public static ViewTypeMapping find(com.valtarex.dsview.common.TransactionManager tzm, String szWhere, Object oVars, Filter filter) throws SQLException
	{
		Query query = null;
		List<Long> oidList = null;
		List<ViewTypeMapping> lsViewTypeMapping = null;
		
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Single);
		
		// This Portion Only for Receiving Event 
		if (filter == null && dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
		{
			// IF found in cache Use those records.
			oidList = m_lhmFindCache.get(fk);
			if (oidList != null && !oidList.isEmpty())
			{
				Long lOid = oidList.get(0);
				// A single-find entry holds one oid. OID_NULL there, or a PK cache miss, leaves
				// the list null so the database is read.
				if (lOid.longValue() != OID_NULL)
				{
					ViewTypeMapping obj = m_lhmPKCache.get(lOid);
					if (obj != null)
					{
    					Trace.logFine("ViewTypeMapping:find from FindKey", " ----OID: { "+lOid+" }");
						obj = obj.trueCopy();
						if (obj != null)
							return obj;
					}
				}
			}
			else
			{
				try
				{
					// The cache is queried only below 6000 entries, a lower limit than the 200000
					// used by findAll.
					if (m_lhmPKCache.getSize() < 6000)
					{
						lsViewTypeMapping = m_lhmPKCache.query(szWhere, oVars);
						if (lsViewTypeMapping != null && !lsViewTypeMapping.isEmpty())
							Trace.logFine("ViewTypeMapping:find from Cache", " ----Cache Record Size: { " + lsViewTypeMapping.size() + " }");
					}
				}
				catch (Exception ex)
				{
					Trace.logError("ViewTypeMapping.find from cache", ex.getMessage(), ex);
				}
				
			}
		}

		ViewTypeMapping obj = null;
		
		try
		{
			if (lsViewTypeMapping == null || lsViewTypeMapping.isEmpty())
			{
				EntityManager em = tzm.getEntityManager();

				if (szWhere != null && !(szWhere.trim().length() == 0))
				{
					Map tp = convert(szWhere, oVars);
					if (tp != null)
					{
						szWhere = tp.get(0) + "";
						oVars = tp.get(1);
					}
					query = em.createQuery("FROM ViewTypeMapping WHERE " + szWhere);
				}
				else
				{
					query = em.createQuery("FROM ViewTypeMapping");
				}
				bindVars(query, oVars);
				query.setHint("org.hibernate.readonly", true);
				lsViewTypeMapping = ((List<ViewTypeMapping>) query.getResultList());
			}
			
			for (Iterator rs = lsViewTypeMapping.iterator(); rs.hasNext();)
			{
				// Cached and database rows both go through populateBean, which sets null Long and
				// Integer fields to -1 on that object itself.
				obj = populateBean((ViewTypeMapping) rs.next());

				if (obj == null)
				{
					obj = GlobalInjectService.getService(ViewTypeMapping.class);
				}
				else if (obj.transaction == null)
				{
					obj.transaction = GlobalInjectService.getService(TransactionManager.class);
				}
				
				if (filter != null)
				{
					// SKIP_CONTINUE moves to the next row and SKIP_STOP returns null; KEEP codes
					// and any other value accept the row.
					int nFilter = filter.filter(obj);
					if (nFilter == FILTER_SKIP_CONTINUE)
						continue;
					if (nFilter == FILTER_SKIP_STOP)
						return null;
				}
				Long lOid = new Long(obj.getOid());
				// The chosen oid is cached only when no filter was given, so a filtered pick is
				// never stored.
				oidList = new ArrayList<Long>();
				oidList.add(lOid);
				// Cache the result OID under this find key.
				if (dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && filter == null)
				{
		        	m_lhmFindCache.put(fk, oidList);
				}
				
				// Only the first accepted row is returned; any later rows are ignored.
				return obj.trueCopy();
			}

		}
		catch (Exception ex)
		{
			// Every failure, SQLException included, is wrapped in a new SQLException, and no
			// rollback is requested here.
			throw new SQLException("Error find( TransactionManager , String , Object , Filter ): "+ex.getMessage(), ex);
		}
		// No rows, or every row skipped, gives null.
		return null;
	}
	
	public static ViewTypeMapping findByViewsId(com.valtarex.dsview.common.TransactionManager tzm, long lForeignOid) throws SQLException
	{
		return find(tzm, "m_lViewsId = ?", new Long(lForeignOid));
	}
	
	public static ViewTypeMapping findByViewsId(long lForeignOid) throws SQLException
	{
		return find("m_lViewsId = ?", new Long(lForeignOid));
	}
	
	public static ViewTypeMapping findByViews(com.valtarex.dsview.common.TransactionManager tzm, Views oViews) throws SQLException
	{
		return find(tzm, "m_lViewsId = ?", new Object[] { new Long(oViews==null?OID_NULL:oViews.getOid()) });
	}
	
	public static ViewTypeMapping findByViews(Views oViews) throws SQLException
	{
		return find("m_lViewsId = ?", new Object[] { new Long(oViews==null?OID_NULL:oViews.getOid()) });
	}
	
	public static int count(com.valtarex.dsview.common.TransactionManager tzm) throws SQLException
	{
		return count(tzm, null, null);
	}
	
	public static int count() throws SQLException
	{
		return count((String)null, null);
	}

	public static int count(String szWhere, Object oVars) throws SQLException
	{
		return count(tranz, szWhere, oVars);
	}
	
	// Counts matches from the find-key cache, then the PK cache, then a COUNT(*) query. The PK
	// cache path also stores the matching oids under this find key.
	public static int count(com.valtarex.dsview.common.TransactionManager tzm, String szWhere, Object oVars) throws SQLException
	{
		Query query = null;
		List queryResult = null;
		List<Long> oidList = null; 
		List<ViewTypeMapping> lsViewTypeMapping = null;
		int recordCount = 0;
        FindKey fk = new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Multiple);
		
		// This Event Driven Select for Cache
		if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
		{
			// IF found in cache Use those records.
			FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
			if (ofk != null && !ofk.isMultiFindKeyDirty())
			{
				oidList = m_lhmFindCache.get(ofk);
				if (oidList != null && !oidList.isEmpty())
				{
					Trace.logFine("ViewTypeMapping:count from FindKey", " ----Cache Record Size: { "+oidList.size()+" }");
					// An empty cached list is not taken as a zero count; the database is asked
					// instead.
					return oidList.size();
				}
			}
			else if (m_lhmPKCache.getSize() < 6000)
			{
				try
				{
                    lsViewTypeMapping = m_lhmPKCache.query(szWhere, oVars);
                    if (lsViewTypeMapping != null && !lsViewTypeMapping.isEmpty())						
                    {
						oidList = new ArrayList<>(100);
						for (ViewTypeMapping item : lsViewTypeMapping)
						{
							oidList.add(item.getOid());
						}
						// Update findKey cache
						m_lhmFindCache.put(fk, oidList);
						Trace.logFine("ViewTypeMapping:count from Cache", " ----Cache Record Size: { "+oidList.size()+" }");
						return lsViewTypeMapping.size();
					}
				}
				catch (Exception ex)
				{
					Trace.logError("ViewTypeMapping.:count from cache", ex.getMessage(), ex);
				}
			}
		}

		try
		{
			EntityManager em = tzm.getEntityManager();

			if (szWhere != null && !(szWhere.trim().length() == 0))
			{
				Map tp = convert(szWhere, oVars);
				if (tp != null)
				{
					szWhere = tp.get(0) + "";
					oVars = tp.get(1);
				}
				query = em.createQuery("SELECT COUNT(*) FROM ViewTypeMapping WHERE " + szWhere);
			}
			else
			{
				query = em.createQuery("SELECT COUNT(*) FROM ViewTypeMapping");
			}

			bindVars(query, oVars);
			query.setHint("org.hibernate.readonly", true);
			queryResult = query.getResultList();
			if (queryResult != null && !queryResult.isEmpty())
			{
				// The COUNT(*) value is parsed through toString, so any numeric type the provider
				// returns is accepted. A count above Integer.MAX_VALUE fails to parse and surfaces
				// as an SQLException.
				recordCount = Integer.parseInt(queryResult.get(0).toString());
			}
			
			return recordCount;
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException || ex instanceof StaleObjectStateException) {
				// rollback only if there is an incomplete transaction
				if (tzm.getRefNO() > 0){
					tzm.setRollbackOnly();
				}
				throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
			}
			
			throw new SQLException("Error count( TransactionManager , String , Object ): "+ex.getMessage(), ex);
		}
		
	}

	public static int countByViewsId(com.valtarex.dsview.common.TransactionManager tzm, long lForeignOid) throws SQLException
	{
		return count(tzm, "m_lViewsId = ?", new Long(lForeignOid));
	}
	
	public static int countByViewsId(long lForeignOid) throws SQLException
	{
		return count("m_lViewsId = ?", new Long(lForeignOid));
	}
	
	public static int countByViews(com.valtarex.dsview.common.TransactionManager tzm, Views oViews) throws SQLException
	{
		return count(tzm, "m_lViewsId = ?", new Object[] { new Long(oViews==null?OID_NULL:oViews.getOid()) });
	}
	
	public static int countByViews(Views oViews) throws SQLException
	{
		return count("m_lViewsId = ?", new Object[] { new Long(oViews==null?OID_NULL:oViews.getOid()) });
	}
	
	public static int delete(long lOid) throws SQLException
	{
		try
		{
			// Runs delete(tranz, lOid) inside the shared transaction and marks it rollback-only on
			// failure.
			tranz.begin();
			return delete(tranz, lOid);
		}
		catch (Exception ex)
		{
			tranz.setRollbackOnly();
			if (ex instanceof SQLException)
				throw (SQLException)ex;
			throw new SQLException("Error delete OID: {"+" "+lOid+" "+"}"+" " +ex.getMessage(), ex);
		}
		finally
		{
			tranz.end();
		}
	}
	
	public static int delete(com.valtarex.dsview.common.TransactionManager tzm, long lOid) throws SQLException
	{	
		// The lookup may come from the PK cache. delete then finds the managed row again by oid
		// and returns 0 if it has gone in the meantime.
		ViewTypeMapping dbBean = find(tzm, lOid);
		if (dbBean != null)
		{
			return dbBean.delete(tzm);
		}
		else
		{
			return 0;
		}
	}
	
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
			if (ex instanceof SQLException)
				throw (SQLException)ex;
			throw new SQLException("Error deleteAll:: "+ ex.getMessage(), ex);
		}
		finally
		{
			tranz.end();
		}
	}

	public static int deleteAll(com.valtarex.dsview.common.TransactionManager tzm, String szWhere, Object oVars) throws SQLException
	{
		// The DeletionFilter removes each matching bean as findAll reaches it and skips it from
		// the result, so nothing is collected and the count comes from the filter. Because it is
		// not a QueryFilter, findAll neither reads the caches nor stores a find key for it.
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
				// Only this SQL state, outside an open transaction, restarts the scan. The same
				// filter carries on, so rows already deleted still count. Any other error is rethrown.
				if (!"ZZF19".equals(sqle.getSQLState()) || tzm.getRefNO() > 0)
					throw sqle;
			}
		}
		
		return df.getCount();
	}
	
	public static int deleteAll(com.valtarex.dsview.common.TransactionManager tzm) throws SQLException
	{
		// Null where text deletes every row.
		return deleteAll(tzm, null, null);
	}
	
	public static int deleteAll() throws SQLException
	{
		return deleteAll((String)null, null);
	}
	
	public static int deleteAllByViewsId(com.valtarex.dsview.common.TransactionManager tzm, long lForeignOid) throws SQLException
	{
		return deleteAll(tzm, "m_lViewsId = ?", new Long(lForeignOid));
	}
	
	public static int deleteAllByViewsId(long lForeignOid) throws SQLException
	{
		return deleteAll("m_lViewsId = ?", new Long(lForeignOid));
	}
	
	public static int deleteAllByViews(com.valtarex.dsview.common.TransactionManager tzm, Views oViews) throws SQLException
	{
		return deleteAll(tzm, "m_lViewsId = ?", new Object[] { new Long(oViews==null?OID_NULL:oViews.getOid()) });
	}
	
	public static int deleteAllByViews(Views oViews) throws SQLException
	{
		return deleteAll("m_lViewsId = ?", new Object[] { new Long(oViews==null?OID_NULL:oViews.getOid()) });
	}

	// Applies one insert, update or delete event to the caches, then invalidates the Views
	// reverse-key cache and notifies listeners. Cache entries change only while dbEvent is
	// PerformReload or Initialized; the Views and listener steps run for every event.
	public static void invalidate( com.valtarex.dsview.event.CRUDEventType szEvent, DbBean modelBean )
	{
		ViewTypeMapping mViewTypeMappingbean = (ViewTypeMapping) modelBean;
		if (mViewTypeMappingbean.transaction == null)
		{
			// A bean built outside the injector gets the shared TransactionManager before it is
			// cached.
			mViewTypeMappingbean.transaction = GlobalInjectService.getService(TransactionManager.class);
		}
		// Read before the switch, so the ViewsId held before this event survives the update below.
		ViewTypeMapping cachedBean = m_lhmPKCache.get(mViewTypeMappingbean.getOid());
		// We need this Event information to update only initialized or reload event..
		switch (dbEvent)
		{
			case PerformReload:
			case Initialized:
				if (mViewTypeMappingbean != null)
				{
					long lOid = mViewTypeMappingbean.getOid();
					if (lOid != OID_NULL)
					{
						switch (szEvent)
						{
							case INSERT:
								m_lhmPKCache.put(lOid, mViewTypeMappingbean);
								m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
								break;
							case UPDATE:
								// UPDATE replaces the entry by removing it and putting it again.
								m_lhmPKCache.remove(lOid);
								m_lhmPKCache.put(lOid, mViewTypeMappingbean);
								m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
								break;
							case DELETE:
								// On DELETE the find-key cache is told while the PK cache still
								// holds the entry, which is removed afterwards.
								m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
								m_lhmPKCache.remove(lOid);
								break;
						}
					}
				}
			break;
		}

		long bdOid = 0;
		long bdOldViewsViewTypeMappingOid = 0;
		long bdNewViewsViewTypeMappingOid = 0;

		bdOid = mViewTypeMappingbean.getOid();
		Long oid = new Long(bdOid);
		Trace.logFine("ViewTypeMapping:invalidate", "Model Events {"+szEvent.name()+"} , OID {"+oid+"}, Cache Size {"+m_lhmPKCache.getSize()+"}");

		// cachedBean is the entry held before this event. Without one, old and new ViewsId are
		// both read from the incoming bean.
		bdOldViewsViewTypeMappingOid = cachedBean==null?mViewTypeMappingbean.getViewsId():cachedBean.getViewsId();
        bdNewViewsViewTypeMappingOid = mViewTypeMappingbean.getViewsId();
		// Example: a cached ViewsId of 7 and an incoming ViewsId of 9 invalidate Views 7 and then
		// Views 9; when both are 7, only one call is made.
		com.valtarex.dsview.server.model.Views.invalidateCachedRFKViewTypeMapping( bdOldViewsViewTypeMappingOid); 
        if(bdOldViewsViewTypeMappingOid!=bdNewViewsViewTypeMappingOid) {
        	com.valtarex.dsview.server.model.Views.invalidateCachedRFKViewTypeMapping( bdNewViewsViewTypeMappingOid); 
        }
		// Listeners receive the class, the oid and the event name, such as INSERT.
		ModelEventPropogater.propogate(m_alListeners, ViewTypeMapping.class, bdOid, szEvent.name());
	}

	// Binds values to JPQL positions 1, 2, and so on, in array order. A single non-array value is
	// treated as a one-element array, and a null oVars binds nothing. Boolean becomes BYTE_TRUE or
	// BYTE_FALSE, and types not listed are bound as toString().
	private static void bindVars(Query qy, Object oVars) throws SQLException
	{
		if (oVars == null)
			return;

		Object[] aoVars = null;
		if (oVars instanceof Object[])
			aoVars = (Object[]) oVars;
		else
			aoVars = new Object[]
			{ oVars };

		for (int nIdx = 0; nIdx < aoVars.length; nIdx++)
		{
			Object object = aoVars[nIdx];

			if (object == null)
			{
				// A null binds the int code of java.sql.Types.VARCHAR. On paths through convert,
				// nulls have already become is null tests and do not reach this branch.
				qy.setParameter(nIdx + 1, java.sql.Types.VARCHAR);
			}
			else if (object instanceof Long)
			{
				qy.setParameter(nIdx + 1, ((Long) object).longValue());
			}
			else if (object instanceof Integer)
			{
				qy.setParameter(nIdx + 1, ((Integer) object).intValue());
			}
			else if (object instanceof Float)
			{
				qy.setParameter(nIdx + 1, ((Float) object).floatValue());
			}
			else if (object instanceof Double)
			{
				qy.setParameter(nIdx + 1, ((Double) object).doubleValue());
			}
			else if (object instanceof Byte)
			{
				qy.setParameter(nIdx + 1, ((Byte) object).byteValue());
			}
			else if (object instanceof Short)
			{
			
				qy.setParameter(nIdx + 1, ((Short) object).shortValue());
			}
			else if (object instanceof Boolean)
			{
				qy.setParameter(nIdx + 1, ((Boolean) object).booleanValue()?BYTE_TRUE:BYTE_FALSE);
			}
			else if (object instanceof BigDecimal)
			{
				qy.setParameter(nIdx + 1, (BigDecimal) object);
			}
			else if (object instanceof byte[])
			{
				qy.setParameter(nIdx + 1, (byte[]) object);
			}
			else if (object instanceof Date)
			{
				// Dates bind as epoch milliseconds, matching the long m_lLastModified field.
				qy.setParameter(nIdx + 1, ((Date) object).getTime());
			}
			else if (object instanceof com.valtarex.dsview.server.db.DbBean)
			{
				// A DbBean binds as its oid.
				qy.setParameter(nIdx + 1, ((com.valtarex.dsview.server.db.DbBean) object).getOid());
			}
			else
			{
				qy.setParameter(nIdx + 1, object.toString());
			}
		}
	}
	
	// Rewrites the ? markers as numbered parameters ?1, ?2 and so on, and turns each '= ?' with a
	// null value into 'is null'. Map key 0 holds the new where text and key 1 the array of
	// non-null values. Returns null when oVars is null.
	private static Map convert(String sWhere, Object oVars)
	{
		if (oVars == null)
			return null;
		// Appending / after each ? lets split cut the text into one piece per marker.
		sWhere = sWhere.replace("?", "?/");
		Object[] aoVars = null;
		if (oVars instanceof Object[])
			aoVars = (Object[]) oVars;
		else
			aoVars = new Object[]
					{ oVars };
		Map tp = new HashMap();
		int boundCount = 0;
		String strWhere = "";
		String whereClause = "  ";
		String lastStr = "";
		// Text after the last marker forms an extra piece and is kept as lastStr; for example,
		// 'm_lViewsId = ? ORDER BY oid' with one value keeps ' ORDER BY oid'.
		if (sWhere.split("/").length != aoVars.length)
		{

			lastStr = sWhere.split("/")[aoVars.length];
		}
		// Example: 'm_lViewsId = ? AND m_nUnitType = ?' with {5L, null} becomes '  m_lViewsId = ?1
		// AND m_nUnitType  is null ' with values {5L}. Numbering counts only non-null values, so
		// later markers shift down.
		for (int nIdx = 0; nIdx < aoVars.length; nIdx++)
		{
			Object object = aoVars[nIdx];
			strWhere = sWhere.split("/")[nIdx];
			if (object == null)
			{
				// Only the exact text '= ?' is rewritten, so a null used with any other operator
				// leaves its ? unnumbered.
				whereClause = whereClause + strWhere.replace("= ?", " is null ");
			}
			else
			{
				whereClause = whereClause + strWhere + (boundCount + 1) + " ";
				tp.put(boundCount, object);
				boundCount++;
			}
		}
		aoVars = new Object[tp.size()];
		for (int k = 0; k < tp.size(); k++)
		{
			aoVars[k] = tp.get(k);
		}
		Map returnObj = new HashMap();
		returnObj.put(0, whereClause+lastStr);
		returnObj.put(1, aoVars);
		return returnObj;
	}

	protected void generateBean(AbstractViewTypeMapping objBean, Object[] row)
			throws SQLException
		{
			// Fills this bean from a row array: position 1 is the oid, 2 the ViewsId, 3 the unit
			// type and 4 the category id. A null in positions 2 to 4 becomes -1, and position 0 is
			// not read.
			m_lOid = Long.parseLong( row[1].toString() );
                        m_lViewsId =   null == row[2] ? -1L : Long.parseLong( row[2].toString() );
                        m_nUnitType =  null == row[3] ? -1 : Integer.parseInt( row[3].toString() );
                        m_nCategoryId =  null == row[4] ? -1 : Integer.parseInt( row[4].toString() );
		}

	// Sets each of the three nullable wrapper fields to -1 when null, by reflection on the
	// declared fields, so the getters can unbox them. Changes the given bean in place and returns
	// it; a null bean gives null. Reflection errors are logged, and the bean is returned
	// unchanged.
	protected static ViewTypeMapping populateBean(ViewTypeMapping tb)
		{
                Field fieldBeanProperty = null;
                                                
                if( null == tb )
                {
                        return(null);
                }

                try
                {
        	        fieldBeanProperty = AbstractViewTypeMapping.class.getDeclaredField("m_lViewsId");
                        fieldBeanProperty.setAccessible(true);

                	if ( null == fieldBeanProperty.get( tb ) )
                         {
                              Long l = -1L;
                              fieldBeanProperty.set( tb, l );
                         }
        	        
                	fieldBeanProperty = AbstractViewTypeMapping.class.getDeclaredField("m_nUnitType");
                        fieldBeanProperty.setAccessible(true);

                	if ( null == fieldBeanProperty.get( tb ) )
                         {
                              Integer i = -1;
                              fieldBeanProperty.set( tb, i );
                         }
        	        
                	fieldBeanProperty = AbstractViewTypeMapping.class.getDeclaredField("m_nCategoryId");
                        fieldBeanProperty.setAccessible(true);

                	if ( null == fieldBeanProperty.get( tb ) )
                         {
                              Integer i = -1;
                              fieldBeanProperty.set( tb, i );
                         }
        	        
                }
                catch ( NoSuchFieldException nsfe )
                {
                        Trace.logError( "ViewTypeMapping.populateBean", "Field name invalid, "+nsfe.getMessage() , nsfe );
                }
                catch ( IllegalAccessException iae )
                {
                        Trace.logError( "ViewTypeMapping.populateBean", "Access issue, "+iae.getMessage() , iae );
                }
                
                return( tb );
		}

	@Override
	public ViewTypeMapping trueCopy()
	{
		try
		{
			// Clones through clone() and returns null if it throws CloneNotSupportedException;
			// copy and the find methods handle that null.
			AbstractViewTypeMapping dbBean = (AbstractViewTypeMapping)this.clone();	
			return (ViewTypeMapping)dbBean;
		}
		catch (CloneNotSupportedException cnse)
		{
			return null;
		}
	}
	
	public static void addModelListener(ModelListener ml)
	{
		synchronized (m_alListeners)
		{
			// Null and already-registered listeners are ignored, so each listener is notified once
			// per event.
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
		return "ViewTypeMapping"+"["+m_lOid+"]";
	}

	// Unsaved beans use the identity hash. Saved ones use the oid cast to int, which keeps its low
	// 32 bits, so oid 4294967297 hashes to 1. This stays consistent with equals.
	@Override
	public int hashCode()
	{
		if (m_lOid == OID_NULL)
			return super.hashCode();
		return (int) m_lOid;
	}

	// Any two AbstractViewTypeMapping instances with the same saved oid are equal, whatever their
	// subclass; an unsaved bean equals only itself.
	@Override
	public boolean equals(Object object)
	{
		if (object == null || !(object instanceof AbstractViewTypeMapping))
			return false;
		long lOid = ((AbstractViewTypeMapping) object).m_lOid;
		return object == this || (lOid == this.m_lOid && lOid != OID_NULL);
	}
	
	// Callback for find and findAll that answers one of the FILTER_ codes for each bean. An
	// SQLException it throws aborts the search.
	public interface Filter extends BaseFilter
	{
		public int filter(ViewTypeMapping bean) throws SQLException;
	}
	
	// KEEP or SKIP decides whether the bean is returned; CONTINUE or STOP decides whether later
	// rows are examined.
	public static final int FILTER_KEEP_CONTINUE = 0;
	public static final int FILTER_KEEP_STOP = 1;
	public static final int FILTER_SKIP_CONTINUE = 2;
	public static final int FILTER_SKIP_STOP = 3;
	
	// Deletes each bean it is shown within the given transaction and counts it. Returning
	// SKIP_CONTINUE keeps the bean out of findAll's result list.
	private static class DeletionFilter implements Filter
	{
		private com.valtarex.dsview.common.TransactionManager m_conn;
		private int m_nCnt;
		
		private DeletionFilter(com.valtarex.dsview.common.TransactionManager conn)
		{
			m_conn = conn;
		}
		
		@Override
		public int filter(ViewTypeMapping bean) throws SQLException
		{
			bean.delete(m_conn);
			m_nCnt++;
			return AbstractViewTypeMapping.FILTER_SKIP_CONTINUE;
		}
		
		public int getCount()
		{
			return m_nCnt;
		}
	}
	
	// Filter carrying the paging values firstResult and maxResult. Only filters of this type let
	// findAll use and fill the caches; subclasses supply filter().
	public static abstract class QueryFilter implements Filter
	{
		private int firstResult;
		private int maxResult;
		@Override
		public int hashCode() {
			// Hash depends on the filter class, its paging values and the thread user. QueryFilters
			// share find-key cache entries only when all three match.
			return (getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult );
		}
		@Override
		public boolean equals(final Object obj)
		{
			// Equality needs the same class, equal hashes (which also bring in the thread user)
			// and the same paging values.
			return obj != null && getClass() == obj.getClass() && this.hashCode() == obj.hashCode()
					&& firstResult == ((QueryFilter) obj).firstResult && maxResult == ((QueryFilter) obj).maxResult;
		}
		public int getFirstResult() {
			return ( firstResult );
		}
		public void setFirstResult(int firstResult) {
			this.firstResult = firstResult;
		}
		public int getMaxResult() {
			return ( maxResult );
		}
		public void setMaxResult(int maxResult) {
			this.maxResult = maxResult;
		}
	}

	// Clears the PK cache first; its size of 0 keeps findAll off the cache, so the whole table
	// comes from the database. PerformReload sends each bean through invalidate as an INSERT,
	// which also fires Views invalidation and listeners. PerformInitialize bulk-loads the PK cache
	// without events, and any other event leaves it empty. The find-key cache is not cleared here,
	// and errors are logged, not thrown.
	public static void loadData(DBEventType event)
   {
		try {
			m_lhmPKCache.clear();
			final List<ViewTypeMapping> listElement = findAll();
			int resultSize=0;
			if (listElement != null && !listElement.isEmpty())
			{
				resultSize = listElement.size();
				switch (event)
				{
					case PerformReload:
						for (final ViewTypeMapping item : listElement)
						{
							try {
								invalidate(CRUDEventType.INSERT, item);
							} catch (Exception ex) {
								Trace.logError("ViewTypeMapping.loadData", "Invalidate Element", ex);
							}
						}
						break;
					case PerformInitialize:
							m_lhmPKCache.putValues(listElement);
							break;
				}				
			}
			Trace.logInfo("ViewTypeMapping.loadData", "Records in DB { "+resultSize+" }, Records in cache { "+m_lhmPKCache.getSize()+" }");
		} catch (SQLException e) {
			Trace.logError("ViewTypeMapping","Can not load data! " + e);
		}
    }

	public static void cleanUpCache()
	{
		// With the PK cache empty, reads skip both caches until loadData or invalidate fills it
		// again.
		m_lhmPKCache.clear();
		m_lhmFindCache.clear();
	}

	@Override
	public Class<? extends com.valtarex.dsview.server.db.DbBean> getDomainClass()
	{
		return AbstractViewTypeMapping.class;
	}

	
	@Override
	public TransactionManager getTransaction()
	{
		// Returns the shared static TransactionManager, not this bean's own transaction field.
		return tranz;
	}
	
	 // Records the phase in dbEvent, turns both caches off for Pre phases and back on for
	 // Initialized or Post phases; any other value only updates dbEvent. Cache reads also need
	 // dbEvent to be Initialized, so a Post phase alone does not resume them.
	 public static void fireDBChangeEvent(DBEventType eventName)
	 {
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
		 		break;
		 	case PostIncremental:
		 	case PostSnapshot:
		 		m_lhmPKCache.disable(false);
		 		m_lhmFindCache.disable(false);
		 		break;
		 }
	 }
	 
 	public static boolean isViewTypeMappingInCache(final long lOid)
	{
		// Looks only in the PK cache; false does not mean the row is absent from the database.
		return m_lhmPKCache.get(lOid) != null;
	}
	public static boolean isPKCacheEnabled()
	{
		return !m_lhmPKCache.isDisabled();
	}
	
	static {
		// Both caches are registered in the shared CacheManager under the names ViewTypeMapping
		// and ViewTypeMapping.FindKey.
		m_lhmPKCache  = new DSViewLinkedCacheV2<Long, ViewTypeMapping>("ViewTypeMapping", CacheManager.getInstance());
		m_lhmFindCache = new DSViewLinkedCacheFindKey<FindKey, List<Long>> ("ViewTypeMapping.FindKey", CacheManager.getInstance());
	}
}
