/*
 * Pulls a unit's configuration template file through an NMM and stores it as a database file
 * record. processProperty turns the template type into two flags, and processUnit reads them.
 * processUnit first checks rights, then picks record type 5 for LKG or 6 for current, and finds an
 * NMM with the "ConfigFile" feature. It pulls the file, checks the reply, and writes and saves a
 * FileRecord in one transaction. It then runs the template save operation on the unit, deletes
 * older records of the same unit and type, and writes an audit entry. Each outcome is reported per
 * unit through updateUnitStatus, using LKG or current text chosen by the flag.
 */
package com.valtarex.dsview.server.task;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.configfile.ConfigurationTemplateInterface;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.ConfigFileFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmConnectionPathHelper;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class SaveConfigurationTemplateTaskDelegate extends UnitProcessingTaskDelegate
{
    /**
     * This field is static, so every delegate instance shares it. It is used for the transaction
     * around the file record write.
     */
    @Inject
    protected static TransactionManager transaction;
    /**
     * Both flags stay false until processProperty sees a recognized template type, and after that
     * at most one is true. The save only goes ahead when one of them is true.
     */
    private boolean m_bSavingLKGAction = false;
	private boolean m_bSavingCurrentAction = false;
	

    private final String DELEGATE_CLASS = "com.valtarex.dsview.server.task.SaveConfigurationTemplateTaskDelegate";

    @Override
    protected boolean processUnit( Unit unit,  User user )
    {
        Trace.logInfo("SaveConfigurationTemplateTaskDelegate:processUnits", "entering");
        
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        // A failed rights check reports "not authorized" and returns before any NMM is looked up.
        if (!checkRights(unit,user,3))
        {
            Trace.logError("SaveConfigurationTemplateTaskDelegate:processUnits", "user "+user.getName()+" not authorized.");
  		    if (m_bSavingLKGAction == true)
  		    	updateUnitStatus(unit.getOid(), rb.getString("task.save.configuration.lkg.not.authorized"));
  		    else
  		        updateUnitStatus(unit.getOid(), rb.getString("task.save.configuration.current.not.authorized"));
            return false;
        }
        
		// These defaults are for a current save; the LKG branch below switches to record type 5
		// and the LKG audit label. The "started" status is sent here, before the NMM lookup.
		int nFileRecordType = 6;
		String szMsg = "units.device.tools.label.replace.current.configTemplate";
		if (m_bSavingLKGAction == true)
		{
			updateUnitStatus(unit.getOid(), rb.getString("task.save.configuration.lkg.started"));
			nFileRecordType = 5;
			szMsg = "units.device.tools.label.replace.lkg.configTemplate";
		}
		else
	        updateUnitStatus(unit.getOid(), rb.getString("task.save.configuration.current.started"));

  		// Example: unit oid 42 with an LKG save gives the description "42_5".
  		String szDescription = unit.getOid() + "_" + nFileRecordType;

  		Nmm nmm = null;
  		nmm = getNmmSupportsConfigurationTemplate(unit);
  		
        // If there is no suitable NMM, or no recognized template type was set, the else branch at
        // the end reports "not supported". In the second case that happens even when an NMM was
        // found.
        if (nmm != null && (m_bSavingLKGAction == true || m_bSavingCurrentAction == true))
        {
            try
            {
           		// The record comes from the injection service now but is only filled in after the
           		// pulled file has passed every check.
           		FileRecord fr = GlobalInjectService.getService(FileRecord.class);
        		ConfigFileFeatureInterface cffi = (ConfigFileFeatureInterface) nmm.getFeatureInterface("ConfigFile");
         		
        		if (cffi != null)
        		{
        			if (cffi.isConfigurationTemplateToolSupport(unit))
        			{
        	    		// Here nFileRecordType is always 5 or 6, so the pull always asks for
        	    		// category 4. LKG and current differ only in the type stored locally.
        	    		int nUseFileCategory = nFileRecordType;
        	    		if (nFileRecordType == 5 || nFileRecordType == 6)
        	    			nUseFileCategory = 4;
        	    			
        	        	// Throws NmmOperationException if TypeUtil has no external value for the
        	        	// category; the first catch below handles it.
        	        	Map fileMap = createFileCategoryMap(nUseFileCategory,"avctFile");

        	            Map fileDataMap = null;

                		ConfigManagementInterface addOnConfigManagement = NmmInterfaceHelper.getConfigManagementInterface(nmm);

                		if (addOnConfigManagement == null)
                			throw new Exception("SaveConfigurationTemplateTaskDelegate:addOnConfigManagement is null");

                		// The same controller map is passed as both controller and target of the
                		// pull.
                		Map controllerMap = NmmConnectionPathHelper.getControllerMap(nmm, unit, unit);
                		Map targetMap = controllerMap;

                		fileDataMap = addOnConfigManagement.pullFile(controllerMap, targetMap, fileMap);

                		// Each of these checks on the reply throws a plain Exception, which the
                		// last catch reports as a failed save.
                		boolean bExpectedClass = MapHelper.isExpectedClassification(fileDataMap, "avctFile");
                		
                		if (!bExpectedClass)
                			throw new Exception("SaveConfigurationTemplateTaskDelegate:bExpectedClass is false");
                		
                		InputStream inputStreamOfFileData = (InputStream) fileDataMap.get("AvctFileDataInputstream");
                		
                		if (inputStreamOfFileData == null)
                			throw new Exception("SaveConfigurationTemplateTaskDelegate:inputStreamOfFileData is null");
                		
                		// szSentCategory cannot be null, because createFileCategoryMap throws
                		// rather than store a null category. The reply must echo exactly the
                		// category that was sent.
                		String szSentCategory = (String) fileMap.get("AvctFileCategory");
                		String szCategory = (String) fileDataMap.get("AvctFileCategory");
                		if ( (szCategory == null) || (!szSentCategory.equals(szCategory) ) )
                			throw new Exception("SaveConfigurationTemplateTaskDelegate:szCategory is null");
                		
                		String szFileExternalType = (String) fileDataMap.get("AvctFileType");
                		
                		if (szFileExternalType == null)
                			throw new Exception("SaveConfigurationTemplateTaskDelegate:szCategory is null");
                		
    					// The file record is written and saved inside one transaction. A
    					// SQLException marks the transaction rollback-only and is rethrown, so
    					// the task is reported as failed.
    					transaction.begin();
    					
    					try
    					{
                		fr.setExternalFileType(szFileExternalType);
                			
    					fr.writeFileRecord( transaction, szDescription, nFileRecordType, user, unit,inputStreamOfFileData, null);
    				
    						fr.save(transaction); 
    					}
    					catch (SQLException e)
    					{
    						Trace.logError("SaveConfigurationTemplateTaskDelegate:processUnits", "DB Error", e);
    						transaction.setRollbackOnly();
    						throw e;
    					}
    		            
    					finally
    					{
    						// Once begin has returned, end runs on success, on the rethrown
    						// SQLException and on any other exception.
    						transaction.end();
    					}
        				
        			}
        			else if (m_bSavingLKGAction == true)
        			{
        		        // The NMM has the ConfigFile feature but reports no template tool for this
        		        // unit, so nothing is pulled.
        		        updateUnitStatus(unit.getOid(), rb.getString("task.save.configuration.lkg.not.supported"));
        		        return false;
        			}
        			else
        			{
        		        updateUnitStatus(unit.getOid(), rb.getString("task.save.configuration.current.not.supported"));
        		        return false;
        			}
        		}
        		else
    			{
    		        // The NMM returned no ConfigFile feature interface.
    		        if (m_bSavingLKGAction == true)
    	        		updateUnitStatus(unit.getOid(), rb.getString("task.save.configuration.lkg.not.supported"));
    		        else
    		        	updateUnitStatus(unit.getOid(), rb.getString("task.save.configuration.current.not.supported"));
    		        return false;
    			}

          		// This runs only after fr has been written and saved, so its oid and create
          		// time are set.
          		ConfigurationTemplateInterface cti = new ConfigurationTemplateInterface();
        		cti.ConfigureUnit(unit, fr.getOid(), ConfigurationTemplateInterface.OPERATION_SAVE);
              	
        		// Removes records of the same unit and type created strictly before the new one.
        		// Example: existing records at times 100 and 200 with the new one at 300 means 100
        		// and 200 are deleted. This and ConfigureUnit run after the transaction has ended,
        		// so if either throws, the new record stays and the unit is still reported failed.
        		FileRecord.deleteAll("m_lCreateDateTime < ? AND m_lUnitId = ? AND m_nType = ?"
      		          , new Object[] { fr.getCreateDateTime(), new Long(fr.getUnitId()), new Integer(nFileRecordType) });

                // The audit entry uses the localized LKG or current label chosen at the top, plus
                // the unit name.
                AuditLogService.log(user.getDomain(), AuditEvent.EVENT_CONFIGURATION_TEMPLATE_FILE_ADDED, unit, user.getName()
		                , new String[] { rb.getString(szMsg), unit.getName() });
                
                if (m_bSavingLKGAction == true)
    				updateUnitStatus(unit.getOid(), rb.getString("task.save.configuration.lkg.complete"));
                else
    				updateUnitStatus(unit.getOid(), rb.getString("task.save.configuration.current.complete"));
                return true;
            }
            catch (NmmOperationException nmmoe)
            {
            	// All three handlers report the same failed status and return false; only their
            	// log text differs.
            	Trace.logError("SaveConfigurationTemplateTaskDelegate", "got NmmOperationException"+nmmoe);
                if (m_bSavingLKGAction == true)
                	updateUnitStatus(unit.getOid(), rb.getString("task.save.configuration.lkg.failed"));
                else
                	updateUnitStatus(unit.getOid(), rb.getString("task.save.configuration.current.failed"));
                return false;
            }
            catch (FileNotFoundException fnfe)
            {
            	Trace.logError("SaveConfigurationTemplateTaskDelegate", "got FileNotFoundException"+fnfe);
                if (m_bSavingLKGAction == true)
                	updateUnitStatus(unit.getOid(), rb.getString("task.save.configuration.lkg.failed"));
                else
                	updateUnitStatus(unit.getOid(), rb.getString("task.save.configuration.current.failed"));
                return false;
            }
            catch (Exception ex)
        	{
            	// This also catches the SQLException rethrown from the transaction block and the
            	// plain Exceptions raised by the reply checks.
            	Trace.logError("SaveConfigurationTemplateTaskDelegate", "got Exception"+ex);
                if (m_bSavingLKGAction == true)
                	updateUnitStatus(unit.getOid(), rb.getString("task.save.configuration.lkg.failed"));
                else
                	updateUnitStatus(unit.getOid(), rb.getString("task.save.configuration.current.failed"));
                return false;
        	}
        }
        else
        {
            // Reached when no NMM was found or no template type was recognized.
            Trace.logError("SaveConfigurationTemplateTaskDelegate:processUnits", "nmm is null");
            if (m_bSavingLKGAction)
            	updateUnitStatus(unit.getOid(), rb.getString("task.save.configuration.lkg.not.supported"));
            else
            	updateUnitStatus(unit.getOid(), rb.getString("task.save.configuration.current.not.supported"));
        }
        
        return false;
    }
    
    /**
     * Looks for an NMM that contains the Config Tool feature (supports Configuration Template)
     * @param unit
     * @return NMM
     */
    private Nmm getNmmSupportsConfigurationTemplate( Unit unit )
    {
        Nmm aNmm;

        // First, try to connect using the unit's NMM
        Nmm nmm = unit.getNmm();

        // The unit's own NMM is preferred if it has the ConfigFile feature.
        if ( nmm != null )
        {
            if ( nmm.isFeatureSupported( "ConfigFile" ))
            {
                return nmm;
            }
        }

        // If the unit's NMM doesn't support it, try the other NMMs
        Nmm[] nmms = unit.getNmms();
        if ( nmms != null && nmms.length > 0 )
        {
            for ( int nIndex = 0; nIndex < nmms.length; nIndex++ )
            {
                aNmm = nmms[nIndex];

                // Null entries and the unit's own NMM, which was already checked, are skipped. The
                // first match in array order is returned.
                if ( ( aNmm != null ) && ( aNmm != nmm ) && aNmm.isFeatureSupported( "ConfigFile" ) )
                {
                    return aNmm;
                }
            }
        }

        // A null result leads processUnit to report "not supported".
        return null;
    }
    
    
    /**
     * Sets properties on this delegate object based on those set for it on the scheduled task
     */
	protected void processProperty( String szKey, String szValue)
    {
        Trace.logInfo("SaveConfigurationTemplateTaskDelegate:processProperty", " key = "+szKey+" value = "+szValue);
        // Keys other than the template type indicator are ignored.
        if (szKey.equals(SaveConfigurationTemplateTask.TEMPLATE_TYPE_INDICATOR))
        {
            // Only an exact match counts. For example, "lkg" in lower case leaves both flags as
            // they were.
            if (szValue.compareTo(SaveConfigurationTemplateTask.LAST_KNOWN_GOOD) == 0)
            {
    		    m_bSavingLKGAction = true;
    		    m_bSavingCurrentAction = false;
            }
    		else if (szValue.compareTo(SaveConfigurationTemplateTask.CURRENT) == 0)
    		{
    		    m_bSavingLKGAction = false;
    		    m_bSavingCurrentAction = true;
    		}
        }
    }

	/**
	 * creates the Hashmap containing file category information. 
	 * @param nFileCategory DSView internal file category 
	 * @param szClassification
	 * @return
	 * @throws NmmOperationException
	 */
	private Map createFileCategoryMap(int nFileCategory, String szClassification) throws NmmOperationException
	{
		// processUnit reads "AvctFileCategory" from this map to compare it with the category in
		// the reply.
		Map fileMap = new HashMap();
		fileMap.put("AvctClassification", szClassification);

		String szFileCategory = TypeUtil.getFileCategoryExternalValue(nFileCategory);
		if (szFileCategory == null)
		{
			String szMsg = "Unable to determine file type for DSView file type: " + nFileCategory;
			throw new NmmOperationException(szMsg);
		}
		fileMap.put("AvctFileCategory", szFileCategory);
		
		return fileMap;
	}
	
}
