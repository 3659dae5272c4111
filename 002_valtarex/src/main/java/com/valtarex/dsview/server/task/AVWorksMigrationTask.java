/*
 * Holds a migration job: a list of unit ids plus an ordered list of image file oid strings, and
 * turns its settings into a Properties set for a per-unit delegate. Setters fill in secure mode,
 * the two naming flags, the credentials and the image list. getNonUnitProperties then writes these
 * under the PROPERTY_* keys, which AVWorksMigrationTaskDelegate.processProperty parses back into
 * its own fields. getDelegateName returns that delegate's class name. The image list must be set,
 * through the two-argument constructor or setImageList, before getNonUnitProperties runs.
 */
package com.valtarex.dsview.server.task;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Task to migrate units to DSView
 */
public class AVWorksMigrationTask extends UnitProcessingTask
{
    static final long serialVersionUID = 6665187913783030497L;
    private static final String TRACE_CONTEXT = "AVWorksMigrationTask";
    public static final String TASK_NAME = "$task.migration$"; 
    /**
     * Read once at class load from the system property of the same name, defaulting to 10; a value
     * that is not an integer makes Integer.parseInt throw during class initialization.
     */
    private static final int AVWORKS_MIGRATION_MAX_WORKERS = Integer.parseInt(
            System.getProperty("AVWORKS_MIGRATION_MAX_WORKERS", Integer.toString(10)));
    
    /**
     * Prefix for numbered image keys; the delegate splits such keys on the dot and expects exactly
     * one integer after it, as in "Image.1".
     */
    final public static String PROPERTY_IMAGE_INFO = "Image.";
    final public static String PROPERTY_SECURE_MODE = "secureMode";
    final public static String PROPERTY_DEFAULT_NAMES = "defaultNames";
    final public static String PROPERTY_MERGE_NAMES = "mergeNames";
    final public static String PROPERTY_USERNAME = "userName";
    final public static String PROPERTY_PASSWORD = "password";

    /**
     * Holds String file oids; their order decides the Image.N numbers sent to the delegate.
     */
    private List /* String */ m_imageList = null;
    /**
     * These defaults are sent when no setter is called: secure mode on, default names off, merge
     * names on.
     */
    private boolean m_bSecureMode = true;
    private boolean m_bDefaultNames = false;
    private boolean m_bMergeNames = true;
    private String m_szUsername = null;
    private String m_szPassword = null;
        
    /**
     * Constructor
     */
    public AVWorksMigrationTask()
    {
        // Both constructors set the same worker limit, so a task built either way is bounded by
        // AVWORKS_MIGRATION_MAX_WORKERS.
        setMaxWorkerLimit(AVWORKS_MIGRATION_MAX_WORKERS);
    }
    
    /**
     * @param unitOidList unitIdList
     * @param imageList imageList
     */
    public AVWorksMigrationTask(List unitOidList, List imageList)
    {
        setMaxWorkerLimit(AVWORKS_MIGRATION_MAX_WORKERS);
        setUnitIdList(unitOidList);
        m_imageList = imageList;
    }
    
    /**
     * @return m_bSecureMode
     */
    public boolean getSecureMode()
    {
        return m_bSecureMode;
    }
    
    /**
     * @param bSecureMode secureMode
     */
    public void setSecureMode(boolean bSecureMode)
    {
        m_bSecureMode = bSecureMode;
    }

    /**
     * @return m_bDefaultNames
     */
    public boolean getDiscoverDefaultName()
    {
        return m_bDefaultNames;
    }
    
    /**
     * @param bDefaultNames defaultNames
     */
    public void setDiscoverDefaultName(boolean bDefaultNames)
    {
        m_bDefaultNames = bDefaultNames;
    }

    /**
     * @return m_bMergeNames
     */
    public boolean getDiscoverMergeSameName()
    {
        return m_bMergeNames;
    }
    
    /**
     * @param bMergeNames mergeNames
     */
    public void setDiscoverMergeSameName(boolean bMergeNames)
    {
        m_bMergeNames = bMergeNames;
    }

    /**
     * @return m_szUsername
     */
    public String getUsername()
    {
        return m_szUsername;
    }
    
    /**
     * @param szUsername username
     */
    public void setUsername(String szUsername)
    {
        m_szUsername = szUsername;
    }

    /**
     * @return m_szPassword
     */
    public String getPassword()
    {
        return m_szPassword;
    }
    
    /**
     * @param szPassword password
     */
    public void setPassword(String szPassword)
    {
        m_szPassword = szPassword;
    }

    /**
     * @return imageList
     */
    public List getImageList()
    {
        return m_imageList;
    }
    
    public void setImageList(List imageList)
    {
        m_imageList = imageList;
    }
    
    /**
     * @see com.valtarex.dsview.server.task.UnitProcessingTask#getNonUnitProperties()
     */
    protected Properties getNonUnitProperties()
    {
        Properties properties = new Properties();
        // Booleans go out as "true" or "false", which the delegate turns back with new Boolean, so
        // each flag survives the round trip.
        properties.setProperty(PROPERTY_SECURE_MODE, Boolean.valueOf(m_bSecureMode).toString());
        properties.setProperty(PROPERTY_DEFAULT_NAMES, Boolean.valueOf(m_bDefaultNames).toString());
        properties.setProperty(PROPERTY_MERGE_NAMES, Boolean.valueOf(m_bMergeNames).toString());
        // Properties.setProperty throws NullPointerException on a null value, so an unset
        // username or password is left out and reads back as null.
        if (m_szUsername != null)
            properties.setProperty(PROPERTY_USERNAME, m_szUsername);
        if (m_szPassword != null)
            properties.setProperty(PROPERTY_PASSWORD, m_szPassword);

        /* Add image file oids, numbered from 1 */
        int nImageCnt = 1;
        // Throws NullPointerException if no image list was set. For the list ["a", "b"] this
        // writes Image.1=a and Image.2=b, and the delegate rebuilds the list by reading indexes 1
        // up to its map size. An empty list writes no image keys.
        Iterator imageIterator = m_imageList.iterator();
        while (imageIterator.hasNext()) {
            // Each element is cast to String, so a list holding any other type fails here with
            // ClassCastException.
            String szFileOid = (String) imageIterator.next();
            properties.setProperty(PROPERTY_IMAGE_INFO + String.valueOf(nImageCnt++), szFileOid);
        }

        return properties;
    }

    /**
     * @see com.valtarex.dsview.server.task.UnitProcessingTask#getDelegateName()
     */
    protected String getDelegateName()
    {
        // Must be the fully qualified name of AVWorksMigrationTaskDelegate; the compiler does not
        // check the string, so renaming or moving that class means updating it here.
        return "com.valtarex.dsview.server.task.AVWorksMigrationTaskDelegate";
    }
}
