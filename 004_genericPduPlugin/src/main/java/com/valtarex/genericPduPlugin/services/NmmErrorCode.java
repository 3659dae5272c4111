/*
 * Integer error codes for the services package; NmmFactory tags its failures with
 * XML_PARSING_ERROR or FILE_IO_ERROR through setErrorCode. As interface fields these are
 * implicitly public static final, so the explicit modifiers change nothing, and an implementing
 * class can use the names unqualified.
 */
package com.valtarex.genericPduPlugin.services;

public interface NmmErrorCode
{
	/**
	 * Values run from 100 to 141, one apart, with no value used twice; a new code given 142 keeps
	 * that true.
	 */
	public static final int UNSPECIFIED = 100;
	public static final int UNSUPPORTED_APPLIANCE = 101;
	public static final int UNSUPPORTED_FIRMWARE_VERSION = 102;
	public static final int UNSUPPORTED_MIB_VERSION = 103;
	public static final int REQUEST_EXCEEDED_TIMEOUT = 104;
	public static final int JAR_FILE_NOT_VALID = 105;
	public static final int JAR_FILE_SECURITY_ERROR = 106;
	/**
	 * NmmFactory uses this for constructor, parser-configuration and SAX failures, and for any
	 * other unexpected exception while building a built-in Nmm.
	 */
	public static final int XML_PARSING_ERROR = 107;
	public static final int INTERFACE_CREATION_FAILURE = 108;
	/**
	 * NmmFactory uses this only when reading the XML stream throws IOException.
	 */
	public static final int FILE_IO_ERROR = 109;
	public static final int MISSING_INTERFACE = 110;
	public static final int MISSING_XML_DATA = 111;
	public static final int NMM_ALREADY_EXISTS = 112;
	public static final int NMM_NOT_FOUND = 113;
	public static final int NMM_NOT_REGISTERED = 114;
	public static final int NMMS_NOT_THE_SAME = 115;
	public static final int NMM_VERSIONS_MUST_DIFFER = 116;
	public static final int NMM_REGISTRATION_FAILED = 117;
	public static final int NMM_WRONG_FILE_TYPE = 118;
	public static final int NMM_SQL_ERROR_FILE_TYPE = 119;
	public static final int NMM_IO_ERROR_FILE_TYPE = 120;
	public static final int NMM_INVALID_ARG_FILE_TYPE = 121;
	public static final int NMM_NO_LICENSE = 122;
	public static final int NMM_STOP_EXCEEDED_TIMEOUT = 123;
	public static final int NMM_START_EXCEEDED_TIMEOUT = 124;
	public static final int NMM_UPGRADE_EXCEEDED_TIMEOUT = 125;
	public static final int NMM_BUSY_INITIALIZING = 126;
	public static final int NMM_BUSY_SHUTTING_DOWN = 127;
	public static final int NMM_BUSY_UPGRADING = 128;
	public static final int NMM_INTERFACE_NOT_SUPPORTED = 129;
	public static final int NMM_NOT_ACTIVE = 130;
	public static final int NMM_NOT_READY = 131;
	public static final int UNSUPPORTED_DSVIEW_VERSION = 132;
	public static final int WRONG_CLASSIFICATION = 133;
	public static final int INPUTSTREAM_MISSING = 134;
	public static final int WRONG_FILE_CATEGORY = 135;
	public static final int NMM_ALREADY_CONSOLIDATED = 136;
	public static final int NMM_BUSY_CONSOLIDATING = 137;
	public static final int UNIT_PRIMARY_NETWORK_DOWN = 138;
	public static final int LICENSE_NOT_FOUND = 139;
	public static final int LICENSE_NOT_AVAILABLE = 140;
	public static final int LICENSE_ASSIGNMENT_FAILED = 141;

}
