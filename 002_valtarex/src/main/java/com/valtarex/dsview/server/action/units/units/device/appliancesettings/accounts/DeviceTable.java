package com.valtarex.dsview.server.action.units.units.device.appliancesettings.accounts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Table mapping encoded device names to the paths leading to
 * each device of a unit.
 */
public class DeviceTable extends HashMap
{
    public DeviceTable(){}

    /**
     * Recreate the device table from the toString()
     * representation of the device table
     * @param table
     */
    public DeviceTable(String table)
    {
        // Parses the toString() form, name={[port:rip:channel],...};name={...}. Keys come from
        // encode(), so they never contain ';' or '='.
        StringTokenizer elements = new StringTokenizer(table, ";");
        while(elements.hasMoreTokens())
        {
            // The split limit of 2 keeps everything after the first '=' together. A token without
            // '=' throws ArrayIndexOutOfBoundsException on parts[1].
            String[] parts = elements.nextToken().split("=",2);
            // Inner classes need an enclosing instance, so the paths are created through this.
            DevicePaths paths = this.new DevicePaths(parts[1]);
            this.put(parts[0], paths);
        }
    }

    public void put(String deviceName, DeviceTable.DevicePaths paths)
    {
        super.put(deviceName, paths);
    }
    
    /**
     * Search for the device name in the table. Assuming it is found,
     * return the first entry.
     * 
     * @param deviceName the name to look for
     * @return the first entry in the list of paths for the corresponding
     * name
     */
    public Path getFirstPath(String deviceName)
    {
        DevicePaths paths = (DevicePaths)this.get(deviceName);
        if (paths == null) return null;
        // A table that was built or parsed always has at least one path per entry, so get(0) does
        // not throw for a key that is present.
        return (Path)paths.get(0);
    }

    public void addDevice(DeviceName deviceName, 
                          Integer portNum,
                          String rip, 
                          Integer channel,
                          Map deviceMap)
    {
        String name = deviceName.getLongName();
        Path path = this.new Path(portNum, rip, channel, deviceMap);

        // Keys are the encoded long names, so devices that share a display name collect their
        // paths under a single key.
        if (this.containsKey(LocalUserHelper.encode(name)))
        {
            DevicePaths paths = (DevicePaths)this.get(LocalUserHelper.encode(name));
            paths.add(path);
            return;
        }
        else
        {
            DevicePaths paths = this.new DevicePaths();
            paths.add(path);
            this.put(LocalUserHelper.encode(name), paths);
        }
    }

    public String toString()
    {
        StringBuffer table = new StringBuffer();
        // Entries are written in HashMap order, and elements are separated by ';' with no trailing
        // separator.
        Iterator keys = super.keySet().iterator();
        while(keys.hasNext())
        {
            String key = (String)keys.next();
            DevicePaths value = (DevicePaths)super.get(key);
            table.append(key);
            table.append("=");
            table.append(value.toString());
            if (keys.hasNext())
                table.append(";");
        }

        return table.toString();
    }

    /**
     * return a map with an encoded key and the decoded value
     * @return returns a map with encoded keys
     */
    public Map getMap()
    {
        Map hm = new HashMap();
        Iterator keys = super.keySet().iterator();
        while (keys.hasNext())
        {
            String key = (String)keys.next();
            hm.put(key, LocalUserHelper.decode(key));
        }
        return hm;
    }


    public class DevicePaths extends ArrayList
    {
        public DevicePaths(){};
        /**
         * Strips the braces and then splits on ','. This works only because a Path string never
         * contains a comma.
         */
        public DevicePaths(String paths)
        {
            String p1 = paths.replace('{', ' ');
            String p2 = p1.replace('}', ' ');
            // A string of "{}" gives an empty list, and getFirstPath would then throw on get(0).
            StringTokenizer tokens = new StringTokenizer(p2.trim(), ",");
            while(tokens.hasMoreTokens())
            {
                // Path is called unqualified here because the inner class is reached through the
                // outer instance.
                Path path = new Path(tokens.nextToken());
                this.add(path);
            }
        }

        public void add(Path path)
        {
            super.add(path);
        }

        public String toString()
        {
            StringBuffer devicePaths = new StringBuffer("{");
            Iterator paths = this.iterator();
            while(paths.hasNext())
            {
                devicePaths.append(((Path)paths.next()).toString());
                if (paths.hasNext())
                    devicePaths.append(",");
            }
            devicePaths.append("}");

            return devicePaths.toString();
        }
    }

    /**
     * One route to a device. A direct port uses rip "0" with channel 0; a rip path uses port 0
     * with the device's channel.
     */
    public class Path
    {
        private String m_rip;
        private Integer m_channel;
        private Integer m_portNum;
        private Map m_deviceMap;


        public Path(Integer portNum, String rip, Integer channel, Map deviceMap)
        {
            m_rip = rip;
            m_portNum = portNum;
            m_channel = channel;
            m_deviceMap = deviceMap;
        }

        /**
         * Create a new path from the toString() representation
         * of a path.
         * 
         * Note: m_deviceMap will be ignored in this case since
         * a newly recreated map will need to be retreived from
         * the unit.
         * 
         * @param path
         */
        public Path(String path)
        {
            String p1 = path.replace('[',' ');
            String p2 = p1.replace(']',' ');

            // The limit of 3 means any extra ':' stays in the channel part, which then fails
            // Integer parsing with a NumberFormatException. A rip that contains ':' breaks this
            // format.
            String[] parts = p2.split(":", 3);
            m_portNum = new Integer(parts[0].trim());
            m_rip = parts[1].trim();
            m_channel = new Integer(parts[2].trim());
            m_deviceMap = null;
        }

        public String toString()
        {
            // This must stay in step with Path(String): the format is [port:rip:channel]. For
            // example, [0:3:2].
            return "[" + m_portNum + ":" + m_rip + ":" + m_channel + "]";
        }

        public String getRip()
        {
            return m_rip;
        }

        public Integer getChannel()
        {
            return m_channel;
        }

        public Integer getPortNum()
        {
            return m_portNum;
        }

        public Map getDeviceMap()
        {
            return m_deviceMap;
        }
    }

}
