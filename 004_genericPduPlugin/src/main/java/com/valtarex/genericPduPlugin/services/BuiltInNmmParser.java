/*
 * Builds an Nmm from a DOM tree rooted at an nmm element. The constructor checks the root tag,
 * walks the ids and features children in document order, and then adds the unique-id entry. Id
 * elements add strings to the Nmm under their type attribute. Feature elements name an interface
 * and an implementation class, which is loaded by reflection, initialised with the Nmm and its
 * element, and registered on it. Any unexpected tag, bad attribute or class problem raises
 * ExceptionRequestFailed, which the constructor turns into ExceptionConstructorFailed, so a failed
 * parse yields no parser.
 */
package com.valtarex.genericPduPlugin.services;

import com.valtarex.genericPduPlugin.nmms.interfaces.FeatureInterface;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.text.MessageFormat;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class BuiltInNmmParser
{
	private Nmm m_nmm;

	public static final String BUILTIN_NMM_DOMAIN_NAME = "builtin.valtarex.com";
	private static final String TRACE_CONTEXT = "BuiltInNmmParser";
	private static final String FEATURE_INTERFACE_NAME_FMT = "com.valtarex.genericPduPlugin.nmms.interfaces.{0}FeatureInterface";

	public BuiltInNmmParser(Element eRootElem) throws ExceptionConstructorFailed
	{
		String szTagName = eRootElem.getTagName();

		// Make sure that the first tag is "nmm"
		if (!szTagName.equals("nmm")) {
			Trace.logError(TRACE_CONTEXT, "Expected Tag: nmm Found Tag: " + szTagName);
			throw new ExceptionConstructorFailed();
		}

		try {
			// We have a valid root, create a default uninitialized NMM.
			m_nmm = new Nmm();

			// Must follow the Nmm creation above, since every parse method writes into m_nmm.
			parseNmmElement(eRootElem);

			// Create a new uniqueId appended with the Built-In NMM unique domain name.
			// Example: 12-34-56|builtin.valtarex.com
			String szId = m_nmm.getId(Nmm.ID_TYPE_DSVIEW);
			// If no dsview id was present, getId returns null and the unique id becomes
			// "null|builtin.valtarex.com".
			m_nmm.addId(Nmm.ID_TYPE_UNIQUE_ID, szId + "|" + BUILTIN_NMM_DOMAIN_NAME);

		} catch (ExceptionRequestFailed erf) {

			// Problem parsing NMM data, throw our failure message.
			Trace.logError(TRACE_CONTEXT, "Could not create Nmm object due to a parsing error of the nmm root element", erf);
			throw new ExceptionConstructorFailed(erf);
		}
	}

	public Nmm getNmm()
	{
		return m_nmm;
	}

	private void parseNmmElement(Element elem) throws ExceptionRequestFailed
	{
		NodeList nodeList = elem.getChildNodes();

		// Only element children count, so whitespace text and comments between tags are skipped;
		// ids and features may appear in any order and more than once.
		for (int n = 0; n < nodeList.getLength(); n++) {
			Node node = nodeList.item(n);

			if (node instanceof Element) {
				Element elem2 = (Element) node;
				String szTagName = elem2.getTagName();

				if (szTagName.equals("ids"))
					parseIdsElement(elem2);
				else if (szTagName.equals("features"))
					parseFeaturesElement(elem2);
				else {
					Trace.logError(TRACE_CONTEXT, "Unknown Tag: " + szTagName);
					throw new ExceptionRequestFailed("nmm element");
				}
			}
		}
	}

	private void parseIdsElement(Element elem) throws ExceptionRequestFailed
	{
		NodeList nodeList = elem.getChildNodes();

		// Every element child is passed to parseIdElement whatever its tag name; non-element nodes
		// are skipped.
		for (int n = 0; n < nodeList.getLength(); n++) {
			Node node = nodeList.item(n);

			if (node instanceof Element) {
				Element elem2 = (Element) node;
				parseIdElement(elem2);
			}
		}
	}

	private void parseFeaturesElement(Element elem) throws ExceptionRequestFailed
	{
		NodeList nodeList = elem.getChildNodes();

		for (int n = 0; n < nodeList.getLength(); n++) {
			Node node = nodeList.item(n);

			if (node instanceof Element) {
				Element elem2 = (Element) node;
				String szTagName = elem2.getTagName();

				if (!szTagName.equals("feature")) {
					Trace.logError(TRACE_CONTEXT, "Unknown Tag: " + szTagName);
					throw new ExceptionRequestFailed("nmm element");
				}

				parseFeatureElement(elem2);
			}
		}
	}

	private void parseFeatureElement(Element elem) throws ExceptionRequestFailed
	{
		// getAttribute returns an empty string when the attribute is absent, so the length check
		// also covers a missing name.
		String szFeatureName = elem.getAttribute("name");
		// The name becomes part of a class name, so any whitespace character is rejected; for
		// example "Power Mgmt" fails.
		if (szFeatureName.length() == 0 || Pattern.matches(".*\\s.*", szFeatureName)) {
			Trace.logError(TRACE_CONTEXT, "A feature tag was found but its feature attribute name was not specified or has whitespace.");
			throw new ExceptionRequestFailed("feature name attribute");
		}

		String szFeatImplemClass = elem.getAttribute("class");

		try {
			{
				Object[] aoArguments = { szFeatureName };
				// For example, the name "Power" resolves to
				// com.valtarex.genericPduPlugin.nmms.interfaces.PowerFeatureInterface.
				String szFeatureInterface = MessageFormat.format( new String(FEATURE_INTERFACE_NAME_FMT), aoArguments);
				// Both lookups use Class.forName, which loads through this class's own class
				// loader; an absent or empty class attribute ends in ClassNotFoundException.
				Class featureInterface = Class.forName(szFeatureInterface);
				// The implementation needs an accessible no-argument constructor; otherwise the
				// IllegalAccessException or InstantiationException handler below applies.
				Object object = Class.forName(szFeatImplemClass).newInstance();

				// The object must implement the interface named for this feature as well as
				// FeatureInterface, each checked separately.
				if (!featureInterface.isInstance(object)) {
					Trace.logError(TRACE_CONTEXT, "Feature implementation class not of type " + szFeatureInterface);
					throw new ExceptionRequestFailed("feature interface implementation");
				}

				if (!(object instanceof FeatureInterface)) {
					Trace.logError(TRACE_CONTEXT, "Feature implementation class not of type FeatureInterface.");
					throw new ExceptionRequestFailed("feature interface implementation");
				}

				FeatureInterface featureImplementation = (FeatureInterface)object;
				// init runs before registration, so if it throws, the feature is not added; a
				// repeated feature name replaces the earlier implementation in the Nmm.
				featureImplementation.init(getNmm(), elem);
				getNmm().addFeatureInterface(szFeatureName, featureImplementation);
			}

		} catch (ClassNotFoundException cnfException) {
			Trace.logError(TRACE_CONTEXT, "Invalid Feature Class", cnfException);
			throw new ExceptionRequestFailed("feature interface implementation");
		} catch (IllegalAccessException iaException) {
			Trace.logError(TRACE_CONTEXT, "Incorrect constructor access", iaException);
			throw new ExceptionRequestFailed("feature interface implementation");
		} catch (InstantiationException instException) {
			Trace.logError(TRACE_CONTEXT, "Unable to instantiate", instException);
			throw new ExceptionRequestFailed("feature interface implementation");
		}
	}

	private void parseIdElement(Element elem) throws ExceptionRequestFailed
	{
		// Same rule as feature names: the type must be present and free of whitespace.
		String szIdType = elem.getAttribute("type");
		if (szIdType.length() == 0 || Pattern.matches(".*\\s.*", szIdType)) {
			Trace.logError(TRACE_CONTEXT, "An Id element was found but its type attribute name was not specified or has whitespace.");
			throw new ExceptionRequestFailed("type attribute");
		}

		NodeList nodeList = elem.getChildNodes();

		// Each Text child, CDATA included, adds its raw untrimmed data as one id, so text split by
		// a comment yields several ids; Nmm keeps them in insertion order and drops duplicates.
		for (int n = 0; n < nodeList.getLength(); n++) {
			Node node = nodeList.item(n);

			if (node instanceof Text) {
				Text textNode = (Text) node;
				String szId = textNode.getData();
				m_nmm.addId(szIdType, szId);
			}
		}
	}
}
