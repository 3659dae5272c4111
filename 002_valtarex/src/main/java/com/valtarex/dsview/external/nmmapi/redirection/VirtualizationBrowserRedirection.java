/*
 * Builds a browser redirection with an empty URL, optionally with browser options.
 */
package com.valtarex.dsview.external.nmmapi.redirection;

import java.util.Map;

/**
 * Browser redirection with an empty URL.
 * 
 * 
 */
public class VirtualizationBrowserRedirection extends BrowserRedirection {

	public VirtualizationBrowserRedirection() {
		super("");
	}

	public VirtualizationBrowserRedirection(Map browserOptions) {
		// The parent constructor swaps null params for an empty map, so the URL stays empty.
		super("", null, browserOptions);
	}

}
