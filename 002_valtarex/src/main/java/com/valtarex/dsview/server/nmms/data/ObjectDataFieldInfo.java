/*
 * Describes a field whose value is of an arbitrary class, holding its name, that class and read
 * and write flags, all fixed at construction; it reports type code 6. Numeric classes are
 * validated as numbers, and other classes by conversion to the field class.
 */
package com.valtarex.dsview.server.nmms.data;

import com.valtarex.dsview.server.service.nmm.DataFieldInfo;
import com.valtarex.protocols.snmp.TypeConversion;

/**
 * For object data types, adds extra type info
 */
public class ObjectDataFieldInfo implements DataFieldInfo
{
  private boolean m_bReadable;
  private boolean m_bWriteable;
  private boolean m_bIsNumber;
  private Class   m_clazz;
  private String  m_szName;

  public ObjectDataFieldInfo(String szName, Class clazz, boolean bReadable, boolean bWriteable)
  {
    m_bReadable = bReadable;
    m_bWriteable = bWriteable;
    m_szName = szName;
    m_clazz = clazz;
    // Boxed numbers and the primitives long, int, float, double, short and byte count as numeric;
    // char and boolean do not.
    if(Number.class.isAssignableFrom(clazz) ||
       clazz==long.class || clazz==int.class || clazz==float.class || clazz==double.class || clazz==short.class || clazz==byte.class)
      m_bIsNumber = true;
  }

  public boolean validate(Object obj)
  {
    if(m_bIsNumber)
      return TypeConversion.asNumber(obj, null) != null;

    // For classes that are not numeric, null is accepted outright; any other value must convert to
    // the field class.
    return obj == null || TypeConversion.asObject(obj, m_clazz)!=null;
  }

  public int getType()
  {
    return 6;
  }

  public String getName()
  {
    return m_szName;
  }

  public Class getFieldClass()
  {
    return m_clazz;
  }

  public boolean isReadable()
  {
    return m_bReadable;
  }

  public boolean isWriteable()
  {
    return m_bWriteable;
  }

  public String toString()
  {
    // Adds the field's class name to the common name, type and access summary under a second
    // "Type:" label.
    String ret =
           "Name: "+getName()+"  "+
           "Type: "+getType()+"  "+
           "Access: "+
              (isReadable() ? (isWriteable() ? "rw" : "ro" ) : (isWriteable() ? "wo" : "na"))+"  "+
           "Type: "+getFieldClass().getName()+
           "";
    return ret;
  }
}
