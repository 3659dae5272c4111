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
@Table(name = "AVOCENTDATABASE.Unit_Connectivity_Mappings")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue("AbstractUnitConnection")
public abstract class AbstractUnitConnection extends BaseModelBean {
    /**
     * Shared transaction used by the static finders and by delete/deleteAll without a
     * TransactionManager. It is injected statically, so it must be set before those calls.
     */
    @Inject
    protected static TransactionManager tranz;
    /**
     * Per-bean transaction used by save(), delete() and the reverse-key getters. Finders fill it
     * for beans that were not injected.
     */
    @Inject
    @Transient
    protected TransactionManager transaction;

    static {
        // Registers the class for model events when it is loaded, before any static finder can
        // run.
        ModelEventManager
                .getInstance()
                .addModelListener(AbstractUnitConnection.class);
    }
    private static DSViewLinkedCacheV2<Long, UnitConnection> m_lhmPKCache;
    public static final long OID_NULL = -1;
    /**
     * True maps to 0 and false to -1, the byte values bindVars writes for Boolean parameters.
     */
    private static final byte BYTE_TRUE = 0;
    private static final byte BYTE_FALSE = -1;
    private static final ArrayList m_alListeners;
    private static final boolean POOL_BEANS;
    private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;
    public static final int MAX_LENGTH_USERPORTLABEL = 64;
    public static final int MAX_LENGTH_TARGETPORTLABEL = 64;
    public static final int MAX_LENGTH_CONNECTIONID = 64;
    public static final String SQL_LASTMODIFIED =
            "m_lLastModified";
    public static final String SQL_OID =
            "oid";
    public static final String SQL_USERSIDEUNITID =
            "m_lUserSideUnitId";
    public static final String SQL_TARGETSIDEUNITID =
            "m_lTargetSideUnitId";
    public static final String SQL_USERPORT =
            "m_nUserPort";
    public static final String SQL_USERPORTLABEL =
            "m_szUserPortLabel";
    public static final String SQL_TARGETPORT =
            "m_nTargetPort";
    public static final String SQL_TARGETPORTLABEL =
            "m_szTargetPortLabel";
    public static final String SQL_CONNECTIONID =
            "m_szConnectionId";
    public static final String SQL_TYPE =
            "m_nType";
    public static final String SQL_USERSIDERELATIONSHIPTYPE =
            "m_nUserSideRelationshipType";
    public static final String SQL_TARGETSIDERELATIONSHIPTYPE =
            "m_nTargetSideRelationshipType";
    public static final String WHERE_LASTMODIFIED_AFTER =
            "m_lLastModified > ?";
    public static final String WHERE_LASTMODIFIED_BEFORE =
            "m_lLastModified < ?";
    public static final String WHERE_LASTMODIFIED =
            "m_lLastModified = ?";
    public static final String WHERE_OID =
            "m_lOid = ?";
    public static final String WHERE_USER_SIDE_UNIT_ID =
            "m_lUserSideUnitId = ?";
    public static final String WHERE_TARGET_SIDE_UNIT_ID =
            "m_lTargetSideUnitId = ?";
    public static final String WHERE_USER_PORT_LESS_THAN =
            "m_nUserPort < ?";
    public static final String WHERE_USERPORT_GREATER_THAN =
            "m_nUserPort > ?";
    public static final String WHERE_USERPORT =
            "m_nUserPort = ?";
    public static final String WHERE_USER_PORT_LABEL_BEFORE =
            "m_szUserPortLabel < ?";
    public static final String WHERE_USERPORTLABEL_AFTER =
            "m_szUserPortLabel > ?";
    public static final String WHERE_USERPORTLABEL_CASEINSENSITIVE =
            "m_szUserPortLabel = ?";
    public static final String WHERE_USERPORTLABEL =
            "m_szUserPortLabel = ?";
    public static final String WHERE_TARGET_PORT_LESS_THAN =
            "m_nTargetPort < ?";
    public static final String WHERE_TARGETPORT_GREATER_THAN =
            "m_nTargetPort > ?";
    public static final String WHERE_TARGETPORT =
            "m_nTargetPort = ?";
    public static final String WHERE_TARGET_PORT_LABEL_BEFORE =
            "m_szTargetPortLabel < ?";
    public static final String WHERE_TARGETPORTLABEL_AFTER =
            "m_szTargetPortLabel > ?";
    public static final String WHERE_TARGETPORTLABEL_CASEINSENSITIVE =
            "m_szTargetPortLabel = ?";
    public static final String WHERE_TARGETPORTLABEL =
            "m_szTargetPortLabel = ?";
    public static final String WHERE_CONNECTION_ID_BEFORE =
            "m_szConnectionId < ?";
    public static final String WHERE_CONNECTIONID_AFTER =
            "m_szConnectionId > ?";
    public static final String WHERE_CONNECTIONID_CASEINSENSITIVE =
            "m_szConnectionId = ?";
    public static final String WHERE_CONNECTIONID =
            "m_szConnectionId = ?";
    public static final String WHERE_TYPE_LESS_THAN =
            "m_nType < ?";
    public static final String WHERE_TYPE_GREATER_THAN =
            "m_nType > ?";
    public static final String WHERE_TYPE =
            "m_nType = ?";
    public static final String WHERE_USER_SIDE_RELATIONSHIP_TYPE_LESS_THAN =
            "m_nUserSideRelationshipType < ?";
    public static final String WHERE_USERSIDERELATIONSHIPTYPE_GREATER_THAN =
            "m_nUserSideRelationshipType > ?";
    public static final String WHERE_USERSIDERELATIONSHIPTYPE =
            "m_nUserSideRelationshipType = ?";
    public static final String WHERE_TARGET_SIDE_RELATIONSHIP_TYPE_LESS_THAN =
            "m_nTargetSideRelationshipType < ?";
    public static final String WHERE_TARGETSIDERELATIONSHIPTYPE_GREATER_THAN =
            "m_nTargetSideRelationshipType > ?";
    public static final String WHERE_TARGETSIDERELATIONSHIPTYPE =
            "m_nTargetSideRelationshipType = ?";

    static {
        // POOL_BEANS is true only when UnitConnection declares no instance fields, that is, when
        // all of its own state sits in this class.
        m_alListeners = new ArrayList();
        boolean bPool = true;
        Field[] f = UnitConnection.class.getDeclaredFields();
        for (int x = 0; x < f.length; x++) {
            if (!Modifier.isStatic(f[x].getModifiers())) {
                bPool = false;
            }
        }
        POOL_BEANS = bPool;
        m_lhmPKCache =
                new DSViewLinkedCacheV2<Long, UnitConnection>(
                        "UnitConnection",
                        CacheManager.getInstance());
        m_lhmFindCache =
                new DSViewLinkedCacheFindKey<FindKey, List<Long>>(
                        "UnitConnection.FindKey",
                        CacheManager.getInstance());
    }

    /**
     * Each reverse-key cache is a one-element array. Clearing slot 0 resets it, and trueCopy (via
     * clone) shares the array between copies, so a reset on one is seen by all.
     */
    @Transient
    private volatile List[] m_lRFKCacheLicensesForConnection = new List[1];
    @Transient
    private volatile List[] m_lRFKCacheMySettings = new List[1];
    @Transient
    private volatile List[] m_lRFKCacheSettings = new List[1];
    @Transient
    private volatile List[] m_lRFKCacheMyOwner = new List[1];
    @Transient
    private volatile List[] m_lRFKCachePropertyTable = new List[1];
    @Transient
    private volatile List[] m_lRFKCacheUnitConnectionId = new List[1];
    @Id
    @GeneratedValue(generator = "dsviewSequenceGenerator")
    @GenericGenerator(
            name = "dsviewSequenceGenerator",
            strategy =
                    "com.valtarex.dsview.common.DSViewSequenceGenerator",
            parameters =
                    {
                            @Parameter(
                                    name = "sequence",
                                    value = "AVOCENTDATABASE.oid_seq"),
                            @Parameter(name = "unsaved-value", value = "-1")
                    })
    @Column(name = "oid")
    protected long m_lOid = OID_NULL;
    @Column(name = "timestamp")
    protected long m_lLastModified = System.currentTimeMillis();
    @Column(name = "user_side_unit_id")
    protected Long m_lUserSideUnitId = OID_NULL;
    @Column(name = "target_side_unit_id")
    protected Long m_lTargetSideUnitId = OID_NULL;
    @Column(name = "user_port")
    protected Integer m_nUserPort = -1;
    @Column(name = "user_port_label")
    protected String m_szUserPortLabel = null;
    @Column(name = "target_port")
    protected Integer m_nTargetPort = -1;
    @Column(name = "target_port_label")
    protected String m_szTargetPortLabel = null;
    @Column(name = "connection_id")
    protected String m_szConnectionId = null;
    @Column(name = "type")
    protected Integer m_nType = -1;
    @Column(name = "user_side_relationship_type")
    protected Integer m_nUserSideRelationshipType = -1;
    @Column(name = "target_side_relationship_type")
    protected Integer m_nTargetSideRelationshipType = -1;
    public static final int FILTER_KEEP_CONTINUE = 0;
    public static final int FILTER_KEEP_STOP = 1;
    public static final int FILTER_SKIP_CONTINUE = 2;
    public static final int FILTER_SKIP_STOP = 3;

    public long getOid() {
        return m_lOid;
    }

    public void setOid(long lOid) {
        m_lOid = lOid;
    }

    public Date getLastModified() {
        return new Date(m_lLastModified);
    }

    public long getUserSideUnitId() {
        return m_lUserSideUnitId;
    }

    /**
     * This is a Foreign Key Field. Do NOT assign it an OID value that does not exist in the database!
     * @throws IllegalArgumentException if UserSideUnitId == OID_NULL.
     *
     * @param lUserSideUnitId The UserSideUnitId to set.
     */
    public void setUserSideUnitId(long lUserSideUnitId) {
        // Only the user side rejects OID_NULL, because save() requires it. The target side may be
        // OID_NULL.
        if (lUserSideUnitId == OID_NULL) {
            throw new IllegalArgumentException("UserSideUnitId cannot be OID_NULL.");
        }
        m_lUserSideUnitId = lUserSideUnitId;
    }

    public long getTargetSideUnitId() {
        return m_lTargetSideUnitId;
    }

    /**
     * This is a Foreign Key Field. Do NOT assign it an OID value that does not exist in the database!
     *
     * @param lTargetSideUnitId The TargetSideUnitId to set.
     */
    public void setTargetSideUnitId(long lTargetSideUnitId) {
        m_lTargetSideUnitId = lTargetSideUnitId;
    }

    public int getUserPort() {
        return m_nUserPort;
    }

    public void setUserPort(int nUserPort) {
        m_nUserPort = nUserPort;
    }

    public String getUserPortLabel() {
        return m_szUserPortLabel;
    }

    /**
     * @throws IllegalArgumentException if szUserPortLabel is longer than MAX_LENGTH_USERPORTLABEL.
     *
     * @param szUserPortLabel The UserPortLabel to set.
     */
    public void setUserPortLabel(String szUserPortLabel) {
        if (szUserPortLabel != null
                && szUserPortLabel.length() > 64) {
            throw new IllegalArgumentException(
                    "UserPortLabel too long. May only be " +
                    MAX_LENGTH_USERPORTLABEL +
                    " characters long.");
        }
        m_szUserPortLabel = szUserPortLabel;
    }

    public int getTargetPort() {
        return m_nTargetPort;
    }

    public void setTargetPort(int nTargetPort) {
        m_nTargetPort = nTargetPort;
    }

    public String getTargetPortLabel() {
        return m_szTargetPortLabel;
    }

    /**
     * @throws IllegalArgumentException if szTargetPortLabel is longer than MAX_LENGTH_TARGETPORTLABEL.
     *
     * @param szTargetPortLabel The TargetPortLabel to set.
     */
    public void setTargetPortLabel(String szTargetPortLabel) {
        if (szTargetPortLabel != null
                && szTargetPortLabel.length() > 64) {
            throw new IllegalArgumentException(
                    "TargetPortLabel too long. May only be " +
                    MAX_LENGTH_TARGETPORTLABEL +
                    " characters long.");
        }
        m_szTargetPortLabel = szTargetPortLabel;
    }

    public String getConnectionId() {
        return m_szConnectionId;
    }

    /**
     * @throws IllegalArgumentException if szConnectionId is longer than MAX_LENGTH_CONNECTIONID.
     *
     * @param szConnectionId The ConnectionId to set.
     */
    public void setConnectionId(String szConnectionId) {
        if (szConnectionId != null
                && szConnectionId.length() > 64) {
            throw new IllegalArgumentException(
                    "ConnectionId too long. May only be " +
                    MAX_LENGTH_CONNECTIONID +
                    " characters long.");
        }
        m_szConnectionId = szConnectionId;
    }

    public int getType() {
        return m_nType;
    }

    public void setType(int nType) {
        m_nType = nType;
    }

    public int getUserSideRelationshipType() {
        return m_nUserSideRelationshipType;
    }

    public void setUserSideRelationshipType(int nUserSideRelationshipType) {
        m_nUserSideRelationshipType = nUserSideRelationshipType;
    }

    public int getTargetSideRelationshipType() {
        return m_nTargetSideRelationshipType;
    }

    public void setTargetSideRelationshipType(int nTargetSideRelationshipType) {
        m_nTargetSideRelationshipType = nTargetSideRelationshipType;
    }

    /**
     * This will find the Unit object referenced by this object.
     * @param tzm A TransactionManager object
     * @return Unit Returns the associated Unit
     */
    public Unit getUserSideUnit(TransactionManager tzm) throws SQLException {
        // Unboxes the id; a null here throws. populateBean turns a null column into OID_NULL
        // before this is read.
        return Unit.find(tzm, m_lUserSideUnitId.longValue());
    }

    /**
     * This will find the Unit object referenced by this object.
     * @return Unit Returns the associated Unit
     */
    public Unit getUserSideUnit() throws SQLException {
        return Unit.find(m_lUserSideUnitId.longValue());
    }

    /**
     * This will set the Unit object for this object.
     * @param dbBean
     *                The object you want to assign as this UserSideUnitId
     * @throws IllegalArgumentException if dbBean is null or does not exist in the database
     */
    public void setUserSideUnit(Unit dbBean) {
        if (dbBean == null) {
            throw new IllegalArgumentException("Unit cannot be null.");
        }
        long lOid = (null == dbBean ? OID_NULL : dbBean.getOid());
        if (null != dbBean && lOid == OID_NULL) {
            throw new IllegalArgumentException("Unit must exist in the database to be assigned as a foreign key");
        }
        m_lUserSideUnitId = lOid;
    }

    /**
     * This will find the Unit object referenced by this object.
     * @param tzm A TransactionManager object
     * @return Unit Returns the associated Unit
     */
    public Unit getTargetSideUnit(TransactionManager tzm) throws SQLException {
        return Unit.find(tzm, m_lTargetSideUnitId.longValue());
    }

    /**
     * This will find the Unit object referenced by this object.
     * @return Unit Returns the associated Unit
     */
    public Unit getTargetSideUnit() throws SQLException {
        return Unit.find(m_lTargetSideUnitId.longValue());
    }

    /**
     * This will set the Unit object for this object.
     * @param dbBean
     *                The object you want to assign as this TargetSideUnitId
     *                Note: This can be null!
     * @throws IllegalArgumentException if dbBean does not exist in the database
     */
    public void setTargetSideUnit(Unit dbBean) {
        // A null Unit clears the target side to OID_NULL. A Unit that is not yet saved is
        // rejected.
        long lOid = (null == dbBean ? OID_NULL : dbBean.getOid());
        if (null != dbBean && lOid == OID_NULL) {
            throw new IllegalArgumentException("Unit must exist in the database to be assigned as a foreign key");
        }
        m_lTargetSideUnitId = lOid;
    }

    /**
     * This will find the results of getLicensesForConnection( tzm) using this bean's transaction.
     * @return  List Returns a List of UnitLicense
     * @see     List
     * @see     UnitLicense
     */
    public List getLicensesForConnection() throws SQLException {
        try {
            return getLicensesForConnection(transaction);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException)ex;
            }
            throw new SQLException(
                    "Error getLicensesForConnection: " + ex.getMessage(),
                    ex);
        }
    }

    /**
     * Returns the licenses linked to this connection. A cache hit returns copies. The first
     * database load returns the query's own list and keeps copies for later calls.
     */
    public List getLicensesForConnection(TransactionManager tzm) throws SQLException {
        // Only a non-empty cached list counts as a hit, so a connection with no licenses queries
        // the database every time.
        if (m_lRFKCacheLicensesForConnection[0] != null
                && !m_lRFKCacheLicensesForConnection[0].isEmpty()) {
            List nl = new ArrayList(m_lRFKCacheLicensesForConnection[0].size());
            Iterator it = m_lRFKCacheLicensesForConnection[0].iterator();
            while (it.hasNext()) {
                UnitLicense item = (UnitLicense)it.next();
                nl.add(item.trueCopy());
            }
            return nl;
        }
        List l = UnitLicense.findAll(tzm, "m_lUnitId = ?", new Long(m_lOid));
        if (l.size() >= 0) {
            List nl = new ArrayList(l.size());
            Iterator it = l.iterator();
            while (it.hasNext()) {
                UnitLicense item = (UnitLicense)it.next();
                nl.add(item.trueCopy());
            }
            // Copies are stored, so callers changing the returned beans do not change the cache.
            // The other reverse-key getters below follow the same pattern.
            m_lRFKCacheLicensesForConnection[0] = nl;
        }
        return l;
    }

    /**
     * This will find the results of getMySettings( tzm) using this bean's transaction.
     * @return  List Returns a List of Settings
     * @see     List
     * @see     Settings
     */
    public List getMySettings() throws SQLException {
        try {
            return getMySettings(transaction);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException)ex;
            }
            throw new SQLException("Error getMySettings: " + ex.getMessage(), ex);
        }
    }

    public List getMySettings(TransactionManager tzm) throws SQLException {
        if (m_lRFKCacheMySettings[0] != null
                && !m_lRFKCacheMySettings[0].isEmpty()) {
            List nl = new ArrayList(m_lRFKCacheMySettings[0].size());
            Iterator it = m_lRFKCacheMySettings[0].iterator();
            while (it.hasNext()) {
                Settings item = (Settings)it.next();
                nl.add(item.trueCopy());
            }
            return nl;
        }
        List l = Settings.findAll(tzm, "m_lOwnerId = ?", new Long(m_lOid));
        if (l.size() >= 0) {
            List nl = new ArrayList(l.size());
            Iterator it = l.iterator();
            while (it.hasNext()) {
                Settings item = (Settings)it.next();
                nl.add(item.trueCopy());
            }
            m_lRFKCacheMySettings[0] = nl;
        }
        return l;
    }

    /**
     * This will find the results of getSettings( tzm) using this bean's transaction.
     * @return  List Returns a List of Settings
     * @see     List
     * @see     Settings
     */
    public List getSettings() throws SQLException {
        try {
            return getSettings(transaction);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException)ex;
            }
            throw new SQLException("Error getSettings: " + ex.getMessage(), ex);
        }
    }

    public List getSettings(TransactionManager tzm) throws SQLException {
        if (m_lRFKCacheSettings[0] != null
                && !m_lRFKCacheSettings[0].isEmpty()) {
            List nl = new ArrayList(m_lRFKCacheSettings[0].size());
            Iterator it = m_lRFKCacheSettings[0].iterator();
            while (it.hasNext()) {
                Settings item = (Settings)it.next();
                nl.add(item.trueCopy());
            }
            return nl;
        }
        List l = Settings.findAll(tzm, "m_lTargetId = ?", new Long(m_lOid));
        if (l.size() >= 0) {
            List nl = new ArrayList(l.size());
            Iterator it = l.iterator();
            while (it.hasNext()) {
                Settings item = (Settings)it.next();
                nl.add(item.trueCopy());
            }
            m_lRFKCacheSettings[0] = nl;
        }
        return l;
    }

    /**
     * This will find the results of getMyOwner( tzm) using this bean's transaction.
     * @return  List Returns a List of PropertyTable
     * @see     List
     * @see     PropertyTable
     */
    public List getMyOwner() throws SQLException {
        try {
            return getMyOwner(transaction);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException)ex;
            }
            throw new SQLException("Error getMyOwner: " + ex.getMessage(), ex);
        }
    }

    public List getMyOwner(TransactionManager tzm) throws SQLException {
        if (m_lRFKCacheMyOwner[0] != null
                && !m_lRFKCacheMyOwner[0].isEmpty()) {
            List nl = new ArrayList(m_lRFKCacheMyOwner[0].size());
            Iterator it = m_lRFKCacheMyOwner[0].iterator();
            while (it.hasNext()) {
                PropertyTable item = (PropertyTable)it.next();
                nl.add(item.trueCopy());
            }
            return nl;
        }
        List l = PropertyTable.findAll(tzm, "m_lOwnerId = ?", new Long(m_lOid));
        if (l.size() >= 0) {
            List nl = new ArrayList(l.size());
            Iterator it = l.iterator();
            while (it.hasNext()) {
                PropertyTable item = (PropertyTable)it.next();
                nl.add(item.trueCopy());
            }
            m_lRFKCacheMyOwner[0] = nl;
        }
        return l;
    }

    /**
     * This will find the results of getPropertyTable( tzm) using this bean's transaction.
     * @return  List Returns a List of PropertyTable
     * @see     List
     * @see     PropertyTable
     */
    public List getPropertyTable() throws SQLException {
        try {
            return getPropertyTable(transaction);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException)ex;
            }
            throw new SQLException("Error getPropertyTable: " + ex.getMessage(), ex);
        }
    }

    public List getPropertyTable(TransactionManager tzm) throws SQLException {
        if (m_lRFKCachePropertyTable[0] != null
                && !m_lRFKCachePropertyTable[0].isEmpty()) {
            List nl = new ArrayList(m_lRFKCachePropertyTable[0].size());
            Iterator it = m_lRFKCachePropertyTable[0].iterator();
            while (it.hasNext()) {
                PropertyTable item = (PropertyTable)it.next();
                nl.add(item.trueCopy());
            }
            return nl;
        }
        List l = PropertyTable.findAll(tzm, "m_lTargetId = ?", new Long(m_lOid));
        if (l.size() >= 0) {
            List nl = new ArrayList(l.size());
            Iterator it = l.iterator();
            while (it.hasNext()) {
                PropertyTable item = (PropertyTable)it.next();
                nl.add(item.trueCopy());
            }
            m_lRFKCachePropertyTable[0] = nl;
        }
        return l;
    }

    /**
     * This will find the results of getUnitConnectionId( tzm) using this bean's transaction.
     * @return  List Returns a List of SyslogFileRecord
     * @see     List
     * @see     SyslogFileRecord
     */
    public List getUnitConnectionId() throws SQLException {
        try {
            return getUnitConnectionId(transaction);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException)ex;
            }
            throw new SQLException("Error getUnitConnectionId: " + ex.getMessage(), ex);
        }
    }

    public List getUnitConnectionId(TransactionManager tzm) throws SQLException {
        if (m_lRFKCacheUnitConnectionId[0] != null
                && !m_lRFKCacheUnitConnectionId[0].isEmpty()) {
            List nl = new ArrayList(m_lRFKCacheUnitConnectionId[0].size());
            Iterator it = m_lRFKCacheUnitConnectionId[0].iterator();
            while (it.hasNext()) {
                SyslogFileRecord item = (SyslogFileRecord)it.next();
                nl.add(item.trueCopy());
            }
            return nl;
        }
        List l = SyslogFileRecord.findAll(tzm, "m_lConnectionId = ?", new Long(m_lOid));
        if (l.size() >= 0) {
            List nl = new ArrayList(l.size());
            Iterator it = l.iterator();
            while (it.hasNext()) {
                SyslogFileRecord item = (SyslogFileRecord)it.next();
                nl.add(item.trueCopy());
            }
            m_lRFKCacheUnitConnectionId[0] = nl;
        }
        return l;
    }

    /**
     * This will begin this bean's transaction and invoke save( tzm) with it.
     * @throws SQLException
     */
    public void save() throws SQLException {
        try {
            transaction.begin();
            save(transaction);
        } catch (Exception ex) {
            transaction.setRollbackOnly();
            if (ex instanceof SQLException) {
                throw (SQLException)ex;
            }
            throw new SQLException("Error save: " + ex.getMessage(), ex);
        } finally {
            transaction.end();
        }
    }

    /**
     * This will either insert or update the existing bean within the database, depending on if it
     * already exists. This is done by checking if (Oid==OID_NULL).
     *
     * @param tzm
     *        A TransactionManager object
     *
     * @throws IllegalArgumentException if UserSideUnitId == OID_NULL.
     * @throws IllegalArgumentException if UserPortLabel is longer than MAX_LENGTH_USERPORTLABEL.
     * @throws IllegalArgumentException if TargetPortLabel is longer than MAX_LENGTH_TARGETPORTLABEL.
     * @throws IllegalArgumentException if ConnectionId is longer than MAX_LENGTH_CONNECTIONID.
     * @throws SQLException
     */
    public void save(TransactionManager tzm) throws SQLException {
        // m_lUserSideUnitId is a Long, so this unboxes it. A null value here raises
        // NullPointerException, not the IllegalArgumentException.
        if (m_lUserSideUnitId == OID_NULL) {
            throw new IllegalArgumentException("UserSideUnitId cannot be null.");
        }
        if (m_szUserPortLabel != null
                && m_szUserPortLabel.length() > 64) {
            throw new IllegalArgumentException(
                    "UserPortLabel too long. May only be " +
                    MAX_LENGTH_USERPORTLABEL +
                    " characters long.");
        }
        if (m_szTargetPortLabel != null
                && m_szTargetPortLabel.length() > 64) {
            throw new IllegalArgumentException(
                    "TargetPortLabel too long. May only be " +
                    MAX_LENGTH_TARGETPORTLABEL +
                    " characters long.");
        }
        if (m_szConnectionId != null
                && m_szConnectionId.length() > 64) {
            throw new IllegalArgumentException(
                    "ConnectionId too long. May only be " +
                    MAX_LENGTH_CONNECTIONID +
                    " characters long.");
        }
        long lOid = m_lOid;
        try {
            tzm.begin();
            EntityManager em = tzm.getEntityManager();
            if (lOid == OID_NULL) { // true - insert
                // Insert this Bean into the Database
                em.persist(this);
                tzm.getEntityManagerWrapper().setMustFlush(true);

            } else { // false - update
                // If there is a stored UnitConnection object, we need to set the
                // incremental version and then use the merge method of the em to
                // update the bean
                UnitConnection cache = em.find(UnitConnection.class, m_lOid);
                if (cache != null) {
                    // Get the version from cache to avoid update conflict
                    em.refresh(cache);
                    this.setVersion(cache.getTableVersion());
                    // Update the date stamp.
                    m_lLastModified = System.currentTimeMillis();
                    // merge copies this bean's state onto the managed instance. The bean itself
                    // stays detached.
                    em.merge(this);
                    tzm.getEntityManagerWrapper().setMustFlush(true);
                }
            }
        } catch (Exception ex) {
            tzm.setRollbackOnly();
            if (ex instanceof SQLException) {
                throw (SQLException)ex;
            }
            throw new SQLException("Error save: " + ex.getMessage(), ex);
        } finally {
            tzm.end();
        }
        // This assigns the field to itself and has no effect.
        m_lOid = getOid();
    }

    /**
     * The copy() method can be used to make a copy of the object. You should use this method if you
     * are trying to clone the object. Do not use trueCopy() as this simply creates a true copy.
     * @see     UnitConnection#trueCopy()
     * @return  UnitConnection Returns a copy of the object with its OID reset to OID_NULL.
     * @see     UnitConnection
     */
    public UnitConnection copy() {
        // clone() returns a shallow copy: the reverse-key arrays are shared with the original.
        AbstractUnitConnection dbBean = trueCopy();
        if (null == dbBean) {
            return null;
        }
        // Resetting the OID makes save() insert the copy as a new row and not update the original.
        dbBean.m_lOid = OID_NULL;
        return (UnitConnection)dbBean;
    }

    /**
     * Pulls the database version of this object from the database, and returns a reference to it.
     *
     * @return  UnitConnection Returns a refresh()'ed copy of the object.
     * @see     UnitConnection
     */
    public UnitConnection refresh() throws SQLException {
        return UnitConnection.find(m_lOid);
    }

    /**
     * Pulls the database version of this object from the database, and returns a reference to it.
     * It will not reload the object in this object.
     *
     * @return  UnitConnection Returns a refresh()'ed copy of the object.
     * @see     UnitConnection
     */
    public UnitConnection refresh(TransactionManager tzm) throws SQLException {
        return UnitConnection.find(tzm, m_lOid);
    }

    /**
     * This will delete the current object from the database.
     * @return An integer, either 0 or 1. If 1, the bean was successfully removed, otherwise nothing was
     *         removed from the database.
     * @throws SQLException
     */
    public int delete() throws SQLException {
        try {
            transaction.begin();
            return delete(transaction);
        } catch (Exception ex) {
            transaction.setRollbackOnly();
            if (ex instanceof SQLException) {
                throw (SQLException)ex;
            }
            throw new SQLException("Error delete: " + ex.getMessage(), ex);
        } finally {
            transaction.end();
        }
    }

    /**
     *
     * This will delete the current object from the database.
     * @param tzm
     *        A TransactionManager object
     * @return An integer, either 0 or 1. If 1, the bean was successfully removed, otherwise nothing was
     *          removed from the database.
     * @throws SQLException
     */
    public int delete(TransactionManager tzm) throws SQLException {
        if (m_lOid == OID_NULL) {
            throw new IllegalArgumentException("Bean Does Not Exist In Database!");
        }
        UnitConnection entityBean = null;
        try {
            tzm.begin();
            EntityManager em = tzm.getEntityManager();
            try {
                entityBean = em.find(UnitConnection.class, m_lOid);
            } catch (Exception e) {
                Trace.logInfo("UnitConnection" + ":findEntity", e.getMessage());
                throw e;
            }
            if (entityBean == null) {
                // Doesn't Exist
                return 0;
            }
            // Dependent rows go first, so removing this row does not leave them pointing at a
            // missing OID. SyslogFileRecord rows are not deleted here.
            UnitLicense.deleteAll(
                    tzm, "m_lUnitId = ?", new Long(m_lOid));
            Settings.deleteAll(tzm, "m_lOwnerId = ?", new Long(m_lOid));
            Settings.deleteAll(
                    tzm, "m_lTargetId = ?", new Long(m_lOid));
            PropertyTable.deleteAll(
                    tzm, "m_lOwnerId = ?", new Long(m_lOid));
            PropertyTable.deleteAll(
                    tzm, "m_lTargetId = ?", new Long(m_lOid));

            // remove needs a managed instance, so the found bean is merged first.
            em.remove(em.merge(entityBean));
            // Remove from the cache
            m_lhmPKCache.remove(entityBean.getOid());
            tzm.getEntityManagerWrapper().setMustFlush(true);
            return 1;
        } catch (Exception ex) {
            tzm.setRollbackOnly();
            if (ex instanceof SQLException) {
                throw (SQLException)ex;
            }
            throw new SQLException(
                    "Error delete OID: { " +
                    m_lOid +
                    " } " +
                    ex.getMessage(),
                    ex);
        } finally {
            tzm.end();
        }
    }

    /**
     * Generate a new Oid value using the Sequence
     *
     * @param tzm 	The transaction
     *
     * @exception 	SQLException 	Raised if there is an error getting the
     *						Oid.
     */
    protected long generateOid(TransactionManager tzm) throws SQLException {
        try {
            return DbUtil.getNextId(tzm, "avocentdatabase.Unit_Connectivity_Mappings");
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException)ex;
            }
            throw new SQLException("Error generating OID: " + ex.getMessage(), ex);
        }
    }

    //////////////////////////////////////
    //////////////////////////////////////
    // Static Query Methods Start
    //////////////////////////////////////
    //////////////////////////////////////

    public static UnitConnection find(long lOid) throws SQLException {
        try {
            return find(tranz, lOid);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException)ex;
            }
            throw new SQLException("Error find OID: " + ex.getMessage(), ex);
        }
    }

    /**
     * Finds by primary key. It uses the primary-key cache when caching is on and the cache is not
     * empty, otherwise it runs a read-only query. Returns null when no row matches. Otherwise
     * returns a copy, never the cached instance.
     */
    public static UnitConnection find(TransactionManager tzm, long lOid) throws SQLException {
        Long l = new Long(lOid);
        UnitConnection tb = null;
        EntityManager em = tzm.getEntityManager();
        try {
            if (dbEvent == DBEventType.Initialized
                    && !m_lhmPKCache.isDisabled()
                    && m_lhmPKCache.getSize() > 0) {
                tb = m_lhmPKCache.get(l);

            }
            List ls = null;
            if (tb == null) {
                Query query =
                        em
                                .createQuery(
                                        " FROM UnitConnection WHERE m_lOid = ? ");
                query.setParameter(1, lOid);
                query.setHint("org.hibernate.readonly", true);
                ls = query.getResultList();
                if (ls == null || ls.size() <= 0) {
                    return null;
                }
                // At most one row can match an OID. If there were more, the last one would win.
                for (Iterator iterator = ls.iterator(); iterator.hasNext();) {
                    UnitConnection bean =
                            (UnitConnection)iterator.next();
                    tb = populateBean(bean);
                    // Beans built by Hibernate are not injected, so the shared TransactionManager
                    // is attached before the no-argument helpers use it.
                    if (tb.transaction == null) {
                        tb.transaction =
                                GlobalInjectService
                                        .getService(TransactionManager.class);
                    }
                }
            }

        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException)ex;
            }
            throw new SQLException("Error findAll: " + ex.getMessage(), ex);
        }
        return tb.trueCopy();

    }

    /**
     * This will use the shared transaction to find all records within the default database.
     * It will return an empty List if none are found. If an error occurs,
     * it will throw a SQLException.
     * @return List Returns a List of type UnitConnection
     *
     * @throws SQLException If unable to execute the this finder method. You will want to call getSQLState()
     *                  on the thrown object to determine the exact type of error.
     * @see	List
     * @see	UnitConnection
     */
    public static List findAll() throws SQLException {
        try {
            return findAll(tranz);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException)ex;
            }
            throw new SQLException("Error findAll: " + ex.getMessage(), ex);
        }
    }

    /**
     * This will return all records that match the results
     * @param tzm
     *                A TransactionManager object
     * @return List Returns a List of type UnitConnection
     *
     * @throws SQLException If unable to execute the this finder method. You will want to call getSQLState()
     *                 on the thrown object to determine the exact type of error.
     * @see	List
     * @see	UnitConnection
     */
    public static List findAll(TransactionManager tzm) throws SQLException {
        // Passing null for both WHERE and values returns every row.
        return findAll(tzm, null, null);
    }

    /**
     * This will use the shared transaction to find all records that match the results
     * @param   szWhere A string of WHERE clauses
     * @param   oVars   An Object or Object Array of values to associate with the queries parameters.
     * @return List Returns a List of type UnitConnection
     *
     * @throws SQLException If unable to execute the this finder method. You will want to call getSQLState()
     *          	on the thrown object to determine the exact type of error.
     * @see	List
     * @see	UnitConnection
     * @see UnitConnection#findAll(TransactionManager,String,Object)
     */
    public static List findAll(String szWhere, Object oVars) throws SQLException {
        try {
            return findAll(tranz, szWhere, oVars);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException)ex;
            }
            throw new SQLException(
                    "Error findAll( String , Object ): " + ex.getMessage(),
                    ex);
        }
    }

    public static List findAll(
            TransactionManager tzm,
            String szWhere,
            Object oVars) throws SQLException {
        return findAll(tzm, szWhere, oVars, null);
    }

    /**
     * This will use the shared transaction to find all records that match the results
     * @param   szWhere A string of WHERE clauses
     * @param   oVars   An Object or Object Array of values to associate with the queries parameters.
     * @param   filter A filter object which is responsible for filtering your queried results.
     * @return List Returns a List of type UnitConnection
     *
     * @throws SQLException If unable to execute the this finder method. You will want to call getSQLState()
     *          	on the thrown object to determine the exact type of error.
     * @see	List
     * @see	UnitConnection
     * @see UnitConnection.Filter
     * @see UnitConnection#findAll(TransactionManager,String,Object,UnitConnection.Filter)
     */
    public static List findAll(String szWhere, Object oVars, Filter filter)
            throws SQLException {
        try {
            return findAll(tranz, szWhere, oVars, filter);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException)ex;
            }
            throw new SQLException(
                    "Error findAll( String , Object , Filter ): " +
                    ex.getMessage(),
                    ex);
        }
    }

    /**
     * This will return all records that match the results
     * @param   tzm A TransactionManager object
     * @param   szWhere A string of WHERE clauses
     * @param   oVars   An Object or Object Array of values to associate with the queries parameters.
     * @param   filter A filter object which is responsible for filtering your queried results.
     * @return List Returns a List of type UnitConnection
     *
     * @throws SQLException If unable to execute the this finder method. You will want to call getSQLState()
     * 				on the thrown object to determine the exact type of error.
     * @see	List
     * @see	UnitConnection
     * @see UnitConnection.Filter
     */
    public static List findAll(
            TransactionManager tzm,
            String szWhere,
            Object oVars,
            Filter filter) throws SQLException {
        // General finder behind every findAll/findAllBy variant. It tries the find-key cache, then
        // a scan of the primary-key cache, then the database. The first source that yields a
        // non-empty list wins. An empty cache result always falls through to the database.
        ArrayList al = new ArrayList();
        Query query = null;
        List<UnitConnection> lsUnitConnection = null;
        List<Long> oidList = null;
        Iterator tmpRs = null;
        UnitConnection obj = null;
        Iterator rs = null;
        boolean incremantalSelect = false;
        boolean ifQueryFromDB = false;
        FindKey fk =
                new FindKey(
                        szWhere,
                        oVars,
                        filter,
                        FindKey.FindKeyType.Multiple);
        // Caches are read only with no filter or a QueryFilter. Other filters, such as
        // DeletionFilter, act on each bean and must see the rows straight from the database.
        if (filter == null || filter instanceof QueryFilter) {
            try {
                if (dbEvent == DBEventType.Initialized
                        && !m_lhmPKCache.isDisabled()
                        && m_lhmPKCache.getSize() > 0) {
                    FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
                    // A dirty multi-row key means a change since the OID list was stored, so the
                    // cached list is ignored.
                    if (ofk != null && !ofk.isMultiFindKeyDirty()) {
                        oidList = m_lhmFindCache.get(ofk);
                        if (oidList != null && !oidList.isEmpty()) {
                            lsUnitConnection = new ArrayList<UnitConnection>();
                            for (Long item : oidList) {
                                UnitConnection value =
                                        m_lhmPKCache.get(item);
                                // If any OID was evicted from the primary-key cache, the cached
                                // result is dropped so the database is queried.
                                if (value != null) {
                                    lsUnitConnection.add(value);
                                } else {
                                    lsUnitConnection.clear();
                                    break;
                                }
                            }
                            Trace
                                    .logFine(
                                            "UnitConnection:findAll from FindKey",
                                            " ----Cache Record Size: { " +
                                            lsUnitConnection.size() +
                                            " }");
                        }
                    } else if (m_lhmPKCache.getSize() < 200000) {
                        lsUnitConnection = m_lhmPKCache.query(szWhere, oVars);
                        if (lsUnitConnection != null
                                && !lsUnitConnection.isEmpty()) {
                            Trace.logFine(
                                    "UnitConnection:findAll from Cache",
                                    " ----Cache Record Size: { " +
                                    lsUnitConnection.size() + " }");
                        }
                    }
                }
            } catch (Exception ex) {
                Trace.logError(
                        "UnitConnection.find from cache",
                        ex.getMessage(),
                        ex);
            }
        }
        // This compares UnitConnection's class name with another entity's name, so for this class
        // incremantalSelect stays false and no 100-row limit is applied.
        if (filter instanceof DeletionFilter
                && UnitConnection.class.getName().equals(
                        "com.valtarex.dsview.server.model.AuditLogEntry")) {
            incremantalSelect = true;
        }
        try {
            if (lsUnitConnection == null || lsUnitConnection.isEmpty()) {
                EntityManager em = tzm.getEntityManager();
                if (szWhere == null || szWhere.trim().length() == 0) {
                    query = em.createQuery("FROM UnitConnection");
                } else {
                    Map tp = convert(szWhere, oVars);
                    if (tp != null) {
                        szWhere = tp.get(0).toString();
                        oVars = tp.get(1);
                    }
                    query =
                            em.createQuery("FROM UnitConnection WHERE " +
                                    szWhere);
                }
                // createQuery either returns a query or throws, so this null return cannot be
                // reached in practice.
                if (query == null) {
                    return null;
                }
                bindVars(query, oVars);

                if (incremantalSelect) {
                    query.setMaxResults(100);
                }
                // Read-only hint: Hibernate does not track these loaded beans for changes, so
                // changing a result does not write back on flush.
                query.setHint("org.hibernate.readonly", true);
                ifQueryFromDB = true;
                lsUnitConnection = query.getResultList();
                if (lsUnitConnection != null) {
                    Trace.logFine(
                            "UnitConnection:findAll from db",
                            " ----DB Record Size: { " +
                            lsUnitConnection.size() + " }");
                }
            }
            // OIDs of kept beans are collected so the same query can later be answered from the
            // find-key cache.
            oidList = new ArrayList<Long>();
            // This loop always runs once: incremantalSelect is false here and tmpRs is always
            // null.
            while (true) {
                rs = lsUnitConnection.iterator();
                while (rs.hasNext() || tmpRs != null) {
                    if (tmpRs != null) {
                        rs = tmpRs;
                        tmpRs = null;
                    }
                    // Only rows fresh from the database need populateBean to replace null columns.
                    // Cached beans were already filled when they were loaded.
                    if (ifQueryFromDB) {
                        obj = populateBean((UnitConnection)rs.next());
                    } else {
                        obj = ((UnitConnection)rs.next()).trueCopy();
                    }
                    // populateBean returns null only for a null row. A null row becomes a new
                    // injected instance so the filter always gets a bean.
                    if (obj == null) {
                        obj =
                                GlobalInjectService
                                        .getService(UnitConnection.class);
                    } else {
                        if (obj.transaction == null) {
                            obj.transaction =
                                    GlobalInjectService
                                            .getService(TransactionManager.class);
                        }
                    }
                    // With no filter, every bean is kept and its OID is recorded for the find
                    // cache.
                    if (filter == null) {
                        al.add(obj);
                        oidList.add(obj.getOid());
                        obj = null;
                    } else {
                        int nFilter = filter.filter(obj);

                        switch (nFilter) {
                            // An unknown filter code is handled as FILTER_SKIP_CONTINUE.
                            default:
                            case FILTER_SKIP_CONTINUE:
                                continue;

                            // SKIP_STOP and KEEP_STOP leave the switch and then reach the break
                            // below, which ends the scan.
                            case FILTER_SKIP_STOP:
                                break;
                            case FILTER_KEEP_STOP:
                                // A KEEP_STOP bean is returned, and its OID is added to
                                // oidList.
                                al.add(obj);
                                oidList.add(obj.getOid());
                                break;
                            case FILTER_KEEP_CONTINUE:
                                al.add(obj);
                                oidList.add(obj.getOid());
                                obj = null;
                                continue;
                        }
                        break;
                    }
                }
                if (incremantalSelect) {
                    incremantalSelect = false;
                }
                break;
            }
            // The stored OID list reflects whatever the filter chose to keep. It is keyed by the
            // filter too, so a QueryFilter result is not reused for a plain query.
            if (dbEvent == DBEventType.Initialized
                    && !m_lhmFindCache.isDisabled()
                    && (filter == null || filter instanceof QueryFilter)) {
                m_lhmFindCache.put(fk, oidList);
            }

            return al;
        } catch (Exception ex) {
            // StaleObjectStateException is handled with SQLException. It marks the open
            // transaction rollback-only, but only when the transaction has a reference count above
            // zero.
            if (!(ex instanceof SQLException)
                    && !(ex instanceof StaleObjectStateException)) {
                throw new SQLException(
                        "Error findAll( TransactionManager , String, Object , Filter ): " +
                        ex.getMessage(),
                        ex);
            } else {
                if (tzm.getRefNO() > 0) {
                    tzm.setRollbackOnly();
                }
                // Throws the original exception, or wraps it when it is not an SQLException (for
                // example StaleObjectStateException).
                throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
            }

        } finally {
            // Clearing the EntityManager detaches every entity in tzm's persistence context. This
            // includes entities the caller loaded earlier in the same transaction. It happens
            // after every call, on success or failure.
            tzm.getEntityManager().clear();
        }
    }

    /**
     * This will return all records that match the results
     * @param   tzm A TransactionManager object
     * @param   lForeignOid The UserSideUnitId to act as the filter.
     * @return List Returns a List of type UnitConnection
     *
     * @throws SQLException If unable to execute the this finder method. You will want to call getSQLState()
     * 				on the thrown object to determine the exact type of error.
     * @see	List
     * @see	UnitConnection
     */
    public static List findAllByUserSideUnitId(
            TransactionManager tzm,
            long lForeignOid)
            throws SQLException {
        return findAll(tzm, WHERE_USER_SIDE_UNIT_ID, new Long(lForeignOid));
    }

    /**
     * This will use the shared transaction to find all records that match the results
     * @param   lForeignOid The UserSideUnitId to act as the filter.
     * @return List Returns a List of type UnitConnection
     *
     * @throws SQLException If unable to execute the this finder method. You will want to call getSQLState()
     *          	on the thrown object to determine the exact type of error.
     * @see	List
     * @see	UnitConnection
     * @see UnitConnection#findAllByUserSideUnitId(TransactionManager,long)
     */
    public static List findAllByUserSideUnitId(long lForeignOid)
            throws SQLException {
        return findAll(WHERE_USER_SIDE_UNIT_ID, new Long(lForeignOid));
    }

    /**
     * This will return all records that match the results
     * @param   tzm A TransactionManager object
     * @param   lForeignOid The TargetSideUnitId to act as the filter.
     * @return List Returns a List of type UnitConnection
     *
     * @throws SQLException If unable to execute the this finder method. You will want to call getSQLState()
     * 				on the thrown object to determine the exact type of error.
     * @see	List
     * @see	UnitConnection
     */
    public static List findAllByTargetSideUnitId(
            TransactionManager tzm,
            long lForeignOid)
            throws SQLException {
        return findAll(tzm, WHERE_TARGET_SIDE_UNIT_ID, new Long(lForeignOid));
    }

    /**
     * This will use the shared transaction to find all records that match the results
     * @param   lForeignOid The TargetSideUnitId to act as the filter.
     * @return List Returns a List of type UnitConnection
     *
     * @throws SQLException If unable to execute the this finder method. You will want to call getSQLState()
     *          	on the thrown object to determine the exact type of error.
     * @see	List
     * @see	UnitConnection
     * @see UnitConnection#findAllByTargetSideUnitId(TransactionManager,long)
     */
    public static List findAllByTargetSideUnitId(long lForeignOid)
            throws SQLException {
        return findAll(WHERE_TARGET_SIDE_UNIT_ID, new Long(lForeignOid));
    }

    /**
     * This will return all records that match the results
     * @param   tzm A TransactionManager object
     * @param   oTargetSideUnit The Object to use as a filter for this finder method.
     * @return List Returns a List of type UnitConnection
     *
     * @throws SQLException If unable to execute the this finder method. You will want to call getSQLState()
     * 				on the thrown object to determine the exact type of error.
     * @see	List
     * @see	UnitConnection
     */
    public static List findAllByTargetSideUnit(
            TransactionManager tzm,
            Unit oTargetSideUnit) throws SQLException {
        // A null Unit is searched as OID_NULL, which matches the rows whose target side was
        // cleared.
        return findAll(
                tzm,
                WHERE_TARGET_SIDE_UNIT_ID,
                new Object[]
                        {
                                new Long(
                                        null == oTargetSideUnit ?
                                                OID_NULL :
                                                oTargetSideUnit.getOid()) } );
    }

    /**
     * This will use the shared transaction to find all records that match the results
     * @param   oTargetSideUnit The Object to use as a filter for this finder method.
     * @return List Returns a List of type UnitConnection
     *
     * @throws SQLException If unable to execute the this finder method. You will want to call getSQLState()
     *          	on the thrown object to determine the exact type of error.
     * @see	List
     * @see	UnitConnection
     * @see UnitConnection#findAllByTargetSideUnit(TransactionManager,Unit)
     */
    public static List findAllByTargetSideUnit(Unit oTargetSideUnit)
            throws SQLException {
        return findAll(
                WHERE_TARGET_SIDE_UNIT_ID,
                new Object[]
                        {
                                new Long(
                                        null == oTargetSideUnit ?
                                                OID_NULL :
                                                oTargetSideUnit.getOid()) } );
    }

    /**
     * This will return all records that match the results
     * @param   tzm A TransactionManager object
     * @param   oUserSideUnit The Object to use as a filter for this finder method.
     * @return List Returns a List of type UnitConnection
     *
     * @throws SQLException If unable to execute the this finder method. You will want to call getSQLState()
     * 				on the thrown object to determine the exact type of error.
     * @see	List
     * @see	UnitConnection
     */
    public static List findAllByUserSideUnit(
            TransactionManager tzm,
            Unit oUserSideUnit) throws SQLException {
        return findAll(
                tzm,
                WHERE_USER_SIDE_UNIT_ID,
                new Object[]
                        {
                                new Long(
                                        null == oUserSideUnit ?
                                                OID_NULL :
                                                oUserSideUnit.getOid()) } );
    }

    /**
     * This will use the shared transaction to find all records that match the results
     * @param   oUserSideUnit The Object to use as a filter for this finder method.
     * @return List Returns a List of type UnitConnection
     *
     * @throws SQLException If unable to execute the this finder method. You will want to call getSQLState()
     *          	on the thrown object to determine the exact type of error.
     * @see	List
     * @see	UnitConnection
     * @see UnitConnection#findAllByUserSideUnit(TransactionManager,Unit)
     */
    public static List findAllByUserSideUnit(Unit oUserSideUnit)
            throws SQLException {
        return findAll(
                WHERE_USER_SIDE_UNIT_ID,
                new Object[]
                        {
                                new Long(
                                        null == oUserSideUnit ?
                                                OID_NULL :
                                                oUserSideUnit.getOid()) } );
    }

    /**
     * This uses the given transaction to return the first object found without any criteria.
     * If no object is found, it will return null.
     * @throws SQLException If unable to execute the this finder method. You will want to call getSQLState()
     *          	on the thrown object to determine the exact type of error.
     * @return UnitConnection Returns the first found of type UnitConnection
     * @see	UnitConnection
     */
    public static UnitConnection find(TransactionManager tzm)
            throws SQLException {
        // With no criteria this returns an arbitrary first row, since no order is applied.
        return find(tzm, null, null);
    }

    /**
     * This uses the shared transaction to return the first object found without any criteria.
     * @throws SQLException If unable to execute the this finder method. You will want to call getSQLState()
     *          	on the thrown object to determine the exact type of error.
     * @return UnitConnection Returns the first found of type UnitConnection
     * @see	UnitConnection
     */
    public static UnitConnection find() throws SQLException {
        return find(null, null);
    }

    /**
     * This uses the shared transaction to return the object mapped to the results of the
     * query.
     * @return UnitConnection Returns the first found of type UnitConnection
     *
     * @throws SQLException If unable to execute the this finder method. You will want to call getSQLState()
     *          	on the thrown object to determine the exact type of error.
     * @see	UnitConnection
     */
    public static UnitConnection find(String szWhere, Object oVars)
            throws SQLException {
        try {
            return find(tranz, szWhere, oVars);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException)ex;
            }
            throw new SQLException(
                    "Error find( String , Object ): " + ex.getMessage(),
                    ex);
        }
    }

    public static UnitConnection find(
            TransactionManager tzm,
            String szWhere,
            Object oVars) throws SQLException {
        return find(tzm, szWhere, oVars, null);
    }

    /**
     * This uses the shared transaction to return the object mapped to the results of the
     * query.
     * @param   szWhere A string of WHERE clauses.
     * @param   oVars   An Object or Object Array of values to associate with the queries parameters.
     * @param   filter A filter object which is responsible for filtering your queried results.
     * @return UnitConnection Returns the first found of type UnitConnection
     *
     * @throws SQLException If unable to execute the this finder method. You will want to call getSQLState()
     *          	on the thrown object to determine the exact type of error.
     * @see	UnitConnection
     */
    public static UnitConnection find(
            String szWhere,
            Object oVars,
            Filter filter) throws SQLException {
        try {
            return find(tranz, szWhere, oVars, filter);
        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException)ex;
            }
            throw new SQLException(
                    "Error find( String , Object , Filter ): " +
                    ex.getMessage(),
                    ex);
        }
    }

    /**
     * This uses the TransactionManager to return the object mapped to the results of the
     * query. If no object is found, it will return null.
     * @param   szWhere A string of WHERE clauses.
     * @param   oVars   An Object or Object Array of values to associate with the queries parameters.
     * @param   filter A filter object which is responsible for filtering your queried results.
     *
     * @return UnitConnection    Returns the first found matching the arguments within the given TransactionManager.
     *
     * @throws SQLException If unable to execute the this finder method. You will want to call getSQLState()
     *           	on the thrown object to determine the exact type of error.
     * @see UnitConnection
     */
    public static UnitConnection find(
            TransactionManager tzm,
            String szWhere,
            Object oVars,
            Filter filter) throws SQLException {
        // Single-row finder. Returns a copy of the first row the filter keeps, or null. The
        // find-key cache is used only when there is no filter.
        Query query = null;
        List<Long> oidList = null;
        List<UnitConnection> lsUnitConnection = null;
        FindKey fk =
                new FindKey(
                        szWhere,
                        oVars,
                        filter,
                        FindKey.FindKeyType.Single);
        if (filter == null) {
            if (dbEvent == DBEventType.Initialized
                    && !m_lhmPKCache.isDisabled()
                    && m_lhmPKCache.getSize() > 0) {
                oidList = m_lhmFindCache.get(fk);
                if (oidList != null && !oidList.isEmpty()) {
                    Long lOid = oidList.get(0);
                    // OID_NULL is the long value -1, so this compares numbers after unboxing lOid.
                    if (lOid != OID_NULL) {
                        UnitConnection obj = m_lhmPKCache.get(lOid);
                        if (obj != null) {
                            Trace.logFine(
                                    "UnitConnection:find from FindKey",
                                    " ----OID: { " + lOid + " }");
                            // A copy is returned so changes by the caller never change the shared
                            // cached bean.
                            obj = obj.trueCopy();
                            if (obj != null) {
                                return obj;
                            }
                        }
                    }
                } else {
                    try {
                        // The single-row path scans the primary-key cache only below 6000 entries.
                        // findAll uses 200000.
                        if (m_lhmPKCache.getSize() < 6000) {
                            lsUnitConnection = m_lhmPKCache.query(szWhere, oVars);
                            if (lsUnitConnection != null
                                    && !lsUnitConnection.isEmpty()) {
                                Trace.logFine(
                                        "UnitConnection:find from Cache",
                                        " ----Cache Record Size: { " +
                                        lsUnitConnection.size() + " }");
                            }
                        }
                    } catch (Exception ex) {
                        Trace.logError(
                                "UnitConnection.find from cache",
                                ex.getMessage(),
                                ex);
                    }
                }
            }
        }
        UnitConnection obj = null;
        try {
            if (lsUnitConnection == null || lsUnitConnection.isEmpty()) {
                EntityManager em = tzm.getEntityManager();
                if (szWhere == null || szWhere.trim().length() == 0) {
                    query = em.createQuery("FROM UnitConnection");
                } else {
                    Map tp = convert(szWhere, oVars);
                    if (tp != null) {
                        szWhere = tp.get(0).toString();
                        oVars = tp.get(1);
                    }
                    query =
                            em.createQuery("FROM UnitConnection WHERE " +
                                    szWhere);
                }
                bindVars(query, oVars);
                query.setHint("org.hibernate.readonly", true);
                lsUnitConnection = query.getResultList();
            }
            // Takes the first row that is not skipped. The list order is whatever the database or
            // cache gives, and no ORDER BY is added.
            for (Iterator iterator = lsUnitConnection.iterator(); iterator
                    .hasNext();) {
                obj = populateBean((UnitConnection)iterator.next());
                if (obj == null) {
                    obj = GlobalInjectService.getService(UnitConnection.class);
                } else {
                    if (obj.transaction == null) {
                        obj.transaction =
                                GlobalInjectService
                                        .getService(TransactionManager.class);
                    }
                }
                if (filter != null) {
                    int nFilter = filter.filter(obj);

                    switch (nFilter) {
                        case FILTER_SKIP_CONTINUE:
                            continue;

                        case FILTER_SKIP_STOP:
                            // SKIP_STOP ends the search with no result, even if later rows would
                            // match.
                            return null;

                        // Any code other than the two skip codes keeps the bean.
                        default:
                        case FILTER_KEEP_STOP:
                        case FILTER_KEEP_CONTINUE:
                            //Add to the Cache/ Hash Map
                            Long lOid = new Long(obj.getOid());
                            oidList = new ArrayList<Long>();
                            oidList.add(lOid);
                            // Here filter is always non-null, so this store never happens on the
                            // filtered path.
                            if (dbEvent == DBEventType.Initialized
                                    && !m_lhmFindCache.isDisabled()
                                    && filter == null) {
                                m_lhmFindCache.put(fk, oidList);
                            }
                            return obj.trueCopy();
                    }
                }
                //Add to the Cache/ Hash Map
                Long lOid = new Long(obj.getOid());
                oidList = new ArrayList<Long>();
                oidList.add(lOid);
                if (dbEvent == DBEventType.Initialized
                        && !m_lhmFindCache.isDisabled()
                        && filter == null) {
                    m_lhmFindCache.put(fk, oidList);
                }
                return obj.trueCopy();

            }
            return null;
        } catch (Exception ex) {
            // Every failure, SQLException included, is wrapped again, so the original SQLState is
            // one level down in the cause.
            throw new SQLException("Error find( TransactionManager , String , Object , Filter ): " +
                    ex.getMessage(), ex);

        }

    }

    /**
     * This uses the given transaction to return the object mapped to the results of the
     * query.
     * @param   tzm A TransactionManager object
     * @param   lForeignOid The UserSideUnitId to act as the filter.
     * @return UnitConnection Returns the first found of type UnitConnection
     *
     * @throws SQLException If unable to execute the this finder method. You will want to call getSQLState()
     * 				on the thrown object to determine the exact type of error.
     * @see UnitConnection
     */
    public static UnitConnection findByUserSideUnitId(
            TransactionManager tzm,
            long lForeignOid) throws SQLException {
        return find(tzm, WHERE_USER_SIDE_UNIT_ID, new Long(lForeignOid));
    }

    /**
     * This uses the shared transaction to return the object mapped to the results of the
     * query.
     * @param  lForeignOid The UserSideUnitId to act as the filter.
     * @return UnitConnection Returns the first found of type UnitConnection
     *
     * @throws SQLException If unable to execute the this finder method. You will want to call getSQLState()
     * 				on the thrown object to determine the exact type of error.
     * @see	UnitConnection
     * @see	UnitConnection#findByUserSideUnitId(TransactionManager,long)
     */
    public static UnitConnection findByUserSideUnitId(long lForeignOid)
            throws SQLException {
        return find(WHERE_USER_SIDE_UNIT_ID, new Long(lForeignOid));
    }

    /**
     * This uses the given transaction to return the object mapped to the results of the
     * query.
     * @param   tzm A TransactionManager object
     * @param   lForeignOid The TargetSideUnitId to act as the filter.
     * @return UnitConnection Returns the first found of type UnitConnection
     *
     * @throws SQLException If unable to execute the this finder method. You will want to call getSQLState()
     * 				on the thrown object to determine the exact type of error.
     * @see UnitConnection
     */
    public static UnitConnection findByTargetSideUnitId(
            TransactionManager tzm,
            long lForeignOid) throws SQLException {
        return find(tzm, WHERE_TARGET_SIDE_UNIT_ID, new Long(lForeignOid));
    }

    /**
     * This uses the shared transaction to return the object mapped to the results of the
     * query.
     * @param  lForeignOid The TargetSideUnitId to act as the filter.
     * @return UnitConnection Returns the first found of type UnitConnection
     *
     * @throws SQLException If unable to execute the this finder method. You will want to call getSQLState()
     * 				on the thrown object to determine the exact type of error.
     * @see	UnitConnection
     * @see	UnitConnection#findByTargetSideUnitId(TransactionManager,long)
     */
    public static UnitConnection findByTargetSideUnitId(long lForeignOid)
            throws SQLException {
        return find(WHERE_TARGET_SIDE_UNIT_ID, new Long(lForeignOid));
    }

    /**
     * This uses the given transaction to return the object mapped to the results of the
     * query.
     * @param   tzm A TransactionManager object
     * @param   oTargetSideUnit The Object to use as a filter for this finder method.
     * @return UnitConnection Returns the first found of type UnitConnection
     *
     * @throws SQLException If unable to execute the this finder method. You will want to call getSQLState()
     * 				on the thrown object to determine the exact type of error.
     * @see	UnitConnection
     */
    public static UnitConnection findByTargetSideUnit(
            TransactionManager tzm,
            Unit oTargetSideUnit) throws SQLException {
        return find(
                tzm,
                WHERE_TARGET_SIDE_UNIT_ID,
                new Object[]
                        {
                                new Long(
                                        null == oTargetSideUnit ?
                                                OID_NULL :
                                                oTargetSideUnit.getOid()) } );
    }

    /**
     * This uses the shared transaction to return the object mapped to the results of the
     * query.
     * @param   oTargetSideUnit The Object to use as a filter for this finder method.
     * @return UnitConnection Returns the first found of type UnitConnection
     *
     * @throws SQLException If unable to execute the this finder method. You will want to call getSQLState()
     * 				on the thrown object to determine the exact type of error.
     * @see	UnitConnection
     * @see	UnitConnection#findByTargetSideUnit(TransactionManager,Unit)
     */
    public static UnitConnection findByTargetSideUnit(Unit oTargetSideUnit)
            throws SQLException {
        return find(
                WHERE_TARGET_SIDE_UNIT_ID,
                new Object[]
                        {
                                new Long(
                                        null == oTargetSideUnit ?
                                                OID_NULL :
                                                oTargetSideUnit.getOid()) } );
    }

    /**
     * This uses the given transaction to return the object mapped to the results of the
     * query.
     * @param   tzm A TransactionManager object
     * @param   oUserSideUnit The Object to use as a filter for this finder method.
     * @return UnitConnection Returns the first found of type UnitConnection
     *
     * @throws SQLException If unable to execute the this finder method. You will want to call getSQLState()
     * 				on the thrown object to determine the exact type of error.
     * @see	UnitConnection
     */
    public static UnitConnection findByUserSideUnit(
            TransactionManager tzm,
            Unit oUserSideUnit) throws SQLException {
        return find(
                tzm,
                WHERE_USER_SIDE_UNIT_ID,
                new Object[]
                        {
                                new Long(
                                        null == oUserSideUnit ?
                                                OID_NULL :
                                                oUserSideUnit.getOid()) } );
    }

    /**
     * This uses the shared transaction to return the object mapped to the results of the
     * query.
     * @param   oUserSideUnit The Object to use as a filter for this finder method.
     * @return UnitConnection Returns the first found of type UnitConnection
     *
     * @throws SQLException If unable to execute the this finder method. You will want to call getSQLState()
     * 				on the thrown object to determine the exact type of error.
     * @see	UnitConnection
     * @see	UnitConnection#findByUserSideUnit(TransactionManager,Unit)
     */
    public static UnitConnection findByUserSideUnit(Unit oUserSideUnit)
            throws SQLException {
        return find(
                WHERE_USER_SIDE_UNIT_ID,
                new Object[]
                        {
                                new Long(
                                        null == oUserSideUnit ?
                                                OID_NULL :
                                                oUserSideUnit.getOid()) } );
    }

    /**
     * This counts the number of records found by the default finder method. It will return 0
     * if none are found. If an error occurs, it will throw a SQLException.
     * @throws SQLException If unable to execute the count query. You will want to call getSQLState()
     *             	on the thrown object to determine the exact type of error.
     */
    public static int count(TransactionManager tzm) throws SQLException {
        return count(tzm, null, null);
    }

    /**
     * This returns the number of records returned by the default finder method. It will return 0
     * if none are found. If an error occurs, it will throw a SQLException.
     * @exception SQLException If unable to execute the count query. You will want to call getSQLState()
     *             	on the thrown object to determine the exact type of error.
     */
    public static int count() throws SQLException {
        return count(null, null);
    }

    /**
     * This returns the number of records returned by the passed in arguments. It will return 0
     * if none are found. If an error occurs, it will throw a SQLException.
     * @param   szWhere A string of WHERE clauses
     * @param   oVars   An Object or Object Array of values to associate with the queries parameters.
     * @return int Returns the number of occurrences found by the query.
     *
     * @throws SQLException If unable to execute the count query. You will want to call getSQLState()
     *          	on the thrown object to determine the exact type of errror.
     */
    public static int count(String szWhere, Object oVars) throws SQLException {
        return count(tranz, szWhere, oVars);
    }

    /**
     * This returns the number of records returned by the passed in arguments. It will return 0
     * if none are found. If an error occurs, it will throw a SQLException.
     * @param   tzm A TransactionManager object
     * @param   szWhere A string of WHERE clauses
     * @param   oVars   An Object or Object Array of values to associate with the queries parameters.
     * @return int Returns the number of occurrences found by the query.
     *
     * @throws SQLException If unable to execute the count query. You will want to call getSQLState()
     * 				on the thrown object to determine the exact type of errror.
     */
    public static int count(TransactionManager tzm, String szWhere, Object oVars)
            throws SQLException {
        // Answers from the find-key cache, then a scan of a primary-key cache smaller than 6000
        // entries, then a COUNT query. An empty cache result always falls through to the database.
        Query query = null;
        List queryResult = null;
        List<Long> oidList = null;
        List<UnitConnection> lsUnitConnection = null;
        int recordCount = 0;
        FindKey fk =
                new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Multiple);
        if (dbEvent == DBEventType.Initialized
                && !m_lhmPKCache.isDisabled()
                && m_lhmPKCache.getSize() > 0) {
            FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
            if (ofk != null && !ofk.isMultiFindKeyDirty()) {
                oidList = m_lhmFindCache.get(ofk);
                if (oidList != null && !oidList.isEmpty()) {
                    Trace.logFine(
                            "UnitConnection:count from FindKey",
                            " ----Cache Record Size: { " + oidList.size() +
                            " }");
                    return oidList.size();
                }
            } else if (m_lhmPKCache.getSize() < 6000) {
                try {
                    lsUnitConnection = m_lhmPKCache.query(szWhere, oVars);
                    if (lsUnitConnection != null
                            && !lsUnitConnection.isEmpty()) {
                        // The cache scan also stores the matching OIDs under this key, so a later
                        // findAll or count with the same arguments can reuse them.
                        oidList = new ArrayList<Long>(100);
                        //Cache the found Oids to the FindKey
                        for (UnitConnection item : lsUnitConnection) {
                            oidList.add(item.getOid());
                        }
                        m_lhmFindCache.put(fk, oidList);
                        Trace.logFine(
                                "UnitConnection:count from Cache",
                                " ----Cache Record Size: { " +
                                oidList.size() + " }");
                        return lsUnitConnection.size();
                    }
                } catch (Exception ex) {
                    Trace.logError(
                            "UnitConnection.:count from cache",
                            ex.getMessage(),
                            ex);
                }
            }
        }
        try {
            EntityManager em = tzm.getEntityManager();
            if (szWhere == null || szWhere.trim().length() == 0) {
                query = em.createQuery("SELECT COUNT(*) FROM UnitConnection");
            } else {
                Map tp = convert(szWhere, oVars);
                if (tp != null) {
                    szWhere = tp.get(0).toString();
                    oVars = tp.get(1);
                }
                query =
                        em.createQuery("SELECT COUNT(*) FROM UnitConnection WHERE " +
                                szWhere);
            }
            bindVars(query, oVars);
            query.setHint("org.hibernate.readonly", true);
            queryResult = query.getResultList();
            if (queryResult != null && !queryResult.isEmpty()) {
                // The count's Java type depends on the provider, so it is read through its text
                // form.
                recordCount = Integer.parseInt(queryResult.get(0).toString());
            }
            return recordCount;
        } catch (Exception ex) {
            if (!(ex instanceof SQLException)
                    && !(ex instanceof StaleObjectStateException)) {
                throw new SQLException(
                        "Error count( TransactionManager , String , Object ): " +
                        ex.getMessage(),
                        ex);
            } else {
                if (tzm.getRefNO() > 0) {
                    tzm.setRollbackOnly();
                }
                throw (SQLException)ex;
            }
        }
    }

    /**
     * This returns the number of records returned by the passed in arguments. It will return 0
     * if none are found. If an error occurs, it will throw a SQLException.
     * @param   tzm A TransactionManager object
     * @param   lForeignOid The UserSideUnitId to act as the filter.
     * @return int The number of records matched by this mapped filter.
     */
    public static int countByUserSideUnitId(
            TransactionManager tzm,
            long lForeignOid) throws SQLException {
        return count(tzm, WHERE_USER_SIDE_UNIT_ID, new Long(lForeignOid));
    }

    /**
     * This returns the number of records returned by the passed in arguments. It will return 0
     * if none are found. If an error occurs, it will throw a SQLException.
     * @param   lForeignOid The UserSideUnitId to act as the filter.
     * @return The number of records that are matched by this mapped filter.
     */
    public static int countByUserSideUnitId(long lForeignOid)
            throws SQLException {
        return count(WHERE_USER_SIDE_UNIT_ID, new Long(lForeignOid));
    }

    /**
     * This returns the number of records returned by the passed in arguments. It will return 0
     * if none are found. If an error occurs, it will throw a SQLException.
     * @param   tzm A TransactionManager object
     * @param   lForeignOid The TargetSideUnitId to act as the filter.
     * @return int The number of records matched by this mapped filter.
     */
    public static int countByTargetSideUnitId(
            TransactionManager tzm,
            long lForeignOid) throws SQLException {
        return count(tzm, WHERE_TARGET_SIDE_UNIT_ID, new Long(lForeignOid));
    }

    /**
     * This returns the number of records returned by the passed in arguments. It will return 0
     * if none are found. If an error occurs, it will throw a SQLException.
     * @param   lForeignOid The TargetSideUnitId to act as the filter.
     * @return The number of records that are matched by this mapped filter.
     */
    public static int countByTargetSideUnitId(long lForeignOid)
            throws SQLException {
        return count(WHERE_TARGET_SIDE_UNIT_ID, new Long(lForeignOid));
    }

    /**
     * This returns the number of records returned by the passed in arguments. It will return 0
     * if none are found. If an error occurs, it will throw a SQLException.
     * @param   tzm A TransactionManager object
     * @param   oTargetSideUnit The Object to use as a filter for this finder method.
     * @return int The number of records matched by this mapped filter.
     */
    public static int countByTargetSideUnit(
            TransactionManager tzm,
            Unit oTargetSideUnit) throws SQLException {
        return count(
                tzm,
                WHERE_TARGET_SIDE_UNIT_ID,
                new Object[]
                        {
                                new Long(
                                        null == oTargetSideUnit ?
                                                OID_NULL :
                                                oTargetSideUnit.getOid()) } );
    }

    /**
     * This returns the number of records returned by the passed in arguments. It will return 0
     * if none are found. If an error occurs, it will throw a SQLException.
     * @param   oTargetSideUnit The Object to use as a filter for this finder method.
     * @return int The number of records matched by this mapped filter.
     */
    public static int countByTargetSideUnit(Unit oTargetSideUnit)
            throws SQLException {
        return count(
                WHERE_TARGET_SIDE_UNIT_ID,
                new Object[]
                        {
                                new Long(
                                        null == oTargetSideUnit ?
                                                OID_NULL :
                                                oTargetSideUnit.getOid()) } );
    }

    /**
     * This returns the number of records returned by the passed in arguments. It will return 0
     * if none are found. If an error occurs, it will throw a SQLException.
     * @param   tzm A TransactionManager object
     * @param   oUserSideUnit The Object to use as a filter for this finder method.
     * @return int The number of records matched by this mapped filter.
     */
    public static int countByUserSideUnit(
            TransactionManager tzm,
            Unit oUserSideUnit) throws SQLException {
        return count(
                tzm,
                WHERE_USER_SIDE_UNIT_ID,
                new Object[]
                        {
                                new Long(
                                        null == oUserSideUnit ?
                                                OID_NULL :
                                                oUserSideUnit.getOid()) } );
    }

    /**
     * This returns the number of records returned by the passed in arguments. It will return 0
     * if none are found. If an error occurs, it will throw a SQLException.
     * @param   oUserSideUnit The Object to use as a filter for this finder method.
     * @return int The number of records matched by this mapped filter.
     */
    public static int countByUserSideUnit(Unit oUserSideUnit)
            throws SQLException {
        return count(
                WHERE_USER_SIDE_UNIT_ID,
                new Object[]
                        {
                                new Long(
                                        null == oUserSideUnit ?
                                                OID_NULL :
                                                oUserSideUnit.getOid()) } );
    }

    /**
     * This will delete the object belonging to the given OID.
     * @param lOid
     * 			The OID of the object you want to delete.
     * @return An integer, either 0 or 1. If 1, the bean was successfully removed, otherwise nothing was
     *          removed from the database.
     * @throws SQLException If unable to execute the delete. You will want to call getSQLState()
     *           	on the thrown object to determine the exact type of error.
     */
    public static int delete(long lOid) throws SQLException {
        try {
            tranz.begin();
            // Runs the delete inside the shared transaction's begin/end pair, so a failure marks
            // the whole shared transaction rollback-only.
            return delete(tranz, lOid);
        } catch (Exception ex) {
            tranz.setRollbackOnly();
            if (ex instanceof SQLException) {
                throw (SQLException)ex;
            }
            throw new SQLException("Error delete OID: { " + lOid + " } " +
                    ex.getMessage(), ex);
        } finally {
            tranz.end();
        }
    }

    /**
     * This will delete the object belonging to the given OID.
     * @param  tzm
     * 			The transaction of the object you want to delete.
     * @param lOid
     * 			The OID of the object you want to delete.
     * @return An integer, either 0 or 1. If 1, the bean was successfully removed, otherwise nothing was
     *          removed from the database.
     * @throws SQLException If unable to execute the delete. You will want to call getSQLErrorCode()
     *           	on the thrown object to determine the exact type of error.
     */
    public static int delete(TransactionManager tzm, long lOid)
            throws SQLException {
        // The lookup may come from the cache, but the delete always checks the database again.
        UnitConnection dbBean = find(tzm, lOid);
        if (dbBean != null) {
            return dbBean.delete(tzm);
        }
        return 0;
    }

    /**
     * This will delete all objects matching the query criteria.
     * @param  szWhere
     * 			The query criteria of the objects you want to delete.
     * @param  oVars
     * 			An Object or Object Array of values to associate with the queries parameters.
     * @return The number of deleted objects.
     * @throws SQLException If unable to execute the delete. You will want to call getSQLErrorCode()
     *           	on the thrown object to determine the exact type of error.
     */
    public static int deleteAll(String szWhere, Object oVars)
            throws SQLException {
        try {
            tranz.begin();
            return deleteAll(tranz, szWhere, oVars);
        } catch (Exception ex) {
            tranz.setRollbackOnly();
            if (ex instanceof SQLException) {
                throw (SQLException)ex;
            }
            throw new SQLException("Error deleteAll:: " + ex.getMessage(), ex);
        } finally {
            tranz.end();
        }
    }

    /**
     * This will delete all objects matching the query criteria.
     * @param tzm
     * 			The transaction of the objects you want to delete.
     * @param szWhere
     * 			The query criteria of the objects you want to delete.
     * @param oVars
     * 			An Object or Object Array of values to associate with the queries parameters.
     * @return The number of deleted objects.
     * @throws SQLException If unable to execute the delete. You will want to call getSQLErrorCode()
     *           	on the thrown object to determine the exact type of error.
     */
    public static int deleteAll(
            TransactionManager tzm,
            String szWhere,
            Object oVars) throws SQLException {
        // Deletion is done by the filter during the scan. Each bean is deleted and skipped, so
        // findAll returns an empty list and the count comes from the filter.
        DeletionFilter df = new DeletionFilter(tzm);
        while (true) {
            try {
                findAll(tzm, szWhere, oVars, df);
                break;
            } catch (SQLException sqle) {
                // The scan is restarted only for SQLState "ZZF19" outside an open transaction. Any
                // other error is thrown, and
                // rows already deleted stay deleted within the caller's transaction.
                if (!"ZZF19".equals(sqle.getSQLState()) || tzm.getRefNO() > 0) {
                    throw sqle;
                }
            }
        }
        return df.getCount();
    }

    /**
     * This will delete all objects.
     * @param tzm
     * 			The transaction of the objects you want to delete.
     * @return The number of deleted objects.
     * @throws SQLException If unable to execute the delete. You will want to call getSQLErrorCode()
     *           	on the thrown object to determine the exact type of error.
     */
    public static int deleteAll(TransactionManager tzm) throws SQLException {
        // Deletes every row one at a time through DeletionFilter, with their dependent rows.
        return deleteAll(tzm, null, null);
    }

    /**
     * This will delete all objects.
     * @return The number of deleted objects.
     * @throws SQLException If unable to execute the delete. You will want to call getSQLErrorCode()
     *           	on the thrown object to determine the exact type of error.
     */
    public static int deleteAll() throws SQLException {
        return deleteAll(null, null);
    }

    /**
     * This will delete the objects referencing the given UserSideUnitId.
     * @param  tzm
     * 			The transaction of the objects you want to delete.
     * @param lForeignOid
     * 			The UserSideUnitId of the objects you want to delete.
     * @return The number of deleted objects.
     * @throws SQLException If unable to execute the delete. You will want to call getSQLErrorCode()
     *           	on the thrown object to determine the exact type of error.
     */
    public static int deleteAllByUserSideUnitId(
            TransactionManager tzm,
            long lForeignOid)
            throws SQLException {
        return deleteAll(tzm, WHERE_USER_SIDE_UNIT_ID, new Long(lForeignOid));
    }

    /**
     * This will delete the objects referencing the given UserSideUnitId.
     * @param lForeignOid
     * 			The UserSideUnitId of the objects you want to delete.
     * @return The number of deleted objects.
     * @throws SQLException If unable to execute the delete. You will want to call getSQLErrorCode()
     *           	on the thrown object to determine the exact type of error.
     */
    public static int deleteAllByUserSideUnitId(long lForeignOid)
            throws SQLException {
        return deleteAll(WHERE_USER_SIDE_UNIT_ID, new Long(lForeignOid));
    }

    /**
     * This will delete the objects referencing the given TargetSideUnitId.
     * @param  tzm
     * 			The transaction of the objects you want to delete.
     * @param lForeignOid
     * 			The TargetSideUnitId of the objects you want to delete.
     * @return The number of deleted objects.
     * @throws SQLException If unable to execute the delete. You will want to call getSQLErrorCode()
     *           	on the thrown object to determine the exact type of error.
     */
    public static int deleteAllByTargetSideUnitId(
            TransactionManager tzm,
            long lForeignOid)
            throws SQLException {
        return deleteAll(
                tzm,
                WHERE_TARGET_SIDE_UNIT_ID,
                new Long(lForeignOid));
    }

    /**
     * This will delete the objects referencing the given TargetSideUnitId.
     * @param lForeignOid
     * 			The TargetSideUnitId of the objects you want to delete.
     * @return The number of deleted objects.
     * @throws SQLException If unable to execute the delete. You will want to call getSQLErrorCode()
     *           	on the thrown object to determine the exact type of error.
     */
    public static int deleteAllByTargetSideUnitId(long lForeignOid)
            throws SQLException {
        return deleteAll(WHERE_TARGET_SIDE_UNIT_ID, new Long(lForeignOid));
    }

    /**
     * This will delete the objects referencing the given TargetSideUnit.
     * @param  tzm
     * 			The transaction of the objects you want to delete.
     * @param oTargetSideUnit
     * 			The Unit referenced by the objects you want to delete.
     * @return The number of deleted objects.
     * @throws SQLException If unable to execute the delete. You will want to call getSQLErrorCode()
     *           	on the thrown object to determine the exact type of error.
     */
    public static int deleteAllByTargetSideUnit(
            TransactionManager tzm,
            Unit oTargetSideUnit) throws SQLException {
        return deleteAll(
                tzm,
                WHERE_TARGET_SIDE_UNIT_ID,
                new Object[]
                        {
                                new Long(
                                        null == oTargetSideUnit ?
                                                OID_NULL :
                                                oTargetSideUnit
                                                        .getOid()) } );
    }

    /**
     * This will delete the objects referencing the given TargetSideUnit.
     * @param oTargetSideUnit
     * 			The Unit referenced by the objects you want to delete.
     * @return The number of deleted objects.
     * @throws SQLException If unable to execute the delete. You will want to call getSQLErrorCode()
     *           	on the thrown object to determine the exact type of error.
     */
    public static int deleteAllByTargetSideUnit(Unit oTargetSideUnit)
            throws SQLException {
        return deleteAll(
                WHERE_TARGET_SIDE_UNIT_ID,
                new Object[]
                        {
                                new Long(
                                        null == oTargetSideUnit ?
                                                OID_NULL :
                                                oTargetSideUnit
                                                        .getOid()) } );
    }

    /**
     * This will delete the objects referencing the given UserSideUnit.
     * @param  tzm
     * 			The transaction of the objects you want to delete.
     * @param oUserSideUnit
     * 			The Unit referenced by the objects you want to delete.
     * @return The number of deleted objects.
     * @throws SQLException If unable to execute the delete. You will want to call getSQLErrorCode()
     *           	on the thrown object to determine the exact type of error.
     */
    public static int deleteAllByUserSideUnit(
            TransactionManager tzm,
            Unit oUserSideUnit) throws SQLException {
        return deleteAll(
                tzm,
                WHERE_USER_SIDE_UNIT_ID,
                new Object[]
                        {
                                new Long(
                                        null == oUserSideUnit ?
                                                OID_NULL :
                                                oUserSideUnit
                                                        .getOid()) } );
    }

    /**
     * This will delete the objects referencing the given UserSideUnit.
     * @param oUserSideUnit
     * 			The Unit referenced by the objects you want to delete.
     * @return The number of deleted objects.
     * @throws SQLException If unable to execute the delete. You will want to call getSQLErrorCode()
     *           	on the thrown object to determine the exact type of error.
     */
    public static int deleteAllByUserSideUnit(Unit oUserSideUnit)
            throws SQLException {
        return deleteAll(
                WHERE_USER_SIDE_UNIT_ID,
                new Object[]
                        {
                                new Long(
                                        null == oUserSideUnit ?
                                                OID_NULL :
                                                oUserSideUnit
                                                        .getOid()) } );
    }

    /**
     * Called on each create, update or delete event. It keeps both caches in step while caching is
     * active, clears the related Unit reverse-key caches, and notifies this class's listeners.
     */
    public static void invalidate(CRUDEventType szEvent, DbBean modelBean) {
        // The cast throws for any bean that is not a UnitConnection. The null check further down
        // comes after the dereference, so it never guards anything.
        UnitConnection mUnitConnectionbean = (UnitConnection)modelBean;
        if (mUnitConnectionbean.transaction == null) {
            mUnitConnectionbean.transaction =
                    GlobalInjectService.getService(TransactionManager.class);
        }
        // The bean cached before this event supplies the old unit ids used below.
        UnitConnection oldCachedBean = m_lhmPKCache.get(mUnitConnectionbean.getOid());
        // Caches change only in the PerformReload and Initialized states. During snapshot or
        // incremental loads they stay disabled and untouched.
        switch (dbEvent) {
            case PerformReload:
            case Initialized:
                if (mUnitConnectionbean != null) {
                    long lOid = mUnitConnectionbean.getOid();
                    if (lOid != UnitConnection.OID_NULL) {
                        switch (szEvent) {
                            case INSERT:
                                m_lhmPKCache.put(lOid, mUnitConnectionbean);
                                m_lhmFindCache
                                        .fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                                break;
                            case UPDATE:
                                // The stale entry is removed before the new bean is stored, so a
                                // cache that keeps insertion order sees it as new.
                                m_lhmPKCache.remove(lOid);
                                m_lhmPKCache.put(lOid, mUnitConnectionbean);
                                m_lhmFindCache
                                        .fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                                break;
                            case DELETE:
                                // On DELETE the find keys are told first, while the bean is still
                                // in the primary-key cache and its fields can be matched against
                                // stored keys.
                                m_lhmFindCache
                                        .fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                                m_lhmPKCache.remove(lOid);
                                break;
                        }
                    }
                }
            default:
                break;
        }
        long bdOid = 0;
        long bdOldUnitTargetSideUnitMappingsOid = 0;
        long bdNewUnitTargetSideUnitMappingsOid = 0;
        long bdOldUnitUserSideUnitMappingsOid = 0;
        long bdNewUnitUserSideUnitMappingsOid = 0;

        bdOid = mUnitConnectionbean.getOid();
        Long l = new Long(bdOid);
        Trace.logFine("UnitConnection:invalidate", "Model Events {" +
                szEvent.name() + "} , OID {" + l + "}, Cache Size {" +
                m_lhmPKCache.getSize() + "}");
        // cachedBean is the bean cached before this event, so when an id changes both the old and
        // the new Unit caches are cleared.
        UnitConnection cachedBean = oldCachedBean;
        // The names are crossed: the TargetSideUnitMappings variables hold the user-side id, and
        // the UserSideUnitMappings variables hold the target-side id.
        bdOldUnitTargetSideUnitMappingsOid =
                (cachedBean == null ? mUnitConnectionbean.getUserSideUnitId() :
                        cachedBean.getUserSideUnitId());
        bdNewUnitTargetSideUnitMappingsOid =
                mUnitConnectionbean.getUserSideUnitId();
        bdOldUnitUserSideUnitMappingsOid =
                (cachedBean == null ? mUnitConnectionbean.getTargetSideUnitId() :
                        cachedBean.getTargetSideUnitId());
        bdNewUnitUserSideUnitMappingsOid =
                mUnitConnectionbean.getTargetSideUnitId();
        Unit
                .invalidateCachedRFKTargetSideUnitMappings(bdOldUnitTargetSideUnitMappingsOid);
        if (bdOldUnitTargetSideUnitMappingsOid != bdNewUnitTargetSideUnitMappingsOid) {
            Unit
                    .invalidateCachedRFKTargetSideUnitMappings(bdNewUnitTargetSideUnitMappingsOid);
        }
        Unit
                .invalidateCachedRFKUserSideUnitMappings(bdOldUnitUserSideUnitMappingsOid);
        if (bdOldUnitUserSideUnitMappingsOid != bdNewUnitUserSideUnitMappingsOid) {
            Unit
                    .invalidateCachedRFKUserSideUnitMappings(bdNewUnitUserSideUnitMappingsOid);
        }
        // Listeners are notified after the caches are updated, so a listener that reads back sees
        // the new state.
        ModelEventPropogater
                .propogate(
                        m_alListeners,
                        UnitConnection.class,
                        bdOid,
                        szEvent.name());
    }

    /**
     * Clears a cached bean's reverse-key list so the next getLicensesForConnection goes to the
     * database. Does nothing if the bean is not cached or caching is off. The methods below do the
     * same for their own lists.
     */
    public static void invalidateCachedRFKLicensesForConnection(long lOid) {
        Long l = new Long(lOid);
        AbstractUnitConnection tb = null;
        // Only the lookup is synchronized. The slot is cleared outside the lock, which is why the
        // lists are held in volatile fields.
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized
                    && !m_lhmPKCache.isDisabled()
                    && m_lhmPKCache.getSize() > 0) {
                tb = m_lhmPKCache.get(l);
            }
        }
        if (tb != null) {
            tb.m_lRFKCacheLicensesForConnection[0] = null;
        }
    }

    public static void invalidateCachedRFKMySettings(long lOid) {
        Long l = new Long(lOid);
        AbstractUnitConnection tb = null;
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized
                    && !m_lhmPKCache.isDisabled()
                    && m_lhmPKCache.getSize() > 0) {
                tb = m_lhmPKCache.get(l);
            }
        }
        if (tb != null) {
            tb.m_lRFKCacheMySettings[0] = null;
        }
    }

    public static void invalidateCachedRFKSettings(long lOid) {
        Long l = new Long(lOid);
        AbstractUnitConnection tb = null;
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized
                    && !m_lhmPKCache.isDisabled()
                    && m_lhmPKCache.getSize() > 0) {
                tb = m_lhmPKCache.get(l);
            }
        }
        if (tb != null) {
            tb.m_lRFKCacheSettings[0] = null;
        }
    }

    public static void invalidateCachedRFKMyOwner(long lOid) {
        Long l = new Long(lOid);
        AbstractUnitConnection tb = null;
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized
                    && !m_lhmPKCache.isDisabled()
                    && m_lhmPKCache.getSize() > 0) {
                tb = m_lhmPKCache.get(l);
            }
        }
        if (tb != null) {
            tb.m_lRFKCacheMyOwner[0] = null;
        }
    }

    public static void invalidateCachedRFKPropertyTable(long lOid) {
        Long l = new Long(lOid);
        AbstractUnitConnection tb = null;
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized
                    && !m_lhmPKCache.isDisabled()
                    && m_lhmPKCache.getSize() > 0) {
                tb = m_lhmPKCache.get(l);
            }
        }
        if (tb != null) {
            tb.m_lRFKCachePropertyTable[0] = null;
        }
    }

    public static void invalidateCachedRFKUnitConnectionId(long lOid) {
        Long l = new Long(lOid);
        AbstractUnitConnection tb = null;
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized
                    && !m_lhmPKCache.isDisabled()
                    && m_lhmPKCache.getSize() > 0) {
                tb = m_lhmPKCache.get(l);
            }
        }
        if (tb != null) {
            tb.m_lRFKCacheUnitConnectionId[0] = null;
        }
    }

    /**
     * Binds values to 1-based positional markers by Java type. A single value that is not an
     * Object[] is treated as a one-element array.
     */
    private static void bindVars(Query qy, Object oVars) throws SQLException {
        if (oVars == null) {
            return;
        }
        Object[] aoVars;
        if (oVars instanceof Object[]) {
            aoVars = (Object[])oVars;
        } else {
            aoVars = new Object[] { oVars };
        }
        for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
            Object object = aoVars[nIdx];
            // After convert has run, no nulls reach this point. Only calls that skip convert can
            // get here with a null value.
            if (object == null) {
                qy
                        .setParameter(
                                nIdx + 1,
                                java.sql.Types.VARCHAR);
            } else if (object instanceof Long) {
                qy.setParameter(nIdx + 1, ((Long)object).longValue());
            } else if (object instanceof Integer) {
                qy.setParameter(nIdx + 1, ((Integer)object).intValue());
            } else if (object instanceof Float) {
                qy.setParameter(nIdx + 1, ((Float)object).floatValue());
            } else if (object instanceof Double) {
                qy.setParameter(nIdx + 1, ((Double)object).doubleValue());
            } else if (object instanceof Byte) {
                qy.setParameter(nIdx + 1, ((Byte)object).byteValue());
            } else if (object instanceof Short) {
                qy.setParameter(nIdx + 1, ((Short)object).shortValue());
            } else if (object instanceof Boolean) {
                // Booleans are stored as bytes: true is BYTE_TRUE (0) and false is BYTE_FALSE
                // (-1). Queries on flag columns must use the same mapping.
                qy
                        .setParameter(
                                nIdx + 1,
                                ((Boolean)object)
                                        .booleanValue() ?
                                        BYTE_TRUE :
                                        BYTE_FALSE);
            } else if (object instanceof BigDecimal) {
                qy.setParameter(nIdx + 1, (BigDecimal)object);
            } else if (object instanceof byte[]) {
                qy.setParameter(nIdx + 1, (byte[])object);
            } else if (object instanceof Date) {
                // Dates are bound as epoch milliseconds, the same form as the timestamp column.
                qy.setParameter(nIdx + 1, ((Date)object).getTime());
            } else if (object instanceof DbBean) {
                // A bean binds as its OID, so a Unit can be passed where a foreign-key id is
                // expected.
                qy.setParameter(nIdx + 1, ((DbBean)object).getOid());
            } else {
                // Any other type is bound by its toString() text.
                qy.setParameter(nIdx + 1, object.toString());
            }
        }
    }

    /**
     * Rewrites a WHERE clause with plain "?" markers into numbered markers (?1, ?2, ...) and drops
     * the null values. Every "?" becomes "?/" and the text is split on "/", so each piece ends
     * with one marker. A null value turns its "= ?" into "is null" and takes no number. Example:
     * "a = ? AND b = ?" with {5, null} gives "  a = ?1  AND b  is null " and the values {5}.
     * Returns null when oVars is null, so callers keep the text and values as they were.
     */
    private static Map convert(String sWhere, Object oVars) {
        if (oVars == null) {
            return null;
        }
        // A "/" already in the WHERE text would also split here, so pieces and values would no
        // longer line up one to one.
        sWhere = sWhere.replace("?", "?/");
        Object[] aoVars;
        if (oVars instanceof Object[]) {
            aoVars = (Object[])oVars;
        } else {
            aoVars = new Object[] { oVars };
        }
        Map tp = new HashMap();
        int j = 0;
        String strWhere = "";
        String str = "  ";
        String lastStr = "";
        // When there are more pieces than values, the piece after the last marker is trailing text
        // with no marker. It is added back unchanged at the end.
        if (sWhere.split("/").length != aoVars.length) {
            lastStr = sWhere.split("/")[aoVars.length];
        }
        for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
            Object object = aoVars[nIdx];
            strWhere = sWhere.split("/")[nIdx];
            if (object == null) {
                // Only the exact text "= ?" is rewritten. A null bound to "<", ">" or another form
                // keeps its marker, but its value is still dropped.
                str += strWhere.replace("= ?", " is null ");
            } else {
                // The number is j+1, not nIdx+1. Numbers stay consecutive after nulls are dropped,
                // so they match the packed value array built below.
                str += strWhere + (j + 1) + " ";
                tp.put(j, object);
                j++;
            }
        }
        // Packs the non-null values in marker order, so bindVars sets position k+1 to the k-th
        // kept value.
        aoVars = new Object[tp.size()];
        for (int k = 0; k < tp.size(); k++) {
            aoVars[k] = tp.get(k);
        }
        Map returnObj = new HashMap();
        returnObj.put(0, str + lastStr);
        returnObj.put(1, aoVars);
        return returnObj;
    }

    /**
     * Fills this bean from a raw row in column order. Index 0 is not read, index 1 is the OID, and
     * the values follow the field order above. Null columns get the same defaults as a new bean.
     * It assigns to this bean, not to objBean.
     */
    protected void generateBean(
            AbstractUnitConnection objBean,
            Object[] row) throws SQLException {
        m_lOid = Long.parseLong(row[1].toString());
        m_lUserSideUnitId =
                (null == row[2] ? OID_NULL : Long.parseLong(row[2].toString()));
        m_lTargetSideUnitId =
                (null == row[3] ? OID_NULL : Long.parseLong(row[3].toString()));
        m_nUserPort =
                (null == row[4] ? -1 : Integer.parseInt(row[4].toString()));
        m_szUserPortLabel = (null == row[5] ? null : row[5].toString());
        m_nTargetPort =
                (null == row[6] ? -1 : Integer.parseInt(row[6].toString()));
        m_szTargetPortLabel = (null == row[7] ? null : row[7].toString());
        m_szConnectionId = (null == row[8] ? null : row[8].toString());
        m_nType = (null == row[9] ? -1 : Integer.parseInt(row[9].toString()));
        m_nUserSideRelationshipType =
                (null == row[10] ? -1 : Integer.parseInt(row[10].toString()));
        m_nTargetSideRelationshipType =
                (null == row[11] ? -1 : Integer.parseInt(row[11].toString()));
    }

    /**
     * Hibernate writes null into the boxed columns. This restores the -1 / OID_NULL defaults so
     * getters that unbox do not throw NullPointerException. Lookup failures are only logged, and
     * the bean is returned as it is.
     */
    protected static UnitConnection populateBean(UnitConnection tb) {
        Field fieldBeanProperty = null;
        if (null == tb) {
            return null;
        }
        try {
            fieldBeanProperty =
                    AbstractUnitConnection.class
                            .getDeclaredField("m_lUserSideUnitId");
            // setAccessible is needed because the fields are protected and are reached through
            // reflection.
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Long l = new Long(OID_NULL);
                fieldBeanProperty.set(tb, l);
            }
            fieldBeanProperty =
                    AbstractUnitConnection.class
                            .getDeclaredField("m_lTargetSideUnitId");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Long l = new Long(OID_NULL);
                fieldBeanProperty.set(tb, l);
            }
            fieldBeanProperty =
                    AbstractUnitConnection.class
                            .getDeclaredField("m_nUserPort");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Integer i = new Integer(-1);
                fieldBeanProperty.set(tb, i);
            }
            fieldBeanProperty =
                    AbstractUnitConnection.class
                            .getDeclaredField("m_szUserPortLabel");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                // Setting null again has no effect. It keeps every column handled in the same way.
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty =
                    AbstractUnitConnection.class
                            .getDeclaredField("m_nTargetPort");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Integer i = new Integer(-1);
                fieldBeanProperty.set(tb, i);
            }
            fieldBeanProperty =
                    AbstractUnitConnection.class
                            .getDeclaredField("m_szTargetPortLabel");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty =
                    AbstractUnitConnection.class
                            .getDeclaredField("m_szConnectionId");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty =
                    AbstractUnitConnection.class.getDeclaredField("m_nType");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Integer i = new Integer(-1);
                fieldBeanProperty.set(tb, i);
            }
            fieldBeanProperty =
                    AbstractUnitConnection.class
                            .getDeclaredField("m_nUserSideRelationshipType");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Integer i = new Integer(-1);
                fieldBeanProperty.set(tb, i);
            }
            fieldBeanProperty =
                    AbstractUnitConnection.class
                            .getDeclaredField("m_nTargetSideRelationshipType");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Integer i = new Integer(-1);
                fieldBeanProperty.set(tb, i);
            }
        } catch (NoSuchFieldException nsfe) {
            Trace.logError(
                    "UnitConnection.populateBean",
                    "Field name invalid, " + nsfe.getMessage(),
                    nsfe);
        } catch (IllegalAccessException iae) {
            Trace.logError("UnitConnection.populateBean", "Access issue, " +
                    iae.getMessage(), iae);
        }
        return tb;
    }

    /**
     * This returns a true copy of this Object made with clone(). It is to be used in this fashion:<br>
     * <br>
     * Object b1, b2;<br>
     * b1 = b2.trueCopy();<br>
     * <br>
     * Although, you should use the method copy() to get a copy of a bean. The reason is that this
     * method simply creates a true copy of this object - it does not reset m_lOid to OID_NULL.
     * @see     UnitConnection#copy()
     * @see     UnitConnection
     */
    public UnitConnection trueCopy() {
        try {
            AbstractUnitConnection dbBean =
                    (AbstractUnitConnection)clone();
            return (UnitConnection)dbBean;
        } catch (CloneNotSupportedException cnse) {
            // A clone failure returns null, so copy() and the finders can return null here.
            return null;
        }
    }

    /**
     * This adds the given listener to the list of model event listeners, unless it is null or
     * already added.
     * @param   ml  The model listener to be added
     * @see     ModelListener
     * @see     UnitConnection#removeModelListener(ModelListener)
     */
    public static void addModelListener(ModelListener ml) {
        synchronized (m_alListeners) {
            // Null and duplicate listeners are ignored, so each listener is notified at most once
            // per event.
            if (ml != null && !m_alListeners.contains(ml)) {
                m_alListeners.add(ml);
            }
        }
    }

    /**
     * This removes the given listener from the list of model event listeners.
     * @param   ml  The model listener to be removed
     * @see     ModelListener
     * @see     UnitConnection#addModelListener(ModelListener)
     */
    public static void removeModelListener(ModelListener ml) {
        synchronized (m_alListeners) {
            m_alListeners.remove(ml);
        }
    }

    public String toString() {
        return "UnitConnection[" + m_lOid + "]";
    }

    /**
     * Unsaved beans use identity hashing. Saved beans hash to their OID truncated to int, so OIDs
     * that differ by a multiple of 2^32 collide.
     */
    public int hashCode() {
        if (m_lOid == OID_NULL) {
            return super.hashCode();
        }
        return (int)m_lOid;
    }

    /**
     * Equality is by OID only, and beans of any subclass can be equal. An unsaved bean equals
     * only itself.
     */
    public boolean equals(Object object) {
        if ((object == null)
                || (!(object instanceof AbstractUnitConnection))) {
            return false;
        }
        long lOid = ((AbstractUnitConnection)object).m_lOid;
        return object == this || ((lOid == m_lOid) && (lOid != OID_NULL));
    }

    /**
     * Depends on the filter class, its paging values and the current thread's user, so two
     * QueryFilters equal each other only when all three match. Find-key cache entries are shared
     * that way.
     */
    public abstract static class QueryFilter implements Filter {
        private int firstResult;
        private int maxResult;

        public int hashCode() {
            return getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;
        }

        public boolean equals(Object obj) {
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
     * Deletes each bean as findAll passes it in. It returns SKIP_CONTINUE so nothing is collected
     * and the scan goes on to the next row.
     */
    private static class DeletionFilter implements UnitConnection.Filter {
        private TransactionManager m_conn;
        private int m_nCnt;

        private DeletionFilter(TransactionManager conn) {
            m_conn = conn;
        }

        public int filter(UnitConnection bean) throws SQLException {
            // The count is increased only after delete returns without throwing. It counts calls,
            // including ones where delete found nothing and returned 0.
            bean.delete(m_conn);
            m_nCnt++;
            return FILTER_SKIP_CONTINUE;
        }

        public int getCount() {
            return m_nCnt;
        }

    }

    /**
     * Rebuilds the primary-key cache from the database. PerformReload goes through invalidate so
     * find keys and listeners are told of each row. PerformInitialize loads all rows in one call
     * and fires no events. Other event types only clear the cache.
     */
    public static void loadData(DBEventType event) {
        try {
            m_lhmPKCache.clear();
            int resultSize = 0;
            // Runs through the shared transaction. Any SQLException is only logged, which leaves
            // the cache empty.
            List<UnitConnection> listElement = findAll();
            if (listElement != null && !listElement.isEmpty()) {
                resultSize = listElement.size();
                switch (event) {
                    case PerformReload:
                        for (UnitConnection item : listElement) {
                            try {
                                invalidate(CRUDEventType.INSERT, item);
                            } catch (Exception ex) {
                                Trace.logError(
                                        "UnitConnection.loadData",
                                        "Invalidate Element",
                                        ex);
                            }
                        }
                        break;
                    case PerformInitialize:
                        m_lhmPKCache.putValues(listElement);
                        break;
                }
            }
            Trace.logInfo(
                    "UnitConnection.loadData",
                    "Records in DB { " + resultSize +
                    " }, Records in cache { " + m_lhmPKCache.getSize() + " }");
        } catch (SQLException e) {
            Trace.logError("UnitConnection", "Can not load data! " + e);
        }
    }

    public static void cleanUpCache() {
        m_lhmPKCache.clear();
        m_lhmFindCache.clear();
    }

    public Class<? extends DbBean> getDomainClass() {
        return AbstractUnitConnection.class;
    }

    /**
     * Returns the shared static transaction, not this bean's own transaction.
     */
    public TransactionManager getTransaction() {
        return tranz;
    }

    /**
     * Keeps both caches off from the Pre- to the Post- event of a snapshot or incremental load, so
     * readers go to the database while the data changes. Other event types only record the state.
     */
    public static void fireDBChangeEvent(DBEventType eventName) {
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
        }
    }

    /**
     * Reads the cache even when it is disabled or not initialized.
     */
    public static boolean isUnitConnectionInCache(long lOid) {
        return (m_lhmPKCache.get(lOid) != null);
    }

    public static boolean isPKCacheEnabled() {
        return !m_lhmPKCache.isDisabled();
    }

    public static interface Filter extends BaseFilter {
        public int filter(UnitConnection bean) throws SQLException;
    }

}
