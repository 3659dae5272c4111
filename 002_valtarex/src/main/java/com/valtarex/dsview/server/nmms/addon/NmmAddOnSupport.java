/*
 * Adapts one add-on's API object into the server's AddOnFeatureInterface. createFeature wraps the
 * add-on's main interface through NmmApiInvocationHandler and hands it to a private constructor.
 * Each getter for a management interface follows the same steps: it checks readiness, checks that
 * the add-on supports the interface, fetches the interface once, wraps it and caches it under the
 * interface's class name. The metadata getters read parsed XML objects from the NmmAddOn by fixed
 * keys. cleanup empties the cache and unregisters notifications, so the next getter call fetches a
 * fresh interface from the add-on.
 */
package com.valtarex.dsview.server.nmms.addon;

import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DialupManagementInterface;
import com.valtarex.dsview.external.nmmapi.FaultManagementInterface;
import com.valtarex.dsview.external.nmmapi.NmmAddOnInterface;
import com.valtarex.dsview.external.nmmapi.NmmManagementInterface;
import com.valtarex.dsview.external.nmmapi.OperationInterface;
import com.valtarex.dsview.external.nmmapi.ToolInterface;
import com.valtarex.dsview.external.nmmapi.WebRequestInterface;
import com.valtarex.dsview.server.service.nmm.AddOnFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmErrorCode;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NotificationFeatureInterface;
import com.valtarex.dsview.server.util.nmm.Consolidation;
import com.valtarex.dsview.server.util.nmm.Identity;
import com.valtarex.dsview.server.util.nmm.NmmApiInvocationHandler;
import com.valtarex.dsview.server.util.nmm.NmmExceptionHelper;
import com.valtarex.dsview.server.util.nmm.Requirements;
import com.valtarex.dsview.server.util.nmm.metadata.DecksMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.Elements;
import com.valtarex.dsview.server.util.nmm.metadata.Navigation;
import com.valtarex.dsview.server.util.nmm.metadata.Operations;
import com.valtarex.dsview.server.util.nmm.metadata.Tools;
import com.valtarex.dsview.server.util.nmm.metadata.UnitViews;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class NmmAddOnSupport implements AddOnFeatureInterface {
	// Method name strings.
	public static final String METHOD_DISCOVERY = "discovery";
	public static final String METHOD_DISCOVERY_BY_RANGE = "discoveryByRange";
	public static final String METHOD_PUSH_NAMES = "pushNames";
	public static final String METHOD_ENROLL = "enroll";
	public static final String METHOD_DEENROLL = "deenroll";
	public static final String METHOD_PUSH_FILE = "pushFile";
	public static final String METHOD_PULL_FILE = "pullFile";
	public static final String METHOD_CONFIGURE_ADDRESS = "configureAddress";
	public static final String METHOD_UNIT_MIGRATION = "migrate";
	public static final String METHOD_GET_INDICATORS = "getIndicators";
	public static final String METHOD_GET_DATA = "getData";
	public static final String METHOD_GET_STATUS_INFORMATION = "getStatusInformation";
	
	/**
	 * Tag passed as the first argument to every Trace call in this class, so all log lines from
	 * here can be filtered together.
	 */
	private static final String TRACE_CONTEXT = "NmmAddOnSupport";
	
	/**
	 * Add-on this feature serves; it answers the readiness and support checks and supplies the XML
	 * metadata and sibling features such as Notification.
	 */
	private NmmAddOn m_nmmAddOn;
	/**
	 * Already wrapped by createFeature, so sub-interface requests made through it pass through the
	 * invocation handler.
	 */
	private NmmAddOnInterface m_nmmAddOnInterface;
	/**
	 * Maps the fully qualified nmmapi interface name to the wrapped instance; an entry is written
	 * only after a successful fetch and wrap.
	 */
	private Map m_InterfaceCache = new HashMap();
	
	/**
	 * Leaves both references null; instances are meant to come from createFeature, which always
	 * passes both.
	 */
	private NmmAddOnSupport()
	{
		
	}
	
	/**
	 * Stores the references as given; the second argument is expected to be the wrapped proxy, not
	 * the add-on's raw object.
	 */
	private NmmAddOnSupport(NmmAddOn nmmAddOn, NmmAddOnInterface nmmAddOnInterface)
	{
		m_nmmAddOn = nmmAddOn;
		m_nmmAddOnInterface = nmmAddOnInterface;
	}

	
	/**
	 * Only logs; neither argument is read, and no state is set here.
	 */
	public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
    {
		Trace.logInfo(TRACE_CONTEXT, "init()");
	}
	

	/**
	 * Returns null rather than throwing when the add-on exposes no API object, so callers must
	 * check the result before use.
	 */
	public static AddOnFeatureInterface createFeature(NmmAddOn nmmAddOn)
	{
		Trace.logInfo(TRACE_CONTEXT, "Creating Feature");
		if (nmmAddOn.getNmmAddOnInterface() == null)
		{
			Trace.logInfo(TRACE_CONTEXT, "Unable to create feature. Add-On interface not available.");
			return null;
		}
		// wrapInterface returns an object typed by the class argument, which is why the cast to
		// NmmAddOnInterface holds.
		NmmAddOnInterface nmmAddOnInterface = (NmmAddOnInterface)NmmApiInvocationHandler.wrapInterface(
															nmmAddOn, nmmAddOn.getNmmAddOnInterface(), NmmAddOnInterface.class );
		
		return new NmmAddOnSupport(nmmAddOn, nmmAddOnInterface);
	}
	

	/**
	 * Passes the setup map to the Add-On.
	 */
	public void setup(Map setupMap) throws NmmOperationException
	{
		// A DSViewException is logged, then converted by NmmExceptionHelper, so callers only ever
		// see NmmOperationException.
		try 
		{
			m_nmmAddOnInterface.setup(setupMap);
		}
		catch (DSViewException dsviewException)
		{
			Trace.logError(TRACE_CONTEXT, "Call to setup failed", dsviewException);
			throw NmmExceptionHelper.nmmException(dsviewException);
		}
	}
	
	 
	
	/**
	 * Returns nothing despite its name; it throws NMM_NOT_ACTIVE when the add-on is not ready, and
	 * it guards the start of each getter except getNmmManagementInterface.
	 */
	private void isNmmReady() throws NmmOperationException
	{
		if(!m_nmmAddOn.isNmmReady())
		{
			Trace.logInfo(TRACE_CONTEXT, "NMM is not active, cannot return interface");
			throw new NmmOperationException(NmmErrorCode.NMM_NOT_ACTIVE);						
		}
	}
	
	
	public FaultManagementInterface getFaultManagementInterface()
	throws NmmOperationException
	{
		// Runs before the cache lookup, so even an interface that is already cached is withheld
		// while the add-on is not ready.
		isNmmReady();
		
		String szKey = FaultManagementInterface.class.getName();
	    
		// Fetches only when the interface is supported and not yet cached. On a supported add-on,
		// the first call fetches, wraps and stores the interface, and a second call returns that
		// same object without calling the add-on. When the interface is unsupported and was never
		// cached, the block is skipped and the final get returns null instead of throwing.
		if ( isInterfaceSupported( szKey ) && !m_InterfaceCache.containsKey( szKey ))
		{
			FaultManagementInterface fmi = null;

			try {
				// A DSViewException here is logged and treated like a null result; both end in
				// NMM_INTERFACE_NOT_SUPPORTED, and nothing is cached, so a later call tries again.
				fmi = m_nmmAddOnInterface.getFaultManagementInterface();
			} catch (DSViewException dsviewException){
				Trace.logError(TRACE_CONTEXT, "Unable to get Fault Mgmt Interface", dsviewException);
				fmi = null;
			}
		    
			if (fmi == null)
				throw new NmmOperationException(NmmErrorCode.NMM_INTERFACE_NOT_SUPPORTED);
			
			// Wrapping sends calls on this sub-interface through the same handler as the main
			// add-on interface; the cache holds the wrapped object, never the raw one.
			fmi = (FaultManagementInterface)NmmApiInvocationHandler.wrapInterface(
					m_nmmAddOn, fmi, FaultManagementInterface.class );			
			
		    m_InterfaceCache.put( szKey, fmi );
		}
		// Returns whatever the cache holds for this key, which is null on the unsupported,
		// uncached path.
		return (FaultManagementInterface)m_InterfaceCache.get( szKey );	
	}
	
	public ConfigManagementInterface getConfigManagementInterface()
	throws NmmOperationException
	{
		isNmmReady();
		
		String szKey = ConfigManagementInterface.class.getName();
	    
		// Follows the same fetch-once, wrap and cache steps as the fault interface, under its own
		// class-name key.
		if ( isInterfaceSupported( szKey ) && !m_InterfaceCache.containsKey( szKey ))
		{
			ConfigManagementInterface cmi = null;

			try {
				cmi = m_nmmAddOnInterface.getConfigManagementInterface();
			} catch (DSViewException dsviewException){
				Trace.logError(TRACE_CONTEXT, "Unable to get Config Mgmt Interface", dsviewException);
				cmi = null;
			}
		    
			if (cmi == null)
				throw new NmmOperationException(NmmErrorCode.NMM_INTERFACE_NOT_SUPPORTED);
			
			cmi = (ConfigManagementInterface)NmmApiInvocationHandler.wrapInterface(
					m_nmmAddOn, cmi, ConfigManagementInterface.class );			
			
		    m_InterfaceCache.put( szKey, cmi );
		}
		return (ConfigManagementInterface)m_InterfaceCache.get( szKey );	
	}

	public DialupManagementInterface getDialupManagementInterface()
	throws NmmOperationException
	{
		isNmmReady();
		
		String szKey = DialupManagementInterface.class.getName();
	    
		// Uses the same support and cache condition; a failed fetch leaves no cache entry behind.
		if ( isInterfaceSupported( szKey ) && !m_InterfaceCache.containsKey( szKey ))
		{
			DialupManagementInterface dmi = null;

			try {
				dmi = m_nmmAddOnInterface.getDialupManagementInterface();
			} catch (DSViewException dsviewException){
				Trace.logError(TRACE_CONTEXT, "Unable to get Dialup Mgmt Interface", dsviewException);
				dmi = null;
			}
		    
			if (dmi == null)
				throw new NmmOperationException(NmmErrorCode.NMM_INTERFACE_NOT_SUPPORTED);
			
			dmi = (DialupManagementInterface)NmmApiInvocationHandler.wrapInterface(
					m_nmmAddOn, dmi, DialupManagementInterface.class );			
			
		    m_InterfaceCache.put( szKey, dmi );
		}
		return (DialupManagementInterface)m_InterfaceCache.get( szKey );	
	}
	
	public WebRequestInterface getWebRequestInterface()
	throws NmmOperationException
	{
		isNmmReady();
		
		String szKey = WebRequestInterface.class.getName();
	    
		// Uses the same pattern; the cached WebRequestInterface is shared by every caller of this
		// feature until cleanup.
		if ( isInterfaceSupported( szKey ) && !m_InterfaceCache.containsKey( szKey ))
		{
			WebRequestInterface webRequest = null;

			try {
				webRequest = m_nmmAddOnInterface.getWebRequestInterface();
			} catch (DSViewException dsviewException){
				Trace.logError(TRACE_CONTEXT, "Unable to get WebRequestInterface", dsviewException);
				webRequest = null;
			}
		    
			if (webRequest == null)
				throw new NmmOperationException(NmmErrorCode.NMM_INTERFACE_NOT_SUPPORTED);
			
			webRequest = (WebRequestInterface)NmmApiInvocationHandler.wrapInterface(
					m_nmmAddOn, webRequest, WebRequestInterface.class );			
			
		    m_InterfaceCache.put( szKey, webRequest );
		}
		return (WebRequestInterface)m_InterfaceCache.get( szKey );	
	}
	
	
	public OperationInterface getOperationInterface()
	throws NmmOperationException
	{
		isNmmReady();
		
		String szKey = OperationInterface.class.getName();
	    
		// Uses the same pattern; cleanup is the only place here that drops the cached wrapper.
		if ( isInterfaceSupported( szKey ) && !m_InterfaceCache.containsKey( szKey ))
		{
			OperationInterface oi = null;

			try {
				oi = m_nmmAddOnInterface.getOperationInterface();
			} catch (DSViewException dsviewException){
				Trace.logError(TRACE_CONTEXT, "Unable to get Operation Interface", dsviewException);
				oi = null;
			}
		    
			if (oi == null)
				throw new NmmOperationException(NmmErrorCode.NMM_INTERFACE_NOT_SUPPORTED);
			
			oi = (OperationInterface)NmmApiInvocationHandler.wrapInterface(
					m_nmmAddOn, oi, OperationInterface.class );			
			
		    m_InterfaceCache.put( szKey, oi );
		}
		return (OperationInterface)m_InterfaceCache.get( szKey );	
	}
	
	public ToolInterface getToolInterface()
	throws NmmOperationException
	{
		isNmmReady();
		
		String szKey = ToolInterface.class.getName();
	    
		// Uses the same support and cache checks as the other getters, keyed by the ToolInterface
		// class name.
		if ( isInterfaceSupported( szKey ) && !m_InterfaceCache.containsKey( szKey ))
		{
			ToolInterface vi = null;

			try {
				vi = m_nmmAddOnInterface.getToolInterface();
			} catch (DSViewException dsviewException){
				Trace.logError(TRACE_CONTEXT, "Unable to get Viewer Interface", dsviewException);
				vi = null;
			}
		    
			if (vi == null)
				throw new NmmOperationException(NmmErrorCode.NMM_INTERFACE_NOT_SUPPORTED);
			
			vi = (ToolInterface)NmmApiInvocationHandler.wrapInterface(
					m_nmmAddOn, vi, ToolInterface.class );			
			
		    m_InterfaceCache.put( szKey, vi );
		}
		return (ToolInterface)m_InterfaceCache.get( szKey );	
	}
	
	
	/**
	 * Unlike the other getters, this one has no isNmmReady check, so the management interface can
	 * be fetched and returned even while the add-on reports it is not ready.
	 */
	public NmmManagementInterface getNmmManagementInterface()
	throws NmmOperationException
	{
		String szKey = NmmManagementInterface.class.getName();
	    
		if ( isInterfaceSupported( szKey ) && !m_InterfaceCache.containsKey( szKey ))
		{
			NmmManagementInterface nmi = null;

			try {
				nmi = m_nmmAddOnInterface.getNmmManagementInterface();
			} catch (DSViewException dsviewException){
				Trace.logError(TRACE_CONTEXT, "Unable to get NMM Mgmt Interface", dsviewException);
				nmi = null;
			}
		    
			if (nmi == null)
				throw new NmmOperationException(NmmErrorCode.NMM_INTERFACE_NOT_SUPPORTED);
			
			nmi = (NmmManagementInterface)NmmApiInvocationHandler.wrapInterface(
					m_nmmAddOn, nmi, NmmManagementInterface.class );
			
		    m_InterfaceCache.put( szKey, nmi );
		}
		return (NmmManagementInterface)m_InterfaceCache.get( szKey );
	}
	
	
	//*********************************************************************
	// META DATA Interface Methods
	//*********************************************************************
	

	public Identity getIdentityData()
	throws NmmOperationException
	{
		// Each metadata getter reads the add-on's XML data object under a fixed key and casts it;
		// an object of another type under that key would raise ClassCastException here.
		return (Identity)m_nmmAddOn.getXmlDataObject("identity");
	}
	public Navigation getNavigationsData()
	throws NmmOperationException
	{
		return (Navigation)m_nmmAddOn.getXmlDataObject("navigations");
	}
	public Requirements getRequirementsData()
	throws NmmOperationException
	{
		return (Requirements)m_nmmAddOn.getXmlDataObject("requirements");
	}
	public Consolidation getConsolidationData()
	throws NmmOperationException
	{
		return (Consolidation)m_nmmAddOn.getXmlDataObject("consolidation");
	}
	public Object getImagesData()
	throws NmmOperationException
	{
		// Returned without a cast, so the caller decides the type of the images data.
		return m_nmmAddOn.getXmlDataObject("images");
	}
	public DecksMetaData getDecksData()
	throws NmmOperationException
	{
		return (DecksMetaData)m_nmmAddOn.getXmlDataObject("decks");
	}
	public Elements getElementsData()
	throws NmmOperationException
	{
		return (Elements)m_nmmAddOn.getXmlDataObject("elements");
	}
	public UnitViews getViewsData()
	throws NmmOperationException
	{
		return (UnitViews)m_nmmAddOn.getXmlDataObject("views");
	}
	public Operations getOperationsData()
	throws NmmOperationException
	{
		return (Operations)m_nmmAddOn.getXmlDataObject("operations");
	}
	public Tools getToolData()
	throws NmmOperationException
	{
		return (Tools)m_nmmAddOn.getXmlDataObject("tools");
	}
	
	/**
	 * Determine if the given interface is supported by this Add-On.
	 * @param interfaceName The interface Name as defined in nmmapi.
	 * @return True if the interface is supported.  False otherwise.
	 */

	private boolean isInterfaceSupported(String interfaceName)
	{
		// The helper receives the same class-name string that keys the cache, so the support check
		// and the cache entry always refer to the same interface.
		return NmmInterfaceHelper.isInterfaceSupported(m_nmmAddOn, interfaceName);
	}

	public void cleanup()
			throws NmmOperationException
	{
		// Clearing the cache first means the next getter call rebuilds its interface from the
		// add-on instead of reusing a stale wrapper.
		m_InterfaceCache.clear();
		// Looks up the Notification feature by name; when the add-on has none, the lookup yields
		// null and nothing is unregistered.
		NotificationFeatureInterface notificationFeature = (NotificationFeatureInterface)m_nmmAddOn.getFeatureInterface("Notification");
		if(notificationFeature != null)
			notificationFeature.unregister(null);
	}
	

	

}
