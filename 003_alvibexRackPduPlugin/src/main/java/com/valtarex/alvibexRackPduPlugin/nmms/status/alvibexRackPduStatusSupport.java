/*
 * Reads a PDU unit's state over one SNMP session and turns it into a tree of UnitStatus objects.
 * getStatusInformation opens the session and calls getPduInfo and getOutletInfo to read the PDU
 * table and the outlet table. It merges the outlets into each PDU, then hangs one cascade
 * connection per PDU under a root status, and one power connection per outlet under each cascade
 * through createTargetStatus. The session is closed afterwards whatever happens, and any failure
 * during the build returns null rather than a partial tree.
 */
package com.valtarex.alvibexRackPduPlugin.nmms.status;

import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.network.PluginSnmpConnection;
import com.valtarex.genericPduPlugin.nmms.model.ConnectionStatus;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.model.UnitStatus;
import com.valtarex.genericPduPlugin.nmms.status.AbsUnitStatusFeature;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;
import com.valtarex.alvibexRackPduPlugin.nmms.model.Outlet;
import com.valtarex.alvibexRackPduPlugin.nmms.model.Pdu;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds the status tree for a Alvibex rack PDU unit from two SNMP table reads: one for the PDUs
 * and one for their outlets (receptacles).
 */
public class alvibexRackPduStatusSupport extends AbsUnitStatusFeature
{
	@Override
	public UnitStatus getStatusInformation(Unit unit)
	{
		Trace.logInfo("alvibexRackPduStatusSupport:status", "Getting basic appliance info");
		
		PluginSnmpConnection session = new PluginSnmpConnection();
		UnitStatus pduStatus = null;
		
		try
		{
			// The session is opened once here, and both table reads below expect it to be
			// connected already.
			session.openConnection(unit);
			
			Trace.logInfo("alvibexRackPduStatusSupport:status", "Getting Tower info: " + session.getAddress());

			/* Get the information about the pdus. */
			List<Pdu> pdus = getPduInfo(session);

			/* Get the information about the outlets. */
			List<Outlet> outlets = getOutletInfo(session);

			/* Get the status information about the pdus's and outlets. */
			if(outlets != null)
			{
				Trace.logInfo("alvibexRackPduStatusSupport:",
						"Creating cascade and power connections...");

				for(Pdu pdu:  pdus)
				{
					/* Merge the outlets into their respective PDU. */
					pdu.mergeOutlets(outlets);

					// The PDU whose ID is 1 supplies the root status that this method returns;
					// each PDU, that one included, is then attached below it as an "avctSpc"
					// cascade connection.
					if(pdu.getPduID() ==  1)
					{
						pduStatus = new UnitStatus(0L,
							"avctCategoryPdu", pdu.getIndex(),
							true, pdu.getUnitStatus());
					}

					// Each PDU gets a second, separate status object that collects its outlets, so
					// outlet connections sit under the cascade rather than directly under the
					// root.
					UnitStatus cascadeStatus =
						new UnitStatus(0L,
							"avctCategoryPdu", pdu.getIndex(),
							true, pdu.getUnitStatus());

					// The connection is named by the PDU's ID as text (ID 2 gives "2") and reports
					// the PDU's own connection state.
					ConnectionStatus cascadeConnection =
						new ConnectionStatus("" +  pdu.getPduID(), pdu.getIndex(),
							"avctSpc",
							pdu.getConnectionStatus(), cascadeStatus);

					/* Create the target status of each outlet. */
					createTargetStatus(pdu, cascadeStatus);

					pduStatus.addConnectionStatus(cascadeConnection);

				}
			}
		}
		catch(Exception ex)
		{
			String s = "Should not get here";
			Trace.logError("alvibexRackPduStatusSupport:status",
					"Failed to build status information", ex);
			// Any exception, whether a wrapped SNMP failure or a parse or lookup error from the
			// readers, discards what was built, so the caller gets null.
			pduStatus = null;
		}
		finally
		{
			try
			{
				// Closing runs after success and failure alike; a close error is only logged, so
				// it cannot change the returned value.
				session.closeConnection();
			}
			catch(Exception ex)
			{
				Trace.logError("alvibexRackPduStatusSupport:status",
						"sendPowerCmds close connection", ex);
			}
		}

		return pduStatus;
	}

	/**
	 * This method will create the target status messages.
	 * @param pdu
	 * @param pduStatus
	 */
	public void createTargetStatus(Pdu pdu, UnitStatus pduStatus)
	{
		for(Outlet outlet: pdu.getOutlets())
		{
			// Each outlet's status carries the owning PDU's index together with the outlet's own
			// index, which places it within the unit.
			UnitStatus tgtStatus =
				new UnitStatus(0L,
						"avctCategoryTargetDevice", pdu.getIndex(),
						outlet.getIndex(), true, outlet.getUnitStatus());

			// Switched outlets become "avctPower" connections; all others are marked as metered
			// only.
			ConnectionStatus cs =
				new ConnectionStatus("" + outlet.getOutletID(), outlet.getIndex(),
					outlet.isSwitched()?"avctPower":
						"powerConnectionMeteredOnly",
						outlet.getConnectionStatus(), tgtStatus);

			pduStatus.addConnectionStatus(cs);
		}
	}

	/**
	 * This method provides the pdus information.
	 *
	 * @param session
	 * @return
	 * @throws NmmCommunicationException
	 */
	protected List<Pdu> getPduInfo(PluginSnmpConnection session)
		throws NmmCommunicationException
	{
		ResourceHandler.getInstance();
        
		try
		{
			List<Pdu> pduInfoList = new ArrayList<Pdu>();
            
			// Each name ending in "[]" requests a whole column. The code expects the result to
			// hold each column as a sub-map under that name, and single cells under names such as
			// "lgpPduEntryUsrLabel[2]".
			HashSet hs = new HashSet();
			hs.clear();
			hs.add("lgpPduEntryId[]");
			hs.add("lgpPduEntryUsrLabel[]");
			hs.add("lgpPduEntrySysStatus[]");
			
			MibMap mibMap = session.get(hs);
            // The ID column drives the loop: each of its keys is one row index, and only those
            // rows are read.
            MibMap mibMapIndexes = (MibMap)mibMap.get("lgpPduEntryId[]");			
            
			Trace.logInfo("LiebertstatusSupport: getPduInfo",
					"Evaluating the data returned...");

			for(Iterator iter = mibMapIndexes.entrySet().iterator() ;  iter.hasNext() ; )
            {
                Map.Entry mapEntry = (Map.Entry)iter.next();
                
                String szKey   = (String)mapEntry.getKey();
                              
                // Keys arrive bracketed, e.g. "[2]". Stripping gives "2", which addresses that
                // row's label and status cells and is parsed as the PDU ID.
                szKey = szKey.replace("[","").replace("]","");
                
                String szName = (String)mibMap.get("lgpPduEntryUsrLabel[" + szKey + "]");
				Trace.logInfo("alvibexRackPduStatusSupport:getPduInfo",
						"Discovered ID=" + szKey + " Name=" + szName);
                
                Long status = (Long)mibMap.get("lgpPduEntrySysStatus[" + szKey + "]");				
                
                // A non-numeric index throws NumberFormatException, and a missing status cell
                // throws NullPointerException. Neither is caught here, so both reach the caller's
                // generic handler.
                Pdu tower = new Pdu(new Integer(szKey).intValue(), szName, status.intValue());
                pduInfoList.add(tower);
            }
			
			return pduInfoList;
		}
		catch (SnmpOperationException soe)
		{
			Trace.logError("alvibexRackPduStatusSupport:getOutletInfo",
					"Mib Access failed", soe);

			// Only SNMP failures are wrapped as communication errors.
			throw new NmmCommunicationException(soe);
		}
	}

	/**
	 * This method gets the outlet information.
	 * @param session
	 * @return
	 * @throws NmmCommunicationException
	 */
	protected List<Outlet> getOutletInfo(PluginSnmpConnection session)
		throws NmmCommunicationException
	{
		ResourceHandler.getInstance();

		try
		{
			List<Outlet> outletInfoList = new ArrayList<Outlet>();

		    // variables to be fetched set
            HashSet set = new HashSet();
			set.add("lgpPduRcpEntryId[]");
			set.add("lgpPduRcpEntryUsrLabel[]");
            set.add("lgpPduRcpEntrySysAssignLabel[]");
			set.add("lgpPduRcpEntryPwrState[]");
            set.add("lgpPduRcpEntryCapabilities[]");
			
			Trace.logInfo("alvibexRackPduStatusSupport:getOutletInfo",
					"Sending SNMP request to get outlet status information");

            MibMap mibMapTable = session.get(set);
            // As in getPduInfo, the keys of the ID column give the rows, and each row's other
            // cells are read from the same map by the stripped index.
            MibMap mibMapIndexes = (MibMap)mibMapTable.get("lgpPduRcpEntryId[]");
            
            Trace.logInfo("alvibexRackPduStatusSupport:getOutletInfo",
					"Evaluating the data returned...");
            
            for(Iterator iter = mibMapIndexes.entrySet().iterator() ;  iter.hasNext() ; )
            {
                Map.Entry mapEntry = (Map.Entry)iter.next();
                
                String szKey   = (String)mapEntry.getKey();
                              
                szKey = szKey.replace("[","").replace("]","");
                
                String szName = (String)mibMapTable.get("lgpPduRcpEntryUsrLabel[" + szKey + "]");

				Trace.logInfo("alvibexRackPduStatusSupport:getOutletInfo",
						"Discovered Outlet=" + szKey + " Name=" + szName);

                // Values are kept as text through toString; an absent cell throws
                // NullPointerException.
                String status = mibMapTable.get("lgpPduRcpEntryPwrState[" + szKey + "]").toString();
                              
                String id = mibMapTable.get("lgpPduRcpEntryId[" + szKey + "]").toString();
                
                String idSys = mibMapTable.get("lgpPduRcpEntrySysAssignLabel[" + szKey + "]").toString();
                
                String capabilities = mibMapTable.get("lgpPduRcpEntryCapabilities[" + szKey + "]").toString();
                
                String lockedstate = null;


				// The locked state is not read from the device and is always passed as null.
				Outlet outletInfo = new Outlet(szKey, id, idSys, szName, status,capabilities,lockedstate);
				outletInfoList.add(outletInfo);
            }

			return outletInfoList;
		}
		catch (SnmpOperationException soe)
		{
			Trace.logError("alvibexRackPduStatusSupport:getOutletInfo",
					"Mib Access failed", soe);

			throw new NmmCommunicationException(soe);
		}
	}
}
