package com.valtarex.dsview.server.util;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Class that retrieves product information from the dsview-server.properties file
 */
public class DSViewServerProperties
{
	// Constants
	public static final String DSVIEW_PROPERTIES_FILE = "dsview-server.properties";

	// Variables
	private static Properties m_propertiesServer = new Properties();

	/**
	 * Attempt to load the properties when this class is loaded. If the file cannot be read or a
	 * required property is missing, an error is logged and the system exits, as the program
	 * cannot run without this file!
	 */
	static
	{
		try
		{
			// The argument passed in is not used by init, which always opens the relative file
			// name, so the result depends on the process working directory.
			init(DSVIEW_PROPERTIES_FILE);
		}
		catch (ExceptionRequestFailed erf)
		{
			Trace.logError("DSViewServerProperties", "Invalid Property " + erf.getMessage() + " in " + DSVIEW_PROPERTIES_FILE);
			// Exit code 4 marks a missing or blank required property, while 3 below marks an
			// unreadable file, so a launcher can tell the two apart.
			System.exit(4);
		}
		catch (IOException ioe)
		{
			Trace.logError("DSViewServerProperties", "Unable to read dsview-server.properties Error:" + ioe.getMessage());
			System.exit(3);
		}
	}
  
	public static void main(String[] args)
	{
		// Expects the install directory as the first argument and the word port, in any case, as
		// the second; anything else does nothing.
		if ((args.length > 1) && ("port".equalsIgnoreCase(args[1])))
		{
			getHttpsPort(args[0]);
		}
	}

	/**
	 * Default constructor, does not allow users to construct this class.
	 */
	private DSViewServerProperties()
	{
	}

	/**
	 * Reads the properties from dsview-server.properties in the working directory
	 * and checks that the required ones are present.
	 */
	public static void init(String szPropertiesFile) throws ExceptionRequestFailed, IOException
	{
		Trace.logInfo("DSViewServerProperties", "Reading " + DSVIEW_PROPERTIES_FILE);
		// The szPropertiesFile parameter is ignored here; the constant is always read.
		File fileProperties = new File(DSVIEW_PROPERTIES_FILE);
		Trace.logInfo("DSViewServerProperties", "Absolute Path is " + fileProperties.getAbsolutePath());
		FileInputStream fisProperties = null;
		try
		{
			fisProperties = new FileInputStream(fileProperties);
			// Properties.load merges into the shared static map, so a second call to init adds to
			// or overwrites the keys already loaded instead of clearing them.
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
		Trace.logInfo("DSViewServerProperties", "------------ DSView Server Properties ------------");
		// Every loaded key and value is written to the info log, including the machine GUID.
		Enumeration eKeys = m_propertiesServer.keys();
		while (eKeys.hasMoreElements())
		{
			String szKey = (String)eKeys.nextElement();
			String szValue = m_propertiesServer.getProperty(szKey);
			Trace.logInfo("DSViewServerProperties", szKey + " = " + szValue);
		}
		Trace.logInfo("DSViewServerProperties", "---------- End DSView Server Properties ----------");

		// Check to make sure the properties are in place
		m_szInstallDate = m_propertiesServer.getProperty("InstallDate", "").trim();
		// Values are trimmed first, so a property holding only spaces counts as missing. The
		// checks run in file order and stop at the first blank one.
		if (m_szInstallDate.length() == 0)
		{
			throw new ExceptionRequestFailed("InstallDate");
		}
		m_szName = m_propertiesServer.getProperty("ComputerName", "").trim();
		if (m_szName.length() == 0)
		{
			throw new ExceptionRequestFailed("ComputerName");
		}
		m_szGuid = m_propertiesServer.getProperty("MachineGUID", "").trim();
		if (m_szGuid.length() == 0)
		{
			throw new ExceptionRequestFailed("MachineGUID");
		}
		m_szTimeValue = m_propertiesServer.getProperty("TimeValue", "").trim();
		if (m_szTimeValue.length() == 0)
		{
			throw new ExceptionRequestFailed("TimeValue");
		}
	}

	// Cache
	private static String m_szInstallDate;
	private static String m_szName;
	private static String m_szGuid;
	private static String m_szTimeValue;

	/**
	 * The date DSView Server was first installed
	 */
	public static String getInstallDate()
	{
		return m_szInstallDate;
	}
	
    /**
     * The name of this computer
     */
    public static String getName()
    {
        return m_szName;
    }
    
    /**
     * The unique GUID that has been assigned to this computer
     */
    public static String getGUID()
    {
        return m_szGuid;
    }
    
    /**
     * The TimeValue property
     */
    public static String getTimeValue()
    {
        return m_szTimeValue;
    }

    /**
	 * getHttpsPort -- Console program to get the https port for the DSView server 
	 *
	 * Filename path to install directory
	 * output https port
	 */
	public static void getHttpsPort(String Dir)
	{
		String szInstallPath=Dir;
		// The port starts at 443, may be replaced by ports.properties, and is then replaced again
		// by https.cfg if that file can be opened, so https.cfg wins.
		int nPort = 443;

		Properties properties = new Properties();
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(szInstallPath + "/" + "bin/ports.properties");
			properties.load(fis);
		}
		catch(IOException ioe)
		{
		}
		finally
		{
			try
			{
				// If the file could not be opened, fis is still null and close throws a
				// NullPointerException, which the catch below swallows.
				fis.close();
			}
			catch (Exception ex) {}
		}
			// A non-numeric https value throws NumberFormatException out of this method, because
			// the parse sits outside any try block.
			nPort = Integer.parseInt(properties.getProperty("https", "443"));

		fis = null;
		try{
			fis = new FileInputStream(szInstallPath + "/" + "etc/https.cfg");
			int highByte=fis.read();
			// https.cfg holds the port as two bytes, high byte first, so bytes 0x01 0xBB give (1
			// << 8) | 187 = 443. A file with one byte gives read() = -1 for the second, and OR
			// with -1 yields -1.
			nPort = (highByte << 8) | fis.read();
		}
		catch(IOException ioe){
		}
		finally{
			try
			{
				fis.close();
			}
			catch (Exception ex) {}
		}
		// Prints only the bare number so a calling script can capture it from standard output.
		System.out.println(nPort);
	}

	/** Location of ports properties file relative to the DSView install path */
	private static final String PORTS_CFG_FILE = "bin/ports.properties";

	/** Location of https cfg file relative to the DSView install path */
	private static final String HTTPS_CFG_FILE = "etc/https.cfg";
}
