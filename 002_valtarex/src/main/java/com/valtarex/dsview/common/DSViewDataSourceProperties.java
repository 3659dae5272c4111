/*
 * Loads the data source settings once, when the class is first used, and derives host, port and
 * database name from the JDBC URL. The static block calls init and only logs its failures, so
 * getters may afterwards return null or the default port. init reads the file, logs every key with
 * passwords masked, then parses the URL; the getters read either the loaded Properties or the
 * parsed fields.
 */
package com.valtarex.dsview.common;

import com.valtarex.dsview.common.helper.DBConnHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * @brief this class is used to manage DataSource.properties
 */
public class DSViewDataSourceProperties
{
  public static final String DATASOURCE_PROPERTIES_FILE = "DataSource.properties";
  
  private static String m_szCacheEnabled;
    
  private static Properties	m_propertiesDataSource = new Properties();
  
  // Host, port and database name parsed from the JDBC url
  private static int portNO = 5432; // Set the default port number to 5432
  private static String dbName = null;
  private static String hostName = null;
  
  static
  {
    try
    {
      // A failure here still leaves the class usable, holding whatever was loaded or parsed before
      // it.
      init(DATASOURCE_PROPERTIES_FILE);
    }
    catch( ExceptionRequestFailed erf )
    {
      Trace.logError( "DataSourceProperties", "Invalid Property " + erf.getMessage()
        + " in " + DATASOURCE_PROPERTIES_FILE );
    }
    catch( IOException ioe )
    {
    	Trace.logError( "DataSourceProperties", "Unable to read "
        + DATASOURCE_PROPERTIES_FILE + " Error:" + ioe.getMessage() );
    }
    catch( RuntimeException re )
    {
      Trace.logError( "DataSourceProperties", "Unable to parse the JDBC url in "
        + DATASOURCE_PROPERTIES_FILE + " Error:" + re );
    }
  }
  
  private DSViewDataSourceProperties()
	{
		// Prevent construction
	}

  /**
   * @brief read DataSource properties from file, parse them
   * 
   * @param szPropertiesFile
   * @throws ExceptionRequestFailed
   * @throws IOException
   */
  public static void init( String szPropertiesFile ) throws ExceptionRequestFailed, IOException
  {

    Trace.logInfo( "DataSourceProperties", "Reading DataSourceProperties" );

    // The file opened is DATASOURCE_PROPERTIES_FILE, resolved against the working directory.
    File fileProperties = new File( DATASOURCE_PROPERTIES_FILE );
    Trace.logInfo( "DataSourceProperties", "Absolute Path is " + fileProperties.getAbsolutePath() );
    FileInputStream fisProperties = null;

    try
    {
      fisProperties = new FileInputStream( fileProperties );
      // load adds to the existing Properties, so a repeated call keeps keys that the newer file
      // lacks.
      m_propertiesDataSource.load( fisProperties );
    }
    finally
    {
      if( null != fisProperties )
      {
        try
        {
          fisProperties.close();
        }
        catch( Exception e )
        {
          // Ignore
        }
      }
    }

    Trace.logInfo( "DataSourceProperties", "------------ DSView Datasource Properties ------------" );
    Enumeration eKeys = m_propertiesDataSource.keys();
    while( eKeys.hasMoreElements() )
    {
      String szKey = (String) eKeys.nextElement();
      String szValue = m_propertiesDataSource.getProperty( szKey );
      // Any key whose lowercase form contains "password" is logged as asterisks.
      if( szKey.toLowerCase().contains( "password" ) )
      {
        szValue = "********";
      }
      
      Trace.logInfo( "DataSourceProperties", szKey + " = " + szValue );
    }
    
    
    int doubleSlashIndex = getDBUrl().indexOf("//");
    int lastSlashIndex = getDBUrl().lastIndexOf("/");
    String hostAndPort = getDBUrl().substring(doubleSlashIndex+2, lastSlashIndex);
    
    int colonIndex = hostAndPort.indexOf(":");
    if(colonIndex < 0 ) {
    	hostName = hostAndPort;
    } else {
    	hostName = hostAndPort.substring(0, colonIndex);
    	// A non-numeric port throws NumberFormatException after hostName has already been set.
    	portNO = Integer.valueOf(hostAndPort.substring(colonIndex+1)); 
    	if (portNO <= 0) {
    		portNO = 5432;
    	}
    }
    
    dbName = getDBUrl().substring(lastSlashIndex+1);

    Trace.logInfo( "DataSourceProperties", "---------- End DSView DataSource Properties ----------" );
  }
  
  public static String getDBUrl()
  {
    return m_propertiesDataSource.getProperty("javax.persistence.jdbc.url");
  }
  
  public static String getUserName()
  {
  	return m_propertiesDataSource.getProperty("javax.persistence.jdbc.user");
  }
  
  public static String getPassword()
  {
  	String decryptedPassword = null;
    String encryptedPassword = m_propertiesDataSource.getProperty("javax.persistence.jdbc.password");
    // Returns whatever DBConnHelper.decryptConnPassword yields for the stored value.
    decryptedPassword = DBConnHelper.decryptConnPassword(encryptedPassword);
    return decryptedPassword;
  }
  
  public static String getHostName() {
	  return hostName;
  }
  
  public static int getPortNumber() {
	  return portNO; 
  }
  
  public static String getDBName() {
	  return dbName;
  }
}
