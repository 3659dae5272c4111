/*
 * Watches one file for a one-time-password challenge and passes it to the dial-up service. start()
 * runs this object's run() on a separate daemon thread at minimum priority. run() reopens the file
 * every 250 ms and scans it from the top until a line begins with "challenge=", then hands that
 * line to submitRequest and stops. The m_bRunning flag is shared between that thread and its
 * callers: terminate() clears it and interrupts the thread, and isRunning() reports it.
 */
package com.valtarex.dsview.server.service.dialup;

import com.valtarex.lib.debug.Trace;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class OTPStreamGrabber extends Thread
{
    InputStream is;
    String m_sFilename = "";
    String m_sCsname = "";
    /**
     * Set true only once run() begins, so a terminate() call made before the thread gets going has
     * no effect.
     */
    boolean m_bRunning = false;
    private Thread m_localThread;

    OTPStreamGrabber(String name, String filename)
    {
        m_sFilename = filename;
        m_sCsname = name;
    }

    public void run()
    {
        Trace.logInfo("OTPStreamGrabber::run()", "Started OTP Monitoring," + m_sCsname);

        FileReader fr = null;

        try
        {
            m_bRunning = true;

            BufferedReader br = null;
            String line = null;

            while (m_bRunning)
            {
                // A new reader on each pass restarts from the file's first line, so earlier lines
                // are logged again every 250 ms until a challenge appears.
                fr = new FileReader(m_sFilename);
                br = new BufferedReader(fr);
                while ((line = br.readLine()) != null)
                {
                    Trace.logInfo("OTPStreamGrabber::while()", "Line read: " + line);

                    if (line.startsWith("challenge="))
                    {
                        submitRequest(line);
                        m_bRunning = false;
                        Trace.logInfo("OTPStreamGrabber::run()", "Found challenge and ending OTP Monitoring," + m_sCsname);
                        // Returning inside the try still runs the finally block, which closes this
                        // pass's reader.
                        return;
                    }
                }

                if (fr != null)
                {
                    try
                    {
                        fr.close();
                    }
                    catch (IOException ioe)
                    {
                        Trace.logError("OTPStreamGrabber::finally()", "Failed to close fileReader: " + ioe.getMessage());
                    }
                    // If terminate() interrupts this sleep, the InterruptedException handler below
                    // ends monitoring. A missing file instead raises FileNotFoundException, an
                    // IOException, which also ends it.
                    Thread.currentThread().sleep(250);
                }
            }// end while.
        }
        catch (InterruptedException ie)
        {
            Trace.logError("OTPStreamGrabber::run", "Interrupted Exception. Stopping OTP Monitoring thread " + m_sCsname);
        }
        catch (IOException ioe)
        {
            Trace.logError("OTPStreamGrabber::run()", "[" + m_sCsname + "] IOException Error:" + ioe.getMessage());
            ioe.printStackTrace();
        }
        finally
        {
            if (fr != null)
            {
                try
                {
                    fr.close();
                }
                catch (IOException ioe)
                {
                    Trace.logError("OTPStreamGrabber::finally()", "Failed to close fileReader: " + ioe.getMessage());
                }
            }
        }
        Trace.logInfo("OTPStreamGrabber::run()", "Ended OTP Monitoring," + m_sCsname);
        return;
    }

    public void submitRequest(String challenge)
    {
        Trace.logInfo("OTPStreamGrabber::submitRequest", "challenge = " + challenge);

        // For name "42", challenge "challenge=abc" and file "/d/x" the request is
        // "type=otp&oid=42&challenge=abc&file=/d/x"; the challenge line goes in unchanged, key
        // included.
        StringBuffer data = new StringBuffer("type=otp&oid=").append(m_sCsname);
        data.append("&").append(challenge).append("&file=").append(m_sFilename);

        DialupService.getInstance().requestHandler(data.toString());
        Trace.logInfo("OTPStreamGrabber::submitRequest", "Submitted: " + data.toString());
    }

    public void terminate()
    {
        if (isRunning())
        {
            m_bRunning = false;
            m_localThread.interrupt();
        }
    }

    public void start()
    {
        // A second call finds the thread already set and does nothing. The object is wrapped as a
        // Runnable, so its own Thread.start() is never invoked, and daemon status lets the JVM
        // exit while polling goes on.
        if (m_localThread == null)
        {
            Trace.logInfo("OTPStreamGrabber::Start", "Starting OTP monitoring thread for device." + m_sCsname);
            m_localThread = new Thread(this, "OTP-Monitor:" + m_sCsname);
            m_localThread.setPriority(Thread.MIN_PRIORITY);
            m_localThread.setDaemon(true);
            m_localThread.start();
        }
    }

    public boolean isRunning()
    {
        return m_bRunning;
    }

    public String getFileName()
    {
        return m_sFilename;
    }
}
