/*
 * Renames an offline file record. The XML file named after the record in the offline file
 * directory is moved to the new name, and the record is then updated and saved within one
 * transaction. Every error is reported to the client as 404.
 */
package com.valtarex.dsview.server.action.util;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class RenameFileRecordAction extends Action {
  
  /**
   * Static injected transaction shared by all instances. execute begins it, and the finally block
   * ends it on each path after begin.
   */
  @Inject 
  protected static TransactionManager transaction;
  
  @Override
  public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException, ServletException {
    DynaActionForm daf = (DynaActionForm)actionForm;
    Long lOid = (Long)daf.get("oid");
    String szNewName = (String)daf.get("name");
    Trace.logInfo("RenameFileRecordAction", "getting file record for oid =" + lOid);
    try {
    	transaction.begin();
    	FileRecord fileRecord = FileRecord.find(transaction, lOid.longValue());
    	//make sure it is an offline file
    	int ftype = fileRecord.getType();
    	// Only type 4 records, the offline files per the comment above, may be renamed. Any other
    	// type raises an IOException and gets a 404.
    	if(ftype != 4){
    		throw new IOException("The file is not the correct type therefore invalid");
    	}

    	// an offline file, get the xml file we need to write out
    	String szFilePath = null;
    	String szOldFile = null;

    	szOldFile = FileRecord.OFFLINE_FILE_DIRECTORY + fileRecord.getName() + ".xml";
    	szFilePath = FileRecord.OFFLINE_FILE_DIRECTORY + szNewName + ".xml";

    	// The new path is canonicalized and must lie inside the offline directory, so a name such
    	// as ../x is rejected. A null name is rejected too, even though the concatenation above
    	// already yields "null.xml" for it.
    	if (szNewName == null
    			|| !isInsideDirectory(new File(FileRecord.OFFLINE_FILE_DIRECTORY), new File(szFilePath))) {
    		throw new IOException("The new file name is invalid");
    	}

    	File file = new File(szOldFile);
    	// If the old XML file is absent, no exception is raised. The response just gets status 404
    	// and the record is left unchanged.
    	if(file.exists()) {
    		Trace.logInfo("OfflineFileRecord, readOfflineFile", "file is on this server, rename it");
    		File newfile = new File(szFilePath);
    		if (!file.renameTo(newfile)) {
    			throw new IOException("The file could not be renamed");
    		}
    		
    		// The file is renamed on disk before the record is updated and saved.
    		fileRecord.writeUpdateTemplateFile(transaction, newfile, szNewName);
    		fileRecord.save(transaction);
    		 
    		httpServletResponse.setStatus(HttpServletResponse.SC_OK);
    	} else {
    		Trace.logInfo("RenameFileRecordAction", "sending back error, file is null");
    		httpServletResponse.setStatus(HttpServletResponse.SC_NOT_FOUND);
    	}
    } catch (NmmOperationException nmmOpExc){
    	Trace.logError("RenameFileRecordAction", "Got NmmOperationException ", nmmOpExc);			
		httpServletResponse.sendError(404);
		return null;
    } catch(SQLException sqle){
        Trace.logError("RenameFileRecordAction", "got sqlexception", sqle);
        httpServletResponse.sendError(404);
        // Only a database error marks the transaction rollback-only. The other handlers just send
        // 404.
        transaction.setRollbackOnly();
        return null;
    } catch(IOException ioe){
        Trace.logError("RenameFileRecordAction", "got ioexception", ioe);
        httpServletResponse.sendError(404);
        return null;    	
    } catch(Exception ex) {
        Trace.logError("RenameFileRecordAction", "got exception", ex);
        httpServletResponse.sendError(404);       	
        return null;
    }
    finally {
    	transaction.end();
    }

    return null;
  }

  /**
   * Compares canonical paths, adding a trailing separator to the base so a sibling directory
   * sharing its prefix does not match. For example, with base /data/off, the target
   * /data/offline/a.xml is rejected because it does not start with /data/off/.
   */
  private static boolean isInsideDirectory(File base, File target) throws IOException {
    String basePath = base.getCanonicalPath();
    if (!basePath.endsWith(File.separator)) {
      basePath += File.separator;
    }
    return target.getCanonicalPath().startsWith(basePath);
  }
}
