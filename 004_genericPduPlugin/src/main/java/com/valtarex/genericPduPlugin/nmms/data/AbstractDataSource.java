/*
 * Builds a fixed list of field descriptors from a configuration element and answers field-info
 * lookups by name against that list. init walks the direct child elements tagged "field" and hands
 * each to the subclass's createFieldData. getFieldInfo iterates the stored list, so init must run
 * first.
 */
package com.valtarex.genericPduPlugin.nmms.data;

import com.valtarex.genericPduPlugin.nmms.model.DataFieldInfo;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractDataSource implements DataSource
{
    public void init(Element config) throws ExceptionRequestFailed
    {
        List fieldDataList = new ArrayList();
        NodeList nl = config.getChildNodes();
        for (int x = 0; x < nl.getLength(); x++)
        {
            Node n = nl.item(x);
            if (n instanceof Element)
            {
                String szTag = ((Element)n).getTagName();
                if (szTag.equals("field"))
                {
                    fieldDataList.add(createFieldData((Element)n));
                }
            }
        }
        // The list is wrapped so subclasses reading it through getFieldDataList cannot change it;
        // calling init again replaces it.
        m_fieldDataList = Collections.unmodifiableList(fieldDataList);
    }

    protected abstract AbstractFieldData createFieldData(Element elem) throws ExceptionRequestFailed;

    protected List getFieldDataList()
    {
        return m_fieldDataList;
    }

    public DataFieldInfo getFieldInfo(Unit model, String szName)
    {
        FieldName fn = new FieldName(szName);
        Iterator iter = getFieldDataList().iterator();
        while (iter.hasNext())
        {
            AbstractFieldData afd = (AbstractFieldData)iter.next();
            // Fields are checked in configuration order and the first one whose name is the same
            // as, a child of, or a parent of the requested name wins; null comes back when none
            // matches.
            if (afd.isSame(fn) || afd.isChild(fn) || afd.isParent(fn))
            {
                return afd.getFieldInfo();
            }
        }
        return null;
    }

    private List m_fieldDataList;
}
