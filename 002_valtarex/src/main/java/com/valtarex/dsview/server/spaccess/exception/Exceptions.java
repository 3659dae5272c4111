/*
 * Static helpers that each build one of the package's checked exceptions and throw it at once, so
 * none of them ever returns normally.
 */
package com.valtarex.dsview.server.spaccess.exception;

public class Exceptions {
	/**
	 * These are declared void, so a caller in a method that returns a value still needs its own
	 * return or throw after the call to satisfy the compiler.
	 */
	public static void notFound(String id, String message)
			throws NotFoundException {
		throw new NotFoundException(id, message);

	}

	public static void noEnoughPort() throws NoEnoughPortExcepion {
		throw new NoEnoughPortExcepion();
	}

	public static void repeatListening(String port, String clientIp)
			throws RepeatListeningException {
		throw new RepeatListeningException(port, clientIp);
	}

	public static void errorSecurityMode(String port, boolean expectedSSL)
			throws ErrorSecurityModeException {
		throw new ErrorSecurityModeException(port,expectedSSL);
	}
	
	public static void cannotAdd(String message)
			throws CannotAddException {
		throw new CannotAddException(message);
	}
}
