/*
 * Base for control features whose operations are declared in XML and run by reflection. init reads
 * each operation child of the interface element, storing its properties in m_hmOperations and, for
 * certain operation names, a required OID attribute in a field subclasses can read. It then
 * rejects any declared operation that has no matching public handler method. isOperationSupported
 * answers from the parsed map, while performOperation finds the handler by name and invokes it
 * with the unit and data, so init must run first for the support check and OID fields to be
 * filled.
 */
package com.valtarex.dsview.server.nmms.control;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.ControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractControlSupport implements
		ControlFeatureInterface
{

	/**
	 * MessageFormat pattern: the base name replaces {0}, so reboot becomes rebootOperation.
	 */
	private static final String OPERATION_NAME_FMT = "{0}Operation";

	/**
	 * OID strings for subclasses; parseOperation fills the reboot, upgrade, USB speed, VM access
	 * and delete ones from the matching operation's attribute, and each stays null when its
	 * operation is not declared.
	 */
	protected String m_szRebootOid = null;
	protected String m_szSessionInterfaceOid = null;
	protected String m_szSessionUsernameOid = null;
	protected String m_szSessionIndexOid = null;
	protected String m_szDeleteOfflineRipsOid = null;
	protected String m_szUpgradeRipControlOid = null;
	protected String m_szDeleteOfflineSpcDevicesOid = null;
	protected String m_szUsbSpeedFullOid = null;
	protected String m_szUsbSpeedHiOid = null;
	protected String m_szVmAccessEnabled = null;
	protected String m_szVmAccessDisabled = null;

	/**
	 * Maps each declared operation name to its Properties, or to null when the operation has no
	 * property children; a repeated name keeps the last declaration.
	 */
	protected HashMap m_hmOperations = new HashMap();

	@Override
	public void init(Nmm nmm, Element interfaceElement)
			throws ExceptionRequestFailed
	{
		Trace.logInfo("AbstractControlSupport:init", "entering");

		// Read the operations.
		NodeList interfaceNodes = interfaceElement.getChildNodes();
		for (int n = 0; n < interfaceNodes.getLength(); n++)
		{
			Node interfaceNode = interfaceNodes.item(n);
			if (interfaceNode instanceof Element)
			{
				Element element = (Element) interfaceNode;
				String szTagName = element.getTagName();
				if (!szTagName.equals("operation"))
				{
					Trace.logError("AbstractControlSupport:init", "Unknown Tag: "
							+ szTagName);
					throw new ExceptionRequestFailed("interface element");
				}
				parseOperation(element);
			}
		}

		// Now ensure all operations are valid.
		Iterator iterator = m_hmOperations.keySet().iterator();
		while (iterator.hasNext())
		{
			String szOperation = (String) iterator.next();
			if (getMethodByName(szOperation) == null)
			{
				Trace.logError("AbstractControlSupport:init", "Operation not supported "
						+ szOperation);
				throw new ExceptionRequestFailed("Unsupported Operation - "
						+ szOperation);
			}
		}
	}

	/**
	 * Reads one operation element. Names outside the listed ones are stored without an OID check;
	 * for a listed one, DOM getAttribute returns an empty string for a missing attribute, and the
	 * empty test rejects it.
	 */
	private void parseOperation(Element elem) throws ExceptionRequestFailed
	{
		Trace.logInfo("AbstractControlSupport:parseOperation", "entering");
		String szOperation = elem.getAttribute("name");
		// Each check matches one exact, case-sensitive name; a name matching none leaves every OID
		// field unchanged.
		if(szOperation.equals("Reboot"))
		{
			m_szRebootOid = elem.getAttribute("rebootOid");
			if((m_szRebootOid == null) || (m_szRebootOid.equals("")))
			{
				Trace.logError("AbstractControlSupport:parseOperation",
					"reboot oid is null");
				throw new ExceptionRequestFailed(
						"rebootOid attribute is not defined in tag Reboot");
			}
		}

		if(szOperation.equals("UpgradeRip"))
                {
                        m_szUpgradeRipControlOid = elem.getAttribute("controlOid");
                        if((m_szUpgradeRipControlOid == null) || (m_szUpgradeRipControlOid.equals("")))
                        {
                                Trace.logError("AbstractControlSupport:parseOperation",
                                        "controlOid oid is null");
                                throw new ExceptionRequestFailed(
                                                "controlOid attribute is not defined in tag UpgradeRips");
                        }
                }
		
		
		if(szOperation.equals("SetUsbSpeedToFull"))
                {
                        m_szUsbSpeedFullOid = elem.getAttribute("usbSpeedFullOid");
                        if((m_szUsbSpeedFullOid == null) || (m_szUsbSpeedFullOid.equals("")))
                        {
                                Trace.logError("AbstractControlSupport:parseOperation",
                                        "usbSpeedFullOid oid is null");
                                throw new ExceptionRequestFailed(
                                                "usbSpeedFullOid attribute is not defined in tag SetUsbSpeedToFull");
                        }
                }
		
		if(szOperation.equals("SetUsbSpeedToHi"))
                {
                        m_szUsbSpeedHiOid = elem.getAttribute("usbSpeedHiOid");
                        if((m_szUsbSpeedHiOid == null) || (m_szUsbSpeedHiOid.equals("")))
                        {
                                Trace.logError("AbstractControlSupport:parseOperation",
                                        "usbSpeedHiOid oid is null");
                                throw new ExceptionRequestFailed(
                                                "usbSpeedHiOid attribute is not defined in tag SetUsbSpeedToHi");
                        }
                }
		
		if(szOperation.equals("SetVmAccessEnabled"))
                {
			m_szVmAccessEnabled = elem.getAttribute("vmAccessEnabledOid");
                        if((m_szVmAccessEnabled == null) || (m_szVmAccessEnabled.equals("")))
                        {
                                Trace.logError("AbstractControlSupport:parseOperation",
                                        "vmAccessEnabledOid oid is null");
                                throw new ExceptionRequestFailed(
                                                "vmAccessEnabledOid attribute is not defined in tag SetVmAccessEnabled");
                        }
		}
		
		if(szOperation.equals("SetVmAccessDisabled"))
                {
                	m_szVmAccessDisabled = elem.getAttribute("vmAccessDisabledOid");
                        if((m_szVmAccessDisabled == null) || (m_szVmAccessDisabled.equals("")))
                        {                               
                                Trace.logError("AbstractControlSupport:parseOperation",
                                        "vmAccessDisabledOid oid is null");
                                throw new ExceptionRequestFailed(
                                                "vmAccessDisabledOid attribute is not defined in tag SetVmAccessDisabled");
                        }

		}
		
		if(szOperation.equals("DeleteOfflineRips"))
		{
                   m_szDeleteOfflineRipsOid = elem.getAttribute("deleteOid");
		   if((m_szDeleteOfflineRipsOid == null) || (m_szDeleteOfflineRipsOid.equals("")))
                   {
                      Trace.logError("AbstractControlSupport:parseOperation", "Delete Rip oid is null");
                      throw new ExceptionRequestFailed("deleteOid attribute is not defined in tag DeleteOfflineRips");

                   }
		}
		
		if(szOperation.equals("DeleteOfflineSpcDevices"))
                {
		   m_szDeleteOfflineSpcDevicesOid = elem.getAttribute("deleteSpcOid");
                   if((m_szDeleteOfflineSpcDevicesOid == null) || (m_szDeleteOfflineSpcDevicesOid.equals("")))
                   {
                      Trace.logError("AbstractControlSupport:parseOperation", "Delete Spc oid is null");
                      throw new ExceptionRequestFailed("deleteSpcOid attribute is not defined in tag DeleteOfflineSpcDevices");

                   }
                }
 

		// Created lazily, so an operation without property children maps to null rather than to an
		// empty set.
		Properties operationProperties = null;
		NodeList operationNodes = elem.getChildNodes();
		for (int n = 0; n < operationNodes.getLength(); n++)
		{
			Node opeartionNode = operationNodes.item(n);
			if (opeartionNode instanceof Element)
			{
				Element operationElement = (Element) opeartionNode;
				String szTagName = operationElement.getTagName();
				// Only property elements may appear inside an operation.
				if (!szTagName.equals("property"))
				{
					Trace.logError("AbstractControlSupport:parseOperation", "Unknown Tag: "
							+ szTagName);
					throw new ExceptionRequestFailed("operation element");
				}

				String szName = operationElement.getAttribute("name");
				String szValue = operationElement.getAttribute("value");
				if (operationProperties == null)
				{
					operationProperties = new Properties();
				}
				// A repeated property name keeps its last value; a missing name or value attribute
				// is stored as an empty string.
				operationProperties.put(szName, szValue);
			}
		}

		// Stored even when the properties are null, so isOperationSupported still reports the
		// operation.
		m_hmOperations.put(szOperation, operationProperties);
	}

	/**
	 * Returns the public handler taking (Unit, Object), or null. Examples: SetUsbSpeedToFull gives
	 * setUsbSpeedToFullOperation, a one-character name X gives xOperation, and an empty name gives
	 * Operation.
	 */
	private Method getMethodByName(String szOperation)
	{
		Trace.logInfo("AbstractControlSupport:getMethodByName", "entering");
		// The method name is the operation name with its first character
		// lower-cased and "Operation" appended.
		String szBaseName = null;
		if (szOperation.length() <= 1)
		{
			szBaseName = szOperation.toLowerCase();
		}
		else
		{
			szBaseName = szOperation.substring(0, 1).toLowerCase()
					+ szOperation.substring(1);
		}

		Object[] aoArguments =
		{ szBaseName };
		String szMethodName = MessageFormat.format(new String(OPERATION_NAME_FMT),
				aoArguments);

		// Make sure method exists.
		Class[] acArguments =
		{ Unit.class, Object.class };
		Method method = null;
		try
		{
			// getMethod sees only public methods, inherited ones included, so a non-public handler
			// with the right name counts as missing.
			method = getClass().getMethod(szMethodName, acArguments);
		}
		catch (NoSuchMethodException nsmException)
		{
			method = null;
		}

		return method;
	}

	/**
	 * Answers from the parsed declarations only; the unit is not consulted.
	 */
	@Override
    public boolean isOperationSupported(String szOperationId, Unit unit)
			throws NmmOperationException
	{
		return m_hmOperations.containsKey(szOperationId);
	}

	/**
	 * Resolves the handler from the name alone, without consulting m_hmOperations, and wraps
	 * access and invocation failures whole, without unwrapping the handler's own exception.
	 */
	@Override
    public void performOperation(Unit unit, String szOperationId, Object oData)
			throws NmmOperationException
	{
		Trace.logInfo("AbstractControlSupport:performOperation", "entering");
		// Find the method associated with the operation.
		Method method = getMethodByName(szOperationId);
		if (method == null)
		{
			Trace.logError("AbstractControlSupport:performOperation", "Operation["
					+ szOperationId + "] not supported");
			// An operation with no handler raises an NmmOperationException with no message.
			throw new NmmOperationException();
		}

		// Reflectively dispatch to the operation method.
		Object[] arguments =
		{ unit, oData };
		try
		{
			method.invoke(this, arguments);
		}
		catch (IllegalAccessException iaException)
		{
			Trace.logError("AbstractControlSupport:performOperation",
					"Unable to invoke method", iaException);
			throw new NmmOperationException(iaException);
		}
		catch (InvocationTargetException itException)
		{
			Trace.logError("AbstractControlSupport:performOperation",
					"Unable to invoke method", itException);
			throw new NmmOperationException(itException);
		}
	}

}
