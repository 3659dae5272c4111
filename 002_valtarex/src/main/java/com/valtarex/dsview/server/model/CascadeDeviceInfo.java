package com.valtarex.dsview.server.model;

import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.TypeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Describes one cascade device type; every value is read once from the resource bundle under keys
 * of the form "cascade.<type>.<field>".
 */
public class CascadeDeviceInfo {

    private final int m_nTypeId;
    private final String m_szType;
    private final int m_nInputs;
    private final int m_nOutputs;
    private final boolean m_bUserAssignable;
    private final List m_lChannels;
    
    /**
     * Get a list of all Cascade device types that belong to a specified
     * device type;
     * 
     * @param szType (i.e valtarex switch)
     * @return List of each type
     */
    public static List getAllByType(String szType)
    {
        //Create holder for found devices
        List ret = new ArrayList();
        //Get the resource bundle
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        try
        {
            //Get the list of cascade types for the given device type
            String[] aszTypes = rb.getString("cascade."+szType+".types").split(",");
            //Go through each listed type
            for (int x=0;x<aszTypes.length;x++) {
                //Create the info for the parsed type
                ret.add(new CascadeDeviceInfo(Integer.parseInt(aszTypes[x].trim())));
            }
        }
        catch (MissingResourceException mre)
        {
            // A missing bundle key is reported as a bad argument, so an unknown type fails fast
            // instead of returning a partial list.
            throw new IllegalArgumentException(mre.getMessage());
        }
        
        return ret;
    }
    
    public CascadeDeviceInfo(int nType)
        throws IllegalArgumentException
    {
        //Store the type (i.e. 372)
        m_nTypeId = nType;
        //Get the resource bundle
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        try 
        {
            //Get the required information from the resource bundle.
            m_szType = rb.getString("cascade."+nType+".type");
            // The inputs and outputs values must be integers; otherwise NumberFormatException
            // escapes, since only missing keys are caught.
            m_nInputs = Integer.parseInt(rb.getString("cascade."+nType+".inputs"));
            m_nOutputs = Integer.parseInt(rb.getString("cascade."+nType+".outputs"));
            m_bUserAssignable =
                rb.getString("cascade." + nType + ".userassignable").equalsIgnoreCase("true");           
        }
        catch (MissingResourceException mre)
        {
            throw new IllegalArgumentException(mre.getMessage());
        }
        
        List list;
        try
        {
            //Parse and store these channels
            String szChannels = rb.getString("cascade."+nType+".channels");
            // Channel names are not trimmed, unlike the type ids, so spaces after commas stay part
            // of the names.
            list = Arrays.asList(szChannels.split(","));
        }
        catch (MissingResourceException mre)
        {
            //No channels listed, so number them by the output count
            list = new ArrayList();
            // Default channel names are "0" up to outputs minus one; for example, 4 outputs gives
            // "0","1","2","3". With zero outputs the list is empty.
            for (int x=0;x<m_nOutputs;x++)
                list.add(""+x);
        }        
        //Store the channels as a read-only list
        m_lChannels = Collections.unmodifiableList(list);    
    }

    /**
     * Get the cascade device ID (i.e. 372)
     * 
     * @return
     */
    public int getDeviceId() {
        return m_nTypeId;
    }

    /**
     * Get the Cascade device Name to display
     * 
     * @return
     */
    public String getDisplayName() {
        //Convert the Device Type ID to a string then get the Display Name
        return TypeUtil.getUnitDisplayType(new Integer(m_nTypeId).toString(), false);
    }

    /**
     * Get the type of Cascade device (i.e. Valtarex Switch)
     * 
     * @return
     */
    public String getType() {
        return m_szType;
    }

    /**
     * Get the number of User Side ports
     * 
     * @return
     */
    public int getUserSidePortCount() {
        return m_nInputs;
    }

    /**
     * Get the Target Side Port Count
     * 
     * @return
     */
    public int getTargetSidePortCount() {
        return m_nOutputs;
    }

    /**
     * Get a signal if this device is to be user assignable
     * 
     * @return
     */
    public boolean isUserAssignable() {
        return m_bUserAssignable;
    }

    /**
     * Get all the available port channels for this device
     * 
     * @return
     */
    public List getChannels() {
        return m_lChannels;
    }
}
