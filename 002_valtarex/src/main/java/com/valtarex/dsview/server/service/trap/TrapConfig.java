/*
 * Holds the settings for one trap type: an enterprise ID, a trap ID, a config ID, a pending change
 * action, and an optional name and key supplied by a plugin. getName gives a display name, taken
 * from the plugin resource if one is set or else looked up in the i18n resource bundle with a key
 * built from the enterprise and trap IDs. getId builds an identifier from the plugin key or from
 * the trap IDs. Instances sort by display name, using a shared collator.
 */
package com.valtarex.dsview.server.service.trap;

import com.valtarex.dsview.server.util.DSViewI18n;

import java.io.Serializable;
import java.text.Collator;
import java.util.ResourceBundle;

public class TrapConfig implements Serializable, Comparable
{

   public final static int NO_CHANGE = 0;

   public final static int ENABLE = 1;

   public final static int DISABLE = 2;

   /**
    * Expected to hold NO_CHANGE, ENABLE or DISABLE; for any other value toString adds nothing
    * after the colon.
    */
   private int m_nChange = NO_CHANGE;

   static final long serialVersionUID = 5281360517470431114L;

   private String m_szEnterpriseID = null;

   private int m_nTrapId;

   private int m_nConfigId;

   protected static Collator collator;

   private String m_szPluginResource = null;
   
   private boolean m_bPluginDefined=false;

   private String m_szUniqueKey = null;

   public int getChange()
   {
      return m_nChange;
   }

   public void setChange(int nChange)
   {
      m_nChange = nChange;
   }

   public String getEnterpriseId()
   {
      return m_szEnterpriseID;
   }

   public void setEnterpriseId(String szEnterpriseId)
   {
      m_szEnterpriseID = szEnterpriseId;
   }

   public int getTrapId()
   {
      return m_nTrapId;
   }

   public void setTrapId(int nTrapId)
   {
      m_nTrapId = nTrapId;
   }

   public int getConfigId()
   {
      return m_nConfigId;
   }

   public void setConfigId(int nConfigId)
   {
      m_nConfigId = nConfigId;
   }

   public String getName()
   {
      if (m_szPluginResource != null && m_szPluginResource.length() > 0)
      {
         return m_szPluginResource;
      }
      ResourceBundle rb = DSViewI18n.getResourceBundle();
      String szKey = null;
      // Without an enterprise ID the trap is treated as a generic v1 trap, so trap ID 3 looks up
      // "trap.v1.generic.3.name"; ResourceBundle.getString throws MissingResourceException if the
      // key is absent.
      if (m_szEnterpriseID == null || m_szEnterpriseID.length() == 0)
      {
         szKey = "trap.v1.generic." + getTrapId() + ".name";
      }
      else
      {
         szKey = "trap." + getEnterpriseId() + "." + getTrapId() + ".name";
      }

      return rb.getString(szKey);
   }

   public String getId()
   {
      String szId = null;

      // The plugin key is used only when the plugin flag is set and the key is non-null. Otherwise
      // trap ID 4 gives "4.0" without an enterprise ID and "6.4" with one.
      if (m_bPluginDefined == true && m_szUniqueKey!=null)
      {
         szId = m_szUniqueKey;
      }
      // if the Enterprise ID is null or empty
      else if (m_szEnterpriseID == null || m_szEnterpriseID.length() == 0)
      {
         // id is trap id then .0 for specific id
         szId = getTrapId() + ".0";
      }
      else
      {
         // id is "6" (enterprise specific) then specific id is the trap id
         szId =
            SnmpTrapService.ENTERPRISE_SPECIFIC_TRAP_ID + "." + getTrapId();
      }

      return szId;
   }

   @Override
   public int compareTo(Object o)
   {
      // The collator is fetched on the first comparison and then shared by all instances through
      // the static field.
      if (collator == null)
      {
         collator = DSViewI18n.getCollator();
      }
      if (o instanceof TrapConfig)
      {
         // compare trap names
         return collator.compare(this.getName(), ((TrapConfig) o).getName());
      }
      else
      {
         // Objects of other classes are ordered by class name rather than by trap name.
         return collator.compare(this.getClass().getName(), o.getClass()
            .getName());
      }
   }

   @Override
   public String toString()
   {
      StringBuffer sb = new StringBuffer();
      sb.append(getName());
      sb.append(":");
      switch (getChange())
      {
         case NO_CHANGE:
            sb.append("NO_CHANGE");
            break;
         case ENABLE:
            sb.append("ENABLE");
            break;
         case DISABLE:
            sb.append("DISABLE");
            break;
      }
      return sb.toString();
   }


   public void setPluginResource(String res){
      m_szPluginResource = res;
   }
   
   public void setPluginDefined(boolean state)
   {
      m_bPluginDefined=state;
   }
   
   public void setUniqueKey(String value)
   {
      m_szUniqueKey = value;
   }
   
   public String getUniqueKey()
   {
      return m_szUniqueKey;
   }

}
