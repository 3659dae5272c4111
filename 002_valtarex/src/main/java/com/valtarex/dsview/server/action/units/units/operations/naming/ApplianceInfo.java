/*
 * Mutable bean for one row of the location form: it holds the unit's oid, its name and the
 * editable location name, bound by index as applianceInfo[n].
 */
package com.valtarex.dsview.server.action.units.units.operations.naming;

public class ApplianceInfo
{
    private long m_lOid;
    private String m_szName;
    private String m_szLocationName;

    public long getOid()
    {
        return m_lOid;
    }
    
    public void setOid(long lOid)
    {
        m_lOid = lOid;
    }
    
    public String getName()
    {
        return m_szName;
    }
    
    public void setName(String szName)
    {
        m_szName = szName;
    }
    
    public void setLocationName(String szLocationName)
    {
        m_szLocationName = szLocationName;
    }
    
    public String getLocationName()
    {
        return m_szLocationName;
    }    
}
