/*
 * Migrates an AVWorks-compatible appliance into management, reporting each stage as a localized
 * status message through the task delegate. init must run first: it copies the ASMP push and
 * reboot OIDs from the XML interface element into fields that upgradeFirmware later hands to
 * UpgradeHelper and RebootHelper. migrate then runs four steps in a fixed order: flash and reboot
 * for each firmware file, enroll through the Nmm "Enrollment" feature, mark the unit migrated, and
 * discover connected devices through the "Discover" feature. The first three steps stop the run by
 * throwing. Discovery only returns false, which still counts as success but asks for a manual
 * resync.
 */
package com.valtarex.dsview.server.nmms.migration;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.server.action.units.units.MigrationUnitHelper;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.DiscoverFeatureInterface;
import com.valtarex.dsview.server.service.nmm.EnrollmentFeatureInterface;
import com.valtarex.dsview.server.service.nmm.MigrationFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.task.AVWorksMigrationTaskDelegate;
import com.valtarex.dsview.server.task.MigrationTaskDelegate;
import com.valtarex.dsview.server.util.AsmpConnPoolKeyFactory;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.RebootHelper;
import com.valtarex.dsview.server.util.UpgradeHelper;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides the AVWorks branch of MigrationFeatureInterface; only the overload taking an
 * AVWorksMigrationTaskDelegate does work, and the TFTP-based overload always throws.
 */
public class MigrationAVWorksSupport implements MigrationFeatureInterface, DSViewConstantsInterface
{
    /**
     * The Transaction used to update the database
     */
    @Inject
    protected TransactionManager transaction;
    /**
     * The five asmppush OIDs and values below are filled in by init, which rejects an empty or
     * absent value for any of them.
     */
    private String m_szControlOid = null;
    private String m_szControlValue = null;
    private String m_szFileNameOid = null;
    private String m_szStatusOid = null;
    private String m_szFailReasonOid = null;
    /**
     * Set only when the interface element has a reboot child; otherwise it stays null.
     */
    private String m_szRebootOid = null;
    /**
     * Optional firmware upgrade timeout, parsed from the decimal "upgradeTimeout" attribute; null
     * when that attribute is absent or empty.
     */
    private Long m_lUpgradeTimeout = null;

    public MigrationAVWorksSupport()
    {
    }

    /**
     * Reads the "asmppush" and "reboot" settings from the interface element.
     */
    @Override
    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
    {
        Trace.logInfo("MigrationAVWorksSupport:init", "init()");

        // Only Element children are examined, so whitespace and comment nodes between tags are
        // skipped rather than rejected as unknown tags.
        NodeList interfaceNodes = interfaceElement.getChildNodes();
        for (int n = 0; n < interfaceNodes.getLength(); n++)
        {
            Node interfaceNode = interfaceNodes.item(n);
            if (interfaceNode instanceof Element)
            {
                Element element = (Element) interfaceNode;

                String szTagName = element.getTagName();
                if (szTagName.equals("asmppush"))
                {
                    Trace.logInfo("MigrationAVWorksSupport:init", "parsing asmppush");

                    // DOM getAttribute returns an empty string, not null, for an absent attribute,
                    // so the checks below test for both null and "".
                    m_szControlOid = element.getAttribute("controlOid");
                    m_szControlValue = element.getAttribute("controlValue");
                    m_szFileNameOid = element.getAttribute("fileNameOid");
                    m_szStatusOid = element.getAttribute("statusOid");
                    m_szFailReasonOid = element.getAttribute("failReasonOid");
                    String szTimeout = element.getAttribute("upgradeTimeout");
                    if (szTimeout != null && !szTimeout.equals(""))
                    {
                        // A non-numeric timeout makes the Long constructor throw
                        // NumberFormatException, which is not converted into
                        // ExceptionRequestFailed.
                        m_lUpgradeTimeout = new Long(szTimeout);
                    }

                    Trace.logInfo("MigrationAVWorksSupport:init", " m_szControlOid = " + m_szControlOid
                            + " m_szControlValue = " + m_szControlValue + " m_szFileNameOid = " + m_szFileNameOid
                            + " m_szStatusOid = " + m_szStatusOid + " m_szFailReasonOid = " + m_szFailReasonOid
                            + " m_lUpgradeTimeout = " + m_lUpgradeTimeout);

                    // All five values are required, and an empty one aborts init. The timeout is
                    // not in this check and may remain null.
                    if (m_szControlOid == null || m_szControlOid.equals("") || m_szControlValue == null
                            || m_szControlValue.equals("") || m_szFileNameOid == null || m_szFileNameOid.equals("")
                            || m_szStatusOid == null || m_szStatusOid.equals("") || m_szFailReasonOid == null
                            || m_szFailReasonOid.equals(""))
                    {
                        Trace.logInfo("MigrationAVWorksSupport:init", "Attribute is missing");
                        throw new ExceptionRequestFailed(
                                "Attribute is missing for asmppush in migate avworks feature");
                    }
                }
                else if (szTagName.equals("reboot"))
                {
                    Trace.logInfo("MigrationAVWorksSupport:init", "parsing reboot");
                    m_szRebootOid = element.getAttribute("rebootOid");

                    if (m_szRebootOid == null || m_szRebootOid.equals(""))
                    {
                        Trace.logInfo("MigrationAVWorksSupport:init", "Reboot Attribute is missing");
                        throw new ExceptionRequestFailed(
                                "Attribute is missing for reboot in migrate avworks feature");
                    }
                }
                else
                {
                    // Any child tag other than asmppush or reboot makes the whole configuration
                    // fail instead of being ignored.
                    Trace.logError("MigrationAVWorksSupport:init", "Unknown Tag: " + szTagName);
                    throw new ExceptionRequestFailed("interface element");
                }
            }
        }
    }

    @Override
    public void migrate(AVWorksMigrationTaskDelegate taskDelegate,
            Unit unit, User user, List imageList, boolean bSecureMode,
            boolean bDefaultNames, boolean bMergeNames, String szUsername, String szPassword)
            throws NmmOperationException
    {
        Trace.logInfo("MigrationAVWorksSupport:migrate", " unit = " + unit.getName() + " image list size = "
                + imageList.size() + " secure mode = " + bSecureMode + " add default name targets = "
                + bDefaultNames + " merge same name targets = " + bMergeNames + " username = " + szUsername);

        String szMsg = null;

        // Confirm that it's ok to migrate.
        if (unit.getMigrationStatus() != 1)
        {
            Trace.logInfo("MigrationAVWorksSupport:migrate", "Unit does not need to be migrated.");

            szMsg = Utils.formatMessage("task.migrate.status.succeeded.alreadydone", null);
            taskDelegate.updateUnitStatus(unit.getOid(), szMsg);
            return;
        }

        // Upgrade firmware
        upgradeFirmware(taskDelegate, unit, imageList, szUsername, szPassword);

        // Enroll unit
        enrollUnit(taskDelegate, unit, bSecureMode);

        // Update unit's parameters
        updateUnitSettings(taskDelegate, unit);

        // Discover connected and cascaded devices
        boolean bDiscoverCompleted = discoverUnits(taskDelegate, unit, user, bSecureMode, bDefaultNames,
                bMergeNames);

        // target list update was unsuccessful but still success. so asked user to do
        // resync manually
        if (bDiscoverCompleted)
        {
            szMsg = Utils.formatMessage("task.migrate.status.succeeded", null);
            taskDelegate.updateUnitStatus(unit.getOid(), szMsg);
        }
        else
        {
            szMsg = Utils.formatMessage("task.migrate.status.succeeded.needresync", null);
            taskDelegate.updateUnitStatus(unit.getOid(), szMsg);
        }
    }

    /**
     * Upgrades multiple pieces of firmware to the specified unit in the order that the files are
     * specified.
     * @param taskDelegate
     * @param unit
     * @param imageList list of file oid's of firmware files
     * @param szUsername
     * @param szPassword
     * @throws NmmOperationException
     */
    protected void upgradeFirmware(AVWorksMigrationTaskDelegate taskDelegate, Unit unit, List imageList,
            String szUsername, String szPassword) throws NmmOperationException
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        Trace.logInfo("MigrationAVWorksSupport:upgradeFirmware", "Starting firmware upgrade(s) on unit="
                + unit.getName());

        // Loop through each piece of firmware
        Iterator iterf = imageList.iterator();
        // Files are flashed strictly in list order, and each is flashed and rebooted before the
        // next one starts. An empty list skips straight to the final success message.
        while (iterf.hasNext())
        {
            // Each list entry must be a String holding a decimal file record OID. The Long
            // constructor throws NumberFormatException on anything else.
            String szFileRecordOid = (String) iterf.next();
            Long lFileRecordOid = new Long(szFileRecordOid);

            FileRecord firmwareFile = null;
            try
            {
                firmwareFile = FileRecord.find(lFileRecordOid.longValue());
            }
            catch (SQLException sqle)
            {
                Trace.logError("MigrationAVWorksSupport:upgradeFirmware", "got SQLException: " + sqle);
                String szErrorMsg = rb.getString("task.migrate.status.failed.database");
                // A database failure while loading the record becomes a communication error
                // carrying the localized "database" message, which ends the whole upgrade.
                throw new NmmCommunicationException(szErrorMsg);
            }

            taskDelegate.updateUnitStatus(unit.getOid(), rb.getString("task.upgrade.current.file.upgrade")
                    + " " + firmwareFile.getName());

            String szUpgradeStatus;

            // A new session is borrowed for every file because the appliance reboots after each
            // one. The pooled connection is keyed by unit and credentials.
            Object key = AsmpConnPoolKeyFactory.createKey(unit, szUsername, szPassword);
            ThreadAsmpSession session = null;
            try
            {
                session = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(key);
                session.setUsername(szUsername);
            }
            catch (Exception e)
            {
                Trace.logError("MigrationAVWorksSupport:upgradeFirmware", "got Exception trying to get asmp session: "
                        + e);
                String szErrorMsg = rb.getString("task.migrate.status.error.connection.failed");
                // If borrowing fails, the method throws before the try/finally below, so no null
                // session is ever returned to the pool.
                throw new NmmCommunicationException(szErrorMsg);
            }

            try
            {
                // Upgrade firmware
                UpgradeHelper uh = new UpgradeHelper(m_szControlOid, m_szControlValue, m_szFileNameOid,
                        m_szStatusOid, m_szFailReasonOid, m_lUpgradeTimeout);
                // upgradeUnit returns null on success. Any other value is the failure reason, and
                // it becomes the text of the thrown exception.
                szUpgradeStatus = uh.upgradeUnit(true, session, lFileRecordOid);
                if (szUpgradeStatus != null)
                {
                    Trace.logError("MigrationAVWorksSupport:upgradeFirmware", "upgrade failed, reason:"
                            + szUpgradeStatus);
                    throw new NmmCommunicationException(szUpgradeStatus);
                }
            }
            finally
            {
                // Runs on both success and failure, so the session goes back to the pool before
                // the reboot. A failure to return it is only logged, so it cannot replace the
                // upgrade's own exception.
                try
                {
                    AsmpConnectionPool.getInstance().returnObject(key, session);
                }
                catch (Exception e)
                {
                    Trace.logError("MigrationAVWorksSupport:upgradeFirmware", "Failed To Return ASMP Connection", e);
                }
            }

            // Reboot the appliance after each piece of firmware has been applied
            taskDelegate.updateUnitStatus(unit.getOid(), MessageFormat.format(
                    rb.getString("task.upgrade.current.file.reboot"), new String[]
                    { firmwareFile.getName() }));

            RebootHelper rh = new RebootHelper(m_szRebootOid, szUsername, szPassword);
            try
            {
                // Waits for the appliance to come back so that the next file, or the enrollment
                // that follows, talks to a running unit. Any failure during the reboot is reduced
                // to one generic communication error.
                rh.rebootApplianceAndWait(unit, true);
            }
            catch (Exception e)
            {
                Trace.logError("MigrationAVWorksSupport:upgradeFirmware", "Received error rebooting ", e);
                throw new NmmCommunicationException("received error rebooting unit");
            }

            taskDelegate.updateUnitStatus(unit.getOid(),
                    rb.getString("task.upgrade.current.upgrade.complete") + " " + firmwareFile.getName());
        }

        Trace.logInfo("MigrationAVWorksSupport:upgradeFirmware", "Done upgrading the firmware for unit="
                + unit.getName());
        // Reached only after every file has been flashed and rebooted without an exception.
        taskDelegate.updateUnitStatus(unit.getOid(), rb
                .getString("task.migrate.status.flash.firmwareAll.success"));
    }

    /**
     * Enroll the specified unit.
     * @param taskDelegate The delegate we use to report our progress
     * @param unit The unit targeted for enrollment.
     * @param bSecureMode Should we set the units mode to 'secure'?
     * @throws NmmOperationException - thrown if any error occur during enrolling
     */
    private void enrollUnit(AVWorksMigrationTaskDelegate taskDelegate, Unit unit, boolean bSecureMode)
            throws NmmOperationException
    {
        Trace.logInfo("MigrationAVWorksSupport:enrollUnit", "Enrolling unit(" + unit.getName() + ")");
        String szMsg = Utils.formatMessage("task.migrate.status.enroll.busy", null);
        taskDelegate.updateUnitStatus(unit.getOid(), szMsg);
        // Enroll unit
        try
        {
            Nmm nmm = unit.getNmm();
            // When the unit has no Nmm, or the Nmm offers no Enrollment feature, nothing is
            // enrolled but the success message below is still posted.
            if (nmm != null)
            {
                EnrollmentFeatureInterface enrollmentFeature = (EnrollmentFeatureInterface) nmm
                        .getFeatureInterface("Enrollment");
                if (enrollmentFeature != null)
                {
                    try
                    {
                        // Enrollment runs inside the injected transaction; the finally block ends
                        // it on every path.
                        transaction.begin();
                        Map configMap = new HashMap();
                        // Fixed classification entry plus the caller's secure-mode choice, passed
                        // to the enrollment feature as its configuration.
                        configMap.put("AvctClassification", "avctUnitProperties");

                        configMap.put("avctSecureMode", new Boolean(bSecureMode));
                        enrollmentFeature.enroll(transaction, unit, configMap);
                    }
                    catch (Exception sqle)
                    {
                        szMsg = Utils.formatMessage("task.migrate.status.enroll.failed", null);
                        taskDelegate.updateUnitStatus(unit.getOid(), szMsg);
                        transaction.setRollbackOnly();
                        throw new NmmOperationException("Failed to Enroll!", sqle);
                    }
                    finally
                    {
                        transaction.end();
                    }
                }
            }
        }
        catch (NmmOperationException ne)
        {
            szMsg = Utils.formatMessage("task.migrate.status.enroll.failed", null);
            taskDelegate.updateUnitStatus(unit.getOid(), szMsg);
            throw new NmmOperationException(DSViewI18n.getResourceBundle().getString(
                    "task.migrate.status.enroll.failed"));
        }
        szMsg = Utils.formatMessage("task.migrate.status.enroll.success", null);
        taskDelegate.updateUnitStatus(unit.getOid(), szMsg);
    }

    /**
     * Performs a discover upon the specified unit and creates connected devices based on the unit's
     * discover data.
     * @param taskDelegate The delegate we use to report our progress
     * @param unit The unit being discovered.
     * @param bSecure Should newly discovered connected targets be set in secure mode?
     * @param bDefaultName With the mapped name model in mind, should we add the default display name?
     * @param bMergeSameName With the mapped name model in mind, should we add merge the targets whos name
     *        already exist in the global target list?
     */
    private boolean discoverUnits(AVWorksMigrationTaskDelegate taskDelegate, Unit unit, User user,
            boolean bSecure, boolean bDefaultName, boolean bMergeSameName)
    {
        Trace.logInfo("MigrationAVWorksSupport:discoverUnits", "Discovering unit(" + unit.getName() + ")");
        String szMsg = Utils.formatMessage("task.migrate.status.resync.busy", null);
        taskDelegate.updateUnitStatus(unit.getOid(), szMsg);

        // Passed to MigrationUnitHelper.addConnectedDevices, which receives it together with the
        // transaction.
        ArrayList logUnits = new ArrayList();
        try
        {
            Nmm nmm = unit.getNmm();
            if (nmm != null)
            {
                DiscoverFeatureInterface discoverFeature = (DiscoverFeatureInterface) nmm
                        .getFeatureInterface("Discover");
                if (discoverFeature != null)
                {
                    // A communication failure during discover lands in the outer catch and returns
                    // false. A null result skips the property and device updates but still reports
                    // success.
                    DiscoveredUnit du = discoverFeature.discover(unit);
                    if (du != null)
                    {
                        // Save new property data to the unit object
                        updateUnitProperties(taskDelegate, unit, du);

                        try
                        {
                            transaction.begin();

                            // The caller's user and naming choices decide how discovered targets
                            // are named and merged, and bSecure sets their secure mode.
                            MigrationUnitHelper.addConnectedDevices(du, unit, user, transaction,
                                    logUnits, bDefaultName, bMergeSameName, true, true, bSecure);
                        }
                        catch (Exception e)
                        {
                            Trace.logError("MigrationAVWorksSupport:discoverUnits", "Got exception" + e);
                            transaction.setRollbackOnly();
                            // This path only logs and returns false without posting the "resync
                            // failed" status. The finally block still ends the rolled-back
                            // transaction before the return completes.
                            return false;
                        }
                        finally
                        {
                            transaction.end();
                        }
                    }
                }
            }
        }
        catch (NmmOperationException noe)
        {
            szMsg = Utils.formatMessage("task.migrate.status.resync.failed", null);
            taskDelegate.updateUnitStatus(unit.getOid(), szMsg);
            return false;
        }

        // Also reached when the unit has no Nmm or no Discover feature, so in that case "success"
        // means nothing was discovered.
        szMsg = Utils.formatMessage("task.migrate.status.resync.success", null);
        taskDelegate.updateUnitStatus(unit.getOid(), szMsg);

        return true;
    }

    /**
     * Determine if we should update a field based on our migration updating rules.
     * @param szCurrentDbValue The field's current value in the db (what's in the global target list).
     * @param szDiscoveredValue The field's discovered value (what the unit said is in the global
     *        target list)
     * @return True/False indicating whether or not we should update the field.
     */
    private boolean updatingFieldOk(String szCurrentDbValue, String szDiscoveredValue)
    {
        // Allows a write only when the discovered value has non-whitespace text and the stored
        // value is null or blank. For example, stored "  " with discovered "A12" gives true,
        // stored "X9" with discovered "A12" gives false, and a discovered "  " always gives false.
        // Migration therefore fills gaps and never overwrites existing data.
        if (szDiscoveredValue == null)
            return false;
        // Trimming affects only this test; the caller stores the discovered value untrimmed.
        szDiscoveredValue = szDiscoveredValue.trim();
        if (szDiscoveredValue.length() <= 0)
            return false;

        if (szCurrentDbValue == null)
            return true;
        szCurrentDbValue = szCurrentDbValue.trim();
        if (szCurrentDbValue.length() <= 0)
            return true;

        return false;
    }

    /**
     * Updates a unit's properties according to our migration rules.
     * @param taskDelegate The delegate we use to report our progress
     * @param unit The unit being discovered.
     * @param du The 'freshly' Discovered unit
     */
    private void updateUnitProperties(AVWorksMigrationTaskDelegate taskDelegate, Unit unit,
            DiscoveredUnit du)
    {
        String szDiscoveredValue = du.getProperty("assetTag");
        if (szDiscoveredValue != null && updatingFieldOk(unit.getAssetTagNumber(), szDiscoveredValue))
        {
            unit.setAssetTagNumber(szDiscoveredValue);
        }
        szDiscoveredValue = du.getProperty("modelNumber");
        if (szDiscoveredValue != null && updatingFieldOk(unit.getModelNumber(), szDiscoveredValue))
        {
            unit.setModelNumber(szDiscoveredValue);
        }
        szDiscoveredValue = du.getProperty("partNumber");
        if (szDiscoveredValue != null && updatingFieldOk(unit.getPartNumber(), szDiscoveredValue))
        {
            unit.setPartNumber(szDiscoveredValue);
        }
        szDiscoveredValue = du.getProperty("serialNumber");
        if (szDiscoveredValue != null && updatingFieldOk(unit.getSerialNumber(), szDiscoveredValue))
        {
            unit.setSerialNumber(szDiscoveredValue);
        }
        szDiscoveredValue = du.getProperty("sysContact");
        // The contact string is written to the contact name only when both the stored name and the
        // stored phone are blank, so a unit that already has a phone keeps its empty name.
        if (szDiscoveredValue != null && updatingFieldOk(unit.getFirstContactName(), szDiscoveredValue)
                && updatingFieldOk(unit.getFirstContactPhone(), szDiscoveredValue))
        {
            unit.setFirstContactName(szDiscoveredValue);
        }
        szDiscoveredValue = du.getProperty("sysDescr");
        if (szDiscoveredValue != null && updatingFieldOk(unit.getDescription(), szDiscoveredValue))
        {
            unit.setDescription(szDiscoveredValue);
        }
        
        try
        {
            // A save failure is only logged, so migration goes on with the updated values held in
            // memory but not persisted.
            unit.save();
        }
        catch (SQLException sqlException)
        {
            Trace.logError("MigrationAVWorksSupport:updateUnitProperties",
                    "Unable to save propery updates", sqlException);
        }
    }

    /**
     * Marks the unit as migrated and saves it.
     * @param taskDelegate The delegate we use to report our progress
     * @param unit The unit being migrated.
     * @throws NmmOperationException - thrown if the unit cannot be saved
     */
    private void updateUnitSettings(AVWorksMigrationTaskDelegate taskDelegate, Unit unit)
            throws NmmOperationException
    {
        Trace.logInfo("MigrationAVWorksSupport:updateUnitSettings", "Updating DB Settings(" + unit.getName() + ")");

        try
        {
            // Mark the unit as being migrated.
            unit.setMigrationStatus(2);
            unit.save();
        }
        catch (SQLException sqlException)
        {
            String szMsg = Utils.formatMessage("task.migrate.status.failed.database", null);
            taskDelegate.updateUnitStatus(unit.getOid(), szMsg);
            // The SQLException is kept as the cause, and the localized database message has
            // already been posted to the task.
            throw new NmmOperationException(sqlException);
        }
    }

    @Override
    public Integer migratingFrom()
    {
        // Identifies the source system this implementation migrates from.
        return MigrationFeatureInterface.AVWORKS_COMPATIBLE;
    }

    /**
     * Not supported for AVWorks migration; always throws.
     */
    @Override
    public void migrate(MigrationTaskDelegate taskDelegate,
            Unit unit, String szTftpServer, List imageList,
            boolean bSecureMode) throws NmmOperationException
    {
        // AVWorks units have only the credential-based, delegate-driven migrate overload; this
        // TFTP-based variant throws before touching the unit.
        throw new NmmOperationException("Unsupported for a unit migrating from AVWorks");
        
    }

    @Override
    public List getDefaultMigrationImages() throws NmmOperationException
    {
        Trace.logInfo("MigrationAVWorksSupport:getDefaultMigrationImages", 
        "getDefaultMigrationImages()");
        // No default firmware list is kept for this source, so null is returned instead of a list.
        return null;
    }

}
