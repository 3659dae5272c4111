package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.NmmDSViewServerMapping;
import com.valtarex.dsview.server.model.NmmDefinition;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.ViewTypeMapping;
import com.valtarex.dsview.server.model.Views;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.Status;
import com.valtarex.dsview.server.service.StatusSvc;
import com.valtarex.dsview.server.service.license.LicenseManager;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ResourceManager;
import com.valtarex.dsview.server.util.VersionHelper;
import com.valtarex.dsview.server.util.nmm.Identity;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ThreadContinuous;
import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Service that manages the Nmms on a DSView server: it registers Nmms in the database, caches them as registered
 * or unregistered Nmms, starts them and reports their status.
 */
public class NmmService extends ThreadContinuous implements ModelListener {
    @Inject
    protected static TransactionManager tranz;


    /**
     * Signature verification is on unless the system property is set to a value other than "true"
     * (case-insensitive); the value is read once, when the class loads.
     */
    public static final boolean NMM_VERIFY_SIGNING =
            Boolean.valueOf(System.getProperty("NMM_VERIFY_SIGNING", "true"));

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
        if(nRegistrationResult != 2) {
            // Only NmmAddOns supply resources. Results 1, 3 and 4 all register the provider, so an
            // Nmm on a non-primary server or an unlicensed Nmm still serves its resources.
            if(nmm instanceof NmmAddOn) {
                // Registering resources for this Nmm (whether registered or unregistered)
                Trace.logInfo("NmmService", "Registering as a resource provider for NMM " + nmm);
                ResourceManager.registerProvider((NmmAddOn)nmm);
            }

            // Note: the nRegistrationResult will only be 3 when this
            // server is not the primary.
            if(nRegistrationResult == 3) {
                Trace.logInfo("NmmService", "Adding to the unregistered NMM cache, NMM " + nmm);
                cacheUnregisteredNmm(nmm);
            }

            // The Nmms to consolidate are removed before the consolidating Nmm is cached, so the
            // caches never hold the consolidating Nmm alongside the Nmms it replaces.
            if(nRegistrationResult == 1) {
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
                return 2;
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
                    return 3;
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
            return 2;
        } catch(SQLException sqle) {
            Trace.logError("NmmService",
                    "Database error during Nmm registration for Nmm " + nmm,sqle);
            tranz.setRollbackOnly();
            return 2;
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
                            0, elementData.getType(), elementData.getScope());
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
                    typeMapping = TypeMapping.findTypebyExternalValue(tzm, 10, Views.UNIT_TARGET_DEVICE_VIEW, 0);
                    // The view name is the view type's internal value written as a string.
                    szViewName = typeMapping.getInternalValue()+"";
                    defaultView = Views.find(tzm, "m_szName = ?", new Object[] {szViewName});
                    if(defaultView != null) {
                        ViewId = defaultView.getOid();
                    }
                } else {
                    typeMapping = TypeMapping.findTypebyExternalValue(tzm, 10, Views.UNIT_APPLIANCE_VIEW, 0);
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
            throw new NmmOperationException(114);
        }


        // A disabled Nmm is not started unless the disabled status is overridden
        if(!bOverrideDisabledStatus && getNmmAdminStatusInDatabase(DSViewServer.getThisServer(), nmm) == 3) {
            Trace.logInfo("NmmService", "Did not start the Nmm because it is disabled " + nmm);
            return;
        }

        // update the DB for this Nmm to show that we are starting
        updateNmmAdminStatusInDatabase(nmm, 2);

        executeNmmControlAction(nmm,
                                1,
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
}
