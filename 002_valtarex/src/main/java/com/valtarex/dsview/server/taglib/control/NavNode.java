/*
 * Builds and queries a navigation tree in which each node has a name, a lazily resolved label, a
 * URL and ordered children. Children are linked through addChild, which sets their parent and lets
 * a node without a URL take one from its children. Selecting a node marks it and each of its
 * ancestors, and each ancestor records the child on the selected path, so getSelectedLeaf can
 * follow those links down from the root. removeDeadEnds and removeOtherResourceNodes prune the
 * tree. Nodes sort by collator on label, then on name.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.pres.DeckReference;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class NavNode implements Comparable
{
   /**
    * Created on the first compareTo and reused afterwards; volatile so another thread reads a
    * fully set reference.
    */
   private volatile Collator m_collator;
   private String m_szName;
   private String m_szLabel;
   private String m_szUrl;
   private List m_lChildren;
   private boolean m_bSelected;
   private NavNode m_nnParent;
   private NavNode m_nnSelectedChild;
   /**
    * Set only by the DeckReference constructors; the other nodes keep null and are never matched
    * by selectByDeckReference.
    */
   private byte[] m_abyDeckRef;
   /** set by NavNodeTree for a node that needs resources: it belongs to the page it is on */
   boolean m_bNeedsResources;
   
   public NavNode(String name, String label, String url, 
         DbBean target, Collection resources)
   {
      this(name,label,url,target,resources,null);
   }

   public NavNode(String szName, String label,
                  String url, DeckReference deckRef)
   {
      this(szName,label,url,deckRef,null);
   }
   
   public NavNode(String szName, String label,
                  String url, DeckReference deckRef, Collection children)
   {
      m_szName = szName;
      // deckRef must not be null here, because its byte form is stored for later matching.
      m_abyDeckRef = deckRef.toByteArray();
      m_szLabel = label;
      m_szUrl = url;
      
      m_lChildren = new ArrayList();
      if (children != null)
      {
         Iterator i = children.iterator();
         while (i.hasNext())
            addChild((NavNode)i.next());
      }
   }
   
   public NavNode(String name, String label,
         String url, DbBean target, Collection resources, Collection children)
   {
      m_szName = name;
      m_szLabel = label;
      
      m_lChildren = new ArrayList();
      if (children != null)
      {
         Iterator i = children.iterator();
         while (i.hasNext())
            addChild((NavNode)i.next());
      }
      
      if (url != null)
      {
         m_szUrl = url;
         if (target != null)
         {
            // Replaces $OID$ with the target's oid, so "/edit?id=$OID$" with oid 42 becomes
            // "/edit?id=42".
            m_szUrl = m_szUrl.replaceAll("\\$OID\\$",
                  target.getOid()+"");
         }
         int nIdx = 0;
         // resources must not be null when a url is given; the n-th resource's id replaces $RIDn$,
         // starting at $RID0$.
         Iterator iter = resources.iterator();
         while (iter.hasNext())
         {
            NavResource nr = (NavResource)iter.next();
            m_szUrl = m_szUrl.replaceAll("\\$RID" + nIdx + "\\$",
                  nr.getId());
            nIdx++;
         }
      }
   }
   
   public void selectByDeckReference(DeckReference reference)
   {
      selectByDeckReference(reference.toByteArray());
   }

   /**
    * A matching node is selected and its subtree is not searched; matches in other branches are
    * each selected as well.
    */
   private void selectByDeckReference(byte[] abyRef)
   {
      if (m_abyDeckRef != null && Arrays.equals(m_abyDeckRef,abyRef))
         select();
      else
      {
         Iterator iter = m_lChildren.iterator();
         while (iter.hasNext())
            ((NavNode)iter.next()).selectByDeckReference(abyRef);
      }
   }
   
   /**
    * Adds the NavNode to this NavNode's list of children.
    * It is very important to call addChild() in the proper order when building
    * the tree.
    * addChild will also set m_szUrl to nnChild.getUrl() if it has not already
    * been set.
    */
   public void addChild(NavNode nnChild)
   {
      m_lChildren.add(nnChild);
      nnChild.setParent(this);
      // Because only a missing URL is filled, the first child added with a non-null URL supplies
      // it.
      if (m_szUrl == null)
         m_szUrl = nnChild.getUrl();
   }
   
   /**
    * Simplifies the tree by removing the branches where the path leads to
    * no URL.
    *
    */
   void removeDeadEnds()
   {
      // A child without a URL is removed with its whole subtree; a kept child is pruned
      // recursively.
      Iterator it = m_lChildren.iterator();
      while (it.hasNext())
      {
         NavNode nnChild = (NavNode)it.next();
         if (nnChild.getUrl() == null)
         {
            it.remove();
         }
         else
         {
            nnChild.removeDeadEnds();
         }
      }
   }
   
   /**
    * Removes the nodes that need resources and are not on the selected path: the resources are
    * those of the page, and another node that takes as many would show them as its own.
    */
   void removeOtherResourceNodes()
   {
      Iterator it = m_lChildren.iterator();
      while (it.hasNext())
      {
         NavNode nnChild = (NavNode)it.next();
         // Removing a node also removes its subtree; nodes that are kept are still checked further
         // down.
         if (nnChild.m_bNeedsResources && !nnChild.isSelected())
            it.remove();
         else
            nnChild.removeOtherResourceNodes();
      }
   }
   
   void select() 
   {
      // Walks up through setSelectedChild, so every ancestor up to the root is marked selected and
      // points to the child on this path.
      m_bSelected = true;
      if (m_nnParent != null)
         m_nnParent.setSelectedChild(this);
   }
   
   private void setSelectedChild(NavNode nnChild)
   {
      m_nnSelectedChild = nnChild;
      select();
   }
   
   private void setParent(NavNode nn)
   {
      m_nnParent = nn;
   }

   public String getLabel()
   {
      if (m_szLabel == null)
      {
         // Resolved once from the bundle key "nav." plus the full name, for example
         // "nav.admin.users", then cached.
         m_szLabel = DSViewI18n.getResourceBundle().getString(
                                      "nav." + getFullName());
      }
      return m_szLabel;
   }
   
   public String getName()
   {
      return m_szName;
   }
   
   public String getUrl()
   {
      return m_szUrl;
   }
   
   public NavNode getNode(String szFullName)
   {
      String szName;
      // Matches the first dotted segment against direct children only, so getNode("admin.users")
      // finds the child "admin", then its child "users"; no match returns null.
      int nIdx = szFullName.indexOf('.');
      if (nIdx == -1)
         nIdx = szFullName.length();
      szName = szFullName.substring(0,nIdx);
      Iterator iter = m_lChildren.iterator();
      while (iter.hasNext())
      {
         NavNode nn = (NavNode)iter.next();
         if (nn.getName().equals(szName))
         {
            if (nIdx == szFullName.length())
               return nn;
            return nn.getNode(szFullName.substring(nIdx+1));
         }
      }
      return null;
   }
   
   public NavNode getParent()
   {
      return m_nnParent;
   }
   
   public List getChildren()
   {
     return Collections.unmodifiableList(m_lChildren);
   }

   public String getFullName()
   {
      // The root's name is left out, so the root and its direct children return their own name,
      // and a grandchild "users" under "admin" returns "admin.users".
      if (m_nnParent == null || getParent().m_nnParent == null)
         return m_szName;
      
      return getParent().getFullName() + "." + m_szName;
   }
   
   public boolean isSelected()
   {
      return m_bSelected;
   }
   
   public NavNode getSelectedLeaf()
   {
      // Follows the selected-child links down and returns the deepest selected node, or null when
      // this node is not selected.
      NavNode nnChild = getSelectedChild();
      if (nnChild == null)
      {
         return m_bSelected ? this : null;
      }
      return nnChild.getSelectedLeaf();
   }
   
   public NavNode getSelectedChild()
   {
      return m_nnSelectedChild;
   }

   public int compareTo(Object obj)
   {
      if(m_collator == null)
      {
         m_collator = DSViewI18n.getCollator();
      }

      Collator collator = m_collator;
     
      NavNode node = (NavNode)obj;
      // Labels are compared first, and names break ties, so equal labels still get a stable order.
      int nResult = collator.compare(getLabel(), node.getLabel());
      if (nResult == 0)
         return collator.compare(getName(), node.getName());
      
      return nResult;
   }
   
   public String toString()
   {
      StringBuffer sb = new StringBuffer();
      sb.append("\nNavNode name = " + m_szName);
      // Shows the field as stored, which is null until getLabel has resolved it.
      sb.append("\nlabel = " + m_szLabel);
      sb.append("\nurl = " + m_szUrl);
      return sb.toString();
   }

}
