package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.common.cache.BaseFilter;
import com.valtarex.dsview.common.cache.DSViewLinkedCacheFindKey;
import com.valtarex.dsview.common.cache.DSViewLinkedCacheV2;
import com.valtarex.dsview.common.cache.FindKey;
import com.valtarex.dsview.event.BaseModelBean;
import com.valtarex.dsview.event.CRUDEventType;
import com.valtarex.dsview.event.DBEventType;
import com.valtarex.dsview.event.LicenseModelBeanJPAListener;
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
 * This is an abstract class that manages a RDBMS entity with its related business rules. The
 * purpose for this class is to allow quick CRUD operations on a RDBMS entity, backed by
 * a primary key cache and a find cache.
 *
 *
 * @hibernate.subclass    name="com.valtarex.dsview.server.model.LicenseKey"
 */
@Entity 
@EntityListeners(LicenseModelBeanJPAListener.class)
@Table(name="AVOCENTDATABASE.License_Keys")
@DiscriminatorColumn(name="entitytype",discriminatorType=DiscriminatorType.STRING, length=20)
@DiscriminatorValue("AbstractLicenseKey")
public abstract class AbstractLicenseKey extends BaseModelBean {
	@Inject
	protected static TransactionManager tranz;

	@Inject
	@Transient
	protected TransactionManager transaction;

	/** Null value representations for auto primary object ID. */
	public final static long OID_NULL = -1L;
	private final static byte BYTE_TRUE = (byte)0x00;
	private final static byte BYTE_FALSE = (byte)-1;
	private final static ArrayList m_alListeners;
	
	@SuppressWarnings("unchecked")
	private final static boolean POOL_BEANS;

	/** Defined maximum length of a Key. */
	public final static int MAX_LENGTH_KEY = 8192;
		/** DB column definition. */
		public final static String SQL_LASTMODIFIED = "m_lLastModified";
		/** DB column definition. */
		public final static String SQL_OID          = "oid";
		/** DB column definition. */
		public final static String SQL_KEY = "m_abyKey";
		/** DB column definition. */
		public final static String SQL_TYPE = "m_nType";
		/** The DB WHERE LastModified{ LastModified Date} string representation. */
		public final static String WHERE_LASTMODIFIED_AFTER = "m_lLastModified > ?";
		/** The DB WHERE LastModified{ LastModified Date} string representation. */
		public final static String WHERE_LASTMODIFIED_BEFORE = "m_lLastModified < ?";
		/** The DB WHERE LastModified{ LastModified Date} string representation. */
		public final static String WHERE_LASTMODIFIED = "m_lLastModified = ?";
		/** The DB WHERE Oid{ Object ID } string representation. */
		public final static String WHERE_OID = "m_lOid = ?";
		/** The DB WHERE Key{ Key } string representation. */
		public final static String WHERE_KEY = "m_abyKey = ?";
		/** The DB WHERE Type{ Type } string representation. */
		public final static String WHERE_TYPE_LESS_THAN = "m_nType < ?";
		/** The DB WHERE Type{ Type } string representation. */
		public final static String WHERE_TYPE_GREATER_THAN = "m_nType > ?";
		/** The DB WHERE Type{ Type } string representation. */
		public final static String WHERE_TYPE = "m_nType = ?";

	
	
	static {
	    /* Register this entity with the model event manager. */
	    ModelEventManager.getInstance().addModelListener(AbstractLicenseKey.class);
	    m_alListeners = new ArrayList();	    
		// Beans are poolable only when LicenseKey declares no instance fields, because those
		// fields would carry state between uses.
		boolean bPool = true;
		/* check if subclass has instance fields. If so then we can NOT pool the beans. */
        Field[] f = LicenseKey.class.getDeclaredFields();
        for(int x=0;x<f.length;x++)
            if(!Modifier.isStatic(f[x].getModifiers())) {
                bPool = false;
            }	    

		// Finally set the static pool boolean.
		POOL_BEANS = bPool;
						
		/* 
		 * Initialize the caches.
		 */	
		m_lhmPKCache   	= new DSViewLinkedCacheV2<Long, LicenseKey>("LicenseKey", CacheManager.getInstance());
		// Both caches are shared by all instances in the process. The find cache maps a query key
		// to a list of oids that resolve through the primary-key cache.
		m_lhmFindCache 	= new DSViewLinkedCacheFindKey<FindKey,List<Long>>("LicenseKey.FindKey", CacheManager.getInstance());

	}

	/** 
     * The oid of this Bean. 
     */
	@Id
	@GeneratedValue(generator = "dsviewSequenceGenerator")
	@GenericGenerator(name = "dsviewSequenceGenerator", strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator",
			parameters = {@Parameter(name = "sequence", value = "AVOCENTDATABASE.oid_seq"),
						  @Parameter(name = "unsaved-value",value ="-1")})
	@Column(name="oid")
    protected long m_lOid = OID_NULL;
    
    /** 
     * Last Modified is a timestamp. 
     * @hibernate.property unique="false" not-null="true" update="false"
     */
	@Column(name="timestamp")
    protected long m_lLastModified  = System.currentTimeMillis();
	        
	/**
	 * Key
	 * @hibernate.property not-null="true" unique="false"
	 */
	@Column(name="key")
    protected byte[] m_abyKey = null;
    
	/**
	 * Type
	 * @hibernate.property not-null="true" unique="false"
	 */
	@Column(name="type")
    protected Integer m_nType = -1;

	/** Filter result: keep this bean and continue. */
	public final static int FILTER_KEEP_CONTINUE = 0;
	/** Filter result: keep this bean and stop. */
	public final static int FILTER_KEEP_STOP = 1;
	/** Filter result: skip this bean and continue. */
	public final static int FILTER_SKIP_CONTINUE = 2;
	/** Filter result: skip this bean and stop. */
	public final static int FILTER_SKIP_STOP = 3;
    
    /**
     * Gets the Oid of the object.
     */
     @Override
     public long getOid() {
     	return m_lOid;
     }
     
 	/**
 	 * Sets the Oid.
 	 */
     public void setOid(long lOid) {
     	m_lOid = lOid;
     }

	  /**
	   * Gets the Date Last Modified.	   
	   *
	   * @hibernate.property name="LastModified" column="timestamp" 
	   * not-null="true" unique="false" update="false"
	   */
	  public java.util.Date getLastModified() {
		  return new Date(m_lLastModified);
	  }
	  
	  /**
	   *  Gets the m_key attribute of the LicenseKey object    *
	   * @return The key value
	   *
	   * @hibernate.property name="Key" column="key" not-null="true" unique="false"
	   */
	  public byte[] getKey() {
		  return m_abyKey;
	  }
	
	  /**
	   *  Sets the Key attribute of the LicenseKey object
	   *  
	   */
	  public void setKey(byte[] abyKey) {
		    if (abyKey == null) {
		    	throw new IllegalArgumentException("Key cannot be null.");
		    }
			// A key is accepted at up to MAX_LENGTH_KEY (8192) bytes; 8193 bytes are rejected.
			if ((null != abyKey) && (abyKey.length > MAX_LENGTH_KEY)) {
				throw new IllegalArgumentException("Key too long. May only be " + MAX_LENGTH_KEY + " bytes long.");
			}
		  m_abyKey = abyKey;
	  }

	  /**
	   *  Gets the Type attribute of the LicenseKey object
	   *
	   * @return   The Type 
	   *
	   * @hibernate.property name="Type" column="type" not-null="true" unique="false"
	   */
	  public int getType() {
		  return m_nType;
	  }
	
	  /**
	   *  Sets the Type attribute of the LicenseKey object
	   *  
	   */
	  public void setType(int nType) {
		  m_nType = nType;
	  }

	  public void save() throws SQLException
	  {
	  	try {
	  		transaction.begin();
	  		save(transaction);	  		
	  	}
	  	catch(Exception ex) {    		
	  		transaction.setRollbackOnly();
	  		
			if (ex instanceof SQLException)
				throw (SQLException) ex;
			else
				throw new SQLException("Error save: " + ex.getMessage(), ex);
	  	}
	  	finally {
	  		transaction.end();
	  	}
	  }
	  
 	/**
     * Saves a LicenseKeys record to the DB and updates the Oid.
     *
     * @throws SQLException 
     */
	public void save(TransactionManager tzm)
		throws SQLException {
			    
		// save checks the key again because the key field can be set without going through setKey.
		if (m_abyKey == null) {
			throw new IllegalArgumentException("Key cannot be null.");
		}
		if ((null != m_abyKey) && (m_abyKey.length > MAX_LENGTH_KEY)) {
			throw new IllegalArgumentException("Key too long. May only be " + MAX_LENGTH_KEY + " bytes long.");
		}     
		
		// The oid is captured before persisting; OID_NULL (-1) means the bean is new.
		final long lOid    = m_lOid;                     
		// Persist a new object, otherwise merge into the existing record.
		try {
			tzm.begin();
	  		
                EntityManager em = tzm.getEntityManager();
                if (lOid == -1L) {
   					em.persist(this);
   					tzm.getEntityManagerWrapper().setMustFlush(true);
                } else {
                	// When the bean has an oid but no matching row exists, nothing is written and
                	// no error is raised.
                	LicenseKey cache = em.find(LicenseKey.class, m_lOid);
                	if (cache != null) {
                		em.refresh(cache);
						/**
						 * Take the version from the db object so the merge
						 * is checked against the current table record.
						 */
                		this.setVersion(cache.getTableVersion());
						this.m_lLastModified = System.currentTimeMillis();
                		em.merge(this);
                		tzm.getEntityManagerWrapper().setMustFlush(true);
                	}
                } 
	  		}		
		catch(Exception ex) { 
			// Marking rollback-only before end() ensures that an enclosing transaction sharing
			// this manager does not commit.
			tzm.setRollbackOnly();
			
			if (ex instanceof SQLException)
				throw (SQLException) ex;
			else
				throw new SQLException("Error save: " + ex.getMessage(), ex);
		}
		finally {
			tzm.end();
		}
		
        m_lOid = getOid();
    }
        
    public LicenseKey copy() {
    	AbstractLicenseKey dbBean = trueCopy();
    	if(dbBean == null) { 
    		return null; 
    	}
    	// The copy's oid is reset so that saving it inserts a new row instead of updating the
    	// original.
    	dbBean.m_lOid = OID_NULL;
    	return (LicenseKey)dbBean;
    }
    
	/**
	 * Reloads this bean by its oid.
	 */	
	public LicenseKey refresh() throws SQLException {
		return LicenseKey.find(m_lOid);
	}
		

	public LicenseKey refresh(TransactionManager tzm) throws SQLException {
		return LicenseKey.find(tzm, m_lOid);
	}
		
   	/**
     * Deletes a LicenseKeys DB record.
     * 
     * @return
     * @throws SQLException
     */
	public int delete()
		throws SQLException {
		  	try {
		  		transaction.begin();
		  		return delete(transaction);
		  	}
		  	catch(Exception ex) {    		
		  		transaction.setRollbackOnly();
		  		
				if (ex instanceof SQLException)
					throw (SQLException) ex;
				else
					throw new SQLException("Error delete: " + ex.getMessage(), ex);
		  	}
		  	finally {
		  		transaction.end();
		  	}
		  }

	/**
     * Deletes a LicenseKeys DB record.
     * 
     * @return
     * @throws SQLException
     */
	public int delete(TransactionManager tzm)
		throws SQLException {
		
		// Only beans that have been saved, and so have an oid, can be deleted.
		if (m_lOid == OID_NULL) {
			throw new IllegalArgumentException("Bean Does Not Exist In Database!");
		}
		LicenseKey entityBean = null;
		
		try {
			tzm.begin();
	  		
			EntityManager em = tzm.getEntityManager();
			
			//find existed entity bean
			try {
				entityBean = em.find(LicenseKey.class, m_lOid);
			} catch(Exception e) {
				Trace.logInfo("LicenseKey:findEntity", e.getMessage());
			}
                
			if(entityBean == null){
				return 0;
			}else{
               
				//remove entity
				em.remove(em.merge(entityBean));
                m_lhmPKCache.remove(entityBean.getOid());
	    		tzm.getEntityManagerWrapper().setMustFlush(true);
				return 1;				
			}
		}		
		catch(Exception ex) { 
			tzm.setRollbackOnly();
			
			if (ex instanceof SQLException)
				throw (SQLException) ex;
			else
				throw new SQLException("Error delete OID: { " + m_lOid + " } " + ex.getMessage(), ex);
		}
		finally {
			tzm.end();
		}
	}

	/**
	 * Method that will return the next OID from the DB.
	 */
	protected long generateOid(TransactionManager tzm)
		throws SQLException {
		    	    	
		try {
			return DbUtil.getNextId(tzm, "avocentdatabase.License_Keys");
		}	
		catch(Exception ex) {
			if (ex instanceof SQLException)
				throw (SQLException) ex;
			else
				throw new SQLException("Error generating OID: " + ex.getMessage(), ex);
		}
	}

    /**
     * Gets a LicenseKeys object by way of its oid.
     * 
     * @param lOid
     * @return
     * @throws SQLException
     */
	public static LicenseKey find(long lOid)
		throws SQLException {
	    try {
			return find(tranz, lOid);
		}
	    catch(Exception ex) {    		
	    	if (ex instanceof SQLException)
				throw (SQLException) ex;
			else
				throw new SQLException("Error find OID: " + ex.getMessage(), ex);
	    }
	}
	
    /**
     * Gets a LicenseKeys object by way of its oid.
     * @param tzm  The transaction to participate in.
     * @param lOid
     * @return
     * @throws SQLException
     */
	public static LicenseKey find(TransactionManager tzm, long lOid)
		throws SQLException {
	
		Long l = new Long(lOid);
	    LicenseKey tb = null;
		EntityManager em = tzm.getEntityManager();
        
		try {
			// The primary-key cache is consulted only after initialization, while it is enabled
			// and not empty. Otherwise every lookup goes to the database.
			if(dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {	
				tb = m_lhmPKCache.get(l);
			}	
			List ls = null;
			if(tb == null){	
				Query query = em.createQuery(" FROM LicenseKey WHERE m_lOid = ? ");
				query.setParameter(1, lOid);	
				query.setHint("org.hibernate.readonly", true);
				
				ls = query.getResultList();
				
				
				if(ls == null){return null;}
				if(ls.size() <= 0){return null;}
				
				// When several rows share the oid, the last one wins.
				for(Iterator it = ls.iterator(); it.hasNext();){			
					tb = populateBean((LicenseKey) it.next());
					
					if(tb.transaction == null){
						tb.transaction = GlobalInjectService.getService(TransactionManager.class); 
					}
				}
			}
		}
		catch(Exception ex) { 
			if (ex instanceof SQLException){
				throw (SQLException) ex;
			}
			else{
				throw new SQLException("Error findAll: " + ex.getMessage(), ex);
			}	
		}
  
		// If no row is found, the method has already returned null. The caller always gets a copy,
		// never the cached or managed instance.
		return tb.trueCopy();
    }

   /**
	 * Finds all records of LicenseKeys.
	 *
	 * @return
	 * @throws SQLException
	 */
	public static List findAll()
		throws SQLException{
	    try {
	    	return findAll(tranz); 
	    }
	    catch(Exception ex) {    		
	    	if (ex instanceof SQLException)
				throw (SQLException) ex;
			else
				throw new SQLException("Error findAll: " + ex.getMessage(), ex);
	    }
	}

   /**
	 * Finds all records of LicenseKeys, using the Transaction Manager..
	 *
	 * @return
	 * @throws SQLException
	 */
	public static List findAll(TransactionManager tzm)
		throws SQLException {
		  
		  return findAll(tzm, null, null);
	}

   /**
	 * Finds all records of LicenseKeys.
	 *
	 * @param szWhere 
	 * @param oVars 
	 * @return
	 * @throws SQLException
	 */
	public static List findAll(String szWhere, Object oVars)
		throws SQLException{
	    try {
			return findAll(tranz, szWhere, oVars);
	    }
	    catch(Exception ex) {    		
	    	if (ex instanceof SQLException)
				throw (SQLException) ex;
			else
				throw new SQLException("Error findAll( String , Object ): " + ex.getMessage(), ex);
	    }
	}

   /**
	 * Finds all records of LicenseKeys.
	 *
	 * @param tzm The transaction to participate in.
	 * @param szWhere This parameter may be null, otherwise it must contain a valid SQL WHERE clause without the WHERE keyword.
	 * @param oVars The variables in the SQL WHERE clause, if SQL WHERE clause contains variables
	 * @return
	 * @throws SQLException
	 */
	public static List findAll(TransactionManager tzm, String szWhere, Object oVars)
		throws SQLException {
			
		return findAll(tzm, szWhere, oVars, null);
	}
	
		
	/**
	 * Finds all records of LicenseKeys.
	 *
	 * @param szWhere
	 * @param oVars
	 * @param filter
	 * @return
	 * @throws SQLException
	 */
	public static List findAll(String szWhere, Object oVars, Filter filter)
		throws SQLException{
		
	    try {
			return findAll(tranz, szWhere, oVars, filter);
		
	    }
	    catch(Exception ex) {    		
	    	if (ex instanceof SQLException)
				throw (SQLException) ex;
			else
				throw new SQLException("Error findAll( String , Object , Filter ): " + ex.getMessage(), ex);
	    }
	}

	/**
	 * Finds all records of LicenseKeys.
	 *
	 * @param tzm The transaction to participate in.
	 * @param szWhere This parameter may be null, otherwise it must contain a valid SQL WHERE clause without the WHERE keyword.
	 * @param oVars The variables in the SQL WHERE clause, if SQL WHERE clause contains variables
	 * @param filter This parameters may be null, otherwise it contains a user specified filter. This is used to
	 * 					filter out unwanted records.
	 * @return
	 * @throws SQLException
	 */
	public static List findAll(TransactionManager tzm, String szWhere, Object oVars, Filter filter)
		throws SQLException {
				
			final ArrayList al = new ArrayList();
		    Query query = null;
		    List<LicenseKey> lsLicenseKey = null;
		    List<Long> oidList = null;
		    Iterator tmpRs = null;
			LicenseKey obj = null;
			
			Iterator rs = null;
			
			boolean incremantalSelect = false;
			
			boolean ifQueryFromDB = false;
			
		    FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);
			
			try{
				if(dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {  
					FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
			
					if(ofk != null && !ofk.isMultiFindKeyDirty()){	
						oidList = m_lhmFindCache.get(ofk);
						if(!(oidList == null || oidList.isEmpty())) {
							lsLicenseKey = new ArrayList<LicenseKey>();
							for(Long item:oidList){
								LicenseKey value = m_lhmPKCache.get(item);
								if(value != null)
									lsLicenseKey.add(value);
							}
							Trace.logFine("LicenseKey:findAll from FindKey", " ----Cache Record Size: { " +lsLicenseKey.size() + " }");
						}
					} else if(m_lhmPKCache.getSize() < 200000){
						lsLicenseKey = m_lhmPKCache.query(szWhere, oVars);
						if(lsLicenseKey !=null && !lsLicenseKey.isEmpty())
							Trace.logFine("LicenseKey:findAll from Cache", " ----Cache Record Size: { " + lsLicenseKey.size() + " }");
					}
				}
			}catch (Exception ex) {
				Trace.logError("LicenseKey.find from cache", ex.getMessage(), ex);
			}
			
			// The name check is made against LicenseKey, so it never equals "AuditLogEntry". The
			// 100-row limit below therefore stays off for this entity.
			if (filter instanceof DeletionFilter && LicenseKey.class.getName().equals("com.valtarex.dsview.server.model."+"AuditLogEntry")) {  
				incremantalSelect = true;
			}
	
			try {
				
				if(lsLicenseKey == null || lsLicenseKey.isEmpty()){
					final EntityManager em = tzm.getEntityManager();
					
					if (szWhere ==null || szWhere.trim().length() == 0){
						query = em.createQuery("FROM LicenseKey");
					}else{	
						Map tp = convert(szWhere, oVars);
						if(tp !=null){	
							szWhere = tp.get(0)+"";
							oVars = tp.get(1);
						}
						
						query = em.createQuery("FROM LicenseKey WHERE " + szWhere);  
					}	

					if(query == null){	return null; }
					
					bindVars(query, oVars);
					
					if (incremantalSelect) {
						query.setMaxResults(100);
					}
					
					query.setHint("org.hibernate.readonly", true);	
					
					ifQueryFromDB = true;
					lsLicenseKey = query.getResultList();
					
					if(lsLicenseKey!= null)
						Trace.logFine("LicenseKey:findAll from db", " ----DB Record Size: { " + lsLicenseKey.size() + " }");
				}
				
				oidList =new ArrayList<Long>();

				for(rs = lsLicenseKey.iterator(); rs.hasNext();) {	
					tmpRs = rs;
					
					// tmpRs is set to the outer iterator so the inner loop runs at least once. A
					// break out of the switch ends the inner loop, and a continue moves to the
					// next row.
					while (tmpRs != null || rs.hasNext()) {

						if(tmpRs != null){
							rs = tmpRs;
							tmpRs = null;
						}
						
						if(ifQueryFromDB)
							obj = populateBean((LicenseKey) rs.next());
						else	
							obj = (LicenseKey) rs.next();
						
						if(obj == null){
							obj = GlobalInjectService.getService(LicenseKey.class);
						}else{	
							if(obj.transaction == null){
								obj.transaction = GlobalInjectService.getService(TransactionManager.class);
							} 
						} 

						if (filter == null) {
							al.add(obj);
							oidList.add(obj.getOid());
							obj = null;
							continue;
						}

						final int nFilter = filter.filter(obj);

						// KEEP results add the bean, and its oid to oidList; SKIP results add
						// neither. Any value outside the four constants is treated as
						// skip-and-continue.
						switch (nFilter) {
							case FILTER_SKIP_CONTINUE: {	
								continue;
							}
							case FILTER_SKIP_STOP: {
								break;
							}
							case FILTER_KEEP_STOP: {
								al.add(obj);
								oidList.add(obj.getOid());
								break;
							}
							case FILTER_KEEP_CONTINUE: {
								al.add(obj);
								oidList.add(obj.getOid());
								obj = null;
								continue;
							}
							default: {
								continue;
							}
						}
							// This is reached only after a STOP result, and it ends the scan of
							// the remaining rows.
							break ;
					}
					
					// The flag is cleared after the first pass, so the outer loop always runs
					// exactly once.
					if (incremantalSelect) {
						incremantalSelect = false;
					}
					if (!incremantalSelect) {
						break;
					}
				}
				
				// The oid list is cached only for unfiltered calls or QueryFilter calls. Other
				// filters such as DeletionFilter have side effects, so their results must not be
				// served from cache.
				if(dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && (filter == null || (filter instanceof QueryFilter)))
					m_lhmFindCache.put(fk, oidList);	
				
				return al;				
			}
			catch(Exception ex) {    		
				if ((ex instanceof SQLException) || (ex instanceof StaleObjectStateException)){	
					if (tzm.getRefNO() > 0)
						tzm.setRollbackOnly();
	
					throw (SQLException) ex;	
				}else {
					throw new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
				}
			}
			finally {
			// Make sure all LicenseKeys are cleared from the entity manager. 
				tzm.getEntityManager().clear();
			}
	}

	/**
	 * Finds the first record of LicenseKeys.
	 *
	 * @param tzm The transaction to participate in. This parameter may NOT be null.
	 * @return
	 * @throws SQLException
	 */
	public static LicenseKey find(TransactionManager tzm)
		throws SQLException {
	
		return find(tzm, null, null);
	}
	
	/**
	 * Finds the first record of LicenseKeys.
	 *
	 * @return
	 * @throws SQLException
	 */
	public static LicenseKey find()
		throws SQLException {
	
		return find(null, null);
	}
		
	/**
	 * Finds the first record of LicenseKeys.
	 *
	 * @param szWhere This parameter may be null, otherwise it must contain a valid SQL WHERE clause without the WHERE keyword.
	 * @param oVars The variables in the SQL WHERE clause, if SQL WHERE clause contains variables
	 * @return
	 * @throws SQLException
	 */
	public static LicenseKey find(String szWhere, Object oVars)
		throws SQLException {
	    
	    try {
			return find(tranz, szWhere, oVars);
		}
		catch(Exception ex) {    		
			if (ex instanceof SQLException)
				throw (SQLException) ex;
			else
				throw new SQLException("Error find( String , Object ): " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Finds the first record of LicenseKeys.
	 *
	 * @param tzm The transaction to participate in.
	 * @param szWhere This parameter may be null, otherwise it must contain a valid SQL WHERE clause without the WHERE keyword.
	 * @param oVars The variables in the SQL WHERE clause, if SQL WHERE clause contains variables
	 * @return
	 * @throws SQLException
	 */
	public static LicenseKey find(TransactionManager tzm, String szWhere, Object oVars)
		throws SQLException {
			
		return find(tzm, szWhere, oVars, null);
	}

	/**
	 * Finds the first record of LicenseKeys.
	 *
	 * @param szWhere
	 * @param oVars
	 * @param filter
	 * @return
	 * @throws SQLException
	 */
	public static LicenseKey find(String szWhere, Object oVars, Filter filter)
		throws SQLException {
	    try {
			return find(tranz, szWhere, oVars, filter);
		}
		catch(Exception ex) {    		
			if (ex instanceof SQLException)
				throw (SQLException) ex;
			else
				throw new SQLException("Error find( String , Object , Filter ): " + ex.getMessage(), ex);
		}
	}

	/**
	 * Finds the first record of LicenseKeys.
	 *
	 * @param tzm The transaction to participate in.
	 * @param szWhere This parameter may be null, otherwise it must contain a valid SQL WHERE clause without the WHERE keyword. 
	 * @param oVars The variables in the SQL WHERE clause, if SQL WHERE clause contains variables
	 * @param filter This parameters may be null, otherwise it contains a user specified filter. This is used to 
	 * 					filter out unwanted records.
	 * @return
	 * @throws SQLException
	 */
	public static LicenseKey find(TransactionManager tzm, String szWhere, Object oVars, Filter filter)
		throws SQLException {
				
			Query query = null;
			List<Long> oidList = null;
			List<LicenseKey> lsLicenseKey = null;
			 
			FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Single);
				
			// Filtered single finds bypass both caches. A cached oid list is used only when its
			// first entry maps to a bean still in the primary-key cache.
			if(filter==null && dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
				oidList = m_lhmFindCache.get(fk);
				if(!(oidList == null || oidList.isEmpty())) {
					final Long lOid = oidList.get(0);
					if (lOid != OID_NULL) {
						LicenseKey obj = m_lhmPKCache.get(lOid);
						if(obj != null) {
							Trace.logFine("LicenseKey:find from FindKey", " ----OID: { " + lOid + " }");
							obj = obj.trueCopy();
							
							if(obj!=null) return obj;
						}	
					}		
				} else {																
					try {
						// The in-memory query is tried only while the cache holds fewer than 6000
						// beans; findAll allows up to 200000.
						if(m_lhmPKCache.getSize() < 6000){
							lsLicenseKey = m_lhmPKCache.query(szWhere, oVars);
							if(lsLicenseKey !=null && !lsLicenseKey.isEmpty())
								Trace.logFine("LicenseKey:find from Cache", " ----Cache Record Size: { " + lsLicenseKey.size() + " }");
						}
					}catch (Exception ex) {
						Trace.logError("LicenseKey.find from cache", ex.getMessage(), ex);
					}	
				}
			}
			
			LicenseKey obj = null;	
				 
			try {

				if(lsLicenseKey == null || lsLicenseKey.isEmpty()){
					final EntityManager em = tzm.getEntityManager();
					
					if (szWhere ==null || szWhere.trim().length() == 0){
						query = em.createQuery("FROM LicenseKey");
					}else{
						Map tp = convert(szWhere, oVars);
						if(tp !=null){	
							szWhere = tp.get(0)+"";
							oVars = tp.get(1);
						}
						query = em.createQuery("FROM LicenseKey WHERE " + szWhere);
					}
					
					bindVars(query, oVars);
					query.setHint("org.hibernate.readonly", true);
					lsLicenseKey = query.getResultList();
				}
				for (Iterator iterator = lsLicenseKey.iterator(); iterator.hasNext();) {
					
					obj = populateBean((LicenseKey) iterator.next());
							
					if(obj == null){
						obj = GlobalInjectService.getService(LicenseKey.class);
					}else{
						if(obj.transaction == null){
							obj.transaction = GlobalInjectService.getService(TransactionManager.class);
						}	
					}
					
					if (filter != null) {
						final int nFilter = filter.filter(obj);
						 switch (nFilter) {
						 // Any result other than a skip accepts this bean as the first match.
						 // SKIP_STOP ends the search with null.
						 case FILTER_SKIP_CONTINUE:
						  {
						   continue;
						  }
						 case FILTER_SKIP_STOP:
						  {
						   return null;
						  }
						 default:
						  break;
						 }
					}						
					
					final Long lOid = new Long(obj.getOid());
				    oidList = new ArrayList<Long>();
				    oidList.add(lOid);
				    
					if(dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && filter==null)
						m_lhmFindCache.put(fk, oidList);
					
					return obj.trueCopy();
				}	
	  
				return null;
			}
			catch(Exception ex) {    		
				throw new SQLException("Error find( TransactionManager , String , Object , Filter ): " + ex.getMessage(), ex);
			}
	}
	
	
	/**
	 * Gets the count of LicenseKeys records
	 *
	 * @param tzm the transaction manager
	 * @return
	 * @throws SQLException
	 */
	public static int count(TransactionManager tzm)
		throws SQLException {
		    	
		return count(tzm, null, null);
	}
			
	/**
	 * Gets the count of LicenseKeys records.
	 *
	 * @return
	 * @throws SQLException
	 */
	public static int count()
		throws SQLException {
		    	
		return count( null, null);
	}
	
	/**
	 * Gets the count of LicenseKeys records.
	 *
	 * @param szWhere This parameter may be null, otherwise it must contain a valid SQL WHERE clause without the WHERE keyword.
	 * @param oVars The variables in the SQL WHERE clause, if SQL WHERE clause contains variables
	 * @return
	 * @throws SQLException
	 */
	public static int count(String szWhere, Object oVars)
		throws SQLException {
    	
		return count(tranz,szWhere, oVars);
	}
	

	/**
	 * Gets the count of LicenseKeys records.
	 *
	 * @param szWhere This parameter may be null, otherwise it must contain a valid SQL WHERE clause without the WHERE keyword.
	 * @param oVars The variables in the SQL WHERE clause, if SQL WHERE clause contains variables
	 * @return
	 * @throws SQLException
	 */
	public static int count(TransactionManager tzm, String szWhere, Object oVars)
		throws SQLException {
	    
	  Query query = null;
      List queryResult =null;
      List<Long> oidList = null;
      List<LicenseKey> lsLicenseKey = null;
      int recordCount = 0;
      
	  FindKey fk = new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Multiple);
      if(dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {  
		   FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
							
			// A clean cached oid list answers the count directly. An empty list falls through to
			// the in-memory query or the database.
			if(ofk != null && !ofk.isMultiFindKeyDirty()){
				oidList = m_lhmFindCache.get(ofk);
				
				if(oidList != null && !oidList.isEmpty()){
					Trace.logFine("LicenseKey:count from FindKey", " ----Cache Record Size: { " + oidList.size() + " }");
	    			return oidList.size();
		    	}
			} else {
				if(m_lhmPKCache.getSize() < 6000){
					try {
						lsLicenseKey= m_lhmPKCache.query(szWhere, oVars);
						if(lsLicenseKey !=null && !lsLicenseKey.isEmpty()){
							oidList = new ArrayList<Long>(100);
							for(LicenseKey item : lsLicenseKey){
								oidList.add(item.getOid());
							}
							m_lhmFindCache.put(fk,oidList);
							Trace.logFine("LicenseKey:count from Cache", " ----Cache Record Size: { " + oidList.size() + " }");
							return lsLicenseKey.size();
						}
					}catch (Exception ex) {
						Trace.logError("LicenseKey.:count from cache", ex.getMessage(), ex);
					}
				}
			}	
		}
       
		try {
			final EntityManager em = tzm.getEntityManager();
		
			if (szWhere ==null || szWhere.trim().length() == 0){			
				query = em.createQuery("SELECT COUNT(*) FROM LicenseKey");				
			}else{
				Map tp = convert(szWhere, oVars);
				if(tp !=null){	
					szWhere = tp.get(0)+"";
					oVars = tp.get(1);
				}	
				query = em.createQuery("SELECT COUNT(*) FROM LicenseKey WHERE " + szWhere); 
			}
				
			bindVars(query, oVars);
			query.setHint("org.hibernate.readonly", true);
			
			queryResult = query.getResultList();

			if((queryResult == null || queryResult.isEmpty()))
				return 0;
				
			// The COUNT result may come back as Long or another Number, so it is parsed through
			// its text form.
			recordCount = Integer.parseInt(queryResult.get(0).toString());
									
			return recordCount;				
		}
		catch(Exception ex) {    		
			if ((ex instanceof SQLException) || (ex instanceof StaleObjectStateException)){	
				if (tzm.getRefNO() > 0)
					tzm.setRollbackOnly();

				throw (SQLException) ex;	
			}else {
				throw new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
			}
		}
	}
	
	
	
	/**
	 * Deletes a LicenseKeys DB record by that records Oid.
	 *
	 * @param lOid
	 * @return
	 * @throws SQLException
	 */
	public static int delete(long lOid)
		throws SQLException {
	
		try {
		  	tranz.begin();
  			int nCnt = delete(tranz, lOid);		  		
		  	return nCnt;
		}		
		catch(Exception ex) {    		
			tranz.setRollbackOnly();
				
			if (ex instanceof SQLException)
				throw (SQLException) ex;
			else
				throw new SQLException("Error delete OID: { " + lOid + " } " + ex.getMessage(), ex);
		}
		finally {
			tranz.end();
		}
	} 	
	
	/**
	 * Deletes a LicenseKeys DB record by that records Oid.	 	 
	 *
	 * @param tzm The transaction to participate in.
	 * @param lOid
	 * @return
	 * @throws SQLException
	 */
	public static int delete(TransactionManager tzm, long lOid)
		throws SQLException {
	
		LicenseKey dbBean = find(tzm, lOid);
		if(dbBean != null) {
			return dbBean.delete(tzm);
		}
		
		return 0;		
	}
	
	
	/**
	 * Deletes all LicenseKeys records that satisfy a user specified where clause.
	 *
	 * @param szWhere This parameter may be null, otherwise it must contain a valid SQL WHERE clause without the WHERE keyword.
	 * @param oVars The variables in the SQL WHERE clause, if SQL WHERE clause contains variables
	 * @return
 	 * @throws SQLException  	 
	 */
	public static int deleteAll(String szWhere, Object oVars)
		throws SQLException {
	
		try {
		  	tranz.begin();
  			int nCnt = deleteAll(tranz, szWhere, oVars);
		  		
		  	return nCnt;
		}		
		catch(Exception ex) {    		
			tranz.setRollbackOnly();
			
			if (ex instanceof SQLException)
				throw (SQLException) ex;
			else
				throw new SQLException("Error deleteAll:: " + ex.getMessage(), ex);	
		}
		finally {
			tranz.end();
		}
	}
	
	/**
	 * Deletes all LicenseKeys records that satisfies a user specified where clause.
	 *
	 * @param tzm The transaction to participate in. This parameter may not be null.
	 * @param szWhere This parameter may be null, otherwise it must contain a valid SQL WHERE clause without the WHERE keyword.
	 * @param oVars The variables in the SQL WHERE clause, if SQL WHERE clause contains variables
	 * @return The number of rows modified.
	 * @throws SQLException
	 */
	public static int deleteAll(TransactionManager tzm, String szWhere, Object oVars)
		throws SQLException {
		
		// Each matched bean is deleted inside the filter, and the filter always returns
		// SKIP_CONTINUE, so findAll returns an empty list while the count grows.
		final DeletionFilter df = new DeletionFilter(tzm);
		
		// Retry while the SQL state is "ZZF19" and no transaction is open.
		while(true) {
			try {		
				findAll(tzm, szWhere, oVars, df);
				break;
			}
			catch(SQLException sqle) {
				if (!"ZZF19".equals(sqle.getSQLState()) || tzm.getRefNO() > 0){
					throw sqle;
				}
			}
		}
		
		return df.getCount();
	}
	

	/**
	 * Deletes all LicenseKeys records.
	 *
	 * @return
	 * @throws SQLException
	 */
	public static int deleteAll()
		throws SQLException {
	
		return deleteAll(null, null);
	}
	
	/**
	 * Deletes all LicenseKeys records.
	 *
	 * @param tzm The transaction to participate in. This parameter may not be null.
	 * @return
	 * @throws SQLException
	 */
	public static int deleteAll(TransactionManager tzm)
		throws SQLException {
	
		return deleteAll(tzm, null, null);
	}
	

	public static void invalidate(final CRUDEventType szEvent,DbBean modelBean) {
		
		// The cast comes before the null check below, so a null modelBean fails at the transaction
		// check first.
		LicenseKey mLicenseKeybean = (LicenseKey)modelBean;
		
		if(mLicenseKeybean.transaction == null){
			mLicenseKeybean.transaction = GlobalInjectService.getService(TransactionManager.class);
		}
		
		// The caches are updated only after a load or during a reload. Listeners are notified on
		// every event regardless of state.
		switch(dbEvent) {
		case PerformReload:
		case Initialized:
			if(mLicenseKeybean != null) {
				long lOid = mLicenseKeybean.getOid();
				
				if (lOid != OID_NULL) {
					switch(szEvent) {
					case INSERT:
						m_lhmPKCache.put(lOid, mLicenseKeybean);
						m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
						break;
					case UPDATE:
                        // The old entry is removed before the new one is put, so the cache holds
                        // the new instance rather than only an updated value.
                        m_lhmPKCache.remove(lOid);
						m_lhmPKCache.put(lOid, mLicenseKeybean);
						m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
						break;
					case DELETE:
						// For a delete, find-key listeners are notified while the bean is still in
						// the primary-key cache, and only then is it removed.
						m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
						m_lhmPKCache.remove(lOid);
						break;
					}
				}
			}
			break;
		case PreSnapshot:
		case PostSnapshot:					
		case PreIncremental:
		case PostIncremental:	
		case PerformInitialize:	
			break;	
		default:
			break;
		}
		
		long bdOid = 0;
			bdOid = mLicenseKeybean.getOid();
		final Long l = new Long(bdOid);
		Trace.logFine("LicenseKey:invalidate", "Model Events {"+szEvent.name()+"} , OID {"+l+"}, Cache Size {"+m_lhmPKCache.getSize()+"}");
		
		LicenseKey cachedBean = null;
		
		//Propagate the event to other listeners
		ModelEventPropogater.propogate(m_alListeners, LicenseKey.class, bdOid, szEvent.name());
	}
	
	/**
	 * Binds any variable objects in the where clause to the query parameters.
	 *
	 * @param qy The query we are to bind to.
	 * @param oVars These objects may be a simple array OR general object or do NOT exist at all.
	 *
	 * @exception java.sql.SQLException Is thrown if the query could not be bound.
	 */
	private static void bindVars(final Query qy, final Object oVars)
		throws SQLException {
				
		if(oVars == null) { return; }
		
		final Object[] aoVars;
		if(oVars instanceof Object[]) {
			aoVars = (Object[]) oVars;
		}
		else {
			aoVars = new Object[] { oVars };			
		}
		
		for(int nIdx = 0;nIdx < aoVars.length;nIdx++) {
			final Object object = aoVars[nIdx];
			// A null variable binds the constant Types.VARCHAR as its value, not an SQL null.
			// convert normally removes nulls first.
			if(object == null) {
				// oVars[nIdx] == null
				qy.setParameter(nIdx + 1, java.sql.Types.VARCHAR);				
			}
			else if(object instanceof Long) {
				qy.setParameter(nIdx+1, ((Long)object).longValue());
			}			
			else if(object instanceof Integer) {
				qy.setParameter(nIdx+1, ((Integer)object).intValue());
			}				
			else if(object instanceof Float) {
				qy.setParameter(nIdx+1, ((Float)object).floatValue());
			}				
			else if(object instanceof Double) {
				qy.setParameter(nIdx+1, ((Double)object).doubleValue());
			}				
			else if(object instanceof Byte) {
			    qy.setParameter(nIdx+1, ((Byte)object).byteValue());
			}
			else if(object instanceof Short) {
			    qy.setParameter(nIdx+1, ((Short)object).shortValue());
			}
			else if(object instanceof Boolean) {
				// The encoding is inverted: true binds as 0x00 and false as -1. Queries on boolean
				// columns must match this stored encoding.
				qy.setParameter(nIdx+1, ((Boolean)object).booleanValue() ? BYTE_TRUE : BYTE_FALSE);
			}
			else if(object instanceof BigDecimal) {
			    qy.setParameter(nIdx+1, (BigDecimal)object);
			}			
			else if(object instanceof byte[]) {
			    qy.setParameter(nIdx+1, (byte[])object);
			}
			else if(object instanceof java.util.Date) {
			    // Dates are bound as epoch milliseconds, matching the long timestamp column.
			    qy.setParameter(nIdx+1, ((java.util.Date)object).getTime());
			}
			else if(object instanceof DbBean) {
			    // A bean argument is bound by its oid, so conditions can compare against
			    // referenced records.
			    qy.setParameter(nIdx+1, ((DbBean)object).getOid());
			}
			else
				qy.setParameter(nIdx + 1, object.toString());
			}
		}
	
	/**
	 * Rewrites the where clause to numbered parameters, turning "= ?" with a null
	 * variable into "is null". Returns the clause under key 0 and the remaining
	 * variables under key 1.
	 */
	private static Map convert(String sWhere, Object oVars) {  
		// With no variables the clause is returned unchanged (null map), and callers keep the
		// original szWhere and oVars.
		if (oVars == null) { return null; }  
		// Each "?" gets a "/" marker so the clause can be split into one segment per variable,
		// each segment ending in its placeholder.
		sWhere = sWhere.replace("?", "?/");
		final Object[] aoVars;
		if (oVars instanceof Object[]) {
		   aoVars = (Object[]) oVars;
		} else {
		   aoVars = new Object[] { oVars };
		}  
		
		Map tp = new HashMap();
		int j=0;
		String strWhere  = "";
		String str = "  ";
		String lastStr="";
		// The clause is split on the "/" marker added above; when it has one more segment than
		// there are variables, that trailing segment is kept as lastStr and appended after the
		// rewritten parts. A "/" inside the clause text itself would shift this split.
		if( sWhere.split("/").length !=aoVars.length){
			lastStr = sWhere.split("/")[aoVars.length];
		}
		for(int nIdx = 0; nIdx < aoVars.length; nIdx++) {
		    final Object object = aoVars[nIdx];

		    strWhere  = sWhere.split("/")[nIdx];
		    // A null variable turns "= ?" into "is null" and consumes no parameter number.
		    // Example: "a = ? AND b = ?" with {null, 5} becomes "a  is null  AND b = ?1" with one
		    // variable, 5.
		    if(object == null)	       {	   		    	
		    	str=str+strWhere.replace("= ?", " is null ");  	
		    	
		    } else {
		    	// Non-null variables are renumbered from 1 in order, skipping nulls, so the
		    	// positional numbers stay dense for bindVars.
		    	str=str+ strWhere + (j+1)  +" ";		    	
		    	tp.put(j, object); 
		    	j++;
		    }  
		}	
		
		final Object[] oVars1=new Object[tp.size()];
		for(int k=0; k< tp.size(); k++){
		 oVars1[k]=tp.get(k);
		}
		
		Map returnObj = new HashMap();
		returnObj.put(0, str+lastStr);
		returnObj.put(1,oVars1);
		  		
		return returnObj;		    
	}
	/**
	 * A filter that is used to keep track of how many records were deleted.
	 */
	private static class DeletionFilter implements Filter {

		private TransactionManager m_conn;
		private int m_nCnt;
		
		private DeletionFilter(TransactionManager conn) {
			m_conn = conn;
		}
		
		@Override
		public int filter(LicenseKey bean)
			throws SQLException {
			
			bean.delete(m_conn);
			m_nCnt++;
			
			return AbstractLicenseKey.FILTER_SKIP_CONTINUE;
		}
		
		public int getCount() {
			return m_nCnt;
		}
	}
	
	
	/**
	 * A filter that allows user to ignore a row.
	 */
	public interface Filter extends BaseFilter{
		
		/**
		 * Implements a filtering algorithm. For example to filter out odd numbers
		 * one would do this:
		 * { This code '( ( bean.getNumber ( ) % 2 ) != 0 ) FILTER_SKIP_CONTINUE : FILTER_KEEP_CONTINUE;' will ONLY
		 * keep even numbers. }
		 *
		 * @param bean The bean to determine what to do with.
		 * @return { A valid foundation int representation of whether or not to keep,
		 * 					set, or skip this bean or any further beans. }
		 * @throws SQLException
		 */
		public int filter(LicenseKey bean)
			throws SQLException;	
	}

	/**
	 * A filter that allows user to ignore a row.
	 */
	public abstract static class QueryFilter  implements Filter {	
		private int firstResult;
		private int maxResult;

		@Override
		public int hashCode() {
			// The hash depends on the filter class, its paging values and the current thread's
			// user, so only QueryFilters that match in all three compare equal and share find-cache
			// keys.
			String codeStr = getClass().getName();
			return codeStr.hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;
		}

		@Override
		public boolean equals(Object obj) {
			return obj != null && getClass() == obj.getClass() && this.hashCode() == obj.hashCode()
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
	 * Fills this bean's fields from a result row.
	 */
	protected void generateBean(AbstractLicenseKey objBean, Object[] row) throws SQLException
	{
		// Column 0 is not read. The row order is assumed to be oid, key, type from index 1 onward,
		// and a null type becomes -1.
		m_lOid  = Long.parseLong(row[1].toString());
	    m_abyKey = (byte[]) row[2];
	    
		
		m_nType = (null == row[3]) ? -1 : Integer.parseInt(row[3].toString());  
				
	}
	
	/**
	 * Populates some default values to this Bean.
	 */
	protected static LicenseKey populateBean(LicenseKey tb)
	{
		java.lang.reflect.Field fieldBeanProperty = null;
        
        if(null == tb)
            return null;
        
        try {			
        	
            
            fieldBeanProperty = AbstractLicenseKey.class.getDeclaredField("m_abyKey");
            fieldBeanProperty.setAccessible(true);
            if(null == fieldBeanProperty.get(tb)) {
            }        					
					
            fieldBeanProperty = AbstractLicenseKey.class.getDeclaredField("m_nType");
            fieldBeanProperty.setAccessible(true);
            // Rows with a null type are normalized to -1, the same default as a new bean; a null
            // key is left as it is.
            if(null == fieldBeanProperty.get(tb)) {
                Integer i = -1;
                fieldBeanProperty.set(tb, i);
            }        					
					
        } catch(NoSuchFieldException nsfe) {
            Trace.logError("LicenseKey.populateBean", "Field name invalid, " + nsfe.getMessage(), nsfe);
        } catch(IllegalAccessException iae) {
            Trace.logError("LicenseKey.populateBean", "Access issue, " + iae.getMessage(), iae);
        }

        return tb;
	}

	@Override
	public LicenseKey trueCopy() {
		try {			
			final AbstractLicenseKey dbBean = (AbstractLicenseKey)this.clone();
			// The key array is cloned so changes to the copy do not reach the cached bean's bytes.
			if (m_abyKey != null)
				dbBean.m_abyKey = (byte[]) m_abyKey.clone();
							
			return (LicenseKey) dbBean;
		}
		catch(CloneNotSupportedException cnse) { 
			// We should never catch anything here.
			return null;
		}
	}
	
	/**
     * Adds a listening event to listen for Inserts, Updates, and Deletes
     * of this entity.
     */
	public static void addModelListener(ModelListener ml) {
		// Listeners are added at most once, and the list is locked during the add so concurrent
		// additions and removals cannot interleave.
		synchronized (m_alListeners) {
			if (ml != null && !m_alListeners.contains(ml)) {
				m_alListeners.add(ml);
			}
		}
	}
	
	/**
     * Removes a listening event to listen for Inserts, Updates, and Deletes
     * of this entity.
     */
	public static void removeModelListener(ModelListener ml) {
		synchronized (m_alListeners) {
			m_alListeners.remove(ml);
		}
	}
	
	/**
     * Implements a basic toString method that indicates its Oid.
     * @return "LicenseKey[oid]"
     */
     @Override
     public String toString() {
		return "LicenseKey[" + m_lOid + "]";
    }
    
    /**
     * Implement the hashCode method so that it makes sure ALL objects
     * hash to their correct hash buckets.
     *
     * @return The hashcode for this object.
     */
	@Override
	public int hashCode() {
		if(m_lOid == OID_NULL) { return super.hashCode(); }
		else {
			// Saved beans hash by their oid truncated to int. Unsaved beans use identity, matching
			// equals, which never treats unsaved beans as equal.
			return (int)m_lOid;
		}
	}
	
	/**
	* Equality is based on OID equality. Beans with OID_NULL are never equal.
	*/
	@Override
	public boolean equals(Object object) {
		if(object != null && object instanceof AbstractLicenseKey) {
			final long lOid = ((AbstractLicenseKey)object).m_lOid;
			return (lOid == m_lOid && lOid != OID_NULL) ? true : false;
		}

		return false;
	}   
	
	/**
	 * method prefix for the data load
	 * PerformInitialze - load and initialize the cache
	 * PerformReload    - load and re-put objects into the cache
	 */	
    public static void loadData(DBEventType event) {
		try {
            // The cache is emptied before reloading, so a failed load leaves it empty rather than
            // stale.
            m_lhmPKCache.clear();
			int resultSize = 0;
			List<LicenseKey> listElement = findAll();
			if(listElement != null && !listElement.isEmpty()) {
				resultSize = listElement.size();

                switch(event) {
                case PerformReload://This case will re-put all existed objects on the original cache list
                    for (LicenseKey item : listElement) {
                        try {
                            invalidate(CRUDEventType.INSERT, item);
                        } catch(Exception ex) {
                            Trace.logError("LicenseKey.loadData", "Invalidate Element", ex);
                        }
                    }
    				break;
                case PerformInitialize://Initialization
                    // Initialization puts the values in bulk without events. A reload goes through
                    // invalidate so find keys and listeners are notified too.
                    m_lhmPKCache.putValues(listElement);
    				break;
                }
			}

			Trace.logInfo("LicenseKey.loadData", "Records in DB { " + resultSize + " }, Records in cache { " + m_lhmPKCache.getSize() + " }");
		} catch (SQLException e) {
			Trace.logError("LicenseKey", "Can not load data! "+e);
		}
	}
    
    /**
     * Cleanup all cache
     */
    public static void cleanUpCache() {
		m_lhmPKCache.clear();
		m_lhmFindCache.clear();
    }
	
	/**
	 * Global caching variables
	 */
	private static DSViewLinkedCacheV2<Long, LicenseKey> m_lhmPKCache;
	private static DSViewLinkedCacheFindKey<FindKey,List<Long>> m_lhmFindCache;
	
	@Override
	public Class<? extends DbBean> getDomainClass() {
		return AbstractLicenseKey.class;
	}
	
	@Override
	public TransactionManager getTransaction() {
		return tranz;
	}	
	
	/**
	 * Fire the change event for this DbBean.
	 * @param eventName The DB event.
	 */
	public static void fireDBChangeEvent(DBEventType eventName) {
		// The state is recorded first because the cache checks elsewhere read dbEvent.
		// Pre-snapshot and pre-incremental phases disable both caches until their matching post
		// event.
		dbEvent = eventName;
		switch(dbEvent) {
			case PreSnapshot:
			case PreIncremental:
				m_lhmPKCache.disable(true);
				m_lhmFindCache.disable(true);
				break;
			case PostSnapshot:					
			case PostIncremental:
				m_lhmPKCache.disable(false);
				m_lhmFindCache.disable(false);
				break;
			case Initialized:
				m_lhmPKCache.disable(false);
				m_lhmFindCache.disable(false);
				break;
			default:
				break;
		}	
	}
	
	/**
	 * Check if the LicenseKey with the lOid is in Cache
	 * @param lOid
	 * @return
	 */
	public static boolean isLicenseKeyInCache(long lOid){
		LicenseKey cacheObj = m_lhmPKCache.get(lOid);
		return cacheObj!=null;
	}
	
	public static boolean isPKCacheEnabled() {
		return !m_lhmPKCache.isDisabled();
	}
}
