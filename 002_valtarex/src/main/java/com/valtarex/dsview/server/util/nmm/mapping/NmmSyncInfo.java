/*
 * Turns the sync data reported for a unit, a map from relationship ids to per-element maps, into
 * one UnitSyncInfo. Every key must pass NmmElemSequence.isValid or an NmmOperationException is
 * thrown, and only the entry whose key is exactly avctRoot is read. That entry's map gives the
 * sync type, chosen from two text indicators and two boolean flags, and for type 3 the text
 * indicators are copied onto the result. The nmm, unit and map are kept as given and never
 * replaced.
 */
package com.valtarex.dsview.server.util.nmm.mapping;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncInfo;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;

import java.util.Iterator;
import java.util.Map;

public class NmmSyncInfo implements DSViewConstantsInterface
{
   final private static String TRACE_CONTEXT = NmmSyncInfo.class.getSimpleName();   
   /**
    * Upper bound on the length of a text indicator; a longer one does not select type 3.
    */
   final private static int CHANGE_INDICATOR_MAX_LEN = 128;   

   Nmm m_nmm = null;
   Unit m_unit = null;
   Map m_mapSyncInfoData = null;

   public NmmSyncInfo(Nmm nmm, Unit unit, Map mapSyncInfoData)
   {
      m_nmm = nmm;
      m_unit = unit;
      m_mapSyncInfoData = mapSyncInfoData;
   }
   
   /**
    * Returns the map passed to the constructor, not a copy.
    */
   public Map getData() 
   {
      return m_mapSyncInfoData;
   }
   
   /**
    * Builds the UnitSyncInfo from the root element and checks that every
    * relationship id in the sync data has the correct format.
    * 
    * @return UnitSyncInfo
    */
   public UnitSyncInfo convertSyncInfoData(int nSource) throws NmmOperationException 
   {
      new NmmUnitInfo(m_nmm, m_unit);
      
      // A null result means either that no key is avctRoot or that the root map selects no type;
      // the caller receives null in both cases.
      UnitSyncInfo usi = getRootElemUnitSyncInfo(nSource);
      
      // This second pass checks every key, so an invalid key that the root search never reached
      // still throws here.
      Iterator iter = m_mapSyncInfoData.entrySet().iterator(); 
      
      while (iter.hasNext()) 
      {
         Map.Entry me = (Map.Entry) iter.next();
         String szElemIdSequence = (String) me.getKey();
         Map mapElemSyncInfo = (Map) me.getValue();
         
         NmmElemSequence nes = new NmmElemSequence(szElemIdSequence);
         
         if (nes.isValid() == false)
         {
            String szMsg = "The relationship id: " + szElemIdSequence + " does not have the correct format.";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);
         }
         
         if (nes.isRoot() == true)
         {
            continue;
         }
      }
      
      return usi;
   }

   /**
    * Walks the entries in the map's iteration order, validating each key until the first one equal
    * to avctRoot, and builds the result from that entry alone; an invalid key met before it throws
    * at once.
    */
   private UnitSyncInfo getRootElemUnitSyncInfo(int nSource) throws NmmOperationException
   {
      Iterator iter = m_mapSyncInfoData.entrySet().iterator(); 
      
      while (iter.hasNext()) 
      {
         Map.Entry me = (Map.Entry) iter.next();
         String szElemIdSequence = (String) me.getKey();
         Map mapElemSyncInfo = (Map) me.getValue();
         
         NmmElemSequence nes = new NmmElemSequence(szElemIdSequence);
         
         if (nes.isValid() == false)
         {
            String szMsg = "The relationship id: " + szElemIdSequence + " does not have the correct format.";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);
         }
         
         if (nes.isRoot() == false)
         {
            continue;
         }
         
         long lUnitOid = m_unit.getOid();
         int nType = getSyncInfoType(mapElemSyncInfo);
         
         if (nType == -1)
         {
            return null;
         }
         
         // The unit oid, the chosen type and the caller's nSource go into the new object; the
         // other two arguments are fixed values.
         UnitSyncInfo usi = new UnitSyncInfo(lUnitOid, nType, nSource, null, false);
            
         // Each indicator that is present is copied, whichever of the two selected type 3.
         if (nType == 3)
         {
            String szNameChangeIndicator = getNameChangeIndicator(mapElemSyncInfo);
            
            if (szNameChangeIndicator != null)
            {
               usi.setNameChangeIndicator(szNameChangeIndicator);
            }

            String szTopologyChangeIndicator = getTopologyChangeIndicator(mapElemSyncInfo);
            
            if (szTopologyChangeIndicator != null)
            {
               usi.setTopologyChangeIndicator(szTopologyChangeIndicator);
            }
         }
         
         return usi;
      }
      
      return null;
   }
   
   /**
    * Checks in a fixed order and returns at the first match: name indicator, topology indicator,
    * name flag, topology flag. For example, a 200-character name indicator with a 10-character
    * topology indicator still gives 3 through the second check, and with neither indicator usable
    * a true name flag gives 1 even when the topology flag is also true.
    */
   private int getSyncInfoType(Map mapSyncInfo) throws NmmOperationException
   {
      String szNameChangeIndicator = getNameChangeIndicator(mapSyncInfo);

      if (szNameChangeIndicator != null && szNameChangeIndicator.length() <= CHANGE_INDICATOR_MAX_LEN)
      {
         return 3;
      }
      
      String szTopologyChangeIndicator = getTopologyChangeIndicator(mapSyncInfo);

      if (szTopologyChangeIndicator != null && szTopologyChangeIndicator.length() <= CHANGE_INDICATOR_MAX_LEN)
      {
         return 3;
      }
      
      Boolean bNameChangeOccurredIndicator = getNameChangeOccurredIndicator(mapSyncInfo);

      // These flags are read with a non-null default of false, so only a true value
      // selects the type.
      if (bNameChangeOccurredIndicator != null && bNameChangeOccurredIndicator.booleanValue())
      {
         return 1;
      }
      
      Boolean bTopologyChangeOccurredIndicator = getTopologyChangeOccurredIndicator(mapSyncInfo);

      if (bTopologyChangeOccurredIndicator != null && bTopologyChangeOccurredIndicator.booleanValue())
      {
         return 2;
      }

      // No indicator or flag applies; the caller turns this into a null result.
      return -1;
   }
   
   /**
    * Reads AvctNameChange as text, with null as the default when no value is found.
    */
   private String getNameChangeIndicator(Map mapSyncInfo) throws NmmOperationException
   {
      String szNameChangeIndicator = MapHelper.getMapValueAsString(mapSyncInfo, "AvctNameChange", null);
      return szNameChangeIndicator;
   }

   private String getTopologyChangeIndicator(Map mapSyncInfo) throws NmmOperationException
   {
      String szTopologyChangeIndicator = MapHelper.getMapValueAsString(mapSyncInfo, "avctTopologyChange", null);
      return szTopologyChangeIndicator;
   }
   
   private Boolean getNameChangeOccurredIndicator(Map mapSyncInfo) throws NmmOperationException
   {
      Boolean bNameChangeOccurredIndicator = MapHelper.getMapValueAsBoolean(mapSyncInfo, "avctNameChangeOccurred", new Boolean(false));
      return bNameChangeOccurredIndicator;
   }

   private Boolean getTopologyChangeOccurredIndicator(Map mapSyncInfo) throws NmmOperationException
   {
      Boolean bNameChangeOccurredIndicator = MapHelper.getMapValueAsBoolean(mapSyncInfo, "avctTopologyChangeOccurred", new Boolean(false));
      return bNameChangeOccurredIndicator;
   }
}
