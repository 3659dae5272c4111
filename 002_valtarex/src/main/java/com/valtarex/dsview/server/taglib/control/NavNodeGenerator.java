/*
 * Producer of navigation nodes that is configured from a DOM Element through init and returns from
 * generate a List built for a target bean and its resources.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.db.DbBean;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

public interface NavNodeGenerator
{
   public void init(Element et);
   public List generate(DbBean target, Collection resources);
}
