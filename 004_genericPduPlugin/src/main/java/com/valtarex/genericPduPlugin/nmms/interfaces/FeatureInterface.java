/*
 * Base of the feature interfaces: init receives the owning Nmm service and a configuring DOM
 * Element.
 */
package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import org.w3c.dom.Element;

public interface FeatureInterface
{
    public void init(Nmm service, Element interfaceElement)
            throws ExceptionRequestFailed;
}
