/*
 * Exposes properties of a Unit model object as named data fields by following getter chains found
 * through reflection. Each field's config names a dotted property path, which ModelFieldData
 * resolves into a list of read methods, an optional setter and save method, and a DataFieldInfo
 * chosen from the final property type. get runs the whole chain from the unit for each requested
 * name. set runs every write inside one transaction on the shared injected TransactionManager and
 * marks that transaction rollback-only if any write fails.
 */
package com.valtarex.dsview.server.nmms.data;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.DataFieldInfo;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;
import com.valtarex.protocols.snmp.TypeConversion;
import com.google.inject.Inject;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

public class ModelDataSource extends AbstractDataSource
{
  /**
   * The field is static, so every instance shares one manager; set calls it directly, so it must
   * be injected before the first set.
   */
  @Inject
  protected static TransactionManager transaction;

  protected AbstractFieldData createFieldData(Element config)
  {
    return new ModelFieldData(config);
  }

  /**
   * Returns the names that matched a field of this source, so the caller can tell which names are
   * still unclaimed; a name with no match is ignored, not rejected. A matching field that is not
   * writeable aborts the whole call.
   */
  public Set set(Unit unit, Map mapOfFieldNames) throws NmmOperationException
  {
    Set setFields = new HashSet();
    List fieldDataList = getFieldDataList();
    Iterator iter;
    try
    {
      transaction.begin();
      iter = mapOfFieldNames.entrySet().iterator();
      while(iter.hasNext())
      {
        Map.Entry me = (Map.Entry)iter.next();
        FieldName fn = (FieldName)me.getKey();
        Object value = me.getValue();
        Iterator innerIter = fieldDataList.iterator();
        while(innerIter.hasNext())
        {
          ModelFieldData mfd = (ModelFieldData)innerIter.next();
          if(mfd.isSame(fn))
          {
            // This throw lands in the catch below, so the transaction is marked rollback-only and
            // the exception is wrapped again in a new NmmOperationException.
            if(!mfd.getFieldInfo().isWriteable())
              throw new NmmOperationException("error.nmm.data.not.writeable", new String[]{mfd.getFullName()});

            setFields.add(fn);
            mfd.set(transaction, unit, value);
          }
        }
      }
    }
    catch(Exception e)
    {
      transaction.setRollbackOnly();
      throw new NmmOperationException(e);
    } finally
    {
      // end runs on both success and failure, so each begin is paired with an end.
      transaction.end();
    }
    return setFields;
  }

  /**
   * Fields that are not readable are skipped. An exact match stores the value directly under the
   * requested name. When isChild holds, the value goes into a nested map keyed by the bracketed
   * remaining index, e.g. "[3]", so several fields can collect under one requested name.
   */
  public Map get(Unit unit, Set setOfFieldNames) throws NmmOperationException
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
        ModelFieldData mfd = (ModelFieldData)innerIter.next();
        if(!mfd.getFieldInfo().isReadable())
          continue;
        if(mfd.isSame(fn))
        {
          results.put(fn, mfd.get(unit));
        }
        else if(mfd.isChild(fn))
        {
          Object value = mfd.get(unit);
          String szIndex = "["+fn.getRemenantChildIndex(mfd)+"]";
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

  private class ModelFieldData extends AbstractFieldData
  {
    private Method[] m_readMethods;
    private Method   m_writeMethod;
    private Method   m_saveMethod;
    private DataFieldInfo m_fieldInfo;

    /**
     * Splits the property attribute on runs of dots, so "network.address" gives two parts. Each
     * part is capitalised and looked up as getX, then as isX, on the return type of the previous
     * step, starting from Unit. If neither getter exists at some step, a RuntimeException is
     * thrown, so a bad path fails construction.
     */
    public ModelFieldData(Element config)
    {
      super(config);
      // Find a relationship path from property name
      String szProperty = config.getAttribute("property");
      String[] aszProps = szProperty.split("\\.+");
      m_readMethods = new Method[aszProps.length];
      Class curClass = Unit.class;
      // After the loop, prevClass is the class that owns the last property, and the setter and
      // save method are looked up there.
      Class prevClass = null;
      String szProp = null;
      for(int x=0; x<aszProps.length; x++)
      {
        szProp = Character.toUpperCase(aszProps[x].charAt(0)) + aszProps[x].substring(1);
        prevClass = curClass;
        try
        {
          // Look for get
          m_readMethods[x] = curClass.getMethod("get"+szProp);
          curClass = m_readMethods[x].getReturnType();
        }
        catch(NoSuchMethodException nsme)
        {
          try
          {
            // Look for is if get is not present
            m_readMethods[x] = curClass.getMethod("is"+szProp);
            curClass = m_readMethods[x].getReturnType();
          }
          catch(NoSuchMethodException nsme2)
          {
            throw new RuntimeException(nsme2); // oh well
          }
        }
      }

      try
      {
        // Use last property in path to find set and save methods
        // If there is more than one property in the path, then
        // the previous property type will be used and the next
        // property class will be used as the paramater type
        m_writeMethod = prevClass.getMethod("set"+szProp, new Class[]{curClass});
        m_saveMethod = prevClass.getMethod("save", new Class[]{TransactionManager.class});
      }
      catch(NoSuchMethodException nsme)
      {
        // If write and save not present, not end of world
      }

      // Integral types up to int become IntDataFieldInfo with that type's full range; long, float
      // and double fall through to ObjectDataFieldInfo, which checks them as numbers. A field is
      // writeable only when a setter was found.
      if(curClass.equals(byte.class) || curClass.equals(Byte.class))
      {
        m_fieldInfo = new IntDataFieldInfo(getFullName(), Byte.MIN_VALUE, Byte.MAX_VALUE, isReadable(true), isWriteable(m_writeMethod!=null));
      }
      else if(curClass.equals(short.class) || curClass.equals(Short.class))
      {
        m_fieldInfo = new IntDataFieldInfo(getFullName(), Short.MIN_VALUE, Short.MAX_VALUE, isReadable(true), isWriteable(m_writeMethod!=null));
      }
      else if(curClass.equals(char.class) || curClass.equals(Character.class))
      {
        m_fieldInfo = new IntDataFieldInfo(getFullName(), Character.MIN_VALUE, Character.MAX_VALUE, isReadable(true), isWriteable(m_writeMethod!=null));
      }
      else if(curClass.equals(int.class) || curClass.equals(Integer.class))
      {
        m_fieldInfo = new IntDataFieldInfo(getFullName(), Integer.MIN_VALUE, Integer.MAX_VALUE, isReadable(true), isWriteable(m_writeMethod!=null));
      }
      else if(curClass.equals(byte[].class))
      {
        // The maximum length comes from a public static int on the owning class named MAX_LENGTH_
        // plus the upper-cased property, e.g. MAX_LENGTH_HOSTNAME for property hostName;
        // Integer.MAX_VALUE is used when it cannot be read.
        m_fieldInfo = new BinaryDataFieldInfo(getFullName(), 0, getField(prevClass, "MAX_LENGTH_"+szProp.toUpperCase(), Integer.MAX_VALUE),
                                              isReadable(true), isWriteable(m_writeMethod!=null));
      }
      else if(curClass.equals(IpAddress.class) || curClass.equals(InetAddress.class))
      {
        m_fieldInfo = new IpAddrDataFieldInfo(getFullName(),
                                              isReadable(true), isWriteable(m_writeMethod!=null));
      }
      else if(curClass.equals(MacAddress.class))
      {
        m_fieldInfo = new MacAddrDataFieldInfo(getFullName(), isReadable(true), isWriteable(m_writeMethod!=null));
      }
      else if(curClass.equals(String.class))
      {
        m_fieldInfo = new StringDataFieldInfo(getFullName(), 0, getField(prevClass, "MAX_LENGTH_"+szProp.toUpperCase(), Integer.MAX_VALUE),
                                              isReadable(true), isWriteable(m_writeMethod!=null), 16);
      }
      else if(curClass.equals(boolean.class) || curClass.equals(Boolean.class))
      {
        m_fieldInfo = new EnumDataFieldInfo(getFullName(), Arrays.asList(new String[]{"true","false"}),
                                            isReadable(true), isWriteable(m_writeMethod!=null));
      }
      else
      {
        m_fieldInfo = new ObjectDataFieldInfo(getFullName(), curClass, isReadable(true), isWriteable(m_writeMethod!=null));
      }
    }

    /**
     * Any failure to read the field as a static int, such as a missing field or an instance field
     * read with a null target, returns nDefault.
     */
    private int getField(Class clazz, String szField, int nDefault)
    {
      try
      {
        return clazz.getField(szField).getInt(null);
      }
      catch(Exception e)
      {
        return nDefault;
      }
    }

    protected DataFieldInfo getFieldInfo()
    {
      return m_fieldInfo;
    }

    /**
     * Does nothing when no setter was found. A non-null value is converted to the setter's
     * parameter type and rejected if conversion yields null; null is passed on unchanged. Any
     * failure is rethrown as RuntimeException, which ModelDataSource.set catches and rolls back.
     */
    private void set(TransactionManager tzm, Unit unit, Object value)
    {
      if(m_writeMethod == null)
        return;

      try
      {
        if(value != null)
        {
          value = TypeConversion.asObject(value, m_writeMethod.getParameterTypes()[0]);
          if(value == null)
            throw new IllegalArgumentException("Could Not Convert To Data Type");
        }
        Object curObj = unit;
        // Stops one short of the end because the last read method is the property itself; the loop
        // only reaches the object that owns it.
        for(int x=0; x<m_readMethods.length-1; x++)
        {
          curObj = m_readMethods[x].invoke(curObj, new Object[]{});
        }
        m_writeMethod.invoke(curObj, new Object[]{value});
        if(m_saveMethod != null)
        {
          // The save method receives the same transaction manager the caller began, so it runs
          // inside the transaction that set opened.
          m_saveMethod.invoke(curObj, new Object[]{tzm});
        }
      }
      catch(Exception e)
      {
        throw new RuntimeException(e);
      }
    }

    /**
     * Invokes every read method in turn, so the result is the property value itself, with
     * primitives boxed by reflection; a failure anywhere in the chain becomes a RuntimeException.
     */
    private Object get(Unit unit)
    {
      try
      {
        Object curObj = unit;
        for(int x=0; x<m_readMethods.length; x++)
        {
          curObj = m_readMethods[x].invoke(curObj, new Object[]{});
        }
        return curObj;
      }
      catch(Exception e)
      {
        throw new RuntimeException(e);
      }
    }
  }
}
