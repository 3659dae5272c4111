package com.valtarex.dsview.server.service.delegate;

import java.util.Properties;

/**
 * RemoteDelegateContext defines concrete class used to store the context of a
 * delegate additons and removals.  It is used by delegates that run on 
 * subordinate servers.
 *  
 *
 */
class RemoteDelegateContext extends AbsDelegateContext
{
	/**
	 * Takes the same arguments as LocalDelegateContext but has no delegate thread attached.
	 */
	public RemoteDelegateContext (String szProxyGuid, String szRequestorGuid, String szTargetGuid, String szDelegate, long lTaskOid, long lUserOid, Properties props)
	{
		super(szProxyGuid,  szRequestorGuid, szTargetGuid, szDelegate, lTaskOid, lUserOid,  props);
	}
}
