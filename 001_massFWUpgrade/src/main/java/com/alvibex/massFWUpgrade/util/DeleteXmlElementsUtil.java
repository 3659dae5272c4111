/*
 * Removes empty configuration entries from an XML file in place. load parses the file without
 * fetching external DTDs, xmlDeleteDemo walks the root's children and detaches matching nodes, and
 * doc2XmlFile serializes the edited DOM back to the same path. Only the Document passed between
 * them is shared.
 */
package com.alvibex.massFWUpgrade.util;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DeleteXmlElementsUtil {
	/**
	 * Receives the per-node trace written while xmlDeleteDemo scans.
	 */
	static Logger logger = LoggerFactory.getLogger(DeleteXmlElementsUtil.class);

	/**
	 * 保存Dom到xml.
	 * @param doc 源文档
	 * @param filename 保存地址
	 * @return 成功则返回true, 否则返回false.
	 */
	public static    boolean doc2XmlFile(Document doc,String filename) {
		boolean flag = true;
		try {
			TransformerFactory tf = TransformerFactory.newInstance();  
			Transformer transformer = tf.newTransformer();  
			DOMSource source = new DOMSource(doc);  
			StreamResult result = new StreamResult(new File(filename)); 
			// The file is written here with default output settings and written again below after
			// the doctype and UTF-8 encoding are set, so the second write is what remains on disk.
			transformer.transform(source, result);
		   /**
		    * 设置dtd文件路径
		    */
			if(doc.getDoctype()!=null && doc.getDoctype().getPublicId()!=null){
			 // Copying the public and system ids carries the source DOCTYPE declaration into the
			 // output.
			 transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, doc.getDoctype().getPublicId());	 
			}
	            if(doc.getDoctype()!=null && doc.getDoctype().getSystemId()!=null){
		        transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doc.getDoctype().getSystemId());
			}

		    /**
		     * 设置编码格式
		     */
			Properties props = transformer.getOutputProperties();
		    props.setProperty(OutputKeys.ENCODING, "UTF-8");
		    transformer.setOutputProperties(props);
			transformer.transform(source, result);

		} catch (Exception ex) {
			// Any failure, including an unwritable path, is reported only through the false result
			// and the printed stack trace.
			flag = false;
			ex.printStackTrace();
		}
		return flag;
	}

	/**
	 * 加载xml.
	 * @param filename XML地址
	 * @return Document 
	 */
	public static  Document load(String filename) {
		Document doc = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
			DocumentBuilder builder = factory.newDocumentBuilder();  
			/**
			 * 先声明为一个文档数据解析器工具类builder 然后设置不访问网络下的dtd  
			 */
			builder.setEntityResolver(new EntityResolver() {      

				// Every external entity, the DTD included, resolves to empty input, so parsing
				// reads no network or DTD file.
				public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {  
					return new InputSource(new StringReader(""));  
				} 
			});  
			doc = builder.parse(new File(filename));
			doc.normalize();
		} catch (Exception ex) {
			// Any read or parse failure is printed, and the method returns null.
			ex.printStackTrace();
		}
		return doc;
	}

	/**
	 * Removes empty configuration elements from the given xml file and saves it back.
	 * @param filePath
	 */
	public static void xmlDeleteDemo(String filePath){
		// load yields null for an unreadable or malformed file, and the next line then throws
		// NullPointerException.
		Document doc = load(filePath); 
		Node root = doc.getDocumentElement();

		root.getNodeName();
		Node ftplist;
		if (root.hasChildNodes()) {        //判断是否有子节点  
			NodeList childs = root.getChildNodes();  
			// The loop starts at index 1, so the root's first child node is never examined; with
			// indented XML the children include whitespace text nodes, whose empty child lists end
			// the inner loop at once.
			for(int j=1 ;j<childs.getLength() ;j++){  
				NodeList ftps = childs.item(j).getChildNodes();
				// The counter only bounds the passes to 11, and each pass reads the child at
				// position 5. Removing that child shifts the next sibling into the same position,
				// so a run of consecutive matching nodes from the sixth child on is removed, while
				// a node that stays is read again on the next pass.
				for(int i = 5 ;i<16 ;i++){ 

					logger.info("ftplist.getLength():"+ftps.getLength()+"Stat");     
					ftplist = ftps.item(5);
					if (ftplist == null) {
						break;
					}

					String elementName = ftplist.getNodeName();
					logger.info("elementName:"+elementName);
					// Only nodes named elements qualify, and only when they have no child nodes
					// (whitespace counts as a child) and one of their attribute values equals one
					// of the configuration names below.
					if(elementName.equals("elements")){
						NamedNodeMap propertiesName = ftplist.getAttributes();
						for(int p = 0; p<propertiesName.getLength();p++){
							logger.info("propertiesName.getLength():"+propertiesName.getLength());
							logger.info("propertiesName:"+propertiesName.toString());
							Node elementPropertiesName = propertiesName.item(p);
							String elementPropertiesNameStr = elementPropertiesName.getNodeName();
							logger.info("elementPropertiesName:"+elementPropertiesNameStr.toString());
							String elementPropertiesValue = elementPropertiesName.getNodeValue();
							logger.info("elementPropertiesValue:"+elementPropertiesValue.toString());

							if(ftplist.getChildNodes().getLength()==0){
								if("ConfigMgmtProtocolSettings".equals(elementPropertiesValue)){
									((Node) ftps).removeChild(ftplist);
								}else if("ConfigNetworkSettings".equals(elementPropertiesValue)){
									((Node) ftps).removeChild(ftplist);
								}else if("ConfigSmtpEmail".equals(elementPropertiesValue)){
									((Node) ftps).removeChild(ftplist); 
								}else if("ConfigSmtpMsg".equals(elementPropertiesValue)){
									((Node) ftps).removeChild(ftplist);
								}else if("ConfigSmtpSettings".equals(elementPropertiesValue)){
									((Node) ftps).removeChild(ftplist);
								}else if("ConfigSmtpSettings".equals(elementPropertiesValue)){
									((Node) ftps).removeChild(ftplist);
								}else if("ConfigSmtpSms".equals(elementPropertiesValue)){
									((Node) ftps).removeChild(ftplist); 
								}else if("ConfigSnmpAccess".equals(elementPropertiesValue)){
									((Node) ftps).removeChild(ftplist);
								}else if("ConfigSnmpSettings".equals(elementPropertiesValue)){
									((Node) ftps).removeChild(ftplist); 
								}else if("ConfigSnmpTraps".equals(elementPropertiesValue)){
									((Node) ftps).removeChild(ftplist);
								}else if("ConfigSnmpv3SimpleSettings".equals(elementPropertiesValue)){
									((Node) ftps).removeChild(ftplist);
								}else if("ConfigSntp".equals(elementPropertiesValue)){
									((Node) ftps).removeChild(ftplist);
								}
							}
						}
					}
				}
			}
		}
		// The edited document is saved over the file it was read from.
		doc2XmlFile(doc,filePath);
	}

	/**
	 * 测试。
	 */
	public static void main( String [] args ) throws Exception{
		Map<String,String> returnMap = new HashMap<String,String>();
		String PASTMODIFIEDTIMES = "000000000000000000000000000000000000000";
		returnMap.put("lgpAgentEmailCfg", PASTMODIFIEDTIMES);
		String configurationFile = "";
		// Runs the cleanup on the file named by configurationFile, rewriting it in place.
		DeleteXmlElementsUtil.xmlDeleteDemo(configurationFile);
	}

}
