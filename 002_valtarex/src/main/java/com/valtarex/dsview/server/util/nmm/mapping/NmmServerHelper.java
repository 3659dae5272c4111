/*
 * Flattens one DSView server record into a map keyed by Avct names. Identity fields come straight
 * from the server, the address is picked by role, and each service port comes from the server's
 * SystemServer settings when that property is present, otherwise from a service default or the
 * server's own port. A SQLException from the lookups is logged and rethrown as
 * NmmOperationException.
 */
package com.valtarex.dsview.server.util.nmm.mapping;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.service.logger.SystemLogService;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.proxy.ProxyService;
import com.valtarex.dsview.server.service.ssh.SshService;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class NmmServerHelper
{
   final private static String TRACE_CONTEXT = NmmServerHelper.class.getSimpleName();   

   /**
    * Numeric identity fields are stored as Long and Integer, while every port taken from settings
    * or defaults is stored as a String. For a role other than 1 or 2 no AvctAddress entry is put
    * at all.
    */
   public static Map convertDSViewServer(TransactionManager tzm, DSViewServer server) throws NmmOperationException
   {
      try 
      {      
         Map serverMap = new HashMap();
         
         serverMap.put("AvctClassification", "avctServer");   
         serverMap.put("AvctOid", new Long(server.getOid()));
         serverMap.put("AvctGuid", server.getGuid());
         serverMap.put("AvctPort", new Integer(server.getPort()));
         
         // Determine the appropriate address, based on the role (1 = primary, 2 = backup).
         if (server.getRole() == 1)
         {
            serverMap.put("AvctAddress", server.getPrimaryAddress());
         }
         else if (server.getRole() == 2)
         {
            serverMap.put("AvctAddress", server.getBackupAddress());
         }
         
         serverMap.put("AvctName", server.getName());
         serverMap.put("AvctRole", MappingConstantsHelper.getServerRole(server.getRole()));
         serverMap.put("AvctCertificate", server.getCertificate(tzm).getX509Certificate());
   
         //
         // SSH related info
         //
         Settings settings = null;
         String szSetting = null;
         // Settings owned by and targeting this same server under the name SystemServer; a null
         // result sends every port below to its default.
         settings = Settings.findByOwnerAndTargetAndName(tzm, server, server, "SystemServer");
         
         if (settings != null && settings.getProperty("sshPort") != null)
         {
            szSetting = settings.getProperty("sshPort");
         }
         else
         {
            szSetting = String.valueOf(SshService.getPort());
         }
         
         serverMap.put("AvctSshPort", szSetting);
         
         szSetting = "" + server.getPort();
         
         if (settings != null && settings.getProperty("ipv6ProxyPort") != null)
         {
            szSetting = settings.getProperty("ipv6ProxyPort");
         }
         else
         {
            // Without the ipv6ProxyPort property the value is one above the SSH service port, for
            // example 23 when SshService.getPort() returns 22.
            szSetting = String.valueOf(SshService.getPort()+1);
         }
         
         serverMap.put("AvctSshProxyPort", szSetting);
         
         //
         // Web related info
         //
         
         if (settings != null && settings.getProperty("netPort") != null)
         {
            szSetting = settings.getProperty("netPort");
         }
         else
         {
            // Falls back to the port stored on the server record, the same one already put under
            // AvctPort.
            szSetting = "" + server.getPort();
         }
         
         // HTTPS and HTTP share one value, either the netPort property or the server port.
         serverMap.put("AvctHttpsPort", szSetting);
         serverMap.put("AvctHttpPort", szSetting);
         
         //
         // Syslog related info
         // 
         if (settings != null && settings.getProperty("syslogPort") != null)
         {
            szSetting = settings.getProperty("syslogPort");
         }
         else
         {
            szSetting = String.valueOf(SystemLogService.DEFAULT_PORT);
         }
         
         serverMap.put("AvctSyslogPort", szSetting);
         
         //
         // Proxy Ports
         //
         if (settings != null && settings.getProperty("proxyPort") != null)
         {
            szSetting = settings.getProperty("proxyPort");
         }
         else
         {
            szSetting = String.valueOf(ProxyService.getPort());
         }         

         serverMap.put("AvctProxyPort", szSetting);         
         
         return serverMap;
      } 
      catch (SQLException sqle) 
      {
         String szMsg = "Unable to access the database while converting DSView server information";
         DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg, sqle);
         // Only SQLException is translated here; the message is logged together with the cause
         // before the wrapped exception is thrown.
         throw new NmmOperationException(szMsg, sqle);
      }
   }
}
