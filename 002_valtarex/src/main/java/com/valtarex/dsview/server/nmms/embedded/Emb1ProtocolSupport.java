/*
 * Keeps six per-unit connection options as string properties of a Settings record named "dvcemb",
 * which the unit both owns and targets: device type, control protocol, video protocol, video
 * encryption, PPP connection and disabled toolbar. getProtocols reads them back in a fixed order
 * that matches the parameter order of setProtocols. getPossibleProtocols offers the fixed choices
 * "tcp" and "udp". Storage failures are rethrown as NmmOperationException.
 */
package com.valtarex.dsview.server.nmms.embedded;

import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.Emb1ProtocolsFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;

import org.w3c.dom.Element;

public class Emb1ProtocolSupport implements Emb1ProtocolsFeatureInterface
{
    /**
     * Property keys shared by the read and write paths; renaming one means values already saved
     * under the old key are no longer read.
     */
    public static final String DEVICE_TYPE = "deviceType";
    public static final String CONTROL_PROTOCOL = "controlProtocol";
    public static final String VIDEO_PROTOCOL = "videoProtocol";
    public static final String VIDEO_ENCRYPTED = "videoEncrypted";
    public static final String PPP_CONNECTION = "pppConnection";
    public static final String DISABLED_TOOLBAR = "disabledToolbar";


    public void init(Nmm nmm, Element interfaceElement)
    throws ExceptionRequestFailed
    {
    }

    /**
     * Builds a new array on each call, so a caller that modifies the result does not affect later
     * calls.
     */
    public String[] getPossibleProtocols()
    {
    	return new String[] { "tcp", "udp" };
    }
    
    public String[] getProtocols(Unit unit)
    throws NmmOperationException
    {
        String[] protocols = null;
        try
        {
            Settings set = Settings.findByOwnerAndTargetAndName(unit, unit, "dvcemb");
            if (set != null)
            {
            	String szDeviceType = set.getProperty(DEVICE_TYPE);
            	String szControlProtocol = set.getProperty(CONTROL_PROTOCOL);
            	String szVideoProtocol = set.getProperty(VIDEO_PROTOCOL);
            	String szVideoEncrypted = set.getProperty(VIDEO_ENCRYPTED);
            	String szPppConnection = set.getProperty(PPP_CONNECTION);
            	String szDisabledToolbar = set.getProperty(DISABLED_TOOLBAR);
                // Position matters: index 0 is the device type and index 5 the disabled-toolbar
                // value, matching the argument order of setProtocols.
                protocols = new String[] { szDeviceType, 
                		                   szControlProtocol,
                		                   szVideoProtocol,
                		                   szVideoEncrypted,
                		                   szPppConnection,
                		                   szDisabledToolbar };
                	
            }
            else
            {
            	// An absent record yields six nulls, the same length as a stored result, so
            	// callers that read by index stay in bounds.
            	protocols = new String[6];
            }
        }
        catch(SQLException sqle)
        {
            throw new NmmOperationException(sqle);
        }
        return protocols;
    }
    
    public void setProtocols(Unit unit, String szDeviceType, 
                             String szControlProtocol, 
                             String szVideoProtocol,
                             String szVideoEncryption,
                             String szPPPConnection,
                             String szDisabledToolbar)
    throws NmmOperationException
    {
        try
        {
            Settings set = Settings.findByOwnerAndTargetAndName(unit, unit, "dvcemb");
            // The record is created on first save with the owner, target and name the lookup uses.
            // Every call then rewrites all six properties, so callers must pass every value, not
            // only the one that changed.
            if (set == null)
            {
            	set = GlobalInjectService.getService(Settings.class);
            	set.setUnit(unit);
            	set.setTargetUnit(unit);
            	set.setName("dvcemb");
            }
           	set.setProperty(DEVICE_TYPE, szDeviceType);
           	set.setProperty(CONTROL_PROTOCOL, szControlProtocol);
           	set.setProperty(VIDEO_PROTOCOL, szVideoProtocol);
           	set.setProperty(VIDEO_ENCRYPTED, szVideoEncryption);
           	set.setProperty(PPP_CONNECTION, szPPPConnection);
           	set.setProperty(DISABLED_TOOLBAR, szDisabledToolbar);
           	set.save();
        }
        catch(SQLException sqle)
        {
            throw new NmmOperationException(sqle);
        }
    }
}
