/*
 * Reads one unit's aggregated server status over ASMP with a single SNMP get and turns it into a
 * UnitStatus holding one ConnectionStatus per 3-byte entry. getStatusInformation borrows a pooled
 * session keyed by the unit, issues the get, and maps each error outcome to a status code. It
 * hands the borrowed session back in its finally block, then passes the returned octet string to
 * addConnectionStatusInfo for decoding. The static decoder splits each entry's third byte into a
 * power nibble and a session nibble. The overload that takes a list of connection paths always
 * throws.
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
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpKey;
import com.valtarex.protocols.asmp.AsmpSnmpHelper;
import com.valtarex.protocols.asmp.AsmpSnmpResponse;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.VarBind;

import java.util.List;
import java.util.NoSuchElementException;

import org.w3c.dom.Element;

public class DsStatusSupport implements StatusFeatureInterface
{

   private static final String TRACE_CONTEXT = "DsStatusSupport";

   private static final String AGG_SERVER_STATUS_OID = "1.3.6.1.4.1.10418.8.2.1.16.0";
   /**
    * Each entry is exactly 3 bytes (port, cascade and a combined status byte), so the octet string
    * length must be a multiple of this.
    */
   private static final int AGG_SERVER_STATUS_ENTRY_SIZE = 3;
   private static final int AGG_STATUS_ENTRY_PORT_OFFSET = 0;
   private static final int AGG_STATUS_ENTRY_CASCADE_OFFSET = 1;
   /**
    * The byte at this offset carries power status in its high 4 bits and session status in its low
    * 4 bits.
    */
   private static final int AGG_STATUS_ENTRY_STATUS_OFFSET = 2;

   // values for power status as described below
   private static final int POWER_STATUS_OFF = 1;
   private static final int POWER_STATUS_ON  = 2;

   // values for session status as described below
   private static final int SESSION_STATUS_IDLE = 1;
   private static final int SESSION_STATUS_ACTIVE_KVM = 2;
   private static final int SESSION_STATUS_BLOCKED = 3;

   @Override
   public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
   {
      Trace.logInfo(TRACE_CONTEXT, "init()");
   }

   @Override
   public UnitStatus getStatusInformation(Unit unit)
      throws NmmOperationException
   {
      UnitStatus unitStatus = (new UnitStatus(unit.getOid()));
      byte abyAggServerStatus[] = null;
      ThreadAsmpSession asmpConnection = null;

      if (Trace.isTraceEnabled())
      {
         Trace.logInfo(TRACE_CONTEXT, "Retreiving status info from [" + unit.getName() + "(" + unit.getIpAddress() + ")]");
      }

      AsmpKey asmpKey = AsmpConnPoolKeyFactory.createKey(unit);
      try
      {
         // borrow a connection from the pool
         asmpConnection = (ThreadAsmpSession)AsmpConnectionPool.getInstance().borrowObject(asmpKey);
         
         // Only the aggregate status value is requested, so the response's first varbind is the
         // one read below.
         VarBind vb = new VarBind(AGG_SERVER_STATUS_OID);
         AsmpSnmpResponse response = AsmpSnmpHelper.get(vb, asmpConnection);
         
         if (response.hasError())
         {                                 
             // Error status 4096 gives status 1, the same code as request failures and unexpected
             // exceptions. Any other SNMP error gives 3, the same code as missing elements and
             // invalid arguments.
             if (response.getErrorStatus() == 4096)
             {
                unitStatus.setStatus(1);
                return unitStatus;
             }
             else
             {
                unitStatus.setStatus(3);
                return unitStatus;
             }
         }
         else 
         {
             abyAggServerStatus = response.getVarBindList().varbindAt(0).getOctetStringValue();    
         }
      }
      catch (NoSuchElementException e)
      {
         unitStatus.setStatus(3);
         return unitStatus;
      }
      catch (ExceptionRequestFailed erfException)
      {
         unitStatus.setStatus(1);
         return unitStatus;
      }
      catch (ExceptionInvalidArgument eiaException)
      {
         unitStatus.setStatus(3);
         return unitStatus;
      }
      catch (Exception e)
      {
         unitStatus.setStatus(1);
         return unitStatus;
      }
      finally
      {
         // The finally block also runs on every early return above, so the borrowed session goes
         // back to the pool on both success and failure. A failure to return it is only logged and
         // does not change the status already chosen.
         try
         {
            // Return the connection to the pool
            if (asmpConnection != null)
            {
               AsmpConnectionPool.getInstance().returnObject(asmpKey, asmpConnection);
            }
         }
         catch (Exception exception)
         {
            Trace.logError(TRACE_CONTEXT, "Unable to return ASMP Connection to the pool", exception);
         }
      }
      
      // This is reached only when the get returned without error. Status 2 is set before decoding,
      // so an empty or badly sized octet string still yields status 2, just with no connection
      // entries.
      unitStatus.setStatus(2);
      addConnectionStatusInfo(unitStatus,abyAggServerStatus);
      unitStatus.setCompleteStatusIndicator(true);
      unitStatus.setInfoOnAllSessions(false);

      return unitStatus;
   }
   
   @Override
   public List getStatusInformation(Unit unit, List listConnPaths)
      throws NmmOperationException
   {   
       // Only the single-unit overload is implemented, so callers must query one unit at a time.
       throw new NmmOperationException("getStatusInformation for list of connections is not supported by this NMM");
   }
   
   /*
    * Method addConnectionStatusInfo
    */
   public static void addConnectionStatusInfo(UnitStatus unitStatus, byte abyAggServerStatus[])
   {
      // The Status object is a set of 3 bytes per entry, one or more entries may be
      // contained in the string.

      // Format of Status (24 bits - 3 bytes)
      // Byte [0] - connection port number
      // Byte [1] - cascade port number or 0 if it is not a cascaded device
      // Byte [2] 
      //            most significant 4 bits - power status as described below
      //            least significant 4 bits - session status as described below
      if ((abyAggServerStatus != null) && (abyAggServerStatus.length > 0))
      {
         // A length that is not a whole number of entries adds nothing rather than a partial list.
         // For example, 7 bytes adds no entries, while 6 bytes adds two.
         if ((abyAggServerStatus.length % AGG_SERVER_STATUS_ENTRY_SIZE) != 0)
         {
            if (Trace.isTraceEnabled())
            {
               Trace.logInfo(TRACE_CONTEXT, "Aggregate data not properly formatted.");
            }
            return;
         }
         
         // Iterate over the entries.
         int nAggServerRecs = (abyAggServerStatus.length / AGG_SERVER_STATUS_ENTRY_SIZE);
         
         for (int nAggRec = 0; nAggRec < nAggServerRecs; nAggRec++)
         {
            int nAggOffset = (nAggRec * AGG_SERVER_STATUS_ENTRY_SIZE);
            ConnectionStatus connectionStatus = new ConnectionStatus();
            connectionStatus.setPort((int)abyAggServerStatus[nAggOffset + AGG_STATUS_ENTRY_PORT_OFFSET]);
            connectionStatus.setCascade((int)abyAggServerStatus[nAggOffset + AGG_STATUS_ENTRY_CASCADE_OFFSET]);            
            
            // The byte is widened to int with sign extension before the unsigned shift. A status
            // byte of 0x21 gives 2 (power on). A byte with its top bit set, such as 0x91, gives
            // 0xF9 after the cast back to byte, so it falls to the default case.
            byte byPowerStatus = (byte) (abyAggServerStatus[nAggOffset + AGG_STATUS_ENTRY_STATUS_OFFSET] >>> 4);
            switch (byPowerStatus)
            {
               // The device's power codes are remapped: device value 1 becomes 3 and device value
               // 2 becomes 2.
               case POWER_STATUS_OFF:
                  connectionStatus.setPowerStatus(3);
                  break;
                  
               case POWER_STATUS_ON:
                  connectionStatus.setPowerStatus(2);
                  break;
                                    
               default:
                  if (Trace.isTraceEnabled())
                  {
                     Trace.logInfo(TRACE_CONTEXT, "Unexpected power status(" + byPowerStatus + ")");
                  }
                  // Any power nibble other than 1 or 2, including 0, is recorded as power status
                  // 0.
                  connectionStatus.setPowerStatus(0);
            }            

            // The mask keeps only the low 4 bits. For example, 0x23 gives 3, which the switch maps
            // to setSessionStatus(2, 4).
            byte bySessionStatus = (byte) (abyAggServerStatus[nAggOffset + AGG_STATUS_ENTRY_STATUS_OFFSET] & 0x0F);
            switch (bySessionStatus)
            {
               case SESSION_STATUS_IDLE:
                   // Each recognised session value passes 2 as the first argument and 1, 2 or 4 as
                   // the second. Unrecognised values fall to the default case, which records 0 for
                   // both.
                   connectionStatus.setSessionStatus(2, 1);
                   break;

                   
               case SESSION_STATUS_ACTIVE_KVM:
                  connectionStatus.setSessionStatus(2, 2);
                  break;
                  
               case SESSION_STATUS_BLOCKED:
                  connectionStatus.setSessionStatus(2, 4);
                  break;
                  

               default:
                  if (Trace.isTraceEnabled())
                  {
                     Trace.logInfo(TRACE_CONTEXT, "Unexpected session status(" + bySessionStatus + ")");
                  }
                  connectionStatus.setSessionStatus(0,0);
            }

            // Connection statuses are added in the same order as the entries appear in the octet
            // string, one per entry.
            unitStatus.addConnectionStatus(connectionStatus);
         }
      }
      else
      {
         if (Trace.isTraceEnabled())
         {
            Trace.logInfo(TRACE_CONTEXT, "No Aggregate data passed.");
         }
      }
   }   
}
