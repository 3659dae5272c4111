package com.valtarex.genericPduPlugin.nmms.powermanagement;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;
import com.valtarex.protocols.snmp.TypeConversion;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is a module strictly for DSR specific Power Management operations through the
 * ASMP Power management ports.
 */
public class DsrPowerManagementSupport extends AbstractPowerManagementSupport implements PowerManagementConstants{
	/**
	 * Shadows the base class tag so this subclass's traces carry its own name.
	 */
	private static final String TRACE_CONTEXT = "DsrPowerManagementSupport";
	/* SPC port type in MIB */
	public static final int SERIAL_PORT_TYPE_SPC = 3;
	/* Protocol values written to dsrSerialTableProtocol for each power
	device type. */
	private static final int VALTAREX_SPC_PROTOCOL = 2;
	/**
	 * Each protocol value must stay paired with the PMD type in setPowerDeviceProtocol and with
	 * the protocol name matched in getPmdType.
	 */
	private static final int SERVERTECH_PROTOCOL = 3;
	private static final int BAYTECH_PROTOCOL = 4;
	private static final int CYCLADES_PROTOCOL = 5;

	/**
	 * Retrieves the power device type for the specified port. This is done per-
	 * port as each may get different PDUs hooked up to them.
	 * @param nPort Serial Port number.
	 * @return Represents the PMD type per the ASMP MIB. SPC is returned when
	 * the MIB level does not support PMD types other than SPC.
	 */
	public int getPmdType(Unit unit, int nPort)
	throws NmmOperationException, NmmCommunicationException{
		Trace.logInfo(TRACE_CONTEXT, "getPmdType called for unit=" + unit.getName() +
		" and port=" + nPort);
		// getPmdType opens two ASMP connections in turn: one for the MIB check and one for the
		// protocol read.
		int nType;
		/* 
			Determine whether this MIB level supports PMD types other than SPC. If not,
			then return SPC for the port type.
		*/
		if (isSupportedMibVersion(unit) == false){
			// Older MIB levels only know SPC, so no port query is made.
			return(PMD_TYPE_SPC);
		}
		/* 
			MIB level supports non-SPC PMDs. Get the protocol for the specified port.
		*/
		NmmAsmpConnection conn = new NmmAsmpConnection();
		try{
			try{
				Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP session");
				conn.openConnection(unit);
			} // end try to open a connection
			catch(Exception ex){
				Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP session", ex);
				// Connect failures are wrapped here, before the outer try's SNMP catch, so both
				// paths surface as communication errors.
				throw new NmmCommunicationException(ex);
			} // end exception trying to connect
			String szSnmpObject = "dsrSerialTableProtocol";
			// The row is indexed by port type then port, e.g. port 5 gives
			// "dsrSerialTableProtocol[3][5]".
			String szTableIndex = "[" + SERIAL_PORT_TYPE_SPC +
			"][" + nPort + "]";
			Trace.logInfo(TRACE_CONTEXT, "Getting the protocol object...");
			AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
			Object oProtocol =
			ama.get(szSnmpObject + szTableIndex);
			// A null or missing value becomes the empty string, which falls through to the
			// unrecognised-protocol error below.
			String szProtocol = TypeConversion.asString(oProtocol, "");
			if(szProtocol.equalsIgnoreCase("valtarexSpc")){
				nType = PMD_TYPE_SPC;
			}
			else if(szProtocol.equalsIgnoreCase("serverTechnologyMrScp")){
				nType = PMD_TYPE_SERVERTECH;
			}
			else if(szProtocol.equalsIgnoreCase("bayTechRpc")){
				nType = PMD_TYPE_BAYTECH;
			}
			else{
				if(szProtocol.equalsIgnoreCase("cyclades")){
					nType = PMD_TYPE_CYCLADES;
				}
				else{
					Trace.logError(TRACE_CONTEXT, "The unit returned " +
					"an unrecognized protocol=" + szProtocol);
					// An unknown protocol is an operation error, not a communication error, so
					// callers can tell them apart.
					throw new NmmOperationException();
				}
			}
			Trace.logInfo(TRACE_CONTEXT, "Returning PMD type=" + nType);
			return(nType);
		} // end try
		catch(SnmpOperationException soe){
			Trace.logError(TRACE_CONTEXT, "An SNMP error occurred", soe);
			throw new NmmCommunicationException(soe);
		} // end exception
		finally{
			// Close errors are discarded so they cannot replace the result or the exception
			// already thrown.
			try{ conn.closeConnection(); } catch(Exception ex){}
		}
	} // end getPmdType

	/**
	 * Flag the specified port as being allowed to ack on behalf of tunneled
	 * power devices.
	 * @param unit The unit owning the port.
	 * @param nPort Serial port number.
	 * @param nPmdType Type to add to port. This may be SPC or tunneled.
	 * @return True if the port type was changed. False if the port already
	 * had the type, or if the MIB level only supports SPC and SPC was asked for.
	 * @throws NmmOperationException
	 * @throws NmmCommunicationException
	 */
	public boolean enablePortToAckPmd(Unit unit, int nPort, int nPmdType)
	throws NmmOperationException, NmmCommunicationException{
		Trace.logInfo(TRACE_CONTEXT, "enablePortToAckPmd called for unit=" +
		unit.getName() + " :port=" + nPort + " : PMD type=" + nPmdType);
		// If the MIB level can't handle PMD types of non-SPC, then
		// an SPC request needs no change. Any other type fails.
		if (isSupportedMibVersion(unit) == false){
			// On old MIB levels every port is already SPC, so an SPC request is a no-op.
			if(nPmdType == PMD_TYPE_SPC){
				return(false);
			}
			else{
				Trace.logError(TRACE_CONTEXT, "Appliance only supports SPC power devices");
				throw new NmmOperationException("Appliance only support SPC power devices");
			}
		} // end if MIB level isn't good for PMD types
		// setPmdType reads the current type first and only writes when it differs.
		return setPmdType(unit, nPort, nPmdType);
	} // end enablePortToAckPmd

	/**
	 * Flag the specified port as not being allowed to ack for tunneled power
	 * devices by setting it back to SPC.
	 * @param unit The unit owning the port.
	 * @param nPort Serial port number.
	 * @return True if the port was flagged. A value of false is returned if the
	 * MIB level doesn't support PMD types or if the port is already flagged for
	 * SPC (e.g. no change was made by calling this method).
	 * @throws NmmOperationException
	 * @throws NmmCommunicationException
	 */
	public boolean disablePortToAckPmd(Unit unit, int nPort, int nPmdType)
	throws NmmOperationException, NmmCommunicationException{
		// nPmdType is ignored; disabling always means resetting to SPC.
		Trace.logInfo(TRACE_CONTEXT, "disablePortToAckPmd called for unit=" +
		unit.getName() + " and port=" + nPort);
		if (isSupportedMibVersion(unit) == false){
			return(false);
		}
		return(setPmdType(unit, nPort, PMD_TYPE_SPC));
	}

	/**
	 * Set the Power device type for the specified port. This is done per-
	 * port as each may get different PDUs hooked up to them.
	 * @param nPort Serial Port number.
	 * @return True if the port needed to be changed. False if port already
	 * had the type called for.
	 */
	public boolean setPmdType(Unit unit, int nPort, int nPmdType)
	throws NmmOperationException, NmmCommunicationException{
		Trace.logInfo(TRACE_CONTEXT, "setPmdType called for unit=" + unit.getName() +
		" and port=" + nPort);
		// The read-before-write keeps unchanged ports from being rewritten and drives the
		// true/false result; each call re-checks the MIB version too.
		int nCurrentPmdType = getPmdType(unit, nPort);
		if (nCurrentPmdType != nPmdType){
			// Time to change the port type then.
			setPowerDeviceProtocol(unit, nPort, nPmdType);
			return(true);
		}
		return(false);
	}

	/**
	 * Set the protocol for the port specified. Protocol types are affiliated with
	 * Power Device types.
	 */
	private void setPowerDeviceProtocol(Unit unit, int nPort, int nPmdType)
	throws NmmOperationException, NmmCommunicationException{
		Trace.logInfo(TRACE_CONTEXT, "setPowerDeviceProtocol called for unit=" +
		unit.getName() + " and port=" + nPort);
		NmmAsmpConnection conn = new NmmAsmpConnection();
		try{
			try{
				Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP session");
				conn.openConnection(unit);
			} // end try to open a connection
			catch(Exception ex){
				Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP session", ex);
				throw new NmmCommunicationException(ex);
			} // end exception trying to send op
			String szSnmpObject = "dsrSerialTableProtocol";
			String szTableIndex = "[" + SERIAL_PORT_TYPE_SPC + "][" + nPort + "]";
			LinkedHashMap lhm = new LinkedHashMap();
			int nProtocol;
			switch(nPmdType){
				case PMD_TYPE_SPC:
					nProtocol = VALTAREX_SPC_PROTOCOL;
				break;
				case PMD_TYPE_SERVERTECH:
					nProtocol = SERVERTECH_PROTOCOL;
				break;
				case PMD_TYPE_BAYTECH:
					nProtocol = BAYTECH_PROTOCOL;
				break;
				case PMD_TYPE_CYCLADES:
					nProtocol = CYCLADES_PROTOCOL;
				break;
				default:
					nProtocol = VALTAREX_SPC_PROTOCOL;
				break;
			} // end switch on nPmdType
			// A single-entry ordered map is passed to the set call.
			lhm.put(szSnmpObject + szTableIndex, new Integer(nProtocol));
			Trace.logInfo(TRACE_CONTEXT, "Setting the protocol object...");
			AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
			ama.set(lhm);
		} // end try
		catch(SnmpOperationException soe){
			Trace.logError(TRACE_CONTEXT, "An SNMP error occurred", soe);
			throw new NmmCommunicationException(soe);
		} // end catch exception
		finally{
			try{ conn.closeConnection(); } catch(Exception e){}
		}
	} // end setPowerDeviceProtocol

	/**
	 * Get the status of the power device whose ID was provided.
	 * @param unit The unit holding the PMD.
	 * @param nPort ASMP index of the port the PMD is attached to.
	 * @param nDevice Power device number of the PMD on its port.
	 * @return The status of the power device: PMD_STATUS_NOT_FOUND if the
	 * status cannot be determined, otherwise PMD_STATUS_PENDING,
	 * PMD_STATUS_OFFLINE, PMD_STATUS_ONLINE or PMD_STATUS_LOGINERR.
	 * @throws NmmOperationException
	 * @throws NmmCommunicationException Thrown if the ASMP connection
	 * cannot be opened or any fatal comm issue arises (e.g. connection
	 * times out)
	 */
	public int getPowerDeviceStatus(Unit unit, int nPort, int nDevice)
	throws NmmOperationException, NmmCommunicationException{
		Trace.logInfo(TRACE_CONTEXT, "getPowerDeviceStatus called for unit=" +
		unit.getName() + " :port=" + nPort + " :device number=" + nDevice);
		// Checked before opening the session, since it decides which columns are fetched.
		boolean bThirdPartyPmds = isSupportedMibVersion(unit);
		NmmAsmpConnection conn = new NmmAsmpConnection();
		try{
			try{
				Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP session");
				conn.openConnection(unit);
			} // end try to open a connection
			catch(Exception ex){
				Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP session", ex);
				throw new NmmCommunicationException(ex);
			} // end catch exception
			HashSet set = new HashSet();
			set.add("dsrSpcDeviceTableIndex[]");
			set.add("dsrSpcDeviceTableStatus[]");
			if (bThirdPartyPmds == true){
				// These columns only exist at the newer MIB level; older levels identify a device
				// by port alone.
				set.add("dsrSpcDeviceTablePortNumber[]");
				set.add("dsrSpcDeviceTableSpcNumber[]");
			} 
			int nPortNumber, nDeviceNumber;
			Trace.logInfo(TRACE_CONTEXT, "Getting the port and protocol objects...");
			AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
            MibMap mibMapTable = ama.get(set);	
            MibMap mibMapIndexes = (MibMap)mibMapTable.get("dsrSpcDeviceTableIndex[]");
            Object oStatus = null;
            for (Iterator iter = mibMapIndexes.entrySet().iterator(); iter.hasNext();) {
                Map.Entry mapEntry = (Map.Entry)iter.next();            
                String szKey = (String)mapEntry.getKey();
        	    // On old MIB levels the row index value itself is treated as the port number.
        	    nPortNumber = ((Integer)mibMapTable.get("dsrSpcDeviceTableIndex" + szKey)).intValue();
                if (bThirdPartyPmds == true){
                    // This MIB level holds the port and device number in separate columns
                    nPortNumber = ((Integer)mibMapTable.get("dsrSpcDeviceTablePortNumber" + szKey)).intValue();
                    nDeviceNumber = ((Integer)mibMapTable.get("dsrSpcDeviceTableSpcNumber" + szKey)).intValue();
                    // The first row matching both port and device wins.
                    if (nPortNumber == nPort && nDeviceNumber == nDevice){
                        oStatus = mibMapTable.get("dsrSpcDeviceTableStatus" + szKey);
                        break;
                    }
                }
                else{
                    // Without device-number columns only the port is compared, so nDevice is
                    // ignored and the first device on the port is used.
                    if (nPortNumber == nPort){
                        oStatus = mibMapTable.get("dsrSpcDeviceTableStatus" + szKey);
                        break;
                    }
                }
            }
				// If no row matched, oStatus is null and becomes the empty string, which ends up
				// as PMD_STATUS_NOT_FOUND.
				String szStatus = TypeConversion.asString(oStatus, "");
				int nStatus;
				if(szStatus.equalsIgnoreCase("online")){
					nStatus = PMD_STATUS_ONLINE;
				}
				else if(szStatus.equalsIgnoreCase("offline")){
					nStatus = PMD_STATUS_OFFLINE;
				}
				else if(szStatus.equalsIgnoreCase("pending")){
					nStatus = PMD_STATUS_PENDING;
				}
				else if(szStatus.equalsIgnoreCase("loginerr")){
					nStatus = PMD_STATUS_LOGINERR;
				}
				else{
					Trace.
					logError(TRACE_CONTEXT, "Status not found for port=" + nPort + 
                    " :device=" + nDevice);
					// An unknown or missing status is returned as NOT_FOUND rather than thrown.
					return(PMD_STATUS_NOT_FOUND);
				}
				Trace.logInfo(TRACE_CONTEXT, "Returning Power Device status=" +
				nStatus);
				return(nStatus);
		} // end try
		catch(SnmpOperationException soe){
			Trace.logError(TRACE_CONTEXT, "An SNMP error occurred", soe);
			throw new NmmCommunicationException(soe);
		} // end catch exception
		finally{
			try{ conn.closeConnection(); } catch(Exception ex){}
		}
	} // end getPowerDeviceStatus

	/**
	 * This impl limits the type index to SERIAL_PORT_TYPE_SPC.
	 */
	public String buildPowerUnitConnectionId(int nDeviceIndex,
	int nDeviceNumber, int nConnectionType){
		Trace.logInfo(TRACE_CONTEXT, "buildPowerUnitConnectionId called for " +
		"Device Index=" + nDeviceIndex);
		// Only connection types 11 and 4 produce an id; the port type is always
		// SERIAL_PORT_TYPE_SPC whatever PMD type is on the port, and nDeviceNumber is unused.
		if ((nConnectionType == 11)
		|| (nConnectionType == 4)){
			// Build the connection id, which includes the port type
			// and the device index.
			// connectionId = eg "3.0", where 3 is the type and 0 is the device index
			return(Integer.toString(SERIAL_PORT_TYPE_SPC) + "." +
			Integer.toString(nDeviceIndex));
		}
		else{
			// Callers comparing ids must cope with this null.
			return(null);
		}
	}

	/**
	 * This impl restricts the return to only Power Device Index for the DSR
	 * implementation.
	 * @param szConnectionId Connection Id as retrieved from the UnitConnection
	 * instance affiliated with a power unit mapping.
	 * @return Power Device Index, the only part of the ConnectionId that is
	 * useful to us here.
	 */
	public int getPowerDeviceIndexFromConnectionId(String szConnectionId){
		Trace.logInfo(TRACE_CONTEXT, "getPowerDeviceIndexFromConnectionId called " +
		"for Connection Id=" + szConnectionId);
		// Splits on a literal dot; e.g. "3.7" gives index 7. A null id throws
		// NullPointerException.
		String[] szArgs = szConnectionId.split("[.]");
		if ((szArgs != null) && (szArgs.length == 2)){
			String szPortType = szArgs[0];
			String szDeviceIdx = szArgs[1];
			// Ids whose port type is not SPC's, or which do not have exactly two parts, map to
			// index 0, the same as a non-numeric index.
			if (szPortType.equals(Integer.toString(SERIAL_PORT_TYPE_SPC))){
				int nIdx;
				try{
					nIdx = Integer.valueOf(szDeviceIdx).intValue();
				}
				catch(NumberFormatException nfe){
					nIdx = 0;
				}
				return(nIdx);
			}
            return 0;
		}
		return(0);
	}

	/**
	* Get the unique power device number affiliated with the index specified.
	* Returns 1 if the MIB level does not support PMD types.
	* @param asmpSession An open ASMP session.
	* @param nIndex The power device index under call.
	* @return The power device number of the SPC so the user can identify it.
	* @throws SnmpOperationException Thrown when an SNMP error occurs.
	*/
	public int getPowerDeviceNumber(ThreadAsmpSession asmpSession, int nIndex)	throws SnmpOperationException{
	    Trace.logInfo(TRACE_CONTEXT,"getPowerDeviceNumber called for "+"index="+nIndex);
		// Old MIB levels have no device-number column, so every device reports 1.
		if(isSupportedMibVersion(asmpSession)){
			String szSnmpObject = "dsrSpcDeviceTableSpcNumber";
			String szTableIndex = "[" + nIndex + "]";
			Trace.logInfo(TRACE_CONTEXT, "Getting the Power Device Number object...");
			AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
			Object oPowerDeviceNumber = ama.get(szSnmpObject + szTableIndex);
			// A missing or non-integer value becomes 0.
			return (TypeConversion.asInt(oPowerDeviceNumber, 0));
		}
		else{
	    	return 1;
		}
    }

} // end DsrPowerManagementSupport class
