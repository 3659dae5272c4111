/*
 * Decides whether an SSH client's public key may authenticate; the SSH server library calls
 * isAuthorizedKey through the PublicKeyStore interface. Only ssh-rsa keys are considered. A key is
 * first tried on the passthrough path. The session's username goes to ConnectionInformation for a
 * domain and user name, and the key is accepted if its hash matches a server-owned certificate or
 * if it equals that user's stored key. When that path throws UnitNotFoundException, the key must
 * instead match a unit certificate whose unit has the client's IP address.
 */
package com.valtarex.dsview.server.service.ssh;

import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.StringUtilities;
import com.maverick.ssh.SshPublicKey;
import com.maverick.ssh2.Ssh2RsaPublicKey;
import com.maverick.sshd.PublicKeyStore;
import com.maverick.sshd.platform.AuthenticationProvider;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class SshServerPublicKeyStore implements PublicKeyStore
{
	private SshServer m_SshServer;

	public SshServerPublicKeyStore()
	{
		super();
	}

	public SshServerPublicKeyStore(SshServer sshServer)
	{
		super();
		m_SshServer= sshServer;
	}

	/**
	 * Refuses a null key, or any algorithm other than ssh-rsa compared ignoring case, straight
	 * away. The casts to Ssh2RsaPublicKey in the helper methods depend on this check. Otherwise
	 * the answer is the passthrough check's result, or the unit-certificate check's result when
	 * the passthrough check throws UnitNotFoundException.
	 */
	public boolean isAuthorizedKey(SshPublicKey key, byte[] sessionId, SocketAddress socket, AuthenticationProvider authenticationProvider)
	{
		if (key == null)
		{
			Trace.logInfo("SshServerPublicKeyStore:isAuthorizedKey", "Ssh Public key is null");
			return false;
		}

		String szAlg = key.getAlgorithm();

		if(szAlg.compareToIgnoreCase("ssh-rsa") != 0)
		{
			Trace.logInfo("SshServerPublicKeyStore:isAuthorizedKey", "Ssh public key algorithm = " + szAlg + " is not accepted");
			return false;
		}

		try
		{
			return isUserNameSSHPassthroughValid(key, sessionId, authenticationProvider);
		}
		catch(UnitNotFoundException unfe)
		{
			Trace.logInfo("SshServerPublicKeyStore:isAuthorizedKey", "Username does not have ssh-passthrough syntax. Unit not found. " +  unfe.getMessage());
			// The socket address is only needed on this path, where the client's IP address must
			// equal the unit's.
			return publicKeyMatchesUnitCertificate(key, sessionId, socket); //checks to see if Public Key is in the DB
		}
	}

	/**
	 * Handles keys offered by users connecting through the server. A key that matches a
	 * server-owned certificate is accepted whether or not the named user exists; otherwise the key
	 * must equal that user's own stored key. IOException and SQLException are logged and give
	 * false, while UnitNotFoundException passes up to isAuthorizedKey.
	 */
	private boolean isUserNameSSHPassthroughValid(SshPublicKey key, byte[] sessionId, AuthenticationProvider authenticationProvider) throws UnitNotFoundException
	{
		String sshUserName = "";

		try
		{
			sshUserName = AuthenticationProvider.getUsername(sessionId);

			Trace.logInfo("SshServerPublicKeyStore:IsUserNameSSHPassthroughValid", "SSH username: " + sshUserName);

			ConnectionInformation connectionInformation = new ConnectionInformation(sshUserName);
			connectionInformation.initialize();

			if (publicKeyMatchesDSViewSystemCertificate(key))
			{
				User user = User.findByDomainAndName(connectionInformation.getUserDomain(), connectionInformation.getUserName());
				// The thread user is set only when the name resolves; the acceptance below does
				// not depend on it.
				if(user != null)
				{
					User.setThreadUser(user);
				}
				Trace.logInfo("SshServerPublicKeyStore:IsUserNameSSHPassthroughValid", "Web Initiated or Forwarded SSH session has been accepted.");
				return true;
			}
			else
			{
				String dSViewUsername = connectionInformation.getUserName();

				return publicKeyMatchesDSViewUserPublicKey(key,connectionInformation.getUserDomain(), dSViewUsername);
			}
		}
			catch(IOException ioe)
		{
			Trace.logError("SshServerPublicKeyStore:IsUserNameSSHPassthroughValid", "Could not get SSH username. " + ioe.getMessage());
			return false;
		}		
		catch(SQLException sqle)
		{
			Trace.logError("SshServerPublicKeyStore:IsUserNameSSHPassthroughValid", "Could not get SSH username. " + sqle.getMessage());
			return false;
		}
	}

	/**
	 * Accepts only when all of these hold: the user exists, belongs to authentication server type
	 * 1, has an SSHKeys settings record, and that record's SSHKey property equals the Base64
	 * encoding of the offered key. SSHKeyLength must be present, but only SSHKey is compared. Each
	 * failure is logged and returns false.
	 */
	private boolean publicKeyMatchesDSViewUserPublicKey(SshPublicKey key, Domain domain, String username)
	{
		try
		{
			User user = User.findByDomainAndName(domain, username);
			// type 1 is the internal authentication service
			if (user == null || user.getAuthServer().getType() != 1)
			{
				Trace.logError("SshServerPublicKeyStore:publicKeyMatchesDSViewUserPublicKey", "User name not found in database or does not belong to internal authentication service.");
				return false;
			}
			
			// Set before the key comparison, so this user stays the thread user whatever the
			// comparison returns.
			User.setThreadUser(user);
			Settings userSettings = Settings.findByOwnerAndTargetAndName(user, user, "SSHKeys");
			if(userSettings == null)
			{
				Trace.logError("SshServerPublicKeyStore:publicKeyMatchesDSViewUserPublicKey", "SSH Key not found in setting database for user");
				return false;				
			}
			
			String internalKey = userSettings.getProperty("SSHKey");
			String internalKeyLength = userSettings.getProperty("SSHKeyLength");

			if(internalKey == null || internalKeyLength == null) 
			{
				Trace.logError("SshServerPublicKeyStore:IsUserNameSSHPassthroughValid", "SSH Key not found in settings object.");
				return false;
			}
			try
			{
				//get public key modulus and exponent
				RSAPublicKeySpec rsaKeySpec = new RSAPublicKeySpec(((Ssh2RsaPublicKey) key).getModulus(), ((Ssh2RsaPublicKey) key).getPublicExponent());
				byte[] rawPassedKey = null;
				String passedKey = "";
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");

				//reconstruct public key and get encoded format
				PublicKey publicPassedKey = keyFactory.generatePublic(rsaKeySpec);
				// Building the key through KeyFactory makes getEncoded return the standard X.509
				// SubjectPublicKeyInfo form, so the stored SSHKey must hold that encoding in
				// Base64, not the SSH wire format.
				rawPassedKey = publicPassedKey.getEncoded();

				//make it a string
				passedKey = StringUtilities.encodeAsBase64(rawPassedKey);

				// Exact, case-sensitive text comparison: any extra whitespace or other difference
				// in the stored value makes the match fail.
				if (!passedKey.equals(internalKey))
				{
					Trace.logError("SshServerPublicKeyStore:publicKeyMatchesDSViewUserPublicKey", "SSH Key in database does not match Session SSH Key.");
					return false;
				}
				else
				{
					Trace.logInfo("SshServerPublicKeyStore:publicKeyMatchesDSViewUserPublicKey", "SSH Key found in database. User session accepted.");
					return true;
				}
			}
			catch(NoSuchAlgorithmException ex)
			{
				Trace.logError("SshServerPublicKeyStore:publicKeyMatchesDSViewUserPublicKey", "Algorithm not found. " + ex.getMessage());
				return false;
			}
			catch(InvalidKeySpecException ex)
			{
				Trace.logError("SshServerPublicKeyStore:publicKeyMatchesDSViewUserPublicKey", "Invalid Key Spec. " + ex.getMessage());
				return false;
			}		
		}		
		catch(SQLException sqle)
		{
			Trace.logError("SshServerPublicKeyStore:publicKeyMatchesDSViewUserPublicKey", "Could not get SSH username. " + sqle.getMessage());
			return false;
		}

	}

	/**
	 * Rebuilds the key from its RSA modulus and exponent, hashes it with
	 * Certificate.createPublicKeyHash, and fetches the certificates stored with that hash. The
	 * first certificate with owner id -1 gives true. Only the hash is compared here, not the full
	 * key. No match, an empty result or any caught exception gives false.
	 */
	private boolean publicKeyMatchesDSViewSystemCertificate (SshPublicKey key)
	{
		try
		{
			String szHashClient;
			Certificate cert;
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			
			// get public key modulus and exponent
			RSAPublicKeySpec keySpec = new RSAPublicKeySpec(((Ssh2RsaPublicKey) key).getModulus(), ((Ssh2RsaPublicKey) key).getPublicExponent());
			PublicKey pubKeyClient = keyFactory.generatePublic(keySpec);
			
			// create hash
			szHashClient = Certificate.createPublicKeyHash(pubKeyClient);
			
			Trace.logInfo("SshServerPublicKeyStore:publicKeyMatchesDSViewSystemCertificate", "Public key  Hash: " + szHashClient);
			
			// find certificates with client public key hash 
			List list = Certificate.findAll("m_szPublicKeyHash = ?", szHashClient);
			if (list == null  ||  list.isEmpty())
			{
				Trace.logInfo("SshServerPublicKeyStore:publicKeyMatchesDSViewSystemCertificate", "Public key not found in Certificate database.");
				return false;
			}
			
			Iterator it = list.iterator();
			while (it.hasNext())
			{
				cert = (Certificate)it.next();

				// make sure server owns this certificate
				if (cert.getOwnerId() == -1)
				{
					return true;
				}
			}
		}
		catch(NoSuchAlgorithmException nsae)
		{
			Trace.logError("SshServerPublicKeyStore:publicKeyMatchesDSViewSystemCertificate", nsae.getMessage());
			return false;
		}
		catch(InvalidKeySpecException ikse)
		{
			Trace.logError("SshServerPublicKeyStore:publicKeyMatchesDSViewSystemCertificate", ikse.getMessage());
			return false;
		}
		catch(IllegalArgumentException iae)
		{
			Trace.logError("SshServerPublicKeyStore:publicKeyMatchesDSViewSystemCertificate", iae.getMessage());
			return false;
		}
		catch(SQLException sqe)
		{				
			Trace.logError("SshServerPublicKeyStore:publicKeyMatchesDSViewSystemCertificate", sqe.getMessage());
			return false;
		}

		// no DSView certificate matched the public key
		return false;
	}
	/**
	 * Fallback for clients that are units; the first certificate meeting all of the checks below
	 * wins. Its key shares the offered key's hash, its own X.509 public key equals the offered
	 * key, and its owner id names a unit whose address resolves to the client's. On success the
	 * session id is registered with the unit and an audit event records the unit name, this
	 * server's name and the client address.
	 */
	private boolean publicKeyMatchesUnitCertificate(SshPublicKey key, byte[] sessionId, SocketAddress socket)
	{
		PublicKey pubKeyClient;
		String szHashClient;
		Unit unit = null;
		Certificate cert;
		boolean bUnitFound = false;
		KeyFactory keyFactory;
		
		// The cast requires an InetSocketAddress; this address is used for the unit match and in
		// the log messages.
		InetAddress iaClient = ((InetSocketAddress) socket).getAddress();			
		String szHostAddr = iaClient.getHostAddress();

		try
		{
			keyFactory = KeyFactory.getInstance("RSA");

			// get public key modulus and exponent
			RSAPublicKeySpec keySpec = new RSAPublicKeySpec(((Ssh2RsaPublicKey) key).getModulus(), ((Ssh2RsaPublicKey) key).getPublicExponent());
			pubKeyClient = keyFactory.generatePublic(keySpec);
						
			// create hash
			szHashClient = Certificate.createPublicKeyHash(pubKeyClient);
			
			Trace.logInfo("SshServerPublicKeyStore:publicKeyMatchesUnitCertificate", "Public key  Hash: " + szHashClient);
				
			List list = Certificate.findAll("m_szPublicKeyHash = ?", szHashClient);
			if (list == null  ||  list.isEmpty())
			{
				Trace.logInfo("SshServerPublicKeyStore:publicKeyMatchesUnitCertificate", "Public key not found in database for ssh client " + szHostAddr);
				return false;
			}
				
			Iterator it = list.iterator();
			
			//loop through the certificates found having the same hash
			while (it.hasNext())
			{
				cert = (Certificate)it.next();

				// make sure this public key has a matching unit
				PublicKey dbPubKey = cert.getX509Certificate().getPublicKey();
					
				// Equal hashes are not taken as proof; the certificate's own key must also equal
				// the offered one.
				if (dbPubKey.equals(pubKeyClient))
				{
					// The owner id of a unit certificate is looked up as the unit's oid.
					// InetAddress.getByName may do a name lookup if the unit stores a host name,
					// and an UnknownHostException ends the whole search with a denial.
					unit = Unit.find("oid = ?", new Long(cert.getOwnerId()));

					//check the unit with that certificate has the address of this SSH client
					if(unit != null && iaClient.equals(InetAddress.getByName(unit.getIpAddress())))
					{
						bUnitFound = true;
						break;
					}
				}
			}
				
			if (bUnitFound)
			{
				Trace.logInfo("SshServerPublicKeyStore:isAuthorizedKey", "Public key found and unit " + unit.getName() + " with IP Address " + szHostAddr + " found for that public key. Access authorized");
				// Keyed by the session id, which ties this unit to the current SSH session.
				SshServer.addActiveSession(sessionId, new SshActiveUnit(unit));
				
				
				// log SSH session authorized with unit
	            AuditLogService.logUnit(
	                    AuditEvent.EVENT_DLS_SSH_SESSION_AUTHORIZED,
	                    unit,
	                    new String[] {
	                            unit.getName(),
	                            DSViewServer.getThisServer().getName(),
	                            szHostAddr
	                        });				
				return true;
			}
			else
			{
				Trace.logInfo("SshServerPublicKeyStore:publicKeyMatchesUnitCertificate", "Public key found but unit " + " with IP Address " + szHostAddr + " not found for that public key. Access denied");
				return false;
			}			
		}			
		catch(NoSuchAlgorithmException nsae)
		{
			Trace.logError("SshServerPublicKeyStore:publicKeyMatchesUnitCertificate", nsae.getMessage());
		}
		catch(UnknownHostException uhe)
		{
			Trace.logError("SshServerPublicKeyStore:publicKeyMatchesUnitCertificate", uhe.getMessage());
		}

		catch(InvalidKeySpecException ikse)
		{
			Trace.logError("SshServerPublicKeyStore:publicKeyMatchesUnitCertificate", ikse.getMessage());
		}

		catch(IllegalArgumentException iae)
		{
			Trace.logError("SshServerPublicKeyStore:publicKeyMatchesUnitCertificate", iae.getMessage());
		}

		catch(SQLException sqe)
		{
			Trace.logError("SshServerPublicKeyStore:publicKeyMatchesUnitCertificate", sqe.getMessage());
		}

		// Reached only after one of the exceptions above has been logged, since both outcomes
		// inside the try return directly.
		return false;
	}
}
