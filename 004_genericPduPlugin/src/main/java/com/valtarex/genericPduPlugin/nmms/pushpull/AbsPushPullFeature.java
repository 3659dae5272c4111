/*
 * Abstract base for push-pull features that declares a control status OID field, which stays null
 * in the code here, and an init step that does nothing.
 */
package com.valtarex.genericPduPlugin.nmms.pushpull;

import com.valtarex.genericPduPlugin.nmms.interfaces.PushPullFeatureInterface;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import org.w3c.dom.Element;

public abstract class AbsPushPullFeature implements PushPullFeatureInterface
{
	protected String m_szControlStatusOid = null;
	
	public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
	{
	}
}
