/*
 * Declares the version string, 1.0, for the metric web service.
 */
package com.valtarex.dsview.server.webservices;

public interface InterfaceMetricService
{
	String SERVICE_VERSION = "1.0";
}
