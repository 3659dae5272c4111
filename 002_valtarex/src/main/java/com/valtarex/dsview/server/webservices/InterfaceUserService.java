package com.valtarex.dsview.server.webservices;

public interface InterfaceUserService
{
	/**
	 * Declares the version string, 1.0, for the user web service.
	 */
	String SERVICE_VERSION = "1.0";
}
