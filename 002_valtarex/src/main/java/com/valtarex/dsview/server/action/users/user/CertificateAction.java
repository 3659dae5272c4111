package com.valtarex.dsview.server.action.users.user;

import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.User;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Struts action that shows and replaces the certificate of the user named by the form's
 * "userId", gated by the domain user view and edit rights. Saving works as on the user's own
 * certificate preference page.
 */
public class CertificateAction extends com.valtarex.dsview.server.action.profile.preferences.CertificateAction
{
	public RightsRule getReadRightsRule()
	{
		return new RightsRule( "DOMAIN_USER_VIEW" );
	}

	public RightsRule getWriteRightsRule()
	{
		return new RightsRule( "DOMAIN_USER_EDIT" );
	}

	public void init( ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm )
	{
		DynaActionForm daf = (DynaActionForm)form;

		try
		{
			User user = User.find( ((Long)daf.get("userId")).longValue() );

			if( user == null || user.isVirtual() )
			{
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError( "errors.user.notfound" ) );
				markInError( request );
				return;
			}

			// Check we are allowed access to the target user before proceeding.
			if( user.getActiveDomainId() != User.getThreadUser().getActiveDomainId() )
			{
				markUnauthorized( request );
				return;
			}

			request.setAttribute( "user", user );

			Certificate cert = user.getCertificate();
			if( cert != null )
				request.setAttribute( "cert", cert );
			else
				request.removeAttribute( "cert" );
		}
		catch (SQLException ex)
		{
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError( "errors.db" ));
			markInError( request );
		}
	}
}
