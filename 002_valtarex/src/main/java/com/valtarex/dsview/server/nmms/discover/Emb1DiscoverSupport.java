/*
 * Decides whether a network address belongs to this AIDP-based support and builds a DiscoveredUnit
 * for it with one KVM connection. The public discover(Map, Map) filters the address by two TCP
 * ports and by its AIDP model against the Nmm's "aidp" ids, then opens an AidpSession. If the AIDP
 * query fails with NmmOperationException, it builds a unit from the address alone and marks the
 * result with the "Virtual" property. Both builders set the name, type and address properties,
 * then call getServerInfo and createKvmConnections in that order. getApplianceProperties reads
 * SNMP system values into a Properties object through its own session.
 */
package com.valtarex.dsview.server.nmms.discover;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmErrorCode;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.net.MacAddress;
import com.valtarex.protocols.aidp.AidpDiscoverInfo;
import com.valtarex.protocols.aidp.AidpSession;
import com.valtarex.protocols.snmp.ExceptionInvalidIndex;
import com.valtarex.protocols.snmp.ExceptionUnknownMibName;
import com.valtarex.protocols.snmp.ExceptionVarBindIncompatibleSyntax;
import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class Emb1DiscoverSupport extends AbstractDiscoverSupport {

	/**
	 * Returns null for every session and map; discovery in this class runs through the AIDP
	 * overloads instead.
	 */
	@Override
	protected DiscoveredUnit discover(ApplianceSnmpSession session,
			Map discoverInfo) throws NmmOperationException {

		return null;
	}

	@Override
	public DiscoveredUnit discover(Map discoverInfo, Map credInfo)
			throws NmmOperationException {

		// The address comes only from the "AvctAddress" key; discover(Unit) fills this same key
		// from the unit's IP address.
		String szAddress = (String) discoverInfo.get("AvctAddress");
	 	Trace.logInfo("Emb1DiscoverSupport:discover",
				"discover called with address=" + szAddress);

	 	// A null return means this support does not claim the address; TCP/2068 must be reported
	 	// available to go on.
	 	if(!DiscoverHelper.isPortAvailable(szAddress,"TCP/2068",credInfo)){
		 	return null;
	 	}

	 	// An address that also reports TCP/3211 as available is skipped, so only addresses with
	 	// 2068 open and 3211 closed get past this point.
	 	if(DiscoverHelper.isPortAvailable(szAddress,"TCP/3211",credInfo)){
	 		return null;
		}

	 	//Verify unit supported by Emb1 protocol
	 	String model = DiscoverHelper.getAidpModel(szAddress, credInfo);
		Set<String> setSupportedAidpIds = m_nmm.getIds("aidp");

		// A null model, a null id set or a model absent from the set each end discovery with a
		// logged null result, before any AIDP session is opened.
		if ((model == null) || (setSupportedAidpIds == null) ||
				( !setSupportedAidpIds.contains(model))) {
			Trace.logError("Emb1DiscoverSupport:discover", 
					"The AIDP Id ="+ model +" returned by address=" + szAddress +
					" is not supported by the Nmm");
			return null;
		}

		try {

			InetAddress iaAppliance = InetAddress.getByName(szAddress);
			AidpSession aidpsession = new AidpSession(iaAppliance);

			DiscoveredUnit du = null;
			// A failing AIDP query does not fail discovery: the NmmOperationException is caught
			// and a unit is built from the address alone. The "Virtual" property tells callers
			// which of the two paths produced the unit.
			try {
				du = discover(aidpsession, credInfo);
				du.setProperty("Virtual","false");
			} catch (NmmOperationException noe) {
				du = createVirtualUnit(szAddress);
				du.setProperty("Virtual","true");
			}
			return du;
		} catch (UnknownHostException uhe) {
			// Only a failure to resolve the address reaches the caller from here, as
			// UNSUPPORTED_APPLIANCE.
			throw new NmmOperationException(null, NmmErrorCode.UNSUPPORTED_APPLIANCE);
		}

	}

	/**
	 * Builds the unit from the first AIDP discover result. Any exception inside the try, including
	 * the UNSUPPORTED_APPLIANCE thrown for an empty result, ends up in the catch blocks below and
	 * is rethrown as NmmCommunicationException.
	 */
	protected DiscoveredUnit discover(AidpSession aidpsession, Map credInfo) throws NmmOperationException {

		try {

			Trace.logInfo("Emb1DiscoverSupport:discover",
					"Getting basic appliance info");

			AidpDiscoverInfo[] aadi = aidpsession.discover();
			if(aadi.length==0){
				Trace.logError("Emb1DiscoverSupport:discover", 
						"NOTE: NO DVC Embedded Boards WERE FOUND");
				throw(new NmmOperationException(null, NmmErrorCode.UNSUPPORTED_APPLIANCE));
			}else if(aadi.length != 1) {
				Trace.logError("Emb1DiscoverSupport:discover", 
						"Too many DVCs were found. Number Found="+aadi.length);
			}

			Trace.logInfo("Emb1DiscoverSupport:discover", 
					"AIDP Model=" + aadi[0].getModel());

			int model = aadi[0].getModel();
			Set<String> setSupportedAidpIds = m_nmm.getIds("aidp");

			// Unlike the string check in the public discover, an unsupported numeric model is only
			// logged here and the unit is still built.
			if ((setSupportedAidpIds == null) ||
					(! setSupportedAidpIds.contains(Integer.toString(model)))) {
				Trace.logError("Emb1DiscoverSupport:discover", 
						"The AIDP Id ="+ model +" returned by address="
								+ aadi[0].getIpAddress()+ " is not supported by the Nmm");
			}

			Trace.logInfo("Emb1DiscoverSupport:discover", 
					"Getting the MAC address of the appliance");
			MacAddress ma = aadi[0].getMacAddress();
			String szMacAddress = ma.getString();

			// szApplianceName starts empty, so the naming branch below always runs.
			String szApplianceName = "";

			// get the unit type string
			String szId = m_nmm.getId("dsview");
			String szAppTypeStr = TypeUtil
					.getUnitDisplayType(szId, false);

			if (szApplianceName.length() == 0) {
				if (szMacAddress.length() != 0) {
					// Keeps the last 8 characters of the MAC string; for a 17-character string
					// such as 00:11:22:33:44:55, substring(9) gives "33:44:55", appended to the
					// display type after a space.
					if (szMacAddress.length() - 8 >= 0) {
						szApplianceName = szAppTypeStr + ' '
								+ szMacAddress.substring(szMacAddress.length() - 8);
					} else {
						szApplianceName = szAppTypeStr + ' ' + szMacAddress;
					}
				} else {
					// With no MAC string, the name falls back to the AIDP IP address's string
					// form.
					szApplianceName = aadi[0].getIpAddress().toString();
				}
			}

			// Category 1 matches the "category" value that getApplianceProperties writes for an
			// appliance.
			DiscoveredUnit du = new DiscoveredUnit(szApplianceName, 1);
			du.setProperty("type", m_nmm.getId("dsview"));
			du.setProperty("ipAddress1", aadi[0].getIpAddress().toString());
			// macAddress1 is only set when a MAC string was obtained, so callers must allow for it
			// being absent.
			if (szMacAddress.length() != 0) {
				du.setProperty("macAddress1", szMacAddress);
			}

			Trace.logInfo("Emb1DiscoverSupport:discover", 
					"Getting server info");
			// getServerInfo must run before createKvmConnections, which only walks the list it
			// returns.
			List serverInfoList = getServerInfo(du);

			Trace.logInfo("Emb1DiscoverSupport:createDiscoveredUnit",
					"Creating cascade and KVM connections...");
			createKvmConnections(du, serverInfoList);

			return du;
		} catch (IOException io) {
			Trace.logError("Emb1DiscoverSupport:discover", 
					"AIDP Access failed", io);
			throw(new NmmCommunicationException(io));
		} catch (Exception ex) {
			Trace.logError("Emb1DiscoverSupport:discover", 
					"AIDP Access failed", ex);
			throw(new NmmCommunicationException(ex));
		}
	}

	/**
	 * Uses the raw address both as the unit name and as ipAddress1; no MAC property is set because
	 * nothing is queried from the device.
	 */
	public DiscoveredUnit createVirtualUnit(String szAddress) throws NmmOperationException {

		try {

			Trace.logInfo("Emb1DiscoverSupport:discover",
					"Getting basic appliance info");

			String szApplianceName = "";

			// get the unit type string
			String szId = m_nmm.getId("dsview");
			String szAppTypeStr = TypeUtil
					.getUnitDisplayType(szId, false);

			szApplianceName = szAddress;

			DiscoveredUnit du = new DiscoveredUnit(szApplianceName, 1);
			du.setProperty("type", m_nmm.getId("dsview"));
			du.setProperty("ipAddress1", szAddress);

			Trace.logInfo("Emb1DiscoverSupport:discover", 
					"Getting server info");
			List serverInfoList =  getServerInfo(du);

			Trace.logInfo("Emb1DiscoverSupport:createDiscoveredUnit",
					"Creating cascade and KVM connections...");
			createKvmConnections(du, serverInfoList);

			return du;
		} catch (Exception ex) {
			Trace.logError("Emb1DiscoverSupport:discover", 
					"AIDP Access failed", ex);
			throw(new NmmCommunicationException(ex));
		}
	}


	/**
	 * Adds one direct KVM connection per list entry; each entry must be a ServerInfo or the cast
	 * throws ClassCastException.
	 */
	protected void createKvmConnections(DiscoveredUnit duAppliance,
			List serverInfoList) {

		Trace.logInfo("Emb1DiscoverSupport:createKvmConnections", 
				"Creating KVM connections");


		Iterator iterServers = serverInfoList.iterator();

		while (iterServers.hasNext()) {
			ServerInfo serverInfo = (ServerInfo) iterServers.next();
			createDirectKvmConnection(duAppliance, serverInfo);
		}
	}

	@Override
	protected void createDirectKvmConnection(DiscoveredUnit duAppliance,
			ServerInfo serverInfo) {

		// The target device takes the server name and category 2, unlike the appliance's 1.
		DiscoveredUnit duTargetDevice = new DiscoveredUnit(serverInfo.getName(),
				2);
		// isDefaultName compares the target's full name against m_szVideoTdNamePattern, and the
		// flag is stored on the target device.
		boolean bIsDefaultName = isDefaultName("", m_szVideoTdNamePattern, duTargetDevice
				.getFullName(), -1);
		duTargetDevice.setIsDefaultName(bIsDefaultName);
		Trace.logInfo("Emb1DiscoverSupport:createDirectKvmConnection", 
				"KVM TD name=" +
				duTargetDevice.getFullName() + " isDefaultName=" + duTargetDevice.isDefaultName());


		int nAppliancePort = serverInfo.getPortNumber();
		// The appliance port number serves as both connection id and port label; for port 1 both
		// are "1".
		String szConnectionId = Integer.toString(nAppliancePort);
		DiscoveredConnection dcKvmConnection = new DiscoveredConnection(
				duAppliance, nAppliancePort, "" + nAppliancePort, duTargetDevice, -1,
				"", szConnectionId, 6, null);
		duAppliance.addConnection(dcKvmConnection);
	}

	/**
	 * Ignores du and always returns a one-element list: port 1, empty RIP id, channel 0, name
	 * "Port 1". Every unit built here therefore gets exactly one KVM connection.
	 */
	protected List getServerInfo(DiscoveredUnit du) {

		List serverInfoList = new ArrayList();
		int nPort = 1;
		int nChannel = 0;
		String szRipId= "";
		String szServerName = "Port 1";

		ServerInfo si = new ServerInfo(nPort, szRipId, nChannel, szServerName);
		serverInfoList.add(si);

		Trace.logInfo("Emb1DiscoverSupport:getServerInfo", "Discovered server name=" +
				szServerName + " Port=" + nPort + " RIP ID=" + szRipId + " Channel=" +
				nChannel);

		return serverInfoList;
	}

	@Override
	public DiscoveredUnit discover(Unit unit) throws NmmOperationException {
		// Re-enters the address-based discover with an empty credential map, so port and model
		// checks run without credentials.
		Map discoverInfo = new HashMap();
		discoverInfo.put("AvctAddress", unit.getIpAddress());

		DiscoveredUnit du = discover(discoverInfo,new HashMap());

		return du;
	}

	/**
	 * Requests only sysObjectID and sysName over SNMP, then adds the appliance MAC and address to
	 * the result. Any library failure is logged and turned into NmmCommunicationException.
	 */
	protected Properties getApplianceProperties(ApplianceSnmpSession session) throws NmmCommunicationException {

		final String MIB2_SYSTEM_DESCRIPTION = "mib-2.system.sysDescr.0";
		final String MIB2_SYSTEM_SYSOBJECTID = "mib-2.system.sysObjectID.0";
		final String MIB2_SYSTEM_SYSCONTACT = "mib-2.system.sysContact.0";
		final String MIB2_SYSTEM_NAME = "mib-2.system.sysName.0";
		final String MIB2_SYSTEM_LOCATION = "mib-2.system.sysLocation.0";

		final String CPS_PORT_TOTAL = "valtarex.cps.cpsManagement.cpsPort.cpsPortTotal.0";
		final String CPS_CLI_PORT = "valtarex.cps.cpsManagement.cpsServer.cpsCLIPort.0";
		final String CPS_PART_NUMBER = "valtarex.cps.cpsManagement.cpsServer.cpsPartNumber.0";
		final String CPS_SERIAL_NUMBER = "valtarex.cps.cpsManagement.cpsServer.cpsSerialNumber.0";
		final String CPS_MIB_MAJOR_VERSION = "valtarex.cps.cpsManagement.cpsServer.cpsMibMajorVersion.0";
		final String CPS_MIB_MINOR_VERSION = "valtarex.cps.cpsManagement.cpsServer.cpsMibMinorVersion.0";
		final String CPS_SECURITY_MODE = "valtarex.cps.cpsManagement.cpsServer.cpsDsSecurityMode.0";
		final String CPS_SECURITY_CREDENTIALS = "valtarex.cps.cpsManagement.cpsServer.cpsDsSecurityCredentials.0";

		try {

			Trace.logInfo("Emb1DiscoverSupport:getApplianceProperties", 
					"Creating VarBindList to get");

			VarBindList vbListSend =  new VarBindList();

			vbListSend.addVarBind(new VarBind(MIB2_SYSTEM_SYSOBJECTID));
			vbListSend.addVarBind(new VarBind(MIB2_SYSTEM_NAME));

			Trace.logInfo("Emb1DiscoverSupport:getApplianceProperties", 
					"Sending SNMP request");

			SnmpResponse response = session.get(vbListSend);

			// An SNMP error status is logged with its code and ends the call before any varbind is
			// read.
			if(response.hasError()) {
				Trace.logError("Emb1DiscoverSupport:getApplianceProperties",
						"SNMP Request failed with error code=" + response.getErrorStatus());
				throw(new NmmCommunicationException());
			}

			Trace.logInfo("Emb1DiscoverSupport:getApplianceProperties", 
					"Retrieving data from returned VarBindList");

			VarBindList vbListReturned = response.getVarBindList();
			// Only two varbinds are requested (sysObjectID, then sysName), read at indexes 0 and 1.
			String szSysObjectId = vbListReturned.varbindAt(0).getStringValue();	
			String szSysName = vbListReturned.varbindAt(1).getStringValue();
			Trace.logInfo("Emb1DiscoverSupport:getApplianceProperties", 
					"Getting the MAC address of the appliance");
			String szMacAddress = getMacAddress(session);


			String szApplianceName = szSysName;

			// The name falls back from sysName to the MAC string, and then to the session address
			// when both are empty.
			if (szSysName.length() == 0) {
				if (szMacAddress.length() != 0) {
					szApplianceName = szMacAddress;
				} else {
					szApplianceName = session.getAddress();
				}
			}


			Trace.logInfo("Emb1DiscoverSupport:getApplianceProperties", 
					"Creating properties for the information found");
			Properties properties = new Properties();
			properties.setProperty("name", szApplianceName);
			properties.setProperty("category", Integer.toString(1));
			properties.setProperty("type", m_nmm.getId("dsview"));
			properties.setProperty("ipAddress1", session.getAddress());
			properties.setProperty("sysObjectId", szSysObjectId);
			properties.setProperty("sysName", szSysName);

			// As with the AIDP path, macAddress1 is present only when a MAC string was found.
			if( szMacAddress.length() != 0 ) {
				properties.setProperty("macAddress1", szMacAddress);
			}

			Trace.logInfo("Emb1DiscoverSupport:getApplianceProperties",
					"Found the following properties: " + properties);

			return(properties);
		} catch(ExceptionInvalidArgument eia) {
			Trace.logError("Emb1DiscoverSupport:getApplianceProperties",
					"Invalid argument",eia);
		} catch(ExceptionUnknownMibName eumn) {
			Trace.logError("Emb1DiscoverSupport:getApplianceProperties",
					"Unknown MIB name",eumn);
		} catch(ExceptionVarBindIncompatibleSyntax evbis) {
			Trace.logError("Emb1DiscoverSupport:getApplianceProperties",
					"Incompatible syntax",evbis);
		} catch(ExceptionInvalidIndex eii) {
			Trace.logError("Emb1DiscoverSupport:getApplianceProperties",
					"Invalid index",eii);
		} 
		// Reached only after one of the catch blocks above has logged, since the success path
		// returns inside the try.
		throw(new NmmCommunicationException());
	}
	
	/**
	 * Returns false only when "AvctEmb1Status" equals "avctNotResponding"; a missing key or any
	 * other value yields true.
	 */
	private boolean isFullDiscoveryNeeded(Map discoverInfo){
		String protoStatus = (String) discoverInfo.get("AvctEmb1Status");
				
		if(protoStatus != null && protoStatus.equals("avctNotResponding")) {
			return false;
		}

		return true; 
	}
}
