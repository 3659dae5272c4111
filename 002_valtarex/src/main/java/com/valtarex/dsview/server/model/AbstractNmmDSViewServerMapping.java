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
@EntityListeners(ModelBeanJPAListener.class)
@Table(name="AVOCENTDATABASE.Nmm_DSViewServer_Mapping")
@DiscriminatorColumn(name="entitytype",discriminatorType=DiscriminatorType.STRING,length=30)
@DiscriminatorValue("AbstractNmmDSViewServerMapping")
public abstract class  AbstractNmmDSViewServerMapping
         extends BaseModelBean
{
  /**
   * This static manager serves the finders and deletes that take no transaction argument.
   */
  @Inject
  protected static TransactionManager tranz;

  @Inject
  @Transient
  protected TransactionManager transaction;

  static
  {
    ModelEventManager.getInstance().addModelListener(AbstractNmmDSViewServerMapping.class);
    m_alListeners = new ArrayList();
  }

  /**
   * -1 marks an OID or foreign key that is not set, and it matches the sequence generator's
   * unsaved-value.
   */
  public static final long OID_NULL = -1;
  // Constants
  private static final  byte BYTE_TRUE = (byte)0;
  private static final  byte BYTE_FALSE = (byte)255;
  // Listeners 
  private static final ArrayList m_alListeners;

  private static final boolean POOL_BEANS;
  public static final int MAX_LENGTH_RUNNINGVERSION=32;
  public static final int MAX_LENGTH_PENDINGVERSION=32;

  // SQL
  public static final String SQL_LASTMODIFIED="m_lLastModified";
  public static final String SQL_OID="oid";
  public static final String SQL_RUNNINGVERSION="m_szRunningVersion";
  public static final String SQL_PENDINGVERSION="m_szPendingVersion";
  public static final String SQL_DSVIEWSERVERID="m_lDSViewServerId";
  public static final String SQL_NMMID="m_lNmmId";
  public static final String SQL_ADMINSTATUS="m_nAdminStatus";

  // NamedFinder Values - This should be a verb describing the intent.
  public static final String WHERE_LASTMODIFIED_AFTER = "m_lLastModified > ?";
  public static final String WHERE_LASTMODIFIED_BEFORE = "m_lLastModified < ?";
  public static final String WHERE_LASTMODIFIED = "m_lLastModified = ?";
  public static final String WHERE_OID = "m_lOid = ?";
  public static final String WHERE_RUNNINGVERSION_BEFORE = "m_szRunningVersion < ?";
  public static final String WHERE_RUNNINGVERSION_AFTER = "m_szRunningVersion > ?";
  public static final String WHERE_RUNNINGVERSION_CASEINSENSITIVE = "m_szRunningVersion = ?";
  public static final String WHERE_RUNNINGVERSION = "m_szRunningVersion = ?";
  public static final String WHERE_PENDINGVERSION_BEFORE = "m_szPendingVersion < ?";
  public static final String WHERE_PENDINGVERSION_AFTER = "m_szPendingVersion > ?";
  public static final String WHERE_PENDINGVERSION_CASEINSENSITIVE = "m_szPendingVersion = ?";
  public static final String WHERE_PENDINGVERSION = "m_szPendingVersion = ?";
  public static final String WHERE_DSVIEW_SERVER_ID = "m_lDSViewServerId = ?";
  public static final String WHERE_NMM_ID = "m_lNmmId = ?";
  public static final String WHERE_ADMIN_STATUS_LESS_THAN = "m_nAdminStatus < ?";
  public static final String WHERE_ADMINSTATUS_GREATER_THAN = "m_nAdminStatus > ?";
  public static final String WHERE_ADMINSTATUS = "m_nAdminStatus = ?";
// ----------------------------------
// Definitions
// ----------------------------------

	//Cache
	private static DSViewLinkedCacheV2<Long, NmmDSViewServerMapping> m_lhmPKCache;
	private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;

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
  protected long  m_lOid = OID_NULL;

  @Column(name = "timestamp")
  protected long  m_lLastModified = System.currentTimeMillis();

  @Column(name = "runningVersion")
  protected String  m_szRunningVersion = null;

  @Column(name = "pendingVersion")
  protected String  m_szPendingVersion = null;

  @Column(name = "DSView_server_id")
  protected Long  m_lDSViewServerId = -1L;

  @Column(name = "nmm_id")
  protected Long  m_lNmmId = -1L;

  @Column(name = "admin_status")
  protected Integer  m_nAdminStatus = -1;

  // Filter results
  public static final int FILTER_KEEP_CONTINUE = 0;
  public static final int FILTER_KEEP_STOP = 1;
  public static final int FILTER_SKIP_CONTINUE = 2;
  public static final int FILTER_SKIP_STOP = 3;

  /**
   * POOL_BEANS is true only if the concrete class declares no instance fields.
   */
  static
  {
    boolean bPool = true;
    Field f[] = NmmDSViewServerMapping.class.getDeclaredFields();
    for (int x = 0; x < f.length; x++)
    {

      if (Modifier.isStatic(f[x].getModifiers()) == false) 
      {
        bPool = false;
      }
    }
    POOL_BEANS = bPool;
    // Both caches are named after the concrete class and kept in the shared CacheManager, so the
    // find cache's name ends in ".FindKey".
    m_lhmPKCache = new DSViewLinkedCacheV2(NmmDSViewServerMapping.class.getSimpleName(),CacheManager.getInstance());
    m_lhmFindCache = new DSViewLinkedCacheFindKey(NmmDSViewServerMapping.class.getSimpleName()+".FindKey",CacheManager.getInstance());
  }

// ----------------------------------
// Getters/Setters
// ----------------------------------
  public long getOid()
  {
    return m_lOid;
  }

  public void setOid(long lOid)
  {
    m_lOid = lOid;
  }

  public Date getLastModified()
  {
    return new Date(m_lLastModified);
  }

  public String getRunningVersion()
  {
    return m_szRunningVersion;
  }

  public void setRunningVersion(String szRunningVersion)
  {
    if(szRunningVersion == null)
    {
      throw new IllegalArgumentException("RunningVersion cannot be null.");
    }
    else if(szRunningVersion != null && szRunningVersion.length() > 32)
    {
      throw new IllegalArgumentException("RunningVersion too long. May only be 32 characters long.");
    }
    m_szRunningVersion = szRunningVersion;
  }

  public String getPendingVersion()
  {
    return m_szPendingVersion;
  }

  public void setPendingVersion(String szPendingVersion)
  {
    if(szPendingVersion == null)
    {
      throw new IllegalArgumentException("PendingVersion cannot be null.");
    }
    else if(szPendingVersion != null && szPendingVersion.length() > 32)
    {
      throw new IllegalArgumentException("PendingVersion too long. May only be 32 characters long.");
    }
    m_szPendingVersion = szPendingVersion;
  }

  public long getDSViewServerId()
  {
    return m_lDSViewServerId.longValue();
  }

  public void setDSViewServerId(long lDSViewServerId)
  {
    if(lDSViewServerId == -1)
    {
      throw new IllegalArgumentException("DSViewServerId cannot be OID_NULL.");
    }
    m_lDSViewServerId = lDSViewServerId;
  }

  public long getNmmId()
  {
    return m_lNmmId.longValue();
  }

  public void setNmmId(long lNmmId)
  {
    if(lNmmId == -1)
    {
      throw new IllegalArgumentException("NmmId cannot be OID_NULL.");
    }
    m_lNmmId = lNmmId;
  }

  public int getAdminStatus()
  {
    return m_nAdminStatus.intValue();
  }

  public void setAdminStatus(int nAdminStatus)
  {
    m_nAdminStatus = nAdminStatus;
  }

// ----------------------------------
// Foreign Key Getters/Setters
// ----------------------------------

  public DSViewServer getDSViewServer(
      TransactionManager tzm)throws SQLException
  {
    return DSViewServer.find(tzm, m_lDSViewServerId.longValue());
  }

  public DSViewServer getDSViewServer()throws SQLException
  {
    return DSViewServer.find(m_lDSViewServerId.longValue());
  }

  public void setDSViewServer(
      DSViewServer dbBean)
  {
    if (dbBean == null) 
    {
      throw new IllegalArgumentException("DSViewServer cannot be null.");
    }

    long lOid = (dbBean==null)?-1:dbBean.getOid();
    if (dbBean != null && lOid == -1)
    {
      throw new IllegalArgumentException("DSViewServer must exist in the database to be assigned as a foreign key");
    }
    m_lDSViewServerId = lOid;
  }

  public NmmDefinition getNmm(
      TransactionManager tzm)throws SQLException
  {
    return NmmDefinition.find(tzm, m_lNmmId.longValue());
  }

  public NmmDefinition getNmm()throws SQLException
  {
    return NmmDefinition.find(m_lNmmId.longValue());
  }

  public void setNmm(
      NmmDefinition dbBean)
  {
    if (dbBean == null) 
    {
      throw new IllegalArgumentException("NmmDefinition cannot be null.");
    }

    long lOid = (dbBean==null)?-1:dbBean.getOid();
    if (dbBean != null && lOid == -1)
    {
      throw new IllegalArgumentException("NmmDefinition must exist in the database to be assigned as a foreign key");
    }
    m_lNmmId = lOid;
  }

  public void save()throws SQLException
  {
    try
    {

      // begin() and end() surround the inner save, which calls them again, so the transaction
      // manager must allow nested use by counting references.
      transaction.begin();
      save(transaction);

    }
    catch (Exception ex)
    {

      // On failure the transaction is marked rollback-only before end() runs in finally.
      transaction.setRollbackOnly();

      if (ex instanceof SQLException)
      {
        throw (SQLException)ex;
      }
      else
      {
        throw new SQLException("Error save: "+ex.getMessage(),ex);
      }

    }
    finally
    {

      transaction.end();

    }

  }

  /**
   * The same checks as the setters are repeated here because fields can be set without the
   * setters, through construction or populateBean.
   */
  public void save(TransactionManager tzm)throws SQLException
  {
    // --------------- Validation Section --------------------

    if(m_szRunningVersion == null)
    {
      throw new IllegalArgumentException("RunningVersion cannot be null.");
    }
    else if(m_szRunningVersion != null && m_szRunningVersion.length() > 32)
    {
      throw new IllegalArgumentException("RunningVersion too long. May only be 32 characters long.");
    }

    if(m_szPendingVersion == null)
    {
      throw new IllegalArgumentException("PendingVersion cannot be null.");
    }
    else if(m_szPendingVersion != null && m_szPendingVersion.length() > 32)
    {
      throw new IllegalArgumentException("PendingVersion too long. May only be 32 characters long.");
    }

    if(m_lDSViewServerId == -1)
    {
      throw new IllegalArgumentException("DSViewServerId cannot be null.");
    }
    if(m_lNmmId == -1)
    {
      throw new IllegalArgumentException("NmmId cannot be null.");
    }
    // --------------- Update or Insert Section --------------------
    long lOid = m_lOid;

    try
    {
      tzm.begin();
      EntityManager introspected = tzm.getEntityManager();

      // This is a new object so perform an insert
      if (lOid == -1)
      {
        introspected.persist(this);
        tzm.getEntityManagerWrapper().setMustFlush(true);
      } 
      // This is an old object so perform an update
      else
      {
        // The stored row is read and refreshed so that its version can be copied onto this
        // detached bean; without this, merge would fail the optimistic version check.
        NmmDSViewServerMapping cache =
          introspected.find(NmmDSViewServerMapping.class, m_lOid);

        if (cache != null)
        {
          introspected.refresh(cache);
          setVersion(cache.getTableVersion());
          m_lLastModified = System.currentTimeMillis();
          introspected.merge(this);
          tzm.getEntityManagerWrapper().setMustFlush(true);
        } 
        else
        {
          // We didnt find the record, perhaps 
          // it was deleted out from under us.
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
 else
      {
        throw new SQLException("Error save: "+ex.getMessage(),ex);
      }

    }
    finally
    {
      tzm.end();
    }

    // lets grab the db generated PK so caller can
    // have it without a 2nd query
    m_lOid = this.getOid();
  }

  /**
   * Creates a copy of the JavaBean and prepares that copy for insertion into
   * the database.
   * 
   * @return A copy of this JavaBean with the primary key set to OID_NULL
   *         preparing the bean for insertion into the database.
   */
  public NmmDSViewServerMapping copy()
  {
    AbstractNmmDSViewServerMapping dbBean = trueCopy();
    if (dbBean == null) return null;
    // The clone keeps every field except the OID, so saving it inserts a new row.
    dbBean.m_lOid = OID_NULL;
    return (NmmDSViewServerMapping)dbBean;
  }


  public NmmDSViewServerMapping refresh()throws SQLException
  {
    return NmmDSViewServerMapping.find(m_lOid);
  }

  public NmmDSViewServerMapping refresh(
      TransactionManager tzm)throws SQLException
  {
    return NmmDSViewServerMapping.find(tzm, m_lOid);
  }

  public int delete()throws SQLException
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
      {
        throw (SQLException)ex;
      }
      else
      {
        throw new SQLException("Error delete: "+ex.getMessage(),ex);
      }

    }
    finally
    {

      transaction.end();

    }
  }

  public int delete(TransactionManager tzm)throws SQLException
  {
    // Is this record a new/temporary record?
    if (m_lOid == OID_NULL)
    {
      throw new IllegalArgumentException("Bean Does Not Exist In Database!");
    }

    NmmDSViewServerMapping entityBean = null;
    try
    {
      tzm.begin();
      EntityManager em = tzm.getEntityManager();

      try
      {
        // A lookup failure is logged and rethrown.
        entityBean = em.find(NmmDSViewServerMapping.class, m_lOid);
      }
 catch (Exception e)
      {
        Trace.logInfo("NmmDSViewServerMapping:findEntity", e.getMessage());
        throw e;
      }

      // a missing record is not an error
      if (entityBean == null)
      {
        return 0;
      }
      // find may return a managed instance, and merge makes sure remove gets one that is managed.
      em.remove(em.merge(entityBean)); //obtain persist bean an delete it
      
      //clear cache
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
      else
      {
        throw new SQLException("Error delete OID: { "+m_lOid+" } "
            +ex.getMessage(),ex);
      }
    }
    finally
    {
      tzm.end();
    }
  }

  protected long generateOid(TransactionManager tzm) throws SQLException
  {
    try
    {
      return (DbUtil.getNextId(tzm, "avocentdatabase.Nmm_DSViewServer_Mapping"));
    }
     catch(Exception ex)
    {
      if (ex instanceof SQLException)
      {
        throw (SQLException)ex;
      }
      else
      {
        throw new SQLException("Error generating OID: "+ex.getMessage(), ex);
      }
    }
  }

  /**
   * Finds the record with the passed in <i>lOid</i>.
   * 
   * @param lOid
   *          the W_OID of the record to find in the database.
   * @return the bean if it was found, otherwise null
   * @throws SQLException
   *           if there was a SQLException while executing the FIND
   */
  public static NmmDSViewServerMapping find( long lOid) throws SQLException
  {
    try
    {
      return find(tranz, lOid);
    }
    catch(SQLException ex)
    {
      throw ex;
    }
    catch(Exception ex)
    {
      if (ex instanceof SQLException)
      {
        throw (SQLException)ex;
      }else{
        throw new SQLException("Error find OID: "+ex.getMessage(),ex);
      }
    }
    finally
    {
    }
  }


  /**
   * Finds the record with the passed in <i>lOid</i>.
   * 
   * @param lOid
   *          the W_OID of the record to find in the database.
   * @return the bean if it was found, otherwise null
   * @throws SQLException
   *           if there was a SQLException while executing the FIND
   */
  public static NmmDSViewServerMapping find(TransactionManager tzm, long lOid)
      throws SQLException
  {
    Long l = new Long(lOid);
    NmmDSViewServerMapping tb = null;

    EntityManager em = tzm.getEntityManager();
    try
    {
      // The primary-key cache is read only after the Initialized event, while it is enabled and
      // not empty; otherwise the lookup always goes to the database.
      if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
      {
        tb = m_lhmPKCache.get(l);
      }
      if (tb == null)
      {
        List ls;
        // The clause uses a plain "?" and is not passed through convert(), so the OID is bound as
        // positional parameter 1.
        Query query = em.createQuery(" FROM NmmDSViewServerMapping WHERE " + WHERE_OID + " ");
        query.setParameter(1, lOid);
        query.setHint("org.hibernate.readonly", true);
        
        ls = query.getResultList();

        if (ls == null)
        {
          return null;
        }

        // No records? Blow out of here.
        if (ls.size() <= 0)
        {
          return null;
        }

        //populate
        Iterator iterator = ls.iterator();
        // The OID is unique, so the loop ends holding at most one bean, and the last one wins.
        while(iterator.hasNext())
        {
          tb = populateBean((NmmDSViewServerMapping)iterator.next());
         
          if (tb.transaction == null)
          {
            tb.transaction = GlobalInjectService.getService(TransactionManager.class);
          }
          
        }
      
      }
    }
    catch (Exception ex)
    {
      if (ex instanceof SQLException)
      {
        throw (SQLException)ex;
      }else
      {
        throw new SQLException("Error findAll: "+ex.getMessage(),ex);
      }
    }
    finally
    {
 
    }

    // A cached or loaded bean is never handed out directly; the caller gets a clone so its changes
    // do not touch the cached instance. If the query finds no row, the method has already returned
    // null.
    return tb.trueCopy();
  }


  /**
   * Finds all records.
   * 
   * @return a List with the result beans inside; empty if there were no
   *         results.
   * @throws SQLException
   *           if there was a SQLException while executing the SELECT
   */
  public static List findAll() throws SQLException
  {
    try
    {
      return findAll(tranz);
    }
    catch(SQLException ex)
    {
      throw ex;
    }
    catch(Exception ex)
    {
      if (ex instanceof SQLException)
      {
        throw (SQLException)ex;
      }else{
        throw new SQLException("Error findAll: "+ex.getMessage(),ex);
      }
    }
    finally
    {
    }
  }

  /**
   * Finds all records.
   * 
   * @return a List with the result beans inside; empty if there were no
   *         results.
   * @throws SQLException
   *           if there was a SQLException while executing the SELECT
   */
  public static List findAll(TransactionManager tzm) throws SQLException
  {
    return findAll(tzm, null, null);
  }

  /**
   * Finds all records that conform to the query string and variables.
   * 
   * @param szWhere
   *          the query string after "where" e.g. <i>SQL_LASTMODIFIED +
   * " > ? "</i>.
   * @param oVars
   *          this can be an object array of values, or a sole value, but these
   *          values must correspond to the question marks in the szWhere
   *          parameter. If bind variables are present and this parameter is
   *          null an exception is thrown. If bind variables are not present
   *          this parameter should be null.
   * 
   * @return a List with the result beans inside; empty if there were no
   *         results.
   * 
   * @throws SQLException
   *           if there was a SQLException while executing the SELECT
   */
  public static List findAll(String szWhere, Object oVars) throws SQLException
  {
    try
    {
      return findAll(tranz, szWhere, oVars);
    }
    catch(SQLException ex)
    {
      throw ex;
    }
    catch(Exception ex)
    {
      if (ex instanceof SQLException)
      {
        throw (SQLException)ex;
      }
      else
      {
        throw new SQLException("Error findAll( String , Object ): "
                               +ex.getMessage(),ex);
      }
    }
    finally
    {
    }
  }

  /**
   * Finds all records that conform to the query string and variables.
   * 
   * @param szWhere
   *          the query string after "where" e.g. <i>SQL_LASTMODIFIED +
   * " > ? "</i>.
   * @param oVars
   *          this can be an object array of values, or a sole value, but these
   *          values must correspond to the question marks in the szWhere
   *          parameter. If bind variables are present and this parameter is
   *          null an exception is thrown. If bind variables are not present
   *          this parameter should be null.
   * 
   * @return a List with the result beans inside; empty if there were no
   *         results.
   * 
   * @throws SQLException
   *           if there was a SQLException while executing the SELECT
   */
  public static List findAll(TransactionManager tzm,
      String szWhere, Object oVars) throws SQLException
  {
    return findAll(tzm, szWhere, oVars, null);
  }
  /**
   * Finds all records that conform to the query string and variables.
   * 
   * @param szWhere
   *          the query string after "where" e.g. <i>SQL_LASTMODIFIED +
   * " > ? "</i>.
   * @param oVars
   *          this can be an object array of values, or a sole value, but these
   *          values must correspond to the question marks in the szWhere
   *          parameter. If bind variables are present and this parameter is
   *          null an exception is thrown. If bind variables are not present
   *          this parameter should be null.
   * @param filter
   *          the filter used to determine inclusion/exclusion of a record from
   *          the result set.
   * 
   * @return a List with the result beans inside; empty if there were no
   *         results.
   * 
   * @throws SQLException
   *           if there was a SQLException while executing the SELECT
   */
  public static List findAll(String szWhere,
      Object oVars, Filter filter) throws SQLException
  {
    try
    {
      return findAll(tranz, szWhere, oVars, filter);
    }
    catch(SQLException ex)
    {
      throw ex;
    }
    catch(Exception ex)
    {
      if (ex instanceof SQLException)
      {
        throw (SQLException)ex;
      }
      else
      {
        throw new SQLException("Error findAll( String , Object , Filter ): "
                               +ex.getMessage(),ex);
      }
    }
    finally
    {
    }
  }
  /**
   * Finds all records that conform to the query string and variables.
   * 
   * @param szWhere
   *          the query string after "where" e.g. <i>SQL_LASTMODIFIED +
   * " > ? "</i>.
   * @param oVars
   *          this can be an object array of values, or a sole value, but these
   *          values must correspond to the question marks in the szWhere
   *          parameter. If bind variables are present and this parameter is
   *          null an exception is thrown. If bind variables are not present
   *          this parameter should be null.
   * @param filter
   *          the filter used to determine inclusion/exclusion of a record from
   *          the result set.
   * 
   * @return a List with the result beans inside; empty if there were no
   *         results.
   * 
   * @throws SQLException
   *           if there was a SQLException while executing the SELECT
   */
  public static List findAll(TransactionManager tzm,
      String szWhere, Object oVars, Filter filter) throws SQLException
  {
    ArrayList al = new ArrayList();
    Query query = null;
    List<NmmDSViewServerMapping> lsNmmDSViewServerMapping = null;
    List<Long> oidList= null;

    Iterator tmpRs = null;
    NmmDSViewServerMapping obj = null;
    Iterator rs = null;
    boolean incremantalSelect = false;
    boolean ifQueryFromDB = false;

    //Init FindKey key for cache search
    FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);

    // Cache reads are only tried with no filter or a QueryFilter. Any other filter, such as
    // DeletionFilter, must see fresh rows from the database.
    if (filter == null || filter instanceof QueryFilter)
    {
      try
      {
        if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
        {
          FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
          // A stored OID list is only trusted while its key is not marked dirty; a dirty key falls
          // through to the database, not to the in-memory query.
          if (ofk != null && !ofk.isMultiFindKeyDirty()) // get from FindKey key first
          {
            oidList = m_lhmFindCache.get(ofk);
            if (oidList != null && !oidList.isEmpty())
            {
              lsNmmDSViewServerMapping = new ArrayList<NmmDSViewServerMapping>();
              for(Long item : oidList)
              {
                NmmDSViewServerMapping value = m_lhmPKCache.get(item);
                // If any OID has left the primary-key cache, the partial result is dropped so the
                // rows are read from the database instead.
                if(value != null)
                {
                    lsNmmDSViewServerMapping.add(value);
                }
                else
                {
                    lsNmmDSViewServerMapping.clear();
                    break;
                }
              }
              Trace.logFine("NmmDSViewServerMapping:findAll from FindKey", " ----Cache Record Size: { " + lsNmmDSViewServerMapping.size() + " }");
            }
          }
          else if(m_lhmPKCache.getSize() < 200000) // cache filter
          {
            lsNmmDSViewServerMapping = m_lhmPKCache.query(szWhere, oVars);
            if (lsNmmDSViewServerMapping != null && !lsNmmDSViewServerMapping.isEmpty())
            {
              Trace.logFine("NmmDSViewServerMapping:findAll from Cache", " ----Cache Record Size: { " + lsNmmDSViewServerMapping.size() + " }");
            }
          }
        }
      }
      catch (Exception ex)
      {
        Trace.logError("NmmDSViewServerMapping.find from cache", ex.getMessage(), ex);
      }
    }

    if (filter instanceof DeletionFilter)
    {
      // This compares the concrete class with another entity's name, so for this class
      // incremantalSelect stays false.
      if (NmmDSViewServerMapping.class.getName().equals("com.valtarex.dsview.server.model.AuditLogEntry"))
      {
        incremantalSelect = true;
      }
    }

    try
    {
      // An empty cache result is treated like a miss, so a true empty answer still costs a
      // database query.
      if (lsNmmDSViewServerMapping == null || lsNmmDSViewServerMapping.isEmpty())
      {
        EntityManager em = tzm.getEntityManager();

        if (szWhere != null && szWhere.trim().length() != 0)
        {
          Map tp = convert(szWhere, oVars);
          if (tp != null)
          {
            szWhere = tp.get(0) + "";
            oVars = tp.get(1);
          }
          query = em.createQuery("FROM NmmDSViewServerMapping WHERE " + szWhere);
        } else
        {
          query = em.createQuery("FROM NmmDSViewServerMapping");
        }

        // createQuery never returns null in JPA, so in practice this return does not happen.
        if (query == null) return null;
        
        bindVars(query, oVars);
        
        //set result count
        if (incremantalSelect)
        {
          // In incremental mode each pass reads at most 100 rows.
          query.setMaxResults(100);
        }

        query.setHint("org.hibernate.readonly", true);

        ifQueryFromDB = true;
        lsNmmDSViewServerMapping = query.getResultList();

        if(lsNmmDSViewServerMapping != null)
        {
          Trace.logFine("NmmDSViewServerMapping:findAll from db", " ----DB Record Size: { " + lsNmmDSViewServerMapping.size() + " }");
        }
      }
      oidList = new ArrayList<Long>();
      // The outer loop would re-run the query in incremental mode. Because the flag is cleared
      // right after the first batch, only one pass ever runs.
      outerloop
    : while (true)
      {
        rs = lsNmmDSViewServerMapping.iterator();
        if (!rs.hasNext()) break;

        tmpRs = rs;
        while (true)
        {
          stoploop
        : {

            if (tmpRs != null)
            {
              rs = tmpRs;
              tmpRs = null;
            } else if (!rs.hasNext())
              break stoploop;

            // Only database rows go through populateBean; cached beans are already filled in.
            if (ifQueryFromDB)
            {
              obj = populateBean((NmmDSViewServerMapping)rs.next());
            } else
            {
              obj = ((NmmDSViewServerMapping)rs.next()).trueCopy();
            }

            if (obj == null)
            {
              obj = GlobalInjectService
                  .getService(NmmDSViewServerMapping.class);
            } else
            {
              if (obj.transaction == null)
              {
                obj.transaction = GlobalInjectService
                    .getService(TransactionManager.class);
              }
            }

            if (filter == null)
            {
              al.add(obj);
              //add Oid to a list
              oidList.add(obj.getOid());
              obj = null;

              continue;
            }

            int nFilter = filter.filter(obj);
            switch (nFilter)
            {
              case FILTER_SKIP_CONTINUE:
                continue;

              // A skip-stop ends the scan at once and drops the current bean.
              case FILTER_SKIP_STOP:
                break stoploop;

              // A keep-stop adds the bean and its OID, then ends the scan. This list is only
              // cached for a null filter or a QueryFilter.
              case FILTER_KEEP_STOP:
                al.add(obj);
                oidList.add(obj.getOid());
                break stoploop;

              case FILTER_KEEP_CONTINUE:
                al.add(obj);
                oidList.add(obj.getOid());
                obj = null;
                continue;

              // An unknown filter code is treated like FILTER_SKIP_CONTINUE.
              default:
                continue;
            }
          }

          if (incremantalSelect)
          {
            incremantalSelect = false;
          }
          if (!incremantalSelect)
          {
            break;
          }
          continue outerloop;
        }
        break;
      }


      // cache process
      if (dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled()
          && (filter == null || filter instanceof QueryFilter))
      {
        
        //cache results
        m_lhmFindCache.put(fk, oidList);
      }
      return al;
    } catch (Exception ex)
    {
      if (ex instanceof SQLException
            || ex instanceof StaleObjectStateException)
      {
        // Rollback is only marked when a transaction is open, which shows as a reference count
        // above zero.
        if (tzm.getRefNO() > 0)
        {
          tzm.setRollbackOnly();
        }
        throw ex instanceof SQLException ? (SQLException)ex : new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
      }
      else
      {
        throw new SQLException(
            "Error findAll( TransactionManager , String, Object , Filter ): "
                + ex.getMessage(), ex);
      }
    } finally
    {
      // The entity manager is always cleared, so the returned beans are detached and later save()
      // calls must merge them back.
      tzm.getEntityManager().clear();
    }

  }

  /**
   * See Overloaded counterpart
   */

  public static List findAllByDSViewServerId(TransactionManager tzm,
      long lForeignOid)
      throws SQLException
  {
    return findAll(tzm, WHERE_DSVIEW_SERVER_ID, new Long(lForeignOid));
  }

  /**
   * See Overloaded counterpart
   */

  public static List findAllByDSViewServerId(long lForeignOid)
      throws SQLException
  {
    return findAll(WHERE_DSVIEW_SERVER_ID, new Long(lForeignOid));
  }

  /**
   * See Overloaded counterpart
   */

  public static List findAllByNmmId(TransactionManager tzm,
      long lForeignOid)
      throws SQLException
  {
    return findAll(tzm, WHERE_NMM_ID, new Long(lForeignOid));
  }

  /**
   * See Overloaded counterpart
   */

  public static List findAllByNmmId(long lForeignOid)
      throws SQLException
  {
    return findAll(WHERE_NMM_ID, new Long(lForeignOid));
  }


  public static List findAllByDSViewServer(TransactionManager tzm, DSViewServer oDSViewServer) 
         throws SQLException
  {
    // A null bean searches for OID -1, the unset value, so it normally matches nothing.
    return findAll(tzm, AbstractNmmDSViewServerMapping.WHERE_DSVIEW_SERVER_ID, new Object[]{new Long(oDSViewServer==null?-1:oDSViewServer.getOid())});
  }

  public static List findAllByDSViewServer(DSViewServer oDSViewServer) 
         throws SQLException
  {
    return findAll(AbstractNmmDSViewServerMapping.WHERE_DSVIEW_SERVER_ID, new Object[]{new Long(oDSViewServer==null?-1:oDSViewServer.getOid())});
  }

  public static List findAllByDSViewServerAndNmm(TransactionManager tzm, DSViewServer oDSViewServer, NmmDefinition oNmm) 
         throws SQLException
  {
    return findAll(tzm, AbstractNmmDSViewServerMapping.WHERE_DSVIEW_SERVER_ID + " AND "+AbstractNmmDSViewServerMapping.WHERE_NMM_ID, new Object[]{new Long(oDSViewServer==null?-1:oDSViewServer.getOid()),new Long(oNmm==null?-1:oNmm.getOid())});
  }

  public static List findAllByDSViewServerAndNmm(DSViewServer oDSViewServer, NmmDefinition oNmm) 
         throws SQLException
  {
    return findAll(AbstractNmmDSViewServerMapping.WHERE_DSVIEW_SERVER_ID + " AND "+AbstractNmmDSViewServerMapping.WHERE_NMM_ID, new Object[]{new Long(oDSViewServer==null?-1:oDSViewServer.getOid()),new Long(oNmm==null?-1:oNmm.getOid())});
  }

  public static List findAllByNmm(TransactionManager tzm, NmmDefinition oNmm) 
         throws SQLException
  {
    return findAll(tzm, AbstractNmmDSViewServerMapping.WHERE_NMM_ID, new Object[]{new Long(oNmm==null?-1:oNmm.getOid())});
  }

  public static List findAllByNmm(NmmDefinition oNmm) 
         throws SQLException
  {
    return findAll(AbstractNmmDSViewServerMapping.WHERE_NMM_ID, new Object[]{new Long(oNmm==null?-1:oNmm.getOid())});
  }

  /**
   * Finds one record.
   * 
   * @return an NmmDSViewServerMapping instance with the results. If there were no results it
   *         returns null.
   * @throws SQLException
   *           if there was a SQLException while executing the SELECT
   */
  public static NmmDSViewServerMapping find(TransactionManager tzm) throws SQLException
  {
    return find(tzm, null, null);
  }

  /**
   * Finds one record.
   * 
   * @return an NmmDSViewServerMapping instance with the results. If there were no results it
   *         returns null.
   * @throws SQLException
   *           if there was a SQLException while executing the SELECT
   */
  public static NmmDSViewServerMapping find() throws SQLException
  {
    return find(null, null);
  }


  /**
   * Finds one or more records.
   *
   * @param szWhere
   *          the query string after "where" e.g. <i>SQL_LASTMODIFIED +
   * " > ? AND W_SOMETHINGELSE=? "</i>.
   *
   * @param oVars
   *          this can be an object array of values, or a sole value, but these
   *          values must correspond to the question marks in the szWhere
   *          parameter. If bind variables are present and this parameter is
   *          null an exception is thrown. If bind variables are not present
   *          this parameter should be null.
   *
   * @return a NmmDSViewServerMapping instance with the results. If there were no results it
   *         returns null.
   * @throws SQLException
   *           if there was a SQLException while executing the SELECT
   */
  public static NmmDSViewServerMapping find(String szWhere, Object oVars)
      throws SQLException
  {
    try
    {
      return find(tranz, szWhere, oVars);
    }
    catch(SQLException ex)
    {
      throw ex;
    }
    catch(Exception ex)
    {
      if (ex instanceof SQLException)
      {
        throw (SQLException)ex;
      }
      else
      {
        throw new SQLException("Error find( String , Object ): "
                               +ex.getMessage(),ex);
      }
    }
    finally
    {
    }
  }


  /**
   * Finds one or more records.
   * 
   * @param szWhere
   *          the query string after "where" e.g. <i>SQL_LASTMODIFIED +
   * " > ? AND W_SOMETHINGELSE=? "</i>.
   * 
   * @param oVars
   *          this can be an object array of values, or a sole value, but these
   *          values must correspond to the question marks in the szWhere
   *          parameter. If bind variables are present and this parameter is
   *          null an exception is thrown. If bind variables are not present
   *          this parameter should be null.
   * 
   * @return a NmmDSViewServerMapping instance with the results. If there were no results it
   *         returns null.
   * @throws SQLException
   *           if there was a SQLException while executing the SELECT
   */
  public static NmmDSViewServerMapping find(TransactionManager tzm, String szWhere,
      Object oVars) throws SQLException
  {
    return find(tzm, szWhere, oVars, null);
  }

  /**
   * Finds one or more records.
   * 
   * @param szWhere
   *          the query string after "where" e.g. <i>SQL_LASTMODIFIED +
   * " > ? AND W_SOMETHINGELSE=? "</i>.
   * 
   * @param oVars
   *          this can be an object array of values, or a sole value, but these
   *          values must correspond to the question marks in the szWhere
   *          parameter. If bind variables are present and this parameter is
   *          null an exception is thrown. If bind variables are not present
   *          this parameter should be null.
   * 
   * @param filter
   *          the filter used in determining whether or not a record should be
   *          returned. If the filter returns FILTER_SKIP_STOP, a null value is
   *          returned.
   * 
   * @return a NmmDSViewServerMapping instance with the results. If there were no results it
   *         returns null.
   * @throws SQLException
   *           if there was a SQLException while executing the SELECT
   */
  public static NmmDSViewServerMapping find(String szWhere,
      Object oVars, Filter filter) throws SQLException
  {
    try
    {
      return find(tranz, szWhere, oVars, filter);
    }
    catch(SQLException ex)
    {
      throw ex;
    }
    catch(Exception ex)
    {
      if (ex instanceof SQLException)
      {
        throw (SQLException)ex;
      }
      else
      {
        throw new SQLException("Error find( String , Object , Filter ): "
                               +ex.getMessage(),ex);
      }
    }
    finally
    {
    }
  }

  /**
   * Finds one or more records.
   * 
   * @param szWhere
   *          the query string after "where" e.g. <i>SQL_LASTMODIFIED +
   * " > ? AND W_SOMETHINGELSE=? "</i>.
   * 
   * @param oVars
   *          this can be an object array of values, or a sole value, but these
   *          values must correspond to the question marks in the szWhere
   *          parameter. If bind variables are present and this parameter is
   *          null an exception is thrown. If bind variables are not present
   *          this parameter should be null.
   * 
   * @param filter
   *          the filter used in determining whether or not a record should be
   *          returned. If the filter returns FILTER_SKIP_STOP, a null value is
   *          returned.
   * 
   * @return a NmmDSViewServerMapping instance with the results. If there were no results it
   *         returns null.
   * @throws SQLException
   *           if there was a SQLException while executing the SELECT
   */
  public static NmmDSViewServerMapping find(TransactionManager tzm, String szWhere,
      Object oVars, Filter filter) throws SQLException
  {
    Query query = null;
    List<Long> oidList = null;
    List<NmmDSViewServerMapping> lsNmmDSViewServerMapping = null; 

    FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Single);
 
    //Cache FindKey
    if(filter == null && dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
    {
       oidList = m_lhmFindCache.get(fk);
       if(oidList != null && !oidList.isEmpty()) 
       {
           Long lOid = oidList.get(0);
           // This compares a Long to a long, so the Long is unboxed; a null element in the list
           // would throw here.
           if(lOid != OID_NULL)
           {
             NmmDSViewServerMapping obj = m_lhmPKCache.get(lOid);
             if(obj != null)
             { 
                Trace.logFine("NmmDSViewServerMapping:find from FindKey", " ----OID: { " + lOid + " }");
                obj = obj.trueCopy();
                if(obj != null)
                {
                  return obj;
                }
             }
           }
       }
       else
       {
            // cache filter
            try
            {
              // The in-memory query is only used while fewer than 6000 rows are cached.
              if(m_lhmPKCache.getSize() < 6000)
              {
                lsNmmDSViewServerMapping = m_lhmPKCache.query(szWhere, oVars);
                if(lsNmmDSViewServerMapping != null && !lsNmmDSViewServerMapping.isEmpty())
                {
                   Trace.logFine("NmmDSViewServerMapping:find from Cache", " ----Cache Record Size: { " + lsNmmDSViewServerMapping.size() + " }");
                }
              }
            }catch(Exception ex)
            {
              Trace.logError("NmmDSViewServerMapping.find from cache", ex.getMessage(), ex);
            }
       }
    }
    
    NmmDSViewServerMapping obj = null;
    try
    {
        if (lsNmmDSViewServerMapping == null || lsNmmDSViewServerMapping.isEmpty()) // only filter from db
        {
        EntityManager em = tzm.getEntityManager();
          
        if (szWhere != null && szWhere.trim().length() != 0)
        {
            Map tp = convert(szWhere, oVars);
            if (tp != null)
            {
              szWhere = tp.get(0) + "";
              oVars = tp.get(1);
            }
          query = em.createQuery("FROM NmmDSViewServerMapping WHERE " + szWhere);
        } else
        {
          query = em.createQuery("FROM NmmDSViewServerMapping");
        }

        bindVars(query, oVars);

        query.setHint("org.hibernate.readonly", true);

        lsNmmDSViewServerMapping = query.getResultList();
      }

      Iterator iterator = lsNmmDSViewServerMapping.iterator();
      while(iterator.hasNext())
      {
         // populateBean is also applied to cached beans here. It only fills null fields, so this
         // is harmless for them.
         obj = populateBean((NmmDSViewServerMapping) iterator.next());
        if (obj == null)
        {
          obj = GlobalInjectService.getService(NmmDSViewServerMapping.class);
        } else
        {
          if (obj.transaction == null)
          {
            obj.transaction = GlobalInjectService
                .getService(TransactionManager.class);
          }
        }

        // Only the two skip codes are handled. Both keep codes return the current bean at once, so
        // the first row that is kept wins.
        if (filter != null)
        {
          int nFilter = filter.filter(obj);

          switch (nFilter)
          {
            case FILTER_SKIP_STOP:
              return null;

            case FILTER_SKIP_CONTINUE:
              continue;
          }
       }

        //FindKey cache
        Long lOid = new Long(obj.getOid());
        oidList = new ArrayList<Long>();
        oidList.add(lOid);
        // The OID of the first match is cached under the key, so later calls with the same clause
        // return that same row.
        if(dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && filter == null)
        {
          //add to cache
          m_lhmFindCache.put(fk, oidList);
        }
        return obj.trueCopy();
      }
    }catch(Exception ex)
    {
      // Every failure, including SQLException, is wrapped here, so callers never see the original
      // SQL state directly.
      throw new SQLException("Error find( TransactionManager , String , Object , Filter ): "
                             +ex.getMessage(),ex);
    }
    finally
    {
    }
    return null;
  }

  public static NmmDSViewServerMapping findByDSViewServerId(TransactionManager tzm,long lForeignOid)
    throws SQLException
  {
    return find(tzm, WHERE_DSVIEW_SERVER_ID, new Long(lForeignOid));
  }

  public static NmmDSViewServerMapping findByDSViewServerId(long lForeignOid)
    throws SQLException
  {
    return find(WHERE_DSVIEW_SERVER_ID, new Long(lForeignOid));
  }

  public static NmmDSViewServerMapping findByNmmId(TransactionManager tzm,long lForeignOid)
    throws SQLException
  {
    return find(tzm, WHERE_NMM_ID, new Long(lForeignOid));
  }

  public static NmmDSViewServerMapping findByNmmId(long lForeignOid)
    throws SQLException
  {
    return find(WHERE_NMM_ID, new Long(lForeignOid));
  }

  public static NmmDSViewServerMapping findByDSViewServer(TransactionManager tzm, DSViewServer oDSViewServer) 
         throws SQLException
  {
    return find(tzm, AbstractNmmDSViewServerMapping.WHERE_DSVIEW_SERVER_ID, new Object[]{new Long(oDSViewServer==null?-1:oDSViewServer.getOid())});
  }

  public static NmmDSViewServerMapping findByDSViewServer(DSViewServer oDSViewServer) 
         throws SQLException
  {
    return find(AbstractNmmDSViewServerMapping.WHERE_DSVIEW_SERVER_ID, new Object[]{new Long(oDSViewServer==null?-1:oDSViewServer.getOid())});
  }

  public static NmmDSViewServerMapping findByDSViewServerAndNmm(TransactionManager tzm, DSViewServer oDSViewServer, NmmDefinition oNmm) 
         throws SQLException
  {
    return find(tzm, AbstractNmmDSViewServerMapping.WHERE_DSVIEW_SERVER_ID + " AND "+AbstractNmmDSViewServerMapping.WHERE_NMM_ID, new Object[]{new Long(oDSViewServer==null?-1:oDSViewServer.getOid()),new Long(oNmm==null?-1:oNmm.getOid())});
  }

  public static NmmDSViewServerMapping findByDSViewServerAndNmm(DSViewServer oDSViewServer, NmmDefinition oNmm) 
         throws SQLException
  {
    return find(AbstractNmmDSViewServerMapping.WHERE_DSVIEW_SERVER_ID + " AND "+AbstractNmmDSViewServerMapping.WHERE_NMM_ID, new Object[]{new Long(oDSViewServer==null?-1:oDSViewServer.getOid()),new Long(oNmm==null?-1:oNmm.getOid())});
  }

  public static NmmDSViewServerMapping findByNmm(TransactionManager tzm, NmmDefinition oNmm) 
         throws SQLException
  {
    return find(tzm, AbstractNmmDSViewServerMapping.WHERE_NMM_ID, new Object[]{new Long(oNmm==null?-1:oNmm.getOid())});
  }

  public static NmmDSViewServerMapping findByNmm(NmmDefinition oNmm) 
         throws SQLException
  {
    return find(AbstractNmmDSViewServerMapping.WHERE_NMM_ID, new Object[]{new Long(oNmm==null?-1:oNmm.getOid())});
  }


  /**
   * Counts all records.
   * 
   * @return the number of records expressed as an integer
   * @throws SQLException
   *           if there was a SQLException while counting
   */
  public static int count(TransactionManager tzm) throws SQLException
  {
    return count(tzm, null, null);
  }

  /**
   * Counts all records.
   * 
   * @return the number of records expressed as an integer
   * @throws SQLException
   *           if there was a SQLException while counting
   */
  public static int count() throws SQLException
  {
    return count(null, null);
  }

  /**
   * Counts all records that conform to the query string and variables.
   * 
   * @param szWhere
   *          the query string after "where" e.g. <i>SQL_LASTMODIFIED +
   * " > ? "</i>.
   * @param oVars
   *          this can be an object array of values, or a sole value, but these
   *          values must correspond to the question marks in the szWhere
   *          parameter. If bind variables are present and this parameter is
   *          null an exception is thrown. If bind variables are not present
   *          this parameter should be null.
   * 
   * @return the number of records as an integer
   * 
   * @throws SQLException
   *           if there was a SQLException while executing the SELECT COUNT *
   */
  public static int count(String szWhere, Object oVars) throws SQLException
  {
    return count(tranz, szWhere, oVars);
  }

  /**
   * Counts all records that conform to the query string and variables.
   * 
   * @param szWhere
   *          the query string after "where" e.g. <i>SQL_LASTMODIFIED +
   * " > ? "</i>.
   * @param oVars
   *          this can be an object array of values, or a sole value, but these
   *          values must correspond to the question marks in the szWhere
   *          parameter. If bind variables are present and this parameter is
   *          null an exception is thrown. If bind variables are not present
   *          this parameter should be null.
   * 
   * @return the number of records as an integer
   * 
   * @throws SQLException
   *           if there was a SQLException while executing the SELECT COUNT *
   */
  public static int count(TransactionManager tzm,
      String szWhere, Object oVars) throws SQLException
  {
    Query query = null;
    List queryResult = null;
    List<Long> oidList = null;
    List<NmmDSViewServerMapping> lsNmmDSViewServerMapping = null;

    int recordCount = 0;

    //Init FindKey key for cache search
    FindKey fk = new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Multiple);

    //Cache FindKey
    if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
    {
      FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
      // A clean cached OID list answers the count without a query; a dirty key skips the cache and
      // counts in the database.
      if (ofk != null && !ofk.isMultiFindKeyDirty())
      {
        oidList = m_lhmFindCache.get(ofk);
        if (oidList != null && !oidList.isEmpty()) //get CacheKey if cache is avaiable
        {
          Trace.logFine("NmmDSViewServerMapping:count from FindKey", " ----Cache Record Size: { " + oidList.size() + " }");
          return oidList.size();
        }
      }
      else if (m_lhmPKCache.getSize() < 6000) // get from cache filter, if cache size is less than the set value.
      {
        try
        {
          lsNmmDSViewServerMapping = m_lhmPKCache.query(szWhere, oVars);
          if(lsNmmDSViewServerMapping != null && !lsNmmDSViewServerMapping.isEmpty())
          {
            //get Oids from cache
            oidList = new ArrayList(100);

            for (NmmDSViewServerMapping item : lsNmmDSViewServerMapping)
            {
              oidList.add(item.getOid());
            }

            //cache results
            m_lhmFindCache.put(fk, oidList);
            Trace.logFine("NmmDSViewServerMapping:count from Cache", " ----Cache Record Size: { " + oidList.size() + " }");
            return lsNmmDSViewServerMapping.size();
          }
        }
        catch(Exception ex)
        {
          Trace.logError("NmmDSViewServerMapping.:count from cache", ex.getMessage(), ex);
        }
      }
    }

    try
    {
      EntityManager em = tzm.getEntityManager();

      if (szWhere != null && szWhere.trim().length() != 0)
      {
          Map tp = convert(szWhere, oVars);
          if (tp != null)
          {
            szWhere = tp.get(0) + "";
            oVars = tp.get(1);
          }
        query = em.createQuery("SELECT COUNT(*) FROM NmmDSViewServerMapping WHERE " + szWhere);
      } else
      {
        query = em.createQuery("SELECT COUNT(*) FROM NmmDSViewServerMapping");
      }

      bindVars(query, oVars);

      query.setHint("org.hibernate.readonly", true);
      
      queryResult = query.getResultList();
      if(queryResult != null && !queryResult.isEmpty())
      {
        // COUNT(*) comes back as a Long from Hibernate; parsing its text to int would throw above
        // Integer.MAX_VALUE rows.
        recordCount = Integer.parseInt(queryResult.get(0).toString());
      }

      return recordCount;
    } catch (Exception ex)
    {
      if (ex instanceof SQLException
            || ex instanceof StaleObjectStateException)
      {
        if (tzm.getRefNO() > 0)
          tzm.setRollbackOnly();
        throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
      }
      else
      {
        throw new SQLException(
            "Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
      }
    } finally
    {
    }
  }

  /**
   * See Overloaded counterpart
   */

  public static int countByDSViewServerId(TransactionManager tzm,
      long lForeignOid)
      throws SQLException
  {
    return count(tzm, WHERE_DSVIEW_SERVER_ID, new Long(lForeignOid));
  }

  /**
   * See Overloaded counterpart
   */

  public static int countByDSViewServerId(long lForeignOid)
      throws SQLException
  {
    return count(WHERE_DSVIEW_SERVER_ID, new Long(lForeignOid));
  }

  /**
   * See Overloaded counterpart
   */

  public static int countByNmmId(TransactionManager tzm,
      long lForeignOid)
      throws SQLException
  {
    return count(tzm, WHERE_NMM_ID, new Long(lForeignOid));
  }

  /**
   * See Overloaded counterpart
   */

  public static int countByNmmId(long lForeignOid)
      throws SQLException
  {
    return count(WHERE_NMM_ID, new Long(lForeignOid));
  }


  public static int countByDSViewServer(TransactionManager tzm, DSViewServer oDSViewServer) 
         throws SQLException
  {
    return count(tzm, AbstractNmmDSViewServerMapping.WHERE_DSVIEW_SERVER_ID, new Object[]{new Long(oDSViewServer==null?-1:oDSViewServer.getOid())});
  }

  public static int countByDSViewServer(DSViewServer oDSViewServer) 
         throws SQLException
  {
    return count(AbstractNmmDSViewServerMapping.WHERE_DSVIEW_SERVER_ID, new Object[]{new Long(oDSViewServer==null?-1:oDSViewServer.getOid())});
  }

  public static int countByDSViewServerAndNmm(TransactionManager tzm, DSViewServer oDSViewServer, NmmDefinition oNmm) 
         throws SQLException
  {
    return count(tzm, AbstractNmmDSViewServerMapping.WHERE_DSVIEW_SERVER_ID + " AND "+AbstractNmmDSViewServerMapping.WHERE_NMM_ID, new Object[]{new Long(oDSViewServer==null?-1:oDSViewServer.getOid()),new Long(oNmm==null?-1:oNmm.getOid())});
  }

  public static int countByDSViewServerAndNmm(DSViewServer oDSViewServer, NmmDefinition oNmm) 
         throws SQLException
  {
    return count(AbstractNmmDSViewServerMapping.WHERE_DSVIEW_SERVER_ID + " AND "+AbstractNmmDSViewServerMapping.WHERE_NMM_ID, new Object[]{new Long(oDSViewServer==null?-1:oDSViewServer.getOid()),new Long(oNmm==null?-1:oNmm.getOid())});
  }

  public static int countByNmm(TransactionManager tzm, NmmDefinition oNmm) 
         throws SQLException
  {
    return count(tzm, AbstractNmmDSViewServerMapping.WHERE_NMM_ID, new Object[]{new Long(oNmm==null?-1:oNmm.getOid())});
  }

  public static int countByNmm(NmmDefinition oNmm) 
         throws SQLException
  {
    return count(AbstractNmmDSViewServerMapping.WHERE_NMM_ID, new Object[]{new Long(oNmm==null?-1:oNmm.getOid())});
  }


  public static int delete(long lOid) throws SQLException
  {
    try
    {
      tranz.begin();
      return delete(tranz, lOid);
    }catch(Exception ex)
    {
      tranz.setRollbackOnly();
      if (ex instanceof SQLException)
      {
        throw (SQLException)ex;
      }else{
        throw new SQLException("Error delete OID: { "+lOid+" } "
                              +ex.getMessage(),ex);
      }
    }finally
    {
      tranz.end();
    }
  }


  public static int delete(TransactionManager tzm, long lOid)
      throws SQLException
  {
      // The bean is loaded first so that removal goes through the instance method; a missing row
      // returns 0.
      NmmDSViewServerMapping dbBean = find(tzm, lOid);

      if (dbBean != null)
      {
        return dbBean.delete(tzm);
      }
      else
      {
        return 0;
      }
  }

  /**
   * Deletes all records that conform to the query string and variables.
   * 
   * @param szWhere
   *          the query string after "where" e.g. <i>SQL_LASTMODIFIED +
   * " > ? "</i>.
   * @param oVars
   *          this can be an object array of values, or a sole value, but these
   *          values must correspond to the question marks in the szWhere
   *          parameter. If bind variables are present and this parameter is
   *          null an exception is thrown. If bind variables are not present
   *          this parameter should be null.
   * 
   * @return the number of records deleted
   * 
   * @throws SQLException
   *           if there was a SQLException while performing the DELETE
   */
  public static int deleteAll(String szWhere, Object oVars) throws SQLException
  {
    try
    {
      tranz.begin();
      return deleteAll(tranz, szWhere, oVars);
    }catch(Exception ex)
    {
      tranz.setRollbackOnly();
      if (ex instanceof SQLException)
      {
        throw (SQLException)ex;
      }else{
        throw new SQLException("Error deleteAll:: "+ex.getMessage(),ex);
      }
    }finally
    {
      tranz.end();
    }
  }

  /**
   * Deletes all records that conform to the query string and variables.
   * 
   * @param szWhere
   *          the query string after "where" e.g. <i>SQL_LASTMODIFIED +
   * " > ? "</i>.
   * @param oVars
   *          this can be an object array of values, or a sole value, but these
   *          values must correspond to the question marks in the szWhere
   *          parameter. If bind variables are present and this parameter is
   *          null an exception is thrown. If bind variables are not present
   *          this parameter should be null.
   * 
   * @return the number of records deleted
   * 
   * @throws SQLException
   *           if there was a SQLException while performing the DELETE
   */
  public static int deleteAll(TransactionManager tzm,
      String szWhere, Object oVars) throws SQLException
  {
    // The filter deletes each row as it is scanned and always returns skip, so the findAll result
    // is always empty and the count comes from the filter.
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
        // Only the SQL state "ZZF19" outside an open transaction restarts the scan; any other
        // error is passed on. Rows deleted
        // before the error stay counted, because the same filter is reused.
        if(!"ZZF19".equals(sqle.getSQLState()) || tzm.getRefNO() > 0)
        {
          throw sqle;
        }
      }
    }
    return df.getCount();
  }

  /**
   * Deletes all records. DANGER!
   * 
   * @return the number of records deleted
   * @throws SQLException
   *           if there was a SQLException while performing the DELETE
   */
  public static int deleteAll(TransactionManager tzm) throws SQLException
  {
    return deleteAll(tzm, null, null);
  }

  /**
   * Deletes all records. DANGER!
   * 
   * @return the number of records deleted
   * @throws SQLException
   *           if there was a SQLException while performing the DELETE
   */
  public static int deleteAll() throws SQLException
  {
    // Null clause and null values delete every row through the two-argument overload.
    return deleteAll(null, null);
  }

  /**
   * See Overloaded counterpart
   */

  public static int deleteAllByDSViewServerId(TransactionManager tzm,
      long lForeignOid)
      throws SQLException
  {
    return deleteAll(tzm, WHERE_DSVIEW_SERVER_ID, new Long(lForeignOid));
  }

  /**
   * See Overloaded counterpart
   */

  public static int deleteAllByDSViewServerId(long lForeignOid)
      throws SQLException
  {
    return deleteAll(WHERE_DSVIEW_SERVER_ID, new Long(lForeignOid));
  }

  /**
   * See Overloaded counterpart
   */

  public static int deleteAllByNmmId(TransactionManager tzm,
      long lForeignOid)
      throws SQLException
  {
    return deleteAll(tzm, WHERE_NMM_ID, new Long(lForeignOid));
  }

  /**
   * See Overloaded counterpart
   */

  public static int deleteAllByNmmId(long lForeignOid)
      throws SQLException
  {
    return deleteAll(WHERE_NMM_ID, new Long(lForeignOid));
  }


  public static int deleteAllByDSViewServer(TransactionManager tzm, DSViewServer oDSViewServer) 
         throws SQLException
  {
    return deleteAll(tzm, AbstractNmmDSViewServerMapping.WHERE_DSVIEW_SERVER_ID, new Object[]{new Long(oDSViewServer==null?-1:oDSViewServer.getOid())});
  }

  public static int deleteAllByDSViewServer(DSViewServer oDSViewServer) 
         throws SQLException
  {
    return deleteAll(AbstractNmmDSViewServerMapping.WHERE_DSVIEW_SERVER_ID, new Object[]{new Long(oDSViewServer==null?-1:oDSViewServer.getOid())});
  }

  public static int deleteAllByDSViewServerAndNmm(TransactionManager tzm, DSViewServer oDSViewServer, NmmDefinition oNmm) 
         throws SQLException
  {
    return deleteAll(tzm, AbstractNmmDSViewServerMapping.WHERE_DSVIEW_SERVER_ID + " AND "+AbstractNmmDSViewServerMapping.WHERE_NMM_ID, new Object[]{new Long(oDSViewServer==null?-1:oDSViewServer.getOid()),new Long(oNmm==null?-1:oNmm.getOid())});
  }

  public static int deleteAllByDSViewServerAndNmm(DSViewServer oDSViewServer, NmmDefinition oNmm) 
         throws SQLException
  {
    return deleteAll(AbstractNmmDSViewServerMapping.WHERE_DSVIEW_SERVER_ID + " AND "+AbstractNmmDSViewServerMapping.WHERE_NMM_ID, new Object[]{new Long(oDSViewServer==null?-1:oDSViewServer.getOid()),new Long(oNmm==null?-1:oNmm.getOid())});
  }

  public static int deleteAllByNmm(TransactionManager tzm, NmmDefinition oNmm) 
         throws SQLException
  {
    return deleteAll(tzm, AbstractNmmDSViewServerMapping.WHERE_NMM_ID, new Object[]{new Long(oNmm==null?-1:oNmm.getOid())});
  }

  public static int deleteAllByNmm(NmmDefinition oNmm) 
         throws SQLException
  {
    return deleteAll(AbstractNmmDSViewServerMapping.WHERE_NMM_ID, new Object[]{new Long(oNmm==null?-1:oNmm.getOid())});
  }

  public static void invalidate(CRUDEventType szEvent,DbBean modelBean)
  {
    NmmDSViewServerMapping mNmmDSViewServerMappingbean = (NmmDSViewServerMapping)modelBean;
    // This runs before the null check below, so a null bean throws NullPointerException here.
    if (mNmmDSViewServerMappingbean.transaction == null)
    {
      mNmmDSViewServerMappingbean.transaction = GlobalInjectService
          .getService(TransactionManager.class);
    }
    //cache processing
    NmmDSViewServerMapping cachedBean = m_lhmPKCache.get(mNmmDSViewServerMappingbean.getOid());
    switch (dbEvent)
    {
      case PerformReload:
      case Initialized:
        if(mNmmDSViewServerMappingbean != null)
        {
          long lOid = mNmmDSViewServerMappingbean.getOid();
          if(lOid != OID_NULL)
          {
            switch(szEvent)
            {
              case INSERT:
                m_lhmPKCache.put(lOid, mNmmDSViewServerMappingbean);
                m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache); // singlefindKey cache work.
                break;
              case UPDATE:
                // The entry is removed and then put again so the cache holds the new bean rather
                // than the old one.
                m_lhmPKCache.remove(lOid);
                m_lhmPKCache.put(lOid, mNmmDSViewServerMappingbean);
                m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache); // singlefindKey cache work.
                break;
              case DELETE:
                // The find cache is told before the entry is removed, since that update is given
                // the primary-key cache to work with.
                m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache); // singlefindKey cache work.
                m_lhmPKCache.remove(lOid);
                break;
            }
          }
        }
    }

    long bdOid = 0;
    long bdOldDSViewServerNmmDSViewServerMappingOid = 0;
    long bdNewDSViewServerNmmDSViewServerMappingOid = 0;
    long bdOldNmmDefinitionNmmDSViewServerMappingOid = 0;
    long bdNewNmmDefinitionNmmDSViewServerMappingOid = 0;

    bdOid = mNmmDSViewServerMappingbean.getOid();
    Long l = new Long(bdOid);

    Trace.logFine("NmmDSViewServerMapping:invalidate","Model Events {" + szEvent.name() + "} , OID {" + l + "}, Cache Size {" + m_lhmPKCache.getSize() + "}");


    // cachedBean is the bean cached before this event, if any, so when a foreign key changes
    // both the old and the new parent's cache are cleared.

    bdOldDSViewServerNmmDSViewServerMappingOid = (cachedBean == null)?
mNmmDSViewServerMappingbean.getDSViewServerId():cachedBean.getDSViewServerId();
    bdNewDSViewServerNmmDSViewServerMappingOid = mNmmDSViewServerMappingbean.getDSViewServerId();

    bdOldNmmDefinitionNmmDSViewServerMappingOid = (cachedBean == null)?
mNmmDSViewServerMappingbean.getNmmId():cachedBean.getNmmId();
    bdNewNmmDefinitionNmmDSViewServerMappingOid = mNmmDSViewServerMappingbean.getNmmId();

    // Invalidate caches in other related beans (only for inverse one-to-many).
    DSViewServer.invalidateCachedRFKNmmDSViewServerMapping(bdOldDSViewServerNmmDSViewServerMappingOid);

    if (bdOldDSViewServerNmmDSViewServerMappingOid != bdNewDSViewServerNmmDSViewServerMappingOid)
    {
      DSViewServer.invalidateCachedRFKNmmDSViewServerMapping(bdNewDSViewServerNmmDSViewServerMappingOid);
    }
    NmmDefinition.invalidateCachedRFKNmmDSViewServerMapping(bdOldNmmDefinitionNmmDSViewServerMappingOid);

    if (bdOldNmmDefinitionNmmDSViewServerMappingOid != bdNewNmmDefinitionNmmDSViewServerMappingOid)
    {
      NmmDefinition.invalidateCachedRFKNmmDSViewServerMapping(bdNewNmmDefinitionNmmDSViewServerMappingOid);
    }

    // Listeners are told after the caches are changed, so they see the updated state.
    ModelEventPropogater.propogate(m_alListeners, NmmDSViewServerMapping.class,
          bdOid, szEvent.name());

  }

  /**
   * Binds an array of variables to a Query object assuming the variables
   * correlate with the order of elements in the array.
   * 
   * @param qy
   *          the query object to bind the variables to
   * @param oVars
   *          the data objects corresponding to the question marks in the query
   *          string
   */
  private static void bindVars(Query qy, Object oVars) throws SQLException
  {

    // A null oVars binds nothing; a clause that still has "?" markers then fails when the query
    // runs.
    if (oVars == null)
    {
      return;
    }

    Object[] aoVars;
    // If the oVars param passed in is an Object array, a search
    // is being performed with multiple bind variables to form the
    // WHERE clause. If not we assume just one bind variable to constitute the
    // WHERE clause.
    if (oVars instanceof Object[])
    {
      aoVars = (Object[])oVars;
    }
 else
    {
      aoVars = new Object[]
          { oVars };
    }

    for (int nIdx = 0; nIdx < aoVars.length; nIdx++)
    {

      Object object = aoVars[nIdx];

      if (object == null)
      {
        // A null value is bound as the integer code for VARCHAR, not as SQL NULL. After convert()
        // has run, nulls tied to "= ?" are already gone from the list, so this branch only sees
        // nulls from other callers.
        qy.setParameter(nIdx + 1, java.sql.Types.VARCHAR);
      } else if (object instanceof Long)
      {
        qy.setParameter(nIdx + 1, ((Long)object).longValue());
      }  else if (object instanceof Integer)
      {
        qy.setParameter(nIdx + 1, ((Integer)object).intValue());
      }  else if (object instanceof Float)
      {
        qy.setParameter(nIdx + 1, ((Float)object).floatValue());
      } else if (object instanceof Double)
      {
        qy.setParameter(nIdx + 1, ((Double)object).doubleValue());
      } else if (object instanceof Byte)
      {
        qy.setParameter(nIdx + 1, ((Byte)object).byteValue());
      } else if (object instanceof Short)
      {
        qy.setParameter(nIdx + 1, ((Short)object).shortValue());
      } else if (object instanceof Boolean)
      {
        // Booleans are stored as bytes, with true as 0 and false as 255, matching BYTE_TRUE and
        // BYTE_FALSE, so a boolean column compares against these bytes and not against 1 and 0.
        qy.setParameter(nIdx + 1, ((((Boolean)object).booleanValue()) ? BYTE_TRUE : BYTE_FALSE));
      } else if (object instanceof BigDecimal)
      {
        qy.setParameter(nIdx + 1, (BigDecimal)object);
      } else if (object instanceof byte[])
      {
        qy.setParameter(nIdx + 1, (byte[])object);
      } else if (object instanceof Date)
      {
        // Dates are bound as epoch milliseconds, the same form the timestamp column keeps in
        // m_lLastModified.
        qy.setParameter(nIdx + 1, ((Date)object).getTime());
      } else if (object instanceof DbBean)
      {
        // A bean given as a value binds as its OID, so a foreign key can be matched by passing the
        // related bean itself.
        qy.setParameter(nIdx + 1, ((DbBean)object).getOid());
      }        
      else
      {
        // Any other type is bound as its toString() text.
        qy.setParameter(nIdx + 1, object.toString());
      }
    }

  }

  private static Map convert(String sWhere ,Object oVars){
	  // With no values the clause is used unchanged, so callers fall back to the original szWhere
	  // and oVars.
	  if (oVars == null)
	  {
	    return null;
	  }
	  // mark each placeholder so the clause can be split at it
	  sWhere = sWhere.replace("?", "?/");

	
	  Object[] aoVars;
	  // If the oVars param passed in is an Object array, a search
	  // is being performed with multiple bind variables to form the
	  // WHERE clause. If not we assume just one bind variable to constitute the
	  // WHERE clause.
	  if (oVars instanceof Object[])
	  {
	    aoVars = (Object[])oVars;
	  }
	else
	  {
	    aoVars = new Object[]
	        { oVars };
	  }
	  Map tp = new HashMap();
	  int j=0;
      String strWhere="";
      String str = "  ";
      String lastStr="";
      // The clause is split on "/" after each "?" was tagged; when the pieces outnumber the
      // values, the piece after the last value is the trailing text, kept as lastStr. Example: "a
      // = ? AND b = ?" with one value splits into "a = ?", " AND b = ?", so lastStr is " AND b =
      // ?". A "/" already in the clause would shift this split.
      if(sWhere.split("/").length!=aoVars.length)
      {
   	   lastStr=sWhere.split("/")[aoVars.length];
      }
	  
	  // A null value is rewritten into "is null" and gets no slot; every other value is numbered
	  // from 1 in the order kept, making JPA positional parameters like "?1", "?2". Example:
	  // values {5, null, 7} against "a = ? AND b = ? AND c = ?" give "a = ?1 AND b is null AND c =
	  // ?2" with values {5, 7}.
	  for (int nIdx = 0; nIdx < aoVars.length; nIdx++)
	  {

		  Object object = aoVars[nIdx];
		  strWhere=sWhere.split("/")[nIdx];		 
	      if (object == null)
	      {
	    	  // Only the exact text "= ?" is replaced, so a null bound to "<", ">" or an unspaced
	    	  // "=?" keeps its "?" and also takes no slot.
	    	  str+= strWhere.replace("= ?", " is null ");
	      }
	      else
	      {
			 str+= strWhere+(j+1)+" ";
             tp.put(j, object);
		     j++;
	      }    	  
	  }
      aoVars=new Object[tp.size()];
      for(int k=0;k<tp.size();k++)
      {
       aoVars[k]=tp.get(k);
      }

      Map returnObj = new HashMap();
      // Key 0 holds the rewritten clause and key 1 the compacted value array; callers read them
      // back with get(0) and get(1) and rely on these integer keys.
      returnObj.put(0, str+lastStr);
      returnObj.put(1,aoVars);
	  return returnObj;
  }	
  /**
   * Fills this bean's fields from a raw result row.
   * 
   * @param objBean
   *          the object to populate with data
   * @param row
   *          the column values of the row, starting with the OID at index 1
   */
  protected void generateBean(AbstractNmmDSViewServerMapping objBean, 
                              Object[] row) throws SQLException
  {

    // A failed conversion of a row value is left to propagate to the caller.
    m_lOid = Long.parseLong(row[1].toString());
    // Row index 0 is not read; the OID is at index 1, followed by the column values in table
    // order.
    m_szRunningVersion = (null==row[2])?null:row[2].toString();
    m_szPendingVersion = (null==row[3])?null:row[3].toString();
    m_lDSViewServerId = (null==row[4])?-1L:Long.parseLong(row[4].toString());
    m_lNmmId = (null==row[5])?-1L:Long.parseLong(row[5].toString());
    m_nAdminStatus = (null==row[6])?-1:Integer.parseInt(row[6].toString());

  }


  /**
   * Null fields read from the database are set to the same defaults a new bean starts with: -1 for
   * IDs and status, null for the version strings, where null is set again unchanged. This keeps
   * the getters' unboxing from throwing.
   */
  protected static NmmDSViewServerMapping populateBean(NmmDSViewServerMapping tb)
  {
    Field fieldBeanProperty = null;

    //check tb
    if(null == tb)
    {
      return null;
    }

    try
    {

      fieldBeanProperty = AbstractNmmDSViewServerMapping.class.getDeclaredField("m_szRunningVersion");
      fieldBeanProperty.setAccessible(true);
      if(null == fieldBeanProperty.get(tb))
      {
        String s = null;
        fieldBeanProperty.set(tb, s);
      }

      fieldBeanProperty = AbstractNmmDSViewServerMapping.class.getDeclaredField("m_szPendingVersion");
      fieldBeanProperty.setAccessible(true);
      if(null == fieldBeanProperty.get(tb))
      {
        String s = null;
        fieldBeanProperty.set(tb, s);
      } 

      fieldBeanProperty = AbstractNmmDSViewServerMapping.class.getDeclaredField("m_lDSViewServerId");
      fieldBeanProperty.setAccessible(true);
      if(null == fieldBeanProperty.get(tb))
      {
        Long l = -1L;
        fieldBeanProperty.set(tb, l);
      }

      fieldBeanProperty = AbstractNmmDSViewServerMapping.class.getDeclaredField("m_lNmmId");
      fieldBeanProperty.setAccessible(true);
      if(null == fieldBeanProperty.get(tb))
      {
        Long l = -1L;
        fieldBeanProperty.set(tb, l);
      }

      fieldBeanProperty = AbstractNmmDSViewServerMapping.class.getDeclaredField("m_nAdminStatus");
      fieldBeanProperty.setAccessible(true);
      if(null == fieldBeanProperty.get(tb))
      {
        Integer i = -1;
        fieldBeanProperty.set(tb, i);
      }


    }
    catch (NoSuchFieldException nsfe)
    {
      Trace.logError("NmmDSViewServerMapping.populateBean", "Field name invalid, " + nsfe.getMessage(), nsfe);
    }
    catch (IllegalAccessException iae)
    {
      Trace.logError("NmmDSViewServerMapping.populateBean", "Access issue, " + iae.getMessage(), iae);
    }

    return tb;
  }

  /**
   * Trues up the clone() and does the typecast for ya.
   */
  public NmmDSViewServerMapping trueCopy()
  {
      try
      {
          AbstractNmmDSViewServerMapping dbBean = (AbstractNmmDSViewServerMapping) this.clone();
          return (NmmDSViewServerMapping) dbBean;
      }
      catch (CloneNotSupportedException cnse)
      {
      }
      return null;
  }

  public static void addModelListener(ModelListener ml)
  {
    synchronized(m_alListeners)
    {
      if (ml != null && m_alListeners.contains(ml) == false) 
      {
        m_alListeners.add(ml);
      }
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
   * Returns a string representation of this object; it returns the Class name and
   * OID.
   * 
   * @return a string representation of this object.
   */
  public String toString()
  {
    return "NmmDSViewServerMapping[" + m_lOid + "]";
  }

  /**
   * Returns a hash code value for the object.
   * 
   * @return a hash code value for this object.
   */
  public int hashCode()
  {
    // Unsaved beans use identity hashing; saved beans hash by the truncated OID, so a bean's hash
    // changes once it is saved.
    return (int)((m_lOid == -1)?super.hashCode():m_lOid);
  }

  /**
   * Indicates whether some other object is "equal to" this one.
   * 
   * @return true if the objects have the same OID
   */
  public boolean equals(Object object)
  {
    if (object == null) 
    {
      return false;
    }
    else if (object instanceof AbstractNmmDSViewServerMapping)
    {
      long lOid = ((AbstractNmmDSViewServerMapping)object).m_lOid;
      // Two different unsaved beans are never equal.
      return object == this || (lOid == m_lOid && lOid != -1);
    }
    else
    {
      return false;
    }
  }

  public abstract static class QueryFilter implements Filter
  {
    private int firstResult;
    private int maxResult;

    // equal for query filters of the same class and paging values of the same thread user
    public int hashCode()
    {
      return getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;
    }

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

  public interface Filter extends BaseFilter
  {
    /**
     * Filters the passed in record. return FILTER_SKIP_CONTINUE to filter the
     * record out and continue processing the query, return FILTER_SKIP_STOP to
     * filter the record out and stop processing the query, FILTER_KEEP_CONTINUE
     * to filter the record in and continue processing the query,
     * FILTER_KEEP_STOP to filter the record in and stop processing the query.
     * 
     * @param bean
     *          The bean being filtered. If you return FILTER_KEEP_* the
     *          Object[] representing the bean is scheduled to be converted to a
     *          bean and returned from the calling <i>findAll, findAllById</i>
     *          ,etc. If you return FILTER_SKIP_* bean is not converted. if you
     *          return FILTER_SKIP_* bean is not converted.
     * 
     * @return the integer representing the desired action. This is one of
     *         FILTER_SKIP_CONTINUE, FILTER_SKIP_STOP, FILTER_KEEP_CONTINUE, or
     *         FILTER_KEEP_STOP .
     */
    public int filter(NmmDSViewServerMapping bean) throws SQLException;
  }

  private static class DeletionFilter implements
      NmmDSViewServerMapping.Filter
  {
    private TransactionManager m_conn;
    private int m_nCnt;
    private DeletionFilter(TransactionManager conn)
    {
      m_conn = conn;
    }

    public int filter(NmmDSViewServerMapping bean) throws SQLException
    {
      // Each bean is deleted inside the caller's transaction, and the return value tells findAll
      // to drop it from the result.
      bean.delete(m_conn);
      m_nCnt += 1;

      return(FILTER_SKIP_CONTINUE);
    }

    public int getCount()
    {
      return(m_nCnt);
    }
  }

  public static void loadData(DBEventType event)
  {
    try
    {
        // The primary-key cache is emptied before reloading; the find cache is left untouched.
        m_lhmPKCache.clear();
        int resultSize = 0;
        // findAll runs while the current event state applies; in the Initialized state a non-empty
        // cache would be read first, but it is empty at this point.
        List<NmmDSViewServerMapping> listElement = findAll();
        if(listElement != null && !listElement.isEmpty())
        {
          resultSize = listElement.size();
          switch(event)
          {
            // On reload, each row goes through invalidate, so the find cache and listeners are
            // updated too. On initialize, rows are bulk-loaded without events.
            case PerformReload:
              for(NmmDSViewServerMapping item : listElement)
              {
                try
                {
                  invalidate(CRUDEventType.INSERT, item);
                }
                catch(Exception ex)
                {
                  Trace.logError("NmmDSViewServerMapping.loadData", "Invalidate Element",ex);
                }
              }
              break;
            case PerformInitialize:
              m_lhmPKCache.putValues(listElement);
              break;
          }
        }
        Trace.logInfo("NmmDSViewServerMapping.loadData", "Records in DB { " + resultSize + " }, Records in cache { " + m_lhmPKCache.getSize() + " }");
    }
    catch (java.sql.SQLException e)
    {
      Trace.logError("NmmDSViewServerMapping", "Can not load data! " + e);
    }
  }

  public static void cleanUpCache()
  {
    m_lhmPKCache.clear();
    m_lhmFindCache.clear();
  }

  public Class<? extends DbBean> getDomainClass()
  {
      return AbstractNmmDSViewServerMapping.class;
  }

  public TransactionManager getTransaction()
  {
      return tranz;
  }

	public static void fireDBChangeEvent(DBEventType eventName)
	{
	  // The state is set before the switch, so cache reads depend on the new state even for events
	  // the switch does not handle.
	  dbEvent = eventName;
    switch (dbEvent)
		{
		  case Initialized:
			  m_lhmPKCache.disable(false);
			  m_lhmFindCache.disable(false);
			  break;
		    // During a snapshot or incremental load both caches are turned off so that no stale
		    // entries are served.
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

	public static boolean isNmmDSViewServerMappingInCache(long lOid)
	{
      return m_lhmPKCache.get(lOid) != null;
	}

	public static boolean isPKCacheEnabled()
	{
	  return !m_lhmPKCache.isDisabled();
	}
}
