/*
 * Serves a page that lists the sessions open on a unit, and lets the user disconnect chosen ones.
 * init finds the unit from the form's oid, checks the unit view right, and stores the unit and the
 * user's effective preemption level on the request. startAction disconnects each comma-separated
 * session id through the unit's Nmm Session feature when the action is Disconnect, then pauses.
 * completeAction reads the stored unit back and loads the sessionsView AMP data. It drops stealth
 * sessions, rewrites each row into display values, resolves KVM and serial server names through
 * the database connection mappings, and stores the filtered, sorted list as the sessions
 * attribute.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.sessions;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpHelper;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.amp.BeanMap;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.SessionFeatureInterface;
import com.valtarex.dsview.server.util.CalendarHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ViewSessionsAction extends AbstractDSViewAction
{
   /**
    * Checked in init against the unit that was looked up, while the rule methods below name the
    * domain-level DOMAIN_UNIT_VIEW.
    */
   private final static RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");

   /**
    * Compared exactly, case included, with the form's action value; with any other action no
    * session is disconnected.
    */
   protected static String BUTTON_DISCONNECT = "Disconnect";

   /**
    * Default pause in milliseconds at the end of startAction. startAction raises only its local
    * copy to 3000, so this field stays 500 for later requests.
    */
   private long m_ampWaitTime = 500L;

   /*
    * (non-Javadoc)
    * 
    * @see com.valtarex.dsview.server.action.AbstractDSViewAction#getReadRightsRule()
    */
   @Override
   public RightsRule getReadRightsRule()
   {
      // Read and write use the same DOMAIN_UNIT_VIEW rule; a new rule object is built on each
      // call.
      return new RightsRule("DOMAIN_UNIT_VIEW");
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.valtarex.dsview.server.action.AbstractDSViewAction#getWriteRightsRule()
    */
   @Override
   public RightsRule getWriteRightsRule()
   {
      return new RightsRule("DOMAIN_UNIT_VIEW");
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.valtarex.dsview.server.action.AbstractDSViewAction#init(org.apache.struts.action.ActionMapping,
    * org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest,
    * boolean)
    */
   @Override
   public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request,
         boolean bInitializeForm)
   {

      DynaActionForm daf = (DynaActionForm) form;
      try
      {
         // The oid field must hold a Long; a missing value or another type throws and is rethrown
         // below as a RuntimeException.
         Unit unit = Unit.find(((Long) daf.get("oid")).longValue());
         if (unit == null)
         {
            // An unknown unit records a global error and returns before the unit attribute is set.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(("errors.unit.notfound")));
            markInError(request);
            return;
         }
         else if (!TARGET_READ_RIGHT.test(unit))
         {
            // The unit exists but fails the UNIT_VIEW test; this returns without adding an error
            // message.
            markUnauthorized(request);
            return;
         }
         // completeAction reads this attribute back as its unit, so it depends on this step having
         // run.
         request.setAttribute("unit", unit);

         // add the logged in user's premption level
         User user = User.getThreadUser();
         int preemptLevel = user.getEffectivePreemptionLevel();
         // Stored under the key userPremptLevel, so readers must use that exact spelling.
         request.setAttribute("userPremptLevel", new Integer(preemptLevel));
      }
      catch (Exception e)
      {
         // Every exception, including database failures from Unit.find, is wrapped and propagates
         // instead of becoming an action error.
         throw new RuntimeException(e);
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.valtarex.dsview.server.action.AbstractDSViewAction#startAction(org.apache.struts.action.ActionMapping,
    * org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors,
    * javax.servlet.http.HttpServletRequest)
    */
   @Override
   public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
         HttpServletRequest request)
   {
      DynaActionForm daf = (DynaActionForm) form;
      String szAction = daf.get("action").toString();
      // Local copy, so raising the wait for a disconnect affects only this request.
      long ampWaitTime = m_ampWaitTime;

      try
      {
         long oid = ((Long) daf.get("oid")).longValue();
         Unit unit = Unit.find(oid);

         Nmm nmm = unit == null ? null : unit.getNmm();
         // A missing unit, or one with no Nmm, returns to the input page at once, with no error
         // and no pause.
         if (unit == null || nmm == null)
         {
            return mapping.getInputForward();
         }

         // The feature is fetched by the name Session and cast to the session interface; a null
         // result also returns without error.
         SessionFeatureInterface sessionFeature = (SessionFeatureInterface) nmm
               .getFeatureInterface("Session");

         if (sessionFeature == null)
         {
            return mapping.getInputForward();
         }

         // handle disconnect....
         String szIndices = daf.get("oids").toString();

         // oids holds comma-separated session ids. For example, "3,7" yields tokens 3 and 7, each
         // disconnected in turn. An empty string yields no tokens, and StringTokenizer skips empty
         // entries such as the gap in "3,,7".
         StringTokenizer st = new StringTokenizer(szIndices, ",");
         while (st.hasMoreTokens())
         {
            String index = st.nextToken();

            // The action is tested for each token; under any other action the loop reads the
            // tokens and does nothing.
            if (szAction.equals(BUTTON_DISCONNECT))
            {
               // wait longer for AMP after a disconnect
               ampWaitTime = 3000L;

               // disconnect the session
               Map parms = new HashMap();
               // Each session id goes in as AvctId under the avctSession classification, and the
               // unit is passed as both unit arguments.
               parms.put("AvctClassification", "avctSession");
               parms.put("AvctId", index);

               try
               {
                  sessionFeature.disconnectSession(unit, unit, parms);
               }
               catch (NmmOperationException noe)
               {
                  // A failed disconnect records an error, and the loop goes on with the remaining
                  // ids.
                  errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(("errors.amp.operation")));
               }
            }
         }
      }
      catch (SQLException sqle)
      {
         // A database failure ends the loop at once and leaves later ids untouched.
         errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
      }

      if (!errors.isEmpty())
      {
         // Any error recorded above skips the pause and takes the error forward.
         return sendInError(mapping);
      }

      // give AMP a chance to recover
      try
      {
         // Waits 500 ms when nothing was disconnected, or 3000 ms once any token was handled under
         // Disconnect. An interruption ends the pause early and is ignored.
         java.lang.Thread.sleep(ampWaitTime);
      }
      catch (Exception ex)
      {
      }

      return mapping.getInputForward();
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.valtarex.dsview.server.action.AbstractDSViewAction#completeAction(org.apache.struts.action.ActionMapping,
    * org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest)
    */
   @Override
   public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
   {
      ResourceBundle rb = DSViewI18n.getResourceBundle();

      // for convenience...
      Unit unit = (Unit) request.getAttribute("unit");
      // type picks the custom view units.sessions.<type> and decides whether the kvm/serial
      // processing below runs.
      String type = request.getParameter("type");

      // init the AMP class
      Amp amp = new Amp();
      // load(true) returning false is reported the same way as an IOException, as the AMP
      // communication error.
      amp.setDefinition(unit, "sessionsView");

      try
      {
         if (amp.load(true))
         {
            // get the custom view for this session type
            ActionUtils.CustomView cv = ActionUtils.getCustomView("units.sessions." + type);

            // always add server name to the filter fields
            String szFilterFields = "sessionServerName," + cv.getFields();
            // viewColumns gets the view's fields alone, while filtering uses them with
            // sessionServerName put in front.
            request.setAttribute("viewColumns", cv.getFields());
            request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));
            // Sorting defaults to the server name when the request has no sort parameter.
            String szSort = ActionUtils.getParameter(request, "sort", "sessionServerName");
            request.setAttribute("sort", szSort);

            BeanMap bm = amp.getAmpMap().getBeanMap("sessions");
            // Rows come back as HashMaps, which the casts below rely on, and each row's index
            // value is the key of its raw bean in bm.
            List rawSessionList = AmpHelper.createDisplayList(bm);

            // strip out the stealth type sessions
            List sessionList = removeStealthSessions(rawSessionList);

            // make mods to the fields we return (i.e. convert to DSView friendly values)
            Iterator iter = sessionList.iterator();
            while (iter.hasNext())
            {
               HashMap map = (HashMap) iter.next();

               // get the ip address value. if this is 0.0.0.0 then set to ""
               String szIpAddr = (String) map.get("sessionIpAddress");
               if (szIpAddr.equals("0.0.0.0"))
               {
                  map.put("sessionIpAddress", "");
               }

               // convert seconds to meaningful time
               Number number = (Number) map.get("sessionDuration");
               // Seconds become milliseconds, so 90 turns into 90000 before formatting. The row's
               // Number is then replaced by the formatted String.
               long lDuration = (number.longValue() * 1000L);

               String szDuration = CalendarHelper.getFormattedDuration(1, lDuration);
               map.put("sessionDuration", szDuration);

               // if the name is "" or "LOCAL USER" then replace it with the localized local user name
               String user = (String) map.get("sessionUserName");
               // The match ignores case, so "local user" also counts. The local variable user
               // keeps the value as read from the row.
               if (user.equals("") || user.equalsIgnoreCase("LOCAL USER"))
               {
                  map.put("sessionUserName", rb.getString("units.sessions.kvm.localuser"));
               }
               // Server name, owner, type and lock handling applies only to the kvm and serial
               // views.
               if (type.compareTo("kvm") == 0 || type.compareTo("serial") == 0)
               {
                  // determine if this session is a shared session by looking at owner and index
                  // values. if they
                  // are the same then this session owns itself
                  Integer owner = (Integer) map.get("sessionOwner");

                  /*
                   * pick up the name of the server from the amp session data
                   */
                  String szNameFromAppliance = (String) map.get("sessionServerName");

                  /*
                   * get switch port and correlate it with server port
                   */
                  Integer ssc = (Integer) map.get("sessionSwitchChannel");
                  // Rows without a switch channel keep the server name reported by the appliance.
                  if (ssc != null)
                  {
                     int nSwitchPort = ssc.intValue();
                     // Channel 0 means no switch is in the path. The row shows a blank, but
                     // nSwitchPort stays 0 and steers getDataBaseName to the direct target.
                     if (nSwitchPort == 0)
                     {
                        /*
                         * This kind of session, does not come through a switch so set switch channel to blank!
                         */
                        map.put("sessionSwitchChannel", "");
                     }
                     /*
                      * Get session port and rip id
                      */
                     int nSessionPort = ((Integer) map.get("sessionPort")).intValue();
                     String szRipId = (String) map.get("sessionRipID");

                     Trace.logInfo("ViewSessionsAction:completeAction", "switch port = " + nSwitchPort
                           + " rip id = " + szRipId);

                     /*
                      * look up the name of the target in the database
                      */
                     String szNameInDatabase = null;
                     try
                     {
                        szNameInDatabase = getDataBaseName(unit, nSwitchPort, nSessionPort);
                        Trace.logInfo("ViewSessionsAction:completeAction", "name from database = " + szNameInDatabase);
                     }
                     catch (SQLException sqle)
                     {
                        // A database failure records an error but the row is still finished, and
                        // the name passed on is then null.
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                     }
                     // The displayed name is built from both the appliance name and the database
                     // name, and the database name may be null when no mapping matches.
                     map.put("sessionServerName", UnitHelper.generateDisplayName(szNameFromAppliance,
                           szNameInDatabase));
                  }

                  if (owner != null)
                  {
                     // a session whose index differs from its owner is a shared session
                     String myIndex = (String) map.get("index");
                     // Index and owner are compared as strings. For example, index "4" with owner
                     // 4 is a self-owned session and shows a user; index "5" with owner 4 is
                     // shared, and its owner column becomes a single space.
                     if (myIndex.compareTo(owner.toString()) != 0)
                     {
                        map.put("sessionOwner", " ");

                        // exit when we find the session with the 'owner' value as the
                        // index
                        Iterator iter2 = sessionList.iterator();
                        while (iter2.hasNext())
                        {
                           HashMap map2 = (HashMap) iter2.next();
                           String currIdx = (String) map2.get("index");
                           if (currIdx.compareTo(owner.toString()) == 0)
                           {
                              user = (String) map2.get("sessionUserName");
                              map.put("sessionOwner", " ");
                              break;
                           }
                        }
                     }
                     else
                     {
                        // Uses the name as read from the row before the local-user replacement
                        // above.
                        map.put("sessionOwner", user);
                     }
                  }

                  // resolve the session type
                  String szIndex = (String) map.get("index");
                  // Reads the raw AMP bean rather than the display row. The row's sessionType is
                  // left as it is unless the bean has none; in that case a localized serial or
                  // viewer label is filled in, chosen by view type.
                  String szSessionType = (String) getAmpValueFromBeanMap(bm, szIndex, "sessionType");
                  if (szSessionType == null)
                  {
                     if (type.compareTo("serial") == 0)
                     {
                        map.put("sessionType", rb.getString("data.symbols.sessionType.serial"));
                     }
                     else
                     {
                        map.put("sessionType", rb.getString("data.symbols.sessionType.viewer"));
                     }
                  }

                  /*
                   * fill in the lock status of the session entry
                   */

                  Integer nSessionLockIndex = (Integer) getAmpValueFromBeanMap(bm, szIndex, "sessionLockIndex");
                  // Without a lock index the row gets -1 and no sessionLockStatus. Any other value
                  // than -1 means locked, so 2 shows locked and -1 shows unlocked.
                  if (nSessionLockIndex == null)
                  {
                     map.put("sessionLockIndex", new Integer(-1));
                  }
                  else
                  {
                     if (nSessionLockIndex.intValue() != -1)
                     {
                        map.put("sessionLockStatus", rb.getString("unit.amp.sessions.lockStatus.locked"));
                     }
                     else
                     {
                        map.put("sessionLockStatus", rb.getString("unit.amp.sessions.lockStatus.unlocked"));
                     }
                  }
               }
            }

            // Filtering and sorting run after all rewriting, so they see display values such as
            // formatted durations and blanked addresses.
            sessionList = ActionUtils.getFilteredList(request, sessionList, szSort, szFilterFields);

            /*
             * Now that we have a display list, hang on to this for the clients
             */
            request.setAttribute("sessions", sessionList);
         }
         else
         {
            // A failed load leaves the sessions attribute unset.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
         }
      }
      catch (IOException ioe)
      {
         errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
      }
   }

   /**
    * Returns the raw value of field szName in the bean keyed szKey, or null when either is
    * missing, so callers treat an absent value and a null value alike.
    */
   private Object getAmpValueFromBeanMap(BeanMap bm, String szKey, String szName)
   {
      AmpValue av;
      AmpMap am;

      if ((am = bm.getBean(szKey)) != null)
      {
         if ((av = am.getAmpValue(szName)) != null)
         {
            return av.getValue();
         }
      }
      return null;
   }

   /*
    * remove session entries that have mode of "STEALTH" from the ampvalue list
    */
   private List removeStealthSessions(List sessionList)
   {
      // Builds a new list and leaves the input as it is; an empty input gives an empty list.
      ArrayList strippedList = new ArrayList();
      ResourceBundle rb = DSViewI18n.getResourceBundle();

      if (!sessionList.isEmpty())
      {
         Iterator iter = sessionList.iterator();
         /*
          * The entries are hashmaps, so perform a get on the sessionMode field
          */
         while (iter.hasNext())
         {
            HashMap sessionMap = (HashMap) iter.next();
            String sessionMode = (String) sessionMap.get("sessionMode");
            if (sessionMode == null)
            {
               // Rows with no mode are always kept.
               strippedList.add(sessionMap);
            }
            else
            {
               // string for stealth mode condition, we will see if this is
               // a match and add to the list if the mode isn't stealth
               try
               {
                  // A mode is dropped when it equals, ignoring case, any of three resource strings
                  // checked in order. A mode that matches the first is dropped without reading the
                  // other two.
                  String szflag = rb.getString("data.symbols.sessionMode.stealth");

                  if (sessionMode.equalsIgnoreCase(szflag) == false)
                  {
                     szflag = rb.getString("units.units.sessions.mode.stealth");

                     if (sessionMode.equalsIgnoreCase(szflag) == false)
                     {
                        szflag = rb.getString("units.units.sessions.mode.STEALTH");

                        if (sessionMode.equalsIgnoreCase(szflag) == false)
                        {
                           strippedList.add(sessionMap);
                        }
                     }
                  }
               }
               catch (MissingResourceException mreException)
               {
                  Trace.logInfo("ViewSessionsAction:removeStealthSessions",
                        "Unable to get resource for session stealth indicator.");
                  // If a key is missing from the bundle before any match is found, the row is
                  // kept.
                  strippedList.add(sessionMap);
               }
            }
         }
      }
      return strippedList;
   }

   /*
    * generate the name based on switch port and session port
    */
   private String getDataBaseName(Unit unit, int nSwitchPort, int nSessionPort) throws SQLException
   {
      Trace.logInfo("ViewSessionsAction:getDataBaseName", "session port = " + nSessionPort + " switch port = "
            + nSwitchPort);
      Unit targetUnit = null;
      // Searches the unit's target-side mappings for the one whose user port equals the session
      // port. A match continues rather than breaks, so a later match replaces an earlier one. A
      // match with no target unit returns null at once.
      List targetSideList = unit.getTargetSideUnitMappings();
      Iterator uIter = targetSideList.iterator();
      while (uIter.hasNext())
      {
         final UnitConnection uc = (UnitConnection) uIter.next();
         int nUserPort = uc.getUserPort();
         if (nUserPort == nSessionPort)
         {
            targetUnit = uc.getTargetSideUnit();
            if (targetUnit != null)
            {
               Trace.logInfo("found target unit = ", targetUnit.getName());
               continue;
            }
            else
            {
               Trace.logInfo("found target unit but it is null", "returning null");
               return null;
            }
         }
      }
      /*
       * without a switch the name is just the target name
       */
      if (nSwitchPort == 0 && targetUnit != null)
      {
         // With switch port 0, the directly connected target's name is the result.
         Trace.logInfo("no switch, returning = ", targetUnit.getName());
         return targetUnit.getName();
      }
      else if (targetUnit != null)
      {
         // Otherwise the found unit is treated as a switch, and its own mappings are searched for
         // the user port equal to the switch port; the first match decides. For example, session
         // port 2 leads to switch S, and switch port 5 on S leads to server X, whose name is
         // returned.
         List tdList = targetUnit.getTargetSideUnitMappings();
         Iterator tdIter = tdList.iterator();
         while (tdIter.hasNext())
         {
            final UnitConnection tuc = (UnitConnection) tdIter.next();
            int nUPort = tuc.getUserPort();
            if (nUPort == nSwitchPort)
            {
               Unit tUnit = tuc.getTargetSideUnit();
               if (tUnit != null)
               {
                  return tUnit.getName();
               }
               else
               {
                  return null;
               }
            }
         }
      }
      // Reached when no mapping matches the session port, or when the switch has no mapping on the
      // switch port.
      return null;
   }
}
