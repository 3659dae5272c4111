/*
 * Combines several DataSource instances, built from the <source> children of the interface config,
 * into one data feature. get asks each source in config order for the names still unanswered,
 * merges the results under string names and keeps the highest status reported. set flattens nested
 * maps into indexed field names, offers all of them to every source, and fails if no source took
 * some name. For get and getFieldInfo, source order decides which source answers a name first.
 */
package com.valtarex.dsview.server.nmms.data;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.DataFeatureInterface;
import com.valtarex.dsview.server.service.nmm.DataFieldInfo;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MultiSourceDataSupport implements DataFeatureInterface
{
  /**
   * Holds the sources in the order of their <source> elements; init fills it and every other call
   * reads it.
   */
  private List m_sources = new ArrayList();

  //--------------------------------------------------------------------------
  public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
  {
    // Only element children are checked, so whitespace text between them is skipped. Any tag other
    // than source aborts. Each class is loaded by name through its no-argument constructor and
    // initialised before it is added.
    NodeList nl = interfaceElement.getChildNodes();
    for(int x=0; x<nl.getLength(); x++)
    {
      Node n = nl.item(x);
      if(n instanceof Element)
      {
        if(!((Element)n).getTagName().equals("source"))
          throw new ExceptionRequestFailed("Expected <source>: "+n);

        String szClass = ((Element)n).getAttribute("class");
        DataSource dataSource;
        try
        {
          dataSource = (DataSource)Class.forName(szClass).newInstance();
        }
        catch (Exception e)
        {
          throw new ExceptionRequestFailed("Exception Buiding DataSource",e);
        }

        dataSource.init((Element)n);
        m_sources.add(dataSource);
      }
    }
  }

  /**
   * Wraps a single name in a set; returns null when no source supplied it.
   */
  public Object get(Unit unit, String szName) throws NmmOperationException
  {
    Set set = new TreeSet();
    set.add(szName);
    Map map = get(unit, set);
    return map.get(szName);
  }

  public Map get(Unit unit, Set setOfNames) throws NmmOperationException
  {
    // First generates a list of maps and gets each map.
    // Then gloms the mapped data all together.

    // Convert all keys to field names
    Set setOfFieldNames = new HashSet();
    Iterator iter = setOfNames.iterator();
    while(iter.hasNext())
    {
      setOfFieldNames.add(new FieldName((String)iter.next()));
    }

    Map results = new HashMap();

    Set remainingNames = new HashSet(setOfFieldNames);

    // The merged status starts at STATUS_SUCCESS and only rises, because compareTo keeps the
    // larger value; e.g. sources reporting success and then a higher code end with that higher
    // code.
    Integer nMultiStatus = new Integer(DataFeatureInterface.STATUS_SUCCESS.intValue());
    iter = m_sources.iterator();
    while(iter.hasNext())
    {
      DataSource dataSource = (DataSource)iter.next();
      try
      {
        Map partialResults = dataSource.get(unit, remainingNames);
        Iterator subIter = partialResults.entrySet().iterator();
        while(subIter.hasNext())
        {
          Map.Entry me = (Map.Entry)subIter.next();

          // An identity check: the status entry is recognised only when a source uses the very
          // STATUS_KEY object as its key.
          if(me.getKey() == DataFeatureInterface.STATUS_KEY)
          {
            Integer nStatus = (Integer)me.getValue();
            if(nStatus.compareTo(nMultiStatus) > 0)
              nMultiStatus = nStatus;

            continue;
          }
          FieldName fn = (FieldName)me.getKey();
          String szName = fn.getFullName();
          Object value = me.getValue();
          // Map fields merge entries from every source and stay in remainingNames, so a later
          // source can add to them; e.g. "[1]" from one source and "[2]" from another end up in
          // one map.
          if(fn.isMap())
          {
            Map map = (Map)results.get(szName);
            if(map == null)
            {
              map = new HashMap((Map)value);
              results.put(szName, map);
            }
            else
              map.putAll((Map)value);
          }
          else
          {
            results.put(szName, value);
            // We only want to remove the ones we found data for.
            // Map's might be split between different data sources.
            // Map's found in more than one source will be sent to each source
            // where all the data for each map can be pulled together in the next section.
            remainingNames.remove(fn);
          }
        }
        // Stored again after each source, so the final entry reflects every source queried.
        results.put(DataFeatureInterface.STATUS_KEY, nMultiStatus);
      } catch(Exception e)
      {
        // One failing source aborts the whole get, and results from earlier sources are dropped.
        Trace.logError("MultiSourceDataSupport:get", "Data Source "+dataSource.getClass().getName()+" failed to perform get", e);
        if(e instanceof NmmOperationException)
          throw (NmmOperationException)e;
        else
          throw new NmmOperationException(e);        
      }
    }
    return results;
  }

  public void set(Unit unit, String szName, Object value) throws NmmOperationException
  {
    Map map = new TreeMap();
    // Wraps a single value in a map and delegates to the map form of set.
    map.put(szName, value);
    set(unit, map);
  }

  //--------------------------------------------------------------------------
  /**
   * Write value into unit
   * @param unit
   * @param mapOfValues
   * @throws NmmOperationException
   */
  public void set(Unit unit, Map mapOfValues) throws NmmOperationException
  {
    // Convert all keys to field names
    Map mapOfFieldNames = new HashMap();
    // Each key becomes a FieldName; map values are flattened so that each entry reaches the
    // sources as its own indexed field.
    Iterator iter = mapOfValues.entrySet().iterator();
    while(iter.hasNext())
    {
      Map.Entry me = (Map.Entry)iter.next();
      FieldName fn = new FieldName((String)me.getKey());
      if(fn.isMap())
        flattenSet(mapOfFieldNames, fn, (Map)me.getValue());
      else
        mapOfFieldNames.put(fn, me.getValue());
    }

    // allFields holds the names no source has claimed yet. Each source receives the full map and
    // returns the names it set, which are then removed.
    Set allFields = new HashSet(mapOfFieldNames.keySet());
    iter = m_sources.iterator();
    while(iter.hasNext())
    {
      DataSource dataSource = (DataSource)iter.next();
      try
      {
        allFields.removeAll(dataSource.set(unit, mapOfFieldNames));
      } catch(Exception e)
      {
        Trace.logError("MultiSourceDataSupport:set", "Data Source "+dataSource.getClass().getName()+" failed to perform set", e);
        if(e instanceof NmmOperationException)
          throw (NmmOperationException)e;
        else
          throw new NmmOperationException(e);
      }
    }
    // Any name left unclaimed after every source has been tried makes the whole set fail, even
    // though other fields may already have been written.
    if(!allFields.isEmpty())
    {
      Trace.logError("MultiSourceDataSupport:set", "No Data Sources Could Set: "+allFields);
      throw new NmmOperationException("Fields Could Not Be Set: "+allFields);
    }
  }

  private void flattenSet(Map mapOfFields, FieldName baseName, Map mapOfValues)
  {
    // Each entry's name is the base name, then its full index in brackets, then the entry key
    // appended as is; map values recurse, one level per nested map.
    String szBaseName = baseName.getName()+"["+baseName.getFullIndex()+"]";
    Iterator iter = mapOfValues.entrySet().iterator();
    while(iter.hasNext())
    {
      Map.Entry me = (Map.Entry)iter.next();
      FieldName fn = new FieldName(szBaseName+(String)me.getKey());
      if(fn.isMap())
        flattenSet(mapOfFields, fn, (Map)me.getValue());
      else
        mapOfFields.put(fn, me.getValue());
    }
  }

  /**
   * Asks each source in order and returns the first non-null info; returns null when no source
   * knows the name.
   */
  public DataFieldInfo getFieldInfo(Unit unit, String szName) throws NmmOperationException
  {
    Iterator iter = m_sources.iterator();
    while(iter.hasNext())
    {
      DataSource dataSource = (DataSource)iter.next();
      DataFieldInfo dfi = dataSource.getFieldInfo(unit, szName);
      if(dfi != null)
        return dfi;
    }
    return null;
  }
}
