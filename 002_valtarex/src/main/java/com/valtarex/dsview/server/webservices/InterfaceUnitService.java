/*
 * Declares the unit service's version and the attribute names used as keys for unit fields, such
 * as id, name, address, type, actions, sessions, three custom fields, notes and power.
 */
package com.valtarex.dsview.server.webservices;

public interface InterfaceUnitService
{
	String SERVICE_VERSION = "1.1";

	String UD_OID = "avctUnitId";
	String UD_NAME = "avctUnitName";
	String UD_ADDRESS = "avctUnitAddress";
	String UD_TYPE = "avctUnitType";
	String UD_ACTIONS = "avctUnitSupportedActions";
	String UD_SESSIONS = "avctUnitSessions";
	String UD_CUSTOM0 = "avctUnitCustom0";
	String UD_CUSTOM1 = "avctUnitCustom1";
	String UD_CUSTOM2 = "avctUnitCustom2";
	String UD_NOTES = "avctUnitNotes";
	String UD_POWER = "avctUnitPower";
}
