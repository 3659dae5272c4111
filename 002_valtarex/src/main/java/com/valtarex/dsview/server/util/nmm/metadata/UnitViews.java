/*
 * Parses a views element into ViewData objects and gathers them for meta-data reference
 * resolution. The constructor stores the unique identifier, then parseViews checks the root tag
 * and skips non-element children. Every child element must be a view tag. Each one becomes a
 * ViewData, filed under its viewId in an inner map held under the single key VIEWS. A parse
 * failure reaches the caller as ExceptionConstructorFailed. Afterwards getViewTypes returns that
 * inner map, and resolveMetaDataReferences hands every stored ViewData to the shared resolver
 * helper.
 */
package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Unit View implementation.
 * 
 */
public class UnitViews implements MetaDataReferenceResolver
{
   private static final String TRACE_CONTEXT = "UnitViews";

   /**
    * Outer map whose only key is VIEWS, mapping to the viewId-to-ViewData map; that inner map is
    * created on the first view, so this stays empty when there are no view children.
    */
   private Map m_mapViews = new HashMap();

   /**
    * Passed unchanged to every ViewData built here.
    */
   private String m_szNmmUniqueId;

   /**
    * Constructor 
    * 
    * @param elem reference to nmm unit views meta-data node.
    * @param  szNmmUniqueId reference to nmm unique identifier.
    */

   public UnitViews(Element elem, String szNmmUniqueId) throws ExceptionConstructorFailed
   {
      ExceptionRequestFailed cause = null;
      // Must be set before parseViews runs, because each ViewData constructor receives this value.
      m_szNmmUniqueId = szNmmUniqueId;

      try
      {
         parseViews(elem);
         return;
      } 
      catch (ExceptionRequestFailed erf)
      {
         cause = erf;
         // Uses the element's actual node name, so a wrong root tag is reported under the name
         // really found.
         String szMsg = XmlSyntaxHelper.getParseErrorMsg(elem.getNodeName());
         DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
         throw new ExceptionConstructorFailed(szMsg, cause);
      }
   }

   private void parseViews(Element elem) throws ExceptionRequestFailed
   {
      //Verify the root tag
      String szTagName = elem.getTagName();
      if (!szTagName.equals("views"))
      {
         String szMsg = XmlSyntaxHelper.getInvalidTagMsg("views", szTagName);
         DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
         throw new ExceptionRequestFailed(szMsg);
      }

      NodeList nodeList = elem.getChildNodes();

      for (int nIdx = 0;       //Start
            nIdx < nodeList.getLength(); //End Condition
            nIdx++)      //Increment statement
      {
         Node node = nodeList.item(nIdx);

         // Whitespace text, comments and other non-element nodes between tags are skipped; only
         // elements are checked.
         if (node instanceof Element)
         {
            Element childElement = (Element) node;
            szTagName = childElement.getTagName();
            if (!szTagName.equals("view"))
            {
               String szMsg = XmlSyntaxHelper.getInvalidTagMsg("view", szTagName);
               DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
               throw new ExceptionRequestFailed(szMsg);
            }
            ViewData viewData = null;
            try
            {
               viewData = new ViewData(childElement,m_szNmmUniqueId);
            }
            catch (ExceptionConstructorFailed ecf)
            {
               String szMsg = XmlSyntaxHelper.getParseErrorMsg("view");
               DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
               throw new ExceptionRequestFailed(szMsg, ecf);
            }

            Map classMap = (Map) m_mapViews.get("VIEWS");
            if (classMap == null)
            {
               classMap = new HashMap();
               m_mapViews.put("VIEWS", classMap);
            }
            String szType = (String) viewData.getData("viewId");
            // A repeated viewId stops the whole parse instead of replacing the earlier view; two
            // views with viewId main fail on the second.
            if (classMap.get(szType) != null)
            {
               String szMsg = XmlSyntaxHelper.getUniqueValueMsg(childElement, "viewId", szType);
               DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
               throw new ExceptionRequestFailed(szMsg);
            } else
            {
               classMap.put(szType, viewData);
            }
         }
      }
   }

   /**
    * Get the view types for the view.
    * 
    * @return the map of view identifiers to view data, or null if no views were parsed.
    */
   public Map getViewTypes()
   {
      return (Map) m_mapViews.get("VIEWS");
   }

   /**
    * Get the iterator using the unique keys in which the view is stored.
    * 
    * @return the iterator using the unique key in which the unit view is stored.
    */
   public Iterator getUnitViewsIterator()
   {
      // Yields at most one key, VIEWS, and none when no view was parsed.
      return m_mapViews.keySet().iterator();
   }
   
   @Override
   public void resolveMetaDataReferences(NmmAddOn nmmAddOn) 
      throws ExceptionConstructorFailed
   {
      // Collects the ViewData values of every inner map into one list so the helper resolves them
      // in one pass; with no views the list is empty.
      List elemList = new Vector();
      Iterator iter = getUnitViewsIterator();
      Map aMap;
      
      while (iter.hasNext())
      {
          aMap = (Map) m_mapViews.get(iter.next());
          if (aMap != null)
          {
              elemList.addAll(aMap.values());
          }
      }
      MetaDataReferenceResolverHelper.resolveMetaDataReferences(nmmAddOn, elemList);
   }
}
