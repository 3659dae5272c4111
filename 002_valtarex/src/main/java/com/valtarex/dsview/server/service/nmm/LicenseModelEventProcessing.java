package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.LicenseKey;
import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.NmmDefinition;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * Handles a license model event off the caller's thread. Only LicenseKey inserts do anything, and
 * only on an affiliated server.
 */
public class LicenseModelEventProcessing implements Runnable
{
	private long m_lOid;
	private Class m_clazz;
	private String m_szEvent;
	private final static String CNAME = "LicenseModelEventProcessing";
	
	public LicenseModelEventProcessing(Class clazz, long lOid, String szEvent)
	{
		m_clazz = clazz;		
		m_lOid = lOid;
		m_szEvent = szEvent;
	}

	@Override
	public void run()
	{
		try
		{
			Trace.logInfo(CNAME, "LicenseModelEventProcessing: executing run method for class[" +
			m_clazz + "]" + "event[" + m_szEvent + "]" + "oid[" + m_lOid + "]");
			DSViewServer dsvServer = DSViewServer.getThisServer();
			// role 0 means the server is unaffiliated
			if (dsvServer == null || dsvServer.getRole() == 0)
			{
				Trace.logInfo(CNAME, "LicenseModelEventProcessing: the DSView server is null or unaffiliated");
				return;
			}

			NmmService nmmSvc = NmmService.getInstance();
			if (nmmSvc == null)
			{
				return;
			}			
			// Holding m_syncObject keeps other users of the registered-NMM list from seeing it
			// half updated while licenses change.
			if (m_clazz == LicenseKey.class && m_szEvent.equals(ModelListener.EVENT_INSERT))
			{
				//serialize access to the registered Nmm list
				synchronized (nmmSvc.m_syncObject)
				{				
					Trace.logInfo(CNAME, "LicenseModelEventProcessing: processing insert for License Key");
					LicenseKey licKey = LicenseKey.find(m_lOid);
					if (licKey != null)
					{
						int nType = licKey.getType();
						int nInstallKeyType = licKey.getInstallKeyType();
						// A type 0 key whose install type is neither 2 nor -1 strips add-on grants
						// from every registered NMM.
						if (nType == 0)
						{
							if (nInstallKeyType != 2 && nInstallKeyType != -1)
							{
								// Remove the add-on license grants for all registered Nmms
								List lRegisteredNmms = nmmSvc.m_listRegisteredNmms;
								Iterator itr = lRegisteredNmms.iterator();
								while (itr.hasNext())
								{
									Nmm nmm = (Nmm)itr.next();
									nmmSvc.removeNmmAddOnLicenseGrant(nmm);		
								}
							}
						}
						else if (nType == 3 && nInstallKeyType == 2)
						{
							// Perform registration and start for all Nmms if the key is time-valid
							int nIsTimeValid = licKey.isTimeValid();
							if (nIsTimeValid == 0)
							{
								Nmm[] aRegisteredNmms = nmmSvc.getNmms();
								for (int itr = 0; itr < aRegisteredNmms.length; itr++)
								{
									performNmmRegistrationCachingAndStart(aRegisteredNmms[itr], nmmSvc);
								}
							}
						}      		
						// Is this for a Nmm add-on?
						if (licKey.getNmmId() != 0)
						{
							NmmDefinition nmmDef = NmmDefinition.find("m_nLicenseId = ?", new Integer(licKey.getNmmId()).toString());
							if (nmmDef != null)
							{
								String szUniqueId = NmmHelper.getUniqueNmmId(nmmDef.getNmmId(), nmmDef.getDomainName());
								Trace.logInfo(CNAME, "LicenseModelEventProcessing: found NmmDefinition record with unique ID="+szUniqueId);
								// Perform registration, caching and start for the specified Nmm
								Nmm nmm = nmmSvc.getNmmByUniqueId(szUniqueId);
								performNmmRegistrationCachingAndStart(nmm, nmmSvc);
							}
						}
						else
						{		
							Trace.logInfo(CNAME, "LicenseModelEventProcessing: the license key " + "with oid[" +
								m_lOid + "]" + " is not for an Nmm so ignoring " );
						}
					}
				}
			}
		}
		catch (SQLException sqle)
		{
			Trace.logError(CNAME, "Database error", sqle);
		}
	}
	
	/**
	 * Perform the registration, caching and start for the specified Nmm.  If registration is successful, update
	 * the list of Nmms that override the built-in Nmms.
	 */
	private void performNmmRegistrationCachingAndStart(Nmm nmm, NmmService nmmSvc)
	{
		if (nmm != null && (nmm instanceof NmmAddOn))
		{
			NmmIdentityFeatureInterface nifi = (NmmIdentityFeatureInterface)nmm.getFeatureInterface("NmmIdentity");
			if (nifi != null)
			{
				try
				{
					// Only add-ons with a license ID are registered and started
					int nLicenseId = nifi.getLicenseId();
					if (nLicenseId != 0)
					{
						Trace.logInfo(CNAME, "LicenseModelEventProcessing: registering and caching Nmm "+nmm);
						// Remove this nmm from the list of registered Nmms to force registration to occur
						nmmSvc.m_listRegisteredNmms.remove(nmm);
						// Perform the registration and caching
						int nResult = nmmSvc.performNmmRegistrationAndCaching(nmm);
						// A result of 1 means registration succeeded; any other value stops the
						// NMM from being started.
						if (nResult == 1)
						{
							Trace.logInfo(CNAME, "LicenseModelEventProcessing: starting Nmm "+nmm);
							try
							{
								nmmSvc.startNmm(nmm, true, NmmService.NMM_START_MAX_WAIT);
							}
							catch (NmmOperationException noe)
							{
								Trace.logError(CNAME, "LicenseModelEventProcessing: start command failed for Nmm "+nmm, noe);
							}
							// Runs even when startNmm throws, because only a registration failure
							// skips it.
							nmmSvc.overrideBuiltInNmms();
						}
						else
						{
							Trace.logError(CNAME, "LicenseModelEventProcessing: registration failed for Nmm "+nmm);
						}
					}
				}
				catch (NmmOperationException noe)
				{
					Trace.logError(CNAME, "Failed to stop and udpate the operational status for Nmm "+nmm);
				}
			}
		}
	}
}
