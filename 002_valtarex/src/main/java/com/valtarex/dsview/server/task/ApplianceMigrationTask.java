/*
 * Holds an appliance migration job over unit ids and turns its settings into string properties for
 * the per-unit delegate named by getDelegateName. Secure mode, the upgrade-needed flag and the
 * migration source are always sent. The TFTP server address and the numbered firmware references
 * are sent only when an upgrade is needed. That decision depends on the migration source alone: an
 * upgrade is needed only when the source equals MigrationFeatureInterface.DSVIEW_COMPATIBLE, which
 * is also the default.
 */
package com.valtarex.dsview.server.task;

import com.valtarex.dsview.server.service.nmm.MigrationFeatureInterface;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Task to run Appliance Migration
 */
public class ApplianceMigrationTask extends UnitProcessingTask
{
    private static final String TRACE_CONTEXT = "ApplianceMigrationTask";
    
    public static final String TASK_NAME = "$task.migration$"; 

    static final long serialVersionUID = 2760007449859165929L;
    
    /**
     * Read once at class load from the system property of the same name, defaulting to 10; a
     * non-integer value makes class initialization throw.
     */
    private static final int MIGRATION_MAX_WORKERS = Integer.parseInt(
            System.getProperty("MIGRATION_MAX_WORKERS", Integer.toString(10)));

    final public static String PROPERTY_IMAGE_UPGRADE_NEEDED = "imageUpgradeNeeded";
    final public static String PROPERTY_TFTP_SERVER = "TftpServer";
    /**
     * Image keys are this prefix plus a position starting at 1, for example "ImageInfo.1".
     */
    final public static String PROPERTY_IMAGE_INFO = "ImageInfo.";
    
    final public static String PROPERTY_SECURE_MODE = "secureMode";
    final public static String PROPERTY_MIGRATING_FROM = "migratingFrom";

    // tftp server address for appliance to get image file.
    private String m_szTftpServer = null;  
    
    // firmware image references.
    private List /* FirmwareReference */ m_imageList = null;
    
    private boolean m_bSecureMode = false;
    
    // the source type of DSView appliance device
    private Integer m_migrateFrom = MigrationFeatureInterface.DSVIEW_COMPATIBLE;
        
    /**
     * Constructor
     */
    public ApplianceMigrationTask()
    {
        setMaxWorkerLimit(MIGRATION_MAX_WORKERS);
    }
    
    /**
     * @param unitOidList unitIdList
     * @param szTftpServer tftpServer
     * @param imageList imageList
     */
    public ApplianceMigrationTask(List unitOidList, String szTftpServer, List imageList )
    {
        setMaxWorkerLimit(MIGRATION_MAX_WORKERS);
        setUnitIdList(unitOidList);
        m_szTftpServer = szTftpServer;
        m_imageList = imageList;
    }
    
    /**
     * @return m_szTftpServer
     */
    public String getTftpServerAddress()
    {
        return m_szTftpServer;
    }
    
    /**
     * @param szTftpServer tftpServer
     */
    public void setTftpServerAddress(String szTftpServer)
    {
        m_szTftpServer = szTftpServer;
    }

    /**
     * @return m_bSecureMode
     */
    public boolean isSecureMode()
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
     * @return m_migrateFrom
     */
    public Integer getMigratingFrom()
    {
        return m_migrateFrom;
    }
    
    /**
     * @param migrateFrom migrateFrom
     */
    public void setMigratingFrom(Integer migrateFrom)
    {
        m_migrateFrom = migrateFrom;
    }
    
    public boolean isImageUpgradingNeeded()
    {
        // Compares int values, so two distinct Integer objects with the same value still count as
        // equal; a null source throws NullPointerException here.
        if (m_migrateFrom.intValue() == MigrationFeatureInterface.DSVIEW_COMPATIBLE.intValue()) {
            return true;
        }
        return false;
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
        properties.setProperty(PROPERTY_SECURE_MODE, Boolean.valueOf(m_bSecureMode).toString());
        // This calls isImageUpgradingNeeded, so a null migration source fails before any property
        // is returned.
        properties.setProperty(PROPERTY_IMAGE_UPGRADE_NEEDED, Boolean.valueOf(isImageUpgradingNeeded()).toString());
        properties.setProperty(PROPERTY_MIGRATING_FROM, m_migrateFrom.toString());

        // With the default source this branch runs. The TFTP server must then be set, because
        // Properties rejects a null value, and the image list must be non-null, or iterating it
        // throws.
        if (isImageUpgradingNeeded()) {
            /* Add tftp server address */
            properties.setProperty(PROPERTY_TFTP_SERVER, m_szTftpServer);
    
            /* Add firmware image references */
            int nImageCnt = 1;
            Iterator imageIterator = m_imageList.iterator();
            while (imageIterator.hasNext()) {
                // Each element must be a FirmwareReference, and its toString text is the value
                // sent. Two references produce ImageInfo.1 and ImageInfo.2.
                FirmwareReference firmwareRef = (FirmwareReference) imageIterator.next();
                properties.setProperty(PROPERTY_IMAGE_INFO + String.valueOf(nImageCnt), firmwareRef.toString());
                nImageCnt++;
            }
        }
        return properties;
    }

    /**
     * @see com.valtarex.dsview.server.task.UnitProcessingTask#getDelegateName()
     */
    protected String getDelegateName()
    {
        // Must be the fully qualified name of the delegate class; the compiler does not check the
        // string.
        return "com.valtarex.dsview.server.task.MigrationTaskDelegate";
    }
}
