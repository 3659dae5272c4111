/*
 * Lets each setting model compare itself with another of its own type.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.model;

public interface IRPCValidation<T> {
	abstract boolean matchWith(T t);
}
