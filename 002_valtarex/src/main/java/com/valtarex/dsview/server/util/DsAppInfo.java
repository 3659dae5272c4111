package com.valtarex.dsview.server.util;

import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.license.LicenseManager;
import com.valtarex.lib.debug.Trace;

import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

/**
 * Class that retrieves information from MANIFEST.MF
 * Used to display version number and build information to the user
 */
public class DsAppInfo
{
	/**
	 * Get the title of the application
	 */
	public String getTitle()
	{
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		if (LicenseManager.isDeveloperEdition())
		{
			return rb.getString("dsview.deved.title");
		}
		else
		{
			return rb.getString("dsview.standard.title");
		}
	}
	
	/**
	 * Get the version of the application
	 */
	public String getVersion()
	{
		// Returns null when no manifest can be found, so callers must handle a missing version.
		if (!loadManifest())
		{
			return null;
		}
		Attributes attr = m_manifest.getMainAttributes();
		return attr.getValue("Implementation-Version");
	}

	// The Build-Date attribute in the Manifest is parsed as EST time
	// and converted to a Date object here.
	public Date getDate()
	{
	 	if (!loadManifest())
		{
			return null;
		}
    	Attributes attr = m_manifest.getMainAttributes();
    	try
		{
	    	// Build-Date must match a value like 03/14/2008 2:05 PM; an English locale is fixed so
	    	// the AM/PM marker parses on any default locale.
	    	SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.ENGLISH);
			// The EST zone ID is a fixed offset of UTC-5 and does not switch to daylight time.
			sdf.setTimeZone(TimeZone.getTimeZone("EST"));
			if (attr.getValue("Build-Date") == null)
			{
				return null;
			}
			return sdf.parse(attr.getValue("Build-Date"));
		}
		catch(ParseException pe)
		{
			Trace.logError("DsAppInfo","ParseException on Build-Date", pe);
			return null;
		}
	}

	private static final String DEBUG_MANIFEST="../../build/MANIFEST.MF";
	private static Manifest m_manifest = null;
	private static boolean m_bManifestLoaded = false;

	/**
	 * Try to load the manifest from the jar file. If this fails, then try to find manifest in development environment.
	 */
	private static boolean loadManifest()
	{
		// Once a manifest has been loaded it is cached for the life of the class; a failed load is
		// retried on every call.
		if (!m_bManifestLoaded)
		{
			try
			{
				// Reads the manifest from the jar or location that holds the User class, so it
				// reports that jar's build.
				m_manifest = new JarInputStream(User.class.getProtectionDomain().getCodeSource().getLocation().openConnection().getInputStream()).getManifest();
				if (m_manifest != null) 
				{
					m_bManifestLoaded = true;
				}
			}
			catch (Exception e)
			{
				m_bManifestLoaded = false;
			}
		}
		if (!m_bManifestLoaded)
		{
			try
			{
				// Falls back to a path relative to the working directory; the file stream is not
				// closed here.
				m_manifest = new Manifest(new FileInputStream(DEBUG_MANIFEST));
				if (m_manifest != null) 
				{
					m_bManifestLoaded = true;
				}
			}
			catch(Exception e) 
			{
				m_bManifestLoaded = false;
			}	
		}
		return m_bManifestLoaded;
	}

	  /**
   * Checks system property (DsAppInfo.FLEX_ENABLED) to determine if the Flex
   * menus are enabled.
   * 
   * @return True if enabled, false otherwise.
   */
  public boolean getFlexEnabled() {
    // Flex menus are on unless the system property is set to something other than true, ignoring
    // case.
    boolean bFlexEnabled =
        Boolean.valueOf(System.getProperty("DsAppInfo.FLEX_ENABLED", "true"));

    return bFlexEnabled;
  }
}
