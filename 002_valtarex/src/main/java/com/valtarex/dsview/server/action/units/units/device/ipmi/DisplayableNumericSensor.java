/*
 * Turns one NumericSensorInfo into values ready for display: a status text and code, an id for
 * URLs, a unit label, a formatted reading and thresholds, and a Gauge. The constructor's order
 * matters. The DisplayableUnit is filled first, because each UnitValue caches its short label when
 * it is built. The Gauge comes last, because it reads the reading, the thresholds and isDisabled,
 * and may swap the lower and upper threshold fields. Limits reach the Gauge as one list that
 * alternates region names and values; the Gauge pads it with rounded end points and cuts it into
 * colored Regions on a 0–100 scale.
 */
package com.valtarex.dsview.server.action.units.units.device.ipmi;

import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.osa.ipmi.NumericSensorInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps a NumericSensorInfo with values prepared for display.
 */
public class DisplayableNumericSensor
{
    // The region name is the color/selection for that region.
    private final static String REGION_NONRECOVERABLE = "non-reco";
    private final static String REGION_CRITICAL = "critical";
    private final static String REGION_NONCRITICAL = "non-crit";
    private final static String REGION_NORMAL = "normal";

    /**
     * Values stored in m_nStatus and returned by getIntStatus; the gauge uses its own 1–4 scale,
     * built separately at the end of the constructor.
     */
    private final static int STATUS_NOMINAL = 0;
    private final static int STATUS_NON_CRITICAL = 1;
    private final static int STATUS_CRITICAL = 2;
    private final static int STATUS_NON_RECOVERABLE = 3;
    private final static int STATUS_UNKNOWN = 4;
    private final static int STATUS_DISABLED = 5;

    private String m_szName;
    private String m_szUrlId;
    private String m_szType;
    private String m_szImage;
    private String m_szStatus;
    private int    m_nType;
    private int    m_nStatus;
    private Gauge  m_gauge;

    private DisplayableUnit m_units = new DisplayableUnit();

    private UnitValue m_reading;
    /**
     * The Gauge constructor swaps each lower/upper pair, and the two hysteresis values, when the
     * limits run downward, so after construction these fields describe the gauge's low and high
     * ends.
     */
    private UnitValue m_lowerCritical;     // Warning - may be above critical
    private UnitValue m_upperCritical;     // Warning - may be below critical
    private UnitValue m_lowerNonCritical;  // Warning - may be above non-critical
    private UnitValue m_upperNonCritical;  // Warning - may be below non-critical
    private UnitValue m_lowerNonRecoverable;  // Warning - may be above non-recoverable
    private UnitValue m_upperNonRecoverable;  // Warning - may be below non-recoverable
    private UnitValue m_negativeHysteresis;  // Warning - may be positive
    private UnitValue m_positiveHysteresis;  // Warning - may be negative

    private boolean m_bDisabled;

    public DisplayableNumericSensor(NumericSensorInfo nsi)
    {
        m_szName = nsi.getSensorName();
        // Owner id, LUN and sensor number joined by '+', with the encoded name added after a final
        // '+'; for example owner 32, LUN 0, number 5 and name "CPU Temp" give 32+0+5+CPU+Temp,
        // since URLEncoder also turns spaces into '+'.
        m_szUrlId = nsi.getOwnerID() + "+" + nsi.getOwnerLUN() + "+" + nsi.getNumber() + "+";

        // Sensor names may contain characters that are not URL safe, so they are encoded.
        try
        {
            m_szUrlId += URLEncoder.encode(nsi.getSensorName(), "utf-8");
        }
        catch(UnsupportedEncodingException uee)
        {
            // Every Java platform must support UTF-8, so this unencoded fallback only runs if that
            // lookup throws.
            m_szUrlId += m_szName;
        }

        m_nType = nsi.getSensorType().intValue();
        m_szType = IpmiActionHelper.getIpmiResource("ipmi.sensor.type", nsi.getSensorType());
        m_szImage = IpmiActionHelper.getIpmiResource("ipmi.sensor.image", nsi.getSensorType());

        // With a zero completion code the sensor counts as disabled when its reading is invalid;
        // with any other code it counts as disabled when the init-scanning flag is off.
        m_bDisabled = nsi.getCompletionCode().intValue() == 0 ?
            (!nsi.isReadingValid()) : (!nsi.isSensorInitScanning());

        if(m_bDisabled)
        {
            m_szStatus = DSViewI18n.getResourceBundle().getString("ipmi.unit.numeric.status.disabled");
            m_nStatus = STATUS_DISABLED;
        }
        else if(nsi.isReadingValid())
        {
            m_szStatus = IpmiActionHelper.getIpmiResource("ipmi.unit.numeric.status", nsi.getSensorStatus());

            // Status codes are paired onto three severities; any code not listed overrides the
            // resource text with the generic unknown text.
            switch(nsi.getSensorStatus().intValue())
            {
                case 0x00: m_nStatus = STATUS_NOMINAL; break;
                case 0x01:
                case 0x04: m_nStatus = STATUS_NON_CRITICAL; break;
                case 0x02:
                case 0x05: m_nStatus = STATUS_CRITICAL; break;
                case 0x03:
                case 0x06: m_nStatus = STATUS_NON_RECOVERABLE; break;
                default:
                    m_szStatus = DSViewI18n.getResourceBundle().getString("ipmi.unit.numeric.status.unknown");
                    m_nStatus = STATUS_UNKNOWN;
            }
        }
        else
        {
            // Reached when the sensor is not disabled but still has no valid reading, which the
            // rule above allows when the completion code is nonzero and scanning is on.
            m_szStatus = DSViewI18n.getResourceBundle().getString("ipmi.unit.numeric.status.unknown");
            m_nStatus = STATUS_UNKNOWN;
        }

        // All units must be added before the first UnitValue below is created, because each
        // UnitValue copies getShort() at construction and would miss later additions.
        m_units.addNumerator(nsi.getBaseUnit());
        int nMod = ((Number)nsi.getModifier()).intValue();

        // Modifier 1 divides by the modifier unit and 2 multiplies by it; any other value leaves
        // the modifier unit out.
        switch(nMod)
        {
            case 1: m_units.addDenominator(nsi.getModifierUnit()); break;
            case 2: m_units.addNumerator(nsi.getModifierUnit()); break;
        }

        if(((Number)nsi.getRateUnit()).intValue() != 0)
            m_units.addDenominator(new Integer(((Number)nsi.getRateUnit()).intValue() + 512));

        // The resource must parse as an integer, otherwise parseInt throws; the same count fixes
        // both the minimum and maximum fraction digits and later sets the rounding precision used
        // for the gauge ends.
        String szSigFigs = IpmiActionHelper.getIpmiResource("ipmi.sensor.sigfigs", nsi.getSensorType());

        NumberFormat nf = NumberFormat.getInstance(DSViewI18n.getLocale());
        nf.setMinimumFractionDigits(Integer.parseInt(szSigFigs));
        nf.setMaximumFractionDigits(Integer.parseInt(szSigFigs));

        // Filled as region name, limit, region name, limit and so on, from the lowest lower limit
        // up to the highest upper limit, so it starts and ends with a name; for example lower
        // critical 10 and upper critical 90 give critical, 10, normal, 90, critical.
        List sensorRegions = new ArrayList();

        // Invalid values are stored as NaN; isValid then reports false and the text form is empty.
        m_reading = new UnitValue(!nsi.isReadingValid() ? Double.NaN : nsi.getCurrentReading(),
            nf);

        m_negativeHysteresis = new UnitValue(!nsi.isNegativeHysteresisValid() ? Double.NaN : nsi.getNegativeHysteresis(),
            nf);

        m_positiveHysteresis = new UnitValue(!nsi.isPositiveHysteresisValid() ? Double.NaN : nsi.getPositiveHysteresis(),
            nf);

        m_lowerNonRecoverable = new UnitValue(!nsi.isLowerNonRecoverableValid() ? Double.NaN : nsi.getLowerNonRecoverable(),
            nf);

        if(m_lowerNonRecoverable.isValid())
        {
            sensorRegions.add(this.REGION_NONRECOVERABLE);
            sensorRegions.add(new Double(m_lowerNonRecoverable.getValue()));
        }

        m_lowerCritical = new UnitValue(!nsi.isLowerCriticalValid() ? Double.NaN : nsi.getLowerCritical(),
            nf);

        if(m_lowerCritical.isValid())
        {
            sensorRegions.add(this.REGION_CRITICAL);
            sensorRegions.add(new Double(m_lowerCritical.getValue()));
        }

        m_lowerNonCritical = new UnitValue(!nsi.isLowerNonCriticalValid() ? Double.NaN : nsi.getLowerNonCritical(),
            nf);

        if(m_lowerNonCritical.isValid())
        {
            sensorRegions.add(this.REGION_NONCRITICAL);
            sensorRegions.add(new Double(m_lowerNonCritical.getValue()));
        }

        // The normal band is added unconditionally, so the list is never empty even when no limit
        // is valid.
        sensorRegions.add(this.REGION_NORMAL);

        m_upperNonCritical = new UnitValue(!nsi.isUpperNonCriticalValid() ? Double.NaN : nsi.getUpperNonCritical(),
                nf);

        if(m_upperNonCritical.isValid())
        {
            sensorRegions.add(new Double(m_upperNonCritical.getValue()));
            sensorRegions.add(this.REGION_NONCRITICAL);
        }

        m_upperCritical = new UnitValue(!nsi.isUpperCriticalValid() ? Double.NaN : nsi.getUpperCritical(),
            nf);

        if(m_upperCritical.isValid())
        {
            sensorRegions.add(new Double(m_upperCritical.getValue()));
            sensorRegions.add(this.REGION_CRITICAL);
        }

        m_upperNonRecoverable = new UnitValue(!nsi.isUpperNonRecoverableValid() ? Double.NaN : nsi.getUpperNonRecoverable(),
            nf);

        if(m_upperNonRecoverable.isValid())
        {
            sensorRegions.add(new Double(m_upperNonRecoverable.getValue()));
            sensorRegions.add(this.REGION_NONRECOVERABLE);
        }

        // Gauge severity: 1 for nominal and for any unlisted code, then 2, 3 and 4 for the three
        // rising severities.
        int nStatus = 1;

        switch(nsi.getSensorStatus().intValue())
        {
            case 0x01: case 0x04: nStatus = 2; break;
            case 0x02: case 0x05: nStatus = 3; break;
            case 0x03: case 0x06: nStatus = 4; break;
        }

        // Built last because the Gauge reads m_reading, the threshold fields and isDisabled, and
        // may swap the threshold fields.
        m_gauge = new Gauge(nsi.getSensorType().intValue(), sensorRegions, nf, nStatus);
    }

    public boolean isDisabled()
    {
        return m_bDisabled;
    }

    public int getIntStatus()
    {
        return m_nStatus;
    }

    public String getName()
    {
        return m_szName;
    }

    public String getUrlId()
    {
        return m_szUrlId;
    }

    public String getType()
    {
        return m_szType;
    }

    public int getIntType()
    {
        return m_nType;
    }

    public String getImage()
    {
        return m_szImage;
    }

    public String getStatus()
    {
        return m_szStatus;
    }

    public UnitValue getReading()
    {
        return m_reading;
    }

    public UnitValue getLowerCritical()
    {
        return m_lowerCritical;
    }

    public UnitValue getUpperCritical()
    {
        return m_upperCritical;
    }

    public UnitValue getLowerNonCritical()
    {
        return m_lowerNonCritical;
    }

    public UnitValue getUpperNonCritical()
    {
        return m_upperNonCritical;
    }

    public UnitValue getLowerNonRecoverable()
    {
        return m_lowerNonRecoverable;
    }

    public UnitValue getUpperNonRecoverable()
    {
        return m_upperNonRecoverable;
    }

    public UnitValue getNegativeHysteresis()
    {
        return m_negativeHysteresis;
    }

    public UnitValue getPositiveHysteresis()
    {
        return m_positiveHysteresis;
    }

    public DisplayableUnit getUnits()
    {
        return m_units;
    }

    public Gauge getGauge()
    {
        return m_gauge;
    }

    /**
     * Pushes a gauge end outward onto a grid of fives at about three significant digits: rounding
     * up gives ceil(t/5)*5+5 and rounding down gives floor(t/5)*5-5 of the scaled integer t, so
     * the result always has a margin beyond the limit itself.
     */
    private double roundLimit(double val, boolean rndUp, int nDecimals)
    {
        boolean neg = val < 0;

        // A negative value is handled as its magnitude with the direction flipped, so rounding -10
        // down is rounding 10 up to 15, which returns -15.
        if(neg)
        {
            val = -val;
            rndUp = !rndUp;
        }

        double tmp = val;
        int divCnt = 0, mulCnt;

        // Large values are divided down to at most 1000 and rounded there; for example 12345
        // rounded up becomes 123 after two divisions, then 130, then 13000.
        while(tmp > 1000)
        {
            tmp /= 10;
            divCnt++;
        }

        if(divCnt > 0)
        {
            // The scaled value is truncated to int before rounding, so its fraction is dropped.
            int t = (((int)tmp * 2 + (rndUp ? 19 : -10)) / 10) * 10 / 2;

            for(int x = 0; x < divCnt; x++)
                t *= 10;

            return neg ? -t : t;
        }
        else
        {
            mulCnt = 0;

            // Small values are scaled up while below 100, but never past the display's decimal
            // count, so the grid of fives lands on the last shown digit.
            while(tmp < 100 && mulCnt < nDecimals)
            {
                tmp *= 10.0;
                mulCnt++;
            }

            // Example: 2.5 rounded down with two decimals scales to 250, and (500-10)/10*10/2
            // gives 245, which scales back to 2.45.
            int t = (((int)tmp * 2 + (rndUp ? 19 : -10)) / 10) * 10 / 2;
            double t2 = t;

            for(int x = 0; x < mulCnt; x++)
                t2 /= 10;

            return neg ? -t2 : t2;
        }
    }

    /**
     * Inner class, so it takes its unit label from the enclosing sensor's m_units; a NaN value
     * marks a missing or invalid reading or threshold.
     */
    public class UnitValue implements Comparable
    {
        private String m_szUnits;
        private String m_szValue;
        private double m_dValue;
        private String m_szTextForm;

        private UnitValue(double dValue, java.text.NumberFormat nf)
        {
            // For NaN the text form is empty and m_szValue stays null, so getStringValue returns
            // null.
            if(Double.isNaN(m_dValue = dValue))
                m_szTextForm = "";
            else
            {
                m_szValue = nf.format(m_dValue);
                // The number and the short unit label are joined with no space between them.
                m_szTextForm = m_szValue + m_units.getShort();
            }

            m_szUnits = m_units.getShort();
        }

        public String getStringValue()
        {
            return m_szValue;
        }

        /**
         * Orders first by the unit label string, then places NaN before every number, and finally
         * compares the numbers.
         */
        public int compareTo(Object obj)
        {
            if(obj == null)
                return 1;

            UnitValue uv = (UnitValue)obj;
            int n;

            if((n = m_szUnits.compareTo(uv.m_szUnits)) == 0)
            {
                if(Double.isNaN(m_dValue))
                    return Double.isNaN(uv.m_dValue) ? 0 : -1;
                else if(Double.isNaN(uv.m_dValue))
                    return 1;

                return m_dValue == uv.m_dValue ? 0 : m_dValue < uv.m_dValue ? -1 : 1;
            }

            return n;
        }

        public String toString()
        {
            return m_szTextForm;
        }

        public String getAsString()
        {
            // Turns the empty text of an invalid value into null.
            if(m_szTextForm.length() == 0)
                return null;

            return m_szTextForm;
        }

        public double getValue()
        {
            return m_dValue;
        }

        public boolean isValid()
        {
            return !Double.isNaN(m_dValue);
        }
    }

    /**
     * Lays the limits out on a 0–100 scale as colored Regions, with the reading's position and a
     * style chosen from the sensor type.
     */
    public class Gauge
    {
        private String m_szMin = "";
        private String m_szMax = "";
        private String m_szType;
        private boolean m_bValid;
        private int m_nReading;
        private List m_regions = new ArrayList();
        private int m_nStatus;

        public Gauge(int nType, List sensorRegions, java.text.NumberFormat nf, int nStatus)
        {
            m_nStatus = nStatus;
            // Starts out as drawable when the sensor is not disabled; the direction check below
            // can also set it.
            m_bValid = !isDisabled();

            // IPMI sensor type codes select the gauge style
            switch(nType)
            {
                case 1: m_szType = "thermometer"; break;

                case 4:
                case 10: m_szType = "tachometer"; break;

                default: m_szType = "voltmeter";
            }

            Iterator iter;
            Object obj;
            double d, min, max, lastValue = Double.NaN;
            int nInc = 0, nDec = 0;

            min = Double.NaN;
            max = Double.NaN;

            // Only the Double entries are read: the first becomes min and the last becomes max,
            // and each step up or down between neighbors is counted, while equal neighbors count
            // as neither.
            for(iter = sensorRegions.iterator(); iter.hasNext(); )
            {
                obj = iter.next();

                if(obj instanceof Double)
                {
                    d = ((Double)obj).doubleValue();

                    if(!Double.isNaN(lastValue))
                    {
                        if(d > lastValue)
                            nInc++;
                        else if(d < lastValue)
                            nDec++;
                    }
                    else
                        min = d;

                    max = d;
                    lastValue = d;
                }
            }

            // Also sets the gauge as drawable when all limits move in only one direction, even if
            // the sensor is disabled.
            m_bValid |= nInc == 0 || nDec == 0;

            // When most steps go down, the list is reversed so it runs upward, and each
            // lower/upper field pair, the hysteresis pair and min/max are swapped to match; for
            // example critical, 90, normal, 10, critical becomes critical, 10, normal, 90,
            // critical.
            if(nDec > nInc)
            {
                Collections.reverse(sensorRegions);

                UnitValue tmp = m_upperNonRecoverable;

                m_upperNonRecoverable = m_lowerNonRecoverable;
                m_lowerNonRecoverable = tmp;

                tmp = m_upperCritical;

                m_upperCritical = m_lowerCritical;
                m_lowerCritical = tmp;

                tmp = m_upperNonCritical;

                m_upperNonCritical = m_lowerNonCritical;
                m_lowerNonCritical = tmp;

                tmp = m_positiveHysteresis;

                m_positiveHysteresis = m_negativeHysteresis;
                m_negativeHysteresis = tmp;

                double t;

                t = max;
                max = min;
                min = t;
            }

            boolean bUpper, bLower, bReadingValid = DisplayableNumericSensor.this.getReading().isValid();

            if(m_bValid)
            {
                // Read after any swap, so bUpper and bLower refer to the gauge's high and low
                // sides.
                bUpper = m_upperNonRecoverable.isValid() || m_upperNonCritical.isValid() || m_upperCritical.isValid();
                bLower = m_lowerNonRecoverable.isValid() || m_lowerNonCritical.isValid() || m_lowerCritical.isValid();

                // Adds a rounded end value at both ends of the list, so it then starts and ends
                // with a Double.
                calculateLimits(
                    bLower ? min : Double.NaN,
                    bUpper ? max : Double.NaN,
                    m_reading.getValue(),
                    sensorRegions,
                    nf.getMinimumFractionDigits()
                );

                double dMin = ((Double)sensorRegions.get(0)).doubleValue();
                double dMax = ((Double)sensorRegions.get(sensorRegions.size() - 1)).doubleValue();

                // Both ends are NaN only when no limit is valid and there is no reading; in that
                // case no Regions are made and the min and max texts stay empty.
                if(!Double.isNaN(dMin))
                {
                    m_szMin = nf.format(dMin);
                    m_szMax = nf.format(dMax);

                    iter = sensorRegions.iterator();

                    Double lastDouble = (Double)iter.next();
                    Double nextDouble;
                    String szRegion;

                    // After the end padding the list alternates value, name, value, so each pass
                    // reads one name and the value that closes that region.
                    while(iter.hasNext())
                    {
                        szRegion = (String)iter.next();
                        nextDouble = (Double)iter.next();
                        m_regions.add(new Region(lastDouble, nextDouble, szRegion, nf, dMin, dMax));
                        lastDouble = nextDouble;
                    }

                }

                if(bReadingValid)
                    m_nReading = (int)(((DisplayableNumericSensor.this.getReading().getValue() - dMin) / (dMax - dMin)) * 100);

                // A gauge without a valid reading is never drawable, whatever the limits.
                m_bValid &= bReadingValid;
            }
        }

        /**
         * Returns 0 when the gauge is not drawable, otherwise the 1–4 severity.
         */
        public int getStatus()
        {
            return m_bValid ? m_nStatus : 0;
        }

        /**
         * Works out the gauge ends from the outermost limits and adds them to both ends of the
         * list. With only one side known, the span is stretched to four times the distance between
         * the rounded known end and the innermost known limit.
         */
        private void calculateLimits(
            double lowerThreshold,
            double upperThreshold,
            double reading,
            List sensorRegions,
            int nDecimals
        )
        {
            double[] ret = new double[] {Double.NaN, Double.NaN};

            boolean bLower = !Double.isNaN(lowerThreshold);
            boolean bUpper = !Double.isNaN(upperThreshold);
            boolean bReading = !Double.isNaN(reading);

            if(bLower && bUpper)
            {
                ret[0] = roundLimit(lowerThreshold, false, nDecimals);
                ret[1] = roundLimit(upperThreshold, true, nDecimals);
            }
            else
            {
                double calcUpper, calcLower, maxLowerThreshold, minUpperThreshold;

                if(bLower)
                {
                    ret[0] = roundLimit(lowerThreshold, false, nDecimals);
                    // Before padding, the list ends with the normal name, so size-2 is the highest
                    // lower limit; for example critical, 10, non-crit, 20, normal gives 20.
                    maxLowerThreshold = ((Double)sensorRegions.get(sensorRegions.size() - 2)).doubleValue();
                    // Example with no decimals: lower limit 10 rounds down to 5, so the upper end
                    // is (20-5)*4+5=65, rounded up to 70.
                    calcUpper = (maxLowerThreshold - ret[0]) * 4 + ret[0];
                    ret[1] = roundLimit(calcUpper, true, nDecimals);
                }
                else if(bUpper)
                {
                    ret[1] = roundLimit(upperThreshold, true, nDecimals);
                    // Index 1 is the lowest upper limit, because the list starts with the normal
                    // name; for example upper limits 80 and 90 round up to 95, giving
                    // (80-95)*4+95=35, which rounds down to 30.
                    minUpperThreshold = ((Double)sensorRegions.get(1)).doubleValue();
                    calcLower = (minUpperThreshold - ret[1]) * 4 + ret[1];
                    ret[0] = roundLimit(calcLower, false, nDecimals);
                }
                else if(bReading)
                {
                    // With no limits, the gauge brackets the reading itself; when that is also
                    // missing both ends stay NaN.
                    ret[0] = roundLimit(reading, false, nDecimals);
                    ret[1] = roundLimit(reading, true, nDecimals);
                }
            }

            sensorRegions.add(0, new Double(ret[0]));
            sensorRegions.add(new Double(ret[1]));
        }

        public String getType()
        {
            return m_szType;
        }

        /**
         * Returns "0" rather than the reading's text while the gauge is not drawable.
         */
        public String getReading()
        {
            return isValid() ? DisplayableNumericSensor.this.getReading().getStringValue() : "0";
        }

        public String getUnits()
        {
            return DisplayableNumericSensor.this.getUnits().getShort();
        }

        public String getMin()
        {
            return m_szMin;
        }

        public String getMax()
        {
            return m_szMax;
        }

        public int getReadingPosition()
        {
            return DisplayableNumericSensor.capInt(m_nReading, 0, 100);
        }

        public boolean isValid()
        {
            return m_bValid;
        }

        public List getRegions()
        {
            return m_regions;
        }

        public class Region
        {
            private String m_szColor = "0xFFFFFF";
            private int m_nMin;
            private int m_nMax;
            private String m_szMin;
            private String m_szMax;
            private boolean m_bNormal;

            public Region(
                Double dRegMin,
                Double dRegMax,
                String szRegion,
                java.text.NumberFormat nf,
                double dGaugeMin,
                double dGaugeMax
            )
            {
                m_szMin = nf.format(dRegMin.doubleValue());
                // Positions are percentages of the gauge span, truncated to int; for example 10 to
                // 20 on a 5–70 gauge gives 7 and 23.
                m_nMin = (int)(((dRegMin.doubleValue() - dGaugeMin) / (dGaugeMax - dGaugeMin)) * 100);
                m_szMax = nf.format(dRegMax.doubleValue());
                m_nMax = (int)(((dRegMax.doubleValue() - dGaugeMin) / (dGaugeMax - dGaugeMin)) * 100);

                m_bNormal = false;

                // Each name in the list is one of the four region constants, and each one selects
                // a fixed RGB color.
                if(szRegion.equals(REGION_NORMAL))
                {
                    m_bNormal = true;
                    m_szColor = "00FF00";
                }
                else if(szRegion.equals(REGION_NONCRITICAL))
                    m_szColor = "FFFF00";
                else if(szRegion.equals(REGION_CRITICAL))
                    m_szColor = "FF0000";
                else if(szRegion.equals(REGION_NONRECOVERABLE))
                    m_szColor = "660000";
            }

            public String getColor()
            {
                return "0x" + m_szColor;
            }

            public String getHtmlColor()
            {
                return "#" + m_szColor;
            }

            public int getMinPosition()
            {
                return DisplayableNumericSensor.capInt(m_nMin, 0, 100);
            }

            public int getMaxPosition()
            {
                return DisplayableNumericSensor.capInt(m_nMax, 0, 100);
            }

            public String getMin()
            {
                return m_szMin;
            }

            public String getMax()
            {
                return m_szMax;
            }

            public boolean isNormal()
            {
                return m_bNormal;
            }
        }
    }

    /**
     * Constrains an integer value.
     *
     * @param nValue The integer to cap.
     * @param nMin The minimum bound.
     * @param nMax The maximum bound.
     * @return Returns the integer capped at the bounds.
     */
    private static int capInt(int nValue, int nMin, int nMax)
    {
        if(nValue < nMin)
            return nMin;
        else if(nValue > nMax)
            return nMax;
        else 
            return nValue;
    }
}
