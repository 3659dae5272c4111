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

/*!
* Entity class AuditLogEntry.<br>
* DbBean Base Class. It is just like a baseclass
 * for the AuditLogEntry class, and holds definitions necessary for the class.
*/
@Entity
@EntityListeners(ModelBeanJPAListener.class)
@Table(name="AVOCENTDATABASE.Audit_Log")

@DiscriminatorColumn(name="entitytype", discriminatorType=DiscriminatorType.STRING, length=20)
@DiscriminatorValue(value="AbstractAuditLogEntry")
public abstract class AbstractAuditLogEntry
    extends BaseModelBean{

    static{
        // Runs once when the class is initialized, so the model event manager has this entity type
        // registered before any static finder or saver of the class can run.
        ModelEventManager.getInstance().addModelListener(AbstractAuditLogEntry.class);
    }

    /**
     * Shared transaction manager used by every static overload that takes no TransactionManager
     * argument, and returned by getTransaction. Being static, one instance is reached by all beans
     * and all threads that use those overloads.
     */
    @Inject protected static TransactionManager tranz;

    @Inject @Transient protected TransactionManager transaction;



    /*!
    	OID_NULL is the value for an OID when a database record does not exist.
    */
    public static final long OID_NULL = -1;


    /*!
    	Value for a <tt>true</tt> valued boolean field.
    */
    private static final byte BYTE_TRUE = 0;

    /*!
    	Value for a <tt>false</tt> valued boolean field.
    */
    private static final byte BYTE_FALSE = -1;


    /**
     * Listeners registered through addModelListener. Add and remove synchronize on this list
     * itself, and invalidate hands it to ModelEventPropogater after each cache update;
     * addModelListener keeps each listener in it at most once.
     */
    private static final java.util.ArrayList m_alListeners = new java.util.ArrayList();

    /*
    	This flag determines whether beans instance should be pooled, to
    	maximize memory efficiency. It is determined by whether or not the
    	AuditLogEntry class declares extra instance members.
    */
    private static final boolean POOL_BEANS;
    /**
     * Sets POOL_BEANS at class initialization by reflection over the fields declared directly on
     * AuditLogEntry, inherited ones excluded. For example, if AuditLogEntry declares one instance
     * field and two static ones, the loop clears bPool and POOL_BEANS ends false; with only static
     * fields it stays true.
     */
    static
    {
    	boolean bPool = true;
    	Field[] f = AuditLogEntry.class.getDeclaredFields();
    	for( int x = 0; x < f.length; x++){
    		if( !Modifier.isStatic(f[x].getModifiers()))
    			bPool = false;
    	}
    	POOL_BEANS = bPool;
    }




	/*!
	* specifies the maximum length of the Enterprise SQL field.
	*/
    public static final int MAX_LENGTH_ENTERPRISE = 1024;

	/*!
	* specifies the maximum length of the UserName SQL field.
	*/
    public static final int MAX_LENGTH_USERNAME = 64;

	/*!
	* specifies the maximum length of the UnitName SQL field.
	*/
    public static final int MAX_LENGTH_UNITNAME = 64;

	/*!
	* specifies the maximum length of the Params SQL field.
	*/
    public static final int MAX_LENGTH_PARAMS = 16384;

	/*!
	* specifies the maximum length of the EventHistory SQL field.
	*/
    public static final int MAX_LENGTH_EVENTHISTORY = 1024;






    /*
    	List of Member Fields
    */
        public static final String SQL_LASTMODIFIED = "m_lLastModified";
        /**
         * Each SQL_ value names the Java field that HQL refers to (m_lDSViewServerId and so on),
         * except SQL_OID, which holds the column name; the queries built in this class use
         * property names such as m_lOid rather than column names like oid.
         */
        public static final String SQL_OID = "oid";
        public static final String SQL_DSVIEWSERVERID = "m_lDSViewServerId";
        public static final String SQL_DOMAINID = "m_lDomainId";
        public static final String SQL_TYPE = "m_nType";
        public static final String SQL_SEVERITY = "m_nSeverity";
        public static final String SQL_CATEGORY = "m_nCategory";
        public static final String SQL_EVENTID = "m_nEventId";
        public static final String SQL_TRAPTYPE = "m_nTrapType";
        public static final String SQL_SPECIFICTRAPCODE = "m_nSpecificTrapCode";
        public static final String SQL_ENTERPRISE = "m_szEnterprise";
        public static final String SQL_USERID = "m_lUserId";
        public static final String SQL_USERNAME = "m_szUserName";
        public static final String SQL_UNITID = "m_lUnitId";
        public static final String SQL_UNITNAME = "m_szUnitName";
        public static final String SQL_PARAMS = "m_abyParams";
        public static final String SQL_VARIANTID = "m_nVariantId";
        public static final String SQL_EVENTSTATE = "m_nEventState";
        public static final String SQL_EVENTDATE = "m_lEventDate";
        public static final String SQL_EVENTHISTORY = "m_szEventHistory";


	/*
		List of the most commonly used ORDER BY WHERE Clauses
	*/
		public static final String WHERE_LASTMODIFIED_AFTER = "m_lLastModified > ?";
		/**
		 * Each WHERE_ fragment names one entity property and carries exactly one '?', so fragments
		 * can be joined with " AND " as the ByCategoryAndDomain helpers do. convert numbers the
		 * markers left to right, so the value array must list one value per '?' in the same order.
		 */
		public static final String WHERE_LASTMODIFIED_BEFORE = "m_lLastModified < ?";
		public static final String WHERE_LASTMODIFIED = "m_lLastModified = ?";
		public static final String WHERE_OID = "m_lOid = ?";
		public static final String WHERE_DSVIEW_SERVER_ID = "m_lDSViewServerId = ?";
		public static final String WHERE_DOMAIN_ID = "m_lDomainId = ?";
		public static final String WHERE_TYPE_LESS_THAN = "m_nType < ?";
		public static final String WHERE_TYPE_GREATER_THAN = "m_nType > ?";
		public static final String WHERE_TYPE = "m_nType = ?";
		public static final String WHERE_SEVERITY_LESS_THAN = "m_nSeverity < ?";
		public static final String WHERE_SEVERITY_GREATER_THAN = "m_nSeverity > ?";
		public static final String WHERE_SEVERITY = "m_nSeverity = ?";
		public static final String WHERE_CATEGORY_LESS_THAN = "m_nCategory < ?";
		public static final String WHERE_CATEGORY_GREATER_THAN = "m_nCategory > ?";
		public static final String WHERE_CATEGORY = "m_nCategory = ?";
		public static final String WHERE_EVENT_ID_LESS_THAN = "m_nEventId < ?";
		public static final String WHERE_EVENTID_GREATER_THAN = "m_nEventId > ?";
		public static final String WHERE_EVENTID = "m_nEventId = ?";
		public static final String WHERE_TRAP_TYPE_LESS_THAN = "m_nTrapType < ?";
		public static final String WHERE_TRAPTYPE_GREATER_THAN = "m_nTrapType > ?";
		public static final String WHERE_TRAPTYPE = "m_nTrapType = ?";
		public static final String WHERE_SPECIFIC_TRAP_CODE_LESS_THAN = "m_nSpecificTrapCode < ?";
		public static final String WHERE_SPECIFICTRAPCODE_GREATER_THAN = "m_nSpecificTrapCode > ?";
		public static final String WHERE_SPECIFICTRAPCODE = "m_nSpecificTrapCode = ?";
		public static final String WHERE_ENTERPRISE_BEFORE = "m_szEnterprise < ?";
		public static final String WHERE_ENTERPRISE_AFTER = "m_szEnterprise > ?";
		public static final String WHERE_ENTERPRISE_CASEINSENSITIVE = "m_szEnterprise = ?";
		public static final String WHERE_ENTERPRISE = "m_szEnterprise = ?";
		public static final String WHERE_USER_ID = "m_lUserId = ?";
		public static final String WHERE_USER_NAME_BEFORE = "m_szUserName < ?";
		public static final String WHERE_USERNAME_AFTER = "m_szUserName > ?";
		public static final String WHERE_USERNAME_CASEINSENSITIVE = "m_szUserName = ?";
		public static final String WHERE_USERNAME = "m_szUserName = ?";
		public static final String WHERE_UNIT_ID = "m_lUnitId = ?";
		public static final String WHERE_UNIT_NAME_BEFORE = "m_szUnitName < ?";
		public static final String WHERE_UNITNAME_AFTER = "m_szUnitName > ?";
		public static final String WHERE_UNITNAME_CASEINSENSITIVE = "m_szUnitName = ?";
		public static final String WHERE_UNITNAME = "m_szUnitName = ?";
		/**
		 * Compares the whole params byte array; bindVars passes a byte[] value to the query
		 * unchanged.
		 */
		public static final String WHERE_PARAMS = "m_abyParams = ?";
		public static final String WHERE_VARIANT_ID_LESS_THAN = "m_nVariantId < ?";
		public static final String WHERE_VARIANTID_GREATER_THAN = "m_nVariantId > ?";
		public static final String WHERE_VARIANTID = "m_nVariantId = ?";
		public static final String WHERE_EVENT_STATE_LESS_THAN = "m_nEventState < ?";
		public static final String WHERE_EVENTSTATE_GREATER_THAN = "m_nEventState > ?";
		public static final String WHERE_EVENTSTATE = "m_nEventState = ?";
		/**
		 * Event-date fragments compare the stored long. A java.util.Date given as the value is
		 * turned into epoch milliseconds by bindVars, e.g. a Date 1000 ms after the epoch binds as
		 * 1000L.
		 */
		public static final String WHERE_EVENT_DATE_BEFORE = "m_lEventDate < ?";
		public static final String WHERE_EVENTDATE_AFTER = "m_lEventDate > ?";
		public static final String WHERE_EVENTDATE = "m_lEventDate = ?";
		public static final String WHERE_EVENT_HISTORY_BEFORE = "m_szEventHistory < ?";
		public static final String WHERE_EVENTHISTORY_AFTER = "m_szEventHistory > ?";
		public static final String WHERE_EVENTHISTORY_CASEINSENSITIVE = "m_szEventHistory = ?";
		public static final String WHERE_EVENTHISTORY = "m_szEventHistory = ?";


	/*
		Persistent Fields
	*/
    @Id
    @GeneratedValue(generator="dsviewSequenceGenerator")
    @GenericGenerator(name="dsviewSequenceGenerator", strategy="com.valtarex.dsview.common.DSViewSequenceGenerator", parameters={@Parameter(name="sequence", value="AVOCENTDATABASE.oid_seq"),
            @Parameter(name="unsaved-value", value="-1")})
    @Column(name="oid")
    protected long m_lOid = OID_NULL;
    /**
     * The oid and this timestamp are the only primitive persistent fields. The oid starts at
     * OID_NULL, the same -1 the sequence generator is given as its unsaved value, and save(tzm)
     * uses it to choose between persist and merge; m_lLastModified starts at the bean's creation
     * time and is reset by save(tzm) on each update.
     */
    @Column(name="timestamp")
    protected long m_lLastModified = System.currentTimeMillis();
    /**
     * Foreign keys and codes use wrapper types so JPA can load SQL NULL into them. They start at
     * sentinels (OID_NULL or -1), and populateBean restores the sentinel when a loaded row held
     * NULL, because the getters unbox them into primitives and a null would throw
     * NullPointerException.
     */
    @Column(name="DSView_server_id")
    protected Long m_lDSViewServerId = OID_NULL;
    @Column(name="domain_id")
    protected Long m_lDomainId = OID_NULL;
    @Column(name="type")
    protected Integer m_nType = -1;
    @Column(name="severity")
    protected Integer m_nSeverity = -1;
    @Column(name="category")
    protected Integer m_nCategory = -1;
    @Column(name="event_id")
    protected Integer m_nEventId = -1;
    @Column(name="trap_type")
    protected Integer m_nTrapType = -1;
    @Column(name="specific_trap_code")
    protected Integer m_nSpecificTrapCode = -1;
    @Column(name="enterprise")
    protected String m_szEnterprise = null;
    @Column(name="user_id")
    protected Long m_lUserId = OID_NULL;
    @Column(name="user_name")
    protected String m_szUserName = null;
    @Column(name="unit_id")
    protected Long m_lUnitId = OID_NULL;
    @Column(name="unit_name")
    protected String m_szUnitName = null;
    /**
     * Raw bytes capped at MAX_LENGTH_PARAMS by setParams and save(tzm). trueCopy clones this
     * array, so a copy does not share it, and populateBean leaves a null value as null.
     */
    @Column(name="params")
    protected byte[] m_abyParams = null;
    @Column(name="variant_id")
    protected Integer m_nVariantId = -1;
    @Column(name="event_state")
    protected Integer m_nEventState = -1;
    /**
     * Epoch milliseconds, with Long.MIN_VALUE standing for no date: getEventDate turns it back
     * into null, and setEventDate(null) stores it.
     */
    @Column(name="event_date")
    protected Long m_lEventDate = Long.MIN_VALUE;
    @Column(name="event_history")
    protected String m_szEventHistory = null;

	/*!Include Bean in the Results, and then continue processing further results.*/
	public static final int FILTER_KEEP_CONTINUE	= 0;
	/*!Include Bean in the Results, and then stop processing further results.*/
	public static final int FILTER_KEEP_STOP	= 1;
	/*!Exclude Bean from the Results, and then continue processing further results.*/
	public static final int FILTER_SKIP_CONTINUE	= 2;
	/*!Exclude Bean from the Results, and then stop processing further results.*/
	public static final int FILTER_SKIP_STOP	= 3;



    public long getOid(){
        return m_lOid;
    }//getOid


    /**
     * Giving a value other than OID_NULL makes save(tzm) take the merge path, and makes equals and
     * hashCode work from the new oid.
     */
    public void setOid( long lOid ){
    	 m_lOid = lOid;
    }

    /**
     * Builds a new Date from the stored milliseconds on each call, so changing the returned Date
     * does not alter the bean.
     */
    public java.util.Date getLastModified(){
        return new java.util.Date( m_lLastModified);
    }//getLastModified



    /**
     * Returns OID_NULL (-1) when no server is linked; the unboxing here relies on the field being
     * non-null, which the initializer and populateBean provide.
     */
    public long getDSViewServerId(){
        return m_lDSViewServerId;
    }//getDSViewServerId


    public void setDSViewServerId( long lDSViewServerId ){
    	 m_lDSViewServerId = lDSViewServerId;
    }

    public long getDomainId(){
        return m_lDomainId;
    }//getDomainId


    public void setDomainId( long lDomainId ){
    	 m_lDomainId = lDomainId;
    }

    public int getType(){
        return m_nType;
    }//getType


    public void setType( int nType ){
    	 m_nType = nType;
    }

    public int getSeverity(){
        return m_nSeverity;
    }//getSeverity


    public void setSeverity( int nSeverity ){
    	 m_nSeverity = nSeverity;
    }

    public int getCategory(){
        return m_nCategory;
    }//getCategory


    public void setCategory( int nCategory ){
    	 m_nCategory = nCategory;
    }

    public int getEventId(){
        return m_nEventId;
    }//getEventId


    public void setEventId( int nEventId ){
    	 m_nEventId = nEventId;
    }

    public int getTrapType(){
        return m_nTrapType;
    }//getTrapType


    public void setTrapType( int nTrapType ){
    	 m_nTrapType = nTrapType;
    }

    public int getSpecificTrapCode(){
        return m_nSpecificTrapCode;
    }//getSpecificTrapCode


    public void setSpecificTrapCode( int nSpecificTrapCode ){
    	 m_nSpecificTrapCode = nSpecificTrapCode;
    }

    /**
    * Gets Enterprise
    * @return String
    */
    public String getEnterprise(){
        return m_szEnterprise;
    }//getEnterprise



    /**
    * Sets Enterprise
    * @return void
    */
    public void setEnterprise( String szEnterprise ){
    	 // Null is allowed and clears the value. The length counts UTF-16 chars, so 1024 chars
    	 // pass and 1025 throw before the field changes.
    	 if( szEnterprise != null && szEnterprise.length() > MAX_LENGTH_ENTERPRISE ){
          throw new IllegalArgumentException("Enterprise too long. May only be " +
          		MAX_LENGTH_ENTERPRISE + " characters long.");
        }
    	 m_szEnterprise = szEnterprise;
    }

    public long getUserId(){
        return m_lUserId;
    }//getUserId


    public void setUserId( long lUserId ){
    	 m_lUserId = lUserId;
    }

    /**
    * Gets Username
    * @return String
    */
    public String getUserName(){
        return m_szUserName;
    }//getUserName



    /**
    * Sets Username
    * @return void
    */
    public void setUserName( String szUserName ){
    	 // Same rule as setEnterprise with a limit of 64: a 64-char name is stored, while a
    	 // 65-char one throws IllegalArgumentException and the old name stays.
    	 if( szUserName != null && szUserName.length() > MAX_LENGTH_USERNAME ){
          throw new IllegalArgumentException("UserName too long. May only be " +
          		MAX_LENGTH_USERNAME + " characters long.");
        }
    	 m_szUserName = szUserName;
    }

    public long getUnitId(){
        return m_lUnitId;
    }//getUnitId


    public void setUnitId( long lUnitId ){
    	 m_lUnitId = lUnitId;
    }

    /**
    * Gets Unit name
    * @return String
    */
    public String getUnitName(){
        return m_szUnitName;
    }//getUnitName



    /**
    * Sets Unit name
    * @return void
    */
    public void setUnitName( String szUnitName ){
    	 // Same length rule with a limit of 64 characters; null clears the name.
    	 if( szUnitName != null && szUnitName.length() > MAX_LENGTH_UNITNAME ){
          throw new IllegalArgumentException("UnitName too long. May only be " +
          		MAX_LENGTH_UNITNAME + " characters long.");
        }
    	 m_szUnitName = szUnitName;
    }

    /**
    * Gets Params
    * @return byte[]
    */
    public byte[] getParams(){
        return m_abyParams;
    }//getParams



    /**
    * Sets Params
    * @return void
    */
    public void setParams( byte[] abyParams ){
    	 // The limit counts bytes: an array of 16384 bytes is accepted and one of 16385 throws.
    	 // The array reference itself is stored, so later changes to it by the caller show through
    	 // this bean until trueCopy clones it.
    	 if( abyParams != null && abyParams.length > MAX_LENGTH_PARAMS ){
          throw new IllegalArgumentException("Params too long. May only be " +
          		MAX_LENGTH_PARAMS + " bytes long.");
        }
    	 m_abyParams = abyParams;
    }

    public int getVariantId(){
        return m_nVariantId;
    }//getVariantId


    public void setVariantId( int nVariantId ){
    	 m_nVariantId = nVariantId;
    }

    public int getEventState(){
        return m_nEventState;
    }//getEventState


    public void setEventState( int nEventState ){
    	 m_nEventState = nEventState;
    }

    public java.util.Date getEventDate(){
        // Long.MIN_VALUE is the no-date sentinel, set by the field initializer, by
        // setEventDate(null) and by populateBean, and it is reported as null.
        if( m_lEventDate == Long.MIN_VALUE ) return null;
        return new java.util.Date( m_lEventDate );
    }//getEventDate


    public void setEventDate( java.util.Date dEventDate ){
    	 // A Date is stored as its epoch milliseconds, e.g. new Date(1500) stores 1500; null
    	 // stores the sentinel.
    	 if(dEventDate != null) m_lEventDate = dEventDate.getTime();
    	 else m_lEventDate = Long.MIN_VALUE;
    }

    /**
    * Gets EventHistory
    * @return String
    */
    public String getEventHistory(){
        return m_szEventHistory;
    }//getEventHistory



    /**
    * Sets EventHistory
    * @return void
    */
    public void setEventHistory( String szEventHistory ){
    	 // Same length rule with a limit of 1024 characters.
    	 if( szEventHistory != null && szEventHistory.length() > MAX_LENGTH_EVENTHISTORY ){
          throw new IllegalArgumentException("EventHistory too long. May only be " +
          		MAX_LENGTH_EVENTHISTORY + " characters long.");
        }
    	 m_szEventHistory = szEventHistory;
    }




    /**
     * Looks the parent up by the stored id through the given transaction. When no server is linked
     * the lookup is made for oid -1.
     */
    public DSViewServer getDSViewServer( TransactionManager tzm ) throws SQLException {
        return ( DSViewServer.find(tzm, m_lDSViewServerId) );
    }//getDSViewServer

    /**
     * Same lookup through DSViewServer's own default transaction.
     */
    public DSViewServer getDSViewServer() throws SQLException {
        return ( DSViewServer.find( m_lDSViewServerId) );
    }//getDSViewServer






    /**
     * Stores only the parent's oid. Null clears the link to OID_NULL, and a parent whose oid is
     * still OID_NULL is refused because it has no stored key yet.
     */
    public void setDSViewServer( DSViewServer dbBean ){
        long lOid = dbBean == null ? OID_NULL : dbBean.getOid();
        if( dbBean != null && lOid == OID_NULL ) throw new IllegalArgumentException("DSViewServer must exist in the database to be assigned as a foreign key");
        m_lDSViewServerId = lOid;
    }//setDSViewServer

    public Domain getDomain( TransactionManager tzm ) throws SQLException {
        return ( Domain.find(tzm, m_lDomainId) );
    }//getDomain

    public Domain getDomain() throws SQLException {
        return ( Domain.find( m_lDomainId) );
    }//getDomain






    /**
     * Same rule as setDSViewServer: null unlinks the domain, and an unsaved domain is refused.
     */
    public void setDomain( Domain dbBean ){
        long lOid = dbBean == null ? OID_NULL : dbBean.getOid();
        if( dbBean != null && lOid == OID_NULL ) throw new IllegalArgumentException("Domain must exist in the database to be assigned as a foreign key");
        m_lDomainId = lOid;
    }//setDomain

    public User getUser( TransactionManager tzm ) throws SQLException {
        return ( User.find(tzm, m_lUserId) );
    }//getUser

    public User getUser() throws SQLException {
        return ( User.find( m_lUserId) );
    }//getUser






    /**
     * Same rule for the user link: null stores OID_NULL, and an unsaved user throws
     * IllegalArgumentException.
     */
    public void setUser( User dbBean ){
        long lOid = dbBean == null ? OID_NULL : dbBean.getOid();
        if( dbBean != null && lOid == OID_NULL ) throw new IllegalArgumentException("User must exist in the database to be assigned as a foreign key");
        m_lUserId = lOid;
    }//setUser

    public Unit getUnit( TransactionManager tzm ) throws SQLException {
        return ( Unit.find(tzm, m_lUnitId) );
    }//getUnit

    public Unit getUnit() throws SQLException {
        return ( Unit.find( m_lUnitId) );
    }//getUnit






    /**
     * Same rule for the unit link: null stores OID_NULL, and an unsaved unit throws
     * IllegalArgumentException.
     */
    public void setUnit( Unit dbBean ){
        long lOid = dbBean == null ? OID_NULL : dbBean.getOid();
        if( dbBean != null && lOid == OID_NULL ) throw new IllegalArgumentException("Unit must exist in the database to be assigned as a foreign key");
        m_lUnitId = lOid;
    }//setUnit


	/*!
	* Saves the bean in the database.<br>
	*/
    public void save()
        throws java.sql.SQLException
    {
        // Wraps save(TransactionManager) in the bean's own transaction. Each begin(), here and
        // inside save(tzm), is matched by end() in a finally block, so the pairs unwind on every
        // path. Any failure marks the transaction rollback-only before being rethrown as
        // SQLException.
        try{

            transaction.begin();

        	this.save( transaction);


        }catch( Exception ex ){
        	transaction.setRollbackOnly();
            if( ex instanceof java.sql.SQLException ) throw ( java.sql.SQLException )ex;
            // Non-SQL failures, including the IllegalArgumentException from the length checks in
            // save(tzm), are wrapped so callers of save() deal only with SQLException.
            throw new java.sql.SQLException("Error save: " + ex.getMessage(), ex);
        }finally{
            transaction.end();
        }
    }//save



	/*!
	* Persists the bean in the database.<br>
	* A new bean is persisted; an existing one is merged with the stored record.
	*/
    public void save( TransactionManager tzm )
        throws java.sql.SQLException
    {

    // Check field constraints
        if( m_szEnterprise != null && m_szEnterprise.length() > MAX_LENGTH_ENTERPRISE ){
            throw new IllegalArgumentException("Enterprise too long. May only be " + MAX_LENGTH_ENTERPRISE + " characters long.");
        }
        // These checks repeat the setters' limits because the protected fields can also be
        // assigned directly, by subclasses or by JPA field access. They run before tzm.begin(), so
        // a failure opens no transaction and marks nothing for rollback; save(tzm) itself lets the
        // IllegalArgumentException through unwrapped.
        if( m_szUserName != null && m_szUserName.length() > MAX_LENGTH_USERNAME ){
            throw new IllegalArgumentException("UserName too long. May only be " + MAX_LENGTH_USERNAME + " characters long.");
        }
        if( m_szUnitName != null && m_szUnitName.length() > MAX_LENGTH_UNITNAME ){
            throw new IllegalArgumentException("UnitName too long. May only be " + MAX_LENGTH_UNITNAME + " characters long.");
        }
        if( m_abyParams != null && m_abyParams.length > MAX_LENGTH_PARAMS ){
            throw new IllegalArgumentException("Params too long. May only be " + MAX_LENGTH_PARAMS + " bytes long.");
        }
        if( m_szEventHistory != null && m_szEventHistory.length() > MAX_LENGTH_EVENTHISTORY ){
            throw new IllegalArgumentException("EventHistory too long. May only be " + MAX_LENGTH_EVENTHISTORY + " characters long.");
        }

	    long lOid = m_lOid;
        try{

		    tzm.begin();

		    javax.persistence.EntityManager em = tzm.getEntityManager();
		    // An oid of OID_NULL means the bean was never stored, so persist lets the sequence
		    // generator assign the id. Otherwise the stored row is loaded into the persistence
		    // context first; if no row has that oid, the bean is neither inserted nor merged, and
		    // save returns without error.
		    if( lOid == OID_NULL ){
		    	em.persist( this );
		    	// Tells the wrapper that pending changes must be flushed; the same flag is set
		    	// after merge here and after remove in delete.
		    	tzm.getEntityManagerWrapper().setMustFlush(true);
		    }else{
		    	AuditLogEntry cache = em.find( AuditLogEntry.class, m_lOid );
		    	if( cache != null ) // Update the object
		        {
		            	// refresh rereads the managed instance from the database, so
		            	// getTableVersion reflects the stored row. That version is copied onto
		            	// this detached bean before merge copies this bean's state over the
		            	// managed one.
		            	em.refresh( cache );
		            	setVersion( cache.getTableVersion() );
		            //set modify time to current time
		            m_lLastModified = System.currentTimeMillis();
			            em.merge( this );
			            tzm.getEntityManagerWrapper().setMustFlush(true);
		        }
		    }

        }catch( Exception ex ){
        	// Marks the whole transaction rollback-only, not just this save, since tzm may be
        	// shared with the caller's other work.
        	tzm.setRollbackOnly();
            if( ex instanceof java.sql.SQLException ) throw ( java.sql.SQLException )ex;
            throw new java.sql.SQLException("Error save: " + ex.getMessage(), ex);
        }finally{
            tzm.end();
        }

	    // Now update OID
	    m_lOid = getOid();
    }//save



	/*!
	* Returns a copy of the bean; OID is set to OID_NULL.<br>
	* Like the trueCopy() method, this method duplicates all data
	* in the element, but unlike it, this method also sets the OID to
	* OID_NULL, which will force a completely new record when committed
	* to the database.
	* @return com.valtarex.dsview.server.model.AuditLogEntry
	*/
	public AuditLogEntry copy(){
    	// trueCopy returns null when cloning fails. Otherwise the copy keeps every field except
    	// the oid, so saving it persists a new row instead of merging into this one, and the copy
    	// is not equal to this bean.
    	AbstractAuditLogEntry dbBean = trueCopy();
    	if( dbBean == null ) return null;
    	dbBean.m_lOid = OID_NULL;
    	return (com.valtarex.dsview.server.model.AuditLogEntry)dbBean;
	}//copy



	/*!
	* Refresh the Bean with data from the database.
	* @return com.valtarex.dsview.server.model.AuditLogEntry
	*/
	public AuditLogEntry refresh()
		throws SQLException
	{
		// Returns a newly loaded bean and leaves this instance unchanged, so callers must use the
		// returned value. For an unsaved bean the lookup is made for OID_NULL.
		return AuditLogEntry.find( m_lOid );
	}//refresh


	/*!
	* Refresh the Bean with data from the database.
	* @return com.valtarex.dsview.server.model.AuditLogEntry
	*/
	public AuditLogEntry refresh( TransactionManager tzm )
		throws SQLException
	{
		return AuditLogEntry.find( tzm, m_lOid );
	}//refresh


    public int delete()
        throws java.sql.SQLException
    {
        // Runs delete(TransactionManager) inside the bean's own transaction. The return inside try
        // still runs the finally, so end() pairs with begin() whether the delete returns or
        // throws.
        try{

            transaction.begin();


        return delete( transaction );


        }catch( Exception ex ){
        	transaction.setRollbackOnly();
            if( ex instanceof java.sql.SQLException ) throw ( java.sql.SQLException )ex;
            throw new java.sql.SQLException("Error delete: " + ex.getMessage(), ex);
        }finally{
            transaction.end();
        }
    }//delete


    public int delete( TransactionManager tzm )
        throws java.sql.SQLException
    {
        // Checked before begin(), so deleting an unsaved bean throws IllegalArgumentException with
        // no transaction opened. The no-argument delete() then wraps it as SQLException after
        // marking its own transaction rollback-only.
        if( m_lOid == OID_NULL ) throw new IllegalArgumentException("Bean Does Not Exist In Database!");

        AuditLogEntry entityBean = null;
       try{


        tzm.begin();

	    // Test if entity already exists
	    javax.persistence.EntityManager em = tzm.getEntityManager();
        // A lookup failure is logged and rethrown.
        try {
        	// Loads the managed entity by this bean's oid, because this bean may be a detached
        	// copy, and JPA's remove rejects detached instances.
        	entityBean = em.find( com.valtarex.dsview.server.model.AuditLogEntry.class, m_lOid );
			} catch (Exception e) {
				Trace.logInfo("AuditLogEntry:findEntity", e.getMessage());
				throw e;
			}
        // A missing row counts as zero deletions rather than an error; the finally still ends the
        // transaction.
        if( entityBean == null ){
        	return 0;
        }

		    // merge on an instance that find has just returned gives back that same managed
		    // instance, which is then removed, and its oid is dropped from the PK cache.
		    entityBean = em.merge(entityBean);
		    em.remove(entityBean);

		    // remove from cache
        m_lhmPKCache.remove(entityBean.getOid());

        tzm.getEntityManagerWrapper().setMustFlush(true);
        // Returns 1 as the row count for a single successful removal.
        return 1;

		} catch( Exception ex ) {
			tzm.setRollbackOnly();
			if( ex instanceof java.sql.SQLException ) throw ( java.sql.SQLException )ex;
			throw new java.sql.SQLException("Error delete OID: { " + m_lOid + " } " + ex.getMessage(), ex);
		} finally {
			tzm.end();
		}
    }//delete



    /**
     * Fetches the next id for the audit table from DbUtil through the given transaction,
     * rewrapping any non-SQL failure as SQLException.
     */
    protected long generateOid( TransactionManager tzm ) throws SQLException{
    	try{
			return(
				DbUtil.getNextId( tzm, "avocentdatabase.Audit_Log" ));
    	}catch( Exception ex ){
    		if( ex instanceof SQLException ) throw (SQLException)ex;
    		throw new SQLException("Error generating OID: " + ex.getMessage(), ex);
    	}
    }//generateOid


       /**
        * Uses the shared tranz. The wrapper only turns unexpected runtime failures into
        * SQLException, since the inner find already throws SQLException itself.
        */
       public static AuditLogEntry find( long lOid )
        throws java.sql.SQLException {
            try {
                    return find(tranz, lOid);
            } catch (Exception ex) {
                    if (ex instanceof java.sql.SQLException)
                            throw (java.sql.SQLException) ex;
                    throw new java.sql.SQLException("Error find OID: " + ex.getMessage(), ex);
            }finally {
            }
    }//find

	/*!
	* Returns the bean with the given oid, from the cache or the database.<br>
	*/
	public static AuditLogEntry find(TransactionManager tzm,
			long lOid) throws java.sql.SQLException {

		Long l = new Long(lOid);
        AuditLogEntry tb = null;
		EntityManager em = tzm.getEntityManager();
		try {
			// The PK cache is read only while dbEvent is Initialized, the cache is enabled and it
			// holds at least one bean. During snapshots, or before initialization, every call
			// queries the database.
			if( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0){
				 tb = m_lhmPKCache.get( l );
            }
        	List ls = null;
            if( tb == null ){ //if value not in cache
            	 // On a cache miss the row is read by a read-only HQL query on m_lOid, bound as
            	 // positional parameter 1.
            	 Query query = em.createQuery(" FROM AuditLogEntry WHERE "+ WHERE_OID + " " );
            	 query.setParameter(1, lOid);
            	// set query to read only mode
                 query.setHint("org.hibernate.readonly", true);

            	 ls = query.getResultList();

            	 // A null or empty result returns null. Otherwise the loop leaves tb as the last
            	 // row, and with a unique oid that is the only row.
            	 if( ls == null ) return null;
            	 if( ls.size() <= 0 ) return null;

            	 java.util.Iterator iterator = ls.iterator();

            	 while( iterator.hasNext()){
            		 tb = populateBean(( AuditLogEntry )iterator.next());

                if( tb.transaction == null)
                {
                    // Fills the transaction so the returned copy, which shares this reference, can
                    // call save() and delete() without arguments.
                    tb.transaction = GlobalInjectService.getService(TransactionManager.class);
                }
            	}
        } }catch (Exception ex) {
            if (ex instanceof java.sql.SQLException)
                    throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error findAll: " + ex.getMessage(), ex);
		}finally{
        }

		// The caller receives a copy, so changes to it cannot reach the cached instance; on a
		// cache hit tb is the cached bean itself.
		return tb.trueCopy();
	}//find


	public static java.util.List findAll()
        throws java.sql.SQLException
    {
        try {
                // Reads every row through tranz. With no filter the result is also stored in the
                // find cache when that cache is active.
                return findAll(tranz);
        } catch (Exception ex) {
                if (ex instanceof java.sql.SQLException)
                        throw (java.sql.SQLException) ex;
                throw new java.sql.SQLException(
                                "Error findAll: " + ex.getMessage(), ex);
        }finally {
        }
    }//findAll

	/*!
	* Returns a List of all AuditLogEntry Objects.
	*/
    public static java.util.List findAll( TransactionManager tzm )
        throws java.sql.SQLException
    {
	    return findAll( tzm , null , null );
    }//findAll

    /*!
	* Returns a List of AuditLogEntry Objects that match the where
	* clause. The where clause can contain binded variables and the values for
	* the binded variables can be specified in the second parameter as
	* either a single Object, or an Object array. The Objects must be of
	* the java.lang package wrapper classes in order to replace the bind
	* variables with the proper data.<br>
	*
	* @param String szWhere the WHERE clause (not including the WHERE
	* keyword.<br>
	* @param Object oVars specifies the Object instance(s) to replace
	* the bind variables in szWhere. Objects may contain either a single
	* object (instance of java.lang.Object), or a java.lang.Object[] array.
	*/
    public static java.util.List findAll( String szWhere , Object oVars )
        throws java.sql.SQLException
    {
        try {
	        // Delegates to the filterless core form through tranz; only unexpected runtime
	        // failures are rewrapped here.
	        return findAll( tranz , szWhere , oVars );
        } catch (Exception ex) {
                if (ex instanceof java.sql.SQLException)
                        throw (java.sql.SQLException) ex;
                throw new java.sql.SQLException(
                                "Error findAll( String , Object ): " + ex.getMessage(), ex);
        }finally {
        }
    }//findAll

    /*!
	* Returns a List of AuditLogEntry Objects that match the where
	* clause. The where clause can contain binded variables and the values for
	* the binded variables can be specified in the third parameter as
	* either a single Object, or an Object array. The Objects must be of
	* the java.lang package wrapper classes in order to replace the bind
	* variables with the proper data.<br>
	*
	* @param TransactionManager tzm the previously opened transaction to reuse. This is used instead of creating a new transaction.<br>
	* @param String szWhere the WHERE clause (not including the WHERE
	* keyword.<br>
	* @param Object oVars specifies the Object instance(s) to replace
	* the bind variables in szWhere. Objects may contain either a single
	* object (instance of java.lang.Object), or a java.lang.Object[] array.
	*/
    public static java.util.List findAll( TransactionManager tzm, String szWhere , Object oVars )
        throws java.sql.SQLException
    {
	    // Passes a null filter, so the call may be answered from the caches and may store its oid
	    // list.
	    return findAll(  tzm, szWhere , oVars , null );
    }//findAll

    /*!
	* Returns a List of AuditLogEntry Objects that match the where
	* clause. The where clause can contain binded variables and the values for
	* the binded variables can be specified in the second parameter as
	* either a single Object, or an Object array. The Objects must be of
	* the java.lang package wrapper classes in order to replace the bind
	* variables with the proper data.<br>
	*
	* @param String szWhere the WHERE clause (not including the WHERE
	* keyword.<br>
	* @param Object oVars specifies the Object instance(s) to replace
	* the bind variables in szWhere. Objects may contain either a single
	* object (instance of java.lang.Object), or a java.lang.Object[] array.<br>
	* @param com.valtarex.dsview.server.model.AuditLogEntry.Filter filter specifies the Filter instance, which can be used to filter the results of this query.
	*/
    public static java.util.List findAll( String szWhere , Object oVars , Filter filter )
        throws java.sql.SQLException
    {
        try {
    	    // A filter other than a QueryFilter makes the core method skip both caches and not
    	    // store an oid list.
    	    return findAll( tranz , szWhere , oVars , filter );
        } catch (Exception ex) {
                if (ex instanceof java.sql.SQLException)
                        throw (java.sql.SQLException) ex;
                throw new java.sql.SQLException(
                                "Error findAll( String , Object , Filter ): " + ex.getMessage(), ex);
        }finally {
        }
    }//findAll


	/*!
		Performs a SELECT query with an optional WHERE clause.
		@param szWhere specifies the variables/wildcards. Each bind variable and its value (stored in oVars) must share the same ordinal position. Otherwise the results may be undetermined.
		@param oVars specifies the values to be bound. Use Object[] if there are more than one bind variables.
		@param filter allows for an additional inspection to occur in memory before buffering each object.
	*/
    public static java.util.List findAll( TransactionManager tzm, String szWhere , Object oVars , Filter filter )
        throws java.sql.SQLException
    {
        java.util.ArrayList al = null;
        al = new java.util.ArrayList();
	    Query query = null;
        List<AuditLogEntry> lsAuditLogEntry = null;
	    List<Long> oidList = null;
        Iterator tmpRs = null;

        AuditLogEntry obj = null;
        Iterator rs = null;

        boolean incremantalSelect = false;
        boolean ifQueryFromDB = false;

    	// The key is built from the clause, the values, the filter and the Multiple type; the
    	// single-bean find builds its keys with the Single type instead.
    	FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);

       // Only unfiltered calls and QueryFilter calls may be answered from the caches. Any other
       // filter, such as DeletionFilter, always reads its rows from the database.
       if( filter == null || filter instanceof QueryFilter ){
       try {
	    	if( ( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0 )){
				    // getOriginalKey returns the stored key matching fk, if any. With no stored
				    // key, or one flagged dirty, the matching beans are found by querying the PK
				    // cache in memory, but only while it holds fewer than 200000 beans; above that
				    // the database is used.
				    FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
				    if( ofk == null || ofk.isMultiFindKeyDirty() ){
	                if(m_lhmPKCache.getSize() < 200000) {
				        lsAuditLogEntry = m_lhmPKCache.query(szWhere, oVars); 
                        if(lsAuditLogEntry != null && !lsAuditLogEntry.isEmpty()){
			                Trace.logFine("AuditLogEntry:findAll from Cache"," ----Cache Record Size: { " + lsAuditLogEntry.size() + " }");
                        }
                    } 
                } else {
				    // A stored, clean find key maps to a list of oids. Each oid is resolved through
				    // the PK cache; if any oid has left the PK cache, the partial result is dropped
				    // and the database is queried.
				    oidList = m_lhmFindCache.get(ofk);
                    if( oidList != null && !oidList.isEmpty()){
                        lsAuditLogEntry = new ArrayList<AuditLogEntry>();
                        for( Long item : oidList){
                            AuditLogEntry value = m_lhmPKCache.get(item);
                            if(value!= null) lsAuditLogEntry.add( value );
                            else {
                                lsAuditLogEntry.clear();
                                break;
                            }
                        }
                        Trace.logFine("AuditLogEntry:findAll from FindKey"," ----Cache Record Size: { " + lsAuditLogEntry.size() + " }");
                    }
                }
            }
		    }catch( Exception ex ){
			    // Failures in the cache path are logged, not thrown; if no beans were gathered,
			    // the database query below runs.
			    Trace.logError("AuditLogEntry.find from cache", ex.getMessage(), ex);
            }
        }
    	// A DeletionFilter switches to batched reads: at most 100 rows per query run, repeated
    	// below until a run returns fewer than 100.
    	if( filter instanceof DeletionFilter && AuditLogEntry.class.getName().equals(	"com.valtarex.dsview.server.model.AuditLogEntry")){
    		incremantalSelect = true;
	    }

        try
        { 
            // An empty cache answer counts the same as no answer, so the database is asked before
            // an empty result is returned.
            if( lsAuditLogEntry == null || lsAuditLogEntry.isEmpty()){
                EntityManager em = tzm.getEntityManager();

                if( szWhere == null || szWhere.trim().length() == 0){ //Load all data
                    query = em.createQuery( "FROM AuditLogEntry" );
	        	}else{ //Load data with where clause
                    // convert renumbers the '?' markers and drops null values. For example
                    // "m_nCategory = ? AND m_lDomainId = ?" with {5, null} becomes, up to spacing,
                    // "m_nCategory = ?1 AND m_lDomainId is null" with {5}. With oVars null it
                    // returns null, and the clause is used as given.
                    Map tp = convert(szWhere, oVars);
                    if( tp != null ) {
                        szWhere = tp.get(0)+"";
                        oVars = tp.get(1);
                    }
                    query=em.createQuery( "FROM AuditLogEntry WHERE " + szWhere);
                }
	        	if( query == null ) return null;
	        	bindVars( query , oVars );
                // Caps each run at 100 rows; the loop below decides whether to run the query
                // again.
                if(incremantalSelect) query.setMaxResults(100);

                // set query to read only mode
                query.setHint("org.hibernate.readonly", true);
                // Records that the rows came from the database, so the loop below fixes them with
                // populateBean instead of copying them.
                ifQueryFromDB = true;
                lsAuditLogEntry = query.getResultList();
	        	if( lsAuditLogEntry != null ){
                      Trace.logFine("AuditLogEntry:findAll from db"," ----DB Record Size: { " + lsAuditLogEntry.size() + " }");
                }
            }

            // oidList collects the oid of every kept bean in result order, and becomes the
            // find-cache entry for fk after the scan.
            oidList = new ArrayList<Long>();
// With incremantalSelect the query is run again after each full pass of 100 rows, until a pass
// returns fewer rows; otherwise the outer loop exits after a single pass.
outer:
	    	while( ( rs = lsAuditLogEntry.iterator() ).hasNext()){
	       	// Handing the fresh iterator to tmpRs lets the first inner pass take its element
	       	// without another hasNext test, since the outer condition has just shown one exists.
	       	if( incremantalSelect ){
	    	 	tmpRs = rs;
	    	}

inner:
	    	do{
	    		if( tmpRs != null ){
				rs = tmpRs;
				tmpRs = null;
	    	}
	    	else if( !rs.hasNext()) break inner;
                // Rows from the database get null wrapper fields replaced with sentinels by
                // populateBean. Rows from the cache are returned as copies, not as the cached
                // instances themselves.
                if(ifQueryFromDB){
                    obj = populateBean(( AuditLogEntry )rs.next());
	        	}else{
                    obj = ((AuditLogEntry)rs.next()).trueCopy();
                }
                if(obj == null){
                    // populateBean returns null only for a null row, and trueCopy only when
                    // cloning fails; in either case a bean from GlobalInjectService takes that
                    // row's place in the results.
                    obj = GlobalInjectService.getService( AuditLogEntry.class );
                }else if( obj.transaction == null){
                    obj.transaction = GlobalInjectService.getService(TransactionManager.class);
                }
                // Without a filter every bean is kept, and the rest of the loop body is skipped.
                if( filter == null ){
                    al.add( obj );
		    Long lOid = new Long(obj.getOid());
		    oidList.add(lOid);                    
		    obj = null;
		    continue;
	        }
	        // SKIP_CONTINUE drops the bean and SKIP_STOP ends the scan without it. A value other
	        // than the four FILTER_ constants also drops the bean, because none of the tests below
	        // match it.
	        int nFilter = filter.filter( obj );
	        if( nFilter == FILTER_SKIP_CONTINUE ) continue;
	        if( nFilter == FILTER_SKIP_STOP ) break inner;
	        // KEEP_STOP adds the bean to the result and its oid to oidList, then ends the scan.
	        if( nFilter == FILTER_KEEP_STOP ){
	            al.add( obj );
	            oidList.add(new Long(obj.getOid()));
	            break inner;
	        }

	        // KEEP_CONTINUE keeps the bean and its oid, then moves on to the next row.
	        if( nFilter == FILTER_KEEP_CONTINUE ){
                    al.add( obj );
		    Long lOid = new Long(obj.getOid());
		    oidList.add(lOid);
		    obj = null;
                }

	    	}while(true);

	    	// In batched mode the same query runs again when the last run filled its 100-row cap;
	    	// for example, runs returning 100, then 100, then 40 rows make three passes. A short
	    	// run, or non-batched mode, clears the flag and leaves the outer loop after one pass.
	    	if( incremantalSelect && query != null && lsAuditLogEntry.size() >= 100 ){
	        	lsAuditLogEntry = query.getResultList();
	    	}else{
	        	incremantalSelect = false;
	    	}
	    	if( incremantalSelect ) continue outer;
	    	break outer;
	    	}
	        // The oid list is stored only for unfiltered or QueryFilter calls, while dbEvent is
	        // Initialized and the find cache is enabled, even when the list is empty. A later
	        // count, or a findAll with a matching clean key, can then answer from a non-empty list
	        // without a query.
	        if(dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && (filter == null || filter instanceof QueryFilter)){
		    m_lhmFindCache.put(fk, oidList);
	    	}
        }catch( Exception ex ) {
            // Only SQL and stale-state failures mark the caller's transaction rollback-only, and
            // only when getRefNO() shows a count above zero. Other exceptions are wrapped and
            // rethrown without marking.
            if( !( ex instanceof java.sql.SQLException ) && !( ex instanceof StaleObjectStateException )){
                throw new java.sql.SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);            
	    }
            //mark the transaction to be rolled back in case of stale or sql exception
           if( tzm.getRefNO() > 0)tzm.setRollbackOnly();
	            throw ex instanceof java.sql.SQLException ? (java.sql.SQLException) ex : new java.sql.SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
	     }finally{
	    	 // clear() detaches every entity this EntityManager manages, including ones the caller
	    	 // loaded earlier in the same transaction, and it runs on success and failure alike.
	    	 tzm.getEntityManager().clear();
            }
            
            return al;
    }//findAll

    public static java.util.List findAllByDSViewServerId( TransactionManager tzm,  long lForeignOid )
        throws java.sql.SQLException
    {
        // The ...Id helpers pass a single Long as oVars. convert and bindVars wrap a non-array
        // value into a one-element array, so this matches the Object[] form that the entity-based
        // helpers use.
        return ( findAll(tzm, WHERE_DSVIEW_SERVER_ID , new Long( lForeignOid ) ) );
    }//findAllByDSViewServerId

    public static java.util.List findAllByDSViewServerId( long lForeignOid )
        throws java.sql.SQLException
    {
        return ( findAll(WHERE_DSVIEW_SERVER_ID , new Long( lForeignOid ) ) );
    }//findAllByDSViewServerId

    public static java.util.List findAllByDomainId( TransactionManager tzm,  long lForeignOid )
        throws java.sql.SQLException
    {
        return ( findAll(tzm, WHERE_DOMAIN_ID , new Long( lForeignOid ) ) );
    }//findAllByDomainId

    public static java.util.List findAllByDomainId( long lForeignOid )
        throws java.sql.SQLException
    {
        return ( findAll(WHERE_DOMAIN_ID , new Long( lForeignOid ) ) );
    }//findAllByDomainId

    public static java.util.List findAllByUserId( TransactionManager tzm,  long lForeignOid )
        throws java.sql.SQLException
    {
        return ( findAll(tzm, WHERE_USER_ID , new Long( lForeignOid ) ) );
    }//findAllByUserId

    public static java.util.List findAllByUserId( long lForeignOid )
        throws java.sql.SQLException
    {
        return ( findAll(WHERE_USER_ID , new Long( lForeignOid ) ) );
    }//findAllByUserId

    public static java.util.List findAllByUnitId( TransactionManager tzm,  long lForeignOid )
        throws java.sql.SQLException
    {
        return ( findAll(tzm, WHERE_UNIT_ID , new Long( lForeignOid ) ) );
    }//findAllByUnitId

    public static java.util.List findAllByUnitId( long lForeignOid )
        throws java.sql.SQLException
    {
        return ( findAll(WHERE_UNIT_ID , new Long( lForeignOid ) ) );
    }//findAllByUnitId





    public static java.util.List findAllByDSViewServer( TransactionManager tzm, DSViewServer oDSViewServer )
        throws java.sql.SQLException
    {
        // A null parent searches for OID_NULL, that is for rows whose server id is -1, not for all
        // rows.
        return ( findAll(tzm, WHERE_DSVIEW_SERVER_ID , new Object[]{ new Long(oDSViewServer == null ? OID_NULL : oDSViewServer.getOid())}));
   }//findAllByDSViewServer

    public static java.util.List findAllByDSViewServer( DSViewServer oDSViewServer )
        throws java.sql.SQLException
    {
        return ( findAll(WHERE_DSVIEW_SERVER_ID , new Object[]{ new Long(oDSViewServer == null ? OID_NULL : oDSViewServer.getOid())}));
   }//findAllByDSViewServer


    public static java.util.List findAllByCategory( TransactionManager tzm, int nCategory )
        throws java.sql.SQLException
    {
        return ( findAll(tzm, WHERE_CATEGORY , new Object[]{ new Integer(nCategory)}));
   }//findAllByCategory

    public static java.util.List findAllByCategory( int nCategory )
        throws java.sql.SQLException
    {
        return ( findAll(WHERE_CATEGORY , new Object[]{ new Integer(nCategory)}));
   }//findAllByCategory

    public static java.util.List findAllByCategoryAndDomain( TransactionManager tzm, int nCategory, Domain oDomain )
        throws java.sql.SQLException
    {
        // The fragments are joined in the same order as the values, so after convert the category
        // is ?1 and the domain ?2.
        return ( findAll(tzm, WHERE_CATEGORY+" AND " + WHERE_DOMAIN_ID , new Object[]{ new Integer(nCategory), new Long(oDomain == null ? OID_NULL : oDomain.getOid())}));
   }//findAllByCategoryAndDomain

    public static java.util.List findAllByCategoryAndDomain( int nCategory, Domain oDomain )
        throws java.sql.SQLException
    {
        return ( findAll(WHERE_CATEGORY+" AND " + WHERE_DOMAIN_ID , new Object[]{ new Integer(nCategory), new Long(oDomain == null ? OID_NULL : oDomain.getOid())}));
   }//findAllByCategoryAndDomain

    public static java.util.List findAllByCategoryAndDomainAndEventState( TransactionManager tzm, int nCategory, Domain oDomain, int nEventState )
        throws java.sql.SQLException
    {
        return ( findAll(tzm, WHERE_CATEGORY+" AND " + WHERE_DOMAIN_ID+" AND " + WHERE_EVENTSTATE , new Object[]{ new Integer(nCategory), new Long(oDomain == null ? OID_NULL : oDomain.getOid()), new Integer(nEventState)}));
   }//findAllByCategoryAndDomainAndEventState

    public static java.util.List findAllByCategoryAndDomainAndEventState( int nCategory, Domain oDomain, int nEventState )
        throws java.sql.SQLException
    {
        return ( findAll(WHERE_CATEGORY+" AND " + WHERE_DOMAIN_ID+" AND " + WHERE_EVENTSTATE , new Object[]{ new Integer(nCategory), new Long(oDomain == null ? OID_NULL : oDomain.getOid()), new Integer(nEventState)}));
   }//findAllByCategoryAndDomainAndEventState

    public static java.util.List findAllByDomain( TransactionManager tzm, Domain oDomain )
        throws java.sql.SQLException
    {
        return ( findAll(tzm, WHERE_DOMAIN_ID , new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid())}));
   }//findAllByDomain

    public static java.util.List findAllByDomain( Domain oDomain )
        throws java.sql.SQLException
    {
        return ( findAll(WHERE_DOMAIN_ID , new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid())}));
   }//findAllByDomain


    public static java.util.List findAllByEventDate( TransactionManager tzm, java.util.Date dEventDate )
        throws java.sql.SQLException
    {
        // A null date becomes "m_lEventDate is null" through convert, rather than matching the
        // Long.MIN_VALUE sentinel, and nothing is bound. A non-null date binds as epoch
        // milliseconds.
        return ( findAll(tzm, WHERE_EVENTDATE , new Object[]{ dEventDate}));
   }//findAllByEventDate

    public static java.util.List findAllByEventDate( java.util.Date dEventDate )
        throws java.sql.SQLException
    {
        return ( findAll(WHERE_EVENTDATE , new Object[]{ dEventDate}));
   }//findAllByEventDate


    public static java.util.List findAllBySeverity( TransactionManager tzm, int nSeverity )
        throws java.sql.SQLException
    {
        return ( findAll(tzm, WHERE_SEVERITY , new Object[]{ new Integer(nSeverity)}));
   }//findAllBySeverity

    public static java.util.List findAllBySeverity( int nSeverity )
        throws java.sql.SQLException
    {
        return ( findAll(WHERE_SEVERITY , new Object[]{ new Integer(nSeverity)}));
   }//findAllBySeverity

    public static java.util.List findAllBySeverityAndDomain( TransactionManager tzm, int nSeverity, Domain oDomain )
        throws java.sql.SQLException
    {
        return ( findAll(tzm, WHERE_SEVERITY+" AND " + WHERE_DOMAIN_ID , new Object[]{ new Integer(nSeverity), new Long(oDomain == null ? OID_NULL : oDomain.getOid())}));
   }//findAllBySeverityAndDomain

    public static java.util.List findAllBySeverityAndDomain( int nSeverity, Domain oDomain )
        throws java.sql.SQLException
    {
        return ( findAll(WHERE_SEVERITY+" AND " + WHERE_DOMAIN_ID , new Object[]{ new Integer(nSeverity), new Long(oDomain == null ? OID_NULL : oDomain.getOid())}));
   }//findAllBySeverityAndDomain

    public static java.util.List findAllBySeverityAndDomainAndEventState( TransactionManager tzm, int nSeverity, Domain oDomain, int nEventState )
        throws java.sql.SQLException
    {
        return ( findAll(tzm, WHERE_SEVERITY+" AND " + WHERE_DOMAIN_ID+" AND " + WHERE_EVENTSTATE , new Object[]{ new Integer(nSeverity), new Long(oDomain == null ? OID_NULL : oDomain.getOid()), new Integer(nEventState)}));
   }//findAllBySeverityAndDomainAndEventState

    public static java.util.List findAllBySeverityAndDomainAndEventState( int nSeverity, Domain oDomain, int nEventState )
        throws java.sql.SQLException
    {
        return ( findAll(WHERE_SEVERITY+" AND " + WHERE_DOMAIN_ID+" AND " + WHERE_EVENTSTATE , new Object[]{ new Integer(nSeverity), new Long(oDomain == null ? OID_NULL : oDomain.getOid()), new Integer(nEventState)}));
   }//findAllBySeverityAndDomainAndEventState

    public static java.util.List findAllByUnit( TransactionManager tzm, Unit oUnit )
        throws java.sql.SQLException
    {
        return ( findAll(tzm, WHERE_UNIT_ID , new Object[]{ new Long(oUnit == null ? OID_NULL : oUnit.getOid())}));
   }//findAllByUnit

    public static java.util.List findAllByUnit( Unit oUnit )
        throws java.sql.SQLException
    {
        return ( findAll(WHERE_UNIT_ID , new Object[]{ new Long(oUnit == null ? OID_NULL : oUnit.getOid())}));
   }//findAllByUnit


    public static java.util.List findAllByUser( TransactionManager tzm, User oUser )
        throws java.sql.SQLException
    {
        return ( findAll(tzm, WHERE_USER_ID , new Object[]{ new Long(oUser == null ? OID_NULL : oUser.getOid())}));
   }//findAllByUser

    public static java.util.List findAllByUser( User oUser )
        throws java.sql.SQLException
    {
        return ( findAll(WHERE_USER_ID , new Object[]{ new Long(oUser == null ? OID_NULL : oUser.getOid())}));
   }//findAllByUser




    public static AuditLogEntry find(TransactionManager tzm )
        throws java.sql.SQLException
    {
	    // With no clause the single-bean find reads the whole table and returns the first row the
	    // query or cache yields.
	    return find( tzm , null , null );
    }//find

    public static AuditLogEntry find()
        throws java.sql.SQLException
    {
	    return find( null , null );
    }//find

    public static AuditLogEntry find( String szWhere , Object oVars )
        throws java.sql.SQLException
    {
        try {
                return find(tranz, szWhere, oVars);
        } catch (Exception ex) {
                if (ex instanceof java.sql.SQLException)
                        throw (java.sql.SQLException) ex;
                throw new java.sql.SQLException(
                                "Error find( String , Object ): " + ex.getMessage(), ex);
        }finally {
        }
    }//find

    public static AuditLogEntry find(TransactionManager tzm, String szWhere , Object oVars )
    throws java.sql.SQLException{
		// Passes a null filter, so the lookup may be answered from the find cache or the PK cache.
		return find( tzm , szWhere , oVars , null );
    }//find

    public static AuditLogEntry find( String szWhere , Object oVars , Filter filter )
    throws java.sql.SQLException{
        try {
                // A non-null filter makes the core method skip both caches and leave the find
                // cache unchanged.
                return find(tranz, szWhere, oVars, filter);
        } catch (Exception ex) {
                if (ex instanceof java.sql.SQLException)
                        throw (java.sql.SQLException) ex;
                throw new java.sql.SQLException("Error find( String , Object , Filter ): " + ex.getMessage(), ex);
        }finally {
        }
    }//find

	/*!
		Performs a SELECT query with an optional WHERE clause.
		@param szWhere specifies the variables/wildcards. Each bind variable and its value (stored in oVars) must share the same ordinal position. Otherwise the results may be undetermined.
		@param oVars specifies the values to be bound. Use Object[] if there are more than one bind variables.
		@param filter allows for an additional inspection to occur in memory before buffering each object.
	*/
    public static AuditLogEntry find(TransactionManager tzm, String szWhere , Object oVars , Filter filter )
        throws java.sql.SQLException
    {
	    Query query = null;
	    List<Long> oidList = null;
        List<AuditLogEntry> lsAuditLogEntry = null;
	    FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Single);

    	// Only unfiltered calls use the caches. A stored oid list for fk is answered with a copy
    	// of the PK-cache bean at its first oid; an oid of -1, or a bean that has left the PK
    	// cache, falls through to the database query.
    	if( filter == null ){
	    	if( ( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0 ) ){
	    	 	oidList = m_lhmFindCache.get(fk);
			    if( oidList != null && !oidList.isEmpty()  ){
                	Long lOid = oidList.get(0);
			     	if( lOid.longValue() != -1){
			        	AuditLogEntry obj = m_lhmPKCache.get(lOid);
			        	if( obj != null ){
			        	     Trace.logFine("AuditLogEntry:find from FindKey"," ----OID: { " + lOid + " }");
			        	     obj = obj.trueCopy();
			        	     if( obj != null ) return obj;
                            }
                        }
            	    } else {
                // With no stored oid list the PK cache is searched in memory, here only while it
                // holds fewer than 6000 beans. A failure in that search is logged, and the
                // database is used instead.
                try {
                    if(m_lhmPKCache.getSize() < 6000) {
                        lsAuditLogEntry = m_lhmPKCache.query(szWhere, oVars);
                        if(lsAuditLogEntry != null && !lsAuditLogEntry.isEmpty())
                        {
                            Trace.logFine("AuditLogEntry:find from Cache"," ----Cache Record Size: { " + lsAuditLogEntry.size() + " }");
                        }
                    }
                } catch( Exception ex ){
                    Trace.logError("AuditLogEntry.find from cache", ex.getMessage(), ex);
                }
                    }
                }
            }
        AuditLogEntry obj = null;
       try{
           if( lsAuditLogEntry == null || lsAuditLogEntry.isEmpty()){
		        EntityManager em = tzm.getEntityManager();

	        	if( szWhere == null || szWhere.trim().length() == 0){ //Load all data
	        		query = em.createQuery( "FROM AuditLogEntry" );
				}else{ //Load data with where clause
                    // Same clause rewriting as findAll: null values become "is null" and the
                    // remaining markers are numbered ?1, ?2 in order.
                    Map tp = convert(szWhere, oVars);
                    if( tp != null ) {
                        szWhere = tp.get(0)+"";
                        oVars = tp.get(1);
		}
                    query=em.createQuery( "FROM AuditLogEntry WHERE " + szWhere);
		}
                bindVars( query , oVars );
                // set query to read only mode
                query.setHint("org.hibernate.readonly", true);
                lsAuditLogEntry = query.getResultList();
	   }

           // The beans here may be PK-cache instances or database rows. populateBean patches null
           // wrappers in place on either, and the copy made on return keeps callers away from
           // cached instances.
           Iterator iterator = lsAuditLogEntry.iterator();
	   while( iterator.hasNext()){
               obj = populateBean(( AuditLogEntry )iterator.next());
               if(obj == null){
                   obj = GlobalInjectService.getService(AuditLogEntry.class);
               }
               else if( obj.transaction == null)
               {
                   obj.transaction = GlobalInjectService.getService(TransactionManager.class);
               }

	       // SKIP_CONTINUE tries the next bean and SKIP_STOP returns null at once. Both KEEP
	       // values return the current bean, so the first bean kept is the result.
	       if( filter != null ){
		        int nFilter = filter.filter( obj );
		        if( nFilter == FILTER_SKIP_CONTINUE ) continue;
		        if( nFilter == FILTER_SKIP_STOP ) return null;
	       }
	       Long lOid = new Long(obj.getOid());
	       oidList = new ArrayList<Long>();
	       oidList.add(lOid);
	       // Caches a one-element oid list under fk, only for unfiltered calls while dbEvent is
	       // Initialized and the find cache is enabled.
	       if(dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && filter == null){
		    m_lhmFindCache.put(fk, oidList); 
	    } 

	       return obj.trueCopy();
	    }

           // No row, or every row skipped, gives null, and nothing is cached in that case.
           return null;
    }catch( Exception ex ) {
                // Every failure, SQLException included, is wrapped in a new SQLException. Unlike
                // findAll, this path neither marks the transaction rollback-only nor clears the
                // EntityManager.
                throw new java.sql.SQLException("Error find( TransactionManager , String , Object , Filter ): " + ex.getMessage(), ex);
	     }finally {
            }
    }//find

    public static AuditLogEntry findByDSViewServerId( TransactionManager tzm,  long lForeignOid )
        throws java.sql.SQLException
    {
        // Returns one entry whose server id matches, the first one the cache or the query yields,
        // not a unique match.
        return (find( tzm, WHERE_DSVIEW_SERVER_ID , new Long( lForeignOid ) ));
    }//findByDSViewServerId


    public static AuditLogEntry findByDSViewServerId( long lForeignOid )
        throws java.sql.SQLException
    {
        return (find( WHERE_DSVIEW_SERVER_ID , new Long( lForeignOid ) ));
    }//findByDSViewServerId

    public static AuditLogEntry findByDomainId( TransactionManager tzm,  long lForeignOid )
        throws java.sql.SQLException
    {
        return (find( tzm, WHERE_DOMAIN_ID , new Long( lForeignOid ) ));
    }//findByDomainId


    public static AuditLogEntry findByDomainId( long lForeignOid )
        throws java.sql.SQLException
    {
        return (find( WHERE_DOMAIN_ID , new Long( lForeignOid ) ));
    }//findByDomainId

    public static AuditLogEntry findByUserId( TransactionManager tzm,  long lForeignOid )
        throws java.sql.SQLException
    {
        return (find( tzm, WHERE_USER_ID , new Long( lForeignOid ) ));
    }//findByUserId


    public static AuditLogEntry findByUserId( long lForeignOid )
        throws java.sql.SQLException
    {
        return (find( WHERE_USER_ID , new Long( lForeignOid ) ));
    }//findByUserId

    public static AuditLogEntry findByUnitId( TransactionManager tzm,  long lForeignOid )
        throws java.sql.SQLException
    {
        return (find( tzm, WHERE_UNIT_ID , new Long( lForeignOid ) ));
    }//findByUnitId


    public static AuditLogEntry findByUnitId( long lForeignOid )
        throws java.sql.SQLException
    {
        return (find( WHERE_UNIT_ID , new Long( lForeignOid ) ));
    }//findByUnitId




    public static AuditLogEntry findByDSViewServer( TransactionManager tzm, DSViewServer oDSViewServer )
        throws java.sql.SQLException
    {
        // A null server searches for rows whose server id is OID_NULL.
        return ( find(tzm, WHERE_DSVIEW_SERVER_ID , new Object[]{ new Long(oDSViewServer == null ? OID_NULL : oDSViewServer.getOid())}));
   }//findByDSViewServer

    public static AuditLogEntry findByDSViewServer( DSViewServer oDSViewServer )
        throws java.sql.SQLException
    {
        return ( find(WHERE_DSVIEW_SERVER_ID , new Object[]{ new Long(oDSViewServer == null ? OID_NULL : oDSViewServer.getOid())}));
   }//findByDSViewServer


    public static AuditLogEntry findByCategory( TransactionManager tzm, int nCategory )
        throws java.sql.SQLException
    {
        return ( find(tzm, WHERE_CATEGORY , new Object[]{ new Integer(nCategory)}));
   }//findByCategory

    public static AuditLogEntry findByCategory( int nCategory )
        throws java.sql.SQLException
    {
        return ( find(WHERE_CATEGORY , new Object[]{ new Integer(nCategory)}));
   }//findByCategory

    public static AuditLogEntry findByCategoryAndDomain( TransactionManager tzm, int nCategory, Domain oDomain )
        throws java.sql.SQLException
    {
        return ( find(tzm, WHERE_CATEGORY+" AND " + WHERE_DOMAIN_ID , new Object[]{ new Integer(nCategory), new Long(oDomain == null ? OID_NULL : oDomain.getOid())}));
   }//findByCategoryAndDomain

    public static AuditLogEntry findByCategoryAndDomain( int nCategory, Domain oDomain )
        throws java.sql.SQLException
    {
        return ( find(WHERE_CATEGORY+" AND " + WHERE_DOMAIN_ID , new Object[]{ new Integer(nCategory), new Long(oDomain == null ? OID_NULL : oDomain.getOid())}));
   }//findByCategoryAndDomain

    public static AuditLogEntry findByCategoryAndDomainAndEventState( TransactionManager tzm, int nCategory, Domain oDomain, int nEventState )
        throws java.sql.SQLException
    {
        return ( find(tzm, WHERE_CATEGORY+" AND " + WHERE_DOMAIN_ID+" AND " + WHERE_EVENTSTATE , new Object[]{ new Integer(nCategory), new Long(oDomain == null ? OID_NULL : oDomain.getOid()), new Integer(nEventState)}));
   }//findByCategoryAndDomainAndEventState

    public static AuditLogEntry findByCategoryAndDomainAndEventState( int nCategory, Domain oDomain, int nEventState )
        throws java.sql.SQLException
    {
        return ( find(WHERE_CATEGORY+" AND " + WHERE_DOMAIN_ID+" AND " + WHERE_EVENTSTATE , new Object[]{ new Integer(nCategory), new Long(oDomain == null ? OID_NULL : oDomain.getOid()), new Integer(nEventState)}));
   }//findByCategoryAndDomainAndEventState

    public static AuditLogEntry findByDomain( TransactionManager tzm, Domain oDomain )
        throws java.sql.SQLException
    {
        return ( find(tzm, WHERE_DOMAIN_ID , new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid())}));
   }//findByDomain

    public static AuditLogEntry findByDomain( Domain oDomain )
        throws java.sql.SQLException
    {
        return ( find(WHERE_DOMAIN_ID , new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid())}));
   }//findByDomain


    public static AuditLogEntry findByEventDate( TransactionManager tzm, java.util.Date dEventDate )
        throws java.sql.SQLException
    {
        // A null date matches rows whose event_date column is NULL, through convert's "is null"
        // rewrite.
        return ( find(tzm, WHERE_EVENTDATE , new Object[]{ dEventDate}));
   }//findByEventDate

    public static AuditLogEntry findByEventDate( java.util.Date dEventDate )
        throws java.sql.SQLException
    {
        return ( find(WHERE_EVENTDATE , new Object[]{ dEventDate}));
   }//findByEventDate


    public static AuditLogEntry findBySeverity( TransactionManager tzm, int nSeverity )
        throws java.sql.SQLException
    {
        return ( find(tzm, WHERE_SEVERITY , new Object[]{ new Integer(nSeverity)}));
   }//findBySeverity

    public static AuditLogEntry findBySeverity( int nSeverity )
        throws java.sql.SQLException
    {
        return ( find(WHERE_SEVERITY , new Object[]{ new Integer(nSeverity)}));
   }//findBySeverity

    public static AuditLogEntry findBySeverityAndDomain( TransactionManager tzm, int nSeverity, Domain oDomain )
        throws java.sql.SQLException
    {
        return ( find(tzm, WHERE_SEVERITY+" AND " + WHERE_DOMAIN_ID , new Object[]{ new Integer(nSeverity), new Long(oDomain == null ? OID_NULL : oDomain.getOid())}));
   }//findBySeverityAndDomain

    public static AuditLogEntry findBySeverityAndDomain( int nSeverity, Domain oDomain )
        throws java.sql.SQLException
    {
        return ( find(WHERE_SEVERITY+" AND " + WHERE_DOMAIN_ID , new Object[]{ new Integer(nSeverity), new Long(oDomain == null ? OID_NULL : oDomain.getOid())}));
   }//findBySeverityAndDomain

    public static AuditLogEntry findBySeverityAndDomainAndEventState( TransactionManager tzm, int nSeverity, Domain oDomain, int nEventState )
        throws java.sql.SQLException
    {
        return ( find(tzm, WHERE_SEVERITY+" AND " + WHERE_DOMAIN_ID+" AND " + WHERE_EVENTSTATE , new Object[]{ new Integer(nSeverity), new Long(oDomain == null ? OID_NULL : oDomain.getOid()), new Integer(nEventState)}));
   }//findBySeverityAndDomainAndEventState

    public static AuditLogEntry findBySeverityAndDomainAndEventState( int nSeverity, Domain oDomain, int nEventState )
        throws java.sql.SQLException
    {
        return ( find(WHERE_SEVERITY+" AND " + WHERE_DOMAIN_ID+" AND " + WHERE_EVENTSTATE , new Object[]{ new Integer(nSeverity), new Long(oDomain == null ? OID_NULL : oDomain.getOid()), new Integer(nEventState)}));
   }//findBySeverityAndDomainAndEventState

    public static AuditLogEntry findByUnit( TransactionManager tzm, Unit oUnit )
        throws java.sql.SQLException
    {
        return ( find(tzm, WHERE_UNIT_ID , new Object[]{ new Long(oUnit == null ? OID_NULL : oUnit.getOid())}));
   }//findByUnit

    public static AuditLogEntry findByUnit( Unit oUnit )
        throws java.sql.SQLException
    {
        return ( find(WHERE_UNIT_ID , new Object[]{ new Long(oUnit == null ? OID_NULL : oUnit.getOid())}));
   }//findByUnit


    public static AuditLogEntry findByUser( TransactionManager tzm, User oUser )
        throws java.sql.SQLException
    {
        return ( find(tzm, WHERE_USER_ID , new Object[]{ new Long(oUser == null ? OID_NULL : oUser.getOid())}));
   }//findByUser

    public static AuditLogEntry findByUser( User oUser )
        throws java.sql.SQLException
    {
        return ( find(WHERE_USER_ID , new Object[]{ new Long(oUser == null ? OID_NULL : oUser.getOid())}));
   }//findByUser




    public static int count()
        throws java.sql.SQLException
    {
	    // Counts every row through the shared tranz.
	    return count( null , null );
    }//count

    public static int count( TransactionManager tzm )
        throws java.sql.SQLException
    {
	    return count( tzm , null , null );
    }//count

	/*!
	* Returns the count of AuditLog Objects that match the where
	* clause. The where clause can contain binded variables and the values for
	* the binded variables can be specified in the second parameter as
	* either a single Object, or an Object array. The Objects must be of
	* the java.lang package wrapper classes in order to replace the bind
	* variables with the proper data.<br>
	*
	* @param String szWhere the WHERE clause (not including the WHERE
	* keyword.<br>
	* @param Object oVars specifies the Object instance(s) to replace
	* the bind variables in szWhere. Objects may contain either a single
	* object (instance of java.lang.Object), or a java.lang.Object[] array.
	*/
    public static int count( String szWhere , Object oVars )
        throws java.sql.SQLException
    {
	    // Unlike the find wrappers, this passes exceptions from the core count straight through,
	    // without rewrapping.
	    return count( tranz , szWhere , oVars );
    }//count

    /*!
	* Returns the count of AuditLog Objects that match the where
	* clause. The where clause can contain binded variables and the values for
	* the binded variables can be specified in the third parameter as
	* either a single Object, or an Object array. The Objects must be of
	* the java.lang package wrapper classes in order to replace the bind
	* variables with the proper data.<br>
	*
	* @param TransactionManager tzm the previously opened transaction to reuse. This is used instead of creating a new transaction.<br>
	* @param String szWhere the WHERE clause (not including the WHERE
	* keyword.<br>
	* @param Object oVars specifies the Object instance(s) to replace
	* the bind variables in szWhere. Objects may contain either a single
	* object (instance of java.lang.Object), or a java.lang.Object[] array.
	*/
	public static int count(TransactionManager tzm, String szWhere,
                        Object oVars) throws java.sql.SQLException {
		Query query = null;
		List queryResult = null;
	    List<Long> oidList = null;
        List<AuditLogEntry> lsAuditLogEntry = null;
        int recordCount = 0;

	    FindKey fk = new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Multiple);
    	// Same cache conditions as findAll. With no clean stored key, a PK cache under 6000 beans
    	// is queried in memory; a non-empty answer is also stored as the oid list for fk, and its
    	// size is returned, e.g. 12 matching beans return 12.
    	if( ( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0 ) ){
			FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
			if( ofk == null || ofk.isMultiFindKeyDirty() ){
                if(m_lhmPKCache.getSize() < 6000)
                {
                        try {
                                lsAuditLogEntry = m_lhmPKCache.query(szWhere, oVars);
                                if(lsAuditLogEntry != null && !lsAuditLogEntry.isEmpty() )
                                {
                                    oidList = new ArrayList<Long>(100);
                                    for( AuditLogEntry item : lsAuditLogEntry){
                                        oidList.add( item.getOid());
            }
                                    m_lhmFindCache.put(fk, oidList);
                                    Trace.logFine("AuditLogEntry:count from Cache"," ----Cache Record Size: { " + oidList.size() + " }");
                                    return lsAuditLogEntry.size();
            }
                        } catch (Exception ex) {
                                Trace.logError("AuditLogEntry.:count from cache", ex.getMessage(), ex);
                        }
                }
            } else {
    	 	// A clean stored key is answered with the length of its oid list. An empty list, or an
    	 	// empty in-memory answer above, falls through to a COUNT query.
    	 	oidList = m_lhmFindCache.get(ofk);
		    if( oidList != null && !oidList.isEmpty()  ){
		    	Trace.logFine("AuditLogEntry:count from FindKey"," ----Cache Record Size: { " + oidList.size() + " }");
		    	return oidList.size();
		}
	    }
        }
    try{
            EntityManager em = tzm.getEntityManager();
            if( szWhere == null || szWhere.trim().length() == 0){ //Load all data
                    query = em.createQuery( "SELECT COUNT(*) FROM AuditLogEntry" );
            }else{ //Load data with where clause
                    Map tp = convert(szWhere, oVars);
                    if( tp != null ) {
                        szWhere = tp.get(0)+"";
                        oVars = tp.get(1);
                    }
                    query = em.createQuery( "SELECT COUNT(*) FROM AuditLogEntry WHERE "+ szWhere);
            }

            bindVars( query , oVars );
            // set query to read only mode
            query.setHint("org.hibernate.readonly", true);
            // COUNT(*) comes back as a single numeric row read through toString and parseInt, so a
            // count above Integer.MAX_VALUE raises NumberFormatException, which the catch below
            // wraps as SQLException. An empty result list leaves 0.
            queryResult = query.getResultList();
                        if(queryResult != null && !queryResult.isEmpty())
                                recordCount = Integer.parseInt(queryResult.get(0).toString());
       }catch( Exception ex ) {
            if( !( ex instanceof java.sql.SQLException ) && !( ex instanceof StaleObjectStateException )){
                throw new java.sql.SQLException("Error count( TransactionManager , String , Object ): "
                        + ex.getMessage(), ex);
            }
            //mark the transaction to be rolled back in case of stale or sql exception
            if( tzm.getRefNO() > 0)tzm.setRollbackOnly();
            // Same rollback rule as findAll: only SQL and stale-state failures mark the
            // transaction, and only when getRefNO() is above zero.
            throw ex instanceof java.sql.SQLException ? (java.sql.SQLException) ex : new java.sql.SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
       }finally {
    	   
       }

        return recordCount;

	}// count

    public static int countByDSViewServerId( TransactionManager tzm,  long lForeignOid )
        throws java.sql.SQLException
    {
        // Takes the same argument forms as the matching findAll helpers, but returns only the
        // count; when the database answers, no beans are loaded.
        return count(tzm, WHERE_DSVIEW_SERVER_ID , new Long( lForeignOid ) );
    }//countByDSViewServerId

    public static int countByDSViewServerId( long lForeignOid )
        throws java.sql.SQLException
    {
        return count(WHERE_DSVIEW_SERVER_ID , new Long( lForeignOid ) );
    }//countByDSViewServerId

    public static int countByDomainId( TransactionManager tzm,  long lForeignOid )
        throws java.sql.SQLException
    {
        return count(tzm, WHERE_DOMAIN_ID , new Long( lForeignOid ) );
    }//countByDomainId

    public static int countByDomainId( long lForeignOid )
        throws java.sql.SQLException
    {
        return count(WHERE_DOMAIN_ID , new Long( lForeignOid ) );
    }//countByDomainId

    public static int countByUserId( TransactionManager tzm,  long lForeignOid )
        throws java.sql.SQLException
    {
        return count(tzm, WHERE_USER_ID , new Long( lForeignOid ) );
    }//countByUserId

    public static int countByUserId( long lForeignOid )
        throws java.sql.SQLException
    {
        return count(WHERE_USER_ID , new Long( lForeignOid ) );
    }//countByUserId

    public static int countByUnitId( TransactionManager tzm,  long lForeignOid )
        throws java.sql.SQLException
    {
        return count(tzm, WHERE_UNIT_ID , new Long( lForeignOid ) );
    }//countByUnitId

    public static int countByUnitId( long lForeignOid )
        throws java.sql.SQLException
    {
        return count(WHERE_UNIT_ID , new Long( lForeignOid ) );
    }//countByUnitId




    public static int countByDSViewServer( TransactionManager tzm, DSViewServer oDSViewServer )
        throws java.sql.SQLException
    {
        // A null server counts rows whose server id is OID_NULL.
        return count(tzm, WHERE_DSVIEW_SERVER_ID , new Object[]{ new Long(oDSViewServer == null ? OID_NULL : oDSViewServer.getOid())});
   }//countByDSViewServer

    public static int countByDSViewServer( DSViewServer oDSViewServer )
        throws java.sql.SQLException
    {
        return count(WHERE_DSVIEW_SERVER_ID , new Object[]{ new Long(oDSViewServer == null ? OID_NULL : oDSViewServer.getOid())});
   }//countByDSViewServer


    public static int countByCategory( TransactionManager tzm, int nCategory )
        throws java.sql.SQLException
    {
        return count(tzm, WHERE_CATEGORY , new Object[]{ new Integer(nCategory)});
   }//countByCategory

    public static int countByCategory( int nCategory )
        throws java.sql.SQLException
    {
        return count(WHERE_CATEGORY , new Object[]{ new Integer(nCategory)});
   }//countByCategory

    public static int countByCategoryAndDomain( TransactionManager tzm, int nCategory, Domain oDomain )
        throws java.sql.SQLException
    {
        return count(tzm, WHERE_CATEGORY+" AND " + WHERE_DOMAIN_ID , new Object[]{ new Integer(nCategory), new Long(oDomain == null ? OID_NULL : oDomain.getOid())});
   }//countByCategoryAndDomain

    public static int countByCategoryAndDomain( int nCategory, Domain oDomain )
        throws java.sql.SQLException
    {
        return count(WHERE_CATEGORY+" AND " + WHERE_DOMAIN_ID , new Object[]{ new Integer(nCategory), new Long(oDomain == null ? OID_NULL : oDomain.getOid())});
   }//countByCategoryAndDomain

    public static int countByCategoryAndDomainAndEventState( TransactionManager tzm, int nCategory, Domain oDomain, int nEventState )
        throws java.sql.SQLException
    {
        return count(tzm, WHERE_CATEGORY+" AND " + WHERE_DOMAIN_ID+" AND " + WHERE_EVENTSTATE , new Object[]{ new Integer(nCategory), new Long(oDomain == null ? OID_NULL : oDomain.getOid()), new Integer(nEventState)});
   }//countByCategoryAndDomainAndEventState

    public static int countByCategoryAndDomainAndEventState( int nCategory, Domain oDomain, int nEventState )
        throws java.sql.SQLException
    {
        return count(WHERE_CATEGORY+" AND " + WHERE_DOMAIN_ID+" AND " + WHERE_EVENTSTATE , new Object[]{ new Integer(nCategory), new Long(oDomain == null ? OID_NULL : oDomain.getOid()), new Integer(nEventState)});
   }//countByCategoryAndDomainAndEventState

    public static int countByDomain( TransactionManager tzm, Domain oDomain )
        throws java.sql.SQLException
    {
        return count(tzm, WHERE_DOMAIN_ID , new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid())});
   }//countByDomain

    public static int countByDomain( Domain oDomain )
        throws java.sql.SQLException
    {
        return count(WHERE_DOMAIN_ID , new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid())});
   }//countByDomain


    public static int countByEventDate( TransactionManager tzm, java.util.Date dEventDate )
        throws java.sql.SQLException
    {
        // A null date counts rows with a NULL event_date, through convert's "is null" rewrite.
        return count(tzm, WHERE_EVENTDATE , new Object[]{ dEventDate});
   }//countByEventDate

    public static int countByEventDate( java.util.Date dEventDate )
        throws java.sql.SQLException
    {
        return count(WHERE_EVENTDATE , new Object[]{ dEventDate});
   }//countByEventDate


    public static int countBySeverity( TransactionManager tzm, int nSeverity )
        throws java.sql.SQLException
    {
        return count(tzm, WHERE_SEVERITY , new Object[]{ new Integer(nSeverity)});
   }//countBySeverity

    public static int countBySeverity( int nSeverity )
        throws java.sql.SQLException
    {
        return count(WHERE_SEVERITY , new Object[]{ new Integer(nSeverity)});
   }//countBySeverity

    public static int countBySeverityAndDomain( TransactionManager tzm, int nSeverity, Domain oDomain )
        throws java.sql.SQLException
    {
        return count(tzm, WHERE_SEVERITY+" AND " + WHERE_DOMAIN_ID , new Object[]{ new Integer(nSeverity), new Long(oDomain == null ? OID_NULL : oDomain.getOid())});
   }//countBySeverityAndDomain

    public static int countBySeverityAndDomain( int nSeverity, Domain oDomain )
        throws java.sql.SQLException
    {
        return count(WHERE_SEVERITY+" AND " + WHERE_DOMAIN_ID , new Object[]{ new Integer(nSeverity), new Long(oDomain == null ? OID_NULL : oDomain.getOid())});
   }//countBySeverityAndDomain

    public static int countBySeverityAndDomainAndEventState( TransactionManager tzm, int nSeverity, Domain oDomain, int nEventState )
        throws java.sql.SQLException
    {
        return count(tzm, WHERE_SEVERITY+" AND " + WHERE_DOMAIN_ID+" AND " + WHERE_EVENTSTATE , new Object[]{ new Integer(nSeverity), new Long(oDomain == null ? OID_NULL : oDomain.getOid()), new Integer(nEventState)});
   }//countBySeverityAndDomainAndEventState

    public static int countBySeverityAndDomainAndEventState( int nSeverity, Domain oDomain, int nEventState )
        throws java.sql.SQLException
    {
        return count(WHERE_SEVERITY+" AND " + WHERE_DOMAIN_ID+" AND " + WHERE_EVENTSTATE , new Object[]{ new Integer(nSeverity), new Long(oDomain == null ? OID_NULL : oDomain.getOid()), new Integer(nEventState)});
   }//countBySeverityAndDomainAndEventState

    public static int countByUnit( TransactionManager tzm, Unit oUnit )
        throws java.sql.SQLException
    {
        return count(tzm, WHERE_UNIT_ID , new Object[]{ new Long(oUnit == null ? OID_NULL : oUnit.getOid())});
   }//countByUnit

    public static int countByUnit( Unit oUnit )
        throws java.sql.SQLException
    {
        return count(WHERE_UNIT_ID , new Object[]{ new Long(oUnit == null ? OID_NULL : oUnit.getOid())});
   }//countByUnit


    public static int countByUser( TransactionManager tzm, User oUser )
        throws java.sql.SQLException
    {
        return count(tzm, WHERE_USER_ID , new Object[]{ new Long(oUser == null ? OID_NULL : oUser.getOid())});
   }//countByUser

    public static int countByUser( User oUser )
        throws java.sql.SQLException
    {
        return count(WHERE_USER_ID , new Object[]{ new Long(oUser == null ? OID_NULL : oUser.getOid())});
   }//countByUser


	/**
	 * Static delete inside the shared tranz. It finds the bean and deletes it through the instance
	 * method, so a missing oid returns 0.
	 */
	public static int delete( long lOid ) throws java.sql.SQLException{
		try{
			tranz.begin();

			return delete( tranz , lOid );
		}catch( Exception ex ){
			tranz.setRollbackOnly();
			if( ex instanceof java.sql.SQLException ) throw ( java.sql.SQLException )ex;
			throw new java.sql.SQLException("Error delete OID: { " + lOid + " } " + ex.getMessage(), ex);
		}finally{
			tranz.end();
		}
	}//delete


	/*!
	* Deletes the database record with the given oid.<br>
	*
	* @param TransactionManager tzm the previously opened transaction to reuse. This is used instead of creating a new transaction.<br>
	* @param long lOid specifies the oid of the record to be deleted.
	* @return int the number of affected rows.
	*/
	public static int delete( TransactionManager tzm, long lOid ) throws java.sql.SQLException{
		// find returns a copy, and the instance delete loads the managed entity by oid itself, so
		// deleting through the copy removes the stored row.
		AuditLogEntry dbBean = find( tzm , lOid );
		if( dbBean != null ) return dbBean.delete(tzm);
		else return 0;
	}//delete



    public static int deleteAll( String szWhere , Object oVars ) throws java.sql.SQLException{
    	try{
    		tranz.begin();

    		// Runs the transactional form inside tranz; any failure marks tranz rollback-only
    		// before being rethrown as SQLException.
    		return deleteAll( tranz , szWhere , oVars );
    	}catch( Exception ex ){
    		tranz.setRollbackOnly();
    		if( ex instanceof java.sql.SQLException ) throw ( java.sql.SQLException )ex;
    		throw new java.sql.SQLException("Error deleteAll:: " + ex.getMessage(), ex);
    	}finally{
    		tranz.end();
    	}
    }//deleteAll


   /*!
    	Deletes all data that matches the where clause, in the context of a transaction.<br>
    	@param tzm specifies the TransactionManager
    	@param szWhere specifies the variables/wildcards. Each bind variable and its value (stored in oVars) must share the same ordinal position. Otherwise the results may be undetermined.
    	@param oVars specifies the values to be bound. Use Object[] if there are more than one bind variables.
    	@return the number of deleted rows.
   */
    public static int deleteAll( TransactionManager tzm, String szWhere , Object oVars ) throws java.sql.SQLException{
    	// The deletion happens inside findAll. DeletionFilter deletes each bean it is shown and
    	// returns SKIP_CONTINUE, so the list findAll builds stays empty, and only the filter's
    	// counter records the work.
    	DeletionFilter df = new DeletionFilter( tzm );
    	do{
	     try{
	        findAll( tzm , szWhere , oVars, df );
    	    break;
	     }catch( java.sql.SQLException sqle ){
	        //retry the search while the SQL state is ZZF19 and no transaction is open, otherwise rethrow
    		if( !( "ZZF19".equals( sqle.getSQLState() )) || tzm.getRefNO() > 0) throw sqle;
    		// The same DeletionFilter is reused on a retry, so its count still includes the rows
    		// deleted before the failure.
    		continue;
	     }
    	}while(true);
    	return df.getCount();
	}//deleteAll

	public static int deleteAll( TransactionManager tzm ) throws java.sql.SQLException{
		// A null clause deletes every row, one bean at a time, reading at most 100 rows per query
		// run.
		return deleteAll( tzm , null , null );
	}//deleteAll

	public static int deleteAll() throws java.sql.SQLException{
		return deleteAll( null , null );
	}//deleteAll


    public static int deleteAllByDSViewServerId( TransactionManager tzm,  long lForeignOid )
        throws java.sql.SQLException
    {
        // Each ...Id variant passes one Long. Every matched row goes through the per-bean delete,
        // so each removal also drops that oid from the PK cache.
        return deleteAll(tzm, WHERE_DSVIEW_SERVER_ID , new Long( lForeignOid ) );
    }//deleteAllByDSViewServerId

    public static int deleteAllByDSViewServerId( long lForeignOid )
        throws java.sql.SQLException
    {
        return deleteAll(WHERE_DSVIEW_SERVER_ID , new Long( lForeignOid ) );
    }//deleteAllByDSViewServerId

    public static int deleteAllByDomainId( TransactionManager tzm,  long lForeignOid )
        throws java.sql.SQLException
    {
        return deleteAll(tzm, WHERE_DOMAIN_ID , new Long( lForeignOid ) );
    }//deleteAllByDomainId

    public static int deleteAllByDomainId( long lForeignOid )
        throws java.sql.SQLException
    {
        return deleteAll(WHERE_DOMAIN_ID , new Long( lForeignOid ) );
    }//deleteAllByDomainId

    public static int deleteAllByUserId( TransactionManager tzm,  long lForeignOid )
        throws java.sql.SQLException
    {
        return deleteAll(tzm, WHERE_USER_ID , new Long( lForeignOid ) );
    }//deleteAllByUserId

    public static int deleteAllByUserId( long lForeignOid )
        throws java.sql.SQLException
    {
        return deleteAll(WHERE_USER_ID , new Long( lForeignOid ) );
    }//deleteAllByUserId

    public static int deleteAllByUnitId( TransactionManager tzm,  long lForeignOid )
        throws java.sql.SQLException
    {
        return deleteAll(tzm, WHERE_UNIT_ID , new Long( lForeignOid ) );
    }//deleteAllByUnitId

    public static int deleteAllByUnitId( long lForeignOid )
        throws java.sql.SQLException
    {
        return deleteAll(WHERE_UNIT_ID , new Long( lForeignOid ) );
    }//deleteAllByUnitId





    public static int deleteAllByDSViewServer( TransactionManager tzm, DSViewServer oDSViewServer )
        throws java.sql.SQLException
    {
        // A null server deletes the rows whose server id is OID_NULL, not all rows.
        return deleteAll(tzm, WHERE_DSVIEW_SERVER_ID , new Object[]{ new Long(oDSViewServer == null ? OID_NULL : oDSViewServer.getOid())});
   }//deleteAllByDSViewServer

    public static int deleteAllByDSViewServer( DSViewServer oDSViewServer )
        throws java.sql.SQLException
    {
        return deleteAll(WHERE_DSVIEW_SERVER_ID , new Object[]{ new Long(oDSViewServer == null ? OID_NULL : oDSViewServer.getOid())});
   }//deleteAllByDSViewServer


    public static int deleteAllByCategory( TransactionManager tzm, int nCategory )
        throws java.sql.SQLException
    {
        return deleteAll(tzm, WHERE_CATEGORY , new Object[]{ new Integer(nCategory)});
   }//deleteAllByCategory

    public static int deleteAllByCategory( int nCategory )
        throws java.sql.SQLException
    {
        return deleteAll(WHERE_CATEGORY , new Object[]{ new Integer(nCategory)});
   }//deleteAllByCategory

    public static int deleteAllByCategoryAndDomain( TransactionManager tzm, int nCategory, Domain oDomain )
        throws java.sql.SQLException
    {
        return deleteAll(tzm, WHERE_CATEGORY+" AND " + WHERE_DOMAIN_ID , new Object[]{ new Integer(nCategory), new Long(oDomain == null ? OID_NULL : oDomain.getOid())});
   }//deleteAllByCategoryAndDomain

    public static int deleteAllByCategoryAndDomain( int nCategory, Domain oDomain )
        throws java.sql.SQLException
    {
        return deleteAll(WHERE_CATEGORY+" AND " + WHERE_DOMAIN_ID , new Object[]{ new Integer(nCategory), new Long(oDomain == null ? OID_NULL : oDomain.getOid())});
   }//deleteAllByCategoryAndDomain

    public static int deleteAllByCategoryAndDomainAndEventState( TransactionManager tzm, int nCategory, Domain oDomain, int nEventState )
        throws java.sql.SQLException
    {
        return deleteAll(tzm, WHERE_CATEGORY+" AND " + WHERE_DOMAIN_ID+" AND " + WHERE_EVENTSTATE , new Object[]{ new Integer(nCategory), new Long(oDomain == null ? OID_NULL : oDomain.getOid()), new Integer(nEventState)});
   }//deleteAllByCategoryAndDomainAndEventState

    public static int deleteAllByCategoryAndDomainAndEventState( int nCategory, Domain oDomain, int nEventState )
        throws java.sql.SQLException
    {
        return deleteAll(WHERE_CATEGORY+" AND " + WHERE_DOMAIN_ID+" AND " + WHERE_EVENTSTATE , new Object[]{ new Integer(nCategory), new Long(oDomain == null ? OID_NULL : oDomain.getOid()), new Integer(nEventState)});
   }//deleteAllByCategoryAndDomainAndEventState

    public static int deleteAllByDomain( TransactionManager tzm, Domain oDomain )
        throws java.sql.SQLException
    {
        return deleteAll(tzm, WHERE_DOMAIN_ID , new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid())});
   }//deleteAllByDomain

    public static int deleteAllByDomain( Domain oDomain )
        throws java.sql.SQLException
    {
        return deleteAll(WHERE_DOMAIN_ID , new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid())});
   }//deleteAllByDomain


    public static int deleteAllByEventDate( TransactionManager tzm, java.util.Date dEventDate )
        throws java.sql.SQLException
    {
        // A null date deletes the rows with a NULL event_date, through convert's "is null"
        // rewrite.
        return deleteAll(tzm, WHERE_EVENTDATE , new Object[]{ dEventDate});
   }//deleteAllByEventDate

    public static int deleteAllByEventDate( java.util.Date dEventDate )
        throws java.sql.SQLException
    {
        return deleteAll(WHERE_EVENTDATE , new Object[]{ dEventDate});
   }//deleteAllByEventDate


    public static int deleteAllBySeverity( TransactionManager tzm, int nSeverity )
        throws java.sql.SQLException
    {
        return deleteAll(tzm, WHERE_SEVERITY , new Object[]{ new Integer(nSeverity)});
   }//deleteAllBySeverity

    public static int deleteAllBySeverity( int nSeverity )
        throws java.sql.SQLException
    {
        return deleteAll(WHERE_SEVERITY , new Object[]{ new Integer(nSeverity)});
   }//deleteAllBySeverity

    public static int deleteAllBySeverityAndDomain( TransactionManager tzm, int nSeverity, Domain oDomain )
        throws java.sql.SQLException
    {
        return deleteAll(tzm, WHERE_SEVERITY+" AND " + WHERE_DOMAIN_ID , new Object[]{ new Integer(nSeverity), new Long(oDomain == null ? OID_NULL : oDomain.getOid())});
   }//deleteAllBySeverityAndDomain

    public static int deleteAllBySeverityAndDomain( int nSeverity, Domain oDomain )
        throws java.sql.SQLException
    {
        return deleteAll(WHERE_SEVERITY+" AND " + WHERE_DOMAIN_ID , new Object[]{ new Integer(nSeverity), new Long(oDomain == null ? OID_NULL : oDomain.getOid())});
   }//deleteAllBySeverityAndDomain

    public static int deleteAllBySeverityAndDomainAndEventState( TransactionManager tzm, int nSeverity, Domain oDomain, int nEventState )
        throws java.sql.SQLException
    {
        return deleteAll(tzm, WHERE_SEVERITY+" AND " + WHERE_DOMAIN_ID+" AND " + WHERE_EVENTSTATE , new Object[]{ new Integer(nSeverity), new Long(oDomain == null ? OID_NULL : oDomain.getOid()), new Integer(nEventState)});
   }//deleteAllBySeverityAndDomainAndEventState

    public static int deleteAllBySeverityAndDomainAndEventState( int nSeverity, Domain oDomain, int nEventState )
        throws java.sql.SQLException
    {
        return deleteAll(WHERE_SEVERITY+" AND " + WHERE_DOMAIN_ID+" AND " + WHERE_EVENTSTATE , new Object[]{ new Integer(nSeverity), new Long(oDomain == null ? OID_NULL : oDomain.getOid()), new Integer(nEventState)});
   }//deleteAllBySeverityAndDomainAndEventState

    public static int deleteAllByUnit( TransactionManager tzm, Unit oUnit )
        throws java.sql.SQLException
    {
        return deleteAll(tzm, WHERE_UNIT_ID , new Object[]{ new Long(oUnit == null ? OID_NULL : oUnit.getOid())});
   }//deleteAllByUnit

    public static int deleteAllByUnit( Unit oUnit )
        throws java.sql.SQLException
    {
        return deleteAll(WHERE_UNIT_ID , new Object[]{ new Long(oUnit == null ? OID_NULL : oUnit.getOid())});
   }//deleteAllByUnit


    public static int deleteAllByUser( TransactionManager tzm, User oUser )
        throws java.sql.SQLException
    {
        return deleteAll(tzm, WHERE_USER_ID , new Object[]{ new Long(oUser == null ? OID_NULL : oUser.getOid())});
   }//deleteAllByUser

    public static int deleteAllByUser( User oUser )
        throws java.sql.SQLException
    {
        return deleteAll(WHERE_USER_ID , new Object[]{ new Long(oUser == null ? OID_NULL : oUser.getOid())});
   }//deleteAllByUser





    /**
    	Invalidates an AuditLogEntry bean in the Cache in response to a database operation to one of its records.<br>
    	This is then propagated to the registered model listeners.

    	@param szEvent specifies the ModelEvent to respond to (e.g. INSERT, UPDATE, DELETE).
    	@param modelBean specifies the AuditLogEntry data bean to use for event invalidation.
    */
    public static void invalidate( CRUDEventType szEvent , DbBean modelBean ){
    		// The cast is unchecked, so modelBean must be an AuditLogEntry.
    		AuditLogEntry mAuditLogEntrybean = (AuditLogEntry)modelBean;
    		if( mAuditLogEntrybean.transaction == null){
    		    mAuditLogEntrybean.transaction = GlobalInjectService.getService(TransactionManager.class);
    		}
    		// cachedBean is read before the cache changes, so it holds the state from before this
    		// event and supplies the old foreign keys used below.
    		AuditLogEntry cachedBean = m_lhmPKCache.get(mAuditLogEntrybean.getOid());
    		// The PK and find caches are updated only in the PerformReload and Initialized states.
    		// In every state the parent caches below are still cleared and the listeners notified;
    		// the cases fall through into an empty default.
    		switch( dbEvent){
    			case PerformReload:
    			  case Initialized:
    			  if( mAuditLogEntrybean != null ){
    				  long lOid = mAuditLogEntrybean.getOid();
    				  if( lOid != OID_NULL ){
    					  switch( szEvent ){
    					      case INSERT :
    						  // The bean is put before fireFindKeyEventChange, so the find-key
    						  // handling can see it in the PK cache passed along.
    						  m_lhmPKCache.put( new Long( lOid ), mAuditLogEntrybean );
    						  m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
    						  break;
    					      case UPDATE  :
    						  // An update replaces the cached entry with the bean passed in, and
    						  // only then tells the find cache.
    						  m_lhmPKCache.remove(lOid);
    						  m_lhmPKCache.put(lOid,mAuditLogEntrybean);
    						  m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
    						  break;
    					      case DELETE  :
    						  // Here the find cache is told first, while the bean is still in the
    						  // PK cache, and the bean is removed afterwards: the reverse of the
    						  // insert and update order.
    						  m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
    						  m_lhmPKCache.remove(lOid);
    						  break;
    						default:

    					  }
    				}
    			}
    			default:

    		}



	    long bdOid = 0l;
	    long bdOldDSViewServerAuditLogOid = 0l;
	    long bdNewDSViewServerAuditLogOid = 0l;
	    long bdOldDomainAuditLogOid = 0l;
	    long bdNewDomainAuditLogOid = 0l;
	    long bdOldUserAuditLogOid = 0l;
	    long bdNewUserAuditLogOid = 0l;
	    long bdOldUnitAuditLogOid = 0l;
	    long bdNewUnitAuditLogOid = 0l;

   	bdOid = mAuditLogEntrybean.getOid();

   	Long l = new Long(bdOid);
	    Trace.logFine("AuditLogEntry:invalidate","Model Events {" + szEvent.name() + "} , OID {" + l +"}, Cache Size {" + m_lhmPKCache.getSize() +"}");


   	// cachedBean is the bean cached before this event, if any, so when a foreign key changes
   	// both the old and the new parent's cache are cleared.
	    bdOldDSViewServerAuditLogOid = cachedBean == null ? mAuditLogEntrybean.getDSViewServerId(): cachedBean.getDSViewServerId() ;
	    bdNewDSViewServerAuditLogOid = mAuditLogEntrybean.getDSViewServerId();
	    bdOldDomainAuditLogOid = cachedBean == null ? mAuditLogEntrybean.getDomainId(): cachedBean.getDomainId() ;
	    bdNewDomainAuditLogOid = mAuditLogEntrybean.getDomainId();
	    bdOldUserAuditLogOid = cachedBean == null ? mAuditLogEntrybean.getUserId(): cachedBean.getUserId() ;
	    bdNewUserAuditLogOid = mAuditLogEntrybean.getUserId();
	    bdOldUnitAuditLogOid = cachedBean == null ? mAuditLogEntrybean.getUnitId(): cachedBean.getUnitId() ;
	    bdNewUnitAuditLogOid = mAuditLogEntrybean.getUnitId();



	    // Old and new parents are both cleared when they differ; for example, a move from domain 7
	    // to domain 9 clears 7 and 9. A new or unchanged bean clears just its one parent, and a
	    // bean with no parent clears the entry for OID_NULL.
	    DSViewServer.invalidateCachedRFKAuditLog(bdOldDSViewServerAuditLogOid);
	    if(bdOldDSViewServerAuditLogOid != bdNewDSViewServerAuditLogOid){
    		DSViewServer.invalidateCachedRFKAuditLog(bdNewDSViewServerAuditLogOid);
	    }
	    Domain.invalidateCachedRFKAuditLog(bdOldDomainAuditLogOid);
	    if(bdOldDomainAuditLogOid != bdNewDomainAuditLogOid){
    		Domain.invalidateCachedRFKAuditLog(bdNewDomainAuditLogOid);
	    }
	    User.invalidateCachedRFKAuditLog(bdOldUserAuditLogOid);
	    if(bdOldUserAuditLogOid != bdNewUserAuditLogOid){
    		User.invalidateCachedRFKAuditLog(bdNewUserAuditLogOid);
	    }
	    Unit.invalidateCachedRFKAuditLog(bdOldUnitAuditLogOid);
	    if(bdOldUnitAuditLogOid != bdNewUnitAuditLogOid){
    		Unit.invalidateCachedRFKAuditLog(bdNewUnitAuditLogOid);
	    }

   	// Listeners receive the class, the oid and the event name, e.g. "DELETE".
   	ModelEventPropogater.propogate( m_alListeners , AuditLogEntry.class , bdOid, szEvent.name() );
   }//invalidate


	//Private Methods----------------

	/*!
	* Binds the variables to the query's positional parameters.<br>
	* @param qy Query to bind
	* @param oVars Object or Object[] to bind
	*/
	private static void bindVars( Query qy, Object oVars )
		throws java.sql.SQLException
	{

		// With null oVars nothing is bound.
		if( oVars == null ) return;

		Object[] aoVars = null;

		// A single value is treated as a one-element array. Element i binds to positional
		// parameter i+1, matching the ?1, ?2 numbering that convert writes.
		if( oVars instanceof Object[] ) aoVars = ( Object[] )oVars;
		else aoVars = new Object[]{oVars};

		for( int nIdx = 0; nIdx < aoVars.length; nIdx++ ){
			Object object = aoVars[ nIdx ];
			if( object == null ){
				// A null element binds the int constant java.sql.Types.VARCHAR as its value.
				// convert removes null values before this runs on the clause paths, so a null
				// reaches here only when the clause was empty.
				qy.setParameter(nIdx + 1, java.sql.Types.VARCHAR);   
			}else if( object instanceof java.lang.Long ){
				qy.setParameter(nIdx + 1, ((java.lang.Long)object).longValue());
			}else if( object instanceof java.lang.Integer ){
				qy.setParameter(nIdx + 1, ((java.lang.Integer)object).intValue());
			}else if( object instanceof java.lang.Float ){
				qy.setParameter(nIdx + 1, ((java.lang.Float)object).floatValue());
			}else if( object instanceof java.lang.Double ){
				qy.setParameter(nIdx + 1, ((java.lang.Double)object).doubleValue());
			}else if( object instanceof java.lang.Byte ){
				qy.setParameter(nIdx + 1, ((byte)object));
			}else if( object instanceof java.lang.Short ){
				qy.setParameter(nIdx + 1, ((java.lang.Short)object).shortValue());
			}else if( object instanceof java.lang.Boolean ){
				// Booleans bind as bytes: true as BYTE_TRUE (0) and false as BYTE_FALSE (-1).
				qy.setParameter(nIdx + 1, ( (( java.lang.Boolean )object).booleanValue()? BYTE_TRUE : BYTE_FALSE));
			}else if( object instanceof BigDecimal ){
				qy.setParameter(nIdx + 1, ((java.math.BigDecimal)object));
			}else if( object instanceof byte[] ){
				qy.setParameter(nIdx + 1, ((byte[])object));
			}else if( object instanceof java.util.Date ){
				// A Date binds as its epoch milliseconds, matching the long event_date column, and
				// a DbBean binds as its oid.
				qy.setParameter(nIdx + 1, ( ( java.util.Date )object).getTime() );
			}else if( object instanceof DbBean ){
				qy.setParameter(nIdx + 1, ( ( DbBean )object).getOid() );
			}else{
				// Any other type binds its toString() text, e.g. a Character 'x' binds "x".
				qy.setParameter(nIdx + 1, object.toString() );
			}

		}//for

	}//bindVars

    /*
    	Rewrites each '?' into a numbered positional parameter and turns
    	"= ?" with a null value into "is null"; returns the clause under key 0
    	and the remaining values under key 1.
    */
    private static Map convert( String sWhere, Object oVars) {
        // Returns null for null oVars, so callers keep the clause and the values unchanged.
        if( oVars == null ) return null;

        // Appending '/' after each '?' lets split("/") cut the clause into segments that each end
        // at one placeholder, e.g. "a = ? AND b = ?" gives "a = ?" and " AND b = ?".
        sWhere = sWhere.replace("?","?/");

        Object[] aoVars = null;

        if( oVars instanceof Object[] ) aoVars = ( Object[] )oVars;
        else aoVars = new Object[]{oVars};
        int j = 0;
        String strWhere = "";
        String str = "  ";
        String lastStr = "";

        Map tp = new HashMap();

        // Text after the last '?' forms its own trailing segment, e.g. "a = ? ORDER BY x" splits
        // into "a = ?" and " ORDER BY x". When the clause ends with '?', split drops the empty
        // trailing piece, so the counts match and lastStr stays empty.
        if (sWhere.split("/").length != aoVars.length) {
            lastStr = sWhere.split("/")[aoVars.length];
        }

        for( int nIdx = 0; nIdx < aoVars.length; nIdx++ ){
            Object object = aoVars[ nIdx ];

            strWhere = sWhere.split("/")[nIdx];

            // A null value turns its "= ?" into " is null " and uses no parameter number, while a
            // non-null one gets j+1 after its '?', so the numbers stay consecutive. For values
            // {null, 5}, the first segment becomes is null and the second gets ?1, bound to 5.
            if( object == null ){
                str = str + strWhere.replace("= ?"," is null ");
            }else {
                str = str + strWhere + (j+1) + " ";
                tp.put(j, object);
                j++;
            }
        }//for
        // Rebuilds the value array from the map in parameter order, so index k binds to ?k+1.
        aoVars = new Object[tp.size()];
        for( int k = 0; k < tp.size(); k++ ){
            aoVars[k] = tp.get(k);
        }

        Map returnObj = new HashMap();
        // The result is keyed by Integer 0, holding the clause with its leading two spaces and any
        // trailing text, and by Integer 1, holding the Object[] values; callers read both with
        // tp.get(0) and tp.get(1).
        returnObj.put(0, str+lastStr);
        returnObj.put(1, aoVars);

        return returnObj;
    }

	protected void generateBean( AbstractAuditLogEntry objBean, Object[] row )
        throws java.sql.SQLException
    {
        // Fills this bean from a raw row by column position: index 1 is the oid, indexes 2 to 19
        // follow the field order declared above, and index 0 is not read. row[1] must be non-null
        // because the oid is parsed without a null check; the other NULL columns become OID_NULL,
        // -1, Long.MIN_VALUE or null.
        m_lOid =  Long.parseLong(row[1].toString());
        m_lDSViewServerId =  (null == row[2]) ? OID_NULL : Long.parseLong(row[2].toString());
        m_lDomainId =  (null == row[3]) ? OID_NULL : Long.parseLong(row[3].toString());
        m_nType =  (null == row[4]) ? -1 : Integer.parseInt(row[4].toString());
        m_nSeverity =  (null == row[5]) ? -1 : Integer.parseInt(row[5].toString());
        m_nCategory =  (null == row[6]) ? -1 : Integer.parseInt(row[6].toString());
        m_nEventId =  (null == row[7]) ? -1 : Integer.parseInt(row[7].toString());
        m_nTrapType =  (null == row[8]) ? -1 : Integer.parseInt(row[8].toString());
        m_nSpecificTrapCode =  (null == row[9]) ? -1 : Integer.parseInt(row[9].toString());
        m_szEnterprise =  (null == row[10]) ? null : row[10].toString();
        m_lUserId =  (null == row[11]) ? OID_NULL : Long.parseLong(row[11].toString());
        m_szUserName =  (null == row[12]) ? null : row[12].toString();
        m_lUnitId =  (null == row[13]) ? OID_NULL : Long.parseLong(row[13].toString());
        m_szUnitName =  (null == row[14]) ? null : row[14].toString();
        // The params column is cast directly, so row[15] must be a byte[] or null.
        m_abyParams =  (byte[])row[15];
        m_nVariantId =  (null == row[16]) ? -1 : Integer.parseInt(row[16].toString());
        m_nEventState =  (null == row[17]) ? -1 : Integer.parseInt(row[17].toString());
        m_lEventDate =  (null == row[18]) ? Long.MIN_VALUE : Long.parseLong(row[18].toString());
        m_szEventHistory =  (null == row[19]) ? null : row[19].toString();

	}//generateBean


	/**
	 * Patches the loaded entity in place by reflection on AbstractAuditLogEntry's declared fields,
	 * so it works on any subclass instance. Wrapper fields that JPA left null get the same
	 * sentinels the field initializers use. Returns the same instance, or null for null input.
	 */
	protected static AuditLogEntry populateBean( AuditLogEntry tb ){
        Field fieldBeanProperty = null;

	    if( null == tb) return null;

	    try {

	    	fieldBeanProperty = AbstractAuditLogEntry.class.getDeclaredField("m_lDSViewServerId");
	    	fieldBeanProperty.setAccessible(true);
	    	Long lObjDSViewServerId = (Long)fieldBeanProperty.get(tb);
	       if(null == lObjDSViewServerId){
	            fieldBeanProperty.set(tb, AuditLogEntry.OID_NULL);
	        }
	    	fieldBeanProperty = AbstractAuditLogEntry.class.getDeclaredField("m_lDomainId");
	    	fieldBeanProperty.setAccessible(true);
	    	Long lObjDomainId = (Long)fieldBeanProperty.get(tb);
	       if(null == lObjDomainId){
	            fieldBeanProperty.set(tb, AuditLogEntry.OID_NULL);
	        }
	    	fieldBeanProperty = AbstractAuditLogEntry.class.getDeclaredField("m_nType");
	    	fieldBeanProperty.setAccessible(true);
	    	Integer iObjType = (Integer)fieldBeanProperty.get(tb);
	       if(null == iObjType){
	            fieldBeanProperty.set(tb, -1);
	        }
	    	fieldBeanProperty = AbstractAuditLogEntry.class.getDeclaredField("m_nSeverity");
	    	fieldBeanProperty.setAccessible(true);
	    	Integer iObjSeverity = (Integer)fieldBeanProperty.get(tb);
	       if(null == iObjSeverity){
	            fieldBeanProperty.set(tb, -1);
	        }
	    	fieldBeanProperty = AbstractAuditLogEntry.class.getDeclaredField("m_nCategory");
	    	fieldBeanProperty.setAccessible(true);
	    	Integer iObjCategory = (Integer)fieldBeanProperty.get(tb);
	       if(null == iObjCategory){
	            fieldBeanProperty.set(tb, -1);
	        }
	    	fieldBeanProperty = AbstractAuditLogEntry.class.getDeclaredField("m_nEventId");
	    	fieldBeanProperty.setAccessible(true);
	    	Integer iObjEventId = (Integer)fieldBeanProperty.get(tb);
	       if(null == iObjEventId){
	            fieldBeanProperty.set(tb, -1);
	        }
	    	fieldBeanProperty = AbstractAuditLogEntry.class.getDeclaredField("m_nTrapType");
	    	fieldBeanProperty.setAccessible(true);
	    	Integer iObjTrapType = (Integer)fieldBeanProperty.get(tb);
	       if(null == iObjTrapType){
	            fieldBeanProperty.set(tb, -1);
	        }
	    	fieldBeanProperty = AbstractAuditLogEntry.class.getDeclaredField("m_nSpecificTrapCode");
	    	fieldBeanProperty.setAccessible(true);
	    	Integer iObjSpecificTrapCode = (Integer)fieldBeanProperty.get(tb);
	       if(null == iObjSpecificTrapCode){
	            fieldBeanProperty.set(tb, -1);
	        }
	    	fieldBeanProperty = AbstractAuditLogEntry.class.getDeclaredField("m_szEnterprise");
	    	fieldBeanProperty.setAccessible(true);
	    	String sObjEnterprise = (String)fieldBeanProperty.get(tb);
	       if(null == sObjEnterprise){
	            fieldBeanProperty.set(tb, null);
	        }
	    	fieldBeanProperty = AbstractAuditLogEntry.class.getDeclaredField("m_lUserId");
	    	fieldBeanProperty.setAccessible(true);
	    	Long lObjUserId = (Long)fieldBeanProperty.get(tb);
	       if(null == lObjUserId){
	            fieldBeanProperty.set(tb, AuditLogEntry.OID_NULL);
	        }
	    	fieldBeanProperty = AbstractAuditLogEntry.class.getDeclaredField("m_szUserName");
	    	fieldBeanProperty.setAccessible(true);
	    	String sObjUserName = (String)fieldBeanProperty.get(tb);
	       if(null == sObjUserName){
	            fieldBeanProperty.set(tb, null);
	        }
	    	fieldBeanProperty = AbstractAuditLogEntry.class.getDeclaredField("m_lUnitId");
	    	fieldBeanProperty.setAccessible(true);
	    	Long lObjUnitId = (Long)fieldBeanProperty.get(tb);
	       if(null == lObjUnitId){
	            fieldBeanProperty.set(tb, AuditLogEntry.OID_NULL);
	        }
	    	fieldBeanProperty = AbstractAuditLogEntry.class.getDeclaredField("m_szUnitName");
	    	fieldBeanProperty.setAccessible(true);
	    	String sObjUnitName = (String)fieldBeanProperty.get(tb);
	       if(null == sObjUnitName){
	            fieldBeanProperty.set(tb, null);
	        }
	    	fieldBeanProperty = AbstractAuditLogEntry.class.getDeclaredField("m_abyParams");
	    	fieldBeanProperty.setAccessible(true);
	    	byte[] abyObjParams = (byte[])fieldBeanProperty.get(tb);
	        if(null == abyObjParams){

	        }
	    	fieldBeanProperty = AbstractAuditLogEntry.class.getDeclaredField("m_nVariantId");
	    	fieldBeanProperty.setAccessible(true);
	    	Integer iObjVariantId = (Integer)fieldBeanProperty.get(tb);
	       if(null == iObjVariantId){
	            fieldBeanProperty.set(tb, -1);
	        }
	    	fieldBeanProperty = AbstractAuditLogEntry.class.getDeclaredField("m_nEventState");
	    	fieldBeanProperty.setAccessible(true);
	    	Integer iObjEventState = (Integer)fieldBeanProperty.get(tb);
	       if(null == iObjEventState){
	            fieldBeanProperty.set(tb, -1);
	        }
	    	fieldBeanProperty = AbstractAuditLogEntry.class.getDeclaredField("m_lEventDate");
	    	fieldBeanProperty.setAccessible(true);
	    	Long EventDate = (Long)fieldBeanProperty.get(tb);
	       if(null == EventDate){
	            fieldBeanProperty.set(tb, Long.MIN_VALUE);
	        }
	    	fieldBeanProperty = AbstractAuditLogEntry.class.getDeclaredField("m_szEventHistory");
	    	fieldBeanProperty.setAccessible(true);
	    	String sObjEventHistory = (String)fieldBeanProperty.get(tb);
	       if(null == sObjEventHistory){
	            fieldBeanProperty.set(tb, null);
	        }
	    } catch ( java.lang.NoSuchFieldException nsfe ){
            // A renamed field or a refused access is logged, and the partly patched bean is still
            // returned.
            Trace.logError("AuditLogEntry.populateBean","Field name invalid, " + nsfe.getMessage(), nsfe);
        } catch( java.lang.IllegalAccessException iae) {
            Trace.logError("AuditLogEntry.populateBean", "Access issue, " + iae.getMessage(), iae);
        }

        return tb;
    }//populateBean


	    /*!
	* Copy of the object.<br>
	* Useful for caching objects that will be populated from an external source.<br>
	* The Params byte array is duplicated; other fields are shared with the original.
	*/
	public AuditLogEntry trueCopy(){
	    try{
		// clone() makes a field-by-field copy. Only m_abyParams is duplicated: Strings and wrapper
		// objects are immutable, so sharing them lets neither bean change the other, while the
		// transaction reference stays shared. A CloneNotSupportedException yields null, which
		// callers such as copy() check for.
		AbstractAuditLogEntry dbBean = (AbstractAuditLogEntry)clone();

		    if(m_abyParams !=null) dbBean.m_abyParams = m_abyParams.clone();

	    	return (AuditLogEntry)dbBean;
	    }catch( CloneNotSupportedException cnse ){}
	    return null;
	}//trueCopy

	public static void addModelListener( ModelListener ml ){
	    synchronized( m_alListeners ){
	        // Null and duplicates, judged by equals, are ignored; add and remove lock the same
	        // list.
	        if( ml != null && !m_alListeners.contains(ml)){
	            m_alListeners.add( ml );
	        }
	    }
	}



    public static void removeModelListener( ModelListener ml ){
        synchronized( m_alListeners ){
            // Removing a listener that was never added leaves the list unchanged.
            m_alListeners.remove( ml );
        }
    }//removeModelListener


    public String toString() {
        return "AuditLogEntry[" + m_lOid + "]";
    }

    /**
     * An unsaved bean hashes by identity. Once an oid is set, the hash is the low 32 bits of the
     * oid, e.g. oid 4294967298 hashes to 2, so the hash changes on the first save, and a bean put
     * in a hash-based set or map before that save is not found there afterwards.
     */
    public int hashCode(){
        if( m_lOid == OID_NULL ) return super.hashCode();
        return ( int )m_lOid;
    }

    public boolean equals( Object object ){
        // A saved bean and its copy() are unequal, because the copy's oid is OID_NULL, while two
        // finds of the same row return equal beans.
        if( object == null || !(object instanceof AbstractAuditLogEntry )) return false;
        long lOid = (( AbstractAuditLogEntry )object).m_lOid;
        // Two beans are equal only when both are saved with the same oid, or are the same bean.
        return object == this || ( lOid == m_lOid && lOid != OID_NULL );
    }


    /*
    	Interface Filter
    	Provides entry-level filter processing for the findAll method.
    */
        public interface Filter extends BaseFilter {
		/*!
			Implements a filter.<br>
			Depending of what has been defined to be filtered upon,
			an int constant is returned to indicate what to do
			with the current bean and the results.
			@return on of the FILTER_XXX integer constants.
		*/
			public int filter( com.valtarex.dsview.server.model.AuditLogEntry bean )
			throws java.sql.SQLException;
        }



        /**
         * findAll lets calls with a QueryFilter use the caches, and stores their oid lists under a
         * FindKey built with the filter, so this class's equals and hashCode take part in those
         * keys.
         */
        public static abstract class QueryFilter implements com.valtarex.dsview.server.model.AuditLogEntry.Filter{

        	private int firstResult;
        	private int maxResult;

    		/**
    		 * For example, firstResult 20 and maxResult 10 add 31*20 + 961*10 = 10230 to the
    		 * class-name and user hashes. The method requires User.getThreadUser() to be non-null.
    		 */
    		@Override
    		public int hashCode(){
    			// The hash takes the filter class, its paging values and the current thread's user,
    			// so two QueryFilters compare equal only when all three match.
    			return (getClass().getName().hashCode()+
    					User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult);
    		}

    		@Override
    		public boolean equals(Object obj){
    			// Equality also needs the same class and paging values; the hash ties it to the
    			// thread user.
    			return ( obj != null && getClass() == obj.getClass() && this.hashCode() == obj.hashCode()
    					&& firstResult == ((QueryFilter) obj).firstResult && maxResult == ((QueryFilter) obj).maxResult);
    		}

            /**
             * Both paging values feed hashCode and equals, so changing them changes how this
             * filter compares.
             */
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
         * Deletes every bean it is shown through the instance delete in the given transaction and
         * counts it, whatever delete returns. Returning SKIP_CONTINUE keeps nothing in findAll's
         * result list.
         */
        private static class DeletionFilter implements Filter{
        private TransactionManager m_conn;
        private int m_nCnt;

    	//Constructor
	        private DeletionFilter( TransactionManager conn ){
			m_conn = conn;
	    	}//Constructor




		public int filter(com.valtarex.dsview.server.model.AuditLogEntry bean) throws java.sql.SQLException{
        	bean.delete( m_conn );
        	m_nCnt++;
        	return FILTER_SKIP_CONTINUE;
		}//filter

		public int getCount(){
			return m_nCnt;
		}//getCount

    }//DeletionFilter
    public static void loadData(DBEventType event) {
        try {
            // Clearing the PK cache first drops its size to 0, so the findAll() below skips every
            // cache test and reads all rows from the database.
            m_lhmPKCache.clear();
            int resultSize = 0;
            List<AuditLogEntry> listElement = findAll();
            if(null != listElement && !listElement.isEmpty()){
                resultSize = listElement.size();
                // PerformReload sends each bean through invalidate as an INSERT, which fills the
                // PK cache only while dbEvent is PerformReload or Initialized, and also updates
                // find keys, clears parent caches and notifies listeners. PerformInitialize
                // bulk-loads the list with putValues and fires none of that. Any other event
                // leaves the cache empty.
                switch(event){
                case PerformReload:                    
                    for(AuditLogEntry item : listElement){
                        try {
                        invalidate( CRUDEventType.INSERT, item);
                        } catch(Exception ex){
                            // A failure on one bean is logged, and the remaining beans are still
                            // processed.
                            Trace.logError("AuditLogEntry.loadData", "Invalidate Element", ex);
		}

                    }
	    		break;
                case PerformInitialize:
                    m_lhmPKCache.putValues(listElement);
    	    		break;
    			default:}
    		}
            com.valtarex.lib.debug.Trace.logInfo("AuditLogEntry.loadData", "Records in DB { " + resultSize + " }, Records in cache { " + (m_lhmPKCache.getSize()) + " }");
       } catch (SQLException e) {
            // A database failure is logged and not rethrown, so the PK cache can be left empty.
            com.valtarex.lib.debug.Trace.logError("AuditLogEntry", "Can not load data! " + e);
        }
    }//loadData

    public static void cleanUpCache() {
        // Empties both caches, and leaves their enabled state and dbEvent unchanged.
        m_lhmPKCache.clear();
		m_lhmFindCache.clear();
    }

    public Class<? extends DbBean> getDomainClass() {
        // Returns the abstract entity class, not the runtime subclass of this bean.
        return AbstractAuditLogEntry.class;
    }

    public TransactionManager getTransaction() {
        // Returns the shared static tranz, not this bean's own transaction field.
        return tranz;
    }

    public static void fireDBChangeEvent(DBEventType eventName) {
    	// dbEvent is set before the caches are toggled. Initialized and the Post states re-enable
    	// both caches, the Pre states disable them, and any other event only changes dbEvent.
    	// Cache reads in find, findAll and count also need dbEvent to be Initialized, so after a
    	// Post event the caches are enabled but are not read until Initialized is fired.
    	dbEvent = eventName;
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
			default:
	    }
	}

    /*
    	START CACHE-SUPPORT INTERFACE
    */
    private static DSViewLinkedCacheV2<Long, AuditLogEntry> m_lhmPKCache = null;
    /**
     * m_lhmPKCache maps oid to bean, and m_lhmFindCache maps a FindKey to the oids it matched.
     * Both are static, so every thread and every call shares them.
     */
    private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache = null;

    public static boolean isAuditLogEntryInCache( long lOid ){
        // Asks the PK cache directly, without the dbEvent test the finders apply.
        return m_lhmPKCache.get( lOid ) != null;
    }

    public static boolean isPKCacheEnabled() {
        // Reports only the PK cache's own flag, which fireDBChangeEvent toggles; the finders also
        // require dbEvent to be Initialized before reading it.
        return !m_lhmPKCache.isDisabled();
    }

    static{
    	// Static initializers run in textual order, so the two caches exist only once this last
    	// block has run. Both are built on the ehcache CacheManager singleton, under the names
    	// given here.
    	m_lhmPKCache = new DSViewLinkedCacheV2<Long, AuditLogEntry>("AuditLogEntry", CacheManager.getInstance());
    	m_lhmFindCache= new DSViewLinkedCacheFindKey<FindKey, List<Long>>("AuditLogEntry.FindKey", CacheManager.getInstance());
    }

}//AbstractAuditLogEntry
