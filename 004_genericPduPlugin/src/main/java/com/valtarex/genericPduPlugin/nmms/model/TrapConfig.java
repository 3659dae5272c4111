package com.valtarex.genericPduPlugin.nmms.model;

import com.valtarex.genericPduPlugin.utils.ResourceHandler;

import java.io.Serializable;
import java.text.Collator;

/**
 * <p>
 * The TrapConfig class represents a configuration of single trap.
 * </p>
 */
public class TrapConfig implements Serializable, Comparable
{

/// Class Constants

    public static final int NO_CHANGE = 0;
    /**
     * Values for the pending change stored in m_nChange; toString prints the matching name, and
     * any other value prints nothing after the colon.
     */
    public static final int ENABLE = 1;
    public static final int DISABLE = 2;
   
    /**
     * Not final, so it can be reassigned at runtime; getId reads its current value each time.
     */
    public static int ENTERPRISE_SPECIFIC_TRAP_ID = 6;

/// Instance Variables
 
   private int m_nChange = NO_CHANGE;
   
/// Instance Methods   
    public int getChange() { return m_nChange; }
    public void setChange(int nChange) { m_nChange = nChange; }
    
    public String getEnterpriseId() { return m_szEnterpriseID; }
    public void setEnterpriseId(String szEnterpriseId ) { m_szEnterpriseID = szEnterpriseId; }
    public int getTrapId() { return m_nTrapId; }
    public void setTrapId(int nTrapId) { m_nTrapId = nTrapId; }
    public int getConfigId() { return m_nConfigId; }
    public void setConfigId(int nConfigId) { m_nConfigId = nConfigId; }
    /**
    * Get the name of this trap from the resource bundle.
    * 
    * @return The name.
    */
   public String getName()
   {
      ResourceHandler rh = ResourceHandler.getInstance();
      String szKey;
      // A null or empty enterprise id selects the generic (v1) key, so such traps share one name
      // per trap id.
      if (m_szEnterpriseID == null || m_szEnterpriseID.length() == 0)
      {
         szKey = "trap.v1.generic." + getTrapId() + ".name";
      }
      else
      {
         szKey = "trap." + getEnterpriseId() + "." + getTrapId() + ".name";
      }
      // Returns null if the host has no text for the built key, e.g. "trap.v1.generic.3.name".
      return rh.getResource(szKey);
   }

    public String getId() 
    { 
    	String szId = null;
    	// A trap with no enterprise id gets "<trapId>.0", e.g. "3.0"; otherwise "<enterprise
    	// code>.<trapId>", e.g. "6.17" with the default of 6.
    	if (m_szEnterpriseID == null || m_szEnterpriseID.length() == 0)
    	{
    		szId = String.valueOf(getTrapId()) + ".0"; 
    	}
    	else
    	{
        	szId = String.valueOf(ENTERPRISE_SPECIFIC_TRAP_ID) + "." + getTrapId();
    	}
    	return szId;
    }
    
   /**
    * Orders traps by enterprise id, then trap id, then config id.
    * 
    * @return A negative, zero or positive value as this trap orders before, with or after the given one.
    * 
    * @param obj The trap to compare.
    */
   public int compareTo(final Object obj)
   {
	  // A null enterprise id orders as an empty one.
	  final TrapConfig other = (TrapConfig) obj;
	  final String szThis = m_szEnterpriseID == null ? "" : m_szEnterpriseID;
	  final String szOther = other.m_szEnterpriseID == null ? "" : other.m_szEnterpriseID;
	  int nResult = szThis.compareTo(szOther);
	  if (nResult == 0)
	  {
		 nResult = m_nTrapId < other.m_nTrapId ? -1 : (m_nTrapId == other.m_nTrapId ? 0 : 1);
	  }
	  if (nResult == 0)
	  {
		 nResult = m_nConfigId < other.m_nConfigId ? -1 : (m_nConfigId == other.m_nConfigId ? 0 : 1);
	  }
	  return nResult;
   }
   
   public String toString() 
   { 
 	  StringBuffer sb = new StringBuffer(); 
 	  sb.append(getName()); 
 	  sb.append(":"); 
 	  switch (getChange()) 
 	  { 
 	  case TrapConfig.NO_CHANGE : sb.append("NO_CHANGE"); break; 
 	  case TrapConfig.ENABLE: sb.append("ENABLE"); break; 
 	  case TrapConfig.DISABLE: sb.append("DISABLE"); break; 
 	  } 
 	  return sb.toString(); 
   } 
   
   private int m_nTrapId;
   private int m_nConfigId;
   
   static final long serialVersionUID = 5281360517470431114L;
   
   private String m_szEnterpriseID = null;
   protected static Collator collator;
   
}
