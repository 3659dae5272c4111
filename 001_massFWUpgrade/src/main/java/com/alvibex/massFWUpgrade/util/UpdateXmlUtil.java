/*
 * Fills placeholder values in an XML configuration template from a map and writes the result back
 * to the same file. The update method first parses the file with load, which turns any failure
 * into a null Document and resolves external entities to empty input. It then walks a fixed
 * nesting: the root, its children, grandchildren named elements, and the element or property nodes
 * under those. Wherever an attribute named value holds a known placeholder name, it puts in a map
 * entry, a field of an SNMP access or trap list entry, or a fixed default. Finally doc2XmlFile
 * serializes the changed DOM over the input path and reports failure only through its boolean
 * result and a printed stack trace.
 */
package com.alvibex.massFWUpgrade.util;

import com.alvibex.massFWUpgrade.service.devicecomm.configure.snmpobjects.ConfigSnmpAccess;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.snmpobjects.ConfigSnmpTraps;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds only static helpers and no fields, so calls share nothing but the files they read and
 * write.
 */
public class UpdateXmlUtil {

	/**
	 * translate Document object to xml file 
	 * 
	 * @param document
	 *            the DOM object
	 * @param filePath_out
	 *            the xml file
	 * @return false if writing failed
	 */
	public static boolean doc2XmlFile(Document document, String filePath_out) {
		// Stays true only if both transform calls below complete; any exception from creating the
		// factory or transformer, or from writing, turns it to false.
		boolean flag = true;
		try {
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			DOMSource source = new DOMSource(document);

			// The same StreamResult, bound to the output file, is used for both transform calls
			// below, so the file is written twice; the second write is the one made with the
			// doctype and encoding settings.
			StreamResult result1 = new StreamResult(new File(filePath_out));
			// First write, made with the transformer's default output properties before any
			// doctype or encoding is set.
			transformer.transform(source, result1);

			// A document without a DOCTYPE (the JDK's transformer writes none back) is kept as is.
			if (document.getDoctype() != null && document.getDoctype().getPublicId() != null) {
				// A public identifier is copied only when the parsed document has a DOCTYPE that
				// carries one; the system identifier is checked separately below, so either can be
				// set without the other.
				transformer.setOutputProperty(
						javax.xml.transform.OutputKeys.DOCTYPE_PUBLIC,
						document.getDoctype().getPublicId());
			}
			if (document.getDoctype() != null && document.getDoctype().getSystemId() != null) {
				transformer.setOutputProperty(
						javax.xml.transform.OutputKeys.DOCTYPE_SYSTEM,
						document.getDoctype().getSystemId());
			}
			// The encoding is set through a copy of the current output properties, so any doctype
			// properties set just above are kept alongside UTF-8 when the copy is applied back.
			Properties props = transformer.getOutputProperties();  
			props.setProperty(OutputKeys.ENCODING,"UTF-8");  
			transformer.setOutputProperties(props); 
			// Second write of the same source, now with any doctype identifiers and the UTF-8
			// encoding applied.
			transformer.transform(source, result1);
		} catch (Exception e) {
			// Failure is reported only through the return value and the printed stack trace; the
			// exception is not rethrown, so callers must check the result.
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * load xml file, transform to Document
	 * 
	 * @param filePath
	 *            the xml file path
	 */
	public static Document load(String filePath) {
		// Remains null if creating the builder, reading the file or parsing throws, so callers get
		// null rather than an exception for a missing or malformed file.
		Document dom = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// A new factory and builder are made on every call, with the factory defaults of no
			// namespace awareness and no validation.
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			// external entities are never fetched, they resolve to empty input
			builder.setEntityResolver(new EntityResolver() {  
	            // Returning a source over an empty reader, instead of null, keeps the parser from
	            // opening the referenced entity or DTD by its system identifier.
	            public InputSource resolveEntity(String publicId, String systemId)  
	                    throws SAXException, IOException {  
	                return new InputSource(new StringReader(""));  
	            }  
	        });

			//here to parse xml file
			dom = builder.parse(new File(filePath));
			// Merges adjacent text nodes and drops empty ones, so the child-by-child walk in the
			// update method sees at most one text node between elements.
			dom.normalize();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dom;
	}

	/**
	 * Rewrites the XML file at filePath_out in place: it is both the template read by load and the
	 * destination passed to doc2XmlFile. Keys read from network_cfg are the placeholder names
	 * themselves, each value cast to String. The exceptions are agentAccessV1Entry and
	 * agentTrapsV1Entry, which must be Lists of ConfigSnmpAccess and ConfigSnmpTraps. The result
	 * of doc2XmlFile is discarded, so a failed write shows only as the stack trace it prints.
	 */
	public static void xmlUpdateDemo(Map<String, Object> network_cfg, String filePath_out) {
		Document newDoc = load(filePath_out);
		// getDocumentElement is called directly on what load returns, and load returns null on
		// failure, so the file must exist and parse before this method is called.
		Node rootNode2 = newDoc.getDocumentElement();
		
		// A root without children leaves the document unchanged, but it is still written back at
		// the end.
		if(rootNode2.hasChildNodes()){
			NodeList childNodes = rootNode2.getChildNodes();
		    // The walk goes exactly two levels below the root before looking for nodes named
		    // elements; an elements node at any other depth is never visited.
		    for(int j = 0; j < childNodes.getLength(); j++){
		    	Node tabNode = childNodes.item(j);
		    	// Text and comment nodes at this level have no children, so their empty list
		    	// passes through the inner loop with no effect.
		    	NodeList tabList = tabNode.getChildNodes();
		    	for(int k = 0; k < tabList.getLength(); k++){
			    	Node node = tabList.item(k);
			    	String nodeName = node.getNodeName();
			    	// The match is exact and case-sensitive; any other node name at this depth is
			    	// skipped.
			    	if( nodeName.equals("elements")){
				    	// If the elements node has no attributes, nm.getLength() is zero and none
				    	// of its children are processed.
				    	NamedNodeMap nm = node.getAttributes();
				    	// the children are processed once per attribute of the elements node
				    	for(int l = 0; l < nm.getLength(); l++){
				    		// On a later pass of the attribute loop, each attribute already holds
				    		// its replacement, so it matches again only if a configured value
				    		// itself equals one of the placeholder names.
				    		NodeList propertyNodeList = node.getChildNodes();
				    		for(int m = 0; m < propertyNodeList.getLength(); m++){
				    			Node propertyNdoe = propertyNodeList.item(m);
				    			String propertyNdoeName = propertyNdoe.getNodeName();
				    			// Children named element go through the branch below, which covers
				    			// the email and SMS settings and the numbered SNMP slots. Children
				    			// named property go through the fixed placeholder chain further
				    			// down. Any other name, including #text for text nodes, is
				    			// skipped.
				    			if(propertyNdoeName.equals("element")){
				    				NodeList elementChildList = propertyNdoe.getChildNodes();
				    				// Every child of the element node is visited, text nodes
				    				// included, and the attributes of each are inspected.
				    				for(int c = 0; c < elementChildList.getLength(); c++){
				    					Node elementChild = elementChildList.item(c);
				    					String elementChildName = propertyNdoe.getNodeName();
				    					if(elementChildName.equals("element")){
							    			NamedNodeMap element_nm = elementChild.getAttributes();
							    			// getAttributes returns null for nodes that are not
							    			// elements, such as text, so this check skips them.
							    			if(element_nm != null){
										    	for(int n = 0; n < element_nm.getLength(); n++){
										    		Node element_node_attr = element_nm.item(n);
										    		String element_attr_name = element_node_attr.getNodeName();
										    		// The value is captured before any replacement, so
										    		// every comparison in this block, the slot loops
										    		// included, tests the original placeholder text even
										    		// after an earlier branch has set a new value.
										    		String element_attr_value = element_node_attr.getNodeValue();
										    		if( element_attr_name.equals("value")){
										    			if (element_attr_value.equals("agentEmailCfgValue")) {
											    			String agentEmailCfgValue =  (String) network_cfg.get("agentEmailCfgValue");
											    			element_node_attr.setNodeValue(agentEmailCfgValue);
														}
														else if(element_attr_value.equals("agentSMSCfgValue")){
											    			String agentSMSCfgValue =  (String) network_cfg.get("agentSMSCfgValue");
											    			element_node_attr.setNodeValue(agentSMSCfgValue);
														}
										    			if( element_attr_name.equals("value")){
										    				// size() is called without a check, so the access
										    				// list must be present and non-null; each entry is
										    				// cast to ConfigSnmpAccess.
										    				List<?> accessList = (List<?>) network_cfg.get("agentAccessV1Entry");
										    				for(int a = 0; a < accessList.size(); a++){
										    					ConfigSnmpAccess access = (ConfigSnmpAccess) accessList.get(a);
										    					// Slots are numbered from 1: the entry at index a
										    					// fills the placeholders ending in a + 1. With two
										    					// entries, index 0 fills slot 1 and index 1 fills
										    					// slot 2.
										    					if(element_attr_value.equals("agentSNMPV1AccessIPValue" + (a + 1))){
										    						element_node_attr.setNodeValue(access.getAgentSNMPV1AccessIP());
										    					}
										    					else if(element_attr_value.equals("agentSNMPV1AccessTypeValue" + (a + 1))){
										    						element_node_attr.setNodeValue(access.getAgentSNMPV1AccessType());
										    					}
										    					else if(element_attr_value.equals("agentSNMPV1CommunityStringValue" + (a + 1))){
										    						element_node_attr.setNodeValue(access.getAgentSNMPV1CommunityString());
										    					}
										    				}
										    				// remaining access slots get default values
										    				for(int a = accessList.size(); a < 20; a++){
										    					if(element_attr_value.equals("agentSNMPV1AccessIPValue" + (a + 1))){
										    						element_node_attr.setNodeValue("");
										    					}
										    					else if(element_attr_value.equals("agentSNMPV1AccessTypeValue" + (a + 1))){
										    						element_node_attr.setNodeValue("readOnly");
										    					}
										    					else if(element_attr_value.equals("agentSNMPV1CommunityStringValue" + (a + 1))){
										    						element_node_attr.setNodeValue("");
										    					}
										    				}
										    				// Uses the same slot scheme as the access list:
										    				// entry t fills the placeholders numbered t + 1, and
										    				// the list must be non-null with ConfigSnmpTraps
										    				// entries.
										    				List<?> trapsList = (List<?>) network_cfg.get("agentTrapsV1Entry");
										    				for(int t = 0; t < trapsList.size(); t++){
										    					ConfigSnmpTraps traps = (ConfigSnmpTraps) trapsList.get(t);
										    					if(element_attr_value.equals("agentSNMPTrapAddressesValue" + (t + 1))){
										    						element_node_attr.setNodeValue(traps.getAgentSNMPTrapAddresses());
										    					}
										    					else if(element_attr_value.equals("agentSNMPV1TrapsPort" + (t + 1))){
										    						element_node_attr.setNodeValue(traps.getAgentSNMPV1TrapsPort());
										    					}
										    					else if(element_attr_value.equals("agentSNMPTrapCommunityValue" + (t + 1))){
										    						element_node_attr.setNodeValue(traps.getAgentSNMPTrapCommunity());
										    					}
										    					else if(element_attr_value.equals("agentSNMPTrapHeartbeatCfg" + (t + 1))){
										    						element_node_attr.setNodeValue(traps.getAgentSNMPTrapHeartbeatCfg());
										    					}
										    				}
										    				// remaining trap slots get default values
										    				for(int t = trapsList.size(); t < 20; t++){
										    					if(element_attr_value.equals("agentSNMPTrapAddressesValue" + (t + 1))){
										    						element_node_attr.setNodeValue("");
										    					}
										    					else if(element_attr_value.equals("agentSNMPV1TrapsPort" + (t + 1))){
										    						element_node_attr.setNodeValue("162");
										    					}
										    					else if(element_attr_value.equals("agentSNMPTrapCommunityValue" + (t + 1))){
										    						element_node_attr.setNodeValue("");
										    					}
										    					else if(element_attr_value.equals("agentSNMPTrapHeartbeatCfg" + (t + 1))){
										    						element_node_attr.setNodeValue("disabled");
										    					}
										    				}
										    			}
										    		}
											    }
							    			}
				    					}
				    				}
				    			}
				    		    else if(propertyNdoeName.equals("property")){
				    		    	// Here the attributes of the property node itself are
				    		    	// examined, whereas the element branch examines the node's
				    		    	// children.
				    		    	NamedNodeMap element_nm = propertyNdoe.getAttributes();
				    		    	if(element_nm != null){
								    	for(int n = 0; n < element_nm.getLength(); n++){
								    		Node element_node_attr = element_nm.item(n);
								    		String element_attr_name = element_node_attr.getNodeName();
								    		String element_attr_value = element_node_attr.getNodeValue();
								    		// Only the attribute named value is rewritten. Its
								    		// placeholder text selects the map key to copy, and
								    		// the first matching branch of the else-if chain wins.
								    		// A key missing from network_cfg yields null, which is
								    		// passed to setNodeValue as is.
								    		if( element_attr_name.equals("value")){
								    			if (element_attr_value.equals("agentVelocityServerEnabledValue")) {
									    			// Each branch casts its entry to String, so a
									    			// non-String value under one of these keys raises
									    			// ClassCastException, which nothing in this method
									    			// catches.
									    			String agentVelocityServerEnabledValue =  (String) network_cfg.get("agentVelocityServerEnabledValue");
									    			element_node_attr.setNodeValue(agentVelocityServerEnabledValue);
												}
												else if(element_attr_value.equals("agentSpeedDuplexValue")){
									    			String agentSpeedDuplexValue =  (String) network_cfg.get("agentSpeedDuplexValue");
									    			element_node_attr.setNodeValue(agentSpeedDuplexValue);
												}
												
												else if(element_attr_value.equals("agentIPV4BootModeValue")){
									    			String agentIPV4BootModeValue =  (String) network_cfg.get("agentIPV4BootModeValue");
									    			element_node_attr.setNodeValue(agentIPV4BootModeValue);
												}
												
												else if(element_attr_value.equals("agentIPV4AddressValue")){
									    			String agentIPV4AddressValue =  (String) network_cfg.get("agentIPV4AddressValue");
									    			element_node_attr.setNodeValue(agentIPV4AddressValue);
												}
												
												else if(element_attr_value.equals("agentIPV4SubnetMaskValue")){
									    			String agentIPV4SubnetMaskValue =  (String) network_cfg.get("agentIPV4SubnetMaskValue");
									    			element_node_attr.setNodeValue(agentIPV4SubnetMaskValue);
												}
												
												else if(element_attr_value.equals("agentIPV4DefaultGatewayValue")){
									    			String agentIPV4DefaultGatewayValue =  (String) network_cfg.get("agentIPV4DefaultGatewayValue");
									    			element_node_attr.setNodeValue(agentIPV4DefaultGatewayValue);
												}
												
												else if(element_attr_value.equals("agentEmailFromAddressValue")){
									    			String agentEmailFromAddressValue =  (String) network_cfg.get("agentEmailFromAddressValue");
									    			element_node_attr.setNodeValue(agentEmailFromAddressValue);
												}
												
												else if(element_attr_value.equals("agentEmailToAddressValue")){
									    			String agentEmailToAddressValue =  (String) network_cfg.get("agentEmailToAddressValue");
									    			element_node_attr.setNodeValue(agentEmailToAddressValue);
												}
												
												else if(element_attr_value.equals("agentEmailSubjectValue")){
									    			String agentEmailSubjectValue =  (String) network_cfg.get("agentEmailSubjectValue");
									    			element_node_attr.setNodeValue(agentEmailSubjectValue);
												}
												
												else if(element_attr_value.equals("agentEmailSMTPServerValue")){
									    			String agentEmailSMTPServerValue =  (String) network_cfg.get("agentEmailSMTPServerValue");
									    			element_node_attr.setNodeValue(agentEmailSMTPServerValue);
												}
												
												else if(element_attr_value.equals("agentEmailSMTPPortValue")){
									    			String agentEmailSMTPPortValue =  (String) network_cfg.get("agentEmailSMTPPortValue");
									    			element_node_attr.setNodeValue(agentEmailSMTPPortValue);
												}
												
												else if(element_attr_value.equals("agentEmailIncludeIPAddressValue")){
									    			String agentEmailIncludeIPAddressValue =  (String) network_cfg.get("agentEmailIncludeIPAddressValue");
									    			element_node_attr.setNodeValue(agentEmailIncludeIPAddressValue);
												}
												
												else if(element_attr_value.equals("agentEmailIncludeEventDescValue")){
									    			String agentEmailIncludeEventDescValue =  (String) network_cfg.get("agentEmailIncludeEventDescValue");
									    			element_node_attr.setNodeValue(agentEmailIncludeEventDescValue);
												}
												
												else if(element_attr_value.equals("agentEmailIncludeNameValue")){
									    			String agentEmailIncludeNameValue =  (String) network_cfg.get("agentEmailIncludeNameValue");
									    			element_node_attr.setNodeValue(agentEmailIncludeNameValue);
												}
												
												else if(element_attr_value.equals("agentEmailIncludeContactValue")){
									    			String agentEmailIncludeContactValue =  (String) network_cfg.get("agentEmailIncludeContactValue");
									    			element_node_attr.setNodeValue(agentEmailIncludeContactValue);
												}
												
												else if(element_attr_value.equals("agentEmailIncludeLocationValue")){
									    			String agentEmailIncludeLocationValue =  (String) network_cfg.get("agentEmailIncludeLocationValue");
									    			element_node_attr.setNodeValue(agentEmailIncludeLocationValue);
												}
												
												else if(element_attr_value.equals("agentEmailIncludeDescriptionValue")){
									    			String agentEmailIncludeDescriptionValue =  (String) network_cfg.get("agentEmailIncludeDescriptionValue");
									    			element_node_attr.setNodeValue(agentEmailIncludeDescriptionValue);
												}
												
												else if(element_attr_value.equals("agentEmailIncludeWebLinkValue")){
									    			String agentEmailIncludeWebLinkValue =  (String) network_cfg.get("agentEmailIncludeWebLinkValue");
									    			element_node_attr.setNodeValue(agentEmailIncludeWebLinkValue);
												}
												
												else if(element_attr_value.equals("agentEmailEnableEventConsolidationValue")){
									    			String agentEmailEnableEventConsolidationValue =  (String) network_cfg.get("agentEmailEnableEventConsolidationValue");
									    			element_node_attr.setNodeValue(agentEmailEnableEventConsolidationValue);
												}
												
												else if(element_attr_value.equals("agentEmailConsolTimeLimitValue")){
									    			String agentEmailConsolTimeLimitValue =  (String) network_cfg.get("agentEmailConsolTimeLimitValue");
									    			element_node_attr.setNodeValue(agentEmailConsolTimeLimitValue);
												}
												
												else if(element_attr_value.equals("agentEmailConsolEventLimitValue")){
									    			String agentEmailConsolEventLimitValue =  (String) network_cfg.get("agentEmailConsolEventLimitValue");
									    			element_node_attr.setNodeValue(agentEmailConsolEventLimitValue);
												}
												
												else if(element_attr_value.equals("agentSMSFromAddressValue")){
									    			String agentSMSFromAddressValue =  (String) network_cfg.get("agentSMSFromAddressValue");
									    			element_node_attr.setNodeValue(agentSMSFromAddressValue);
												}
												
												else if(element_attr_value.equals("agentSMSToAddressValue")){
									    			String agentSMSToAddressValue =  (String) network_cfg.get("agentSMSToAddressValue");
									    			element_node_attr.setNodeValue(agentSMSToAddressValue);
												}
												
												else if(element_attr_value.equals("agentSMSSubjectValue")){
									    			String agentSMSSubjectValue =  (String) network_cfg.get("agentSMSSubjectValue");
									    			element_node_attr.setNodeValue(agentSMSSubjectValue);
												}
												else if(element_attr_value.equals("agentSMSSMTPServerValue")){
									    			String agentSMSSMTPServerValue =  (String) network_cfg.get("agentSMSSMTPServerValue");
									    			element_node_attr.setNodeValue(agentSMSSMTPServerValue);
												}
												
												else if(element_attr_value.equals("agentSMSSMTPPortValue")){
									    			String agentSMSSMTPPortValue =  (String) network_cfg.get("agentSMSSMTPPortValue");
									    			element_node_attr.setNodeValue(agentSMSSMTPPortValue);
												}
												
												else if(element_attr_value.equals("agentSNMPEnableAuthenticationTrapsValue")){
									    			String agentSNMPEnableAuthenticationTrapsValue =  (String) network_cfg.get("agentSNMPEnableAuthenticationTrapsValue");
									    			element_node_attr.setNodeValue(agentSNMPEnableAuthenticationTrapsValue);
												}
												
												else if(element_attr_value.equals("agentSNMPTrapHeartbeatIntervalValue")){
									    			String agentSNMPTrapHeartbeatIntervalValue =  (String) network_cfg.get("agentSNMPTrapHeartbeatIntervalValue");
									    			element_node_attr.setNodeValue(agentSNMPTrapHeartbeatIntervalValue);
												}
												
												else if(element_attr_value.equals("agentSNMPEnableLGPMIBValue")){
									    			String agentSNMPEnableLGPMIBValue =  (String) network_cfg.get("agentSNMPEnableLGPMIBValue");
									    			element_node_attr.setNodeValue(agentSNMPEnableLGPMIBValue);
												}
												
												else if(element_attr_value.equals("agentSNMPEnableLGPTrapsValue")){
									    			String agentSNMPEnableLGPTrapsValue =  (String) network_cfg.get("agentSNMPEnableLGPTrapsValue");
									    			element_node_attr.setNodeValue(agentSNMPEnableLGPTrapsValue);
												}
												
												else if(element_attr_value.equals("agentSNMPEnableSystemNotifyTrapValue")){
									    			String agentSNMPEnableSystemNotifyTrapValue =  (String) network_cfg.get("agentSNMPEnableSystemNotifyTrapValue");
									    			element_node_attr.setNodeValue(agentSNMPEnableSystemNotifyTrapValue);
												}
												
												else if(element_attr_value.equals("agentSMSIncludeNameValue")){
									    			String agentSMSIncludeNameValue =  (String) network_cfg.get("agentSMSIncludeNameValue");
									    			element_node_attr.setNodeValue(agentSMSIncludeNameValue);
												}
												
												else if(element_attr_value.equals("agentSMSIncludeContactValue")){
									    			String agentSMSIncludeContactValue =  (String) network_cfg.get("agentSMSIncludeContactValue");
									    			element_node_attr.setNodeValue(agentSMSIncludeContactValue);
												}
												
												else if(element_attr_value.equals("agentSMSIncludeLocationValue")){
									    			String agentSMSIncludeLocationValue =  (String) network_cfg.get("agentSMSIncludeLocationValue");
									    			element_node_attr.setNodeValue(agentSMSIncludeLocationValue);
												}
												
												else if(element_attr_value.equals("agentSMSIncludeDescriptionValue")){
									    			String agentSMSIncludeDescriptionValue =  (String) network_cfg.get("agentSMSIncludeDescriptionValue");
									    			element_node_attr.setNodeValue(agentSMSIncludeDescriptionValue);
												}
												
												else if(element_attr_value.equals("agentNTPServerValue")){
									    			String agentNTPServerValue =  (String) network_cfg.get("agentNTPServerValue");
									    			element_node_attr.setNodeValue(agentNTPServerValue);
												}
												
												else if(element_attr_value.equals("agentNTPSyncRateValue")){
									    			String agentNTPSyncRateValue =  (String) network_cfg.get("agentNTPSyncRateValue");
									    			element_node_attr.setNodeValue(agentNTPSyncRateValue);
												}
												
												else if(element_attr_value.equals("agentTimeZoneValue")){
									    			String agentTimeZoneValue =  (String) network_cfg.get("agentTimeZoneValue");
									    			element_node_attr.setNodeValue(agentTimeZoneValue);
												}
												
												else if(element_attr_value.equals("agentSMSIncludeIPAddressValue")){
									    			String agentSMSIncludeIPAddressValue =  (String) network_cfg.get("agentSMSIncludeIPAddressValue");
									    			element_node_attr.setNodeValue(agentSMSIncludeIPAddressValue);
												}
												
												else if(element_attr_value.equals("agentSMSIncludeEventDescValue")){
									    			String agentSMSIncludeEventDescValue =  (String) network_cfg.get("agentSMSIncludeEventDescValue");
									    			element_node_attr.setNodeValue(agentSMSIncludeEventDescValue);
												}
												
												else if(element_attr_value.equals("agentSMSIncludeNameValue")){
									    			String agentSMSIncludeNameValue =  (String) network_cfg.get("agentSMSIncludeNameValue");
									    			element_node_attr.setNodeValue(agentSMSIncludeNameValue);
												}
												
												else if(element_attr_value.equals("agentSMSIncludeContactValue")){
									    			String agentSMSIncludeContactValue =  (String) network_cfg.get("agentSMSIncludeContactValue");
									    			element_node_attr.setNodeValue(agentSMSIncludeContactValue);
												}
												
												else if(element_attr_value.equals("agentSMSIncludeLocationValue")){
									    			String agentSMSIncludeLocationValue =  (String) network_cfg.get("agentSMSIncludeLocationValue");
									    			element_node_attr.setNodeValue(agentSMSIncludeLocationValue);
												}
												
												else if(element_attr_value.equals("agentSMSIncludeDescriptionValue")){
									    			String agentSMSIncludeDescriptionValue =  (String) network_cfg.get("agentSMSIncludeDescriptionValue");
									    			element_node_attr.setNodeValue(agentSMSIncludeDescriptionValue);
												}
												
												else if(element_attr_value.equals("agentSMSIncludeWebLinkValue")){
									    			String agentSMSIncludeWebLinkValue =  (String) network_cfg.get("agentSMSIncludeWebLinkValue");
									    			element_node_attr.setNodeValue(agentSMSIncludeWebLinkValue);
												}
												
												else if(element_attr_value.equals("agentSMSEnableEventConsolidationValue")){
									    			String agentSMSEnableEventConsolidationValue =  (String) network_cfg.get("agentSMSEnableEventConsolidationValue");
									    			element_node_attr.setNodeValue(agentSMSEnableEventConsolidationValue);
												}
												
												else if(element_attr_value.equals("agentSMSConsolTimeLimitValue")){
									    			String agentSMSConsolTimeLimitValue =  (String) network_cfg.get("agentSMSConsolTimeLimitValue");
									    			element_node_attr.setNodeValue(agentSMSConsolTimeLimitValue);
												}
												
												else if(element_attr_value.equals("agentSMSConsolEventLimitValue")){
									    			String agentSMSConsolEventLimitValue =  (String) network_cfg.get("agentSMSConsolEventLimitValue");
									    			element_node_attr.setNodeValue(agentSMSConsolEventLimitValue);
												}
												
												else if(element_attr_value.equals("agentEmailSubjectCustomTextValue")){
									    			String agentEmailSubjectCustomTextValue =  (String) network_cfg.get("agentEmailSubjectCustomTextValue");
									    			element_node_attr.setNodeValue(agentEmailSubjectCustomTextValue);
												}
												
												else if(element_attr_value.equals("agentSMSSubjectCustomTextValue")){
									    			String agentSMSSubjectCustomTextValue =  (String) network_cfg.get("agentSMSSubjectCustomTextValue");
									    			element_node_attr.setNodeValue(agentSMSSubjectCustomTextValue);
												}
										}
									}
						    	}
				    			}
				    		}
				    	}
			    	}
				}
			}
		}
		// Runs only after the whole walk finishes, so an exception thrown during the walk leaves
		// the file on disk untouched.
		doc2XmlFile(newDoc, filePath_out);
	}

	/**
	 * Builds a one-entry map and passes it with xmlPath to xmlUpdateDemo, which reads the template
	 * from that path and writes the result back to it. The key stored here is not one of the names
	 * xmlUpdateDemo looks up.
	 */
	public static void main(String[] args) throws Exception {
		Map<String, Object> map = new HashMap<>();
		map.put("lgpAgentEmailCfg", "000000000000000000000000000000000000000");
		String xmlPath = "";
		xmlUpdateDemo(map, xmlPath);
	}

}
