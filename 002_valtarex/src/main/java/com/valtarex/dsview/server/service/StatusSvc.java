package com.valtarex.dsview.server.service;

import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.service.messaging.MessageListener;
import com.valtarex.dsview.server.service.messaging.MessagingSvc;
import com.valtarex.dsview.server.util.DSViewServerProperties;
import com.valtarex.lib.debug.Trace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * StatusService keeps a variety of data points key'd off of an object type and an ID.
 */
public class StatusSvc implements MessageListener {

	//Common Trace Context
	private static final String TRACE_CONTEXT = "StatusSvc";

	// Status IDs
	/** Session Status Type ID */
	public static final String ID_SESSION_STATUS = "session";

	public static final String ID_NMM_STATUS = "nmm";
	/** Valid Status Type ID's */
	public static final String ID_USER_STATUS = "user";
	public static final String ID_LIC_USER_STATUS = "licuser";
	public static final String ID_UNIT_STATUS = "unit";
	public static final String ID_UNIT_CONNECTION_STATUS = "unitConn";

	/**
	 * The amount of time after its origin server goes down before
	 * a status expires.
	 */
	private static final long EXPIRE_TIMEOUT = 1000 * 60 * 30;

	private static final byte UNCOMPRESSED_FLAG = 0;
	private static final byte COMPRESSED_FLAG = 1;

	/**
	 * Count byte value that marks a removal instead of a key count, so a status can hold at most
	 * 254 pairs before its count clashes with this marker.
	 */
	private static final int REMOVE_STATUS = 0xFF;
	
	private static final int STATUS_UPDATE_MESSAGE = 0;
	private static final int SERVER_DOWN_MESSAGE = 1;
	private static final int CLEAR_ALL_MESSAGE = 2;
	private static final int SYNC_REQUEST_MESSAGE = 3;

	private static StatusSvc m_ssInstance = new StatusSvc();

	/**
	 * Stores the status for the concerned type and id.
	 */
	private HashMap m_hmTypes;
	
	private HashSet m_hsListeners;

	private StatusSvc() {
		m_hmTypes = new HashMap();
		
		m_hsListeners = new HashSet();
	}

	/**
	 * Returns the instance of status service.
	 * @return Status Service instance.
	 */
	static StatusSvc getInstance() {
		return m_ssInstance;
	}

	public static void addListener(StatusListener sl) {
		synchronized(m_ssInstance.m_hsListeners) {
			m_ssInstance.m_hsListeners.add(sl);
		}
	}

	public static void removeListener(StatusListener slListener) {
		synchronized(m_ssInstance.m_hsListeners) {
			m_ssInstance.m_hsListeners.remove(slListener);
		}
	}

	private void updateListeners(String szType, String szId, Status stsStatus) {
		synchronized(m_hsListeners) {
			Iterator itListeners = m_hsListeners.iterator();
			while(itListeners.hasNext()) {
				StatusListener slListener = (StatusListener) itListeners.next();
				try {
					slListener.statusUpdate(szType, szId, stsStatus);
				} catch(Exception e) {
					Trace.logError(TRACE_CONTEXT, "Status Listener had some problem", e);
				}
			}
		}
	}

	/**
	 * Returns the status object for the given type and id.  Will return null if there is no status of the concerned type and ID.
	 * @param szType The type of the status associated to the id.
	 * @param szId The ID of the status object.
	 * @return The status object associted to the given type and ID.
	 */
	public static Status getStatus(String szType, String szId) {
		//Get the types specific map
		HashMap hmIds = null;

		synchronized(m_ssInstance.m_hmTypes) {
			hmIds = (HashMap) m_ssInstance.m_hmTypes.get(szType);
		}

		if(hmIds == null) {
			return null;
		}

		//This object will contain the StatusWrapper
		StatusWrapper swObject = null;

		//Lock it's status collection.
		synchronized(hmIds) {
			//Get the specific status object
			swObject = (StatusWrapper) hmIds.get(szId);

			if(swObject == null) {
				return null;
			}

			// Expired entries are removed lazily when they are read, and listeners are then told
			// with a null status.
			if(swObject.isExpired(System.currentTimeMillis())) {
				hmIds.remove(szId);
				// Listeners run while the id map lock is held, so a listener that calls back into
				// this service runs under that lock.
				m_ssInstance.updateListeners(szType, szId, null);
				return null;
			}
		}

		//We will return a copy so no one else can affect this stored status.
		return new Status(swObject.getStatus());
	}

	/**
	 * Remove the status associated to the given ID of concerned type.
	 *
	 * @param szType The type of the status associated to the id.
	 * @param szId The ID of the status object to remove.
	 */
	public static void removeStatus(String szType, String szId) {
		// Removals and updates are not applied here; they are broadcast and take effect when the
		// message comes back to this server through msgSvcRecvMessage.
		m_ssInstance.sendMessages(null, false, new Object[] {
			new Integer(STATUS_UPDATE_MESSAGE),
			szType,
			szId,
			null
		});
	}

	public static void setStatus(String szType, String szId, Status stsNew) {
		m_ssInstance.sendMessages(null, false, new Object[] {
				new Integer(STATUS_UPDATE_MESSAGE),
				szType,
				szId,
				new Status(stsNew)
		});
	}

	/**
	 * Will return the number of statuses that are stored of concerned type
	 * @param szType The status type for which to get the size.
	 * @return The number of statuses of the given type.
	 */
	public static int getNumStatus(String szType) {
		long lTime = System.currentTimeMillis();

		HashMap hmIds = null;
		synchronized(m_ssInstance.m_hmTypes) {
			hmIds = (HashMap) m_ssInstance.m_hmTypes.get(szType);
			if(hmIds != null) {
				synchronized(hmIds) {
					Iterator itIds = hmIds.entrySet().iterator();
					while(itIds.hasNext()) {
						Map.Entry meStatus = (Map.Entry) itIds.next();
						// Expired entries are pruned before counting, so the size covers only live
						// statuses.
						if(((StatusWrapper) meStatus.getValue()).isExpired(lTime)) {
							m_ssInstance.updateListeners(szType, (String) meStatus.getKey(), null);
							itIds.remove();
						}
					}
				}
			}
		}

		if(hmIds == null) {
			return 0;
		}

		synchronized(hmIds) {
			return hmIds.size();
		}
	}

	/**
	 * Will return the number of statuses that are stored of the given type and are in the given domain.
	 * @param szType The status type to gather the counts for.
	 * @param lDomain The domain to count.
	 * @return The number of statuses in the given domain and of the given type.
	 */
	public static int getNumStatus(String szType, long lDomain) {
		long lTime = System.currentTimeMillis();

		HashMap hmIds = null;
		int nCount = 0;

		synchronized(m_ssInstance.m_hmTypes) {
			hmIds = (HashMap) m_ssInstance.m_hmTypes.get(szType);
			if(hmIds != null) {
				synchronized(hmIds) {
					Iterator itIds = hmIds.entrySet().iterator();
					while(itIds.hasNext()) {
						Map.Entry meStatus = (Map.Entry) itIds.next();

						if(((StatusWrapper) meStatus.getValue()).isExpired(lTime)) {
							m_ssInstance.updateListeners(szType, (String) meStatus.getKey(), null);
							itIds.remove();
						} else {
							//For status instances containing the domain variable, add status which are within the
							// given domain.
							if((lDomain + "").equals(((StatusWrapper) meStatus.getValue()).getStatus().get("domain"))) {
								++nCount;
							}
						}
					}
				}
			}
		}

		if(hmIds == null) {
			return 0;
		}

		synchronized(hmIds) {
			return nCount;
		}
	}

	public static Set getIDs(String szType) {
		long lTime = System.currentTimeMillis();

		HashMap hmIds = null;
		synchronized(m_ssInstance.m_hmTypes) {
			hmIds = (HashMap) m_ssInstance.m_hmTypes.get(szType);
			if(hmIds != null) {
				synchronized(hmIds) {
					Iterator itIds = hmIds.entrySet().iterator();
					while(itIds.hasNext()) {
						Map.Entry meStatus = (Map.Entry) itIds.next();
						if(((StatusWrapper) meStatus.getValue()).isExpired(lTime)) {
							m_ssInstance.updateListeners(szType, (String) meStatus.getKey(), null);
							itIds.remove();
						}
					}
				}
			}
		}

		if(hmIds == null) {
			return Collections.unmodifiableSet(new HashSet());
		}

		synchronized(hmIds) {
			// This is a copy of the key set taken under the map lock, so later updates do not
			// show through it.
			return Collections.unmodifiableSet(new HashSet(hmIds.keySet()));
		}
	}

	public void msgSvcRecvMessage(String szOrigin, String szMsgId, Serializable sMsg) {
		try {
			ByteArrayInputStream baisBuf = new ByteArrayInputStream((byte[]) sMsg);

			DataInputStream dis = null;
			// The first byte says how the rest is encoded: 0 means a plain stream and any other
			// value means a GZIP stream, matching what sendMessages writes.
			if(baisBuf.read() == UNCOMPRESSED_FLAG) {
				dis = new DataInputStream(baisBuf);
			} else {
				dis = new DataInputStream(new GZIPInputStream(baisBuf));
			}

			int nType = dis.read();
			// A buffer can hold several messages in a row; read() returns -1 only at the end of
			// the stream, which ends the loop.
			while(nType != -1) {
				if(Trace.isTraceEnabled()) {
					Trace.logInfo(TRACE_CONTEXT, "Received message of type[" + nType + "]");
				}

				if(nType == STATUS_UPDATE_MESSAGE) {
					String szType = dis.readUTF();
					String szId = dis.readUTF();
					long lTimestamp = dis.readLong();
					int nCnt = dis.readUnsignedByte();

					//Get the types specific map
					HashMap hmIds = null;

					synchronized(m_hmTypes) {
						hmIds = (HashMap) m_hmTypes.get(szType);
						if(hmIds == null) {
							hmIds = new HashMap();
							m_hmTypes.put(szType, hmIds);
						}
					}

					//This object will contain the StatusWrapper
					StatusWrapper swObject = null;

					//Lock it's status collection.
					synchronized(hmIds) {
						//Get the specific status object
						swObject = (StatusWrapper) hmIds.get(szId);
					}

					//Apply the update if there is no status yet or the update is not older than the stored one
					if((swObject == null) || (swObject.getStatus().getTimestamp() <= lTimestamp)) {
						//If the CNT is REMOVE_STATUS then we should remove this instance.
						if(nCnt == REMOVE_STATUS) {
							synchronized(hmIds) {
								hmIds.remove(szId);
							}

							updateListeners(szType, szId, null);
						} else {
							// Wire order for an update is type, id, timestamp, count, origin, then
							// count key/value pairs; this must stay in step with sendMessages.
							String szGuid = dis.readUTF();
							Status stsTmp = new Status(lTimestamp);

							for(int x = 0; x < nCnt; ++x) {
								String szKey = dis.readUTF();
								String szValue = dis.readUTF();

								stsTmp.set(szKey, szValue);
							}

							synchronized(hmIds) {
								//Fetch again, prevents threading issues.
								swObject = (StatusWrapper) hmIds.get(szId);
								if(swObject == null) {
									swObject = new StatusWrapper();
									hmIds.put(szId, swObject);
								}
							}

							//Store the actual status
							swObject.setStatus(szGuid, stsTmp);

							//Notify any one listening that the status has been updated.
							updateListeners(szType, szId, new Status(stsTmp));
						}
					} else {
						if(Trace.isTraceEnabled()) {
							Trace.logInfo(TRACE_CONTEXT, "Skipping Message, too old.");
						}

						//The status update was ignored because it is too old, we need to read till the end of the command.
						if(nCnt != REMOVE_STATUS) {
							dis.readUTF();
							for(int x =0; x < nCnt; ++x) {
								dis.readUTF();
								dis.readUTF();
							}
						}
					}
				} else if(nType == SERVER_DOWN_MESSAGE) {
					String szGuid = dis.readUTF();
					if(Trace.isTraceEnabled()) {
						Trace.logInfo(TRACE_CONTEXT, "Server down [" + szGuid + "]");
					}

					synchronized(m_hmTypes) {
						Iterator itPaths = m_hmTypes.entrySet().iterator();
						while(itPaths.hasNext()) {
							Map.Entry meEntry = (Map.Entry) itPaths.next();
							String szType = (String) meEntry.getKey();
							HashMap hmIds = (HashMap) meEntry.getValue();

							synchronized(hmIds) {
								Iterator itIds = hmIds.values().iterator();
								while(itIds.hasNext()) {
									StatusWrapper sw = (StatusWrapper) itIds.next();
									sw.checkExpires(szGuid);
								}
							}
						}
					}
				} else if(nType == CLEAR_ALL_MESSAGE) {
					String szGuid = dis.readUTF();
					if(Trace.isTraceEnabled()) {
						Trace.logInfo(TRACE_CONTEXT, "Clear ALL [" + szGuid + "]");
					}

					//Remove all statuses originating from the given server.
					synchronized(m_hmTypes) {
						Iterator itPaths = m_hmTypes.entrySet().iterator();
						while(itPaths.hasNext()) {
							Map.Entry meEntry = (Map.Entry) itPaths.next();
							String szType = (String) meEntry.getKey();
							HashMap hmIds = (HashMap) meEntry.getValue();

							synchronized(hmIds) {
								Iterator itIds = hmIds.values().iterator();
								while(itIds.hasNext()) {
									StatusWrapper sw = (StatusWrapper) itIds.next();
									// Here entries are removed without telling listeners, unlike
									// expiry and removal.
									if(sw.getOrigin().equals(szGuid)) {
										itIds.remove();
									}
								}
							}
						}
					}
				} else if(nType == SYNC_REQUEST_MESSAGE) {
					if(Trace.isTraceEnabled()) {
						Trace.logInfo(TRACE_CONTEXT, "Sync Request.");
					}
					sendSync(szOrigin);
				} else {
					if(Trace.isTraceEnabled()) {
						Trace.logError(TRACE_CONTEXT, "Unknown request type [" + nType + "]");
					}

					//If we don't know what to do with the thing, throw it away.
					break;
				}

				nType = dis.read();
			}
		} catch(IOException ioe) {
			Trace.logError(TRACE_CONTEXT, "Problems processing status reqeusts", ioe);
		}
	}

	/**
	 * This method will get invoked when a connection to a remote server has been established.
	 * @param szOrigin The server ID to which we have connected.
	 */
	public void msgSvcConnected(String szOrigin) {
		if(Trace.isTraceEnabled()) {
			Trace.logInfo(TRACE_CONTEXT, "(" + DSViewServer.getThisServer().getGuid() + ")" +"StatusSvc connected from GUID: " + szOrigin);
		}

		sendSync(szOrigin);
	}

	private void sendSync(String szOrigin) {
		String szMyGuid = DSViewServerProperties.getGUID();
		// No sync is sent to ourselves.
		if(szOrigin.equals(szMyGuid)) {
			return;
		}

		ArrayList alTmp = new ArrayList();

		//Tell the destination to clear everything that originated from this server.
		alTmp.add(new Integer(CLEAR_ALL_MESSAGE));
		alTmp.add(DSViewServerProperties.getGUID());

		//As primary, also clear the statuses of the other backup servers.
		if(DSViewDatabase.isPrimary()) {
			try {
				List<DSViewServer> lServers = DSViewServer.findAll("m_nRole = ?", new Integer(2));
				for(DSViewServer server : lServers) {
					if(!server.getGuid().equals(szOrigin)) {
						alTmp.add(new Integer(CLEAR_ALL_MESSAGE));
						alTmp.add(server.getGuid());
					}
				}
			} catch(SQLException sqle) {
				Trace.logError(TRACE_CONTEXT, "Problem looking up server role info", sqle);
			}
		}

		synchronized(m_hmTypes) {
			Iterator itPaths = m_hmTypes.entrySet().iterator();
			while(itPaths.hasNext()) {
				Map.Entry meEntry = (Map.Entry) itPaths.next();
				String szType = (String) meEntry.getKey();
				HashMap hmIds = (HashMap) meEntry.getValue();

				synchronized(hmIds) {
					Iterator itIds = hmIds.entrySet().iterator();
					while(itIds.hasNext()) {
						Map.Entry meId = (Map.Entry) itIds.next();
						StatusWrapper sw = (StatusWrapper) meId.getValue();
						String szGuid = sw.getOrigin();

						//If we are a backup, we only care about ourself
						//if we are a primary, we only care about not sending anything that belongs to the
						// backup we are sending to.
						if((DSViewDatabase.isBackup() && !szGuid.equals(szMyGuid))
								|| (DSViewDatabase.isPrimary() && szGuid.equals(szOrigin))) {
							continue;
						}

						alTmp.add(new Integer(STATUS_UPDATE_MESSAGE));
						alTmp.add(szType);
						alTmp.add(meId.getKey());
						alTmp.add(sw);
					}
				}
			}
		}

		// Sync batches are the only ones sent compressed and to a single destination, since they
		// can carry every stored status.
		sendMessages(szOrigin, true, alTmp.toArray());
	}

	/**
	 * This method will get invokde when a server is disconnected from the messaging service.
	 * @param szOrigin The guid of the server that was disconnected.
	 */
	public void msgSvcDisconnected(String szOrigin) {
		if(Trace.isTraceEnabled()) {
			Trace.logInfo(TRACE_CONTEXT, "(" + DSViewServer.getThisServer().getGuid() + ")" +"StatusSvc disconnected from GUID: " + szOrigin);
		}
		//When we get a disconnect, any statuses that this server was responsible for updating will need to be expired.
		sendMessages(null, false, new Object[] {
				new Integer(SERVER_DOWN_MESSAGE),
				szOrigin
		});
	}

	/**
	 * The array is a flat list: a type Integer, then its fields; an update takes type, id and
	 * either null, a Status or a StatusWrapper. A null destination broadcasts to all servers.
	 */
	private void sendMessages(String szDestination, boolean bCompress, Object[] aMessages) {
		try {
			ByteArrayOutputStream baosBytes = new ByteArrayOutputStream();

			DataOutputStream dos = null;
			if(bCompress) {
				baosBytes.write(COMPRESSED_FLAG);
				dos = new DataOutputStream(new GZIPOutputStream(baosBytes));
			} else {
				baosBytes.write(UNCOMPRESSED_FLAG);
				dos = new DataOutputStream(baosBytes);
			}

			int nIdx = 0;
			while(nIdx < aMessages.length) {
				int nType = ((Integer) aMessages[nIdx++]).intValue();
				dos.writeByte((byte) nType);
				if(nType == STATUS_UPDATE_MESSAGE) {
					dos.writeUTF((String) aMessages[nIdx++]);
					dos.writeUTF((String) aMessages[nIdx++]);

					Object oTmp = aMessages[nIdx++];
					if(oTmp == null) {
						//We're calling removeStatus
						dos.writeLong(System.currentTimeMillis());
						// After the marker no origin and no pairs are written, and the loop moves
						// on to the next message in the array.
						dos.writeByte(REMOVE_STATUS);
						continue;
					}

					Status status = null;
					String szOrigin = null;
					if(oTmp instanceof Status) {
						//We're calling setStatus
						status = (Status) oTmp;
						szOrigin = DSViewServerProperties.getGUID();
					} else {
						status = ((StatusWrapper) oTmp).getStatus();
						szOrigin = ((StatusWrapper) oTmp).getOrigin();
					}

					dos.writeLong(status.getTimestamp());
					Set sKeys = status.entries();
					// The count is written as one byte; 255 pairs would read back as a removal,
					// and more than 255 would wrap around, so the stream would fall out of step.
					dos.writeByte(sKeys.size());
					dos.writeUTF(szOrigin);

					Iterator itKeys = sKeys.iterator();
					while(itKeys.hasNext()) {
						Map.Entry meTmp = (Map.Entry) itKeys.next();
						dos.writeUTF((String) meTmp.getKey());
						dos.writeUTF((String) meTmp.getValue());
					}
				} else if(nType == SERVER_DOWN_MESSAGE) {
					dos.writeUTF((String) aMessages[nIdx++]);
				} else if(nType == CLEAR_ALL_MESSAGE) {
					dos.writeUTF((String) aMessages[nIdx++]);
				} else if(nType == SYNC_REQUEST_MESSAGE) {
					//No additional information to add to the stream.
				} else {
					//No such message type
					Trace.logError(TRACE_CONTEXT, "No Such Status Message: " + nType);
					dos.close();
					return;
				}
			}

			dos.close();

			if(szDestination == null) {
				MessagingSvc.sendMessage("status", baosBytes.toByteArray());
			} else {
				MessagingSvc.sendMessage("status", szDestination, baosBytes.toByteArray());
			}
		} catch(IOException ioe) {
			Trace.logError(TRACE_CONTEXT, "Problem writting data", ioe);
		}
	}

	public static class StatusWrapper {
		private String m_szOrigin;
		private Status m_status;
		private long m_lExpires;

		private String getOrigin() {
			return m_szOrigin;
		}

		private Status getStatus() {
			return m_status;
		}

		/**
		 * A new status clears any pending expiry, so it will not expire until its origin is
		 * reported down again.
		 */
		private void setStatus(String szOrigin, Status status) {
			m_lExpires = Long.MAX_VALUE;
			m_szOrigin = szOrigin;
			m_status = status;
		}

		private void checkExpires(String szGuid) {
			if(szGuid.equals(m_szOrigin)) {
				// Statuses from the server that went down are kept for EXPIRE_TIMEOUT (30 minutes)
				// more, then they are removed when they are next read.
				m_lExpires = System.currentTimeMillis() + EXPIRE_TIMEOUT;
			}
		}

		private boolean isExpired(long lTime) {
			// Only a wrapper whose origin was reported down can expire, since otherwise the limit
			// is Long.MAX_VALUE.
			return lTime > m_lExpires;
		}
	}

	public static class Startup implements Runnable {
		public void run() {
			Trace.logInfo("StatusService$Startup:run", "Registering Status Service");
			MessagingSvc.addListener("status", StatusSvc.getInstance());
		}
	}

	public static class Shutdown implements Runnable {
		public void run() {
			Trace.logInfo("StatusService$Shutdown:run", "Unregistering Status Service");
			MessagingSvc.removeListener("status", StatusSvc.getInstance());
		}
	}
}
