package com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.parser;

import com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.model.RPCSetting;

/**
 * This interface defines to parse the input with parameter type to return RPCSetting type object.
 *
 * @param <T> defines the input parameter type
 */
public interface IMibParser<T> {

    /**
     * This method will parse to <T> parameter to return RPCSetting object
     */
    RPCSetting parse(final T givenMib) throws Exception;

}
