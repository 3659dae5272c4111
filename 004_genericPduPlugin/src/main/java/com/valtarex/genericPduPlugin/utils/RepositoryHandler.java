package com.valtarex.genericPduPlugin.utils;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.RepositoryService;

import java.util.List;
import java.util.Map;

/**
 * Gives the plug-in's classes the host's repository (units and their properties).
 * getInstance returns null until the plug-in's setup has called createHandler.
 */
public class RepositoryHandler
{
    private static RepositoryHandler m_instance = null;

    private RepositoryService m_repositoryService;

    private RepositoryHandler(RepositoryService repositoryService)
    {
        m_repositoryService = repositoryService;
    }

    /**
     * Creates the handler over the host's repository service, replacing any earlier one.
     */
    public static synchronized void createHandler(RepositoryService repositoryService)
    {
        m_instance = new RepositoryHandler(repositoryService);
    }

    public static synchronized RepositoryHandler getInstance()
    {
        return m_instance;
    }

    public List getElements(Map criteria) throws DSViewException
    {
        return m_repositoryService.getElements(criteria);
    }

    public void updateElement(Map element) throws DSViewException
    {
        m_repositoryService.updateElement(element);
    }
}
