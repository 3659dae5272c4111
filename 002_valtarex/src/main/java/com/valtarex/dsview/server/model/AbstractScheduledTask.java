/*
 * Maps one scheduled-task row to a JPA entity and supplies static finders, counters and deleters
 * that read through two process-wide caches before falling back to HQL queries. The primary-key
 * cache maps an oid to a bean, and the find cache maps a FindKey (where text, values, filter and
 * single or multiple) to the oid list it produced. Finders consult the caches only while the
 * shared dbEvent is Initialized, and fireDBChangeEvent switches both caches off and on. Instance
 * save and delete run inside a TransactionManager whose begin and end calls nest. After each
 * insert, update or delete, invalidate keeps the caches, the related Domain and User lists and the
 * registered listeners in step. Where clauses use positional ? placeholders, which convert
 * rewrites into numbered ones, turning null values into is null tests.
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
 * The database object for <code>ScheduledTask</code>.
 */
@Entity
@EntityListeners({ModelBeanJPAListener.class})
@Table(name = "AVOCENTDATABASE.Scheduled_Tasks")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue(value = "AbstractScheduledTask")
public abstract class AbstractScheduledTask extends BaseModelBean {

    static {
        // register this class with the model event manager
        ModelEventManager.getInstance().addModelListener(AbstractScheduledTask.class);
    }

    // Static manager used by every static wrapper that takes no TransactionManager, such as
    // find(long), findAll(), count(String, Object), delete(long) and deleteAll(String, Object);
    // getTransaction also returns it.
    @Inject
    protected static TransactionManager tranz;
    
    // Per-instance manager used by the no-argument save, delete and getLocalScheduledTaskInfo. It
    // is Transient, so it is never persisted, and the finders fill it from GlobalInjectService
    // when a loaded bean has none.
    @Inject
    @Transient
    protected TransactionManager transaction;
    
    // Oid of a bean not yet persisted. It equals the generator's unsaved-value of -1, so persist
    // assigns a sequence value. It also means "no reference" for foreign keys, and the ByCreator
    // and ByDomain helpers use it when given a null bean.
    public static final long OID_NULL = -1L;
    
    // The flag columns store 0 for true, the reverse of the usual convention. A query that
    // compares a flag must therefore bind BYTE_TRUE or BYTE_FALSE, which bindVars does for Boolean
    // values.
    private final static byte BYTE_TRUE = 0;                                  // [true]
    // (byte)0xFF is -1, so the -1 that populateBean and generateBean write for a null flag column
    // reads back as false.
    private final static byte BYTE_FALSE = (byte) 0xFF;                       // [false]

    // Raw list of ModelListener objects. add and remove synchronize on the list itself, and
    // invalidate passes it to ModelEventPropogater.
    private static final ArrayList m_alListeners = new ArrayList();
    // True only when ScheduledTask declares no instance fields; computed once by the static block
    // below.
    private static final boolean POOL_BEANS;

    // One-element holder for the LocalScheduledTaskInfo loaded by getLocalScheduledTaskInfo. It is
    // paired with the flag below, which invalidateCachedRFKLocalScheduledTaskInfo clears to force
    // a reload.
    @Transient
    private volatile LocalScheduledTaskInfo[] m_oRFKCacheLocalScheduledTaskInfo = new LocalScheduledTaskInfo[1];
    // Set to true once a lookup has filled the holder. A hit also needs a non-null entry, so a
    // task with no LocalScheduledTaskInfo is queried again on every call.
    @Transient
    private volatile boolean m_bRFKCacheLocalScheduledTaskInfo = false;
    
    static {
        boolean bPool = true;
        // Only the fields ScheduledTask itself declares are examined; getDeclaredFields leaves out
        // inherited fields, including the ones declared in this class.
        Field[] fields = ScheduledTask.class.getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {
            if (!Modifier.isStatic(fields[i].getModifiers())) {
                bPool = false;
            }
        }
        POOL_BEANS = bPool;
    }

    /*
     * Length Restrictions
     */
    public static final int MAX_LENGTH_NAME = 64;
    // 262144 is 256 × 1024, so each payload is capped at 256 KiB; the setters check this and save
    // checks it again.
    public static final int MAX_LENGTH_SCHEDULEDATA = 262144;
    public static final int MAX_LENGTH_TASKDATA = 262144;
    public static final int MAX_LENGTH_TASKRESULTS = 262144;
    /*
     * SQL FIELDS
     */
    public static final String SQL_LASTMODIFIED = "m_lLastModified";
    // These are entity property names, not column names, because they are spliced into the HQL
    // strings "FROM ScheduledTask WHERE ..." built by findAll, find and count.
    public static final String SQL_OID = "oid";
    public static final String SQL_NAME = "m_szName";
    public static final String SQL_CREATORID = "m_lCreatorId";
    public static final String SQL_DOMAINID = "m_lDomainId";
    public static final String SQL_SERVERID = "m_lServerId";
    public static final String SQL_VISIBLE = "m_byVisible";
    public static final String SQL_CONFIGURABLE = "m_byConfigurable";
    public static final String SQL_REMOVABLE = "m_byRemovable";
    public static final String SQL_CONTROLLABLE = "m_byControllable";
    public static final String SQL_SCHEDULEDATA = "m_abyScheduleData";
    public static final String SQL_TASKDATA = "m_abyTaskData";
    public static final String SQL_TASKRESULTS = "m_abyTaskResults";
    public static final String SQL_MULTIUNITOPERATION = "m_byMultiunitoperation";
    /*
     * WHERE CLAUSES ONLY
     */
    public static final String WHERE_LASTMODIFIED_AFTER = SQL_LASTMODIFIED + " > ?";
    // Each WHERE_ string holds one ? placeholder. Callers pass one value per placeholder in oVars,
    // and convert numbers the placeholders in order.
    public static final String WHERE_LASTMODIFIED_BEFORE = SQL_LASTMODIFIED + " < ?";
    public static final String WHERE_LASTMODIFIED = SQL_LASTMODIFIED + " = ?";
    public static final String WHERE_OID = "m_lOid = ?";
    public static final String WHERE_NAME_BEFORE = SQL_NAME + " < ?";
    public static final String WHERE_NAME_AFTER = SQL_NAME + " > ?";
    public static final String WHERE_NAME_CASEINSENSITIVE = SQL_NAME + " = ?";
    public static final String WHERE_NAME = SQL_NAME + " = ?";
    // The ByCreatorId, ByDomainId, ByCreator and ByDomain finders, counters and deleters all use
    // these two clauses.
    public static final String WHERE_CREATOR_ID = "m_lCreatorId = ?";
    public static final String WHERE_DOMAIN_ID = "m_lDomainId = ?";
    public static final String WHERE_SERVER_ID_LESS_THAN = SQL_SERVERID + " < ?";
    public static final String WHERE_SERVERID_GREATER_THAN = SQL_SERVERID + " > ?";
    public static final String WHERE_SERVERID = SQL_SERVERID + " = ?";
    public static final String WHERE_VISIBLE = SQL_VISIBLE + " = ?";
    public static final String WHERE_CONFIGURABLE = SQL_CONFIGURABLE + " = ?";
    public static final String WHERE_REMOVABLE = SQL_REMOVABLE + " = ?";
    public static final String WHERE_CONTROLLABLE = SQL_CONTROLLABLE + " = ?";
    public static final String WHERE_SCHEDULE_DATA = SQL_SCHEDULEDATA + " = ?";
    public static final String WHERE_TASK_DATA = SQL_TASKDATA + " = ?";
    public static final String WHERE_TASK_RESULTS = SQL_TASKRESULTS + " = ?";
    public static final String WHERE_MULTIUNITOPERATION = SQL_MULTIUNITOPERATION + " = ?";

    /*
     * Filter result codes
     */
    public static final int FILTER_KEEP_CONTINUE = 0;
    // Return codes of Filter.filter, read by findAll and find. KEEP adds the bean to the result
    // and SKIP leaves it out; CONTINUE moves to the next row and STOP ends the scan. findAll
    // compares the literal values 0 to 3, so these numbers must stay as they are.
    public static final int FILTER_KEEP_STOP = 1;
    public static final int FILTER_SKIP_CONTINUE = 2;
    public static final int FILTER_SKIP_STOP = 3;

    // Oid-to-bean cache shared by all instances. loadData and invalidate fill it, and the finders
    // read it while it is enabled and non-empty.
    private static DSViewLinkedCacheV2<Long, ScheduledTask> m_lhmPKCache;
    // FindKey-to-oid-list cache. Each stored list is turned back into beans through the PK cache,
    // and fireFindKeyEventChange marks multi-row keys dirty when rows change.
    private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;
 
    // Rebuilds the PK cache from the database. Clearing first leaves the cache empty, so the
    // findAll below skips its cache checks, which need a size above zero, and reads every row from
    // the database. PerformReload feeds each row through invalidate as an INSERT, which also
    // updates the find cache, the related lists and the listeners. PerformInitialize loads all
    // rows at once without events, and any other event only clears the cache.
    public static void loadData(DBEventType event) {
    	try {
    		m_lhmPKCache.clear();
    		int resultSize = 0;
    		List<ScheduledTask> listElement = findAll();
    		if (listElement != null && !listElement.isEmpty()) {
    			resultSize = listElement.size();
    			switch (event) {
    			case PerformReload:
    				for (ScheduledTask item : listElement) {
                        // A failure on one row is logged and the loop carries on with the rest.
                        try {
                            invalidate(CRUDEventType.INSERT, item);
                        } catch (Exception ex) {
                            Trace.logError("ScheduledTask.loadData", "Invalidate Element", ex);
                        }
					}
    				break;
    			case PerformInitialize:
                    m_lhmPKCache.putValues(listElement);
    				break;
    			default:
    				break;
    			}
    		}
    		Trace.logInfo("ScheduledTask.loadData", "Records in DB { " + resultSize + " }, Records in cache { " + m_lhmPKCache.getSize() + " }");
    	} catch (SQLException e) {
    		// An SQLException from findAll is logged, not thrown, and the PK cache stays cleared.
    		Trace.logError("ScheduledTask", "Can not load data! " + e);
    	}
    }
    
    /*
     * Members
     */
    @Id
    @GeneratedValue(generator = "dsviewSequenceGenerator")
    @GenericGenerator(
        name = "dsviewSequenceGenerator",
        strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator",
        parameters = {
            @Parameter(name = "sequence", value = "AVOCENTDATABASE.oid_seq"),
            @Parameter(name = "unsaved-value", value = "-1")
        }
    )
    @Column(name = "oid")
    protected long m_lOid = OID_NULL;

    // Epoch milliseconds. It is set at construction and refreshed by save on update, and
    // getLastModified returns it as a Date.
    @Column(name= "timestamp")
    protected long m_lLastModified = System.currentTimeMillis();
    // Required before save: setName and save both reject null and names longer than 64 characters.
    @Column(name = "name")
    protected String m_szName = null;
    // The foreign keys default to -1, the same value as OID_NULL, meaning no creator, domain or
    // server.
    @Column(name = "creator_id")
    protected Long m_lCreatorId = -1L;
    @Column(name = "domain_id")
    protected Long m_lDomainId = -1L;
    @Column(name = "server_id")
    protected Long m_lServerId = -1L;
    // Every flag column defaults to BYTE_FALSE, so a new task is not visible, configurable,
    // removable or controllable until set.
    @Column(name = "visible")
    protected Byte m_byVisible = BYTE_FALSE;
    @Column(name = "configurable")
    protected Byte m_byConfigurable = BYTE_FALSE;
    @Column(name = "removable")
    protected Byte m_byRemovable = BYTE_FALSE;
    @Column(name = "controllable")
    protected Byte m_byControllable = BYTE_FALSE;
    // Opaque payloads of up to 256 KiB each. Task data is required, while schedule data and
    // results may be null.
    @Column(name = "schedule_data")
    protected byte[] m_abyScheduleData = null;
    @Column(name = "task_data")
    protected byte[] m_abyTaskData = null;
    @Column(name = "task_results")
    protected byte[] m_abyTaskResults = null;
    @Column(name= "multiunitoperation")
    protected Byte m_byMultiunitoperation = BYTE_FALSE;

    // Returns the generated oid once persist has run, and OID_NULL before that.
    @Override
    public long getOid() {
        return m_lOid;
    }

    public void setOid(long lOid) {
        m_lOid = lOid;
    }

    // Builds a new Date from the stored milliseconds on each call.
    public java.util.Date getLastModified() {
        return new java.util.Date(m_lLastModified);
    }

    public String getName() {
        return m_szName;
    }

    // Rejects null and names longer than MAX_LENGTH_NAME. save repeats both checks because the
    // field starts null and can be set without this method.
    public void setName(String szName) {

        if (szName == null) {
            throw (new java.lang.IllegalArgumentException("Name cannot be null."));
        }

        if (szName != null && szName.length() > MAX_LENGTH_NAME) {
            throw (new java.lang.IllegalArgumentException("Name too long. May only be " + MAX_LENGTH_NAME + " characters long."));
        }

        m_szName = szName;
    }

    public long getCreatorId() {
        return m_lCreatorId;
    }

    // Unlike setCreator, this stores the id as given, with no check that such a user exists.
    public void setCreatorId(long lCreatorId) {
        m_lCreatorId = lCreatorId;
    }

    public long getDomainId() {
        return m_lDomainId;
    }

    public void setDomainId(long lDomainId) {
        m_lDomainId = lDomainId;
    }

    public long getServerId() {
        return m_lServerId;
    }

    public void setServerId(long lServerId) {
        m_lServerId = lServerId;
    }

    // Only a stored 0 reads as true; any other byte, including the -1 written for null columns,
    // reads as false.
    public boolean isVisible() {
        return ( m_byVisible == BYTE_TRUE ? true : false );
    }

    // Writes 0 for true and -1 for false, matching the column encoding.
    public void setVisible( boolean bVisible ) {
        m_byVisible = (bVisible ? BYTE_TRUE : BYTE_FALSE);
    }

    public boolean isConfigurable() {
        return ( m_byConfigurable == BYTE_TRUE ? true : false );
    }

    public void setConfigurable( boolean bConfigurable ) {
        m_byConfigurable = (bConfigurable ? BYTE_TRUE : BYTE_FALSE);
    }

    public boolean isRemovable() {
        return ( m_byRemovable == BYTE_TRUE ? true : false );
    }

    public void setRemovable( boolean bRemovable ) {
        m_byRemovable = (bRemovable ? BYTE_TRUE : BYTE_FALSE);
    }

    public boolean isControllable() {
        return ( m_byControllable == BYTE_TRUE ? true : false );
    }

    public void setControllable( boolean bControllable ) {
        m_byControllable = (bControllable ? BYTE_TRUE : BYTE_FALSE);
    }

    public byte[] getScheduleData() {
        return m_abyScheduleData;
    }

    // null is accepted. A longer array is refused with IllegalArgumentException, and the current
    // value is kept.
    public void setScheduleData(byte[] abyScheduleData) {

        if (abyScheduleData != null && abyScheduleData.length > MAX_LENGTH_SCHEDULEDATA) {
            throw (new java.lang.IllegalArgumentException("ScheduleData too long. May only be " + MAX_LENGTH_SCHEDULEDATA + " bytes long."));
        }

        m_abyScheduleData = abyScheduleData;
    }

    public byte[] getTaskData() {
        return m_abyTaskData;
    }

    // Unlike the other two payloads, null is refused here, and save refuses it as well.
    public void setTaskData(byte[] abyTaskData) {

        if (abyTaskData == null) {
            throw (new java.lang.IllegalArgumentException("TaskData cannot be null."));
        }

        if (abyTaskData != null && abyTaskData.length > MAX_LENGTH_TASKDATA) {
            throw (new java.lang.IllegalArgumentException("TaskData too long. May only be " + MAX_LENGTH_TASKDATA + " bytes long."));
        }

        m_abyTaskData = abyTaskData;
    }

    public byte[] getTaskResults() {
        return m_abyTaskResults;
    }

    // Same rule as setScheduleData: null is accepted, but anything over 256 KiB is refused.
    public void setTaskResults(byte[] abyTaskResults) {

        if (abyTaskResults != null && abyTaskResults.length > MAX_LENGTH_TASKRESULTS) {
            throw (new java.lang.IllegalArgumentException("TaskResults too long. May only be " + MAX_LENGTH_TASKRESULTS + " bytes long."));
        }

        m_abyTaskResults = abyTaskResults;
    }

    // Uses the same 0-means-true encoding as the other flags.
    public boolean isMultiunitoperation() {
        return ( m_byMultiunitoperation == BYTE_TRUE ? true : false );
    }

    public void setMultiunitoperation( boolean bMultiunitoperation ) {
        m_byMultiunitoperation = (bMultiunitoperation ? BYTE_TRUE : BYTE_FALSE);
    }

    /**
     * Gets the <code>Domain</code> associated with this <code>ScheduledTask</code>.
     */
    public com.valtarex.dsview.server.model.Domain getDomain(TransactionManager tzm) throws SQLException {
        // Looks up the domain through the given manager. With the default id of -1, the lookup is
        // for OID_NULL.
        return Domain.find(tzm, m_lDomainId.longValue());
    }

    /**
     * Gets the <code>Domain</code> associated with this <code>ScheduledTask</code>.
     */
    public com.valtarex.dsview.server.model.Domain getDomain() throws SQLException {
        // Same lookup through Domain's own default manager.
        return Domain.find(m_lDomainId.longValue());
    }

    /**
     * Sets the <code>Domain</code> associated with this <code>ScheduledTask</code>.
     */
    public void setDomain(Domain dbBean) {
        // A null bean sets the link to OID_NULL. A bean that has never been saved is refused
        // because it has no oid to store.
        long lOid = dbBean == null ? OID_NULL : dbBean.getOid();

        if (dbBean != null && lOid == OID_NULL) {

            throw (new java.lang.IllegalArgumentException("Domain must exist in the database to be assigned as a foreign key"));
        }

        m_lDomainId = lOid;
    }

    /**
     * Gets the <code>User</code> associated with this <code>ScheduledTask</code>.
     */
    public com.valtarex.dsview.server.model.User getCreator(TransactionManager tzm) throws SQLException {
        // Looks up the creator through the given manager, using the stored id, which is -1 when
        // unset.
        return User.find(tzm, m_lCreatorId.longValue());
    }

    /**
     * Gets the <code>User</code> associated with this <code>ScheduledTask</code>.
     */
    public com.valtarex.dsview.server.model.User getCreator() throws SQLException {
        return User.find(m_lCreatorId.longValue());
    }

    /**
     * Sets the <code>User</code> associated with this <code>ScheduledTask</code>.
     */
    public void setCreator(User dbBean) {
        // Same rule as setDomain: null clears the link, and an unsaved user is refused.
        long lOid = dbBean == null ? OID_NULL : dbBean.getOid();

        if (dbBean != null && lOid == OID_NULL) {

            throw (new java.lang.IllegalArgumentException("User must exist in the database to be assigned as a foreign key"));
        }

        m_lCreatorId = lOid;
    }

    // Delegates to the overload using this bean's own transaction field, and wraps any non-SQL
    // exception in an SQLException.
    public LocalScheduledTaskInfo getLocalScheduledTaskInfo() throws SQLException {
        try {
            return getLocalScheduledTaskInfo(transaction);
        } catch(Exception ex) {
            if ( ex instanceof SQLException ) {
                throw (SQLException)ex;
            } else {
                throw new SQLException("Error getLocalScheduledTaskInfo: " + ex.getMessage(), ex);
            }
        } finally {
        }
    }

    // Returns the LocalScheduledTaskInfo whose m_lTaskId is this oid. A cache hit returns the
    // stored instance itself, while a fresh lookup stores the found bean and returns a trueCopy of
    // it. The cache lives on this bean instance, such as the one held in the PK cache, which
    // invalidateCachedRFKLocalScheduledTaskInfo resets.
    public LocalScheduledTaskInfo getLocalScheduledTaskInfo(TransactionManager tzm) throws SQLException {
        if( m_bRFKCacheLocalScheduledTaskInfo && m_oRFKCacheLocalScheduledTaskInfo[0] != null ) {
            return m_oRFKCacheLocalScheduledTaskInfo[0];
        }

        LocalScheduledTaskInfo dbBean = LocalScheduledTaskInfo.find(tzm, "m_lTaskId = ?", new Long(m_lOid));
        // The bean is stored without copying so later hits skip the query. The volatile flag is
        // written after the holder, so a reader that sees true also sees the stored entry.
        m_oRFKCacheLocalScheduledTaskInfo[0] = dbBean;
        m_bRFKCacheLocalScheduledTaskInfo = true;
        return dbBean == null ? null : dbBean.trueCopy();
    }

    // Opens a unit on the instance transaction, saves, and closes the unit in finally. Any failure
    // marks the transaction rollback-only before it is rethrown. save(tzm) calls begin and end
    // again on the same manager, so nested begin and end pairs must be allowed.
    public void save() throws SQLException {
        try {
            transaction.begin();
            save(transaction);
        } catch(Exception ex) {
            transaction.setRollbackOnly();
            if ( ex instanceof SQLException ) {
                throw (SQLException)ex;
            } else {
                throw new SQLException("Error save: " + ex.getMessage(), ex);
            }
        } finally {
            transaction.end();
        }
    }

    // Validates every constrained field, then persists a new bean (oid OID_NULL) or merges an
    // existing one. Validation runs before begin, so a refused bean opens no transaction and its
    // IllegalArgumentException is not wrapped.
    public void save(TransactionManager tzm) throws SQLException {

        if (m_szName == null) {
            throw (new java.lang.IllegalArgumentException("Name cannot be null."));
        }

        if (m_szName != null && m_szName.length() > MAX_LENGTH_NAME) {
            throw (new java.lang.IllegalArgumentException("Name too long. May only be " + MAX_LENGTH_NAME + " characters long."));
        }

        if (m_abyScheduleData != null && m_abyScheduleData.length > MAX_LENGTH_SCHEDULEDATA) {
            throw (new java.lang.IllegalArgumentException("ScheduleData too long. May only be " + MAX_LENGTH_SCHEDULEDATA + " bytes long."));
        }

        if (m_abyTaskData == null) {
            throw (new java.lang.IllegalArgumentException("TaskData cannot be null."));
        }

        if (m_abyTaskData != null && m_abyTaskData.length > MAX_LENGTH_TASKDATA) {
            throw (new java.lang.IllegalArgumentException("TaskData too long. May only be " + MAX_LENGTH_TASKDATA + " bytes long."));
        }

        if (m_abyTaskResults != null && m_abyTaskResults.length > MAX_LENGTH_TASKRESULTS) {
            throw (new java.lang.IllegalArgumentException("TaskResults too long. May only be " + MAX_LENGTH_TASKRESULTS + " bytes long."));
        }
        
        long lOid = m_lOid;
            
        try {
            tzm.begin();
            EntityManager em = tzm.getEntityManager();
            // A new bean is persisted. The generator replaces OID_NULL with the next sequence
            // value, and setMustFlush marks the wrapper as needing a flush.
            if ( lOid == OID_NULL ) {
                    em.persist(this);
                    tzm.getEntityManagerWrapper().setMustFlush(true);
            } else {
                // For an existing oid, the current row is loaded and refreshed so its table
                // version can be copied onto this detached bean before merging; otherwise the
                // merge would carry this bean's own version. If the row no longer exists, nothing
                // is written and no error is raised.
                ScheduledTask cache = em.find(ScheduledTask.class, m_lOid);
                if (cache != null) {
                    em.refresh(cache);
                    setVersion(cache.getTableVersion());
                    // The new timestamp is set just before the merge, so the merge writes it.
                    m_lLastModified = System.currentTimeMillis();
                    em.merge(this);
                    tzm.getEntityManagerWrapper().setMustFlush(true);
                }
            }
        } catch(Exception ex) {
            // Any failure marks the transaction rollback-only. The finally block still calls end,
            // so begin and end stay paired.
            tzm.setRollbackOnly();
            if ( ex instanceof SQLException ) {
                throw (SQLException)ex;
            } else {
                throw new SQLException("Error save: " + ex.getMessage(), ex);
            }
        } finally {
            tzm.end();
        }

        m_lOid = getOid();
    }

    // Returns a deep copy whose oid is reset to OID_NULL, so saving the copy inserts a new row
    // instead of updating this one. Returns null when cloning fails.
    public ScheduledTask copy() {
        AbstractScheduledTask dbBean = (AbstractScheduledTask)trueCopy();

        if( dbBean == null ) {
            return null;
        }

        dbBean.m_lOid = OID_NULL;

        return (ScheduledTask)dbBean;

    }

    // Returns a fresh copy loaded by oid and leaves this bean unchanged. If the row is gone, the
    // result depends on find's empty-result path.
    public ScheduledTask refresh() throws SQLException {
        return ScheduledTask.find(m_lOid);
    }

    public ScheduledTask refresh(TransactionManager tzm) throws SQLException {
        return ScheduledTask.find(tzm,m_lOid);
    }

    // Wraps delete(tzm) in a begin/end pair on the instance transaction, and marks the transaction
    // rollback-only on any failure.
    public int delete() throws SQLException {
        try {
            transaction.begin();
            return delete(transaction);
        } catch(Exception ex) {
            transaction.setRollbackOnly();
            if ( ex instanceof SQLException ) {
                throw (SQLException)ex;
            } else {
                throw new SQLException("Error delete: " + ex.getMessage(), ex);
            }
        } finally {
            transaction.end();
        }
    }

    // Deletes this task's row and its LocalScheduledTaskInfo rows and returns 1, or returns 0 when
    // no row has this oid. An unsaved bean is refused with IllegalArgumentException before begin,
    // so that exception is not wrapped.
    public int delete(TransactionManager tzm) throws SQLException {
        if (m_lOid == OID_NULL) {
            throw (new java.lang.IllegalArgumentException("Bean Does Not Exist In Database!"));
        }
        
        ScheduledTask entityBean = null;
        try {
            tzm.begin();
            EntityManager em = tzm.getEntityManager();
            try {
                entityBean = em.find(ScheduledTask.class, m_lOid);
            } catch (Exception e) {
                Trace.logInfo("ScheduledTask:findEntity", e.getMessage());
                throw e;
            }

            if (entityBean == null)
                return 0;
            
            // The LocalScheduledTaskInfo rows that point at this task through m_lTaskId are
            // removed first, in the same unit, before the task row itself.
            LocalScheduledTaskInfo.deleteAll(tzm,"m_lTaskId = ?",new Long(this.m_lOid));
            // remove needs a managed instance, so the found entity is merged into the manager
            // first.
            em.remove(em.merge(entityBean));
            
            // The PK cache entry is dropped here, so later PK-cache lookups for this oid miss.
            m_lhmPKCache.remove(entityBean.getOid());
            
            tzm.getEntityManagerWrapper().setMustFlush(true);
            return 1;
        } catch(Exception ex) {
            tzm.setRollbackOnly();
            if ( ex instanceof SQLException ) {
                throw (SQLException)ex;
            } else {
                throw new SQLException("Error delete OID: { " + m_lOid + " } " + ex.getMessage(), ex);
            }
        } finally {
            tzm.end();
        }
    }
   
    // Asks DbUtil for the next id of the task table, and wraps any non-SQL failure in an
    // SQLException.
    protected long generateOid(TransactionManager tzm) throws SQLException {
        try {
            return DbUtil.getNextId(tzm, "avocentdatabase.Scheduled_Tasks") ;
        } catch(Exception ex) {
            if ( ex instanceof SQLException ) {
                throw (SQLException)ex;
            } else {
                throw new SQLException("Error generating OID: " + ex.getMessage(), ex);
            }
        } finally {
        }
    }
    
    // Static shortcut that uses the class-wide tranz manager.
    public static ScheduledTask find(long lOid) throws SQLException {
        try {
            return find(tranz, lOid);
        } catch(Exception ex) {
            if ( ex instanceof SQLException ) {
                throw (SQLException)ex;
            } else {
                throw new SQLException("Error find OID: " + ex.getMessage(), ex);
            }
        } finally {
        }
    }

    // Looks up one task by oid. It tries the PK cache first, when the shared dbEvent is
    // Initialized and the cache is enabled and non-empty, and then a read-only HQL query. Either
    // way a trueCopy is returned, so callers can change it without touching a cached instance. No
    // matching row gives null.
    public static ScheduledTask find(TransactionManager tzm, long lOid) throws SQLException {
        Long l = new Long(lOid);
        ScheduledTask tb = null;
        EntityManager em = tzm.getEntityManager();
        try {
            if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                tb = m_lhmPKCache.get(l);
            }
            List ls = null;
            if (tb == null) {
                // The query uses a plain positional ?, which is bound at position 1 just below.
                Query query = em.createQuery(" FROM ScheduledTask WHERE m_lOid = ? ");
                query.setParameter(1, lOid);
                // The read-only hint tells Hibernate not to track the loaded entity for changes.
                query.setHint("org.hibernate.readonly", true);
                ls = query.getResultList();
                if (ls == null)
                    return null;
                if (ls.size() <= 0)
                    return null;
                Iterator iterator = ls.iterator();
                while (iterator.hasNext()) {
                    // populateBean replaces null columns with defaults. A bean loaded without a
                    // manager gets one from GlobalInjectService, so its no-argument save and
                    // delete work.
                    tb = populateBean((ScheduledTask)iterator.next());
                    if (tb.transaction == null)
                        tb.transaction = GlobalInjectService.getService(TransactionManager.class);
                }
            }
        } catch (Exception ex) {
            if (ex instanceof SQLException)
                throw (SQLException)ex;
            throw new SQLException("Error findAll: " + ex.getMessage(), ex);
        } finally {}
        return tb.trueCopy();
    }
    // Returns every task, using the class-wide tranz manager.
    public static List findAll() throws SQLException {
        try {
            return findAll(tranz);
        } catch(Exception ex) {
            if ( ex instanceof SQLException ) {
                throw (SQLException)ex;
            } else {
                throw new SQLException("Error findAll: " + ex.getMessage(), ex);
            }
        } finally {
        }
    }

    public static List findAll(TransactionManager tzm) throws SQLException {
        return findAll(tzm,null,null);
    }

    // Static shortcut with no filter, using the class-wide tranz manager.
    public static List findAll(String szWhere, Object oVars) throws SQLException {
        try {
            return findAll(tranz, szWhere, oVars);
        } catch(Exception ex) {
            if ( ex instanceof SQLException ) {
                throw (SQLException)ex;
            } else {
                throw new SQLException("Error findAll( String , Object ): " + ex.getMessage(), ex);
            }
        } finally {
        }
    }

    public static List findAll(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {
        return findAll(tzm, szWhere, oVars, null);
    }

    public static List findAll(String szWhere, Object oVars, Filter filter) throws SQLException {
        try {
            return findAll(tranz, szWhere, oVars, filter);
        } catch(Exception ex) {
            if ( ex instanceof SQLException ) {
                throw (SQLException)ex;
            } else {
                throw new SQLException("Error findAll( String , Object , Filter ): " + ex.getMessage(), ex);
            }
        } finally {
        }
    }

    // Main multi-row finder. Results come first from the find cache, then from a query over the PK
    // cache, then from the database, and the first non-empty source wins. Each bean is passed to
    // the filter. The oids of kept beans are stored under the FindKey when caching is on and the
    // filter is null or a QueryFilter. An empty result is returned as an empty list.
    @SuppressWarnings("unchecked")
    public static List findAll(TransactionManager tzm, String szWhere, Object oVars, Filter filter) throws SQLException {
        ArrayList al = new ArrayList();
        Query query =null;
        List<ScheduledTask> lsScheduledTask = null;
        List<Long> oidList = null;
        Iterator tmpRowIterator = null;
        ScheduledTask obj = null;
        Iterator rowIterator = null;
        boolean incremantalSelect = false;
        boolean ifQueryFromDB = false;
        // The key records the where text, the values, the filter and Multiple, so the same query
        // made through find, which uses Single, is cached separately.
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);
        // Only unfiltered and QueryFilter lookups read the caches, so a DeletionFilter always
        // scans rows read from the database.
        if (filter == null || filter instanceof QueryFilter) {
            try {
                if ( ( dbEvent == DBEventType.Initialized) && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                    FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
                    // A cached id list is reused only when its original key has not been marked
                    // dirty by later inserts, updates or deletes. If any oid has left the PK cache,
                    // the partial result is dropped and the database is queried.
                    if (ofk != null && !ofk.isMultiFindKeyDirty()) {
                        oidList = m_lhmFindCache.get(ofk);
                        if (oidList != null && !oidList.isEmpty()) {
                            lsScheduledTask = new ArrayList<ScheduledTask>();
                            for( Long item : oidList ) {
                                ScheduledTask value = m_lhmPKCache.get(item);
                                if( value != null ) {
                                    lsScheduledTask.add(value);
                                } else {
                                    lsScheduledTask.clear();
                                    break;
                                }
                            }
                            Trace.logFine("ScheduledTask:findAll from FindKey", " ----Cache Record Size: { " + lsScheduledTask.size() + " }");
                        }
                    } else {
                        // With no usable find-cache entry, the where clause is evaluated against
                        // the PK cache itself, but only while the cache holds fewer than 200000
                        // beans; larger caches go straight to the database.
                        if (m_lhmPKCache.getSize() < 200000) {
                            lsScheduledTask = m_lhmPKCache.query(szWhere, oVars);
                            if (lsScheduledTask != null && !lsScheduledTask.isEmpty())
                                Trace.logFine("ScheduledTask:findAll from Cache", " ----Cache Record Size: { " + lsScheduledTask.size() + " }");
                        }
                    }
                }
            } catch (Exception ex) {
                // Any cache failure is logged, and the database query below supplies the result.
                Trace.logError("ScheduledTask.find from cache", ex.getMessage(), ex);
            }
        }
        if (filter instanceof DeletionFilter && ScheduledTask.class.getName().equals("com.valtarex.dsview.server.model.AuditLogEntry"))
            incremantalSelect = true;
        try {
            // An empty cache result also falls through to the database, so a query with no matches
            // reaches the database every time.
            if (lsScheduledTask == null || lsScheduledTask.isEmpty()) {
                EntityManager em = tzm.getEntityManager();
                if (szWhere == null || szWhere.trim().length() == 0) {
                    query = em.createQuery("FROM ScheduledTask");
                } else {
                    // convert rewrites the ? placeholders into numbered ones and removes null
                    // values. When oVars is null, convert returns null and the original text and
                    // values are used.
                    Map tp = convert(szWhere, oVars);
                    if (tp != null) {
                        szWhere = "" + tp.get(Integer.valueOf(0));
                        oVars = tp.get(Integer.valueOf(1));
                    }
                    query = em.createQuery("FROM ScheduledTask WHERE " + szWhere);
                }
                if (query == null)
                    return null;
                bindVars(query, oVars);
                // For an incremental select, only the first 100 rows are fetched.
                if (incremantalSelect) {
                    query.setMaxResults(100);
                }
                query.setHint("org.hibernate.readonly", true);
                // Marks that the beans came from the database and so need populateBean. Beans from
                // the cache are used as they are, without populateBean or trueCopy.
                ifQueryFromDB = true;
                lsScheduledTask = query.getResultList();
                if (lsScheduledTask != null)
                    Trace.logFine("ScheduledTask:findAll from db", " ----DB Record Size: { " + lsScheduledTask.size() + " }");
            }
            // Collects the oids of kept beans in scan order, for storing in the find cache.
            oidList = new ArrayList<Long>();
            while (true) {
                // The outer loop stops here when the list holds no rows.
                rowIterator = lsScheduledTask.iterator();
                if (!rowIterator.hasNext())
                    break;
                // tmpRowIterator starts non-null, so the first inner pass is entered. It is then
                // cleared, and the loop continues while rowIterator has more rows.
                tmpRowIterator = rowIterator;
                while(tmpRowIterator != null || rowIterator.hasNext()) {
                    if(tmpRowIterator != null) {
                        rowIterator = tmpRowIterator;
                        tmpRowIterator = null;
                    }
                    if (ifQueryFromDB) {
                        obj = populateBean((ScheduledTask)rowIterator.next());
                    } else {
                        obj = (ScheduledTask)rowIterator.next();
                    }
                    // populateBean returns null only for a null row. Such a slot is filled with a
                    // new injected ScheduledTask rather than skipped.
                    if (obj == null) {
                        obj = GlobalInjectService.getService(ScheduledTask.class);
                    } else {
                        if (obj.transaction == null)
                            obj.transaction = GlobalInjectService.getService(TransactionManager.class);
                    }
                    if (filter == null) {
                        al.add(obj);
                        oidList.add(Long.valueOf(obj.getOid()));
                        obj = null;
                        continue;
                    }
                    // The values 0 to 3 are the FILTER_ constants. SKIP_STOP ends the scan without
                    // adding the bean.
                    int nFilter = filter.filter(obj);
                    if (nFilter == 2)
                        continue;
                    if (nFilter == 3)
                        break;
                    // KEEP_STOP adds the bean to the result and its oid to oidList, then ends the
                    // scan.
                    if (nFilter == 1) {
                        al.add(obj);
                        oidList.add(Long.valueOf(obj.getOid()));
                        break;
                    }
                    // KEEP_CONTINUE adds the bean and its oid, then moves on to the next row.
                    if (nFilter == 0) {
                        al.add(obj);
                        oidList.add(Long.valueOf(obj.getOid()));
                        obj = null;
                        continue;
                    }
                }
                // The flag is cleared after the first pass, so the outer loop ends after one pass
                // over the list.
                if (incremantalSelect)
                    incremantalSelect = false;
                if (!incremantalSelect)
                    break;
            }
            // The oid list is stored even when it is empty, under the key built before convert
            // rewrote szWhere.
            if ( dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && (filter == null || filter instanceof QueryFilter)) {
                m_lhmFindCache.put(fk, oidList);
            }
            return al;
        } catch (Exception ex) {
            if ((ex instanceof SQLException) || ex instanceof StaleObjectStateException) {
                // Rollback is requested only when tzm reports a reference count above zero, so a
                // caller with no open unit is left unaffected.
                if (tzm.getRefNO() > 0)
                    tzm.setRollbackOnly();
                // A StaleObjectStateException is not an SQLException, so it is wrapped in one.
                throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
            }
            throw new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
        } finally {
            // Clearing detaches every entity the manager has loaded, so later changes to returned
            // beans are not written back through it. This also runs after a cache hit.
            tzm.getEntityManager().clear();
        }
    }

    // Convenience finders pass a single Long to the matching WHERE clause. The ByCreator and
    // ByDomain forms pass an Object[] holding the bean's oid, which bindVars and convert unwrap
    // the same way.
    public static List findAllByCreatorId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return findAll(tzm,WHERE_CREATOR_ID,new Long(lForeignOid));
    }

    public static List findAllByCreatorId(long lForeignOid) throws SQLException {
        return findAll(WHERE_CREATOR_ID,new Long(lForeignOid));
    }

    public static List findAllByDomainId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return findAll(tzm,WHERE_DOMAIN_ID,new Long(lForeignOid));
    }

    public static List findAllByDomainId(long lForeignOid) throws SQLException {
        return findAll(WHERE_DOMAIN_ID,new Long(lForeignOid));
    }

    public static List findAllByCreator(TransactionManager tzm, User oCreator) throws SQLException {
        // For a null user the query looks for creator id -1, which matches tasks still holding the
        // default creator id.
        return findAll(tzm,WHERE_CREATOR_ID,new Object[]{new Long(oCreator == null ? OID_NULL : oCreator.getOid())});
    }

    public static List findAllByCreator(User oCreator) throws SQLException {
        return findAll(WHERE_CREATOR_ID,new Object[]{new Long(oCreator == null ? OID_NULL : oCreator.getOid())});
    }

    public static List findAllByDomain(TransactionManager tzm, Domain oDomain) throws SQLException {
        return findAll(tzm,WHERE_DOMAIN_ID,new Object[]{new Long(oDomain == null ? OID_NULL : oDomain.getOid())});
    }

    public static List findAllByDomain(Domain oDomain) throws SQLException {
        return findAll(WHERE_DOMAIN_ID,new Object[]{new Long(oDomain == null ? OID_NULL : oDomain.getOid())});
    }
    // With no where clause, this returns the first row in query order, or null when the table is
    // empty.
    public static ScheduledTask find(TransactionManager tzm) throws SQLException {
        return find(tzm,null,null);
    }

    public static ScheduledTask find() throws SQLException {
        return find(null,null);
    }

    // Static shortcut using the class-wide tranz manager, with any non-SQL failure wrapped in an
    // SQLException.
    public static ScheduledTask find(String szWhere, Object oVars) throws SQLException {
        try {
            return find(tranz, szWhere, oVars);
        } catch(Exception ex) {
            if ( ex instanceof SQLException ) {
                throw (SQLException)ex;
            } else {
                throw new SQLException("Error find( String , Object ): " + ex.getMessage(), ex);
            }
        } finally {
        }
    }

    public static ScheduledTask find(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {
        return find(tzm, szWhere, oVars, null);
    }

    public static ScheduledTask find(String szWhere, Object oVars, Filter filter) throws SQLException {
        try {
            return find(tranz, szWhere, oVars, filter);
        } catch(Exception ex) {
            if ( ex instanceof SQLException ) {
                throw (SQLException)ex;
            } else {
                throw new SQLException("Error find( String , Object , Filter ): " + ex.getMessage(), ex);
            }
        } finally {
        }
    }

    // Single-row finder that returns a trueCopy of the first bean the filter keeps, or null. Only
    // unfiltered lookups use the find cache, keyed as Single, and a hit resolves the cached oid
    // through the PK cache. With no cached list, the PK cache is queried while it holds fewer than
    // 6000 beans; otherwise the database is queried. Every path returns copies, not cached
    // instances.
    @SuppressWarnings("unchecked")
    public static ScheduledTask find(TransactionManager tzm, String szWhere, Object oVars, Filter filter) throws SQLException {

        Query query = null;
        List<Long> oidList = null;
        List<ScheduledTask> lsScheduledTask = null;
        FindKey fk = new FindKey(szWhere, oVars,filter,FindKey.FindKeyType.Single);

        if( filter == null && dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
            oidList = m_lhmFindCache.get(fk);
            if( oidList != null && !oidList.isEmpty()) {
                Long lOid = oidList.get(0);
                // The Long from the list is unboxed for the comparison, so only an oid naming a
                // real row goes on to the PK cache.
                if( lOid != OID_NULL ) {
                    ScheduledTask obj = m_lhmPKCache.get(lOid);
                    // A cached oid whose bean has left the PK cache falls through to the database
                    // query below.
                    if (obj != null) {
                        Trace.logFine("ScheduledTask:find from FindKey", " ----OID: { " + lOid + " }");
                        obj = obj.trueCopy();
                        if (obj != null) {
                            return obj;
                        }
                    }
                }
            } else {
                try {
                    if (m_lhmPKCache.getSize() < 6000) {
                        lsScheduledTask = m_lhmPKCache.query(szWhere, oVars);
                        if (lsScheduledTask != null && !lsScheduledTask.isEmpty())
                            Trace.logFine("ScheduledTask:find from Cache", " ----Cache Record Size: { " + lsScheduledTask.size() + " }");
                    }
                } catch (Exception ex) {
                    Trace.logError("ScheduledTask.find from cache", ex.getMessage(), ex);
                }
            }
        }

        ScheduledTask obj = null;

        try {
            if (lsScheduledTask == null || lsScheduledTask.isEmpty()) {
                EntityManager em = tzm.getEntityManager();
                if (szWhere ==null || szWhere.trim().length()==0) {
                    query = em.createQuery("FROM ScheduledTask");
                } else {
                    Map tp = convert(szWhere, oVars);
                    if (tp != null) {
                        szWhere = "" + tp.get(Integer.valueOf(0));
                        oVars = tp.get(Integer.valueOf(1));
                    }
                    query = em.createQuery("FROM ScheduledTask WHERE " + szWhere);
                }
                bindVars(query, oVars);
                query.setHint("org.hibernate.readonly", true);
                lsScheduledTask = query.getResultList();
            }

            // Beans from either source pass through populateBean here, unlike on findAll's cache
            // path.
            Iterator iterator = lsScheduledTask.iterator();
            while ( iterator.hasNext() ) {
                obj = populateBean((ScheduledTask)iterator.next());

                if( obj == null) {
                    obj = GlobalInjectService.getService(ScheduledTask.class);
                } else {
                    if (obj.transaction == null)
                        obj.transaction = GlobalInjectService.getService(TransactionManager.class);
                }

                if( filter != null ) {
                    int nFilter = filter.filter(obj);

                    // KEEP_STOP and KEEP_CONTINUE both return this bean, because only one bean is
                    // needed. SKIP_STOP ends the search with null.
                    if( nFilter == FILTER_SKIP_CONTINUE ) {
                        continue;
                    } else if( nFilter == FILTER_SKIP_STOP ) {
                        return null;
                    }

                }

                Long lOid = new Long(obj.getOid());
                oidList = new ArrayList<Long>();
                oidList.add(lOid);

                // Only unfiltered results are cached, as a one-element oid list under the Single
                // key.
                if ( dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && filter == null ) {
                    m_lhmFindCache.put(fk, oidList);
                }
                return obj.trueCopy();
            }
            return null;
        } catch(Exception ex) {
            // Every failure here, an SQLException included, is wrapped in a new SQLException, and
            // no rollback is requested.
            throw new SQLException("Error find( TransactionManager , String , Object , Filter ): " + ex.getMessage(), ex);
        } finally {
        }
    }

    public static ScheduledTask findByCreatorId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return find(tzm,WHERE_CREATOR_ID,new Long(lForeignOid));
    }

    public static ScheduledTask findByCreatorId(long lForeignOid) throws SQLException {
        return find(WHERE_CREATOR_ID,new Long(lForeignOid));
    }

    public static ScheduledTask findByDomainId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return find(tzm,WHERE_DOMAIN_ID,new Long(lForeignOid));
    }

    public static ScheduledTask findByDomainId(long lForeignOid) throws SQLException {
        return find(WHERE_DOMAIN_ID,new Long(lForeignOid));
    }

    public static ScheduledTask findByCreator(TransactionManager tzm, User oCreator) throws SQLException {
        return find(tzm,WHERE_CREATOR_ID,new Object[]{new Long(oCreator == null ? OID_NULL : oCreator.getOid())});
    }

    public static ScheduledTask findByCreator(User oCreator) throws SQLException {
        return find(WHERE_CREATOR_ID,new Object[]{new Long(oCreator == null ? OID_NULL : oCreator.getOid())});
    }

    public static ScheduledTask findByDomain(TransactionManager tzm, Domain oDomain) throws SQLException {
        return find(tzm,WHERE_DOMAIN_ID,new Object[]{new Long(oDomain == null ? OID_NULL : oDomain.getOid())});
    }

    public static ScheduledTask findByDomain(Domain oDomain) throws SQLException {
        return find(WHERE_DOMAIN_ID,new Object[]{new Long(oDomain == null ? OID_NULL : oDomain.getOid())});
    }

    public static int count(TransactionManager tzm) throws SQLException {
        return count(tzm,null,null);
    }

    // Counts every task, using the class-wide manager.
    public static int count() throws SQLException {
        return count(null,null);
    }

    public static int count(String szWhere, Object oVars) throws SQLException {
        return count(tranz, szWhere, oVars);
    }

    // Counts matching tasks. A clean find-cache entry left by an earlier unfiltered findAll or
    // count with the same where text and values answers directly with its list size. Otherwise the
    // PK cache is queried while it holds fewer than 6000 beans, and its oids are cached; failing
    // that, SELECT COUNT(*) runs. An empty cached list or an empty cache result falls through to
    // the database.
    @SuppressWarnings("unchecked")
    public static int count(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {
        Query query = null;
        List queryResult = null;
        List<Long> oidList = null;
        List<ScheduledTask> lsScheduledTask = null;
        int recordCount = 0;
        // This is the same Multiple key with a null filter that an unfiltered findAll builds, so
        // the two share entries.
        FindKey fk = new FindKey(szWhere, oVars,null,FindKey.FindKeyType.Multiple);

        if( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
            FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
            if (ofk != null && !ofk.isMultiFindKeyDirty()) {
                oidList = m_lhmFindCache.get(ofk);
                if (oidList != null && !oidList.isEmpty()) {
                    Trace.logFine("ScheduledTask:count from FindKey", " ----Cache Record Size: { " + oidList.size() + " }");
                    return oidList.size();
                }

            } else {

                if (m_lhmPKCache.getSize() < 6000) {
                    try {
                            lsScheduledTask = m_lhmPKCache.query(szWhere, oVars);
                        if (lsScheduledTask != null && !lsScheduledTask.isEmpty()) {
                            oidList = new ArrayList<Long>(100);
                            for( ScheduledTask item : lsScheduledTask ) {
                                oidList.add(item.getOid());
                            }
                            // Storing the oids lets the next count or unfiltered findAll with the
                            // same key skip the cache query.
                            m_lhmFindCache.put(fk, oidList);
                            Trace.logFine("ScheduledTask:count from Cache", " ----Cache Record Size: { " + oidList.size() + " }");
                            return lsScheduledTask.size();
                        }
                    } catch (Exception ex) {
                        Trace.logError("ScheduledTask.:count from cache", ex.getMessage(), ex);
                    }
                }
            }
        }

        try {
            EntityManager em = tzm.getEntityManager();
            if (szWhere ==null || szWhere.trim().length()==0) {
                query = em.createQuery("SELECT COUNT(*) FROM ScheduledTask");
            } else {
                Map tp = convert(szWhere, oVars);
                if (tp != null) {
                    szWhere = "" + tp.get(Integer.valueOf(0));
                    oVars = tp.get(Integer.valueOf(1));
                }
                query = em.createQuery("SELECT COUNT(*) FROM ScheduledTask WHERE " + szWhere);
            }
            bindVars(query, oVars);
            query.setHint("org.hibernate.readonly", true);

            queryResult = query.getResultList();
            if (queryResult != null && !queryResult.isEmpty()) {
                // Reading the first value through toString and parseInt accepts any numeric type:
                // a Long 42 becomes "42" and then 42. A count above Integer.MAX_VALUE throws
                // NumberFormatException, which is wrapped below.
                recordCount = Integer.parseInt(queryResult.get(0).toString());
            }
            return recordCount;
        } catch(Exception ex) {
            if ((ex instanceof SQLException) || ex instanceof StaleObjectStateException) {
                if(tzm.getRefNO() > 0) {
                    tzm.setRollbackOnly();
                }
                throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
            } else {
                throw new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
            }
        } finally {
        }
    }

    public static int countByCreatorId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return count(tzm,WHERE_CREATOR_ID,new Long(lForeignOid));
    }

    public static int countByCreatorId(long lForeignOid) throws SQLException {
        return count(WHERE_CREATOR_ID,new Long(lForeignOid));
    }

    public static int countByDomainId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return count(tzm,WHERE_DOMAIN_ID,new Long(lForeignOid));
    }

    public static int countByDomainId(long lForeignOid) throws SQLException {
        return count(WHERE_DOMAIN_ID,new Long(lForeignOid));
    }

    public static int countByCreator(TransactionManager tzm, User oCreator) throws SQLException {
        return count(tzm,WHERE_CREATOR_ID,new Object[]{new Long(oCreator == null ? OID_NULL : oCreator.getOid())});
    }

    public static int countByCreator(User oCreator) throws SQLException {
        return count(WHERE_CREATOR_ID,new Object[]{new Long(oCreator == null ? OID_NULL : oCreator.getOid())});
    }

    public static int countByDomain(TransactionManager tzm, Domain oDomain) throws SQLException {
        return count(tzm,WHERE_DOMAIN_ID,new Object[]{new Long(oDomain == null ? OID_NULL : oDomain.getOid())});
    }

    public static int countByDomain(Domain oDomain) throws SQLException {
        return count(WHERE_DOMAIN_ID,new Object[]{new Long(oDomain == null ? OID_NULL : oDomain.getOid())});
    }

    // Deletes by oid inside a begin/end pair on the class-wide manager, marking it rollback-only
    // on any failure.
    public static int delete(long lOid) throws SQLException {
        try {
            tranz.begin();
            return delete(tranz, lOid);
        } catch(Exception ex) {
            tranz.setRollbackOnly();
            if ( ex instanceof SQLException ) {
                throw (SQLException)ex;
            } else {
                throw new SQLException("Error delete OID: { " + lOid + " } " + ex.getMessage(), ex);
            }
        } finally {
            tranz.end();
        }
    }

    // Loads the bean by oid and deletes it through the instance method, so its
    // LocalScheduledTaskInfo rows go too. Returns 0 when no row exists.
    public static int delete(TransactionManager tzm, long lOid) throws SQLException {
        ScheduledTask dbBean = find(tzm, lOid);

        if( dbBean != null ) {
            return dbBean.delete(tzm);
        }

        return 0;
    }

    public static int deleteAll(String szWhere, Object oVars) throws SQLException {
        try {
            tranz.begin();
            return deleteAll(tranz, szWhere, oVars);
        } catch(Exception ex) {
            tranz.setRollbackOnly();
            if ( ex instanceof SQLException ) {
                throw (SQLException)ex;
            } else {
                throw new SQLException("Error deleteAll:: " + ex.getMessage(), ex);
            }
        } finally {
            tranz.end();
        }
    }

    // Deletes every matching task by running findAll with a DeletionFilter, which deletes each
    // bean as it is scanned and tells findAll to skip it. The return value is the filter's running
    // count. Because this filter is neither null nor a QueryFilter, findAll neither reads nor
    // writes the caches.
    public static int deleteAll(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {
        DeletionFilter df = new DeletionFilter(tzm);
        while (true) {
            try {
                findAll(tzm, szWhere, oVars, df);
            } catch(SQLException sqle) {
                // retry only when the query failed with SQL state ZZF19 and no transaction is open
                if( !"ZZF19".equals(sqle.getSQLState()) || tzm.getRefNO() > 0 ) {
                    throw sqle;
                }
                continue;
            }
            break;
        }
        // The same filter is kept across retries, so rows deleted before a failed attempt are
        // still counted.
        return df.getCount();
    }

    // With no where clause, every task is deleted.
    public static int deleteAll(TransactionManager tzm) throws SQLException {
        return deleteAll(tzm,null,null);
    }

    public static int deleteAll() throws SQLException {
        return deleteAll(null,null);
    }

    public static int deleteAllByCreatorId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return deleteAll(tzm,WHERE_CREATOR_ID,new Long(lForeignOid));
    }

    public static int deleteAllByCreatorId(long lForeignOid) throws SQLException {
        return deleteAll(WHERE_CREATOR_ID,new Long(lForeignOid));
    }

    public static int deleteAllByDomainId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return deleteAll(tzm,WHERE_DOMAIN_ID,new Long(lForeignOid));
    }

    public static int deleteAllByDomainId(long lForeignOid) throws SQLException {
        return deleteAll(WHERE_DOMAIN_ID,new Long(lForeignOid));
    }

    public static int deleteAllByCreator(TransactionManager tzm, User oCreator) throws SQLException {
        return deleteAll(tzm,WHERE_CREATOR_ID,new Object[]{new Long(oCreator == null ? OID_NULL : oCreator.getOid())});
    }

    public static int deleteAllByCreator(User oCreator) throws SQLException {
        return deleteAll(WHERE_CREATOR_ID,new Object[]{new Long(oCreator == null ? OID_NULL : oCreator.getOid())});
    }

    public static int deleteAllByDomain(TransactionManager tzm, Domain oDomain) throws SQLException {
        return deleteAll(tzm,WHERE_DOMAIN_ID,new Object[]{new Long(oDomain == null ? OID_NULL : oDomain.getOid())});
    }

    public static int deleteAllByDomain(Domain oDomain) throws SQLException {
        return deleteAll(WHERE_DOMAIN_ID,new Object[]{new Long(oDomain == null ? OID_NULL : oDomain.getOid())});
    }

    // Applies one model event to the caches and to everything that depends on this task. The
    // previously cached bean is read before any change, so its domain and creator are still known.
    // The PK and find caches change only while dbEvent is Initialized or PerformReload. The domain
    // and user list resets and the listener propagation run for every event.
    public static void invalidate(CRUDEventType szEvent, DbBean modelBean) {

        ScheduledTask mScheduledTaskbean = (ScheduledTask) modelBean;
        // A bean arriving without a manager gets one, since it may be stored in the PK cache and
        // handed out later.
        if (mScheduledTaskbean.transaction == null)
            mScheduledTaskbean.transaction = GlobalInjectService.getService(TransactionManager.class);
        ScheduledTask previousBean = m_lhmPKCache.get(mScheduledTaskbean.getOid());
       
        switch (dbEvent) {
        case Initialized:
        case PerformReload:
            if (mScheduledTaskbean != null) {
                long lOid = mScheduledTaskbean.getOid();
                
                if (lOid != OID_NULL) {
                    switch (szEvent) {
                    case INSERT:
                        m_lhmPKCache.put(new Long(lOid), mScheduledTaskbean);
                        m_lhmFindCache.fireFindKeyEventChange(szEvent,
                                lOid, m_lhmPKCache);
                        break;
                    // For an update, the entry is removed and then re-added with the incoming
                    // bean, before the find cache is told of the change.
                    case UPDATE:                       
                        m_lhmPKCache.remove(lOid);
                        m_lhmPKCache.put(new Long(lOid), mScheduledTaskbean);
                        m_lhmFindCache.fireFindKeyEventChange(szEvent,
                                lOid, m_lhmPKCache);
                        break;
                    // For a delete, the find cache is told first, while the bean is still in the
                    // PK cache passed to it, and only then is the bean removed.
                    case DELETE:
                        m_lhmFindCache.fireFindKeyEventChange(szEvent,
                                lOid, m_lhmPKCache);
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
        long bdOldDomainScheduledTasksOid = 0L;
        long bdNewDomainScheduledTasksOid = 0L;
        long bdOldUserScheduledTasksOid = 0L;
        long bdNewUserScheduledTasksOid = 0L;
        
        bdOid = mScheduledTaskbean.getOid();
        Long l = new Long(bdOid);
        Trace.logFine("ScheduledTask:invalidate", "Model Events {" + szEvent.name() + "} , OID {" + l + "}, Cache Size {" + m_lhmPKCache.getSize() + "}");
        ScheduledTask cachedBean = previousBean;
        // cachedBean is the bean cached before this event, if any, so a moved task clears the
        // lists of both its old and its new domain and creator.
        bdOldDomainScheduledTasksOid = (cachedBean == null ? mScheduledTaskbean.getDomainId() : cachedBean.getDomainId());
        bdNewDomainScheduledTasksOid = mScheduledTaskbean.getDomainId();        
        bdOldUserScheduledTasksOid = (cachedBean == null ? mScheduledTaskbean.getCreatorId() : cachedBean.getCreatorId());
        bdNewUserScheduledTasksOid = mScheduledTaskbean.getCreatorId();               

        // Example: a task moved from domain 7 to domain 9 resets domain 7's cached list here and
        // domain 9's just below; when the two ids match, only one reset runs. For an insert with
        // no cached bean, the old and new ids are the same.
        Domain.invalidateCachedRFKScheduledTasks(bdOldDomainScheduledTasksOid);

        if (bdOldDomainScheduledTasksOid != bdNewDomainScheduledTasksOid) {
            Domain.invalidateCachedRFKScheduledTasks(bdNewDomainScheduledTasksOid);
        }

        User.invalidateCachedRFKScheduledTasks(bdOldUserScheduledTasksOid);

        if (bdOldUserScheduledTasksOid != bdNewUserScheduledTasksOid) {
            User.invalidateCachedRFKScheduledTasks(bdNewUserScheduledTasksOid);
        }
        
        // Listeners receive the class, the oid and the event name after the caches and related
        // lists are updated.
        ModelEventPropogater.propogate(m_alListeners, ScheduledTask.class, bdOid, szEvent.name());

    }

    // Forces the next getLocalScheduledTaskInfo call on the cached task with this oid to query
    // again. Only the PK cache instance is reset; copies already handed out keep their own cached
    // value.
    public static void invalidateCachedRFKLocalScheduledTaskInfo(long lOid) {
        Long l = new Long(lOid);
        AbstractScheduledTask tb = null;

        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                tb = ((AbstractScheduledTask)m_lhmPKCache.get(l));
            }
        }

        if(tb != null) {
            tb.m_bRFKCacheLocalScheduledTaskInfo = false;
        }
    }
    
    // Binds values to positions 1, 2 and so on, in order, converting each by type. Boolean becomes
    // BYTE_TRUE or BYTE_FALSE to match the flag columns, a Date becomes epoch milliseconds to
    // match the long timestamp column, a DbBean becomes its oid, and any other type its toString.
    // A single value not wrapped in an array binds to position 1.
    @SuppressWarnings("unchecked")
    private static void bindVars(Query qy, Object oVars) throws SQLException {
        if (oVars == null)
            return;
        Object[] aoVars;
        if (oVars instanceof Object[]) {
            aoVars = (Object[]) oVars;
        } else {
            aoVars = new Object[]{oVars};
        }
        for (int nIdx = 0; nIdx < aoVars.length; ++nIdx) {
            Object object = aoVars[nIdx];
            if (object == null) {
                qy.setParameter(nIdx + 1, Types.VARCHAR);
            } else if (object instanceof Long) {
                qy.setParameter(nIdx + 1, ((Long) object).longValue());
            } else if (object instanceof Integer) {
                qy.setParameter(nIdx + 1, ((Integer) object).intValue());
            } else if (object instanceof Float) {
                qy.setParameter(nIdx + 1, ((Float) object).floatValue());
            } else if (object instanceof Double) {
                qy.setParameter(nIdx + 1, ((Double) object).doubleValue());
            } else if (object instanceof Byte) {
                qy.setParameter(nIdx + 1, ((Byte) object).byteValue());
            } else if (object instanceof Short) {
                qy.setParameter(nIdx + 1, ((Short) object).shortValue());
            } else if (object instanceof Boolean) {
                qy.setParameter(nIdx + 1, ((Boolean) object).booleanValue() == true ? BYTE_TRUE : BYTE_FALSE);
            } else if (object instanceof BigDecimal) {
                qy.setParameter(nIdx + 1, (BigDecimal) object);
            } else if (object instanceof byte[]) {
                qy.setParameter(nIdx + 1, (byte[]) object);
            } else if (object instanceof java.util.Date) {
                qy.setParameter(nIdx + 1, ((java.util.Date) object).getTime());
            } else if (object instanceof DbBean) {
                qy.setParameter(nIdx + 1, ((DbBean) object).getOid());
            } else {
                qy.setParameter(nIdx + 1, object.toString());
            }
        }
    }

    // Rewrites a where clause with positional ? placeholders into numbered ones and drops null
    // values. Example: "m_lCreatorId = ? AND m_lDomainId = ?" with values {5, null} becomes "
    // m_lCreatorId = ?1  AND m_lDomainId  is null " with values {5}. Returns a map holding the
    // text under 0 and the value array under 1, or null when oVars is null.
    @SuppressWarnings("unchecked")
    private static Map convert(String sWhere, Object oVars) {
        String[] strWheres;
        String strWhere = null;
        Object[] aoVars;
        Map<Integer,Object> tp = null;
        String sqlPart = "  ";
        String lastStr = "";
        if (oVars == null)
            return null;
        // Tagging each ? with / lets split cut the clause after every placeholder. split drops a
        // trailing empty piece, so "a = ?/" yields one piece.
        sWhere = sWhere.replace("?", "?/");
        if (oVars instanceof Object[]) {
            aoVars = (Object[]) oVars;
        } else {
            aoVars = new Object[]{oVars};
        }
        tp = new HashMap<Integer,Object> ();
        int j = 0;
        // Text after the last placeholder, such as an ORDER BY, is kept as lastStr: "a = ? ORDER
        // BY b" with one value gives lastStr " ORDER BY b".
        if (sWhere.split("/").length != aoVars.length)
            lastStr = sWhere.split("/")[aoVars.length];   
        for (int nIdx = 0; nIdx < aoVars.length; ++nIdx) {
            Object object = aoVars[nIdx];
            strWhere = sWhere.split("/")[nIdx];
            if (object == null) {
                // A null value turns "= ?" into an is null test and binds nothing, so later values
                // shift down one number.
                sqlPart = sqlPart + strWhere.replace("= ?", " is null ");
            } else {
                // j counts non-null values only, so the numbering has no gaps: the second non-null
                // value gets ?2 even if a null came before it.
                sqlPart = sqlPart + strWhere + (j + 1) + " ";
                tp.put(j, object);
                j++;
            }
        }
        aoVars = new Object[tp.size()];
        for (int i = 0; i < tp.size(); i++) {
            aoVars[i] = tp.get(Integer.valueOf(i));
        }
        Map returnObj = new HashMap();
        returnObj.put(0,sqlPart + lastStr);
        returnObj.put(1, aoVars);
        return returnObj;
    }
    // Fills this bean's fields from positions 1 to 13 of a raw result row; position 0 is not read.
    // A null numeric cell becomes -1, which reads as false for the flags. Byte arrays are taken as
    // they are, without copying.
    protected void generateBean(AbstractScheduledTask objBean, Object[] row) throws SQLException {
        m_lOid = Long.parseLong(row[1].toString());
        m_szName = (null == row[2] ? null : row[2].toString());
        m_lCreatorId = (null == row[3] ? -1L : Long.parseLong(row[3].toString()));
        m_lDomainId = (null == row[4] ? -1L : Long.parseLong(row[4].toString()));
        m_lServerId = (null == row[5] ? -1L : Long.parseLong(row[5].toString()));
        m_byVisible = (null == row[6] ? -1 : Byte.parseByte(row[6].toString()));
        m_byConfigurable = (null == row[7] ? -1 : Byte.parseByte(row[7].toString()));
        m_byRemovable = (null == row[8] ? -1 : Byte.parseByte(row[8].toString()));
        m_byControllable = (null == row[9] ? -1 : Byte.parseByte(row[9].toString()));
        m_abyScheduleData = (byte[])row[10];
        m_abyTaskData = (byte[])row[11];
        m_abyTaskResults = (byte[])row[12];
        m_byMultiunitoperation = (null == row[13] ? -1 : Byte.parseByte(row[13].toString()));
    }

    /*
     * Replaces null column values with their defaults; static so that
     * it may be used by subclasses.
     */
    protected static ScheduledTask populateBean(ScheduledTask tb) {
        Field fieldBeanProperty = null;

        if (null == tb)
            return null;
        try {
            // Fields are reached through AbstractScheduledTask.class because they are declared
            // here, and setAccessible lets this static method write them on subclass instances. A
            // null Long becomes -1, meaning no reference, and a null Byte becomes -1, which the
            // flag getters read as false.
            fieldBeanProperty = AbstractScheduledTask.class.getDeclaredField("m_szName");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractScheduledTask.class.getDeclaredField("m_lCreatorId");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Long l = -1L;
                fieldBeanProperty.set(tb, l);
            }
            fieldBeanProperty = AbstractScheduledTask.class.getDeclaredField("m_lDomainId");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Long l = -1L;
                fieldBeanProperty.set(tb, l);
            }
            fieldBeanProperty = AbstractScheduledTask.class.getDeclaredField("m_lServerId");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Long l = -1L;
                fieldBeanProperty.set(tb, l);
            }
            fieldBeanProperty = AbstractScheduledTask.class.getDeclaredField("m_byVisible");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Byte b = Byte.valueOf("-1");
                fieldBeanProperty.set(tb, b);
            }
            fieldBeanProperty = AbstractScheduledTask.class.getDeclaredField("m_byConfigurable");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Byte b = Byte.valueOf("-1");
                fieldBeanProperty.set(tb, b);
            }
            fieldBeanProperty = AbstractScheduledTask.class.getDeclaredField("m_byRemovable");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Byte b = Byte.valueOf("-1");
                fieldBeanProperty.set(tb, b);
            }
            fieldBeanProperty = AbstractScheduledTask.class.getDeclaredField("m_byControllable");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Byte b = Byte.valueOf("-1");
                fieldBeanProperty.set(tb, b);
            }
            fieldBeanProperty = AbstractScheduledTask.class.getDeclaredField("m_abyScheduleData");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
            }
            fieldBeanProperty = AbstractScheduledTask.class.getDeclaredField("m_abyTaskData");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
            }
            fieldBeanProperty = AbstractScheduledTask.class.getDeclaredField("m_abyTaskResults");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
            }
            fieldBeanProperty = AbstractScheduledTask.class.getDeclaredField("m_byMultiunitoperation");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Byte b = Byte.valueOf("-1");
                fieldBeanProperty.set(tb, b);
            }
        } catch (NoSuchFieldException nsfe) {
            // A missing field or an access failure is logged, and the bean is returned with
            // whatever defaults were set before the failure.
            Trace.logError("ScheduledTask.populateBean", "Field name invalid, " + nsfe.getMessage(), nsfe);
        } catch (IllegalAccessException iae) {
            Trace.logError("ScheduledTask.populateBean", "Access issue, " + iae.getMessage(), iae);
        }

        return tb;
    }

    @Override
    public ScheduledTask trueCopy() {
        try {
            AbstractScheduledTask dbBean = (AbstractScheduledTask) clone();

            if (m_abyScheduleData != null) {
                dbBean.m_abyScheduleData = m_abyScheduleData.clone();
            }
            if (m_abyTaskData != null) {
                dbBean.m_abyTaskData = m_abyTaskData.clone();
            }
            if (m_abyTaskResults != null) {
                dbBean.m_abyTaskResults = m_abyTaskResults.clone();
            }
            return (ScheduledTask) dbBean;
        } catch (CloneNotSupportedException cnse) {
            return null;
        }

    }
    // Adds a listener unless it is null or already present by equals. invalidate passes events to
    // every listener in the list.
    public static void addModelListener ( ModelListener ml ) {
        synchronized ( m_alListeners ) {
            if ( ml != null && !m_alListeners.contains ( ml ) ) {
                m_alListeners.add ( ml );
            }
        }
    }

    // Removes the listener if present; removing an unknown or null listener leaves the list
    // unchanged.
    public static void removeModelListener ( ModelListener ml ) {
        synchronized ( m_alListeners ) {
            m_alListeners.remove ( ml );
        }
    }
    
    // Callback given each candidate bean by findAll and find; it returns one of the FILTER_ codes
    // to keep or skip the bean and to continue or stop the scan.
    public static interface Filter extends BaseFilter {

        int filter(ScheduledTask bean) throws SQLException;
    }

    // A filter whose class and paging values form its identity, which lets findAll cache its
    // results under a FindKey. Subclasses supply the filter method.
    public static abstract class QueryFilter implements Filter {
        
        private int firstResult;
        private int maxResult;
        
        /**
         * QueryFilters of the same class and paging values seen by the same thread user hash
         * alike and are equal. Find keys built with them therefore share cache entries per user,
         * filter class and paging values.
         */
        @Override
        public int hashCode() {
            // Example: firstResult 20 and maxResult 10 add 31 × 20 + 961 × 10 = 620 + 9610 = 10230
            // to the two name and user hashes.
            return getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;
        }

        @Override
        public boolean equals(Object obj) {
            // Both hashCodes are computed on the calling thread, so the thread-user term is the
            // same on both sides, and equality comes down to class, firstResult and maxResult.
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

    // Filter used by deleteAll to delete beans while findAll scans them.
    private static class DeletionFilter implements Filter {

        private TransactionManager m_conn;

        private int m_nCnt;

        private DeletionFilter(TransactionManager conn) {
            m_conn = conn;
        }

        @Override
        public int filter(ScheduledTask bean) throws SQLException {
            // Deletes each bean through the manager given to the constructor, counts it, and
            // returns SKIP_CONTINUE, so findAll keeps scanning and returns an empty list.
            bean.delete(m_conn);
            m_nCnt++;
            return FILTER_SKIP_CONTINUE;
        }

        public int getCount() {
            return m_nCnt;
        }
    }
        
    @Override
    public String toString() {
        // Shows only the oid, which is -1 for an unsaved bean.
        return "ScheduledTask[" + m_lOid + "]";
    }

    @Override
    public int hashCode() {
        // A saved bean hashes by its oid cast to int, so oids 2^32 apart, such as 1 and
        // 4294967297, share a hash. An unsaved bean uses identity hashing, and its hash changes
        // once save assigns an oid, so a hash set holding it from before the save will not find it
        // afterwards.
        if (m_lOid == -1)
            return super.hashCode();
        else
            return (int)m_lOid;
    }

    @Override
    public boolean equals(Object object) {

        // Beans are equal only when both are saved and share an oid. An unsaved bean is equal
        // only to itself.
        if (null != object && object instanceof AbstractScheduledTask) {
            long lOid = (((AbstractScheduledTask)object).m_lOid);
            return object == this || (lOid == m_lOid && lOid != -1);
        }

        return false;
    }

    // Empties both caches without disabling them. The finders skip an empty PK cache, so they
    // query the database until the cache is refilled.
    public static void cleanUpCache() {
        m_lhmPKCache.clear();
        m_lhmFindCache.clear();
    }

    @Override
    public Class<? extends com.valtarex.dsview.server.db.DbBean> getDomainClass() {
        // Always returns this abstract class, even for ScheduledTask instances.
        return AbstractScheduledTask.class;
    }

    @Override
    public TransactionManager getTransaction() {
        // Returns the class-wide static manager, not the instance field used by save and delete.
        return tranz;
    }

    // Sets the shared dbEvent and switches both caches: the Pre phases disable them, and
    // Initialized and the Post phases enable them; any other event changes only dbEvent. The
    // finders read the caches only when dbEvent is Initialized, so after a Post phase the caches
    // are enabled but the finders leave them unread until Initialized arrives.
    public static void fireDBChangeEvent(DBEventType eventName) {
        dbEvent = eventName;
        switch(dbEvent){
        case PreIncremental:
        case PreSnapshot:
            m_lhmPKCache.disable(true);
            m_lhmFindCache.disable(true);
            break;
        case Initialized:
            m_lhmPKCache.disable(false);
            m_lhmFindCache.disable(false);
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
    
    static{        
        // Both caches are built from the shared CacheManager under the class's simple name, with
        // ".FindKey" appended for the find cache.
        m_lhmPKCache = new DSViewLinkedCacheV2<Long, ScheduledTask>(ScheduledTask.class.getSimpleName(),CacheManager.getInstance());
        m_lhmFindCache = new DSViewLinkedCacheFindKey<FindKey,List<Long>>(ScheduledTask.class.getSimpleName()+".FindKey",CacheManager.getInstance());
    }
    
    public static boolean isScheduledTaskInCache(long lOid){
        // Checks the PK cache directly, whether or not it is disabled and whatever dbEvent is.
        return m_lhmPKCache.get(lOid) != null;
    }
    
    public static boolean isPKCacheEnabled(){
        // Reports only the PK cache's enabled state; the finders also need dbEvent to be
        // Initialized and the cache to be non-empty.
        return !m_lhmPKCache.isDisabled();
    }
}
