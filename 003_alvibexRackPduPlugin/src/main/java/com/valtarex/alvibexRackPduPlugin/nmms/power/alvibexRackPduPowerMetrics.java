/*
 * Reads power, phase, branch, outlet and sensor readings from a rack PDU over SNMP and reshapes
 * them into nested maps of strings keyed by the target's PDU index. Each public get method builds
 * a list of MIB variable names carrying that index and fetches them through PluginSnmpHelper with
 * the controller's entity map. Scalars come from getMibData and table rows from getMibTableData,
 * and scrubMap runs on the result. A private builder then keeps only rows whose first dotted index
 * component, split by splitMibIndex, equals the PDU index, and skips any cell whose text is "---".
 * Any exception is logged through Trace and the method returns null, so callers must treat null as
 * "no data".
 */
package com.valtarex.alvibexRackPduPlugin.nmms.power;

import com.valtarex.genericPduPlugin.controllers.BaseController;
import com.valtarex.genericPduPlugin.helpers.PluginSnmpHelper;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.model.UnitConnection;
import com.valtarex.genericPduPlugin.nmms.power.AbsPowerMetricsFeature;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class alvibexRackPduPowerMetrics extends AbsPowerMetricsFeature {
    private final String TRACE_CONTEXT = "alvibexRackPduPowerMetrics";

    /**
     * Returns four string properties: vendor, model, receptacles per branch and the outlet count,
     * with empty or default values where a reading is absent. The outlet count is the number of
     * rcpID rows whose key starts with the PDU index followed by a dot. For example, with idx "2"
     * and keys "2.1.3", "2.1.4" and "12.1.1" the count is 2; the trailing dot stops "12.x" from
     * matching index "1". Any exception is logged and gives null.
     */
    public Map getPduDataProperties(Unit controller, Unit target, Map info) throws NmmOperationException {

        try {
            String idx = target.getPduIndex();
            ArrayList mibVars = new ArrayList();
            mibVars.add("agentManufacture");
            mibVars.add("psModel[" + idx + ".1]");
            mibVars.add("branchReceptacleCount[1.1]");

            // The cast needs the helper to hand back a HashMap. Any other Map type throws, and the
            // catch then returns null.
            HashMap pduValues = (HashMap) PluginSnmpHelper.getMibData(controller.getEntityMap(), mibVars);
            scrubMap(pduValues);

            String vendor = (String) pduValues.get("agentManufacture");

            // Substituting "" means the property map never holds null for the vendor.
            if (vendor == null)
                //explicitly set the parameter to an empty string if it was not retrieved.
                vendor = "";

            String model = (String) pduValues.get("psModel[" + idx + ".1]");
            if (model == null)
                //explicitly set the parameter to an empty string if it was not retrieved.
                model = "";

            // The key read here matches the requested "branchReceptacleCount[1.1]"; the count comes
            // back as a number. If it was not read, the "1" default is used.
            Object recpCount = pduValues.get("branchReceptacleCount[1.1]");
            // toString covers a numeric reading as well as a string, so either form becomes text
            // before the "---" check.
            String numRecpPerBranch = (recpCount == null) ? null : recpCount.toString();
            if (numRecpPerBranch == null || numRecpPerBranch.equalsIgnoreCase("---"))
                //default to one receptacle per branch if it was not retrieved.
                numRecpPerBranch = "1";

            //get number of receptacles
            mibVars.clear();
            // The "[idx][][]" form asks for the whole table under this PDU. The result is keyed by
            // dotted row index, and only the keys are used here.
            mibVars.add("rcpID[" + idx + "][][]");
            Map outletData = PluginSnmpHelper.getMibTableData(controller.getEntityMap(), mibVars);
            int outletCount = 0;
            Iterator iter = outletData.keySet().iterator();
            String key = null;

            while (iter.hasNext()) {
                key = (String) iter.next();
                // Matching by prefix counts every row under this PDU, whatever its deeper index
                // parts are.
                if (key.startsWith(idx+".")) {
                    outletCount++;
                }
            }

            HashMap propMap = new HashMap();
            propMap.put("AvctDataPropertyVendor", vendor);
            propMap.put("AvctDataPropertyModel", model);
            propMap.put("AvctDataPropertyOutletsPerCircuit", numRecpPerBranch);
            // Stored as text; a PDU with no matching rows gives "0".
            propMap.put("AvctDataPropertyNumOutlets", outletCount+"");

            return propMap;

        } catch (Exception ex) {
            Trace.logError("alvibexRackPduPowerMetrics:getPduDataProperties", "Exception gettings basic unit data", ex);
            return null;
        }
    }

    /**
     * Gives null for unmonitored PDUs. Otherwise it reads the total watts as a scalar and the
     * per-phase volts and amps as a table, and buildOverallPowerMap combines them. On any
     * exception it logs and returns null.
     */
    public Map getPduOverallPower(Unit controller, Unit target, Map info) throws NmmOperationException {

        try {
            if (!target.isMonitoredPDU())
                return null;

            ArrayList mibVars = new ArrayList();
            String pduidx = target.getPduIndex();

            mibVars.add("psID[" + pduidx + ".1]");
            mibVars.add("psWattsTotal[" + pduidx + ".1]");

            Map psValues = PluginSnmpHelper.getMibData(controller.getEntityMap(), mibVars);
            scrubMap(psValues);

            mibVars.clear();
            // The order of these two variables sets the order of values in each row list.
            // buildOverallPowerMap reads position 0 as volts and position 1 as amps.
            mibVars.add("phaseVoltsLNTenths[" + pduidx + "][][]");
            mibVars.add("phaseAmpsHundredths[" + pduidx + "][][]");

            Map psValues2 = PluginSnmpHelper.getMibTableData(controller.getEntityMap(), mibVars);
            scrubMap(psValues2);

            // The total watts must be a Long. A null entry becomes the text "null" in the result,
            // and a non-Long value throws into the catch below, which returns null.
            return buildOverallPowerMap(pduidx, (Long)psValues.get("psWattsTotal["+pduidx+".1]"), psValues2);

        } catch (Exception ex) {
            Trace.logError("alvibexRackPduPowerMetrics:getPduOverallPower", "Exception getting overall data", ex);
            return null;
        }
    }

    /**
     * Sums amps over every row that belongs to this PDU, but averages volts over those rows. For
     * example, 2300 and 2310 tenths of a volt average to 2305, shown as tenths. Amps stay in
     * hundredths. The count ps includes only rows with a volts reading, so missing readings do
     * not pull the average down.
     */
    private HashMap buildOverallPowerMap(String pduIndex, Long powerTotalWatts, Map psValues) {

        //build the front-end power map:
        //        pduIndex:
        //            avctPowerPduStatus
        //            avctPowerOverall
        //            avctPowerAmps
        //            avctPowerVoltsRead
        //            avctPowerWattsRead

        HashMap overallMap3rd = new HashMap();
        // Accumulators in raw device units: volts in tenths, amps in hundredths. ps counts only
        // rows that have a volts reading.
        long amps = 0;
        long volts = 0;
        int ps = 0;
        Set keys = psValues.keySet();
        Iterator i = keys.iterator();
        String key = null;
        ArrayList<String> mibIdx = null;

        while (i.hasNext()) {
            key = (String) i.next();
            mibIdx = splitMibIndex(key);

            // Rows belonging to other PDU indexes in the same table are ignored. The comparison
            // ignores case.
            if (mibIdx.get(0).equalsIgnoreCase(pduIndex)) {
                List data = (List) psValues.get(key);

                // A "---" cell is skipped, so it adds nothing to the sum and, for volts, does not
                // raise the divisor.
                if (!data.get(0).toString().equalsIgnoreCase("---")){
                    Long voltsForPS = (Long) data.get(0);
                    volts = volts + voltsForPS.longValue();
                    ps++;
                }
                if (!data.get(1).toString().equalsIgnoreCase("---")) {
                    Long ampsForPS = (Long) data.get(1);
                    amps = amps + ampsForPS.longValue();
                }

            }
        }

        // This check guards the integer division when no row had a volts reading. In that case
        // volts stays 0.
        if (ps > 0) {
            // Integer division truncates. For example, 2300 + 2305 = 4605 split over 2 rows gives
            // 2302, not 2302.5.
            volts = volts / ps;
        }

        overallMap3rd.put("avctPowerPduStatus", "avctOnline");
        // The same total-watts text goes into the overall, read and estimated keys, so all three
        // always match.
        overallMap3rd.put("avctPowerOverall", powerTotalWatts + "");
        overallMap3rd.put("avctPowerWattsRead", powerTotalWatts + "");
        overallMap3rd.put("avctPowerWattsEst", powerTotalWatts + "");
        // Amps is a sum in hundredths. Rows of 150 and 225 give 375, which convertReadingHund
        // formats.
        overallMap3rd.put("avctPowerAmps", BaseController.convertReadingHund(amps));
        overallMap3rd.put("avctPowerVoltsRead", BaseController.convertReadingTenths(volts));
        overallMap3rd.put("avctPowerVoltsEst", BaseController.convertReadingTenths(volts));

        return overallMap3rd;

    }

    /**
     * Gives null for unmonitored PDUs. Otherwise it reads six phase columns and builds one inner
     * map per phase of this PDU. On any exception it logs and returns null.
     */
    public Map getPduPhasePower(Unit controller, Unit target, Map info) throws NmmOperationException {

        try {
            if (!target.isMonitoredPDU())
                return null;

            ArrayList mibVars = new ArrayList();
            String pduidx = target.getPduIndex();

            // Row positions follow this order: 0 line, 1 LN volts, 2 LL volts, 3 amps in tenths, 4
            // LN VA, 5 LL VA. buildPhasePowerMap reads by position, so reordering these lines
            // changes the meaning of every field.
            mibVars.add("phaseLine[" + pduidx + "][]");
            mibVars.add("phaseVoltsLN[" + pduidx + "][][]");
            mibVars.add("phaseVoltsLL[" + pduidx + "][][]");
            mibVars.add("phaseAmpsTenths[" + pduidx + "][][]");
            mibVars.add("phaseVaLN[" + pduidx + "][][]");
            mibVars.add("phaseVaLL[" + pduidx + "][][]");

            Map phasePowerData = PluginSnmpHelper.getMibTableData(controller.getEntityMap(), mibVars);
            scrubMap(phasePowerData);

            return buildPhasePowerMap(pduidx, phasePowerData);

        } catch (Exception ex) {
            Trace.logError("alvibexRackPduPowerMetrics:getPduPhasePower", "Exception getting phase data", ex);
            return null;
        }
    }

    /**
     * Keys each inner map by the phase number taken from the third index component. Readings come
     * from positions 1 to 5, with LN values preferred over LL for the read keys. When neither VA
     * column has a value, watts are computed from volts and amps. Returns null when no row matches
     * the PDU.
     */
    private HashMap buildPhasePowerMap(String pduIndex, Map phasePower) {
        //build the front-end power map:
        //        pduIndex:
        //            <countPhases>
        //                <phase>:
        //                    avctPowerPduStatus
        //                    avctPowerVoltsRead
        //                    avctPowerAmps
        //                    avctPowerWattsRead

        HashMap powerMap3rd = new HashMap();
        HashMap powerMap4th = null;
        Set keys = phasePower.keySet();
        Iterator i = keys.iterator();
        String key = null;
        ArrayList<String> mibIdx = null;

        while (i.hasNext()) {
            // A fresh map for each row, so values from one phase never carry into the next.
            powerMap4th = new HashMap();
            int phaseIndex = 0;
            key = (String) i.next();
            mibIdx = splitMibIndex(key);

            if (mibIdx.get(0).equalsIgnoreCase(pduIndex)) {
                List data = (List) phasePower.get(key);
                Long volts = null;
                Long amps = null;
                Long watts = null;

                // Position 1 holds LN volts; both a null cell and "---" are treated as absent.
                if ((null != data.get(1)) && !data.get(1).toString().equalsIgnoreCase("---")) {
                    volts = (Long) data.get(1);
                    powerMap4th.put("avctPowerVoltsRead", volts+"");
                    powerMap4th.put("avctPowerLNVolts", volts+"");
                }
                if ((null != data.get(2)) && !data.get(2).toString().equalsIgnoreCase("---")) {
                    volts = (Long) data.get(2);
                    // LL volts fill the general volts key only when no LN reading was stored, so
                    // LN wins when both exist.
                    if (! powerMap4th.containsKey("avctPowerVoltsRead"))
                        powerMap4th.put("avctPowerVoltsRead", volts+"");
                    powerMap4th.put("avctPowerLLVolts", volts+"");
                }
                if ((null != data.get(3)) && !data.get(3).toString().equalsIgnoreCase("---")) {
                    amps = (Long) data.get(3);
                    powerMap4th.put("avctPowerAmps", BaseController.convertReadingTenths(amps));
                }
                //should be 0/null if not found
                if ((null != data.get(4)) && !data.get(4).toString().equalsIgnoreCase("---")) {
                    // Positions 4 and 5 hold the phaseVaLN and phaseVaLL columns, and they are
                    // stored under the watts keys.
                    watts = (Long) data.get(4);
                    powerMap4th.put("avctPowerWattsRead", watts+"");
                    powerMap4th.put("avctPowerLNWatts", watts+"");
                }
                if ((null != data.get(5)) && !data.get(5).toString().equalsIgnoreCase("---")) {
                    watts = (Long) data.get(5);
                    // LL VA replaces the read value when the LN value is missing or is exactly
                    // "0".
                    if ((! powerMap4th.containsKey("avctPowerWattsRead")) || ("0".equals(powerMap4th.get("avctPowerWattsRead"))))
                        powerMap4th.put("avctPowerWattsRead", watts+"");
                    powerMap4th.put("avctPowerLLWatts", watts+"");
                }
                //if no watts, then see if we have volts and amps we can use to calculate watts
                if (null == watts) {
                    if (powerMap4th.containsKey("avctPowerLNVolts")) {
                        // volts is read again from position 1 because position 2 may have
                        // overwritten it above. This keeps the product on LN volts whenever an LN
                        // reading exists.
                        volts = (Long) data.get(1);
                        if ((null != amps) && (null != volts))
                            watts= volts * amps ;
                        if (null != watts) {
                            powerMap4th.put("avctPowerWattsRead", BaseController.convertReadingTenths(watts));
                            powerMap4th.put("avctPowerLNWatts", BaseController.convertReadingTenths(watts));
                        }
                    } else if (powerMap4th.containsKey("avctPowerLLVolts")) {
                        volts = (Long) data.get(2);
                        if ((null != amps) && (null != volts))
                            watts= volts * amps;
                        if (null != watts) {
                            powerMap4th.put("avctPowerWattsRead", BaseController.convertReadingTenths(watts));
                            powerMap4th.put("avctPowerLLWatts", BaseController.convertReadingTenths(watts));
                        }
                    }
                }
                powerMap4th.put("avctPowerPduStatus", "avctOnline");
                // Parsing drops leading zeros, so "01" and "1" map to the same key and the later
                // row wins. A non-numeric part throws into the caller's catch, which returns null.
                phaseIndex = Integer.parseInt((mibIdx.get(2)));
                powerMap3rd.put(String.valueOf(phaseIndex), powerMap4th.clone());
            }
        }

        // An empty result becomes null, so callers never receive an empty phase map.
        if (powerMap3rd.isEmpty())
            return null;

        return powerMap3rd;

    }

    /**
     * Gives null for unmonitored PDUs. Otherwise it reads branch volts in tenths, amps in
     * hundredths and watts in that row order, and buildBankPowerMap reads them by position. On any
     * exception it logs and returns null.
     */
    public Map getPduBankPower(Unit controller, Unit target, Map info) throws NmmOperationException {

        try {
            if (!target.isMonitoredPDU())
                return null;

            ArrayList mibVars = new ArrayList();
            String pduidx = target.getPduIndex();

            mibVars.add("branchVoltsEpLNTenths[" + pduidx + "][]");
            mibVars.add("branchAmpsHundredths[" + pduidx + "][]");
            mibVars.add("branchWatts[" + pduidx + "][]");

            Map bankPowerData = PluginSnmpHelper.getMibTableData(controller.getEntityMap(), mibVars);
            scrubMap(bankPowerData);

            return buildBankPowerMap(pduidx, bankPowerData);

        } catch (Exception ex) {
            Trace.logError("alvibexRackPduPowerMetrics:getPduBankPower", "Exception getting Bank/Branch data", ex);
            return null;
        }
    }

    /**
     * Keys each branch map by the second index component parsed as an integer. Volts go through
     * tenths formatting, amps through hundredths formatting, and watts are stored as text. Returns
     * null when no row matches the PDU.
     */
    private HashMap buildBankPowerMap(String pduIndex, Map bankPower) {
        //build the front-end power map:
        //        pduIndex:
        //            <countBranches>
        //                <branch>:
        //                    avctPowerVoltsRead
        //                    avctPowerAmps
        //                    avctPowerWattsRead

        HashMap powerMap3rd = new HashMap();
        // This single map is reused for every row, cleared for each branch and cloned on each put,
        // so a field missing on one branch stays absent.
        HashMap powerMap4th = new HashMap();
        Set keys = bankPower.keySet();
        Iterator i = keys.iterator();
        String key = null;
        ArrayList<String> mibIdx = null;

        while (i.hasNext()) {
            key = (String) i.next();
            mibIdx = splitMibIndex(key);

            if (mibIdx.get(0).equalsIgnoreCase(pduIndex)) {
                List data = (List) bankPower.get(key);
                // Clearing at the start of each matching row drops the previous branch's fields
                // before this row's fields are added.
                powerMap4th.clear();

                if (!data.get(0).toString().equalsIgnoreCase("---")) {
                    Long volts = (Long) data.get(0);
                    powerMap4th.put("avctPowerVoltsRead", BaseController.convertReadingTenths(volts));
                }
                if (!data.get(1).toString().equalsIgnoreCase("---")) {
                    Long amps = (Long) data.get(1);
                    powerMap4th.put("avctPowerAmps", BaseController.convertReadingHund(amps));
                }
                if (!data.get(2).toString().equalsIgnoreCase("---")) {
                    Long watts = (Long) data.get(2);
                    powerMap4th.put("avctPowerWattsRead", watts+"");
                }


                // The second index component is the branch number within this PDU. A non-numeric
                // value throws into the caller's catch.
                int receptacleIndex = Integer.parseInt((mibIdx.get(1)));
                // The clone is needed because the same map is cleared on the next row. Storing it
                // directly would leave every branch pointing at the last row's values.
                powerMap3rd.put(String.valueOf(receptacleIndex), powerMap4th.clone());
            }
        }

        if (powerMap3rd.isEmpty())
            return null;

        return powerMap3rd;

    }

    /**
     * Gives null for unmonitored PDUs. Otherwise it reads the receptacle table, whose row
     * positions follow this order: 0 volts, 1 amps in tenths, 2 watts, 3 power-on delay, 4
     * over-current alarm. On any exception it logs and returns null.
     */
    public Map getPduOutletPower(Unit controller, Unit target, Map info) throws NmmOperationException {

        try {
            if (!target.isMonitoredPDU())
                return null;

            ArrayList mibVars = new ArrayList();
            String pduidx = target.getPduIndex();

            mibVars.add("rcpVoltsLN[" + pduidx + "][][]");
            mibVars.add("rcpAmpsTenths[" + pduidx + "][][]");
            mibVars.add("rcpPowerWatts[" + pduidx + "][][]");
            mibVars.add("rcpPowerOnDelay[" + pduidx + "][][]");
            mibVars.add("rcpCurrentOverAlarm[" + pduidx + "][][]");
            mibVars.add("rcpID[" + pduidx + "][][]");

            Map outletPowerData = PluginSnmpHelper.getMibTableData(controller.getEntityMap(), mibVars);
            scrubMap(outletPowerData);

            return buildOutletPowerMap(pduidx, outletPowerData);

        } catch (Exception ex) {
            Trace.logError("alvibexRackPduPowerMetrics:getPduOutletPower", "Exception getting outlet data", ex);
            return null;
        }
    }

    /**
     * Unlike the phase and branch builders, this keys each outlet map by the full dotted row key,
     * such as "1.1.3", rather than by a parsed index. Every matching row is marked online. Returns
     * null when nothing matches.
     */
    private HashMap buildOutletPowerMap(String pduIndex, Map outletPower) {
        //build the front-end power map:
        //        pduIndex:
        //            <countOutlets>
        //                <outlet>:
        //                    avctPowerPduStatus
        //                    avctPowerVoltsRead
        //                    avctPowerAmps
        //                    avctPowerWattsRead
        //                    avctPowerTurnOnInterval
        //                    avctPowerOverCurrentState

        HashMap powerMap3rd = new HashMap();
        // Like the branch map, this one map is shared across rows and cleared for each outlet, so
        // a missing field stays absent.
        HashMap powerMap4th = new HashMap();
        Set keys = outletPower.keySet();
        Iterator i = keys.iterator();
        String key = null;
        ArrayList<String> mibIdx = null;

        while (i.hasNext()) {
            key = (String) i.next();
            mibIdx = splitMibIndex(key);

            if (mibIdx.get(0).equalsIgnoreCase(pduIndex)) {
                List data = (List) outletPower.get(key);
                powerMap4th.clear();

                if (!data.get(0).toString().equalsIgnoreCase("---")) {
                    Long volts = (Long) data.get(0);
                    powerMap4th.put("avctPowerVoltsRead", volts+"");
                }
                if (!data.get(1).toString().equalsIgnoreCase("---")) {
                    Long amps = (Long) data.get(1);
                    powerMap4th.put("avctPowerAmps", BaseController.convertReadingTenths(amps));
                }
                if (!data.get(2).toString().equalsIgnoreCase("---")) {
                    Long watts = (Long) data.get(2);
                    powerMap4th.put("avctPowerWattsRead", watts+"");
                }
                if (!data.get(3).toString().equalsIgnoreCase("---")) {
                    Long delay = (Long) data.get(3);
                    powerMap4th.put("avctPowerTurnOnInterval", delay+"");
                }
                if (!data.get(4).toString().equalsIgnoreCase("---")) {
                    Long overCurrent = (Long) data.get(4);
                    // The over-current alarm cell is formatted as a tenths reading, the same way
                    // amps are.
                    powerMap4th.put("avctPowerOverCurrentState", BaseController.convertReadingTenths(overCurrent));
                }
                powerMap4th.put("avctPowerPduStatus", "avctOnline");

                // The full key keeps outlets unique even when they share a branch or receptacle
                // number.
                powerMap3rd.put(key, powerMap4th.clone());
            }
        }

        if (powerMap3rd.isEmpty())
            return null;

        return powerMap3rd;

    }

    /**
     * Gives null for unmonitored PDUs. Otherwise it reads temperature and humidity by probe and
     * groups them with buildSensorMap. On any exception it logs and returns null.
     */
    public Map getPduSensorData(Unit controller, Unit target, Map info) throws NmmOperationException {

        try {
            if (!target.isMonitoredPDU())
                return null;

            ArrayList mibVars = new ArrayList();
            String pduidx = target.getPduIndex();

            mibVars.add("envSensorTempC[" + pduidx + "][]");
            mibVars.add("envSensorHumidity[" + pduidx + "][]");

            Map sensorData= PluginSnmpHelper.getMibTableData(controller.getEntityMap(), mibVars);
            scrubMap(sensorData);

            return buildSensorMap(pduidx, sensorData);

        } catch (Exception ex) {
            Trace.logError("alvibexRackPduPowerMetrics:getPduSensorData", "Exception getting sensor data", ex);
            return null;
        }
    }

    /**
     * Builds two maps from probe index (the second index component) to a tenths-formatted reading.
     * Each map is added only if it holds at least one value, and null is returned when both are
     * empty.
     */
    private HashMap buildSensorMap(String pduIndex, Map sensorData) {
        //build the front-end power map:
        //        pduIndex:
        //            avctEnvTempC
        //                <probeIndex> -* value
        //            avctEnvHumidity
        //                <probeIndex> -* value

        HashMap sensorMap2nd = new HashMap();
        HashMap tempCMap = new HashMap();
        HashMap humidityMap = new HashMap();
        Set keys = sensorData.keySet();
        Iterator i = keys.iterator();
        String key = null;
        ArrayList<String> mibIdx = null;

        while (i.hasNext()) {
            key = (String) i.next();
            mibIdx = splitMibIndex(key);

            if (mibIdx.get(0).equalsIgnoreCase(pduIndex)) {
                List data = (List) sensorData.get(key);

                if (!data.get(0).toString().equalsIgnoreCase("---")) {
                    Long tempC = (Long) data.get(0);
                    // Concatenating with "" makes the key text. A probe index such as "2" stays
                    // "2" because it is not parsed.
                    tempCMap.put("" + mibIdx.get(1), BaseController.convertReadingTenths(tempC));
                }
                if (!data.get(1).toString().equalsIgnoreCase("---")) {
                    Long humidity = (Long) data.get(1);
                    humidityMap.put("" + mibIdx.get(1), BaseController.convertReadingTenths(humidity));
                }
            }
        }

        if (!tempCMap.isEmpty())
            sensorMap2nd.put("avctEnvTempC", tempCMap);

        if (!humidityMap.isEmpty())
            sensorMap2nd.put("avctEnvHumidity", humidityMap);

        if (sensorMap2nd.isEmpty())
            return null;

        return sensorMap2nd;

    }

    /**
     * Reads one outlet's readings by the connection ID of its type-3 user-side mapping, with no
     * PDU-index filtering. The loop keeps overwriting connId, so with several type-3 mappings the
     * last one wins. Returns null when there is no mapping, when volts read "---", or on any
     * exception.
     */
    public Map getSingleOutletPower(Unit controller, Unit target, Map info) throws NmmOperationException {

        try {
            List<UnitConnection> conns = target.getUserSideUnitMappings();
            String connId =null;
            for (UnitConnection uc : conns) {
                // connection type 3: outlet physically connected to the target
                if (uc.getType() == 3)
                    connId = uc.getConnectionId();
            }
            // Without a connection ID no MIB index can be formed, so the method logs at info level
            // and stops.
            if (connId == null) {
                Trace.logInfo("alvibexRackPduPowerMetrics", "getSingleOutletPower:  could not find connection ID for " +
                        target.getName());
                return null;
            }

            ArrayList mibVars = new ArrayList();

            // Keeping each name in a local ensures that the request and the later lookups use
            // identical keys.
            String MIB_VOLTS = "rcpVoltsLN[" + connId + "]";
            String MIB_AMPS = "rcpAmpsTenths[" + connId + "]";
            String MIB_WATTS = "rcpPowerWatts[" + connId + "]";
            String MIB_ON_DELAY = "rcpPowerOnDelay[" + connId + "]";
            String MIB_POWER_STATE = "rcpPowerState[" + connId + "]";

            mibVars.add(MIB_VOLTS);
            mibVars.add(MIB_AMPS);
            mibVars.add(MIB_WATTS);
            mibVars.add(MIB_ON_DELAY);
            mibVars.add(MIB_POWER_STATE);

            Map receptacleData = PluginSnmpHelper.getMibData(controller.getEntityMap(), mibVars);
            scrubMap(receptacleData);

            HashMap singleOutletMap3rd = new HashMap();

            // Volts are required: "---" here abandons the whole outlet. The other fields are
            // optional and are simply left out. A missing entry makes toString throw into the
            // catch.
            if (receptacleData.get(MIB_VOLTS).toString().equalsIgnoreCase("---"))
                return null;

            Long volts  = (Long) receptacleData.get(MIB_VOLTS);
            singleOutletMap3rd.put("avctPowerVoltsRead", volts+"");

            if (!receptacleData.get(MIB_AMPS).toString().equalsIgnoreCase("---")) {
                Long amps = (Long) receptacleData.get(MIB_AMPS);
                singleOutletMap3rd.put("avctPowerAmps", BaseController.convertReadingTenths(amps));
            }

            if (!receptacleData.get(MIB_WATTS).toString().equalsIgnoreCase("---")) {
                Long watts = (Long) receptacleData.get(MIB_WATTS);
                singleOutletMap3rd.put("avctPowerWattsRead", watts+"");
            }

            if (!receptacleData.get(MIB_ON_DELAY).toString().equalsIgnoreCase("---")) {
                Long delay = (Long) receptacleData.get(MIB_ON_DELAY);
                singleOutletMap3rd.put("avctPowerTurnOnInterval", delay+"");
            }

            if (!receptacleData.get(MIB_POWER_STATE).toString().equalsIgnoreCase("---")) {
                // The reading is compared with the symbol BaseController gives for rcpPowerState
                // "on". Any other state counts as offline, and a "---" state leaves the status key
                // unset.
                String powerOnState = (String) receptacleData.get(MIB_POWER_STATE);
                if (powerOnState.equalsIgnoreCase(BaseController.getDataSymbol("rcpPowerState", "on"))) {
                    singleOutletMap3rd.put("avctPowerPduStatus", "avctOnline");
                } else  {
                    singleOutletMap3rd.put("avctPowerPduStatus", "avctOffline");
                }
            }

            return singleOutletMap3rd;

        } catch (Exception ex) {
            Trace.logError("alvibexRackPduPowerMetrics:getSingleOutletPower", "Exception getting receptacle data", ex);
            return null;
        }
    }

    /**
     * Splits a dotted MIB row index into its parts. For example, "3.1.2" gives ["3","1","2"], and
     * a string with no dot comes back as one element. StringTokenizer drops empty tokens, so
     * "1..2" gives ["1","2"] and "." gives an empty list, on which get(0) in the builders would
     * throw.
     */
    public ArrayList<String> splitMibIndex(String mibIndex){

        ArrayList<String> al = new ArrayList<String>();

        // This short cut also covers the empty string, which returns [""] rather than an empty
        // list.
        if (mibIndex.indexOf(".") < 0) {
            al.add(mibIndex);
            return al;
        }

        StringTokenizer st = new StringTokenizer(mibIndex, ".");

        while (st.hasMoreTokens()) {
            al.add(st.nextToken());
        }

        return al;
    }
}
