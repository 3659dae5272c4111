/*
 * Stand-in for the Starla JLAN SMB client library's com.starla.smb.client.Session (no registry serves it; the
 * SMB admin client used to list NT domain users and groups is not rebuilt in this build).
 */
package com.starla.smb.client;

/** An SMB client session; here only the debug flags the callers set. */
public abstract class Session
{
    private static int s_debug = 0;

    public static void setDebug(int debugFlags)
    {
        s_debug = debugFlags;
    }
}
