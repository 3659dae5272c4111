/*
 * Reads one SNMP aggregate-status value from a device over a pooled ASMP connection and turns it
 * into a UnitStatus with one ConnectionStatus per port record. getStatusInformation fetches the
 * octet string, sets the unit's overall status from the outcome, and passes the bytes to
 * addConnectionStatusInfo. That method calls getVersion to choose a layout, then walks fixed-size
 * records and pulls fields out through getAggSvrStatusField and getRipEid. Field sizes and
 * positions come from the AGG_SVR_STATUS_FIELDS and AGG_SVR_STATUS_STRUCT tables, both indexed by
 * version number, so a new layout needs a row in each table and a branch in getVersion.
 */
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
import com.valtarex.lib.util.StringUtilities;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpKey;
import com.valtarex.protocols.asmp.AsmpSnmpHelper;
import com.valtarex.protocols.asmp.AsmpSnmpResponse;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.VarBind;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.NoSuchElementException;

import org.w3c.dom.Element;

public class DsrStatusSupport implements StatusFeatureInterface {
	private static final String TRACE_CONTEXT = "DsrStatusSupport";
	private static final String AGG_SERVER_STATUS_OID = "1.3.6.1.4.1.10418.7.2.1.16.0";
	/**
	 * Ports at or above this value take the power-device and socket branch in
	 * addConnectionStatusInfo and have their session status cleared; lower ports take the channel
	 * and EID branch.
	 */
	private static final int MINIMUM_SPC_PORT_INDEX = 100;
	/**
	 * Character index in the hex EID string where getRipEid inserts a dash.
	 */
	private static final int DASH_POSITION = 6;
	
	private final static int AGG_STATUS_ENTRY_SESSION_POWER_KVM_STATUS_OFFSET = 8;
	/**
	 * getVersion reads this byte of the first record to tell version 1 from version 2 when the
	 * length fits both record sizes.
	 */
	private final static int AGG_STATUS_ENTRY_VM_STATUS_OFFSET = 9;
	
	/**
	 * Values of the high nibble of the power status byte: ON maps to power status 2 and OFF to 3.
	 */
	private static final int POWER_STATUS_OFF = 1;
	private static final int POWER_STATUS_ON = 2;
	
	/**
	 * Nibble values shared by the KVM field (low nibble) and the VM field (high nibble);
	 * ACTIVE_KVM and ACTIVE_VM hold the same value, so each switch uses its own name for it.
	 */
	private static final int SESSION_STATUS_IDLE = 1;
	private static final int SESSION_STATUS_ACTIVE_KVM = 2;
	private static final int SESSION_STATUS_ACTIVE_VM = 2;
	private static final int SESSION_STATUS_BLOCKED = 3;
	
	/**
	 * Record sizes that getVersion tests the length against when the first byte isn't a zero
	 * marker.
	 */
	private static final int AGGR_STATUS_REC_SIZE_DEFAULT = 9;
	private static final int AGGR_STATUS_REC_SIZE_VM = 10;
	
	/**
	 * Version numbers double as row indexes into both layout tables, where row 0 is a placeholder.
	 */
	private static final int AGG_SVR_STATUS_V1 = 1;
	private static final int AGG_SVR_STATUS_V2 = 2;
	private static final int AGG_SVR_STATUS_V3 = 3;
	
	/*
	 * Column indexes into a row of AGG_SVR_STATUS_FIELDS; each field is a <length, offset> pair
	 */
	private static final int        PORT_IDX	= 0;
	private static final int     CHANNEL_IDX	= 2;
	private static final int POWER_DEVICE_IDX	= 4;
	private static final int      SOCKET_IDX	= 6;
	private static final int         EID_IDX	= 8;
	private static final int POWER_STATUS_IDX	= 10;
	private static final int KVM_SESSION_STATUS_IDX	= 12;
	private static final int  VM_SESSION_STATUS_IDX	= 14;
	/**
	 * Example: for version 3 the EID pair is {6, 2}, so the EID is six bytes starting two bytes
	 * into the record. A length of 0, as for the VM status in version 1, makes
	 * getAggSvrStatusField return -1.
	 */
	private static final int[][] AGG_SVR_STATUS_FIELDS = {
	/*
	 * <length> <offset> pairs for:
	 * port, channel, power device, socket, eid, power status, kvm session status, vm session status
	 */
		{0, 0, 0, 0, 0, 0,  0, 0, 0, 0, 0, 0,  0, 0, 0, 0}, /* index bytes for uninitialized entry */
		{1, 0, 1, 1, 0, 0,  1, 1, 6, 2, 1, 8,  1, 8, 0, 0}, /* index bytes for DS version 1 */
		{1, 0, 1, 1, 0, 0,  1, 1, 6, 2, 1, 8,  1, 8, 1, 9}, /* index bytes for DS version 2 */
		{1, 0, 1, 1, 1, 1,  1, 2, 6, 2, 1, 8,  1, 8, 1, 9}, /* index bytes for DS version 3 */
	};
	/*
	 * Entry size and header size for each aggregate server status version.
	 */
	private static final int ENTRY_SIZE_IDX = 0, HEADER_SIZE_IDX = 1;
	/**
	 * Example: a 22-byte version 3 value passes the length check because 22 % 10 == 2, and it
	 * gives two records starting at byte offsets 2 and 12.
	 */
	private static final int[][] AGG_SVR_STATUS_STRUCT = {
	/*  entry-size header-size */
	    {0,  0}, /* unsupported version */
	    {9,  0}, /* aggregate server status version 1 */
	    {10, 0}, /* aggregate server status version 2 */
	    {10, 2}, /* aggregate server status version 3 */
	};
         	
    /**
     * @see com.valtarex.dsview.server.service.nmm.StatusFeatureInterface#init(com.valtarex.dsview.server.service.nmm.Nmm,
     *      org.w3c.dom.Element)
     */
    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed {
        // Nothing to set up; both arguments are ignored.
        Trace.logInfo(TRACE_CONTEXT, "init()");
    }
    
    /**
     * @see com.valtarex.dsview.server.service.nmm.StatusFeatureInterface#getStatusInformation(com.valtarex.dsview.server.model.Unit)
     */
    public UnitStatus getStatusInformation(Unit unit) throws NmmOperationException {
        UnitStatus unitStatus = new UnitStatus(unit.getOid());
        byte[] abyAggServerStatus = null;
        
        VarBind							vb;
        ThreadAsmpSession		asmpConnection	= null; 
        AsmpSnmpResponse 		response;
        if (Trace.isTraceEnabled()) Trace.logInfo(TRACE_CONTEXT, "Retreiving status info from [" + unit.getName() + "(" + unit.getIpAddress() + ")]");
        // The same key must be used to return the session to the pool in the finally block.
        AsmpKey asmpKey = AsmpConnPoolKeyFactory.createKey(unit);
        try {
        	// Borrowing happens inside the try so that the finally block returns whatever was
        	// borrowed on every exit path, including the early returns below.
        	asmpConnection = (ThreadAsmpSession)AsmpConnectionPool.getInstance().borrowObject(asmpKey);
        	vb = new VarBind(AGG_SERVER_STATUS_OID);
        	response = AsmpSnmpHelper.get(vb, asmpConnection);
			if (response.hasError()) {
				// An SNMP error response ends the check without parsing. Error status 4096 gives
				// unit status 1, any other error gives 3, and no connection records are added.
				if(response.getErrorStatus() == 4096)
		        	unitStatus.setStatus(1);
				else
					unitStatus.setStatus(3);
				return unitStatus;
			}
        	// Only the first varbind's octet string is used, and it carries every port record.
        	abyAggServerStatus = response.getVarBindList().varbindAt(0).getOctetStringValue();
        }
        catch (NoSuchElementException e) {
            // Maps to status 3, as an invalid argument does, while request failures and any other
            // exception map to status 1.
            unitStatus.setStatus(3);
            return unitStatus;
        }
        catch (ExceptionRequestFailed erfException) {
            /*
             * We can't determine status since we can't connect, but we should set the status to offline
             * since this is probably a cause rather than a result of the device being offline.  Or perhaps there
             * is a timeout parameter mismatch.
             */
            unitStatus.setStatus(1);
            return unitStatus;
        }
        catch (ExceptionInvalidArgument eiaException) {
            unitStatus.setStatus(3);
            return unitStatus;
        }
        catch (Exception e) {
            unitStatus.setStatus(1);
            return unitStatus;
        } finally {
	        try {
	        	// Skipped when borrowing failed. A failure to return is only logged, so it can't
	        	// replace the status already chosen.
	        	if (asmpConnection != null) AsmpConnectionPool.getInstance().returnObject(asmpKey, asmpConnection);
	        } catch (Exception exception) {
	        	Trace.logError(TRACE_CONTEXT, "Unable to return ASMP Connection to the pool", exception);
	        }        
        }
        // Reached only when the SNMP get succeeded. The connection is already back in the pool, so
        // parsing runs without holding it.
        unitStatus.setStatus(2);
        // When addConnectionStatusInfo rejects the data, it returns without adding records and the
        // status stays 2.
        addConnectionStatusInfo(unitStatus, abyAggServerStatus);
        unitStatus.setCompleteStatusIndicator(true); // meaning successful
        unitStatus.setInfoOnAllSessions(false);
        return unitStatus;
    }

    /**
     * @see com.valtarex.dsview.server.service.nmm.StatusFeatureInterface#getStatusInformation(com.valtarex.dsview.server.model.Unit,List)
     */
    public List getStatusInformation(Unit unit, List listConnPaths) throws NmmOperationException {
        // Per-connection queries always fail for this status source.
        throw new NmmOperationException("getStatusInformation for list of connections is not supported by this NMM");
    }

    /**
     * Adds porting status info obtained from the aggregate OID to the UnitStatus
     * argument.
     * @param unitStatus        The UnitStatus object that is used to store the port status info.
     * @param abyAggServerStatus Bytes form the aggregate OID.
     */
    public static void addConnectionStatusInfo(UnitStatus unitStatus, byte [] abyAggServerStatus) {
        // Null or empty data is only logged, and unitStatus gets no connection records.
        if (abyAggServerStatus != null && abyAggServerStatus.length > 0) {
			int	nVersion = getVersion(abyAggServerStatus);
			if(nVersion == -1) {
				if (Trace.isTraceEnabled()) Trace.logInfo(TRACE_CONTEXT, "Could not determine the version");
				return;
			}
			int	nEntrySize = AGG_SVR_STATUS_STRUCT[nVersion][ENTRY_SIZE_IDX];
			int	nHeaderSize = AGG_SVR_STATUS_STRUCT[nVersion][HEADER_SIZE_IDX];
			// The whole value is rejected unless its length is the header plus whole records. For
			// version 1 the length must be a multiple of 9; for version 3 it must leave remainder
			// 2 when divided by 10.
			if(((abyAggServerStatus.length % nEntrySize) != nHeaderSize)) {
				if (Trace.isTraceEnabled()) Trace.logInfo(TRACE_CONTEXT, "Aggregate data not properly formatted.");
				return ;
			}
            /* Process aggregate server status */
            ByteBuffer bbAggSvrStatus = ByteBuffer.wrap(abyAggServerStatus);
            // Example: a 27-byte version 1 value yields three records at offsets 0, 9 and 18.
            int nAggServerRecs = (abyAggServerStatus.length - nHeaderSize) / nEntrySize;
            for (int nAggRec = 0; nAggRec < nAggServerRecs; ++nAggRec) {
                int nValue, nRecordOffset = nAggRec * nEntrySize + nHeaderSize;
                ConnectionStatus connectionStatus = new ConnectionStatus();
                
                nValue = getAggSvrStatusField(nVersion, nRecordOffset, PORT_IDX, bbAggSvrStatus);
                // A port of -1 means the port field couldn't be read, so the record is skipped and
                // no ConnectionStatus is added.
                if (nValue != -1) {
                	connectionStatus.setPort(nValue);
	                if (connectionStatus.getPort() < MINIMUM_SPC_PORT_INDEX) {
	                    nValue = getAggSvrStatusField(nVersion, nRecordOffset, CHANNEL_IDX, bbAggSvrStatus);
	                    connectionStatus.setCascade(nValue);
	
	                    // Format the EID as a readable string
	                    String szRip = getRipEid(nVersion, nRecordOffset, EID_IDX, bbAggSvrStatus);
	                    connectionStatus.setRip(szRip);
	                }
	                else {
	                    // Versions 1 and 2 give the power device length 0, so this returns -1 and
	                    // the port number is left as read.
	                    nValue = getAggSvrStatusField(nVersion, nRecordOffset, POWER_DEVICE_IDX, bbAggSvrStatus);
	                    // A device above 1 renumbers the port as device*100 plus the amount above
	                    // 100. Example: port 103 on device 2 becomes 2*100+3 = 203, while device 1
	                    // keeps 103.
	                    if (nValue > 1) {
	                        int nPort = connectionStatus.getPort() - MINIMUM_SPC_PORT_INDEX;
	                        nValue = nValue * 100;
	                        nValue += nPort;
	                        connectionStatus.setPort(nValue);
	                    }
	                    // The socket is stored as the cascade value. In versions 1 and 2 it is the
	                    // same byte as the channel; in version 3 it is the byte at offset 2.
	                    nValue = getAggSvrStatusField(nVersion, nRecordOffset, SOCKET_IDX, bbAggSvrStatus);
	                    connectionStatus.setCascade(nValue);
	                }
	                nValue = getAggSvrStatusField(nVersion, nRecordOffset, POWER_STATUS_IDX, bbAggSvrStatus);
	                // Power status is the high nibble of byte 8. Example: 0x21 >>> 4 = 2, which
	                // gives power status 2.
	                nValue = nValue >>> 4;
	                switch (nValue) {
	                    case POWER_STATUS_ON:
	                        connectionStatus.setPowerStatus(2);
	                        break;
	                    case POWER_STATUS_OFF:
	                        connectionStatus.setPowerStatus(3);
	                        break;
	                    default:
	                        if (Trace.isTraceEnabled()) Trace.logInfo(TRACE_CONTEXT, "Unexpected power status(" + nValue + ")");
	                        connectionStatus.setPowerStatus(0);
	                }

	                // The KVM session status shares byte 8 with the power status and uses its low
	                // nibble.
	                nValue = getAggSvrStatusField(nVersion, nRecordOffset, KVM_SESSION_STATUS_IDX, bbAggSvrStatus);
	                // Ignore the left 4 bits
	                nValue &= 0xF;
	                switch (nValue) {
	                    case SESSION_STATUS_IDLE:
	                        connectionStatus.setSessionStatus(2, 1);
	                        break;
	                    case SESSION_STATUS_ACTIVE_KVM:
	                        connectionStatus.setSessionStatus(2, 2);
	                        break;
	                    case SESSION_STATUS_BLOCKED:
	                        connectionStatus.setSessionStatus(2, 4);
	                        break;
	                    default:
	                        if (Trace.isTraceEnabled()) Trace.logInfo(TRACE_CONTEXT, "Unexpected KVM session status(" + nValue + ")");
	                        connectionStatus.setSessionStatus(0, 0);
	                }
	
	                // Version 1 has no VM field, so -1 comes back and the VM session status isn't
	                // set.
	                nValue = getAggSvrStatusField(nVersion, nRecordOffset, VM_SESSION_STATUS_IDX, bbAggSvrStatus);
					if(nValue != -1) {            
		                // VM status is the high nibble of byte 9.
		                nValue = nValue >>> 4;
		                switch (nValue) {
		                    case SESSION_STATUS_IDLE:
		                        connectionStatus.setSessionStatus(3, 1);
		                        break;
		                    case SESSION_STATUS_ACTIVE_VM:
		                        connectionStatus.setSessionStatus(3, 2);
		                        break;
		                    case SESSION_STATUS_BLOCKED:
		                        connectionStatus.setSessionStatus(3, 4);
		                        break;
	                    	default:
		                        if (Trace.isTraceEnabled()) Trace.logInfo(TRACE_CONTEXT, "Unexpected VM session status(" + nValue + ")");
		                        connectionStatus.setSessionStatus(0, 0);
		                }           	
	                }

	                // Checked after any renumbering. Renumbered ports are at least 200, so they
	                // still count here and any session values set above are discarded.
	                if (connectionStatus.getPort() >= MINIMUM_SPC_PORT_INDEX) {
	                    // Override session status for SPC ports:
	                    connectionStatus.setSessionStatus(0, 0);
	                }
                    if (Trace.isTraceEnabled()) Trace.logInfo(TRACE_CONTEXT, "ConnectionStatus=" + connectionStatus);
                    unitStatus.addConnectionStatus(connectionStatus);
                }
                else {
                    if (Trace.isTraceEnabled()) Trace.logInfo(TRACE_CONTEXT, "Invalid port information, skipping record");
                }
            }
        } else {
            if (Trace.isTraceEnabled()) Trace.logInfo(TRACE_CONTEXT, "No Aggregate data passed.");
        }
    }
    
    /*
     * If the 1st byte of abyAggServerStatus is 0, the 2nd byte holds the version
     * (only version 3 is recognized); otherwise the version (1 or 2) is derived
     * from the record size. Returns -1 if the version can't be determined.
     */
    public static int getVersion(byte [] abyAggServerStatus) {
        int nVersion = -1;
		int	nAggrServerStatusSize = abyAggServerStatus.length;
		if(abyAggServerStatus[0] == 0) {
			switch(abyAggServerStatus[1]) {
				case AGG_SVR_STATUS_V3: nVersion = AGG_SVR_STATUS_V3; break;
				default: Trace.logInfo(TRACE_CONTEXT, "Unrecognized aggregegate server status version=" + abyAggServerStatus[1]);
			}
		}
		else 
		if(((nAggrServerStatusSize % AGGR_STATUS_REC_SIZE_DEFAULT) == 0) && ((nAggrServerStatusSize % AGGR_STATUS_REC_SIZE_VM) == 0)) {
			byte byRightMostBits = (byte)(abyAggServerStatus[AGG_STATUS_ENTRY_VM_STATUS_OFFSET] & 0xF);
			if((byRightMostBits & 0xFF) == 0) {
				nVersion = AGG_SVR_STATUS_V2;
			}
			else {
				nVersion = AGG_SVR_STATUS_V1;
			}
		}
		else if( (nAggrServerStatusSize % AGGR_STATUS_REC_SIZE_DEFAULT) == 0) {
			nVersion = AGG_SVR_STATUS_V1;
		}
		else if( (nAggrServerStatusSize % AGGR_STATUS_REC_SIZE_VM) == 0) {
			nVersion = AGG_SVR_STATUS_V2;
		}
		// The result is also -1 when the length fits neither record size, e.g. 25 bytes.
		return nVersion;
    }
    
    // Builds an int extracted from agg entry data.
    private static int getAggSvrStatusField(int nVersion, int nRecordOffset, int nColIdx, ByteBuffer bbAggSvrStatus) {
    	int nValue;
        try {
        	// The table holds the field's length at nColIdx and its offset within the record at
        	// nColIdx+1.
        	int	nValueLength = AGG_SVR_STATUS_FIELDS[nVersion][nColIdx];
        	if(nValueLength == 1) {
        		// Single bytes are masked to 0..255 so values above 127 don't turn negative.
        		nValue = bbAggSvrStatus.get(nRecordOffset + AGG_SVR_STATUS_FIELDS[nVersion][nColIdx+1]);
        		nValue &= 0xFF;
        	}
        	else if(nValueLength == 2) {
        		// Two-byte fields are read in ByteBuffer's default big-endian order and masked to
        		// 0..65535.
        		nValue = bbAggSvrStatus.getShort(nRecordOffset + AGG_SVR_STATUS_FIELDS[nVersion][nColIdx+1]);
        		nValue &= 0xFFFF;
        	}
        	else {
        		// A zero length means this version has no such field.
        		nValue = -1;
        	}
        }
        catch (Exception ex) {
            if (Trace.isTraceEnabled()) Trace.logError(TRACE_CONTEXT, "Unable to get a field from the agg svr status object", ex);
            // A read past the end of the buffer or a bad version index ends here and gives -1, the
            // same as an absent field.
            nValue = -1;
        }
		return nValue;
    }

    // Builds a String extracted from agg entry data.
    private static String getRipEid(int nVersion, int nRecordOffset, int nColIdx, ByteBuffer bbAggSvrStatus) {
        String szRip = "";
        try { 
        	int	nValueLength = AGG_SVR_STATUS_FIELDS[nVersion][nColIdx];
            // Bytes are copied one at a time from absolute positions, so the buffer's position
            // never moves between calls.
            byte abyRip[] = new byte [nValueLength];
        	for(int nEidByte = 0; nEidByte < nValueLength; nEidByte++)
        		abyRip[nEidByte] = bbAggSvrStatus.get(nRecordOffset + AGG_SVR_STATUS_FIELDS[nVersion][nColIdx+1] + nEidByte);
            szRip = StringUtilities.toTwoByteAsciiHex(abyRip);
            // The dash is inserted only when the hex string has at least six characters; it goes
            // after the sixth and the rest follows.
            if(szRip.length() >= DASH_POSITION)
            	szRip = new StringBuffer(szRip).insert(DASH_POSITION, '-').toString();
        }
        catch (Exception ex) {
            // On failure the empty string is returned and stored as the RIP.
            Trace.logError(TRACE_CONTEXT, "Unable to create RIP", ex);
        }
        return szRip;
    }
}
