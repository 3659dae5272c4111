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

import java.util.List;
import java.util.NoSuchElementException;

import org.w3c.dom.Element;

public class CpsStatusSupport implements StatusFeatureInterface
{

   private static final String TRACE_CONTEXT = "CpsStatusSupport";

   /**
    * Read together with AGG_SESSION_STATUS_OID in one request. The response varbinds are read back
    * by position, so index 0 is this value and index 1 is the session value.
    */
   private static final String AGG_SERVER_STATUS_OID = "1.3.6.1.4.1.10418.2.2.1.35.0";
   private static final String AGG_SESSION_STATUS_OID = "1.3.6.1.4.1.10418.2.2.3.3.0";
   
   // values for aggregation session status as described below
   private static final int AGG_SESSION_STATUS_ACTIVE = 2; //"The aggregate session status of port(s) currently active in a session" 
   
   // The Status object is a set of 4 bytes per entry, one or more entries may be
   //contained in the string.

   //Format of Status (32 bits - 4 bytes)
   //Byte [0] - connection port number
   //Byte [1] - cascade port number or 0 if it is not a cascaded device
   //Byte [2] - power status as described below
   //Byte [3] - session status as described below
   private static final int AGG_SERVER_STATUS_ENTRY_SIZE = 4;
   /**
    * Byte offsets inside one 4-byte entry. Entry n starts at n * AGG_SERVER_STATUS_ENTRY_SIZE, so
    * entry 2's power byte is at 2 * 4 + 2 = 10.
    */
   private static final int AGG_STATUS_ENTRY_PORT_OFFSET = 0;
   private static final int AGG_STATUS_ENTRY_CASCADE_OFFSET = 1;
   private static final int AGG_POWER_ENTRY_STATUS_OFFSET = 2;
   private static final int AGG_SESSION_ENTRY_STATUS_OFFSET = 3;
   
   // values for power status as described below

   private static final int POWER_STATUS_UNKNOWN = 1; //"This server does not have power control hardware, hence it is unknown (1)"
   private static final int POWER_STATUS_ON = 2; //"This server has power control hardware and the power is on" 
   private static final int POWER_STATUS_OFF = 3; //"This server has power control hardware and the power is off"

   // values for session status as described below

   private static final int SESSION_STATUS_NOT_APPLICABLE = 1; //"N/A"
   private static final int SESSION_STATUS_IDLE = 2; //"IDLE"
   private static final int SESSION_STATUS_ACTIVE = 3; //"ACTIVE"
    
   
   @Override
   public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
   {
      Trace.logInfo(TRACE_CONTEXT, "init()");
   }
   
   /**
    * Maps every failure to a status code and returns early. Only a clean response reaches the end,
    * where the unit status becomes 2 and per-connection entries are added. Completeness is set
    * only on that path.
    */
   @Override
   public UnitStatus getStatusInformation(Unit unit)
      throws NmmOperationException
   {

      UnitStatus unitStatus = (new UnitStatus(unit.getOid()));
      byte abyAggServerStatus[] = null;
      // Stays 0 unless the response is read, so setActiveSession is only called when the device
      // reports AGG_SESSION_STATUS_ACTIVE.
      int nAggSessionStatus = 0;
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
         
         // The order of these two adds fixes the varbindAt indexes used below.
         VarBindList vbl = new VarBindList();
         vbl.addVarBind(new VarBind(AGG_SERVER_STATUS_OID));
         vbl.addVarBind(new VarBind(AGG_SESSION_STATUS_OID));
         AsmpSnmpResponse response = AsmpSnmpHelper.get(vbl, asmpConnection);
         
         if (response.hasError())
         {                                 
             // Error status 4096 gives unit status 1. Any other error gives unit status 3. Both
             // return before any connection entries are added.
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
             // Reads varbinds by position: 0 is the server status octet string and 1 is the
             // session integer, as added above.
             abyAggServerStatus = response.getVarBindList().varbindAt(0).getOctetStringValue();    
             nAggSessionStatus = response.getVarBindList().varbindAt(1).getIntegerValue();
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
         // Runs on every early return as well, so a borrowed session always goes back to the pool.
         // A failed return is only logged, so it cannot replace the status already chosen.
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
      
      // Reached only after a response without error. Status 2 is set even if the aggregate bytes
      // turn out empty or malformed and no connection entries are added.
      unitStatus.setStatus(2);
      addConnectionStatusInfo(unitStatus,abyAggServerStatus);
      // Only this exact value marks an active session. Any other value, including the default 0,
      // leaves the flag untouched.
      if (nAggSessionStatus == AGG_SESSION_STATUS_ACTIVE)  
      {
          unitStatus.setActiveSession(true);
      }  
      
      //The information is aggretaged so there is no information on the session of every 
      //connection, all it knows that one session is there or not.
      unitStatus.setInfoOnAllSessions (false);
      // Set only on the success path. Every early return leaves the indicator unset.
      unitStatus.setCompleteStatusIndicator(true);

      return unitStatus;
   }

   
   /**
    * Per-connection queries are not offered. Callers must use the single-unit form.
    */
   @Override
   public List getStatusInformation(Unit unit, List listConnPaths)
      throws NmmOperationException
   {   
       throw new NmmOperationException("getStatusInformation for list of connections is not supported by this NMM");
   }
   
   /*
    * Method addConnectionStatusInfo
    */
   public static void addConnectionStatusInfo(UnitStatus unitStatus, byte abyAggServerStatus[])
   {
      // The Status object is a set of 4 bytes per entry, one or more entries may be
      //contained in the string.

      //Format of Status (32 bits - 4 bytes)
      //Byte [0] - connection port number
      //Byte [1] - cascade port number or 0 if it is not a cascaded device
      //Byte [2] - power status as described below
      //Byte [3] - session status as described below
      if ((abyAggServerStatus != null) && (abyAggServerStatus.length > 0))
      {
         // A length that is not a whole number of 4-byte entries adds no entries at all rather
         // than parsing a partial list. For example, 10 bytes adds nothing, while 8 bytes adds two
         // entries.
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
            // The cast sign-extends, so a byte of 0x80 or above becomes a negative port or cascade
            // number.
            connectionStatus.setPort((int)abyAggServerStatus[nAggOffset + AGG_STATUS_ENTRY_PORT_OFFSET]);
            connectionStatus.setCascade((int)abyAggServerStatus[nAggOffset + AGG_STATUS_ENTRY_CASCADE_OFFSET]);            
            // Switches on the raw signed byte. Device power codes 2, 3 and 1 are stored as power
            // status 2, 3 and 1. Anything else is logged and stored as 0.
            switch (abyAggServerStatus[nAggOffset + AGG_POWER_ENTRY_STATUS_OFFSET])
            {
               case POWER_STATUS_ON:
                  connectionStatus.setPowerStatus(2);
                  break;
                  
               case POWER_STATUS_OFF:
                  connectionStatus.setPowerStatus(3);
                  break;
                  
               case POWER_STATUS_UNKNOWN:
                  connectionStatus.setPowerStatus(1);
                  break;
                  
               default:
                  if (Trace.isTraceEnabled())
                  {
                     Trace.logInfo(TRACE_CONTEXT, "Unexpected power status(" + abyAggServerStatus[nAggOffset + AGG_POWER_ENTRY_STATUS_OFFSET] + ")");
                  }
                  connectionStatus.setPowerStatus(0);
            }            
            // Device session codes map to the pair passed to setSessionStatus: ACTIVE (3) gives
            // (1, 2), IDLE (2) gives (1, 1), and N/A (1) or any unknown code gives (0, 0).
            switch (abyAggServerStatus[nAggOffset + AGG_SESSION_ENTRY_STATUS_OFFSET])
            {
               case SESSION_STATUS_ACTIVE:
                  connectionStatus.setSessionStatus(1, 2);
                  break;
               case SESSION_STATUS_IDLE:
                   connectionStatus.setSessionStatus(1, 1);
                   break;
                   
               case SESSION_STATUS_NOT_APPLICABLE:
                   connectionStatus.setSessionStatus(0, 0);
                  break;
                  
               default:
                  if (Trace.isTraceEnabled())
                  {
                     Trace.logInfo(TRACE_CONTEXT, "Unexpected session status(" + abyAggServerStatus[nAggOffset + AGG_SESSION_ENTRY_STATUS_OFFSET] + ")");
                  }
                  connectionStatus.setSessionStatus(0,0);
            }

            // One ConnectionStatus is added per entry, in the order the entries appear in the byte
            // string.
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
