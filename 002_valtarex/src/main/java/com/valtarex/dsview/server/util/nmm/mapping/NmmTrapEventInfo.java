/*
 * Maps an SNMP trap event and the unit that sent it into a map keyed by Avct names, filled by the
 * constructor through updateTrapEventData. The getters read values back out of that map through
 * MapHelper, falling back to -1, an empty string or an empty map when no value is found, while
 * getTrapEvent and getUnit return the stored objects.
 */
package com.valtarex.dsview.server.util.nmm.mapping;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.trap.TrapEvent;

import java.util.HashMap;
import java.util.Map;

import org.opennms.protocols.snmp.SnmpVarBind;

/**
 * The <code>NmmTrapEventInfo</code> class maps a trap event and its unit
 * into a data map.
 */
public class NmmTrapEventInfo implements DSViewConstantsInterface
{
   final private static String TRACE_CONTEXT = NmmTrapEventInfo.class.getSimpleName();   
   
   Nmm m_nmm = null;
   TrapEvent m_trapEvent = null;
   /**
    * Created at declaration so the constructor can fill it; updateTrapEventData only adds or
    * replaces keys in this same map.
    */
   Map m_mapTrapEventData = new HashMap();
   Unit m_unit = null;
   
   /**
    * m_nmm is assigned before updateTrapEventData because that call builds an NmmUnitInfo with it.
    */
   public NmmTrapEventInfo(Nmm nmm, TrapEvent trapEvent)
   {
      m_nmm = nmm;
      m_trapEvent = trapEvent;
      updateTrapEventData(trapEvent);
   }
   
   public TrapEvent getTrapEvent()
   {
      return m_trapEvent;
   }
   
   /**
    * Returns the live map, so changes made by a caller are seen by the getters below.
    */
   public Map getData() 
   {
      return m_mapTrapEventData;
   }
   
   public Unit getUnit()
   {
      return m_unit;
   }
   
   /**
    * Calling it again with another event overwrites every key and m_unit, but m_trapEvent keeps
    * the event given to the constructor.
    */
   public void updateTrapEventData(TrapEvent trapEvent)
   {
      m_mapTrapEventData.put("AvctClassification", "avctTrap");
      
      /* Sending Unit Contents */
      m_unit = trapEvent.getUnit();
      NmmUnitInfo nui = new NmmUnitInfo(m_nmm, m_unit);      
      Map mapUnitData = nui.getData();
      
      m_mapTrapEventData.put("AvctUnit", mapUnitData);
      
      // Stored as the Long from getTimestamp().getTime(), which getTimeStamp reads back with -1 as
      // the default.
      long lTimeStamp = trapEvent.getTimestamp().getTime();
      m_mapTrapEventData.put("AvctTimeStamp", new Long(lTimeStamp));
      m_mapTrapEventData.put("AvctEnterpriseId", trapEvent.getEnterprise());
      m_mapTrapEventData.put("AvctGenericId", new Integer(trapEvent.getGenericTrapId()));
      m_mapTrapEventData.put("AvctSpecificId", new Integer(trapEvent.getSpecificTrapId()));
      m_mapTrapEventData.put("AvctAgentAddress", trapEvent.getAgentHostAddress());
      m_mapTrapEventData.put("AvctAgentPort", new Integer(trapEvent.getPort()));
      m_mapTrapEventData.put("AvctCommunityString", trapEvent.getCommunity().toString());
      // The bindings are built into a fresh map on each call, so names from an earlier event do
      // not carry over.
      m_mapTrapEventData.put("AvctSnmpVarBindings", getTrapBindings(trapEvent));
   }
   
   /**
    * Keys are binding names passed through TrapEvent.removeLeadingPeriod and values are the string
    * form of each value; when two bindings have the same name, the later one wins.
    */
   private Map getTrapBindings(TrapEvent trapEvent)
   {
      Map mapTrapBindings = new HashMap();
      
      SnmpVarBind asvb[] = trapEvent.getSnmpVarBinds();
      for (int nIndex = 0; nIndex < asvb.length; nIndex++)
      {
         SnmpVarBind svr  = asvb[nIndex];
         
         String szName = TrapEvent.removeLeadingPeriod(svr.getName().toString());
         String szValue = svr.getValue().toString();

         mapTrapBindings.put(szName, szValue);
      }
      
      return mapTrapBindings;
   }
   
   public long getTimeStamp() throws NmmOperationException
   {
      Long lTimeStamp = MapHelper.getMapValueAsLong(m_mapTrapEventData, "AvctTimeStamp", new Long(-1));
      return lTimeStamp.longValue();
   }
   
   public String getEnterpriseId() throws NmmOperationException
   {
      String szEnterpriseId = MapHelper.getMapValueAsString(m_mapTrapEventData, "AvctEnterpriseId", "");
      return szEnterpriseId;
   }
   
   public int getGenericId() throws NmmOperationException
   {
      Integer nGenericId = MapHelper.getMapValueAsInteger(m_mapTrapEventData, "AvctGenericId", new Integer(-1));
      return nGenericId.intValue();
   }
   
   public int getSpecificId() throws NmmOperationException
   {
      Integer nSpecificId = MapHelper.getMapValueAsInteger(m_mapTrapEventData, "AvctSpecificId", new Integer(-1));
      return nSpecificId.intValue();
   }
   
   public String getAgentAddress() throws NmmOperationException
   {
      String szAgentAddress = MapHelper.getMapValueAsString(m_mapTrapEventData, "AvctAgentAddress", "");
      return szAgentAddress;
   }
   
   public int getAgentPort() throws NmmOperationException
   {
      Integer nAgentPort = MapHelper.getMapValueAsInteger(m_mapTrapEventData, "AvctAgentPort", new Integer(-1));
      return nAgentPort.intValue();
   }
   
   public String getCommunityString() throws NmmOperationException
   {
      String szCommunityString = MapHelper.getMapValueAsString(m_mapTrapEventData, "AvctCommunityString", "");
      return szCommunityString;
   }
   
   /**
    * Returns the nested bindings map, or a new empty map when MapHelper finds none.
    */
   public Map getTrapBindings() throws NmmOperationException
   {
      Map mapTrapBindings = MapHelper.getMapValueAsMap(m_mapTrapEventData, "AvctSnmpVarBindings", new HashMap());
      return mapTrapBindings;
   }
}
