/*
 * Result event whose source is a delegate context; toString renders its target guid, status, task
 * OID and delegate name in one line, followed by any result properties.
 */
package com.valtarex.dsview.server.service.delegate;

import java.util.EventObject;
import java.util.Iterator;
import java.util.Properties;

public class ResultEvent extends EventObject
{
	public ResultEvent (InterfaceDelegateContext source)
	{
		super(source);
	}

	public InterfaceDelegateContext getContext ()
	{
		return (InterfaceDelegateContext) getSource();
	}

	public String toString ()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("guid: " + ( (InterfaceDelegateContext) getSource()).getTargetGuid());

		sb.append(" status: " + ( (InterfaceDelegateContext) getSource()).getStatus());
		
        sb.append(" oid: " + ( (InterfaceDelegateContext) getSource()).getTaskOid());
		

		sb.append(" delegate: " + ( (InterfaceDelegateContext) getSource()).getDelegateName());

		Properties props = ( (InterfaceDelegateContext) getSource()).getResults();
		// With no results the bracket section is left out; results {count=3} append " [ count=3
		// ]". Keys come in hash order, not insertion order.
		if (props != null)
		{
			sb.append(" [ ");
			Iterator iter = props.keySet().iterator();
			while (iter.hasNext())
			{
				String key = (String) iter.next();
				String value = (String) props.get(key);
				sb.append(key + "=" + value + " ");
			}
			sb.append(" ]");
		}

		return sb.toString();
	}

}
