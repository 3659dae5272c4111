/*
 * Runs on the primary server when a backup server asks to register. It waits for DbConsistency to
 * stop and sets "_isDSViewDemoting" until the finally clears it. Inside one transaction it checks
 * the request, decodes the sent certificates and keys, and drops any earlier backup registration
 * for the GUID. It then saves a role 2 server record, configures its sync task and registers the
 * backup. On success the reply is byte 1 followed by the record's OID. On any failure the reply is
 * the single failure code, and the transaction is marked rollback-only.
 */
package com.valtarex.dsview.server.action.util;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.auth.DSViewServerAuthentication;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.db.DbConsistency;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.license.LicenseManager;
import com.valtarex.dsview.server.task.TaskDbSync;
import com.valtarex.dsview.server.util.DSViewServerProperties;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.StringUtilities;
import com.google.inject.Inject;

import java.io.DataOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Handle add server request from backup server
 * 
 */
public class RegisterBackupServerAction extends Action {

    /**
     * This is one static transaction manager shared by every request. Each execute call brackets
     * its work with begin and, in the finally, end.
     */
    @Inject
    protected static TransactionManager transaction;

    @SuppressWarnings("unchecked")
    @Override
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        /*
         * 检查DbConsistency本地任务是否在执行
         */
        if (DbConsistency.m_dbconsistent) {
            Trace.logInfo("RegisterBackupServerAction:execute", "DbConsistency is running");
        }
        // This polls every 5 seconds with no monitor held, so concurrent registrations can pass
        // the wait together. Interrupts are logged and the loop continues.
        while (DbConsistency.m_dbconsistent) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ex) {
                Trace.logInfo("RegisterBackupServerAction:execute", "Thread Interrupted");
            }
        }
        Trace.logInfo("RegisterBackupServerAction:execute", "DbConsistency Stopped, '_isDSViewDemoting' be set true");
        System.setProperty("_isDSViewDemoting", "true");

        transaction.begin();
        // This is the failure code sent when nothing more specific is set. Examples are a null
        // form value, bad Base64 or a failing save. The checks below overwrite it: 9 if not
        // primary, 8 for a version mismatch, 7 for a duplicate GUID, 5 for the licence limit.
        int nResult = 6;
        Trace.logInfo("RegisterBackupServerAction:execute", "Request to add backup server");
        DynaActionForm daf = (DynaActionForm) actionForm;
        String szName = (String) daf.get("name");
        String szBackupDbVersion = (String) daf.get("dbversion");
        // 主备证书信息
        String szCert = (String) daf.get("cert");
        String szCertOther = (String) daf.get("certOther");
        String szKey = (String) daf.get("key");
        String szKeyOther = (String) daf.get("keyOther");
        String szPrimaryAddress = (String) daf.get("address");
        int nTypeBackupServer = 0;
        Trace.logInfo("RegisterBackupServerAction:execute", "Name=" + szName);
        // The backup address is the connection's remote address. The form's "address" field is
        // stored as the primary address.
        String szBackupAddress = request.getRemoteAddr();
        try {
            String szGuid = DSViewServerAuthentication.identifyServer(request).getGuid();
            // The port and both certificate lengths are unboxed, so a null form value throws here
            // and is handled by the catch block below.
            int nPort = (Integer) daf.get("port");
            int nCertificateLength = (Integer) daf.get("certificateLength");
            int nCertificateLengthOther = (Integer) daf.get("certificateLengthOther");
            Trace.logInfo("RegisterBackupServerAction:execute", "GUID=" + szGuid);
            // Make sure this server is the primary
            DSViewServer thisServer = DSViewServer.getThisServer();
            if (thisServer.getRole() != 1) {
                Trace.logError("RegisterBackupServerAction:execute", "This server is not a primary");
                nResult = 9;
                throw new ExceptionRequestFailed();
            }

            // Make sure all databases are the same version
            String szDSViewDatabaseVersion = DSViewDatabase.getVersion();
            // A null dbversion throws NullPointerException here, which the catch reports as code
            // 6.
            if (!szBackupDbVersion.equalsIgnoreCase(szDSViewDatabaseVersion)) {
                Trace.logError("RegisterBackupServerAction:execute",
                        "Incompatible Database Versions.Primary = " + szDSViewDatabaseVersion + "Backup = "
                                + szBackupDbVersion);
                nResult = 8;
                throw new ExceptionRequestFailed();
            }
            // Make Sure GUID is not the same as primary
            if (szGuid.equalsIgnoreCase(DSViewServerProperties.getGUID())) {
                nResult = 7;
                Trace.logError("RegisterBackupServerAction:execute",
                        "Backup server GUID is the same as the primary server GUID.");
                throw new ExceptionRequestFailed();
            }
            // Make sure we won't exceed the number of backup servers allowed by
            // licensing
            int nBackups = DSViewServer.count("m_nRole = ? AND NOT ( m_szGuid = ? ) ", new Object[] {
                    Integer.valueOf(2), szGuid });
            Trace.logInfo("RegisterBackupServerAction:execute",
                    "Backups Allowed = " + LicenseManager.getBackupServersAllowed());
            if (nBackups >= LicenseManager.getBackupServersAllowed()) {
                nResult = 5;
                Trace.logError("RegisterBackupServerAction:execute", "Too many backup servers.Have=" + nBackups);
                throw new ExceptionRequestFailed();
            }
            // Replace URL reserved characters in cert and private key
            Trace.logInfo("RegisterBackupServerAction:execute", "Cert: " + szCert);

            // Each '*' becomes '+', a Base64 character, before decoding. A null cert or key field
            // fails here with code 6.
            szCert = szCert.replace('*', '+');
            szCertOther = szCertOther.replace('*', '+');
            szKey = szKey.replace('*', '+');
            szKeyOther = szKeyOther.replace('*', '+');

            byte[] abyCertEncode;
            byte[] abyCertEncodeOther;
            byte[] abyKeyEncode;
            byte[] abyKeyEncodeOther;
            try {
                abyCertEncode = StringUtilities.decodeBase64(szCert);
                abyCertEncodeOther = StringUtilities.decodeBase64(szCertOther);
                abyKeyEncode = StringUtilities.decodeBase64(szKey);
                abyKeyEncodeOther = StringUtilities.decodeBase64(szKeyOther);
            } catch (ExceptionInvalidArgument eia) {
                Trace.logError("RegisterBackupServerAction:execute", "Invalid cert argument", eia);
                throw new ExceptionRequestFailed();
            }

            // Add backupSpoke server to database
            Trace.logInfo("RegisterBackupServerAction:execute", "Adding backup server GUID: " + szGuid + " name: "
                    + szName + " address: " + szPrimaryAddress);
            // 如果是重复注册，先删除数据库相关同步操作
            try {
                // Any Throwable is ignored, so a first registration with nothing to remove still
                // goes ahead.
                DSViewDatabase.unregisterBackup(szGuid, false);
            } catch (Throwable te) {
                // 失败时直接跳过
            }

            // 查找该条ds-server是否存在，不存在时新建
            boolean operateFlag = false;
            // An existing record for the GUID is reused and updated. operateFlag is true only for
            // a new record.
            DSViewServer dsvsBackup = DSViewServer.findByGuid(szGuid);
            if (null == dsvsBackup) {
                dsvsBackup = GlobalInjectService.getService(DSViewServer.class);
                operateFlag = true;
            }

            dsvsBackup.setGuid(szGuid);
            dsvsBackup.setName(szName);
            dsvsBackup.setPrimaryAddress(szPrimaryAddress);
            dsvsBackup.setBackupAddress(szBackupAddress);
            dsvsBackup.setRole(2);
            dsvsBackup.setPort(nPort);
            // The server record is saved before configureSyncTask and registerBackup, inside the
            // same transaction.
            dsvsBackup.save(transaction);

            TaskDbSync.configureSyncTask(transaction, dsvsBackup);

            DSViewDatabase.registerBackup(szGuid);

            Certificate certBackup = null;
            Certificate otherCertBackup = null;
            // Certificates are stored only for a new record. A repeat registration keeps the
            // stored certificates and ignores the ones just sent.
            if (operateFlag) {
                otherCertBackup = GlobalInjectService.getService(Certificate.class);
                otherCertBackup.setCertificate(abyCertEncodeOther);
                otherCertBackup.setPrivateKeyData(abyKeyEncodeOther);
                otherCertBackup.setDSViewServer(dsvsBackup);
                otherCertBackup.setCertificateLength(nCertificateLengthOther);
                otherCertBackup.save(transaction);

                certBackup = GlobalInjectService.getService(Certificate.class);
                certBackup.setCertificate(abyCertEncode);
                certBackup.setPrivateKeyData(abyKeyEncode);
                certBackup.setDSViewServer(dsvsBackup);
                certBackup.setCertificateLength(nCertificateLength);
                certBackup.save(transaction);
            }
            Trace.logInfo("RegisterBackupServerAction:execute", "Saved Server " + dsvsBackup.getName() + " Primary="
                    + dsvsBackup.getPrimaryAddress() + " Backup=" + dsvsBackup.getBackupAddress() + " Role="
                    + dsvsBackup.getRole() + " Port=" + dsvsBackup.getPort() + " GUID=" + dsvsBackup.getGuid());
            if (certBackup != null) {
                Trace.logInfo("RegisterBackupServerAction:execute", "Saved Cert=" + certBackup.getX509Certificate());
            }

            ServletOutputStream sos = response.getOutputStream();
            // Success reply: byte 1 then the server OID as eight bytes, high byte first.
            sos.write(1);
            // DataOutputStream passes writeLong's bytes straight to sos, so the flush on sos sends
            // them.
            new DataOutputStream(sos).writeLong(dsvsBackup.getOid());
            sos.flush();
            Trace.logInfo("RegisterBackupServerAction:execute", "Backup server added successfully");
            // The audit entry carries the thread user's name, or null when no user is set.
            AuditLogService.log(AuditEvent.EVENT_SERVER_ADDED,
                    User.getThreadUser() == null ? null : User.getThreadUser().getName(),
                    new String[] { szName });
        } catch (Throwable t) {
            Trace.logError("RegisterBackupServerAction:execute", "Backup server add failed", t);
            ServletOutputStream sos = response.getOutputStream();
            sos.write(nResult);
            sos.flush();
            transaction.setRollbackOnly();
            AuditLogService.log(AuditEvent.EVENT_BACKUP_REGISTER_FAILED,
                    User.getThreadUser() == null ? null : User.getThreadUser().getName(),
                    new String[] { szName, szBackupAddress, "" + nResult });
        } finally {
            // The transaction is ended and the demoting property cleared on both the success and
            // failure paths.
            transaction.end();
            Trace.logInfo("RegisterBackupServerAction:execute", " '_isDSViewDemoting' be set false");
            System.setProperty("_isDSViewDemoting", "false");
        }
        return null;
    }

}
