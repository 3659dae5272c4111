/*
 * Base for named objects tied to a Unit and a category string; subclasses fix the category and
 * index and implement pushName and pullName against a PluginSnmpConnection, either of which may
 * throw NmmOperationException.
 */
package com.valtarex.genericPduPlugin.pushpull;

import com.valtarex.genericPduPlugin.network.PluginSnmpConnection;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

public abstract class PushPullObject {

	protected String m_catType = null;
	protected String m_name = null;
	/**
	 * Stays null in this class; only the subclass constructors set it.
	 */
	protected String m_index = null;
	protected Unit m_cUnit = null;
	

	public PushPullObject( )
	{
	}
	
	public PushPullObject(Unit cUnit, String name, String category)
	{
		this.m_name = name;
		this.m_catType = category;
		this.m_cUnit = cUnit;
	}
	
	public String getName()
	{
		return m_name;
	}
	
	public String getCategoryType()
	{
		return m_catType;
	}

	/**
	 * Exact, case-sensitive match on the category set at construction.
	 */
	public boolean isPdu()
	{
		return m_catType.equals("avctCategoryPdu");
	}
	
	public boolean isOultet()
	{
		return m_catType.equals("avctCategoryTargetDevice");
	}

	public abstract void pushName(PluginSnmpConnection cConnection ) throws NmmOperationException;
	public abstract String pullName(PluginSnmpConnection cConnection ) throws NmmOperationException;

}
