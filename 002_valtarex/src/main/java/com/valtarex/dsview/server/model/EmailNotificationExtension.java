/*
 * Persistent piece of an email notification's event or unit-group list. setType accepts only the
 * two type codes defined here.
 */
package com.valtarex.dsview.server.model;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("EmailNotificationExtension")
public class EmailNotificationExtension extends AbstractEmailNotificationExtension  {

    public static final int TYPE_EVENTS = 1;
    public static final int TYPE_UNIT_GROUPS= 2;
    
    /**
     * Any other value throws IllegalArgumentException before the inherited setter runs, so the
     * stored type stays unchanged.
     */
    @Override
    public void setType(int nType) {
        if(nType != EmailNotificationExtension.TYPE_EVENTS &&
                nType != EmailNotificationExtension.TYPE_UNIT_GROUPS)
            throw new IllegalArgumentException("EmailNotificationExtension, invalid type received. Type received =  " + nType);
        super.setType(nType);
    }
    
}
