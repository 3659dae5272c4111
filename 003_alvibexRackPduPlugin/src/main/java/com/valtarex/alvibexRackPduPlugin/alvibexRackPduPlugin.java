/*
 * Configures the generic PDU plugin for these devices. It names the MIB files and NMM definition
 * files to load, the resource base directory and the properties file. Its constructor installs the
 * device-specific config-management and operation interfaces in the inherited fields, and setup
 * defers entirely to the base class.
 */
package com.valtarex.alvibexRackPduPlugin;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.genericPduPlugin.genericPduPlugin;

import java.util.ArrayList;
import java.util.Map;

/**
 * Plugin entry point that supplies the Alvibex MIBs, the NMM definitions and the config and
 * operation interfaces to the generic PDU plugin.
 */
public class alvibexRackPduPlugin extends genericPduPlugin {
    @Override
    public ArrayList<String> getMibFiles() {
        ArrayList<String> al = new ArrayList<String>();
        al.add("RFC1213-MIB.xml");
        al.add("ALVIBEX-GP-PDU-MIB.xml");
        al.add("ALVIBEX-GP-AGENT-MIB.xml");
        al.add("ALVIBEX-GP-EXPERIMENTAL-MIB.xml");
        return al;
    }

    @Override
    public ArrayList<String> getInternalNmmFiles() {
        ArrayList<String> al = new ArrayList<String>();

        // Each entry names one NMM definition file, and discoveryByRange matches AIDP models
        // against the ids these NMMs declare.
        al.add("alvibex_mpc_pdu.xml");
        al.add("alvibex_mpm_pdu.xml");
        al.add("alvibex_mphnb_pdu.xml");
        al.add("alvibex_mphnc_pdu.xml");
        al.add("alvibex_mph2nb_pdu.xml");
        al.add("alvibex_mph2nc_pdu.xml");
        al.add("alvibex_mph2nr_pdu.xml");
        al.add("alvibex_mph2nm_pdu.xml");
        al.add("alvibex_mpx_pdu.xml");

        return al;
    }

    @Override
    public String getPluginBaseDir() {
        return "com/valtarex/alvibexRackPduPlugin/";
    }

    @Override
    public String getPluginPropertiesFile() {
        return "alvibexRackPduPlugin.properties";
    }

    public alvibexRackPduPlugin() {
        // Passing this gives each interface the plugin instance; enroll and deenroll use it,
        // through m_pluginMain, to reach the DSView interface.
        m_ConfigManagement = new alvibexPluginConfigManagement(this);
        m_OperationInterface = new alvibexPluginOperationInterface(this);
    }

    @Override
    public void setup(Map setupMap) throws DSViewException {
        // Nothing is added here, so the base class's setup decides how the files listed above are
        // used.
        super.setup(setupMap);
    }
}
