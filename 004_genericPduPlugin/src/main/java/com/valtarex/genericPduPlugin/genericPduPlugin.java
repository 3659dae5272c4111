package com.valtarex.genericPduPlugin;

import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.DialupManagementInterface;
import com.valtarex.dsview.external.nmmapi.FaultManagementInterface;
import com.valtarex.dsview.external.nmmapi.NmmAddOnInterface;
import com.valtarex.dsview.external.nmmapi.NmmManagementInterface;
import com.valtarex.dsview.external.nmmapi.OperationInterface;
import com.valtarex.dsview.external.nmmapi.ToolInterface;
import com.valtarex.dsview.external.nmmapi.WebRequestInterface;
import com.valtarex.genericPduPlugin.helpers.PluginMibLoader;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.services.NmmService;
import com.valtarex.genericPduPlugin.utils.PluginGlobalProperties;
import com.valtarex.genericPduPlugin.utils.RepositoryHandler;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Basic PDU NMM where the jar definition file contains references to the mibs, properties
 * and nmm xml files needed to run the plugin.
 * All the differences between a generic PDU and one requiring or supporting some custom
 * interface should be handled by the generic PDU and not have to be duplicated.
 * Hence, implementation specific classes will extend this base class and only override the
 * interfaces it needs to change.  If no change is needed to the interface, simply leave them
 * the same.
 *
 */
public abstract class genericPduPlugin implements NmmAddOnInterface {

    /**
     * System varables needed by the plugin
     */
    protected static DSViewInterface m_dsview;

    // interfaces for the plugin
    protected NmmManagementInterface m_NmmMgmt;
    protected FaultManagementInterface m_FaultManagement;
    protected ConfigManagementInterface m_ConfigManagement;
    protected DialupManagementInterface m_dialupManagement;
    protected OperationInterface m_OperationInterface;
    protected ToolInterface m_Viewer;
    protected WebRequestInterface m_webRequest;

    /**
     * Static, so every plugin instance shares one value and the last constructed instance's base
     * directory wins.
     */
    protected static String m_pluginBaseDir = null;
    
    
    /**
     * Runs the subclass's abstract getters while the subclass's own fields are still unset, so
     * overrides of getPluginBaseDir, getMibFiles and getPluginPropertiesFile must not rely on
     * instance state.
     */
    public genericPduPlugin() {
        // Interfaces are built before any file loading, so the getters return them even if mib or
        // property loading fails.
        initilizeDSViewNmmInterfaces();
        
        // Stored statically so helpers can reach the base directory through getStaticPluginBaseDir
        // without a plugin reference.
        m_pluginBaseDir = getPluginBaseDir();
        
        // load the mibs and global plugin properties
        try {
            // Base directory is joined by plain concatenation, so getPluginBaseDir must end with a
            // path separator; "/opt/pdu/" gives "/opt/pdu/mibs/".
            PluginMibLoader.setMibPath(getPluginBaseDir() + "mibs/");
            List<String> mibFiles = getMibFiles();
            for (String mibFile : mibFiles) {
                PluginMibLoader.loadMib(mibFile);
            }
        } catch (IOException ioe) {
            // A failed mib load is only logged; construction goes on and mibs after the failing
            // one in the list are not loaded.
            Trace.logInfo("genericPduPlugin", "got IOException when trying to load mibs");
        }
     
        try {
            // A null properties file name skips property initialisation entirely.
            if (getPluginPropertiesFile() != null) {
            PluginGlobalProperties.init(getPluginBaseDir() + "properties/", getPluginPropertiesFile());
            }
        } catch (IOException ioe) {
            Trace.logInfo("genericPduPlugin", "got IOException when trying to PluginGlobalProperties");
        }
    }
    
    /**
     * Overridable hook; subclasses can replace individual interfaces. The web request interface is
     * not set here and stays null unless a subclass assigns it.
     */
    protected void initilizeDSViewNmmInterfaces() {
        m_NmmMgmt = new genericPduPluginManagementInterface(this);
        m_FaultManagement = new genericPduPluginFaultManagementInterface(this);
        m_ConfigManagement = new genericPduPluginConfigInterface(this);
        m_dialupManagement = new genericPduPluginDialupInterface(this);
        m_OperationInterface = new genericPduPluginOperationInterface(this);
        m_Viewer = new genericPduPluginToolInterface(this);
    }
    
    /**
     * The sub implementation plugin needs to override this
     * @return The plugin base directory
     */
    public abstract String getPluginBaseDir();
    
    /**
     * Each plugin implementation should declare the NMM files they support here
     * @return The NMM file names
     */
    public abstract ArrayList<String> getInternalNmmFiles();
    
    /**
     * Each plugin should declare its properties file here.  Return null if no
     * properties file is being used.
     * @return The properties file name
     */
    public abstract String getPluginPropertiesFile();
    
    /**
     * Called to initialize the NMM.  The DSView interface is retrieved, the resource
     * and repository handlers are initialized and nmms are loaded.
     */
    public void setup(Map setupMap) throws DSViewException {
        // Setup requires the "dsviewInterface" entry; without it a DSViewException is thrown
        // before any handler is created.
        m_dsview = (DSViewInterface)setupMap.get("dsviewInterface");
        if(m_dsview == null) {
            throw new DSViewException();
        }

        // Handlers must exist before NMMs are loaded, since loading follows directly and may rely
        // on them.
        ResourceHandler.createHandler(m_dsview.getUtilityService());
        RepositoryHandler.createHandler(m_dsview.getRepositoryService());

        loadInternalNmms();
    }

    /**
     * Stops at the first NMM that fails to load and reports it as a DSViewException, so earlier
     * files in the list stay added.
     */
    protected void loadInternalNmms() throws DSViewException {
        // load the nmms we have
        try {
            NmmService ns = NmmService.getInstance();
            // Same trailing separator rule as the mib path: NMM files are resolved under base
            // directory plus "xml/nmms/".
            ns.setBaseDirectory(getPluginBaseDir() + "xml/nmms/");
            List<String> nmmFiles = getInternalNmmFiles();
            for (String nmmFile : nmmFiles) {
                ns.addNmm(nmmFile);
            }
        } catch (NmmOperationException noe) {
            Trace.logInfo("genericPduPlugin:", "got IOException when trying to load nmms");
            throw new DSViewException("Unable to load all internal NMMs");
        }        
    }
    
    /**
     * Each PDU implementation should have all its mib files associated
     * so DSView can finds its correct mib entities
     * @return A list of all the mib files the PDU needs
     */
    public abstract ArrayList<String> getMibFiles();
    
    
    /**
     * Returns the main dsview interface
     * @return The DSView interface
     */
    public static DSViewInterface getDSViewInterface() {
        // Null until setup has run with a valid map.
        return m_dsview;
    }

    /**
     * Returns the base directory of the plugin
     * @return The plugin base directory
     */
    public static String getStaticPluginBaseDir() {
        return m_pluginBaseDir;
    }
    
        
    /**
     * Return the instance of the management interface.
     * @return management interface
     */
    public NmmManagementInterface getNmmManagementInterface()
    throws DSViewException {
        return m_NmmMgmt;
    }

    /**
     * Return the instance of the Fault Management interface.  Responsible for reading status information
     * @return fault management interface
     */
    public FaultManagementInterface getFaultManagementInterface()
    throws DSViewException {
        return m_FaultManagement;
    }
    
    /**
     * Return the instance of the Configuration Management interface.
     * Handles configuration data retrievel and modification
     * @return Configuration management interface
     */
    public ConfigManagementInterface getConfigManagementInterface()
    throws DSViewException {
        return m_ConfigManagement;
    }

    /**
     * Returns the instance of the Dialup interface
     * @return Dialup management interface
     */
    public DialupManagementInterface getDialupManagementInterface()
    throws DSViewException {
        return m_dialupManagement;
    }

    /**
     * Returns the instance of the Operation interface
     * @return Operation interface
     */
    public OperationInterface getOperationInterface()
    throws DSViewException {
        return m_OperationInterface;
    }

    /**
     * Returns the instance of the Tool interface
     * @return tool interface
     */
    public ToolInterface getToolInterface() throws DSViewException {
        return m_Viewer;
    }

    /**
     * Returns the instance of the WebRequest interface
     * @return webrequest interface
     */
    public WebRequestInterface getWebRequestInterface() throws DSViewException {
        // Returns null unless a subclass sets m_webRequest.
        return m_webRequest;
    }

    
}
