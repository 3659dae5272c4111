/*
 * Reads and changes the power-device role of a serial port on the appliance, and reads the status
 * of SPC power devices, through ASMP sessions borrowed from the shared AsmpConnectionPool.
 * getPmdType turns the port's cpsPortTableDeviceType string into an internal port-type code, then
 * into a power-device type code (1, 4 or 5), consulting cpsCLIPort for standard ports. setPmdType
 * always reads the current type first and writes a new port type only for the 1-to-4 and 4-to-1
 * transitions. Each private helper borrows and returns its own session, so one public call may use
 * several sessions in turn. Connection ids are plain decimal strings of the device index.
 */
package com.valtarex.dsview.server.nmms.powermanagement;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.AsmpConnPoolKeyFactory;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpKey;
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
 * Holds no instance state; every method works only from its arguments and values read from the
 * device during that call.
 */
public class CpsPowerManagementSupport  extends AbstractPowerManagementSupport {
    private static final String TRACE_CONTEXT = "CpsPowerManagementSupport";
    
    /**
     * Internal port-type codes produced by getPortType from the strings "standard", "spc" and
     * "cli"; setPortType writes these same integers to cpsPortTableDeviceType, so they must match
     * the values the device accepts for that object.
     */
    private static final int PORT_TYPE_STANDARD = 1;
    private static final int PORT_TYPE_SPC = 2;
    private static final int PORT_TYPE_CLI = 3;
    
    /**
     * Maps port type to power-device type: SPC gives 1, CLI gives 5, and standard gives 5 only
     * when the port equals cpsCLIPort, otherwise 4. Example: port 3 is "standard" and cpsCLIPort
     * reads 3, so 5 is returned; port 2 "standard" gives 4.
     */
    public int getPmdType(Unit unit, int nPort) throws NmmOperationException, NmmCommunicationException {
        
        Trace.logInfo(TRACE_CONTEXT, "getPmdType called for unit=" + unit.getName() + " and port=" + nPort);
        
        // get the port type for this port
        int nPortType = getPortType(unit, nPort);
        
        int nPmdType;
        
        switch (nPortType) {
        case PORT_TYPE_STANDARD: {
            // Costs a second device read, made only for standard ports. If cpsCLIPort cannot be
            // converted it reads as 0, so no positive port number matches and the result is 4.
            int nPortCLI = getPortCLI(unit);
            
            if (nPort == nPortCLI) {
                nPmdType = 5; // the CLI port will be converted to a CLI only power device                
            } else {
                nPmdType = 4; // any other standard port is reported as disabled
            }
            break;
        }
        
        case PORT_TYPE_SPC:
            nPmdType = 1;
            break;
            
        case PORT_TYPE_CLI:
            nPmdType = 5;
            break;
            
        default: {
            Trace.logError(TRACE_CONTEXT, "An invalid power device type was reported by the unit=" + unit.getName());
            throw new NmmCommunicationException();
        }
        }

        return nPmdType;
    }
    
    /**
     * Returns true only when a write was issued. Current 1 with request 4 writes STANDARD; current
     * 4 with request 1 writes SPC; any other request for those current types, including the same
     * type, returns false with no write. A current type of 5 throws NmmCommunicationException.
     */
    public boolean setPmdType(Unit unit, int nPort, int nPmdType) throws NmmOperationException, NmmCommunicationException {
        
        Trace.logInfo(TRACE_CONTEXT, "setPmdType called for unit=" + unit.getName() + " and port=" + nPort);
        
        // The current type is read from the device each time, so the transition rules apply to the
        // port's live state, not to any cached value.
        int nCurrentPmdType = getPmdType(unit, nPort);
        boolean bTypeChanged = false;

        switch(nCurrentPmdType) {
        case 1:
            switch(nPmdType) {
            case 4:
                setPortType(unit, nPort, CpsPowerManagementSupport.PORT_TYPE_STANDARD);
                bTypeChanged = true;
                break;
            }
            break;
            
        case 4:
            switch(nPmdType) {
            case 1:
                 setPortType(unit, nPort, CpsPowerManagementSupport.PORT_TYPE_SPC);
                 bTypeChanged = true;
                 break;
            }
        break;
        
        default: 
            Trace.logError(TRACE_CONTEXT, "An invalid power device type was passed");
            throw new NmmCommunicationException();
            
        }
        
        return bTypeChanged;
    }
    
    /**
     * Rejects every type other than 1 before any device access. Delegating to setPmdType means a
     * port that is already SPC returns false, and a port currently of type 5 throws.
     */
    public boolean enablePortToAckPmd(Unit unit, int nPort, int nPmdType) throws NmmOperationException, NmmCommunicationException {
        
        Trace.logInfo(TRACE_CONTEXT, "enablePortToAckPmd called for unit=" + unit.getName() + " and port=" + nPort);
        
        // only interested in SPC power devices on this appliance
        if (nPmdType != 1) {
            Trace.logError(TRACE_CONTEXT, "Appliance only supports SPC power devices");
            throw new NmmOperationException("Appliance only support SPC power devices");
        }
          
        return setPmdType(unit, nPort, nPmdType);
    }
    
    /**
     * The nPmdType argument is not used; type 4 is always requested. This returns true only when
     * the port was SPC (type 1) and false when it was already 4.
     */
    public boolean disablePortToAckPmd(Unit unit, int nPort, int nPmdType) throws NmmOperationException, NmmCommunicationException {
        
        Trace.logInfo(TRACE_CONTEXT, "disablePortToAckPmd called for unit=" + unit.getName() + " and port=" + nPort);
                
        return setPmdType(unit, nPort, 4);
        
    }
    
    /**
     * Writes one cell, row nPort of cpsPortTableDeviceType. Example: nPort 7 with PORT_TYPE_SPC
     * sends "cpsPortTableDeviceType[7]" set to 2.
     */
    private void setPortType(Unit unit, int nPort, int nPortType) throws NmmOperationException, NmmCommunicationException {
        
        ThreadAsmpSession asmpSession = null;
        AsmpKey asmpKey = null;
        
        try {
            try {
                Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP session");
                asmpKey = AsmpConnPoolKeyFactory.createKey(unit);
                // Any failure while building the key or borrowing is wrapped in
                // NmmCommunicationException; the finally block still runs, possibly with null key
                // or session, and its errors are ignored.
                asmpSession = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(asmpKey);
            } catch (Exception ex) {
                Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP session", ex);
                throw new NmmCommunicationException(ex);
            }
            
            String szSnmpObject = "cpsPortTableDeviceType";
            String szTableIndex = "[" + nPort + "]";
            
            // A single-entry map is built because AsmpMibAccess.set takes a map of object names to
            // values.
            LinkedHashMap lhm = new LinkedHashMap();
            lhm.put(szSnmpObject + szTableIndex, new Integer(nPortType));
            
            Trace.logInfo(TRACE_CONTEXT, "Setting the port device  object...");
            AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
            ama.set(lhm);
  
        } catch (SnmpOperationException soe) {
            Trace.logError(TRACE_CONTEXT, "An SNMP error occurred", soe);
            throw new NmmCommunicationException(soe);
        } finally {
            // Returning the session in finally keeps the pool from losing a session when the SNMP
            // set fails or the conversion throws.
            try {
                AsmpConnectionPool.getInstance().returnObject(asmpKey, asmpSession);
            } catch (Exception ex) {
                ;
            }
        }
    
    }
    
    /**
     * Only connection type 4 produces an id, the decimal form of nDeviceIndex (index 12 gives
     * "12"); every other type returns null. nDeviceNumber is not used.
     */
    public String buildPowerUnitConnectionId(int nDeviceIndex, int nDeviceNumber, int nConnectionType) {
        
        Trace.logInfo(TRACE_CONTEXT, "buildPowerUnitConnectionId called for Device Index=" + nDeviceIndex);
        
        String szConnectionId = null;
        
        switch (nConnectionType) {
        case 4:
            szConnectionId = "" + nDeviceIndex;
            break;

        default:
            break;
        }
        
        return szConnectionId;
    }
    
    /**
     * Inverse of buildPowerUnitConnectionId: "12" gives 12. Non-numeric text and null both raise
     * NumberFormatException in Integer.valueOf, so they yield 0.
     */
    public int getPowerDeviceIndexFromConnectionId(String szConnectionId) {
        
        Trace.logInfo(TRACE_CONTEXT, "getPowerDeviceIndexFromConnectionId called for Connection Id=" + szConnectionId);
        
        int nIdx;
        
        try {
            nIdx = Integer.valueOf(szConnectionId);
        } catch (NumberFormatException nfe) {
            nIdx = 0;
        }
        
        return nIdx;
    }
    
    /**
     * Fetches the whole index and status columns of the SPC device table in one get, then finds
     * the row whose index value equals nPort. nDevice appears only in log text. Result codes:
     * online 3, offline 2, pending 1, loginerr 4, any other or missing status 0.
     */
    public int getPowerDeviceStatus(Unit unit, int nPort, int nDevice) throws NmmOperationException, NmmCommunicationException {
        
        Trace.logInfo(TRACE_CONTEXT, "getPowerDeviceStatus called for unit=" + unit.getName() + " :port=" + nPort + " :device number=" + nDevice);
        
        ThreadAsmpSession asmpSession = null;
        
        AsmpKey asmpKey = null;
        
        try {
            try {
                Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP session");
                asmpKey = AsmpConnPoolKeyFactory.createKey(unit);
                asmpSession = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(asmpKey);
            } catch (Exception ex) {
                Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP session", ex);
                throw new NmmCommunicationException(ex);
            }
                     
            HashSet setPowerDeviceSnmpObjects = new HashSet();
            
            setPowerDeviceSnmpObjects.add("cpsSpcDeviceTableIndex[]");
            setPowerDeviceSnmpObjects.add("cpsSpcDeviceTableStatus[]");
                     
            Trace.logInfo(TRACE_CONTEXT, "Getting the port and protocol objects...");
            AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
            MibMap mibMapTable = ama.get(setPowerDeviceSnmpObjects);
                        
            // The "[]" entry holds a nested MibMap for the column; its keys are row suffixes that
            // are appended to a column name to look up that row's value in the outer map.
            MibMap mibMapIndexes = (MibMap)mibMapTable.get("cpsSpcDeviceTableIndex[]");
            
            Object oStatus = null;
            
            Iterator iter = mibMapIndexes.entrySet().iterator();
            
           
            while (iter.hasNext()) {
                Map.Entry mapEntry = (Map.Entry)iter.next();
                String szKey = (String)mapEntry.getKey();
            
                int nPortNumber = ((Integer)mibMapTable.get("cpsSpcDeviceTableIndex" + szKey)).intValue();
                
                // The first matching row wins. If no row matches, oStatus stays null, converts to
                // an empty string and ends in the 0 branch.
                if (nPortNumber == nPort) {
                    oStatus = mibMapTable.get("cpsSpcDeviceTableStatus" + szKey);
                    break;
                }    
            }

            String szStatus = TypeConversion.asString(oStatus, "");
            
            int nStatus;
            
            // Status strings are compared case-insensitively, so "ONLINE" and "online" both give
            // 3.
            if (szStatus.equalsIgnoreCase("online")) {
                nStatus = 3;
            } else if (szStatus.equalsIgnoreCase("offline")) {
                nStatus = 2;
            } else if (szStatus.equalsIgnoreCase("pending")) {
                nStatus = 1;
            } else if (szStatus.equalsIgnoreCase("loginerr")) {
                nStatus = 4;
            } else {
                Trace.logError(TRACE_CONTEXT, "Status not found for port=" + nPort + " :device=" + nDevice);
                 return 0;
            }
            
            Trace.logInfo(TRACE_CONTEXT, "Returning Power Device status=" + nStatus);
            return nStatus;
  
        } catch (SnmpOperationException soe) {
            Trace.logError(TRACE_CONTEXT, "An SNMP error occurred", soe);
            throw new NmmCommunicationException(soe);
        } finally {
            try {
                AsmpConnectionPool.getInstance().returnObject(asmpKey, asmpSession);
            } catch (Exception ex) {
                ;
            }
        }
    }

    /**
     * Neither the session nor the index is read, so this causes no device traffic.
     */
    public int getPowerDeviceNumber(ThreadAsmpSession asmpSession, int nIndex) throws SnmpOperationException {
        
        Trace.logInfo(TRACE_CONTEXT, "getPowerDeviceNumber called for index=" + nIndex);
        
        // for CPS appliance, the number is always 1
        return 1;
    }
    
    /**
     * Reads row nPort of cpsPortTableDeviceType and maps "standard", "spc" and "cli",
     * case-insensitively, to the PORT_TYPE codes. A missing or unknown value throws
     * NmmCommunicationException, so callers only ever receive 1, 2 or 3.
     */
    private int getPortType(Unit unit, int nPort) throws NmmOperationException, NmmCommunicationException {   
        
        ThreadAsmpSession asmpSession = null;
        AsmpKey asmpKey = null;
        
        try {
            try {
                Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP session");
                asmpKey = AsmpConnPoolKeyFactory.createKey(unit);
                asmpSession = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(asmpKey);
            } catch (Exception ex) {
                Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP session", ex);
                throw new NmmCommunicationException(ex);
            }
            
            String szSnmpObject = "cpsPortTableDeviceType";
            String szTableIndex = "[" + nPort + "]";
            
            Trace.logInfo(TRACE_CONTEXT, "Getting the port device  object...");
            AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
            Object oPortType = ama.get(szSnmpObject + szTableIndex);
                  
            String szPortType = TypeConversion.asString(oPortType, "");
            
            int nPortType;
            
            if (szPortType.equalsIgnoreCase("standard")) {
                nPortType = CpsPowerManagementSupport.PORT_TYPE_STANDARD;
                
            } else if (szPortType.equalsIgnoreCase("spc")) {
               nPortType = CpsPowerManagementSupport.PORT_TYPE_SPC; 
               
            } else if (szPortType.equalsIgnoreCase("cli")) {
                nPortType = CpsPowerManagementSupport.PORT_TYPE_CLI;
                
            } else {
                Trace.logError(TRACE_CONTEXT, "An invalid port type was reported by the unit=" + unit.getName());
                throw new NmmCommunicationException();
            }   
            
            // Returning from inside the try still runs the finally block, so the session goes back
            // to the pool before the value reaches the caller.
            return nPortType;
  
        } catch (SnmpOperationException soe) {
             Trace.logError(TRACE_CONTEXT, "An SNMP error occurred", soe);
             throw new NmmCommunicationException(soe);
        } finally {
            try {
                AsmpConnectionPool.getInstance().returnObject(asmpKey, asmpSession);
            } catch (Exception ex) {
                ;
            }
        }
        
    }
    /**
     * Reads the scalar cpsCLIPort, the port number compared against in getPmdType. A value that
     * cannot be converted to an int gives 0 rather than an error.
     */
    private int getPortCLI(Unit unit) throws NmmOperationException, NmmCommunicationException {
        
        ThreadAsmpSession asmpSession = null;
        AsmpKey asmpKey = null;
        
        try {
            try {
                Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP session");
                asmpKey = AsmpConnPoolKeyFactory.createKey(unit);
                asmpSession = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(asmpKey);
            } catch (Exception ex) {
                Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP session", ex);
                throw new NmmCommunicationException(ex);
            }
            
            String szSnmpObject = "cpsCLIPort";
             
            Trace.logInfo(TRACE_CONTEXT, "Getting the CLI port  object...");
            AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
            Object oPortCLI = ama.get(szSnmpObject);
                  
            int nPortCLI = TypeConversion.asInt(oPortCLI, 0);
            
            return nPortCLI;
  
        } catch (SnmpOperationException soe) {
             Trace.logError(TRACE_CONTEXT, "An SNMP error occurred", soe);
             throw new NmmCommunicationException(soe);
        } finally {
            try {
                AsmpConnectionPool.getInstance().returnObject(asmpKey, asmpSession);
            } catch (Exception ex) {
                ;
            }
        }
    }

}
