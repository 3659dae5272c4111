/*
 * Reads and writes the power-device protocol set on a unit's serial port, and reads power-device
 * status, over ASMP sessions borrowed from AsmpConnectionPool. Each method that borrows a session
 * returns it in a finally block, even when the borrow or the SNMP call fails. setPmdType reads the
 * current type through getPmdType and writes through setPowerDeviceProtocol only when the two
 * differ, and the enable and disable methods both go through it. When isSupportedMibVersion
 * reports false, the methods fall back to SPC-only behaviour without writing. Connection ids have
 * the form "3.<index>" and are built and parsed by a matching pair of methods.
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
 * Implementing PowerManagementConstants lets the PMD_TYPE_* and PMD_STATUS_* codes be used here
 * without qualification.
 */
public class DsrPowerManagementSupport extends AbstractPowerManagementSupport implements PowerManagementConstants
{
    // Constants
    private static final String TRACE_CONTEXT = "DsrPowerManagementSupport";
    
    // Serial port type used as the first index of the dsrSerialTableProtocol table
    // and as the prefix of power unit connection ids
    private static final int SERIAL_PORT_TYPE_SPC = 3;

    // Values of the dsrSerialTableProtocol object
    private static final int VALTAREX_SPC_PROTOCOL = 2;
    /**
     * These integer codes are what setPowerDeviceProtocol writes, while getPmdType matches the
     * textual names the unit returns on a read, such as "bayTechRpc".
     */
    private static final int SERVERTECH_PROTOCOL = 3;
    private static final int BAYTECH_PROTOCOL = 4;
    private static final int CYCLADES_PROTOCOL = 5;

    /**
     * Reads dsrSerialTableProtocol at index [3][nPort] and maps the returned name to a PMD type,
     * ignoring case; for example, nPort 2 reads "dsrSerialTableProtocol[3][2]", and "cyclades"
     * yields PMD_TYPE_CYCLADES (6). An unrecognized name, including the empty string produced for
     * a value that can't be converted, raises NmmOperationException, and SNMP failures are
     * rethrown as NmmCommunicationException.
     */
    @Override
    public int getPmdType(Unit unit, int nPort)
    throws NmmOperationException,
    NmmCommunicationException
    {
        Trace.logInfo(TRACE_CONTEXT, "getPmdType called for unit=" + unit.getName() + " and port=" + nPort);

        // Units that fail the version check are reported as SPC, and no session is borrowed.
        if (!isSupportedMibVersion(unit))
            return PMD_TYPE_SPC;

        ThreadAsmpSession asmpSession = null;
        AsmpKey asmpKey = null;
        try
        {

            // Get an Asmp session.
            try
            {
                Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP session");
                asmpKey = AsmpConnPoolKeyFactory.createKey(unit);
                // The cast sits inside the catch-all block, so a failure to build the key, to
                // borrow a session or to cast it surfaces as NmmCommunicationException.
                asmpSession = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(asmpKey);
            }
            catch (Exception ex)
            {
                Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP session", ex);
                throw new NmmCommunicationException(ex);
            }

            String szSnmpObject = "dsrSerialTableProtocol";
            String szTableIndex = "[" + SERIAL_PORT_TYPE_SPC + "][" + nPort + "]";

            // Retrieve the protocol object.
            Trace.logInfo(TRACE_CONTEXT, "Getting the protocol object...");
            AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
            Object oProtocol = ama.get(szSnmpObject + szTableIndex);

            // Convert the protocol object
            String szProtocol = TypeConversion.asString(oProtocol, "");

            // Determine the pmd type
            int nType = PMD_TYPE_SPC; // default
            if (szProtocol.equalsIgnoreCase("valtarexSpc"))
                nType = PMD_TYPE_SPC;
            else if (szProtocol.equalsIgnoreCase("serverTechnologyMrScp"))
                nType = PMD_TYPE_SERVERTECH;
            else if (szProtocol.equalsIgnoreCase("bayTechRpc"))
                nType = PMD_TYPE_BAYTECH;
            else if (szProtocol.equalsIgnoreCase("cyclades"))
                nType = PMD_TYPE_CYCLADES;
            else
            {
                // Unrecognized protocol...
                Trace.logError(TRACE_CONTEXT, "The unit returned an unrecognized protocol=" + szProtocol);
                // This exception is not caught by the SnmpOperationException handler, so it
                // reaches the caller directly, and the finally block still returns the session.
                throw new NmmOperationException();
            }

            // Return the pmd type.
            Trace.logInfo(TRACE_CONTEXT, "Returning PMD type=" + nType);
            return nType;

        }
        catch (SnmpOperationException soe)
        {
            Trace.logError(TRACE_CONTEXT, "An SNMP error occurred", soe);
            throw new NmmCommunicationException(soe);
        }
        finally
        {
            // The finally block also runs when the borrow failed, so the key or session may be
            // null here; anything returnObject throws is swallowed so that it can't replace the
            // exception already propagating.
            try
            {
                AsmpConnectionPool.getInstance().returnObject(asmpKey, asmpSession);
            }
            catch (Exception ex)
            {
            }
        }
    }


    /**
     * On a unit that fails the version check, only SPC is accepted: it returns false without
     * writing, and any other type raises NmmOperationException. Otherwise the result of setPmdType
     * says whether the unit was changed.
     */
    @Override
    public boolean enablePortToAckPmd(Unit unit, int nPort, int nPmdType)
    throws NmmOperationException,
    NmmCommunicationException
    {
        Trace.logInfo(TRACE_CONTEXT, "enablePortToAckPmd called for unit=" + unit.getName() + " :port=" + nPort + " : PMD type=" + nPmdType);

        if (!isSupportedMibVersion(unit))
        {
            if (nPmdType == PMD_TYPE_SPC)
                return false;
            else
            {
                Trace.logError(TRACE_CONTEXT, "Appliance only supports SPC power devices");
                throw new NmmOperationException("Appliance only support SPC power devices");
            }
        }           

        return setPmdType(unit, nPort, nPmdType);
    }


    /**
     * Disabling resets the port to SPC rather than clearing it, so nPmdType plays no part in the
     * result.
     */
    @Override
    public boolean disablePortToAckPmd(Unit unit, int nPort, int nPmdType)
    throws NmmOperationException,
    NmmCommunicationException
    {
        Trace.logInfo(TRACE_CONTEXT, "disablePortToAckPmd called for unit=" + unit.getName() + " and port=" + nPort);

        if (!isSupportedMibVersion(unit))
            return false;

        return setPmdType(unit, nPort, PMD_TYPE_SPC);
    }


    /**
     * Uses two separate session borrows, one for the read in getPmdType and one for the write. If
     * the current protocol is unrecognized, getPmdType throws and nothing is written. For example,
     * a port currently at BAYTECH with SPC requested gets protocol code 2 written, and the method
     * returns true.
     */
    @Override
    public boolean setPmdType(Unit unit, int nPort, int nPmdType)
    throws NmmOperationException,
    NmmCommunicationException
    {
        Trace.logInfo(TRACE_CONTEXT, "setPmdType called for unit=" + unit.getName() + " and port=" + nPort);

        // First check the current unit power devices
        int nCurrentPmdType = getPmdType(unit, nPort);

        // Only change the unit setting if it differs from the desired pmd type
        if (nCurrentPmdType != nPmdType)
        {
            // Set the power device protocol on the unit
            setPowerDeviceProtocol(unit, nPort, nPmdType);
            return true;
        }

        // No need to proceed since the desired pmd type matches the current unit setting.
        return false;

    }


    /**
     * Writes the protocol code into the same [3][nPort] cell that getPmdType reads.
     */
    private void setPowerDeviceProtocol(Unit unit, int nPort, int nPmdType)
    throws NmmOperationException,
    NmmCommunicationException
    {
        Trace.logInfo(TRACE_CONTEXT, "setPowerDeviceProtocol called for unit=" + unit.getName() + " and port=" + nPort);

        ThreadAsmpSession asmpSession = null;
        AsmpKey asmpKey = null;
        try
        {

            // Get an Asmp session.
            try
            {
                Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP session");
                asmpKey = AsmpConnPoolKeyFactory.createKey(unit);
                asmpSession = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(asmpKey);
            }
            catch (Exception ex)
            {
                Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP session", ex);
                throw new NmmCommunicationException(ex);
            }

            String szSnmpObject = "dsrSerialTableProtocol";
            String szTableIndex = "[" + SERIAL_PORT_TYPE_SPC + "][" + nPort + "]";
            // The map of object name to value is passed whole to AsmpMibAccess.set; here it holds
            // a single entry.
            LinkedHashMap lhm = new LinkedHashMap();

            // Convert the Pmd Type into the protocol. Use VALTAREX_SPC by default.
            int nProtocol = VALTAREX_SPC_PROTOCOL;
            // A type with no case, such as NO_PMD_TYPE (-1), falls through and is written as
            // VALTAREX_SPC_PROTOCOL (2); PMD_TYPE_CYCLADES (6) becomes 5.
            switch (nPmdType)
            {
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
            }
            lhm.put(szSnmpObject + szTableIndex, new Integer(nProtocol));

            // Set the protocol object.
            Trace.logInfo(TRACE_CONTEXT, "Setting the protocol object...");
            AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
            ama.set(lhm);
        }
        catch (SnmpOperationException soe)
        {
            Trace.logError(TRACE_CONTEXT, "An SNMP error occurred", soe);
            throw new NmmCommunicationException(soe);
        }
        finally
        {
            try
            {
                AsmpConnectionPool.getInstance().returnObject(asmpKey, asmpSession);
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Fetches whole columns of the SPC device table in one request, scans the rows for the
     * requested port, and maps the status string of the first match. When isSupportedMibVersion is
     * true, a row must match both the port-number and the device-number columns; otherwise the
     * row's index value is taken as the port and nDevice is not consulted. No match, or an
     * unrecognized status, yields PMD_STATUS_NOT_FOUND (0) rather than an exception.
     */
    @Override
    public int getPowerDeviceStatus(Unit unit, int nPort, int nDevice)
    throws NmmOperationException,
    NmmCommunicationException
    {
        Trace.logInfo(TRACE_CONTEXT, "getPowerDeviceStatus called for unit=" + unit.getName() + " :port=" + nPort + " :device number=" + nDevice);
        
        boolean bThirdPartyPmds = isSupportedMibVersion(unit);
        ThreadAsmpSession asmpSession = null;
        AsmpKey asmpKey = null;
        try
        {

            // Get an Asmp session.
            try
            {
                Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP session");
                asmpKey = AsmpConnPoolKeyFactory.createKey(unit);
                asmpSession = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(asmpKey);
            }
            catch (Exception ex)
            {
                Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP session", ex);
                throw new NmmCommunicationException(ex);
            }

            HashSet set = new HashSet();
            // The "[]" suffix requests every row of the column, and the extra two columns are
            // fetched only when the version check passes.
            set.add("dsrSpcDeviceTableIndex[]");
            set.add("dsrSpcDeviceTableStatus[]");
            if(bThirdPartyPmds)
            {
                set.add("dsrSpcDeviceTablePortNumber[]");
                set.add("dsrSpcDeviceTableSpcNumber[]");
            }

            // Retrieve the power device table objects.
            Trace.logInfo(TRACE_CONTEXT, "Getting the port and protocol objects...");
            AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
            MibMap mibMapTable = ama.get(set);
            // The returned MibMap serves two roles: a column name with "[]" gives a nested map
            // keyed by row suffix, while a column name plus a row suffix gives that single cell.
            MibMap mibMapIndexes = (MibMap) mibMapTable.get("dsrSpcDeviceTableIndex[]");
            Iterator iter = mibMapIndexes.entrySet().iterator();
            Object oStatus = null;
            
            // search through the power device table for the entry matching the port (and device number)
            while(iter.hasNext())
            {
                Map.Entry mapEntry = (Map.Entry)iter.next();

                String szKey = (String)mapEntry.getKey();
                
                // Values are cast to Integer and unboxed directly, so every requested column is
                // expected to hold an Integer for each row.
                int nPortNumber = ((Integer)mibMapTable.get("dsrSpcDeviceTableIndex" + szKey)).intValue();
                
                if(bThirdPartyPmds)
                {
                    // This replaces the index-derived port with the explicit port-number column.
                    nPortNumber = ((Integer)mibMapTable.get("dsrSpcDeviceTablePortNumber" + szKey)).intValue();
                    int nDeviceNumber = ((Integer)mibMapTable.get("dsrSpcDeviceTableSpcNumber" + szKey)).intValue();

                    // For example, with nPort 5 and nDevice 2, only a row whose port column is 5
                    // and whose device column is 2 matches, and the break keeps the first such
                    // row.
                    if((nPortNumber == nPort) && (nDeviceNumber == nDevice))                    
                    {
                        oStatus = mibMapTable.get("dsrSpcDeviceTableStatus" + szKey);
                        break;
                    }
                }
                else
                {
                    if(nPortNumber == nPort)
                    {
                        oStatus = mibMapTable.get("dsrSpcDeviceTableStatus" + szKey);
                        break;
                    }
                }
            }

            // Convert the device table status object
            String szStatus = TypeConversion.asString(oStatus, "");

            // Determine the pmd status
            int nStatus = PMD_STATUS_NOT_FOUND; // default
            // Matching ignores case, so a status of "LoginErr" maps to PMD_STATUS_LOGINERR (4); a
            // null oStatus becomes "" and falls to the else branch.
            if (szStatus.equalsIgnoreCase("online"))
                nStatus = PMD_STATUS_ONLINE;
            else if (szStatus.equalsIgnoreCase("offline"))
                nStatus = PMD_STATUS_OFFLINE;
            else if (szStatus.equalsIgnoreCase("pending"))
                nStatus = PMD_STATUS_PENDING;
            else if (szStatus.equalsIgnoreCase("loginerr"))
                nStatus = PMD_STATUS_LOGINERR;
            else
            {
                // Unrecognized status...
                Trace.logError(TRACE_CONTEXT, "Status not found for port=" + nPort + " :device=" + nDevice);
                // This returns the default of 0, before the success log line below is reached.
                return nStatus;
            }

            // Return the unit power device status
            Trace.logInfo(TRACE_CONTEXT, "Returning Power Device status=" + nStatus);
            return nStatus;

        }
        catch (SnmpOperationException soe)
        {
            Trace.logError(TRACE_CONTEXT, "An SNMP error occurred", soe);
            throw new NmmCommunicationException(soe);
        }
        finally
        {
            try
            {
                AsmpConnectionPool.getInstance().returnObject(asmpKey, asmpSession);
            }
            catch (Exception ex)
            {
            }
        }
    }
    
    /**
     * For connection types 4 and 11, the id encodes only the serial port type and the device
     * index, so nDeviceIndex 7 yields "3.7"; getPowerDeviceIndexFromConnectionId reverses this.
     * Any other type yields null.
     */
    @Override
    public String buildPowerUnitConnectionId(int nDeviceIndex, int nDeviceNumber, int nConnectionType)
    {
        Trace.logInfo(TRACE_CONTEXT, "buildPowerUnitConnectionId called for Device Index=" + nDeviceIndex);
        
        // Only connection types 4 and 11 have a power unit connection id
        if ((nConnectionType != 4) && 
             (nConnectionType != 11))
            return null;

        return Integer.toString(SERIAL_PORT_TYPE_SPC) + "." + nDeviceIndex;
    }
    
    /**
     * Splits on a literal dot and returns 0 whenever the id doesn't parse: "3.7" gives 7, while
     * "2.7" (wrong port type), "3.x" (non-numeric) and "3.7.1" (three parts) all give 0.
     */
    @Override
    public int getPowerDeviceIndexFromConnectionId(String szConnectionId)
    {
        Trace.logInfo(TRACE_CONTEXT, "getPowerDeviceIndexFromConnectionId called for Connection Id=" + szConnectionId);
        
        String[] szArgs = szConnectionId.split("[.]");
        if (szArgs != null && szArgs.length == 2)
        {
            String szPortType = szArgs[0];
            String szDeviceIdx = szArgs[1];

            if (!szPortType.equals(Integer.toString(SERIAL_PORT_TYPE_SPC)))
                return 0;

            int nIdx;
            try
            {
                nIdx = Integer.valueOf(szDeviceIdx).intValue();
            }
            catch (NumberFormatException nfe)
            {
                nIdx = 0;
            }
            return nIdx;
        }
        return 0;
    }
    
    /**
     * Works on the caller's session, which it neither borrows nor returns. SnmpOperationException
     * propagates unwrapped, unlike in the methods above.
     */
    @Override
    public int getPowerDeviceNumber(ThreadAsmpSession asmpSession, int nIndex) 
    throws SnmpOperationException
    {
        Trace.logInfo(TRACE_CONTEXT, "getPowerDeviceNumber called for index=" + nIndex);
        
        if(isSupportedMibVersion(asmpSession))
        {
            String szSnmpObject = "dsrSpcDeviceTableSpcNumber";
            String szTableIndex = "[" + nIndex + "]";

            // Retrieve the Power Device Number object.
            Trace.logInfo(TRACE_CONTEXT, "Getting the Power Device Number object...");
            AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
            Object oPowerDeviceNumber = ama.get(szSnmpObject + szTableIndex);
            
            // A device number that can't be converted becomes 0.
            return TypeConversion.asInt(oPowerDeviceNumber, 0);
        }
        
        // Units that fail the version check always report device number 1.
        return 1;
    }

}
