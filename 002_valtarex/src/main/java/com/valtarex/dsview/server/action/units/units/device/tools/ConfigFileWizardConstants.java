package com.valtarex.dsview.server.action.units.units.device.tools;

/**
 * Constants used by the config file wizard
 */
public interface ConfigFileWizardConstants 
{
    /** trace context */
    public final static String TRACE_CTXT = "ConfigFileWizard";
    
    /** the pages that make up the config file wizard action */
    public final static String WELCOME = "welcome";   
    public final static String GET_DESCRIPTION = "getDescription";
    public final static String SAVE_PROGRESS = "saveProgress";
    public final static String SUCCESS = "success";
    public final static String FAILURE = "failed";
    public final static String SELECT_FILE = "selectFile";
    public final static String UPLOAD_PROGRESS = "uploadProgress";
    public final static String REBOOT = "reboot";
    public final static String REBOOT_PROGRESS = "rebootProgress";
    
    /** input from the user */
    public final static String FILE_TYPE = "fileType";
    public final static String IS_REPLACE = "isReplace";
    
    /** Special constants for the system load page */
    public final static String FOUND_PAGE = "uploadProgress";
    public final static String FILE_LIST = "fileList";
    
    /** Constants for the progress monitor */
    public final static String DESCRIPTION = "description";
    
    public final static String UNIT = "unit";
    public final static String OLD_UNIT = "oldUnit";
    public final static String NEW_UNIT = "newDeviceUnit";
    
    /** Constants for unit browse page */
    public final static String UNIT_OID = "unitOid";
    public final static String UNIT_LIST = "unitList";
    public final static String UNIT_CONFIG_TEMPLATE_LIST = "unitConfigTemplateList";
    public final static String VIEW_NUM_ITEMS = "viewNumItems";
    public final static String SELECTED_FILE_OID = "selectedFileOid";
    
    public final static String REBOOT_ANSWER = "rebootAnswer";
    public final static String NAVIGATION_LOCATION = "navSource";
    
    public final static String DESCRIPTION_PROPERTY = "name";
    public final static String UNIT_NAME_PROPERTY = "unitName";
    public final static String LAST_MODIFIED_PROPERTY = "lastModified";
}
