/*
 * Maps user group rows to a JPA entity and provides static finders, counters and deleters over
 * them, backed by two shared caches: a primary-key cache from oid to bean and a find cache from a
 * query key to a list of oids. Reads use the caches only while the shared dbEvent is Initialized
 * and the PK cache is enabled and non-empty; otherwise they run JPQL built from a positional where
 * clause, which convert renumbers and bindVars binds. Writes go through save and delete, which
 * call begin on a TransactionManager, call setRollbackOnly on failure and call end in finally.
 * invalidate handles model events: it updates the caches, clears the user-group lists cached by
 * Domain and AuthServer, and notifies registered listeners. fireDBChangeEvent and loadData turn
 * the caches off and on around snapshot and incremental stages and refill them. Beans served from
 * the cache are handed out as trueCopy clones.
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
 * Abstract JPA entity on the User_Groups table. Rows of different subclasses are told apart by the
 * 20-character string column entitytype, and ModelBeanJPAListener receives the lifecycle
 * callbacks. The static members cache, query and return UserGroup beans, so every find, count and
 * delete here works in terms of that subclass.
 */
@Entity
@Table(name = "AVOCENTDATABASE.User_Groups")
@DiscriminatorColumn(name="entitytype",discriminatorType = DiscriminatorType.STRING,length=20)
@DiscriminatorValue(value="AbstractUserGroup")
@EntityListeners(ModelBeanJPAListener.class)
public abstract class AbstractUserGroup extends BaseModelBean{
    
	/**
	 * Static injected transaction manager. Every overload that takes no TransactionManager
	 * argument uses it, and getTransaction returns it.
	 */
	@Inject
	protected static TransactionManager tranz;
	
	/**
	 * Per-bean transaction manager used by the instance save, delete and relation getters. It is
	 * not persisted. find, findAll and invalidate fill it from GlobalInjectService when a loaded
	 * bean arrives without one.
	 */
	@Inject @Transient
    protected TransactionManager transaction;
	
	/**
	 * Oid value meaning "not yet stored". The generator's unsaved-value is also -1, and save,
	 * delete, hashCode and equals all test for this value.
	 */
	public final static long OID_NULL = -1;

    /**
     * bindVars writes booleans as these bytes: true is bound as 0 and false as -1.
     */
    private static final byte BYTE_TRUE = 0;
    private static final byte BYTE_FALSE = -1;

    /**
     * Raw list of ModelListener objects. addModelListener and removeModelListener lock on the list
     * itself, and invalidate passes it to ModelEventPropogater on every event.
     */
    private static final ArrayList m_alListeners;
    /**
     * The static block sets this to true only when every field that UserGroup itself declares is
     * static.
     */
    private static final boolean POOL_BEANS;
    public final static int MAX_LENGTH_NAME  = 256;
    public final static String SQL_LASTMODIFIED = "m_lLastModified";
	public final static String SQL_OID = "oid";
	public final static String SQL_DOMAINID = "m_lDomainId";
	public final static String SQL_AUTHSERVERID = "m_lAuthServerId";
	public final static String SQL_NAME = "m_szName";
	public final static String SQL_PREEMPTIONLEVEL = "m_nPreemptionLevel";
	public final static String SQL_TYPE = "m_nType";
	
    //SQL WHERE Generators
    public final static String WHERE_LASTMODIFIED_AFTER = SQL_LASTMODIFIED + " > ?";
    public final static String WHERE_LASTMODIFIED_BEFORE = SQL_LASTMODIFIED + " < ?";
    public final static String WHERE_LASTMODIFIED = SQL_LASTMODIFIED + " = ?";
    public final static String WHERE_OID = "m_lOid" + " = ?";
    /**
     * Each fragment holds one positional '?'. Callers join fragments with " AND " and pass the
     * values in the same order, and convert later renumbers the marks as ?1, ?2 and so on.
     */
    public final static String WHERE_DOMAIN_ID = SQL_DOMAINID + " = ?";
    public final static String WHERE_AUTH_SERVER_ID = SQL_AUTHSERVERID + " = ?";
    public final static String WHERE_NAME_BEFORE = SQL_NAME + " < ?";
    public final static String WHERE_NAME_AFTER = SQL_NAME + " > ?";
    public final static String WHERE_NAME_CASEINSENSITIVE = SQL_NAME + " = ?";
    public final static String WHERE_NAME = SQL_NAME + " = ?";
    public final static String WHERE_PREEMPTION_LEVEL_LESS_THAN = SQL_PREEMPTIONLEVEL + " < ?";
    public final static String WHERE_PREEMPTIONLEVEL_GREATER_THAN = SQL_PREEMPTIONLEVEL + " > ?";
    public final static String WHERE_PREEMPTIONLEVEL = SQL_PREEMPTIONLEVEL + " = ?";
    public final static String WHERE_TYPE_LESS_THAN = SQL_TYPE + " < ?";
    public final static String WHERE_TYPE_GREATER_THAN = SQL_TYPE + " > ?";
    public final static String WHERE_TYPE = SQL_TYPE + " = ?";

    //Filter results
    public final static int FILTER_KEEP_CONTINUE = 0;
    /**
     * Return codes of Filter.filter. In findAll, a KEEP code adds the bean to the result and its
     * oid to the list the find cache stores, and a SKIP code leaves the bean out; CONTINUE moves
     * to the next row and STOP ends the scan. In the single-row find, either KEEP code returns the
     * bean at once and SKIP_STOP returns null.
     */
    public final static int FILTER_KEEP_STOP = 1;
    public final static int FILTER_SKIP_CONTINUE = 2;
    public final static int FILTER_SKIP_STOP = 3;

    /**
     * Shared primary-key cache from oid to bean, registered in the ehcache CacheManager under the
     * simple name of UserGroup. Cache reads need it non-empty and enabled. invalidate, delete,
     * loadData and cleanUpCache are the places that change it.
     */
    private static DSViewLinkedCacheV2<Long, UserGroup> m_lhmPKCache;
    /**
     * Shared find cache from a FindKey (where clause, values, filter and single or multiple kind)
     * to the oids that matched. A hit is turned back into beans through the PK cache, so it helps
     * only while those oids are still cached there.
     */
    private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;
	
    /**
     * One-element array holding copies of this group's UserGroupMapping rows, filled once a lookup
     * returns 100 or more rows. trueCopy makes shallow clones, so clones share this array, and
     * clearing slot 0 on the cached bean also clears it for copies made from that bean. volatile
     * covers only the array reference, not the slot.
     */
    @Transient
    private volatile List m_lRFKCacheUserGroupMapping[] = new List[1];
    
	static{
		// Registers the class with the ModelEventManager singleton before the listener list and
		// the caches are created.
		ModelEventManager.getInstance().addModelListener(AbstractUserGroup.class);
		m_alListeners = new ArrayList();
		
		// The loop reads only the fields declared by UserGroup, not the inherited ones. A single
		// instance field among them turns pooling off.
		boolean bPool = true;
        Field f[] = UserGroup.class.getDeclaredFields();
        for(int x =0; x < f.length ; x++)
        {
            if (!Modifier.isStatic(f[x].getModifiers())) bPool=false;
        }
        POOL_BEANS=bPool;

        // Both caches are created once, when the class loads, in the shared ehcache CacheManager.
        // The find cache is named "UserGroup." followed by the simple name of FindKey.
        m_lhmPKCache = new DSViewLinkedCacheV2<Long, UserGroup>(UserGroup.class.getSimpleName(), CacheManager.getInstance());
		m_lhmFindCache = new DSViewLinkedCacheFindKey<FindKey, List<Long>>("UserGroup." + FindKey.class.getSimpleName(), CacheManager.getInstance());
	}
		

    @Override
	public long getOid()
	{
		return m_lOid;
	}
	public void setOid(long lOid)
	{
		m_lOid = lOid;
	}
	/**
	 * The oid comes from the custom sequence generator over oid_seq. A value of -1 marks an
	 * unsaved bean, which is how save chooses between persist and merge.
	 */
	@Id @GeneratedValue(generator="dsviewSequenceGenerator")
    @GenericGenerator(name="dsviewSequenceGenerator",
      strategy="com.valtarex.dsview.common.DSViewSequenceGenerator",
      parameters={
          @Parameter(name="sequence", value="AVOCENTDATABASE.oid_seq"),
          @Parameter(name="unsaved-value", value="-1")
      }
    )
    @Column(name = "oid")
    protected long m_lOid = OID_NULL;

	/**
	 * Builds a new Date from the stored epoch milliseconds on each call, so changing the returned
	 * Date does not change the bean.
	 */
	public Date getLastModified()
	{
		return new Date(m_lLastModified);
	}
	/**
	 * Starts at the bean's construction time, and save bumps it when it updates an existing row.
	 * generateBean does not read it from the row, so beans built from native rows keep their
	 * construction time.
	 */
	@Column(name = "timestamp")
    protected long m_lLastModified = System.currentTimeMillis();

	
	public long getDomainId()
	{
		return m_lDomainId;
	}
	public void setDomainId(long lDomainId)
	{
		// -1 is rejected because it is OID_NULL, the value save treats as "no domain". Any other
		// number is stored as given, even one that names no existing domain row.
		if (lDomainId == -1)
		{
			throw new IllegalArgumentException("DomainId cannot be " + "OID_NULL" + ".");
		}
		m_lDomainId = lDomainId;
	}
	/**
	 * A wrapper type, so the column can load as null. populateBean turns null into -1 because
	 * getDomainId unboxes the value and would throw a NullPointerException on null. The other Long
	 * and Integer columns below follow the same pattern.
	 */
	@Column(name = "domain_id")
    protected Long m_lDomainId = OID_NULL;

	
	public long getAuthServerId()
	{
		return m_lAuthServerId;
	}
	public void setAuthServerId(long lAuthServerId)
	{
		m_lAuthServerId = lAuthServerId;
	}
	@Column(name = "auth_server_id")
    protected Long m_lAuthServerId = OID_NULL;

	
	public String getName()
	{
		return m_szName;
	}
	public void setName(String szName)
	{
		// Null names and names longer than 256 characters (MAX_LENGTH_NAME) are rejected. save
		// repeats both checks because JPA loading and generateBean set the field without going
		// through this setter.
		if (szName == null)
		{
			throw new IllegalArgumentException("Name cannot be null.");
		}
		if (szName != null)
		{
			if (szName.length() > 256)
			{
				throw new IllegalArgumentException("Name too long. May only be " + 256 + " characters long.");
			}
		}
		m_szName = szName;
	}
	@Column(name = "name")
    protected String m_szName = null;

	
	public int getPreemptionLevel()
	{
		return m_nPreemptionLevel;
	}
	public void setPreemptionLevel(int nPreemptionLevel)
	{
		m_nPreemptionLevel = nPreemptionLevel;
	}
	/**
	 * Defaults to -1. setPreemptionLevel and setType accept any int without checking it.
	 */
	@Column(name = "preemption_level")
    protected Integer m_nPreemptionLevel = -1;

	
	public int getType()
	{
		return m_nType;
	}
	public void setType(int nType)
	{
		m_nType = nType;
	}
	@Column(name = "type")
    protected Integer m_nType = -1;

    public AbstractUserGroup()
    {
    }

	/**
	 * Resolves the stored domain id through Domain.find on the given transaction. The overload
	 * without a transaction leaves the choice of transaction to Domain.find.
	 */
	public Domain getDomain(TransactionManager tzm) throws SQLException
	{
		return Domain.find(tzm, m_lDomainId);
	}
	
	public Domain getDomain() throws SQLException
	{
		return Domain.find(m_lDomainId);
	}
	
	/**
	 * Only a stored Domain can be linked: null throws, and a domain whose oid is still -1 throws
	 * because there is no row to point at. Only the domain's oid is kept on this bean.
	 */
	public void setDomain(Domain dbBean)
	{
		if (dbBean == null)
		{
			throw new IllegalArgumentException("Domain cannot be null.");
		}
		long lOid = dbBean == null ? -1 : dbBean.getOid();
		if (dbBean != null && lOid == -1)
		{
			throw new IllegalArgumentException("Domain must exist in the database to be assigned as a foreign key");
		}
		m_lDomainId = lOid;
	}
	
	public AuthServer getAuthServer(TransactionManager tzm) throws SQLException
	{
		return AuthServer.find(tzm, m_lAuthServerId);
	}
	
	public AuthServer getAuthServer() throws SQLException
	{
		return AuthServer.find(m_lAuthServerId);
	}
	
	/**
	 * Unlike setDomain, this accepts null and stores -1, which clears the auth-server link. An
	 * unsaved AuthServer still throws.
	 */
	public void setAuthServer(AuthServer dbBean)
	{
		long lOid = dbBean == null ? -1 : dbBean.getOid();
		if (dbBean != null && lOid == -1)
		{
			throw new IllegalArgumentException("AuthServer must exist in the database to be assigned as a foreign key");
		}
		m_lAuthServerId = lOid;
	}
	
	/**
	 * Get relation data via one to many relationship  
	 */
	public java.util.List getUserGroupMapping() throws SQLException 
	{
		try{
			// Uses this bean's own transaction manager and wraps any non-SQL failure in an
			// SQLException.
			return getUserGroupMapping(transaction);
		}
		catch (Exception ex)
        {
            if (ex instanceof SQLException) throw (SQLException) ex;
            throw new SQLException("Error getUserGroupMapping: " + ex.getMessage(), ex);
        }
	}
	
	public java.util.List getUserGroupMapping(TransactionManager tzm) throws SQLException 
	{
        // When the cached list is non-empty, each entry is returned as a fresh trueCopy, so
        // callers cannot change the cached objects. A null or empty slot falls through to the
        // database.
        if (m_lRFKCacheUserGroupMapping[0] != null && !m_lRFKCacheUserGroupMapping[0].isEmpty())
        {	
        	java.util.ArrayList nl = new java.util.ArrayList (m_lRFKCacheUserGroupMapping[0].size());
        	java.util.Iterator it = m_lRFKCacheUserGroupMapping[0].iterator();
        	while (it.hasNext())
        	{
        		UserGroupMapping item = (UserGroupMapping)it.next();
        		nl.add(item.trueCopy());
        	}
        	return nl;
        }
        
        // Loads the mapping rows whose m_lUserGroupId equals this group's oid. Only results of 100
        // rows or more are cached, and they are cached as copies while the caller gets the query's
        // own list. For example, 30 rows are never cached, so every call for that group queries
        // again.
        java.util.List l = UserGroupMapping.findAll(tzm, "m_lUserGroupId = ?", new Long(m_lOid));
        if (l.size() >= 100)
        {
        	java.util.ArrayList nl = new java.util.ArrayList (l.size());
        	java.util.Iterator it = l.iterator();
        	while (it.hasNext())
        	{
        		UserGroupMapping item = (UserGroupMapping)it.next();
        		nl.add(item.trueCopy());
        	}
        	m_lRFKCacheUserGroupMapping[0] = nl;
        }
        
        return l; 
	}
	
	/**
	 * Get relation data via many to many relationship
	 */
	public java.util.List getUsersViaUserGroupMapping() throws SQLException 
	{
		try{
			// Lists the users linked to this group through User_Group_Mapping by handing this
			// group's oid to User.findViaUserGroupMapping.
			return User.findViaUserGroupMapping(transaction, m_lOid);
		}
		catch (Exception ex)
        {
            if (ex instanceof SQLException) throw (SQLException) ex;
            throw new SQLException("Error getUsersViaUserGroupMapping: " + ex.getMessage(), ex);
        }
	}
	public java.util.List getUsersViaUserGroupMapping(TransactionManager tzm) throws SQLException 
	{
		return User.findViaUserGroupMapping(tzm, m_lOid);
	}
	
	/**
	 * Returns the UserGroup beans linked to one user through User_Group_Mapping. Despite its name,
	 * the parameter is compared with the mapping's user_id. The native SQL bypasses both caches
	 * and JPA entity loading, so these beans are not passed through populateBean.
	 */
	public static java.util.List findViaUserGroupMapping(TransactionManager tzm,long m_lOid) throws SQLException 
	{
		ArrayList al = new ArrayList();
        Query qy = null;
        List ls = null;
        EntityManager em = tzm.getEntityManager();
        try 
        {
            // The column order must match the row indexes used by generateBean: 0 timestamp, 1
            // oid, 2 domain_id, 3 auth_server_id, 4 name, 5 preemption_level, 6 type.
            qy = em.createNativeQuery("SELECT  t1.timestamp,t1.oid, t1.domain_id, t1.auth_server_id, t1.name, t1.preemption_level, t1.type" + " FROM avocentdatabase.User_Groups t1, avocentdatabase.User_Group_Mapping t2 " + " WHERE t1.oid = t2.user_group_id AND t2.user_id = ?");
            qy.setParameter(1, m_lOid);
            ls = qy.getResultList();
            for (Iterator iterator=ls.iterator();iterator.hasNext();) {
				// Each bean comes from GlobalInjectService so its injected members are set, and
				// generateBean then fills its columns from the row.
				UserGroup objBean = GlobalInjectService.getService(UserGroup.class);

				Object[] row = (Object[]) iterator.next(); 
            	objBean.generateBean(objBean, row);
				
				al.add(objBean);
			}
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException) throw (SQLException) ex;
            throw new SQLException("Error findViaUserGroupMapping: " + ex.getMessage(), ex);
        }
        return al;
	}
	

    /**
     * Wraps save(TransactionManager) in this bean's own transaction: begin comes first, any
     * failure marks the transaction rollback-only, and end always runs in finally. Non-SQL
     * failures are rethrown as SQLException.
     */
    public void save() throws SQLException
    {
        try
        {
        	transaction.begin();
            save(transaction);
        }
         catch (Exception ex)
        {
        	transaction.setRollbackOnly();
            if (ex instanceof SQLException) throw (SQLException) ex;
            throw new SQLException("Error save: " + ex.getMessage(), ex);
        }
        finally
        {
        	transaction.end();
        }
    }
                    
    
    /**
     * Saves a UserGroups bean to the database.
     * @param tzm  required.
     * @throws java.sql.SQLException if an error occurs
     */
    public void save(TransactionManager tzm) throws SQLException
    {
		// The checks are repeated here because fields can be written without the setters. A bean
		// must have a domain other than -1 and a non-null name of at most 256 characters before
		// anything reaches the database.
		if (this.m_lDomainId == -1)
		{
			throw new IllegalArgumentException("DomainId cannot be null.");
		}
		if (this.m_szName == null)
		{
			throw new IllegalArgumentException("Name cannot be null.");
		}
		if (this.m_szName != null)
		{
			if (this.m_szName.length() > 256)
			{
				throw new IllegalArgumentException("Name too long. May only be " + 256 + " characters long.");
			}
		}
		long lOid = this.m_lOid;
    	try{
    		tzm.begin();
            EntityManager em = tzm.getEntityManager();
            // An oid of -1 means a new row: persist inserts it and setMustFlush asks the wrapper
            // to flush. Otherwise the stored row is loaded and refreshed to its database state,
            // and its table version is copied onto this bean before merge, so the merge carries
            // the version the database now holds. If no row has this oid, nothing is written and
            // no error is raised.
            if (lOid == -1)
            {
                //INSERT STATEMENT
                em.persist(this);
                tzm.getEntityManagerWrapper().setMustFlush(true);
            }
            else
            {
                UserGroup cache = em.find(UserGroup.class, m_lOid);
                if (cache != null)
                {
                    em.refresh(cache);
                    setVersion(cache.getTableVersion());
                    // The timestamp is bumped only on the update path. A newly inserted row keeps
                    // the time the bean was constructed.
                    m_lLastModified = System.currentTimeMillis();
                    em.merge(this);
                    tzm.getEntityManagerWrapper().setMustFlush(true);
                }
            }           
    	}
        catch (Exception ex)
        {
        	// Any failure marks the transaction rollback-only before it is rethrown, and end runs
        	// in finally either way, so each begin here is matched by exactly one end.
        	tzm.setRollbackOnly();
            if (ex instanceof SQLException) throw (SQLException) ex;
            throw new SQLException("Error save: " + ex.getMessage(), ex);
        }
        finally
        {
        	tzm.end();
        }   
        this.m_lOid = getOid();
    }


    /**
     * Returns a copy of this class.
     * @return A copy, or null when can't clone
     */
    public UserGroup copy()
    {	
    	// Clones this bean and resets the clone's oid to -1, so saving the copy inserts a new row
    	// instead of updating this one. Returns null when cloning fails.
    	AbstractUserGroup dbBean = trueCopy();
        if (dbBean==null)
        	return null;
        dbBean.m_lOid = AbstractUserGroup.OID_NULL;
        return (UserGroup)dbBean;
    }


    /**
     * Refreshes current bean
     */
    public UserGroup refresh() throws SQLException
    { 
    	// Returns a newly loaded bean for this oid, which may be a clone from the PK cache. This
    	// bean itself is not changed.
    	return UserGroup.find(m_lOid);
    }

    /**
     * Refreshes current bean
	 * @param tzm required.
     * @return A refreshed  dbBean
     * @throws java.sql.SQLException if an error occurs
     */
    public UserGroup refresh(TransactionManager tzm) throws SQLException
    { 
    	return UserGroup.find(tzm, m_lOid);
    }
    
    
    /**
     * Deletes this user group from database.
     * @return num of records affected
     * @throws java.sql.SQLException if an error occurs
     */
    public int delete() throws SQLException
    {
        // Uses the same begin, rollback-only and end pattern as save(), around
        // delete(TransactionManager) with this bean's transaction.
        try
        {
        	transaction.begin();
            return delete(transaction);
        }
         catch (Exception ex)
        {
        	transaction.setRollbackOnly();
            if (ex instanceof SQLException) throw (SQLException) ex;
            throw new SQLException("Error delete: " + ex.getMessage(), ex);
        }
        finally
        {
        	transaction.end();
        }
    }


    /**
     * Deletes this user group from database.
	 * @param tzm required.
     * @return num of records affected
     * @throws java.sql.SQLException if an error occurs
     */
    public int delete(TransactionManager tzm) throws SQLException
    {
    	// An unsaved bean cannot be deleted. The row is looked up again inside the transaction,
    	// because this bean may be a detached copy.
    	if (m_lOid == -1) throw new IllegalArgumentException("Bean Does Not Exist In Database!");
        UserGroup entityBean = null;
    	try{
    		tzm.begin();
            EntityManager em = tzm.getEntityManager();
	        
	        try{
	        	entityBean = em.find(UserGroup.class, m_lOid);
	        }
	        catch (Exception ex)
	        {
	            Trace.logInfo("UserGroup:findEntity",ex.getMessage());
	            throw ex;
	        }
	        // Returns 0 when the row is already gone. A lookup failure is logged and rethrown.
	        if (entityBean==null) return 0;
	
	        // Mapping rows that point at this group are removed before the group itself. merge
	        // attaches the found entity so that remove accepts it. The oid leaves the PK cache at
	        // once, while the find cache is not changed here.
	        UserGroupMapping.deleteAll(tzm, "m_lUserGroupId = ?", new Long(m_lOid));
	        em.remove(em.merge(entityBean));
	        m_lhmPKCache.remove(entityBean.getOid());
	        tzm.getEntityManagerWrapper().setMustFlush(true);
	        return 1;
    	}
        catch (Exception ex)
        {
        	tzm.setRollbackOnly();
            if (ex instanceof SQLException) throw (SQLException) ex;
            throw new SQLException("Error delete OID: { " + m_lOid + " } " + ex.getMessage(), ex);
        }
        finally
        {
        	tzm.end();
        }
    }

    /**
     * Generates the next available OID for the bean
     * @param tzm the connection object.
     * @return the next available OID
     * @throws java.sql.SQLException if an error occurs
     */
    protected long generateOid(TransactionManager tzm) throws SQLException
    {
        try
        {
        	// Asks DbUtil for the next id for the User_Groups table and wraps any non-SQL failure
        	// in an SQLException.
        	return DbUtil.getNextId(tzm, "avocentdatabase.User_Groups");
            
        }
      catch (Exception ex)
        {
            if (ex instanceof SQLException) throw (SQLException) ex;
            throw new SQLException("Error generating OID: " + ex.getMessage(), ex);
        }

    }
    
    /**
     * Finds the bean by OID.
     * @param lOid the OID to search for
     * @return An instance of a UserGroup
     * whose Oid equals lOid or null when none found.
     * @throws java.sql.SQLException if an error occurs
     */
    public static UserGroup find(long lOid) throws SQLException
    {
        try
        {
        	
            // Uses the static transaction manager.
            return find(tranz,lOid);
            
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException) throw (SQLException) ex;
            throw new SQLException("Error find OID: " + ex.getMessage(), ex);
        }

    }


    /**
     * Finds the bean by OID.
     * @param tzm the connection object.
     * @param lOid the OID to search for
     * @return An instance of a UserGroup
     * whose Oid equals lOid or null when none found.
     * @throws java.sql.SQLException if an error occurs
     */
    public static UserGroup find(TransactionManager tzm,long lOid) throws SQLException
    {
        // The PK cache is read only while dbEvent is Initialized and the cache is enabled and
        // non-empty. On a miss, a read-only JPQL query by m_lOid runs, and no row gives null.
        // Database beans go through populateBean and get a transaction manager if they lack one; a
        // cache hit is used as it stands. Every non-null result is returned as a trueCopy, so
        // callers do not hold the cached instance.
        Long l = new Long(lOid);
        UserGroup tb = null;
		
        EntityManager em = tzm.getEntityManager();
        try{
        	if (dbEvent == DBEventType.Initialized && (!m_lhmPKCache.isDisabled()) && m_lhmPKCache.getSize() > 0) {
    			tb = m_lhmPKCache.get(l);
    		} 
    		
    		List ls = null;
    		if(tb == null) {
    			Query query = em.createQuery(" FROM " + UserGroup.class.getSimpleName() + " WHERE m_lOid = ? ");
    			query.setParameter(1, lOid);
    			query.setHint("org.hibernate.readonly", true);
    	        
    	       	ls = query.getResultList();
    	       	if (ls==null) return null;
    	        if (ls.size() <= 0) return null;
    	        
    	        // Oids are unique, so the loop normally sees one row. If it saw more, the last one
    	        // would be kept.
    	        for (Iterator iterator = ls.iterator(); iterator.hasNext();) {
    				tb = (UserGroup) iterator.next();
    				tb = populateBean(tb);
    				if(tb.transaction == null) {
    					tb.transaction = GlobalInjectService.getService(TransactionManager.class);
    				}
    			} 
    		}
        } 
        catch (Exception ex)
        {
            if (ex instanceof SQLException) throw (SQLException) ex;
            throw new SQLException("Error findAll: " + ex.getMessage(), ex);
        }
        
        return tb.trueCopy();
    }


    /**
     * Finds all UserGroups
     * @return A list of UserGroups
     * @throws java.sql.SQLException if an error occurs
     */
    public static java.util.List findAll() throws SQLException
    {
        try
        {
        	
            // Reads every row through the static transaction manager.
            return findAll(tranz);
            
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException) throw (SQLException) ex;
            throw new SQLException("Error findAll: " + ex.getMessage(), ex);
        }
    }



    /**
     * Finds all UserGroup
     * @param tzm the connection object.
     * @return A list of UserGroups
     * @throws java.sql.SQLException if an error occurs
     */
    public static java.util.List findAll(TransactionManager tzm) throws SQLException
    {
        return findAll(tzm, null, null);
    }

    /**
     * Finds all UserGroups using a custom where clause
     * @param szWhere A SQL Where Clause
     * @param oVars A list of variables to bind into the WHERE clause
     * @return A list of UserGroups
	 * @throws java.sql.SQLException if an error occurs
	 */
    public static java.util.List findAll(String szWhere, Object oVars) throws SQLException
    {
        try
        {
        	
            return findAll(tranz, szWhere, oVars);
            
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException) throw (SQLException) ex;
            throw new SQLException("Error findAll( String , Object ): " + ex.getMessage(), ex);
        }
	}


    /**
     * Finds all UserGroups using a custom where clause
     * @param tzm the connection object.
     * @param szWhere A SQL Where Clause
     * @param oVars A list of variables to bind into the WHERE clause
     * @return A list of UserGroups
     * @throws java.sql.SQLException if an error occurs
     */
    public static java.util.List findAll(TransactionManager tzm, String szWhere, Object oVars) throws SQLException
    {
		return findAll(tzm,szWhere,oVars,null);
	}


	/**
	 * Return a filtered list of UserGroups using a custom where clause
	 * @param szWhere A SQL Where Clause
	 * @param oVars A list of variables to bind into the WHERE clause
	 * @param filter A Filter object
	 * @return A list of UserGroups
	 * @throws java.sql.SQLException if an error occurs
	 */
	public static java.util.List findAll(String szWhere, Object oVars, Filter filter) throws SQLException
    {
        try
        {
            return findAll(tranz,szWhere,oVars,filter);
        }
         catch (Exception ex)
        {
            if (ex instanceof SQLException) throw (SQLException) ex;
            throw new SQLException("Error findAll( String , Object , Filter ): " + ex.getMessage(), ex);
        }
	}
    
	/**
	 * Return a filtered list of UserGroups using a custom where clause
	 * @param tzm the connection object.
	 * @param szWhere A SQL Where Clause
	 * @param oVars A list of variables to bind into the WHERE clause
	 * @param filter A Filter object
	 * @return A list of UserGroups
	 * @throws java.sql.SQLException if an error occurs
	 */
	@SuppressWarnings("unchecked") 
	public static java.util.List findAll(TransactionManager tzm, String szWhere, Object oVars, Filter filter) throws SQLException
	{
		java.util.ArrayList al = new java.util.ArrayList();
		Query query = null;
		List<UserGroup> lsUserGroup = null;
		List<Long> oidList = null;
		Iterator tmpRs = null;
		UserGroup obj = null;
		Iterator rs = null;
		boolean incremantalSelect = false;
		boolean ifQueryFromDB = false;
		
		// The key combines the where clause, the values, the filter and the Multiple kind. The
		// caches are consulted only with no filter or a QueryFilter, because a QueryFilter's
		// equality depends only on its class, paging values and user, so a stored oid list can be
		// reused for the same request.
		FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);
		
		if ( filter == null || filter instanceof QueryFilter)
		{
			 try{
				 if (dbEvent == DBEventType.Initialized && (!m_lhmPKCache.isDisabled()) && m_lhmPKCache.getSize() > 0) {
					 FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
					 // A key already in the find cache, and not marked dirty, gives its oid list
					 // directly. If any oid has left the PK cache, the partial result is dropped
					 // and the database is queried.
					 if (ofk != null && !ofk.isMultiFindKeyDirty()){
						 oidList = m_lhmFindCache.get(ofk);
						 if (null != oidList && (!oidList.isEmpty())){
							 lsUserGroup = new ArrayList<UserGroup>();
							 for (Long item : oidList) {
								UserGroup value = m_lhmPKCache.get(item);
								if (value != null)
									lsUserGroup.add(value);
								else {
									lsUserGroup.clear();
									break;
								}
							 }
							 Trace.logFine(UserGroup.class.getSimpleName() + ":findAll from " + FindKey.class.getSimpleName(), " ----Cache Record Size: { " + lsUserGroup.size() + " }");
						 }
					 } else {
						 // When the key is unknown or marked dirty and the PK cache holds fewer
						 // than 200000 beans, the where clause is evaluated over the cached beans
						 // instead. An empty result from either cache path counts as a miss, and
						 // the database is asked.
						 if(m_lhmPKCache.getSize() < 200000) {
							 lsUserGroup = m_lhmPKCache.query(szWhere, oVars);
							 if(null != lsUserGroup && (!lsUserGroup.isEmpty()))
								 Trace.logFine(UserGroup.class.getSimpleName() + ":findAll from Cache", " ----Cache Record Size: { " + lsUserGroup.size() + " }");
						 }
					 }
				 }
			 }catch (Exception ex)
			 {
				 Trace.logError(UserGroup.class.getSimpleName() + ".find from cache", ex.getMessage(),ex);
			 }
		}
		
		// Paging is turned on only when the class name of UserGroup equals the AuditLogEntry class
		// name; in that case the database query is limited to 100 rows.
		if ( filter instanceof DeletionFilter)
		{
			if (UserGroup.class.getName().equals("com.valtarex.dsview.server.model.AuditLogEntry")) {
				incremantalSelect = true;
				
			}
		}
		try 
		{
			// Database path: with no where clause all rows are read. Otherwise convert renumbers
			// the '?' marks and turns null values into "is null", and bindVars binds the values
			// that remain. The query is marked read-only for Hibernate.
			if(null == lsUserGroup || lsUserGroup.isEmpty()) {
				EntityManager em = tzm.getEntityManager();
				if (szWhere == null || szWhere.trim().length() == 0)
				{
					query = em.createQuery("FROM " + UserGroup.class.getSimpleName());
				}
				else
				{
					Map tp = convert(szWhere,oVars);
					if (tp!=null)
					{
						szWhere = "" + tp.get(0);
						oVars = tp.get(1);
					}
					query = em.createQuery("FROM " + UserGroup.class.getSimpleName() + " WHERE " + szWhere);      
				}
				if (query == null) return null;
				bindVars(query, oVars);
				
				if (incremantalSelect) { //page the query
					query.setMaxResults(100);		
				}
				query.setHint("org.hibernate.readonly", true);
				ifQueryFromDB = true;
				lsUserGroup = query.getResultList();
				if(null != lsUserGroup)
					Trace.logFine(UserGroup.class.getSimpleName() + ":findAll from db", " ----DB Record Size: { " + lsUserGroup.size() + " }");
			}
			// Walks the rows and collects the oids of kept beans so the find cache can store them.
			// Beans from the database go through populateBean in place, while beans from the cache
			// are cloned first, so a filter that changes a bean works on a copy.
			oidList = new ArrayList<Long>();
        	rs = lsUserGroup.iterator();
        	while (rs.hasNext())
        	{           	            		
        		tmpRs = rs;
        		do {
        			if (tmpRs != null) {
        				rs = tmpRs;
        				tmpRs = null;
        			}
        				
        			if (ifQueryFromDB) { //Query from DB
        				obj = populateBean((UserGroup) rs.next());
        			} else {
        				obj = ((UserGroup)rs.next()).trueCopy();//Query from Cache
        			}
        			// populateBean returns null only for a null row, and in that case a fresh
        			// injected UserGroup is used instead.
        			if(obj == null) {
        				obj = GlobalInjectService.getService(UserGroup.class);
        			}
        			else if(obj.transaction == null) {
        				obj.transaction = GlobalInjectService.getService(TransactionManager.class);
        			}
        			
        			// With no filter every bean is kept. continue inside a do-while jumps to its
        			// hasNext test, so the scan goes on.
        			if (filter == null)
        			{
        				al.add(obj);
        				oidList.add(obj.getOid());
        				obj = null;
        				continue;
        			}
        			int nFilter = filter.filter(obj);
        			if (nFilter == FILTER_SKIP_CONTINUE) continue;
        			if (nFilter == FILTER_SKIP_STOP) break;
        			if (nFilter == FILTER_KEEP_CONTINUE)
        			{
        				al.add(obj);
        				oidList.add(obj.getOid());
        				obj = null;
        			}
        			// KEEP_STOP adds the bean and its oid, then ends the scan.
        			if (nFilter == FILTER_KEEP_STOP)
        			{
        				al.add(obj);
        				oidList.add(obj.getOid());
        				break;
        			}
        		} while (rs.hasNext());
        		// The outer loop ends after its first pass, because the paging flag is cleared
        		// before it is tested. The inner do-while alone walks the rows.
        		if (incremantalSelect) 
            		incremantalSelect = false;

                if (!incremantalSelect) break;
        	}
			// Only unfiltered or QueryFilter results are stored, and only while dbEvent is
			// Initialized, so deletion runs never fill the find cache. An empty oid list can be
			// stored, but readers treat an empty list as a miss.
			if (dbEvent == DBEventType.Initialized && (!m_lhmFindCache.isDisabled()) && (filter == null || filter instanceof QueryFilter)) {
				m_lhmFindCache.put(fk, oidList);
			}
			
		} catch (Exception ex)
		{
			// SQL and stale-object failures mark the transaction rollback-only only when one is
			// open (getRefNO above 0). Every failure leaves this method as an SQLException.
			if (ex instanceof SQLException || ex instanceof StaleObjectStateException) { 
				if (tzm.getRefNO() > 0) {
					tzm.setRollbackOnly();
				}
				throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex); 
			}
			else 
				throw new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
		}
		finally
		{
			// clear() detaches every entity in this manager, including ones the caller loaded
			// earlier in the same transaction, so the returned beans are not tracked for changes.
			tzm.getEntityManager().clear();
		}
		return al;
	}

    /**
     * These shortcuts pass either a single Long or an Object[], and bindVars and convert accept
     * both forms. A null Domain or AuthServer searches for the id -1.
     */
    public static java.util.List findAllByDomainId(TransactionManager tzm, long lForeignOid) throws SQLException
    {
        return findAll(tzm, WHERE_DOMAIN_ID, new Long(lForeignOid));
    }
    
    public static java.util.List findAllByDomainId(long lForeignOid) throws SQLException
    {
        return findAll(WHERE_DOMAIN_ID, new Long(lForeignOid));
    }
    
    public static java.util.List findAllByAuthServerId(TransactionManager tzm, long lForeignOid) throws SQLException
    {
        return findAll(tzm, WHERE_AUTH_SERVER_ID, new Long(lForeignOid));
    }
    
    public static java.util.List findAllByAuthServerId(long lForeignOid) throws SQLException
    {
        return findAll(WHERE_AUTH_SERVER_ID, new Long(lForeignOid));
    }
    
	public static java.util.List findAllByAuthServer(TransactionManager tzm, AuthServer oAuthServer) throws SQLException
	{
		return findAll(tzm, WHERE_AUTH_SERVER_ID , new Object[] { new java.lang.Long(oAuthServer == null ? -1 : oAuthServer.getOid()) });
	}
	
	public static java.util.List findAllByAuthServer(AuthServer oAuthServer) throws SQLException
	{
		return findAll(WHERE_AUTH_SERVER_ID , new Object[] { new java.lang.Long(oAuthServer == null ? -1 : oAuthServer.getOid()) });
	}

	
	public static java.util.List findAllByDomain(TransactionManager tzm, Domain oDomain) throws SQLException
	{
		return findAll(tzm, WHERE_DOMAIN_ID , new Object[] { new java.lang.Long(oDomain == null ? -1 : oDomain.getOid()) });
	}
	
	public static java.util.List findAllByDomain(Domain oDomain) throws SQLException
	{
		return findAll(WHERE_DOMAIN_ID , new Object[] { new java.lang.Long(oDomain == null ? -1 : oDomain.getOid()) });
	}

	
	public static java.util.List findAllByDomainAndName(TransactionManager tzm, Domain oDomain ,java.lang.String szName) throws SQLException
	{
		// The two fragments are joined with AND, and the values follow the same order: domain oid
		// first, then name. A null name becomes "m_szName is null" through convert.
		return findAll(tzm, WHERE_DOMAIN_ID + " AND " + WHERE_NAME, new Object[] { new java.lang.Long(oDomain == null ? -1 : oDomain.getOid())
                                                                    ,szName});
	}

	public static java.util.List findAllByDomainAndName(Domain oDomain ,java.lang.String szName) throws SQLException
	{
		return findAll(WHERE_DOMAIN_ID + " AND " + WHERE_NAME, new Object[] { new java.lang.Long(oDomain == null ? -1 : oDomain.getOid())
                                                                    ,szName});
	}	
	
	
	public static java.util.List findAllByDomainAndType(TransactionManager tzm, Domain oDomain ,int nType) throws SQLException
	{
		return findAll(tzm, WHERE_DOMAIN_ID + " AND " + WHERE_TYPE, new Object[] { new java.lang.Long(oDomain == null ? -1 : oDomain.getOid())
                                                                    ,new Integer(nType)});
	}

	public static java.util.List findAllByDomainAndType(Domain oDomain ,int nType) throws SQLException
	{
		return findAll(WHERE_DOMAIN_ID + " AND " + WHERE_TYPE, new Object[] { new java.lang.Long(oDomain == null ? -1 : oDomain.getOid())
                                                                    ,new Integer(nType)});
	}

    
    /**
     * Finds the first user group in the database.
     * @param tzm the connection object.
     * @return A UserGroup instance. or null if none found.
     * @throws java.sql.SQLException if an error occurs
     */
    public static UserGroup find(TransactionManager tzm) throws SQLException
    {
        // Returns the first row of an unfiltered query. There is no ORDER BY, so which row comes
        // first is up to the database.
        return find(tzm, null, null);
    }


    /**
     * Finds the first user group in the database.
     * @return A UserGroup instance. or null if none found.
     * @throws java.sql.SQLException if an error occurs
     */
    public static UserGroup find() throws SQLException
    {
        return find(null, null);
    }

    /**
     * Finds the first user group using a custom where clause
     * @param szWhere A SQL Where Clause
     * @param oVars A list of variables to bind into the SQL statement
     * @return An instance of UserGroup or null if none found.
     * @throws java.sql.SQLException if an error occurs
     */
    public static UserGroup find(String szWhere, Object oVars) throws SQLException
    {
        try
        {
        	
            return find(tranz, szWhere, oVars);
           
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException) throw (SQLException) ex;
            throw new SQLException("Error find( String , Object ): " + ex.getMessage(), ex);
        }
    }


    /**
     * Finds the first user group using a custom where clause
     * @param tzm the connection object.
     * @param szWhere A SQL Where Clause
     * @param oVars A list of variables to bind into the SQL statement
     * @return An instance of UserGroup or null if none found.
     * @throws java.sql.SQLException if an error occurs
     */
    public static UserGroup find(TransactionManager tzm, String szWhere, Object oVars) throws SQLException
    {
        return find(tzm, szWhere, oVars, null);
    }

    /**
     * Finds the first user group using a custom where clause and filter
     * @param szWhere A SQL Where Clause
     * @param oVars A list of variables to bind into the SQL statement
     * @param filter A Filter object
     * @return An instance of UserGroup or null if none found.
     * @throws java.sql.SQLException if an error occurs
     */
    public static UserGroup find(String szWhere, Object oVars, Filter filter) throws SQLException
    {
		try
		{
			
			return find(tranz, szWhere, oVars, filter);
		} catch (Exception ex)
		{
			if (ex instanceof SQLException) throw (SQLException) ex;
			throw new SQLException("Error find( String , Object , Filter ): " + ex.getMessage(), ex);
		}
	}

    /**
     * Finds the first user group using a custom where clause and filter
     * @param tzm connection object.
     * @param szWhere A SQL Where Clause
     * @param oVars A list of variables to bind into the SQL statement
     * @param filter A Filter object
     * @return An instance of UserGroup or null if none found.
     * @throws java.sql.SQLException if an error occurs
     */
    @SuppressWarnings("unchecked") 
	public static UserGroup find(TransactionManager tzm, String szWhere, Object oVars, Filter filter)
			throws SQLException 
	{
		
		Query query = null;
        
		List<Long> oidList = null;
		List<UserGroup> lsUserGroup = null;
		
		FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Single);
		// The caches are used only without a filter. A find-cache hit returns a clone of the
		// cached bean for the first oid; if that oid is -1 or has left the PK cache, the database
		// is queried. On a find-cache miss, the where clause runs over the PK cache when it holds
		// fewer than 6000 beans.
		if ( filter == null && dbEvent == DBEventType.Initialized && (!m_lhmPKCache.isDisabled()) && m_lhmPKCache.getSize() > 0) {
			oidList = m_lhmFindCache.get(fk);
			if (null != oidList && (!oidList.isEmpty())) {
				Long lOid = oidList.get(0);
				if (lOid.longValue() != OID_NULL) {
					UserGroup obj = m_lhmPKCache.get(lOid);
					if (obj != null) {
						Trace.logFine(UserGroup.class.getSimpleName()
								+ ":find from FindKey", " ----OID: { " + lOid
								+ " }");
						obj = obj.trueCopy();
						if (obj != null) {
							return obj;
						}
					}
				}
			}else {
				try {
					if(m_lhmPKCache.getSize() < 6000) {
						lsUserGroup = m_lhmPKCache.query(szWhere, oVars);
						if(null != lsUserGroup && (!lsUserGroup.isEmpty())) {
							Trace.logFine(UserGroup.class.getSimpleName() + ":find from Cache", " ----Cache Record Size: { " + lsUserGroup.size() + " }");
						}
					}
				} catch (Exception ex)
				 {
					 Trace.logError(UserGroup.class.getSimpleName() + ".find from cache", ex.getMessage(),ex);
				 }
			}
		}
		
		UserGroup obj = null;
        try
        {
        	if(null == lsUserGroup || lsUserGroup.isEmpty()) {
	    		EntityManager em = tzm.getEntityManager();
		        if (szWhere == null || szWhere.trim().length() == 0) {
		        	query = em.createQuery("FROM " + UserGroup.class.getSimpleName());
		        }else {
					Map tp = convert(szWhere,oVars);
					if (tp!=null)
					{
						szWhere = "" + tp.get(0);
						oVars = tp.get(1);
					}
					query = em.createQuery("FROM " + UserGroup.class.getSimpleName() + " WHERE " + szWhere);
		        }
		            
		        bindVars(query, oVars);
				query.setHint("org.hibernate.readonly", true);
		        
		       	lsUserGroup = query.getResultList();
        	}
        	// Returns the first bean the filter keeps, and both KEEP codes return at once.
        	// SKIP_STOP returns null and SKIP_CONTINUE tries the next row. The single oid is
        	// stored under the key only when there is no filter. Beans from the PK-cache path go
        	// through populateBean in place and are then cloned for return.
        	for (Iterator iterator = lsUserGroup.iterator(); iterator.hasNext();) {
        		obj = (UserGroup) iterator.next();
        		obj = populateBean(obj);
				if (obj == null) {
					obj = GlobalInjectService.getService(UserGroup.class);
				} else if (obj.transaction == null) {
					obj.transaction = GlobalInjectService.getService(TransactionManager.class);
				}
				
				if (filter != null) {
					int nFilter = filter.filter(obj);
					if (nFilter == FILTER_SKIP_CONTINUE) continue;
					if (nFilter == FILTER_SKIP_STOP) return null;
				}
				Long lOid = new Long(obj.getOid());
				oidList = new ArrayList<Long>();
				oidList.add(lOid);
				if (dbEvent == DBEventType.Initialized && (!m_lhmFindCache.isDisabled()) && filter == null) {
					m_lhmFindCache.put(fk, oidList);
				}
				return obj.trueCopy();
			}
			
		 	return null;
        }
		catch (Exception ex)
        {
			// Every failure, SQLException included, is wrapped in a new SQLException. Unlike
			// findAll, no rollback is marked and the entity manager is not cleared.
			throw new SQLException("Error find( TransactionManager , String , Object , Filter ): " + ex.getMessage(), ex);
        }
		
	}

    public static UserGroup findByDomainId(TransactionManager tzm, long lForeignOid) throws SQLException
    {
        // Returns the first group found in the domain, with the same row-order caveat as
        // find(tzm).
        return find(tzm, WHERE_DOMAIN_ID, new Long(lForeignOid));
    }
    
    public static UserGroup findByDomainId(long lForeignOid) throws SQLException
    {
        return find(WHERE_DOMAIN_ID, new Long(lForeignOid));
    }
    
    public static UserGroup findByAuthServerId(TransactionManager tzm, long lForeignOid) throws SQLException
    {
        return find(tzm, WHERE_AUTH_SERVER_ID, new Long(lForeignOid));
    }
    
    public static UserGroup findByAuthServerId(long lForeignOid) throws SQLException
    {
        return find(WHERE_AUTH_SERVER_ID, new Long(lForeignOid));
    }
    
	public static UserGroup findByAuthServer(TransactionManager tzm, AuthServer oAuthServer) throws SQLException
	{
		return find(tzm, WHERE_AUTH_SERVER_ID , new Object[] { new java.lang.Long(oAuthServer == null ? -1 : oAuthServer.getOid()) });
	}
	
	public static UserGroup findByAuthServer(AuthServer oAuthServer) throws SQLException
	{
		return find(WHERE_AUTH_SERVER_ID , new Object[] { new java.lang.Long(oAuthServer == null ? -1 : oAuthServer.getOid()) });
	}

	
	public static UserGroup findByDomain(TransactionManager tzm, Domain oDomain) throws SQLException
	{
		return find(tzm, WHERE_DOMAIN_ID , new Object[] { new java.lang.Long(oDomain == null ? -1 : oDomain.getOid()) });
	}
	
	public static UserGroup findByDomain(Domain oDomain) throws SQLException
	{
		return find(WHERE_DOMAIN_ID , new Object[] { new java.lang.Long(oDomain == null ? -1 : oDomain.getOid()) });
	}

	
	public static UserGroup findByDomainAndName(TransactionManager tzm, Domain oDomain ,java.lang.String szName) throws SQLException
	{
		return find(tzm, WHERE_DOMAIN_ID + " AND " + WHERE_NAME, new Object[] { new java.lang.Long(oDomain == null ? -1 : oDomain.getOid())
                                                                    ,szName});
	}

	public static UserGroup findByDomainAndName(Domain oDomain ,java.lang.String szName) throws SQLException
	{
		return find(WHERE_DOMAIN_ID + " AND " + WHERE_NAME, new Object[] { new java.lang.Long(oDomain == null ? -1 : oDomain.getOid())
                                                                    ,szName});
	}	
	
	
	public static UserGroup findByDomainAndType(TransactionManager tzm, Domain oDomain ,int nType) throws SQLException
	{
		return find(tzm, WHERE_DOMAIN_ID + " AND " + WHERE_TYPE, new Object[] { new java.lang.Long(oDomain == null ? -1 : oDomain.getOid())
                                                                    ,new Integer(nType)});
	}

	public static UserGroup findByDomainAndType(Domain oDomain ,int nType) throws SQLException
	{
		return find(WHERE_DOMAIN_ID + " AND " + WHERE_TYPE, new Object[] { new java.lang.Long(oDomain == null ? -1 : oDomain.getOid())
				,new Integer(nType)});
	}

    
    /**
     * Returns the number of records that exist in this table.
     * @param tzm the connection object.
     * @return A count
     * @throws java.sql.SQLException if an error occurs
     */
	
    public static int count(TransactionManager tzm) throws SQLException
    {
        // A null where clause counts every row.
        return count(tzm, null, null);
    }


    /**
     * Returns the number of records that exist in this table.
     * @return A count
     * @throws java.sql.SQLException if an error occurs
     */
    public static int count() throws SQLException
    {
        return count(null, null);
    }

    /**
     * Returns the number of records matching a custom where clause, using the default transaction.
     * @param szWhere the custom where clause
     * @param oVars the list of variables to bind to the SQL statement.
     * @return The number of records in this table
     * @throws java.sql.SQLException if an error occurs
     */
    public static int count(String szWhere, Object oVars) throws SQLException
    {
        return count(tranz, szWhere, oVars);
    }


    /**
     * Returns the number of records that exist in this table.
     * If szWhere is null, then count everything.
     * @param tzm the connection object.
     * @param szWhere the custom where clause
     * @param oVars the list of variables to bind to the SQL statement.
     * @return A count
     * @throws java.sql.SQLException if an error occurs
     */
    @SuppressWarnings("unchecked") 
	public static int count(TransactionManager tzm, String szWhere, Object oVars) throws SQLException
    {
        Query query = null;
		List queryResult = null;
		List<Long> oidList = null;
		List<UserGroup> lsUserGroup = null;
		int recordCount = 0;
		
		// A clean find-cache entry answers with the size of its oid list, without checking the PK
		// cache. Otherwise, with fewer than 6000 cached beans, the where clause runs over the PK
		// cache, and the resulting oid list is stored under the key before its size is returned.
		// Since empty lists count as misses, a count of zero always comes from the database.
		// Failures on the cache path are logged and the database is used.
		FindKey fk = new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Multiple);
		if (dbEvent == DBEventType.Initialized && (!m_lhmPKCache.isDisabled()) && m_lhmPKCache.getSize() > 0) {
			 FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
			 if (ofk != null && !ofk.isMultiFindKeyDirty()){
				 oidList = m_lhmFindCache.get(ofk);
				 if (null != oidList && (!oidList.isEmpty())){
					 Trace.logFine(UserGroup.class.getSimpleName() + ":count from " + FindKey.class.getSimpleName(), " ----Cache Record Size: { " + oidList.size() + " }");
					 return oidList.size();
				 }
			 } else {
				 if(m_lhmPKCache.getSize() < 6000) {
					 try {
						 lsUserGroup = m_lhmPKCache.query(szWhere, oVars);
						 if(null != lsUserGroup && (!lsUserGroup.isEmpty())) {
							 oidList = new ArrayList<Long>(100);
							 for (UserGroup item : lsUserGroup) {
								oidList.add(item.getOid());
							 }
							 m_lhmFindCache.put(fk, oidList);
							 Trace.logFine(UserGroup.class.getSimpleName() + ":count from " + "Cache", " ----Cache Record Size: { " + oidList.size() + " }");
							 return lsUserGroup.size();
						 }
					 }catch (Exception ex)
					 {
						 Trace.logError(UserGroup.class.getSimpleName() + ".:count from cache", ex.getMessage(),ex);
					 }
				}
			}
		}
		
        try
        {
            
			EntityManager em = tzm.getEntityManager();
            // A COUNT(*) query. The first result is parsed through its string form, so a Long 42
            // becomes the int 42; no result gives 0.
            if (szWhere == null || szWhere.trim().length() == 0) {
            	query = em.createQuery("SELECT COUNT(*) FROM " + UserGroup.class.getSimpleName());
            }
            else {
       			Map tp = convert(szWhere,oVars);
       			if (tp!=null)
       			{
       				szWhere = "" + tp.get(0);
       				oVars = tp.get(1);
       			}
            	query = em.createQuery("SELECT COUNT(*) FROM " + UserGroup.class.getSimpleName() + " WHERE " + szWhere);      
            }
            bindVars(query, oVars);
			query.setHint("org.hibernate.readonly", true);
            queryResult = query.getResultList();
            if (null != queryResult && !queryResult.isEmpty()) {
            	recordCount = Integer.parseInt(queryResult.get(0).toString());
            }
            
            return recordCount;
        }
		catch (Exception ex)
        {
			if (ex instanceof SQLException || ex instanceof StaleObjectStateException) { 
				if (tzm.getRefNO() > 0) {
					tzm.setRollbackOnly();
				}
				throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex); 
			}
			else 
				throw new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
        }
       
    }
	public static int countByDomainId(TransactionManager tzm, long lForeignOid)
			throws SQLException {
		// Counts the rows whose m_lDomainId equals the given id. The other count shortcuts below
		// build their clauses the same way as the find shortcuts.
		return count(tzm, WHERE_DOMAIN_ID, new Long(lForeignOid));
	}

	public static int countByDomainId(long lForeignOid)
			throws SQLException {
		return count(WHERE_DOMAIN_ID, new Long(lForeignOid));
	}

	public static int countByAuthServerId(TransactionManager tzm,
			long lForeignOid) throws SQLException {
		return count(tzm, WHERE_AUTH_SERVER_ID, new Long(lForeignOid));
	}

	public static int countByAuthServerId(long lForeignOid)
			throws SQLException {
		return count(WHERE_AUTH_SERVER_ID, new Long(lForeignOid));
	}

	public static int countByAuthServer(TransactionManager tzm,
			AuthServer oAuthServer) throws SQLException {
		return count(tzm, WHERE_AUTH_SERVER_ID, new Object[] { new java.lang.Long(
				oAuthServer == null ? -1 : oAuthServer.getOid()) });
	}

	public static int countByAuthServer(AuthServer oAuthServer)
			throws SQLException {
		return count(WHERE_AUTH_SERVER_ID, new Object[] { new java.lang.Long(
				oAuthServer == null ? -1 : oAuthServer.getOid()) });
	}

	public static int countByDomain(TransactionManager tzm, Domain oDomain)
			throws SQLException {
		return count(tzm, WHERE_DOMAIN_ID, new Object[] { new java.lang.Long(
				oDomain == null ? -1 : oDomain.getOid()) });
	}

	public static int countByDomain(Domain oDomain) throws SQLException {
		return count(WHERE_DOMAIN_ID, new Object[] { new java.lang.Long(
				oDomain == null ? -1 : oDomain.getOid()) });
	}

	public static int countByDomainAndName(TransactionManager tzm,
			Domain oDomain, java.lang.String szName) throws SQLException {
		return count(tzm, WHERE_DOMAIN_ID + " AND " + WHERE_NAME,
				new Object[] {
						new java.lang.Long(oDomain == null ? -1 : oDomain
								.getOid()), szName });
	}

	public static int countByDomainAndName(Domain oDomain,
			java.lang.String szName) throws SQLException {
		return count(WHERE_DOMAIN_ID + " AND " + WHERE_NAME,
				new Object[] {
						new java.lang.Long(oDomain == null ? -1 : oDomain
								.getOid()), szName });
	}

	public static int countByDomainAndType(TransactionManager tzm,
			Domain oDomain, int nType) throws SQLException {
		return count(tzm, WHERE_DOMAIN_ID + " AND " + WHERE_TYPE,
				new Object[] {
						new java.lang.Long(oDomain == null ? -1 : oDomain
								.getOid()), new Integer(nType) });
	}

	public static int countByDomainAndType(Domain oDomain, int nType)
			throws SQLException {
		return count(WHERE_DOMAIN_ID + " AND " + WHERE_TYPE,
				new Object[] {
						new java.lang.Long(oDomain == null ? -1 : oDomain
								.getOid()), new Integer(nType) });
	}


    
    public static int delete(long lOid) throws SQLException
    {
        try
        {
            // Opens the static transaction, deletes by oid and returns 0 when no row has that oid.
            // Failures mark the transaction rollback-only.
            tranz.begin();
            return delete(tranz, lOid);

        }
        catch (Exception ex)
        {
            tranz.setRollbackOnly();
            if (ex instanceof SQLException) throw (SQLException) ex;
            throw new SQLException("Error delete OID: { " + lOid + " } " + ex.getMessage(), ex);
        }
        finally
        {
            tranz.end();
        }
    }

   
    public static int delete(TransactionManager tzm, long lOid) throws SQLException
    {
    	// find may return a cached clone, so the instance delete reads the row again inside the
    	// transaction before removing it.
    	UserGroup dbBean = find(tzm, lOid);
    	if (dbBean != null) return dbBean.delete(tzm);
    	return 0;
    }

    

    /**
     * Delete all rows for a given where clause using the default transaction
     * @param szWhere the SQL where clause without the WHERE keyword, ie: m_lOid = ?
     * @param oVars the list of objects to bind into the sql statement
     * @throws java.sql.SQLException if an error occurs
     */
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
            if (ex instanceof SQLException) throw (SQLException) ex;
            throw new SQLException("Error deleteAll:: " + ex.getMessage(), ex);
        }
        finally
        {
        	tranz.end();
        }
    }


    /**
     * Delete all rows for a given where clause
     * @param tzm the connection object.
     * @param szWhere the SQL where clause without the WHERE keyword, ie: m_lOid = ?
     * @param oVars the list of objects to bind into the sql statement
     * @return count equivalent to how many rows were actually deleted
     * @throws java.sql.SQLException on error
     */
    public static int deleteAll(TransactionManager tzm, String szWhere, Object oVars) throws SQLException
    {
    	// Runs findAll with a DeletionFilter, which deletes each matching bean as it is visited
    	// and returns SKIP, so nothing is collected. The count is the number of beans passed to
    	// the filter, and each deletion also removes that group's mapping rows.
    	DeletionFilter df = new DeletionFilter(tzm);
    	// repeat the query while it fails with SQL state ZZF19
		while (true)
		{
			try
			{
				findAll(tzm, szWhere, oVars, df);
				break;
			}
			catch (SQLException sqle)
			{
				// The search is rerun only when it fails with this one SQL state outside an open
				// transaction. Any other
				// failure is rethrown at once. The counter is not reset between tries, so rows
				// deleted before a retry stay counted.
				if (!"ZZF19".equals(sqle.getSQLState()) || tzm.getRefNO() > 0)
				{
					throw sqle;
				}
			}
		}
    	return df.getCount(); 
    }


    /**
     * Delete all rows for this bean.
     * @param tzm the connection object.
     * @return count equivalent to how many rows were actually deleted
     */
    public static int deleteAll(TransactionManager tzm) throws SQLException
    {
        // A null where clause matches every row, so this deletes the whole table one bean at a
        // time.
        return deleteAll(tzm, null, null);
    }


    /**
     * Delete all rows for this bean.
     * @return count equivalent to how many rows were actually deleted
     */
    public static int deleteAll() throws SQLException
    {
        // Deletes every row through the static transaction manager.
        return deleteAll(null, null);
    }

    public static int deleteAllByDomainId(TransactionManager tzm, long lForeignOid) throws SQLException
    {
        return deleteAll(tzm, WHERE_DOMAIN_ID, new Long(lForeignOid));
    }
    
    public static int deleteAllByDomainId(long lForeignOid) throws SQLException
    {
        return deleteAll(WHERE_DOMAIN_ID, new Long(lForeignOid));
    }
        
    public static int deleteAllByAuthServerId(TransactionManager tzm, long lForeignOid) throws SQLException
    {
        return deleteAll(tzm, WHERE_AUTH_SERVER_ID, new Long(lForeignOid));
    }
    
    public static int deleteAllByAuthServerId(long lForeignOid) throws SQLException
    {
        return deleteAll(WHERE_AUTH_SERVER_ID, new Long(lForeignOid));
    }
        
	public static int deleteAllByAuthServer(TransactionManager tzm, AuthServer oAuthServer) throws SQLException
	{
		return deleteAll(tzm, WHERE_AUTH_SERVER_ID , new Object[] { new java.lang.Long(oAuthServer == null ? -1 : oAuthServer.getOid()) });
	}
	public static int deleteAllByAuthServer(AuthServer oAuthServer) throws SQLException
	{
		return deleteAll(WHERE_AUTH_SERVER_ID , new Object[] { new java.lang.Long(oAuthServer == null ? -1 : oAuthServer.getOid()) });
	}

	public static int deleteAllByDomain(TransactionManager tzm, Domain oDomain) throws SQLException
	{
		return deleteAll(tzm, WHERE_DOMAIN_ID , new Object[] { new java.lang.Long(oDomain == null ? -1 : oDomain.getOid()) });
	}
	public static int deleteAllByDomain(Domain oDomain) throws SQLException
	{
		return deleteAll(WHERE_DOMAIN_ID , new Object[] { new java.lang.Long(oDomain == null ? -1 : oDomain.getOid()) });
	}

	public static int deleteAllByDomainAndName(TransactionManager tzm, Domain oDomain ,java.lang.String szName) throws SQLException
	{
		return deleteAll(tzm, WHERE_DOMAIN_ID + " AND " + WHERE_NAME, new Object[] { new java.lang.Long(oDomain == null ? -1 : oDomain.getOid())
                                                                    ,szName});
	}
	public static int deleteAllByDomainAndName(Domain oDomain ,java.lang.String szName) throws SQLException
	{
		return deleteAll(WHERE_DOMAIN_ID + " AND " + WHERE_NAME, new Object[] { new java.lang.Long(oDomain == null ? -1 : oDomain.getOid())
                                                                    ,szName});
	}
	
	public static int deleteAllByDomainAndType(TransactionManager tzm, Domain oDomain ,int nType) throws SQLException
	{
		return deleteAll(tzm, WHERE_DOMAIN_ID + " AND " + WHERE_TYPE, new Object[] { new java.lang.Long(oDomain == null ? -1 : oDomain.getOid())
                                                                    ,new Integer(nType)});
	}	

	public static int deleteAllByDomainAndType(Domain oDomain ,int nType) throws SQLException
	{
		return deleteAll(WHERE_DOMAIN_ID + " AND " + WHERE_TYPE, new Object[] { new java.lang.Long(oDomain == null ? -1 : oDomain.getOid())
                                                                    ,new Integer(nType)});
	}	
    
	/**
	 * Called once per candidate bean and returns one of the FILTER_ codes. Results filtered
	 * through a QueryFilter subclass can be cached; results from any other filter are never
	 * cached.
	 */
	public interface Filter extends BaseFilter
	{
		public int filter(final UserGroup bean) throws SQLException;

	}

    //Deletion Filter
	private static class DeletionFilter implements Filter
	{
		/**
		 * m_conn is the transaction each delete runs in. m_nCnt rises for every bean passed in,
		 * even when its delete returned 0 because the row was already gone; a delete that throws
		 * is not counted and ends the run.
		 */
		private TransactionManager m_conn;
		private int m_nCnt;

		private DeletionFilter(final TransactionManager conn)
		{
			this.m_conn = conn;
		}

		@Override
		public final int filter(final UserGroup bean) throws SQLException
		{
			bean.delete(this.m_conn);
			this.m_nCnt++;
			return AbstractUserGroup.FILTER_SKIP_CONTINUE;
		}

		public final int getCount()
		{
			return this.m_nCnt;
		}
	}
    

	public static void invalidate(com.valtarex.dsview.event.CRUDEventType szEvent, DbBean modelBean)
    {

    	// The event bean is cast to UserGroup. The bean held in the PK cache is read before the
    	// cache changes, so its old foreign keys are still known below.
    	UserGroup mUserGroupbean = (UserGroup)modelBean;
    	if(mUserGroupbean.transaction == null)
		{
			mUserGroupbean.transaction = GlobalInjectService.getService(TransactionManager.class);
		}
		UserGroup oldCachedBean = m_lhmPKCache.get(mUserGroupbean.getOid());
		
		// The PK cache changes only while dbEvent is PerformReload or Initialized and the oid is
		// saved. INSERT stores the bean, UPDATE replaces it and DELETE removes it. The find-cache
		// handler is called after the put for INSERT and UPDATE and before the remove for DELETE,
		// so the bean is in the cache it receives in every case.
		switch(dbEvent) {
			case PerformReload :
			case Initialized :
				if(mUserGroupbean != null) {
					long lOid = mUserGroupbean.getOid();
					if(lOid != -1) {
						switch(szEvent) {
							case INSERT :
								m_lhmPKCache.put(lOid , mUserGroupbean);
								m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
								break;
							case UPDATE :
								m_lhmPKCache.remove(lOid);
								m_lhmPKCache.put(lOid , mUserGroupbean);
								m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
								break;
							case DELETE :
								m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
								m_lhmPKCache.remove(lOid);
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
    	long bdOldDomainUserGroupsOid = 0;
    	long bdNewDomainUserGroupsOid = 0;
    	long bdOldAuthServerUserGroupsOid = 0;
    	long bdNewAuthServerUserGroupsOid = 0;
    	
		//Get the data from the bean
    	bdOid = mUserGroupbean.getOid();
    	Long l = new Long(bdOid);
    	
    	Trace.logFine(UserGroup.class.getSimpleName() + ":invalidate",  "Model Events {" + szEvent.name() + "} , OID {" + l + "}, Cache Size {" + m_lhmPKCache.getSize() + "}");
    	UserGroup cachedBean = oldCachedBean;
		// cachedBean is the bean held in the PK cache before this event, so the old foreign keys
		// come from it when present and from the event bean otherwise.
		bdOldDomainUserGroupsOid = (cachedBean == null ? mUserGroupbean.getDomainId() : cachedBean.getDomainId());
		bdNewDomainUserGroupsOid = mUserGroupbean.getDomainId();
		bdOldAuthServerUserGroupsOid = (cachedBean == null ? mUserGroupbean.getAuthServerId() : cachedBean.getAuthServerId());
		bdNewAuthServerUserGroupsOid = mUserGroupbean.getAuthServerId();
    	
    	//Domain
	    Domain.invalidateCachedRFKUserGroups(bdOldDomainUserGroupsOid);
	    // For example, a group moved from domain 3 to domain 7 clears the cached group lists of
	    // both domains, while a group that stays in domain 3 clears only domain 3's list.
	    if (bdOldDomainUserGroupsOid != bdNewDomainUserGroupsOid)
	    {
	    	Domain.invalidateCachedRFKUserGroups(bdNewDomainUserGroupsOid);
	    }
	    
	    //AuthServer
	    AuthServer.invalidateCachedRFKUserGroups(bdOldAuthServerUserGroupsOid);
	    // The auth-server lists follow the same rule. Listeners are notified last, with the class,
	    // the oid and the event name, after both caches and the dependent lists are up to date.
	    if (bdOldAuthServerUserGroupsOid != bdNewAuthServerUserGroupsOid)
	    {
	    	AuthServer.invalidateCachedRFKUserGroups(bdNewAuthServerUserGroupsOid);
	    }
	    
	    //Propogate Event
	    ModelEventPropogater.propogate(
        	m_alListeners, UserGroup.class, bdOid, szEvent.name());    
    }

	
	
	/**
	 * Clears the mapping-list slot of the bean held in the PK cache for this oid, which also
	 * reaches the clones that share its array. The lookup runs under the cache's monitor, and
	 * nothing happens unless dbEvent is Initialized and the cache is enabled and non-empty.
	 */
	public static void invalidateCachedRFKUserGroupMapping(long lOid) {
		
		Long l = new Long(lOid);
		AbstractUserGroup tb = null;
		synchronized(m_lhmPKCache) {
			if (dbEvent == DBEventType.Initialized && (!m_lhmPKCache.isDisabled()) && m_lhmPKCache.getSize() > 0) {
				 tb = m_lhmPKCache.get(l);
			}
		}
		if (tb != null)
		{
			tb.m_lRFKCacheUserGroupMapping[0] = null;
		}
	}
	
        /**
         * Binds positional parameters 1 to n in array order, which matches the ?1 to ?n marks made
         * by convert. A single non-array value is bound as parameter 1.
         */
        private static void bindVars(Query qy, Object oVars) throws SQLException
    {
    	if (oVars==null) return;
        Object[] aoVars;
        if (oVars instanceof Object[])
        {
        	aoVars = (Object[])oVars;
        }
        else
        {
            aoVars = new Object[] { oVars };
        }

        Object object;
        for (int nIdx = 0; nIdx < aoVars.length; nIdx++)
        {
        	object = aoVars[nIdx];
        	
        	if (object == null)
			{
				qy.setParameter(nIdx + 1, 12);
			}
			else if (object instanceof Long)
			{
				qy.setParameter(nIdx + 1, ((Long)object).longValue());
			}
			else if (object instanceof Integer)
			{
				qy.setParameter(nIdx + 1, ((Integer)object).intValue());
			}
			else if (object instanceof Float)
			{
				qy.setParameter(nIdx + 1, ((Float)object).floatValue());
			}
			else if (object instanceof Double)
			{
				qy.setParameter(nIdx + 1, ((Double)object).doubleValue());
			}
			else if (object instanceof Byte)
			{
				qy.setParameter(nIdx + 1, ((Byte)object).byteValue());
			}
			else if (object instanceof Short)
			{
				qy.setParameter(nIdx + 1, ((Short)object).shortValue());
			}
			else if (object instanceof Boolean)
			{
				// Booleans are bound as bytes through BYTE_TRUE and BYTE_FALSE: true becomes 0 and
				// false becomes -1.
				qy.setParameter(nIdx + 1, ((Boolean)object).booleanValue() ? BYTE_TRUE : BYTE_FALSE);
			}
			else if (object instanceof BigDecimal)
			{
				qy.setParameter(nIdx + 1, (java.math.BigDecimal)object);
			}
			else if (object instanceof byte[])
			{
				qy.setParameter(nIdx + 1, (byte[])object);
			}
			else if (object instanceof Date)
			{
				// Dates are bound as epoch milliseconds, the same long form in which the timestamp
				// column is held.
				qy.setParameter(nIdx + 1, ((Date)object).getTime());
			}
			else if (object instanceof DbBean)
			{
				// A bean value is bound as its oid. Any type not listed above is bound as its
				// toString text.
				qy.setParameter(nIdx + 1, ((DbBean)object).getOid());
			}
			else
			{
				qy.setParameter(nIdx + 1, object.toString());
			}
        }
    }
        
        /**
         * Rewrites a where clause that uses bare '?' marks into numbered ones and removes null
         * values. Returns null when there are no values, and callers then keep their clause and
         * values unchanged.
         */
        private static java.util.Map convert(String sWhere, Object oVars) {
        	
        	if (oVars==null) return null;
        	// Appending '/' after each '?' lets split("/") yield one chunk per placeholder. split
        	// drops the trailing empty chunk.
        	sWhere = sWhere.replace("?", "?/");
        	
            Object[] aoVars;
            if (oVars instanceof Object[])
            {
            	aoVars = (Object[])oVars;
            }
            else
            {
                aoVars = new Object[] { oVars };
            }

            Object object;
            java.util.Map tp = new HashMap();
            int j = 0;
            String strWhere ="";
            String str = "  ";
            String lastStr = "";

            // Text after the last '?' is kept as lastStr. For example, "a = ? ORDER BY x" with one
            // value splits into "a = ?" and " ORDER BY x".
            if (sWhere.split("/").length != aoVars.length)
            {
            	lastStr = sWhere.split("/")[aoVars.length];
            }
            for (int nIdx = 0; nIdx < aoVars.length; nIdx++)
            {
            	object = aoVars[nIdx];
            	strWhere = sWhere.split("/")[nIdx];
            	// A null value turns "= ?" into " is null " and is dropped from the values; j
            	// counts only non-null values, so later marks are renumbered. For example, values
            	// [5, null, 9] over "a = ? AND b = ? AND c = ?" give "  a = ?1  AND b  is null
            	// AND c = ?2 " and the values [5, 9].
            	if (object == null)
    			{        				        			
    					str = str + strWhere.replace("= ?", " is null ");
    					
    			}
    			else
    				{
    					str = str + strWhere + (j + 1) + " ";
    					tp.put(j, object);
    					j++;
    				}
            }
            aoVars = new Object[ tp.size() ];
            for (int k = 0; k < tp.size(); k++)
            {
            	aoVars[k] = tp.get(k);
            }
            
            java.util.Map returnObj = new HashMap();
			
			// Key 0 holds the rewritten clause and key 1 the compacted values. Callers turn key 0
			// into a String with "" +.
			returnObj.put(0, str+lastStr);
			returnObj.put(1, aoVars);
			
			return returnObj;
          }

       	/**
       	 * Writes into the bean it is called on, and findViaUserGroupMapping calls it on objBean
       	 * itself. Null columns become -1, or null for the name. Column 1, the oid, must not be
       	 * null, because toString on null throws. Column 0, the timestamp, is not read.
       	 */
       	protected void generateBean(final AbstractUserGroup objBean, final Object[] row)  throws java.sql.SQLException
	{
       		m_lOid = Long.parseLong(row[1].toString());
       		m_lDomainId = null == row[2] ? -1 : Long.parseLong(row[2].toString());
       		m_lAuthServerId = null == row[3] ? -1 : Long.parseLong(row[3].toString());
       		m_szName = null == row[4] ? null : row[4].toString();
		    m_nPreemptionLevel = null == row[5] ? -1 : Integer.parseInt(row[5].toString());
		    m_nType = null == row[6] ? -1 : Integer.parseInt(row[6].toString());
       }
  
    /**
     * Replaces null wrapper fields with -1 so the primitive getters can unbox them without a
     * NullPointerException. The name branch sets null to null, so the name stays null. Reflection
     * failures are logged and the bean is returned as it is.
     */
    protected static UserGroup populateBean(UserGroup tb) {
    	
    	java.lang.reflect.Field fieldBeanProperty = null;
    	if (null == tb) {
    		return null;
    	}
    	try {
    		
    		fieldBeanProperty = AbstractUserGroup.class.getDeclaredField("m_lDomainId");
    		fieldBeanProperty.setAccessible(true);
    		if (null == fieldBeanProperty.get(tb)) {
    			Long l = -1L;
    			fieldBeanProperty.set(tb, l);
    		}
    		
    		fieldBeanProperty = AbstractUserGroup.class.getDeclaredField("m_lAuthServerId");
    		fieldBeanProperty.setAccessible(true);
    		if (null == fieldBeanProperty.get(tb)) {
    			Long l = -1L;
    			fieldBeanProperty.set(tb, l);
    		}
    		
    		fieldBeanProperty = AbstractUserGroup.class.getDeclaredField("m_szName");
    		fieldBeanProperty.setAccessible(true);
    		if (null == fieldBeanProperty.get(tb)) {
    			String s = null;
    			fieldBeanProperty.set(tb, s);
    		}
    		
    		fieldBeanProperty = AbstractUserGroup.class.getDeclaredField("m_nPreemptionLevel");
    		fieldBeanProperty.setAccessible(true);
    		if (null == fieldBeanProperty.get(tb)) {
    			Integer i = -1;
    			fieldBeanProperty.set(tb, i);
    		}
    		
    		fieldBeanProperty = AbstractUserGroup.class.getDeclaredField("m_nType");
    		fieldBeanProperty.setAccessible(true);
    		if (null == fieldBeanProperty.get(tb)) {
    			Integer i = -1;
    			fieldBeanProperty.set(tb, i);
    		}
    		
    	} catch (NoSuchFieldException nsfe) {
    		Trace.logError("UserGroup.populateBean", "Field name invalid, " + nsfe.getMessage(), nsfe);
    	} catch (IllegalAccessException iae) {
    		Trace.logError("UserGroup.populateBean", "Access issue, " + iae.getMessage(), iae);
    	}
    	
    	return tb;
    }

    /**
     * Clones the bean through clone(). Returns null when cloning is not supported, and copy and
     * the finders pass that null on.
     */
    @Override
    public UserGroup trueCopy()
    {
        try
        {
            //Returns a shallow copy
        	AbstractUserGroup dbBean = (AbstractUserGroup) this.clone();
            return (UserGroup)dbBean;
        }
        catch(java.lang.CloneNotSupportedException cnse)
        {
            return null;
        }
    }
    
    /**
     * Ignores null and any listener already in the list by equals. Both methods lock on the list.
     */
    public static void addModelListener(ModelListener ml) {
    	synchronized(m_alListeners) {
    		if (ml!=null && !m_alListeners.contains(ml)) 
        		m_alListeners.add(ml);
    	}
    }
    
    public static void removeModelListener(ModelListener ml) {
    	synchronized(m_alListeners) {
        	m_alListeners.remove(ml);
    	}
    }

    /**
     * Return's this bean's string representation.
     * @return String representation
     */
    @Override
    public String toString()
    {
      return "UserGroup[" + m_lOid + "]";
    }
    
    /**
     * Return's this bean's hashcode representation.
     * If the bean has been persisted, then the
     * OID is returned.
     * @return the hash representation
     */
    @Override
    public int hashCode()
	{
		// A saved bean's hash is its oid cast to int, so large oids wrap: 4294967297 hashes like
		// 1. An unsaved bean uses the superclass hash, so its hash changes once save assigns an
		// oid.
		if (m_lOid == -1) return super.hashCode();
		return (int) m_lOid;
	}
	
	/**
	 * Compares two beans and returns true if they are the same bean.
     * Two beans are considered to be the same if their OID's match
     * and they exist in the database.
     * @param object the bean you wish to match
     * @return true if in matches, flase otherwise
	 */
	@Override
	public boolean equals(Object object)
	{
		if (object == null) return false;
		if (object instanceof AbstractUserGroup)
		{
		   long lOid = ((AbstractUserGroup) object).m_lOid;
		   // Two beans are equal only if they are the same instance or both are saved with the
		   // same oid; two unsaved beans with equal fields are unequal. Any subclass of
		   // AbstractUserGroup can match.
		   return object == this || lOid == m_lOid && lOid != -1;
		}
		return false;
	}
	
	@Override
	public Class<? extends DbBean> getDomainClass()
	{
		return AbstractUserGroup.class;
	}

    @Override
    public TransactionManager getTransaction() {
    	// Returns the static manager, not this bean's own transaction field.
    	return tranz;
    }

    /**
     * Two QueryFilters are equal when they are of the same class and paging values and their hashes
     * match; the hash depends on the class name, the paging values and the current thread's user.
     */
    public static abstract class QueryFilter implements Filter
    {
        private int firstResult;
        private int maxResult;
        @Override
        public int hashCode()
        {
            // For example, firstResult 20 and maxResult 10 add 31*20 + 961*10 = 10230 to the
            // hashes of the class name and the thread's user. Because the user is read from the
            // current thread, the same filter can hash differently in another user's thread.
            return getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;
        }

        @Override
        public boolean equals(Object obj)
        {
            return obj != null && getClass() == obj.getClass() && hashCode() == obj.hashCode()
                    && firstResult == ((QueryFilter) obj).firstResult && maxResult == ((QueryFilter) obj).maxResult ? true : false;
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


    public static void loadData(DBEventType event) {
    	
    	
		try {
			// Clearing first makes findAll skip its cache checks, since they need a non-empty PK
			// cache, so the list comes from the database. Failures are logged, not thrown.
			m_lhmPKCache.clear();
			int resultSize = 0;
			List<UserGroup> listElement = findAll();
			UserGroup item;
			if(listElement != null && (!listElement.isEmpty())) {
        		resultSize = listElement.size();
        		switch(event) {
        			// PerformReload passes each bean through invalidate, which fills the PK cache
        			// only while dbEvent is PerformReload or Initialized, also clears the Domain
        			// and AuthServer lists and notifies listeners; a bean that fails is logged and
        			// skipped. PerformInitialize stores all beans at once without events. Any
        			// other event leaves the cache empty, and the find cache is not cleared here.
        			case PerformReload :
		    			for(Iterator<UserGroup> iterator = listElement.iterator(); iterator.hasNext();) {
		    				item = iterator.next();
		    				try {
		    					invalidate(CRUDEventType.INSERT, item);
		    					
		    				} catch(Exception ex) {
		    					Trace.logError("UserGroup.loadData", "Invalidate Element", ex);
		    				}
		    			}
		    			break;
        		
        			case PerformInitialize :
        				m_lhmPKCache.putValues(listElement);
        				break;
        			default:
        				break;
        		}
    		}
    		Trace.logInfo("UserGroup.loadData", "Records in DB { " + resultSize + " }, Records in cache { " + m_lhmPKCache.getSize() + " }");
    	} catch (SQLException e) {
    		Trace.logError(UserGroup.class.getSimpleName(), "Can not load data! " + e);
    	}
	}
    

    public static void cleanUpCache() {
    	// Empties both caches, so finders go to the database until the PK cache is filled again.
    	m_lhmPKCache.clear();
    	m_lhmFindCache.clear();
    }

    public static void fireDBChangeEvent(DBEventType eventName) {
    	// Cache reads also require dbEvent to be Initialized, so after PostIncremental or
    	// PostSnapshot the caches are enabled but finders skip them until Initialized is fired.
    	// Events not listed change dbEvent but leave the caches' enabled state as it was.
    	dbEvent = eventName;
    	
    	switch(dbEvent) {
    	
    		case Initialized :
    			m_lhmPKCache.disable(false);
    			m_lhmFindCache.disable(false);
    			break;
    			
    		case PreIncremental :
    		case PreSnapshot :
    			m_lhmPKCache.disable(true);
    			m_lhmFindCache.disable(true);
    			break;
    			
    		case PostIncremental :
    		case PostSnapshot :
    			m_lhmPKCache.disable(false);
    			m_lhmFindCache.disable(false);
    			break;
    			
    		default:
    			break;
    	}
    }
    
    public static boolean isUserGroupInCache(long lOid) {
    	// Checks the PK cache only, not the database.
    	return (m_lhmPKCache.get(lOid) != null) ? true : false;
    }
    
    public static boolean isPKCacheEnabled() {
    	return (!m_lhmPKCache.isDisabled()) ? true : false;
    }
}
