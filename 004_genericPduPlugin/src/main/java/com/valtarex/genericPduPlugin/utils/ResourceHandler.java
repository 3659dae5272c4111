package com.valtarex.genericPduPlugin.utils;

import com.valtarex.dsview.external.nmmapi.UtilityService;

/**
 * Gives the plug-in's classes its localized texts, read through the host's utility service.
 * getInstance returns null until the plug-in's setup has called createHandler.
 */
public class ResourceHandler
{
    private static ResourceHandler m_instance = null;

    private UtilityService m_utilityService;

    private ResourceHandler(UtilityService utilityService)
    {
        m_utilityService = utilityService;
    }

    /**
     * Creates the handler over the host's utility service, replacing any earlier one.
     */
    public static synchronized void createHandler(UtilityService utilityService)
    {
        m_instance = new ResourceHandler(utilityService);
    }

    public static synchronized ResourceHandler getInstance()
    {
        return m_instance;
    }

    /**
     * Returns the text for the key, or null if the host has none.
     */
    public String getResource(String szKey)
    {
        return m_utilityService.getResource(szKey);
    }
}
