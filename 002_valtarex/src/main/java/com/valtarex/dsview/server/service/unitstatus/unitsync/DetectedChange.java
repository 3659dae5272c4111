package com.valtarex.dsview.server.service.unitstatus.unitsync;

/**
 * This class represents a user resource change that is to be resynced by the UnitSyncService.
 */
public class DetectedChange {
    /**
     * Constants for the two direction of resync
     */
    /// application to db 
    public static final int RESYN_DIR_APP_TO_DB = 1;
    /// db to application
    public static final int RESYN_DIR_DB_TO_APP = 2;

    /**
     * Constants for the subcategories of add/remove changes
     */
    public static final int TYPE_ADD_CASCADE_CONNECTION = 104;
    /**
     * Codes are grouped by hundreds: 1xx add, 2xx remove, 3xx offline or remove-offline, 4xx
     * rename, 5xx type change; a new code should stay inside its group's range.
     */
    public static final int TYPE_ADD_CONTROLLER_CONNECTION = 105;
    public static final int TYPE_ADD_NON_CASCADE_CONNECTION = 106;

    public static final int TYPE_ADD_TARGET_DEVICE = 107;
    public static final int TYPE_ADD_RIP = 108;
    public static final int TYPE_ADD_CASCADE_DEVICE = 109;

    public static final int TYPE_REMOVE_CASCADE_CONNECTION = 201;
    public static final int TYPE_REMOVE_CONTROLLER_CONNECTION = 202;
    public static final int TYPE_REMOVE_NON_CASCADE_CONNECTION = 203;
    public static final int TYPE_REMOVE_POWER_CONNECTION = 204;

    /**
     * The offline codes 301 to 303 pair with the remove-offline codes 304 to 306, in the same RIP,
     * SPC, PMD order.
     */
    public static final int TYPE_OFFLINE_RIP = 301;
    public static final int TYPE_OFFLINE_SPC = 302;
    public static final int TYPE_OFFLINE_PMD = 303;
    
    public static final int TYPE_REMOVE_OFFLINE_RIP = 304;
    public static final int TYPE_REMOVE_OFFLINE_SPC = 305;
    public static final int TYPE_REMOVE_OFFLINE_PMD = 306;
    
    public static final int TYPE_REMOVE_OFFLINE_CASCADE_SWITCH_NO_RIP = 307;
    public static final int TYPE_REMOVE_RIP = 308;

    /**
     * These change codes differ from the UnitSyncActionResult ACTION_ID values; the two sets are
     * not interchangeable.
     */
    public static final int TYPE_UPDATE_TARGET_DEVICE_NAME = 400;
    public static final int TYPE_UPDATE_CASCADE_DEVICE_NAME = 401;

    public static final int TYPE_MODIFY_DEVICE_TYPE = 501;
    

    /**
     * Constructor.
     * @param szId the unique id for this user resource change
     * @param nCategory the sub category of the user resource change
     * @param nPort the user side port number of the controlling unit (not applicable for
     *   certain categories of user resource changes)
     * @param szLabel a label that describes the change
     * @param szColumns a comma seperated list of column names.  For remote access
     *   resource changes, its value would be the unit's name.
     * @param oDest the resource object for which changes will be made
     * @param oSource the resource from discovery
     * @param nResyncDir the direction of resync, e.g. application to db, db to app.
     * @param bResyncNeeded whether a resync needs to be performed.  This can be set to
     *   false if some resync actions are performed in another resync method managed elsewhere by some other service.
     * @param bDisplayToUser whether to display this detected change to the user or not.
     */
    public DetectedChange(String szId, Integer nCategory, Integer nPort,
        String szLabel, String szColumns, Object oDest, Object oSource,
        int nResyncDir, boolean bResyncNeeded, boolean bDisplayToUser) {
        // Category and port are Integer, so either may be null for categories where they do not
        // apply.
        m_szId = szId;
        m_nCategory = nCategory;
        m_nPort = nPort;
        m_szLabel = szLabel;
        m_szColumns = szColumns;
        m_oDest = oDest;
        m_oSource = oSource;
        m_nResyncDir = nResyncDir;
        // The resync and display flags are the only mutable state; another service may clear the
        // resync flag after construction.
        m_bResyncNeeded = bResyncNeeded;
        m_bDisplayToUser = bDisplayToUser;
    }

    /**
     * @return unique id for this user resource change
     */
    public String getId() {
        return m_szId;
    }

    /**
     * @return this user resource change's category
     */
    public Integer getCategory() {
        return m_nCategory;
    }

    /**
     * @return the user side port number (not applicable for certain categories of 
     * user resource changes)
     */
    public Integer getPort() {
        return m_nPort;
    }

    /**
     * @return the label shown to the user
     */
    public String getLabel() {
        return m_szLabel;
    }

    /**
     * @return for remote access resources, this is the name of the unit.  For all
     * other resources, this is a comma separated list of column names and values,
     * if applicable.
     */
    public String getColumns() {
        return m_szColumns;
    }

    /**
     * @return the resource object for which changes will be made
     */
    public Object getDestObject() {
        return m_oDest;
    }

    /**
     * @return the resource from discovery
     */
    public Object getSourceObject() {
        return m_oSource;
    }

    /**
     * @return the direction of change 
     *  RESYN_DIR_APP_TO_DB
     *  or
     *  RESYN_DIR_DB_TO_APP
     */
    public int getResyncDir() {
        return m_nResyncDir;
    }

    /**
     * @param bResyncNeeded whether a resync needs to be performed.  This can be set to
     * false if some resync actions are performed in another resync method managed
     * elsewhere by some other service.
     */
    public void setResyncNeeded(boolean bResyncNeeded) {
        m_bResyncNeeded = bResyncNeeded;
    }

    /**
     * @return whether a resync will be attempted.  This can be false if some resync actions
     * are performed in a another resync method managed elsewhere by some other service.
     */
    public boolean isResyncNeeded() {
        return m_bResyncNeeded;
    }

    /**
     * @param bDisplayToUser whether to display this detected change to the user or not.
     */
    public void setDisplayToUser(boolean bDisplayToUser) {
        m_bDisplayToUser = bDisplayToUser;
    }

    /**
     * @return whether to display this detected change to the user or not.
     */
    public boolean isDisplayToUser() {
        return m_bDisplayToUser;
    }

    /// the unique id for the user resource change
    private String m_szId;

    /// the subcategory of the resource change, e.g. TYPE_ADD_CASCADE_CONNECTION
    private Integer m_nCategory;

    /// the user side port number of the controlling unit (not applicable to all
    ///  categories of resource changes.)
    private Integer m_nPort;

    /// A label that describes the change.  This value is basically the same as the
    /// value of "columns" but properly formatted for display purposes. 
    private String m_szLabel;

    /// e.g. "<unit name>,Target Device Name,1-1"
    /// For remote access units, its value is the unit's name
    private String m_szColumns;

    /// the resource object for which changes will be made
    private Object m_oDest;

    /// the resource from discovery
    private Object m_oSource;

    /// the direction of resync
    private int m_nResyncDir;


    /// whether a resync will need to be performed
    private boolean m_bResyncNeeded;


    /// whether to display this detected change to the user or not
    private boolean m_bDisplayToUser;
    
}
