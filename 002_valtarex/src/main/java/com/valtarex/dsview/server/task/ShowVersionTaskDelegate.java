/*
 * Finds an NMM with the "Data" feature for each unit and asks it for the boot index, the
 * application index and the version table. Each index is used to look up a version string, and
 * both strings are reported as result properties next to the unit status. "---" stands in for any
 * version that cannot be read. The status is "failed" when the application version is blank or
 * contains "--".
 */
package com.valtarex.dsview.server.task;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.DataFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

public class ShowVersionTaskDelegate extends UnitProcessingTaskDelegate
{
	private final String DELEGATE_CLASS = "com.valtarex.dsview.server.task.ShowVersionTaskDelegate";

    @Override
    protected boolean processUnit( Unit unit,  User user )
    {
        Trace.logInfo("ShowVersionTaskDelegate:processUnits", "entering");
        
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        // Only the NmmOperationException handler sets this to false. A "failed" status reached
        // through the version check below still returns true.
        boolean bStatus = true;

  	 	Properties properties = new Properties();
  	  	
      	// Both versions start as placeholders, so every status update carries both keys.
      	properties.setProperty( ShowVersionTask.APP_VERSION, "---" );
      	properties.setProperty( ShowVersionTask.BOOT_VERSION, "---" );

  		try 
        {
	    	Nmm nmm = getNmmSupportsShowVersion(unit);
	    	
	    	if ( nmm == null )
	        {
	        	Trace.logError("ShowVersionTaskDelegate:processUnits", 
	        			"nmm is null or the Data feature is not supported by the nmm.");
	        	
	            updateUnitStatus(unit.getOid(), rb.getString("task.showver.not.supported")
	                    , properties);

	            return false;
	        }

	    	// The cast needs no null check on the NMM, because the finder only returns NMMs that
	    	// report the Data feature.
	    	DataFeatureInterface  dfi = (DataFeatureInterface)nmm.getFeatureInterface("Data");
    	
			HashSet varbinds = new HashSet();
	
	      	varbinds.add("versionBootIndex");
	      	varbinds.add("versionApplicationIndex");
	      	varbinds.add("versionVersion[]");
	      	
			// Only NmmOperationException is caught below; a failing cast on these results, or any
			// runtime exception, propagates out of processUnit.
			Map<String, Object> retValues = dfi.get(unit, varbinds);
			
			// Table keys are the index in brackets; for example, an application index of 2 looks
			// up "[2]".
			Map<String, String> versions = (Map<String, String>) retValues.get("versionVersion[]");
			Object index = null;
			index = retValues.get("versionApplicationIndex");
			if (index != null && versions != null && versions.get("["+index+"]") != null)
			{
				// If the table or the key is absent, the placeholder is kept.
				properties.setProperty(ShowVersionTask.APP_VERSION, versions.get("["+index+"]") );
	
			}
			index = retValues.get("versionBootIndex");
			if ( index != null && versions != null && versions.get("["+index+"]") != null )
			{
				properties.setProperty(ShowVersionTask.BOOT_VERSION, versions.get("["+index+"]") );
			}
	
	        // appVer cannot be null, because the placeholder was set first. A missing application
	        // version leaves "---", which contains "--" and so gives "failed". In that case the
	        // boot version is also reset, even if it was found.
	        String appVer =  properties.getProperty( ShowVersionTask.APP_VERSION );
	    	if (appVer.trim().equals("") || (appVer.indexOf("--") >= 0))
	    	{
	        	properties.setProperty( ShowVersionTask.APP_VERSION, "---" );
	        	properties.setProperty( ShowVersionTask.BOOT_VERSION, "---" );
	        	
	        	updateUnitStatus(unit.getOid(), rb.getString("task.showver.current.failed")
	                    , properties);
	    	}
	    	else
	    		updateUnitStatus(unit.getOid(), rb.getString("task.showver.current.complete")
	    				, properties);
	    	
        }
  		catch (NmmOperationException nmmException)
		{
      		Trace.logError("ApplianceOverviewAction:startAction", "got NmmOperationException"+nmmException);
      		
      		// Both versions are reset to placeholders, so a failure never shows a half-read pair.
      		properties.setProperty( ShowVersionTask.APP_VERSION, "---" );
      		properties.setProperty( ShowVersionTask.BOOT_VERSION, "---" );
      		
      	    updateUnitStatus(unit.getOid(), rb.getString("task.showver.current.failed")
                    , properties);
      	    
      	    bStatus = false;
      	  
		}
      
        return bStatus;
    }
    
    /**
     * Looks for an NMM that contains the Data feature (supports Show Version Information)
     * @param unit
     * @return NMM
     */
    private Nmm getNmmSupportsShowVersion( Unit unit )
    {
        Nmm aNmm;

        // First, try to connect using the unit's NMM
        Nmm nmm = unit.getNmm();

        // The unit's own NMM is preferred when it supports Data.
        if ( nmm != null )
        {
            if ( isShowVersionSupported(nmm))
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

                // Null entries and the already-checked own NMM are skipped; the first match in
                // array order wins.
                if ( ( aNmm != null ) && ( aNmm != nmm ) && isShowVersionSupported(aNmm))
                {
                    return aNmm;
                }
            }
        }

        return null;
    }
	
    /**
     * Verifies that the nmm contains the Data feature.
     * @param nmm
     * @return true if the Data feature is supported
     */
	private boolean isShowVersionSupported(Nmm nmm)
    {
    	// This gives the same result as returning nmm.isFeatureSupported("Data") directly.
    	boolean isShowVersion = false;
		
    	if ( nmm.isFeatureSupported("Data"))
    		isShowVersion = true;
    	
        return isShowVersion;
    }
	
    /**
     * Sets properties on this delegate object based on those set for it on the scheduled task
     */
	protected void processProperty( String szKey, String szValue)
    {
        // Only logs the key and value; this delegate keeps no settings.
        Trace.logInfo("RebootApplianceTaskDelegate:processProperty", " key = "+szKey+" value = "+szValue);
    }
}
