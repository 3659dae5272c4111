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
import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.StatusSvc;
import com.valtarex.dsview.server.util.nmm.metadata.Elements;
import java.util.Properties;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.service.Status;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ResourceManager;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import java.util.Collection;
import java.util.ResourceBundle;
import java.util.Set;
import com.valtarex.dsview.server.action.units.views.elementviews.UnitElementViews;
import com.valtarex.dsview.server.servlet.ActionServletDSView;
import java.math.BigInteger;
import javax.persistence.EntityManager;
import javax.persistence.Query;
import com.valtarex.dsview.server.model.NmmDSViewServerMapping;
import com.valtarex.dsview.server.util.VersionHelper;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import com.valtarex.dsview.server.model.ViewTypeMapping;
import com.valtarex.dsview.server.model.Views;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.license.LicenseManager;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.service.SysMsgHndlr;
import com.valtarex.dsview.server.util.nmm.metadata.ViewData;
import java.io.IOException;
import java.util.MissingResourceException;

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
            String szExternType = TypeMapping.getTypeExtValue(TypeMapping.UNIT_TYPE, Integer.parseInt(szUnitType));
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
                noe.setErrorCode(NmmErrorCode.JAR_FILE_SECURITY_ERROR);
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
            throw new NmmOperationException(NmmErrorCode.MISSING_XML_DATA);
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
            throw new NmmOperationException(NmmErrorCode.NMM_ALREADY_EXISTS);
        }

        // The checks run in a fixed order: duplicate (112), consolidated (136), license (122),
        // requirements present (111), then minimum version (132). The first one that fails decides
        // the error code.
        if (isNmmAlreadyConsolidated(szUniqueId)) {

            Trace.logInfo(TRACE_CONTEXT, "Could not add NMM, this NMM has been consolidated Nmm " + szUniqueId);
            M_LOGGER.log(Level.WARNING,
                jarFile.getName() + " (" + CNAME + ".addNmm): " + "This Nmm has been consolidated");
            throw new NmmOperationException(NmmErrorCode.NMM_ALREADY_CONSOLIDATED);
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
            throw new NmmOperationException(NmmErrorCode.MISSING_XML_DATA);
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
            throw new NmmOperationException(NmmErrorCode.UNSUPPORTED_DSVIEW_VERSION);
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
            throw new NmmOperationException(NmmErrorCode.FILE_IO_ERROR);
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
            throw new NmmOperationException(NmmErrorCode.NMM_REGISTRATION_FAILED);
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
            throw new NmmOperationException(NmmErrorCode.FILE_IO_ERROR);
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
            throw new NmmOperationException(NmmErrorCode.NMM_NOT_FOUND);
        }

        // Only NMMs registered in the database can be disabled. A cached but unregistered NMM is
        // rejected with code 114.
        if (!isNmmRegisteredInDatabase(nmm)) {
            Trace.logError(TRACE_CONTEXT, "Cannot disable an unregistered NMM, unique ID="
                + szUniqueId);
            throw new NmmOperationException(NmmErrorCode.NMM_NOT_REGISTERED);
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
                throw new NmmOperationException(NmmErrorCode.NMM_STOP_EXCEEDED_TIMEOUT);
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

    /**
     * Activate an NMM. The NMM must be registered; its admin status is set to
     * enabled and it is started.
     *
     * @param szUniqueId
     *            The unique ID of the NMM to activate.
     * @param dsviewServerList
     * @throws NmmOperationException
     */
    public void activateNmm(String szUniqueId, List dsviewServerList) throws NmmOperationException
    {
        Trace.logInfo("NmmService", "activateNmm called with Jar unique ID=" + szUniqueId);
        M_LOGGER.log(Level.INFO, szUniqueId + " (" + "NmmService"
                + ".activateNmm): " + "Entered");

        // Find the NMM from the list of available NMMs by matching up the unique
        // ID
        Nmm nmm = getNmmByUniqueId(szUniqueId);

        if (nmm == null)
        {
            Trace.logError("NmmService",
                    "Could not activate the NMM, no NMM found for unique ID=" + szUniqueId);
            throw new NmmOperationException(NmmErrorCode.NMM_NOT_FOUND);
        }

        // If the NMM is registered, then proceed
        if (isNmmRegisteredInDatabase(nmm) == false)
        {
            Trace.logInfo("NmmService", "Did not activate Nmm because it is not registered " + nmm);
            throw new NmmOperationException(NmmErrorCode.NMM_NOT_REGISTERED);
        }

        // The NMM is registered and now we need to update the stored admin status
        updateNmmAdminStatusInDatabase(nmm, 2);

        // Update the NMM status service information for this DSView server
        updateStatusService(nmm, DSViewServer.getThisServer());

        // Send the start control action request to the NMM
        if (executeNmmControlAction(nmm, NMM_CONTROL_ACTION_START, null,
                2, NMM_START_MAX_WAIT, false) == false)
        {
            throw new NmmOperationException(NmmErrorCode.NMM_START_EXCEEDED_TIMEOUT);
        }

        M_LOGGER.log(Level.INFO, szUniqueId + " (" + "NmmService"
                + ".activateNmm): The Nmm admin status is now active");
    }

    /**
     * Removes a consolidated NmmAddOn. This stops the existing copy of the
     * NmmAddOn, removes its status, unloads it, removes it from the list of
     * unregistered NMMs and deletes its jar file.
     *
     * @param szUniqueId
     *            This is the unique ID of the NmmAddOn to remove.
     */
    private void removeConsolidatedNmm(String szUniqueId) throws NmmOperationException
    {
        Trace.logInfo("NmmService", "removeConsolidatedNmm called with unique ID=" + szUniqueId);

        Nmm nmmExisting = getNmmByUniqueId(szUniqueId);

        // An unknown ID or an Nmm that is not an NmmAddOn is only logged; unlike the upgrade path,
        // removal returns quietly without throwing.
        if ((nmmExisting == null) || !(nmmExisting instanceof NmmAddOn))
        {
            Trace.logError("NmmService",
                    "Could not remove the NMM, no NMM found or not an NmmAddOn for unique ID="
                            + szUniqueId);
            return;
        }

        try
        {
            // Send the stop control action request to the NMM
            executeNmmControlAction(nmmExisting, NMM_CONTROL_ACTION_STOP, null,
                    1, -1L, false);

            // Update the admin status
            updateNmmAdminStatusInDatabase(nmmExisting, 3);
        }
        catch(NmmOperationException noe)
        {
            Trace
                    .logError("NmmService",
                            "Could not remove the Nmm, the call to stop the existing NMM failed, Nmm "
                                    + nmmExisting);
            // The removal continues even if the stop failed
        }

        Trace.logInfo("NmmService", "removeConsolidatedNmm: " + szUniqueId
                + " Removing existing Nmm from status service");

        // Get this server
        DSViewServer dsvServer = DSViewServer.getThisServer();

        // Since we have the DSViewServer, we can now create the ID
        String szId = szUniqueId + '|' + dsvServer.getOid();

        // Now we can request a removal
        StatusSvc.removeStatus("nmm", szId);

        Trace.logInfo("NmmService", "removeConsolidatedNmm: " + szUniqueId
                + " Unloading consolidated Nmm");
        // The Nmm is unloaded before its jar file is deleted, so the jar is still in place while
        // the Nmm is released.
        unLoadNmm(nmmExisting);

        // Remove it from the list of unregistered NMMs
        m_listUnregisteredNmms.remove(nmmExisting);

        // Delete the NmmAddOn's jar file
        Trace.logInfo("NmmService", "removeConsolidatedNmm: " + szUniqueId
                + " Deleting Jar file corresponding to unloaded Nmm");

        deleteNmmJarFile((NmmAddOn) nmmExisting);

    }

    /**
     * Upgrade an NMM from a new Jar file. The new Jar file is validated and
     * parsed, the existing NMM is stopped, the final Jar file is created and a
     * new NmmAddOn is built from it. The new NMM is sent the upgrade call, the
     * existing NMM is unloaded, and the new NMM is registered, cached and
     * started. If a step fails, the existing NMM is restarted.
     *
     * @param szUniqueId
     *            The unique ID of the NMM to upgrade.
     * @param jarFile
     *            The new Jar file as a temp file.
     * @throws NmmOperationException
     */
    public synchronized void upgradeNmm(String szUniqueId, File jarFile) throws
            NmmOperationException
    {
        Trace.logInfo("NmmService", "upgradeNmm called with unique ID=" + szUniqueId
                + " and Jar file=" + jarFile.getName());
        M_LOGGER.log(Level.INFO, szUniqueId + " (" + "NmmService"
                + ".upgradeNmm): " + "Entered with new file " + jarFile.getName());

        Nmm nmmExisting = getNmmByUniqueId(szUniqueId);

        if ((nmmExisting == null) || !(nmmExisting instanceof NmmAddOn))
        {
            Trace.logError("NmmService",
                    "Could not upgrade the NMM, no NMM found or not an NmmAddOn for unique ID="
                            + szUniqueId);
            throw new NmmOperationException(NmmErrorCode.NMM_NOT_FOUND);
        }

        // If the NMM is registered, then proceed
        if (isNmmRegisteredInDatabase(nmmExisting) == false)
        {
            Trace.logError("NmmService", "Cannot upgrade an unregistered Nmm, Nmm " + nmmExisting);
            M_LOGGER.log(Level.INFO, nmmExisting + " (" + "NmmService"
                    + ".upgradeNmm): " + "Cannot upgrade an unregistered Nmm");
            throw new NmmOperationException(NmmErrorCode.NMM_NOT_REGISTERED);
        }

        // If dsview not set up to skip jar validation, validate the signed jar file
        if(isSignedJarFileRequired())
        {
            // Validate the signed jar file
            try
            {
                NmmHelper.validateSignedJarFile(jarFile);
            }
            catch(Exception ex)
            {
                Trace.logError("NmmService", "The Jar file validation failed", ex);
                NmmOperationException noe = new NmmOperationException(ex);
                noe.setErrorCode(NmmErrorCode.JAR_FILE_SECURITY_ERROR);
                throw noe;
            }

        }
        // Now parse the new jar file
        NmmAddOn nmmTemp = NmmHelper.parseNmmAddOn(jarFile);

        // The Identity data should look good for the new NMM, just verify that it is not
        // null
        Identity identityTemp = (Identity) nmmTemp.getXmlDataObject("identity");

        if (identityTemp == null)
        {
            Trace.logError("NmmService",
                    "Could not upgrade NMM, no Identity object for " + jarFile.getName());

            throw new NmmOperationException(NmmErrorCode.MISSING_XML_DATA);
        }

        // The Requirements data should look good for the new NMM, just verify that it is not
        // null
        Requirements requirementsTemp = (Requirements) nmmTemp
                .getXmlDataObject("requirements");

        if (requirementsTemp == null)
        {
            Trace.logError("NmmService",
                    "Could not upgrade NMM, no Requirements object for " + jarFile.getName());

            throw new NmmOperationException(NmmErrorCode.MISSING_XML_DATA);
        }

        String szUniqueIdTemp = identityTemp.getProperty("uniqueId");

        // Now check that the old NmmAddOn's unique ID is the same as the new NmmAddOn's
        if (!szUniqueIdTemp.equals(nmmExisting.getId("uniqueId")))
        {
            Trace
                    .logError(
                            "NmmService",
                            "Could not upgrade NMM, the new Nmm does not have the same unique ID as the existing Nmm, existing NMM unique ID="
                                    + nmmExisting.getId("uniqueId")
                                    + " new NMM uniqueId=" + szUniqueIdTemp);
            throw new NmmOperationException(
                    115);
        }

        // Make sure that the Nmm versions of the new NMM and existing NMM are not the same
        Identity identityExisting = (Identity) ((NmmAddOn) nmmExisting)
                .getXmlDataObject("identity");

        // An equal version is rejected with code 116; a lower version is allowed, but only after
        // validateDowngrade below passes.
        if (NmmHelper.compareNmmVersions(identityTemp.getProperty("version"),
                identityExisting.getProperty("version")) == 0)
        {
            Trace
                    .logInfo(
                            "NmmService",
                            "Could not upgrade NMM, the new NMM and the existing NMM have the same version, Nmm "
                                    + nmmExisting);
            M_LOGGER.log(Level.WARNING, nmmExisting + " (" + "NmmService"
                    + ".upgradeNmm): The new and existing Nmm cannot have the same version");
            throw new NmmOperationException(NmmErrorCode.NMM_VERSIONS_MUST_DIFFER);
        }

        // Now check the minimum DSView version to make sure that the new NmmAddOn
        // will be using the correct version of DSView
        if (!checkMinimumDSViewVersion(requirementsTemp))
        {
            Trace
                    .logInfo(
                            "NmmService",
                            "Could not upgrade NMM, the DSView version does not meet the minimum version required, Nmm "
                                    + szUniqueIdTemp);
            M_LOGGER.log(Level.WARNING, szUniqueIdTemp + " (" + "NmmService"
                    + ".upgradeNmm): The DSView version does not meet the minimum version required");
            throw new NmmOperationException(
                    132);
        }

        // Check that this is not a downgrade between incompatible versions
        try
        {
            validateDowngrade(nmmExisting, nmmTemp);
        }
        catch(NmmOperationException noe)
        {
            Trace
                    .logInfo(
                            "NmmService",
                            "Could not upgrade Nmm, this is actually a downgrade that is not allowed due to incompatibility between the versions");
            M_LOGGER.log(Level.WARNING, szUniqueIdTemp + " (" + "NmmService"
                    + ".upgradeNmm): "
                    + "Downgrade not allowed, incompability between versions");
            throw noe;
        }

        // Send the stop control action request for the existing NMM
        try
        {
            // Every check above runs before the existing Nmm is stopped, so a rejected upgrade
            // leaves the running Nmm untouched.
            if (executeNmmControlAction(nmmExisting, NMM_CONTROL_ACTION_STOP, null,
                    1, NMM_STOP_MAX_WAIT, false) == false)
            {
                throw new NmmOperationException(NmmErrorCode.NMM_STOP_EXCEEDED_TIMEOUT);
            }

            // Update the stored admin status
            updateNmmAdminStatusInDatabase(nmmExisting, 3);

        }
        catch(NmmOperationException noe)
        {
            Trace
                    .logError("NmmService",
                            "Could not upgrade the Nmm, the call to stop the existing NMM failed, Nmm "
                                    + nmmExisting);

            M_LOGGER.log(Level.SEVERE, nmmExisting + " (" + "NmmService"
                    + ".upgradeNmm): " + "Could not stop the existing Nmm");

            throw noe;
        }

        // Create the final Jar file from the temp Jar file
        Trace
                .logInfo("NmmService",
                        "Upgrade function, creating final Jar file for Nmm to upgrade to, temp Jar file="
                                + jarFile.getName());
        // From this point on the existing Nmm is stopped, so each failure branch below tries a
        // forced restart of it before throwing; a failed restart is only logged, so the original
        // error reaches the caller.
        File finalFile = createFinalNmmJarFile(identityTemp, jarFile);

        if (finalFile == null)
        {
            Trace.logError("NmmService",
                    "Could not upgrade the NMM, failed to create final destination Jar file,  Nmm "
                            + szUniqueId);
            M_LOGGER.log(Level.SEVERE, szUniqueId + " (" + "NmmService"
                    + ".upgradeNmm): " + "Could not create final destination file");
            try
            {
                startNmm(nmmExisting, true);
            }
            catch(NmmOperationException noeIgnore)
            {
                Trace.logInfo("NmmService", nmmExisting + " failed to restart existing NMM");
                M_LOGGER
                        .log(Level.WARNING, nmmExisting + " (" + "NmmService" + ".upgradeNmm): " + "Failed to restart existing NMM");
            }

            throw new NmmOperationException(NmmErrorCode.FILE_IO_ERROR);
        }

        // Now from the final Jar file we can create an NmmAddOn
        NmmAddOn nmmUpgradeTo = null;

        try
        {
            Trace.logInfo("NmmService", "Creating new NmmAddOn from Jar file " + finalFile.getName());
            nmmUpgradeTo = (NmmAddOn) NmmFactory.createNmm(finalFile);
        }
        catch(NmmOperationException noe)
        {
            Trace
                    .logError("NmmService",
                            "Could not upgrade NMM, call to NmmFactory.createNmm failed, Nmm "
                                    + finalFile.getName() + " " + noe.getMessage());
            // Remove the new NMM jar file
            M_LOGGER.log(Level.SEVERE, finalFile.getName() + " (" + "NmmService"
                    + ".upgradeNmm): " + "Failed to create Nmm " + noe.getMessage());
            // The final jar is deleted on each failure path so that no orphaned jar for the failed
            // upgrade is left behind.
            finalFile.delete();
            // If the upgrade failed, start the old NMM again
            try
            {
                startNmm(nmmExisting, true);
            }
            catch(NmmOperationException noeIgnore)
            {
                Trace.logInfo("NmmService", nmmExisting + " failed to restart existing NMM ");
                M_LOGGER
                        .log(Level.WARNING, nmmExisting + " (" + "NmmService" + ".upgradeNmm): " + "Failed to restart existing NMM");
            }

            throw noe;
        }

        // Send the upgrade call to the new NMM. The upgrade data holds the key
        // AvctClassification marking it as upgrade data, and avctLastVersion,
        // the version of the existing Nmm.
        try
        {
            // Create the configuration data
            Map upgradeDataMap = new HashMap();
            upgradeDataMap.put("AvctClassification", "avctNmmUpgradeData");
            upgradeDataMap.put("avctLastVersion", identityExisting
                    .getProperty("version"));

            // The upgrade action runs on the new Nmm while the old one is still loaded but
            // stopped, so a failure here can fall back to the old Nmm.
            executeNmmControlAction(nmmUpgradeTo, NMM_CONTROL_ACTION_UPGRADE, upgradeDataMap,
                    1, NMM_UPGRADE_MAX_WAIT, true);

        }
        catch(NmmOperationException noe)
        {
            Trace.logError("NmmService", "Could not upgrade NMM, the upgrade call failed, Nmm "
                    + nmmUpgradeTo);
            M_LOGGER.log(Level.SEVERE, nmmUpgradeTo + " (" + "NmmService"
                    + ".upgradeNmm): " + "The upgrade call failed ");
            // Remove the new NMM jar file
            finalFile.delete();
            // If the upgrade failed, start the old NMM again, using the force parameter option
            try
            {
                startNmm(nmmExisting, true);
            }
            catch(NmmOperationException noeIgnore)
            {
                Trace.logInfo("NmmService", nmmExisting + " failed to restart existing NMM");
                M_LOGGER
                        .log(Level.WARNING, nmmExisting + " (" + "NmmService" + ".upgradeNmm): " + "Failed to restart existing NMM");
            }
            throw noe;
        }

        // Now unload the old NMM
        M_LOGGER.log(Level.INFO, nmmExisting + " (" + "NmmService"
                + ".upgradeNmm): " + "Unloading the existing Nmm");
        // After the unload, a failed registration must re-cache the existing Nmm before it can be
        // restarted, as is done below.
        unLoadNmm(nmmExisting);

        executeNmmControlActionConsolidate(nmmUpgradeTo);

        Trace.logInfo("NmmService", "Registering and caching NMM " + nmmUpgradeTo);
        int nRegistrationResult = performNmmRegistrationAndCaching(nmmUpgradeTo);

        // If the registration failed, this whole operation fails and we
        // attempt to restart the existing NMM
        if (nRegistrationResult == REGISTRATION_FAIL)
        {
            Trace.logError("NmmService",
                    "Could not upgrade NMM, the new Nmm could not be registered and cached, Nmm "
                            + nmmUpgradeTo);
            M_LOGGER.log(Level.SEVERE, nmmUpgradeTo + " (" + "NmmService"
                    + ".upgradeNmm): " + "Registration and caching failed");
            // Delete the jar file we just created to match this NmmAddOn
            finalFile.delete();

            try
            {
                // Re-cache the existing Nmm
                cacheRegisteredNmm(nmmExisting);
                // Start the NMM.
                startNmm(nmmExisting, true);
            }
            catch(NmmOperationException noeIgnore)
            {
                Trace.logInfo("NmmService", nmmExisting + " failed to restart existing NMM");
                M_LOGGER
                        .log(Level.WARNING, nmmExisting + " (" + "NmmService" + ".upgradeNmm): " + "Failed to restart existing NMM");
            }
            throw new NmmOperationException(NmmErrorCode.NMM_REGISTRATION_FAILED);
        }
        else
        {
            // The upgrade succeeded, so delete the original Jar file
            deleteNmmJarFile((NmmAddOn) nmmExisting);

            // Start the new NMM
            try
            {
                startNmm(nmmUpgradeTo, true);
                // Wait for running
                waitForNmmOperStatus(2, NMM_START_MAX_WAIT,
                        nmmUpgradeTo);
            }
            catch(NmmOperationException noeIgnore)
            {
                Trace.logInfo("NmmService", nmmUpgradeTo + " failed to start new NMM");
                M_LOGGER
                        .log(Level.WARNING, nmmUpgradeTo + " (" + "NmmService" + ".upgradeNmm): " + "Failed to start new NMM");
            }

            // Update the NMM status service information
            updateStatusService(nmmUpgradeTo, DSViewServer.getThisServer());

            Trace.logInfo("NmmService", "Successfully upgraded Nmm " + nmmUpgradeTo);

            M_LOGGER.log(Level.INFO, nmmUpgradeTo + " (" + "NmmService"
                    + ".upgradeNmm): " + "Successfully upgraded");
        }
    }

    /**
     * This function will verify that an upgrade to Nmm is not a downgrade
     * between incompatible versions.
     *
     * @param nmmExisting
     * @param nmmLoading
     * @throws NmmOperationException
     */
    private void validateDowngrade(Nmm nmmExisting, Nmm nmmLoading) throws NmmOperationException
    {
        Identity identityExisting = (Identity) ((NmmAddOn) nmmExisting)
                .getXmlDataObject("identity");
        Identity identityLoading = (Identity) ((NmmAddOn) nmmLoading)
                .getXmlDataObject("identity");

        // Comparing loading with original to determine whether this is a downgrade
        if (NmmHelper.compareNmmVersions(identityLoading.getProperty("version"),
                identityExisting.getProperty("version")) == -1)
        {
            try
            {
                String szNmmUniqueId = nmmExisting.getId("uniqueId");
                String szNmm = NmmHelper.getDataIdFromUniqueDataId(szNmmUniqueId);
                String szDomain = NmmHelper.getDomainFromUniqueNmmId(szNmmUniqueId);

                // Looking for type mapping
                NmmDefinition nmmDef = NmmDefinition.findByNmmAndDomainName(szNmm, szDomain);
                // Classifications 0 and 1 are checked against the loading Nmm's element data,
                // while classification 10 uses the view rule; a single matching mapping in any of
                // them rejects the downgrade with code 143.
                List list = TypeMapping.findAllByOwnerandClassification(tranz,
                        TypeMapping.UNIT_TYPE, nmmDef);
                validateElementTypeMappingDowngrade(list, nmmLoading);

                list = TypeMapping.findAllByOwnerandClassification(tranz,
                        TypeMapping.CONNECTION_TYPE, nmmDef);
                validateElementTypeMappingDowngrade(list, nmmLoading);

                list = TypeMapping.findAllByOwnerandClassification(tranz,
                        TypeMapping.VIEW_TYPE, nmmDef);
                validateViewTypeMappingDowngrade(list);

            }
            catch(SQLException sqle)
            {
                Trace.logError("NmmService:validateDowngrade", " SQLException " + sqle.getMessage());
                // A database failure is reported with the same code as a rejected downgrade, so
                // callers cannot tell the two apart.
                throw new NmmOperationException(
                        143);
            }
            finally
            {}
        }

    }

    /**
     * Rejects the downgrade if a view type mapping has a modify scope parameter.
     *
     * @param typeList
     * @throws NmmOperationException
     */
    private void validateViewTypeMappingDowngrade(List typeList) throws NmmOperationException
    {
        Iterator<TypeMapping> iter = typeList.iterator();
        while (iter.hasNext())
        {
            TypeMapping type = iter.next();
            String szParam1 = type.getParam1();
            if (szParam1 != null)
            {
                // Any view type mapping whose first parameter mentions the modify scope marker
                // blocks the downgrade outright, since no per-type comparison is made for views.
                if (szParam1.indexOf("avctModifyScope") > -1)
                {
                    Trace.logError("NmmService:validateViewTypeMappingDowngrade",
                            " Nmm downgrade is not allowed.");
                    throw new NmmOperationException(
                            143);
                }
            }
        }
    }

    /**
     * Rejects the downgrade if an element type mapping with a modify scope
     * parameter has a different scope in the loading Nmm.
     *
     * @param typeList
     * @param nmmLoading
     * @throws NmmOperationException
     */
    private void validateElementTypeMappingDowngrade(List typeList, Nmm nmmLoading)
            throws NmmOperationException
    {
        Iterator<TypeMapping> iter = typeList.iterator();
        while (iter.hasNext())
        {
            TypeMapping aType = iter.next();

            String szParam1 = aType.getParam1();
            if (szParam1 != null)
            {
                // Only mappings whose first parameter mentions the modify scope marker are
                // checked; all other mappings are let through unchanged.
                if (szParam1.indexOf("avctModifyScope") > -1)
                {
                    ElementData loadingData = getElementData(nmmLoading,
                            NmmElementHelper.getClassficationExternalValue(aType
                                    .getClassification()), aType.getExternalValue());

                    // A null loading entry means the type is absent from the loading Nmm, and that
                    // case does not block the downgrade.
                    if (loadingData != null && aType.getScope() != loadingData.getScope())
                    {

                        throw new NmmOperationException(
                                143);
                    }
                }
            }
        }
    }

    /**
     * Looks up the element data of a type in the loading Nmm.
     *
     * @param nmmLoading
     * @param szClassification
     * @param szType
     * @return the element data, or null if none is found
     */
    private ElementData getElementData(Nmm nmmLoading, String szClassification, String szType)
    {
        ElementData requiredData = null;
        Elements elements = (Elements) ((NmmAddOn) nmmLoading)
                .getXmlDataObject("elements");

        // The elements object is dereferenced without a null check, so a loading Nmm with no
        // elements data throws here instead of returning null.
        Map elementDataMap = elements.getElementTypes(szClassification);

        if (elementDataMap != null)
        {
            ElementData data = (ElementData) elementDataMap.get(szType);
            // Null is returned both when the classification has no map and when the type is
            // missing from that map.
            if (data != null) requiredData = data;
        }
        return requiredData;
    }

    /**
     * Upgrade an NMM from an InputStream. This method will create a temp jar
     * file from the stream and then call the upgradeNmm() method that takes an
     * actual jar file instead of an InputStream.
     *
     * @param szUniqueId
     * @param is
     * @throws NmmOperationException
     */
    public synchronized void upgradeNmm(String szUniqueId, InputStream is) throws
            NmmOperationException
    {
        Trace.logInfo("NmmService", "upgradeNmm called with an InputStream for unique ID="
                + szUniqueId);

        File file = null;

        try
        {
            file = createTempFile(is, "nmm", ".jar");
            // The synchronized method is re-entered on the same monitor, which Java allows because
            // monitors are reentrant.
            upgradeNmm(szUniqueId, file);
        }
        catch(ExceptionRequestFailed erf)
        {
            Trace
                    .logError("NmmService",
                            "Could not upgrade Nmm from InputStream, could not create a temporary file",
                            erf);

            // Only a failure to create the temp file is turned into code 109; exceptions from the
            // upgrade itself pass through unchanged.
            throw new NmmOperationException(NmmErrorCode.FILE_IO_ERROR);
        }
        finally
        {
            // The temp file is deleted and the stream closed on every path, including failure; a
            // close error is ignored so that it cannot hide the upgrade's own result.
            if (file != null)
            {
                file.delete();
                file = null;
            }

            try
            {
                is.close();
            }
            catch(Exception ex)
            {
            }

            is = null;
        }
    }

    /**
     * Returns the properties of all NmmAddOns together with the properties of
     * the dummy Nmms.
     *
     * @return the list of Properties
     */
    public List getNmmProperties()
    {
        Trace.logInfo("NmmService", "getNmmProperties called");

        // a list to be filled and returned
        List nmmReturnList = new ArrayList();

        // Map shared by the per-Nmm calls to getNmmProperties
        Map dsvServerStatusMap = new HashMap();

        // Get the array of all cached Nmm objects we have
        Nmm[] aNmms = getAllNmms();

        // Iterate through these nmm objects and access their nmm properties
        for (int nIndex = 0; nIndex < aNmms.length; nIndex++)
        {
            Nmm nmm = aNmms[nIndex];

            // Only NmmAddOn instances are included here; dummy Nmm properties are appended
            // afterwards, so add-ons always come first in the returned list.
            if (nmm instanceof NmmAddOn)
            {
                Trace.logInfo("NmmService", "Getting NMM properties for NMM " + nmm);

                Properties props = getNmmProperties(nmm, dsvServerStatusMap);

                // An Nmm whose properties cannot be read is logged and left out, so the list can
                // be shorter than the number of add-ons.
                if (props != null)
                {
                    nmmReturnList.add(props);
                }
                else
                {
                    Trace.logError("NmmService", "Failed to get properties for Nmm " + nmm);
                }
            }
        }
        // Now get the collection of dummy Nmm property objects so we can add that
        // to the list
        nmmReturnList.addAll(getPropertiesForDummyNmms());

        return nmmReturnList;
    }

    /**********************************************************************************************
     * PRIVATE CLASSES
     **********************************************************************************************/

    /**********************************************************************************************
     * CheckRegisterNmmProcess
     * This class contains the details of the runnable that checks the registered Nmms of the
     * NmmService, if the service has been created.
     **********************************************************************************************/

    private static class CheckRegisterNmmProcess implements Runnable
    {
        private long m_lOid;
        private Class m_clazz;
        private String m_szEvent;

        public CheckRegisterNmmProcess(Class clazz, long lOid, String szEvent)
        {
            m_clazz = clazz;
            m_lOid = lOid;
            m_szEvent = szEvent;
        }


        /**
         * run()
         * This method checks the registered Nmms while holding the service's sync object.
         */
        @Override
        @SuppressWarnings("synthetic-access")
        public void run()
        {
            Trace.logInfo("NmmService", "CheckRegisterNmmProcess: executing run method for class[" + m_clazz + "]" +
                "event[" + m_szEvent + "]" + "oid[" + m_lOid + "]");

            NmmService nmmSvc = NmmService.getInstance();
            if(nmmSvc == null)
            {
                /* the NmmService has not been created yet */
                return;
            }

            // Holding the sync object serialises this check with registration in
            // NmmModelEventProcessing.
            synchronized(nmmSvc.m_syncObject)
            {
                nmmSvc.checkRegisteredNmms();
            }
        }
    }

    /**********************************************************************************************
     * DummyNmm
     * This class allows the creation of a dummy Nmm object based on the unique Id of a real Nmm.
     **********************************************************************************************/

    private static class DummyNmm extends Nmm
    {
        /**
         * Constructor
         * creates the DummyNmm with the given unique id.
         */
        @SuppressWarnings("synthetic-access")
        public DummyNmm(String szUniqueId)
        {
            // Only the unique id is set, so a DummyNmm serves as a lookup key for id-based
            // matching and carries no feature interfaces.
            addId("uniqueId", szUniqueId);
        }
    }

    /**
     * Returns the display properties for an NMM by unique ID. An ID that is not registered still
     * gets placeholder properties if the status service or the database knows it. It returns an
     * empty Properties, never null, when neither source knows it.
     */
    public Properties getNmmProperties(final String szUniqueId) {
        Trace.logInfo("NmmService", "getNmmProperties called with unique ID=" + szUniqueId);
        Nmm nmm = getNmmByUniqueId(szUniqueId);

        if (nmm == null) {
            // the NMM isn't registered, see if we can make one up, maybe it's temporarily not up
            Map map = getPropertiesForDummyNmmsFromStatusService();

            // The status service is asked first; the database is read only when it has no entry
            // for this ID.
            if (!map.containsKey(szUniqueId)) {
                map = getPropertiesForDummyNmmsFromDatabase();

                if (!map.containsKey(szUniqueId)) {
                    return new Properties();
                }
            }

            // The placeholder carries only the unique ID; the private overload sees it as a
            // DummyNmm and fills in the placeholder fields.
            nmm = new DummyNmm(szUniqueId);
        }

        Properties props = getNmmProperties(nmm, new HashMap());
        return props == null ? new Properties() : props;
    }

    /**
     * Reads identity properties from an NMM jar without registering it. When signed jars are
     * required, a failed signature check is rethrown with error code 106 before the jar is parsed.
     */
    public Properties getNmmProperties(final File jarFile) throws NmmOperationException {
        Trace.logInfo("NmmService", "getNmmProperties called with Jar file " + jarFile.getName());

        // validate the jar file first, if the validation fails throw the error right away
        if (isSignedJarFileRequired()) {
            try {
                NmmHelper.validateSignedJarFile(jarFile);
            }
            catch (Exception ex) {
                Trace.logError("NmmService", "The Jar file validation failed", ex);
                NmmOperationException noe = new NmmOperationException(ex);
                noe.setErrorCode(NmmErrorCode.JAR_FILE_SECURITY_ERROR);
                throw noe;
            }
        }

        NmmAddOn nmm = null;

        try {
            ResourceBundle rb = DSViewI18n.getResourceBundle();
            Properties props = new Properties();

            nmm = NmmHelper.parseNmmAddOn(jarFile);

            Identity identity = (Identity) nmm.getXmlDataObject("identity");

            if (identity == null) {
                Trace.logError("NmmService", "No Identity object for Jar file=" + jarFile.getName());
                // A jar with no identity yields an empty Properties rather than an error.
                return props;
            }

            // Fetch appliance types for the NMM.
            ResourceManager.registerProvider(nmm);

            // The parsed NMM is registered as a resource provider, just above, before its unit
            // types and resource-backed identity strings are read. The finally block always
            // unregisters it, even when a lookup throws.
            Map map = NmmHelper.getUnitTypesDefinedByNmm(nmm);
            String szUnitType = NmmHelper.formatElementsForDisplay(map);

            props.setProperty("nmmType", rb.getString("nmms.type.addon"));
            props.setProperty("nmmTypeCode", "2");
            props.setProperty("nmmName", identity.getPropertyResource("name"));
            props.setProperty("nmmDescription", identity.getPropertyResource("description"));
            props.setProperty("nmmVendor", identity.getPropertyResource("vendor"));
            props.setProperty("nmmDomainName", identity.getProperty("domain"));
            props.setProperty("nmmId", identity.getProperty("nmmId"));
            props.setProperty("nmmUniqueId", identity.getProperty("uniqueId"));
            props.setProperty("nmmApplianceTypeName", szUnitType);
            props.setProperty("nmmVersion", identity.getProperty("version"));
            props.setProperty("nmmLocales", DSViewI18n.getLocalesDisplayName(identity
                    .getProperty("locales")));

            return props;
        }
        finally {
            if (nmm != null) {
                ResourceManager.unRegisterProvider(nmm);
                nmm = null;
            }
        }
    }

    /**
     * Copies the stream to a temporary jar and reads it through the File overload. A failed copy
     * becomes error code 109. The temporary file is deleted and the stream is closed in every
     * case, so the caller must not reuse the stream.
     */
    public Properties getNmmProperties(InputStream is) throws NmmOperationException {
        Trace.logInfo("NmmService", "getNmmProperties called with an InputStream");

        File file = null;

        try {
            file = createTempFile(is, "nmm", ".jar");
            return getNmmProperties(file);
        }
        catch (ExceptionRequestFailed erf) {
            Trace.logError("NmmService", "Failed to get Nmm properties from InputStream, could not create a temporary file", erf);
            throw new NmmOperationException(NmmErrorCode.FILE_IO_ERROR);
        }
        finally {
            if (file != null) {
                file.delete();
                file = null;
            }

            try {
                is.close();
            }
            catch (Exception ex) {
            }

            is = null;
        }
    }

    /**
     * Same lookup order as getNmmProperties(String). An unknown ID gives the shared immutable
     * empty list, so callers must not add to the result.
     */
    public List getNmmStatusPerDSViewServer(final String szUniqueId) {
        Trace.logInfo("NmmService", "getNmmStatusPerDSViewServer called with unique ID=" + szUniqueId);
        Nmm nmm = getNmmByUniqueId(szUniqueId);

        if (nmm == null) {
            // the NMM isn't registered, see if we can make one up, maybe it's temporarily not up
            Map map = getPropertiesForDummyNmmsFromStatusService();

            if (!map.containsKey(szUniqueId)) {
                map = getPropertiesForDummyNmmsFromDatabase();

                if (!map.containsKey(szUniqueId)) {
                    Trace.logError("NmmService", "Could not get the NMM status, no NMM found for unique ID=" + szUniqueId);
                    return Collections.EMPTY_LIST;
                }
            }

            nmm = new DummyNmm(szUniqueId);
        }

        return getNmmStatusPerDSViewServer(nmm, new HashMap());
    }

    /**
     * New definitions are processed and deleted definitions trigger a full recheck, both on the
     * worker thread. Update events and deletes of license keys are ignored.
     */
    public void modelEvent(Class clazz, long lOid, String szEvent) {
        // this is the ModelListener callback for NMM definition and license key changes
        if (clazz == NmmDefinition.class) {
            if (szEvent.equals(ModelListener.EVENT_INSERT)) {
                // newly added definition
                m_threadpoolNmmWorkers.queueRunnableTask(new NmmModelEventProcessing(clazz, lOid, szEvent));
            }

            if (szEvent.equals(ModelListener.EVENT_DELETE)) {
                // deleted definition, recheck the registered NMMs
                m_threadpoolNmmWorkers.queueRunnableTask(new CheckRegisterNmmProcess(clazz, lOid, szEvent));
            }
        }

        if (clazz == LicenseKey.class) {
            if (szEvent.equals(ModelListener.EVENT_INSERT)) {
                m_threadpoolNmmWorkers.queueRunnableTask(new LicenseModelEventProcessing(clazz, lOid, szEvent));
            }
        }
    }

    /**
     * Counts NMMs with a non-zero license ID whose admin status on this server is not 7 (down). An
     * NMM whose lookup throws is logged and left out of the count, and the loop goes on.
     */
    public int getLicensedNmmCount() {
        int nCount = 0;
        Nmm[] aNmm = getAllNmms();

        for (int nIdx = 0; nIdx < aNmm.length; ++nIdx) {
            Nmm nmm = null;
            try {
                nmm = aNmm[nIdx];
                NmmIdentityFeatureInterface nifi = (NmmIdentityFeatureInterface) nmm
                        .getFeatureInterface("NmmIdentity");

                if (nifi != null && nifi.getLicenseId() != 0
                        && NmmService.getNmmAdminStatusInDatabase(DSViewServer.getThisServer(), nmm) != 7) {
                    ++nCount;
                }
            }
            catch (NmmOperationException noe) {
                Trace.logError("NmmService", "Error occurred getting license ID from Nmm " + nmm + " " + noe);
            }
        }
        return nCount;
    }

    /**
     * One status entry per DSView server, skipping role 0 (unaffiliated) servers. A database error
     * is logged and gives whatever entries were gathered before it.
     */
    private List getNmmStatusPerDSViewServer(final Nmm nmm, final Map dsvServerStatusMap) {
        List statusList = new ArrayList();

        try {
            List dsvServerList = DSViewServer.findAll();

            if (dsvServerList == null) {
                Trace.logError("NmmService", "Could not get the NMM status, there are no DSView servers, NMM " + nmm);
                return statusList;
            }

            Iterator iter = dsvServerList.iterator();

            while (iter.hasNext()) {
                DSViewServer dsvServer = (DSViewServer) iter.next();

                if (dsvServer.getRole() != 0) {
                    statusList.add(getNmmStatusInfo(dsvServer, nmm, dsvServerStatusMap));
                }
            }
        }
        catch (SQLException sqle) {
            Trace.logError("NmmService", "Database error", sqle);
        }

        return statusList;
    }

    /**
     * Builds the properties for a registered, placeholder or built-in NMM. It returns null when an
     * add-on has no identity feature or a status lookup throws; the public caller turns that null
     * into an empty Properties.
     */
    private Properties getNmmProperties(final Nmm nmm, final Map dsvServerStatusMap) {
        try {
            ResourceBundle rb = DSViewI18n.getResourceBundle();
            Properties props = new Properties();

            int nAdminStatus = getNmmAdminStatusInDatabase(DSViewServer.getThisServer(), nmm);
            int nOperStatus = getNmmOperStatusDirect(nmm);
            String szVersion = getNmmVersion(nmm);

            // NMM status in the DSView Servers
            List nmmStatusPerDsvServer = getNmmStatusPerDSViewServer(nmm, dsvServerStatusMap);

            String szOverallStatus = null;

            // The overall status is "same" only when admin status, oper status and version all
            // agree across the servers; otherwise it is "mixed".
            if (isPropertyTheSame(nmmStatusPerDsvServer, "nmmAdminStatusCode") && isPropertyTheSame(nmmStatusPerDsvServer, "nmmOperStatusCode")
                    && isPropertyTheSame(nmmStatusPerDsvServer, "nmmVersion")) {
                szOverallStatus = rb.getString("nmms.overall.status.same");
            }
            else {
                szOverallStatus = rb.getString("nmms.overall.status.mixed");
            }

            props.setProperty("nmmOverallStatus",szOverallStatus);
            // The resource key is built from the numeric code, so every admin and oper status code
            // needs a matching bundle entry or getString throws MissingResourceException.
            props.setProperty("nmmAdminStatus", rb.getString("nmms.admin.status." + nAdminStatus));
            props.setProperty("nmmAdminStatusCode", "" + nAdminStatus);
            props.setProperty("nmmOperStatus", rb.getString("nmms.oper.status." + nOperStatus));
            props.setProperty("nmmOperStatusCode", "" + nOperStatus);
            props.setProperty("nmmVersion", szVersion);
            props.setProperty("nmmUniqueId", nmm.getId("uniqueId"));
            props.setProperty("nmmDetailedOperStatus", getNmmDetailedOperStatus(nmm));

            if (nmm instanceof NmmAddOn) {
                NmmIdentityFeatureInterface nifi = (NmmIdentityFeatureInterface) nmm
                        .getFeatureInterface("NmmIdentity");

                if (nifi == null) {
                    return null;
                }

                Map map = NmmHelper.getUnitTypesDefinedByNmm((NmmAddOn) nmm);
                String szUnitType = NmmHelper.formatElementsForDisplay(map);

                props.setProperty("nmmApplianceTypeName", szUnitType);
                props.setProperty("nmmName", nifi.getName());
                props.setProperty("nmmDescription", nifi.getDescription());
                props.setProperty("nmmVendor", nifi.getVendorName());
                props.setProperty("nmmType", rb.getString("nmms.type.addon"));
                props.setProperty("nmmTypeCode", "2");
                props.setProperty("nmmDomainName", nifi.getDomainName());
                props.setProperty("nmmId", nifi.getId());
                props.setProperty("nmmLocales", nifi.getLocalesDisplayName());

                // If the admin status is down the control interface isn't supported
                if (nAdminStatus == 7) {
                    props.setProperty("nmmCtrlIfaceSupported", "false");
                }
                else {
                    props.setProperty("nmmCtrlIfaceSupported", "true");
                }
            }
            else if (nmm instanceof NmmService.DummyNmm) {
                String szUniqueId = nmm.getId("uniqueId");

                // It is possible that this is a dummy for an NMM that doesn't exist any
                // more, there may be status for this NMM in the status service, see if we
                // can get the name
                String szName = findNmmNameInStatusService(szUniqueId);

                // couldn't get the name, make one up
                if (szName.length() == 0) {
                    // Example: a unique ID "abc|example.com" becomes the name "abc_example.com".
                    szName = szUniqueId.replace('|', '_');
                }

                createDummyNmmProperties(szUniqueId, szName, props);
            }
            else // built-in Nmm
            {
                String szDisplayType = TypeUtil.getUnitDisplayType(nmm.getId("dsview"), true);

                props.setProperty("nmmApplianceTypeName", szDisplayType);
                props.setProperty("nmmName", szDisplayType);
                props.setProperty("nmmDescription", rb.getString("nmms.description.builtin"));
                props.setProperty("nmmVendor", rb.getString("nmms.vendor.builtin"));
                props.setProperty("nmmType", rb.getString("nmms.type.builtin"));
                props.setProperty("nmmTypeCode", "1");
                props.setProperty("nmmDomainName", "builtin.valtarex.com");
                props.setProperty("nmmId", nmm.getId("dsview"));
                props.setProperty("nmmCtrlIfaceSupported", "false");
                props.setProperty("nmmLocales", "");
            }

            return props;
        }
        catch (NmmOperationException noe) {
            Trace.logError("NmmService", "Failed to get properties for an NMM");
            return null;
        }
    }

    /**
     * Merges placeholder entries from both sources. Status service entries are put last, so for an
     * ID known to both, the status service properties win.
     */
    private Collection getPropertiesForDummyNmms() {
        // get the NMM definitions from the database and the status service and determine if
        // there are any NMMs that have no registered NMM, these are
        // dummy NMMs
        Map mapStatusSvcNmms = getPropertiesForDummyNmmsFromStatusService();
        Map mapDbaseNmms = getPropertiesForDummyNmmsFromDatabase();

        mapDbaseNmms.putAll(mapStatusSvcNmms);

        // finally, return the dummy NMMs
        return mapDbaseNmms.values();
    }

    private Map getPropertiesForDummyNmmsFromStatusService() {
        Map retMap = new HashMap();
        Set set = StatusSvc.getIDs("nmm");
        Iterator iter = set.iterator();

        // check for unregistered NMMs
        while (iter.hasNext()) {
            String szId = (String) iter.next();
            // Status IDs are the unique ID plus a trailing "|" suffix; everything before the last
            // '|' is the unique ID. An ID with no '|' makes substring throw.
            int nIdx = szId.lastIndexOf('|');
            String szUniqueId = szId.substring(0, nIdx);
            Status status = StatusSvc.getStatus("nmm", szId);
            Nmm nmm = getNmmByUniqueId(szUniqueId);

            if (nmm == null && status != null) {
                // Several status entries can share a unique ID; only the first one found makes the
                // placeholder.
                if (!retMap.containsKey(szUniqueId)) {
                    Properties props = new Properties();
                    createDummyNmmProperties(szUniqueId, status.get("nmmName", ""), props);
                    retMap.put(szUniqueId, props);
                }
            }
        }

        return retMap;
    }

    private Map getPropertiesForDummyNmmsFromDatabase() {
        Map retMap = new HashMap();

        try {
            List nmmsDbaseList = NmmDefinition.findAll();
            Iterator iter = nmmsDbaseList.iterator();

            while (iter.hasNext()) {
                NmmDefinition nmmDef = (NmmDefinition) iter.next();
                String szUniqueId = NmmHelper.getUniqueNmmId(nmmDef.getNmmId(), nmmDef.getDomainName());
                Nmm nmm = getNmmByUniqueId(szUniqueId);

                if (nmm == null) {
                    Properties props = new Properties();

                    createDummyNmmProperties(szUniqueId, szUniqueId.replace('|', '_'), props);

                    retMap.put(szUniqueId, props);
                }
            }
        }
        catch (SQLException sqle) {
            Trace.logError("NmmService", "Database error", sqle);
        }

        return retMap;
    }

    /**
     * Placeholder properties carry admin status code 5 and blank status, version and description.
     * Domain and ID are split back out of the unique ID.
     */
    private void createDummyNmmProperties(final String szUniqueId, final String szName, final Properties props) {
        ResourceBundle rb = DSViewI18n.getResourceBundle();

        props.setProperty("nmmOverallStatus", "");
        props.setProperty("nmmAdminStatus", rb.getString("nmms.admin.status.5"));
        props.setProperty("nmmAdminStatusCode", "5");
        props.setProperty("nmmOperStatus", "");
        props.setProperty("nmmDetailedOperStatus", "");
        props.setProperty("nmmOperStatusCode", "");
        props.setProperty("nmmVersion", "");
        props.setProperty("nmmUniqueId", szUniqueId);
        props.setProperty("nmmApplianceTypeName", "");
        props.setProperty("nmmName", szName);
        props.setProperty("nmmDescription", "");
        props.setProperty("nmmVendor", "");
        props.setProperty("nmmType", rb.getString("nmms.type.addon"));
        props.setProperty("nmmTypeCode", "2");
        props.setProperty("nmmDomainName", NmmHelper.getDomainFromUniqueNmmId(szUniqueId));
        props.setProperty("nmmId", NmmHelper.getIdFromUniqueNmmId(szUniqueId));
        props.setProperty("nmmCtrlIfaceSupported", "false");
        props.setProperty("nmmLocales", "");
    }

    /**
     * Returns "" when no status entry matches, so callers test the length rather than null.
     */
    private String findNmmNameInStatusService(final String szUniqueId) {
        Set set = StatusSvc.getIDs("nmm");
        Iterator iter = set.iterator();

        // look for a status entry with this unique ID
        while (iter.hasNext()) {
            String szId = (String) iter.next();
            int nIdx = szId.lastIndexOf('|');
            String szUniqueIdStatusSvc = szId.substring(0, nIdx);

            if (szUniqueIdStatusSvc.equals(szUniqueId)) {
                Status status = StatusSvc.getStatus("nmm", szId);

                if (status != null) {
                    return status.get("nmmName", "");
                }
            }
        }

        return "";
    }

    // This method is periodically polling the database for any changes
    // it really handles the aspects of the
    // registration/unregistration of the NMMs.
    protected void performTask() {
        long lDbaseLastStateChange = DSViewDatabase.getLastStateChange();

        // Registration work runs only when the database state stamp has moved since the last pass.
        // Status updates below still run on every pass.
        if (m_lLastDbaseStateCheck < lDbaseLastStateChange) {
            Trace.logInfo("NmmService", "performTask: detected that the database state has changed, or this is the first time through");
            M_LOGGER.log(Level.INFO, "(" + "NmmService.performTask): Detected that the database state has changed, or this is the first time through");

            m_lLastDbaseStateCheck = lDbaseLastStateChange;

            DSViewServer dsvServer = DSViewServer.getThisServer();

            // this function only does something on a backup or primary server
            if (dsvServer == null || dsvServer.getRole() == 0) {
                Trace.logInfo("NmmService", "performTask: this server is null or unaffilliated, doing nothing");
                M_LOGGER.log(Level.INFO, "(" + "NmmService.performTask): This server is null or unaffilliated, doing nothing");
                return;
            }
            else {
                synchronized (m_syncObject) {
                    // if the add-on NMMs have already been started just check the database for any new or deleted NMMs
                    // then override built-ins if needed
                    if (m_bAddOnNmmsStarted) {
                        if (dsvServer.getRole() == 2) {
                            // Removed before the checks and added back afterwards, so definition
                            // events do not queue rechecks while this pass is changing the lists.
                            NmmDefinition.removeModelListener(this);
                        }

                        Trace.logInfo("NmmService", "performTask: since server role changed, now performing checks on registered and unregistered NMMs");
                        M_LOGGER.log(Level.INFO, "(" + "NmmService.performTask): Now performing checks on registered and unregistered NMMs");
                        checkRegisteredNmms();
                        checkUnRegisteredNmms();

                        Trace.logInfo("NmmService", "performTask: now overriding built-in NMMs if any");
                        M_LOGGER.log(Level.INFO, "(" + "NmmService.performTask): now overriding built-in NMMs if any");
                        overrideBuiltInNmms();

                        if (dsvServer.getRole() == 1) {
                            Trace.logInfo("NmmService", "performTask: the server is a primary, " + "removing self as model listener for NmmDefinition changes");
                            NmmDefinition.removeModelListener(this);
                        }
                        else if (dsvServer.getRole() == 2) {
                            Trace.logInfo("NmmService", "performTask: the server is a backup, " + "adding self as model listener for NmmDefinition changes");
                            NmmDefinition.addModelListener(this);
                        }
                    }
                    else {
                        Trace.logInfo("NmmService", "performTask: the add-on NMMs were not previously started, starting them now");
                        M_LOGGER.log(Level.INFO, "(" + "NmmService.performTask): The add-on NMMs were not previously started");

                        startAddOnNmms();

                        if (dsvServer.getRole() == 2) {
                            NmmDefinition.addModelListener(this);
                        }
                        // listen for new license keys
                        LicenseKey.addModelListener(this);
                        // The first start returns without a status update. The next pass publishes
                        // status, because the next update time is still 0.
                        return;
                    }
                }
            }
        }

        if (System.currentTimeMillis() >= m_lNextNmmStatusUpdateTime) {
            updateStatusService();
            m_lNextNmmStatusUpdateTime = System.currentTimeMillis() + NMM_STATUS_UPDATE_INTERVAL;
        }
    }

    protected void cleanup() {
        // stop listening for changes in the database
        NmmDefinition.removeModelListener(this);

        // stop the NMMs
        stopNmms();

        // remove them from any internal tracking objects
        m_listRegisteredNmms.clear();
        m_listUnregisteredNmms.clear();
        m_mapUniqueIdNmms.clear();

        // Entry-set iteration on a synchronized map must hold the map's own lock. Each inner list
        // is cleared so holders of a reference to a list also see it emptied.
        synchronized (m_mapTypeIdNmms) {
            Iterator iter = m_mapTypeIdNmms.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry me = (Map.Entry) iter.next();
                Object object = me.getValue();

                if (object instanceof List) {
                    ((List) object).clear();
                }
            }
        }

        m_mapTypeIdNmms.clear();
        m_threadpoolNmmWorkers.close();
    }

    /**
     * Tries to register the unregistered Nmms in the database and starts the
     * ones that succeed.
     */
    private void checkUnRegisteredNmms()
    {
        // Holding the list's own lock keeps other threads from changing it while the iterator
        // walks it; with a synchronized list, iterating without this lock can throw
        // ConcurrentModificationException.
        synchronized (m_listUnregisteredNmms)
        {
            Iterator iter = m_listUnregisteredNmms.iterator();
            while (iter.hasNext())
            {
                Nmm nmm = (Nmm) iter.next();
                int nRegistrationResult = registerNmmInDatabase(nmm);
                // A result of 1 means the registration succeeded
                if (nRegistrationResult == REGISTRATION_SUCCESS)
                {
                    try
                    {
                        Trace
                                .logInfo(
                                        "NmmService",
                                        "checkUnRegisteredNmms: successfully registered Nmm "
                                                + nmm);
                        M_LOGGER
                                .log(
                                        Level.INFO,
                                        new StringBuilder()
                                                .append(nmm)
                                                .append(" (").append("NmmService").append(".checkUnRegisteredNmms): ")
                                                .append("Successfully registered Nmm")
                                                .toString());

                        // Remove the Nmm from the unregistered Nmm list
                        iter.remove();

                        // Register this provider with the ResourceManager
                        ResourceManager.registerProvider((NmmAddOn) nmm);

                        // Add the Nmm to the cache of Nmms
                        cacheRegisteredNmm(nmm);

                        // Caching happens before the start attempt, so an Nmm whose start fails
                        // still stays registered and cached; it is not put back on the
                        // unregistered list.
                        startNmm(nmm, true, NMM_START_MAX_WAIT);
                    } catch (NmmOperationException noe)
                    {
                        // Log the failure
                        Trace.logInfo("NmmService", nmm
                                + " checkUnRegisteredNmms: start command failed");
                        M_LOGGER
                                .log(
                                        Level.WARNING,
                                        new StringBuilder()
                                                .append(nmm)
                                                .append(" (")
                                                .append("NmmService")
                                                .append(".checkUnRegisteredNmms): ")
                                                .append("start command failed")
                                                .toString());

                    }
                }
            }
        }
    }

    /**
     * Validates the database registrations of the registered add-on Nmms and
     * unregisters the ones that are no longer registered
     */
    private void checkRegisteredNmms()
    {
        // Unregistration is collected here and done after the lock is released, because
        // cacheUnregisteredNmm and unLoadNmm change lists that must not be modified while this
        // loop holds the registered list's iterator.
        List noLongerRegisteredList = new ArrayList();
        synchronized (m_listRegisteredNmms)
        {
            Iterator iter = m_listRegisteredNmms.iterator();
            while (iter.hasNext())
            {
                Nmm nmm = (Nmm) iter.next();

                // Only add-on NMMs are checked
                if (nmm instanceof NmmAddOn)
                {
                    // Get the database information
                    Map dbaseInfoMap = getNmmDatabaseInformation((NmmAddOn) nmm);
                    // Both keys present means the definition and this server's mapping exist; a
                    // definition without a mapping is re-registered; no definition at all means
                    // the Nmm is gone and is unregistered.
                    if (dbaseInfoMap.containsKey("nmmDef")
                            && dbaseInfoMap.containsKey("nmmSvrMapping"))
                    {
                        // This Nmm is registered properly
                    } else if (dbaseInfoMap.containsKey("nmmDef")
                            && !dbaseInfoMap
                                    .containsKey("nmmSvrMapping"))
                    {
                        // When the database contained this plugin, but
                        // server-mapping
                        // was removed for some reason, we add it to the
                        // server-mapping here
                        int nRegistrationResult = registerNmmInDatabase(nmm);
                        if (nRegistrationResult == REGISTRATION_SUCCESS)
                        {
                            try
                            {
                                Trace
                                        .logInfo(
                                                "NmmService",
                                                "checkRegisteredNmms: successfully registered Nmm "
                                                        + nmm);
                                M_LOGGER
                                        .log(
                                                Level.INFO,
                                                new StringBuilder()
                                                        .append(nmm)
                                                        .append(" (").append("NmmService").append(".checkRegisteredNmms): ")
                                                        .append("Successfully registered Nmm")
                                                        .toString());

                                // Register this provider with the Resource
                                // Manager
                                ResourceManager.registerProvider((NmmAddOn) nmm);

                                // Start the Nmm
                                startNmm(nmm, true, NMM_START_MAX_WAIT);
                            } catch (NmmOperationException noe)
                            {
                                // Log the failure
                                Trace
                                        .logInfo(
                                                "NmmService",
                                                nmm
                                                        + " checkRegisteredNmms: start command failed");
                                M_LOGGER.log(Level.WARNING,
                                        new StringBuilder().append(nmm)
                                                .append(" (").append("NmmService")
                                                .append(".checkRegisteredNmms): ")
                                                .append("start command failed")
                                                .toString());
                            }
                        } else
                        {
                            // A failed re-registration is treated the same as a missing
                            // definition, so the Nmm gets stopped and unloaded.
                            noLongerRegisteredList.add(nmm);
                        }
                    } else
                    {
                        // Add the Nmm to the no longer registered Nmm list
                        noLongerRegisteredList.add(nmm);
                    }
                }
            }
        }

        // Services that are no longer registered need to be stopped and
        // unregistered
        Iterator iter = noLongerRegisteredList.iterator();
        while (iter.hasNext())
        {
            NmmAddOn nmm = (NmmAddOn) iter.next();
            Trace
                    .logInfo(
                            "NmmService",
                            "checkRegisteredNmms: unregistering previously registered Nmm "
                                    + nmm);
            M_LOGGER
                    .log(
                            Level.INFO,
                            new StringBuilder()
                                    .append(nmm)
                                    .append(" (").append("NmmService").append(".checkRegisteredNmms): ")
                                    .append("unregistering previously registered Nmm")
                                    .toString());

            try
            {

                // The status goes into the database before the stop command, so the stored state
                // is already updated even if stopping fails or times out.
                updateNmmAdminStatusInDatabase(nmm, 3);

                executeNmmControlAction(nmm, NMM_CONTROL_ACTION_STOP, null, 1, NMM_STOP_MAX_WAIT,
                        false);
            } catch (NmmOperationException noe)
            {
                // Log the failure
                Trace.logInfo("NmmService", nmm + " checkRegisteredNmms: stop command failed");
                M_LOGGER.log(Level.WARNING,
                        new StringBuilder().append(nmm).append(" (")
                                .append("NmmService")
                                .append(".checkRegisteredNmms): ")
                                .append("stop command failed").toString());
            }

            // Unload the Nmm
            unLoadNmm(nmm);

            // Register the provider with the ResourceManager
            ResourceManager.registerProvider(nmm);

            // Add the Nmm to the cache of unregistered Nmms
            cacheUnregisteredNmm(nmm);
        }
    }

    /**
     * Gets a NMM by Unique Id
     *
     * @return the NMM or null if the NMM could not be found
     */
    Nmm getNmmByUniqueId(String szUniqueId)
    {
        return (Nmm) m_mapUniqueIdNmms.get(szUniqueId);
    }

    /**
     * Caches the provided NMM in the registered Nmm list
     *
     * @param nmm
     */
    private void cacheRegisteredNmm(Nmm nmm)
    {
        // Get the Nmm ids map
        Map mapIds = nmm.getAllIds();

        // Loop over all the types
        Iterator iterTypes = mapIds.entrySet().iterator();
        while (iterTypes.hasNext())
        {
            Map.Entry me = (Map.Entry) iterTypes.next();
            String szType = (String) me.getKey();

            // Loop over all ids
            Set setIds = (Set) me.getValue();
            Iterator iterIds = setIds.iterator();
            while (iterIds.hasNext())
            {
                String szId = (String) iterIds.next();

                // Keys combine type and id, e.g. type "dsview" and id "42" give "dsview-42".
                String szKey = szType + "-" + szId;
                // For the "dsview" type several Nmms can share one key, so the map holds a list
                // without duplicates; for every other type a later Nmm replaces an earlier one
                // under the same key.
                if (szType.equals("dsview"))
                {
                    // The inner ArrayList is not synchronized; only the get and put on the outer
                    // map are, so concurrent callers adding to the same key can race.
                    List nmmsByDsviewTypeList = (List) m_mapTypeIdNmms
                            .get(szKey);
                    if (nmmsByDsviewTypeList == null)
                    {
                        nmmsByDsviewTypeList = new ArrayList();
                        m_mapTypeIdNmms.put(szKey, nmmsByDsviewTypeList);
                    }
                    if (!nmmsByDsviewTypeList.contains(nmm))
                    {
                        nmmsByDsviewTypeList.add(nmm);
                    }
                } else
                {
                    m_mapTypeIdNmms.put(szKey, nmm);
                }
            }
        }

        // Cache the Nmm by unique Id
        cacheNmmByUniqueId(nmm);

        // Add the Nmm to the list
        m_listRegisteredNmms.add(nmm);
    }

    /**
     * Caches the provided NMM in the unregistered Nmm list
     *
     * @param nmm
     */
    private void cacheUnregisteredNmm(Nmm nmm)
    {
        // Cache the Nmm by unique Id
        cacheNmmByUniqueId(nmm);

        // Add the Nmm to the list
        m_listUnregisteredNmms.add(nmm);
    }

    /**
     * Caches the provided NMM by unique Id
     *
     * @param nmm
     */
    private void cacheNmmByUniqueId(Nmm nmm)
    {
        // Get the unique Id
        String szUniqueId = nmm.getId("uniqueId");
        // An Nmm without a uniqueId stays in the lists but cannot be found through
        // getNmmByUniqueId.
        if (szUniqueId != null)
        {
            m_mapUniqueIdNmms.put(szUniqueId, nmm);
        }
    }

    /**
     * Starts all NMMs including built-in and add-on NMMs
     */
    private void startNmms()
    {
        Trace.logInfo("NmmService", "startNmms entered");
        M_LOGGER.log(Level.INFO, "(NmmService.startNmms): Entered");

        // Built-ins are cached first so that overrideBuiltInNmms, called during add-on start, has
        // them available to compare against.
        startBuiltInNmms();

        // Start add-on Nmms
        startAddOnNmms();

        // Delete dirty datas from plugin
        deleteDirtyDataFromPlugin();
    }

    /**
     * Static and uses the injected static transaction manager, so it works only after injection
     * has set tranz; if tranz is null the first call throws before the try's cleanup is useful.
     */
    public static void deleteDirtyDataFromPlugin() {
        try {
            tranz.begin();
            EntityManager em = tranz.getEntityManager();
            // if count return value > 0, which mean dirty data exist.
            String countSql = "(select count(o.oid) from avocentdatabase.type_mapping m, avocentdatabase.type_owner o, avocentdatabase.nmm_definition nmm where m.oid = o.type_id and o.nmm_id = nmm.oid "
                    + "and nmm.nmmid = 'UniversalManagementGateway' and m.externalvalue in ("
                    + "'avctPm1010','avctPm1020','avctPm1024','avctPm2003','avctPm2006','avctPm2010','avctPm2020','avctPm2024','avctPm3003','avctPm3006','avctPm3010','avctPm3020','avctPm3024','avctPm10','avctPm20') )";
            // Deletes the same rows the count query selects, so the two WHERE clauses and value
            // lists must stay identical or the count no longer predicts what is removed.
            String sql = "delete from avocentdatabase.type_owner where oid in(select o.oid from avocentdatabase.type_mapping m, avocentdatabase.type_owner o, avocentdatabase.nmm_definition nmm where m.oid = o.type_id and o.nmm_id = nmm.oid "
                    + "and nmm.nmmid = 'UniversalManagementGateway' and m.externalvalue in ("
                    + "'avctPm1010','avctPm1020','avctPm1024','avctPm2003','avctPm2006','avctPm2010','avctPm2020','avctPm2024','avctPm3003','avctPm3006','avctPm3010','avctPm3020','avctPm3024','avctPm10','avctPm20') )";
            Query query = em.createNativeQuery(countSql);
            List countList = query.getResultList();
            // The count query returns one row whose single column is cast to BigInteger, so this
            // relies on the native driver mapping COUNT to that type; any other numeric type
            // throws ClassCastException, which the catch below turns into a rollback.
            int count = ((BigInteger)countList.get(0)).intValue();
            if (count > 0) {
                query = em.createNativeQuery(sql);
                count = query.executeUpdate();
                Trace.logInfo("NmmService QWQ", "Deleted " + count + " dirty datas from UMG plugin ");
            }
        } catch (Exception ex) {
            tranz.setRollbackOnly();
            if (ex instanceof SQLException) {
                Trace.logInfo("NmmService QWQ", "Deleted dirty datas error ");
            }
        } finally {
            // end() runs on every path, so the transaction begun above is always closed, whether
            // it commits or rolls back.
            tranz.end();
        }
    }

    /**
     * Creates and caches the built-in NMMs that ship with DSView
     */
    private void startBuiltInNmms()
    {
        Trace.logInfo("NmmService", "startBuiltInNmms entered");
        M_LOGGER.log(Level.INFO, "(NmmService.startBuiltInNmms): Entered");

        // Get the list of built-in Nmm files
        String szNmmDir = ActionServletDSView.findServletContext().getRealPath(
                BUILTIN_NMM_FILE_PATH);
        // listFiles returns null when the path is missing or is not a directory; that case is
        // caught below and no built-ins are loaded.
        File[] aFileList = new File(szNmmDir).listFiles();

        Trace.logInfo("NmmService", "Examining list of files in directory "
                + BUILTIN_NMM_FILE_PATH);

        if (aFileList == null)
        {
            Trace.logInfo("NmmService", "Could not load built-in NMMs, no files found in "
                    + BUILTIN_NMM_FILE_PATH);
            return;
        }

        for (int nFileIdx = 0; nFileIdx < aFileList.length; nFileIdx++)
        {
            File file = aFileList[nFileIdx];

            Trace.logInfo("NmmService", "Examining the File " + file.getName());
            M_LOGGER.log(Level.INFO,
                    new StringBuilder().append(file.getName()).append(" (")
                            .append("NmmService").append(".startBuiltInNmms): ")
                            .append("Examining file").toString());
            // Only regular .xml files become built-in Nmms; one bad file is logged and skipped
            // without stopping the rest.
            if (file.isFile() && file.getName().endsWith(".xml"))
            {
                try
                {
                    Trace.logInfo("NmmService", "Creating built-in NMM "
                            + file.getName());
                    M_LOGGER.log(Level.INFO,
                            new StringBuilder().append(file.getName())
                                    .append(" (").append("NmmService")
                                    .append(".startBuiltInNmms): ")
                                    .append("Creating built-in Nmm").toString());
                    // Create the NMM
                    Nmm nmm = NmmFactory.createNmm(file);

                    Trace.logInfo("NmmService", "Caching built-in NMM " + nmm);
                    M_LOGGER.log(Level.INFO,
                            new StringBuilder().append(nmm).append(" (")
                                    .append("NmmService")
                                    .append(".startBuiltInNmms): ")
                                    .append("Caching the Nmm").toString());
                    // Add it to the registered Nmm list
                    cacheRegisteredNmm(nmm);
                } catch (NmmOperationException noe)
                {
                    // Log the failure
                    Trace.logError("NmmService",
                            "Failed to create a built-in NMM from XML file "
                                    + file.getName(), noe);
                    // Log the failure
                    M_LOGGER.log(Level.SEVERE,
                            new StringBuilder().append(file.getName())
                                    .append(" (").append("NmmService")
                                    .append(".startBuiltInNmms): ")
                                    .append("Failed to create built-in Nmm ")
                                    .append(noe.getMessage()).toString());

                }
            }
        }
    }

    /**
     * Starts the add-on NMMs; synchronized as addNmm is, so an upload never registers the add-on
     * while this scan of the running folder registers it too.
     */
    private synchronized void startAddOnNmms()
    {
        Trace.logInfo("NmmService", "startAddOnNmms entered");
        M_LOGGER.log(Level.INFO, "(NmmService.startAddOnNmms): Entered");

        // Get the DSView Server
        DSViewServer dsvServer = DSViewServer.getThisServer();

        // Do not process add-on NMMs if the DSView Server is missing or in the
        // unaffiliated state (role 0).
        if ((dsvServer == null)
                || (dsvServer.getRole() == 0))
        {
            String szMsgDetails = "This DSViewServer is either null or is in the unaffiliated state, add-on NMMs will not be started ";
            Trace.logInfo("NmmService", szMsgDetails);
            M_LOGGER.log(Level.INFO, "(NmmService.startAddOnNmms): "
                    + szMsgDetails);
            return;
        }

        // Start the Nmms in the running directory
        startRunningDirectoryAddOnNmms();

        // Start the Nmms in the installed and temp directory
        startInstalledDirectoryAddOnNmms();

        // Replace all built in NMMs with an add in NMMs when newer add in NMMs
        // version are available
        overrideBuiltInNmms();

        // Update the status service
        updateStatusService();

        // The flag is set before views are reset and event types validated, so those steps already
        // see add-ons as started.
        m_bAddOnNmmsStarted = true;

        // add-in nmm will already have started. Reset any associations to
        // built-in nmm views at this time.
        UnitElementViews.resetViews();

        validateEventTypes();

        Trace.logInfo("NmmService", "startAddOnNmms done");
        M_LOGGER.log(Level.INFO, "(NmmService.startAddOnNmms): Done");
    }

    /**
     * Starts the NMMs in the running directory
     */
    private void startRunningDirectoryAddOnNmms()
    {
        Trace.logInfo("NmmService", "startRunningDirectoryAddOnNmms entered");
        M_LOGGER.log(Level.INFO, "(NmmService.startRunningDirectoryAddOnNmms): Entered ");

        // Get the list of add-on Nmm files that should be running
        File fileDir = new File(NMM_ADDON_RUNNING_FILE_PATH);
        // A missing directory is created, but nothing is loaded on that run because a new
        // directory holds no jars.
        if (!fileDir.exists())
        {
            Trace.logInfo("NmmService", "Creating directory "
                    + NMM_ADDON_RUNNING_FILE_PATH);
            M_LOGGER.log(Level.INFO, "(NmmService.startRunningDirectoryAddOnNmms): "
                    + "Creating directory " + NMM_ADDON_RUNNING_FILE_PATH);
            if (fileDir.mkdirs())
            {
                Trace.logInfo("NmmService", "Successfully created directory "
                        + NMM_ADDON_RUNNING_FILE_PATH);
                M_LOGGER.log(Level.INFO, "(NmmService.startRunningDirectoryAddOnNmms): "
                        + "Successfully created directory " + NMM_ADDON_RUNNING_FILE_PATH);
            } else
            {
                Trace.logError("NmmService", "Failed to create directory "
                        + NMM_ADDON_RUNNING_FILE_PATH);
                M_LOGGER.log(Level.SEVERE, "(NmmService.startRunningDirectoryAddOnNmms): "
                        + "Failed to create directory " + NMM_ADDON_RUNNING_FILE_PATH);
            }
            return;
        }
        // Get the list of add-on Nmm Jars that should be running
        File[] aFileList = fileDir.listFiles();

        Trace.logInfo("NmmService", "Examining list of files in directory "
                + NMM_ADDON_RUNNING_FILE_PATH);

        if (aFileList == null)
        {
            Trace.logInfo("NmmService", "Could not load add-on NMMs, no files found in "
                    + NMM_ADDON_RUNNING_FILE_PATH);
            return;
        }

        for (int nFileIdx = 0; nFileIdx < aFileList.length; nFileIdx++)
        {
            File file = aFileList[nFileIdx];

            Trace.logInfo("NmmService", "Examining the File " + file.getName());
            M_LOGGER.log(
                    Level.INFO,
                    new StringBuilder().append(file.getName()).append(" (")
                            .append("NmmService")
                            .append(".startRunningDirectoryAddOnNmms): ")
                            .append("Examining file ").toString());
            if (file.isFile() && file.getName().endsWith(".jar"))
            {
                Trace.logInfo("NmmService", "Creating add-on NMM " + file.getName());
                M_LOGGER.log(Level.INFO, new StringBuilder()
                        .append(file.getName()).append(" (").append("NmmService")
                        .append(".startRunningDirectoryAddOnNmms): ")
                        .append("Creating add-on Nmm").toString());
                // Create the NMM
                NmmAddOn nmm = null;
                try
                {
                    // The cast assumes a .jar always produces an NmmAddOn; any other type would
                    // throw ClassCastException, which the NmmOperationException handler does not
                    // catch.
                    nmm = (NmmAddOn) NmmFactory.createNmm(file);

                    // PMP plug-ins are skipped
                    if (isPMPPlugin(nmm))
                    {
                        continue;
                    }

                    // Old UMG plug-ins are skipped
                    if (isUMGOLDPlugin(nmm))
                    {
                        continue;
                    }


                    // Make sure the DSView version is the minimum required
                    // Note: Requires success to register
                    if (!checkMinimumDSViewVersion(nmm))
                    {
                        Trace
                                .logError(
                                        "NmmService",
                                        "The DSView version does not meet the minimum version required, Nmm "
                                                + nmm);
                        M_LOGGER
                                .log(
                                        Level.SEVERE,
                                        new StringBuilder()
                                                .append(nmm)
                                                .append(" (").append("NmmService").append(".startRunningDirectoryAddOnNmms): ")
                                                .append("The DSView version does not meet the minimum version required")
                                                .toString());
                        continue;
                    }

                    // Need to make sure the Nmm being added does not exist as a
                    // consolidated plug-in
                    Identity identityTemp = (Identity) nmm
                            .getXmlDataObject("identity");
                    // The uniqueId comes from the identity data, and the consolidation check runs
                    // before any caching, so a plug-in that is already consolidated never reaches
                    // the registered cache.
                    String szUniqueId = identityTemp
                            .getProperty("uniqueId");
                    // A failed consolidation check is only logged; processing of this Nmm then
                    // continues as if it were not consolidated.
                    try
                    {
                        if (isNmmAlreadyConsolidated(szUniqueId))
                        {
                            Trace
                                    .logError(
                                            "NmmService",
                                            "NMM being added already exists as a consolidated plug-in "
                                                    + nmm);
                            M_LOGGER
                                    .log(
                                            Level.SEVERE,
                                            new StringBuilder()
                                                    .append(nmm)
                                                    .append(" (").append("NmmService").append(".startRunningDirectoryAddOnNmms): ")
                                                    .append("NMM being added already exists as a consolidated plug-in")
                                                    .toString());
                            // Automatically delete the Jar File of the Nmm
                            // being added so that
                            // it does not keep showing up on server restarts
                            deleteNmmJarFile(nmm);

                            continue;
                        }
                    } catch (NmmOperationException noe)
                    {
                        // Log the failure
                        Trace.logError("NmmService",
                                "Failed to check if the NMM being added already exists as a consolidated plug-in "
                                        + file.getName(), noe);
                        // Log the failure
                        M_LOGGER
                                .log(
                                        Level.SEVERE,
                                        new StringBuilder()
                                                .append(file.getName())
                                                .append(" (").append("NmmService").append(".startRunningDirectoryAddOnNmms): ")
                                                .append("Failed to check if the NMM being added already exists as a consolidated plug-in")
                                                .append(noe.getMessage())
                                                .toString());
                    }





                    // Check if the Nmm needs to be upgraded
                    if (isUpgradeRequired(nmm))
                    {
                        try
                        {
                            // Auto upgrade must delete the Jar file associated
                            // with the
                            // oldest version of the Nmm
                            autoUpgradeNmm(nmm, false, true);
                        } catch (NmmOperationException noe)
                        {
                            // Log the error
                            Trace.logError("NmmService", "Failed to auto upgrade Nmm "
                                    + nmm);
                            M_LOGGER.log(Level.SEVERE,
                                    new StringBuilder().append(nmm).append(
                                            " (").append("NmmService").append(
                                            ".startRunningDirectoryAddOnNmms): ")
                                            .append("Failed to auto upgrade Nmm")
                                            .toString());
                        }
                    } else
                    {
                        // Check if the Nmm is already cached. If it is this is
                        // a previous version of the
                        // Nmm that needs to have its associated Jar deleted.
                        Nmm nmmCached = getNmmByUniqueId(nmm
                                .getId("uniqueId"));
                        // A cached Nmm with the same uniqueId means two jars exist; this jar is
                        // deleted only when its version is not newer (compare result <= 0), so
                        // equal versions also remove the jar just scanned. The jar the cached
                        // add-on runs from (one uploaded before this scan) is no second jar.
                        if (nmmCached != null)
                        {
                            if (NmmHelper.compareNmmVersions(
                                    getNmmVersion(nmm), getNmmVersion(nmmCached)) <= 0
                                    && !((nmmCached instanceof NmmAddOn) && file.getName().equals(
                                            ((NmmAddOn) nmmCached).getJarResources().getFile().getName())))
                            {
                                Trace.logInfo("NmmService",
                                        "Deleting Jar file for old Nmm "
                                                + file.getName());
                                M_LOGGER.log(Level.INFO,
                                        new StringBuilder().append(
                                                file.getName()).append(" (")
                                                .append("NmmService").append(
                                                        ".startRunningDirectoryAddOnNmms): ")
                                                .append("Deleting Jar file for old Nmm")
                                                .toString());
                                deleteNmmJarFile(nmm);
                            }

                        } else
                        {
                            // Execute consolidate service
                            // No result expected
                            executeNmmControlActionConsolidate(nmm);

                            Trace.logInfo("NmmService",
                                    "Registering and caching add-on NMM " + nmm);
                            M_LOGGER.log(Level.INFO,
                                    new StringBuilder().append(nmm).append(
                                            " (").append("NmmService").append(
                                            ".startRunningDirectoryAddOnNmms): ")
                                            .append("Registering and caching the Nmm")
                                            .toString());
                            int nRegistrationResult = performNmmRegistrationAndCaching(nmm);
                            // A result of 1 means the registration succeeded
                            if (nRegistrationResult == REGISTRATION_SUCCESS)
                            {
                                try
                                {
                                    Trace.logInfo("NmmService", "Starting add-on NMM "
                                            + nmm);
                                    // Starts without waiting, unlike the timed starts used when
                                    // registrations are re-checked.
                                    startNmm(nmm, false);

                                } catch (NmmOperationException noe)
                                {
                                    // Log the failure
                                    Trace
                                            .logInfo("NmmService", nmm
                                                    + " start command failed");
                                    M_LOGGER.log(Level.WARNING,
                                            new StringBuilder().append(nmm)
                                                    .append(" (").append("NmmService")
                                                    .append(
                                                            ".startRunningDirectoryAddOnNmms): ")
                                                    .append(
                                                            "start command failed")
                                                    .toString());

                                }
                            }
                        }
                    }
                } catch (NmmOperationException noe)
                {
                    // Log the failure and continue to the next Nmm
                    Trace.logError(
                            "NmmService",
                            "Failed to create an add-on NMM from Jar file "
                                    + file.getName(), noe);
                    // Log the failure
                    M_LOGGER
                            .log(
                                    Level.SEVERE,
                                    new StringBuilder()
                                            .append(file.getName())
                                            .append(" (").append("NmmService").append(
                                                    ".startRunningDirectoryAddOnNmms): ")
                                            .append("Failed to create add-on Nmm")
                                            .append(noe.getMessage())
                                            .toString());
                    continue;
                }
            }
        }

        Trace.logInfo("NmmService", "startRunningDirectoryAddOnNmms done");
        M_LOGGER.log(Level.INFO, "(NmmService.startRunningDirectoryAddOnNmms): Done ");
    }

    /**
     * Processes the Add-on NMMs located in the installed directory, once per DSView version.
     * Each Add-on NMM found is either upgraded or added.
     */
    private void startInstalledDirectoryAddOnNmms()
    {
        Trace.logInfo("NmmService", "startInstalledDirectoryAddOnNmms entered");
        M_LOGGER.log(Level.INFO, "(NmmService.startInstalledDirectoryAddOnNmms): Entered");

        // The data file lives in the running directory, not the installed directory, so it
        // survives replacement of the installed jars.
        File propsFile = new File(NMM_ADDON_RUNNING_FILE_PATH+"/"+NMM_ADDON_DATA_FILE_NAME);
        Properties props = new Properties();
        FileInputStream fis = null;
        // A missing or unreadable data file leaves props empty, so the processed version reads as
        // "" and the installed directory is treated as not yet processed.
        if (propsFile.exists())
        {
            try
            {
                Trace.logInfo("NmmService", "Reading "+NMM_ADDON_DATA_FILE_NAME);
                fis = new FileInputStream(propsFile);
                props.load(fis);
            }
            catch (Exception ex)
            {
                ex = null;
            }
            finally
            {
                if (fis != null)
                {
                    try
                    {
                        fis.close();
                    }
                    catch (Exception ex)
                    {
                        ex = null;
                    }
                }
            }
        }

        // The processed marker is keyed by DSView version, so each new server version triggers
        // exactly one pass over the installed directory.
        String szVerProcessed = props.getProperty("installedDirVerProcessed", "");
        String szCurrentVer = VersionHelper.getVersion();
        // Without a current version there is nothing to compare or record, so the directory is
        // skipped and the data file is left unchanged.
        if (szCurrentVer == null)
        {
            Trace.logInfo("NmmService", "Skipping installed directory, failed to get the DSView 3 version");
            M_LOGGER.log(Level.INFO, "(NmmService.startInstalledDirectoryAddOnNmms): Skipping installed directory, failed to get the DSView 3 version");
            return;
        }

        if (szVerProcessed.equals(szCurrentVer))
        {
            Trace.logInfo("NmmService", "Installed directory already processed for version "+szCurrentVer);
            M_LOGGER.log(Level.INFO, "(NmmService.startInstalledDirectoryAddOnNmms): Installed directory already processed for version "+szCurrentVer);
            return;
        }

        Trace.logInfo("NmmService", "Installed directory not previously processed for version "+szCurrentVer);
        // The new version is set in memory only; it reaches disk in the write step at the end,
        // after every jar has been tried.
        props.setProperty("installedDirVerProcessed", szCurrentVer);

        File[] aFileList = new File(NMM_ADDON_INSTALLED_FILE_PATH).listFiles();

        Trace.logInfo("NmmService", "Examining list of files in directory "+NMM_ADDON_INSTALLED_FILE_PATH);
        // listFiles returns null when the directory is missing or cannot be read. Returning here
        // skips the write, so the marker is not saved and the check repeats on the next start.
        if (aFileList == null)
        {
            Trace.logInfo("NmmService", "No files found in "+NMM_ADDON_INSTALLED_FILE_PATH);
            return;
        }
        for (int nFileIdx = 0; nFileIdx < aFileList.length; nFileIdx++)
        {
            File file = aFileList[nFileIdx];
            Trace.logInfo("NmmService", "Examining the File "+file.getName());
            M_LOGGER.log(Level.INFO, file.getName()+" (NmmService.startInstalledDirectoryAddOnNmms): Examining file");
            // Only regular files ending in ".jar" are considered; subdirectories and other files
            // are ignored.
            if (file.isFile() && file.getName().endsWith(".jar"))
            {
                Trace.logInfo("NmmService", "Creating add-on NMM "+file.getName());
                M_LOGGER.log(Level.INFO, file.getName()+" (NmmService.startInstalledDirectoryAddOnNmms): Creating add-on Nmm");
                NmmAddOn nmm = null;
                try
                {
                    nmm = (NmmAddOn)NmmFactory.createNmm(file);
                }
                catch (NmmOperationException noe)
                {
                    Trace.logError("NmmService", "Failed to create an add-on NMM from Jar file "+file.getName(), noe);
                    M_LOGGER.log(Level.SEVERE, file.getName()+" (NmmService.startInstalledDirectoryAddOnNmms): Failed to create add-on Nmm "+noe.getMessage());
                    continue;
                }

                // Skipped plug-ins are neither added nor upgraded, and they still count as
                // processed for this version once the marker is saved.
                if (isPMPPlugin(nmm) || isUMGOLDPlugin(nmm))
                {
                    // PMP and UMG OLD plug-ins are skipped
                    continue;
                }

                if (checkMinimumDSViewVersion(nmm) == false)
                {
                    Trace.logError("NmmService", "The DSView version does not meet the minimum version required, Nmm "+nmm);
                    M_LOGGER.log(Level.SEVERE, nmm+" (NmmService.startRunningDirectoryAddOnNmms): The DSView version does not meet the minimum version required");
                    continue;
                }

                Identity identityTemp = (Identity)nmm.getXmlDataObject("identity");
                String szUniqueId = identityTemp.getProperty("uniqueId");
                try
                {
                    // If this check throws, the error is logged and processing goes on as if the
                    // NMM were not consolidated.
                    if (isNmmAlreadyConsolidated(szUniqueId) == true)
                    {
                        Trace.logError("NmmService", "NMM being added already exists as a consolidated plug-in "+nmm);
                        M_LOGGER.log(Level.SEVERE, nmm+" (NmmService.startRunningDirectoryAddOnNmms): NMM being added already exists as a consolidated plug-in");
                        continue;
                    }
                }
                catch (NmmOperationException noe)
                {
                    Trace.logError("NmmService", "Failed to check if the NMM being added already exists as a consolidated plug-in "+file.getName(), noe);
                    M_LOGGER.log(Level.SEVERE, file.getName()+" (NmmService.startRunningDirectoryAddOnNmms): Failed to check if the NMM being added already exists as a consolidated plug-in"+noe.getMessage());
                }

                // An upgrade needs an existing database entry with a lower running version;
                // otherwise the NMM is only added, and only when no NMM with the same unique ID is
                // cached.
                if (isUpgradeRequired(nmm) == true)
                {
                    try
                    {
                        // Both flags are true: a final jar is built from the installed jar, and
                        // the old NMM's jar is deleted once the upgrade succeeds.
                        autoUpgradeNmm(nmm, true, true);
                    }
                    catch (NmmOperationException noe)
                    {
                        Trace.logError("NmmService", "Failed to auto upgrade Nmm "+nmm);
                        M_LOGGER.log(Level.SEVERE, nmm+" (NmmService.startInstalledDirectoryAddOnNmms): Failed to auto upgrade Nmm");
                    }
                }
                else
                {
                    // An Add-on NMM with the same unique ID must not be in the list of cached NMMs
                    Nmm nmmCached = getNmmByUniqueId(nmm.getId("uniqueId"));
                    if (nmmCached != null)
                    {
                        // Cannot auto add this NMM since it is already cached
                        Trace.logInfo("NmmService", "An Nmm with the same unique ID is already cached "+nmm);
                        M_LOGGER.log(Level.INFO, nmm+" (NmmService.startInstalledDirectoryAddOnNmms): An Nmm with the same unique ID is already cached");
                    }
                    else
                    {
                        try
                        {
                            autoAddNmm(nmm);
                        }
                        catch (NmmOperationException noe)
                        {
                            Trace.logError("NmmService", "Failed to auto add Nmm "+nmm);
                            M_LOGGER.log(Level.SEVERE, nmm+" (NmmService.startInstalledDirectoryAddOnNmms): Failed to auto add nmm");
                        }
                    }
                }
            }
        }

        // Failures to create or write the data file are swallowed, which leaves the marker unsaved
        // and the directory processed again on the next start.
        Trace.logInfo("NmmService", "Writing "+NMM_ADDON_DATA_FILE_NAME);
        FileOutputStream fos = null;
        try
        {
            if (propsFile.exists() == false)
            {
                propsFile.createNewFile();
            }
            fos = new FileOutputStream(propsFile);
            props.store(fos, null);
        }
        catch (Exception ex)
        {
            ex = null;
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (Exception ex)
                {
                    ex = null;
                }
            }
        }

        Trace.logInfo("NmmService", "startInstalledDirectoryAddOnNmms done");
        M_LOGGER.log(Level.INFO, "(NmmService.startInstalledDirectoryAddOnNmms): Done");
    }

    /**
     * Indicates whether or not an upgrade is required for the Add-on NMM.  An upgrade is required
     * when the version of the NMM is greater than the running version stored in the database.  This
     * method relies on the NmmIdentityFeatureInterface to obtain the version of the NMM being
     * added.
     *
     * @return	true if an upgrade is required for the Add-on NMM; otherwise return false.
     */
    private boolean isUpgradeRequired(NmmAddOn nmm)
    {
        // A missing identity feature means no version can be read, so no upgrade is reported.
        NmmIdentityFeatureInterface nifi = (NmmIdentityFeatureInterface)nmm.getFeatureInterface("NmmIdentity");

        // See if there is an existing entry in the database for this Add-on NMM
        Map dbaseInfoMap = getNmmDatabaseInformation(nmm);
        NmmDefinition nmmDef = (NmmDefinition)dbaseInfoMap.get("nmmDef");
        if (nmmDef == null || nifi == null)
        {
            return false;
        }
        NmmDSViewServerMapping dsvServerMapping = (NmmDSViewServerMapping)dbaseInfoMap.get("nmmSvrMapping");
        if (dsvServerMapping == null)
        {
            return false;
        }

        try
        {
            String szVersion = nifi.getVersion();

            // When the resulting comparison is > 0, then the version is greater than the previously
            // used version
            if (NmmHelper.compareNmmVersions(szVersion, dsvServerMapping.getRunningVersion()) <= 0)
            {
                return false;
            }
        }
        catch (NmmOperationException noe)
        {
            // The versions could not be compared, no upgrade
            return false;
        }

        return true;
    }

    /**
     * Automatically upgrades the Add-on NMM.  An existing NMM with the same unique ID is stopped
     * first and restarted when the upgrade fails.
     *
     * @param	nmm	the NMM being upgraded.
     * @param	bCreateNewNmm	true if a new NmmAddOn must be created; otherwise use the NMM passed in as the new NMM.
     * 		When true, the jar file from nmm is used to create the final jar file and the new NMM is
     * 		created from the final jar file.
     * @param	bDeleteOldNmmJar	true if the existing NMM's jar file should be deleted; otherwise false.
     *
     * @throws NmmOperationException	if the auto upgrade failed.
     */
    private void autoUpgradeNmm(NmmAddOn nmm, boolean bCreateNewNmm, boolean bDeleteOldNmmJar) throws NmmOperationException
    {
        Trace.logInfo("NmmService", "Auto upgrading Nmm "+nmm);
        M_LOGGER.log(Level.INFO, nmm+" (NmmService.autoUpgradeNmm): Auto upgrading the Nmm");

        // The existing NMM may not be cached. In that case nothing is stopped or restarted, and
        // the prior version is read from the database instead.
        Nmm nmmExisting = getNmmByUniqueId(nmm.getId("uniqueId"));
        if (nmmExisting != null)
        {
            // Stop the Nmm
            executeNmmControlAction(nmmExisting, NMM_CONTROL_ACTION_STOP, null, 1, -1L, false);
            // Update the admin status of the existing Nmm in the database
            updateNmmAdminStatusInDatabase(nmmExisting, 3);
        }

        File newNmmFile = null;
        NmmAddOn nmmUpgradeTo = nmm;
        if (bCreateNewNmm == true)
        {
            Identity identity = (Identity)nmm.getXmlDataObject("identity");
            newNmmFile = createFinalNmmJarFile(identity, nmm.getJarResources().getFile());
            // A null file means the final jar could not be built; the existing NMM is restarted
            // before reporting 109.
            if (newNmmFile == null)
            {
                // Failed to create a new NMM Jar file, restart the existing Nmm
                if (nmmExisting != null)
                {
                    try
                    {
                        startNmm(nmmExisting, true);
                    }
                    catch (NmmOperationException noeIgnore)
                    {
                        Trace.logInfo("NmmService", nmmExisting+" failed to restart existing Nmm");
                        M_LOGGER.log(Level.WARNING, nmmExisting+" (NmmService.autoUpgradeNmm): failed to restart existing Nmm");
                    }
                }
                throw new NmmOperationException(NmmErrorCode.FILE_IO_ERROR);
            }

            try
            {
                nmmUpgradeTo = (NmmAddOn)NmmFactory.createNmm(newNmmFile);
            }
            catch (NmmOperationException noe)
            {
                // Remove the file that was created
                newNmmFile.delete();
                // Failed to create the new Nmm, restart the existing Nmm
                if (nmmExisting != null)
                {
                    try
                    {
                        startNmm(nmmExisting, true);
                    }
                    catch (NmmOperationException noeIgnore)
                    {
                        Trace.logInfo("NmmService", nmmExisting+" failed to restart existing Nmm");
                        M_LOGGER.log(Level.WARNING, nmmExisting+" (NmmService.autoUpgradeNmm): failed to restart existing Nmm");
                    }
                }
                throw noe;
            }
        }

        try
        {
            // Prepare the data map for the upgrade action sent to the new Nmm
            Map upgradeDataMap = new HashMap();
            // These keys form the upgrade data sent to the new NMM; avctLastVersion carries the
            // version being upgraded from, or "" when it is unknown.
            upgradeDataMap.put("AvctClassification", "avctNmmUpgradeData");

            String szExistingVersion = "";
            if (nmmExisting != null)
            {
                // When the existing Nmm is cached, obtain the version from the Nmm
                szExistingVersion = getNmmVersion(nmmExisting);
            }
            else
            {
                // The existing Nmm is not cached, obtain the version from the database
                Map dbaseInfoMap = getNmmDatabaseInformation(nmm);
                NmmDSViewServerMapping svrMapping = (NmmDSViewServerMapping)dbaseInfoMap.get("nmmSvrMapping");
                if (svrMapping != null)
                {
                    szExistingVersion = svrMapping.getRunningVersion();
                }
            }
            upgradeDataMap.put("avctLastVersion", szExistingVersion);

            // Perform the upgrade action, the new Nmm will process this data.
            executeNmmControlAction(nmmUpgradeTo, NMM_CONTROL_ACTION_UPGRADE, upgradeDataMap, 1, -1L, true);
        }
        catch (NmmOperationException noe)
        {
            // The upgrade failed, restart the existing Nmm
            if (nmmExisting != null)
            {
                try
                {
                    startNmm(nmmExisting, true);
                }
                catch (NmmOperationException noeIgnore)
                {
                    Trace.logInfo("NmmService", nmmExisting+" failed to restart existing Nmm");
                    M_LOGGER.log(Level.WARNING, nmmExisting+" (NmmService.autoUpgradeNmm): failed to restart existing Nmm");
                }
            }
            // Remove the file that was created
            if (newNmmFile != null)
            {
                newNmmFile.delete();
            }
            throw noe;
        }

        // When the code reaches this point, the upgrade was successful

        if (nmmExisting != null)
        {
            // unload the Nmm that was upgraded
            unLoadNmm(nmmExisting);
        }

        // Now process consolidated plug-ins according to the new Add-on NMM
        executeNmmControlActionConsolidate(nmmUpgradeTo);

        // Register the new NMM
        int nRegistrationResult = performNmmRegistrationAndCaching(nmmUpgradeTo);
        // Result 2 means registration failed, result 1 means the NMM may be started, and any other
        // value registers it without starting it.
        if (nRegistrationResult == REGISTRATION_FAIL)
        {
            // Registration failed
            if (nmmExisting != null)
            {
                try
                {
                    // Re-cache and restart the existing Nmm
                    cacheRegisteredNmm(nmmExisting);
                    startNmm(nmmExisting, true);
                }
                catch (NmmOperationException noeIgnore)
                {
                    Trace.logInfo("NmmService", nmmExisting+" failed to restart existing Nmm");
                    M_LOGGER.log(Level.WARNING, nmmExisting+" (NmmService.autoUpgradeNmm): failed to restart existing Nmm");
                }
            }
            // Remove the file that was created
            if (newNmmFile != null)
            {
                newNmmFile.delete();
            }
            throw new NmmOperationException(NmmErrorCode.NMM_REGISTRATION_FAILED);
        }

        // The old jar is deleted only after registration succeeds, so every earlier failure can
        // still restart the existing NMM from its own jar.
        if ((bDeleteOldNmmJar == true) && (nmmExisting != null))
        {
            deleteNmmJarFile((NmmAddOn)nmmExisting);
        }

        if (nRegistrationResult == REGISTRATION_SUCCESS)
        {
            try
            {
                Trace.logInfo("NmmService", "Starting add-on NMM "+nmm);
                // A start failure is only logged; the upgrade is still treated as complete.
                startNmm(nmmUpgradeTo, true);
            }
            catch (NmmOperationException noeIgnore)
            {
                Trace.logInfo("NmmService", nmmUpgradeTo+" failed to start new Nmm");
                M_LOGGER.log(Level.WARNING, nmmUpgradeTo+" (NmmService.autoUpgradeNmm): failed to start new Nmm");
            }
        }
    }

    /**
     * Automatically adds the Add-on NMM: a final jar file is created, the new NMM is registered
     * and cached, and started when the registration result allows it.
     */
    private void autoAddNmm(NmmAddOn nmm) throws NmmOperationException
    {
        Trace.logInfo("NmmService", "Auto adding Nmm "+nmm);
        M_LOGGER.log(Level.INFO, nmm+" (NmmService.autoAddNmm): Auto adding the Nmm");

        Identity identity = (Identity)nmm.getXmlDataObject("identity");
        if (identity == null)
        {
            Trace.logError("NmmService", "Could not auto add an NMM, missing identity interface Nmm "+nmm);
            throw new NmmOperationException(NmmErrorCode.MISSING_XML_DATA);
        }

        // Create a new Add-on NMM jar file to use to create the new Add-on NMM
        File finalFile = createFinalNmmJarFile(identity, nmm.getJarResources().getFile());
        if (finalFile == null)
        {
            Trace.logError("NmmService", "Could not auto add an Nmm, failed to create a new Jar file, Nmm "+nmm);
            throw new NmmOperationException(NmmErrorCode.FILE_IO_ERROR);
        }

        Nmm nmmNew = null;
        try
        {
            Trace.logInfo("NmmService", "Creating new NmmAddOn from Jar file "+finalFile.getName());
            nmmNew = NmmFactory.createNmm(finalFile);
        }
        catch (NmmOperationException noe)
        {
            // Remove the Jar file that was created
            finalFile.delete();

            Trace.logError("NmmService", "Could not auto add an Nmm, NmmFactory.createNmm failed for  Jar file "+finalFile.getName());
            throw noe;
        }

        Trace.logInfo("NmmService", "Registering and caching NMM "+nmmNew);
        int nRegistrationResult = performNmmRegistrationAndCaching(nmmNew);
        if (nRegistrationResult == REGISTRATION_FAIL)
        {
            // Registration failed
            Trace.logError("NmmService", "Could not auto add an Nmm, registration failed for  Jar file "+finalFile.getName());
            // The final jar is removed when registration fails, so no unregistered jar is left
            // behind.
            finalFile.delete();
            throw new NmmOperationException(NmmErrorCode.NMM_REGISTRATION_FAILED);
        }

        // Start this NMM
        if (nRegistrationResult == REGISTRATION_SUCCESS)
        {
            try
            {
                Trace.logInfo("NmmService", "Starting NMM "+nmmNew);
                startNmm(nmmNew, true);
            }
            catch (NmmOperationException noeIgnore)
            {
                Trace.logInfo("NmmService", nmmNew+" failed to start new Nmm");
                M_LOGGER.log(Level.WARNING, nmmNew+" (NmmService.autoAddNmm): failed to start new Nmm");
            }
        }
    }

    /**
     * Stops all NMMs, waits up to NMM_STOP_MAX_WAIT milliseconds for them to stop and then calls
     * cleanup on every Add-on NMM.
     */
    private void stopNmms()
    {
        Trace.logInfo("NmmService", "stopNmms entered");
        // All NMMs are asked to stop first, and then this method waits on them together, so the
        // total wait is bounded by NMM_STOP_MAX_WAIT rather than paid once per NMM.
        Nmm[] aNmms = getAllNmms();
        Nmm nmm = null;
        List nmmsStoppingList = new ArrayList();
        for (int nIdx = 0; nIdx < aNmms.length; nIdx++)
        {
            try
            {
                nmm = aNmms[nIdx];
                NmmControlFeatureInterface ncfi = (NmmControlFeatureInterface)nmm.getFeatureInterface("NmmControl");
                if (ncfi != null)
                {
                    Trace.logInfo("NmmService", "Stopping NMM "+nmm);
                    ncfi.stop();
                    // Only NMMs whose stop call did not throw are tracked for the wait.
                    nmmsStoppingList.add(nmm);
                }
                else
                {
                    Trace.logInfo("NmmService", "No NmmControlFeatureInterface, cannot stop NMM "+nmm);
                }
            }
            catch (NmmOperationException noe)
            {
                Trace.logError("NmmService", "Error occurred when attempting to stop NMM "+nmm, noe);
            }
        }

        Trace.logInfo("NmmService", "Giving the Nmms a chance to stop, total="+nmmsStoppingList.size());
        // The list is checked every 500 ms until it is empty or the deadline passes, for example
        // 75000 ms by default, which is at most about 150 polls.
        long lStopWaitingTime = System.currentTimeMillis() + NMM_STOP_MAX_WAIT;
        while (System.currentTimeMillis() < lStopWaitingTime && !nmmsStoppingList.isEmpty())
        {
            try
            {
                Thread.sleep(500L);
            }
            catch (InterruptedException ie)
            {
                // An interrupt ends the wait at once, but cleanup still runs on every NMM.
                break;
            }
            // Remove the Nmms whose operational status is 1
            Iterator iter = nmmsStoppingList.iterator();
            while (iter.hasNext())
            {
                nmm = (Nmm)iter.next();
                if (getNmmOperStatusDirect(nmm) == 1)
                {
                    iter.remove();
                }
            }
        }

        // Cleanup runs on every NMM with an AddOn feature, including those that never reported
        // status 1 before the deadline.
        for (int nIdx = 0; nIdx < aNmms.length; nIdx++)
        {
            try
            {
                nmm = aNmms[nIdx];
                AddOnFeatureInterface aofi = (AddOnFeatureInterface)nmm.getFeatureInterface("AddOn");
                if (aofi != null)
                {
                    Trace.logInfo("NmmService", "Calling cleanup on NMM "+nmm);
                    aofi.cleanup();
                }
            }
            catch (NmmOperationException noe)
            {
                Trace.logError("NmmService", "Error occurred when attempting to call cleanup on NMM "+nmm, noe);
            }
        }
        aNmms = null;
        nmmsStoppingList.clear();
        nmmsStoppingList = null;
        // Clearing the flag marks the Add-on NMMs as no longer started.
        m_bAddOnNmmsStarted = false;
    }

    /**
     * This method creates a temporary file given an input stream.
     *
     * @param	is  an instance of an input stream that contains data that will be written to the
     * 		created File object.
     * @param	szPrefix	prefix portion of file name.
     * @param	szSuffix	suffix portion of file name.
     *
     * @return	a File object that is a temporary file.  The file will be marked for deletion
     * 		on exit of the virtual machine.
     *
     * @throws ExceptionRequestFailed when an error occurs creating temporary file.
     */
    private File createTempFile(InputStream is, String szPrefix, String szSuffix) throws ExceptionRequestFailed
    {
        FileOutputStream fos = null;
        File file = null;
        try
        {
            file = File.createTempFile(szPrefix, szSuffix);
            // deleteOnExit removes the file only when the JVM exits normally, so callers may
            // delete it earlier themselves.
            file.deleteOnExit();
            fos = new FileOutputStream(file);
            int nBytesRead = 0;
            byte[] abyDataToWrite = new byte[4096];
            // Copying runs until the stream ends; the caller's stream is not closed here.
            while ((nBytesRead = is.read(abyDataToWrite)) != -1)
            {
                fos.write(abyDataToWrite, 0, nBytesRead);
            }
        }
        catch (Exception ex)
        {
            Trace.logError("NmmService", "Error occurred while creating temp file", ex);
            // Any failure, including one from creating the temp file, is reported as
            // ExceptionRequestFailed. A partly written file can remain until the JVM exits.
            throw new ExceptionRequestFailed();
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.flush();
                }
                catch (Exception ex)
                {
                    ex = null;
                }
                try
                {
                    fos.close();
                }
                catch (Exception ex)
                {
                    ex = null;
                }
                fos = null;
            }
        }
        return file;
    }

    /**
     * Copies src to dst in 4096-byte chunks. When dst exists and bOverwrite is false, the method
     * throws before either file is opened, so dst is left unchanged. Any I/O failure is logged and
     * rethrown as ExceptionRequestFailed, and dst may then hold a partial copy.
     */
    private void copyFile(File src, File dst, boolean bOverwrite) throws ExceptionRequestFailed
    {
        FileInputStream fis  = null;
        FileOutputStream fos = null;

        // This check has to come before the streams are opened, because opening a FileOutputStream
        // truncates an existing file.
        if(dst.exists() && !bOverwrite ) throw new ExceptionRequestFailed();

        try {
            fis = new FileInputStream(src);
            fos = new FileOutputStream(dst);

            int nBytesRead = 0;
            byte[] abyDataToWrite = new byte[4096];

            // read returns -1 only at end of stream. Each pass writes just the nBytesRead bytes
            // filled by that read, so a short final chunk never writes stale bytes left in the
            // buffer.
            while (( nBytesRead = fis.read( abyDataToWrite )) != -1 )
            {
                fos.write( abyDataToWrite, 0, nBytesRead );
            }
        } catch(Exception ex) {
            Trace.logError("NmmService", "Error occurred while copying file", ex);
            throw new ExceptionRequestFailed();
        } finally {
            // The output stream is flushed and closed before the input stream. Each close is
            // attempted on its own, so a failure on one stream never keeps the other open.
            if( fos != null ) {
                try {
                    fos.flush();
                } catch( Exception ex ) {
                    // nothing to do..
                }
                try {
                    fos.close();
                } catch( Exception ex ) {
                    // nothing to do..
                }
                fos = null;
            }

            if( fis != null ) {
                try {
                    fis.close();
                } catch( Exception ex ) {
                    // nothing to do..
                }
                fis = null;
            }
        }
    }

    /**
     * Loads an NMM, registering it in the database if applicable. Unless registration fails, the NMM is registered
     * as a resource provider (if it is an NmmAddOn) and cached according to the registration result. If the NMM
     * fails to register, it is not cached.
     *
     * @param nmm nmm to register and start up
     * @return 1 if the Nmm is successfully registered. 2 if there is a SQL or NMM Operation exception during the registration attempt. 3 if
     *         there is no registration attempted because role is not primary. 4 if the nmm is unlicensed (therefore will be marked unmanaged but
     *         will still be loaded.)
     */
    @SuppressWarnings("unchecked")
    int performNmmRegistrationAndCaching(Nmm nmm)
    {
        // Try to register the nmm in the database
        int nRegistrationResult = registerNmmInDatabase(nmm);

        // When registration fails (2), the NMM is neither registered as a
        // resource provider nor put in any cache.
        if(nRegistrationResult != REGISTRATION_FAIL) {
            // Only NmmAddOns supply resources. Results 1, 3 and 4 all register the provider, so an
            // Nmm on a non-primary server or an unlicensed Nmm still serves its resources.
            if(nmm instanceof NmmAddOn) {
                // Registering resources for this Nmm (whether registered or unregistered)
                Trace.logInfo("NmmService", "Registering as a resource provider for NMM " + nmm);
                ResourceManager.registerProvider((NmmAddOn)nmm);
            }

            // Note: the nRegistrationResult will only be 3 when this
            // server is not the primary.
            if(nRegistrationResult == REGISTRATION_NOT_PRIMARY) {
                Trace.logInfo("NmmService", "Adding to the unregistered NMM cache, NMM " + nmm);
                cacheUnregisteredNmm(nmm);
            }

            // The Nmms to consolidate are removed before the consolidating Nmm is cached, so the
            // caches never hold the consolidating Nmm alongside the Nmms it replaces.
            if(nRegistrationResult == REGISTRATION_SUCCESS) {
                //Before we add the consolidating Nmm, we need to remove any Nmms that it is consolidating.
                List lConsolidation = new ArrayList();
                NmmConsolidationFeatureInterface ncfi = (NmmConsolidationFeatureInterface)
                    nmm.getFeatureInterface("NmmConsolidation");
                if(ncfi != null) {
                    try {
                        lConsolidation = ncfi.getNmmsToConsolidate();
                        if(!lConsolidation.isEmpty()) {
                            Iterator iter = lConsolidation.iterator();
                            while(iter.hasNext()) {
                                String szUniqueId = (String)iter.next();
                                // Unique ids that match no loaded Nmm are skipped, so only Nmms
                                // that are present are removed.
                                Nmm nmmToBeRemoved = getNmmByUniqueId(szUniqueId);
                                if(nmmToBeRemoved != null) {
                                    removeConsolidatedNmm(szUniqueId);
                                }
                            }
                        }
                    } catch (NmmOperationException noe) {
                        // A failure here is only logged. The consolidating Nmm is still cached
                        // below, even if some of the Nmms it consolidates were not removed.
                        Trace.logError("NmmService", "Failed to remove Nmm(s) to consolidate");
                    }
                }

                Trace.logInfo("NmmService", "Adding to the registered NMM cache, NMM " + nmm);
                cacheRegisteredNmm(nmm);
            }

            // Status 7 is written to the database only after the Nmm has been cached as
            // registered.
            if(nRegistrationResult == 4) {
                // The unlicensed Nmm is cached as registered so that
                // it is visible in the admin system.
                cacheRegisteredNmm(nmm);

                // Since this NMM is not licensed, record that
                // in its admin status in the database.
                updateNmmAdminStatusInDatabase(nmm, 7);
            }
        }

        // Return the registration result. If it is (1) the nmm has been registered in the
        // database. If it is (2) then something failed during registration and it should
        // not be registered as a resource provider. If it is (3) then this server is not the
        // primary and we did not attempt to register. If it is (4) the nmm is unlicensed.
        return nRegistrationResult;
    }

    /**
     * Only NmmAddOns count as registered when both the "nmmDef" and the "nmmSvrMapping" entries
     * are present. Any other Nmm always counts as registered.
     */
    private boolean isNmmRegisteredInDatabase(Nmm nmm)
    {
        boolean bResult = false;

        if(!(nmm instanceof NmmAddOn)) {
            // Only NmmAddOns are registered in the database
            bResult = true;
        } else {
            // Registered when both the definition and the server mapping exist
            Map dbaseInfoMap = getNmmDatabaseInformation((NmmAddOn)nmm);
            if(dbaseInfoMap.containsKey("nmmDef") &&
               dbaseInfoMap.containsKey("nmmSvrMapping")) {
                bResult = true;
            }
        }

        return bResult;
    }

    /**
     * This method is used to register an NMM in the database.
     *
     * @param nmm NMM to be registered
     *
     * @return 1 if the Nmm is successfully registered. 2 if there is a SQL or NMM Operation exception during the
     *         registration attempt. 3 if there is no registration attempted because role is not primary. 4 if
     *         the nmm is unlicensed (therefore will be marked unmanaged but will still be loaded.)
     */
    private int registerNmmInDatabase(Nmm nmm){
        try {

            NmmIdentityFeatureInterface nifi = (NmmIdentityFeatureInterface) nmm
                    .getFeatureInterface("NmmIdentity");
            NmmElementFeatureInterface nefi = (NmmElementFeatureInterface) nmm
                    .getFeatureInterface("NmmElement");
            NmmViewFeatureInterface nvfi = (NmmViewFeatureInterface) nmm
                    .getFeatureInterface("NmmView");

            // Both interfaces are needed to register. This check happens before tranz.begin(), so
            // this early return never reaches the end() in finally without a matching begin().
            if(nifi == null || nefi == null) {
                // Identity feature interface is invalid, cannot register the Nmm
                Trace.logError("NmmService", "Failed to register Nmm, the Nmm does not have " +
                        "an identity feature interface or element feature interface");
                return REGISTRATION_FAIL;
            }

            // Every return from here on, including the return of 3 for a non-primary server, goes
            // through finally, where tranz.end() closes this transaction.
            tranz.begin();
            NmmDefinition nmmDef = NmmDefinition.findByNmmAndDomainName(tranz, nifi.getId(), nifi
                    .getDomainName());

            DSViewServer dsviewServer = DSViewServer.getThisServer(tranz);

            NmmDSViewServerMapping svrMapping = null;
            // No definition exists yet. Only a server with role 1 may create one, so on any other
            // server (or when this server is missing) the method returns 3 and writes nothing.
            if(nmmDef == null){
                // This nmm is not registered; only the primary registers it

                if(dsviewServer == null || dsviewServer.getRole() != 1){
                    Trace.logInfo("NmmService",
                            "Cannot register Nmm, this is not the primary DSView server, Nmm " + nmm);
                    return REGISTRATION_NOT_PRIMARY;
                }

                nmmDef = GlobalInjectService.getService(NmmDefinition.class);
                svrMapping = GlobalInjectService.getService(NmmDSViewServerMapping.class);
            } else {

                // The Nmm is already registered, let's see if we have a mapping,
                // if not, make a new one
                svrMapping = NmmDSViewServerMapping.findByDSViewServerAndNmm(tranz,
                        dsviewServer, nmmDef);
                if(svrMapping == null)
                    svrMapping = GlobalInjectService.getService(NmmDSViewServerMapping.class);
            }

            // The definition is saved before the mapping, because the mapping refers to it through
            // setNmm.
            nmmDef.setDomainName(nifi.getDomainName());
            nmmDef.setNmmId(nifi.getId());
            nmmDef.setLicenseId(nifi.getLicenseId());
            nmmDef.save(tranz);

            // Set the mapping attributes
            svrMapping.setNmm(nmmDef);
            svrMapping.setDSViewServer(dsviewServer);
            svrMapping.setRunningVersion(nifi.getVersion());
            // Saving the registration clears any pending version, and the running version becomes
            // the one reported by the Nmm.
            svrMapping.setPendingVersion("");
            // -1 means no admin status has been set yet, so a new mapping starts at 2. A status
            // already in the database, such as 3, is kept across re-registration.
            if(svrMapping.getAdminStatus() == -1) {
                svrMapping.setAdminStatus(2);
            }
            svrMapping.save(tranz);

            // Only the primary registers the unit types
            if(dsviewServer.getRole() == 1) {
                nefi.registerTypes(tranz, nmmDef);
            }

            // Update the running NMM (not in the db) with its type
            // elements so that it is known which NMM supports them
            updateNmmWithTypes(tranz, nmm);

            if(dsviewServer.getRole() == 1) {
                Trace.logInfo("NmmService", "There is a new view to be registered.");
                List elementList = nefi.getTypes(0);
                // An Nmm that has no view feature interface gets default views assigned by element
                // category.
                if(nvfi!=null) {

                    nvfi.registerViews(tranz ,nmmDef ,elementList);
                } else {
                    setDefaultElementViews(tranz, nmmDef, elementList);
                }
                Trace.logInfo("NmmService", "View registration complete.");
            }


            Trace.logInfo("NmmService", "Nmm Registration complete.");
            // Licensing is checked after the database work. An unlicensed Nmm is still registered,
            // but the method returns 4 instead of 1.
            if(checkNmmLicense(nmm)) {
                return 1;
            }
            else{
                return 4;
            }
        } catch(NmmOperationException noe) {
            Trace.logError("NmmService", "Failed to register an Nmm");
            // Both failure paths mark the transaction for rollback before end() runs in finally,
            // so a partial definition or mapping is not kept.
            tranz.setRollbackOnly();
            return REGISTRATION_FAIL;
        } catch(SQLException sqle) {
            Trace.logError("NmmService",
                    "Database error during Nmm registration for Nmm " + nmm,sqle);
            tranz.setRollbackOnly();
            return REGISTRATION_FAIL;
        } finally {
            Trace.logInfo("NmmService:finally", "-----------------Go to finally-------------------");
            tranz.end();
        }
    }

    /**
     * Links each unit type in elementList to a default view. A type whose only category is cascade
     * device gets no view. A type whose only category is target device gets the target device
     * view. Every other type gets the appliance view. A mapping that already exists is not added
     * again. Any failure is rethrown as NmmOperationException.
     */
    public void setDefaultElementViews(TransactionManager tzm, NmmDefinition nmmDefinition, List elementList) throws NmmOperationException {

        try {
            String szViewName;
            long ViewId ;
            Views defaultView;
            Iterator <ElementData> iter = (Iterator <ElementData>)elementList.iterator();
            while(iter.hasNext()){
                ElementData elementData = iter.next();
                szViewName = "";
                ViewId = 0;
                TypeMapping elementMapping = null;  //will always have a unit type passed in
                TypeMapping typeMapping = null;

                // Scope 0 types are looked up without the Nmm's id and domain, and a missing
                // mapping for them is an error. For any other scope, a missing mapping is only
                // detected later, when elementMapping is used.
                if (elementData.getScope() == 0) {
                    Trace.logInfo("NmmService", "Unit with System Scope "+ elementData.getType());
                    elementMapping = TypeMapping.findTypebyExternalValue(tzm,
                            TypeMapping.UNIT_TYPE, elementData.getType(), elementData.getScope());
                    if(elementMapping == null ){
                        Trace.logError("NmmService", "Problem getting mapping for " + elementData.getType());
                        throw new NmmOperationException("Problem getting mapping");
                    }

                } else {
                    Trace.logInfo("NmmService",
                            "Registering unit type[" + elementData.getType() +"]" +" scope["+ elementData.getScope()+"]");
                    elementMapping = TypeMapping.findTypebyExternalValue(tzm,
                            nmmDefinition.getNmmId(),
                            nmmDefinition.getDomainName(),
                            0, elementData.getType(), elementData.getScope());
                }
                List categoryList = elementData.getCategoriesAsList();
                if ((categoryList.size() == 1) && (categoryList.contains("avctCategoryCascadeDevice")) ) {
                        //There is no default view for this type.
                } else if ( (categoryList.size() == 1) && (categoryList.contains("avctCategoryTargetDevice")) ) {
                    typeMapping = TypeMapping.findTypebyExternalValue(tzm, TypeMapping.VIEW_TYPE, Views.UNIT_TARGET_DEVICE_VIEW, 0);
                    // The view name is the view type's internal value written as a string.
                    szViewName = typeMapping.getInternalValue()+"";
                    defaultView = Views.find(tzm, "m_szName = ?", new Object[] {szViewName});
                    if(defaultView != null) {
                        ViewId = defaultView.getOid();
                    }
                } else {
                    typeMapping = TypeMapping.findTypebyExternalValue(tzm, TypeMapping.VIEW_TYPE, Views.UNIT_APPLIANCE_VIEW, 0);
                    szViewName = typeMapping.getInternalValue()+"";
                    defaultView = Views.find(tzm, "m_szName = ?", new Object[] {szViewName});
                    if(defaultView != null) {
                        ViewId = defaultView.getOid();
                    }
                }
                // ViewId stays 0 for cascade devices, or when no view has that name, and then no
                // mapping is written.
                if(ViewId > 0){
                    int nInterValue = elementMapping.getInternalValue();
                    int nfound = ViewTypeMapping.count(tzm, "m_lViewsId = ? AND m_nUnitType = ?",
                                                       new Object[] {new Long(ViewId), new Integer(nInterValue) });
                    // The count check keeps the same view and unit type pair from being added
                    // twice when an Nmm registers again.
                    if(nfound < 1) {
                        ViewTypeMapping nvmap = GlobalInjectService.getService(ViewTypeMapping.class);
                        nvmap.addViewTypeMapping(tzm,ViewId,nInterValue, -1);
                        nvmap.save(tzm);
                    }
                }
            }
        } catch(Exception exc) {
            Trace.logError("NmmService", "Unable to load unit types",exc);
            throw new NmmOperationException(exc);
        }
    }

    /**
     * Start the NMM.
     *
     * @param nmm the NMM object to start
     * @param bOverrideDisabledStatus true to start the NMM even if it is disabled
     * @throws NmmOperationException thrown when the NMM has not been registered in the database.
     */
    void startNmm(Nmm nmm, boolean bOverrideDisabledStatus) throws NmmOperationException {
        // -1 lets the Nmm use its own default timeout.
        startNmm(nmm, bOverrideDisabledStatus, -1L);
    }

    /**
     * Start the NMM.
     *
     * @param nmm the NMM object to start
     * @param bOverrideDisabledStatus true to start the NMM even if it is disabled
     * @param lMaxWaitTime the maximum wait time to allow the Nmm to attempt to start. If set to -1, the Nmm will be allowed
     * to use its normal default timeout mechanisms
     *
     * @throws NmmOperationException thrown when the NMM has not been registered in the database.
     */
    void startNmm(Nmm nmm, boolean bOverrideDisabledStatus, long lMaxWaitTime) throws NmmOperationException {

        // Do not let this method continue if the Nmm is not registered.
        if(!isNmmRegisteredInDatabase(nmm)) {
            Trace.logInfo("NmmService", "Did not start Nmm because it is not registered " + nmm);
            throw new NmmOperationException(NmmErrorCode.NMM_NOT_REGISTERED);
        }


        // A disabled Nmm is not started unless the disabled status is overridden
        if(!bOverrideDisabledStatus && getNmmAdminStatusInDatabase(DSViewServer.getThisServer(), nmm) == 3) {
            Trace.logInfo("NmmService", "Did not start the Nmm because it is disabled " + nmm);
            return;
        }

        // update the DB for this Nmm to show that we are starting
        updateNmmAdminStatusInDatabase(nmm, 2);

        executeNmmControlAction(nmm,
                                NMM_CONTROL_ACTION_START,
                                null,
                                2,
                                lMaxWaitTime,
                                false);
    }

    /**
     * Adds the internal ids of the unit types supported by the Nmm to the running Nmm.
     *
     * @param tzm The transation manager
     * @param nmm The Nmm to get the element data for
     * @throws com.valtarex.dsview.server.service.nmm.NmmOperationException
     * @throws java.sql.SQLException
     */
    private void updateNmmWithTypes(TransactionManager tzm, Nmm nmm)
            throws NmmOperationException, SQLException
    {
        NmmIdentityFeatureInterface nifi =
            (NmmIdentityFeatureInterface) nmm.getFeatureInterface("NmmIdentity");
        NmmElementFeatureInterface nefi =
            (NmmElementFeatureInterface) nmm.getFeatureInterface("NmmElement");

        if(nifi == null || nefi == null) {
            Trace.logError("NmmService",
                           "Types could not be updated, the NMM is missing a feature interface " + nmm);
            throw new NmmOperationException();
        }

        // Types that have no mapping in the database are skipped, so the Nmm is given only the ids
        // of types already registered.
        List unitTypesList = nefi.getTypes(0);
        Iterator iter = unitTypesList.iterator();
        while(iter.hasNext()) {
            ElementData ed = (ElementData)iter.next();
            TypeMapping tmUnit = TypeMapping.findTypebyExternalValue(tzm,
                                                                     nifi.getId(),
                                                                     nifi.getDomainName(),
                                                                     ed.getClassification(),
                                                                     ed.getType(),
                                                                     ed.getScope());
            if(tmUnit != null) {
                // This Unit is now supported
                nmm.addId("dsview",
                          Integer.toString(tmUnit.getInternalValue()));
            }
        }
    }

    /**
     * Returns the admin status of the Nmm on the given DSView server as stored in the database.
     *
     * @param dsvServer the DSView server
     * @param nmm the Nmm
     * @return the admin status, 0 if it is not known
     */
    public static int getNmmAdminStatusInDatabase(DSViewServer dsvServer, Nmm nmm)
    {
        int nStatus = 0;
        try {

            // Nmms other than NmmAddOns are always reported with status 2, without a database
            // lookup.
            if(!(nmm instanceof NmmAddOn)) {
                nStatus = 2;
                return nStatus;
            }

            // No status is kept for a missing server or a server with role 0
            if((dsvServer == null) ||  (dsvServer.getRole() == 0)) {
                return nStatus;
            }

            NmmIdentityFeatureInterface nifi = (NmmIdentityFeatureInterface) nmm
                    .getFeatureInterface("NmmIdentity");

            if(nifi != null) {
                NmmDefinition uDef = NmmDefinition.findByNmmAndDomainName(tranz,
                        nifi.getId(), nifi.getDomainName());

                if(uDef != null) {
                    NmmDSViewServerMapping mpy =
                            NmmDSViewServerMapping.findByDSViewServerAndNmm(tranz, dsvServer, uDef);
                    if(mpy != null) {
                        nStatus = mpy.getAdminStatus();
                    }

                } else {
                    // The Nmm has not been registered. If this server
                    // is a slave, it is reported with status 1.
                    DSViewServer thisDsvServer = DSViewServer.getThisServer();

                    // An unregistered Nmm gets status 1 only when the asked-about server is this
                    // server and its role is 2. In every other case it stays 0.
                    if((dsvServer.equals(thisDsvServer)) &&
                            (dsvServer.getRole()== 2)) {
                        nStatus = 1;
                    }
                }
            }

        } catch(SQLException sqle) {
            Trace.logError("NmmService","Database error" ,sqle);
        } catch(NmmOperationException noe) {
            Trace.logError("NmmService", "Failure occurred trying to get the Nmm status, " +
                           "defaulting to a status of unknown for Nmm " + nmm);
        }
        return nStatus;
    }

    /**
     * check is signed jar file required, false - no need to verify signed jar file true - need to check is it signed.
     *
     * @return true if the jar file must be signed
     */
    public static boolean isSignedJarFileRequired() {
        // Signing is required only when none of the three exemptions below applies.
        if (LicenseManager.isDeveloperEdition()) {
            return false;
        }
        if (LicenseManager.getInstallKey().equals("XXXXX-XXXXX-XXXXX-XXXXX")) {
            return false;
        }

        if (!NMM_VERIFY_SIGNING) {
            return false;
        }

        return true;
    }

    /**
     * Returns true when every Properties object in the list has the same value for szKey. A
     * missing key counts as the empty string, so an empty list or a list of one also returns true.
     */
    private boolean isPropertyTheSame(List propertiesList, String szKey)
    {
        String szLastValue = null;

        Iterator iter = propertiesList.iterator();
        while(iter.hasNext()) {
            Properties props = (Properties)iter.next();
            String szThisValue = props.getProperty(szKey, "");
            if(szLastValue == null) {
                szLastValue = szThisValue;
                continue;
            }

            if(!szLastValue.equals(szThisValue)) {
                return false;
            }
        }

        return true;
    }

    /**
     * A utility method for cached Nmms and uncached nmms to get the operational status of the Nmm.
     *
     * @param nmm
     * @return the operational status of the NMM as obtained from the status service of the local DSView server instance.
     */
    public static int getNmmOperStatus(Nmm nmm)
    {
        int nStatus=0;

        if(nmm instanceof NmmAddOn){
            DSViewServer dsvServer = DSViewServer.getThisServer();

            if(dsvServer!=null){
                // The status id is the Nmm's unique id, a '|' and this server's oid, for example
                // "abc|42".
                String szId = nmm.getId("uniqueId")+'|'+dsvServer.getOid();
                Status status = StatusSvc.getStatus("nmm", szId);

                if(status != null){
                    // A status with no oper status code is treated as 0. A value that is not a
                    // number throws NumberFormatException to the caller.
                    String szOperStatus = status.get("nmmOperStatusCode", Integer.toString(0));
                    nStatus = Integer.parseInt(szOperStatus);
                }
            }
        } else {
            // This is not an NmmAddOn, therefore it is always
            // reported as running.
            nStatus = 2;
        }

        return nStatus;
    }

    /**
     * Returns the detailed status resource key, qualified with the Nmm's unique id. An empty
     * string means there is no detailed status, and that covers a missing interface, an empty key
     * and an NmmOperationException.
     */
    public static String getNmmDetailedOperStatusResourceKey(Nmm nmm)
    {
        String szStatusKey = "";
        try {
            NmmStatusFeatureInterface nsfi = (NmmStatusFeatureInterface)
                                             nmm.getFeatureInterface("NmmStatus");

            if(nsfi != null) {
                NmmOperationalStatus nos = nsfi.getOperationalStatus();
                szStatusKey = nos.getDetailedStatusKey();
                if(szStatusKey == null || szStatusKey.length() == 0) {
                    szStatusKey = "";
                } else {
                    szStatusKey = NmmHelper.getUniqueDataId(nmm.getId("uniqueId"), szStatusKey);
                }
            }
        } catch(NmmOperationException noe) {
            // No need to return an error, an empty key means no detailed status
        }
        return szStatusKey;
    }

    public static String getNmmDetailedOperStatus(Nmm nmm) {
        String szStatus = "";
        String szKey = getNmmDetailedOperStatusResourceKey(nmm);
        if(szKey.length() != 0) {
            szStatus = DSViewI18n.getStringOrKey(DSViewI18n.getResourceBundle(), szKey);
            // getStringOrKey returns the key itself when there is no translation, so a key that
            // comes back unchanged is treated as no detailed status.
            if(szStatus.equals(szKey)) {
                szStatus = "";
            }
        }
        return szStatus;
    }

    /**
     * A utility method for cached Nmms that provides the version number.
     *
     * @param nmm
     * @return the version number
     */
    public static String getNmmVersion(Nmm nmm) {
        String szVersion = null;

        try {
            NmmIdentityFeatureInterface nifi = null;
            if(nmm instanceof NmmAddOn) {
                nifi = (NmmIdentityFeatureInterface) nmm.getFeatureInterface("NmmIdentity");
                if(nifi != null) {
                    szVersion = nifi.getVersion();
                } else {

                    // Without an identity feature interface the version
                    // is read from the identity data object
                    Identity identity = (Identity)((NmmAddOn)nmm).getXmlDataObject("identity");
                    if(identity != null) {
                        szVersion = identity.getProperty("version");
                    }
                    if(szVersion == null) {
                        Trace.logError("NmmService", "Failed to get the version from the Identity object for Nmm " + nmm);
                        szVersion = "";
                    }
                }
            } else {

                // Otherwise the version of the server is used
                szVersion = VersionHelper.getVersion();
                if(szVersion == null) {
                    Trace.logError("NmmService", "Failed to get the version from DSView 3");
                    szVersion = "";
                }
            }
        } catch(NmmOperationException noe) {
            Trace.logError("NmmService", "Failed to get the version from the NmmIdentityFeatureInterface for Nmm " + nmm);
            szVersion = "";
        }
        return szVersion;
    }

    /**
     * Returns the operational status of an Nmm directly from the NMM.
     *
     * @param nmm The NMM to get the status of
     * @return the status reported by the NMM, 2 if the NMM is not an NmmAddOn, or 0 if something went wrong and the
     *         status is not known.
     */
    private static int getNmmOperStatusDirect(Nmm nmm)
    {
        int nStatus;
        try {

            // An Nmm that is not an NmmAddOn is always
            // returned as having a status of running.
            if(nmm instanceof NmmAddOn) {
                NmmStatusFeatureInterface nsfi = (NmmStatusFeatureInterface)
                                                 nmm.getFeatureInterface("NmmStatus");

                if(nsfi != null) {
                    NmmOperationalStatus nos = nsfi.getOperationalStatus();
                    nStatus = nos.getStatus();
                } else {
                    Trace.logError("NmmService",
                                   "Missing NmmStatusFeatureInterface, defaulting oper " +
                                   "status to unknown for Nmm " + nmm);
                    nStatus = 0;
                }
            } else {
                nStatus = 2;
            }
        } catch(NmmOperationException noe) {
            Trace.logError("NmmService",
                           "Failure occurred while trying to get the oper status from the NMM, " +
                           "defaulting oper status to unknown for Nmm " + nmm);
            nStatus = 0;
        }

        return nStatus;
    }

    /**
     * A Helper method to get the properties representing the current
     * status of a Nmm add on
     * @param dsvServer
     * @param nmm
     * @param dsvServerStatusMap A cache to store the status of Remote Servers
     *                           ping. This is to avoid unnecessary pings
     *
     * @return The Map of properties related to an Nmm
     */
    private Properties getNmmStatusInfo(DSViewServer dsvServer,
                                        Nmm nmm,
                                        Map dsvServerStatusMap)
    {
        Trace.logInfo("NmmService","getNmmStatusInfo: called");

        ResourceBundle rb = DSViewI18n.getResourceBundle();

        Properties props = new Properties();

        /* set the properties */

        String szAdminStatus;
        String szOperStatus;
        String szVersion;
        String szDetailedOperStatusResourceKey;

        props.setProperty("nmmDsviewServerOid", Long.toString(dsvServer.getOid()));
        props.setProperty("nmmDsviewServerName", dsvServer.getName());

        // Only add-ons and dummies get a control interface; any other nmm reports the server's own
        // version and no detailed status.
        if ((nmm instanceof NmmAddOn) || (nmm instanceof DummyNmm))
        {
            props.setProperty("nmmCtrlIfaceSupported", "true");

            /* determine whether the nmm is local or remote */
            if (dsvServer.getGuid().equalsIgnoreCase(DSViewServer.getThisServer().getGuid()))
            {
                /* nmm is local */

                /* If dummy nmm, just put dummy information and return */

                if (nmm instanceof DummyNmm)
                {
                    /* Dummy Nmm. Get the Name from the NMM Status Service and make
                     * up the other properties as empty */
                    String szName = findNmmNameInStatusService(nmm.getId("uniqueId"));
                    // When the status service has no name, the unique id with '|' swapped for '_'
                    // is used, matching the fallback name in updateStatusService.
                    if (szName.length() == 0)
                    {
                        /* no name in the status service, derive one from the unique id */
                        szName = nmm.getId("uniqueId").replace('|', '_');
                    }
                    // Dummy entries return early, so the localized status, version and admin-code
                    // 7 handling below are never applied to them.
                    createDummyNmmProperties(nmm.getId("uniqueId"), szName, props);
                    return props;
                }

                szAdminStatus = Integer.toString(getNmmAdminStatusInDatabase(dsvServer, nmm));
                szOperStatus = Integer.toString(getNmmOperStatusDirect(nmm));

                szVersion = getNmmVersion(nmm);
                szDetailedOperStatusResourceKey = getNmmDetailedOperStatusResourceKey(nmm);
            }
            else
            {
                /* nmm is remote */
                String szId = nmm.getId("uniqueId") + '|' + dsvServer.getOid();
                // Remote status is keyed by "uniqueId|serverOid", the same key updateStatusService
                // writes on each server, so this reads what the owning server published.
                Status status = StatusSvc.getStatus("nmm", szId);
                String szServerStatus;

                if (status != null)
                {
                    szAdminStatus = status.get("nmmAdminStatusCode", Integer.toString(0));
                    szOperStatus = status.get("nmmOperStatusCode", Integer.toString(0));

                    szVersion = status.get("nmmVersion", "");
                    szDetailedOperStatusResourceKey = status.get("nmmDetailedOperStatus", "");
                }
                else
                {
                    /* no status available for the remote nmm */
                    szOperStatus = "";
                    szVersion = "";

                    /* use the cache of Server Statuses to avoid unnecessary pings */
                    szDetailedOperStatusResourceKey = "";
                    // The map passed in is shared across calls for one listing, so each remote
                    // server is pinged at most once; a cached "notResponding" also skips the ping.
                    szServerStatus = (String)dsvServerStatusMap.get(dsvServer.getGuid());
                    if (szServerStatus == null)
                    {
                        Map mapReply = null;
                        try
                        {
                            // The ping sends an empty map and waits with a timeout of 10; a thrown
                            // ExceptionRequestFailed is logged and treated the same as a null
                            // reply.
                            mapReply = SysMsgHndlr.sendMessageAndWait(dsvServer.getGuid(), 10, new HashMap());
                        }
                        catch(ExceptionRequestFailed erf)
                        {
                            Trace.logError("NmmService","Ping failed to a DSView server", erf);
                        }

                        if (mapReply == null)
                        {
                            szServerStatus = "notResponding";
                            dsvServerStatusMap.put(dsvServer.getGuid(), szServerStatus);
                        }
                        else
                        {
                            szServerStatus = "responding";
                            dsvServerStatusMap.put(dsvServer.getGuid(), szServerStatus);
                        }
                    }

                    // Admin code 5 means the server answered but has published no status for this
                    // nmm; 6 means the server itself did not answer. Oper status stays empty, so
                    // no oper text is looked up.
                    if (szServerStatus.equals("responding"))
                    {
                        /* server is responding, but the nmm status is not available */
                        szAdminStatus = Integer.toString(5);
                    }
                    else
                    {
                        /* remote server is not responding */
                        szAdminStatus = Integer.toString(6);
                    }
                }
            }
        }
        else
        {
            /* NMM that is not an add on */
            props.setProperty("nmmCtrlIfaceSupported", "false");

            szAdminStatus = Integer.toString(getNmmAdminStatusInDatabase(dsvServer, nmm));
            szOperStatus = Integer.toString(getNmmOperStatusDirect(nmm));

            szDetailedOperStatusResourceKey = "";

            szVersion = VersionHelper.getVersion();
            // VersionHelper may return null, and Properties.setProperty rejects null values, so an
            // empty string is used instead.
            if (szVersion == null)
            {
                szVersion = "";
            }
        }

        if (szOperStatus.length() != 0)
        {
            // Every oper code that reaches here must have a "nms.oper.status.<code>" key; unlike
            // the detailed key, a missing one throws MissingResourceException out of this method.
            props.setProperty("nmmOperStatus", rb.getString("nmms.oper.status." + szOperStatus));
        }
        else
        {
            props.setProperty("nmmOperStatus", "");
        }

        String szDetailedOperStatus = "";
        if (szDetailedOperStatusResourceKey.length() != 0)
        {
            try
            {
                // A detailed key with no matching resource leaves the text empty instead of
                // failing the whole listing.
                szDetailedOperStatus = rb.getString(szDetailedOperStatusResourceKey);
            }
            catch(MissingResourceException mre)
            {
                /* do nothing */
            }
        }

        // The admin code always needs a "nmms.admin.status.<code>" resource, including the made-up
        // 5 and 6 from the remote branch.
        props.setProperty("nmmAdminStatus", rb.getString("nmms.admin.status." + szAdminStatus));
        props.setProperty("nmmAdminStatusCode", szAdminStatus);
        props.setProperty("nmmOperStatusCode", szOperStatus);
        props.setProperty("nmmVersion", szVersion);
        props.setProperty("nmmDetailedOperStatus", szDetailedOperStatus);

        // Admin status 7 is the value removeNmmAddOnLicenseGrant writes before stopping a licensed
        // add-on, so those add-ons show no control actions here, whatever branch produced the
        // code.
        if (szAdminStatus.equals(Integer.toString(7)))
        {
            /* do not show a Control Action Interface for this Nmm */
            props.setProperty("nmmCtrlIfaceSupported", "false");
        }

        return props;
    }

    /**
     * updates the Nmm admin status in database
     */
    private void updateNmmAdminStatusInDatabase(Nmm nmm, int nStatus)
    {
        Trace.logInfo("NmmService", "updateNmmAdminStatusInDatabase: nStatus=" + nStatus);

        // Admin status 3 runs the add-on cleanup before the database update; a failed cleanup is
        // only logged and the status is still written.
        if (nStatus == 3)
        {
            /* call the cleanup method of the NMM */
            AddOnFeatureInterface aofi = (AddOnFeatureInterface)nmm.getFeatureInterface("AddOn");
            if (aofi != null)
            {
                try
                {
                    aofi.cleanup();
                }
                catch(NmmOperationException noe)
                {
                    Trace.logError("NmmService", "Call to cleanup failed on Nmm " + nmm);
                }
            }
        }

        try
        {
            // Every path out of this block reaches tranz.end() in finally; only an SQLException
            // marks the transaction rollback-only, so a NmmOperationException still ends it
            // normally.
            tranz.begin();
            NmmIdentityFeatureInterface nifi = (NmmIdentityFeatureInterface)nmm.getFeatureInterface("NmmIdentity");
            if (nifi != null)
            {
                /* get the NmmDefinition oid */
                NmmDefinition nmmDef = NmmDefinition.findByNmmAndDomainName(tranz, nifi.getId(), nifi.getDomainName());
                if (nmmDef != null)
                {
                    /* get this server */
                    DSViewServer dvs = DSViewServer.getThisServer(tranz);
                    NmmDSViewServerMapping svrMapping = NmmDSViewServerMapping.findByDSViewServerAndNmm(tranz, dvs, nmmDef);
                    if (svrMapping != null)
                    {
                        svrMapping.setAdminStatus(nStatus);
                        svrMapping.save(tranz);
                        //now, save to the Views table in the database
                        NmmViewFeatureInterface nvfi = (NmmViewFeatureInterface)nmm.getFeatureInterface("NmmView");
                        if (nvfi != null)
                        {
                            List viewList = nvfi.getViews();
                            boolean bStatus = false;
                            // Only admin status 2 makes the views visible to clients; every other
                            // status hides them.
                            if (nStatus == 2)
                                bStatus = true;

                            // typeMapping is declared outside the loop and is not reset, so a view
                            // with scope 0 reuses the mapping found for the previous view, or
                            // skips if none was found yet.
                            TypeMapping typeMapping = null;
                            for (Iterator iter2 = viewList.iterator(); iter2.hasNext();)
                            {
                                ViewData viewData = (ViewData)iter2.next();
                                viewData.getType();
                                if (viewData.getScope() != 0)
                                {
                                    // The 10 and -1L arguments are passed as they stand; the
                                    // lookup is keyed by the definition's nmm id and domain plus
                                    // the view's type and scope.
                                    typeMapping = TypeMapping.findTypebyExternalValue (tranz, nmmDef.getNmmId(), nmmDef.getDomainName() , 10, viewData.getType(), -1L, viewData.getScope());

                                }
                                if (typeMapping != null)
                                {
                                    String szName = typeMapping.getInternalValue() + "";

                                    // The view is matched by name, using the mapping's internal
                                    // value turned into a string.
                                    Views view = Views.find(tranz, "m_szName = ?", new Object[] {szName});
                                    if (view != null)
                                    {
                                        /* update the display for clients */
                                        view.updateDisplay(tranz, szName, bStatus);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError("NmmService", "Database error occurred", sqle);

            // rollback the transaction
            tranz.setRollbackOnly();
        }
        catch(NmmOperationException noe)
        {
            Trace.logError("NmmService", "Failed to udpate the admin status for Nmm " + nmm);
        }
        finally
        {
            tranz.end();
        }

    }

    /**
     * Waits until the Nmm reaches the given operational status
     * @param nStatus the operational status to wait for
     * @param lMaxWait maximum time to wait in milliseconds
     * @param nmm
     * @return true if the status was reached before the maximum wait time elapsed
     * @throws NmmOperationException
     */
    private boolean waitForNmmOperStatus(int nStatus, long lMaxWait, Nmm nmm) throws NmmOperationException
    {
        try
        {
            NmmStatusFeatureInterface nsfi = (NmmStatusFeatureInterface)nmm.getFeatureInterface("NmmStatus");
            if (nsfi == null)
            {
                throw new NmmOperationException(NmmErrorCode.MISSING_INTERFACE);
            }

            // The deadline is checked before each sleep, so at least one 500 ms sleep happens
            // before the first status read; with lMaxWait 0 it returns false at once without
            // reading.
            long lEndTime = System.currentTimeMillis() + lMaxWait;
            do
            {
                if (System.currentTimeMillis() >= lEndTime)
                {
                    return false;
                }
                // Status is polled every 500 ms; with the default 75000 ms stop wait that is up to
                // about 150 checks.
                Thread.sleep(500L);
            }
            while (nsfi.getOperationalStatus().getStatus() != nStatus);

            return true;
        }
        catch (InterruptedException ie)
        {
            // An interrupt ends the wait with false, like a timeout, and the thread's interrupt
            // flag is not restored.
            return false;
        }
    }

    /**
     * Create an Nmm final jar instance using uniqueId and version
     * @param identity object with the info needed for the final jar file
     * @param srcFile object that represents the temp jar file we are creating the final jar form
     * @return file object that represents the final jar file, or null on failure
     */
    private File createFinalNmmJarFile(Identity identity, File srcFile)
    {
        if (identity == null || srcFile == null)
        {
            return null;
        }
        File dstFile = null;
        try
        {
            /* add version modifier */
            String szNmmJarName = identity.getProperty("uniqueId") + "_" +
                                  identity.getProperty("version") + ".jar";
            // '|' in the unique id is replaced so the jar name is a plain file name; for example
            // id "a|b" with version "1.2" gives "a_b_1.2.jar".
            szNmmJarName = szNmmJarName.replace('|', '_');
            Trace.logInfo("NmmService", "Creating a new Jar File " + szNmmJarName + " from file " + srcFile.getName());

            // The directory path is made canonical so the returned file does not depend on the
            // relative default "../addon/nmms" or on the working directory.
            dstFile = new File(new File(NMM_ADDON_RUNNING_FILE_PATH).getCanonicalPath(), szNmmJarName);

            copyFile(srcFile, dstFile, true);
            return dstFile;
        }
        catch (IOException ioe)
        {
            Trace.logError("NmmService", "Could not create final Nmm Jar file", ioe);
        }
        catch (ExceptionRequestFailed erf)
        {
            Trace.logError("NmmService", "Could not create final Nmm Jar file", erf);
        }
        return null;
    }

    private void unLoadNmm(Nmm nmm)
    {
        /*
         * unregister the Nmm from the various data structures
         */

        /* remove from m_mapTypeIdNmms */
        synchronized(m_mapTypeIdNmms)
        {
            // Iteration is done under the map's own lock, which Collections.synchronizedMap
            // requires for iterating its views.
            for (Iterator iter = m_mapTypeIdNmms.entrySet().iterator();  iter.hasNext(); )
            {
                Map.Entry me = (Map.Entry)iter.next();
                Object object = me.getValue();
                if (object instanceof Nmm)
                {
                    // A value can be a single Nmm, which removes the whole entry, or a List of
                    // them, where only this nmm is taken out of the list.
                    if (object.equals(nmm))
                    {
                        iter.remove();
                    }
                }
                else if (object instanceof List)
                {
                    // An entry whose list becomes empty is left in the map.
                    if (((List)object).contains(nmm))
                    {
                        ((List)object).remove(nmm);
                    }
                }
            }
        }

        /* remove from m_mapUniqueIdNmms */
        m_mapUniqueIdNmms.remove(nmm.getId("uniqueId"));

        /* remove from m_listRegisteredNmms */
        m_listRegisteredNmms.remove(nmm);

        // Only add-ons were registered as resource providers, so only they are unregistered.
        if (nmm instanceof NmmAddOn)
            ResourceManager.unRegisterProvider((NmmAddOn)nmm);
    }

    /**
     * Delete an NmmJarFile and return true if deletion was successful.
     * @param nmm
     * @return
     */
    private boolean deleteNmmJarFile(NmmAddOn nmm)
    {
        File file = nmm.getJarResources().getFile();
        if (file.exists())
        {
            // Returns false both when the file is missing and when the delete fails.
            return file.delete();
        }
        return false;
    }

    public void removeNmmAddOnLicenseGrant(Nmm nmm)
    {
        if (nmm instanceof NmmAddOn)
        {
            Trace.logInfo("NmmService","removeNmmAddOnLicenseGrant: previously registered Nmm " + nmm);
            M_LOGGER.log(Level.INFO, nmm + " (NmmService.removeNmmAddOnLicenseGrant): " + "previously registered Nmm");
            NmmIdentityFeatureInterface nifi = (NmmIdentityFeatureInterface)nmm.getFeatureInterface("NmmIdentity");
            if (nifi != null)
            {
                try
                {
                    int nLicenseId = nifi.getLicenseId();
                    // A license id of 0 means there is no license grant to take back, so the nmm
                    // is left running.
                    if (nLicenseId != 0)
                    {
                        /* make sure to set admin status  */
                        updateNmmAdminStatusInDatabase(nmm, 7);

                        /* stop the Nmm */
                        executeNmmControlAction(nmm, NMM_CONTROL_ACTION_STOP, null, 1, NMM_STOP_MAX_WAIT, false);
                    }
                }
                catch(NmmOperationException noe)
                {
                    Trace.logError("NmmService", "Failed to stop and udpate the operational status for Nmm " + nmm);
                }
            }
         }
    }

    /**
     * Returns a map containing NmmDefinition and NmmSvrMapping for this Nmm
     * @param nmm
     * @return
     */
    private Map getNmmDatabaseInformation(NmmAddOn nmm)
    {
        Map map = new HashMap();

        Identity identity = (Identity)nmm.getXmlDataObject("identity");
        if (identity == null)
        {
            // Callers get an empty map when there is no identity, and a partial map when the
            // definition exists but this server has no mapping.
            return map;
        }

        String szId = identity.getProperty("nmmId");
        String szDomain = identity.getProperty("domain");

        try
        {
            NmmDefinition nmmDef = NmmDefinition.findByNmmAndDomainName(tranz, szId, szDomain);
            if (nmmDef != null)
            {
                map.put("nmmDef", nmmDef);
                DSViewServer dsvServer = DSViewServer.getThisServer(tranz);
                if (dsvServer != null)
                {
                    NmmDSViewServerMapping svrMapping = NmmDSViewServerMapping.findByDSViewServerAndNmm(tranz, dsvServer, nmmDef);
                    if (svrMapping != null)
                    {
                        map.put("nmmSvrMapping", svrMapping);
                    }
                }
            }
        }
        catch(SQLException sqle)
        {
            Trace.logError("NmmService", "Database error", sqle);
        }

        return map;
    }

    /**
     * Called to execute a control action on an Nmm
     * @param nmm
     * @param nAction
     * @param dataMap
     * @param nFinalStatus
     * @param lMaxWait
     * @param bAllowIfAlreadyInFinalStatus True if call should be allowed, even if the
     * Nmm is already in a final status.
     * @return true if the nmm ended up in the desired final status. In case of lMaxWait=-1
     * the wait is not done as a result the method returns true
     * @throws NmmOperationException
     */
    private boolean executeNmmControlAction(Nmm nmm,
                                            int nAction,
                                            Map dataMap,
                                            int nFinalStatus,
                                            long lMaxWait,
                                            boolean bAllowIfAlreadyInFinalStatus) throws NmmOperationException
    {
        Trace.logInfo("NmmService", "executeNmmControlAction: Entered with action= " + nAction +
                                    " for plugin " +  nmm);

        /* determine if the Nmm is already in the final status */
        int nStatus = getNmmOperStatusDirect(nmm);
        // Nothing is sent when the nmm is already in the target status, unless the caller asks to
        // allow it.
        if (nStatus == nFinalStatus && !bAllowIfAlreadyInFinalStatus)
        {
            Trace.logInfo("NmmService", "executeNmmControlAction: Doing nothing, " +
                                       "Nmm is already in final status " + nmm );
            return true;
        }

        /* check to see if there are conflicting actions already in progess  */
        checkForConflictingActionAlreadyInProgress(nmm, nStatus, nAction);

        try
        {

            // If the transitional status already matches this action, nothing is sent again; the
            // call only waits for it to finish.
            if (!isActionInProgress(nmm, nStatus, nAction))
            {
                /* send the action to the nmm */
                sendNmmControlAction(nmm, nAction, dataMap);
            }

            /* the current thread, must wait until the nmm is in the final status  */
            boolean bRet;
            // A lMaxWait of -1 skips the wait and reports success as soon as the action is sent.
            if (lMaxWait != -1)
            {
                Trace.logInfo("NmmService", "executeNmmControlAction: waiting for the action = " +
                                            nAction + "to complete " + nmm);
                bRet = waitForNmmOperStatus(nFinalStatus, lMaxWait, nmm);
            }
            else
                bRet = true;

            Trace.logInfo("NmmService", "executeNmmControlAction: Done  with action = " + nAction +
                                        " for plugin " +  nmm);

            return bRet;
        }
        catch (NmmOperationException noe)
        {
            /* check if error was dsview error */
            Throwable t = noe.getCause();
            if (t != null && t instanceof DSViewException)
            {
                int nErrorCode = ((DSViewException)t).getErrorCode();
                // DSView error 1003 from the nmm is rethrown as error code 104; the same exception
                // is thrown again, not a new one.
                if (nErrorCode == 1003)
                {
                    noe.setErrorCode(NmmErrorCode.REQUEST_EXCEEDED_TIMEOUT);
                }
            }

            Trace.logError("NmmService", "executeNmmControlAction: Error executing action = " + nAction
                                      + " for plugin " +  nmm, noe);
            throw noe;
        }
    }

    /**
     * Called to determine if a certain action is already in progress
     * @param nmm
     * @param nStatus
     * @param nAction
     * @return
     */
    private boolean isActionInProgress(Nmm nmm, int nStatus, int nAction) throws NmmOperationException
    {
        Trace.logInfo("NmmService", "isActionInProgress: checking to see if the action = " + nAction +
                                    " is in progress " + nmm);

        boolean bRet = false;

        // Each action matches one transitional status: start 1 with 3, stop 2 with 4, upgrade 3
        // with 5, consolidate 4 with 7.
        switch (nAction)
        {
            case NMM_CONTROL_ACTION_START:
                if (nStatus == 3)
                {
                   bRet = true;
                }
                break;

            case NMM_CONTROL_ACTION_STOP:
                if (nStatus == 4)
                {
                   bRet = true;
                }
                break;

            case NMM_CONTROL_ACTION_UPGRADE:
                if (nStatus == 5)
                {
                    bRet = true;
                }
                break;


            case NMM_CONTROL_ACTION_CONSOLIDATE:
                if (nStatus == 7)
                {
                    bRet = true;
                }
                break;

            default:
                throw new NmmOperationException("Invalid action=" + nAction);
        }

        if (bRet)
        {
            Trace.logInfo("NmmService", "isActionInProgress: the action = " + nAction +
                    " is already in progress " + nmm);
        }

        return bRet;
    }

    /**
     * Called to determine is an action is in conflict with what is going on
     * @param nmm
     * @param nStatus
     * @param nAction
     * @throws NmmOperationException
     */
    private void checkForConflictingActionAlreadyInProgress(Nmm nmm, int nStatus,
                                                            int nAction) throws NmmOperationException
    {
        Trace.logInfo("NmmService", "checkForConflictingActionAlreadyInProgress: checking for a conflicting" +
                    " action = " + nAction + " for plugin " +  nmm);

        // Statuses 3, 4, 5 and 7 are the transitional ones; any other status allows every action.
        switch(nStatus)
        {
            case 3:
                if (nAction != NMM_CONTROL_ACTION_START)
                {
                    throw new NmmOperationException(NmmErrorCode.NMM_BUSY_INITIALIZING);
                }
                break;
            case 4:
                if (nAction != NMM_CONTROL_ACTION_STOP)
                {
                    throw new NmmOperationException(NmmErrorCode.NMM_BUSY_SHUTTING_DOWN);
                }
                break;
            case 5:
                if (nAction != NMM_CONTROL_ACTION_UPGRADE)
                {
                    throw new NmmOperationException(NmmErrorCode.NMM_BUSY_UPGRADING);
                }
                break;
            case 7:
                if (nAction != NMM_CONTROL_ACTION_CONSOLIDATE)
                {
                    throw new NmmOperationException(NmmErrorCode.NMM_BUSY_CONSOLIDATING);
                }
                break;
            default:
                /* nothing to do! */
        }
    }

    /**
     * Sends the action to to the Nmm for execution
     * @param nmm
     * @param nAction
     * @param dataMap
     * @throws NmmOperationException
     */
    private void sendNmmControlAction(Nmm nmm, int nAction,
                                      Map dataMap) throws NmmOperationException
    {
        Trace.logInfo("NmmService", "sendNmmControlAction: calling the Nmm to perform the action = " + nAction +
                                    " on plugin " + nmm);

        NmmControlFeatureInterface ncfi = (NmmControlFeatureInterface)nmm.getFeatureInterface("NmmControl");
        if (ncfi == null)
        {
            throw new NmmOperationException(NmmErrorCode.MISSING_INTERFACE);
        }

        switch (nAction)
        {
            case NMM_CONTROL_ACTION_START:
                ncfi.start();
                break;

            case NMM_CONTROL_ACTION_STOP:
                ncfi.stop();
                break;

            case NMM_CONTROL_ACTION_UPGRADE:
                ncfi.upgrade(dataMap);
                break;

            case NMM_CONTROL_ACTION_CONSOLIDATE:
                ncfi.consolidate(dataMap);
                break;

            default:
                throw new NmmOperationException("sendNmmControlAction:Invalid action=" + nAction);
        }
    }

    /**
     * Updates the status service with information for all registered NMM add ons
     */
    private synchronized void updateStatusService()
    {
        DSViewServer dsvServer = DSViewServer.getThisServer();
        // Role 0 servers publish nothing to the status service.
        if (dsvServer == null || dsvServer.getRole() == 0)
        {
            /* nothing to do */
            return;
        }

        Nmm[] aNmms = getAllNmms();
        for(int nIndex=0; nIndex<aNmms.length; nIndex++)
        {
            Nmm nmm = aNmms[nIndex];

            /* only add ons are reported to the status service */
            if (!(nmm instanceof NmmAddOn))
            {
                continue;
            }

            updateStatusService(nmm, dsvServer);
        }
    }

    /**
     * Updates the status service with information for a particular plugin, unless the
     * server is missing or its role is 0
     * @param nmm  The Nmm for which status needs to be updated
     * @param dsvServer The DSViewServer for which the update is being done
     */
    private synchronized void updateStatusService(Nmm nmm,
                                                  DSViewServer dsvServer)
    {
        if (dsvServer == null || dsvServer.getRole() == 0)
        {
            /* nothing to do */
            return;
        }

        // This is the fallback name when there is no identity interface or getName fails.
        String szName = nmm.getId("uniqueId").replace('|', '_');

        NmmIdentityFeatureInterface nifi = (NmmIdentityFeatureInterface)nmm.getFeatureInterface("NmmIdentity");
        if (nifi != null)
        {
            try
            {
                szName = nifi.getName();
            }
            catch(NmmOperationException noe)
            {
                szName = nmm.getId("uniqueId").replace('|', '_');
            }
        }

        /* get the actual operational status of the nmm */
        String szOperStatus = Integer.toString(getNmmOperStatusDirect(nmm));


        /* get the administrative status from the database for this server */
        String szAdminStatus = Integer.toString(getNmmAdminStatusInDatabase(dsvServer, nmm));
        String szVersion = getNmmVersion(nmm);

        String szId = nmm.getId("uniqueId") + '|' + dsvServer.getOid();

        String szDetailedOperStatusResourceKey = getNmmDetailedOperStatusResourceKey(nmm);

        Status status = StatusSvc.getStatus("nmm", szId);

        if (status != null)
        {
            // The status is republished only when one of the five fields differs, to avoid
            // needless updates.
            if (szOperStatus.equals(status.get("nmmOperStatusCode", "")) &&
                szAdminStatus.equals(status.get("nmmAdminStatusCode", "")) &&
                szName.equals(status.get("nmmName", "")) &&
                szDetailedOperStatusResourceKey.equals(status.get("nmmDetailedOperStatus", "")) &&
                szVersion.equals(status.get("nmmVersion", "")))
            {
                /* nothing has changed */
                return;
            }
        }

        // A new Status replaces the old one, so any keys that are not set here are dropped.
        status = new Status();

        /* set the properties */
        status.set("nmmOperStatusCode", szOperStatus);
        status.set("nmmAdminStatusCode", szAdminStatus);
        status.set("nmmVersion", szVersion);
        status.set("nmmName", szName);
        status.set("nmmDetailedOperStatus", szDetailedOperStatusResourceKey);

        StatusSvc.setStatus("nmm", szId, status);
    }

    /**
     * checkNmmLicense()
     * This method checks the license type for an Nmm via the Nmm object.  An Nmm with a license
     * id of 0 is always licensed; an Nmm without an identity feature interface is not.
     *
     * @param nmm [I] the Nmm to be checked
     * @return true if the Nmm does not need a license or is properly licensed, false otherwise
     */
    private boolean checkNmmLicense(Nmm nmm)
    {
        NmmIdentityFeatureInterface nifi =
            (NmmIdentityFeatureInterface)nmm.getFeatureInterface("NmmIdentity");
        // An Nmm that exposes no identity feature interface cannot report a licence id and is
        // treated as unlicensed.
        if (nifi == null)
        {
            return false;
        }
        try
        {
            int nLicenseId = nifi.getLicenseId();
            // A demo system treats every Nmm as licensed, so LicenseManager is consulted only for
            // a non-zero id on a non-demo system.
            if ((nLicenseId == 0) || LicenseManager.isDemo())
            {
                /* if no license id is defined, or this is a demo system, we are licensed */
                return true;
            }
            else
            {
                return LicenseManager.isNmmLicensed(nLicenseId);
            }
        }
        catch (NmmOperationException noe)
        {
            Trace.logError("NmmService",
                "Failure occurred while trying to get the Nmm license ID for plugin " + nmm);
            return false;
        }
    }

    /**
     * checkNmmLicense()
     * This method checks the license type for an Nmm via the Nmm.mf Identity object.
     *
     * @param identity [I] the identity of the Nmm to be checked
     * @return true if the Nmm does not need a license or is properly licensed, false otherwise
     */
    private boolean checkNmmLicense(Identity identity)
    {
        String szLicenseId = identity.getProperty("licenseId");
        // An absent, empty or "0" licence id all mean no licence is needed; this check comes
        // before the demo check so unlicensed Nmms pass on any system.
        if ((szLicenseId == null) || (szLicenseId.length() == 0) || (szLicenseId.equals("0")))
        {
            /* if no license id is defined, we are licensed */
            return true;
        }
        if(LicenseManager.isDemo())
        {
                return true;
        }

        // A non-numeric licence id throws NumberFormatException out of this method, since only the
        // Nmm-object overload catches failures.
        return LicenseManager.isNmmLicensed(Integer.parseInt(szLicenseId));

    }

    /**
     * checkMinimumDSViewVersion()
     * This method checks this Nmm's version requirements to see if they are met by the current
     * version of DSView.
     *
     * @param requirements [I] the requirements obtained from an Nmm.mf file
     * @return true if the Nmm requirements valid, false otherwise
     */
    private boolean checkMinimumDSViewVersion(Requirements requirements)
    {
        String szMinVersion = requirements.getRequirement("avctMinimumVersion");
        if ((szMinVersion == null) || (szMinVersion.length() == 0))
        {
            /* no minimum version defined, so not requirements can be met. */
            return false;
        }
        // A result of zero or below means the required minimum is not newer than the running
        // DSView, so the requirement is met; an equal version passes.
        return (VersionHelper.compareToDSView(szMinVersion) <= 0);
    }

    private boolean isPMPPlugin(NmmAddOn nmm)
    {
        Identity identity = (Identity) nmm.getXmlDataObject("identity");

        String pluginName = identity.getProperty("nmmId");
        if (pluginName.contains("pmp"))
        {
            return true;
        }
        return false;
    }

    private boolean isUMGOLDPlugin(NmmAddOn nmm)
    {
         Identity identity = (Identity) nmm.getXmlDataObject("identity");

         String pluginName = identity.getProperty("nmmId");
         if (pluginName.contains("UniversalManagementGateway"))
         {
             String version = identity.getProperty("version");
             Trace.logInfo("QWQ in NmmService",version);
             if(version!=null && version.equals("1.0.3.5"))
                 return true;
         }
         return false;


    }

    /**
     * checkMinimumDSViewVersion()
     * This method checks this Nmm's version requirements to see if they are met by the current
     * version of DSView.  This is done via the Nmm itself, so should not need access to the
     * requirements part of the Nmm.mf file, if the Nmm author has implemented getting the
     * version properly.
     *
     * @param nmm [I] the Nmm to be checked
     * @return true if the Nmm requirements valid, false otherwise
     */
    private boolean checkMinimumDSViewVersion(Nmm nmm)
    {
        NmmRequirementsFeatureInterface nrfi =
            (NmmRequirementsFeatureInterface)nmm.getFeatureInterface("NmmRequirements");
        // Without a requirements feature interface the version cannot be checked, so the Nmm is
        // treated as not meeting requirements.
        if (nrfi == null)
        {
            return false;
        }
        try
        {
            String szMinVersion = nrfi.getMinimumVersion();
            if ((szMinVersion == null) || (szMinVersion.length() == 0))
            {
                /* no minimum version defined, so not requirements can be met. */
                return false;
            }
            return (VersionHelper.compareToDSView(szMinVersion) <= 0);
        }
        catch (NmmOperationException noe)
        {
            Trace.logError("NmmService",
                "Failure occurred while trying to get the NMM minimum version requirement for plugin " +
                nmm);
            return false;
        }
    }

    /**
     * overrideBuiltInNmms()
     * This method checks the listRegisteredNmms to find out if any of the Nmms that have been
     * registered override any built-in Nmms by trying to get Override Types.  It then converts
     * these into their uniqueId values and looks up the matching Nmms.  This list is built,
     * and then a second loop is made to unload the Nmms found.
     */
    @SuppressWarnings("synthetic-access")
    void overrideBuiltInNmms()
    {
        /* first build a list of Nmms that are to be unloaded */
        List overrideList = new ArrayList();
        // Iterating a synchronized list requires holding its lock by hand; the list's own methods
        // lock only single calls.
        synchronized(m_listRegisteredNmms)
        {
            Iterator iterRegNmms = m_listRegisteredNmms.iterator();
            while (iterRegNmms.hasNext())
            {
                Nmm nmm = (Nmm)iterRegNmms.next();
                /* only add-on Nmms can override built-ins */
                if (nmm instanceof NmmAddOn)
                {
                    try
                    {
                        NmmElementFeatureInterface nefi =
                                (NmmElementFeatureInterface)nmm.getFeatureInterface("NmmElement");
                        if(nefi != null) {
                            List overrideTypes = nefi.getOverrideTypes(0);
                            Iterator iterOverrideTypes = overrideTypes.iterator();
                            while (iterOverrideTypes.hasNext())
                            {
                                // Override types arrive as Integers and are turned into built-in
                                // unique ids; a failed cast or conversion is ignored for that Nmm
                                // and the remaining Nmms are still checked.
                                String szId = ((Integer)iterOverrideTypes.next()).toString();
                                String szUniqueId = NmmHelper.getUniqueNmmId(szId, "builtin.valtarex.com");
                                // Lookups happen while the registered list is locked, but
                                // unloading is deferred until after the lock is released so the
                                // list is not changed mid-iteration.
                                Nmm nmmToOverride = getNmmByUniqueId(szUniqueId);
                                if (nmmToOverride != null)
                                {
                                    overrideList.add(nmmToOverride);
                                }
                            }
                        }
                    }
                    catch (NmmOperationException noe)
                    {
                        /* ignored: the Nmm's override types could not be obtained */
                    }
                    catch (NumberFormatException nfe)
                    {
                        /* ignored: the Nmm's override types could not be converted */
                    }
                }
            }
        }
        /* next unload all of the Nmms that are to be overridden */
        Iterator iterOverride = overrideList.iterator();
        // The same built-in Nmm can appear twice if two add-ons override it, so unLoadNmm may be
        // called more than once for it.
        while (iterOverride.hasNext())
        {
            Nmm nmmToUnload = (Nmm)iterOverride.next();
            Trace.logInfo("NmmService", "Unloading an Nmm that has been overridden, Nmm " +
                nmmToUnload);
            M_LOGGER.log(Level.INFO, nmmToUnload + " (" + "NmmService" +
                         ".overrideBuiltInNmms): " + "Unloading overridden Nmm");
            unLoadNmm(nmmToUnload);
        }
    }

    /**
     * This method removes event type mappings whose resource strings are missing or
     * unknown, and deletes the obsolete ACS event types.  It only runs on the primary
     * server.
     */
    private void validateEventTypes()
    {
        DSViewServer dsvServer = DSViewServer.getThisServer();

        // Role 1 is the primary server; only it prunes event type mappings, so backups never
        // delete shared rows.
        if(dsvServer != null && dsvServer.getRole() == 1)
        {

            ResourceBundle rb = DSViewI18n.getResourceBundle();
            try
            {
                // Every exit from the try, including the SQLException return, reaches end() in the
                // finally block, so begin() and end() always pair.
                tranz.begin();
                /* First get list of all TypeMapping elements of type Event */
                List lEvents = TypeMapping.findAll(tranz, "m_nClassification = ?" +
                        "AND m_nScope = ?", new Object[] { Integer.valueOf(3), Integer.valueOf(3)});

                Iterator iter = lEvents.iterator();
                while(iter.hasNext())
                {
                    TypeMapping tMap = (TypeMapping) iter.next();
                    Nmm ownerNmm;
                    try {
                        // Event mappings whose owner Nmm cannot be found are kept, as there is no
                        // label key to check them against.
                        ownerNmm = TypeUtil.getAOwnerNmm(tranz, 3, tMap.getInternalValue());
                        if(ownerNmm == null)
                        {
                            continue;
                        }
                        ElementData eData = NmmElementHelper.getElementData(ownerNmm, "avctEventId", tMap.getExternalValue());
                        String szLabelKey = eData.getLabelKey();

                        String szNoResource = rb.getString("event.unknown");
                        /* get the string keys for this Nmm */
                        String szName = "";
                        String szShort = "";
                        String szLong = "";
                        try
                        {
                            szName = rb.getString(szLabelKey + "." + "name");
                            szShort = rb.getString(szLabelKey + "." + "short");
                            szLong = rb.getString(szLabelKey + "." + "long");

                            // A resource value equal to the "event.unknown" text, compared
                            // case-insensitively, counts as missing, so the mapping is deleted
                            // even though getString succeeded.
                            if( (szName.compareToIgnoreCase(szNoResource) == 0) || (szShort.compareToIgnoreCase(szNoResource) == 0) || (szLong.compareToIgnoreCase(szNoResource) == 0) )
                            {
                                /* Delete this type mapping */
                                tMap.delete(tranz);
                            }
                        }
                        catch (MissingResourceException mrex)
                        {
                            // A key missing from the bundle deletes the mapping rather than
                            // leaving an event with no name, short or long text.
                            Trace.logError("NmmService", "MissingResourceException: Deleting the Event Type:", mrex);
                            /* Delete this type mapping */
                            tMap.delete(tranz);
                        }
                    } catch (NmmOperationException nmmex) {
                        Trace.logError("NmmService", "Nmm error", nmmex);
                    }
                    catch(Exception ex){
                        Trace.logError("NmmService", "Exception error", ex);
                    }
                }

                /*
                 * Delete the obsolete ACS events from the type mapping table
                 */
                String[] aEvents = new String[]{"acsUnableToUpdateDialBackNumberEvent" , "acsDoneWithDialUpConnectionEvent" ,
                "acsNeedADialUpConnectionEvent" , "acsUselessDialUpConnectionEvent"};

                for(int itr = 0;itr<aEvents.length;itr++)
                {
                    // These four ACS events are removed by external value with classification and
                    // scope 3, the same filter as the event query above.
                    TypeMapping.deleteAll(tranz,
                            "m_szExternalValue = ? AND m_nClassification = ?" +
                            "AND m_nScope = ?", new Object[] {aEvents[itr], Integer.valueOf(3), Integer.valueOf(3)});
                }
            }
            catch(SQLException sqle)
            {
                Trace.logError("NmmService", "Database error", sqle);
                // The transaction is marked for rollback before the finally block ends it, so a
                // database error leaves none of this pass's deletions applied.
                tranz.setRollbackOnly();
                return;
            }
            finally
            {
                tranz.end();
            }
        }
        else
        {
            Trace.logInfo("NmmService","validateEventTypes: Since this server is not primary no ACS events will be deleted");
        }
    }

    /**********************************************************************************************
     * NmmModelEventProcessing
     * This class contains the details of the runnable that is used to register an Nmm. It
     * compares the Nmm to the unregistered Nmms.  If the Nmm is found in the list of Nmms that
     * need to be registered, registration and caching are done, followed by starting the Nmm.
     **********************************************************************************************/

    private static class NmmModelEventProcessing implements Runnable
    {
        private long m_lOid;
        private Class m_clazz;
        private String m_szEvent;

        public NmmModelEventProcessing(Class clazz, long lOid, String szEvent)
        {
            m_clazz = clazz;
            m_lOid = lOid;
            m_szEvent = szEvent;
        }


        /**
         * run()
         * This method processes model database inserts into the NmmDefinition table on a
         * backup server.  It uses the new record to build a uniqueId and then checks whether
         * the matching Nmm is still unregistered.  If it is, then it registers and caches the
         * Nmm and starts it.  Note that this method waits until the Nmm has fully started, since
         * it is called asynchronously and this gives the Nmm a chance to start before other code
         * tries to use it.  This results in the call taking up to NMM_START_MAX_WAIT to complete.
         */
        @Override
        @SuppressWarnings("synthetic-access")
        public void run()
        {
            try
            {
                Trace.logInfo("NmmService", "NmmModelEventProcessing: executing run method for class[" + m_clazz + "]" +
                    "event[" + m_szEvent + "]" + "oid[" + m_lOid + "]");


                DSViewServer dsvServer = DSViewServer.getThisServer();

                // Role 2 is the backup server; only backups register Nmms from NmmDefinition
                // inserts, because the primary registers them at startup.
                if(dsvServer == null || dsvServer.getRole() != 2)
                {
                    Trace.logInfo("NmmService", "NmmModelEventProcessing: This server is not a backup so ignoring event");
                    return;
                }

                NmmService nmmSvc = NmmService.getInstance();
                // Model events can arrive before Startup has created the instance; such events are
                // dropped, not queued.
                if(nmmSvc == null)
                {
                    /* because we can get here before the NmmService is started, we must check if */
                    /* it has been instantiated, and if not just fail the call */
                    return;
                }

                /* only process changes for the expected class of object */
                if (m_clazz == NmmDefinition.class)
                {
                    /* get the NmmDefinition record for inserts */
                    if (m_szEvent.equals(ModelListener.EVENT_INSERT))
                    {
                        Trace.logInfo("NmmService", "NmmModelEventProcessing: processing insert for " + "NmmDefinition");
                        NmmDefinition nmmDef = NmmDefinition.find(m_lOid);
                        if (nmmDef != null)
                        {
                            /* try to register and start the Nmm */
                            synchronized(nmmSvc.m_syncObject)
                            {
                                String szUniqueId = NmmHelper.getUniqueNmmId(nmmDef.getNmmId(),
                                        nmmDef.getDomainName());
                                Trace.logInfo("NmmService", "NmmModelEventProcessing: found NmmDefinition " +
                                    "record with unique ID=" + szUniqueId);
                                Nmm nmm = nmmSvc.getNmmByUniqueId(szUniqueId);
                                // An Nmm already registered is not in the unregistered list, so a
                                // repeated insert event does nothing.
                                if ((nmm != null) && (nmmSvc.m_listUnregisteredNmms.contains(nmm)))
                                {
                                    Trace.logInfo("NmmService", "NmmModelEventProcessing: registering and " +
                                        "caching Nmm " + nmm);
                                    M_LOGGER.log(Level.INFO, nmm + " (" + "NmmService" +
                                                 "$NmmModelEventProcessing.run): " + "Registering and caching Nmm");
                                    int nResult = nmmSvc.performNmmRegistrationAndCaching(nmm);
                                    // Result 1 means registered and cached; the Nmm leaves the
                                    // unregistered list before starting, so a start failure does
                                    // not cause a retry on a later event.
                                    if (nResult == REGISTRATION_SUCCESS)
                                    {
                                        Trace.logInfo("NmmService", "NmmModelEventProcessing: starting Nmm " + nmm);
                                        nmmSvc.m_listUnregisteredNmms.remove(nmm);
                                        try
                                        {
                                            /* start the Nmm regardless of its original status */
                                            /* and wait for up to a maximum of the Nmm startup time */
                                            /* to allow it to start */
                                            nmmSvc.startNmm(nmm, true, NmmService.NMM_START_MAX_WAIT);
                                        }
                                        catch (NmmOperationException noe)
                                        {
                                            Trace.logError("NmmService", "NmmModelEventProcessing: start command " +
                                                "failed for Nmm " + nmm);
                                            M_LOGGER.log(Level.SEVERE, nmm + " (" + "NmmService" +
                                                         "$NmmModelEventProcessing.run): " + "start command failed");
                                        }

                                        /* if the Nmm overrides any built-in Nmms, unload these */
                                        nmmSvc.overrideBuiltInNmms();
                                    }
                                    else if (nResult == 4)
                                    {
                                        Trace.logInfo("NmmService", "NmmModelEventProcessing: Remove from Unregistered list" + nmm);
                                        nmmSvc.m_listUnregisteredNmms.remove(nmm);
                                    }
                                    else
                                    {
                                        Trace.logError("NmmService", "NmmModelEventProcessing: registration failed " +
                                            "for Nmm " + nmm);
                                        M_LOGGER.log(Level.SEVERE, nmm + " (" + "NmmService" +
                                                     "$NmmModelEventProcessing.run): " + "Registration failed");

                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch(SQLException sqle)
            {
                Trace.logError("NmmService", "Database error", sqle);
            }
        }
    }

    /**********************************************************************************************
     * PUBLIC CLASSES
     **********************************************************************************************/

    /**********************************************************************************************
     * STARTUP
     * This class handles the startup of the NmmService at DSView startup.
     **********************************************************************************************/

    /**
     * NmmService.Startup
     */
    public static class Startup implements Runnable
    {

        /**
         * Startup.run()
         */
        @Override
        public void run()
        {
            // The null check and assignment are not synchronized, so Startup is expected to run on
            // one thread only.
            if (m_nmmSvcInstance == null)
            {
                Trace.logInfo("NmmService", "Creating Nmm Service");
                M_LOGGER.log(Level.INFO, "(" + "NmmService" + "$Startup.run): Creating");
                m_nmmSvcInstance = new NmmService();
                // Nmms are started before the service thread so the thread begins with them
                // already loaded.
                m_nmmSvcInstance.startNmms();
                m_nmmSvcInstance.start();
                Trace.logInfo("NmmService", "Created");
                M_LOGGER.log(Level.INFO, "(" + "NmmService" + "$Startup.run): Successfully created");
            }
        }
    }

    /**********************************************************************************************
     * SHUTDOWN
     * This class handles the shutdown of the NmmService at DSView shutdown.
     * It clears the service instance and stops the service thread.
     **********************************************************************************************/

    /**
     * NmmService.Shutdown
     */
    public static class Shutdown implements Runnable
    {
        /**
         * Shutdown.run()
         */
        @Override
        public void run()
        {
            if (m_nmmSvcInstance != null)
            {
                Trace.logInfo("NmmService", "Stopping Nmm Service");
                M_LOGGER.log(Level.INFO, "(" + "NmmService" + "$Shutdown.run): Stopping");
                NmmService nmmTempInstance = m_nmmSvcInstance;
                // The instance is cleared before stopping, so runnables arriving during shutdown
                // see null and return instead of using a stopping service.
                m_nmmSvcInstance = null;
                nmmTempInstance.stopThreadAndWait();

                Trace.logInfo("NmmService", "Stopped");
                M_LOGGER.log(Level.INFO, "(" + "NmmService" + "$Shutdown.run): Stopped");
            }
        }
    }
}
