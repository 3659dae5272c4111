/*
 * Builds, caches and orders the launchable tool actions of a unit (viewer sessions, service
 * sessions, browser and telnet actions, generic and WebStart tools), and registers the session and
 * tool type mappings. Callers such as getActions, getTools and getActionCountMap go through
 * getActionsMap. On a cache miss it computes a ToolMap with getActionsMapExecution, stores it in a
 * static cache keyed by unit oid, and hands out a new ToolMap built from the stored one.
 * getActionsMapExecution walks the unit's connections, asks each controller Nmm's ToolAction
 * feature through processSessionAction, and falls back to CONNECTION_TABLE when no Nmm handles a
 * connection. Callers drain the map in a fixed order with moveEntryToList, which removes each
 * entry it takes, so each list is added once. A background EventMonitor thread evicts cache
 * entries when units or unit connections change.
 */
package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.common.cache.DSViewLinkedCacheUtil;
import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.DataFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.ToolActionFeatureInterface;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.mapping.ToolMap;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sf.ehcache.CacheManager;

/**
 * An instance is one launchable action, identified by its type and classification. The static
 * members hold the lookup tables, the shared action cache and the logic that builds and orders
 * action lists per unit.
 */
public class ToolAction implements DSViewConstantsInterface, Serializable
{
    /**
     * Shared default transaction manager, used wherever a caller passes no manager. Guice fills a
     * static field only through static injection, so this stays null until that injection has run.
     */
    @Inject
    protected static TransactionManager tranz;
        
    public final static long serialVersionUID = 44L;

    /**
     * Internal session type numbers. They serve as the Integer subkeys under "viewer" in a ToolMap
     * and as the internal values that loadDSViewTypes registers.
     */
    public static final int KVM_SESSION = 0;
    public static final int SERIAL_SESSION = 1;
    public static final int BROWSER_SESSION = 2;
    public static final int TELNET_SESSION = 3;
    public static final int IPMI_SESSION = 4;
    public static final int KVM_DVCEMB_SESSION = 5;
    public static final int KVM_NECIPF_SESSION = 6;
    public static final int KVM_DELLEMB_SESSION = 7;
    public static final int KVM_IBMEMB_SESSION = 8;
    public static final int SOL_SESSION = 12;
    public static final int SERVICE_TERMINALSERVICES_SESSION = 13;
    public static final int SERVICE_VNC_SESSION = 14;
    public static final int SERVICE_XTERM_SESSION = 15;
    public static final int SERVICE_NX_SESSION = 16;
    public static final int GENERIC_SESSION = 17;
    public static final int SSH_TOOL = 18;
    public static final int WEBSTART_SESSION = 19;
    public static final int SERVICE_SSH_SESSION = 20;
    public static final int SSH_VIEWER_TOOL = 21;
    /**
     * The nine UMG types start at the sentinel -2. The first getActions call that sees any of them
     * still at -2 replaces each one with the internal value of its TypeMapping row. A name with no
     * row keeps -2, so that lookup query runs again on every later getActions call.
     */
    public static int UMG_AUTOLOGIN_SESSION = -2;
    public static int UMG_SP_SESSION = -2;
    public static int UMG_MANUAL_SESSION = -2;
    public static int UMG_VKVM_SESSION = -2;
    public static int UMG_DISCONNECT_SESSION = -2;
    public static int UMG_MANUAL_BLADE_SESSION = -2;
    public static int UMG_AUTOLOGIN_BLADE_SESSION = -2;
    public static int UMG_DISCONNECT_BLADE_SESSION = -2;
    public static int UMG_KVM_BLADE_SESSION = -2;
    
    /**
     * isInternal compares m_nType against this bound.
     */
    public static final int INTERNAL_TYPE_MAX = 999;
    
    // Session type for each connection type (the index); -1 means no session
    private final static int[] CONNECTION_TABLE =
    {
        -1,
        ToolAction.KVM_SESSION,
        ToolAction.SERIAL_SESSION,
        -1,
        -1,
        ToolAction.IPMI_SESSION,
        ToolAction.KVM_DVCEMB_SESSION,
        ToolAction.KVM_NECIPF_SESSION,
        ToolAction.KVM_DELLEMB_SESSION,
        ToolAction.KVM_IBMEMB_SESSION,
        -1,
        -1,
        ToolAction.SOL_SESSION,
        ToolAction.SERVICE_TERMINALSERVICES_SESSION,
        ToolAction.SERVICE_VNC_SESSION,
        ToolAction.SERVICE_XTERM_SESSION,
        ToolAction.SERVICE_NX_SESSION,
        -1,
        -1,
        -1,
        ToolAction.SERVICE_SSH_SESSION,
        -1,
        -1,
        -1,
        ToolAction.TELNET_SESSION
    };


    // Session type for each service type (the index); -1 means no session
    private final static int[] SERVICE_TABLE =
    {
        -1,
        ToolAction.SERVICE_TERMINALSERVICES_SESSION,
        ToolAction.SERVICE_VNC_SESSION,
        ToolAction.SERVICE_XTERM_SESSION,
        ToolAction.SERVICE_NX_SESSION,
        ToolAction.SERVICE_SSH_SESSION,
        ToolAction.TELNET_SESSION
    };

    /**
     * Each row is an internal session type paired with its external name, and loadDSViewTypes
     * registers every row as a SESSION_TYPE mapping. SSH_TOOL and SERVICE_SSH_SESSION share the
     * same external string.
     */
    public static final Object InternalExternalMapping[][] =
    {
        { new Integer(KVM_SESSION),               "avctKvm" },
        { new Integer(SERIAL_SESSION),            "avctSerial" },
        { new Integer(BROWSER_SESSION),           "avctBrowser" },
        { new Integer(TELNET_SESSION),            "avctTelnet" },
        { new Integer(IPMI_SESSION),              "avctIpmi" },
        { new Integer(KVM_DVCEMB_SESSION),        "avctKvmDvcEmb" },
        { new Integer(KVM_NECIPF_SESSION),        "avctKvmNecIpf" },
        { new Integer(KVM_DELLEMB_SESSION),       "avctKvmDellEmb" },
        { new Integer(KVM_IBMEMB_SESSION),        "avctKvmIbmEmb" },
        { new Integer(SOL_SESSION),               "avctSol" },
        { new Integer(SERVICE_TERMINALSERVICES_SESSION), "avctTerminalServices" },
        { new Integer(SERVICE_VNC_SESSION),       "avctVnc" },
        { new Integer(SERVICE_XTERM_SESSION),     "avctXterm"},
        { new Integer(SERVICE_NX_SESSION),        "avctNx" },
        { new Integer(SERVICE_SSH_SESSION),       "avctSSH"},
        { new Integer(GENERIC_SESSION),           "avctGeneric"},
        { new Integer(SSH_TOOL),                   "avctSSH"},
        { new Integer(WEBSTART_SESSION),          "avctWebStart"}
    };

    /**
     * Same row layout as InternalExternalMapping, but loadDSViewTypes registers these rows as
     * TOOL_TYPE mappings.
     */
    public static final Object InternalExternalToolMapping[][] =
    {
        { new Integer(SSH_VIEWER_TOOL),                   "avctSshTool"},
    };


   // Private data members used by ToolAction
    private int m_nType;
    /**
     * First key of the ToolMap an action is filed under. The code uses "viewer" and "standard",
     * and the type-based constructors fall back to "viewer" when given null.
     */
    private String m_szClassification;
    /**
     * Usually the oid, as a string, of the connection or unit the action launches against. Service
     * actions use "-1" when no KVM connection was found.
     */
    private String m_szTarget;
    /**
     * Set to true for fallback connection actions. Serial and SOL actions from getAction take it
     * from isSerialSessionExclusivable.
     */
    private boolean m_bSupportsExclusive;
    /**
     * Launch URL. It is only set by the constructors that take a url argument.
     */
    private String m_szUrl;
    
    /**
     * Unit IP address for service actions. The general private constructor sets it to "".
     */
    private String m_szAddress;
    private String m_szDisplayType;
    private String m_szAltText;
    /**
     * TCP port of the service. It is 0 for non-service actions built by the general constructor.
     */
    private int m_nTcpPort;
    /**
     * Fail action copied from the Service.
     */
    private int m_nFailAction;
    /**
     * Oid of the Service behind a service action. The general private constructor sets it to -1.
     */
    private long m_lServiceOid;
    /**
     * Image source returned by getSrc.
     */
    private String m_szImgSrc;
        
    // These values need to be set for Generic Viewer Tools.  
    // The Session Name is derived from m_szDisplayType
    private String m_szToolCommand;
    /**
     * Set by createGenericViewerToolAction. getCommandLineArgs returns m_WSArgs, not this field.
     */
    private String m_szCommandLineArgs;
    /**
     * isSshViewer tests this value for the "SSH_" prefix.
     */
    private String m_szSubToolType; 
    
    // These values need to be set for WebStart viewer types
    // The Session Name is derived from m_szDisplayType
    private String m_szWSClassname = null;
    
    /**
     * WebStart arguments. getCommandLineArgs returns this field.
     */
    private String m_WSArgs;
    private String m_szWSJarName;
    private String m_szWSTitle;
    
    // This is to indicate if the tool action is an operation. 
    private boolean m_bIsOperation = false;
    
    // Tool action owner info
    private long   m_lOwnerOid;
    /**
     * Name of the unit through which the action is offered. When it is non-null, getDisplayType
     * appends it in square brackets.
     */
    private String m_sOwnerName;
    
    // Caching info
    private static final Integer ACTION_CACHE_SIZE          = new Integer( System.getProperty( "toolaction.cache.size", "3000" ) );
    /**
     * These settings are read from system properties during class initialization. A non-numeric
     * value makes new Integer throw NumberFormatException, so the class fails to initialize.
     */
    private static final Integer ACTION_CACHE_TIME_TO_LIVE  = new Integer( System.getProperty( "toolaction.cache.ttls", "1200" ) );
    private static final Integer ACTION_CACHE_TIME_TO_IDLE  = new Integer( System.getProperty( "toolaction.cache.ttis", "1500" ) );
    /**
     * waitForModelEventOrTimeout uses this value as the maximum wait in milliseconds, 500 by
     * default.
     */
    private static final Integer ACTION_CACHE_MONITOR_EVENTS= new Integer( System.getProperty( "toolaction.cache.event.monitor", "500" ) );
    /**
     * Cache of computed ToolMaps keyed by unit oid, backed by the singleton ehcache CacheManager.
     * Every read and write in this class synchronizes on this object, and EventMonitor evicts its
     * entries.
     */
    private static DSViewLinkedCacheUtil<Long, ToolMap> m_lhmExternalActionCache = new DSViewLinkedCacheUtil<Long, ToolMap>("Public.ToolAction", CacheManager.getInstance());
    
    // Individual model listener for the model event monitor
    private static EventMonitor m_em = null;
    
    /**
     * Runs once at class load. The EventMonitor constructor registers the model listeners and
     * starts the monitor thread, so cache eviction is active as soon as the class is initialized.
     */
    static
    {
        // Create the event monitor
        m_em = new EventMonitor();
    }

    /**
     * Sets only the display, alt, URL and image fields, which are read back through getTextKey,
     * getAlt, getHref and getSrc. The type keeps the int default 0 and the classification stays
     * null.
     */
    public ToolAction( String displayType, String altText, String url, String imgSrc )
    {
        m_szDisplayType     = displayType;
        m_szAltText         = altText;
        m_szUrl             = url;
        m_szImgSrc          = imgSrc;
    }
    
    /**
     * Files the action under the "viewer" classification, with no target and no exclusive support.
     */
    public ToolAction(int nType, String displayType, String url)
    {
        this(nType, "viewer", displayType, null, false, url);
    }
    
    /**
     * A null classification still becomes "viewer" in the delegated constructor.
     */
    public ToolAction(int nType, String classification, String displayType, String url)
    {
        this(nType, classification, displayType, null, false, url);
    }
            
    /**
     * Used for connection and browser/telnet actions. Display type and URL stay null, and the
     * classification defaults to "viewer".
     */
    public ToolAction(int nType, String szTarget, boolean bSupportsExclusive)
    {
        this(nType, null, null, szTarget, bSupportsExclusive, null);
    }

    /**
     * Lets the static factories start from an empty object. Fields they do not set keep Java
     * defaults, for example service oid 0 and a null address, instead of the -1 and "" that the
     * general constructor assigns.
     */
    private ToolAction( )
    {
        // Hiding this constructor so it is not exposed publicly
    }
        
    /**
     * Common constructor for the non-service cases. It resets the service fields to their "no
     * service" values: address "", port 0, fail action 0 and service oid -1.
     */
    private ToolAction(int nType, 
                       String classification, 
                      String displayType, 
                      String szTarget, 
                      boolean bSupportsExclusive, 
                      String szUrl)
                   
    {
        m_nType = nType;
        m_szDisplayType = displayType;
        m_szTarget = szTarget;
        m_bSupportsExclusive = bSupportsExclusive;
        
        m_szClassification = classification == null ? "viewer" : classification;
        
        m_szAddress = "";
        m_nTcpPort = 0;
        m_nFailAction = 0;
        m_lServiceOid = -1;
        m_szUrl = szUrl;
    }
    
    /**
     * Service action constructor. It is always filed under "viewer" and carries the host address,
     * port, fail action and service oid.
     */
    private ToolAction(int nType,
                       String szTarget,
                       boolean bSupportsExclusive,
                       String szAddress,
                       int nTcpPort,
                       int nFailAction,
                       long lServiceOid)
    {       
        m_nType = nType;
        m_szTarget = szTarget;
        m_bSupportsExclusive = bSupportsExclusive;
        
        m_szClassification = "viewer";
        
        m_szAddress = szAddress;
        m_nTcpPort = nTcpPort;
        m_nFailAction = nFailAction;
        m_lServiceOid = lServiceOid;
    }
    
    /**
     * Builds a GENERIC_SESSION viewer action. isGenericViewer recognizes it by that type alone.
     */
    public static ToolAction createGenericViewerToolAction(String displayType,
                                                           String target,
                                                           String toolCommand,
                                                           String commandLineArgs)
    {
        ToolAction action = new ToolAction();
        action.m_szClassification = "viewer";
        action.m_nType = GENERIC_SESSION;
        action.m_szTarget = target;
        action.m_szToolCommand = toolCommand;
        action.m_szCommandLineArgs = commandLineArgs;
        action.m_szDisplayType = displayType;

        return action;
    }
    
    /**
     * isWebStartTool returns true exactly when className is non-null, so a null className yields
     * an action that is not treated as WebStart.
     */
    public static ToolAction createWebStartToolAction(int type,
                                                      String displayType,
                                                      String target,
                                                      String className,
                                                      String jarName,
                                                      String arguments,
                                                      String title)
    {
        ToolAction action = new ToolAction();
        action.m_szClassification = "viewer";
        action.m_nType = type;
        action.m_szTarget = target;
        action.m_szWSClassname = className;
        action.m_szWSJarName = jarName;
        action.m_WSArgs = arguments;
        action.m_szWSTitle = title;
        action.m_szDisplayType = displayType;

        return action;
    }
    
    /**
     * Two actions are equal when type and classification match; for KVM_SESSION the target is also
     * compared. Any argument that is not a ToolAction fails the cast. putOnActionsMap relies on
     * this for de-duplication: serial actions for connections "10" and "11" compare equal, so only
     * the first one filed is kept.
     */
    public boolean equals(Object o)
    {
        ToolAction other = (ToolAction)o;
        if (other.getType() != this.getType() || !other.getClassification().equals(this.getClassification()))
            return false;
                
        if (other.getType() == ToolAction.KVM_SESSION &&
            other.getTarget() != this.getTarget())
        {
            return false;
        }
        
        return true;
    }
    
    public String getToolCommand()
    {
        return m_szToolCommand;
    }
    
    public String getCommandLineArgs()
    {
        return m_WSArgs;
    }
    
    public String getClassName()
    {
        return m_szWSClassname;
    }
    
    public String getJarName()
    {
        return m_szWSJarName;
    }
    
    /**
     * Example: title "Launch" is returned unchanged, while a null title or a title such as
     * "tool.ws.title" is passed to TypeUtil.getToolDisplayString together with m_nType.
     */
    public String getWebstartTitle()
    {
    	// A title without a dot is used as is, otherwise it is resolved through TypeUtil
    	if (m_szWSTitle != null && m_szWSTitle.indexOf(".") == -1)
    	{
    		return m_szWSTitle;
    	}
    
        return TypeUtil.getToolDisplayString(m_nType, m_szWSTitle);
    }
    
    public String getUrl()
    {
        return m_szUrl;
    }
    
    public boolean isGenericViewer()
    {
        if (getType() == ToolAction.GENERIC_SESSION)
            return true;
        
        return false;
    }
    
    /**
     * Decided only by the WebStart class name, not by m_nType.
     */
    public boolean isWebStartTool()
    {
        return (m_szWSClassname != null);
       
    }
    /**
     * Returns false when no sub tool type was set.
     */
    public boolean isSshViewer( )
    {
    	if( m_szSubToolType != null)
    	{
    		return m_szSubToolType.startsWith("SSH_");
    	}
    	return false;
    }
    
    /**
     * TELNET_SESSION counts as a service session alongside the SERVICE_* types, because
     * getServiceAction and putSpecialsOnActionsMap create telnet actions from services.
     */
    public boolean isServiceSession()
    {
        switch(getType())
        {
            case TELNET_SESSION:
            case SERVICE_TERMINALSERVICES_SESSION:
            case SERVICE_VNC_SESSION:
            case SERVICE_XTERM_SESSION:
            case SERVICE_NX_SESSION:
            case SERVICE_SSH_SESSION:
                return true;
        }
        return false;
    }
    /**
     * Checks six of the nine UMG types; UMG_SP_SESSION and the two disconnect types are not
     * included. Until getActions has resolved them, all six are -2, so a type of -2 counts as an
     * SP session.
     */
    public boolean isSpSession()
    {
    	int type = getType();
    	if (type == UMG_AUTOLOGIN_SESSION || type == UMG_MANUAL_SESSION || type == UMG_VKVM_SESSION || type == UMG_MANUAL_BLADE_SESSION || type == UMG_AUTOLOGIN_BLADE_SESSION || type == UMG_KVM_BLADE_SESSION) 
    		return true;
    	return false;
    }
    /**
     * Example: 999 is internal and 1000 is not. Negative values, including the unresolved UMG
     * sentinel -2, are internal.
     */
    public boolean isInternal()
    {
        return m_nType <= INTERNAL_TYPE_MAX;
    }
    
    public int getType()
    {
        return m_nType;
    }
    
    public String getClassification()
    {
        return m_szClassification;
    }
        
    public boolean isExclusiveSupported()
    {
        return m_bSupportsExclusive;
    }
    
    /**
     * Example: display type "Console" with owner "rack1" gives "Console [rack1]". "viewer.kvm" is
     * first resolved through TypeUtil.getToolDisplayString and then gets the same suffix. A null
     * display type also goes through TypeUtil.
     */
    public String getDisplayType()
    {
        // A display type without a dot is used as is, otherwise it is resolved through TypeUtil
        if (m_szDisplayType != null && m_szDisplayType.indexOf(".") == -1)
        	return m_szDisplayType + (getActionOwnerName() == null ? "" : " [" + getActionOwnerName() + "]");
    
        String szDisplayString = TypeUtil.getToolDisplayString(m_nType, m_szDisplayType);
        
        return szDisplayString + (getActionOwnerName() == null ? "" : " [" + getActionOwnerName() + "]");
    }
    
    public String getTarget()
    {
        return m_szTarget;
    }
        
    public String getAddress()
    {
        return m_szAddress;
    }
    
    public int getTcpPort()
    {
        return m_nTcpPort;
    }
    
    public int getFailAction()
    {
        return m_nFailAction;
    }
    
    public long getServiceOid()
    {
        return m_lServiceOid;
    }
    
    public long getActionOwnerOid()
    {
        return m_lOwnerOid;
    }

    public void setActionOwnerOid(long oid)
    {
        m_lOwnerOid = oid;
    }
    
    public String getActionOwnerName()
    {
        return m_sOwnerName;
    }

    public void setActionOwnerName(String name)
    {
        m_sOwnerName = name;
    }
    
     // Counts the viewer actions of the unit per session type
     public static Map getActionCountMap(Unit unit) throws SQLException
     {
         
         // Counts actions per session type in the unit's "viewer" entries. Example: {0:[a,b],
         // 1:[c]} gives {0:2, 1:1}. Keys that are not Integer and values that are not List are
         // skipped, and a unit without viewer entries gives an empty map. Unlike getActions, no
         // user rights are checked.
         HashMap countMap = new HashMap();
         ToolMap toolMap = getActionsMap(null, unit);
         Object o = null;
         Map viewerMap = toolMap.getInnerMap("viewer");
         if (viewerMap == null)
         {
             return countMap;
         }
         Iterator entries = viewerMap.entrySet().iterator();
         while (entries.hasNext())
         {
             Map.Entry entry = (Map.Entry)entries.next();
             o = entry.getKey();
             if (!(o instanceof Integer))
             {
                 continue;
             }
             Integer key = (Integer)o;
             o = entry.getValue();
             if (!(o instanceof List))
             {
                 continue;
             }
             List value = (List)o;
             countMap.put(key, new Integer(value.size()));
         }
         
         return countMap;
     }
     
    /**
     * Returns the first entry of the ordered getActions list, so a KVM action wins whenever the
     * user has right 5 and the unit has one. Returns null when the thread user is missing or lacks
     * every checked right.
     */
    public static ToolAction getDefaultAction(Unit unit) throws SQLException
    {
        return getDefaultAction(null, unit);
    }

    private static ToolAction getDefaultAction(TransactionManager tzm, Unit unit) throws SQLException
    {
        List sessionList = getActions(tzm, unit);
        if (sessionList.size() > 0)
        {
            return (ToolAction)sessionList.get(0);
        }
        return null;
    }

    public static List getActions(Unit unit) throws SQLException
    {
        return getActions(null, unit);
    }
    
    /**
     * Produces the viewer actions of a unit in a fixed order for the current thread user: right 5
     * gates the KVM, serial, SOL and remaining types, and rights 10, 11 or 12 gate the UMG types.
     * Every type is removed from the map copy as it is taken, so no list is added twice.
     */
    public static List getActions(TransactionManager tzm, Unit unit) throws SQLException
    {
        List sessionList = new ArrayList();
        
        // Without a thread user nothing is returned, since all filtering depends on that user's
        // rights on the unit.
        User user = User.getThreadUser();
        if (user == null)
        {
            return sessionList;
        }
        // The rights are fetched once and reused for every gate below.
        Rights userTargetRights = user.getTargetRights(unit);
        // Returns early unless the user holds right 5 or one of 10, 11 or 12. Those are the only
        // rights that later add entries.
        if (
        (userTargetRights.hasRight(5)) == false &&
        (userTargetRights.hasRight(11) == false &&
        userTargetRights.hasRight(10) == false &&
        userTargetRights.hasRight(12) == false)
        )
        {
            return sessionList;
        }
        
        // The map is a new ToolMap instance built from the cached one, so the removals by
        // moveEntryToList below act on that instance and not on the object stored in the cache.
        ToolMap actionMap = getActionsMap(tzm, unit);
        
           // Resolve the service processor session types from their type mappings
      		if (UMG_SP_SESSION == -2 || UMG_AUTOLOGIN_SESSION == -2 || UMG_MANUAL_SESSION == -2 
      			    || UMG_VKVM_SESSION == -2 || UMG_DISCONNECT_SESSION == -2 || UMG_MANUAL_BLADE_SESSION == -2
      			    || UMG_AUTOLOGIN_BLADE_SESSION == -2 || UMG_DISCONNECT_BLADE_SESSION == -2 || UMG_KVM_BLADE_SESSION == -2) 
      		{
  	        		// The position of each external name in oParam decides which UMG field the
  	        		// loop below assigns. Keep this array, the nine placeholders in szWhere and
  	        		// the else-if chain in the same order.
  	        		Object[] oParam = {"spSSH", "spAccessBrowserManual", "spAccessBrowserAutoLogin", "spAccessBrowserDisconnect", "spAccessKVM", "spAccessBrowserManualBlade", "spAccessBrowserAutoLoginBlade", "spAccessBrowserDisconnectBlade", "spAccessKVMBlade"};  
  	        		String szWhere = "m_szExternalValue = ? or m_szExternalValue = ? or m_szExternalValue = ? or m_szExternalValue = ? or m_szExternalValue = ? or m_szExternalValue = ? or m_szExternalValue = ? or m_szExternalValue = ? or m_szExternalValue = ?"; 
  	        		List<TypeMapping> typeList = null;
  	                // One query fetches every matching row. A name without a row leaves its field
  	                // at -2.
  	                typeList = TypeMapping.findAll(szWhere, oParam);
	        		// Each row is matched by external name against oParam. If several rows share a
	        		// name, the last one processed wins.
	        		for (TypeMapping t : typeList) 
	        		{	 
	        			int umgSessionType = t.getInternalValue();
	        			String umgSessionName = t.getExternalValue();
	        			if(umgSessionName.equals(oParam[0])) 
	        			{
	        				UMG_SP_SESSION = umgSessionType;
	        			}
	        			else if(umgSessionName.equals(oParam[1])) 
	        			{
	        				UMG_MANUAL_SESSION = umgSessionType;
	        			}
	        			else if(umgSessionName.equals(oParam[2])) 
	        			{
	        				UMG_AUTOLOGIN_SESSION = umgSessionType;
	        			}
	        			else if(umgSessionName.equals(oParam[3])) 
	        			{
	        				UMG_DISCONNECT_SESSION = umgSessionType;
	        			}
	        			else if(umgSessionName.equals(oParam[4])) 
	        			{
	        				UMG_VKVM_SESSION = umgSessionType;
	        			}
	        			else if(umgSessionName.equals(oParam[5])) 
	        			{
	        				UMG_MANUAL_BLADE_SESSION = umgSessionType;
	        			}
	        			else if(umgSessionName.equals(oParam[6])) 
	        			{
	        				UMG_AUTOLOGIN_BLADE_SESSION = umgSessionType;
	        			}
	        			else if(umgSessionName.equals(oParam[7])) 
	        			{
	        				UMG_DISCONNECT_BLADE_SESSION = umgSessionType;
	        			}
	        			else if(umgSessionName.equals(oParam[8])) 
	        			{
	        			    UMG_KVM_BLADE_SESSION = umgSessionType;
	        			}
	        		} 
      		}
     
        // KVM and serial come first, so getDefaultAction and getAction pick a KVM action when one
        // exists.
        if (userTargetRights.hasRight(5))
        {
        	// KVM AND SERIAL LAUNCH Port Access/View Stuff
            moveEntryToList("viewer", KVM_SESSION, actionMap, sessionList);
            moveEntryToList("viewer", SERIAL_SESSION, actionMap, sessionList);
        }
        //SP Launch
        if (userTargetRights.hasRight(11) 
        	|| userTargetRights.hasRight(10) 
        	|| userTargetRights.hasRight(12)) 
       	{    
    		// These keys may still be -2 when no mapping was found; a lookup for -2 then only
    		// finds actions actually filed under -2.
    		moveEntryToList("viewer", UMG_VKVM_SESSION, actionMap, sessionList);
    		moveEntryToList("viewer", UMG_AUTOLOGIN_SESSION, actionMap, sessionList);
    		moveEntryToList("viewer", UMG_MANUAL_SESSION, actionMap, sessionList);
    		moveEntryToList("viewer", UMG_KVM_BLADE_SESSION, actionMap, sessionList);
    		moveEntryToList("viewer", UMG_AUTOLOGIN_BLADE_SESSION, actionMap, sessionList);
    		moveEntryToList("viewer", UMG_MANUAL_BLADE_SESSION, actionMap, sessionList);
       	}
        // SOL is placed after the primary UMG sessions and before the SP and disconnect entries.
        if (userTargetRights.hasRight(5))
        {
            moveEntryToList("viewer", SOL_SESSION, actionMap, sessionList);
        }
        if (userTargetRights.hasRight(11) 
            	|| userTargetRights.hasRight(10) 
            	|| userTargetRights.hasRight(12)) 
            {   
		        // The SP and disconnect entries follow SOL, still gated by rights 10, 11 or 12.
		        moveEntryToList("viewer", UMG_SP_SESSION, actionMap, sessionList);
		        moveEntryToList("viewer", UMG_DISCONNECT_SESSION, actionMap, sessionList);
		        moveEntryToList("viewer", UMG_DISCONNECT_BLADE_SESSION, actionMap, sessionList);
            }

        // The remaining typed sessions follow in this order, and the null-key sweep below then
        // adds every other viewer list, such as GENERIC_SESSION or WebStart types.
        if (userTargetRights.hasRight(5))
        {
            moveEntryToList("viewer", IPMI_SESSION, actionMap, sessionList);
            moveEntryToList("viewer", KVM_DVCEMB_SESSION, actionMap, sessionList);
            moveEntryToList("viewer", KVM_NECIPF_SESSION, actionMap, sessionList);
            moveEntryToList("viewer", BROWSER_SESSION, actionMap, sessionList);
            moveEntryToList("viewer", TELNET_SESSION, actionMap, sessionList);
            moveEntryToList("viewer", KVM_DELLEMB_SESSION, actionMap, sessionList);
            moveEntryToList("viewer", KVM_IBMEMB_SESSION, actionMap, sessionList);
            moveEntryToList("viewer", SERVICE_TERMINALSERVICES_SESSION, actionMap, sessionList);
            moveEntryToList("viewer", SERVICE_VNC_SESSION, actionMap, sessionList);
            moveEntryToList("viewer", SERVICE_XTERM_SESSION, actionMap, sessionList);
            moveEntryToList("viewer", SERVICE_NX_SESSION, actionMap, sessionList);
            moveEntryToList("viewer", SERVICE_SSH_SESSION, actionMap, sessionList);
            // The null-key sweep adds viewer types not named above only for users with right 5. A
            // user with only rights 10, 11 or 12 never gets them.
            moveEntryToList("viewer", null, actionMap, sessionList);
        }
        // The list holds only "viewer" actions, because "standard" tools are taken out separately
        // by getTools.
        return sessionList;
    }
    /**
     * False when there is no user or the user holds none of rights 10, 11 and 12 on the unit, the
     * same test that getActions uses for the UMG entries.
     */
    private static boolean hasUMGRights(User user, Unit unit) throws SQLException
    {
        if (user == null ||( (user.getTargetRights(unit).hasRight(11)) == false &&
       	        (user.getTargetRights(unit).hasRight(10)) == false &&
   	            (user.getTargetRights(unit).hasRight(12)) == false)
   	        )
    	return false;
    	return true;
    }

    public static List getActions(Unit unit, int nType) throws SQLException
    {
        return getActions(null, unit, nType);
    }
    
    /**
     * Returns the stored list for one viewer type, or a new empty ArrayList when the type has
     * none. Unlike getActions(tzm, unit), no user rights are checked here.
     */
    private static List getActions(TransactionManager tzm, Unit unit, int nType) throws SQLException
    {
        ToolMap actionMap = getActionsMap(tzm, unit);
        
        List list = null;
        Integer type = new Integer(nType);
        list = actionMap.get("viewer", type);
        
        if (list == null)
        {
            return new ArrayList();
        }
        return list;
        
    }

    // returns the "standard" classified tools of the unit
    public static List getTools(Unit unit) throws SQLException
    {
        // The null key moves every "standard" list into toolList. No rights are checked.
        List toolList = new ArrayList();
        ToolMap actionMap = getActionsMap(null, unit);
        moveEntryToList("standard", null, actionMap, toolList);
        return toolList;
    }
    
    // no connections or error return null.
    public static ToolAction getAction(UnitConnection uc) throws SQLException
    {
        // Resolves the action for one unit connection. For any type other than SSH_VIEWER_TOOL it
        // is the first action of the target unit's rights-filtered list; otherwise it is a single
        // action built from the connection type.
        User user = User.getThreadUser();
        Unit target = null;
        try 
        {
            // The target unit may already be gone. Null then means there is nothing to launch.
            target = uc.getTargetSideUnit(tranz);
            if (target == null) // in case unit deleted out from under us.
            {
                return null;
            }
                    
            // Cascade devices and unmanaged units get no action here. getActionsMapExecution also
            // returns an empty map for cascade devices.
            if (target.isCascadeDevice(tranz) || target.isUnManaged(tranz))
            {
                return null;
            }
            // Builds or reads the target's cached map, and also resolves the UMG types when they
            // are still -2.
            List actions = getActions(tranz, target);
            // The connection type, not the type of an action, decides the path. Only
            // SSH_VIEWER_TOOL connections go past this point.
            if (uc.getType() != ToolAction.SSH_VIEWER_TOOL)
            {
	            if (actions.size() == 0)
	            {
	                return null;
	            }
	            return (ToolAction)actions.get(0);
            }
            List tmp = new ArrayList(1);
            if (uc.getType() != ToolAction.SSH_VIEWER_TOOL && processSessionAction(tranz, tmp, target, uc))
            {
                if (tmp.size() == 0)
                {
                    return null;
                }
                return (ToolAction)tmp.get(0);
            }
        } 
        catch (Throwable e)
        {
            // The Throwable is rethrown unchanged. Java's precise rethrow lets the method still
            // declare only SQLException.
            throw e;
        }
        // no ports to connect to with no targetWithAccess right
        if (user == null || user.getTargetRights(target).hasRight(5) == false)
        {
            return null;
        }
        // Example: connection type 2 maps through CONNECTION_TABLE to SERIAL_SESSION. Any type at
        // or beyond the table length is passed through unchanged.
        int sessionType = getSessionTypeByConnection(uc.getType());
        if (sessionType < 0 || sessionType == ToolAction.SSH_VIEWER_TOOL)
        {
            return null;
        }
        ToolAction action = null;
    
        // Serial and SOL actions ask the user-side unit whether it supports exclusive sessions;
        // every other type is created non-exclusive. The target is the connection oid as a string.
        switch (sessionType)
        {
            case SERIAL_SESSION:
                action = new ToolAction(sessionType, "" + uc.getOid(), isSerialSessionExclusivable(uc));
                break;
                
            case SOL_SESSION:   
                action = new ToolAction(sessionType, "" + uc.getOid(), isSerialSessionExclusivable(uc));
                break;
            default:
                action = new ToolAction(sessionType, "" + uc.getOid(), false);
                break;
        }
        return action;
    }
    
    // service units are not modeled so have to get action info from service.
    public static ToolAction getServiceAction(int nType, long lServiceOid) throws SQLException
    {
        // Builds a service session action without a unit model, from the Service record and its
        // host unit. The action's target is taken from the host's first connection of type 1, the
        // index CONNECTION_TABLE maps to KVM_SESSION.
        User user = User.getThreadUser();
        try
        {
            Service service = Service.getServiceByOid(tranz, lServiceOid);
            Unit unit = service.getServiceUnit();
            // Finds connections whose target side is the service host and whose type is 1. Only
            // the first one in the returned list is used.
            List kvmList = UnitConnection.findAll("m_lTargetSideUnitId = ? AND m_nType = ?", 
                                                  new Object[] { unit, new Integer(1) } );
            
            // "-1" stays the target when the host has no such connection.
            String szOid = "-1";
            if (kvmList != null)
            {
                UnitConnection uc = null;
                if (kvmList.size() > 0)
                {
                    uc = (UnitConnection)kvmList.get(0);
                }
                if (uc != null)
                {
                    szOid = "" + uc.getOid();
                }
            }
            ToolAction action;
            // nType selects the session type. Each supported case copies the host address and the
            // service's port, fail action and oid.
            switch (nType)
            {
            case SERVICE_TERMINALSERVICES_SESSION:
                action = new ToolAction(SERVICE_TERMINALSERVICES_SESSION, szOid, false, 
                                        unit.getIpAddress(), service.getTcpPort(), service.getFailAction(), service.getOid());
                break;
            case SERVICE_VNC_SESSION:
                action = new ToolAction(SERVICE_VNC_SESSION, szOid, false, 
                                        unit.getIpAddress(), service.getTcpPort(), service.getFailAction(), service.getOid());
                break;
            case SERVICE_XTERM_SESSION:
                action = new ToolAction(SERVICE_XTERM_SESSION, szOid, false, 
                                        unit.getIpAddress(), service.getTcpPort(), service.getFailAction(), service.getOid());
                break;
                
            case SERVICE_NX_SESSION:
                action = new ToolAction(SERVICE_NX_SESSION, szOid, false, 
                                        unit.getIpAddress(), service.getTcpPort(), service.getFailAction(), service.getOid());
                break;
            case SERVICE_SSH_SESSION:
                action = new ToolAction(SERVICE_SSH_SESSION, szOid, false, 
                                        unit.getIpAddress(), service.getTcpPort(), service.getFailAction(), service.getOid());
                break;  
            // 24 is the connection-type index that CONNECTION_TABLE maps to TELNET_SESSION.
            // Passing TELNET_SESSION itself (3) reaches the default branch and returns null.
            case 24:
                action = new ToolAction(TELNET_SESSION, szOid, false, 
                                        unit.getIpAddress(), service.getTcpPort(), service.getFailAction(), service.getOid());
                break;                              
            default:
                return null;
            }
            return action;
        } 
        catch (Throwable e)
        {
            throw e;
        }
    }
    
    /**
     * Asks the "Data" feature of the user-side unit's Nmm for "supportsExclusiveSessions". Only a
     * value equal to the string "true" gives true. A missing unit or Nmm, a null value, or a SQL
     * or Nmm error gives false; errors are logged.
     */
    private static boolean isSerialSessionExclusivable(UnitConnection uc)
    {
        try
        {
            Unit unit = uc.getUserSideUnit();
            if (unit == null)
            {
                return false;
            }
    
            Nmm nmm = unit.getNmm();
            if (nmm == null)
            {
                return false;
            }
                
            DataFeatureInterface dfi = (DataFeatureInterface) nmm.getFeatureInterface("Data");
            Object result = dfi.get(unit, "supportsExclusiveSessions");
            if ((result == null) || (result.equals("true") == false))
            {
                return false;
            }

            return true;
        }
        catch(SQLException sqle)
        {
           Trace.logError("SessionAction:isSerialSessionExclusivable", "Failed to get Appliance", sqle);
           return false;
        }
        catch(NmmOperationException noe)
        {
           Trace.logError("SessionAction:isSerialSessionExclusivable", "Failed to get NMM Data", noe);
           return false;
        }
    }
    
    /**
     * Collects a controller's own tools from the given Nmm's ToolAction feature, with all
     * "standard" tools before all "viewer" tools. A SQLException is logged, and whatever was
     * collected so far is returned.
     */
    public static List getControllerTools(Unit unit, Nmm nmm)
    {
    	List listTools = new ArrayList();
    	try
    	{
			if( unit.isController() && nmm != null )
			{
				// A null feature interface means this Nmm offers no tool actions, and the list
				// stays empty.
				ToolActionFeatureInterface safi = (ToolActionFeatureInterface)nmm.getFeatureInterface("ToolAction");
				if( safi != null )
				{
					List listToolActions = 
						safi.getToolActions(tranz, unit, null);
					// Filing the actions through a fresh ToolMap drops those that compare equal
					// under equals before the list is built.
					ToolMap actionsMap = new ToolMap();
					putOnActionsMap(listToolActions, actionsMap);
					// Classification order matters: standard tools precede viewer tools in the
					// returned list.
					moveEntryToList("standard", null, actionsMap, listTools);
					moveEntryToList("viewer", null, actionsMap, listTools);
				}
			}
			if( unit.isChassis()  && nmm != null )
			{
				ToolActionFeatureInterface safi = (ToolActionFeatureInterface)nmm.getFeatureInterface("ToolAction");
				if( safi != null )
				{
					List connPaths = ConnectionPathHelper.getConnectionPathsToEndPoint(unit);
					for(Iterator itor = connPaths.iterator(); itor.hasNext();)
			        {
				        ConnectionPath cp = (ConnectionPath)itor.next();
				        if(cp.getLength() > 1)
				        {				        	
			                int i = 1;			              
				        } 
			        }
				}				
			}
    	}
    	catch(SQLException sqle)
    	{
    		Trace.logError("ToolAction.getControllerTools",
    						"Unable to get tool list",
    						sqle);	
    	}
        return listTools;
    	
    }
    /**
     * For a computer card, gathers tools from every controller on every connection path to it.
     * Each Nmm is asked with a single-element path list holding just that path.
     */
    public static List getBladeTools(TransactionManager tzm, Unit unit)
    {
    	List listTools = new ArrayList();
    	try
    	{
			if( unit.isComputerCard(tzm) )
			{
	            // Paths are walked one at a time, so the same tool can be added once per path and
	            // controller. getActionsMapExecution's putOnActionsMap drops the equal ones later.
	            List allPaths = ConnectionPathHelper.getConnectionPathsToEndPoint(tzm, unit);
				for(Iterator it = allPaths.iterator(); it.hasNext();)
	            {
	                ConnectionPath cp = (ConnectionPath)it.next();

	                List cUnitList = 
                        ConnectionPathHelper.getControllerUnitsFromBottomLevel (cp);

                    for(Iterator it2 = cUnitList.iterator(); it2.hasNext();)
                    {
                        Unit cUnit = (Unit) it2.next();

                        // A controller may have several Nmms; null slots and Nmms without a
                        // ToolAction feature are skipped.
                        Nmm nmms[] = cUnit.getNmms();
                        if( nmms != null )
                        {
                            for( int nIndex = 0; nIndex < nmms.length; nIndex++ )
                            {
				                Nmm nmm = nmms[nIndex];
				                if( nmm != null)
								{						
					    			ToolActionFeatureInterface safi = (ToolActionFeatureInterface)nmm.getFeatureInterface("ToolAction");
					    			if( safi != null )
					    			{
								    	// The feature receives only the current path.
								    	List path = new ArrayList();
								    	path.add(cp);
								    	List listToolActions = 
											safi.getToolActions(tzm, unit, path);
										// Each Nmm's result goes through its own fresh map, so
										// de-duplication here applies only within one Nmm's
										// answer.
										ToolMap actionsMap = new ToolMap();
										putOnActionsMap(listToolActions, actionsMap);
										moveEntryToList("standard", null, actionsMap, listTools);
										moveEntryToList("viewer", null, actionsMap, listTools);
					    			}
								}
                            }
                        }
                    }
	            } 
				
			}	
		}
    	catch(SQLException sqle)
    	{
    		Trace.logError("ToolAction.getControllerTools",
    						"Unable to get tool list",
    						sqle);
    	}
    	
        return listTools;
    	
    }
    
    
    // returns true if nmm that handles uc, returns false if no nmm assigned yet to that uc.
    private static boolean processSessionAction(TransactionManager tzm, List sessionList, Unit unit, UnitConnection uc) throws SQLException
    {
        // Asks the controllers on the connection's paths for the actions behind uc and appends
        // them to sessionList. Paths are grouped per controller so each controller's Nmms are
        // queried once with all of its paths. Returns true when at least one Nmm handled the
        // connection, and false tells the caller to fall back to CONNECTION_TABLE.
        boolean bHandled = false;
        List paths = new ArrayList();
        List allPaths;
        Iterator it; 
       boolean bIsActionForController = false; 
       ConnectionPath nextCp;
       Unit unitController;
       // When the user side of uc is itself a controller, that unit is used as the controller for
       // every group.
       Unit unitUserSide =  uc.getUserSideUnit();
        
        if(unitUserSide != null && unitUserSide.isController(tzm))
        {
           bIsActionForController = true;
        }
        // allPaths is drained by the loop below: each pass removes one seed path and every path
        // grouped with it, so the loop ends once every path is in a group.
        allPaths = ConnectionPathHelper.getConnectionPathsToEndPoint(tzm, uc);
        while(allPaths.isEmpty() == false)
        {
            paths.clear();
            // Example: paths P1 via C1, P2 via C2 and P3 via C1 give a first group {P1, P3} for C1
            // and a second group {P2} for C2.
            ConnectionPath cp = (ConnectionPath)allPaths.remove(0);
            paths.add(cp);
            unitController = cp.getUserSideUnit(tzm);
           
            // The seed path's own user-side unit is replaced so grouping and querying both use the
            // connection's controller.
            if (bIsActionForController)
            {
                unitController = unitUserSide;
            }
            
            // group the remaining paths that go through the same controller
            for (it = allPaths.iterator(); it.hasNext();)
        {
                // Two grouping rules: when the user side of uc is a controller, a path joins if
                // that controller appears anywhere in it; otherwise a path joins if its user-side
                // unit equals the seed's.
                nextCp = (ConnectionPath)it.next();
                if (bIsActionForController)
                {
        	        	if (ConnectionPathHelper.isControllerInConnPath(nextCp, unitController))
        	        	{
        	            	paths.add(nextCp);
        	                it.remove();
        	            }
                }
                else if (nextCp.getUserSideUnit(tzm).equals(unitController))
                {
                	paths.add(nextCp);
                	it.remove();
                }
            }
    
    
            // A group without a controller unit yields no actions and does not count as handled.
            if (unitController == null)
            {
                continue;
            }
    
        // Every Nmm of the controller is asked, and their results are concatenated.
        Nmm nmms[] = unitController.getNmms();
        if( nmms != null )
        {
            for( int nIndex = 0; nIndex < nmms.length; nIndex++ )
        {
                Nmm nmm = nmms[nIndex];
                if( nmm != null)
                {
                    ToolActionFeatureInterface safi = (ToolActionFeatureInterface)nmm.getFeatureInterface("ToolAction");
                    if( safi != null )
                    {
                        // For SSH_VIEWER_TOOL connections, the controller's own tools are returned
                        // instead of per-path actions, each tagged with the controller as owner so
                        // getDisplayType shows its name.
                        if (uc.getType() == ToolAction.SSH_VIEWER_TOOL)
                        {
                            List list = getControllerTools(unitController, nmm);
                            if(list != null)
                            {
                                setActionOwnerInfo(list, unitController);
                                sessionList.addAll(list);
                                bHandled = true;
                            }
                        }
                        else
                        {
                            // Any non-null list, even an empty one, marks the connection as
                            // handled.
                            List list = 
                                safi.getToolActions(tzm, unitController, paths);
                            if( list != null )
              {
                                bHandled = true;
                                sessionList.addAll(list);
              } 
                        }
                    }
                    // if nmm is helper type and we can't get unit connection type 
                    // for whatever reason it doesn't matter 
                    else if (nmm instanceof NmmAddOn || TypeMapping.isExternalType(TypeMapping.CONNECTION_TYPE, uc.getType(), -1))
                    {
                        // An add-on Nmm, or a connection type that TypeMapping knows as external,
                        // counts as handled without actions. This keeps the caller from creating a
                        // CONNECTION_TABLE fallback action.
                        bHandled = true;
                        sessionList.addAll(Collections.EMPTY_LIST);
                    }
                } 
            }
        }
        }
        return bHandled;
    }
    
    /**
     * Example: 1 gives KVM_SESSION, 3 gives -1 (no session), 24 gives TELNET_SESSION, and 30 or -5
     * are returned unchanged because they lie outside the table. Callers treat any negative result
     * as "no session".
     */
    public static int getSessionTypeByConnection(int connectionType)
    {
        int sessionType = -1;
        if(connectionType < CONNECTION_TABLE.length && connectionType >= 0)
        {
            sessionType = CONNECTION_TABLE[connectionType];
        }
        else
        {
            sessionType = connectionType;
        }
            
        return sessionType;
    }
    
    /**
     * Example: 1 gives SERVICE_TERMINALSERVICES_SESSION, 6 gives TELNET_SESSION, 0 gives -1, and 9
     * is returned unchanged.
     */
    public static int getSessionTypeByService(int serviceType)
    {
        int sessionType = -1;
        if (serviceType < SERVICE_TABLE.length && serviceType >= 0)
        {
            sessionType = SERVICE_TABLE[serviceType];
        }
        else
        {
            sessionType = serviceType;
        }
        
        return sessionType;
    }
    /**
     * Boxes the int key, so a typed key never takes the null-key branch of the Object overload.
     */
    private static void moveEntryToList(String classification, int key, ToolMap map, List list)
    {
        moveEntryToList(classification, new Integer(key), map, list);
    }
    
    // gets list that matches key and removes that entry from map
    private static void moveEntryToList(String classification, Object key, ToolMap map, List list)
    {
        // The whole classification is removed after copying, so later calls for it add nothing.
        if(key == null) //key is null in subkey, so puts all tools in the list for that classification
        {
            list.addAll(map.getList(classification));
             map.remove(classification);
            return;
        }
        
        // The entry is removed even when it is empty or missing, so a type already moved is not
        // added again by the final null-key sweep in getActions.
        List entries = map.get(classification, key);
        map.remove(classification, key);
        if (entries == null || entries.size() < 1)
        {
            return;
        }
        list.addAll(entries);
    }
    
    
    /**
     * Computes a unit's full action map without consulting the cache: first the per-connection
     * actions, then the unit's own browser, telnet and service actions, then the controller's
     * logical-target actions and the blade tools. The result may be empty but is never null.
     */
    private static ToolMap getActionsMapExecution(TransactionManager tzm, Unit unit) throws SQLException
    {
        ToolMap actionsMap = new ToolMap();
        try
        {
            // A null manager is replaced by the injected default.
            tzm = (tzm == null ? tranz : tzm);
            // A cascade device gets an empty map, and getActionsMap caches that empty map like any
            // other.
            if (unit.isCascadeDevice(tzm))
            {
                return actionsMap;
            }
            // Reads the connections whose target side is this unit directly from the database,
            // bypassing the model's query cache.
            List connList = UnitConnection.findAllWithoutCache (tranz, "TARGET_SIDE_UNIT_ID = ?", unit, null);
            Iterator iter = connList.iterator();
            while (iter.hasNext())
            {
                UnitConnection uc = (UnitConnection)iter.next();
                List sessionList = new ArrayList();
                
                // For SSH_VIEWER_TOOL connections, the browser, telnet and service actions of the
                // unit on the other end are added too, tagged with that unit as owner.
                if (uc.getType() == SSH_VIEWER_TOOL)
                {
                    // add the user side unit's own actions, owned by that unit
                    putSpecialsOnActionsMap(tranz, uc.getUserSideUnit(), actionsMap, true);
                }
        
                // Connections no Nmm handles get a single exclusive-capable action from
                // CONNECTION_TABLE, targeting the connection oid; unmapped types are skipped.
                if (!processSessionAction(tranz, sessionList, unit, uc))
                {
                    int sessionType = getSessionTypeByConnection(uc.getType());
                    if (sessionType < 0) 
                    {
                        continue; 
                    }
                    sessionList.add(new ToolAction(sessionType, "" + uc.getOid(), true));
                    
                }
                putOnActionsMap(sessionList, actionsMap);
            }
            // Runs after all connections are filed, so the KVM action these service actions take
            // their target from is already in the map.
            putSpecialsOnActionsMap(tranz, unit, actionsMap, false);
            // Controllers also offer the actions of the targets they reach through SSH_VIEWER_TOOL
            // connections.
            if( unit.isController(tranz) )
            {
           		addTargetActionsToMap(tranz, unit, actionsMap);
            }
            // Blade tools are filed through putOnActionsMap, which drops those equal to actions
            // already present.
            if( unit.isComputerCard(tranz) )
            {
            	List bladeTools = getBladeTools(tranz, unit);
            	putOnActionsMap(bladeTools, actionsMap);
            }
            
            return actionsMap;
        }
        
        catch (Throwable e)
        {
            throw e;
        }
    }
    
    /**
     * Returns a new ToolMap built from the cached or freshly computed map, never the stored
     * instance. The cache lock is not held during getActionsMapExecution, so two threads that miss
     * together may both compute, and the later put replaces the earlier one.
     */
    private static ToolMap getActionsMap(TransactionManager tzm, Unit unit) throws SQLException
    {
        synchronized (m_lhmExternalActionCache)
        {   
            // Check the cache for a tool map
            if (m_lhmExternalActionCache.isKeyInCache(unit.getOid()) == true)
            {
                // A key can be present with a null value, for example after eviction races. That
                // case falls through to recomputation.
                ToolMap toolMap = m_lhmExternalActionCache.get(unit.getOid());

                if (toolMap != null)
                {
                    return new ToolMap(toolMap);
                }
            }
        }
        
        synchronized (m_lhmExternalActionCache)
        {   
            // Check one more time, right before we get ready to add it, to ensure we still don't have the
            // current key in the cache
            if (m_lhmExternalActionCache.isKeyInCache(unit.getOid()) == true)
            {
                ToolMap toolMap = m_lhmExternalActionCache.get(unit.getOid());

                if (toolMap != null)
                {
                    return new ToolMap(toolMap);
                }
            }
        }

        // Computed outside the lock, so slow database and Nmm work does not block other cache
        // readers.
        ToolMap actionsMap = getActionsMapExecution(tzm, unit);

        synchronized (m_lhmExternalActionCache)
        {
            // The map computed here is the instance stored. The copy below is what leaves the
            // method.
            m_lhmExternalActionCache.put(new Long(unit.getOid()), actionsMap);
        }

        return new ToolMap(actionsMap);
    }
    
    /**
     * Elements that are not ToolAction are skipped, so mixed lists from feature interfaces are
     * accepted.
     */
    private static void putOnActionsMap(List sessionList, ToolMap actionsMap)
    {
        Iterator sessions = sessionList.iterator();
        while (sessions.hasNext())
        {
            Object obj = sessions.next();
            if (!(obj instanceof ToolAction))
            {
                continue;
            }
            ToolAction action = (ToolAction)obj;
            putOnActionsMap(action, actionsMap);
        }
    }
    
    /**
     * Files the action under its classification and its type. Its place in the ToolMap follows
     * from those two values, so changing either changes where it is found.
     */
    private static void putOnActionsMap(ToolAction action, ToolMap actionsMap)
    {
        List list = null;
        Integer zType = new Integer(action.getType());
        String classification = action.getClassification();
        list = actionsMap.get(classification, zType);
       // Uses equals, so an action equal to one already filed is dropped. For example, only the
       // first of two serial actions with different targets is kept.
       if (list.contains(action) == false)
        {
            list.add(action);
        }
    }

    /**
     * Adds the unit's own browser, telnet and service actions. When setActionOwner is true, each
     * action is tagged with this unit's oid and name so getDisplayType shows where it comes from.
     */
    private static void putSpecialsOnActionsMap(TransactionManager tzm, Unit unit, ToolMap actionsMap, boolean setActionOwner) throws SQLException
    {
        // A browser action is added only for a non-null, non-empty browser URL. It targets the
        // unit oid, not a connection.
        String szUrl = unit.getBrowserUrl();
        if (szUrl != null && szUrl.length() > 0)
        {
            ToolAction browserAction = new ToolAction(BROWSER_SESSION, "" + unit.getOid(), false);            
            if(setActionOwner)
            {
                browserAction.setActionOwnerOid(unit.getOid());
                browserAction.setActionOwnerName(unit.getName());
            }
            putOnActionsMap(browserAction, actionsMap);
        }
        // A telnet action is added only for a positive telnet port.
        int nPort = unit.getTelnetPort();
        if (nPort > 0)
        {
            ToolAction telnetAction = new ToolAction(TELNET_SESSION, "" + unit.getOid(), false);
            if(setActionOwner)
            {
                telnetAction.setActionOwnerOid(unit.getOid());
                telnetAction.setActionOwnerName(unit.getName());
            }
            putOnActionsMap(telnetAction, actionsMap);
        }
        List serviceList;
        // get services.  associate the target of the host's kvm action with the service actions.
        String szOid = "-1";
        // Only the first KVM action in the map is used. Without one, service actions target "-1",
        // the same default getServiceAction uses.
        List kvmList = actionsMap.get("viewer", new Integer(KVM_SESSION));
        if (kvmList != null && kvmList.size() > 0)
        {
            ToolAction kvmAction = (ToolAction)kvmList.get(0);
            if (kvmAction != null)
            {
                szOid = "" + kvmAction.getTarget();
            }
        }
        
        // Services whose type maps to a negative session type through SERVICE_TABLE are skipped.
        serviceList = Service.getServicesByUnit(tzm, unit);
        for (Iterator iter = serviceList.iterator(); iter.hasNext(); )
        {
            Service service = (Service)iter.next();
            int sessionType = getSessionTypeByService(service.getType());
    		if (sessionType < 0)
    	        continue;
            // Every service action gets the unit's IP address plus the service's port, fail action
            // and oid, so the launcher can connect directly.
            ToolAction serviceAction = new ToolAction(sessionType, szOid, false, unit.getIpAddress(), 
                                    service.getTcpPort(), service.getFailAction(), service.getOid());
            if(setActionOwner)
            {
                serviceAction.setActionOwnerOid(unit.getOid());
                serviceAction.setActionOwnerName(unit.getName());
            }
            putOnActionsMap(serviceAction, actionsMap);
            
        }
    }
    
    /**
     * Method to load the system defined unit types from the libraries
     * into the DID types owned by Root
     */
    public static void loadDSViewTypes(TransactionManager tzm) throws SQLException
    {        
        // Registers every InternalExternalMapping row as a SESSION_TYPE mapping and every
        // InternalExternalToolMapping row as a TOOL_TYPE mapping, each owned by the DSView owner
        // type. Each row gets its own TypeOwner instance from GlobalInjectService.
        Trace.logInfo( "SessionAction:loadDSViewTypes",
                       "Loading system defined unit types" );

        int nTypesLoaded = 0;
         
        for( int  i = 0; i < InternalExternalMapping.length; i++ )
        {
            int nInternal = ((Integer)InternalExternalMapping[i][0]).intValue();
            String szExternal = (String)InternalExternalMapping[i][1];
            
            
            // TypeMapping.loadInternalTypeDefinition receives the category, the external name and
            // the internal number. The returned mapping becomes the owned type.
            TypeMapping typeMapping  = TypeMapping.loadInternalTypeDefinition( tzm,
                                                                               TypeMapping.SESSION_TYPE,
                                                                               szExternal,
                                                                               nInternal );
            
            // A new TypeOwner is requested per row, so each row gets its own owner record.
            TypeOwner typeOwner = GlobalInjectService.getService(TypeOwner.class); 
            typeOwner.setOwnerType(TypeOwner.DSVIEW_OWNER_TYPE);
            typeOwner.setType(typeMapping);
            typeOwner.add(tzm);
            
            nTypesLoaded++;
        }
        
        nTypesLoaded = 0;
        
        // Same registration as above for the tool table, using TypeMapping.TOOL_TYPE instead of
        // SESSION_TYPE.
        for( int  i = 0; i < InternalExternalToolMapping.length; i++ )
        {
            int nInternal = ((Integer)InternalExternalToolMapping[i][0]).intValue();
            String szExternal = (String)InternalExternalToolMapping[i][1];
            
            
            TypeMapping typeMapping  = TypeMapping.loadInternalTypeDefinition( tzm,
                                                                               TypeMapping.TOOL_TYPE,
                                                                               szExternal,
                                                                               nInternal );
            
            TypeOwner typeOwner = GlobalInjectService.getService(TypeOwner.class); 
            typeOwner.setOwnerType(TypeOwner.DSVIEW_OWNER_TYPE);
            typeOwner.setType(typeMapping);
            typeOwner.add(tzm);
            
            nTypesLoaded++;
        }
        
        Trace.logInfo( "SessionAction:loadDSViewTypes",
                       "Loading " + nTypesLoaded + " new types" );
    }
    
    /**
     * Returns the raw display type, without the TypeUtil lookup or owner suffix that
     * getDisplayType applies.
     */
    public String getTextKey()
    {
        return m_szDisplayType;
    }
    
    public String getAlt()
    {
        return m_szAltText;
    }
    
    public String getHref()
    {      
        return m_szUrl;
    }
    
    public String getSrc()
    {
        return m_szImgSrc;
    }
    
    public void setOperation(boolean bIsOperation)
    {
        m_bIsOperation = bIsOperation;
    }
    
    public boolean isOperation()
    {
        return m_bIsOperation;
    }
    
    public void setSubToolType( String szSubToolType )
    {
    	m_szSubToolType = szSubToolType; 
    }
    
    public String getSubToolType( )
    {
    	return m_szSubToolType;
    }
    
    /**
     * Tags every action in the list with the unit's name and oid. Each element must be a
     * ToolAction or the cast fails.
     */
    private static void setActionOwnerInfo(List list, Unit ownerInfo)
    {
    	 for(int index = 0; index < list.size(); index++)
         {
        	 ((ToolAction)list.get(index)).setActionOwnerName(ownerInfo.getName());
        	 ((ToolAction)list.get(index)).setActionOwnerOid(ownerInfo.getOid());
         }
    }
    
    /**
    * Add all controller target actions to the map of actions we are creating for this 
    * controller.  If for instance we are a logical port scan then we need to add all of the
    * actions for the controllers we are logically connected by.
    * @param tzm - TransactionManager
    * @param aEndUnit - unit/target we are trying to launch to.
    * @param actionsMap - current map of ToolActions
    */
    private static void addTargetActionsToMap(TransactionManager tzm, Unit aEndUnit, ToolMap actionsMap)
    {
    	// Each SSH_VIEWER_TOOL connection whose user side is aEndUnit leads to a target unit. For
    	// each connection into that target, the target's viewer actions are added, owned by the
    	// target. A SQLException is logged and the actions filed so far are kept.
    	Trace.logFine("ToolAction", "addTargetActionsToMap() entering method for unit.");
    	
    	try
    	{
    		// Get all of the target logical port scan connections
    		List targetConnList = UnitConnection.findAllWithoutCache(tzm, "USER_SIDE_UNIT_ID = ? AND TYPE = ?", 
    																 new Object[] {aEndUnit, new Integer(SSH_VIEWER_TOOL)}, null );
    		// The SSH_VIEWER_TOOL connections themselves contribute no action here; only the
    		// connections of the unit they reach do.
    		Iterator iter = targetConnList.iterator();
    		while(iter.hasNext())
    		{
    			UnitConnection uc = (UnitConnection) iter.next();
    			
    			// Find all of the connections from this new target we are linked to
    			List sessionList = UnitConnection.findAll(tzm, "m_lTargetSideUnitId = ?", new Object[] {uc.getTargetSideUnit() });
    			    			
    			Iterator targetIter = sessionList.iterator();
    			while(targetIter.hasNext())
    			{
    				// For each connection from the target (except for other logical connections)
    				// get all of that targets viewer tools
    				UnitConnection targetUc = (UnitConnection) targetIter.next();
    		
                	List targetUcList = new ArrayList();
					// Skipping SSH_VIEWER_TOOL connections of the target keeps the walk to one
					// logical hop.
					if (targetUc.getType() != SSH_VIEWER_TOOL)
					{
	    				// Same fallback rule as getActionsMapExecution: when no Nmm handles the
	    				// connection, CONNECTION_TABLE supplies an exclusive-capable action, and
	    				// unmapped types are skipped.
	    				if (!processSessionAction(tzm, targetUcList, uc.getTargetSideUnit(), targetUc))
	    	            {
	    	                int sessionType = getSessionTypeByConnection(targetUc.getType());
	    	                if (sessionType < 0) 
	    	                {
	    	                    continue; 
	    	                }
	
	    	                // The target is the target's connection oid. Ownership is set here and
	    	                // again by setActionOwnerInfo below.
	    	                ToolAction targetAction = new ToolAction(sessionType, "" + targetUc.getOid(), true);
	    	                
	    	                targetAction.setActionOwnerName(uc.getTargetSideUnit().getName());
	    	                targetAction.setActionOwnerOid(uc.getTargetSideUnitId());
	    					
	    	                targetUcList.add(targetAction);
	    	            }
    					
						// Tags Nmm-supplied actions with the target unit as well, so every action
						// from this hop shows its owner.
						setActionOwnerInfo(targetUcList, uc.getTargetSideUnit());
						putOnActionsMap(targetUcList, actionsMap);
					}
    			}
    		}
    	}
    	catch(SQLException sqle)
    	{
    		Trace.logError("ToolAction", "addTargetActionsToMap() failed to find logical relation connections for unit. " + sqle.getMessage());
    	}
         
         Trace.logFine("ToolAction", "addTargetActionsToMap() exiting method for unit.");
    }

    /**
     * Public entry for model events. lOid is unboxed, so it must not be null. The event is only
     * queued here and handled later on the monitor thread.
     */
    public static void modelEvent(Class clazz,
                                  Long lOid,
                                  String szEvent,
                                  Properties props)
    {
       m_em.modelEvent(clazz, lOid.longValue(), szEvent, props);
    }
        
    /**
     * Our internal model listener for units and unit connections.  This here so
     * toolActions can be cleared out of the cache
    */
    private static class EventMonitor implements Runnable, ModelListener
    {
        /**
         * Each event occupies three consecutive queue entries: the model class, the Long oid and
         * the event name. Producers add and the consumer removes them as a unit under the queue
         * lock.
         */
        private LinkedList m_llModelEventQueue = null;
        
        /**
         * Registers the monitor as a listener for Unit and UnitConnection events, then starts its
         * processing thread.
         */
        public EventMonitor()
        {
            m_llModelEventQueue = new LinkedList();
        
            // Let me know when units or connections change so
            // we can update the cache appropriately
            UnitConnection.addModelListener(this);
            // Both listeners feed the same queue, so unit and connection events are handled in
            // arrival order.
            Unit.addModelListener(this);
            
            // The events are processed on a background thread so the
            // listener callers are not blocked.
            Thread thread = new Thread( this );
        
            thread.setName( "Toolaction Event Monitor" );
            // A daemon thread does not keep the JVM alive, and minimum priority keeps eviction
            // behind request work.
            thread.setDaemon( true );
            thread.setPriority( Thread.MIN_PRIORITY );
            
            thread.start( );
        }
        
        /**
         * Loops forever, handling at most one queued event per pass. The wait returns at once
         * while events remain, so a backlog is drained pass by pass.
         */
        public void run( )
        {
            Class clazz        = null;
            Long lOid          = null;
            String szEvent     = null;
            
            while( true )
            {
                // Wait for something to be put to our queue, or
                // for the timeout to expire.
                waitForModelEventOrTimeout(  );

                // Check the queue under the lock so all exceptions are
                // handled here instead of outside the while loop.
                synchronized(m_llModelEventQueue)
                {
                    // The three removals must match the three additions in modelEvent; taking a
                    // different number of entries would shift every later event.
                    if(m_llModelEventQueue.size() > 0)
                    {
                        clazz   = (Class) m_llModelEventQueue.removeFirst();
                        lOid    = (Long)  m_llModelEventQueue.removeFirst();
                        szEvent = (String)m_llModelEventQueue.removeFirst();

                        try
                        {
                            // Unit update or delete evicts that unit's own map. Inserts need no
                            // eviction, since a new unit has no cache entry.
                            if (clazz == Unit.class)
                            {                                
                                if(szEvent.equals(ModelListener.EVENT_DELETE) ||
                                   szEvent.equals(ModelListener.EVENT_UPDATE))
                                {
                                    synchronized(m_lhmExternalActionCache)
                                    {
                                        m_lhmExternalActionCache.remove(lOid);
                                    }
                                }                                
                            }                            
                            else if(clazz == UnitConnection.class)
                            {
                                // A connection insert or update evicts the maps of both end units,
                                // since connections feed both getActionsMapExecution and
                                // addTargetActionsToMap. Deletes are not handled here.
                                if(szEvent.equals(ModelListener.EVENT_INSERT) ||
                                   szEvent.equals(ModelListener.EVENT_UPDATE))
                                {
                                   handleConnection(lOid);
                                }
                            }
                        }
                        catch( Throwable throwable )
                        {
                            // Catching Throwable keeps the thread alive after a failure, and the
                            // event is dropped.
                            Trace.logError( "ToolAction$Monitor:run",
                                            "Caught throwable, error In Thread, cache will be reinitialized",
                                            throwable );
                        }
                    }
                }
            }
        }
        
        /**
         * Looks up the connection and evicts the cached maps of its user-side and target-side
         * units. This runs on the monitor thread while the queue lock is held, so modelEvent
         * callers wait until it returns.
         */
        private void handleConnection(Long lOid)
        {
            try
            {
                // A connection that can no longer be found evicts nothing.
                UnitConnection uc = UnitConnection.find(tranz, lOid.longValue());
                if(uc != null)
                {                    
                    Unit unit = uc.getUserSideUnit(tranz);
                    if(unit != null)
                    {
                        synchronized(m_lhmExternalActionCache)
                        {
                            m_lhmExternalActionCache.remove(unit.getOid());
                        }
                    }
                    // Both ends are evicted independently; a missing user side does not stop the
                    // target side from being cleared.
                    unit = uc.getTargetSideUnit(tranz);
                    if(unit != null)
                    {
                        synchronized(m_lhmExternalActionCache)
                        {
                            m_lhmExternalActionCache.remove(unit.getOid());
                        }
                    }
                }                
            }
            catch( Exception ex )
            {
                Trace.logError( "ToolAction$TargetMonitor:run",
                	            "Caught throwable, error In Thread, updating Unit Connection",
                	            ex );
            }
        }
        
        /**
         * Returns at once when events are waiting. Otherwise it waits on the queue for a notify
         * from modelEvent or for the configured timeout. An interrupt just ends the wait early.
         */
        private void waitForModelEventOrTimeout( )
        {
            synchronized( m_llModelEventQueue )
            {
                // If we have any model events then just return
                // so we can process them.
                if(m_llModelEventQueue.size() > 0)
                {
                    return;
                }
                
                // The maximum wait time comes from toolaction.cache.event.monitor
                long lMaxWaitTime = ACTION_CACHE_MONITOR_EVENTS.intValue( );
                
                try
                {
                    // wait releases the queue lock while sleeping, which lets modelEvent add and
                    // notify.
                    m_llModelEventQueue.wait( lMaxWaitTime );
                }
                catch( InterruptedException ie )
                {
                }
            }                
        }
        
        /**
         * Listener callback: enqueues the class, the boxed oid and the event name, then wakes the
         * monitor thread.
         */
        public void modelEvent( Class clazz, long lOid, String szEvent ) 
        { 
            synchronized(m_llModelEventQueue)
            {
                m_llModelEventQueue.addLast(clazz);
                m_llModelEventQueue.addLast(new Long(lOid));
                m_llModelEventQueue.addLast( szEvent );

                // notify is enough because the monitor thread is the only one that waits on this
                // queue.
                m_llModelEventQueue.notify();
            }
        }
        
        /**
         * Same as the three-argument form; props are not queued and play no part in eviction.
         */
        public void modelEvent(  Class clazz, long lOid, String szEvent, Properties props )
        { 
            synchronized(m_llModelEventQueue)
            {
                m_llModelEventQueue.addLast( clazz);
                m_llModelEventQueue.addLast( new Long(lOid));
                m_llModelEventQueue.addLast( szEvent );

                m_llModelEventQueue.notify();
            }
        }
        
    }
    
}
