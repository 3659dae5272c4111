/*
 * Resolves bundled image resources on the classpath as URLs, which are null when a resource is
 * absent, and builds the help PDF path by appending a relative path to the root from MFWUtil
 * without inserting a separator.
 */
package com.alvibex.massFWUpgrade.util;

import java.net.URL;

public class ResUtil {
	
	public static URL getImgLogoPath(){
		return ResUtil.class.getResource("/images/ver_logo_tm_hrz_rgb_rev.png");
	}
	
	public static URL getImgVertivSymbolPath(){
		return ResUtil.class.getResource("/images/ver_symbol_tm_sm_rgb_gry.png");
	}
	
	public static String getHelpDocPath(){
		return MFWUtil.getCurrentRootPath() + "doc/5901288501B.pdf";
	}

}
