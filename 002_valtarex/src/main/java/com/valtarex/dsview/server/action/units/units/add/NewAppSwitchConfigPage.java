/*
 * Validates and applies the cascade switch setup for a new appliance, kept in the wizard form
 * under "sortedConnections" as a TreeMap of CascadeSwitchDefinition rows looked up by row id
 * strings. navigate handles three paths. For "merge" and "split" it takes the selected row ids
 * from "newDeviceSelectedSwitch", sorts them by number, clears the selection, and calls
 * performMerge or performSplit, which rewrite the map and keep the user on this page. For Next it
 * copies each row's type, name and port limit onto its discovered units through applyChanges, then
 * defers to the superclass. validate checks port counts, types and names on Next, and the form
 * lists "portsToMerge" and "portsToSplit" track ports moved by merges and splits.
 */
package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Wizard page for configuring the cascade switches of a new appliance, including merging and
 * splitting of switch rows.
 */

public class NewAppSwitchConfigPage extends WizardPage implements AddApplianceWizardConstants
{
    /**
     * Static, so every page instance shares it; it is passed to validateSwitchName for the
     * database lookup of existing unit names.
     */
    @Inject
    protected static TransactionManager transaction;
    
    public static final String TRACE_CONTEXT = "NewAppSwitchConfigPage";

    /**
     * Form key for a Set of switch names; the first row carrying such a name skips the name checks
     * in validate.
     */
    public static final String CASCADE_SWITCHES_TO_REMOVE = "cascadeSwitchesToRemove";
    /**
     * Limit applied to the trimmed name, so a 65-character name after trimming gets
     * errors.maxlength.
     */
    public static final int MAX_SWITCH_NAME_LENGTH = 64;

    public NewAppSwitchConfigPage()
    {
        super();
    }

    /************************************************************************************************
     * Validates the form's input.
     ***********************************************************************************************/
    
    @SuppressWarnings("unchecked")
    public void validate(String szNav, HttpServletRequest request, WizardActionForm waf,
            ActionErrors ae)
    {
        // Make sure that the user doesn't specify fewer user side ports than are actually being
        // used.
        Set setValidSwitchNames = new HashSet();
        // Only Next validates; Back, merge and split add no errors here.
        if (szNav.equalsIgnoreCase(NAV_NEXT))
        {
            Map switchMap = (Map) waf.get("sortedConnections");
            // Copying the values fixes one order, which both passes below and validateSwitchName
            // walk through.
            ArrayList switchList = new ArrayList(switchMap.values());
            for (int i = 0; i < switchList.size(); i++)
            {
                CascadeSwitchDefinition csd = (CascadeSwitchDefinition) switchList.get(i);
                // The primary connection plus the ones merged into it, so a row with 2 merged
                // connections needs 3 user ports, and a type offering 2 gets tooManyUserPorts.
                int nTotalUserPorts = csd.getAdditionalConnectionCount() + 1;
                // Unspecified types are skipped here because validateSwitchType reports them in
                // the second pass.
                if (csd.getTypeInfo() != CascadeSwitchTypeInfo.UNSPECIFIED_SWITCH_TYPE
                        && csd.getTypeInfo().getUserPortCount() < nTotalUserPorts)
                {
                    Trace.logError(TRACE_CONTEXT,
                            "Too many user ports for this switch type.");
                    // Every offending row adds its own error under the same "appliancePorts"
                    // property.
                    String szPropertyName = "appliancePorts";
                    ae.add(szPropertyName, new ActionError(
                            "units.addwizard.newApp.switchConfig.tooManyUserPorts"));
                }
            }

            try
            {
                // When the set is absent, every row's name is checked.
                Set setSwitchNamesToRemove = (Set) waf.get(CASCADE_SWITCHES_TO_REMOVE);

                for (int i = 0; i < switchList.size(); i++)
                {
                    CascadeSwitchDefinition csd = (CascadeSwitchDefinition) switchList.get(i);

                    validateSwitchType(csd, ae);

                    String szCascadeSwitchName = csd.getName();
                    boolean bValidateSwitchName = true;
                    // Only the first row with a name from this set skips the checks, and that name
                    // is then recorded as seen. A later row with the same name finds it in
                    // setValidSwitchNames and goes through the duplicate rules in
                    // validateSwitchName.
                    if (setSwitchNamesToRemove != null
                            && setSwitchNamesToRemove.contains(szCascadeSwitchName)
                            && !setValidSwitchNames.contains(szCascadeSwitchName))
                    {
                        bValidateSwitchName = false;
                        setValidSwitchNames.add(szCascadeSwitchName);
                    }
                    if (bValidateSwitchName)
                    {
                        // setValidSwitchNames grows as rows are processed, so each later row with
                        // an already seen name takes the same-page duplicate branch, not the
                        // database lookup.
                        if (validateSwitchName(transaction, waf, csd, ae, setValidSwitchNames,
                                switchList))
                        {
                            setValidSwitchNames.add(szCascadeSwitchName);
                        }
                    }
                }
            }
            catch (SQLException e)
            {
                // Raised by the unit lookup in validateSwitchName; rows after the failing one are
                // not checked, and the user sees errors.db.
                Trace.logError("AddApplianceWizard", "Got exception" + e, e);
                ae.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
            }
        }

    }

    /************************************************************************************************
     * Perform navigation.
     ***********************************************************************************************/
      @SuppressWarnings("unchecked")
      public String navigate(String szDir, HttpServletRequest request, WizardActionForm waf,
              ActionErrors ae)
      {
          Trace.logInfo(TRACE_CONTEXT, "In navigate");

          // merge and split are matched case-insensitively; every other direction ends in the
          // superclass navigation at the bottom.
          if (!szDir.equalsIgnoreCase("merge") && !szDir.equalsIgnoreCase("split"))
          {
              // Unlike merge and split, Next is compared case-sensitively.
              if (szDir.equals(NAV_NEXT))
              {
                  Map connections = (Map) waf.get("sortedConnections");

                  // Without the map nothing can be applied, so the wizard goes to "newAppFailed"
                  // instead of moving on.
                  if (connections == null)
                  {
                      Trace.logError(TRACE_CONTEXT,
                              "Missing request property: " + "sortedConnections");
                      ae.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError(
                              "errors.internal"));
                      return "newAppFailed";
                  }

                  // For each item in the application list, update the discovered
                  // unit/connection based on the user's changes on this wizard
                  // page.
                  
                  @SuppressWarnings("rawtypes")
				Iterator iter = connections.entrySet().iterator();
                  // applyChanges edits the discovered units and connections in place; the map
                  // itself is unchanged.
                  while (iter.hasNext())
                  {
                      @SuppressWarnings("rawtypes")
					Map.Entry me = (Map.Entry) iter.next();
                      
                      CascadeSwitchDefinition csd = (CascadeSwitchDefinition) me.getValue();
                      applyChanges(csd, waf, ae);
                  }

                  waf.set("sortedConnections", connections);
              }
          }
          else
          {
              // This is a merge/split operation.

              HashMap hmSelectedRows = (HashMap) waf.get("newDeviceSelectedSwitch");
              // Selected row ids arrive as strings; keying them by Integer makes the TreeMap sort
              // them by number, so "10" follows "9" instead of coming before "2". A non-numeric id
              // makes Integer.valueOf throw NumberFormatException.
              HashMap hmSelectedRowsToSort = new HashMap();
              
              @SuppressWarnings("rawtypes")
			Iterator iter = hmSelectedRows.keySet().iterator();
              while (iter.hasNext())
              {
                  String szPort = (String) iter.next();
                  hmSelectedRowsToSort.put(Integer.valueOf(szPort), szPort);
              }

              // Sort the selected Rows 
              
              @SuppressWarnings("unchecked")
			TreeMap tmSelectedRows = new TreeMap(hmSelectedRowsToSort);
              
              // Get the Sorted selected rows as a list 
              
              Iterator iter1 = tmSelectedRows.keySet().iterator();
              // Ascending order matters to performMerge: index 0, the lowest port, becomes the row
              // that survives the merge.
              ArrayList rowsToActOn = new ArrayList();
              while (iter1.hasNext())
              {
                  Integer nPort = (Integer) iter1.next();
                  rowsToActOn.add(String.valueOf(nPort));
              }
              
              // Clear the hash map
              
              hmSelectedRows.clear();

              // The selection is already cleared, so the redisplayed page shows no rows selected
              // even when the merge or split fails.
              if (szDir.equalsIgnoreCase("merge"))
              {
                  // Both actions return null, which keeps the user on this page.
                  return performMerge(rowsToActOn, waf, ae);
              }
              else if (szDir.equalsIgnoreCase("split"))
              {
                  return performSplit(rowsToActOn, waf, ae);
              }
          }

          // Only reached for directions other than merge and split, because both of those branches
          // return above.
          return super.navigate(szDir, request, waf, ae);
      }

      /************************************************************************************************
       * Action Method: Merge two or more cascade switches.
       ***********************************************************************************************/
      
      @SuppressWarnings("unchecked")
      String performMerge(List rowsToMerge, WizardActionForm waf, ActionErrors errors)
      {
          // Must select at least two switches to merge:
          if (rowsToMerge.size() < 2)
          {
              // Fewer than two rows leaves the page unchanged with no error, unlike performSplit,
              // which reports an empty selection.
              return null;
          }

          //  Get the ID's of the items to merge. The ID's name could be any one of the 'port'
          // numbers from the user side of the switch.
           
          TreeMap tmSortedConn = (TreeMap) waf.get("sortedConnections");
          // Each selected id must be a key of the map; a missing one means the selection and the
          // map disagree, so this throws instead of merging part of the selection.
          CascadeSwitchDefinition[] csdToMerge = new CascadeSwitchDefinition[rowsToMerge.size()];
          for (int nIndex = 0; nIndex < csdToMerge.length; nIndex++)
          {
              csdToMerge[nIndex] = (CascadeSwitchDefinition) tmSortedConn.get(rowsToMerge
                      .get(nIndex));
              if (csdToMerge[nIndex] == null)
              {
                  // If you are here, SortedConnections are broken.

                  throw new RuntimeException("Unable to find CascadeSwtichDefinition object for : "
                          + rowsToMerge.get(nIndex));
              }
          }

          // Determine the new (merged) switch name and type. Use the first specified (non-nul/blank)
          // switch name we find.
           
          int nType = csdToMerge[0].getTypeId();
          // The first row's name is kept unless it is null or empty; in that case the loop takes
          // the first non-empty name from a later row.
          String szSwitchName = csdToMerge[0].getName();

          for (int nIndex = 1; nIndex < csdToMerge.length; nIndex++)
          {
              int nextType = csdToMerge[nIndex].getTypeId();
              // Type id 0 means unspecified. The first nonzero type wins, and a different nonzero
              // type aborts the merge. Types 0,3,3 merge as 3; types 3,0,5 fail. Nothing has been
              // changed yet when this happens.
              if (nType == 0 && nextType != 0)
                  nType = csdToMerge[nIndex].getTypeId();
              else if (nType != 0 && nType != nextType && nextType != 0)
              {
                  /* one or more of the selected items has a different type. This is invalid
                   so set an error and return */
                      
                  ActionError ae =
                          new ActionError("units.addwizard.newApp.switchConfig.mergeFailedByType");
                                          
                  errors.add(ActionErrors.GLOBAL_ERROR, ae);
                  // Returning before the updates below leaves every row and the form lists
                  // untouched.
                  return null;
              }

              if (szSwitchName == null || szSwitchName.length() == 0)
              {
                  String szNextName = csdToMerge[nIndex].getName();
                  if (szNextName != null && szNextName.length() != 0)
                      szSwitchName = szNextName;
              }
          }

          // For the merged items, add them all to csdToMerge[0] in one go:
          
          List listPortsToMerge = new ArrayList();
          
          // The first row is the survivor: it takes the resolved type and name, and the others are
          // folded into it.
          csdToMerge[0].setTypeId(nType);
          csdToMerge[0].setName(szSwitchName);
          
          for (int nIndex = 1; nIndex < csdToMerge.length; nIndex++)
          {
              // Each other row becomes an additional connection of the survivor and is removed
              // from the map at its own key, so it no longer shows as a separate row.
              csdToMerge[0].addAdditionalConnection(csdToMerge[nIndex]);
              // Each merged row's user port string is parsed as an Integer and listed once, even
              // if two rows share a port.
              Integer nPortToMerge = Integer.valueOf(csdToMerge[nIndex].getUserPortsString());
              if (!listPortsToMerge.contains(nPortToMerge))
              {
                  listPortsToMerge.add(nPortToMerge);
              }
              tmSortedConn.remove(csdToMerge[nIndex].getKey());
          }
          // Records the merged ports on the form; any of them still listed as pending a split is
          // removed from both lists.
          updatePortsToMergeOnForm(waf, listPortsToMerge);
          waf.set("sortedConnections", tmSortedConn);

          // Stay on the same page
          
          return null;
      }

      /************************************************************************************************
       * Action Method: Split a cascade switch.
       ***********************************************************************************************/
      
      String performSplit(List rowsToSplit, WizardActionForm waf, ActionErrors errors)
      {
          // An empty selection is an error here, unlike performMerge, which silently stays.
          if (rowsToSplit.size() == 0)
          {
              ActionError ae =
                      new ActionError("units.addwizard.newApp.switchConfig.noSplitItemsSelected");
              errors.add(ActionErrors.GLOBAL_ERROR, ae);
              return null;
          }

          // Split all currently selected discovered connections. Each
          // discovered connection branch will be moved a level up in
          // the hierarchy.
           
          List listPortsToSplit = new ArrayList();
          TreeMap tmCascadeSwitchDef = (TreeMap) waf.get("sortedConnections");

          for (int i = 0; i < rowsToSplit.size(); i++)
          {
              CascadeSwitchDefinition csdToSplit =
                      (CascadeSwitchDefinition) tmCascadeSwitchDef.get(rowsToSplit.get(i));
              // Unknown ids are logged and skipped, and the remaining rows are still split.
              if (csdToSplit == null)
              {
                  Trace.logError(TRACE_CONTEXT, "Could not find switch for id: "
                          + rowsToSplit.get(i));
              }
              else
              {
                  // Computed and recorded on the form for each row separately; the list from the
                  // previous row is replaced, not extended.
                  listPortsToSplit = getPortsToSplit(csdToSplit);
                  updatePortsToSplitOnForm(waf, listPortsToSplit);
                  // Every connection after index 0 goes back into the map as its own row under its
                  // own key and is detached from csdToSplit. A row holding 3 connections becomes 3
                  // rows.
                  CascadeSwitchDefinition[] list = csdToSplit.getAllConnections();
                  for (int nIndex = 1; nIndex < list.length; nIndex++)
                  {
                      CascadeSwitchDefinition acsd = list[nIndex];
                      tmCascadeSwitchDef.put(acsd.getKey(), acsd);
                      csdToSplit.removeAdditionalConnection(acsd);
                  }
              }
          }
          
          waf.set("sortedConnections", tmCascadeSwitchDef);
          return null;
      }

      /************************************************************************************************
       * Ensures that a switch type has been selected for this switch.
       ***********************************************************************************************/
    
      protected void validateSwitchType(CascadeSwitchDefinition csd, ActionErrors ae)
      {
          // Matches the form's nested property path, so the error shows beside that row's type
          // field.
          String szPropertyName = "sortedConnections(" + csd.getKey() + ").typeId";
          // 0 is the same unspecified marker that performMerge treats as no type.
          if (csd.getTypeId() == 0)
          {
              Trace.logError(TRACE_CONTEXT, "Unspecified Cascde Switch Type.");
              ae.add(szPropertyName, new ActionError(
                      "units.addwizard.newApp.switchConfig.unspecifiedSwitchType"));
          }
      }

      /************************************************************************************************
       * Ensures that a name has been specified for this switch.
       ***********************************************************************************************/
      
      @SuppressWarnings("rawtypes")
	protected boolean validateSwitchName(TransactionManager tzm, WizardActionForm waf,
              CascadeSwitchDefinition csd, ActionErrors ae, 
              Set setValidSwitchNames, List switchList) throws SQLException
      {
          boolean bIsValidName = true;
          // A localized field label, passed as the argument of the required, maxlength and unique
          // messages.
          String szNameArgument = DSViewI18n.getResourceBundle().getString(
                  "units.addwizard.newApp.switchConfig.name");
          String szPropertyName = "sortedConnections(" + csd.getKey() + ").name";

          // Checks use the trimmed name, while the comparison with other rows further down uses
          // the untrimmed getName() values.
          String szSwitchName = csd.getName().trim();

          if (szSwitchName.length() == 0)
          {
              Trace.logError(TRACE_CONTEXT, "Missing switch name for switch " + csd.getId() + ".");
              ae.add(szPropertyName, new ActionError("errors.required",
                      new String[] { szNameArgument }));
              // Empty and overlong names return false, so validate does not add them to its set of
              // seen names.
              return false;
          }

          if (szSwitchName.length() > MAX_SWITCH_NAME_LENGTH)
          {
              Trace.logError(TRACE_CONTEXT, "Switch name too long for switch " + csd.getId() + ".");
              ae.add(szPropertyName, new ActionError("errors.maxlength",
                      new String[]
                              { szNameArgument, Long.toString(MAX_SWITCH_NAME_LENGTH) }));
              return false;
          }

          // A name already seen on this page is rejected unless some other row has exactly the
          // same name and type and no port is pending a split.
          if (setValidSwitchNames.contains(szSwitchName))
          {
              // The name is already used by another switch on this page. That is only
              // accepted when another switch has the same name and type and no ports
              // are pending a split.
              
              bIsValidName = false;
              @SuppressWarnings({ "unchecked" })
			Iterator iter = switchList.iterator();
              
              // Loop through all the switches
              
              while (iter.hasNext())
              {
                  CascadeSwitchDefinition csdSwitch = (CascadeSwitchDefinition)iter.next();
                  
                  // Skip the switch being validated
                  
                  if(csdSwitch.compareTo(csd) == 0 )
                  {
                      continue;  
                  }
                  
                  // Compare only for the name and type  
                  
                  if(csdSwitch.getName().equals(csd.getName()) && csdSwitch.getTypeId() == csd.getTypeId())
                  {
                      // Any pending split port anywhere on the form blocks this exception, not
                      // only ports of these two rows.
                      List listPortsToSplitOnForm = (List) waf.get("portsToSplit");
                      if(listPortsToSplitOnForm == null || listPortsToSplitOnForm.size() == 0)
                      {
                          // Same name and type with no pending splits is allowed.
                          bIsValidName = true; 
                          break;
                      }
                  }
              } 
          }
          else
          {
              // A name new to this page is checked against existing units in the database by an
              // exact match on the name column.
              Unit dbUnit = Unit.find(tzm, "m_szName = ?", new Object[] { szSwitchName });
              if (dbUnit != null)
              {
                  // The name is only accepted if it belongs to this switch's own unit.
                  Unit unitThisCascadeSwitch = csd.getUnit();
                  // An existing unit is allowed only if it is this row's own unit (same oid); a
                  // row with no unit, or a different oid, gets errors.unique.
                  if (unitThisCascadeSwitch == null || unitThisCascadeSwitch.getOid() != dbUnit.getOid())
                    bIsValidName = false;
              }
          }

          if (!bIsValidName)
          {
              Trace.logError(TRACE_CONTEXT, "Duplicate switch name=" + szSwitchName + " for switch "
                      + csd.getId() + ".");
              ae.add(szPropertyName, new ActionError("errors.unique",
                      new String[] { szNameArgument }));
          }

          // Every path after the empty and length checks returns true, whether or not
          // errors.unique was added.
          return true;
      }

      /************************************************************************************************
       * Utility method to get the user side ports to split off, skipping the first one.
       ***********************************************************************************************/
       protected List getPortsToSplit(CascadeSwitchDefinition csd)
      {
          ArrayList alPortsToSplit = new ArrayList();
          List listUserSidePorts = csd.getUserSidePorts();
          // Index 0 is skipped because the first user-side port stays with the switch, and null
          // entries are skipped. Ports "3","7",null,"9" give [7, 9].
          for (int nIndex = 1; nIndex < listUserSidePorts.size(); nIndex++)
          {
              String szUserSidePort = (String) listUserSidePorts.get(nIndex);
              if (szUserSidePort != null)
                  alPortsToSplit.add(Integer.valueOf(szUserSidePort));
          }

          return alPortsToSplit;
      }

      /************************************************************************************************
       * Utility method to set the ports merged in the allowed ports array
       ***********************************************************************************************/
       @SuppressWarnings("unchecked")
	protected void updatePortsToMergeOnForm(WizardActionForm waf, List listPortsToMerge)
      {
          // On the first call, the caller's own list becomes the form list; later calls append to
          // the stored list.
          List listPortsToMergeOnForm = (List) waf.get("portsToMerge");
          if (listPortsToMergeOnForm == null)
          {
              waf.set("portsToMerge", listPortsToMerge);
              return;
          }
          List listPortsToSplitOnForm = (List) waf.get("portsToSplit");

          Iterator iter = listPortsToMerge.iterator();
          while (iter.hasNext())
          {
              Integer nPortToMerge = (Integer) iter.next();
              listPortsToMergeOnForm.add(nPortToMerge);
              // Merging a port that an earlier split listed cancels both entries. The port is
              // added, then removed from both lists. Passing an Integer selects
              // List.remove(Object), not removal by index.
              if (listPortsToSplitOnForm != null && listPortsToSplitOnForm.contains(nPortToMerge))
              {
                  listPortsToSplitOnForm.remove(nPortToMerge);
                  listPortsToMergeOnForm.remove(nPortToMerge);
              }
          }

          waf.set("portsToMerge", listPortsToMergeOnForm);
          // "portsToSplit" is written back even when it was absent and is still null.
          waf.set("portsToSplit", listPortsToSplitOnForm);
      }

      /************************************************************************************************
       * Utility method to set the ports to split in the allowed ports array
       ***********************************************************************************************/
      @SuppressWarnings("unchecked")
	protected void updatePortsToSplitOnForm(WizardActionForm waf, List listPortsToSplit)
      {
          List listPortsToSplitOnForm = (List) waf.get("portsToSplit");
          // Mirrors updatePortsToMergeOnForm: the first call stores the caller's list as the form
          // list.
          if (listPortsToSplitOnForm == null)
          {
              waf.set("portsToSplit", listPortsToSplit);
              return;
          }
          List listPortsToMergeOnForm = (List) waf.get("portsToMerge");

          Iterator iter = listPortsToSplit.iterator();
          while (iter.hasNext())
          {
              Integer nPortToSplit = (Integer) iter.next();
              listPortsToSplitOnForm.add(nPortToSplit);
              // Splitting a port that an earlier merge listed removes it from both lists, so the
              // two operations cancel out.
              if (listPortsToMergeOnForm != null && listPortsToMergeOnForm.contains(nPortToSplit))
              {
                  listPortsToMergeOnForm.remove(nPortToSplit);
                  listPortsToSplitOnForm.remove(nPortToSplit);
              }
          }

          waf.set("portsToSplit", listPortsToSplitOnForm);
          waf.set("portsToMerge", listPortsToMergeOnForm);
      }

      /************************************************************************************************
       * Apply changes to the discovered unit based on user's input on this page.
       * 
       * @param csd
       *            The cascade switch definition for this switch.
       ***********************************************************************************************/
      protected void applyChanges(CascadeSwitchDefinition csd, WizardActionForm waf, ActionErrors ae)
      {
          DiscoveredConnection dc = csd.getDiscoveredConnection();
          CascadeSwitchTypeInfo typeInfo = csd.getTypeInfo();

          DiscoveredUnit duTargetSide = dc.getTargetSideUnit();
          duTargetSide.setProperty("type", "" + csd.getTypeId());
          duTargetSide.setProperty("name", csd.getName());
          // Writes the row's type id, as a string, its name, and the type's target-side port count
          // onto the discovered target unit.
          duTargetSide.setKvmPortLimit(csd.getTypeInfo().getTargetSidePortCount());

          // Custom labels are applied in the order the unit returns its connections, so the nth
          // connection gets label n; a null label leaves that connection's label as it was.
          if (typeInfo.hasCustomPortLabels())
          {
              // Update channel names:

              @SuppressWarnings("rawtypes")
			Iterator channelIter = duTargetSide.getConnections().iterator();
              int nPortCount = 0;
              while (channelIter.hasNext())
              {
                  DiscoveredConnection channelDc = (DiscoveredConnection) channelIter.next();
                  String szLabel = typeInfo.getCustomPortLabelAt(nPortCount);
                  
                  if (szLabel != null)
                      channelDc.setUserSideLabel(szLabel);
                  
                  nPortCount++;
              }
          }

          // Each merged connection is pointed at this row's target unit, so all merged rows end up
          // under one discovered switch.
          int nAdditionalConn = csd.getAdditionalConnectionCount();

          if (nAdditionalConn > 0)
          {
              for (int nIndex = 0; nIndex < nAdditionalConn; nIndex++)
              {
                  CascadeSwitchDefinition acsd = csd.getAdditionalConnection(nIndex);
                  acsd.getDiscoveredConnection().setTargetSideUnit(duTargetSide);
              }
          }
      }

}
