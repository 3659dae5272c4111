/*
 * Reads an XML interface element listing named control operations, each with optional name/value
 * property children, and records every operation name with its properties in m_hmOperations. init
 * then checks that each recorded name has a public method named after it, taking (Unit, Object),
 * on the runtime class. performOperation later finds that method by reflection, calls it and wraps
 * any failure in NmmOperationException. isOperationSupported answers only from the map that init
 * fills, so init must run first. An operation named "Reboot" must also carry a rebootOid
 * attribute, which is kept in m_szRebootOid for subclasses.
 */
package com.valtarex.genericPduPlugin.nmms.control;

import com.valtarex.genericPduPlugin.nmms.interfaces.ControlFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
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

public abstract class AbstractControlSupport implements ControlFeatureInterface {

	/**
	 * MessageFormat pattern: {0} becomes the operation name with its first character lowercased,
	 * so "Reboot" gives "rebootOperation".
	 */
	private static final String OPERATION_NAME_FMT = "{0}Operation";

	/**
	 * Set only when parseOperation meets an operation named "Reboot"; otherwise it stays null.
	 */
	protected String m_szRebootOid = null;
	/**
	 * Maps each operation name to its Properties, or to null when the operation had no property
	 * children; a repeated name overwrites the earlier entry.
	 */
	protected HashMap m_hmOperations = new HashMap();

	/**
	 * Skips children that are not elements, such as text and comments, and rejects any element
	 * other than "operation". After parsing, it verifies every recorded operation against the
	 * class's methods.
	 */
	public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed {
		Trace.logInfo("AbstractControlSupport:init", "entering");
		NodeList interfaceNodes = interfaceElement.getChildNodes();
		for (int n = 0; n < interfaceNodes.getLength(); n++) {
			Node interfaceNode = interfaceNodes.item(n);
			if (interfaceNode instanceof Element) {
				Element element = (Element) interfaceNode;
				String szTagName = element.getTagName();
				if (szTagName.equals("operation")) {
					parseOperation(element);
				} else {
					Trace.logError("AbstractControlSupport:init", "Unknown Tag: " + szTagName);
					throw new ExceptionRequestFailed("interface element");
				}
			}
		}

		// check that each operation exists
		Iterator iterator = m_hmOperations.keySet().iterator();
		while(iterator.hasNext()) {
		    String szOperation = (String)iterator.next();
		    // The first name without a matching method aborts init, so one bad entry rejects the
		    // whole interface element.
		    Method method = this.getMethodByName(szOperation);
			if(method == null) {
			    Trace.logError("AbstractControlSupport:init", "Operation not supported " + szOperation);
				throw new ExceptionRequestFailed("Unsupported Operation - " + szOperation);

			}
		}
	}

	/**
	 * Records one operation element; any child element other than "property" aborts parsing.
	 */
	private void parseOperation(Element elem) throws ExceptionRequestFailed {
		Trace.logInfo("AbstractControlSupport:parseOperation", "entering");
		String szOperation = elem.getAttribute("name");
		if (szOperation.equals("Reboot")) {
			m_szRebootOid = elem.getAttribute("rebootOid");
			// DOM getAttribute returns an empty string for a missing attribute, so the empty check
			// is what catches an absent rebootOid.
			if (m_szRebootOid == null || m_szRebootOid.equals("")) {
				Trace.logError("AbstractControlSupport:parseOperation", "reboot oid is null");
				throw new ExceptionRequestFailed("rebootOid attribute is not defined in tag Reboot");
			}
		}

		// Created only when the first property is seen, so operations without properties map to
		// null rather than to an empty Properties.
		Properties operationProperties = null;
		NodeList operationNodes = elem.getChildNodes();
		for (int n = 0; n < operationNodes.getLength(); n++) {
			Node opeartionNode = operationNodes.item(n);
			if (opeartionNode instanceof Element) {
				Element operationElement = (Element) opeartionNode;
				String szTagName = operationElement.getTagName();
				if (szTagName.equals("property")) {
					String szName = operationElement.getAttribute("name");
					String szValue = operationElement.getAttribute("value");
					if(operationProperties == null) {
						operationProperties = new Properties();
					}
					// A repeated property name keeps the last value.
					operationProperties.put(szName, szValue);
				} else {
					Trace.logError("AbstractControlSupport:parseOperation", "Unknown Tag: " + szTagName);
					throw new ExceptionRequestFailed("operation element");
				}
			}
		}
		m_hmOperations.put(szOperation, operationProperties);
	}


	/**
	 * Builds the method name from the operation name and looks it up with getMethod, which finds
	 * only public methods, inherited ones included, whose parameters are exactly (Unit, Object).
	 * For example, "RebootAndWait" gives "rebootAndWaitOperation". It returns null when no such
	 * method exists.
	 */
	private Method getMethodByName(String szOperation) {
	    Trace.logInfo("AbstractControlSupport:getMethodByName", "entering");
	    String szBaseName = null;
	    // Names of zero or one character are lowercased whole, which avoids substring(0, 1)
	    // throwing on an empty name.
	    if(szOperation.length() <= 1) {
	        szBaseName = szOperation.toLowerCase();
	    } else {
		    szBaseName = szOperation.substring(0, 1).toLowerCase() + szOperation.substring(1);
	    }
		Object[] aoArguments = { szBaseName };
		String szMethodName = MessageFormat.format(new String(OPERATION_NAME_FMT), aoArguments);
		Class[] acArguments = new Class[] { Unit.class, Object.class };
		Method method = null;
		try {
			method = getClass().getMethod(szMethodName, acArguments);
		} catch(NoSuchMethodException nsmException) {
		    method = null;
		}
		return method;
	}

	/**
	 * The unit is ignored; the answer depends only on which operation names init recorded.
	 */
	public boolean isOperationSupported(String szOperationId, Unit unit) throws NmmOperationException {
	    return m_hmOperations.containsKey(szOperationId);
	}
	
	/**
	 * Resolves the method by name alone and does not consult m_hmOperations, so any public method
	 * following the naming rule can be invoked. An unmatched name throws NmmOperationException.
	 */
	public void performOperation(Unit unit, String szOperationId, Object oData) throws NmmOperationException {
	    Trace.logInfo("AbstractControlSupport:performOperation", "entering");
	    Method method = getMethodByName(szOperationId);
	    if(method == null) {
	        Trace.logError("AbstractControlSupport:performOperation",
	                "Operation[" + szOperationId + "] not supported");
	        throw new NmmOperationException();
	    }
	    
	    Object[] arguments = new Object[] { unit, oData };
	    try {
            method.invoke(this, arguments);
        } catch (IllegalAccessException iaException) {
	        Trace.logError("AbstractControlSupport:performOperation", "Unable to invoke method", iaException);
	        throw new NmmOperationException(iaException);
        } catch (InvocationTargetException itException) {
	        Trace.logError("AbstractControlSupport:performOperation", "Unable to invoke method", itException);
	        throw new NmmOperationException(itException);
        }
	}
}
