/*
 * Stand-in for the Starla JLAN SMB client library's com.starla.smb.client.SessionFactory (no registry serves it; the
 * SMB admin client used to list NT domain users and groups is not rebuilt in this build).
 */
package com.starla.smb.client;

import com.starla.smb.PCShare;
import com.starla.smb.SMBException;
import com.starla.smb.client.admin.AdminSession;

import java.io.IOException;

/**
 * Opens SMB sessions. The settings are kept, but no session can be opened: OpenAdminSession always
 * fails with SMBException, so the NT domain user and group lists stay unavailable.
 */
public final class SessionFactory
{
    private static int s_dialects = 0;
    private static boolean s_debug = false;
    private static boolean s_sessionDebug = false;
    private static int s_primaryProtocol = 0;
    private static int s_secondaryProtocol = 0;

    private SessionFactory()
    {
    }

    /** Adds an SMB dialect (a bit mask) to those the client offers. */
    public static void enableDialect(int dialect)
    {
        s_dialects |= dialect;
    }

    public static void enableDebug()
    {
        s_debug = true;
    }

    public static void setSessionDebug(boolean debug)
    {
        s_sessionDebug = debug;
    }

    /** Sets the transports to try first and second (1 NetBIOS, 2 native SMB over TCP). */
    public static void setProtocolOrder(int primary, int secondary)
    {
        s_primaryProtocol = primary;
        s_secondaryProtocol = secondary;
    }

    /** @throws SMBException always: there is no SMB admin client in this build */
    public static AdminSession OpenAdminSession(PCShare share) throws SMBException, IOException
    {
        throw new SMBException("SMB admin session not available in this build: " + share);
    }
}
