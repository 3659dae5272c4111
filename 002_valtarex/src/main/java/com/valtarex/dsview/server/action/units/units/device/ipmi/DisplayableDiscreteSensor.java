/*
 * Turns one DiscreteSensorInfo into the values that sensor pages show, all computed once in the
 * constructor. It fixes the name and a URL id built from owner ID, LUN, number and encoded name,
 * and looks up localized type, image and reading texts. It decides whether the sensor is disabled
 * and builds a status text list with one entry per asserted event offset, or a single disabled,
 * unknown or none entry. It also fills two parallel arrays, a state code per event offset and a
 * label per offset. getStates exposes these arrays through inner State objects that read them by
 * index.
 */
package com.valtarex.dsview.server.action.units.units.device.ipmi;

import com.valtarex.osa.ipmi.DiscreteSensorInfo;
import com.valtarex.osa.ipmi.UsArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Helper object that provides the discrete sensor information needed for
 * displaying the sensor
 *
 */
public class DisplayableDiscreteSensor
{  
    /**
     * Codes stored in m_anStates; a freshly created int array is all 0, so any offset never
     * asserted stays STATE_DEASSERTED.
     */
    private static final int STATE_DISABLED   = -2;
    private static final int STATE_UNKNOWN    = -1;
    private static final int STATE_DEASSERTED = 0;
    private static final int STATE_ASSERTED   = 1;

    // IPMI discrete sensors define event offsets 0 through 14
    private static final int MAX_EVENT_OFFSET = 14;

    private String m_szName;
    /**
     * For owner ID 32, LUN 0, number 7 and name "CPU Status", this becomes "32+0+7+CPU+Status",
     * since URLEncoder encodes spaces as "+"; when form-decoded, the separators turn into spaces.
     */
    private String m_szUrlId;
    private String m_szType;
    private String m_szImage;
    private String m_szReading;
    
    /**
     * An unmodifiable view over the list filled in the constructor, so callers cannot change it.
     */
    private List m_statuses;
    
    /**
     * m_aszStates and m_anStates have the same length once construction ends, and State relies on
     * that to index both.
     */
    private String[] m_aszStates;
    private int[] m_anStates;
    private boolean m_bDisabled;

    public DisplayableDiscreteSensor(DiscreteSensorInfo dsi)
    {
        m_szName = dsi.getSensorName();
        m_szUrlId = dsi.getOwnerID() + "+" + dsi.getOwnerLUN() +
            "+" + dsi.getNumber() + "+";
            
        try
        {
            m_szUrlId = m_szUrlId + URLEncoder.encode(dsi.getSensorName(), "utf-8");
        }
        catch (UnsupportedEncodingException uee)
        {
            // Falls back to the raw, unencoded name.
            m_szUrlId = m_szUrlId + m_szName;
        }
        
        m_szType = IpmiActionHelper.getIpmiResource("ipmi.sensor.type", dsi.getSensorType());
        m_szImage = IpmiActionHelper.getIpmiResource("ipmi.sensor.image", dsi.getSensorType());
        m_szReading = IpmiActionHelper.getIpmiResource("ipmi.reading.type", dsi.getEventReadingType());

        // With completion code 0, the sensor is disabled when its reading is invalid; with any
        // other code, it is disabled when initial scanning is off, so the unknown branch below
        // runs only for a non-zero code with scanning on and an invalid reading.
        m_bDisabled = dsi.getCompletionCode().intValue() == 0 ? 
            !dsi.isReadingValid() : !dsi.isSensorInitScanning();
            
        List statuses = new ArrayList();
        // Wrapped before it is filled, which works because the unmodifiable view shows later
        // additions.
        m_statuses =  Collections.unmodifiableList(statuses);

        // The offset count comes from a resource keyed by reading type and sensor type; a
        // non-numeric value throws NumberFormatException.
        int nMax = Integer.parseInt(IpmiActionHelper.getIpmiResource("ipmi.event.count", 
            new Object[] { dsi.getEventReadingType(), dsi.getSensorType() }));
        m_anStates = new int[nMax];
        
        if (m_bDisabled)
        {
            // Every offset is marked disabled, and one "disabled" status text is added.
            Arrays.fill(m_anStates, STATE_DISABLED);
            statuses.add(IpmiActionHelper.getIpmiResource("ipmi.event.type", 
                new Object[] { dsi.getEventReadingType(), dsi.getSensorType(), "disabled", "", "" }));
        }
        else if (!dsi.isReadingValid())
        {
            Arrays.fill(m_anStates, STATE_UNKNOWN);
            statuses.add(IpmiActionHelper.getIpmiResource("ipmi.event.type", 
                new Object[] { dsi.getEventReadingType(), dsi.getSensorType(), "unknown", "", "" }));
        }
        else
        {
        	UsArray ua = dsi.getSensorStatus();
        	
        	// No status array, or an empty one below, gives a single "none" text and leaves every
        	// state deasserted.
        	if (ua == null)
        	{
        	    statuses.add(IpmiActionHelper.getIpmiResource("ipmi.event.type", 
        	        new Object[] { dsi.getEventReadingType(), dsi.getSensorType(), "none", "", "" }));        		
        	}
        	else
        	{       		
	            Number[] na = (Number[])ua.getItem();
	            
	            if (na.length == 0)
	            {
	                statuses.add(IpmiActionHelper.getIpmiResource("ipmi.event.type", 
	                    new Object[] { dsi.getEventReadingType(), dsi.getSensorType(), "none", "", "" }));
	            }
	            else
	            {
		            for (int x=0; x<na.length; x++)
		            {
		                // A status text is added for every reported offset, including negative or
		                // out-of-range ones.
		                statuses.add(IpmiActionHelper.getIpmiResource("ipmi.event.type", 
		                    new Object[] { dsi.getEventReadingType(), dsi.getSensorType(), na[x], "", "" }));
		
		                int nIdx = na[x].intValue();
		                
		                if (nIdx < 0)
		                {
		                    continue;
		                }
		                
		                // For example, with nMax 4 and offset 6, the array grows to length 7 and
		                // slots 4 to 6 start deasserted; offsets above 14 add status text but no
		                // state.
		                if (nIdx >= nMax && nIdx <= MAX_EVENT_OFFSET)
		                {
		                    nMax = nIdx + 1;   // grow the state array to fit the asserted index
		                    int[] anTmp = new int[nMax];
		                    System.arraycopy(m_anStates, 0, anTmp, 0, m_anStates.length);
		                    m_anStates = anTmp;
		                }
		                
		                if (nIdx < nMax)
		                {
		                    m_anStates[nIdx] = STATE_ASSERTED;
		                }
		            }
	            }
        	}
        }
        
        // Sized to the final nMax so the labels line up with m_anStates after any growth.
        m_aszStates = new String[nMax];
        
        for (int x=0; x<nMax; x++)
        {
            // Each offset's label is looked up with the offset as an Integer.
            m_aszStates[x] =  IpmiActionHelper.getIpmiResource("ipmi.event.type", 
                new Object[] { dsi.getEventReadingType(), dsi.getSensorType(), new Integer(x), "", "" });
        }
    }

    public boolean isDisabled()
    {
        return m_bDisabled;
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

    public String getImage()
    {
        return m_szImage;
    }
    
    public String getReading()
    {
        return m_szReading;
    }
    
    public List getStatuses()
    {
        return m_statuses;
    }
    
    /**
     * Builds a new list on every call, with one State per offset.
     */
    public List getStates()
    {
        ArrayList ret = new ArrayList();
        
        for (int x=0; x<m_aszStates.length; x++)
        {
            ret.add(new State(x));
        }
        return ret;
    }

    /**
     * A non-static inner class, so each State reads the arrays of the sensor that created it.
     */
    public class State
    {
        private int m_nIdx;
        
        private State(int nIdx)
        {
        	m_nIdx = nIdx;
        }
        
        public String getLabel()
        {
            return m_aszStates[m_nIdx];
        }

        public int getState()
        {
            return m_anStates[m_nIdx];
        }
    }
}
