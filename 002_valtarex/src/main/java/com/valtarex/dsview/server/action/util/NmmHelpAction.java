/*
 * Builds the list of online help entries that installed Nmm add-ons provide, and works out where
 * the main DSView help lives. getNmmsMap groups Nmms by domain and help key and keeps the highest
 * help version for each key. parseHelpNmmMap flattens that map, and execute (or init) resolves
 * each Nmm's localized help page inside its jar and stores the entries as "nmmhelplist" on the
 * request. The DSView help location comes from the "olh.url" bundle entry, or from the local
 * webapp when the local help file exists and the "SystemServer" settings say "localServer". Online
 * locations get a version and a language segment appended.
 */
package com.valtarex.dsview.server.action.util;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.service.dialup.DialupConstants;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmIdentityFeatureInterface;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.JarResources;
import com.valtarex.dsview.server.util.VersionHelper;
import com.valtarex.dsview.server.util.nmm.metadata.HelpMetaData;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * NmmHelpAction provides a list of all available Nmm Online Help for a domain.
 */
public class NmmHelpAction extends Action
{
	/**
	 * Start of each entry's full path; the unique Nmm id and the jar-relative help path are
	 * appended to it.
	 */
	String m_szHelpPrefix = "/dsview/nmm/";

	// connect and read timeout for the online help server check, in milliseconds
	private static final int HELP_SERVER_TIMEOUT_MS = 5000;

	/**
	 * Fills "nmmhelplist" the same way execute does, but without sorting, the redirect and the
	 * help server check.
	 */
	public void init(ActionMapping mapping,
			 ActionForm form,
			 ActionErrors errors,
			 HttpServletRequest request,
			 boolean bInitializeForm)
	{
		List nmmHelpList = new Vector();
		List localeList = getHelpLocale(request);
		String nmmId = null;
		String nmmDomain = null;
		StringBuffer sb = null;
		
		Collection nmms = parseHelpNmmMap(getNmmsMap());
		
		Iterator iter = nmms.iterator();
		while ( iter.hasNext() )
		{
			sb = new StringBuffer();
			sb.append(m_szHelpPrefix);
			
			Nmm aNmm = (Nmm) iter.next();					
			NmmIdentityFeatureInterface nifi = 
				(NmmIdentityFeatureInterface)aNmm.getFeatureInterface("NmmIdentity");
			try
			{
				nmmId = nifi.getId();
				nmmDomain = nifi.getDomainName();
				// The help path is appended to the buffer before the null check, but the buffer is
				// only used when a path was found.
				sb.append(NmmHelper.getUniqueNmmId(nmmId, nmmDomain));
				HelpMetaData help = (HelpMetaData)((NmmAddOn)aNmm).getXmlDataObject("help");
				String nmmHelpPath = getHelpPathFromLocale(
						((NmmAddOn)aNmm).getJarResources(), localeList, help.getIndex());
				sb.append(nmmHelpPath);
				if (nmmHelpPath != null)
				{
					help.setFullPath(sb.toString());
					nmmHelpList.add(help);
				}
			}
			catch (NmmOperationException noe)
			{
				// do not do anything
			}
	
		}
		request.setAttribute("nmmhelplist", nmmHelpList);
	}
	/**
	 * Builds the sorted list of Nmm help entries. Without any entries the DSView help is
	 * redirected to directly; if the online help server can't be reached,
	 * "noInternetAccess" is set on the request.
	 */
	public ActionForward execute(ActionMapping mapping,
			 ActionForm form,
			 HttpServletRequest request,
			 HttpServletResponse response)
		throws IOException
		{
		// Each entry's full path is prefix + unique Nmm id + "/help/<locale>/<index>", for example
		// "/dsview/nmm/" + id + "/help/de/index.html".
		List nmmHelpList = new Vector();
		List localeList = getHelpLocale(request);
		String nmmId = null;
		String nmmDomain = null;
		StringBuffer sb = null;
		
		Collection nmms = parseHelpNmmMap(getNmmsMap());
		Iterator iter = nmms.iterator();
		while ( iter.hasNext() )
		{
			sb = new StringBuffer();
			sb.append(m_szHelpPrefix);
			
			Nmm aNmm = (Nmm) iter.next();					
			NmmIdentityFeatureInterface nifi = 
			(NmmIdentityFeatureInterface)aNmm.getFeatureInterface("NmmIdentity");
			try
			{
				nmmId = nifi.getId();
				nmmDomain = nifi.getDomainName();
				sb.append(NmmHelper.getUniqueNmmId(nmmId, nmmDomain));
				HelpMetaData help = (HelpMetaData)((NmmAddOn)aNmm).getXmlDataObject("help");
				String nmmHelpPath = getHelpPathFromLocale(
						((NmmAddOn)aNmm).getJarResources(), localeList, help.getIndex());
				sb.append(nmmHelpPath);
				if (nmmHelpPath != null)
				{
					help.setFullPath(sb.toString());
					nmmHelpList.add(help);
				}
			}
			catch (NmmOperationException noe)
			{
				// do not do anything
			}
		}
		
		// The map-derived order follows HashMap iteration, so the list is sorted to give a stable
		// display order; HelpMetaData must be Comparable here.
		Collections.sort(nmmHelpList);
		
		request.setAttribute("nmmhelplist", nmmHelpList);
		// With no Nmm help to list, the user goes straight to the DSView help if it can be
		// reached; otherwise the input page is shown with "noInternetAccess" set.
		if (nmmHelpList.size() == 0)
		{
			String helpUrl = DSViewI18n.getResourceBundle().getString("help.url");
            String dsviewString = "/dsview";
            if(helpUrl != null && helpUrl.startsWith(dsviewString))
            {
                helpUrl = helpUrl.substring(dsviewString.length() + 1);
            }
			ActionForward actionForward = mapping.getInputForward();
			actionForward.setRedirect(true);
			// The redirect target is the full DSView help URL, including the help file name from
			// "help.url".
			actionForward.setPath(getDSViewHelpUrl(request));
			if (isOnlineHelpServerAccessible(actionForward.getPath()))
			{
				return actionForward;
			}
			request.setAttribute("noInternetAccess", true);
		}
		else
		{
			if (!isOnlineHelpServerAccessible(getDSViewHelpUrl(request)))
			{
				request.setAttribute("noInternetAccess", true);
			}
			// When Nmm entries exist, the input page gets both the list and a link to the DSView
			// help.
			request.setAttribute("dsviewHelpUrl", getDSViewHelpUrl(request));
		}

		return mapping.getInputForward();
	}

	/**
	 * Shows the input page with no further processing.
	 */
	public ActionForward startAction(ActionMapping mapping,
			 ActionForm form,
			 ActionErrors errors,
			 HttpServletRequest request)
	{
		return mapping.getInputForward();
	}
	
	/**
	 * Get the localized help construct from the locale
	 */
	private List getHelpLocale(HttpServletRequest req)
	{
		List localeList = new ArrayList(); 
    	
    	Enumeration enumeration = req.getLocales();
    	while (enumeration.hasMoreElements())
    	{
    		Locale l = (Locale)enumeration.nextElement();
    		if (l.getCountry().length() > 0)
    		{
    			localeList.add(l.getLanguage() + "_" + l.getCountry());
    		}
    		localeList.add(l.getLanguage());
    	}

    	Locale svrLocale = Locale.getDefault();
    	if (svrLocale != null)
    	{
    		localeList.add(svrLocale.getLanguage() + "_" + svrLocale.getCountry());
    		localeList.add(svrLocale.getLanguage());
    	}
    	localeList.add(null);
    	return localeList;
    }
    
    /**
     * Returns the first candidate the jar can resolve, with a leading "/". For index "index.html"
     * and locales ["de_DE", "de", null], it tries "help/de_DE/index.html", then
     * "help/de/index.html", then "help/index.html". It returns null if none of them exists.
     */
    private String getHelpPathFromLocale(JarResources jarRes, 
    			List localeList, String index)
    {
    	String szPath = null;
    	Iterator iter = localeList.iterator();
    	while (iter.hasNext())
    	{
    		szPath = (String)iter.next();
    		// The null locale entry maps to the jar's top-level help folder.
    		if (szPath != null)
    			szPath = "help/" + szPath + "/" + index;
    		else
    			szPath = "help/" + index;
    		
    		URL resourceURL = null;
	    
	    	try
			{
	    		resourceURL = jarRes.getUrlOfResource(szPath);
			}
			catch(IOException io)
			{
				// swallow, it didn't exist
			}
    		
    		if ( resourceURL != null )
    		{
    			return "/" + szPath;
    		}
    	}
    	return null;
    }
   
    
    /**
     * Creates a map of domain name to a map of help key to the Nmm providing that help,
     * keeping the Nmm with the highest help version per key
     */
    private Map getNmmsMap()
    {
    	// Maps domain name to an inner map of help key to Nmm.
    	Map nmmMap = new HashMap();
    	
    	// get all nmms and put it in respective domain map
    	Nmm[] nmms = NmmFactory.getNmms();
    	for ( int size = 0; size < nmms.length; size++)
    	{
    		Nmm aNmm = nmms[size];
			NmmIdentityFeatureInterface nifi = 
				(NmmIdentityFeatureInterface)aNmm.getFeatureInterface("NmmIdentity");
			// Nmms without an identity interface or help metadata never appear in the result.
			if ( nifi != null)
			{	
				HelpMetaData help = (HelpMetaData)((NmmAddOn)aNmm).getXmlDataObject("help");
	    		if (help != null)
				{	
	    			try
	    			{
	    				// If reading the domain name fails, only this Nmm is skipped; the loop
	    				// goes on.
	    				String nmmDomain = nifi.getDomainName();															
		    			if (!nmmMap.containsKey(nmmDomain))
		    			{
		    				nmmMap.put(nmmDomain, new HashMap());
		    			}
		    			Map helpMap = (Map)nmmMap.get(nmmDomain);
			    		if (helpMap.containsKey(help.getKey()))
						{   
	
			    			// Duplicate keys in one domain keep whichever Nmm has the newer help
			    			// version.
			    			checkVersion(helpMap, aNmm);
						}
						else
			    		{
			    			helpMap.put(help.getKey(), aNmm);
			    		}
					}
					catch( NmmOperationException nmm )
					{
					    // do not do anything
					}		    			
				}
			}
    	}
    	return nmmMap;
    }
    
    /**
     * Flattens the domain map into a list of Nmms, so one key can appear once per domain. The
     * order is that of HashMap iteration.
     */
    private List parseHelpNmmMap(Map nmmMap)
   	{
    	List helpNmmList = new ArrayList();
    	
    	Iterator firstMap = nmmMap.values().iterator();
   		while (firstMap.hasNext())
   		{
   			Map helpMap = (Map)firstMap.next();
   			
   			Iterator helpIter = helpMap.values().iterator();
   			while (helpIter.hasNext())
   			{
   				Nmm aNmm = (Nmm)helpIter.next();
   				helpNmmList.add(aNmm);
   			}
   		}
   		return helpNmmList;
   	}
    
    /**
     * Replaces the stored Nmm for this key only when the new help version is numerically higher.
     * Dot-separated parts are compared pairwise up to the shorter length. For example, "3.10"
     * against "3.9" compares 10 > 9, so the new Nmm wins. "3.5" against "3.5.1" runs out of parts
     * with all equal, so the existing entry stays. Non-numeric parts make Integer.parseInt throw.
     */
    private void checkVersion(Map helpMap, Nmm aNmm)
    {
    	HelpMetaData help = (HelpMetaData)((NmmAddOn)aNmm).getXmlDataObject("help");
    	
    	String helpKey = help.getKey();
    	String version = help.getVersion();
    	
    	Nmm existNmm = (Nmm)helpMap.get(helpKey);
    	HelpMetaData existHelp = (HelpMetaData)((NmmAddOn)existNmm).getXmlDataObject("help");
    	String existVersion = existHelp.getVersion(); 
    	
    	if (version.equals(existVersion))
    		return;
    	
    	String[] verParts = version.split("\\.");
    	String[] extVersionParts = existVersion.split("\\.");
	
    	int nMinCnt = verParts.length < extVersionParts.length ? 
				verParts.length : extVersionParts.length;
    	
    	// the first differing part decides which version is newer
    	for (int i = 0; i < nMinCnt; i++)
    	{
    		int nVer = Integer.parseInt(verParts[i]);
    		int nExt = Integer.parseInt(extVersionParts[i]);
    		
    		if (nVer > nExt)
    		{
    			helpMap.put(helpKey, aNmm);
    			break;
    		}
    		if (nVer < nExt)
    		{
    			break;
    		}
    	}
    }

    /**
     * Appends the file name from "help.url" (the part after the last "/") to the help directory,
     * unless the directory path already contains it.
     */
    private String getDSViewHelpUrl(HttpServletRequest req)
    {
		StringBuilder helpSuffix = new StringBuilder(getDSViewHelpPath(req));
		String helpUrl = DSViewI18n.getResourceBundle().getString("help.url");
		helpUrl = helpUrl.substring(helpUrl.lastIndexOf("/") + 1);
		
		if (helpSuffix.indexOf(helpUrl) == -1)
		{
			helpSuffix.append(helpUrl);
		}
		
		return helpSuffix.toString();
    }
    
    public static String getDSViewHelpPath(HttpServletRequest req)
    {
		// Starts from the online help base. If getConfiguredHelpLocation swapped in the local help
		// path, the base no longer appears, and the local path is returned unchanged.
		String helpUrl = DSViewI18n.getResourceBundle().getString("olh.url");
		StringBuilder helpSuffix = new StringBuilder(getConfiguredHelpLocation(helpUrl, req));
		if (helpSuffix.toString().indexOf(helpUrl) == -1)
		{
			return helpSuffix.toString();
		}
		String language = req.getLocale().getLanguage();
		
		String serverVersion = VersionHelper.getVersion();
		if(serverVersion == null)
		{
		    // fall back to a default version
		    serverVersion = "3.5.0.0";
		}
		String[] version = serverVersion.split("\\.");
		if(version.length > 3)
		{
		    helpSuffix.append("/v_").append(version[0]).append(".");
		    helpSuffix.append(version[1]).append(".").append(version[2]);
		}
		else
		{
		    helpSuffix.append("/v_3.5.0");
		}
		
		// Only Japanese, Chinese and Korean have their own online folders ("ja", "zh", "ko");
		// every other language uses "en".
		helpSuffix.append("/");
		// known special cases for localized help
		if (Locale.JAPANESE.getLanguage().equals(language))
		{
			helpSuffix.append(Locale.JAPANESE);
		}
		else if (Locale.CHINESE.getLanguage().equals(language))
		{
			helpSuffix.append(Locale.CHINESE);
		}
		else if (Locale.KOREAN.getLanguage().equals(language))
		{
			helpSuffix.append(Locale.KOREAN);
		}
		else
		{
			helpSuffix.append(Locale.ENGLISH);
		}
		helpSuffix.append("/");
		
		return helpSuffix.toString();
    }

    /**
     * Returns the given online URL unless the local help file exists and the "SystemServer"
     * setting "helpLocation" is "localServer". In that case it returns "help.url" with its
     * "/dsview/" prefix removed, for example "/dsview/help/en/index.html" becomes
     * "help/en/index.html".
     */
    private static String getConfiguredHelpLocation(String helpUrl, HttpServletRequest req)
    {
		try
        {
			if(isLocalHelpAvailable(req.getLocale().getLanguage()))
			{
				Settings set = Settings.findByOwnerAndTargetAndName(
				        DSViewServer.getThisServer(), DSViewServer.getThisServer(), "SystemServer");
				if(set == null)
				{
					Trace.logError("NmmHelpAction:getConfiguredHelpLocation", "Failed to get local server settings."
						+ "returning " + helpUrl);
				}
				else
				{
					Object readLocalHelp = set.getProperty("helpLocation");
					if("localServer".equals(readLocalHelp))
					{
						helpUrl = DSViewI18n.getResourceBundle().getString("help.url");
						String dsviewString = "/dsview";
						if(helpUrl != null && helpUrl.startsWith(dsviewString))
						{
							helpUrl = helpUrl.substring(dsviewString.length() + 1);
						}
					}
					// This is set whenever the local file and the settings were found, even if the
					// online location stays in use.
					req.setAttribute("localHelpAvailable", "true");
				}
			}
		
        }
        catch(SQLException sqle)
        {
        	// On a database error the online URL is kept.
        	Trace.logError("NmmHelpAction:getConfiguredHelpLocation", "Failed to figure out what location help " + 
                        "resides at. Error" + sqle.getMessage());
        }
    	return helpUrl;
    }
    /**
     * Checks whether the help file named by "help.url" exists in the local webapp help directory
     * @param language is expected to have this format: "en"
     */
    private static boolean isLocalHelpAvailable(String language)
    {
    	// strip the "/dsview/help/" prefix to get the path relative to the help directory
    	String helpUrl = DSViewI18n.getResourceBundle().getString("help.url");
        String dsviewString = "/dsview/help/";
       
        if(helpUrl != null && helpUrl.startsWith(dsviewString))
        {
            helpUrl = helpUrl.substring(dsviewString.length());
        }
    	
    	// The file is resolved under the server's root directory, below "webapp/help/".
    	File helpCheck = new File (DialupConstants.ROOT_DIR + "/webapp/help/" + helpUrl);
    	if(helpCheck.exists())
    		return true;
    	else
    		return false;
    }
    
    /**
     * Treats an error only as unreachable for locations containing "/v_", which is the versioned
     * online form. A relative local path such as "help/en/index.html" makes new URL throw, and it
     * therefore counts as accessible.
     */
    private boolean isOnlineHelpServerAccessible (String location)
    {
    	try
    	{
    		URL url = new URL(location);
    		HttpURLConnection huc = (HttpURLConnection)url.openConnection();
    		huc.setConnectTimeout(HELP_SERVER_TIMEOUT_MS);
    		huc.setReadTimeout(HELP_SERVER_TIMEOUT_MS);
    		// the get response is what gets us exception if server not accessible
    		huc.getInputStream();
    		huc.disconnect();
    	}
    	catch (IOException e)
    	{
    		if (location.indexOf("/v_") != -1)
    		{
    			Trace.logInfo("NmmHelpAction", "::isOnlineHelpServerAccessible() Online help server at " + 
        				location + " could no be reach." + "Error: " + e.getMessage());
        		return false;
    		}
    		else
    			return true;
    	}
    	return true;
    }
    
    public static String getDSViewJREDownloadHelpPath(String language, String defaultPath)
    {
        StringBuilder helpSuffix = new StringBuilder(DSViewI18n.getResourceBundle().getString("olh.url"));
        if(isLocalHelpAvailable(language))
        {
            Settings set = null;
            try
            {
                set = Settings.findByOwnerAndTargetAndName(
                        DSViewServer.getThisServer(), DSViewServer.getThisServer(), "SystemServer");
            }
            catch(SQLException sqle)
            {
                Trace.logError("NmmHelpAction:getConfiguredHelpLocation", "Failed to figure out what location jre download help " + 
                        "resides at. Error" + sqle.getMessage());
            }
            // If the settings lookup failed or found nothing, the online path is built instead.
            if(set == null)
            {
                Trace.logError("NmmHelpAction:getConfiguredHelpLocation", "Failed to get local server settings."
                        + "returning " + defaultPath);
            }
            else
            {
                Object readLocalHelp = set.getProperty("helpLocation");
                
                if("localServer".equals(readLocalHelp))
                {
                    return defaultPath;
                }
              
            }
        }
        String serverVersion = VersionHelper.getVersion();
        if(serverVersion == null)
        {
            // fall back to a default version
            serverVersion = "3.5.0.0";
        }
        String[] version = serverVersion.split("\\.");
        if(version.length > 3)
        {
            helpSuffix.append("/v_").append(version[0]).append(".");
            helpSuffix.append(version[1]).append(".").append(version[2]);
        }
        else
        {
            helpSuffix.append("/v_3.5.0");
        }
        
        helpSuffix.append("/");
        // known special cases for localized help
        if (Locale.JAPANESE.getLanguage().equals(language))
        {
            helpSuffix.append(Locale.JAPANESE);
        }
        else if (Locale.CHINESE.getLanguage().equals(language))
        {
            helpSuffix.append(Locale.CHINESE);
        }
        else if (Locale.KOREAN.getLanguage().equals(language))
        {
            helpSuffix.append(Locale.KOREAN);
        }
        else
        {
            helpSuffix.append(Locale.ENGLISH);
        }
        helpSuffix.append("/");
        
        return helpSuffix.toString() + defaultPath.substring(defaultPath.lastIndexOf("/") + 1);
	    
    }
    
    /**
     * Returns the directory part of "help.url" with its trailing slash, for example
     * "/dsview/help/en/index.html" gives "/dsview/help/en/". It falls back to the English local
     * folder when the entry is null.
     */
    public static String getLocalHelpPath()
    {
        
        String helpUrl = DSViewI18n.getResourceBundle().getString("help.url");
        if(helpUrl == null)
        {
            return "/dsview/help/en/";
        }
        else
        {
            return helpUrl.substring(0, helpUrl.lastIndexOf("/") + 1);
        }
    }
}
