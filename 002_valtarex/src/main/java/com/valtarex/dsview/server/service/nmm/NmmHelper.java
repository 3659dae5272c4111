package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.NmmAddOnInterface;
import com.valtarex.dsview.server.nmms.addon.NmmAddOnSupport;
import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.nmm.api.NmmApi;
import com.valtarex.dsview.server.util.AddOnClassLoader;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.JarResources;
import com.valtarex.dsview.server.util.nmm.Identity;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;
import com.valtarex.dsview.server.util.nmm.metadata.Elements;
import com.valtarex.dsview.server.util.nmm.metadata.NmmValidateHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.pki.x509.validation.ValidationError;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;


/**
 * Contains helper methods for working with NMM Add-Ons.
 */
public class NmmHelper
{
	/**
	 * Trace context.
	 */
	public static final String TRACE_CONTEXT = "NmmHelper";
	
	/**
	 * Character used to separate the domain from the unique id.
	 */
	public static final char UNIQUE_ID_SEPARATOR = '|';
	
	/**
	 * The NMM_ADD_ON_SUPPORT_CLASSES is a two dimensional array that contains all
	 * of the class names that need to be created by a NmmAddOn.
	 * The first element is the class that needs to be created.
	 * The second element is the class that the previous class implements.
	 * The third element is a boolean that indicates if the class is required or not.
	 */
	
	// indexes into the NMM_ADD_ON_SUPPORT_CLASSES array
	private static final int CLASS_NAME_IDX = 0;
	private static final int IFACE_NAME_IDX = 1;
	private static final int IS_REQUIRED_IDX = 2;
	
	/**
	 * Each row is {support class, interface it must implement, "true" or "false" for required},
	 * read through the *_IDX constants. Rows are processed in this order by
	 * createNmmAddOnFeatureIfaces.
	 */
	private static final String [] [] NMM_ADD_ON_SUPPORT_CLASSES =
	{
	{
	"com.valtarex.dsview.server.nmms.nmmcontrol.AddOnNmmControlSupport",
	"com.valtarex.dsview.server.service.nmm.NmmControlFeatureInterface",
	"true"
	},		
	{	
	"com.valtarex.dsview.server.nmms.nmmidentity.AddOnNmmIdentitySupport",
	"com.valtarex.dsview.server.service.nmm.NmmIdentityFeatureInterface",
	"true"
	},
	{
		
	"com.valtarex.dsview.server.nmms.nmmstatus.AddOnNmmStatusSupport",
    "com.valtarex.dsview.server.service.nmm.NmmStatusFeatureInterface",
    "true"
    },
	{	
	"com.valtarex.dsview.server.nmms.nmmelement.AddOnNmmElementSupport",
	"com.valtarex.dsview.server.service.nmm.NmmElementFeatureInterface",
	"true"
	},
	{
	"com.valtarex.dsview.server.nmms.nmmrequirements.AddOnNmmRequirementsSupport",
    "com.valtarex.dsview.server.service.nmm.NmmRequirementsFeatureInterface",
    "true"
    },
	{
	"com.valtarex.dsview.server.nmms.control.AddOnOperationsSupport",
    "com.valtarex.dsview.server.service.nmm.ControlFeatureInterface",
    "false"
    },
	{
	"com.valtarex.dsview.server.nmms.power.AddOnPowerSupport",
    "com.valtarex.dsview.server.service.nmm.PowerFeatureInterface",
    "false"
    },
	{
	"com.valtarex.dsview.server.nmms.power.AddOnPowerControlSupport",
	"com.valtarex.dsview.server.service.nmm.PowerControlFeatureInterface",
	"false"
	},	
	{
	"com.valtarex.dsview.server.nmms.status.AddOnStatusSupport",
    "com.valtarex.dsview.server.service.nmm.StatusFeatureInterface",
    "false"
    },
	{
	"com.valtarex.dsview.server.nmms.status.unitsync.AddOnUnitSyncSupport",
	"com.valtarex.dsview.server.service.nmm.UnitSyncFeatureInterface",
	"false"
	},	
	{	
	"com.valtarex.dsview.server.nmms.session.AddOnSessionSupport",
	"com.valtarex.dsview.server.service.nmm.SessionFeatureInterface",
	"false"
	},
	{
	"com.valtarex.dsview.server.nmms.trapstatus.AddOnTrapStatusSupport",
	"com.valtarex.dsview.server.service.nmm.TrapStatusFeatureInterface",
	"false"
	},
	{
	"com.valtarex.dsview.server.nmms.navigation.AddOnNavigationSupport",
	"com.valtarex.dsview.server.service.nmm.NavigationFeatureInterface",
	"false"
	},
	{
	"com.valtarex.dsview.server.nmms.rights.AddOnRightsSupport",
    "com.valtarex.dsview.server.service.nmm.RightsFeatureInterface",
    "false"
    },
	{
	"com.valtarex.dsview.server.nmms.presentation.AddOnPresentationSupport",
    "com.valtarex.dsview.server.service.nmm.PresentationFeatureInterface",
    "false"
    },
	{
	"com.valtarex.dsview.server.nmms.discover.AddOnDiscoverSupport",
    "com.valtarex.dsview.server.service.nmm.DiscoverFeatureInterface",
    "false"
    },
	{
	"com.valtarex.dsview.server.nmms.resync.AddOnResyncSupport",
    "com.valtarex.dsview.server.service.nmm.ResyncFeatureInterface",
    "false"
    },
	{
	"com.valtarex.dsview.server.nmms.enrollment.AddOnEnrollmentSupport",
    "com.valtarex.dsview.server.service.nmm.EnrollmentFeatureInterface",
    "false"
    },
	{
	"com.valtarex.dsview.server.nmms.configfile.AddOnConfigFileSupport",
	"com.valtarex.dsview.server.service.nmm.ConfigFileFeatureInterface",
	"false"
	},	
	{
	"com.valtarex.dsview.server.nmms.toolaction.AddOnToolActionSupport",
    "com.valtarex.dsview.server.service.nmm.ToolActionFeatureInterface",
    "false"
	},
	{
	"com.valtarex.dsview.server.nmms.sessionlaunch.AddOnSessionLaunchSupport",
    "com.valtarex.dsview.server.service.nmm.SessionLaunchFeatureInterface",
    "false"
	},
	{
	"com.valtarex.dsview.server.nmms.upgrade.AddOnUpgradeSupport",
	"com.valtarex.dsview.server.service.nmm.UpgradeFeatureInterface",
	"false"
	},
    {	
	"com.valtarex.dsview.server.nmms.migration.AddOnMigrationSupport",
    "com.valtarex.dsview.server.service.nmm.MigrationFeatureInterface",
    "false"
    },
	{
	"com.valtarex.dsview.server.nmms.notification.AddOnNotificationSupport",
    "com.valtarex.dsview.server.service.nmm.NotificationFeatureInterface",
    "false"
    },
	{
	"com.valtarex.dsview.server.nmms.nmmconsolidation.AddOnNmmConsolidationSupport", 
	"com.valtarex.dsview.server.service.nmm.NmmConsolidationFeatureInterface",
	"false"
	},
	{
	"com.valtarex.dsview.server.nmms.data.AddOnDataSupport",
    "com.valtarex.dsview.server.service.nmm.DataFeatureInterface",
    "false"
    },
	{
	"com.valtarex.dsview.server.nmms.dialup.AddOnDialupSupport",
	"com.valtarex.dsview.server.service.nmm.DialupFeatureInterface",
	"false"
	},
	{
	"com.valtarex.dsview.server.nmms.webrequest.AddOnWebRequestSupport",
    "com.valtarex.dsview.server.service.nmm.WebRequestFeatureInterface",
    "false"
    },
	{
	"com.valtarex.dsview.server.nmms.nmmview.AddOnNmmViewSupport",
    "com.valtarex.dsview.server.service.nmm.NmmViewFeatureInterface",
    "false",
    },
	{
	"com.valtarex.dsview.server.nmms.trapconfig.AddOnTrapConfigSupport",
    "com.valtarex.dsview.server.service.nmm.TrapConfigFeatureInterface",
    "false"
    },
	};
	
	/**
	 * Name of the static method that creates the FeatureInterface.
	 */
	private static final String CREATE_FEATURE_METHOD_NAME = "createFeature";
	
	/**
	 * Name of the static field that contains the Feature name.
	 */
	private static final String FEATURE_NAME_FIELD_NAME = "FEATURE_NAME";
	
	/**
	 * This prefix appears in every M_LOGGER message as "<name> (NmmHelper.<method>)".
	 */
	private static final String CNAME = "NmmHelper";

	/**
	 * Logger.
	 */
	private static final Logger M_LOGGER= Logger.getLogger( "dsview.sdk.nmmapi" );

	/**
	 * List of plugin files we skip the XML validation on
	 */
	private static final List M_SKIPXMLVALIDATIONLIST=new ArrayList();
	static {
		// These names are compared against jarFile.getName().toLowerCase(), so entries must be all
		// lower case to match.
		M_SKIPXMLVALIDATIONLIST.add( "plugin_onboard24_100_rc10_0728.jar" );
		M_SKIPXMLVALIDATIONLIST.add( "valtarex.com_onboard24_1.0.0.060728.jar" );
		M_SKIPXMLVALIDATIONLIST.add( "plugin_onboard40_100_rc10_0728.jar" );
		M_SKIPXMLVALIDATIONLIST.add( "valtarex.com_onboard40_1.0.0.060728.jar" );
	}

	/**
	 * The power plugin internal ID
	 */
	private static final String POWER_PLUGIN_INTERNAL_ID = getUniqueNmmId( "pmp", "valtarex.com" );

	/**
	 * Maps external plugin IDs to their internal IDs.
	 */
	private static final Map<String, String> PLUGIN_EXT_INT_MAP;
	static {
		// Only one external ID is mapped. Any other external ID looks up to null.
		PLUGIN_EXT_INT_MAP = new HashMap<String, String>();
		PLUGIN_EXT_INT_MAP.put( "avctPluginIdPower", POWER_PLUGIN_INTERNAL_ID );
	}

	/**
	 * Returns an unmodifiable set of all of the Rights supported by this DSView for
	 * all possible UnitTypes.
	 * @return an unmodifiable set of all of the Rights supported by this DSView.
	 * 
	 */
	public static Set getAllSupportedRights()
	{
		// Rights from all NMMs are merged into one set, so a right shared by several units or NMMs
		// appears once.
		Set allRights = new HashSet();
		
		Nmm [] aNmm = NmmFactory.getNmms();
		for (int i=0;i<aNmm.length;i++)
		{
			Nmm nmm = aNmm[i];
			// NMMs without a "Rights" feature add nothing.
			RightsFeatureInterface rfi = (RightsFeatureInterface)nmm.getFeatureInterface("Rights");
			if (rfi != null)
			{
				List unitList = getNmmAllUnits(nmm);
				for (Iterator unitIter = unitList.iterator();unitIter.hasNext();)
				{
					Integer nUnitType = (Integer)unitIter.next();
					allRights.addAll(rfi.getSupportedRights(nUnitType.intValue()));
				}
			}
		}
		return Collections.unmodifiableSet(allRights);
	}

	/**
	 * Returns an unmodifiable list of all of the Internal UnitTypes for the
	 * specified Nmm.  The list may be empty.
	 */
	private static List getNmmAllUnits(Nmm nmm)
	{
		List unitTypeList = new ArrayList();
		
		if (nmm == null)
		{
			Trace.logInfo(TRACE_CONTEXT,"Nmm is null.");
			return Collections.emptyList();
		}

		NmmElementFeatureInterface nefi = (NmmElementFeatureInterface)nmm.getFeatureInterface("NmmElement");
		if (nefi ==null)
		{
			// Without an element feature, the unit types come from the "dsview" ids. Each id must
			// be a decimal string, otherwise NumberFormatException propagates.
			Set unitTypeSet = nmm.getIds("dsview");
			for(Iterator iter = unitTypeSet.iterator(); iter.hasNext();)
			{
				unitTypeList.add(new Integer((String)iter.next()));
			}
		}
		else
		{
			List unitList = NmmElementHelper.getUnitDataList(nmm);
			for (Iterator unitIter = unitList.iterator();unitIter.hasNext();)
			{
				ElementData aData = (ElementData)unitIter.next();
				int nUnitType = -1;
				try
				{
					// A type that does not map to an internal type is left at -1 and dropped.
					nUnitType = NmmElementHelper.getInternalType(nmm,"avctUnit",aData.getType());
				}
				catch (NmmOperationException noe)
				{
					// ignore - the unit type stays -1 and is skipped
				}
				if (nUnitType != -1)
				{
					unitTypeList.add(new Integer(nUnitType));
				}
			}
		}
		return Collections.unmodifiableList(unitTypeList);
	}

	/**
	 * Returns an unmodifiable list of all of the Connections
	 * defined by this Nmm.  The list will be empty if the Nmm doesn't define any Connections.
	 * 
	 */
	public static List getAddonNmmDefinedConnections(Nmm nmm)
	{
		List connectionList = new ArrayList();
		if (nmm == null)
		{
			Trace.logInfo(TRACE_CONTEXT,"Nmm is null.");
			return Collections.emptyList();
		}

		// This value is declared outside the loop, so after a failed lookup the previous element's
		// type is kept and added again. Only a failure on the very first element leaves it at -1.
		int nConnectionType = -1;
		NmmElementFeatureInterface nefi = (NmmElementFeatureInterface)nmm.getFeatureInterface("NmmElement");
		if (nefi != null)
		{
			List connList = NmmElementHelper.getElemDataConnectionList(nmm);
			for (Iterator iter = connList.iterator();iter.hasNext();)
			{
				ElementData aData = (ElementData)iter.next();
				int nUnitType = -1;
				try
				{
					nConnectionType = NmmElementHelper.getInternalType(nmm,"avctConnection",aData.getType());
				}
				catch (NmmOperationException noe)
				{
					// ignore
				}
				if (nConnectionType != -1)
				{
					connectionList.add(new Integer(nConnectionType));
				}
			}
		}
		return Collections.unmodifiableList(connectionList);
	}

	/**
	 * Returns the unique Nmm ID from the external Plugin Id.
	 * 
	 * @param szExternalId the external ID of the plug-in
	 * @return the internal ID
	 */
	public static String getUniqueNmmIdFromExternalId( String szExternalId ) {
		// The result is null for any ID not in PLUGIN_EXT_INT_MAP.
		return PLUGIN_EXT_INT_MAP.get( szExternalId );
	}

	/**
	 * Returns the unique Nmm ID from the specified Nmm ID and Nmm domain.
	 * 
	 * @param szNmmId the ID of the NMM
	 * @param szNmmDomain the Domain of the NMM
	 * @return the unique Nmm ID
	 */
	public static String getUniqueNmmId(String szNmmId,String szNmmDomain)
	{
		// The domain comes first, for example ("pmp", "valtarex.com") gives "valtarex.com|pmp".
		return szNmmDomain + UNIQUE_ID_SEPARATOR + szNmmId;
	}

    /**
     * Returns the unique data ID from the specified unique NMM ID and the data ID of the object
     * on the NMM.
     */
    public static String getUniqueDataId(String szUniqueNmmId, String szDataId)
    {
        // Two separators result: "valtarex.com|pmp|42". The parsers below split on the last
        // separator for data IDs and on the first for NMM IDs.
        return szUniqueNmmId + UNIQUE_ID_SEPARATOR + szDataId;
    }

    /**
     * Returns the unique NMM ID from the specified unique data ID.
     */
    public static String getUniqueIdFromUniqueDataId(String szUniqueDataId)
    {
        // Splitting on the last separator keeps the NMM ID, which contains its own separator,
        // intact. "valtarex.com|pmp|42" gives "valtarex.com|pmp". A null argument throws
        // NullPointerException.
        int nIndex = szUniqueDataId.lastIndexOf(UNIQUE_ID_SEPARATOR);

        // Since lastIndexOf is always below length(), only the "not found" case (-1) returns null
        // here.
        if((nIndex < 0) || (nIndex >= szUniqueDataId.length()))
        {
            return null;
        }

        return szUniqueDataId.substring(0,nIndex);
    }

    /**
     * Returns the data ID from the specified unique data ID.
     */
    public static String getDataIdFromUniqueDataId(String szUniqueDataId)
    {
        int nIndex = szUniqueDataId.lastIndexOf(UNIQUE_ID_SEPARATOR);

        if((nIndex < 0) || (nIndex >= szUniqueDataId.length()))
        {
            return null;
        }

        // A trailing separator gives an empty data ID rather than null. "a|b|" gives "".
        return szUniqueDataId.substring(nIndex + 1);
    }

    /**
     * Returns the NMM domain from the specified unique NMM ID.
     * 
     * @param szUniqueNmmId the unique NMM ID
     * @return the domain associated with the unique ID, null if the ID does not contain a domain.
     */
    public static String getDomainFromUniqueNmmId(String szUniqueNmmId)
    {
        // The first separator ends the domain. A leading separator (index 0) or none returns null,
        // so an empty domain is never returned.
        int nIdx = szUniqueNmmId.indexOf(UNIQUE_ID_SEPARATOR);
        if(nIdx <= 0)
        {
            return null;
        }
        return szUniqueNmmId.substring(0, nIdx);
    }

    /**
     * Returns the ID from the specified unique NMM ID.
     * 
     * @param szUniqueNmmId the unique NMM ID
     * @return the ID associated with the unique NMM ID
     */
    public static String getIdFromUniqueNmmId(String szUniqueNmmId)
    {
        int nIdx = szUniqueNmmId.indexOf(UNIQUE_ID_SEPARATOR);
        // As with the domain, a missing or leading separator returns null. With
        // "valtarex.com|pmp|42" everything after the first separator, "pmp|42", is returned.
        if(nIdx <= 0 || nIdx >= szUniqueNmmId.length())
        {
            return null;
        }
        
        return szUniqueNmmId.substring(nIdx + 1);
    }

	/**
	 * Helper method used to obtain the XML tag information from the InputStream of the XML file
	 * in contained in the specified Jar file.
	 * 
     * @param is InputStream of the .xml file associated with the Jar file named szjarFileName.
     * @param szFileName Name of the Jar file.
     * @param szNode Tag that contains attribute information.
	 * @return the Element with the tag szNode, or the document element if there is none<br>
     *
	 * @throws NmmOperationException if there is a problem parsing the .xml file.
	 */
	public static Element parseXMLconfigtemplate(InputStream is, String szFileName, String szNode) throws NmmOperationException 
	{
		Trace.logInfo(TRACE_CONTEXT,"parseXMLconfigtemplate entered for .xml file "+szFileName);
		M_LOGGER.log(Level.INFO,szFileName+" ("+CNAME+".parseXMLconfigtemplate): "+"Entered");
		try
		{
			// Need InputStreamReader to handle UTF-8
		    InputStreamReader isr = new InputStreamReader(is, "UTF-8");
	        Trace.logInfo(TRACE_CONTEXT, " parseXMLconfigtemplate InputStream encoding = (" + isr.getEncoding() + ")");

			Document docConfigTemplate;
			Trace.logInfo(TRACE_CONTEXT,"Creating Document from .xml file for "+szFileName);
			M_LOGGER.log(Level.INFO, szFileName+" ("+CNAME+".parseXMLconfigtemplate): "+"Creating Document from .xml file");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Validation is on. NmmDtdEntityResolver supplies the DTD, and NmmDtdErrorHandler
			// decides which problems become SAXExceptions.
			dbf.setValidating(true);
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			docBuilder.setEntityResolver(new NmmDtdEntityResolver());
			docBuilder.setErrorHandler(new NmmDtdErrorHandler());
			Trace.logInfo(TRACE_CONTEXT,"Parsing InputStream from .xml file ");
			docConfigTemplate = docBuilder.parse(new InputSource(isr));

			Trace.logInfo(TRACE_CONTEXT,"Validation the identity of the .xml Document for "+szFileName);
			M_LOGGER.log(Level.INFO, szFileName+" ("+CNAME+".parseXMLconfigtemplate): "+"Validation the identity of the .xml Document");
			Element elem= docConfigTemplate.getDocumentElement();
			NodeList nl=elem.getChildNodes();
			// Only direct children of the root are searched, and the first match wins. With no
			// match the root element itself is returned.
			for(int x=0;x<nl.getLength();x++)
			{
				Node node=nl.item(x);
				if( node instanceof Element )
				{
					if( ((Element)node).getTagName().equals( szNode ) )
					{
						elem = (Element)node;
						break;
					}
				}		
			}

			Trace.logInfo(TRACE_CONTEXT,"Closing InputStream and InputStreamReader");
			// The streams are closed only on success. On an exception the caller's stream stays
			// open.
			if( isr!=null ) isr.close();
			if( is != null )  is.close();

			// return the matching element
			return elem;
		}
		catch (IOException ioe)
		{
			Trace.logError(TRACE_CONTEXT, "An IO error occurred on the jar file "+szFileName, ioe);
			M_LOGGER.log(Level.SEVERE, szFileName+" ("+CNAME+".parseXMLconfigtemplate): "+"IOException "+ioe.getMessage());
			NmmOperationException noe = new NmmOperationException(ioe);
			// Error codes here: 109 for I/O, 107 for parser and SAX errors, 106 for
			// SecurityException.
			noe.setErrorCode(NmmErrorCode.FILE_IO_ERROR);
			throw noe;
		}
		catch (ParserConfigurationException pce)
		{
			Trace.logError(TRACE_CONTEXT,"A parser configuration error occurred on the .xml file contained in "+szFileName,pce);
			M_LOGGER.log(Level.SEVERE, szFileName+" ("+CNAME+".parseXMLconfigtemplate): "+"ParserConfigurationException "+pce.getMessage());
			NmmOperationException noe = new NmmOperationException(pce);
			noe.setErrorCode(NmmErrorCode.XML_PARSING_ERROR);
			throw noe;
		}
		catch (SAXException saxe)
		{
			String szDetailedParseError;
			if( saxe instanceof SAXParseException )
			{
				SAXParseException saxPe = (SAXParseException)saxe;
				szDetailedParseError = "Parse error details -"+saxPe.getMessage()+" Line number: "+saxPe.getLineNumber()+" Column number: "+saxPe.getColumnNumber()+" Public ID: "+saxPe.getPublicId()+" System ID: "+saxPe.getSystemId();
				Trace.logError(TRACE_CONTEXT,szDetailedParseError);
				M_LOGGER.log(Level.SEVERE, szFileName+" ("+CNAME+".parseXMLconfigtemplate): "+szDetailedParseError);
			}
			else
			{
				Trace.logError(TRACE_CONTEXT,"A SAX error occurred on the .xml file contained in "+szFileName,saxe);
				M_LOGGER.log(Level.SEVERE, szFileName+" ("+CNAME+".parseXMLconfigtemplate): "+"SAXException "+saxe.getMessage());
			}
			NmmOperationException noe = new NmmOperationException(saxe);
			noe.setErrorCode(NmmErrorCode.XML_PARSING_ERROR);
			throw noe;
		}
		catch( SecurityException se )
		{
			Trace.logError( TRACE_CONTEXT, "A SecurityException occurred on the Jar file "+szFileName);
			M_LOGGER.log(Level.SEVERE, szFileName+" ("+CNAME+".parseXMLconfigtemplate): "+"A SecurityException occurred "+se.getMessage());
			NmmOperationException noe = new NmmOperationException(se);
			noe.setErrorCode(NmmErrorCode.JAR_FILE_SECURITY_ERROR); 
			throw noe;
		}
	}

    /**
     * Helper method used to replace an Element in the .xml file with the specified Element passed in through
     * eReplacement.
     * 
     * @param xmlFile File object of the .xml file associated with the Jar file named szjarFileName.
     * @param eReplacement Element of the new node to replace the Element with.
     * @return void
     * 
     * @throws NmmOperationException if there is a problem parsing the .xml file.
     */
    public static void replaceElementNode(File xmlFile, Element eReplacement) throws NmmOperationException 
    {
        Trace.logInfo(TRACE_CONTEXT,"replaceElementNode entered for .xml file "+xmlFile.getName());
        M_LOGGER.log(Level.INFO,xmlFile.getName()+" ("+CNAME+".replaceElementNode): "+"Entered");
        InputStream is = null;
        InputStreamReader isr = null;
        try
        {
            is = new FileInputStream(xmlFile);
            // Need InputStreamReader to handle UTF-8
            isr = new InputStreamReader(is, "UTF-8");
            Trace.logInfo(TRACE_CONTEXT, " setFileNameProperties InputStream encoding = (" + isr.getEncoding() + ")");
            Document docConfigTemplate;
            Trace.logInfo(TRACE_CONTEXT,"Creating Document from .xml file for "+xmlFile.getName());
            M_LOGGER.log(Level.INFO, xmlFile.getName()+" ("+CNAME+".parseXMLconfigtemplate): "+"Creating Document from .xml file");
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setValidating(true);
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            docBuilder.setEntityResolver(new NmmDtdEntityResolver());
            docBuilder.setErrorHandler(new NmmDtdErrorHandler());
            Trace.logInfo(TRACE_CONTEXT,"Parsing InputStream from .xml file ");
            docConfigTemplate = docBuilder.parse(new InputSource(isr));

            Trace.logInfo(TRACE_CONTEXT,"Creating SystemInfo from .xml file ");
            DocumentType docType = docConfigTemplate.getDoctype();
            // The DOCTYPE system ID is captured so it can be written back on save. A file without
            // a DOCTYPE makes docType null and throws NullPointerException.
            String szSystemInfo = docType.getSystemId();
            Trace.logInfo(TRACE_CONTEXT,"SystemInfo = "+szSystemInfo);
            
            Trace.logInfo(TRACE_CONTEXT,"Validation the identity of the .xml Document for "+xmlFile.getName());
            M_LOGGER.log(Level.INFO, xmlFile.getName()+" ("+CNAME+".replaceElementNode): "+"Validation the identity of the .xml Document");
            Element elem= docConfigTemplate.getDocumentElement();
            NodeList nl=elem.getChildNodes();
            boolean bNamePropExists = false;
            String szTagName = "";
            String szTagReplace = "";
			// Replace each child element whose tag matches the replacement element
			for(int x=0;x<nl.getLength();x++)
			{
				Node node=nl.item(x);
				if( node instanceof Element )
				{
					Element nelement = (Element)node;
					szTagName = nelement.getTagName();
					szTagReplace = (eReplacement).getTagName();
					if( (szTagName.equals(szTagReplace)))
					{
						elem.replaceChild(docConfigTemplate.importNode(eReplacement, true), nelement);
					}
				}		
			}

            Source source = new DOMSource(docConfigTemplate);
            // The file is overwritten in place while the reader opened on it is still open; the
            // finally block closes it afterwards.
            Result result = new StreamResult(xmlFile);
            Transformer xformer = TransformerFactory.newInstance().newTransformer();
            // Without this property the transformer would drop the DOCTYPE, and later validating
            // parses of the file would fail.
            xformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, szSystemInfo);
            xformer.transform(source, result);

            Trace.logInfo(TRACE_CONTEXT,"Closing InputStream and InputStreamReader");
        }
        catch (IOException ioe)
        {
            Trace.logError(TRACE_CONTEXT, "An IO error occurred on the jar file "+xmlFile.getName(), ioe);
            M_LOGGER.log(Level.SEVERE, xmlFile.getName()+" ("+CNAME+".replaceElementNode): "+"IOException "+ioe.getMessage());
            NmmOperationException noe = new NmmOperationException(ioe);
            noe.setErrorCode(NmmErrorCode.FILE_IO_ERROR);
            throw noe;
        }
        catch (ParserConfigurationException pce)
        {
            Trace.logError(TRACE_CONTEXT,"A parser configuration error occurred on the .xml file contained in "+xmlFile.getName(),pce);
            M_LOGGER.log(Level.SEVERE, xmlFile.getName()+" ("+CNAME+".replaceElementNode): "+"ParserConfigurationException "+pce.getMessage());
            NmmOperationException noe = new NmmOperationException(pce);
            noe.setErrorCode(NmmErrorCode.XML_PARSING_ERROR);
            throw noe;
        }
        catch (SAXException saxe)
        {
            String szDetailedParseError;
            if( saxe instanceof SAXParseException )
            {
                SAXParseException saxPe = (SAXParseException)saxe;
                szDetailedParseError = "Parse error details -"+saxPe.getMessage()+" Line number: "+saxPe.getLineNumber()+" Column number: "+saxPe.getColumnNumber()+" Public ID: "+saxPe.getPublicId()+" System ID: "+saxPe.getSystemId();
                Trace.logError(TRACE_CONTEXT,szDetailedParseError);
                M_LOGGER.log(Level.SEVERE, xmlFile.getName()+" ("+CNAME+".replaceElementNode): "+szDetailedParseError);
            }
            else
            {
                Trace.logError(TRACE_CONTEXT,"A SAX error occurred on the .xml file contained in "+xmlFile.getName(),saxe);
                M_LOGGER.log(Level.SEVERE, xmlFile.getName()+" ("+CNAME+".replaceElementNode): "+"SAXException "+saxe.getMessage());
            }
            NmmOperationException noe = new NmmOperationException(saxe);
            noe.setErrorCode(NmmErrorCode.XML_PARSING_ERROR);
            throw noe;
        }
        catch( SecurityException se )
        {
            Trace.logError( TRACE_CONTEXT, "A SecurityException occurred on the Jar file "+xmlFile.getName());
            M_LOGGER.log(Level.SEVERE, xmlFile.getName()+" ("+CNAME+".replaceElementNode): "+"A SecurityException occurred "+se.getMessage());
            NmmOperationException noe = new NmmOperationException(se);
            noe.setErrorCode(NmmErrorCode.JAR_FILE_SECURITY_ERROR); 
            throw noe;
        }
        catch( TransformerConfigurationException tce )
        {
            Trace.logError( TRACE_CONTEXT, "A TransformerConfigurationException occurred on the Jar file "+xmlFile.getName());
            M_LOGGER.log(Level.SEVERE, xmlFile.getName()+" ("+CNAME+".replaceElementNode): "+"A TransformerConfigurationException occurred "+tce.getMessage());
            NmmOperationException noe = new NmmOperationException(tce);
            noe.setErrorCode(NmmErrorCode.MISSING_XML_DATA); 
            throw noe;
        }
        catch( TransformerException te )
        {
            Trace.logError( TRACE_CONTEXT, "A TransformerException occurred on the Jar file "+xmlFile.getName());
            M_LOGGER.log(Level.SEVERE, xmlFile.getName()+" ("+CNAME+".replaceElementNode): "+"A TransformerException occurred "+te.getMessage());
            NmmOperationException noe = new NmmOperationException(te);
            // TransformerException maps to 106, the same as SecurityException. Only configuration
            // failures use 111.
            noe.setErrorCode(NmmErrorCode.JAR_FILE_SECURITY_ERROR); 
            throw noe;
        }
    	finally
    	{
            if(isr!=null)
            {
            	try { isr.close(); } catch (Exception e) {}
            }
            if(is!=null)
            {
            	try { is.close(); } catch (Exception e) {}
            }
    	}
    }

    /**
     * Helper method used to add new attributes of the name and version to the Identity Element node in 
     * the .xml file.
     * 
     * @param xmlFile File object of the .xml file associated with the Jar file named szjarFileName.
     * @param szVersion String containing the version number.
     * @param szReplaceName String containing the name.
     * @return void
     * 
     * @throws NmmOperationException if there is a problem parsing the .xml file.
     */
    public static void setFileNameProperties(File xmlFile, String szVersion, String szReplaceName) throws NmmOperationException 
    {
        Trace.logInfo(TRACE_CONTEXT,"setFileNameProperties entered for .xml file "+szReplaceName);
        M_LOGGER.log(Level.INFO,szReplaceName+" ("+CNAME+".setFileNameProperties): "+"Entered");
        InputStream is = null;
        InputStreamReader isr = null;
        try
        {
            is = new FileInputStream(xmlFile);
            // Need InputStreamReader to handle UTF-8
            isr = new InputStreamReader(is, "UTF-8");
            Trace.logInfo(TRACE_CONTEXT, " setFileNameProperties InputStream encoding = (" + isr.getEncoding() + ")");
            Document docConfigTemplate;
            Trace.logInfo(TRACE_CONTEXT,"Creating Document from .xml file for "+szReplaceName);
            M_LOGGER.log(Level.INFO, szReplaceName+" ("+CNAME+".setFileNameProperties): "+"Creating Document from .xml file");
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setValidating(true);
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            docBuilder.setEntityResolver(new NmmDtdEntityResolver());
            docBuilder.setErrorHandler(new NmmDtdErrorHandler());
            Trace.logInfo(TRACE_CONTEXT,"Parsing InputStream from .xml file ");
            docConfigTemplate = docBuilder.parse(new InputSource(isr));

            Trace.logInfo(TRACE_CONTEXT,"Creating SystemInfo from .xml file ");
            DocumentType docType = docConfigTemplate.getDoctype();
            String szSystemInfo = docType.getSystemId();
            Trace.logInfo(TRACE_CONTEXT,"SystemInfo = "+szSystemInfo);
            
            Trace.logInfo(TRACE_CONTEXT,"Validation the identity of the .xml Document for "+szReplaceName);
            M_LOGGER.log(Level.INFO, szReplaceName+" ("+CNAME+".setFileNameProperties): "+"Validation the identity of the .xml Document");
            Element elem= docConfigTemplate.getDocumentElement();
            NodeList nl=elem.getChildNodes();
            boolean bNamePropExists = false;
            String szTagName = "";
            String szAttribute = "";
            String szValue = "";
            for(int x=0;x<nl.getLength();x++)
            {
                Node node=nl.item(x);
                if( node instanceof Element )
                {
                	Element nelement = (Element)node;
                    szTagName = nelement.getTagName();
                    // Only the first direct child named "identity" is changed. A null szVersion
                    // leaves any existing version attribute untouched.
                    if( (szTagName.equals("identity")))
                    {
                    	nelement.setAttribute("templateName", szReplaceName);
                    	if (szVersion != null)
                    	{
                    		nelement.setAttribute("version", szVersion);
                    	}
                        break;
                    }
                }       
            }

            Trace.logInfo(TRACE_CONTEXT,"Preparing DOM document for writing ");
            Source source = new DOMSource(docConfigTemplate);
            Result result = new StreamResult(xmlFile);
            Transformer xformer = TransformerFactory.newInstance().newTransformer();
            xformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, szSystemInfo);
            xformer.transform(source, result);

            Trace.logInfo(TRACE_CONTEXT,"Closing InputStream and InputStreamReader");
        }
        catch (IOException ioe)
        {
            Trace.logError(TRACE_CONTEXT, "An IO error occurred on the jar file "+szReplaceName, ioe);
            M_LOGGER.log(Level.SEVERE, szReplaceName+" ("+CNAME+".setFileNameProperties): "+"IOException "+ioe.getMessage());
            NmmOperationException noe = new NmmOperationException(ioe);
            noe.setErrorCode(NmmErrorCode.FILE_IO_ERROR);
            throw noe;
        }
        catch (ParserConfigurationException pce)
        {
            Trace.logError(TRACE_CONTEXT,"A parser configuration error occurred on the .xml file contained in "+szReplaceName,pce);
            M_LOGGER.log(Level.SEVERE, szReplaceName+" ("+CNAME+".setFileNameProperties): "+"ParserConfigurationException "+pce.getMessage());
            NmmOperationException noe = new NmmOperationException(pce);
            noe.setErrorCode(NmmErrorCode.XML_PARSING_ERROR);
            throw noe;
        }
        catch (SAXException saxe)
        {
            String szDetailedParseError;
            if( saxe instanceof SAXParseException )
            {
                SAXParseException saxPe = (SAXParseException)saxe;
                szDetailedParseError = "Parse error details -"+saxPe.getMessage()+" Line number: "+saxPe.getLineNumber()+" Column number: "+saxPe.getColumnNumber()+" Public ID: "+saxPe.getPublicId()+" System ID: "+saxPe.getSystemId();
                Trace.logError(TRACE_CONTEXT,szDetailedParseError);
                M_LOGGER.log(Level.SEVERE, szReplaceName+" ("+CNAME+".setFileNameProperties): "+szDetailedParseError);
            }
            else
            {
                Trace.logError(TRACE_CONTEXT,"A SAX error occurred on the .xml file contained in "+szReplaceName,saxe);
                M_LOGGER.log(Level.SEVERE, szReplaceName+" ("+CNAME+".setFileNameProperties): "+"SAXException "+saxe.getMessage());
            }
            NmmOperationException noe = new NmmOperationException(saxe);
            noe.setErrorCode(NmmErrorCode.XML_PARSING_ERROR);
            throw noe;
        }
        catch( SecurityException se )
        {
            Trace.logError( TRACE_CONTEXT, "A SecurityException occurred on the Jar file "+szReplaceName);
            M_LOGGER.log(Level.SEVERE, szReplaceName+" ("+CNAME+".setFileNameProperties): "+"A SecurityException occurred "+se.getMessage());
            NmmOperationException noe = new NmmOperationException(se);
            noe.setErrorCode(NmmErrorCode.JAR_FILE_SECURITY_ERROR); 
            throw noe;
        }
        catch( TransformerConfigurationException tce )
        {
            Trace.logError( TRACE_CONTEXT, "A TransformerConfigurationException occurred on the Jar file "+szReplaceName);
            M_LOGGER.log(Level.SEVERE, szReplaceName+" ("+CNAME+".setFileNameProperties): "+"A TransformerConfigurationException occurred "+tce.getMessage());
            NmmOperationException noe = new NmmOperationException(tce);
            noe.setErrorCode(NmmErrorCode.MISSING_XML_DATA); 
            throw noe;
        }
        catch( TransformerException te )
        {
            Trace.logError( TRACE_CONTEXT, "A TransformerException occurred on the Jar file "+szReplaceName);
            M_LOGGER.log(Level.SEVERE, szReplaceName+" ("+CNAME+".setFileNameProperties): "+"A TransformerException occurred "+te.getMessage());
            NmmOperationException noe = new NmmOperationException(te);
            noe.setErrorCode(NmmErrorCode.JAR_FILE_SECURITY_ERROR); 
            throw noe;
        }
        finally
        {
            if(isr!=null)
            {
                try { isr.close(); } catch (Exception e) {}
            }
            if(is!=null)
            {
                try { is.close(); } catch (Exception e) {}
            }
        }
    }

    /**
     * This creates, but does not insert, a String-classified property element with an empty label.
     */
    private static Element setPropertyNode(Document doc,String szPropId, String szValue)
    {
        Element newElement = doc.createElement("property");
        newElement.setAttribute("propertyId", szPropId);
        newElement.setAttribute("label", "");
        newElement.setAttribute("classification", "String");
        newElement.setAttribute("value", szValue);
        return newElement;
    }
    
	/**
	 * Helper method used to obtain the nmm.xml file from the specified jar file and parse it into
	 * a NmmAddOn and all of its associated helper information.
	 * 
	 * @param jarFile The Jar file that contain the NmmAddOn to be created.
     * @return the NmmAddOn
     *
	 * @throws NmmOperationException if there is a problem parsing the nmm.xml file.
	 */
	public static NmmAddOn parseNmmAddOn (File jarFile) throws NmmOperationException
	{
		Trace.logInfo(TRACE_CONTEXT,"parseNmmAddOn entered for Jar file "+jarFile.getName());
		M_LOGGER.log(Level.INFO,jarFile.getName()+" ("+CNAME+".parseNmmAddOn): "+"Entered");
		try
		{
			// Create a JarResources object from the Jar file.
			JarResources jr = new JarResources(jarFile);
			
			// Obtain the nmm.xml file from the jar file.
			Trace.logInfo(TRACE_CONTEXT,"Getting the nmm.xml file from "+jarFile.getName());
			M_LOGGER.log(Level.INFO,jarFile.getName()+" ("+CNAME+".parseNmmAddOn): "+"Getting nmm.xml file");
			// nmm.xml is mandatory (error 105). validation.xml below is optional and may reach the
			// parser as null.
			byte[] abyNmm = jr.getResource("nmm.xml");
			if (abyNmm == null)
			{
				Trace.logError(TRACE_CONTEXT, "Failed to get the nmm.xml file from jar file " + jarFile.getName());
				M_LOGGER.log(Level.SEVERE, jarFile.getName()+" ("+CNAME+".parseNmmAddOn): "+"Failed to get the nmm.xml file");
				throw new NmmOperationException(NmmErrorCode.JAR_FILE_NOT_VALID);
			}

			// Obtain the validation.xml file from the jar file.
			Trace.logInfo(TRACE_CONTEXT,"Getting the validation.xml file from "+jarFile.getName());
			byte[] validationData = jr.getResource("validation.xml");
			if (validationData == null)
			{
				// we don't require this file
				Trace.logInfo(TRACE_CONTEXT, "No validation.xml provided for Jar file " + jarFile.getName());
				M_LOGGER.log(Level.INFO,jarFile.getName()+" ("+CNAME+".parseNmmAddOn): "+"There is no validation.xml file");
			}

			Document docNmm;
			Trace.logInfo(TRACE_CONTEXT,"Creating Document from nmm.xml file for "+jarFile.getName());
			M_LOGGER.log(Level.INFO, jarFile.getName()+" ("+CNAME+".parseNmmAddOn): "+"Creating Document from nmm.xml file");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// The name is lower-cased before lookup, so the skip list matches jar names in any
			// case.
			if( M_SKIPXMLVALIDATIONLIST.contains( jarFile.getName().toLowerCase() ) )
				dbf.setValidating( false );
			else
				dbf.setValidating(true);
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			// set the entity resolver so we can associate the DTD identifier in the nmm.xml file with a physical file
			docBuilder.setEntityResolver(new NmmDtdEntityResolver());
			docBuilder.setErrorHandler(new NmmDtdErrorHandler());
			// This parses the in-memory copy of nmm.xml, so the jar is read only once through
			// JarResources.
			docNmm = docBuilder.parse(new ByteArrayInputStream(abyNmm));
			Trace.logInfo(TRACE_CONTEXT,"Paring the nmm.xml Document for "+jarFile.getName());
			M_LOGGER.log(Level.INFO, jarFile.getName()+" ("+CNAME+".parseNmmAddOn): "+"Parsing the nmm.xml Document");
			NmmAddOn nmm = (new NmmAddOnParser(docNmm.getDocumentElement(), validationData)).getNmm();
			// The JarResources are kept on the add-on. createNmmAddOnImplIface later builds its
			// class loader from the embedded jars they expose.
			nmm.setJarResources(jr);
			return nmm;
		}
		catch (ExceptionConstructorFailed ecf)
		{
			Trace.logError(TRACE_CONTEXT, "Failed to construct NmmAddOnParser for " + jarFile.getName(), ecf);
            M_LOGGER.log(Level.SEVERE, jarFile.getName()+" ("+CNAME+".parseNmmAddOn): "+"Failed to construct NmmAddOnParser "+ecf.getMessage());
			NmmOperationException noe = new NmmOperationException(ecf);
            noe.setErrorCode(NmmErrorCode.XML_PARSING_ERROR);
            throw noe;
		}
		catch (IOException ioe)
		{
			Trace.logError(TRACE_CONTEXT, "An IO error occurred on the jar file "+jarFile.getName(), ioe);
			M_LOGGER.log(Level.SEVERE, jarFile.getName()+" ("+CNAME+".parseNmmAddOn): "+"IOException "+ioe.getMessage());
			NmmOperationException noe = new NmmOperationException(ioe);
            noe.setErrorCode(NmmErrorCode.FILE_IO_ERROR);
            throw noe;
		}
		catch (ParserConfigurationException pce)
		{
			Trace.logError(TRACE_CONTEXT,"A parser configuration error occurred on the nmm.xml file contained in "+jarFile.getName(),pce);
			M_LOGGER.log(Level.SEVERE, jarFile.getName()+" ("+CNAME+".parseNmmAddOn): "+"ParserConfigurationException "+pce.getMessage());
			NmmOperationException noe = new NmmOperationException(pce);
			noe.setErrorCode(NmmErrorCode.XML_PARSING_ERROR);
			throw noe;
		}
		catch (SAXException saxe)
		{
			String szDetailedParseError;
			if( saxe instanceof SAXParseException )
			{
				SAXParseException saxPe = (SAXParseException)saxe;
				szDetailedParseError = "Parse error details -"+saxPe.getMessage()+" Line number: "+saxPe.getLineNumber()+" Column number: "+saxPe.getColumnNumber()+" Public ID: "+saxPe.getPublicId()+" System ID: "+saxPe.getSystemId();
				Trace.logError(TRACE_CONTEXT,szDetailedParseError);
				M_LOGGER.log(Level.SEVERE, jarFile.getName()+" ("+CNAME+".parseNmmAddOn): "+szDetailedParseError);
			}
			else
			{
				Trace.logError(TRACE_CONTEXT,"A SAX error occurred on the nmm.xml file contained in "+jarFile.getName(),saxe);
				M_LOGGER.log(Level.SEVERE, jarFile.getName()+" ("+CNAME+".parseNmmAddOn): "+"SAXException "+saxe.getMessage());
			}
			NmmOperationException noe = new NmmOperationException(saxe);
			noe.setErrorCode(NmmErrorCode.XML_PARSING_ERROR);
			throw noe;
		}
		catch( SecurityException se )
		{
			Trace.logError( TRACE_CONTEXT, "A SecurityException occurred on the Jar file "+jarFile.getName());
			M_LOGGER.log(Level.SEVERE, jarFile.getName()+" ("+CNAME+".parseNmmAddOn): "+"A SecurityException occurred "+se.getMessage());
			NmmOperationException noe = new NmmOperationException(se);
			noe.setErrorCode(NmmErrorCode.JAR_FILE_SECURITY_ERROR);
			throw noe;
		}
	}
		
	/**
	 * Creates all needed interfaces for the specified NmmAddOn.  It is assumed
	 * that the NmmAddOn that is passed in via the nmm parameter has already
	 * had the validation.xml file parsed and all needed information obtained from
	 * the associated XML object files.
	 * 
	 * @param nmm The already instantiated NmmAddOn.
	 */
	public static void createNmmAddOnInterfaces (NmmAddOn nmm) throws NmmOperationException
	{
		Trace.logInfo(TRACE_CONTEXT,"createNmmAddOnInterfaces entered");
		M_LOGGER.log(Level.INFO,nmm+" ("+CNAME+".createNmmAddOnInterfaces): "+"Entered");
		// for all exceptions we will log a message and the throw a NmmOperationException
		// with an internal error so that the calling method only has to catch
		// the NmmOperationException
		createNmmAddOnImplIface(nmm);
		createNmmAddOnFeatureIfaces(nmm);
	}

	/**
	 * Creates the main NmmAddOn class that implements the NmmAddOnInterface that is
	 * defined by a specific NMM package.  The class comes from the implementation attribute
	 * of the identity XML tag.
	 * The FeatureInterface for the NmmAddOn is created as well.
	 * 
	 * @param nmm The NmmAddOn that holds all of the needed information.
	 * 
	 * @throws NmmOperationException if an error occurred.
	 */
	public static void createNmmAddOnImplIface(NmmAddOn nmm) throws NmmOperationException
	{
		Trace.logInfo(TRACE_CONTEXT,"createNmmAddOnImplIface entered");
		M_LOGGER.log(Level.INFO,nmm+" ("+CNAME+".createNmmAddOnImplIface): "+"Entered");
		String szImplementation = null;
		try
		{
			// get the JarResources object containing the embedded jars files
			Trace.logInfo(TRACE_CONTEXT,"Getting the JarResources from the NmmAddOn");
			JarResources jr = nmm.getJarResources();
			// get the URLS of the internal jar files
			// The regex "jars/.*\\.jar" indicates that we are only looking for resources that
			// start with the word jars and end with a .jar extension.
			List urlList = jr.getUrlOfResources("jars/.*\\.jar");
	
			List lAddOnPaths = new ArrayList();
			lAddOnPaths.add ("com.valtarex.dsview.external.nmmapi.");
	
			Trace.logInfo(TRACE_CONTEXT,"Creating the class loader for the NmmAddOn");
			M_LOGGER.log(Level.INFO,nmm+" ("+CNAME+".createNmmAddOnImplIface): "+"Creating the class loader");
			AddOnClassLoader addOnClassLoader = new AddOnClassLoader(lAddOnPaths,urlList);
			// The loader is stored on the add-on before validation and class lookup.
			// getCallingNmmAddOn later finds the add-on by comparing against this exact loader
			// instance.
			nmm.setClassLoader(addOnClassLoader);		
			
			NmmValidateHelper.validateAddOnNmm(nmm);
			
			// get the Identity so we can determine the name of the class that implements the
			// NmmAddOnInterface
			Identity identity = (Identity)nmm.getXmlDataObject("identity");
			if (identity == null)
			{
				Trace.logError(TRACE_CONTEXT,"Unable to create the main NmmAddOn class. The NmmAddOn does not have an Identity object.");
				M_LOGGER.log(Level.SEVERE, nmm+" ("+CNAME+".createNmmAddOnImplIface): "+"Unable to create the main NmmAddon class, missing Identity object. ");
				throw new NmmOperationException(NmmErrorCode.MISSING_XML_DATA);
			}
	
			szImplementation = identity.getProperty("implementation");
	
			Trace.logInfo(TRACE_CONTEXT,"Getting Class object for "+szImplementation);
			// get the class that implements NmmAddOnInterface
	
			NmmAddOnInterface nmmAddOnInterface = null;
			DSViewInterface dsviewIface = null;
	
			ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
			// The context class loader is switched to the add-on loader only while the
			// implementation class is loaded and created. The finally block restores the previous
			// loader even if loading fails.
			try {
				Thread.currentThread().setContextClassLoader(addOnClassLoader);
				// initialize=false defers static initialisers until newInstance. A class that does
				// not implement NmmAddOnInterface is rejected before any of its code runs.
				Class clazz = Class.forName(szImplementation,false,addOnClassLoader);
		
				Trace.logInfo(TRACE_CONTEXT,"Testing "+szImplementation+" to see if it exists and if it implements NmmAddOnInterface");
				// see if the class exists and implements NmmAddOnInterface
				if ((clazz == null) || (!NmmAddOnInterface.class.isAssignableFrom(clazz)) )
				{
					Trace.logError(TRACE_CONTEXT,"Failed to create main NmmAddOnInterface for "+szImplementation);
					M_LOGGER.log(Level.SEVERE, nmm+" ("+CNAME+".createNmmAddOnImplIface): "+"Failed to create main NmmAddOnInterface, "+szImplementation);
					throw new NmmOperationException(NmmErrorCode.INTERFACE_CREATION_FAILURE);
				}
		
				Trace.logInfo(TRACE_CONTEXT,"Creating the instance of the main NmmAddOn class that implements NmmAddOnInterface  ["+szImplementation+"]");
				M_LOGGER.log(Level.INFO,nmm+" ("+CNAME+".createNmmAddOnImplIface): "+"Creating instance of the main NmmAddOn class that implements "+"["+szImplementation+"]");
				// Create a new instance of the class.
				nmmAddOnInterface = (NmmAddOnInterface)clazz.newInstance();
	
				// NmmApi is also built while the add-on loader is the context loader.
				dsviewIface = new NmmApi(nmm);			
			} finally {
				Thread.currentThread().setContextClassLoader(oldClassLoader);
			}
	
			// set the NmmAddOnInterface
			nmm.setNmmAddOnInterface(nmmAddOnInterface);
	
			Trace.logInfo(TRACE_CONTEXT,"Creating AddOnFeatureInterface for the NmmAddOn");
			M_LOGGER.log(Level.INFO,nmm+" ("+CNAME+".createNmmAddOnImplIface): "+"Creating AddOnFeatureInterface");
			// The "AddOn" feature is registered before setup is called on it, so the feature is
			// already in place when setup runs.
			AddOnFeatureInterface feature = NmmAddOnSupport.createFeature(nmm);
			nmm.addFeatureInterface("AddOn", feature);
	
			// set the DSViewInterface
			nmm.setDSViewInterface(dsviewIface);
	
			// setup the NmmAddOn with parameters that the NmmAddOn needs.
			Trace.logInfo(TRACE_CONTEXT,"Calling setup on the NmmAddOnInterface for "+szImplementation);
			Map hm = new HashMap();
			hm.put("dsviewInterface",dsviewIface);
	
			// setup receives the DSViewInterface under the key "dsviewInterface". That key is part
			// of the contract with the add-on.
			feature.setup(hm);
		}
			
		catch (Throwable t)
		{
			Trace.logError(TRACE_CONTEXT,"Failed to create main NmmAddOnInterface for "+szImplementation+t.getMessage());
			M_LOGGER.log(Level.SEVERE, nmm+" ("+CNAME+".createNmmAddOnImplIface): "+"Failed to create main NmmAddOnInterface, "+szImplementation+" "+t.getMessage());
			NmmOperationException noe = new NmmOperationException(t);
			noe.setErrorCode(NmmErrorCode.INTERFACE_CREATION_FAILURE);
			throw noe;
		}
	}

	/**
	 * Iterates over the NMM_ADD_ON_SUPPORT_CLASSES variable and creates
	 * all of the support classes for a specific NmmAddOn.  These support classes
	 * correspond to a specific Support package that is part of MySDK.
	 * All of the classes that are in this list must be in their modular form; meaning
	 * that classes that contain all of the functionality for the a specific feature.
	 * The class must also be a child of FeatureInterface.
	 * 
	 * @param nmm The NmmAddOn that holds the information needed to create the class objects.
	 * 
	 * @throws NmmOperationException if an error occurred.
	 */
	public static void createNmmAddOnFeatureIfaces (NmmAddOn nmm) throws NmmOperationException
	{
		Trace.logInfo(TRACE_CONTEXT,"createNmmAddOnFeatureIfaces entered");
		M_LOGGER.log(Level.INFO,nmm+" ("+CNAME+".createNmmAddOnFeatureIfaces): "+"Entered");
		// Entries are created in array order. The first failure of any kind stops the loop and
		// throws, so later features are not created.
		for (int nIdx=0;nIdx<NMM_ADD_ON_SUPPORT_CLASSES.length;nIdx++)
		{
			try 
			{
				String szClassName = NMM_ADD_ON_SUPPORT_CLASSES[nIdx][CLASS_NAME_IDX];
				String szIfaceName = NMM_ADD_ON_SUPPORT_CLASSES[nIdx][IFACE_NAME_IDX];
				String szIsRequired = NMM_ADD_ON_SUPPORT_CLASSES[nIdx][IS_REQUIRED_IDX];
				
				Trace.logInfo(TRACE_CONTEXT,
						"Creating NMM Add-On Feature ["+szClassName+"]"+
						"["+szIfaceName+"]"+
						"["+szIsRequired+"]");
				M_LOGGER.log(Level.INFO,nmm+" ("+CNAME+".createNmmAddOnFeatureIfaces): "+"Creating feature interface "+"["+szClassName+"]"+"["+szIfaceName+"]"+"["+szIsRequired+"]");
				Trace.logInfo(TRACE_CONTEXT,"Getting Class object for "+szClassName+" and for "+szIfaceName);
				// get the class that implements this interface
				Class clazz = Class.forName(szClassName);
				Class iface = Class.forName(szIfaceName);
		
				Trace.logInfo(TRACE_CONTEXT,"Testing "+szClassName+" to see if it exists and if it implements "+szIfaceName);
				if ( (clazz == null) || (iface == null) || (!iface.isAssignableFrom(clazz)) )
				{
		        	String szDetailedMsg = "Error occurred attempting to create "+szClassName+" that implements "+szIfaceName;
		        	Trace.logError(TRACE_CONTEXT,nmm+" "+szDetailedMsg);
		            M_LOGGER.log(Level.SEVERE, nmm+" ("+CNAME+".createNmmAddOnFeatureIfaces): "+szDetailedMsg);
					throw new NmmOperationException (108);
				}
		
				Trace.logInfo(TRACE_CONTEXT,"Getting the "+CREATE_FEATURE_METHOD_NAME+" method for "+szClassName);
				// Get the createFeature method
				Method method = clazz.getMethod(CREATE_FEATURE_METHOD_NAME, new Class [] { Nmm.class });
		
				Trace.logInfo(TRACE_CONTEXT,"Invoking the "+CREATE_FEATURE_METHOD_NAME+" method for "+szClassName);
				// A null result means the add-on does not offer the feature. That is allowed only
				// for rows marked "false".
				FeatureInterface feature = (FeatureInterface)method.invoke(clazz, new Nmm [] { nmm });
				if (feature != null)
				{
					// The registration key is the FEATURE_NAME field declared on the interface,
					// not the class name. Every interface in the table needs that field.
					Field field = iface.getDeclaredField(FEATURE_NAME_FIELD_NAME);
					String szFeatureName =  (String)field.get(feature);
					nmm.addFeatureInterface(szFeatureName,feature);
				}
				else if (szIsRequired.equals("true"))
				{
		        	String szDetailedMsg = "The class "+szClassName+"that implements "+szIfaceName+" is required but could not be created";
		        	Trace.logError(TRACE_CONTEXT,nmm+" "+szDetailedMsg);
		            M_LOGGER.log(Level.SEVERE, nmm+" ("+CNAME+".createNmmAddOnFeatureIfaces): "+szDetailedMsg);
					throw new NmmOperationException (108);
				}
				// else it is not required so if null is returned it is OK. 
			}
			// Throwable is caught since an Error may occur within the class that
			// is created; it is reported as a NmmOperationException
			catch (Throwable t)
			{
				Trace.logError(TRACE_CONTEXT,"Failure occurred while creating support classes for Nmm, "+nmm);
				M_LOGGER.log(Level.SEVERE, nmm+" ("+CNAME+".createNmmAddOnFeatureIfaces): "+"Failure occurred while creating support classes for the Nmm");
				NmmOperationException noe = new NmmOperationException(t);
				noe.setErrorCode(NmmErrorCode.INTERFACE_CREATION_FAILURE);
				throw noe;
			} 
		}
	}
	
	/**
	 * Compares szVer1 to the szVer2.  It assumes the ouput of a NmmAddOn's getVersion() method
	 * meaning that the version has one to four parts that are separated by periods.
	 * <br><b>NOTE: No validation is done to determine that the versions specified
	 * conform to this API or that the specified version string is valid.</b>
	 * 
	 * @param szVer1 A version string in the same format as is returns NmmAddOn.getVersion().
	 * @param szVer2 A version string in the same format as is returns NmmAddOn.getVersion().
	 * @return int result of the comparison.
	 *                < 0 the szVer1 is smaller than szVer2
	 *                > 0 the szVer1 is larger than the szVer2
	 *               == 0 the szVer1 is the same as the szVer2
	 */
	public static int compareNmmVersions(String szVer1, String szVer2)
	{
		// The limit of 4 keeps at most four parts; any further periods stay inside the fourth
		// part. For "1.2.3.4.5" the fourth part is "4.5", which does not parse and so stays 0.
		String [] aszVer1 = szVer1.split("\\.",4);
		int [] anVer1 = {0,0,0,0};
		for (int nIdx1=0;nIdx1<aszVer1.length;nIdx1++)
		{
			try
			{
				anVer1[nIdx1] = Integer.parseInt(aszVer1[nIdx1]);
			}
			catch (NumberFormatException nfe)
			{
				// ignore this if the string back from the split is not an integer.
			}
		}
		String [] aszVer2 = szVer2.split("\\.",4);
		int [] anVer2 = {0,0,0,0};
		for (int nIdx2=0;nIdx2<aszVer2.length;nIdx2++)
		{
			try
			{
				anVer2[nIdx2] = Integer.parseInt(aszVer2[nIdx2]);
			}
			catch (NumberFormatException nfe)
			{
				// ignore this if the string back from the split is not an integer.
			}
		}
		
		// The comparison is numeric and left to right, so "1.10" is greater than "1.9". The result
		// is only ever -1, 0 or 1.
		for (int nIdx3=0;nIdx3<4;nIdx3++)
		{
			if (anVer1[nIdx3] > anVer2[nIdx3])
			{
				return 1;
			}
			if (anVer1[nIdx3] < anVer2[nIdx3])
			{
				return -1;
			}
		}
		// if we get this far then we have a complete match
		return 0;
	}

	/**
	 * This method will returns a NmmAddOn if the NmmAddOn was responsible for calling the
	 * method that called this method.  Normally, this method would be called by the implementation
	 * of the NmmAddOnInterface.  It uses stack inspection to determine who called the method
	 * that called this one and then determines if any of the NMMs have the same ClassLoader.
	 * 
	 * @return a valid NmmAddOn if one can be found; otherwise null.
	 */
	public static NmmAddOn getCallingNmmAddOn()
	{
		Nmm [] nmm = NmmFactory.getNmms();
		ClassLoader myClassLoader = NmmHelper.class.getClassLoader();
		int nLevel = 1;
		Class clazz;
		// The stack as StackWalker gives it, with 0 being this method. Starting at 1 skips this
		// method and begins with its caller. The loop ends when the stack is exhausted.
		java.util.List<Class<?>> callers = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
				.walk(s -> s.map(StackWalker.StackFrame::getDeclaringClass).collect(java.util.stream.Collectors.toList()));
		while ((clazz = (nLevel < callers.size()) ? callers.get(nLevel++) : null) != null)
		{
			ClassLoader callingClassLoader = clazz.getClassLoader();
			// A null class loader means a bootstrap class is on the stack. The search stops there
			// and reports no add-on, instead of walking past it.
			if (callingClassLoader == null)
			{
				return null;
			}
			// Frames loaded by the same loader as this class are server code and are skipped. Only
			// a foreign loader can belong to an add-on.
			if (callingClassLoader != myClassLoader)
			{
				for (int nIdx=0;nIdx<nmm.length;nIdx++)
				{
					if (nmm[nIdx] instanceof NmmAddOn)
					{
						NmmAddOn nao = (NmmAddOn)nmm[nIdx];
						// Matching is by loader identity. Each add-on gets its own
						// AddOnClassLoader in createNmmAddOnImplIface, so a match names exactly
						// one add-on.
						if (nao.getClassLoader() == callingClassLoader)
						{
							return nao;
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Validate the specified File object that is associated with a Jar file.
	 * 
	 * @param file File object that references the Jar file that should be signed.
	 * @throws IOException if a problem occurred reading the Jar file.
	 * @throws SecurityException if the Jar file is not signed or if one of the entries within the jar file
	 *                           are not signed.
	 */
	public static void validateSignedJarFile(File file) throws IOException,SecurityException
	{
		JarFile jarFile = new JarFile(file);
		NmmPkiPolicy pkiPolicy = new NmmPkiPolicy();
		InputStream is = null;
		try
		{
			//		 Check to make sure the jar file contains a manifest file
			if (jarFile.getManifest() == null)
			{
				String szFailTrace = "Manifest is null, Jar is not signed "+jarFile.getName();
				Trace.logError(TRACE_CONTEXT,szFailTrace);
				throw new SecurityException (szFailTrace);
			}
			
			List entryList = new ArrayList();
			
			// This needs to be done in short steps so that JarFile picks up the certificates
			for (Enumeration enumer = jarFile.entries();enumer.hasMoreElements();)
			{
				JarEntry je = (JarEntry)enumer.nextElement();
				entryList.add(je);
				is = jarFile.getInputStream(je);
				// read the stream
				byte [] abyData = new byte[1024*8];
				// The bytes are discarded. Reading to -1 is what triggers verification of the
				// entry's digest.
				while (is.read(abyData,0,abyData.length) != -1){}
				is.close();
				is = null;
			}
			
			// now we have the entire list; check to make sure that all of them are signed
			for (Iterator iterEntries = entryList.iterator();iterEntries.hasNext();)
			{
				JarEntry je = (JarEntry)iterEntries.next();
				if (!je.isDirectory())
				{
					Certificate [] aJarEntryCerts = je.getCertificates();
		
					// Entries without certificates are only allowed under META-INF
					if ((aJarEntryCerts == null) || (aJarEntryCerts.length == 0))
					{
						// Unsigned entries are allowed only under META-INF, where the manifest and
						// signature files themselves live and cannot be signed. Any other unsigned
						// entry fails the whole jar.
						if (!je.getName().startsWith("META-INF"))
						{
							String szFailTrace = "An entry in the Jar file is not signed, Jar file="+jarFile.getName()+" entry="+je.getName();
							Trace.logError(TRACE_CONTEXT,szFailTrace);
							throw new SecurityException (szFailTrace);
						}
					}
					else
					{
						// go through and test the certificates
						Collection errors = pkiPolicy.validateCertificate(convertCertArrayToX509Array(aJarEntryCerts));
						if (!errors.isEmpty())
						{
							String szFailTrace = "An entry in the Jar file failed validation, Jar file="+jarFile.getName()+" entry="+je.getName();
							szFailTrace += " details=";
							// All validation messages are joined with ';' into one
							// SecurityException message, so every failure for the entry is
							// reported at once.
							for (Iterator iterErrors = errors.iterator();iterErrors.hasNext();)
							{
								ValidationError ve = (ValidationError)iterErrors.next();
								szFailTrace += ve.getMessage()+";";
							}
							Trace.logError(TRACE_CONTEXT,szFailTrace);
							throw new SecurityException (szFailTrace);
						}
					}
				}
			}
		}
		finally
		{
			if (is != null)
			{
				try { is.close(); } catch (IOException ioe) {} // ignore - must not have opened
				is = null;
			}
			// The JarFile is closed even when a SecurityException is thrown. The jar stays open
			// only while this method runs.
			if (jarFile != null)
			{
				jarFile.close();
			}
		}
	}

	/**
	 * Converts the specified Certificate [] to an X509Certificate[]
	 * This may return an array of zero length if one or more of the
	 * specified Certificates is not an X509Certificate.
	 * 
	 * @param aCerts array of Certificates that are used to verify a specified entry in a Jar file.
	 * @return an array of X509Certificates that are used to verify a specified entry in a Jar file.
	 */
	public static X509Certificate [] convertCertArrayToX509Array(Certificate [] aCerts)
	{
		// The array length matches the input. An empty input gives an empty result, and a null
		// input throws NullPointerException.
		X509Certificate [] aX509Certs = new X509Certificate[aCerts.length];
		for (int nIdx=0;nIdx<aCerts.length;nIdx++)
		{
			if ( ! (aCerts[nIdx] instanceof X509Certificate))
			{
				// All-or-nothing: a single non-X.509 certificate yields an empty array rather than
				// a partly filled one. No null slots are ever returned.
				return new X509Certificate[0];
			}
			aX509Certs[nIdx] = (X509Certificate)aCerts[nIdx];
		}
		return aX509Certs;
	}
	
	/**
	 * This method returns a Map containing the avctUnit Elements defined by the specified NMM.
	 * Embedded units owned by avctOwnerSecondary and catalogue units that only extend
	 * another unit (avctExtend) are removed from the Map.
	 * Map<String [elementId], ElementData [Element be identified]>
	 */
	public static Map getUnitTypesDefinedByNmm(NmmAddOn nmm)
	{
		// Without an "elements" object or any avctUnit types, an immutable empty map is returned,
		// so callers must not modify the result.
		Elements elements = (Elements)nmm.getXmlDataObject("elements");
		Map mapAllUnits = null;
		if (elements != null)
		{
			mapAllUnits = elements.getElementTypes("avctUnit");
		}
		if (mapAllUnits == null)
		{
			return Collections.EMPTY_MAP;
		}

		// A copy is filtered so the map held by Elements is not changed.
		Map mapFiltered = new HashMap(mapAllUnits);
		for (Iterator iter = mapFiltered.entrySet().iterator();iter.hasNext();)
		{
			Map.Entry me = (Map.Entry)iter.next();
			ElementData ed = (ElementData)me.getValue();
			// this loop is used to filter out unit types that are not defined by the manager port
			if (ed.getScope() == 2)
			{
				String szOwner = ed.getOwner();
				if ((szOwner != null) && ("avctOwnerSecondary".equals(szOwner)))
				{
					iter.remove();
				}
			}
			else if (ed.getScope() == 0)
			{
				String szOverrideReason = ed.getOverrideReason();
				if ((szOverrideReason != null) && ("avctExtend".equals(szOverrideReason)))
				{
					iter.remove();
				}
			}
		}
		return mapFiltered;
	}

	/**
	 * Returns a formated String that contains the labels of the 
	 * specified elements.
	 * 
	 * @param map  Map<String [id], ElementData> of element that were returned from getSupportedElements.
	 * @return the formated String.
	 */
	public static String formatElementsForDisplay(Map map)
	{
		// this sorts the elements by their keys
		TreeMap szSortedMap = new TreeMap(map);
		String szFormatedMap = "";
		if ((szSortedMap != null) && (!szSortedMap.isEmpty()))
		{
			szFormatedMap = "";
			for (Iterator iter = szSortedMap.entrySet().iterator();iter.hasNext();)
			{
				Map.Entry me = (Map.Entry)iter.next();
				szFormatedMap += ((ElementData)me.getValue()).getLabel(); 
				if (iter.hasNext())
				{
					// The separator comes from the i18n bundle and is placed only between labels,
					// never after the last one.
					szFormatedMap += DSViewI18n.getResourceBundle().getString("list.separator");
				}
			}
		}
		return szFormatedMap;
	}

	/**
	 * Check to make sure the NMM is not disabled.
	 * 
	 * @param nmm the NMM
	 * @throws DSViewException if the NMM is disabled.
	 */
	public static void checkNmmDisabled(Nmm nmm) throws DSViewException
	{
		// The exception carries code 1007.
		if (nmm.isNmmDisabled())
		{
			M_LOGGER.log(Level.INFO, " NMM "+nmm+" is disabled.");
			throw new DSViewException(1007);
		}
	}

	/**
	 * Obtains the user-friendly name of the NMM
	 * 
	 * @param nmm the NMM of interest
	 * @return the friendly name
	 */
	public static String getPluginName( Nmm nmm ) {
		// toString() is the fallback when there is no identity feature, its name is null, or the
		// lookup throws.
		String pluginName = nmm.toString();
		try {
			NmmIdentityFeatureInterface nifi = (NmmIdentityFeatureInterface)nmm.getFeatureInterface("NmmIdentity");
			if( nifi != null ) {
				String tmpName = nifi.getName();
				if( tmpName != null ) pluginName = tmpName;
			}
		}
		catch( Exception ex ) {
			// ignore
		}

		return pluginName;
	}
}
