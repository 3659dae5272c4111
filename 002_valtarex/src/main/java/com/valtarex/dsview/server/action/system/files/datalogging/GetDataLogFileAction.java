/*
 * Serves a data log file from the syslog file catalog as a download. The record named by recordOid
 * is looked up first. If its server id equals this server's oid, the file is opened locally,
 * optionally advanced by the seek parameter, and checked against its signature. Otherwise the
 * request, seek included, is forwarded over HTTPS to the getRemoteDataLogFile action on another
 * server, and that response body is relayed. In both cases bytes are copied to the servlet output
 * stream in chunks. Any failure becomes a Struts global error and a forward to genericError;
 * success returns null because the response has already been written.
 */
package com.valtarex.dsview.server.action.system.files.datalogging;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.SyslogFileRecord;
import com.valtarex.dsview.server.service.logger.SystemLogService;
import com.valtarex.dsview.server.servlet.ActionServletDSView;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javax.net.ssl.HttpsURLConnection;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Streams a data log file to the browser. A file stored on another server is fetched from that server over HTTPS.
*/
public class GetDataLogFileAction extends Action
{

	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws IOException
	{
		ActionErrors ae = new ActionErrors();
		InputStream inputStream = null;
		File file = null;
		// Stays true for remote files, because only the local branch runs the signature check that
		// can clear it.
		boolean bFileValidated = true;
		HttpsURLConnection https = null;
		try
		{	
			request.getParameter("serverOid");
			ResourceBundle rb = DSViewI18n.getResourceBundle();
			DSViewServer dsvsThisServer = DSViewServer.getThisServer();
			Trace.logInfo("GetDataLogFileAction:execute", "Retrieving data log record");

			String szOid = request.getParameter("recordOid");
			// A missing or non-numeric recordOid makes Long.parseLong throw NumberFormatException,
			// which the generic catch turns into errorsDatalog.filenotfound.
			SyslogFileRecord rcSyslog = SyslogFileRecord.find(Long.parseLong(szOid));
			Trace.logInfo("GetDataLogFileAction:execute", "Find file location.");
			if (rcSyslog != null)
			{
				// determine if the file resides on this server instance
				if (dsvsThisServer.getOid() == rcSyslog.getDSViewServerId())
				{
					Trace.logInfo("GetDataLogFileAction:execute", "File is local.");
					String szFileName = rcSyslog.getFileName();
					inputStream = SystemLogService.getFileInputStream(szFileName);
					// The skip runs before any byte is copied, so the download starts at the
					// requested offset; the signature check below is given the file name, not this
					// stream.
					skipOptionBytes(inputStream, request.getParameter("seek"));
					if (!SystemLogService.verifySyslogFileSign(szFileName))
					{
						bFileValidated = false;
					}
					
				}
				else
				{					
					Trace.logInfo("GetDataLogFileAction:execute", "File is remote.");
				
					String szServerAddress = null;
					
					int nMyRole = dsvsThisServer.getRole();
					int nServerPort;
					
					// The role decides the target: with role 1 it uses the uploading server's
					// backup address and port, otherwise this server's primary address and the
					// port of the server found with role 1.
					if (nMyRole == 1)
					{
						Trace.logInfo("GetDataLogFileAction:execute", "Executing in primary, looking for uploading server");
						DSViewServer uploadingServer = DSViewServer.find(rcSyslog.getDSViewServerId());
						szServerAddress = uploadingServer.getBackupAddress();						
						nServerPort = uploadingServer.getPort();
					}
					else{
						Trace.logInfo("GetDataLogFileAction:execute", "Executing in backup, looking for primary server");
						DSViewServer primaryServer = DSViewServer.find("m_nRole = ?", new Object[] {new Integer(1)});
						szServerAddress = DSViewServer.getThisServer().getPrimaryAddress();
						nServerPort = primaryServer.getPort();
					}

					URL url = null;
					try{
						ActionForward actionForward = ActionServletDSView.findActionForward("getRemoteDataLogFile");
						// For example, a forward path of /getRemote.do, oid 42 and seek -100 give
						// /dsview/getRemote.do?recordOid=42&seek=-100; URL-encoding keeps any seek
						// text intact in the query.
						String path = "/dsview" + actionForward.getPath() + "?recordOid=" + rcSyslog.getOid();
						if (request.getParameter("seek") != null) {
							path += "&seek="+URLEncoder.encode(request.getParameter("seek"), "UTF-8");
						}

						url = new URL("https", szServerAddress,nServerPort, path);
					}
					catch(MalformedURLException murle)
					{
						Trace.logError("GetDataLogFileAction:execute", "Malformed URL exception", murle);
						throw new IOException("Got malformed URL Exception");
					}
				
					// request the file from the server that holds it
					https = (HttpsURLConnection)url.openConnection();
					// getResponseCode sends the request; any status other than 200 becomes an
					// IOException, which the generic catch reports as errorsDatalog.filenotfound.
					int nResponseCode = https.getResponseCode();	
					if (nResponseCode == HttpURLConnection.HTTP_OK)
					{
						// connection to server is good, read the data
						inputStream = https.getInputStream();
					}
					else{
						Trace.logError("GetDataLogFileAction:execute", "Https response is bad.");
						throw new IOException("Received error trying to retrieve file");
					}

				}
				
				// A null stream is thrown as a plain Exception, so it also ends in
				// errorsDatalog.filenotfound.
				if (inputStream == null)
				{
					Trace.logInfo("GetDataLogFileAction:execute", "Data input stream is invalid (null).");
					throw new Exception("Invalid Input Stream");
				}
				Trace.logInfo("GetDataLogFileAction:execute", "Writing to data to browser.");
				byte[] byDataBuffer = new byte[4096];
				int nBytesRead = 0;
				int nTotalBytesRead = 0; 
				ServletOutputStream sos = response.getOutputStream();
				// The same ownership test as above decides the headers: local files get fixed text
				// headers, remote ones take theirs from the HTTPS response.
				if (dsvsThisServer.getOid() == rcSyslog.getDSViewServerId())
				{
					response.setContentType("application/txt");
					// The download name is the stored file name with .zip replaced by .txt.
					response.setHeader("content-disposition", "attachment;filename=\"" + rcSyslog.getFileName().replaceAll(".zip", ".txt") + "\"");

					//if file validation failed, append message as first line of file
					if (!bFileValidated)
					{
						// When the signature check failed, the localized tampering warning and a
						// line separator are written ahead of the file content.
						String szErrorMsg = rb.getString("errorsDatalog.filetamperedwith") + System.getProperty("line.separator");
						byDataBuffer = szErrorMsg.getBytes();
						sos.write(byDataBuffer, 0, byDataBuffer.length);
					}
				}
				else
				{
					// pass on the content type and file name of the remote response
					response.setContentType(https.getContentType());
					// The disposition header is copied only when the remote server sent one.
					if (https.getHeaderField("content-disposition") != null)
					{
						response.setHeader("content-disposition", https.getHeaderField("content-disposition"));
					}
				}
				// read returns -1 at end of stream; each chunk is written with its actual length,
				// so a short final read adds no padding.
				while ((nBytesRead = inputStream.read(byDataBuffer)) != -1)
				{
					sos.write(byDataBuffer, 0, nBytesRead);
					nTotalBytesRead += nBytesRead;
				}
			}
			else
			{
				ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errorsDatalog.filenotincatalog"));
			}
		}
		catch (SQLException ex)
		{
			Trace.logError("GetDataLogFileAction:execute", "Failed: Database error: ", ex);
			ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}
		catch (Exception exReq)
		{
			Trace.logError("GetDataLogFileAction:execute", "Exception thrown:", exReq);
			ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errorsDatalog.filenotfound"));
		}
		finally
		{
			// The stream is closed on both the local and the remote path; a close failure is only
			// logged, so it cannot replace the earlier outcome.
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (Exception ise)
				{
					Trace.logError("GetDataLogFileAction:execute", "Failed to close input stream.Error: " + ise.getMessage());
				}
			}
		}

		if (ae.size() != 0)
		{
			saveErrors(request, ae);
			return (actionMapping.findForward("genericError"));
		}
		return null; // success
	}

    /**
     * A positive seek skips that many bytes from the start; a negative one counts back from
     * available(), so with 1000 available a seek of -200 skips 800 and leaves the last 200. A seek
     * of -1500 clamps to 0 and nothing is skipped. A null parameter leaves the stream untouched,
     * and a non-numeric one is only logged.
     */
    private void skipOptionBytes(InputStream inputStream, String parameter) throws IOException {
		if (null==parameter) return;
		try {
			int bytesToSkip = Integer.parseInt(parameter);
			if (bytesToSkip<0){
				bytesToSkip = inputStream.available()+bytesToSkip;
			}
			bytesToSkip = Math.max(0,bytesToSkip);
			inputStream.skip(bytesToSkip);
		} catch (NumberFormatException e) {
			Trace.logInfo("GetDataLogFileAction:skipOptionBytes", "bad Skip parameter :"+parameter);
		}
	}

}
