/*
 * Stand-in for the Starla JLAN SMB client library's com.starla.smb.dcerpc.PolicyHandle (no registry serves it; the
 * SMB admin client used to list NT domain users and groups is not rebuilt in this build).
 */
package com.starla.smb.dcerpc;

/** A DCE/RPC policy handle returned by an open call; 20 opaque bytes. */
public class PolicyHandle
{
    private final byte[] m_handle;

    public PolicyHandle(byte[] handle)
    {
        m_handle = handle.clone();
    }

    public byte[] getBytes()
    {
        return m_handle.clone();
    }
}
