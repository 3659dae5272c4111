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
 * DSViewServer Base Class
 */
@Entity
@EntityListeners(ModelBeanJPAListener.class)
@Table(name = "AVOCENTDATABASE.DSView_Servers")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue("AbstractDSViewServer")
public abstract class AbstractDSViewServer extends BaseModelBean {

    static {
        //add model listeners
        ModelEventManager.getInstance().addModelListener(AbstractDSViewServer.class);
    }

    /**
     * The static field is filled only if the injector performs static injection for this class.
     * Every static convenience method depends on it.
     */
    @Inject
    protected static TransactionManager tranz;

    @Inject
    @Transient
    protected TransactionManager transaction;

    /**
     * This is the default value for the OID when it is a BaseDSView.
     */
    public static final long OID_NULL = -1;

    /**
     * Booleans bound in bindVars use the inverted byte encoding: true is stored as 0 and false as
     * 0xff. Criteria on boolean columns must expect that mapping.
     */
    private static final byte BYTE_TRUE = (byte) 0;

    private static final byte BYTE_FALSE = (byte) 0xff;

    /**
     * This is a list of all the model listeners.
     */
    private static final ArrayList m_alListeners = new ArrayList();

    /**
     * Do we want to pool the beans for this table. This is set up in the
     * static block of this class.
     */
    private static final boolean POOL_BEANS;

    /**
     * The maximum length of the string data type covered by this field.
     */
    public static final int MAX_LENGTH_GUID = 64;

    /**
     * The maximum length of the string data type covered by this field.
     */
    public static final int MAX_LENGTH_BACKUPADDRESS = 64;

    /**
     * The maximum length of the string data type covered by this field.
     */
    public static final int MAX_LENGTH_PRIMARYADDRESS = 64;

    /**
     * The maximum length of the string data type covered by this field.
     */
    public static final int MAX_LENGTH_NAME = 64;

    /**
     * The name of the LastModified field in the SQL table.
     */
    public static final String SQL_LASTMODIFIED = "m_lLastModified";

    /**
     * The name of the Oid field in the SQL table.
     */
    public static final String SQL_OID = "oid";

    /**
     * The name of the Guid field in the SQL table.
     */
    public static final String SQL_GUID = "m_szGuid";

    /**
     * The name of the Port field in the SQL table.
     */
    public static final String SQL_PORT = "m_nPort";

    /**
     * The name of the BackupAddress field in the SQL table.
     */
    public static final String SQL_BACKUPADDRESS = "m_szBackupAddress";

    /**
     * The name of the PrimaryAddress field in the SQL table.
     */
    public static final String SQL_PRIMARYADDRESS = "m_szPrimaryAddress";

    /**
     * The name of the Role field in the SQL table.
     */
    public static final String SQL_ROLE = "m_nRole";

    /**
     * The name of the Name field in the SQL table.
     */
    public static final String SQL_NAME = "m_szName";

    /**
     * The SQL name to select records that were modified after a certain time.
     */
    public static final String WHERE_LASTMODIFIED_AFTER = SQL_LASTMODIFIED + " > ?";

    /**
     * The SQL name to select older records that were modified before a certain
     * time.
     */
    public static final String WHERE_LASTMODIFIED_BEFORE = SQL_LASTMODIFIED + " < ?";

    /**
     * The SQL where clause to select records of a specific Time Stamp
     */
    public static final String WHERE_LASTMODIFIED = SQL_LASTMODIFIED + " = ?";

    /**
     * Used for findAll, and find methods
     */
    public static final String WHERE_OID = "m_lOid" + " = ?";

    /**
     * The SQL name to select records that are older in the alphabet than a
     * given string. Very case sensitive.
     */
    public static final String WHERE_GUID_BEFORE = SQL_GUID + " < ?";

    /**
     * The SQL name to select records that are above in the alphabet than a
     * given string. Very case sensitive.
     */
    public static final String WHERE_GUID_AFTER = SQL_GUID + " > ?";

    /**
     * The SQL name to select records that match a specific string.
     */
    public static final String WHERE_GUID_CASEINSENSITIVE = SQL_GUID + " = ?";

    /**
     * The SQL name to select records that match a specific string.
     */
    public static final String WHERE_GUID = SQL_GUID + " = ?";

    /**
     * The SQL where clause to select records with Port less than a certain
     * value.
     */
    public static final String WHERE_PORT_LESS_THAN = SQL_PORT + " < ?";

    /**
     * The SQL where clause to select records with Port greater than a certain
     * value.
     */
    public static final String WHERE_PORT_GREATER_THAN = SQL_PORT + " > ?";

    /**
     * The SQL where clause to select records with a specific Port value.
     */
    public static final String WHERE_PORT = SQL_PORT + " = ?";

    /**
     * The SQL name to select records in which the BackupAddress is older than
     * the String given.
     */
    public static final String WHERE_BACKUP_ADDRESS_BEFORE = SQL_BACKUPADDRESS
        + " < ?";

    /**
     * The SQL name to select records in which the BackupAddress is newer than
     * the String given.
     */
    public static final String WHERE_BACKUPADDRESS_AFTER = SQL_BACKUPADDRESS
        + " > ?";

    /**
     * The SQL name to select records in which the BackupAddress matches
     * exactly.
     */
    public static final String WHERE_BACKUPADDRESS_CASEINSENSITIVE = SQL_BACKUPADDRESS
        + " = ?";

    /**
     * The SQL name to select records in which the BackupAddress matches
     * exactly.
     */
    public static final String WHERE_BACKUPADDRESS = SQL_BACKUPADDRESS
        + " = ?";

    /**
     * The SQL name to select records in which the PrimaryAddress is older than
     * the String given.
     */
    public static final String WHERE_PRIMARY_ADDRESS_BEFORE = SQL_PRIMARYADDRESS
        + " < ?";

    /**
     * The SQL name to select records in which the PrimaryAddress is newer than
     * the String given.
     */
    public static final String WHERE_PRIMARYADDRESS_AFTER = SQL_PRIMARYADDRESS
        + " > ?";

    /**
     * The SQL name to select records in which the PrimaryAddress matches
     * exactly.
     */
    public static final String WHERE_PRIMARYADDRESS_CASEINSENSITIVE = SQL_PRIMARYADDRESS
        + " = ?";

    /**
     * The SQL name to select records in which the PrimaryAddress matches
     * exactly.
     */
    public static final String WHERE_PRIMARYADDRESS = SQL_PRIMARYADDRESS
        + " = ?";

    /**
     * The SQL where clause to select records with Role less than a certain
     * value.
     */
    public static final String WHERE_ROLE_LESS_THAN = SQL_ROLE + " < ?";

    /**
     * The SQL where clause to select records with Role greater than a certain
     * value.
     */
    public static final String WHERE_ROLE_GREATER_THAN = SQL_ROLE + " > ?";

    /**
     * The SQL where clause to select records with a specific Role value.
     */
    public static final String WHERE_ROLE = SQL_ROLE + " = ?";

    /**
     * The SQL name to select records in which the Name is older than the String
     * given.
     */
    public static final String WHERE_NAME_BEFORE = SQL_NAME + " < ?";

    /**
     * The SQL name to select records in which the Name is newer than the String
     * given.
     */
    public static final String WHERE_NAME_AFTER = SQL_NAME + " > ?";

    /**
     * The SQL name to select records in which the Name matches exactly.
     */
    public static final String WHERE_NAME_CASEINSENSITIVE = SQL_NAME + " = ?";

    /**
     * The SQL name to select records in which the Name matches exactly.
     */
    public static final String WHERE_NAME = SQL_NAME + " = ?";

    /**
     * This holds a cache of the Primary Keys for this Bean. The Key of the
     * Hashtable is a Long, that hold the Primary Key, and the data of the
     * hashtable is the Bean.
     */
    private static DSViewLinkedCacheV2<Long, DSViewServer> m_lhmPKCache;

    /**
     * Maps a find query (where clause, bound values, filter, single or multiple) to the oids it
     * returned. The beans themselves live only in m_lhmPKCache, so a hit here is resolved through
     * the PK cache.
     */
    private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;

    /**
     * This is a variable used to cache Certificate item(s) related to this
     * bean.
     */
    @Transient
    private volatile Certificate m_oRFKCacheCertificate[] = new Certificate[1];

    /**
     * The conditional variable for the cache related to this bean.
     */
    @Transient
    private volatile boolean m_bRFKCacheCertificate = false;

    /**
     * This is a variable used to cache Unit item(s) related to this bean.
     */
    @Transient
    private volatile List m_lRFKCacheUnits[] = new List[1];

    /**
     * This is a variable used to cache FileRecord item(s) related to this bean.
     */
    @Transient
    private volatile List m_lRFKCacheFiles[] = new List[1];

    /**
     * This is a variable used to cache AuditLogEntry item(s) related to this
     * bean.
     */
    @Transient
    private volatile List m_lRFKCacheAuditLog[] = new List[1];

    /**
     * This is a variable used to cache Settings item(s) related to this bean.
     */
    @Transient
    private volatile List m_lRFKCacheMySettings[] = new List[1];

    /**
     * This is a variable used to cache Settings item(s) related to this bean.
     */
    @Transient
    private volatile List m_lRFKCacheSettings[] = new List[1];

    /**
     * This is a variable used to cache PropertyTable item(s) related to this
     * bean.
     */
    @Transient
    private volatile List m_lRFKCacheMyOwner[] = new List[1];

    /**
     * This is a variable used to cache PropertyTable item(s) related to this
     * bean.
     */
    @Transient
    private volatile List m_lRFKCachePropertyTable[] = new List[1];

    /**
     * This is a variable used to cache SyslogFileRecord item(s) related to this
     * bean.
     */
    @Transient
    private volatile List m_lRFKCacheSyslogFiles[] = new List[1];

    /**
     * This is a variable used to cache NmmDSViewServerMapping item(s) related
     * to this bean.
     */
    @Transient
    private volatile List m_lRFKCacheNmmDSViewServerMapping[] = new List[1];

    // PERSISTENT INSTANCE FIELDS
    // THESE VARIABLES ARE THE ONES THAT ARE PERSISTANTLY STORED TO THE SQL
    // TABLE
    // ALL OTHER INSTANCE VARIABLES SHOULD BE VOLATILE/TRANSIENT!!
    static {
        // POOL_BEANS ends up true only when every field declared directly on DSViewServer is
        // static; a single instance field turns pooling off. An empty field list leaves it true.
        Field f[] = DSViewServer.class.getDeclaredFields();
        boolean bPool = true;
        for (int x = 0; x < f.length; x++) {
            if (Modifier.isStatic(f[x].getModifiers()) == false)
                bPool = false;
        }
        POOL_BEANS = bPool;
        // Both caches are built once per class load on the shared ehcache CacheManager; the names
        // "DSViewServer" and "DSViewServer.FindKey" are the cache names they are registered under.
        m_lhmPKCache = new DSViewLinkedCacheV2<>("DSViewServer", CacheManager.getInstance());
        m_lhmFindCache = new DSViewLinkedCacheFindKey<>("DSViewServer.FindKey", CacheManager.getInstance());
    }

    /**
     * This is the unique id of this bean.
     */
    @Id
    @GeneratedValue(generator = "dsviewSequenceGenerator")
    @GenericGenerator(name = "dsviewSequenceGenerator", strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator", parameters = {
        @Parameter(name = "sequence", value = "AVOCENTDATABASE.oid_seq"),
        @Parameter(name = "unsaved-value", value = "-1") })
    @Column(name = "oid")
    protected long m_lOid = OID_NULL;

    /**
     * Time representation of when table row was last updated.
     */
    @Column(name = "timestamp")
    protected long m_lLastModified = System.currentTimeMillis();

    /**
     * The UID of the server.
     */
    @Column(name = "guid")
    protected String m_szGuid = null;

    /**
     * The port of the server.
     */
    @Column(name = "port")
    protected Integer m_nPort = -1;

    /**
     * The backup address of the server.
     */
    @Column(name = "backup_address")
    protected String m_szBackupAddress = null;

    /**
     * The primary address of the server.
     */
    @Column(name = "primary_address")
    protected String m_szPrimaryAddress = null;

    /**
     * The current role of the server.
     */
    @Column(name = "role")
    protected Integer m_nRole = -1;

    /**
     * The name of the server.
     */
    @Column(name = "name")
    protected String m_szName = null;

    /**
     * Filter result: keep the record and continue.
     */
    public static final int FILTER_KEEP_CONTINUE = 0;

    /**
     * Filter result: keep the record and stop.
     */
    public static final int FILTER_KEEP_STOP = 1;

    /**
     * Filter result: skip the record and continue.
     */
    public static final int FILTER_SKIP_CONTINUE = 2;

    /**
     * Filter result: skip the record and stop.
     */
    public static final int FILTER_SKIP_STOP = 3;

    @Override
    public long getOid() {
        return m_lOid;
    }

    public void setOid(long m_lOid) {
        this.m_lOid = m_lOid;
    }

    /**
     * Gets the time when the record was last updated.
     * 
     * @return the Date when the record was last updated.
     */
    public Date getLastModified() {
        return new Date(m_lLastModified);

    }

    /**
     * This is a field of data.
     */
    public String getGuid() {
        return m_szGuid;
    }

    /**
     * This is a field of data.
     */
    public void setGuid(String szGuid) {
        if (szGuid == null) {
            throw new IllegalArgumentException("Guid cannot be null.");
        }
        if ((szGuid != null) && (szGuid.length() > MAX_LENGTH_GUID)) {
            throw new IllegalArgumentException("Guid too long. May only be "
                + MAX_LENGTH_GUID + " characters long.");
        }
        m_szGuid = szGuid;
    }

    /**
     * This is a field of data.
     */
    public int getPort() {
        return m_nPort;
    }

    /**
     * This is a field of data.
     */
    public void setPort(int nPort) {
        m_nPort = nPort;
    }

    /**
     * This is a field of data.
     */
    public String getBackupAddress() {
        return m_szBackupAddress;
    }

    /**
     * This is a field of data.
     */
    public void setBackupAddress(String szBackupAddress) {
        if ((szBackupAddress != null)
            && (szBackupAddress.length() > MAX_LENGTH_BACKUPADDRESS)) {
            throw new IllegalArgumentException("BackupAddress too long. May "
                + "only be " + MAX_LENGTH_BACKUPADDRESS + " characters long.");
        }
        m_szBackupAddress = szBackupAddress;
    }

    /**
     * This is a field of data.
     */
    public String getPrimaryAddress() {
        return m_szPrimaryAddress;
    }

    /**
     * This is a field of data.
     */
    public void setPrimaryAddress(String szPrimaryAddress) {
        if ((szPrimaryAddress != null)
            && (szPrimaryAddress.length() > MAX_LENGTH_PRIMARYADDRESS)) {
            throw new IllegalArgumentException("PrimaryAddress too long. May "
                + "only be " + MAX_LENGTH_PRIMARYADDRESS
                + " characters long.");
        }
        m_szPrimaryAddress = szPrimaryAddress;
    }

    /**
     * This is a field of data.
     */
    public int getRole() {
        return m_nRole;
    }

    /**
     * This is a field of data.
     */
    public void setRole(int nRole) {
        m_nRole = nRole;
    }

    /**
     * This is a field of data.
     */
    public String getName() {
        return m_szName;
    }

    /**
     * This is a field of data.
     */
    public void setName(String szName) {
        if (szName == null) {
            throw new IllegalArgumentException("Name cannot be null.");
        }
        if ((szName != null) && (szName.length() > MAX_LENGTH_NAME)) {
            throw new IllegalArgumentException("Name too long. May only be "
                + MAX_LENGTH_NAME + " characters long.");
        }
        m_szName = szName;
    }

    /**
     * Gets the associated Certificate data. If never attempted to access this
     * relationship, it queries the database.
     * 
     * @return the associated record from the Certificate table.
     */
    public Certificate getCertificate() throws SQLException {
        try {
            try {
                return getCertificate(transaction);
            } catch (Exception ex) {
                if (ex instanceof SQLException)
                    throw (SQLException) ex;
                throw new SQLException("Error getCertificate: " + ex.getMessage(), ex);
            }
        } finally {
            // nothing to do
        }
    }

    /**
     * Gets the associated Certificate data. If never attempted to access this
     * relationship, it queries the database. If called within a transaction,
     * the connection will be reused.
     * 
     * @param tzm
     *        The opened database transaction.
     * @return the associated record from the Certificate table.
     */
    public Certificate getCertificate(TransactionManager tzm)
        throws SQLException {
        Certificate dbBean = null;

        // check to see if we have previously read in the data
        if (m_bRFKCacheCertificate && (m_oRFKCacheCertificate[0] != null))

            // no need to resynchronize now.
            return m_oRFKCacheCertificate[0];

        // read the data from the database server.

        dbBean = Certificate.find(tzm, "m_lOwnerId = ?",
            new Long(m_lOid));
        // A null result is cached too. Because the check above also needs a non-null value, a
        // server with no certificate queries the database on every call.
        m_oRFKCacheCertificate[0] = dbBean;
        m_bRFKCacheCertificate = true;

        // return the new copy of the data.
        return ((dbBean == null) ? null : dbBean.trueCopy());
    }

    /**
     * Gets the associated Unit data. If never attempted to access this
     * relationship, it queries the database.
     * 
     * @return the associated record from the Unit table.
     */
    public List getUnits() throws SQLException {
        try {
            try {
                return getUnits(transaction);
            } catch (Exception ex) {
                if (ex instanceof SQLException)
                    throw (SQLException) ex;
                throw new SQLException("Error getUnits: " + ex.getMessage(), ex);
            }

        } finally {
            // nothing to do
        }
    }

    /**
     * Gets the associated Unit data. If never attempted to access this
     * relationship, it queries the database. If called within a transaction,
     * the connection will be reused.
     * 
     * @param tzm
     *        The opened database transaction.
     * @return the associated record from the Unit table.
     */
    public List getUnits(TransactionManager tzm) throws SQLException {
        List l;
        List nl;
        Iterator it;
        Unit item;

        // check to see if we have previously read in the data
        if ((m_lRFKCacheUnits[0] != null) && !m_lRFKCacheUnits[0].isEmpty()) {

            // no need to resynchronize now.
            // return the new copy of the data.
            nl = new ArrayList(m_lRFKCacheUnits[0].size());
            for (it = m_lRFKCacheUnits[0].iterator(); it.hasNext();) {
                item = (Unit) it.next();
                nl.add(item.trueCopy());
            }
            return nl;
        }

        // read the data from the database server.
        l = Unit.findAll(tzm, "m_lDSViewServerId = ?",
            new Long(m_lOid));
        // size() is never negative, so the result is always cached.
        if (l.size() >= 0) {
            nl = new ArrayList(l.size());
            for (it = l.iterator(); it.hasNext();) {
                item = (Unit) it.next();
                nl.add(item.trueCopy());
            }

            // The cache holds copies, and the first call returns the query list itself. Later
            // calls return fresh copies of the cached copies.
            m_lRFKCacheUnits[0] = nl;
        }
        return l;
    }

    /**
     * Gets the associated FileRecord data. If never attempted to access this
     * relationship, it queries the database.
     * 
     * @return the associated record from the FileRecord table.
     */
    public List getFiles() throws SQLException {
        try {
            try {
                return getFiles(transaction);
            } catch (Exception ex) {
                if (ex instanceof SQLException)
                    throw (SQLException) ex;
                throw new SQLException("Error getFiles: " + ex.getMessage(), ex);
            }

        } finally {
            // nothing to do
        }
    }

    /**
     * Gets the associated FileRecord data. If never attempted to access this
     * relationship, it queries the database. If called within a transaction,
     * the connection will be reused.
     * 
     * @param tzm
     *        The opened database transaction.
     * @return the associated record from the FileRecord table.
     */
    public List getFiles(TransactionManager tzm) throws SQLException {
        List l;
        List nl;
        Iterator it;
        FileRecord item;

        // check to see if we have previously read in the data
        if ((m_lRFKCacheFiles[0] != null) && !m_lRFKCacheFiles[0].isEmpty()) {

            // no need to resynchronize now.
            // return the new copy of the data.
            nl = new ArrayList(m_lRFKCacheFiles[0].size());
            for (it = m_lRFKCacheFiles[0].iterator(); it.hasNext();) {
                item = (FileRecord) it.next();
                nl.add(item.trueCopy());
            }
            return nl;
        }

        // read the data from the database server.
        l = FileRecord.findAll(tzm, "m_lDSViewServerId = ?",
            new Long(m_lOid));
        if (l.size() >= 0) {
            nl = new ArrayList(l.size());
            for (it = l.iterator(); it.hasNext();) {
                item = (FileRecord) it.next();
                nl.add(item.trueCopy());
            }

            m_lRFKCacheFiles[0] = nl;
        }
        return l;
    }

    /**
     * Gets the associated AuditLogEntry data. If never attempted to access this
     * relationship, it queries the database.
     * 
     * @return the associated record from the AuditLogEntry table.
     */
    public List getAuditLog() throws SQLException {
        try {
            try {
                return getAuditLog(transaction);
            } catch (Exception ex) {
                if (ex instanceof SQLException)
                    throw (SQLException) ex;
                throw new SQLException("Error getAuditLog: " + ex.getMessage(), ex);
            }

        } finally {
            // nothing to do
        }
    }

    /**
     * Gets the associated AuditLogEntry data. If never attempted to access this
     * relationship, it queries the database. If called within a transaction,
     * the connection will be reused.
     * 
     * @param tzm
     *        The opened database transaction.
     * @return the associated record from the AuditLogEntry table.
     */
    public List getAuditLog(TransactionManager tzm) throws SQLException {
        List l;
        List nl;
        Iterator it;
        AuditLogEntry item;

        // check to see if we have previously read in the data
        if ((m_lRFKCacheAuditLog[0] != null) && !m_lRFKCacheAuditLog[0].isEmpty()) {

            // no need to resynchronize now.
            // return the new copy of the data.
            nl = new ArrayList(m_lRFKCacheAuditLog[0].size());
            for (it = m_lRFKCacheAuditLog[0].iterator(); it.hasNext();) {
                item = (AuditLogEntry) it.next();
                nl.add(item.trueCopy());
            }
            return nl;
        }

        // read the data from the database server.
        l = AuditLogEntry.findAll(tzm, "m_lDSViewServerId = ?",
            new Long(m_lOid));
        if (l.size() >= 0) {
            nl = new ArrayList(l.size());
            for (it = l.iterator(); it.hasNext();) {
                item = (AuditLogEntry) it.next();
                nl.add(item.trueCopy());
            }

            m_lRFKCacheAuditLog[0] = nl;
        }
        return l;
    }

    /**
     * Gets the associated Settings data. If never attempted to access this
     * relationship, it queries the database.
     * 
     * @return the associated record from the Settings table.
     */
    public List getMySettings() throws SQLException {
        try {
            try {
                return getMySettings(transaction);
            } catch (Exception ex) {
                if (ex instanceof SQLException)
                    throw (SQLException) ex;
                throw new SQLException("Error getMySettings: " + ex.getMessage(), ex);
            }

        } finally {
            // nothing to do
        }
    }

    /**
     * Gets the associated Settings data. If never attempted to access this
     * relationship, it queries the database. If called within a transaction,
     * the connection will be reused.
     * 
     * @param tzm
     *        The opened database transaction.
     * @return the associated record from the Settings table.
     */
    public List getMySettings(TransactionManager tzm) throws SQLException {
        List l;
        List nl;
        Iterator it;
        Settings item;

        // check to see if we have previously read in the data
        if ((m_lRFKCacheMySettings[0] != null) && !m_lRFKCacheMySettings[0].isEmpty()) {

            // no need to resynchronize now.
            // return the new copy of the data.
            nl = new ArrayList(m_lRFKCacheMySettings[0].size());
            for (it = m_lRFKCacheMySettings[0].iterator(); it.hasNext();) {
                item = (Settings) it.next();
                nl.add(item.trueCopy());
            }
            return nl;
        }

        // read the data from the database server.

        l = Settings.findAll(
            tzm,
            "m_lOwnerId = ?",
            new Long(m_lOid));

        if (l.size() >= 0) {
            nl = new ArrayList(l.size());
            for (it = l.iterator(); it.hasNext();) {
                item = (Settings) it.next();
                nl.add(item.trueCopy());
            }

            m_lRFKCacheMySettings[0] = nl;
        }
        return l;
    }

    /**
     * Gets the associated Settings data. If never attempted to access this
     * relationship, it queries the database.
     * 
     * @return the associated record from the Settings table.
     */
    public List getSettings() throws SQLException {
        try {
            try {
                return getSettings(transaction);
            } catch (Exception ex) {
                if (ex instanceof SQLException)
                    throw (SQLException) ex;
                throw new SQLException("Error getSettings: " + ex.getMessage(), ex);
            }

        } finally {
            // nothing to do
        }
    }

    /**
     * Gets the associated Settings data. If never attempted to access this
     * relationship, it queries the database. If called within a transaction,
     * the connection will be reused.
     * 
     * @param tzm
     *        The opened database transaction.
     * @return the associated record from the Settings table.
     */
    public List getSettings(TransactionManager tzm) throws SQLException {
        List l;
        List nl;
        Iterator it;
        Settings item;

        // check to see if we have previously read in the data
        if ((m_lRFKCacheSettings[0] != null) && !m_lRFKCacheSettings[0].isEmpty()) {

            // no need to resynchronize now.
            // return the new copy of the data.
            nl = new ArrayList(m_lRFKCacheSettings[0].size());
            for (it = m_lRFKCacheSettings[0].iterator(); it.hasNext();) {
                item = (Settings) it.next();
                nl.add(item.trueCopy());
            }
            return nl;
        }

        // read the data from the database server.

        l = Settings.findAll(tzm, "m_lTargetId = ?",
            new Long(m_lOid));

        if (l.size() >= 0) {
            nl = new ArrayList(l.size());
            for (it = l.iterator(); it.hasNext();) {
                item = (Settings) it.next();
                nl.add(item.trueCopy());
            }

            m_lRFKCacheSettings[0] = nl;
        }
        return l;
    }

    /**
     * Gets the associated PropertyTable data. If never attempted to access this
     * relationship, it queries the database.
     * 
     * @return the associated record from the PropertyTable table.
     */
    public List getMyOwner() throws SQLException {
        try {
            try {
                return getMyOwner(transaction);
            } catch (Exception ex) {
                if (ex instanceof SQLException)
                    throw (SQLException) ex;
                throw new SQLException("Error getMyOwner: " + ex.getMessage(), ex);
            }

        } finally {
            // nothing to do
        }
    }

    /**
     * Gets the associated PropertyTable data. If never attempted to access this
     * relationship, it queries the database. If called within a transaction,
     * the connection will be reused.
     * 
     * @param tzm
     *        The opened database transaction.
     * @return the associated record from the PropertyTable table.
     */
    public List getMyOwner(TransactionManager tzm) throws SQLException {
        List l;
        List nl;
        Iterator it;
        PropertyTable item;

        // check to see if we have previously read in the data
        if ((m_lRFKCacheMyOwner[0] != null) && !m_lRFKCacheMyOwner[0].isEmpty()) {

            // no need to resynchronize now.
            // return the new copy of the data.
            nl = new ArrayList(m_lRFKCacheMyOwner[0].size());
            for (it = m_lRFKCacheMyOwner[0].iterator(); it.hasNext();) {
                item = (PropertyTable) it.next();
                nl.add(item.trueCopy());
            }
            return nl;
        }

        // read the data from the database server.

        l = PropertyTable.findAll(tzm, "m_lOwnerId = ?",
            new Long(m_lOid));
        if (l.size() >= 0) {
            nl = new ArrayList(l.size());
            for (it = l.iterator(); it.hasNext();) {
                item = (PropertyTable) it.next();
                nl.add(item.trueCopy());
            }

            m_lRFKCacheMyOwner[0] = nl;
        }
        return l;
    }

    /**
     * Gets the associated PropertyTable data. If never attempted to access this
     * relationship, it queries the database.
     * 
     * @return the associated record from the PropertyTable table.
     */
    public List getPropertyTable() throws SQLException {
        try {
            try {
                return getPropertyTable(transaction);
            } catch (Exception ex) {
                if (ex instanceof SQLException)
                    throw (SQLException) ex;
                throw new SQLException("Error getPropertyTable: " + ex.getMessage(), ex);
            }

        } finally {
            // nothing to do
        }
    }

    /**
     * Gets the associated PropertyTable data. If never attempted to access this
     * relationship, it queries the database. If called within a transaction,
     * the connection will be reused.
     * 
     * @param tzm
     *        The opened database transaction.
     * @return the associated record from the PropertyTable table.
     */
    public List getPropertyTable(TransactionManager tzm) throws SQLException {
        List l;
        List nl;
        Iterator it;
        PropertyTable item;

        // check to see if we have previously read in the data
        if ((m_lRFKCachePropertyTable[0] != null) && !m_lRFKCachePropertyTable[0].isEmpty()) {

            // no need to resynchronize now.
            // return the new copy of the data.
            nl = new ArrayList(m_lRFKCachePropertyTable[0].size());
            for (it = m_lRFKCachePropertyTable[0].iterator(); it.hasNext();) {
                item = (PropertyTable) it.next();
                nl.add(item.trueCopy());
            }
            return nl;
        }

        // read the data from the database server.

        l = PropertyTable.findAll(tzm, "m_lTargetId = ?",
            new Long(m_lOid));
        if (l.size() >= 0) {
            nl = new ArrayList(l.size());
            for (it = l.iterator(); it.hasNext();) {
                item = (PropertyTable) it.next();
                nl.add(item.trueCopy());
            }

            m_lRFKCachePropertyTable[0] = nl;
        }
        return l;
    }

    /**
     * Gets the associated SyslogFileRecord data. If never attempted to access
     * this relationship, it queries the database.
     * 
     * @return the associated record from the SyslogFileRecord table.
     */
    public List getSyslogFiles() throws SQLException {
        try {
            try {
                return getSyslogFiles(transaction);
            } catch (Exception ex) {
                if (ex instanceof SQLException)
                    throw (SQLException) ex;
                throw new SQLException("Error getSyslogFiles: " + ex.getMessage(), ex);
            }

        } finally {
            // nothing to do
        }
    }

    /**
     * Gets the associated SyslogFileRecord data. If never attempted to access
     * this relationship, it queries the database. If called within a
     * transaction, the connection will be reused.
     * 
     * @param tzm
     *        The opened database transaction.
     * @return the associated record from the SyslogFileRecord table.
     */
    public List getSyslogFiles(TransactionManager tzm) throws SQLException {
        List l;
        List nl;
        Iterator it;
        SyslogFileRecord item;

        // check to see if we have previously read in the data
        if ((m_lRFKCacheSyslogFiles[0] != null) && !m_lRFKCacheSyslogFiles[0].isEmpty()) {

            // no need to resynchronize now.
            // return the new copy of the data.
            nl = new ArrayList(m_lRFKCacheSyslogFiles[0].size());
            for (it = m_lRFKCacheSyslogFiles[0].iterator(); it.hasNext();) {
                item = (SyslogFileRecord) it.next();
                nl.add(item.trueCopy());
            }
            return nl;
        }

        // read the data from the database server.
        l = SyslogFileRecord.findAll(tzm,
            "m_lDSViewServerId = ?", new Long(m_lOid));
        if (l.size() >= 0) {
            nl = new ArrayList(l.size());
            for (it = l.iterator(); it.hasNext();) {
                item = (SyslogFileRecord) it.next();
                nl.add(item.trueCopy());
            }

            m_lRFKCacheSyslogFiles[0] = nl;
        }
        return l;
    }

    /**
     * Gets the associated NmmDSViewServerMapping data. If never attempted to
     * access this relationship, it queries the database.
     * 
     * @return the associated record from the NmmDSViewServerMapping table.
     */
    public List getNmmDSViewServerMapping() throws SQLException {
        try {
            try {
                return getNmmDSViewServerMapping(transaction);
            } catch (Exception ex) {
                if (ex instanceof SQLException)
                    throw (SQLException) ex;
                throw new SQLException("Error getNmmDSViewServerMapping: " + ex.getMessage(), ex);
            }

        } finally {
            // nothing to do
        }
    }

    /**
     * Gets the associated NmmDSViewServerMapping data. If never attempted to
     * access this relationship, it queries the database. If called within a
     * transaction, the connection will be reused.
     * 
     * @param tzm
     *        The opened database transaction.
     * @return the associated record from the NmmDSViewServerMapping table.
     */
    public List getNmmDSViewServerMapping(TransactionManager tzm)
        throws SQLException {
        List l;
        List nl;
        Iterator it;
        NmmDSViewServerMapping item;

        // check to see if we have previously read in the data
        if ((m_lRFKCacheNmmDSViewServerMapping[0] != null) && !m_lRFKCacheNmmDSViewServerMapping[0].isEmpty()) {

            // no need to resynchronize now.
            // return the new copy of the data.
            nl = new ArrayList(m_lRFKCacheNmmDSViewServerMapping[0].size());
            for (it = m_lRFKCacheNmmDSViewServerMapping[0].iterator(); it.hasNext();) {
                item = (NmmDSViewServerMapping) it.next();
                nl.add(item.trueCopy());
            }
            return nl;
        }

        // read the data from the database server.
        l = NmmDSViewServerMapping.findAll(tzm,
            "m_lDSViewServerId = ?", new Long(
                m_lOid));
        if (l.size() >= 0) {
            nl = new ArrayList(l.size());
            for (it = l.iterator(); it.hasNext();) {
                item = (NmmDSViewServerMapping) it.next();
                nl.add(item.trueCopy());
            }

            m_lRFKCacheNmmDSViewServerMapping[0] = nl;
        }
        return l;
    }

    /**
     * This will insert the data into the database or update it if it already
     * exists.
     */
    public void save() throws SQLException {
        try {
            transaction.begin();
            save(transaction);
        } catch (Exception ex) {
            transaction.setRollbackOnly();
            if (ex instanceof SQLException)
                throw (SQLException) ex;
            throw new SQLException("Error save: " + ex.getMessage(), ex);
        } finally {
            transaction.end();
        }
    }

    /**
     * This will insert the data into the database or update it if it already
     * exists.
     */
    public void save(TransactionManager tzm) throws SQLException {
        // Saving copies the oid first, so the insert-or-update choice does not change even if
        // persist assigns the oid during this call.
        long lOid;
        DSViewServer cache;
        lOid = m_lOid;

        // Runs the same checks as the setters, since fields may have been set directly or through
        // reflection.
        if (m_szGuid == null) {
            throw new IllegalArgumentException("Guid cannot be null.");
        }
        if ((m_szGuid != null) && (m_szGuid.length() > MAX_LENGTH_GUID)) {
            throw new IllegalArgumentException("Guid too long. May only be "
                + MAX_LENGTH_GUID + " characters long.");
        }
        if ((m_szBackupAddress != null)
            && (m_szBackupAddress.length() > MAX_LENGTH_BACKUPADDRESS)) {
            throw new IllegalArgumentException("BackupAddress too long. May "
                + "only be " + MAX_LENGTH_BACKUPADDRESS + " characters long.");
        }
        if ((m_szPrimaryAddress != null)
            && (m_szPrimaryAddress.length() > MAX_LENGTH_PRIMARYADDRESS)) {
            throw new IllegalArgumentException("PrimaryAddress too long. May "
                + "only be " + MAX_LENGTH_PRIMARYADDRESS
                + " characters long.");
        }
        if (m_szName == null) {
            throw new IllegalArgumentException("Name cannot be null.");
        }
        if ((m_szName != null) && (m_szName.length() > MAX_LENGTH_NAME)) {
            throw new IllegalArgumentException("Name too long. May only be "
                + MAX_LENGTH_NAME + " characters long.");
        }

        try {
            tzm.begin();
            EntityManager em = tzm.getEntityManager();

            // OID_NULL means the bean was never stored. The sequence generator treats -1 as its
            // unsaved value, so persist assigns a real oid.
            if (lOid == OID_NULL) {
                // insert the data into the database.
                em.persist(this);
                // Set flag for flushing the persistent cache.
                tzm.getEntityManagerWrapper().setMustFlush(true);
            }

            else {
                cache = em.find(DSViewServer.class, m_lOid);

                // When the oid is set but the row no longer exists, the update is silently skipped
                // and nothing is written.
                if (cache != null) {
                    // Refreshing first makes the version copied below the current database
                    // version, so merge passes the optimistic lock check unless another writer
                    // commits in between.
                    em.refresh(cache);
                    this.setVersion(cache.getTableVersion());
                    // update the data in the database.
                    m_lLastModified = System.currentTimeMillis();
                    em.merge(this);
                    // Set flag for flushing the persistent cache.
                    tzm.getEntityManagerWrapper().setMustFlush(true);
                }
            }
        } catch (Exception ex) {
            tzm.setRollbackOnly();
            if (ex instanceof SQLException)
                throw (SQLException) ex;
            throw new SQLException("Error save: " + ex.getMessage(), ex);
        } finally {
            tzm.end();
        }

        // This reads the field back into itself and has no effect.
        m_lOid = getOid();

    }

    /**
     * This copies the bean to a new one with an unset oid.
     */
    public DSViewServer copy() {
        AbstractDSViewServer dbBean = (AbstractDSViewServer) trueCopy();
        if (dbBean == null)
            return null;
        // set the values that will force it to insert the data into the
        // database.
        dbBean.m_lOid = -1;
        return (DSViewServer) dbBean;
    }

    /**
     * This updates the references with the copy of the data from the database.
     */
    public DSViewServer refresh() throws SQLException {
        return DSViewServer.find(m_lOid);
    }

    /**
     * This updates the references with the copy of the data from the database.
     */
    public DSViewServer refresh(TransactionManager tzm) throws SQLException {
        return DSViewServer.find(tzm, m_lOid);
    }

    /**
     * Deletes the data from the database.
     */
    public int delete() throws SQLException {
        try {
            transaction.begin();
            return delete(transaction);
        } catch (Exception ex) {
            transaction.setRollbackOnly();
            if (ex instanceof SQLException)
                throw (SQLException) ex;
            throw new SQLException("Error delete: " + ex.getMessage(), ex);
        } finally {
            transaction.end();
        }
    }

    /**
     * Deletes the data from the database.
     */
    public int delete(TransactionManager tzm) throws SQLException {
        DSViewServer entityBean;
        entityBean = null;

        // A bean that was never saved cannot be deleted; this throws rather than returning 0.
        if (m_lOid == OID_NULL)
            throw new IllegalArgumentException("Bean Does Not Exist In Database!");

        try {
            tzm.begin();
            EntityManager em = tzm.getEntityManager();

            try {
                entityBean = em.find(
                    DSViewServer.class, m_lOid);
            } catch (Exception e) {
                Trace.logInfo("DSViewServer:findEntity", e.getMessage());
                throw e;
            }

            // A row already gone returns 0 with no cascade. The finally block still ends the
            // transaction.
            if (entityBean == null)
                return 0;

            // delete the associated objects
            Certificate.deleteAll(tzm, "m_lOwnerId = ?",
                new Long(m_lOid));

            // delete the associated objects
            Unit.deleteAll(tzm, "m_lDSViewServerId = ?", new Long(
                m_lOid));

            // delete the associated objects
            FileRecord.deleteAll(tzm, "m_lDSViewServerId = ?",
                new Long(m_lOid));

            // delete the associated objects
            Settings.deleteAll(tzm, "m_lOwnerId = ?", new Long(
                m_lOid));

            // delete the associated objects
            Settings.deleteAll(tzm, "m_lTargetId = ?", new Long(
                m_lOid));

            // delete the associated objects
            PropertyTable.deleteAll(tzm, "m_lOwnerId = ?",
                new Long(m_lOid));

            // delete the associated objects
            PropertyTable.deleteAll(tzm, "m_lTargetId = ?",
                new Long(m_lOid));

            // delete the associated objects
            NmmDSViewServerMapping.deleteAll(tzm,
                "m_lDSViewServerId = ?", new Long(
                    m_lOid));

            // The found entity is merged before removal so remove acts on the managed instance of
            // the current context.
            em.remove(em.merge(entityBean));

            // Remove the instance from the cache.
            m_lhmPKCache.remove(entityBean.getOid());
            // Set flag for flushing the persistent cache.
            tzm.getEntityManagerWrapper().setMustFlush(true);
        } catch (Exception ex) {
            tzm.setRollbackOnly();
            if (ex instanceof SQLException)
                throw (SQLException) ex;
            throw new SQLException("Error delete OID: { " + m_lOid + " } "
                + ex.getMessage(), ex);
        } finally {
            tzm.end();
        }
        // Returns 1 whenever the row existed and no exception was thrown.
        return 1;
    }

    /**
     * This is used by the insertion process to determine the id of the newest
     * record.
     * 
     * @param tzm
     *        The opened database transaction.
     * @return the newest unique id available.
     */
    protected long generateOid(TransactionManager tzm) throws SQLException {
        try {
            return DbUtil.getNextId(tzm, "avocentdatabase.DSView_Servers");
        } catch (Exception ex) {
            if (ex instanceof SQLException)
                throw (SQLException) ex;
            throw new SQLException("Error generating OID: "
                + ex.getMessage(), ex);
        }
    }

    /**
     * Finds all the information that matches the provided totally unique ID.
     * This may not work if the oid has changed via an update.
     * 
     * @param lOid
     *        The oid of the record to keep.
     */
    public static DSViewServer find(long lOid) throws SQLException {
        try {
            try {
                return find(tranz, lOid);
            } catch (Exception ex) {
                if (ex instanceof SQLException)
                    throw (SQLException) ex;
                throw new SQLException("Error find OID: " + ex.getMessage(), ex);
            }

        } finally {
            // nothing to do
        }
    }

    /**
     * Finds all the information that matches the provided totally unique ID.
     * This may not work if the oid has changed via an update.
     * 
     * @param tzm
     *        The opened database transaction.
     * @param lOid
     *        The oid of the record to keep.
     */
    public static DSViewServer find(TransactionManager tzm, long lOid)
        throws SQLException {
        Long l;
        List ls = null;
        DSViewServer tb = null;

        l = new Long(lOid);

        EntityManager em = tzm.getEntityManager();
        try {
            try {
                // The PK cache is consulted only once the model is Initialized and the cache is
                // enabled and non-empty. Otherwise the lookup always goes to the database.
                if (dbEvent == DBEventType.Initialized) {
                    if (!m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                        tb = m_lhmPKCache.get(l);
                    }
                }

                if (tb == null) {
                    // get the data from the database server.
                    Query query =
                        em.createQuery(" FROM DSViewServer" + " WHERE "
                            + WHERE_OID + " ");
                    query.setParameter(1, lOid);
                    // The read-only hint stops Hibernate from tracking changes to the loaded
                    // entities, so edits to returned beans are not flushed back on their own.
                    query.setHint("org.hibernate.readonly", true);
                    ls = query.getResultList();

                    if (ls == null)
                        return null;
                    if (ls.size() <= 0)
                        return null;
                    Iterator iterator = ls.iterator();
                    while (iterator.hasNext()) {
                        tb =
                            populateBean((DSViewServer) iterator
                                .next());

                        // re-init transaction after populateBean
                        if (tb.transaction == null)
                            tb.transaction =
                                GlobalInjectService
                                    .getService(TransactionManager.class);
                    }
                }

            } catch (Exception ex) {
                if (ex instanceof SQLException)
                    throw (SQLException) ex;
                throw new SQLException("Error findAll: " + ex.getMessage(), ex);
            }
        } finally {
            // nothing to do
        }
        // A missing row returns null earlier. Callers always get a clone, never the instance held
        // in the PK cache.
        return tb.trueCopy();
    }

    /**
     * Finds all the records of this table.
     */
    public static List findAll() throws SQLException {
        try {
            try {
                return findAll(tranz);
            } catch (Exception ex) {
                if (ex instanceof SQLException)
                    throw (SQLException) ex;
                throw new SQLException("Error findAll: " + ex.getMessage(), ex);
            }

        } finally {
            // nothing to do
        }
    }

    /**
     * Finds all the records of this table.
     * 
     * @param tzm
     *        The opened database transaction.
     */
    public static List findAll(TransactionManager tzm) throws SQLException {
        return findAll(tzm, null, null);
    }

    /**
     * Finds all the information that matches the provided criteria.
     * 
     * @param szWhere
     *        The criteria used to find the records.
     * @param oVars
     *        The values to bind to the criteria.
     */
    public static List findAll(String szWhere, Object oVars)
        throws SQLException {
        try {
            try {
                return findAll(tranz, szWhere, oVars);
            } catch (Exception ex) {
                if (ex instanceof SQLException)
                    throw (SQLException) ex;
                throw new SQLException("Error findAll( String , Object ): "
                    + ex.getMessage(), ex);
            }

        } finally {
            // nothing to do
        }
    }

    /**
     * Finds all the information that matches the provided criteria.
     * 
     * @param tzm
     *        The opened database transaction.
     * @param szWhere
     *        The criteria used to find the records.
     * @param oVars
     *        The values to bind to the criteria.
     */
    public static List findAll(TransactionManager tzm, String szWhere,
        Object oVars) throws SQLException {
        return findAll(tzm, szWhere, oVars, null);
    }

    /**
     * Finds all the information that matches the provided criteria.
     * 
     * @param szWhere
     *        The criteria used to find the records.
     * @param oVars
     *        The values to bind to the criteria.
     * @param filter
     *        The filter that is applied to each object.
     */
    public static List findAll(String szWhere, Object oVars, Filter filter)
        throws SQLException {
        try {
            try {
                return findAll(tranz, szWhere, oVars, filter);
            } catch (Exception ex) {
                if (ex instanceof SQLException)
                    throw (SQLException) ex;
                throw new SQLException(
                    "Error findAll( String , Object , Filter ): "
                        + ex.getMessage(), ex);
            }

        } finally {
            // nothing to do
        }
    }

    /**
     * Finds all the information that matches the provided criteria.
     * 
     * @param tzm
     *        The opened database transaction.
     * @param szWhere
     *        The criteria used to find the records.
     * @param oVars
     *        The values to bind to the criteria.
     * @param filter
     *        The filter that is applied to each object.
     */
    public static List findAll(TransactionManager tzm, String szWhere,
        Object oVars, Filter filter) throws SQLException {

        ArrayList al;
        DSViewServer obj;
        Query query;
        Map tp = null;

        al = new ArrayList();
        query = null;

        List<DSViewServer> lsDSViewServer = null;
        List<Long> oidList = null;
        Iterator tmpRs = null;
        obj = null;
        Iterator rs = null;
        boolean incremantalSelect = false;
        boolean ifQueryFromDB = false;
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);

        // Try to find from the cache first.
        if (filter == null || filter instanceof QueryFilter) {
            try {
                if (dbEvent == DBEventType.Initialized) {
                    if (!m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                        FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
                        // If no find key is stored, or the stored one was marked dirty by a change
                        // event, the query is run against the in-memory PK cache instead. That
                        // scan is skipped once the cache reaches 200000 entries.
                        if (ofk == null || ofk.isMultiFindKeyDirty()) {
                            if (m_lhmPKCache.getSize() < 200000) {
                                lsDSViewServer = m_lhmPKCache.query(szWhere, oVars);
                                if (lsDSViewServer != null && !lsDSViewServer.isEmpty()) {
                                    Trace.logFine("DSViewServer:findAll from Cache", " ----Cache Record Size: { " + lsDSViewServer.size() + " }");
                                }
                            }
                        }
                        else {
                            // If a clean key is stored, its oids are resolved through the PK cache.
                            // If any oid has left the PK cache, the partial result is dropped and
                            // the database is queried.
                            oidList = m_lhmFindCache.get(ofk);
                            if (oidList != null && !oidList.isEmpty()) {
                                lsDSViewServer = new ArrayList<DSViewServer>();
                                DSViewServer value = null;
                                for (Long item : oidList) {
                                    value = m_lhmPKCache.get(item);
                                    if (value != null)
                                        lsDSViewServer.add(value);
                                    else {
                                        lsDSViewServer.clear();
                                        break;
                                    }
                                }
                                Trace.logFine("DSViewServer:findAll from FindKey", " ----Cache Record Size: { " + lsDSViewServer.size() + " }");
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Any cache failure is logged and ignored, so the database query below becomes the
                // fallback.
                Trace.logError("DSViewServer.find from cache", ex.getMessage(), ex);
            }
        }

        // This only holds if DSViewServer is named AuditLogEntry, so for this class
        // incremantalSelect stays false. The 100-row limit and the retry loop do not run.
        if (filter instanceof DeletionFilter && DSViewServer.class.getName().equals("com.valtarex.dsview.server.model.AuditLogEntry")) {
            incremantalSelect = true;
        }

        try {
            // An empty result from the cache is treated as a miss, so the database is queried
            // again; a true empty result is never served from cache.
            if (lsDSViewServer == null || lsDSViewServer.isEmpty()) {
                // Try to find from the database
                EntityManager em = tzm.getEntityManager();
                if (szWhere == null || szWhere.trim().length() == 0) {
                    // get the data from the database server.
                    query = em.createQuery("FROM DSViewServer");
                }

                else {
                    // convert is skipped when there are no variables, and then the criteria text
                    // is used as is.
                    tp = convert(szWhere, oVars);
                    if (tp != null) {
                        szWhere = "" + tp.get(0);
                        oVars = tp.get(1);
                    }

                    // get the data from the database server.
                    query = em.createQuery("FROM DSViewServer" + " WHERE " + szWhere);
                }

                if (query == null)
                    return null;
                bindVars(query, oVars);
                if (incremantalSelect) {
                    query.setMaxResults(100);
                }
                query.setHint("org.hibernate.readonly", true);
                ifQueryFromDB = true;
                lsDSViewServer = query.getResultList();

                if (lsDSViewServer != null) {
                    Trace.logFine("DSViewServer:findAll from db", " ----DB Record Size: { " + lsDSViewServer.size() + " }");
                }

            }

            oidList = new ArrayList<Long>();
            label: while (true) {
                rs = lsDSViewServer.iterator();
                if (!rs.hasNext())
                    break;
                tmpRs = rs;
                // tmpRs is set when hasNext() was already checked for the first element
                while (tmpRs != null || rs.hasNext()) {
                    if (tmpRs != null) {
                        rs = tmpRs;
                        tmpRs = null;
                    }
                    // Only rows from the database go through populateBean; cache rows are already
                    // populated, so they are only copied.
                    if (ifQueryFromDB) {
                        obj = populateBean((DSViewServer) rs.next());
                    }
                    else {
                        obj = ((DSViewServer) rs.next()).trueCopy();
                    }

                    // A null row is replaced by a fresh injected DSViewServer, so the list never
                    // contains null.
                    if (obj == null) {
                        obj = GlobalInjectService.getService(DSViewServer.class);
                    }
                    else if (obj.transaction == null) {
                        // re-init transaction after populateBean
                        obj.transaction = GlobalInjectService.getService(TransactionManager.class);
                    }
                    if (filter == null) {
                        al.add(obj);
                        oidList.add(obj.getOid());
                        obj = null;
                        continue;
                    }

                    int nFilter = filter.filter(obj);

                    if (nFilter == FILTER_SKIP_CONTINUE)
                        continue;
                    if (nFilter == FILTER_SKIP_STOP)
                        break;
                    // A KEEP_STOP bean is added to the result and its oid is recorded, as for
                    // KEEP_CONTINUE.
                    if (nFilter == FILTER_KEEP_STOP) {
                        al.add(obj);
                        oidList.add(obj.getOid());
                        break;
                    }
                    else if (nFilter == FILTER_KEEP_CONTINUE) {
                        al.add(obj);
                        oidList.add(obj.getOid());
                        obj = null;
                    }
                }
                // The flag is always cleared before it is tested, so the outer loop runs once.
                if (incremantalSelect) { // partial select
                    incremantalSelect = false;
                }
                if (incremantalSelect)
                    continue label;
                break;
            }
            // The oids are cached even when the list is empty. Because an empty key is ignored on
            // lookup, that still leads to a fresh query.
            if (dbEvent == DBEventType.Initialized) {
                if (!m_lhmFindCache.isDisabled()) {
                    if (filter == null || filter instanceof QueryFilter) {
                        m_lhmFindCache.put(fk, oidList);
                    }
                }
            }
            return al;
        } catch (Exception ex) {
            // A StaleObjectStateException is wrapped in an SQLException. Rollback is marked only
            // when a transaction is open (reference count above zero).
            if (ex instanceof SQLException || ex instanceof StaleObjectStateException) {
                if (tzm.getRefNO() > 0)
                    tzm.setRollbackOnly();
                throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
            }

            throw new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
        } finally {
            // The persistence context is cleared on every exit, so entities loaded here become
            // detached. This also detaches anything else the caller loaded in the same
            // EntityManager.
            tzm.getEntityManager().clear();
        }
    }

    /**
     * Finds all the Globally Unique ID that matches the GUID given.
     * 
     * @param tzm
     *        The opened database transaction.
     * @param szGuid
     *        The String to search for.
     */
    public static List findAllByGuid(TransactionManager tzm, String szGuid)
        throws SQLException {
        return findAll(tzm, WHERE_GUID,
            new Object[] { szGuid });
    }

    /**
     * Finds all the Globally Unique ID that matches the GUID given.
     * 
     * @param szGuid
     *        The String to search for.
     */
    public static List findAllByGuid(String szGuid) throws SQLException {
        return findAll(WHERE_GUID, new Object[] { szGuid });
    }

    /**
     * Finds only one record.
     * 
     * @param tzm
     *        The opened database transaction.
     */
    public static DSViewServer find(TransactionManager tzm)
        throws SQLException {
        return find(tzm, null, null);
    }

    /**
     * Finds only one record.
     * 
     */
    public static DSViewServer find() throws SQLException {
        return find(null, null);
    }

    /**
     * Finds only one record.
     * 
     * @param szWhere
     *        The criteria used to find the record.
     * @param oVars
     *        The values to bind to the criteria.
     */
    public static DSViewServer find(String szWhere, Object oVars)
        throws SQLException {
        try {
            try {
                return find(tranz, szWhere, oVars);
            } catch (Exception ex) {
                if (ex instanceof SQLException)
                    throw (SQLException) ex;
                throw new SQLException("Error find( String , Object ): "
                    + ex.getMessage(), ex);
            }

        } finally {
            // nothing to do
        }
    }

    /**
     * Finds only one record.
     * 
     * @param tzm
     *        The opened database transaction.
     * @param szWhere
     *        The criteria used to find the record.
     * @param oVars
     *        The values to bind to the criteria.
     */
    public static DSViewServer find(TransactionManager tzm, String szWhere,
        Object oVars) throws SQLException {
        return find(tzm, szWhere, oVars, null);
    }

    /**
     * Finds only one record that matches the provided criteria.
     * 
     * @param szWhere
     *        The criteria used to find the records.
     * @param oVars
     *        The values to bind to the criteria.
     * @param filter
     *        The filter that is applied to each object.
     */
    public static DSViewServer find(String szWhere, Object oVars, Filter filter)
        throws SQLException {
        try {
            try {
                return find(tranz, szWhere, oVars, filter);
            } catch (Exception ex) {
                if (ex instanceof SQLException)
                    throw (SQLException) ex;
                throw new SQLException(
                    "Error find( String , Object , Filter ): "
                        + ex.getMessage(), ex);
            }

        } finally {
            // nothing to do
        }
    }

    /**
     * Finds only one record.
     * 
     * @param tzm
     *        The opened database transaction.
     * @param szWhere
     *        The criteria used to find the record.
     * @param oVars
     *        The values to bind to the criteria.
     * @param filter
     *        The filter that is applied to each object.
     */
    public static DSViewServer find(TransactionManager tzm, String szWhere,
        Object oVars, Filter filter) throws SQLException {

        Query query;
        FindKey fk;
        fk = null;
        List<Long> oidList;
        oidList = null;
        List<DSViewServer> lsDSViewServer = null;
        query = null;
        Map tp = null;
        DSViewServer obj;
        // Single-result lookups use their own key type, so they never share cache entries with
        // findAll on the same criteria.
        fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Single);
        // Try to find from the cache first.
        if (filter == null && dbEvent == DBEventType.Initialized) {
            if (!m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                oidList = m_lhmFindCache.get(fk);
                if (oidList == null || oidList.isEmpty()) {
                    // The in-memory scan for a single lookup is allowed only below 6000 cached
                    // entries. Larger caches go to the database.
                    if (m_lhmPKCache.getSize() < 6000) {
                        try {
                            lsDSViewServer = m_lhmPKCache.query(szWhere, oVars);
                            if (lsDSViewServer != null && !lsDSViewServer.isEmpty()) {
                                    Trace.logFine("DSViewServer:find from Cache", " ----Cache Record Size: { " + lsDSViewServer.size() + " }");
                            }
                        } catch (Exception ex) {
                            Trace.logError("DSViewServer.find from cache", ex.getMessage(), ex);
                        }
                    }
                }
                else {
                    Long lOid = oidList.get(0);
                    // A cached OID_NULL marks "no record" and falls through to the database.
                    if (lOid.longValue() != OID_NULL) {
                        obj = m_lhmPKCache.get(lOid);
                        if (obj != null) {
                            Trace.logFine("DSViewServer:find from FindKey", " ----OID: { " + lOid + " }");
                            obj = obj.trueCopy();
                            if (obj != null)
                                return obj;
                        }
                    }
                }
            }
        }

        obj = null;
        try {
            if (lsDSViewServer == null || lsDSViewServer.isEmpty()) {
                EntityManager em = tzm.getEntityManager();
                if (szWhere == null || szWhere.trim().length() == 0) {
                    // get the data from the database server.
                    query = em.createQuery("FROM DSViewServer");
                }

                else {
                    tp = convert(szWhere, oVars);
                    if (tp != null) {
                        szWhere = "" + tp.get(0);
                        oVars = tp.get(1);
                    }

                    // get the data from the database server.
                    query = em.createQuery("FROM DSViewServer" + " WHERE " + szWhere);
                }
                bindVars(query, oVars);
                query.setHint("org.hibernate.readonly", true);
                lsDSViewServer = query.getResultList();
            }

            // The first bean the filter does not skip wins. For a bean kept by the filter, both
            // KEEP values act alike.
            Iterator iterator = lsDSViewServer.iterator();
            while (iterator.hasNext()) {
                obj = populateBean((DSViewServer) iterator.next());
                if (obj == null) {
                    obj = GlobalInjectService.getService(DSViewServer.class);
                }
                else if (obj.transaction == null) {
                    // re-init transaction after populateBean
                    obj.transaction = GlobalInjectService.getService(TransactionManager.class);
                }
                if (filter != null) {
                    int nFilter = filter.filter(obj);
                    if (nFilter == FILTER_SKIP_CONTINUE)
                        continue;
                    // SKIP_STOP returns null even if later rows would have matched.
                    if (nFilter == FILTER_SKIP_STOP)
                        return null;
                }

                Long lOid = new Long(obj.getOid());
                oidList = new ArrayList<Long>();
                oidList.add(lOid);

                if (dbEvent == DBEventType.Initialized) {
                    if (!m_lhmFindCache.isDisabled()) {
                        if (filter == null) {
                            // The find key is stored only for unfiltered lookups, since filter
                            // outcomes are not repeatable.
                            m_lhmFindCache.put(fk, oidList);
                        }
                    }
                }
                return obj.trueCopy();
            }
            return null;
        } catch (Exception ex) {
            throw new SQLException("Error find( TransactionManager , String , Object , Filter ): "
                + ex.getMessage(), ex);
        } finally {
            // nothing to do
        }
    }

    /**
     * Finds only one Globally Unique ID that matches the GUID given.
     * 
     * @param tzm
     *        The opened database transaction.
     * @param szGuid
     *        The String to search for.
     */
    public static DSViewServer findByGuid(TransactionManager tzm,
        String szGuid) throws SQLException {
        return find(tzm, WHERE_GUID,
            new Object[] { szGuid });
    }

    /**
     * Finds only one Globally Unique ID that matches the GUID given.
     * 
     * @param szGuid
     *        The String to search for.
     */
    public static DSViewServer findByGuid(String szGuid) throws SQLException {
        return find(WHERE_GUID, new Object[] { szGuid });
    }

    /**
     * Gets a count of how many of this record exist in the database.
     * 
     * @param tzm
     *        The opened database transaction.
     */
    public static int count(TransactionManager tzm) throws SQLException {
        return count(tzm, null, null);
    }

    /**
     * Gets a count of how many of this record exist in the database.
     * 
     */
    public static int count() throws SQLException {
        return count(null, null);
    }

    /**
     * Gets a count of how many of this record exist in the database.
     * 
     * @param szWhere
     *        The criteria used to find the records.
     * @param oVars
     *        The values to bind to the criteria.
     */
    public static int count(String szWhere, Object oVars) throws SQLException {
        return count(tranz, szWhere, oVars);
    }

    /**
     * Gets a count of how many of this record exist in the database.
     * 
     * @param tzm
     *        The opened database transaction.
     * @param szWhere
     *        The criteria used to find the records.
     * @param oVars
     *        The values to bind to the criteria.
     */
    public static int count(TransactionManager tzm, String szWhere,
        Object oVars) throws SQLException {
        Query query;
        List queryResult = null;
        query = null;
        List<Long> oidList = null;
        List<DSViewServer> lsDSViewServer = null;
        Map tp = null;
        int recordCount = 0;
        FindKey fk = new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Multiple);

        if (dbEvent == DBEventType.Initialized) {
            if (!m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
                // On a cache-scan hit, count stores the oids under the key, so a later findAll
                // with the same criteria can use them.
                if (ofk == null || ofk.isMultiFindKeyDirty()) {
                    if (m_lhmPKCache.getSize() < 6000) {
                        try {
                            lsDSViewServer = m_lhmPKCache.query(szWhere, oVars);
                            if (lsDSViewServer != null && !lsDSViewServer.isEmpty()) {
                                oidList = new ArrayList<Long>(100);
                                for (DSViewServer item : lsDSViewServer) {
                                    oidList.add(item.getOid());
                                }
                                m_lhmFindCache.put(fk, oidList);
                                Trace.logFine("DSViewServer:count from Cache", " ----Cache Record Size: { " + oidList.size() + " }");
                                return lsDSViewServer.size();
                            }
                        } catch (Exception ex) {
                            Trace.logError("DSViewServer.:count from cache", ex.getMessage(), ex);
                        }
                    }
                } else {
                    oidList = m_lhmFindCache.get(ofk);
                    if (oidList != null && !oidList.isEmpty()) {
                        Trace.logFine("DSViewServer:count from FindKey", " ----Cache Record Size: { " + oidList.size() + " }");
                        // A stored key with an empty oid list counts as a miss, so zero is always
                        // confirmed by the database.
                        return oidList.size();
                    }
                }
            }
        }

        try {
            EntityManager em = tzm.getEntityManager();
            if (szWhere == null || szWhere.trim().length() == 0) {
                // get the data from the database server.
                query = em.createQuery("SELECT COUNT(*) FROM DSViewServer");
            }

            else {
                tp = convert(szWhere, oVars);
                if (tp != null) {
                    szWhere = "" + tp.get(0);
                    oVars = tp.get(1);
                }
                // get the data from the database server.
                query =
                    em.createQuery("SELECT COUNT(*) FROM DSViewServer" + " WHERE " + szWhere);
            }
            bindVars(query, oVars);
            query.setHint("org.hibernate.readonly", true);
            queryResult = query.getResultList();
            if (queryResult != null && !queryResult.isEmpty()) {
                // COUNT(*) yields a Long, so it is parsed through toString; a count above
                // Integer.MAX_VALUE throws NumberFormatException, which is rethrown as an
                // SQLException.
                recordCount = Integer.parseInt(queryResult.get(0).toString());
            }
            return recordCount;
        } catch (Exception ex) {
            if (ex instanceof SQLException || ex instanceof StaleObjectStateException) {
                if (tzm.getRefNO() > 0)
                    tzm.setRollbackOnly();
                throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
            }

            throw new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
        } finally {
            // nothing to do
        }
    }

    /**
     * Gets a count of how many of this globally unique ID exist in the
     * database.
     * 
     * @param tzm
     *        The opened database transaction.
     * @param szGuid
     *        The String to search for.
     */
    public static int countByGuid(TransactionManager tzm, String szGuid)
        throws SQLException {
        return count(tzm, WHERE_GUID,
            new Object[] { szGuid });
    }

    /**
     * Gets a count of how many of this globally unique ID exist in the
     * database.
     * 
     * @param szGuid
     *        The String to search for.
     */
    public static int countByGuid(String szGuid) throws SQLException {
        return count(WHERE_GUID, new Object[] { szGuid });
    }

    /**
     * Deletes the data from the database that matches the record given. This
     * may not work if the oid has changed via an update.
     * 
     * @param lOid
     *        The oid of the record to delete.
     */
    public static int delete(long lOid) throws SQLException {
        try {
            tranz.begin();
            return delete(tranz, lOid);
        } catch (Exception ex) {
            tranz.setRollbackOnly();
            if (ex instanceof SQLException)
                throw (SQLException) ex;
            throw new SQLException("Error delete OID: { " + lOid + " } "
                + ex.getMessage(), ex);
        } finally {
            tranz.end();
        }
    }

    /**
     * Deletes the data from the database that matches the record given. This
     * may not work if the oid has changed via an update.
     * 
     * @param tzm
     *        The opened database transaction.
     * @param lOid
     *        The oid of the record to delete.
     */
    public static int delete(TransactionManager tzm, long lOid)
        throws SQLException {
        DSViewServer dbBean;
        dbBean = find(tzm, lOid);
        if (dbBean != null)
            return dbBean.delete(tzm);
        return 0;
    }

    /**
     * Deletes all the data from the database that matches the provided
     * criteria.
     * 
     * @param szWhere
     *        The criteria used to delete the records.
     * @param oVars
     *        The values to bind to the criteria.
     */
    public static int deleteAll(String szWhere, Object oVars)
        throws SQLException {
        try {
            tranz.begin();
            return deleteAll(tranz, szWhere, oVars);
        } catch (Exception ex) {
            tranz.setRollbackOnly();
            if (ex instanceof SQLException)
                throw (SQLException) ex;
            throw new SQLException("Error deleteAll:: " + ex.getMessage(), ex);
        } finally {
            tranz.end();
        }
    }

    /**
     * Deletes all the data from the database that matches the provided
     * criteria.
     * 
     * @param tzm
     *        The opened database transaction.
     * @param szWhere
     *        The criteria used to delete the records.
     * @param oVars
     *        The values to bind to the criteria.
     */
    public static int deleteAll(TransactionManager tzm, String szWhere,
        Object oVars) throws SQLException {
        DeletionFilter df;

        // Deletion happens inside the filter callback: each row found is deleted and skipped, so
        // findAll returns an empty list and the count comes from the filter.
        df = new DeletionFilter(tzm);
        // retry as long as the query fails with SQL state ZZF19
        while (true)
            try {
                // Outside an open transaction, a query failing with SQL state ZZF19 is retried with
                // no limit and no delay. Rows already deleted are not found again, so df keeps
                // counting across retries.
                findAll(tzm, szWhere, oVars, df);
                break;
            } catch (SQLException sqle) {
                if ("ZZF19".equals(sqle.getSQLState()) && tzm.getRefNO() == 0)
                    continue;
                throw sqle;
            } finally {
                // nothing to do
            }
        return df.getCount();
    }

    /**
     * Deletes all the information from the database.
     * 
     * @param tzm
     *        The opened database transaction.
     */
    public static int deleteAll(TransactionManager tzm) throws SQLException {
        return deleteAll(tzm, null, null);
    }

    /**
     * Deletes all the information from the database.
     * 
     */
    public static int deleteAll() throws SQLException {
        return deleteAll(null, null);
    }

    /**
     * Deletes all the Globally Unique ID's that matches the GUID given.
     * 
     * @param tzm
     *        The opened database transaction.
     * @param szGuid
     *        The String to search for.
     */
    public static int deleteAllByGuid(TransactionManager tzm, String szGuid)
        throws SQLException {
        return deleteAll(tzm, WHERE_GUID,
            new Object[] { szGuid });
    }

    /**
     * Deletes all the Globally Unique ID's that matches the GUID given.
     * 
     * @param szGuid
     *        The String to search for.
     */
    public static int deleteAllByGuid(String szGuid) throws SQLException {
        return deleteAll(WHERE_GUID, new Object[] { szGuid });
    }

    /**
     * This is used for cache synchronization. It updates the cached copy of
     * the bean for the given event and notifies the model listeners.
     * 
     * @param szEvent
     *        The type of event that occurred to force the invalidation request.
     * @param modelBean
     *        The record that was changed.
     */
    public static void invalidate(CRUDEventType szEvent, DbBean modelBean) {
        Long l;
        long bdOid;
        DSViewServer cachedBean;

        DSViewServer mDSViewServerbean = (DSViewServer) modelBean;

        // re-init transaction after populateBean
        if (mDSViewServerbean.transaction == null)
            mDSViewServerbean.transaction =
                GlobalInjectService.getService(TransactionManager.class);

        // The cache is updated only while Initialized or during PerformReload. In every other
        // state only the listeners are told, so the cache can fall behind until the next reload.
        switch (dbEvent) {
            case PerformReload:
            case Initialized:
                // This null check comes after the bean has already been used above, so a null
                // modelBean throws a NullPointerException before reaching here.
                if (mDSViewServerbean != null) {
                    long lOid = mDSViewServerbean.getOid();
                    if (lOid != OID_NULL) {
                        switch (szEvent) {
                            case INSERT:
                                m_lhmPKCache.put(lOid, mDSViewServerbean);
                                m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                                break;
                            case UPDATE:
                                // UPDATE removes and then re-puts the entry, replacing the entry,
                                // not just its value, in the linked cache.
                                m_lhmPKCache.remove(lOid);
                                m_lhmPKCache.put(lOid, mDSViewServerbean);
                                m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                                break;
                            // For DELETE, find keys are told about the change while the bean is
                            // still in the PK cache, and only then is the bean removed.
                            case DELETE:
                                m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                                m_lhmPKCache.remove(lOid);
                                break;
                        }
                    }
                }
                break;
        }

        bdOid = 0;
        bdOid = mDSViewServerbean.getOid();

        l = new Long(bdOid);
        Trace.logFine("DSViewServer:invalidate","Model Events {" + szEvent.name()
                                + "} , OID {" + l + "}, Cache Size {" + m_lhmPKCache.getSize() + "}");
        
        cachedBean = null;

        // Listeners are notified for every event, even when the cache was not updated.
        ModelEventPropogater.propogate(m_alListeners,
            DSViewServer.class, bdOid, szEvent.name());
    }

    /**
     * This is used for cache synchronization. Instead of having a new version
     * of the data pushed to the client, this invalidates the cached version of
     * the data. This means that the next time this is used it gets the latest
     * copy of the data from the database. This allows the data to be coherent
     * across multiple caches.
     * 
     * @param lOid
     *        The oid of the record that has to be invalidated.
     */
    public static void invalidateCachedRFKCertificate(long lOid) {
        Long l;
        l = new Long(lOid);
        AbstractDSViewServer tb;
        tb = null;

        // it will first try to get it from memory.
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized) {
                if (!m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                    tb = (AbstractDSViewServer) m_lhmPKCache.get(l);
                }
            }
        }

        // if the value can be found in the primary cache, invalidate
        // its references.
        if (tb != null)
            tb.m_bRFKCacheCertificate = false;
    }

    /**
     * This is used for cache synchronization. Instead of having a new version
     * of the data pushed to the client, this invalidates the cached version of
     * the data. This means that the next time this is used it gets the latest
     * copy of the data from the database. This allows the data to be coherent
     * across multiple caches.
     * 
     * @param lOid
     *        The oid of the record that has to be invalidated.
     */
    public static void invalidateCachedRFKUnits(long lOid) {
        Long l;
        l = new Long(lOid);
        AbstractDSViewServer tb;
        tb = null;

        // it will first try to get it from memory.
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized) {
                if (!m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                    tb = (AbstractDSViewServer) m_lhmPKCache.get(l);
                }
            }
        }

        // if the value can be found in the primary cache, invalidate
        // its references.
        if (tb != null)
            tb.m_lRFKCacheUnits[0] = null;
    }

    /**
     * This is used for cache synchronization. Instead of having a new version
     * of the data pushed to the client, this invalidates the cached version of
     * the data. This means that the next time this is used it gets the latest
     * copy of the data from the database. This allows the data to be coherent
     * across multiple caches.
     * 
     * @param lOid
     *        The oid of the record that has to be invalidated.
     */
    public static void invalidateCachedRFKFiles(long lOid) {
        Long l;
        l = new Long(lOid);
        AbstractDSViewServer tb;
        tb = null;

        // it will first try to get it from memory.
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized) {
                if (!m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                    tb = (AbstractDSViewServer) m_lhmPKCache.get(l);
                }
            }
        }

        // if the value can be found in the primary cache, invalidate
        // its references.
        if (tb != null)
            tb.m_lRFKCacheFiles[0] = null;
    }

    /**
     * This is used for cache synchronization. Instead of having a new version
     * of the data pushed to the client, this invalidates the cached version of
     * the data. This means that the next time this is used it gets the latest
     * copy of the data from the database. This allows the data to be coherent
     * across multiple caches.
     * 
     * @param lOid
     *        The oid of the record that has to be invalidated.
     */
    public static void invalidateCachedRFKAuditLog(long lOid) {
        Long l;
        l = new Long(lOid);
        AbstractDSViewServer tb;
        tb = null;

        // it will first try to get it from memory.
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized) {
                if (!m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                    tb = (AbstractDSViewServer) m_lhmPKCache.get(l);
                }
            }
        }

        // if the value can be found in the primary cache, invalidate
        // its references.
        if (tb != null)
            tb.m_lRFKCacheAuditLog[0] = null;
    }

    /**
     * This is used for cache synchronization. Instead of having a new version
     * of the data pushed to the client, this invalidates the cached version of
     * the data. This means that the next time this is used it gets the latest
     * copy of the data from the database. This allows the data to be coherent
     * across multiple caches.
     * 
     * @param lOid
     *        The oid of the record that has to be invalidated.
     */
    public static void invalidateCachedRFKMySettings(long lOid) {
        Long l;
        l = new Long(lOid);
        AbstractDSViewServer tb;
        tb = null;

        // it will first try to get it from memory.
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized) {
                if (!m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                    tb = (AbstractDSViewServer) m_lhmPKCache.get(l);
                }
            }
        }

        // if the value can be found in the primary cache, invalidate
        // its references.
        if (tb != null)
            tb.m_lRFKCacheMySettings[0] = null;
    }

    /**
     * This is used for cache synchronization. Instead of having a new version
     * of the data pushed to the client, this invalidates the cached version of
     * the data. This means that the next time this is used it gets the latest
     * copy of the data from the database. This allows the data to be coherent
     * across multiple caches.
     * 
     * @param lOid
     *        The oid of the record that has to be invalidated.
     */
    public static void invalidateCachedRFKSettings(long lOid) {
        Long l;
        l = new Long(lOid);
        AbstractDSViewServer tb;
        tb = null;

        // it will first try to get it from memory.
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized) {
                if (!m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                    tb = (AbstractDSViewServer) m_lhmPKCache.get(l);
                }
            }
        }

        // if the value can be found in the primary cache, invalidate
        // its references.
        if (tb != null)
            tb.m_lRFKCacheSettings[0] = null;
    }

    /**
     * This is used for cache synchronization. Instead of having a new version
     * of the data pushed to the client, this invalidates the cached version of
     * the data. This means that the next time this is used it gets the latest
     * copy of the data from the database. This allows the data to be coherent
     * across multiple caches.
     * 
     * @param lOid
     *        The oid of the record that has to be invalidated.
     */
    public static void invalidateCachedRFKMyOwner(long lOid) {
        Long l;
        l = new Long(lOid);
        AbstractDSViewServer tb;
        tb = null;

        // it will first try to get it from memory.
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized) {
                if (!m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                    tb = (AbstractDSViewServer) m_lhmPKCache.get(l);
                }
            }
        }

        // if the value can be found in the primary cache, invalidate
        // its references.
        if (tb != null)
            tb.m_lRFKCacheMyOwner[0] = null;
    }

    /**
     * This is used for cache synchronization. Instead of having a new version
     * of the data pushed to the client, this invalidates the cached version of
     * the data. This means that the next time this is used it gets the latest
     * copy of the data from the database. This allows the data to be coherent
     * across multiple caches.
     * 
     * @param lOid
     *        The oid of the record that has to be invalidated.
     */
    public static void invalidateCachedRFKPropertyTable(long lOid) {
        Long l;
        l = new Long(lOid);
        AbstractDSViewServer tb;
        tb = null;

        // it will first try to get it from memory.
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized) {
                if (!m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                    tb = (AbstractDSViewServer) m_lhmPKCache.get(l);
                }
            }
        }

        // if the value can be found in the primary cache, invalidate
        // its references.
        if (tb != null)
            tb.m_lRFKCachePropertyTable[0] = null;
    }

    /**
     * This is used for cache synchronization. Instead of having a new version
     * of the data pushed to the client, this invalidates the cached version of
     * the data. This means that the next time this is used it gets the latest
     * copy of the data from the database. This allows the data to be coherent
     * across multiple caches.
     * 
     * @param lOid
     *        The oid of the record that has to be invalidated.
     */
    public static void invalidateCachedRFKSyslogFiles(long lOid) {
        Long l;
        l = new Long(lOid);
        AbstractDSViewServer tb;
        tb = null;

        // it will first try to get it from memory.
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized) {
                if (!m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                    tb = (AbstractDSViewServer) m_lhmPKCache.get(l);
                }
            }
        }

        // if the value can be found in the primary cache, invalidate
        // its references.
        if (tb != null)
            tb.m_lRFKCacheSyslogFiles[0] = null;
    }

    /**
     * This is used for cache synchronization. Instead of having a new version
     * of the data pushed to the client, this invalidates the cached version of
     * the data. This means that the next time this is used it gets the latest
     * copy of the data from the database. This allows the data to be coherent
     * across multiple caches.
     * 
     * @param lOid
     *        The oid of the record that has to be invalidated.
     */
    public static void invalidateCachedRFKNmmDSViewServerMapping(long lOid) {
        Long l;
        l = new Long(lOid);
        AbstractDSViewServer tb;
        tb = null;

        // it will first try to get it from memory.
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized) {
                if (!m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
                    tb = (AbstractDSViewServer) m_lhmPKCache.get(l);
                }
            }
        }

        // if the value can be found in the primary cache, invalidate
        // its references.
        if (tb != null)
            tb.m_lRFKCacheNmmDSViewServerMapping[0] = null;
    }

    /**
     * This is used to bind the arguments into the query variables.
     * 
     * @param qy
     *        The query that is used to select the records.
     * @param oVars
     *        The variables to bind.
     */
    private static void bindVars(Query qy, Object oVars) throws SQLException {
        // Binds oVars to positional parameters 1..n. A single non-array value is treated as a
        // one-element array, and a null oVars binds nothing.
        Object aoVars[];
        Object object;
        if (oVars == null)
            return;

        if (oVars instanceof Object[])
            aoVars = (Object[]) oVars;
        else
            aoVars = new Object[] { oVars };

        for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
            object = aoVars[nIdx];
            if (object == null) {
                // set the value
                qy.setParameter(nIdx + 1, java.sql.Types.VARCHAR);
                continue;
            }
            if (object instanceof Long) {
                // set the value
                qy.setParameter(nIdx + 1, ((Long) object).longValue());
                continue;
            }
            if (object instanceof Integer) {
                // set the value
                qy.setParameter(nIdx + 1, ((Integer) object).intValue());
                continue;
            }
            if (object instanceof Float) {
                // set the value
                qy.setParameter(nIdx + 1, ((Float) object).floatValue());
                continue;
            }
            if (object instanceof Double) {
                // set the value
                qy.setParameter(nIdx + 1, ((Double) object).doubleValue());
                continue;
            }
            if (object instanceof Byte) {
                // set the value
                qy.setParameter(nIdx + 1, ((Byte) object).byteValue());
                continue;
            }
            if (object instanceof Short) {
                // set the value
                qy.setParameter(nIdx + 1, ((Short) object).shortValue());
                continue;
            }
            if (object instanceof Boolean) {
                // set the value
                qy.setParameter(nIdx + 1,
                    ((Boolean) object).booleanValue() ? BYTE_TRUE
                        : BYTE_FALSE);
                continue;
            }
            if (object instanceof BigDecimal) {
                // set the value
                qy.setParameter(nIdx + 1, (BigDecimal) object);
                continue;
            }
            if (object instanceof byte[]) {
                // set the value
                qy.setParameter(nIdx + 1, (byte[]) object);
                continue;
            }
            // Dates are bound as epoch milliseconds, matching the long timestamp column.
            if (object instanceof Date) {
                // set the value
                qy.setParameter(nIdx + 1, ((Date) object).getTime());
                continue;
            }
            // A bean bound as a value is compared by its oid.
            if (object instanceof DbBean) {
                // set the value
                qy.setParameter(nIdx + 1, ((DbBean) object).getOid());
                continue;
            }

            // set the value
            qy.setParameter(nIdx + 1, object.toString());
        }
    }

    /**
     * This rewrites the criteria with numbered parameters, turning criteria
     * bound to null into "is null" checks.
     * 
     * @param sWhere
     *        The criteria used to find the records.
     * @param oVars
     *        The variables to bind.
     * @return a map with the new criteria at key 0 and the remaining
     *         variables at key 1, or null if there are no variables.
     */
    private static Map convert(String sWhere, Object oVars) {

        Object aoVars[];
        Object object;
        if (oVars == null)
            return null;

        // Each "?" becomes "?/" so the string can be split on "/" into one chunk per placeholder.
        // This breaks if the criteria text itself holds a "/" character.
        sWhere = sWhere.replace("?", "?/");
        if (oVars instanceof Object[])
            aoVars = (Object[]) oVars;
        else
            aoVars = new Object[] { oVars };

        Map tp = new HashMap();
        int j = 0;
        String strWhere = "";
        String str = "  ";
        String lastStr = "";
        // When there are more chunks than values, the chunk after the last placeholder is the tail
        // of the criteria and is appended unchanged. For "a = ? and b = ? order by c" with two
        // values, the split yields three chunks and lastStr is " order by c".
        if (sWhere.split("/").length != aoVars.length) {
            lastStr = sWhere.split("/")[aoVars.length];
        }
        for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
            object = aoVars[nIdx];
            strWhere = sWhere.split("/")[nIdx];
            // A null value turns "= ?" into "is null" and uses no parameter number, so later
            // parameters are renumbered from 1. For "a = ? and b = ?" with {null, 5}, the result
            // is "a  is null  and b = ?1" bound to {5}.
            if (object == null) {
                str = str + strWhere.replace("= ?", " is null ");
            }
            else {
                // Non-null values become JPA positional parameters "?1", "?2" and so on, numbered
                // only over non-null values. bindVars then binds them from index 1 in the same
                // order.
                str = str + strWhere + (j + 1) + " ";
                tp.put(j++, object);
            }

        }

        aoVars = new Object[tp.size()];
        for (int k = 0; k < tp.size(); k++) {
            aoVars[k] = tp.get(k);

        }
        Map returnObj = new HashMap();

        // The output starts with two spaces of padding from str's initial value; callers put it
        // straight after " WHERE ".
        returnObj.put(0, str + lastStr);
        returnObj.put(1, aoVars);
        return returnObj;

    }

    /**
     * This is used to generate a bean given a jdbc row.
     * 
     * @param objBean
     *        The bean to fill out.
     * @param row
     *        The result set gathered from a SQL statement.
     */
    protected void generateBean(AbstractDSViewServer objBean, Object[] row) throws SQLException {
        // Generate the primary key.
        m_lOid = Long.parseLong(row[1].toString());

        m_szGuid = (null == row[2]) ? null : row[2].toString();

        // generateBean uses the same -1 default as populateBean for a null port or role. Column 0
        // of the row is not read.
        m_nPort = (null == row[3]) ? -1 : Integer.parseInt(row[3].toString());

        m_szBackupAddress = (null == row[4]) ? null : row[4].toString();

        m_szPrimaryAddress = (null == row[5]) ? null : row[5].toString();

        m_nRole = (null == row[6]) ? -1 : Integer.parseInt(row[6].toString());

        m_szName = (null == row[7]) ? null : row[7].toString();

    }

    /**
     * Fills in defaults for fields that came back null from the database: -1 for port and role.
     * The string fields are set to null again, which has no effect. Reflection errors are logged
     * and the bean is still returned.
     */
    protected static DSViewServer populateBean(DSViewServer tb) {
        Field fieldBeanProperty = null;
        if (null == tb) {
            return null;
        }

        try {
            fieldBeanProperty =
                AbstractDSViewServer.class.getDeclaredField("m_szGuid");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }

            fieldBeanProperty =
                AbstractDSViewServer.class.getDeclaredField("m_nPort");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Integer i = -1;
                fieldBeanProperty.set(tb, i);
            }

            fieldBeanProperty =
                AbstractDSViewServer.class.getDeclaredField("m_szBackupAddress");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }

            fieldBeanProperty =
                AbstractDSViewServer.class.getDeclaredField("m_szPrimaryAddress");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }

            fieldBeanProperty =
                AbstractDSViewServer.class.getDeclaredField("m_nRole");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Integer i = -1;
                fieldBeanProperty.set(tb, i);
            }

            fieldBeanProperty =
                AbstractDSViewServer.class.getDeclaredField("m_szName");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }

        } catch (NoSuchFieldException nsfe) {
            Trace.logError("DSViewServer.populateBean",
                "Field name invalid, " + nsfe.getMessage(), nsfe);
        } catch (IllegalAccessException iae) {
            Trace.logError("DSViewServer.populateBean",
                "Access issue, " + iae.getMessage(), iae);
        }

        return tb;
    }

    /**
     * This clones the bean. This is used to make a separate copy of the data
     * without having to re-query the database. The data is copied by
     * reference.
     */
    @Override
    public DSViewServer trueCopy() {
        try {
            // The copy is shallow: the RFK cache arrays are shared with the source. Invalidating
            // one instance's cached relation therefore clears it for every copy made from that
            // instance.
            AbstractDSViewServer dbBean = (AbstractDSViewServer) clone();
            return (DSViewServer) dbBean;
        } catch (CloneNotSupportedException cnse) {
            return null;
        }
    }

    /**
     * This adds the listener to the list of listeners that will be notified
     * when the data changes.
     * 
     * @param ml
     *        The listener to notify when a save or delete occurs.
     */
    public static void addModelListener(ModelListener ml) {
        synchronized (m_alListeners) {
            if ((ml != null) && !m_alListeners.contains(ml))
                m_alListeners.add(ml);
        }
    }

    /**
     * This removes the listener from the list of listeners that will be
     * notified when the data changes.
     * 
     * @param ml
     *        The listener to remove.
     */
    public static void removeModelListener(ModelListener ml) {
        synchronized (m_alListeners) {
            m_alListeners.remove(ml);
        }
    }

    @Override
    public String toString() {
        return "DSViewServer[" + m_lOid + "]";
    }

    @Override
    public int hashCode() {
        // Unsaved beans fall back to identity hashing. A saved bean's hash is the oid cut down to
        // int, so its hash changes when save() assigns the oid, and hash-based collections must
        // not hold it across an insert.
        if (m_lOid == AbstractDSViewServer.OID_NULL)
            return super.hashCode();
        return (int) m_lOid;
    }

    @Override
    public boolean equals(Object object) {
        long lOid;
        if ((object == null) || !(object instanceof AbstractDSViewServer))
            return false;
        lOid = ((AbstractDSViewServer) object).m_lOid;
        // Two different unsaved beans are never equal; a bean is always equal to itself.
        return object == this || (lOid == m_lOid) && (lOid != OID_NULL);
    }

    /**
     * Interface used for filtering records in a findAll. Each record in the
     * database will be parsed against this filter for extra selection criteria.
     */
    public static interface Filter extends BaseFilter {
        int filter(DSViewServer bean) throws SQLException;
    }

    public static abstract class QueryFilter implements Filter {
        private int firstResult;

        private int maxResult;

        /**
         * QueryFilters of the same class and first and max result for the same thread user have the
         * same hash and are equal. Find keys therefore treat only such filters as the same.
         */
        @Override
        public int hashCode() {
            return getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;
        }

        @Override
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

    private static class DeletionFilter implements Filter {
        private TransactionManager m_conn;

        private int m_nCnt;

        private DeletionFilter(TransactionManager conn) {
            m_conn = conn;
        }

        @Override
        public int filter(DSViewServer bean) throws SQLException {
            bean.delete(m_conn);
            m_nCnt++;
            // 2 is FILTER_SKIP_CONTINUE.
            return 2;
        }

        public int getCount() {
            return m_nCnt;
        }
    }

    /**
     * Clears only the PK cache, not the find cache. PerformReload goes through invalidate, so
     * listeners are notified for each row; PerformInitialize fills the cache directly without
     * events. Other event types load rows and discard them.
     */
    public static void loadData(DBEventType event) {
        try {
            m_lhmPKCache.clear();
            int resultSize = 0;
            // findAll serves from the cache only when it is non-empty, and it was just cleared, so
            // this always reads the database.
            List<DSViewServer> listElement = findAll();
            if (listElement != null && !listElement.isEmpty()) {
                resultSize = listElement.size();
                switch (event) {
                    case PerformReload:
                        for (DSViewServer item : listElement) {
                            try {
                                invalidate(CRUDEventType.INSERT, item);
                            }
                            catch (Exception ex) {
                                Trace.logError("DSViewServer.loadData", "Invalidate Element", ex);
                            }
                        }
                        break;
                    case PerformInitialize:
                        m_lhmPKCache.putValues(listElement);
                        break;
                }
            }
            Trace.logInfo("DSViewServer.loadData", "Records in DB { " + resultSize + " }, Records in cache { " + m_lhmPKCache.getSize() + " }");
        } catch (SQLException e) {
            Trace.logError("DSViewServer", "Can not load data! " + e);
        }
    }

    public static void cleanUpCache() {
        m_lhmPKCache.clear();
        m_lhmFindCache.clear();
    }

    @Override
    public Class<? extends DbBean> getDomainClass() {
        return AbstractDSViewServer.class;
    }

    @Override
    public TransactionManager getTransaction() {
        // Returns the shared static transaction, not this bean's injected instance.
        return tranz;
    }

    /**
     * Caches are disabled during snapshot or incremental loads and re-enabled afterwards. Other
     * event types change dbEvent only, which still gates cache use elsewhere.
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

    public static boolean isDSViewServerInCache(long lOid) {
        return m_lhmPKCache.get(lOid) != null;
    }

    public static boolean isPKCacheEnabled() {
        return !m_lhmPKCache.isDisabled();
    }
}
