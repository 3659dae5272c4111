/*
 * Converts a syslog event into a map holding its event id, timestamp, message and the data of the
 * unit it names. One overload takes the transaction manager as an argument; the other uses the
 * statically injected one and turns any exception into NmmOperationException.
 */
package com.valtarex.dsview.server.util.nmm.mapping;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.logger.SysLogEvent;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class NmmSysLogEventHelper
{
   /**
    * Static and set by injection; the two-argument overload uses it, so it must be set before that
    * overload is called.
    */
   @Inject protected static TransactionManager tranz;
   final private static String TRACE_CONTEXT = NmmSysLogEventHelper.class.getSimpleName();   
   
   public static Map convertSysLogEvent(SysLogEvent syslogEvent, Nmm nmm) throws NmmOperationException
   {
      Map returnMap = null;
      try 
      {
         // Any exception from the inner call is caught, including an NmmOperationException it has
         // already logged, so such a failure is reported again and wrapped a second time under the
         // same message.
         returnMap = convertSysLogEvent( tranz, syslogEvent, nmm ); 
      } 
      catch (Exception e) 
      {
         String szMsg = "Unable to access database while converting syslog event";
         DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
         throw new NmmOperationException(szMsg, e);
      } 
      return returnMap;      
   }
      
   public static Map convertSysLogEvent(TransactionManager tzm, SysLogEvent syslogEvent, Nmm nmm) throws NmmOperationException
   {      
      try 
      {
         Map returnMap = new HashMap();
         
         // The unit is looked up by the oid carried on the event, and its NmmUnitInfo data is
         // nested whole under AvctUnit.
         Unit unit = Unit.find(tzm, syslogEvent.getUnitOid());
         
         /* Unit Contents */
         NmmUnitInfo nui = new NmmUnitInfo(nmm,unit);

         
         Map mapUnitData = nui.getData();
         
         returnMap.put("AvctClassification", "avctSyslogEvent");
         returnMap.put("AvctEventId", syslogEvent.getEventId());
         returnMap.put("AvctTimeStamp", syslogEvent.getTimeStamp());
         returnMap.put("AvctMessage", syslogEvent.getInfo());
         
         returnMap.put("AvctUnit", mapUnitData);         
         
         return returnMap;
      } 
      catch (SQLException sqle) 
      {
         String szMsg = "Unable to access database while converting syslog event";
         DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
         throw new NmmOperationException(szMsg, sqle);
      }
   }
}
