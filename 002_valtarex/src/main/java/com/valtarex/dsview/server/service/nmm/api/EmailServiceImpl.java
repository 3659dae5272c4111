/*
 * Sends email for external callers after checking that NMM is running and that the request map
 * carries the email classification, taking recipients, sender, subject, body and optional MIME
 * type from the map and passing them to EmailNotificationService. JavaMail failures are turned
 * into DSViewExceptions whose messages are built from the shared resource bundle by formatError,
 * with code 1010 for a malformed address, 1011 when the send reports invalid addresses and 1012
 * for other failures. A map with another classification is only logged: isMailServiceAvailable
 * then returns false and sendEmail returns without sending or throwing.
 */
package com.valtarex.dsview.server.service.nmm.api;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.EmailService;
import com.valtarex.dsview.server.service.audit.EmailNotificationService;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;

import java.text.MessageFormat;
import java.util.Map;
import java.util.ResourceBundle;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.internet.AddressException;

/**
 * This class implements the External API for MailService. It implements the
 * service by calling the NmmApi for its needs.
 * 
 *
 */
public class EmailServiceImpl implements EmailService {
	/**
	 * Consulted on every call for the NMM state; the constructor stores it without checking for
	 * null.
	 */
	private NmmApi m_nmmApi = null;
	private static final String TRACE_CONTEXT = "EmailServiceImpl";

	// for errors
	static private ResourceBundle rb = DSViewI18n.getResourceBundle();

	public EmailServiceImpl(NmmApi nmmApi) {
		m_nmmApi = nmmApi;
	}

	/**
	 * Checks whether the mail service is available.
	 * @param paramMap the email service map
	 *
	 */
	@Override
	public boolean isMailServiceAvailable(Map paramMap) {
	    // check that nmm is running
		if (m_nmmApi.getNmm().isNmmDisabled()) {
			// A disabled NMM is reported as false here, whereas sendEmail goes through
			// NmmHelper.checkNmmDisabled instead.
			return false;
		}

	    // check that the message is an email classification
		if (MapHelper.isEmailServiceClassification(paramMap)) {
			// check that the email server is available
			return EmailNotificationService.isMailServerAvailable();
		}
		
		// wrong kind of basket
		DebugHelper.showErrorMsg(TRACE_CONTEXT, ".isMailServiceAvailable invalid classification. Expecting " 
		        + "AvctEmailMessageToAddresses" 
				+ " received " + paramMap.get("AvctClassification"));
		
		// Reached only for a map without the email classification, after the error is logged.
		return false;
	}

	/**
	 * Sends an email message given a well formed Map.
	 * 
	 * The map will have the following keys:
     * 
     *      Key                            Value
     *      ---------------------------------------------------------
     *      AvctClassification              email service classification
     *      AvctEmailMessageToAddresses     string (comma delim)
     *      AvctEmailMessageFromAddress     string
     *      AvctEmailMessageSubject   string
     *      AvctEmailMessageBody      string
     *      AvctEmailMimeType               (optional)
     * 
	 * @see com.valtarex.dsview.external.nmmapi.EmailService#sendEmail(java.util.Map)
	 */
	@Override
	public void sendEmail(Map paramMap) throws DSViewException {
        NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());
        if (MapHelper.isEmailServiceClassification(paramMap)) {
        	// Each value is cast to String, so a non-String value raises ClassCastException;
        	// absent keys yield null, which is passed on unchanged.
        	String szToAddresses = (String) paramMap.get("AvctEmailMessageToAddresses");
        	String szFromAddress = (String) paramMap.get("AvctEmailMessageFromAddress");
        	String szSubject = (String) paramMap.get("AvctEmailMessageSubject");
        	String szBody = (String) paramMap.get("AvctEmailMessageBody");
        	String szMimeType = (String) paramMap.get("AvctEmailMimeType");
        	
        	try {
        		// The handlers are ordered from specific to general because AddressException and
        		// SendFailedException both extend MessagingException; moving the general handler
        		// first would swallow their codes.
        		EmailNotificationService.sendEmailNotification(szToAddresses, 
        				szFromAddress, szSubject, szBody, szMimeType);
        	} catch(AddressException ae) {
        		String szKey = "emailnotifications.send.failed.addressFormat";
        		// Only the subject fills placeholder {0}; MessageFormat renders a null subject as
        		// the text "null".
        		String[] obj = {szSubject};
        		String szMessage = formatError(szKey, obj);   		
        		DebugHelper.showErrorMsg(TRACE_CONTEXT, ".sendEmail " 
        		        + szMessage);
        		throw new DSViewException(szMessage, 1010);
        	} catch(SendFailedException sfe) {
        		boolean bIsAddressError = false;
                // getInvalidAddresses returns null when the failure named no bad recipients, which
                // sends control to the general-failure branch below.
                Address[] aInvalidAddresses = sfe.getInvalidAddresses();
                if (aInvalidAddresses != null) {
                	bIsAddressError = true;
                    // Addresses are joined with bare commas, so invalid a@x and b@y give "a@x,b@y"
                    // as placeholder {1}.
                    StringBuffer sb = new StringBuffer();
                    for (int nAddress = 0; nAddress < aInvalidAddresses.length; nAddress++) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        // get the address
                        String szAddress = aInvalidAddresses[nAddress].toString();
                        sb.append(szAddress);
                    }

                    String szKey = "emailnotifications.send.failed.invalidAddresses";
                    String[] obj = {szSubject, sb.toString()}; 
                    String szMessage = formatError(szKey, obj);
            		DebugHelper.showErrorMsg(TRACE_CONTEXT, ".sendEmail " 
            		        + szMessage);
            		throw new DSViewException(szMessage, 1011);
            	}
                // Reached only when no invalid addresses were reported; an empty string stands in
                // for a null subject here.
                if (!bIsAddressError) {
            		String szKey = "emailnotifications.send.failed.general";
            		String[] obj =  new String[1]; 
            		obj[0] = (szSubject == null ? "" : szSubject);
            		String szMessage = formatError(szKey, obj);
            		DebugHelper.showErrorMsg(TRACE_CONTEXT, ".sendEmail " 
            		        + szMessage);
            		throw new DSViewException(szMessage, 1012);
                }
        	} catch(MessagingException me) {
        		String szKey = "emailnotifications.send.failed.general";
        		String[] obj = new String[1]; 
        		// In this general branch a null subject is replaced by the recipient list rather
        		// than by an empty string.
        		obj[0] = (szSubject == null ? szToAddresses : szSubject);
        		String szMessage = formatError(szKey, obj);
        		DebugHelper.showErrorMsg(TRACE_CONTEXT, ".sendEmail " + szMessage);
        		throw new DSViewException(szMessage, 1012);
        	}        		
        } else {
		// wrong kind of basket
		DebugHelper.showErrorMsg(TRACE_CONTEXT, ".sendEamil invalid classification. Expecting " 
		        + "AvctEmailMessageToAddresses" 
				+ " received " + paramMap.get("AvctClassification"));
        }
	}

    private String formatError(String szKey, String[] objs) {
    	// ResourceBundle.getString throws MissingResourceException for an absent key, which would
    	// then escape in place of the intended DSViewException.
    	String szPattern = rb.getString(szKey);
		MessageFormat form = new MessageFormat(szPattern);
		return form.format(objs);
	
	}
}
