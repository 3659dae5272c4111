/*
 * Stand-in for the Starla JLAN SMB client library's com.starla.smb.client.admin.AdminSession (no registry serves it; the
 * SMB admin client used to list NT domain users and groups is not rebuilt in this build).
 */
package com.starla.smb.client.admin;

import com.starla.smb.SMBException;
import com.starla.smb.dcerpc.DCEException;
import com.starla.util.StringList;

import java.io.IOException;

/** An SMB session on a server's IPC$ share, for remote administration calls. */
public abstract class AdminSession
{
    public abstract StringList getUserList() throws SMBException, DCEException, IOException;

    public abstract SamrPipeFile openSecurityAccountsManagerPipe() throws SMBException, DCEException, IOException;

    public abstract void closePipes() throws SMBException, IOException;

    public abstract void CloseSession() throws SMBException, IOException;
}
