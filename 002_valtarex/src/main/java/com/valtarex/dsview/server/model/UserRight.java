/*
 * Persistent user right entity whose static initialiser creates one monitor when the class loads,
 * and the monitor's constructor subscribes it to UserRight model events. Each insert, update or
 * delete event reloads the right by oid and passes its group id to
 * AuthorizerInternal.invalidateRights, clearing that group's cached rights.
 */
package com.valtarex.dsview.server.model;

import com.valtarex.dsview.server.auth.AuthorizerInternal;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("UserRight")
public class UserRight extends AbstractUserRight
{
    // This monitor invalidates the cached rights of a group whenever one of its
    // user rights is inserted, updated or deleted.
    private static class UserRightMonitor implements ModelListener
    {
        public UserRightMonitor()
        {
            UserRight.addModelListener(this);
        }

        @Override
        public void modelEvent(Class clazz, long lOid, String szEvent)
        {
            // Events for other model classes are ignored by comparing the fully qualified class
            // name.
            if (!clazz.getName().equals("com.valtarex.dsview.server.model.UserRight"))
            {
                return;
            }

            if (szEvent.equals(ModelListener.EVENT_DELETE) ||
                    szEvent.equals(ModelListener.EVENT_UPDATE) ||
                    szEvent.equals(ModelListener.EVENT_INSERT))
            {
                try
                {
                    UserRight ur = UserRight.find(lOid);
                    AuthorizerInternal.invalidateRights(new BigDecimal(ur.getGroupId()), null);
                }
                catch (SQLException ex)
                {
                    // A failed lookup is logged at SEVERE and swallowed, leaving the group's
                    // cached rights as they were.
                    Logger.getLogger(UserRight.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    static
    {
        new UserRightMonitor();
    }
}
