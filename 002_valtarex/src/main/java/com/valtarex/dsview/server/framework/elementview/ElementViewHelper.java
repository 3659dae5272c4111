package com.valtarex.dsview.server.framework.elementview;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Views;

import java.sql.SQLException;

/**
 * Provides a set of static methods that facilitate management of NavigationNodes and ElementViews.
 */
public class ElementViewHelper {

    /**
     * Private constructor.
     */
    private ElementViewHelper() {
    }

    /**
     * Determines the "relative" NavLocation as a sub-tree of the NavLocation "substituting" the supplied
     * path of the ElementViewTree.  If the denominated ElementViewNode is found under the root of the
     * ElementViewTree, the full path is generated from the supplied prefix.
     *
     * @param szBaseNavLocation the prefix of the NavLocation that was used to get to the current page.
     * @param szBaseElementViewNode the prefix for the supplied ElementViewNode that identifies the root
     * node of the ElementViewTree.
     * @param szElementViewNode the path that identifies the current ElementViewNode.
     * @return the actual node location (as a NavLocation) if it is found, null otherwise.
     */
    public static String getNavLocation(String szBaseNavLocation, String szBaseElementViewNode, String szElementViewNode) {
        // Both paths use the same split on unescaped dots. A node path with fewer segments
        // than the base is not under it.
        String[] aszBaseSubTree = szBaseElementViewNode.split("(?<!\\\\)\\.");
        String[] aszSubTree = szElementViewNode.split("(?<!\\\\)\\.");
        for (int nIdx = 0; nIdx < aszBaseSubTree.length; ++nIdx) {
            if (nIdx >= aszSubTree.length || !aszBaseSubTree[nIdx].equals(aszSubTree[nIdx])) {
                return null;
            }
        }
        for (int nIdx = aszBaseSubTree.length; nIdx < aszSubTree.length; ++nIdx) {
            // unescape the node name
            String szUnescaped = aszSubTree[nIdx].replaceAll("\\\\(.)", "$1");
            // convert the node name to the nav location form
            String szNavNodeName = szUnescaped.replaceAll("_", "__").replaceAll("\\.", "_,");
            // A null or empty base means the result has no leading dot.
            if (szBaseNavLocation == null || szBaseNavLocation.length() == 0) {
                szBaseNavLocation = szNavNodeName;
            } else {
                szBaseNavLocation = (szBaseNavLocation + '.' + szNavNodeName);
            }
        }
        return szBaseNavLocation;
    }

    /**
     * Looks up the ElementViewNode for the supplied path.  This is done by traversing the
     * interior ElementViewNodes that lead to the tree.  The first path entry that names a
     * View becomes the view used for the remaining lookups.
     *
     * @param szElementViewNode the full path in ElementView space.
     * @return the ElementViewNode for the supplied path, null if it could not be found.
     */
    public static ElementViewNode getElementViewNode(String szElementViewNode) {
        ElementViewNode evn = ElementViewTree.getInstance();
        String[] aszSubTree = szElementViewNode.split("(?<!\\\\)\\.");

        String szView = "";
        int nCount = 0;
        String szEntry = "";
        for (int nIdx = 0; nIdx < aszSubTree.length; ++nIdx) {
            // unescape the node name and lower case it
            szEntry = aszSubTree[nIdx].replaceAll("\\\\(.)", "$1").toLowerCase();

            // Lookup stops after the first segment that names an existing View; that View name is
            // then passed to every later getChild call.
            if (nCount < 1) {
                try {
                    DSViewServer.getThisServer();
                    nCount = Views.count("m_szName = ?", new Object[]{szEntry});
                } catch (SQLException sqlexp) {
                    // A database error counts as "no view", and lookup continues with the previous
                    // view name.
                    ;
                }
                if (nCount > 0) {
                    szView = szEntry;
                }
            }
            evn = evn.getChild(szEntry, szView);
            if (evn == null) {
                return null;
            }
        }
        return evn;
    }

    /**
     * Looks up the labels for each ancestor of the supplied ElementViewNode
     * path, issuing a label that is the concatenation of the separate labels.
     * The supplied base node is ignored when constructing labels so that links
     * under the base path begin with a label that is "local" to the system.
     *
     * @param szBaseElementViewNode the path into the ElementView tree for the base node.
     * @param szElementViewNode the path into the ElementView tree for the supplied node.
     * @return the label to use in navigation to the supplied node, under the supplied base node.
     */
    public static String getCompoundLabel(String szBaseElementViewNode, String szElementViewNode) {
        String[] aszBaseSubTree = szBaseElementViewNode.split("(?<!\\\\)\\.");
        String[] aszSubTree = szElementViewNode.split("(?<!\\\\)\\.");
        ElementViewNode evn = ElementViewTree.getInstance();

        String szLabel = null;
        String szView = "";
        int nCount = 0;
        String szEntry = "";
        for (int nIdx = 0; nIdx < aszSubTree.length; ++nIdx) {
            // unescape the node name and lower case it
            szEntry = aszSubTree[nIdx].replaceAll("\\\\(.)", "$1").toLowerCase();

            if (nCount < 1) {
                try {
                    DSViewServer.getThisServer();
                    nCount = Views.count("m_szName = ?", new Object[]{szEntry});
                } catch (SQLException sqlexp) {
                    ;
                }
                if (nCount > 0) {
                    szView = szEntry;
                }
            }
            evn = evn.getChild(szEntry, szView);
            if (evn == null) {
                return null;
            }
            // Base segments are only compared, not labelled. The comparison uses the lower-cased
            // entry, so a base path with upper-case letters never matches.
            if (nIdx < aszBaseSubTree.length) {
                if (!szEntry.equals(aszBaseSubTree[nIdx])) {
                    return null;
                }
            } else if (szLabel == null) {
                // evn is non-null here, since a path segment that matches no child ends
                // the lookup above.
                szLabel = evn.getLabel(szView);
            } else {
                szLabel = (szLabel + " - " + evn.getLabel(szView));
            }
        }
        return szLabel;
    }
}
