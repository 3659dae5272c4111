/*
 * JPA entity listener that encrypts a LicenseKey's key bytes before insert or update and decrypts
 * them after insert, update or load. It always uses the TriDESHelper instance key. Post-write and
 * post-remove callbacks queue a CRUD event for the transaction and clear the encrypted flag.
 */
package com.valtarex.dsview.event;

import com.valtarex.dsview.common.helper.TriDESHelper;
import com.valtarex.dsview.server.model.LicenseKey;

import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

/* Encrypts and decrypts the license key around JPA lifecycle events */
public class LicenseModelBeanJPAListener {

	@PrePersist
	protected void preJPAPersistAction(LicenseKey mBean) {
		if (mBean.isEncrypted() == false) {
			this.encryptLicenseKey(mBean);
		}
		mBean.setEncrypted(true);
	}

	@PreUpdate
	protected void preJPAUpdateAction(LicenseKey mBean) {
		if (mBean.isEncrypted() == false) {
			this.encryptLicenseKey(mBean);
		} else {
			// The stored bytes are ciphertext, so they are decrypted and then encrypted again
			// rather than encrypted twice.
			decryptLicenseKey(mBean);
			this.encryptLicenseKey(mBean);
		}
		mBean.setEncrypted(true);
	}

	@PostPersist
	public void postJPAPersistAction(LicenseKey mBean) {
		decryptLicenseKey(mBean);
		this.firePostJPAActionEvent(CRUDEventType.INSERT, mBean);
	}

	@PostUpdate
	public void postJPAUpdateAction(LicenseKey mBean) {
		// Decrypts only when the pre-update step marked the bytes as encrypted.
		if (mBean.isEncrypted()) {
			decryptLicenseKey(mBean);
		}
		this.firePostJPAActionEvent(CRUDEventType.UPDATE, mBean);
	}

	@PostRemove
	public void postJPARemoveAction(BaseModelBean mBean) {
		this.firePostJPAActionEvent(CRUDEventType.DELETE, mBean);
	}

	@PostLoad
	public void postJPALoadAction(LicenseKey mBean) {
		decryptLicenseKey(mBean);
	}

	private void encryptLicenseKey(LicenseKey mBean) {
		byte[] encryptedObject = TriDESHelper.encrypt(mBean.getKey(),
				TriDESHelper.getInstance().getKeyBase64());
		mBean.setKey(encryptedObject);
	}

	// Keeps only the first 12 bytes of the decrypted key
	private void decryptLicenseKey(LicenseKey mBean) {
		byte[] decryptedObject = TriDESHelper.decrypt(mBean.getKey(),
				TriDESHelper.getInstance().getKeyBase64());
		// The decrypted array must hold at least 12 bytes or the copy throws
		// ArrayIndexOutOfBoundsException. For example, a 16-byte result loses its last 4 bytes.
		byte[] decryptedObject12 = new byte[12];
		for (int i = 0; i < 12; i++) {
			decryptedObject12[i] = decryptedObject[i];
		}
		mBean.setKey(decryptedObject12);
	}

	protected void firePostJPAActionEvent(CRUDEventType eventName,
			BaseModelBean mBean) {
		// The event is queued under the transaction id; afterwards the flag is cleared because the
		// key is back in plaintext.
		int tzID = mBean.getTransaction().getTransactionID();
		ModelEventManager.getInstance().propogateEvent(tzID, mBean, eventName);
		((LicenseKey) mBean).setEncrypted(false);
	}
}
