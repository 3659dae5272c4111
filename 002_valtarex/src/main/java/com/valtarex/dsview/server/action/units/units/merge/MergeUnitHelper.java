/*
 * Static helpers behind the unit merge wizard. They map the launch source to a return navigation
 * key, find cascade switch definitions in the wizard form's "sortedConnections" map by port or by
 * connection, filter a comma-separated oid list down to mergeable targets, collect connection path
 * text, and carry out a merge. In mergeTargets the first oid is the unit that survives. Each later
 * oid is a source whose user-side connections, IP address, extended properties and, optionally,
 * properties move onto the survivor before the source is deleted, all inside one transaction on
 * the injected static TransactionManager. The lookups read only the form map and return the first
 * match in iteration order, or null.
 */
package com.valtarex.dsview.server.action.units.units.merge;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.units.units.add.CascadeSwitchDefinition;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.operations.OperationTypeHelper;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

/* -------------------------------------------------------------------
 * MergeUnitHelper
 * 
 * This class contains utility functions and constants for merging units
 * ------------------------------------------------------------------- */
public class MergeUnitHelper
{
    /**
     * Filled by injection; mergeTargets calls begin, setRollbackOnly and end on it, so injection
     * must have happened before a merge runs.
     */
    @Inject
    protected static TransactionManager tranz;

    public static final String TRACE_CONTEXT = "MergeUnitHelper";

    // Navigation sources from which the merge wizard can be launched
    public static final String MERGE_FROM_UNIT_OVERVIEW = "1";
    public static final String MERGE_FROM_UNIT_TOOLS = "2";

    //	Returns the wizard return from target merge from either a unit overview or tools page
    public static String getTargetDeviceNavLocation(String szNavSource) {
    	// The tools page is the default, so any source other than MERGE_FROM_UNIT_OVERVIEW ("1"),
    	// including "2", returns here; szNavSource must not be null because equals is called on
    	// it.
    	String szNavLocation = "units.units.main.tools";
    	
    	if (szNavSource.equals(MergeUnitHelper.MERGE_FROM_UNIT_OVERVIEW)) {
    		szNavLocation = "units.units.device.overview";
    	}
    	
    	return szNavLocation;
    }
    
    //	Returns the wizard return location for a cascade switch merge (always the cascade overview)
    public static String getCascadeSwitchesNavLocation(String szNavSource) {
        // szNavSource is not read, so every caller gets the cascade overview.
        String szNavLocation = "units.units.device.cascadeOverview";
        
       return szNavLocation;
    }
    
    //	Given a port, return the cascade switch definition containing that port
    //	If there is no cascade switch definition containing that port, null is returned.
    public static CascadeSwitchDefinition getCascadeSwitchDefinition(TransactionManager tzm, WizardActionForm waf, int nPort) throws SQLException {
    	// The form must hold "sortedConnections" as a Map whose values are CascadeSwitchDefinition
    	// objects; only the values are examined.
    	Map mapSortedConn = (Map)waf.get("sortedConnections");
        Iterator iter = mapSortedConn.entrySet().iterator();
    	
        while(iter.hasNext()) {
        	Map.Entry me = (Map.Entry)iter.next();
        	me.getKey();
        	
        	CascadeSwitchDefinition csd = (CascadeSwitchDefinition)me.getValue();
           	List listUserSidePorts = csd.getUserSidePorts();
           	// The port is turned into a string before the contains check, so port 7 matches only a
           	// list element equal to "7".
           	if (listUserSidePorts.contains(""+nPort)) {
           		return csd;
           	}
        }
    	
    	return null;
    }
    
    //	Given a connection, return the cascade switch definition containing that connection
    //	If there is no cascade switch definition containing that connection, null is returned.
    public static CascadeSwitchDefinition getCascadeSwitchDefinition(TransactionManager tzm, WizardActionForm waf, UnitConnection uc) throws SQLException {
    	// A connection with no target-side unit returns null without reading the form.
    	Unit unitCascade = uc.getTargetSideUnit();
    	
    	if (unitCascade != null) {
	    	Map mapSortedConn = (Map)waf.get("sortedConnections");
	        Iterator iter = mapSortedConn.entrySet().iterator();
	    	
	        while(iter.hasNext()) {
	        	Map.Entry me = (Map.Entry)iter.next();
	        	me.getKey();
	        	
	        	CascadeSwitchDefinition csd = (CascadeSwitchDefinition)me.getValue();
	           	Unit unit = csd.getUnit();
	        	if (unit != null) {
	        		// A definition matches when its unit has the same oid as the connection's
	        		// target-side unit; definitions with no unit are skipped.
	        		if (unitCascade.getOid() == unit.getOid()) {
	        			return csd;
	        		}
	        	}
	        }
    	}
    	
    	return null;
    }
    
    //	Given a user side port number, return the matching merged switch
    //	If the user side port is not part of a cascade relationship, null is returned.
    public static Unit getMergedSwitch(WizardActionForm waf, String szUserSidePort) {
    	// Same scan as the port lookup, but the port is already a string and the definition's unit
    	// is returned; that unit may itself be null, so null can mean either no match or a match
    	// with no unit.
    	Map mapSortedConn = (Map)waf.get("sortedConnections");
        Iterator iter = mapSortedConn.entrySet().iterator();
    	
        while(iter.hasNext()) {
        	Map.Entry me = (Map.Entry)iter.next();
        	me.getKey();
        	
        	CascadeSwitchDefinition csd = (CascadeSwitchDefinition)me.getValue();
           	List listUserSidePorts = csd.getUserSidePorts();
           	if (listUserSidePorts.contains(szUserSidePort)) {
           		return csd.getUnit();
           	}
        }

    	return null;
    }
    
    //to obtain the merge targets upon which operation to be performed
    
    public static HashMap<String,String> getTargetUnits(String selectedOids) throws SQLException {
		 // build up a set of devices available for an merging...only interested in targets
		Unit unit= null;
		HashMap<String,String> hmAvailTargets= new HashMap<String,String>();
		// A null or empty oid string yields an empty map.
		if (!StringUtils.isEmpty(selectedOids)){
			
			StringTokenizer tokenizer = new StringTokenizer(selectedOids, ",");
			while(tokenizer.hasMoreTokens()){
				String mergeUnitOidStr= tokenizer.nextToken();
				// Each token must parse as a long; tokens are not trimmed, so "1, 2" throws
				// NumberFormatException on " 2".
				Long mergeUnitOid= new Long(mergeUnitOidStr);
		        unit = Unit.find(mergeUnitOid.longValue());
		        // Only managed target devices qualify. Generic ones are added directly, and others
		        // only if "avctMergeTargetDevice" is not flagged unsupported for them; repeated
		        // oids collapse into one oid-to-name entry.
		        if (unit.isTargetDevice() && !unit.isUnManaged()) {	
			        	if (unit.isGenericTargetDevice()){
			        		hmAvailTargets.put(Long.toString(unit.getOid()), unit.getName());
			        	} else {
				        	if (!(OperationTypeHelper.isUnsupportedUnitOperation(unit,"avctMergeTargetDevice"))) {
				        		hmAvailTargets.put(Long.toString(unit.getOid()), unit.getName());
				        	}
			        	}
		        	}
		      }
		} 
		return hmAvailTargets;
	}
    
	/**
	 * Each connection path of each user-side connection is stored as text under that connection's
	 * oid, unless identical text is already a value. A later path for the same connection
	 * overwrites the earlier one, so connection 5 with paths A then B ends as {"5": "B"}.
	 */
	public static void findPaths(long unitOid, HashMap<String, String> pathMap) throws SQLException {
		Unit unit = Unit.find(unitOid);
		List unitConns = unit.getUserSideUnitMappings();
		
		Iterator connsIter = unitConns.iterator();
		while (connsIter.hasNext()) {
			UnitConnection uc = (UnitConnection) connsIter.next();
			List paths = ConnectionPathHelper.getConnectionPathsToEndPoint(uc);
			Iterator pathsIter = paths.iterator();
			while (pathsIter.hasNext()) {
				ConnectionPath path = (ConnectionPath) pathsIter.next();
				// ignore any duplicate path displays
				if (!pathMap.values().contains(path.toString())) {
					pathMap.put (Long.toString(uc.getOid()), path.toString());
				}
			}
		}

	}
    
   /**
    * For "10,11,12", units 11 and 12 are merged into 10; a null string returns true with nothing
    * done.
    */
   public static boolean mergeTargets(String szSelectedOids, boolean szMergePropertiesFlag) throws SQLException
   {
    	boolean result = true;
    	if(szSelectedOids != null)
        {
    		StringTokenizer sToken = new StringTokenizer(szSelectedOids,",");
            // A non-null string with no tokens makes nextToken throw NoSuchElementException before
            // the transaction starts.
            String szTargetOid = sToken.nextToken();
            Long lTargetOid = new Long(szTargetOid);
            String szDeleteLogNames = "";
            
        	try {
        		
	        	tranz.begin();
	        	Unit targetUnit = Unit.find(tranz,lTargetOid.longValue());
	            while (sToken.hasMoreTokens())
	            {
	                String szOid = sToken.nextToken();
	                Unit srcUnit = Unit.find(tranz,new Long(szOid).longValue());
	                // Oids that find no unit are skipped.
	                if(srcUnit != null)
	                {
	                    // only units of the user's active domain, as the page that lists them offers
	                    if(targetUnit.getDomainId() != User.getThreadUser().getActiveDomainId()
	                        || srcUnit.getDomainId() != User.getThreadUser().getActiveDomainId())
	                    {
	                        // The whole call is marked rollback-only before end() runs in the
	                        // finally block, which also covers sources already merged earlier in
	                        // this call.
	                        tranz.setRollbackOnly();
	                        return false;
	                    }
	                    // Every user-side connection of the source is repointed at the target and
	                    // saved before the source is deleted at the end of this iteration.
	                    List unitConns = srcUnit.getUserSideUnitMappings(tranz);
	                    Iterator conns = unitConns.iterator();
	                    while(conns.hasNext())
	                    {
	                    	UnitConnection uc = (UnitConnection)conns.next();
	                        uc.setTargetSideUnit(targetUnit);
	                        uc.save(tranz);
	                    }
	
	                    targetUnit.mergeIpAddress(tranz,srcUnit);
	                    
	                    // Properties move only when the flag is set, while the IP address and
	                    // extended properties always move; the target is saved once per source.
	                    if (szMergePropertiesFlag) {
	                    	targetUnit.mergeProperties(tranz,srcUnit);
	                    	targetUnit.save(tranz);
	                    }
	                    targetUnit.mergeExtendedProperties(tranz, srcUnit);
	                    targetUnit.save(tranz);
	                    
	                    // Deleted names are joined by a NUL character and the trailing one is
	                    // stripped below, so sources "A" and "B" give "A\0B".
	                    szDeleteLogNames += srcUnit.getName() + '\0';
	                    srcUnit.delete(tranz);
	                }
	            }
	            
	            if(szDeleteLogNames.length() > 0)
	               szDeleteLogNames = szDeleteLogNames.substring(0,szDeleteLogNames.length()-1);
	           // Both audit entries are written even when no source unit was found, in which case
	           // the name list is empty.
	           AuditLogService.logUnit(AuditEvent.EVENT_UNIT_MERGE_TARGET, targetUnit,
	                        new String[]{szDeleteLogNames,targetUnit.getName()});
	           
	           AuditLogService.log(User.getThreadUser().getActiveDomain(),AuditEvent.EVENT_UNIT_DELETED,targetUnit,
	                   User.getThreadUser().getName(),new String[]{szDeleteLogNames});
	            
        	} catch (SQLException sqle) {
        		// The transaction is marked rollback-only and the exception is rethrown to the
        		// caller, so only the domain check ends the call with a false return.
        		result = false;
        		tranz.setRollbackOnly();
        		throw sqle;
        	}
        	finally
        	{
        		tranz.end();
        		
        	}
        }
		return result;

   }
    
}
