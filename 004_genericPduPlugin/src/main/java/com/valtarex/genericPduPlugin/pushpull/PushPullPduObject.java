/*
 * Pins the category to the PDU string so isPdu holds, and stores the index; omitting the name
 * leaves it empty.
 */
package com.valtarex.genericPduPlugin.pushpull;

import com.valtarex.genericPduPlugin.nmms.model.Unit;

public abstract class PushPullPduObject extends PushPullObject {

	public PushPullPduObject(Unit cUnit, String name, String index)
	{
		super(cUnit, name, "avctCategoryPdu");
		this.m_index = index;
	}
	
	public PushPullPduObject(Unit cUnit,String index)
	{
		super(cUnit, "", "avctCategoryPdu");
		this.m_index = index;
	}

}
