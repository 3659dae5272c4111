/*
 * Uploads a firmware file stored as a FileRecord to an appliance as a multipart HTTP POST over an
 * SSL socket, then starts the flash through an IPMI proxy and polls its status until it leaves the
 * in-progress code or a deadline passes. init must run first: it reads the upgrade element's
 * children and stores the imageOEM number that getImageOemCode reports. upgrade drives the
 * sequence in order: load the record, sendFileToAppliance, proxy.flash, then poll getFlashStatus.
 * It translates a non-success status, an Axis fault or an I/O or database error into an
 * NmmOperationException carrying a localized message. On success it returns a map with AvctReboot
 * set to true.
 */
package com.valtarex.dsview.server.nmms.upgrade;

import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.UpgradeFeatureInterface;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.osa.ipmi.IPMIHelper;
import com.valtarex.osa.ipmi.IPMIProxy;
import com.valtarex.protocols.asxr.AsxrCredentials;
import com.valtarex.protocols.asxr.AsxrHelper;
import com.valtarex.protocols.socket.SSLHelper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.axis.AxisFault;
import org.apache.axis.types.UnsignedShort;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DsiUpgradeSupport implements UpgradeFeatureInterface
{
    /**
     * Stays -1 until init parses an image element; getImageOemCode returns it whatever szType is
     * passed.
     */
    private int m_nImageOemCode = -1;

    private int m_nImageFamilyCode = -1;

    /**
     * Delay between flash status queries in upgrade; with the default 20-minute timeout the loop
     * makes at most about 240 queries (1,200,000 / 5000).
     */
    private static final long FLASH_UPGRADE_POLL_PERIOD = 5000L;

    // 20 minutes, in milliseconds
    private static final long FLASH_UPGRADE_TIMEOUT = Long.getLong(
            "DsiUpgradeSupport.FLASH_UPGRADE_TIMEOUT", 20 * 60 * 1000).longValue();

    // The filename that the appliance will know the file as
    private static final String FIRMWARE_FILENAME = System.getProperty(
            "DsiUpgradeSupport.FIRMWARE_FILENAME", "firmware.fl");

    // The page that the appliance will expect to post the file to upload
    private static final String POST_URL = System.getProperty(
            "DsiUpgradeSupport.POST_URL", "/upload.cgi");

    // Timeout when uploading (15 seconds)
    private static final int UPLOAD_TIMEOUT = Integer.getInteger(
            "DsiUpgradeSupport.UPLOAD_TIMEOUT", 15000).intValue();

    public DsiUpgradeSupport()
    {
        super();
    }

    /**
     * Only direct children of the interface element are examined, and non-element nodes such as
     * whitespace text are skipped. Each image element overwrites the OEM code, and any other tag
     * aborts the whole init with ExceptionRequestFailed. With no image element the code stays -1.
     */
    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
    {
        Trace.logInfo("BasicUpgradeSupport:init", "init()");
        NodeList interfaceNodes = interfaceElement.getChildNodes();
        for (int n = 0; n < interfaceNodes.getLength(); n++)
        {
            // get the node from the interface node list
            Node interfaceNode = interfaceNodes.item(n);
            // is this node an element?
            if (interfaceNode instanceof Element)
            {
                Element element = (Element) interfaceNode;
                String szTagName = element.getTagName();
                // NOTE: we current only have the image element under upgrade.
                if (szTagName.equals("image"))
                {
                    Trace.logInfo("BasicUpgradeSupport:init", "parsing image");
                    parseImageElement(element);
                }
                else
                {
                    // Only image tags are accepted under Upgrade
                    Trace.logInfo("BasicUpgradeSupport:init", "Unknown Tag: " + szTagName);
                    throw new ExceptionRequestFailed("Unknown Tag in BasicUpgradeSupport: "
                            + szTagName);
                }
            }
        }
    }

    /**
     * getAttribute yields an empty string for a missing attribute, which parseInt rejects, so a
     * missing or non-numeric imageOEM both end as ExceptionRequestFailed; imageOEM="12" stores 12.
     */
    private void parseImageElement(Element elem) throws ExceptionRequestFailed
    {
        Trace.logInfo("BasicUpgradeSupport:parseImageElement", "entering");
        String szImageOem = elem.getAttribute("imageOEM");
        try
        {
            m_nImageOemCode = Integer.parseInt(szImageOem);
            Trace.logInfo("BasicUpgradeSupport:parseImageElement", "m_nImageOemCode = "
                    + m_nImageOemCode);
        }
        catch (NumberFormatException nfe)
        {
            Trace.logError("BasicUpgradeSupport:parseImageElement",
                    "A image tag was found but its imageOEM attribute was not valid.");
            throw new ExceptionRequestFailed("image imageOEM attribute");
        }
    }

    /**
     * Returns the image oem code supported by this NMM
     * 
     * @return The supported image oem code
     */
    public int getImageOemCode(String szType)
    {
        return m_nImageOemCode;
    }

    /*
     * (non-Javadoc)
     * @see com.valtarex.dsview.server.service.nmm.UpgradeFeatureInterface#upgrade(com.valtarex.dsview.server.model.Unit, com.valtarex.dsview.server.model.User, java.lang.Long)
     */
    public Map upgrade(Unit unit, User user, Long fileRecordOid) throws NmmOperationException
    {
        Trace.logInfo("DsiUpgradeSupport:upgrade", "entering");

        ResourceBundle rb = DSViewI18n.getResourceBundle();
        String szFailReason = null;

        FileRecord firmwareFile = null;
        InputStream firmwareFileInputStream = null;

        // Checked failures from the lookup, upload, IPMI calls and stream handling are turned into
        // localized NmmOperationExceptions by the catch blocks below.
        try
        {
            // get the fileRecord with that OID
            firmwareFile = FileRecord.find(fileRecordOid.longValue());
            // On a null lookup the stream is never opened, and the finally block's catch-all
            // absorbs the resulting failure to close it.
            if (firmwareFile == null)
            {
                Trace.logError("DsiUpgradeSupport:upgrade", "File Record not found");
                throw new NmmOperationException(rb.getString("errors.firmwarefile.notfounddb"));
            }
            // Opened before the upload and closed only in the finally block, so it stays open
            // through the whole flash and poll sequence.
            firmwareFileInputStream = firmwareFile.readFileRecord();

            // The flash type in the file record is offset by one
            int nType = firmwareFile.getFlashType() - 1;
            firmwareFile.getProductCode();

            Trace.logInfo("DsiUpgradeSupport:upgrade", " firmware file = " + firmwareFile.getName()
                    + " product code = " + m_nImageFamilyCode);

            // Send file to the appliance
            sendFileToAppliance(unit, firmwareFileInputStream, firmwareFile.getSize());

            // The upload must complete before flash is called, because the flash command names
            // FIRMWARE_FILENAME, the name the multipart header gave the uploaded file.
            IPMIProxy proxy = IPMIHelper.getProxy(unit);
            // Not sending us an AxisFault, go ahead and try the IPMI call
            proxy.flash(new UnsignedShort(nType), FIRMWARE_FILENAME);

            // Ok, now wait for the status to change to something other than 'upgrading'
            long lTimeoutTime = System.currentTimeMillis() + FLASH_UPGRADE_TIMEOUT;
            // Seeded with 9 so the loop runs at least once. Each pass sleeps before querying, so
            // the first query comes 5 seconds after flash. The loop ends on any status other than
            // 9 or at the deadline, and a status still 9 afterwards is reported as "timeout"
            // below.
            int nStatus = 9;
            while ((System.currentTimeMillis() < lTimeoutTime) && (nStatus == 9))
            {
                try
                {
                    Thread.sleep(FLASH_UPGRADE_POLL_PERIOD);
                }
                catch (InterruptedException e)
                {
                }
                // Get an update on the status
                nStatus = proxy.getFlashStatus();
            }

            // 1 is the only status treated as success. Any other value picks a message key suffix;
            // for example, 15 gives errors.firmwarefile.checksumError, and an unlisted code such
            // as 12 falls to internalError.
            if (nStatus != 1)
            {
                String szError = "internalError";
                switch (nStatus)
                {
                case 9:
                    szError = "timeout";
                    break;
                case 10:
                    szError = "cannotStart";
                    break;
                case 11:
                    szError = "memoryError";
                    break;
                case 13:
                    szError = "badType";
                    break;
                case 14:
                    szError = "invalidAppDowngrade";
                    break;
                case 15:
                    szError = "checksumError";
                    break;
                case 16:
                    szError = "flashError";
                    break;
                case 17:
                    szError = "fileNotFound";
                    break;
                case 18:
                    szError = "badHeader";
                    break;
                case 19:
                    szError = "internalError";
                    break;
                case 20:
                    szError = "incompatibleHeader";
                    break;
                case 30:
                    szError = "dsiUnknownStatus";
                    break;
                case 31:
                    szError = "dsiUploading";
                    break;
                case 9999:
                    szError = "noUpgradeInfo";
                    break;
                default:
                    szError = "internalError";
                    break;
                }
                // Do NOT assume that the codes are contiguous!!
                Trace.logError("BasicUpgradeSupport:upgrade", "errors.firmwarefile." + szError
                        + " (" + nStatus + ")");
                // The key built here must exist in the resource bundle; the case labels above
                // define every suffix that can be produced.
                throw new NmmOperationException(rb.getString("errors.firmwarefile." + szError));
            }
        }
        catch (AxisFault af)
        {
            // Examine the fault code and see where we are at
            String szCode = af.getFaultCode().getLocalPart();
            // The fault code's local part is parsed as hexadecimal, so a code of "41000005"
            // matches the another-flash case. A non-hex code, or a value with no case, falls
            // through to the generic communication message.
            Trace.logError("DsiUpgradeSupport:upgrade", "Error communicating with appliance" + af);
            try
            {
                int nCode = Integer.parseInt(szCode, 16);
                switch (nCode)
                {
                case 0x41000005:
                    // Another flash is currently in progress
                    throw new NmmOperationException(
                            rb.getString("errors.firmwarefile.dsiAnotherFlash"));
                case 0x41000006:
                    // Another user is currently uploading
                    throw new NmmOperationException(
                            rb.getString("errors.firmwarefile.dsiAnotherUpload"));
                }
            }
            catch (NumberFormatException nfe)
            {
                // fall into..
            }
            throw new NmmOperationException(rb.getString("errors.firmwarefile.comm"));
        }
        catch (RemoteException re)
        {
            // AxisFault is itself a RemoteException, so it is caught first above and only other
            // remote failures reach this handler.
            Trace.logError("DsiUpgradeSupport:upgrade", "Error communicating with appliance" + re);
            throw new NmmOperationException(rb.getString("errors.firmwarefile.comm"));
        }
        catch (SQLException sqle)
        {
            Trace.logError("DsiUpgradeSupport:upgrade",
                    "got SQLException getting the fileRecord from the database" + sqle);
            // FileRecord.find is the database access in the try block, so this maps lookup
            // failures to the SQL error message.
            throw new NmmOperationException(rb.getString("errors.firmwarefile.sqlerror"));
        }
        catch (IOException ioe)
        {
            Trace.logError("DsiUpgradeSupport:upgrade",
                    "got IOException trying to read fileRecord" + ioe);
            throw new NmmOperationException(rb.getString("errors.firmwarefile.ioerror"));
        }
        finally
        {
            try
            {
                // Runs on success and on every failure. The blanket catch also swallows close
                // errors, so they never replace the exception already being thrown.
                firmwareFileInputStream.close();
            }
            catch (Exception e)
            {
            }
        }

        Trace.logInfo("DsiUpgradeSupport:upgrade", "File successfully sent...");
        Map returnMap = new HashMap();
        returnMap.put("AvctFileStatus", szFailReason);
        returnMap.put("AvctReboot", new Boolean(true));
        return returnMap;
    }

    /**
     * Sends the firmware as a multipart/form-data part named "file", followed by a "testcgic"
     * field, over a raw SSL socket to port 3502 of the host given by the unit's ASXR credentials.
     * It succeeds only when the first response line's second token is 200. The bReading flag
     * decides whether an IOException is reported as a file read error (ioerror) or as a
     * communication error (comm).
     */
    private void sendFileToAppliance(Unit unit, InputStream isData, long lFileSize)
            throws NmmOperationException
    {
        Trace.logInfo("DsiUpgradeSupport:sendFileToAppliance", "entering");

        // Set up bodies that the appliance expects
        String szBoundary = "-------";
        // The boundary is seven dashes plus 33 random uppercase letters (65 is 'A' and the offset
        // stays in 0..25), 40 characters in all, so it is unlikely to appear inside the binary
        // payload.
        for (int x = 0; x < 33; x++)
        {
            char ch = (char) (Math.random() * 26 + 65);
            szBoundary += ch;
        }
        String szHeaders = "--"
                + szBoundary
                + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\""
                + FIRMWARE_FILENAME + "\"\r\n" + "Content-Length: " + lFileSize + "\r\n"
                + "Content-Type: application/octet-stream\r\n" + "\r\n";
        String szFooters = "\r\n--"
                + szBoundary
                + "\r\n"
                + "Content-Disposition: form-data; name=\"testcgic\"\r\n\r\n"
                + "Submit Request\r\n" + "\r\n" + "--" + szBoundary + "--\r\n";
        // Content-Length must equal the bytes actually written: header part plus file size plus
        // footer part. Every string here is ASCII, so character counts equal byte counts. For
        // example, a 1,000,000-byte file with a 200-character header part and a 150-character
        // footer part gives 1,000,350, so the input stream must deliver exactly lFileSize bytes.
        int clen = szHeaders.length() + (int) lFileSize + szFooters.length();

        // create the socket
        Socket sock = null;
        boolean bReading = true;
        try
        {
            // Open an SSL connection using the unit's ASXR credentials
            AsxrCredentials ac = AsxrHelper.getCredentialFactory().getCredentials(unit);
            sock = SSLHelper.getSSLSocketFactory(ac.getClientKey(), ac.getClientCertificateChain(),
                    ac.getTrustedCertificates()).createSocket(ac.getHost(), 3502);
            // Bounds each blocking read on the socket, including the wait for the status line; a
            // silent appliance raises an IOException after UPLOAD_TIMEOUT ms, and that is reported
            // as a comm error because bReading is false then.
            sock.setSoTimeout(UPLOAD_TIMEOUT);
            PrintStream ps = new PrintStream(sock.getOutputStream());

            // send the headers
            bReading = false;
            ps.print("POST " + POST_URL + " HTTP/1.1\r\n");
            ps.print("Content-Type: multipart/form-data; boundary=" + szBoundary + "\r\n");
            ps.print("Content-Length: " + clen + "\r\n");
            ps.print("\r\n");
            ps.print(szHeaders);

            // Read chunks of data and send it to the output stream
            byte[] data = new byte[16384];
            bReading = true;
            // bReading is true only while isData.read runs, so an IOException from reading the
            // local file maps to the ioerror message.
            for (int x = isData.read(data); x != -1; x = isData.read(data))
            {
                bReading = false;
                ps.write(data, 0, x);
                bReading = true;
            }
            bReading = false;
            ps.print(szFooters);

            // Read our response
            DataInputStream dis = new DataInputStream(sock.getInputStream());
            // Only the status line is read. "HTTP/1.1 200 OK" splits into three tokens and passes,
            // and the rest of the response is ignored. A null result means the stream ended
            // without any answer.
            String szResp = dis.readLine();
            if (szResp == null)
            {
                Trace.logError("DsiUpgradeSupport:sendFileToAppliance",
                        "Did not receive resposne code: " + szResp);
                throw new NmmCommunicationException(DSViewI18n.getResourceBundle().getString(
                        "errors.firmwarefile.comm"));
            }
            String[] aszResp = szResp.split("\\s+");
            if ((aszResp.length < 2) || (!aszResp[1].equals("200")))
            {
                Trace.logError("DsiUpgradeSupport:sendFileToAppliance",
                        "Did not receive 200 response code: " + szResp);
                throw new NmmCommunicationException(DSViewI18n.getResourceBundle().getString(
                        "errors.firmwarefile.comm"));
            }
        }
        catch (IOException ioe)
        {
            if (bReading)
            {
                Trace.logError("DsiUpgradeSupport:sendFileToAppliance",
                        "got IOException trying to read fileRecord" + ioe);
                throw new NmmOperationException(DSViewI18n.getResourceBundle().getString(
                        "errors.firmwarefile.ioerror"));
            }
            else
            {
                Trace.logError("DsiUpgradeSupport:sendFileToAppliance",
                        "Error sending file to appliance", ioe);
                throw new NmmCommunicationException(DSViewI18n.getResourceBundle().getString(
                        "errors.firmwarefile.comm"));
            }
        }
        finally
        {
            try
            {
                // sock is still null if the credential lookup or socket creation failed; the
                // blanket catch absorbs that as well as any close error.
                sock.close();
            }
            catch (Exception e2)
            {
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.dsview.server.service.nmm.UpgradeFeatureInterface#upgradeTarget(com.valtarex.dsview.server.model.Unit,
     * com.valtarex.dsview.server.model.Unit, com.valtarex.dsview.server.model.User, java.lang.Long)
     */
    public Map upgradeTarget(Unit controllingUnit, Unit targetUnit, User user, Long fileRecordOid)
            throws NmmOperationException
    {
        // This class has no path for upgrading a unit through a controlling unit, so every call
        // fails.
        throw new NmmOperationException("Operation not supported");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.dsview.server.service.nmm.UpgradeFeatureInterface#isUpgradeSupported(com.valtarex.dsview.server.model.Unit)
     */
    public boolean isUpgradeSupported(Unit unit)
    {
        // Reports support for any unit without inspecting it.
        return true;
    }
}
