/*
 * Stand-in for the Starla JLAN SMB client library's com.starla.smb.client.admin.SamrPipeFile (no registry serves it; the
 * SMB admin client used to list NT domain users and groups is not rebuilt in this build).
 */
package com.starla.smb.client.admin;

import com.starla.smb.SMBException;
import com.starla.smb.dcerpc.DCEException;
import com.starla.smb.dcerpc.PolicyHandle;
import com.starla.smb.dcerpc.info.UserInfo;
import com.starla.smb.nt.RIDList;
import com.starla.util.StringList;

import java.io.IOException;

/** The Security Accounts Manager (SAMR) pipe of an admin session. */
public abstract class SamrPipeFile
{
    /** @return the handle of the user, or null when the domain has no such user */
    public abstract PolicyHandle openUser(String domain, String userName)
        throws SMBException, DCEException, IOException;

    public abstract UserInfo queryUserInformation(PolicyHandle handle, int infoLevel)
        throws SMBException, DCEException, IOException;

    public abstract void closeHandle(PolicyHandle handle) throws SMBException, DCEException, IOException;

    public abstract StringList enumerateGroups(String domain) throws SMBException, DCEException, IOException;

    public abstract StringList enumerateAliases(String domain) throws SMBException, DCEException, IOException;

    public abstract RIDList getGroupsForUser(String domain, String userName)
        throws SMBException, DCEException, IOException;

    public abstract RIDList getAliasesForUser(String domain, String userName)
        throws SMBException, DCEException, IOException;
}
