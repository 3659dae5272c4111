/*
 * Stand-in for the Starla JLAN SMB client library's com.starla.netbios.NetBIOSSession (no registry serves it; the
 * SMB admin client used to list NT domain users and groups is not rebuilt in this build).
 */
package com.starla.netbios;

/** NetBIOS session settings of the SMB client. */
public final class NetBIOSSession
{
    /** How NetBIOS names are resolved: 1 DNS, 2 WINS, 3 both. */
    private static int s_lookupType = 3;

    private NetBIOSSession()
    {
    }

    public static void setLookupType(int lookupType)
    {
        s_lookupType = lookupType;
    }
}
