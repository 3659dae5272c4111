package com.alvibex.massFWUpgrade.service.devicecomm.configure;

import com.alvibex.massFWUpgrade.service.devicecomm.configure.support.MultiSourceDataSupport;
import com.valtarex.alvibexRackPduPlugin.alvibexRackPduPlugin;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.services.NmmService;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Registers the rack PDU plug-in's built-in NMMs, so units can be matched to their NMM without a
 * server.
 */
public class BuiltInDataSourece {

	/**
	 * Reads the plug-in's NMM files from its "xml/nmms/" folder on the class path; stops at the
	 * first one that fails. Then gives the tool's MultiSourceDataSupport the data sources of the
	 * NMMs' "Data" feature (the same in every NMM file), as the plug-in's NMM parser does for its own,
	 * with the fields of the tool's nmms/massfw_data_fields.xml added.
	 */
	public static void startBuiltInNmms() throws NmmOperationException, IOException, SAXException,
			ParserConfigurationException, ExceptionRequestFailed {
		alvibexRackPduPlugin plugin = new alvibexRackPduPlugin();
		NmmService nmmService = NmmService.getInstance();
		nmmService.setBaseDirectory(plugin.getPluginBaseDir() + "xml/nmms/");
		for (String nmmFile : plugin.getInternalNmmFiles()) {
			nmmService.addNmm(nmmFile);
		}
		String first = plugin.getInternalNmmFiles().get(0);
		try (InputStream is = Thread.currentThread().getContextClassLoader()
				.getResourceAsStream(plugin.getPluginBaseDir() + "xml/nmms/" + first)) {
			NodeList features = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is)
					.getElementsByTagName("feature");
			for (int i = 0; i < features.getLength(); i++) {
				Element feature = (Element) features.item(i);
				if ("Data".equals(feature.getAttribute("name"))) {
					// the MIB objects the tool's own templates write by name join the NMM's source
					Element source = (Element) feature.getElementsByTagName("source").item(0);
					try (InputStream fs = Thread.currentThread().getContextClassLoader()
							.getResourceAsStream("nmms/massfw_data_fields.xml")) {
						NodeList fields = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fs)
								.getElementsByTagName("field");
						for (int f = 0; f < fields.getLength(); f++) {
							source.appendChild(source.getOwnerDocument().importNode(fields.item(f), true));
						}
					}
					new MultiSourceDataSupport().init(null, feature); // its init reads only the element
				}
			}
		}
	}
}
