/*
 * Streams the stored contents of one file record to the HTTP response, finding the record by the
 * "oid" field of the submitted dynamic form. A SQL or I/O failure during lookup answers with a 404
 * error, and so does a record that yields no stream. Otherwise the bytes are copied through a
 * fixed buffer and the output stream is closed. The action always returns null, so Struts does no
 * forwarding and the response written here is final.
 */
package com.valtarex.dsview.server.action.util;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/** Return the FileRecord blob contents.
 */
public class GetFileRecordAction extends Action {
  /**
   * Shared by all instances and passed to the record lookup, so it must be injected before the
   * first request arrives.
   */
  @Inject protected static TransactionManager transaction;	
  
  public ActionForward execute(
      ActionMapping actionMapping,
      ActionForm actionForm,
      HttpServletRequest httpServletRequest,
      HttpServletResponse httpServletResponse)
      throws IOException, ServletException {
    DynaActionForm daf = (DynaActionForm) actionForm;
    // The form must carry a non-null oid, because the value is unboxed with longValue for the
    // lookup.
    Long lOid = (Long) daf.get("oid");
    Trace.logInfo("GetFileRecordAction", "getting file record for oid =" + lOid);
    InputStream iStream = null;
    try {
      try {
        FileRecord fileRecord = FileRecord.find(transaction, lOid.longValue());
        iStream = fileRecord.readFileRecord();
      } catch (SQLException sqle) {
        Trace.logError("GetFileRecordAction" , "got sqlexception", sqle);
        httpServletResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
        return null;
      } catch (IOException ioe) {
        Trace.logError("GetFileRecordAction" , "got ioexception", ioe);
        httpServletResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
        return null;
      }

      // This case uses setStatus rather than sendError, so only the 404 status is set, unlike the
      // catch branches above.
      if (iStream == null) {
        Trace.logInfo("GetFileRecordAction", "sending back error, input stream is null");        
        httpServletResponse.setStatus(HttpServletResponse.SC_NOT_FOUND);
        return null;
      }
      
      ServletOutputStream sos = null;
      try {
        Trace.logInfo("GetFileRecordAction", "got inputstream sending back data");        
        sos = httpServletResponse.getOutputStream();
        // Copies in chunks of up to 4096 bytes until read returns -1; a 10000-byte blob is sent as
        // 4096, 4096 and 1808 bytes.
        byte[] abyBuffer = new byte[4096];
        int nBytesRead = 0;
        while ((nBytesRead = iStream.read(abyBuffer)) != -1) {
          sos.write(abyBuffer, 0, nBytesRead);
        }
        httpServletResponse.setStatus(HttpServletResponse.SC_OK);
      } finally {
        if (sos != null) {
          sos.close();
        }
      }
    }
    finally {
      // Runs on every path, including the early 404 returns where iStream may still be null; any
      // exception from close is swallowed.
      try {
        iStream.close();
      } catch (Exception ex) {
        // ignore
      }
    }

    return null;
  }
}
