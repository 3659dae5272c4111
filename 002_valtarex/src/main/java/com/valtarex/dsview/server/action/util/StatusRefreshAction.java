package com.valtarex.dsview.server.action.util;

import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.BeanMap;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.SyslogFileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.IpmiFeatureInterface;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.PowerControlFeatureInterface;
import com.valtarex.dsview.server.service.unitstatus.ConnectionStatus;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.LoginHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MappingConstantsHelper;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Struts Action that handles requests for status updates from the database.
 */
public class StatusRefreshAction extends Action
{
   /**
    * Constructs a new StatusRefreshAction.
    */
   public StatusRefreshAction()
   {
      m_hmFactories.put("AUDIT-SUMMARY", new AuditSummaryStatusFactory());
      m_hmFactories.put("UNIT", new UnitStatusFactory());
      m_hmFactories.put("SERVER", new ServerStatusFactory());
      m_hmFactories.put("APP-IQ", new IQStatusFactory());
      m_hmFactories.put("TASK", new TaskStatusFactory());
      m_hmFactories.put("OPERATION", new OperationStatusFactory());
      m_hmFactories.put("POWER", new PowerStatusFactory());
      m_hmFactories.put("IPMI", new IPMIStatusFactory());
      m_hmFactories.put("DATALOG", new DataLogStatusFactory());
   }

   public final ActionForward execute( ActionMapping mapping,
                                       ActionForm form,
                                       HttpServletRequest request,
                                       HttpServletResponse response )
   throws IOException
   {
      if( User.getThreadUser() == null )
      {
         response.sendError( HttpServletResponse.SC_UNAUTHORIZED );
         return null;
      }
      LoginHelper.ignoreAccess( request );

      response.setContentType( "text/html; charset=utf-8" );
      PrintWriter pw = response.getWriter();

      pw.println( "<html>" );
      pw.println( "  <body>" );
      pw.println( "    <form action='/dsview/status.do' method='post'>" );
      pw.println( "      <input type='hidden' value='' name='objects' />" );
      pw.println( "    </form>" );
      // using CDATA is mainly meant for XHTML support which uses the XML format
      // but since CDATA is toted to have no effect in HTML we cover both bases
      pw.println( "    <script type='text/javascript'>//<[CDATA[" );
      // we're inside DynaActionForm so try to get the objects
      String szObjects = (String) ((DynaActionForm)form).get("objects");
      if ( szObjects != null )
      {
         // split up objects
         String aszObjects[] = szObjects.split(";");
         HashMap statusCache = new HashMap();
         for ( int x=0; x < aszObjects.length; x+=2 )
         {
            // get our object type to determine status factory needed
            StatusFactory sf = getFactory( aszObjects[x] );
            // see if we have a factory for this object
            if ( sf != null )
            {
               // get real info from factory
               StatusUpdate su = sf.getUpdate( aszObjects[x+1], statusCache );
               // check for valid pointer
               if ( su != null )
               {
                  // send back update javascript
                  pw.println( "window.parent.status_UpdateStatusObject( '" + 
                        escapeJs( aszObjects[x+1] ) + "', " + su.m_bVisible + ", '" + 
                        escapeJs( su.m_szIcon ) + "', '" + escapeJs( su.m_szLabel ) + "', '" + 
                        escapeJs( su.m_szRefreshId ) + "' );" );
               }
            }
         }
      }
      pw.println( "window.parent.status_IFrameLoaded();" );
      pw.println( "      //]]>" );
      pw.println( "    </script>" );
      pw.println( "  </body>" );
      pw.println( "</html>" );
      
      return null;
   }

   /**
    * Get a status factory to handle the requested object type.
    * @param szType object type to find a factory for.
    * @return the factory that handles the given object type, NULL otherwise.
    */
   private StatusFactory getFactory( String szType )
   {
      return (StatusFactory) m_hmFactories.get( szType );
   }

   /**
    * Escapes a value for use inside a single quoted JavaScript string
    * within an HTML script block.
    * @param sz the value to escape.
    * @return the escaped value.
    */
   private static String escapeJs( String sz )
   {
      String szValue = String.valueOf( sz );
      StringBuilder sb = new StringBuilder( szValue.length() );
      for ( int i = 0; i < szValue.length(); i++ )
      {
         char c = szValue.charAt( i );
         switch ( c )
         {
            case '\\': sb.append( "\\\\" ); break;
            case '\'': sb.append( "\\'" ); break;
            case '"':  sb.append( "\\\"" ); break;
            case '<':  sb.append( "\\x3C" ); break;
            case '>':  sb.append( "\\x3E" ); break;
            case '\n': sb.append( "\\n" ); break;
            case '\r': sb.append( "\\r" ); break;
            case '\u2028': sb.append( "\\u2028" ); break;
            case '\u2029': sb.append( "\\u2029" ); break;
            default:   sb.append( c );
         }
      }
      return sb.toString();
   }

   /**
    * An object that represents status data for use in the client.
    */
   public class StatusUpdate
   {
      // constructor data
      private boolean m_bVisible;
      private String  m_szIcon;
      private String  m_szLabel;
      private String  m_szRefreshId;

      /**
       * Constructs a new StatusUpdate object with all the status data.
       * @param bVisible determines if control will be shown or hidden.
       * @param szIcon the URL to the image to use for the icon.
       * @param szLabel the text to use for the label text area.
       * @param szRefreshId the id used to keep track of multiple
       * asynchronous updates.
       */
      public StatusUpdate( boolean bVisible, String szIcon, String szLabel,
                           String szRefreshId )
      {
         m_bVisible = bVisible;
         m_szIcon = szIcon;
         m_szLabel = szLabel;
         m_szRefreshId = szRefreshId;
      }
   }

   /**
    * Base interface for a status factory.
    */
   private interface StatusFactory
   {
      /**
       * Obtains status data for the requested object.
       * @param szId the id of the object to use to query a status update for.
       * @param cache per-request cache shared between lookups.
       * @return a StatusUpdate object representing the status data for the
       * incoming id.
       */
      public StatusUpdate getUpdate( String szId, HashMap cache );
   }

   /**
    * Status factory used to retrieve Audit log summary icons and text.
    */
   public class AuditSummaryStatusFactory implements StatusFactory
   {
      // used to test for rights
      private RightsRule rr = new RightsRule("DOMAIN_AUDIT_LOG_VIEW");

      public StatusUpdate getUpdate( String szId, HashMap cache )
      {
         long lCount = 0;
         // check rights
         if( rr.test() )
         {
            // nonrecoverable summary count
            if ( szId.endsWith( "-nonrecoverable" ) )
               lCount = AuditLogService.getCount( 32 );
            // critical summary count
            else if ( szId.endsWith( "-critical" ) )
               lCount = AuditLogService.getCount( 16 );
            // non critical summary count
            else if ( szId.endsWith( "-noncritical" ) )
               lCount = AuditLogService.getCount( 8 );
         }
         return new StatusUpdate(lCount > 0 ? true : false, "", "" + lCount, "");
      }
   }
   
   /**
    * Status factory used to retrieve Unit status icons and text.
    */
   public class UnitStatusFactory implements StatusFactory
   {
      // used to test for rights
      private RightsRule rr = new RightsRule("UNIT_VIEW");

      public StatusUpdate getUpdate( String szId, HashMap cache )
      {
         String aszId[] = szId.split("-");
         try
         {
            // load object from database
            Unit unit = Unit.find( Long.parseLong( aszId[ aszId.length - 1 ]));
            // make sure unit found
            if ( unit != null && rr.test(unit) )
            {
               return new StatusUpdate( true, "/dsview/images/unit-status-" +
                     unit.getStatus() + ".gif", unit.getStatusName(), "" );
            }
         }
         catch(SQLException sqle)
         {
            // just let return invalid status data
         }
         return new StatusUpdate(true, "/dsview/images/unit-status-9999.gif",
                                 DSViewI18n.getResourceBundle().getString(
                                       "units.view.status.9999"), "");
      }
   }
   
   /**
    * Status factory used to retrieve Server status icons and text.
    */
   public class ServerStatusFactory implements StatusFactory
   {
      // used to test for rights
      private RightsRule rr = new RightsRule("DOMAIN_SYSTEM_SETTINGS_VIEW");

      public StatusUpdate getUpdate( String szId, HashMap cache )
      {
         // check rights
         if( !rr.test() )
            return null;
         String aszId[] = szId.split("-");
         try
         {
            // load object from database
            DSViewServer server = DSViewServer.find( Long.parseLong( aszId[ aszId.length - 1 ]));
            if ( server == null )
               return null;
            return new StatusUpdate( true, "/dsview/images/server-state-" +
                  server.getStatus() + ".gif", server.getStatusName(), "" );
         }
         catch(SQLException sqle)
         {
            return null;
         }
      }
   }

   /**
    * Status factory used to retrieve IQ status icons and text.
    */
   public class IQStatusFactory implements StatusFactory
   {
      // used to test for rights
      private RightsRule rr = new RightsRule("UNIT_VIEW");

      public StatusUpdate getUpdate( String szId, HashMap cache )
      {
         String aszId[] = szId.split("-", 3);
         try
         {
            // load object from database
            Unit unit = Unit.find( Long.parseLong(aszId[1]));
            // make sure unit found
            if ( unit != null && rr.test(unit))
            {
               Map map = (Map) cache.get( "ripAmp" + unit.getOid() );
               if ( map == null )
               {
                  Amp amp = new Amp();
                  amp.setDefinition(unit, "iqAdaptorView");
                  try{
                  amp.load(true);
                  }
                  catch( java.io.IOException ioe )
                  {
                     /*ignore the exception*/
                  }
                  map = new HashMap();
                  // build a status update for each RIP keyed by its id
                  BeanMap bm = amp.getAmpMap().getBeanMap("rips");
                  for(Iterator iter = bm.values().iterator(); iter.hasNext();)
                  {
                     AmpMap am = (AmpMap) iter.next();
                     String szEID = (String) am.getAmpValue("ripId").getValue();
                     // use status values as value so we don't call this too often
                     String szHash =   (am.getAmpValue("ripStatus") == null ? null : am.getAmpValue("ripStatus").getValue()) + " " +
                                       (am.getAmpValue("ripUpgradeStatus") == null ? null : am.getAmpValue("ripUpgradeStatus").getValue());
                     // check to see if rip is upgrading
                     if ( (am.getAmpValue("ripUpgradeStatus") != null) && am.getAmpValue("ripUpgradeStatus").getValue().equals("inProgress"))
                        map.put( szEID, new StatusUpdate( true, "/dsview/images/rip-status-1.gif",
                                 DSViewI18n.getResourceBundle().getString("data.symbols.ripStatus.upgrading"), szHash ));
                     else if ( (am.getAmpValue("ripStatus") != null) && am.getAmpValue("ripStatus").getValue().equals("offline"))
                        map.put( szEID, new StatusUpdate( true, "/dsview/images/rip-status-3.gif",
                                 DSViewI18n.getResourceBundle().getString("data.symbols.ripStatus.offline"), szHash ));
                     else
                        map.put( szEID, new StatusUpdate( true, "/dsview/images/rip-status-2.gif",
                                 DSViewI18n.getResourceBundle().getString("data.symbols.ripStatus.online"), szHash ));
                  }
               }
               StatusUpdate su = (StatusUpdate) map.get(aszId[2]);
               if (su != null)
                  return su;
            }
         }
         catch(SQLException sqle)
         {
            // just let return invalid status data
         }
         return new StatusUpdate(true, "/dsview/images/rip-status-3.gif",
                 DSViewI18n.getResourceBundle().getString("data.symbols.ripStatus.offline"), "");
      }
   }

   /**
    * Status factory used to retrieve IPMI power status icons and text.
    */
   public class IPMIStatusFactory implements StatusFactory
   {
      // used to test for rights
      private RightsRule rr = new RightsRule("UNIT_VIEW");

      public StatusUpdate getUpdate( String szId, HashMap cache )
      {
         String aszId[] = szId.split("-");
         int nState = 0;
         try
         {
            // make sure unit connection is valid
            UnitConnection uc =
                  UnitConnection.find( Long.parseLong(aszId[aszId.length - 1]));
            if ( uc != null )
            {
               Unit unit = uc.getTargetSideUnit();
               if ( unit != null && rr.test(unit) )
               {
                  IpmiFeatureInterface ifi =
                     (IpmiFeatureInterface) unit.getNmm().
                        getFeatureInterface( "Ipmi" );
                  if ( ifi != null )
                  {
                     long chassisStatus = ifi.getChassisStatus(uc);
                     if ( (chassisStatus & 256) != 0 )
                        nState = 1;
                  }
               }
            }
         }
         catch(NmmOperationException noe)
         {
            // failed get pwr status
         }
         catch(SQLException sqle)
         {
            // just let return default status data
         }
         return new StatusUpdate( true, "", DSViewI18n.getResourceBundle().
               getString( "units.ipmi.overview.powerstatus." + nState ) , "" );
      }
   }

   /**
    * Status factory used to retrieve power status icons and text.
    */
   public class PowerStatusFactory implements StatusFactory
   {
      // used to test for rights
      private RightsRule rr = new RightsRule("UNIT_VIEW");

      public StatusUpdate getUpdate( String szId, HashMap cache )
      {
         String aszId[] = szId.split("-");
         int nPowerState = 0;
         try
         {
            // make sure unit connection is valid
            UnitConnection uc =
                  UnitConnection.find( Long.parseLong(aszId[aszId.length - 1]));
            if ( uc != null )
            {
               Unit unit = uc.getTargetSideUnit();
               if ( unit != null && rr.test(unit) )
               {
                  PowerControlFeatureInterface pcfi =
                     (PowerControlFeatureInterface) unit.getNmm().
                        getFeatureInterface( "PowerControl" );
                  if ( pcfi != null )
                  {
                     List listPowerConn = new ArrayList();
                     listPowerConn.add(uc);
                     List listConnStatus = pcfi.getPowerState(listPowerConn);
                     ConnectionStatus connStatus =
                        (ConnectionStatus) listConnStatus.get(0);
                     if ( connStatus != null )
                     {
                        // add-on NMM controllers need their power status mapped for display
                        ConnectionPath cp = connStatus.getConnPath();
                        Unit unitController = cp.getUserSideUnit();
                        if ((unitController.getNmm() instanceof NmmAddOn))
                        {
                          nPowerState = MappingConstantsHelper.mapDisplayPowerStatus(connStatus.getPowerStatus());
                        }
                        else
                        {
                          nPowerState = connStatus.getPowerStatus();
                        }
                     }
                  }
               }
            }
         }
         catch(SQLException sqle)
         {
            // just let return default status data
         }
         return new StatusUpdate( true, "/dsview/images/power-status-" +
               nPowerState + ".gif", DSViewI18n.getResourceBundle().
               getString( "units.power.status." + nPowerState ) , "" );
      }
   }

   /**
    * Status factory used to retrieve Task status icons and text.
    */
   public class TaskStatusFactory implements StatusFactory
   {
      // used to test for rights
      private RightsRule rr = new RightsRule("DOMAIN_TASKS_VIEW_ALL");

      public StatusUpdate getUpdate( String szId, HashMap cache )
      {
         String aszId[] = szId.split("-");
         try
         {
            // load task object from database
            ScheduledTask task = ScheduledTask.find( Long.parseLong( aszId[ aszId.length - 1 ]));
            if ( task == null )
               return null;

            // check for proper rights or ownership
            if ( !rr.test() && task.getCreatorId() != User.getThreadUser().getOid()){
               return null;
            }
            // check for correct domain
            if ( task.getDomainId() != User.getThreadUser().getActiveDomainId() &&
                  task.getDomainId() != -1 )
            {
               // not valid for the current domain, return nothing
               return null;
            }

            return new StatusUpdate( true, "/dsview/images/task-state-" +
                  task.getState() + ".gif", task.getStateName(), task.getState() + "-" + task.getLastModified() );
         }
         catch(SQLException sqle)
         {
            return null;
         }
      }
   }

   /**
    * Status factory used to retrieve task operation status icons and text.
    */
   public class OperationStatusFactory implements StatusFactory
   {
      // used to test for rights
      private RightsRule rr = new RightsRule("DOMAIN_TASKS_VIEW_ALL");

      public StatusUpdate getUpdate( String szId, HashMap cache )
      {
         String aszId[] = szId.split("-");
         try
         {
            // load task object from database
            ScheduledTask task = ScheduledTask.find( Long.parseLong( aszId[ aszId.length - 1 ]));
            if ( task == null )
               return null;
            // check for proper rights or ownership
            if ( !rr.test() && task.getCreatorId() != User.getThreadUser().getOid()){
               return null;
            }
            // check for correct domain
            if ( task.getDomainId() != User.getThreadUser().getActiveDomainId() &&
                  task.getDomainId() != -1 )
            {
               // not valid for the current domain, return nothing
               return null;
            }
            return new StatusUpdate( true, "/dsview/images/task-state-" +
                  task.getState() + ".gif", task.getResultMessage(), task.getState() + "-" + task.getLastModified() );
         }
         catch(SQLException sqle)
         {
            return null;
         }
      }
   }
   
   /**
    * Status factory used to retrieve data log display types.
    */
   public class DataLogStatusFactory implements StatusFactory
   {
      // used to test for rights
      private RightsRule rr = new RightsRule("DOMAIN_AUDIT_LOG_VIEW");

      public StatusUpdate getUpdate( String szId, HashMap cache )
      {
         // check rights
         if( !rr.test() )
            return null;
         String aszId[] = szId.split("-");
         try
         {
            // load SyslogFileRecord object from database
            SyslogFileRecord fileRecord = SyslogFileRecord.find( Long.parseLong( aszId[ aszId.length - 1 ]));
            if ( fileRecord == null )
               return null;
            return new StatusUpdate( true, "", fileRecord.getDisplayType(), "" );
         }
         catch(SQLException sqle)
         {
        	Trace.logInfo("DataLogStatusFactory:getUpdate", "Failed to get status for " + szId + ".Error: " + sqle.getMessage());
            return null;
         }
      }
   }

   // hashtable that holds all the status factories
   private final HashMap m_hmFactories = new HashMap();
}
