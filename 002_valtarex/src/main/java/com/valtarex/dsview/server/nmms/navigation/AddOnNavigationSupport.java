/*
 * Reports a fixed, built-in set of sixteen device view names as the navigation views an Nmm
 * supports. Instances come from the static createFeature factory, which fills the set in the
 * constructor. The set is never changed afterwards, so init only logs, and queries work as soon as
 * the object exists.
 */
package com.valtarex.dsview.server.nmms.navigation;

import com.valtarex.dsview.server.service.nmm.NavigationFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * 
 * Implements the default DSView 3 navigation set.
 * 
 *
 */

public class AddOnNavigationSupport implements NavigationFeatureInterface
{
    private final static String TRACE_CONTEXT = "AddOnNavigationSupport";
    private Nmm m_nmm;
    private Set m_setViews = new HashSet();

    private AddOnNavigationSupport()
    {        
    }
    
    
    /**
     * The view set is filled here rather than in init, so a feature made by createFeature can
     * answer queries without init being called.
     */
    private AddOnNavigationSupport(Nmm nmm)
    {
        m_nmm = nmm;
        
        // add all the supported views that are currently in DSView
        m_setViews.add("device.overview");
        m_setViews.add("device.applianceOverview");
        m_setViews.add("device.properties.identity");
        m_setViews.add("device.properties.location");
        m_setViews.add("device.properties.customFields");
        m_setViews.add("device.properties.contacts");
        m_setViews.add("device.properties.notes");
        m_setViews.add("device.properties.network");
        m_setViews.add("device.properties.profile");
        m_setViews.add("device.accessRights");        
        m_setViews.add("device.services");
        m_setViews.add("device.applianceConnections");
        m_setViews.add("device.applianceConnectionsFlex");
        m_setViews.add("device.appliancedataloggingfiles");
        m_setViews.add("device.effectiverights.allusers");
        m_setViews.add("device.effectiverights.allusergroups");
    }

    /**
     * The interface element is ignored; the view list cannot be configured here.
     */
    public void init(Nmm nmm, Element interfaceElement)
            throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT, "init()");
    }
    
    /**
     * Both constructors are private, so this factory is the only way to get an instance from
     * outside the class.
     */
    public static NavigationFeatureInterface createFeature(Nmm nmm)
    {
        return new AddOnNavigationSupport(nmm);
    }
    
    public Set getSupportedViews()
    {
        // Callers get a read-only view of the internal set, so they cannot add or remove supported
        // views.
        return Collections.unmodifiableSet(m_setViews);
    }

    public boolean isViewSupported(String szView)
    {
        // Matching is exact and case-sensitive against the names above.
        return m_setViews.contains(szView);
    }
}
