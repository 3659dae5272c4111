/*
 * Replacement for the MindTerm SSH2 library's com.mindbright.ssh2.SSH2HostKeyVerifier (no registry serves MindTerm):
 * only the members the SSH clients call. 
 */
package com.mindbright.ssh2;

/** Checks server host keys against known fingerprints. */
public final class SSH2HostKeyVerifier
{
    private SSH2HostKeyVerifier()
    {
    }

    /**
     * @param fingerprint a Bubble Babble fingerprint, or an MD5 one in colon-separated hex
     * @return true if it is the fingerprint of the host key
     */
    public static boolean compareFingerprints(String fingerprint, SSH2Signature hostKey)
    {
        if (fingerprint == null)
        {
            return false;
        }
        String fp = fingerprint.trim().toLowerCase();
        byte[] blob;
        try
        {
            blob = hostKey.getPublicKeyBlob();
        }
        catch (SSH2Exception e)
        {
            return false;
        }
        return fp.indexOf(':') >= 0
            ? fp.equals(SSH2KeyFingerprint.md5Hex(blob))
            : fp.equals(SSH2KeyFingerprint.bubbleBabble(blob));
    }
}
