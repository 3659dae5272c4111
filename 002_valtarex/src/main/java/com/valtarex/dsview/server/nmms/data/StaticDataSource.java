/*
 * Serves read-only values fixed in config. Each StaticFieldData parses its value attribute once,
 * as an integer, boolean text, a resource key or a plain string, and get returns that value;
 * resource keys are looked up in the i18n bundle on every read. set never writes: it rejects a
 * name that matches a field or for which isParent holds, and otherwise claims nothing, so other
 * sources can take the name.
 */
package com.valtarex.dsview.server.nmms.data;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.DataFieldInfo;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.DSViewI18n;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Element;

public class StaticDataSource extends AbstractDataSource
{
  /**
   * A shared empty result for set; nothing here ever adds to it.
   */
  private static final Set EMPTY_SET = new TreeSet();

  public AbstractFieldData createFieldData(Element config)
  {
    return new StaticFieldData(config);
  }

  public Set set(Unit unit, Map mapOfFieldNames) throws NmmOperationException
  {
    List fieldDataList = getFieldDataList();
    Iterator iter = mapOfFieldNames.keySet().iterator();
    while(iter.hasNext())
    {
      FieldName fn = (FieldName)iter.next();
      Iterator innerIter = fieldDataList.iterator();
      while(innerIter.hasNext())
      {
        StaticFieldData mfd = (StaticFieldData)innerIter.next();
        // Names for which isParent holds are rejected too, not only exact matches.
        if(mfd.isSame(fn) || mfd.isParent(fn))
          throw new NmmOperationException("error.nmm.data.not.writeable", new String[]{mfd.getFullName()});
      }
    }
    return EMPTY_SET;
  }

  /**
   * Same matching as the model source, except every static field is readable, so none is skipped.
   */
  public Map get(Unit unit, Set setOfFieldNames)
  {
    List fieldDataList = getFieldDataList();
    Map results = new HashMap();
    Iterator iter = setOfFieldNames.iterator();
    while(iter.hasNext())
    {
      FieldName fn = (FieldName)iter.next();
      Iterator innerIter = fieldDataList.iterator();
      while(innerIter.hasNext())
      {
        StaticFieldData sfd = (StaticFieldData)innerIter.next();
        if(sfd.isSame(fn))
        {
          results.put(fn, sfd.get());
        }
        else if(sfd.isChild(fn))
        {
          Object value = sfd.get();
          String szIndex = "["+fn.getRemenantChildIndex(sfd)+"]";
          Map map = (Map)results.get(fn);
          if(map == null)
          {
            map = new HashMap();
            results.put(fn, map);
          }
          map.put(szIndex, value);
        }
      }
    }
    return results;
  }

  private class StaticFieldData extends AbstractFieldData
  {
    private DataFieldInfo m_fieldInfo;
    private FieldName     m_propertyName;
    private Object        m_value;
    private boolean       m_bResource;

    public StaticFieldData(Element config)
    {
      super(config);
      String szProperty = config.getAttribute("value");
      try
      {
        m_bResource = false;
        // The integer is tried first; "42" gives an IntDataFieldInfo whose minimum and maximum are
        // both 42.
        m_value = new Integer(szProperty);
        m_fieldInfo = new IntDataFieldInfo(getFullName(), ((Integer)m_value).intValue(), ((Integer)m_value).intValue(), true, false);
      } catch(NumberFormatException nfe)
      {
        if(szProperty.equalsIgnoreCase("true") || szProperty.equalsIgnoreCase("false"))
        {
          // Boolean text is kept as written, so "TRUE" is returned in that case, not normalised.
          m_value = szProperty;
          m_fieldInfo = new EnumDataFieldInfo(getFullName(), Arrays.asList(new String[]{"true","false"}),
                                              true, false);
        } else if(szProperty.startsWith("$") && szProperty.endsWith("$"))
        {
          // Value names a resource key, resolved on each get
          m_bResource = true;
          // The key is built from the field name with bracketed parts removed; e.g. "$up$" on a
          // field named "state[1]" gives "data.symbols.state.up".
          m_value = "data.symbols."+getName().replaceAll("\\[.*\\]","")+"."+szProperty.substring(1, szProperty.length()-1);
          // The length bounds come from the raw attribute, dollar signs included, not from the
          // resolved text.
          m_fieldInfo = new StringDataFieldInfo(getFullName(), szProperty.length(), szProperty.length(),
                                                true, false, 16);
        } else 
        {
          m_value = szProperty;
          // Minimum and maximum length both equal the string's length.
          m_fieldInfo = new StringDataFieldInfo(getFullName(), szProperty.length(), szProperty.length(),
                                                true, false, 16);
        }
      }
    }

    protected DataFieldInfo getFieldInfo()
    {
      return m_fieldInfo;
    }

    /**
     * A missing resource key does not fail; the key wrapped in ??? is returned instead.
     */
    private Object get()
    {
      if(m_bResource)
      {
        try
        {
          return DSViewI18n.getResourceBundle().getString((String)m_value);
        }
        catch(MissingResourceException mre)
        {
          return "???"+m_value+"???";
        }
      }
      return m_value;
    }
  }
}
