package com.valtarex.dsview.server.service.nmm;

/**
 * This is a list of error codes that the nmm communication mechanisms will give
 * when an error occurs.
 */
public interface NmmErrorCode
{
    /**
     * This is an unspecified error.
     */
    public static final int UNSPECIFIED = 100;
    /**
     * This appliance has not been designated for use with the addon.
     */
    public static final int UNSUPPORTED_APPLIANCE = 101;
    /**
     * This version of firmware has not been designated for use with the addon.
     */
    public static final int UNSUPPORTED_FIRMWARE_VERSION = 102;
    /**
     * This version of the mib has not been designated for use with the addon.
     */
    public static final int UNSUPPORTED_MIB_VERSION = 103;
    /**
     * The operation request timed out.
     */
    public static final int REQUEST_EXCEEDED_TIMEOUT = 104;

    /**
     * The jar file does not have a valid format.
     */
    public static final int JAR_FILE_NOT_VALID = 105;

    /**
     * A security error occurred on the jar file.
     */
    public static final int JAR_FILE_SECURITY_ERROR = 106;

    /**
     * An XML parsing error occurred.
     */
    public static final int XML_PARSING_ERROR = 107;

    /**
     * Interface creation failure occurred.
     */
    public static final int INTERFACE_CREATION_FAILURE = 108;

    /**
     * IO error occurred while accessing the jar file.
     */
    public static final int FILE_IO_ERROR = 109;

    /**
     * The nmm interface was not found.
     */
    public static final int MISSING_INTERFACE = 110;

    /**
     * Required XML data is missing.
     */
    public static final int MISSING_XML_DATA = 111;

    /**
     * A request to create NMM failed because it was already created.
     */
    public static final int NMM_ALREADY_EXISTS = 112;

    /**
     * The NMM could not be found thus NMM activation (deactivation?) failed.
     */
    public static final int NMM_NOT_FOUND = 113;

    /**
     * This NMM is not registered and thus cannot be deregistered.
     */
    public static final int NMM_NOT_REGISTERED = 114;

    /**
     * The current NMM is to be replaced by a different NMM type, this is not allowed.
     */
    public static final int NMMS_NOT_THE_SAME = 115;

    /**
     * The both nmm definitions must have different versions.
     */
    public static final int NMM_VERSIONS_MUST_DIFFER = 116;

    /**
     * The register command failed for the NMM.
     */
    public static final int NMM_REGISTRATION_FAILED = 117;

    /**
     * The NMM installation file has the wrong type/extension.
     */
    public static final int NMM_WRONG_FILE_TYPE = 118;

    /**
     * SQL error during NMM installation.
     */
    public static final int NMM_SQL_ERROR_FILE_TYPE = 119;

    /**
     * IO error during NMM installation.
     */
    public static final int NMM_IO_ERROR_FILE_TYPE = 120;

    /**
     * Invalid argument during NMM installation.
     */
    public static final int NMM_INVALID_ARG_FILE_TYPE = 121;

    /**
     * The NMM does not have a license and thus cannot be installed.
     */
    public static final int NMM_NO_LICENSE = 122;

    /**
     * This NMM did not finish it's shutdown tasks before the timeout and thus failed to install.
     */
    public static final int NMM_STOP_EXCEEDED_TIMEOUT = 123;

    /**
     * This NMM did not finish it's startup tasks before the timeout and thus failed to install.
     */
    public static final int NMM_START_EXCEEDED_TIMEOUT = 124;

    /**
     * The NMM upgrade exceeded the timeout.
     */
    public static final int NMM_UPGRADE_EXCEEDED_TIMEOUT = 125;

    /**
     * This NMM is busy initializing and cannot be uninstalled at this time.
     */
    public static final int NMM_BUSY_INITIALIZING = 126;

    /**
     * This NMM is busy shutting down and cannot be uninstalled at this time.
     */
    public static final int NMM_BUSY_SHUTTING_DOWN = 127;

    /**
     * This NMM is busy upgrading and cannot be uninstalled at this time.
     */
    public static final int NMM_BUSY_UPGRADING = 128;

    /**
     * The requested NMM interface is not supported.
     */
    public static final int NMM_INTERFACE_NOT_SUPPORTED = 129;
    
    /**
     * A request to operate on the NMM failed because it was not active.
     */
    public static final int NMM_NOT_ACTIVE = 130;

    /**
     * NMM is not in a ready state.
     */
    public static final int NMM_NOT_READY = 131;


    /**
     * The unit's DSView version is not supported by this NMM.
     */
    public static final int UNSUPPORTED_DSVIEW_VERSION = 132;

    /**
     * NMM has the wrong classification
     */
    public static final int WRONG_CLASSIFICATION = 133;

    /**
     * InputStream is null
     */
    public static final int INPUTSTREAM_MISSING = 134;

    /**
     * The file has the wrong category.
     */
    public static final int WRONG_FILE_CATEGORY = 135;

    /**
     * NMM consolidation action failed, NMM must be uninstalled in order to install the same version again.
     */
    public static final int NMM_ALREADY_CONSOLIDATED = 136;

    /**
     * NMM is busy consolidating.
     */
    public static final int NMM_BUSY_CONSOLIDATING = 137;

    /**
     * The unit's primary network interface is down.
     */
    public static final int UNIT_PRIMARY_NETWORK_DOWN = 138;

    /**
     * License was not found or a list index for the license is out of range.
     */
    public static final int LICENSE_NOT_FOUND = 139;

    /**
     * No license is available to assign to a unit.
     */
    public static final int LICENSE_NOT_AVAILABLE = 140;

    /**
     * License assignment to a unit failed.
     */
    public static final int LICENSE_ASSIGNMENT_FAILED = 141;

    /**
     * The requested NMM interface or operation of the interface is not supported.
     */
    public static final int NMM_INTERFACE_METHOD_NOT_SUPPORTED = 142;

    /**
     * NMM deployment will not allow an incompatible downgrade.
     */
    public static final int NMM_INCOMPATIBLE_DOWNGRADE = 143;


    /**
     * PMP NOT SUPPORT.
     */
    public static final int PMP_NOTSUPPORT = 144;
}
