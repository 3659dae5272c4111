package com.valtarex.dsview.server.model.partner;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.StringTokenizer;

public class Partners {
	@Inject
	protected static TransactionManager tranz;
	protected TransactionManager transaction;
	/**
	 * The common trace prefix for Partners
	 */
	private static final String TRACE_CONTEXT = "Partners";
	
	/**
	 * The EntityID for the Domain Partners
	 */
	public static final String ID_PARTNERS = "Partners";
	
	/**
	 * Cached answer for anyPartnerInstances, valid while the settings' last-modified time matches
	 * m_lLastModifiedTime. It is static and unsynchronized, so concurrent callers can race when
	 * refreshing it.
	 */
	private static boolean m_bPartnerInstancesDefined = false;
	private static long m_lLastModifiedTime = 0;

	private Settings m_partnerSettings;
	private LinkedHashMap m_partnersMap = new LinkedHashMap();
	
	@Inject
	public Partners(TransactionManager tranz) {
		this.transaction = tranz;
	}
	/**
	 * Only from self find methods.
	 * @param partnerSettings
	 */
	private Partners(Settings partnerSettings) {
		// setup local Partners object
		m_partnerSettings = partnerSettings;

		// and sync them all up.
		syncPartners();
		try
		{
			save();
		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
		}
	}

	public int count()
	{
		return m_partnersMap.size();
	}

	/**
	 * Return the OID of this Partners
	 * 
	 * @return long
	 */
	public long getOid()
	{
		return m_partnerSettings.getOid();
	}

	/**
	 * Check to see if any partners are connected.
	 * 
	 * @return boolean
	 */
	public boolean anyPartnerLinks()
	{
		// for each partner map entry
		for(Iterator iter = m_partnersMap.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry mapEntry = (Map.Entry) iter.next();
			String szKey = (String) mapEntry.getKey();
			String szValue = (String) mapEntry.getValue();
			
			// if there's at least one link specified, then return true
			if (szValue != null && szValue.trim().length() > 0)
				return true;
		}
		
		// no links specified
		return false;
	}

	/**
	 * Returns a copy, so callers cannot change this object's map through it.
	 */
	public LinkedHashMap getPartnersMap() {
		LinkedHashMap partnersMap = new LinkedHashMap();
		for(Iterator iter = m_partnersMap.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry mapEntry = (Map.Entry) iter.next();
			String szKey = (String) mapEntry.getKey();
			String szValue = (String) mapEntry.getValue();
			partnersMap.put(szKey, szValue);
		}
		return partnersMap;
	}
	/**
	 * Merges entries into the map; existing keys not present in partners are kept.
	 */
	public void setPartnersMap(Map partners) {
		for(Iterator iter = partners.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry mapEntry = (Map.Entry) iter.next();
			String szKey = (String) mapEntry.getKey();
			String szValue = (String) mapEntry.getValue();
			m_partnersMap.put(szKey, szValue);
		}
	}
	
	/**
	 * Retrieves the host (and port) part of a specified URL.  If parsing fails,
	 * the original URL is returned.
	 */
	protected static String getHostPort(String szUrl)
	{
		try {
			int nBegPos = szUrl.indexOf("://");
			if (nBegPos >= 0)
				nBegPos += 3;
			else
				nBegPos = 0;
	
			int nEndPos = szUrl.indexOf("/", nBegPos);
			if (nEndPos == nBegPos)
				return szUrl;
			else if (nEndPos < nBegPos)
				return szUrl.substring(nBegPos);
			else
				return szUrl.substring(nBegPos, nEndPos);
		} catch (Exception e) {
			Trace.logError(TRACE_CONTEXT, "Invalid parsing", e);
			return szUrl;
		}
	}	
	
	public List getPartnersInstanceList()
	{
		List partnersInstanceList = new ArrayList();
		
		// for each partner map entry
		for(Iterator iter = m_partnersMap.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry mapEntry = (Map.Entry) iter.next();
			String szKey = (String) mapEntry.getKey();
			String szValue = (String) mapEntry.getValue();
			
			// tokenize each link...
			StringTokenizer st = new StringTokenizer(szValue, "\n\r");
			while (st.hasMoreTokens())
			{
				String szUrl = st.nextToken().trim();
				if (szUrl.length() > 0)
				{
					Properties properties = new Properties();
					properties.setProperty("type", szKey);
					properties.setProperty("url", szUrl);
					properties.setProperty("name", getHostPort(szUrl));
					partnersInstanceList.add(properties);
				}
			}
		}
		
		// all links tokenized
		return partnersInstanceList;
	}	
	/**
	 * Sync to Properties only those properties we need.
	 */
	private void syncPartners()
	{
		Properties partnerProperties = m_partnerSettings.getProperties();
		
		// Retrieve the list of Partner Types
		String szPartnerTypes = "";
		try
		{
			szPartnerTypes = DSViewI18n.getResourceBundle().getString("partners.types");
		}
		catch(MissingResourceException mreException)
		{
			Trace.logInfo(TRACE_CONTEXT, "No Partner Types.");
			szPartnerTypes = "";
		}
		
		new Properties();
		for(StringTokenizer st = new StringTokenizer(szPartnerTypes, ","); st.hasMoreTokens();)
		{
			String szPartnerType = st.nextToken().trim();
			
			// See if this is a valid partner type
			Object aoArgs[] = { szPartnerType };
			// A type listed in partners.types is kept only if its name key exists in the bundle,
			// so undefined types never reach the map or the saved settings.
			String szNameKey = MessageFormat.format("partners.{0}.properties.name", aoArgs);
			String szName = null;
			try
			{
				szName = DSViewI18n.getResourceBundle().getString(szNameKey);
			}
			catch(MissingResourceException mreException)
			{
				Trace.logInfo(TRACE_CONTEXT, "Partner " + szPartnerType + " referenced, but not defined");
				szName = null;
			}
			
			if (szName != null)
			{
				// Types with no stored links map to "", so count() reflects the defined types
				// rather than the configured links.
				String szUrls = partnerProperties.getProperty(szPartnerType, "");
				m_partnersMap.put(szPartnerType, szUrls);
			}
		}
	}

	/**
	 * Save this Partners object
	 */
	public void save() throws SQLException
	{
		try
		{
			tranz.begin();
			save(tranz);
		}
		catch (SQLException ex)
		{
			tranz.setRollbackOnly();
			throw ex;
		}
		finally
		{
			tranz.end();
		}
	}
	
	/**
	 * Save this Partners object
	 * @param tzm Transaction
	 */
	public void save(TransactionManager tzm) throws SQLException
	{
		// Only the types currently in the map are written; any other properties held by the
		// settings are replaced.
		Properties properties = new Properties();
		for(Iterator iter = m_partnersMap.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry mapEntry = (Map.Entry) iter.next();
			String szKey = (String) mapEntry.getKey();
			String szValue = (String) mapEntry.getValue();
			properties.setProperty(szKey, szValue);
		}
		m_partnerSettings.setProperties(properties);
		m_partnerSettings.save(tzm);
	}	
	
	public static boolean anyPartnerInstances()
	{
		try
		{
			// see if a if-modified-since...
			Settings settings = findSettings();
			// With no thread user, findSettings always returns null, so the cached value is
			// recomputed on every call in that case.
			if (settings == null)
			{
				// the settings aren't defined
				m_lLastModifiedTime = System.currentTimeMillis();
				Partners partners = Partners.find();
				m_bPartnerInstancesDefined = partners.anyPartnerLinks();
			}
			else if (settings.getLastModified().getTime() != m_lLastModifiedTime)
			{
				// the settings aren't what we last remember
				m_lLastModifiedTime = settings.getLastModified().getTime();
				Partners partners = Partners.find();
				m_bPartnerInstancesDefined = partners.anyPartnerLinks();
			}		
			return m_bPartnerInstancesDefined;
		}
		catch (Exception e)
		{
			Trace.logError(TRACE_CONTEXT, "Unable to get partner info.");
		}
		
		// Any failure reports no partners instead of propagating.
		return false;
	}
	
	
	/**
	 * Find the partners associated with this domain.  If no 
	 * partners, an empty partners object is returned.
	 * 
	 * @return Partners.  Never <b>null</b>.
	 */
	public static Partners find() throws SQLException
	{
		try
		{
			return find(tranz);
		}
		catch (Throwable e)
		{
			throw(e);
		}
	}
	
	/**
	 * Find the partners associated with this domain.  If no 
	 * partners, an empty partners object is returned.
	 * @param tzm Transaction
	 * @return Partners.  Never <b>null</b>.
	 */
	public static Partners find(TransactionManager tzm) throws SQLException
	{
		Settings partnerSettings = findSettings(tzm);
		
		// no partner settings
		if (partnerSettings == null)
		{
			// At this point we either have no settings 
			// OR we have settings and a null user.
			Domain domain = null;
		
			// Without a thread user, the settings are created for the default domain returned by
			// Domain.find().
			if(User.getThreadUser() == null)
			{
				// no thread user
				domain = Domain.find();
			}
			else
			{
				domain = Domain.find(tzm, User.getThreadUser().getActiveDomainId());
			}
			partnerSettings = GlobalInjectService.getService(Settings.class);
			partnerSettings.setName(Partners.ID_PARTNERS);
			partnerSettings.setDomain(domain);
			partnerSettings.setTargetDomain(domain);		
		}
		
		// and get a new one.
		return new Partners(partnerSettings);
	}
	
	/**
	 * Get Partner Settings for current Domain.  If none,
	 * return null.
	 * 
	 * @return Settings
	 */
	private static Settings findSettings() throws SQLException
	{
		try
		{
			return findSettings(tranz);
		}
		catch (Throwable e)
		{
			throw(e);
		}
	}

	/**
	 * Get Partner Settings for current Domain.  If none,
	 * return null.
	 * @param tzm Transaction
	 * @return Settings
	 */
	private static Settings findSettings(TransactionManager tzm) throws SQLException
	{
		// Settings are looked up only for the thread user's active domain; without a thread user
		// this always returns null.
		if(User.getThreadUser() == null)
		{
			return null;
		}
		else
		{
			// All setting are currently managed at the domain level
			// so this is the appropriate target
			Domain domain = 
				Domain.find(tzm, User.getThreadUser().getActiveDomainId());
			Settings partnerSettings = 
				Settings.findByOwnerAndTargetAndName(tzm, domain, domain, Partners.ID_PARTNERS);
			return partnerSettings;
		}
	}
}
