package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.action.units.views.elementviews.UnitElementViews;
import com.valtarex.dsview.server.auth.AuthorizationTarget;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.model.AbstractDomain;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.DsAppInfo;
import com.valtarex.dsview.server.util.ELEvaluator;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;
import com.valtarex.dsview.server.util.nmm.pres.DeckReference;
import com.valtarex.lib.debug.Trace;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class creates and defines the navigation tree based on an XML configuration element.
 * 
 */
public class NavNodeTree
{
    /**
     * Unused by the methods shown.
     */
    private static final Map DEFAULT_EMPTY_MAP = new TreeMap();

    private ArrayList m_alChildren = new ArrayList();
    private String m_szName;
    private RightsRule m_rightsRule;
    private boolean m_bTargetRequired;
    private int m_nResourcesRequired = 0;
    private Class m_cTargetType;
    private String m_szUrl;
    private String m_szTest;
    private NavNodeAccessibiltyTest m_oTestClass;

    public NavNodeTree(Element eConfig)
    {
        // setup node from config
        m_szName = eConfig.getAttribute("name");
        m_rightsRule = new RightsRule(eConfig.getAttribute("rightsRule"));
        String szTargetRequired = eConfig.getAttribute("targetRequired");
        if (szTargetRequired.length() == 0
            || szTargetRequired.equalsIgnoreCase("false")
            || szTargetRequired.equalsIgnoreCase("no"))
        {
            m_bTargetRequired = false;
            m_cTargetType = null;
        }
        else if (szTargetRequired.equalsIgnoreCase("true")
            || szTargetRequired.equalsIgnoreCase("yes"))
        {
            m_bTargetRequired = true;
            m_cTargetType = null;
        }
        else
        {
            // Any other value is taken as a class name. The target is then required and must be an
            // instance of that class. If the class cannot be loaded, m_cTargetType stays null and
            // the node behaves as if the value were "true".
            m_bTargetRequired = true;
            try
            {
                m_cTargetType = Class.forName(szTargetRequired);
            }
            catch (ClassNotFoundException cnfe)
            {
                Trace.logError("NavNodeTree:NavNodeTree", "Target Class Not Found", cnfe);
            }
        }
        if (eConfig.hasAttribute("resourcesRequired"))
        {
            // A non-numeric value throws NumberFormatException and aborts construction of the
            // whole tree.
            m_nResourcesRequired = (Integer.parseInt(eConfig.getAttribute("resourcesRequired")));
        }

        m_szUrl = eConfig.hasAttribute("url") ? eConfig.getAttribute("url") : null;
        m_szTest = eConfig.getAttribute("test");
        // An empty attribute yields no test class. A class that fails to load is logged and
        // ignored.
        m_oTestClass = createTestClass(eConfig.getAttribute("testClass")); 
        
        // Iterate children and create appropriate nodes
        NodeList nodeList = eConfig.getChildNodes();
        for (int nNode = 0; nNode < nodeList.getLength(); nNode++)
        {
            Node node = nodeList.item(nNode);
            if (node instanceof Element)
            {
                Element e = (Element) node;
                if (e.getTagName().equals("node"))
                {
                    m_alChildren.add(makeChildNavNodeTree(e));
                }
                else if (e.getTagName().equals("nodes"))
                {
                    m_alChildren.add(new NavNodeGeneratorWrapper(e));
                }
            }
        }
    }

    /**
     * Instantiates the implementation of NavNodeAccessibiltyTest with the passed in class name.
     * 
     * @param testClassName The implementation of NavNodeAccessibiltyTest for the nav node.
     * @return Returns the correct implementation of NavNodeAccessibiltyTest for the nav node. null will be
     * returned if none were found.
     */
    protected NavNodeAccessibiltyTest createTestClass(String testClassName)
    {
        // Returns null for a null or empty name, or when loading fails. The instance needs a
        // public no-argument constructor, and a class that does not implement
        // NavNodeAccessibiltyTest throws ClassCastException.
        NavNodeAccessibiltyTest accessibiltyTest = null;
        
        if(testClassName != null && !"".equals(testClassName))
        {
            try
            {
                Class<?> testClass = Class.forName(testClassName);
                accessibiltyTest = (NavNodeAccessibiltyTest) testClass.newInstance();
            }
            catch (ClassNotFoundException e)
            {
                Trace.logError(this.getClass().getName(), "createTestClass", e);
            }
            catch (InstantiationException e)
            {
                Trace.logError(this.getClass().getName(), "createTestClass", e);
            }
            catch (IllegalAccessException e)
            {
                Trace.logError(this.getClass().getName(), "createTestClass", e);
            }
        }
        
        return accessibiltyTest;
    }

    /**
     * Determine whether this nav node tree has any children.
     * 
     * @return True if this node has any children. Otherwise, false is returned.
     */
    public boolean isLeaf()
    {
        return (m_alChildren.size() == 0);

    }

    private NavNodeTree makeChildNavNodeTree(Element e)
    {
        // By default a child is built with this node's own runtime class, so subclasses propagate
        // down the tree. "DEFAULT" forces the base class.
        Class cl = getClass();
        String szClass = e.getAttribute("class").trim();
        if (szClass.length() > 0)
        {
            if (szClass.equals("DEFAULT"))
                cl = NavNodeTree.class;
            else
            {
                try
                {
                    cl = Class.forName(szClass);
                }
                catch (ClassNotFoundException cnfe)
                {
                    Trace.logError("NavNodeTree:makeChildNavNodeTree",
                        "Unable to get class name for navigation tree", cnfe);
                }
            }
        }

        try
        {
            return (NavNodeTree) cl.getConstructor(Element.class).newInstance(e);
        }
        catch (Exception ex)
        {
            Trace.logError("NavNodeTree:makeChildNavNodeTree", "Unable to create navigation tree",
                ex);
            return new NavNodeTree(e);
        }
    }

    /**
     * Returns the top node for the given root target.
     * 
     * @param location The location name string
     * @param target The target bean that we are looking for a corresponding node. (Ignored if the
     * location is a reference rather than a string).
     * @param resources The list of resources to place onto the nodes (Ignored if the location is
     * a reference rather than a string).
     * 
     * @return The top node in the nav tree for the specified root target.
     */
    public final NavNode getUserView(Object location, DbBean target, Collection resources)
    {
        /* return null if the node tree is not accessible via rules */
        if (!isAccessible(target, resources))
        {
            return null;
        }
        /* get the node corresponding to the root target */
        NavNode node = getUserView(target, resources);
        /* get rid of all the pages with no url */
        node.removeDeadEnds();
        /* select the actual page that is located at the end of the specified location */
        NavNode curNode = node;
        if (!(location instanceof DeckReference))
        {
            // Any location that is not a DeckReference must be a String, or this cast throws
            // ClassCastException.
            String szLocation = (String) location;
            StringTokenizer st = new StringTokenizer(szLocation, ".");
            while (st.hasMoreTokens())
            {
                NavNode prevNode = curNode;
                String name = st.nextToken();
                Iterator iter = curNode.getChildren().iterator();
                while (iter.hasNext())
                {
                    NavNode child = (NavNode) iter.next();
                    if (child.getName().equals(name))
                    {
                        curNode = child;
                        break;
                    }
                }
                // A token that matches no child stops the walk, so the deepest matching prefix is
                // selected. For "a.x.b" where "x" does not exist, the selection stops at "a".
                if (prevNode == curNode)
                    break;
            }

            /* to auto select the first child if there is one */
            if (curNode.getUrl() == null && curNode.getChildren().size() != 0)
                curNode = (NavNode) curNode.getChildren().get(0);
            curNode.select();
            node.removeOtherResourceNodes();
        }
        else
        {
            curNode.selectByDeckReference((DeckReference) location);
        }
        return node;
    }


    /*
     * Resets the unit element views if they are no longer valid.
     */
    public void resetNavigation()
    {
        if (!UnitElementViews.isValidViews())
        {
            UnitElementViews.resetViews();
        }
    }

    /**
     * This method verifies if the specified node nav location is still a valid one. This is done
     * by trying to resolve a selected node by the specified node nav location string. The method
     * checks on children to prevent selecting node that might be generated in an exclusive manner
     * and would not have a non-empty url.
     * 
     * @param szNavLocation The zone location that we are checking on.
     * @param bean The target bean used to build the user view.
     * @param resources The resources used to build the user view.
     * @return True if the zone nav location is still valid, false otherwise.
     * @see com.valtarex.dsview.server.taglib.control.NavNodeTree#getUserView(DbBean, Collection)
     */
    public boolean isValidNavLocation(String szNavLocation, DbBean bean, Collection resources)
    {
        // Splits on dots not preceded by a backslash, so "a\.b.c" gives two parts, "a\.b" and "c".
        // Only the first two parts are inspected here; the full string is resolved by getNode
        // below.
        String[] m_aszNavLoc = szNavLocation.split("(?<!\\\\)\\.");
        if((m_aszNavLoc[0].equalsIgnoreCase("units") 
            && m_aszNavLoc.length > 1
            && m_aszNavLoc[1].equalsIgnoreCase("units"))
            || m_aszNavLoc[0].equalsIgnoreCase("Does not matter! Redirect me to the root page"))
        {
            if(!UnitElementViews.isValidViews())
            {
                UnitElementViews.resetViews();
            }
        }
        NavNode nn = getUserView(bean, resources);
        NavNode selected = nn.getNode(szNavLocation);
        if (selected == null)
            return false;
        List children = selected.getChildren();
        if (children.size() > 0)
        {
            // When the first child has the same url as the selected node, that node only forwards
            // to its child, so the location is not treated as a valid selection of its own. A
            // first child with a null url matches only a selected node with a null url.
            String szChildUrl = ((NavNode) children.get(0)).getUrl();
            return !(szChildUrl == null ? selected.getUrl() == null : szChildUrl.equals(selected.getUrl()));
        }
        return true;
    }

    /**
     * Returns the top node for the given target
     * 
     * @param target
     * @param resources
     * @return NavNode
     */
    private NavNode getUserView(DbBean target, Collection resources)
    {
        // An inaccessible node is still returned, with a null url and no children, so its name
        // keeps a place in the tree. getUserView(Object, ...) relies on this to prune it later as
        // a dead end.
        if (!isAccessible(target, resources))
            return new NavNode(getNodeName(target, resources), getNodeLabel(target, resources),
                null, target, resources);

        NavNode node = new NavNode(getNodeName(target, resources), getNodeLabel(target, resources),
            getNodeUrl(target, resources), target, resources);
        node.m_bNeedsResources = m_nResourcesRequired > 0;
        Iterator iter = m_alChildren.iterator();
        while (iter.hasNext())
        {
            Object o = iter.next();
            if (o instanceof NavNodeTree)
            {
                NavNode child = ((NavNodeTree) o).getUserView(target, resources);

                if (child != null)
                    node.addChild(child);
            }
            else if (o instanceof NavNodeGeneratorWrapper)
            {
                List list = ((NavNodeGeneratorWrapper) o).getUserView(target, resources);

                if (list != null)
                {
                    Iterator iter2 = list.iterator();
                    while (iter2.hasNext())
                        node.addChild((NavNode) iter2.next());
                }
            }
        }
        return node;
    }
    
    public String getNodeName(DbBean target, Collection resources)
    {
        return m_szName;
    }

    public String getNodeLabel(DbBean target, Collection resources)
    {
        return null;
    }

    public String getNodeUrl(DbBean target, Collection resources)
    {
        return m_szUrl;
    }

    /**
     * Check if the target satisfies all of: target type, rights and target conditions and that
     * there are enough accessible resources If the target satisfies all these, then this method
     * will return true.
     * 
     * @param target the target bean, or null
     * @param resources
     * @return boolean
     */
    protected boolean isAccessible(DbBean target, Collection resources)
    {
        boolean result = NavNodeTree.isAuth(target, resources, m_rightsRule, m_bTargetRequired,
            m_cTargetType);
        // Fewer resources than resourcesRequired (default 0) denies access. resources must not be
        // null.
        result &= m_nResourcesRequired <= resources.size();

        // handle the flex and non flex situation
        if (m_szTest.length() != 0 && m_szTest.startsWith("flex"))
        {
            DsAppInfo appinfo = new DsAppInfo();
            if (m_szTest.equalsIgnoreCase("flexEnabled"))
                return result && appinfo.getFlexEnabled();
            else
                return result && !appinfo.getFlexEnabled();
        }
        else if (result && target != null && m_szTest.length() > 0)
        {
            result &= ELEvaluator.evaluateBoolean(m_szTest, new CachingBeanWrapper(target,
                null), true);
        }
        else if (m_oTestClass != null)
        {
            result &= m_oTestClass.isNavNodeAccessible(target, this);
        }
        
        return result;
    }

    /**
     * Check if the target satisfies all of: target type, domain and rights condition with the
     * RightsRule instance.
     */
    public static boolean isAuth(DbBean target, Collection resources, RightsRule rr,
        boolean bTargetRequired, Class cTargetType)
    {

        // A null target passes here only when no target is required. It then reaches the rights
        // rule with a null AuthorizationTarget.
        if (target == null)
        {
            if (bTargetRequired)
                return false;
        }
        else
        {
            if (cTargetType != null && !cTargetType.isInstance(target))
                return false;

            if (bTargetRequired)
            {
                // target must be in the active domain
                try
                {
                    // The domain check uses reflection, so any bean with a public getDomainId()
                    // taking part. Beans without one skip the check through NoSuchMethodException.
                    Method method = target.getClass().getMethod("getDomainId");
                    long lOid = (Long) method.invoke(target, null);
                                   
                    // A domain target is matched against the user's subdomains instead of the
                    // active domain, and that match alone decides the result, bypassing the rights
                    // rule.
                    if (target instanceof AbstractDomain)
                    {
                        // a domain target is accepted only if it is a subdomain of the user's domain
                        lOid = ((Domain) target).getOid();
                        List list = User.getThreadUser().getDomain().getSubDomains();
                        Iterator ite = list.iterator();
                        while(ite.hasNext())
                        {
                            if(((Domain)ite.next()).getOid() == lOid)
                            {
                                return true;
                            }
                        }
                        return false;
                    }
                
                    // A domain id of -1 means no domain, and is accepted in any active domain.
                    if (lOid != -1L && lOid != User.getThreadUser().getActiveDomainId())
                        return false;
                }
                catch (SQLException ex)
                {
                    Trace.logError("NavNodeTree:isAuth", "Unable to determine target domain", ex);
                    return false;
                }
                // if the target has no domain, we should assume the item is valid
                catch (NoSuchMethodException nsme)
                {
                }
                catch (InvocationTargetException ite)
                {
                    Trace.logError("NavNodeTree:isAuth", "Unable to determine target domain", ite);
                    return false;
                }
                catch (IllegalAccessException iae)
                {
                    Trace.logError("NavNodeTree:isAuth", "Unable to determine target domain", iae);
                    return false;
                }
            }
        }

        boolean bAuthTarget = (target != null && target instanceof AuthorizationTarget);
        return rr.test(bAuthTarget ? (AuthorizationTarget) target : null);
    }


    /**
     * Wraps a NavNodeGenerator so it appears similar to a NavNodeTree NavNodeGenerator
     * generates NavNode objects that can be inserted directly into the tree
     * 
     * 
     */
    private static class NavNodeGeneratorWrapper
    {
        private NavNodeGenerator m_nodeGenerator;
        private RightsRule m_rightsRule;
        private boolean m_bTargetRequired;
        private Class m_cTargetType;
        private String m_szTest;

        private NavNodeGeneratorWrapper(Element eConfig)
        {
            // setup generator from config
            try
            {
                m_nodeGenerator = (NavNodeGenerator) Class.forName(
                    eConfig.getAttribute("generator")).newInstance();
                m_nodeGenerator.init(eConfig);
            }
            catch (Exception ex)
            {
                // A generator that cannot be created or initialised fails the whole tree build,
                // unlike a missing node class, which is only logged.
                throw new IllegalArgumentException("Could not create generator using: '"
                    + eConfig.getAttribute("generator") + "' " + ex);
            }
            m_rightsRule = new RightsRule(eConfig.getAttribute("rightsRule"));
            m_szTest = eConfig.getAttribute("test");
            String szTargetRequired = eConfig.getAttribute("targetRequired");
            
            if (szTargetRequired.length() == 0
                || szTargetRequired.equalsIgnoreCase("false")
                || szTargetRequired.equalsIgnoreCase("no"))
            {
                m_bTargetRequired = false;
                m_cTargetType = null;
            }
            else if (szTargetRequired.equalsIgnoreCase("true")
                || szTargetRequired.equalsIgnoreCase("yes"))
            {
                m_bTargetRequired = true;
                m_cTargetType = null;
            }
            else
            {
                m_bTargetRequired = true;
                try
                {
                    m_cTargetType = Class.forName(szTargetRequired);
                }
                catch (ClassNotFoundException cnfe)
                {
                    Trace.logError("NavNodeTree:NavNodeGeneratorWrapper", "Target Class Not Found", cnfe);
                }
            }
        }

        private List getUserView(DbBean target, Collection resources)
        {
            // Unlike a node, a generator with a test requires a non-null target. A generator also
            // has no resource count check.
            if (NavNodeTree.isAuth(target, resources, m_rightsRule, m_bTargetRequired, m_cTargetType)
                && (m_szTest.length() == 0 || (target != null && ELEvaluator.evaluateBoolean(
                    m_szTest, new CachingBeanWrapper(target, null), true))))
            {
                return m_nodeGenerator.generate(target, resources);
            }
            // Null means the generator contributes no children.
            return null;
        }

    }

}
