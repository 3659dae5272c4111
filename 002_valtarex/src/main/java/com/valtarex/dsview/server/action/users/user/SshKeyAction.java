/*
 * Lets an administrator view, replace or clear the one RSA public key kept for a user in that
 * user's own "SSHKeys" settings record. init loads the user and rejects users outside the caller's
 * active domain. It then leaves the user and the settings record as request attributes, plus the
 * key's bubble-babble fingerprint, bit length and type when a key is stored. startAction reads
 * those attributes, so init must run first on the same request. startAction drops any stored key,
 * then parses an uploaded key file, re-encodes the key and saves it, all between one begin and end
 * on the shared transaction.
 */
package com.valtarex.dsview.server.action.users.user;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.util.StringUtilities;
import com.google.inject.Inject;
import com.mindbright.jca.security.interfaces.RSAPublicKey;
import com.mindbright.ssh2.SSH2KeyFingerprint;
import com.mindbright.ssh2.SSH2PublicKeyFile;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.sql.SQLException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

public class SshKeyAction extends AbstractDSViewAction 
{

	/**
	 * Static, so one injected manager is shared by every instance of this action; startAction
	 * brackets its work with begin() and end() on it.
	 */
	@Inject protected static TransactionManager transaction;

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
			// The userId form value is cast straight to Long, so the form must declare it with
			// that type.
			User user = User.find( ((Long)daf.get("userId")).longValue() );

			// Virtual users are treated like missing ones: both stop here with a not-found error
			// and no request attributes set.
			if( user == null || user.isVirtual() )
			{
				errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError( "errors.user.notfound" ) );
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

			// The key lives in a settings record whose owner and target are both the user.
			Settings set = Settings.findByOwnerAndTargetAndName( user, user, "SSHKeys" );

			// With no record yet, an unsaved one is built here so startAction always finds a
			// Settings object to update.
			if( set == null )
			{
				set = GlobalInjectService.getService( Settings.class );
				set.setOwnerId( user.getOid() );
				set.setTargetId( user.getOid() );
				set.setName( "SSHKeys" );

				request.setAttribute( "SSHKeys", set );
			}

			request.setAttribute( "SSHKeys", set );
			String key = set.getProperty( "SSHKey" );
			String keyLength = set.getProperty( "SSHKeyLength" );

			// A key without a stored length counts as no key, so nothing is shown and startAction
			// skips its removal step.
			if( (key == null) || (keyLength == null) ) 
			{
				request.removeAttribute("existingKey");
			}
			else if( key != null )
			{
				try 
				{
					// The fingerprint is taken over the decoded stored bytes, the same encoding
					// startAction writes; a value that fails Base64 decoding is ignored and no
					// existing key is shown.
					byte[] raw = StringUtilities.decodeBase64(key);
					String babble = SSH2KeyFingerprint.bubbleBabble(raw);

					request.setAttribute("existingKey", babble);
					request.setAttribute("existingKeyLength", keyLength);
					request.setAttribute("existingKeyType", "RSA");
				} catch (ExceptionInvalidArgument eia) {}
			}
		} catch (SQLException ex) {
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError( "errors.db" ));
			markInError( request );
		}
	}

	public ActionForward startAction( ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request )
	{
		DynaActionForm daf = (DynaActionForm) form;

		try 
		{
			transaction.begin();

			// All three come from init on this same request.
			User user = (User)request.getAttribute( "user" );
			Object sshKey = request.getAttribute("existingKey");

			Settings set = (Settings)request.getAttribute("SSHKeys");

			// Any stored key is cleared first, so a request without a file deletes the key and one
			// with a file replaces it.
			if( sshKey != null )
			{
				Properties props = set.getProperties();
				props.remove("SSHComment");
				props.remove("SSHKey");
				props.remove("SSHKeyLength");

				set.setProperties(props);
				try
				{
					set.save(transaction);
				}
				catch( SQLException sqle )
				{ 
					transaction.setRollbackOnly();
					errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError( "errors.db" ));
				}

				request.removeAttribute("existingKey");
			}

			FormFile ffSSHKey = (FormFile)daf.get( "sshKeyFile" );

			if (ffSSHKey != null)
			{
				SSH2PublicKeyFile keyFile = new SSH2PublicKeyFile();
				keyFile.load(ffSSHKey.getInputStream());		
				// Only an algorithm name containing rsa or RSA passes; anything else becomes
				// FileNotFoundException so it reaches the format-error catch below.
				if ((keyFile.getAlgorithmName().indexOf("rsa")<0) && (keyFile.getAlgorithmName().indexOf("RSA")<0)) throw new java.io.FileNotFoundException();

				RSAPublicKey mindPubKey = (RSAPublicKey)keyFile.getPublicKey();
				
				byte[] raw = null;
				Integer bitLength = null;

				try
				{
					// Rebuilding the key through the JCA KeyFactory makes getEncoded() return the
					// X.509 SubjectPublicKeyInfo bytes that are Base64-stored here and
					// fingerprinted below.
					RSAPublicKeySpec rsaKeySpec = new RSAPublicKeySpec(
						mindPubKey.getModulus(),
						mindPubKey.getPublicExponent() );	   
					
					KeyFactory keyFactory = KeyFactory.getInstance("RSA");
					java.security.PublicKey publicKey = keyFactory.generatePublic( rsaKeySpec );

					raw = publicKey.getEncoded();
					String value = StringUtilities.encodeAsBase64(raw);

					Properties props = set.getProperties(); 
					props.setProperty( "SSHComment", keyFile.getComment() );
					props.setProperty( "SSHKey", value );

					BigInteger expon = rsaKeySpec.getModulus();
					// Modulus bit length rounded up to a whole byte and given in bits: a 1023-bit
					// modulus gives (1023 + 7) / 8 * 8 = 1024, a 2048-bit one gives 2048.
					bitLength = new Integer( (expon.bitLength() + 7) / 8 * 8); 
					props.setProperty( "SSHKeyLength", bitLength.toString() );

					// A key over 1024 bits is refused before setProperties and save; the exception
					// skips the display step too, since only the outer catch handles it.
					if (bitLength.intValue()>1024)
						throw new ExceptionNotSupported();

					set.setProperties(props);

					set.save(transaction);
				} 
				catch (SQLException sqle)
				{ 
					transaction.setRollbackOnly();
					errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError( "errors.db" ));
				}
				catch (java.security.NoSuchAlgorithmException nsae)
				{
					// Both key-building failures happen before raw is assigned, so raw stays null
					// and no fingerprint is shown.
					errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError( "errors.db" ) );
				}
				catch (InvalidKeySpecException inkex)
				{
					errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError( "errors.db" ) );
				}

				// The displayed fingerprint comes from the stored X.509 encoding, as in init, and it
				// appears only when a length was computed, i.e. parsing got that far.
				String babble = (raw != null) ? SSH2KeyFingerprint.bubbleBabble(raw) : null;
				if ((babble!=null)&&(bitLength!=null))
				{
					request.setAttribute("existingKey", babble);
					request.setAttribute("existingKeyLength", bitLength.toString());
					request.setAttribute("existingKeyType", "RSA");
				}
			}

			// audit event only needed if there are no form errors
			if ( errors.size() == 0 )
			{
				String szAdmin = User.getThreadUser().getName();
				AuditLogService.log( User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_USER_MODIFIED, szAdmin, new String[]{user.getName()} );
			}
		}
		catch( com.mindbright.ssh2.SSH2Exception sshe ) //parsing file throws this
		{
			ResourceBundle rb = DSViewI18n.getResourceBundle();            
			errors.add("sshKeyFile", new ActionError( "errors.sshKeyFile.format", rb.getString("users.accounts.sshkey.label.sshKey") ) );              
		}
		catch( java.io.FileNotFoundException fnfe ) //a non-RSA key throws this
		{
			ResourceBundle rb = DSViewI18n.getResourceBundle();            
			errors.add("sshKeyFile", new ActionError( "errors.sshKeyFile.format", rb.getString("users.accounts.sshkey.label.sshKey") ) );              
		}
		catch( java.io.IOException ex ) // reading the uploaded file throws this
		{
			ResourceBundle rb = DSViewI18n.getResourceBundle();            
			errors.add("sshKeyFile", new ActionError( "errors.sshKeyFile.format", rb.getString("users.accounts.sshkey.label.sshKey") ) );              
		}
		catch( ExceptionNotSupported ens )
		{
			// Raised by the size check; its label comes from a different bundle key than the
			// format errors use.
			ResourceBundle rb = DSViewI18n.getResourceBundle();            
			errors.add("sshKeyFile", new ActionError( "errors.sshKeyFile.invalidKeyLength", rb.getString("profile.preferences.sshkey.label.sshKey") ) );              
		}
		catch( Exception ex ) 
		{ 
			// Anything else, such as the parsed key failing the cast to RSAPublicKey, marks the
			// transaction for rollback and reports a database error.
			transaction.setRollbackOnly();
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError( "errors.db" ));
		} 
		finally 
		{
			transaction.end();
		}

		return mapping.getInputForward();
	}
}
