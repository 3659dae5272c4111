package com.alvibex.massFWUpgrade.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class ApplicationRuntimeException.
 */
public class ApplicationRuntimeException extends RuntimeException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/** The error message. */
	private String errorMessage;
	
	/** The cause. */
	private Throwable cause;
	
	/** The logger. */
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Instantiates a new application runtime exception.
	 */
	public ApplicationRuntimeException(){

	}

	/**
	 * Instantiates a new application runtime exception.
	 *
	 * @param errorMessage the error message
	 * @param cause the cause
	 */
	public ApplicationRuntimeException(String errorMessage, Throwable cause){
		super(cause);
		this.errorMessage = errorMessage;
		this.cause = cause;
		// getMessage() is overridden, so the logged text includes the cause's message when there
		// is one.
		String message = getMessage();
		logger.info(message);
	}

	/**
	 * Instantiates a new application runtime exception.
	 *
	 * @param errorMessage the error message
	 */
	public ApplicationRuntimeException(String errorMessage){
		// This constructor leaves cause unset; only the supplied error message is recorded.
		super(errorMessage);
		this.errorMessage = errorMessage;
		logger.info(errorMessage);
	}

	/* (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	public String getMessage(){
		return ExceptionUtil.getExceptionMessage(errorMessage, cause);
	}

}
