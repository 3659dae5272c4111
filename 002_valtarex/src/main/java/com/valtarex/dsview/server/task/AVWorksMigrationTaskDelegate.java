/*
 * Runs the migration for one unit at a time, using settings rebuilt from the string properties
 * that AVWorksMigrationTask writes. processProperty is called once per key and fills the flags,
 * the credentials and an index-to-oid image map. processUnit then checks that the unit has an Nmm,
 * that the user passes checkRights, and that the Nmm offers a "Migration" feature. Only then does
 * it hand everything to MigrationFeatureInterface.migrate. Each failed check or caught exception
 * writes a localized status for the unit and returns false. The image list is built from the map
 * on the first processUnit call, so all image properties must arrive before that call.
 */
package com.valtarex.dsview.server.task;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.MigrationFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

/**
 * The work that parent AVWorksMigrationTask delegates to multiple children AVWorksMigrationTaskDelegate
 */
public class AVWorksMigrationTaskDelegate extends UnitProcessingTaskDelegate
{
    private static final String TRACE_CONTEXT = "AVWorksMigrationTaskDelegate";
    private boolean m_bSecureMode = true;
    private boolean m_bDefaultNames = false;
    private boolean m_bMergeNames = true;
    private String m_szUsername = null;
    private String m_szPassword = null;
    private ArrayList m_imageList = null;
    /**
     * Maps an Integer position to a file oid; keeping the position from the key lets the
     * properties arrive in any order.
     */
    private HashMap m_imageMap = new HashMap();
 
    /**
     * Constructor
     */
    public AVWorksMigrationTaskDelegate()
    {
        super();
    }
    
    /**
     * @see com.valtarex.dsview.server.task.UnitProcessingTaskDelegate#processUnit(com.valtarex.dsview.server.model.Unit, com.valtarex.dsview.server.model.User)
     */
    protected boolean processUnit(Unit unit, User user)
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        
        try {
            /* Check that the unit has an NMM */
            Nmm nmm = unit.getNmm();
            if (nmm == null) {
                updateUnitStatus(unit.getOid(), rb.getString("task.migrate.status.error.not.supported"));
                return false;
            }
            
            /* Check Rights */
            if(!checkRights(unit, user, 2)){
                Trace.logError(TRACE_CONTEXT, "user " + user.getName() + " not authorized.");
                updateUnitStatus(unit.getOid(), rb.getString("task.migrate.status.error.not.authorized"));
                return false;
            }
            
            /* Check to see if the NMM supports migration */
            MigrationFeatureInterface migrationFeature = (MigrationFeatureInterface) nmm.getFeatureInterface("Migration");
            if (migrationFeature == null) {
                updateUnitStatus(unit.getOid(), rb.getString("task.migrate.status.error.not.supported"));
                return false;
            }
            
            // Built once per delegate instance and reused for later units. For keys Image.1 and
            // Image.2 the map has size 2, so indexes 1 and 2 are looked up and the list keeps that
            // order.
            if (m_imageList == null) { 
                m_imageList = new ArrayList();
                for (int nIndex = 1; nIndex <= m_imageMap.size(); nIndex++) {
                    m_imageList.add(m_imageMap.get(new Integer(nIndex)));
                }
            }

            /* Migrate the appliance to DSView */
            migrationFeature.migrate(this, unit, user, m_imageList, m_bSecureMode, m_bDefaultNames, m_bMergeNames,
                    m_szUsername, m_szPassword);
            
            // True is returned once migrate returns without throwing; migrate receives this
            // delegate as its first argument.
            return true;
        }
        catch (NmmOperationException nmmException) {

            Trace.logError(TRACE_CONTEXT + ":processUnit", "Got NmmOperationException " + nmmException);

            // The exception's own message becomes the unit status when present; otherwise the
            // generic localized failure text is used.
            String szMsg = null;
            if (nmmException.getMessage() != null) {
                szMsg = nmmException.getMessage();
            }
            else {
                szMsg = rb.getString("task.migrate.status.failed");
            }
            updateUnitStatus(unit.getOid(), szMsg);
            return false;
        }
        catch (Throwable e) {
            // Any other error, including a runtime exception from migrate, ends as the generic
            // failure status instead of propagating.
            Trace.logError("FlashUpdateTaskDelete:processUnit", "Got Throwable " + e);
            updateUnitStatus(unit.getOid(), rb.getString("task.migrate.status.failed"));
            return false;
        }
    }

    /**
     * @see com.valtarex.dsview.server.task.UnitProcessingTaskDelegate#processProperty(java.lang.String, java.lang.String)
     */
    protected void processProperty(String szKey, String szValue)
    {
        if (szKey.startsWith(AVWorksMigrationTask.PROPERTY_IMAGE_INFO)) {
            // Splitting on a literal dot gives ["Image", "3"] for "Image.3". "Image.3.1" gives
            // three parts, and "Image." gives one part because trailing empty strings are dropped,
            // so both are logged and ignored.
            String[] aszData = szKey.split("[.]");
            if (aszData.length != 2) {
                Trace.logError(TRACE_CONTEXT, "Invalid Key  [" + szKey + "]");
                return;
            }

            int nPos = 0;
            try {
                // A non-numeric index such as "Image.x" is logged and skipped; a repeated index
                // keeps the last value put.
                nPos = Integer.parseInt(aszData[1]);
            } catch (Exception e) {
                Trace.logError(TRACE_CONTEXT, "Invalid Key [" + szKey + "]", e);
                return;
            }

            m_imageMap.put(new Integer(nPos), szValue);
        } 
        else if (szKey.equals(AVWorksMigrationTask.PROPERTY_SECURE_MODE)) {
            // new Boolean yields true only for "true" in any letter case; any other text,
            // including null, gives false, so a malformed value turns secure mode off.
            m_bSecureMode = new Boolean(szValue).booleanValue();
        } 
        else if (szKey.equals(AVWorksMigrationTask.PROPERTY_DEFAULT_NAMES)) {
            m_bDefaultNames = new Boolean(szValue).booleanValue();
        } 
        else if (szKey.equals(AVWorksMigrationTask.PROPERTY_MERGE_NAMES)) {
            m_bMergeNames = new Boolean(szValue).booleanValue();
        } 
        else if (szKey.equals(AVWorksMigrationTask.PROPERTY_USERNAME)) {
            // Keys not matched here are ignored, and an absent username or password key leaves
            // that field null.
            m_szUsername = szValue;
        } 
        else if (szKey.equals(AVWorksMigrationTask.PROPERTY_PASSWORD)) {
            m_szPassword = szValue;
        }
    }
}
