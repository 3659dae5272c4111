/*
 * Persistent record for a server of this system, keyed by a GUID, with helpers to find the running
 * server's own record, choose record oids, report link status and fetch certificates by key
 * length. getThisServer resolves the local record from the GUID in the server properties and
 * caches its oid and lookup time in static fields. generateOid picks the oid for a record being
 * stored: it takes over the oid of a record with the same GUID or the preferred oid, deleting the
 * old row and its certificates, and otherwise picks a free number up to 255. The address setters
 * normalise IPs before storing them.
 */
package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.service.messaging.MessagingSvc;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.DSViewServerProperties;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.lib.debug.Trace;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.Iterator;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Query;
import javax.persistence.Transient;

@Entity
@DiscriminatorValue("DSViewServer")
public class DSViewServer extends AbstractDSViewServer {

    /**
     * Role codes compared against getRole(); once oids reach 255, generateOid treats only
     * ROLE_UNAFFILIATED servers as reusable.
     */
    public static final int ROLE_UNAFFILIATED = 0;

    public static final int ROLE_PRIMARY = 1;

    public static final int ROLE_BACKUP = 2;

    /**
     * Time in milliseconds of the last getThisServer call that found the local record; it stays
     * unchanged when the lookup fails or finds nothing.
     */
    private static long lLastServerCheck = 0;

    /**
     * Oid of the local server's record from the last successful lookup. It is set back to 0 when
     * the lookup throws SQLException, and left as it was when no record matches the GUID.
     */
    private static long m_lThisDSViewServerOid = 0;

    /**
     * Oid to use when no record with this GUID exists; -1 means none was set. Not persisted.
     */
    @Transient
    private long m_lPreferredOid = -1;

    /**
     * Gets a reference to the database entity for the current DSViewServer instance
     */
    public static DSViewServer getThisServer() {
        return getThisServer(null);
    }

    /**
     * Gets a reference to the database entity for the current DSViewServer instance
     */
    public static DSViewServer getThisServer(TransactionManager tzm) {
        // Returns null both when no record has the configured GUID and when the query fails, so
        // callers can't tell these cases apart from the result.
        DSViewServer dsvsThisServer = null;

        boolean bLocalConnection = (tzm == null);

        try {
            try {
                if (bLocalConnection) {
                    // A null argument means the caller has no transaction of its own, so the
                    // class-level tranz manager is used.
                    tzm = tranz;
                }

                dsvsThisServer = findByGuid(tzm, DSViewServerProperties.getGUID());
                if (dsvsThisServer != null) {
                    m_lThisDSViewServerOid = dsvsThisServer.getOid();
                    lLastServerCheck = System.currentTimeMillis();
                }
            } catch (SQLException sqle) {
                m_lThisDSViewServerOid = 0;
            }
            return dsvsThisServer;
        } finally {
        }
    }

    public void setPreferredOid(long lOid) {
        m_lPreferredOid = lOid;
    }

    @Override
    protected long generateOid(TransactionManager tzm) throws SQLException {
        // First choice is a record already stored under this GUID. Its row and certificates are
        // removed and its oid is returned, so the new record replaces it under the same number.
        DSViewServer ds = findByGuid(tzm, getGuid());

        if (ds != null) {
            Query ps = null;

            try {
                ps = tzm.getEntityManager().createNativeQuery(
                        "DELETE FROM avocentdatabase.DSView_Servers WHERE oid = ?");
                ps.setParameter(1, ds.getOid());
                ps.executeUpdate();

                // The certificates of the replaced server are deleted separately
                Certificate.deleteAll(tzm, "m_lOwnerId = ?", new Long(ds.getOid()));
            } finally {
            }

            return ds.getOid();
        } else if (m_lPreferredOid != -1) {
            ds = find(tzm, m_lPreferredOid);

            if (ds != null) {
                Query ps = null;

                try {
                    ps = tzm.getEntityManager().createNativeQuery(
                            "DELETE FROM avocentdatabase.DSView_Servers WHERE oid = ?");
                    ps.setParameter(1, ds.getOid());
                    ps.executeUpdate();

                    // The certificates of the replaced server are deleted separately
                    Certificate.deleteAll(tzm, "m_lOwnerId = ?", new Long(ds.getOid()));
                } finally {
                }
            }

            return m_lPreferredOid;
        } else {
            // Last choice is a scan of all servers. With oids 1, 2 and 5 the maximum is 5, so 6 is
            // returned. Once the maximum reaches 255, the lowest oid from 1 to 255 held by an
            // unaffiliated server is reused instead.
            long max = 0;
            boolean[] unaffiliated = new boolean[256];

            for (Iterator it = findAll(tzm).iterator(); it.hasNext();) {
                ds = (DSViewServer) it.next();
                long l = ds.getOid();

                if (l > max) {
                    max = l;
                }

                // The array is indexed by the oid itself. Index 0 is never returned by the search
                // below.
                if (ds.getRole() == ROLE_UNAFFILIATED) {
                    unaffiliated[(int) l] = true;
                }
            }

            if (max < 255) {
                return max + 1;
            } else {
                for (int x = 1; x < unaffiliated.length; x++) {
                    if (unaffiliated[x] == true) {
                        return x;
                    }
                }
            }
        }

        // Reached only when the maximum oid is at least 255 and every oid from 1 to 255 belongs to
        // a server whose role is not unaffiliated.
        throw new SQLException("Too Many Servers. No More OIDs Available.");
    }

    public static InetAddress getThisServerHost() throws UnknownHostException {
        return InetAddress.getLocalHost();
    }

    public int getStatus() {
        // Status comes from the messaging service's link state for this GUID, not from the stored
        // record.
        return MessagingSvc.getLinkStatus(getGuid());
    }

    public final String getStatusName() {
        // Builds the bundle key from the numeric status; for example, status 2 reads
        // system.server.state.2.
        return DSViewI18n.getResourceBundle().getString("system.server.state." + getStatus());
    }
    
    @Override
    public void setPrimaryAddress(String szPrimaryAddress) {
        // If normalisation throws, the inherited setter is never called. The stored address keeps
        // its old value and the caller gets IllegalArgumentException.
        try {
            String normalizedIP = Utils.normalizeIPAddress(szPrimaryAddress);
            super.setPrimaryAddress(normalizedIP);
            Trace.logInfo("DSViewServer:setPrimaryAddress", "Set IP address to: " + normalizedIP);
        } catch (UnknownHostException uhx) {
            throw new IllegalArgumentException("Unable to normalize IP address.", uhx);
        }
    }
    
    @Override
    public void setBackupAddress(String szBackupAddress) {
        // Same rule as setPrimaryAddress: a failed normalisation leaves the backup address
        // unchanged.
        try {
            String normalizedIP = Utils.normalizeIPAddress(szBackupAddress);
            super.setBackupAddress(normalizedIP);
            Trace.logInfo("DSViewServer:setBackupAddress", "Set IP address to: " + normalizedIP);
        } catch (UnknownHostException uhx) {
            throw new IllegalArgumentException("Unable to normalize IP address.", uhx);
        }
    }
    
    public Certificate getCertificateByLength(long serverOid, int sslEncryptSize) throws SQLException {

        try {
            // Uses the instance's transaction field.
            return getCertificateByLength(transaction, serverOid, sslEncryptSize);
        } finally {
        }

    }

    public Certificate getCertificateByLength(TransactionManager tzm, long serverOid, int sslEncryptSize) throws SQLException {

        // Looks up by any server oid, not necessarily this one. Returns a trueCopy of the match,
        // or null when no certificate has that owner and length.
        Certificate dbBean = Certificate.find(tzm, "m_lOwnerId = ? and m_lCertificateLength = ?",
                new Object[] {new Long(serverOid), new Long(sslEncryptSize)});

        return (dbBean == null) ? null : dbBean.trueCopy();
    }

    /**
     * Finds the certificate that matches the specified certificate length for this DSViewServer
     */
    public Certificate getCertificate(int cCertificateLength) throws SQLException {
        try {
            return getCertificate(transaction, cCertificateLength);
        } finally {
        }
    }

    /**
     * Finds the certificate that matches the specified certificate length for this DSViewServer
     */
    public Certificate getCertificate(TransactionManager tzm, int cCertificateLength)
            throws SQLException {
        // Same lookup as getCertificateByLength, but with this record's own oid as the owner.
        Certificate dbBean = Certificate.find(tzm,

        "m_lOwnerId = ? and m_lCertificateLength = ? ", new Object[] {new Long(getOid()),
                new Long(cCertificateLength)});

        return (dbBean == null) ? null : dbBean.trueCopy();
    }
}
