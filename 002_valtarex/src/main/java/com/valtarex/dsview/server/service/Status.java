/*
 * Holds timestamped string key-value status entries, with lookups that fall back to a default,
 * comparison of a stored value against a string, and age measured from the timestamp.
 */
package com.valtarex.dsview.server.service;

import java.util.HashMap;
import java.util.Set;

public class Status implements Cloneable
{
  private long m_lTimestamp;
  private HashMap m_hmStatus = new HashMap();

  public Status()
  {
    this(System.currentTimeMillis());
  }

  public Status(long lTimestamp)
  {
    m_lTimestamp = lTimestamp;
  }

  Status(Status sCopy)
  {
    m_lTimestamp = sCopy.m_lTimestamp;
    m_hmStatus = new HashMap(sCopy.m_hmStatus); // shallow clone
  }

  /**
   * A missing key gives -1; otherwise the result is String.compareTo, so a stored "b" compared
   * with "a" gives 1.
   */
  public int compareEntry(String szKey, String szAnotherString)
  {
    String szValue = (String)m_hmStatus.get(szKey);
    if (szValue == null)
      return -1;

    return szValue.compareTo(szAnotherString);
  }

  public String get(String szKey, String szDefault)
  {
    String szValue = (String)m_hmStatus.get(szKey);
    if (szValue == null)
    {
      return szDefault;
    }
    return szValue;
  }

  public String get(String szKey)
  {
    return (String)m_hmStatus.get(szKey);
  }

  public void set(String szKey, String szValue)
  {
    m_hmStatus.put(szKey, szValue);
  }

  /**
   * This is a live view of the map, so removing entries through it changes this status.
   */
  public Set entries()
  {
    return m_hmStatus.entrySet();
  }

  public long getTimestamp()
  {
    return m_lTimestamp;
  }

  /**
   * Age is in milliseconds.
   */
  public long getAge()
  {
    return System.currentTimeMillis() - m_lTimestamp;
  }

  public String toString()
  {
    return m_hmStatus.toString();
  }

}
