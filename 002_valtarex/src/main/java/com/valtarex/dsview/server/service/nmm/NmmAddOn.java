package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.NmmAddOnInterface;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.util.JarResources;
import com.valtarex.dsview.server.util.ResourceManager;
import com.valtarex.dsview.server.util.ResourceProvider;
import com.valtarex.dsview.server.util.nmm.DSViewNmmAddonContextFactory;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Add-on plugin NMM entity.
 */
public class NmmAddOn extends Nmm implements ResourceProvider
{
    /**
     * The trace context for NmmAddOn.
     */
    private static final String TRACE_CONTEXT = "NmmAddon";

    /** the identity related to this addon */
    public static final String XML_DATA_TYPE_IDENTITY = "identity";
    /** the requirements related to this addon */
    public static final String XML_DATA_TYPE_REQUIREMENTS = "requirements";
    /** the consolidation related to this addon */
    public static final String XML_DATA_TYPE_CONSOLIDATION = "consolidation";
    /** the navigations related to this addon */
    public static final String XML_DATA_TYPE_NAVIGATIONS = "navigations";
    /** the images related to this addon */
    public static final String XML_DATA_TYPE_IMAGES = "images";
    /** the elements related to this addon */
    public static final String XML_DATA_TYPE_ELEMENTS = "elements";
    /** the operations related to this addon */
    public static final String XML_DATA_TYPE_OPERATIONS = "operations";
    /** the tools related to this addon */
    public static final String XML_DATA_TYPE_TOOLS = "tools";
    /** the decks related to this addon */
    public static final String XML_DATA_TYPE_DECKS = "decks";
    /** the forms related to this addon */
    public static final String XML_DATA_TYPE_FORMS = "forms";
    /** the help related to this addon */
    public static final String XML_DATA_TYPE_HELP = "help";
    /** the validation related to this addon */
    public static final String XML_DATA_TYPE_VALIDATION = "validation";
    /** the supported interfaces related to this addon */
    public static final String XML_DATA_TYPE_SUPPORTED_INTERFACES = "supportedInterfaces";
    /** the web request filter data related to this addon */
    public static final String XML_DATA_TYPE_WEB_REQUEST_FILTER = "webRequestFilter";
   /** the views related data to this addon */
    public static final String XML_DATA_TYPE_VIEWS = "views";

    /**
     * Keyed by one of the XML_DATA_TYPE_* names; a later put under the same type replaces the
     * earlier object.
     */
    private Map m_mapXmlDataObjects = new HashMap();
    private JarResources m_jarResources;
    private String m_szUpdatedValidationXml;
    private ClassLoader m_addOnClassLoader;
    
    private NmmAddOnInterface m_nmmAddOnIface;
    private DSViewInterface m_dsviewIface;

    /**
     * Built lazily on first call to getResourceBundles and then kept; maps locale to a map of
     * prefixed key to message text.
     */
    private Map m_ResourceBundleMap;
    /**
     * Stays 0 until the bundles are built, which anyBundleChanges treats as "changed".
     */
    private long m_ResourceBundleMapTimestamp ;

    /**
     * global initialization of the DSView NMM Add-on context.
     */
    static
    {
            // Initialize the DSViewNmmAddonContext.
        DSViewNmmAddonContextFactory.getInstance();
    }

    /**
     * Gets the XML data object by data type. This data object is usually a parsed XML object
     * and the data type could be one of the NmmAddOn.XML_DATA_TYPE_XXX.
     * @param szType the type of the XML data object to get
     * @return the XML data object
     */
    public Object getXmlDataObject(String szType)
    {
        // Returns null when no section of that type was parsed.
        return m_mapXmlDataObjects.get(szType);
    }

    /**
     * Provides the jar resources. This gives access to the files within the jar.
     * @return the jar resources
     */
    public JarResources getJarResources()
    {
        return(m_jarResources);
    }

    public NmmAddOnInterface getNmmAddOnInterface()
    {
        return m_nmmAddOnIface;
    }

    public DSViewInterface getDSViewInterface()
    {
        return m_dsviewIface;
    }
    
    void setNmmAddOnInterface(NmmAddOnInterface nmmAddOnIface)
    {
        m_nmmAddOnIface = nmmAddOnIface;
    }
    
    void setClassLoader(ClassLoader loader)
    {
        m_addOnClassLoader = loader;
    }
    
    public ClassLoader getClassLoader()
    {
        return m_addOnClassLoader;
    }
    
    void setJarResources(JarResources resources)
    {
        m_jarResources = resources;
    }

    void setDSViewInterface(DSViewInterface dsviewIface)
    {
        m_dsviewIface = dsviewIface;
    }
    
    Map getXmlDataObjects()
    {
        return m_mapXmlDataObjects;
    }
    
    void addXmlDataObject(String szType, Object xmlDataObject)
    {
        m_mapXmlDataObjects.put(szType, xmlDataObject);
    }

    /**
     * Gets the map containing the NMM Add-on resource bundles.
     * @return the map containing the Addon resource bundles.
     */
     public Map getResourceBundles()
     {
            // Cached after the first build, so property files changed in the jar later are not
            // picked up by this instance.
            if(m_ResourceBundleMap != null)
            {
                    return(m_ResourceBundleMap);
            }

            // Every property key is prefixed with this id so keys from different add-ons cannot
            // collide in a shared bundle.
            String szNmmUniqueId = getId("uniqueId");
            Map resourceBundleMap = new HashMap();

            try
            {
                    // Matches every .properties file under res/ in the add-on jar; each file
                    // contributes to the bundle of the locale taken from its name.
                    List urlPropertyList = m_jarResources.getUrlOfResources("res/.*\\.properties");
                    for(Iterator urlIter = urlPropertyList.iterator();
                            urlIter.hasNext();)
                    {
                            URL propertyUrl = (URL) urlIter.next();
                            InputStream is = null;
                            JarURLConnection conn = null;

                            // A failure reading one file is logged and skipped, so the other files
                            // still load.
                            try
                            {
                                    conn = JarResources.getConnection(propertyUrl);
                                    is = conn.getInputStream();
                                    Properties properties = new Properties();
                                    properties.load(is);

                                    // extract locale
                                    String szFileBasename = propertyUrl.getFile();

                                    // Keeps only the file name, e.g. "res/messages_fr.properties"
                                    // becomes "messages_fr.properties".
                                    if (szFileBasename.lastIndexOf('/') >= 0)
                                    {
                                            szFileBasename = szFileBasename
                                                            .substring(szFileBasename.lastIndexOf('/') + 1);
                                    }

                                    // Drops the extension, leaving e.g. "messages_fr" for locale
                                    // detection.
                                    szFileBasename = szFileBasename.substring(0, szFileBasename.lastIndexOf(".properties"));

                                    String szLocale = ResourceManager
                                                    .determineLocale(szFileBasename);

                                    // Several files with the same locale merge into one map; a
                                    // duplicate key keeps the value from the file read last.
                                    Map map = (Map) resourceBundleMap.get(szLocale);

                                    if (map == null)
                                    {
                                            map = new HashMap();
                                            resourceBundleMap.put(szLocale, map);
                                    }
                                    for(Iterator propIter = properties.entrySet().iterator();
                                             propIter.hasNext();)
                                    {
                                         Map.Entry mapEntry = (Map.Entry)propIter.next();
                                         String szKey = NmmHelper.getUniqueDataId(
                                               szNmmUniqueId,
                                               (String)mapEntry.getKey());
                                         map.put(szKey, (String)mapEntry.getValue());
                                    }
                            }
                            catch (IOException ioException)
                            {
                                Trace.logError(TRACE_CONTEXT, "Could not load Resource Property [" + propertyUrl + "]", ioException);
                            }
                            finally
                            {
                                if (is != null)
                                {
                                        try
                                        {
                                                is.close();
                                        }
                                        catch (IOException ioException)
                                        {
                                            Trace.logError(TRACE_CONTEXT, "Problems closing stream ", ioException);
                                        }
                                        is = null;
                                }
                                // Closes the jar connection even when loading failed, after the
                                // stream is closed.
                                JarResources.close(conn);
                            }
                     }
              }
              catch (IOException ioException)
              {
                 Trace.logError(TRACE_CONTEXT, "Could not load Resource Properties", ioException);
              }

         // Set even if listing the resources failed, so an empty map is cached and later calls do
         // not retry.
         m_ResourceBundleMapTimestamp = System.currentTimeMillis();

         m_ResourceBundleMap = resourceBundleMap;
         return(m_ResourceBundleMap);
    }

    /**
     * True when the bundles were never built or were built after the caller's timestamp.
     */
    public boolean anyResourceBundleChanges(long lTimestamp)
    {
        // A timestamp of 0 or less means the bundles have not been built yet.
        if( m_ResourceBundleMapTimestamp <= 0)
            return true;
        return( lTimestamp < m_ResourceBundleMapTimestamp );
    }

    /**
     * Disabled when the license is missing, or when the stored admin status is disabled while the
     * operational status code is 1.
     */
    public boolean isNmmDisabled()
    {
        boolean bNmmDisabled = true;

        // Reads the admin status recorded for this server and this add-on.
        int nAdminStatus = NmmService
                        .getNmmAdminStatusInDatabase(DSViewServer
                                        .getThisServer(), this);

        // nmm license not installed
        if ( nAdminStatus == NmmConstants.NMM_ADMIN_STATUS_CODE_LICENSE_REQUIRED )
        {
                return(bNmmDisabled);
        }

        // nmm admin status loaded from database is disabled
        int nOperStatus = NmmService.getNmmOperStatus(this);

        if (nAdminStatus == NmmConstants.NMM_ADMIN_STATUS_CODE_DISABLED
                        && nOperStatus == 1)
        {
                return(bNmmDisabled);
        }
        
        bNmmDisabled = false;

        return(bNmmDisabled);
    }

    /**
     * Ready only when the stored admin status is active and the operational status code is 2.
     */
    public boolean isNmmReady()
    {
        boolean bNmmReady = false;

        if(NmmService.getNmmAdminStatusInDatabase(DSViewServer.getThisServer(), this) ==
                NmmConstants.NMM_ADMIN_STATUS_CODE_ACTIVE &&
                NmmService.getNmmOperStatus(this) == 2)
        {
                bNmmReady = true;
        }

        return(bNmmReady);
    }
}
