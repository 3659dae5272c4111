package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.common.cache.DSViewLinkedCacheFindKey;
import com.valtarex.dsview.common.cache.DSViewLinkedCacheV2;
import com.valtarex.dsview.common.cache.FindKey;
import com.valtarex.dsview.event.BaseModelBean;
import com.valtarex.dsview.event.DBEventType;
import com.valtarex.dsview.event.ModelBeanJPAListener;
import com.valtarex.dsview.event.ModelEventManager;
import com.valtarex.dsview.server.db.DbUtil;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import com.valtarex.dsview.common.cache.BaseFilter;
import java.util.Iterator;
import java.util.Map;
import org.hibernate.StaleObjectStateException;
import com.valtarex.dsview.event.CRUDEventType;
import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.db.ModelEventPropogater;
import java.math.BigDecimal;
import java.util.HashMap;

/**
 * All subclasses share one table. The string in entitytype, at most 20 characters, tells them
 * apart. This abstract root has the value "AbstractPropertyTable".
 */
@Entity
@EntityListeners(ModelBeanJPAListener.class)
@Table(name="AVOCENTDATABASE.propertyTable")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length=20)
@DiscriminatorValue("AbstractPropertyTable")
public abstract class AbstractPropertyTable extends BaseModelBean
{
    /**
     * This static field is filled by injection. The static find and findAll overloads without a
     * transaction argument use it.
     */
    @Inject
    protected static TransactionManager tranz;

    @Inject
    @Transient
    protected TransactionManager transaction;

    /**
     * -1 marks an oid that is not stored. For owner and target ids it means "none".
     */
    public static final long OID_NULL = -1L;

    /**
     * In this byte encoding, 0 means true and -1 means false, the reverse of the usual 1/0.
     */
    private static final byte BYTE_TRUE = 0;
    private static final byte BYTE_FALSE = -1;

    private final static ArrayList m_alListeners = new ArrayList();

    /**
     * POOL_BEANS is true only when PropertyTable declares no instance fields of its own. A single
     * non-static field declared there makes it false. The check runs once, at class load.
     */
    private final static boolean POOL_BEANS;
    static
    {
        ModelEventManager.getInstance().addModelListener(AbstractPropertyTable.class);

        boolean bPool = true;
        Field f[] = PropertyTable.class.getDeclaredFields();
        for (int x=0;x<f.length;x++)
        {
            if (!Modifier.isStatic(f[x].getModifiers()))
                bPool = false;
        }
        POOL_BEANS = bPool;
    }

    public static final int MAX_LENGTH_GROUPS = 32;
    public static final int MAX_LENGTH_NAME = 64;
    /**
     * The value may be up to 131072 bytes, which is 128 KiB. The group and name limits count
     * characters.
     */
    public static final int MAX_LENGTH_VALUE = 131072;
    public static final String SQL_LASTMODIFIED = "m_lLastModified";
    public static final String SQL_OID = "oid";
    public static final String SQL_OWNERID = "m_lOwnerId";
    public static final String SQL_TARGETID = "m_lTargetId";
    public static final String SQL_GROUPS = "m_szGroups";
    public static final String SQL_NAME = "m_szName";
    public static final String SQL_VALUE = "m_abyValue";
    /**
     * These clauses name entity fields, not column names, because they are placed into JPQL such
     * as "FROM PropertyTable WHERE ...". Each holds one positional "?", bound as parameter 1.
     */
    public static final String WHERE_LASTMODIFIED_AFTER = SQL_LASTMODIFIED + " > ?";
    public static final String WHERE_LASTMODIFIED_BEFORE = SQL_LASTMODIFIED + " < ?";
    public static final String WHERE_LASTMODIFIED = SQL_LASTMODIFIED + " = ?";
    /**
     * The JPQL field is m_lOid, so this clause does not use SQL_OID.
     */
    public static final String WHERE_OID = "m_lOid = ?";
    public static final String WHERE_OWNER_ID = SQL_OWNERID + " = ?";
    public static final String WHERE_TARGET_ID = SQL_TARGETID + " = ?";
    public static final String WHERE_GROUPS_BEFORE = SQL_GROUPS + " < ?";
    public static final String WHERE_GROUPS_AFTER = SQL_GROUPS + " > ?";
    public static final String WHERE_GROUPS_CASEINSENSITIVE = SQL_GROUPS + " = ?";
    public static final String WHERE_GROUPS = SQL_GROUPS + " = ?";
    public static final String WHERE_NAME_BEFORE = SQL_NAME + " < ?";
    public static final String WHERE_NAME_AFTER = SQL_NAME + " > ?";
    public static final String WHERE_NAME_CASEINSENSITIVE = SQL_NAME + " = ?";
    public static final String WHERE_NAME = SQL_NAME + " = ?";
    public static final String WHERE_VALUE = SQL_VALUE + " = ?";

    /**
     * The primary-key cache maps oid to a bean. The find cache maps a query key to the list of
     * matching oids. Both are named regions in the shared Ehcache CacheManager.
     */
    private static DSViewLinkedCacheV2<Long,PropertyTable> m_lhmPKCache;
    private static DSViewLinkedCacheFindKey<FindKey,List<Long>> m_lhmFindCache;

    static
    {
        m_lhmPKCache = new DSViewLinkedCacheV2<Long, PropertyTable>("PropertyTable", CacheManager.getInstance());
        m_lhmFindCache = new DSViewLinkedCacheFindKey<FindKey, List<Long>>("PropertyTable.FindKey", CacheManager.getInstance());
    }

    /**
     * The generator's unsaved-value -1 matches OID_NULL, so Hibernate treats a bean still holding
     * OID_NULL as new.
     */
    @Id
    @GeneratedValue(generator = "dsviewSequenceGenerator")
    @GenericGenerator(
            name = "dsviewSequenceGenerator",
            strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator",
            parameters = {
                    @Parameter(name = "sequence", value = "AVOCENTDATABASE.oid_seq"),
                    @Parameter(name = "unsaved-value", value = "-1") })
    @Column(name="oid")
    protected long m_lOid = OID_NULL;

    @Column(name="timestamp")
    protected long m_lLastModified = System.currentTimeMillis();

    @Column(name="owner_id")
    protected Long m_lOwnerId = OID_NULL;

    @Column(name="target_id")
    protected Long m_lTargetId = OID_NULL;

    @Column(name="groups")
    protected String m_szGroups = null;

    @Column(name="name")
    protected String m_szName = null;

    @Column(name="value")
    protected byte[] m_abyValue = null;

    /**
     * Filter results pair keep or skip for the current row with continue or stop for the scan. For
     * example, FILTER_SKIP_STOP drops this row and ends the scan.
     */
    public static final int FILTER_KEEP_CONTINUE = 0;
    public static final int FILTER_KEEP_STOP = 1;
    public static final int FILTER_SKIP_CONTINUE = 2;
    public static final int FILTER_SKIP_STOP = 3;

    @Override
    public long getOid()
    {
        return m_lOid;
    }

    public void setOid(long lOid)
    {
        this.m_lOid = lOid;
    }

    public Date getLastModified()
    {
        // A new Date is built on each call, so callers cannot change the stored timestamp through
        // it.
        return new Date(m_lLastModified);
    }

//////////////////////////////////////////////////////////////
////////////BEGIN - Code for OwnerId attribute////////////////

    public long getOwnerId()
    {
        return m_lOwnerId.longValue();
    }

    public void setOwnerId(long lOwnerId)
    {
        // Only the owner id refuses OID_NULL. setTargetId accepts it to mean no target.
        if (lOwnerId == OID_NULL)
            throw new IllegalArgumentException("OwnerId cannot be " + "OID_NULL" + ".");
        this.m_lOwnerId = new Long(lOwnerId);
    }
////////////END - Code for OwnerId attribute//////////////////
//////////////////////////////////////////////////////////////

//////////////////////////////////////////////////////////////
////////////BEGIN - Code for TargetId attribute///////////////

    public long getTargetId()
    {
        return m_lTargetId.longValue();
    }

    public void setTargetId(long lTargetId)
    {
        this.m_lTargetId = new Long(lTargetId);
    }
////////////END - Code for TargetId attribute//////////////////
//////////////////////////////////////////////////////////////

    public String getGroups()
    {
        return m_szGroups;
    }

    public void setGroups(String szGroups)
    {
        // A null groups value is allowed. Only the length is checked.
        if (szGroups != null && szGroups.length() > MAX_LENGTH_GROUPS)
            throw new IllegalArgumentException("Groups too long. May only be " + MAX_LENGTH_GROUPS + " characters long.");
        this.m_szGroups = szGroups;
    }

    public String getName()
    {
        return m_szName;
    }

    public void setName(String szName)
    {
        if (szName == null)
            throw new IllegalArgumentException("Name cannot be null.");
        if (szName != null && szName.length() > MAX_LENGTH_NAME)
            throw new IllegalArgumentException("Name too long. May only be " + MAX_LENGTH_NAME + " characters long.");
        this.m_szName = szName;
    }

    public byte[] getValue()
    {
        return m_abyValue;
    }

    public void setValue(byte[] abyValue)
    {
        if (abyValue == null)
            throw new IllegalArgumentException("Value cannot be null.");
        if (abyValue != null && abyValue.length > MAX_LENGTH_VALUE)
            throw new IllegalArgumentException("Value too long. May only be " + MAX_LENGTH_VALUE + " bytes long.");
        // The array is stored as given and getValue() returns the same array. Changing it
        // afterwards changes this bean.
        this.m_abyValue = abyValue;
    }

//////////////////////////////////////////////////////////////////////
////////////BEGIN - Code for User parent table.///////////////////////

    public User getUser(TransactionManager tzm) throws SQLException
    {
        return User.find(tzm, m_lOwnerId);
    }

    public User getUser() throws SQLException
    {
        return User.find(m_lOwnerId);
    }

    /**
     * Owner setters reject null and any bean not yet saved (oid OID_NULL). An owner is required,
     * and save() refuses OID_NULL.
     */
    public void setUser(User dbBean)
    {
        if (dbBean == null)
            throw new IllegalArgumentException("User cannot be null.");
        long lOid = (dbBean==null)?OID_NULL:dbBean.getOid();
        if (dbBean != null && lOid == OID_NULL)
            throw new IllegalArgumentException("User must exist in the database to be assigned as a foreign key");
        m_lOwnerId = new Long(lOid);
    }

////////////END - Code for User parent table.////////////////////////
//////////////////////////////////////////////////////////////////////

//////////////////////////////////////////////////////////////////////
////////////BEGIN - Code for Unit parent table.///////////////////////

    public Unit getUnit(TransactionManager tzm) throws SQLException
    {
        return Unit.find(tzm, m_lOwnerId);
    }

    public Unit getUnit() throws SQLException
    {
        return Unit.find(m_lOwnerId);
    }

    public void setUnit(Unit dbBean)
    {
        if (dbBean == null)
            throw new IllegalArgumentException("Unit cannot be null.");
        long lOid = (dbBean==null)?OID_NULL:dbBean.getOid();
        if (dbBean != null && lOid == OID_NULL)
            throw new IllegalArgumentException("Unit must exist in the database to be assigned as a foreign key");
        m_lOwnerId = new Long(lOid);
    }

////////////END - Code for Unit parent table.////////////////////////
//////////////////////////////////////////////////////////////////////

//////////////////////////////////////////////////////////////////////
////////////BEGIN - Code for Domain parent table.///////////////////////

    public Domain getDomain(TransactionManager tzm) throws SQLException
    {
        return Domain.find(tzm, m_lOwnerId);
    }

    public Domain getDomain() throws SQLException
    {
        return Domain.find(m_lOwnerId);
    }

    public void setDomain(Domain dbBean)
    {
        if (dbBean == null)
            throw new IllegalArgumentException("Domain cannot be null.");
        long lOid = (dbBean==null)?OID_NULL:dbBean.getOid();
        if (dbBean != null && lOid == OID_NULL)
            throw new IllegalArgumentException("Domain must exist in the database to be assigned as a foreign key");
        m_lOwnerId = new Long(lOid);
    }

////////////END - Code for Domain parent table.////////////////////////
//////////////////////////////////////////////////////////////////////

//////////////////////////////////////////////////////////////////////
////////////BEGIN - Code for DSViewServer parent table.///////////////////////

    public DSViewServer getDSViewServer(TransactionManager tzm) throws SQLException
    {
        return DSViewServer.find(tzm, m_lOwnerId);
    }

    public DSViewServer getDSViewServer() throws SQLException
    {
        return DSViewServer.find(m_lOwnerId);
    }

    public void setDSViewServer(DSViewServer dbBean)
    {
        if (dbBean == null)
            throw new IllegalArgumentException("DSViewServer cannot be null.");
        long lOid = (dbBean==null)?OID_NULL:dbBean.getOid();
        if (dbBean != null && lOid == OID_NULL)
            throw new IllegalArgumentException("DSViewServer must exist in the database to be assigned as a foreign key");
        m_lOwnerId = new Long(lOid);
    }

////////////END - Code for DSViewServer parent table.////////////////////////
//////////////////////////////////////////////////////////////////////

//////////////////////////////////////////////////////////////////////
////////////BEGIN - Code for NmmDefinition parent table.///////////////////////

    public NmmDefinition getNmmDefinition(TransactionManager tzm) throws SQLException
    {
        return NmmDefinition.find(tzm, m_lOwnerId);
    }

    public NmmDefinition getNmmDefinition() throws SQLException
    {
        return NmmDefinition.find(m_lOwnerId);
    }

    public void setNmmDefinition(NmmDefinition dbBean)
    {
        if (dbBean == null)
            throw new IllegalArgumentException("NmmDefinition cannot be null.");
        long lOid = (dbBean==null)?OID_NULL:dbBean.getOid();
        if (dbBean != null && lOid == OID_NULL)
            throw new IllegalArgumentException("NmmDefinition must exist in the database to be assigned as a foreign key");
        m_lOwnerId = new Long(lOid);
    }

////////////END - Code for NmmDefinition parent table.////////////////////////
//////////////////////////////////////////////////////////////////////

//////////////////////////////////////////////////////////////////////
////////////BEGIN - Code for UnitConnection parent table.///////////////////////

    public UnitConnection getUnitConnection(TransactionManager tzm) throws SQLException
    {
        return UnitConnection.find(tzm, m_lOwnerId);
    }

    public UnitConnection getUnitConnection() throws SQLException
    {
        return UnitConnection.find(m_lOwnerId);
    }

    public void setUnitConnection(UnitConnection dbBean)
    {
        if (dbBean == null)
            throw new IllegalArgumentException("UnitConnection cannot be null.");
        long lOid = (dbBean==null)?OID_NULL:dbBean.getOid();
        if (dbBean != null && lOid == OID_NULL)
            throw new IllegalArgumentException("UnitConnection must exist in the database to be assigned as a foreign key");
        m_lOwnerId = new Long(lOid);
    }

////////////END - Code for UnitConnection parent table.////////////////////////
//////////////////////////////////////////////////////////////////////

//////////////////////////////////////////////////////////////////////
////////////BEGIN - Code for User associated table.////////////////////

    public User getTargetUser(TransactionManager tzm) throws SQLException
    {
        return User.find(tzm, m_lTargetId);
    }

    public User getTargetUser() throws SQLException
    {
        return User.find(m_lTargetId);
    }

    /**
     * Target setters accept null and store OID_NULL, which clears the target. A bean that has not
     * been saved is still rejected.
     */
    public void setTargetUser(User dbBean)
    {
        long lOid = (dbBean==null)?OID_NULL:dbBean.getOid();
        if (dbBean != null && lOid == OID_NULL)
            throw new IllegalArgumentException("User must exist in the database to be assigned as a foreign key");
        m_lTargetId = new Long(lOid);
    }

////////////END////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////

//////////////////////////////////////////////////////////////////////
////////////BEGIN - Code for Unit associated table.////////////////////

    public Unit getTargetUnit(TransactionManager tzm) throws SQLException
    {
        return Unit.find(tzm, m_lTargetId);
    }

    public Unit getTargetUnit() throws SQLException
    {
        return Unit.find(m_lTargetId);
    }

    public void setTargetUnit(Unit dbBean)
    {
        long lOid = (dbBean==null)?OID_NULL:dbBean.getOid();
        if (dbBean != null && lOid == OID_NULL)
            throw new IllegalArgumentException("Unit must exist in the database to be assigned as a foreign key");
        m_lTargetId = new Long(lOid);
    }

////////////END////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////

//////////////////////////////////////////////////////////////////////
////////////BEGIN - Code for Domain associated table.////////////////////

    public Domain getTargetDomain(TransactionManager tzm) throws SQLException
    {
        return Domain.find(tzm, m_lTargetId);
    }

    public Domain getTargetDomain() throws SQLException
    {
        return Domain.find(m_lTargetId);
    }

    public void setTargetDomain(Domain dbBean)
    {
        long lOid = (dbBean==null)?OID_NULL:dbBean.getOid();
        if (dbBean != null && lOid == OID_NULL)
            throw new IllegalArgumentException("Domain must exist in the database to be assigned as a foreign key");
        m_lTargetId = new Long(lOid);
    }

////////////END////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////

//////////////////////////////////////////////////////////////////////
////////////BEGIN - Code for DSViewServer associated table.////////////////////

    public DSViewServer getTargetDSViewServer(TransactionManager tzm) throws SQLException
    {
        return DSViewServer.find(tzm, m_lTargetId);
    }

    public DSViewServer getTargetDSViewServer() throws SQLException
    {
        return DSViewServer.find(m_lTargetId);
    }

    public void setTargetDSViewServer(DSViewServer dbBean)
    {
        long lOid = (dbBean==null)?OID_NULL:dbBean.getOid();
        if (dbBean != null && lOid == OID_NULL)
            throw new IllegalArgumentException("DSViewServer must exist in the database to be assigned as a foreign key");
        m_lTargetId = new Long(lOid);
    }

////////////END////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////

//////////////////////////////////////////////////////////////////////
////////////BEGIN - Code for Service associated table.////////////////////

    public Service getService(TransactionManager tzm) throws SQLException
    {
        return Service.find(tzm, m_lTargetId);
    }

    /**
     * The Service lookup uses the target id, not the owner id.
     */
    public Service getService() throws SQLException
    {
        return Service.find(m_lTargetId);
    }

    public void setService(Service dbBean)
    {
        long lOid = (dbBean==null)?OID_NULL:dbBean.getOid();
        if (dbBean != null && lOid == OID_NULL)
            throw new IllegalArgumentException("Service must exist in the database to be assigned as a foreign key");
        m_lTargetId = new Long(lOid);
    }

////////////END////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////

//////////////////////////////////////////////////////////////////////
////////////BEGIN - Code for NmmDefinition associated table.////////////////////

    public NmmDefinition getTargetNmm(TransactionManager tzm) throws SQLException
    {
        return NmmDefinition.find(tzm, m_lTargetId);
    }

    public NmmDefinition getTargetNmm() throws SQLException
    {
        return NmmDefinition.find(m_lTargetId);
    }

    public void setTargetNmm(NmmDefinition dbBean)
    {
        long lOid = (dbBean==null)?OID_NULL:dbBean.getOid();
        if (dbBean != null && lOid == OID_NULL)
            throw new IllegalArgumentException("NmmDefinition must exist in the database to be assigned as a foreign key");
        m_lTargetId = new Long(lOid);
    }

////////////END////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////

//////////////////////////////////////////////////////////////////////
////////////BEGIN - Code for UnitConnection associated table.////////////////////

    public UnitConnection getTargetUnitConnection(TransactionManager tzm) throws SQLException
    {
        return UnitConnection.find(tzm, m_lTargetId);
    }

    public UnitConnection getTargetUnitConnection() throws SQLException
    {
        return UnitConnection.find(m_lTargetId);
    }

    public void setTargetUnitConnection(UnitConnection dbBean)
    {
        long lOid = (dbBean==null)?OID_NULL:dbBean.getOid();
        if (dbBean != null && lOid == OID_NULL)
            throw new IllegalArgumentException("UnitConnection must exist in the database to be assigned as a foreign key");
        m_lTargetId = new Long(lOid);
    }

////////////END////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////

    public void save() throws SQLException
    {
        // Errors, including the IllegalArgumentException from validation in save(tzm), mark the
        // transaction rollback-only and reach the caller as SQLException. end() runs in every
        // case.
        try{
            transaction.begin();
            save(transaction);
        }catch(Exception ex){
            transaction.setRollbackOnly();
            if (ex instanceof SQLException)
                throw (SQLException)ex;
            else
                throw new SQLException("Error save: " + ex.getMessage(), ex);
        }finally{
            transaction.end();
        }
    }

    public void save(TransactionManager tzm) throws SQLException
    {
        // m_lOwnerId is a Long and is unboxed for this check, so a null owner id throws
        // NullPointerException here. These checks run before tzm.begin(), so a rejected bean never
        // opens a transaction.
        if (m_lOwnerId == OID_NULL)
            throw new IllegalArgumentException("OwnerId cannot be null.");
        if (m_szGroups != null && m_szGroups.length() > MAX_LENGTH_GROUPS)
            throw new IllegalArgumentException("Groups too long. May only be " + MAX_LENGTH_GROUPS + " characters long.");
        if (m_szName == null)
            throw new IllegalArgumentException("Name cannot be null.");
        if (m_szName != null && m_szName.length() > MAX_LENGTH_NAME)
            throw new IllegalArgumentException("Name too long. May only be " + MAX_LENGTH_NAME + " characters long.");
        if (m_abyValue == null)
            throw new IllegalArgumentException("Value cannot be null.");
        if (m_abyValue != null && m_abyValue.length > MAX_LENGTH_VALUE)
            throw new IllegalArgumentException("Value too long. May only be " + MAX_LENGTH_VALUE + " bytes long.");

        // An oid of OID_NULL means the bean was never stored, so it is persisted. Any other oid is
        // merged onto the existing row. If no row has that oid, nothing is written and no error is
        // raised.
        long lOid = this.m_lOid;
        try{
            tzm.begin();
            EntityManager em = tzm.getEntityManager();
            if (lOid == OID_NULL)
            {
                em.persist(this);
                tzm.getEntityManagerWrapper().setMustFlush(true);
            }
            else{
                PropertyTable cache = em.find(PropertyTable.class, this.m_lOid);
                if(cache != null){
                    // Reloading the stored row first means the version copied next is the current
                    // one. The merge is then checked against the latest state, not an older loaded
                    // copy.
                    em.refresh(cache); //Refresh just to make sure we are merging the lastest
                    setVersion(cache.getTableVersion());
                    // The timestamp is renewed only on update. A new row keeps the time the bean
                    // was constructed.
                    m_lLastModified = System.currentTimeMillis();
                    em.merge(this);
                    tzm.getEntityManagerWrapper().setMustFlush(true);
                }
            }
        }catch(Exception ex){
            tzm.setRollbackOnly();
            if (ex instanceof SQLException)
                throw (SQLException)ex;
            else
                throw new SQLException("Error save: " + ex.getMessage(), ex);
        }finally{
            tzm.end();
        }

        this.m_lOid = getOid();
    }

    /**
     * The copy has its oid reset to OID_NULL, so saving it inserts a new row instead of
     * overwriting this one.
     */
    public PropertyTable copy()
    {
        AbstractPropertyTable dbBean = this.trueCopy();
        if (dbBean != null)
            dbBean.m_lOid = OID_NULL;

        return (PropertyTable)dbBean;
    }

    /**
     * Returns a fresh instance read by oid and leaves this bean unchanged. It is null if the row
     * is gone.
     */
    public PropertyTable refresh() throws SQLException
    {
        return PropertyTable.find(this.m_lOid);
    }

    public PropertyTable refresh(TransactionManager tzm) throws SQLException
    {
        return PropertyTable.find(tzm, this.m_lOid);
    }

    public int delete() throws SQLException
    {
        try{
            transaction.begin();
            return delete(transaction);
        }catch(Exception ex){
            transaction.setRollbackOnly();
            if (ex instanceof SQLException)
                throw (SQLException)ex;
            else
                throw new SQLException("Error delete: " + ex.getMessage(), ex);
        }finally{
            transaction.end();
        }
    }

    /**
     * Returns 1 when a row was removed and 0 when none exists. A failing lookup is logged and
     * rethrown. The unsaved check runs before begin(), so it throws IllegalArgumentException here,
     * but delete() turns it into SQLException.
     */
    public int delete(TransactionManager tzm) throws SQLException
    {
        if (m_lOid == OID_NULL)
            throw new IllegalArgumentException("Bean Does Not Exist In Database!");

        PropertyTable entityBean = null;
        try{
            tzm.begin();
            EntityManager em = tzm.getEntityManager();
            try{
                entityBean = em.find(PropertyTable.class, m_lOid);
            }catch(Exception e){
                Trace.logInfo("PropertyTable:findEntity", e.getMessage());
                throw e;
            }
            if (entityBean == null)
                return 0;
            // The found entity is merged before removal so that remove() acts on the instance the
            // entity manager manages. The cached copy under the same oid is then dropped.
            em.remove(em.merge(entityBean));
            m_lhmPKCache.remove(entityBean.getOid());
            tzm.getEntityManagerWrapper().setMustFlush(true);
            return 1;
        }catch(Exception ex){
            tzm.setRollbackOnly();
            if (ex instanceof SQLException)
                throw (SQLException)ex;
            else
                throw new SQLException("Error delete OID: { " + m_lOid + " } " + ex.getMessage(), ex);
        }finally{
            tzm.end();
        }
    }

    protected long generateOid(TransactionManager tzm) throws SQLException
    {
        try{
            // Takes the next id from the database counter for the propertyTable table.
            return DbUtil.getNextId(tzm, "avocentdatabase.propertyTable");
        }catch(Exception ex){
            if (ex instanceof SQLException)
                throw (SQLException)ex;
            else
                throw new SQLException("Error generating OID: " + ex.getMessage(), ex);
        }
    }

    public static PropertyTable find(long lOid) throws SQLException
    {
        try{
            return find(tranz, lOid);
        }catch(Exception ex){
            if (ex instanceof SQLException)
                throw (SQLException)ex;
            else
                throw new SQLException("Error find OID: " + ex.getMessage(), ex);
        }finally{

        }
    }

    /**
     * The primary-key cache is read only after the Initialized event, while it is enabled and
     * holds at least one entry. Otherwise the row is read with a query. No row gives null. If
     * several rows match, the last one wins. The caller always gets trueCopy(), never the cached
     * or loaded instance.
     */
    public static PropertyTable find(TransactionManager tzm, long lOid) throws SQLException
    {
        Long l = new Long(lOid);
        PropertyTable tb = null;
        EntityManager em = tzm.getEntityManager();
        List<Object> ls;
        try{
            // use the primary key cache once it is filled
            if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
                tb = m_lhmPKCache.get(l);
            if (tb == null)
            {
                Query query = em.createQuery(" FROM PropertyTable WHERE " + WHERE_OID + " ");
                query.setParameter(1, lOid);
                // The read-only hint tells Hibernate not to track changes to the loaded entity.
                // Changes only reach the database through save().
                query.setHint("org.hibernate.readonly", true);
                ls = query.getResultList();
                if (ls == null)
                    return null;
                if (ls.size() <= 0)
                    return null;
                for (Object entity : ls)
                {
                    tb = populateBean((PropertyTable)entity);
                    // The transaction field is @Transient, so loading from the database leaves it
                    // unset. It is filled here so that save() and delete() work on the returned
                    // bean. A bean that comes from the cache skips this step.
                    if (tb.transaction == null)
                        tb.transaction = GlobalInjectService.getService(TransactionManager.class);
                }
            }
        }catch(Exception ex){
            if (ex instanceof SQLException)
                throw (SQLException)ex;
            else
                throw new SQLException("Error findAll: " + ex.getMessage(), ex);
        }finally{

        }

        return tb.trueCopy();
    }

    public static List findAll() throws SQLException
    {
        try{
            return findAll(tranz);
        }catch(Exception ex){
            if (ex instanceof SQLException)
                throw (SQLException)ex;
            else
                throw new SQLException("Error findAll: " + ex.getMessage(), ex);
        }finally{

        }
    }

    /**
     * A null where clause and null variables select every row.
     */
    public static List findAll(TransactionManager tzm) throws SQLException
    {
        return findAll(tzm, null, null);
    }

    public static List findAll(String szWhere, Object oVars) throws SQLException
    {
        try{
            return findAll(tranz, szWhere, oVars);
        }catch(Exception ex){
            if (ex instanceof SQLException)
                throw (SQLException)ex;
            else
                throw new SQLException("Error findAll( String , Object ): " + ex.getMessage(), ex);
        }finally{

        }
    }

    public static List findAll(TransactionManager tzm, String szWhere, Object oVars) throws SQLException
    {
        return findAll(tzm, szWhere, oVars, null);
    }

    /**
     * A filter sees every candidate row and steers the scan with its return value: 0 keeps the row
     * and goes on, 1 keeps it and stops, 2 skips it, 3 stops without keeping it; any other value
     * acts like 2.
     */
    public interface Filter extends BaseFilter {
        int filter( PropertyTable entity ) throws SQLException;
    }

    /**
     * Only filters of this type, or no filter, let findAll read and fill the caches; any other
     * Filter always goes to the database and leaves the caches untouched.
     */
    public abstract static class QueryFilter implements Filter {

        private int	firstResult;
        private int maxResult;

        public QueryFilter() {
            super();
        }

        /**
         * Depends on the subclass, the paging values and the thread user, so QueryFilters made for
         * the same user hash alike only when subclass and paging values match. A thread user must
         * be set, or this throws.
         */
        public int hashCode() {
            return getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;
        }

        /**
         * Equality needs the same class and paging values, and the same hash, so two QueryFilters
         * of one user count as the same filter only when those match.
         */
        public boolean equals( Object obj ) {
            return obj != null && getClass() == obj.getClass() && this.hashCode() == obj.hashCode()
                    && firstResult == ((QueryFilter) obj).firstResult && maxResult == ((QueryFilter) obj).maxResult;
        }

        public int getFirstResult() {
            return firstResult;
        }

        public void setFirstResult( int firstResult ) {
            this.firstResult = firstResult;
        }

        public int getMaxResult() {
            return maxResult;
        }

        public void setMaxResult( int maxResult ) {
            this.maxResult = maxResult;
        }

    }

    /**
     * Filter that findAll calls once per matching bean. It deletes each bean through the manager
     * it was built with and keeps a running total.
     */
    private static class DeletionFilter
        implements Filter
    {

        /**
         * Every bean that reaches this method is deleted and counted. If bean.delete throws, the
         * exception leaves through findAll and m_nCnt keeps the beans already deleted.
         */
        public int filter(PropertyTable bean)
            throws java.sql.SQLException
        {
            bean.delete(m_conn);
            m_nCnt++;
            return 2;
        }

        /**
         * Number of beans deleted so far by this instance, summed over every findAll pass that
         * used it.
         */
        public int getCount()
        {
            return m_nCnt;
        }

        private com.valtarex.dsview.common.TransactionManager m_conn;
        private int m_nCnt;

        private DeletionFilter(com.valtarex.dsview.common.TransactionManager conn)
        {
            m_conn = conn;
        }

    }

    /**
     * @param szWhere
     * @param oVars
     * @param filter
     * @return list of entity objects
     * @throws SQLException
     */
    public static List findAll( String szWhere, Object oVars, Filter filter ) throws SQLException
        {
        try
            {
            // Runs on the statically injected transaction manager.
            return findAll( tranz, szWhere, oVars, filter );
            }
        catch( Exception t )
            {
            // SQLExceptions pass through unchanged; anything else is wrapped with its cause so
            // callers only deal with SQLException.
            if	( t instanceof SQLException )
                throw	(SQLException)t;
            throw	new	SQLException( "Error findAll( String , Object , Filter ): " + t.getMessage(), t );
            }
        }

        /**
         * @param tzm TransactionManager
         * @param szWhere String
         * @param oVars vars
         * @param filter Filter
         * @return List
         * @throws SQLException if errors happen when accessed DB
         */
        public	static List findAll( TransactionManager tzm, String szWhere, Object oVars, Filter filter ) throws SQLException {
            ArrayList results = new ArrayList();
            Query query = null;
            List<PropertyTable> lsPropertyTable = null;
            List<Long> oidList = null; //oid list
            Iterator tmpIter = null;
            PropertyTable bean = null;
            Iterator iter = null;
            boolean incremantalSelect = false;
            boolean ifQueryFromDB = false;
            // Built before convert may rewrite szWhere and oVars, so the find cache is keyed on the
            // caller's own clause and values.
            FindKey findKey = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);

            //try the cache first
            if (filter == null || filter instanceof QueryFilter) {
                try {
                    // The caches are read only once dbEvent is Initialized, caching is enabled and the
                    // key cache holds something. Both caches must be assigned before dbEvent reaches
                    // Initialized. Any exception here is logged and the method falls back to the
                    // database.
                    if ((dbEvent==DBEventType.Initialized)&&(!m_lhmPKCache.isDisabled())&&(m_lhmPKCache.getSize()>0)) {
                        //try find findKey first
                        FindKey originalKey = m_lhmFindCache.getOriginalKey(findKey);
                        // A remembered result for an equal key is reused only while it is not marked
                        // dirty; otherwise the key cache itself is searched.
                        if(originalKey != null && !originalKey.isMultiFindKeyDirty()){
                            oidList = m_lhmFindCache.get(originalKey);
                            if(oidList != null && !oidList.isEmpty()) {
                                lsPropertyTable = new ArrayList<PropertyTable>();
                                for(Long item:oidList){
                                    // If any oid has left the PK cache, the partial result is
                                    // dropped and the database is queried.
                                    PropertyTable value = m_lhmPKCache.get(item);
                                    if(value != null){
                                        lsPropertyTable.add(value);
                                    } else {
                                        lsPropertyTable.clear();
                                        break;
                                    }
                                }
                                Trace.logFine(
                                        "PropertyTable:findAll from FindKey",
                                        " ----Cache Record Size: { "
                                                + lsPropertyTable.size() + " }");
                            }
                        }else{
                            // query the cache only while it is below the size limit
                            if (m_lhmPKCache.getSize() < 200000) {
                                // Skipped once the key cache holds 200000 entries or more: with 199999
                                // entries the search runs in memory, with 200000 it goes straight to
                                // the database.
                                lsPropertyTable = (List)m_lhmPKCache.query(szWhere, oVars);
                                if(lsPropertyTable != null && !lsPropertyTable.isEmpty()) {
                                    Trace.logFine(
                                            "PropertyTable:findAll from Cache",
                                            " ----Cache Record Size: { "
                                                    + lsPropertyTable.size() + " }");

                                }
                            }
                        }
                    }
                } catch(Exception e) {
                    Trace.logError("PropertyTable.find from cache", e.getMessage(), e);
                }
            }

            if( filter instanceof DeletionFilter
                    && PropertyTable.class.getName().equals("com.valtarex.dsview.server.model.AuditLogEntry") ) {
                incremantalSelect = true;
            }
            try {
                // An empty cache result counts as a miss, so an empty answer is always confirmed by
                // the database.
                if(lsPropertyTable == null || lsPropertyTable.isEmpty()){//need select from db
                    EntityManager em = tzm.getEntityManager();
                    if  ( szWhere != null && szWhere.trim().length() != 0 ) {
                        // convert may rewrite the clause and values; its map must hold the clause
                        // under Integer key 0 and the values under key 1, since get(0) and get(1) box
                        // to Integer.
                        Map convertedVars =	convert(szWhere, oVars);
                        if(convertedVars != null) {
                            // String concatenation turns a null clause into the text "null".
                            szWhere = "" + convertedVars.get(0);
                            oVars = convertedVars.get(1);
                        }
                        // The clause is appended to the entity query as is, so it must be a valid HQL
                        // condition on PropertyTable fields, with ? placeholders matching oVars.
                        query = em.createQuery("FROM PropertyTable WHERE " + szWhere);
                    }
                    else {
                        query = em.createQuery("FROM PropertyTable");
                    }
                    // Callers may get null here instead of an empty list.
                    if( query == null ) {
                        return( null );
                    }
                    bindVars( query, oVars );
                    if( incremantalSelect ) {
                        // Limits an incremental pass to 100 rows.
                        query.setMaxResults(100);
                    }
                    // Loaded entities are read-only for Hibernate: changes made to them are not
                    // flushed back by dirty checking.
                    query.setHint("org.hibernate.readonly", true);
                    ifQueryFromDB = true;
                    lsPropertyTable = query.getResultList();
                    if(lsPropertyTable != null) {
                        Trace.logFine("PropertyTable:findAll from db", " ----DB Record Size: { "+lsPropertyTable.size()+" }" );
                    }
                }
                // Only oids of rows kept with code 0, or of all rows when there is no filter, go into
                // the list that is later stored in the find cache.
                oidList = new ArrayList<Long>();
                outer:
                for( iter = lsPropertyTable.iterator(); iter.hasNext(); iter = lsPropertyTable.iterator() ) {
                    tmpIter = iter;
    inner:			while( ( tmpIter != null ) || iter.hasNext() ) {
                        if( tmpIter != null ) {
                            iter = tmpIter;
                            tmpIter = null;
                        }
                        // Only database rows go through populateBean; beans from the cache reach the
                        // filter and the result list as the cache holds them.
                        if(ifQueryFromDB) {
                            bean = populateBean((PropertyTable)iter.next());
                        }
                        else bean = (PropertyTable)iter.next();
                        // A null row is replaced by a fresh injected PropertyTable, which is then
                        // filtered and returned like any other.
                        if( bean == null ) {
                            bean = GlobalInjectService.getService(PropertyTable.class);
                        }
                        else if( bean.transaction == null ) {
                            // Beans without a transaction manager get the injected one, so later calls
                            // on them have one to use.
                            bean.transaction = GlobalInjectService.getService(TransactionManager.class);
                        }
                        if( filter == null ) {
                            results.add(bean);
                            oidList.add(bean.getOid());
                            bean = null;
                            continue	inner;
                            }
                        // filter result: 0 add, 1 add and stop, 2 skip, 3 stop
                        int nFilter = filter.filter( bean );
                        if( nFilter == 2 ) {
                            continue	inner;
                        }
                        switch	( nFilter ) {
                        case 1:
                            results.add( bean );
                            oidList.add(bean.getOid());
                            break inner;
                        case 3:
                            break inner;
                        case 0:
                            results.add( bean );
                            oidList.add(bean.getOid());
                            bean = null;
                            continue inner;
                        default:
                            continue inner;
                        }
                    }
                    // With incremental select the flag is cleared before the test below, so the outer
                    // loop body runs once in every case.
                    if( incremantalSelect ) {
                        incremantalSelect = ! incremantalSelect;
                    }
                    if( !incremantalSelect ) {
                        break	;
                    }
                    continue outer;
                }
                // The oid list is stored under the new key on every call that may use the caches,
                // including calls answered from the cache, replacing the list held for an equal key.
                if ((dbEvent==DBEventType.Initialized)&&(!m_lhmFindCache.isDisabled())
                        && (filter == null || filter instanceof QueryFilter)) {
                    m_lhmFindCache.put(findKey,oidList);
                }

            } catch (Exception ex) {
                // When getRefNO() is above zero, the transaction of tzm is marked rollback-only before
                // the exception is rethrown.
                if (ex instanceof SQLException
                        || ex instanceof StaleObjectStateException) {
                    if (tzm.getRefNO() > 0) {
                        tzm.setRollbackOnly();
                    }
                    throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
                } else {
                    // Other failures are wrapped with their cause.
                    throw new SQLException(
                            "Error findAll( TransactionManager , String, Object , Filter ): "
                                    + ex.getMessage(), ex);
                }
            } finally {
                // Runs on success, failure and cache hits alike. Clearing detaches every entity the
                // entity manager holds, including ones the caller loaded earlier in the same
                // transaction, and drops their unflushed changes.
                tzm.getEntityManager().clear();
            }
            return( results );
        }

    /**
     * @param tzm TransactionManager
     * @param lForeignOid foreign key
     * @throws SQLException
     */
    public static List findAllByOwnerId( TransactionManager tzm, long lForeignOid ) throws SQLException
        {
        // Passes a single Long as the values, where the owner lookups below pass an Object[]
        // holding one Long.
        return( findAll( tzm, "m_lOwnerId = ?", new Long( lForeignOid ) ) );
        }

    /**
     * @param lForeignOid foreign key
     * @return list of entity objects
     * @throws SQLException
     */
    public static List findAllByOwnerId(long lForeignOid ) throws SQLException
        {
        return( findAll( "m_lOwnerId = ?", new Long( lForeignOid ) ) );
        }

    /**
     * @param tzm TransactionManager
     * @param lForeignOid foreign key
     * @return list of entity objects
     * @throws SQLException
     */
    public static List findAllByTargetId(TransactionManager tzm, long lForeignOid ) throws SQLException
        {
        return( findAll( tzm, "m_lTargetId = ?", new Long( lForeignOid ) ) );
        }

    /**
     * @param lForeignOid foreign key
     * @return list of entity objects
     * @throws SQLException
     */
    public static List findAllByTargetId(long lForeignOid ) throws SQLException
        {
        return( findAll( "m_lTargetId = ?", new Long( lForeignOid ) ) );
        }

    /**
     * @param tzm TransactionManager
     * @param oOwner User -owner
     * @return list of entity objects
     * @throws SQLException
     */
    public static List findAllByOwner( TransactionManager tzm, User oOwner ) throws SQLException
        {
        // A null owner binds -1 instead of throwing, so the query looks for rows whose owner id is
        // -1.
        return( findAll( tzm, "m_lOwnerId = ?", new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid() ) } ) );
        }

    /**
     * @param oOwner User -owner
     * @return list of entity objects
     * @throws SQLException
     */
    public static List findAllByOwner( User oOwner ) throws SQLException
        {
        return( findAll( "m_lOwnerId = ?", new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid() ) } ) );
        }

    /**
     * @param tzm TransactionManager
     * @param oOwner Unit -owner
     * @return list of entity objects
     * @throws SQLException if errors happens
     */
    public static List findAllByOwner( TransactionManager tzm, Unit oOwner ) throws SQLException
        {
        return( findAll( tzm, "m_lOwnerId = ?", new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid() ) } ) );
        }

    /**
     * @param oOwner Unit -owner
     * @return list of entity objects
     * @throws SQLException if errors happens
     */
    public static List findAllByOwner( Unit oOwner ) throws SQLException
        {
        return( findAll( "m_lOwnerId = ?", new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid() ) } ) );
        }

    /**
     * @param tzm TransactionManager
     * @param oOwner Domain -Owner
     * @return list of entity objects
     * @throws SQLException if errors happens
     */
    public static List findAllByOwner( TransactionManager tzm, Domain oOwner ) throws SQLException
        {
        return( findAll( tzm, "m_lOwnerId = ?", new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid() ) } ) );
        }

    /**
     * @param oOwner Domain -Owner
     * @return list of entity objects
     * @throws SQLException if errors happens
     */
    public static List findAllByOwner( Domain oOwner ) throws SQLException
        {
        return( findAll( "m_lOwnerId = ?", new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid() ) } ) );
        }

     /**
      * @param tzm TransactionManager
      * @param oOwner DSViewServer -Owner
      * @return list of entity objects
      * @throws SQLException if errors happens
      */
    public static List findAllByOwner( TransactionManager tzm, DSViewServer oOwner ) throws SQLException
        {
        return( findAll( tzm, "m_lOwnerId = ?", new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid() ) } ) );
        }

     /**
      * @param oOwner DSViewServer -Owner
      * @return list of entity objects
      * @throws SQLException if errors happens
      */
    public static List findAllByOwner( DSViewServer oOwner ) throws SQLException
        {
        return( findAll( "m_lOwnerId = ?", new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid() ) } ) );
        }

     /**
      * @param tzm TransactionManager
      * @param oOwner NmmDefinition -Owner
      * @return list of entity objects
      * @throws SQLException if errors happens
      */
    public static List findAllByOwner( TransactionManager tzm, NmmDefinition oOwner ) throws SQLException
        {
        return( findAll( tzm, "m_lOwnerId = ?", new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid() ) } ) );
        }

     /**
      * @param oOwner NmmDefinition -Owner
      * @return list of entity objects
      * @throws SQLException if errors happens
      */
    public static List findAllByOwner( NmmDefinition oOwner ) throws SQLException
        {
        return( findAll( "m_lOwnerId = ?", new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid() ) } ) );
        }

     /**
      * @param tzm TransactionManager
      * @param oOwner UnitConnection -Owner
      * @return list of entity objects
      * @throws SQLException if errors happens
      */
    public static List findAllByOwner( TransactionManager tzm, UnitConnection oOwner ) throws SQLException
        {
        return( findAll( tzm, "m_lOwnerId = ?", new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid() ) } ) );
        }

     /**
      * @param oOwner UnitConnection -Owner
      * @return list of entity objects
      * @throws SQLException if errors happens
      */

    public static List findAllByOwner( UnitConnection oOwner ) throws SQLException
        {
        return( findAll( "m_lOwnerId = ?", new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid() ) } ) );
        }

     /**
      * @param tzm TransactionManager
      * @param oOwner User -Owner
      * @param szName name
      * @return list of entity objects
      * @throws SQLException if errors happens
      */
    public static List findAllByOwnerAndName( TransactionManager tzm, User oOwner, String szName ) throws SQLException
        {
        // Values are bound in placeholder order: owner id first, then name. A null owner again
        // becomes -1.
        return( findAll( tzm, "m_lOwnerId = ? AND m_szName = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                szName
                } ) );
        }

     /**
      * @param oOwner User -Owner
      * @param szName name
      * @return list of entity objects
      * @throws SQLException if errors happens
      */
    public static List findAllByOwnerAndName( User oOwner, String szName ) throws SQLException
        {
        return( findAll( "m_lOwnerId = ? AND m_szName = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                szName
                } ) );
        }

     /**
      * @param tzm TransactionManager
      * @param oOwner Unit -Owner
      * @param szName name
      * @return list of entity objects
      * @throws SQLException if errors happens
      */
    public static List findAllByOwnerAndName( TransactionManager tzm, Unit oOwner, String szName ) throws SQLException
        {
        return( findAll( tzm, "m_lOwnerId = ? AND m_szName = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                szName
                } ) );
        }

     /**
      * @param oOwner Unit -Owner
      * @param szName name
      * @return list of entity objects
      * @throws SQLException if errors happens
      */
    public static List findAllByOwnerAndName( Unit oOwner, String szName ) throws SQLException
        {
        return( findAll( "m_lOwnerId = ? AND m_szName = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                szName
                } ) );
        }

     /**
      * @param tzm TransactionManager
      * @param oOwner Domain -Owner
      * @param szName name
      * @return list of entity objects
      * @throws SQLException if errors happens
      */
    public static List findAllByOwnerAndName( TransactionManager tzm, Domain oOwner, String szName ) throws SQLException
        {
        return( findAll( tzm, "m_lOwnerId = ? AND m_szName = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                szName
                } ) );
        }

     /**
      * @param oOwner Domain -Owner
      * @param szName name
      * @return list of entity objects
      * @throws SQLException if errors happens
      */
    public static List findAllByOwnerAndName( Domain oOwner, String szName ) throws SQLException
        {
        return( findAll( "m_lOwnerId = ? AND m_szName = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                szName
                } ) );
        }

     /**
      * @param tzm TransactionManager
      * @param oOwner DSViewServer -Owner
      * @param szName name
      * @return list of entity objects
      * @throws SQLException if errors happens
      */
    public static List findAllByOwnerAndName( TransactionManager tzm, DSViewServer oOwner, String szName ) throws SQLException
        {
        return( findAll( tzm, "m_lOwnerId = ? AND m_szName = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                szName
                } ) );
        }

     /**
      * @param oOwner DSViewServer -Owner
      * @param szName name
      * @return list of entity objects
      * @throws SQLException if errors happens
      */
    public static List findAllByOwnerAndName( DSViewServer oOwner, String szName ) throws SQLException
        {
        return( findAll( "m_lOwnerId = ? AND m_szName = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                szName
                } ) );
        }

     /**
      * @param tzm TransactionManager
      * @param oOwner NmmDefinition -Owner
      * @param szName name
      * @return list of entity objects
      * @throws SQLException if errors happens
      */
    public static List findAllByOwnerAndName( TransactionManager tzm, NmmDefinition oOwner, String szName ) throws SQLException
        {
        return( findAll( tzm, "m_lOwnerId = ? AND m_szName = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                szName
                } ) );
        }

     /**
      * @param oOwner NmmDefinition -Owner
      * @param szName name
      * @return list of entity objects
      * @throws SQLException if errors happens
      */
    public static List findAllByOwnerAndName( NmmDefinition oOwner, String szName ) throws SQLException
        {
        return( findAll( "m_lOwnerId = ? AND m_szName = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                szName
                } ) );
        }

     /**
      * @param tzm TransactionManager
      * @param oOwner UnitConnection -Owner
      * @param szName name
      * @return list of entity objects
      * @throws SQLException if errors happens
      */
    public static List findAllByOwnerAndName( TransactionManager tzm, UnitConnection oOwner, String szName ) throws SQLException
        {
        return( findAll( tzm, "m_lOwnerId = ? AND m_szName = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                szName
                } ) );
        }

     /**
      * @param oOwner UnitConnection -Owner
      * @param szName name
      * @return list of entity objects
      * @throws SQLException if errors happens
      */
    public static List findAllByOwnerAndName( UnitConnection oOwner, String szName ) throws SQLException
        {
        return( findAll( "m_lOwnerId = ? AND m_szName = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                szName
                } ) );
        }

    /**
     * @param tzm TransactionManager
     * @param oOwner User -Owner
     * @param oTarget User -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */
    public static List findAllByOwnerAndTarget( TransactionManager tzm, User oOwner, User oTarget ) throws SQLException
        {
        // A null owner and a null target each become -1 on their own, so the other condition still
        // has to match.
        return( findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                new Long( oTarget == null ? -1 : oTarget.getOid() )
                } ) );
        }

    /**
     * @param oOwner User -Owner
     * @param oTarget User -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */
    public static List findAllByOwnerAndTarget( User oOwner, User oTarget ) throws SQLException
        {
        return( findAll( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                new Long( oTarget == null ? -1 : oTarget.getOid() )
                } ) );
        }

    /**
     * @param tzm TransactionManager
     * @param oOwner User -Owner
     * @param oTarget Unit -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */
    public static List findAllByOwnerAndTarget( TransactionManager tzm, User oOwner, Unit oTarget ) throws SQLException
        {
        return( findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                new Long( oTarget == null ? -1 : oTarget.getOid() )
                } ) );
        }

    /**
     * @param oOwner User -Owner
     * @param oTarget Unit -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */
    public static List findAllByOwnerAndTarget( User oOwner, Unit oTarget ) throws SQLException
        {
        return( findAll( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                new Long( oTarget == null ? -1 : oTarget.getOid() )
                } ) );
        }

    /**
     * @param tzm TransactionManager
     * @param oOwner User -Owner
     * @param oTarget Domain -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */
    public static List findAllByOwnerAndTarget( TransactionManager tzm, User oOwner, Domain oTarget ) throws SQLException
        {
        return( findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                new Long( oTarget == null ? -1 : oTarget.getOid() )
                } ) );
        }

    /**
     * @param oOwner User -Owner
     * @param oTarget Domain -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */
    public static List findAllByOwnerAndTarget( User oOwner, Domain oTarget ) throws SQLException
        {
        return( findAll( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                new Long( oTarget == null ? -1 : oTarget.getOid() )
                } ) );
        }

    /**
     * @param tzm TransactionManager
     * @param oOwner User -Owner
     * @param oTarget DSViewServer -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */
    public static List findAllByOwnerAndTarget( TransactionManager tzm, User oOwner, DSViewServer oTarget ) throws SQLException
        {
        return( findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                new Long( oTarget == null ? -1 : oTarget.getOid() )
                } ) );
        }

    /**
     * @param oOwner User -Owner
     * @param oTarget DSViewServer -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */
    public static List findAllByOwnerAndTarget( User oOwner, DSViewServer oTarget ) throws SQLException
        {
        return( findAll( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                new Long( oTarget == null ? -1 : oTarget.getOid() )
                } ) );
        }

    /**
     * @param tzm TransactionManager
     * @param oOwner User -Owner
     * @param oTarget Service -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */
    public static List findAllByOwnerAndTarget( TransactionManager tzm, User oOwner, Service oTarget ) throws SQLException
        {
        return( findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                new Long( oTarget == null ? -1 : oTarget.getOid() )
                } ) );
        }

    /**
     * @param oOwner User -Owner
     * @param oTarget Service -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */
    public static List findAllByOwnerAndTarget( User oOwner, Service oTarget ) throws SQLException
        {
        return( findAll( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                new Long( oTarget == null ? -1 : oTarget.getOid() )
                } ) );
        }

    /**
     * @param tzm TransactionManager
     * @param oOwner User -Owner
     * @param oTarget NmmDefinition -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */
    public static List findAllByOwnerAndTarget( TransactionManager tzm, User oOwner, NmmDefinition oTarget ) throws SQLException
        {
        return( findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                new Long( oTarget == null ? -1 : oTarget.getOid() )
                } ) );
        }

    /**
     * @param oOwner User -Owner
     * @param oTarget NmmDefinition -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */
    public static List findAllByOwnerAndTarget( User oOwner, NmmDefinition oTarget ) throws SQLException
        {
        return( findAll( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                new Long( oTarget == null ? -1 : oTarget.getOid() )
                } ) );
        }

    /**
     * @param tzm TransactionManager
     * @param oOwner User -Owner
     * @param oTarget UnitConnection -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */
    public static List findAllByOwnerAndTarget( TransactionManager tzm, User oOwner, UnitConnection oTarget ) throws SQLException
        {
        return( findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                new Long( oTarget == null ? -1 : oTarget.getOid() )
                } ) );
        }

    /**
     * @param oOwner User -Owner
     * @param oTarget UnitConnection -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */
    public static List findAllByOwnerAndTarget( User oOwner, UnitConnection oTarget ) throws SQLException
        {
        return( findAll( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                new Long( oTarget == null ? -1 : oTarget.getOid() )
                } ) );
        }

    /**
     * @param tzm TransactionManager
     * @param oOwner Unit -Owner
     * @param oTarget User -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */
    public static List findAllByOwnerAndTarget( TransactionManager tzm, Unit oOwner, User oTarget ) throws SQLException
        {
        return( findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                new Long( oTarget == null ? -1 : oTarget.getOid() )
                } ) );
        }

    /**
     * @param oOwner Unit -Owner
     * @param oTarget User -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */
    public static List findAllByOwnerAndTarget( Unit oOwner, User oTarget ) throws SQLException
        {
        return( findAll( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                new Long( oTarget == null ? -1 : oTarget.getOid() )
                } ) );
        }

    /**
     * @param tzm TransactionManager
     * @param oOwner Unit -Owner
     * @param oTarget Unit -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */
    public static List findAllByOwnerAndTarget( TransactionManager tzm, Unit oOwner, Unit oTarget ) throws SQLException
        {
        return( findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                new Long( oTarget == null ? -1 : oTarget.getOid() )
                } ) );
        }

    /**
     * @param oOwner Unit -Owner
     * @param oTarget Unit -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */
    public static List findAllByOwnerAndTarget( Unit oOwner, Unit oTarget ) throws SQLException
        {
        return( findAll( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                new Long( oTarget == null ? -1 : oTarget.getOid() )
                } ) );
        }

    /**
     * @param tzm TransactionManager
     * @param oOwner Unit -Owner
     * @param oTarget Domain -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */
    public static List findAllByOwnerAndTarget( TransactionManager tzm, Unit oOwner, Domain oTarget ) throws SQLException
        {
        return( findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                new Long( oTarget == null ? -1 : oTarget.getOid() )
                } ) );
        }

    /**
     * @param oOwner Unit -Owner
     * @param oTarget Domain -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */
    public static List findAllByOwnerAndTarget( Unit oOwner, Domain oTarget ) throws SQLException
        {
        return( findAll( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                new Long( oTarget == null ? -1 : oTarget.getOid() )
                } ) );
        }

    /**
     * @param tzm TransactionManager
     * @param oOwner Unit -Owner
     * @param oTarget DSViewServer -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */
    public static List findAllByOwnerAndTarget( TransactionManager tzm, Unit oOwner, DSViewServer oTarget ) throws SQLException
        {
        return( findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                new Long( oTarget == null ? -1 : oTarget.getOid() )
                } ) );
        }

    /**
     * @param oOwner Unit -Owner
     * @param oTarget DSViewServer -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */
    public static List findAllByOwnerAndTarget( Unit oOwner, DSViewServer oTarget ) throws SQLException
        {
        return( findAll( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long( oOwner == null ? -1 : oOwner.getOid() ),
                new Long( oTarget == null ? -1 : oTarget.getOid() )
                } ) );
        }

    /**
     * Returns the rows whose owner is oOwner and whose target is oTarget, read through the given
     * TransactionManager. All overloads build the same clause and differ only in their declared
     * parameter types. The overload is therefore chosen at compile time from the declared types,
     * not from the runtime class. A literal null argument is ambiguous among them and will not
     * compile unless it is cast to the intended type.
     */
    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final Unit oOwner,
            final Service oTarget) throws SQLException {
        // The placeholders are bound by position, so the owner id must stay first and the target
        // id second, or the query silently swaps the roles. A null owner or target is not
        // rejected: its id is bound as -1 instead. For example, an owner with oid 12 and a null
        // target bind {12, -1}. Nothing in the clause checks the kind of the owner or target, so
        // the oid alone identifies them.
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    /**
     * Same query as the overload above, but findAll is called without a TransactionManager.
     */
    public static List findAllByOwnerAndTarget(final Unit oOwner,
            final Service oTarget) throws SQLException {
        // The -1 substitution and the owner-then-target order must stay in step with the tzm
        // overload. Otherwise the two variants return different rows for the same arguments.
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final Unit oOwner,
            final NmmDefinition oTarget) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final Unit oOwner,
            final NmmDefinition oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final Unit oOwner,
            final UnitConnection oTarget) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final Unit oOwner,
            final UnitConnection oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    /**
     * Domain owners follow the same pattern. The clause is identical, a null argument becomes -1,
     * and the owner id is bound before the target id.
     */
    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final Domain oOwner,
            final User oTarget) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final Domain oOwner,
            final User oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final Domain oOwner,
            final Unit oTarget) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final Domain oOwner,
            final Unit oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    /**
     * With both parameters declared Domain, the compiler cannot catch swapped arguments. The first
     * one always fills m_lOwnerId.
     */
    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final Domain oOwner,
            final Domain oTarget) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final Domain oOwner,
            final Domain oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final Domain oOwner,
            final DSViewServer oTarget) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final Domain oOwner,
            final DSViewServer oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final Domain oOwner,
            final Service oTarget) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final Domain oOwner,
            final Service oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final Domain oOwner,
            final NmmDefinition oTarget) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final Domain oOwner,
            final NmmDefinition oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final Domain oOwner,
            final UnitConnection oTarget) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final Domain oOwner,
            final UnitConnection oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    /**
     * DSViewServer owners use the same clause, the same null-to--1 rule and the same binding order
     * as above.
     */
    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final DSViewServer oOwner,
            final User oTarget) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final DSViewServer oOwner,
            final User oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final DSViewServer oOwner,
            final Unit oTarget) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final DSViewServer oOwner,
            final Unit oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final DSViewServer oOwner,
            final Domain oTarget) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final DSViewServer oOwner,
            final Domain oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    /**
     * Both parameters are DSViewServer, so argument order alone decides which one is matched as
     * the owner.
     */
    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final DSViewServer oOwner,
            final DSViewServer oTarget) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final DSViewServer oOwner,
            final DSViewServer oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final DSViewServer oOwner,
            final Service oTarget) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final DSViewServer oOwner,
            final Service oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final DSViewServer oOwner,
            final NmmDefinition oTarget) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final DSViewServer oOwner,
            final NmmDefinition oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final DSViewServer oOwner,
            final UnitConnection oTarget) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final DSViewServer oOwner,
            final UnitConnection oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    /**
     * NmmDefinition owners use the same clause, the same null-to--1 rule and the same binding
     * order as above.
     */
    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final NmmDefinition oOwner,
            final User oTarget) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final NmmDefinition oOwner,
            final User oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final NmmDefinition oOwner,
            final Unit oTarget) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final NmmDefinition oOwner,
            final Unit oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final NmmDefinition oOwner,
            final Domain oTarget) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final NmmDefinition oOwner,
            final Domain oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final NmmDefinition oOwner,
            final DSViewServer oTarget) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final NmmDefinition oOwner,
            final DSViewServer oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final NmmDefinition oOwner,
            final Service oTarget) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final NmmDefinition oOwner,
            final Service oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    /**
     * Both parameters are NmmDefinition, so argument order alone decides which one is matched as
     * the owner.
     */
    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final NmmDefinition oOwner,
            final NmmDefinition oTarget) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final NmmDefinition oOwner,
            final NmmDefinition oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final NmmDefinition oOwner,
            final UnitConnection oTarget) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final NmmDefinition oOwner,
            final UnitConnection oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    /**
     * UnitConnection owners use the same clause, the same null-to--1 rule and the same binding
     * order as above.
     */
    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final UnitConnection oOwner,
            final User oTarget) throws SQLException {
        // Only the ids reach the query, so a UnitConnection and a User with equal oids are
        // indistinguishable here. The declared types keep callers from mixing up which side is
        // which.
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final UnitConnection oOwner,
            final User oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final UnitConnection oOwner,
            final Unit oTarget) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final UnitConnection oOwner,
            final Unit oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final UnitConnection oOwner,
            final Domain oTarget) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final UnitConnection oOwner,
            final Domain oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final UnitConnection oOwner,
            final DSViewServer oTarget) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final UnitConnection oOwner,
            final DSViewServer oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final UnitConnection oOwner,
            final Service oTarget) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final UnitConnection oOwner,
            final Service oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final UnitConnection oOwner,
            final NmmDefinition oTarget) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                    new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(final UnitConnection oOwner,
            final NmmDefinition oTarget) throws SQLException {
        return findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
                        new Long(oTarget == null ? -1 : oTarget.getOid())});
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTarget( UnitConnection oOwner,  UnitConnection oTarget)
        throws SQLException
    {
        // The values are bound by position, so the array must follow the order of the ? markers:
        // owner id first, target id second. A null owner or target is bound as -1 rather than SQL
        // NULL, so it matches only rows whose id column holds -1. For example, (null, a connection
        // whose getOid() is 42) binds {-1, 42}. No m_szGroups condition applies here, so rows with
        // any groups value are returned. Because this method is static, the findAll it calls is
        // fixed at compile time, whatever subclass name the caller writes before it.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid())
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param tzm Transaction manager
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner,
        UnitConnection oTarget) throws SQLException
    {
        // Same filter, argument order and null-to-minus-one rule as the overload without tzm. The
        // only difference is that tzm is handed to findAll.
        return findAll(tzm,
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid())
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups( User oOwner,  User oTarget, String szGroups) throws SQLException
    {
        // Three positional parameters are bound in order: owner id, target id, then szGroups.
        // Unlike owner and target, szGroups is not replaced when null; it is passed through as is.
        // Example: owner oid 7, target oid 12 and groups "g1" bind {7, 12, "g1"}. Since only oids
        // are compared, a User and a Unit with the same oid select the same rows. With this many
        // overloads differing only in parameter types, a literal null owner or target needs a cast
        // so the compiler can pick one.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param tzm Transaction manager
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner,
         User oTarget, String szGroups) throws SQLException
    {
        // Same as the User/User overload, with tzm forwarded to findAll. The bound array is
        // identical, so a change to the filter has to be made in both.
        return findAll(tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups( User oOwner,  Unit oTarget, String szGroups) throws SQLException
    {
        // User owner, Unit target. Only their oids are compared, and a null Unit binds -1 in the
        // second slot.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param tzm Transaction manager
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner,
         Unit oTarget, String szGroups) throws SQLException
    {
        // The tzm variant of the User/Unit lookup. Its filter string and argument order match that
        // overload exactly.
        return findAll(tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups( User oOwner,  Domain oTarget, String szGroups) throws SQLException
    {
        // User owner, Domain target. Owner oid 3, target oid 9 and groups g bind {3, 9, g}, and a
        // row must match all three.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param tzm Transaction manager
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner,
         Domain oTarget, String szGroups) throws SQLException
    {
        // The tzm variant of the User/Domain lookup. tzm goes to findAll and the bound values are
        // unchanged.
        return findAll(tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups( User oOwner,  DSViewServer oTarget, String szGroups) throws SQLException
    {
        // User owner, DSViewServer target. A null server binds -1 rather than dropping the target
        // condition.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param tzm Transaction manager
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner,
         DSViewServer oTarget, String szGroups) throws SQLException
    {
        // The tzm variant of the User/DSViewServer lookup. Keep its filter in step with the
        // overload above.
        return findAll(tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups( User oOwner,  Service oTarget, String szGroups) throws SQLException
    {
        // User owner, Service target. A null owner binds -1 for m_lOwnerId, so all three
        // conditions still apply.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param tzm Transaction manager
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner,
         Service oTarget, String szGroups) throws SQLException
    {
        // The tzm variant of the User/Service lookup, with the same three parameters in the same
        // order.
        return findAll(tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups( User oOwner,  NmmDefinition oTarget, String szGroups) throws SQLException
    {
        // User owner, NmmDefinition target. Only the target's oid reaches the query, never its
        // type.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param tzm Transaction manager
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner,
         NmmDefinition oTarget, String szGroups) throws SQLException
    {
        // The tzm variant of the User/NmmDefinition lookup, identical apart from passing tzm.
        return findAll(tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups( User oOwner,  UnitConnection oTarget, String szGroups) throws SQLException
    {
        // This overload adds the groups condition. The two-argument findAllByOwnerAndTarget omits
        // m_szGroups and can therefore return more rows for the same pair.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param tzm Transaction manager
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner,
         UnitConnection oTarget, String szGroups) throws SQLException
    {
        // The tzm variant of the User/UnitConnection lookup. The groups value stays the third
        // bound parameter.
        return findAll(tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups( Unit oOwner,  User oTarget, String szGroups) throws SQLException
    {
        // Owner and target are reversed relative to the User/Unit overload. Swapping the arguments
        // selects that other overload and binds the unit's oid to m_lTargetId instead.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param tzm Transaction manager
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner,
         User oTarget, String szGroups) throws SQLException
    {
        // The tzm variant of the Unit/User lookup. The owner id is still bound first.
        return findAll(tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups( Unit oOwner,  Unit oTarget, String szGroups) throws SQLException
    {
        // Passing the same unit as owner and target binds its oid to both slots, for example {5,
        // 5, g}.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param tzm Transaction manager
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner,
         Unit oTarget, String szGroups) throws SQLException
    {
        // The tzm variant of the Unit/Unit lookup. It binds the same three values in the same
        // order.
        return findAll(tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups( Unit oOwner,  Domain oTarget, String szGroups) throws SQLException
    {
        // Unit owner, Domain target. A null for either argument binds -1 in that position.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param tzm Transaction manager
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner,
         Domain oTarget, String szGroups) throws SQLException
    {
        // The tzm variant of the Unit/Domain lookup. Only tzm is added to the findAll call.
        return findAll(tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups( Unit oOwner,  DSViewServer oTarget, String szGroups) throws SQLException
    {
        // Unit owner, DSViewServer target. The filter text is the same as in every other groups
        // overload.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param tzm Transaction manager
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner,
         DSViewServer oTarget, String szGroups) throws SQLException
    {
        // The tzm variant of the Unit/DSViewServer lookup.
        return findAll(tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups( Unit oOwner,  Service oTarget, String szGroups) throws SQLException
    {
        // Unit owner, Service target. szGroups is compared as given, with no trimming or case
        // change in this method.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param tzm Transaction manager
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner,
         Service oTarget, String szGroups) throws SQLException
    {
        // The tzm variant of the Unit/Service lookup. Arguments are bound as owner, target,
        // groups.
        return findAll(tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups( Unit oOwner,  NmmDefinition oTarget, String szGroups) throws SQLException
    {
        // Only null becomes -1. A target whose oid is 0 is bound as 0 and matches rows holding 0.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param tzm Transaction manager
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner,
         NmmDefinition oTarget, String szGroups) throws SQLException
    {
        // The tzm variant of the Unit/NmmDefinition lookup.
        return findAll(tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups( Unit oOwner,  UnitConnection oTarget, String szGroups) throws SQLException
    {
        // Unit owner, UnitConnection target. The list from findAll is returned unchanged.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param tzm Transaction manager
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner,
         UnitConnection oTarget, String szGroups) throws SQLException
    {
        // The tzm variant of the Unit/UnitConnection lookup.
        return findAll(tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups( Domain oOwner,  User oTarget, String szGroups) throws SQLException
    {
        // Domain owner, User target. Domain oid 100, user oid 8 and groups g bind {100, 8, g}.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param tzm Transaction manager
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, Domain oOwner,
         User oTarget, String szGroups) throws SQLException
    {
        // The tzm variant of the Domain/User lookup. The array is built the same way.
        return findAll(tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups( Domain oOwner,  Unit oTarget, String szGroups) throws SQLException
    {
        // A Domain and a User sharing an oid select the same rows as owner, because the owner's
        // type is not in the query.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param tzm Transaction manager
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, Domain oOwner,
         Unit oTarget, String szGroups) throws SQLException
    {
        // The tzm variant of the Domain/Unit lookup.
        return findAll(tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups( Domain oOwner,  Domain oTarget, String szGroups) throws SQLException
    {
        // Two null arguments bind {-1, -1, szGroups}, so all three conditions still apply.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param tzm Transaction manager
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, Domain oOwner,
         Domain oTarget, String szGroups) throws SQLException
    {
        // The tzm variant of the Domain/Domain lookup.
        return findAll(tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups( Domain oOwner,  DSViewServer oTarget, String szGroups) throws SQLException
    {
        // Domain owner, DSViewServer target. A null target binds -1 in the second slot.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param tzm Transaction manager
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, Domain oOwner,
         DSViewServer oTarget, String szGroups) throws SQLException
    {
        // The tzm variant of the Domain/DSViewServer lookup.
        return findAll(tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups( Domain oOwner,  Service oTarget, String szGroups) throws SQLException
    {
        // Domain owner, Service target. Only the two oids and szGroups are compared.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param tzm Transaction manager
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, Domain oOwner,
         Service oTarget, String szGroups) throws SQLException
    {
        // The tzm variant of the Domain/Service lookup.
        return findAll(tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups( Domain oOwner,  NmmDefinition oTarget, String szGroups) throws SQLException
    {
        // Domain owner, NmmDefinition target. Owner oid first, then target oid, then groups.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param tzm Transaction manager
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, Domain oOwner,
         NmmDefinition oTarget, String szGroups) throws SQLException
    {
        // The tzm variant of the Domain/NmmDefinition lookup.
        return findAll(tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups( Domain oOwner,  UnitConnection oTarget, String szGroups) throws SQLException
    {
        // Domain owner, UnitConnection target. Unlike findAllByOwnerAndTarget, this also filters
        // on m_szGroups.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param tzm Transaction manager
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, Domain oOwner,
         UnitConnection oTarget, String szGroups) throws SQLException
    {
        // The tzm variant of the Domain/UnitConnection lookup.
        return findAll(tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups( DSViewServer oOwner,  User oTarget, String szGroups) throws SQLException
    {
        // DSViewServer owner, User target. The server's oid is bound first and the user's second.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param tzm Transaction manager
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, DSViewServer oOwner,
         User oTarget, String szGroups) throws SQLException
    {
        // The tzm variant of the DSViewServer/User lookup.
        return findAll(tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups( DSViewServer oOwner,  Unit oTarget, String szGroups) throws SQLException
    {
        // DSViewServer owner, Unit target. A null owner binds -1 for m_lOwnerId.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param tzm Transaction manager
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, DSViewServer oOwner,
         Unit oTarget, String szGroups) throws SQLException
    {
        // The tzm variant of the DSViewServer/Unit lookup.
        return findAll(tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups( DSViewServer oOwner,  Domain oTarget, String szGroups) throws SQLException
    {
        // DSViewServer owner, Domain target. Server oid 2, domain oid 30 and groups g bind {2, 30,
        // g}.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param tzm Transaction manager
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, DSViewServer oOwner,
         Domain oTarget, String szGroups) throws SQLException
    {
        // The tzm variant of the DSViewServer/Domain lookup.
        return findAll(tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups( DSViewServer oOwner,  DSViewServer oTarget, String szGroups) throws SQLException
    {
        // DSViewServer as both owner and target. Passing one server twice binds its oid to both id
        // slots.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * Gets all persisted objects of same type filtered by owner and target.
     *
     * @param tzm Transaction manager
     * @param oOwner Owner related to the target
     * @param oTarget Target related to the owner
     * @param szGroups Owner and target groups
     * @return List containing instances found
     * @throws SQLException
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, DSViewServer oOwner,
         DSViewServer oTarget, String szGroups) throws SQLException
    {
        // The tzm variant of the DSViewServer/DSViewServer lookup, with the same three bound
        // values.
        return findAll(tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
            new Object[] {
                new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()),
                szGroups
            }
        );
    }

    /**
     * The owner and target types pick the overload but never reach the query. Only their oids are
     * compared, so a DSViewServer and an NmmDefinition with the same oid match the same rows here.
     * A row is returned only when owner id, target id and groups all match.
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, DSViewServer oOwner, Service oTarget, String szGroups) throws SQLException {
        // A null owner or target is not rejected. It becomes -1L and matches only rows whose id
        // column holds -1. For example, owner oid 42 with a null target binds {42, -1, szGroups}.
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    /**
     * This is the same lookup without a TransactionManager. It calls the two-argument findAll,
     * while the tzm overloads pass tzm on. The filter and -1L rule are identical, so a change to
     * one variant must be made to its partner as well.
     */
    public static List findAllByOwnerAndTargetAndGroups(DSViewServer oOwner, Service oTarget, String szGroups)  throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    /**
     * DSViewServer owners can be searched against Service, NmmDefinition and UnitConnection
     * targets. Any other target type has no overload in this class and will not compile.
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, DSViewServer oOwner, NmmDefinition oTarget, String szGroups)  throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(DSViewServer oOwner, NmmDefinition oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(DSViewServer oOwner, UnitConnection oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    /**
     * NmmDefinition owners can be searched against User, Unit, Domain, DSViewServer, Service,
     * NmmDefinition and UnitConnection targets. Each target type has a tzm variant and a plain
     * variant.
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, NmmDefinition oOwner, User oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(NmmDefinition oOwner, User oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, NmmDefinition oOwner, Unit oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(NmmDefinition oOwner, Unit oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, NmmDefinition oOwner, Domain oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(NmmDefinition oOwner, Domain oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, NmmDefinition oOwner, DSViewServer oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(NmmDefinition oOwner, DSViewServer oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, NmmDefinition oOwner, Service oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(NmmDefinition oOwner, Service oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    /**
     * Owner and target may be the same type. They are still separate columns, so passing the same
     * object twice matches only rows whose owner id and target id are both that oid.
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, NmmDefinition oOwner, NmmDefinition oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(NmmDefinition oOwner, NmmDefinition oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, NmmDefinition oOwner, UnitConnection oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(NmmDefinition oOwner, UnitConnection oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    /**
     * UnitConnection owners cover the same seven target types as NmmDefinition owners. The query
     * text is shared with every other groups overload.
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, User oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(UnitConnection oOwner, User oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, Unit oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(UnitConnection oOwner, Unit oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, Domain oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(UnitConnection oOwner, Domain oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, DSViewServer oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(UnitConnection oOwner, DSViewServer oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, Service oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(UnitConnection oOwner, Service oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, NmmDefinition oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(UnitConnection oOwner, NmmDefinition oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, UnitConnection oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(UnitConnection oOwner, UnitConnection oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    /**
     * The name lookups use the same owner and target rule, but filter on m_szName instead of
     * m_szGroups. szName must match the stored name exactly, and a null szName is bound as it is.
     */
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, User oTarget, String szName) throws SQLException {
        // As with groups, a null owner or target becomes -1L. For example, a null owner with
        // target oid 7 and name "x" binds {-1, 7, "x"}.
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    /**
     * This variant has no TransactionManager. It differs from the overload above only in the
     * findAll it calls.
     */
    public static List findAllByOwnerAndTargetAndName(User oOwner, User oTarget, String szName) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Unit oTarget, String szName) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(User oOwner, Unit oTarget, String szName) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Domain oTarget, String szName) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(User oOwner, Domain oTarget, String szName) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, DSViewServer oTarget, String szName) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(User oOwner, DSViewServer oTarget, String szName) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Service oTarget, String szName) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(User oOwner, Service oTarget, String szName) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, NmmDefinition oTarget, String szName) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(User oOwner, NmmDefinition oTarget, String szName) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, UnitConnection oTarget, String szName) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(User oOwner, UnitConnection oTarget, String szName) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    /**
     * Unit owners can be searched by name only against User and Unit targets. User owners cover
     * seven target types.
     */
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, User oTarget, String szName) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(Unit oOwner, User oTarget, String szName) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    /**
     * Which overload runs is fixed at compile time by the declared argument types. A variable
     * typed as a supertype will not reach these methods, even when its runtime class is Unit.
     */
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, Unit oTarget, String szName) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(Unit oOwner, Unit oTarget, String szName) throws SQLException {
        // Every finder returns the raw List from findAll without changing it. Callers cast the
        // elements themselves, and a SQLException from findAll passes straight out.
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    // Base entity for property rows. No inheritance strategy is declared beside the discriminator
    // column, so JPA's single-table default applies: every subclass is stored in propertyTable and
    // is told apart by the string in entitytype. Each finder below matches owner id, target id and
    // name together, and a row is returned only when all three match.
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, Domain oTarget, String szName)
            throws SQLException
    {
        // A null owner or target is not a wildcard. It is bound as -1, so the query then matches
        // only rows whose stored id equals -1, not rows with any id. Callers cannot use null to
        // mean "any owner" or "any target".
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // Every finder comes in two forms. One hands tzm to findAll, so the lookup runs through the
    // caller's transaction manager. The other calls findAll without one. Apart from that argument,
    // the pair builds the same filter and the same values.
    public static List findAllByOwnerAndTargetAndName(Unit oOwner, Domain oTarget, String szName)
            throws SQLException
    {
        // The parameters are positional. The array order owner, target, name must stay aligned
        // with the three placeholders in the filter. Both ids are Long, so swapping them still
        // binds without error and silently matches the reverse pairing.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // The declared classes of owner and target only select the overload. The filter uses getOid()
    // alone and the same two columns for every class, so two calls whose arguments have equal oids
    // run the identical query whatever their types.
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, DSViewServer oTarget, String szName)
            throws SQLException
    {
        // For example, an owner with oid 7, a null target and the name "port" bind [7L, -1L,
        // "port"]. The first finder given a null owner, a target with oid 7 and the same name
        // binds [-1L, 7L, "port"] instead.
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // szName is bound exactly as passed. Unlike the two objects, it gets no null substitution, and
    // no trimming or case change is applied here.
    public static List findAllByOwnerAndTargetAndName(Unit oOwner, DSViewServer oTarget, String szName)
            throws SQLException
    {
        // The oid, or -1, is wrapped in a Long, so the bound value is a Long whichever branch of
        // the conditional runs. The comparison therefore sees the same boxed type for real ids and
        // for the null marker.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // Any SQLException from findAll reaches the caller unchanged. Nothing here catches it,
    // retries, or falls back to an empty list.
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, Service oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // The result is the raw List from findAll. The element class is not fixed by this signature,
    // so callers cast each entry themselves.
    public static List findAllByOwnerAndTargetAndName(Unit oOwner, Service oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // An NmmDefinition target is bound by oid alone, just as the other target classes are.
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, NmmDefinition oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(Unit oOwner, NmmDefinition oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // A UnitConnection target is matched by oid in m_lTargetId like every other target class. No
    // join or check on the connection's own fields is made.
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, UnitConnection oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(Unit oOwner, UnitConnection oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // From here on the owner is a Domain. Its oid goes into the same owner column used for a Unit
    // owner, so a Unit and a Domain with equal oids select the same owner rows.
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, User oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(Domain oOwner, User oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, Unit oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(Domain oOwner, Unit oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // Owner and target have the same class here, so the same Domain may be passed on both sides.
    // Both ids then carry one oid, and the query returns the rows that point from that domain to
    // itself.
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, Domain oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(Domain oOwner, Domain oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, DSViewServer oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(Domain oOwner, DSViewServer oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, Service oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(Domain oOwner, Service oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // These Domain-owner overloads and the Unit-owner ones build identical argument arrays for
    // equal oids. Only the compile-time choice of method differs.
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, NmmDefinition oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(Domain oOwner, NmmDefinition oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, UnitConnection oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(Domain oOwner, UnitConnection oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // Here the owner is a DSViewServer. The rules are the same: null becomes -1, oid alone is
    // compared, and owner, target and name are bound in that order.
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, User oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(DSViewServer oOwner, User oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, Unit oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(DSViewServer oOwner, Unit oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, Domain oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(DSViewServer oOwner, Domain oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // With one server passed as both owner and target, both placeholders receive its oid. Passing
    // null for both binds [-1L, -1L, name], which matches only rows whose two ids are both stored
    // as -1.
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, DSViewServer oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(DSViewServer oOwner, DSViewServer oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, Service oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(DSViewServer oOwner, Service oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, NmmDefinition oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(DSViewServer oOwner, NmmDefinition oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(DSViewServer oOwner, UnitConnection oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // Here the owner is an NmmDefinition. Null handling and positional binding do not change with
    // the owner's class.
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner, User oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(NmmDefinition oOwner, User oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner, Unit oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(NmmDefinition oOwner, Unit oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner, Domain oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(NmmDefinition oOwner, Domain oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner, DSViewServer oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(NmmDefinition oOwner, DSViewServer oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner, Service oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(NmmDefinition oOwner, Service oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // Both sides take an NmmDefinition. The same value may be passed twice, and the rule from the
    // other same-class pairs holds: equal oids on both sides select rows linking the object to
    // itself.
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner, NmmDefinition oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(NmmDefinition oOwner, NmmDefinition oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner, UnitConnection oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(NmmDefinition oOwner, UnitConnection oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // Here the owner is a UnitConnection and the target a User. The same oid-or--1 values are
    // bound, and the result still depends only on the two ids and the name.
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, User oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // A null owner or target becomes -1L, so a null argument matches rows with that id instead of
    // raising an error.
    public static List findAllByOwnerAndTargetAndName( UnitConnection oOwner, User oTarget, String szName )
    throws SQLException
    {
        return findAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ), szName } );
    }

    public static List findAllByOwnerAndTargetAndName( UnitConnection oOwner, Unit oTarget, String szName )
    throws SQLException
    {
        return findAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ), szName } );
    }

    public static List findAllByOwnerAndTargetAndName( TransactionManager tzm, UnitConnection oOwner, Unit oTarget, String szName )
    throws SQLException
    {
        return findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ), szName } );
    }

    public static List findAllByOwnerAndTargetAndName( UnitConnection oOwner, Domain oTarget, String szName )
    throws SQLException
    {
        return findAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ), szName } );
    }

    public static List findAllByOwnerAndTargetAndName( TransactionManager tzm, UnitConnection oOwner, Domain oTarget, String szName )
    throws SQLException
    {
        return findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ), szName } );
    }

    public static List findAllByOwnerAndTargetAndName( UnitConnection oOwner, DSViewServer oTarget, String szName )
    throws SQLException
    {
        return findAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ), szName } );
    }

    public static List findAllByOwnerAndTargetAndName( TransactionManager tzm, UnitConnection oOwner, DSViewServer oTarget, String szName )
    throws SQLException
    {
        return findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ), szName } );
    }

    public static List findAllByOwnerAndTargetAndName( UnitConnection oOwner, Service oTarget, String szName )
    throws SQLException
    {
        return findAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ), szName } );
    }

    public static List findAllByOwnerAndTargetAndName( TransactionManager tzm, UnitConnection oOwner, Service oTarget, String szName )
    throws SQLException
    {
        return findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ), szName } );
    }

    public static List findAllByOwnerAndTargetAndName( UnitConnection oOwner, NmmDefinition oTarget, String szName )
    throws SQLException
    {
        return findAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ), szName } );
    }

    public static List findAllByOwnerAndTargetAndName( TransactionManager tzm, UnitConnection oOwner, NmmDefinition oTarget, String szName )
    throws SQLException
    {
        return findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ), szName } );
    }

    public static List findAllByOwnerAndTargetAndName( UnitConnection oOwner, UnitConnection oTarget, String szName )
    throws SQLException
    {
        return findAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ), szName } );
    }

    public static List findAllByOwnerAndTargetAndName( TransactionManager tzm, UnitConnection oOwner, UnitConnection oTarget, String szName )
    throws SQLException
    {
        return findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ), szName } );
    }

    // Same null-to--1L rule as above, matching on target only.
    public static List findAllByTarget( TransactionManager tzm, User oTarget )
    throws SQLException
    {
        return findAll( tzm, "m_lTargetId = ?", new Object[]{ new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }

    public static List findAllByTarget( User oTarget )
    throws SQLException
    {
        return findAll( "m_lTargetId = ?", new Object[]{ new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }

    public static List findAllByTarget( TransactionManager tzm, Unit oTarget )
    throws SQLException
    {
        return findAll( tzm, "m_lTargetId = ?", new Object[]{ new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }

    public static List findAllByTarget( Unit oTarget )
    throws SQLException
    {
        return findAll( "m_lTargetId = ?", new Object[]{ new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }

    public static List findAllByTarget( TransactionManager tzm, Domain oTarget )
    throws SQLException
    {
        return findAll( tzm, "m_lTargetId = ?", new Object[]{ new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }

    public static List findAllByTarget( Domain oTarget )
    throws SQLException
    {
        return findAll( "m_lTargetId = ?", new Object[]{ new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }

    public static List findAllByTarget( TransactionManager tzm, DSViewServer oTarget )
    throws SQLException
    {
        return findAll( tzm, "m_lTargetId = ?", new Object[]{ new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }

    public static List findAllByTarget( DSViewServer oTarget )
    throws SQLException
    {
        return findAll( "m_lTargetId = ?", new Object[]{ new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }

    public static List findAllByTarget( TransactionManager tzm, Service oTarget )
    throws SQLException
    {
        return findAll( tzm, "m_lTargetId = ?", new Object[]{ new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }

    public static List findAllByTarget( Service oTarget )
    throws SQLException
    {
        return findAll( "m_lTargetId = ?", new Object[]{ new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }

    public static List findAllByTarget( TransactionManager tzm, NmmDefinition oTarget )
    throws SQLException
    {
        return findAll( tzm, "m_lTargetId = ?", new Object[]{ new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }

    public static List findAllByTarget( NmmDefinition oTarget )
    throws SQLException
    {
        return findAll( "m_lTargetId = ?", new Object[]{ new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }

    public static List findAllByTarget( TransactionManager tzm, UnitConnection oTarget )
    throws SQLException
    {
        return findAll( tzm, "m_lTargetId = ?", new Object[]{ new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }

    public static List findAllByTarget( UnitConnection oTarget )
    throws SQLException
    {
        return findAll( "m_lTargetId = ?", new Object[]{ new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }

    // No where clause, so this returns the first row the query yields for the whole table, or null
    // if the table is empty.
    public static PropertyTable find( TransactionManager tzm )
        throws SQLException
    {
        return find( tzm, null, null );
    }

    // Uses the injected static tranz.
    public static PropertyTable find()
    throws SQLException
    {
        return find( null, null );
    }

    public static PropertyTable find( String szWhere, Object oVars )
        throws SQLException
    {
        // An SQLException is rethrown as is so its message is not wrapped twice. Any other
        // exception, such as a failure from a null tranz, is wrapped with this overload's label.
        try
        {
            return find( tranz, szWhere, oVars );
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
                throw (SQLException) ex;
            throw new SQLException( "Error find( String , Object ): " + ex.getMessage(), ex );
        }
    }

    // Unfiltered lookup, which keeps the find cache usable.
    public static PropertyTable find( TransactionManager tzm, String szWhere, Object oVars )
        throws SQLException
    {
        return find( tzm, szWhere, oVars, null );
    }

    public static PropertyTable find( String szWhere, Object oVars, Filter filter )
        throws SQLException
    {
        try
        {
            return find( tranz, szWhere, oVars, filter );
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
                throw (SQLException) ex;
            throw new SQLException( "Error find( String , Object , Filter ): " + ex.getMessage(), ex );
        }
    }

    // Returns a trueCopy of the first bean the filter accepts, or null if there is none. Lookup
    // order: find cache, then an in-memory query of the PK cache, then the database.
    public static PropertyTable find( TransactionManager tzm, String szWhere, Object oVars, Filter filter )
    throws SQLException
    {
        Query query = null;

        List<Long> oidList = null;
        List<PropertyTable> lsPropertyTable = null;

        // Kind Single keeps this key apart from list lookups that use the same where text and
        // values.
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Single);
        // The caches are consulted only when there is no filter, dbEvent is Initialized, and the
        // PK cache is enabled and non-empty. Otherwise the code goes straight to the database.
        if ( filter == null && dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() &&  m_lhmPKCache.getSize() > 0 )
        {
            oidList = m_lhmFindCache.get(fk);
            if ( oidList != null && !oidList.isEmpty() )
            {
                Long lOid = oidList.get(0);
                // An OID of -1 is never looked up in the PK cache. A hit that cannot be served
                // falls through to the database, because lsPropertyTable is still null.
                if (lOid != -1)
                {
                    PropertyTable obj = m_lhmPKCache.get( lOid );
                    if ( obj != null )
                    {
                        Trace.logFine( "PropertyTable:find from FindKey"," ----OID: { " + lOid + " }" );
                        // If the copy is null, the lookup continues to the database instead of
                        // returning.
                        obj = obj.trueCopy();
                        if ( obj != null )
                            return obj;
                    }
                }
            }
            else
            {
                try
                {
                    // The PK cache is scanned in memory only while it holds fewer than 6000 beans.
                    // At 6000 or more, every find-cache miss goes to the database.
                    if (m_lhmPKCache.getSize() < 6000)
                    {
                        lsPropertyTable = m_lhmPKCache.query( szWhere, oVars );
                        if ( lsPropertyTable != null && !lsPropertyTable.isEmpty() )
                        {
                            Trace.logFine( "PropertyTable:find from Cache"," ----Cache Record Size: { " + lsPropertyTable.size() + " }" );
                        }
                    }
                }
                catch ( Exception ex )
                {
                    // A cache query failure is only logged, and the lookup then uses the database.
                    Trace.logError( "PropertyTable.find from cache", ex.getMessage(), ex );
                }
            }
        }

        PropertyTable obj = null;

        try
        {
            // An empty cache result also queries the database, so a cache miss is never taken to
            // mean that no row exists.
            if (lsPropertyTable == null || lsPropertyTable.isEmpty())
            {
                EntityManager em = tzm.getEntityManager();
                if (szWhere != null && szWhere.trim().length() != 0)
                {
                    // convert may rewrite the where text and values. When it returns a map, key 0
                    // holds the new text and key 1 the new values. When it returns null, both are
                    // used unchanged.
                    Map tp = convert(szWhere, oVars);
                    if (tp != null)
                    {
                        szWhere = "" + tp.get(0);
                        oVars = tp.get(1);
                    }
                    // Only the where text goes into the query string. Values are bound separately
                    // by bindVars.
                    query = em.createQuery("FROM PropertyTable WHERE " + szWhere);
                }
                else
                    query = em.createQuery("FROM PropertyTable");

                bindVars(query, oVars);
                // Hibernate loads these entities read-only, so changes to them are not flushed.
                // Callers get trueCopy results anyway.
                query.setHint("org.hibernate.readonly", true);

                lsPropertyTable = query.getResultList();
            }

            Iterator iterator = lsPropertyTable.iterator();
            while (iterator.hasNext())
            {
                // A null populateBean result is replaced by an injected PropertyTable. A bean
                // without a transaction gets the injected TransactionManager.
                obj = populateBean((PropertyTable) iterator.next());

                if (obj == null)
                    obj = GlobalInjectService.getService(PropertyTable.class);
                else if (obj.transaction == null)
                    obj.transaction = GlobalInjectService.getService( TransactionManager.class );

                if (filter != null)
                {
                    // 2 skips this bean, 3 ends the search with no result
                    int nFilter = filter.filter(obj);
                    if (nFilter == 2)
                        continue;

                    if (nFilter == 3)
                        return null;
                }

                // Reached for the first accepted bean only. The loop never gets past it.
                Long lOid = new Long(obj.getOid());
                oidList = new ArrayList();
                oidList.add(lOid);

                // Only unfiltered lookups are stored, and only when a row was found. A lookup that
                // finds nothing is not cached and queries the database again each time.
                if ( dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && filter == null )
                    m_lhmFindCache.put( fk, oidList );

                return obj.trueCopy();
            }
            return null;
        }
        catch ( Exception ex )
        {
            // Every failure is wrapped here, including an SQLException, so the message carries
            // this method's label.
            throw new SQLException( "Error find( TransactionManager , String , Object , Filter ): " + ex.getMessage(), ex );
        }
    }

    // Passes a single Long as oVars rather than an array.
    public static PropertyTable findByOwnerId( TransactionManager tzm, long lForeignOid )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ?", new Long( lForeignOid ) );
    }

    public static PropertyTable findByOwnerId( long lForeignOid )
    throws SQLException
    {
        return find( "m_lOwnerId = ?", new Long( lForeignOid ) );
    }

    public static PropertyTable findByTargetId( TransactionManager tzm, long lForeignOid )
    throws SQLException
    {
        return find( tzm, "m_lTargetId = ?", new Long( lForeignOid ) );
    }

    public static PropertyTable findByTargetId( long lForeignOid )
    throws SQLException
    {
        return find( "m_lTargetId = ?", new Long( lForeignOid ) );
    }

    // A null owner becomes -1L. The first matching row is returned.
    public static PropertyTable findByOwner( TransactionManager tzm, User oOwner )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ) } );
    }

    public static PropertyTable findByOwner( User oOwner )
    throws SQLException
    {
        return find( "m_lOwnerId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ) } );
    }

    public static PropertyTable findByOwner( TransactionManager tzm, Unit oOwner )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ) } );
    }

    public static PropertyTable findByOwner( Unit oOwner )
    throws SQLException
    {
        return find( "m_lOwnerId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ) } );
    }

    public static PropertyTable findByOwner( TransactionManager tzm, Domain oOwner )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ) } );
    }

    public static PropertyTable findByOwner( Domain oOwner )
    throws SQLException
    {
        return find( "m_lOwnerId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ) } );
    }

    public static PropertyTable findByOwner( TransactionManager tzm, DSViewServer oOwner )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ) } );
    }

    public static PropertyTable findByOwner( DSViewServer oOwner )
    throws SQLException
    {
        return find( "m_lOwnerId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ) } );
    }

    public static PropertyTable findByOwner( TransactionManager tzm, NmmDefinition oOwner )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ) } );
    }

    public static PropertyTable findByOwner( NmmDefinition oOwner )
    throws SQLException
    {
        return find( "m_lOwnerId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ) } );
    }

    public static PropertyTable findByOwner( TransactionManager tzm, UnitConnection oOwner )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ) } );
    }

    public static PropertyTable findByOwner( UnitConnection oOwner )
    throws SQLException
    {
        return find( "m_lOwnerId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ) } );
    }

    // Matches owner and name. A null owner becomes -1L, and szName is bound as given, null
    // included.
    public static PropertyTable findByOwnerAndName( TransactionManager tzm, User oOwner, String szName )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), szName } );
    }

    public static PropertyTable findByOwnerAndName( User oOwner, String szName )
    throws SQLException
    {
        return find( "m_lOwnerId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), szName } );
    }

    public static PropertyTable findByOwnerAndName( TransactionManager tzm, Unit oOwner, String szName )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), szName } );
    }

    public static PropertyTable findByOwnerAndName( Unit oOwner, String szName )
    throws SQLException
    {
        return find( "m_lOwnerId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), szName } );
    }

    public static PropertyTable findByOwnerAndName( TransactionManager tzm, Domain oOwner, String szName )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), szName } );
    }

    public static PropertyTable findByOwnerAndName( Domain oOwner, String szName )
    throws SQLException
    {
        return find( "m_lOwnerId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), szName } );
    }

    public static PropertyTable findByOwnerAndName( TransactionManager tzm, DSViewServer oOwner, String szName )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), szName } );
    }

    public static PropertyTable findByOwnerAndName( DSViewServer oOwner, String szName )
    throws SQLException
    {
        return find( "m_lOwnerId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), szName } );
    }

    public static PropertyTable findByOwnerAndName( TransactionManager tzm, NmmDefinition oOwner, String szName )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), szName } );
    }

    public static PropertyTable findByOwnerAndName( NmmDefinition oOwner, String szName )
    throws SQLException
    {
        return find( "m_lOwnerId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), szName } );
    }

    public static PropertyTable findByOwnerAndName( TransactionManager tzm, UnitConnection oOwner, String szName )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), szName } );
    }

    public static PropertyTable findByOwnerAndName( UnitConnection oOwner, String szName )
    throws SQLException
    {
        return find( "m_lOwnerId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), szName } );
    }

    // Matches owner and target, with null mapped to -1L for each. The first matching row is
    // returned.
    public static PropertyTable findByOwnerAndTarget( TransactionManager tzm, User oOwner, User oTarget )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }

    public static PropertyTable findByOwnerAndTarget( User oOwner, User oTarget )
    throws SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }

    public static PropertyTable findByOwnerAndTarget( TransactionManager tzm, User oOwner, Unit oTarget )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }

    public static PropertyTable findByOwnerAndTarget( User oOwner, Unit oTarget )
    throws SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }

    /**
     * Looks up the row keyed by owner oid and target oid. The parameter types only pick the
     * overload; the query binds nothing but the two oids. So a Domain and a Unit that share an oid
     * produce the same parameters and reach the same row. A null owner or target is bound as -1.
     * This does not widen the search: it matches only rows whose stored id is -1. Example: a null
     * owner and a target with oid 42 bind {-1, 42}.
     */
    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, User oOwner, Domain oTarget) throws SQLException
    {
        // The array order must follow the placeholders, owner oid first and target oid second.
        // Swapping them looks up the reverse pair, which returns a different row or none. Each id
        // is wrapped in new Long, so the bound value is a Long even for the int literal -1.
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    /**
     * Same query as the overload above, without a TransactionManager; the tzm forms differ only by
     * passing tzm through to find. Keep the where string and the id order identical across both
     * forms and across every type pair. Otherwise the same owner and target reach different rows
     * depending on which overload a caller happens to use.
     */
    public static PropertyTable findByOwnerAndTarget(User oOwner, Domain oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, User oOwner, DSViewServer oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(User oOwner, DSViewServer oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, User oOwner, Service oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(User oOwner, Service oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, User oOwner, NmmDefinition oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(User oOwner, NmmDefinition oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, User oOwner, UnitConnection oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(User oOwner, UnitConnection oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    /**
     * Unit owners begin here. As with User owners, getOid is called only on a non-null argument,
     * so a null owner or target never throws while the ids are built. Any failure comes from find
     * as a SQLException.
     */
    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, Unit oOwner, User oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(Unit oOwner, User oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    /**
     * Owner and target may be the same Unit. Both placeholders then receive the same oid, e.g. {5,
     * 5}, and the query still needs both columns to match.
     */
    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, Unit oOwner, Unit oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(Unit oOwner, Unit oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, Unit oOwner, Domain oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(Unit oOwner, Domain oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, Unit oOwner, DSViewServer oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(Unit oOwner, DSViewServer oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, Unit oOwner, Service oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(Unit oOwner, Service oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, Unit oOwner, NmmDefinition oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(Unit oOwner, NmmDefinition oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, Unit oOwner, UnitConnection oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(Unit oOwner, UnitConnection oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    /**
     * Domain owners begin here. A Domain owner and a Unit owner with equal oids give identical
     * parameters, so a row written for one is returned for the other.
     */
    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, Domain oOwner, User oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(Domain oOwner, User oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Unit oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(Domain oOwner, Unit oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    /**
     * Owner and target may be the same Domain; both placeholders then bind that one oid.
     */
    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Domain oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(Domain oOwner, Domain oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, Domain oOwner, DSViewServer oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(Domain oOwner, DSViewServer oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Service oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(Domain oOwner, Service oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, Domain oOwner, NmmDefinition oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(Domain oOwner, NmmDefinition oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, Domain oOwner, UnitConnection oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(Domain oOwner, UnitConnection oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    /**
     * DSViewServer owners begin here. The ids are built the same way: a null argument becomes -1
     * and any other argument becomes its oid.
     */
    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, User oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(DSViewServer oOwner, User oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Unit oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(DSViewServer oOwner, Unit oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Domain oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(DSViewServer oOwner, Domain oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    /**
     * Owner and target may be the same DSViewServer; both placeholders then bind that one oid.
     */
    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, DSViewServer oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(DSViewServer oOwner, DSViewServer oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Service oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(DSViewServer oOwner, Service oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, NmmDefinition oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(DSViewServer oOwner, NmmDefinition oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(DSViewServer oOwner, UnitConnection oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    /**
     * NmmDefinition owners begin here. The where clause and the placeholder order are unchanged
     * from the other owner types.
     */
    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, User oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(NmmDefinition oOwner, User oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, Unit oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(NmmDefinition oOwner, Unit oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, Domain oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(NmmDefinition oOwner, Domain oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, DSViewServer oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(NmmDefinition oOwner, DSViewServer oTarget) throws SQLException
    {
        return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, Service oTarget) throws SQLException
    {
        return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
            new Long(null==oOwner ? -1 : oOwner.getOid()),
            new Long(null==oTarget ? -1 : oTarget.getOid())});
    }

    /**
     * All finders below share one pattern: a row is keyed by the owner's oid and the target's oid,
     * and the groups forms add a groups string. The parameter types only choose an overload at
     * compile time. The clause compares plain ids and never checks what kind of object the owner
     * or target is, so objects of different types with equal oids match the same rows.
     */
    public static PropertyTable findByOwnerAndTarget(
        NmmDefinition oOwner,
        Service oTarget) throws SQLException
    {
        // A null owner or target is bound as -1 rather than calling getOid() on it, so the lookup
        // still runs with -1 in that position. For example, a null owner and a target with oid 42
        // bind {-1, 42}. The array order must match the placeholders left to right: owner id
        // first, then target id.
        PropertyTable oPropertyTable=find(
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[]{
                new Long(oOwner==null ? -1 : oOwner.getOid()),
                new Long(oTarget==null ? -1 : oTarget.getOid())});
        return oPropertyTable;
    }

    /**
     * Same lookup as the overload without a TransactionManager, except that tzm is passed through
     * to find, so the query runs under the caller's transaction manager.
     */
    public static PropertyTable findByOwnerAndTarget(
        TransactionManager tzm,
        NmmDefinition oOwner,
        NmmDefinition oTarget) throws SQLException
    {
        // tzm goes ahead of the clause. The id parameters keep the same owner-then-target order
        // and the same -1 rule for null.
        PropertyTable oPropertyTable=find(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[]{
                new Long(oOwner==null ? -1 : oOwner.getOid()),
                new Long(oTarget==null ? -1 : oTarget.getOid())});
        return oPropertyTable;
    }

    /**
     * NmmDefinition owner and target, with the same ids and -1 rule, run without a transaction
     * manager.
     */
    public static PropertyTable findByOwnerAndTarget(NmmDefinition oOwner, NmmDefinition oTarget) throws SQLException {
        PropertyTable oPropertyTable=find(
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[]{
                new Long(oOwner==null ? -1 : oOwner.getOid()),
                new Long(oTarget==null ? -1 : oTarget.getOid())});
        return oPropertyTable;
    }

    /**
     * Up to the first groups finder, the overloads come in pairs: one takes a TransactionManager
     * and one does not, and the clause and parameters are otherwise identical. A change to one
     * half of a pair needs the same change in the other, or the two paths return different rows.
     */
    public static PropertyTable findByOwnerAndTarget(
        TransactionManager tzm,
        NmmDefinition oOwner,
        UnitConnection oTarget) throws SQLException
    {
        PropertyTable oPropertyTable=find(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[]{
                new Long(oOwner==null ? -1 : oOwner.getOid()),
                new Long(oTarget==null ? -1 : oTarget.getOid())});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTarget(NmmDefinition oOwner, UnitConnection oTarget) throws SQLException {
        PropertyTable oPropertyTable=find(
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[]{
                new Long(oOwner==null ? -1 : oOwner.getOid()),
                new Long(oTarget==null ? -1 : oTarget.getOid())});
        return oPropertyTable;
    }

    /**
     * UnitConnection owner. Ids are compared the same way whatever the target type.
     */
    public static PropertyTable findByOwnerAndTarget(
        TransactionManager tzm,
        UnitConnection oOwner,
        User oTarget) throws SQLException
    {
        PropertyTable oPropertyTable=find(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[]{
                new Long(oOwner==null ? -1 : oOwner.getOid()),
                new Long(oTarget==null ? -1 : oTarget.getOid())});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTarget(UnitConnection oOwner, User oTarget) throws SQLException {
        PropertyTable oPropertyTable=find(
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[]{
                new Long(oOwner==null ? -1 : oOwner.getOid()),
                new Long(oTarget==null ? -1 : oTarget.getOid())});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTarget(
        TransactionManager tzm,
        UnitConnection oOwner,
        Unit oTarget) throws SQLException
    {
        PropertyTable oPropertyTable=find(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[]{
                new Long(oOwner==null ? -1 : oOwner.getOid()),
                new Long(oTarget==null ? -1 : oTarget.getOid())});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTarget(UnitConnection oOwner, Unit oTarget) throws SQLException {
        PropertyTable oPropertyTable=find(
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[]{
                new Long(oOwner==null ? -1 : oOwner.getOid()),
                new Long(oTarget==null ? -1 : oTarget.getOid())});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTarget(
        TransactionManager tzm,
        UnitConnection oOwner,
        Domain oTarget) throws SQLException
    {
        PropertyTable oPropertyTable=find(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[]{
                new Long(oOwner==null ? -1 : oOwner.getOid()),
                new Long(oTarget==null ? -1 : oTarget.getOid())});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTarget(UnitConnection oOwner, Domain oTarget) throws SQLException {
        PropertyTable oPropertyTable=find(
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[]{
                new Long(oOwner==null ? -1 : oOwner.getOid()),
                new Long(oTarget==null ? -1 : oTarget.getOid())});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTarget(
        TransactionManager tzm,
        UnitConnection oOwner,
        DSViewServer oTarget) throws SQLException
    {
        PropertyTable oPropertyTable=find(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[]{
                new Long(oOwner==null ? -1 : oOwner.getOid()),
                new Long(oTarget==null ? -1 : oTarget.getOid())});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTarget(UnitConnection oOwner, DSViewServer oTarget) throws SQLException {
        PropertyTable oPropertyTable=find(
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[]{
                new Long(oOwner==null ? -1 : oOwner.getOid()),
                new Long(oTarget==null ? -1 : oTarget.getOid())});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTarget(
        TransactionManager tzm,
        UnitConnection oOwner,
        Service oTarget) throws SQLException
    {
        PropertyTable oPropertyTable=find(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[]{
                new Long(oOwner==null ? -1 : oOwner.getOid()),
                new Long(oTarget==null ? -1 : oTarget.getOid())});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTarget(UnitConnection oOwner, Service oTarget) throws SQLException {
        PropertyTable oPropertyTable=find(
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[]{
                new Long(oOwner==null ? -1 : oOwner.getOid()),
                new Long(oTarget==null ? -1 : oTarget.getOid())});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTarget(
        TransactionManager tzm,
        UnitConnection oOwner,
        NmmDefinition oTarget) throws SQLException
    {
        PropertyTable oPropertyTable=find(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[]{
                new Long(oOwner==null ? -1 : oOwner.getOid()),
                new Long(oTarget==null ? -1 : oTarget.getOid())});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTarget(UnitConnection oOwner, NmmDefinition oTarget) throws SQLException {
        PropertyTable oPropertyTable=find(
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[]{
                new Long(oOwner==null ? -1 : oOwner.getOid()),
                new Long(oTarget==null ? -1 : oTarget.getOid())});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTarget(
        TransactionManager tzm,
        UnitConnection oOwner,
        UnitConnection oTarget) throws SQLException
    {
        PropertyTable oPropertyTable=find(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[]{
                new Long(oOwner==null ? -1 : oOwner.getOid()),
                new Long(oTarget==null ? -1 : oTarget.getOid())});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTarget(UnitConnection oOwner, UnitConnection oTarget) throws SQLException {
        PropertyTable oPropertyTable=find(
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[]{
                new Long(oOwner==null ? -1 : oOwner.getOid()),
                new Long(oTarget==null ? -1 : oTarget.getOid())});
        return oPropertyTable;
    }

    /**
     * The groups forms add a third placeholder for m_szGroups, compared by equality, so only rows
     * whose stored groups string equals szGroups come back. szGroups is bound exactly as given;
     * unlike the two ids, it gets no -1 or other substitution.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
        TransactionManager tzm,
        User oOwner,
        User oTarget,
        String szGroups) throws SQLException
    {
        // Parameters bind as owner id, target id, groups, matching the three placeholders left to
        // right. Reordering the clause without reordering the array swaps the values silently.
        PropertyTable oPropertyTable=find(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    /**
     * Same query as above without a TransactionManager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
        User oOwner,
        User oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        TransactionManager tzm,
        User oOwner,
        Unit oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        User oOwner,
        Unit oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        TransactionManager tzm,
        User oOwner,
        Domain oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        User oOwner,
        Domain oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        TransactionManager tzm,
        User oOwner,
        DSViewServer oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        User oOwner,
        DSViewServer oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        TransactionManager tzm,
        User oOwner,
        Service oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        User oOwner,
        Service oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        TransactionManager tzm,
        User oOwner,
        NmmDefinition oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        User oOwner,
        NmmDefinition oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        TransactionManager tzm,
        User oOwner,
        UnitConnection oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        User oOwner,
        UnitConnection oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    /**
     * Unit owner. As with every owner type, only the oid is used, so a Unit and an owner of
     * another type with the same oid match the same rows here.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
        TransactionManager tzm,
        Unit oOwner,
        User oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        Unit oOwner,
        User oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        TransactionManager tzm,
        Unit oOwner,
        Unit oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        Unit oOwner,
        Unit oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        TransactionManager tzm,
        Unit oOwner,
        Domain oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        Unit oOwner,
        Domain oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        TransactionManager tzm,
        Unit oOwner,
        DSViewServer oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        Unit oOwner,
        DSViewServer oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        TransactionManager tzm,
        Unit oOwner,
        Service oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        Unit oOwner,
        Service oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        TransactionManager tzm,
        Unit oOwner,
        NmmDefinition oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        Unit oOwner,
        NmmDefinition oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        TransactionManager tzm,
        Unit oOwner,
        UnitConnection oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        Unit oOwner,
        UnitConnection oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    /**
     * Domain owner. The clause, the -1 rule for a null owner or target, and the exact match on
     * szGroups are the same as above.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
        TransactionManager tzm,
        Domain oOwner,
        User oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        Domain oOwner,
        User oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        TransactionManager tzm,
        Domain oOwner,
        Unit oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        Domain oOwner,
        Unit oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        TransactionManager tzm,
        Domain oOwner,
        Domain oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    public static PropertyTable findByOwnerAndTargetAndGroups(
        Domain oOwner,
        Domain oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    /**
     * DSViewServer target. The server's oid is compared against m_lTargetId just like any other
     * target type, with no check of the entity kind.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
        TransactionManager tzm,
        Domain oOwner,
        DSViewServer oTarget,
        String szGroups) throws SQLException
    {
        PropertyTable oPropertyTable=find(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[]{
                    new Long(oOwner==null ? -1 : oOwner.getOid()),
                    new Long(oTarget==null ? -1 : oTarget.getOid()),
                    szGroups});
        return oPropertyTable;
    }

    /**
     * Domain owner, DSViewServer target, with no transaction manager. Only the oids reach the
     * condition, so the static types of owner and target choose the overload but are not matched. A
     * Domain and a DSViewServer with the same oid select the same rows. A bare null literal for
     * owner or target is ambiguous across these overloads and must be cast to one of the types.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       Domain        oOwner,
       DSViewServer oTarget,
       String        szGroups)
    throws SQLException
    {
       // The array order must follow the placeholders: owner id, then target id, then the groups
       // string. Swapping the first two matches rows where the roles are reversed. Example: an
       // owner with oid 42, a null target and "g" bind as 42, -1 and "g".
       return AbstractPropertyTable.find(
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * Domain owner, Service target, through the supplied transaction manager. The manager is handed
     * to find unchanged and is not checked here.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       TransactionManager zm,
       Domain        oOwner,
       Service         oTarget,
       String        szGroups)
    throws SQLException
    {
       // A null owner or target becomes -1 and is never dereferenced. szGroups is bound exactly as
       // given, with no substitution for null.
       return AbstractPropertyTable.find(zm,
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * Domain owner, Service target, with no transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       Domain        oOwner,
       Service         oTarget,
       String        szGroups)
    throws SQLException
    {
       return AbstractPropertyTable.find(
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * Domain owner, NmmDefinition target, through the supplied transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       TransactionManager zm,
       Domain        oOwner,
       NmmDefinition              oTarget,
       String        szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(zm,
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * Domain owner, NmmDefinition target, with no transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       Domain        oOwner,
       NmmDefinition              oTarget,
       String        szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * Domain owner, UnitConnection target, through the supplied transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       TransactionManager zm,
       Domain        oOwner,
       UnitConnection         oTarget,
       String        szGroups)
    throws SQLException
    {
       return AbstractPropertyTable.find(zm,
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * Domain owner, UnitConnection target, with no transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       Domain        oOwner,
       UnitConnection         oTarget,
       String        szGroups)
    throws SQLException
    {
       return AbstractPropertyTable.find(
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * DSViewServer owner, User target, through the supplied transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       TransactionManager zm,
       DSViewServer oOwner,
       User      oTarget,
       String        szGroups)
    throws SQLException
    {
       return AbstractPropertyTable.find(zm,
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * DSViewServer owner, User target, with no transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       DSViewServer oOwner,
       User      oTarget,
       String        szGroups)
    throws SQLException
    {
       return AbstractPropertyTable.find(
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * DSViewServer owner, Unit target, through the supplied transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       TransactionManager zm,
       DSViewServer oOwner,
       Unit        oTarget,
       String        szGroups)
    throws SQLException
    {
       return AbstractPropertyTable.find(zm,
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * DSViewServer owner, Unit target, with no transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       DSViewServer oOwner,
       Unit        oTarget,
       String        szGroups)
    throws SQLException
    {
       return AbstractPropertyTable.find(
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * DSViewServer owner, Domain target, through the supplied transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       TransactionManager zm,
       DSViewServer oOwner,
       Domain      oTarget,
       String        szGroups)
    throws SQLException
    {
       return AbstractPropertyTable.find(zm,
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * DSViewServer owner, Domain target, with no transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       DSViewServer oOwner,
       Domain      oTarget,
       String        szGroups)
    throws SQLException
    {
       return AbstractPropertyTable.find(
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * DSViewServer owner and target, through the supplied transaction manager. Both arguments have
     * the same type, so only their order decides which is owner and which is target.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       TransactionManager zm,
       DSViewServer oOwner,
       DSViewServer oTarget,
       String        szGroups)
    throws SQLException
    {
       return AbstractPropertyTable.find(zm,
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * DSViewServer owner and target, with no transaction manager. Argument order alone separates
     * owner from target.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       DSViewServer oOwner,
       DSViewServer oTarget,
       String        szGroups)
    throws SQLException
    {
       return AbstractPropertyTable.find(
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * DSViewServer owner, Service target, through the supplied transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       TransactionManager zm,
       DSViewServer oOwner,
       Service        oTarget,
       String        szGroups)
    throws SQLException
    {
       return AbstractPropertyTable.find(zm,
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * DSViewServer owner, Service target, with no transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       DSViewServer oOwner,
       Service        oTarget,
       String        szGroups)
    throws SQLException
    {
       return AbstractPropertyTable.find(
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * DSViewServer owner, NmmDefinition target, through the supplied transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       TransactionManager zm,
       DSViewServer oOwner,
       NmmDefinition              oTarget,
       String        szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(zm,
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * DSViewServer owner, NmmDefinition target, with no transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       DSViewServer oOwner,
       NmmDefinition              oTarget,
       String        szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * DSViewServer owner, UnitConnection target, through the supplied transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       TransactionManager zm,
       DSViewServer oOwner,
       UnitConnection         oTarget,
       String        szGroups)
    throws SQLException
    {
       return AbstractPropertyTable.find(zm,
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * DSViewServer owner, UnitConnection target, with no transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       DSViewServer oOwner,
       UnitConnection         oTarget,
       String        szGroups)
    throws SQLException
    {
       return AbstractPropertyTable.find(
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * NmmDefinition owner, User target, through the supplied transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       TransactionManager zm,
       NmmDefinition  oOwner,
       User      oTarget,
       String            szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(zm,
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * NmmDefinition owner, User target, with no transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       NmmDefinition  oOwner,
       User      oTarget,
       String            szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * NmmDefinition owner, Unit target, through the supplied transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       TransactionManager zm,
       NmmDefinition  oOwner,
       Unit        oTarget,
       String            szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(zm,
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * NmmDefinition owner, Unit target, with no transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       NmmDefinition  oOwner,
       Unit        oTarget,
       String            szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * NmmDefinition owner, Domain target, through the supplied transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       TransactionManager zm,
       NmmDefinition  oOwner,
       Domain      oTarget,
       String            szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(zm,
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * NmmDefinition owner, Domain target, with no transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       NmmDefinition  oOwner,
       Domain      oTarget,
       String            szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * NmmDefinition owner, DSViewServer target, through the supplied transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       TransactionManager zm,
       NmmDefinition  oOwner,
       DSViewServer oTarget,
       String            szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(zm,
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * NmmDefinition owner, DSViewServer target, with no transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       NmmDefinition  oOwner,
       DSViewServer oTarget,
       String            szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * NmmDefinition owner, Service target, through the supplied transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       TransactionManager zm,
       NmmDefinition  oOwner,
       Service         oTarget,
       String            szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(zm,
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * NmmDefinition owner, Service target, with no transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       NmmDefinition  oOwner,
       Service         oTarget,
       String            szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * NmmDefinition owner and target, through the supplied transaction manager. Argument order
     * alone separates owner from target.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       TransactionManager zm,
       NmmDefinition  oOwner,
       NmmDefinition               oTarget,
       String            szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(zm,
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * NmmDefinition owner and target, with no transaction manager. Argument order alone separates
     * owner from target.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       NmmDefinition  oOwner,
       NmmDefinition               oTarget,
       String            szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * NmmDefinition owner, UnitConnection target, through the supplied transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       TransactionManager zm,
       NmmDefinition  oOwner,
       UnitConnection          oTarget,
       String            szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(zm,
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * NmmDefinition owner, UnitConnection target, with no transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       NmmDefinition  oOwner,
       UnitConnection          oTarget,
       String            szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * UnitConnection owner, User target, through the supplied transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       TransactionManager zm,
       UnitConnection          oOwner,
       User      oTarget,
       String            szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(zm,
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * UnitConnection owner, User target, with no transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       UnitConnection          oOwner,
       User      oTarget,
       String            szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * UnitConnection owner, Unit target, through the supplied transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       TransactionManager zm,
       UnitConnection          oOwner,
       Unit        oTarget,
       String            szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(zm,
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * UnitConnection owner, Unit target, with no transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       UnitConnection          oOwner,
       Unit        oTarget,
       String            szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * UnitConnection owner, Domain target, through the supplied transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       TransactionManager zm,
       UnitConnection          oOwner,
       Domain      oTarget,
       String            szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(zm,
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * UnitConnection owner, Domain target, with no transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       UnitConnection          oOwner,
       Domain      oTarget,
       String            szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * UnitConnection owner, DSViewServer target, through the supplied transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       TransactionManager zm,
       UnitConnection          oOwner,
       DSViewServer oTarget,
       String            szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(zm,
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * UnitConnection owner, DSViewServer target, with no transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       UnitConnection          oOwner,
       DSViewServer oTarget,
       String            szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * UnitConnection owner, Service target, through the supplied transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       TransactionManager zm,
       UnitConnection          oOwner,
       Service         oTarget,
       String            szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(zm,
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * UnitConnection owner, Service target, with no transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       UnitConnection          oOwner,
       Service         oTarget,
       String            szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * UnitConnection owner, NmmDefinition target, through the supplied transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       TransactionManager zm,
       UnitConnection          oOwner,
       NmmDefinition               oTarget,
       String            szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(zm,
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * UnitConnection owner, NmmDefinition target, with no transaction manager.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       UnitConnection          oOwner,
       NmmDefinition               oTarget,
       String            szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * UnitConnection owner and target, through the supplied transaction manager. Argument order
     * alone separates owner from target.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       TransactionManager zm,
       UnitConnection          oOwner,
       UnitConnection           oTarget,
       String            szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(zm,
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * UnitConnection owner and target, with no transaction manager. Argument order alone separates
     * owner from target.
     */
    public static PropertyTable findByOwnerAndTargetAndGroups(
       UnitConnection          oOwner,
       UnitConnection           oTarget,
       String            szGroups)
       throws SQLException
    {
       return AbstractPropertyTable.find(
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szGroups
          });
    }

    /**
     * User owner, User target, matched by name, through the supplied transaction manager. Both
     * arguments have the same type, so only their order decides which is owner and which is target.
     * A null user on either side is looked up as -1.
     */
    public static PropertyTable findByOwnerAndTargetAndName(
       TransactionManager zm,
       User                  oOwner,
       User                   oTarget,
       String                            szName)
       throws SQLException
    {
       // The binding is the same as in the groups lookups, except that the third value is compared
       // with m_szName, not m_szGroups.
       return AbstractPropertyTable.find(zm,
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szName
          });
    }

    /**
     * User owner, User target, matched by name, with no transaction manager. This is the same
     * lookup as the overload above.
     */
    public static PropertyTable findByOwnerAndTargetAndName(
       User                  oOwner,
       User                   oTarget,
       String                            szName)
       throws SQLException
    {
       return AbstractPropertyTable.find(
          "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
          new Object[]
          {
             new Long((oOwner == null) ? -1 : oOwner.getOid()),
             new Long((oTarget == null) ? -1 : oTarget.getOid()),
             szName
          });
    }

    /**
     * Looks up the property row for a given owner, target and name, using the caller's
     * TransactionManager. Every overload below builds the same three-part condition and differs
     * only in the declared owner and target types and in whether tzm is passed on. Only getOid()
     * is read from either object, so a User and a Unit with the same oid select the same rows. The
     * overload chosen by the compiler never narrows the result to one kind of owner or target.
     */
    public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, User oOwner, Unit oTarget, String m_szName ) throws java.sql.SQLException
    {
        // A null owner or target is bound as -1L, not as a SQL null, so the lookup still runs and
        // matches rows whose id column holds -1. For example, a null owner, a target with oid 42
        // and name "x" bind [-1, 42, "x"]. The cast assumes find returns a PropertyTable or null.
        // Any other AbstractPropertyTable subclass coming back would raise ClassCastException.
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    /**
     * Same lookup as the tzm variant above, but it calls the find overload without a
     * TransactionManager. Within a caller's transaction, use the tzm variant so the read goes
     * through that TransactionManager.
     */
    public static PropertyTable findByOwnerAndTargetAndName(User oOwner, Unit oTarget, String m_szName ) throws java.sql.SQLException
    {
        // The parameter order must stay owner id, target id, name to match the three placeholders.
        // Swapping owner and target would silently select the reverse relationship.
        return find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    /**
     * Domain as target. Because every overload exists for each owner and target type, a bare null
     * literal for either argument does not compile as ambiguous. Callers must cast the null to the
     * intended type, and it then becomes -1L.
     */
    public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, User oOwner, Domain oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(User oOwner, Domain oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    /**
     * DSViewServer as target. Only its oid goes into m_lTargetId, so the same rule holds as for
     * any other target type.
     */
    public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, User oOwner, DSViewServer oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(User oOwner, DSViewServer oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    /**
     * Service as target, looked up within the given transaction.
     */
    public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, User oOwner, Service oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(User oOwner, Service oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    /**
     * NmmDefinition as target. The target oid is compared by value only.
     */
    public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, User oOwner, NmmDefinition oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(User oOwner, NmmDefinition oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    /**
     * UnitConnection as target, user as owner. This closes the set of User-owned lookups.
     */
    public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, User oOwner, UnitConnection oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(User oOwner, UnitConnection oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    /**
     * Unit-owned lookups start here, mirroring the User-owned set with the same null-to -1L
     * handling for both ends.
     */
    public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, Unit oOwner, User oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(Unit oOwner, User oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    /**
     * Unit as both owner and target. Nothing stops the two oids from being equal, and the query
     * then matches a row whose owner and target ids are the same.
     */
    public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, Unit oOwner, Unit oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(Unit oOwner, Unit oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, Unit oOwner, Domain oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(Unit oOwner, Domain oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, Unit oOwner, DSViewServer oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(Unit oOwner, DSViewServer oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, Unit oOwner, Service oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(Unit oOwner, Service oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, Unit oOwner, NmmDefinition oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(Unit oOwner, NmmDefinition oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, Unit oOwner, UnitConnection oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(Unit oOwner, UnitConnection oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    /**
     * Domain-owned lookups. The owner oid goes into m_lOwnerId exactly as for users and units, so
     * owner ids of different types share one column.
     */
    public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, Domain oOwner, User oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(Domain oOwner, User oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, Domain oOwner, Unit oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(Domain oOwner, Unit oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    /**
     * Domain as both owner and target, within the given transaction.
     */
    public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, Domain oOwner, Domain oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(Domain oOwner, Domain oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, Domain oOwner, DSViewServer oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(Domain oOwner, DSViewServer oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, Domain oOwner, Service oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(Domain oOwner, Service oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, Domain oOwner, NmmDefinition oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(Domain oOwner, NmmDefinition oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, Domain oOwner, UnitConnection oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(Domain oOwner, UnitConnection oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    /**
     * DSViewServer-owned lookups, the last owner group. The pattern is the same: one condition,
     * -1L for null, and a cast of the single result.
     */
    public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, DSViewServer oOwner, User oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(DSViewServer oOwner, User oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, DSViewServer oOwner, Unit oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(DSViewServer oOwner, Unit oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, DSViewServer oOwner, Domain oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(DSViewServer oOwner, Domain oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    /**
     * DSViewServer as both owner and target. Passing the same server twice binds its oid to both
     * placeholders.
     */
    public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, DSViewServer oOwner, DSViewServer oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(DSViewServer oOwner, DSViewServer oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, DSViewServer oOwner, Service oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(DSViewServer oOwner, Service oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, DSViewServer oOwner, NmmDefinition oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(DSViewServer oOwner, NmmDefinition oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    /**
     * UnitConnection as target with a DSViewServer owner, using the caller's TransactionManager. A
     * new owner or target type needs both a tzm and a non-tzm overload added for every pairing to
     * keep the set complete.
     */
    public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    public static PropertyTable findByOwnerAndTargetAndName(DSViewServer oOwner, UnitConnection oTarget, String m_szName ) throws java.sql.SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner,
            User oTarget, String szName) throws SQLException
    {
        // A null owner or target is searched as oid -1 rather than rejected, so a null argument
        // never throws here. It matches only rows whose column holds -1. szName is bound as given,
        // null included.
        return find
        (
            tzm ,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(NmmDefinition oOwner, User oTarget, String szName)
        throws SQLException
    {
        // The same three-column lookup as the overload above, but without a caller-supplied
        // TransactionManager. The remaining owner and target type pairs repeat this pattern
        // unchanged.
        return find
        (
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner,
            Unit oTarget, String szName) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(NmmDefinition oOwner, Unit oTarget, String szName)
        throws SQLException
    {
        return find
        (
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner,
            Domain oTarget, String szName) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(NmmDefinition oOwner, Domain oTarget, String szName)
        throws SQLException
    {
        return find
        (
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner,
            DSViewServer oTarget, String szName) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(NmmDefinition oOwner, DSViewServer oTarget, String szName)
        throws SQLException
    {
        return find
        (
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner,
            Service oTarget, String szName) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(NmmDefinition oOwner, Service oTarget, String szName)
        throws SQLException
    {
        return find
        (
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner,
            NmmDefinition oTarget, String szName) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(NmmDefinition oOwner, NmmDefinition oTarget, String szName)
        throws SQLException
    {
        return find
        (
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner,
            UnitConnection oTarget, String szName) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(NmmDefinition oOwner, UnitConnection oTarget, String szName)
        throws SQLException
    {
        return find
        (
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner,
            User oTarget, String szName) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(UnitConnection oOwner, User oTarget, String szName)
        throws SQLException
    {
        return find
        (
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner,
            Unit oTarget, String szName) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(UnitConnection oOwner, Unit oTarget, String szName)
        throws SQLException
    {
        return find
        (
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner,
            Domain oTarget, String szName) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(UnitConnection oOwner, Domain oTarget, String szName)
        throws SQLException
    {
        return find
        (
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner,
            DSViewServer oTarget, String szName) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(UnitConnection oOwner, DSViewServer oTarget, String szName)
        throws SQLException
    {
        return find
        (
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner,
            Service oTarget, String szName) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(UnitConnection oOwner, Service oTarget, String szName)
        throws SQLException
    {
        return find
        (
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner,
            NmmDefinition oTarget, String szName) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(UnitConnection oOwner, NmmDefinition oTarget,
            String szName) throws SQLException
    {
        return find
        (
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner,
            UnitConnection oTarget, String szName) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(UnitConnection oOwner, UnitConnection oTarget,
            String szName) throws SQLException
    {
        return find
        (
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lTargetId.
     *
     * @param tzm
     *        , TransactionManager
     * @param oTarget
     *        , The sepecific target object
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByTarget(TransactionManager tzm, User oTarget) throws SQLException
    {
        // Only the target column is matched, yet the return type is a single PropertyTable even
        // though several rows may share one target. A null target is searched as -1.
        return find
        (
            tzm ,
            "m_lTargetId = ?" ,
            new Object[] { new Long(( oTarget == null ) ? -1L : oTarget.getOid()) }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lTargetId.
     *
     * @param oTarget
     *        , The sepecific target object
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByTarget(User oTarget) throws SQLException
    {
        // The same target lookup without an explicit TransactionManager.
        return find
        (
            "m_lTargetId = ?" ,
            new Object[] { new Long(( oTarget == null ) ? -1L : oTarget.getOid()) }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lTargetId.
     *
     * @param tzm
     *        , TransactionManager
     * @param oTarget
     *        , The sepecific target object
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByTarget(TransactionManager tzm, Unit oTarget) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lTargetId = ?" ,
            new Object[] { new Long(( oTarget == null ) ? -1L : oTarget.getOid()) }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lTargetId.
     *
     * @param oTarget
     *        , The sepecific target object
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByTarget(Unit oTarget) throws SQLException
    {
        return find
        (
            "m_lTargetId = ?" ,
            new Object[] { new Long(( oTarget == null ) ? -1L : oTarget.getOid()) }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lTargetId.
     *
     * @param tzm
     *        , TransactionManager
     * @param oTarget
     *        , The sepecific target object
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByTarget(TransactionManager tzm, Domain oTarget) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lTargetId = ?" ,
            new Object[] { new Long(( oTarget == null ) ? -1L : oTarget.getOid()) }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lTargetId.
     *
     * @param oTarget
     *        , The sepecific target object
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByTarget(Domain oTarget) throws SQLException
    {
        return find
        (
            "m_lTargetId = ?" ,
            new Object[] { new Long(( oTarget == null ) ? -1L : oTarget.getOid()) }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lTargetId.
     *
     * @param tzm
     *        , TransactionManager
     * @param oTarget
     *        , The sepecific target object
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByTarget(TransactionManager tzm, DSViewServer oTarget) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lTargetId = ?" ,
            new Object[] { new Long(( oTarget == null ) ? -1L : oTarget.getOid()) }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lTargetId.
     *
     * @param oTarget
     *        , The sepecific target object
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByTarget(DSViewServer oTarget) throws SQLException
    {
        return find
        (
            "m_lTargetId = ?" ,
            new Object[] { new Long(( oTarget == null ) ? -1L : oTarget.getOid()) }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lTargetId.
     *
     * @param tzm
     *        , TransactionManager
     * @param oTarget
     *        , The sepecific target object
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByTarget(TransactionManager tzm, Service oTarget) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lTargetId = ?" ,
            new Object[] { new Long(( oTarget == null ) ? -1L : oTarget.getOid()) }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lTargetId.
     *
     * @param oTarget
     *        , The sepecific target object
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByTarget(Service oTarget) throws SQLException
    {
        return find
        (
            "m_lTargetId = ?" ,
            new Object[] { new Long(( oTarget == null ) ? -1L : oTarget.getOid()) }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lTargetId.
     *
     * @param tzm
     *        , TransactionManager
     * @param oTarget
     *        , The sepecific target object
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByTarget(TransactionManager tzm, NmmDefinition oTarget) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lTargetId = ?" ,
            new Object[] { new Long(( oTarget == null ) ? -1L : oTarget.getOid()) }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lTargetId.
     *
     * @param oTarget
     *        , The sepecific target object
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByTarget(NmmDefinition oTarget) throws SQLException
    {
        return find
        (
            "m_lTargetId = ?" ,
            new Object[] { new Long(( oTarget == null ) ? -1L : oTarget.getOid()) }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lTargetId.
     *
     * @param tzm
     *        , TransactionManager
     * @param oTarget
     *        , The sepecific target object
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByTarget(TransactionManager tzm, UnitConnection oTarget) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lTargetId = ?" ,
            new Object[] { new Long(( oTarget == null ) ? -1L : oTarget.getOid()) }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lTargetId.
     *
     * @param oTarget
     *        , The sepecific target object
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByTarget(UnitConnection oTarget) throws SQLException
    {
        return find
        (
            "m_lTargetId = ?" ,
            new Object[] { new Long(( oTarget == null ) ? -1L : oTarget.getOid()) }
        );
    }

    /**
     * Get a total number of PropertyTable objects.
     *
     * @return int, a total number of PropertyTable data.
     *
     * @exception SQLException
     *            if there exists any error
     */
    public static int count(TransactionManager tzm) throws SQLException
    {
        // Passing null for both clause and values counts every row through the given
        // TransactionManager.
        return count(tzm, null, null);
    }

    /**
     *
     * Get a total number of PropertyTable objects.
     *
     * @return int, a total number of PropertyTable data.
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int count() throws SQLException
    {
        // The casts select count(String, Object), which counts every row using the injected tranz.
        return count((String) null, (Object) null);
    }

    /**
     * Get a total number of PropertyTable objects.
     *
     * @param szWhere
     *        in the format of a 'WHERE' clause without including
     *        the 'WHERE' string
     *
     * @param oVars
     *        a variable array or a single variable which
     *        will replace the question marks ('?') in the 'szWhere'
     *        parameter.
     *
     * @return int, a total number of PropertyTable data.
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int count(String szWhere, Object oVars) throws SQLException
    {
        // Uses the static injected TransactionManager. This overload only works after injection
        // has run.
        return count(tranz, szWhere, oVars);
    }

    /**
     * Get a total number of PropertyTable objects.
     *
     * @param szWhere
     *        in the format of a 'WHERE' clause without including
     *        the 'WHERE' string
     *
     * @param oVars
     *        a variable array or a single variable which
     *        will replace the question marks ('?') in the 'szWhere'
     *        parameter.
     *
     * @return int, a total number of PropertyTable data.
     *
     * @throws java.sql.SQLException if there exists any error
     */
    @SuppressWarnings("rawtypes")
    public static int count(TransactionManager tzm, String szWhere, Object oVars)
            throws SQLException
    {
        Query q = null;
        List result = null;
        List<Long> l = null;
        List<PropertyTable> lresult = null;
        int cnt = 0;

        //Used to local Cache.
        FindKey fk = new FindKey(szWhere, oVars,null,FindKey.FindKeyType.Multiple);
        // The cache path is tried only once dbEvent is Initialized, the primary-key cache is
        // enabled, and that cache holds at least one row. Because the dbEvent test comes first and
        // && stops early, neither cache is touched before initialization. An empty cache goes
        // straight to the database.
        if (dbEvent==DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
        {
            // Looks up the stored key equal to fk. The stored key's dirty flag tells whether its
            // cached oid list is still current; the freshly built fk carries no such history.
            FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
            // A clean stored key whose list is null or empty does not reach the else-if below. In
            // that case the cache query is skipped and the count falls through to the database, so
            // a cached empty list is never returned as 0. A dirty or missing key goes on to the
            // cache scan instead.
            if(ofk!=null && !ofk.isMultiFindKeyDirty()){
                    l =  m_lhmFindCache.get(ofk);
                if (l!=null && !l.isEmpty()){
                    Trace.logFine("PropertyTable:count from FindKey", " ----Cache Record Size: { "+l.size()+" }");
                    // The count is the size of the cached oid list, for example 3 for [11, 12,
                    // 15]. The rows themselves are not read again.
                    return l.size();
                }
            }
            //only query the cache itself while it is not too large
            else if( m_lhmPKCache.getSize()<6000)
            {
                try
                {
                    // Evaluates the same where clause and values against the cached rows. A null
                    // or empty result is not taken as zero; it falls through to the database
                    // query.
                    lresult = m_lhmPKCache.query(szWhere, oVars);
                    if (lresult != null && !lresult.isEmpty())
                    {
                        // Register FindKey:Long to cache
                        l = new ArrayList<Long>(100);
                        for ( PropertyTable bean : lresult )
                        {
                            l.add(bean.getOid());
                        }
                        // Stored under the new fk, so a later count with an equal clause and
                        // values finds it through getOriginalKey and answers from the oid list.
                        m_lhmFindCache.put(fk, l);
                        Trace.logFine("PropertyTable:count from Cache", " ----Cache Record Size: { "+lresult.size()+" }");
                        return lresult.size();
                    }
                } catch (Exception e)
                {
                    Trace.logError("PropertyTable.:count from cache", e.getMessage(), e);
                }
            }

        }

        // The database path does not record its result in the find cache. Only a count answered by
        // the cache scan registers a FindKey.
        try
        {
            // A null tzm, including a default tranz that was never injected, throws here. The
            // catch below then turns that exception into an SQLException.
            EntityManager em = tzm.getEntityManager();

            // A null, empty or blank clause counts every row of the table.
            if (szWhere != null && szWhere.trim().length() != 0)
            {
                // The converted clause is at key 0 and its bind values at key 1. A null map leaves
                // the caller's clause and values as they were.
                Map tp =  convert( szWhere, oVars);
                if(tp != null){
                    szWhere = tp.get(0) + "";
                    oVars = tp.get(1);
                }
                // The clause text is pasted into the query as is. Only the values passed through
                // oVars are bound as parameters, so values belong behind '?' placeholders, not in
                // szWhere.
                q = em.createQuery("SELECT COUNT(*) FROM PropertyTable WHERE " + szWhere);
            }
            else
            {
                q = em.createQuery("SELECT COUNT(*) FROM PropertyTable");
            }

            // Binding runs after either branch, so oVars reaches the query even when no clause was
            // given.
            bindVars(q, oVars);

            // Marks the query read-only to Hibernate, so nothing it returns is dirty-checked or
            // flushed with the transaction.
            q.setHint("org.hibernate.readonly", true);
            result = q.getResultList();

            // A null or empty result list leaves the count at 0.
            if (result != null && !result.isEmpty())
            {
                // Going through toString accepts whatever numeric type COUNT yields, for example
                // 42L becomes "42" and then 42. A count above Integer.MAX_VALUE makes parseInt
                // throw, and the catch wraps that in an SQLException.
                cnt = Integer.parseInt(result.get(0).toString());
            }

            return cnt;
        } catch (Exception e)
        {
            // For these two exception types the transaction is marked rollback-only before the
            // exception leaves, but only while getRefNO() is above zero.
            if ((e instanceof SQLException) || (e instanceof StaleObjectStateException))
            {
                if (tzm.getRefNO() > 0)
                {
                    tzm.setRollbackOnly();
                }
                throw e instanceof SQLException ? (SQLException) e : new SQLException("Error count( TransactionManager , String , Object ): " + e.getMessage(), e);
            }
            // Every other failure is wrapped with its message, and the original is kept as the
            // cause.
            throw new SQLException("Error count( TransactionManager , String , Object ): " + e.getMessage(),
                    e);
        }

    }

    /**
     * Get a total number of associated PropertyTable objects
     * with a specified 'm_lOwnerId'.
     *
     * @return int, a total number of the related PropertyTable objects.
     *
     * @exception SQLException if there exists any error
     */
    public static int countByOwnerId(TransactionManager tzm, long lForeignOid)
            throws SQLException
    {
        // A single Long is passed rather than an array; per the count contract, oVars may be
        // either.
        return count(tzm,"m_lOwnerId = ?", new Long(lForeignOid));
    }

    /**
     *
     * Get a total number of associated PropertyTable objects
     * with a specified 'm_lOwnerId'.
     *
     * @return int, a total number of the related PropertyTable objects.
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByOwnerId(long lForeignOid) throws SQLException
    {
        return count("m_lOwnerId = ?", new Long(lForeignOid));
    }

    /**
     * Get a total number of associated PropertyTable objects
     * with a specified 'm_lTargetId'.
     *
     * @return int, a total number of the related PropertyTable objects.
     *
     * @exception SQLException if there exists any error
     */
    public static int countByTargetId(TransactionManager tzm, long lForeignOid)
            throws SQLException
    {
        return count(tzm,"m_lTargetId = ?", new Long(lForeignOid));
    }

    /**
     *
     * Get a total number of associated PropertyTable objects
     * with a specified 'm_lTargetId'.
     *
     * @return int, a total number of the related PropertyTable objects.
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByTargetId(long lForeignOid) throws SQLException
    {
        return count("m_lTargetId = ?", new Long(lForeignOid));
    }

    /**
     *
     * Count an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @return numer of PropertyTable rows
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByOwner(TransactionManager tzm, User oOwner) throws SQLException
    {
        // A null owner is counted as oid -1 rather than rejected.
        return count
        (
            tzm ,
            "m_lOwnerId = ?" ,
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) }
        );
    }

    /**
     *
     * Count an row from PropertyTable
     * to match m_lOwnerId.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @return numer of PropertyTable rows
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByOwner(User oOwner) throws SQLException
    {
        return count
        (
            "m_lOwnerId = ?" ,
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) }
        );
    }

    /**
     *
     * Count an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @return numer of PropertyTable rows
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByOwner(TransactionManager tzm, Unit oOwner) throws SQLException
    {
        return count
        (
            tzm ,
            "m_lOwnerId = ?" ,
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) }
        );
    }

    /**
     *
     * Count an row from PropertyTable
     * to match m_lOwnerId.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @return numer of PropertyTable rows
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByOwner(Unit oOwner) throws SQLException
    {
        return count
        (
            "m_lOwnerId = ?" ,
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) }
        );
    }

    /**
     *
     * Count an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @return numer of PropertyTable rows
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByOwner(TransactionManager tzm, Domain oOwner) throws SQLException
    {
        return count
        (
            tzm ,
            "m_lOwnerId = ?" ,
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) }
        );
    }

    /**
     *
     * Count an row from PropertyTable
     * to match m_lOwnerId.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @return numer of PropertyTable rows
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByOwner(Domain oOwner) throws SQLException
    {
        return count
        (
            "m_lOwnerId = ?" ,
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) }
        );
    }

    /**
     *
     * Count an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @return numer of PropertyTable rows
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByOwner(TransactionManager tzm, DSViewServer oOwner) throws SQLException
    {
        return count
        (
            tzm ,
            "m_lOwnerId = ?" ,
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) }
        );
    }

    /**
     *
     * Count an row from PropertyTable
     * to match m_lOwnerId.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @return numer of PropertyTable rows
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByOwner(DSViewServer oOwner) throws SQLException
    {
        return count
        (
            "m_lOwnerId = ?" ,
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) }
        );
    }

    /**
     *
     * Count an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @return numer of PropertyTable rows
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByOwner(TransactionManager tzm, NmmDefinition oOwner) throws SQLException
    {
        return count
        (
            tzm ,
            "m_lOwnerId = ?" ,
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) }
        );
    }

    /**
     *
     * Count an row from PropertyTable
     * to match m_lOwnerId.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @return numer of PropertyTable rows
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByOwner(NmmDefinition oOwner) throws SQLException
    {
        return count
        (
            "m_lOwnerId = ?" ,
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) }
        );
    }

    /**
     *
     * Count an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @return numer of PropertyTable rows
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByOwner(TransactionManager tzm, UnitConnection oOwner) throws SQLException
    {
        return count
        (
            tzm ,
            "m_lOwnerId = ?" ,
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) }
        );
    }

    /**
     *
     * Count an row from PropertyTable
     * to match m_lOwnerId.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @return numer of PropertyTable rows
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByOwner(UnitConnection oOwner) throws SQLException
    {
        return count
        (
            "m_lOwnerId = ?" ,
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) }
        );
    }

    /**
     *
     * Count an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param szName
     *        , The sepecific name
     * @return numer of PropertyTable rows
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByOwnerAndName(TransactionManager tzm, User oOwner, String szName) throws SQLException
    {
        // A null owner becomes -1, while szName is bound exactly as given, null included.
        return count
        (
            tzm ,
            "m_lOwnerId = ? AND m_szName = ?" ,
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , szName }
        );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * name. A null owner is searched for as owner id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param szName
     *            , the name of the property to search for.
     */
    public static int countByOwnerAndName(User oOwner, String szName)
            throws SQLException {
        // With no @Inheritance annotation, JPA's default single-table mapping applies: every
        // subclass keeps its rows in this one table, and the entitytype column tells them apart. A
        // null owner is searched as id -1, so this never dereferences null. It matches only rows
        // that were stored with owner id -1.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        // The condition names no owner type, so rows are counted for any entity whose oid equals
        // lOwnerId, whatever kind of owner stored them. Values bind in array order: the owner id
        // fills the first ? and the name the second. Swapping one without the other compares the
        // name against the owner column. Example: owner oid 42 and name "color" count rows with
        // m_lOwnerId 42 and m_szName "color".
        return count(
                "m_lOwnerId = ? AND m_szName = ?",
                new Object [] { new Long(lOwnerId), szName }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * name. A null owner is searched for as owner id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param szName
     *            , the name of the property to search for.
     */
    public static int countByOwnerAndName(TransactionManager tzm, Unit oOwner, String szName)
            throws SQLException {
        // Same lookup as the Unit overload without a transaction manager. The only difference is
        // that tzm is handed on to count.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        // Condition and binding order are identical to the overload without tzm. Keep the two in
        // step when either changes.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_szName = ?",
                new Object [] { new Long(lOwnerId), szName }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * name. A null owner is searched for as owner id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param szName
     *            , the name of the property to search for.
     */
    public static int countByOwnerAndName(Unit oOwner, String szName)
            throws SQLException {
        // A literal null owner fits every two-argument name overload here. Cast it, e.g. (Unit)
        // null, to choose one. The result is the same whichever overload is chosen, since each
        // searches a null owner as -1.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        // Unit oids share m_lOwnerId with every other owner type, so a Unit and a User with the
        // same oid count the same rows.
        return count(
                "m_lOwnerId = ? AND m_szName = ?",
                new Object [] { new Long(lOwnerId), szName }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * name. A null owner is searched for as owner id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param szName
     *            , the name of the property to search for.
     */
    public static int countByOwnerAndName(TransactionManager tzm, Domain oOwner, String szName)
            throws SQLException {
        // A null Domain is searched as -1, the same id a null owner of any other type produces.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        // Only tzm sets this apart from the Domain overload below. The parameters bind in the same
        // order.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_szName = ?",
                new Object [] { new Long(lOwnerId), szName }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * name. A null owner is searched for as owner id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param szName
     *            , the name of the property to search for.
     */
    public static int countByOwnerAndName(Domain oOwner, String szName)
            throws SQLException {
        // The Domain's oid is read once, before the query is built. The count reflects whatever
        // getOid returns at that moment.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        // Owner id first, name second, matching the two placeholders in order.
        return count(
                "m_lOwnerId = ? AND m_szName = ?",
                new Object [] { new Long(lOwnerId), szName }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * name. A null owner is searched for as owner id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param szName
     *            , the name of the property to search for.
     */
    public static int countByOwnerAndName(TransactionManager tzm, DSViewServer oOwner, String szName)
            throws SQLException {
        // Null DSViewServer owner becomes -1, so callers may pass null without checking.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        // Same query as the DSViewServer overload without tzm, run through count with tzm.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_szName = ?",
                new Object [] { new Long(lOwnerId), szName }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * name. A null owner is searched for as owner id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param szName
     *            , the name of the property to search for.
     */
    public static int countByOwnerAndName(DSViewServer oOwner, String szName)
            throws SQLException {
        // The -1 default is kept only when the owner is null. Otherwise the owner's oid replaces
        // it.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        // As in every name overload, the id is boxed as a Long and the name is passed as given.
        return count(
                "m_lOwnerId = ? AND m_szName = ?",
                new Object [] { new Long(lOwnerId), szName }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * name. A null owner is searched for as owner id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param szName
     *            , the name of the property to search for.
     */
    public static int countByOwnerAndName(TransactionManager tzm, NmmDefinition oOwner, String szName)
            throws SQLException {
        // A null NmmDefinition owner counts rows stored under owner id -1.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        // Shares its condition with the NmmDefinition overload below, adding only tzm.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_szName = ?",
                new Object [] { new Long(lOwnerId), szName }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * name. A null owner is searched for as owner id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param szName
     *            , the name of the property to search for.
     */
    public static int countByOwnerAndName(NmmDefinition oOwner, String szName)
            throws SQLException {
        // Example: an NmmDefinition with oid 12 and name "x" binds {12, "x"}. A null one binds
        // {-1, "x"}.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        // The name is compared with =, so it must equal the stored m_szName exactly.
        return count(
                "m_lOwnerId = ? AND m_szName = ?",
                new Object [] { new Long(lOwnerId), szName }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * name. A null owner is searched for as owner id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param szName
     *            , the name of the property to search for.
     */
    public static int countByOwnerAndName(TransactionManager tzm, UnitConnection oOwner, String szName)
            throws SQLException {
        // Null UnitConnection owner maps to -1, like every other owner type in this class.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        // Identical to the UnitConnection overload without tzm apart from passing tzm to count.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_szName = ?",
                new Object [] { new Long(lOwnerId), szName }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * name. A null owner is searched for as owner id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param szName
     *            , the name of the property to search for.
     */
    public static int countByOwnerAndName(UnitConnection oOwner, String szName)
            throws SQLException {
        // UnitConnection oids land in the same m_lOwnerId column as all other owner types. Only
        // the oid separates them.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        // Owner id binds the first placeholder and name the second.
        return count(
                "m_lOwnerId = ? AND m_szName = ?",
                new Object [] { new Long(lOwnerId), szName }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, User oOwner, User oTarget)
            throws SQLException {
        // Owner and target fall back to -1 independently. A null on either side still runs the
        // search, and both null counts rows whose owner and target ids are both -1.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // The owner id binds the first ? and the target id the second, so the array order must
        // follow the condition. Example: owner oid 7 with a null target gives {7, -1}. That counts
        // only rows of owner 7 stored with target id -1, not rows of owner 7 with any target.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(User oOwner, User oTarget)
            throws SQLException {
        // Same rule as the tzm overload above: each side defaults to -1 on its own.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // With owner and target both Users, passing the same User twice counts rows that point
        // from that user to itself.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, User oOwner, Unit oTarget)
            throws SQLException {
        // A null User owner becomes -1 regardless of the target.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        // The target side has its own -1 default, separate from the owner's.
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Differs from the User-Unit overload below only by handing tzm to count.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(User oOwner, Unit oTarget)
            throws SQLException {
        // As elsewhere, a literal null for both arguments fits many target overloads at once. Cast
        // at least one argument to choose.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // The target column, like the owner column, carries no type, so only the Unit's oid
        // identifies it.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, User oOwner, Domain oTarget)
            throws SQLException {
        // Example: User oid 3 owning Domain oid 9 binds {3, 9}.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Same query as the User-Domain overload without tzm.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(User oOwner, Domain oTarget)
            throws SQLException {
        // A null User owner and a null Domain target bind {-1, -1}.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Owner id is bound before target id, matching the condition text.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, User oOwner, DSViewServer oTarget)
            throws SQLException {
        // Owner and target nulls are handled independently; neither check depends on the other.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // tzm is the only addition over the User-DSViewServer overload below.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(User oOwner, DSViewServer oTarget)
            throws SQLException {
        // A null DSViewServer target searches target id -1, not every target.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Both ids are boxed as Long before binding.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, User oOwner, Service oTarget)
            throws SQLException {
        // A null Service target is searched as -1, the same as any other null target type.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Identical condition to the User-Service overload without tzm.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(User oOwner, Service oTarget)
            throws SQLException {
        // Example: User oid 5 with a null Service binds {5, -1}.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // The first ? takes the owner id and the second the target id.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, User oOwner, NmmDefinition oTarget)
            throws SQLException {
        // Each null side becomes -1 before the query is built.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Matches the User-NmmDefinition overload below except for tzm.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(User oOwner, NmmDefinition oTarget)
            throws SQLException {
        // A null owner and a non-null target still run the query, counting rows with owner id -1
        // and that target.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Owner first, target second; reversing the array swaps the roles of the two objects.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, User oOwner, UnitConnection oTarget)
            throws SQLException {
        // The UnitConnection target falls back to -1 independently of the User owner.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Same as the User-UnitConnection overload without tzm.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(User oOwner, UnitConnection oTarget)
            throws SQLException {
        // Example: User oid 2 and UnitConnection oid 2 bind {2, 2}. Type plays no part in the
        // match.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Keep the array in the order of the placeholders.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, Unit oOwner, User oTarget)
            throws SQLException {
        // Unit as owner, User as target: the roles follow parameter order, not type.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Only tzm differs from the Unit-User overload below.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(Unit oOwner, User oTarget)
            throws SQLException {
        // Swapping the arguments of a User-Unit call gives a different query. Owner here is the
        // Unit.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // The Unit's oid binds as owner and the User's oid as target.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, Unit oOwner, Unit oTarget)
            throws SQLException {
        // With both arguments Units, the same Unit may be passed twice to count self-referencing
        // rows.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Same condition as the Unit-Unit overload without tzm.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(Unit oOwner, Unit oTarget)
            throws SQLException {
        // Each null Unit becomes -1 on its own side.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Owner id before target id.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, Unit oOwner, Domain oTarget)
            throws SQLException {
        // Null Unit owner gives -1 whether or not the Domain target is set.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // tzm is the only thing added over the Unit-Domain overload below.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(Unit oOwner, Domain oTarget)
            throws SQLException {
        // Example: Unit oid 4 owning Domain oid 1 binds {4, 1}.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Binding order follows the condition text.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, Unit oOwner, DSViewServer oTarget)
            throws SQLException {
        // Owner and target are checked for null separately.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Identical to the Unit-DSViewServer overload without tzm.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(Unit oOwner, DSViewServer oTarget)
            throws SQLException {
        // A null DSViewServer target narrows the count to rows with target id -1.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Owner id fills the first ?, target id the second.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, Unit oOwner, Service oTarget)
            throws SQLException {
        // Null handling for the Service target matches every other target type: -1.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Same query as the Unit-Service overload below, plus tzm.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(Unit oOwner, Service oTarget)
            throws SQLException {
        // Example: Unit oid 8 with a null Service binds {8, -1}.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Both values are boxed as Long in owner-then-target order.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, Unit oOwner, NmmDefinition oTarget)
            throws SQLException {
        // Null Unit owner and null NmmDefinition target are each turned into -1.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Only tzm separates this from the Unit-NmmDefinition overload.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(Unit oOwner, NmmDefinition oTarget)
            throws SQLException {
        // The target's oid is read once, before the query runs.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Array order must track the placeholders.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, Unit oOwner, UnitConnection oTarget)
            throws SQLException {
        // UnitConnection target defaults to -1 when null.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Same condition as the Unit-UnitConnection overload without tzm.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(Unit oOwner, UnitConnection oTarget)
            throws SQLException {
        // Example: both null binds {-1, -1}.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Owner first, target second.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, Domain oOwner, User oTarget)
            throws SQLException {
        // Domain owner with User target; roles follow parameter order.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Adds tzm to the Domain-User query below and nothing else.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(Domain oOwner, User oTarget)
            throws SQLException {
        // Null Domain owner becomes -1 independently of the target.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Domain oid binds as owner, User oid as target.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Unit oTarget)
            throws SQLException {
        // Each side falls back to -1 on its own.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Same as the Domain-Unit overload without tzm.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(Domain oOwner, Unit oTarget)
            throws SQLException {
        // Example: Domain oid 6 owning Unit oid 11 binds {6, 11}.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Keep owner id before target id.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Domain oTarget)
            throws SQLException {
        // The same Domain passed twice counts rows pointing from it to itself.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // tzm is the only difference from the Domain-Domain overload below.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(Domain oOwner, Domain oTarget)
            throws SQLException {
        // Null on either side becomes -1.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Owner first, target second.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, Domain oOwner, DSViewServer oTarget)
            throws SQLException {
        // A null DSViewServer target is searched as -1.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Identical condition to the Domain-DSViewServer overload without tzm.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(Domain oOwner, DSViewServer oTarget)
            throws SQLException {
        // Null Domain owner and non-null target still run the query.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Ids bind in the order of the placeholders.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Service oTarget)
            throws SQLException {
        // Service target maps to -1 when null, the same as the others.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Same query as the Domain-Service overload, plus tzm.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(Domain oOwner, Service oTarget)
            throws SQLException {
        // Example: Domain oid 2 with a null Service binds {2, -1}.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Owner id first, target id second.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, Domain oOwner, NmmDefinition oTarget)
            throws SQLException {
        // Each null side is replaced by -1 separately.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Only tzm differs from the Domain-NmmDefinition overload.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(Domain oOwner, NmmDefinition oTarget)
            throws SQLException {
        // NmmDefinition oid is read once, before binding.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Array order follows the condition.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, Domain oOwner, UnitConnection oTarget)
            throws SQLException {
        // Null UnitConnection target becomes -1.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Same as the Domain-UnitConnection overload without tzm.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(Domain oOwner, UnitConnection oTarget)
            throws SQLException {
        // Example: both null binds {-1, -1}.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Owner first, target second.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, User oTarget)
            throws SQLException {
        // DSViewServer as owner, User as target; the order of parameters sets the roles.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Adds tzm to the DSViewServer-User query below.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(DSViewServer oOwner, User oTarget)
            throws SQLException {
        // Null owner gives -1 independently of the target.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // DSViewServer oid binds as owner.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Unit oTarget)
            throws SQLException {
        // Owner and target nulls are checked separately.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Same condition as the DSViewServer-Unit overload without tzm.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(DSViewServer oOwner, Unit oTarget)
            throws SQLException {
        // Example: DSViewServer oid 1 owning Unit oid 30 binds {1, 30}.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Owner id before target id.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Domain oTarget)
            throws SQLException {
        // A null Domain target is searched as -1.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Only tzm differs from the DSViewServer-Domain overload.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(DSViewServer oOwner, Domain oTarget)
            throws SQLException {
        // Null handling is per side.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Keep array order in step with the placeholders.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, DSViewServer oTarget)
            throws SQLException {
        // The same server passed twice counts rows pointing from it to itself.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Identical to the DSViewServer-DSViewServer overload without tzm.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(DSViewServer oOwner, DSViewServer oTarget)
            throws SQLException {
        // Each null server becomes -1.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Owner first, target second.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Service oTarget)
            throws SQLException {
        // Null Service target maps to -1.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Same query as the DSViewServer-Service overload, plus tzm.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(DSViewServer oOwner, Service oTarget)
            throws SQLException {
        // Example: DSViewServer oid 3 with Service oid 3 binds {3, 3}. Types are not compared.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Owner id fills the first ?, target id the second.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, NmmDefinition oTarget)
            throws SQLException {
        // Each side falls back to -1 independently.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Only tzm separates this from the DSViewServer-NmmDefinition overload.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(DSViewServer oOwner, NmmDefinition oTarget)
            throws SQLException {
        // A null owner still runs the query, counting rows with owner id -1.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Binding order matches the condition.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     *
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget)
            throws SQLException {
        // Null UnitConnection target becomes -1, the same as every other target type.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Same condition and binding order as the other target overloads, with tzm handed on to
        // count.
        return count(
                tzm,
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     Counts the property rows with the given owner and target.
     A null owner or target is matched as id -1.
     */
    public static int countByOwnerAndTarget(DSViewServer oOwner, UnitConnection oTarget)
        throws SQLException {

    // The array values bind to the ? placeholders in order, so the owner id must come before the
    // target id. Swapping them would count rows with the roles reversed. A null argument becomes
    // -1 before binding, so it matches only rows whose stored id is -1. It never means "any owner"
    // or "any target".
    return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    /**
     * This has the same where clause and bound values as the overload below it. The only
     * difference is that tzm is handed on to count, which the overloads without a
     * TransactionManager call without one.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, User oTarget)
        throws SQLException {

    return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    /**
     * This is the form without a TransactionManager, so count is called with only the where clause
     * and the two ids.
     */
    public static int countByOwnerAndTarget(NmmDefinition oOwner, User oTarget)
        throws SQLException {

    return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    /**
     * This passes tzm to count. The target is a Unit, but only its oid is used.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, Unit oTarget)
        throws SQLException {

    return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    public static int countByOwnerAndTarget(NmmDefinition oOwner, Unit oTarget)
        throws SQLException {

    return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    /**
     * This passes tzm to count. The target is a Domain, but only its oid is used.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, Domain oTarget)
        throws SQLException {

    return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    public static int countByOwnerAndTarget(NmmDefinition oOwner, Domain oTarget)
        throws SQLException {

    return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    /**
     * This passes tzm to count. Here both the owner and target are compared only by oid, whatever
     * their types.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, DSViewServer oTarget)
        throws SQLException {

    return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    public static int countByOwnerAndTarget(NmmDefinition oOwner, DSViewServer oTarget)
        throws SQLException {

    return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    public static int countByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, Service oTarget)
        throws SQLException {

    return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    public static int countByOwnerAndTarget(NmmDefinition oOwner, Service oTarget)
        throws SQLException {

    return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    /**
     * Owner and target have the same type here. The same object passed twice counts rows whose
     * owner and target ids are equal.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, NmmDefinition oTarget)
        throws SQLException {

    return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    public static int countByOwnerAndTarget(NmmDefinition oOwner, NmmDefinition oTarget)
        throws SQLException {

    return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    public static int countByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, UnitConnection oTarget)
        throws SQLException {

    return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    public static int countByOwnerAndTarget(NmmDefinition oOwner, UnitConnection oTarget)
        throws SQLException {

    return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    /**
     * From here the owner is a UnitConnection. Only its oid reaches the query, so the rules are
     * the same as for the overloads above: owner first, target second, and -1 for a null.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, User oTarget)
        throws SQLException {

    return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    public static int countByOwnerAndTarget(UnitConnection oOwner, User oTarget)
        throws SQLException {

    return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    public static int countByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Unit oTarget)
        throws SQLException {

    return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    public static int countByOwnerAndTarget(UnitConnection oOwner, Unit oTarget)
        throws SQLException {

    return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    public static int countByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Domain oTarget)
        throws SQLException {

    return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    public static int countByOwnerAndTarget(UnitConnection oOwner, Domain oTarget)
        throws SQLException {

    return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    public static int countByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, DSViewServer oTarget)
        throws SQLException {

    return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    public static int countByOwnerAndTarget(UnitConnection oOwner, DSViewServer oTarget)
        throws SQLException {

    return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    public static int countByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Service oTarget)
        throws SQLException {

    return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    public static int countByOwnerAndTarget(UnitConnection oOwner, Service oTarget)
        throws SQLException {

    return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    public static int countByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, NmmDefinition oTarget)
        throws SQLException {

    return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    public static int countByOwnerAndTarget(UnitConnection oOwner, NmmDefinition oTarget)
        throws SQLException {

    return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    /**
     * Owner and target have the same type here. The same object passed twice counts rows whose
     * owner and target ids are equal.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, UnitConnection oTarget)
        throws SQLException {

    return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    public static int countByOwnerAndTarget(UnitConnection oOwner, UnitConnection oTarget)
        throws SQLException {

    return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }

    /**
     * These overloads add a third condition on m_szGroups, so a row must match owner, target and
     * groups to be counted. A row that matches owner and target under another groups string is not
     * counted here, although countByOwnerAndTarget would count it.
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner, User oTarget, String szGroups)
        throws SQLException {

    // szGroups is bound as the third value and compared with =, so it must equal the stored groups
    // string exactly. Unlike the owner and target, it gets no null substitution and is passed to
    // count as given.
    return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

    /**
     * This is the form without a TransactionManager. The clause and its three values are the same
     * as in the overload above.
     */
    public static int countByOwnerAndTargetAndGroups(User oOwner, User oTarget, String szGroups)
        throws SQLException {

    return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

    /**
     * This passes tzm to count. A null Unit target is bound as -1, while szGroups goes through as
     * given.
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner, Unit oTarget, String szGroups)
        throws SQLException {

    return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

    public static int countByOwnerAndTargetAndGroups(User oOwner, Unit oTarget, String szGroups)
        throws SQLException {

    return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner, Domain oTarget, String szGroups)
        throws SQLException {

    return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

    public static int countByOwnerAndTargetAndGroups(User oOwner, Domain oTarget, String szGroups)
        throws SQLException {

    return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner, DSViewServer oTarget, String szGroups)
        throws SQLException {

    return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

    public static int countByOwnerAndTargetAndGroups(User oOwner, DSViewServer oTarget, String szGroups)
        throws SQLException {

    return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

    /**
     * This passes tzm to count. A null Service target is bound as -1, while szGroups goes through
     * as given.
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner, Service oTarget, String szGroups)
        throws SQLException {

    return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

    public static int countByOwnerAndTargetAndGroups(User oOwner, Service oTarget, String szGroups)
        throws SQLException {

    return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner, NmmDefinition oTarget, String szGroups)
        throws SQLException {

    return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

    public static int countByOwnerAndTargetAndGroups(User oOwner, NmmDefinition oTarget, String szGroups)
        throws SQLException {

    return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner, UnitConnection oTarget, String szGroups)
        throws SQLException {

    return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

    public static int countByOwnerAndTargetAndGroups(User oOwner, UnitConnection oTarget, String szGroups)
        throws SQLException {

    return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

    /**
     * From here the owner is a Unit. As with the User-owner overloads, the owner and target become
     * ids, with -1 for a null, and szGroups is bound unchanged.
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner, User oTarget, String szGroups)
        throws SQLException {

    return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

    public static int countByOwnerAndTargetAndGroups(Unit oOwner, User oTarget, String szGroups)
        throws SQLException {

    return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

    /**
     * Owner and target are both Units. The same Unit passed twice counts rows whose owner and
     * target ids are equal and whose groups string matches.
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner, Unit oTarget, String szGroups)
        throws SQLException {

    return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

    public static int countByOwnerAndTargetAndGroups(Unit oOwner, Unit oTarget, String szGroups)
        throws SQLException {

    return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner, Domain oTarget, String szGroups)
        throws SQLException {

    return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

    public static int countByOwnerAndTargetAndGroups(Unit oOwner, Domain oTarget, String szGroups)
        throws SQLException {

    return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner, DSViewServer oTarget, String szGroups)
        throws SQLException {

    return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

    public static int countByOwnerAndTargetAndGroups(Unit oOwner, DSViewServer oTarget, String szGroups)
        throws SQLException {

    return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

    /**
     * This passes tzm to count. A null Service target is bound as -1, while szGroups goes through
     * as given.
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner, Service oTarget, String szGroups)
        throws SQLException {

    return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

    public static int countByOwnerAndTargetAndGroups(Unit oOwner, Service oTarget, String szGroups)
        throws SQLException {

    return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner, NmmDefinition oTarget, String szGroups)
        throws SQLException {

    return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

    public static int countByOwnerAndTargetAndGroups(Unit oOwner, NmmDefinition oTarget, String szGroups)
        throws SQLException {

    return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

    /**
     * This passes tzm to count. A null UnitConnection target is bound as -1, while szGroups goes
     * through as given.
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner, UnitConnection oTarget, String szGroups)
        throws SQLException {

    return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

    /**
     * This is the last overload without a TransactionManager. It has the same three values in the
     * same order as the one above.
     */
    public static int countByOwnerAndTargetAndGroups(Unit oOwner, UnitConnection oTarget, String szGroups)
        throws SQLException {

    return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

    /**
     * Counts rows whose owner id, target id and groups string all match exactly. The three values
     * bind to the "?" placeholders by position, so the array order (owner, target, groups) must
     * follow the order in the clause. A null owner or target does not throw; its id becomes -1, so
     * it only matches rows stored with -1. Example: owner null, target with oid 42, groups "admin"
     * binds {-1L, 42L, "admin"}.
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, Domain oOwner, User oTarget, String szGroups) throws SQLException
    {
        // The caller's TransactionManager is passed through, so the count runs under whatever
        // transaction the caller supplies rather than one picked here.
        return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    /**
     * Same clause and the same null-to-minus-one binding as the TransactionManager form, without a
     * manager argument. The two forms must change together, or callers get different counts
     * depending on which one they use.
     */
    public static int countByOwnerAndTargetAndGroups(Domain oOwner, User oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    /**
     * The overloads differ only in the declared types of owner and target. A bare null literal in
     * either position matches several of them and does not compile, so callers must cast null to
     * the intended type.
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, Domain oOwner, Unit oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(Domain oOwner, Unit oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    /**
     * Only oids are compared, and the clause has no test on what kind of object the owner or
     * target is. So a Domain target and, for example, a Unit target with the same oid are counted
     * together under the same owner and groups.
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, Domain oOwner, Domain oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    /**
     * Domain to Domain pairs count the same way. The owner and target ids are bound separately, so
     * a Domain that is its own target matches only rows holding its oid in both columns.
     */
    public static int countByOwnerAndTargetAndGroups(Domain oOwner, Domain oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    /**
     * With a null DSViewServer target the target id is -1, so only rows stored with -1 as target
     * are counted, not rows for every server.
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, Domain oOwner, DSViewServer oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(Domain oOwner, DSViewServer oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, Domain oOwner, Service oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(Domain oOwner, Service oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    /**
     * NmmDefinition targets use the same oid-only match. Any row linking this owner to another
     * kind of target with an equal oid is counted as well.
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, Domain oOwner, NmmDefinition oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(Domain oOwner, NmmDefinition oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    /**
     * UnitConnection is the last target type offered for Domain owners. Targets of any other type
     * have no overload here and will not compile.
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, Domain oOwner, UnitConnection oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(Domain oOwner, UnitConnection oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    /**
     * Overloads for DSViewServer owners. They bind exactly like the Domain-owner forms, with the
     * server's oid in the owner position, or -1 when the server is null.
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, DSViewServer oOwner, User oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(DSViewServer oOwner, User oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, DSViewServer oOwner, Unit oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(DSViewServer oOwner, Unit oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, DSViewServer oOwner, Domain oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(DSViewServer oOwner, Domain oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    /**
     * A server paired with itself binds the same oid twice, so only rows whose owner and target
     * columns both hold that oid are counted.
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, DSViewServer oOwner, DSViewServer oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(DSViewServer oOwner, DSViewServer oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, DSViewServer oOwner, Service oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(DSViewServer oOwner, Service oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, DSViewServer oOwner, NmmDefinition oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(DSViewServer oOwner, NmmDefinition oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(DSViewServer oOwner, UnitConnection oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    /**
     * Overloads for NmmDefinition owners. Placeholder order and null handling are the same as
     * above; only the declared owner type changes.
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, NmmDefinition oOwner, User oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(NmmDefinition oOwner, User oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, NmmDefinition oOwner, Unit oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(NmmDefinition oOwner, Unit oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, NmmDefinition oOwner, Domain oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(NmmDefinition oOwner, Domain oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, NmmDefinition oOwner, DSViewServer oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(NmmDefinition oOwner, DSViewServer oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, NmmDefinition oOwner, Service oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(NmmDefinition oOwner, Service oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    /**
     * Both ids come from NmmDefinition objects here, yet the clause still checks only numbers, so
     * the object types leave the result unaffected.
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, NmmDefinition oOwner, NmmDefinition oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(NmmDefinition oOwner, NmmDefinition oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, NmmDefinition oOwner, UnitConnection oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(NmmDefinition oOwner, UnitConnection oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    /**
     * Overloads for UnitConnection owners. Together with the Domain, DSViewServer and
     * NmmDefinition groups, these are the only owner types offered. A User, Unit or Service owner
     * has no overload and will not compile.
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, User oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    /**
     * Same clause as the TransactionManager form just above. A null UnitConnection owner binds -1
     * instead of throwing.
     */
    public static int countByOwnerAndTargetAndGroups(UnitConnection oOwner, User oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, Unit oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(UnitConnection oOwner, Unit oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, Domain oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(UnitConnection oOwner, Domain oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, DSViewServer oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(UnitConnection oOwner, DSViewServer oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, Service oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    /**
     * Last pairing in the set. Adding a new owner or target type means adding both the
     * TransactionManager form and the plain form, each keeping the owner, target, groups order of
     * the placeholders.
     */
    public static int countByOwnerAndTargetAndGroups(UnitConnection oOwner, Service oTarget, String szGroups) throws SQLException
    {
        return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
    }

    /**
     * Counts rows by owner, target and groups string inside the given TransactionManager. Any
     * SQLException from count is passed on to the caller.
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm,
                                                           UnitConnection oOwner,
                                                           NmmDefinition oTarget,
                                                           String szGroups) throws java.sql.SQLException
    {
        // The array order must match the placeholders: owner id, then target id, then groups. A
        // null owner or target is sent as -1 rather than null, so it only matches rows that store
        // -1 there. A null szGroups is bound unchanged. Example: an owner with oid 42 and a null
        // target bind {42, -1, szGroups}.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szGroups});
    }

    /**
     * Same filter as the overload above, but with no TransactionManager argument. The transaction
     * used is left to the two-argument count.
     */
    public static int countByOwnerAndTargetAndGroups(UnitConnection oOwner,
                                                           NmmDefinition oTarget,
                                                           String szGroups) throws java.sql.SQLException
    {
        // Same binding rules as above: a null owner or target becomes -1, and szGroups goes
        // through as given.
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szGroups});
    }

    /**
     * The clause names no target type. This overload differs from the NmmDefinition one only in
     * the parameter type that supplies getOid().
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm,
                                                           UnitConnection oOwner,
                                                           UnitConnection oTarget,
                                                           String szGroups) throws java.sql.SQLException
    {
        // The placeholder order is owner, target, groups. Nulls become -1 for the two ids only.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szGroups});
    }

    /**
     * UnitConnection-to-UnitConnection groups count without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndGroups(UnitConnection oOwner,
                                                           UnitConnection oTarget,
                                                           String szGroups) throws java.sql.SQLException
    {
        // Same -1 substitution for a null owner or target. The groups string is bound as is.
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szGroups});
    }

    /**
     * Counts name-keyed rows between two Users inside the given TransactionManager. Owner and
     * target may be the same User; each id is read separately.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
                                                         User oOwner,
                                                         User oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        // The clause filters on m_szName, not m_szGroups. Values bind in placeholder order: owner
        // id, target id, name. Example: a null owner and a target with oid 7 bind {-1, 7, szName}.
        // A null szName is not replaced the way the ids are.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Same User-to-User name count, leaving the transaction to the two-argument count.
     */
    public static int countByOwnerAndTargetAndName(User oOwner,
                                                         User oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        // A null owner or target is sent as -1, so it matches only rows holding -1 in that id
        // column.
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * User owner, Unit target. The query text matches the other name overloads, so only the types
     * of the arguments differ.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
                                                         User oOwner,
                                                         Unit oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        // Binding order owner, target, name; a null id becomes -1.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * User owner and Unit target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(User oOwner,
                                                         Unit oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * User owner, Domain target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
                                                         User oOwner,
                                                         Domain oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        // The target id comes from the Domain's getOid(), or -1 when it is null.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * User owner and Domain target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(User oOwner,
                                                         Domain oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * User owner, DSViewServer target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
                                                         User oOwner,
                                                         DSViewServer oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * User owner and DSViewServer target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(User oOwner,
                                                         DSViewServer oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * User owner, Service target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
                                                         User oOwner,
                                                         Service oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        // Only the oid of the Service reaches the query. Nothing in the clause records that the
        // target was a Service.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * User owner and Service target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(User oOwner,
                                                         Service oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * User owner, NmmDefinition target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
                                                         User oOwner,
                                                         NmmDefinition oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * User owner and NmmDefinition target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(User oOwner,
                                                         NmmDefinition oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * User owner, UnitConnection target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
                                                         User oOwner,
                                                         UnitConnection oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * User owner and UnitConnection target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(User oOwner,
                                                         UnitConnection oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Unit owner, User target, inside the given TransactionManager. The owner id now comes from a
     * Unit, but the column tested is the same m_lOwnerId.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
                                                         Unit oOwner,
                                                         User oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Unit owner and User target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(Unit oOwner,
                                                         User oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Unit owner, Unit target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
                                                         Unit oOwner,
                                                         Unit oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        // When both arguments are null, this binds {-1, -1, szName}.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Unit owner and Unit target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(Unit oOwner,
                                                         Unit oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Unit owner, Domain target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
                                                         Unit oOwner,
                                                         Domain oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Unit owner and Domain target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(Unit oOwner,
                                                         Domain oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Unit owner, DSViewServer target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
                                                         Unit oOwner,
                                                         DSViewServer oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Unit owner and DSViewServer target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(Unit oOwner,
                                                         DSViewServer oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Unit owner, Service target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
                                                         Unit oOwner,
                                                         Service oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Unit owner and Service target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(Unit oOwner,
                                                         Service oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Unit owner, NmmDefinition target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
                                                         Unit oOwner,
                                                         NmmDefinition oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Unit owner and NmmDefinition target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(Unit oOwner,
                                                         NmmDefinition oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Unit owner, UnitConnection target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
                                                         Unit oOwner,
                                                         UnitConnection oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Unit owner and UnitConnection target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(Unit oOwner,
                                                         UnitConnection oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Domain owner, User target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
                                                         Domain oOwner,
                                                         User oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Domain owner and User target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(Domain oOwner,
                                                         User oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Domain owner, Unit target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
                                                         Domain oOwner,
                                                         Unit oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Domain owner and Unit target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(Domain oOwner,
                                                         Unit oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Domain owner, Domain target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
                                                         Domain oOwner,
                                                         Domain oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        // Owner and target are looked up independently, so passing the same Domain twice binds its
        // oid in both positions.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Domain owner and Domain target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(Domain oOwner,
                                                         Domain oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Domain owner, DSViewServer target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
                                                         Domain oOwner,
                                                         DSViewServer oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Domain owner and DSViewServer target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(Domain oOwner,
                                                         DSViewServer oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Domain owner, Service target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
                                                         Domain oOwner,
                                                         Service oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Domain owner and Service target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(Domain oOwner,
                                                         Service oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Domain owner, NmmDefinition target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
                                                         Domain oOwner,
                                                         NmmDefinition oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Domain owner and NmmDefinition target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(Domain oOwner,
                                                         NmmDefinition oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Domain owner, UnitConnection target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
                                                         Domain oOwner,
                                                         UnitConnection oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * Domain owner and UnitConnection target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(Domain oOwner,
                                                         UnitConnection oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * DSViewServer owner, User target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
                                                         DSViewServer oOwner,
                                                         User oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * DSViewServer owner and User target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(DSViewServer oOwner,
                                                         User oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * DSViewServer owner, Unit target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
                                                         DSViewServer oOwner,
                                                         Unit oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * DSViewServer owner and Unit target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(DSViewServer oOwner,
                                                         Unit oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * DSViewServer owner, Domain target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
                                                         DSViewServer oOwner,
                                                         Domain oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * DSViewServer owner and Domain target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(DSViewServer oOwner,
                                                         Domain oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * DSViewServer owner, DSViewServer target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
                                                         DSViewServer oOwner,
                                                         DSViewServer oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * DSViewServer owner and DSViewServer target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(DSViewServer oOwner,
                                                         DSViewServer oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /**
     * DSViewServer owner, Service target. This pair is offered only with a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
                                                         DSViewServer oOwner,
                                                         Service oTarget,
                                                         String szName) throws java.sql.SQLException
    {
        // Same binding rules: owner id, target id and name in that order, with -1 standing in for
        // a null owner or target.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});
    }

    /*
     *
     ***************************************************************************
     * Various convenience methods, search, and delete
     ***************************************************************************
     */

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.DSViewServer oOwner, com.valtarex.dsview.server.model.Service oTarget, String szName)
        throws java.sql.SQLException
    {
        // All countByOwnerAndTargetAndName overloads run the same query and differ only in the
        // Java types of owner and target. The query compares raw oids, so the type of the argument
        // is never checked against the stored row. A null owner or target is bound as -1, so the
        // query always gets three values. For example, a null owner with a target of oid 7 binds
        // (-1, 7, szName).
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.DSViewServer oOwner, com.valtarex.dsview.server.model.NmmDefinition oTarget, String szName)
        throws java.sql.SQLException
    {
        // This form runs inside the caller's TransactionManager. The form without one calls count
        // with no manager argument.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.DSViewServer oOwner, com.valtarex.dsview.server.model.NmmDefinition oTarget, String szName)
        throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.DSViewServer oOwner, com.valtarex.dsview.server.model.UnitConnection oTarget, String szName)
        throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.DSViewServer oOwner, com.valtarex.dsview.server.model.UnitConnection oTarget, String szName)
        throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.NmmDefinition oOwner, com.valtarex.dsview.server.model.User oTarget, String szName)
        throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.NmmDefinition oOwner, com.valtarex.dsview.server.model.User oTarget, String szName)
        throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.NmmDefinition oOwner, com.valtarex.dsview.server.model.Unit oTarget, String szName)
        throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.NmmDefinition oOwner, com.valtarex.dsview.server.model.Unit oTarget, String szName)
        throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.NmmDefinition oOwner, com.valtarex.dsview.server.model.Domain oTarget, String szName)
        throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.NmmDefinition oOwner, com.valtarex.dsview.server.model.Domain oTarget, String szName)
        throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.NmmDefinition oOwner, com.valtarex.dsview.server.model.DSViewServer oTarget, String szName)
        throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.NmmDefinition oOwner, com.valtarex.dsview.server.model.DSViewServer oTarget, String szName)
        throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.NmmDefinition oOwner, com.valtarex.dsview.server.model.Service oTarget, String szName)
        throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.NmmDefinition oOwner, com.valtarex.dsview.server.model.Service oTarget, String szName)
        throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.NmmDefinition oOwner, com.valtarex.dsview.server.model.NmmDefinition oTarget, String szName)
        throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.NmmDefinition oOwner, com.valtarex.dsview.server.model.NmmDefinition oTarget, String szName)
        throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.NmmDefinition oOwner, com.valtarex.dsview.server.model.UnitConnection oTarget, String szName)
        throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.NmmDefinition oOwner, com.valtarex.dsview.server.model.UnitConnection oTarget, String szName)
        throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.UnitConnection oOwner, com.valtarex.dsview.server.model.User oTarget, String szName)
        throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.UnitConnection oOwner, com.valtarex.dsview.server.model.User oTarget, String szName)
        throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.UnitConnection oOwner, com.valtarex.dsview.server.model.Unit oTarget, String szName)
        throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.UnitConnection oOwner, com.valtarex.dsview.server.model.Unit oTarget, String szName)
        throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.UnitConnection oOwner, com.valtarex.dsview.server.model.Domain oTarget, String szName)
        throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.UnitConnection oOwner, com.valtarex.dsview.server.model.Domain oTarget, String szName)
        throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.UnitConnection oOwner, com.valtarex.dsview.server.model.DSViewServer oTarget, String szName)
        throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.UnitConnection oOwner, com.valtarex.dsview.server.model.DSViewServer oTarget, String szName)
        throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.UnitConnection oOwner, com.valtarex.dsview.server.model.Service oTarget, String szName)
        throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.UnitConnection oOwner, com.valtarex.dsview.server.model.Service oTarget, String szName)
        throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.UnitConnection oOwner, com.valtarex.dsview.server.model.NmmDefinition oTarget, String szName)
        throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.UnitConnection oOwner, com.valtarex.dsview.server.model.NmmDefinition oTarget, String szName)
        throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.UnitConnection oOwner, com.valtarex.dsview.server.model.UnitConnection oTarget, String szName)
        throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.UnitConnection oOwner, com.valtarex.dsview.server.model.UnitConnection oTarget, String szName)
        throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                     new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
                                   new Long((oTarget == null ? -1 : oTarget.getOid())),
                                   szName});
    }

    /**
     * Counts rows by target oid alone, whatever the owner or name. As with the three-key counts, a
     * null target is bound as -1.
     */
    public static int countByTarget(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.User oTarget)
        throws java.sql.SQLException
    {
        return count(tzm, "m_lTargetId = ?",
                     new Object[]{ new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    public static int countByTarget(com.valtarex.dsview.server.model.User oTarget)
        throws java.sql.SQLException
    {
        return count("m_lTargetId = ?",
                     new Object[]{ new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    public static int countByTarget(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.Unit oTarget)
        throws java.sql.SQLException
    {
        return count(tzm, "m_lTargetId = ?",
                     new Object[]{ new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    public static int countByTarget(com.valtarex.dsview.server.model.Unit oTarget)
        throws java.sql.SQLException
    {
        return count("m_lTargetId = ?",
                     new Object[]{ new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    public static int countByTarget(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.Domain oTarget)
        throws java.sql.SQLException
    {
        return count(tzm, "m_lTargetId = ?",
                     new Object[]{ new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    public static int countByTarget(com.valtarex.dsview.server.model.Domain oTarget)
        throws java.sql.SQLException
    {
        return count("m_lTargetId = ?",
                     new Object[]{ new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    public static int countByTarget(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.DSViewServer oTarget)
        throws java.sql.SQLException
    {
        return count(tzm, "m_lTargetId = ?",
                     new Object[]{ new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    public static int countByTarget(com.valtarex.dsview.server.model.DSViewServer oTarget)
        throws java.sql.SQLException
    {
        return count("m_lTargetId = ?",
                     new Object[]{ new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    public static int countByTarget(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.Service oTarget)
        throws java.sql.SQLException
    {
        return count(tzm, "m_lTargetId = ?",
                     new Object[]{ new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    public static int countByTarget(com.valtarex.dsview.server.model.Service oTarget)
        throws java.sql.SQLException
    {
        return count("m_lTargetId = ?",
                     new Object[]{ new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    public static int countByTarget(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.NmmDefinition oTarget)
        throws java.sql.SQLException
    {
        return count(tzm, "m_lTargetId = ?",
                     new Object[]{ new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    public static int countByTarget(com.valtarex.dsview.server.model.NmmDefinition oTarget)
        throws java.sql.SQLException
    {
        return count("m_lTargetId = ?",
                     new Object[]{ new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    public static int countByTarget(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.UnitConnection oTarget)
        throws java.sql.SQLException
    {
        return count(tzm, "m_lTargetId = ?",
                     new Object[]{ new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    public static int countByTarget(com.valtarex.dsview.server.model.UnitConnection oTarget)
        throws java.sql.SQLException
    {
        return count("m_lTargetId = ?",
                     new Object[]{ new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /*
     * delete implementations
     */
    public static int delete(long lOid)
        throws java.sql.SQLException
    {
        // begin() sits inside the try. If it throws, the catch still marks rollback and the
        // finally still calls end().
        try
        {
            tranz.begin();
            return delete(tranz, lOid);
        }
        catch (Exception ex)
        {
            // The rollback flag is set before end() runs in the finally block, so end() sees it on
            // every failure path.
            tranz.setRollbackOnly();
            // An SQLException is rethrown unchanged so its SQL state survives for callers.
            if (ex instanceof java.sql.SQLException)
            {
                throw (java.sql.SQLException)ex;
            }
            // Any other exception, including runtime ones, is wrapped in an SQLException that
            // names the OID, with the cause attached.
            throw new java.sql.SQLException("Error delete OID: { " + lOid + " } " + ex.getMessage(), ex);
        }
        finally
        {
            // end() runs on success and on failure alike, after the return value or the exception
            // has been fixed.
            tranz.end();
        }
    }

    /**
     * Runs inside the caller's transaction and does no begin, end or rollback handling of its own.
     * The caller owns that.
     */
    public static int delete(com.valtarex.dsview.common.TransactionManager tzm, long lOid)
        throws java.sql.SQLException
    {
        PropertyTable dbBean = find(tzm, lOid);
        if (dbBean != null)
        {
            return dbBean.delete(tzm);
        }
        // No row has this OID, so nothing is deleted and 0 is returned. Otherwise the result is
        // whatever the bean's delete returns.
        return 0;
    }

    /**
     * Same transaction handling as delete(long): begin, mark rollback on any failure, and always
     * end. The caller's szWhere and oVars pass through to findAll unchanged.
     */
    public static int deleteAll(String szWhere, Object oVars)
        throws java.sql.SQLException
    {
        try
        {
            tranz.begin();
            return deleteAll(tranz, szWhere, oVars);
        }
        catch (Exception ex)
        {
            tranz.setRollbackOnly();
            if (ex instanceof java.sql.SQLException)
            {
                throw (java.sql.SQLException)ex;
            }
            throw new java.sql.SQLException("Error deleteAll:: " + ex.getMessage(), ex);
        }
        finally
        {
            tranz.end();
        }
    }

    public static int deleteAll(com.valtarex.dsview.common.TransactionManager tzm, String szWhere, Object oVars)
        throws java.sql.SQLException
    {
        // One counter serves all attempts. It is created before the loop, so beans deleted in a
        // pass that later fails with ZZF19 stay in the total returned.
        DeletionFilter df;
        // retried while the failure carries SQL state ZZF19
        for (df = new DeletionFilter(tzm); true;)
        {
            try
            {
                // findAll drives the DeletionFilter, so rows are deleted while the search is still
                // running rather than after it.
                findAll(tzm, szWhere, oVars, df);
                break;
            }
            catch (java.sql.SQLException sqle)
            {
                // The loop ends only on a clean pass, on a failure inside an open transaction, or on a
                // failure with any SQL state other than ZZF19. No attempt limit is applied.
                if (!"ZZF19".equals(sqle.getSQLState()) || tzm.getRefNO() > 0)
                {
                    throw sqle;
                }
            }
        }

        // The total covers every attempt, as noted where the filter is created.
        return df.getCount();
    }

    public static int deleteAll(com.valtarex.dsview.common.TransactionManager tzm)
        throws java.sql.SQLException
    {
        // Passes no condition and no values on to findAll, within the caller's manager.
        return deleteAll(tzm, null, null);
    }

    public static int deleteAll()
        throws java.sql.SQLException
    {
        // Resolves to deleteAll(String, Object), the two-argument form that opens its own
        // transaction on tranz.
        return deleteAll(null, null);
    }

    public static int deleteAllByOwnerId(com.valtarex.dsview.common.TransactionManager tzm, long lForeignOid)
        throws java.sql.SQLException
    {
        // The oid is passed as a bare Long, not an Object[]. Since oVars is typed Object, findAll
        // receives both forms.
        return deleteAll(tzm, "m_lOwnerId = ?", new Long(lForeignOid));
    }

    public static int deleteAllByOwnerId(long lForeignOid)
        throws java.sql.SQLException
    {
        return deleteAll("m_lOwnerId = ?", new Long(lForeignOid));
    }

    public static int deleteAllByTargetId(com.valtarex.dsview.common.TransactionManager tzm, long lForeignOid)
        throws java.sql.SQLException
    {
        return deleteAll(tzm, "m_lTargetId = ?", new Long(lForeignOid));
    }

    public static int deleteAllByTargetId(long lForeignOid)
        throws java.sql.SQLException
    {
        return deleteAll("m_lTargetId = ?", new Long(lForeignOid));
    }

    public static int deleteAllByOwner(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.User oOwner)
        throws java.sql.SQLException
    {
        // A null owner becomes -1, so only rows stored with owner id -1 are matched. The value is
        // wrapped in a one-element Object[], unlike the deleteAllByOwnerId helpers.
        return deleteAll(tzm, "m_lOwnerId = ?", new Object[]{ new Long(((oOwner == null) ? -1 : oOwner.getOid())) });
    }

    public static int deleteAllByOwner(com.valtarex.dsview.server.model.User oOwner)
        throws java.sql.SQLException
    {
        return deleteAll("m_lOwnerId = ?", new Object[]{ new Long(((oOwner == null) ? -1 : oOwner.getOid())) });
    }

    public static int deleteAllByOwner(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.Unit oOwner)
        throws java.sql.SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ?", new Object[]{ new Long(((oOwner == null) ? -1 : oOwner.getOid())) });
    }

    public static int deleteAllByOwner(com.valtarex.dsview.server.model.Unit oOwner)
        throws java.sql.SQLException
    {
        return deleteAll("m_lOwnerId = ?", new Object[]{ new Long(((oOwner == null) ? -1 : oOwner.getOid())) });
    }

    public static int deleteAllByOwner(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.Domain oOwner)
        throws java.sql.SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ?", new Object[]{ new Long(((oOwner == null) ? -1 : oOwner.getOid())) });
    }

    public static int deleteAllByOwner(com.valtarex.dsview.server.model.Domain oOwner)
        throws java.sql.SQLException
    {
        return deleteAll("m_lOwnerId = ?", new Object[]{ new Long(((oOwner == null) ? -1 : oOwner.getOid())) });
    }

    public static int deleteAllByOwner(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.DSViewServer oOwner)
        throws java.sql.SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ?", new Object[]{ new Long(((oOwner == null) ? -1 : oOwner.getOid())) });
    }

    public static int deleteAllByOwner(com.valtarex.dsview.server.model.DSViewServer oOwner)
        throws java.sql.SQLException
    {
        return deleteAll("m_lOwnerId = ?", new Object[]{ new Long(((oOwner == null) ? -1 : oOwner.getOid())) });
    }

    public static int deleteAllByOwner(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.NmmDefinition oOwner)
        throws java.sql.SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ?", new Object[]{ new Long(((oOwner == null) ? -1 : oOwner.getOid())) });
    }

    public static int deleteAllByOwner(com.valtarex.dsview.server.model.NmmDefinition oOwner)
        throws java.sql.SQLException
    {
        return deleteAll("m_lOwnerId = ?", new Object[]{ new Long(((oOwner == null) ? -1 : oOwner.getOid())) });
    }

    public static int deleteAllByOwner(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.UnitConnection oOwner)
        throws java.sql.SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ?", new Object[]{ new Long(((oOwner == null) ? -1 : oOwner.getOid())) });
    }

    public static int deleteAllByOwner(com.valtarex.dsview.server.model.UnitConnection oOwner)
        throws java.sql.SQLException
    {
        return deleteAll("m_lOwnerId = ?", new Object[]{ new Long(((oOwner == null) ? -1 : oOwner.getOid())) });
    }

    /**
     * Owners are reduced to their oid, and the filter names no owner type, so every overload of
     * this name sends the same filter. The parameter type only decides which overload compiles. A
     * row owned by a different kind of object that has the same oid also matches.
     */
    public static int deleteAllByOwnerAndName(TransactionManager tzm, User oOwner, String szName) throws SQLException
    {
        // Values bind to the ? placeholders in order: owner id first, then name. Reordering either
        // the filter or the array changes which column each value is compared with. For example,
        // an owner with oid 42 and name "x" gives {42L, "x"}, and a null owner gives {-1L, "x"}.
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_szName = ?", new Object []
        {	 new Long(oOwner == null ? -1 : oOwner.getOid()),
             szName
        }));
    }

    /**
     * Same filter and values as the overload above. The only difference is that deleteAll gets no
     * TransactionManager here.
     */
    public static int deleteAllByOwnerAndName(User oOwner, String szName) throws SQLException
    {
        // szName is bound exactly as passed. Unlike the owner, it gets no substitute value when
        // null.
        return (deleteAll("m_lOwnerId = ? AND m_szName = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             szName
        }));
    }

    /**
     * A null owner does not skip the delete. It still runs and removes any rows whose stored owner
     * id is -1 and whose name matches.
     */
    public static int deleteAllByOwnerAndName(TransactionManager tzm, Unit oOwner, String szName) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_szName = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             szName
        }));
    }

    public static int deleteAllByOwnerAndName(Unit oOwner, String szName) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_szName = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             szName
        }));
    }

    public static int deleteAllByOwnerAndName(TransactionManager tzm, Domain oOwner, String szName) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_szName = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             szName
        }));
    }

    public static int deleteAllByOwnerAndName(Domain oOwner, String szName) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_szName = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             szName
        }));
    }

    public static int deleteAllByOwnerAndName(TransactionManager tzm, DSViewServer oOwner, String szName) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_szName = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             szName
        }));
    }

    public static int deleteAllByOwnerAndName(DSViewServer oOwner, String szName) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_szName = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             szName
        }));
    }

    public static int deleteAllByOwnerAndName(TransactionManager tzm, com.valtarex.dsview.server.model.NmmDefinition oOwner, String szName) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_szName = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             szName
        }));
    }

    public static int deleteAllByOwnerAndName(com.valtarex.dsview.server.model.NmmDefinition oOwner, String szName) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_szName = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             szName
        }));
    }

    public static int deleteAllByOwnerAndName(TransactionManager tzm, UnitConnection oOwner, String szName) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_szName = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             szName
        }));
    }

    public static int deleteAllByOwnerAndName(UnitConnection oOwner, String szName) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_szName = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             szName
        }));
    }

    /**
     * Owner and target fall back to -1 independently. Passing a target with a null owner therefore
     * deletes only rows with owner id -1 for that target, not every row for that target.
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, User oOwner, User oTarget) throws SQLException
    {
        // Owner id binds first and target id second, matching the placeholder order in the filter.
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    /**
     * Owner and target share a type here, so swapped arguments still compile. They then delete the
     * rows for the reversed pair.
     */
    public static int deleteAllByOwnerAndTarget(User oOwner, User oTarget) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    /**
     * The first object always binds to the owner column, whatever its type. So (User, Unit) and
     * (Unit, User) select different rows.
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, User oOwner, Unit oTarget) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(User oOwner, Unit oTarget) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, User oOwner, Domain oTarget) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(User oOwner, Domain oTarget) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    /**
     * Like every overload in this file, this one passes tzm straight to deleteAll with an
     * unchanged filter. The tzm-less twin below differs in nothing else.
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, User oOwner, DSViewServer oTarget) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(User oOwner, DSViewServer oTarget) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, User oOwner, Service oTarget) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(User oOwner, Service oTarget) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, User oOwner, com.valtarex.dsview.server.model.NmmDefinition oTarget) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(User oOwner, com.valtarex.dsview.server.model.NmmDefinition oTarget) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, User oOwner, UnitConnection oTarget) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(User oOwner, UnitConnection oTarget) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    /**
     * Here the unit is the owner and the user the target. This is the reverse of the (User, Unit)
     * overloads above, and rows stored the other way round are left alone.
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Unit oOwner, User oTarget) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(Unit oOwner, User oTarget) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    /**
     * Both arguments are Units. Swapping them compiles silently and deletes the reversed pair's
     * rows instead.
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Unit oOwner, Unit oTarget) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(Unit oOwner, Unit oTarget) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Unit oOwner, Domain oTarget) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(Unit oOwner, Domain oTarget) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Unit oOwner, DSViewServer oTarget) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(Unit oOwner, DSViewServer oTarget) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Unit oOwner, Service oTarget) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(Unit oOwner, Service oTarget) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Unit oOwner, com.valtarex.dsview.server.model.NmmDefinition oTarget) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(Unit oOwner, com.valtarex.dsview.server.model.NmmDefinition oTarget) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Unit oOwner, UnitConnection oTarget) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(Unit oOwner, UnitConnection oTarget) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    /**
     * The owner type is not written into the filter. A Domain owner and a User owner with equal
     * oids select the same rows for a given target.
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, User oTarget) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(Domain oOwner, User oTarget) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Unit oTarget) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(Domain oOwner, Unit oTarget) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    /**
     * Both arguments are Domains, so argument order is the only thing that tells owner from
     * target.
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Domain oTarget) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(Domain oOwner, Domain oTarget) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, DSViewServer oTarget) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(Domain oOwner, DSViewServer oTarget) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Service oTarget) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(Domain oOwner, Service oTarget) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, com.valtarex.dsview.server.model.NmmDefinition oTarget) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(Domain oOwner, com.valtarex.dsview.server.model.NmmDefinition oTarget) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, UnitConnection oTarget) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(Domain oOwner, UnitConnection oTarget) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    /**
     * Both ids are boxed into the Object array as Longs. A missing owner or target contributes
     * -1L, not a null value.
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, User oTarget) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(DSViewServer oOwner, User oTarget) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Unit oTarget) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(DSViewServer oOwner, Unit oTarget) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Domain oTarget) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(DSViewServer oOwner, Domain oTarget) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    /**
     * Both arguments are DSViewServers. Swapped arguments are not caught by the compiler and
     * select the reversed pair.
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, DSViewServer oTarget) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(DSViewServer oOwner, DSViewServer oTarget) throws SQLException
    {
        return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Service oTarget) throws SQLException
    {
        return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
        {
             new Long(oOwner == null ? -1 : oOwner.getOid()),
             new Long(oTarget == null ? -1 : oTarget.getOid())
        }));
    }

    /**
     *
     * @param oOwner - instance of {@link DSViewServer}
     * @param oTarget - instance of {@link Service}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(DSViewServer oOwner, Service oTarget) throws java.sql.SQLException {
        // A null owner or target is mapped to -1 rather than removing its condition, so the delete
        // never widens to every row for the other id. Only rows whose id column holds -1 match
        // that side. For example, a null owner and a Service with oid 42 bind as -1, 42.
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param tzm - instance of {@link TransactionManager}
     * @param oOwner - instance of {@link DSViewServer}
     * @param oTarget - instance of {@link NmmDefinition}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, NmmDefinition oTarget) throws java.sql.SQLException {
        // The array order must follow the order of the "?" marks: owner id first, target id
        // second. Swapping them would delete rows where the two roles are reversed.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param oOwner - instance of {@link DSViewServer}
     * @param oTarget - instance of {@link NmmDefinition}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(DSViewServer oOwner, NmmDefinition oTarget) throws java.sql.SQLException {
        // The condition names only the two id columns. The Java types DSViewServer and
        // NmmDefinition add nothing to it, so the overload chosen only decides how each id is
        // read.
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param tzm - instance of {@link TransactionManager}
     * @param oOwner - instance of {@link DSViewServer}
     * @param oTarget - instance of {@link UnitConnection}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget) throws java.sql.SQLException {
        // tzm is passed through unchanged, and the condition and values match the overload without
        // it. The two differ only in which deleteAll is called.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param oOwner - instance of {@link DSViewServer}
     * @param oTarget - instance of {@link UnitConnection}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(DSViewServer oOwner, UnitConnection oTarget) throws java.sql.SQLException {
        // The value is the count the call returns, so 0 means no row had this owner id and target
        // id together.
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param tzm - instance of {@link TransactionManager}
     * @param oOwner - instance of {@link NmmDefinition}
     * @param oTarget - instance of {@link User}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, User oTarget) throws java.sql.SQLException {
        // With NmmDefinition as owner and User as target, the owner id still goes into m_lOwnerId.
        // The role, not the type, decides the column.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param oOwner - instance of {@link NmmDefinition}
     * @param oTarget - instance of {@link User}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(NmmDefinition oOwner, User oTarget) throws java.sql.SQLException {
        // Both ids are boxed as Long, so the -1 for null and a real oid reach deleteAll in the
        // same form.
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param tzm - instance of {@link TransactionManager}
     * @param oOwner - instance of {@link NmmDefinition}
     * @param oTarget - instance of {@link Unit}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, Unit oTarget) throws java.sql.SQLException {
        // If both arguments are null the values are -1, -1, so only rows stored with -1 in both
        // columns are removed.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param oOwner - instance of {@link NmmDefinition}
     * @param oTarget - instance of {@link Unit}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(NmmDefinition oOwner, Unit oTarget) throws java.sql.SQLException {
        // Each id is read once through getOid() when the array is built, so the delete uses the
        // oids as they are at call time.
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param tzm - instance of {@link TransactionManager}
     * @param oOwner - instance of {@link NmmDefinition}
     * @param oTarget - instance of {@link Domain}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, Domain oTarget) throws java.sql.SQLException {
        // This overload takes a TransactionManager. The condition text is the same string as in
        // every other two-column overload here.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param oOwner - instance of {@link NmmDefinition}
     * @param oTarget - instance of {@link Domain}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(NmmDefinition oOwner, Domain oTarget) throws java.sql.SQLException {
        // The owner is an NmmDefinition and the target a Domain. A Domain with oid 5 and an owner
        // with oid 9 bind as 9, 5.
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param tzm - instance of {@link TransactionManager}
     * @param oOwner - instance of {@link NmmDefinition}
     * @param oTarget - instance of {@link DSViewServer}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, DSViewServer oTarget) throws java.sql.SQLException {
        // The owner is an NmmDefinition and the target a DSViewServer. This is the reverse of the
        // DSViewServer-owner overloads, so those rows are not touched by this call.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param oOwner - instance of {@link NmmDefinition}
     * @param oTarget - instance of {@link DSViewServer}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(NmmDefinition oOwner, DSViewServer oTarget) throws java.sql.SQLException {
        // Without a TransactionManager, this calls the two-argument deleteAll. The condition and
        // the -1 rule are the same as in the tzm form.
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param tzm - instance of {@link TransactionManager}
     * @param oOwner - instance of {@link NmmDefinition}
     * @param oTarget - instance of {@link Service}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, Service oTarget) throws java.sql.SQLException {
        // getOid() is called only on a non-null argument. A null owner or target never throws here
        // and becomes -1 instead.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param oOwner - instance of {@link NmmDefinition}
     * @param oTarget - instance of {@link Service}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(NmmDefinition oOwner, Service oTarget) throws java.sql.SQLException {
        // Where the same owner and target ids appear in several rows, all of them are deleted and
        // counted in the result.
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param tzm - instance of {@link TransactionManager}
     * @param oOwner - instance of {@link NmmDefinition}
     * @param oTarget - instance of {@link NmmDefinition}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, NmmDefinition oTarget) throws java.sql.SQLException {
        // Owner and target may both be NmmDefinition. Passing the same object twice binds its oid
        // to both columns, so only self-referencing rows match.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param oOwner - instance of {@link NmmDefinition}
     * @param oTarget - instance of {@link NmmDefinition}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(NmmDefinition oOwner, NmmDefinition oTarget) throws java.sql.SQLException {
        // For the same NmmDefinition pair, owner oid 3 and target oid 4 delete rows (3, 4) but not
        // rows (4, 3).
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param tzm - instance of {@link TransactionManager}
     * @param oOwner - instance of {@link NmmDefinition}
     * @param oTarget - instance of {@link UnitConnection}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, UnitConnection oTarget) throws java.sql.SQLException {
        // The UnitConnection target supplies m_lTargetId. Rows for this owner with any other
        // target remain.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param oOwner - instance of {@link NmmDefinition}
     * @param oTarget - instance of {@link UnitConnection}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(NmmDefinition oOwner, UnitConnection oTarget) throws java.sql.SQLException {
        // The three-part condition is never used in these two-column overloads, so rows are
        // removed whatever their m_szGroups value.
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param tzm - instance of {@link TransactionManager}
     * @param oOwner - instance of {@link UnitConnection}
     * @param oTarget - instance of {@link User}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, User oTarget) throws java.sql.SQLException {
        // From here the owner is a UnitConnection. Its oid fills m_lOwnerId, and the User target
        // fills m_lTargetId.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param oOwner - instance of {@link UnitConnection}
     * @param oTarget - instance of {@link User}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(UnitConnection oOwner, User oTarget) throws java.sql.SQLException {
        // A null User target gives -1, so the call removes only this owner's rows whose target id
        // is stored as -1.
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param tzm - instance of {@link TransactionManager}
     * @param oOwner - instance of {@link UnitConnection}
     * @param oTarget - instance of {@link Unit}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Unit oTarget) throws java.sql.SQLException {
        // tzm is handed on as the first argument. The remaining arguments are built exactly as in
        // the overload without it.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param oOwner - instance of {@link UnitConnection}
     * @param oTarget - instance of {@link Unit}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(UnitConnection oOwner, Unit oTarget) throws java.sql.SQLException {
        // UnitConnection owner with Unit target. Owner oid 11 and target oid 20 bind as 11, 20.
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param tzm - instance of {@link TransactionManager}
     * @param oOwner - instance of {@link UnitConnection}
     * @param oTarget - instance of {@link Domain}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Domain oTarget) throws java.sql.SQLException {
        // This takes tzm with a Domain target. The condition has two placeholders and the array
        // has two values, and the counts must stay equal.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param oOwner - instance of {@link UnitConnection}
     * @param oTarget - instance of {@link Domain}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(UnitConnection oOwner, Domain oTarget) throws java.sql.SQLException {
        // Both values are always non-null Long objects, because null arguments become -1 before
        // boxing.
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param tzm - instance of {@link TransactionManager}
     * @param oOwner - instance of {@link UnitConnection}
     * @param oTarget - instance of {@link DSViewServer}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, DSViewServer oTarget) throws java.sql.SQLException {
        // DSViewServer is the target here, the reverse of the DSViewServer-owner overloads. Each
        // role reads only its own column.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param oOwner - instance of {@link UnitConnection}
     * @param oTarget - instance of {@link DSViewServer}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(UnitConnection oOwner, DSViewServer oTarget) throws java.sql.SQLException {
        // The result is the deleted count from deleteAll, returned unchanged.
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param tzm - instance of {@link TransactionManager}
     * @param oOwner - instance of {@link UnitConnection}
     * @param oTarget - instance of {@link Service}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Service oTarget) throws java.sql.SQLException {
        // The Service target supplies m_lTargetId. The same Service as owner would not be matched
        // by this condition.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param oOwner - instance of {@link UnitConnection}
     * @param oTarget - instance of {@link Service}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(UnitConnection oOwner, Service oTarget) throws java.sql.SQLException {
        // If the owner is null but the Service is not, only rows with owner id -1 and that
        // Service's oid are removed.
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param tzm - instance of {@link TransactionManager}
     * @param oOwner - instance of {@link UnitConnection}
     * @param oTarget - instance of {@link NmmDefinition}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, NmmDefinition oTarget) throws java.sql.SQLException {
        // tzm form with an NmmDefinition target. The values are built the same way as in every
        // two-column overload.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param oOwner - instance of {@link UnitConnection}
     * @param oTarget - instance of {@link NmmDefinition}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(UnitConnection oOwner, NmmDefinition oTarget) throws java.sql.SQLException {
        // UnitConnection owner and NmmDefinition target. Owner oid 2 and target oid 6 bind as 2,
        // 6.
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param tzm - instance of {@link TransactionManager}
     * @param oOwner - instance of {@link UnitConnection}
     * @param oTarget - instance of {@link UnitConnection}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, UnitConnection oTarget) throws java.sql.SQLException {
        // Owner and target are both UnitConnection. The order of the two values keeps owner and
        // target distinct even though their types are the same.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param oOwner - instance of {@link UnitConnection}
     * @param oTarget - instance of {@link UnitConnection}
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTarget(UnitConnection oOwner, UnitConnection oTarget) throws java.sql.SQLException {
        // Passing one UnitConnection as both owner and target matches only rows whose two id
        // columns hold that same oid.
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid()))});
    }

    /**
     *
     * @param tzm - instance of {@link TransactionManager}
     * @param oOwner - instance of {@link User}
     * @param oTarget - instance of {@link User}
     * @param szGroups - value matched against m_szGroups
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner, User oTarget, String szGroups) throws java.sql.SQLException {
        // A null owner or target becomes -1 instead of dropping its condition, so all three
        // columns still filter the delete. For example, owner oid 7, null target and groups "g"
        // bind as 7, -1, "g".
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szGroups});
    }

    /**
     *
     * @param oOwner - instance of {@link User}
     * @param oTarget - instance of {@link User}
     * @param szGroups - value matched against m_szGroups
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTargetAndGroups(User oOwner, User oTarget, String szGroups) throws java.sql.SQLException {
        // szGroups is bound as given, with no null check. If it reaches the database as SQL NULL,
        // standard SQL treats "m_szGroups = NULL" as never true, so no row with empty groups is
        // deleted.
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szGroups});
    }

    /**
     *
     * @param tzm - instance of {@link TransactionManager}
     * @param oOwner - instance of {@link User}
     * @param oTarget - instance of {@link Unit}
     * @param szGroups - value matched against m_szGroups
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner, Unit oTarget, String szGroups) throws java.sql.SQLException {
        // The third value is the group string, bound last to match the third "?" placeholder in
        // m_szGroups.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szGroups});
    }

    /**
     *
     * @param oOwner - instance of {@link User}
     * @param oTarget - instance of {@link Unit}
     * @param szGroups - value matched against m_szGroups
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTargetAndGroups(User oOwner, Unit oTarget, String szGroups) throws java.sql.SQLException {
        // A row must match owner, target and group exactly. Rows for the same pair with another
        // group value remain.
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szGroups});
    }

    /**
     *
     * @param tzm - instance of {@link TransactionManager}
     * @param oOwner - instance of {@link User}
     * @param oTarget - instance of {@link Domain}
     * @param szGroups - value matched against m_szGroups
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner, Domain oTarget, String szGroups) throws java.sql.SQLException {
        // tzm form with a Domain target. As in the other groups overloads, null ids become -1 and
        // szGroups is passed as given.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szGroups});
    }

    /**
     *
     * @param oOwner - instance of {@link User}
     * @param oTarget - instance of {@link Domain}
     * @param szGroups - value matched against m_szGroups
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTargetAndGroups(User oOwner, Domain oTarget, String szGroups) throws java.sql.SQLException {
        // User owner and Domain target. Owner oid 1, target oid 8 and groups "a" bind as 1, 8,
        // "a".
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szGroups});
    }

    /**
     *
     * @param tzm - instance of {@link TransactionManager}
     * @param oOwner - instance of {@link User}
     * @param oTarget - instance of {@link DSViewServer}
     * @param szGroups - value matched against m_szGroups
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner, DSViewServer oTarget, String szGroups) throws java.sql.SQLException {
        // tzm form with a DSViewServer target, using the same three-column condition as the other
        // groups overloads.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szGroups});
    }

    /**
     *
     * @param oOwner - instance of {@link User}
     * @param oTarget - instance of {@link DSViewServer}
     * @param szGroups - value matched against m_szGroups
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTargetAndGroups(User oOwner, DSViewServer oTarget, String szGroups) throws java.sql.SQLException {
        // The array holds two Longs and then a String, in the same order as the owner, target and
        // group placeholders.
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szGroups});
    }

    /**
     *
     * @param tzm - instance of {@link TransactionManager}
     * @param oOwner - instance of {@link User}
     * @param oTarget - instance of {@link Service}
     * @param szGroups - value matched against m_szGroups
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner, Service oTarget, String szGroups) throws java.sql.SQLException {
        // Only the Service oid is read from the target. Nothing else about the Service enters the
        // condition.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szGroups});
    }

    /**
     *
     * @param oOwner - instance of {@link User}
     * @param oTarget - instance of {@link Service}
     * @param szGroups - value matched against m_szGroups
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTargetAndGroups(User oOwner, Service oTarget, String szGroups) throws java.sql.SQLException {
        // If szGroups matches no stored value, 0 rows are deleted and 0 is returned.
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szGroups});
    }

    /**
     *
     * @param tzm - instance of {@link TransactionManager}
     * @param oOwner - instance of {@link User}
     * @param oTarget - instance of {@link NmmDefinition}
     * @param szGroups - value matched against m_szGroups
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner, NmmDefinition oTarget, String szGroups) throws java.sql.SQLException {
        // tzm form with an NmmDefinition target. Its condition and values match the overload
        // without tzm.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szGroups});
    }

    /**
     *
     * @param oOwner - instance of {@link User}
     * @param oTarget - instance of {@link NmmDefinition}
     * @param szGroups - value matched against m_szGroups
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTargetAndGroups(User oOwner, NmmDefinition oTarget, String szGroups) throws java.sql.SQLException {
        // A null NmmDefinition target binds -1, so only rows with target id -1 and the given
        // groups are removed.
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szGroups});
    }

    /**
     *
     * @param tzm - instance of {@link TransactionManager}
     * @param oOwner - instance of {@link User}
     * @param oTarget - instance of {@link UnitConnection}
     * @param szGroups - value matched against m_szGroups
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner, UnitConnection oTarget, String szGroups) throws java.sql.SQLException {
        // tzm form with a UnitConnection target. Changing the condition string here without
        // changing its array would misalign the placeholders.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szGroups});
    }

    /**
     *
     * @param oOwner - instance of {@link User}
     * @param oTarget - instance of {@link UnitConnection}
     * @param szGroups - value matched against m_szGroups
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTargetAndGroups(User oOwner, UnitConnection oTarget, String szGroups) throws java.sql.SQLException {
        // User owner with UnitConnection target, limited to rows whose m_szGroups equals szGroups.
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szGroups});
    }

    /**
     *
     * @param tzm - instance of {@link TransactionManager}
     * @param oOwner - instance of {@link Unit}
     * @param oTarget - instance of {@link User}
     * @param szGroups - value matched against m_szGroups
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner, User oTarget, String szGroups) throws java.sql.SQLException {
        // From here the owner is a Unit. Its oid fills m_lOwnerId, and the User target fills
        // m_lTargetId.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szGroups});
    }

    /**
     *
     * @param oOwner - instance of {@link Unit}
     * @param oTarget - instance of {@link User}
     * @param szGroups - value matched against m_szGroups
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTargetAndGroups(Unit oOwner, User oTarget, String szGroups) throws java.sql.SQLException {
        // Unit owner oid 4, User target oid 9 and groups "x" bind as 4, 9, "x".
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szGroups});
    }

    /**
     *
     * @param tzm - instance of {@link TransactionManager}
     * @param oOwner - instance of {@link Unit}
     * @param oTarget - instance of {@link Unit}
     * @param szGroups - value matched against m_szGroups
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner, Unit oTarget, String szGroups) throws java.sql.SQLException {
        // Owner and target are both Unit. The value order keeps the owner and target roles apart.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szGroups});
    }

    /**
     *
     * @param oOwner - instance of {@link Unit}
     * @param oTarget - instance of {@link Unit}
     * @param szGroups - value matched against m_szGroups
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTargetAndGroups(Unit oOwner, Unit oTarget, String szGroups) throws java.sql.SQLException {
        // The same Unit as owner and target matches only rows where both ids equal its oid and the
        // group matches.
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szGroups});
    }

    /**
     *
     * @param tzm - instance of {@link TransactionManager}
     * @param oOwner - instance of {@link Unit}
     * @param oTarget - instance of {@link Domain}
     * @param szGroups - value matched against m_szGroups
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner, Domain oTarget, String szGroups) throws java.sql.SQLException {
        // tzm form with a Domain target. This is the same condition as the overload without tzm.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szGroups});
    }

    /**
     *
     * @param oOwner - instance of {@link Unit}
     * @param oTarget - instance of {@link Domain}
     * @param szGroups - value matched against m_szGroups
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTargetAndGroups(Unit oOwner, Domain oTarget, String szGroups) throws java.sql.SQLException {
        // A null Domain target becomes -1 and is still filtered on, so the call does not clear
        // every group row of this Unit.
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szGroups});
    }

    /**
     *
     * @param tzm - instance of {@link TransactionManager}
     * @param oOwner - instance of {@link Unit}
     * @param oTarget - instance of {@link DSViewServer}
     * @param szGroups - value matched against m_szGroups
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner, DSViewServer oTarget, String szGroups) throws java.sql.SQLException {
        // tzm form with a DSViewServer target, using the same three-placeholder condition.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szGroups});
    }

    /**
     *
     * @param oOwner - instance of {@link Unit}
     * @param oTarget - instance of {@link DSViewServer}
     * @param szGroups - value matched against m_szGroups
     * @throws java.sql.SQLException
     * @return number of instances deleted
     *
     */
    public static int deleteAllByOwnerAndTargetAndGroups(Unit oOwner, DSViewServer oTarget, String szGroups) throws java.sql.SQLException {
        // The result counts only rows where all three columns matched.
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                        new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
                                new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szGroups});
    }

    // A null owner or target is matched against the id -1.
    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, Unit oOwner, Service oTarget, String szGroup)
                           throws SQLException {
        // Values bind to the three ? placeholders in array order: owner id, target id, group. With
        // a null owner, a target whose oid is 42 and group "g", the bound values are -1, 42, "g",
        // and only rows stored with owner id -1 and target id 42 in group "g" are deleted. An
        // owner whose real oid is -1 hits the same rows as a null owner. If both are null, -1 and
        // -1 are bound.
        int nRows = AbstractPropertyTable.deleteAll(
                      tm,
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        // The count is whatever deleteAll reports for this clause. It is passed back unchanged,
        // with no check added here.
        return nRows;
    }

    // Matches the same rows as the overload above but passes no TransactionManager. Which
    // transaction the delete runs in is left to the two-argument deleteAll.
    public static int deleteAllByOwnerAndTargetAndGroups(
                    Unit oOwner, Service oTarget, String szGroup)
                           throws SQLException {
        // The clause never tests the class of the owner or target. The parameter types only choose
        // the overload. Any row whose owner id, target id and group equal the bound values is
        // deleted, so objects of different classes that share an oid are not told apart here.
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    // Java picks among these overloads at compile time from the declared argument types. To pass a
    // null owner or target, use a typed variable or a cast so the intended overload is chosen.
    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, Unit oOwner, NmmDefinition oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm,
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    Unit oOwner, NmmDefinition oTarget, String szGroup)
                           throws SQLException {
        // The group is compared with = and must match exactly. It is not a pattern, and it is not
        // split into several groups. If the clause reaches the database as written, a null szGroup
        // compares as unknown under SQL and JPQL rules and matches no rows, including rows whose
        // group is null.
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    // With a Unit owner, the only accepted targets are Service, NmmDefinition and UnitConnection.
    // Any other pair needs its own overload here.
    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, Unit oOwner, UnitConnection oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm,
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    Unit oOwner, UnitConnection oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    // Overloads for a Domain owner start here. They accept User, Unit, Domain, DSViewServer,
    // Service, NmmDefinition and UnitConnection targets, each in a form with a TransactionManager
    // and a form without.
    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, Domain oOwner, User oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm,
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    Domain oOwner, User oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, Domain oOwner, Unit oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm,
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    Domain oOwner, Unit oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    // Owner and target may be the same Domain. Both placeholders then bind that one oid.
    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, Domain oOwner, Domain oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm,
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    // Same match as the overload above without a TransactionManager. Both ids still fall back to
    // -1 when null.
    public static int deleteAllByOwnerAndTargetAndGroups(
                    Domain oOwner, Domain oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, Domain oOwner, DSViewServer oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm,
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    Domain oOwner, DSViewServer oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, Domain oOwner, Service oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm,
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    Domain oOwner, Service oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, Domain oOwner, NmmDefinition oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm,
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    Domain oOwner, NmmDefinition oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, Domain oOwner, UnitConnection oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm,
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    Domain oOwner, UnitConnection oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    // Overloads for a DSViewServer owner start here, covering the same seven target types as the
    // Domain owner block.
    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, DSViewServer oOwner, User oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm,
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    DSViewServer oOwner, User oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, DSViewServer oOwner, Unit oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm,
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    DSViewServer oOwner, Unit oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, DSViewServer oOwner, Domain oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm,
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    DSViewServer oOwner, Domain oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    // Owner and target may be the same DSViewServer. Both placeholders then bind its oid.
    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, DSViewServer oOwner, DSViewServer oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm,
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    DSViewServer oOwner, DSViewServer oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    // The tm argument is handed straight to deleteAll. It is neither checked nor replaced here.
    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, DSViewServer oOwner, Service oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm,
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    DSViewServer oOwner, Service oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, DSViewServer oOwner, NmmDefinition oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm,
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    DSViewServer oOwner, NmmDefinition oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, DSViewServer oOwner, UnitConnection oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm,
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    DSViewServer oOwner, UnitConnection oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    // Overloads for an NmmDefinition owner start here, again covering the same seven target types.
    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, NmmDefinition oOwner, User oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm,
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    NmmDefinition oOwner, User oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, NmmDefinition oOwner, Unit oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm,
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    NmmDefinition oOwner, Unit oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, NmmDefinition oOwner, Domain oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm,
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    NmmDefinition oOwner, Domain oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, NmmDefinition oOwner, DSViewServer oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm,
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    NmmDefinition oOwner, DSViewServer oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, NmmDefinition oOwner, Service oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm,
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    NmmDefinition oOwner, Service oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    // Owner and target may be the same NmmDefinition. Both placeholders then bind its oid.
    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, NmmDefinition oOwner, NmmDefinition oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm,
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    NmmDefinition oOwner, NmmDefinition oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, NmmDefinition oOwner, UnitConnection oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm,
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    NmmDefinition oOwner, UnitConnection oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    // With a UnitConnection owner, User is the only accepted target. Any other target type needs
    // its own overload here.
    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, UnitConnection oOwner, User oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm,
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    // Same match as the overload above without a TransactionManager. A null owner or user binds -1
    // as described for the first overload.
    public static int deleteAllByOwnerAndTargetAndGroups(
                    UnitConnection oOwner, User oTarget, String szGroup)
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    /**
     * Every groups helper matches the target by oid alone and never by its type. Any overload
     * given the same owner oid, target oid and groups string deletes the same rows. The overloads
     * differ only in which argument types compile, and the compiler picks one from the static
     * types of the arguments, not their runtime class.
     */
    public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, Unit oTarget, String szGroups)
        throws SQLException
    {
        // The three placeholders are filled by position. The array order (owner id, target id,
        // groups) must stay in step with the clause, or the owner oid ends up compared against
        // m_lTargetId.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups });
    }

    /**
     * This builds the same filter and parameters as the TransactionManager overload above. The
     * only difference is that deleteAll is called without a tzm.
     */
    public static int deleteAllByOwnerAndTargetAndGroups(UnitConnection oOwner, Unit oTarget, String szGroups)
        throws SQLException
    {
        // A null oOwner or oTarget is turned into -1 rather than bound as null, while a null
        // szGroups is bound unchanged. For example, owner oid 12, no target and groups "a" give
        // the parameters 12, -1 and "a", so only rows stored with target id -1 can match.
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups });
    }

    /**
     * A Domain target contributes only its oid, so rows written for a Unit or Service with the
     * same oid are removed as well.
     */
    public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, Domain oTarget,
            String szGroups) throws SQLException
    {
        // Any SQLException from deleteAll reaches the caller unchanged, because nothing here
        // catches it.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups });
    }

    public static int deleteAllByOwnerAndTargetAndGroups(UnitConnection oOwner, Domain oTarget, String szGroups) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups });
    }

    /**
     * A DSViewServer target is handled like the other targets, using only its oid or -1 when null.
     */
    public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, DSViewServer oTarget,
            String szGroups) throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups });
    }

    public static int deleteAllByOwnerAndTargetAndGroups(UnitConnection oOwner, DSViewServer oTarget, String szGroups)
            throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups });
    }

    /**
     * A Service target is also reduced to its oid, so no Service-specific column is part of the
     * filter.
     */
    public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, Service oTarget, String szGroups)
            throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups });
    }

    public static int deleteAllByOwnerAndTargetAndGroups(UnitConnection oOwner, Service oTarget, String szGroups) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups });
    }

    /**
     * For an NmmDefinition target, -1 stands for no target, the same as in every other helper
     * here.
     */
    public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, NmmDefinition oTarget,
            String szGroups) throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups });
    }

    public static int deleteAllByOwnerAndTargetAndGroups(UnitConnection oOwner, NmmDefinition oTarget, String szGroups)
            throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups });
    }

    /**
     * A connection may be passed as both owner and target. Both ids are then the same oid, for
     * example 7 and 7, and only rows holding 7 in both columns match.
     */
    public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, UnitConnection oTarget,
            String szGroups) throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups });
    }

    /**
     * The groups value must equal the stored m_szGroups exactly. No pattern or list matching is
     * done here.
     */
    public static int deleteAllByOwnerAndTargetAndGroups(UnitConnection oOwner, UnitConnection oTarget, String szGroups)
            throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups });
    }

    /**
     * The name helpers use the same owner and target id rules as the groups helpers, but compare
     * m_szName instead of m_szGroups. A groups string passed as szName is therefore compared
     * against the name column.
     */
    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, User oTarget, String szName)
        throws SQLException
    {
        // Parameters follow the order of the placeholders: owner id, then target id, then name.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    /**
     * This is the same filter as the TransactionManager overload above, without a tzm.
     */
    public static int deleteAllByOwnerAndTargetAndName(User oOwner, User oTarget, String szName) throws SQLException
    {
        // Example: owner oid 3, target oid 5 and name "x" give the parameters 3, 5 and "x".
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    /**
     * Changing a User target to a Unit target with the same oid leaves the filter unchanged.
     */
    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Unit oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    /**
     * A null User owner becomes -1, so only rows stored with owner id -1 are removed.
     */
    public static int deleteAllByOwnerAndTargetAndName(User oOwner, Unit oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    /**
     * The target here can be a Domain. Only its oid takes part in the filter.
     */
    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Domain oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(User oOwner, Domain oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, DSViewServer oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(User oOwner, DSViewServer oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Service oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(User oOwner, Service oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, NmmDefinition oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(User oOwner, NmmDefinition oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    /**
     * A UnitConnection can be a target for a User owner here, while the groups helpers only accept
     * it as an owner.
     */
    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, UnitConnection oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(User oOwner, UnitConnection oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    /**
     * The owner's type is not part of the filter either. A Unit owner and a User owner with the
     * same oid clear the same rows for a given target oid and name.
     */
    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, User oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(Unit oOwner, User oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    /**
     * A Unit may appear as both owner and target. Passing the same unit puts its oid into both id
     * parameters.
     */
    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, Unit oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    /**
     * Passing null for both units gives -1 and -1, so only rows stored with -1 in both id columns
     * and the given name are deleted.
     */
    public static int deleteAllByOwnerAndTargetAndName(Unit oOwner, Unit oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, Domain oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(Unit oOwner, Domain oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, DSViewServer oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(Unit oOwner, DSViewServer oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, Service oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(Unit oOwner, Service oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, NmmDefinition oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(Unit oOwner, NmmDefinition oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, UnitConnection oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(Unit oOwner, UnitConnection oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    /**
     * A Domain owner contributes only its oid, just like the User and Unit owners above.
     */
    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, User oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(Domain oOwner, User oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, Unit oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(Domain oOwner, Unit oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    /**
     * When owner and target are the same domain, both ids equal its oid.
     */
    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, Domain oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(Domain oOwner, Domain oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    /**
     * The owner and target ids are converted to Long before binding, whichever branch of the null
     * check supplies them.
     */
    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, DSViewServer oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(Domain oOwner, DSViewServer oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, Service oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(Domain oOwner, Service oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    /**
     * This helper keeps the same clause, parameter order and -1 convention as all the others. A
     * change to the clause or the null handling here has to be repeated in each overload, or the
     * helpers will match different rows.
     */
    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, NmmDefinition oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(Domain oOwner, NmmDefinition oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    // These overloads differ only in the declared owner and target types. Each reduces both
    // objects to getOid(), so the condition never records which kind of object was passed. A
    // Domain owner and a DSViewServer owner with the same oid select the same rows. For example,
    // an owner with oid 12, a target with oid 40 and the name "x" bind {12L, 40L, "x"}. With a
    // null owner they bind {-1L, 40L, "x"}.
    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, UnitConnection oTarget, String szName)	throws SQLException
    {
        // A null owner or target is bound as -1 instead of being dropped from the condition. All
        // three columns must still match, so a null argument limits the delete to rows whose
        // column holds -1. It never widens the delete to every owner or target.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    // This is the same delete as the form above, without a TransactionManager. The condition and
    // the bound values are identical; only tzm is left out of the deleteAll call. Any change to
    // one form of a pair has to be made to the other as well.
    public static int deleteAllByOwnerAndTargetAndName(Domain oOwner, UnitConnection oTarget, String szName)	throws SQLException
    {
        // The values follow the placeholder order owner, target, name. Reordering either the
        // string or the array changes which id is compared with which column. The three delete
        // strings must therefore stay in step.
        return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    // A DSViewServer owner has one pair for each of the seven target types. The condition string
    // and the argument order are the same as in the Domain owner pair above.
    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, User oTarget, String szName)	throws SQLException
    {
        // tzm is handed to deleteAll untouched. This method neither opens, commits nor checks it,
        // so the caller decides how the delete is grouped with other work.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(DSViewServer oOwner, User oTarget, String szName)	throws SQLException
    {
        return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    // The owner and target can be of different kinds, yet both are bound as plain longs. The
    // result depends only on the numeric oids and the name.
    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, Unit oTarget, String szName)	throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(DSViewServer oOwner, Unit oTarget, String szName)	throws SQLException
    {
        return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, Domain oTarget, String szName)	throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(DSViewServer oOwner, Domain oTarget, String szName)	throws SQLException
    {
        return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    // Owner and target may be of the same type and even the same object. Each getOid() is read
    // separately and bound in its own position.
    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, DSViewServer oTarget, String szName)	throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(DSViewServer oOwner, DSViewServer oTarget, String szName)	throws SQLException
    {
        return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, Service oTarget, String szName)	throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(DSViewServer oOwner, Service oTarget, String szName)	throws SQLException
    {
        return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, NmmDefinition oTarget, String szName)	throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(DSViewServer oOwner, NmmDefinition oTarget, String szName)	throws SQLException
    {
        return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget, String szName)	throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(DSViewServer oOwner, UnitConnection oTarget, String szName)	throws SQLException
    {
        return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    // An NmmDefinition owner also has one pair for each of the seven target types. Its oid is
    // bound in the owner position exactly as a DSViewServer oid would be.
    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner, User oTarget, String szName)	throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(NmmDefinition oOwner, User oTarget, String szName)	throws SQLException
    {
        return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner, Unit oTarget, String szName)	throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(NmmDefinition oOwner, Unit oTarget, String szName)	throws SQLException
    {
        return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner, Domain oTarget, String szName)	throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(NmmDefinition oOwner, Domain oTarget, String szName)	throws SQLException
    {
        return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner, DSViewServer oTarget, String szName)	throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(NmmDefinition oOwner, DSViewServer oTarget, String szName)	throws SQLException
    {
        return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner, Service oTarget, String szName)	throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(NmmDefinition oOwner, Service oTarget, String szName)	throws SQLException
    {
        return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner, NmmDefinition oTarget, String szName)	throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(NmmDefinition oOwner, NmmDefinition oTarget, String szName)	throws SQLException
    {
        return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner, UnitConnection oTarget, String szName)	throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(NmmDefinition oOwner, UnitConnection oTarget, String szName)	throws SQLException
    {
        return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    // A UnitConnection owner has one pair for each of the seven target types as well. A Domain
    // owner is declared only with a UnitConnection target, so other pairings with a Domain owner
    // do not compile against this class.
    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, User oTarget, String szName)	throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(UnitConnection oOwner, User oTarget, String szName)	throws SQLException
    {
        return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, Unit oTarget, String szName)	throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(UnitConnection oOwner, Unit oTarget, String szName)	throws SQLException
    {
        return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, Domain oTarget, String szName)	throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(UnitConnection oOwner, Domain oTarget, String szName)	throws SQLException
    {
        return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, DSViewServer oTarget, String szName)	throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(UnitConnection oOwner, DSViewServer oTarget, String szName)	throws SQLException
    {
        return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, Service oTarget, String szName)	throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(UnitConnection oOwner, Service oTarget, String szName)	throws SQLException
    {
        return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, NmmDefinition oTarget, String szName)	throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(UnitConnection oOwner, NmmDefinition oTarget, String szName)	throws SQLException
    {
        return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, UnitConnection oTarget, String szName)	throws SQLException
    {
        // With both arguments null this binds {-1L, -1L, szName}, and it only removes rows whose
        // owner and target ids are both -1.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    public static int deleteAllByOwnerAndTargetAndName(UnitConnection oOwner, UnitConnection oTarget, String szName)	throws SQLException
    {
        return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()),
                szName});
    }

    // deleteAllByTarget comes in one pair per target type: User, Unit, Domain, DSViewServer,
    // Service, NmmDefinition and UnitConnection. Only the parameter type differs between them. The
    // bound value is always the target oid, or -1 for null.
    public static int deleteAllByTarget(TransactionManager tzm, User oTarget)	throws SQLException
    {
        // Only the target id is tested, so this removes every row for that id whatever its owner
        // or name. A null target binds -1 and touches only rows whose target id is -1.
        return deleteAll(tzm, "m_lTargetId = ?",
            new Object [] {new Long(oTarget==null?-1:oTarget.getOid())});
    }

    // Same single-column delete as the form above, without a TransactionManager. The int result of
    // deleteAll is returned unchanged, and any SQLException passes straight to the caller.
    public static int deleteAllByTarget(User oTarget)	throws SQLException
    {
        return deleteAll( "m_lTargetId = ?",
            new Object [] {new Long(oTarget==null?-1:oTarget.getOid())});
    }

    public static int deleteAllByTarget(TransactionManager tzm, Unit oTarget)	throws SQLException
    {
        return deleteAll(tzm, "m_lTargetId = ?",
            new Object [] {new Long(oTarget==null?-1:oTarget.getOid())});
    }

    public static int deleteAllByTarget(Unit oTarget)	throws SQLException
    {
        return deleteAll( "m_lTargetId = ?",
            new Object [] {new Long(oTarget==null?-1:oTarget.getOid())});
    }

    public static int deleteAllByTarget(TransactionManager tzm, Domain oTarget)	throws SQLException
    {
        return deleteAll(tzm, "m_lTargetId = ?",
            new Object [] {new Long(oTarget==null?-1:oTarget.getOid())});
    }

    public static int deleteAllByTarget(Domain oTarget)	throws SQLException
    {
        return deleteAll( "m_lTargetId = ?",
            new Object [] {new Long(oTarget==null?-1:oTarget.getOid())});
    }

    public static int deleteAllByTarget(TransactionManager tzm, DSViewServer oTarget)	throws SQLException
    {
        return deleteAll(tzm, "m_lTargetId = ?",
            new Object [] {new Long(oTarget==null?-1:oTarget.getOid())});
    }

    public static int deleteAllByTarget(DSViewServer oTarget)	throws SQLException
    {
        return deleteAll( "m_lTargetId = ?",
            new Object [] {new Long(oTarget==null?-1:oTarget.getOid())});
    }

    public static int deleteAllByTarget(TransactionManager tzm, Service oTarget)	throws SQLException
    {
        return deleteAll(tzm, "m_lTargetId = ?",
            new Object [] {new Long(oTarget==null?-1:oTarget.getOid())});
    }

    public static int deleteAllByTarget(Service oTarget)	throws SQLException
    {
        return deleteAll( "m_lTargetId = ?",
            new Object [] {new Long(oTarget==null?-1:oTarget.getOid())});
    }

    public static int deleteAllByTarget(TransactionManager tzm, NmmDefinition oTarget)	throws SQLException
    {
        return deleteAll(tzm, "m_lTargetId = ?",
            new Object [] {new Long(oTarget==null?-1:oTarget.getOid())});
    }

    public static int deleteAllByTarget(NmmDefinition oTarget)	throws SQLException
    {
        return deleteAll( "m_lTargetId = ?",
            new Object [] {new Long(oTarget==null?-1:oTarget.getOid())});
    }

    public static int deleteAllByTarget(TransactionManager tzm, UnitConnection oTarget)	throws SQLException
    {
        return deleteAll(tzm, "m_lTargetId = ?",
            new Object [] {new Long(oTarget==null?-1:oTarget.getOid())});
    }

    public static int deleteAllByTarget(UnitConnection oTarget)	throws SQLException
    {
        return deleteAll( "m_lTargetId = ?",
            new Object [] {new Long(oTarget==null?-1:oTarget.getOid())});
    }

    /**
     * Invalidates/updates the various caches based on the passed SQL event
     * type.  Any interested listeners are also notified.
     *
     * @param szEvent The SQL event type.  Can be {@link CRUDEventType#INSERT},
     * {@link CRUDEventType#UPDATE} or {@link CRUDEventType#DELETE}.
     * @param modelBean The bean whose data will be used to invalidate any
     * cached data.
     */
    public static void invalidate(CRUDEventType szEvent, DbBean modelBean)
    {
        PropertyTable mPropertyTablebean = (PropertyTable)modelBean;


           //Assign Global injected services
        if (mPropertyTablebean.transaction == null)
        {
            // Fills in the bean's transaction from the global services when none is set.
            mPropertyTablebean.transaction = GlobalInjectService.getService(TransactionManager.class);
        }
        PropertyTable nativeBean = m_lhmPKCache.get(mPropertyTablebean.getOid());

        // dbEvent is the static state last set by fireDBChangeEvent, not a parameter. The caches
        // change only while it is PerformReload or Initialized. The owner and target invalidation
        // and the listener notification below run in every state.
        switch(dbEvent){
        case PerformReload:
        case Initialized:
            if (mPropertyTablebean != null)
            {
                long lOid = mPropertyTablebean.getOid();

                // An oid of -1 marks a bean with no database row, so it is kept out of the primary
                // key cache.
                if (lOid != -1)
                {
                    switch(szEvent)
                    {
                        case INSERT:
                            m_lhmPKCache.put(lOid,mPropertyTablebean);
                            m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                            break;
                        case UPDATE:
                                m_lhmPKCache.remove(lOid);
                                m_lhmPKCache.put(lOid,mPropertyTablebean);
                            m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                            break;
                        // The find cache is notified before the bean leaves the primary key cache,
                        // while that cache, passed in as an argument, still holds it.
                        case DELETE:
                            m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                            m_lhmPKCache.remove(lOid);
                            break;
                    }
                }
            }
            break;
        }
        long bdOid = 0l;
        long bdOldUserMyOwnerOid = 0l;
        long bdNewUserMyOwnerOid = 0l;
        long bdOldUnitMyOwnerOid = 0l;
        long bdNewUnitMyOwnerOid = 0l;
        long bdOldDomainMyOwnerOid = 0l;
        long bdNewDomainMyOwnerOid = 0l;
        long bdOldDSViewServerMyOwnerOid = 0l;
        long bdNewDSViewServerMyOwnerOid = 0l;
        long bdOldNmmDefinitionMyOwnerOid = 0l;
        long bdNewNmmDefinitionMyOwnerOid = 0l;
        long bdOldUnitConnectionMyOwnerOid = 0l;
        long bdNewUnitConnectionMyOwnerOid = 0l;
        long bdOldUserPropertyTableOid = 0l;
        long bdNewUserPropertyTableOid = 0l;
        long bdOldUnitPropertyTableOid = 0l;
        long bdNewUnitPropertyTableOid = 0l;
        long bdOldDomainPropertyTableOid = 0l;
        long bdNewDomainPropertyTableOid = 0l;
        long bdOldDSViewServerPropertyTableOid = 0l;
        long bdNewDSViewServerPropertyTableOid = 0l;
        long bdOldServicePropertyTableOid = 0l;
        long bdNewServicePropertyTableOid = 0l;
        long bdOldNmmDefinitionPropertyTableOid = 0l;
        long bdNewNmmDefinitionPropertyTableOid = 0l;
        long bdOldUnitConnectionPropertyTableOid = 0l;
        long bdNewUnitConnectionPropertyTableOid = 0l;

        bdOid = mPropertyTablebean.getOid();
        Long boxedOid = (new Long(bdOid));
        Trace.logFine("PropertyTable:invalidate","Model Events {"  + szEvent.name() +"} , OID {" + boxedOid + "}," + " Cache Size {" + m_lhmPKCache.getSize() + "}");
        // nativeBean is the bean cached before this event, if any, so when an owner or target id
        // changes both the old and the new parent's cache are cleared.
        bdOldUserMyOwnerOid = (nativeBean == null) ? mPropertyTablebean.getOwnerId() : nativeBean.getOwnerId();
        bdNewUserMyOwnerOid = mPropertyTablebean.getOwnerId();
        bdOldUnitMyOwnerOid = (nativeBean == null) ? mPropertyTablebean.getOwnerId() : nativeBean.getOwnerId();
        bdNewUnitMyOwnerOid = mPropertyTablebean.getOwnerId();
        bdOldDomainMyOwnerOid = (nativeBean == null) ? mPropertyTablebean.getOwnerId() : nativeBean.getOwnerId();
        bdNewDomainMyOwnerOid = mPropertyTablebean.getOwnerId();
        bdOldDSViewServerMyOwnerOid = (nativeBean == null) ? mPropertyTablebean.getOwnerId() : nativeBean.getOwnerId();
        bdNewDSViewServerMyOwnerOid = mPropertyTablebean.getOwnerId();
        bdOldNmmDefinitionMyOwnerOid = (nativeBean == null) ? mPropertyTablebean.getOwnerId() : nativeBean.getOwnerId();
        bdNewNmmDefinitionMyOwnerOid = mPropertyTablebean.getOwnerId();
        bdOldUnitConnectionMyOwnerOid = (nativeBean == null) ? mPropertyTablebean.getOwnerId() : nativeBean.getOwnerId();
        bdNewUnitConnectionMyOwnerOid = mPropertyTablebean.getOwnerId();
        bdOldUserPropertyTableOid = (nativeBean == null) ? mPropertyTablebean.getTargetId() : nativeBean.getTargetId();
        bdNewUserPropertyTableOid = mPropertyTablebean.getTargetId();
        bdOldUnitPropertyTableOid = (nativeBean == null) ? mPropertyTablebean.getTargetId() : nativeBean.getTargetId();
        bdNewUnitPropertyTableOid = mPropertyTablebean.getTargetId();
        bdOldDomainPropertyTableOid = (nativeBean == null) ? mPropertyTablebean.getTargetId() : nativeBean.getTargetId();
        bdNewDomainPropertyTableOid = mPropertyTablebean.getTargetId();
        bdOldDSViewServerPropertyTableOid = (nativeBean == null) ? mPropertyTablebean.getTargetId() : nativeBean.getTargetId();
        bdNewDSViewServerPropertyTableOid = mPropertyTablebean.getTargetId();
        bdOldServicePropertyTableOid = (nativeBean == null) ? mPropertyTablebean.getTargetId() : nativeBean.getTargetId();
        bdNewServicePropertyTableOid = mPropertyTablebean.getTargetId();
        bdOldNmmDefinitionPropertyTableOid = (nativeBean == null) ? mPropertyTablebean.getTargetId() : nativeBean.getTargetId();
        bdNewNmmDefinitionPropertyTableOid = mPropertyTablebean.getTargetId();
        bdOldUnitConnectionPropertyTableOid = (nativeBean == null) ? mPropertyTablebean.getTargetId() : nativeBean.getTargetId();
        bdNewUnitConnectionPropertyTableOid = mPropertyTablebean.getTargetId();

            // The same owner_id and target_id values are sent to every related class, so each
            // class drops any cached reverse references for that id.
            User.invalidateCachedRFKMyOwner(bdOldUserMyOwnerOid);
            if( bdOldUserMyOwnerOid != bdNewUserMyOwnerOid)
            {
                User.invalidateCachedRFKMyOwner(bdNewUserMyOwnerOid);
            }
            Unit.invalidateCachedRFKMyOwner(bdOldUnitMyOwnerOid);
            if( bdOldUnitMyOwnerOid != bdNewUnitMyOwnerOid)
            {
                Unit.invalidateCachedRFKMyOwner(bdNewUnitMyOwnerOid);
            }
            Domain.invalidateCachedRFKMyOwner(bdOldDomainMyOwnerOid);
            if( bdOldDomainMyOwnerOid != bdNewDomainMyOwnerOid)
            {
                Domain.invalidateCachedRFKMyOwner(bdNewDomainMyOwnerOid);
            }
            DSViewServer.invalidateCachedRFKMyOwner(bdOldDSViewServerMyOwnerOid);
            if( bdOldDSViewServerMyOwnerOid != bdNewDSViewServerMyOwnerOid)
            {
                DSViewServer.invalidateCachedRFKMyOwner(bdNewDSViewServerMyOwnerOid);
            }
            NmmDefinition.invalidateCachedRFKMyOwner(bdOldNmmDefinitionMyOwnerOid);
            if( bdOldNmmDefinitionMyOwnerOid != bdNewNmmDefinitionMyOwnerOid)
            {
                NmmDefinition.invalidateCachedRFKMyOwner(bdNewNmmDefinitionMyOwnerOid);
            }
            UnitConnection.invalidateCachedRFKMyOwner(bdOldUnitConnectionMyOwnerOid);
            if( bdOldUnitConnectionMyOwnerOid != bdNewUnitConnectionMyOwnerOid)
            {
                UnitConnection.invalidateCachedRFKMyOwner(bdNewUnitConnectionMyOwnerOid);
            }
            User.invalidateCachedRFKPropertyTable(bdOldUserPropertyTableOid);
            if( bdOldUserPropertyTableOid != bdNewUserPropertyTableOid)
            {
                User.invalidateCachedRFKPropertyTable(bdNewUserPropertyTableOid);
            }
            Unit.invalidateCachedRFKPropertyTable(bdOldUnitPropertyTableOid);
            if( bdOldUnitPropertyTableOid != bdNewUnitPropertyTableOid)
            {
                Unit.invalidateCachedRFKPropertyTable(bdNewUnitPropertyTableOid);
            }
            Domain.invalidateCachedRFKPropertyTable(bdOldDomainPropertyTableOid);
            if( bdOldDomainPropertyTableOid != bdNewDomainPropertyTableOid)
            {
                Domain.invalidateCachedRFKPropertyTable(bdNewDomainPropertyTableOid);
            }
            DSViewServer.invalidateCachedRFKPropertyTable(bdOldDSViewServerPropertyTableOid);
            if( bdOldDSViewServerPropertyTableOid != bdNewDSViewServerPropertyTableOid)
            {
                DSViewServer.invalidateCachedRFKPropertyTable(bdNewDSViewServerPropertyTableOid);
            }
            Service.invalidateCachedRFKPropertyTable(bdOldServicePropertyTableOid);
            if( bdOldServicePropertyTableOid != bdNewServicePropertyTableOid)
            {
                Service.invalidateCachedRFKPropertyTable(bdNewServicePropertyTableOid);
            }
            NmmDefinition.invalidateCachedRFKPropertyTable(bdOldNmmDefinitionPropertyTableOid);
            if( bdOldNmmDefinitionPropertyTableOid != bdNewNmmDefinitionPropertyTableOid)
            {
                NmmDefinition.invalidateCachedRFKPropertyTable(bdNewNmmDefinitionPropertyTableOid);
            }
            UnitConnection.invalidateCachedRFKPropertyTable(bdOldUnitConnectionPropertyTableOid);
            if( bdOldUnitConnectionPropertyTableOid != bdNewUnitConnectionPropertyTableOid)
            {
                UnitConnection.invalidateCachedRFKPropertyTable(bdNewUnitConnectionPropertyTableOid);
            }
        // Listeners are notified last, after all cache changes above are done.
        ModelEventPropogater.propogate(m_alListeners, PropertyTable.class, bdOid,
            szEvent.name());
    }

    private static void bindVars(Query qy, Object oVars) throws SQLException
      {
          if (oVars == null) {
              return;
          }
          Object[] aoVars;
          // A single non-array value is treated as a one-element list.
          if (oVars instanceof Object[]) {
              aoVars = (Object[])oVars;
          } else {
              aoVars = new Object[] { oVars };
          }

          // Query parameters are positional and start at 1.
          for (int nIdx=0; nIdx < aoVars.length; ++nIdx)
          {
              Object oVar = aoVars[nIdx];
              if (oVar == null) {
                  qy.setParameter(nIdx + 1, java.sql.Types.VARCHAR);
              } else if (oVar instanceof Long) {
                  qy.setParameter(nIdx + 1, ((Long)oVar).longValue());
              } else if (oVar instanceof Integer) {
                  qy.setParameter(nIdx + 1, ((Integer)oVar).intValue());
              } else if (oVar instanceof Float) {
                  qy.setParameter(nIdx + 1, ((Float) oVar).floatValue());
              } else if (oVar instanceof Double) {
                  qy.setParameter(nIdx + 1, ((Double) oVar).doubleValue());
              } else if (oVar instanceof Byte) {
                  qy.setParameter(nIdx + 1, ((Byte) oVar).byteValue());
              } else if (oVar instanceof Short) {
                  qy.setParameter(nIdx + 1, ((Short) oVar).shortValue());
              } else if (oVar instanceof Boolean) {
                  qy.setParameter(nIdx + 1, (byte) (((Boolean) oVar).booleanValue() ? 0x00 : 0xFF));
              } else if (oVar instanceof BigDecimal) {
                  qy.setParameter(nIdx + 1, (BigDecimal) oVar);
              } else if (oVar instanceof byte[]) {
                  qy.setParameter(nIdx + 1, (byte[]) oVar);
              } else if (oVar instanceof Date) {
                  qy.setParameter(nIdx + 1, ((Date) oVar).getTime());
              } else if (oVar instanceof DbBean) {
                  qy.setParameter(nIdx + 1, ((DbBean) oVar).getOid());
              } else {
                  qy.setParameter(nIdx + 1, oVar.toString());
              }
          }
      }

    private static Map convert(String sWhere, Object oVars){

        if( oVars == null){
            return null;
        }

        // A "/" is appended after every "?" so that split("/") yields one segment per
        // placeholder. The where text must not contain "/" of its own, or the segments and vars
        // fall out of step. For example, "a = ? and b = ?" with vars {5, null} gives "  a = ?1
        // and b  is null " and a single bound value, 5.
        sWhere = sWhere.replace("?", "?/");
        Object[] aoVars;
        if( oVars instanceof Object[]){
            aoVars = (Object[])oVars;
        } else{
            aoVars = new Object[]{oVars};
        }

        Map tp = new HashMap();
        int j = 0;
        String strWhere = "";
        String sql = "  ";
        String lastStr = "";
        // When there are more segments than vars, the segment after the last placeholder is the
        // trailing text, which is appended after the loop.
        if( sWhere.split("/").length != aoVars.length){
            lastStr = sWhere.split("/")[aoVars.length];
        }

        for(int nIdx = 0; nIdx < aoVars.length; ++nIdx){
            Object oVar = aoVars[nIdx];

            strWhere = sWhere.split("/")[nIdx];
            // Only a placeholder written exactly as "= ?" becomes "is null". A null var consumes
            // no parameter number, so the numbers on the non-null vars stay contiguous from 1.
            if(oVar == null){
                sql += strWhere.replace("= ?", " is null ");
            }else{
                sql += strWhere  + (j+1) + " ";
                tp.put(j, oVar);
                j++;
            }
        }

        aoVars = new Object[tp.size()];

        for( int k= 0; k < tp.size(); k++){
            aoVars[k] = tp.get(k);
        }

        Map returnObj = new HashMap();
        returnObj.put(0, sql + lastStr);
        returnObj.put(1, aoVars);
        return returnObj;
    }

    protected void generateBean(AbstractPropertyTable objBean, Object[] row) throws SQLException{

        // row[0] is not read. Ids start at row[1].
        m_lOid = Long.parseLong(row[1].toString());
        // A null owner or target id becomes -1, matching the field defaults.
        m_lOwnerId = null == row[2] ? -1 : Long.parseLong(row[2].toString());
        m_lTargetId = null == row[3] ? -1 : Long.parseLong(row[3].toString());
        m_szGroups = null == row[4] ? null : row[4].toString();
        m_szName = null == row[5] ? null : row[5].toString();
        // row[6] is cast directly, so it must be a byte[] or null.
        m_abyValue = (byte[]) row[6];
    }

    protected static PropertyTable populateBean(PropertyTable tb) {

        Field fieldBeanProperty = null;
        if(null == tb){
            return null;
        }

        try {
            // The fields are looked up on AbstractPropertyTable because getDeclaredField sees
            // only the fields its own class declares, not inherited ones.
            Class<?> clsInput = AbstractPropertyTable.class;

            fieldBeanProperty = clsInput.getDeclaredField("m_lOwnerId");
            fieldBeanProperty.setAccessible(true);
            // A null id is reset to -1, the same default the field declaration uses.
            if(null == fieldBeanProperty.get(tb)){
                Long defaultId = -1L;
                fieldBeanProperty.set(tb, defaultId);
            }


            fieldBeanProperty = clsInput.getDeclaredField("m_lTargetId");
            fieldBeanProperty.setAccessible(true);
            if(null == fieldBeanProperty.get(tb)){
                Long defaultId = -1L;
                fieldBeanProperty.set(tb, defaultId);
            }


            fieldBeanProperty = clsInput.getDeclaredField("m_szGroups");
            fieldBeanProperty.setAccessible(true);
            if(null == fieldBeanProperty.get(tb)){
                String nullText = null;
                fieldBeanProperty.set(tb, nullText);
            }


            fieldBeanProperty = clsInput.getDeclaredField("m_szName");
            fieldBeanProperty.setAccessible(true);
            if(null == fieldBeanProperty.get(tb)){
                String nullText = null;
                fieldBeanProperty.set(tb, nullText);
            }


            fieldBeanProperty = clsInput.getDeclaredField("m_abyValue");
            fieldBeanProperty.setAccessible(true);
            if(null == fieldBeanProperty.get(tb)){
            }


        } catch (NoSuchFieldException nsfe) {
            // A lookup or access failure is logged, and the bean is still returned as it
            // stands.
            Trace.logError("PropertyTable.populateBean", "Field name invalid, " + nsfe.getMessage(), nsfe);
        } catch (IllegalAccessException iae) {
            Trace.logError("PropertyTable.populateBean", "Access issue, " + iae.getMessage(), iae);
        }

        return tb;
    }

    @Override
    public PropertyTable trueCopy(){
        try
        {

            // clone() copies fields shallowly, so the value array is cloned separately.
            // Otherwise the copy and the original would share and mutate one array.
            AbstractPropertyTable dbBean = (AbstractPropertyTable)clone();

            if( m_abyValue != null) {
                dbBean.m_abyValue = m_abyValue.clone();
            }

            return (PropertyTable)dbBean;
        }
        catch (CloneNotSupportedException cnse)
        {
            // Returns null, not a copy, when cloning is unsupported.
            return null;
        }
    }

    /**
     * Adds the specified model listener to the list.
     *
     * @param ml The model listener to be added.
     */
    public static void addModelListener(ModelListener ml)
    {
        // Adds and removes lock the same list, so listener changes from different threads do not
        // interleave.
        synchronized (m_alListeners)
        {
            // A null listener is ignored, and a listener already present is not added twice.
            if (ml != null)
            {
                if (!m_alListeners.contains(ml))
                {
                    m_alListeners.add(ml);
                }
            }
        }
    }

    /**
     * Removes the specified model listener from the list.
     *
     * @param ml The model listener to be removed.
     */
    public static void removeModelListener(ModelListener ml)
    {
        synchronized (m_alListeners)
        {
            m_alListeners.remove(ml);
        }
    }

    @Override
    public String toString()
    {
        return "PropertyTable" + '[' + m_lOid + ']';
    }

    @Override
    public int hashCode()
    {
        // A bean with no row, oid -1, falls back to the identity hash. Otherwise the hash is the
        // oid truncated to int.
        if (m_lOid == -1L)
        {
            return super.hashCode();
        }
        return (int) m_lOid;
    }

    @Override
    public boolean equals(Object object)
    {
        if ((object == null) ||
            !(object instanceof AbstractPropertyTable))
        {
            return false;
        }
        long lOid = ((AbstractPropertyTable) object).m_lOid;
        // A bean with oid -1 is equal only to itself.
        return object == this || ((lOid == m_lOid) && (lOid != -1L));
    }

    public static void loadData(DBEventType event){

           try{
               // The primary key cache is cleared before the query, so if findAll throws it stays
               // empty.
               m_lhmPKCache.clear();
               List<PropertyTable> listElement = null;
               Integer resultSize = 0;
               listElement = findAll();
               if(null != listElement && !listElement.isEmpty()){
                   resultSize = listElement.size();
                   switch(event){
                   case PerformReload:
                           for(PropertyTable item:listElement){
                               // On reload each row goes through invalidate as an INSERT, so the
                               // find cache and the listeners see it. One failing row is logged
                               // and the rest still load.
                               try{
                                       invalidate(CRUDEventType.INSERT, item);
                               }catch(Exception ex){
                                   Trace.logError("PropertyTable.loadData", "Invalidate Element", ex);
                               }
                           }
                           break;
                   // On initialize the rows are put in bulk, with no find-cache events and no
                   // listener notifications.
                   case PerformInitialize:
                       m_lhmPKCache.putValues(listElement);
                       break;

                   default:
                       break;
                   }
               }

               Trace.logInfo("PropertyTable.loadData", "Records in DB { " + resultSize + " }, "
                       + "Records in cache { "+ m_lhmPKCache.getSize() + " }" );
           }catch(SQLException ex2){
               Trace.logError("PropertyTable", "Can not load data! " + ex2);
           }

       }

    public static void cleanUpCache(){
           m_lhmPKCache.clear();
           m_lhmFindCache.clear();
    }

    @Override
    public Class<? extends DbBean> getDomainClass() {
        return AbstractPropertyTable.class;
    }

    @Override
    public TransactionManager getTransaction() {

        return tranz;
    }

    public static void fireDBChangeEvent(DBEventType eventName){
        dbEvent = eventName;
        // Caches are disabled between the Pre and Post phases of a snapshot or incremental
        // load and enabled again afterwards. Other event types only record dbEvent.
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
            }
    }

    public static boolean isPropertyTableInCache(long lOid)
    {
        return m_lhmPKCache.get(lOid) != null;
    }

    public static boolean isPKCacheEnabled()
    {
        return !m_lhmPKCache.isDisabled();
    }
}
