/*
 * Opens an SSH2 shell session to a device over a socket that is already connected, and exposes it
 * as a byte stream. The constructor builds three layers in order and throws IOException if any
 * fails. First the transport runs key exchange and checks the server host key against the
 * session's server certificate, using a fingerprint extension or a direct RSA key comparison. Then
 * it does public-key user authentication with the client certificate's CN as the username. Last it
 * opens a session channel with a PTY and a shell. After that, read, write and
 * updateTerminalSettings use the channel, and close tears down the channel and then the transport.
 */
package com.valtarex.dsview.client.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.interfaces.SessionStatus;
import com.mindbright.jca.security.KeyFactory;
import com.mindbright.jca.security.PrivateKey;
import com.mindbright.jca.security.PublicKey;
import com.mindbright.jca.security.SecureRandom;
import com.mindbright.jca.security.spec.RSAPrivateKeySpec;
import com.mindbright.security.x509.X509Certificate;
import com.mindbright.ssh2.SSH2;
import com.mindbright.ssh2.SSH2AuthPublicKey;
import com.mindbright.ssh2.SSH2Authenticator;
import com.mindbright.ssh2.SSH2Connection;
import com.mindbright.ssh2.SSH2Exception;
import com.mindbright.ssh2.SSH2HostKeyVerifier;
import com.mindbright.ssh2.SSH2Preferences;
import com.mindbright.ssh2.SSH2SessionChannel;
import com.mindbright.ssh2.SSH2Signature;
import com.mindbright.ssh2.SSH2Transport;
import com.mindbright.ssh2.SSH2TransportEventAdapter;
import com.mindbright.ssh2.SSH2UserAuth;
import com.mindbright.util.SecureRandomAndPad;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.cert.CertificateEncodingException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A usable instance exists only once the constructor returns. After close(), m_session is null, so
 * read and write fail with an IOException that wraps the resulting NullPointerException.
 */
class SerialSSH2Client
{
    /**
     * Object identifiers of the two certificate extensions that verifySSH2Host reads, CPS first
     * and then CCM, to get the expected host-key fingerprint text.
     */
    static public final String BUBBLEBABBLE_FOR_CPS = "1.3.6.1.4.1.10418.2.2.8.3";
    static public final String BUBBLEBABBLE_FOR_CCM = "1.3.6.1.4.1.10418.13.2.8.3";

    static public final byte SIGNAL_VINTR = 3;
    static public final byte SIGNAL_VQUIT = 28;
    static public final byte SIGNAL_VSUSP = 26;
    static public final byte SIGNAL_VSTOP = 19;
    static public final byte SIGNAL_VSTART = 17;
    static public final byte SIGNAL_VERASE = 127;
    static public final byte SIGNAL_VKILL = 21;

    static private final byte[] TERMINAL_MODES =
    { 1, // control characters
            SIGNAL_VINTR,
            2,
            SIGNAL_VQUIT,
            3,
            SIGNAL_VERASE,
            4,
            SIGNAL_VKILL,
            8,
            SIGNAL_VSTART,
            9,
            SIGNAL_VSTOP,
            10,
            SIGNAL_VSUSP,
            0 };

    /**
     * Supplies the server address and port, the client certificate and private key, and the
     * server's certificate used to check the host key.
     */
    private final SessionStatus m_sessionStatus;
    /**
     * Supplies the terminal type, height and width, read both when the PTY is requested and on
     * each updateTerminalSettings call.
     */
    private final TerminalSettings m_terminalSettings;

    /**
     * These are volatile, so writes such as the nulling in close() are visible to other threads
     * without locking.
     */
    private volatile SSH2Transport m_transport;
    private volatile SSH2UserAuth m_userAuth;
    private volatile SSH2Connection m_connection;
    private volatile SSH2SessionChannel m_session;

    /*
     * Constructor
     */
    SerialSSH2Client(Socket serverSocket, SessionStatus sessionStatus,
            TerminalSettings terminalSettings)
        throws IOException
    {
        m_terminalSettings = terminalSettings;
        m_sessionStatus = sessionStatus;
        // buildTransportLayer reports failure by returning false rather than throwing, so its
        // result is turned into an IOException here.
        if (!buildTransportLayer(serverSocket))
        {
            throw new IOException("Failed to build SSH2 Transport layer");
        }

        // Authentication is attempted once while the transport is up; a failed attempt ends
        // construction with an IOException.
        if (m_transport.isConnected() && !buildAuthenticationLayer())
        {
            // Checked again here so that a drop during authentication fails with its
            // own message instead of reaching the post-auth check.
            if (!m_transport.isConnected())
                throw new IOException("SSH2 Transport layer Failed during Auth");
            throw new IOException("SSH2 Authentication layer Failed");
        }

        // This is also reached when the transport was already down before authentication, because
        // that case skips buildAuthenticationLayer entirely.
        if (!m_transport.isConnected())
        {
            throw new IOException("SSH2 Transport layer Failed after Auth");
        }

        // buildConnectionLayer returns null when the session channel did not open.
        m_session = buildConnectionLayer();
        if (m_session == null)
        {
            throw new IOException("SSH2 Connection layer Failed");
        }

    }

    /*
     * Methods to Read/Write Data
     */
    int read(byte[] abyBuff)
        throws IOException
    {
        try
        {
            // Returns whatever the channel's stdout stream read returns for this buffer. Failures
            // are logged before being rethrown.
            return m_session.getStdOut().read(abyBuff);
        }
        catch (Throwable t)
        {
            Trace.logError("SSH2Client:read", "Read Failed", t);
            if (t instanceof IOException)
            {
                throw (IOException) t;
            }
            // Non-IO failures are rewrapped with only their message, so the thrown IOException
            // carries neither the original type nor its cause.
            throw new IOException(t.getMessage());
        }
    }

    void write(byte[] abyBuff, int nOff, int nLen)
        throws IOException
    {
        try
        {
            // The offset and length are passed through unchanged to the library's no-latency stdin
            // write.
            m_session.stdinWriteNoLatency(abyBuff, nOff, nLen);
        }
        catch (Throwable t)
        {
            Trace.logError("SSH2Client:write", "Write Failed", t);
            if (t instanceof IOException)
            {
                throw (IOException) t;
            }
            throw new IOException(t.getMessage());
        }
    }

    /**
     * Returns null after close().
     */
    SSH2SessionChannel getSession()
    {
        return m_session;
    }

    /*
     * Send Terminal settings to the SSH server
     */
    void updateTerminalSettings()
    {
        try
        {
            // Set the terminal type, rows, and columns
            m_session.setEnvironment("TERM", m_terminalSettings.getType());
            // Height is passed before width, that is rows then columns, matching the order used
            // for the PTY request in buildConnectionLayer.
            m_session.sendWindowChange(
                    m_terminalSettings.getHeight(),
                    m_terminalSettings.getWidth());
        }
        catch (Throwable t)
        {
            // Failures are only logged, so the caller cannot tell whether the server received the
            // new settings.
            Trace.logError("SSH2Client:updateTerminalSettings", "Update Failed", t);
        }
    }

    /*
     * Disconnect from SSH server
     */
    void close()
    {
        // m_transport is nulled at the end of this branch, so a second close() only logs and does
        // nothing else.
        if (m_transport != null)
        {
            Trace.logInfo("SSH2Client:close", "Disconnecting");
            // first close the session.
            try
            {
                // The channel is closed before the transport disconnects. Each step has its own
                // empty catch, so a failure here does not prevent the disconnect.
                m_session.close();
            }
            catch (Throwable t)
            {
            }
            // then close the transport.
            try
            {
                m_transport.normalDisconnect("DSView Client Terminated");
            }
            catch (Throwable t)
            {
            }
            // Clearing both fields marks the client as closed for later close() calls and makes
            // getSession() return null.
            m_transport = null;
            m_session = null;
        }
        else
        {
            Trace.logInfo("SSH2Client:close", "Transport already closed.");
        }
    }

    /*
     * Build the Transport Layer
     * 
     * 
     */
    private boolean buildTransportLayer(Socket serverSocket)
    {

        // Each algorithm list is comma-separated and offered to the server in the order written.
        // Compression is disabled in both directions.
        SSH2Preferences prefs = new SSH2Preferences();
        // Set up the preferences for SSH
        prefs.setPreference("kex-algorithms", "diffie-hellman-group1-sha1,"
                + "diffie-hellman-group-exchange-sha1");
        prefs.setPreference("server-host-key-algorithms", "ssh-rsa,ssh-dss");
        prefs.setPreference("enc-algorithms-cli2srv", "blowfish-cbc,aes128-cbc");
        prefs.setPreference("enc-algorithms-srv2cli", "blowfish-cbc,aes128-cbc");
        prefs.setPreference("mac-algorithms-cli2srv", "hmac-md5,hmac-sha1");
        prefs.setPreference("mac-algorithms-srv2cli", "hmac-md5,hmac-sha1");
        prefs.setPreference("comp-algorithms-cli2srv", "none");
        prefs.setPreference("comp-algorithms-srv2cli", "none");
        prefs.setPreference("languages-cli2srv", "");
        prefs.setPreference("languages-srv2cli", "");
        prefs.setPreference("package-version", SSH2.getPackageVersion("DSView 3 SSH-Telnet Proxy", 1, 0, ""));
        prefs.setPreference("protocol", "auto");
        // The server entry is the numeric form of the session's IP address, not a hostname.
        prefs.setPreference("server", m_sessionStatus.getIpAddress().getHostAddress());
        prefs.setPreference("real-server", "real-server");
        // The local-bind value comes from getLocalHostAddress, which yields a loopback address
        // string.
        prefs.setPreference("local-bind", getLocalHostAddress());
        // The empty-string concatenation converts the integer port to the string form that
        // setPreference takes.
        prefs.setPreference("port", "" + m_sessionStatus.getPort());
        prefs.setPreference("proxy-type", "none");
        prefs.setPreference("proxy-host", "proxy-host");
        prefs.setPreference("proxy-port", "proxy-port");
        prefs.setPreference("proxy-user", "proxy-user");
        prefs.setPreference("proxy-proto", "proxy-proto");
        prefs.setPreference("username", "");
        prefs.setPreference("tispassword", "tispassword");
        prefs.setPreference("passphrase", "");
        prefs.setPreference("proxy-password", "proxy-password");
        prefs.setPreference("auth-method", "password");
        prefs.setPreference("display", "localhost:0");
        prefs.setPreference("mtu", "0");
        prefs.setPreference("alive", "0");
        prefs.setPreference("compression", "0");
        prefs.setPreference("x11-forward", "false");
        prefs.setPreference("prvport", "false");
        prefs.setPreference("force-pty", "false");
        prefs.setPreference("remfwd", "false");
        prefs.setPreference("idhost", "true");
        prefs.setPreference("portftp", "false");
        prefs.setPreference("sftpbridge-host", "");
        prefs.setPreference("sftpbridge-port", "");
        prefs.setPreference("strict-hostid", "false");

        try
        {
            Trace.logInfo("SSH2Client:buildTransportLayer", "Establishing Transport");

            // The transport runs over the socket passed in by the caller, so no new connection is
            // opened here.
            m_transport = new SSH2Transport(
                    serverSocket, prefs, new SecureRandomAndPad(new SecureRandom()));
            // The handler is installed before boot() so that it is in place when the key exchange
            // asks for host authentication.
            m_transport.setEventHandler(new SSH2TransportEventAdapter()
            {
                public boolean kexAuthenticateHost(SSH2Transport transport,
                        SSH2Signature serverHostKey)
                {
                    try
                    {
                        // note: this call will authenticate the server
                        return verifySSH2Host(serverHostKey);
                    }
                    catch (Exception e)
                    {
                        // Any exception thrown during verification, such as a ClassCastException
                        // from a non-RSA server certificate key, is treated as a rejected host.
                        return false;
                    }
                }
            });

            Trace.logInfo("SSH2Client:buildTransportLayer", "Booting");

            // boot() starts the protocol, and waitForKEXComplete() blocks this thread until key
            // exchange, including the host key check above, has finished.
            m_transport.boot();

            Trace.logInfo("SSH2Client:buildTransportLayer", "Waiting for key exchange");
            m_transport.waitForKEXComplete();

            // Key exchange can finish without a live connection, so connectivity is checked
            // explicitly and reported as failure.
            if (!m_transport.isConnected())
            {
                Trace.logInfo("SSH2Client:buildTransportLayer", "Transport not connected!");
                return false;
            }

        }
        catch (Throwable thr)
        {
            // Any Throwable, checked or not, is logged and turned into false, which the
            // constructor then turns into an IOException.
            Trace.logError("SSH2Client:buildTransportLayer", "Error Occured", thr);
            return false;
        }

        Trace.logInfo("SSH2Client:buildTransportLayer", "Success");
        return true;
    }

    /*
     * Build the Authentication Space
     */
    private boolean buildAuthenticationLayer() throws IOException
    {
        // Convert the client's ADSAP certificate
        // into a Mindbright X509 certificate.

        Trace.logInfo("SSH2Client:buildAuthenticationLayer", "Converting Certificate");

        X509Certificate x509UserCert;
        try
        {
            // Re-encodes the client certificate and parses it with the SSH library's own X509
            // class, which provides the subject DN and public key used below.
            x509UserCert = new X509Certificate(m_sessionStatus.getAdsapCert().getEncoded());
        }
        catch (CertificateEncodingException ex1)
        {
            // An encoding failure ends authentication with false without logging it.
            return false;
        }

        // Use the username for the SSH protocol from the cert
        Trace.logInfo("SSH2Client:buildAuthenticationLayer", "Obtaining Username");

        String szSubject = x509UserCert.getSubjectDN();
        // The subject gets a comma prepended so that a CN in first position still matches. The
        // greedy leading .* selects the last CN. For example, "O=Lab, CN=admin" becomes ",O=Lab,
        // CN=admin", and group 4 captures "admin".
        Matcher matcher = Pattern.compile(".*,\\s*[Cc][Nn]\\s*=\\s*((\"([^\"]*)\")|([^,]*)).*").matcher("," + szSubject);
        // If the subject has no CN, matches() returns false and the group() calls below throw
        // IllegalStateException, which is not caught in this method.
        matcher.matches();
        // Group 3 holds the inside of a quoted value, so a subject ending in CN="x, y" yields "x,
        // y". Otherwise group 4 holds the text up to the next comma.
        String szUserName = matcher.group(3) == null ? matcher.group(4) : matcher.group(3);

        Trace.logInfo("SSH2Client:buildAuthenticationLayer", "Creating Authenticator");

        SSH2Authenticator authenticator = new SSH2Authenticator(szUserName);

        try
        {

            // A key that is not a java.security RSA private key fails this cast. The catch below
            // turns that into a false result.
            RSAPrivateKey pk = (RSAPrivateKey) m_sessionStatus.getAdsapKey();
            // convert the ADSAP private key into a Mindbright private key
            RSAPrivateKeySpec rsapks = new RSAPrivateKeySpec(
                    pk.getModulus(), pk.getPrivateExponent());

            // The Mindbright key is rebuilt from only the modulus and private exponent, so signing
            // uses those two values alone.
            KeyFactory rsaKeyFact = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = rsaKeyFact.generatePrivate(rsapks);

            String szAlg = "ssh-rsa";
            SSH2Signature sign = SSH2Signature.getInstance(szAlg);
            // The signature's public key, set next, is taken from the certificate rather than
            // derived from the private key, so the two must belong to the same key pair.
            sign.initSign(privateKey);

            // Use the ADSAP public key from the cert
            sign.setPublicKey(x509UserCert.getPublicKey());

            // "publickey" is the only module registered, so the server is offered no other
            // authentication method.
            authenticator.addModule(
                    "publickey",
                    new SSH2AuthPublicKey(sign));

        }
        catch (Throwable thr)
        {
            Trace.logError("SSH2Client:buildAuthenticationLayer", "Error authenticating", thr);
            return false;
        }

        Trace.logInfo("SSH2Client:buildAuthenticationLayer", "Attachinh Authenticator");

        // Uses the transport that buildTransportLayer set up, so this method must run after it.
        m_userAuth = new SSH2UserAuth(m_transport, authenticator);

        Trace.logInfo("SSH2Client:buildAuthenticationLayer", "Authenticating");

        // A false result is handled by the constructor, which then fails with an IOException.
        if (!m_userAuth.authenticateUser("ssh-connection"))
        {
            // A rejected login returns false rather than throwing.
            Trace.logError("SSH2Client:buildAuthenticationLayer", "Authentication Failed!");
            return false;
        }

        Trace.logInfo("SSH2Client:buildAuthenticationLayer", "Authentication Succeeded");
        return true;
    }

    /*
     * Build the Connection Layer
     */
    SSH2SessionChannel buildConnectionLayer()
    {

        Trace.logInfo("SSH2Client:buildConnectionLayer", "Establish Connection");
        // The connection sits on the authenticated user-auth layer and is registered with the
        // transport before any channel is created.
        m_connection = new SSH2Connection(m_userAuth, m_transport);
        m_transport.setConnection(m_connection);

        Trace.logInfo("SSH2Client:buildConnectionLayer", "Create Session");
        // Create an SSH2 session
        SSH2SessionChannel ssh2Session = m_connection.newSession();

        Trace.logInfo("SSH2Client:buildConnectionLayer", "Request psuedo terminal");
        // The PTY is requested with the current terminal type, height and width, and an empty
        // terminal-modes array.
        ssh2Session.requestPTY(
                m_terminalSettings.getType(),
                m_terminalSettings.getHeight(),
                m_terminalSettings.getWidth(),
                new byte[0]);
        // 1 means the session channel was opened successfully
        if (ssh2Session.openStatus() != 1)
        {
            // A null return makes the constructor throw "SSH2 Connection layer Failed".
            Trace.logError("SSH2Client:buildConnectionLayer", "Failed to open session!");
            return null;
        }

        Trace.logInfo("SSH2Client:buildConnectionLayer", "Starting Shell");
        // The shell is requested only after the channel is confirmed open.
        ssh2Session.doShell();

        Trace.logInfo("SSH2Client:buildConnectionLayer", "Success");

        return ssh2Session;
    }

    /*
     * This method verifies that the content of the MACert's CPS/CCM
     * extension for bubble babble matches the bubble babble generated
     * from the server's SSH Host Key.
     */
    private boolean verifySSH2Host(SSH2Signature serverHostKey)
    {

        // Called from the transport event handler during key exchange. Its result decides whether
        // the host is accepted.
        Trace.logInfo("SSH2Client:verifySSH2Host", "Obtaining Bubble Babble as CPS");

        // Expecting a BUBBLEBABBLE from the server's MACert.
        // First try the "Certification Practice Statement (CPS)" extension
        byte[] abyBubbleBabble = m_sessionStatus.getMACert().getExtensionValue(BUBBLEBABBLE_FOR_CPS);

        // Expecting a BUBBLEBABBLE from the server's MACert
        if (abyBubbleBabble == null)
        {
            // The CCM extension is consulted only when the CPS extension is absent.
            Trace.logInfo("SSH2Client:verifySSH2Host", "No value for CPS bubble babble.. attempt as CCM");
            // If this lookup also returns null, the direct key comparison below is used.
            abyBubbleBabble = m_sessionStatus.getMACert().getExtensionValue(BUBBLEBABBLE_FOR_CCM);
        }

        // If there is no value for the extension, fall back to comparing the public keys
        if (abyBubbleBabble == null)
        {
            Trace.logError("SSH2Client:verifySSH2Host", "No value for CCM bubble babble, falling back to Certificate Key!");
            Trace.logError("SSH2Client:verifySSH2Host", "Performing Direct Key Comparison");

            // The server certificate's key must be RSA. Any other type throws here, and the event
            // handler turns that into rejection.
            RSAPublicKey expectedKey = (RSAPublicKey) m_sessionStatus.getMACert().getPublicKey();

            PublicKey obtainedKey;
            try
            {
                // Failing to extract the host key from the signature object rejects the host.
                obtainedKey = serverHostKey.getPublicKey();
            }
            catch (SSH2Exception ssh2ex)
            {
                Trace.logError("SSH2Client:verifySSH2Host", "Failed to obtains public key from device!", ssh2ex);
                return false;
            }

            // In this fallback only an RSA host key can pass. DSS or any other key type skips the
            // comparison and fails.
            if (obtainedKey instanceof com.mindbright.security.publickey.RSAPublicKey)
            {
                Trace.logInfo("SSH2Client:verifySSH2Host", "Key presented was an RSA Key!");

                // The host key is accepted only when both the public exponent and the modulus
                // equal those in the server certificate.
                if (((com.mindbright.security.publickey.RSAPublicKey) obtainedKey).getPublicExponent().equals(expectedKey.getPublicExponent())
                        && ((com.mindbright.security.publickey.RSAPublicKey) obtainedKey).getModulus().equals(expectedKey.getModulus()))
                {
                    Trace.logInfo("SSH2Client:verifySSH2Host", "Key Exponents and Moduluses Matched! Success!");
                    return true;
                }
                else
                {
                    Trace.logInfo("SSH2Client:verifySSH2Host", "Keys Did Not Match!");
                    Trace.logInfo("SSH2Client:verifySSH2Host", "Expected Modulus: " + expectedKey.getModulus());
                    Trace.logInfo("SSH2Client:verifySSH2Host", "Obtained Modulus: " + ((com.mindbright.security.publickey.RSAPublicKey) obtainedKey).getModulus());

                    Trace.logInfo("SSH2Client:verifySSH2Host", "Expected Exponent: " + expectedKey.getPublicExponent());
                    Trace.logInfo("SSH2Client:verifySSH2Host", "Obtained Exponent: " + ((com.mindbright.security.publickey.RSAPublicKey) obtainedKey).getPublicExponent());
                }
            }

            // Reached both when the keys differ and when the host key is not RSA.
            Trace.logInfo("SSH2Client:verifySSH2Host", "Verification Failed!");
            return false;
        }
        else
        {

            // The extension value is DER encoded. This prefix bypasses the encoding
            String szBubbleBabble = "";
            try
            {
                // Skipping exactly two bytes assumes a one-byte tag and a one-byte short-form
                // length, which DER uses for content under 128 bytes. A value shorter than two
                // bytes throws here, and the handler treats that as rejection.
                szBubbleBabble = new String(
                        abyBubbleBabble,
                        2,
                        abyBubbleBabble.length - 2,
                        "UTF-8");
            }
            catch (UnsupportedEncodingException uee)
            {
            }

            Trace.logInfo("SSH2Client:verifySSH2Host", "Bubble Babble Obtained: " + szBubbleBabble);
            Trace.logInfo("SSH2Client:verifySSH2Host", "Comparing Fingerprints");

            // We have valid bubble babble
            boolean bMatch =
                    SSH2HostKeyVerifier.compareFingerprints(
                            szBubbleBabble,
                            serverHostKey);

            // The result comes entirely from the library's fingerprint comparison of the decoded
            // text against the presented host key.
            Trace.logInfo("SSH2Client:verifySSH2Host", "Verification Result: " + bMatch);

            return bMatch;
        }
    }

    private String getLocalHostAddress()
    {
        InetAddress ia = null;
        try
        {
            ia = InetAddress.getByName(null);
        }
        catch (UnknownHostException ex)
        {
        }
        // If the lookup failed or did not give a loopback address, the IPv4 loopback literal is
        // used instead.
        if (ia != null && ia.isLoopbackAddress())
            return ia.getHostAddress();
        else
            return "127.0.0.1";
    }
    
}
