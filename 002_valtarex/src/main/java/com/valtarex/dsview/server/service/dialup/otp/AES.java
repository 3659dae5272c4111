/*
 * Encrypts and decrypts short secrets with AES in CBC mode through Bouncy Castle and returns
 * Base64 text. The key is the MD5 digest of a key file's contents. If the file is missing it is
 * first created with 64 random bytes, and the digest is cached in static fields until the file's
 * modification time changes. Before encryption the plaintext is laid out as a 4-byte little-endian
 * length, then the data, then zero padding up to a multiple of 16. Passwords also get three random
 * prefix bytes, which getPassword strips again. A second path reads a file whose last 16 bytes are
 * its own key, decrypts the rest, and decompress inflates zlib data.
 */
package com.valtarex.dsview.server.service.dialup.otp;

import com.valtarex.dsview.server.service.dialup.DialupConstants;
import com.valtarex.dsview.server.service.dialup.DialupService;
import com.valtarex.dsview.server.service.dialup.ExecException;
import com.valtarex.dsview.server.service.dialup.ExecUtil;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.AESFastEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Base64;

/**
 * A static-only utility; the private constructor at the end prevents instances.
 */
public class AES {

	/**
	 * The same 16-byte initialisation vector is used by every encrypt and decrypt call, so
	 * ciphertext only round-trips when both sides use these exact bytes.
	 */
	static byte[] iv = { 0x3d, (byte) 0xaf, (byte) 0xba, 0x42, (byte) 0x9d,
		    (byte) 0x9e, (byte) 0xb4, 0x30, (byte) 0xb4, 0x22, (byte) 0xda,
		    (byte) 0x80, 0x2c, (byte) 0x9f, (byte) 0xac, 0x41 };
    /**
     * Holds the digest returned by readKeyFile; it is reused only while lastModifiedKeyFile still
     * equals the key file's modification time.
     */
    private static byte[] md5Key;
    private static long lastModifiedKeyFile;
    /**
     * A source of zero bytes for padding; encrypt never takes more than 15 of them.
     */
    private static final byte[] paddingBytes = new byte[16];
    private static Random random = new SecureRandom();

 
    /**
     * Returns null for null input; otherwise it decrypts the Base64 text and drops the three
     * random bytes that encryptPassword put in front, decoding the rest with the platform default
     * charset.
     */
    public static String getPassword(final String pwd){
        if(pwd == null) return null;
        final byte[] b = decrypt(pwd);
        return new String(b, 3, b.length - 3);
    }

    public static String encryptPassword(final String pwd){
        return encryptPassword(pwd, 25);
    }

    /**
     * The limit counts bytes in the default charset, not characters. The three random prefix bytes
     * make equal passwords encrypt differently even though the IV is fixed. Example: a 10-byte
     * password becomes 13 bytes, plus a 4-byte length gives 17, which is padded to 32 bytes or 44
     * Base64 characters; at the 25-byte default limit, 28 + 4 = 32 still fits.
     */
    public static String encryptPassword(final String pwd, int len){

        if(pwd == null) return null;

        final byte[] b = pwd.getBytes();
        if(b.length > len){
            throw new IllegalArgumentException("passwords can't have more then " + len + " bytes otherwise they won't fit the database");
        }
        final byte[] bpwd = new byte[b.length + 3];
        final byte[] b3 = new byte[3];
        random.nextBytes(b3);
        System.arraycopy(b3, 0, bpwd, 0, 3);
        System.arraycopy(b, 0, bpwd, 3, b.length);
        // Base64 output is ASCII, so converting it with the default charset keeps it intact.
        return new String(encrypt(bpwd));
    }

    /**
     * A failure to read the key file becomes an unchecked RuntimeException after being logged.
     */
    private static byte[] encrypt(final byte[] data) {
        try{
            final byte[] key = readKeyFile();
            return encrypt(data, key);
        }
        catch (IOException ex) {
            final String msg = "error reading the key file";
            Trace.logError("AES::encrypt()", msg, ex);
            throw new RuntimeException(msg, ex);
        }
    }

    private static byte[] encrypt(byte[] data, byte[] key) {
        final KeyParameter kp = new KeyParameter(key);
        final ParametersWithIV cp = new ParametersWithIV(kp, iv);
        final CBCBlockCipher cbc = new CBCBlockCipher(new AESFastEngine());
        final BufferedBlockCipher bbc = new BufferedBlockCipher(cbc);
        bbc.init(true, cp);
        // The output holds the 4-byte length plus the data, rounded up to a multiple of 16.
        // Example: 13 bytes gives 17, mod 1, padding 15, outSize 32.
        int outSize = data.length + 4;

        int mod = outSize % 16;
        int padding = 0;
        if(mod != 0){
            padding = 16 - mod;
            outSize += padding;
        }

        final byte[] out = new byte[outSize];
        int pos = 0;
        // The length goes first, low byte first, so that getSize can recover it on decryption; the
        // zero padding follows the data. Because the total is a multiple of 16, every block is
        // full and no doFinal call is made.
        pos = processInt(bbc, data.length, out, pos);
        pos = bbc.processBytes(data, 0, data.length, out, pos);
        pos = bbc.processBytes(paddingBytes, 0, padding, out, pos);
        return Base64.encode(out);
    }    
    
    /**
     * Treats the last 16 bytes of the file as the key. Any exception, including a file shorter
     * than 16 bytes that makes seek fail, is logged and gives null.
     */
    public static byte[] getKey (final File f) {
        byte [] key = null;
        RandomAccessFile fr = null;
        try {
			fr = new RandomAccessFile(f,"r");
			long pos = f.length() - 16;
			fr.seek(pos);
			key = new byte[16];
			fr.read(key);
		}      catch (Exception e) {
			System.out.println("getKey() can't read file " +f.toString()+ e.getMessage());
			Trace.logError("AES::getKey()", "couldnt read file "+f + " " + e);
		}finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					System.out.println("getKey() " + e.getMessage());
					Trace.logError("AES::getKey()", "problem closing file "+f + " " + e);
				}
			}
		}
		return key;
    }
    
    /**
     * Decodes the Base64 text and decrypts it in lenient mode, so a bad length field yields
     * everything after the first four bytes instead of an exception.
     */
    public static byte[] decrypt(final String msg){

        byte[] key = null;
        try {
            key = readKeyFile();
            final byte[] data = Base64.decode(msg.getBytes());
            return decrypt(data, key, false);
        }
        catch (IOException ex) {
            final String errMsg = "error reading the key file";
            Trace.logError("AES::decrypt()", errMsg, ex);
            ex.printStackTrace();
            throw new RuntimeException(errMsg, ex);
        }
    }

    /**
     * Decrypts the whole buffer, reads the stored length, and checks that the length plus 4 plus
     * padding equals the ciphertext length. If it does not match, the size falls back to all bytes
     * after the length field; in strict mode a mismatch or any nonzero padding byte throws.
     * Example: 32 bytes of ciphertext with a stored size of 13 gives 17, mod 1, diff 15, and 17 +
     * 15 = 32 matches, so bytes 4 to 16 are returned.
     */
    private static byte[] decrypt(byte[] data, byte[] key, boolean reportInvalidData) {

        final KeyParameter kp = new KeyParameter(key);
        final ParametersWithIV cp = new ParametersWithIV(kp, iv);
        final CBCBlockCipher cbc = new CBCBlockCipher(new AESFastEngine());
        final BufferedBlockCipher bbc = new BufferedBlockCipher(cbc);
        bbc.init(false, cp);
        final byte[] out = new byte[data.length];
        int pos = 0;

        pos = bbc.processBytes(data, 0, data.length, out, pos);
        int size = getSize(out);
        int mod = (size + 4) % 16;
        int diff = (mod == 0) ? 0 : 16 - mod;
        if(size + 4 + diff != data.length){
            size = data.length - 4;
            if(reportInvalidData){
                throw new IllegalArgumentException("invalid cypher text");
            }
        }
        else{
            if(reportInvalidData){
                for(int i = 0; i < diff; i++){
                    if(out[i + 4 + size] != 0) throw new IllegalArgumentException("invalid cypher text");
                }
            }
        }
        final byte[] res = new byte[size];
        System.arraycopy(out, 4, res, 0, size);

        return res;
    }    

    /**
     * Only trimmed strings of 24 or 44 characters are tried as ciphertext, because those are the
     * Base64 lengths of the 16- and 32-byte outputs that encryptPassword produces for up to 25
     * bytes. A strict decrypt that succeeds means the value is returned unchanged; anything else
     * is encrypted.
     */
    public static String encryptPasswordIfClearText(String pwd){

        if(pwd == null) return null;
        pwd = pwd.trim();


        if(pwd.length() == 24 || pwd.length() == 44){
            byte[] key = null;
            try{
                key = readKeyFile();

            } catch(IOException ex){
                Trace.logError("AES::encryptPasswordIfClearText()", "error reading key file", ex);
                // When the key cannot be read, the input is returned unchanged rather than
                // encrypted.
                return pwd;
            }
            try{
                byte[] b = Base64.decode(pwd);

                decrypt(b, key, true);
                Trace.logInfo("AES::encryptPasswordIfClearText()", "the password is already encrypted");
                return pwd;

            } catch(Exception ex){
                Trace.logError("AES::encryptPasswordIfClearText()", "the password is not encrypted", ex);
            }
        }
        Trace.logInfo("AES::encryptPasswordIfClearText()", "the password is not encrypted");
        // The limit passed is the string's own length, so the 25-byte default cap does not apply
        // here.
        return encryptPassword(pwd, pwd.length());
    }

    /**
     * Returns the cached digest when it is present, the file exists and its modification time is
     * unchanged. Otherwise it creates the file if needed, reads all of its bytes and hashes them.
     * If MD5 is unavailable, the raw file bytes are cached and returned instead.
     */
    private static byte[] readKeyFile() throws IOException {

        final File f = new File(DialupConstants.DATABASE_ENCRYPTION_KEY);
        if(md5Key != null && f.exists() && lastModifiedKeyFile == f.lastModified()){
            return md5Key;
        }

        if(f.exists()){
            lastModifiedKeyFile = f.lastModified();
        }
        if(!f.exists()){
            FileOutputStream fout = null;
            // With umask 0077, touch creates the file readable and writable only by its owner
            // before the FileOutputStream opens it.
            String cmd[] = new String[] {
                "bash",
                "-c",
                "umask 0077; touch " + DialupConstants.DATABASE_ENCRYPTION_KEY
            };
            try{
                if(DialupService.getRunningPlatform().indexOf("win") != -1){
                    // running on windows
                    f.getParentFile().mkdirs();
                    if(!f.createNewFile()){
                        f.createNewFile();
                    }
                }
                else{
                    ExecUtil.exec(cmd);
                }
                fout = new FileOutputStream(f);
                final SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
                final byte[] b = new byte[64];
                random.nextBytes(b);

                fout.write(b);

                // The random bytes are cleared from memory once written; the key is later derived
                // from the file itself.
                for(int i = 0; i < b.length; i++){
                    b[i] = 0;
                }
            } catch (ExecException ex){
                final String msg = "error creating the key file - " + ex.getMessage();
                Trace.logError("AES::readKeyFile()", msg, ex);
            } catch (NoSuchAlgorithmException ex){
                Trace.logError("AES::readKeyFile()", ex.getMessage(), ex);
            }
            finally{
                if(fout != null){
                    try{
                        fout.close();
                    }catch(Exception e){}
                }
            }
        }

        byte[] b = new byte[(int)f.length()];
        FileInputStream fin = null;
        try{
            fin = new FileInputStream(f);
            int pos = 0;
            int n;
            // read may return fewer bytes than asked for, so the loop continues until the buffer
            // is full or the end of the stream is reached.
            while(b.length - pos > 0){
                n = fin.read(b, pos, b.length - pos);
                if(n == -1) break;
                pos += n;
            }
        } finally{
            if(fin != null){
                try{ fin.close();
                } 
                catch(Exception e){
                }
            }
        }

        try{
            final MessageDigest md = MessageDigest.getInstance("MD5");
            // MD5 yields 16 bytes, which fits AES-128 whatever the file length.
            b = md.digest(b);
        } catch (NoSuchAlgorithmException ex){
            Trace.logError("AES::readKeyFile()", ex.getMessage(), ex);
        }
        md5Key = b;
        return b;
    }

    /**
     * Rebuilds the length that processInt wrote, low byte first. Example: bytes 0x0D, 0, 0, 0 give
     * 13.
     */
    private static int getSize(byte[] buffer) {

        int val = 0;
        for(int i = 0; i < 4; i++){
            val += (((int)buffer[i] & 0xff) << (8 * i));
        }
        return val;
    }

    /**
     * Feeds the int through the cipher one byte at a time, least significant first; processByte
     * advances pos only when a 16-byte block completes.
     */
    private static int processInt(BufferedBlockCipher bbc, int n, byte[] out, int pos) {

        for(int i = 0; i < 4; i++){
            final byte b = (byte)(n & 0xff);
            pos = bbc.processByte(b, out, pos);
            n = n >> 8;
        }
        return pos;

    }
    
    /**
     * The file is the ciphertext followed by a 16-byte key. The key comes from getKey, the content
     * is everything except the last 16 bytes, and decryption is lenient. A null key is only logged
     * here.
     */
    public static byte[] decryptFile(final File f) {

    	
    	byte[] key = getKey(f);
    	if (key == null) {
    		Trace.logInfo("AES::decryptFile()","key null");
    	}
    	byte[] content = null;
    	byte[] decompressFile = null;
		byte[] decryptedFile = null;
		RandomAccessFile fr = null;
		try {	
			fr = new RandomAccessFile(f,"r");
			long len = fr.length()-16;
			content = new byte[(int)len];
			fr.read(content);
		    decryptedFile = decrypt(content,key,false);
		}catch (IOException e) {
			Trace.logInfo("AES::decryptFile()","IO Error couldnt read file "+ f);
			return null;
		}finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (Exception e) {} 
			}
		}
        return decryptedFile;
    }
    
    /**
     * Inflates in a single call into a buffer three times the input length, returns only the bytes
     * actually produced, and then releases the Inflater.
     */
    public static byte[] decompress(byte[] bytes) throws DataFormatException {
        Inflater decompresser = new Inflater();
        decompresser.setInput(bytes, 0, bytes.length);
        byte[] res = new byte[bytes.length * 3];  //we suppose that the compression ratio is not greater then 3
        int resLength = decompresser.inflate(res);
        byte[] result = new byte[resLength];
        System.arraycopy(res, 0, result, 0, resLength);
        decompresser.end();
        return result;
    }    

    private AES() {}
}
