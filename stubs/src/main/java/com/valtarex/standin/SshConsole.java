/*
 * Part of the device stand-ins (ApplianceAgent): a console server's SSH service (Apache MINA
 * sshd) on its address, where the server's serial sessions (its serial channel, port 22) and SSH
 * sessions (a device's SSH service) reach the consoles of its serial ports. A session the
 * appliance admitted over ADSAP2 logs in with its certificate's user and key (Adsap2Device) and is
 * the console of the port its address levels end in; a user the managing server vouches for (the
 * key of the server certificate enrolment installed, DeviceSecurity) first names the port. Each
 * console answers as over telnet (ConsolePort). The host key is an RSA key made at the start.
 */
package com.valtarex.standin;

import com.mindbright.ssh2.SSH2KeyFingerprint;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.sshd.common.AttributeRepository.AttributeKey;
import org.apache.sshd.common.BaseBuilder;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;

public class SshConsole implements Closeable
{
    private static final AttributeKey<String> PORT = new AttributeKey<String>();

    private final SshServer m_server = SshServer.setUpDefaultServer();
    private final KeyPair m_hostKey;

    /**
     * Listens on the address and port (0 for a free one) until closed.
     *
     * @param mapPorts the names of the serial ports by their index
     */
    public SshConsole(InetAddress address, int nPort, Adsap2Device adsap2, DeviceSecurity security,
            Map<String, String> mapPorts) throws IOException
    {
        try
        {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048);
            m_hostKey = kpg.generateKeyPair();
        }
        catch (NoSuchAlgorithmException nsae)
        {
            throw new IOException(nsae);
        }
        m_server.setHost(address.getHostAddress());
        m_server.setPort(nPort);
        m_server.setKeyPairProvider(KeyPairProvider.wrap(m_hostKey));
        // beside the defaults, what the server's SSH client asks for: DH group 1, AES-128-CBC,
        // HMAC-SHA1 and ssh-rsa
        m_server.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(true,
            with(BaseBuilder.DEFAULT_KEX_PREFERENCE, BuiltinDHFactories.dhg14, BuiltinDHFactories.dhg1), ServerBuilder.DH2KEX));
        m_server.setCipherFactories(new ArrayList<>(with(BaseBuilder.DEFAULT_CIPHERS_PREFERENCE, BuiltinCiphers.aes128cbc)));
        m_server.setMacFactories(new ArrayList<>(with(BaseBuilder.DEFAULT_MAC_PREFERENCE, BuiltinMacs.hmacsha1)));
        m_server.setSignatureFactories(new ArrayList<>(with(BaseBuilder.DEFAULT_SIGNATURE_PREFERENCE, BuiltinSignatures.rsa)));
        m_server.setPasswordAuthenticator(null);
        m_server.setKeyboardInteractiveAuthenticator(null);
        m_server.setPublickeyAuthenticator((szUser, key, session) -> {
            String szPort = adsap2.getSessionPort(szUser, key);
            if (szPort != null) session.setAttribute(PORT, szPort);
            return szPort != null || security.isServerKey(key);
        });
        m_server.setShellFactory(channel -> new Console(channel.getSession().getAttribute(PORT), mapPorts));
        m_server.start();
    }

    @SafeVarargs
    private static <T> List<T> with(List<T> list, T... aMore)
    {
        LinkedHashSet<T> set = new LinkedHashSet<T>(list);
        set.addAll(Arrays.asList(aMore));
        return new ArrayList<T>(set);
    }

    public int getPort()
    {
        return m_server.getPort();
    }

    /**
     * @return the bubble babble fingerprint of the host key, as the appliance reports it
     */
    public String getFingerprint()
    {
        ByteArrayBuffer buffer = new ByteArrayBuffer();
        buffer.putRawPublicKey(m_hostKey.getPublic());
        return SSH2KeyFingerprint.bubbleBabble(buffer.getCompactData());
    }

    public void close() throws IOException
    {
        m_server.stop(true);
    }

    /** The shell of a login: the console of its port, or of the port it names first. */
    private static class Console implements Command
    {
        private final String m_szPort;
        private final Map<String, String> m_mapPorts;
        private InputStream m_in;
        private OutputStream m_out;
        private ExitCallback m_exit;

        Console(String szPort, Map<String, String> mapPorts)
        {
            m_szPort = szPort;
            m_mapPorts = mapPorts;
        }

        public void setInputStream(InputStream in)
        {
            m_in = in;
        }

        public void setOutputStream(OutputStream out)
        {
            m_out = out;
        }

        public void setErrorStream(OutputStream err)
        {
        }

        public void setExitCallback(ExitCallback exit)
        {
            m_exit = exit;
        }

        public void start(ChannelSession channel, Environment env)
        {
            Thread thread = new Thread(() -> {
                try
                {
                    BufferedReader in = new BufferedReader(new InputStreamReader(m_in, "US-ASCII"));
                    String szPort = m_szPort;
                    if (szPort == null)
                    {
                        m_out.write(("Ports: " + String.join(", ", m_mapPorts.values()) + "\r\nPort: ").getBytes("US-ASCII"));
                        m_out.flush();
                        szPort = in.readLine();
                    }
                    String szName = szPort == null ? null : m_mapPorts.containsKey(szPort.trim()) ? m_mapPorts.get(szPort.trim())
                        : m_mapPorts.containsValue(szPort.trim()) ? szPort.trim() : null;
                    if (szName != null) ConsolePort.console(szName, in, m_out);
                    else if (szPort != null) m_out.write(("No port " + szPort + "\r\n").getBytes("US-ASCII"));
                }
                catch (IOException ioe)
                {
                    // the user went away
                }
                m_exit.onExit(0);
            }, "SshConsole-session");
            thread.setDaemon(true);
            thread.start();
        }

        public void destroy(ChannelSession channel)
        {
        }
    }
}
