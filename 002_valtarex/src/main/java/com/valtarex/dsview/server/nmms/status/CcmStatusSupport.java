package com.valtarex.dsview.server.nmms.status;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.StatusFeatureInterface;
import com.valtarex.dsview.server.service.unitstatus.ConnectionStatus;
import com.valtarex.dsview.server.service.unitstatus.UnitStatus;
import com.valtarex.dsview.server.util.AsmpConnPoolKeyFactory;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpKey;
import com.valtarex.protocols.asmp.AsmpSnmpHelper;
import com.valtarex.protocols.asmp.AsmpSnmpResponse;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.NoSuchElementException;

import org.w3c.dom.Element;

/**
 * This class is an implementation of the StatusFeatureInterface.
 * It queries the unit over ASMP/SNMP to retrieve the unit's 
 * status data and then converts that data to a UnitStatus object.
 *
 */
public class CcmStatusSupport implements StatusFeatureInterface
{
    private static final String TRACE_CONTEXT = "CcmStatusSupport";

    // OIDs and values reported by the unit firmware
    private static final String AGG_SERVER_STATUS_OID = "1.3.6.1.4.1.10418.13.2.1.35.0";
    private static final String AGG_SESSION_STATUS_OID = "1.3.6.1.4.1.10418.13.2.3.3.0";
    private static final int AGG_SESSION_STATUS_ACTIVE = 2;

    // Status values reported by the unit firmware
    private static final int POWER_STATUS_UNKNOWN = 1;
    private static final int POWER_STATUS_ON = 2;
    private static final int POWER_STATUS_OFF = 3;
    private static final int SESSION_STATUS_NOT_APPLICABLE = 1;
    private static final int SESSION_STATUS_IDLE = 2;
    private static final int SESSION_STATUS_ACTIVE = 3;

    // The agg_svr_status_x[] indexes
    private static final int PORT_IDX           = 0;
    private static final int SOCKET_IDX         = 2;
    private static final int POWER_STATUS_IDX   = 4;
    private static final int SESSION_STATUS_IDX = 6;
    private static final int POWER_DEVICE_IDX   = 8;
    
    // The agg_svr_status_structs[] indexes
    private static final int ENTRY_SIZE_IDX  = 0;
    private static final int HEADER_SIZE_IDX = 1;

    // Aggregate Server Status version numbers
    private static final int AGG_SVR_STATUS_V1 = 0x01;
    private static final int AGG_SVR_STATUS_V2 = 0x02;
    
    // Per version: field size and offset pairs for each column
    private static final int[][] AGG_SVR_STATUS_FIELDS = 
    {
            {0, 0, 
                0, 0, 0, 0, 0, 0, 0, 0},
            {1, 0, 
                1, 1, 1, 2, 1, 3, 0, 0},
            {2, 0, 
                1, 4, 1, 5, 1, 6, 2, 2}
    };

    // Per version: entry size and header size
    private static final int[][] AGG_SVR_STATUS_STRUCT = 
    {
            {0, 0},
            {4, 0},
            {7, 2}
    };

    public void init(Nmm nmm, Element e) throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT, "init()");
    }

    /**
     * Get the status data for each connection of the target unit and 
     * save that data for the unit and all its connections.
     * @param unit The target unit. The unit to get the status for
     * @return UnitStatus
     */
    public UnitStatus getStatusInformation(Unit unit) throws NmmOperationException 
    {
        UnitStatus unitStatus = new UnitStatus(unit.getOid());
        byte[] abyAggServerStatus = null;
        int nAggSessionStatus = 0;
        ThreadAsmpSession asmpConnection = null;

        if (Trace.isTraceEnabled())
            Trace.logInfo(TRACE_CONTEXT, "Retreiving status info from [" + unit.getName() + "(" + unit.getIpAddress() + ")]");

        AsmpKey asmpKey = AsmpConnPoolKeyFactory.createKey(unit);
        try
        {
            //borrow an asmp connection from the pool
            asmpConnection = (ThreadAsmpSession)AsmpConnectionPool.getInstance().borrowObject(asmpKey);

            VarBindList vbl = new VarBindList();
            vbl.addVarBind(new VarBind(AGG_SERVER_STATUS_OID));
            vbl.addVarBind(new VarBind(AGG_SESSION_STATUS_OID));
            
            AsmpSnmpResponse response = AsmpSnmpHelper.get(vbl, asmpConnection);
            if (response.hasError())
            {
                // Error status 4096 maps to status 1, the same as a request failure; other SNMP
                // errors map to 3.
                if (response.getErrorStatus() == 4096)
                {
                    unitStatus.setStatus(1);
                }
                else
                {
                	//Unit answered but reported an error
                	unitStatus.setStatus(3);
                }
                
                // no point in continuing
                return unitStatus;
            }
            
            // extract the aggregate server and session status values
            abyAggServerStatus = response.getVarBindList().varbindAt(0).getOctetStringValue();
            // Varbind order matches the order the OIDs were added: 0 is server status and 1 is
            // session status.
            nAggSessionStatus = response.getVarBindList().varbindAt(1).getIntegerValue();
        }
        catch (NoSuchElementException e)
        {
            unitStatus.setStatus(3);
            // no point in continuing
            return unitStatus;
        }
        catch (ExceptionRequestFailed erfException)
        {
            unitStatus.setStatus(1);
            // no point in continuing
            return unitStatus;
        }
        catch (ExceptionInvalidArgument eiaException)
        {
            unitStatus.setStatus(3);
            // no point in continuing
            return unitStatus;
        }
        catch(Exception e)
        {
            unitStatus.setStatus(1);
            // no point in continuing
            return unitStatus;
        }
        finally
        {
            try{
                if(asmpConnection != null)
                {
                    AsmpConnectionPool.getInstance().returnObject(asmpKey, asmpConnection);
                }
            }catch(Exception e){
                Trace.logError(TRACE_CONTEXT, "Unable to return ASMP Connection to the pool", e);
            }
        }
        
        // all is ok (well at least the unit responded), add other info
        unitStatus.setStatus(2);

        // parse the aggregate server status
        addConnectionStatusInfo(unitStatus, abyAggServerStatus);
        
        // Only the firmware value 2 sets the active-session flag.
        if (nAggSessionStatus == AGG_SESSION_STATUS_ACTIVE)
        {
            unitStatus.setActiveSession(true);
        }
        
        // mark the collected status info as complete
        unitStatus.setInfoOnAllSessions(false);
        unitStatus.setCompleteStatusIndicator(true);

        return unitStatus;     
    }

    /**
     * Status for a list of connection paths is not supported by this NMM.
     * @param unit The target unit
     * @param listConnPaths A list of ConnectionPath objects
     * @return never returns normally
     * @throws NmmOperationException always
     */
    public List getStatusInformation(Unit unit, List listConnPaths) throws NmmOperationException 
    {
        throw new NmmOperationException("getStatusInformation for list of connections is not supported by this NMM");        
    }

    /**
     * Parses the aggregate server status octets into one ConnectionStatus per record. Empty, null,
     * unversioned or wrongly sized data adds nothing.
     */
    public static void addConnectionStatusInfo(UnitStatus unitStatus, byte[] abyAggServerStatus)
    {
        if ((abyAggServerStatus == null) || (abyAggServerStatus.length <= 0))
        {
            if (Trace.isTraceEnabled())
                Trace.logInfo(TRACE_CONTEXT, "No Aggregate data passed.");
            return;
        }

        int nVersion = getVersion(abyAggServerStatus);
        if (nVersion == -1)
        {
            if (Trace.isTraceEnabled())
                Trace.logInfo(TRACE_CONTEXT, "Could not determine the version"); 
            return;
        }
        
        int nEntrySize = AGG_SVR_STATUS_STRUCT[nVersion][ENTRY_SIZE_IDX];
        int nHeaderSize = AGG_SVR_STATUS_STRUCT[nVersion][HEADER_SIZE_IDX];

        // The length must equal a whole number of entries plus the header. For example, version 2
        // with 23 bytes gives 23 % 7 = 2, which is valid and holds 3 records; 22 bytes is
        // rejected.
        if ((abyAggServerStatus.length % nEntrySize) != nHeaderSize)
        {
            if (Trace.isTraceEnabled())
                Trace.logInfo(TRACE_CONTEXT, "Aggregate data not properly formatted."); 
            return;
        }

        // wrap a byte buffer around the data
        ByteBuffer bbAggSvrStatus = ByteBuffer.wrap(abyAggServerStatus);

        // the number of records in the byte buffer
        int nAggServerRecs = (abyAggServerStatus.length - nHeaderSize) / nEntrySize;
        
        // parse the aggregate server status
        // the incoming 'nValue's must be and'ed with the appropriate size
        // because Java doesn't understand unsigned integer types
        for (int nAggRec = 0; nAggRec < nAggServerRecs; nAggRec++)
        {
            // For example, version 2, record 1: 7 * 1 + 2 = 9.
            int nRecordOffset = (nEntrySize * nAggRec) + nHeaderSize;
            
            ConnectionStatus connectionStatus = new ConnectionStatus();

            // set the port number
            int nValue = getAggSvrStatusField(nVersion, nRecordOffset, PORT_IDX, bbAggSvrStatus); 
            if (nValue != -1)
            {
                connectionStatus.setPort(nValue); 
            }
            else
            {
                if (Trace.isTraceEnabled())
                    Trace.logInfo(TRACE_CONTEXT, "Invalid port information, skipping record"); 
                // A record with no readable port is dropped entirely, so the connection count can
                // be lower than the record count.
                continue;
            }

            // a power device field, when present, overrides the port number
            nValue = getAggSvrStatusField(nVersion, nRecordOffset, POWER_DEVICE_IDX, bbAggSvrStatus); 
            // Version 1 has no power device field, so the lookup returns -1 and the port is left
            // unchanged; a value of 0 also leaves it unchanged.
            if (nValue > 0)
            {
                connectionStatus.setPort(nValue);
            }

            // set the cascade number
            nValue = getAggSvrStatusField(nVersion, nRecordOffset, SOCKET_IDX, bbAggSvrStatus);
            // This is stored even when it is -1 (unreadable).
            connectionStatus.setCascade(nValue);
            
            // get the power status 
            nValue = getAggSvrStatusField(nVersion, nRecordOffset, POWER_STATUS_IDX, bbAggSvrStatus);
            switch (nValue)
            {
                case POWER_STATUS_UNKNOWN:
                    connectionStatus.setPowerStatus(1);
                    break;
                case POWER_STATUS_ON:
                    connectionStatus.setPowerStatus(2);
                    break;
                case POWER_STATUS_OFF:
                    connectionStatus.setPowerStatus(3);
                    break;
                default:
                    if (Trace.isTraceEnabled())
                        Trace.logInfo(TRACE_CONTEXT, "Unexpected power status("+nValue+")");
                    connectionStatus.setPowerStatus(0);
                    break;
            }

            // get the session status
            nValue = getAggSvrStatusField(nVersion, nRecordOffset, SESSION_STATUS_IDX, bbAggSvrStatus);
            switch (nValue)
            {
                case SESSION_STATUS_NOT_APPLICABLE:
                    connectionStatus.setSessionStatus(0, 0);
                    break;
                case SESSION_STATUS_IDLE:
                    connectionStatus.setSessionStatus(1, 1);
                    break;
                case SESSION_STATUS_ACTIVE:
                    connectionStatus.setSessionStatus(1, 2);
                    break;
                default:
                    if (Trace.isTraceEnabled())
                        Trace.logInfo(TRACE_CONTEXT, "Unexpected session status("+nValue+")");
                    connectionStatus.setSessionStatus(0, 0);
                    break;
            }

            unitStatus.addConnectionStatus(connectionStatus);        
        }
    }

    /**
     * Expects at least one byte, and a second byte when the first is 0. Any nonzero first byte
     * means version 1, which has no header; otherwise the second byte carries the version number.
     */
    public static int getVersion(byte[] abyAggServerStatus)
    {
        int nVersion = -1;
      
        // if the first byte has data, this is version 1
        if (abyAggServerStatus[0] != 0)
        {
            nVersion = AGG_SVR_STATUS_V1;
        }
        else switch (abyAggServerStatus[1]) 
        {
            case AGG_SVR_STATUS_V2:
                nVersion = AGG_SVR_STATUS_V2;
                break;
            default:
                Trace.logInfo(TRACE_CONTEXT, "Unrecognized aggregegate server status version=" + abyAggServerStatus[1]);
                break;
        }

        return nVersion;
    }

    /**
     * Reads an unsigned 1- or 2-byte field in ByteBuffer's default big-endian order. Returns -1
     * for absent fields or reads past the end, so -1 never collides with a real value (0 to
     * 65535).
     */
    private static int getAggSvrStatusField(int nVersion, int nRecordOffset, int nColIdx, ByteBuffer bbAggSvrStatus)
    {
        int nValue;

        try
        {
            // how many bytes is this index?
            int nValueLength = AGG_SVR_STATUS_FIELDS[nVersion][nColIdx];
            if (nValueLength == 1)
            {
                // The mask clears sign extension, so byte 0xFF reads as 255, not -1.
                nValue = (int) bbAggSvrStatus.get(nRecordOffset + AGG_SVR_STATUS_FIELDS[nVersion][nColIdx + 1]);
                nValue &= 0x00FF;
            }
            else if (nValueLength == 2)
            {
                nValue = (int) bbAggSvrStatus.getShort(nRecordOffset + AGG_SVR_STATUS_FIELDS[nVersion][nColIdx + 1]);
                nValue &= 0x0000FFFF;
            }
            else
            {
                nValue = -1;
            }
        }
        catch (Exception ex)
        {
            if (Trace.isTraceEnabled())
                Trace.logError(TRACE_CONTEXT, "Unable to get a field from the agg svr status object", ex);
            nValue = -1;
        }

        return nValue;
    }
}
