package com.valtarex.dsview.external.nmmapi;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Map;

import javax.crypto.SecretKey;

public interface CachedCredentialService
{
    /**
     * Returns the Diffie-Hellman parameters used for the given zone.
     */
    public Map getDHSpec(long lZoneOID)
        throws DSViewException;

    public byte[] getPublicKey(long lUserOID, long lDeviceOID)
        throws DSViewException;

    /*
     * lUserOID = oid of the dsview logged in user; publicKey = client-generated public key.
     * sCredentialType identifies which credential to use.
     * lHostOID identifies which host the client application will connect to. It is used to
     * determine the username/password of the specific dependent device the user wants to access.
     */
    public Map getCredential(long lUserOID, byte[] publicKey, 
                             String sCredentialType, long lHostOID)
        throws DSViewException;

    /**
     * The key-exchange methods below together support sending a credential encrypted under a key
     * agreed by Diffie-Hellman.
     */
    public KeyPair generateDHKeyPair(BigInteger p, BigInteger g, int l)
        throws DSViewException;

    public PublicKey generatePublicKey(byte[] encodedKey)
        throws DSViewException;

    /**
     * Decrypts the data with the given key and returns it as a string.
     */
    public String decryptDataToString(SecretKey key, byte[] data)
        throws DSViewException;

    /**
     * Derives a DES secret key from the peer's public key and the local private key, so both sides
     * must use the same DH parameters.
     */
    public SecretKey generateDESSecretKeyByDHKeys(PublicKey publicKey,
                                                  PrivateKey secretKey)
        throws DSViewException;
}
