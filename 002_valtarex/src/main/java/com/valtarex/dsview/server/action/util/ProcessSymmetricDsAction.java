/*
 * Handles replication control requests from another server and answers each with a single status
 * byte. The form's operation number selects the handler. Operations 1 and 3 wait until both the
 * DbConsistency flag and the "_isDSViewReplicating" system property are clear, then set the
 * property. Operations 2 and 4 clear it, and operation 3 clears it when its load ends. That
 * property is the state shared between requests across the process. Operations 1 to 3 need this
 * server's role to be 1, and operation 4 needs any other role. noticeBackup posts an operation 4
 * request to the caller's backup address, and the nested runnable calls it once the initial load
 * status reports finished.
 */
package com.valtarex.dsview.server.action.util;

import com.valtarex.dsview.event.DBEventType;
import com.valtarex.dsview.event.ServiceEventManager;
import com.valtarex.dsview.server.auth.DSViewServerAuthentication;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.db.DbConsistency;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Process database replication requests
 * 
 */
public class ProcessSymmetricDsAction extends Action {
    /**
     * Keys of the parameter map that prepareParams fills and that the process methods and
     * noticeBackup read.
     */
    private final String PARAM_KEY_GUID = "paramKeyGuid";

    private final String PARAM_KEY_NODE = "paramKeyNode";

    private final String PARAM_KEY_OPERATION = "paramKeyOperation";

    private final String PARAM_KEY_GROUP = "paramKeyGroup";

    private final String PARAM_KEY_SERVLET_URI = "paramKeyServletUri";

    @Override
    @SuppressWarnings("unchecked")
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        Trace.logInfo("ProcessSymmetricDsAction:execute", "Process database replication.");

        // 默认返回成功
        int nResult = 0;
        DynaActionForm daf = (DynaActionForm) actionForm;
        Map<Object, String> mapParams = new HashMap<Object, String>();
        prepareParams(request, daf, mapParams);

        // A missing or non-numeric operation makes Integer.valueOf throw NumberFormatException.
        // That exception leaves execute before any status byte is written.
        int iOperation = Integer.valueOf(mapParams.get(PARAM_KEY_OPERATION));
        // Only operation 3 turns its failure into result 1. An ExceptionRequestFailed from
        // operations 1, 2 or 4 propagates out of execute without a reply byte. An unknown
        // operation is only logged, so the reply is still 0.
        switch (iOperation) {
        case 1:
            processLock(mapParams);
            break;
        case 2:
            processUnlock(mapParams);
            break;
        case 3:
            try {
                processSnapshot(mapParams);
            } catch (Exception ex) {
                nResult = 1;
                Trace.logError("ProcessSymmetricDsAction:execute", ex.getMessage(), ex);
            }
            break;
        case 4:
            processNotice(mapParams);
            break;
        default:
            Trace.logError("ProcessDbSnapshotAction:execute",
                    "Server does not support this operation.Operation=" + iOperation);
        }
        ServletOutputStream servletOutput = response.getOutputStream();
        // write(int) sends only the low byte, so the reply is one byte: 0 for success and 1 for a
        // failed snapshot. Returning null tells Struts the response is already written.
        servletOutput.write(nResult);
        servletOutput.flush();
        return null;
    }

    private void prepareParams(HttpServletRequest request, DynaActionForm daf, Map<Object, String> mapReturn)
            throws FileNotFoundException, UnsupportedEncodingException {
        // The caller's GUID comes from request authentication, not from the form. noticeBackup
        // uses it to find the backup server's record.
        String szGuid = DSViewServerAuthentication.identifyServer(request).getGuid();
        String szNode = (String) daf.get("node");
        String szOperation = (String) daf.get("operation");
        String szGroup = (String) daf.get("group");
        // The request path is kept so noticeBackup can post to the same path on the backup server.
        String szUri = request.getRequestURI();
        mapReturn.put(PARAM_KEY_GUID, szGuid);
        mapReturn.put(PARAM_KEY_NODE, szNode);
        mapReturn.put(PARAM_KEY_OPERATION, szOperation);
        mapReturn.put(PARAM_KEY_GROUP, szGroup);
        mapReturn.put(PARAM_KEY_SERVLET_URI, szUri);
    }

    /**
     * For operation 1, this claims the replication flag and fires PreIncremental. The flag stays
     * true until processUnlock, processNotice or a later processSnapshot clears it.
     */
    private void processLock(Map<Object, String> params) throws ExceptionRequestFailed {
        // 检查本地是否已有任务在执行
        if (DbConsistency.m_dbconsistent || Boolean.getBoolean("_isDSViewReplicating")) {
            Trace.logInfo("ProcessSymmetricDsAction:processLock", "DbConsistency or Replication is running");
        }
        synchronized (ProcessSymmetricDsAction.class) {
            // Boolean.getBoolean is true only when the property equals "true", ignoring case. The
            // loop polls every 5 seconds while holding the class monitor, so other lock or
            // snapshot requests block on entry. An interrupt is only logged and the wait
            // continues.
            while (DbConsistency.m_dbconsistent || Boolean.getBoolean("_isDSViewReplicating")) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException ex) {
                    Trace.logInfo("ProcessSymmetricDsAction:processLock", "Thread Interrupted");
                }
            }
            Trace.logInfo("ProcessSymmetricDsAction:processLock",
                    "DbConsistency are Replication  stopped,'_isDSViewReplicating' be set true");
            // The check and this set run under one class-wide monitor, so only one request at a
            // time can claim the flag.
            System.setProperty("_isDSViewReplicating", "true");
        }

        // The role is checked only after the flag is claimed. On a server whose role is not 1, the
        // exception leaves the property at "true" until another operation resets it.
        int iServerRole = DSViewServer.getThisServer().getRole();
        if (1 == iServerRole) {
            // 激活PreIncremental同步事件
            ServiceEventManager.getInstance().fireDBSyncEvent(DBEventType.PreIncremental);
        } else {
            Trace.logError("ProcessDbSnapshotAction:execute", "ONLY HUB server supports this operation.Operation=1");
            throw new ExceptionRequestFailed();
        }
    }

    /**
     * Both branches reset the flag before returning or throwing, so an unlock releases it whatever
     * the role. Only role 1 fires PostIncremental.
     */
    private void processUnlock(Map<Object, String> params) throws ExceptionRequestFailed {
        int iServerRole = DSViewServer.getThisServer().getRole();
        if (1 == iServerRole) {
            // 激活PostIncremental同步事件
            ServiceEventManager.getInstance().fireDBSyncEvent(DBEventType.PostIncremental);
            Trace.logInfo("ProcessSymmetricDsAction:processSnapshot", "'_isDSViewReplicating' be set false");
            System.setProperty("_isDSViewReplicating", "false");
        } else {
            Trace.logInfo("ProcessSymmetricDsAction:processSnapshot", "'_isDSViewReplicating' be set false");
            System.setProperty("_isDSViewReplicating", "false");
            Trace.logError("ProcessDbSnapshotAction:execute", "ONLY HUB server supports this operation."
                    + "Operation=2");
            throw new ExceptionRequestFailed();
        }
    }

    /**
     * Takes the same flag as processLock and releases it on both exit paths, including when
     * initLoadHubToSpoke throws.
     */
    private void processSnapshot(Map<Object, String> params) throws ExceptionRequestFailed {
        // 检查本地是否已有任务在执行
        if (DbConsistency.m_dbconsistent || Boolean.getBoolean("_isDSViewReplicating")) {
            Trace.logInfo("ProcessSymmetricDsAction:processSnapshot", "DbConsistency or Replication is running");
        }
        // This is the same wait-and-claim sequence as processLock, under the same class monitor,
        // so a lock and a snapshot can never claim the flag together.
        synchronized (ProcessSymmetricDsAction.class) {
            while (DbConsistency.m_dbconsistent || Boolean.getBoolean("_isDSViewReplicating")) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException ex) {
                    Trace.logInfo("ProcessSymmetricDsAction:processSnapshot", "Thread Interrupted");
                }
            }
            Trace.logInfo("ProcessSymmetricDsAction:processSnapshot",
                    "DbConsistency are Replication  stopped,'_isDSViewReplicating' be set true");
            System.setProperty("_isDSViewReplicating", "true");
        }

        int iServerRole = DSViewServer.getThisServer().getRole();
        if (1 == iServerRole) {
            // 从hub向指定节点执行初始加载
            try {
                // The form's node value picks the spoke that receives the initial load. Any
                // exception travels through the finally into execute, which replies 1.
                DSViewDatabase.initLoadHubToSpoke(params.get(PARAM_KEY_NODE));
            } finally {
                Trace.logInfo("ProcessSymmetricDsAction:processSnapshot", "'_isDSViewReplicating' be set false");
                System.setProperty("_isDSViewReplicating", "false");
            }
        } else {
            Trace.logInfo("ProcessSymmetricDsAction:processSnapshot", "'_isDSViewReplicating' be set false");
            System.setProperty("_isDSViewReplicating", "false");
            Trace.logError("ProcessDbSnapshotAction:execute", "ONLY HUB server supports this operation."
                    + "Operation=3");
            throw new ExceptionRequestFailed();
        }
    }

    // 非hub服务器结束初始加载
    private void processNotice(Map<Object, String> params) throws ExceptionRequestFailed {
        int iServerRole = DSViewServer.getThisServer().getRole();
        // On a non-hub server, the initial load is finished before the flag is cleared. If
        // finishInitLoad throws, this method leaves the property as it was.
        if (1 != iServerRole) {
            DSViewDatabase.finishInitLoad();

            System.setProperty("_isDSViewReplicating", "false");

        } else {
            // On the hub, the flag is cleared before the exception, and execute lets that
            // exception out without a reply byte.
            System.setProperty("_isDSViewReplicating", "false");
            Trace.logError("ProcessDbSnapshotAction:execute", "HUB server does not support this operation."
                    + "Operation=4");
            throw new ExceptionRequestFailed();
        }
    }

    /**
     * This looks up the server record for the caller's GUID and posts an operation 4 form to that
     * record's backup address over HTTPS, signed with the record's certificate. The response is
     * never read. The listed exceptions are logged and swallowed, and the stream is closed in the
     * finally.
     */
    private void noticeBackup(Map<Object, String> params) {
        OutputStream os = null;
        String szGuid = params.get(PARAM_KEY_GUID);
        String szUriPath = params.get(PARAM_KEY_SERVLET_URI);
        try {
            DSViewServer dsvsBackup = DSViewServer.findByGuid(szGuid);
            String szAddressBackup = dsvsBackup.getBackupAddress();
            int nPortBackup = dsvsBackup.getPort();
            Certificate certBackup = dsvsBackup.getCertificate();
            // Values are URL-encoded, so the body has the form
            // node=<guid>&operation=4&group=SPOKE&submit=Submit.
            String szBackupServer = "node=" + URLEncoder.encode(String.valueOf(dsvsBackup.getGuid()), "UTF-8") + "&operation="
                    + URLEncoder.encode(String.valueOf(4), "UTF-8") + "&group="
                    + URLEncoder.encode("SPOKE", "UTF-8") + "&submit=Submit";

            Trace.logInfo("BackupServerRegistration.registerBackupServer", "szBackupServer: " + szBackupServer);

            // The host is the backup address and the port comes from the same record. The path is
            // the URI of the request that started this action.
            URL url = new URL("https", szAddressBackup, nPortBackup, szUriPath);
            HttpsURLConnection https = (HttpsURLConnection) url.openConnection();

            // 带证书请求
            DSViewServerAuthentication.sign(https, certBackup.getX509Certificate());
            https.setRequestMethod("POST");
            https.setDoOutput(true);

            // 得到输出流
            os = https.getOutputStream();

            // 输出到备份服务器
            os.write(szBackupServer.getBytes());
            os.flush();

        } catch (MalformedURLException ex) {
            Trace.logError("ProcessSymmetricDsAction:noticeBackup", ex.getMessage(), ex);
        } catch (UnsupportedEncodingException ex) {
            Trace.logError("ProcessSymmetricDsAction:noticeBackup", ex.getMessage(), ex);
        } catch (IOException ex) {
            Trace.logError("ProcessSymmetricDsAction:noticeBackup", ex.getMessage(), ex);
        } catch (SQLException ex) {
            Trace.logError("ProcessSymmetricDsAction:noticeBackup", ex.getMessage(), ex);
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (Exception ex) {
                    Trace.logError("ProcessSymmetricDsAction:noticeBackup", ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * 轮询初始加载状态，结束后通知备份服务器
     */
    private class PrimaryDetectInitLoadThread implements Runnable {
        /**
         * This is set from each poll of getInitLoadStatus and ends the loop once it is true.
         */
        private boolean bInitLoadFinished = false;

        /**
         * This is a raw Map handed on to noticeBackup, so it must hold the keys prepareParams
         * writes.
         */
        private Map mapParams;

        private PrimaryDetectInitLoadThread(Map params) {
            this.mapParams = params;
        }

        public void start() {
            // Each call to start creates and starts a new thread running this runnable.
            Thread t = new Thread(this, "Primay Detect Initial Load Status Thread");
            t.start();
        }

        @Override
        public void run() {
            // wait needs the monitor of the object it is called on, hence the lock on the current
            // thread. wait(500) gives a half-second poll interval.
            synchronized (Thread.currentThread()) {
                try {
                    while (!bInitLoadFinished) {
                        bInitLoadFinished = DSViewDatabase.getInitLoadStatus();
                        Thread.currentThread().wait(500);
                    }
                } catch (InterruptedException ex) {
                }
            }
            // This is reached after the load finishes or after an interrupt ends polling early, so
            // the backup is notified in both cases.
            noticeBackup(mapParams);
        }
    }
}
