package com.alvibex.massFWUpgrade.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Merges the configuration sections ("elements" nodes) of a template file into a configuration
 * file that lacks them.
 */
public class XmlMergeUtil {
	static Logger logger = LoggerFactory.getLogger(XmlMergeUtil.class);

	private static final String SECTION_NODE = "elements";

	/**
	 * Copies every section of the source file that the target file has no section with the same
	 * attributes for into the target, under the target's first node named like the section's
	 * parent in the source (the root when there is none), and saves the target.
	 * 
	 * @param targetFile the file merged into
	 * @param sourceFile the template whose sections are copied
	 * @return true when both files could be read and the target was saved
	 */
	public static boolean isMerging(String targetFile, String sourceFile) {
		Document target = DeleteXmlElementsUtil.load(targetFile);
		Document source = DeleteXmlElementsUtil.load(sourceFile);
		if (target == null || source == null) {
			logger.info("Cannot merge " + sourceFile + " into " + targetFile);
			return false;
		}
		NodeList sections = source.getElementsByTagName(SECTION_NODE);
		for (int i = 0; i < sections.getLength(); i++) {
			Element section = (Element) sections.item(i);
			if (findSection(target, section) != null) {
				continue;
			}
			Node parent = target.getDocumentElement();
			Node sourceParent = section.getParentNode();
			if (sourceParent != null && sourceParent.getNodeType() == Node.ELEMENT_NODE) {
				NodeList candidates = target.getElementsByTagName(sourceParent.getNodeName());
				if (candidates.getLength() > 0) {
					parent = candidates.item(0);
				}
			}
			parent.appendChild(target.importNode(section, true));
		}
		return DeleteXmlElementsUtil.doc2XmlFile(target, targetFile);
	}

	/**
	 * The section of the document whose attributes all equal those of the given section.
	 */
	private static Element findSection(Document doc, Element section) {
		NodeList sections = doc.getElementsByTagName(SECTION_NODE);
		NamedNodeMap attributes = section.getAttributes();
		for (int i = 0; i < sections.getLength(); i++) {
			Element candidate = (Element) sections.item(i);
			boolean same = candidate.getAttributes().getLength() == attributes.getLength();
			for (int a = 0; same && a < attributes.getLength(); a++) {
				Node attribute = attributes.item(a);
				same = attribute.getNodeValue().equals(candidate.getAttribute(attribute.getNodeName()));
			}
			if (same) {
				return candidate;
			}
		}
		return null;
	}
}
