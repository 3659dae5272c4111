package com.valtarex.dsview.server.util;

import com.valtarex.dsview.server.servlet.ActionServletDSView;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Class that retrieves unit type information from the WEB-INF/unittype.properties file
 */
public class DSViewUnitTypeProperties
{	
	// Constants
	private static final String DATASOURCE_PATH = "";
	/**
	 * Resolved once when the class loads, so the servlet context must already be available at that
	 * time; the path is absolute on disk.
	 */
	public static final String DSVIEW_PROPERTIES_FILE = ActionServletDSView.findServletContext().getRealPath("/WEB-INF/unittype.properties");
	// Variables
	private static Properties m_propertiesServer = new Properties();

	/**
	 * Attempt to load the properties when this class is loaded. If the file cannot be read or a
	 * required property is missing, an error is logged.
	 */
	static
	{
		try
		{
			// Unlike DSViewServerProperties, a failure here is only logged and the process keeps
			// running, leaving the getters returning null or blank values.
			init(DSVIEW_PROPERTIES_FILE);
		}
		catch (ExceptionRequestFailed erf)
		{
			Trace.logError("DSViewUnitTypeProperties", "Invalid Property " + erf.getMessage() + " in " + DSVIEW_PROPERTIES_FILE);
		}
		catch (IOException ioe)
		{
			Trace.logError("DSViewUnitTypeProperties", "Unable to read " + DSVIEW_PROPERTIES_FILE + " Error:" + ioe.getMessage());
		}
	}
  
	/**
	 * Default constructor, does not allow users to construct this class.
	 */
	private DSViewUnitTypeProperties()
	{
	}

	/**
	 * Reads the properties from the unit type properties file
	 * and checks that the required ones are present.
	 */
	public static void init(String szPropertiesFile) throws ExceptionRequestFailed, IOException
	{
		Trace.logInfo("DSViewUnitTypeProperties", "Reading dsview-server.properties");
		// The argument is ignored and the constant path is always opened.
		File fileProperties = new File(DSVIEW_PROPERTIES_FILE);
		Trace.logInfo("DSViewUnitTypeProperties", "Absolute Path is " + fileProperties.getAbsolutePath());
		FileInputStream fisProperties = null;
		try
		{
			fisProperties = new FileInputStream(fileProperties);
			// Loading merges into the static map, so repeated calls keep earlier keys.
			m_propertiesServer.load(fisProperties);
		}
		finally
		{
			if (fisProperties != null)
			{
				try
				{
					fisProperties.close();
				}
				catch (Exception e)
				{
				}
			}
		}

		// Log the properties
		Trace.logInfo("DSViewUnitTypeProperties", "------------ DSView Server Properties ------------");
		Enumeration eKeys = m_propertiesServer.keys();
		while (eKeys.hasMoreElements())
		{
			String szKey = (String)eKeys.nextElement();
			String szValue = m_propertiesServer.getProperty(szKey);
			Trace.logInfo("DSViewUnitTypeProperties", szKey + " = " + szValue);
		}
		Trace.logInfo("DSViewUnitTypeProperties", "---------- End DSView Server Properties ----------");

		// Check to make sure the properties are in place
		m_szName = m_propertiesServer.getProperty("units.type.name", "").trim();
		// All three values are read before any is checked, so after a failure the fields still
		// hold whatever was read, including the blank ones.
		m_szValue = m_propertiesServer.getProperty("units.type.value", "").trim();
		m_szApplianceFor2048 = m_propertiesServer.getProperty("units.type.2048", "").trim();
		if (m_szName.length() == 0)
		{
			throw new ExceptionRequestFailed("units.type.name");
		}
		if (m_szValue.length() == 0)
		{
			throw new ExceptionRequestFailed("units.type.value");
		}
		if (m_szApplianceFor2048.length() == 0)
		{
			throw new ExceptionRequestFailed("units.type.2048");
		}
	}

	// Cache
	private static String m_szName;
	private static String m_szValue;
	private static String m_szApplianceFor2048;

	
    /**
     * The units.type.name property
     */
    public static String getName()
    {
        return m_szName;
    }
    
    /**
     * The units.type.value property
     */
    public static String getValue()
    {
        return m_szValue;
    }
    
    /**
     * The units.type.2048 property
     */
    public static String getApplianceFor2048()
    {
        return m_szApplianceFor2048;
    }


}
