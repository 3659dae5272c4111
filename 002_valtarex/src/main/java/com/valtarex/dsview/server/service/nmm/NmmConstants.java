package com.valtarex.dsview.server.service.nmm;

/**
 * Generic constants for all 3rd party NMMs
 */
public interface NmmConstants
{
    /**
     * NMM name key.
     */
    String NMM_NAME_KEY = "nmmName";

    /**
     * NMM description key.
     */
    String NMM_DESCRIPTION_KEY = "nmmDescription";

    /**
     * NMM locales key.
     */
    String NMM_LOCALES_KEY = "nmmLocales";    
    
    /**
     * NMM vendor key.
     */
    String NMM_VENDOR_KEY = "nmmVendor";

    /**
     * NMM type key.
     */
    String NMM_TYPE_KEY = "nmmType";

    /**
     * NMM type code key.
     */
    String NMM_TYPE_CODE_KEY = "nmmTypeCode";

    /**
     * NMM version key.
     */
    String NMM_VERSION_KEY = "nmmVersion";
   
    /**
     * NMM overall status key.
     */
    String NMM_OVERALL_STATUS_KEY = "nmmOverallStatus";

    /**
     * NMM admin status key.
     */
    String NMM_ADMIN_STATUS_STRING_KEY = "nmmAdminStatus";

    /**
     * NMM admin status code key.
     */
    String NMM_ADMIN_STATUS_CODE_KEY = "nmmAdminStatusCode";
    
    /**
     * NMM operational status key.
     */  
    String NMM_OPER_STATUS_STRING_KEY = "nmmOperStatus";

    /**
     * NMM operational status code key.
     */    
    String NMM_OPER_STATUS_CODE_KEY = "nmmOperStatusCode";

    /**
     * NMM detailed operational status data key.
     */
    String NMM_DETAILED_OPER_STATUS_KEY = "nmmDetailedOperStatus";
    
    /**
     * NMM domain name key.
     */    
    String NMM_DOMAIN_NAME_KEY = "nmmDomainName";
    
    /**
     * NMM Id key.
     */    
    String NMM_ID_KEY = "nmmId";
    
    
    /**
     * NMM Unique Id key.
     */    
    String NMM_UNIQUE_ID_KEY = "nmmUniqueId";
      
    /**
     * NMM's corresponding valtarex appliance type name key.
     */    
    String NMM_APPLIANCE_TYPE_NAME_KEY = "nmmApplianceTypeName";
       
    /**
     * NMM DSView server name key  
     */   
    String NMM_DSVIEW_SERVER_NAME_KEY = "nmmDsviewServerName";

    /**
     * NMM DSView server oid key.
     */    
    String NMM_DSVIEW_SERVER_OID_KEY = "nmmDsviewServerOid";
    
    /**
     * NMM DSView server status key.
     */    
    String NMM_DSVIEW_SERVER_STATUS_KEY = "nmmDsviewServerStatus";
    
    /**
     * NMM control interface supported key.
     */    
    String NMM_CTRL_IFACE_SUPPORTED_KEY = "nmmCtrlIfaceSupported";
       
    /**
     *  3rd party NMM type code representing builtin nmm.
     */
    String NMM_TYPE_CODE_BUILTIN = "1";
    
    /**
     * 3rd party NMM type code representing addon nmm.
     */
    String NMM_TYPE_CODE_ADDON = "2";       
    
    /**
     *  Unknown admin status.
     */
    int NMM_ADMIN_STATUS_UNKNOWN = 0;
    
    /**
     *  3rd party NMM admin status code indicating replication is needed.
     */
    int NMM_ADMIN_STATUS_CODE_REPLICATION_NEEDED = 1;  
    
    /**
     *  3rd party NMM admin status code indicating nmm is active.
     */  
    int NMM_ADMIN_STATUS_CODE_ACTIVE = 2;

    /**
     *  3rd party NMM admin status code indicating nmm is disabled.
     */      
    int NMM_ADMIN_STATUS_CODE_DISABLED = 3;
    
    /**
     *  3rd party NMM admin status code indicating a mixed status.
     */        
    int NMM_ADMIN_STATUS_CODE_MIXED = 4;  

    /**
     *  3rd party NMM admin status code; indicates unit is not installed.
     */        
    int NMM_ADMIN_STATUS_CODE_NOT_INSTALLED = 5; 
    
    /**
     *  3rd party NMM admin status code; indicates the DSView server is not responding.
     */        
    int NMM_ADMIN_STATUS_CODE_DSVIEW_SVR_NOT_RESPONDING = 6;    
    
    /**
     *  3rd party NMM admin status code indicating nmm license is required.
     */    
    int NMM_ADMIN_STATUS_CODE_LICENSE_REQUIRED = 7;      
}
