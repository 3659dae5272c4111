/*
 * Converts SNMP trap notifications from a PDU into event maps. A static table maps known trap OIDs
 * to the variable-binding OIDs whose values become the event's arguments, in list order.
 * getEventMapFromNotification checks the unit's connection, drops traps outside the enterprise OID
 * and calls getArgsFromTraps to fill the arguments. For configuration, module, receptacle and
 * condition traps, getArgsFromTraps opens its own SNMP session to resolve a table reference into a
 * current value. The event name is the trap OID with the enterprise prefix removed.
 */
package com.valtarex.alvibexRackPduPlugin.nmms.traps;

import com.valtarex.genericPduPlugin.helpers.AsmpConnHelper;
import com.valtarex.genericPduPlugin.network.PluginSnmpConnection;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.traps.AbstractTrapSupport;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns Alvibex enterprise SNMP traps into event maps. The parameters of each event are taken from
 * the trap's variable bindings using a per-trap OID list.
 */
public class alvibex2KRackPduTrapSupport extends
		AbstractTrapSupport {

	// enterprise OID
	private static final String ENTERPRISE_OID = "1.3.6.1.4.1.476.1.42";

	// lookup map to hold mapping from Trap ID to variables we want included in
	// parameters

	protected static Map trapLookup = new HashMap();

	public static final String TRAP_MIB_BASE="1.3.6.1.4.1.476.1.42.";

	// constants for base OIDs
	public static final String SYSUPTIME="1.3.6.1.4.1.476.1.1.3";

	public static final String EVENT_DESCRIPTION="1.3.6.1.4.1.476.1.42.3.7.7";

	public static final String CONDITION_TABLE="1.3.6.1.4.1.476.1.42.3.2.3.1.2";
	public static final String CONDITIONS_PRESENT="1.3.6.1.4.1.476.1.42.3.2.2";
	public static final String CONN_DEVICE_CNT="1.3.6.1.4.1.476.1.42.2.1.6";
	public static final String NETWORK_NAME="1.3.6.1.4.1.476.1.42.3.2.6";

    // constants for table refs
    public static final String CONDITION_ID="1.3.6.1.4.1.476.1.42.3.2.3.1.1";
    public static final String CONDITION_DESCR="1.3.6.1.4.1.476.1.42.3.2.3.1.2";
    public static final String CONDITION_TIME="1.3.6.1.4.1.476.1.42.3.2.3.1.3";
    public static final String CONDITION_TABLE_REF="1.3.6.1.4.1.476.1.42.3.2.3.1.5";
    public static final String CONDITION_TABLE_ROW_REF="1.3.6.1.4.1.476.1.42.3.2.3.1.6";
    public static final String EVENT_PARM_TABLE_REF="1.3.6.1.4.1.476.1.42.3.3.10.5.0";
    public static final String EVENT_PARM_TABLE_ROW_REF="1.3.6.1.4.1.476.1.42.3.3.10.6.0";

	// names of Trap Events
	public static final String lgpEventConfigModified = "1.3.6.1.4.1.476.1.42.3.3.0.18";
	public static final String lgpEventModuleAdded = "1.3.6.1.4.1.476.1.42.3.3.0.19";
	public static final String lgpEventModuleRemoved = "1.3.6.1.4.1.476.1.42.3.3.0.20";
	public static final String lgpEventRcpPowerStateChangeOn = "1.3.6.1.4.1.476.1.42.3.3.0.21";
	public static final String lgpEventRcpPowerStateChangeOff = "1.3.6.1.4.1.476.1.42.3.3.0.22";
	public static final String lgpEventRcpLoadAdded = "1.3.6.1.4.1.476.1.42.3.3.0.23";
	public static final String lgpEventRcpLoadRemoved = "1.3.6.1.4.1.476.1.42.3.3.0.24";
	public static final String lgpEventConditionEntryAdded = "1.3.6.1.4.1.476.1.42.3.3.0.1";
	public static final String lgpEventConditionEntryRemoved = "1.3.6.1.4.1.476.1.42.3.3.0.2";

	/**
	 * Maps standard SNMP generic trap numbers, held as strings, to event names.
	 */
	static HashMap genericEvents;

	static {
		// Several trap keys share one list instance, and getArgsFromTraps only reads them. The
		// order within each list fixes the argument positions that the later lookups rely on.
		ArrayList sysUpTimeOnly = new ArrayList();
		sysUpTimeOnly.add(SYSUPTIME);

		ArrayList eventDescription = new ArrayList();
		eventDescription.add(SYSUPTIME);
		eventDescription.add(EVENT_DESCRIPTION);

		ArrayList conditionTable = new ArrayList();
		conditionTable.add(CONDITION_TABLE);

		ArrayList heartbeat = new ArrayList();
		heartbeat.add(SYSUPTIME);
		heartbeat.add(CONDITIONS_PRESENT);
		heartbeat.add(CONN_DEVICE_CNT);

		ArrayList dnsLookupFailure = new ArrayList();
		dnsLookupFailure.add(SYSUPTIME);
		dnsLookupFailure.add(NETWORK_NAME);

        // special for traps 1,2 Conditons added and removed
        ArrayList conditionAddedRemoved = new ArrayList();
        // With this order, positions 3 and 4 of the argument array hold the table reference and
        // the row reference that getArgsFromTraps resolves for condition traps.
        conditionAddedRemoved.add(CONDITION_ID);
        conditionAddedRemoved.add(CONDITION_DESCR);
        conditionAddedRemoved.add(CONDITION_TIME);
        conditionAddedRemoved.add(CONDITION_TABLE_REF);
        conditionAddedRemoved.add(CONDITION_TABLE_ROW_REF);

        // parameters to be used by label change traps
        ArrayList eventParams = new ArrayList();
		// Position 0 is the uptime, and positions 1 and 2 hold the table and row references that
		// are resolved for label change traps.
		eventParams.add(SYSUPTIME);		
		eventParams.add(EVENT_PARM_TABLE_REF);
		eventParams.add(EVENT_PARM_TABLE_ROW_REF);
		
        // parameters to be used by the system normal trap
        ArrayList sysNormal = new ArrayList();
		sysNormal.add(SYSUPTIME);		
		sysNormal.add(CONN_DEVICE_CNT);

		// map what args to include in Trap Event
		trapLookup.put(TRAP_MIB_BASE + "2.3.0.1", sysUpTimeOnly);
		trapLookup.put(TRAP_MIB_BASE + "2.3.0.5", sysUpTimeOnly);
		trapLookup.put(TRAP_MIB_BASE + "2.3.0.6", sysUpTimeOnly);
		trapLookup.put(TRAP_MIB_BASE + "2.3.0.7", heartbeat); // Heart Beat
		trapLookup.put(TRAP_MIB_BASE + "2.3.0.8", dnsLookupFailure); // dnsLookupFailure

        // trap 1: condition entry added
		trapLookup.put(lgpEventConditionEntryAdded, conditionAddedRemoved);

        // trap 2: condition entry removed
		trapLookup.put(lgpEventConditionEntryRemoved, conditionAddedRemoved);

        // mappings for parameters to be used by label change traps
		trapLookup.put(lgpEventConfigModified, eventParams); // 18
		trapLookup.put(lgpEventModuleAdded, eventParams); // 19
		trapLookup.put(lgpEventModuleRemoved, eventParams); // 20
		trapLookup.put(lgpEventRcpPowerStateChangeOn, eventParams); // 21
		trapLookup.put(lgpEventRcpPowerStateChangeOff, eventParams); // 22
		trapLookup.put(lgpEventRcpLoadAdded, eventParams); // 23
		trapLookup.put(lgpEventRcpLoadRemoved, eventParams); // 24

        // some more mappings
        trapLookup.put(TRAP_MIB_BASE + "3.7.8.1", eventDescription);
		trapLookup.put(TRAP_MIB_BASE + "3.7.8.2", sysNormal);

		// hand code a few like generic traps
		genericEvents = new HashMap();
		genericEvents.put("0", "avctColdStart");
		genericEvents.put("1", "avctWarmStart");
		genericEvents.put("4", "avctAuthenticationFailure");

	}

	public Map getEventMapFromNotification(Map notificationMap)
			throws NmmOperationException {

		Map unitMap = (Map) notificationMap.get("AvctUnit");
		// A notification from a unit whose connection check fails produces no event.
		if (!AsmpConnHelper.checkASMPConnection(new Unit(unitMap))) return null;
		
		Integer evtId = (Integer) notificationMap.get("AvctSpecificId");
		Map varBindings = (Map) notificationMap.get("AvctSnmpVarBindings");
		Long timeStamp = (Long) notificationMap.get("AvctTimeStamp");
		String enterpriseTrap = (String) notificationMap.get("AvctEnterpriseId");
		Integer genericId = (Integer) notificationMap.get("AvctGenericId");

		// Only traps under the Alvibex enterprise OID continue past this point. All others return
		// null.
		if (!enterpriseTrap.startsWith(ENTERPRISE_OID)) {
			return null; // we have a trap we don't know about or can't process
		}

		// alvibex enterprise trap: the event id is the enterprise OID plus the specific id
		String eventId = enterpriseTrap + "." + evtId;
		// Arguments are looked up by the full OID. For example, enterprise
		// "1.3.6.1.4.1.476.1.42.3.3.0" with specific id 21 gives "1.3.6.1.4.1.476.1.42.3.3.0.21",
		// which is the power-on receptacle key.
		String[] args = getArgsFromTraps(unitMap, eventId, varBindings);

		// this should give you the same as you put in the Mib Def
		eventId=eventId.replace(ENTERPRISE_OID,"");
		// Removing the enterprise prefix leaves ".3.3.0.21" in that example, so the event name
		// becomes "alvibex2k.3.3.0.21".
		String szEventName = "alvibex2k"+eventId;

		if (enterpriseTrap.startsWith(ENTERPRISE_OID)) {
		} else if (genericId.intValue() <= 5) {
			if (genericEvents.containsKey(genericId.toString()) == false)
				return null;
			szEventName = (String) genericEvents.get(genericId.toString());
		} else {
			return null; // we have a trap we don't know about
		} // end else

		Map eventMap = new HashMap();
		eventMap.put("AvctClassification", "avctEvent");
		eventMap.put("AvctEventName", szEventName);
		eventMap.put("AvctEventUnit", unitMap);
		// Arguments are included only when there is at least one; an unmapped trap with no
		// bindings yields an empty array and no AvctEventArgs entry.
		if (args.length != 0)
			eventMap.put("AvctEventArgs", args);
		eventMap.put("AvctTimeStamp", timeStamp);
		eventMap.put("AvctEnterpriseId", enterpriseTrap);
		eventMap.put("AvctGenericId", genericId);
		eventMap.put("AvctSpecificId", evtId);

		return eventMap;
	}

	public String[] getArgsFromTraps(Map unitMap, String evtId, Map varBindings)
			throws NmmOperationException {
		// Keys are full trap OIDs, built as enterprise OID plus "." plus specific id.
		ArrayList list = (ArrayList) trapLookup.get(evtId);
		if (list == null) {
			// An unmapped trap still gets one empty string per variable binding, e.g. three
			// bindings give {"", "", ""}, so the argument count matches the trap.
			String[] strs = new String[varBindings.size()];
			for (int i = 0; i < strs.length; i++) {
				strs[i] = "";
			}
			return strs;
		}
		String[] strs = new String[list.size()];
		Iterator iter = list.iterator();
		int i = 0;
		while (iter.hasNext()) {
			String key = (String) iter.next();
			// Each listed OID fills the next slot in list order; a binding missing from the trap
			// leaves "" in its slot, so later positions do not shift.
			if (varBindings.containsKey(key)) {
				strs[i++] = varBindings.get(key).toString();
			} else {
				strs[i++] = "";
			}
		}

        // if one of the label change Traps, we need to get new label
		if(evtId.equalsIgnoreCase(lgpEventConfigModified) ||
        evtId.equalsIgnoreCase(lgpEventModuleAdded) ||
        evtId.equalsIgnoreCase(lgpEventModuleRemoved) ||
        evtId.equalsIgnoreCase(lgpEventRcpPowerStateChangeOn) ||
        evtId.equalsIgnoreCase(lgpEventRcpPowerStateChangeOff) ||
        evtId.equalsIgnoreCase(lgpEventRcpLoadAdded) ||
        evtId.equalsIgnoreCase(lgpEventRcpLoadRemoved))
        {
                  // The lookup needs both the table reference in slot 1 and the row in slot 2; if
                  // either binding was absent, the arguments are returned as read.
                  if (strs[1].length() > 0 && strs[2].length() > 0)
                  {
                              // A fresh Unit is built from the AvctOid in the notification's unit
                              // map, which must hold a number in text form.
                              Long unitOID = Long.parseLong(unitMap.get("AvctOid").toString());
                              Unit unit = new Unit(unitOID.longValue());
                              PluginSnmpConnection session = null;
                              try {
                                        session = new PluginSnmpConnection(unit);
                                        // There are two reads. The reference and row form a name
                                        // such as "ref[5]" whose value is an OID, and that OID's
                                        // value then replaces the row reference in slot 2.
                                        String paramOID = ""+session.get(strs[1]+"["+strs[2]+"]");
                                        String param = ""+session.get(paramOID);
                                        strs[2] = param;
                              } catch (Exception ex) {
                                        Trace.logError("alvibexRackPduTrapSupport.getArgsFromTraps",
                                                  "Error Establishing a network session" + unit.getName(), ex);
                                        // Any failure while connecting or reading aborts the whole
                                        // event with NmmOperationException.
                                        throw new NmmOperationException(ex);
                              } finally {
                                        if (session != null) {
                                                  try {
                                                            // Once created, the session is closed on every path,
                                                            // and errors while closing are ignored.
                                                            session.closeConnection();
                                                  } catch (Exception ex) {
                                                  }
                                        }
                              }
                  }
        }
        else if(evtId.equalsIgnoreCase(lgpEventConditionEntryAdded) ||
                  evtId.equalsIgnoreCase(lgpEventConditionEntryRemoved))
        {
	                // Condition traps use the same two-step lookup with slots 3 and 4, which hold
	                // the table and row references.
	                if (strs[3].length() > 0 && strs[4].length() > 0)
	                {
	                	Long unitOID = Long.parseLong(unitMap.get("AvctOid").toString());
	                	Unit unit = new Unit(unitOID.longValue());
	                	PluginSnmpConnection session = null;
	                	try {
		                    session = new PluginSnmpConnection(unit);
		                    String paramOID = ""+session.get(strs[3]+"["+strs[4]+"]");
		                    String param = ""+session.get(paramOID);
		                    strs[4] = param;
		                } catch (Exception ex) {
		                    Trace.logError("alvibexRackPduTrapSupport.getArgsFromTraps",
		                            "Error Establishing a network session" + unit.getName(), ex);
		                    throw new NmmOperationException(ex);
	                	} finally {
		                       if (session != null) {
		                         try {
		                                    session.closeConnection();
		                         } catch (Exception ex) {
		                         }
		                    }
	                	}
	                }
	                else
                	{
	                	// When either reference is missing, slot 4 is cleared, so it never carries
	                	// an unresolved row reference.
	                	strs[4] = "" ;               	
                	}
        }		
		
		return strs;
	} // end getArgsFromTraps()

} // end class
