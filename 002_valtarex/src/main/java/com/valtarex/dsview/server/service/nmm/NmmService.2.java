package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.NmmDefinition;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.StatusSvc;
import com.valtarex.dsview.server.util.nmm.Identity;
import com.valtarex.dsview.server.util.nmm.Requirements;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;
import com.valtarex.dsview.server.util.nmm.metadata.Elements;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ThreadContinuous;
import com.google.inject.Inject;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Title: NmmService Description: This class is a service class which
 * encapsulates NMM functionality and provides an API.
 */
public class NmmService extends ThreadContinuous implements ModelListener
{
    @Inject
    protected static TransactionManager tranz;

    // The time we will wait for an NMM to complete an upgrade request
    public final static long NMM_UPGRADE_MAX_WAIT = Long.parseLong(System
            .getProperty("NMM_UPGRADE_MAX_WAIT", Long
                    .toString(75000L)));

    // The time we will wait for an NMM to stop
    public final static long NMM_STOP_MAX_WAIT = Long.parseLong(System
            .getProperty("NMM_STOP_MAX_WAIT", Long
                    .toString(75000L)));

    // The time we will wait for an NMM to start
    public final static long NMM_START_MAX_WAIT = Long.parseLong(System
            .getProperty("NMM_START_MAX_WAIT", Long
                    .toString(75000L)));

    private static final Logger M_LOGGER = Logger.getLogger("dsview.sdk.nmmapi");

    // This list keeps track of NMMs that are available but not registered
    List m_listUnregisteredNmms = Collections.synchronizedList(new ArrayList());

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
            throw new NmmOperationException(113);
        }

        // If the NMM is registered, then proceed
        if (isNmmRegisteredInDatabase(nmm) == false)
        {
            Trace.logInfo("NmmService", "Did not activate Nmm because it is not registered " + nmm);
            throw new NmmOperationException(114);
        }

        // The NMM is registered and now we need to update the stored admin status
        updateNmmAdminStatusInDatabase(nmm, 2);

        // Update the NMM status service information for this DSView server
        updateStatusService(nmm, DSViewServer.getThisServer());

        // Send the start control action request to the NMM
        if (executeNmmControlAction(nmm, 1, null,
                2, NMM_START_MAX_WAIT, false) == false)
        {
            throw new NmmOperationException(124);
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
            executeNmmControlAction(nmmExisting, 2, null,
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
            throw new NmmOperationException(113);
        }

        // If the NMM is registered, then proceed
        if (isNmmRegisteredInDatabase(nmmExisting) == false)
        {
            Trace.logError("NmmService", "Cannot upgrade an unregistered Nmm, Nmm " + nmmExisting);
            M_LOGGER.log(Level.INFO, nmmExisting + " (" + "NmmService"
                    + ".upgradeNmm): " + "Cannot upgrade an unregistered Nmm");
            throw new NmmOperationException(114);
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
                noe.setErrorCode(106);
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

            throw new NmmOperationException(111);
        }

        // The Requirements data should look good for the new NMM, just verify that it is not
        // null
        Requirements requirementsTemp = (Requirements) nmmTemp
                .getXmlDataObject("requirements");

        if (requirementsTemp == null)
        {
            Trace.logError("NmmService",
                    "Could not upgrade NMM, no Requirements object for " + jarFile.getName());

            throw new NmmOperationException(111);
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
            throw new NmmOperationException(116);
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
            if (executeNmmControlAction(nmmExisting, 2, null,
                    1, NMM_STOP_MAX_WAIT, false) == false)
            {
                throw new NmmOperationException(123);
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

            throw new NmmOperationException(109);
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
            executeNmmControlAction(nmmUpgradeTo, 3, upgradeDataMap,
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
        if (nRegistrationResult == 2)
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
            throw new NmmOperationException(117);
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
                        0, nmmDef);
                validateElementTypeMappingDowngrade(list, nmmLoading);

                list = TypeMapping.findAllByOwnerandClassification(tranz,
                        1, nmmDef);
                validateElementTypeMappingDowngrade(list, nmmLoading);

                list = TypeMapping.findAllByOwnerandClassification(tranz,
                        10, nmmDef);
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
            TypeMapping type = (TypeMapping) iter.next();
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
            TypeMapping aType = (TypeMapping) iter.next();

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
            throw new NmmOperationException(109);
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
}
