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
@Table(name = "AVOCENTDATABASE.Trust_Store_Entries")
@DiscriminatorColumn(discriminatorType = DiscriminatorType.STRING, length = 20, name = "entitytype")
@DiscriminatorValue("AbstractTrustStoreEntry")
public abstract class AbstractTrustStoreEntry extends BaseModelBean {

	@Inject
	protected static TransactionManager tranz;

  /**
   * This variable is mapped as @Transient.
   *
   * Use transaction in all member method for persistent operations
   */
  @Inject
  @Transient
  protected TransactionManager transaction;

	/**
	 * This constant represents the value to assign to OID members
	 * in instances of this class to indicate that the instance
	 * did not exist in the database at the time of creation.
	 */
	public static final long OID_NULL = -1L;

	/**
	 * Byte values stored in the database for true and false.
	 */
	private static final byte BYTE_TRUE = (byte) 0;
	private static final byte BYTE_FALSE = (byte) ~BYTE_TRUE;

	/**
	 * Listeners to issue notification to when beans are saved
	 * and/or deleted.
	 */
  private static final ArrayList m_alListeners;

	/**
	 * Flag telling whether TrustStoreEntry declares only static fields.
	 */
	private static final boolean POOL_BEANS;

	/**
	 * Defines the maximum length of the CERTIFICATE column to facilitate
	 * the validation of input parameters on methods setting the
	 * CERTIFICATE column with data provided outside the instance of this
	 * class.
	 **/
	public static final int MAX_LENGTH_CERTIFICATE = 8192;

	/**
	 * Defines the maximum length of the CRLLOCATION column to facilitate
	 * the validation of input parameters on methods setting the
	 * CRLLOCATION column with data provided outside the instance of this
	 * class.
	 **/
	public static final int MAX_LENGTH_CRLLOCATION = 256;

  public static final String SQL_LASTMODIFIED = "m_lLastModified";
	public static final String SQL_OID = "oid";
	public static final String SQL_DOMAINID = "m_lDomainId";
	public static final String SQL_CERTIFICATE = "m_abyCertificate";
	public static final String SQL_CRLLOCATION = "m_szCRLLocation";
	public static final String SQL_JAVACERTIFICATE = "m_byJavaCertificate";
	public static final String SQL_DELETED = "m_byDeleted";

	public static final String WHERE_LASTMODIFIED_AFTER = SQL_LASTMODIFIED + " > ?";
	public static final String WHERE_LASTMODIFIED_BEFORE = SQL_LASTMODIFIED + " < ?";
	public static final String WHERE_LASTMODIFIED = SQL_LASTMODIFIED + " = ?";
	public static final String WHERE_OID = "m_lOid = ?";
	public static final String WHERE_DOMAIN_ID = SQL_DOMAINID + " = ?";
	public static final String WHERE_CERTIFICATE = SQL_CERTIFICATE + " = ?";
	public static final String WHERE_CRL_LOCATION_BEFORE  = SQL_CRLLOCATION + " < ?";
	public static final String WHERE_CRLLOCATION_AFTER = SQL_CRLLOCATION + " > ?";
	public static final String WHERE_CRLLOCATION_CASEINSENSITIVE = SQL_CRLLOCATION + " = ?";
	public static final String WHERE_CRLLOCATION = SQL_CRLLOCATION + " = ?";
	public static final String WHERE_JAVA_CERTIFICATE = SQL_JAVACERTIFICATE + " = ?";
	public static final String WHERE_DELETED = SQL_DELETED + " = ?";

	/*================= Cache Section STARTS Here =============================*/
	private static DSViewLinkedCacheV2<Long, TrustStoreEntry> m_lhmPKCache;
	private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;
	/*================= Cache Section ENDS Here =============================*/

	/**
	 * OID (ObjectIdentifier). Uniquely Identifies this object in the database.
	 */
	@Id
  @GeneratedValue(generator = "dsviewSequenceGenerator")
  @GenericGenerator(
      name = "dsviewSequenceGenerator", 
      strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator", 
      parameters = {
          @Parameter(name="sequence", value="AVOCENTDATABASE.oid_seq"),
          @Parameter(name="unsaved-value", value="-1")
      }
  )
  @Column(name = "oid")
  protected long m_lOid = OID_NULL;

  /**
   * record last updated time.
   */
  @Column(name = "timestamp")
  protected long m_lLastModified = System.currentTimeMillis();

	/**
	 * domainId
	 */
  @Column(name = "domain_id")
  protected Long m_lDomainId = OID_NULL;

	/**
	 * certificate
	 */
  @Column(name = "certificate")
  protected byte[] m_abyCertificate = null;

	/**
	 * CRLlocation
	 */
  @Column(name = "CRL_location")
  protected String m_szCRLLocation = null;

	/**
	 * JavaCertificate
	 */
  @Column(name = "java_certificate")
  protected Byte m_byJavaCertificate = BYTE_FALSE;

	/**
	 * deleted
	 */
  @Column(name = "deleted")
  protected Byte m_byDeleted = BYTE_FALSE;

	/**
	 * Result codes returned by a Filter.
	 */
	public static final int FILTER_KEEP_CONTINUE = 0;
	public static final int FILTER_KEEP_STOP = 1;
	public static final int FILTER_SKIP_CONTINUE = 2;
	public static final int FILTER_SKIP_STOP = 3;

	/**
	 * The static initializer registers this class with the
	 * ModelEventManager and uses reflection to determine if
	 * TrustStoreEntry declares any instance fields. If it does
	 * then POOL_BEANS is false. Finally the caches are created.
	 */
	static
	{
		ModelEventManager.getInstance().addModelListener(AbstractTrustStoreEntry.class);

    m_alListeners = new ArrayList();

		boolean bPool = true;
		// The reflection scan looks at TrustStoreEntry, not at this class. POOL_BEANS is true only
		// when that subclass declares no instance fields of its own.
		Field f[] = TrustStoreEntry.class.getDeclaredFields();
		for (int x = 0; x < f.length; x++)
		{
			if (!Modifier.isStatic(f[x].getModifiers()))
				bPool = false;
		}
		POOL_BEANS = bPool;

		m_lhmPKCache = new DSViewLinkedCacheV2<Long, TrustStoreEntry>("TrustStoreEntry", CacheManager.getInstance());
		m_lhmFindCache = new DSViewLinkedCacheFindKey<FindKey, List<Long>>("TrustStoreEntry.FindKey", CacheManager.getInstance());
	}

	/**
	 * Returns the OID of this object. The OID represents the unique identifier
	 * for a database object.
	 *
	 * @return the unique identifier for this object in the database.
	 */
	@Override
	public long getOid()
	{
		return m_lOid;
	}

	/**
	 * Sets the OID of this object. This should only be called by the database
	 * callback methods for getting beans on inserts.
	 *
	 * @param lOid the unique identifier for this object in the database.
	 */
	public void setOid(long lOid)
	{
		m_lOid = lOid;
	}

  /**
   * Returns the last modified date of this object. The last modified date
   * represents the last time this object was updated.
   *
   * @return value for lastModified which represents the last modified date of this object
   */
  public Date getLastModified()
  {
    return new Date(m_lLastModified);
  }

	/**
	 * Returns a reference for this properties domainId.
	 *
	 * @return value for domainId
	 */
	public long getDomainId()
	{
		return m_lDomainId.longValue();
	}

	/**
	 * Sets the value for this properties domainId
	 *
	 * @param lDomainId - The value to store
	 */
	public void setDomainId(long lDomainId)
	{
		if (lDomainId == OID_NULL)
			throw new IllegalArgumentException("DomainId cannot be OID_NULL.");
		m_lDomainId = new Long(lDomainId);

	}

	/**
	 * Returns a reference for this properties certificate.
	 *
	 * @return value for certificate
	 */
	public byte[] getCertificate()
	{
		return m_abyCertificate;
	}

	/**
	 * Sets the value for this properties certificate
	 *
	 * @param abyCertificate - The value to store
	 */
	public void setCertificate(byte[] abyCertificate)
	{
		if (abyCertificate == null)
			throw new IllegalArgumentException("Certificate cannot be null.");
		if (abyCertificate != null && abyCertificate.length > MAX_LENGTH_CERTIFICATE)
			throw new IllegalArgumentException("Certificate too long. May only be " + MAX_LENGTH_CERTIFICATE + " bytes long.");
		m_abyCertificate = abyCertificate;

	}

	/**
	 * Returns a reference for this properties CRLlocation.
	 *
	 * @return value for CRLlocation
	 */
	public String getCRLLocation()
	{
		return m_szCRLLocation;
	}

	/**
	 * Sets the value for this properties CRLlocation
	 *
	 * @param szCRLLocation - The value to store
	 */
	public void setCRLLocation(String szCRLLocation)
	{

		if (szCRLLocation != null && szCRLLocation.length() > MAX_LENGTH_CRLLOCATION)
			throw new IllegalArgumentException("CRLLocation too long. May only be " + MAX_LENGTH_CRLLOCATION + " characters long.");
		m_szCRLLocation = szCRLLocation;

	}

	/**
	 * Returns a reference for this properties JavaCertificate.
	 *
	 * @return value for JavaCertificate
	 */
	public boolean isJavaCertificate()
	{
		// A stored 0 means true (see BYTE_TRUE). The -1 default written by populateBean and
		// generateBean for a NULL column therefore reads as false.
		return !(m_byJavaCertificate.byteValue() != 0);
	}

	/**
	 * Sets the value for this properties JavaCertificate
	 *
	 * @param bJavaCertificate - The value to store
	 */
	public void setJavaCertificate(boolean bJavaCertificate)
	{
		m_byJavaCertificate = (bJavaCertificate ? BYTE_TRUE : BYTE_FALSE);

	}

	/**
	 * Returns a reference for this properties deleted.
	 *
	 * @return value for deleted
	 */
	public boolean isDeleted()
	{
		// Same encoding as isJavaCertificate: 0 is true, any other byte is false.
		return !(m_byDeleted.byteValue() != 0);
	}

	/**
	 * Sets the value for this properties deleted
	 *
	 * @param bDeleted - The value to store
	 */
	public void setDeleted(boolean bDeleted)
	{
		m_byDeleted = (bDeleted ? BYTE_TRUE : BYTE_FALSE);

	}

//==========================================================
//
//    INSTANCE methods
//
//==========================================================

	/**
	 * Saves this bean, either as a new database object or as an update
	 * to an existing database object.
	 *
	 * @exception SQLException
   * @see #save(TransactionManager)
	 */
  public void save() throws SQLException
  {
    try
    {
      // Wraps save(TransactionManager) in the instance's own transaction. Any failure marks it
      // rollback-only and surfaces as SQLException, with the original exception as its cause.
      transaction.begin();
      save(transaction);
    }
    catch (Exception ex)
    {
      transaction.setRollbackOnly();
      if (ex instanceof SQLException)
        throw (SQLException) ex;
      else
        throw new SQLException("Error save: " + ex.getMessage(), ex);
		}
		finally
    {
      transaction.end();
		}
	}

	/**
	 * Saves this bean, either as a new database object or as an update
	 * to an existing database object.
	 *
	 * @exception SQLException
   * @see #save()
	 */
	public void save(TransactionManager tzm) throws SQLException
	{
		// These checks repeat the setter rules because fields can be filled without the setters,
		// for example by generateBean or populateBean. A bean with domain id -1 is rejected here.
		if (m_lDomainId.longValue() == OID_NULL)
			throw new IllegalArgumentException("DomainId cannot be null.");
		if (m_abyCertificate == null)
			throw new IllegalArgumentException("Certificate cannot be null.");
		if (m_abyCertificate != null && m_abyCertificate.length > MAX_LENGTH_CERTIFICATE)
			throw new IllegalArgumentException("Certificate too long. May only be " + MAX_LENGTH_CERTIFICATE + " bytes long.");
		if (m_szCRLLocation != null && m_szCRLLocation.length() > MAX_LENGTH_CRLLOCATION)
			throw new IllegalArgumentException("CRLLocation too long. May only be " + MAX_LENGTH_CRLLOCATION + " characters long.");

		long lOid = m_lOid;

		try
		{

      tzm.begin();
      EntityManager em = tzm.getEntityManager();
			// OID -1 (OID_NULL) marks a bean not yet in the database, so it is persisted and the
			// sequence generator assigns the OID. Any other value is treated as an update.
			if (lOid == -1) {
		    em.persist(this);
        tzm.getEntityManagerWrapper().setMustFlush(true);
      } else {
        // For an update the row must still exist; when find returns null nothing is written and no
        // error is raised.
        TrustStoreEntry cache = em.find(TrustStoreEntry.class, m_lOid);
		    if (cache != null) {
		      em.refresh(cache);
          // The stored row's current version is copied onto this bean before merging so that the
          // version check sees matching values. Without it, a detached copy loaded earlier would
          // fail with a stale-object error.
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
      if (ex instanceof SQLException)
        throw (SQLException) ex;
      else
        throw new SQLException("Error save: " + ex.getMessage(), ex);
		}
		finally
    {
      tzm.end();
		}
		m_lOid = getOid();
	}

	/**
	 * Returns a bean that is a true copy of this object.
	 *
	 * @return a TrustStoreEntry object that is a true copy of this
	 * object. Will be null if some exception occurs that
	 * prevents this.
	 */
	public TrustStoreEntry copy()
	{
	  AbstractTrustStoreEntry dbBean = this.trueCopy();
		if (dbBean == null)
			return null;
		// The copy gets OID_NULL so that saving it inserts a new row instead of updating the
		// original.
		dbBean.m_lOid = OID_NULL;

		return (com.valtarex.dsview.server.model.TrustStoreEntry) dbBean;
	}

	/**
	 * Returns a new bean instance that is refreshed from the database.
	 *
	 * @return the database version of the bean for this object
   * @see #find(long)
	 */
	public TrustStoreEntry refresh() throws SQLException
	{
		return find(m_lOid);
	}

	/**
	 * Returns a new bean instance that is refreshed from the database.
	 *
	 * @return the database version of the bean for this object
   * @see #find(TransactionManager, long)
	 */
	public TrustStoreEntry refresh(TransactionManager tzm) throws SQLException
	{
		return find(tzm, m_lOid);
	}

	/**
	 * Deletes this object from the database.
	 *
	 * @return the count of records that were deleted in the database
	 * @exception SQLException if some error occurs during a database
	 * interaction.
   * @see #delete(TransactionManager)
	 */
	public int delete() throws SQLException
	{
    try
    {
      transaction.begin();
      return delete(transaction);
    }
    catch (Exception ex)
    {
      transaction.setRollbackOnly();
      if (ex instanceof SQLException)
        throw (SQLException) ex;
      else
        throw new SQLException("Error delete: " + ex.getMessage(), ex);
		}
		finally
    {
      transaction.end();
		}
	}

	/**
	 * Deletes this object from the database.
	 *
	 * @return the count of records that were deleted in the database
	 * @exception SQLException
   * @see #delete()
	 */
	public int delete(TransactionManager tzm) throws SQLException
	{
		// A bean never saved has no row to delete.
		if (m_lOid == OID_NULL)
			throw new IllegalArgumentException("Bean Does Not Exist In Database!");

		TrustStoreEntry entityBean = null;
		try
		{
      tzm.begin();
      EntityManager em = tzm.getEntityManager();
			try
			{
	      // A lookup failure is logged and rethrown.
	      entityBean = em.find(TrustStoreEntry.class, m_lOid);
			}
			catch (Exception e)
			{
  			Trace.logInfo("TrustStoreEntry:findEntity", e.getMessage());
  			throw e;
			}

			if (entityBean == null)
				return 0;
			// The found entity is merged before removal so that remove receives a managed
			// instance. The PK cache entry is dropped right away, so later reads in this process
			// do not return the deleted bean.
			em.remove(em.merge(entityBean));
			m_lhmPKCache.remove(entityBean.getOid());
      tzm.getEntityManagerWrapper().setMustFlush(true);

			return 1;

		}
    catch (Exception ex)
    {
      tzm.setRollbackOnly();
      if (ex instanceof SQLException)
        throw (SQLException) ex;
      else
        throw new SQLException("Error delete OID: { " + m_lOid + " } " + ex.getMessage(), ex);
		}
		finally
    {
      tzm.end();
		}
	}

	/**
	 * Returns the next id for this table.
	 *
	 * @return the next id for this object on the database.
	 * @exception SQLException
	 */
  protected long generateOid(TransactionManager tzm) throws SQLException
  {
    try
    {
      return DbUtil.getNextId(tzm, "avocentdatabase.Trust_Store_Entries");
    }
    catch (Exception ex)
    {
      if (ex instanceof SQLException)
        throw (SQLException) ex;
      else
        throw new SQLException("Error generating OID: " + ex.getMessage(), ex);
    }
  }

	/*============= Beg-Section; Retrieval Methods without tzm ===============*/

	/**
	 * Finds an object from the database.
	 *
	 * @return an TrustStoreEntry instance for this id
	 * @exception SQLException
   * @see #find(TransactionManager, long)
	 */
	public static TrustStoreEntry find(long lOid) throws SQLException
	{
    try
    {
      return find(tranz, lOid);
    }
    catch (Exception ex)
    {
      if (ex instanceof SQLException)
        throw (SQLException) ex;
      else
        throw new SQLException("Error find OID: " + ex.getMessage(), ex);
		}
		finally
    {
		}
	}

	/**
	 * Finds an object from the database.
	 *
	 * @return an TrustStoreEntry instance for this id
	 * @exception SQLException
   * @see #find(long)
	 */
  public static TrustStoreEntry find(TransactionManager tzm, long lOid) throws SQLException
  {

	Long l = new Long(lOid);
	TrustStoreEntry tb = null;
	EntityManager em = tzm.getEntityManager();
	try
	{
		// The PK cache is read only after dbEvent is Initialized and while the cache is enabled
		// and non-empty. During snapshots or before loading, every lookup goes to the database.
		if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
			tb = m_lhmPKCache.get(l);
		}
		List ls = null;

		if(tb == null)
		{
		  Query query = em.createQuery(" FROM TrustStoreEntry WHERE " + WHERE_OID + " ");
		  query.setParameter(1, lOid);
		  query.setHint("org.hibernate.readonly", true);

		  ls = query.getResultList();

			// Returns null when no row has this OID, so callers such as delete(tzm, lOid) must
			// check for null.
			if(ls == null)
				return null;
			else if (ls.size() <= 0)
				return null;
			else
			{
				// OID is unique, so at most one row is expected; if more came back, the last one
				// would win.
				for(Iterator iterator = ls.iterator(); iterator.hasNext();)
				{
					tb = (TrustStoreEntry)iterator.next();

					tb = populateBean(tb);

					if (tb.transaction == null)
					{
						tb.transaction = GlobalInjectService.getService(TransactionManager.class);
					}
				}
			}
		}
	}
	catch (Exception ex)
	{
		if (ex instanceof SQLException)
			throw (SQLException) ex;
		else
			throw new SQLException("Error findAll: " + ex.getMessage(), ex);
	}
	finally
	{

	}

	// Callers always get a copy, so changing the result never changes the cached bean.
	return tb.trueCopy();
  }

	/**
	 * Finds all the objects from the database.
	 *
	 * @return all the objects from the database.
	 * @exception SQLException
   * @see #findAll(TransactionManager)
	 */
	public static List findAll() throws SQLException
	{
    try
    {
      return findAll(tranz);
    }
    catch (Exception ex)
    {
      if (ex instanceof SQLException)
        throw (SQLException) ex;
      else
        throw new SQLException("Error findAll: " + ex.getMessage(), ex);
		}
		finally
    {
		}
	}

	/**
	 * Finds all the objects from the database.
	 *
	 * @return all the objects from the database.
	 * @exception SQLException
   * @see #findAll()
	 */
  public static List findAll(TransactionManager tzm) throws SQLException
  {
    return findAll(tzm, null, null);
  }
	/**
	 * Returns a list of instances of this bean in the database,
	 * based on the specified where clause.
	 *
	 * @param szWhere - Where portion of the SQL statement
	 * @param oVars - Object, or Object array containing values
	 *		to substitute meta characters with in specified WHERE clause
	 * @return a List of instances.
	 * @exception SQLException
   * @see #findAll(TransactionManager, String, Object)
	 */
	public static List findAll(String szWhere, Object oVars) throws SQLException
	{
    try
    {
      return findAll(tranz, szWhere, oVars);
    }
    catch (Exception ex)
    {
      if (ex instanceof SQLException)
        throw (SQLException) ex;
      else
        throw new SQLException("Error findAll( String , Object ): " + ex.getMessage(),
                               ex);
		}
		finally
    {
		}
	}

	/**
	 * Returns a list of instances of this bean in the database,
	 * based on the specified where clause.
	 *
	 * @param szWhere - Where portion of the SQL statement
	 * @param oVars - Object, or Object array containing values
	 *		to substitute meta characters with in specified WHERE clause
	 * @return a List of instances.
	 * @exception SQLException
   * @see #findAll(String, Object)
	 */
  public static List findAll(TransactionManager tzm, String szWhere, Object oVars) throws
      SQLException
  {
    return findAll(tzm, szWhere, oVars, null);
  }

	/**
	 * Returns a list of instances of this bean in the database,
	 * based on the specified where clause and using a filter.
	 *
	 * @param szWhere - Where portion of the SQL statement
	 * @param oVars - Object, or Object array containing values
	 *		to substitute meta characters with in specified WHERE clause
	 * @return a List of instances.
	 * @exception SQLException
   * @see #findAll(TransactionManager, String, Object, Filter)
	 */
	public static List findAll(String szWhere, Object oVars, Filter filter) throws SQLException
	{
		try
		{
			return findAll(tranz, szWhere, oVars, filter);
		}
	    catch (Exception ex)
	    {
			if (ex instanceof SQLException)
				throw (SQLException) ex;
			else
				throw new SQLException("Error findAll( String , Object , Filter ): " + ex.getMessage(), ex);
		}
		finally
		{

		}
	}

	/**
	 * Returns a list of instances of this bean in the database,
	 * based on the specified where clause and using a filter.
	 *
	 * @param szWhere - Where portion of the SQL statement
	 * @param oVars - Object, values to substitute meta characters
	 *		in specified WHERE clause
	 * @param filter - A Filter used to filter results
	 * @return a List of instances.
	 * @exception SQLException
   * @see #findAll(String, Object, Filter)
	 */
  public static List findAll(TransactionManager tzm, String szWhere, Object oVars,
                             Filter filter) throws
      SQLException
  {

    ArrayList al = new ArrayList();
    Query query = null;
    List<TrustStoreEntry> lsTrustStoreEntry = null;
    List<Long> oidList = null;
    Iterator tmpRs = null;
    TrustStoreEntry obj = null;
    Iterator rs = null;
    boolean incremantalSelect = false;
    boolean ifQueryFromDB = false;

    FindKey fk = new FindKey(szWhere, oVars, filter,
                             FindKey.FindKeyType.Multiple);

    // Only unfiltered or QueryFilter searches consult the caches. A custom filter such as
    // DeletionFilter always reads the database, because it may act on each bean.
    if (filter == null || filter instanceof QueryFilter)
    {
		try
		{
        if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
        {
          FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
          // A missing or dirty FindKey means the remembered OID list cannot be trusted. The PK
          // cache is then scanned with the where clause instead, but only below 200000 entries to
          // bound the scan cost.
          if (ofk == null || ofk.isMultiFindKeyDirty())
          {
            if (m_lhmPKCache.getSize() < 200000)
            {
              lsTrustStoreEntry = m_lhmPKCache.query(szWhere, oVars);
              if(lsTrustStoreEntry != null && !lsTrustStoreEntry.isEmpty())
                Trace.logFine("TrustStoreEntry:findAll from Cache", " ----Cache Record Size: { " + lsTrustStoreEntry.size() + " }");
            }
          }
          else
          {
            // A clean FindKey replays the remembered OIDs. If any oid has left the PK cache, the
            // partial result is dropped and the database is queried.
            oidList = m_lhmFindCache.get(ofk);
            if(oidList != null && !oidList.isEmpty())
            {
              lsTrustStoreEntry = new ArrayList<TrustStoreEntry>();
              for(Long item : oidList)
              {
                // get returns copies, so callers of findAll do not share them with the cache.
                TrustStoreEntry value = m_lhmPKCache.get(item);
                if(value != null)
                  lsTrustStoreEntry.add(value);
                else {
                  lsTrustStoreEntry.clear();
                  break;
                }
              }
              Trace.logFine("TrustStoreEntry:findAll from FindKey", " ----Cache Record Size: { " + lsTrustStoreEntry.size() + " }");
            }
          }
        }
      }
		    catch (Exception ex)
		    {
        Trace.logError("TrustStoreEntry.find from cache", ex.getMessage(), ex);
			}
		}

      // This compares the name of TrustStoreEntry with another class name, so it holds only if the
      // two match.
      if (filter instanceof DeletionFilter &&
          TrustStoreEntry.class.getName().equals("com.valtarex.dsview.server.model.AuditLogEntry"))
      {
        incremantalSelect = true;
      }
    try
    {
			// An empty cache result is treated like a miss, so an empty answer is always confirmed
			// against the database.
			if(lsTrustStoreEntry == null || lsTrustStoreEntry.isEmpty())
			{
				EntityManager em = tzm.getEntityManager();
        if (szWhere == null || szWhere.trim().length() == 0)
        {
          query = em.createQuery("FROM TrustStoreEntry");
        }
        else
        {
          Map tp = convert(szWhere, oVars);
          if (tp != null)
          {
            szWhere = "" + tp.get(0);
            oVars = tp.get(1);
          }
          query = em.createQuery("FROM TrustStoreEntry WHERE " + szWhere);
        }
        if (query == null)
          return null;

        bindVars(query, oVars);

        if(incremantalSelect)
        {
          // Limits an incremental pass to 100 rows.
          query.setMaxResults(100);

}
				query.setHint("org.hibernate.readonly", true);

        ifQueryFromDB = true;
        lsTrustStoreEntry = query.getResultList();
        if(lsTrustStoreEntry != null)
          Trace.logFine("TrustStoreEntry:findAll from db", " ----DB Record Size: { " + lsTrustStoreEntry.size() + " }");
      }

      oidList = new ArrayList<Long>();
      while(true)
      {
        // The outer loop runs once per call: incremantalSelect is cleared after the first pass
        // before it is tested.
        rs = lsTrustStoreEntry.iterator();
        if (!rs.hasNext())
        {
          break;
        }
        // tmpRs lets the first pass of the inner loop start from the iterator already checked by
        // hasNext above.
        tmpRs = rs;

        while (true)
        {
          if (tmpRs != null)
          {
            rs = tmpRs;
            tmpRs = null;
          }
          else if (!rs.hasNext())
          {
            break;
          }

          if(ifQueryFromDB)
          {
						obj = (TrustStoreEntry) rs.next();
            obj = populateBean(obj);
          }
          else
          {
            obj = ((TrustStoreEntry)rs.next()).trueCopy();
          }
          if(obj == null)
          {
				// populateBean returns null only for a null row; an injected empty bean takes its
				// place.
				obj = GlobalInjectService.getService(TrustStoreEntry.class);

			}
			else
			{
				if (obj.transaction == null)
				{
					obj.transaction = GlobalInjectService
								.getService(TransactionManager.class);
				}
			}
			// if the filter is null, skip all the filter handling code
			if (filter == null)
			{
				al.add(obj);
				oidList.add(obj.getOid());
				obj = null;
				continue;
			}

			// Filter result codes: KEEP adds the bean to the result, SKIP leaves it out; STOP ends
			// the scan, CONTINUE goes on to the next bean. Every kept bean is recorded in oidList
			// for the find cache.
			int nFilter = filter.filter(obj);
				// If we are to skip, do so
				if (nFilter == FILTER_SKIP_CONTINUE)
				{
					continue;
				}
				// if we are to skip and stop, do so
				else if (nFilter == FILTER_SKIP_STOP)
				{
					break;
				}
				// if we are to keep and stop, do so
				else if (nFilter == FILTER_KEEP_STOP)
				{
					al.add(obj);
					oidList.add(obj.getOid());
					break;
				}
				// if we are to keep and continue, do so
				else if (nFilter == FILTER_KEEP_CONTINUE)
				{
					al.add(obj);
					oidList.add(obj.getOid());
					obj = null;
				}
          continue;
        }
			if(incremantalSelect)
			{
				incremantalSelect = false;
			}
        if(!incremantalSelect)
        {
          break;
        }
      }
      // The OID list is remembered under this FindKey only for unfiltered or QueryFilter searches.
      // The next identical search can then be answered from the PK cache.
      if (dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && (filter == null || filter instanceof QueryFilter))
        m_lhmFindCache.put(fk, oidList);


      return al;
		}
    catch (Exception ex)
    {
        if (ex instanceof SQLException
        || ex instanceof StaleObjectStateException)
      {
        // The transaction is marked rollback-only only when one is actually open (ref count above
        // 0).
        if (tzm.getRefNO() > 0

        )
          tzm.setRollbackOnly();
        throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
      }
      else
        throw new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
        }
        finally
        {
            // Clearing the EntityManager detaches every loaded bean, so later changes to them
            // reach the database only through save().
            tzm.getEntityManager().clear();
        }
    }

	/**
	 * By-Attribute Helper method, findAllByXXX corresponds to DomainId.
	 *
	 * @return a list of instances of this object in the database
	 * @exception SQLException
   * @see #findAllByDomainId(long)
	 */
  public static List findAllByDomainId(TransactionManager tzm, long lForeignOid) throws
      SQLException
  {
    return findAll(tzm, WHERE_DOMAIN_ID, new Long(lForeignOid));
  }

	/**
	 * By-Attribute Helper method, findAllByXXX corresponds to DomainId.
	 *
	 * @return a list of instances of this object in the database
	 * @exception SQLException
   * @see #findAllByDomainId(TransactionManager, long)
	 */
	public static List findAllByDomainId(long lForeignOid) throws SQLException
	{
		return findAll(WHERE_DOMAIN_ID, new Long(lForeignOid));
	}




	/**
	 * Returns the first object found in the database.
	 *
	 * @return the first bean found in the database
	 * @exception SQLException
   * @see #find(TransactionManager, String, Object)
	 */
	public static TrustStoreEntry find(TransactionManager tzm) throws SQLException
	{
		return find(tzm, null, null);
	}

	/**
	 * Returns the first object found in the database.  Uses global
	 * transaction manager.
	 *
	 * @return the first bean found in the database
	 * @exception SQLException
   * @see #find(TransactionManager)
	 */
	public static TrustStoreEntry find() throws SQLException
	{
		return find(null, null);
	}

	/**
	 * Returns an instance of this bean in the database,
	 * based on the specified where clause.
	 *
	 * (If more than one record matches, the first one is returned.)
	 *
	 * @param szWhere - Where portion of the SQL statement
	 * @param oVars - Object, values to substitute meta characters
	 *		in specified WHERE clause
	 * @return the first bean matching the where criteria
	 * @exception SQLException
   * @see #find(TransactionManager, String, Object)
	 */
	public static TrustStoreEntry find(String szWhere, Object oVars) throws SQLException
	{
		try
		{
			return find(tranz, szWhere, oVars);
		}
	    catch (Exception ex)
	    {
			if (ex instanceof SQLException)
				throw (SQLException) ex;
			else
				throw new SQLException("Error find( String , Object ): " + ex.getMessage(), ex);
		}
		finally
		{

		}
	}

	/**
	 * Returns an instance of this bean in the database,
	 * based on the specified where clause.
	 *
	 * (If more than one record matches, the first one is returned.)
	 *
	 * @param szWhere - Where portion of the SQL statement
	 * @param oVars - Object, values to substitute meta characters
	 *		in specified WHERE clause
	 * @return the first bean matching the where criteria
	 * @exception SQLException
   * @see #find(String, Object)
	 */
	public static TrustStoreEntry find(TransactionManager tzm, String szWhere, Object oVars) throws SQLException
	{
    return find(tzm, szWhere, oVars, null);
	}

	/**
	 * Returns an instance of this bean in the database,
	 * based on the specified where clause and using a filter.
	 *
	 * (The first record kept by the filter is returned.)
	 *
	 * @param szWhere - Where portion of the SQL statement
	 * @param oVars - Object, values to substitute meta characters
	 *		in specified WHERE clause
	 * @param filter - A Filter used to filter results
	 * @return the first bean matching the where criteria
	 * @exception SQLException
   * @see #find(TransactionManager, String, Object, Filter)
	 */
	public static TrustStoreEntry find(String szWhere, Object oVars, Filter filter) throws SQLException
	{
		try
		{
			return find(tranz, szWhere, oVars, filter);
		}
	    catch (Exception ex)
	    {
			if (ex instanceof SQLException)
				throw (SQLException) ex;
			else
				throw new SQLException("Error find( String , Object , Filter ): " + ex.getMessage(), ex);
		}
		finally
		{

		}
	}

	/**
	 * Returns an instance of this bean in the database,
	 * based on the specified where clause and using a filter.
	 *
	 * (The first record kept by the filter is returned.)
	 *
	 * @param szWhere - Where portion of the SQL statement
	 * @param oVars - Object, values to substitute meta characters
	 *		in specified WHERE clause
	 * @param filter - A Filter used to filter results
	 * @return the first bean matching the where criteria
	 * @exception SQLException
   * @see #find(String, Object, Filter)
	 */
	public static TrustStoreEntry find(TransactionManager tzm, String szWhere, Object oVars, Filter filter) throws SQLException
	{
		Query query = null;
		List<Long> oidList = null;
		List<TrustStoreEntry> lsTrustStoreEntry = null;

		FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Single);
		// With a filter the single-result caches are bypassed, because the filter decides which
		// bean is returned.
		if (filter == null)
		{
        if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
        {
          oidList = m_lhmFindCache.get(fk);
          if(oidList != null && !oidList.isEmpty())
          {
            Long lOid = oidList.get(0);
				// An OID of -1 remembered under this key is treated as no usable hit.
				if (lOid != OID_NULL)
				{
                TrustStoreEntry obj = m_lhmPKCache.get(lOid);
                if(obj != null)
                {
                  Trace.logFine("TrustStoreEntry:find from FindKey", " ----OID: { " + lOid + " }");
                  obj=obj.trueCopy();
                  if(obj != null)
                    return obj;
			}
		}
            }
            else
            {
              try
              {
                // The PK cache scan is limited to caches below 6000 entries; larger caches go
                // straight to the database.
                if (m_lhmPKCache.getSize() < 6000)
                {
                  lsTrustStoreEntry = m_lhmPKCache.query(szWhere, oVars);
                  if(lsTrustStoreEntry != null && !lsTrustStoreEntry.isEmpty())
                    Trace.logFine("TrustStoreEntry:find from Cache", " ----Cache Record Size: { " + lsTrustStoreEntry.size() + " }");
              }
              }
              catch (Exception ex)
              {
                Trace.logError("TrustStoreEntry.find from cache", ex.getMessage(), ex);
            }
          }
        }
      }

      TrustStoreEntry obj = null;
      try
      {
        if(lsTrustStoreEntry == null || lsTrustStoreEntry.isEmpty())
				{
          EntityManager em = tzm.getEntityManager();
          if (szWhere == null || szWhere.trim().length() == 0)
          {
            query = em.createQuery("FROM TrustStoreEntry");
          }
          else
          {
						Map tp = convert(szWhere, oVars);
						if(tp != null)
						{
							szWhere = "" + tp.get(0);
							oVars = tp.get(1);
						}
						query = em.createQuery("FROM TrustStoreEntry WHERE " + szWhere);
          }
				bindVars(query, oVars);
				query.setHint("org.hibernate.readonly", true);
          lsTrustStoreEntry = query.getResultList();
			}

			// The first bean that is not skipped is returned. SKIP_STOP ends the search with null,
			// and KEEP_STOP behaves like KEEP_CONTINUE here.
			for(Iterator iterator = lsTrustStoreEntry.iterator(); iterator.hasNext();)
			{
        obj = populateBean((TrustStoreEntry)iterator.next());

        if (obj == null)
				{
					obj = GlobalInjectService
				.getService(TrustStoreEntry.class);

			}
			else
			{
				if (obj.transaction == null)
				{
				obj.transaction = GlobalInjectService
								.getService(TransactionManager.class);


				}
			}

			if (filter != null)
			{
				// Point of Reference != null, so we have a filter to apply
				int nFilter = filter.filter(obj);

				// If we are to skip, do so
				if (nFilter == FILTER_SKIP_CONTINUE)
					continue;
				// if we are to skip and stop, do so
				else if (nFilter == FILTER_SKIP_STOP)
					return null;
			}

				// Before we keep it, we need to add the
				// element to the cache (if needed).
				// Creates the Long Oid
					Long lOid = new Long(obj.getOid());
					// Single finds remember one OID under their FindKey, and only when no filter
					// was used.
					oidList = new ArrayList<Long>();
					oidList.add(lOid);
					if (dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && filter == null)
						m_lhmFindCache.put(fk, oidList);
					return obj.trueCopy();
        }
							// Reached when nothing matched or every row was skipped.
							return null;
    }
    catch (Exception ex)
    {
            throw new SQLException("Error find( TransactionManager , String , Object , Filter ): " + ex.getMessage(), ex);
        }
        finally
        {
        }
    }

    /**
	 * By-Attribute Helper method, findByXXX corresponds to DomainId.
	 *
	 * @return an object instance for this method
   * @see #findByDomainId(long)
	 * @exception SQLException
	 */
  public static TrustStoreEntry findByDomainId(TransactionManager tzm,
                                               long lForeignOid) throws
      SQLException
  {
    return find(tzm, WHERE_DOMAIN_ID, new Long(lForeignOid));
  }

	/**
	 * By-Attribute Helper method, findByXXX corresponds to DomainId.
	 *
	 * @return an object instance for this method
   * @see #findByDomainId(TransactionManager, long)
	 * @exception SQLException
	 */
	public static TrustStoreEntry findByDomainId(long lForeignOid) throws SQLException
	{
		return find(WHERE_DOMAIN_ID, new Long(lForeignOid));
	}




	/**
	 * Gets a count of all records in the database.
	 *
	 * @return count of all occurrances in the database
	 * @exception SQLException
   * @see #count(TransactionManager, String, Object)
	 */
	public static int count(TransactionManager tzm) throws SQLException
	{
		return count(tzm, null, null);
	}

	/**
	 * Gets a count of all records in the database.
	 *
	 * @return count of all occurrances in the database
	 * @exception SQLException
   * @see #count(TransactionManager)
	 */
	public static int count() throws SQLException
	{
		return count(null, null);
	}

	/**
	 * Gets a count of all records in the database that
	 * match the criteria defined in the where class.
	 *
	 * @param szWhere the where portion of the SQL statement.
	 * @param oVars - Object, values to substitute meta characters
	 *		in specified WHERE clause
	 * @return count of all occurrances in the database
	 * @exception SQLException
   * @see #count(TransactionManager, String, Object)
	 */
	public static int count(String szWhere, Object oVars) throws SQLException
	{
     return count(tranz, szWhere, oVars);
	}

	/**
	 * Gets a count of all records in the database that
	 * match the criteria defined in the where class.
	 *
	 * @param szWhere the where portion of the SQL statement.
	 * @param oVars - Object, values to substitute meta characters
	 *		in specified WHERE clause
	 * @return count of all occurrances in the database
	 * @exception SQLException
   * @see #count(String, Object)
	 */
	public static int count(TransactionManager tzm, String szWhere, Object oVars) throws SQLException
  {

	Query query = null;
    List queryResult = null;
    List<Long> oidList = null;
    List<TrustStoreEntry> lsTrustStoreEntry = null;
    int recordCount = 0;
    FindKey fk = new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Multiple);

      if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
      {
        // Same cache rules as findAll, but the PK cache scan here is limited to 6000 entries. A
        // successful scan also remembers the OID list so the next count can use the FindKey.
        FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
        if (ofk == null || ofk.isMultiFindKeyDirty())
        {
          if (m_lhmPKCache.getSize() < 6000)
          {
            try
            {
				lsTrustStoreEntry = m_lhmPKCache.query(szWhere, oVars);
              if(lsTrustStoreEntry != null && !lsTrustStoreEntry.isEmpty())
              {
                oidList = new ArrayList<Long>(100);
                for(TrustStoreEntry item : lsTrustStoreEntry)
                  oidList.add(item.getOid());
                m_lhmFindCache.put(fk, oidList);
                Trace.logFine("TrustStoreEntry:count from Cache", " ----Cache Record Size: { " + oidList.size() + " }");

                // A count of zero is never answered from cache; it always goes to the database.
                return lsTrustStoreEntry.size();
              }
            }
            catch (Exception ex)
            {
                Trace.logError("TrustStoreEntry.:count from cache", ex.getMessage(), ex);
        }
        }
        }
        else
        {
          oidList = m_lhmFindCache.get(ofk);
          if(oidList != null && !oidList.isEmpty())
          {
            Trace.logFine("TrustStoreEntry:count from FindKey", " ----Cache Record Size: { " + oidList.size() + " }");

            return oidList.size();
          }
      }
    }

    try
    {
      EntityManager em = tzm.getEntityManager();
      if (szWhere == null || szWhere.trim().length() == 0)
      {
        query = em.createQuery("SELECT COUNT(*) FROM TrustStoreEntry");
    	}
      else
      {
			Map tp = convert(szWhere, oVars);
			if(tp != null)
			{
				szWhere = "" + tp.get(0);
				oVars = tp.get(1);
			}
			query = em.createQuery("SELECT COUNT(*) FROM TrustStoreEntry WHERE " + szWhere);
        }
		bindVars(query, oVars);
			query.setHint("org.hibernate.readonly", true);
      queryResult = query.getResultList();
      if (queryResult != null && !queryResult.isEmpty())
        recordCount = Integer.parseInt(queryResult.get(0).toString());
      return recordCount;
    }
    catch (Exception ex)
    {
        if (ex instanceof SQLException
        || ex instanceof StaleObjectStateException)
      {
        if (tzm.getRefNO() > 0

        )
          tzm.setRollbackOnly();
        throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
      }
		else
      {
        throw new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
      }
    }
    finally
    {
    }
	}

	/**
	 * By-Attribute Helper method, countByXXX corresponds to DomainId.
	 *
	 * @return a count of all instances of this object in the database
	 * @exception SQLException
   * @see #countByDomainId(long)
	 */
  public static int countByDomainId(TransactionManager tzm, long lForeignOid) throws
      SQLException
  {
    return count(tzm, WHERE_DOMAIN_ID, new Long(lForeignOid));
  }

	/**
	 * By-Attribute Helper method, countByXXX corresponds to DomainId.
	 *
	 * @return a count of all instances of this object in the database
	 * @exception SQLException
   * @see #countByDomainId(TransactionManager, long)
	 */
	public static int countByDomainId(long lForeignOid) throws SQLException
	{
		return count(WHERE_DOMAIN_ID, new Long(lForeignOid));
	}




	/**
	 * Given an OID, delete that element in the database.
	 *
	 * @return 1 if the record was successfully deleted,
	 * 	otherwise 0.
	 * @exception SQLException
   * @see #delete(TransactionManager, long)
	 */
	public static int delete(long lOid) throws SQLException
	{
		try
		{
		  tranz.begin();
			return delete(tranz, lOid);
		}
		catch (Exception ex)
		{
      tranz.setRollbackOnly();
      if (ex instanceof SQLException)
        throw (SQLException) ex;
		    else
        throw new SQLException("Error delete OID: { " + lOid + " } " + ex.getMessage(), ex);
		}
		finally
		{
        tranz.end();
		}
	}

	/**
	 * Given an OID, delete that element in the database.
	 *
	 * @return 1 if the record was successfully deleted,
	 * 	otherwise 0.
	 * @exception SQLException
   * @see #delete(long)
	 */
  public static int delete(TransactionManager tzm, long lOid) throws SQLException
	{
		// The bean is found first so that the instance delete handles the entity lookup and the
		// cache removal. A missing OID gives 0.
		TrustStoreEntry dbBean = find(tzm, lOid);
		if (dbBean != null)
      return dbBean.delete(tzm);
		else
			return 0;
	}

	/**
	 * For any database that matches the where statement, that element
	 * will be deleted.
	 *
	 * @param szWhere - WHERE clause identifying the delete criteria
	 * @param oVars - Object, values to substitute meta characters
	 *		in specified WHERE clause
   * @see #deleteAll(TransactionManager, String, Object)
	 * @see #delete(long)
	 * @return the count of records that were deleted
	 * @exception SQLException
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
      if (ex instanceof SQLException)
        throw (SQLException) ex;
		    else
		      throw new SQLException("Error deleteAll:: " + ex.getMessage(), ex);
		}
		finally
		{
				tranz.end();
		}
	}

	/**
	 * For any database that matches the where statement, that element
	 * will be deleted. The search is repeated while it fails with
	 * SQL state ZZF19 outside an open transaction.
	 *
	 * @param szWhere - WHERE clause identifying the delete criteria
	 * @param oVars - Object, values to substitute meta characters
	 *		in specified WHERE clause
   * @see #deleteAll(TransactionManager)
	 * @see #delete(long)
	 * @return the count of records that were deleted
	 * @exception SQLException
	 */
  public static int deleteAll(TransactionManager tzm, String szWhere, Object oVars) throws SQLException
  {
    // Deletion happens inside the filter: each found bean is deleted and skipped, so findAll
    // returns nothing and the count comes from the filter.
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
				// SQL state ZZF19 outside an open transaction makes the whole search run again, with
				// no limit on retries.
				// Beans deleted before the failure stay counted, so the total can include
				// deletions made in earlier attempts.
				if ("ZZF19".equals(sqle.getSQLState()) && tzm.getRefNO() == 0)
					continue;
					throw sqle;
				}
			}
    return df.getCount();
    }

	/**
	 * Deletes every record of this table.
	 *
	 * @param tzm - A transaction manager object
   * @see #deleteAll(String, Object)
	 * @see #delete(long)
	 * @return the count of records that were deleted
	 * @exception SQLException
	 */
  public static int deleteAll(TransactionManager tzm) throws SQLException
  {
    return deleteAll(tzm, null, null);
    }

	/**
	 * Deletes every record of this table.
	 *
   * @see #deleteAll(String, Object)
	 * @see #delete(long)
	 * @return the count of records that were deleted
	 * @exception SQLException
	 */
	public static int deleteAll() throws SQLException
	{
		return deleteAll(null, null);
	}
	/**
	 * By-Attribute Helper method, deleteAllByXXX corresponds to DomainId.
	 *
	 * @see #deleteAll(String, Object)
	 * @return count of occurrances deleted in the database
	 * @exception SQLException
   * @see #deleteAllByDomainId(long)
	 */
  public static int deleteAllByDomainId(TransactionManager tzm, long lForeignOid) throws
      SQLException
  {
    return deleteAll(tzm, WHERE_DOMAIN_ID, new Long(lForeignOid));
  }

	/**
	 * By-Attribute Helper method, deleteAllByXXX corresponds to DomainId.
	 *
	 * @see #deleteAll(String, Object)
	 * @exception SQLException
   * @see #deleteAllByDomainId(TransactionManager, long)
	 * @return count of occurrances deleted in the database
	 */
	public static int deleteAllByDomainId(long lForeignOid) throws SQLException
	{
		return deleteAll(WHERE_DOMAIN_ID, new Long(lForeignOid));
	}



	/**
	 * Filter that deletes every bean passed to it and counts
	 * the deletions.
	 */
  private static class DeletionFilter implements Filter
  {
    private TransactionManager m_conn;
    private int m_nCnt;

    // ctor
    private DeletionFilter(TransactionManager conn)
		{
      m_conn = conn;
		}

		/**
		 * Deletes the element calling the conn object
		 * delete method.
		 */
    public int filter(TrustStoreEntry bean) throws SQLException
		{
			bean.delete(m_conn);
			m_nCnt++;
      // Skipping keeps deleted beans out of the findAll result and out of any cached OID list.
      return AbstractTrustStoreEntry.FILTER_SKIP_CONTINUE;
		}

		/**
		 * returns the count of elements deleted.
		 */
		public int getCount()
		{
			return m_nCnt;
		}
	}


//==========================================================
//
//    LISTENER methods
//
//==========================================================
	/**
	 * Receives the events of adding, updating or deleting an object in the database.
	 * While the cache is active the cache is updated for the event, then the event
	 * is propagated to all of the listeners of this class.
	 */
	public static void invalidate(CRUDEventType szEvent, DbBean modelBean)
	{
		// modelBean must be a TrustStoreEntry; any other type fails this cast.
		TrustStoreEntry mTrustStoreEntrybean = (TrustStoreEntry) modelBean;

		if (mTrustStoreEntrybean.transaction == null)
		{
			mTrustStoreEntrybean.transaction = GlobalInjectService.getService(TransactionManager.class);
		}

    // The caches follow events only during PerformReload and Initialized. In other states only the
    // listeners are told.
    switch (dbEvent)
    {
      case PerformReload:
      case Initialized:
        if (mTrustStoreEntrybean != null)
        {
				long lOid = mTrustStoreEntrybean.getOid();
				if (lOid != OID_NULL)
				{
				switch (szEvent)
					{
          case INSERT:
						m_lhmPKCache.put(lOid, mTrustStoreEntrybean);
            m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
              break;
          case UPDATE:
						m_lhmPKCache.remove(lOid);
						// Removing and then putting replaces the entry with the new instance, so
						// it does not keep the old one.
						m_lhmPKCache.put(lOid, mTrustStoreEntrybean);
            m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
              break;
          case DELETE:
            // The FindKey cache is told before the bean leaves the PK cache, so it can still read
            // the bean through m_lhmPKCache.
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
		bdOid = mTrustStoreEntrybean.getOid();
		Long l = new Long(bdOid);
		Trace.logFine("TrustStoreEntry:invalidate", "Model Events {" + szEvent.name() + "} , OID {" + l + "}, Cache Size {" + m_lhmPKCache.getSize() + "}");

		TrustStoreEntry cachedBean = null;
		// Listeners receive the OID and the event name, not the bean.
		ModelEventPropogater.propogate(m_alListeners, TrustStoreEntry.class, bdOid, szEvent.name());
	}

	/**
	 * Binds the parameters in oVars to the query.
	 * Meta characters are defined by ?X (where X is some integer).
	 */
	private static void bindVars(Query qy, Object oVars) throws SQLException
	{
		if (oVars == null)
			return;

		Object aoVars[];

		if (oVars instanceof Object[])
			aoVars = (Object[]) oVars;
		else
			aoVars = new Object[] { oVars } ;

		// Parameters are bound by 1-based position to match the ?1, ?2 ... numbering produced by
		// convert. Values must be in the same order as their placeholders.
		for (int nIdx = 0; nIdx < aoVars.length; nIdx++)
		{
			Object object = aoVars[nIdx];

			if (object == null)
			    qy.setParameter(nIdx + 1, java.sql.Types.VARCHAR);
			else if (object instanceof Long)
				qy.setParameter(nIdx + 1, ((Long) object).longValue());
			else if (object instanceof Integer)
				qy.setParameter(nIdx + 1, ((Integer) object).intValue());
			else if (object instanceof Float)
				qy.setParameter(nIdx + 1, ((Float) object).floatValue());
			else if (object instanceof Double)
				qy.setParameter(nIdx + 1, ((Double) object).doubleValue());
			else if (object instanceof Byte)
				qy.setParameter(nIdx + 1, ((Byte) object).byteValue());
			else if (object instanceof Short)
				qy.setParameter(nIdx + 1, ((Short) object).shortValue());
			else if (object instanceof Boolean)
				qy.setParameter(nIdx + 1, ((Boolean) object).booleanValue() ? BYTE_TRUE : BYTE_FALSE);
			else if (object instanceof BigDecimal)
				qy.setParameter(nIdx + 1, (BigDecimal) object);
			else if (object instanceof byte[])
				qy.setParameter(nIdx + 1, (byte[]) object);
			else if (object instanceof Date)
				qy.setParameter(nIdx + 1, ((Date) object).getTime());
			else if (object instanceof DbBean)
				qy.setParameter(nIdx + 1, ((DbBean) object).getOid());
			else
				qy.setParameter(nIdx + 1, object.toString());
		}
	}

  protected void generateBean(AbstractTrustStoreEntry objBean, Object[] row) throws SQLException {

    // Row values start at index 1; index 0 is not read. A NULL domain id becomes -1, and a NULL
    // flag becomes -1, which reads as false.
    m_lOid = Long.parseLong(row[1].toString());
    m_lDomainId = null==row[2]?-1L:Long.parseLong(row[2].toString());                    
    m_abyCertificate = (byte[])row[3];
    m_szCRLLocation = null==row[4]?null:row[4].toString();
    m_byJavaCertificate = null==row[5]?(byte)-1:Byte.parseByte(row[5].toString());
    m_byDeleted = null==row[6]?(byte)-1:Byte.parseByte(row[6].toString());
	}

	/**
	 * Fills null fields of the bean with default values.
	 */
	protected static TrustStoreEntry populateBean(TrustStoreEntry tb) {
		Field fieldBeanProperty = null;
		if (null == tb) {
			return null;
		}
		
		try {

			// Fields are located by their Java names through the SQL_ constants, so renaming a
			// field without updating its constant makes this throw NoSuchFieldException. That
			// exception is logged, and the bean is returned only partly filled.
			fieldBeanProperty = AbstractTrustStoreEntry.class.getDeclaredField(SQL_DOMAINID);
			fieldBeanProperty.setAccessible(true);
			// A NULL domain id becomes -1 (OID_NULL), which save() rejects until a real domain id
			// is set.
			if (null == fieldBeanProperty.get(tb)) {
				Long l = -1L;
				fieldBeanProperty.set(tb, l);
			}	
			
			fieldBeanProperty = AbstractTrustStoreEntry.class.getDeclaredField(SQL_CERTIFICATE);
			fieldBeanProperty.setAccessible(true);
			if (null == fieldBeanProperty.get(tb)) {
			}
			
			fieldBeanProperty = AbstractTrustStoreEntry.class.getDeclaredField(SQL_CRLLOCATION);
			fieldBeanProperty.setAccessible(true);
			if (null == fieldBeanProperty.get(tb)) {
				String s = null;
				fieldBeanProperty.set(tb, s);
			}
			
			fieldBeanProperty = AbstractTrustStoreEntry.class.getDeclaredField(SQL_JAVACERTIFICATE);
			fieldBeanProperty.setAccessible(true);
			if (null == fieldBeanProperty.get(tb)) {
				// -1 is the false encoding, so a NULL flag reads as false.
				Byte b = Byte.valueOf("-1");
				fieldBeanProperty.set(tb, b);
			}
			
			fieldBeanProperty = AbstractTrustStoreEntry.class.getDeclaredField(SQL_DELETED);
			fieldBeanProperty.setAccessible(true);
			if (null == fieldBeanProperty.get(tb)) {
				Byte b = Byte.valueOf("-1");
				fieldBeanProperty.set(tb, b);
			}
			
			
		} catch (NoSuchFieldException nsfe) {
			Trace.logError("TrustStoreEntry.populateBean", "Field name invalid, " + nsfe.getMessage(), nsfe);
		} catch (IllegalAccessException iae) {
			Trace.logError("TrustStoreEntry.populateBean", "Access issue, " + iae.getMessage(), iae);
		}
		
		return tb;
	}

	@Override
	public TrustStoreEntry trueCopy()
	{
	try
	{
	  // clone is shallow; the certificate array is cloned so the copy and the original never share
	  // bytes. The remaining fields are a long, Long, Byte and String, which are immutable.
	  AbstractTrustStoreEntry dbBean = (AbstractTrustStoreEntry) this.clone();
	  if (m_abyCertificate != null)
	    dbBean.m_abyCertificate = m_abyCertificate.clone();
	  return (TrustStoreEntry) dbBean;
	}
	catch (CloneNotSupportedException cnse)
	{
	  // never happen
	  return null;
	}
	}

	/**
	 * Rewrites "?" in the where clause to numbered parameters and turns
	 * "= ?" with a null value into "is null". Returns the new where clause
	 * under key 0 and the remaining values under key 1.
	 */
	private static Map convert(String sWhere, Object oVars)
	{
		if (oVars == null)
			return null;

		// Appending "/" after every "?" lets split("/") cut the clause into one piece per
		// placeholder, each piece ending with its own "?". Any "/" already in the clause would
		// also split it and shift the pieces.
		sWhere = sWhere.replace("?", "?/");
		Object aoVars[];

		if (oVars instanceof Object[])
			aoVars = (Object[]) oVars;
		else
			aoVars = new Object[] { oVars } ;


		Map tp = new HashMap();
		int j = 0;
		String strWhere = "";
		String str = "  ";
		String lastStr = "";
		// There are more pieces than values when text follows the last "?". That trailing piece is
		// kept in lastStr and appended after the loop. split drops a trailing empty piece, so a
		// clause ending in "?" gives exactly one piece per value.
		if (sWhere.split("/").length != aoVars.length)
		{
			lastStr = sWhere.split("/")[aoVars.length];
		}

		for (int nIdx = 0; nIdx < aoVars.length; nIdx++)
		{
			Object object = aoVars[nIdx];

			strWhere = sWhere.split("/")[nIdx];

			// A null value cannot be bound, so its "= ?" becomes "is null" and the value is left
			// out. Only the literal text "= ?" is rewritten; any other operator in front of a null
			// keeps its "?" with no number attached.
			if (object == null)
				str += strWhere.replace("= ?", " is null ");
			else
			{
				// Only non-null values are numbered, and j counts them, so the numbers stay
				// consecutive (?1, ?2, ...) even when nulls sit between them. bindVars binds by
				// the same 1-based position.
				str += strWhere + (j+1) +" ";
				tp.put(j, object);
				j++;
			}
		}

		aoVars = new Object[tp.size()];

		for (int k = 0; k < tp.size(); k ++)
		{
			aoVars[k] = tp.get(k);
		}

		
		Map returnObj = new HashMap();
		// The keys 0 and 1 are boxed Integers, so callers must read the map with get(0) and
		// get(1), never with a String or Long key.
		returnObj.put(0, str + lastStr);
		returnObj.put(1, aoVars);
		return returnObj;
	}


	/**
	 * Adds a model listener to be notified of new added,deleted,or updated objects.
	 */
	public static void addModelListener(ModelListener ml)
	{
		synchronized (m_alListeners)
		{
			if (ml != null && !m_alListeners.contains(ml))
				m_alListeners.add(ml);
		}
	}

	/**
	 * removes a model listener from this class.
	 */
	public static void removeModelListener(ModelListener ml)
	{
		synchronized (m_alListeners)
		{
			m_alListeners.remove(ml);
		}
	}

	/**
	 * Returns a string representation of this object.
	 *
	 * @return string representation of this object with the oid
	 * appended to the string.
	 */
	public String toString()
	{
		return "TrustStoreEntry[" + m_lOid
				+ "]";
	}

	/**
	 * Returns a hash code for this bean.
	 *
	 * @return an int that the JDK caches away to use as a hash
	 * code for an entry in the HashMap.
	 */
	public int hashCode()
	{
		// An unsaved bean falls back to identity hashing, consistent with equals, which never
		// matches an OID_NULL bean. Saved beans hash to the low 32 bits of the OID, so for example
		// OIDs 1 and 4294967297 share a hash code.
		if (m_lOid == OID_NULL)
		{
			return super.hashCode();
		}
		else
		{
			return (int) m_lOid
					;
		}
	}

	/**
	 * Compares the OID values between two objects to determine
	 * if they are equal.
	 *
	 * @param object a non-null reference to another TrustStoreEntry
	 * object.
	 * @return true or false if the OID values in this bean match
	 * the given object. Will return false if they bean is not a
	 * TrustStoreEntry instance
	 */
	public boolean equals(Object object)
	{
		if (object != null && object instanceof AbstractTrustStoreEntry)
		{
			long lOid = ((AbstractTrustStoreEntry) object).m_lOid;

			// Two different unsaved beans are never equal. Any subclass instance with the same
			// saved OID is equal.
			return object == this || (lOid == m_lOid && lOid != OID_NULL);
		}
		return false;
	}

  public static interface Filter extends BaseFilter
  {
    public int filter(TrustStoreEntry bean) throws SQLException;
  }

  @SuppressWarnings("serial")
  public static abstract class QueryFilter implements Filter
  {
	private int firstResult;
	private int maxResult;

    public QueryFilter()
    {
    }

    @Override
    public int hashCode()
    {
      // QueryFilters of the same class and paging values run by the same thread user have the same
      // hash and, through equals, count as the same filter. Only FindKeys built with such filters
      // can hit each other's cached results.
      return getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;
    }

    @Override
    public boolean equals(Object obj)
    {
      return obj != null && getClass() == obj.getClass() && hashCode() == obj.hashCode()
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

  /**
   * Reloads the cache with all records from the database. On PerformReload
   * every record goes through invalidate, on PerformInitialize the records
   * are put into the cache directly.
   *
   * @param event
   */
  public static void loadData(DBEventType event) {
    try
    {
      // Clean the cache so that all the DB objects can be added to the cache.
      m_lhmPKCache.clear();

      int resultSize = 0;
      List<TrustStoreEntry> listElement = TrustStoreEntry.findAll();
      if (listElement != null && !listElement.isEmpty()) {
        resultSize = listElement.size();

        switch (event) {
          // On reload each row goes through invalidate as an INSERT, which keeps FindKeys up to
          // date but fills the cache only while dbEvent is PerformReload or Initialized. One
          // failing row is logged and the rest still load.
          case PerformReload:
            for (TrustStoreEntry item : listElement) {
              try {
                TrustStoreEntry.invalidate(CRUDEventType.INSERT, item);
              } catch (Exception ex) {
                Trace.logError("TrustStoreEntry.loadData", "Invalidate Element", ex);
              }
            }
            break;

          case PerformInitialize:
            // On initialize all rows are put into the cache in one step, without notifying
            // FindKeys or listeners.
            m_lhmPKCache.putValues(listElement);
            break;

          default:
            break;
        }
      }

      Trace.logInfo("TrustStoreEntry.loadData", "Records in DB { " + resultSize + " }, Records in cache { " + m_lhmPKCache.getSize() + " }");
    } catch (SQLException e) {
      // A failed load is only logged, which leaves the cache empty.
      Trace.logError("TrustStoreEntry", "Can not load data! " + e);
    }
  }

  /**
   * This method cleans up the TrustStoreEntry cache.
   */
  public static void cleanUpCache() {
    m_lhmPKCache.clear();
    m_lhmFindCache.clear();
  }

  @Override
  public Class<? extends DbBean> getDomainClass() {
		return AbstractTrustStoreEntry.class;
  }

  @Override
  public TransactionManager getTransaction()
  {
    return tranz;
  }

  public static void fireDBChangeEvent(DBEventType eventName) {
    // The new state is stored before the caches are switched; the find, count and invalidate
    // methods read it to decide whether to use the caches.
    dbEvent = eventName;
    switch(dbEvent) {
			case Initialized:
			  m_lhmPKCache.disable(false);
        m_lhmFindCache.disable(false);
        break;
			case PreSnapshot:
			case PreIncremental:
			  // Both caches are disabled while a snapshot or incremental load is running, so reads
			  // go to the database.
			  m_lhmPKCache.disable(true);
        m_lhmFindCache.disable(true);
        break;
			case PostSnapshot:
			case PostIncremental:
			  // Both caches are enabled again after the load. This case then falls into default,
			  // which does nothing more.
			  m_lhmPKCache.disable(false);
        m_lhmFindCache.disable(false);
			default:
			  break;
    }
  }

  public static boolean isTrustStoreEntryInCache(long lOid) {
    // Reads the cache directly, whether or not it is disabled.
    return m_lhmPKCache.get(lOid) != null;
  }

  public static boolean isPKCacheEnabled() {
    return !m_lhmPKCache.isDisabled();
  }

}
