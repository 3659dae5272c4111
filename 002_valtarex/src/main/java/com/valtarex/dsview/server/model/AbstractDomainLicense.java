/*
 * Maps rows of a domain-license table to an abstract JPA entity that holds an oid, a domain id, a
 * type and a license count, and offers static find, findAll, count and delete operations over
 * those rows. Reads go first to two static caches and fall back to a read-only database query when
 * the caches are off, empty or miss: a primary-key cache of beans, and a find cache that maps
 * query keys to oid lists. Where fragments use "?" placeholders; convert rewrites them into
 * numbered parameters and drops null values, then bindVars binds what remains. invalidate keeps
 * both caches in step with insert, update and delete events and then notifies listeners.
 * fireDBChangeEvent sets the shared dbEvent state, which decides whether the caches are used at
 * all.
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
 * The class is abstract, and the finders query and return the DomainLicense entity; the string
 * discriminator column tells the stored rows apart by entity type.
 */
@Entity
@EntityListeners( ModelBeanJPAListener.class )
@Table( name = "AVOCENTDATABASE.Domain_Licenses" )
@DiscriminatorColumn( name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20 )
@DiscriminatorValue( "AbstractDomainLicense" )
public abstract class AbstractDomainLicense extends BaseModelBean
{
	/**
	 * Registers the class with the shared ModelEventManager once, when the class is first
	 * initialized.
	 */
	static
	{
		ModelEventManager eventManager = ModelEventManager.getInstance();
		eventManager.addModelListener( AbstractDomainLicense.class );
	}

	/**
	 * Static manager used by every static overload that takes no TransactionManager argument, and
	 * returned by getTransaction.
	 */
	@Inject
	protected static TransactionManager tranz;

	/**
	 * Per-instance manager used by the no-argument save and delete. It is transient, so it is
	 * never stored, and the finders fill it from GlobalInjectService when a loaded bean arrives
	 * without one.
	 */
	@Inject
	@Transient
	protected TransactionManager transaction;

	/**
	 * Marks a bean that has no row yet and matches the generator's unsaved-value of -1, so save
	 * persists a bean whose oid equals it and merges any other.
	 */
	public static final long OID_NULL = -1L;

	/**
	 * bindVars binds Boolean query values as one of these two bytes: true as 0 and false as -1.
	 */
	private static final byte BYTE_TRUE = (byte) 0;
	private static final byte BYTE_FALSE = (byte) -1;

	/**
	 * Raw list of ModelListener objects; addModelListener and removeModelListener lock on it, and
	 * invalidate hands it to ModelEventPropogater.
	 */
	private static final ArrayList m_alListeners = new ArrayList();
    private static final boolean POOL_BEANS;
    public static final String SQL_LASTMODIFIED = "m_lLastModified";
    public static final String SQL_OID = "oid";
    public static final String SQL_DOMAINID = "m_lDomainId";
    public static final String SQL_TYPE = "m_nType";
    public static final String SQL_LICENSES = "m_nLicenses";

    /**
     * Where fragments for the finders, each with one positional "?". They are joined with " AND "
     * to build compound conditions, as the ByDomainAndType helpers do, and need one value per "?".
     */
    public static final String WHERE_LASTMODIFIED_AFTER = "m_lLastModified > ?";
    public static final String WHERE_LASTMODIFIED_BEFORE = "m_lLastModified < ?";
    public static final String WHERE_LASTMODIFIED = "m_lLastModified = ?";
    public static final String WHERE_OID = "m_lOid = ?";
    public static final String WHERE_DOMAIN_ID = "m_lDomainId = ?";
    public static final String WHERE_TYPE_LESS_THAN = "m_nType < ?";
    public static final String WHERE_TYPE_GREATER_THAN = "m_nType > ?";
    public static final String WHERE_TYPE = "m_nType = ?";
    public static final String WHERE_LICENSES_LESS_THAN = "m_nLicenses < ?";
    public static final String WHERE_LICENSES_GREATER_THAN = "m_nLicenses > ?";
    public static final String WHERE_LICENSES = "m_nLicenses = ?";
    
	/**
	 * POOL_BEANS ends up true only when every field declared directly on DomainLicense is static;
	 * a single instance field makes it false. getDeclaredFields covers only DomainLicense itself,
	 * so fields inherited from this class are not examined.
	 */
	static
	{
		boolean bPool = true;
		Field[] f = DomainLicense.class.getDeclaredFields();
		for( int x = 0; x < f.length; ++x )
		{
			if( !Modifier.isStatic( f[x].getModifiers() ) )
			{
				bPool = false;
			}
		}
		POOL_BEANS = bPool;
	}

	/**
	 * Primary key taken from the named sequence generator. It starts at OID_NULL, which the
	 * generator treats as the unsaved value.
	 */
	@Id
	@GeneratedValue( generator = "dsviewSequenceGenerator" )
	@GenericGenerator
	   (name = "dsviewSequenceGenerator", strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator", parameters = {
	                @Parameter(name = "sequence", value = "AVOCENTDATABASE.oid_seq"),
	                @Parameter(name = "unsaved-value", value = "-1")})
	@Column( name = "oid" )
    protected long m_lOid = OID_NULL;

	/**
	 * Stored as epoch milliseconds; it is set when the bean is constructed and set again on each
	 * update through save.
	 */
	@Column( name = "timestamp" )
    protected long m_lLastModified = System.currentTimeMillis();

	/**
	 * The mapped columns use boxed types so that a database null can be loaded; populateBean later
	 * replaces such nulls with -1 before the getters unbox them.
	 */
	@Column( name = "domain_id" )
    protected Long m_lDomainId = (long)-1;

	@Column( name = "type" )
    protected Integer m_nType = -1;

	@Column( name = "licenses" )
    protected Integer m_nLicenses = -1;

    /**
     * The primary-key cache maps an oid to its bean, and the find cache maps a FindKey to the oids
     * that query returned. Both are static, so every instance and thread shares them, and
     * fireDBChangeEvent, loadData, invalidate, delete and cleanUpCache all change them.
     */
    private static DSViewLinkedCacheV2<Long, DomainLicense> m_lhmPKCache = new DSViewLinkedCacheV2<>( "DomainLicense", CacheManager.getInstance() );
    private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache = new DSViewLinkedCacheFindKey<>( "DomainLicense.FindKey", CacheManager.getInstance() );

	@Override
    public long getOid()
	{
		return m_lOid;
	}

	/**
	 * Any value is accepted; setting OID_NULL makes the next save treat the bean as new.
	 */
	public void setOid(long lOid)
	{
		this.m_lOid = lOid;
	}
	
	/**
	 * Builds a new Date from the stored milliseconds on each call.
	 */
	public Date getLastModified()
	{
		return new Date( m_lLastModified );
	}

	/**
	 * Unboxes m_lDomainId, so it relies on the default or on populateBean having replaced a loaded
	 * null.
	 */
	public long getDomainId()
	{
		return m_lDomainId;
	}

	/**
	 * OID_NULL is rejected because save refuses a bean whose domain id is OID_NULL; no other value
	 * is checked against the Domain table.
	 */
	public void setDomainId( long lDomainId )
	{
		if( lDomainId == OID_NULL )
		{
			throw new IllegalArgumentException( "DomainId cannot be OID_NULL.");
		}

		m_lDomainId = lDomainId;
	}
	
	public int getType()
	{
		return m_nType;
	}

	/**
	 * No range check is made; -1 is also the value that stands in for a null column after loading.
	 */
	public void setType( int nType )
	{

		m_nType = nType;
	}

	public int getLicenses()
	{
		return m_nLicenses;
	}

	public void setLicenses( int nLicenses )
	{

		m_nLicenses = nLicenses;
	}
	
	/**
	 * Looks the domain up by id on each call, through the given manager here and through Domain's
	 * own default in the overload below.
	 */
	public Domain getDomain( TransactionManager tzm ) throws SQLException
	{
		return Domain.find( tzm, m_lDomainId );
	}

	public Domain getDomain() throws SQLException
	{
		return Domain.find( m_lDomainId );
	}

	/**
	 * Only a non-null Domain that already has an oid can be linked, since just its oid is copied
	 * into m_lDomainId.
	 */
	public void setDomain( Domain dbBean )
	{
		if( dbBean == null )
		{
			throw new IllegalArgumentException( "Domain cannot be null." );
		}
		long lOid = dbBean == null ? OID_NULL : dbBean.getOid();
		if( dbBean != null && lOid == OID_NULL )
		{
			throw new IllegalArgumentException( "Domain must exist in the database to be assigned as a foreign key" );
		}
		m_lDomainId = lOid;
	}
	
	/**
	 * Wraps save(tzm) in a begin/end pair on the bean's own transaction, and save(tzm) opens a
	 * nested pair on the same manager. Any failure marks the transaction rollback-only, and a
	 * non-SQL exception is wrapped in an SQLException that keeps the cause.
	 */
	public void save() throws SQLException
	{
		try
		{
			transaction.begin();
			save( transaction );
		}
		catch( Exception ex )
		{
			transaction.setRollbackOnly();
			if( ex instanceof SQLException )
			{
				throw (SQLException)ex;
			}
			
	        throw new SQLException( "Error save: " + ex.getMessage(), ex );
		}
		finally
		{
			transaction.end();
		}
	}
	public void save( TransactionManager tzm ) throws SQLException
	{
		// A bean whose domain id is OID_NULL is refused with IllegalArgumentException before any
		// transaction work starts.
		if( m_lDomainId == OID_NULL )
		{
			throw new IllegalArgumentException( "DomainId cannot be null." );
		}
		
		long lOid = m_lOid;
		try
		{
			tzm.begin();
			EntityManager em = tzm.getEntityManager();
	        // A new bean, whose oid is still OID_NULL, is persisted so that the id generator
	        // assigns its oid, and the wrapper is told a flush is needed.
	        if( lOid == OID_NULL )
	        {
				em.persist( this );
				tzm.getEntityManagerWrapper().setMustFlush( true );
	        }
			else
			{
		        // For an existing bean the stored row is loaded and refreshed to the database
		        // state, its version is copied onto this bean, the timestamp is renewed and this
		        // bean is merged. When no row has this oid, nothing is written and no error is
		        // raised.
		        DomainLicense cache =  em.find( DomainLicense.class, m_lOid);
		        if (cache != null)
		        {
	                em.refresh(cache);
	                this.setVersion(cache.getTableVersion());
	                m_lLastModified = System.currentTimeMillis();
	                em.merge( this );
	                tzm.getEntityManagerWrapper().setMustFlush( true );
		        }
			}
		}
	    catch( Exception ex )
	    {
			tzm.setRollbackOnly();
			if( ex instanceof SQLException )
			{
				throw (SQLException)ex;
			}
			
	        throw new SQLException( "Error save: " + ex.getMessage(), ex );
	    }
		finally
		{
			tzm.end();
		}

		m_lOid = getOid();
	}
	
    /**
     * Clones the bean and resets the clone's oid to OID_NULL, so saving the copy inserts a new row
     * instead of updating this one. Returns null when cloning is not supported.
     */
    public DomainLicense copy()
	{
		AbstractDomainLicense dbBean = trueCopy();
		if( dbBean == null )
		{
			return null;
		}

		dbBean.m_lOid = OID_NULL;

		return (DomainLicense)dbBean;
    }
	
    /**
     * Returns a freshly found instance for this oid, from cache or database, and leaves this bean
     * unchanged; the result is null when the row no longer exists.
     */
    public DomainLicense refresh() throws SQLException
	{
		return DomainLicense.find( m_lOid );
    }
	
    public DomainLicense refresh( TransactionManager tzm ) throws SQLException
	{
		return DomainLicense.find( tzm, m_lOid );
    }

	/**
	 * Uses the same begin/end pairing and rollback-only handling as save(), around delete(tzm).
	 */
	public int delete() throws SQLException
    {
		try
		{
			transaction.begin();
			return delete( transaction );
		}
	    catch( Exception ex )
	    {
			transaction.setRollbackOnly();
			if( ex instanceof SQLException )
			{
				throw (SQLException)ex;
			}
			
	        throw new SQLException( "Error delete: " + ex.getMessage(), ex );
	    }
		finally
		{
			transaction.end();
		}
	}
	
	/**
	 * Returns 1 when a row was removed and 0 when no row has this oid; a bean that was never saved
	 * throws IllegalArgumentException.
	 */
	public int delete( TransactionManager tzm ) throws SQLException
    {
		if( m_lOid == OID_NULL  )
		{
			throw new IllegalArgumentException(
	        	"Bean Does Not Exist In Database!"
			);
		}
		
        DomainLicense entityBean = null;
        try
        {
	        tzm.begin();
	        
			EntityManager em = tzm.getEntityManager();

	        // A failure during the lookup is only logged and then treated as a missing row, so the
	        // method returns 0.
	        try
	        {
				entityBean = em.find( DomainLicense.class, m_lOid );
			}
	        catch ( Exception e )
	        {
				Trace.logInfo("DomainLicense:findEntity", e.getMessage());
	        }
	        
	        if( entityBean == null )
	        {
				return 0;
	        }
	        else
	        {
	        	// The found entity is merged first so that remove gets a managed instance, and its
	        	// oid is then dropped from the primary-key cache; the find cache is not touched
	        	// here.
	        	em.remove( em.merge( entityBean ) );
	        	m_lhmPKCache.remove(entityBean.getOid());
	            tzm.getEntityManagerWrapper().setMustFlush( true );
	        }

	        return 1;
        }
        catch( Exception ex )
        {
        	tzm.setRollbackOnly();
        	
        	if( ex instanceof SQLException )
        	{
        		throw (SQLException)ex;
        	}

            throw new SQLException( "Error delete OID: { " + m_lOid + " } " + ex.getMessage(), ex );
        }
		finally
		{
			tzm.end();
		}
    }
	
	/**
	 * Asks DbUtil for the next id of the table and wraps any non-SQL failure in an SQLException.
	 */
	protected long generateOid(TransactionManager tzm) throws SQLException
	{
		try
	    {
            return DbUtil.getNextId(tzm, "avocentdatabase.Domain_Licenses" );
	    }
		catch( Exception ex )
    	{
    		if( ex instanceof SQLException )
    		{
    			throw (SQLException)ex;
    		}
			
            throw new SQLException( "Error generating OID: " + ex.getMessage(), ex );
    	}
	}
	
    /**
     * Runs the lookup on the static manager and wraps anything other than an SQLException.
     */
    public static DomainLicense find( long lOid ) throws SQLException
    {
        try
        {
        	return find( tranz, lOid );
        }
        catch( Exception ex )
        {
        	if( ex instanceof SQLException )
        	{
        		throw (SQLException)ex;
        	}
            throw new SQLException( "Error find OID: " + ex.getMessage(), ex );
        }
        finally
        {
        }
    }

	/**
	 * Looks up one bean by oid. The primary-key cache is tried only when dbEvent is Initialized
	 * and the cache is enabled and non-empty. On a miss a read-only query runs with the oid bound
	 * as parameter 1, and if several rows come back the last one is kept. The result is a trueCopy
	 * clone, so the caller never holds the cached instance; an empty query result gives null.
	 */
	public static DomainLicense find( TransactionManager tzm, long lOid ) throws SQLException
    {

		Long l = new Long( lOid );
		DomainLicense tb = null;
		EntityManager em = tzm.getEntityManager();
        try
        {
            if( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
            	tb = m_lhmPKCache.get(l);
            List ls = null;
            if (tb == null)
            {
	            Query query = em.createQuery( " FROM DomainLicense WHERE m_lOid = ? " );
	            query.setParameter(1, lOid);
	            query.setHint( "org.hibernate.readonly", true );
	        	ls = query.getResultList();
				if( ls == null )
	            {
	    			return( null );
	            }
	
				if( ls.size() <= 0 )
	            {
	    			return( null );
	            }
				Iterator iterator = ls.iterator();
				while( iterator.hasNext() )
	            {
	        		tb = populateBean((DomainLicense)iterator.next());
	        		// A loaded bean has no transient manager, so one is fetched from
	        		// GlobalInjectService; save() and delete() on the returned bean depend on it.
	        		if(null == tb.transaction)
	        		{
	        			tb.transaction = GlobalInjectService.getService(TransactionManager.class);
	        		}
	            }
            }

        }
        catch( Exception ex )
        {
        	if( ex instanceof SQLException )
        	{
        		throw (SQLException)ex;
        	}
            throw new SQLException( "Error findAll: " + ex.getMessage(), ex );
        }
        finally
        {
        }
        return tb.trueCopy();
    }

    public static List findAll() throws SQLException
    {
        try
        {
        	return findAll( tranz );
        }
        catch( Exception ex )
        {
        	if( ex instanceof SQLException )
        	{
        		throw (SQLException)ex;
        	}
            throw new SQLException( "Error findAll: " + ex.getMessage(), ex );
        }
        finally
        {
        }
    }

    /**
     * Null where text and null values make the query below select every row with no filter.
     */
    public static List findAll( TransactionManager tzm ) throws SQLException
	{
		return findAll( tzm, null, null );
    }

    public static List findAll( String szWhere, Object oVars ) throws SQLException
    {
        try
        {
        	return findAll( tranz, szWhere, oVars );
        }
        catch( Exception ex )
        {
        	if( ex instanceof SQLException )
        	{
        		throw (SQLException)ex;
        	}
            throw new SQLException( "Error findAll( String , Object ): " + ex.getMessage(), ex );
        }
        finally
        {
        }

    }

    public static List findAll( TransactionManager tzm, String szWhere, Object oVars ) throws SQLException
	{
		return findAll( tzm, szWhere, oVars, null );
    }

    public static List findAll( String szWhere, Object oVars, Filter filter ) throws SQLException
    {
        try
        {
            return findAll( tranz, szWhere, oVars, filter );
        }
        catch( Exception ex )
        {
        	if( ex instanceof SQLException )
        	{
        		throw (SQLException)ex;
        	}
            throw new SQLException( "Error findAll( String , Object , Filter ): " + ex.getMessage(), ex );
        }
        finally
        {
        }
    }
    /**
     * Main multi-row finder. With no filter or a QueryFilter, and with dbEvent Initialized and a
     * non-empty, enabled primary-key cache, it first looks for the answer in the caches; any cache
     * error is only logged. When the caches give nothing, which includes an empty answer, it
     * queries the database read-only. Each bean then passes through the filter, and the oids of
     * the kept beans are stored in the find cache under the same FindKey. The entity manager is
     * cleared in finally.
     */
    public static List findAll( TransactionManager tzm, String szWhere, Object oVars, Filter filter ) throws SQLException
	{
		ArrayList al = new ArrayList();

        Query query = null;
        List<DomainLicense> lsDomainLicense = null;
        List<Long> oidList = null;
        Iterator tmpRs = null;
        DomainLicense obj = null;
        Iterator rs = null;
        boolean incremantalSelect = false;
        boolean ifQueryFromDB = false;
        FindKey fk = new FindKey(szWhere,oVars,filter,FindKey.FindKeyType.Multiple);
        if( filter == null || filter instanceof QueryFilter)
        {
	        try
	        {
	        	if( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
	        	{
		        	// If the find cache holds no matching key, or holds one flagged dirty, the
		        	// primary-key cache is queried directly with the where text, but only while it
		        	// has fewer than 200000 entries. Otherwise the stored oid list is mapped back
		        	// to cached beans and oids no longer cached are skipped; for example, a stored
		        	// list [5, 9] where only 5 is still cached yields one bean.
		        	FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
		        	if(null==ofk ||(null!=ofk && ofk.isMultiFindKeyDirty()))
		        	{
		        		if( m_lhmPKCache.getSize() < 200000 )
		        		{
				            lsDomainLicense = (List<DomainLicense>)m_lhmPKCache.query(szWhere, oVars);
				            if(null!= lsDomainLicense && !lsDomainLicense.isEmpty())
				            	Trace.logFine("DomainLicense:findAll from Cache", " ----Cache Record Size: { " + lsDomainLicense.size() + " }");
		        		}
		        	}else
		        	{
				        oidList = (List<Long>)m_lhmFindCache.get(ofk);
				        if(null!= oidList && !oidList.isEmpty())
				        {
				        	lsDomainLicense = new ArrayList<DomainLicense>();
			                for(Long item:oidList)
			                {
			                	DomainLicense value = m_lhmPKCache.get(item);
			                	if(null!=value)
			                		lsDomainLicense.add(value);
			                }
			                Trace.logFine("DomainLicense:findAll from FindKey", " ----Cache Record Size: { " + lsDomainLicense.size() + " }");
				        }
		        	}
	        	}
	        }
	        catch(Exception ex)
	        {
	        	Trace.logError("DomainLicense.find from cache", ex.getMessage(), ex);
	        }
        }
        if(filter instanceof DeletionFilter )
        {
			if(DomainLicense.class.getName().equals("com.valtarex.dsview.server.model.AuditLogEntry"))
			{
	        	incremantalSelect = true;
			}
        }
        try
		{
        	// An empty list from the caches also falls through to here, so a query whose true
        	// answer is empty always reaches the database.
        	if(lsDomainLicense==null || lsDomainLicense.isEmpty())
        	{
	            EntityManager em = tzm.getEntityManager();
	            if( szWhere != null && szWhere.trim().length() != 0 )
				{
				    // convert replaces the "?" placeholders with numbered ones and removes nulls
				    // from the values. When there are no values it returns null, and the where
				    // text is then used unchanged.
				    Map tp = convert(szWhere,oVars);
				    if(tp!=null)
				    {
					   szWhere=""+tp.get(0);
					   oVars=tp.get(1);
				    }
		            query = em.createQuery( "FROM DomainLicense WHERE " + szWhere );
				}
	            else
				{
		            query = em.createQuery( "FROM DomainLicense" );
				}
	        	if( query == null )
	            {
	    			return( null );
	            }
	            bindVars( query, oVars );
	            if (incremantalSelect)
	            	query.setMaxResults(100);
	            query.setHint( "org.hibernate.readonly", true );
	            ifQueryFromDB = true;
				lsDomainLicense = query.getResultList();
				if(lsDomainLicense!=null)
					Trace.logFine("DomainLicense:findAll from db", " ----DB Record Size: { " + lsDomainLicense.size() + " }");
        	}
			// Collects the oids of the beans kept in al, in the same order, for the find cache.
			oidList = new ArrayList<Long>();
			do
			{
				rs = lsDomainLicense.iterator();
				if(rs.hasNext())
				{
	                tmpRs = rs;
	    			// tmpRs holds the first iterator so that the first pass enters the loop; from
	    			// then on the loop runs while rs has more rows.
	    			while( tmpRs != null || rs.hasNext() )
	    			{
	    				if( tmpRs != null )
	    				{
	    					rs = tmpRs;
	    					tmpRs = null;
	    				}
	    				// Rows from the database go through populateBean so their null columns are
	    				// replaced; beans taken from the caches are used as they are.
	    				if(ifQueryFromDB)
	    					obj = populateBean((DomainLicense)rs.next());
	    				else
	    					obj = (DomainLicense)rs.next();
	        			if(null==obj)
	        			{
	        				obj = GlobalInjectService.getService(DomainLicense.class);
	        			}else if(null == obj.transaction)
	            		{
	            			obj.transaction = GlobalInjectService.getService(TransactionManager.class);
	            		}
	
	    				if( filter == null )
	    				{
	    					al.add( obj );
	    					oidList.add(Long.valueOf(obj.getOid()));
	    					obj = null;
	    					continue;
	    				}
	
	    				// KEEP_CONTINUE keeps the bean and goes on, SKIP_CONTINUE drops it and
	    				// goes on, SKIP_STOP drops it and ends the scan, and KEEP_STOP is handled
	    				// below. Any other value drops the bean and goes on.
	    				int nFilter = filter.filter( obj );
	    				if( nFilter == FILTER_SKIP_CONTINUE )
	   					{
	    					continue;
	    				}
	    				else if( nFilter == FILTER_SKIP_STOP )
	    				{
	    					break;
	    				}
	    				if( nFilter != FILTER_KEEP_STOP )
	    				{
	    					if( nFilter == FILTER_KEEP_CONTINUE )
	    					{
	    						al.add( obj );
	    						oidList.add(Long.valueOf(obj.getOid()));
	        					obj = null;
	    					}
	    					continue;
	    				}
	    				// FILTER_KEEP_STOP keeps this row and adds its oid to oidList, then stops.
	    				al.add( obj );
	    				oidList.add(Long.valueOf(obj.getOid()));
	    				break;
	    			}
	    			// The outer loop ends after this single pass in every case, because
	    			// incremantalSelect is cleared just before the check.
	    			if(incremantalSelect)
	    				incremantalSelect = false;
	    			if(!incremantalSelect)
	    				break;
				}
				else
					break;
			}while (true);
			// The oid list is cached even when SKIP_STOP or KEEP_STOP ended the scan early, but
			// only with no filter or a QueryFilter; a DeletionFilter run never writes it.
			if(dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled())
			{
				if(filter == null || filter instanceof QueryFilter)
					m_lhmFindCache.put(fk, oidList);
			}
			return( al );
		}
	    catch( Exception ex )
	    {
	        // SQL and stale-state errors mark the manager rollback-only only when getRefNO is
	        // above zero; every other exception is wrapped in an SQLException.
	        if(ex instanceof SQLException || ex instanceof StaleObjectStateException)
	        {
	        	if( tzm.getRefNO() > 0 )
	    	        tzm.setRollbackOnly();
	        	throw (SQLException)ex;
	        }
	        throw new SQLException( "Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex );
	    }
		finally
	    {
			// Clearing detaches every entity in this manager's persistence context, the returned
			// beans included, not only those loaded here.
			tzm.getEntityManager().clear();
	    }
    }

	/**
	 * These helpers pass either a single Long or a one-element array, and bindVars and convert
	 * treat both forms the same way. A null Domain is searched as OID_NULL.
	 */
	public static List findAllByDomainId( TransactionManager tzm, long lForeignOid ) throws SQLException
	{
		return findAll( tzm, WHERE_DOMAIN_ID, new Long( lForeignOid ) );
	}

	public static List findAllByDomainId( long lForeignOid ) throws SQLException
	{
		return findAll( WHERE_DOMAIN_ID, new Long( lForeignOid ) );
	}

	public static List findAllByDomain( TransactionManager tzm, Domain oDomain ) throws SQLException
	{
		return findAll( tzm, WHERE_DOMAIN_ID, new Object[]{ new Long( oDomain == null ? OID_NULL : oDomain.getOid() ) } );
	}

	public static List findAllByDomain( Domain oDomain ) throws SQLException
	{
		return findAll( WHERE_DOMAIN_ID, new Object[]{ new Long( oDomain == null ? OID_NULL : oDomain.getOid() ) } );
	}

	public static List findAllByDomainAndType( TransactionManager tzm, Domain oDomain, int nType ) throws SQLException
	{
		return findAll( tzm, WHERE_DOMAIN_ID + " AND " + WHERE_TYPE, new Object[]{ new Long( oDomain == null ? OID_NULL : oDomain.getOid() ), new Integer( nType ) } );
	}

	public static List findAllByDomainAndType( Domain oDomain, int nType ) throws SQLException
	{
		return findAll( WHERE_DOMAIN_ID + " AND " + WHERE_TYPE, new Object[]{ new Long( oDomain == null ? OID_NULL : oDomain.getOid() ), new Integer( nType ) } );
	}

    public static DomainLicense find( TransactionManager tzm ) throws SQLException
	{
		return find( tzm, null, null );
    }

    public static DomainLicense find() throws SQLException
    {
		return find( null, null );
    }

    public static DomainLicense find( String szWhere, Object oVars ) throws SQLException
	{
        try
        {
        	return find( tranz, szWhere, oVars );
        }
        catch( Exception ex )
        {
        	if( ex instanceof SQLException )
        	{
        		throw (SQLException)ex;
        	}
            throw new SQLException( "Error find( String , Object ): " + ex.getMessage(), ex );
        }
        finally
        {
        }
    }

    public static DomainLicense find( TransactionManager tzm, String szWhere, Object oVars ) throws SQLException
	{
		return find( tzm, szWhere, oVars, null );
    }

    public static DomainLicense find( String szWhere, Object oVars, Filter filter ) throws SQLException
	{
		try
	    {
			return find( tranz, szWhere, oVars, filter );
	    }
	    catch( Exception ex )
	    {
	    	if( ex instanceof SQLException )
	    	{
	    		throw (SQLException)ex;
	    	}
	        throw new SQLException( "Error find( String , Object , Filter ): " + ex.getMessage(), ex );
	    }
	    finally
	    {
	    }
	}
    /**
     * Single-row finder. With no filter and an active, non-empty primary-key cache, it first tries
     * the oid the find cache stored for this key and returns a clone of that cached bean. When no
     * list is stored, it queries the primary-key cache directly, but only below 6000 entries. A
     * stored oid that is no longer cached falls through to the database query.
     */
    public static DomainLicense find( TransactionManager tzm, String szWhere, Object oVars, Filter filter ) throws SQLException
	{
		Query query = null;
        List<Long> oidList = null;
        List<DomainLicense> lsDomainLicense = null;
        FindKey fk = new FindKey(szWhere,oVars,filter,FindKey.FindKeyType.Single);
        if( filter == null && dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
        {
        	oidList = (List<Long>)m_lhmFindCache.get(fk);
        	if(null!= oidList && !oidList.isEmpty())
        	{
            	Long lOid = oidList.get(0);
        		if(lOid != OID_NULL)
        		{
        			DomainLicense obj = (DomainLicense)m_lhmPKCache.get(lOid);
        			if(null!=obj)
        			{
    	            	Trace.logFine("DomainLicense:find from FindKey", " ----OID: { " + lOid + " }");
    	            	obj = obj.trueCopy();
    	            	if(null!=obj)
    	            		return obj ;
        			}
        		}
        	}
        	else
        	{
	        	try
		        {
		        	if( m_lhmPKCache.getSize() < 6000 )
		        	{
			            lsDomainLicense = (List<DomainLicense>)m_lhmPKCache.query(szWhere, oVars);
			            if(null!= lsDomainLicense && !lsDomainLicense.isEmpty())
			            	Trace.logFine("DomainLicense:find from Cache", " ----Cache Record Size: { " + lsDomainLicense.size() + " }");
		        	}
		        }
		        catch(Exception ex)
		        {
		        	Trace.logError("DomainLicense.find from cache", ex.getMessage(), ex);
		        }
        	}
        }
        DomainLicense obj = null;

		try
		{
			// Either the cache results or the database rows are scanned in order, and the first
			// bean the filter does not skip is returned as a clone.
			if(lsDomainLicense==null || lsDomainLicense.isEmpty()){
	            EntityManager em = tzm.getEntityManager();
	            if( szWhere != null && szWhere.trim().length() != 0 ){
				    Map tp = convert(szWhere,oVars);
				    if(tp!=null)
				    {
					   szWhere=""+tp.get(0);
					   oVars=tp.get(1);
				    }
		            query = em.createQuery( "FROM DomainLicense WHERE " + szWhere );
				}else{
		            query = em.createQuery( "FROM DomainLicense" );
				}
	            bindVars( query, oVars );	
	            query.setHint( "org.hibernate.readonly", true );
				lsDomainLicense = query.getResultList();
			}
			Iterator iterator = lsDomainLicense.iterator();

			while( iterator.hasNext() )
			{
        
        		obj = populateBean((DomainLicense)iterator.next());
        		if(null==obj)
        		{
        			obj = GlobalInjectService.getService(DomainLicense.class);
        		}else if(null == obj.transaction)
        		{
        			obj.transaction = GlobalInjectService.getService(TransactionManager.class);
        		}
        		// Only the two skip codes are acted on: SKIP_CONTINUE moves to the next row and
        		// SKIP_STOP returns null. KEEP_CONTINUE, KEEP_STOP and any other value all accept
        		// the bean.
        		if( filter != null )
        		{
    				int nFilter = filter.filter( obj );
    				if( nFilter == FILTER_SKIP_CONTINUE )
    				{
    					continue;
    				}
    				else if( nFilter == FILTER_SKIP_STOP )
    				{
    					return( null );
    				}
    			}


				Long lOid = new Long( obj.getOid() );
				// A one-element oid list is stored for this key, and only when there is no filter,
				// so the next find with the same arguments can go straight to the primary-key
				// cache.
				oidList = new ArrayList<Long>();
				oidList.add(lOid);
				if( dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && filter == null )
				{
					m_lhmFindCache.put(fk, oidList);
				}
 
				
				return obj.trueCopy();
			}
	
			// No rows, or every row skipped, gives null.
			return( null );
		}
	    catch( Exception ex )
	    {
	        // Every exception, an SQLException included, is wrapped in a new SQLException here,
	        // unlike in findAll.
	        throw new SQLException( "Error find( TransactionManager , String , Object , Filter ): " + ex.getMessage(), ex );
	    }
		finally
	    {
	    }
	}

	public static DomainLicense findByDomainId( TransactionManager tzm, long lForeignOid ) throws SQLException
	{
		return find( tzm, WHERE_DOMAIN_ID, new Long( lForeignOid ) );
	}

	public static DomainLicense findByDomainId( long lForeignOid ) throws SQLException
	{
		return find( WHERE_DOMAIN_ID, new Long( lForeignOid ) );
	}

	public static DomainLicense findByDomain( TransactionManager tzm, Domain oDomain ) throws SQLException
	{
		return find( tzm, WHERE_DOMAIN_ID, new Object[]{ new Long( oDomain == null ? OID_NULL : oDomain.getOid() ) } );
	}

	public static DomainLicense findByDomain( Domain oDomain ) throws SQLException
	{
		return find( WHERE_DOMAIN_ID, new Object[]{ new Long( oDomain == null ? OID_NULL : oDomain.getOid() ) } );
	}

	public static DomainLicense findByDomainAndType( TransactionManager tzm, Domain oDomain, int nType ) throws SQLException
	{
		return find( tzm, WHERE_DOMAIN_ID + " AND " + WHERE_TYPE, new Object[]{ new Long( oDomain == null ? OID_NULL : oDomain.getOid() ), new Integer( nType ) } );
	}

	public static DomainLicense findByDomainAndType( Domain oDomain, int nType ) throws SQLException
	{
		return find( WHERE_DOMAIN_ID + " AND " + WHERE_TYPE, new Object[]{ new Long( oDomain == null ? OID_NULL : oDomain.getOid() ), new Integer( nType ) } );
	}


	
    public static int count( TransactionManager tzm ) throws SQLException
	{
		return count( tzm, null, null );
    }

    public static int count() throws SQLException
    {
		return count( null, null );
    }

    /**
     * Unlike the find wrappers, this overload passes exceptions through without wrapping them.
     */
    public static int count( String szWhere, Object oVars ) throws SQLException
    {
    	return count( tranz, szWhere, oVars ); 
    }

    /**
     * Counts the rows that match the where fragment. Its FindKey has no filter and the Multiple
     * type, built from the same inputs as findAll's key for an unfiltered query. With a stored key
     * that is not dirty, it returns the size of the stored oid list. Otherwise it queries the
     * primary-key cache below 6000 entries and stores the oids it finds. Empty cache answers and
     * cache errors fall through to a COUNT(*) query.
     */
    public static int count( TransactionManager tzm, String szWhere, Object oVars ) throws SQLException
    {
        Query query = null;

        List queryResult = null; 
        
        List<Long> oidList = null;
        List<DomainLicense> lsDomainLicense = null;
        
        int recordCount = 0;
        FindKey fk = new FindKey(szWhere,oVars,null,FindKey.FindKeyType.Multiple);
    	if( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0){
        	FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
        	if(null==ofk ||(null!=ofk && ofk.isMultiFindKeyDirty())){
        		
	        	if( m_lhmPKCache.getSize() < 6000 ){
					try {
			            lsDomainLicense = (List<DomainLicense>)m_lhmPKCache.query(szWhere, oVars);
			            if(null!= lsDomainLicense && !lsDomainLicense.isEmpty()){
							oidList = new ArrayList<Long>(100); 
							for(DomainLicense item:lsDomainLicense){
								oidList.add(Long.valueOf(item.getOid()));
							}
							m_lhmFindCache.put(fk, oidList);
							Trace.logFine("DomainLicense:count from Cache", " ----Cache Record Size: { " + oidList.size() + " }");
							return lsDomainLicense.size(); 
							} 
					} catch (Exception ex) {
						Trace.logError("DomainLicense.:count from cache", ex.getMessage(), ex);
					} 
	        	}
        	}else{
        		oidList = m_lhmFindCache.get(ofk);
        		 if(null!= oidList && !oidList.isEmpty()){
        			 Trace.logFine("DomainLicense:count from FindKey", " ----Cache Record Size: { " + oidList.size() + " }");
        			 return oidList.size();

        		 }

        	}
         	
    	}
        
        
            
        try
	    {

            EntityManager em = tzm.getEntityManager();
	    	if( szWhere != null && szWhere.trim().length() != 0 )
			{
			    Map tp = convert(szWhere,oVars);
			    if(tp!=null)
			    {
				   szWhere=""+tp.get(0);
				   oVars=tp.get(1);
			    }

	            query = em.createQuery( "SELECT COUNT(*) FROM DomainLicense WHERE " + szWhere );

			}
	    	else
			{
	            query = em.createQuery( "SELECT COUNT(*) FROM DomainLicense" );

			}

            bindVars( query, oVars );
            query.setHint( "org.hibernate.readonly", true );

			// The single count value is parsed from its string form, so any numeric result type
			// works; no result gives 0.
			queryResult = query.getResultList();
			if (queryResult == null || queryResult.isEmpty())
				return recordCount;
			else
				return Integer.parseInt(queryResult.get(0).toString());
	    }
	    catch( Exception ex )
	    {
	        // Same rollback rule as findAll: rollback-only is set only when getRefNO is above
	        // zero.
	        if(ex instanceof SQLException || ex instanceof StaleObjectStateException)
	        {
	        	if( tzm.getRefNO() > 0 )
	    	        tzm.setRollbackOnly();
	        	throw (SQLException)ex;
	        }
		    throw new SQLException( "Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex );
	    }
	    finally
	    {
			
	    }
    }
	public static int countByDomainId( TransactionManager tzm, long lForeignOid ) throws SQLException
	{
		return count( tzm, WHERE_DOMAIN_ID, new Long( lForeignOid ) );
	}

	public static int countByDomainId( long lForeignOid ) throws SQLException
	{
		return count( WHERE_DOMAIN_ID, new Long( lForeignOid ) );
	}

	public static int countByDomain( TransactionManager tzm, Domain oDomain ) throws SQLException
	{
		return count( tzm, WHERE_DOMAIN_ID, new Object[]{ new Long( oDomain == null ? OID_NULL : oDomain.getOid() ) } );
	}

	public static int countByDomain( Domain oDomain ) throws SQLException
	{
		return count( WHERE_DOMAIN_ID, new Object[]{ new Long( oDomain == null ? OID_NULL : oDomain.getOid() ) } );
	}

	public static int countByDomainAndType( TransactionManager tzm, Domain oDomain, int nType ) throws SQLException
	{
		return count( tzm, WHERE_DOMAIN_ID + " AND " + WHERE_TYPE, new Object[]{ new Long( oDomain == null ? OID_NULL : oDomain.getOid() ), new Integer( nType ) } );
	}

	public static int countByDomainAndType( Domain oDomain, int nType ) throws SQLException
	{
		return count( WHERE_DOMAIN_ID + " AND " + WHERE_TYPE, new Object[]{ new Long( oDomain == null ? OID_NULL : oDomain.getOid() ), new Integer( nType ) } );
	}

    /**
     * Deletes one row by oid inside a begin/end pair on the static manager, marking it
     * rollback-only on failure.
     */
    public static int delete( long lOid ) throws SQLException
    {
        try
        {
            tranz.begin();
            int nCnt = delete( tranz, lOid );
            return nCnt;
        }
        catch ( Exception ex )
        {
            tranz.setRollbackOnly();
            if ( ex instanceof SQLException )
            {
                throw ( SQLException ) ex;
            }
            throw new SQLException( "Error delete OID: { "
                    + lOid + " } " + ex.getMessage(), ex );
        }
        finally
        {
            tranz.end();
        }
    }

    /**
     * Loads the bean first and deletes through it, so delete(tzm) also drops the oid from the
     * primary-key cache; the result is 0 when no row has the oid.
     */
    public static int delete( TransactionManager tzm, long lOid ) throws SQLException
    {
        DomainLicense dbBean = find( tzm, lOid );
        if ( dbBean != null )
        {
            return dbBean.delete( tzm );
        }
        return 0;
    }

    public static int deleteAll( String szWhere, Object oVars ) throws SQLException
    {
        try
        {
            tranz.begin();
            int nCnt = deleteAll( tranz, szWhere, oVars );
            return nCnt;
        }
        catch ( Exception ex )
        {
            tranz.setRollbackOnly();
            if ( ex instanceof SQLException )
            {
                throw ( SQLException ) ex;
            }
            throw new SQLException( "Error deleteAll:: "
                    + ex.getMessage(), ex );
        }
        finally
        {
            tranz.end();
        }
    }

    /**
     * Deletes by scanning with a DeletionFilter. findAll hands each matching bean to the filter,
     * which deletes it and returns SKIP_CONTINUE, so nothing is collected and the filter's counter
     * becomes the result. A DeletionFilter is not a QueryFilter, so the find cache is neither read
     * nor written during the scan.
     */
    public static int deleteAll( TransactionManager tzm, String szWhere, Object oVars )
            throws SQLException
    {
        DeletionFilter df = new DeletionFilter( tzm );
        try
        {
            do
            {
                try
                {
                	// The same filter is reused on a retry, so its count covers every delete call
                	// across attempts; for example, 3 in a pass that then failed plus 2 in the
                	// retry returns 5.
                	findAll( tzm, szWhere, oVars, df );
                    break;
                }
                catch ( SQLException sqle )
                {
                    // retry only for SQL state ZZF19, and only outside an open transaction
                    if ( !"ZZF19".equals( sqle.getSQLState() ) || tzm.getRefNO() > 0 )
                    {
                        throw sqle;
                    }
                }
            }
            while ( true );
        }
        finally
        {

        }
        return df.getCount();
    }

    public static int deleteAll( TransactionManager tzm ) throws SQLException
    {
        return deleteAll( tzm, null, null );
    }

    /**
     * A null where text makes the scan cover, and delete, every row.
     */
    public static int deleteAll() throws SQLException
    {
        return deleteAll( null, null );
    }

	public static int deleteAllByDomainId( TransactionManager tzm, long lForeignOid ) throws SQLException
    {
        return deleteAll( tzm, WHERE_DOMAIN_ID, new Long( lForeignOid ) );
    }

	public static int deleteAllByDomainId( long lForeignOid ) throws SQLException
    {
        return deleteAll( WHERE_DOMAIN_ID, new Long( lForeignOid ) );
    }

	public static int deleteAllByDomain( TransactionManager tzm, Domain oDomain ) throws SQLException
    {
        return deleteAll( tzm, WHERE_DOMAIN_ID, new Object[]{ new Long( oDomain == null ? OID_NULL : oDomain.getOid() ) } );
    }

	public static int deleteAllByDomain( Domain oDomain ) throws SQLException
    {
        return deleteAll( WHERE_DOMAIN_ID, new Object[]{ new Long( oDomain == null ? OID_NULL : oDomain.getOid() ) } );
    }

	public static int deleteAllByDomainAndType( TransactionManager tzm, Domain oDomain, int nType ) throws SQLException
    {
        return deleteAll( tzm, WHERE_DOMAIN_ID + " AND " + WHERE_TYPE, new Object[]{ new Long( oDomain == null ? OID_NULL : oDomain.getOid() ), new Integer( nType ) } );
    }

	public static int deleteAllByDomainAndType( Domain oDomain, int nType ) throws SQLException
    {
        return deleteAll( WHERE_DOMAIN_ID + " AND " + WHERE_TYPE, new Object[]{ new Long( oDomain == null ? OID_NULL : oDomain.getOid() ), new Integer( nType ) } );
    }

	/**
	 * Called with a CRUD event and the affected bean. The cached copy is read before anything
	 * changes, so the domain the bean belonged to before the event is still known. The caches are
	 * updated only while dbEvent is PerformReload or Initialized, and only for a saved bean.
	 * Afterwards, in every state, the related Domain's cached license lists are invalidated and
	 * the listeners receive the class, oid and event name.
	 */
	public static void invalidate( CRUDEventType szEvent, DbBean modelBean)
    {
        // The bean must be a DomainLicense; any other DbBean fails this cast with
        // ClassCastException.
        DomainLicense mDomainLicensebean = (DomainLicense)modelBean;
        if(null == mDomainLicensebean.transaction)
        {
        	mDomainLicensebean.transaction = GlobalInjectService.getService(TransactionManager.class);
        }
        DomainLicense cachedBean = m_lhmPKCache.get(mDomainLicensebean.getOid());
        switch (dbEvent)
        {
            case PerformReload :
            case Initialized :
				if( mDomainLicensebean != null )
				{
					long lOid = mDomainLicensebean.getOid();
					if( lOid == OID_NULL )
						break;
		        	switch (szEvent)
		        	{
						case INSERT:
						{
				            // An insert caches the bean first and then tells the find cache,
				            // passing the primary-key cache along.
				            m_lhmPKCache.put(lOid, mDomainLicensebean);
				            m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
				            break;
						}
			            case UPDATE :
			            {
			            	// An update replaces the cached entry with the new bean before the
			            	// find cache is told.
			            	m_lhmPKCache.remove(lOid);
				            m_lhmPKCache.put(lOid, mDomainLicensebean);
				            m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
				            break;
			            }
			            case DELETE :
			            {
			            	// On delete the find cache is told first, while the bean is still in
			            	// the primary-key cache that is passed to it.
			            	m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
				            m_lhmPKCache.remove(lOid);
				            break;
			            }
			            default :
			            	break;
		        	}
				}

                break;

            default :
            	break;
        }
		long bdOid = 0;

		long bdOldDomainDomainLicensesOid = 0;
		long bdNewDomainDomainLicensesOid = 0;


		bdOid =  mDomainLicensebean.getOid();

        Long l = new Long( bdOid );
        Trace.logFine("DomainLicense:invalidate", "Model Events {" + szEvent.name() + "} , OID {" + l + "}, Cache Size {" + m_lhmPKCache.getSize() + "}");

        // Foreign Key Domain with reverse property 
        // cachedBean is the bean cached before this event, if any, so when the domain id changes
        // both the old and the new Domain's cache are cleared.
        bdOldDomainDomainLicensesOid = cachedBean == null ? mDomainLicensebean.getDomainId() : cachedBean.getDomainId();
        bdNewDomainDomainLicensesOid = mDomainLicensebean.getDomainId();

        // For example, a cached copy with domain 10 and an update to domain 12 invalidates 10 and
        // then 12. An insert with no cached copy yields the same id twice, so only one call is
        // made.
        Domain.invalidateCachedRFKDomainLicenses(bdOldDomainDomainLicensesOid);
        if( bdOldDomainDomainLicensesOid != bdNewDomainDomainLicensesOid )
        {
            Domain.invalidateCachedRFKDomainLicenses( bdNewDomainDomainLicensesOid );
        }


        // Listeners get the event only after the bean caches and the Domain caches have been
        // updated.
        ModelEventPropogater.propogate(m_alListeners, DomainLicense.class,
							bdOid,
							szEvent.name());


    }

    /**
     * Binds values by position starting at 1, matching the ?1, ?2 names that convert produces, and
     * treats a single value as a one-element array. Dates are bound as epoch milliseconds, like
     * the stored timestamp, and a DbBean as its oid; any type not listed is bound as its toString
     * text. After convert has run, the values hold no nulls.
     */
    private static void bindVars( Query qy, Object oVars ) throws SQLException
    {
        if ( oVars == null ) return;
        Object[] aoVars;
        if ( oVars instanceof Object[] )
        	aoVars = ( Object[] )oVars;
        else
        	aoVars = new Object[]{ oVars };

        for ( int nIdx = 0; nIdx < aoVars.length; ++nIdx )
        {
            Object object = aoVars[nIdx];
            if ( object == null )
            {
            	qy.setParameter(nIdx+1, Types.VARCHAR);
            }
            else if( object instanceof Long )
            {
            	qy.setParameter(nIdx+1, ((Long)object).longValue());
            }
            else if( object instanceof Integer )
            {
            	qy.setParameter(nIdx+1, ((Integer)object).intValue());
            }
            else if( object instanceof Float )
            {
            	qy.setParameter(nIdx+1, ((Float)object).floatValue());
            }
            else if( object instanceof Double )
            {
            	qy.setParameter(nIdx+1, ((Double)object).doubleValue());
            }
            else if( object instanceof Byte )
            {
            	qy.setParameter(nIdx+1, ( ((Byte)object).byteValue() ));
            }
            else if( object instanceof Short )
            {
            	qy.setParameter(nIdx+1, ( ((Short)object).shortValue() ) );
            }
            else if( object instanceof Boolean )
            {
            	// Booleans are stored as bytes, so the value is bound as BYTE_TRUE or BYTE_FALSE.
            	qy.setParameter(nIdx+1, ( ((Boolean)object).booleanValue() ? BYTE_TRUE : BYTE_FALSE ));
            }
            else if( object instanceof BigDecimal )
            {
            	qy.setParameter(nIdx+1, (BigDecimal)object);
            }
            else if( object instanceof byte[] )
            {
            	qy.setParameter(nIdx+1, (byte[])object);
            }
            else if( object instanceof Date )
            {
            	qy.setParameter(nIdx+1, ((Date)object).getTime());
            }
            else if( object instanceof DbBean )
            {
            	qy.setParameter(nIdx+1, ((DbBean)object).getOid());
            }
            else
            {
            	qy.setParameter(nIdx+1, object.toString());
            }
        }
    }
    
	/**
	 * Returns a map whose key 0 holds the new where text and key 1 the non-null values, or null
	 * when there are no values. For example, "m_lDomainId = ? AND m_nType = ?" with [5, null]
	 * becomes "  m_lDomainId = ?1  AND m_nType  is null " with values [5].
	 */
	private static Map convert( String sWhere, Object oVars )
	{
        if ( oVars == null ) return null;
        // Putting "/" after each "?" lets split cut the text just after each placeholder, giving
        // one piece per value.
        sWhere=sWhere.replace("?", "?/");
        Object[] aoVars;
        if ( oVars instanceof Object[] )
        	aoVars = ( Object[] )oVars;
        else
        	aoVars = new Object[]{ oVars };
	   
        Map tp=new HashMap();
        int j=0;
        String strWhere="";
        String str="  ";
        String lastStr="";
        // With more pieces than values, the text after the last placeholder is kept in lastStr and
        // appended at the end.
        if(sWhere.split("/").length!=aoVars.length)
        {
        lastStr = sWhere.split("/")[aoVars.length];
        }
        for ( int nIdx = 0; nIdx < aoVars.length; ++nIdx )
        {
            Object object = aoVars[nIdx];

        	strWhere= sWhere.split("/")[nIdx];

        	// A null value turns its "= ?" into " is null " and supplies no parameter.
        	if ( object == null )
            {
         
            str=str + strWhere.replace("= ?", " is null ");
            }
            else
            {
            // j counts only non-null values, so the numbers stay consecutive when a null is
            // dropped; with [null, 7], the second piece gets ?1.
            str=str+strWhere+(j+1)+" ";
            tp.put(j, object);
            j++;
            }
        }
    
        aoVars = new Object[ tp.size()];
        for(int k = 0 ; k < tp.size();k++)
        {
        aoVars[k]=tp.get(k);        
        }
        
      
        Map returnObj=new HashMap();
        returnObj.put(0, str+lastStr);
        returnObj.put(1, aoVars);
        return returnObj;
    }

    /**
     * Reads the oid from index 1 and the domain id, type and licenses from indexes 2 to 4, turning
     * nulls into OID_NULL or -1. For example, {x, "42", null, "3", "5"} gives oid 42, domain
     * OID_NULL, type 3 and licenses 5.
     */
    protected void generateBean(AbstractDomainLicense objBean, Object[] row) throws SQLException
    {
    	m_lOid = Long.parseLong(row[1].toString());
    	m_lDomainId = null == row[2] ? OID_NULL : Long.parseLong(row[2].toString());
    	m_nType = null == row[3] ? -1 : Integer.parseInt(row[3].toString());
    	m_nLicenses = null == row[4] ? -1 : Integer.parseInt(row[4].toString());
    }
    
    /**
     * Replaces null column values of the bean with -1.
     * @return the populated bean, or null if tb is null
     */
    protected static DomainLicense populateBean(DomainLicense tb)
    {
    	Field fieldBeanProperty = null;
    	if(null == tb)
    	{
    		return null;
    	}
    	// The fields are reached by reflection on AbstractDomainLicense, where they are declared.
    	// The getters unbox them, so a null left in place would throw NullPointerException. A
    	// lookup or access failure is only logged, and the bean is returned as it stands.
    	try
    	{
    		fieldBeanProperty = AbstractDomainLicense.class.getDeclaredField("m_lDomainId");
    		fieldBeanProperty.setAccessible(true);
    		if(null == fieldBeanProperty.get(tb))
    		{
    			Long l = -1L;
    			fieldBeanProperty.set(tb, l);
    		}
        	
    		fieldBeanProperty = AbstractDomainLicense.class.getDeclaredField("m_nType");
    		fieldBeanProperty.setAccessible(true);
    		if(null == fieldBeanProperty.get(tb))
    		{
    			Integer i = -1;
    			fieldBeanProperty.set(tb, i);
    		}
        	
    		fieldBeanProperty = AbstractDomainLicense.class.getDeclaredField("m_nLicenses");
    		fieldBeanProperty.setAccessible(true);
    		if(null == fieldBeanProperty.get(tb))
    		{
    			Integer i = -1;
    			fieldBeanProperty.set(tb, i);
    		}
    	}
    	catch( NoSuchFieldException nsfe )
        {
    		Trace.logError("DomainLicense.populateBean", "Field name invalid, "+nsfe.getMessage(), nsfe);	
        }
    	catch( IllegalAccessException iae )
        {
    		Trace.logError("DomainLicense.populateBean", "Access issue, "+iae.getMessage(), iae);	
        }
    	
    	return tb;
    }
    /**
	 * Used by local copy mechanism
	 */
    @Override
    public DomainLicense trueCopy()
    {
    	// Object.clone copies field by field, so the copy shares the transaction reference but
    	// holds its own oid and wrapper fields. The method returns null when cloning is refused,
    	// and copy passes that null on.
    	try
        {
    		AbstractDomainLicense dbBean = (AbstractDomainLicense)clone();
    		return (DomainLicense)dbBean;
        }
		catch( CloneNotSupportedException cnse )
		{
			return null;
		}
	}

	/**
	 * Adds the listener at most once; null and listeners already present by equals are ignored.
	 */
	public static void addModelListener( ModelListener ml )
	{
		synchronized( m_alListeners )
		{
			if( ml != null && !m_alListeners.contains( ml ) )
				m_alListeners.add( ml );
		}
	}

	public static void removeModelListener( ModelListener ml )
	{
		synchronized( m_alListeners )
		{
			m_alListeners.remove( ml );
		}
	}

    @Override
    public String toString()
	{
		return( "DomainLicense[" + m_lOid + "]" );
	}

	/**
	 * An unsaved bean falls back to the superclass hash. A saved bean uses the low 32 bits of its
	 * oid, so for example oid 4294967297 hashes to 1.
	 */
	@Override
	public int hashCode()
    {
        if( m_lOid == OID_NULL )
        {
        	return( super.hashCode() );
        }

    	return( (int)m_lOid );
    }

    /**
     * Two beans are equal only when both carry the same saved oid, whatever their concrete
     * subclass. A bean with OID_NULL equals nothing, itself included.
     */
    @Override
    public boolean equals( Object object )
    {
		if( object != null && object instanceof AbstractDomainLicense )
		{
			long lOid = ((AbstractDomainLicense)object).m_lOid;
			return( lOid == m_lOid && lOid != OID_NULL );
		}

    	return( false );
    }
	/**
	 * Return codes of Filter.filter, read by findAll and find as described in those methods.
	 */
	public static final int FILTER_KEEP_CONTINUE = 0;
	public static final int FILTER_KEEP_STOP = 1;
	public static final int FILTER_SKIP_CONTINUE = 2;
	public static final int FILTER_SKIP_STOP = 3;

	/**
	 * Called once per candidate bean by the finders; an SQLException it throws ends the scan and
	 * reaches the caller.
	 */
	public static interface Filter extends BaseFilter
	{
	    public int filter( DomainLicense bean ) throws SQLException;
	}

	/**
	 * findAll reads and fills the find cache for this filter just as it does with no filter, while
	 * the single-row find does not. In this class firstResult and maxResult take part only in
	 * hashCode and equals.
	 */
	public static abstract class QueryFilter implements Filter{
		private int firstResult;
	    private int maxResult;
		@Override
		public int hashCode()
		{
			// QueryFilters of the same class and paging settings for the same thread user hash, and
			// compare, as equal. Only find-cache keys built from such filters share an entry.
			return getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;
		}
		
		@Override
		public boolean equals(Object obj)
		{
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
	 * Counts the beans it deletes for deleteAll.
	 */
	private static class DeletionFilter implements Filter
	{
	    private TransactionManager m_conn;
	    private int m_nCnt;

	    private DeletionFilter( TransactionManager conn )
	    {
	        m_conn = conn;
	    }

	    @Override
	    public int filter( DomainLicense bean ) throws SQLException
	    {
	    	// Deletes through the manager the filter was built with, and the count rises on every
	    	// call, even when delete finds no row and returns 0. Returning SKIP_CONTINUE keeps
	    	// findAll from collecting the bean while letting the scan go on.
	    	bean.delete(m_conn);
	        m_nCnt++;
	        return (FILTER_SKIP_CONTINUE);
	    }

	    public int getCount()
	    {
	        return m_nCnt;
	    }
	}

	/**
	 * Clearing first empties the primary-key cache, so the findAll below skips the caches and
	 * reads every row from the database. PerformReload caches each bean through invalidate, which
	 * also notifies listeners and caches only if dbEvent is then PerformReload or Initialized.
	 * PerformInitialize loads them all at once with putValues and no events. Other values leave
	 * the cache empty, and a database error is only logged.
	 */
	public static void loadData(DBEventType event)
	{
	    try
        {
		    m_lhmPKCache.clear();
		    int resultSize=0;
            List<DomainLicense> listElement = findAll();
		    if ( null != listElement && !listElement.isEmpty())
		    {
		    	resultSize = listElement.size();
		    	switch (event)
		    	{
			    	case PerformReload:
			    	{
				    	for (DomainLicense item: listElement)
				    	{
	        			    try
	                        {
				    		    invalidate(CRUDEventType.INSERT, item);
	                        }
	        			    catch ( Exception ex ) 
	        			    {
	        				    Trace.logError("DomainLicense.loadData", "Invalidate Element", ex );
	        			    }
				    	}
				    	break;
			    	}
			    	case PerformInitialize:
			    	{
		    			m_lhmPKCache.putValues(listElement);
			    		break;
			    	}
			    	default:
			    		break;
		    	}
		    }
		    Trace.logInfo("DomainLicense.loadData", "Records in DB { " + resultSize + " }, Records in cache { " + m_lhmPKCache.getSize() + " }");
        }
        catch ( SQLException e )
        {
           Trace.logError("DomainLicense", "Can not load data! " + e);
        }
	}

	/**
	 * Empties both caches without disabling them or changing dbEvent.
	 */
	public static void cleanUpCache()
	{
		m_lhmPKCache.clear();
		m_lhmFindCache.clear();
 	}

	@Override
	public Class<? extends DbBean> getDomainClass()
	{
	    return AbstractDomainLicense.class;
	}

	/**
	 * Returns the static manager, not the per-instance transaction field.
	 */
	@Override
	public TransactionManager getTransaction()
	{
	    return tranz;
	}

	/**
	 * Stores the event as the shared dbEvent and switches both caches. Initialized,
	 * PostIncremental and PostSnapshot enable them, PreIncremental and PreSnapshot disable them,
	 * and other values leave them as they are. The finders and count still use the caches only
	 * while dbEvent is Initialized, so after PostIncremental the caches are enabled but skipped
	 * until Initialized is fired.
	 */
	public static void fireDBChangeEvent(DBEventType eventName)
	{
	        dbEvent = eventName;

	        switch (dbEvent)
	        {
	            case Initialized :
	                // a reload has happened reenable the cache
	            	m_lhmPKCache.disable(false);
	                m_lhmFindCache.disable(false);
	                break;
	            case PreIncremental :
	                // incremental on the way, turn off the cache
	                m_lhmPKCache.disable(true);
	                m_lhmFindCache.disable(true);
	                break;
	            case PreSnapshot :
	                m_lhmPKCache.disable(true);
	                m_lhmFindCache.disable(true);
	                break;
	            case PostIncremental :
	            case PostSnapshot :
	                m_lhmPKCache.disable(false);
	                m_lhmFindCache.disable(false);
	                break;
	            default :
	            	break;
	        }
	}
	/**
	 * Checks only the primary-key cache, without the dbEvent check the finders make.
	 */
	public static boolean isDomainLicenseInCache(long lOid )
	{
		return (null != m_lhmPKCache.get( lOid ));
	}

	public static boolean isPKCacheEnabled()
	{
		return( !m_lhmPKCache.isDisabled() ); 
	}

}
