package com.alvibex.massFWUpgrade.exception;

import com.alvibex.massFWUpgrade.util.MFWUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class ApplicationException.
 */
public class ApplicationException extends Exception {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The error code. */
	private String errorCode;
	
	/** The error params. */
	private String[] errorParams;
	
	/** The error message. */
	private String errorMessage;

	/** The logger. */
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Instantiates a new application exception.
	 */
	public ApplicationException(){

	}

	/**
	 * Instantiates a new application exception.
	 *
	 * @param cause the cause
	 */
	public ApplicationException(Throwable cause){
		super(cause);
		// Calling cause.getMessage() here throws NullPointerException if cause is null.
		errorMessage = cause.getMessage(); 
		logger.info(getMessage());
	}

	/**
	 * Instantiates a new application exception.
	 *
	 * @param errorMessage the error message
	 */
	public ApplicationException(String errorMessage){
		super(errorMessage);
		this.errorMessage = errorMessage; 
		logger.info(getMessage());
	}

	/**
	 * Instantiates a new application exception.
	 *
	 * @param errorCode the error code
	 * @param errorParams the error params
	 * @param errorMessage the error message
	 */
	public ApplicationException(String errorCode, String[] errorParams, String errorMessage){
		super(errorMessage);
		this.errorCode = errorCode;
		this.errorParams = errorParams;
		this.errorMessage = errorMessage; 
		logger.info(getMessage());
	}

	/**
	 * Instantiates a new application exception.
	 *
	 * @param errorMessage the error message
	 * @param cause the cause
	 */
	public ApplicationException(String errorMessage, Throwable cause){
		// The cause is passed without the message, so getMessage() combines errorMessage with the
		// cause's text.
		super(cause);
		this.errorMessage = errorMessage;
		logger.info(getMessage());
	}

	/**
	 * Instantiates a new application exception.
	 *
	 * @param errorCode the error code
	 * @param errorParams the error params
	 * @param errorMessage the error message
	 * @param cause the cause
	 */
	public ApplicationException(String errorCode, String[] errorParams, String errorMessage, Throwable cause){
		super(cause);
		this.errorCode = errorCode;
		this.errorParams = errorParams;
		this.errorMessage = errorMessage;
		logger.info(getMessage());
	}

	/* (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	public String getMessage(){
		// With a cause, the result is errorMessage, a line separator, "BECAUSE", another
		// separator, then the cause's message. Without a cause, it is errorMessage alone, which
		// may be null.
		return ExceptionUtil.getExceptionMessage(errorMessage, getCause());
	}

	/**
	 * Gets the error msg by code.
	 *
	 * @return the error msg by code
	 */
	public String getErrorMsgByCode(){
		String message = null;
		if(null != this.errorCode){
			// Looks up the code's template; each "[i]" placeholder is then replaced by
			// errorParams[i]. For example, "Limit [0] of [1]" with {"5","10"} gives "Limit 5 of
			// 10".
			message = MFWUtil.getAppErrorMessage(this.errorCode);
			if(null != message && null != this.errorParams){
				for(int i = 0; i < this.errorParams.length; i++){
					// A null element in errorParams makes replace throw NullPointerException.
					message = message.replace("[" + i + "]", this.errorParams[i]);
				}
			}
		}
		return message;
	}

	/**
	 * Gets the error code.
	 *
	 * @return the error code
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * Sets the error code.
	 *
	 * @param errorCode the new error code
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Gets the error params.
	 *
	 * @return the error params
	 */
	public String[] getErrorParams() {
		return errorParams;
	}

	/**
	 * Sets the error params.
	 *
	 * @param errorParams the new error params
	 */
	public void setErrorParams(String[] errorParams) {
		this.errorParams = errorParams;
	}

	/**
	 * Gets the error message.
	 *
	 * @return the error message
	 */
	public String getErrorMessage() {
		// A message resolved from the code takes precedence over the stored text; the stored text
		// is used only when there is no code or no template was found.
		String errorMsgByCode = getErrorMsgByCode();
		if(null != errorMsgByCode)
			return errorMsgByCode;
		return errorMessage;
	}

	/**
	 * Sets the error message.
	 *
	 * @param errorMessage the new error message
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
