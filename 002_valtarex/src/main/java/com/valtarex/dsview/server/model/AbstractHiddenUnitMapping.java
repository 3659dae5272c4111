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
@Table(name = "AVOCENTDATABASE.Hidden_Unit_Mapping")
@DiscriminatorColumn(name="entitytype",discriminatorType=DiscriminatorType.STRING, length=20)
@DiscriminatorValue("AbstractHiddenUnitMapping")
public abstract class AbstractHiddenUnitMapping extends BaseModelBean
{
	/**
	 * The static manager serves the static convenience methods. The instance field below serves
	 * the per-bean save and delete methods.
	 */
	@Inject
	protected static TransactionManager tranz;

	@Inject
    @Transient
	protected TransactionManager transaction;

    public static final long OID_NULL = -1;

    // 1 byte for booleans
    private static final byte BYTE_TRUE = (byte)0x00;
    private static final byte BYTE_FALSE = (byte)0xFF;
    
    /** list of model event listeners **/
    private static final ArrayList m_alListeners;
    
    private static final boolean POOL_BEANS;
    static
    {
    	// The class registers itself with the model event manager when it is first loaded, before
    	// the caches are built.
    	ModelEventManager.getInstance().addModelListener(AbstractHiddenUnitMapping.class);
    	
		m_alListeners = new ArrayList();

		// only pool if all fields are static
		Field f[] = HiddenUnitMapping.class.getDeclaredFields();
		
		boolean bPool = true;
		for(int x = 0; x < f.length; x++)
		{
			if(!Modifier.isStatic(f[x].getModifiers()))
			{
				bPool = false;
			}
		}
		
		POOL_BEANS = bPool;
    }


    public static final String SQL_LASTMODIFIED = "m_lLastModified";
    public static final String SQL_OID = "oid";
    public static final String SQL_USERID = "m_lUserId";
    public static final String SQL_UNITID = "m_lUnitId";
    public static final String WHERE_LASTMODIFIED_AFTER = "m_lLastModified > ?";
    public static final String WHERE_LASTMODIFIED_BEFORE = "m_lLastModified < ?";
    public static final String WHERE_LASTMODIFIED = "m_lLastModified = ?";
    public static final String WHERE_OID = "m_lOid = ?";
    public static final String WHERE_USER_ID = "m_lUserId = ?";
	public static final String WHERE_UNIT_ID = "m_lUnitId = ?";


    /**
     * primary key cache, keyed by the oid
     */
    private static DSViewLinkedCacheV2< Long, HiddenUnitMapping > m_lhmPKCache;

    /**
     * find function cache, mapping a find key to the oids it returned
     */
    private static DSViewLinkedCacheFindKey< FindKey, List< Long > > m_lhmFindCache;

    static{
    	m_lhmPKCache = new DSViewLinkedCacheV2< Long, HiddenUnitMapping >("HiddenUnitMapping", CacheManager.getInstance());
    	m_lhmFindCache = new DSViewLinkedCacheFindKey< FindKey, List< Long > >("HiddenUnitMapping.FindKey", CacheManager.getInstance());
    }
	@Id
	@GeneratedValue(generator = "dsviewSequenceGenerator")
        @GenericGenerator(
		    name = "dsviewSequenceGenerator",
		    strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator",
		    parameters = {
		        @Parameter(name = "sequence", value = "AVOCENTDATABASE.oid_seq"),
		        @Parameter(name = "unsaved-value", value = "-1")
		})
	@Column(name="oid")
	protected long m_lOid = OID_NULL;

    @Column(name="timestamp")
    protected long m_lLastModified;
    
	@Column(name="user_id")
	protected Long m_lUserId;
    
	@Column(name="unit_id")
	protected Long m_lUnitId;

    public static final int FILTER_KEEP_CONTINUE = 0;
    public static final int FILTER_KEEP_STOP = 1;
    public static final int FILTER_SKIP_CONTINUE = 2;
    public static final int FILTER_SKIP_STOP = 3;
    

    /**
     * default no argument constructor
     *
     */
    public AbstractHiddenUnitMapping() 
    {
        m_lLastModified = System.currentTimeMillis();
        m_lUserId = OID_NULL;
        m_lUnitId = OID_NULL;
    }


    @Override
    public long getOid() 
    {
        return m_lOid;
    }
 
    public void setOid( long lOid ) 
    {
        m_lOid = lOid;
    }


    public java.util.Date getLastModified() 
    {
        return new java.util.Date( m_lLastModified );
    }
    

public long getUserId() 
    {
        return m_lUserId;
    }
    
    
    
    public void setUserId( long lUserId ) 
    {
        m_lUserId = lUserId;
    }
    

public long getUnitId() 
    {
        return m_lUnitId;
    }
    
    
    
    public void setUnitId( long lUnitId ) 
    {
        m_lUnitId = lUnitId;
    }
    
    public User getUser( TransactionManager tzm ) throws SQLException 
    {
        // If the user id is -1, the lookup is made with -1 and is expected to find nothing.
        return User.find(tzm,  m_lUserId. longValue() );
    }
    
    public User getUser() throws SQLException 
    {
        return User.find(  m_lUserId. longValue() );
    }
    
    public void setUser( User dbBean )
    {
        // A null bean clears the foreign key to -1. A bean that exists but has never been saved is
        // rejected, because it has no oid to reference.
        long lOid = ( dbBean == null ) ? OID_NULL : dbBean. getOid();
        if (( dbBean != null ) && ( lOid == OID_NULL ))
            throw new IllegalArgumentException( "User must exist in the database to be assigned as a foreign key" );
        m_lUserId = lOid;
    }
    
    public Unit getUnit( TransactionManager tzm ) throws SQLException 
    {
        return Unit.find(tzm,  m_lUnitId. longValue() );
    }
    
    public Unit getUnit() throws SQLException 
    {
        return Unit.find(  m_lUnitId. longValue() );
    }
    
    public void setUnit( Unit dbBean )
    {
        long lOid = ( dbBean == null ) ? OID_NULL : dbBean. getOid();
        if (( dbBean != null ) && ( lOid == OID_NULL ))
            throw new IllegalArgumentException( "Unit must exist in the database to be assigned as a foreign key" );
        m_lUnitId = lOid;
    }
    

    /**
     * convenience save routine
     *
     */
    public void save() throws SQLException {

        try
        {
			transaction.begin();
			save(transaction);
        }catch (Exception ex)
		{
			transaction.setRollbackOnly();
			if( ex instanceof SQLException )
				throw (SQLException)ex;
			throw new SQLException("Error save: " + ex.getMessage(), ex );
		}finally {
			transaction.end();
		}

    }

    /**
     * definitive save routine
     * @param tzm connection to use for this business logic. Can't be null.
     */
    public void save(TransactionManager tzm) throws SQLException {

        long lOid = m_lOid;

	try
	{
		tzm.begin();

        EntityManager em = tzm.getEntityManager();

        // An oid of -1 marks an unsaved bean. It is persisted, and the sequence generator assigns
        // its oid.
        if (lOid == OID_NULL)
        {
        	em.persist(this);
        	// Marks the wrapper to flush, so the insert reaches the database when the transaction
        	// ends.
        	tzm.getEntityManagerWrapper().setMustFlush(true);
        }
        else
        {
        	// A saved bean whose row is gone is silently not written. No exception is raised in
        	// that case.
        	HiddenUnitMapping cache = em.find(HiddenUnitMapping.class, m_lOid);
        	if (cache != null)
        	{
        		// Refreshing pulls the current row version. Copying it into this bean before merge
        		// stops the optimistic lock check from failing on a bean loaded earlier.
        		em.refresh(cache);
        		setVersion(cache.getTableVersion());
    			m_lLastModified = System.currentTimeMillis();
        		em.merge(this);
        		tzm.getEntityManagerWrapper().setMustFlush(true);
        	}
        }
	} 
	catch (Exception ex)
	{
		tzm.setRollbackOnly();
		if( ex instanceof SQLException )
			throw (SQLException)ex;
		throw new SQLException("Error save: " + ex.getMessage(), ex );
	}
	finally {
		tzm.end();
	}

        // This assignment reads the field back into itself and changes nothing. The oid persist
        // assigned is already in m_lOid.
        m_lOid = getOid(); // if not saved, get it

    }


    /** return a non-saved copy of the object **/
    public HiddenUnitMapping copy()
    {
        AbstractHiddenUnitMapping dbBean = trueCopy();
        if(dbBean == null)
        {
            return null;
        }
        // Resetting the oid makes save insert a new row for the copy instead of merging over the
        // original.
        dbBean.m_lOid = OID_NULL; // allow save

	return (HiddenUnitMapping)dbBean;
    }


    /**
     * reload this business object from the database
     *
     */
    public HiddenUnitMapping refresh() throws SQLException {
        return HiddenUnitMapping.find(m_lOid );
    }

    /**
     * reload this business object from the database
     * @param tzm connection to use for this business logic. Can't be null.
     */
    public HiddenUnitMapping refresh(TransactionManager tzm) throws SQLException {
        return HiddenUnitMapping.find(tzm, m_lOid );
    }


    /**
     * delete this model bean from the database
     *
     */
    public int delete() throws SQLException {
	        try
        {
			transaction.begin();
			return delete(transaction);
        }catch (Exception ex)
		{
			transaction.setRollbackOnly();
			if( ex instanceof SQLException )
				throw (SQLException)ex;
			throw new SQLException("Error delete: " + ex.getMessage(), ex );
		}finally {
			transaction.end();
		}

    }


    /**
     * delete this model bean from the database
     * @param tzm connection to use for this business logic. Can't be null.
     */
    public int delete( TransactionManager tzm ) throws SQLException {
        // Deleting a bean that was never saved is a caller error, not a zero-row result.
        if( m_lOid == OID_NULL ) {
            throw new IllegalArgumentException( "Bean Does Not Exist In Database!" );
        }
        int nRowsAffected = 0;
        
    	HiddenUnitMapping entityBean = null;
		try
		{
			tzm.begin();

			EntityManager em = tzm.getEntityManager();

	    	// A lookup failure is logged and rethrown.
	    	try {entityBean = em.find(HiddenUnitMapping.class, m_lOid);}
	    	catch(Exception e){Trace.logInfo("HiddenUnitMapping:findEntity", e.getMessage()); throw e;}
	    	if (entityBean == null)
	    		return 0;

	    	// The entity is merged first because em.remove needs a managed instance. Copies from
	    	// find are detached clones.
	    	em.remove(em.merge(entityBean));
	    	// The PK cache is dropped here, ahead of the listener's invalidate, so a find in the
	    	// same thread does not return the deleted row.
	    	m_lhmPKCache.remove(entityBean.getOid());
	    	nRowsAffected = 1;
        	tzm.getEntityManagerWrapper().setMustFlush(true);
		} 
		catch (Exception ex)
		{
			tzm.setRollbackOnly();
			if( ex instanceof SQLException )
				throw (SQLException)ex;
			throw new SQLException("Error delete OID: { " + m_lOid + " } " + ex.getMessage(), ex );
		}
		finally {
			tzm.end();
		}

        return nRowsAffected;
    }


    /**
     * get the next OID
     * @param tzm connection to use for this call. Can't be null.
     */
    protected long generateOid(TransactionManager tzm) throws SQLException
    {
        try {
            return DbUtil.getNextId(tzm, "avocentdatabase.Hidden_Unit_Mapping");
        }catch( Exception ex ) {
            if( ex instanceof SQLException )
                throw (SQLException)ex;
            throw new SQLException( "Error generating OID: "+ ex.getMessage(), ex );
        }

    }



    /* #############################################################################################
    * start of static find methods
    * ##########################################*/



    /**
     * @param lOid
     * @return a single instance of this class
     * @throws SQLException if any
     */
    public static HiddenUnitMapping find( long lOid ) throws SQLException {
	        try
        {
			return find(tranz, lOid);
        }catch (Exception ex)
		{
			if( ex instanceof SQLException )
				throw (SQLException)ex;
			throw new SQLException("Error find OID: " + ex.getMessage(), ex );
		}

    }

    /**
     * @param tzm
     * @param lOid
     * @return a single instance of this class
     * @throws SQLException
     */
    public static HiddenUnitMapping find( TransactionManager tzm, long lOid ) throws SQLException {


        AbstractHiddenUnitMapping tb = null;
        List ls = null;

        Query query = null;
        
        EntityManager em = tzm.getEntityManager();
        
		
		try
		{
	        Long l = new Long( lOid );
	        // The PK cache is consulted only once the cache is initialised, enabled and non-empty.
	        // During snapshot or incremental loads it is disabled and every lookup goes to the
	        // database.
	        if(dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
	        {
	        	tb = m_lhmPKCache.get( l );
	        }
						
	        if ( tb == null )
	        {
            	query = em.createQuery(" FROM HiddenUnitMapping WHERE m_lOid = ? ");
            	query.setParameter(1, lOid);
            	query.setHint("org.hibernate.readonly", true);
            	
            	ls = query.getResultList();

            	if ( ls == null )
            	{
            		return (HiddenUnitMapping)null;
            	}
            	else if ( ls.size() <= 0 )
            	{
            		return (HiddenUnitMapping)null;
            	}
            	else
            	{
		            // The oid is the primary key, so at most one row is expected. If there were
		            // several, the last one would win.
		            for (Iterator it = ls.iterator(); it.hasNext();)
		            {
		            	tb = (AbstractHiddenUnitMapping)populateBean( (HiddenUnitMapping)it.next() );
		            	if (tb.transaction == null)
		            	{
		            		tb.transaction = GlobalInjectService.getService( TransactionManager.class );
		            	}
		            }

            	}
	        }
		} catch (Exception ex)
		{
			if( ex instanceof SQLException )
				throw (SQLException)ex;
			throw new SQLException("Error findAll: " + ex.getMessage(), ex );
		}

        // Callers receive a clone, so changing the result never changes the shared cached
        // instance.
        return tb.trueCopy();

    }



    /**
     * @return find all records in the table
     * @throws SQLException if any
     */
    public static List findAll() throws SQLException {
	        try
        {
			return findAll(tranz);
        }catch (Exception ex)
		{
			if( ex instanceof SQLException )
				throw (SQLException)ex;
			throw new SQLException("Error findAll: " + ex.getMessage(), ex );
		}

    }


    /**
     * @param tzm connection to use for this find operation.
     * @return find all records in the table
     * @throws SQLException if any
     */
    public static List findAll(TransactionManager tzm) throws SQLException {
	return findAll(tzm, null, null, null);
    }


    /**
     * @param szWhere find all records using this where clause
     * @param oVars a Object or an Object with array of arguments to bind to the sql
     * @return find all records in the table that pass the where clause
     * @throws SQLException if any
     */
    public static List findAll(String szWhere, Object oVars) throws SQLException {
	        try
        {
			return findAll(tranz, szWhere, oVars);
        }catch (Exception ex)
		{
			if( ex instanceof SQLException )
				throw (SQLException)ex;
			throw new SQLException("Error findAll( String , Object ): " + ex.getMessage(), ex );
		}

    }


    /**
     * @param tzm connection to use for this find operation.
     * @param szWhere find all records using this where clause
     * @param oVars a Object or an Object with array of arguments to bind to the sql
     * @return find all records in the table that pass the where clause
     * @throws SQLException if any
     */
    public static List findAll(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {
        return findAll(tzm, szWhere, oVars, null);        
    }


    /**
     * @param szWhere find all records using this where clause
     * @param oVars a Object or an Object with array of arguments to bind to the sql
     * @param filter allows for pre and post processing of the filter
     * @return find all records in the table that pass the where clause
     * @throws SQLException if any
     */
    public static List findAll(String szWhere, Object oVars, Filter filter) throws SQLException {
	        try
        {
			return findAll(tranz, szWhere, oVars, filter);
        }catch (Exception ex)
		{
			if( ex instanceof SQLException )
				throw (SQLException)ex;
			throw new SQLException("Error findAll( String , Object , Filter ): " + ex.getMessage(), ex );
		}

    }


    /**
     * @param tzm find all records using this DbManager
     * @param szWhere find all records using this where clause
     * @param oVars a Object or an Object with array of arguments to bind to the sql
     * @param filter allows for pre and post processing of the filter
     * @return find all records in the table that pass the where clause
     * @throws SQLException if any
     */
    public static List findAll(TransactionManager tzm, String szWhere, Object oVars, Filter filter) throws SQLException {

        ArrayList al = new ArrayList();
        
        Query query = null;
                
        List<HiddenUnitMapping> lsHiddenUnitMapping = null;
   	     
        List<Long> oidList = null;
       
        Iterator tmpRs = null;
               
        HiddenUnitMapping obj = null;
        
        Iterator rs = null;
        
        boolean incremantalSelect = false;
                
        boolean ifQueryFromDB = false;
        
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);
 
        // only unfiltered or QueryFilter lookups are served from the cache
        if(filter == null || filter instanceof QueryFilter)
        {
            try
            {
                if(dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
                {

                    // getOriginalKey finds an equal key already stored. Its dirty flag shows
                    // whether a change since caching has made the stored oid list stale.
                    FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
                    if(ofk != null && !ofk.isMultiFindKeyDirty())
                    {
                        oidList = m_lhmFindCache.get(ofk);
                        if(oidList == null || oidList.isEmpty())
                        {
                            lsHiddenUnitMapping = null;
                        }
                        else
                        {
                            lsHiddenUnitMapping = new ArrayList<HiddenUnitMapping>();

                            // If any oid has left the PK cache, the partial result is dropped and
                            // the database is queried.
                            for (Long item : oidList) 
                            {
                                HiddenUnitMapping value = m_lhmPKCache.get(item);
                                
                                if (value != null)
                                {
                                    lsHiddenUnitMapping.add(value);
                                }
                                else
                                {
                                    lsHiddenUnitMapping.clear();
                                    break;
                                }
                            }
                            Trace.logFine("HiddenUnitMapping:findAll from FindKey", " ----Cache Record Size: { " + lsHiddenUnitMapping.size() + " }");
                        }
                    }
                    else if(m_lhmPKCache.getSize() < 200000)
                    {
                        lsHiddenUnitMapping = m_lhmPKCache.query(szWhere, oVars);
                        if(lsHiddenUnitMapping == null || lsHiddenUnitMapping.isEmpty())
                        {

                        }
                        else
                        {
                            Trace.logFine("HiddenUnitMapping:findAll from Cache", " ----Cache Record Size: { " + lsHiddenUnitMapping.size() + " }");
                        }
                    }
                }
            }
            catch( Exception ex )
            {
                Trace.logError("HiddenUnitMapping.find from cache", ex.getMessage(), ex);
            }
        }
        // The class-name comparison is against HiddenUnitMapping itself, so this only turns on
        // batched selects if that name ever matches. When it does, each pass reads at most 100
        // rows.
        if (filter instanceof DeletionFilter && HiddenUnitMapping.class.getName().equals("com.valtarex.dsview.server.model.AuditLogEntry"))
		{
            incremantalSelect = true;
	}
	        try
        {
			// An empty cache result is treated as a miss, so an empty table always costs a
			// database query.
			if (lsHiddenUnitMapping == null || lsHiddenUnitMapping.isEmpty())
			{                
	            EntityManager em = tzm.getEntityManager();                	           
	            
	            if ( szWhere != null && szWhere.trim().length() != 0 ){
	                // The map returned contains two parts
	                // 0 - uptated szWhere
	                // 1 - new list of Objects filtered from oVars
	                Map tp = convert( szWhere, oVars);
	                if ( tp != null ){
	                    szWhere = tp.get(0) + "";
	                    oVars = tp.get(1);
	                }
	                
                    query = em.createQuery("FROM HiddenUnitMapping WHERE " + szWhere);
	
	            }else{	                
	
	                query = em.createQuery("FROM HiddenUnitMapping");
	
	            }
	
	            if( query == null )
	            {
	                return null;
	            }
	           	
	            bindVars(query, oVars);
	            
	            if(incremantalSelect)
	            {
		             query.setMaxResults(100);
	
	            }
	
	            query.setHint("org.hibernate.readonly", true);
	             ifQueryFromDB = true;
	             
	        	lsHiddenUnitMapping = query.getResultList();
	        	
			if (lsHiddenUnitMapping != null)
			{
		            Trace.logFine("HiddenUnitMapping:findAll from db", " ----DB Record Size: { " + lsHiddenUnitMapping.size() + " }");
			}
	        }

   		oidList = new ArrayList<Long>( );
        
        // The outer loop repeats the whole scan only when incremantalSelect is set. tmpRs carries
        // over an iterator from a previous pass so that pass can resume it. In practice
        // incremantalSelect is cleared after the first pass, so there is only ever one pass.
        while(rs == null || rs.hasNext())
        {
            tmpRs = rs;
            rs = lsHiddenUnitMapping.iterator();            
            while(true)
            {
                // On the first step of a repeated pass, the saved iterator replaces the fresh one.
                // Without this the pass would restart from the beginning of the list.
                if((tmpRs != null))
                {
                    rs = tmpRs;
                    tmpRs = null;
                }
                else if(!rs.hasNext())
                {
                    break;
                }
                // Rows that came from the database get their null foreign keys defaulted by
                // populateBean. Cache hits are cloned, so callers never change the shared cached instance.
                if(ifQueryFromDB)
                {
                    obj = populateBean((HiddenUnitMapping)rs.next());
                }
                else
                {
                    
                    obj = ((HiddenUnitMapping)rs.next()).trueCopy();
                }
                // A null row is replaced with an injected empty bean so the filter and oid list
                // never see null.
                if (obj == null)
		        {
		        	obj = GlobalInjectService.getService( HiddenUnitMapping.class );
		        }
		        else
		        {
		        	if (obj.transaction == null)
		        	{
		        		obj.transaction = GlobalInjectService.getService( TransactionManager.class );
		        	}
		        	
		        }
		        

                // With no filter, every row is kept and its oid recorded so the find cache can
                // replay this result later.
                if ( filter == null )
                {
	                al.add(obj);
                    oidList.add(new Long(obj.getOid()));           
	                obj = null;
        		    continue;
                }
	                // let the filter process the data...
	                int nFilter = filter.filter( obj );
	
	                if( nFilter == FILTER_SKIP_CONTINUE )
	                {
	                    continue;
	                }
	                else if( nFilter == FILTER_SKIP_STOP )
	                {
	                    break;
	                }
	
	                // KEEP_STOP adds the bean and records its oid, then ends the scan.
	                if( nFilter == FILTER_KEEP_STOP )
	                {
	                    al.add(obj);
	                    oidList.add(obj.getOid());
	                    break;
	                }
	
	                if( nFilter == FILTER_KEEP_CONTINUE )
	                {
	                    al.add(obj);
                        oidList.add(new Long(obj.getOid()));           
	                    obj = null;
	                }            
            }           
            if (incremantalSelect) 
                incremantalSelect = false;
            
            if (!incremantalSelect)
                break;
        }
        // The oid list is cached only for unfiltered and QueryFilter lookups, the same ones served
        // from the cache above. Results from other filters depend on the filter's side effects and
        // must not be replayed.
        if(dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && (filter == null || filter instanceof QueryFilter))
        {
        	m_lhmFindCache.put(fk, oidList);
        }        
        
        
	    } catch (Exception ex)
	    {
            // Only SQLException and StaleObjectStateException take the rollback path below.
            // Anything else is wrapped and rethrown without marking the transaction.
            if( !( ( ex instanceof SQLException ) || ( ex instanceof StaleObjectStateException )) )
                throw new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex );

            // Rollback is marked only when a transaction is open, meaning the reference count is
            // above zero.
            if (tzm.getRefNO() > 0)
            {
                tzm.setRollbackOnly();
            }
            throw (SQLException)ex;
	    }
	    finally
	    {
	        // Clearing the persistence context after every findAll keeps returned beans detached.
	        // Later changes to them are not tracked until save merges them.
	        tzm.getEntityManager().clear();
	    }
        return al;
    }


    /**
     * @param tzm
     * @param lForeignOid
     * @return a list of objects where all its User foreign keys match this value
     * @throws SQLException if any
     */
    public static List findAllByUserId( TransactionManager tzm, long lForeignOid ) throws SQLException {
        return findAll(tzm,  WHERE_USER_ID, new Long( lForeignOid ));
    }


    /**
     * @param lForeignOid
     * @return a list of objects where all its User foreign keys match this value
     * @throws SQLException if any
     */
    public static List findAllByUserId( long lForeignOid ) throws SQLException {
        return findAll( WHERE_USER_ID, new Long( lForeignOid ));
    }


    /**
     * @param lForeignOid
     * @return a list of objects where all its Unit foreign keys match this value
     * @throws SQLException if any
     */
    public static List findAllByUnitId( TransactionManager tzm, long lForeignOid ) throws SQLException {
        return findAll(tzm,  WHERE_UNIT_ID, new Long( lForeignOid ));
    }


    /**
     * @param lForeignOid
     * @return a list of objects where all its Unit foreign keys match this value
     * @throws SQLException if any
     */
    public static List findAllByUnitId( long lForeignOid ) throws SQLException {
        return findAll( WHERE_UNIT_ID, new Long( lForeignOid ));
    }

    /**
     * @param tzm connection to use for this find operation
     * @param oUnit
     * @return a list of objects using this value as a foreign key object
     * @throws SQLException if any
     */
    public static List findAllByUnit( TransactionManager tzm, Unit oUnit ) throws SQLException {
        return findAll( tzm, WHERE_UNIT_ID, new Object[]{ new Long( oUnit == null ? OID_NULL : oUnit. getOid() )});
    }


    /**
     * @param oUnit
     * @return a list of objects using this value as a foreign key object
     * @throws SQLException if any
     */
    public static List findAllByUnit( Unit oUnit ) throws SQLException {
        return findAll( WHERE_UNIT_ID, new Object[]{ new Long( oUnit == null ? OID_NULL : oUnit. getOid() )});
    }

    /**
     * @param tzm connection to use for this find operation
     * @param oUser
     * @return a list of objects using this value as a foreign key object
     * @throws SQLException if any
     */
    public static List findAllByUser( TransactionManager tzm, User oUser ) throws SQLException {
        return findAll( tzm, WHERE_USER_ID, new Object[]{ new Long( oUser == null ? OID_NULL : oUser. getOid() )});
    }


    /**
     * @param oUser
     * @return a list of objects using this value as a foreign key object
     * @throws SQLException if any
     */
    public static List findAllByUser( User oUser ) throws SQLException {
        return findAll( WHERE_USER_ID, new Object[]{ new Long( oUser == null ? OID_NULL : oUser. getOid() )});
    }


    /**
     * @param tzm connection to use for this find operation
     * @return find one instance of this class
     * @throws SQLException if any
     */
    public static HiddenUnitMapping find(TransactionManager tzm) throws SQLException {
	return find(tzm, null, null, null);
    }


    /**
     * @return find the first record in the table
     * @throws SQLException if any
     */
    public static HiddenUnitMapping find() throws SQLException {
	return find(null, null);
    }


    /**
     * @param szWhere find a record using this where clause
     * @param oVars a Object or an Object with array of arguments to bind to the sql
     * @return find the first record in the table that passes the where clause or null
     * @throws SQLException if any
     */
    public static HiddenUnitMapping find(String szWhere, Object oVars) throws SQLException {
	        try
        {
			return find(tranz, szWhere, oVars);
        }catch (Exception ex)
		{
			if( ex instanceof SQLException )
				throw (SQLException)ex;
			throw new SQLException("Error find( String , Object ): " + ex.getMessage(), ex );
		}

    }


    /**
     * @param tzm connection to use for this find operation.
     * @param szWhere find a record using this where clause
     * @param oVars a Object or an Object with array of arguments to bind to the sql
     * @return find the first record in the table that passes the where clause or null
     * @throws SQLException if any
     */
    public static HiddenUnitMapping find(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {
        return find(tzm, szWhere, oVars, null);        
    }


    /**
     * @param szWhere find a record using this where clause
     * @param oVars a Object or an Object with array of arguments to bind to the sql
     * @param filter allows for pre and post processing of the filter
     * @return find the first record in the table that passes the where clause or null
     * @throws SQLException if any
     */
    public static HiddenUnitMapping find(String szWhere, Object oVars, Filter filter) throws SQLException {
	        try
        {
			return find(tranz, szWhere, oVars, filter);
        }catch (Exception ex)
		{
			if( ex instanceof SQLException )
				throw (SQLException)ex;
			throw new SQLException("Error find( String , Object , Filter ): " + ex.getMessage(), ex );
		}

    }


    /**
     * @param tzm find a record using this DbManager
     * @param szWhere find a record using this where clause
     * @param oVars a Object or an Object with array of arguments to bind to the sql
     * @param filter allows for pre and post processing of the filter
     * @return find the first record in the table that passes the where clause or null
     * @throws SQLException if any
     */
    public static HiddenUnitMapping find(TransactionManager tzm, String szWhere, Object oVars, Filter filter) throws SQLException {

        Query query = null;
    	
		HiddenUnitMapping obj = null;
    	List<Long> oidList = null;
        List<HiddenUnitMapping> lsHiddenUnitMapping = null;
    	
        FindKey fk = new FindKey( szWhere, oVars, filter, FindKey.FindKeyType.Single );
        // Filtered single finds skip the cache entirely, because a filter can reject the cached
        // row.
        if(filter == null && dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
        {
         	oidList = m_lhmFindCache.get( fk );           
            if( oidList != null && !oidList.isEmpty() )
            {
            	Long lOid = oidList.get( 0 );
                // An oid of -1 in the cached list means "no match" and forces a database lookup.
                if( lOid.longValue() != OID_NULL )
                {
                	obj = m_lhmPKCache.get(lOid);
                    if ( obj != null ){
		            Trace.logFine("HiddenUnitMapping:find from FindKey", " ----OID: { " + lOid + " }");

                        obj = obj.trueCopy();
                        if ( obj != null)
		        {
		        	return obj;
	   	        }
	            }	                	
                }
            }
        	else
        	{
        		try
        		{
				// The cache is scanned in memory only below 6000 entries. This threshold is lower
				// than findAll's.
				if(m_lhmPKCache.getSize() < 6000)
        		    {
        			lsHiddenUnitMapping = m_lhmPKCache.query(szWhere, oVars);
        			if(lsHiddenUnitMapping == null || lsHiddenUnitMapping.isEmpty())
        			{
        				lsHiddenUnitMapping = null;
        			}
        			else
        			{
	        			Trace.logFine("HiddenUnitMapping:find from Cache", " ----Cache Record Size: { " + lsHiddenUnitMapping.size() + " }");
        			}
        		    }
        		}
        		catch( Exception ex )
        		{
        			Trace.logError("HiddenUnitMapping.find from cache", ex.getMessage(), ex);
        		}        		
        	}
        }
        
			try
			{
	            if (lsHiddenUnitMapping == null || lsHiddenUnitMapping.isEmpty())
	            {
	                
	                EntityManager em = tzm.getEntityManager();
	                
	                if ( szWhere != null && szWhere.trim().length() != 0 ){
	                    // The map returned contains two parts
	                    // 0 - uptated szWhere
	                    // 1 - new list of Objects filtered from oVars
	                    Map tp = convert( szWhere, oVars);
	                    if ( tp != null ){
	                        szWhere = tp.get(0) + "";
	                        oVars = tp.get(1);
	                    }
	                    
	                    query = em.createQuery("FROM HiddenUnitMapping WHERE " + szWhere);
	                }else{
	                    
	                    query = em.createQuery("FROM HiddenUnitMapping");
	                }
	                
	
	                bindVars(query, oVars);
	
	                query.setHint("org.hibernate.readonly", true);
	            
			    lsHiddenUnitMapping = query.getResultList();
	            }
	
			// The first row the filter does not skip is returned. SKIP_STOP stops the scan and
			// returns null. KEEP_STOP and KEEP_CONTINUE are treated alike.
			for (Iterator it = lsHiddenUnitMapping.iterator(); it.hasNext();)
			{
            	obj = populateBean((HiddenUnitMapping)it.next());
            	if (obj == null)
		        {
		        	obj = GlobalInjectService.getService( HiddenUnitMapping.class );
		        }
		        else
		        {
		        	if (obj.transaction == null)
		        	{
		        		obj.transaction = GlobalInjectService.getService( TransactionManager.class );
		        	}
		        	
		        }
            	if( filter != null )
            	{
					// let the filter process the data...
					int nFilter = filter.filter( obj );
					
					if( nFilter == FILTER_SKIP_CONTINUE )
					{
						continue;
					}
					else if( nFilter == FILTER_SKIP_STOP )
					{
						break;
					}
            	}
	            Long lOid = new Long(obj.getOid());
            	oidList = new ArrayList<Long>( );
	            oidList.add(lOid);
	            // Only unfiltered results are cached, keyed by query and value, as a one-element
	            // oid list.
	            if(dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && filter == null)
	            {
	            	m_lhmFindCache.put(fk, oidList);
            	}
                return obj.trueCopy();            	       		
			}
	            return null;
			} catch (Exception ex)
			{
				throw new SQLException("Error find( TransactionManager , String , Object , Filter ): " + ex.getMessage(), ex );
			}
    }


    /**
     * @param tzm connection to use for this find operation
     * @param lForeignOid
     * @return find the first record in the table that matches this foreign key value
     * @throws SQLException if any
     */
    public static HiddenUnitMapping findByUserId( TransactionManager tzm, long lForeignOid ) throws SQLException {
        return find(tzm,  WHERE_USER_ID, new Long( lForeignOid ));
    }
    

    /**
     * @param lForeignOid
     * @return find the first record in the table that matches this foreign key value
     * @throws SQLException if any
     */
    public static HiddenUnitMapping findByUserId( long lForeignOid ) throws SQLException {
        return find( WHERE_USER_ID, new Long( lForeignOid ));
    }

    /**
     * @param tzm connection to use for this find operation
     * @param lForeignOid
     * @return find the first record in the table that matches this foreign key value
     * @throws SQLException if any
     */
    public static HiddenUnitMapping findByUnitId( TransactionManager tzm, long lForeignOid ) throws SQLException {
        return find(tzm,  WHERE_UNIT_ID, new Long( lForeignOid ));
    }
    

    /**
     * @param lForeignOid
     * @return find the first record in the table that matches this foreign key value
     * @throws SQLException if any
     */
    public static HiddenUnitMapping findByUnitId( long lForeignOid ) throws SQLException {
        return find( WHERE_UNIT_ID, new Long( lForeignOid ));
    }
    
    /**
     * @param tzm connection to use for this find operation
     * @param oUnit
     * @return a single instance of this class using this value as a foreign key object
     * @throws SQLException if any
     */
    public static HiddenUnitMapping findByUnit( TransactionManager tzm, Unit oUnit ) throws SQLException {
        return find( tzm, WHERE_UNIT_ID, new Object[]{ new Long( oUnit == null ? OID_NULL : oUnit. getOid() )});
    }


    /**
     * @param oUnit
     * @return a single instance of this class using this value as a foreign key object
     * @throws SQLException if any
     */
    public static HiddenUnitMapping findByUnit( Unit oUnit ) throws SQLException {
        return find( WHERE_UNIT_ID, new Object[]{ new Long( oUnit == null ? OID_NULL : oUnit. getOid() )});
    }

    /**
     * @param tzm connection to use for this find operation
     * @param oUser
     * @return a single instance of this class using this value as a foreign key object
     * @throws SQLException if any
     */
    public static HiddenUnitMapping findByUser( TransactionManager tzm, User oUser ) throws SQLException {
        return find( tzm, WHERE_USER_ID, new Object[]{ new Long( oUser == null ? OID_NULL : oUser. getOid() )});
    }


    /**
     * @param oUser
     * @return a single instance of this class using this value as a foreign key object
     * @throws SQLException if any
     */
    public static HiddenUnitMapping findByUser( User oUser ) throws SQLException {
        return find( WHERE_USER_ID, new Object[]{ new Long( oUser == null ? OID_NULL : oUser. getOid() )});
    }


    /**
     * @param tzm connection to use for this operation
     * @return a count of all records in the table
     */
    public static int count(TransactionManager tzm) throws SQLException {
	return count(tzm, null, null);
    }


    /**
     * @return a count of all records in the table
     */
    public static int count() throws SQLException {
	return count(null, null);
    }


    /**
     * @param szWhere where clause
     * @param oVars a Object or an Object with array of arguments to bind to the sql
     * @return a count of all records in the table that pass the where clause
     */
    public static int count(String szWhere, Object oVars) throws SQLException {
	return count(tranz, szWhere, oVars);
    }


    /**
     * @param tzm
     * @param szWhere where clause
     * @param oVars a Object or an Object with array of arguments to bind to the sql
     * @return a count of all records in the table that pass the where clause
     */
    public static int count(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {


        Query query = null;
        List queryResult = null;
        List<Long> oidList = null;
        List<HiddenUnitMapping> lsHiddenUnitMapping = null;
        int recordCount=0;
        
        FindKey fk = new FindKey( szWhere, oVars, null, FindKey.FindKeyType.Multiple );

        if(dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
        {
        	FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
        	// A clean cached findAll result for the same where clause gives the count with no
        	// query. An empty cached list is not trusted and falls through.
        	if(ofk != null && !ofk.isMultiFindKeyDirty())
        	{
	         	oidList = m_lhmFindCache.get( ofk );           
	            if( oidList == null || oidList.isEmpty() )
	            {
	                oidList = null;
	            }
	            else
	            {
		            Trace.logFine("HiddenUnitMapping:count from FindKey", " ----Cache Record Size: { " + oidList.size() + " }");
			    return oidList.size();
	            }
        	}
        	else if(m_lhmPKCache.getSize() < 6000)
        	{
        		try
        		{
	                lsHiddenUnitMapping = m_lhmPKCache.query(szWhere, oVars);
	                if(lsHiddenUnitMapping == null || lsHiddenUnitMapping.isEmpty())
	                {
	                     lsHiddenUnitMapping = null;
	                }
	                else
	                {
		                oidList = new ArrayList<Long>( 100 );
	                    for (HiddenUnitMapping item : lsHiddenUnitMapping) 
	                    {
	                        oidList.add(new Long(item.getOid()));           
	                    }
		            // A count served from a cache scan also stores the matching oids, so later
		            // findAll and count calls with the same key hit the find cache.
		            m_lhmFindCache.put(fk, oidList);
		            Trace.logFine("HiddenUnitMapping:count from Cache", " ----Cache Record Size: { " + oidList.size() + " }");
	                    return lsHiddenUnitMapping.size();
	                }
        		}
        		catch( Exception ex )
        		{
        			Trace.logError("HiddenUnitMapping.:count from cache", ex.getMessage(), ex);
        		}
        	}
        }

	        try
        {
			EntityManager em = tzm.getEntityManager();
			
	        if ( szWhere != null && szWhere.trim().length() != 0 ){
	            // The map returned contains two parts
	            // 0 - uptated szWhere
	            // 1 - new list of Objects filtered from oVars
	            Map tp = convert( szWhere, oVars);
	            if ( tp != null ){
	                szWhere = tp.get(0) + "";
	                oVars = tp.get(1);
	            }
	            
	
                query = em.createQuery("SELECT COUNT(*) FROM HiddenUnitMapping WHERE " + szWhere);
	            
	        }else{	            
	
                query = em.createQuery("SELECT COUNT(*) FROM HiddenUnitMapping");
	            
	        }
	        
	
	        bindVars(query, oVars);
	
	        query.setHint("org.hibernate.readonly", true);
	        
	        queryResult = query.getResultList();
	        if ( queryResult != null && queryResult.isEmpty() == false )
	            recordCount = Integer.parseInt(queryResult.get(0).toString());

        }catch( Exception ex ){
            if( !( ( ex instanceof SQLException ) || ( ex instanceof StaleObjectStateException )) )
                throw new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex );

            if ( tzm.getRefNO() > 0 )
                tzm.setRollbackOnly();
            throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
        }
            
        return recordCount;
    }



    /**
     * @param tzm connection to use for this count operation
     * @param lForeignOid
     * @return a count of all records in the table using this as a foreign key
     */
    public static int countByUserId( TransactionManager tzm, long lForeignOid ) throws SQLException {
        return count(tzm,  WHERE_USER_ID, new Long( lForeignOid ));
    }


    /**
     * @param lForeignOid
     * @return a count of all records in the table using this as a foreign key
     */
    public static int countByUserId( long lForeignOid ) throws SQLException {
        return count( WHERE_USER_ID, new Long( lForeignOid ));
    }


    /**
     * @param tzm connection to use for this count operation
     * @param lForeignOid
     * @return a count of all records in the table using this as a foreign key
     */
    public static int countByUnitId( TransactionManager tzm, long lForeignOid ) throws SQLException {
        return count(tzm,  WHERE_UNIT_ID, new Long( lForeignOid ));
    }


    /**
     * @param lForeignOid
     * @return a count of all records in the table using this as a foreign key
     */
    public static int countByUnitId( long lForeignOid ) throws SQLException {
        return count( WHERE_UNIT_ID, new Long( lForeignOid ));
    }

    /**
     * @param tzm connection to use for this count operation
     * @param oUnit
     * @return a count of all records in the table using this foreign key object
     */
    public static int countByUnit( TransactionManager tzm, Unit oUnit ) throws SQLException {
        return count( tzm, WHERE_UNIT_ID, new Object[]{ new Long( oUnit == null ? OID_NULL : oUnit. getOid() )});
    }


    /**
     * @param oUnit
     * @return a count of all records in the table using this foreign key object
     */
    public static int countByUnit( Unit oUnit ) throws SQLException {
        return count( WHERE_UNIT_ID, new Object[]{ new Long( oUnit == null ? OID_NULL : oUnit. getOid() )});
    }

    /**
     * @param tzm connection to use for this count operation
     * @param oUser
     * @return a count of all records in the table using this foreign key object
     */
    public static int countByUser( TransactionManager tzm, User oUser ) throws SQLException {
        return count( tzm, WHERE_USER_ID, new Object[]{ new Long( oUser == null ? OID_NULL : oUser. getOid() )});
    }


    /**
     * @param oUser
     * @return a count of all records in the table using this foreign key object
     */
    public static int countByUser( User oUser ) throws SQLException {
        return count( WHERE_USER_ID, new Object[]{ new Long( oUser == null ? OID_NULL : oUser. getOid() )});
    }


    /* #############################################################################################
    * start of static delete methods...
    * ##########################################*/


    /**
     * delete a record from the database using the oid
     * @param lOid
     * @return 1 if record is deleted successfully, otherwise 0.
     */
    public static int delete(long lOid) throws SQLException {
        try{
            tranz.begin();
            return delete(tranz, lOid);
        } catch (Exception ex){
			tranz.setRollbackOnly();
			if( ex instanceof SQLException )
				throw (SQLException)ex;
			throw new SQLException("Error delete OID: { " + lOid + " } " + ex.getMessage(), ex );
		} finally{
			tranz.end();
		}

    }

    /**
     * delete a record from the database using the oid
     * @param tzm connection to use for this delete operation. Can't be null.
     * @param lOid
     * @return number of rows deleted (1 or 0).
     */
    public static int delete(TransactionManager tzm, long lOid) throws SQLException{
        HiddenUnitMapping dbBean = find(tzm, lOid);
        if(dbBean != null){
            return dbBean.delete(tzm);
        }else{
            return 0;
        }
    }

    /**
     * delete all records from the database using the where clause
     * @param szWhere find all records using this where clause
     * @param oVars a Object or an Object with array of arguments to bind to the sql
     * @return number of rows deleted.
     */
    public static int deleteAll(String szWhere, Object oVars) throws SQLException  {
	        try
        {
            tranz.begin();
            return deleteAll(tranz, szWhere, oVars);
        }catch (Exception ex)
		{
			tranz.setRollbackOnly();
			if( ex instanceof SQLException )
				throw (SQLException)ex;
			throw new SQLException("Error deleteAll:: " + ex.getMessage(), ex );
		}finally {
			tranz.end();
		}

    }


    /**
     * delete all records from the database using the where clause
     * @param tzm connection to use for this delete operation. Can't be null.
     * @param szWhere find all records using this where clause
     * @param oVars a Object or an Object with array of arguments to bind to the sql
     * @return number of rows deleted.
     */
    public static int deleteAll(TransactionManager tzm, String szWhere, Object oVars) throws SQLException  {
        // deleteAll works through findAll with a filter that deletes each row and skips it.
        // Nothing is returned, and df.getCount() is the total.
        DeletionFilter df = new DeletionFilter(tzm);
        // retry the whole pass while the database reports state ZZF19
        while(true)
        {
            try
            {
                findAll(tzm, szWhere, oVars, df);
    	    		break;
    	    	}
                catch(SQLException sqle)
                {
                    // SQL state ZZF19 outside an open transaction restarts the pass with the same
                    // DeletionFilter. Rows deleted
                    // before the failure stay counted, and the rescan finds only what is left.
                    if(!"ZZF19".equals(sqle.getSQLState()) || tzm.getRefNO() > 0)
                    {
                        throw sqle;
                    }
    	    	}
        }
        return df.getCount();

    }

    /**
     * delete all records from the database using the where clause
     * @param tzm connection to use for this delete operation. Can't be null.
     * @return number of rows deleted.
     */
    public static int deleteAll(TransactionManager tzm) throws SQLException  {
        return deleteAll(tzm, null, null);
    }

    /**
     * delete all records from the database using the where clause
     * @return number of rows deleted.
     */
    public static int deleteAll() throws SQLException  {
        return deleteAll(null, null);
    }

    /**
     * delete all records from the database using this value as a foreign key
     * @param tzm connection to use for this delete operation
     * @param lForeignOid
     * @return number of rows deleted.
     */
    public static int deleteAllByUserId( TransactionManager tzm, long lForeignOid ) throws SQLException  {
        return deleteAll(tzm,  WHERE_USER_ID, new Long( lForeignOid ));
    }
    

    /**
     * delete all records from the database using this value as a foreign key
     * @param lForeignOid
     * @return number of rows deleted.
     */
    public static int deleteAllByUserId( long lForeignOid ) throws SQLException  {
        return deleteAll( WHERE_USER_ID, new Long( lForeignOid ));
    }


    /**
     * delete all records from the database using this value as a foreign key
     * @param tzm connection to use for this delete operation
     * @param lForeignOid
     * @return number of rows deleted.
     */
    public static int deleteAllByUnitId( TransactionManager tzm, long lForeignOid ) throws SQLException  {
        return deleteAll(tzm,  WHERE_UNIT_ID, new Long( lForeignOid ));
    }
    

    /**
     * delete all records from the database using this value as a foreign key
     * @param lForeignOid
     * @return number of rows deleted.
     */
    public static int deleteAllByUnitId( long lForeignOid ) throws SQLException  {
        return deleteAll( WHERE_UNIT_ID, new Long( lForeignOid ));
    }

    /**
     * delete all records from the database using this value as a foreign key
     * @param tzm connection to use for this delete operation
     * @param oUnit
     * @return number of rows deleted.
     */
    public static int deleteAllByUnit( TransactionManager tzm, Unit oUnit ) throws SQLException  {
        return deleteAll( tzm, WHERE_UNIT_ID, new Object[]{ new Long( oUnit == null ? OID_NULL : oUnit. getOid() )});
    }


    /**
     * delete all records from the database using this value as a foreign key
     * @param oUnit
     * @return number of rows deleted.
     */
    public static int deleteAllByUnit( Unit oUnit ) throws SQLException  {
        return deleteAll( WHERE_UNIT_ID, new Object[]{ new Long( oUnit == null ? OID_NULL : oUnit. getOid() )});
    }

    /**
     * delete all records from the database using this value as a foreign key
     * @param tzm connection to use for this delete operation
     * @param oUser
     * @return number of rows deleted.
     */
    public static int deleteAllByUser( TransactionManager tzm, User oUser ) throws SQLException  {
        return deleteAll( tzm, WHERE_USER_ID, new Object[]{ new Long( oUser == null ? OID_NULL : oUser. getOid() )});
    }


    /**
     * delete all records from the database using this value as a foreign key
     * @param oUser
     * @return number of rows deleted.
     */
    public static int deleteAllByUser( User oUser ) throws SQLException  {
        return deleteAll( WHERE_USER_ID, new Object[]{ new Long( oUser == null ? OID_NULL : oUser. getOid() )});
    }
    
    /**
     * Keeps both caches in step with one insert, update or delete, then invalidates the reverse
     * foreign key caches of User and Unit and notifies listeners. The caches are touched only
     * while the event state is Initialized or PerformReload.
     */
    public static void invalidate( CRUDEventType szEvent, DbBean modelBean) {
        HiddenUnitMapping mHiddenUnitMappingbean = ((HiddenUnitMapping)modelBean);
        HiddenUnitMapping oldCachedBean = null;
    	// The bean is dereferenced here before the null check below, so a null modelBean fails
    	// with a NullPointerException at this line.
    	if (mHiddenUnitMappingbean.transaction == null)
    	{
    		mHiddenUnitMappingbean.transaction = GlobalInjectService.getService( TransactionManager.class );
    	}

        switch(dbEvent){
            case PerformReload:
            case Initialized:
                if(mHiddenUnitMappingbean != null){
                    long lOid = mHiddenUnitMappingbean.getOid();
                    if(lOid != OID_NULL){
                        switch (szEvent) {
                            case INSERT:
                                m_lhmPKCache.put(lOid, mHiddenUnitMappingbean);
                                m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);               	
                                break;
                            // Remove-then-put replaces the stored instance, so later lookups see
                            // the updated object.
                            case UPDATE:
                                oldCachedBean = m_lhmPKCache.get(lOid);
            	                m_lhmPKCache.remove(lOid);
                                m_lhmPKCache.put(lOid, mHiddenUnitMappingbean);
                                m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                                break;
                            // Find keys are notified before the bean leaves the PK cache, so
                            // listeners can still read the deleted bean's fields.
                            case DELETE:
                                m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                                m_lhmPKCache.remove(lOid);
                                break;
                            default:
                        }
                    }
                }
                break;
                default:
                    break;
            }

    	long bdOid = 0;
    	long bdOldUserHiddenUnitMappingOid = 0;
    	long bdNewUserHiddenUnitMappingOid = 0;
    	long bdOldUnitHiddenUnitMappingOid = 0;
    	long bdNewUnitHiddenUnitMappingOid = 0;
		
		bdOid = mHiddenUnitMappingbean.getOid();
		Long l = new Long( bdOid );
		   
		Trace.logFine("HiddenUnitMapping:invalidate", "Model Events {" + szEvent.name() + "} , OID {" + l + "}, Cache Size {" + m_lhmPKCache.getSize() + "}"); 

		// Reflect other model beans that are invalidated by this event.
		
		HiddenUnitMapping cachedBean = null;    		
		
		cachedBean = oldCachedBean;
		bdOldUserHiddenUnitMappingOid = (cachedBean == null)? mHiddenUnitMappingbean.getUserId() : cachedBean.getUserId();
		bdNewUserHiddenUnitMappingOid = mHiddenUnitMappingbean.getUserId();
		bdOldUnitHiddenUnitMappingOid = (cachedBean == null)? mHiddenUnitMappingbean.getUnitId() : cachedBean.getUnitId();
		bdNewUnitHiddenUnitMappingOid = mHiddenUnitMappingbean.getUnitId();

        User.invalidateCachedRFKHiddenUnitMapping(bdOldUserHiddenUnitMappingOid);
        if(bdOldUserHiddenUnitMappingOid != bdNewUserHiddenUnitMappingOid)
        {
        	User.invalidateCachedRFKHiddenUnitMapping(bdNewUserHiddenUnitMappingOid);
        }
        Unit.invalidateCachedRFKHiddenUnitMapping(bdOldUnitHiddenUnitMappingOid);
        if(bdOldUnitHiddenUnitMappingOid != bdNewUnitHiddenUnitMappingOid)
        {
        	Unit.invalidateCachedRFKHiddenUnitMapping(bdNewUnitHiddenUnitMappingOid);
        }
        
        ModelEventPropogater.propogate( m_alListeners, HiddenUnitMapping.class, bdOid, szEvent.name() );


    }

    public static interface Filter extends BaseFilter
    {
        /**
         * looking through the usual keep stop, skip stop over-my way for the class
         * @param bean in a while loop you decide if you want to process the next bean... or not
         * @return FILTER_KEEP_CONTINUE, FILTER_KEEP_STOP, FILTER_SKIP_CONTINUE, FILTER_SKIP_STOP; see above constants for definitions
         */
        public int filter(HiddenUnitMapping bean) throws SQLException;
    }

    //
    // private helper methods
    //
    
    private static void bindVars(Query qy, Object oVars) throws SQLException 
    {

        if(oVars == null) {
            return;
        }
        Object aoVars[];

        if(oVars instanceof Object[]) {
            aoVars = (Object[])oVars;
        }
        else {
            aoVars = new Object[] { oVars };
        }

        for(int nIdx=0; nIdx < aoVars.length; nIdx++)
        {
            Object object = aoVars[nIdx];
            if(object == null) {
                // A null value is bound as the int 12, not as SQL NULL. After convert these nulls
                // have already been removed from the where clause.
                qy.setParameter(nIdx+1, 12);
            }
            else if(object instanceof java.lang.Long) {
                qy.setParameter(nIdx+1, ((Long)object).longValue());
            }
            else if(object instanceof java.lang.Integer) {
                qy.setParameter(nIdx+1, ((Integer)object).intValue());
            }
            else if(object instanceof java.lang.Float) {
                qy.setParameter(nIdx+1, ((Float)object).floatValue());
            }
            else if(object instanceof java.lang.Double) {
                qy.setParameter(nIdx+1, ((Double)object).doubleValue());
            }
            else if(object instanceof java.lang.Byte) {
                qy.setParameter(nIdx+1, ((Byte)object).byteValue());
            }
            else if(object instanceof java.lang.Short) {
                qy.setParameter(nIdx+1, ((Short)object).shortValue());
            }
            else if(object instanceof java.lang.Boolean) {
                // Booleans are bound as one byte, with true as 0x00 and false as 0xFF, the reverse
                // of the usual zero-is-false convention. Columns compared this way must store the
                // same encoding.
                qy.setParameter(nIdx+1, ((Boolean)object).booleanValue() ? BYTE_TRUE : BYTE_FALSE);
            }
            else if(object instanceof java.math.BigDecimal) {
                qy.setParameter(nIdx+1, (BigDecimal)object);
            }
            else if(object instanceof byte[]) {
                qy.setParameter(nIdx+1, (byte[])object);
            }
            else if(object instanceof java.util.Date)
            {
                // Dates are bound as epoch milliseconds, matching how m_lLastModified is stored as
                // a long.
                qy.setParameter(nIdx+1, ((java.util.Date)object).getTime());
            }
            else if(object instanceof DbBean) {
                // A model bean argument is bound by its oid, so beans can be passed directly as
                // foreign key values.
                qy.setParameter(nIdx+1, ((DbBean)object).getOid());
            }
            else {
                // Any type not listed above is bound by its string form.
                qy.setParameter(nIdx+1, object.toString());
            }
        }
    }
    
    private static Map convert( String sWhere, Object oVars ){

        if(oVars == null) {
            return null;
        }
        // Each '?' becomes "?/" so that splitting on '/' gives one piece per bind marker. For
        // example, "a = ? AND b = ?" splits into "a = ?", " AND b = ?" and an empty tail. This
        // assumes the where clause holds no other '/' characters.
        sWhere = sWhere.replace("?","?/");
        Object aoVars[];

        if(oVars instanceof Object[]) {
            aoVars = (Object[])oVars;
        }
        else {
            aoVars = new Object[] { oVars };
        }
        Map tp = new HashMap();
        int j = 0;
        String strWhere = "";
        String sqlPart = "  ";
        String lastStr = "";
        // When the piece count differs from the variable count, the piece after the last bound
        // marker is the trailing SQL and is appended after the loop. With one marker and text
        // after it, there are two pieces and one variable, so piece 1 is the tail.
        if ( (sWhere.split("/")).length != aoVars.length )
            lastStr = sWhere.split("/")[(aoVars.length)];
        for(int nIdx=0; nIdx < aoVars.length; nIdx++)
        {
            Object object = aoVars[nIdx];
            strWhere = sWhere.split("/")[nIdx];
            if(object == null) {
                // A null value turns "= ?" into "is null" and binds nothing, so later markers are
                // renumbered. This only matches when written exactly as "= ?" with a single space.
                sqlPart += strWhere.replace( "= ?", " is null " );
            }
            else {
                // Appends the marker's ordinal, so "?" becomes "?1", "?2" and so on, counting only
                // non-null values. This gives the JPA positional form that bindVars fills from
                // index 1.
                sqlPart += strWhere + (j+1) + " ";
                tp.put(j,object);
                j++;
            }
        }

        // Rebuilds the variable array from the non-null values only, in order, so its positions
        // line up with the renumbered markers.
        aoVars = new Object[tp.size()];
        for(int k=0; k < tp.size(); k++)
        {
            aoVars[k] = tp.get(k);
        }
        Map returnObj = new HashMap();
        returnObj.put(0,sqlPart + lastStr );
        returnObj.put(1, aoVars );
        return returnObj;
    }

    protected void generateBean(AbstractHiddenUnitMapping objBean, Object[] row) throws SQLException {
        
        // The row is read from index 1 onward. Index 0 is not used for these fields, and null
        // foreign key columns become -1.
        m_lOid = Long.parseLong(row[1].toString());
        m_lUserId = null == row[2] ? OID_NULL : Long.parseLong(row[2].toString());
        m_lUnitId = null == row[3] ? OID_NULL : Long.parseLong(row[3].toString());
    }


    protected static HiddenUnitMapping populateBean( HiddenUnitMapping tb )
    {
    	Field fieldBeanProperty = null;
    	
    	if ( null == tb )
    		return null;
    	
    	try
    	{
		    // JPA may leave the boxed foreign keys null for rows with empty columns. Defaulting
		    // them to -1 stops the unboxing getters from throwing.
		    fieldBeanProperty = AbstractHiddenUnitMapping.class.getDeclaredField( "m_lUserId" );
		    fieldBeanProperty.setAccessible( true );
		    if ( null == fieldBeanProperty.get( tb ) )
    		{
				Long l =  OID_NULL;
				fieldBeanProperty.set( tb, l );
    		}
			fieldBeanProperty = AbstractHiddenUnitMapping.class.getDeclaredField( "m_lUnitId" );
			fieldBeanProperty.setAccessible( true );
			if ( null == fieldBeanProperty.get( tb ) )
			{
				Long l =  OID_NULL;
				fieldBeanProperty.set( tb, l );
			}
    	}
    	catch( NoSuchFieldException nsfe ){
			Trace.logError( "HiddenUnitMapping.populateBean", "Field name invalid, " + nsfe.getMessage(), nsfe );
		} catch( IllegalAccessException iae ){
			Trace.logError( "HiddenUnitMapping.populateBean", "Access issue, " + iae.getMessage(), iae );
		}
    	
    	return tb;
    }

    /**
     * return a Clone of the object
     */
    @Override
    public HiddenUnitMapping trueCopy() {
    	try {
	        AbstractHiddenUnitMapping dbBean = (AbstractHiddenUnitMapping) this.clone();
	        return (HiddenUnitMapping)dbBean;
    	}
    	catch(CloneNotSupportedException cnse){
    		// If cloning is not supported, the result is null. copy passes that null on, and find
    		// would throw.
    		return null;
    	}
    }

    /**
     * add a listener to whenever this object model is changed
     * @param ml
     */
    public static void addModelListener(ModelListener ml)
    {
		synchronized(m_alListeners)
		{
            if ((ml != null) && !m_alListeners.contains(ml)) {
                m_alListeners.add(ml);
            }
        }
    }

    /**
     * remove a listener to whenever this object model is changed
     * @param ml
     */
    public static void removeModelListener(ModelListener ml)
    {
		synchronized(m_alListeners)
		{
            m_alListeners.remove(ml);
        }
    } 
    
    
    @Override
    public String toString() 
    {
        return "HiddenUnitMapping[" + m_lOid + "]";
    }


    /**
     * report the oid as the hashcode, or the normal hashcode if it hasn't been saved yet
     * @return the hashcode represented by the OID, if no oid, return the normal hashcode
     */
    @Override
    public int hashCode() {

        // Unsaved beans use identity hashing. Saved beans hash on the oid truncated to an int.
        if( m_lOid == OID_NULL )
            return super.hashCode();
        return (int)m_lOid;
    }



    /**
     * see if these objects are the same
     * @param object
     * @return true/false
     */
    @Override
    public boolean equals(Object object){

        if(object == null || !( object instanceof AbstractHiddenUnitMapping))
            return false;

        long lOid = ((AbstractHiddenUnitMapping)object).m_lOid;

        // Two unsaved beans are never equal, even to each other's copies, because equality needs a
        // real oid.
        return object == this || lOid == m_lOid && lOid != OID_NULL;
    }

    public static abstract class QueryFilter implements Filter
    {
        private int firstResult;
        private int maxResult;

        @Override
        public int hashCode()
        {
            // Two QueryFilters are equal when they are of the same class and paging values and run
            // for the same thread user. Filters used as find keys therefore share cache entries
            // only then.
            return getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;
        }

        @Override
        public boolean equals(Object obj)
        {
            return obj != null && getClass() == obj.getClass() && this.hashCode() == obj.hashCode()
                    && firstResult == ((QueryFilter) obj).firstResult && maxResult == ((QueryFilter) obj).maxResult;
        }

        public int getFirstResult()
		{
			return firstResult;
		}

		public void setFirstResult(int firstResult)
		{
			this.firstResult = firstResult;
		}

		public int getMaxResult()
		{
			return maxResult;
		}

		public void setMaxResult(int maxResult)
		{
			this.maxResult = maxResult;
		}
	}

    private static class DeletionFilter implements Filter
    {
        private TransactionManager m_conn;
        private int m_nCnt;
        private DeletionFilter(TransactionManager conn)
        {
            m_conn = conn;
        }
        @Override
        public int filter(HiddenUnitMapping bean) throws SQLException
        {
            // Each bean is deleted in the caller's transaction, one row at a time, so entity
            // listeners and cache removal run for every row.
            bean.delete(m_conn);
            m_nCnt++;
            return FILTER_SKIP_CONTINUE;
        }
        public int getCount()
        {
            return m_nCnt;
        }

    }

    // load data from DB to cache.
    public static void loadData(DBEventType event){
        try{
            // The PK cache is emptied before reloading, but the find cache is not. Cached oid
            // lists may still point at rows that no longer exist.
            m_lhmPKCache.clear();
            int resultSize = 0;
            List<HiddenUnitMapping> listElement = findAll();
            if(listElement == null || listElement.isEmpty()){

            }
            else{
                resultSize = listElement.size();
                switch(event){
                    case PerformReload:
                                    // A reload goes through invalidate for each row, so find keys
                                    // and dependent caches are updated. Initialisation does a bulk
                                    // put that skips all of that.
                                    for (HiddenUnitMapping item : listElement) 
                        {
                                        try
                                        {
                                            invalidate(CRUDEventType.INSERT, item);
                                        }
                                        catch( Exception ex )
                                        {
                                            Trace.logError("HiddenUnitMapping.loadData", "Invalidate Element", ex);
                                        }
                        }
                    break;
                case PerformInitialize:
                    {
                        m_lhmPKCache.putValues(listElement);
                    }
                    break;
                default:
                }            
            }
            Trace.logInfo("HiddenUnitMapping.loadData", "Records in DB { " + resultSize + " }, Records in cache { " + m_lhmPKCache.getSize() + " }");
        } catch (SQLException e) {
            Trace.logError("HiddenUnitMapping", "Can not load data! " + e);
        }
    }
    
    public static void cleanUpCache()
    {
        m_lhmPKCache.clear();
        m_lhmFindCache.clear();
    }

    
	  @Override
	  public Class<? extends DbBean> getDomainClass()
	  {
	    return AbstractHiddenUnitMapping.class;
	  }
	  
	@Override
	public TransactionManager getTransaction()
{
return tranz;
}


  public static void fireDBChangeEvent(DBEventType eventName)
  {
	// Writing the event state also switches both caches together. Disabled during pre-snapshot or
	// pre-incremental loads, they come back on afterwards and once initialised.
	dbEvent = eventName;
    switch(dbEvent){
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

        default:
        break;
    }
  }
  public static boolean isHiddenUnitMappingInCache( long lOid )
  {
	  return m_lhmPKCache.get(lOid) != null;
  }

  public static boolean isPKCacheEnabled()
  {
	  return !m_lhmPKCache.isDisabled();
  }
	
  
}
