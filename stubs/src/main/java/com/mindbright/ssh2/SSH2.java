/*
 * Replacement for the MindTerm SSH2 library's com.mindbright.ssh2.SSH2 (no registry serves MindTerm):
 * only the members the SSH clients call. 
 */
package com.mindbright.ssh2;

/** Protocol constants and the software version string. */
public final class SSH2
{
    /** Disconnect reason: the connection was lost */
    public static final int DISCONNECT_CONNECTION_LOST = 10;

    private SSH2()
    {
    }

    /** @return the software version sent in the SSH identification line, e.g. "Client_1.0" */
    public static String getPackageVersion(String name, int major, int minor, String comment)
    {
        String version = name + "_" + major + "." + minor;
        return comment == null || comment.length() == 0 ? version : version + " " + comment;
    }
}
