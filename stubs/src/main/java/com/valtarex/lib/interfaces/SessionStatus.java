/*
 * Replacement for the maker's com.valtarex.lib.interfaces.SessionStatus (not served by any
 * registry): the server's answer to a session start request. Only the members the parts call.
 */
package com.valtarex.lib.interfaces;

import java.net.InetAddress;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Result of InterfaceViewer3.startSession: the status and, on success, where and how to connect.
 */
public interface SessionStatus
{
    /** 0 when the session may be opened; another code names the reason it may not. */
    int getSessionStatusCode();

    /** The address to connect to. */
    InetAddress getIpAddress();

    /** The port to connect to. */
    int getPort();

    /** True when the connection goes through the server's proxy. */
    boolean isProxied();

    /** The id of the proxied session, given to the proxy when connecting. */
    long getProxySessionId();

    /** The special rights of the user for this session, as bit flags. */
    byte getSpecialRights();

    /** The certificate the session authenticates with at the appliance. */
    X509Certificate getAdsapCert();

    /** The private key of the Adsap certificate. */
    PrivateKey getAdsapKey();

    /** The certificate of the appliance. */
    X509Certificate getMACert();
}
