/*
 * Hands a user's cached credentials to a plug-in, encrypted under a Diffie-Hellman shared key. A
 * caller first gets a token and the DH group parameters from getDHSpec, which stores a fresh
 * server key pair under that token. getPublicKey returns that pair's encoded public half.
 * getCredential takes the caller's public key, derives a DES secret from it and the stored private
 * key, encrypts each credential value and then drops the pair. Each of these three calls first
 * checks the Nmm, the domain's cache setting and the plug-in's identity permission.
 */
package com.valtarex.dsview.server.service.nmm.api;

import com.valtarex.dsview.external.nmmapi.CachedCredentialService;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.cachedcredentialservice.CachedCredential;
import com.valtarex.dsview.server.service.cachedcredentialservice.CachedCredentialServiceKeyHelper;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmIdentityFeatureInterface;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.util.StringUtilities;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.SecretKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public class CachedCredentialServiceImpl implements CachedCredentialService
{
	private NmmApi m_nmmApi;
	/**
	 * Maps a Long token to the KeyPair made for it; generateDHSpecMap adds entries and only
	 * getCredential removes them. Hashtable synchronizes each call, so concurrent requests can
	 * share it.
	 */
	private Hashtable m_keyPairTable;
	private static final String TRACE_CONTEXT = "ClientSessionServiceImpl";

	public CachedCredentialServiceImpl( NmmApi nmmApi )
	{
		m_keyPairTable = new Hashtable();
		m_nmmApi = nmmApi;
		try {
			// Loads the DH parameter class up front; a failure is only logged, so construction
			// still succeeds.
			Class.forName("javax.crypto.spec.DHParameterSpec");
		} catch (ClassNotFoundException e) {
			Trace.logError(TRACE_CONTEXT, e.getMessage());
		}
	}

	@Override
	public Map getDHSpec(long lUserOid) throws DSViewException
	{
		Map dhSpecMap = new HashMap();
		
		Nmm nmm = m_nmmApi.getNmm();

		NmmHelper.checkNmmDisabled(nmm);
		checkCredentialCacheEnabled(lUserOid);
		checkPluginAllowedToAccessCredentialCache( nmm );

		dhSpecMap =  generateDHSpecMap();
		
		// The caller gets a read-only view, so it cannot alter the token or the parameters.
		return Collections.unmodifiableMap( dhSpecMap );
	}
	
	
	private Map generateDHSpecMap() throws DSViewException
	{
		Map dhSpecMap = new HashMap();
		
		
		// The token ties later getPublicKey and getCredential calls to the key pair stored below.
		Long lToken = CachedCredentialServiceKeyHelper.getNextToken().longValue();
		dhSpecMap.put("avctCachedCredentialToken", lToken);
		
		try
		{
			KeyPair kp = CachedCredentialServiceKeyHelper.generateDHKeyPair();
			// g, p and l come from the generated public key so the other side can build a key pair
			// in the same group, for example through generateDHKeyPair.
			DHParameterSpec dhSpec = ((DHPublicKey)kp.getPublic()).getParams();
			BigInteger g = dhSpec.getG();
			BigInteger p = dhSpec.getP();
			int l = dhSpec.getL();
			
			dhSpecMap.put("avctCachedCredentialG",g);
			dhSpecMap.put("avctCachedCredentialP", p);
			dhSpecMap.put("avctCachedCredentialL", l);
			
			// If key generation throws, nothing is stored and the token is never usable.
			m_keyPairTable.put(lToken, kp);
		}
		catch(NoSuchAlgorithmException e)
		{
			String szError = "Unable to generate DH key pair, error: " + e.getMessage();
			Trace.logError(TRACE_CONTEXT, szError);
			throw new DSViewException(szError);
		}
		
		return dhSpecMap;
	}
	
	@Override
	public byte[] getPublicKey( long lToken, long lUserOid ) throws DSViewException
	{
		String szPublicKey = null;

		Nmm nmm = m_nmmApi.getNmm();
		
		NmmHelper.checkNmmDisabled( nmm ); 
		checkCredentialCacheEnabled(lUserOid);
		checkPluginAllowedToAccessCredentialCache( nmm );

		// Returns null for a token that was never issued or was already consumed by getCredential.
		KeyPair kp = (KeyPair)m_keyPairTable.get(lToken);
		if(kp != null) return kp.getPublic().getEncoded();
			
		return null;		
	}

	@Override
	public Map getCredential(long lToken, byte[] abyPublicKey, String szUserName, long lUserOid) throws DSViewException
	{
		Map credentialMap = new HashMap();
		
		Nmm nmm = m_nmmApi.getNmm();

		NmmHelper.checkNmmDisabled( nmm ); 
		checkCredentialCacheEnabled(lUserOid);
		checkPluginAllowedToAccessCredentialCache( nmm );
		
		User user = getUser(lUserOid);
		CachedCredential service = CachedCredential.getInstance();
		
		// Rejects a null user, a name that differs from the stored one under case-sensitive
		// equals, and an inactive user, before any credential is read.
		checkUserValid(szUserName,user, service);
		
		Map credential=null;

		try
		{
			credential = service.getUserCredential(user);
		}
		catch(Exception e)
		{
			Trace.logError(TRACE_CONTEXT, e.getMessage());
			throw new DSViewException(e);
		}
		
		// Runs before the key pair is removed because the encryption needs its private key.
		credentialMap = generateCredentialMap(credential,abyPublicKey, lToken);
		
		// The token is single-use here: afterwards getPublicKey with it returns null.
		m_keyPairTable.remove(Long.valueOf(lToken));
		
		return Collections.unmodifiableMap(credentialMap);
	}

	private Map generateCredentialMap(Map credential, byte[] abyPublicKey, long lToken) throws DSViewException
	{
		Map credentialMap = new HashMap();
		
		// With a null or empty credential map no key is derived, and the result is an empty map
		// without even the token entry.
		if(credential !=null && !credential.isEmpty())
		{
			PrivateKey privateKey = getPrivateKey(lToken);
			
			PublicKey publicKey = generatePublicKey(abyPublicKey);
			
			SecretKey sk;
			try 
			{
				// derive the shared secret key from the DH keys
				sk = CachedCredentialServiceKeyHelper.generateDESSecretKeyByDHKeys(publicKey, privateKey);
				// Each value is encrypted separately with the same secret key, while the map keys
				// stay readable, so the caller knows which fields it received.
				Iterator iter = credential.keySet().iterator();
				while(iter.hasNext())
				{
					String szKey = (String)iter.next();
					String szData = (String)credential.get(szKey);
					byte[] encryptedData = CachedCredentialServiceKeyHelper.encryptStringData(sk, szData);
					credentialMap.put(szKey, encryptedData);
				}

				// Put after the loop, so a credential field named the same as this token key would
				// be overwritten.
				credentialMap.put("avctCachedCredentialToken",lToken);										
			}
			catch (Exception e)
			{
				Trace.logError(TRACE_CONTEXT, e.getMessage());
				throw new DSViewException(e);
			}
			
			return Collections.unmodifiableMap(credentialMap);

		}
		
		return Collections.unmodifiableMap(credentialMap);
	}

	private PublicKey generatePublicKey(String szPublicKey) throws DSViewException
	{
		PublicKey publicKey=null;
		if (szPublicKey!=null)
		{

			try
			{
				byte[] abyPublic = StringUtilities.decodeBase64(szPublicKey);
				if (abyPublic!=null)
				{
					publicKey = CachedCredentialServiceKeyHelper.generatePublicKey(abyPublic);
				}
			}
			catch(ExceptionInvalidArgument eia)
			{
				String szError = "Unable to decode public key string.";
				Trace.logError(TRACE_CONTEXT, szError);
				throw new DSViewException(szError);
			}
			catch(InvalidKeySpecException kse)
			{
				String szError = "Caught error " + kse.getMessage();
				Trace.logError(TRACE_CONTEXT, szError);
				throw new DSViewException(szError);
			}
			catch(NoSuchAlgorithmException sae)
			{
				String szError = "Caught error " + sae.getMessage();
				Trace.logError(TRACE_CONTEXT, szError);
				throw new DSViewException(szError);
			}
		}

		return publicKey;
	}
	
	private PrivateKey getPrivateKey(Long lToken)
	{
		KeyPair kp = (KeyPair)m_keyPairTable.get(lToken);
		
		return kp.getPrivate();		
	}
	
	/**
	 * Reads the "SystemServer" settings owned by and targeted at the user's domain. It passes only
	 * when their "userCredentialCache" property parses as true. A missing user, missing settings,
	 * a missing property or a database error all end in denial.
	 */
	private void checkCredentialCacheEnabled(long lUserOid) throws DSViewException
	{
		boolean isAllowed = false;
		User user=null;
		
		try
		{
			user = getUser(lUserOid);
			Settings set = null;
			
			if (user!=null)
				set = Settings.findByOwnerAndTargetAndName(user.getDomain(), user.getDomain(), "SystemServer");
			if (set!=null)
			{
				String prop = set.getProperty("userCredentialCache");
				// new Boolean(prop) is true only for "true" in any letter case; null or any other
				// text gives false, for example "yes" gives false.
				isAllowed= new Boolean(prop).booleanValue();
			}
		}
		catch(SQLException sqle)
		{
			Trace.logError(TRACE_CONTEXT, sqle.getMessage());
		}
        
        if ( !isAllowed )
        {
            String szMsg = "Accessing DSView Credential is not allowed.";
            throw new DSViewException( szMsg );
        }
	}
	
    /**
     * Denies a plug-in whose Nmm has no "NmmIdentity" feature interface or whose identity does not
     * grant credential cache access.
     */
    private void checkPluginAllowedToAccessCredentialCache( Nmm nmm ) 
		throws DSViewException
    {
        NmmIdentityFeatureInterface identity = (NmmIdentityFeatureInterface)
            nmm.getFeatureInterface( "NmmIdentity" );
        
        if ( identity == null )
        {
            throw new DSViewException( 
                "Identity Feature interface is not available." );
        }

        boolean isAllowed = identity.isAllowedAccessToCredentialCache();
        if ( !isAllowed )
        {
            String szMsg = "The plug-in " + nmm + " is not allowed to access "
                + "DSView server's crednetial cache.";
            throw new DSViewException( szMsg );
        }
    }

	private void checkUserValid(String szUserName, User user, CachedCredential service) throws DSViewException
	{	
		if(user ==null) throw new DSViewException("Invalid user. ");
		if(!user.getName().equals(szUserName)) throw new DSViewException("Invalid user. ");
		if(!service.isActiveUser(user)) throw new DSViewException("Inactive user ");
	}


	/**
	 * Client-side helper: builds a key pair from parameters such as those getDHSpec returns;
	 * nothing is stored in the token table.
	 */
	@Override
	public KeyPair generateDHKeyPair(BigInteger DHSpecG, BigInteger DHSpecP,
			int DHSpecL) throws DSViewException
	{
		KeyPair keyPair = null;
		try
		{
			keyPair = CachedCredentialServiceKeyHelper.generateDHKeyPair(DHSpecG,DHSpecP,DHSpecL);
		}
		catch(NoSuchAlgorithmException nae)
		{
			String szError = "generateDHKeyPair caught error: " + nae.getMessage();
			Trace.logError(TRACE_CONTEXT, szError);
			throw new DSViewException(szError);
		}
		catch(InvalidAlgorithmParameterException ipe)
		{
			String szError = "generateDHKeyPair caught error: " + ipe.getMessage();
			Trace.logError(TRACE_CONTEXT, szError);
			throw new DSViewException(szError);
		}
		
		return keyPair;
	}

	/**
	 * Used by generateCredentialMap to turn the caller's encoded key bytes into a PublicKey; both
	 * checked exceptions become DSViewException.
	 */
	@Override
	public PublicKey generatePublicKey(byte[] abyPublicKey)
			throws DSViewException
	{
		PublicKey pk=null;
		
		try
		{
			pk = CachedCredentialServiceKeyHelper.generatePublicKey(abyPublicKey);
		}
		catch(NoSuchAlgorithmException nae)
		{
			String szError = "generatePublicKey caught error: " + nae.getMessage();
			Trace.logError(TRACE_CONTEXT, szError);
			throw new DSViewException(szError);
		}
		catch(InvalidKeySpecException ise)
		{
			String szError = "generatePublicKey caught error: " + ise.getMessage();
			Trace.logError(TRACE_CONTEXT, szError);
			throw new DSViewException(szError);
		}
		return pk;
	}
	
	/**
	 * Client-side counterpart: decrypts a value produced by generateCredentialMap, given the
	 * secret key derived on that side.
	 */
	@Override
	public String decryptDataToString(SecretKey secretKey, byte[] data)
			throws DSViewException
	{
		String szData = null;
		try {
			szData = CachedCredentialServiceKeyHelper.decryptDataToString(secretKey, data);
		} 
		catch (Exception e) {
			String szError = "decryptDataToString caught error: " + e.getMessage();
			Trace.logError(TRACE_CONTEXT, szError);
			throw new DSViewException(szError);
		}
		
		return szData;
	}

	/**
	 * Wraps the same derivation that generateCredentialMap performs, so both ends can reach the
	 * same DES key from their own private key and the peer's public key.
	 */
	@Override
	public SecretKey generateDESSecretKeyByDHKeys(PublicKey publicKey,
			PrivateKey privateKey) throws DSViewException
	{
		SecretKey key = null;
		try {
			key = CachedCredentialServiceKeyHelper.generateDESSecretKeyByDHKeys(publicKey,privateKey);
		} catch (Exception e) {
			String szError = "generateDESSecretKeyByDHKeys caught error: " + e.getMessage();
			Trace.logError(TRACE_CONTEXT, szError);
			throw new DSViewException(szError);
		}
		
		return key;
	}
	
	/**
	 * A database error is logged and rethrown wrapped; callers handle a null user themselves, as
	 * checkUserValid and checkCredentialCacheEnabled do.
	 */
	private User getUser(long lUserOid) throws DSViewException
	{
		User user = null;
		try
		{
			user = User.find(lUserOid);
		}
		catch(SQLException sqle)
		{
			Trace.logError(TRACE_CONTEXT, sqle.getMessage());
			throw new DSViewException(sqle);
		}
		
		return user;
	}
}
