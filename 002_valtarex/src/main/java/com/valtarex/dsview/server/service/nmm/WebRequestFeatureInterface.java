/*
 * Declares the web-request contract: handling servlet POST and GET requests by writing to the
 * given response, and answering whether a URL path or a protocol name is supported.
 */
package com.valtarex.dsview.server.service.nmm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface WebRequestFeatureInterface extends FeatureInterface {
    public static final String FEATURE_NAME = "WebRequest";

    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws NmmOperationException;
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws NmmOperationException;
    public boolean isURLSupported(String path);
    public boolean isProtocolSupported(String protocolName);
}
