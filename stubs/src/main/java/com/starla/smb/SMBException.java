/*
 * Stand-in for the Starla JLAN SMB client library's com.starla.smb.SMBException (no registry serves it; the
 * SMB admin client used to list NT domain users and groups is not rebuilt in this build).
 */
package com.starla.smb;

public class SMBException extends Exception
{
    public SMBException(String message)
    {
        super(message);
    }
}
