/*
 * Discovers a rack power distribution unit over an SNMP session and turns the readings into the
 * property set, unit and connection objects used for discovery. discover calls
 * getApplianceProperties, which first probes optional OIDs one at a time to choose between vendor
 * and standard name and location objects, then reads everything in one combined request;
 * createDiscoveredUnit wraps the result. getPduInfo and getOutletInfo read the per-PDU and
 * per-receptacle tables into Pdu and Outlet objects, and createPowerConnections turns a Pdu's
 * outlets into child units connected to the parent device. Other helpers map model strings to type
 * names by prefix, and computeNetPrefixLen derives a prefix length from a mask address.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.device.support;

import com.valtarex.genericPduPlugin.nmms.discover.ApplianceSnmpSession;
import com.valtarex.genericPduPlugin.nmms.discover.DiscoveredConnection;
import com.valtarex.genericPduPlugin.nmms.discover.DiscoveredUnit;
import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.alvibexRackPduPlugin.nmms.model.Outlet;
import com.valtarex.alvibexRackPduPlugin.nmms.model.Pdu;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class alvibexRackPduDiscoverSupport extends AbstractDiscoverSupport{
    Logger logger = LoggerFactory.getLogger(alvibexRackPduDiscoverSupport.class);
    @Override
    protected DiscoveredUnit discover(ApplianceSnmpSession c, Map options) throws NmmOperationException {
        return createDiscoveredUnit(getApplianceProperties(c));
    }
    
    @Override
    public void adjustData( Map options )
    {
        logger.info("Removing request for 3rd party PMD license." );
        
        // A null map means there is nothing to adjust, so the method returns early instead of
        // failing on the lookup below.
        if ( null == options )
        {
            logger.info("Configuration data is null.  Returning." );
            return;
        }
        
        // Remove the PMD license property so we don't request it 
        // when creating a 3rd party device 
        Map extenedProperties = ((Map)options.get( "AvctExtendedProperties" ));
        if ( null != extenedProperties )
        {
            extenedProperties.remove( "AvctLicenseType"  );
        }
        
    }
    
    /**
     * Reads only the agent model OID and maps it to an RPC type. "RPC2" and "Rack PDU Card 2" both
     * give "RPC2", and "Rack PDU Card" gives "RPC-1000". Any other value, a null value, or any
     * exception during the read yields null rather than an exception.
     */
    protected String getRPCType(ApplianceSnmpSession c)
    {
        HashSet s = new HashSet();
        String model_name = null;
        s.add("lgpAgentIdentModel");
        try{
            MibMap properties = c.get(s);        
            model_name = (String)properties.get("lgpAgentIdentModel");
            if (null == model_name) {model_name=null;}
            else if(model_name.equals("RPC2")||model_name.equals("Rack PDU Card 2")){ model_name =  "RPC2"; }
            else if(model_name.equals("Rack PDU Card")) {model_name =  "RPC-1000";}
            else {model_name = null;}
        }
        catch(Exception ex){
            logger.info("lgpAgentIdentModel OID is not supported.");
            return null;
        }
    
        
        return model_name;
    }
    /**
     * The set s grows across the probes, so each request also re-reads the OIDs already accepted.
     * A probe that fails swaps its vendor OID for the standard one, which keeps the final combined
     * request free of OIDs the agent rejected. Results of the probe requests are not used, because
     * the combined request below replaces properties.
     */
    protected Properties getApplianceProperties( ApplianceSnmpSession c ) throws NmmCommunicationException
    {
        MibMap properties = null;

        try
        {
            // Fail early if the agent model cannot be read
            Properties props;
            HashSet s = new HashSet();
            s.add("lgpAgentIdentModel");
            // The model read is the only probe that aborts discovery. Its failure becomes an
            // NmmCommunicationException without the SNMP cause attached.
            try{properties = c.get(s);}
            catch(SnmpOperationException ex){throw new NmmCommunicationException();}
            // use lgpAgentSystemName or SysName depend on if it is supported by the hardware
            s.add("lgpAgentSystemName");
            try{properties = c.get(s);}
            catch(SnmpOperationException ex){
                // use sysName
                s.remove("lgpAgentSystemName");
                s.add("sysName");
            }
            // use lgpAgentLocation or sysLocation depend on if it is supported by the hardware
            s.add("lgpAgentLocation");
            try{properties = c.get(s);}
            catch(SnmpOperationException ex){
                // use sysLocation
                s.remove("lgpAgentLocation");
                s.add("sysLocation");
            }
 
            // Add these oid's
            s.add("lgpAgentIdentFirmwareVersion");
            s.add("lgpPduPsEntryModel[]");
            s.add("lgpAgentIdentSerialNumber");
            s.add("lgpPduEntrySerialNumber[]");
            s.add("lgpPduPsEntrySerialNum[]");
            s.add("lgpPduPsEntryFirmwareVersion[]");
            
            
            // GET EVERYTHING
            properties = c.get(s);
            
            String systemName=null;
            // The Alvibex name is preferred and sysName is used only when the Alvibex value is
            // absent. The location below follows the same rule.
            if(properties.get("lgpAgentSystemName")==null){systemName = (String) properties.get("sysName");}
            else{ systemName = (String) properties.get("lgpAgentSystemName"); }
            
            String sysLocation=null;
            if(properties.get("lgpAgentLocation")==null){sysLocation = (String) properties.get("sysLocation");}
            else{sysLocation = (String) properties.get("lgpAgentLocation");}
            
            
            // The same model mapping as getRPCType, except that an unrecognised model aborts
            // discovery here instead of producing null.
            String model_name = (String)properties.get("lgpAgentIdentModel");
            String rpcType;
            if(model_name.equals("RPC2")||model_name.equals("Rack PDU Card 2")){ rpcType =  "RPC2"; }
            else if(model_name.equals("Rack PDU Card")) {rpcType =  "RPC-1000";}
            else {
                logger.info(c.getAddress()+" compatible agent model not found");
                throw new NmmCommunicationException();
            }

            String firmwareVersion = (String) properties.get("lgpAgentIdentFirmwareVersion");
            // Reads the row of the power source table at index 1.1 directly. Without that row the
            // device is treated as not found. With it, dashes become dots and the value is
            // appended; for example agent "1.2" and source "3-4-5" give "1.2, 3.4.5".
            String psFirmwareVersion = (String) properties.get("lgpPduPsEntryFirmwareVersion[1.1]");
            
            if(psFirmwareVersion != null)
                firmwareVersion = firmwareVersion+", "+psFirmwareVersion.replace("-",".");
            else{
                logger.info(c.getAddress()+" device not found");
                throw new NmmCommunicationException();
            }
            // getType scans every value in the combined result, including nested table maps, and
            // the first value with a known model prefix decides the type.
            String type = getType(properties);

            String fullModelNumber = "";
            ArrayList<Object> pdu_models = new ArrayList<Object>();
            Map PduModel = (Map) properties.get("lgpPduPsEntryModel[]");
            Iterator<?> x = PduModel.keySet().iterator();
            while(x.hasNext()){Object temp = x.next(); pdu_models.add(PduModel.get(temp));}
            // List.toString gives "[A, B]", and stripping the brackets leaves "A, B" in table
            // iteration order. Any brackets inside a model value are stripped as well.
            fullModelNumber = pdu_models.toString().replace("[", "").replace("]", "");
            
            // Get the serial number of the management UIM of the PDU
            String serialNumber = (String) properties.get("lgpAgentIdentSerialNumber");

            ArrayList<Object> serial_numbers = new ArrayList<Object>();
            Map serialMap = (Map) properties.get("lgpPduPsEntrySerialNum[]");
            x = serialMap.keySet().iterator();
            while(x.hasNext()){Object temp = x.next(); serial_numbers.add(serialMap.get(temp));}
            String deviceSerialNumber = serial_numbers.toString().replace("[", "").replace("]", "");
            
            // getMacAddress is tried up to three times while it returns an empty string. The loop
            // stops as soon as a non-empty value is returned.
            int tries = 0;
            String macid = null;
            do
            {
                macid = getMacAddress( c );
            }
            while (macid.length() == 0 && ++tries < 3);

            if (macid.length() == 0)
            {
                logger.info( c.getAddress() + " MAC ID not discoverable ", macid );
                throw new NmmCommunicationException( macid );
            }

            String label = null;

            // The system name is prefixed with the PDU count reported by lgpPduTableCount
            HashSet s2 = new HashSet();
            s2.add("lgpPduTableCount");
            // The table count is read in a separate request at index 0 and narrowed from Long to
            // int. It becomes a prefix on the name; for example a count of 2 and the name "RackA"
            // give the label "(2) RackA".
            Integer pdu_count = new Long((Long) (c.get(s2).get("lgpPduTableCount[0]"))).intValue();
            label = "("+pdu_count.toString()+") "+systemName;
            String fullName = model_name+" ("+c.getAddress()+", "+macid+")";
            
            props = new Properties();            
            props.setProperty("macAddress1", macid);
            props.setProperty("name", fullName);
            // The fixed category, the empty sysDescr, sysObjectId and sysContact values, and the
            // macid key that repeats macAddress1 are part of the property set handed to
            // DiscoveredUnit.
            props.setProperty("category", Integer.toString(1));
            props.setProperty("ipAddress1", c.getAddress());
            props.setProperty("sysDescr", "");
            props.setProperty("sysObjectId", "");            
            props.setProperty("sysContact", "");
            props.setProperty("sysName", label);
            props.setProperty("sysLocation", sysLocation);
            props.setProperty("serialNumber", serialNumber);
            props.setProperty("type", type);
            props.setProperty("macid", macid);
            props.setProperty("rpcType", rpcType);
            props.setProperty("deviceSerialNumber", deviceSerialNumber);
            props.setProperty("firmwareVersion", firmwareVersion);
            props.setProperty("modelNumber", fullModelNumber);

            logger.info(c.getAddress()+" was discovered: "+props);
            return props;
        }
        catch( SnmpOperationException ex )
        {
            logger.info( c.getAddress() + " Mib access failed for property OIDs " );

            throw new NmmCommunicationException( ex );
        }
        
    }
    
    /**
     * Returns the value stored under the first key in iteration order. An empty map yields the
     * alvibexMPHNB2K default.
     */
    protected String getFullModelNumber(MibMap p)
    {
        // Returns the value of the first key only
        String fullModelNumber = "liebertMPHNB2K";
        Set s = p.keySet();
        Iterator i = s.iterator();
        if (i.hasNext())
        {
            fullModelNumber = (String) p.get((String) i.next());
        }
        
        return fullModelNumber;
    }
    
    /**
     * Returns the type of the first value, in key order, that starts with a known model prefix;
     * later values are not examined. "MPH-" is tested before the "MPHB", "MPHC", "MPHR" and "MPHM"
     * prefixes, and within "MPH-" a C anywhere wins over a B. When nothing matches, the result is
     * alvibexMPHNB2K.
     */
    protected String getType(MibMap p)
    {
        String type = "liebertMPHNB2K";
        Set s = p.keySet();
        Iterator i = s.iterator();
        // The first value matching a known model prefix decides the type
        while (i.hasNext())
        {
            String key = (String) i.next();
            // a table asked for as "name[]" (the power source models) holds its rows in a MibMap
            if (p.get(key) instanceof MibMap)
            {
                String t = getType((MibMap) p.get(key));
                if (!t.equals(type))
                    return t;
                continue;
            }
            String temp = (String) p.get(key);
            // An "MPH-" value that contains neither C nor B returns nothing here, so the loop goes
            // on to later keys. Every other recognised prefix returns at once.
            if(temp.toUpperCase().startsWith("MPH-")){
                if(temp.toUpperCase().contains("C"))return "alvibexMPHNC";
                else if(temp.toUpperCase().contains("B"))return "alvibexMPHNB";
            } else if(temp.toUpperCase().startsWith("MPHB"))return "liebertMPH2NB";
            else if(temp.toUpperCase().startsWith("MPHC"))return "liebertMPH2NC";
            else if(temp.toUpperCase().startsWith("MPHR"))return "liebertMPH2NR";
            else if(temp.toUpperCase().startsWith("MPHM"))return "liebertMPH2NM";
            else if(temp.toUpperCase().startsWith("MPX"))return "alvibexMPX";
        }
    
        
        return type;
    }
    
    /**
     * Applies the same prefix rules as getType to a single string. In this method an "MPH-" model
     * without C or B keeps the default type. A null model throws NullPointerException.
     */
    protected String getTypeFromModel(String model)
    {
        String type = "liebertMPHNB2K";
        if(model.toUpperCase().startsWith("MPH-")){
            if(model.toUpperCase().contains("C"))type = "alvibexMPHNC";
            else  if(model.toUpperCase().contains("B"))type = "alvibexMPHNB";
        } else  if(model.toUpperCase().startsWith("MPHB"))type = "liebertMPH2NB";
        else  if(model.toUpperCase().startsWith("MPHC"))type = "liebertMPH2NC";
        else  if(model.toUpperCase().startsWith("MPHR"))type = "liebertMPH2NR";
        else  if(model.toUpperCase().startsWith("MPHM"))type = "liebertMPH2NM";
        else  if(model.toUpperCase().startsWith("MPX"))type = "alvibexMPX";
        
        return type;
    }
    
    /**
     * Any model starting with "MPH", including "MPH2" and "MPH-" forms, maps to the NC type when
     * it contains "NC" and to the NB type otherwise. "MPX" has its own type, and every other model
     * also gets the NB type.
     */
    protected String getCascadeTypeFromModel(String model)
    {
        String type = "avctAlvibexMPHNB";

        if(model.toUpperCase().startsWith("MPH")){
            // MPH2-x and MPH-x share the same 'avctAlvibexMPHNB' type discover device
            if(model.toUpperCase().contains("NC"))type = "avctAlvibexMPHNC";
            else            type = "avctAlvibexMPHNB";
        } else  if(model.toUpperCase().startsWith("MPX"))type = "avctAlvibexMPX"; 
        
        return type;
    }
    
    /**
     * Makes two passes over the device. The first builds one Pdu per row of the PDU entry table.
     * The second copies the model and wiring type of each power source onto the Pdu whose index
     * matches the first part of that source's index. A failed SNMP read becomes an
     * NmmCommunicationException that carries the cause.
     */
    protected List<Pdu> getPduInfo( ApplianceSnmpSession c, Properties props )
            throws NmmCommunicationException
    {
        ResourceHandler res = ResourceHandler.getInstance();

        try
        {
            MibMap p;
            List<Pdu> pdu_info = new ArrayList<Pdu>();
            HashSet s = new HashSet();
            s.add( "lgpPduEntryId[]" );
            s.add( "lgpPduEntryUsrLabel[]" );
            s.add("lgpPduEntrySysStatus[]");
            s.add("lgpPduEntrySerialNumber[]");
            s.add("lgpPduEntryRbCount[]");

            p = c.get( s );
            // The id table drives the loop, so rows present only in the label, status, serial or
            // count tables are never read. Each lookup below rebuilds the full key from the
            // stripped index.
            MibMap x = (MibMap) p.get("lgpPduEntryId[]");

            logger.info( "AlvibexDiscoverSupport: getPduInfo", "Evaluating the data returned..." );

            // loop through mibs, if there are any
            Iterator y = x.entrySet().iterator();
            while(y.hasNext())
            {
                Map.Entry mpairs = (Map.Entry) y.next();
                String nextOutlet = (String) mpairs.getKey();
                nextOutlet = nextOutlet.replace("[", "");
                nextOutlet = nextOutlet.replace("]", "");
                String name = (String) p.get( "lgpPduEntryUsrLabel[" + nextOutlet + "]");
                logger.info( "Discovered Outlet=" + nextOutlet + " Name=" + name);
                Long id = (Long) p.get("lgpPduEntryId[" + nextOutlet + "]");
                Long status = (Long) p.get("lgpPduEntrySysStatus[" + nextOutlet + "]");
                // The serial number goes through toString rather than a cast, so a non-string
                // value is still accepted. A row without a serial throws NullPointerException.
                String serial_number = p.get("lgpPduEntrySerialNumber[" + nextOutlet + "]").toString();
                Long outlet_count = (Long) p.get("lgpPduEntryRbCount[" + nextOutlet + "]");
                pdu_info.add(new Pdu(id.intValue(), name, status, serial_number, outlet_count));
            }

            // Reusing the set means the second request asks only for the two power source tables.
            s.clear();

            s.add("lgpPduPsEntryModel[]");
            s.add("lgpPduPsEntryWiringType[]");

            p = c.get(s);
            x = (MibMap) p.get("lgpPduPsEntryModel[]");
            logger.info( "AlvibexDiscoverSupport: getPduInfo", "Evaluating the data returned for power sources..." );

            // loop through mibs, if there are any
            y = x.entrySet().iterator();

            while(y.hasNext())
            {
                Map.Entry mpairs = (Map.Entry) y.next();
                String nextOutlet = (String) mpairs.getKey();
                nextOutlet = nextOutlet.replace("[", "");
                nextOutlet = nextOutlet.replace("]", "");
                // Power source indexes have two parts; for example "[2.1]" becomes "2.1", then
                // "2:1", and splits into {"2","1"}. The first part selects the PDU.
                String outlet_index = nextOutlet.replace(".", ":");
                String [] indexes = outlet_index.split(":");
                java.util.Iterator<Pdu> z = pdu_info.iterator();

                while(z.hasNext())
                {
                    Pdu temp = z.next();
                    // Only the first matching PDU is updated. A PDU with several power sources
                    // keeps the values of the last of its sources visited, and sources with no
                    // matching PDU are dropped.
                    if (temp.getIndex().equals(indexes[0]))
                    {
                        temp.setModel(p.get("lgpPduPsEntryModel[" + nextOutlet + "]").toString());
                        temp.setWiringType(p.get("lgpPduPsEntryWiringType[" + nextOutlet + "]").toString());
                        break;
                    }
                }
            }

            return pdu_info;
        }
        catch( SnmpOperationException ex )
        {
            logger.info( "Mib access failed", ex);

            throw new NmmCommunicationException( ex );
        }
        
    }
    
    /**
     * Reads the receptacle table in one request and builds one Outlet per id row. The
     * bracket-stripped index, the id, the label, the power state and the capabilities are all
     * passed as text, and the last two constructor arguments are null. A failed read becomes an
     * NmmCommunicationException that carries the cause.
     */
    protected List<Outlet> getOutletInfo( ApplianceSnmpSession c, Properties props )
            throws NmmCommunicationException
    {
        ResourceHandler res = ResourceHandler.getInstance();

        try
        {
            MibMap p;
            List<Outlet> all_outlets = new ArrayList<Outlet>();
            
            HashSet s = new HashSet();
            s.add( "lgpPduRcpEntryId[]" );
            s.add( "lgpPduRcpEntryUsrLabel[]" );
            s.add("lgpPduRcpEntryCapabilities[]");
            s.add("lgpPduRcpEntryPwrState[]");

            p = c.get( s );
            MibMap x = (MibMap) p.get("lgpPduRcpEntryId[]");

            logger.info( "Evaluating the data returned..." );

            // loop through mibs, if there are any
            Iterator y = x.entrySet().iterator();
            while(y.hasNext())
            {
                Map.Entry mpairs = (Map.Entry) y.next();
                String nextOutlet = (String) mpairs.getKey();
                nextOutlet = nextOutlet.replace("[", "");
                nextOutlet = nextOutlet.replace("]", "");
                String name = (String) p.get( "lgpPduRcpEntryUsrLabel[" + nextOutlet + "]");
                logger.info( "Discovered Outlet=" + nextOutlet + " Name=" + name);

                // Read the outlet power status
                String state = p.get("lgpPduRcpEntryPwrState[" + nextOutlet + "]").toString();
                // Read the id and capabilities of the outlet
                String outlet_id = p.get("lgpPduRcpEntryId["+nextOutlet+"]").toString();
                String capabilities = p.get("lgpPduRcpEntryCapabilities[" + nextOutlet + "]").toString();
                all_outlets.add(new Outlet(nextOutlet, outlet_id, name, state, capabilities, null, null));
            }

            return all_outlets;
        }
        catch( SnmpOperationException ex )
        {
            logger.info( "Mib access failed", ex);

            throw new NmmCommunicationException( ex );
        }
        
    }
    
    /**
     * Create the device by creating the DiscoveredUnit
     * 
     * @param props
     * @return The discovered Unit
     */
    protected DiscoveredUnit createDiscoveredUnit( Properties props )
    {
        DiscoveredUnit device = new DiscoveredUnit( props );
        // The default-name check combines the unit's MAC address and full name with the name
        // pattern and MAC index fields inherited from the superclass.
        device.setIsDefaultName( isDefaultName( device.getMacAddress(), m_szApplianceNamePattern, device.getFullName(),
                m_nApplianceMacIndex ) );
       
        return device;
    }
    
    /**
     * Adds one connection to device for each outlet of the PDU. Each outlet becomes a child unit
     * of type 2, marked switched or monitored through extended properties and keyed by the outlet
     * index.
     */
    protected void createPowerConnections( DiscoveredUnit device, Pdu pdu )
    {
        ArrayList<Outlet> all_outlets = pdu.getOutlets();
        Iterator<Outlet> x = all_outlets.iterator();
        
        while(x.hasNext())
        {
            Outlet temp = x.next();
            DiscoveredUnit outlet = new DiscoveredUnit(temp.getName(), 2);

            if( temp.isDefaultName() )
            {
                // Outlets that still carry a default name get the outlet's standard name, so the
                // child unit's name differs from the label passed to its constructor.
                outlet.setProperty( "name", temp.getStandardName() );
                outlet.setIsDefaultName( true );
            }
            else
            {
                outlet.setIsDefaultName( false );
            }

            if (temp.isSwitched())
            {
                outlet.setExtProperty( "genericPduSwitched", "true" );
            }
            
            if (temp.isMetered())
            {
                 outlet.setExtProperty( "genericPduMonitored", "true" );
            }
                                
            outlet.setExtProperty( "genericPduOutletIdx", temp.getIndex() );

            logger.info( "Power TD name=" + outlet.getFullName() + " isDefaultName=" + outlet.isDefaultName());
            
            String idx = temp.getOutletID()+"";
            // The connection number is parsed from the outlet ID, so a non-numeric ID throws
            // NumberFormatException and no further connections are added. The unparsed ID is also
            // passed as text.
            int outlet_index = Integer.parseInt(temp.getOutletID());
            int probe_identifier = 3;
            // Identifier 3 is used unless the outlet is metered but not switched, in which case
            // 100 is used.
            if(temp.isMetered() && !temp.isSwitched())
            {
                probe_identifier = 100;
            }
            device.addConnection(new DiscoveredConnection(device, outlet_index, idx, outlet, -1, "", temp.getIndex(), probe_identifier, null));
        }
        
        logger.info(" Total power connections="+device.getConnections().size());
        
    }
   
   /**
    * Range discovery is not supported by this device type
    *
    * @param options Contains information specified by the user about the range to be discovered
    * @return always null
    */
   @Override
   public java.util.List<DiscoveredUnit> discoverByRange( java.util.Map configuration, java.util.Map options )
           throws NmmOperationException
   {
       
       // Only logs the appliance's unique id; the configuration and options are not read.
       logger.info("Entered exception for " + m_nmm.getId("uniqueId"));
       
       return null;
   }
    
    
    public int computeNetPrefixLen( InetAddress address )
    {
        int nNetBitLen = 0;
        byte[] bytes = address.getAddress();
        int nIpByteLen = bytes.length;
        nNetBitLen = nIpByteLen * 8;

        byte bRootMask = 1;

        for ( int i = nIpByteLen - 1; i >= 0; i-- )
        {
            byte bCurrentByte = bytes[i];
            byte bMask = bRootMask;

            // need to work on this byte from right to left, looking at each
            // bit until
            // we find a 1
            for ( int j = 0; j < 8; j++ )
            {
                if ( ( bCurrentByte & bMask ) == bMask )
                {
                    // we found our 1 bit
                    i = -1;
                    break;
                }

                nNetBitLen -= 1;
                // The byte mask walks from bit 0 to bit 7. At bit 7 it becomes negative, but the
                // sign extension of both operands in the AND still makes the comparison test that
                // bit correctly.
                bMask <<= 1; // shift left to the next bit
            }

        }

        return nNetBitLen;
    }

}
