/*
 * Turns on secure mode for each unit given to this delegate by re-enrolling it through the Nmm
 * "Enrollment" feature interface with avctSecureMode set to true. processUnit reads the unit's
 * secure mode and calls enroll only when the mode is neither 0 (unsupported) nor 1 (already
 * enabled). Every outcome is written back through updateUnitStatus as a localized message. The
 * enrollment runs inside the shared injected TransactionManager, and the static
 * m_bSecureEnableOperation flag stays true only from transaction.begin until the finally block.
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

public class EnableSecureTaskDelegate extends UnitProcessingTaskDelegate
{

    /**
     * One static TransactionManager, injected and shared by all instances; processUnit depends on
     * it being present before the enrollment step.
     */
    @Inject
    protected static TransactionManager transaction;

    private final String DELEGATE_CLASS = "com.valtarex.dsview.server.task.EnableSecureTaskDelegate";
    public static boolean m_bSecureEnableOperation = false;
    /**
     * Per-instance copy of the last mode read, replaced on each processUnit call.
     */
    int m_nUnitSecureMode;
    int m_nUnitType;

    public EnableSecureTaskDelegate()
    {
        super();
    }

    /**
     * Returns true if the unit is re-enrolled or already enabled (mode 1). Returns false for an
     * unreadable mode, mode 0, a missing Nmm, or an exception during enrollment.
     */
    @Override
    protected boolean processUnit(Unit unit, User user)
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        Trace.logInfo("EnableSecureTaskDelegate:processUnits", "entering");

        // Updating properly unit secure enable state for current unit enable secure
        updateUnitStatus(unit.getOid(), rb.getString("task.EnableSecure.current.started"));

        // An exception from getSecureMode is reported as "not supported" for this unit and is not
        // rethrown.
        try
        {
            m_nUnitSecureMode = unit.getSecureMode();
        }
        catch (Exception e)
        {
            Trace.logError("EnableSecureTaskDelegate:processUnits", "EnableSecure task is not supported");
            updateUnitStatus(unit.getOid(), rb.getString("task.EnableSecure.not.supported"));
            return false;
        }

        // Mode 0 returns false as unsupported. Mode 1 skips enrollment and reports complete. Any
        // other value, such as 2, is re-enrolled with secure mode on.
        if (m_nUnitSecureMode == 0)
        {
            // secure mode not supported by this unit
            updateUnitStatus(unit.getOid(), rb.getString("task.EnableSecure.not.supported"));
            return false;
        }
        else if (m_nUnitSecureMode != 1) // not already enabled
        {
            Nmm nmm = unit.getNmm();
            if (nmm == null)
            {
                Trace.logError("EnableSecureTaskDelegate:processUnits", "nmm is null");
                updateUnitStatus(unit.getOid(), rb.getString("task.EnableSecure.not.supported"));
                return false;
            }

            try
            {
                transaction.begin();
                // Static flag shared by all instances, set only while the unit is enrolled anew
                m_bSecureEnableOperation = true;

                // If no interface is registered under "Enrollment", ef is null and the unit is not
                // enrolled, yet the method still reports complete and returns true.
                EnrollmentFeatureInterface ef = (EnrollmentFeatureInterface) nmm.getFeatureInterface("Enrollment");

                if (ef != null)
                {
                    Map configMap = new HashMap();

                    // The classification key tells enroll which property set the map changes; true
                    // requests secure mode on.
                    configMap.put("AvctClassification", "avctUnitProperties");

                    configMap.put("avctSecureMode", true);

                    ef.enroll(transaction, unit, configMap);
                }
            }
            catch (NmmOperationException nmmException)
            {
                // Marks this unit failed without calling setRollbackOnly; the transaction is still
                // ended in finally.
                Trace.logError("EnableSecureTaskDelegate", "got NmmOperationException" + nmmException);
                updateUnitStatus(unit.getOid(), rb.getString("task.EnableSecure.current.failed"));
                return false;
            }
            catch (Exception sqle)
            {
                // Catches every other exception, marks the transaction rollback-only, and reports
                // the unit failed before finally ends the transaction.
                Trace.logError("EnableSecureTaskDelegate", "DB Error" + sqle);
                updateUnitStatus(unit.getOid(), rb.getString("task.EnableSecure.current.failed"));
                transaction.setRollbackOnly();
                return false;
            }
            finally
            {
                // Reached on each exit from the try block, early returns included, so end() is
                // called and then the static flag is cleared.
                transaction.end();
                m_bSecureEnableOperation = false;
            }
        } // end of if (m_nUnitSecureMode != 1)

        updateUnitStatus(unit.getOid(), rb.getString("task.EnableSecure.current.complete"));
        return true;
    }

    @Override
    protected void processProperty(String szKey, String szValue)
    {
        // Only logs the key and value; no property changes this delegate's behaviour.
        Trace.logInfo("EnableSecureTaskDelegate:processProperty", " key = " + szKey + " value = " + szValue);
    }

}
