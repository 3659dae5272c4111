/*
 * Translates Avct-keyed entity maps into calls on the generic PDU plugin and back into Avct-keyed
 * result maps. Most public methods build a Unit from the caller's map, look up a feature interface
 * by name on that unit's Nmm, and call it. Discovery goes to the rack PDU discover support and
 * name pushes to PushPull over one SNMP connection. File transfer is routed by AvctFileCategory to
 * ConfigTemplate, ConfigFile or Upgrade, and enrollment and security go through EnrollmentHelper.
 * Depending on the method, a failure either becomes a DSViewException or produces a fixed fallback
 * result such as null or a small default map.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.device;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.genericPduPlugin.genericPduPlugin;
import com.valtarex.genericPduPlugin.helpers.EnrollmentHelper;
import com.valtarex.genericPduPlugin.helpers.PowerMgmtHelper;
import com.valtarex.genericPduPlugin.network.PluginSnmpConnection;
import com.valtarex.genericPduPlugin.nmms.configtemplates.ConfigTemplateSupport;
import com.valtarex.genericPduPlugin.nmms.discover.DiscoveredConnection;
import com.valtarex.genericPduPlugin.nmms.discover.DiscoveredUnit;
import com.valtarex.genericPduPlugin.nmms.interfaces.ConfigFileFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.DiscoverFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.InformationFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.PushPullFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.UpgradeFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.model.User;
import com.valtarex.genericPduPlugin.pushpull.PushPullObject;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.services.NmmService;
import com.alvibex.massFWUpgrade.service.devicecomm.device.support.alvibexRackPduDiscoverSupport;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class genericPduPluginConfigInterface {
	Logger logger = LoggerFactory.getLogger(genericPduPluginConfigInterface.class);
    public static final String TRACE_CONTEXT = "genericPduPluginConfigInterface";
    /**
     * Set only by the constructor; enroll and setSecurity take its DSView interface to build their
     * EnrollmentHelper.
     */
    private genericPduPlugin m_pluginMain;
    private static Integer m_UnitSyncCounter = new Integer(0);
    private static Boolean m_bUseUnitSyncDefaultInfo = Boolean.valueOf(true);
    private static Boolean m_bAddConn = Boolean.valueOf(false);

    /**
     * MONITORED_PDU and MONITORED_OUTLET hold the same string, as do SWITCHED_PDU and
     * SWITCHED_OUTLET, and PDU_IDX and OUTLET_IDX, so a comparison against the value cannot tell
     * the two members of a pair apart.
     */
    public static final String MONITORED_PDU = "genericPduMonitored";
    public static final String SWITCHED_PDU = "genericPduSwitched";
    public static final String MONITORED_OUTLET = "genericPduMonitored";
    public static final String SWITCHED_OUTLET = "genericPduSwitched";
    public static final String SWITCHED_CASCADE_DEVICE = "genericCascadeSwitched";
    public static final String TOTAL_OUTLETS = "genericPduTotalOutlets";
    public static final String TOTAL_PHASES = "genericPduTotalPhases";
    public static final String TOTAL_BANKS = "genericPduTotalBanks";
    public static final String TOTAL_STATUS_OUTLETS = "genericPduTotalStatusOutlets";
    public static final String TOTAL_SWITCH_OUTLETS = "genericPduTotalSwitchedOutlets";
    public static final String TOTAL_MONITORED_OUTLETS = "genericPduTotalMonitoredOutlets";
    /**
     * Same literal that addTarget writes as AvctType for a connection that is not switched.
     */
    public static final String METERED_CONNECTION_TYPE = "powerConnectionMeteredOnly";
    public static final String PDU_IDX = "genericPduOutletIdx";
    public static final String OUTLET_IDX = "genericPduOutletIdx";

	public genericPduPluginConfigInterface(genericPduPlugin plugin) {
		this.m_pluginMain = plugin;
	}
	
	/**
	 * AvctClassification in the first map must be avctConfiguredDiscovery, avctUnit or
	 * avctRangeDiscovery. Null or any other value throws DSViewException(1001). An AvctAsmpStatus
	 * of avctNotResponding in the second map also throws.
	 */
	public DiscoveredUnit discovery(Map map, Map map1) throws DSViewException {
		String classification = (String) map.get("AvctClassification");
		if (classification != null) {
			if (!classification.equals("avctConfiguredDiscovery")
					&& !classification.equals("avctUnit")
					&& !classification.equals("avctRangeDiscovery")) {
				throw new DSViewException(1001);
			}
		}
		else {
			throw new DSViewException(1001);
		}

		String status = (String) map1.get("AvctAsmpStatus");
		if (status != null && status.equals("avctNotResponding"))
		{
			throw new DSViewException("avctNotResponding");
		}
		// range discovery is handled the same way as configured discovery
		return configuredDiscovery(map, map1);
	}
	
	public DiscoveredUnit configuredDiscovery(Map map, Map map1) throws DSViewException {
		DiscoveredUnit connections = null;
		String address = (String) map.get("AvctAddress");
		String modelName = (String) map.get("AvctType");
		try {
			// Fills in a missing read community by writing into the caller's map, so the change is
			// visible after the call. AvctExtendedProperties is used first, and "public"
			// otherwise.
			if ((String) map.get("AvctReadCommunity") == null) {
				Map map2 = (Map) map.get("AvctExtendedProperties");
				if (map2 != null && map2.containsKey("AvctReadCommunity")) {
					map.put("AvctReadCommunity", (String) map2.get("AvctReadCommunity"));
				} else {
					map.put("AvctReadCommunity", "public");
				}
			}
			DiscoverFeatureInterface snmpDiscovery = null;
			snmpDiscovery = new alvibexRackPduDiscoverSupport();
			if (snmpDiscovery == null)
			{
				return connections;
			}
			// Any exception thrown from here, or from the community lookup above, is swallowed and
			// the method returns null.
			connections = snmpDiscovery.discover(map, map1);
			return connections;
		} catch (Exception e) {
		}
		return connections;
	}
	/**
	 * Returns null regardless of its arguments.
	 */
	public List discoveryByRange(Map map, Map map2) throws DSViewException {
		ArrayList connections = null;
		return connections;
	}

	/**
	 * Adds one connection map for Conn to the list, with the cascade PDU as its Z end. That PDU
	 * carries its own list of target connections, built by addTarget. Nothing is added when Conn
	 * has no target-side unit.
	 */
	private void addPowerDevice(DiscoveredConnection Conn,
			List connections) {
		List cascadeDeviceTargets = new ArrayList();
		DiscoveredUnit pwPdu = Conn.getTargetSideUnit();
		DiscoveredConnection pduConn = null;
		Map connDetails = null;
		Map cascadePduMap = null;
		Map cascadePduExtMap = null;
		List categories = null;
		if (pwPdu != null) {
			Iterator pduConIter = pwPdu.getConnections().iterator();
			while (pduConIter.hasNext()) {
				pduConn = (DiscoveredConnection) pduConIter.next();
				// Keeps only type-3 connections whose user-side unit has the same name as this
				// PDU; every other connection is skipped.
				if ((pduConn.getConnectionType() != 3)
						|| (!pduConn.getUserSideUnit().getName().equals(pwPdu
								.getName()))) {
					continue;
				}
				addTarget(pduConn, cascadeDeviceTargets);
			}
			
			connDetails = new HashMap();
			// The map is added to the list before it is filled; because the list holds the same
			// reference, the puts below still appear in the list entry.
			connections.add(connDetails);
			connDetails.put("AvctClassification",
					"avctConnection");
			connDetails.put("AvctAEndPort", new Integer(Conn
					.getUserSidePort()));
			connDetails.put("AvctAEndLabel", Conn
					.getUserSideLabel());
			connDetails.put("AvctZEndPort", new Integer(Conn
					.getTargetSidePort()));
			connDetails.put("AvctZEndLabel", Conn
					.getTargetSideLabel());
			connDetails.put("AvctIdentifier", Conn
					.getConnectionId());
			// Connection type 4 is labelled avctSpc, and every other type is labelled avctPmd.
			if (Conn.getConnectionType() == 4) {
				connDetails.put("AvctType", "avctSpc");
			} else {
				connDetails.put("AvctType", "avctPmd");
			}
			if (Conn.isOnlineConnection()) {
				connDetails.put("AvctStatus", "avctOnline");
			} else {
				connDetails.put("AvctStatus", "avctOffline");
			}
			
		
			cascadePduMap = new HashMap();
			cascadePduMap.put("AvctClassification", "avctUnit");
			cascadePduMap.put("AvctName", pwPdu.getName());
			cascadePduMap.put("AvctType", pwPdu.getType());
			cascadePduMap.put("AvctPowerStatus", "avctOn");
			cascadePduMap.put("AvctZConnections",
					cascadeDeviceTargets);
			categories = new ArrayList();
			categories.add("avctCategoryCascadeDevice");
			categories.add("avctCategoryPdu");
			cascadePduMap.put("AvctCategory",
					categories);
			cascadePduExtMap = new HashMap();
			// The PDU's extended properties are copied entry by entry into a new map, so later
			// puts on this map do not touch the map returned by getExtProperties.
			cascadePduExtMap.putAll(pwPdu.getExtProperties());
			cascadePduMap.put("AvctExtendedProperties",
					cascadePduExtMap);
			
			connDetails.put("AvctZEnd", cascadePduMap);
		}
	}

	/**
	 * Appends one target connection map to the list, with AvctType set to avctPower when the
	 * connection is switched and to the metered-only value otherwise.
	 */
	private void addTarget(DiscoveredConnection Conn,
			List connections) {
		Map connDetails = new HashMap();
		connections.add(connDetails);
		connDetails.put("AvctClassification",
				"avctConnection");
		connDetails.put("AvctAEndPort", new Integer(Conn
				.getUserSidePort()));
		connDetails.put("AvctAEndLabel", Conn
				.getUserSideLabel());
		connDetails.put("AvctZEndPort", new Integer(Conn
				.getTargetSidePort()));
		connDetails.put("AvctZEndLabel", Conn
				.getTargetSideLabel());
		connDetails.put("AvctIdentifier", Conn
				.getConnectionId());
		if (Conn.isSwitchedPowerConnection()) {
			connDetails.put("AvctType", "avctPower");
		} else {
			connDetails.put("AvctType", "powerConnectionMeteredOnly");
		}
		if (Conn.isOnlineConnection()) {
			connDetails.put("AvctStatus",
					"avctOnline");
		} else {
			connDetails.put("AvctStatus",
					"avctOffline");
		}
		Map device = new HashMap();
		DiscoveredUnit pdu = Conn.getTargetSideUnit();
		// The connection map is already in the list, so a missing target unit leaves an entry that
		// has no AvctZEnd.
		if (pdu == null) return;
		device.put("AvctClassification", "avctUnit");
		device.put("AvctName", pdu.getName());
		if (pdu.isStatusOnline())
			device.put("AvctPowerStatus", "avctOn");
		else {
			device.put("AvctPowerStatus", "avctOff");
		}
		connDetails.put("AvctZEnd", device);
		List categories = new ArrayList();
		categories
				.add("avctCategoryTargetDevice");
		device.put("AvctCategory",categories);
		
		Map extProps = new HashMap();
		extProps.putAll(pdu.getExtProperties());
		device.put("AvctExtendedProperties",extProps);	
	}
	
	/**
	 * The branch is empty, so every call that gets past the classification lookup returns a new
	 * empty map.
	 */
	public Map getIndicators(Map entityMap) throws DSViewException {
		String classification = (String) entityMap.get("AvctClassification");
		if (classification.equals("avctUnit")
				|| classification.equals("avctTrap")) {
		}
		return new HashMap();
	}

	/**
	 * For an avctUnit entity, writes avctSuccess or avctFailed under each port key of names. Any
	 * other classification gets an empty map. Failures that are not tied to one port are reported
	 * under key "1".
	 */
	public Map pushNames(Map entity,Map names) throws DSViewException {
		Map pushResults = new HashMap();
		String classification = (String) entity.get("AvctClassification");

		if (classification.equals("avctUnit")) {

			PluginSnmpConnection conn = new PluginSnmpConnection();
			try {
				Unit device = new Unit(entity);
				PushPullFeatureInterface pushPullOpImpl = 
					(PushPullFeatureInterface) device.getNmm().getFeatureInterface("PushPull");

				// Without a PushPull feature no connection is opened, and the result is just {"1":
				// avctFailed}.
				if (pushPullOpImpl == null) {
					pushResults.put("1","avctFailed");
					return pushResults;
				}

				conn.openConnection(device);

				for (Iterator devPorts = names.keySet().iterator(); devPorts.hasNext();) {
					String port = (String) devPorts.next();
					String name = (String) names.get(port);

					// A null push object marks only that port as failed; the loop carries on with
					// the remaining ports.
					PushPullObject pushObj = pushPullOpImpl.getPushObject(device, port, name);

					if (pushObj != null) {
						try {
							pushObj.pushName(conn);
							pushResults.put(port, "avctSuccess");
						} catch (Exception e) {logger.info(TRACE_CONTEXT, "genericPduManagementInterface.pushNames() push failed: " + device.getName() + ", " + port, e);
							pushResults.put(port, "avctFailed");
						}
					} else {
						pushResults.put(port,"avctFailed");
					}
				}

				conn.closeConnection();
				// Waits four seconds after closing, and only when no exception was raised earlier
				// in the try block.
				Thread.sleep(4000);

			} catch (Exception e) {pushResults.put("1","avctFailed");

			} finally {
				// Runs on every path, including after the close above, and any error from the
				// close is ignored.
				try {conn.closeConnection();} catch (Exception e) {
				}
			}
		}
		return pushResults;
	}
	
	
	
	/**
	 * Returns a bare avctUnit map. Errors from creating the helper or setting the trap
	 * destination are rethrown as DSViewException.
	 */
	public Map enroll(Map entity, Map props) throws DSViewException {
		logger.info("genericPduPluginConfigManagementInterface:enroll","called");
		Map ret = new HashMap();
		ret.put("AvctClassification", "avctUnit");
		String className = (String) entity.get("AvctClassification");
		String moid = (String) props.get("AvctClassification");
		String type = (String) props.get("AvctClassification");

		EnrollmentHelper enrollmentHelper = null;
		try {
			genericPduPlugin plugin = m_pluginMain;
			// Enrollment always builds the helper with security set to false; setSecurity is the
			// method that passes a caller-chosen flag.
			enrollmentHelper = new EnrollmentHelper(plugin
					.getDSViewInterface(), entity, false);
			enrollmentHelper.setTrapDestination(true);
		} catch (Exception e) {
			throw new DSViewException(e);
		}
		return ret;
	}
	
	/**
	 * Only logs; it has no effect on the device or on the plugin.
	 */
	public void deenroll(Map map) throws DSViewException {
		logger.info("genericPduPluginConfigManagementInterface:deenroll","called");
	}

	/**
	 * Returns a map of type avctFile holding the data stream, the category and an AvctFileType id
	 * taken from the unit's Nmm. NMM errors are rethrown as DSViewException.
	 */
	public Map pullFile(Map map, Map map1, Map map2) throws DSViewException {
		Map file = new HashMap();
		file.put("AvctClassification", "avctFile");
		InputStream is = null;
		boolean config = "avctConfig".equals(map2.get("AvctFileCategory"));
		boolean userDB = "avctUserConfig".equals(map2
				.get("AvctFileCategory"));
		boolean template =  "avctConfigTemplate".equals(map2.get("AvctFileCategory"));
		Nmm nmm = null;
		String fileType = "";
		String configFileId = "";
		String userDbFileId = "";
		try {
			Unit unit = new Unit(map);
			nmm = unit.getNmm();
			// Templates return early with the nmm id configTemplateFile as their type.
			if (template) {
				ConfigTemplateSupport configTemplate = new ConfigTemplateSupport();
				byte[] templateContent = null;
				templateContent = configTemplate.retrieveTemplate(unit);
				String templateData = new String(templateContent);
				file.put("AvctFileDataInputstream", new ByteArrayInputStream(templateContent));
				file.put("AvctFileCategory",(String)map2.get("AvctFileCategory"));
				fileType = nmm.getId("configTemplateFile");	
				file.put("AvctFileType",fileType);
				return file;
			} else {
				if (config || userDB) {
				
					ConfigFileFeatureInterface configFileOp = (ConfigFileFeatureInterface) nmm.getFeatureInterface("ConfigFile");
					if (configFileOp != null) {
						// Code 1 asks for the configuration file and code 2 for the user database.
						byte[] configData = configFileOp.retrieveFile(unit,
									(config)? 1
											: 2);
						file.put("AvctFileDataInputstream", new ByteArrayInputStream(configData));
					} else {
						throw new DSViewException("Unable to find configuration feature interface for "
									+ unit.getName());
					}
				}
				// With config false the type is the userdbFile id, whatever the category. For
				// example, category avctUserConfig gives the userdbFile id, and an unrecognised
				// category also gets the userdbFile id but no data stream.
				configFileId = nmm.getId("configFile");
				userDbFileId = nmm.getId("userdbFile");
				fileType = (config) ? configFileId : userDbFileId;
				file.put("AvctFileType",fileType);
			}
		} catch (NmmOperationException e) {
			logger.info(TRACE_CONTEXT, "genericPduPluginConfigManagementInterface.pullFile() called", e);
			throw new DSViewException(
					"Caught NOE on pullFile", e);
		}
		file.put("AvctFileCategory", (String) map2.get("AvctFileCategory"));

		return file;
	}
	
	/**
	 * Only NMM errors and DSViewExceptions propagate. Other exceptions are printed and a result
	 * with AvctReboot false is still returned.
	 */
	public Map pushFile(Map map, Map map1, Map map2) throws DSViewException {

		// The category picks the route: a template goes to ConfigTemplateSupport, firmware goes to
		// the Upgrade feature, and anything else is restored through ConfigFile. For ConfigFile,
		// avctConfig uses code 1 and every other category uses code 2.
		String category = (String) map2.get("AvctFileCategory");
		boolean     config  = "avctConfig".equals(category);
		boolean     fw      = "avctFirmware".equals(category);
		boolean     template = "avctConfigTemplate".equals(category);
		Map         uMap    = null;
		Unit        unit    = null;
		boolean     reboot  = false;
		logger.info("ConfigFileManagement:pushFile", "file map = " + map2.toString());
		Map retVal = null;
		try {
			unit = new Unit(map);
			Nmm nmm = unit.getNmm();
			if(template){
				ConfigTemplateSupport configTemplate = new ConfigTemplateSupport();
				String fileType = (String)map2.get("AvctType");
				List collectDevice = null;
				InputStream dataStream = null;
				Map updateMap = null;
				dataStream = (InputStream) map2.get("AvctFileDataInputstream");
				String reason = 	(String) map2.get("AvctFilePushReason");
				// Provisioning passes the unit wrapped in a one-element list, while replacement
				// passes the unit itself.
				if("avctFilePushReasonProvisioning".equals(reason)){
					collectDevice = new ArrayList(Arrays.asList(new Unit[] { unit }));
					updateMap = configTemplate.provisionUnit(collectDevice,dataStream);
				}else if("avctFilePushReasonReplacement".equals(reason)){
					updateMap = configTemplate.replaceUnit(unit,dataStream);
				}
				retVal = new HashMap();
				// The template result is returned with its classification overwritten, and it
				// never receives an AvctReboot entry.
				updateMap.put("AvctClassification", "avctFileOperation");
				return updateMap;
			}
			if (fw) { //UpgradeFeatureInterface push firmware files
				UpgradeFeatureInterface upOp = (UpgradeFeatureInterface) nmm.getFeatureInterface("Upgrade");
				String type = (String)map2.get("AvctFileType");
				// For this one file type, the Upgrade feature comes from the Nmm found by that
				// entity type rather than from the unit's own Nmm.
				if (type!=null && type.equals("avctCycladesPM"))
				{
					upOp = (UpgradeFeatureInterface) NmmService.getInstance().findNmmByEntityType(type).getFeatureInterface("Upgrade");
				}
				if (upOp != null) {
					InputStream stream = (InputStream) map2.get("AvctFileDataInputstream");
					uMap = upOp.upgrade(unit, new User(),stream);
						// The reboot flag stays false unless the upgrade result contains an
						// AvctReboot Boolean.
						if (uMap.get("AvctReboot") != null) {
						reboot = ((Boolean) uMap.get("AvctReboot"))
								.booleanValue();
					}
				}

			} else {

				ConfigFileFeatureInterface configFileOp = (ConfigFileFeatureInterface) nmm.getFeatureInterface("ConfigFile");
				if (configFileOp != null) {
					// restoreFile's boolean result becomes AvctReboot in the returned map.
					reboot = configFileOp.restoreFile(unit,(InputStream) map2.get("AvctFileDataInputstream"),
									(config) ? 1	: 2);
				} else {
					throw new DSViewException("Unable to find configuration feature interface for " + unit.getName());
				}
			}

		} catch (NmmOperationException e) {
			logger.info(TRACE_CONTEXT, "genericPduPluginConfigManagementInterface.pullFile() called", e);
			throw new DSViewException("Caught NOE on pushFile", e);
		} catch (Exception e) {
			// Needed because the DSViewException thrown for a missing ConfigFile feature is caught
			// by this generic handler; without the check it would be printed and lost.
			if (e instanceof DSViewException) {
				throw (DSViewException) e;
			}
			e.printStackTrace();
		}
		retVal = new HashMap();

		retVal.put("AvctClassification","avctFileOperation");
		retVal.put("AvctReboot",new Boolean(reboot));
		return retVal;
	}
	
	/**
	 * Rebuilds certificates for the unit in the requested security mode, then resets the trap
	 * destination.
	 */
	public void setSecurity(Unit unit, boolean security)
			throws DSViewException {
		logger.info("genericPduPluginConfigManagementInterface:setSecurity","called");
		Map map = unit.getEntityMap();
		Map ret = new HashMap();
		ret.put("AvctClassification", "avctUnit");
		String className = (String) map.get("AvctClassification");
		String type = "avctUnit";
		Map values = null;
		EnrollmentHelper enrollmentHelper = null;
		try {
			genericPduPlugin plugin = m_pluginMain;
			enrollmentHelper = new EnrollmentHelper(plugin
					.getDSViewInterface(), map, security);
			enrollmentHelper.setSecurityMode(security);
			values = enrollmentHelper.setCertificates();
		} catch (Exception e) {
			throw new DSViewException(e);
		}
		// Outside the try block, so an exception from updateCerts propagates as thrown rather than
		// wrapped in DSViewException.
		enrollmentHelper.updateCerts(values);
		try {
			// A failure to set the trap destination is ignored once the certificates are updated.
			enrollmentHelper.setTrapDestination(true);
		} catch (Exception e) {
		}
		return;
	}

	/**
	 * Only logs both maps; no migration step runs.
	 */
	public void migrate(Map node, Map areFrom) throws DSViewException {
		logger.info(
				"genericPduPluginConfigManagementInterface:migrate",
				"in migrate, unit = " + node.toString() + " unit properties = " + areFrom.toString());
		return;
	}
	/**
	 * Returns null for every input.
	 */
	public Map getData(Map unit, Map prtc, Map dt) throws DSViewException {
		return null;
	}

	/**
	 * The first recognised id in dtIds decides the result. For example, ["X",
	 * "AvctRebootRequired", "AvctVersions"] returns only {AvctRebootRequired: flag}. When no id is
	 * recognised, or an exception is logged, the result is {AvctClassification: avctData}.
	 */
	public Map getData(Map unit, Map prtc, List dtIds) throws DSViewException {
		try {
			Unit device = new Unit(unit);
			Nmm unitNmm = device.getNmm();
			InformationFeatureInterface infoImpl = (InformationFeatureInterface) unitNmm.getFeatureInterface("Information");
			for (Iterator iter = dtIds.iterator(); iter.hasNext();) {
				String dtId = (String) iter.next();
				// getExtendedData runs with an empty data-type map, and its result is discarded
				// before the version information is returned.
				if ("AvctVersions".equals(dtId)) {getExtendedData(unit,unit, new HashMap());
					return infoImpl.getVersionInformation(unit, prtc);
				} else if ("AvctRebootRequired".equals(dtId)) {
					Map returnMap = new HashMap();
					returnMap.put(dtId, infoImpl.isRebootRequired(unit, prtc));
					return returnMap;
				}
			}
		} catch (Exception e) {logger.info(TRACE_CONTEXT,"genericPduPluginConfigManagementInterface getData received exception",e);
		}
		Map ret = new HashMap();
		ret.put("AvctClassification", "avctData");
		return ret;
	}
	/**
	 * Returns PDU power for an appliance whose entity is a monitored PDU, and target-device power
	 * for a target device on a monitored outlet. Every other case gets an empty map.
	 */
	public Map getExtendedData(Map unit, Map entity, Map dataTypes)
			throws DSViewException {
		// Only an explicit false stops the lookup here; a missing key lets it continue.
		if (dataTypes.get("avctDataCurrentValues") != null && !(Boolean) dataTypes
						.get("avctDataCurrentValues")) {
			return Collections.EMPTY_MAP;
		}
		try {
			Unit unitObj = new Unit(unit);
			Unit entityObj = new Unit(unitObj.getNmm(), entity);
			// The entity is resolved first in the unit's Nmm, and its oid is then looked up again
			// to get the unit whose type flags are tested below.
			Unit appliance = new Unit(unitObj.getNmm(), entityObj.getOid());
			if (unitObj.isAppliance() && appliance.isMonitoredPDU()) {
				PowerMgmtHelper powMgmtHelper = new PowerMgmtHelper(unitObj, appliance, dataTypes);
				return powMgmtHelper.getPduPower();
			} else if (appliance.isTargetDevice() && appliance.isMonitoredOutlet()) {
				PowerMgmtHelper powMgmtHelper = new PowerMgmtHelper(unitObj, appliance, dataTypes);
				return powMgmtHelper.getTdPower();
			}
		} catch (NmmOperationException noe) {
			// NMM failures are logged and answered with an empty map instead of an exception.
			logger.info(TRACE_CONTEXT, "genericPduPluginConfigManagementInterface.getExtendedData() NMM operation exception occured.", noe);
			return Collections.EMPTY_MAP;
		}
		return Collections.EMPTY_MAP;
	}

}
