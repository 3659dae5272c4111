/*
 * Replacement for the maker's com.valtarex.protocols.socket.SSHHelper (not served by any
 * registry): fetches an SSH server's public host key (SSH-2 transport up to the
 * diffie-hellman-group14 key exchange reply, RFC 4253) and wraps it in an X.509 certificate
 * (subject CN = the unit name) so it can be handed on like one. The certificate is signed with a
 * key made for that purpose only: it vouches for nothing, it only carries the host key.
 */
package com.valtarex.protocols.socket;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public final class SSHHelper
{
    /** Connect and read timeout, in milliseconds. */
    private static final int TIMEOUT = 15000;
    private static final int SSH_MSG_KEXINIT = 20;
    private static final int SSH_MSG_KEXDH_INIT = 30;
    private static final int SSH_MSG_KEXDH_REPLY = 31;
    /** The 2048-bit MODP group 14 prime of RFC 3526 (generator 2). */
    private static final BigInteger GROUP14_P = new BigInteger(
            "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DD"
            + "EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
            + "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F"
            + "83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3B"
            + "E39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D2261898FA0510"
            + "15728E5A8AACAA68FFFFFFFFFFFFFFFF", 16);

    private SSHHelper()
    {
    }

    /**
     * @throws CertificateEncodingException when the host key cannot be fetched or wrapped
     */
    public static X509Certificate getSshServerPubKeyCertificate(String szUnitName, String szAddress, int nPort)
            throws CertificateEncodingException
    {
        try
        {
            PublicKey hostKey = getHostKey(szAddress, nPort);
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048);
            KeyPair signer = kpg.generateKeyPair();
            X500Name name = new X500Name("CN=" + szUnitName.replaceAll("[,+\"\\\\<>;=#]", "\\\\$0"));
            Date now = new Date();
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now.getTime()),
                    new Date(now.getTime() - 86400000L), new Date(now.getTime() + 365L * 86400000L), name, hostKey);
            return new JcaX509CertificateConverter().getCertificate(
                    builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.getPrivate())));
        }
        catch (CertificateEncodingException cee)
        {
            throw cee;
        }
        catch (Exception ex)
        {
            CertificateEncodingException cee = new CertificateEncodingException(
                    "Cannot get the SSH host key of " + szAddress + ":" + nPort + ": " + ex.getMessage());
            cee.initCause(ex);
            throw cee;
        }
    }

    private static PublicKey getHostKey(String szAddress, int nPort) throws Exception
    {
        Socket socket = new Socket();
        try
        {
            socket.connect(new InetSocketAddress(szAddress, nPort), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            InputStream in = socket.getInputStream();
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.write("SSH-2.0-HostKeyProbe\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            // the server's identification, possibly after other lines
            while (!readLine(in).startsWith("SSH-"))
            {
                // skip
            }
            DataInputStream din = new DataInputStream(in);

            ByteArrayOutputStream kexinit = new ByteArrayOutputStream();
            DataOutputStream k = new DataOutputStream(kexinit);
            k.writeByte(SSH_MSG_KEXINIT);
            byte[] abyCookie = new byte[16];
            new SecureRandom().nextBytes(abyCookie);
            k.write(abyCookie);
            String[] aszLists = {"diffie-hellman-group14-sha256,diffie-hellman-group14-sha1",
                "rsa-sha2-512,rsa-sha2-256,ssh-rsa,ecdsa-sha2-nistp256,ecdsa-sha2-nistp384,ecdsa-sha2-nistp521,ssh-ed25519",
                "aes128-ctr,aes256-ctr", "aes128-ctr,aes256-ctr", "hmac-sha2-256,hmac-sha1", "hmac-sha2-256,hmac-sha1",
                "none", "none", "", ""};
            for (int nIdx = 0; nIdx < aszLists.length; nIdx++) writeString(k, aszLists[nIdx].getBytes(StandardCharsets.US_ASCII));
            k.writeBoolean(false);
            k.writeInt(0);
            writePacket(out, kexinit.toByteArray());

            BigInteger x = new BigInteger(512, new SecureRandom());
            ByteArrayOutputStream dhinit = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(dhinit);
            d.writeByte(SSH_MSG_KEXDH_INIT);
            writeString(d, BigInteger.valueOf(2).modPow(x, GROUP14_P).toByteArray());
            writePacket(out, dhinit.toByteArray());

            for (int nPackets = 0; nPackets < 16; nPackets++)
            {
                byte[] abyPayload = readPacket(din);
                if (abyPayload.length > 0 && abyPayload[0] == SSH_MSG_KEXDH_REPLY)
                {
                    DataInputStream reply = new DataInputStream(new java.io.ByteArrayInputStream(abyPayload, 1, abyPayload.length - 1));
                    return decodeKey(readString(reply));
                }
            }
            throw new IOException("No key exchange reply");
        }
        finally
        {
            socket.close();
        }
    }

    /**
     * Turns an SSH public key blob (RFC 4253, 5656, 8709) into a Java key.
     */
    private static PublicKey decodeKey(byte[] abyBlob) throws Exception
    {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(abyBlob));
        String szType = new String(readString(in), StandardCharsets.US_ASCII);
        if (szType.equals("ssh-rsa"))
        {
            BigInteger e = new BigInteger(readString(in));
            BigInteger n = new BigInteger(readString(in));
            return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, e));
        }
        if (szType.startsWith("ecdsa-sha2-nistp"))
        {
            String szCurve = "P-" + new String(readString(in), StandardCharsets.US_ASCII).substring("nistp".length());
            ECNamedCurveParameterSpec spec = ECNamedCurveTable.getParameterSpec(szCurve);
            return KeyFactory.getInstance("EC", new BouncyCastleProvider()).generatePublic(
                    new ECPublicKeySpec(spec.getCurve().decodePoint(readString(in)), spec));
        }
        if (szType.equals("ssh-ed25519"))
        {
            byte[] abyKey = readString(in);
            byte[] abyPrefix = {0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x03, 0x21, 0x00};
            byte[] abyEncoded = Arrays.copyOf(abyPrefix, abyPrefix.length + abyKey.length);
            System.arraycopy(abyKey, 0, abyEncoded, abyPrefix.length, abyKey.length);
            return KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(abyEncoded));
        }
        throw new IOException("Unsupported host key type " + szType);
    }

    private static String readLine(InputStream in) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read())
        {
            if (c < 0) throw new IOException("Connection closed");
            if (c != '\r' && sb.length() < 1024) sb.append((char)c);
        }
        return sb.toString();
    }

    private static void writeString(DataOutputStream out, byte[] aby) throws IOException
    {
        out.writeInt(aby.length);
        out.write(aby);
    }

    private static byte[] readString(DataInputStream in) throws IOException
    {
        int nLength = in.readInt();
        if (nLength < 0 || nLength > 65536) throw new IOException("Invalid string length " + nLength);
        byte[] aby = new byte[nLength];
        in.readFully(aby);
        return aby;
    }

    /**
     * Writes an unencrypted binary packet (padding to a multiple of 8, at least 4 bytes).
     */
    private static void writePacket(DataOutputStream out, byte[] abyPayload) throws IOException
    {
        int nPadding = 8 - ((abyPayload.length + 5) % 8);
        if (nPadding < 4) nPadding += 8;
        out.writeInt(abyPayload.length + nPadding + 1);
        out.writeByte(nPadding);
        out.write(abyPayload);
        out.write(new byte[nPadding]);
        out.flush();
    }

    private static byte[] readPacket(DataInputStream in) throws IOException
    {
        int nLength = in.readInt();
        if (nLength < 5 || nLength > 262144) throw new IOException("Invalid packet length " + nLength);
        int nPadding = in.readUnsignedByte();
        byte[] aby = new byte[nLength - 1 - nPadding];
        in.readFully(aby);
        in.skipBytes(nPadding);
        return aby;
    }
}
