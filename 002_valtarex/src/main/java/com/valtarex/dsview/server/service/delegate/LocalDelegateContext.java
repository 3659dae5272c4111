package com.valtarex.dsview.server.service.delegate;

import java.util.Properties;

/**
 * LocalDelegateContext defines concrete class used to store the context of a
 * delegate additons.  It is used by delegates that run locally.
 *  
 *
 */
class LocalDelegateContext extends AbsDelegateContext
{
	public LocalDelegateContext (String szProxyGuid, String szRequestorGuid, String szTargetGuid, String szDelegate, long lTaskOid, long lUserOid, Properties props)
	{
		super(szProxyGuid,  szRequestorGuid, szTargetGuid, szDelegate, lTaskOid, lUserOid,  props);
	}
	
	
	/**
	 * Called by DelegateThread's constructor with the thread that will run this delegate, before
	 * that thread starts.
	 */
	public void setDelegateThread(Thread dt)
	{
		m_tDelegate = dt;
	}
}
