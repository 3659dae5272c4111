/*
 * Integer license error codes; LicenseException uses UNSPECIFIED as its default and leaves it out
 * of getMessage.
 */
package com.valtarex.dsview.server.model;

public interface LicenseErrorCodes
{
	public static final int UNSPECIFIED = 100;
	public static final int CAN_NOT_BE_LICENSED = 101;
	public static final int COULD_NOT_FIND_LICENSE_TYPE = 102;
	public static final int NOT_ENOUGH_LICENSES = 103;
}
