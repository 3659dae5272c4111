/*
 * Lists the connection paths of one unit and deletes selected unit connections, as a Struts
 * action. init rejects users outside the top-level domain and puts the unit named by "oid" on the
 * request as "unit". startAction handles the DELETE action inside the shared transaction.
 * completeAction reads that "unit" attribute and turns each connection path into a
 * ConnectionObject. It filters and sorts those objects for the view and sets the flags for the add
 * button and for add/delete support.
 */
package com.valtarex.dsview.server.action.units.appliance;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.ToolAction;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ApplianceConnectionsAction extends AbstractDSViewAction
{
	/**
	 * This is one static transaction manager shared by the class; startAction brackets every
	 * delete batch with begin and end on it.
	 */
	@Inject
	protected static TransactionManager transaction;
	
    public RightsRule getReadRightsRule() {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }
    
    public RightsRule getWriteRightsRule() {
        return new RightsRule("DOMAIN_UNIT_EDIT");
    }
       
    public void init(ActionMapping mapping,
					ActionForm form,
					ActionErrors errors,
					HttpServletRequest request,
					boolean bInitializeForm)
	{
    	DynaActionForm daf = (DynaActionForm)form;
    	
    	try
		{    		
			User user = User.getThreadUser();
			// Users outside the top-level domain are marked unauthorized, and no unit is put on
			// the request for them.
			if (!( user.isTopLevelDomainMember() ))
			{
				markUnauthorized(request);
				return;
			}
			
			String szOID = request.getParameter("oid");
	
			// Without an oid parameter no "unit" attribute is set, and completeAction then works
			// with a null unit.
			if ( szOID != null )
			{
				Unit unit = Unit.find(Long.parseLong(szOID));
				request.setAttribute("unit", unit);
			}
		}
		catch (SQLException sqle)
		{
			Trace.logError("ApplianceConnectionsAction:init", "(ApplianceConnectionsAction) Failed to initialize action", sqle);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}
	}
    
    public ActionForward startAction(ActionMapping mapping,
					ActionForm form,
					ActionErrors errors,
					HttpServletRequest request)
	{
		DynaActionForm daf = (DynaActionForm) form;
		String szAction = (String) daf.get("action");
	
		// The form's "action" must not be null; any value other than "DELETE" leaves the data
		// untouched and just returns the input page.
		if ((szAction.length() != 0) && szAction.equals("DELETE"))
		{
	        try
	        {
				// Begin the transaction
				transaction.begin();

				// "oids" is a comma-separated list: "5,9" deletes connections 5 and 9, and oids
				// that match no connection are skipped. A non-numeric token throws
				// NumberFormatException out of the method, but the transaction is still ended.
				StringTokenizer st = new StringTokenizer((String) daf.get("oids"), ",");
				while (st.hasMoreTokens())
				{
					long lOid = Long.parseLong(st.nextToken());
					UnitConnection uc = UnitConnection.find(lOid);
					if ( uc == null )
						continue;
					// Both delete and save run in the same transaction, so every removal in this
					// request goes through one begin and end pair.
					uc.delete(transaction);
					uc.save(transaction);
				}
	        }
			catch (SQLException sqle)
			{
				Trace.logError("ApplianceConnectionsAction:startAction", "Got exception deleting unit connection: ", sqle);
				// The transaction is marked rollback-only before the finally block ends it.
				transaction.setRollbackOnly();
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
			}
			finally
			{
				// end runs on every path, so it always pairs with the begin above.
				transaction.end();
			}
		}
	
		return mapping.getInputForward();
	}
	
	public void completeAction(ActionMapping mapping,
					ActionForm form, 
					ActionErrors errors,
					HttpServletRequest request)
	{				
		DynaActionForm daf = (DynaActionForm)form;
		Unit unit = (Unit) request.getAttribute("unit");
		  
		ActionUtils.CustomView cv = ActionUtils.getCustomView("units.appliance.connections");
		String szFields = cv.getFields();
		request.setAttribute("viewColumns",cv.getFields());
		request.setAttribute("viewNumItems",new Integer(cv.getItemsPerPage()));
				
		String szSort = ActionUtils.getParameter(request,"sort","connection");
		request.setAttribute("sort",szSort);
		// Filtering covers the connection path column as well as each column of the custom view.
		String szFilterFields = "connection," + cv.getFields();
		
		List lstConnPaths = new ArrayList();
		List lstConnObjs = new ArrayList();
		String szDisableAdd = "false";
		boolean bSupportsAddDelete = false;
		
		try
		{
			// Each path becomes a ConnectionObject built against the page unit, which is how
			// relation segments starting at that unit are recognized.
			lstConnPaths = ConnectionPathHelper.getConnectionPaths(unit);
			Iterator iter = lstConnPaths.iterator();
			while ( iter.hasNext() )
			{
				ConnectionPath cp = (ConnectionPath)iter.next();
				ConnectionObject co = new ConnectionObject(cp, unit);
				//Omit unmanaged targets
				if(!co.isUnManagedTarget()){
					lstConnObjs.add(co);
				}
			     //The add button is disabled if any connection is a relationship connection
				if ( co.isRelationConnection() )
					szDisableAdd = "true";
				
			}
			
			// Filtering and sorting happen after unmanaged targets are dropped. The add-button
			// check above still sees every path, unmanaged ones included.
			lstConnObjs = ActionUtils.getFilteredList(request,lstConnObjs, szSort, szFilterFields);
			
			//Only controllers that are not appliances support add/delete unit connections
			bSupportsAddDelete = unit.isController() && !unit.isAppliance();
		}
		catch(SQLException sqle)
		{
			// After a failure the list keeps whatever objects were built before it, unfiltered if
			// the failure came first, and add/delete support stays false.
			Trace.logError("ApplianceConnectionsAction:completeAction", "Failed to locate all unit connections for target!", sqle);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}
		
		request.setAttribute("lstConnObjs", lstConnObjs);
	
		request.setAttribute("disableAdd", szDisableAdd);
		
		// Both flags reach the view as the strings "true" or "false".
		request.setAttribute("supportsAddDelete", new Boolean(bSupportsAddDelete).toString());		
	}
	
	/**
	 * Flattens one connection path into the row values shown on the page; the natural ordering
	 * compares the path strings.
	 */
	public class ConnectionObject implements Comparable 
	{
		/**
		 * Collects ",oid" for every unit on the path; the leading comma is removed at the end of
		 * the constructor.
		 */
		String m_oids = new String();
		long loid;
		String m_szPath;
		private int m_nType;
		/**
		 * Stays -1 unless the target segment's type is 21.
		 */
		private int m_nRelationshipType = -1;
		private String targetName;
		private boolean isTarget;
		private boolean m_isUnManaged = false;
		private boolean m_hasRunsOn = false;
		private long targetOid;
		ToolAction tlan;
		List lstActions = null;
		private long m_lConnectionOid;
		private String szBladeCard;
		
		/**
		 * Walks the segments in order. loid, targetOid, m_lConnectionOid and, when non-null,
		 * targetName are overwritten on each step, so they end up describing the last segment.
		 */
		ConnectionObject(ConnectionPath cp, Unit unit)
		{
			m_szPath = cp.toString();
			long lUnitOid = unit.getOid();
			
			Iterator iter = cp.iterator();
			UnitConnection uc = null;
			
			while ( iter.hasNext() )
			{
				uc = (UnitConnection)iter.next();
				targetOid = uc.getTargetSideUnitId();
				loid = uc.getOid();
				Long oid = new Long( uc.getUserSideUnitId() );
				m_lConnectionOid = uc.getOid();
				
				// 21 is the relationship connection type
				if ( lUnitOid == oid.longValue() && uc.getType() == UnitConnection.TYPE_LOGICAL_RELATION )
				{
					// This is set when any segment starts at the page unit and is a logical
					// relation; it drives isRelationConnection and the disabled add button.
					m_hasRunsOn = true;
				}
				
				try
				{
					if ( uc.getTargetSideUnit() != null )
						targetName = new String(uc.getTargetSideUnit().getName());
				}
				catch(SQLException sqle)
				{
					Trace.logError("ApplianceConnectionsAction:ConnectionObject", "Failed to locate the target side unit!", sqle);
				}
				
				// make sure to store all units in the path
				m_oids += "," + oid.toString();
				
				// Only the last segment also adds its target. With user sides 1 and 2 and a final
				// target 3, the string becomes ",1,2,3" and is trimmed to "1,2,3". A target of -1
				// means there is no target unit, so nothing is added.
				if ( !iter.hasNext() && uc.getTargetSideUnitId() != -1 )
				{
					m_oids += "," + uc.getTargetSideUnitId();
				}
			}
	
			// The type and the unmanaged flag come from the path's target segment, not from the
			// loop variable.
			UnitConnection targetUc = cp.getTargetSideSegment();
			m_nType = targetUc.getType();
			
			try
			{
				Unit targetUnit = targetUc.getTargetSideUnit();
				
				if ( targetUnit != null )
				{
					if ( targetUnit.isUnManaged() )
					{
						m_isUnManaged = true;
					}
				}
			}
			catch (SQLException sqle)
			{
				Trace.logError("ApplianceConnectionsAction:ConnectionObject", "SQLException caught: ", sqle);
			}
			if ( m_nType == 21 )
			{
				// The relationship type is read from uc, the last segment the loop visited.
				m_nRelationshipType = uc.getUserSideRelationshipType();
				
			}
			
			m_oids = m_oids.substring(1, m_oids.length());
			
			try
			{
				Unit tgtUnit = cp.getTargetSideSegment().getTargetSideUnit();
				if ( tgtUnit != null )
				{
					lstActions = tgtUnit.getActions();
					tlan = tgtUnit.getDefaultAction();
					isTarget = tgtUnit.isTargetDevice();
				
					// Only computer cards that are not cascade devices get a blade card value,
					// namely the last segment's user port as text; for all others it stays null.
					if ( tgtUnit.isComputerCard() && !tgtUnit.isCascadeDevice() )
					{
					    if (uc != null) 
					    {
					        String szPort = null;				    
					        
					        szBladeCard = String.valueOf(uc.getUserPort());
					    }
					}
				}
			}
			catch(SQLException sqle)
			{
				Trace.logError("ApplianceConnectionsAction:ConnectionObject", "Failed to locate the actions for the target side units!", sqle);
			}			
		} 
	
		public int compareTo(Object obj)
		{
			String szPath = ((ConnectionObject)obj).getConnection();
			return getConnection().compareTo(szPath);
		}
		
		public String getConnection()
		{
			return m_szPath;
		}
		
		public String getType()
		{
			return TypeUtil.getConnectionDisplayType(m_nType,m_nRelationshipType,false);
		}
	
		public String getOids()
		{
			return m_oids;
		}
	
		public long getOid()
		{
			return loid;
		}
		
		public boolean isRelationConnection()
		{
			return m_hasRunsOn;
		}
		
		/**
		 * Looks up the connection again on each call and prefers the tool action bound to that
		 * connection. Otherwise it falls back to the target unit's default action, and it returns
		 * null after a database error.
		 */
		public ToolAction getDefaultAction()
		{		
			try
			{
				if ( m_lConnectionOid != -1 )
				{
					UnitConnection uc = UnitConnection.find(m_lConnectionOid);
					
					if ( uc != null )
					{					
						ToolAction sa = ToolAction.getAction(uc);
						
						if ( sa != null )
						{
							return sa;
						}
					}
				}
				
				return tlan;
			}
			catch (SQLException sqle)
			{
				Trace.logError("ApplianceConnectionsAction:ConnectionObject", "Failed to locate the Unit Connection!", sqle);
			}
			
			return null;
		}
	
		public List getActions()
		{
			return lstActions;
		}
		
		public boolean getIsTarget()
		{
			return isTarget;
		}
		
		public boolean isUnManagedTarget()
		{
			return m_isUnManaged;
		}

		/**
		 * True when the last segment has no target unit, which the code marks with -1.
		 */
		public boolean getIsConnection()
		{
			boolean isConn = false;
			isConn = (targetOid == -1);
			return isConn;
		}
		
		public String getName()
		{
			return targetName;
		}
		
		public String getBladecard()
		{
			return szBladeCard;
		}

	} // end of ConnectionObject class
}
