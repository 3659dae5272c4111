/*
 * Drives the merge-target-devices wizard as a series of pages that share one form. The welcome
 * page fixes the navigation location, and the selection page offers the managed target devices of
 * the user's active domain and requires at least two picks. The confirm page then lists the
 * connection paths involved, and the operation page performs the merge. Selected oids travel as a
 * comma-separated string whose first entry is the surviving unit. Every page re-reads unitOid
 * through updateUnitOid, and both that lookup and the merge use the single static transaction
 * manager tranz, which the operation page brackets with begin and end.
 */
package com.valtarex.dsview.server.action.units.units.merge;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.operations.OperationTypeHelper;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Wizard that controls the merge target device process.
 */
public class MergeTargetDevicesWizard extends WizardAction
{
   /**
    * Injected statically, so every page class and updateUnitOid share this one transaction
    * manager; it must be set before any page calls Unit.find with it.
    */
   @Inject protected static TransactionManager tranz;

   // ========================================================================
   private static final String TRACE_CONTEXT = "MergeTargetDevicesWizard";

   // ========================================================================
   /**
    * First page of the wizard; sets up the navigation location.
    */
   public static class WelcomePage extends WizardPage
   {
      private static final String TRACE_CONTEXT = "WelcomePage";

      // --------------------------------------------------------
      public void init(HttpServletRequest request, WizardActionForm waf,
            ActionErrors errors)
      {
         // Runs first so navLocation is in the form before the unit lookup; later pages copy it
         // back from the form, not from the request.
         initNavLocation(request, waf, errors);
         updateUnitOid(request, waf, errors);
      }
      
      // --------------------------------------------------------
      // Sets the navigation location of the Left Hand Nav based on the
      // request's nav source
      private static void initNavLocation(HttpServletRequest request,
            WizardActionForm waf, ActionErrors errors)
      {
         String szNavSource = request
               .getParameter("navSource");

         // A missing navSource becomes an empty string, so the helper always receives a non-null
         // value.
         if (szNavSource == null)
            szNavSource = "";

         String szNavLocation = MergeUnitHelper
               .getTargetDeviceNavLocation(szNavSource);
         
         // Stored in the form so it survives to later pages, and on the request for this page's
         // own rendering.
         waf.set("navLocation", szNavLocation);

         request.setAttribute("navLocation",
               szNavLocation);
      }
   }

   // ========================================================================
   /**
    * Wizard page that lets the user select the target devices to merge.
    */
   public static class SelectTargetsWizardPage extends WizardPage
   {
      public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
      {
         request.setAttribute("navLocation", (String)waf.get("navLocation"));
         updateUnitOid(request, waf, errors);

         // Get the target units for the merge target wiz.
         HashMap hmAvailTargets = new HashMap();
         Unit unit;

         try 
         {
            // Only units in the current user's active domain are candidates; the operation page
            // later rejects any oid outside that same domain.
            Domain dom = User.getThreadUser().getActiveDomain();
            List/*<Unit>*/ list = Unit.findAllByDomain(dom);
            
            if (list.isEmpty() == false)
            {
               for (ListIterator iter = list.listIterator() ; iter.hasNext() ; )
               {
                  unit = (Unit)iter.next(); 
                                 
                  // A unit is offered only when it is a target device and is managed. Generic
                  // target devices always qualify, while others qualify only if the
                  // avctMergeTargetDevice operation is not marked unsupported for them.
                  if ((unit.isTargetDevice()) &&
                      (!unit.isUnManaged()))
                  {
                     if (unit.isGenericTargetDevice())
                     {
                        // Keyed by the oid in decimal string form, the same form the selected oid
                        // list is later parsed from, and valued by display name.
                        hmAvailTargets.put(Long.toString(unit.getOid()), unit.getName());
                     }
                     // Non-Generic Target Devices        
                     else if (!OperationTypeHelper.isUnsupportedUnitOperation(unit,
                           "avctMergeTargetDevice"))
                     {
                        hmAvailTargets.put(Long.toString(unit.getOid()), unit
                              .getName());
                     }
                  }
               }
            }            
         }
         catch (SQLException sqle)
         {
            Trace.logError("SelectTargetsWizardPage", "SQL Exception ", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            // The map published below then holds whatever was gathered before the failure, and the
            // request is marked in error.
            markInError(request);
         }

         request.setAttribute("availTargets", hmAvailTargets);

         // When the wizard is started up, initialize the selected oids to
         // the oid of the primary unit
         String szSelectedOids = (String) waf.get("selectedOids");
         // On first display the selection defaults to the unitOid that updateUnitOid just stored,
         // so the unit the wizard was opened for is preselected.
         if (szSelectedOids.equals(""))
         {
            waf.set("selectedOids",
                  (String) waf.get("unitOid"));
         }
      }

      /**
       * Called by processAction after required fields of html form validated.
       * Requires at least two selected units when moving to the next page.
       */
      public void validate(String szNav, HttpServletRequest request, WizardActionForm waf,
            ActionErrors errors)
      {
         // The check runs only on NAV_NEXT, so other navigation is never blocked by a short
         // selection.
         if (szNav.equals(NAV_NEXT))
         {
            Trace.logInfo("SelectTargetsWizardPage", "In validate");
            String szSelectedOids = (String) waf.get("selectedOids");

            int countTokens = 0;
            if (szSelectedOids != null)
            {
               // StringTokenizer skips empty pieces, so "12,34" counts 2 and passes, while "12"
               // counts 1 and ",," counts 0, and both add the selectTargets error.
               StringTokenizer sToken = new StringTokenizer(szSelectedOids, ",");
               while (sToken.hasMoreTokens())
               {
                  sToken.nextToken();
                  countTokens++;
               }
            }
            // A merge needs the surviving unit plus at least one unit to fold into it.
            if (countTokens <= 1)
            {
               errors.add("selectedOids", new ActionError(
                     "units.tools.mergewizard.selectTargets.error"));
               return;
            }
         }
      }
   }

   // ===========================================================================
   /**
    * Wizard page that presents the merge summary to the user.
    */
   public static class ConfirmWizardPage extends WizardPage
   {
      public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
      {
         request.setAttribute("navLocation", (String)waf.get("navLocation"));
         updateUnitOid(request, waf, errors);

         HashMap hmConnectionPaths = new HashMap();

         // The selection page's validate requires two or more tokens before moving on, so the
         // first token is normally present. Every unit in the list, the target included,
         // contributes its connection paths, and oids with no unit are skipped.
         String szSelectedOids = (String) waf.get("selectedOids");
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
               waf.set("mergeTargetText",
                     new String(unit.getName()));

               while (sToken.hasMoreTokens())
               {
                  String szOid = sToken.nextToken();
                  unit = Unit.find(new Long(szOid).longValue());
                  if (unit != null)
                  {
                     findPaths(unit, hmConnectionPaths);
                  }
               }
            }
            catch (SQLException sqle)
            {
               // Paths gathered before the failure are still published below, together with a
               // global errors.db message.
               Trace.logError("ConfirmWizardPage", "SQL Exception ", sqle);
               errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            }
         }

         request.setAttribute("connectionPaths",
               hmConnectionPaths);
      }

      private void findPaths(Unit unit, HashMap pathMap) throws SQLException
      {
         List /* <UnitConnection> */unitConns = unit
               .getUserSideUnitMappings();
         for (Iterator/* <UnitConnection> */connsIter = unitConns.iterator(); connsIter.hasNext();)
         {
            UnitConnection uc = (UnitConnection) connsIter.next();
            List /* <ConnectionPath> */paths = ConnectionPathHelper.getConnectionPathsToEndPoint(uc);
            for (Iterator/* <ConnectionPath> */pathsIter = paths.iterator(); pathsIter.hasNext();)
            {
               ConnectionPath path = (ConnectionPath) pathsIter.next();
               // Deduplication is by path text across all keys: a path already shown for any
               // earlier connection or unit is not added again.
               if (!pathMap.values().contains(path.toString()))
               {
                  pathMap.put(Long.toString(uc.getOid()), path.toString());
               }
            }
         }
      }
   }

   // ===========================================================================
   public static class OperationWizardPage extends WizardPage
   {
      /**
       * Called before displaying the page.
       */
      public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
      {
         request.setAttribute("navLocation", (String)waf.get("navLocation"));
         updateUnitOid(request, waf, errors);
      }

      /**
       * Returns "failed" on a domain mismatch or database error and "success" otherwise, including
       * when no oids are selected at all.
       */
      public String action(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
      {
         Trace.logInfo("OperationWizardPage", "In action");

         String szSelectedOids = (String) waf.get("selectedOids");
         boolean szMergePropertiesFlag = ((Boolean) waf.get("mergeProperties")).booleanValue();

         if (szSelectedOids != null)
         {
            StringTokenizer sToken = new StringTokenizer(szSelectedOids, ",");

            // Retrieve the first target selected as the merge unit
            String szTargetOid = sToken.nextToken();
            Long lTargetOid = new Long(szTargetOid);

            String szDeleteLogNames = "";

            try
            {
               // Everything from the lookups to the deletes runs in one transaction; each failure
               // path marks it rollback-only before returning, and the finally block ends it.
               tranz.begin();
               
               Unit targetUnit = Unit.find(tranz, lTargetOid.longValue());

               while (sToken.hasMoreTokens())
               {
                  String szOid = sToken.nextToken();
                  Unit srcUnit = Unit.find(tranz, new Long(szOid).longValue());

                  // Oids with no matching unit are skipped silently; the target's own token was
                  // consumed above, so the target is never merged into itself.
                  if (srcUnit != null)
                  {
                     // only units of the user's active domain, as the page that lists them offers
                     if (targetUnit.getDomainId() != User.getThreadUser().getActiveDomainId()
                        || srcUnit.getDomainId() != User.getThreadUser().getActiveDomainId())
                     {
                        // A single unit outside the active domain aborts the whole merge: units
                        // already redirected or deleted earlier in this transaction fall under the
                        // same rollback-only mark.
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unauthorized"));
                        tranz.setRollbackOnly();
                        return ("failed");
                     }
                     // Redirect the connections to the target unit.
                     List /* <UnitConnection> */unitConns = srcUnit
                           .getUserSideUnitMappings(tranz);
                     for (Iterator conns = unitConns.iterator(); conns.hasNext();)
                     {
                        UnitConnection uc = (UnitConnection) conns.next();
                        // Each user-side connection of the source is repointed at the target and
                        // saved before the source is deleted, so those connections survive the
                        // deletion on the target.
                        uc.setTargetSideUnit(targetUnit);
                        uc.save(tranz);
                     }

                     // Merge the source unit's ip address into the target unit
                     targetUnit.mergeIpAddress(tranz, srcUnit);

                     // If mergeProperties is checked, copy the unit properties.
                     if (szMergePropertiesFlag)
                     {
                        // Properties are copied only when the mergeProperties box was checked; the
                        // extended properties below are merged either way, and each merge is saved
                        // right away.
                        targetUnit.mergeProperties(tranz, srcUnit);
                        targetUnit.save(tranz);
                     }

                     targetUnit.mergeExtendedProperties(tranz, srcUnit);
                     targetUnit.save(tranz);

                     // Delete the source unit
                     szDeleteLogNames = szDeleteLogNames + srcUnit.getName() + (char) 0;
                     srcUnit.delete(tranz);
                  }
               }

               // Trim the trailing separator
               if (szDeleteLogNames.length() > 0)
               {
                  szDeleteLogNames = szDeleteLogNames.substring(0, szDeleteLogNames.length() - 1);
               }

               // Two audit entries are written: a merge event on the target with the joined
               // deleted names and the target name, and a deletion event carrying the same joined
               // names.
               AuditLogService.logUnit(AuditEvent.EVENT_UNIT_MERGE_TARGET, targetUnit, new String[]{szDeleteLogNames, targetUnit.getName()});
               AuditLogService.log(User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_UNIT_DELETED, targetUnit, User.getThreadUser().getName(), new String[]{szDeleteLogNames});
            }
            catch (SQLException sqle)
            {
               Trace.logError("OperationWizardPage", "Got exception" + sqle);
               errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
               tranz.setRollbackOnly();
               return ("failed");
            }
            finally
            {
               // Runs after the early returns in try and catch as well as after a normal finish,
               // so the transaction is ended on every path out of the block.
               tranz.end();
            }
         }

         return ("success");
      }
   }

   // ---------------------------------------------------------------------------
   /**
    * Wizard page indicating that the merge target device process was
    * successful.
    */
   public static class SuccessPage extends WizardPage
   {
      @SuppressWarnings("unused")
	private static final String TRACE_CONTEXT = "SuccessPage";

      public void init(HttpServletRequest request, WizardActionForm form, ActionErrors errors)
      {
         // The success and failure pages only republish the navigation location and the wizard's
         // unit for rendering.
         request.setAttribute("navLocation",(String) form.get("navLocation"));
         updateUnitOid(request, form, errors);
      }
   }

   // ---------------------------------------------------------------------------
   /**
    * Wizard page indicating that the merge target device process failed.
    */
   public static class FailurePage extends WizardPage
   {
      @SuppressWarnings("unused")
	private static final String TRACE_CONTEXT = "FailurePage";

      public void init(HttpServletRequest request, WizardActionForm form, ActionErrors errors)
      {
         request.setAttribute("navLocation", (String) form.get("navLocation"));
         updateUnitOid(request, form, errors);
      }
   }

   // ---------------------------------------------------------------------------
   /**
    * The unit oid is typically embedded in the url of jsp files so we can pick
    * it up into the form for persistence.
    * 
    * @param request
    *           - the servlet request.
    * @param waf
    *           - the form.
    * @param errors
    *           - ActionErrors.
    */
   private static void updateUnitOid(HttpServletRequest request,
         WizardActionForm waf, ActionErrors errors)
   {
      try
      {
         // A value already in the form wins; the request parameter is read only when the form has
         // none, and storing it back keeps it for later pages.
         String szUnitOid = (String) waf.get("unitOid");

         if (szUnitOid == null || szUnitOid.length() == 0)
            szUnitOid = request.getParameter("unitOid");

         // With no oid anywhere, the method leaves the request without a unit attribute and adds
         // no error.
         if (szUnitOid == null)
            return;

         waf.set("unitOid", szUnitOid);
         // Looked up through the shared transaction manager; an unknown oid yields a
         // unit-not-found error and marks the request in error instead of setting the attribute.
         Unit unit = Unit.find(tranz, Long.valueOf(szUnitOid).longValue());
         if (unit != null)
         {
            request.setAttribute("unit", unit);
         }
         else
         {
            // Unit oid not found
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                  "errors.unit.notfound"));
            markInError(request);
         }
      }
      catch (SQLException sqle)
      {
         // A database failure is reported the same way, with errors.db and the request marked in
         // error.
         Trace.logError("MergeTargetDevicesWizard",
               "A database error has occurred", sqle);
         errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
               "errors.db"));
         markInError(request);
      }
      finally
      {
      }
   }
}
