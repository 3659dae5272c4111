/*
 * Maps syslog file records to a database table through JPA and Hibernate, and gives them static
 * finders, counters and deleters backed by two caches created over the Ehcache CacheManager.
 * Setters validate values, save and delete work through begin and end calls on a
 * TransactionManager, and loaded beans are normalized by populateBean and handed out as clones
 * from trueCopy. Static lookups try an OID-keyed cache and a cache from query keys to OID lists,
 * but only while the shared dbEvent value is Initialized and the caches are enabled. Otherwise
 * they build JPQL from WHERE fragments, renumber the placeholders in convert and bind the values
 * in bindVars. invalidate keeps the caches and the parent entities' caches in step with insert,
 * update and delete events and notifies registered listeners, while fireDBChangeEvent and loadData
 * switch the caches off and on and refill them.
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
 * This is the bean class for the "AVOCENTDATABASE.Syslog_Files" table.
 *
 */
@Entity 
@EntityListeners({ModelBeanJPAListener.class })
@Table(name="AVOCENTDATABASE.Syslog_Files")
@DiscriminatorColumn(name="entitytype", discriminatorType=DiscriminatorType.STRING, length=20)
@DiscriminatorValue("AbstractSyslogFileRecord")

abstract public class AbstractSyslogFileRecord extends BaseModelBean
{
   // Shared manager used by every static finder, counter and deleter that takes no
   // TransactionManager argument, and returned by getTransaction. Guice fills a static @Inject
   // field only through static injection, so these static paths need that injection to have run
   // for this class before their first call.
   @Inject 
   protected static TransactionManager tranz;
   // Per-instance manager used by the no-argument save and delete. @Transient keeps JPA from
   // mapping it, so beans that JPA loads arrive without it; find, findAll and invalidate fill it
   // from GlobalInjectService when it is null.
   @Inject @Transient
   protected TransactionManager transaction;
   // Marks a bean that has no row yet. The id generator on m_lOid is given the same unsaved value,
   // -1, so persist in save treats such a bean as new; delete, copy, hashCode and equals also test
   // for it.
   public static final long OID_NULL = -1;
   // bindVars binds Boolean query values as these bytes: true becomes 0 and false becomes -1, so
   // stored flag values have to use the same encoding to match.
   private static final byte BYTE_TRUE = 0;
   private static final byte BYTE_FALSE = -1;
   // Listeners registered through addModelListener. invalidate hands this list to
   // ModelEventPropogater.propogate after each model event; adds and removes synchronize on the
   // list itself.
   private static final ArrayList m_alListeners;
   // True only when every field declared directly in SyslogFileRecord is static, as computed by
   // the reflection loop in the static initializer; a single instance field makes it false.
   private static final boolean POOL_BEANS;
   // Length limits in characters, checked by the setters and again by save(TransactionManager). A
   // string exactly at the limit passes, for example a 256-character file name, while 257
   // characters is rejected.
   public static final int MAX_LENGTH_FILENAME = 256;

   public static final int MAX_LENGTH_UNITNAME = 256;

   public static final int MAX_LENGTH_HASHCODE = 64;

   // Names for the persistent properties. Apart from SQL_OID, which holds the column name oid,
   // they spell the Java field names, the form JPQL expects.
   public static final String SQL_LASTMODIFIED = "m_lLastModified";
   public static final String SQL_OID = "oid";
   public static final String SQL_DSVIEWSERVERID = "m_lDSViewServerId";
   public static final String SQL_DOMAINID = "m_lDomainId";
   public static final String SQL_USERSIDEUNITID = "m_lUserSideUnitId";
   public static final String SQL_TARGETSIDEUNITID = "m_lTargetSideUnitId";
   public static final String SQL_CONNECTIONID = "m_lConnectionId";
   public static final String SQL_TYPE = "m_nType";
   public static final String SQL_SIZE = "m_lSize";
   public static final String SQL_VERSION = "m_lVersion";
   public static final String SQL_FILENAME = "m_szFileName";
   public static final String SQL_UNITNAME = "m_szUnitName";
   public static final String SQL_HASHCODE = "m_szHashCode";
   public static final String SQL_CREATEDATETIME = "m_lCreateDateTime";
   public static final String SQL_MODIFIEDDATETIME = "m_lModifiedDateTime";

   // JPQL fragments for the finders, counters and deleters. Each names an entity field and ends in
   // a bare ?; convert rewrites those into numbered ?1, ?2 parameters, and callers join several
   // fragments with AND while listing the values in the same order.
   public static final String WHERE_LASTMODIFIED_AFTER = "m_lLastModified > ?";
   public static final String WHERE_LASTMODIFIED_BEFORE = "m_lLastModified < ?";
   public static final String WHERE_LASTMODIFIED = "m_lLastModified = ?";
   public static final String WHERE_OID = "m_lOid = ?";
   public static final String WHERE_DSVIEW_SERVER_ID = "m_lDSViewServerId = ?";
   public static final String WHERE_DOMAIN_ID = "m_lDomainId = ?";
   public static final String WHERE_USER_SIDE_UNIT_ID = "m_lUserSideUnitId = ?";
   public static final String WHERE_TARGET_SIDE_UNIT_ID = "m_lTargetSideUnitId = ?";
   public static final String WHERE_CONNECTION_ID = "m_lConnectionId = ?";
   public static final String WHERE_TYPE_LESS_THAN = "m_nType < ?";
   public static final String WHERE_TYPE_GREATER_THAN = "m_nType > ?";
   public static final String WHERE_TYPE = "m_nType = ?";
   public static final String WHERE_SIZE_LESS_THAN = "m_lSize < ?";
   public static final String WHERE_SIZE_GREATER_THAN = "m_lSize > ?";
   public static final String WHERE_SIZE = "m_lSize = ?";
   public static final String WHERE_VERSION_BEFORE = "m_lVersion < ?";
   public static final String WHERE_VERSION_AFTER = "m_lVersion > ?";
   public static final String WHERE_VERSION = "m_lVersion = ?";
   public static final String WHERE_FILE_NAME_BEFORE = "m_szFileName < ?";
   public static final String WHERE_FILENAME_AFTER = "m_szFileName > ?";
   public static final String WHERE_FILENAME_CASEINSENSITIVE = "m_szFileName = ?";
   public static final String WHERE_FILENAME = "m_szFileName = ?";
   public static final String WHERE_UNIT_NAME_BEFORE = "m_szUnitName < ?";
   public static final String WHERE_UNITNAME_AFTER = "m_szUnitName > ?";
   public static final String WHERE_UNITNAME_CASEINSENSITIVE = "m_szUnitName = ?";
   public static final String WHERE_UNITNAME = "m_szUnitName = ?";
   public static final String WHERE_HASH_CODE_BEFORE = "m_szHashCode < ?";
   public static final String WHERE_HASHCODE_AFTER = "m_szHashCode > ?";
   public static final String WHERE_HASHCODE_CASEINSENSITIVE = "m_szHashCode = ?";
   public static final String WHERE_HASHCODE = "m_szHashCode = ?";
   public static final String WHERE_CREATE_DATE_TIME_BEFORE = "m_lCreateDateTime < ?";
   public static final String WHERE_CREATEDATETIME_AFTER = "m_lCreateDateTime > ?";
   public static final String WHERE_CREATEDATETIME = "m_lCreateDateTime = ?";
   public static final String WHERE_MODIFIED_DATE_TIME_BEFORE = "m_lModifiedDateTime < ?";
   public static final String WHERE_MODIFIEDDATETIME_AFTER = "m_lModifiedDateTime > ?";
   public static final String WHERE_MODIFIEDDATETIME = "m_lModifiedDateTime = ?";

   // Beans keyed by OID. Static lookups read it only while dbEvent is Initialized, the cache is
   // enabled and it holds at least one entry; invalidate, the instance delete, loadData and
   // cleanUpCache change it.
   private static DSViewLinkedCacheV2<Long, SyslogFileRecord>      m_lhmPKCache;
   // Maps a query key (clause, values, filter, single or multiple) to the OIDs it matched. These
   // OIDs are only useful together with the PK cache: findAll falls back to the database if any
   // listed OID is missing there.
   private static DSViewLinkedCacheFindKey<FindKey, List<Long>>    m_lhmFindCache;
   static
   {
      // Registers this class with the singleton ModelEventManager when the class is initialized,
      // before any finder can run.
      ModelEventManager.getInstance().addModelListener(AbstractSyslogFileRecord.class);

      m_alListeners = new ArrayList();

      // POOL_BEANS starts true and is cleared by the first non-static field found.
      // getDeclaredFields does not include inherited fields, so only the subclass's own fields
      // count, not the ones declared here.
      boolean bPool = true;
      Field[] f = SyslogFileRecord.class.getDeclaredFields();

      for (int x = 0; x < f.length; x++) {
         if (!Modifier.isStatic(f[x].getModifiers())) {
            bPool = false;
         }
      }
      POOL_BEANS = bPool;
      // Both caches are created over the singleton Ehcache CacheManager under the names
      // SyslogFileRecord and SyslogFileRecord.FindKey.
      m_lhmPKCache = new DSViewLinkedCacheV2<Long, SyslogFileRecord>("SyslogFileRecord", CacheManager.getInstance());
      m_lhmFindCache = new DSViewLinkedCacheFindKey<FindKey, List<Long>>("SyslogFileRecord.FindKey", CacheManager.getInstance());
   }
   // Primary key. The custom generator draws values from the named sequence and treats -1 as
   // unsaved, which matches OID_NULL as set by the constructor.
   @Id
   @GeneratedValue(generator="dsviewSequenceGenerator")
   @GenericGenerator(name="dsviewSequenceGenerator", strategy="com.valtarex.dsview.common.DSViewSequenceGenerator", 
       parameters = {
           @Parameter(name="sequence", value = "AVOCENTDATABASE.oid_seq"),
           @Parameter(name="unsaved-value", value = "-1")
       }
   )
   @Column(name = "oid" )
   protected long m_lOid;
   // Mapped to the timestamp column and set to the current time when a bean is built and again on
   // each update in save; no public setter changes it.
   @Column(name = "timestamp" )
   protected long m_lLastModified;
   // Foreign ids of the server, domain, user-side unit, target-side unit and connection. They are
   // boxed so a NULL column can load; populateBean turns such nulls into -1 before the long
   // getters unbox them.
   @Column(name = "DSView_server_id" )
   protected Long m_lDSViewServerId;
   @Column(name = "domain_id" )
   protected Long m_lDomainId;
   @Column(name = "user_side_unit_id" )
   protected Long m_lUserSideUnitId;
   @Column(name = "target_side_unit_id" )
   protected Long m_lTargetSideUnitId;
   @Column(name = "connection_id" )
   protected Long m_lConnectionId;
   @Column(name = "type" )
   protected Integer m_nType;
   @Column(name = "size" )
   protected Long m_lSize;
   // Stored as epoch milliseconds, with Long.MIN_VALUE meaning no value, which getVersion turns
   // into null. save copies the row's table version into it before merging.
   @Column(name = "version" )
   protected Long m_lVersion;
   @Column(name = "file_name" )
   protected String m_szFileName;
   @Column(name = "unit_name" )
   protected String m_szUnitName;
   @Column(name = "hash_code" )
   protected String m_szHashCode;
   // Creation and modification times as epoch milliseconds. Both start at Long.MIN_VALUE, which
   // save rejects, so each must be set through its setter before the first save.
   @Column(name = "create_date_time" )
   protected Long m_lCreateDateTime;
   @Column(name = "modified_date_time" )
   protected Long m_lModifiedDateTime;

   // Return codes of Filter.filter. KEEP puts the bean in the result and SKIP leaves it out;
   // CONTINUE goes on to the next bean and STOP ends the scan. The single-row find returns on the
   // first kept bean and returns null on SKIP_STOP.
   public static final int FILTER_KEEP_CONTINUE = 0;
   public static final int FILTER_KEEP_STOP = 1;
   public static final int FILTER_SKIP_CONTINUE = 2;
   public static final int FILTER_SKIP_STOP = 3;
    /**
    * Creates a new instance of <code>SyslogFileRecord</code>.
    */
   public AbstractSyslogFileRecord() {
     // Every id starts at -1 and every date-like field at Long.MIN_VALUE, the same values
     // generateBean and populateBean use for NULL columns, so a new bean and a loaded bean with
     // empty columns look alike. The strings stay null, which save rejects.
     this.m_lOid = OID_NULL;
     this.m_lLastModified = System.currentTimeMillis();
     this.m_lDSViewServerId = (long)-1;
     this.m_lDomainId = (long)-1;
     this.m_lUserSideUnitId = (long)-1;
     this.m_lTargetSideUnitId = (long)-1;
     this.m_lConnectionId = (long)-1;
     this.m_nType = -1;
     this.m_lSize = (long)-1;
     this.m_lVersion = Long.MIN_VALUE;
     this.m_szFileName = null;
     this.m_szUnitName = null;
     this.m_szHashCode = null;
     this.m_lCreateDateTime = Long.MIN_VALUE;
     this.m_lModifiedDateTime = Long.MIN_VALUE;
   }
   public long getOid()
   {
      return m_lOid;
   }
   public void setOid(long lOid)
   {
      this.m_lOid = lOid;
   }
   // Wraps the stored milliseconds; unlike the other date getters there is no null case because
   // the field is a primitive long.
   public Date getLastModified()
   {
      return new Date(m_lLastModified);
   }
   public long getDSViewServerId()
   {
      return m_lDSViewServerId;
   }
   // Rejects -1 because save refuses a record whose server id is OID_NULL; the other raw id
   // setters accept -1.
   public void setDSViewServerId(long lDSViewServerId)
   {
      if (lDSViewServerId == OID_NULL) {
         throw new IllegalArgumentException(
                           "DSViewServerId cannot be OID_NULL.");
      }
      this.m_lDSViewServerId = lDSViewServerId;
   }
   public long getDomainId()
   {
      return m_lDomainId;
   }
   public void setDomainId(long lDomainId)
   {
      this.m_lDomainId = lDomainId;
   }
   public long getUserSideUnitId()
   {
      return m_lUserSideUnitId;
   }
   public void setUserSideUnitId(long lUserSideUnitId)
   {
      this.m_lUserSideUnitId = lUserSideUnitId;
   }
   public long getTargetSideUnitId()
   {
      return m_lTargetSideUnitId;
   }
   public void setTargetSideUnitId(long lTargetSideUnitId)
   {
      this.m_lTargetSideUnitId = lTargetSideUnitId;
   }
   public long getConnectionId()
   {
      return m_lConnectionId;
   }
   public void setConnectionId(long lConnectionId)
   {
      this.m_lConnectionId = lConnectionId;
   }
   public int getType()
   {
      return m_nType;
   }
   public void setType(int nType)
   {
      this.m_nType = nType;
   }
   public long getSize()
   {
      return m_lSize;
   }
   public void setSize(long lSize)
   {
      this.m_lSize = lSize;
   }
   // Only Long.MIN_VALUE maps to null; every other value becomes a Date, so 0 gives the start of
   // the epoch rather than null.
   public Date getVersion()
   {
      if (m_lVersion == Long.MIN_VALUE) {
        return null;
      }
      return new Date(m_lVersion);
   }
   // null is stored as Long.MIN_VALUE, so setVersion(null) followed by getVersion() returns null.
   public void setVersion(Date dVersion)
   {
      if (dVersion != null) {
         this.m_lVersion = dVersion.getTime();
      } else {
         this.m_lVersion = Long.MIN_VALUE;
      }
   }
   public String getFileName()
   {
      return m_szFileName;
   }
   // Null and over-long names are rejected here and again in save, because the constructor and
   // generateBean can leave the field null without passing through this setter.
   public void setFileName(String szFileName)
   {
      if (szFileName == null) {
         throw new IllegalArgumentException(
            "FileName cannot be null.");
      }
      if (szFileName != null && szFileName.length() >
                           MAX_LENGTH_FILENAME) {
         throw new IllegalArgumentException(
            "FileName too long. "+
            "May only be 256 characters long.");
      }
      this.m_szFileName = szFileName;
   }
   public String getUnitName()
   {
      return m_szUnitName;
   }
   public void setUnitName(String szUnitName)
   {
      if (szUnitName == null) {
         throw new IllegalArgumentException(
            "UnitName cannot be null.");
      }
      if (szUnitName != null && szUnitName.length() >
                           MAX_LENGTH_UNITNAME) {
         throw new IllegalArgumentException(
            "UnitName too long. May only be 256 characters long.");
      }
      this.m_szUnitName = szUnitName;
   }
   public String getHashCode()
   {
      return m_szHashCode;
   }
   public void setHashCode(String szHashCode)
   {
      if (szHashCode == null) {
         throw new IllegalArgumentException(
            "HashCode cannot be null.");
      }
      if (szHashCode != null && szHashCode.length() >
                           MAX_LENGTH_HASHCODE) {
         throw new IllegalArgumentException(
            "HashCode too long. May only be 64 characters long.");
      }
      this.m_szHashCode = szHashCode;
   }
   public Date getCreateDateTime()
   {
      if (m_lCreateDateTime == Long.MIN_VALUE) {
        return null;
      }
      return new Date(m_lCreateDateTime);
   }
   // Null is refused, so the field returns to Long.MIN_VALUE only through a new bean, generateBean
   // or populateBean.
   public void setCreateDateTime(Date dCreateDateTime)
   {
      if (dCreateDateTime == null) {
         throw new IllegalArgumentException(
            "CreateDateTime cannot be null.");
      }
      if (dCreateDateTime != null) {
         this.m_lCreateDateTime = dCreateDateTime.getTime();
      } else {
         this.m_lCreateDateTime = Long.MIN_VALUE;
      }
   }
   public Date getModifiedDateTime()
   {
      if (m_lModifiedDateTime == Long.MIN_VALUE) {
        return null;
      }
      return new Date(m_lModifiedDateTime);
   }
   public void setModifiedDateTime(Date dModifiedDateTime)
   {
      if (dModifiedDateTime == null) {
         throw new IllegalArgumentException(
            "ModifiedDateTime cannot be null.");
      }
      if (dModifiedDateTime != null) {
         this.m_lModifiedDateTime = dModifiedDateTime.getTime();
      } else {
         this.m_lModifiedDateTime = Long.MIN_VALUE;
      }
   }
   // Resolves the stored id through DSViewServer.find on the given manager. If no server was ever
   // set the id is still -1, and -1 is what gets looked up.
   public DSViewServer getDSViewServer(TransactionManager tzm)
      throws SQLException
   {
      return DSViewServer.find(tzm, 
         this.m_lDSViewServerId);
   }
   // Same lookup through DSViewServer.find without a manager argument.
   public DSViewServer getDSViewServer()
      throws SQLException
   {
      return DSViewServer.find(this.m_lDSViewServerId);
   }
   // Unlike setDomain and the other relation setters, this one refuses null as well as an unsaved
   // bean, so it cannot set the server id back to -1.
   public void setDSViewServer(DSViewServer dbBean)
   {
      if (dbBean == null) {
         throw new IllegalArgumentException(
            "DSViewServer cannot be null.");
      }
      long lOid = (dbBean == null ? -1 : dbBean.getOid());

      if (dbBean != null && lOid == OID_NULL) {
         throw new IllegalArgumentException(
            "DSViewServer must exist in the database to "+
            "be assigned as a foreign key");
      }
      this.m_lDSViewServerId = lOid;
   }
   public Domain getDomain(TransactionManager tzm)
      throws SQLException
   {
      return Domain.find(tzm, 
         this.m_lDomainId);
   }
   public Domain getDomain()
      throws SQLException
   {
      return Domain.find(this.m_lDomainId);
   }
   // A null domain stores -1; a domain whose OID is -1 is refused because it has no row to point
   // at. Only the OID is kept, so later changes to the Domain object do not reach this record.
   public void setDomain(Domain dbBean)
   {
      long lOid = (dbBean == null ? -1 : dbBean.getOid());

      if (dbBean != null && lOid == OID_NULL) {
         throw new IllegalArgumentException(
            "Domain must exist in the database to "+
            "be assigned as a foreign key");
      }
      this.m_lDomainId = lOid;
   }
   public UnitConnection getConnection(TransactionManager tzm)
      throws SQLException
   {
      return UnitConnection.find(tzm, 
         this.m_lConnectionId);
   }
   public UnitConnection getConnection()
      throws SQLException
   {
      return UnitConnection.find(this.m_lConnectionId);
   }
   // Same rule as setDomain: null stores -1 and an unsaved connection is refused. setUserSideUnit
   // and setTargetSideUnit below follow the same rule.
   public void setConnection(UnitConnection dbBean)
   {
      long lOid = (dbBean == null ? -1 : dbBean.getOid());

      if (dbBean != null && lOid == OID_NULL) {
         throw new IllegalArgumentException(
            "UnitConnection must exist in the database to "+
            "be assigned as a foreign key");
      }
      this.m_lConnectionId = lOid;
   }

   public Unit getUserSideUnit(TransactionManager tzm)
      throws SQLException
   {
      return Unit.find(tzm, 
         this.m_lUserSideUnitId);
   }
   public Unit getUserSideUnit()
      throws SQLException
   {
      return Unit.find(this.m_lUserSideUnitId);
   }
   public void setUserSideUnit(Unit dbBean)
   {
      long lOid = (dbBean == null ? -1 : dbBean.getOid());

      if (dbBean != null && lOid == OID_NULL) {
         throw new IllegalArgumentException(
            "Unit must exist in the database to "+
            "be assigned as a foreign key");
      }
      this.m_lUserSideUnitId = lOid;
   }
   public Unit getTargetSideUnit(TransactionManager tzm)
      throws SQLException
   {
      return Unit.find(tzm, 
         this.m_lTargetSideUnitId);
   }
   public Unit getTargetSideUnit()
      throws SQLException
   {
      return Unit.find(this.m_lTargetSideUnitId);
   }
   public void setTargetSideUnit(Unit dbBean)
   {
      long lOid = (dbBean == null ? -1 : dbBean.getOid());

      if (dbBean != null && lOid == OID_NULL) {
         throw new IllegalArgumentException(
            "Unit must exist in the database to "+
            "be assigned as a foreign key");
      }
      this.m_lTargetSideUnitId = lOid;
   }


   /**
    * This method saves the current row in the database.  If the
    * <code>m_lOid</code> is <code>-1</code> then a new OID is generated
    * and a new row is inserted into the database.  Otherwise the
    * row represented by the current OID is updated.
    *
    * @exception  SQLException
    *             if there is an error interacting with the database.
    */
   public void save()
      throws SQLException
   {
     
      // Wraps save(TransactionManager) in begin and end on this bean's own transaction; because
      // end runs in finally, the begin is matched even when validation throws.
      try {     
         transaction.begin();
         save(transaction);     
     }  catch (Exception ex)  {
         // Any failure, including the IllegalArgumentException from validation, marks the
         // transaction rollback-only and reaches the caller as a SQLException.
         transaction.setRollbackOnly();
         if (ex instanceof SQLException)
            throw (SQLException)ex;
         else
            throw new SQLException("Error save: "+ex.getMessage(), ex);
      } finally {
         transaction.end();
      }
      
   }
   /**
    * This method saves the current row in the database.  If the
    * <code>m_lOid</code> is <code>-1</code> then a new OID is generated
    * and a new row is inserted into the database.  Otherwise the
    * row represented by the current OID is updated.
    *
    * @param  tzm
    *         the transaction manager for communicating with the
    *         database.
    * @exception  SQLException
    *             if there is an error interacting with the database.
    */
   public void save(TransactionManager tzm)
      throws SQLException
   {
      // These checks repeat the setter rules because fields can still hold their constructor
      // defaults: a new bean with no server id, names, hash code or dates fails here before any
      // database work.
      if (m_lDSViewServerId == OID_NULL) {
         throw new IllegalArgumentException(
            "DSViewServerId cannot be null.");
      }
      if (m_szFileName == null) {
         throw new IllegalArgumentException(
            "FileName cannot be null.");
      }
      if (m_szFileName != null && m_szFileName.length() >
                           MAX_LENGTH_FILENAME) {
         throw new IllegalArgumentException(
            "FileName too long. "+
            "May only be 256 characters long.");
      }
      if (m_szUnitName == null) {
         throw new IllegalArgumentException(
            "UnitName cannot be null.");
      }
      if (m_szUnitName != null && m_szUnitName.length() >
                           MAX_LENGTH_UNITNAME) {
         throw new IllegalArgumentException(
            "UnitName too long. May only be 256 characters long.");
      }
      if (m_szHashCode == null) {
         throw new IllegalArgumentException(
            "HashCode cannot be null.");
      }
      if (m_szHashCode != null && m_szHashCode.length() >
                           MAX_LENGTH_HASHCODE) {
         throw new IllegalArgumentException(
            "HashCode too long. May only be 64 characters long.");
      }
      if (m_lCreateDateTime == Long.MIN_VALUE) {
         throw new IllegalArgumentException(
            "CreateDateTime cannot be null.");
      }
      if (m_lModifiedDateTime == Long.MIN_VALUE) {
         throw new IllegalArgumentException(
            "ModifiedDateTime cannot be null.");
      }
      long lOid = m_lOid;

      
      try 
      {               
         // Uses the same begin and end pattern on tzm as the no-argument save, so a call from save
         // results in two begins and two ends on the same manager.
         tzm.begin(); 
         EntityManager em = tzm.getEntityManager();
         
         SyslogFileRecord cache;
         
         // A bean whose OID is -1 is persisted as new and the generator on m_lOid supplies its id;
         // setMustFlush(true) asks the manager's wrapper to flush the change.
         if (lOid == -1) 
         {
            em.persist(this);
            tzm.getEntityManagerWrapper().setMustFlush(true);
         } else 
         {
            // For an existing OID the current row is loaded first. When no row has that OID
            // nothing is merged and save returns without error.
            cache = em.find(SyslogFileRecord.class, m_lOid);
            if(cache != null)
            {
               // refresh reloads the row from the database, so getTableVersion reports the stored
               // version rather than a value held in the persistence context; this bean then takes
               // that version before being merged over the row.
               em.refresh(cache);
               // We have to reset our version, in-case something changed....
               setVersion(cache.getTableVersion());
               // Each update stamps the last-modified time, and merge copies this bean's whole
               // state onto the managed row.
               m_lLastModified = System.currentTimeMillis();
               em.merge(this);
               tzm.getEntityManagerWrapper().setMustFlush(true);
            }
         }
   
      } catch (Exception ex) 
      {
         // Non-SQL failures are wrapped as SQLException after the rollback-only mark; end in
         // finally closes the begin above in every case.
         tzm.setRollbackOnly();
         if (ex instanceof SQLException)
            throw (SQLException)ex;
         else
            throw new SQLException("Error save: "+ex.getMessage(), ex);
      } finally 
      {
            tzm.end();
      }

      // Since we let the
      // database generate the OID, we need to find it now
      m_lOid = getOid();
   }
   // Clone with the OID reset to -1, so saving the copy inserts a new row instead of updating the
   // original. Returns null when cloning fails.
   public SyslogFileRecord copy()
   {
      AbstractSyslogFileRecord dbBean = (AbstractSyslogFileRecord)trueCopy();
      if (dbBean == null) {
         return null;
      }
      dbBean.m_lOid = -1;
      return (SyslogFileRecord)dbBean;
   }
   // Returns a newly looked-up instance for this OID, possibly answered from the PK cache; this
   // bean itself is not changed.
   public SyslogFileRecord refresh()
      throws SQLException
   {
      return SyslogFileRecord.find(m_lOid);
   }
   public SyslogFileRecord refresh(TransactionManager tzm)
      throws SQLException
   {
      return SyslogFileRecord.find(tzm, m_lOid);
   }

   // Same begin, rollback-only and end pattern as save(), applied to delete(TransactionManager)
   // with this bean's own transaction.
   public int delete()
      throws SQLException
   {
      try {
         transaction.begin();
         return delete(transaction);
         
      } catch(Exception ex) {
         transaction.setRollbackOnly();
         if (ex instanceof SQLException) {
            throw (SQLException)ex;
         } else {
            throw new SQLException("Error delete: "+ex.getMessage(), ex);
         }
      } finally {
         transaction.end();
      }
      
   }
   
   public int delete(TransactionManager tzm)
      throws SQLException
   {
      int nCount = 0;
      
      // An unsaved bean cannot be deleted; this throws before any transaction work begins.
      if (m_lOid == OID_NULL) {
         throw new IllegalArgumentException(
            "Bean Does Not Exist In Database!");
      }
      SyslogFileRecord entityBean = null;
      try {
         tzm.begin();
         
         EntityManager em = tzm.getEntityManager();
         
         try
         {
            // Lookup failures are logged with their message and then rethrown, so they still reach
            // the outer handler and mark rollback-only.
            entityBean = em.find(SyslogFileRecord.class, m_lOid);
         } catch(Exception e) 
         {
            Trace.logInfo("SyslogFileRecord:findEntity", e.getMessage());
            throw e;
         }
         // No row with this OID means nothing to delete: 0 is returned, and since end is in
         // finally the begin above is still closed.
         if (entityBean == null)
         {
            return 0;
         }
         
         // The found entity is removed through merge, which yields the managed instance that JPA
         // remove requires.
         em.remove(em.merge(entityBean));
         // Only the PK cache entry is dropped here; the find cache is not touched by this method.
         m_lhmPKCache.remove(entityBean.getOid());
      
         tzm.getEntityManagerWrapper().setMustFlush(true);
         
         nCount = 1;
         
         
      } catch(Exception ex) {
         tzm.setRollbackOnly();
         if (ex instanceof SQLException) {
            throw (SQLException)ex;
         } else {
            throw new SQLException("Error delete OID: { "+m_lOid+" } "+ex.getMessage(), ex);
         }
      } finally {
         tzm.end();
      }
      return nCount;
   }



   /**
    * Generates a new OID for this <code>SyslogFileRecord</code> instance
    * from the next id of the <code>Syslog_Files</code> table.
    *
    * @param tzm the transaction manager with the connection to 
    *            the database.
    * @return the OID that was generated.
    * @throws SQLException if there was an error generating the OID.
    */
   protected long generateOid(TransactionManager tzm)
      throws SQLException
   {

      // Asks DbUtil for the next id of the table; non-SQL failures become SQLException with the
      // cause attached.
      try {
        return DbUtil.getNextId(tzm, "avocentdatabase.Syslog_Files");
      }
      catch(Exception ex) {
        if(ex instanceof SQLException) 
           throw (SQLException)ex;
        else
           throw new SQLException("Error generating OID: "+ ex.getMessage(), ex);
      }
   }
   // Capabilities ----------------------------------------------------

   public static SyslogFileRecord find(long lOid)
      throws SQLException
   {
      // Static lookups without a manager go through the static tranz and turn other exceptions
      // into SQLException.
      try {
          return find(tranz, lOid);
      } catch(Exception ex) {
          if (ex instanceof SQLException) {
              throw (SQLException)ex;
          } else {
              throw new SQLException("Error find OID: "+ex.getMessage(), ex);
          }        
      }
   }
   // Looks up one record by OID, first in the PK cache and then in the database, and returns a
   // clone so callers cannot change a cached instance. Returns null when the query finds no row.
   public static SyslogFileRecord find(TransactionManager tzm, long lOid)
      throws SQLException
   {
      Long l = new Long(lOid);
      SyslogFileRecord tb = null;
      EntityManager em = tzm.getEntityManager();
      Query query = null;    
      try        
      {
         

         // The cache is consulted only when dbEvent is Initialized and the cache is enabled and
         // non-empty; during a reload or after cleanUpCache every lookup goes to the database.
         if(dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize()>0)
         {
            tb = m_lhmPKCache.get(l);
         }
         
         List ls = null;
         if(tb == null)
         {
            // JPQL over the entity field, with a read-only hint so Hibernate does not track the
            // loaded entity for changes.
            query = em.createQuery(" FROM SyslogFileRecord WHERE m_lOid = ? ");          
            query.setParameter(1, lOid);
            query.setHint("org.hibernate.readonly", true);
            ls = query.getResultList();
            if(ls == null){return null;}
            if(ls.size() <=0){return null;}
            // If several rows came back the last one wins; each passes through populateBean so no
            // boxed id or date is left null.
            for(Iterator iterator = ls.iterator();iterator.hasNext();)
            {
               tb = (SyslogFileRecord)iterator.next();
               tb = populateBean(tb);
               // Entities built by JPA carry no injected manager, so one is fetched from
               // GlobalInjectService.
               if(tb.transaction == null)
                  tb.transaction = GlobalInjectService.getService(TransactionManager.class);
            }
         }

      }
      catch (Exception ex) 
      {
         if (ex instanceof SQLException) {
            throw (SQLException)ex;
         } else {
            throw new SQLException("Error findAll: "+ex.getMessage(), ex);
         }        
      }

      
      // trueCopy clones the bean found, whether it came from the cache or the query.
      return tb.trueCopy();
   }
   // These wrappers use the static tranz and differ only in which arguments they leave null; each
   // ends in findAll(tzm, szWhere, oVars, filter).
   public static List findAll()
      throws SQLException
   {
      try {
        return findAll(tranz);
      } catch(Exception ex) {
         if (ex instanceof SQLException) {
            throw (SQLException)ex;
         } else {
            throw new SQLException("Error findAll: "+ex.getMessage(), ex);
         }        
      }
   }
   public static List findAll(TransactionManager tzm)
      throws SQLException
   {
      return findAll(tzm, null, null);
   }
   public static List findAll(
         String szWhere,
         Object oVars
         )
      throws SQLException
   {
      try {
         return findAll(tranz, szWhere, oVars);
      } catch(Exception ex) {
         if (ex instanceof SQLException) {
            throw (SQLException)ex;
         } else {
            throw new SQLException("Error findAll( String , Object ): "+ex.getMessage(), ex);
         }        
      }
   }
   public static List findAll(
         TransactionManager tzm,
         String szWhere,
         Object oVars
         )
      throws SQLException
   {
      return findAll(tzm, szWhere, oVars, null);
   }
   public static List findAll(
         String szWhere,
         Object oVars,
         Filter filter
         )
      throws SQLException
   {
      try {
         return findAll(tranz, szWhere, oVars, filter);
      } catch(Exception ex) {
         if (ex instanceof SQLException) {
            throw (SQLException)ex;
         } else {
            throw new SQLException("Error findAll( String , Object , Filter ): "+ex.getMessage(), ex);
         }        
      }
   }
   
   // Main multi-row lookup. It tries to answer from the caches, queries the database when the
   // cache gives nothing, runs each bean through the optional filter, records the kept OIDs under
   // the query key and returns the kept beans. The EntityManager is cleared afterwards whether or
   // not an exception occurred.
   public static List findAll(
           TransactionManager tzm,
           String szWhere,
           Object oVars,
           Filter filter
           )
        throws SQLException
   {             
     ArrayList al = new ArrayList();       
     Query query = null;
     List<SyslogFileRecord> lsSyslogFileRecord = null;
     List<Long> oidList = null;
     Iterator tmpRs = null;
     SyslogFileRecord obj=null;
     Iterator rs = null;
     boolean incremantalSelect = false;
     boolean ifQueryFromDB = false;

     // The key combines clause, values and filter, so the same clause with other values or another
     // filter has its own cached OID list.
     FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);

     // Only unfiltered and QueryFilter lookups use the cache. Any other filter, such as the
     // DeletionFilter of deleteAll, reads the database, so a delete never works from cached rows.
     if(filter == null || filter instanceof QueryFilter )
     {
        try
        {
           if(dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize()>0)
           {                      
              // getOriginalKey looks for a stored key matching fk; only a stored key not flagged
              // by isMultiFindKeyDirty is used to read OIDs.
              FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
              if(ofk !=null && !ofk.isMultiFindKeyDirty())
              {
                 oidList = m_lhmFindCache.get(ofk);              
                 if(oidList != null && !oidList.isEmpty())
                 {
                    lsSyslogFileRecord = new ArrayList<SyslogFileRecord>();
                    SyslogFileRecord value;
                    // Every listed OID must still be in the PK cache. A single miss clears the
                    // list, so the method falls back to the database rather than returning a
                    // partial result.
                    for(Long item:oidList)
                    {
                       value = m_lhmPKCache.get(item);
                       if(value != null)
                          lsSyslogFileRecord.add(value);
                       else {
                          lsSyslogFileRecord.clear();
                          break;
                       }
                    }
                    Trace.logFine("SyslogFileRecord:findAll from FindKey", " ----Cache Record Size: { " + lsSyslogFileRecord.size() + " }" );
                 }
              }
              //For multiple, check the cache count                    
              else if(m_lhmPKCache.getSize() < 200000)
              {
                 // When the key is unknown or dirty and the PK cache holds fewer than 200000
                 // beans, the PK cache's own query method evaluates the clause in memory; at
                 // 200000 or more the database answers.
                 lsSyslogFileRecord = m_lhmPKCache.query(szWhere, oVars);
                 if(lsSyslogFileRecord != null && !lsSyslogFileRecord.isEmpty())
                    Trace.logFine("SyslogFileRecord:findAll from Cache", " ----Cache Record Size: { " + lsSyslogFileRecord.size() + " }" );
              }
              
           }
        }catch(Exception ex)
        {
           // Cache errors are logged and swallowed; the list stays null or empty, so the database
           // query below runs instead.
           Trace.logError("SyslogFileRecord.find from cache", ex.getMessage(), ex);
        }
        
     }
     // For a DeletionFilter, incremantalSelect is set only when this class's name equals the given
     // class name; when set, the query below is capped at 100 rows.
     if( filter instanceof DeletionFilter)
     {
        String clName = SyslogFileRecord.class.getName();
        if(clName.equals("com.valtarex.dsview.server.model.AuditLogEntry"))
        {
           incremantalSelect = true;           
        }
     }
     

     try 
     {      
                       
        // An empty cache answer is not taken to mean no rows: the database is queried whenever the
        // cache produced nothing.
        if(lsSyslogFileRecord == null || lsSyslogFileRecord.isEmpty())
        {
           EntityManager em = tzm.getEntityManager();
           
           Map tp = null;    
           // A null or blank clause selects every row; otherwise convert renumbers the
           // placeholders and turns null values into is null tests before the clause is appended.
           if(szWhere == null || szWhere.trim().length() == 0 )
           {
              query = em.createQuery("FROM SyslogFileRecord");
           }
           else 
           {
              // convert returns null when oVars is null, and then the clause and values are used
              // unchanged.
              tp = convert(szWhere,oVars);
              if(tp!=null)
              {
                 szWhere = ""+tp.get(0);
                 oVars = tp.get(1);
              }
              
              query = em.createQuery("FROM SyslogFileRecord WHERE "+szWhere);
           }    

           if(query == null){return null;}
  
           // Binding happens after convert, so parameter positions 1, 2 and so on line up with the
           // numbered ?1, ?2 it produced.
           bindVars(query, oVars);   
          
           if(incremantalSelect)
           {
              // With this cap the filter pass sees at most 100 beans per call.
              query.setMaxResults(100);
           }
           
           query.setHint("org.hibernate.readonly", true);
           
           // Records that the beans came from the query, which decides below between populateBean
           // and trueCopy.
           ifQueryFromDB = true;
           lsSyslogFileRecord = query.getResultList();
           if(lsSyslogFileRecord != null)
              Trace.logFine("SyslogFileRecord:findAll from db", " ----DB Record Size: { " + lsSyslogFileRecord.size() + " }" );
        }
             
        oidList = new ArrayList<Long>();

        

     // Although written as nested loops, the labeled while takes one iterator, the do-while drains
     // it and the check after it leaves l1, so each bean is visited once in list order; an empty
     // list skips the loop entirely.
     l1:
        while((rs = lsSyslogFileRecord.iterator()).hasNext())
        {
           
           tmpRs = rs;
           do{
              
              if(tmpRs != null)
              {
                 rs = tmpRs ;
                 tmpRs = null;
              }else if(!rs.hasNext())
              break;
           if(ifQueryFromDB)
           {
              // Query results are normalized with populateBean; beans from the cache are cloned so
              // neither the filter nor the caller gets the cached instance.
              obj = populateBean((SyslogFileRecord)rs.next());
           }else
           {
              obj =((SyslogFileRecord) rs.next()).trueCopy();
           }
              
           if (obj == null)
           {
              // A null bean, for example from a failed clone, is replaced by an instance from
              // GlobalInjectService; otherwise a missing manager is filled the same way as in
              // find.
              obj = GlobalInjectService.getService(SyslogFileRecord.class);
           }            
           else if (obj!= null && obj.transaction==null)
           {
              obj.transaction = GlobalInjectService.getService(TransactionManager.class);
               
           }
           // Without a filter every bean is kept and its OID recorded for the find cache; continue
           // jumps straight to the do-while condition.
           if (filter == null) 
           {
              al.add(obj);
              oidList.add(obj.getOid());
              obj = null;
             
              continue;
           }
           
           // SKIP_CONTINUE and any unknown code land in default and drop the bean. A filter that
           // deletes as it goes, like DeletionFilter, returns SKIP_CONTINUE, so the returned list
           // stays empty.
           int nFilter = filter.filter(obj);
           switch (nFilter)
           {
              case FILTER_KEEP_CONTINUE:
                 al.add(obj);
                 oidList.add(obj.getOid());
                 obj = null;
                 break;
              // KEEP_STOP adds the bean and its OID and then shares the SKIP_STOP handling, which
              // clears incremantalSelect.
              case FILTER_KEEP_STOP:
                 al.add(obj);
                 oidList.add(obj.getOid());
               case FILTER_SKIP_STOP:
                  if(incremantalSelect)
                  {
                     incremantalSelect = false;
                  }
                  break;   
              default:                    
                 break;     
           }
           // Either STOP code leaves both loops at once, and beans after it are not read.
           if (nFilter == FILTER_KEEP_STOP ||
                 nFilter == FILTER_SKIP_STOP)
           {
              break l1;
           }
           }while(rs.hasNext() || tmpRs!=null);
             
           // Reached once the iterator is exhausted, ending the single pass.
           if(!rs.hasNext())
              break l1;
        
        }
        
        // The collected OIDs are stored under the key only for unfiltered or QueryFilter lookups
        // while dbEvent is Initialized. A QueryFilter's list holds only the OIDs it kept, and its
        // equals and hashCode keep those keys apart from unfiltered ones.
        if(dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled())
        {
           if(filter == null || filter instanceof QueryFilter){           
           m_lhmFindCache.put(fk,oidList);
           }
        }
      return al;
    }
     catch (Exception ex)
     {
        // SQL errors and Hibernate stale-state errors mark rollback-only only when tzm.getRefNO()
        // is above zero; at zero the exception is thrown without touching the transaction. Every
        // other exception is wrapped without that mark.
        if(ex instanceof SQLException || ex instanceof StaleObjectStateException)
        {
           if (tzm.getRefNO() > 0) {
              tzm.setRollbackOnly();
           }
           throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
        }
        else
           throw new SQLException("Error findAll( TransactionManager , String, Object , Filter ): "+ex.getMessage(), ex);
           
     }
     finally{
        // clear detaches every entity held by this EntityManager, not only the ones this query
        // loaded.
        tzm.getEntityManager().clear();
     }
 }
   // Finders by raw foreign id pass a single Long; bindVars and convert wrap a lone value into a
   // one-element array, so it fills the single placeholder.
   public static List findAllByDSViewServerId(TransactionManager tzm, long lForeignOid)
      throws SQLException
   {
      return findAll(tzm, WHERE_DSVIEW_SERVER_ID, new Long(lForeignOid));
   }
   public static List findAllByDSViewServerId(long lForeignOid)
      throws SQLException
   {
      return findAll(WHERE_DSVIEW_SERVER_ID, new Long(lForeignOid));
   }
   public static List findAllByDomainId(TransactionManager tzm, long lForeignOid)
      throws SQLException
   {
      return findAll(tzm, WHERE_DOMAIN_ID, new Long(lForeignOid));
   }
   public static List findAllByDomainId(long lForeignOid)
      throws SQLException
   {
      return findAll(WHERE_DOMAIN_ID, new Long(lForeignOid));
   }
   public static List findAllByUserSideUnitId(TransactionManager tzm, long lForeignOid)
      throws SQLException
   {
      return findAll(tzm, WHERE_USER_SIDE_UNIT_ID, new Long(lForeignOid));
   }
   public static List findAllByUserSideUnitId(long lForeignOid)
      throws SQLException
   {
      return findAll(WHERE_USER_SIDE_UNIT_ID, new Long(lForeignOid));
   }
   public static List findAllByTargetSideUnitId(TransactionManager tzm, long lForeignOid)
      throws SQLException
   {
      return findAll(tzm, WHERE_TARGET_SIDE_UNIT_ID, new Long(lForeignOid));
   }
   public static List findAllByTargetSideUnitId(long lForeignOid)
      throws SQLException
   {
      return findAll(WHERE_TARGET_SIDE_UNIT_ID, new Long(lForeignOid));
   }
   public static List findAllByConnectionId(TransactionManager tzm, long lForeignOid)
      throws SQLException
   {
      return findAll(tzm, WHERE_CONNECTION_ID, new Long(lForeignOid));
   }
   public static List findAllByConnectionId(long lForeignOid)
      throws SQLException
   {
      return findAll(WHERE_CONNECTION_ID, new Long(lForeignOid));
   }
   // Finders by related bean pass the bean's OID, or -1 for null, which matches records whose link
   // was never set or was cleared, since those store -1.
   public static List findAllByDSViewServer(
         TransactionManager tzm,
         DSViewServer oDSViewServer
         )
      throws SQLException
   {
      return findAll(tzm, WHERE_DSVIEW_SERVER_ID,
         new Object[]{ new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()) });
   }
   public static List findAllByDSViewServer(DSViewServer oDSViewServer)
      throws SQLException
   {
      return findAll(WHERE_DSVIEW_SERVER_ID,
         new Object[]{ new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()) });
   }
   public static List findAllByDSViewServerAndDomain(
         TransactionManager tzm,
         DSViewServer oDSViewServer,
         Domain oDomain
         )
      throws SQLException
   {
      // Fragments and values must stay in step: after convert this clause reads m_lDSViewServerId
      // = ?1 AND m_lDomainId = ?2, bound to the server OID and then the domain OID.
      return findAll(tzm, WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()) });
   }
   public static List findAllByDSViewServerAndDomain(
         DSViewServer oDSViewServer,
         Domain oDomain
         )
      throws SQLException
   {
      return findAll(WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()) });
   }
   public static List findAllByDSViewServerAndDomainAndUserSideUnit(
         TransactionManager tzm,
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit
         )
      throws SQLException
   {
      return findAll(tzm, WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()) });
   }
   public static List findAllByDSViewServerAndDomainAndUserSideUnit(
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit
         )
      throws SQLException
   {
      return findAll(WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()) });
   }
   public static List findAllByDSViewServerAndDomainAndUserSideUnitAndTargetSideUnit(
         TransactionManager tzm,
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit,
         Unit oTargetSideUnit
         )
      throws SQLException
   {
      return findAll(tzm, WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID+" AND "+WHERE_TARGET_SIDE_UNIT_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()),
         new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()) });
   }
   public static List findAllByDSViewServerAndDomainAndUserSideUnitAndTargetSideUnit(
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit,
         Unit oTargetSideUnit
         )
      throws SQLException
   {
      return findAll(WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID+" AND "+WHERE_TARGET_SIDE_UNIT_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()),
         new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()) });
   }
   public static List findAllByDSViewServerAndDomainAndUserSideUnitAndTargetSideUnitAndConnection(
         TransactionManager tzm,
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit,
         Unit oTargetSideUnit,
         UnitConnection oConnection
         )
      throws SQLException
   {
      return findAll(tzm, WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID+" AND "+WHERE_TARGET_SIDE_UNIT_ID+" AND "+WHERE_CONNECTION_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()),
         new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()),
         new Long(oConnection == null ? -1 : oConnection.getOid()) });
   }
   public static List findAllByDSViewServerAndDomainAndUserSideUnitAndTargetSideUnitAndConnection(
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit,
         Unit oTargetSideUnit,
         UnitConnection oConnection
         )
      throws SQLException
   {
      return findAll(WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID+" AND "+WHERE_TARGET_SIDE_UNIT_ID+" AND "+WHERE_CONNECTION_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()),
         new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()),
         new Long(oConnection == null ? -1 : oConnection.getOid()) });
   }
   public static List findAllByDSViewServerAndDomainAndUserSideUnitAndTargetSideUnitAndConnectionAndFileName(
         TransactionManager tzm,
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit,
         Unit oTargetSideUnit,
         UnitConnection oConnection,
         String szFileName
         )
      throws SQLException
   {
      // A null szFileName turns the last fragment into m_szFileName is null through convert, so no
      // parameter is bound for it and the five ids keep numbers 1 to 5.
      return findAll(tzm, WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID+" AND "+WHERE_TARGET_SIDE_UNIT_ID+" AND "+WHERE_CONNECTION_ID+" AND "+WHERE_FILENAME,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()),
         new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()),
         new Long(oConnection == null ? -1 : oConnection.getOid()),
                  szFileName });
   }
   public static List findAllByDSViewServerAndDomainAndUserSideUnitAndTargetSideUnitAndConnectionAndFileName(
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit,
         Unit oTargetSideUnit,
         UnitConnection oConnection,
         String szFileName
         )
      throws SQLException
   {
      return findAll(WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID+" AND "+WHERE_TARGET_SIDE_UNIT_ID+" AND "+WHERE_CONNECTION_ID+" AND "+WHERE_FILENAME,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()),
         new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()),
         new Long(oConnection == null ? -1 : oConnection.getOid()),
                  szFileName });
   }
   public static List findAllByConnection(
         TransactionManager tzm,
         UnitConnection oConnection
         )
      throws SQLException
   {
      return findAll(tzm, WHERE_CONNECTION_ID,
         new Object[]{ new Long(oConnection == null ? -1 : oConnection.getOid()) });
   }
   public static List findAllByConnection(UnitConnection oConnection)
      throws SQLException
   {
      return findAll(WHERE_CONNECTION_ID,
         new Object[]{ new Long(oConnection == null ? -1 : oConnection.getOid()) });
   }
   public static List findAllByDomain(
         TransactionManager tzm,
         Domain oDomain
         )
      throws SQLException
   {
      return findAll(tzm, WHERE_DOMAIN_ID,
         new Object[]{ new Long(oDomain == null ? -1 : oDomain.getOid()) });
   }
   public static List findAllByDomain(Domain oDomain)
      throws SQLException
   {
      return findAll(WHERE_DOMAIN_ID,
         new Object[]{ new Long(oDomain == null ? -1 : oDomain.getOid()) });
   }
   public static List findAllByTargetSideUnit(
         TransactionManager tzm,
         Unit oTargetSideUnit
         )
      throws SQLException
   {
      return findAll(tzm, WHERE_TARGET_SIDE_UNIT_ID,
         new Object[]{ new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()) });
   }
   public static List findAllByTargetSideUnit(Unit oTargetSideUnit)
      throws SQLException
   {
      return findAll(WHERE_TARGET_SIDE_UNIT_ID,
         new Object[]{ new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()) });
   }
   public static List findAllByUserSideUnit(
         TransactionManager tzm,
         Unit oUserSideUnit
         )
      throws SQLException
   {
      return findAll(tzm, WHERE_USER_SIDE_UNIT_ID,
         new Object[]{ new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()) });
   }
   public static List findAllByUserSideUnit(Unit oUserSideUnit)
      throws SQLException
   {
      return findAll(WHERE_USER_SIDE_UNIT_ID,
         new Object[]{ new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()) });
   }
   // Passes a null clause and values, so it returns the first record found, from the cache or from
   // the unordered query.
   public static SyslogFileRecord find(TransactionManager tzm)
      throws SQLException
   {
      return find(tzm, null, null);
   }
   // Resolves to find(String, Object), so it uses the static tranz.
   public static SyslogFileRecord find()
      throws SQLException
   {
      return find(null, null);
   }
   public static SyslogFileRecord find(
         String szWhere,
         Object oVars
         )
      throws SQLException
   {
      try {
         return find(tranz, szWhere, oVars);
      } catch (Exception ex) {
         if (ex instanceof SQLException) {
            throw (SQLException)ex;
         } else {
            throw new SQLException("Error find( String , Object ): "+ex.getMessage(), ex);
         }
      }
   }
   public static SyslogFileRecord find(
         TransactionManager tzm,
         String szWhere,
         Object oVars
         )
      throws SQLException
   {
      return find(tzm, szWhere, oVars, null);
   }
   public static SyslogFileRecord find(
         String szWhere,
         Object oVars,
         Filter filter
         )
      throws SQLException
   {
      try {
         return find(tranz, szWhere, oVars, filter);
      } catch (Exception ex) {
         if (ex instanceof SQLException) {
            throw (SQLException)ex;
         } else {
            throw new SQLException("Error find( String , Object , Filter ): "+ex.getMessage(), ex);
         }
      }
   }
   // Single-row lookup: the find cache maps the key to one OID and the PK cache supplies the bean;
   // otherwise the database is queried and the first bean the filter keeps is returned as a clone.
   // Null means nothing matched.
   public static SyslogFileRecord find(TransactionManager tzm, String szWhere, Object oVars, Filter filter)
      throws SQLException
   {
      Query query = null;
      List<Long> lsOids = null;
      List<SyslogFileRecord> lsSyslogFileRecord = null;
      // FindKeyType.Single keeps this key apart from the multi-row key that findAll and count
      // build for the same clause and values.
      FindKey fk = new FindKey(szWhere,oVars, filter, FindKey.FindKeyType.Single);

      // Any filter bypasses the cache here, a QueryFilter included, unlike findAll.
      if ( filter == null  )
      {
         if(dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize()>0)
         {
            // Only the first OID of the cached list is used, and an OID of -1 in that position is
            // skipped.
            lsOids = m_lhmFindCache.get(fk);  

            if(lsOids != null && !lsOids.isEmpty())
            {
               Long lOid = lsOids.get(0);
               if(lOid != -1)
               {
                  // If the bean for that OID has left the PK cache, the method goes on to the
                  // database with lsSyslogFileRecord still null.
                  SyslogFileRecord obj = m_lhmPKCache.get(lOid);
                  if(obj != null)
                  {
                     Trace.logFine("SyslogFileRecord:find from FindKey", " ----OID: { " + lOid + " }" );
                     obj = obj.trueCopy();
                     if(obj != null){return obj;}
                  }
               }
                                      
            }else
            {
               // With no cached OIDs, a PK cache holding fewer than 6000 beans is queried in
               // memory; this threshold is far lower than the 200000 used by findAll.
               try
               {
                  if(m_lhmPKCache.getSize() < 6000)
                  {
                     lsSyslogFileRecord = m_lhmPKCache.query(szWhere, oVars);
                     if(lsSyslogFileRecord != null && !lsSyslogFileRecord.isEmpty())
                        Trace.logFine("SyslogFileRecord:find from Cache", " ----Cache Record Size: { " + lsSyslogFileRecord.size() + " }" );
                  }
               }catch(Exception ex)
               {
                  Trace.logError("SyslogFileRecord.find from cache", ex.getMessage(), ex);
               }
            }
         }
      }

      SyslogFileRecord obj = null;
      try
      {        
         // As in findAll, an empty result from the cache leads to a database query.
         if(lsSyslogFileRecord == null || lsSyslogFileRecord.isEmpty())
         {           
            EntityManager em = tzm.getEntityManager();
            
            
            Map tp = null;
            if(szWhere == null || szWhere.trim().length() == 0 )
              query = em.createQuery("FROM SyslogFileRecord");
            else {
              
              tp = convert(szWhere,oVars);
              if(tp!=null)
              {
                 szWhere = ""+tp.get(0);
                 oVars = tp.get(1);
              }
            
              query = em.createQuery("FROM SyslogFileRecord WHERE "+szWhere);
            }
          
            bindVars(query, oVars);
            query.setHint("org.hibernate.readonly", true);
            lsSyslogFileRecord = query.getResultList();
         } 
         
         
         // Only the first bean that passes the filter is needed, so the loop returns from inside.
         for(Iterator iterator = lsSyslogFileRecord.iterator();iterator.hasNext();)
         {
            // populateBean is also applied to beans from the PK cache query, filling null fields
            // in those cached instances before a clone is returned.
            obj = populateBean((SyslogFileRecord)iterator.next());
     
            if (obj == null) 
            {
               obj = GlobalInjectService.getService(SyslogFileRecord.class);
            }           
            else if (obj != null  && obj.transaction == null)
               obj.transaction = GlobalInjectService.getService(TransactionManager.class);
            // SKIP_CONTINUE moves to the next bean, SKIP_STOP ends with null, and either KEEP code
            // returns this bean.
            if (filter != null) 
            {
               int nFilter = filter.filter(obj);
               if (nFilter == FILTER_SKIP_CONTINUE) {
                  continue;
               }
               if (nFilter == FILTER_SKIP_STOP) {
                  return null;
               }
            }

            // The key is cached with a one-element OID list, and only when there is no filter.
            Long lOid = new Long(obj.getOid());
            lsOids = new ArrayList<Long>();
            lsOids.add(lOid);

            if ( dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && filter == null )
            {
               m_lhmFindCache.put(fk, lsOids);
            }

            return obj.trueCopy();
         }
      }
      catch (Exception ex)
      {
         // Here every exception, SQLException included, becomes a new SQLException wrapping it,
         // and no rollback-only mark is set.
         throw new SQLException("Error find( TransactionManager , String , Object , Filter ): "+ex.getMessage(), ex);
      }
      
      // Reached when no row matched or every row was skipped with SKIP_CONTINUE.
      return null;   
   }
   
   // The findBy helpers return one record, the first found, rather than a list; null beans map to
   // -1 exactly as in the findAllBy helpers.
   public static SyslogFileRecord findByDSViewServerId(
         TransactionManager tzm,
         long lForeignOid
         )
      throws SQLException
   {
      return find(tzm, WHERE_DSVIEW_SERVER_ID, new Long(lForeignOid));
   }
   public static SyslogFileRecord findByDSViewServerId(long lForeignOid)
      throws SQLException
   {
      return find(WHERE_DSVIEW_SERVER_ID, new Long(lForeignOid));
   }
   public static SyslogFileRecord findByDomainId(
         TransactionManager tzm,
         long lForeignOid
         )
      throws SQLException
   {
      return find(tzm, WHERE_DOMAIN_ID, new Long(lForeignOid));
   }
   public static SyslogFileRecord findByDomainId(long lForeignOid)
      throws SQLException
   {
      return find(WHERE_DOMAIN_ID, new Long(lForeignOid));
   }
   public static SyslogFileRecord findByUserSideUnitId(
         TransactionManager tzm,
         long lForeignOid
         )
      throws SQLException
   {
      return find(tzm, WHERE_USER_SIDE_UNIT_ID, new Long(lForeignOid));
   }
   public static SyslogFileRecord findByUserSideUnitId(long lForeignOid)
      throws SQLException
   {
      return find(WHERE_USER_SIDE_UNIT_ID, new Long(lForeignOid));
   }
   public static SyslogFileRecord findByTargetSideUnitId(
         TransactionManager tzm,
         long lForeignOid
         )
      throws SQLException
   {
      return find(tzm, WHERE_TARGET_SIDE_UNIT_ID, new Long(lForeignOid));
   }
   public static SyslogFileRecord findByTargetSideUnitId(long lForeignOid)
      throws SQLException
   {
      return find(WHERE_TARGET_SIDE_UNIT_ID, new Long(lForeignOid));
   }
   public static SyslogFileRecord findByConnectionId(
         TransactionManager tzm,
         long lForeignOid
         )
      throws SQLException
   {
      return find(tzm, WHERE_CONNECTION_ID, new Long(lForeignOid));
   }
   public static SyslogFileRecord findByConnectionId(long lForeignOid)
      throws SQLException
   {
      return find(WHERE_CONNECTION_ID, new Long(lForeignOid));
   }
   public static SyslogFileRecord findByDSViewServer(
         TransactionManager tzm,
         DSViewServer oDSViewServer
         )
      throws SQLException
   {
      return find(tzm, WHERE_DSVIEW_SERVER_ID,
         new Object[]{ new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()) });
   }
   public static SyslogFileRecord findByDSViewServer(DSViewServer oDSViewServer)
      throws SQLException
   {
      return find(WHERE_DSVIEW_SERVER_ID,
         new Object[]{ new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()) });
   }
   public static SyslogFileRecord findByDSViewServerAndDomain(
         TransactionManager tzm,
         DSViewServer oDSViewServer,
         Domain oDomain
         )
      throws SQLException
   {
      return find(tzm, WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()) });
   }
   public static SyslogFileRecord findByDSViewServerAndDomain(
         DSViewServer oDSViewServer,
         Domain oDomain
         )
      throws SQLException
   {
      return find(WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()) });
   }
   public static SyslogFileRecord findByDSViewServerAndDomainAndUserSideUnit(
         TransactionManager tzm,
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit
         )
      throws SQLException
   {
      return find(tzm, WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()) });
   }
   public static SyslogFileRecord findByDSViewServerAndDomainAndUserSideUnit(
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit
         )
      throws SQLException
   {
      return find(WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()) });
   }
   public static SyslogFileRecord findByDSViewServerAndDomainAndUserSideUnitAndTargetSideUnit(
         TransactionManager tzm,
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit,
         Unit oTargetSideUnit
         )
      throws SQLException
   {
      return find(tzm, WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID+" AND "+WHERE_TARGET_SIDE_UNIT_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()),
         new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()) });
   }
   public static SyslogFileRecord findByDSViewServerAndDomainAndUserSideUnitAndTargetSideUnit(
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit,
         Unit oTargetSideUnit
         )
      throws SQLException
   {
      return find(WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID+" AND "+WHERE_TARGET_SIDE_UNIT_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()),
         new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()) });
   }
   public static SyslogFileRecord findByDSViewServerAndDomainAndUserSideUnitAndTargetSideUnitAndConnection(
         TransactionManager tzm,
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit,
         Unit oTargetSideUnit,
         UnitConnection oConnection
         )
      throws SQLException
   {
      return find(tzm, WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID+" AND "+WHERE_TARGET_SIDE_UNIT_ID+" AND "+WHERE_CONNECTION_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()),
         new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()),
         new Long(oConnection == null ? -1 : oConnection.getOid()) });
   }
   public static SyslogFileRecord findByDSViewServerAndDomainAndUserSideUnitAndTargetSideUnitAndConnection(
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit,
         Unit oTargetSideUnit,
         UnitConnection oConnection
         )
      throws SQLException
   {
      return find(WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID+" AND "+WHERE_TARGET_SIDE_UNIT_ID+" AND "+WHERE_CONNECTION_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()),
         new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()),
         new Long(oConnection == null ? -1 : oConnection.getOid()) });
   }
   public static SyslogFileRecord findByDSViewServerAndDomainAndUserSideUnitAndTargetSideUnitAndConnectionAndFileName(
         TransactionManager tzm,
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit,
         Unit oTargetSideUnit,
         UnitConnection oConnection,
         String szFileName
         )
      throws SQLException
   {
      return find(tzm, WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID+" AND "+WHERE_TARGET_SIDE_UNIT_ID+" AND "+WHERE_CONNECTION_ID+" AND "+WHERE_FILENAME,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()),
         new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()),
         new Long(oConnection == null ? -1 : oConnection.getOid()),
                  szFileName });
   }
   public static SyslogFileRecord findByDSViewServerAndDomainAndUserSideUnitAndTargetSideUnitAndConnectionAndFileName(
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit,
         Unit oTargetSideUnit,
         UnitConnection oConnection,
         String szFileName
         )
      throws SQLException
   {
      return find(WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID+" AND "+WHERE_TARGET_SIDE_UNIT_ID+" AND "+WHERE_CONNECTION_ID+" AND "+WHERE_FILENAME,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()),
         new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()),
         new Long(oConnection == null ? -1 : oConnection.getOid()),
                  szFileName });
   }
   public static SyslogFileRecord findByConnection(
         TransactionManager tzm,
         UnitConnection oConnection
         )
      throws SQLException
   {
      return find(tzm, WHERE_CONNECTION_ID,
         new Object[]{ new Long(oConnection == null ? -1 : oConnection.getOid()) });
   }
   public static SyslogFileRecord findByConnection(UnitConnection oConnection)
      throws SQLException
   {
      return find(WHERE_CONNECTION_ID,
         new Object[]{ new Long(oConnection == null ? -1 : oConnection.getOid()) });
   }
   public static SyslogFileRecord findByDomain(
         TransactionManager tzm,
         Domain oDomain
         )
      throws SQLException
   {
      return find(tzm, WHERE_DOMAIN_ID,
         new Object[]{ new Long(oDomain == null ? -1 : oDomain.getOid()) });
   }
   public static SyslogFileRecord findByDomain(Domain oDomain)
      throws SQLException
   {
      return find(WHERE_DOMAIN_ID,
         new Object[]{ new Long(oDomain == null ? -1 : oDomain.getOid()) });
   }
   public static SyslogFileRecord findByTargetSideUnit(
         TransactionManager tzm,
         Unit oTargetSideUnit
         )
      throws SQLException
   {
      return find(tzm, WHERE_TARGET_SIDE_UNIT_ID,
         new Object[]{ new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()) });
   }
   public static SyslogFileRecord findByTargetSideUnit(Unit oTargetSideUnit)
      throws SQLException
   {
      return find(WHERE_TARGET_SIDE_UNIT_ID,
         new Object[]{ new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()) });
   }
   public static SyslogFileRecord findByUserSideUnit(
         TransactionManager tzm,
         Unit oUserSideUnit
         )
      throws SQLException
   {
      return find(tzm, WHERE_USER_SIDE_UNIT_ID,
         new Object[]{ new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()) });
   }
   public static SyslogFileRecord findByUserSideUnit(Unit oUserSideUnit)
      throws SQLException
   {
      return find(WHERE_USER_SIDE_UNIT_ID,
         new Object[]{ new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()) });
   }
   // count(tzm) and count() count every row; count() resolves to count(String, Object) and uses
   // tranz.
   public static int count(TransactionManager tzm)
      throws SQLException
   {
      return count(tzm, null, null);
   }
   public static int count()
      throws SQLException
   {
      return count(null, null);
   }
   public static int count(
         String szWhere,
         Object oVars
         )
      throws SQLException
   {
      return count(tranz, szWhere, oVars);
   }
   // Counts matching rows, preferring a cached OID list or an in-memory query over a COUNT(*)
   // query. A non-empty cache answer returns at once, while zero matches in the cache still go to
   // the database.
   public static int count(
         TransactionManager tzm, 
         String szWhere,
         Object oVars
         )
      throws SQLException
   {
      Query query = null;
      List queryResult = null;
      List<Long> oidList = null;
      List<SyslogFileRecord> lsSyslogFileRecord = null;
      
      int recordCount = 0;
      

      // Built from the same arguments and type as findAll's unfiltered key, so the two methods can
      // share cached OID lists for the same clause and values.
      FindKey fk = new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Multiple);
               
      if(dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize()>0)
      {                      
         FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
         // A clean matching key gives the count as the size of its OID list, for example 12 OIDs
         // returns 12, without touching the database.
         if(ofk !=null && !ofk.isMultiFindKeyDirty())
         {
            oidList = m_lhmFindCache.get(ofk);              
            if(oidList != null && !oidList.isEmpty())
            {
               Trace.logFine("SyslogFileRecord:count from FindKey", " ----Cache Record Size: { " + oidList.size() + " }" );
               return oidList.size();
            }
         }
         
         //For count, check the cache count         
         else if(m_lhmPKCache.getSize() < 6000)
         {
            // When the key is unknown or dirty and the PK cache has under 6000 beans, the clause
            // is evaluated in memory and the resulting OIDs are cached under the key before the
            // size is returned.
            try
            {
                lsSyslogFileRecord = m_lhmPKCache.query(szWhere, oVars);
               if(lsSyslogFileRecord != null && !lsSyslogFileRecord.isEmpty())
               {
                  oidList = new ArrayList<Long>(100);
                  for(SyslogFileRecord item:lsSyslogFileRecord)
                  {
                     oidList.add(item.getOid());
                  }
                  m_lhmFindCache.put(fk, oidList);
                  Trace.logFine("SyslogFileRecord:count from Cache", " ----Cache Record Size: { " + oidList.size() + " }" );
                  return lsSyslogFileRecord.size();
               }
            }catch(Exception ex)
            {
               Trace.logError("SyslogFileRecord.:count from cache", ex.getMessage(), ex);
            }
         }
      }
      
      
      try
      {
         
         EntityManager em = tzm.getEntityManager();
         
                
            // The database fallback uses the same clause rewriting and binding as findAll, around
            // a COUNT(*) select.
            Map tp = null;
            if(szWhere == null || szWhere.trim().length() == 0 )
              query = em.createQuery("SELECT COUNT(*) FROM SyslogFileRecord");
            else {
              tp = convert(szWhere,oVars);
              if(tp!=null)
              {
                 szWhere = ""+tp.get(0);
                 oVars = tp.get(1);
              }
              query = em.createQuery("SELECT COUNT(*) FROM SyslogFileRecord WHERE "+szWhere);
            }
            
          bindVars(query, oVars);  
          query.setHint("org.hibernate.readonly", true);
          queryResult = query.getResultList();
          
          if(queryResult != null && !queryResult.isEmpty())
          {
            // The first result is parsed from its string form, so a Long 42 becomes "42" and then
            // 42; an empty result leaves the count at 0.
            recordCount = Integer.parseInt(queryResult.get(0).toString());
          }
      }
      catch (Exception ex)
      {
        // Same error handling as findAll: rollback-only is set only when tzm.getRefNO() is above
        // zero.
        if(ex instanceof SQLException || ex instanceof StaleObjectStateException)
        {
          if (tzm.getRefNO() > 0) {
             tzm.setRollbackOnly();
          }
          throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
        }
        else
          throw new SQLException("Error count( TransactionManager , String , Object ): "+ex.getMessage(), ex);
      }
      return recordCount;
   }
   // The countBy helpers pass the same clauses and values as the matching findAllBy helpers, so
   // their keys are built from the same arguments.
   public static int countByDSViewServerId(
         TransactionManager tzm,
         long lForeignOid
         )
      throws SQLException
   {
      return count(tzm, WHERE_DSVIEW_SERVER_ID, new Long(lForeignOid));
   }
   public static int countByDSViewServerId(long lForeignOid)
      throws SQLException
   {
      return count(WHERE_DSVIEW_SERVER_ID, new Long(lForeignOid));
   }
   public static int countByDomainId(
         TransactionManager tzm,
         long lForeignOid
         )
      throws SQLException
   {
      return count(tzm, WHERE_DOMAIN_ID, new Long(lForeignOid));
   }
   public static int countByDomainId(long lForeignOid)
      throws SQLException
   {
      return count(WHERE_DOMAIN_ID, new Long(lForeignOid));
   }
   public static int countByUserSideUnitId(
         TransactionManager tzm,
         long lForeignOid
         )
      throws SQLException
   {
      return count(tzm, WHERE_USER_SIDE_UNIT_ID, new Long(lForeignOid));
   }
   public static int countByUserSideUnitId(long lForeignOid)
      throws SQLException
   {
      return count(WHERE_USER_SIDE_UNIT_ID, new Long(lForeignOid));
   }
   public static int countByTargetSideUnitId(
         TransactionManager tzm,
         long lForeignOid
         )
      throws SQLException
   {
      return count(tzm, WHERE_TARGET_SIDE_UNIT_ID, new Long(lForeignOid));
   }
   public static int countByTargetSideUnitId(long lForeignOid)
      throws SQLException
   {
      return count(WHERE_TARGET_SIDE_UNIT_ID, new Long(lForeignOid));
   }
   public static int countByConnectionId(
         TransactionManager tzm,
         long lForeignOid
         )
      throws SQLException
   {
      return count(tzm, WHERE_CONNECTION_ID, new Long(lForeignOid));
   }
   public static int countByConnectionId(long lForeignOid)
      throws SQLException
   {
      return count(WHERE_CONNECTION_ID, new Long(lForeignOid));
   }
   public static int countByDSViewServer(
         TransactionManager tzm,
         DSViewServer oDSViewServer
         )
      throws SQLException
   {
      return count(tzm, WHERE_DSVIEW_SERVER_ID,
         new Object[]{ new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()) });
   }
   public static int countByDSViewServer(DSViewServer oDSViewServer)
      throws SQLException
   {
      return count(WHERE_DSVIEW_SERVER_ID,
         new Object[]{ new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()) });
   }
   public static int countByDSViewServerAndDomain(
         TransactionManager tzm,
         DSViewServer oDSViewServer,
         Domain oDomain
         )
      throws SQLException
   {
      return count(tzm, WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()) });
   }
   public static int countByDSViewServerAndDomain(
         DSViewServer oDSViewServer,
         Domain oDomain
         )
      throws SQLException
   {
      return count(WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()) });
   }
   public static int countByDSViewServerAndDomainAndUserSideUnit(
         TransactionManager tzm,
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit
         )
      throws SQLException
   {
      return count(tzm, WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()) });
   }
   public static int countByDSViewServerAndDomainAndUserSideUnit(
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit
         )
      throws SQLException
   {
      return count(WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()) });
   }
   public static int countByDSViewServerAndDomainAndUserSideUnitAndTargetSideUnit(
         TransactionManager tzm,
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit,
         Unit oTargetSideUnit
         )
      throws SQLException
   {
      return count(tzm, WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID+" AND "+WHERE_TARGET_SIDE_UNIT_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()),
         new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()) });
   }
   public static int countByDSViewServerAndDomainAndUserSideUnitAndTargetSideUnit(
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit,
         Unit oTargetSideUnit
         )
      throws SQLException
   {
      return count(WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID+" AND "+WHERE_TARGET_SIDE_UNIT_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()),
         new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()) });
   }
   public static int countByDSViewServerAndDomainAndUserSideUnitAndTargetSideUnitAndConnection(
         TransactionManager tzm,
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit,
         Unit oTargetSideUnit,
         UnitConnection oConnection
         )
      throws SQLException
   {
      return count(tzm, WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID+" AND "+WHERE_TARGET_SIDE_UNIT_ID+" AND "+WHERE_CONNECTION_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()),
         new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()),
         new Long(oConnection == null ? -1 : oConnection.getOid()) });
   }
   public static int countByDSViewServerAndDomainAndUserSideUnitAndTargetSideUnitAndConnection(
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit,
         Unit oTargetSideUnit,
         UnitConnection oConnection
         )
      throws SQLException
   {
      return count(WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID+" AND "+WHERE_TARGET_SIDE_UNIT_ID+" AND "+WHERE_CONNECTION_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()),
         new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()),
         new Long(oConnection == null ? -1 : oConnection.getOid()) });
   }
   public static int countByDSViewServerAndDomainAndUserSideUnitAndTargetSideUnitAndConnectionAndFileName(
         TransactionManager tzm,
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit,
         Unit oTargetSideUnit,
         UnitConnection oConnection,
         String szFileName
         )
      throws SQLException
   {
      return count(tzm, WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID+" AND "+WHERE_TARGET_SIDE_UNIT_ID+" AND "+WHERE_CONNECTION_ID+" AND "+WHERE_FILENAME,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()),
         new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()),
         new Long(oConnection == null ? -1 : oConnection.getOid()),
                  szFileName });
   }
   public static int countByDSViewServerAndDomainAndUserSideUnitAndTargetSideUnitAndConnectionAndFileName(
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit,
         Unit oTargetSideUnit,
         UnitConnection oConnection,
         String szFileName
         )
      throws SQLException
   {
      return count(WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID+" AND "+WHERE_TARGET_SIDE_UNIT_ID+" AND "+WHERE_CONNECTION_ID+" AND "+WHERE_FILENAME,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()),
         new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()),
         new Long(oConnection == null ? -1 : oConnection.getOid()),
                  szFileName });
   }
   public static int countByConnection(
         TransactionManager tzm,
         UnitConnection oConnection
         )
      throws SQLException
   {
      return count(tzm, WHERE_CONNECTION_ID,
         new Object[]{ new Long(oConnection == null ? -1 : oConnection.getOid()) });
   }
   public static int countByConnection(UnitConnection oConnection)
      throws SQLException
   {
      return count(WHERE_CONNECTION_ID,
         new Object[]{ new Long(oConnection == null ? -1 : oConnection.getOid()) });
   }
   public static int countByDomain(
         TransactionManager tzm,
         Domain oDomain
         )
      throws SQLException
   {
      return count(tzm, WHERE_DOMAIN_ID,
         new Object[]{ new Long(oDomain == null ? -1 : oDomain.getOid()) });
   }
   public static int countByDomain(Domain oDomain)
      throws SQLException
   {
      return count(WHERE_DOMAIN_ID,
         new Object[]{ new Long(oDomain == null ? -1 : oDomain.getOid()) });
   }
   public static int countByTargetSideUnit(
         TransactionManager tzm,
         Unit oTargetSideUnit
         )
      throws SQLException
   {
      return count(tzm, WHERE_TARGET_SIDE_UNIT_ID,
         new Object[]{ new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()) });
   }
   public static int countByTargetSideUnit(Unit oTargetSideUnit)
      throws SQLException
   {
      return count(WHERE_TARGET_SIDE_UNIT_ID,
         new Object[]{ new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()) });
   }
   public static int countByUserSideUnit(
         TransactionManager tzm,
         Unit oUserSideUnit
         )
      throws SQLException
   {
      return count(tzm, WHERE_USER_SIDE_UNIT_ID,
         new Object[]{ new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()) });
   }
   public static int countByUserSideUnit(Unit oUserSideUnit)
      throws SQLException
   {
      return count(WHERE_USER_SIDE_UNIT_ID,
         new Object[]{ new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()) });
   }


   /**
    * This method deletes the bean with the specified OID from the
    * database.
    *
    * @param  lOid
    *         the OID of the bean to be deleted.
    * @exception SQLException
    *            if there is an error interacting with the database.
    * @return  the number of rows deleted (0 or 1).
    */
   public static int delete(long lOid)
      throws SQLException
   {
      // Deletes by OID inside begin and end on tranz; non-SQL failures become SQLException after
      // rollback-only is set.
      try 
      {
        tranz.begin();
        return delete(tranz, lOid);
      } catch (Exception ex) {
        tranz.setRollbackOnly();
        if (ex instanceof SQLException) {
            throw (SQLException)ex;
        } else {
            throw new SQLException("Error delete OID: { "+lOid+" } "+ex.getMessage(), ex);
        }                
      }
      finally
      {
        tranz.end();
      }
      
   }
   /**
    * This method deletes the bean with the specified OID from the
    * database.
    *
    * @param  tzm
    *         the transaction manager used for communicating
    *         with the database.
    * @param  lOid
    *         the OID of the bean to be deleted.
    * @exception SQLException
    *            if there is an error interacting with the database.
    * @return  the number of rows deleted (0 or 1).
    */
   public static int delete(TransactionManager tzm, long lOid)
      throws SQLException
   {
        // The bean is loaded first, possibly as a clone from the PK cache, and the instance delete
        // removes its row; a missing record gives 0 instead of an exception.
        SyslogFileRecord dbBean = find(tzm, lOid);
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
    * This method deletes all of the rows matching the specified
    * <i>WHERE</i> clause from the table.
    *
    * @param  szWhere
    *         the <i>WHERE</i> clause to be used in selecting rows to delete
    *         in the database.
    * @param  oVars
    *         an optional set of variables to replace the placeholder
    *         tokens in <code>szWhere</code>.
    * @exception SQLException
    *            if there is an error interacting with the database
    * @return the number of rows deleted
    */
   public static int deleteAll(String szWhere, Object oVars)
      throws SQLException
   {
      try {
         tranz.begin();
         return deleteAll (tranz, szWhere, oVars );
      } catch (Exception ex) {
         tranz.setRollbackOnly();
         if (ex instanceof SQLException) {
            throw (SQLException) ex;
         } else {
            throw new SQLException("Error deleteAll:: " + ex.getMessage(), ex);
         }
      } finally {
         tranz.end();
      }
   }
   /**
    * This method deletes all of the rows matching the specified
    * <i>WHERE</i> clause from the table.
    *
    * @param  tzm
    *         the transaction manager to connect to the database
    * @param  szWhere
    *         the <i>WHERE</i> clause to be used in selecting rows to delete
    *         in the database.
    * @param  oVars
    *         an optional set of variables to replace the placeholder
    *         tokens in <code>szWhere</code>.
    * @exception SQLException
    *            if there is an error interacting with the database
    * @return the number of rows deleted
    */
   public static int deleteAll(TransactionManager tzm, String szWhere, Object oVars)
      throws SQLException
   {
      // Each bean findAll reads is deleted by the filter and counted. Because DeletionFilter is
      // not a QueryFilter, findAll skips the caches and reads the rows from the database.
      DeletionFilter df = new DeletionFilter(tzm);
      // This retries the whole delete-through-filter pass while the thrown SQLException carries
      // state ZZF19 and no transaction is open. Any other state, or success, ends the loop. The
      // count accumulates across retries because the same DeletionFilter is reused.
      while (true)
      {
         try
         {
            // The returned list is ignored; it is empty because the filter answers SKIP_CONTINUE
            // for every bean.
            findAll(tzm, szWhere, oVars, df);
            break;
         }
         catch (SQLException sqle)
         {
            // SQL state ZZF19 makes the deletion run again
            if (!"ZZF19".equals(sqle.getSQLState()) || tzm.getRefNO() > 0) {
               throw sqle;
            }
         }
      }
      // Counts beans handed to delete, including any whose row was already gone and for which
      // delete returned 0.
      return df.getCount();
   }
   /**
    * This method deletes all of the rows from the table.
    *
    * @param  tzm
    *         the transaction manager used for connecting to the
    *         database.
    * @exception SQLException
    *            if there is an error interacting with the database.
    * @return  the number of rows deleted.
    */
   public static int deleteAll(TransactionManager tzm)
      throws SQLException
   {
      // A null clause deletes every row, one bean at a time through findAll and DeletionFilter.
      return deleteAll(tzm, null, null);
   }
   /**
    * This method deletes all of the rows from the table.
    *
    * @exception SQLException
    *            if there is an error interacting with the database.
    * @return  the number of rows deleted.
    */
   public static int deleteAll()
      throws SQLException
   {
      // Resolves to deleteAll(String, Object), so it runs inside begin and end on the static
      // tranz.
      return deleteAll(null, null);
   }
   // The deleteAllBy helpers build the same clauses as the findAllBy helpers; a null related bean
   // deletes records whose link is -1.
   public static int deleteAllByDSViewServerId(
         TransactionManager tzm,
         long lForeignOid
         )
      throws SQLException
   {
      return deleteAll(tzm, WHERE_DSVIEW_SERVER_ID, new Long(lForeignOid));
   }
   public static int deleteAllByDSViewServerId(long lForeignOid)
      throws SQLException
   {
      return deleteAll(WHERE_DSVIEW_SERVER_ID, new Long(lForeignOid));
   }
   public static int deleteAllByDomainId(
         TransactionManager tzm,
         long lForeignOid
         )
      throws SQLException
   {
      return deleteAll(tzm, WHERE_DOMAIN_ID, new Long(lForeignOid));
   }
   public static int deleteAllByDomainId(long lForeignOid)
      throws SQLException
   {
      return deleteAll(WHERE_DOMAIN_ID, new Long(lForeignOid));
   }
   public static int deleteAllByUserSideUnitId(
         TransactionManager tzm,
         long lForeignOid
         )
      throws SQLException
   {
      return deleteAll(tzm, WHERE_USER_SIDE_UNIT_ID, new Long(lForeignOid));
   }
   public static int deleteAllByUserSideUnitId(long lForeignOid)
      throws SQLException
   {
      return deleteAll(WHERE_USER_SIDE_UNIT_ID, new Long(lForeignOid));
   }
   public static int deleteAllByTargetSideUnitId(
         TransactionManager tzm,
         long lForeignOid
         )
      throws SQLException
   {
      return deleteAll(tzm, WHERE_TARGET_SIDE_UNIT_ID, new Long(lForeignOid));
   }
   public static int deleteAllByTargetSideUnitId(long lForeignOid)
      throws SQLException
   {
      return deleteAll(WHERE_TARGET_SIDE_UNIT_ID, new Long(lForeignOid));
   }
   public static int deleteAllByConnectionId(
         TransactionManager tzm,
         long lForeignOid
         )
      throws SQLException
   {
      return deleteAll(tzm, WHERE_CONNECTION_ID, new Long(lForeignOid));
   }
   public static int deleteAllByConnectionId(long lForeignOid)
      throws SQLException
   {
      return deleteAll(WHERE_CONNECTION_ID, new Long(lForeignOid));
   }
   public static int deleteAllByDSViewServer(
         TransactionManager tzm,
         DSViewServer oDSViewServer
         )
      throws SQLException
   {
      return deleteAll(tzm, WHERE_DSVIEW_SERVER_ID,
         new Object[]{ new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()) });
   }
   public static int deleteAllByDSViewServer(DSViewServer oDSViewServer)
      throws SQLException
   {
      return deleteAll(WHERE_DSVIEW_SERVER_ID,
         new Object[]{ new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()) });
   }
   public static int deleteAllByDSViewServerAndDomain(
         TransactionManager tzm,
         DSViewServer oDSViewServer,
         Domain oDomain
         )
      throws SQLException
   {
      return deleteAll(tzm, WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()) });
   }
   public static int deleteAllByDSViewServerAndDomain(
         DSViewServer oDSViewServer,
         Domain oDomain
         )
      throws SQLException
   {
      return deleteAll(WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()) });
   }
   public static int deleteAllByDSViewServerAndDomainAndUserSideUnit(
         TransactionManager tzm,
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit
         )
      throws SQLException
   {
      return deleteAll(tzm, WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()) });
   }
   public static int deleteAllByDSViewServerAndDomainAndUserSideUnit(
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit
         )
      throws SQLException
   {
      return deleteAll(WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()) });
   }
   public static int deleteAllByDSViewServerAndDomainAndUserSideUnitAndTargetSideUnit(
         TransactionManager tzm,
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit,
         Unit oTargetSideUnit
         )
      throws SQLException
   {
      return deleteAll(tzm, WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID+" AND "+WHERE_TARGET_SIDE_UNIT_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()),
         new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()) });
   }
   public static int deleteAllByDSViewServerAndDomainAndUserSideUnitAndTargetSideUnit(
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit,
         Unit oTargetSideUnit
         )
      throws SQLException
   {
      return deleteAll(WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID+" AND "+WHERE_TARGET_SIDE_UNIT_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()),
         new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()) });
   }
   public static int deleteAllByDSViewServerAndDomainAndUserSideUnitAndTargetSideUnitAndConnection(
         TransactionManager tzm,
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit,
         Unit oTargetSideUnit,
         UnitConnection oConnection
         )
      throws SQLException
   {
      return deleteAll(tzm, WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID+" AND "+WHERE_TARGET_SIDE_UNIT_ID+" AND "+WHERE_CONNECTION_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()),
         new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()),
         new Long(oConnection == null ? -1 : oConnection.getOid()) });
   }
   public static int deleteAllByDSViewServerAndDomainAndUserSideUnitAndTargetSideUnitAndConnection(
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit,
         Unit oTargetSideUnit,
         UnitConnection oConnection
         )
      throws SQLException
   {
      return deleteAll(WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID+" AND "+WHERE_TARGET_SIDE_UNIT_ID+" AND "+WHERE_CONNECTION_ID,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()),
         new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()),
         new Long(oConnection == null ? -1 : oConnection.getOid()) });
   }
   public static int deleteAllByDSViewServerAndDomainAndUserSideUnitAndTargetSideUnitAndConnectionAndFileName(
         TransactionManager tzm,
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit,
         Unit oTargetSideUnit,
         UnitConnection oConnection,
         String szFileName
         )
      throws SQLException
   {
      return deleteAll(tzm, WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID+" AND "+WHERE_TARGET_SIDE_UNIT_ID+" AND "+WHERE_CONNECTION_ID+" AND "+WHERE_FILENAME,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()),
         new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()),
         new Long(oConnection == null ? -1 : oConnection.getOid()),
                  szFileName });
   }
   public static int deleteAllByDSViewServerAndDomainAndUserSideUnitAndTargetSideUnitAndConnectionAndFileName(
         DSViewServer oDSViewServer,
         Domain oDomain,
         Unit oUserSideUnit,
         Unit oTargetSideUnit,
         UnitConnection oConnection,
         String szFileName
         )
      throws SQLException
   {
      return deleteAll(WHERE_DSVIEW_SERVER_ID+" AND "+WHERE_DOMAIN_ID+" AND "+WHERE_USER_SIDE_UNIT_ID+" AND "+WHERE_TARGET_SIDE_UNIT_ID+" AND "+WHERE_CONNECTION_ID+" AND "+WHERE_FILENAME,
         new Object[]{
         new Long(oDSViewServer == null ? -1 : oDSViewServer.getOid()),
         new Long(oDomain == null ? -1 : oDomain.getOid()),
         new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()),
         new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()),
         new Long(oConnection == null ? -1 : oConnection.getOid()),
                  szFileName });
   }
   public static int deleteAllByConnection(
         TransactionManager tzm,
         UnitConnection oConnection
         )
      throws SQLException
   {
      return deleteAll(tzm, WHERE_CONNECTION_ID,
         new Object[]{ new Long(oConnection == null ? -1 : oConnection.getOid()) });
   }
   public static int deleteAllByConnection(UnitConnection oConnection)
      throws SQLException
   {
      return deleteAll(WHERE_CONNECTION_ID,
         new Object[]{ new Long(oConnection == null ? -1 : oConnection.getOid()) });
   }
   public static int deleteAllByDomain(
         TransactionManager tzm,
         Domain oDomain
         )
      throws SQLException
   {
      return deleteAll(tzm, WHERE_DOMAIN_ID,
         new Object[]{ new Long(oDomain == null ? -1 : oDomain.getOid()) });
   }
   public static int deleteAllByDomain(Domain oDomain)
      throws SQLException
   {
      return deleteAll(WHERE_DOMAIN_ID,
         new Object[]{ new Long(oDomain == null ? -1 : oDomain.getOid()) });
   }
   public static int deleteAllByTargetSideUnit(
         TransactionManager tzm,
         Unit oTargetSideUnit
         )
      throws SQLException
   {
      return deleteAll(tzm, WHERE_TARGET_SIDE_UNIT_ID,
         new Object[]{ new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()) });
   }
   public static int deleteAllByTargetSideUnit(Unit oTargetSideUnit)
      throws SQLException
   {
      return deleteAll(WHERE_TARGET_SIDE_UNIT_ID,
         new Object[]{ new Long(oTargetSideUnit == null ? -1 : oTargetSideUnit.getOid()) });
   }
   public static int deleteAllByUserSideUnit(
         TransactionManager tzm,
         Unit oUserSideUnit
         )
      throws SQLException
   {
      return deleteAll(tzm, WHERE_USER_SIDE_UNIT_ID,
         new Object[]{ new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()) });
   }
   public static int deleteAllByUserSideUnit(Unit oUserSideUnit)
      throws SQLException
   {
      return deleteAll(WHERE_USER_SIDE_UNIT_ID,
         new Object[]{ new Long(oUserSideUnit == null ? -1 : oUserSideUnit.getOid()) });
   }
   
   // Applies one insert, update or delete event: updates the PK and find caches while dbEvent is
   // PerformReload or Initialized, clears cached relation data on each parent for both the
   // previous and the current foreign ids, and passes the event to registered listeners.
   public static void invalidate(CRUDEventType szEvent, DbBean modelBean)
   {
      // The bean is cast to SyslogFileRecord, and it is this instance, not a copy, that INSERT and
      // UPDATE put into the PK cache.
      SyslogFileRecord mSyslogFileRecordbean = (SyslogFileRecord)modelBean;
      if(mSyslogFileRecordbean.transaction == null)
         mSyslogFileRecordbean.transaction = GlobalInjectService.getService(TransactionManager.class);
      
      SyslogFileRecord cachedBean = m_lhmPKCache.get(mSyslogFileRecordbean.getOid());
      // Cache maintenance depends on the shared dbEvent rather than on a parameter; in any other
      // state it is skipped, but parent invalidation and listener notification below still run.
      switch(dbEvent)
      {
         case PerformReload: 
         case Initialized: 
            if (mSyslogFileRecordbean != null) 
            {
               long lOid = mSyslogFileRecordbean.getOid();
               // Beans without an OID are never cached.
               if(lOid != -1)
               {
                  switch (szEvent){
                  case INSERT :                               
                     // INSERT stores the bean first and then tells the find cache, passing the PK
                     // cache that already holds the new entry.
                     m_lhmPKCache.put(lOid, mSyslogFileRecordbean);
                     m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                     break;
                  case UPDATE :
                     // UPDATE removes and re-adds the entry so the cache holds the new instance
                     // before the find cache is told.
                     m_lhmPKCache.remove(lOid);
                     m_lhmPKCache.put(lOid, mSyslogFileRecordbean);
                     m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                     break;
                  case DELETE :
                     // DELETE notifies the find cache before removing the entry, so the PK cache
                     // passed along still holds the bean at that moment.
                     m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                     m_lhmPKCache.remove(lOid); 
                     break;
                  default :
                     break;
                  }
               }
            }
            break;
            default: break;
         }
      
      long bdOid = 0;
      long bdOldDSViewServerSyslogFilesOid = 0;
      long bdNewDSViewServerSyslogFilesOid = 0;
      long bdOldDomainSyslogFilesOid = 0;
      long bdNewDomainSyslogFilesOid = 0;
      long bdOldUnitConnectionUnitConnectionIdOid = 0;
      long bdNewUnitConnectionUnitConnectionIdOid = 0;
      long bdOldUnitTargetSideUnitIdOid = 0;
      long bdNewUnitTargetSideUnitIdOid = 0;
      long bdOldUnitUserSideUnitIdOid = 0;
      long bdNewUnitUserSideUnitIdOid = 0;

      bdOid = mSyslogFileRecordbean.getOid();
      Long l = new Long(bdOid);
      Trace.logFine("SyslogFileRecord:invalidate",
      "Model Events {" + szEvent.name() +
      "} , OID {" + l +
      "}, Cache Size {" + m_lhmPKCache.getSize() + "}");

      // cachedBean is the bean cached before this event, if any, so when a foreign key changes
      // both the old and the new parent's cache are cleared.
      bdOldDSViewServerSyslogFilesOid = cachedBean == null ? mSyslogFileRecordbean.getDSViewServerId() : cachedBean.getDSViewServerId();
      bdNewDSViewServerSyslogFilesOid = mSyslogFileRecordbean.getDSViewServerId();
      bdOldDomainSyslogFilesOid = cachedBean == null ? mSyslogFileRecordbean.getDomainId() : cachedBean.getDomainId();
      bdNewDomainSyslogFilesOid = mSyslogFileRecordbean.getDomainId();
      bdOldUnitConnectionUnitConnectionIdOid = cachedBean == null ? mSyslogFileRecordbean.getConnectionId() : cachedBean.getConnectionId();
      bdNewUnitConnectionUnitConnectionIdOid = mSyslogFileRecordbean.getConnectionId();
      bdOldUnitTargetSideUnitIdOid = cachedBean == null ? mSyslogFileRecordbean.getUserSideUnitId() : cachedBean.getUserSideUnitId();
      bdNewUnitTargetSideUnitIdOid = mSyslogFileRecordbean.getUserSideUnitId();
      bdOldUnitUserSideUnitIdOid = cachedBean == null ? mSyslogFileRecordbean.getTargetSideUnitId() : cachedBean.getTargetSideUnitId();
      bdNewUnitUserSideUnitIdOid = mSyslogFileRecordbean.getTargetSideUnitId();
      
      // Each parent is invalidated for the old id, and the new parent too when the id changed; for
      // example moving a record from domain 5 to domain 8 clears domain 5 and then domain 8.
      DSViewServer.invalidateCachedRFKSyslogFiles(bdOldDSViewServerSyslogFilesOid);
      if(bdOldDSViewServerSyslogFilesOid != bdNewDSViewServerSyslogFilesOid)
      {
         DSViewServer.invalidateCachedRFKSyslogFiles(bdNewDSViewServerSyslogFilesOid);
      }
      Domain.invalidateCachedRFKSyslogFiles(bdOldDomainSyslogFilesOid);
      if(bdOldDomainSyslogFilesOid != bdNewDomainSyslogFilesOid)
      {
         Domain.invalidateCachedRFKSyslogFiles(bdNewDomainSyslogFilesOid);
      }
      UnitConnection.invalidateCachedRFKUnitConnectionId(bdOldUnitConnectionUnitConnectionIdOid);
      if(bdOldUnitConnectionUnitConnectionIdOid != bdNewUnitConnectionUnitConnectionIdOid)
      {
         UnitConnection.invalidateCachedRFKUnitConnectionId(bdNewUnitConnectionUnitConnectionIdOid);
      }
      Unit.invalidateCachedRFKTargetSideUnitId(bdOldUnitTargetSideUnitIdOid);
      if(bdOldUnitTargetSideUnitIdOid != bdNewUnitTargetSideUnitIdOid)
      {
         Unit.invalidateCachedRFKTargetSideUnitId(bdNewUnitTargetSideUnitIdOid);
      }
      Unit.invalidateCachedRFKUserSideUnitId(bdOldUnitUserSideUnitIdOid);
      if(bdOldUnitUserSideUnitIdOid != bdNewUnitUserSideUnitIdOid)
      {
         Unit.invalidateCachedRFKUserSideUnitId(bdNewUnitUserSideUnitIdOid);
      }
      // Listeners get the class, OID and event name after the caches have been updated.
      ModelEventPropogater.propogate(m_alListeners, SyslogFileRecord.class, bdOid, szEvent.name());

   }
   // Util
   /**
    * This utility method is used for binding anonymous parameters passed
    * in by a method that assumes an anonymous <i>WHERE</i> clause.
    *
    * @param qy the <code>Query</code> to which the parameters will
    *           be applied.
    * @param oVars  the Object(s) to bind to the <code>Query</code>.
    * @exception SQLException if there is an error binding the variables.
    */
   private static void bindVars(Query qy, Object oVars)
      throws SQLException
   {
      // No values means nothing is bound.
      if (oVars == null) {
         return;
      }
      Object[] aoVars;
      // A single value is wrapped so one loop handles both forms; positions start at 1, matching
      // the ?1, ?2 numbering from convert.
      if (oVars instanceof Object[]) {
         aoVars = (Object[])oVars;
      } else {
         aoVars = new Object[]{ oVars };
      }
    for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
         Object object = aoVars[nIdx];
         if (object == null) {
            qy.setParameter(nIdx+1, java.sql.Types.VARCHAR);
         } else if (object instanceof Long) {
            qy.setParameter(nIdx+1, ((Long)object).longValue());
         } else if (object instanceof Integer) {
            qy.setParameter(nIdx+1, ((Integer)object).intValue());
         } else if (object instanceof Float) {
            qy.setParameter(nIdx+1, ((Float)object).floatValue());
         } else if (object instanceof Double) {
            qy.setParameter(nIdx+1, ((Double)object).doubleValue());
         } else if (object instanceof Byte) {
            qy.setParameter(nIdx+1, ((Byte)object).byteValue());
         } else if (object instanceof Short) {
            qy.setParameter(nIdx+1, ((Short)object).shortValue());
         } else if (object instanceof Boolean) {
            // Booleans are bound as BYTE_TRUE (0) or BYTE_FALSE (-1).
            qy.setParameter(nIdx+1,
               (((Boolean)object).booleanValue() ? BYTE_TRUE : BYTE_FALSE));
         } else if (object instanceof BigDecimal) {
            qy.setParameter(nIdx+1, (BigDecimal)object);
         } else if (object instanceof byte[]) {
            qy.setParameter(nIdx+1, (byte[])object);
         } else if (object instanceof Date) {
            // Dates are bound as epoch milliseconds because the date fields are stored as longs.
            qy.setParameter(nIdx+1, ((Date)object).getTime());
         } else if (object instanceof DbBean) {
            // A DbBean binds its OID, so a related bean can be passed directly as the value of a
            // foreign-id fragment.
            qy.setParameter(nIdx+1, ((DbBean)object).getOid());
         } else {
            // Strings and any other type are bound through toString.
            qy.setParameter(nIdx+1, object.toString());
         }
      }
   }
   
   // Rewrites a clause with bare ? placeholders into numbered ones, turns null values into is null
   // tests, and returns a map holding the new clause under key 0 and the remaining values under
   // key 1. For m_lDomainId = ? AND m_lSize > ? with values 7 and 100 it gives m_lDomainId = ?1
   // AND m_lSize > ?2, with extra spacing, and values [7, 100].
   private static Map convert(String sWhere, Object oVars)
   {
      if (oVars == null) {
         return null;
      }
      // Appending / after each ? lets split("/") cut the clause into one segment per placeholder,
      // each ending in its ?; split drops the empty segment after the last one.
      sWhere = sWhere.replace("?", "?/");
      
      Object[] aoVars;
      if (oVars instanceof Object[]) {
         aoVars = (Object[])oVars;
      } else {
         aoVars = new Object[]{ oVars };
      }

      Map tp = new HashMap();
      int j = 0;
      String strWhere = "";
      String str = "  ";
      String lastStr= "";
   
      // If split yields more segments than values, the segment right after the last used
      // placeholder is kept as lastStr and appended at the end; for a = ? AND b > 0 with one
      // value, lastStr is " AND b > 0".
      if(sWhere.split("/").length == aoVars.length)
      {            
      }
      else
      {
         lastStr=sWhere.split("/")[aoVars.length];
      }
   // Segments are emitted in order, one per value, so the clause must have at least as many
   // placeholders as there are values or the split indexing throws.
   for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
         Object object = aoVars[nIdx];
         strWhere = sWhere.split("/")[nIdx];
         
         // A null value replaces = ? in its segment with is null and takes no parameter number.
         // With values null and 7 for m_lDomainId = ? AND m_lSize = ?, the result is m_lDomainId
         // is null AND m_lSize = ?1 bound to 7.
         if (object == null) {
            str+=strWhere.replace("= ?", " is null ");
         } else {
            // A non-null value gets the next number j+1 and is kept under key j, so numbering
            // stays dense after any nulls.
            str=str+strWhere+(j+1)+" ";
            tp.put(j, object);
            j++;
         }
         
      }
      // The kept values are copied back into an array in number order for bindVars.
      aoVars = new Object[tp.size()];
      
      for (int k = 0; k < tp.size(); k++) {         
         aoVars[k] = tp.get(k);
      }
      
      Map returnObj = new HashMap();
      // The keys are the Integers 0 and 1, which callers read back with tp.get(0) and tp.get(1).
      returnObj.put(0, str+lastStr);
      returnObj.put(1, aoVars);
      
      return returnObj;
   }

   // Fills this bean's fields from a row array: index 1 is the OID and indexes 2 to 14 follow the
   // order of the column fields above. Null cells take the same values the constructor uses.
   protected void generateBean(AbstractSyslogFileRecord objBean, Object[] row) throws SQLException
   {
	  m_lOid = Long.parseLong(row[1].toString());
      m_lDSViewServerId = (null == row[2] ? -1 : Long.parseLong(row[2].toString()));
      m_lDomainId = (null == row[3] ? -1 : Long.parseLong(row[3].toString()));
      m_lUserSideUnitId = (null == row[4] ? -1 : Long.parseLong(row[4].toString()));
      m_lTargetSideUnitId = (null == row[5] ? -1 : Long.parseLong(row[5].toString()));
      m_lConnectionId = (null == row[6] ? -1 : Long.parseLong(row[6].toString()));
      m_nType = (null == row[7] ? -1 : Integer.parseInt(row[7].toString()));
      m_lSize = (null == row[8] ? -1 : Long.parseLong(row[8].toString()));
      // Version and both date-times use Long.MIN_VALUE for a null cell, so their getters return
      // null.
      m_lVersion = (null == row[9] ? Long.MIN_VALUE : Long.parseLong(row[9].toString()));
      m_szFileName = (null == row[10] ? null : row[10].toString());
      m_szUnitName = (null == row[11] ? null : row[11].toString());
      m_szHashCode = (null == row[12] ? null : row[12].toString());
      m_lCreateDateTime = (null == row[13] ? Long.MIN_VALUE : Long.parseLong(row[13].toString()));
      m_lModifiedDateTime = (null == row[14] ? Long.MIN_VALUE : Long.parseLong(row[14].toString()));
   }
   // Persistence may load null into the boxed fields. This turns those into -1 or Long.MIN_VALUE
   // so the primitive getters do not fail on unboxing. Strings are left null.
   protected static SyslogFileRecord populateBean(SyslogFileRecord tb)
   {
      Field fieldBeanProperty = null;
      if( null == tb )
      {
         return null;
      }

      try {
    	  
         // Reflection reaches each boxed field by name on AbstractSyslogFileRecord, where the
         // fields are declared, so it also works on SyslogFileRecord instances; a field renamed
         // without updating these strings lands in the NoSuchFieldException handler.
         fieldBeanProperty = AbstractSyslogFileRecord.class.getDeclaredField("m_lDSViewServerId");
         fieldBeanProperty.setAccessible(true);
         if ( null == fieldBeanProperty.get(tb) ){
              Long l = -1L;
              fieldBeanProperty.set(tb, l);
          }
         
         fieldBeanProperty = AbstractSyslogFileRecord.class.getDeclaredField("m_lDomainId");
         fieldBeanProperty.setAccessible(true);
         if ( null == fieldBeanProperty.get(tb) ){
              Long l = -1L;
              fieldBeanProperty.set(tb, l);
          }
         
         fieldBeanProperty = AbstractSyslogFileRecord.class.getDeclaredField("m_lUserSideUnitId");
         fieldBeanProperty.setAccessible(true);
         if ( null == fieldBeanProperty.get(tb) ){
              Long l = -1L;
              fieldBeanProperty.set(tb, l);
          }
         
         fieldBeanProperty = AbstractSyslogFileRecord.class.getDeclaredField("m_lTargetSideUnitId");
         fieldBeanProperty.setAccessible(true);
         if ( null == fieldBeanProperty.get(tb) ){
              Long l = -1L;
              fieldBeanProperty.set(tb, l);
          }
         
         fieldBeanProperty = AbstractSyslogFileRecord.class.getDeclaredField("m_lConnectionId");
         fieldBeanProperty.setAccessible(true);
         if ( null == fieldBeanProperty.get(tb) ){
              Long l = -1L;
              fieldBeanProperty.set(tb, l);
          }
         
         fieldBeanProperty = AbstractSyslogFileRecord.class.getDeclaredField("m_nType");
         fieldBeanProperty.setAccessible(true);
         if ( null == fieldBeanProperty.get(tb) ){
             Integer i = -1;
              fieldBeanProperty.set(tb, i);
          }
         
         fieldBeanProperty = AbstractSyslogFileRecord.class.getDeclaredField("m_lSize");
         fieldBeanProperty.setAccessible(true);
         if ( null == fieldBeanProperty.get(tb) ){
              Long l = -1L;
              fieldBeanProperty.set(tb, l);
          }
         
         // A null version becomes Long.MIN_VALUE, so getVersion on such a bean returns null.
         fieldBeanProperty = AbstractSyslogFileRecord.class.getDeclaredField("m_lVersion");
         fieldBeanProperty.setAccessible(true);
         if ( null == fieldBeanProperty.get(tb) ){
             Long date = Long.MIN_VALUE;
              fieldBeanProperty.set(tb, date);
          }
         
         fieldBeanProperty = AbstractSyslogFileRecord.class.getDeclaredField("m_szFileName");
         fieldBeanProperty.setAccessible(true);
         if ( null == fieldBeanProperty.get(tb) ){
             String s = null;
              fieldBeanProperty.set(tb, s);
          }
         
         fieldBeanProperty = AbstractSyslogFileRecord.class.getDeclaredField("m_szUnitName");
         fieldBeanProperty.setAccessible(true);
         if ( null == fieldBeanProperty.get(tb) ){
             String s = null;
              fieldBeanProperty.set(tb, s);
          }
         
         fieldBeanProperty = AbstractSyslogFileRecord.class.getDeclaredField("m_szHashCode");
         fieldBeanProperty.setAccessible(true);
         if ( null == fieldBeanProperty.get(tb) ){
             String s = null;
              fieldBeanProperty.set(tb, s);
          }
         
         fieldBeanProperty = AbstractSyslogFileRecord.class.getDeclaredField("m_lCreateDateTime");
         fieldBeanProperty.setAccessible(true);
         if ( null == fieldBeanProperty.get(tb) ){
             Long date = null;
            date = Long.MIN_VALUE;
              fieldBeanProperty.set(tb, date);
          }
         
         fieldBeanProperty = AbstractSyslogFileRecord.class.getDeclaredField("m_lModifiedDateTime");
         fieldBeanProperty.setAccessible(true);
         if ( null == fieldBeanProperty.get(tb) ){
             Long date = null;
            date = Long.MIN_VALUE;
              fieldBeanProperty.set(tb, date);
          }
         
         
    }
         catch (NoSuchFieldException nsfe)
         {
                 // Either error is logged and the bean is still returned; fields handled before
                 // the failing one keep their new values and later ones may still be null.
                 Trace.logError("SyslogFileRecord.populateBean", "Field name invalid, " + nsfe.getMessage(), nsfe );
         }
         catch (IllegalAccessException iae)
         {
                 Trace.logError("SyslogFileRecord.populateBean", "Access issue, " + iae.getMessage(), iae);
         }

    
     return tb;  
  }
  // Returns a clone of this bean, or null if cloning is refused; find, findAll and copy rely on it
  // to hand out copies instead of cached instances.
  public SyslogFileRecord trueCopy()
  {         
       try
       {   
            AbstractSyslogFileRecord dbBean = (AbstractSyslogFileRecord)clone();                        
            return (SyslogFileRecord)dbBean;          
       } 
       catch (CloneNotSupportedException cnse)
       {           
          return null;
       }             
  }
  // Null and already-registered listeners are ignored; contains uses equals, so two equal
  // listeners register once.
  public static void addModelListener(ModelListener ml)
    {
        synchronized (m_alListeners) {
            if (ml != null && !m_alListeners.contains(ml)) {
                m_alListeners.add(ml);
            }
        }
    }
    public static void removeModelListener(ModelListener ml)
    {
        synchronized (m_alListeners) {
            m_alListeners.remove(ml);
        }
    }
   // Overloaded Object Methods ---------------------------------------
   public String toString()
   {
      // Shows only the entity name and OID, for example SyslogFileRecord[42], or
      // SyslogFileRecord[-1] for an unsaved bean.
      return "" + "SyslogFileRecord"+ "["+m_lOid+"]";
   }
   // Saved beans hash by their OID truncated to int, so OID 4294967297 hashes to 1; unsaved beans
   // use identity hashing, in line with equals.
   public int hashCode()
   {
      if (m_lOid == -1) {
         return super.hashCode();
      }
      return (int)m_lOid;
   }
   // Two beans are equal only when both are saved with the same OID. Unsaved beans equal only
   // themselves.
   public boolean equals(Object object)
   {
      if (object == null || object instanceof AbstractSyslogFileRecord == false) {
         return false;
      }
      long lOid = ((AbstractSyslogFileRecord)object).m_lOid;
      return object == this || (lOid == m_lOid && lOid != -1);
   }
  
   // Filter Interface
   public static interface Filter extends BaseFilter
   {       
      /**
       * Implementations inspect each bean found and return one of the FILTER_ codes; a
       * SQLException thrown here propagates out of the finder.
       */
      public int filter(SyslogFileRecord dbBean)
         throws SQLException;
   }
   
   // Base for filters that carry paging values; being a QueryFilter lets findAll read and fill the
   // caches with the filter as part of the key.
   public static abstract class QueryFilter implements Filter 
   {

         /**
          * Paging values that take part in equals and hashCode, so filters with different paging
          * get different cache keys.
          */
         private int firstResult;
         private int maxResult;
      
       
         /**
          * The hash combines the filter class and its paging values with the current thread's user.
          * QueryFilters compare equal only when all of these match, and that equality feeds the
          * find-cache keys.
          */
         public int hashCode() {
            // For firstResult 2 and maxResult 10 the paging part adds 31*2 + 961*10 = 9672 to the
            // class-name and user hashes.
            return getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;             
         }
         public boolean equals(Object obj) 
         {
            // Requires the same class and an equal hash, then checks the paging values again
            // directly; the thread user is compared only through the hash.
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
   
            
   // Inner Classes ---------------------------------------------------
   private static class DeletionFilter implements Filter
   {
      /**
       * Holds the manager its deletes run on and the number of beans it has passed to delete.
       */
      private TransactionManager m_conn;
      private int m_nCnt;
      private DeletionFilter(TransactionManager conn)
      {
         m_conn = conn;
      }
      public int filter(SyslogFileRecord bean)
         throws SQLException
      {
         // Each bean is deleted on the stored manager and then counted, whether delete returned 1
         // or 0.
         bean.delete(m_conn);
         m_nCnt++;
         return FILTER_SKIP_CONTINUE;
      }
      public int getCount()
      {
         return m_nCnt;
      }
   }
   


   // Rebuilds the PK cache from the database. PerformReload feeds each row through invalidate as
   // an INSERT, whose cache updates depend on the shared dbEvent rather than on this parameter,
   // and which also notifies parents and listeners; PerformInitialize stores the whole list in one
   // putValues call; other events leave the cache as clear left it.
   public static void loadData(DBEventType event) {
      
      try {
         m_lhmPKCache.clear();

         int resultSize = 0;
         // Runs right after clear, so findAll's check for a non-empty PK cache steers it to the
         // table.
         List<SyslogFileRecord> listElement = findAll();



         if (listElement != null && listElement.isEmpty() == false) {

            // retrieve the cache size for stats
            resultSize = listElement.size();

            // Perform either Incremental or Snapshot
            switch (event) {
            case PerformReload:
               // Perform Incremental
               for (SyslogFileRecord item : listElement) {
                  try {
                     invalidate(CRUDEventType.INSERT,item);
                  } catch (Exception ex) {
                     Trace.logError("SyslogFileRecord.loadData", "Invalidate Element", ex);
                  }
               }
               break;
            case PerformInitialize:
               // Perform Snapshot 
               m_lhmPKCache.putValues(listElement);
               break;
            default:
               break;
            }
         }

         Trace.logInfo("SyslogFileRecord.loadData", "Records in DB { " + resultSize + " }, Records in cache { " +
               m_lhmPKCache.getSize() + " }");

      } catch (SQLException e) {
         // A database failure is logged and not rethrown, leaving the PK cache as clear left it.
         Trace.logError("SyslogFileRecord", "Can not load data! " + e );
      }
   }
 
   // Empties both caches; finders then go to the database, because their cache checks need a
   // non-empty PK cache.
   public static void cleanUpCache()
   {
      m_lhmPKCache.clear();
      m_lhmFindCache.clear();
   }
  
   // Reports the abstract class rather than SyslogFileRecord.
   public Class<? extends DbBean> getDomainClass()
   {            
      return AbstractSyslogFileRecord.class;
   }
   
   // Returns the static tranz, not this bean's own transaction field.
   public TransactionManager getTransaction()
   {
      return tranz;
   }
   
   // Records the event in the shared dbEvent that every cache check reads, and turns both caches
   // off for the Pre events and on for Initialized and the Post events. Finder reads also require
   // dbEvent to be Initialized, so after a Post event the caches are enabled but finders still
   // bypass them until Initialized is fired.
   public static void fireDBChangeEvent(DBEventType eventName)
   {
      dbEvent = eventName;
      switch(dbEvent) {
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
      default: break;
      }    
   }
   
   // Looks in the PK cache directly, without the dbEvent and non-empty checks the finders apply.
   public static boolean isSyslogFileRecordInCache(long lOid)
   {
      return (m_lhmPKCache.get(lOid) != null);
   }
   
   // Reports only the enabled flag; whether the finders use the cache also depends on dbEvent.
   public static boolean isPKCacheEnabled()
   {
      return !m_lhmPKCache.isDisabled();
   }
   
}
