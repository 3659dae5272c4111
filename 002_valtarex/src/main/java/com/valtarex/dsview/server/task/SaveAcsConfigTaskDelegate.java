/*
 * Saves one appliance's configuration for a task. processUnit checks a domain right, checks that
 * the unit is a controller, and checks that its NMM reports the ConfigFile feature. It then calls
 * setConfigurationType under a class lock to choose a file type from the add-on config-file
 * support. Type 4 retrieves the file, passes its oid to a ConfigurationTemplateInterface save and
 * writes an audit event; every other type only retrieves the file. Each outcome is reported
 * through updateUnitStatus, and processProperty gathers task options into m_ConfigProps.
 */
package com.valtarex.dsview.server.task;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.configfile.AddOnConfigFileSupport;
import com.valtarex.dsview.server.nmms.configfile.ConfigurationTemplateInterface;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.ConfigFileFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.ResourceBundle;

public class SaveAcsConfigTaskDelegate extends UnitProcessingTaskDelegate
{
    /**
     * Tracing context for the SaveAcsConfigTaskDelegate
     */
    public static final String TRACE_CONTEXT = "SaveAcsConfigTaskDelegate";

    /**
     * The collection of config options passed to this delegate.
     */
    private Properties m_ConfigProps = null;
    //
    // Configuration file type of the appliance being processed
    //
    private static int APPLIANCE_CONFIGURATION_TYPE = -1;

    /**
     * Returns true only after the complete status is written. Each failed check and each caught
     * exception writes its own status and returns false.
     */
    protected boolean processUnit(Unit unit, User user)
    {
        Trace.logInfo(TRACE_CONTEXT, "Entering processUnit()");

        ResourceBundle rb = DSViewI18n.getResourceBundle();
        String szUnitName = unit.getName();

        // The try also covers the rights lookup, so an exception from getDomainRights ends in the
        // generic failed status through the Throwable handler.
        try
        {
            // check the user rights.
            if (!(user.getDomainRights(unit.getDomainId()).hasRight(12)))
            {
                Trace
                    .logError(
                            TRACE_CONTEXT,
                            "The user "
                                + user.getName()
                                + " is not authorized to perform operation on unit: "
                                + szUnitName);
                updateUnitStatus(unit.getOid(), rb
                        .getString("task.save.acs.config.not.authorized"));
                return false;
            }

            // get the current unit if it is an Appliance.
            if (unit.isController() == false)
            {
                Trace.logError(
                    TRACE_CONTEXT, "The unit " + szUnitName
                        + " is not an appliance.");
                updateUnitStatus(unit.getOid(), rb
                    .getString("task.save.acs.config.error.not.supported"));
                return false;
            }

            // get the NMM objects which implements the save ACS configuration feature.
            Nmm nmm = unit.getNmm();

            // Passing this check means the NMM reports ConfigFile as supported before either save
            // branch fetches that interface.
            if (nmm == null || nmm.isFeatureSupported("ConfigFile") == false)
            {
                Trace
                    .logError(
                            TRACE_CONTEXT,
                            "There is no NMM associated with unit: "
                                + szUnitName
                                + " supports the save acs configuration task.");
                updateUnitStatus(unit.getOid(), rb
                    .getString("task.save.acs.config.error.not.supported"));
                return false;
            }

            // update the status that this delegate is started.
            updateUnitStatus(unit.getOid(), rb
                .getString("task.save.acs.config.started"));

            // The type is kept in a static field shared by all delegates and threads, so it is
            // reset, determined and copied under a lock. A unit whose support matches no case
            // gets -1.
            int configurationType;
            synchronized (SaveAcsConfigTaskDelegate.class)
            {
                APPLIANCE_CONFIGURATION_TYPE = -1;
                // If setConfigurationType throws NmmOperationException, control leaves the
                // synchronized block, which releases the lock, and the catch below appends the
                // localized message to the status.
                setConfigurationType(unit);
                configurationType = APPLIANCE_CONFIGURATION_TYPE;
            }
            //
            // Log when no configuration type could be determined
            //
            if (configurationType == -1)
            {
                Trace
                    .logError(
                            TRACE_CONTEXT,
                            "There is no NMM associated with unit: "
                                + szUnitName
                                + " supports the save acs configuration task.");
            }

            // save the acs configuration using or not appliance config template feature.
            if (configurationType == 4)
            {
                // Stays 0 when the NMM gives no ConfigFile interface, and 0 is then passed on to
                // ConfigureUnit.
                long fileOid = 0;

                // The thread user must be set before the audit call, which reads the active domain
                // and the user name back through User.getThreadUser().
                User.setThreadUser(user);

                ConfigFileFeatureInterface cffi = (ConfigFileFeatureInterface) nmm.getFeatureInterface("ConfigFile");

                if (cffi != null)
                {
                    // The file is labelled with the current time to the second, as a 14-digit
                    // yyyyMMddHHmmss string, and the returned value is used as the saved file's
                    // oid.
                    fileOid = cffi.retrieveFile(unit, 4, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                }

                ConfigurationTemplateInterface cti = new ConfigurationTemplateInterface();
                cti.ConfigureUnit(unit, fileOid, ConfigurationTemplateInterface.OPERATION_SAVE);

                // The audit timestamp comes from a new Date, so it can differ from the file's
                // label if a second boundary passes between the two calls.
                AuditLogService.log((User.getThreadUser().getActiveDomain()), AuditEvent.EVENT_CONFIGURATION_TEMPLATE_FILE_ADDED, unit, User.getThreadUser().getName(), new String[] { new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), unit.getName() });

                updateUnitStatus(unit.getOid(),
                                                      rb.getString("task.save.acs.config.complete"));                
            }

            else
            {
                ConfigFileFeatureInterface cffi = (ConfigFileFeatureInterface) nmm.getFeatureInterface("ConfigFile");

                // Set before retrieveFile, the same as in the type 4 branch.
                User.setThreadUser(user);

                // Type 1, or -1 if none was determined for this unit, goes straight to retrieveFile.
                cffi.retrieveFile(unit, configurationType, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));

                updateUnitStatus(unit.getOid(), rb.
                                 getString("task.save.acs.config.complete"));
            }

            return true;
        }
        catch (NmmOperationException nmmException)
        {
            Trace.logError(
                TRACE_CONTEXT,
                "There was an error while getting NMM information "
                    + nmmException);

            String szMsg = rb
                .getString("task.save.acs.config.error.failed");

            // With a localized message present, the status is the failed text, a space, then that
            // message; otherwise it is only the failed text.
            if (nmmException.hasLocalizedMessage())
            {
                szMsg += " " + nmmException.getLocalizedMessage();
            }

            updateUnitStatus(unit.getOid(), szMsg);

            return false;
        }
        catch (Throwable exception)
        {
            // Throwable also catches errors and runtime exceptions, so the task always gets a
            // status and false instead of an exception.
            Trace.logError(
                TRACE_CONTEXT, "Unable to save acs configuration from unit: "
                    + szUnitName + exception);

            updateUnitStatus(unit.getOid(), rb
                .getString("task.save.acs.config.error.failed"));

            return false;
        }

    }
    
    /**
     * Writes the shared APPLIANCE_CONFIGURATION_TYPE and is called only inside processUnit's class
     * lock. It assigns the field only when at least one support check is true.
     */
    private void setConfigurationType(Unit unit) throws NmmOperationException
    {
        // When both checks are true the result is 4, the same as template support alone. When
        // neither is true no branch runs, and the field keeps the -1 that processUnit set just
        // before the call.
        ConfigFileFeatureInterface aocfs = null;
        
        Nmm nmm = unit.getNmm();
        // The feature is built from the unit's NMM with AddOnConfigFileSupport.createFeature
        // rather than fetched through getFeatureInterface.
        aocfs = AddOnConfigFileSupport.createFeature(nmm);

        // 1: configuration tool only; 4: configuration template support
        if (aocfs.isConfigurationToolSupport(unit) && !(aocfs.isConfigurationTemplateToolSupport(unit)))
        {
            APPLIANCE_CONFIGURATION_TYPE = 1;

        }
        else if (aocfs.isConfigurationToolSupport(unit) && aocfs.isConfigurationTemplateToolSupport(unit))
        {
            APPLIANCE_CONFIGURATION_TYPE = 4;

        }
        else if (!aocfs.isConfigurationToolSupport(unit) && aocfs.isConfigurationTemplateToolSupport(unit))
        {
            APPLIANCE_CONFIGURATION_TYPE = 4;
        }
    }

    protected void processProperty(String szKey, String szValue)
    {
        // The Properties object is created on the first call. A repeated key replaces the earlier
        // value.
        if (m_ConfigProps == null)
        {
            m_ConfigProps = new Properties();
        }

        Trace.logInfo(TRACE_CONTEXT, "Adding config option: " + szKey + "="
            + szValue);

        m_ConfigProps.put(szKey, szValue);
    }
}
