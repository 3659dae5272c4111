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
                PropertyTable cache = (PropertyTable)em.find(PropertyTable.class, this.m_lOid);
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
     * Returns 1 when a row was removed and 0 when none exists. A failing lookup is only logged and
     * treated as not found. The unsaved check runs before begin(), so it throws
     * IllegalArgumentException here, but delete() turns it into SQLException.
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
                entityBean = (PropertyTable)em.find(PropertyTable.class, m_lOid);
            }catch(Exception e){
                Trace.logInfo("PropertyTable:findEntity", e.getMessage());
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

        return (PropertyTable)tb.trueCopy();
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

}
