/*
 * Builds SymmetricDS properties from this server's stored record and the data source settings,
 * choosing hub or spoke values by the server's role. It also reads and writes the two etc files,
 * root.properties and client.properties, through the class loader.
 */
package com.valtarex.dsview.server.db.symmetricds;

import com.valtarex.dsview.common.DSViewDataSourceProperties;
import com.valtarex.dsview.server.model.DSViewServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class SymmePropertyManager
{
    /**
     * Relative paths, resolved against the class loader for loading and storing and used as-is in
     * the file URLs.
     */
    private static final String Hub_PROPERTIES_FILE = "../etc/root.properties";
    private static final String Spoke_PROPERTIES_FILE = "../etc/client.properties";
    public SymmePropertyManager()
    {
        
    }
    
    /**
     * Hub file first, then spoke file, both as file: URLs.
     */
    public List<String> getPropertyFileUrls()
    {
        List     list = new ArrayList();

        list.add("file:" + Hub_PROPERTIES_FILE);
        list.add("file:" + Spoke_PROPERTIES_FILE);
       
        return list;
    }
    
    /**
     * Fills a new Properties object with database values, then role-dependent server values, then
     * miscellaneous values. A key set in a later step overrides an earlier one.
     */
    public Properties getProperties()
    {
        Properties props = new Properties();
        
        setDatabaseProperties(props);
        setServerProperties(props);
        setMiscProperties(props);
        
        return props;
    }
    
    public Properties loadPropertiesFile()
    {
        Properties propfile = new Properties();
        try {
            propfile.load(this.getClass().getClassLoader().getResourceAsStream(Hub_PROPERTIES_FILE));
            // Both files load into one object, so for a key in both, the spoke file's value wins.
            propfile.load(this.getClass().getClassLoader().getResourceAsStream(Spoke_PROPERTIES_FILE));
        } catch (IOException e) {
            
        }
        return propfile;
    }
    
    /**
     * Writes the same merged properties to both files, so each file ends up with every key.
     */
    public void storePropertiesFile(Properties propfile)
    {
        try {
            propfile.store(new FileOutputStream(this.getClass().getClassLoader().getResource(Hub_PROPERTIES_FILE).getFile()), "");
            propfile.store(new FileOutputStream(this.getClass().getClassLoader().getResource(Spoke_PROPERTIES_FILE).getFile()), "");
        } catch (IOException e) {
            
        }
    }
    
    public void setDatabaseProperties(Properties props)
    {
        props.setProperty("db.user", DSViewDataSourceProperties.getUserName());
        props.setProperty("db.password", DSViewDataSourceProperties.getPassword());
    }
    

    
    /**
     * Roles other than 1 and 2 get no server properties.
     */
    public void setServerProperties(Properties props)
    {
        DSViewServer thisServer = DSViewServer.getThisServer();
        // role 1 is set up as the hub, role 2 as a spoke
        if (thisServer.getRole() == 2)
        {
            // A spoke's external id is its numeric oid, so oid 42 gives "42".
            props.setProperty("external.id", Long.toString(thisServer.getOid()));
        }
        
        if ( thisServer.getRole() == 1)
        {
            props.setProperty("group.id", "hub");
            props.setProperty("registration.url", "");
            props.setProperty("ha.host", "0.0.0.0");

        }
        else if (thisServer.getRole() == 2)
        {
            props.setProperty("group.id", "spoke");
            Properties propfile = loadPropertiesFile();
            if (propfile.containsKey("ha.httpsPort") && !((String)propfile.get("ha.httpsPort")).isEmpty()) {
                props.setProperty("registration.url", "https://" + thisServer.getPrimaryAddress() + ":" + (String)propfile.get("ha.httpsPort") + "/sync");
            } else if (propfile.containsKey("ha.httpPort") && !((String)propfile.get("ha.httpPort")).isEmpty()) {
                props.setProperty("registration.url", "http://" + thisServer.getPrimaryAddress() + ":" + (String)propfile.get("ha.httpPort") + "/sync");
            }
            else {
                props.setProperty("registration.url", "https://" + thisServer.getPrimaryAddress() + ":31417" + "/sync");
            }
            props.setProperty("ha.host", thisServer.getPrimaryAddress());
        }
       
    }
    
    public void setMiscProperties(Properties props)
    {
    }
}
