package com.valtarex.dsview.server.model;

import com.valtarex.dsview.server.util.CalendarHelper;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.StringUtilities;

import java.util.Date;
import java.util.TimeZone;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("IntAuthenticationEntry")
public class IntAuthenticationEntry extends AbstractIntAuthenticationEntry {

    /**
     * Tests if a password matches stored password
     * 
     * @param szPassword unencrypted password data
     * 
     * @return true if the password data matches, false otherwise
     */
    public boolean matchPassword(String szPassword) {

        String szPasswordHash;
        try {
            szPasswordHash = StringUtilities.getShaHashAsHexString(getUserId() + 0L
                    + szPassword);
        } catch (ExceptionInvalidArgument eia) {
            throw new IllegalArgumentException("Error Converting Password to Hash!");
        } catch (ExceptionRequestFailed erf) {
            throw new IllegalArgumentException("Error Converting Password to Hash!");
        }

        return getPasswordHash().equals(szPasswordHash);
    }

    /**
     * Sets the Password as a one way hash.
     * 
     * @param szPassword the user's password
     */
    public void setPassword(String szPassword) {
        try {
            super.setPasswordHash(StringUtilities.getShaHashAsHexString(getUserId()
                    + 0L + szPassword));
        } catch (ExceptionInvalidArgument eia) {
            throw new IllegalArgumentException("Error Converting Password to Hash!");
        } catch (ExceptionRequestFailed erf) {
            throw new IllegalArgumentException("Error Converting Password to Hash!");
        }

        super.setCreationTime(new Date());
        setExpiresNextLogin(false);
    }

    /**
     * Prevents to set the creation time directly.
     * 
     * @param date - the creation date.
     */
    @Override
    public void setCreationTime(Date date) {
        throw new IllegalArgumentException(
                "Cannot Set Creation Time Directly! Use setPassword() instead.");
    }

    /**
     * Prevents to set the password hash directly.
     * 
     * @param szPasswordHash - the password.
     */
    @Override
    public void setPasswordHash(String szPasswordHash) {
        throw new IllegalArgumentException(
                "Cannot Set Password Hash Directly! Use setPassword() instead.");
    }

    /**
     * Determines if this password has exceeded the expiration date (if there one)
     * 
     * @return true if it has expired, false otherwise
     */
    public boolean isExpired() {
        if (getAcctExpires() == 0 || getExpirationDate() == null) {
            return false;
        }

        // The expiration date is stored in UTC; shift it to the local time zone.

        Date expDate = CalendarHelper.shiftTimeZone(getExpirationDate(),
                TimeZone.getTimeZone("UTC"), TimeZone.getDefault());

        return expDate.before(new java.util.Date());
    }
}
