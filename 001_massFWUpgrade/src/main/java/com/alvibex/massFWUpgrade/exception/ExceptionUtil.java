package com.alvibex.massFWUpgrade.exception;

/**
 * The Class ExceptionUtil.
 */
public class ExceptionUtil {

	/**
	 * Gets the exception message.
	 *
	 * @param errorMessage the error message
	 * @param cause the cause
	 * @return the exception message
	 */
	public static String getExceptionMessage(String errorMessage, Throwable cause){
		if(null != cause){
			String msg = cause.getMessage();
			// The 5 is only the starting capacity; the builder grows as needed.
			StringBuilder sb = new StringBuilder(5);
			sb.append(errorMessage);
			// The platform line separator is used so each part appears on its own line in the log.
			sb.append(System.getProperty("line.separator"));
			sb.append("BECAUSE");
			sb.append(System.getProperty("line.separator"));
			sb.append(msg);
			errorMessage = sb.toString(); 
		}
		return errorMessage;
	}
}
