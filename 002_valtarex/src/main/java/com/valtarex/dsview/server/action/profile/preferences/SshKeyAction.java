/*
 * Lets a signed-in user view, replace or remove the RSA public key kept in their own settings
 * record named SSHKeys. init finds or builds that record and puts it on the request with the user;
 * when a key is stored, it also adds the key's bubble-babble fingerprint and bit length.
 * startAction reads those request attributes back, so it depends on init having run for the same
 * request. It removes any stored key, then parses an uploaded key file and re-encodes and saves
 * RSA keys inside the shared static transaction. Database, file and key-length failures become
 * form errors, and an audit entry is written only when no errors were collected.
 */
package com.valtarex.dsview.server.action.profile.preferences;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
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
import com.mindbright.ssh2.SSH2Exception;
import com.mindbright.ssh2.SSH2KeyFingerprint;
import com.mindbright.ssh2.SSH2PublicKeyFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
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
     * Static, so it is shared by all instances; startAction opens it with begin and closes it in
     * its finally block, so a failure only marks it rollback-only rather than ending it early.
     */
    @Inject protected static TransactionManager transaction;
    
	public void init(ActionMapping mapping,
			ActionForm form,
			ActionErrors errors,
			HttpServletRequest request,
			boolean bInitializeForm)
	{
		DynaActionForm daf = (DynaActionForm)form;

		try
		{
		    // A missing thread user or a virtual user is rejected before anything else, because
		    // every later step reads the user's oid and domain.
		    User user = User.getThreadUser();
		    if (user == null || user.isVirtual())
		    {
		        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
		                "errors.user.notfound"));
		        markInError(request);
		        return;
		    }
		    
			if (user.getActiveDomainId() == User.getThreadUser().getActiveDomainId())
				daf.set("userId", new Long(user.getOid()));
			else
			{
				markUnauthorized(request);
				return;
			}
			
			// startAction reads this attribute back to name the modified user in the audit log.
			request.setAttribute("user", user);
    		
			// Owner and target are both the current user. When no record exists, a new one is
			// built and filled in, and it is only written to the database if startAction later
			// saves it.
			Settings set = Settings.findByOwnerAndTargetAndName(user, user, "SSHKeys"); 
			if (set == null)
			{
				set = GlobalInjectService.getService(Settings.class);
				set.setOwnerId(user.getOid());
				set.setTargetId(user.getOid());
				set.setName("SSHKeys");
				request.setAttribute("SSHKeys", set);
			}
			request.setAttribute("SSHKeys", set);
			
			// A fingerprint is shown only when both the encoded key and its length are stored; if
			// either is missing, the upload branch is taken.
			String key = set.getProperty("SSHKey");
			String keyLength = set.getProperty("SSHKeyLength");
			
			if (key != null && keyLength != null)
			{
			    try  // a key that cannot be decoded leaves no fingerprint on the page
			    {
			        // The stored value is the Base64 text written by startAction, so decoding it
			        // gives back the encoded key bytes that the fingerprint is computed from.
			        byte[] raw = StringUtilities.decodeBase64(key);
			        
			        String babble = SSH2KeyFingerprint.bubbleBabble(raw);  // convert fingerprint to "babble" format
			        
			        request.setAttribute("existingKey", babble);
			        request.setAttribute("existingKeyLength", keyLength);
			        request.setAttribute("existingKeyType", "RSA");
			    }
			    catch (ExceptionInvalidArgument eia)
			    {
			    }
			}
			else // if no key, remove key from request so that the upload form will be presented on the HTML page
	            request.removeAttribute("existingKey");
		}
		catch (SQLException ex)
		{
			// A database failure leaves the request marked in error with the generic db message.
			errors.add(ActionErrors.GLOBAL_ERROR,
					new ActionError("errors.db"));
			markInError(request);
		}
	}
	
	public ActionForward startAction(ActionMapping mapping,
			ActionForm form,
			ActionErrors errors,
			HttpServletRequest request)
	{
	    DynaActionForm daf = (DynaActionForm)form;
	    try
        {
            // The transaction begins first, so removing the old key and saving the new one happen
            // in the same transaction.
            transaction.begin();
            User user = (User) request.getAttribute("user");
            Object sshKey = request.getAttribute("existingKey");
            Settings set = (Settings) request.getAttribute("SSHKeys");
            // A fingerprint on the request means init found a stored key. It is deleted first, so
            // an upload replaces rather than adds, and a submit with no file only removes the key.
            if (sshKey != null)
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
                catch (SQLException sqle)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                    transaction.setRollbackOnly();
                }
                // Clearing the attribute makes the page show the upload form again unless a new
                // key is saved below.
                request.removeAttribute("existingKey");
            }
            FormFile ffSSHKey = (FormFile) daf.get("sshKeyFile"); // upload the file and save it

            // put into database
            if (ffSSHKey != null && ffSSHKey.getFileSize() > 0)
            {
                 // Load failures are reported through the format-error handlers at the end of the
                 // method.
                 SSH2PublicKeyFile keyFile = new SSH2PublicKeyFile();
                 keyFile.load(ffSSHKey.getInputStream());
                 // The algorithm name only has to contain rsa in lower or upper case. Anything
                 // else throws FileNotFoundException and gets the same format error as an
                 // unreadable file.
                 if (keyFile.getAlgorithmName().indexOf("rsa") >= 0 ||keyFile.getAlgorithmName().indexOf("RSA") >= 0)
                 {
                     RSAPublicKey mindPubKey = (RSAPublicKey) keyFile.getPublicKey();
                     /*
                      * At this point, mindPubKey is a com.mindbright.jca.security.interfaces.RSAPublicKey.  
                      * It is rebuilt as a java.security.PublicKey so its encoded
                      * form can be obtained.
                      */              
                     byte[] raw = null;
                     Integer bitLength = null;
                     
                     try
                     {
                         RSAPublicKeySpec rsaKeySpec = new RSAPublicKeySpec(mindPubKey.getModulus(),
                                                                            mindPubKey.getPublicExponent());

                         // A failure in getInstance or generatePublic lands in the two catch
                         // blocks below, which add a db error.
                         KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                         PublicKey publicKey = keyFactory.generatePublic(rsaKeySpec);
                         
                         raw = publicKey.getEncoded();   // get the bits of the public key
                         
                         // This Base64 text is what init later decodes to show the fingerprint.
                         String value = StringUtilities.encodeAsBase64(raw);
                         Properties props = set.getProperties();
                         props.setProperty("SSHComment", keyFile.getComment());
                         props.setProperty("SSHKey", value); 
                         
                         BigInteger expon = rsaKeySpec.getModulus(); 
                         // Rounds the modulus bit count up to whole bytes and expresses it in
                         // bits: a 1023-bit modulus gives (1023+7)/8 = 128, times 8 = 1024, and a
                         // 2048-bit modulus gives 2048.
                         bitLength = new Integer(((expon.bitLength()+7)/8)*8);
                         props.setProperty("SSHKeyLength", bitLength.toString());

                         // check key length cap and load it into properties
                         if (bitLength.intValue() > 1024)
                         {
                             // Keys over 1024 bits, such as the 2048 case, skip the save and end
                             // in the invalidKeyLength error with the transaction rolled back.
                             throw new ExceptionNotSupported();
                         }
                         
                         set.setProperties(props);
                         set.save(transaction);
                     }
                     catch (SQLException sqle) 
                     {
                         errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                         transaction.setRollbackOnly();
                     }
                     catch (NoSuchAlgorithmException nsae)
                     {
                         errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                     }
                     catch (InvalidKeySpecException inkex)
                     {
                         errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                     }
                     
                     // now create the bubble babble
                     String babble = SSH2KeyFingerprint.bubbleBabble(raw);

                     // now setup for the jsp page
                     
                     if (babble != null && bitLength != null)
                     {
                         // Setting these again makes the page show the new key's fingerprint
                         // instead of the upload form.
                         request.setAttribute("existingKey", babble); // fingerprint
                         request.setAttribute("existingKeyLength", bitLength.toString()); // key bit length
                         request.setAttribute("existingKeyType", "RSA"); // key algorithm type
                     }
                 }
                 else
                     throw new FileNotFoundException();
            }
            // Only a run that collected no errors is audited, naming both the acting user and the
            // modified user.
            if (errors.size() == 0)
            {
                String szAdmin = User.getThreadUser().getName();
                AuditLogService.log(User.getThreadUser().getActiveDomain(),
                        AuditEvent.EVENT_USER_MODIFIED, szAdmin, 
                        new String[] { user.getName() });
            }
        }
        catch (SSH2Exception sshe)
        {
            // Each handler below marks the transaction rollback-only and attaches its error to the
            // sshKeyFile field, using the localized field label.
            transaction.setRollbackOnly();
            ResourceBundle rb = DSViewI18n.getResourceBundle();
            errors.add("sshKeyFile", new ActionError(
                    "errors.sshKeyFile.format", rb
                            .getString("profile.preferences.sshkey.label.sshKey")));
            
        }
        catch (FileNotFoundException fnfe)
        {
            transaction.setRollbackOnly();
            ResourceBundle rb = DSViewI18n.getResourceBundle();
            errors.add("sshKeyFile", new ActionError(
                    "errors.sshKeyFile.format", rb
                            .getString("profile.preferences.sshkey.label.sshKey")));   
        }
        catch (IOException ex)
        {
            transaction.setRollbackOnly();
            ResourceBundle rb = DSViewI18n.getResourceBundle();
            errors.add("sshKeyFile", new ActionError(
                    "errors.sshKeyFile.format", rb
                            .getString("profile.preferences.sshkey.label.sshKey")));
        }
        catch (ExceptionNotSupported ens)
        {
            // Key-length failures get their own message instead of the format one.
            transaction.setRollbackOnly();
            ResourceBundle rb = DSViewI18n.getResourceBundle();
            errors.add("sshKeyFile", new ActionError(
                    "errors.sshKeyFile.invalidKeyLength", rb
                            .getString("profile.preferences.sshkey.label.sshKey"))); 
        }
        finally
        {
            // Runs on every path, including after rollback-only was set, so the transaction is
            // always ended.
            transaction.end();
        }
        // Every outcome returns to the input page, which then shows the errors, the fingerprint or
        // the upload form.
        return mapping.getInputForward();
	}
}
