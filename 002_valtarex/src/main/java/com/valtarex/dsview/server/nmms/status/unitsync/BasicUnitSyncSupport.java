package com.valtarex.dsview.server.nmms.status.unitsync;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.DiscoverFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmErrorCode;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.UnitSyncFeatureInterface;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncConnPathHelper;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncInfo;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncNameHelper;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncResults;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncTopologyHelper;
import com.valtarex.dsview.server.util.AsmpConnPoolKeyFactory;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpKey;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;
import com.valtarex.protocols.snmp.TypeConversion;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * BasicUnitSyncSupport
 */
public class BasicUnitSyncSupport implements UnitSyncFeatureInterface {

	 // CONSTANTS
	private static final String TRACE_CONTEXT = "BasicUnitSyncSupport";
	/**
	 * Operation names from the RDF are turned into method names with this pattern, so
	 * "AutoNamePull" resolves to autoNamePullOperation.
	 */
	private static final String OPERATION_NAME_FORMAT = "{0}Operation";

	// MEMBER VARIABLES
	protected HashMap m_hmOperations;
	protected Properties m_featureProperties;

	/**
	 * Constructor
	 */
	public BasicUnitSyncSupport() {
		// Create the operation map and the feature properties
		m_hmOperations = new HashMap();
		// Feature-level properties (such as mibMajorVerOid and mibMajorVerValue) live here.
		// Per-operation properties are kept separately in m_hmOperations.
		m_featureProperties = new Properties();
	}// +++++ BasicUnitSyncSupport() +++++

	/**
	 * Initializes the device specific instance of the feature interface. The
	 * element will be parsed according to the rules set forth by the device's
	 * RDF file.
	 * 
	 * @param nmm
	 *            - The NMM with which this interface is associated
	 * @param interfaceElement
	 *            - The XML Element containing the RDF information about the
	 *            interface
	 */
	@Override
	public void init(Nmm nmm, Element interfaceElement)
		throws ExceptionRequestFailed {
		Trace.logInfo(TRACE_CONTEXT, "init()");
		Element element;
		String szTagName;
		String szName, szValue;

		/*
		 * Parse the children operation and property elements.
		 */

		NodeList interfaceNodes = interfaceElement.getChildNodes();
		// Only Element children are examined. Whitespace text and comment nodes between tags are
		// skipped without error.
		for (int n = 0; n < interfaceNodes.getLength(); n++) {
			Node interfaceNode = interfaceNodes.item(n);

			if (interfaceNode instanceof Element) {
				element = (Element) interfaceNode;
				szTagName = element.getTagName();
				/*
				 * Depending on whether the element is an operation or a
				 * property, handle them differently
				 */
				if (szTagName.equals("operation")) {
					/* handle operation */
					parseOperation(element);
				} else if (szTagName.equals("property")) {
					/* Parse the properties */
					szName = element.getAttribute("name");
					szValue = element.getAttribute("value");
					// A repeated property name overwrites the earlier value. A missing attribute
					// is stored as the empty string that DOM getAttribute returns.
					m_featureProperties.put(szName, szValue);
				} else {
					/* Nothing valid in the interface, error */
					Trace.logError(TRACE_CONTEXT, "Unknown Tag: " + szTagName);
					// Any unexpected child tag aborts init. Operations and properties parsed
					// before it stay in the maps.
					throw new ExceptionRequestFailed("interface element");
				}
			}
		}

		/*
		 * Now that the interface is configured, make sure all of the operations
		 * are valid
		 */
		Method method;
		String szOperation;

		// Validation runs only after all children are parsed, so an operation's position in the
		// RDF does not matter. HashMap iteration order is unspecified, so which unsupported
		// operation is reported first may vary.
		Iterator iterator = m_hmOperations.keySet().iterator();
		while (iterator.hasNext()) {
			szOperation = (String) iterator.next();
			// An RDF operation with no matching method fails here at init, not later in
			// performOperation. Subclasses can add operations by declaring further public
			// xxxOperation(Object) methods.
			method = this.getMethodByName(szOperation);
			if (method == null) {
				Trace.logError(TRACE_CONTEXT, "Operation not supported "
					+ szOperation);
				throw new ExceptionRequestFailed("Unsupported Operation - "
					+ szOperation);
			}
		}
	}// +++++ init() +++++

	// ************************** PRIVATE FUNCTIONS **************************//

	/**
	 * Parses the operation out of the supplied XML element and stores the
	 * information.
	 * 
	 * @param elem
	 *            The XML element containing the details of the operation
	 * @exception ExceptionRequestFailed
	 *                Thrown when a parsing error occurs
	 */
	private void parseOperation(Element elem) throws ExceptionRequestFailed {
		// An operation with no property children is stored with a null Properties value. It still
		// counts as supported, which is why the operation methods check operationProps for null.
		Trace.logInfo(TRACE_CONTEXT, "parseOperation()");
		Properties prop = null;

		// Get the name of the operation
		String szOperation = elem.getAttribute("name");

		// Pull out all of the properties for the operation.
		Node node;
		Element elemChild;
		String szTagName, szName, szValue;

		NodeList nodeList = elem.getChildNodes();
		for (int n = 0; n < nodeList.getLength(); n++) {
			node = nodeList.item(n);
			if (node instanceof Element) {
				elemChild = (Element) node;
				szTagName = elemChild.getTagName();
				// Operations may contain only property elements; any other tag fails the whole
				// init.
				if (szTagName.equals("property") == false) {
					Trace.logError(TRACE_CONTEXT, "Unknown Tag: " + szTagName);
					throw new ExceptionRequestFailed("operation element");
				}
				szName = elemChild.getAttribute("name");
				szValue = elemChild.getAttribute("value");
				if (prop == null) {
					prop = new Properties();
				}
				// Properties are created lazily, so only operations that have at least one
				// property get a non-null map.
				prop.put(szName, szValue);
			}
		}

		/*
		 * Store the properties under the name of the operation itself.
		 */
		m_hmOperations.put(szOperation, prop);
	}// +++++ parseOperation() +++++

	/**
	 * Fetches an operation method by name through use of reflection
	 * 
	 * @param szOperation
	 *            The name of the operation
	 * @return The method for the operation, or null if there is none
	 */
	private Method getMethodByName(String szOperation) {
		Trace.logInfo(TRACE_CONTEXT, "get method for operation name : "
			+ szOperation);

		// Lower case the first letter since that is how the
		// function naming convention is set up - oActionDefinition
		// with an 'Operation' at the end.
		String szBaseName = null;
		// Names of length 0 or 1 are lower-cased whole. An empty name would resolve to a method
		// called just "Operation".
		if (szOperation.length() <= 1) {
			szBaseName = szOperation.toLowerCase();
		} else {
			// Only the first character is lower-cased: "SyncHints" becomes "syncHints", and the
			// rest of the name keeps its case.
			szBaseName = szOperation.substring(0, 1).toLowerCase()
				+ szOperation.substring(1);
		}
		Object aoArguments[] = new Object[] { szBaseName };

		// Build up the string
		String szMethodName = MessageFormat.format(
			new String(OPERATION_NAME_FORMAT), aoArguments);

		// Operation methods must be public and take exactly one Object parameter. getMethod finds
		// only public methods, including inherited ones, and matches parameter types exactly.
		Class acArguments[] = new Class[] { Object.class };

		Method method;
		try {
			method = this.getClass().getMethod(szMethodName, acArguments);
		} catch (NoSuchMethodException nsme) {
			// This is okay - the operation simply isn't defined
			method = null;
		}

		return method;
	}// +++++ getMethodByName() +++++

	/**
	 * Returns whether or not an operation is supported by the UnitSync
	 * interface.
	 * 
	 * @param szOperationId
	 *            The operation for which to check for support
	 * @exception NmmOperationException
	 *                Thrown when an error occurs
	 */
	@Override
	public boolean isOperationSupported(String szOperationId)
		throws NmmOperationException {
		// The lookup is case-sensitive and uses names exactly as spelled in the RDF, for example
		// "AutoNamePull", not the method name.
		return (m_hmOperations.containsKey(szOperationId));
	}// +++++ isOperationSupported() +++++

	/**
	 * Performs the requested operation. If the UnitSync interface doesn't
	 * support the operation an exception will be thrown.
	 * 
	 * @param szOperationId
	 *            The ID of the operation you would like to perform
	 * @param oData
	 *            The operation specific parameters
	 * @return The result of the operation
	 * @exception NmmCommunicationException
	 *                Thrown when a communication error occurs
	 * @exception NmmOperationException
	 *                Thrown when an error occurs
	 */
	@Override
	public Object performOperation(String szOperationId, Object oData)
		throws NmmCommunicationException,
			NmmOperationException {
		Trace.logInfo(TRACE_CONTEXT, "perform operation: " + szOperationId);

		Object oResponse = null;

		// Determine if the operation is supported by this interface. If not,
		// fail.
		if (this.isOperationSupported(szOperationId) == false) {
			Trace.logError(TRACE_CONTEXT, "Operation[" + szOperationId
				+ "] not supported");
			throw new NmmOperationException();
		}

		// Get the method based upon the operation ID
		Method method = this.getMethodByName(szOperationId);
		if (method == null) {
			Trace.logError(TRACE_CONTEXT, "Operation[" + szOperationId
				+ "] not supported");
			throw new NmmOperationException();
		}

		Object arguments[] = new Object[] { oData };

		// Invoke the method
		try {
			// The operation receives oData unchanged. Each operation casts it to Map itself, so a
			// non-Map argument fails inside the invoked method.
			oResponse = method.invoke(this, arguments);
		} catch (IllegalAccessException iae) {
			Trace.logError(TRACE_CONTEXT, "Unable to invoke method", iae);
			throw new NmmOperationException(iae);
		} catch (InvocationTargetException ite) {
			Trace.logError(TRACE_CONTEXT, "Unable to invoke method", ite);
			// Exceptions thrown by the operation arrive wrapped in InvocationTargetException. The
			// operation's own NmmOperationException, NmmCommunicationException included, reaches
			// the caller unchanged with its error code; anything else is wrapped.
			if (ite.getTargetException() instanceof NmmOperationException) {
				throw (NmmOperationException) ite.getTargetException();
			}
			throw new NmmOperationException(ite);
		}

		return oResponse;
	}// +++++ performOperation() +++++

	// ************************** OPERATION FUNCTIONS **************************//

	/**
	 * Performs an automatic name pull operation
	 * 
	 * @param oData
	 *            A map containing key-value pairs of what will be needed to
	 *            perform the automatic name pull operation
	 * @return A UnitSyncResults object containing the results of the operation
	 * @exception NmmCommunicationException
	 *                Thrown when a communication error occurs
	 * @exception NmmOperationException
	 *                Thrown when an error occurs
	 */
	public UnitSyncResults autoNamePullOperation(Object oData)
		throws NmmCommunicationException,
			NmmOperationException {
		UnitSyncResults usr = null;

		// Get the map from the provided object
		Map map = (Map) oData;

		// Get the unit's sync information, which is assumed to be an object
		// of type 'UnitSyncInfo'.
		UnitSyncInfo usi = (UnitSyncInfo) map.get("unitSyncInfo");
		// The map must carry a UnitSyncInfo under "unitSyncInfo". Only its unit OID is used here.
		if (usi == null) {
			Trace.logError(TRACE_CONTEXT, "UnitSyncInfo was null");
			throw new NmmOperationException();
		}
		Trace.logInfo(TRACE_CONTEXT,
			"autoNamePullOperation called for appliance OID="
				+ usi.getUnitOid());

		// Get the unit object for the provided OID of a unit in the database
		Unit unit = null;
		try {
			unit = Unit.find(usi.getUnitOid());
		} catch (SQLException sqle) {
			// The SQLException is not attached, so the database cause is not carried in this
			// exception.
			throw new NmmOperationException();
		}
		if (unit == null) {
			Trace.logError(TRACE_CONTEXT,
				"Failed to find a unit in database with OID="
					+ usi.getUnitOid());
			throw new NmmOperationException();
		}

		// If the property to obtain holds a value of 'yes', then obtain
		// the mib major version information and validate the value.
		Properties operationProps = (Properties) m_hmOperations.get("AutoNamePull");
		// The MIB check runs only when this operation's RDF property checkMibVer is exactly "yes".
		// A missing property, or any other value, skips the check.
		if (operationProps != null && (operationProps.getProperty("checkMibVer", "")).equals("yes")) {
			Trace.logInfo(TRACE_CONTEXT, "Checking MIB version in appliance");
			try {
				if (isSupportedMibVersion(unit) == false) {
					Trace.logInfo(TRACE_CONTEXT,
						"The appliance does not have the correct MIB version");
					NmmOperationException noe = new NmmOperationException();
					// Error code 103 marks a failed MIB version check, distinguishing it from the
					// other NmmOperationExceptions thrown here.
					noe.setErrorCode(NmmErrorCode.UNSUPPORTED_MIB_VERSION);
					throw noe;
				}
			} catch (SnmpOperationException soe) {
				Trace.logError(TRACE_CONTEXT, "SNMP error occurred", soe);
				// Failures reading the version are reported as communication errors, not operation
				// errors.
				throw new NmmCommunicationException();
			}
		}

		// Get the discover interface of the NMM associated with this unit
		DiscoverFeatureInterface dfi = (DiscoverFeatureInterface) unit.getNmm().getFeatureInterface("Discover");
		if (dfi == null) {
			Trace.logError(TRACE_CONTEXT,
				"No discover interface for appliance OID="
					+ usi.getUnitOid());
			throw new NmmOperationException();
		}

		// Discover the unit on the network in order to get targets' names and
		// connection paths.
		Trace.logInfo(TRACE_CONTEXT,
			"Calling discover interface for appliance OID="
				+ usi.getUnitOid());
		// Discovery contacts the appliance, so it runs only after the database lookup and the
		// optional version check have passed.
		DiscoveredUnit du = dfi.discover(unit);

		HashMap hmOptions = new HashMap();
		// The automatic pull always applies the lowest-port rule. The manual pull instead forwards
		// whatever options map the caller supplied, which may be null.
		hmOptions.put("applyLowestPortRuleOption", Boolean.TRUE);

		HashMap hm = new HashMap();
		hm.put("discoveredUnit", du);
		hm.put("unitInDatabase", unit);
		hm.put("options", hmOptions);

		// Update the appliance information in the database.
		Trace.logInfo(TRACE_CONTEXT,
			"Calling auto name pull helper for appliance OID="
				+ usi.getUnitOid());
		// The keys "discoveredUnit", "unitInDatabase" and "options" are what the helper reads from
		// this map.
		usr = UnitSyncNameHelper.performAutoNamePull(hm);

		return usr;
	}// +++++ autoNamePullOperation() +++++

	/**
	 * Performs an automatic name push operation. This operation is not
	 * supported and always fails.
	 * 
	 * @param oData
	 *            A map containing key-value pairs of what will be needed to
	 *            perform the automatic name push operation
	 * @return A UnitSyncResults object containing the results of the operation
	 * @exception NmmCommunicationException
	 *                Thrown when a communication error occurs
	 * @exception NmmOperationException
	 *                Thrown when an error occurs
	 */
	public UnitSyncResults autoNamePushOperation(Object oData)
		throws NmmCommunicationException,
			NmmOperationException {
		throw new NmmOperationException();
	}// +++++ autoNamePushOperation() +++++

	/**
	 * Performs an automatic topology update operation
	 * 
	 * @param oData
	 *            A map containing key-value pairs of what will be needed to
	 *            perform the automatic topology update operation
	 * @return A UnitSyncResults object containing the results of the operation
	 * @exception NmmCommunicationException
	 *                Thrown when a communication error occurs
	 * @exception NmmOperationException
	 *                Thrown when an error occurs
	 */
	public UnitSyncResults autoTopologyUpdateOperation(Object oData)
		throws NmmCommunicationException,
			NmmOperationException {
		UnitSyncResults usr = null;

		// Get the map from the provided object
		Map map = (Map) oData;

		// Get the unit's sync information
		UnitSyncInfo usi = (UnitSyncInfo) map.get("unitSyncInfo");
		if (usi == null) {
			throw new NmmOperationException();
		}
		Trace.logInfo(TRACE_CONTEXT,
			"autoTopologyUpdateOperation called with appliance OID="
				+ usi.getUnitOid());

		// Get the unit object for the provided OID of a unit in the database
		Unit unit = null;
		try {
			unit = Unit.find(usi.getUnitOid());
		} catch (SQLException sqle) {
			throw new NmmOperationException();
		}
		if (unit == null) {
			Trace.logError(TRACE_CONTEXT,
				"Failed to find a unit in database with OID="
					+ usi.getUnitOid());
			throw new NmmOperationException();
		}

		// If the property to obtain holds a value of 'yes', then obtain
		// the mib major version information and validate the value.
		Properties operationProps = (Properties) m_hmOperations.get("AutoTopologyUpdate");
		// The property is looked up under "AutoTopologyUpdate", so each operation's check is
		// controlled independently in the RDF.
		if (operationProps != null && (operationProps.getProperty("checkMibVer", "")).equals("yes")) {
			Trace.logInfo(TRACE_CONTEXT, "Checking MIB version in appliance");
			try {
				if (isSupportedMibVersion(unit) == false) {
					Trace.logInfo(TRACE_CONTEXT,
						"The appliance does not have the correct MIB version");
					NmmOperationException noe = new NmmOperationException();
					noe.setErrorCode(NmmErrorCode.UNSUPPORTED_MIB_VERSION);
					throw noe;
				}
			} catch (SnmpOperationException soe) {
				Trace.logError(TRACE_CONTEXT, "SNMP error occurred", soe);
				throw new NmmCommunicationException();
			}
		}

		// Get the discover interface of the NMM associated with this unit
		DiscoverFeatureInterface dfi = (DiscoverFeatureInterface) unit.getNmm().getFeatureInterface("Discover");
		if (dfi == null) {
			Trace.logError(TRACE_CONTEXT,
				"No discover interface for appliance OID="
					+ usi.getUnitOid());
			throw new NmmOperationException();
		}

		// Discover the unit on the network in order to get targets' names and
		// connection paths.
		Trace.logInfo(TRACE_CONTEXT,
			"Calling discover interface for appliance OID="
				+ usi.getUnitOid());
		DiscoveredUnit du = dfi.discover(unit);

		HashMap hm = new HashMap();
		hm.put("discoveredUnit", du);
		// Unlike the name pull, no options map is passed to the topology helper.
		hm.put("unitInDatabase", unit);

		// Update the appliance's target and connection path information
		// in the database.
		Trace.logInfo(TRACE_CONTEXT,
			"Calling auto topology helper for appliance OID="
				+ usi.getUnitOid());
		usr = UnitSyncTopologyHelper.performAutoTopologyUpdate(hm);
		return usr;
	}// +++++ autoTopologyUpdateOperation() +++++

	/**
	 * Performs a manual name pull operation
	 * 
	 * @param oData
	 *            A map containing key-value pairs of what will be needed to
	 *            perform the manual name pull operation
	 * @return A UnitSyncResults object containing the results of the operation
	 * @exception NmmCommunicationException
	 *                Thrown when a communication error occurs
	 * @exception NmmOperationException
	 *                Thrown when an error occurs
	 */
	public UnitSyncResults manualNamePullOperation(Object oData)
		throws NmmCommunicationException,
			NmmOperationException {
		UnitSyncResults usr = null;

		try {
			// Get the map from the provided object
			Map map = (Map) oData;

			// The appliance OID arrives as a String and is parsed with Long.parseLong. targetOids
			// is also a String, converted below.
			String szApplianceOid = (String) (map.get("applianceOid"));
			String szTargetOids = (String) (map.get("targetOids"));
			List connPathList = (List) map.get("connPathsInDatabase");
			Map hmOptions = (Map) map.get("options");

			if (szApplianceOid == null || szApplianceOid.length() == 0) {
				Trace.logError(TRACE_CONTEXT,
					"Invalid appliance OID provided");
				throw new NmmOperationException();
			}
			Trace.logInfo(TRACE_CONTEXT,
				"manualNamePullOperation called with appliance OID="
					+ szApplianceOid);

			// Get the unit object for the provided OID of a unit in the database
			Unit unit = Unit.find(Long.parseLong(szApplianceOid));
			if (unit == null) {
				Trace.logError(TRACE_CONTEXT,
					"Failed to find a unit in database with OID="
						+ szApplianceOid);
				throw new NmmOperationException();
			}
			// Only controller units can be name-pulled manually. Any other unit type is rejected
			// before any network access.
			if (unit.isController() == false) {
				Trace.logError(TRACE_CONTEXT, "The database unit for OID="
					+ szApplianceOid + " is not a controller unit");
				throw new NmmOperationException();
			}

			// If the property to obtain holds a value of 'yes', then obtain
			// the mib major version information and validate the value.
			Properties operationProps = (Properties) m_hmOperations.get("ManualNamePull");
			if (operationProps != null && (operationProps.getProperty("checkMibVer", "")).equals("yes")) {
				Trace.logInfo(TRACE_CONTEXT,
					"Checking MIB version in appliance");
				try {
					if (isSupportedMibVersion(unit) == false) {
						Trace.logInfo(TRACE_CONTEXT,
							"The appliance does not have the correct MIB version");
						NmmOperationException noe = new NmmOperationException();
						noe.setErrorCode(NmmErrorCode.UNSUPPORTED_MIB_VERSION);
						throw noe;
					}
				} catch (SnmpOperationException soe) {
					Trace.logError(TRACE_CONTEXT, "SNMP error occurred", soe);
					throw new NmmCommunicationException();
				}
			}

			// Connection paths are chosen by precedence: an explicit connPathsInDatabase list
			// wins, then targetOids, and otherwise every path of the unit is used.
			if (connPathList == null) {
				if (szTargetOids == null) {
					Trace.logInfo(TRACE_CONTEXT,
						"No target OIDs provided, getting all connection paths");
					// Get all of the connection paths
					connPathList = UnitSyncConnPathHelper.getAllConnectionPaths(unit);
				} else {
					// Convert the string to a list of OIDs
					Trace.logInfo(TRACE_CONTEXT,
						"Target OIDs provided, getting connection paths for those targets");
					List oidList = UnitSyncConnPathHelper.getOidListFromString(szTargetOids);
					// Get the connection paths for the targets
					connPathList = UnitSyncConnPathHelper.getConnectionPathsForTargets(unit.getOid(), oidList);
				}
			}

			// An empty selection fails before discovery, so the appliance is not contacted when
			// there is nothing to update.
			if (connPathList == null || connPathList.isEmpty()) {
				Trace.logError(TRACE_CONTEXT,
					"No connection paths were found so exiting with error");
				throw new NmmOperationException();
			}

			// Get the discover interface of the NMM associated with this unit
			DiscoverFeatureInterface dfi = (DiscoverFeatureInterface) unit.getNmm().getFeatureInterface("Discover");
			if (dfi == null) {
				Trace.logError(TRACE_CONTEXT,
					"No discover interface for appliance OID="
						+ szApplianceOid);
				throw new NmmOperationException();
			}

			// Discover the unit on the network in order to get targets' names
			// and connection paths.
			Trace.logInfo(TRACE_CONTEXT,
				"Calling discover interface for appliance OID="
					+ szApplianceOid);
			DiscoveredUnit du = dfi.discover(unit);

			HashMap hm = new HashMap();
			hm.put("discoveredUnit", du);
			hm.put("unitInDatabase", unit);
			hm.put("connPathsInDatabase", connPathList);
			hm.put("options", hmOptions);

			// Pull the names for the connection paths
			Trace.logInfo(TRACE_CONTEXT,
				"Calling manual name helper for appliance OID="
					+ szApplianceOid);
			usr = UnitSyncNameHelper.performManualNamePull(hm);
		} catch (SQLException sqle) {
			Trace.logError(TRACE_CONTEXT, "Database error occurred", sqle);
			throw new NmmOperationException();
		}

		return usr;
	}// +++++ manualNamePullOperation() +++++

	/**
	 * Performs a manual name push operation. This operation is not supported
	 * and always fails.
	 * 
	 * @param oData
	 *            A map containing key-value pairs of what will be needed to
	 *            perform the manual name push operation
	 * @return A UnitSyncResults object containing the results of the operation
	 * @exception NmmCommunicationException
	 *                Thrown when a communication error occurs
	 * @exception NmmOperationException
	 *                Thrown when an error occurs
	 */
	public UnitSyncResults manualNamePushOperation(Object oData)
		throws NmmCommunicationException,
			NmmOperationException {
		throw new NmmOperationException();
	}// +++++ manualNamePushOperation() +++++

	/**
	 * Performs a manual topology update operation. This operation is not
	 * supported and always fails.
	 * 
	 * @param oData
	 *            A map containing key-value pairs of what will be needed to
	 *            perform the manual topology update operation
	 * @return A UnitSyncResults object containing the results of the operation
	 * @exception NmmCommunicationException
	 *                Thrown when a communication error occurs
	 * @exception NmmOperationException
	 *                Thrown when an error occurs
	 */
	public UnitSyncResults manualTopologyUpdateOperation(Object oData)
		throws NmmCommunicationException,
			NmmOperationException {
		throw new NmmOperationException();
	}// +++++ manualTopologyUpdateOperation() +++++

	/**
	 * Gets the UnitSyncInfo object containing the sync hints for the provided
	 * appliance and along with other information as specified in the RDF file
	 * 
	 * @param oData
	 *            A map containing key-value pairs of what will be needed to
	 *            perform the sync hints operation
	 * @return A UnitSyncInfo object with the appliance's sync hints
	 * @exception NmmCommunicationException
	 *                Thrown when a communication error occurs
	 * @exception NmmOperationException
	 *                Thrown when an error occurs
	 */
	public UnitSyncInfo syncHintsOperation(Object oData)
		throws NmmCommunicationException,
			NmmOperationException {
		UnitSyncInfo usi = null;
		ThreadAsmpSession asmpSession = null;
		AsmpKey asmpKey = null;

		try {
			// Get the map from the provided object
			Map map = (Map) oData;

			// Grab the object from the map
			String szApplianceOid = (String) (map.get("applianceOid"));

			if (szApplianceOid == null || szApplianceOid.length() == 0) {
				Trace.logError(TRACE_CONTEXT,
					"Invalid appliance OID provided");
				throw new NmmOperationException();
			}
			Trace.logInfo(TRACE_CONTEXT,
				"syncHintsOperation called with appliance OID="
					+ szApplianceOid);

			// Get the controller type unit object for the provided OID of a
			// unit in the database
			Unit unit = null;
			try {
				unit = Unit.find(Long.parseLong(szApplianceOid));
			} catch (SQLException sqle) {
				throw new NmmOperationException();
			}
			if (unit == null) {
				Trace.logError(TRACE_CONTEXT,
					"Failed to find a unit in database with OID="
						+ szApplianceOid);
				throw new NmmOperationException();
			}

			try {
				// isController can throw SQLException here, so it needs its own catch outside the
				// outer SQLException handling.
				if (unit.isController() == false) {
					Trace.logError(TRACE_CONTEXT, "The database unit for OID="
						+ szApplianceOid + " is not a controller unit");
					throw new NmmOperationException();
				}
			} catch (SQLException sqle) {
				throw new NmmOperationException();
			}

			// This is a basic UnitSync interface so assume that ASMP will be
			// used
			try {
				Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP connection");
				// Any failure creating the key or borrowing a pooled session is reported as
				// NmmCommunicationException.
				asmpKey = AsmpConnPoolKeyFactory.createKey(unit);
				asmpSession = (ThreadAsmpSession) (AsmpConnectionPool.getInstance().borrowObject(asmpKey));
			} catch (Exception ex) {
				Trace.logError(TRACE_CONTEXT,
					"Failed to get an ASMP connection");
				throw new NmmCommunicationException(ex);
			}

			// If the property to obtain holds a value of 'yes', then obtain
			// the mib major version information and validate the value.
			Properties operationProps = (Properties) m_hmOperations.get("SyncHints");
			if (operationProps != null && (operationProps.getProperty("checkMibVer", "")).equals("yes")) {
				Trace.logInfo(TRACE_CONTEXT,
					"Checking MIB version in appliance");
				// This reuses the session already borrowed above rather than the Unit overload.
				// That overload would borrow a second session from the pool.
				if (isSupportedMibVersion(asmpSession) == false) {
					Trace.logInfo(TRACE_CONTEXT,
						"The appliance does not have the correct MIB version");
					NmmOperationException noe = new NmmOperationException();
					noe.setErrorCode(NmmErrorCode.UNSUPPORTED_MIB_VERSION);
					throw noe;
				}
			}

			// Obtain the unit sync information from the appliance
			Trace.logInfo(TRACE_CONTEXT,
				"Getting the sync hints from appliance OID="
					+ szApplianceOid);
			// The unit's database OID, not the string argument, is stored in the returned
			// UnitSyncInfo.
			usi = getSyncHints(asmpSession, unit.getOid());
		} catch (SnmpOperationException soe) {
			Trace.logError(TRACE_CONTEXT, "SNMP error occurred", soe);
			throw new NmmCommunicationException();
		} catch (ExceptionRequestFailed erf) {
			Trace.logError(TRACE_CONTEXT, "Sync hints operation failed", erf);
			throw new NmmOperationException();
		} finally {
			// The session goes back to the pool on every path, including errors. asmpKey and
			// asmpSession may still be null if borrowing failed, and any error from returnObject
			// is ignored.
			try {
				AsmpConnectionPool.getInstance().returnObject(asmpKey,
					asmpSession);
			} catch (Exception ex) {
				// This is okay since there is nothing to do
			}
		}

		return usi;
	}// +++++ syncHintsOperation() +++++

	// ************************** FUNCTIONS **************************//

	/**
	 * Determines whether or not the appliance is at the minimum supported MIB
	 * version
	 * 
	 * @param unit
	 *            The appliance/KVM switch's information
	 * @return true if this appliance is at the required minimum supported MIB
	 *         version, otherwise false is returned
	 * @exception NmmCommunicationException
	 *                Thrown when a communication error occurs
	 * @exception SnmpOperationException
	 *                Thrown when an error occurs
	 */
	protected boolean isSupportedMibVersion(Unit unit)
		throws NmmCommunicationException,
			SnmpOperationException {
		ThreadAsmpSession asmpSession = null;
		AsmpKey asmpKey = null;

		try {
			// This is a basic UnitSync interface so assume that ASMP will be
			// used
			Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP connection");
			asmpKey = AsmpConnPoolKeyFactory.createKey(unit);
			// The session is borrowed for the duration of a single version read and is returned in
			// the finally block.
			asmpSession = (ThreadAsmpSession) (AsmpConnectionPool.getInstance().borrowObject(asmpKey));

			// The finally block runs after this result has been computed. Because the catch takes
			// every Exception, an SNMP failure during the read also surfaces as
			// NmmCommunicationException.
			return isSupportedMibVersion(asmpSession);
		} catch (Exception ex) {
			Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP connection");
			throw new NmmCommunicationException(ex);
		} finally {
			try {
				AsmpConnectionPool.getInstance().returnObject(asmpKey,
					asmpSession);
			} catch (Exception ex) {
				// This is okay since there is nothing to do
			}
		}
	}// +++++ isSupportedMibVersion() +++++

	/**
	 * Determines whether or not the appliance is at the minimum supported MIB
	 * version
	 * 
	 * @param asmpSession
	 *            The ASMP session to use when communicating with the appliance
	 * @return true if this appliance is at the required minimum supported MIB
	 *         version, otherwise false is returned
	 * @exception SnmpOperationException
	 *                Thrown when an error occurs
	 */
	protected boolean isSupportedMibVersion(ThreadAsmpSession asmpSession)
		throws SnmpOperationException {
		String szMibVersionOid = m_featureProperties.getProperty("mibMajorVerOid", "");
		String szMibMajorVerValue = m_featureProperties.getProperty("mibMajorVerValue", "");
		// Without both feature properties configured, the appliance is treated as unsupported.
		// When checkMibVer is "yes", the operation then fails with error code 103.
		if (szMibVersionOid == null || szMibVersionOid.length() == 0 || szMibMajorVerValue == null || szMibMajorVerValue.length() == 0) {
			// Default to false
			return false;
		}

		// Read the appliance's MIB major version through ASMP
		AsmpMibAccess ama = new AsmpMibAccess(asmpSession);

		// The OID's value is expected to come back as an Integer; any other type fails the cast.
		int nApplianceMajorVer = ((Integer) (ama.get(szMibVersionOid))).intValue();
		// The configured value is a minimum, not an exact match: an appliance reporting 3 against
		// a configured "2" passes, while one reporting 1 fails.
		if (nApplianceMajorVer >= Integer.parseInt(szMibMajorVerValue)) {
			return true;
		}

		return false;
	}// +++++ isSupportedMibVersion() +++++

	/**
	 * Gets the UnitSyncInfo object containing the sync hints for the provided
	 * appliance and along with other information as specified in the RDF file
	 * 
	 * @param asmpSession
	 *            The ASMP session to use when communicating with the appliance
	 * @param lUnitOid
	 *            The OID of the unit in the database for which the sync hints
	 *            are desired
	 * @return A UnitSyncInfo object with the unit's sync hints as well as what
	 *         the interface supports
	 * @exception SnmpOperationException
	 *                Thrown when an SNMP communication error occurs
	 * @exception ExceptionRequestFailed
	 *                Thrown when a device side error occurs
	 */
	protected UnitSyncInfo getSyncHints(ThreadAsmpSession asmpSession,
		long lUnitOid) throws SnmpOperationException, ExceptionRequestFailed {
		UnitSyncInfo usi = null;
		String szNameCounterOid, szTopCounterOid;

		// Get the OIDs needed to obtain the name and topology counters
		Properties operationProps = (Properties) m_hmOperations.get("SyncHints");
		// Sync hints require the SyncHints operation to have properties in the RDF.
		if (operationProps == null) {
			throw new ExceptionRequestFailed();
		}
		szNameCounterOid = operationProps.getProperty("nameCounterOid");
		szTopCounterOid = operationProps.getProperty("topCounterOid");
		// Both counter OIDs must be configured; if either is missing, the request fails before the
		// appliance is contacted.
		if (szNameCounterOid == null || szNameCounterOid.length() == 0 || szTopCounterOid == null || szTopCounterOid.length() == 0) {
			throw new ExceptionRequestFailed();
		}

		// Read the counters through ASMP
		AsmpMibAccess ama = new AsmpMibAccess(asmpSession);

		// Get the appliance's name and topology counters
		HashSet hs = new HashSet();
		hs.add(szNameCounterOid);
		hs.add(szTopCounterOid);
		// Both counters are read in one request. If the two OIDs are identical, the set holds one
		// entry and both indicators get the same value.
		MibMap mibMapTable = ama.get(hs);

		// Save the UnitSync information
		usi = new UnitSyncInfo(lUnitOid, 3, 2, null, false);
		// Counters are stored as decimal strings, so a name counter of 42 becomes "42".
		usi.setNameChangeIndicator(""
			+ (TypeConversion.asLong(mibMapTable.get(szNameCounterOid))));
		usi.setTopologyChangeIndicator(""
			+ (TypeConversion.asLong(mibMapTable.get(szTopCounterOid))));

		return usi;
	}// +++++ getSyncHints() +++++
}// +++++ BasicUnitSyncSupport +++++
