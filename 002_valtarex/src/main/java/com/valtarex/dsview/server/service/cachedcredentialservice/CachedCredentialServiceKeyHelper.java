package com.valtarex.dsview.server.service.cachedcredentialservice;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DHParameterSpec;

public class CachedCredentialServiceKeyHelper
{
    static Random r = new SecureRandom();

    /**
     * Generates an Diffie-Hellman key pair.
     * 
     * @param DHSpecG The parameter g.
     * @param DHSpecP The parameter p.
     * @param DHSpecL The parameter l: the size in bits of the random exponent;
     * @return An Diffie-Hellman key pair.
     * @throws NoSuchAlgorithmException
     * @throws InvalidAlgorithmParameterException
     */
    public static KeyPair generateDHKeyPair(BigInteger DHSpecG, BigInteger DHSpecP, int DHSpecL)
            throws NoSuchAlgorithmException, InvalidAlgorithmParameterException
    {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH");
        DHParameterSpec dhSpec = new DHParameterSpec(DHSpecP, DHSpecG, DHSpecL);
        kpg.initialize(dhSpec);
        KeyPair kp = kpg.generateKeyPair();
        return kp;
    }

    /**
     * Generates an Diffie-Hellman public key.
     * 
     * @param abyPublicKey The byte array of public key.
     * @return The Diffie-Hellman public key.
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException 
     */
    public static PublicKey generatePublicKey(byte[] abyPublicKey)
            throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        KeyFactory kf = KeyFactory.getInstance("DH");
        X509EncodedKeySpec x509Spec = new X509EncodedKeySpec(abyPublicKey);
        PublicKey pk = kf.generatePublic(x509Spec);
        return pk;
    }

    /**
     * Get a Long token.
     * 
     * @return The Long token.
     */
    public static Long getNextToken()
    {
        long l = (r.nextLong() << 32) >>> 32;
        return new Long(l);
    }
    
    /**
     * Encrypts string data by the secret key.
     * @param secretKey The DES secret key.
     * @param szData The string data needed to be encrypted.
     * @return The encrypted data.
     * @throws Exception
     */
    public static byte[] encryptStringData(SecretKey secretKey, String szData) throws Exception
    {
        if (szData != null)
        {
            byte[] abyData = szData.getBytes("utf-8");
            
            return encryptData(secretKey,
                               abyData);

        }
        
        return null;
    }
    
    /**
     * Decrypts the data and transfer to string.
     * @param secretKey The DES secret key.
     * @param data the encrypted data.
     * @return The decrypted string data.
     * @throws Exception
     */
    public static String decryptDataToString(SecretKey secretKey, byte[] data) throws Exception
    {
        String szDecryptData = null;
        
        byte[] abyDecryptData = decryptData(secretKey,
                                            data);
        if (abyDecryptData != null)
            szDecryptData = new String(abyDecryptData, "utf-8");
        
        return szDecryptData;
    }

    /**
     * Generates an DES key from byte array.
     * @param abySecret The byte array of secret key.
     * @return The DES secret key.
     * @throws Exception
     */
    public static SecretKey generateDESSecretKey(byte[] abySecret) throws Exception
    {
        SecretKey secretKey = null;
        
        if (abySecret != null)
        {
            DESKeySpec keySpec = new DESKeySpec(abySecret);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            secretKey = keyFactory.generateSecret(keySpec);
        }
        
        return secretKey;
    }

    /**
     * Generates an DES key from publicKey and privateKey.
     * @param publicKey The public key.
     * @param privateKey The private key.
     * @return The DES key.
     * @throws Exception
     */
    public static SecretKey generateDESSecretKeyByDHKeys(PublicKey publicKey, PrivateKey privateKey) throws Exception
    {
        SecretKey secretKey = null;
        
        if (publicKey != null && privateKey != null) 
        {
            KeyAgreement ka = KeyAgreement.getInstance("DH");
            ka.init(privateKey);
            ka.doPhase(publicKey, true);
            byte[] abySecretKey = ka.generateSecret();
            secretKey = generateDESSecretKey(abySecretKey);
        }
        
        return secretKey;
    }
    
    /**
     * Generates an Diffie-Hellman key pair.
     * @return An Diffie-Hellman key pair.
     * @throws NoSuchAlgorithmException
     */
    public static KeyPair generateDHKeyPair() throws NoSuchAlgorithmException
    {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH");
        kpg.initialize(2048);
        return kpg.generateKeyPair();
    }
    
    /**
     * Encrypts the data by the key.
     * @param key The DES key.
     * @param abyData the data needed to be encrypted.
     * @return The encrypted data.
     * @throws Exception
     */
    public static byte[] encryptData(SecretKey key, byte[] abyData) throws Exception
    {
        if (key != null && abyData != null)
        {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, key);
            return c.doFinal(abyData);
        }
        
        return null;
    }
    
    /**
     * Decrypts the data by the key.
     * @param key The DES key.
     * @param abyData the encrypted data.
     * @return The decrypted data.
     * @throws Exception
     */
    public static byte[] decryptData(SecretKey key, byte[] abyData) throws Exception
    {
        if (key != null && abyData != null)
        {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, key);
    
            return c.doFinal(abyData);
        }

        return null;
    }
}
