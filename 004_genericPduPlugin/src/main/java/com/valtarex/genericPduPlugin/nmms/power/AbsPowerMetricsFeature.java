package com.valtarex.genericPduPlugin.nmms.power;

import com.valtarex.genericPduPlugin.nmms.interfaces.PowerMetricsFeatureInterface;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;

/**
 * Power Metrics interface class, most extenders of this class
 * will not need to override any of the methods, in most cases
 * here will not need to implement this interface at all.
 */
public abstract class AbsPowerMetricsFeature implements PowerMetricsFeatureInterface
{
     /**
      * Init method
      *
      * @param nmm Nmm we are in
      * @param interfaceElement element of the interface to initialize
      * @throws com.valtarex.lib.exceptions.ExceptionRequestFailed
      */
     public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed 
     {
     }

    /**
     * Removes all of the "---" string values from a Map
     * 
     * @param inMap the map to remove all of the "---" values from
     * @return the modifyed map
     */
    protected Map scrubMap(Map inMap)
    {
        Object obj=null;
        String key=null;
        // A TreeMap is returned, so the keys come back sorted and must be mutually comparable;
        // non-String keys fail at the cast above.
        TreeMap retMap=new TreeMap();

        // start over in this map
        for(Iterator iter=inMap.keySet().iterator(); iter.hasNext();) {
            // The input map is read only and never changed; a new map is built.
            key=(String)iter.next();
            obj=inMap.get(key);
          
            // if the object is a string
            if(obj instanceof String) {
                // if the string is not "---" add it to the new map
                if(!((String)obj).equalsIgnoreCase("---")) {
                    // "---" is matched ignoring case, and only String values are tested, so other
                    // value types always pass through.
                    retMap.put(key, obj);
                }
            } else { // just in case it's not a string (Serializeable)
                retMap.put(key, obj);
            }
        }
        
        return(retMap);
    }
    
    /**
     * Creates a set of overall power reading based on the available
     * information.
     * 
     * @param amps amperage of the PDU
     * @param volts vorts of the PDU (if present, can be null)
     * @param powerFactor power factor of the PDU (if present, can be null)
     * @param powerRead the power rading of the PDU (if present, can be null)
     * @param phaseCalc phase calculation flag (not used here)
     * @return the map containing the overall readings
     */
    protected HashMap buildOverallPowerMap(Double amps, Double volts, Double powerFactor, Double powerRead, boolean phaseCalc)
    {
        HashMap powerMap=new HashMap();
        
        // amps must not be null; it is dereferenced before any other check.
        powerMap.put("avctPowerAmps", amps.toString());
        
        // if we have a reading on the voltage
        if(volts != null) {
            //put in the estimated volts (just the volts)
            powerMap.put("avctPowerVoltsEst", new Double(volts.doubleValue()).toString());
            
            //this does the conversion from V-A-pf to W
            if(powerFactor != null)
                powerMap.put("avctPowerWattsEst", new Double(amps.doubleValue() * volts.doubleValue() * powerFactor.doubleValue()).toString());
            
            // put in the read volts (just the volts)
            powerMap.put("avctPowerVoltsRead", new Double(volts.doubleValue()).toString());
            
            // put in the read watts
            if(powerRead != null)
                powerMap.put("avctPowerWattsRead", new Double(powerRead.doubleValue()).toString());
        }
        
        // indicate online
        powerMap.put("avctPowerPduStatus", "avctOnline");
        
        return(powerMap);
    }
    
    /**
     * This builds up a map of the available phase readings
     * 
     * @param amps amps for this phase
     * @param volts volts for this phase (can be null)
     * @param powerFactor power factor for this phase (can be null)
     * @param phaseCalc should the wattage be divided by the square root of 3 (1.732)
     * @param status online/offline status of this phase
     * @return the map containing all of the values for this phase
     */
    protected HashMap buildPhasePowerMap(Double amps, Double volts, Double powerFactor, boolean phaseCalc, String status)
    {
        HashMap powerMap=new HashMap();
        
        // amps must not be null; volts being non-null also requires powerFactor to be non-null.
        powerMap.put("avctPowerAmps", amps.toString());
        // if we have a reading on the voltage
        if(volts != null) {
            //put in the estimated volts (just the volts)
            powerMap.put("avctPowerVoltsEst", new Double(volts.doubleValue()).toString());
            
            //this does the conversion from V-A-pf to W
            if(phaseCalc)
               powerMap.put("avctPowerWattsEst", new Double((amps.doubleValue() * volts.doubleValue() * powerFactor.doubleValue())/Math.sqrt(3.0)).toString());
            else
               powerMap.put("avctPowerWattsEst", new Double(amps.doubleValue() * volts.doubleValue() * powerFactor.doubleValue()).toString());

            
            // put in the read volts (just the volts)
            powerMap.put("avctPowerVoltsRead", new Double(volts.doubleValue()).toString());
            
            //this does the conversion from V-A-pf to W
            if(phaseCalc)
               powerMap.put("avctPowerWattsRead", new Double((amps.doubleValue() * volts.doubleValue() * powerFactor.doubleValue())/Math.sqrt(3.0)).toString());
            else
               powerMap.put("avctPowerWattsRead", new Double(amps.doubleValue() * volts.doubleValue() * powerFactor.doubleValue()).toString());
        }
        // The caller's status of this phase, for example avctOnline or avctOffline.
        powerMap.put("avctPowerPduStatus", status);
        
        return(powerMap);
    }
    
    /**
     * Builds a filled out power map for a given outlet from the available readings.  
     * The status entry is online or offline depending on the online flag.
     *
     * @param amps amps for this phase
     * @param volts volts for this phase (can be null)
     * @param powerFactor power factor for this phase (can be null)
     * @param phaseCalc should the wattage be divided by the square root of 3 (1.732)
     * @param online is the associoated phase online (a offline phase generaly means bad reads)
     * @return the map containing all of the values for this phase
     */
    protected HashMap buildOutletPowerMap(Double amps, Double volts, Double powerFactor, boolean phaseCalc, boolean online) {
        HashMap powerMap=new HashMap();
        
        // Same null rules as the phase map: amps always required, and powerFactor required
        // whenever volts is given.
        powerMap.put("avctPowerAmps", amps.toString());
        // if we have a reading on the voltage
        if(volts != null) {
            //put in the estimated volts (just the volts)
            powerMap.put("avctPowerVoltsEst", new Double(volts.doubleValue()).toString());
            
            //this does the conversion from V-A-pf to W
            if(phaseCalc)
               powerMap.put("avctPowerWattsEst", new Double((amps.doubleValue() * volts.doubleValue() * powerFactor.doubleValue())/Math.sqrt(3.0)).toString());
            else
               powerMap.put("avctPowerWattsEst", new Double(amps.doubleValue() * volts.doubleValue() * powerFactor.doubleValue()).toString());

            
            // put in the read volts (just the volts)
            powerMap.put("avctPowerVoltsRead", new Double(volts.doubleValue()).toString());
            
            //this does the conversion from V-A-pf to W
            if(phaseCalc)
               powerMap.put("avctPowerWattsRead", new Double((amps.doubleValue() * volts.doubleValue() * powerFactor.doubleValue())/Math.sqrt(3.0)).toString());
            else
               powerMap.put("avctPowerWattsRead", new Double(amps.doubleValue() * volts.doubleValue() * powerFactor.doubleValue()).toString());
        }
        
        // if this is online, then it is online
        if(online)
           powerMap.put("avctPowerPduStatus", "avctOnline");
        else
           powerMap.put("avctPowerPduStatus", "avctOffline");
        
        return(powerMap);
    }
}
