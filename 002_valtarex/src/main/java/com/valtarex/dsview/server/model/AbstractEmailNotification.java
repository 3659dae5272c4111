/*
 * Maps rows of the email notification table to beans carrying a domain id, subject, sender,
 * recipients, event list and unit-group list, and gives them a static record API for finding,
 * listing, counting, saving and deleting. Reads go first to two shared caches: a primary-key cache
 * from oid to bean, and a find cache from a query key to the oids it matched. Reads use them only
 * while the static dbEvent is Initialized and the caches are enabled. fireDBChangeEvent switches
 * the caches on and off, loadData fills them, and invalidate keeps them current after each insert,
 * update or delete and clears the owning Domain's cached lists. Finders hand out clones rather
 * than cached instances. Writes run inside begin/end pairs on a TransactionManager and mark it
 * rollback-only on failure; where clauses use ? placeholders that convert and bindVars turn into
 * numbered, typed parameters.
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

@Entity
@EntityListeners({ModelBeanJPAListener.class})
@Table(name = "AVOCENTDATABASE.Email_Notifications")
@DiscriminatorColumn(name="entitytype", discriminatorType=DiscriminatorType.STRING, length=20)
@DiscriminatorValue("AbstractEmailNotification")
public abstract class AbstractEmailNotification extends BaseModelBean
{
	/*
	----------------------------------------------------------------------------------------------------------------------------------------
	Static Fields
	----------------------------------------------------------------------------------------------------------------------------------------
	*/
	@Inject protected static TransactionManager tranz;
	// Used by the no-argument save, delete and getEmailNotificationExtensions. It is transient, so
	// JPA does not map it, and the finders fill it from GlobalInjectService when a loaded bean
	// arrives without one. The static tranz above serves the static no-argument finders, counts
	// and deletes instead.
	@Inject @Transient protected TransactionManager transaction;
	// Marks a bean that has no database row yet. It equals the generator's unsaved-value of -1, so
	// a bean still holding it is persisted as new and given a sequence value. The same value also
	// stands for "no domain" in m_lDomainId and in the ByDomain helpers when they are passed a
	// null Domain.
	public static final long OID_NULL			 = -1L;
	// bindVars binds a Boolean query value as one of these two bytes: true becomes BYTE_TRUE and
	// false becomes BYTE_FALSE.
	private static final byte BYTE_TRUE		     = (byte)0x00;
	private static final byte BYTE_FALSE	     = (byte)0xFF;
	
	static
	{
		// Runs once when the class is loaded, so the model event manager knows this class before
		// any bean is created.
		ModelEventManager.getInstance().addModelListener(AbstractEmailNotification.class);
	}

	/*
	----------------------------------------------------------------------------------------------------------------------------------------
	Instance Fields
	----------------------------------------------------------------------------------------------------------------------------------------
	*/
	
	@Transient private volatile List[] m_lRFKCacheEmailNotificationExtensions = new List[1];

	// The oid is drawn from the named database sequence on persist. The unsaved-value of -1
	// matches OID_NULL, so a fresh bean is inserted, not merged.
	@Id @GeneratedValue(generator = "dsviewSequenceGenerator") @GenericGenerator(name = "dsviewSequenceGenerator", strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator", parameters = { @Parameter(name="sequence", value="AVOCENTDATABASE.oid_seq"), @Parameter(name="unsaved-value", value="-1") })
	@Column(name="oid")
	protected long m_lOid = OID_NULL;

	// Set to the construction time, and reset to the current time by save each time an existing
	// row is merged; getLastModified wraps it in a new Date.
	@Column(name = "timestamp")
	protected long m_lLastModified = System.currentTimeMillis();

	// Boxed so that a null column can be loaded; populateBean then turns null into OID_NULL so
	// getDomainId can unbox it. save refuses to write while it is still -1.
	@Column(name = "domain_id")
	protected Long m_lDomainId = -1L;

	@Column(name = "subject")
	protected String m_szSubject = null;

	@Column(name = "from_address")
	protected String m_szFromAddress = null;

	@Column(name = "to_address")
	protected String m_szToAddress = null;

	@Column(name = "notify_events")
	protected String m_szNotifyEvents = null;

	@Column(name = "notify_unit_groups")
	protected String m_szNotifyUnitGroups = null;

	/*
	----------------------------------------------------------------------------------------------------------------------------------------
	Public Static Fields
	----------------------------------------------------------------------------------------------------------------------------------------
	*/
	public static final String SQL_LASTMODIFIED		= "m_lLastModified";
	// Unlike the other SQL_ names, which give Java field names, this one gives the column name.
	public static final String SQL_OID				= "oid";
	public static final String SQL_DOMAINID			= "m_lDomainId";
	public static final String SQL_SUBJECT			= "m_szSubject";
	public static final String SQL_FROMADDRESS		= "m_szFromAddress";
	// Checked both by the setters and again by save(tzm). For example, a 65-character subject is
	// rejected, while a 64-character one is accepted.
	public static final int MAX_LENGTH_SUBJECT		= 64;
	public static final int MAX_LENGTH_FROMADDRESS	= 64;
	public static final int MAX_LENGTH_TOADDRESS	= 1024;
	public static final int MAX_LENGTH_NOTIFYEVENTS	= 1024;
	public static final String SQL_TOADDRESS		= "m_szToAddress";
	public static final int MAX_LENGTH_NOTIFYUNITGROUPS	= 1024;
	public static final String SQL_NOTIFYEVENTS		= "m_szNotifyEvents";
	public static final String SQL_NOTIFYUNITGROUPS	= "m_szNotifyUnitGroups";
	// The WHERE_ fragments name Java fields, not columns, because finders append them to "FROM
	// EmailNotification WHERE " as HQL. Callers join them with " AND " and pass one value per ?,
	// in the same order.
	public static final String WHERE_LASTMODIFIED_AFTER		= "m_lLastModified > ?";
	public static final String WHERE_LASTMODIFIED_BEFORE	= "m_lLastModified < ?";
	public static final String WHERE_LASTMODIFIED			= "m_lLastModified = ?";
	public static final String WHERE_OID									= "m_lOid = ?";
	public static final String WHERE_DOMAIN_ID								= "m_lDomainId = ?";
	public static final String WHERE_SUBJECT_BEFORE							= "m_szSubject < ?";
	public static final String WHERE_SUBJECT_AFTER							= "m_szSubject > ?";
	public static final String WHERE_SUBJECT_CASEINSENSITIVE				= "m_szSubject = ?";
	public static final String WHERE_SUBJECT								= "m_szSubject = ?";
	public static final String WHERE_FROM_ADDRESS_BEFORE					= "m_szFromAddress < ?";
	public static final String WHERE_FROMADDRESS_AFTER						= "m_szFromAddress > ?";
	public static final String WHERE_FROMADDRESS_CASEINSENSITIVE			= "m_szFromAddress = ?";
	public static final String WHERE_FROMADDRESS							= "m_szFromAddress = ?";
	public static final String WHERE_TO_ADDRESS_BEFORE						= "m_szToAddress < ?";
	public static final String WHERE_TOADDRESS_AFTER						= "m_szToAddress > ?";
	public static final String WHERE_TOADDRESS_CASEINSENSITIVE				= "m_szToAddress = ?";
	public static final String WHERE_TOADDRESS								= "m_szToAddress = ?";
	public static final String WHERE_NOTIFY_EVENTS_BEFORE					= "m_szNotifyEvents < ?";
	public static final String WHERE_NOTIFYEVENTS_AFTER						= "m_szNotifyEvents > ?";
	public static final String WHERE_NOTIFYEVENTS_CASEINSENSITIVE			= "m_szNotifyEvents = ?";
	public static final String WHERE_NOTIFYEVENTS							= "m_szNotifyEvents = ?";
	public static final String WHERE_NOTIFY_UNIT_GROUPS_BEFORE				= "m_szNotifyUnitGroups < ?";
	public static final String WHERE_NOTIFYUNITGROUPS_AFTER					= "m_szNotifyUnitGroups > ?";
	public static final String WHERE_NOTIFYUNITGROUPS_CASEINSENSITIVE		= "m_szNotifyUnitGroups = ?";
	public static final String WHERE_NOTIFYUNITGROUPS						= "m_szNotifyUnitGroups = ?";
	// Return codes of Filter.filter. KEEP adds the bean to the result and SKIP leaves it out;
	// CONTINUE goes on to the next row and STOP ends the scan. The single-row find returns the
	// first bean given either KEEP code and returns null on SKIP_STOP.
	public static final int FILTER_KEEP_CONTINUE	= 0;
	public static final int FILTER_KEEP_STOP		= 1;
	public static final int FILTER_SKIP_CONTINUE	= 2;
	public static final int FILTER_SKIP_STOP		= 3;

	/*
	----------------------------------------------------------------------------------------------------------------------------------------
	Instance Methods
	----------------------------------------------------------------------------------------------------------------------------------------
	*/

	/**
	 * Gets the Oid of this EmailNotification
	 * @return m_lOid
	 */
	public long getOid() { return m_lOid; }
	
	/**
	 * <strong> ADMIN USE ONLY </strong><BR>
	 * Do not set the OID field's value to anything other than OID_NULL unless you really know what you are doing.
	 * Often the OID field is used as a foreign key reference, if this field is changed mid-life you will effectively "lose"
	 * any links that this DbBean has to other DbBeans, such as parent-child relationships.
	 * Additionally, while {@link #refresh refresh} will return the appropriate DbBean, your code may NOT have the correct DbBean assigned to its Java Object. 
	 * @param lOid
	 */
	public void setOid(long lOid) { m_lOid = lOid; }

	/**
	 * Read-only getter for m_lLastModified
	 * @return m_lLastModified
	 */
	public Date getLastModified() { return new Date(m_lLastModified); }

	/**
	 * Gets the DomainId of this EmailNotification
	 * @return m_lDomainId
	 */
	public long getDomainId() { return m_lDomainId; }

	/**
	 * Sets the DomainId 
	 * @param lDomainId
	 * @exception IllegalArgumentException
	 */
	public void setDomainId(long lDomainId)
	{
		// -1 is refused because save and the rest of the class read it as "no domain".
		if(lDomainId == OID_NULL)
		{
			throw new IllegalArgumentException("DomainId cannot be OID_NULL.");
		}

		m_lDomainId = lDomainId;
	}

	/**
	 * Gets the Subject of this EmailNotification
	 * @return m_szSubject
	 */
	public String getSubject() { return m_szSubject; }

	/**
	 * Sets the Subject 
	 * @param szSubject
	 * @exception IllegalArgumentException
	 */
	public void setSubject(String szSubject)
	{
		if(szSubject == null)
		{
			throw new IllegalArgumentException("Subject cannot be null.");
		}
		// The null test repeats the check just above, so only the length matters here; 64
		// characters is the most a subject may have.
		if(szSubject != null && szSubject.length() > AbstractEmailNotification.MAX_LENGTH_SUBJECT)
		{
			throw new IllegalArgumentException("Subject too long. May only be "+ AbstractEmailNotification.MAX_LENGTH_SUBJECT + " characters long.");
		}

		m_szSubject = szSubject;
	}

	/**
	 * Gets the FromAddress of this EmailNotification
	 * @return m_szFromAddress
	 */
	public String getFromAddress() { return m_szFromAddress; }

	/**
	 * Sets the FromAddress 
	 * @param szFromAddress
	 * @exception IllegalArgumentException
	 */
	public void setFromAddress(String szFromAddress)
	{
		if(szFromAddress == null)
		{
			throw new IllegalArgumentException("FromAddress cannot be null.");
		}
		// The sender has the same 64-character limit as the subject.
		if(szFromAddress != null && szFromAddress.length() > AbstractEmailNotification.MAX_LENGTH_FROMADDRESS)
		{
			throw new IllegalArgumentException("FromAddress too long. May only be "+ AbstractEmailNotification.MAX_LENGTH_FROMADDRESS + " characters long.");
		}

		m_szFromAddress = szFromAddress;
	}

	/**
	 * Gets the ToAddress of this EmailNotification
	 * @return m_szToAddress
	 */
	public String getToAddress() { return m_szToAddress; }

	/**
	 * Sets the ToAddress 
	 * @param szToAddress
	 * @exception IllegalArgumentException
	 */
	public void setToAddress(String szToAddress)
	{
		if(szToAddress == null)
		{
			throw new IllegalArgumentException("ToAddress cannot be null.");
		}
		// The recipient text may hold up to 1024 characters; 1025 throws.
		if(szToAddress != null && szToAddress.length() > AbstractEmailNotification.MAX_LENGTH_TOADDRESS)
		{
			throw new IllegalArgumentException("ToAddress too long. May only be "+ AbstractEmailNotification.MAX_LENGTH_TOADDRESS + " characters long.");
		}

		m_szToAddress = szToAddress;
	}

	/**
	 * Gets the NotifyEvents of this EmailNotification
	 * @return m_szNotifyEvents
	 */
	public String getNotifyEvents() { return m_szNotifyEvents; }

	/**
	 * Sets the NotifyEvents 
	 * @param szNotifyEvents
	 * @exception IllegalArgumentException
	 */
	public void setNotifyEvents(String szNotifyEvents)
	{
		if(szNotifyEvents == null)
		{
			throw new IllegalArgumentException("NotifyEvents cannot be null.");
		}
		// Events have the same 1024-character limit as the recipients.
		if(szNotifyEvents != null && szNotifyEvents.length() > AbstractEmailNotification.MAX_LENGTH_NOTIFYEVENTS)
		{
			throw new IllegalArgumentException("NotifyEvents too long. May only be "+ AbstractEmailNotification.MAX_LENGTH_NOTIFYEVENTS + " characters long.");
		}

		m_szNotifyEvents = szNotifyEvents;
	}

	/**
	 * Gets the NotifyUnitGroups of this EmailNotification
	 * @return m_szNotifyUnitGroups
	 */
	public String getNotifyUnitGroups() { return m_szNotifyUnitGroups; }

	/**
	 * Sets the NotifyUnitGroups 
	 * @param szNotifyUnitGroups
	 * @exception IllegalArgumentException
	 */
	public void setNotifyUnitGroups(String szNotifyUnitGroups)
	{
		if(szNotifyUnitGroups == null)
		{
			throw new IllegalArgumentException("NotifyUnitGroups cannot be null.");
		}
		// Unit groups have the same 1024-character limit; a null or overlong value leaves the
		// field unchanged.
		if(szNotifyUnitGroups != null && szNotifyUnitGroups.length() > AbstractEmailNotification.MAX_LENGTH_NOTIFYUNITGROUPS)
		{
			throw new IllegalArgumentException("NotifyUnitGroups too long. May only be "+ AbstractEmailNotification.MAX_LENGTH_NOTIFYUNITGROUPS + " characters long.");
		}

		m_szNotifyUnitGroups = szNotifyUnitGroups;
	}


	/**
	 * Get the DbBean for the Domain record associated with this EmailNotification.
	 * @param tzm
	 * @return Returns a Domain DbBean
	 * @throws SQLException
	 */
	public Domain getDomain(TransactionManager tzm)
	throws SQLException
	{
		// Looks the domain up by the current id through the given manager; an unset id of -1 is
		// passed through unchanged to Domain.find.
		return Domain.find(tzm, m_lDomainId.longValue());
	}

	/**
	 * Gets the DbBean for the Domain record associated with this EmailNotification.
	 * @return Returns a Domain DbBean
	 * @exception SQLException
	 */
	public Domain getDomain() 
	throws SQLException
	{
		// Same lookup as above, but through Domain's own no-manager overload.
		return Domain.find(m_lDomainId.longValue());
	}

	/**
	 * Sets foreignOids.
	 * @param dbBean
	 */
	public void setDomain(Domain dbBean)
	{
		if(dbBean == null)
		{
			throw new IllegalArgumentException("Domain cannot be null.");
		}
	
		long lOid = (dbBean == null) ? OID_NULL : dbBean.getOid();
	
		// A Domain that has never been saved still has OID_NULL, and save would reject that id
		// later, so it is refused here.
		if(dbBean != null && lOid == OID_NULL)
		{
			throw new IllegalArgumentException("Domain must exist in the database to be assigned as a foreign key");
		}
	
		m_lDomainId = lOid;
	}

	/**
	 * Gets the DbBeans for the one-to-many EmailNotificationExtension records associated with this EmailNotification.
	 * @return 
	 * @throws SQLException
	 */
	public List getEmailNotificationExtensions()
	throws SQLException
	{
		try
		{
			// Delegates with the injected instance manager; any error that is not an SQLException
			// is wrapped in one that keeps the cause.
			return getEmailNotificationExtensions(transaction);
		}
		catch(Exception ex)
		{
			if(ex instanceof SQLException)
			{
				throw (SQLException)ex;
			}
	
			throw new SQLException("Error getEmailNotificationExtensions: "+ ex.getMessage(), ex);
		}
		finally
		{
	
		}
	}

	/**
	 * Gets the DbBeans for the one-to-many EmailNotificationExtension records associated with this EmailNotification.
	 * @param tzm
	 * @return 
	 * @throws SQLException
	 */
	public List getEmailNotificationExtensions(TransactionManager tzm)
	throws SQLException
	{
		// On a cache hit, each call builds a new list of fresh copies, so callers can change what
		// they get without touching the cached list.
		if (m_lRFKCacheEmailNotificationExtensions[0] != null && !m_lRFKCacheEmailNotificationExtensions[0].isEmpty())
		{
			List nl = new ArrayList(m_lRFKCacheEmailNotificationExtensions[0].size());
			Iterator it = m_lRFKCacheEmailNotificationExtensions[0].iterator();
			while (it.hasNext())
			{
				EmailNotificationExtension item = (EmailNotificationExtension)it.next();
				nl.add(item.trueCopy());
			}
			return nl;
		}
		// Children point back to this bean through m_lNotificationId, so the query binds this
		// bean's oid.
		List l = EmailNotificationExtension.findAll(tzm, "m_lNotificationId = ?", new Long(m_lOid));
		// Only a non-empty result is cached; a bean with no extensions queries the database on
		// every call.
		if (l.size() >= 1)
		{
			List nl = new ArrayList(l.size());
			Iterator it = l.iterator();
			while (it.hasNext())
			{
				EmailNotificationExtension item = (EmailNotificationExtension)it.next();
				nl.add(item.trueCopy());
			}
			// The cache keeps copies, while this first call returns the query's own list l; later
			// calls return copies of the cached copies.
			m_lRFKCacheEmailNotificationExtensions[0] = nl;
		}
		return l;
	}

	/**
	 * @throws SQLException
	 */
	public void save()
	throws SQLException
	{
		try
		{
			// save(tzm) calls begin and end again on this same manager, so the work runs inside a
			// nested pair; the outer end always runs in finally, and any failure first marks the
			// manager rollback-only.
			transaction.begin();
			save(transaction);
		}
		catch(Exception ex)
		{
			transaction.setRollbackOnly();
			
			if(ex instanceof SQLException)
			{
				throw (SQLException)ex;
			}
			
			throw new SQLException("Error save: "+ ex.getMessage(), ex);
		}
		finally
		{
			transaction.end();
		}
		
	}

	/**
	 * @param tzm
	 * @throws SQLException
	 */
	public void save(TransactionManager tzm)
	throws SQLException
	{
		
		// These checks repeat the setters' rules because fields can be filled without setters, for
		// example by generateBean or by JPA loading. They run before the try block, so a failure
		// here throws IllegalArgumentException without marking rollback; save() then wraps it in
		// an SQLException.
		if(m_lDomainId.longValue() == -1L)
		{
			throw new IllegalArgumentException("DomainId cannot be null.");
		}
		
		if(m_szSubject == null)
		{
			throw new IllegalArgumentException("Subject cannot be null.");
		}
		
		if(m_szSubject != null && m_szSubject.length() > AbstractEmailNotification.MAX_LENGTH_SUBJECT)
		{
			throw new IllegalArgumentException("Subject too long. May only be "+ AbstractEmailNotification.MAX_LENGTH_SUBJECT + " characters long.");
		}
		
		if(m_szFromAddress == null)
		{
			throw new IllegalArgumentException("FromAddress cannot be null.");
		}
		
		if(m_szFromAddress != null && m_szFromAddress.length() > AbstractEmailNotification.MAX_LENGTH_FROMADDRESS)
		{
			throw new IllegalArgumentException("FromAddress too long. May only be "+ AbstractEmailNotification.MAX_LENGTH_FROMADDRESS + " characters long.");
		}
		
		if(m_szToAddress == null)
		{
			throw new IllegalArgumentException("ToAddress cannot be null.");
		}
		
		if(m_szToAddress != null && m_szToAddress.length() > AbstractEmailNotification.MAX_LENGTH_TOADDRESS)
		{
			throw new IllegalArgumentException("ToAddress too long. May only be "+ AbstractEmailNotification.MAX_LENGTH_TOADDRESS + " characters long.");
		}
		
		if(m_szNotifyEvents == null)
		{
			throw new IllegalArgumentException("NotifyEvents cannot be null.");
		}
		
		if(m_szNotifyEvents != null && m_szNotifyEvents.length() > AbstractEmailNotification.MAX_LENGTH_NOTIFYEVENTS)
		{
			throw new IllegalArgumentException("NotifyEvents too long. May only be "+ AbstractEmailNotification.MAX_LENGTH_NOTIFYEVENTS + " characters long.");
		}
		
		if(m_szNotifyUnitGroups == null)
		{
			throw new IllegalArgumentException("NotifyUnitGroups cannot be null.");
		}
		
		if(m_szNotifyUnitGroups != null && m_szNotifyUnitGroups.length() > AbstractEmailNotification.MAX_LENGTH_NOTIFYUNITGROUPS)
		{
			throw new IllegalArgumentException("NotifyUnitGroups too long. May only be "+ AbstractEmailNotification.MAX_LENGTH_NOTIFYUNITGROUPS + " characters long.");
		}

		// The oid as it stands now decides between the insert branch and the update branch.
		long lOid = this.m_lOid;
		EntityManager em = null;

		try
		{
			tzm.begin();
			em = tzm.getEntityManager();

			if(lOid == OID_NULL)
			{
				// persist assigns the oid from the sequence generator, and setMustFlush asks the
				// wrapper to flush the insert.
				em.persist(this);

				tzm.getEntityManagerWrapper().setMustFlush(true);
			}
			else
			{
				// When no row has this oid, this branch writes nothing and save returns normally.
				EmailNotification cache = em.find(EmailNotification.class, m_lOid);

				if (cache != null)
				{
					// The managed row is reloaded from the database and its table version is
					// copied onto this bean, so the merge is checked against the version now
					// stored, not the one this bean was loaded with.
					em.refresh(cache);
					setVersion(cache.getTableVersion());
					// The update sets a new timestamp on every save of an existing row, even when
					// no other field changed.
					m_lLastModified = System.currentTimeMillis();
						

					em.merge(this);

					tzm.getEntityManagerWrapper().setMustFlush(true);
				}
			}
		}
		catch(Exception ex)
		{
			// Any failure, SQLException or not, leaves the transaction marked rollback-only before
			// it is rethrown.
			tzm.setRollbackOnly();

			if(ex instanceof SQLException)
			{
				throw (SQLException)ex;
			}

			throw new SQLException("Error save: "+ ex.getMessage(), ex);
		}
		finally
		{
			tzm.end();
		}
		
		this.m_lOid = getOid();
	}

	/**
	 * @return EmailNotification
	 */
	public EmailNotification copy()
	{
		// trueCopy returns null when cloning is not supported, and that null is passed on.
		AbstractEmailNotification dbBean = trueCopy();

		if(dbBean == null)
		{
			return null;
		}

		// Clearing the oid makes a later save persist the copy as a new row with its own sequence
		// value instead of merging over the source.
		dbBean.m_lOid = OID_NULL;

		return (EmailNotification)dbBean;
	}

	/**
	 * @return EmailNotification
	 * @throws SQLException
	 */
	public EmailNotification refresh()
	throws SQLException
	{
		// Returns a new instance from find; this object's fields are not changed.
		return EmailNotification.find(m_lOid);
	}

	/**
	 * @param tzm
	 * @return EmailNotification
	 * @throws SQLException
	 */
	public EmailNotification refresh(TransactionManager tzm)
	throws SQLException
	{
		return EmailNotification.find(tzm, m_lOid);
	}

	/**
	 * @return int
	 * @throws SQLException
	 */
	public int delete()
	throws SQLException
	{
		try
		{
			transaction.begin();
			return delete(transaction);
		}
		catch(Exception ex)
		{
			transaction.setRollbackOnly();
			
			if(ex instanceof SQLException)
			{
				throw (SQLException)ex;
			}
			
			throw new SQLException("Error delete: "+ ex.getMessage(), ex);
		}
		finally
		{
			transaction.end();
		}
	}

	/**
	 * @param tzm
	 * @return int
	 * @throws SQLException
	 */
	public int delete(TransactionManager tzm)
	throws SQLException
	{
		// A bean with no row cannot be deleted; this throws before any transaction work starts.
		if(m_lOid==OID_NULL)
		{
			throw new IllegalArgumentException("Bean Does Not Exist In Database!");
		}

		EmailNotification entityBean = null;

		try
		{
			tzm.begin();

			EntityManager em = tzm.getEntityManager();

			// A lookup failure is logged and rethrown.
			try
			{
				entityBean = em.find(EmailNotification.class, m_lOid);
			}
			catch (Exception e)
			{
				Trace.logInfo("EmailNotification:findEntity", e.getMessage());
				throw e;
			}

			// The row is already gone, so 0 is returned and nothing else is touched.
			if (entityBean == null)
			{
				return 0;
			}

			// Child extension rows that reference this oid are removed first, in the same
			// transaction as the parent.
			EmailNotificationExtension.deleteAll(tzm, "m_lNotificationId = ?", new Long(m_lOid));
			

			// The managed instance returned by merge is what gets removed.
			em.remove(em.merge(entityBean));
			// The bean is evicted from the primary-key cache at once, so the cached lookups in
			// find stop returning it.
			m_lhmPKCache.remove(entityBean.getOid());

			tzm.getEntityManagerWrapper().setMustFlush(true);

			return 1;
		}
		catch(Exception ex)
		{
			tzm.setRollbackOnly();

			if(ex instanceof SQLException)
			{
				throw (SQLException)ex;
			}

			throw new SQLException("Error delete OID: { "+ m_lOid +" } "+ ex.getMessage(), ex);
		}
		finally
		{
			tzm.end();	
		}
	}

	/**
	 * Method used to generate a valid long value for the m_lOid of this Object. This generated value is based on SQL sequences.
	 * @param tzm
	 * @return long
	 * @throws SQLException
	 */
	protected long generateOid(TransactionManager tzm)
	throws SQLException
	{
		try
		{
			// The next value comes from DbUtil for the table name; failures other than
			// SQLException are wrapped with their cause.
			return DbUtil.getNextId(tzm, "avocentdatabase.Email_Notifications");
		}
		catch(Exception ex)
		{
			if(ex instanceof SQLException)
			{
				throw (SQLException)ex;
			}

			throw new SQLException("Error generating OID: "+ ex.getMessage(), ex);
		}
	}

	/*
	----------------------------------------------------------------------------------------------------------------------------------------
	Class (static) Methods
	----------------------------------------------------------------------------------------------------------------------------------------
	*/

	/**
	 * @param lOid
	 * @return EmailNotification
	 * @throws SQLException
	 */
	public static EmailNotification find(long lOid)
	throws SQLException
	{
		try
		{
			// Uses the static tranz, so it needs no bean instance.
			return find(tranz, lOid);
		}
		catch(Exception ex)
		{
			if(ex instanceof SQLException)
			{
				throw (SQLException)ex;
			}

			throw new SQLException("Error find OID: "+ ex.getMessage(), ex);
		}
		finally
		{
		}
	}

	/**
	 * @param tzm
	 * @param lOid
	 * @return EmailNotification
	 * @throws SQLException
	 */
	public static EmailNotification find(TransactionManager tzm, long lOid)
	throws SQLException
	{
		// Only while the database state is Initialized and the cache is enabled and non-empty is
		// the primary-key cache consulted; in every other state the lookup goes straight to the
		// database.
		Long l = new Long(lOid);

		EmailNotification tb = null;
		EntityManager em = tzm.getEntityManager();
	
		try
		{
			if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
			{
				tb = m_lhmPKCache.get(l);
			}
	
			List ls = null;
			if (tb == null)
			{
				// The read-only hint tells Hibernate not to track the loaded entities for changes.
				Query query = em.createQuery(" FROM EmailNotification WHERE m_lOid = ? ");
				query.setParameter(1, lOid);
				query.setHint("org.hibernate.readonly", true);
				ls = query.getResultList();
				
				// No matching row gives null, not an exception.
				if (ls == null)
				{
					return null;
				}
				if (ls.size() <= 0)
				{
					return null;
				}
				
				Iterator iterator = ls.iterator();
				// The loop keeps the last bean; an oid matches at most one row, so in practice
				// that is the only one.
				while (iterator.hasNext())
				{
					tb =  populateBean((EmailNotification)iterator.next());
					// Beans loaded by JPA have no injected transaction, so one is taken from the
					// injector to make the no-argument save and delete usable.
					if (tb.transaction == null)
					{
						tb.transaction = GlobalInjectService.getService(TransactionManager.class);
					}			
				}
			}
		}
		catch(Exception ex)
		{
			if(ex instanceof SQLException)
			{
				throw (SQLException)ex;
			}
	
			throw new SQLException("Error findAll: "+ ex.getMessage(), ex);
		}
		finally
		{
		}		
		
		// Both the cache-hit path and the database path end here, so callers get a clone and never
		// the cached instance.
		return tb.trueCopy();
	}

	/**
	 * @return List
	 * @throws SQLException
	 */
	public static List findAll()
	throws SQLException
	{
		try
		{
			return findAll(tranz);
		}
		catch(Exception ex)
		{
			if(ex instanceof SQLException)
			{
				throw (SQLException)ex;
			}

			throw new SQLException("Error findAll: "+ ex.getMessage(), ex);
		}
		finally
		{
		}
	}

	/**
	 * @param tzm
	 * @return List
	 * @throws SQLException
	 */
	public static List findAll(TransactionManager tzm)
	throws SQLException
	{
		return findAll(tzm, null, null);
	}

	/**
	 * @param szWhere
	 * @param oVars
	 * @return List
	 * @throws SQLException
	 */
	public static List findAll(String szWhere, Object oVars)
	throws SQLException
	{
		try
		{
			return findAll(tranz, szWhere, oVars);
		}
		catch(Exception ex)
		{
			if(ex instanceof SQLException)
			{
				throw (SQLException)ex;
			}

			throw new SQLException("Error findAll( String , Object ): "+ ex.getMessage(), ex);
		}
		finally
		{
		}
	}

	/**
	 * @param tzm
	 * @param szWhere
	 * @param oVars
	 * @return List
	 * @throws SQLException
	 */
	public static List findAll(TransactionManager tzm, String szWhere, Object oVars)
	throws SQLException
	{
		return findAll(tzm, szWhere, oVars, null);
	}

	/**
	 * @param szWhere
	 * @param oVars
	 * @param filter
	 * @return List
	 * @throws SQLException
	 */
	public static List findAll(String szWhere, Object oVars, Filter filter)
	throws SQLException
	{
		try
		{
			return findAll(tranz, szWhere, oVars, filter);
		}
		catch(Exception ex)
		{
			if(ex instanceof SQLException)
			{
				throw (SQLException)ex;
			}

			throw new SQLException("Error findAll( String , Object , Filter ): "+ ex.getMessage(), ex);
		}
		finally
		{
		}
	}

	/**
	 * @param tzm
	 * @param szWhere
	 * @param oVars
	 * @param filter
	 * @return List
	 * @throws SQLException
	 */
	public static List findAll(TransactionManager tzm, String szWhere, Object oVars, Filter filter)
	throws SQLException
	{
		ArrayList al = new ArrayList();

		Query query = null;
		List<EmailNotification> lsEmailNotification = null;
		List<Long> oidList = null;
		Iterator tmpRs = null;
		EmailNotification obj = null;
		Iterator rs = null;
		boolean incremantalSelect = false;
		boolean ifQueryFromDB = false;
		// One key, built from the where text, the values, the filter and the Multiple type, is
		// used to find an earlier result and to store this call's result.
		FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);

		// The caches are read only when there is no filter or a QueryFilter; any other filter,
		// such as DeletionFilter, always reads from the database.
		if (filter == null || filter instanceof QueryFilter)
		{
			try
			{
				if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
				{
					// getOriginalKey returns the stored key equal to this one. Its oid list is
					// reused only if that key is not marked dirty.
					FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
					if (ofk != null && !ofk.isMultiFindKeyDirty()) 
					{
						oidList = m_lhmFindCache.get(ofk);
						if (oidList != null && !oidList.isEmpty())
						{
							lsEmailNotification = new ArrayList<EmailNotification>();
							for (Long item : oidList)
							{
								// If any oid has left the PK cache, the partial result is dropped
								// and the database is queried.
								EmailNotification value = m_lhmPKCache.get(item);
								if (value != null)
								{
									lsEmailNotification.add(value);
								}
								else
								{
									lsEmailNotification.clear();
									break;
								}
							}
							Trace.logFine("EmailNotification:findAll from FindKey", " ----Cache Record Size: { " + lsEmailNotification.size() + " }");
						}
					}
					else if (m_lhmPKCache.getSize() < 200000)
					{
						// With no usable key and fewer than 200000 cached beans, the where clause
						// is run against the cached beans themselves.
						lsEmailNotification = m_lhmPKCache.query(szWhere, oVars);
						if (lsEmailNotification != null && !lsEmailNotification.isEmpty()) {
							Trace.logFine("EmailNotification:findAll from Cache", " ----Cache Record Size: { " + lsEmailNotification.size() + " }");
						}
					}
				}
			}
			catch (Exception ex)
			{
				// A cache error is only logged; the list stays null or empty, and the database
				// query below runs.
				Trace.logError("EmailNotification.find from cache", ex.getMessage(), ex);
			}
		}
		
		// Incremental mode is chosen only when the class name is exactly the given string; it
		// limits the query to 100 rows.
		if (filter instanceof DeletionFilter && EmailNotification.class.getName().equals("com.valtarex.dsview.server.model.AuditLogEntry"))
		{
			incremantalSelect = true;
		}
		
		try
		{
			// The database is asked whenever the caches produced nothing, including when they were
			// skipped or matched no bean.
			if (lsEmailNotification == null || lsEmailNotification.isEmpty())
			{
				EntityManager em = tzm.getEntityManager();
				
				// An empty or blank where clause loads the whole table.
				if(szWhere == null || szWhere.trim().length() == 0)
				{
					query = em.createQuery("FROM EmailNotification");
				}
				else
				{
					// convert returns null when there are no values, and then the raw where text
					// and values are used as given.
					Map tp = convert(szWhere, oVars);
					if (tp != null)
					{
						szWhere = tp.get(0) + "";
						oVars = tp.get(1);
					}
					query = em.createQuery("FROM EmailNotification WHERE " + szWhere);
				}
		
				if (query == null)
				{
					return null;
				}
		
				// Values are bound after the query is built, so their order must follow the
				// numbered placeholders convert wrote.
				bindVars(query, oVars);
				
				if (incremantalSelect)
				{
					query.setMaxResults(100);
				}
				query.setHint("org.hibernate.readonly", true);
				// This flag decides how each row is copied below: database rows go through
				// populateBean, cached rows through trueCopy, so cached instances are never handed
				// out.
				ifQueryFromDB = true;
				lsEmailNotification = (List<EmailNotification>)query.getResultList();
				if (lsEmailNotification != null)
				{
					Trace.logFine("EmailNotification:findAll from db", " ----DB Record Size: { " + lsEmailNotification.size() + " }");
				}
		
			}
	
			// Collects the oids of the kept beans only, in result order, for the find cache.
			oidList = new ArrayList<Long>();
			do
			{
				rs = lsEmailNotification.iterator();
				if (!rs.hasNext())
				{
					break;
				}
		
				// The first pass uses the iterator whose hasNext was already checked above; tmpRs
				// is then set to null, so each later pass checks hasNext before reading.
				tmpRs = rs;
				while (true)
				{
					if(tmpRs == null)
					{
						if (!rs.hasNext())
						{
							break;
						}
					}
					else
					{
						rs = tmpRs;
						tmpRs = null;
					}

					if (ifQueryFromDB)
					{
						obj = populateBean((EmailNotification)rs.next());
					}
					else
					{
						obj = ((EmailNotification)rs.next()).trueCopy();
					}
					
					// A null bean is replaced by a new empty one from the injector, so the filter
					// and the result never see null.
					if (obj == null)
					{
						obj = GlobalInjectService.getService(EmailNotification.class);
					}
					else if (obj.transaction == null)
					{
						obj.transaction = GlobalInjectService.getService(TransactionManager.class);
					}
					
					// With no filter, every row is kept and the scan runs to the end.
					if(filter == null)
					{
						al.add(obj);
						oidList.add(new Long(obj.getOid()));
						obj = null;
						continue;
					}
					else
					{
						// The filter sees the bean before it is added. For example, KEEP_STOP on
						// the third row returns the first three rows it kept and reads no further.
						int nFilter = filter.filter(obj);

						if(nFilter == FILTER_SKIP_CONTINUE)
						{
							continue;
						}
						else if(nFilter == FILTER_SKIP_STOP)
						{
							break;
						}
						else if(nFilter == FILTER_KEEP_STOP)
						{
							al.add(obj);
							oidList.add(new Long(obj.getOid()));
							break;
						}
						else if(nFilter == FILTER_KEEP_CONTINUE)
						{
							al.add(obj);
							oidList.add(new Long(obj.getOid()));
							obj = null;
						}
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
			} while (true);
			
			// Stores this call's key with its oid list, but only for the same filter kinds that
			// may read the caches.
			if (dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && (filter == null || filter instanceof QueryFilter))
			{
				m_lhmFindCache.put(fk, oidList);
			}
	
			return al;
		}
		catch(Exception ex)
		{
			if(ex instanceof SQLException || ex instanceof StaleObjectStateException)
			{
                // A rollback is marked only when the manager reports an open transaction, with
                // getRefNO above zero; other failures are wrapped without marking.
                if(tzm.getRefNO() > 0)
                {
                     tzm.setRollbackOnly();
                }
				throw ex instanceof SQLException ? (SQLException)ex : new SQLException("Error findAll( TransactionManager , String, Object , Filter ): "+ ex.getMessage(), ex);
			}

			throw new SQLException("Error findAll( TransactionManager , String, Object , Filter ): "+ ex.getMessage(), ex);
		}
		finally
		{
			// clear all objects loaded into the entity manager
			tzm.getEntityManager().clear();
		}
	}

	/**
	 * @param tzm
	 * @param lForeignOid
	 * @return List
	 * @throws SQLException
	 */
	public static List findAllByDomainId(TransactionManager tzm, long lForeignOid)
	throws SQLException
	{
		// A scalar Long is wrapped into a one-element array by convert and bindVars.
		return findAll(tzm, AbstractEmailNotification.WHERE_DOMAIN_ID, new Long(lForeignOid));
	}

	/**
	 * @param lForeignOid
	 * @return List
	 * @throws SQLException
	 */
	public static List findAllByDomainId(long lForeignOid)
	throws SQLException
	{
		return findAll(AbstractEmailNotification.WHERE_DOMAIN_ID, new Long(lForeignOid));
	}

	/**
	 * @param tzm
	 * @param oDomain
	 * @return List
	 * @throws SQLException
	 */
	public static List findAllByDomain(TransactionManager tzm, Domain oDomain)
	throws SQLException
	{
		// A null Domain searches for domain id -1, that is, for beans with no domain set.
		return findAll(tzm, AbstractEmailNotification.WHERE_DOMAIN_ID, new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()) });
	}

	/**
	 * @param oDomain
	 * @return List
	 * @throws SQLException
	 */
	public static List findAllByDomain(Domain oDomain)
	throws SQLException
	{
		return findAll(AbstractEmailNotification.WHERE_DOMAIN_ID, new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()) });
	}

	/**
	 * @param tzm
	 * @param oDomain
	 * @param szSubject
	 * @return List
	 * @throws SQLException
	 */
	public static List findAllByDomainAndSubject(TransactionManager tzm, Domain oDomain, String szSubject)
	throws SQLException
	{
		// Values follow the ? order, domain first and then subject; a null subject becomes "is
		// null" through convert.
		return findAll(tzm, ""+AbstractEmailNotification.WHERE_DOMAIN_ID+" AND "+AbstractEmailNotification.WHERE_SUBJECT+"", new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()), szSubject } );
	}

	/**
	 * @param oDomain
	 * @param szSubject
	 * @return List
	 * @throws SQLException
	 */
	public static List findAllByDomainAndSubject(Domain oDomain, String szSubject)
	throws SQLException
	{
		return findAll(""+AbstractEmailNotification.WHERE_DOMAIN_ID+" AND "+AbstractEmailNotification.WHERE_SUBJECT+"" , new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()), szSubject });
	}

	/**
	 * @param tzm
	 * @return EmailNotification
	 * @throws SQLException
	 */
	public static EmailNotification find(TransactionManager tzm)
	throws SQLException
	{
		// With no where clause, this returns the first bean the query or cache yields from the
		// whole table.
		return find(tzm, null, null);
	}

	/**
	 * @return EmailNotification
	 * @throws SQLException
	 */
	public static EmailNotification find()
	throws SQLException
	{
		// Goes through find(String, Object), so it uses the static tranz.
		return find(null, null);
	}

	/**
	 * @param szWhere
	 * @param oVars
	 * @return EmailNotification
	 * @throws SQLException
	 */
	public static EmailNotification find(String szWhere, Object oVars)
	throws SQLException
	{
		try
		{
			return find(tranz, szWhere, oVars);
		}
		catch(Exception ex)
		{
			if(ex instanceof SQLException)
			{
				throw (SQLException)ex;
			}

			throw new SQLException("Error find( String , Object ): "+ ex.getMessage(), ex);
		}
		finally
		{
		}
	}

	/**
	 * @param tzm
	 * @param szWhere
	 * @param oVars
	 * @return EmailNotification
	 * @throws SQLException
	 */
	public static EmailNotification find(TransactionManager tzm, String szWhere, Object oVars)
	throws SQLException
	{
		return find(tzm, szWhere, oVars, null);
	}

	/**
	 * @param szWhere
	 * @param oVars
	 * @param filter
	 * @return EmailNotification
	 * @throws SQLException
	 */
	public static EmailNotification find(String szWhere, Object oVars, Filter filter)
	throws SQLException
	{
		try
		{
			return find(tranz, szWhere, oVars, filter);
		}
		catch(Exception ex)
		{
			if(ex instanceof SQLException)
			{
				throw (SQLException)ex;
			}

			throw new SQLException("Error find( String , Object , Filter ): "+ ex.getMessage(), ex);
		}
		finally
		{
		}
	}

	/**
	 * @param tzm
	 * @param szWhere
	 * @param oVars
	 * @param filter
	 * @return EmailNotification
	 * @throws SQLException
	 */
	public static EmailNotification find(TransactionManager tzm, String szWhere, Object oVars, Filter filter)
	throws SQLException
	{
		
		Query query = null;

		List<Long> oidList = null;
		List<EmailNotification> lsEmailNotification = null;


		/*------------------------------------------------------------------------------------------------------------------------
		 * Step 1: find oid from DS cache by FindKey
		 * This step only be run when
		 * database in initialized status
		 * PK Cache is enabled
		 * PK Cache has data
		 * There is no filter
		  ------------------------------------------------------------------------------------------------------------------------*/
		FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Single);
		if (filter == null && dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
		{
			oidList = m_lhmFindCache.get(fk);
			if (oidList != null && !oidList.isEmpty())
			{
				Long lOid = oidList.get(0);
				// A stored OID_NULL entry is passed over, and the lookup goes on to the database.
				if (lOid.longValue() != OID_NULL)
				{
					EmailNotification obj = m_lhmPKCache.get(lOid);
					if (obj != null)
					{
						Trace.logFine("EmailNotification:find from FindKey", " ----OID: { " + lOid + " }");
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
				try
				{
					// The direct cache query is used only while fewer than 6000 beans are cached.
					if (m_lhmPKCache.getSize() < 6000)
					{
						lsEmailNotification = m_lhmPKCache.query(szWhere, oVars);
						if (lsEmailNotification != null && !lsEmailNotification.isEmpty()) {
							Trace.logFine("EmailNotification:find from Cache", " ----Cache Record Size: { " + lsEmailNotification.size() + " }");
						}
					}
				}
				catch (Exception ex)
				{
					Trace.logError("EmailNotification.find from cache", ex.getMessage(), ex);
				}
			}
		}

		EmailNotification obj = null;
		try
		{
			// As in findAll, the database is queried whenever the cache step produced no bean.
			if (lsEmailNotification == null || lsEmailNotification.isEmpty())
			{

				EntityManager em = tzm.getEntityManager();
				
				if(szWhere == null || szWhere.trim().length() == 0)
				{
					query = em.createQuery("FROM EmailNotification");
				}
				else
				{
					Map tp = convert(szWhere, oVars);
					if (tp != null)
					{
						szWhere = tp.get(0) + "";
						oVars = tp.get(1);
					}
					query = em.createQuery("FROM EmailNotification WHERE " + szWhere);
				}
		
				bindVars(query, oVars);
				query.setHint("org.hibernate.readonly", true);
				lsEmailNotification = (List<EmailNotification>)query.getResultList();
			}
	
			Iterator iterator = lsEmailNotification.iterator();
			while (iterator.hasNext())
			{
				// populateBean runs on cached and database beans alike; the clone is made only at
				// the return below.
				obj = populateBean((EmailNotification)iterator.next());
				
				if (obj == null)
				{
					obj = GlobalInjectService.getService(EmailNotification.class);
				}
				else if (obj.transaction == null)
				{
					obj.transaction = GlobalInjectService.getService(TransactionManager.class);
				}
							
				if(filter != null)
				{
					// SKIP_CONTINUE moves on to the next row, SKIP_STOP ends the search with null,
					// and either KEEP code falls through and returns this bean.
					int nFilter = filter.filter(obj);
	
					if(nFilter == FILTER_SKIP_CONTINUE)
					{
						continue;
					}
					else if(nFilter == FILTER_SKIP_STOP)
					{
						return null;
					}
				}
				
				/*------------------------------------------------------------------------------------------------------------------------
				 * Step 2: if there is no filter, add new found oid to DS cache
				  ------------------------------------------------------------------------------------------------------------------------*/
				Long lOid = new Long(obj.getOid());
				oidList = new ArrayList<Long>();
				oidList.add(lOid);
				// The single oid is stored under the key only when no filter was given, matching
				// the condition for reading it in step 1.
				if (dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && filter == null)
				{
					m_lhmFindCache.put(fk, oidList);
				}
	
				return obj.trueCopy();
			}
	
			// No row was kept, either because nothing matched or because the filter skipped every
			// row.
			return null;
		}
		catch (Exception ex)
		{
				// Every failure, SQLException included, is wrapped in a new SQLException that
				// keeps the cause.
				throw new SQLException("Error find( TransactionManager , String , Object , Filter ): " + ex.getMessage(), ex);
		}
		finally
		{
		}
	}

	/**
	 * @param tzm
	 * @param lForeignOid
	 * @return EmailNotification
	 * @throws SQLException
	 */
	public static EmailNotification findByDomainId(TransactionManager tzm, long lForeignOid)
	throws SQLException
	{
		// Returns the first bean found for the domain id, not all of them.
		return find(tzm, AbstractEmailNotification.WHERE_DOMAIN_ID, new Long(lForeignOid));
	}

	/**
	 * @param lForeignOid
	 * @return EmailNotification
	 * @throws SQLException
	 */
	public static EmailNotification findByDomainId(long lForeignOid)
	throws SQLException
	{
		return find(AbstractEmailNotification.WHERE_DOMAIN_ID, new Long(lForeignOid));
	}

	/**
	 * @param tzm
	 * @param oDomain
	 * @return EmailNotification
	 * @throws SQLException
	 */
	public static EmailNotification findByDomain(TransactionManager tzm, Domain oDomain)
	throws SQLException
	{
		// As with the list form, a null Domain searches for domain id -1.
		return find(tzm, AbstractEmailNotification.WHERE_DOMAIN_ID, new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()) });
	}

	/**
	 * @param oDomain
	 * @return EmailNotification
	 * @throws SQLException
	 */
	public static EmailNotification findByDomain(Domain oDomain)
	throws SQLException
	{
		return find(AbstractEmailNotification.WHERE_DOMAIN_ID, new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()) });
	}

	/**
	 * @param tzm
	 * @param oDomain
	 * @param szSubject
	 * @return EmailNotification
	 * @throws SQLException
	 */
	public static EmailNotification findByDomainAndSubject(TransactionManager tzm, Domain oDomain, String szSubject)
	throws SQLException
	{
		return find(tzm, ""+AbstractEmailNotification.WHERE_DOMAIN_ID+" AND "+AbstractEmailNotification.WHERE_SUBJECT+"", new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()), szSubject } );
	}

	/**
	 * @param oDomain
	 * @param szSubject
	 * @return EmailNotification
	 * @throws SQLException
	 */
	public static EmailNotification findByDomainAndSubject(Domain oDomain, String szSubject)
	throws SQLException
	{
		return find(""+AbstractEmailNotification.WHERE_DOMAIN_ID+" AND "+AbstractEmailNotification.WHERE_SUBJECT+"" , new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()), szSubject });
	}

	/**
	 * @param tzm
	 * @return int
	 * @throws SQLException
	 */
	public static int count(TransactionManager tzm)
	throws SQLException
	{
		return count(tzm, null, null);
	}

	/**
	 * @return int
	 * @throws SQLException
	 */
	public static int count()
	throws SQLException
	{
		return count((String)null, (Object)null);
	}

	/**
	 * @param szWhere
	 * @param oVars
	 * @return int
	 * @throws SQLException
	 */
	public static int count(String szWhere, Object oVars)
	throws SQLException
	{
		return count(tranz, szWhere, oVars);
	}

	/**
	 * @param tzm
	 * @param szWhere
	 * @param oVars
	 * @return int
	 * @throws SQLException
	 */
	public static int count(TransactionManager tzm, String szWhere, Object oVars)
	throws SQLException
	{
		Query query = null;
		List query_result = null;

		List<Long> oidList = null;
		List<EmailNotification> lsEmailNotification = null;
		int recordCount = 0;

		/* -------------------------------------------------------
		 * step1. find in cache
		 ---------------------------------------------------------*/
		FindKey fk = new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Multiple);
		// Uses the same cache conditions as findAll, except that no filter is involved.
		if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) 
		{
			FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
			if (ofk != null && !ofk.isMultiFindKeyDirty()) 
			{
				oidList = m_lhmFindCache.get(ofk);
				if (oidList != null && !oidList.isEmpty())
				{
					Trace.logFine("EmailNotification:count from FindKey", " ----Cache Record Size: { " + oidList.size() + " }");
					// The count is the length of the stored oid list, and no query is run.
					return oidList.size();
				}
			}
			else if (m_lhmPKCache.getSize() < 6000)
			{
				try
				{
					// The matches found in the cache are recorded under this key, so the next
					// identical count takes the find-key path above.
					lsEmailNotification = m_lhmPKCache.query(szWhere, oVars);
					if (lsEmailNotification != null && !lsEmailNotification.isEmpty())
					{
						oidList = new ArrayList<Long>(100);
						for (EmailNotification item : lsEmailNotification)
						{
							oidList.add(item.getOid());
						}
						m_lhmFindCache.put(fk, oidList);
						
						Trace.logFine("EmailNotification:count from Cache", " ----Cache Record Size: { " + oidList.size() + " }");
						return lsEmailNotification.size();
					}
				}
				catch (Exception ex)
				{
					Trace.logError("EmailNotification.:count from cache", ex.getMessage(), ex);
				}
			}
		}
		
		try
		{
			EntityManager em = tzm.getEntityManager();
			
			if(szWhere == null || szWhere.trim().length() == 0)
			{
				// An empty where clause counts all rows.
				query = em.createQuery("SELECT COUNT(*) FROM EmailNotification");
			}
			else
			{
				Map tp = convert(szWhere, oVars);
				if (tp != null)
				{
					szWhere = tp.get(0) + "";
					oVars = tp.get(1);
				}
				query = em.createQuery("SELECT COUNT(*) FROM EmailNotification WHERE " + szWhere);
			}
	
			bindVars(query, oVars);
	   		query.setHint("org.hibernate.readonly", true);
	   		
	   		query_result = query.getResultList();
	   		if(query_result != null && !query_result.isEmpty())
	   		{
	   			// The count is read through toString, so any numeric result type works; for
	   			// example a Long 12 gives 12, and an empty result leaves 0.
	   			recordCount = Integer.parseInt(query_result.get(0).toString());
	   		}
	   		
	   		return recordCount;
		}
		catch(Exception ex)
		{
			if(ex instanceof SQLException || ex instanceof StaleObjectStateException)
			{
                // As in findAll, rollback is marked only while a transaction is open.
                if(tzm.getRefNO() > 0)
                {
                     tzm.setRollbackOnly();
                }
				throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
			}

			throw new SQLException("Error count( TransactionManager , String , Object ): "+ ex.getMessage(), ex);
		}
		finally
		{
		}
	}

	/**
	 * @param tzm
	 * @param lForeignOid
	 * @return int
	 * @throws SQLException
	 */
	public static int countByDomainId(TransactionManager tzm, long lForeignOid)
	throws SQLException
	{
		// Counts every bean whose domain id equals the given value.
		return count(tzm, AbstractEmailNotification.WHERE_DOMAIN_ID, new Long(lForeignOid));
	}

	/**
	 * @param lForeignOid
	 * @return int
	 * @throws SQLException
	 */
	public static int countByDomainId(long lForeignOid)
	throws SQLException
	{
		return count(AbstractEmailNotification.WHERE_DOMAIN_ID, new Long(lForeignOid));
	}

	/**
	 * @param tzm
	 * @param oDomain
	 * @return int
	 * @throws SQLException
	 */
	public static int countByDomain(TransactionManager tzm, Domain oDomain)
	throws SQLException
	{
		return count(tzm, AbstractEmailNotification.WHERE_DOMAIN_ID, new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()) });
	}

	/**
	 * @param oDomain
	 * @return int
	 * @throws SQLException
	 */
	public static int countByDomain(Domain oDomain)
	throws SQLException
	{
		return count(AbstractEmailNotification.WHERE_DOMAIN_ID, new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()) });
	}

	/**
	 * @param tzm
	 * @param oDomain
	 * @param szSubject
	 * @return int
	 * @throws SQLException
	 */
	public static int countByDomainAndSubject(TransactionManager tzm, Domain oDomain, String szSubject)
	throws SQLException
	{
		return count(tzm, ""+AbstractEmailNotification.WHERE_DOMAIN_ID+" AND "+AbstractEmailNotification.WHERE_SUBJECT+"", new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()), szSubject } );
	}

	/**
	 * @param oDomain
	 * @param szSubject
	 * @return int
	 * @throws SQLException
	 */
	public static int countByDomainAndSubject(Domain oDomain, String szSubject)
	throws SQLException
	{
		return count(""+AbstractEmailNotification.WHERE_DOMAIN_ID+" AND "+AbstractEmailNotification.WHERE_SUBJECT+"" , new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()), szSubject });
	}

	/**
	 * @param lOid
	 * @return int
	 * @throws SQLException
	 */
	public static int delete(long lOid)
	throws SQLException
	{
	
		try
		{
			// Opens a begin/end pair on the static tranz around the find and the delete, and marks
			// rollback on failure.
			tranz.begin();
			return delete(tranz, lOid);
		}
		catch(Exception ex)
		{
			tranz.setRollbackOnly();
			
			if(ex instanceof SQLException)
			{
				throw (SQLException)ex;
			}
			
			throw new SQLException("Error delete OID: { "+ lOid +" } "+ ex.getMessage(), ex);
		}
		finally
		{
			tranz.end();
		}
	}

	/**
	 * @param tzm
	 * @param lOid
	 * @return int
	 * @throws SQLException
	 */
	public static int delete(TransactionManager tzm, long lOid)
	throws SQLException
	{
		// The bean is loaded first so the instance delete can remove its extensions and evict it
		// from the cache; an unknown oid returns 0.
		EmailNotification dbBean = find(tzm, lOid);
		
		if(dbBean != null)
		{
			return dbBean.delete(tzm);
		}

		return 0;
	}

	/**
	 * @param szWhere
	 * @param oVars
	 * @return int
	 * @throws SQLException
	 */
	public static int deleteAll(String szWhere, Object oVars)
	throws SQLException
	{
		try
		{
			tranz.begin();
			// Runs the delete inside a begin/end pair on the static tranz.
			return deleteAll(tranz, szWhere, oVars);
		}
		catch(Exception ex)
		{
			tranz.setRollbackOnly();
			
			if(ex instanceof SQLException)
			{
				throw (SQLException)ex;
			}
			
			throw new SQLException("Error deleteAll:: "+ ex.getMessage(), ex);
		}
		finally
		{
			tranz.end();
		}
	}

	/**
	 * @param tzm
	 * @param szWhere
	 * @param oVars
	 * @return int
	 * @throws SQLException
	 */
	public static int deleteAll(TransactionManager tzm, String szWhere, Object oVars)
	throws SQLException
	{
		// The filter does the deleting and counting itself, so findAll's returned list is ignored.
		DeletionFilter df = new DeletionFilter(tzm);

		try
		{
			do
			{
				try
				{
					// Each matching bean is deleted as findAll reaches it; DeletionFilter is not a
					// QueryFilter, so this scan always reads the database.
					findAll(tzm, szWhere, oVars, df);
					break;
				}
				catch(SQLException sqle)
				{
					// retry only when the SQL state is "ZZF19" and no transaction is open
					if(!("ZZF19".equals(sqle.getSQLState())) || tzm.getRefNO() > 0)
					{
						throw sqle;
					}
				}
			} while(true);
		}
		finally
		{
		}
		
		// The filter is created outside the retry loop, so beans deleted in an attempt that failed
		// are still counted after a retry.
		return df.getCount();
	}

	/**
	 * @param tzm
	 * @return int
	 * @throws SQLException
	 */
	public static int deleteAll(TransactionManager tzm)
	throws SQLException
	{
		// No where clause: every row is matched and deleted.
		return deleteAll(tzm, null, null);
	}

	/**
	 * @return int
	 * @throws SQLException
	 */
	public static int deleteAll()
	throws SQLException
	{
		// Uses the static tranz for a delete over the whole table.
		return deleteAll((String)null, (Object)null);
	}

	/**
	 * @param tzm
	 * @param lForeignOid
	 * @return int
	 * @throws SQLException
	 */
	public static int deleteAllByDomainId(TransactionManager tzm, long lForeignOid)
	throws SQLException
	{
		// Deletes every bean whose domain id equals the given value, each through the instance
		// delete.
		return deleteAll(tzm, AbstractEmailNotification.WHERE_DOMAIN_ID, new Long(lForeignOid));
	}

	/**
	 * @param lForeignOid
	 * @return int
	 * @throws SQLException
	 */
	public static int deleteAllByDomainId(long lForeignOid)
	throws SQLException
	{
		return deleteAll(AbstractEmailNotification.WHERE_DOMAIN_ID, new Long(lForeignOid));
	}

	/**
	 * @param tzm
	 * @param oDomain
	 * @return int
	 * @throws SQLException
	 */
	public static int deleteAllByDomain(TransactionManager tzm, Domain oDomain)
	throws SQLException
	{
		return deleteAll(tzm, AbstractEmailNotification.WHERE_DOMAIN_ID, new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()) });
	}

	/**
	 * @param oDomain
	 * @return int
	 * @throws SQLException
	 */
	public static int deleteAllByDomain(Domain oDomain)
	throws SQLException
	{
		return deleteAll(AbstractEmailNotification.WHERE_DOMAIN_ID, new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()) });
	}

	/**
	 * @param tzm
	 * @param oDomain
	 * @param szSubject
	 * @return int
	 * @throws SQLException
	 */
	public static int deleteAllByDomainAndSubject(TransactionManager tzm, Domain oDomain, String szSubject)
	throws SQLException
	{
		return deleteAll(tzm, ""+AbstractEmailNotification.WHERE_DOMAIN_ID+" AND "+AbstractEmailNotification.WHERE_SUBJECT+"", new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()), szSubject } );
	}

	/**
	 * @param oDomain
	 * @param szSubject
	 * @return int
	 * @throws SQLException
	 */
	public static int deleteAllByDomainAndSubject(Domain oDomain, String szSubject)
	throws SQLException
	{
		return deleteAll(""+AbstractEmailNotification.WHERE_DOMAIN_ID+" AND "+AbstractEmailNotification.WHERE_SUBJECT+"" , new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()), szSubject });
	}

	/**
	 * Updates the caches after a model event on an EmailNotification and notifies the listeners.
	 * @param szEvent
	 * @param modelBean
	 */
	public static void invalidate(CRUDEventType szEvent, DbBean modelBean)
	{
		// The event bean may come from JPA without an injected transaction, so one is filled in
		// before it is stored in the cache.
		EmailNotification mEmailNotificationbean = (EmailNotification)modelBean;
		if (mEmailNotificationbean.transaction == null)
		{
			mEmailNotificationbean.transaction = GlobalInjectService.getService(TransactionManager.class);
		}

		// The cached bean is read before the cache is changed, so its domain id is the value from
		// before this event.
		EmailNotification cachedBean = m_lhmPKCache.get(mEmailNotificationbean.getOid());
		// The caches are changed only in the PerformReload and Initialized states; in any other
		// state the Domain lists are still cleared and listeners are still told.
		switch (dbEvent)
		{
			case PerformReload:
			case Initialized:
				if (mEmailNotificationbean != null)
				{
					long lOid = mEmailNotificationbean.getOid();
					if (lOid != OID_NULL)
					{
						switch (szEvent)
						{
							// After insert, the bean is placed first and the find cache is told
							// afterwards, so the primary-key cache it receives already holds the
							// bean.
							case INSERT:
								m_lhmPKCache.put(Long.valueOf(lOid), mEmailNotificationbean);
								m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
								break;
							// After update, the entry is replaced with the event's bean before the
							// find cache is told.
							case UPDATE:
								m_lhmPKCache.remove(lOid);
								m_lhmPKCache.put(Long.valueOf(lOid), mEmailNotificationbean);
								m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
								break;
							// After delete, the find cache is told while the bean is still in the
							// primary-key cache, and only then is it removed.
							case DELETE:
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

		long bdOid = 0L;
		long bdOldDomainEmailNotificationsOid = 0L;
		long bdNewDomainEmailNotificationsOid = 0L;
		bdOid = mEmailNotificationbean.getOid();
		Long l = new Long(bdOid);
		Trace.logFine("EmailNotification:invalidate", "Model Events {" + szEvent.name() + "} , OID {" + l + "}, Cache Size {" + m_lhmPKCache.getSize() + "}");

		// cachedBean is the bean cached before this event, if any, so when a foreign key changes
		// both the old and the new parent's cache are cleared.
		bdOldDomainEmailNotificationsOid = (cachedBean == null) ? mEmailNotificationbean.getDomainId() : cachedBean.getDomainId();
		bdNewDomainEmailNotificationsOid = mEmailNotificationbean.getDomainId();
		// The old domain's list is always cleared. For example, a bean moved from domain 5 to
		// domain 9 has a cached id of 5 and a new id of 9, so both lists are cleared; when the ids
		// match, only one is cleared.
		Domain.invalidateCachedRFKEmailNotifications(bdOldDomainEmailNotificationsOid);
		if (bdOldDomainEmailNotificationsOid != bdNewDomainEmailNotificationsOid)
		{
			Domain.invalidateCachedRFKEmailNotifications(bdNewDomainEmailNotificationsOid);
		}

		// Registered listeners receive the class, the oid and the event name.
		ModelEventPropogater.propogate(m_alListeners, EmailNotification.class, bdOid, szEvent.name());
	}

	/**
	 * Clears the cached EmailNotificationExtension list of the cached EmailNotification with the given oid.
	 * @param lOid
	 */
	public static void invalidateCachedRFKEmailNotificationExtensions(long lOid)
	{
		Long l = new Long(lOid);
		AbstractEmailNotification tb = null;

		// The lookup is made under the cache's lock, but the slot is cleared after the lock is
		// released.
		synchronized(m_lhmPKCache)
		{
			if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
			{
				tb = m_lhmPKCache.get(l);
			}
		}

		if (tb != null)
		{
			// Only the cached instance loses its child list; its next
			// getEmailNotificationExtensions call queries again.
			tb.m_lRFKCacheEmailNotificationExtensions[0] = null;
		}
	}

	/**
	 * @param ml
	 */
	public static void addModelListener(ModelListener ml)
	{
		synchronized(m_alListeners)
		{
			// Null listeners and listeners already in the list, by equals, are ignored.
			if(ml != null && !m_alListeners.contains(ml))
			{
				m_alListeners.add(ml);
			}
		}
	}

	/**
	 * @param ml
	 */
	public static void removeModelListener(ModelListener ml)
	{
		synchronized(m_alListeners)
		{
			m_alListeners.remove(ml);
		}
	}

	/**
	 * @return String
	 */
	public String toString()
	{
		return "EmailNotification["+ m_lOid +"]";
	}

	/**
	 * @return int
	 */
	public int hashCode()
	{
		// An unsaved bean uses identity hashing. A saved bean uses the low 32 bits of its oid, so
		// oid 4294967301 hashes to 5, the same as oid 5; equals still tells the two apart.
		if(m_lOid == -1L)
		{
			return super.hashCode();
		}

		return (int)m_lOid;
	}

	/**
	 * @param object
	 * @return boolean
	 */
	public boolean equals(Object object)
	{
		if(object == null || !(object instanceof AbstractEmailNotification))
		{
			return false;
		}

		long lOid = ((AbstractEmailNotification)object).m_lOid;

		// Two different unsaved beans are never equal; saved beans are equal when their oids
		// match, whatever their other fields hold.
		return object == this || ((lOid == this.m_lOid) && (lOid != OID_NULL));
	}
	
	// Deletes every bean findAll passes to it and counts them. Returning SKIP_CONTINUE leaves
	// findAll's result empty and keeps the scan going to the end.
	private static class DeletionFilter implements Filter
	{
		/**
		 * @param conn
		 */
		private DeletionFilter(TransactionManager conn)
		{
			m_conn = conn;
		}
	
		private TransactionManager m_conn;
		private int m_nCnt;
	
		/**
		 * @param bean
		 * @return int
		 * @throws SQLException
		 */
		public int filter(EmailNotification bean)
		throws SQLException
		{
			// Deletes through the manager given at construction; a failure propagates out of
			// findAll and so out of deleteAll.
			bean.delete(m_conn);
			m_nCnt++;
	
			return FILTER_SKIP_CONTINUE;
		}
	
		/**
		 * @return int
		 */
		public int getCount()
		{
			return m_nCnt;
		}
	}	
	
	// QueryFilter equality takes the class and the paging values: instances of one class with the
	// same paging for the same thread user compare equal, so filters of another class or page get
	// their own find-cache entry.
	public static abstract class QueryFilter implements Filter
	{
		private int firstResult;
		
		private int maxResult;
		
		@Override
		public int hashCode()
		{
			// The class name, the thread user and the paging values all go into the hash. For
			// example, firstResult 20 and maxResult 10 add 31*20 + 961*10 = 10230 to the class and
			// user hashes.
			return getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;
		}
		@Override
		public boolean equals(Object obj) 
		{
			// Equal filters need the same runtime class, the same hash, which includes the thread
			// user, and the same paging values.
			return obj != null && getClass() == obj.getClass() && this.hashCode() == obj.hashCode()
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
		 * Called once per candidate bean; it must return one of the FILTER_ codes, and any other
		 * value neither keeps the bean nor stops the scan.
		 */
		public int filter(EmailNotification bean) throws SQLException;
	}
	
	// Binds the values to positions 1, 2, 3 and so on, in array order. A null value list binds
	// nothing.
	private static void bindVars(Query qy, Object oVars) throws SQLException
	{
		if(oVars == null)
		{
			return;
		}
	
		Object [] aoVars;
	
		// A single value that is not an array is treated as a one-element array, so the value 7L
		// binds position 1 to 7.
		if(oVars instanceof Object [])
		{
			aoVars = (Object [])oVars;
		}
		else
		{
			aoVars = (new Object[] {oVars});
		}
	
		for(int nIdx = 0; nIdx < aoVars.length; nIdx++)
		{
			Object object = aoVars[nIdx];
	
			if(object == null)
			{
				qy.setParameter(nIdx+1, Types.VARCHAR);
			}
			else
			{
				if(object instanceof Long)
				{
					qy.setParameter(nIdx+1, ((Long)object).longValue());
				}
				else if(object instanceof Integer)
				{
					qy.setParameter(nIdx+1, ((Integer)object).intValue());
				}
				else if(object instanceof Float)
				{
					qy.setParameter(nIdx+1, ((Float)object).floatValue());
				}
				else if(object instanceof Double)
				{
					qy.setParameter(nIdx+1, ((Double)object).doubleValue());
				}
				else if(object instanceof Byte)
				{
					qy.setParameter(nIdx+1, ((Byte)object).byteValue());
				}
				else if(object instanceof Short)
				{
					qy.setParameter(nIdx+1, ((Short)object).shortValue());
				}
				else if(object instanceof Boolean)
				{
					// Booleans are bound as the BYTE_TRUE or BYTE_FALSE byte, not as a boolean.
					qy.setParameter(nIdx+1, (((Boolean)object).booleanValue() ? BYTE_TRUE : BYTE_FALSE));
				}
				else if(object instanceof BigDecimal)
				{
					qy.setParameter(nIdx+1, (BigDecimal)object);
				}
				else if(object instanceof byte[])
				{
					qy.setParameter(nIdx+1, (byte[])object);
				}
				else if(object instanceof Date)
				{
					// Dates are bound as epoch milliseconds, which matches fields stored as long
					// values, such as m_lLastModified.
					qy.setParameter(nIdx+1, ((Date)object).getTime());
				}
				else if(object instanceof DbBean)
				{
					// A bean value is bound as its oid, so a Domain can be passed where a domain
					// id is expected.
					qy.setParameter(nIdx+1, ((DbBean)object).getOid());
				}
				else
				{
					// Every other type is bound as its toString text.
					qy.setParameter(nIdx+1, object.toString());
				}
			}
		}
	}
	
	// Turns a where clause with bare ? marks into one with numbered placeholders and packs the
	// values into a compact array. It returns a map with the text at key 0 and the Object[] at key
	// 1, or null when there are no values.
	private static Map convert (String sWhere, Object oVars)
	{
		if(oVars == null)
		{
			return null;
		}
	
		// Each ? is followed by "/" so that splitting on "/" cuts the clause after every
		// placeholder. For example, "m_lDomainId = ? AND m_szSubject = ?" becomes the pieces
		// "m_lDomainId = ?" and " AND m_szSubject = ?".
		sWhere = sWhere.replace("?", "?/");
		
		Object [] aoVars;
		if(oVars instanceof Object [])
		{
			aoVars = (Object [])oVars;
		}
		else
		{
			aoVars = (new Object[] {oVars});
		}
	
		Map tp = new HashMap();
		int j = 0;
		String strWhere = "";
		String str = " "+" ";
		String lastStr = "";
		// More pieces than values means text follows the last ?. For example, "m_lOid = ? ORDER BY
		// x" with one value keeps " ORDER BY x" as the tail.
		if (sWhere.split("/").length != aoVars.length)
		{
			lastStr = sWhere.split("/")[aoVars.length];
		}
		
		for(int nIdx = 0; nIdx < aoVars.length; nIdx++)
		{
			Object object = aoVars[nIdx];
			strWhere = sWhere.split("/")[nIdx];
			if (object == null)
			{
				// A null value replaces "= ?" with "is null" and uses no number. For example, a
				// null subject gives " AND m_szSubject  is null ".
				str += strWhere.replace("= ?", " is null ");
			}
			else
			{
				// A non-null value gets the next number. With values 7L and "A", the result is "
				// m_lDomainId = ?1  AND m_szSubject = ?2 ", and the array holds 7L at index 0 and
				// "A" at index 1.
				str += strWhere + (j + 1)+" ";
				tp.put(j, object);
				j++;
			}
		}
		
		// The array holds only the non-null values, so its positions match the numbers written
		// above even when some values were null.
		Object [] obj = new Object[tp.size()];
		for (int k = 0; k < tp.size(); k++)
		{
			obj[k] = tp.get(k);
		}
		
		Map returnObj = new HashMap();
		returnObj.put(0, str + lastStr);
		returnObj.put(1, obj);
		
		return returnObj;
	}
	
	// Fills this bean from a positional array: index 1 is the oid, 2 the domain id, and 3 to 7 the
	// subject, sender, recipients, events and unit groups. A null domain id becomes -1, and the
	// null text fields stay null.
	protected void generateBean(AbstractEmailNotification objBean, Object[] vals) throws SQLException
	{
		m_lOid			 = Long.parseLong(vals[1].toString());
		m_lDomainId			 = (vals[2] == null) ? -1 : Long.parseLong(vals[2].toString());
		m_szSubject			 = (vals[3] == null) ? null : vals[3].toString();
		m_szFromAddress			 = (vals[4] == null) ? null : vals[4].toString();
		m_szToAddress			 = (vals[5] == null) ? null : vals[5].toString();
		m_szNotifyEvents			 = (vals[6] == null) ? null : vals[6].toString();
		m_szNotifyUnitGroups			 = (vals[7] == null) ? null : vals[7].toString();
	}
	
	// Returns the same instance it was given, or null for null input.
	protected static EmailNotification populateBean(EmailNotification tb)
	{
		Field field = null;
	
		if (tb == null)
		{
			return null;
		}
	
		try
		{
			// The only field this can change is the domain id, which goes from null to OID_NULL;
			// the string fields that are null are written as null again.
			field = AbstractEmailNotification.class.getDeclaredField("m_lDomainId");
			field.setAccessible(true);
			if(field.get(tb) == null)
			{
				Long m_lDomainId = OID_NULL;
				field.set(tb, m_lDomainId);
			}
	
			field = AbstractEmailNotification.class.getDeclaredField("m_szSubject");
			field.setAccessible(true);
			if(field.get(tb) == null)
			{
				String m_szSubject = null;
				field.set(tb, m_szSubject);
			}
	
			field = AbstractEmailNotification.class.getDeclaredField("m_szFromAddress");
			field.setAccessible(true);
			if(field.get(tb) == null)
			{
				String m_szFromAddress = null;
				field.set(tb, m_szFromAddress);
			}
	
			field = AbstractEmailNotification.class.getDeclaredField("m_szToAddress");
			field.setAccessible(true);
			if(field.get(tb) == null)
			{
				String m_szToAddress = null;
				field.set(tb, m_szToAddress);
			}
	
			field = AbstractEmailNotification.class.getDeclaredField("m_szNotifyEvents");
			field.setAccessible(true);
			if(field.get(tb) == null)
			{
				String m_szNotifyEvents = null;
				field.set(tb, m_szNotifyEvents);
			}
	
			field = AbstractEmailNotification.class.getDeclaredField("m_szNotifyUnitGroups");
			field.setAccessible(true);
			if(field.get(tb) == null)
			{
				String m_szNotifyUnitGroups = null;
				field.set(tb, m_szNotifyUnitGroups);
			}
	
		}
		catch (NoSuchFieldException nsfe)
		{
			Trace.logError("EmailNotification.populateBean", "Field name invalid, " + nsfe.getMessage(), nsfe);
		}
		catch (IllegalAccessException iae)
		{
			Trace.logError("EmailNotification.populateBean", "Access issue, " + iae.getMessage(), iae);
		}
	
		return tb;
	}
	
	// Returns null instead of throwing when cloning is not supported, so callers check for null.
	public EmailNotification trueCopy()
	{
		try
		{
			AbstractEmailNotification dbBean = (AbstractEmailNotification)clone();
			return (EmailNotification)dbBean;
		}
		catch (CloneNotSupportedException cnse)
		{
			return null;
		}
	}

	public static void loadData(DBEventType event)
	{
		try
		{
			// The primary-key cache is emptied first, so the findAll below skips it and reads
			// every row from the database.
			m_lhmPKCache.clear();
	
			int resultSize = 0;
	
			List<EmailNotification> listElement = findAll();
			if (listElement != null && !listElement.isEmpty())
			{
				resultSize = listElement.size();
				switch (event)
				{
				// On reload, each row goes through invalidate as an insert, which fills the cache,
				// clears the Domain lists and notifies listeners.
				case PerformReload:
					for (EmailNotification item : listElement)
					{
						try
						{
							invalidate(CRUDEventType.INSERT, item);
						}
						catch (Exception ex)
						{
							Trace.logError("EmailNotification.loadData", "Invalidate Element", ex);
						}
					}
					break;
				// On initialize, all rows go into the cache at once, with no events and no Domain
				// invalidation.
				case PerformInitialize:
					m_lhmPKCache.putValues(listElement);
					break;
				default:
					break;
				}
			}
			Trace.logInfo("EmailNotification.loadData", "Records in DB { " + resultSize + " }, Records in cache { " + m_lhmPKCache.getSize() + " }");
		}
		catch (SQLException e)
		{
			// A load failure is only logged; the cache stays empty or partly filled.
			Trace.logError("EmailNotification", "Can not load data! " + e);
		}
	}

	// Empties both caches; finders then read the database until the caches are filled again.
	public static void cleanUpCache()
	{
		m_lhmPKCache.clear();
		m_lhmFindCache.clear();
	}
	
	@Override
	public Class<? extends DbBean> getDomainClass()
	{
		// Returns the abstract base class, not the concrete EmailNotification class.
		return AbstractEmailNotification.class;
	}

	@Override
	public TransactionManager getTransaction()
	{
		// Returns the shared static manager, not this bean's injected transaction.
		return tranz;
	}

	public static void fireDBChangeEvent(DBEventType eventName)
	{
		// Sets the state that every cache read checks; only Initialized lets reads use the caches.
		dbEvent = eventName;
		switch (dbEvent)
		{
			case Initialized:
				// Initialized and the Post states enable both caches.
				m_lhmPKCache.disable(false);
				m_lhmFindCache.disable(false);
				break;
			case PostSnapshot:
			case PostIncremental:
				m_lhmPKCache.disable(false);
				m_lhmFindCache.disable(false);
				break;
			case PreSnapshot:
			case PreIncremental:	
				// The Pre states disable both caches; finders then skip them and query the
				// database until a Post or Initialized event arrives.
				m_lhmPKCache.disable(true);
				m_lhmFindCache.disable(true);
				break;
			default:
				break;
		}
	}
	
	public static boolean isEmailNotificationInCache(long lOid)
	{
		// Checks the primary-key cache directly, whatever the current database state.
		return (m_lhmPKCache.get(lOid) != null);
	}
	
	public static boolean isPKCacheEnabled()
	{
		// Reports only the enabled flag, not whether the cache holds any beans.
		return !m_lhmPKCache.isDisabled();
	}
	
	/*
	 ----------------------------------------------------------------------------------------------------------------------------------------
	 Static Data
	 ----------------------------------------------------------------------------------------------------------------------------------------
	*/
	private static final ArrayList m_alListeners;
	// Set once, when the class loads, by the static block below.
	private static final boolean POOL_BEANS;
    // Maps an oid to a bean; it is filled by loadData and invalidate and read by find, findAll and
    // count.
    private static DSViewLinkedCacheV2<Long, EmailNotification> m_lhmPKCache;
    // Maps a query key to the oids it matched; it is filled by find, findAll and count, and
    // updated through fireFindKeyEventChange.
    private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;
	
    static
    {
		m_alListeners = new ArrayList();
		boolean bPool = true;
		// POOL_BEANS stays true only if EmailNotification declares no instance fields of its own;
		// a single non-static field makes it false.
		Field [] f = EmailNotification.class.getDeclaredFields();

		for(int x=0; x<f.length; x++)
		{
			if(!Modifier.isStatic(f[x].getModifiers()))
			{
				bPool = false;
			}
		}
		POOL_BEANS = bPool;

		// Both caches are named and created on the shared ehcache CacheManager singleton when the
		// class loads.
		m_lhmPKCache = new DSViewLinkedCacheV2("EmailNotification", CacheManager.getInstance());
		m_lhmFindCache = new DSViewLinkedCacheFindKey("EmailNotification.FindKey", CacheManager.getInstance());
    }
}
