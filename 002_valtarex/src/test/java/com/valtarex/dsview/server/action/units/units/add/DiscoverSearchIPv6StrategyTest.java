/*
 * Builds a Struts dynamic WizardActionForm whose only property, the IPv6 network prefix, starts as
 * an empty string. It then runs the IPv6 discovery strategy on that form and expects the failure
 * forward with exactly one recorded error.
 */
package com.valtarex.dsview.server.action.units.units.add;

import static org.junit.Assert.assertEquals;

import com.valtarex.dsview.server.action.WizardActionForm;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.DynaActionFormClass;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.config.FormPropertyConfig;
import org.junit.Test;

/**
 * The IPv6 discovery form submitted with an empty network prefix: the search is refused with a
 * form error instead of failing.
 */
public class DiscoverSearchIPv6StrategyTest
{
    @Test
    public void anEmptyPrefixGivesAFormError() throws Exception
    {
        FormBeanConfig config = new FormBeanConfig();
        config.setName("discoverForm");
        config.setType(WizardActionForm.class.getName());
        // The third argument is the property's initial value, so the prefix is empty without being
        // set afterwards.
        config.addFormPropertyConfig(new FormPropertyConfig("discoverIPv6NetworkPrefix", "java.lang.String", ""));
        WizardActionForm waf = (WizardActionForm) DynaActionFormClass.createDynaActionFormClass(config).newInstance();

        ActionErrors errors = new ActionErrors();
        assertEquals("discoverFailed", new DiscoverSearchIPv6Strategy().execute(null, waf, errors));
        assertEquals(1, errors.size());
    }
}
