/*
 * Navigation tree node whose access check always passes, whatever the target and resources, and
 * never consults the inherited check.
 */
package com.valtarex.dsview.server.taglib.control.nav;

import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.taglib.control.NavNodeTree;

import java.util.Collection;

import org.w3c.dom.Element;

public class MultiOpResultsNavTreeNode extends NavNodeTree
{
    public MultiOpResultsNavTreeNode(Element elem)
    {
    	super(elem);
    }

    protected boolean isAccessible(DbBean dbbean, Collection collection) {
        User.getThreadUser();
        return true;
    }
}
