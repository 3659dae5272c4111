/*
 * Distinct integer process exit codes 1 to 7, one for each startup failure named by a constant.
 */
package com.valtarex.dsview.server.util;

public interface DSViewExitCodes {
    
    static final int NO_VALID_HTTPS_CERT = 1; 
    static final int NO_VALID_HTTPS_KEY = 2;  
    static final int SERVER_PROPERTY_READ_ERR = 3; 
    static final int SERVER_PROPERTY_INVALID = 4; 
    static final int SERVICE_STARTUP_FAILED = 5; 
    static final int SERVICE_STARTUP_EXCEPTION = 6; 
    static final int DSVIEW_SERVICE_CONFIG_EXCEPTION = 7; 
    
}
