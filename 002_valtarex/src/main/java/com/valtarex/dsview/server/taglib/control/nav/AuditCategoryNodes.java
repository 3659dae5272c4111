/*
 * Builds one navigation node per audit category, but only at the top level, when there is no
 * target and no resources. Categories are sorted by their localized labels, and each node takes
 * the category key as its id and the configured url with $CATEGORY$ replaced by that key.
 */
package com.valtarex.dsview.server.taglib.control.nav;

import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.taglib.control.NavNode;
import com.valtarex.dsview.server.taglib.control.NavNodeGenerator;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class AuditCategoryNodes implements NavNodeGenerator
{
	private String m_szUrl;

	@Override
	public void init(Element eConfig)
	{
		m_szUrl = eConfig.getAttribute("url");
	}

	@Override
	public List generate(DbBean target, Collection resources)
	{
		if ((target == null) &&
			((resources == null) || (resources.size() <= 0)))
		{
			List ret = new ArrayList();
			Iterator iter = new ValueSortedSet(DSViewI18n.getLocale(),
				AuditEvent.getAuditCategories()).iterator();
			while (iter.hasNext())
			{
				Map.Entry me = (Map.Entry)iter.next();
				// The dollar signs are escaped because replaceAll takes a regex; with url
				// "log.do?c=$CATEGORY$" and key 4 the result is "log.do?c=4".
				String szUrl = m_szUrl.replaceAll("\\$CATEGORY\\$", me.getKey() + "");
				ret.add(new NavNode(me.getKey() + "", (String)me.getValue(), szUrl, target, resources));
			}
			return ret;
		}
		else
		{
			return Collections.EMPTY_LIST;
		}
	}
}
