/*
 * Declares the user group service's version, plus attribute names for unit and unit group ids,
 * names and types.
 */
package com.valtarex.dsview.server.webservices;

public interface InterfaceUserGroupService
{
	String SERVICE_VERSION = "1.2";

	String UD_OID = "avctUnitId";
	String UD_NAME = "avctUnitName";
	String UD_TYPE = "avctUnitType";

	String UDG_OID = "avctUnitGroupId";
	String UDG_NAME = "avctUnitGroupName";
	String UDG_TYPE = "avctUnitGroupType";
}
