/*
 * Replacement for the MindTerm SSH2 library's com.mindbright.util.RandomSeed (no registry serves MindTerm):
 * only the members the SSH clients call. It reads the system's random devices.
 */
package com.mindbright.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;

/** Seed material from the system: a blocking and a non-blocking random device. */
public class RandomSeed
{
    private static final File ENTROPY_AVAIL = new File("/proc/sys/kernel/random/entropy_avail");

    private final File m_blockingDevice;
    private final File m_nonBlockingDevice;

    /** @param blockingDevice e.g. /dev/random @param nonBlockingDevice e.g. /dev/urandom */
    public RandomSeed(String blockingDevice, String nonBlockingDevice)
    {
        m_blockingDevice = new File(blockingDevice);
        m_nonBlockingDevice = new File(nonBlockingDevice);
    }

    /** @return the entropy the system reports available, in bits (0 when it reports none) */
    public int getAvailableBits()
    {
        try
        {
            return Integer.parseInt(new String(Files.readAllBytes(ENTROPY_AVAIL.toPath()),
                StandardCharsets.US_ASCII).trim());
        }
        catch (IOException | NumberFormatException e)
        {
            return 0;
        }
    }

    public byte[] getBytesBlocking(int n)
    {
        return getBytesBlocking(n, true);
    }

    /** Reads n bytes from the blocking device, or the JDK's seed generator without one. */
    public byte[] getBytesBlocking(int n, boolean feedback)
    {
        return read(m_blockingDevice, n);
    }

    /** Reads n bytes from the non-blocking device, or the JDK's seed generator without one. */
    public byte[] getBytes(int n)
    {
        return read(m_nonBlockingDevice, n);
    }

    private static byte[] read(File device, int n)
    {
        byte[] bytes = new byte[n];
        if (device.canRead())
        {
            try (DataInputStream in = new DataInputStream(new FileInputStream(device)))
            {
                in.readFully(bytes);
                return bytes;
            }
            catch (IOException e)
            {
                // fall back on the JDK below
            }
        }
        return SecureRandom.getSeed(n);
    }
}
