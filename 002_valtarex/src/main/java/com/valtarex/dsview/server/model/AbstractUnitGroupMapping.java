/*
 * Persists rows that link a unit group id to a unit id, where the unit id column may also hold a
 * child unit group's oid, and answers lookups over them. Instance methods save and delete one bean
 * inside begin/end pairs on a TransactionManager. The static find, findAll, count and deleteAll
 * overloads delegate to fuller forms that take a manager, where text and variables. The query
 * forms first try a find-key cache of oid lists, then an in-memory query of a primary-key cache,
 * and only then a read-only database query, and they cache the oids they return. invalidate keeps
 * these caches and the reverse-key caches of Unit and UnitGroup in step with each insert, update
 * or delete, and fireDBChangeEvent sets the shared dbEvent state that decides whether the caches
 * are consulted at all.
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
 * Base JPA entity for the mapping table. Rows carry an entitytype discriminator string of at most
 * 20 characters, this class's value being its own name, and ModelBeanJPAListener receives the
 * entity's lifecycle callbacks.
 */
@Entity
@EntityListeners(value={ModelBeanJPAListener.class})
@Table(name="AVOCENTDATABASE.Unit_Group_Mappings")
@DiscriminatorColumn(name="entitytype", discriminatorType=DiscriminatorType.STRING, length=20)
@DiscriminatorValue(value="AbstractUnitGroupMapping")
public abstract class AbstractUnitGroupMapping extends BaseModelBean {

	// Shared manager used by every static finder, counter and deleter called without a manager
	// argument; getTransaction also returns it.
	@Inject
	protected static TransactionManager tranz;
	
	// Per-instance manager used by the no-argument save and delete. @Transient keeps it out of the
	// table, so beans built by JPA arrive without it, and the finders fill it from
	// GlobalInjectService when it is null.
	@Inject
	@Transient
	protected TransactionManager transaction;
	
	// Sentinel for an unset id. It matches the generator's unsaved-value of -1, so a bean whose
	// oid is still OID_NULL is inserted rather than updated.
	public static final long OID_NULL = -1;
	
	// Byte codes for true and false: 0 for true, and (byte)255, which is -1 as a signed byte, for
	// false. bindVars binds Boolean parameters with the same two values.
	private static final byte BYTE_TRUE = 0;
	private static final byte BYTE_FALSE = (byte) 255;
	
	
	// Listener list handed to ModelEventPropogater by invalidate; add and remove synchronize on
	// the list itself.
	private static final ArrayList m_alListeners;

	
	// True only when UnitGroupMapping declares no instance fields, as worked out in the static
	// block.
	private static final boolean POOL_BEANS;
	
	// Column and HQL field names. Each WHERE_ fragment holds one positional ?, and the findBy,
	// countBy and deleteAllBy helpers pass the same text.
	public static final String SQL_LASTMODIFIED = "m_lLastModified";
	public static final String SQL_OID = "oid";
	public static final String SQL_UNITGROUPID = "m_lUnitGroupId";
	public static final String SQL_UNITID = "m_lUnitId";
	
	public static final String WHERE_LASTMODIFIED_AFTER = "m_lLastModified > ?";
	public static final String WHERE_LASTMODIFIED_BEFORE = "m_lLastModified < ?";
	public static final String WHERE_LASTMODIFIED = "m_lLastModified = ?";
	public static final String WHERE_OID = "m_lOid = ?";
	public static final String WHERE_UNIT_GROUP_ID = "m_lUnitGroupId = ?";
	public static final String WHERE_UNIT_ID = "m_lUnitId = ?";
	
	// Beans by oid. Beans taken from here are cloned before the finders return them, so callers
	// never hold the cached instances.
	private static DSViewLinkedCacheV2<Long, UnitGroupMapping> m_lhmPKCache;
	// Maps a FindKey (where text, variables, filter, single or multiple) to the oids it matched,
	// so a repeated query can be rebuilt from the primary-key cache.
	private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;
	// Lists of beans grouped by unit group id. loadData rebuilds it on initialize, invalidate
	// keeps it current, and the Pre events of fireDBChangeEvent empty it. It is a plain HashMap
	// with no locking.
	public static Map<Long,List> m_lhmFKGroupCache;
	
	static {
		ModelEventManager.getInstance().addModelListener(AbstractUnitGroupMapping.class);
		m_alListeners = new ArrayList();
		boolean bPool = true;
		
		// Scans the concrete subclass: the first non-static field clears bPool and stops the scan.
		Field f[] = UnitGroupMapping.class.getDeclaredFields();
		for (int x = 0; x < f.length; x++) {
			if (Modifier.isStatic(f[x].getModifiers())) {
				continue;
			}
			bPool = false;
			break;
		}		
		POOL_BEANS = bPool;
		// Both caches are regions of the singleton Ehcache CacheManager under fixed names, so they
		// are shared by every user of that manager in the process.
		m_lhmPKCache = new DSViewLinkedCacheV2("UnitGroupMapping", CacheManager.getInstance());
		m_lhmFindCache = new DSViewLinkedCacheFindKey("UnitGroupMapping.FindKey", CacheManager.getInstance());
		m_lhmFKGroupCache = new HashMap<Long,List>();
	}
	
	
    // Fills this bean's id and foreign keys from a raw result row. Index 0 is not read. row[1]
    // must hold the oid, because a null there fails in toString. A null row[2] or row[3] becomes
    // OID_NULL. Values are parsed from their string form, so any numeric type works: a BigDecimal
    // 42 gives 42.
    protected void generateBean(AbstractUnitGroupMapping objBean, Object[] row) throws SQLException
    {
        m_lOid = Long.parseLong(row[1].toString());
        m_lUnitGroupId = null == row[2] ? OID_NULL : Long.parseLong(row[2].toString());
        m_lUnitId = null == row[3] ? OID_NULL : Long.parseLong(row[3].toString());
    }
    
    // Primary key drawn from the named sequence by the custom generator; -1 marks it as unsaved.
    @Id 
    @GeneratedValue(generator="dsviewSequenceGenerator") 
    @GenericGenerator(name="dsviewSequenceGenerator", strategy="com.valtarex.dsview.common.DSViewSequenceGenerator", parameters={
        @Parameter(name="sequence", value="AVOCENTDATABASE.oid_seq"),
        @Parameter(name="unsaved-value", value="-1")
    })

	@Column(name="oid")
	protected long m_lOid = OID_NULL;
	
	
	// Epoch milliseconds. The value is set at construction and reset by save(tzm) only on the
	// update path.
	@Column(name="timestamp")
	protected long m_lLastModified = System.currentTimeMillis();
	
	
	// Boxed so that JPA can load a SQL NULL. populateBean then turns that null into OID_NULL,
	// which keeps the unboxing getters from failing.
	@Column(name="unit_group_id")
	protected Long m_lUnitGroupId = OID_NULL;
	
	
	// Holds a Unit's oid or, through the child-unit-group accessors, a UnitGroup's oid; both share
	// this one column.
	@Column(name="unit_id")
	protected Long m_lUnitId = OID_NULL;
	
	// Return codes of Filter.filter. KEEP adds the bean to the result and SKIP drops it. CONTINUE
	// moves on to the next row, and STOP ends the scan.
	public static final int FILTER_KEEP_CONTINUE = 0;
	public static final int FILTER_KEEP_STOP = 1;
	public static final int FILTER_SKIP_CONTINUE = 2;
	public static final int FILTER_SKIP_STOP = 3;
	
	
	public long getOid() {
		return m_lOid;
	}
	public void setOid(long lOid) {
		m_lOid = lOid;
	}
	// Builds a new Date on each call, so callers cannot change the stored timestamp.
	public Date getLastModified() {
		return new Date(m_lLastModified);
	}
	// Unboxes the field, so the value must be non-null; populateBean guarantees that for beans the
	// finders load.
	public long getUnitGroupId() {
		
		
		return m_lUnitGroupId;
	}
	// Rejects -1, the OID_NULL value, so an id set through this setter always passes save's check.
	public void setUnitGroupId(long lUnitGroupId) {
		
		
		if(lUnitGroupId == -1)
			throw new IllegalArgumentException("UnitGroupId cannot be OID_NULL.");
		m_lUnitGroupId = lUnitGroupId;
	}
	public long getUnitId() {
		
		
		return m_lUnitId;
	}
	public void setUnitId(long lUnitId) {
		
		
		if(lUnitId == -1)
			throw new IllegalArgumentException("UnitId cannot be OID_NULL.");
		m_lUnitId = lUnitId;
	}
	// Resolves the stored unit id through Unit.find; this form runs in the caller's manager.
	public Unit getUnit(TransactionManager tzm) throws SQLException {
		return Unit.find(tzm, m_lUnitId.longValue());
	}
	public Unit getUnit() throws SQLException {
		return Unit.find(m_lUnitId.longValue());
	}
	// Both null and unsaved Units are refused, so a Unit assigned here always leaves an id other
	// than OID_NULL.
	public void setUnit(Unit dbBean) {
		if(dbBean == null)
			throw new IllegalArgumentException("Unit cannot be null.");
		long lOid = dbBean == null ? OID_NULL : dbBean.getOid();
		if(dbBean != null) {
			if(lOid == OID_NULL)
				throw new IllegalArgumentException("Unit must exist in the database to be assigned as a foreign key");
		}
		m_lUnitId = lOid;
	}
	public UnitGroup getUnitGroup(TransactionManager tzm) throws SQLException {
		return UnitGroup.find(tzm, m_lUnitGroupId.longValue());
	}
	public UnitGroup getUnitGroup() throws SQLException {
		return UnitGroup.find(m_lUnitGroupId.longValue());
	}
	public void setUnitGroup(UnitGroup dbBean) {
		if(dbBean == null)
			throw new IllegalArgumentException("UnitGroup cannot be null.");
		long lOid = dbBean == null ? OID_NULL : dbBean.getOid();
		if(dbBean != null) {
			if(lOid == OID_NULL)
				throw new IllegalArgumentException("UnitGroup must exist in the database to be assigned as a foreign key");
		}
		m_lUnitGroupId = lOid;
	}
	// Reads the same unit_id column as getUnit but resolves it as a UnitGroup oid.
	public UnitGroup getChildUnitGroup(TransactionManager tzm) throws SQLException {
		return UnitGroup.find(tzm, m_lUnitId.longValue());
	}
	public UnitGroup getChildUnitGroup() throws SQLException {
		return UnitGroup.find(m_lUnitId.longValue());
	}
	// Writes the unit_id column and so replaces any Unit id stored there; the same checks as
	// setUnit apply.
	public void setChildUnitGroup(UnitGroup dbBean) {
		if(dbBean == null)
			throw new IllegalArgumentException("UnitGroup cannot be null.");
		long lOid = dbBean == null ? OID_NULL : dbBean.getOid();
		if(dbBean != null) {
			if(lOid == OID_NULL)
				throw new IllegalArgumentException("UnitGroup must exist in the database to be assigned as a foreign key");
		}
		m_lUnitId = lOid;
	}	
	
	
	// Wraps save(transaction) in a begin/end pair on the instance manager. save(tzm) itself begins
	// and ends on that same manager, so the calls nest. Any failure marks the manager
	// rollback-only, and non-SQL exceptions are rewrapped as SQLException.
	public void save() throws SQLException {
	  try
	  {
		 transaction.begin();
         save(transaction);
	  }
      catch(Exception ex)
      {
          transaction.setRollbackOnly();
          if(ex instanceof SQLException)
              throw (SQLException)ex;
          else
              throw new SQLException("Error save: " + ex.getMessage(), ex);
      }
      finally
      {
          transaction.end();
      }
	}
	
	// Both foreign keys must be set before anything is written. A bean with oid OID_NULL is
	// persisted as new; otherwise the stored row is reloaded and this bean is merged over it.
	public void save(TransactionManager tzm) throws SQLException
    {
		
		
		if(m_lUnitGroupId == OID_NULL)
			throw new IllegalArgumentException("UnitGroupId cannot be null.");
		
		
		
		if(m_lUnitId == OID_NULL)
			throw new IllegalArgumentException("UnitId cannot be null.");
		
        long lOid = m_lOid;
        
        try
        {
            UnitGroupMapping cache;
            tzm.begin();
            EntityManager em = tzm.getEntityManager();
            // OID_NULL means the bean was never saved, so persist lets the sequence generator
            // assign the id. An id whose row no longer exists falls through both branches: nothing
            // is written and no error is raised.
            if(lOid == OID_NULL)
            {
                em.persist(this);
                tzm.getEntityManagerWrapper().setMustFlush(true);
            } else
            if((cache = em.find(UnitGroupMapping.class, Long.valueOf(m_lOid))) != null)
            {
                // Refresh reloads the managed copy from the database, so the version copied next
                // is the one currently stored, and merge then writes this bean's fields over that
                // row.
                em.refresh(cache);
                setVersion(cache.getTableVersion());
                // Only updates touch the timestamp; an insert keeps the construction time.
                m_lLastModified = System.currentTimeMillis();
                em.merge(this);
                tzm.getEntityManagerWrapper().setMustFlush(true);
            }
        }
        catch(Exception ex)
        {
            // Any failure leaves the manager rollback-only before end runs, and the exception is
            // rethrown as an SQLException.
            tzm.setRollbackOnly();
            if(ex instanceof SQLException)
                throw (SQLException)ex;
            else
                throw new SQLException("Error save: " + ex.getMessage(), ex);
        }
        finally
        {
            tzm.end();
        }
        m_lOid = getOid();
    }
	
	// Clones the bean and resets the oid to OID_NULL, so saving the copy inserts a new row.
	// Returns null if cloning is refused.
	public UnitGroupMapping copy()
	{
		AbstractUnitGroupMapping dbBean = trueCopy();
        if(dbBean == null)
            return null;
        dbBean.m_lOid = OID_NULL;
        return (UnitGroupMapping)dbBean;
	}
	
	// Returns a fresh lookup of the same oid and leaves this bean unchanged.
	public UnitGroupMapping refresh() throws SQLException 
	{
	    return UnitGroupMapping.find(m_lOid); 
	}
	public UnitGroupMapping refresh(TransactionManager tzm) throws SQLException 
	{ 
	   return UnitGroupMapping.find(tzm, m_lOid); 
	}
	
	// Same begin, rollback-only and end pattern as save(), around delete(transaction).
	public int delete() throws SQLException {
		try
        {
			transaction.begin();
            return delete(transaction);
        }
        catch(Exception ex)
        {
            transaction.setRollbackOnly();
            if(ex instanceof SQLException)
                throw (SQLException)ex;
            else
                throw new SQLException("Error delete: " + ex.getMessage(), ex);
        }
        finally
        {
            transaction.end();
        }
	}
	
	// Requires a saved bean. The row is looked up in the manager's context; if it is gone the
	// method returns 0. Otherwise it removes the row, drops the oid from the PK cache and returns
	// 1.
	public int delete(TransactionManager tzm) throws SQLException {
		if(m_lOid == OID_NULL)
			throw new IllegalArgumentException("Bean Does Not Exist In Database!");
		UnitGroupMapping entityBean = null;
        try
        {
        	tzm.begin();
        	EntityManager em = tzm.getEntityManager();	
        			
        	try{
        		// A lookup failure is logged and rethrown.
        		entityBean = em.find(UnitGroupMapping.class, m_lOid);
        	}
        	catch(Exception e){	Trace.logInfo("UnitGroupMapping:findEntity", e.getMessage()); throw e;}
    		
    		if (entityBean == null) return 0;
    		// remove needs a managed instance, and merge returns one.
    		em.remove(em.merge(entityBean));
    		m_lhmPKCache.remove(entityBean.getOid()); 
    		
        	tzm.getEntityManagerWrapper().setMustFlush(true); 	
        	return 1;		
        }
        catch(Exception ex)
        {
            tzm.setRollbackOnly();
            if(ex instanceof SQLException)
                throw (SQLException)ex;
            else
                throw new SQLException("Error delete OID: { " + m_lOid + " } " + ex.getMessage(), ex);
        }
        finally
        {
            tzm.end();
        }
	}

	// Takes the next id for the table from DbUtil; non-SQL errors are wrapped in SQLException.
	protected long generateOid(TransactionManager tzm) throws SQLException
    {
        try
        {
            return DbUtil.getNextId(tzm, "avocentdatabase.Unit_Group_Mappings");
        }
        catch(Exception ex)
        {
            if(ex instanceof SQLException)
                throw (SQLException)ex;
            else
                throw new SQLException("Error generating OID: " + ex.getMessage(), ex);
        }
    }

 // STATIC GETTERS
    
    public static UnitGroupMapping find(long lOid) throws SQLException
    {
        // Runs on the shared static manager.
        try 
        {
            return find(tranz,lOid);
        }
        catch(Exception ex)
        {
            
            if(ex instanceof SQLException)
                throw (SQLException)ex;
            else
                throw new SQLException("Error find OID: " + ex.getMessage(), ex);
        }
    }
    
    // Looks one bean up by oid. The PK cache is tried only when dbEvent is Initialized, the cache
    // is enabled and it is not empty. Otherwise, or on a miss, a read-only HQL query by m_lOid
    // runs. Each loaded row passes through populateBean and receives a manager if it has none.
    public static UnitGroupMapping find(TransactionManager tzm,long lOid) throws SQLException
    {
    
        UnitGroupMapping tb = null;
        Long l = new Long(lOid);
        EntityManager em = tzm.getEntityManager();
        
        try 
        {
        
	    	if(dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
	    	{   	
	    		tb = m_lhmPKCache.get(l);
	    	}
	    	
	    	
	    	List ls = null;
	        if(tb == null) {

	            Query query = em.createQuery(" FROM UnitGroupMapping WHERE m_lOid = ? ");
	            query.setParameter(1,lOid);
	            query.setHint("org.hibernate.readonly", true);
	            ls = query.getResultList();
	            if(ls == null)
	                return null;
	            if(ls.size() <= 0) {
	                return null;
	            }
	            else
	            {
	            	Iterator iterator = ls.iterator();
	            	// Oid is the primary key, so at most one row comes back; if there were
	            	// several, the last would win.
	            	while(iterator.hasNext())
	            	{
	            		tb = populateBean((UnitGroupMapping) iterator.next());
	            		if(tb.transaction == null)
	    					tb.transaction = GlobalInjectService.getService(TransactionManager.class);
	            	}
	            }
	        }
        }
        catch(Exception ex)
        {
            if(ex instanceof SQLException)
                throw (SQLException)ex;
            else
            	throw new SQLException("Error findAll: " + ex.getMessage(), ex);
        }
     // Returns a clone, so changes made by the caller never reach a cached instance.
     return tb.trueCopy();
    }
    public static List findAll() throws SQLException
    {
        try 
        {
            return findAll(tranz);
        }
        catch(Exception ex)
        {
            if(ex instanceof SQLException)
                throw (SQLException)ex;
            else
                throw new SQLException("Error findAll: " + ex.getMessage(), ex);
        }
    }
    // Null where text and null variables select every row.
    public static List findAll(TransactionManager tzm) throws SQLException
    {
        return findAll(tzm, null, null);
    }
    public static List findAll(String szWhere, Object oVars) throws SQLException
    {
        try
        {
            return findAll(tranz, szWhere, oVars);
        }
        catch(Exception ex)
        {
            if(ex instanceof SQLException)
                throw (SQLException)ex;
            else
                throw new SQLException("Error findAll( String , Object ): " + ex.getMessage(), ex);
        }
    }
    public static List findAll(TransactionManager tzm, String szWhere, Object oVars) throws SQLException
    { 
        return findAll(tzm, szWhere, oVars, null); 
    }

    public static List findAll(String szWhere, Object oVars, Filter filter) throws SQLException
    {
        try 
        {
            return findAll(tranz, szWhere, oVars, filter);
        }
        catch(Exception ex)
        {
            if(ex instanceof SQLException)
                throw (SQLException)ex;
            else
                throw new SQLException("Error findAll( String , Object , Filter ): " + ex.getMessage(), ex);
        }
    }
    
    // Answers a multi-row query from the find-key cache, then from an in-memory query of the PK
    // cache, then from the database, and passes each bean through the filter. Only unfiltered and
    // QueryFilter searches read or fill the caches.
    public static List findAll(TransactionManager tzm, String szWhere, Object oVars, Filter filter) throws SQLException
    {
        ArrayList al = new ArrayList();
        Query query = null;
        List<UnitGroupMapping> lsUnitGroupMapping = null;
        List<Long>  oidList = null;
        Iterator tmpRs = null;
        UnitGroupMapping obj = null;
        Iterator rs = null;
        boolean incremantalSelect = false;
        boolean ifQueryFromDB = false;
        
            // The key is built from the caller's where text and variables before convert rewrites
            // them, so the lookup and the later put use the same form.
            FindKey fk = new FindKey(szWhere,oVars,filter,FindKey.FindKeyType.Multiple);

        	if(filter == null || filter instanceof QueryFilter)
	        {
	        	try{
			    	if(dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
			    	{
			    		// getOriginalKey returns the stored key equal to this one, and that key's
			    		// dirty flag says whether its oid list still holds.
			    		FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
			    		if(ofk != null && !ofk.isMultiFindKeyDirty())
			    		{
			    			oidList = m_lhmFindCache.get(ofk);
			    			if(oidList != null && !oidList.isEmpty())
			        		{	
			    				lsUnitGroupMapping = new ArrayList<UnitGroupMapping>();
			    				// If any oid has left the PK cache, the partial result is dropped
			    				// and the database is queried.
			    				for(Long item : oidList)
				    			{
				    				UnitGroupMapping value = m_lhmPKCache.get(item);
				    				if(value != null)
				    					lsUnitGroupMapping.add(value);
				    				else {
				    					lsUnitGroupMapping.clear();
				    					break;
				    				}
				    			}
			        			Trace.logFine("UnitGroupMapping:findAll from FindKey"," ----Cache Record Size: { " + lsUnitGroupMapping.size() + " }");
			        		}	
			    		}
			    		
		    			else if(m_lhmPKCache.getSize() < 200000)
		    			{
		    				// Reached when no stored key exists or it is dirty. The in-memory
		    				// query runs only while the PK cache holds fewer than 200000 beans.
		    				lsUnitGroupMapping = m_lhmPKCache.query(szWhere,oVars);
		    				if(lsUnitGroupMapping != null && !lsUnitGroupMapping.isEmpty())
			        		{
			    				Trace.logFine("UnitGroupMapping:findAll from Cache"," ----Cache Record Size: { " + lsUnitGroupMapping.size() + " }");
			        		}
		    			}
			    	}
	        	}catch(Exception ex)
	            {       	
	        		// Cache failures are logged, not thrown, and the database query below then
	        		// supplies the answer.
	        		Trace.logError("UnitGroupMapping.find from cache",ex.getMessage(),ex);
	            }
	        }
            
	        if(filter instanceof DeletionFilter && UnitGroupMapping.class.getName().equals("com.valtarex.dsview.server.model.AuditLogEntry"))
	        {
	        	incremantalSelect = true;
	        }
            try 
            {
            	// An empty cache result counts as a miss, so a query that matches nothing always
            	// goes to the database.
            	if(lsUnitGroupMapping == null || lsUnitGroupMapping.isEmpty())
            	{
		            EntityManager em = tzm.getEntityManager();
		            if(szWhere != null && szWhere.trim().length() != 0)
		            {
		            	// convert numbers each ? and turns null variables into is null tests. For
		            	// example, m_lUnitId = ? with 7L becomes m_lUnitId = ?1, bound to 7.
		            	Map tp = convert(szWhere,oVars);
		            	if(tp != null)
		            	{
		            		szWhere = ""+tp.get(0);
		            		oVars = tp.get(1);
		            	}
		                query = em.createQuery("FROM UnitGroupMapping WHERE "+szWhere);
		            }
		            else
		                query = em.createQuery("FROM UnitGroupMapping");
		            if(query != null)
		            {
		                // Binds the rewritten variables by position, starting at 1.
		                bindVars(query, oVars);
		                
		                if(incremantalSelect)
		                {
		                	query.setMaxResults(100);
		                }
		                
		                // The read-only hint tells Hibernate to keep no dirty-checking snapshot
		                // for these beans.
		                query.setHint("org.hibernate.readonly", true);
		                ifQueryFromDB = true;
		                lsUnitGroupMapping = query.getResultList();
		                if(lsUnitGroupMapping != null)
		                {	
		                	Trace.logFine("UnitGroupMapping:findAll from db"," ----DB Record Size: { " + lsUnitGroupMapping.size() + " }");
		                }	
		            	
		            } else
		            {	
		                return null;
		            }
            	}
                
	            // Collects the oids of kept beans, to be stored under the find key.
	            oidList = new ArrayList<Long>();
	            // The outer loop makes a single pass: the incremental flag, if set, is cleared
	            // before it is tested.
	            do  
		        {
		          rs = lsUnitGroupMapping.iterator();
		          if(!rs.hasNext())
		          {
		        	  break;
		          }
		          // tmpRs marks the first pass, whose hasNext was already checked just above.
		          tmpRs = rs;
		          l3: do
		          {
				        if(tmpRs != null) {
				            rs = tmpRs;
				            tmpRs = null;
				        } else if (!rs.hasNext()) {
				            break;
			            }
				        // Rows from the database get their null foreign keys replaced. Cached
				        // beans are cloned, so the filter and the caller work on copies.
				        if (ifQueryFromDB) //UnitGroupMapping is from db, need to be poplated
				        	obj = populateBean((UnitGroupMapping)rs.next());
				        else { //UnitGroupMapping is from cache or lsUnitGroupMapping is not relevant to filter
							obj = (UnitGroupMapping)rs.next();
							if(obj != null)
								obj = obj.trueCopy();
				        }
						
						// A null element is replaced by a fresh injected bean, and any bean
						// without a manager gets one, so its own save and delete work.
						if(obj == null)
							obj = GlobalInjectService.getService(UnitGroupMapping.class);
						else if(obj.transaction == null)
							obj.transaction = GlobalInjectService.getService(TransactionManager.class);		
				        if(filter == null)
				        {
				            al.add(obj);
				            oidList.add(obj.getOid());
				            obj = null;
				            continue;
				        }
				        // A return value outside the four constants matches no case, so the bean
				        // is dropped and the scan goes on.
				        int nFilter = filter.filter(obj);
				        switch(nFilter)
				        {
				        // KEEP_STOP keeps the bean and records its oid, then falls into
				        // SKIP_STOP to end the scan.
				        case FILTER_KEEP_STOP: // fall through
				            al.add(obj);
				            oidList.add(obj.getOid());
				        case FILTER_SKIP_STOP:
				            break l3;
				        case FILTER_KEEP_CONTINUE:
				            al.add(obj);
				            oidList.add(obj.getOid());
				            obj = null;
				            break;  
				        case FILTER_SKIP_CONTINUE:
				            continue;  
				        }
		          } while(true);
				        
		          if(incremantalSelect)
		          {
		        	  incremantalSelect = false;
		          }
		          
		          if(!incremantalSelect) // if incremantalSelect is false, end loop
		          {
		        	  break;
		          }		          
		        } while(true);
           
		        
		        // The oid list is stored even when the rows came from the database, so the next
		        // identical query can be rebuilt from the PK cache.
		        if(dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && (filter == null || filter instanceof QueryFilter))
		        	m_lhmFindCache.put(fk,oidList);
		        return (java.util.List) (al);	            
	        
            }
            catch(Exception ex)
            {
            	// StaleObjectStateException is not an SQLException, so it is wrapped in one.
            	if((ex instanceof SQLException) || (ex instanceof StaleObjectStateException))
                {
                    // Rollback-only is set only when tzm.getRefNO() is above zero.
                    if(tzm.getRefNO() > 0)
                        tzm.setRollbackOnly();
                    throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
                } else
                {
                    throw new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
                }
            }
            finally
            {
				// Clearing detaches every entity in the manager's context after each search,
				// success or failure, so the returned beans are detached.
				tzm.getEntityManager().clear();
            }
       
    }

    // The findAllBy, findBy, countBy and deleteAllBy helpers pass a one-parameter fragment. A null
    // UnitGroup or Unit binds OID_NULL, which matches only rows whose column holds -1.
    public static List findAllByUnitGroupId(TransactionManager tzm, long lForeignOid) throws SQLException
    {
        return findAll(tzm, "m_lUnitGroupId = ?", new Long(lForeignOid));
    }
    public static List findAllByUnitGroupId(long lForeignOid) throws SQLException
    {
        return findAll("m_lUnitGroupId = ?", new Long(lForeignOid));
    }
    public static List findAllByUnitId(TransactionManager tzm, long lForeignOid) throws SQLException
    {
        return findAll(tzm, "m_lUnitId = ?", new Long(lForeignOid));
    }
    public static List findAllByUnitId(long lForeignOid) throws SQLException
    {
        return findAll("m_lUnitId = ?", new Long(lForeignOid));
    }
    public static List findAllByUnitGroup(TransactionManager tzm, UnitGroup oUnitGroup) throws SQLException
    {
        return findAll(tzm, "m_lUnitGroupId = ?", new Object[] {
            new Long(oUnitGroup == null ? OID_NULL : oUnitGroup.getOid())
        });
    }
    public static List findAllByUnitGroup(UnitGroup oUnitGroup) throws SQLException
    {
        return findAll("m_lUnitGroupId = ?", new Object[] {
            new Long(oUnitGroup == null ? OID_NULL : oUnitGroup.getOid())
        });
    }
    public static List findAllByUnit(TransactionManager tzm, Unit oUnit) throws SQLException
    {
        return findAll(tzm, "m_lUnitId = ?", new Object[] {
            new Long(oUnit == null ? OID_NULL : oUnit.getOid())
        });
    }
    public static List findAllByUnit(Unit oUnit) throws SQLException
    {
        return findAll("m_lUnitId = ?", new Object[] {
            new Long(oUnit == null ? OID_NULL : oUnit.getOid())
        });
    }
    // A UnitGroup passed here is matched on the unit_id column, as getChildUnitGroup reads it.
    public static List findAllByUnit(TransactionManager tzm, UnitGroup oUnit) throws SQLException
    {
        return findAll(tzm, "m_lUnitId = ?", new Object[] {
            new Long(oUnit == null ? OID_NULL : oUnit.getOid())
        });
    }
    public static List findAllByUnit(UnitGroup oUnit) throws SQLException
    {
        return findAll("m_lUnitId = ?", new Object[] {
            new Long(oUnit == null ? OID_NULL : oUnit.getOid())
        });
    }

    public static UnitGroupMapping find(TransactionManager tzm) throws SQLException
    {
        return find(tzm, null, null);
    }
    public static UnitGroupMapping find() throws SQLException
    {
        return find(null, null);
    }
    public static UnitGroupMapping find(String szWhere, Object oVars) throws SQLException
    {
        try 
        {
            return find(tranz, szWhere, oVars);
        }
        catch(Exception ex)
        {
            if(ex instanceof SQLException)
                throw (SQLException)ex;
            else
                throw new SQLException("Error find( String , Object ): " + ex.getMessage(), ex);
        }
    }
    
    public static UnitGroupMapping find(TransactionManager tzm, String szWhere, Object oVars) throws SQLException
    { 
      return find(tzm, szWhere, oVars, null);
    }
    
    public static UnitGroupMapping find(String szWhere, Object oVars, Filter filter) throws SQLException
    {
        try 
        {
           return find(tranz, szWhere, oVars, filter);
        }
        catch(Exception ex)
        {
            if(ex instanceof SQLException)
                throw (SQLException)ex;
            else
                throw new SQLException("Error find( String , Object , Filter ): " + ex.getMessage(), ex);
        }
    }
    
    // Single-row form. The caches are used only when there is no filter. The first bean the filter
    // keeps is returned as a clone, and with no filter its oid is stored under the Single key.
    public static UnitGroupMapping find(TransactionManager tzm, String szWhere, Object oVars, Filter filter) throws SQLException
    {
        Query query = null;
        List<Long> oidList = null;
        List<UnitGroupMapping> lsUnitGroupMapping = null;
        
        FindKey fk = new FindKey(szWhere,oVars,filter,FindKey.FindKeyType.Single);
        if(filter == null)
        {
        	if(dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
        	{
        		oidList = m_lhmFindCache.get(fk);
        		if(oidList != null && !oidList.isEmpty())
        		{
        			// Only the first stored oid counts. If it is -1, or that bean has left the PK
        			// cache, the database is queried.
        			Long lOid = oidList.get(0);
        			if(lOid.longValue() != -1)
        			{
        				UnitGroupMapping obj =  m_lhmPKCache.get(lOid);
        				if(obj != null)
        				{
		        			Trace.logFine("UnitGroupMapping:find from FindKey"," ----OID: { " + lOid + " }");
		        			obj = obj.trueCopy();
		        			if(obj != null)
		        				return obj;
        				}	
        			}	
        				
        			
        		}
        		
        		else
        		{
        		    try{
        		    	// Reached only when no oid list is stored for the key. The in-memory query
        		    	// runs while the PK cache holds fewer than 6000 beans.
        		    	if(m_lhmPKCache.getSize() < 6000)
		    			{
		    				lsUnitGroupMapping = m_lhmPKCache.query(szWhere,oVars);
		    				if(lsUnitGroupMapping != null && !lsUnitGroupMapping.isEmpty())
			        		{
			    				Trace.logFine("UnitGroupMapping:find from Cache"," ----Cache Record Size: { " + lsUnitGroupMapping.size() + " }");
			        		}
		    			}
        		    	}catch(Exception ex)
        	            {       	
        	        		Trace.logError("UnitGroupMapping.find from cache",ex.getMessage(),ex);
        	            }
        		}
        	}		
        }
        
        UnitGroupMapping obj = null;
        try {        	
        	
            // A cache miss, an empty cache result or a filter all lead to the database query.
            if(lsUnitGroupMapping == null || lsUnitGroupMapping.isEmpty())
            {
	                EntityManager em = tzm.getEntityManager();
	                if(szWhere != null && szWhere.trim().length() != 0){
	                	Map tp = convert(szWhere,oVars);
		            	if(tp != null)
		            	{
		            		szWhere = ""+tp.get(0);
		            		oVars = tp.get(1);
		            	}
	                    query = em.createQuery("FROM UnitGroupMapping WHERE "+szWhere);
	            	}	
	                else{
	                    query = em.createQuery("FROM UnitGroupMapping");
	            	}
	                bindVars(query, oVars);
	                query.setHint("org.hibernate.readonly", true);
	                lsUnitGroupMapping = query.getResultList();
            }	
            
            Iterator iterator = lsUnitGroupMapping.iterator();
            while(iterator.hasNext())
            {
            	// populateBean changes the bean it is given, so beans from the in-memory query are
            	// fixed up in place inside the cache.
            	obj = populateBean((UnitGroupMapping)iterator.next());	
                if(obj == null)
                {
					obj = GlobalInjectService.getService(UnitGroupMapping.class);
				}
				else if(obj.transaction == null)
				{
                    obj.transaction = GlobalInjectService.getService(TransactionManager.class);
				}
                // SKIP_STOP ends the search with null. Every code except SKIP_CONTINUE and
                // SKIP_STOP keeps the current bean.
                if(filter != null)
                {
                    int nFilter = filter.filter(obj);
                    switch(nFilter)
                    {
                    case FILTER_SKIP_CONTINUE:
                        continue;
                    case FILTER_SKIP_STOP:
                        return null;
                    }
					    
                }
                Long lOid = new Long(obj.getOid());
                oidList = new ArrayList <Long> ();
                oidList.add(lOid);
                if(dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && filter == null)
                	m_lhmFindCache.put(fk,oidList);
                return obj.trueCopy();
            }
           
            // Returns null when no row is kept.
            return null;
        }
        catch(Exception ex)
        {
            // Every failure here, SQLException included, is wrapped in a new SQLException.
            throw new SQLException("Error find( TransactionManager , String , Object , Filter ): " + ex.getMessage(), ex);
        }
    }

    public static UnitGroupMapping findByUnitGroupId(TransactionManager tzm, long lForeignOid) throws SQLException
    {
        return find(tzm, "m_lUnitGroupId = ?", new Long(lForeignOid));
    }
    public static UnitGroupMapping findByUnitGroupId(long lForeignOid) throws SQLException
    {
        return find("m_lUnitGroupId = ?", new Long(lForeignOid));
    }
    public static UnitGroupMapping findByUnitId(TransactionManager tzm, long lForeignOid) throws SQLException
    {
        return find(tzm, "m_lUnitId = ?", new Long(lForeignOid));
    }
    public static UnitGroupMapping findByUnitId(long lForeignOid) throws SQLException
    {
        return find("m_lUnitId = ?", new Long(lForeignOid));
    }
    public static UnitGroupMapping findByUnitGroup(TransactionManager tzm, UnitGroup oUnitGroup) throws SQLException
    {
        return find(tzm, "m_lUnitGroupId = ?", new Object[] {
            new Long(oUnitGroup == null ? OID_NULL : oUnitGroup.getOid())
        });
    }
    public static UnitGroupMapping findByUnitGroup(UnitGroup oUnitGroup) throws SQLException
    {
        return find("m_lUnitGroupId = ?", new Object[] {
            new Long(oUnitGroup == null ? OID_NULL : oUnitGroup.getOid())
        });
    }
    public static UnitGroupMapping findByUnit(TransactionManager tzm, Unit oUnit) throws SQLException
    {
        return find(tzm, "m_lUnitId = ?", new Object[] {
            new Long(oUnit == null ? OID_NULL : oUnit.getOid())
        });
    }
    public static UnitGroupMapping findByUnit(Unit oUnit) throws SQLException
    {
        return find("m_lUnitId = ?", new Object[] {
            new Long(oUnit == null ? OID_NULL : oUnit.getOid())
        });
    }
    public static UnitGroupMapping findByUnit(TransactionManager tzm, UnitGroup oUnit) throws SQLException
    {
        return find(tzm, "m_lUnitId = ?", new Object[] {
            new Long(oUnit == null ? OID_NULL : oUnit.getOid())
        });
    }
    public static UnitGroupMapping findByUnit(UnitGroup oUnit) throws SQLException
    {
        return find("m_lUnitId = ?", new Object[] {
            new Long(oUnit == null ? OID_NULL : oUnit.getOid())
        });
    }
    
    public static int count(TransactionManager tzm) throws SQLException
    {
        return count(tzm, null, null);
    }
    public static int count() throws SQLException
    {
        return count(null, null);
    }
    public static int count(String szWhere, Object oVars) throws SQLException
    {
        return count(tranz, szWhere, oVars);
    }
    // Counts rows matching the where text. A clean stored key answers with its list size.
    // Otherwise, while the PK cache holds fewer than 6000 beans, the in-memory query counts the
    // matches and stores their oids under the key. Empty cache answers and cache errors fall
    // through to SELECT COUNT(*).
    public static int count(TransactionManager tzm, String szWhere, Object oVars) throws SQLException
    { 
        
        Query query = null;
        List queryResult = null;
        List<Long> oidList = null;
        List<UnitGroupMapping> lsUnitGroupMapping = null;
        int recordCount = 0;
        
        FindKey fk = new FindKey(szWhere,oVars,null,FindKey.FindKeyType.Multiple);
        if(dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
    	{
    		FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
    		if(ofk != null && !ofk.isMultiFindKeyDirty())
    		{
    			oidList = m_lhmFindCache.get(ofk);
    			if(oidList != null && !oidList.isEmpty())
        		{
        			Trace.logFine("UnitGroupMapping:count from FindKey"," ----Cache Record Size: { " + oidList.size() + " }");
        			return oidList.size();
        		}	
    		}
    		else if(m_lhmPKCache.getSize() < 6000)
    		{
		        try{
		            lsUnitGroupMapping = m_lhmPKCache.query(szWhere,oVars);
		            if(lsUnitGroupMapping != null && !lsUnitGroupMapping.isEmpty()){
		            oidList = new ArrayList(100);
		            for(UnitGroupMapping item : lsUnitGroupMapping){
		            oidList.add(item.getOid());
		            }
		            m_lhmFindCache.put(fk,oidList);
		            Trace.logFine("UnitGroupMapping:count from Cache"," ----Cache Record Size: { " + oidList.size() + " }");
		            return lsUnitGroupMapping.size();
		            }
		        }catch(Exception ex)
		        {       	
		            Trace.logError("UnitGroupMapping.:count from cache",ex.getMessage(),ex);
		        }
    		}
	    }
	
        try {     
                EntityManager em = tzm.getEntityManager();
                if(szWhere != null && szWhere.trim().length() != 0){
                    Map tp = convert(szWhere,oVars);
                    if(tp != null)
                    {
	            		szWhere = ""+tp.get(0);
	            		oVars = tp.get(1);
	            	}
                    query = em.createQuery("SELECT COUNT(*) FROM UnitGroupMapping WHERE " + szWhere); 
                }
                else
                    query = em.createQuery("SELECT COUNT(*) FROM UnitGroupMapping"); 
                bindVars(query,oVars);
                query.setHint("org.hibernate.readonly", true);               
                queryResult = query.getResultList(); 
                if(queryResult != null && !queryResult.isEmpty())
                    recordCount = Integer.parseInt(queryResult.get(0).toString());
                // Returns 0 when the count query yields no row.
                return recordCount;
            }
            catch(Exception ex)
            {
                if((ex instanceof SQLException) || (ex instanceof StaleObjectStateException))
                {
                    if(tzm.getRefNO() > 0)
                        tzm.setRollbackOnly();
                    throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
                } else
                {
                    throw new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
                }
            }
        
    }
    public static int countByUnitGroupId(TransactionManager tzm, long lForeignOid) throws SQLException
    {
        return count(tzm, "m_lUnitGroupId = ?", new Long(lForeignOid));
    }
    public static int countByUnitGroupId(long lForeignOid) throws SQLException
    {
        return count("m_lUnitGroupId = ?", new Long(lForeignOid));
    }
    public static int countByUnitId(TransactionManager tzm, long lForeignOid) throws SQLException
    {
        return count(tzm, "m_lUnitId = ?", new Long(lForeignOid));
    }
    public static int countByUnitId(long lForeignOid) throws SQLException
    {
        return count("m_lUnitId = ?", new Long(lForeignOid));
    }
    public static int countByUnitGroup(TransactionManager tzm, UnitGroup oUnitGroup) throws SQLException
    {
        return count(tzm, "m_lUnitGroupId = ?", new Object[] {
            new Long(oUnitGroup == null ? OID_NULL : oUnitGroup.getOid())
        });
    }
    public static int countByUnitGroup(UnitGroup oUnitGroup) throws SQLException
    {
        return count("m_lUnitGroupId = ?", new Object[] {
            new Long(oUnitGroup == null ? OID_NULL : oUnitGroup.getOid())
        });
    }
    public static int countByUnit(TransactionManager tzm, Unit oUnit) throws SQLException
    {
        return count(tzm, "m_lUnitId = ?", new Object[] {
            new Long(oUnit == null ? OID_NULL : oUnit.getOid())
        });
    }
    public static int countByUnit(Unit oUnit) throws SQLException
    {
        return count("m_lUnitId = ?", new Object[] {
            new Long(oUnit == null ? OID_NULL : oUnit.getOid())
        });
    }
    public static int countByUnit(TransactionManager tzm, UnitGroup oUnit) throws SQLException
    {
        return count(tzm, "m_lUnitId = ?", new Object[] {
            new Long(oUnit == null ? OID_NULL : oUnit.getOid())
        });
    }
    public static int countByUnit(UnitGroup oUnit) throws SQLException
    {
        return count("m_lUnitId = ?", new Object[] {
            new Long(oUnit == null ? OID_NULL : oUnit.getOid())
        });
    }
    
    // Opens its own begin/end on the shared manager around delete(tranz, lOid).
    public static int delete(long lOid) throws SQLException
    {
        try 
        {
        	tranz.begin();
            return delete(tranz, lOid);

        }
        catch(Exception ex)
        {
            tranz.setRollbackOnly();
            if(ex instanceof SQLException)
                throw (SQLException)ex;
            else
                throw new SQLException("Error delete OID: { " + lOid + " } " + ex.getMessage(), ex);
        }
        finally
        {
        	tranz.end();
        }
       
    }
    // Loads the bean first, then deletes it within the same manager.
    public static int delete(TransactionManager tzm, long lOid) throws SQLException
    { 
        UnitGroupMapping dbBean = find(tzm, lOid);
        if(dbBean != null)
            return dbBean.delete(tzm);
        else
            return 0;
    }
    
    public static int deleteAll(String szWhere, Object oVars) throws SQLException
    {
        try 
        {
        	tranz.begin();
            return deleteAll(tranz, szWhere, oVars);
           
        }
        catch(Exception ex)
        {
            tranz.setRollbackOnly();
            if(ex instanceof SQLException)
                throw (SQLException)ex;
            else
                throw new SQLException("Error deleteAll:: " + ex.getMessage(), ex);
        }
        finally
        {
        	tranz.end();
        }    
    
    }
    
    // Deletes by running findAll with a DeletionFilter, which deletes each matched bean in turn.
    // The result is the number of beans the filter handled.
    public static int deleteAll(TransactionManager tzm, String szWhere, Object oVars) throws SQLException
    {
        DeletionFilter df = new DeletionFilter(tzm);
        do 
        {
            try
            {
                findAll(tzm, szWhere, oVars, df);
                break;
            }
            catch(SQLException sqle)
            {
                // The search is retried only for SQL state "ZZF19" outside an open transaction; any
                // other failure is rethrown.
                // Beans already deleted before the retry stay counted, because the same filter is
                // reused.
                if(!"ZZF19".equals(sqle.getSQLState()) || tzm.getRefNO() > 0)
					throw sqle;
            }
        } while(true);
        return df.getCount();
    }
    public static int deleteAll(TransactionManager tzm) throws SQLException
    {
        return deleteAll(tzm, null, null);
    }
    // Null where text deletes every row.
    public static int deleteAll() throws SQLException
    {
        return deleteAll(null, null);
    }
    public static int deleteAllByUnitGroupId(TransactionManager tzm, long lForeignOid) throws SQLException
    {
        return deleteAll(tzm, "m_lUnitGroupId = ?", new Long(lForeignOid));
    }
    public static int deleteAllByUnitGroupId(long lForeignOid) throws SQLException
    {
        return deleteAll("m_lUnitGroupId = ?", new Long(lForeignOid));
    }
    public static int deleteAllByUnitId(TransactionManager tzm, long lForeignOid) throws SQLException
    {
        return deleteAll(tzm, "m_lUnitId = ?", new Long(lForeignOid));
    }
    public static int deleteAllByUnitId(long lForeignOid) throws SQLException
    {
        return deleteAll("m_lUnitId = ?", new Long(lForeignOid));
    }
    public static int deleteAllByUnitGroup(TransactionManager tzm, UnitGroup oUnitGroup) throws SQLException
    {
        return deleteAll(tzm, "m_lUnitGroupId = ?", new Object[] {
            new Long(oUnitGroup == null ? OID_NULL : oUnitGroup.getOid())
        });
    }
    public static int deleteAllByUnitGroup(UnitGroup oUnitGroup) throws SQLException
    {
        return deleteAll("m_lUnitGroupId = ?", new Object[] {
            new Long(oUnitGroup == null ? OID_NULL : oUnitGroup.getOid())
        });
    }
    public static int deleteAllByUnit(TransactionManager tzm, Unit oUnit) throws SQLException
    {
        return deleteAll(tzm, "m_lUnitId = ?", new Object[] {
            new Long(oUnit == null ? OID_NULL : oUnit.getOid())
        });
    }
    public static int deleteAllByUnit(Unit oUnit) throws SQLException
    {
        return deleteAll("m_lUnitId = ?", new Object[] {
            new Long(oUnit == null ? OID_NULL : oUnit.getOid())
        });
    }
    public static int deleteAllByUnit(TransactionManager tzm, UnitGroup oUnit) throws SQLException
    {
        return deleteAll(tzm, "m_lUnitId = ?", new Object[] {
            new Long(oUnit == null ? OID_NULL : oUnit.getOid())
        });
    }
    public static int deleteAllByUnit(UnitGroup oUnit) throws SQLException
    {
        return deleteAll("m_lUnitId = ?", new Object[] {
            new Long(oUnit == null ? OID_NULL : oUnit.getOid())
        });
    }

    // Applies one insert, update or delete event to the caches and to the reverse-key caches of
    // Unit and UnitGroup, then notifies the listeners.
    public static void invalidate(CRUDEventType szEvent, DbBean modelBean)
    {
        long bdOid = 0;
        long bdOldUnitUnitGroupMappingsOid = 0;
        long bdNewUnitUnitGroupMappingsOid = 0;
        long bdOldUnitGroupUnitGroupMappingsOid = 0;
        long bdNewUnitGroupUnitGroupMappingsOid = 0;
        long bdOldUnitGroupParentUnitGroupMappingsOid = 0;
        long bdNewUnitGroupParentUnitGroupMappingsOid = 0;
        UnitGroupMapping mUnitGroupMappingbean = (UnitGroupMapping)modelBean;
        
        
        if(mUnitGroupMappingbean.transaction == null)
			mUnitGroupMappingbean.transaction = GlobalInjectService.getService(TransactionManager.class);
				
        // Read before any cache change, so it holds the bean's previous state, such as the old
        // unit group id on an update.
        UnitGroupMapping cachedBean = m_lhmPKCache.get(mUnitGroupMappingbean.getOid());
        // The caches are maintained only while dbEvent is PerformReload or Initialized. In every
        // state, the reverse-key invalidation and the listener call below still run.
        switch(dbEvent)
    	{
        case PerformReload:
        case Initialized:
		    if(mUnitGroupMappingbean != null)
		    {
		    	long lOid = mUnitGroupMappingbean.getOid();
		    	// Unsaved beans are never placed in the caches.
		    	if(lOid != OID_NULL)
		    	{
					switch(szEvent)
					{
					case INSERT:
						m_lhmPKCache.put(lOid, mUnitGroupMappingbean);
						m_lhmFindCache.fireFindKeyEventChange(szEvent,lOid,m_lhmPKCache);
						List ls = m_lhmFKGroupCache.get(mUnitGroupMappingbean.getUnitGroupId());
						if(ls != null)
						{
							// Remove then add keeps one entry per oid, because equals compares
							// oids.
							ls.remove(mUnitGroupMappingbean);
							ls.add(mUnitGroupMappingbean);
						}
						else
						{
							ls = new ArrayList(2);
							ls.add(mUnitGroupMappingbean);
							m_lhmFKGroupCache.put(mUnitGroupMappingbean.getUnitGroupId(),ls);
						}	
							
						break;
					case UPDATE:
						m_lhmPKCache.remove(lOid);
						m_lhmPKCache.put(lOid, mUnitGroupMappingbean);
						m_lhmFindCache.fireFindKeyEventChange(szEvent,lOid,m_lhmPKCache);
						// When the unit group has changed, for example from 10 to 20, the bean
						// leaves group 10's list before it joins group 20's.
						if(cachedBean != null && cachedBean.getUnitGroupId() != mUnitGroupMappingbean.getUnitGroupId())
						{
							ls = m_lhmFKGroupCache.get(cachedBean.getUnitGroupId());
							if(ls != null)
								ls.remove(mUnitGroupMappingbean);
						}
						ls = m_lhmFKGroupCache.get(mUnitGroupMappingbean.getUnitGroupId());
						if(ls != null)
						{
							ls.remove(mUnitGroupMappingbean);
							ls.add(mUnitGroupMappingbean);
						}
						else
						{
							// If the new group has no list, the error is only logged and the bean
							// is added to no group list.
							Trace.logError("UnitGroupMapping:invalidate", "Update hashmap error");    
						}		
						break;
					case DELETE:
						// The find cache is told about the delete while the bean is still in the
						// PK cache, which it is given.
						m_lhmFindCache.fireFindKeyEventChange(szEvent,lOid,m_lhmPKCache);
						m_lhmPKCache.remove(lOid);
						ls = m_lhmFKGroupCache.get(mUnitGroupMappingbean.getUnitGroupId());
						if(ls != null)
						{
							ls.remove(mUnitGroupMappingbean);
						}
						
						break;
					}
		    	}	
		    	
		    	
		    }
		    
            break;
        default:
        	break;
    	}
        
        
        bdOid = mUnitGroupMappingbean.getOid();
        Long l = new Long(bdOid);
        Trace.logFine("UnitGroupMapping:invalidate" ,"Model Events {" + szEvent.name() + "} , OID {" + l + "}, Cache Size {" + m_lhmPKCache.getSize() + "}");
        
        // cachedBean is the bean cached before this event, if any, so when a foreign key changes
        // both the old and the new parent's cache are cleared.
        bdOldUnitUnitGroupMappingsOid = (cachedBean == null ? mUnitGroupMappingbean.getUnitId() : cachedBean.getUnitId());
        bdNewUnitUnitGroupMappingsOid = mUnitGroupMappingbean.getUnitId();
        bdOldUnitGroupUnitGroupMappingsOid = (cachedBean == null ? mUnitGroupMappingbean.getUnitGroupId() : cachedBean.getUnitGroupId());
        bdNewUnitGroupUnitGroupMappingsOid = mUnitGroupMappingbean.getUnitGroupId();
        bdOldUnitGroupParentUnitGroupMappingsOid = (cachedBean == null ? mUnitGroupMappingbean.getUnitId() : cachedBean.getUnitId());
        bdNewUnitGroupParentUnitGroupMappingsOid = mUnitGroupMappingbean.getUnitId();
        // The old id is always cleared; the new id is cleared only when it differs, so an
        // unchanged key is cleared once.
        Unit.invalidateCachedRFKUnitGroupMappings(bdOldUnitUnitGroupMappingsOid);
        if(bdOldUnitUnitGroupMappingsOid != bdNewUnitUnitGroupMappingsOid)
        	Unit.invalidateCachedRFKUnitGroupMappings(bdNewUnitUnitGroupMappingsOid);
        UnitGroup.invalidateCachedRFKUnitGroupMappings(bdOldUnitGroupUnitGroupMappingsOid);
        if(bdOldUnitGroupUnitGroupMappingsOid != bdNewUnitGroupUnitGroupMappingsOid)
        	UnitGroup.invalidateCachedRFKUnitGroupMappings(bdNewUnitGroupUnitGroupMappingsOid);
        // UnitGroup's parent-mapping cache is keyed by the unit_id column.
        UnitGroup.invalidateCachedRFKParentUnitGroupMappings(bdOldUnitGroupParentUnitGroupMappingsOid);
        if(bdOldUnitGroupParentUnitGroupMappingsOid != bdNewUnitGroupParentUnitGroupMappingsOid)
        	UnitGroup.invalidateCachedRFKParentUnitGroupMappings(bdNewUnitGroupParentUnitGroupMappingsOid);       
        // Listeners receive the class, the oid and the event name.
        ModelEventPropogater.propogate(m_alListeners, UnitGroupMapping.class, bdOid , szEvent.name());
    }

    // Binds each variable at its index plus one; a lone non-array value is treated as a
    // one-element array. Booleans become byte 0 for true and -1 for false, Dates become epoch
    // milliseconds, DbBeans become their oid, and unknown types become their string form.
    private static void bindVars(Query qy, Object oVars) throws SQLException
    {
        if(oVars == null)
            return;
        Object aoVars[];
        if(oVars instanceof Object[])
            aoVars = (Object[])oVars;
        else
            aoVars = (new Object[] {
                oVars
            });
        for(int nIdx = 0; nIdx < aoVars.length; nIdx++)
        {
            Object object = aoVars[nIdx];
            // A null variable binds the integer 12; convert normally removes nulls before this
            // method runs.
            if(object == null)
                qy.setParameter(nIdx + 1, 12);
            else
            if(object instanceof Long)
                qy.setParameter(nIdx + 1, ((Long)object).longValue());
            else
            if(object instanceof Integer)
                qy.setParameter(nIdx + 1, ((Integer)object).intValue());
            else
            if(object instanceof Float)
                qy.setParameter(nIdx + 1, ((Float)object).floatValue());
            else
            if(object instanceof Double)
                qy.setParameter(nIdx + 1, ((Double)object).doubleValue());
            else
            if(object instanceof Byte)
                qy.setParameter(nIdx + 1, ((Byte)object).byteValue());
            else
            if(object instanceof Short)
                qy.setParameter(nIdx + 1, ((Short)object).shortValue());
            else
            if(object instanceof Boolean)
                qy.setParameter(nIdx + 1, ((Boolean)object).booleanValue() ? (byte)0 : (byte)-1);
            else
            if(object instanceof BigDecimal)
                qy.setParameter(nIdx + 1, (BigDecimal)object);
            else
            if(object instanceof byte[])
                qy.setParameter(nIdx + 1, (byte[])object);
            else
            if(object instanceof Date)
                qy.setParameter(nIdx + 1, ((Date)object).getTime());
            else
            if(object instanceof DbBean)
                qy.setParameter(nIdx + 1, ((DbBean)object).getOid());
            else
                qy.setParameter(nIdx + 1, object.toString());
        }

    }
    
    // Rewrites the caller's where text for JPA. Each ? gets a number, and a null variable turns
    // its = ? into is null and is dropped from the variables. Returns a map with key 0 for the new
    // text and key 1 for the new array, or null when there are no variables.
    private static Map convert(String sWhere, Object oVars)
    {

        if(oVars == null)
            return null;
        
        
        // Appending / after each ? lets split cut the text into one piece per parameter; split
        // drops the trailing empty piece.
        sWhere = sWhere.replace("?","?/");
        Object aoVars[];
        if(oVars instanceof Object[])
            aoVars = (Object[])oVars;
        else
            aoVars = (new Object[] {
                oVars
            });
        
        Map tp = new HashMap();
        int j = 0;
        String strWhere = "";
        String str = "  ";
        String lastStr = "";
        // Text after the last ?, such as an ORDER BY, forms an extra piece, which is kept in
        // lastStr and appended at the end.
        if(sWhere.split("/").length != aoVars.length)
        {
        	lastStr = sWhere.split("/")[aoVars.length];
        }	
        // Example: m_lUnitId = ? AND m_lUnitGroupId = ? with [5L, null]. Piece one becomes
        // m_lUnitId = ?1 and keeps 5. Piece two becomes AND m_lUnitGroupId is null. The variables
        // shrink to [5].
        for(int nIdx = 0; nIdx < aoVars.length; nIdx++)
        {
            Object object = aoVars[nIdx];
            strWhere = sWhere.split("/")[nIdx];
         
            if(object == null)
            {
            	str = str + strWhere.replace("= ?", " is null ");
            }else
            {
            	// j counts kept variables only, so numbering stays dense after a null is skipped.
            	str = str + strWhere+""+(j+1)+" ";
            	tp.put(j, object);
            	j++;
            }
        }
        
        aoVars = new Object[tp.size()];
        for(int k = 0; k < tp.size();k++){
        	aoVars[k] = tp.get(k);
        }
        
        Map returnObj = new HashMap();
        returnObj.put(0, str+lastStr);
        returnObj.put(1, aoVars);
        return returnObj;

    }

    // Replaces a null foreign key with OID_NULL by reflection on the declared fields, so the
    // unboxing getters work. A reflection failure is logged and the bean is returned as it is.
    // Null input gives null.
    protected static UnitGroupMapping populateBean(UnitGroupMapping tb)
    {
        Field fieldBeanProperty = null; 
        if (null == tb) {
            return null;
        }
		try{
			
			
			fieldBeanProperty = AbstractUnitGroupMapping.class.getDeclaredField("m_lUnitGroupId");
			fieldBeanProperty.setAccessible(true);
			if(null == fieldBeanProperty.get(tb)) {
				Long l = UnitGroupMapping.OID_NULL;
				fieldBeanProperty.set(tb, l);
			}
			
			
			fieldBeanProperty = AbstractUnitGroupMapping.class.getDeclaredField("m_lUnitId");
			fieldBeanProperty.setAccessible(true);
			if(null == fieldBeanProperty.get(tb)) {
				Long l = UnitGroupMapping.OID_NULL;
				fieldBeanProperty.set(tb, l);
			}	  	
			
		} catch (NoSuchFieldException nsfe) {
	        Trace.logError("UnitGroupMapping.populateBean", "Field name invalid, "+ nsfe.getMessage(), nsfe);
		} catch (IllegalAccessException iae) {
	        Trace.logError("UnitGroupMapping.populateBean", "Access issue, "+ iae.getMessage(), iae);
		}  	
		
        return tb; 
    }    
    
    
    // Shallow clone: field values are copied and the transaction reference is shared. Returns null
    // if cloning is refused.
    public UnitGroupMapping trueCopy() 
    { 
        try 
        { 
            AbstractUnitGroupMapping dbBean = (AbstractUnitGroupMapping)clone(); 
            return (UnitGroupMapping)dbBean; 
        }
        catch(CloneNotSupportedException cnse) 
        { 
            return null; 
        } 
    }

    // Null listeners and duplicates, judged by equals, are ignored.
    public static void addModelListener(ModelListener ml)
    {
        synchronized(m_alListeners)
        { 
            if(ml != null && !m_alListeners.contains(ml))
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
   
    public String toString()
    {
        return "UnitGroupMapping[" + m_lOid + "]";
    }
    // A saved bean hashes by its oid cut to int, so oid 4294967297 hashes to 1. An unsaved bean
    // uses identity, which matches equals.
    public int hashCode()
    {
        if (m_lOid == OID_NULL) return super.hashCode();
        return (int)m_lOid;
    }
    public boolean equals(Object object)
    {
        if ((object == null) || !(object instanceof AbstractUnitGroupMapping)) return false;
        
        long lOid = ((AbstractUnitGroupMapping)object).m_lOid;
        // Two different unsaved beans are never equal.
        return object == this || ( (lOid == this.m_lOid) && (lOid != OID_NULL) );
    } 
    
	// Filters of this kind may use the caches. Their identity is their class, the thread user and
	// the two paging values, all default 0.
	public static abstract class QueryFilter implements AbstractUnitGroupMapping.Filter
	{

        /**
         * QueryFilters of the same class and first and max result settings for the same thread user
         * share one hash and compare equal, so only they share find-cache entries.
         */
        public int hashCode() {   
            // Example: firstResult 10 and maxResult 20 add 310 and 19200 to the class and user
            // hashes. User.getThreadUser() must not return null here.
            return getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;
        }
        
        /**
         * Beyond the hash, the class and both paging values must match, because different settings
         * can collide on the hash.
         */
        public boolean equals(Object obj) {
        	if (obj != null && getClass() == obj.getClass() && this.hashCode() == obj.hashCode()
        			&& firstResult == ((QueryFilter) obj).firstResult && maxResult == ((QueryFilter) obj).maxResult) {
            	return true;
            }
            return false;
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
    
    
    // Deletes every bean it is shown, through the manager it was built with, and reports
    // SKIP_CONTINUE so findAll keeps nothing. Because it is not a QueryFilter, findAll neither
    // reads nor fills the caches for it.
    private static class DeletionFilter implements AbstractUnitGroupMapping.Filter
    {

        public int filter(UnitGroupMapping bean) throws SQLException
        {
            bean.delete(m_conn);
            // The count goes up whatever delete returned.
            m_nCnt++;
            return FILTER_SKIP_CONTINUE;
        }

        public int getCount()
        {
            return m_nCnt;
        }

        private DeletionFilter(TransactionManager conn)
        {
            m_conn = conn;
        }

        private TransactionManager m_conn;
        private int m_nCnt;
        
    }
    
    // Reloads every row from the database into the caches. The PK cache is cleared first, so
    // findAll finds it empty and queries the database.
    public static void loadData(DBEventType event) {
		try {
			
			m_lhmPKCache.clear();
			int resultSize = 0;
			
			List<UnitGroupMapping> listElement = findAll();
			
			if(listElement != null && !listElement.isEmpty()){
				resultSize = listElement.size();
				switch(event)
				{
				// Reload feeds each row through invalidate as an insert, which updates the caches
				// only while dbEvent is PerformReload or Initialized. A row that fails is logged
				// and the rest continue.
				case PerformReload:
					for(UnitGroupMapping item : listElement)
					{
						try
						{
							invalidate(CRUDEventType.INSERT, item);
						}
						catch(Exception ex)
						{
							Trace.logError("UnitGroupMapping.loadData", "Invalidate Element", ex);
						}
					}
					break;
				// Initialize bulk-loads the PK cache and rebuilds the unit-group lists from
				// scratch. Any other event leaves the PK cache empty.
				case PerformInitialize:
					m_lhmPKCache.putValues(listElement);
					m_lhmFKGroupCache.clear();
					List<UnitGroupMapping> list = null;
					for(UnitGroupMapping item : listElement)
		            {
						list = m_lhmFKGroupCache.get(item.getUnitGroupId());
						if(list != null)
						{
							list.add(item);
						}
						else
						{
							list = new ArrayList<UnitGroupMapping> (8);
							list.add(item);
							m_lhmFKGroupCache.put(item.getUnitGroupId(), list);
						}	 					
		            }
					break;
				}		
			}
			
			Trace.logInfo("UnitGroupMapping.loadData", "Records in DB { " + resultSize + " }, Records in cache { " + m_lhmPKCache.getSize() + " }");
			
		} catch(SQLException e){
			// Load errors are logged, not thrown.
			Trace.logError("UnitGroupMapping", "Can not load data! " + e);
		}
	}
	
	// The unit-group lists are left untouched here.
	public static void cleanUpCache(){
		m_lhmPKCache.clear();
		m_lhmFindCache.clear();
	}
	
    @Override
    public Class<? extends DbBean> getDomainClass() {
        return AbstractUnitGroupMapping.class;
    }
    @Override
    public TransactionManager getTransaction() {
        // Returns the shared static manager, not this bean's own.
        return tranz;
    }   
    // Sets the shared state that every finder and invalidate read. Initialized and the Post events
    // re-enable both caches. The Pre events disable them and empty the group lists. Other values
    // change only the state.
    public static void fireDBChangeEvent(DBEventType eventName)
    {
    	dbEvent = eventName;
    	switch(dbEvent)
    	{
    	case Initialized:
			m_lhmPKCache.disable(false);
			m_lhmFindCache.disable(false);
    		break;
    	case PreIncremental:
    	case PreSnapshot:
			m_lhmPKCache.disable(true);
			m_lhmFindCache.disable(true);
			m_lhmFKGroupCache.clear();
    		break;
    	case PostIncremental:
    	case PostSnapshot:
			m_lhmPKCache.disable(false);
			m_lhmFindCache.disable(false);
    		break;
    	}	
    }  
    public static boolean isUnitGroupMappingInCache(long lOid)
    {
    	return m_lhmPKCache.get(lOid) != null;
    }
    public static boolean isPKCacheEnabled()
    {
    	return !m_lhmPKCache.isDisabled();
    }
    // Implementations return one of the FILTER_ codes for each bean.
    public interface Filter
        extends BaseFilter
    {
        public abstract int filter(UnitGroupMapping bean) throws SQLException;
    }

	
}
