/*
 * Loads four MIB definition files from a fixed resource path, one after another and in list order,
 * and only after all of them load does it start the built-in NMMs.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.device;

import com.valtarex.genericPduPlugin.helpers.PluginMibLoader;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.alvibex.massFWUpgrade.exception.ApplicationException;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.BuiltInDataSourece;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class LoadMib{
	public static void initialMibNode(){
		try {
			// Set before any loadMib call so that each file name added below is resolved against
			// this directory.
			PluginMibLoader.setMibPath("com/valtarex/alvibexRackPduPlugin/mibs/");
			ArrayList<String>fileArrPath=new ArrayList<String>();
			fileArrPath.add("RFC1213-MIB.xml");
			fileArrPath.add("ALVIBEX-GP-AGENT-MIB.xml");
			fileArrPath.add("ALVIBEX-GP-PDU-MIB.xml");
			fileArrPath.add("ALVIBEX-GP-EXPERIMENTAL-MIB.xml");
			for(String fileStr:fileArrPath){
				PluginMibLoader.loadMib(fileStr);
			}
			// Reached only when all four loads succeed; a failure in any of them skips straight to
			// its catch block.
			BuiltInDataSourece.startBuiltInNmms();
		} catch (IOException e) {
			try {
				// The wrapper is thrown and immediately caught, so only its stack trace is printed
				// and initialMibNode returns normally to its caller.
				throw new ApplicationException(null,e);
			} catch (ApplicationException e1) {
				e1.printStackTrace();
			}
		} catch (SAXException e) {
			try {
				throw new ApplicationException(null,e);
			} catch (ApplicationException e1) {
				e1.printStackTrace();
			}		
			} catch (ParserConfigurationException e) {
			try {
				throw new ApplicationException(null,e);
			} catch (ApplicationException e1) {
				e1.printStackTrace();
			}		
			} catch (NmmOperationException e) {
			try {
				throw new ApplicationException(null,e);
			} catch (ApplicationException e1) {
				e1.printStackTrace();
			}		
			} catch (ExceptionRequestFailed e) {
			try {
				throw new ApplicationException(null,e);
			} catch (ApplicationException e1) {
				e1.printStackTrace();
			}		
			}
	}
}
