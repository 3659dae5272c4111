/*
 * Stand-in for the Starla JLAN SMB client library's com.starla.smb.dcerpc.DCEException (no registry serves it; the
 * SMB admin client used to list NT domain users and groups is not rebuilt in this build).
 */
package com.starla.smb.dcerpc;

public class DCEException extends Exception
{
    public DCEException(String message)
    {
        super(message);
    }
}
