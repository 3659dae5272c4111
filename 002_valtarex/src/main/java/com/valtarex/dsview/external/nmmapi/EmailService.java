/*
 * Lets add-ons check mail availability and send a message described by a map.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

public interface EmailService
{
    public boolean isMailServiceAvailable(Map options);
    
    public void sendEmail(Map message) throws DSViewException;
}
