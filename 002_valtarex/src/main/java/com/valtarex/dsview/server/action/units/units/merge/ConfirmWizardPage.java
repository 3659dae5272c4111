/*
 * Builds the confirmation data for a merge. It reads the comma-separated selected unit oids from
 * the wizard form and stores the first unit's name as the merge target text. It then collects the
 * connection paths of every unit it finds into one map, which it publishes on the request as
 * connectionPaths. findPaths fills that shared map in place, so paths already gathered for earlier
 * units suppress identical path text for later ones.
 */
package com.valtarex.dsview.server.action.units.units.merge;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class ConfirmWizardPage extends WizardPage
{
   public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
   {
      HashMap hmConnectionPaths = new HashMap();

      String szSelectedOids = (String)waf.get("selectedOids");
      if (szSelectedOids != null)
      {
         Unit unit;
         StringTokenizer sToken = new StringTokenizer(szSelectedOids, ",");
         
         // Retrieve the first target selected as the merge unit
         String szTargetOid = sToken.nextToken();
         Long lTargetOid = new Long(szTargetOid);
         try
         {
            unit = Unit.find(lTargetOid.longValue());
            findPaths(unit, hmConnectionPaths);
            waf.set("mergeTargetText", new String (unit.getName()));
            // The remaining oids are the units merged away; an oid with no matching unit is passed
            // over instead of failing the page.
            while (sToken.hasMoreTokens())
            {
               String szOid = sToken.nextToken();
               unit =  Unit.find(new Long(szOid).longValue());
               if (unit != null) 
               {
                  findPaths(unit, hmConnectionPaths);
               }
            }
         }
         catch (SQLException sqle)
         {
            // A database error stops the scan, but any paths collected before it are still
            // published below, next to the global errors.db message.
            Trace.logError("ConfirmWizardPage", "SQL Exception ", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
         }  
      }

      request.setAttribute("connectionPaths", hmConnectionPaths);
   }
   
   private void findPaths(Unit unit, HashMap pathMap) throws SQLException
   {
      // Keys are connection oids as strings and values are path texts; a path whose text is
      // already stored under any key is skipped.
      List /* <UnitConnection> */unitConns = unit.getUserSideUnitMappings();
      for (Iterator/*<UnitConnection>*/ connsIter = unitConns.iterator() ; connsIter.hasNext() ; )
      {
         UnitConnection uc = (UnitConnection)connsIter.next();
         List /* <ConnectionPath> */paths = ConnectionPathHelper.getConnectionPathsToEndPoint(uc);
         for (Iterator/*<ConnectionPath>*/ pathsIter = paths.iterator() ; pathsIter.hasNext() ; )
         {
            ConnectionPath path = (ConnectionPath)pathsIter.next();
            
            if (!pathMap.values().contains(path.toString()))
               pathMap.put(Long.toString(uc.getOid()), path.toString());
         }
      }
   }
   
}
