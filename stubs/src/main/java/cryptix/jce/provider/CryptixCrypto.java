/*
 * Replacement for the Cryptix JCE provider's cryptix.jce.provider.CryptixCrypto (no registry serves
 * it): a security provider with the MD4 digest that NT (SMB) authentication needs and the JDK lacks.
 * The digest is handed on to bouncycastle.
 */
package cryptix.jce.provider;

import java.security.Provider;

public final class CryptixCrypto extends Provider
{
    public CryptixCrypto()
    {
        super("CryptixCrypto", "1.0", "MD4 message digest, handed on to bouncycastle");
        put("MessageDigest.MD4", "org.bouncycastle.jcajce.provider.digest.MD4$Digest");
    }
}
