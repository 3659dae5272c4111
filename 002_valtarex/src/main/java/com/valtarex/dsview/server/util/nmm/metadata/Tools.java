package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Tools implementation.
 * 
 */
public class Tools implements MetaDataReferenceResolver
{
   private static final String TRACE_CONTEXT = "Tools";

   /**
    * Tool id to ToolData; a HashMap, so its iteration order is unspecified.
    */
   private Map m_mapTools = new HashMap();
   /**
    * Records tool ids in document order, which the map alone would lose; kept in step with
    * m_mapTools.
    */
   private List m_keyList = new ArrayList();

   /**
    * Constructor - parses the XML sub tree of this object.
    * 
    * @param elem a reference to a <tools> tag located in the meta-data. 
    * @throws ExceptionConstructorFailed an exception occurred during the parsing.
    */
   public Tools(Element elem) throws ExceptionConstructorFailed
   {
      ExceptionRequestFailed cause = null;

      try
      {
         parseViewers(elem);
         return;
      } 
      catch (ExceptionRequestFailed erf)
      {
         cause = erf;
         // The tools-level message wraps the tool-level failure, so the chain reads tools, tool,
         // then the attribute error.
         String szMsg = XmlSyntaxHelper.getParseErrorMsg("tools");
         DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg, cause);
         throw new ExceptionConstructorFailed(szMsg, cause);
      }
   }

   private void parseViewers(Element elem) throws ExceptionRequestFailed
   {
      //Verify the root tag
      String szTagName = elem.getTagName();
      if (!szTagName.equals("tools"))
      {
         String szMsg = XmlSyntaxHelper.getInvalidTagMsg("tools", szTagName);
         DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
         throw new ExceptionRequestFailed(szMsg);
      }

      Trace.logInfo(TRACE_CONTEXT, "Parsing tools");

      NodeList nodeList = elem.getChildNodes();

      for (int nIdx = 0;       //Start
            nIdx < nodeList.getLength(); //End Condition
            nIdx++)      //Increment statement
      {
         Node node = nodeList.item(nIdx);

         // Text, comment and other non-element children such as whitespace between tags are
         // skipped; any element other than tool fails the whole parse.
         if (node instanceof Element)
         {
            Element childElement = (Element) node;
            szTagName = childElement.getTagName();
            if (!szTagName.equals("tool"))
            {
               String szMsg = XmlSyntaxHelper.getInvalidTagMsg("tool", szTagName);
               DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
               throw new ExceptionRequestFailed(szMsg);
            }

            ToolData tData = null;

            try
            {
               tData = new ToolData(childElement);
            }
            catch (ExceptionConstructorFailed ec)
            {
               String szMsg = XmlSyntaxHelper.getParseErrorMsg("tool");
               DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg, ec);
               throw new ExceptionRequestFailed(szMsg, ec);
            }

            String toolID = tData.getId();

            // A duplicate toolId fails the parse instead of silently replacing the earlier entry.
            if (m_mapTools.containsKey(toolID))
            {
               String szMsg = XmlSyntaxHelper.getUniqueValueMsg(ToolData.ID_KEY, toolID);
               DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
               throw new ExceptionRequestFailed(szMsg);
            } 
            else
            {
               m_keyList.add(toolID);
               m_mapTools.put(toolID, tData);
            }
         }
      }
   }

   /**
    * Get the tool data associated with the tool id.
    * 
    * @param id a tool Id
    * @return the tool associated with the tool Id, or null if no tools are associated with the tool Id.
    */
   public ToolData getToolData(String id)
   {
      return ((ToolData) m_mapTools.get(id));
   }

   /**
    * Get an iterator through all the tool Ids.
    * 
    * @return the iterator.
    */
   public Iterator toolIdIterator()
   {
      return m_keyList.iterator();
   }

   /**
    * Get the tool data which is of a certain type.
    * 
    * @param type a tool type
    * @return the tool which is associated with the tool type, or null if no tools are associated with the tool type.
    */
   public ToolData getData(String type)
   {
      // A null or empty type never matches, and returns null before scanning.
      if (type == null || type.length() == 0) return null;

      // Returns the first match in HashMap order, so with several tools of one type which one is
      // returned is not defined by document order.
      Iterator dataIter = m_mapTools.values().iterator();
      while (dataIter.hasNext())
      {
         ToolData aData = (ToolData) dataIter.next();
         if (aData.getType().equals(type))
         {
            return aData;
         }
      }
      return null;
   }
   
   @Override
   public void resolveMetaDataReferences(NmmAddOn nmmAddOn) 
      throws ExceptionConstructorFailed
   {
      MetaDataReferenceResolverHelper.resolveMetaDataReferences(
            nmmAddOn, 
            Collections.unmodifiableCollection(m_mapTools.values()));
   }
}
