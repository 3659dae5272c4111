package com.valtarex.dsview.server.nmms.upgrade;

import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.nmm.AddOnFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmErrorCode;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.UpgradeFeatureInterface;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.NmmExceptionHelper;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmConnectionPathHelper;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * <code>AddOnUpgradeSupport</code> is the class that implements
 * <code>UpgradeFeatureInterface</code> for add-on targets.
 */
public class AddOnUpgradeSupport implements UpgradeFeatureInterface,
        DSViewConstantsInterface 
{
    /** Stores the class name as a constant for the trace context. */
    public final static String TRACE_CONTEXT = "AddOnUpgradeSupport";
    
    /** Stores the <code>Nmm</code> associated with this object. */
    private Nmm m_nmm;
    
    /** Stores the OEM code associated with the NMM. */
    private int m_nOem = -1;

    
    
    /**
     * Only createFeature calls this constructor, and only after both the AddOn feature interface
     * and ConfigManagementInterface have been found for this Nmm.
     */
    private AddOnUpgradeSupport(Nmm nmm)
    {
        Trace.logInfo(TRACE_CONTEXT, "AddOnUpgradeSupport()");
        m_nmm = nmm;
    }
    
    /**
     * The no-argument constructor leaves m_nmm null, so any method that reads m_nmm would fail on
     * an instance built this way.
     */
    private AddOnUpgradeSupport()
    {
        // not used
    }

    /**
     * Creates, initializes and returns an object for this
     * <code>Feature</code> interface. If unable to create the interface,
     * null is returned.
     * @param nmm Nmm that supports this feature interface.
     * @return <code>UpgradeFeatureInterface</code> if created and initialized
     * successfully, <code>null</code> otherwise.
     */
    public static UpgradeFeatureInterface createFeature(Nmm nmm)
    {
        UpgradeFeatureInterface feature = null;
        
        Trace.logInfo(TRACE_CONTEXT, "createFeature()");
        
        // get the Add-On feature interface
        AddOnFeatureInterface aofi = (AddOnFeatureInterface) nmm.
                getFeatureInterface("AddOn");
        
        // Returning null rather than throwing tells the caller that this Nmm cannot offer upgrade.
        // Callers must check for null before use.
        if(aofi == null)
        {
            String szMsg = "Unable to create Upgrade Feature Interface";
            DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, szMsg);
            return null;
        }
        
        // make sure the config management class is supported as well
        if(!NmmInterfaceHelper.isInterfaceSupported(nmm, ConfigManagementInterface.class.
                getName()))
        {
            String szMsg = "Unable to find Add-On Configuration Management Feature Interface";
            DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, szMsg);
            return null;
        }
        
        // functionality is supported and we have the necessary add-on
        // internal components, create and initialize the feature interface
        feature = new AddOnUpgradeSupport(nmm);
        
        return feature;
    }
    
    /**
     * Initializes this class with information used for upgrading the
     * Add-On.
     * @param  nmm    Nmm that supports this feature interface.
     * @param  prefs <code>Element</code> which contains necessary upgrade preferences.
     * @throws      ExceptionRequestFailed if the preferences are incorrect or incomplete.
     */
    public void init(Nmm nmm, Element prefs) throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT, "init()");
        // This does nothing, so the prefs element is ignored. All upgrade settings come from the
        // Nmm element data and the config management interface at upgrade time.
        return;
    }
    
    /**
     * Upgrade the unit with addOnUpgradeSupport.
     * @param unit       Unit for which the image is intended.
     * @param user         User object for the user performing the upgrade.
     * @param fileRecordOid Identifier for the firmware file in the DSView server.
     * @return  results of the upgrade operation.
     * @throws NmmOperationException if the operation fails or is not supported by this unit.
     */
    public Map upgrade(Unit unit, User user, Long fileRecordOid)
            throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT, "upgrade()");
        // throw an exception if NMM disabled
        checkNmmDisabled(unit);
        // if we have passed the above test, the control unit is the unit itself
        return upgrade(unit, unit, user, fileRecordOid);
    }
    
    /**
     * Upgrade the target unit with addOnUpgradeSupport.
     * @param unit    Unit hosting the controlling Associate of the Target unit.
     * @param targetUnit    Unit for which the image is intended.
     * @param user         User object for the user performing the upgrade.
     * @param fileRecordOid Identifier for the firmware file in the DSView server.
     * @return upgrade results
     * @throws NmmOperationException if the operation fails or is not supported by this unit.
     */
    public Map upgradeTarget(Unit unit, Unit targetUnit, User user, Long fileRecordOid)
            throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT, "upgradeTarget()");
        // throw an exception if NMM disabled
        checkNmmDisabled(targetUnit);
        // do the upgrade, the control unit is the unit passed in (it is not the target unit)
        return upgrade(unit, targetUnit, user, fileRecordOid);
    }
    
    /**
     *  Returns the OEM code associated with the add-on.
     *  @param  szType  The type of the image.
     *  @return int     The OEM code associated with the add-on.
     */
    public int getImageOemCode(String szType)
    {
        Trace.logInfo(TRACE_CONTEXT, "getImageOemCode(), type = " + szType);
        if(m_nmm.isNmmDisabled())
        {
            return -1;
        }
        // The OEM code is cached after the first successful parse, and -1 marks "not yet known".
        // The cache ignores szType, so a later call with a different type still returns the first
        // value found.
        if(m_nOem == -1)
        {
            try
            {
                // retrieve the information for the elements in the avctFile category
                ElementData ed = NmmElementHelper.getElementData(m_nmm, "avctFile",
                        szType);
                // A missing element returns -1 without caching, so the next call looks it up
                // again.
                if(ed == null)
                {
                    String szMsg = "Unable to get information for element of classification type File";
                    DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
                    return -1;
                }
                String szOem = ed.getOem();
                if(szOem != null) 
                {
                    // A non-numeric OEM string leaves m_nOem at -1. Every later call then retries
                    // the lookup and the parse.
                    try { m_nOem = Integer.parseInt(szOem); } catch(Exception e) 
                    { 
                        String szMsg = "Unable to convert OEM string to integer";
                        DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, e); 
                    }
                }
                    
            }
            catch(NmmOperationException noe)
            {
                String szMsg = "Unable to get OEM information from File element";
                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, noe);
            }
        }
        Trace.logInfo(TRACE_CONTEXT, "Returning oem = " + m_nOem);
        return m_nOem;
    }
    
    /**
     * Private helper method used to create the file type map to send to the
     * add-on.
     * @param  nFileCategory    int value representing the file type.
     * @param  szClassification String representing the classification type of the file.
     * @return A Map for the file type category.
     * @throws NmmOperationException 
     */
    private Map createFileCategoryMap(int nFileCategory, String szClassification) throws NmmOperationException
    {
        // The trace text says createFileTypeMap, which differs from the method name.
        Trace.logInfo(TRACE_CONTEXT, "createFileTypeMap()");
        Map fileMap = new HashMap();
        fileMap.put("AvctClassification", szClassification);
        String szFileCategory = TypeUtil.getFileCategoryExternalValue(nFileCategory);
        // An unmapped category stops the push before anything is sent, so the add-on never
        // receives a map without AvctFileCategory.
        if(szFileCategory == null)
        {
            String szMsg = "Unable to get string associated with file type = " + nFileCategory;
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);
        }
        fileMap.put("AvctFileCategory", szFileCategory);
        return fileMap;
    }
    
    /**
     * Upgrade the target unit with addOnUpgradeSupport.
     * @param unit    Unit hosting the controlling Associate of the Target unit.
     * @param targetUnit    Unit for which the image is intended.
     * @param user         User object for the user performing the upgrade.
     * @param fileRecordOid Identifier for the firmware file in the DSView server.
     * @return upgrade results
     * @throws NmmOperationException if the operation fails or is not supported by this unit.
     */
    private Map upgrade(Unit unit, Unit targetUnit, User user, Long fileRecordOid) throws NmmOperationException
    {
        Map fileOperationMap = null;
        try
        {
            // create the file map
            Map fileMap = createFileCategoryMap(3, "avctFile");

            // get the file data
            FileRecord firmwareFile = null;
            InputStream firmwareFileInputStream = null;
            try 
            {
                // A null fileRecordOid throws NullPointerException here, and that exception is not
                // converted to NmmOperationException.
                firmwareFile = FileRecord.find(fileRecordOid.longValue());
                if(firmwareFile == null)
                {
                    String szMsg = "Unable to find firmware file";
                    DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                    throw new NmmOperationException(szMsg);
                }
                // This stream goes into the map and is not closed in this method, so closing it is
                // left to whatever consumes the map.
                firmwareFileInputStream = firmwareFile.readFileRecord();
            } 
            catch (SQLException sqle) 
            {
                String szMsg = "Unable to access DSView databse to get firmware file";
                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, sqle);
                throw new NmmOperationException(szMsg, sqle);
            } 
            catch (IOException ioe) 
            {
                String szMsg = "An IO exception occurred while getting firmware file";
                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, ioe);
                throw new NmmOperationException(szMsg, ioe);
            }
            
            // file data
            fileMap.put("AvctFileOid", fileRecordOid);
            fileMap.put("AvctFileDataInputstream", firmwareFileInputStream);
            // The external file type comes from the record's product code and the same category 3.
            String szExternalFileType = TypeUtil.getFileTypeExternalValue(
                    3, firmwareFile.getProductCode());
            fileMap.put("AvctFileType", szExternalFileType);
            // The file name is built from the record oid, for example oid 42 gives "42.epm".
            fileMap.put("AvctFileName", fileRecordOid + ".epm");

            // push file
            ConfigManagementInterface addOnConfigManagement = NmmInterfaceHelper.getConfigManagementInterface(m_nmm);
            // Without a config management interface nothing is pushed, and the method returns null
            // instead of throwing.
            if(addOnConfigManagement != null)
            {
                // The controller and target maps come from the unit/targetUnit pair. For a plain
                // upgrade both arguments are the same unit.
                Map controllerMap = NmmConnectionPathHelper.getControllerMap(m_nmm, unit, targetUnit);
                Map targetMap = NmmConnectionPathHelper.getTargetMap(m_nmm, unit, targetUnit);
                fileOperationMap = addOnConfigManagement.pushFile(controllerMap, targetMap, fileMap);
            }
            
            // if the upgrade was unsuccessful, the status in the resulting map will be a
            // resource key that needs to be resolved to a localized string
            if(fileOperationMap != null)
            {
                // The result is checked for the "avctFileOperation" classification before it is
                // read, so a map of any other shape is rejected rather than misread.
                boolean bExpectedClass = MapHelper.isExpectedClassification(fileOperationMap, "avctFileOperation");
                if(!bExpectedClass)
                {
                    String szMsg = "The expected classification type must be of type: avctFileOperation";
                    DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                    throw new NmmOperationException(szMsg);
                }
                if(fileOperationMap.containsKey("AvctFileStatus"))
                {
                    String szFailReasonResource = (String)fileOperationMap.get("AvctFileStatus");
                    // This replaces the resource key with the localized text in the same map.
                    // getString throws MissingResourceException, which is not caught here, if the
                    // key is absent.
                    String szFailReason = DSViewI18n.getResourceBundle().getString(szFailReasonResource);
                    fileOperationMap.put("AvctFileStatus", szFailReason);                    
                }
            }
        }
        catch(DSViewException de)
        {
            String szMsg = "Unable to upgrade firmware";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, de);
            // DSViewException from any step, the push included, is wrapped here.
            // NmmOperationException thrown earlier in the try passes through unwrapped.
            throw NmmExceptionHelper.nmmException(szMsg, de);
        }
        return fileOperationMap;
    }
    
    /**
     * Determines if upgrade is supported for the specified unit. For an
     * AddOnUpgradeSupport to support upgrade, the Nmm element must contain a file
     * element which supports the firmware file category 
     * @param   unit The unit for which the query is applied.
     * @return  true if upgrade is enabled, false otherwise
     */
    public boolean isUpgradeSupported(Unit unit)
    {
        boolean isToolSupported = false;
        try 
        {
            // throw an exception if NMM disabled
            checkNmmDisabled(unit);
            // see if there is a firmware file of the correct doc type
            String szFileCategory = TypeUtil.getFileCategoryExternalValue(
                3);
            // The check is whether a stored file of the firmware category exists for the unit. It
            // does not ask the add-on itself.
            isToolSupported = FileRecord.isFileTypeCategorySupported(szFileCategory, unit);
        }
        catch(Throwable t)
        {
            String szMsg = "Unable to determine whether the upgrade feature is supported";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, t);
        }
        return isToolSupported;
    }
    
    /**
     * Helper method is used to check if NMM is disabled and throw an exception if it is.
     * @param unit Unit associated with the NMM.
     * @throws NmmOperationException NMM is disabled.
     */
    private void checkNmmDisabled(Unit unit) throws NmmOperationException
    {
        // This checks the unit's own Nmm, which may differ from m_nmm. upgradeTarget checks the
        // target unit's Nmm, not the controlling unit's.
        Nmm nmm = unit.getNmm();
        if(nmm.isNmmDisabled())
        {
            String szMsg = "The unit " + unit.getName() + " is disabled.";
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
            // The exception carries numeric code 130, while the descriptive message only goes to
            // the log.
            throw new NmmOperationException(NmmErrorCode.NMM_NOT_ACTIVE);
        }
    }
}
