/*
 * Replacement for the Maverick SSH server's com.maverick.sshd.LicenseManager (no registry serves it): only the members the
 * SSH server calls. The Maverick licence key licenses Maverick's own code, which this build does not hold; the SSH server is Apache MINA sshd, which needs no key, so the key given is kept and not checked.
 */
package com.maverick.sshd;

/** Holds the licence key given for the SSH server library. */
public final class LicenseManager
{
    private static String s_license;

    private LicenseManager()
    {
    }

    public static void addLicense(String license)
    {
        s_license = license;
    }
}
