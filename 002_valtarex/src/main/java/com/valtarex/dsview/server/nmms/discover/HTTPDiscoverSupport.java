package com.valtarex.dsview.server.nmms.discover;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * This class is for doing discovery of a XR tier 1 device in WSA using HTTP(port 80).
 * To do: 1) Use a constant instead of "80"	 
 */

public class HTTPDiscoverSupport extends AbstractDiscoverSupport
{

    // CONSTANTS

    private final static String TRACE_CONTEXT = "HTTPDiscoverSupport";

    /**
     * Connect timeout in milliseconds; a system property named
     * "HTTPDiscoverSupport.HTTP_DISCOVER_TIMEOUT" overrides the default of 5000.
     */
    private final static int HTTP_DISCOVER_TIMEOUT = Integer.getInteger(TRACE_CONTEXT + ".HTTP_DISCOVER_TIMEOUT", 5000);
    
    /**
     * Set to true on the first successful connect and never reset, so one reachable device leaves
     * it true for later calls on the same instance.
     */
    private boolean m_bVirtualFlag;
    
    /**
     * This function will use HTTP protocol to retrieve the data from the IP address for discovery 
     */
    @Override
    public DiscoveredUnit discover(Map map, Map info) throws NmmOperationException
    {	    		    
    	// The read community string is taken as the device type id and becomes the unit's
    	// sysObjectId below.
    	String szAddress = (String) map.get("AvctAddress");
	    String szCommunity = (String) map.get("AvctReadCommunity");
		// Starts as 404 and becomes 200 only when the TCP connect below succeeds; no HTTP request
		// is sent.
		int    ResponseCode = 404;	
		
		// Returns null without opening a socket when the port pre-check fails; callers must handle
		// a null unit.
		if (!DiscoverHelper.isPortAvailable(szAddress, "TCP/80", info))
		{
			//device is not availabe, don't try to discover
			return null;
		}
	
		// Any exception while building the unit is wrapped in NmmCommunicationException, so
		// callers see one failure type.
		try
        {
            //How to check the response is correct type!!!!!
            String strDeviceTypeId = szCommunity;        
            // Port 80 is fixed here and matches the "TCP/80" pre-check above.
            InetSocketAddress isa = new InetSocketAddress(szAddress, 80);
            Socket s = new Socket();
            try {
            	// A failed or timed-out connect is logged and only changes the response code;
            	// discovery still goes on and returns a unit.
            	s.connect(isa,HTTP_DISCOVER_TIMEOUT); 
            	//thread waits up to HTTP_DISCOVER_TIMEOUT ms for connection to succeed.
            	ResponseCode = 200;		
            	m_bVirtualFlag = true;
            }
            catch (Exception ex) {
            	Trace.logError(TRACE_CONTEXT, "Http Response EXCEPTION="+ex.getMessage());
            	ResponseCode = 404;
            }
            finally {
            	// The socket is always closed, whether or not the connect succeeded; errors on
            	// close are ignored.
            	if (s != null) {
            		try {
            			s.close();
            		}
            		catch (Exception ex) {}
            	}
            }
            
            Properties applianceProperties = getApplianceProperties(szAddress,
                    strDeviceTypeId);
            // create a DiscoveredUnit object (use prop info here)
            DiscoveredUnit duAppliance = new DiscoveredUnit(applianceProperties);
            duAppliance.setIsDefaultName(true);
            // get information about discovered servers
            List serverInfoList = this.getServerInfo(duAppliance);           
            // incorporate KVM information into DiscoveredUnit
           
            Trace.logInfo(TRACE_CONTEXT, "Creating cascade and KVM connections...");

            this.createKvmConnections(duAppliance, serverInfoList);                           
            
            
            // Stored as text, e.g. "200" after a good connect or "404" after a failed one.
            duAppliance.setProperty("Response Code", Integer.toString(ResponseCode));
            duAppliance.setProperty("Virtual", new Boolean(m_bVirtualFlag).toString());
            
            
            return duAppliance;
           
        }
        catch(Exception ex)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to read Embedded info.");                      
            throw new NmmCommunicationException(ex);
        }                            	
       
    }		
    
     
	/**
     * This method is called to get information regarding the servers that are connected to this
     * appliance. For Tier 1, only 1 server can be connected so instead of getting information
     * from a table in device, a class ServerInfo object is created.
     * 
     * @param du
     * @return List of ServerInfo objects
     */
    protected List getServerInfo(DiscoveredUnit du)
    	{    	
    	// Always returns exactly one entry: port 1, channel 0, an empty RIP id, named "Port 1".
    	List serverInfoList = new ArrayList();
    	int nPort = 1;
    	int nChannel = 0;
    	String szRipId = "";
    	String szServerName = "Port 1";
    	
    	ServerInfo si = new ServerInfo(nPort, szRipId, nChannel, szServerName);
    	serverInfoList.add(si);
    	Trace.logInfo("AbstractDiscoverSupport:getServerInfo", "Discovered server name="
                    + szServerName + " Port=" + nPort
			+ " RIP ID=" + szRipId + " Channel=" + nChannel);    
    		
    	return serverInfoList;
    	}        
       

    /**
     * This method will create DiscoveredConnections for the appliance, for all connected servers.
     * For Tier 1, only 1 server can be connected.
     * 
     * @param duAppliance DiscoveredUnit object of the appliance
     * @param serverInfoList List of ServerInfo objects
     */
    protected void createKvmConnections(DiscoveredUnit duAppliance, List serverInfoList)
    {
        // This map is never filled or read here.
        Map ripInfoMap = new HashMap();   // key=port #, value=RipInfo object

        // create a direct connection for each server that is present
        Iterator iterServers = serverInfoList.iterator();
        while (iterServers.hasNext())
        {
        	ServerInfo serverInfo = (ServerInfo) iterServers.next();	        	
        	createDirectKvmConnection(duAppliance, serverInfo);
        }
        
        Trace.logInfo(TRACE_CONTEXT, "Updating connection status of directly attached switches");
    }
    
    
    
    /**
     * This method is called to create direct connection for the appliance. Only 1 connection
     * will be created for Tier 1 appliance
     * 
     * @param duAppliance
     * @param serverInfo
     */
    @Override
    protected void createDirectKvmConnection(DiscoveredUnit duAppliance, ServerInfo serverInfo)
    	{
    	// create the target device for the server	        
    	DiscoveredUnit duTargetDevice = new DiscoveredUnit(
    			serverInfo.getName(), 2);	
    	    	
    	// The empty prefix and -1 index are passed as they stand; the result decides whether the
    	// target name counts as a default.
    	boolean bIsDefaultName = this.isDefaultName("", m_szVideoTdNamePattern,
    			duTargetDevice.getFullName(), -1);
    	
    	duTargetDevice.setIsDefaultName(bIsDefaultName);
		
    	String strDeviceTypeId = duAppliance.getSysObjectId();
    	int DiscoverType;
    	
    	try {
    		// The whole sysObjectId must parse as an integer; if it does not, no connection is
    		// created and the method returns quietly.
    		DiscoverType = new Integer(strDeviceTypeId.substring(0,strDeviceTypeId.length()));
    	}
    	catch (NumberFormatException nbfe) {
    		return;
    	}
    	
    	// Maps the device type id to a connection type: 102 gives 8, and every other number gives
    	// 9.
    	if (DiscoverType == 102)
    		DiscoverType = 8;
    	else
    		DiscoverType = 9;
    	
    	Trace.logInfo(TRACE_CONTEXT, "DiscoverType="+DiscoverType);
    	
    	Trace.logInfo(TRACE_CONTEXT, "KVM TD name=" + duTargetDevice.getFullName()
                + " isDefaultName=" + duTargetDevice.isDefaultName());
    	// create the connection
    	int nAppliancePort = serverInfo.getPortNumber();	    	
    	// The connection id is the appliance port as text, e.g. port 1 gives "1".
    	String szConnectionId = Integer.toString(nAppliancePort);	    	
    	DiscoveredConnection dcKvmConnection = new DiscoveredConnection(duAppliance, nAppliancePort,
    			"" + nAppliancePort, duTargetDevice, -1, 
    			"", szConnectionId, DiscoverType, null);	         
    	duAppliance.addConnection(dcKvmConnection);
    	}
    
    
    /**
     * This method is called to build the appliance properties for the discovered unit
     * 
     * @param IPaddress
     * @param strDeviceTypeId
     * @return Properties
     * @throws NmmCommunicationException
     */
    
    protected Properties getApplianceProperties(String IPaddress, String strDeviceTypeId)
            throws NmmCommunicationException
    {
    	Trace.logInfo(TRACE_CONTEXT, "Getting values from response");
        // The display name comes from the device type id; the IP address fills sysName and
        // sysLocation.
        String szApplianceName = TypeUtil.getUnitDisplayType(strDeviceTypeId, false);
        
        Properties properties = new Properties();
        properties.setProperty("name",szApplianceName);
        
        // "category" has not been set yet on this new Properties object, so the value is built
        // from a null start plus "1".
        String szCatList = Utils.appendString(properties
                     .getProperty("category"), Integer.toString(1)); 
        properties.setProperty("category", szCatList);
        properties.setProperty("type", m_nmm.getId("dsview"));                
        properties.setProperty("ipAddress1", IPaddress);
        properties.setProperty("sysObjectId", strDeviceTypeId);
        properties.setProperty("sysName", IPaddress);
        properties.setProperty("sysLocation", IPaddress);
        properties.setProperty("inputPortTotal", "1");                
                
        // These fields are set to empty strings so that every expected key is present.
        properties.setProperty("sysDescr", "");
        properties.setProperty("sysContact", "");                
        properties.setProperty("partNumber", "");
        properties.setProperty("serialNumber", "");
        properties.setProperty("mibMajorVer", "");
        properties.setProperty("mibMinorVer", "");
        properties.setProperty("assetTag", "");
        properties.setProperty("securityMode","");
        properties.setProperty("securityCredentials", "");              
        
        return properties; 
          
    }
    
    @Override
    public DiscoveredUnit discover(Unit unit) throws NmmOperationException
    {
    	// The unit's type is passed as the device type id, as the add wizard passes the type chosen
    	// there.
    	Map map = new HashMap();
    	map.put("AvctAddress", unit.getIpAddress());
    	map.put("AvctReadCommunity", unit.getType());
    	DiscoveredUnit du = discover(map, new HashMap());
    	
    	return du;
    }
    @Override
    protected DiscoveredUnit discover(ApplianceSnmpSession session, Map info)
        throws NmmOperationException
    {
        // The SNMP path is not used by this class and always returns null.
        return null;
    }
     
	/**
	 * A missing status counts as reachable, so only "avctNotResponding" leads to a quick discover.
	 */
	private boolean isFullDiscoveryNeeded(Map discoverInfo)
	{
		// determine whether to do full discovery  
		// if the protocol status is unreachable, do quick discover instead.     
		
		// get protocol status from discoverInfo map
		String protoStatus = (String)discoverInfo.get("AvctHTTPStatus");
		if (protoStatus != null && protoStatus.equals("avctNotResponding"))
		{
			// protocol is unreachable
			// return false for quick discover instead of full discover
			return false;
		}
		
		return true;
	}
}
