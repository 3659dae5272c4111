/*
 * Drives a Struts page that folds the target units reached through the power connections of chosen
 * power devices into named units. init always publishes the available power devices, and on first
 * display or REFRESH it refills the form's endpointInfo rows from the endpoints of the
 * comma-separated selectedOids. startAction validates a MERGE submit and forwards to "progress",
 * while completeAction does the database work. The rows are grouped by the name typed for each,
 * and each group runs inside its own begin/end pair on the shared static TransactionManager.
 */
package com.valtarex.dsview.server.action.units.units.merge.endpoint;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.units.views.elementviews.UnitElementViewNode;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.framework.elementview.ElementViewHelper;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.Views;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class MergeEndPointsAction extends AbstractDSViewAction
{
	/**
	 * Static field filled by injection, so every instance and request shares one
	 * TransactionManager; mergeEndPointsInDBase and generatePowerConnections each bracket their
	 * work with begin() and end() on it.
	 */
	@Inject
	protected static TransactionManager transaction;
    /**
     * Category passed to Trace.logError by every error path in this class.
     */
    public static String TRACE_CONTEXT = "MergeEndPointsAction";
  
    /**
     * Status handed to MergeEndPointsHelper for each connection moved onto a merged unit;
     * initializeTargetEndPoints later reads it back through isConnectionToEndPointMerged.
     */
    private static String STATUS_MERGED = "merged";
   
    /**
     * Request attribute holding how many endpointInfo rows initializeTargetEndPoints filled, so
     * the page can tell filled rows from blank slots.
     */
    private static String NUM_CONN_PATH_ENDPOINTS = "numConnPathEndPoints";
    
    /**
     * Values of the form's "action" field: init reacts to REFRESH, and startAction reacts to
     * MERGE.
     */
    private static String ACTION_REFRESH = "REFRESH";
    private static String ACTION_MERGE = "MERGE";

	@Override
	public RightsRule getReadRightsRule() {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    @Override
    public RightsRule getWriteRightsRule() {
    	return new RightsRule("DOMAIN_UNIT_EDIT");
    }

	/**
	 * Runs before the page is shown and reloads the power-device list every time, so the picker is
	 * filled even when later steps fail.
	 */
	@Override
	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
    {
		DynaActionForm daf = (DynaActionForm) form;
        String szAction = (String)daf.get("action");			

        try
        {
        	// Each row from UnitConnection.findPowerUnitList becomes one map entry, and the map's
        	// size is what decides below whether merging is possible at all.
        	Map mapAvailUnits = getAvailablePowerDevices2();
            request.setAttribute("availUnits", mapAvailUnits);
            
            int nAvailablePowerDevices = mapAvailUnits.size();
            request.setAttribute("numAvailUnits", nAvailablePowerDevices);
            // Without any power device there is nothing to pick, so a global error is raised and
            // the page is marked in error before any endpoint rows are built.
            if(nAvailablePowerDevices == 0)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("units.units.merge.endpoints.unavailable.power.devices"));
                markInError(request);
                return;
            }
            
            // On first display an empty selection returns quietly with no error; only an explicit
            // REFRESH reports the missing selection against the selectedOids field.
            if(bInitializeForm)
            {
            	int nSelectedPowerDevices = getSelectedPowerDevices(form, errors); 
            	if(nSelectedPowerDevices == 0) return;            	
            	initializeTargetEndPoints(form, errors, request);
            }
            else if(szAction.equals(ACTION_REFRESH))
            {
           	  int nSelectedPowerDevices = getSelectedPowerDevices(form, errors); 
           	  if(nSelectedPowerDevices != 0)
           	  {
           		  initializeTargetEndPoints(form, errors, request);
           	  }
           	  else
           	  {
           		errors.add("selectedOids", new ActionError("units.units.merge.endpoints.select.power.devices.to.merge"));
           	  } 
            }            
        }
        catch(SQLException sqle)
        {
             errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.merge.endpoints.initialize"));
             markInError(request);
        }        
    }

	@Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
	   DynaActionForm daf = (DynaActionForm) form;
       String szAction = (String)daf.get("action");			


      // Only MERGE goes past the input page; REFRESH and other values redisplay it, and init has
      // already rebuilt the rows for them.
      if(szAction.equals(ACTION_MERGE))
      {
    	 // On failure, validation has already added field or global errors, and the input forward
    	 // shows them next to the rows; the merge itself is done in completeAction, not here.
    	 boolean bIsValidated = validateFieldsOnForm(mapping, form, errors, request);
         if(!bIsValidated) return mapping.getInputForward();
         return mapping.findForward("progress");
      }
	  return mapping.getInputForward();
    }

    @Override
    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        // Per-group rollback marking and logging already happened inside mergeEndPointsInDBase;
        // here the exception only becomes a user-visible error, and groups handled before the
        // failing one have already had their transaction ended.
        try
        {
        	mergeTargetEndPoints(mapping, form, errors, request);
        }
        catch(SQLException sqle)
        {
             errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.merge.endpoints"));
        }
    }

    /**
     * Turns the submitted rows into a name-to-endpoints map and hands it to mergeEndPointsInDBase.
     * For example, rows with target oids 11 and 12 named "RackA" and oid 13 named "RackB" give
     * {RackA:[11,12], RackB:[13]}.
     */
    private void mergeTargetEndPoints(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request) throws SQLException
    {     
       DynaActionForm daf = (DynaActionForm) form;
       EndPointInfo []aEndPointInfo = (EndPointInfo[])daf.get("endpointInfo");
       
       Map mapEndPointsToMerge = new HashMap();

       List listEndPointsToMerge = new ArrayList();
       
       // The allowed target oids are recomputed from the current selectedOids rather than taken
       // from the posted rows, so a row is only merged if one of the selected devices still
       // reaches its target.
       List listAllowedTargetOids = new ArrayList();
       Iterator iterAllowed = getConnEndPointsForSelectedPowerDevices2(form).iterator();
       while(iterAllowed.hasNext())
       {
           listAllowedTargetOids.add(new Long(((ConnectionPathEndPoint)iterAllowed.next()).getTargetOid()));
       }
       
       for(int nIndex = 0; nIndex < aEndPointInfo.length; nIndex++)
       {
    	   EndPointInfo endPointInfo = aEndPointInfo[nIndex];          
    	   // List.contains compares Long values with equals, so boxing a new Long per row still
    	   // matches.
    	   if(!listAllowedTargetOids.contains(new Long(endPointInfo.getTargetOid()))) continue;

    	   String szEndPointName = endPointInfo.getTargetName();
    	   // Rows left blank are not part of any merge; isValidEndPointNames skips the same rows,
    	   // so these rules must stay in step.
    	   if(szEndPointName == null || szEndPointName.length() == 0) continue;

           String szKey = szEndPointName;          
           addTargetEndpointToMap(mapEndPointsToMerge, szKey, endPointInfo);           
       }
       
       mergeEndPointsInDBase(mapEndPointsToMerge);
    }

    /**
     *
     * @param mapEndPointsToMerge ~ Map <szKey, List ~ EndPoints>
     * @throws java.sql.SQLException
     */
    private void mergeEndPointsInDBase(Map mapEndPointsToMerge) throws SQLException
    {    
       // Each name is merged in its own transaction, so a failure in one group leaves earlier
       // groups' work ended separately. HashMap iteration order is unspecified, so which groups
       // ran before a failure is too.
       Iterator iterEndPointsMap =  mapEndPointsToMerge.entrySet().iterator();
       while(iterEndPointsMap.hasNext())
       {
    	     Map.Entry meEndPointsToMerge = (Map.Entry)iterEndPointsMap.next();
    	     String szUnitName = (String)meEndPointsToMerge.getKey();
    	     List listEndPointsToMerge = (List)meEndPointsToMerge.getValue();


             try {
            	 transaction.begin();
            	 
                 // Looks up an existing unit carrying the typed name; if one exists, it becomes
                 // the merge target and is not modified here.
                 Unit unitInDB = Unit.find("m_szName = ?"
                 , new Object[]{ new String(szUnitName)});

                 long lFirstUnitOid = -1L;
                 if(unitInDB == null)
                 {            	
                	 // A new target unit takes the thread user's domain and this server. It is
                	 // saved once so it has an oid before addCategory, then saved again after it.
                	 Unit unit = GlobalInjectService.getService(Unit.class);
                     unit.setName( szUnitName);
                     unit.setDomainId(User.getThreadUser().getDomainId());
                     unit.setIcon(1);

                     unit.setDSViewServer(DSViewServer.getThisServer());
                     unit.setUnitType(27);

                     unit.save(transaction);
                     unit.addCategory(transaction, 2);
                     
                     unit.save(transaction);
                     
		             TypeMapping typeMapping =
		                TypeMapping.findTypebyExternalValue(transaction, TypeMapping.VIEW_TYPE,
		                   Views.UNIT_TARGET_DEVICE_VIEW, 0);
		             // The view name is built from the internal value mapped to the unit
		             // target-device view, and the unit is only added when that node is a
		             // UnitElementViewNode.
		             String szViewName = "units." + typeMapping.getInternalValue() + ".all";
		             ElementViewNode evn = ElementViewHelper.getElementViewNode( szViewName);
		             if ( evn instanceof UnitElementViewNode){
		                ((UnitElementViewNode)evn).addUnitToView(transaction, unit);
		             }  
                     lFirstUnitOid = unit.getOid();
                 }
                 else
                 {
                     lFirstUnitOid = unitInDB.getOid();                	     
                 }
                 
                 // The merge target goes first, because performUnitMerge treats the first oid as
                 // the survivor; endpoint target oids follow with duplicates dropped. For example,
                 // named unit oid 5 with endpoints 11, 12 and 11 gives [5, 11, 12].
                 List listUnitOidsToMerge = new ArrayList();
                 listUnitOidsToMerge.add(new Long(lFirstUnitOid));
                 Iterator iterEndPoints = listEndPointsToMerge.iterator();
                 while(iterEndPoints.hasNext())
                 {
                	 EndPointInfo endPointInfo = (EndPointInfo)iterEndPoints.next();
                	 long lTargetOid = endPointInfo.getTargetOid();
                	 if(!listUnitOidsToMerge.contains(new Long(lTargetOid)))
                	 {
                         listUnitOidsToMerge.add(new Long(lTargetOid));                		 
                	 }
                 }
	               
                 // A single oid means there is nothing to fold in, for example when the only
                 // endpoint's target already carries the typed name.
                 if(listUnitOidsToMerge.size() >= 2)
                 {
                	 performUnitMerge(transaction, listUnitOidsToMerge);
                 }                
            } 
            catch (SQLException sqle)
            {
                // The failure is marked for rollback, logged and rethrown, which also leaves the
                // loop and skips the remaining groups; finally still ends this group's
                // transaction.
                transaction.setRollbackOnly();
                Trace.logError( TRACE_CONTEXT
                                    , "Unable to merge units in the database", sqle);
                throw sqle;
            }
            finally {
               transaction.end();
            }   
       }       
   }
    
   /**
    * Merges all units of the list into the first one and deletes the others.
    *
    * @param tzm
    * @param listUnitOids ~ oids of the units to merge, the first one is the target unit
    * @throws java.sql.SQLException
    */
    private void performUnitMerge(TransactionManager tzm, List listUnitOids) throws SQLException
    {
        // Fixed at true, so mergeProperties and its save always run before the extended properties
        // are merged.
        boolean szMergePropertiesFlag = true;

        // Builds a string such as ",5,11,12". StringTokenizer drops empty tokens, so the leading
        // comma is harmless and the first token is the survivor's oid.
        String szOids = "";
        Iterator iter = listUnitOids.iterator();
        while(iter.hasNext())
        {
         	Long lOid = (Long)iter.next();
         	szOids += "," + lOid;  
        }

        try {
            Unit targetUnit = null;
            // The caller only invokes this with two or more oids, so the string is never empty
            // there.
            if(szOids.length() > 0)
            {
                StringTokenizer sToken = new StringTokenizer(szOids, ",");
                String szTargetOid = sToken.nextToken();
                Long lTargetOid = new Long(szTargetOid);

                String szDeleteLogNames = "";
                
                targetUnit = Unit.find(tzm, lTargetOid.longValue());                
				while (sToken.hasMoreTokens()) {
					String szOid = sToken.nextToken();
					Unit srcUnit = Unit.find(tzm, new Long(szOid).longValue());
					// Oids with no unit found are skipped, so they add nothing to the audit names.
					if (srcUnit != null) {
						// Every connection whose user side is the source unit is repointed so its
						// target side is the survivor, saved, and then marked merged.
						List unitConns = srcUnit.getUserSideUnitMappings(tzm);
						Iterator conns = unitConns.iterator();
						while (conns.hasNext()) {
							UnitConnection uc = (UnitConnection) conns.next();
							uc.setTargetSideUnit(targetUnit);
							uc.save(tzm);
							MergeEndPointsHelper.updateEndPointMergeStatus(tzm, uc, STATUS_MERGED);
						}
						// get the ip addresses for this target device
						targetUnit.mergeIpAddress(tzm, srcUnit);

						// Including properties or not, target device always inherits
						// extended properties
						if (szMergePropertiesFlag) {
							targetUnit.mergeProperties(tzm, srcUnit);
							targetUnit.save(tzm);
						}
						targetUnit.mergeExtendedProperties(tzm, srcUnit);
						targetUnit.save(tzm);                        
                        // Names of deleted units are joined with NUL separators, for example
                        // "TD_1\0TD_2", and the trailing separator is removed below.
                        szDeleteLogNames += srcUnit.getName() + '\0';
						srcUnit.delete(tzm);
					}
				}

                // Both audit entries are written only if at least one source unit was actually
                // found and deleted.
                if (szDeleteLogNames.length() > 0) {
                    // Truncate the last '\0' and put it into the audit log.
                    szDeleteLogNames = szDeleteLogNames.substring(0,szDeleteLogNames.length()-1);
                    AuditLogService.logUnit(
                       AuditEvent.EVENT_UNIT_MERGE_TARGET,
                       targetUnit, new String[] {szDeleteLogNames, targetUnit.getName()});
					// Logs a deletion event under the thread user's domain and name, using the
					// same joined list of deleted names.
					AuditLogService.log(User.getThreadUser().getDomain(), AuditEvent.EVENT_UNIT_DELETED,
							targetUnit, User.getThreadUser().getName(), new String[] { szDeleteLogNames });
                }
            }
        }
        catch (SQLException sqle) {
            Trace.logError( TRACE_CONTEXT
                                , "Unable to merge units in the database", sqle);
            throw sqle;
        }
        finally {
        }
    }

   /**
    * Groups endpoint rows under their typed name. The first row for a name creates the list, and
    * later rows are appended unless List.contains, which uses EndPointInfo.equals, finds an equal
    * one.
    */
   private void addTargetEndpointToMap(Map map, String szKey, EndPointInfo endPointInfo)
   {
        List listEndPointsToMerge = (List)map.get(szKey);
        if(listEndPointsToMerge == null)
        {
            List list = new ArrayList();
            list.add(endPointInfo);
            map.put(szKey, list);
        }
        else if(!listEndPointsToMerge.contains(endPointInfo))
        {
           listEndPointsToMerge.add(endPointInfo);
        }
  }

    /**
     *
     * @param form
     * @param listConnEndPoints
     * @return listConnEndPoints which are attached to selected units (Power Devices)
     */
    private List getConnEndPointsForSelectedPowerDevices(ActionForm form, List listConnEndPoints)
    {
    	DynaActionForm daf = (DynaActionForm) form;    	

    	List listConnPathEndPoints = new ArrayList();
        String szSelectedOids = (String)daf.get("selectedOids");
        if(szSelectedOids != null)
        {
            StringTokenizer sToken = new StringTokenizer(szSelectedOids, ",");
            while(sToken.hasMoreTokens())
            {
                String szOid = sToken.nextToken();
                
                Iterator iter = listConnEndPoints.iterator();
                while(iter.hasNext())
                {
                    ConnectionPathEndPoint cpe = (ConnectionPathEndPoint)iter.next();
                                                               
                    // The comparison is on strings, so a token with spaces, such as " 7", does not
                    // match unit id 7.
                    String szPowerDeviceId = "" + cpe.getConnectionPath().getTargetSideSegment().getUserSideUnitId(); 
                    
                    if(szPowerDeviceId.equals(szOid) && !listConnPathEndPoints.contains(cpe))
                    {
                    	listConnPathEndPoints.add(cpe);
                    }
                }
            }    	
        }
        
        return listConnPathEndPoints;
    }    
    

    /**
     * Passes the raw selectedOids string to ConnectionPathEndPointList.getPowerConnEndPointList2.
     * A null selection, or an SQLException, yields an empty list.
     */
    private List getConnEndPointsForSelectedPowerDevices2(ActionForm form)
    {
         try{
    	    DynaActionForm daf = (DynaActionForm) form;

    	    List listConnPathEndPoints = new ArrayList();

    	    ConnectionPathEndPointList cpeList = new ConnectionPathEndPointList();

            String szSelectedOids = (String)daf.get("selectedOids");
            if(szSelectedOids != null )
            {
                listConnPathEndPoints = cpeList.getPowerConnEndPointList2(szSelectedOids);
            }
            return listConnPathEndPoints;
   		  }
		 catch(SQLException ex)
		 {
		   // After a failure, callers see no endpoints rather than an error: init shows zero rows,
		   // and mergeTargetEndPoints filters out every row.
		   Logger.getLogger(MergeEndPointsAction.class.getName()).log(Level.SEVERE, null, ex);
		   return new ArrayList();
		 }
    }    

    private boolean validateFieldsOnForm(ActionMapping mapping, ActionForm form
                                       , ActionErrors errors, HttpServletRequest request)
    { 
        // A selection count of zero stops validation at once, so the name checks only run once at
        // least one device is selected.
        int nSelectedPowerDevices = getSelectedPowerDevices(form, errors);
		if(nSelectedPowerDevices == 0)
		{
			errors.add("selectedOids", new ActionError("units.units.merge.endpoints.select.power.devices.to.merge"));
			return false;
		}

        return isValidEndPointNames(form, errors);
    }

    /**
     * Checks every row with a name instead of stopping at the first bad one, so all length errors
     * are reported together; the result is false if any check fails.
     */
    private boolean isValidEndPointNames(ActionForm form, ActionErrors errors)
    {
        DynaActionForm daf = (DynaActionForm) form; 

     	boolean bIsValidData = true; 	

        EndPointInfo []aEndPointInfo = (EndPointInfo[])daf.get("endpointInfo");

        List listEnteredNames = new ArrayList();
        for(int nCount = 0; nCount < aEndPointInfo.length; nCount++)
        {
         	EndPointInfo endPointInfo = aEndPointInfo[nCount];

        	String szEndPointTargetName = endPointInfo.getTargetName();
        	
        	if(szEndPointTargetName == null || szEndPointTargetName.length() == 0) continue;

         	listEnteredNames.add(szEndPointTargetName);
         	// The key uses the indexed property path so Struts can attach the message to that
         	// row's name field.
         	String szNameAttribute = "endpointInfo[" + nCount +"].targetName";
            boolean bIsValidName = validateNameField(szNameAttribute, szEndPointTargetName, errors);
         	if(!bIsValidName) bIsValidData = false;
        }

        // At least one non-blank name must remain, otherwise no group would be built and the merge
        // would do nothing.
        boolean bIsValidNames = validateEndPointTargetNames(listEnteredNames, errors);
         if(!bIsValidNames) bIsValidData = false;

        return bIsValidData;
    }

	/**
	 * Counts the comma-separated tokens in selectedOids. Empty tokens are skipped, so "4,9" gives
	 * 2 while null, "" or ",," give 0.
	 */
	private int getSelectedPowerDevices(ActionForm form, ActionErrors errors)
    {
		DynaActionForm daf = (DynaActionForm) form; 

		String szSelectedOids = (String)daf.get("selectedOids");
		int countTokens = 0;
        if(szSelectedOids != null)
        {
            StringTokenizer sToken = new StringTokenizer(szSelectedOids, ",");
            
            while(sToken.hasMoreTokens())
            {
                sToken.nextToken();
                countTokens++;
            }
        }
        
		return countTokens;
    }

    private boolean validateEndPointTargetNames(List listEnteredNames, ActionErrors errors)
    {
        if(listEnteredNames.size() == 0)
        {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.merge.endpoints.atleast.one.target.endpoint"));
            return false;
        }
        return true;
   }

    private boolean validateNameField(String szNameAttribute, String szEndPointName, ActionErrors errors)
    {
        // The localized column title is only needed to fill the max-length message.
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        String szResourceName = rb.getString("units.units.merge.endpoints.column.target.name");

        if(szEndPointName.length() == 0)
        {
            return true;
        }

        // Names up to 64 characters pass. A 65-character name adds errors.maxlength with the
        // column title and "64" as arguments.
        if(szEndPointName.length() > 64)
        {
            errors.add(szNameAttribute, new ActionError("errors.maxlength", szResourceName, Integer.toString(64)));
            return false;
        }

        return true;
    }

   /**
    * Finds or creates a unit named APPLIANCE_TEST. Then, for each n in the inclusive range, it
    * creates a target unit TD_ENDPOINT_n and a type-3 connection from user port n to it; for
    * example, 1 to 3 creates three such units.
    */
   private void generatePowerConnections(int nInitRange, int nEndRange) throws SQLException
   {
       try {
      	 transaction.begin();
      	 
           String szUserSideUnitName = "APPLIANCE_TEST";
           Unit unitInDB = Unit.find("m_szName = ?", new Object[]{ new String(szUserSideUnitName)});

           Unit unitUserSide = null;

           if(unitInDB == null)
           {
           	   unitUserSide = GlobalInjectService.getService(Unit.class);              
               unitUserSide.setName(szUserSideUnitName);                
               unitUserSide.setUnitType(1);

               unitUserSide.setType("1");
               unitUserSide.setDomain(User.getThreadUser().getDomain());
               unitUserSide.setDSViewServerId(0L);
               unitUserSide.save(transaction);
               unitUserSide.addCategory(transaction, 1);
           }
           else
           {
               unitUserSide = unitInDB;
           }
          
           for(int nCount = nInitRange; nCount <= nEndRange; nCount++)
           {       
        	   UnitConnection uc = GlobalInjectService.getService(UnitConnection.class);
               uc.setType(3);

               uc.setUserSideUnitId(unitUserSide.getOid());
               uc.setUserPort(nCount);
               uc.setUserPortLabel("" + nCount);
               uc.setConnectionId("" + nCount);
                             
               Unit unitTargetSide = GlobalInjectService.getService(Unit.class);
               unitTargetSide.setName("TD_ENDPOINT_" + nCount);
               unitTargetSide.setUnitType(2);
               
               unitTargetSide .setType("2");
               unitTargetSide .setDomain(User.getThreadUser().getDomain());
               unitTargetSide .setDSViewServerId(0L);
               unitTargetSide .save(transaction);
               unitTargetSide .addCategory(transaction, 2);
              
               uc.setTargetSideUnitId(unitTargetSide.getOid());
              
                // power connections are always to/from an entire unit, not a port
               uc.setTargetPort(-1);
               uc.setTargetPortLabel("");
                
               // The connection is saved only if no existing row matches its user unit, user port,
               // connection id, target unit and target port.
               int inUseCount = UnitConnection.count(transaction
                       , "m_lUserSideUnitId = ? AND m_nUserPort = ? AND m_szConnectionId = ? AND " + "m_lTargetSideUnitId = ? AND m_nTargetPort = ?"
                       , new Object[] { new Long(uc.getUserSideUnitId())
                                         , new Integer(uc.getUserPort())
                                         , uc.getConnectionId()
                                         , new Long(uc.getTargetSideUnitId())
                                         , new Integer(uc.getTargetPort()) });              

               if(inUseCount == 0) uc.save(transaction);
               
           } 
       }
       catch (SQLException sqle) {
           // Errors are marked for rollback, logged and swallowed, so callers never see the
           // SQLException through this path.
           transaction.setRollbackOnly();
           Trace.logError( TRACE_CONTEXT, "Unable to create power connection in database"
                           , sqle);
           return;
       }
       finally {
           transaction.end();
       }   
   }


   /**
    *
    * @param listEndPoints ~ list of endpoints of type ConnectionPathEndPoint
    * @return  list of power device units to which given endpoints belong
    * @throws java.sql.SQLException
    */
   private List getPowerDeviceUnits(List listEndPoints) throws SQLException
   {
       List listPowerDeviceUnits = new ArrayList();
       Iterator iter = listEndPoints.iterator();
       while(iter.hasNext())
       {
           ConnectionPathEndPoint cpe = (ConnectionPathEndPoint)iter.next();

           Unit unitUserSide = cpe.getConnectionPath().getTargetSideSegment().getUserSideUnit();
           if(unitUserSide != null && !listPowerDeviceUnits.contains(unitUserSide)) listPowerDeviceUnits.add(unitUserSide);
       }
       return listPowerDeviceUnits;
   }

    /**
     *
     * @param form
     * @param errors
     * @param request
     * @throws java.sql.SQLException
     */
    private void initializeTargetEndPoints(ActionForm form, ActionErrors errors, HttpServletRequest request) throws SQLException
    {
       DynaActionForm daf = (DynaActionForm) form;
       EndPointInfo []aEndPointInfo = (EndPointInfo[])daf.get("endpointInfo");
       
       for(int nEndPoint = 0; nEndPoint < aEndPointInfo.length; nEndPoint++)
       {
       	   aEndPointInfo[nEndPoint] = new EndPointInfo();
       }
       
       List listFilteredPowerConnEndPoints = getConnEndPointsForSelectedPowerDevices2(form);
 
       int nConnPathEndPoints = 0;
       Iterator iter =  listFilteredPowerConnEndPoints.iterator();
       // Filling stops at whichever runs out first, the endpoints or the array. For example, 10
       // slots and 3 endpoints fill rows 0 to 2 and record a count of 3, while extra endpoints
       // past the array length are dropped.
       for(int nIndex = 0; iter.hasNext() && nIndex < aEndPointInfo.length; nIndex++)
       {
           ConnectionPathEndPoint cpe = (ConnectionPathEndPoint)iter.next();

           aEndPointInfo[nIndex].setId(cpe.getId());
           aEndPointInfo[nIndex].setConnectionPath(cpe.getConnectionPath().toString());
           aEndPointInfo[nIndex].setConnType(cpe.getConnType());
           aEndPointInfo[nIndex].setConnOid(cpe.getConnOid());
           aEndPointInfo[nIndex].setTargetOid(cpe.getTargetOid());
           // Names start blank, so only the rows the user then fills in take part in validation
           // and merging.
           aEndPointInfo[nIndex].setTargetName("");
         
           UnitConnection uc  = cpe.getConnectionPath().getTargetSideSegment();
           // Marks rows whose target-side connection already carries the merged status, so the
           // page can show them as merged.
           boolean bIsConnToEndPointMerged = MergeEndPointsHelper.isConnectionToEndPointMerged(uc);
           aEndPointInfo[nIndex].setMerged(bIsConnToEndPointMerged); 
          
           nConnPathEndPoints++; 
       }
        
        request.setAttribute(NUM_CONN_PATH_ENDPOINTS, new Integer(nConnPathEndPoints));

    }


   /**
    *
    * @return Map <Unit Oid, name>
    */
   private Map getAvailablePowerDevices(HttpServletRequest request
           , List listPowerConnEndPoints) throws SQLException
   {
      HashMap hmAvailUnits = new HashMap();
   
      List listPowerDeviceUnits = getPowerDeviceUnits(listPowerConnEndPoints);
      Iterator iter = listPowerDeviceUnits.iterator();
      while(iter.hasNext())
      {
          Unit unitPowerDevice =  (Unit)iter.next();
          hmAvailUnits.put((Long.toString(unitPowerDevice.getOid())), unitPowerDevice.getName() );
      }

      return hmAvailUnits;
   }

       /**
        * Uses the first and second columns of each row from UnitConnection.findPowerUnitList as
        * key and value; a repeated key keeps the last row's value.
        */
       private Map getAvailablePowerDevices2() throws SQLException
   {
      HashMap hmAvailUnits = new HashMap();
      List pduList = UnitConnection.findPowerUnitList();
      Iterator iter = pduList.iterator();

      while(iter.hasNext())
      {

          Object[] obj = (Object[]) iter.next();

          hmAvailUnits.put(obj[0], obj[1] );
      }

      return hmAvailUnits;
   }

   /**
    * Loads all units and keeps those reporting isTargetDevice, keyed by a Long oid, unlike the
    * String keys of getAvailablePowerDevices.
    */
   private Map getTargetDeviceUnits() throws SQLException
   {
       HashMap hmTargetDeviceUnits = new HashMap();
       List listUnits = Unit.findAll();
       
       Iterator iter = listUnits.iterator();
       while(iter.hasNext())
       {
           Unit unit = (Unit)iter.next();
           if(unit.isTargetDevice())
           {
               hmTargetDeviceUnits.put(new Long(unit.getOid()), unit.getName());              
           }
       }
       return hmTargetDeviceUnits;
   }
}
