/*
 * Holds one labelled node in a tree of element views. Children are stored by key in a map, and
 * getChildNames returns their keys sorted by the locale collation of each child's label. It can
 * skip children whose whole subtree has no members. That emptiness test is the recursive isEmpty,
 * which checks a node's own view and then every child listed by that node's getChildNames. The
 * szView arguments are ignored here, and the calls made inside this class pass an empty view.
 */
package com.valtarex.dsview.server.framework.elementview;

import com.valtarex.dsview.server.util.DSViewI18n;

import java.text.Collator;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class BasicElementViewNode implements ModifiableElementViewNode {
    private String m_szLabel;
    private boolean m_bIsLabelResource;
    private ElementView m_elementView;
    private boolean m_bHideEmptyChildren;
    private Map m_children = new HashMap();

    /**
     * Constructor.
     *
     * The label is either literal text or a resource key, and must not be null.
     */
    public BasicElementViewNode(String szLabel, boolean bIsLabelResource, ElementView ev, boolean bHideEmptyChildren) {
        if (szLabel == null) {
            throw new IllegalArgumentException("Resource Key Must NOT Be Null");
        }
        m_elementView = ev;
        m_szLabel = szLabel;
        m_bIsLabelResource = bIsLabelResource;
        m_bHideEmptyChildren = bHideEmptyChildren;
    }

    /**
     * {@inheritDoc}
     */
    public void addChild(String szKey, ElementViewNode evn) {
        // Children live in a HashMap, so adding under an existing key replaces the earlier child.
        m_children.put(szKey, evn);
    }

    /**
     * {@inheritDoc}
     */
    public ElementViewNode removeChild(String szKey) {
        return (ElementViewNode)m_children.remove(szKey);
    }

    /**
     * {@inheritDoc}
     */
    public ElementViewNode getChild(String szKey, String szView) {
        // szView is unused; lookup is by key only, and null comes back when no child has that key.
        return (ElementViewNode)m_children.get(szKey);
    }

    /**
     * {@inheritDoc}
     */
    public String getLabel(String szView) {
        // Resource labels are looked up on every call rather than resolved once at construction.
        if (m_bIsLabelResource) {
            return DSViewI18n.getStringOrKey(DSViewI18n.getResourceBundle(), m_szLabel);
        } else {
            return m_szLabel;
        }
    }

    /**
     * {@inheritDoc}
     */
    public ElementView getElementView() {
        return m_elementView;
    }

    /**
     * Returns a collection of child names ordered by the locale based alphabetical order of their labels.
     */
    public Collection getChildNames(String szView) {
        // A new collection is built on each call, so it is a snapshot; children added afterwards
        // do not appear in it.
        return new ChildNameCollection();
    }

    private class ChildNameCollection extends AbstractCollection {
        private List m_list = new ArrayList();
        private ChildNameCollection() {
            // Filter out empty children
            if (m_bHideEmptyChildren) {
                Iterator iter = m_children.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry me = (Map.Entry)iter.next();
                    ElementViewNode evn = (ElementViewNode)me.getValue();
                    if (!BasicElementViewNode.isEmpty(evn)) {
                        m_list.add(me);
                    }
                }
            } else {
                m_list.addAll(m_children.entrySet());
            }

            // Entries are sorted so that each child's label can be read. For example, "b" labelled
            // Zeta and "a" labelled Alpha come out as a, b.
            Collections.sort(m_list, new Comparator() {
                private Collator m_collator = DSViewI18n.getCollator();
                public int compare(Object obj1, Object obj2) {
                    String szLabel1 = ((ElementViewNode)((Map.Entry)obj1).getValue()).getLabel("");
                    String szLabel2 = ((ElementViewNode)((Map.Entry)obj2).getValue()).getLabel("");
                    return m_collator.compare(szLabel1, szLabel2);
                }
            });

            // key is name of child
            ListIterator iter = m_list.listIterator();
            while (iter.hasNext()) {
                Map.Entry me = (Map.Entry)iter.next();
                iter.set(me.getKey());
            }
        }

        public Iterator iterator() {
            // The unmodifiable wrapper stops the iterator's remove from altering the snapshot
            // list.
            return Collections.unmodifiableCollection(m_list).iterator();
        }

        public int size() {
            return m_list.size();
        }
    }

    /**
     * A node is empty when its view is null or empty and every listed child is empty too. For
     * example, a node with no view and no children counts as empty.
     */
    private static boolean isEmpty(ElementViewNode evn) {
        ElementView ev = evn.getElementView();
        if (ev != null) {
            if (!ev.isEmpty("")) {
                return false;
            }
        }
        Iterator iter = evn.getChildNames("").iterator();
        while (iter.hasNext()) {
            ElementViewNode child = evn.getChild((String)iter.next(), "");
            if (!isEmpty(child)) {
                return false;
            }
        }
        return true;
    }
}
