package com.valtarex.dsview.server.action.units.units.merge;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.DynaValidatorForm;

public class MergeTargetDevicesAction extends AbstractDSViewAction
{
   private static final String TRACE_CONTEXT = "MergeTargetDevicesAction";

   // ------------------------------------------------------------------------
   /**
    * Initializes the form when the action is first invoked.
    * 
    * @param mapping
    *           The ActionMapping used to select this instance
    * @param form
    *           The form bean associated with the action
    * @param errors
    *           Container for validation errors
    * @param request
    *           The http request we are processing
    * @param bInitializeForm
    *           indicates whether to requery the form's data
    */
   @SuppressWarnings("rawtypes")
   public void init(ActionMapping mapping, ActionForm form,
         ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
   {
      if ("init".equals(request.getParameter("type"))) 
      {
         String selectedOids = request.getParameter("oids");

         if (StringUtils.isEmpty(selectedOids)) 
         {
            DynaValidatorForm mergeForm = (DynaValidatorForm) form;
            selectedOids = (String) mergeForm
                  .get("selectedOids");
         }

         HashMap<String, String> hmConnectionPaths = new HashMap<String, String>();

         try {

            if (!StringUtils.isEmpty(selectedOids)) 
            {
               StringTokenizer tokenizer = new StringTokenizer(selectedOids, ",");
               while (tokenizer.hasMoreTokens()) 
               {
                  String mergeUnitOidStr = tokenizer.nextToken();
                  long mergeOid = new Long(mergeUnitOidStr);
   
                  MergeUnitHelper.findPaths(mergeOid, hmConnectionPaths);
               }
            }

            // List the interface details for the merge target wiz.
            request.setAttribute("connectionPaths",
                  hmConnectionPaths);

            // List the target units for the merge target wiz.
            request.setAttribute("availTargets",
                  MergeUnitHelper.getTargetUnits(selectedOids));
         }
         catch (SQLException sqle)
         {
            Trace.logError(TRACE_CONTEXT, "SQL Exception ", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
         }
      }
   }

   // ------------------------------------------------------------------------
   /**
    * Starts processing of the action.
    * 
    * @param mapping
    *           The ActionMapping used to select this instance
    * @param form
    *           The form bean associated with the action
    * @param errors
    *           Container for validation errors
    * @param request
    *           The http request we are processing
    */
   @SuppressWarnings("rawtypes")
   public ActionForward startAction(ActionMapping mapping, ActionForm form,
         ActionErrors errors, HttpServletRequest request) 
   {
      if ("init".equals(request.getParameter("type"))) 
      {
         return (mapping.getInputForward());
      }

      DynaValidatorForm mergeForm = (DynaValidatorForm) form;
      String selectedOids = (String) mergeForm.get("selectedOids");

      boolean szMergePropertiesFlag = ((Boolean)mergeForm.get("mergeProperties")).booleanValue();

      boolean mergeResult = true;

      try 
      {
         mergeResult = MergeUnitHelper.mergeTargets(selectedOids, szMergePropertiesFlag);
      } 
      catch (SQLException sqle) 
      {
         Trace.logError(TRACE_CONTEXT, "SQL Exception ", sqle);
         errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
         markInError(request);
         mergeResult = false;
      }

      if (mergeResult) 
      {
         return mapping.findForward("success");
      } 
      else 
      {
         return mapping.getInputForward();
      }
   }
   
}
