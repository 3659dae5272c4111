package com.alvibex.massFWUpgrade.service.devicecomm.configure;

import com.valtarex.alvibexRackPduPlugin.alvibexRackPduPlugin;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.services.NmmService;

/**
 * Registers the rack PDU plug-in's built-in NMMs, so units can be matched to their NMM without a
 * server.
 */
public class BuiltInDataSourece {

	/**
	 * Reads the plug-in's NMM files from its "xml/nmms/" folder on the class path; stops at the
	 * first one that fails.
	 */
	public static void startBuiltInNmms() throws NmmOperationException {
		alvibexRackPduPlugin plugin = new alvibexRackPduPlugin();
		NmmService nmmService = NmmService.getInstance();
		nmmService.setBaseDirectory(plugin.getPluginBaseDir() + "xml/nmms/");
		for (String nmmFile : plugin.getInternalNmmFiles()) {
			nmmService.addNmm(nmmFile);
		}
	}
}
