/*
 * Runs device discovery through the management module's configuration interface: each discover
 * method turns the caller's input into a request map, passes it to discovery or discoveryByRange,
 * and converts the returned maps into DiscoveredUnit objects with DiscoveredUnitHelper.
 * createFeature gives an instance only when the module supports the discovery method, and each
 * instance keeps that module in m_nmm. The map-based methods rewrite a few keys before sending,
 * translating the unit type and filtering form properties, and report failures as
 * NmmOperationException.
 */
package com.valtarex.dsview.server.nmms.discover;

import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.DiscoverFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.nmm.NmmExceptionHelper;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.mapping.DiscoveredUnitHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class AddOnDiscoverSupport implements DiscoverFeatureInterface
{

   private static final String TRACE_CONTEXT = "AddOnDiscoverSupport";
   /**
    * The module whose configuration interface the map-based calls use and whose context every
    * conversion and log message uses.
    */
   protected Nmm m_nmm;

   private AddOnDiscoverSupport()
   {
   }

   private AddOnDiscoverSupport(Nmm nmm)
   {
      m_nmm = nmm;
   }

   public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
   {
      Trace.logInfo(TRACE_CONTEXT, "init()");
   }

   /**
    * Returns null rather than an instance when the discovery method is not supported, so callers
    * must check the result.
    */
   public static DiscoverFeatureInterface createFeature(Nmm nmm)
   {
      if (!NmmInterfaceHelper.isMethodSupported(nmm, ConfigManagementInterface.class, "discovery"))
      {
         String szMsg = "The discover capability is not supported";
         DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, szMsg);
         return null;
      }
      return new AddOnDiscoverSupport(nmm);
   }

   /**
    * Sends a configured-discovery request for one device and returns the unit built from the first
    * map in the reply, or null if the reply is empty or its first map is null.
    */
   public DiscoveredUnit discover(Map map, Map info) throws NmmOperationException
   {
      Trace.logInfo(TRACE_CONTEXT, "start discover() for device " + map.toString());
      Map discoveryMap = new HashMap();
      // Set before the copy loop, so a caller's own AvctClassification entry replaces it.
      discoveryMap.put("AvctClassification", "avctConfiguredDiscovery");
      String szUnitTypeExternalValue = null;
      Iterator iter = map.entrySet().iterator();
      while (iter.hasNext())
      {
         Map.Entry me = (Map.Entry) iter.next();
         String szKey = (String) me.getKey();
         if (szKey.equals("AvctReadCommunity"))
         {
            discoveryMap.put("AvctReadCommunity", me.getValue());
         }
         else if (szKey.equals("AvctWriteCommunity"))
         {
            discoveryMap.put("AvctWriteCommunity", me.getValue());
         }
         else if (szKey.equals("AvctDiscoverHttpPort"))
         {
            discoveryMap.put("AvctDiscoverHttpPort", me.getValue());
         }
         else if (szKey.equals("AvctDiscoverHttpsPort"))
         {
            discoveryMap.put("AvctDiscoverHttpsPort", me.getValue());
         }
         else if (szKey.equals("AvctFormProperties"))
         {
            // The AvctFormProperties entry itself is not copied; only its filtered contents reach
            // the request, under AvctProperties.
            setDiscoveryFormProperties(map, discoveryMap);
         }
         else if (szKey.equals("AvctType"))
         {
            // An AvctType that cannot be translated is left out of the request, and then no type
            // check is made on the reply.
            szUnitTypeExternalValue = getUnitType(map);
            if (szUnitTypeExternalValue != null) discoveryMap.put("AvctType", szUnitTypeExternalValue);
         }
         else
         {
            // The community and port keys above are copied the same way as here; only form
            // properties and the type are rewritten.
            discoveryMap.put(szKey, me.getValue());
         }
      }
      try
      {
         ConfigManagementInterface addOnConfigMgmt = NmmInterfaceHelper.getConfigManagementInterface(m_nmm);
         if (addOnConfigMgmt == null)
         {
            // the NMM is not available
            String szMsg = "The Config Management for nmm " + m_nmm.getIds("uniqueId")
                  + " is not available.";
            DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
            Trace.logInfo(TRACE_CONTEXT, "Exiting discover() for device " + map.toString() + " nmm not available.");
            // Caught by the NmmOperationException clause below, which logs it and rethrows it with
            // the same message.
            throw new NmmOperationException("AddOnDiscoverSupport " + szMsg);
         }
         Trace.logInfo(TRACE_CONTEXT, "discovery calling nmm:discovery()  for device " + map.toString());
         List list = addOnConfigMgmt.discovery(discoveryMap, info);
         Trace.logInfo(TRACE_CONTEXT, "discovery() completed nmm:discovery()  for device " + map.toString());
         if (list == null || list.size() == 0)
         {
            Trace.logInfo(TRACE_CONTEXT, "exiting discover() for device " + map.toString() + " no data returned.");
            return null;
         }
         // Only the first returned map is used; any further entries are ignored.
         Map discoveredMap = (Map) list.get(0);
         if (discoveredMap == null)
         {
            String szMsg = "The map that contains discovery information is not available";
            DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
            Trace.logInfo(TRACE_CONTEXT, "exiting discover() for device " + map.toString()
                  + " . The discovery information is not available.");
            return null;

         }
         //if a module is discovered to be a different type then cancel out of this operation
         if (szUnitTypeExternalValue != null)
         {
            // A reply without AvctType yields null here, which also counts as a mismatch.
            String szType = MapHelper.getMapValueAsString(discoveredMap, "AvctType", null);
            if (!szUnitTypeExternalValue.equals(szType))
            {
               String szMsg = "The map contains unit type " + szType + " expecting " + szUnitTypeExternalValue;
               DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
               Trace.logInfo(TRACE_CONTEXT, "exiting discover() for device " + map.toString() + "." + szMsg);
               // A type mismatch makes the whole discovery fail instead of returning a unit of
               // another type.
               throw new NmmOperationException(TRACE_CONTEXT, szMsg);
            }
         }

         Trace.logInfo(TRACE_CONTEXT, "discovery calling DiscoveredUnitHelpter::convert()  for device "
               + map.toString());
         DiscoveredUnit du = DiscoveredUnitHelper.convert(m_nmm, discoveredMap);
         Trace.logInfo(TRACE_CONTEXT, "discovery finished DiscoveredUnitHelpter::convert()  for device "
               + map.toString());
         Trace.logInfo(TRACE_CONTEXT, "discovery calling nmm:discovery()  for device " + map.toString());
         Trace.logInfo(TRACE_CONTEXT, "exiting discover() for device " + map.toString()
               + ".Received data from nmm.");
         return du;
      }
      catch (DSViewException de)
      {
         // Module errors reported as DSViewException are turned into NmmOperationException by
         // NmmExceptionHelper.
         String szMsg = "Unable to perform the discovery operation";
         DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, de);
         Trace.logInfo(TRACE_CONTEXT, "exiting discover() for device " + map.toString() + " DSView exception.");
         throw NmmExceptionHelper.nmmException(szMsg, de);

      }
      catch (NmmOperationException nmmex)
      {
         // Keeps the message of exceptions raised in the try, such as the unavailable-module and
         // type-mismatch cases, rather than replacing it with the generic text of the Throwable
         // clause; this clause must stay before that one.
         String szMsg = nmmex.getMessage();
         DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, nmmex);
         Trace.logInfo(TRACE_CONTEXT, "exiting discover() for device " + map.toString()
               + " nmm operation exception." + nmmex.getMessage());
         throw new NmmOperationException(szMsg, nmmex);
      }
      catch (Throwable t)
      {
         String szMsg = "There was an error while performing the discovery operation";
         DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, t);
         Trace.logInfo(TRACE_CONTEXT, "exiting discover() for device " + map.toString() + "." + szMsg + "."
               + t.getMessage());
         throw new NmmOperationException(szMsg, t);
      }
   }

   private String getCategory(Map map)
   {
      Object unitType = map.get("AvctType");
      String szUnitTypeExternalValue = null;
      if (unitType != null)
      {
         int nUnitType = ((unitType instanceof Integer) ? ((Integer) unitType).intValue() : -1);
         if (nUnitType == -1)
         {
            szUnitTypeExternalValue = "" + unitType;
         }
         else
         {
            try
            {
               szUnitTypeExternalValue = TypeMapping.getTypeExtValue(TypeMapping.UNIT_TYPE, nUnitType);
            }
            catch (SQLException sqle)
            {
               DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, " can find unit type " + unitType
                     + "'s external value ");
            }
         }
      }
      return szUnitTypeExternalValue;
   }

   /**
    * Translates the caller's AvctType for the request: an Integer is looked up through TypeMapping
    * as a unit type, and any other object is sent as its string form. An Integer of -1 also takes
    * the string path and gives "-1". A lookup SQLException is only logged, leaving null.
    */
   private String getUnitType(Map map)
   {
      Object unitType = map.get("AvctType");
      String szUnitTypeExternalValue = null;
      if (unitType != null)
      {
         int nUnitType = ((unitType instanceof Integer) ? ((Integer) unitType).intValue() : -1);
         if (nUnitType == -1)
         {
            szUnitTypeExternalValue = "" + unitType;
         }
         else
         {
            try
            {
               szUnitTypeExternalValue = TypeMapping.getTypeExtValue(TypeMapping.UNIT_TYPE, nUnitType);
            }
            catch (SQLException sqle)
            {
               DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, " can find unit type " + unitType
                     + "'s external value ");
            }
         }
      }
      return szUnitTypeExternalValue;
   }

   /**
    * Copies the caller's AvctFormProperties into a new map stored under AvctProperties, keeping
    * only non-null values whose classes sit in a java. package, such as String or Integer; values
    * of other classes are dropped. If nothing survives, AvctProperties is not added.
    */
   private void setDiscoveryFormProperties(Map map, Map discoveryMap)
   {

      if (map.get("AvctFormProperties") != null)
      {
         Map propertiesMap = new HashMap();
         Iterator iter = ((Map) map.get("AvctFormProperties")).entrySet().iterator();
         while (iter.hasNext())
         {
            Map.Entry mapEntry = (Map.Entry) iter.next();
            //only put data of java types into the discovery map
            if (mapEntry.getValue() != null && mapEntry.getValue().getClass().getPackage().getName().startsWith("java."))
               propertiesMap.put(mapEntry.getKey(), mapEntry.getValue());
         }
         if (propertiesMap.size() > 0) discoveryMap.put("AvctProperties", propertiesMap);
      }

   }

   /**
    * Rediscovers an existing unit from the map NmmUnitInfo returns for it, with an empty info map.
    * The interface comes from the unit's own module, while conversion uses m_nmm. A missing
    * interface or an empty reply gives null rather than an exception, and only DSViewException is
    * converted here; other exceptions propagate unchanged.
    */
   public DiscoveredUnit discover(Unit unit) throws NmmOperationException
   {

      NmmUnitInfo unitInfo = new NmmUnitInfo(m_nmm, unit);
      try
      {
         ConfigManagementInterface addOnConfigMgmt = NmmInterfaceHelper.getConfigManagementInterface(unit.getNmm());
         List list = null;
         if (addOnConfigMgmt != null)
         {
            list = addOnConfigMgmt.discovery(unitInfo.getData(), new HashMap());
         }
         if (list == null || list.size() == 0) { return null; }
         DiscoveredUnit du = DiscoveredUnitHelper.convert(m_nmm, (Map) list.get(0));
         return du;
      }
      catch (DSViewException de)
      {
         String szMsg = "Unable to discover unit OID=" + unit.getOid();
         DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, de);
         throw NmmExceptionHelper.nmmException(szMsg, de);
      }
   }

   /**
    * Sends a range-discovery request and converts each returned map, in order, into a
    * DiscoveredUnit; an empty or null reply gives null rather than an empty list. Unlike discover,
    * AvctType and the port keys are copied unchanged.
    */
   public List<DiscoveredUnit> discoverByRange(Map entityMap, Map info) throws NmmOperationException
   {
      Map discoveryMap = new HashMap();
      discoveryMap.put("AvctClassification", "avctRangeDiscovery");
      Iterator iter = entityMap.entrySet().iterator();
      while (iter.hasNext())
      {
         Map.Entry me = (Map.Entry) iter.next();
         String szKey = (String) me.getKey();
         if (szKey.equals("AvctReadCommunity"))
         {
            discoveryMap.put("AvctReadCommunity", me.getValue());
         }
         else if (szKey.equals("AvctFormProperties"))
         {
            setDiscoveryFormProperties(entityMap, discoveryMap);
         }
         else
         {
            discoveryMap.put(szKey, me.getValue());
         }
      }
      try
      {
         ConfigManagementInterface addOnConfigMgmt = NmmInterfaceHelper.getConfigManagementInterface(m_nmm);
         if (addOnConfigMgmt == null)
         {
            // the NMM is not available
            String szMsg = "The Config Management for nmm " + m_nmm.getIds("uniqueId")
                  + " is not available.";
            DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
            // With no NmmOperationException clause here, this is caught by the Throwable clause
            // and rethrown under the generic message, with this exception as its cause.
            throw new NmmOperationException("AddOnDiscoverSupport " + szMsg);
         }
         List list = addOnConfigMgmt.discoveryByRange(discoveryMap, info);
         if (list == null || list.size() == 0)
         {
            return null;
         }
         
         ArrayList<DiscoveredUnit> duList = new ArrayList<DiscoveredUnit>();
         Iterator iter1 = list.iterator();
         while (iter1.hasNext())
         {
            Map discoveredMap = (Map) iter1.next();
            DiscoveredUnit du = DiscoveredUnitHelper.convert(m_nmm, discoveredMap);
            duList.add(du);
         }
         return duList;
      }
      catch (DSViewException de)
      {
         String szMsg = "Unable to perform the discoveryByRange operation";
         DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, de);
         throw NmmExceptionHelper.nmmException(szMsg, de);
      }
      catch (Throwable t)
      {
         String szMsg = "There was an error while performing the discoveryByRange operation";
         DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, t);
         throw new NmmOperationException(szMsg, t);
      }
   }
}
