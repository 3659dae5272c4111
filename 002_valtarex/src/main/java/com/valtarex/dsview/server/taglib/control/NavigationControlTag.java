/*
 * Renders the navigation frame around a page. It works out which node of the navigation tree,
 * loaded from /WEB-INF/nav.xml, the page belongs to and which target bean it concerns, then
 * exposes the result as request attributes and includes the start and end fragments. The location
 * comes from the location attribute, or, when that evaluates to null, from a per-session map of
 * previously visited URLs, tried through the Referer header, then any stored entry, then the
 * current URL. Each rendered page records its URL with the chosen node, target class, oid and
 * resources in that map, so later pages can find their way back.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.units.units.UnitRecentlyAccessedHelper;
import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.ELEvaluator;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;
import com.valtarex.dsview.server.util.nmm.pres.DeckReference;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class NavigationControlTag extends AbstractControlTag
{
    private static final String LOCATIONS_KEY = "_locations_";
    public static final String NAVIGATION_TARGET_KEY = "_navigation_target_";
    public static final String DEFAULT_NAVIGATION_LOCATION = "/dsview/protected/units/units/view-units.do?view=units.0.all";   

    // Location value that requests a redirect to the root page.
    public static final String INDEX_PAGE_IDENTIFIER = "Does not matter! Redirect me to the root page";
    
    
    // exposed as a JSP attribute named 'navigation.url' with REQUEST scope
    public static final String NAVIGATION_URL = "navigation.url";

    /**
     * Default passed to the evaluation of the resources expression; being unmodifiable, it must
     * not be added to.
     */
    private static List EMPTY_LIST =  Collections.unmodifiableList(new ArrayList());
    
    /**
     * Both fields are static, so the parsed tree and its load time are shared by every tag
     * instance; m_lLastLoad stays 0 until the first load.
     */
    private static long m_lLastLoad = 0;
    private static NavNodeTree m_navNodeTree = null;

    private String m_szTarget = null;
    private String m_szResources = null;
    private String m_szLocation = null;
    private String m_szSuppress = null;


    /**
     * Reparses nav.xml only when the file's modification time is newer than the last load time,
     * and a missing file reports 0, so it is never loaded. The load time is set in the finally
     * block even when parsing fails, so a broken file is not parsed again until it changes, and
     * m_navNodeTree keeps the tree from the last successful parse. Any failure surfaces as a
     * JspException.
     */
    private static void loadXml(PageContext pageContext) throws JspException
    {
        try
        {
            File f = new File(pageContext.getServletContext().getRealPath("/WEB-INF/nav.xml"));
            if (f.lastModified() > m_lLastLoad)
            {
                try
                {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();                    
                    // External general and parameter entities are not resolved while parsing
                    // nav.xml.
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    Document doc = dbf.newDocumentBuilder().parse(f);
                    m_navNodeTree = new NavNodeTree(doc.getDocumentElement());
                }
                finally
                {
                    m_lLastLoad = System.currentTimeMillis();
                }
            }
        }
        catch (Exception e)
        {
            throw new JspException(e);
        }
    }

    public void setTarget(String szTarget) throws JspException
    {
        m_szTarget = szTarget;
    }

    public void setResources(String szResources) throws JspException
    {
        m_szResources = szResources;
    }

    public void setLocation(String szLocation) throws JspException
    {
        m_szLocation = szLocation;
    }

    public void setSuppress(String szSuppress) throws JspException
    {
        m_szSuppress = szSuppress;
    }


    /**
     * Returns SKIP_BODY only after sending a redirect; every other path includes the body.
     */
    public int doStartTag() throws JspException
    {
        try
        {
            boolean bSuppress = ELEvaluator.evaluateBoolean(m_szSuppress, pageContext, false);
            // Without a thread user, or when suppressed, only the unknown start fragment is
            // included, and no location is resolved or recorded.
            if (User.getThreadUser() == null || bSuppress)
            {
                inlineInclude("taglib.control.navigation.unknown.start");
                return EVAL_BODY_INCLUDE;
            }

            // if location attribute was specified = INDEX_PAGE_IDENTIFIER, redirect to the default units view
            if(m_szLocation != null && m_szLocation.equalsIgnoreCase(INDEX_PAGE_IDENTIFIER))
            {
               pageContext.setAttribute(NAVIGATION_URL, DEFAULT_NAVIGATION_LOCATION, PageContext.REQUEST_SCOPE);             
               Trace.logInfo("NavigationControlTag. URL Redirect to Unit View All Default", " m_szLocation[" + m_szLocation + "]");
               ((HttpServletResponse) pageContext.getResponse()).sendRedirect(DEFAULT_NAVIGATION_LOCATION);
               return SKIP_BODY; 
            } 
            
            loadXml(pageContext);
            // The full request URL, including the query string, is the key under which this page
            // is recorded and what later pages send as their Referer.
            String szUrl = ((HttpServletRequest) pageContext.getRequest()).getRequestURL().toString();
            String szQuery = ((HttpServletRequest) pageContext.getRequest()).getQueryString();
            if (szQuery != null)
            {
                szUrl += "?" + szQuery;
            }

            LinkedHashMap lhm = (LinkedHashMap) pageContext.getSession().getAttribute("_navLocations");
            if (lhm == null)
            {
                // Access-ordered map: each get or put moves the entry to the end, and once it
                // holds more than 100 entries the least recently used one is dropped. Values are
                // four-element arrays of node full name, bean class name, oid as Long and
                // resources.
                lhm = new LinkedHashMap(10, 0.75F, true)
                {
                    protected boolean removeEldestEntry(Map.Entry eldest)
                    {
                        return size() > 100;
                    }
                };

                pageContext.getSession().setAttribute("_navLocations", lhm);
            }

            // The location may evaluate to a String node name or a DeckReference; a null result
            // switches to discovery from the session map.
            Object location = ELEvaluator.evaluate(m_szLocation, pageContext);
            DbBean dbBean = (DbBean) ELEvaluator.evaluate(m_szTarget, pageContext, DbBean.class);
            
            Collection resources = (Collection) ELEvaluator.evaluate(m_szResources, pageContext, EMPTY_LIST);
            boolean bFixedLocation = (location != null);
            if (!bFixedLocation)
            {
                String szReferrer = ((HttpServletRequest) pageContext.getRequest()).getHeader("Referer");
                Trace.logInfo("NavigationControlTag:doStartTag()","Discover using referrer header szReferrer=" + szReferrer);
                if (szReferrer != null)
                {
                    Object[] aParams = (Object[]) lhm.get(szReferrer);
                    if (aParams == null)
                    {
                        // A referrer that was never recorded acts as an entry of four nulls,
                        // leaving location null so the next fallback runs.
                        aParams = new Object[] { null, null, null, null };
                    }
                    location = (String) aParams[0];
                    
                    if (aParams[1] != null) 
                    {
                        // The target is reloaded from its class name and oid; if that fails, the
                        // entry is dropped by clearing location, so the next fallback runs.
                        dbBean = buildBean((String) aParams[1], (Long) aParams[2]);
                        resources = (Collection) aParams[3];
                        if (dbBean == null)
                        {
                            location = null;
                        }
                    }
                    else
                    {
                        // An entry recorded without a target also clears any target that came from
                        // the tag attribute.
                        dbBean = null;
                    }
                }

                // Every stored entry is walked and each overwrites the previous values, so what
                // remains comes from the last entry in access order, the most recently used one.
                if (location == null && lhm.size() > 0)
                {
                    Iterator it = lhm.values().iterator();
                    while (it.hasNext())
                    {
                        Object[] aParams = (Object[]) it.next();
                        location = (String) aParams[0];
                        if (aParams[1] != null) 
                        {
                            dbBean = buildBean((String) aParams[1], (Long) aParams[2]);
                            resources = (Collection) aParams[3];
                            if (dbBean == null)
                            {
                                location = null;
                            }
                        }
                        else
                        {
                            dbBean = null;
                        }
                    }
                }

                // Last fallback: the entry recorded for this very URL, as on a reload.
                if (location == null)
                {
                    Object[] aParams = (Object[]) lhm.get(szUrl);
                    if (aParams == null)
                    {
                        aParams = new Object[] { null, null, null, null };
                    }
                    location = (String) aParams[0];
                    
                    if (aParams[1] != null) 
                    {
                        dbBean = buildBean((String) aParams[1], (Long) aParams[2]);
                        resources = (Collection) aParams[3];
                        if (dbBean == null)
                        {
                            location = null;
                        }
                    }
                    else
                    {
                        dbBean = null;
                    }
                }

                // Need to handle case where location ends up equaling null at this point
                if ( location == null )
                {
                    // An empty location is passed to the tree instead of null.
                    location = "";
                }
                m_navNodeTree.resetNavigation();
            }
            else
            {
                // If the declared location is not valid for the target, look for a stored location
                // below it and use the last one that matches.
                if (location instanceof String)
                {
                    Trace.logInfo("NavigationControlTag:doStartTag()","The current location=" + location);
                    if (!m_navNodeTree.isValidNavLocation((String) location, dbBean, resources))
                    {
                        boolean bFullMatch = false;
                        // Example: location units gives units., which matches a stored
                        // units.detail but not unitsX. Each match replaces the previous one and
                        // clears bFixedLocation, so no redirect follows.
                        String szPartial = location + ".";
                        Iterator it = lhm.values().iterator();
                        while (it.hasNext())
                        {
                            Object[] aParams = (Object[]) it.next();
                            String szPossibleLocation = (String) aParams[0];
                            if ((!bFullMatch && szPossibleLocation.startsWith(szPartial)) || 
                                    (bFullMatch && szPossibleLocation.equals(szPartial)))
                            {
                                bFixedLocation = false;
                                location = szPossibleLocation;
                                if (aParams[1] != null) 
                                {
                                    dbBean = buildBean((String) aParams[1], (Long) aParams[2]);
                                    resources = (Collection) aParams[3];
                                    if (dbBean == null)
                                    {
                                        location = null;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            
            // A DeckReference location supplies its own target, overriding any bean chosen above.
            if(location instanceof DeckReference)
            {
            	dbBean = ((DeckReference)location).getTarget();
            }

            // The selected leaf of the user's view supplies the URL published as navigation.url.
            NavNode nn = m_navNodeTree.getUserView(location, dbBean, resources);
            NavNode selectedNode = nn.getSelectedLeaf();
            String szNavigationUrl = selectedNode.getUrl();
            
            Trace.logInfo("NavigationControlTag:doStartTag()","szNavigationUrl=" + szNavigationUrl);
            
            pageContext.setAttribute(NAVIGATION_URL, szNavigationUrl, PageContext.REQUEST_SCOPE);

            if (bFixedLocation)
            {
                // Redirects when the selected node is neither the requested location nor below it.
                // Example: requested a.b with selected a.b.x renders in place, while selected a.c
                // sends the browser to the URL of a.c.
                if (location instanceof String && 
                        !selectedNode.getFullName().equals(location) &&
                        !selectedNode.getFullName().startsWith(location + "."))
                {
                	Trace.logInfo("NavigationControlTag.doStartTag","Search Location[" + location + "]"
                        + " Node Selected: FullName[" + selectedNode.getFullName() + "]" 
                        + " URL[" + selectedNode.getUrl() + "]");
              
                	((HttpServletResponse) pageContext.getResponse()).sendRedirect(selectedNode.getUrl());
                    return SKIP_BODY;
                }
            }
            
            // Records this URL for later lookups; the class name and Long oid are what buildBean
            // needs to reload the target.
            if(dbBean == null) {
            	lhm.put(szUrl, new Object[] { selectedNode.getFullName(), null, null, resources });
            } else {
                lhm.put(szUrl, new Object[] { selectedNode.getFullName(), dbBean.getClass().getName(), new Long(dbBean.getOid()), resources });
            }
            
            //check user access rights from custom view
            ActionUtils.CustomView cv = ActionUtils.getCustomView("usergroups");
            Boolean isAccessRightsToDisplay = cv.getAccessRights();

            
            pageContext.getRequest().setAttribute("navnode", nn);
            pageContext.getRequest().setAttribute("target", dbBean);
            pageContext.getRequest().setAttribute(NAVIGATION_TARGET_KEY, dbBean);
            pageContext.getRequest().setAttribute("isAccessRightsToDisplay", isAccessRightsToDisplay);
     
            // Builds the breadcrumb nodes: the target's label first, then each resource, which
            // must be a NavResource. Each entry takes its link from the next entry's parent node
            // in the view, or from the next entry's parent deck when it has no parent node, and
            // the last entry gets no link. Example: target Rack1 followed by resource A yields
            // Rack1 linked to A's parent and A unlinked.
            List dynaResources = new ArrayList(resources.size() + 1);
            List dynaNodes = new ArrayList(resources.size() + 1);
            if(dbBean != null) {
                CachingBeanWrapper cbw = new CachingBeanWrapper(dbBean, null);
            	// The label falls back from displayName to name to the oid.
            	String szLabel = (String) cbw.get("displayName");
            	if(szLabel == null) {
              		szLabel = (String) cbw.get("name");
            	}
            	if(szLabel == null) {
            		szLabel = dbBean.getOid() + "";
            	}
            	dynaResources.add(new NavResource(null, "" + dbBean.getOid(), szLabel));
            }
            dynaResources.addAll(resources);
            Iterator iter = dynaResources.iterator();
            if(iter.hasNext()) {
            	NavResource nr = (NavResource) iter.next();
            	while(iter.hasNext()) {
            		NavResource nrNext = (NavResource) iter.next();
            		String szDynaUrl = null;
            		if(nrNext.getParentNode() != null) {
                		NavNode navNode = nn.getNode(nrNext.getParentNode());
                		if(navNode != null) {
                			szDynaUrl = navNode.getUrl();
                		}
            		} else {
            			szDynaUrl = nrNext.getParentDeck().getUrlLink();
            		}
            		dynaNodes.add(new NavNode("", nr.getLabel(), szDynaUrl, dbBean, resources));
            		nr = nrNext;
            	}
          		dynaNodes.add(new NavNode("", nr.getLabel(), null, dbBean, resources));
            }
            pageContext.getRequest().setAttribute("dynaNavNodes", dynaNodes);
            
            inlineInclude("taglib.control.navigation.start");

            // Records the unit's oid as recently accessed.
            if(dbBean != null && dbBean instanceof Unit) {
              UnitRecentlyAccessedHelper.touchOid(new Long(dbBean.getOid()).toString());
            }
            return EVAL_BODY_INCLUDE;
        }
        catch (Exception ex)
        {
            throw new JspException(ex);
        }
    }

    /**
     * Repeats the suppression check of doStartTag so the matching end fragment is included.
     */
    public int doEndTag() throws JspException
    {
        try
        {
            boolean bSuppress = ELEvaluator.evaluateBoolean(m_szSuppress, pageContext, false);
            if (User.getThreadUser() == null || bSuppress)
            {
                inlineInclude("taglib.control.navigation.unknown.end");
                return EVAL_BODY_INCLUDE;
            }
            inlineInclude("taglib.control.navigation.end");
            return EVAL_PAGE;
        }
        catch (Exception ex)
        {
            throw new JspException(ex);
        }
    }

    /**
     * Loads a bean by calling the class's static find(long) reflectively, with the Long unboxed to
     * long. Any failure, such as an unknown class or a missing method, yields null.
     */
    private DbBean buildBean(String szClass, Long lOid)
    {
        try
        {
            return (DbBean) Class.forName(szClass).getMethod("find", new Class[] { long.class }).invoke(null, new Object[] { lOid });
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
