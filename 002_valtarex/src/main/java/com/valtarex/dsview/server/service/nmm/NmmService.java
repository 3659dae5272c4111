package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.LicenseKey;
import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.NmmDefinition;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.util.ThreadPool;
import com.valtarex.dsview.server.util.nmm.Identity;
import com.valtarex.dsview.server.util.nmm.Requirements;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ThreadContinuous;
import com.google.inject.Inject;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The NmmService manages the NMM life cycle: it adds, disables and looks up NMMs and NMM
 * add-ons.
 */
public class NmmService extends ThreadContinuous implements ModelListener {
    @Inject
    protected static TransactionManager tranz;

    private static final String TRACE_CONTEXT = "NmmService";

    private static NmmService m_nmmSvcInstance = null;

    /**
     * Both intervals are in milliseconds and can be overridden by system properties: 5000 for the
     * loop sleep and 30000 for the status update. A non-numeric value fails class initialization.
     */
    private static final long NMM_SERVICE_SLEEP = Long.parseLong(System.getProperty(
        "NMM_SERVICE_SLEEP", Long.toString(5000)));

    private static final long NMM_STATUS_UPDATE_INTERVAL = Long.parseLong(System.getProperty(
        "NMM_STATUS_UPDATE_INTERVAL", Long.toString(30000)));

    // This is the path where built in Nmm jar file(s) are located.
    public static final String BUILTIN_NMM_FILE_PATH =
             System.getProperty("BUILTIN_NMM_FILE_PATH", "/WEB-INF/etc/units/nmms");
    
    // Path of the running nmm add-ons.
    public static final String NMM_ADDON_RUNNING_FILE_PATH = 
    		System.getProperty("NMM_ADDON_RUNNING_FILE_PATH", "../addon/nmms");
    
    public static final String NMM_ADDON_INSTALLED_FILE_PATH = 
    		System.getProperty("NMM_ADDON_INSTALLED_FILE_PATH", "../addon/nmms/installed");
    
    public static final String NMM_ADDON_TMP_FILE_PATH = 
    		System.getProperty("NMM_ADDON_TMP_FILE_PATH", "../addon/nmms/tmp");
    
    public static final String NMM_ADDON_PATCH_DROP = 
    		System.getProperty("NMM_ADDON_PATCH_DROP", "../addon/nmms/patch");
    
    public static final Boolean NMM_ADDON_PATCH_ENABLED = 
    		Boolean.parseBoolean(System.getProperty("NMM_ADDON_PATCH_ENABLED", Boolean.FALSE.toString()));
    
    /**
     * Whether NMM Jar files must be verified as signed.
     */
    public static final boolean NMM_VERIFY_SIGNING =
    		Boolean.valueOf(System.getProperty("NMM_VERIFY_SIGNING", "true"));
    
    // This is the file name of the data file used to hold information for the various addOnNmms
    private static final String NMM_ADDON_DATA_FILE_NAME =
    		System.getProperty("NMM_ADDON_DATA_FILE_NAME", "nmms-data.properties");

    public static final long NMM_UPGRADE_MAX_WAIT = Long.parseLong(System.getProperty(
        "NMM_UPGRADE_MAX_WAIT", Long.toString(75000)));
    public static final long NMM_STOP_MAX_WAIT = Long.parseLong(System.getProperty(
        "NMM_STOP_MAX_WAIT", Long.toString(75000)));
    public static final long NMM_START_MAX_WAIT = Long.parseLong(System.getProperty(
        "NMM_START_MAX_WAIT", Long.toString(75000)));

    // This should be a key-value pair in the DsView properties dbase
    private static final String DSVIEW_VERSION_PROCESSED_KEY = "installedDirVerProcessed";

    // Registration results
    static final int REGISTRATION_SUCCESS = 1;
    static final int REGISTRATION_FAIL = 2;
    static final int REGISTRATION_NOT_PRIMARY = 3;
    static final int REGISTRATION_LICENSE_REQUIRED = 4;

    // These are the NMM control file actions
    private static final int NMM_CONTROL_ACTION_START = 1;
    private static final int NMM_CONTROL_ACTION_STOP = 2;
    private static final int NMM_CONTROL_ACTION_UPGRADE = 3;
    private static final int NMM_CONTROL_ACTION_CONSOLIDATE = 4;

    // Lists and maps of the known NMMs, registered and unregistered.
    List m_listRegisteredNmms = Collections.synchronizedList(new ArrayList());
    List m_listUnregisteredNmms = Collections.synchronizedList(new ArrayList());
    private Map m_mapTypeIdNmms = Collections.synchronizedMap(new HashMap());
    private Map m_mapUniqueIdNmms = Collections.synchronizedMap(new HashMap());

    private static final String NMM_DEFINITION_KEY = "nmmDef";
    private static final String NMM_DSVIEW_SVR_MAPPING_KEY = "nmmSvrMapping";

    private long m_lLastDbaseStateCheck = 0;
    private long m_lNextNmmStatusUpdateTime = 0;
    private boolean m_bAddOnNmmsStarted = false;
    private ThreadPool m_threadpoolNmmWorkers = new ThreadPool("NmmWorkers", 1);
    
    // A MessageDispatcher for NMM events
    private NmmMessageDispatcher m_nmmMessageDispatcher;

    private static final String CNAME = "NmmService";
    private static final Logger M_LOGGER = Logger.getLogger("dsview.sdk.nmmapi");

    Object m_syncObject = new Object();

    /**
     * Construct an NmmService.
     */
    public NmmService() {
        super(NMM_SERVICE_SLEEP);
        setPriority(Thread.MIN_PRIORITY);
        setName("NmmService");

        // This pool has 10 core threads, up to 20 threads, a one-minute idle timeout and a queue
        // bounded at 1000. Extra threads beyond 10 are created only once the queue is full.
        ThreadPoolExecutor executor =
            new ThreadPoolExecutor(
                10, 20, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(1000));

        NmmMessageConsumerFactory consumerFactory = new NmmMessageConsumerFactory(this);
        
        m_nmmMessageDispatcher = new NmmMessageDispatcher(executor,
            consumerFactory);
        
        DSViewServer dsvServer = DSViewServer.getThisServer();
        
        if (dsvServer != null) {
            LicenseKey.addModelListener(this);
            // Definition changes are listened to only when the server role is 2. Every server with
            // a server record listens for license changes.
            if (dsvServer.getRole() == 2) {
                NmmDefinition.addModelListener(this);
            }
        }
    }

    /**
     * Returns the instance of the NmmService
     */
    public static NmmService getInstance() {
        return m_nmmSvcInstance;
    }

    /**
     * Returns an array of all the registered Nmms
     */
    public Nmm[] getNmms() {
        return (Nmm[]) m_listRegisteredNmms.toArray(new Nmm[0]);
    }

    /**
     * Returns an array of all the unregistered Nmms
     */
    private Nmm[] getUnregisteredNmms() {
        return (Nmm[]) m_listUnregisteredNmms.toArray(new Nmm[0]);
    }

    /**
     * Returns an array of all the Nmms
     */
    private Nmm[] getAllNmms() {
        List list = new ArrayList();
        list.addAll(Arrays.asList(getNmms()));
        list.addAll(Arrays.asList(getUnregisteredNmms()));
        return (Nmm[]) list.toArray(new Nmm[0]);
    }

    /**
     * Returns the Nmm associated with the specified type and id. A null will be returned if the Nmm
     * does not exist
     *
     * @param szType The type
     * @param szId The id
     * @return The Nmm
     */
    public Nmm getNmm(String szType, String szId) {
        Nmm nmmReturn = null;
        // Keys in this map are the type and id joined by "-", so type "dsview" with id "42" is
        // stored under "dsview-42". A value is either a single Nmm or a List of Nmms sharing that
        // key.
        Object object = m_mapTypeIdNmms.get(szType + "-" + szId); //$NON-NLS-1$
        if (object != null && object instanceof Nmm) {
            nmmReturn = (Nmm) object;
        } else if (object != null && object instanceof List && szType.equals("dsview")) {
            List nmmList = (List) object;
            if (!nmmList.isEmpty()) { // A dsview Add-On
                // szId is passed as the unit type, so it must be an integer string. Otherwise
                // getPrimaryNmm logs the NumberFormatException and returns null, and the first
                // list entry is used instead.
                nmmReturn = getPrimaryNmm(nmmList, szId);

                // If no primary recognized then return first one in the list
                if (nmmReturn == null) nmmReturn = (Nmm) nmmList.get(0);
            }
        }
        return nmmReturn;
    }

    /**
     * Gets an array of the Nmms associated with the specified type and id. An empty array will be
     * returned if no Nmms exist.
     *
     * @param szType The type
     * @param szId The id
     * @return The Nmms
     */
    public Nmm[] getNmms(String szType, String szId) {
        List listNmms = new ArrayList();
        Object object = m_mapTypeIdNmms.get(szType + "-" + szId); //$NON-NLS-1$
        if (object != null && object instanceof Nmm) {
            listNmms.add(object);
        } else if (object != null && object instanceof List) {
            listNmms.addAll((List) object);
        }
        return (Nmm[]) listNmms.toArray(new Nmm[0]);
    }

    /**
     * Gets an array of the Nmms associated with the specified type. An empty array will be returned
     * if no Nmms exist.
     *
     * @param szType The type
     * @return The Nmms
     */
    public Nmm[] getNmmsByType(String szType) {
        List listNmms = new ArrayList();
        // The iteration holds the synchronized map's own lock. A synchronizedMap requires this, or
        // concurrent puts could cause a ConcurrentModificationException.
        synchronized (m_mapTypeIdNmms) {
            Iterator iter = m_mapTypeIdNmms.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry me = (Map.Entry) iter.next();
                String szTypeId = (String) me.getKey();
                // This is a prefix match on the combined key. Type "dsview" also matches a type
                // such as "dsviewX" whose keys begin with the same characters.
                if (szTypeId.startsWith(szType)) {
                    Object object = me.getValue();
                    if (object instanceof Nmm) {
                        listNmms.add((Nmm) object);
                    } else if (object instanceof List && szType.equals("dsview")) {
                        listNmms.addAll((List) object);
                    }
                }
            }
        }
        return (Nmm[]) listNmms.toArray(new Nmm[0]);
    }

    /**
     * Returns the primary Nmm associated with the specified type and id, or null if there is none.
     *
     * @param szType The NMM type
     * @param szId The targeted NMM id
     * @return The Nmm
     */
    public Nmm getPrimaryNmm(String szType, String szId) {
        Object object = m_mapTypeIdNmms.get(szType + "-" + szId); //$NON-NLS-1$
        if (object != null && object instanceof Nmm) {
            // A single Nmm is wrapped in a one-element list so that both value shapes go through
            // the same primary search.
            List nmmList = new ArrayList();
            nmmList.add(object);
            return getPrimaryNmm(nmmList, szId);
        }
        if (object != null && object instanceof List) {
            return getPrimaryNmm((List) object, szId);
        }
        return null;
    }

    /**
     * Returns true if the specified NMM is the primary unit of the specified type
     *
     * @param nmm The NMM
     * @param szUnitType The Unit type
     * @return true if it is the primary, false otherwise
     */
    public boolean isPrimaryNmm(Nmm nmm, String szUnitType) {
        List nmmList = new ArrayList();
        nmmList.add(nmm);
        // With a one-element list this is true when the NMM is not an add-on at all, or when it is
        // an add-on that declares primary ownership of this unit type.
        if (getPrimaryNmm(nmmList, szUnitType) != null) {
            return true;
        }
        return false;
    }

    /**
     * Gets the primary Nmm associated with the specified external unit type
     *
     * @param nmmList The list of NMMs to search
     * @param szUnitType The unit type
     * @return The primary NMM
     */
    private Nmm getPrimaryNmm(List nmmList, String szUnitType) {
        Nmm nmmReturn = null;
        try {
            // Column 0 of the type mapping converts the numeric unit type into the external type
            // name used in element metadata. A non-numeric szUnitType is caught below and produces
            // null.
            String szExternType = TypeMapping.getTypeExtValue(0, Integer.parseInt(szUnitType));
            Iterator iter = nmmList.iterator();
            while (iter.hasNext()) {
                Nmm nmm = (Nmm) iter.next();
                // Any entry that is not an add-on ends the search immediately. Order matters: an
                // add-on placed before it is considered only if it claims primary ownership first.
                if (!(nmm instanceof NmmAddOn)) { // If it's not an add-on then it must be the primary
                    nmmReturn = nmm;
                    break;
                }
                // Get the Nmm element
                NmmElementFeatureInterface nefi =
                    (NmmElementFeatureInterface) nmm.getFeatureInterface("NmmElement");
                if (nefi != null) {
                    // Find the primary NMM
                    ElementData unitElement = nefi.getElement("avctUnit", szExternType);
                    if (unitElement != null) {
                        String szOwner = unitElement.getOwner();
                        // Only an add-on whose "avctUnit" element for this external type has owner
                        // "avctOwnerPrimary" counts as primary. A null owner or any other owner is
                        // skipped.
                        if (szOwner != null && szOwner.equals("avctOwnerPrimary")) {
                            nmmReturn = nmm;
                            break;
                        }
                    }
                }
            }
        } catch (SQLException sqle) {
            Trace.logError(TRACE_CONTEXT, "Database error", sqle);
        } catch (NmmOperationException noe) {
            Trace.logError(TRACE_CONTEXT, "Operation error", noe);
        } catch (NumberFormatException nfe) {
            Trace.logError(TRACE_CONTEXT, "Could not convert unit type to int", nfe);
        }
        return nmmReturn;
    }

    /**
     * Returns the thread pool Nmm message dispatcher
     */
    public NmmMessageDispatcher getNmmMessageDispatcher() {
        return m_nmmMessageDispatcher;
    }

    /**
     * Performs any required Nmm consolidations
     *
     * @param nmm The NMM having the consolidations to execute
     */
    private void executeNmmControlActionConsolidate(Nmm nmm) {
        Trace.logInfo(TRACE_CONTEXT, "executeNmmControlActionConsolidate called on plugin " + nmm);
        List lConsolidation = new ArrayList();
        NmmConsolidationFeatureInterface ncfi = (NmmConsolidationFeatureInterface) nmm.getFeatureInterface("NmmConsolidation");
        // An NMM without the "NmmConsolidation" feature, or one whose lookup fails, keeps the
        // empty list, so no consolidation is attempted.
        if (ncfi != null) {
            try {
                lConsolidation = ncfi.getNmmsToConsolidate();
            } catch (NmmOperationException noe) {
                Trace.logError(TRACE_CONTEXT, "Failed to obtain the Nmm(s) to consolidate "
                    + "at executeNmmControlActionConsolidate");
            }
        }
        if (!lConsolidation.isEmpty()) {
            Map consolidatedNmmsDataMap = new HashMap();
            // loop on each NMM to consolidate
            Iterator iter = lConsolidation.iterator();
            while (iter.hasNext()) {
                String szUniqueId = (String) iter.next();
                // Each entry is a unique NMM id that is split into its NMM id and domain parts to
                // find the stored definition.
                String szNmm = NmmHelper.getIdFromUniqueNmmId(szUniqueId);
                String szDomainName = NmmHelper.getDomainFromUniqueNmmId(szUniqueId);
                try {
                    NmmDefinition nmmDefinition = NmmDefinition.findByNmmAndDomainName(szNmm, szDomainName);
                    if (nmmDefinition != null) {
                        // The definition oid is mapped to the unique id it came from. Ids with no
                        // definition, or whose DB lookup fails, are left out rather than aborting
                        // the rest.
                        consolidatedNmmsDataMap.put(new Long(nmmDefinition.getOid()), szUniqueId);
                    }
                } catch (SQLException sqlException) {
                    Trace.logError(TRACE_CONTEXT, "Unable to access DB at "
                        + "NmmServices.executeNmmControlActionConsolidate", sqlException);
                }
            }
            try {
                // The consolidate action is sent only when at least one consolidated NMM was found
                // in the database. It uses the stop timeout as its wait limit.
                if (!consolidatedNmmsDataMap.isEmpty()) {
                    Map consolidateDataMap = new HashMap();
                    consolidateDataMap.put("AvctClassification", "avctNmmConsolidateData");
                    consolidateDataMap.put("avctConsolidatedNmms", consolidatedNmmsDataMap);
                    executeNmmControlAction(
                        nmm,
                        NMM_CONTROL_ACTION_CONSOLIDATE,
                        consolidateDataMap,
                        1,
                        NMM_STOP_MAX_WAIT,
                        true);
                }
            } catch (NmmOperationException noe) {
                Trace.logError(TRACE_CONTEXT, "Unable to executeNmmControlAction at "
                    + "NmmServices.executeNmmControlActionConsolidate");
            }
        }
    }

    /**
     * Returns true if the specified NMM has been consolidated by an NMM add-on
     *
     * @param szUniqueId The unique id of the NMM
     */
    private boolean isNmmAlreadyConsolidated(String szUniqueId) throws NmmOperationException {
        // Both registered and unregistered NMMs are checked, so a consolidation claimed by an
        // unregistered add-on still blocks the add.
        Nmm nmms[] = getAllNmms();
        for(int i=0;i< nmms.length;i++) {
            if (nmms[i] instanceof NmmAddOn) {
                NmmConsolidationFeatureInterface ncfi = (NmmConsolidationFeatureInterface) nmms[i].getFeatureInterface("NmmConsolidation");
                if (ncfi!=null) {
                   // A failure from any add-on propagates and aborts the caller's add, rather than
                   // being treated as "not consolidated".
                   List lUniqueIds = ncfi.getNmmsToConsolidate();
                   if (lUniqueIds.contains(szUniqueId)) {
                       return true;
                   }
                }
            }
        }
        return false;
    }

    /**
     * This method adds a new NMM using the contents of the specified Jar file.
     *
     * @param jarFile The Jar file
     * @throws NmmOperationException if the operation fails
     */
    public synchronized void addNmm(File jarFile) throws NmmOperationException {
        Trace.logInfo(TRACE_CONTEXT, "addNmm called with Jar file " + jarFile.getName());
        M_LOGGER.log(
            Level.INFO, jarFile.getName() + " (" + CNAME + ".addNmm): " + "Entered");

        // Signature validation runs before the jar is parsed, so an unsigned jar is rejected with
        // code 106 before any of its content is read.
        if (isSignedJarFileRequired()) {
            try {
                NmmHelper.validateSignedJarFile(jarFile);
            } catch (Exception ex) {
                Trace.logError(TRACE_CONTEXT, "The Jar file validation failed", ex);
                NmmOperationException noe = new NmmOperationException(ex);
                noe.setErrorCode(106);
                throw noe;
            }
        }

        /*
         * Get a temporary instance of the NMM data so that it is not cached until we know it is
         * valid.
         */
        NmmAddOn nmmTemp = NmmHelper.parseNmmAddOn(jarFile);

        // The parsed NmmAddOn is only a temporary view. Nothing is cached or registered until
        // every check below passes and the final jar is created.
        Identity identityTemp = (Identity) nmmTemp.getXmlDataObject("identity");
        if (identityTemp == null) {
            Trace.logError(
                TRACE_CONTEXT, "Could not add NMM, no Identity object for " + jarFile.getName());
            throw new NmmOperationException(111);
        }

        String szUniqueId = identityTemp.getProperty("uniqueId");

        // First make sure the NMM doesn't already exist
        if (getNmmByUniqueId(szUniqueId) != null) {
            Trace.logInfo(
                TRACE_CONTEXT,
                "Could not add NMM, a version of the NMM already exists, use upgrade instead Nmm "
                    + szUniqueId);
            M_LOGGER.log(
                Level.WARNING,
                jarFile.getName()
                    + " ("
                    + CNAME
                    + ".addNmm): "
                    + "A version of the Nmm already exists, use upgrade instead");
            throw new NmmOperationException(112);
        }

        // The checks run in a fixed order: duplicate (112), consolidated (136), license (122),
        // requirements present (111), then minimum version (132). The first one that fails decides
        // the error code.
        if (isNmmAlreadyConsolidated(szUniqueId)) {

            Trace.logInfo(TRACE_CONTEXT, "Could not add NMM, this NMM has been consolidated Nmm " + szUniqueId);
            M_LOGGER.log(Level.WARNING,
                jarFile.getName() + " (" + CNAME + ".addNmm): " + "This Nmm has been consolidated");
            throw new NmmOperationException(136);
        }

        if (!checkNmmLicense(identityTemp)) {
            Trace.logInfo(TRACE_CONTEXT, "Could not add NMM, the license check failed, Nmm " + szUniqueId);
            M_LOGGER.log(Level.WARNING,
                szUniqueId + " (" + CNAME + ".addNmm): " + "The license check failed");
            throw new NmmOperationException(122);
        }

        Requirements requirementsTemp = (Requirements) nmmTemp.getXmlDataObject("requirements");
        if (requirementsTemp == null) {
            Trace.logError(
                TRACE_CONTEXT, "Could not add NMM, no Requirements object for " + jarFile.getName());
            throw new NmmOperationException(111);
        }

        if (!checkMinimumDSViewVersion(requirementsTemp)) {
            Trace.logInfo(
                TRACE_CONTEXT,
                "Could not add NMM, the DSView version does not meet the minimum version required, Nmm "
                    + szUniqueId);
            M_LOGGER.log(
                Level.WARNING,
                szUniqueId
                    + " ("
                    + CNAME
                    + ".addNmm): "
                    + "The DSView version does not meet the minimum version required");
            throw new NmmOperationException(132);
        }

        // Create the new Nmm
        File finalFile = createFinalNmmJarFile(identityTemp, jarFile);
        if (finalFile == null) {
            Trace.logError(
                TRACE_CONTEXT,
                "Could not add NMM, failed to create final destination Jar file, "
                    + " Nmm "
                    + szUniqueId);
            M_LOGGER.log(
                Level.SEVERE,
                szUniqueId
                    + " ("
                    + CNAME
                    + ".addNmm): "
                    + "Unable to create final destination file");
            throw new NmmOperationException(109);
        }

        Nmm nmmNew = null;
        try {
            Trace.logInfo(TRACE_CONTEXT, "Creating new NmmAddOn from Jar file " + finalFile.getName());
            nmmNew = NmmFactory.createNmm(finalFile);
        } catch (NmmOperationException noe) {
            Trace.logError(
                TRACE_CONTEXT,
                "Call to NmmFactory.createNmm failed for Jar file "
                    + finalFile.getName()
                    + " "
                    + noe.getMessage());
            M_LOGGER.log(
                Level.SEVERE,
                finalFile.getName()
                    + " ("
                    + CNAME
                    + ".addNmm): "
                    + "Failed to create an Nmm "
                    + noe.getMessage());
            // It failed to install correctly, delete the file
            finalFile.delete();
            // throw the exception again so that the method caller knows that the install failed
            throw noe;
        }

        // Consolidate plugin if required
        executeNmmControlActionConsolidate(nmmNew);

        Trace.logInfo(TRACE_CONTEXT, "Registering and caching NMM " + nmmNew.toString());
        int nRegistrationResult = performNmmRegistrationAndCaching(nmmNew);
        // Only REGISTRATION_FAIL undoes the install. NOT_PRIMARY and LICENSE_REQUIRED leave the
        // NMM in place without starting it.
        if (nRegistrationResult == REGISTRATION_FAIL) {
            Trace.logError(TRACE_CONTEXT, "Could not add NMM, registration failed for Nmm " + nmmNew);
            M_LOGGER.log(
                Level.SEVERE, nmmNew + " (" + CNAME + ".addNmm): " + "Registration failed");
            // It failed to install correctly, delete the file
            finalFile.delete();
            throw new NmmOperationException(117);
        } else if (nRegistrationResult == REGISTRATION_SUCCESS) {
            // Now start the NMM
            try {
                Trace.logInfo(TRACE_CONTEXT, "Starting NMM " + nmmNew);
                startNmm(nmmNew, true);
                // Waits up to NMM_START_MAX_WAIT milliseconds (75000 by default) for operational
                // status 2. A start failure or timeout is logged but does not undo the add.
                waitForNmmOperStatus(2, NMM_START_MAX_WAIT, nmmNew);
            } catch (NmmOperationException noeIgnore) {
                // Just ignore because the NMM was installed.
                Trace.logInfo(TRACE_CONTEXT, nmmNew + " failed to start new NMM ");
                M_LOGGER.log(
                    Level.WARNING,
                    nmmNew + " (" + CNAME + ".addNmm): " + "Failed to start new NMM");
            }
            // Let the new NMM override built-in NMMs
            overrideBuiltInNmms();
            updateStatusService(nmmNew, DSViewServer.getThisServer());
        }
    } // end addNmm

    /**
     * This method adds a new NMM using the contents of the specified input stream. It will be
     * converted into a temporary file before being consumed. Once the NMM is consumed its
     * temporary file is deleted
     *
     * @param is The input stream
     * @throws NmmOperationException if the operation fails
     */
    public synchronized void addNmm(InputStream is) throws NmmOperationException {
        Trace.logInfo(TRACE_CONTEXT, "addNmm called with an InputStream");
        File file = null;
        try {
            Trace.logInfo(TRACE_CONTEXT, "Creating temporary file from InputStream");
            // The stream is spooled to a temporary jar so that the file-based addNmm can validate
            // and parse it.
            file = createTempFile(is, "nmm", ".jar");
            // This nested call re-enters the same monitor, which is allowed because Java monitors
            // are reentrant.
            addNmm(file);
        } catch (ExceptionRequestFailed erf) {
            Trace.logError(TRACE_CONTEXT, "Failed to add Nmm from InputStream, "
                + "could not create a temporary file", erf);
            throw new NmmOperationException(109);
        } finally {
            if (file != null) {
                // The temporary file is always deleted. The file-based path works from its own
                // final copy, so removing the temporary jar does not affect an installed NMM.
                file.delete();
                file = null;
            }
            try { // close the InputStream
                // The stream is closed even on success. A close failure is ignored so that it
                // cannot hide the outcome of the add.
                is.close();
            } catch (Exception ex) {
            }
            is = null;
        }
    }

    /**
     * Disables the specified NMM
     *
     * @param szUniqueId The unique id of the NMM
     * @param dsviewServerList The list of DSView servers
     * @throws NmmOperationException if the operation fails
     */
    public void disableNmm(String szUniqueId, List dsviewServerList)
        throws NmmOperationException {
        Trace.logInfo(TRACE_CONTEXT, "disableNmm called with unique ID=" + szUniqueId);
        M_LOGGER.log(Level.INFO, szUniqueId + " (" + CNAME + ".disableNmm): " + "Entered");

        Nmm nmm = getNmmByUniqueId(szUniqueId);
        if (nmm == null) {
            Trace.logError(TRACE_CONTEXT, "Could not disable the NMM, no NMM found for unique ID="
                + szUniqueId);
            throw new NmmOperationException(113);
        }

        // Only NMMs registered in the database can be disabled. A cached but unregistered NMM is
        // rejected with code 114.
        if (!isNmmRegisteredInDatabase(nmm)) {
            Trace.logError(TRACE_CONTEXT, "Cannot disable an unregistered NMM, unique ID="
                + szUniqueId);
            throw new NmmOperationException(114);
        }
        try {
            Trace.logInfo(TRACE_CONTEXT, "Calling stop on the NMM with unique ID=" + szUniqueId);
            // The stop must be confirmed within NMM_STOP_MAX_WAIT before anything is persisted. On
            // false nothing is written and code 123 is thrown.
            if (!executeNmmControlAction(
                nmm,
                NMM_CONTROL_ACTION_STOP,
                null,
                1,
                NMM_STOP_MAX_WAIT,
                false)) {
                throw new NmmOperationException(123);
            }

            // First update the status in the database
            updateNmmAdminStatusInDatabase(nmm, 3);
            updateStatusService(nmm, DSViewServer.getThisServer());

            // Success, log it
            M_LOGGER.log(
                Level.INFO,
                szUniqueId
                    + " ("
                    + CNAME
                    + ".disableNmm): "
                    + "The Nmm is "
                    + "now disabled");

        } catch (NmmOperationException noe) {
            Trace.logError(TRACE_CONTEXT, "An error occurred while trying to stop Nmm "
                + nmm, noe);
            throw noe;
        }
    } // end disableNmm


}
