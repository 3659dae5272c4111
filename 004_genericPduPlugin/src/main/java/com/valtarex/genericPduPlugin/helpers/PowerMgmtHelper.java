/*
 * Builds nested maps of PDU power data for the units m_cu and m_tu by calling the PowerMetrics
 * feature interface of m_cu's Nmm, passing the same info map to each call. The result holds a
 * classification string, a property map and a power-info map. Optional sections are added only
 * when their call returns non-null. If the interface is missing or any call throws, the error is
 * logged and Collections.EMPTY_MAP is returned.
 */
package com.valtarex.genericPduPlugin.helpers;

import com.valtarex.genericPduPlugin.nmms.interfaces.PowerMetricsFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.lib.debug.Trace;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PowerMgmtHelper {

	/**
	 * Retrieves power data through the PowerMetrics feature interface.
	 */

	public static final String TRACE_CONTEXT = "PowerMgmtHelper";

	/**
	 * First unit; its Nmm supplies the PowerMetrics interface, and both units are passed to every
	 * metrics call.
	 */
	protected Unit m_cu;

	protected Unit m_tu;

	protected Map m_infoMap;

	public PowerMgmtHelper(Unit cu, Unit tu, Map infoMap) {
		super();
		this.m_cu = cu;
		this.m_tu = tu;
		// A null info map is replaced with an empty HashMap, so the metrics calls never receive
		// null.
		if (infoMap == null) {
			this.m_infoMap = new HashMap();
		} else {
			this.m_infoMap = infoMap;
		}
	}

	/**
	 * Overall, per-bank, per-phase and per-outlet power go under "AvctPowerInfo" and sensor data
	 * under "AvctEnvironmentInfo"; counts of outlets, circuits and phases are written into the
	 * property map.
	 */
	public Map getPduPower() {
		PowerMetricsFeatureInterface pmi = (PowerMetricsFeatureInterface) m_cu
				.getNmm().getFeatureInterface("PowerMetrics");
		if (pmi != null) {
			try {
				Map dataMap = new HashMap();
				dataMap.put("AvctClassification", "avctData");
				Map propMap = pmi.getPduDataProperties(m_cu, m_tu, m_infoMap);
				dataMap.put("AvctDataPropertyInfo", propMap);
				HashMap powerInfo = new HashMap();
				dataMap.put("AvctPowerInfo", powerInfo);
				Map overallData = pmi.getPduOverallPower(m_cu, m_tu, m_infoMap);
				if (overallData != null) {
					powerInfo.put("avctPowerOverall", overallData);
				}
				Map banksData = pmi.getPduBankPower(m_cu, m_tu, m_infoMap);
				if (banksData != null) {
					powerInfo.put("avctPowerPerCircuit", banksData);
				}
				Map phaseData = pmi.getPduPhasePower(m_cu, m_tu, m_infoMap);
				if (phaseData != null) {
					powerInfo.put("avctPowerPerPhase", phaseData);
				}
				Map outletData = pmi.getPduOutletPower(m_cu, m_tu, m_infoMap);
				if (outletData != null) {
					powerInfo.put("avctPowerPerOutlet", outletData);
					// This writes into the property map returned by the interface, so that map
					// must accept new entries.
					propMap.put("AvctDataPropertyNumOutlets", ""
							+ outletData.size());
				}
				Map sensorData = pmi.getPduSensorData(m_cu, m_tu, m_infoMap);
				if (sensorData != null) {
					dataMap.put("AvctEnvironmentInfo", sensorData);
				}
				// A missing bank or phase section counts as one; for example, 3 bank entries and
				// no phase data give circuits "3" and phases "1".
				if (banksData != null && phaseData != null) {
					propMap.put("AvctDataPropertyNumCircuits", ""
							+ banksData.size());
					propMap.put("AvctDataPropertyNumPhases", ""
							+ phaseData.size());
				} else if (banksData != null && phaseData == null) {
					propMap.put("AvctDataPropertyNumCircuits", ""
							+ banksData.size());
					propMap.put("AvctDataPropertyNumPhases", "1");
				} else if (banksData == null && phaseData != null) {
					propMap.put("AvctDataPropertyNumCircuits", "1");
					propMap.put("AvctDataPropertyNumPhases", ""
							+ phaseData.size());
				} else {
					propMap.put("AvctDataPropertyNumCircuits", "1");
					propMap.put("AvctDataPropertyNumPhases", "1");
				}
				return dataMap;
			} catch (Exception e) {
				Trace
						.logError(
								TRACE_CONTEXT,
								"getPduPower:  Error encountered retrieving user server access information.",
								e);
				e.printStackTrace();
				// EMPTY_MAP cannot be modified, so callers must not add entries to an error
				// result.
				return Collections.EMPTY_MAP;
			}
		} else {
			Trace.logInfo(TRACE_CONTEXT,
					"getPduPower:  Error could not find the powerMetricinterface.");
			return Collections.EMPTY_MAP;
		}

	}

	/**
	 * Uses the same property map but stores only the single-outlet power, under
	 * "avctPowerOverall", and adds no counts.
	 */
	public Map getTdPower() {
		PowerMetricsFeatureInterface pmi = (PowerMetricsFeatureInterface) m_cu
				.getNmm().getFeatureInterface("PowerMetrics");
		if (pmi != null) {
			try {
				Map dataMap = new HashMap();
				dataMap.put("AvctClassification", "avctData");
				Map propMap = pmi.getPduDataProperties(m_cu, m_tu, m_infoMap);
				dataMap.put("AvctDataPropertyInfo", propMap);
				HashMap powerInfo = new HashMap();
				dataMap.put("AvctPowerInfo", powerInfo);
				Map outletPower = pmi.getSingleOutletPower(m_cu, m_tu, m_infoMap);
				if (outletPower != null) {
					powerInfo.put("avctPowerOverall", outletPower);
				}
				return dataMap;
			} catch (Exception e) {
				Trace
						.logError(
								TRACE_CONTEXT,
								"getPduPower:  Error encountered retrieving user server access information.",
								e);
				e.printStackTrace();
				return Collections.EMPTY_MAP;
			}
		} else {
			Trace.logInfo(TRACE_CONTEXT,
					"getPduPower:  Error could not find the powerMetricinterface.");
			return Collections.EMPTY_MAP;
		}

	}
}
