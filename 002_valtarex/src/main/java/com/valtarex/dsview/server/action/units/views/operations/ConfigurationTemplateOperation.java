/*
 * Offers a configuration-template operation whose apply does nothing and which is always
 * available. A Unit is applicable only when it has at least one category, one of its Nmms exposes
 * a "ConfigFile" feature that reports template support for it, and the thread user holds target
 * right 3 on it. Any exception during these checks makes the unit not applicable.
 */
package com.valtarex.dsview.server.action.units.views.operations;

import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.framework.elementview.ElementViewOperation;
import com.valtarex.dsview.server.framework.elementview.ElementViewOperationCallback;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.ConfigFileFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;

import java.util.HashMap;
import java.util.Map;

/**
 * This class implements an operation that applies a configuration template to a unit.
 * 
 */

public class ConfigurationTemplateOperation implements ElementViewOperation
{
    private Map m_operationData = new HashMap();

    public ConfigurationTemplateOperation(Map mapData)
    {
        m_operationData = mapData;
    }

    @Override
    public Object apply(ElementViewNode evn, String[] subset,
            ElementViewOperationCallback evac)
    {
       
        return null;
    }

    @Override
    public boolean isAvailable()
    {
        return true;
    }

    @Override
    public boolean isApplicable(Object obj)
    {
        if (obj instanceof Unit)
        {
            try
            {
                // Units without categories are rejected before any Nmm is queried.
                if (((Unit) obj).getCategories().size()>0)
                {
                    boolean bNmmSpecifiedCaps = true;
                    Unit unit = (Unit) obj;
                    int nRequiredRight = 3;
                    Rights rr = User.getThreadUser().getTargetRights(unit);
                    Nmm[] nmms = unit.getNmms();
                    // A null or empty Nmm array makes the unit not applicable.
                    if(nmms!=null&&nmms.length>0)
                    {
                        // Returns on the first Nmm that both supports templates and passes the
                        // rights check; Nmms without a ConfigFile interface are skipped, and if
                        // none qualifies control reaches the final false. Example: with two Nmms
                        // where only the second has a supporting ConfigFile and right 3 is held,
                        // true is returned on the second pass.
                        for(int nIndex = 0; nIndex<nmms.length;nIndex++)
                        {
                            Nmm nmm=nmms[nIndex];
                            ConfigFileFeatureInterface cfi = (ConfigFileFeatureInterface) nmm
                                    .getFeatureInterface("ConfigFile");
                            if (cfi != null)
                            {
                            bNmmSpecifiedCaps=cfi.isConfigurationTemplateToolSupport(unit);
                                if (bNmmSpecifiedCaps)
                                {
                                    if (rr.hasRight(nRequiredRight))
                                    {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                    else
                        return false;
                }
                else
                {
                    return false;
                }
            }
            catch (Exception e)
            {
            }
        }
        return false;
    }

    @Override
    public int getMaxAllowed()
    {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getMinAllowed()
    {
        // At least one unit must be selected.
        return 1;
    }

    @Override
    public boolean isExclusive()
    {
        return false;
    }

    @Override
    public void addData(String szKey, Object oValue)
    {
    }
}
