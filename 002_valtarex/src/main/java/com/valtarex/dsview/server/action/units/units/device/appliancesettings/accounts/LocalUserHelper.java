package com.valtarex.dsview.server.action.units.units.device.appliancesettings.accounts;

import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpHelper;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.amp.BeanMap;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.taglib.control.NavResource;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.util.StringUtilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Static helpers for reading and writing local user amps and building device access tables. The
 * class cannot be instantiated.
 */
public class LocalUserHelper implements LocalUserConstants
{
    private static final String CLASS_NAME = "LocalUserHelper";

    /**
     * These are the CLI port numbers for each unit type. createDeviceTable leaves out these ports
     * and CLI_PORT_CCMCLI.
     */
    private static final int CLI_PORT_CCM850 = 9;
    private static final int CLI_PORT_CCM1650 = 17;
    private static final int CLI_PORT_CCM4850 = 49;
    private static final int CLI_PORT_CCM4852 = 49;
    private static final int CLI_PORT_CCMCLI = 10000;


    private LocalUserHelper() {}

    /**
     * copies the value from the src map to an amp value in the dest map
     * @param key - the amp key
     * @param ampMap - the amp value map to copy from
     * @param amp - the amp to save the value into
     * @param errors - the action errors
     */
    public static void copyAmpValue(String key,
                                    AmpMap ampMap, 
                                    Amp amp,
                                    ActionErrors errors)
    {
        if (isTraceEnabled())
            info("copyAmpValue","Copying " + key);

        AmpValue ampValue = ampMap.getAmpValue(key);
        // There is no null check on ampMap's value. A missing source key throws
        // NullPointerException here, before the target is checked.
        Object val = ampValue.getValue();

        AmpValue target = getAmpValue(amp, key, errors);
        if (target == null)
            return;
        
        target.setValue(val.toString());
    }

    /**
     * Get the AmpValue using the given key from the ampMap
     * @param ampMap - the map to contain the AmpValue
     * @param key - the amp key
     * @param errors - the action errors
     * @return the amp value for the key
     */
    public static AmpValue getAmpValue(AmpMap ampMap, String key, ActionErrors errors)
    {
        if (isTraceEnabled())
            info("getAmpValue","getting " + key);

        //get a reference to the value in the amp structure
        AmpValue ampValue = ampMap.getAmpValue(key);
        // Passing null for errors suppresses reporting, but the call still returns null for a
        // missing key.
        if (errors!=null && ampValue==null)
        {
            errors.add(ActionErrors.GLOBAL_ERROR, 
                       new ActionError("errors.amp.value", new Object[]{key}));
            error("getAmpValue","Couldn't find value for " + key);
        }
        return ampValue;
    }
    
    /**
     * Get the AmpValue using the given key from the map of the amp
     * @param amp - the amp containing the AmpValue
     * @param key - the amp key
     * @param errors - the action errors
     * @return the amp value for the key
     */
    public static AmpValue getAmpValue(Amp amp, String key, ActionErrors errors)
    {
		info("getAmpValue","enter");

        return getAmpValue(amp.getAmpMap(), key, errors);
    }

    /**
     * Get the value of the AmpValue using the given key from the map of the amp
     * @param amp - the amp containing the AmpValue
     * @param key - the amp key
     * @param errors - the action errors
     * @return the value for the key
     */
    public static Object getAmpValueObject(Amp amp, String key, ActionErrors errors)
    {
        info("getAmpValueObject","enter");

        AmpValue val = getAmpValue(amp, key, errors);
        if (val == null)
            return null;
        
        // This second lookup repeats the trace logging and, when errors is passed, any error
        // reporting.
        return getAmpValue(amp, key, errors).getValue();
    }
    
    /**
     * Get the value of the AmpValue using the given key from the ampMap
     * @param ampMap - the map to contain the AmpValue
     * @param key - the amp key
     * @param errors - the action errors
     * @return the value for the key
     */
    public static Object getAmpValueObject(AmpMap ampMap, String key, ActionErrors errors)
    {
        info("getAmpValueObject","enter");

        AmpValue val = getAmpValue(ampMap, key, errors);
        if (val == null)
            return null;

        return getAmpValue(ampMap, key, errors).getValue();
    }


    /**
     * Sets the "value" property for the given key in the given amp
     * @param amp - the amp containing the value
     * @param key - the key to the amp value
     * @param value - the value to place into the key
     * @param errors - the action errors
     */
    public static void setAmpValue(Amp amp,
                             String key,
                             Object value,
                             ActionErrors errors)
    {
        if (isTraceEnabled())
            info( "setAmpValue", "Setting value for " + key );

        AmpValue ampValue = getAmpValue(amp, key, errors);
        if (ampValue == null)
            return;

        ampValue.setValue(value);
    }


    public static void setupNavigation(String name, HttpServletRequest request)
    {
        info( "setupNavigation", "enter");
        
        ArrayList rlist = new ArrayList();
        rlist.add(new NavResource("units.units.device.applianceOverview", name, name));          
        request.setAttribute("nameResource", rlist); 
    }


    public static void setupLabel(String prefixKey, 
                                  Unit unit,
                                  String userName,
                                  HttpServletRequest request)
    {
    	info( "setupLabel", "enter");

        ResourceBundle rb = DSViewI18n.getResourceBundle();
        StringBuffer zViewLabel = new StringBuffer(rb.getString(prefixKey));
        zViewLabel.append(" - ");
        zViewLabel.append(unit.getName());
        if (userName != null)
        {
            zViewLabel.append(" ");
            zViewLabel.append(userName);
        }

        request.setAttribute(LABEL_KEY, zViewLabel.toString());
    }


    public static AmpMap getUserAmpMap(Unit unit, String name, ActionErrors errors)
    {
        if (isTraceEnabled())
            info( "getUserAmpMap", "Getting ampMap for user " + name);

    	//get the amp definitions from the unit
        Amp userAmp = new Amp();
		userAmp.setDefinition(unit,USER_GET_AMP );
		AmpMap userMap = null;

		try
		{
			if (userAmp.load(true))
			{
				userMap = userAmp.getAmpMap();
                // The name is escaped as a string literal before it is placed inside the
                // ${name=='...'} expression.
                userMap = AmpHelper.findBean(userMap.getBeanMap("users"), "${name=='"+ escapeLiteral(name) + "'}");
			}
			else
			{
			    // On failure userMap stays null. Callers must check errors or null before using
			    // the result.
			    errors.add(ActionErrors.GLOBAL_ERROR, 
	                       new ActionError(Amp.COMM_ERROR_KEY));
			    error("getUserAmpMap","Couldn't load amp.");
			}
		}
		catch (IOException ioe)
		{
		    errors.add(ActionErrors.GLOBAL_ERROR, 
                       new ActionError(Amp.COMM_ERROR_KEY));
		    error("getUserAmpMap","I/O error on loading amp.", ioe);
		}

		return userMap;
    }
    
    
    public static boolean isUserAdmin(AmpMap userMap)
    {
		info( "isUserAdmin", "enter");

    	//get the access Level
        String alevel = (String)getAmpValueObject(userMap,
        		                                  USER_ACCESSLEVEL_KEY,
        		                                  new ActionErrors());
        
		// A missing access level is treated as admin. An empty ActionErrors is passed, so this
		// lookup never reports anything to the caller.
		if  (alevel==null)
		{
			return true;
		}
		else if (alevel.equals(APPLIANCEADMIN_VALUE) || 
			 	 alevel.equals(ADMIN_VALUE))
		{
		    return true;
		}
	
		return false;
    }


	/**
	 * Returns the display map of the devices of the unit, merging the
	 * serial device table and, if supported, the SoL device table.
	 * 
	 * @param unit
	 * @param errors
	 */
    public static Map getDeviceMap(Unit unit, ActionErrors errors)
    {
		info( "getDeviceMap", "enter");

    	//get the amp definitions from the unit
        Amp devAmp = new Amp();
        devAmp.setDefinition(unit, "accessDevices");
	
		try
		{
			if (!devAmp.load(true))
			{
			    errors.add( ActionErrors.GLOBAL_ERROR, new ActionError(Amp.ERROR_KEY) );
				return null;
			}
		}
		catch (IOException ioe)
		{
			errors.add( ActionErrors.GLOBAL_ERROR, new ActionError(Amp.ERROR_KEY));
			error("getDeviceMap","couldn't load serialDevAmp", ioe);
			return null;
		}

		//get the bean map containing the amp data
		BeanMap beanMap = null;
		// The serial and SoL tables are both read from a bean map called "devices".
		beanMap = devAmp.getAmpMap().getBeanMap("devices");
		
		Map bmSerial = AmpHelper.createDisplayMap(beanMap);

		/*
		 * there are two accessDevices amp tables, one for sol and one for
		 * the rest of the devices
		 */
		Amp solDevAmp = new Amp();
		solDevAmp.setDefinition(unit, "solAccessDevices");

		try
		{
			// A load failure of the SoL amp makes the whole call return null, even after the
			// serial table has loaded.
			if (!solDevAmp.load(true))
			{
				errors.add(ActionErrors.GLOBAL_ERROR,new ActionError(Amp.ERROR_KEY));
				return null;
			}
		}
		catch (IOException ioe)
		{
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.ERROR_KEY));
			error("getDeviceMap", "couldn't load solDevAmp", ioe);
			return null;
		}

		// SoL devices are merged only when the unit's amp version matches. Otherwise only the
		// serial devices are returned.
		if (!solDevAmp.isThereAVersionMismatch())
		{
			BeanMap solBeanMap = null;
			solBeanMap = solDevAmp.getAmpMap().getBeanMap("devices");
			
			Map bmSoL = AmpHelper.createDisplayMap(solBeanMap);
			// merge the two maps by adding the entries in solMap to serialMap
			bmSerial.putAll(bmSoL);
		}

		return bmSerial;
    }

    /**
     * Takes the information in the device map and the list of connection paths
     * and generates the device tables used to recreate the information.
     *
     * @param unit
     *            -
     * @param deviceMap
     *            -
     * @param connectionPaths
     */
    public static DeviceTable createDeviceTable(Unit unit,
                                                Map deviceMap,
                                                List connectionPaths)
            throws SQLException
    {
		info( "createDeviceTable", "enter");

        DeviceTable table = new DeviceTable();

        String szUnitType = unit.getType();
        // A non-numeric unit type throws NumberFormatException.
        int nUnitType = Integer.parseInt(szUnitType);
        // A value of 0 means an unknown type, so no ports are skipped. CLI_PORT_CCMCLI is skipped
        // only on the known CCM types.
        int portNumOfCLI = 0;      // default value as an invalid one

        if (nUnitType == 55)  // for ccm850
            portNumOfCLI = CLI_PORT_CCM850;
        else if (nUnitType == 56)  // for ccm1650
            portNumOfCLI = CLI_PORT_CCM1650;
        else if (nUnitType == 57)  // for ccm4850
            portNumOfCLI = CLI_PORT_CCM4850;
        else if (nUnitType == 67)  // for ccm4852
            portNumOfCLI = CLI_PORT_CCM4852;
        
        Iterator entries = deviceMap.values().iterator();
        while (entries.hasNext())
        {
            Map device = (Map)entries.next();
            // This is computed before the skip check, so skipped CLI ports still make the database
            // lookup.
            DeviceName deviceName = getDeviceName(device, connectionPaths);

            //skip the CLI ports of the unit
            Integer portNum = (Integer)device.get(DEVICE_PORT_KEY);
            if (portNumOfCLI != 0 && 
            	(portNum.intValue() == portNumOfCLI || portNum.intValue() == CLI_PORT_CCMCLI))
            {
            	continue;
			}
            String rip = (String)device.get(DEVICE_RIP_KEY);
            // A blank rip means a direct port, stored as rip "0" with channel 0. grantDeviceAccess
            // relies on rip "0" to pick the port branch.
            if (rip == null || rip.trim().equals(""))
            {
                table.addDevice(deviceName,
                                portNum,
                                "0",
                                new Integer(0),
                                device);
            }
            else
            {
                Integer channel = (Integer)device.get(DEVICE_CHANNEL_KEY);
                table.addDevice(deviceName,
                                new Integer(0),
                                (String)device.get(DEVICE_RIP_KEY),
                                channel,
                                device);
            }
        }

        return table;
    }

    public static Map getAccessDevices(Unit unit,
                                       DeviceTable deviceTable,
                                       Map allDeviceMap,
                                       AmpMap userMap,
                                       ActionErrors errors)
    {
        info( "getAccessDevices", "enter");

        Map hm = new HashMap();
        
        // Earlier errors make this return an empty map and add a communication error.
        if (!errors.isEmpty())
        {
            errors.add( ActionErrors.GLOBAL_ERROR,
                        new ActionError(Amp.COMM_ERROR_KEY));
            return hm;
        }


        //get the user index 
        Integer id = (Integer)userMap.getAmpValue("id").getValue();
        if (id == null)
        {
            errors.add( ActionErrors.GLOBAL_ERROR,
                        new ActionError(Amp.COMM_ERROR_KEY));
            return hm;
        }
        int userIndex = id.intValue();
        
        
        if (LocalUserHelper.isTraceEnabled())
            LocalUserHelper.info("getAccessDevices", "user index=" + userIndex);


        Iterator keys = deviceTable.keySet().iterator();
        while(keys.hasNext())
        {
            String key = (String)keys.next();
            DeviceTable.Path path = deviceTable.getFirstPath(key);
            if (path == null)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, 
                           new ActionError("errors.localuser.modify.access.device.value", 
                                           new Object[]{key}));
                error("getAccessDevices","Couldn't find value for " + key);
                return new HashMap();
            }

            path.getPortNum();
            // Only the first path's device map is used. A table rebuilt from a string has null
            // maps here, so it throws NullPointerException.
            Map device = path.getDeviceMap();
            char[] controlList = ((String)device.get(DEVICE_ACCESSLIST_KEY)).toCharArray();
            
            for (int i = 0; i < controlList.length; i++)
            {
                if (controlList[i] == userIndex)
                	hm.put(key,decode(key));
            }            
        }

        

        if (LocalUserHelper.isTraceEnabled())
            LocalUserHelper.info("getAccessDevices", "found keys " + hm);

        return hm;
    }

    public static DeviceName getDeviceName(Map deviceMap, List connectionPaths)
            throws SQLException
    {
		info( "getDeviceName", "enter");

        //get the device port number
        int devicePort = ((Integer)deviceMap.get("deviceNum")).intValue();
        int deviceChannel = 0;
        Long oid = null;

        String deviceName = (String)deviceMap.get("deviceName");
        String dbDeviceName = null;

        // Channel 0 stands for a device reached without a cascade channel.
        if (deviceMap.containsKey(DEVICE_CHANNEL_KEY))
            deviceChannel = ((Integer)deviceMap.get("deviceChannel")).intValue();

        if (isTraceEnabled())
        {
            info("getDeviceName",
                 "device number=" + devicePort + 
                 " appliance device name=" + deviceName);
        }

        //find the connection path leading to the device
        Iterator connections = connectionPaths.iterator();
        while (connections.hasNext())
        {
            ConnectionPath cp = (ConnectionPath)connections.next();
            int userPort = cp.getUserPort();
            int cascadePort = cp.getCascadePort();

            // The first connection path whose user port and cascade port match wins. If nothing
            // matches, oid and the short name stay null.
            if (userPort==devicePort && cascadePort==deviceChannel)
            {
                Unit targetUnit = cp.getTargetSideUnit();
                if (targetUnit!=null)
                {
                    dbDeviceName = targetUnit.getName();
                    oid = new Long(targetUnit.getOid());
                }
                break;
            }
        }

        String displayName = UnitHelper.generateDisplayName(deviceName, dbDeviceName);
        if (isTraceEnabled())
        {
            info("getDeviceName",
                 "display name " + displayName);
        }

        // The short name is the database name, and the long name is the generated display name.
        return new DeviceName(oid, dbDeviceName, displayName);
    }

    public static void grantAccess(String userName,
                                     Amp userAmp,
                                     String devices,
                                     DeviceTable deviceTable,
                                     ActionErrors errors)
    {
        if (isTraceEnabled())
            info( "grantAccess", "entering, user name=" + userName);

        //first, clear all the access to the ports
        clearAccess(userAmp, userName, errors);
        if (!errors.isEmpty())
            return;

        //now assign the port level access
        StringTokenizer indexTokens = new StringTokenizer(devices, ",");
        while (indexTokens.hasMoreTokens())
        {
            String deviceName = indexTokens.nextToken();
            // The names must be the encoded keys from the table. An unknown name gives null paths
            // and a NullPointerException in grantDeviceAccess.
            DeviceTable.DevicePaths devicePaths = (DeviceTable.DevicePaths)deviceTable.get(deviceName);
            
            grantDeviceAccess(userAmp, userName, devicePaths,errors);
            if (!errors.isEmpty())
                return;
        }
    }


    
    public static void grantDeviceAccess(Amp userAmp,
                                         String userName, 
                                         DeviceTable.DevicePaths devicePaths,
                                         ActionErrors errors)
    {
        if (isTraceEnabled())
            info( "grantAccess", "entering, user=" + userName);

        //set the action to grant access
        setAmpValue(userAmp, USER_ACTION_KEY, ADDPORT_ACTION_VALUE, errors);
        if (!errors.isEmpty())
            return;

        Iterator paths = devicePaths.iterator();
        while(paths.hasNext())
        {
            DeviceTable.Path path = (DeviceTable.Path)paths.next();
            String rip = path.getRip();

            // "0" marks a direct port as createDeviceTable stores it. Anything else is sent as rip
            // and channel.
            if (rip.equals("0"))
            {
                if (isTraceEnabled())
                    info("grantAccess", "port=" + path.getPortNum());

                setAmpValue(userAmp, USER_PORT_KEY, path.getPortNum(), errors);
                if (!errors.isEmpty())
                    return;
            }
            else
            {
                if (isTraceEnabled())
                {
                    info("grantAccess", "rip=" + path.getRip());
                    info("grantAccess", "channel=" + path.getChannel());
                }

                setAmpValue(userAmp, USER_RIP_KEY, path.getRip(), errors);
                // Both values are set before the error check, so the channel is still written
                // after a rip failure.
                setAmpValue(userAmp, USER_CHANNEL_KEY, path.getChannel(), errors);
                if (!errors.isEmpty())
                    return;
            }

            try
            {
	            //notify amp the user is taken care of
	            if (!userAmp.save())
	            {
	                ActionError actionError = new ActionError("errors.amp.localusers.change", new Object[]{userName});
	                errors.add(ActionErrors.GLOBAL_ERROR, actionError);
	                error("grantAccess","Couldn't save amp");
	                return;
	            }
            }
            catch(IOException ioe)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("amp.error.comm.message"));
                error("grantAccess","IOException on saving amp", ioe);
                return;
            }
        }
    }


    public static void clearAccess(Amp userAmp,
                                   String name,
                                   ActionErrors errors)
    {
        if (isTraceEnabled())
            info( "clearAccess", "entering, user=" + name);

        //clear the port, rip and channel amp values
        setAmpValue(userAmp, USER_ACTION_KEY, CLEARPORTS_ACTION_VALUE, errors);
        if (!errors.isEmpty())
            return;

        try
        {
            //notify amp the user is taken care of
            if (!userAmp.save())
            {
            	ActionError actionError=new ActionError("errors.amp.localusers.change", new Object[]{name});
            	errors.add(ActionErrors.GLOBAL_ERROR,actionError);
            	// A save failure is only reported through errors. grantAccess checks errors and
            	// stops.
            	error("clearAccess","Couldn't save amp");
            }
        }
        catch(IOException ioe)
        {
            errors.add(ActionErrors.GLOBAL_ERROR,new ActionError("amp.error.comm.message"));
            error("clearAccess","IOException on saving amp",ioe);
        }
    }


    private static void info(String method, String msg)
    {
    	if (isTraceEnabled())
    		Trace.logInfo(CLASS_NAME + ":" + method, msg);
    }

    private static void error(String method, String msg)
    {
    	if (isTraceEnabled())
    		Trace.logError(CLASS_NAME + ":" + method, msg);
    }
    
    private static void error(String method, String msg, Throwable exception)
    {
    	if (isTraceEnabled())
    		Trace.logError(CLASS_NAME + ":" + method, msg, exception);
    }
    
    private static boolean isTraceEnabled()
    {
        return Trace.isTraceEnabled();
    }

    /**
     * Escapes backslashes and single quotes so the text stays inside a single-quoted
     * expression string literal.
     */
    private static String escapeLiteral(String s)
    {
        if (s == null)
            return s;
        StringBuffer sb = new StringBuffer(s.length() + 8);
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'')
                sb.append('\\');
            sb.append(c);
        }
        return sb.toString();
    }
    
    /**
     * Uses Base64 of the UTF-8 bytes with '=' padding changed to '-', so the keys avoid the '='
     * and ';' that DeviceTable.toString uses. For example, "a" becomes "YQ--".
     */
    static String encode(String szKey)
    {
        try
        {
            return StringUtilities.encodeAsBase64(szKey.getBytes("UTF-8")).replace('=', '-');
        }
        catch (UnsupportedEncodingException uee)
        {
            return null;
        }
    }
    
    static String decode(String szKey)
    {
        try
        {
            // Reverses encode by putting the '=' padding back. Invalid input returns null.
            return new String(StringUtilities.decodeBase64(szKey.replace('-', '=')),"UTF-8");
        }
        catch (UnsupportedEncodingException uee)
        {
        }
        catch (ExceptionInvalidArgument eia)
        {
        }
        return null;
    }
}
