/*
 * Opens an SSH2 session channel to a server chosen from the appliance's database records. The
 * channel's stdin and stdout become this destination's output and input streams. openConnection
 * resolves the address, port, host certificate, a freshly signed user certificate and the private
 * key, builds an SSH2Client from them and starts a shell. Each lookup or connection failure it
 * catches becomes a false result instead of an exception.
 */
package com.valtarex.dsview.server.service.ssh.connection;

import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.ssh.SSH2Client;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.security.PKIHelper;
import com.mindbright.ssh2.SSH2SessionChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.sql.SQLException;

/**
 * This class encapsulates the logic to set up an  DestinationSession.
 * Users of this class should invoke openConnection before using the class and invoke closeConnection
 * when finished.
 */
public class MindtermForwardingDestination implements DestinationSession {
    /**
     * Selects the Unit record that drives both the address lookup and the port lookup.
     */
    private final Long applianceOID;
    private final Long targetOID;
    private final Long port;
    /**
     * Goes into the CN of the generated user certificate; it must be non-null because
     * getUserCertificate calls indexOf on it.
     */
    private String packedUserName;
    private SSH2Client ssh2Client;
    /**
     * Stays null until openConnection builds it, so getOutputStream and getInputStream work only
     * after a successful open.
     */
    private SSH2SessionChannel ssh2SessionChannel;

    public MindtermForwardingDestination(String packedUserName, Long applianceOID, Long targetOID, Long port) {
        this.packedUserName = packedUserName;
        this.applianceOID = applianceOID;
        this.targetOID = targetOID;
        this.port = port;
    }

    /**
     * @{@InheritDoc}
     */
    @Override
    public OutputStream getOutputStream() {
        return ssh2SessionChannel.getStdIn();
    }

    /**
     * @{@InheritDoc}
     */
    @Override
    public InputStream getInputStream() {
        return ssh2SessionChannel.getStdOut();
    }

    /**
     * Any role other than 1 uses the backup address of the appliance's own server record. The Unit
     * is looked up again on every call, so the next open sees a changed role.
     */
    private String getServerAddress() throws SQLException {
        Unit unit = Unit.find(applianceOID);
        DSViewServer unitDSViewServer = unit.getDSViewServer();
        // Role 1: the appliance's server is the secondary, so connect to this server's primary address
        if (unitDSViewServer.getRole() == 1) {
            return DSViewServer.getThisServer().getPrimaryAddress();
        }
        return unitDSViewServer.getBackupAddress();
    }

    /**
     * Reads sshPort from the SystemServer settings that the appliance's server holds about itself,
     * with "4122" passed as the default. A non-numeric value makes parseInt throw
     * NumberFormatException, which openConnection catches.
     */
    private int getPort() throws SQLException, NumberFormatException {
        Unit unit = Unit.find(applianceOID);
        DSViewServer dsviewServer = unit.getDSViewServer();
        Settings settings = Settings.findByOwnerAndTargetAndName(dsviewServer, dsviewServer, "SystemServer");
        String sshPort = settings.getProperty("sshPort", "4122");
        return Integer.parseInt(sshPort);
    }

    /**
     * Looks up the certificate record with a null owner. The host certificate, user certificate
     * and private key each repeat this lookup.
     */
    private Certificate getDSViewCertificate() throws SQLException {
        return Certificate.findByOwner((DSViewServer) null);
    }

    private X509Certificate getHostCertificate() throws SQLException {
        return getDSViewCertificate().getX509Certificate();
    }

    /**
     * Signs a new certificate with the stored certificate's own key pair, so its public key
     * matches getPrivateKey. ":Ackno" is appended unless the name already contains it: "admin"
     * gives "CN=admin:Ackno", while "ops:Ackno" gives "CN=ops:Ackno". The result replaces the
     * certificate on the fetched record object.
     */
    private X509Certificate getUserCertificate() throws SQLException {
        Certificate acert = getDSViewCertificate();
        KeyPair pair = new KeyPair(acert.getX509Certificate().getPublicKey(), acert.getPrivateKey());
        String szDN = "";
        if (-1 == packedUserName.indexOf(":Ackno")) {
            szDN = "CN=" + packedUserName + ":" + "Ackno";
        } else {
            szDN = "CN=" + packedUserName;
        }
        acert.setX509Certificate(PKIHelper.generateCertificate(szDN, pair));
        return acert.getX509Certificate();
    }

    private PrivateKey getPrivateKey() throws SQLException {
        return getDSViewCertificate().getPrivateKey();
    }

    /**
     * @{@InheritDoc}
     */
    @Override
    public boolean openConnection() {
        Trace.logInfo("MindtermForwardingDestination:openConnection", "Enter method");
        try {
            String serverAddress = getServerAddress();
            int serverPort = getPort();
            X509Certificate hostCert = getHostCertificate();
            X509Certificate userCert = getUserCertificate();
            PrivateKey privKey = getPrivateKey();
            Trace.logInfo("MindtermForwardingDestination:openConnection", "Server Address: " + serverAddress + " Server Port: " + serverPort + " Host Cert: " + hostCert.toString());
            Trace.logInfo("MindtermForwardingDestination:openConnection", "User Cert: " + userCert.toString());

            // The client must exist before the channel is built, and doShell's result is returned,
            // so an open channel whose shell fails still reports false.
            ssh2Client = new SSH2Client(serverAddress, serverPort, hostCert, userCert, privKey);
            ssh2SessionChannel = ssh2Client.buildSSH2ConnectionForDSView();
            return ssh2SessionChannel.doShell();
        }
        catch (UnknownHostException ex) {
            Trace.logError("MindtermForwardingDestination:openConnection", ex.getMessage());
            return false;
        }
        catch (IOException ex) {
            Trace.logError("MindtermForwardingDestination:openConnection", ex.getMessage());
            return false;
        }
        catch (SQLException ex) {
            Trace.logError("MindtermForwardingDestination:openConnection", ex.getMessage());
            return false;
        }
        catch (NumberFormatException ex) {
            Trace.logError("MindtermForwardingDestination:openConnection", ex.getMessage());
            return false;
        }
    }

    /**
     * @{@InheritDoc}
     */
    @Override
    public void closeConnection() {
        Trace.logInfo("MindtermForwardingDestination:closeConnection", "Enter method");
        ssh2Client.closeSSH2Connection("");
        ssh2Client = null;
    }
}
