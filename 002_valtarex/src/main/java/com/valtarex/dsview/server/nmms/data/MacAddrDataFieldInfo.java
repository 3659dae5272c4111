/*
 * Describes a field that holds a MAC address: its name, the fixed type code 4, and read and write
 * flags, all set at construction and never changed. A value passes validation when
 * TypeConversion.asMacAddress turns it into a non-null result.
 */
package com.valtarex.dsview.server.nmms.data;

import com.valtarex.dsview.server.service.nmm.DataFieldInfo;
import com.valtarex.protocols.snmp.TypeConversion;

public class MacAddrDataFieldInfo implements DataFieldInfo
{
  private boolean m_bReadable;
  private boolean m_bWriteable;
  private String  m_szName;

  public MacAddrDataFieldInfo(String szName, boolean bReadable, boolean bWriteable)
  {
    m_bReadable = bReadable;
    m_bWriteable = bWriteable;
    m_szName = szName;
  }

  public boolean validate(Object obj)
  {
    obj = TypeConversion.asMacAddress(obj);
    return obj != null;
  }

  public int getType()
  {
    return 4;
  }

  public String getName()
  {
    return m_szName;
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
    // Access is printed as rw, ro, wo or na from the two flags; for example, readable but not
    // writeable gives ro.
    return "Name: "+getName()+"  "+
           "Type: "+getType()+"  "+
           "Access: "+
              (isReadable() ? (isWriteable() ? "rw" : "ro" ) : (isWriteable() ? "wo" : "na"));
  }
}
