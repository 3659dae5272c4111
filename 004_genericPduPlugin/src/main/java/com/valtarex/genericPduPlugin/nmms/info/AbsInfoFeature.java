/*
 * Supplies no-op defaults for information features: init ignores its arguments and
 * isRebootRequired always returns false. Concrete subclasses must still implement
 * getVersionInformation and getMacAddress.
 */
package com.valtarex.genericPduPlugin.nmms.info;

import com.valtarex.genericPduPlugin.nmms.interfaces.InformationFeatureInterface;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Map;

import org.w3c.dom.Element;

public abstract class AbsInfoFeature implements InformationFeatureInterface
{

    public void init(Nmm service, Element interfaceElement) throws ExceptionRequestFailed
    {
    }

    public boolean isRebootRequired(Map infoTarget, Map infoSource)
    {
        return false;
    }

}
