package com.valtarex.dsview.server.util;

import java.security.cert.X509Certificate;

/**
 * What the server shares with the database replication (sync) web application that runs beside
 * it in the same server: this server's GUID, the version hash, the primary server's certificate,
 * and the replication engine once the sync application has started it.
 */
public class SharingHolder
{
    private static String m_szDSViewGUID;

    private static String m_szVersionHash;

    private static X509Certificate m_certificate;

    private static Object m_engine;

    private SharingHolder()
    {
    }

    public static synchronized void setDSViewGUID(String szGuid)
    {
        m_szDSViewGUID = szGuid;
    }

    public static synchronized String getDSViewGUID()
    {
        return m_szDSViewGUID;
    }

    public static synchronized void setVersionHash(String szVersionHash)
    {
        m_szVersionHash = szVersionHash;
    }

    public static synchronized String getVersionHash()
    {
        return m_szVersionHash;
    }

    /**
     * The certificate of the primary server; null when there is none.
     */
    public static synchronized void setCertificate(X509Certificate certificate)
    {
        m_certificate = certificate;
    }

    public static synchronized X509Certificate getCertificate()
    {
        return m_certificate;
    }

    /**
     * Hands over the replication engine, once the sync application has started it.
     */
    public static synchronized void setEngine(Object engine)
    {
        m_engine = engine;
    }

    /**
     * The replication engine, or null while the sync application has not handed it over.
     */
    public static synchronized Object getEngine()
    {
        return m_engine;
    }

    /**
     * Whether the replication engine has been handed over.
     */
    public static synchronized boolean isEngineSettled()
    {
        return m_engine != null;
    }
}
