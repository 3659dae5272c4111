/*
 * Declares the version string, 1.0, for the LDAP user web service.
 */
package com.valtarex.dsview.server.webservices;

public interface InterfaceLDAPUserService
{
	String SERVICE_VERSION = "1.0";
}
