/*
 * Chooses the channels for a successful session: km and video always, virtual media only when APCP
 * is available and the appliance reports a setting for it. APCP availability is asked of the
 * SessionLaunch feature interface of the unit's Nmm and selects the video port. When APCP is
 * available, the virtual media encryption setting is read over a pooled ASMP session. Lookup
 * failures are logged and fall back to defaults instead of stopping the launch.
 */
package com.valtarex.dsview.server.nmms.sessionlaunch;

import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.SessionLaunchFeatureInterface;
import com.valtarex.dsview.server.util.AsmpConnPoolKeyFactory;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.MibMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DsrAdsap2SessionLaunchSupport extends AbstractAdsap2SessionLaunchSupport
{
	private static final int KM_PORT = 2068;
	private static final int NON_APCP_VIDEO_PORT = 8192;
	private static final int APCP_VIDEO_PORT = 2068;
	private static final int VIRTUAL_MEDIA_PORT = 2068;
	
	/**
	 * The km channel is always added on port 2068, encrypted; video defaults to port 8192 and
	 * switches to 2068 when APCP is available, and either way it is marked encrypted.
	 */
	public void determineChannels(Adsap2SessionInfo a2si, ConnectionPath cp)
	{
		a2si.addChannel(Adsap2SessionInfo.CHANNEL_KM, KM_PORT, true);
		
		int nVideoPort = NON_APCP_VIDEO_PORT;
		// Left true when the unit is null, but the virtual media step below also needs a non-null
		// unit, so nothing extra is added in that case.
		boolean bHasApcp = true;
		
		//determine the apcp issue
		Unit unitAppliance = null;
		try
		{
			unitAppliance = cp.getUserSideUnit();
			if (unitAppliance != null)
			{
				bHasApcp = hasApcp(unitAppliance);
				if (bHasApcp)
					nVideoPort = APCP_VIDEO_PORT;
			}
		}
		catch(Exception ex)
		{
			Trace.logError("DsrAdsap2SessionLaunchSupport:determineChannels", "Failed to determine video port; use the default port", ex);
		}
		a2si.addChannel(Adsap2SessionInfo.CHANNEL_VIDEO, nVideoPort, true);

		// Virtual media is added only if the ASMP read returned its table; with no table the
		// channel is left out entirely.
		if ((unitAppliance != null) && (bHasApcp))
		{
			Map map = getEncryptionLevelsByChannel(unitAppliance);
			Boolean bIsEncrypted = (Boolean)map.get(Adsap2SessionInfo.CHANNEL_VIRTUAL_MEDIA);
			if (bIsEncrypted != null)
				a2si.addChannel(Adsap2SessionInfo.CHANNEL_VIRTUAL_MEDIA, VIRTUAL_MEDIA_PORT, bIsEncrypted);
		}

	}
	
    /**
     * Reads both encryption tables in one request; a channel gets an entry only if its table came
     * back, set true when any value equals "enabled", so rows {disabled, enabled} give true. Any
     * failure is logged and the map built so far is returned.
     */
    private Map getEncryptionLevelsByChannel(Unit unitAppliance)
    {
    	Map mapEncryptionLevelsByChannel = new HashMap();
        ThreadAsmpSession session = null;
    	Object key = null;
    	try
    	{
    		key = AsmpConnPoolKeyFactory.createKey(unitAppliance);
    		session = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(key);
    		AsmpMibAccess mibAccess = new AsmpMibAccess(session);
    		Set setOidsToGet = new HashSet();
    		setOidsToGet.add("dsrVideoEncryptionTableControl[]");
    		setOidsToGet.add("dsrVirtualMediaEncryptionTableControl[]");
    		MibMap mm = mibAccess.get(setOidsToGet);
    		Map mapEncryptionLevels = (Map) mm.get("dsrVideoEncryptionTableControl[]");
    		if (mapEncryptionLevels != null)
    		{
    			Boolean bIsEncrypted = mapEncryptionLevels.containsValue("enabled");
    			mapEncryptionLevelsByChannel.put(Adsap2SessionInfo.CHANNEL_VIDEO, bIsEncrypted);
    		}
    		mapEncryptionLevels = (Map) mm.get("dsrVirtualMediaEncryptionTableControl[]");
    		if (mapEncryptionLevels != null)
    		{
    			Boolean bIsEncrypted = mapEncryptionLevels.containsValue("enabled");
    			mapEncryptionLevelsByChannel.put(Adsap2SessionInfo.CHANNEL_VIRTUAL_MEDIA, bIsEncrypted);
    		}
    	}
    	catch (Exception e)
    	{
            Trace.logError("DsrAdsap2SessionLaunchSupport:determineChannels", "Failed To Get Encryption States", e);
    	}
    	finally
    	{
    		try
    		{
    			// Runs even when borrowing failed, so key or session may be null here; any error
    			// is logged, not thrown.
    			AsmpConnectionPool.getInstance().returnObject(key, session);
    		}
    		catch (Exception e)
    		{
                Trace.logError("DsrAdsap2SessionLaunchSupport:determineChannels", "Failed To Return ASMP Connection", e);
    		}
    	}
    	return mapEncryptionLevelsByChannel;
    }
    
	/**
	 * APCP counts as available unless the unit has no SessionLaunch feature interface, that
	 * interface reports "apcp" unsupported, or the query throws NmmOperationException.
	 */
	private boolean hasApcp(Unit unitAppliance)
	{
    	boolean bHasApcp = true;
		try
		{
			SessionLaunchFeatureInterface slfi = getSessionLaunchFeatureInterface(unitAppliance);
			if (slfi == null)
				bHasApcp = false;
			else if(slfi.isOperationNotSupported(unitAppliance, "apcp"))
				bHasApcp = false;	
		}
		catch(NmmOperationException noe)
		{
			Trace.logInfo("StartSessionCmd:hasApcp", "Unable to determine whether APCP is not supported from NMM");
			bHasApcp = false;
		}
		
		return bHasApcp;
	}

	/**
	 * Returns null when the unit or its Nmm is null; otherwise returns the feature registered as
	 * "SessionLaunch", cast to the session launch interface.
	 */
	private SessionLaunchFeatureInterface getSessionLaunchFeatureInterface(Unit unitAppliance)
	{
		SessionLaunchFeatureInterface slfi = null;
		if(unitAppliance != null)
		{
			Nmm nmm = unitAppliance.getNmm();
			if(nmm != null)
			{
				slfi = (SessionLaunchFeatureInterface)nmm.getFeatureInterface("SessionLaunch");
			}
		}
		
		return slfi;
	}
}
