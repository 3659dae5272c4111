/*
 * Turns off secure mode on each unit that a unit-processing task hands to this delegate, by
 * re-enrolling the unit through its Nmm's "Enrollment" feature interface with avctSecureMode set
 * to false. processUnit first reads the unit's secure mode and only calls enroll when the unit is
 * neither unsupported nor already disabled. Each outcome is reported through updateUnitStatus with
 * a localized message. The enrollment runs between begin and end of the injected static
 * TransactionManager, and the static m_bSecureDisableOperation flag is raised for that span only.
 */
package com.valtarex.dsview.server.task;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.EnrollmentFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class DisableSecureTaskDelegate extends UnitProcessingTaskDelegate
{

    /**
     * Static and injected, so every instance of this delegate shares one TransactionManager; it
     * has to be injected before processUnit reaches the enrollment step.
     */
    @Inject
    protected static TransactionManager transaction;

    private final String DELEGATE_CLASS = "com.valtarex.dsview.server.task.DisableSecureTaskDelegate";
    public static boolean m_bSecureDisableOperation = false;
    /**
     * Per-instance copy of the mode read from the unit, overwritten on each processUnit call.
     */
    int m_nUnitSecureMode;
    int m_nUnitType;

    public DisableSecureTaskDelegate()
    {
        super();
    }

    /**
     * Returns true when the unit is re-enrolled or was already disabled (mode 2). Returns false
     * when the mode cannot be read, the mode is 0, the unit has no Nmm, or the enrollment step
     * throws.
     */
    @Override
    protected boolean processUnit(Unit unit, User user)
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        Trace.logInfo("DisableSecureTaskDelegate:processUnits", "entering");

        // Updating properly unit secure disable state for current unit disable secure
        updateUnitStatus(unit.getOid(), rb.getString("task.DisableSecure.current.started"));

        // Any failure while reading the mode is treated as the unit not supporting the feature,
        // and the exception is not propagated.
        try
        {
            m_nUnitSecureMode = unit.getSecureMode();
        }
        catch (Exception e)
        {
            Trace.logError("DisableSecureTaskDelegate:processUnits", "DisableSecure task is not supported");
            updateUnitStatus(unit.getOid(), rb.getString("task.DisableSecure.not.supported"));
            return false;
        }

        // Mode 0 ends the call as unsupported. Mode 2 skips enrollment and falls through to the
        // complete status. Any other value, for example 1, goes on to re-enrollment.
        if (m_nUnitSecureMode == 0)
        {
            // secure mode not supported by this unit
            updateUnitStatus(unit.getOid(), rb.getString("task.DisableSecure.not.supported"));
            return false;
        }
        else if (m_nUnitSecureMode != 2) // not already disabled
        {
            Nmm nmm = unit.getNmm();
            if (nmm == null)
            {
                Trace.logError("DisableSecureTaskDelegate:processUnits", "nmm is null");
                updateUnitStatus(unit.getOid(), rb.getString("task.DisableSecure.not.supported"));
                return false;
            }

            try
            {
                transaction.begin();
                // Static flag shared by all instances, set only while the unit is enrolled anew
                m_bSecureDisableOperation = true;

                // If the Nmm offers no interface under this name, ef is null and nothing is
                // enrolled, but the method still reaches the complete status and returns true.
                EnrollmentFeatureInterface ef = (EnrollmentFeatureInterface) nmm.getFeatureInterface("Enrollment");

                if (ef != null)
                {
                    Map configMap = new HashMap();

                    // The map names the property class being changed and the new value; false
                    // requests secure mode off.
                    configMap.put("AvctClassification", "avctUnitProperties");

                    configMap.put("avctSecureMode", false);

                    ef.enroll(transaction, unit, configMap);
                }
            }
            catch (NmmOperationException nmmException)
            {
                // An enrollment failure marks this unit as failed, leaves the transaction's
                // rollback state as it is, and then ends the transaction in finally.
                Trace.logError("DisableSecureTaskDelegate", "got NmmOperationException" + nmmException);
                updateUnitStatus(unit.getOid(), rb.getString("task.DisableSecure.current.failed"));
                return false;
            }
            catch (Exception sqle)
            {
                // Any other exception, database errors included, marks the transaction
                // rollback-only before end() is called in finally.
                Trace.logError("DisableSecureTaskDelegate", "DB Error" + sqle);
                updateUnitStatus(unit.getOid(), rb.getString("task.DisableSecure.current.failed"));
                transaction.setRollbackOnly();
                return false;
            }
            finally
            {
                // Runs on each exit from the try block, including the early returns, so the
                // transaction is ended and the static flag is reset once end() returns.
                transaction.end();
                m_bSecureDisableOperation = false;
            }
        } // end of if (m_nUnitSecureMode != 2)

        updateUnitStatus(unit.getOid(), rb.getString("task.DisableSecure.current.complete"));
        return true;
    }

    @Override
    protected void processProperty(String szKey, String szValue)
    {
        // Only logs each key and value; this delegate stores nothing from task properties.
        Trace.logInfo("DisableSecureTaskDelegate:processProperty", " key = " + szKey + " value = " + szValue);
    }

}
