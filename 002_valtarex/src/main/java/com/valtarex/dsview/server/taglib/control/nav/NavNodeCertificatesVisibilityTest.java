package com.valtarex.dsview.server.taglib.control.nav;

import com.valtarex.dsview.server.action.users.authserver.AuthServerUtil;
import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.taglib.control.NavNodeAccessibiltyTest;
import com.valtarex.dsview.server.taglib.control.NavNodeTree;

/*
 * The Certificates node of an authentication server: shown where CertificatesAction serves it, an
 * LDAP or Active Directory server that checks its certificate (SSL mode 2, read as that action reads it).
 */
public class NavNodeCertificatesVisibilityTest implements NavNodeAccessibiltyTest
{
	public boolean isNavNodeAccessible(DbBean targetDBbean, NavNodeTree navNodeTree)
	{
		if (!(targetDBbean instanceof AuthServer)) return false;
		AuthServer authServer = (AuthServer) targetDBbean;
		return (authServer.getType() == AuthServer.AUTH_SERVER_TYPE_LDAP || authServer.getType() == AuthServer.AUTH_SERVER_TYPE_ACTIVE_DIRECTORY)
			&& AuthServerUtil.getSSLMode(authServer.getProperty("ssl", ""), authServer.getProperty("ip." + 0, "")) == 2;
	}
}
