/*
 * Navigation tree node for launching partners that counts as accessible only when the base tree
 * allows it and at least one partner instance exists; the instance check runs only after the base
 * check passes.
 */
package com.valtarex.dsview.server.action.units.partners;

import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.model.partner.Partners;
import com.valtarex.dsview.server.taglib.control.NavNodeTree;

import java.util.Collection;

import org.w3c.dom.Element;

public class LaunchPartnersNavNodeTree extends NavNodeTree
{
    public LaunchPartnersNavNodeTree(Element eConfig)
    {
        super(eConfig);
    }

    protected boolean isAccessible(DbBean target, Collection resources)
    {
        return super.isAccessible(target, resources) && Partners.anyPartnerInstances();
    }
}
