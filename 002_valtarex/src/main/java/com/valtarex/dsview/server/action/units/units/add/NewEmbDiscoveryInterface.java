/*
 * Callbacks through which a search strategy gets a page's failure forward, unit-exists error key,
 * address form key, back-page selector and extra discovery properties.
 */
package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardActionForm;

import java.util.Map;

public interface NewEmbDiscoveryInterface 
{
    public String getFailureNavPage();
    public String getIpDbLookupFailureErrorKey();
    public String getIpAddressKey();
    public Integer getFailurePageBackSelector(WizardActionForm waf);
    public void setDiscoveredFeatures(WizardActionForm waf, Map map);
}
