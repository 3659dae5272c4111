/*
 * Pins the category to the target-device string so isOultet holds, and stores the outlet index;
 * omitting the name leaves it empty.
 */
package com.valtarex.genericPduPlugin.pushpull;

import com.valtarex.genericPduPlugin.nmms.model.Unit;

public abstract class PushPullOutletObject extends PushPullObject {

	public PushPullOutletObject(Unit cUnit, String name, String index)
	{
		super(cUnit, name, "avctCategoryTargetDevice");
		this.m_index = index;
	}
	
	public PushPullOutletObject(Unit cUnit, String index)
	{
		super(cUnit, "", "avctCategoryTargetDevice");
		this.m_index = index;
	}
}
