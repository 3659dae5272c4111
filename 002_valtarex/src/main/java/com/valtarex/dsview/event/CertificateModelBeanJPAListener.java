/*
 * JPA entity listener that keeps a Certificate's private key encrypted in the database and
 * decrypted in memory. Before insert or update it encrypts the key and sets the encrypted flag.
 * After insert, update or load it decrypts the key again. After each write or remove it queues a
 * CRUD event with ModelEventManager under the entity's transaction id and clears the flag.
 * Encryption and decryption choose the key by the same rule, so the two must change together.
 */
package com.valtarex.dsview.event;

import com.valtarex.dsview.common.helper.TriDESHelper;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.lib.debug.Trace;

import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

/* Encrypts and decrypts the certificate private key around JPA lifecycle events */
public class CertificateModelBeanJPAListener 
{
    @PrePersist
    protected void preJPAPersistAction(Certificate mBean)
    {
        if (mBean.isEncrypted() == false) {
            this.encryptPrivateKey(mBean);
        }
        // The flag marks the in-memory bytes as ciphertext until a post callback decrypts them.
        mBean.setEncrypted(true);
    }
    
    @PreUpdate
    protected void preJPAUpdateAction(Certificate mBean)
    {
        if (mBean.isEncrypted() == false) {
            this.encryptPrivateKey(mBean);
        } else {
        	// The bytes are already ciphertext, so they are decrypted first; encrypting again
        	// directly would wrap them twice.
        	this.decryptPrivateKey(mBean);
            this.encryptPrivateKey(mBean);
        }
        mBean.setEncrypted(true);
    }

    @PostPersist
    public void postJPAPersistAction(Certificate mBean)
    {
        // Persist always ran the pre-persist encryption, so the key is decrypted without checking
        // the flag.
        this.decryptPrivateKey(mBean);
        this.firePostJPAActionEvent(CRUDEventType.INSERT, mBean);
    }

    @PostUpdate
    public void postJPAUpdateAction(Certificate mBean)
    {
        // Decrypts only if the pre-update step set the flag, which avoids decrypting plaintext.
        if (mBean.isEncrypted()) {
            this.decryptPrivateKey(mBean);
        }
        this.firePostJPAActionEvent(CRUDEventType.UPDATE, mBean);
    }

    @PostRemove
    public void postJPARemoveAction(BaseModelBean mBean)
    {
        // Only the event is queued; no key handling is needed for a removed row.
        this.firePostJPAActionEvent(CRUDEventType.DELETE, mBean);
    }
    
    @PostLoad
    public void postJPALoadAction(Certificate mBean)
    {
        this.decryptPrivateKey(mBean);
    }

    private void encryptPrivateKey(Certificate mBean)
    {	
    	Trace.logFine("Encrypted Certificate OwnerID:", "" + mBean.getOwnerId() +" CertificateLength:" + mBean.getCertificateLength());
    	String base64Key = "";
    	// The helper's shared key is the default for every certificate.
    	base64Key = TriDESHelper.getInstance().getKeyBase64();
    	// Use certificate public key hash value as base64key to encrypt the private key for System generated self-signed certificate
    	if((mBean.getOwnerId()==-1) && (mBean.getCertificateLength()==1024)){
    		// Throws StringIndexOutOfBoundsException if the hash has fewer than 32 characters.
    		base64Key = mBean.getPublicKeyHash().substring(0,32); 
    	}

    	// A null private key stays null and is never passed to the cipher.
    	if (mBean.getPrivateKeyData() == null) {
        	mBean.setPrivateKeyData(null);
        } else {
        	byte[] encryptedObject = TriDESHelper.encrypt(mBean.getPrivateKeyData(), base64Key);
        	mBean.setPrivateKeyData(encryptedObject);
        }
    }
    
    private void decryptPrivateKey(Certificate mBean)
    {
    	Trace.logFine("Decrypted Certificate OwnerID:", "" + mBean.getOwnerId() +" CertificateLength:" + mBean.getCertificateLength());
    	String base64Key = "";
    	base64Key = TriDESHelper.getInstance().getKeyBase64();
    	// This must match the key choice in encryptPrivateKey, or stored keys will not decrypt.
    	if( (mBean.getOwnerId()==-1) && (mBean.getCertificateLength()==1024)){
    		base64Key = mBean.getPublicKeyHash().substring(0,32); 
    	}

    	if (mBean.getPrivateKeyData() == null) {
    		mBean.setPrivateKeyData(null);
    	} else {
    		byte[] decryptedObject = TriDESHelper.decrypt(mBean.getPrivateKeyData(), base64Key);
    		mBean.setPrivateKeyData(decryptedObject);
    	}
    }

    protected void firePostJPAActionEvent(CRUDEventType eventName, BaseModelBean mBean) {
    	// The event only waits in the transaction's queue here; ModelEventManager fires it when
    	// notifyEvent reports a commit.
    	int tzID = mBean.getTransaction().getTransactionID();
		ModelEventManager.getInstance().propogateEvent(tzID, mBean, eventName);
		((Certificate)mBean).setEncrypted(false);
    }
}
