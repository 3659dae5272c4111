/*
 * Maps rows of the Files table to FileRecord beans through JPA and keeps two shared static caches
 * in front of the database: m_lhmPKCache holds beans by oid and m_lhmFindCache holds lists of oids
 * keyed by FindKey. The find, findAll and count families try those caches first, but only while
 * dbEvent is Initialized and the PK cache is enabled and non-empty; otherwise they build a JPQL
 * query whose placeholders are renumbered by convert and filled by bindVars. save and delete run
 * between begin and end on a TransactionManager and mark it rollback-only when they fail.
 * invalidate, fed with INSERT, UPDATE and DELETE events, keeps both caches in step, clears the
 * cached child lists of the owning Domain and DSViewServer, and notifies registered listeners.
 * fireDBChangeEvent and loadData switch the caches off, on and refill them around bulk database
 * changes.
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
 * Abstract JPA entity for the Files table; subclasses are told apart by the string in the
 * entitytype discriminator column, at most 20 characters, and rows written for this class carry
 * "AbstractFileRecord". ModelBeanJPAListener is registered as the JPA entity listener for every
 * subclass.
 */
@Entity
@EntityListeners(ModelBeanJPAListener.class)
@Table(name = "AVOCENTDATABASE.Files")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue("AbstractFileRecord")
public abstract class AbstractFileRecord extends BaseModelBean {

    /**
     * Shared manager used by every static overload that takes no TransactionManager, such as
     * find(long), findAll(), count(String, Object) and delete(long); it is also what
     * getTransaction returns.
     */
    @Inject
    protected static TransactionManager tranz;

    @Inject
    @Transient
    protected TransactionManager transaction;

    /**
     * Marks a bean that has no database row yet. The value -1 matches the generator's
     * unsaved-value, so save persists such a bean as a new row, delete(tzm) refuses it, and equals
     * never treats two such beans as the same row.
     */
    public static final long OID_NULL = -1L;

    /**
     * Boolean query parameters are bound as these bytes by bindVars: true as 0x00 and false as
     * 0xff.
     */
    private static final byte BYTE_TRUE = (byte) 0x00;
    private static final byte BYTE_FALSE = (byte) 0xff;

    /**
     * Listeners that receive the event name and oid from every invalidate call; access in add and
     * remove is synchronized on the list itself.
     */
    private static final ArrayList<ModelListener> m_alListeners;

    static {
        // Registers this class with the global ModelEventManager while the class is being loaded,
        // before any instance exists; the listener list is created in the same block, so it is
        // ready before any static method can add to it.
        ModelEventManager.getInstance().addModelListener(AbstractFileRecord.class);
        m_alListeners = new ArrayList<ModelListener>();
    }

    /**
     * Assigned once in the second static block below, from a reflection scan of FileRecord's
     * declared fields.
     */
    private static final boolean POOL_BEANS;

    /**
     * Checked both by setName and again by save(tzm); a name of 65 characters is rejected with
     * IllegalArgumentException, 64 is accepted.
     */
    public static final int MAX_LENGTH_NAME = 64;

    public static final int MAX_LENGTH_VERSION = 32;

    public static final int MAX_LENGTH_COUNTRY = 2;

    public static final int MAX_LENGTH_LANGUAGE = 3;

    public static final int MAX_LENGTH_UNITNAME = 64;

    /**
     * Upper limit in bytes on m_abyData, checked by setData and save(tzm); an array of 16385 bytes
     * is rejected.
     */
    public static final int MAX_LENGTH_DATA = 16384;

    public static final String SQL_LASTMODIFIED = "m_lLastModified";

    public static final String SQL_OID = "oid";

    public static final String SQL_OWNERID = "m_lOwnerId";

    public static final String SQL_TYPE = "m_nType";

    public static final String SQL_SIZE = "m_nSize";

    public static final String SQL_NAME = "m_szName";

    public static final String SQL_DSVIEWSERVERID = "m_lDSViewServerId";

    public static final String SQL_FLASHTYPE = "m_nFlashType";

    public static final String SQL_VERSION = "m_szVersion";

    public static final String SQL_COUNTRY = "m_szCountry";

    public static final String SQL_LANGUAGE = "m_szLanguage";

    public static final String SQL_CREATEDATETIME = "m_lCreateDateTime";

    public static final String SQL_PRODUCTCODE = "m_nProductCode";

    public static final String SQL_OEMCODE = "m_nOemCode";

    public static final String SQL_UNITID = "m_lUnitId";

    public static final String SQL_UNITNAME = "m_szUnitName";

    public static final String SQL_DATA = "m_abyData";

    /**
     * Each WHERE_ fragment names a bean field and has exactly one "?" placeholder. They can be
     * joined with " AND ", as the findAllByTypeAndOwner style methods do, as long as the values
     * are passed in an array in the same order as the placeholders; convert then rewrites "?" into
     * "?1", "?2" and so on.
     */
    public static final String WHERE_LASTMODIFIED_AFTER = "m_lLastModified > ?";

    public static final String WHERE_LASTMODIFIED_BEFORE = "m_lLastModified < ?";

    public static final String WHERE_LASTMODIFIED = "m_lLastModified = ?";

    public static final String WHERE_OID = "m_lOid = ?";

    public static final String WHERE_OWNER_ID = "m_lOwnerId = ?";

    public static final String WHERE_TYPE_LESS_THAN = "m_nType < ?";

    public static final String WHERE_TYPE_GREATER_THAN = "m_nType > ?";

    public static final String WHERE_TYPE = "m_nType = ?";

    public static final String WHERE_SIZE_LESS_THAN = "m_nSize < ?";

    public static final String WHERE_SIZE_GREATER_THAN = "m_nSize > ?";

    public static final String WHERE_SIZE = "m_nSize = ?";

    public static final String WHERE_NAME_BEFORE = "m_szName < ?";

    public static final String WHERE_NAME_AFTER = "m_szName > ?";

    public static final String WHERE_NAME_CASEINSENSITIVE = "m_szName = ?";

    public static final String WHERE_NAME = "m_szName = ?";

    public static final String WHERE_DSVIEW_SERVER_ID = "m_lDSViewServerId = ?";

    public static final String WHERE_FLASH_TYPE_LESS_THAN = "m_nFlashType < ?";

    public static final String WHERE_FLASHTYPE_GREATER_THAN = "m_nFlashType > ?";

    public static final String WHERE_FLASHTYPE = "m_nFlashType = ?";

    public static final String WHERE_VERSION_BEFORE = "m_szVersion < ?";

    public static final String WHERE_VERSION_AFTER = "m_szVersion > ?";

    public static final String WHERE_VERSION_CASEINSENSITIVE = "m_szVersion = ?";

    public static final String WHERE_VERSION = "m_szVersion = ?";

    public static final String WHERE_COUNTRY_BEFORE = "m_szCountry < ?";

    public static final String WHERE_COUNTRY_AFTER = "m_szCountry > ?";

    public static final String WHERE_COUNTRY_CASEINSENSITIVE = "m_szCountry = ?";

    public static final String WHERE_COUNTRY = "m_szCountry = ?";

    public static final String WHERE_LANGUAGE_BEFORE = "m_szLanguage < ?";

    public static final String WHERE_LANGUAGE_AFTER = "m_szLanguage > ?";

    public static final String WHERE_LANGUAGE_CASEINSENSITIVE = "m_szLanguage = ?";

    public static final String WHERE_LANGUAGE = "m_szLanguage = ?";

    public static final String WHERE_CREATE_DATE_TIME_BEFORE = "m_lCreateDateTime < ?";

    public static final String WHERE_CREATEDATETIME_AFTER = "m_lCreateDateTime > ?";

    public static final String WHERE_CREATEDATETIME = "m_lCreateDateTime = ?";

    public static final String WHERE_PRODUCT_CODE_LESS_THAN = "m_nProductCode < ?";

    public static final String WHERE_PRODUCTCODE_GREATER_THAN = "m_nProductCode > ?";

    public static final String WHERE_PRODUCTCODE = "m_nProductCode = ?";

    public static final String WHERE_OEM_CODE_LESS_THAN = "m_nOemCode < ?";

    public static final String WHERE_OEMCODE_GREATER_THAN = "m_nOemCode > ?";

    public static final String WHERE_OEMCODE = "m_nOemCode = ?";

    public static final String WHERE_UNIT_ID = "m_lUnitId = ?";

    public static final String WHERE_UNIT_NAME_BEFORE = "m_szUnitName < ?";

    public static final String WHERE_UNITNAME_AFTER = "m_szUnitName > ?";

    public static final String WHERE_UNITNAME_CASEINSENSITIVE = "m_szUnitName = ?";

    public static final String WHERE_UNITNAME = "m_szUnitName = ?";

    public static final String WHERE_DATA = "m_abyData = ?";

    static {
        // POOL_BEANS ends up true only when every field FileRecord itself declares is static; a
        // FileRecord that declares no fields at all also yields true, and a single instance field
        // makes it false.
        boolean bPool = true;

        Field[] f = FileRecord.class.getDeclaredFields();

        for (int x = 0; x < f.length; x++)
            if (!Modifier.isStatic(f[x].getModifiers())) bPool = false;

        POOL_BEANS = bPool;
    }

    /**
     * The oid comes from the named sequence through the custom generator; the unsaved-value of -1
     * equals OID_NULL, so a bean whose m_lOid is still -1 gets a new oid from em.persist in
     * save(tzm).
     */
    @Id
    @GeneratedValue(generator = "dsviewSequenceGenerator")
    @GenericGenerator(name = "dsviewSequenceGenerator", strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator", parameters = {
            @Parameter(name = "sequence", value = "AVOCENTDATABASE.oid_seq"),
            @Parameter(name = "unsaved-value", value = "-1") })
    @Column(name = "oid")
    protected long m_lOid = OID_NULL;

    /**
     * Set to the construction time, and reset to the current time only on the update path of
     * save(tzm); an inserted row keeps the time the bean was created.
     */
    @Column(name = "timestamp")
    protected long m_lLastModified = System.currentTimeMillis();

    /**
     * Starts at -1, which save(tzm) rejects, so an owner must be set through setOwnerId or
     * setDomain before the first save.
     */
    @Column(name = "owner_id")
    protected Long m_lOwnerId = -1L;

    /**
     * The numeric columns use wrapper types because the database may return null for them; the
     * getters unbox with intValue or longValue, which is why populateBean and generateBean replace
     * null with -1 before a bean is used.
     */
    @Column(name = "type")
    protected Integer m_nType = -1;

    @Column(name = "size")
    protected Integer m_nSize = -1;

    @Column(name = "name")
    protected String m_szName = null;

    @Column(name = "DSView_server_id")
    protected Long m_lDSViewServerId = -1L;

    @Column(name = "flash_type")
    protected Integer m_nFlashType = -1;

    @Column(name = "version")
    protected String m_szVersion = null;

    @Column(name = "country")
    protected String m_szCountry = null;

    @Column(name = "language")
    protected String m_szLanguage = null;

    /**
     * Long.MIN_VALUE stands for "no create date"; getCreateDateTime turns it back into null and
     * setCreateDateTime(null) stores it.
     */
    @Column(name = "create_date_time")
    protected Long m_lCreateDateTime = Long.MIN_VALUE;

    @Column(name = "product_code")
    protected Integer m_nProductCode = -1;

    @Column(name = "oem_code")
    protected Integer m_nOemCode = -1;

    @Column(name = "unit_id")
    protected Long m_lUnitId = -1L;

    @Column(name = "unit_name")
    protected String m_szUnitName = null;

    /**
     * Optional payload of at most MAX_LENGTH_DATA bytes; trueCopy gives each copy its own array,
     * so changing the bytes of a copy does not change the cached bean.
     */
    @Column(name = "data")
    protected byte[] m_abyData = null;

    public long getOid() {
        return m_lOid;
    }

    public void setOid(long lOid) {
        m_lOid = lOid;
    }

    /**
     * A new Date is built from the stored millisecond value on each call, so changing the returned
     * Date does not change the bean.
     */
    public Date getLastModified() {
        return new Date(m_lLastModified);
    }

    public long getOwnerId() {
        // Unboxes m_lOwnerId; this relies on the field never being null, which populateBean and
        // generateBean arrange for beans read from the database.
        return m_lOwnerId.longValue();
    }

    public void setOwnerId(long lOwnerId) {
        // Rejects only -1; any other value is stored without checking that such a Domain exists,
        // unlike setDomain.
        if (lOwnerId == OID_NULL) throw new IllegalArgumentException("OwnerId cannot be OID_NULL.");
        m_lOwnerId = lOwnerId;
    }

    public int getType() {
        return m_nType.intValue();
    }

    public void setType(int nType) {
        m_nType = nType;
    }

    public int getSize() {
        return m_nSize.intValue();
    }

    public void setSize(int nSize) {
        m_nSize = nSize;
    }

    public String getName() {
        return m_szName;
    }

    public void setName(String szName) {
        // Name is the only required text field: null is rejected here and again in save(tzm), and
        // the length limit is MAX_LENGTH_NAME characters.
        if (szName == null) throw new IllegalArgumentException("Name cannot be null.");
        if (szName != null && szName.length() > MAX_LENGTH_NAME)
            throw new IllegalArgumentException("Name too long. May only be " + MAX_LENGTH_NAME + " characters long.");

        m_szName = szName;
    }

    public long getDSViewServerId() {
        return m_lDSViewServerId.longValue();
    }

    public void setDSViewServerId(long lDSViewServerId) {
        m_lDSViewServerId = lDSViewServerId;
    }

    public int getFlashType() {
        return m_nFlashType.intValue();
    }

    public void setFlashType(int nFlashType) {
        m_nFlashType = nFlashType;
    }

    public String getVersion() {
        return m_szVersion;
    }

    public void setVersion(String szVersion) {
        // Null is allowed; only a non-null value longer than MAX_LENGTH_VERSION characters is
        // rejected. save(tzm) also calls this setter on its update path with the version read from
        // the table.
        if (szVersion != null && szVersion.length() > MAX_LENGTH_VERSION)
            throw new IllegalArgumentException("Version too long. May only be " + MAX_LENGTH_VERSION + " characters long.");

        m_szVersion = szVersion;
    }

    public String getCountry() {
        return m_szCountry;
    }

    public void setCountry(String szCountry) {
        if (szCountry != null && szCountry.length() > MAX_LENGTH_COUNTRY)
            throw new IllegalArgumentException("Country too long. May only be " + MAX_LENGTH_COUNTRY + " characters long.");

        m_szCountry = szCountry;
    }

    public String getLanguage() {
        return m_szLanguage;
    }

    public void setLanguage(String szLanguage) {
        if (szLanguage != null && szLanguage.length() > MAX_LENGTH_LANGUAGE)
            throw new IllegalArgumentException("Language too long. May only be " + MAX_LENGTH_LANGUAGE + " characters long.");

        m_szLanguage = szLanguage;
    }

    public Date getCreateDateTime() {
        // Example: a bean whose date was never set holds Long.MIN_VALUE and returns null here,
        // while a stored value of 0 returns the Date for the epoch start.
        if (m_lCreateDateTime.longValue() == Long.MIN_VALUE) return null;
        return new Date(m_lCreateDateTime.longValue());
    }

    public void setCreateDateTime(Date dCreateDateTime) {
        // Null maps back to the Long.MIN_VALUE sentinel, so setCreateDateTime(null) followed by
        // getCreateDateTime() returns null.
        if (dCreateDateTime != null) m_lCreateDateTime = dCreateDateTime.getTime();
        else m_lCreateDateTime = Long.MIN_VALUE;
    }

    public int getProductCode() {
        return m_nProductCode.intValue();
    }

    public void setProductCode(int nProductCode) {
        m_nProductCode = nProductCode;
    }

    public int getOemCode() {
        return m_nOemCode.intValue();
    }

    public void setOemCode(int nOemCode) {
        m_nOemCode = nOemCode;
    }

    public long getUnitId() {
        return m_lUnitId.longValue();
    }

    public void setUnitId(long lUnitId) {
        m_lUnitId = lUnitId;
    }

    public String getUnitName() {
        return m_szUnitName;
    }

    public void setUnitName(String szUnitName) {
        if (szUnitName != null && szUnitName.length() > MAX_LENGTH_UNITNAME)
            throw new IllegalArgumentException("UnitName too long. May only be " + MAX_LENGTH_UNITNAME
                    + " characters long.");

        m_szUnitName = szUnitName;
    }

    public byte[] getData() {
        return m_abyData;
    }

    public void setData(byte[] abyData) {
        if (abyData != null && abyData.length > MAX_LENGTH_DATA)
            throw new IllegalArgumentException("Data too long. May only be " + MAX_LENGTH_DATA + " bytes long.");

        m_abyData = abyData;
    }

    public Domain getDomain(TransactionManager tzm) throws SQLException {
        // Resolves the owner through Domain.find using m_lOwnerId, with the caller's manager here
        // and Domain's default lookup in the overload below.
        return Domain.find(tzm, m_lOwnerId.longValue());
    }

    public Domain getDomain() throws SQLException {
        return Domain.find(m_lOwnerId.longValue());
    }

    public void setDomain(Domain dbBean) {
        // Only a Domain that already has an oid can be assigned; the null check on the first line
        // means the later null tests in this method always see a non-null bean.
        if (dbBean == null) throw new IllegalArgumentException("Domain cannot be null.");
        long lOid = (dbBean == null ? OID_NULL : dbBean.getOid());
        if (dbBean != null && lOid == OID_NULL)
            throw new IllegalArgumentException("Domain must exist in the database to be assigned as a foreign key");
        m_lOwnerId = lOid;
    }

    public DSViewServer getDSViewServer(TransactionManager tzm) throws SQLException {
        return DSViewServer.find(tzm, m_lDSViewServerId.longValue());
    }

    public DSViewServer getDSViewServer() throws SQLException {
        return DSViewServer.find(m_lDSViewServerId.longValue());
    }

    public void setDSViewServer(DSViewServer dbBean) {
        // Unlike setDomain, null is accepted here and clears the link by storing OID_NULL; a
        // DSViewServer that has no oid yet is rejected.
        long lOid = (dbBean == null ? OID_NULL : dbBean.getOid());
        if (dbBean != null && lOid == OID_NULL)
            throw new IllegalArgumentException("DSViewServer must exist in the database to be assigned as a foreign key");
        m_lDSViewServerId = lOid;
    }

    public void save() throws SQLException {
        // Wraps save(transaction) in its own begin/end pair on the bean's injected manager;
        // save(tzm) calls begin and end again on the same manager, and any failure marks it
        // rollback-only before the exception, wrapped as SQLException if needed, leaves.
        try {
            transaction.begin();
            this.save(transaction);
        } catch (Exception ex) {
            transaction.setRollbackOnly();
            if (ex instanceof SQLException) throw (SQLException) ex;
            else throw new SQLException("Error save: " + ex.getMessage(), ex);
        } finally {
            transaction.end();
        }
    }

    /**
     * Save to DB
     * 
     * @param tzm
     *            TransactionManager
     * @throws SQLException
     *             SQLException
     */
    public void save(TransactionManager tzm) throws SQLException {
        // The setter limits are checked again here because generateBean and populateBean write the
        // fields directly without going through the setters.
        if (m_lOwnerId.longValue() == OID_NULL) throw new IllegalArgumentException("OwnerId cannot be null.");
        if (m_szName == null) throw new IllegalArgumentException("Name cannot be null.");
        if (m_szName != null && m_szName.length() > MAX_LENGTH_NAME)
            throw new IllegalArgumentException("Name too long. May only be " + MAX_LENGTH_NAME + " characters long.");
        if (m_szVersion != null && m_szVersion.length() > MAX_LENGTH_VERSION)
            throw new IllegalArgumentException("Version too long. May only be " + MAX_LENGTH_VERSION + " characters long.");
        if (m_szCountry != null && m_szCountry.length() > MAX_LENGTH_COUNTRY)
            throw new IllegalArgumentException("Country too long. May only be " + MAX_LENGTH_COUNTRY + " characters long.");
        if (m_szLanguage != null && m_szLanguage.length() > MAX_LENGTH_LANGUAGE)
            throw new IllegalArgumentException("Language too long. May only be " + MAX_LENGTH_LANGUAGE + " characters long.");
        if (m_szUnitName != null && m_szUnitName.length() > MAX_LENGTH_UNITNAME)
            throw new IllegalArgumentException("UnitName too long. May only be " + MAX_LENGTH_UNITNAME
                    + " characters long.");
        if (m_abyData != null && m_abyData.length > MAX_LENGTH_DATA)
            throw new IllegalArgumentException("Data too long. May only be " + MAX_LENGTH_DATA + " bytes long.");

        // The oid is read once before the transaction starts; OID_NULL chooses the insert path,
        // any other value the update path.
        long lOid = m_lOid;

        try {
            tzm.begin();
            EntityManager em = tzm.getEntityManager();
            if (lOid == OID_NULL) {
                // persist makes this bean managed and lets the generator assign m_lOid;
                // setMustFlush on the wrapper is set so the write is flushed within this
                // transaction.
                em.persist(this);
                tzm.getEntityManagerWrapper().setMustFlush(true);
            } else {
                // The update path first loads the managed FileRecord with this oid; if no row has
                // that oid, nothing is written and no error is raised.
                FileRecord cache = em.find(FileRecord.class, m_lOid);
                if (cache != null) {
                    // refresh reloads the managed row from the database before its table version
                    // is read, so the version copied into this bean is the stored one rather than
                    // a stale in-memory value.
                    em.refresh(cache);
                    this.setVersion(cache.getTableVersion());
                    m_lLastModified = System.currentTimeMillis();
                    // merge copies this bean's state, including the new m_lLastModified, onto the
                    // managed entity; this bean itself stays unmanaged.
                    em.merge(this);
                    tzm.getEntityManagerWrapper().setMustFlush(true);
                }
            }
        } catch (Exception ex) {
            // Any failure marks the whole transaction rollback-only, and a non-SQL exception is
            // wrapped with its message so callers only see SQLException.
            tzm.setRollbackOnly();
            if (ex instanceof SQLException) throw (SQLException) ex;
            else throw new SQLException("Error save: " + ex.getMessage(), ex);
        } finally {
            tzm.end();
        }
        m_lOid = this.getOid();
    }

    public FileRecord copy() {
        // Returns a trueCopy whose oid is reset to OID_NULL, so saving the copy inserts a new row
        // instead of updating this one; null is passed on when cloning fails.
        AbstractFileRecord dbBean = trueCopy();

        if (dbBean == null) return null;

        dbBean.m_lOid = OID_NULL;

        return (FileRecord) dbBean;
    }

    public FileRecord refresh() throws SQLException {
        // Returns a freshly found bean for the same oid and leaves this bean unchanged; the result
        // may come from the PK cache, and it is null if the row is gone.
        return FileRecord.find(m_lOid);
    }

    public FileRecord refresh(TransactionManager tzm) throws SQLException {
        return FileRecord.find(tzm, m_lOid);
    }

    public int delete() throws SQLException {
        // Same begin/end and rollback-only pattern as save(), around delete(transaction).
        try {
            transaction.begin();
            return this.delete(transaction);
        } catch (Exception ex) {
            transaction.setRollbackOnly();
            if (ex instanceof SQLException) throw (SQLException) ex;
            else throw new SQLException("Error delete: " + ex.getMessage(), ex);
        } finally {
            transaction.end();
        }
    }

    public int delete(TransactionManager tzm) throws SQLException {
        // A bean that was never saved has no row to delete, so this throws instead of returning 0.
        if (m_lOid == OID_NULL) throw new IllegalArgumentException("Bean Does Not Exist In Database!");

        FileRecord entityBean = null;
        try {
            tzm.begin();
            EntityManager em = tzm.getEntityManager();
            try {
                // A lookup failure is logged and rethrown.
                entityBean = em.find(FileRecord.class, m_lOid);
            } catch (Exception e) {
                Trace.logInfo("FileRecord:findEntity", e.getMessage());
                throw e;
            }

            // The row is already gone, so 0 is returned and neither the database nor the PK cache
            // is touched.
            if (entityBean == null) return 0;

            // em.find can return an instance that is not attached to this EntityManager, so it is
            // passed through merge first; remove is then called on the managed instance that merge
            // returns.
            em.remove(em.merge(entityBean));
            // The PK cache entry is dropped at once, rather than waiting for the DELETE event in
            // invalidate, so cache lookups made in the same call path no longer see the bean.
            m_lhmPKCache.remove(entityBean.getOid());
            tzm.getEntityManagerWrapper().setMustFlush(true);
            return 1;
        } catch (Exception ex) {
            tzm.setRollbackOnly();
            if (ex instanceof SQLException) throw (SQLException) ex;
            else throw new SQLException("Error delete OID: { " + m_lOid + " } " + ex.getMessage(), ex);
        } finally {
            tzm.end();
        }
    }

    /**
     * Asks DbUtil for the next id of the Files table within the given manager; a non-SQL failure
     * is wrapped so callers only handle SQLException.
     */
    protected long generateOid(TransactionManager tzm) throws SQLException {
        try {
            return DbUtil.getNextId(tzm, "avocentdatabase.Files");
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            } else throw new SQLException("Error generating OID: " + ex.getMessage(), ex);
        }
    }

    /**
     * Looks up by oid through the shared static manager; find(tzm, lOid) below does the work.
     */
    public static FileRecord find(long lOid) throws SQLException {
        try {
            return find(tranz, lOid);
        } catch (Exception ex) {
            if (ex instanceof SQLException) throw (SQLException) ex;
            else throw new SQLException("Error find OID: " + ex.getMessage(), ex);
        }
    }

    /**
     * Return entity according the id
     * 
     * @param tzm
     *            Transaction Manager
     * @param lOid
     *            Id
     * @return Entity
     * @throws SQLException
     *             SQL Exception
     */
    public static FileRecord find(TransactionManager tzm, long lOid) throws SQLException {
        // Boxed oid used as the PK cache key.
        Long l = new Long(lOid);
        FileRecord tb = null;
        EntityManager em = tzm.getEntityManager();
        try {
            // The PK cache is consulted only when dbEvent is Initialized, the cache is enabled and
            // it holds at least one bean; otherwise tb stays null and the database is queried.
            if (dbEvent == DBEventType.Initialized) if (!m_lhmPKCache.isDisabled())
                if (m_lhmPKCache.getSize() > 0) tb = m_lhmPKCache.get(l);

            List ls = null;
            if (tb == null) {
                // Read-only JPQL query on the oid field, bound as positional parameter 1; a null
                // or empty result list returns null before the copy at the end.
                Query query = em.createQuery(" FROM " + "FileRecord" + " " + "WHERE" + " " + "m_lOid = ? ");
                query.setParameter(1, lOid);
                query.setHint("org.hibernate.readonly", true);
                ls = query.getResultList();
                if (ls == null) return null;
                if (ls.size() <= 0) return null;

                // The loop body replaces tb with the populated bean, and the update part then
                // gives it the injected TransactionManager if it has none; with an oid query at
                // most the last row read is kept.
                for (Iterator iterator = ls.iterator(); iterator.hasNext(); tb.transaction = tb.transaction != null ? tb.transaction
                        : GlobalInjectService.getService(TransactionManager.class)) tb = AbstractFileRecord
                        .populateBean((FileRecord) iterator.next());
            }
        } catch (Exception ex) {
            if (ex instanceof SQLException) throw (SQLException) ex;
            else throw new SQLException("Error findAll: " + ex.getMessage(), ex);
        }
        // Whether tb came from the PK cache or from the query, the caller gets a trueCopy, so
        // changes made to the result do not change the cached instance.
        return tb.trueCopy();
    }

    /**
     * Loads every row through the shared manager, with the same caching rules as findAll(tzm,
     * szWhere, oVars, filter).
     */
    public static List findAll() throws SQLException {
        try {
            return findAll(tranz);
        } catch (Exception ex) {
            if (ex instanceof SQLException) throw (SQLException) ex;
            else throw new SQLException("Error findAll: " + ex.getMessage(), ex);
        }
    }

    public static List findAll(TransactionManager tzm) throws SQLException {
        return findAll(tzm, null, null);
    }

    public static List findAll(String szWhere, Object oVars) throws SQLException {
        try {
            return findAll(tranz, szWhere, oVars);
        } catch (Exception ex) {
            if (ex instanceof SQLException) throw (SQLException) ex;
            else throw new SQLException("Error findAll( String , Object ): " + ex.getMessage(), ex);
        }
    }

    public static List findAll(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {
        return findAll(tzm, szWhere, oVars, null);
    }

    public static List findAll(String szWhere, Object oVars, Filter filter) throws SQLException {
        try {
            return findAll(tranz, szWhere, oVars, filter);
        } catch (Exception ex) {
            if (ex instanceof SQLException) throw (SQLException) ex;
            else throw new SQLException("Error findAll( String , Object , Filter ): " + ex.getMessage(), ex);
        }
    }

    /**
     * Works in three stages: an optional cache lookup, a database query when the cache gave
     * nothing, then a pass over the beans that applies the filter, collects oids and stores them
     * in the find cache under the FindKey.
     */
    public static List findAll(TransactionManager tzm, String szWhere, Object oVars, Filter filter)
            throws SQLException {
        ArrayList al = new ArrayList();
        Query query = null;
        List<FileRecord> lsFileRecord = null;
        List<Long> oidList = null;
        FileRecord obj = null;
        Iterator rs = null;
        boolean incremantalSelect = false;
        boolean ifQueryFromDB = false;
        // The FindKey combines the where text, values and filter and is made before convert
        // rewrites szWhere, so cache entries are keyed by the caller's original text and values.
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);
        // Only an unfiltered call or a QueryFilter may be answered from the caches; any other
        // filter, such as DeletionFilter, must see beans loaded from the database.
        if ((filter == null) || ((filter instanceof QueryFilter))) {
            try {
                // getOriginalKey returns the key under which an equal FindKey was stored; a key
                // marked multi-find dirty is not trusted and falls through to the in-memory query
                // branch.
                if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                    FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
                    if (ofk != null && !ofk.isMultiFindKeyDirty()) {
                        oidList = m_lhmFindCache.get(ofk);
                        // The cached oid list is turned back into beans one by one from the PK
                        // cache; an empty cached list leaves lsFileRecord null, so the database is
                        // queried.
                        if ((oidList != null) && (!oidList.isEmpty())) {
                            lsFileRecord = new ArrayList();
                            for (Iterator iterator = oidList.iterator(); iterator.hasNext();) {
                                Long item = (Long) iterator.next();
                                FileRecord value = m_lhmPKCache.get(item);
                                // If any oid has left the PK cache, the partial result is dropped
                                // and the database is queried.
                                if (value != null) {
                                    lsFileRecord.add(value);
                                } else {
                                    lsFileRecord.clear();
                                    break;
                                }
                            }
                            Trace.logFine("FileRecord:findAll from FindKey", " ----Cache Record Size: { "
                                    + lsFileRecord.size() + " }");
                        }

                    } else if (m_lhmPKCache.getSize() < 200000) {
                        // Without a usable find key, the whole PK cache is queried in memory with
                        // the same where text and values, but only while it holds fewer than
                        // 200000 beans; find and count use a lower limit of 6000.
                        lsFileRecord = m_lhmPKCache.query(szWhere, oVars);
                        if (lsFileRecord != null && !lsFileRecord.isEmpty()) {
                            Trace.logFine("FileRecord:findAll from Cache", " ----Cache Record Size: { "
                                    + lsFileRecord.size() + " }");
                        }
                    }
                }
            } catch (Exception ex) {
                // A failure in either cache branch is only logged; lsFileRecord then stays null or
                // empty and the database query below runs instead.
                Trace.logError("FileRecord.find from cache", ex.getMessage(), ex);
            }

        }

        // incremantalSelect is set only when the filter is a DeletionFilter and FileRecord's class
        // name equals the given AuditLogEntry name; in that case at most 100 rows are read per
        // query.
        if ((filter instanceof DeletionFilter)
                && (FileRecord.class.getName().equals("com.valtarex.dsview.server.model.AuditLogEntry"))) {
            incremantalSelect = true;
        }

        try {

            // An empty result from the caches counts as a miss, so an empty cache answer always
            // leads to a database query.
            if (lsFileRecord == null || lsFileRecord.isEmpty()) {
                EntityManager em = tzm.getEntityManager();

                if (!((szWhere == null) || (szWhere.trim().length() == 0))) {
                    // convert turns each "?" into a numbered placeholder and a null value into "is
                    // null"; when oVars is null it returns null and the where text and values stay
                    // as given.
                    Map tp = convert(szWhere, oVars);
                    if (tp != null) {
                        szWhere = tp.get(0) + "";
                        oVars = tp.get(1);
                    }
                    query = em.createQuery("FROM " + "FileRecord" + " " + "WHERE" + " " + szWhere);
                } else {
                    query = em.createQuery("FROM " + "FileRecord");
                }
                // createQuery on an EntityManager returns a query or throws, so this early return
                // of null does not occur with a standard JPA provider.
                if (query == null) return null;
                bindVars(query, oVars);
                if (incremantalSelect) {
                    // With a DeletionFilter each returned bean is deleted as it is read, so a
                    // limit of 100 rows bounds how many deletions a single call performs.
                    query.setMaxResults(100);
                }
                // The read-only hint asks Hibernate not to track changes on the loaded entities.
                query.setHint("org.hibernate.readonly", true);
                ifQueryFromDB = true;
                lsFileRecord = query.getResultList();
                if (lsFileRecord != null) {
                    Trace.logFine("FileRecord:findAll from db", " ----DB Record Size: { " + lsFileRecord.size() + " }");
                }
            }

            // oidList is rebuilt from the beans actually returned, so after a filter stops early
            // the cached key holds only the kept oids.
            oidList = new ArrayList<Long>();
            rs = lsFileRecord.iterator();
            while (rs.hasNext()) {
                // Beans read from the database have null wrapper fields filled by populateBean,
                // while beans from the caches are trueCopy copies, so callers never get the cached
                // instance itself.
                if (ifQueryFromDB) {
                    obj = AbstractFileRecord.populateBean((FileRecord) rs.next());
                } else {
                    obj = ((FileRecord) rs.next()).trueCopy();
                }

                // A null bean is replaced by an injected FileRecord from GlobalInjectService; a
                // non-null bean without a manager gets the injected TransactionManager.
                if (obj == null) obj = GlobalInjectService.getService(FileRecord.class);
                else if (obj.transaction == null) obj.transaction = GlobalInjectService.getService(TransactionManager.class);
                if (filter == null) {
                    al.add(obj);
                    oidList.add(obj.getOid());
                    obj = null;
                } else {
                    // Filter codes follow the FILTER_ constants: 2 skips the bean and continues, 3
                    // stops at once without keeping it, and 0 keeps it and continues; any other
                    // code drops the bean and continues.
                    int nFilter = filter.filter(obj);
                    if (nFilter == 2) continue;
                    if (nFilter == 3) break;
                    if (nFilter == 1) {
                        al.add(obj);
                        // A bean kept with FILTER_KEEP_STOP is returned and its oid is added to
                        // oidList, so the cached key holds it.
                        oidList.add(obj.getOid());
                        break;
                    } else if (nFilter == 0) {
                        al.add(obj);
                        oidList.add(obj.getOid());
                        obj = null;
                    }
                }
            }
            // The oid list is stored only for unfiltered or QueryFilter calls while dbEvent is
            // Initialized and the find cache is enabled; results produced through a DeletionFilter
            // are never cached.
            if (dbEvent == DBEventType.Initialized) if (!m_lhmFindCache.isDisabled()) if (filter == null
                    || ((filter instanceof QueryFilter))) m_lhmFindCache.put(fk, oidList);

        } catch (Exception ex) {
            // StaleObjectStateException is not an SQLException, so it is wrapped in one below.
            if (ex instanceof SQLException || ex instanceof StaleObjectStateException) {
                // The transaction is marked rollback-only only when getRefNO reports a count above
                // zero; otherwise the exception is passed on without touching it.
                if (tzm.getRefNO() > 0) {
                    tzm.setRollbackOnly();
                }
                throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
            } else
                throw new SQLException("Error findAll( TransactionManager , String, Object , Filter ): "
                        + ex.getMessage(), ex);
        } finally {
            // clear detaches every entity the EntityManager holds, including entities loaded
            // earlier by the caller on the same manager, whether the query succeeded or failed.
            tzm.getEntityManager().clear();
        }
        return al;
    }

    public static List findAllByOwnerId(TransactionManager tzm, long lForeignOid) throws SQLException {
        // A single Long is passed instead of an array; convert and bindVars both wrap a non-array
        // value into a one-element array.
        return findAll(tzm, WHERE_OWNER_ID, new Long(lForeignOid));
    }

    public static List findAllByOwnerId(long lForeignOid) throws SQLException {
        return findAll(WHERE_OWNER_ID, new Long(lForeignOid));
    }

    public static List findAllByDSViewServerId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return findAll(tzm, WHERE_DSVIEW_SERVER_ID, new Long(lForeignOid));
    }

    public static List findAllByDSViewServerId(long lForeignOid) throws SQLException {
        return findAll(WHERE_DSVIEW_SERVER_ID, new Long(lForeignOid));
    }

    public static List findAllByUnitId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return findAll(tzm, WHERE_UNIT_ID, new Long(lForeignOid));
    }

    public static List findAllByUnitId(long lForeignOid) throws SQLException {
        return findAll(WHERE_UNIT_ID, new Long(lForeignOid));
    }

    public static List findAllByDSViewServer(TransactionManager tzm, DSViewServer oDSViewServer) throws SQLException {
        // A null server becomes OID_NULL, so the query matches rows whose server id is -1.
        return findAll(tzm, WHERE_DSVIEW_SERVER_ID, new Object[] { new Long(oDSViewServer == null ? OID_NULL
                : oDSViewServer.getOid()) });
    }

    public static List findAllByDSViewServer(DSViewServer oDSViewServer) throws SQLException {
        return findAll(WHERE_DSVIEW_SERVER_ID, new Object[] { new Long(oDSViewServer == null ? OID_NULL
                : oDSViewServer.getOid()) });
    }

    public static List findAllByOwner(TransactionManager tzm, Domain oOwner) throws SQLException {
        return findAll(tzm, WHERE_OWNER_ID, new Object[] { new Long(oOwner == null ? OID_NULL
                : oOwner.getOid()) });
    }

    public static List findAllByOwner(Domain oOwner) throws SQLException {
        return findAll(WHERE_OWNER_ID, new Object[] { new Long(oOwner == null ? OID_NULL : oOwner.getOid()) });
    }

    public static List findAllByType(TransactionManager tzm, int nType) throws SQLException {
        return findAll(tzm, WHERE_TYPE, new Object[] { new Integer(nType) });
    }

    public static List findAllByType(int nType) throws SQLException {
        return findAll(WHERE_TYPE, new Object[] { new Integer(nType) });
    }

    public static List findAllByTypeAndOwner(TransactionManager tzm, int nType, Domain oOwner) throws SQLException {
        // The two fragments are joined with " AND " and the values array lists the type first and
        // the owner oid second, matching the placeholder order.
        return findAll(tzm, WHERE_TYPE + " AND " + WHERE_OWNER_ID, new Object[] { new Integer(nType),
                new Long(oOwner == null ? OID_NULL : oOwner.getOid()) });
    }

    public static List findAllByTypeAndOwner(int nType, Domain oOwner) throws SQLException {
        return findAll(WHERE_TYPE + " AND " + WHERE_OWNER_ID,
                new Object[] { new Integer(nType), new Long(oOwner == null ? OID_NULL : oOwner.getOid()) });
    }

    public static List findAllByTypeAndProductCode(TransactionManager tzm, int nType, int nProductCode)
            throws SQLException {
        return findAll(tzm, WHERE_TYPE + " AND " + WHERE_PRODUCTCODE, new Object[] { new Integer(nType),
                new Integer(nProductCode) });
    }

    public static List findAllByTypeAndProductCode(int nType, int nProductCode) throws SQLException {
        return findAll(WHERE_TYPE + " AND " + WHERE_PRODUCTCODE,
                new Object[] { new Integer(nType), new Integer(nProductCode) });
    }

    public static List findAllByTypeAndProductCodeAndOwner(TransactionManager tzm, int nType, int nProductCode,
            Domain oOwner) throws SQLException {
        return findAll(tzm, WHERE_TYPE + " AND " + WHERE_PRODUCTCODE + " AND " + WHERE_OWNER_ID, new Object[] {
                new Integer(nType), new Integer(nProductCode),
                new Long(oOwner == null ? OID_NULL : oOwner.getOid()) });
    }

    public static List findAllByTypeAndProductCodeAndOwner(int nType, int nProductCode, Domain oOwner)
            throws SQLException {
        return findAll(WHERE_TYPE + " AND " + WHERE_PRODUCTCODE + " AND " + WHERE_OWNER_ID,
                new Object[] { new Integer(nType), new Integer(nProductCode),
                        new Long(oOwner == null ? OID_NULL : oOwner.getOid()) });
    }

    /**
     * With a null where clause the first row the database or cache yields is returned, subject to
     * the same caching as the four-argument find.
     */
    public static FileRecord find(TransactionManager tzm) throws SQLException {
        return find(tzm, null, null);
    }

    public static FileRecord find() throws SQLException {
        return find(null, null);
    }

    public static FileRecord find(String szWhere, Object oVars) throws SQLException {
        try {
            return find(tranz, szWhere, oVars);
        } catch (Exception ex) {
            if (ex instanceof SQLException) throw (SQLException) ex;
            else throw new SQLException("Error find( String , Object ): " + ex.getMessage(), ex);
        }
    }

    public static FileRecord find(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {
        return find(tzm, szWhere, oVars, null);
    }

    public static FileRecord find(String szWhere, Object oVars, Filter filter) throws SQLException {
        try {
            return find(tranz, szWhere, oVars, filter);
        } catch (Exception ex) {
            if (ex instanceof SQLException) throw (SQLException) ex;
            else throw new SQLException("Error find( String , Object , Filter ): " + ex.getMessage(), ex);
        }
    }

    /**
     * Returns at most one bean: the first one the filter does not skip, taken from the caches when
     * possible, otherwise from the database.
     */
    public static FileRecord find(TransactionManager tzm, String szWhere, Object oVars, Filter filter)
            throws SQLException {
        Query query = null;

        List<Long> oidList = null;
        List<FileRecord> lsFileRecord = null;
        // A Single FindKey is kept apart from the Multiple keys findAll and count use, and it
        // holds a one-oid list.
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Single);

        // Only unfiltered lookups use the caches, and unlike findAll this path looks the key up
        // directly with get instead of getOriginalKey and does not check whether it is dirty.
        if (filter == null) {
            if (dbEvent == DBEventType.Initialized) if (!m_lhmPKCache.isDisabled()) if (m_lhmPKCache.getSize() > 0) {
                oidList = m_lhmFindCache.get(fk);
                if ((oidList != null) && (!oidList.isEmpty())) {
                    Long lOid = oidList.get(0);
                    // An oid of -1 in the cached list is not looked up; the code falls through to
                    // the database query.
                    if (lOid.longValue() != -1) {

                        FileRecord obj = m_lhmPKCache.get(lOid);
                        // If the oid has left the PK cache, obj is null and lsFileRecord stays
                        // null, so the database is queried.
                        if (obj != null) {
                            Trace.logFine("FileRecord:find from FindKey", " ----OID: { " + lOid + " }");
                            obj = obj.trueCopy();
                            if (obj != null)
                                return obj;
                        }
                    }

                } else {
                    try {
                        // On a find-cache miss the whole PK cache is queried in memory only while
                        // it holds fewer than 6000 beans; a failure there is only logged.
                        if (m_lhmPKCache.getSize() < 6000) {
                            lsFileRecord = m_lhmPKCache.query(szWhere, oVars);
                            if (lsFileRecord != null && !lsFileRecord.isEmpty()) {
                                Trace.logFine("FileRecord:find from Cache", " ----Cache Record Size: { "
                                        + lsFileRecord.size() + " }");
                            }
                        }
                    } catch (Exception ex) {
                        Trace.logError("FileRecord.find from cache", ex.getMessage(), ex);
                    }
                }
            }
        }

        FileRecord obj = null;
        try {

            // An empty or missing result from the caches leads to a database query built and bound
            // the same way as in findAll.
            if (lsFileRecord == null || lsFileRecord.isEmpty()) {
                EntityManager em = tzm.getEntityManager();
                if (!((szWhere == null) || (szWhere.trim().length() == 0))) {

                    Map tp = convert(szWhere, oVars);
                    if (tp != null) {
                        szWhere = tp.get(0) + "";
                        oVars = tp.get(1);
                    }
                    query = em.createQuery("FROM " + "FileRecord" + " " + "WHERE" + " " + szWhere);
                } else {
                    query = em.createQuery("FROM " + "FileRecord");
                }
                bindVars(query, oVars);
                query.setHint("org.hibernate.readonly", true);
                lsFileRecord = query.getResultList();
            }

            // The loop returns on the first bean that is not skipped; both code 0 and code 1
            // return that bean.
            for (Iterator iterator = lsFileRecord.iterator(); iterator.hasNext();) {
                obj = AbstractFileRecord.populateBean((FileRecord) iterator.next());

                if (obj == null) obj = GlobalInjectService.getService(FileRecord.class);
                else if (obj.transaction == null) obj.transaction = GlobalInjectService.getService(TransactionManager.class);

                if (filter != null) {
                    int nFilter = filter.filter(obj);
                    if (nFilter == 2) continue;
                    // Code 3 ends the search with null even if later rows would match.
                    if (nFilter == 3) return null;
                }

                // The found oid is cached as a one-element list under the Single key, but only
                // when no filter was given.
                Long lOid = new Long(obj.getOid());
                oidList = new ArrayList<Long>();
                oidList.add(lOid);
                if (dbEvent == DBEventType.Initialized) if (!m_lhmFindCache.isDisabled()) if (filter == null) m_lhmFindCache
                        .put(fk, oidList);
                // The caller receives a copy, not the populated bean itself.
                return obj.trueCopy();
            }
        } catch (Exception ex) {
            // Every failure here is wrapped as SQLException, and unlike findAll the transaction is
            // not marked rollback-only.
            throw new SQLException("Error find( TransactionManager , String , Object , Filter ): " + ex.getMessage(), ex);
        }

        // Reached when the query returned no rows or the filter skipped every one.
        return null;
    }

    public static FileRecord findByOwnerId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return find(tzm, WHERE_OWNER_ID, new Long(lForeignOid));
    }

    public static FileRecord findByOwnerId(long lForeignOid) throws SQLException {
        return find(WHERE_OWNER_ID, new Long(lForeignOid));
    }

    public static FileRecord findByDSViewServerId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return find(tzm, WHERE_DSVIEW_SERVER_ID, new Long(lForeignOid));
    }

    public static FileRecord findByDSViewServerId(long lForeignOid) throws SQLException {
        return find(WHERE_DSVIEW_SERVER_ID, new Long(lForeignOid));
    }

    public static FileRecord findByUnitId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return find(tzm, WHERE_UNIT_ID, new Long(lForeignOid));
    }

    public static FileRecord findByUnitId(long lForeignOid) throws SQLException {
        return find(WHERE_UNIT_ID, new Long(lForeignOid));
    }

    public static FileRecord findByDSViewServer(TransactionManager tzm, DSViewServer oDSViewServer) throws SQLException {
        return find(tzm, WHERE_DSVIEW_SERVER_ID, new Object[] { new Long(oDSViewServer == null ? OID_NULL
                : oDSViewServer.getOid()) });
    }

    public static FileRecord findByDSViewServer(DSViewServer oDSViewServer) throws SQLException {
        return find(WHERE_DSVIEW_SERVER_ID, new Object[] { new Long(oDSViewServer == null ? OID_NULL
                : oDSViewServer.getOid()) });
    }

    public static FileRecord findByOwner(TransactionManager tzm, Domain oOwner) throws SQLException {
        return find(tzm, WHERE_OWNER_ID, new Object[] { new Long(oOwner == null ? OID_NULL : oOwner.getOid()) });
    }

    public static FileRecord findByOwner(Domain oOwner) throws SQLException {
        return find(WHERE_OWNER_ID, new Object[] { new Long(oOwner == null ? OID_NULL : oOwner.getOid()) });
    }

    public static FileRecord findByType(TransactionManager tzm, int nType) throws SQLException {
        return find(tzm, WHERE_TYPE, new Object[] { new Integer(nType) });
    }

    public static FileRecord findByType(int nType) throws SQLException {
        return find(WHERE_TYPE, new Object[] { new Integer(nType) });
    }

    public static FileRecord findByTypeAndOwner(TransactionManager tzm, int nType, Domain oOwner) throws SQLException {
        return find(tzm, WHERE_TYPE + " AND " + WHERE_OWNER_ID,
                new Object[] { new Integer(nType), new Long(oOwner == null ? OID_NULL : oOwner.getOid()) });
    }

    public static FileRecord findByTypeAndOwner(int nType, Domain oOwner) throws SQLException {
        return find(WHERE_TYPE + " AND " + WHERE_OWNER_ID,
                new Object[] { new Integer(nType), new Long(oOwner == null ? OID_NULL : oOwner.getOid()) });
    }

    public static FileRecord findByTypeAndProductCode(TransactionManager tzm, int nType, int nProductCode)
            throws SQLException {
        return find(tzm, WHERE_TYPE + " AND " + WHERE_PRODUCTCODE,
                new Object[] { new Integer(nType), new Integer(nProductCode) });
    }

    public static FileRecord findByTypeAndProductCode(int nType, int nProductCode) throws SQLException {
        return find(WHERE_TYPE + " AND " + WHERE_PRODUCTCODE, new Object[] { new Integer(nType),
                new Integer(nProductCode) });
    }

    public static FileRecord findByTypeAndProductCodeAndOwner(TransactionManager tzm, int nType, int nProductCode,
            Domain oOwner) throws SQLException {
        return find(tzm, WHERE_TYPE + " AND " + WHERE_PRODUCTCODE + " AND " + WHERE_OWNER_ID, new Object[] {
                new Integer(nType), new Integer(nProductCode),
                new Long(oOwner == null ? OID_NULL : oOwner.getOid()) });
    }

    public static FileRecord findByTypeAndProductCodeAndOwner(int nType, int nProductCode, Domain oOwner)
            throws SQLException {
        return find(WHERE_TYPE + " AND " + WHERE_PRODUCTCODE + " AND " + WHERE_OWNER_ID,
                new Object[] { new Integer(nType), new Integer(nProductCode),
                        new Long(oOwner == null ? OID_NULL : oOwner.getOid()) });
    }

    /**
     * Counts every row through the given manager; the four-argument count holds the logic.
     */
    public static int count(TransactionManager tzm) throws SQLException {
        return count(tzm, null, null);
    }

    public static int count() throws SQLException {
        return count(null, null);
    }

    public static int count(String szWhere, Object oVars) throws SQLException {
        return count(tranz, szWhere, oVars);
    }

    /**
     * Answers from the find cache, then from an in-memory query of the PK cache, and otherwise
     * with a SELECT COUNT(*) query.
     */
    public static int count(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {
        Query query = null;
        List queryResult = null;
        List<Long> oidList = null;
        List<FileRecord> lsFileRecord = null;
        int recordCount = 0;
        // The key is built with a Multiple type and a null filter, the same arguments an
        // unfiltered findAll(tzm, szWhere, oVars) uses.
        FindKey fk = new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Multiple);
        if (dbEvent == DBEventType.Initialized) if (!m_lhmPKCache.isDisabled()) if (m_lhmPKCache.getSize() > 0) {
            FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
            // A clean cached key answers with the size of its oid list; an empty list falls
            // through to the database.
            if (ofk != null && !ofk.isMultiFindKeyDirty()) {
                oidList = m_lhmFindCache.get(ofk);
                if ((oidList != null) && (!oidList.isEmpty())) {
                    Trace.logFine("FileRecord:count from FindKey", " ----Cache Record Size: { " + oidList.size() + " }");
                    // Example: a cached list of oids 11, 12 and 15 returns 3 without touching the
                    // database or the PK cache.
                    return oidList.size();
                }
            } else if (m_lhmPKCache.getSize() < 6000) {
                // Below 6000 cached beans the PK cache is queried in memory, and the oids found
                // are stored in the find cache so the next identical count or findAll can use
                // them; a failure is only logged.
                try {
                    lsFileRecord = m_lhmPKCache.query(szWhere, oVars);
                    if (lsFileRecord != null && !lsFileRecord.isEmpty()) {
                        oidList = new ArrayList<Long>(100);
                        for (Iterator iterator = lsFileRecord.iterator(); iterator.hasNext();) {
                            FileRecord item = (FileRecord) iterator.next();
                            oidList.add(item.getOid());
                        }
                        m_lhmFindCache.put(fk, oidList);

                        Trace.logFine("FileRecord:count from Cache", " ----Cache Record Size: { " + oidList.size()
                                + " }");
                        return lsFileRecord.size();
                    }
                } catch (Exception ex) {
                    Trace.logError("FileRecord.:count from cache", ex.getMessage(), ex);
                }
            }

        }

        try {
            EntityManager em = tzm.getEntityManager();
            if (!((szWhere == null) || (szWhere.trim().length() == 0))) {
                Map tp = convert(szWhere, oVars);
                if (tp != null) {
                    szWhere = tp.get(0) + "";
                    oVars = tp.get(1);
                }
                // COUNT(*) runs on the database with the same rewritten where clause and bound
                // values as findAll would use.
                query = em.createQuery("SELECT COUNT(*) FROM " + "FileRecord" + " " + "WHERE" + " " + szWhere);
            } else {
                query = em.createQuery("SELECT COUNT(*) FROM " + "FileRecord");
            }

            bindVars(query, oVars);
            query.setHint("org.hibernate.readonly", true);

            queryResult = query.getResultList();
            if (queryResult != null && !queryResult.isEmpty()) {
                // The count comes back as a number object, so it is read through toString and
                // parsed; an empty result list leaves the count at 0.
                recordCount = Integer.parseInt(queryResult.get(0).toString());
            }
            return recordCount;
        } catch (Exception ex) {
            // Same rule as findAll: only SQL and stale-object failures mark the transaction
            // rollback-only, and only when getRefNO is above zero.
            if (ex instanceof SQLException || ex instanceof StaleObjectStateException) {
                if (tzm.getRefNO() > 0) {
                    tzm.setRollbackOnly();
                }
                throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
            } else
                throw new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
        }
    }

    public static int countByOwnerId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return count(tzm, WHERE_OWNER_ID, new Long(lForeignOid));
    }

    public static int countByOwnerId(long lForeignOid) throws SQLException {
        return count(WHERE_OWNER_ID, new Long(lForeignOid));
    }

    public static int countByDSViewServerId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return count(tzm, WHERE_DSVIEW_SERVER_ID, new Long(lForeignOid));
    }

    public static int countByDSViewServerId(long lForeignOid) throws SQLException {
        return count(WHERE_DSVIEW_SERVER_ID, new Long(lForeignOid));
    }

    public static int countByUnitId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return count(tzm, WHERE_UNIT_ID, new Long(lForeignOid));
    }

    public static int countByUnitId(long lForeignOid) throws SQLException {
        return count(WHERE_UNIT_ID, new Long(lForeignOid));
    }

    public static int countByDSViewServer(TransactionManager tzm, DSViewServer oDSViewServer) throws SQLException {
        return count(tzm, WHERE_DSVIEW_SERVER_ID, new Object[] { new Long(oDSViewServer == null ? OID_NULL
                : oDSViewServer.getOid()) });
    }

    public static int countByDSViewServer(DSViewServer oDSViewServer) throws SQLException {
        return count(WHERE_DSVIEW_SERVER_ID, new Object[] { new Long(oDSViewServer == null ? OID_NULL
                : oDSViewServer.getOid()) });
    }

    public static int countByOwner(TransactionManager tzm, Domain oOwner) throws SQLException {
        return count(tzm, WHERE_OWNER_ID, new Object[] { new Long(oOwner == null ? OID_NULL : oOwner.getOid()) });
    }

    public static int countByOwner(Domain oOwner) throws SQLException {
        return count(WHERE_OWNER_ID, new Object[] { new Long(oOwner == null ? OID_NULL : oOwner.getOid()) });
    }

    public static int countByType(TransactionManager tzm, int nType) throws SQLException {
        return count(tzm, WHERE_TYPE, new Object[] { new Integer(nType) });
    }

    public static int countByType(int nType) throws SQLException {
        return count(WHERE_TYPE, new Object[] { new Integer(nType) });
    }

    public static int countByTypeAndOwner(TransactionManager tzm, int nType, Domain oOwner) throws SQLException {
        return count(tzm, WHERE_TYPE + " AND " + WHERE_OWNER_ID,
                new Object[] { new Integer(nType), new Long(oOwner == null ? OID_NULL : oOwner.getOid()) });
    }

    public static int countByTypeAndOwner(int nType, Domain oOwner) throws SQLException {
        return count(WHERE_TYPE + " AND " + WHERE_OWNER_ID,
                new Object[] { new Integer(nType), new Long(oOwner == null ? OID_NULL : oOwner.getOid()) });
    }

    public static int countByTypeAndProductCode(TransactionManager tzm, int nType, int nProductCode)
            throws SQLException {
        return count(tzm, WHERE_TYPE + " AND " + WHERE_PRODUCTCODE,
                new Object[] { new Integer(nType), new Integer(nProductCode) });
    }

    public static int countByTypeAndProductCode(int nType, int nProductCode) throws SQLException {
        return count(WHERE_TYPE + " AND " + WHERE_PRODUCTCODE, new Object[] { new Integer(nType),
                new Integer(nProductCode) });
    }

    public static int countByTypeAndProductCodeAndOwner(TransactionManager tzm, int nType, int nProductCode,
            Domain oOwner) throws SQLException {
        return count(tzm, WHERE_TYPE + " AND " + WHERE_PRODUCTCODE + " AND " + WHERE_OWNER_ID,
                new Object[] { new Integer(nType), new Integer(nProductCode),
                        new Long(oOwner == null ? OID_NULL : oOwner.getOid()) });
    }

    public static int countByTypeAndProductCodeAndOwner(int nType, int nProductCode, Domain oOwner)
            throws SQLException {
        return count(WHERE_TYPE + " AND " + WHERE_PRODUCTCODE + " AND " + WHERE_OWNER_ID, new Object[] {
                new Integer(nType), new Integer(nProductCode),
                new Long(oOwner == null ? OID_NULL : oOwner.getOid()) });
    }

    /**
     * Runs delete(tranz, lOid) between begin and end on the shared manager and marks it
     * rollback-only on any failure.
     */
    public static int delete(long lOid) throws SQLException {
        try {
            tranz.begin();
            return delete(tranz, lOid);
        } catch (Exception ex) {
            tranz.setRollbackOnly();
            if (ex instanceof SQLException) throw (SQLException) ex;
            else throw new SQLException("Error delete OID: { " + lOid + " } " + ex.getMessage(), ex);
        } finally {
            tranz.end();
        }
    }

    /**
     * Finds the bean, possibly as a copy from the PK cache, and deletes it through the same
     * manager; 0 means no row with that oid was found.
     */
    public static int delete(TransactionManager tzm, long lOid) throws SQLException {
        FileRecord dbBean = find(tzm, lOid);

        if (dbBean != null) {
            return dbBean.delete(tzm);
        }
        return 0;
    }

    public static int deleteAll(String szWhere, Object oVars) throws SQLException {
        try {
            tranz.begin();
            return deleteAll(tranz, szWhere, oVars);
        } catch (Exception ex) {
            tranz.setRollbackOnly();
            if (ex instanceof SQLException) throw (SQLException) ex;
            else throw new SQLException("Error deleteAll:: " + ex.getMessage(), ex);
        } finally {
            tranz.end();
        }
    }

    /**
     * Deletes every matching row by running findAll with a DeletionFilter, which deletes each bean
     * as it is read and returns the number of delete calls made.
     */
    public static int deleteAll(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {
        // One filter object is used for every pass, so getCount adds up the delete calls made in
        // all passes, including a pass that later failed.
        DeletionFilter df = new DeletionFilter(tzm);
        // Retry while the query fails with SQL state ZZF19
        do {
            try {
                findAll(tzm, szWhere, oVars, df);
                // deleteAll repeats the whole filtered scan while the failure carries SQL state
                // ZZF19 outside an open transaction. Anything else is rethrown at once.
                break;
            } catch (SQLException sqle) {
                // An SQL state other than ZZF19, or a failure while getRefNO reports above zero,
                // is rethrown at once; a ZZF19 failure otherwise runs findAll again from the
                // start.
                if (!"ZZF19".equals(sqle.getSQLState()) || tzm.getRefNO() > 0) {
                    throw sqle;
                }
            }
        } while (true);
        // Example: three matching rows deleted in one pass give 3.
        return df.getCount();
    }

    public static int deleteAll(TransactionManager tzm) throws SQLException {
        return deleteAll(tzm, null, null);
    }

    public static int deleteAll() throws SQLException {
        return deleteAll(null, null);
    }

    public static int deleteAllByOwnerId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return deleteAll(tzm, WHERE_OWNER_ID, new Long(lForeignOid));
    }

    public static int deleteAllByOwnerId(long lForeignOid) throws SQLException {
        return deleteAll(WHERE_OWNER_ID, new Long(lForeignOid));
    }

    public static int deleteAllByDSViewServerId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return deleteAll(tzm, WHERE_DSVIEW_SERVER_ID, new Long(lForeignOid));
    }

    public static int deleteAllByDSViewServerId(long lForeignOid) throws SQLException {
        return deleteAll(WHERE_DSVIEW_SERVER_ID, new Long(lForeignOid));
    }

    public static int deleteAllByUnitId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return deleteAll(tzm, WHERE_UNIT_ID, new Long(lForeignOid));
    }

    public static int deleteAllByUnitId(long lForeignOid) throws SQLException {
        return deleteAll(WHERE_UNIT_ID, new Long(lForeignOid));
    }

    public static int deleteAllByDSViewServer(TransactionManager tzm, DSViewServer oDSViewServer) throws SQLException {
        return deleteAll(tzm, WHERE_DSVIEW_SERVER_ID, new Object[] { new Long(oDSViewServer == null ? OID_NULL
                : oDSViewServer.getOid()) });
    }

    public static int deleteAllByDSViewServer(DSViewServer oDSViewServer) throws SQLException {
        return deleteAll(WHERE_DSVIEW_SERVER_ID, new Object[] { new Long(oDSViewServer == null ? OID_NULL
                : oDSViewServer.getOid()) });
    }

    public static int deleteAllByOwner(TransactionManager tzm, Domain oOwner) throws SQLException {
        return deleteAll(tzm, WHERE_OWNER_ID, new Object[] { new Long(oOwner == null ? OID_NULL
                : oOwner.getOid()) });
    }

    public static int deleteAllByOwner(Domain oOwner) throws SQLException {
        return deleteAll(WHERE_OWNER_ID,
                new Object[] { new Long(oOwner == null ? OID_NULL : oOwner.getOid()) });
    }

    public static int deleteAllByType(TransactionManager tzm, int nType) throws SQLException {
        return deleteAll(tzm, WHERE_TYPE, new Object[] { new Integer(nType) });
    }

    public static int deleteAllByType(int nType) throws SQLException {
        return deleteAll(WHERE_TYPE, new Object[] { new Integer(nType) });
    }

    public static int deleteAllByTypeAndOwner(TransactionManager tzm, int nType, Domain oOwner) throws SQLException {
        return deleteAll(tzm, WHERE_TYPE + " AND " + WHERE_OWNER_ID,
                new Object[] { new Integer(nType), new Long(oOwner == null ? OID_NULL : oOwner.getOid()) });
    }

    public static int deleteAllByTypeAndOwner(int nType, Domain oOwner) throws SQLException {
        return deleteAll(WHERE_TYPE + " AND " + WHERE_OWNER_ID,
                new Object[] { new Integer(nType), new Long(oOwner == null ? OID_NULL : oOwner.getOid()) });
    }

    public static int deleteAllByTypeAndProductCode(TransactionManager tzm, int nType, int nProductCode)
            throws SQLException {
        return deleteAll(tzm, WHERE_TYPE + " AND " + WHERE_PRODUCTCODE,
                new Object[] { new Integer(nType), new Integer(nProductCode) });
    }

    public static int deleteAllByTypeAndProductCode(int nType, int nProductCode) throws SQLException {
        return deleteAll(WHERE_TYPE + " AND " + WHERE_PRODUCTCODE,
                new Object[] { new Integer(nType), new Integer(nProductCode) });
    }

    public static int deleteAllByTypeAndProductCodeAndOwner(TransactionManager tzm, int nType, int nProductCode,
            Domain oOwner) throws SQLException {
        return deleteAll(tzm, WHERE_TYPE + " AND " + WHERE_PRODUCTCODE + " AND " + WHERE_OWNER_ID, new Object[] {
                new Integer(nType), new Integer(nProductCode),
                new Long(oOwner == null ? OID_NULL : oOwner.getOid()) });
    }

    public static int deleteAllByTypeAndProductCodeAndOwner(int nType, int nProductCode, Domain oOwner)
            throws SQLException {
        return deleteAll(WHERE_TYPE + " AND " + WHERE_PRODUCTCODE + " AND " + WHERE_OWNER_ID,
                new Object[] { new Integer(nType), new Integer(nProductCode),
                        new Long(oOwner == null ? OID_NULL : oOwner.getOid()) });
    }

    /**
     * Keeps the caches in step with one CRUD event, clears the cached child lists of the old and
     * new parent Domain and DSViewServer, and passes the event to the listeners.
     */
    public static void invalidate(CRUDEventType szEvent, DbBean modelBean) {

        FileRecord mFileRecordbean = (FileRecord) modelBean;
        mFileRecordbean.transaction = mFileRecordbean.transaction != null ? mFileRecordbean.transaction : GlobalInjectService
                .getService(TransactionManager.class);
        // The bean cached before this event is read first, because the INSERT and UPDATE branches
        // below replace it and its old foreign keys are needed afterwards.
        FileRecord cachedBean = m_lhmPKCache.get(mFileRecordbean.getOid());
        // The caches are changed only while dbEvent is PerformReload or Initialized; in any other
        // state only the parent invalidation and listener calls below run.
        switch (dbEvent) {
        case PerformReload:
        case Initialized:
            if (mFileRecordbean != null) {
                long lOid = mFileRecordbean.getOid();

                if (lOid != OID_NULL) {
                    switch (szEvent) {
                    case INSERT: {
                        m_lhmPKCache.put(lOid, mFileRecordbean);
                        m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                        break;
                    }
                    // UPDATE stores the incoming bean, so the PK cache holds the caller's instance
                    // rather than a copy.
                    case UPDATE: {
                        m_lhmPKCache.remove(lOid);
                        m_lhmPKCache.put(lOid, mFileRecordbean);
                        m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                        break;
                    }
                    // DELETE announces the change to the find cache while the bean is still in the
                    // PK cache and removes it afterwards; INSERT and UPDATE announce after the new
                    // bean is in place.
                    case DELETE: {
                        m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                        m_lhmPKCache.remove(lOid);
                        break;
                    }
                    default: {
                    }
                    }

                }
            }
            break;
        default:
            break;
        }

        // Old and new parent oids are compared so that a changed foreign key clears both parents'
        // cached lists; example: owner moving from 10 to 20 clears Domain 10 and then Domain 20,
        // while an unchanged owner 10 is cleared once.
        long bdOid = 0;
        long bdOldDomainFilesOid = 0;
        long bdNewDomainFilesOid = 0;
        long bdOldDSViewServerFilesOid = 0;
        long bdNewDSViewServerFilesOid = 0;
        bdOid = mFileRecordbean.getOid();
        Long l = new Long(bdOid);
        // Log the event!
        Trace.logFine("FileRecord:invalidate", "Model Events {" + szEvent.name() + "} , OID {" + l + "}, Cache Size {"
                + m_lhmPKCache.getSize() + "}");

        // cachedBean is the bean cached before this event, if any, so when a foreign key changes
        // both the old and the new parent's cache are cleared.

        bdOldDomainFilesOid = (cachedBean == null ? mFileRecordbean.getOwnerId() : cachedBean.getOwnerId());
        bdNewDomainFilesOid = mFileRecordbean.getOwnerId();
        bdOldDSViewServerFilesOid = (cachedBean == null ? mFileRecordbean.getDSViewServerId() : cachedBean
                .getDSViewServerId());
        bdNewDSViewServerFilesOid = mFileRecordbean.getDSViewServerId();

        // On INSERT, or when nothing was cached, old and new ids are the same, so each parent is
        // cleared only once.
        Domain.invalidateCachedRFKFiles(bdOldDomainFilesOid);
        if (bdOldDomainFilesOid != bdNewDomainFilesOid) Domain.invalidateCachedRFKFiles(bdNewDomainFilesOid);
        DSViewServer.invalidateCachedRFKFiles(bdOldDSViewServerFilesOid);
        if (bdOldDSViewServerFilesOid != bdNewDSViewServerFilesOid)
            DSViewServer.invalidateCachedRFKFiles(bdNewDSViewServerFilesOid);

        // Listeners are notified after both caches and the parent lists have been updated.
        ModelEventPropogater.propogate(m_alListeners, FileRecord.class, bdOid, szEvent.name());

    }

    /**
     * Binds values to positional parameters 1..n, converting each by its runtime type: Date as its
     * millisecond time, Boolean as BYTE_TRUE or BYTE_FALSE, a DbBean as its oid, and any other
     * unknown type as its toString text.
     */
    private static void bindVars(Query qy, Object oVars) throws SQLException {
        if (oVars == null) return;

        Object[] aoVars = null;
        if (oVars instanceof Object[]) {
            aoVars = (Object[]) oVars;
        } else {
            aoVars = new Object[] { oVars };
        }

        for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
            Object object = aoVars[nIdx];
            // A null element binds the int constant Types.VARCHAR at that position; after convert
            // has run the values hold no nulls, so this branch is reached only when the where text
            // was empty and convert was skipped.
            if (object == null) {
                qy.setParameter(nIdx + 1, Types.VARCHAR);
            } else {
                if (object instanceof Long) qy.setParameter(nIdx + 1, ((Long) object).longValue());

                else if (object instanceof Integer) qy.setParameter(nIdx + 1, ((Integer) object).intValue());

                else if (object instanceof Float) qy.setParameter(nIdx + 1, ((Float) object).floatValue());

                else if (object instanceof Double) qy.setParameter(nIdx + 1, ((Double) object).doubleValue());

                else if (object instanceof Byte) qy.setParameter(nIdx + 1, ((Byte) object).byteValue());

                else if (object instanceof Short) qy.setParameter(nIdx + 1, ((Short) object).shortValue());

                else if (object instanceof Boolean) qy.setParameter(nIdx + 1, ((Boolean) object).booleanValue() ? BYTE_TRUE
                        : BYTE_FALSE);

                else if (object instanceof BigDecimal) qy.setParameter(nIdx + 1, (BigDecimal) object);

                else if (object instanceof byte[]) qy.setParameter(nIdx + 1, (byte[]) object);

                else if (object instanceof java.util.Date) qy.setParameter(nIdx + 1, ((java.util.Date) object).getTime());

                else if (object instanceof DbBean) qy.setParameter(nIdx + 1, ((DbBean) object).getOid());

                else qy.setParameter(nIdx + 1, object.toString());
            }
        }
    }

    /**
     * Rewrites a where clause with bare "?" placeholders into numbered ones and drops null values.
     * Example: "m_nType = ? AND m_lOwnerId = ?" with {5, 7} gives "  m_nType = ?1  AND m_lOwnerId
     * = ?2 " and {5, 7}; with {null, 7} it gives "  m_nType  is null  AND m_lOwnerId = ?1 " and
     * {7}.
     */
    private static Map convert(String sWhere, Object oVars) {
        if (oVars == null) return null;
        // Adding "/" after each "?" makes split("/") cut the clause into one piece per
        // placeholder, each ending in its "?"; this assumes the where text itself contains no "/".
        sWhere = sWhere.replace("?", "?/");
        Object[] aoVars = null;
        if (oVars instanceof Object[]) {
            aoVars = (Object[]) oVars;
        } else {
            aoVars = new Object[] { oVars };
        }
        Map tp = new HashMap();
        int j = 0;
        String strWhere = "";
        String str = "  ";
        String lastStr = "";
        // split drops trailing empty strings, so an extra piece exists only when text follows the
        // last "?"; for "m_nType = ? ORDER BY m_szName" with one value, lastStr is " ORDER BY
        // m_szName".
        if ((sWhere.split("/")).length != aoVars.length) {
            lastStr = sWhere.split("/")[aoVars.length];
        }
        for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
            Object object = aoVars[nIdx];
            strWhere = sWhere.split("/")[nIdx];
            // A null value turns "= ?" into "is null" and does not advance j, so later
            // placeholders are numbered from the non-null values only.
            if (object == null) {
                str += strWhere.replace("= ?", " is null ");
            } else {
                str += strWhere + (j + 1) + " ";
                tp.put(j, object);
                j++;
            }
        }
        // The returned values array holds only the non-null values, in the order of their new
        // placeholder numbers.
        aoVars = new Object[tp.size()];
        for (int k = 0; k < tp.size(); k++)
            aoVars[k] = tp.get(k);
        Map returnObj = new HashMap();
        returnObj.put(0, str + lastStr);
        returnObj.put(1, aoVars);
        return returnObj;
    }

    /**
     * Copies a raw row into this bean's own fields, not into objBean, using row[1] for the oid and
     * row[2]..row[16] for the other columns; row[0] is not read. Numbers are parsed from toString,
     * so any numeric type works, and a null column gets the same default as the field declaration.
     */
    protected void generateBean(AbstractFileRecord objBean, Object[] row) throws SQLException {
        /* generate bean cache column order */
        // id

        m_lOid = Long.parseLong(row[1].toString());

        // m_lOwnerId = -1L
        m_lOwnerId = (null == row[2] ? -1L : Long.parseLong(row[2].toString()));

        // m_nType = -1
        m_nType = (null == row[3] ? -1 : (Integer.parseInt(row[3].toString())));

        // m_nSize = -1
        m_nSize = (null == row[4] ? -1 : (Integer.parseInt(row[4].toString())));

        // m_szName = null
        m_szName = (null == row[5] ? null : (row[5].toString()));

        // m_lDSViewServerId = -1L
        m_lDSViewServerId = (null == row[6] ? -1L : Long.parseLong(row[6].toString()));

        // m_nFlashType = -1
        m_nFlashType = (null == row[7] ? -1 : (Integer.parseInt(row[7].toString())));

        // m_szVersion = null
        m_szVersion = (null == row[8] ? null : (row[8].toString()));

        // m_szCountry = null
        m_szCountry = (null == row[9] ? null : (row[9].toString()));

        // m_szLanguage = null
        m_szLanguage = (null == row[10] ? null : (row[10].toString()));

        // m_lCreateDateTime = Long.MIN_VALUE
        m_lCreateDateTime = (null == row[11] ? Long.MIN_VALUE : Long.parseLong(row[11]
                .toString()));

        //  m_nProductCode = -1
        m_nProductCode = (null == row[12] ? -1 : (Integer.parseInt(row[12].toString())));

        //  m_nOemCode = -1
        m_nOemCode = (null == row[13] ? -1 : (Integer.parseInt(row[13].toString())));
        
        // m_lUnitId = -1L
        m_lUnitId = (null == row[14] ? -1L : Long.parseLong(row[14].toString()));

        // m_szUnitName = null
        m_szUnitName = (null == row[15] ? null : (row[15].toString()));

        // m_abyData = null
        m_abyData = (byte[]) row[16];

    }

    /**
     * Replaces null wrapper fields of a bean loaded by JPA with the declaration defaults, so the
     * getters' unboxing cannot throw NullPointerException. Reflection on AbstractFileRecord's own
     * declared fields reaches them through any subclass instance; the string fields and m_abyData
     * are left as they are, because their default is null.
     */
    protected static FileRecord populateBean(FileRecord tb) {

        Field fieldBeanProperty = null;
        if (null == tb) {
            return null;
        }
        try {

            // setAccessible is called on each field before it is read and written.
            fieldBeanProperty = AbstractFileRecord.class.getDeclaredField("m_lOwnerId");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Long l = -1L;
                fieldBeanProperty.set(tb, l);
            }
            fieldBeanProperty = AbstractFileRecord.class.getDeclaredField("m_nType");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Integer i = -1;
                fieldBeanProperty.set(tb, i);
            }
            fieldBeanProperty = AbstractFileRecord.class.getDeclaredField("m_nSize");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Integer i = -1;
                fieldBeanProperty.set(tb, i);
            }
            fieldBeanProperty = AbstractFileRecord.class.getDeclaredField("m_szName");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractFileRecord.class.getDeclaredField("m_lDSViewServerId");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Long l = -1L;
                fieldBeanProperty.set(tb, l);
            }
            fieldBeanProperty = AbstractFileRecord.class.getDeclaredField("m_nFlashType");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Integer i = -1;
                fieldBeanProperty.set(tb, i);
            }
            fieldBeanProperty = AbstractFileRecord.class.getDeclaredField("m_szVersion");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractFileRecord.class.getDeclaredField("m_szCountry");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractFileRecord.class.getDeclaredField("m_szLanguage");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractFileRecord.class.getDeclaredField("m_lCreateDateTime");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                // A null create date is written back as the Long.MIN_VALUE sentinel, so
                // getCreateDateTime on such a bean returns null.
                Long date = Long.MIN_VALUE;
                fieldBeanProperty.set(tb, date);
            }
            fieldBeanProperty = AbstractFileRecord.class.getDeclaredField("m_nProductCode");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Integer i = -1;
                fieldBeanProperty.set(tb, i);
            }
            fieldBeanProperty = AbstractFileRecord.class.getDeclaredField("m_nOemCode");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Integer i = -1;
                fieldBeanProperty.set(tb, i);
            }
            fieldBeanProperty = AbstractFileRecord.class.getDeclaredField("m_lUnitId");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Long l = -1L;
                fieldBeanProperty.set(tb, l);
            }
            fieldBeanProperty = AbstractFileRecord.class.getDeclaredField("m_szUnitName");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            // The data field is checked but nothing is written, because a null array is already
            // its default.
            fieldBeanProperty = AbstractFileRecord.class.getDeclaredField("m_abyData");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
            }
        } catch (NoSuchFieldException nsfe) {
            // A missing field or an access error is only logged; the bean is still returned, with
            // only the fields handled before the failure filled.
            Trace.logError("FileRecord.populateBean", "Field name invalid, " + nsfe.getMessage(), nsfe);
        } catch (IllegalAccessException iae) {
            Trace.logError("FileRecord.populateBean", "Access issue, " + iae.getMessage(), iae);
        }
        return tb;
    }

    /**
     * Clones the bean and gives the clone its own copy of the data array, so a copy can be changed
     * without affecting the cached or managed original; null is returned if cloning is refused.
     */
    public FileRecord trueCopy() {
        try {
            AbstractFileRecord dbBean = (AbstractFileRecord) this.clone();
            // Example: a 10-byte array is copied into a new 10-byte array, so writing byte 0 of
            // the copy leaves the original's byte 0 unchanged.
            if (m_abyData != null) {
                dbBean.m_abyData = new byte[m_abyData.length];
                System.arraycopy(m_abyData, 0, dbBean.m_abyData, 0, dbBean.m_abyData.length);
            }
            return (FileRecord) dbBean;
        } catch (CloneNotSupportedException cnse) {
            return null;
        }
    }

    /**
     * Add a ModelListener to the static listeners list; the passed in listener
     * is ignored if it is null or is already in the list.
     */
    public static void addModelListener(ModelListener ml) {
        // Null and duplicates are ignored, so each listener is called at most once per event.
        synchronized (m_alListeners) {
            if (ml != null && !m_alListeners.contains(ml)) m_alListeners.add(ml);
        }
    }

    /**
     * Remove a ModelListener from the static listeners list.
     */
    public static void removeModelListener(ModelListener ml) {
        synchronized (m_alListeners) {
            m_alListeners.remove(ml);
        }
    }

    /**
     * Get a description
     */
    public String toString() {
        // Example: a bean with oid 42 prints as "FileRecord[42]".
        return "FileRecord[" + m_lOid + "]";
    }

    /**
     * Get the hashCode
     */
    public int hashCode() {

        // An unsaved bean uses identity hashing; once an oid is set the hash becomes the oid's low
        // 32 bits, e.g. oid 4294967297 hashes to 1. The hash of a bean therefore changes when save
        // assigns its oid.
        if (m_lOid == OID_NULL) return super.hashCode();

        return (int) m_lOid;
    }

    /**
     * Equals, in the DB sense OID is the PK.
     */
    public boolean equals(Object object) {
        // Any AbstractFileRecord subclass with the same non-OID_NULL oid is equal, so two copies
        // of one row compare equal.
        if (object == null) return false;

        if (!(object instanceof AbstractFileRecord)) return false;
        long lOid = ((AbstractFileRecord) object).m_lOid;
        // Two different unsaved beans are never equal, because OID_NULL is excluded.
        return object == this || lOid == m_lOid && lOid != OID_NULL;
    }

    /**
     * Filter used by deleteAll: it deletes every bean it is shown with the manager given at
     * construction, counts it, and returns FILTER_SKIP_CONTINUE so findAll keeps nothing and reads
     * on.
     */
    private static class DeletionFilter implements Filter {
        private TransactionManager m_conn;

        private int m_nCnt;

        private DeletionFilter(TransactionManager conn) {
            m_conn = conn;
        }

        /**
         * bean.delete looks the row up again by oid in the same manager, so a row already gone
         * adds to the count but returns 0 from delete.
         */
        public int filter(FileRecord bean) throws SQLException {
            bean.delete(m_conn);
            m_nCnt++;
            return 2;
        }

        public int getCount() {
            return m_nCnt;
        }
    }

    /**
     * Base for filters whose results may come from and be stored in the find cache; hashCode and
     * equals are overridden so equal filters produce equal FindKeys.
     */
    public abstract static class QueryFilter implements Filter {
        private int firstResult;

        private int maxResult;

        public int hashCode() {
            // QueryFilters of the same class and paging values made by the same thread user have
            // the same hash and compare equal, so only they share find cache entries.
            return getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;
        }

        /**
         * Equal only for the same concrete class with the same hash and the same paging values;
         * because the hash includes the thread user's hash, filters built under different users
         * normally do not match.
         */
        public boolean equals(Object obj) {
            return obj != null && getClass() == obj.getClass() && hashCode() == obj.hashCode()
                    && firstResult == ((QueryFilter) obj).firstResult && maxResult == ((QueryFilter) obj).maxResult;
        }

        public int getFirstResult() {
            return this.firstResult;
        }

        public void setFirstResult(int i) {
            this.firstResult = i;
        }

        public int getMaxResult() {
            return this.maxResult;
        }

        public void setMaxResult(int i) {
            this.maxResult = i;
        }
    }

    /**
     * filter returns one of the FILTER_ codes below and may throw SQLException, which findAll and
     * find pass on wrapped as SQLException.
     */
    public interface Filter extends BaseFilter {
        public int filter(FileRecord bean) throws SQLException;
    }

    /**
     * Reports AbstractFileRecord, not the concrete FileRecord, as the domain class.
     */
    @Override
    public Class<? extends DbBean> getDomainClass() {
        return AbstractFileRecord.class;
    }

    /**
     * Returns the shared static manager, not this bean's own transaction field.
     */
    @Override
    public TransactionManager getTransaction() {
        return tranz;
    }

    // Keep the bean, continue processing
    public static final int FILTER_KEEP_CONTINUE = 0;

    // Keep the bean, stop processing
    public static final int FILTER_KEEP_STOP = 1;

    // Skip the bean, continue processing
    public static final int FILTER_SKIP_CONTINUE = 2;

    // Skip the bean, stop processing
    public static final int FILTER_SKIP_STOP = 3;

    /**
     * Shared ehcache-backed cache of beans by oid, named after FileRecord's simple name;
     * invalidate, loadData and delete(tzm) write it, and the find methods read it.
     */
    private static DSViewLinkedCacheV2<Long, FileRecord> m_lhmPKCache = new DSViewLinkedCacheV2<Long, FileRecord>(
            FileRecord.class.getSimpleName(), CacheManager.getInstance());

    /**
     * Shared cache of oid lists keyed by FindKey, named with a ".FindKey" suffix; invalidate
     * passes each change to it through fireFindKeyEventChange.
     */
    private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache = new DSViewLinkedCacheFindKey<FindKey, List<Long>>(
            FileRecord.class.getSimpleName() + ".FindKey", CacheManager.getInstance());

    /**
     * Load data from DB and put them to cache.
     * 
     * @param event
     *            DB operation event caused of
     */
    public static void loadData(DBEventType event) {
        // Empties the PK cache and reloads all rows, so inside findAll the cache is empty and the
        // rows are read from the database.
        try {
            m_lhmPKCache.clear();
            int resultSize = 0;
            List<FileRecord> listElement = (List<FileRecord>) findAll();
            if ((listElement != null) && (!listElement.isEmpty())) {
                resultSize = listElement.size();
                // PerformReload feeds each bean through invalidate as an INSERT, which also clears
                // parent lists and notifies listeners, and it caches beans only if dbEvent is
                // PerformReload or Initialized; PerformInitialize bulk-loads with putValues and
                // fires no events; any other event leaves the cache empty.
                switch (event) {
                case PerformReload:
                    for (Iterator iterator = listElement.iterator(); iterator.hasNext();) {
                        FileRecord item = (FileRecord) iterator.next();
                        try {
                            invalidate(CRUDEventType.INSERT, item);
                        } catch (Exception ex) {
                            Trace.logError("FileRecord.loadData", "Invalidate Element", ex);
                        }
                    }

                    break;
                case PerformInitialize:
                    m_lhmPKCache.putValues(listElement);
                    break;
                default:
                }
            }
            Trace.logInfo("FileRecord.loadData", "Records in DB { " + resultSize + " }, Records in cache { "
                    + m_lhmPKCache.getSize() + " }");

        } catch (SQLException e) {
            // Only SQLException is caught; the cache then stays empty and the failure is logged.
            Trace.logError("FileRecord", "Can not load data! " + e);
        }

    }

    /**
     * Clears both caches without changing their enabled state or dbEvent.
     */
    public static void cleanUpCache() {
        m_lhmPKCache.clear();
        m_lhmFindCache.clear();
    }

    /**
     * Set DB event
     * 
     * @param eventName
     *            DB event {@link DBEventType}
     */
    public static void fireDBChangeEvent(DBEventType eventName) {
        // Stores the new state and switches the caches: PreIncremental and PreSnapshot disable
        // both, while Initialized, PostIncremental and PostSnapshot enable them. The find methods
        // also require dbEvent to be Initialized, so after a Post event the caches are enabled but
        // not read until Initialized is fired.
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
        default:
            break;
        }

    }

    /**
     * Checks the PK cache directly, ignoring dbEvent and whether the cache is disabled.
     */
    public static boolean isFileRecordInCache(long lOid) {
        return (m_lhmPKCache.get(lOid) != null);
    }

    /**
     * True while the PK cache is enabled; this says nothing about whether dbEvent allows the find
     * methods to use it.
     */
    public static boolean isPKCacheEnabled() {
        return !m_lhmPKCache.isDisabled();
    }

}
