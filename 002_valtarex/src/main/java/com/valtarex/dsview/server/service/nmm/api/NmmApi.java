/*
 * Exposes one Nmm to plugin code through the DSViewInterface contract. The constructor builds one
 * instance of each service, handing most of them this object so they can reach the Nmm via getNmm.
 * Each getter then returns that same instance on every call. Most getters log an INFO line tagged
 * with the Nmm's string form, but getSystemInfo, getPluginCommunicationsService and
 * getUMGSPSessionService return silently. The inner SystemInfoImpl reports the product version and
 * answers whether any plugin, not only this one, is ready, by looking it up through the NmmService
 * singleton.
 */
package com.valtarex.dsview.server.service.nmm.api;

import com.valtarex.dsview.external.nmmapi.CachedCredentialService;
import com.valtarex.dsview.external.nmmapi.ClientSessionService;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.DialupManagerService;
import com.valtarex.dsview.external.nmmapi.EmailService;
import com.valtarex.dsview.external.nmmapi.LicenseManagerService;
import com.valtarex.dsview.external.nmmapi.NotificationService;
import com.valtarex.dsview.external.nmmapi.OperationService;
import com.valtarex.dsview.external.nmmapi.PluginCommunicationsService;
import com.valtarex.dsview.external.nmmapi.RepositoryService;
import com.valtarex.dsview.external.nmmapi.SystemInfo;
import com.valtarex.dsview.external.nmmapi.UMGSPSessionService;
import com.valtarex.dsview.external.nmmapi.UtilityService;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmService;
import com.valtarex.dsview.server.util.VersionHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NmmApi implements DSViewInterface
{
    /**
     * Class tag put inside every log message so entries from this class can be told apart in the
     * shared logger.
     */
    private static final String CNAME = "NmmApi";
    private static final Logger M_LOGGER = Logger.getLogger("dsview.sdk.nmmapi");

    /**
     * The Nmm this API speaks for; its string form opens each log line, and string concatenation
     * prints "null" rather than throwing if it is null.
     */
    private Nmm m_nmm;

    private RepositoryService m_repositoryService;
    private NotificationService m_notificationService;
    private LicenseManagerService m_licenseManagerService;
    private DialupManagerService m_dialupManagerService;
    private UtilityService m_utilityService;
    private ClientSessionService m_clientSessionService;
    private EmailService m_emailService;
    private OperationService m_operationService;
    private CachedCredentialService m_cachedCredentialServer;
    private SystemInfo m_systemInfo;
    private PluginCommunicationsService m_pluginCommunicationsService;
    private UMGSPSessionService m_umgSPSessionService;

    /**
     * m_nmm is assigned before any service is created, so getNmm already returns it if a service
     * constructor calls back through the this reference it receives.
     */
    public NmmApi(Nmm nmm)
    {
        m_nmm = nmm;

        m_repositoryService = new RepositoryServiceImpl(this);
        m_notificationService = new NotificationServiceImpl(this);
        m_licenseManagerService = new LicenseManagerServiceImpl(this);
        m_dialupManagerService = new DialupManagerServiceImpl(this);
        m_utilityService = new UtilityServiceImpl(this);
        m_clientSessionService = new ClientSessionServiceImpl(this);
        m_emailService = new EmailServiceImpl(this);
        m_operationService = new OperationServiceImpl(this);
        m_cachedCredentialServer = new CachedCredentialServiceImpl(this);
        // Unlike the other services, this one takes no argument; as a non-static inner class it
        // still holds the enclosing NmmApi implicitly.
        m_systemInfo = new SystemInfoImpl();
        m_pluginCommunicationsService = new PluginCommunicationServiceImpl(this);
        m_umgSPSessionService = new UMGSPSessionServiceImpl(this);
    }

    /**
     * Protected rather than private so the service implementations in this same package can reach
     * the Nmm they were given through this object.
     */
    protected Nmm getNmm()
    {
        return m_nmm;
    }

    @Override
    public RepositoryService getRepositoryService() throws DSViewException
    {
        // Each getter logs "Start/Completed" in one line because there is no work between start
        // and end, only a field read.
        M_LOGGER.log(Level.INFO, m_nmm + " (" + CNAME + ".getRepositoryService): Start/Completed");
        return m_repositoryService;
    }

    @Override
    public NotificationService getNotificationService() throws DSViewException
    {
        M_LOGGER.log(Level.INFO, m_nmm + " (" + CNAME + ".getNotificationService): Start/Completed");
        return m_notificationService;
    }

    @Override
    public LicenseManagerService getLicenseManagerService() throws DSViewException
    {
        M_LOGGER.log(Level.INFO, m_nmm + " (" + CNAME + ".getLicenseManagerService): Start/Completed");
        return m_licenseManagerService;
    }

    @Override
    public DialupManagerService getDialupManagerService() throws DSViewException
    {
        M_LOGGER.log(Level.INFO, m_nmm + " (" + CNAME + ".getDialupManagerService): Start/Completed");
        return m_dialupManagerService;
    }

    @Override
    public UtilityService getUtilityService() throws DSViewException
    {
        M_LOGGER.log(Level.INFO, m_nmm + " (" + CNAME + ".getUtilityService): Start/Completed");
        return m_utilityService;
    }

    @Override
    public ClientSessionService getClientSessionService() throws DSViewException
    {
        M_LOGGER.log(Level.INFO, m_nmm + " (" + CNAME + ".getClientSessionService): Start/Completed");
        return m_clientSessionService;
    }

    @Override
    public EmailService getEmailService() throws DSViewException
    {
        M_LOGGER.log(Level.INFO, m_nmm + " (" + CNAME + ".getEmailService(): Start/Completed");
        return m_emailService;
    }

    @Override
    public OperationService getOperationService() throws DSViewException
    {
        M_LOGGER.log(Level.INFO, m_nmm + " (" + CNAME + ".getOperationService): Start/Completed");
        return m_operationService;
    }

    @Override
    public CachedCredentialService getCachedCredentialService() throws DSViewException
    {
        M_LOGGER.log(Level.INFO, m_nmm + " (" + CNAME + ".getCachedCredentialService): Start/Completed");
        return m_cachedCredentialServer;
    }

    /**
     * Returns the shared SystemInfoImpl without logging.
     */
    @Override
    public SystemInfo getSystemInfo() throws DSViewException
    {
        return m_systemInfo;
    }

    private class SystemInfoImpl implements SystemInfo
    {
        /**
         * Read once when this NmmApi is constructed, so getVersion keeps returning that value for
         * the life of the object.
         */
        private String m_szVersion = VersionHelper.getVersion();

        @Override
        public String getVersion()
        {
            return m_szVersion;
        }
        
        /**
         * Any failed step leaves the answer false. For example, an id that
         * getUniqueNmmIdFromExternalId cannot map yields null, and the method stops there. The
         * same happens when NmmService.getInstance gives null or no Nmm matches. Only a found Nmm
         * decides the result, through isNmmReady.
         */
        @Override
        public boolean isPluginRunning(String szPluginId)
        {
            boolean bRet = false;
            String szUniqueId = NmmHelper.getUniqueNmmIdFromExternalId(szPluginId);
            if (szUniqueId != null){
                NmmService nmmService = NmmService.getInstance();
                if (nmmService != null){
                    // Looks the Nmm up by its "uniqueId" attribute across the whole service, so
                    // the answer concerns the named plugin rather than the Nmm behind this API.
                    Nmm nmm = nmmService.getNmm("uniqueId", szUniqueId);
                    if (nmm != null){
                        bRet = nmm.isNmmReady();
                    }                
                }
            }
            return bRet;
        }
    }

    /**
     * Both remaining getters hand back the instances built in the constructor, without a log line.
     */
    @Override
    public PluginCommunicationsService getPluginCommunicationsService() throws DSViewException
    {
        return m_pluginCommunicationsService;
    }

    @Override
    public UMGSPSessionService getUMGSPSessionService() throws DSViewException
    {
        return m_umgSPSessionService;
    }

}
