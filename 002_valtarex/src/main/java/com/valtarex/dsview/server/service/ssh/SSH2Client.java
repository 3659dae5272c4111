/*
 * Opens an SSH2 terminal session to an appliance for a user who holds an X.509 certificate and an
 * RSA private key, using the Mindbright SSH2 library. buildSSH2ConnectionForDSView runs the steps
 * in a fixed order. It seeds the shared random generator, opens a socket and runs key exchange
 * with the preferences from buildProperties, and logs in by public key under the name taken from
 * the certificate's CN. It then opens a session channel with a PTY. During key exchange the server
 * host key is checked against a fingerprint extension in the appliance certificate, or against
 * that certificate's RSA key when neither extension is present. Every transport disconnect event
 * ends the session and closes the transport.
 */
package com.valtarex.dsview.server.service.ssh;

import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.interfaces.InterfaceViewer3;
import com.mindbright.jca.security.PublicKey;
import com.mindbright.jca.security.SecureRandom;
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
import com.mindbright.util.RandomSeed;
import com.mindbright.util.SecureRandomAndPad;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each build step stores state that later steps read: m_transport from the transport step,
 * m_userAuth from authentication, and m_connection and m_SSH2Session from the connection step. The
 * steps therefore have to run in that order.
 */
public class SSH2Client
{
   static final String CLASS = "SSH2Client";

   private volatile InterfaceViewer3 m_viewerInterface;
   private volatile String m_szAdsapCert = "";
   private String m_szApplianceAddress = "";
   private int m_nSSH2Port = 22;

   private X509Certificate m_x509UserCert = null;
   private X509Certificate m_maCert = null;
   private PrivateKey m_privateKey = null;

   /**
    * Shared by every instance. It is created once from 20 blocking seed bytes, and each later
    * build only reseeds it.
    */
   public static SecureRandomAndPad m_secureRandom = null;
   public static RandomSeed m_randomSeed = null;
   private Properties m_propertiesSsh2;

   private Socket m_SSHSocket;
   private SSH2Transport m_transport;
   private String m_szConnectedUserName = "";
   /**
    * Nothing in this class changes this flag, so the publickey auth module is always registered.
    */
   private boolean m_bPublicKey = true;
   private SSH2UserAuth m_userAuth;

   private SSH2Connection m_connection;
   private SSH2SessionChannel m_SSH2Session;

   /**
    * Size of the PTY requested in buildConnectionLayerForDSView.
    */
   public static final int ROWS = 24;
   public static final int COLUMNS = 80;
   public static final byte SIGNAL_VINTR = 3;
   public static final byte SIGNAL_VQUIT = 28;
   public static final byte SIGNAL_VSUSP = 26;
   public static final byte SIGNAL_VSTOP = 19;
   public static final byte SIGNAL_VSTART = 17;
   public static final byte SIGNAL_VERASE = 127;
   public static final byte SIGNAL_VKILL = 21;
   private static final byte[] TERMINAL_MODES = new byte[]{1, 3, 2, 28, 3, 127, 4,
      21, 8, 17, 9, 19, 10, 26, 0};

   /**
    * OIDs of the appliance certificate extensions that may carry the host key fingerprint. The CPS
    * one is tried first and the CCM one second.
    */
   public static final String BUBBLEBABBLE_FOR_CPS = "1.3.6.1.4.1.10418.2.2.8.3";
   public static final String BUBBLEBABBLE_FOR_CCM = "1.3.6.1.4.1.10418.13.2.8.3";

   /**
    * Only stores and validates the arguments and opens no network connection. A null address, user
    * certificate or private key gives an IOException. maCert is not checked here; it is read
    * during key exchange.
    */
   public SSH2Client(String szSSH2ServerAddress, int nSSH2Port, X509Certificate maCert,
      X509Certificate x509UserCert, PrivateKey privateKey) throws IOException
   {
      m_szApplianceAddress = szSSH2ServerAddress;
      m_nSSH2Port = nSSH2Port;
      m_maCert = maCert;
      m_x509UserCert = x509UserCert;
      m_privateKey = privateKey;

      Trace.logInfo(CLASS, "constructor() starting - connecting to "
         + m_szApplianceAddress + " on port " + m_nSSH2Port);

      if (m_szApplianceAddress == null)
      {
         throw new IOException("IP address missing");
      }

      if (m_x509UserCert == null)
      {
         throw new IOException("User Certificate Missing");
      }

      if (m_privateKey == null)
      {
         throw new IOException("Missing Private Key");
      }

      Trace.logInfo("StartSSH2", "constructor() ending");
   }

   /**
    * Returns the opened session channel. It returns null if the transport is no longer connected
    * after authentication, and it throws IOException when the transport cannot be built or
    * authentication fails.
    */
   public SSH2SessionChannel buildSSH2ConnectionForDSView() throws IOException
   {
      Trace.logInfo("StartSSH2", "buildSSH2Connection() initializing Seed Generator");
      initSeedGenerator();

      Trace.logInfo("StartSSH2", "buildSSH2Connection() Starting Transport Layer");
      if (buildTransportLayerForDSView() == false)
      {
         throw ( new IOException("Transport Layer Failed"));
      }

      Trace.logInfo("StartSSH2", "buildSSH2Connection() starting Authentication Layer");
      // Authentication runs only while the transport is connected.
      // buildAuthenticationLayerForDSView reports its own failures by throwing IOException after
      // disconnecting the transport.
      if ((m_transport.isConnected()) && (buildAuthenticationLayerForDSView() == false)
         && (m_transport.isConnected() == false))
      {
         throw ( new IOException("Transport layer is down - Authentication"));
      }

      // A disconnect event during authentication can drop the transport. In that case no channel
      // is opened and callers get null.
      if (m_transport.isConnected() == false)
      {
         return (null);
      }

      //-- Everything is ready... now initiate a session.
      Trace.logInfo("StartSSH2", "buildSSH2Connection() starting Connection Layer");
      m_SSH2Session = buildConnectionLayerForDSView();

      return (m_SSH2Session);
   }

   /**
    * The first call builds the generator from 20 blocking seed bytes. Later calls reseed with the
    * available whole bytes capped at 20: 100 available bits gives 12 bytes, and 400 bits gives 50,
    * capped to 20. The pad seed is refreshed with 20 bytes on every call.
    */
   private void initSeedGenerator()
   {
      RandomSeed seed = randomSeed();
      if (m_secureRandom == null)
      {
         byte[] s = seed.getBytesBlocking(20,false);
         m_secureRandom = new SecureRandomAndPad(new SecureRandom(s));
      }
      else
      {
         int bytes = seed.getAvailableBits() / 8;
         m_secureRandom.setSeed(seed.getBytesBlocking(bytes > 20 ? 20 : bytes));
      }
      m_secureRandom.setPadSeed(seed.getBytes(20));
   }

   /**
    * Lazily creates the RandomSeed from the two device paths. It is kept in a static field and
    * reused by all instances.
    */
   private static RandomSeed randomSeed()
   {
      if (m_randomSeed == null)
         m_randomSeed = new RandomSeed("/dev/random", "/dev/urandom");
      return m_randomSeed;
   }

   public SSH2Connection getConnection()
   {
      return m_connection;
   }

   /**
    * Returns true only if the transport is still connected once key exchange has finished. Any
    * exception, including a socket timeout, is logged and yields false, and the caller turns that
    * into an IOException.
    */
   private boolean buildTransportLayerForDSView()
   {
      SSH2Preferences prefs = new SSH2Preferences(buildProperties());
      try
      {
         Trace.logInfo(CLASS, "buildTransportLayer() building socket to "
            + m_szApplianceAddress + ":" + m_nSSH2Port);
         m_SSHSocket = new Socket(m_szApplianceAddress, m_nSSH2Port);
         m_transport = new SSH2Transport(m_SSHSocket, prefs, m_secureRandom);
         Trace.logInfo("StartSSH2", "buildTransportLayer() Created Transport Layer object");

         // Host key acceptance is delegated to verifyKnownSSH2HostsDsview. The peer, fatal and
         // normal disconnect events all go to closeMaverickSession with the reason code and
         // description.
         m_transport.setEventHandler(new SSH2TransportEventAdapter()
         {
            public boolean kexAuthenticateHost(final SSH2Transport tp,
               final SSH2Signature serverHostKey)
            {
               return verifyKnownSSH2HostsDsview(serverHostKey);
            }

            public void peerDisconnect(SSH2Transport ssh2Transport, int nReason,
               String szDescription, String szLanguageTag)
            {
               closeMaverickSession(nReason, szDescription);
            }

            public void fatalDisconnect(SSH2Transport ssh2Transport, int nReason,
               String szDescription, String szLanguageTag)
            {
               closeMaverickSession(nReason, szDescription);
            }

            public void normalDisconnect(SSH2Transport ssh2Transport, int nReason,
               String szDescription, String szLanguageTag)
            {
               closeMaverickSession(nReason, szDescription);
            }
         });

         Trace.logInfo("StartSSH2", "buildTransportLayer() Starting Transport Layer");
         // boot starts the protocol, and waitForKEXComplete blocks until key exchange ends. Host
         // verification is called back during that wait, and the isConnected check afterwards
         // decides the result.
         m_transport.boot();
         Trace.logInfo("StartSSH2",
            "buildTransportLayer() Waiting for host key exchange");
         m_transport.waitForKEXComplete();
         if (m_transport.isConnected())
         {
            return (true);
         }
      }
      catch (SocketTimeoutException ste)
      {
         Trace.logInfo("StartSSH2.buildTransportLayer",
            "Socket Timed out exception occurred");
      }
      catch (Exception exc)
      {
         Trace.logError("StartSSH2", "buildTransportLayer() Unable to build transport layer",
            exc);
         exc.printStackTrace();
      }

      return (false);
   }

   /**
    * Exits the session with the peer's reason code when a session exists, then sends a normal
    * disconnect. If the description is null, closeSSH2Connection sends nothing.
    */
   private void closeMaverickSession(int nReason, String szDescription)
   {
      if (m_SSH2Session != null)
      {
         m_SSH2Session.doExit(nReason);
      }

      closeSSH2Connection(szDescription);
      return;
   }

   /**
    * Tries the CPS fingerprint extension, then the CCM one. If both are absent, it compares the
    * presented key with the appliance certificate's RSA key by exponent and modulus. A non-RSA
    * presented key, or a failure to read it, returns false.
    */
   private boolean verifyKnownSSH2HostsDsview(final SSH2Signature serverHostKey)
   {
      Trace.logInfo(CLASS + ":verifySSH2Host", "Obtaining Bubble Babble as CPS");
      byte[] abyBubbleBabble = m_maCert
         .getExtensionValue(SSH2Client.BUBBLEBABBLE_FOR_CPS);

      if (abyBubbleBabble == null)
      {
         Trace.logInfo(CLASS + ":verifySSH2Host", "No value for CPS bubble babble.."
            + " attempt as CCM");
         abyBubbleBabble = m_maCert.getExtensionValue(SSH2Client.BUBBLEBABBLE_FOR_CCM);
      }

      if (abyBubbleBabble == null)
      {
         Trace.logError(CLASS + ":verifySSH2Host",
            "No value for CCM bubble babble, falling back to Certificate Key!");

         Trace.logError(CLASS + ":verifySSH2Host", "Performing Direct Key Comparison");

         // The cast expects the appliance certificate to carry an RSA key.
         RSAPublicKey expectedKey = (RSAPublicKey) m_maCert.getPublicKey();
         PublicKey obtainedKey;

         try
         {
            obtainedKey = serverHostKey.getPublicKey();
         }
         catch (SSH2Exception ssh2ex)
         {
            Trace.logError(CLASS + ":verifySSH2Host", "Failed to obtains public key from device!", ssh2ex);
            return false;
         }

         if (obtainedKey instanceof com.mindbright.security.publickey.RSAPublicKey)
         {
            Trace.logInfo(CLASS + ":verifySSH2Host", "Key presented was an RSA Key!");

            if (((com.mindbright.security.publickey.RSAPublicKey) obtainedKey)
               .getPublicExponent().equals(expectedKey.getPublicExponent())
               && ((com.mindbright.security.publickey.RSAPublicKey) obtainedKey).getModulus()
                  .equals(expectedKey.getModulus()))
            {
               Trace.logInfo(CLASS + ":verifySSH2Host", "Key Exponents and Moduluses Matched! Success!");
               return true;
            }
            else
            {
               Trace.logInfo(CLASS + ":verifySSH2Host", "Keys Did Not Match!");

               Trace.logInfo(CLASS + ":verifySSH2Host",
                  "Expected Modulus: " + expectedKey.getModulus());
               Trace.logInfo(CLASS + ":verifySSH2Host",
                  "Obtained Modulus: "
                  + ((com.mindbright.security.publickey.RSAPublicKey) obtainedKey)
                     .getModulus());

               Trace.logInfo(CLASS + ":verifySSH2Host",
                  "Expected Exponent: " + expectedKey.getPublicExponent());
               Trace.logInfo(CLASS + ":verifySSH2Host",
                  "Obtained Exponent: "
                  + ((com.mindbright.security.publickey.RSAPublicKey) obtainedKey)
                     .getPublicExponent());
            }
         }

         Trace.logInfo(CLASS + ":verifySSH2Host", "Verification Failed!");

         return false;
      }

      String szBubbleBabble = "";

      try
      {
         // getExtensionValue returns the DER-encoded OCTET STRING, so the tag byte and one length
         // byte are skipped. For example, a 40-byte fingerprint comes back as 42 bytes, and bytes
         // 2 to 41 become the text. A value of 128 bytes or more would need a longer length field.
         szBubbleBabble = new String(abyBubbleBabble, 2,
            abyBubbleBabble.length - 2, "UTF-8");
      }
      catch (UnsupportedEncodingException uee)
      {

      }

      Trace.logInfo(CLASS + ":verifySSH2Host", "Bubble Babble Obtained: "
         + szBubbleBabble);

      Trace.logInfo(CLASS + ":verifySSH2Host", "Comparing Fingerprints");

      // The fingerprint text is compared against the key the server presented, and the match
      // result is the verification outcome.
      final boolean bMatch = SSH2HostKeyVerifier.compareFingerprints(
         szBubbleBabble, serverHostKey);

      Trace.logInfo(CLASS + ":verifySSH2Host", "Verification Result: " + bMatch);

      return bMatch;
   }

   /**
    * Builds the preferences for SSH2Preferences and also keeps them in m_propertiesSsh2. Algorithm
    * lists are comma separated. The library log level is set to 7 only when tracing is enabled.
    */
   private Properties buildProperties()
   {
      m_propertiesSsh2 = new Properties();

      //-- Set some defaults
      m_propertiesSsh2.put("kex-algorithms", "diffie-hellman-group1-sha1,"
         + "diffie-hellman-group-exchange-sha1");
      m_propertiesSsh2.put("server-host-key-algorithms", "ssh-rsa,ssh-dss");
      m_propertiesSsh2.put("enc-algorithms-cli2srv", "blowfish-cbc,"
         + "aes128-cbc");
      m_propertiesSsh2.put("enc-algorithms-srv2cli", "blowfish-cbc,"
         + "aes128-cbc");
      m_propertiesSsh2.put("mac-algorithms-cli2srv", "hmac-md5," + "hmac-sha1");
      m_propertiesSsh2.put("mac-algorithms-srv2cli", "hmac-md5," + "hmac-sha1");
      m_propertiesSsh2.put("comp-algorithms-cli2srv", "none");
      m_propertiesSsh2.put("comp-algorithms-srv2cli", "none");
      m_propertiesSsh2.put("languages-cli2srv", "");
      m_propertiesSsh2.put("languages-srv2cli", "");
      m_propertiesSsh2.put("package-version",
         SSH2.getPackageVersion("AVWorks SSH Client", 1, 0, "(non-commercial)"));

      m_propertiesSsh2.put("protocol", "auto");
      m_propertiesSsh2.put("server", m_szApplianceAddress);
      m_propertiesSsh2.put("real-server", "real-server");
      m_propertiesSsh2.put("local-bind", "127.0.0.1");
      m_propertiesSsh2.put("proxy-type", "none");
      m_propertiesSsh2.put("proxy-host", "proxy-host");
      m_propertiesSsh2.put("proxy-port", "proxy-port");
      m_propertiesSsh2.put("proxy-user", "proxy-user");
      m_propertiesSsh2.put("proxy-proto", "proxy-proto");
      m_propertiesSsh2.put("tispassword", "tispassword");
      m_propertiesSsh2.put("passphrase", "");
      m_propertiesSsh2.put("proxy-password", "proxy-password");
      m_propertiesSsh2.put("auth-method", "password");
      m_propertiesSsh2.put("display", "localhost:0");
      m_propertiesSsh2.put("mtu", "0");
      m_propertiesSsh2.put("alive", "0");
      m_propertiesSsh2.put("compression", "0");
      m_propertiesSsh2.put("x11-forward", "false");
      m_propertiesSsh2.put("prvport", "false");
      m_propertiesSsh2.put("force-pty", "false");
      m_propertiesSsh2.put("remfwd", "false");
      m_propertiesSsh2.put("idhost", "true");
      m_propertiesSsh2.put("portftp", "false");
      m_propertiesSsh2.put("sftpbridge-host", "");
      m_propertiesSsh2.put("sftpbridge-port", "");
      m_propertiesSsh2.put("strict-hostid", "false");
      m_propertiesSsh2.put("log-file", "SSH2_LogFile.txt");
      m_propertiesSsh2.put("log-append", "true");

      if (Trace.isTraceEnabled())
      {
         m_propertiesSsh2.put("log-level", "7");
      }

      return (m_propertiesSsh2);
   }

   private boolean buildAuthenticationLayerForDSView() throws IOException
   {
      String szSubject = m_x509UserCert.getSubjectDN().getName();

      // A comma is prepended so that a CN in the first position also matches. The greedy leading
      // .* picks the last CN when several are present. For example, "CN=ops,O=X" gives group 4
      // "ops", and a quoted value such as CN="ops, east" gives group 3 without the quotes. With no
      // CN, the user name keeps its previous value, which starts empty.
      Pattern regex = Pattern.compile(".*,\\s*[Cc][Nn]\\s*=\\s*((\"([^\"]*)\")|([^,]*)).*");
      Matcher m = regex.matcher("," + szSubject);

      if (m.matches())
      {
         if (m.group(3) == null)
         {
            m_szConnectedUserName = m.group(4);
         }
         else
         {
            m_szConnectedUserName = m.group(3);
         }
      }

      Trace.logInfo(CLASS,
         "buildAuthenticationLayerForDSView - Authenticating user "
            + m_szConnectedUserName);

      //-- Now initialize public/private keys
      SSH2Authenticator authenticator = new SSH2Authenticator(m_szConnectedUserName);

      Trace.logInfo("StartSSH2", "buildAuthenticationLayer()");
      if (m_bPublicKey)
      {
         Trace.logInfo("StartSSH2", "buildAuthenticationLayer() using public key authorization.");
         try
         {
            com.mindbright.security.x509.X509Certificate userCert;
            // The Java certificate is re-parsed from its encoding into the Mindbright X.509 class,
            // which supplies the public key sent to the server.
            userCert = new com.mindbright.security.x509.X509Certificate(m_x509UserCert.getEncoded());

            // The hash is computed only for the log line.
            String szHash = Certificate.createPublicKeyHash(m_x509UserCert.getPublicKey());
            Trace.logInfo(CLASS + ":buildAuthenticationLayerForDSView",
               "Mindterm Public Hash: " + szHash);

            java.security.interfaces.RSAPrivateKey pk;
            // The cast requires an RSA private key. Any other key type throws here, is caught
            // below and becomes an IOException.
            pk = (java.security.interfaces.RSAPrivateKey) m_privateKey;
            // The Java RSA key is rebuilt as a Mindbright key from its modulus and private
            // exponent only.
            com.mindbright.jca.security.spec.RSAPrivateKeySpec
               rsapks = new com.mindbright.jca.security.spec
                  .RSAPrivateKeySpec(pk.getModulus(), pk.getPrivateExponent());
            com.mindbright.jca.security.KeyFactory rsaKeyFact = com.mindbright.jca
               .security.KeyFactory.getInstance("RSA");

            com.mindbright.jca.security.PrivateKey privateKey = rsaKeyFact
               .generatePrivate(rsapks);
            String szAlg = "ssh-rsa";
            SSH2Signature sign = SSH2Signature.getInstance(szAlg);

            // The private key signs and the certificate's public key is advertised under the
            // ssh-rsa algorithm. Both are added to the authenticator as the "publickey" module.
            sign.initSign(privateKey);
            sign.setPublicKey(userCert.getPublicKey());
            authenticator.addModule("publickey", new SSH2AuthPublicKey(sign));
         }
         catch (Exception e)
         {
            Trace.logError(CLASS, "buildAuthenticationLayer(): Unable to build"
               + " public/private keys.", e);
            throw (new IOException("buildAuthenticationLayer() error"));
         }
      }

      //-- Now we're ready to initiate a user authorization
      m_userAuth = new SSH2UserAuth(m_transport, authenticator);
      //-- Start the user authorization
      if (m_userAuth.authenticateUser("ssh-connection") == false)
      {
         Trace.logError(CLASS,
            "buildAuthenticationLayer(): Failed to authenticate user "
               + m_szConnectedUserName);
         m_transport.fatalDisconnect(11,
            "SSH2 Authentication Layer Failure");
         throw (new IOException("Bringing down transport layer"));
      }

      return (true);
   }

   //-- Building the connection layer.
   private SSH2SessionChannel buildConnectionLayerForDSView() throws IOException
   {
      // The connection must be registered with the transport before a session is opened on it.
      m_connection = new SSH2Connection(m_userAuth, m_transport);
      m_transport.setConnection(m_connection);
      m_SSH2Session = m_connection.newSession();
      // Requests a VT100 PTY of 24 rows by 80 columns with no terminal modes. Any open status
      // other than 1 is treated as failure.
      m_SSH2Session.requestPTY(getTermType(), ROWS, COLUMNS, null);

      if (m_SSH2Session.openStatus() != 1)
      {
         throw (new IOException("Failed to open session "));
      }

      return (m_SSH2Session);
   }

   private String getTermType()
   {
      String szTerminalType = "VT100";
      return (szTerminalType);
   }

   /**
    * Does nothing if no transport was built or if the reason is null.
    */
   public void closeSSH2Connection(String szReasonForClose)
   {
      if (m_transport != null)
      {
         if (szReasonForClose != null)
            m_transport.normalDisconnect(szReasonForClose);
      }
   }

}
