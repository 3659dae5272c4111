/*
 * Lists the firmware files of the user's active domain and deletes the selected ones. startAction
 * walks the comma-separated oids from the form inside one transaction. If any record belongs to
 * another domain, the whole request is rolled back and answered as unauthorized. Otherwise, for
 * the DELETE action, each record is deleted and a single audit entry names all deleted files.
 * completeAction queries the type 3 file records owned by the active domain, sorted and filtered
 * using the firmwarefiles custom view, and stores them and the view settings as request attributes
 * for the page.
 */
package com.valtarex.dsview.server.action.system.files.firmware;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class FirmwareListAction extends AbstractDSViewAction
{
	/**
	 * Static, so every instance shares it; begin, setRollbackOnly and end in startAction all act
	 * on this one manager.
	 */
	@Inject
	protected static TransactionManager transaction;
	
	private static final String ACTION_DELETE = "DELETE";
	
	@Override
	public RightsRule getReadRightsRule()
	{
		return new RightsRule("DOMAIN_FIRMWARE_VIEW");
	}
	
	@Override
	public RightsRule getWriteRightsRule()
	{
		return new RightsRule("DOMAIN_FIRMWARE_EDIT");
	}
	
	@Override
	public void init(
			ActionMapping mapping,
			ActionForm form,
			ActionErrors errors,
			HttpServletRequest request,
			boolean bInitializeForm)
	{
		Trace.logInfo("FirmwareListAction:init", "In init");
		DSViewI18n.getResourceBundle();
	}
	
	@Override
	public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
		Trace.logInfo("FirmwareListAction:startAction", "In startAction");
		DynaActionForm daf = (DynaActionForm) form;
		String szAction = (String)daf.get("action");
		try
		{
			List touchedFilesList = new ArrayList();
			transaction.begin();
			// loop over the list of files that were selected on the page
			StringTokenizer st = new StringTokenizer((String)daf.get("oids"), ",");
			while (st.hasMoreTokens()) 
			{
				// A non-numeric token throws NumberFormatException, which the SQLException catch
				// does not handle; the finally still ends the transaction.
				long lOid = Long.parseLong(st.nextToken());
				FileRecord fileRecord = FileRecord.find(transaction, lOid);
				// Oids with no matching record are skipped, so a selection that no longer exists
				// does not fail the request.
				if (fileRecord == null)
				{
					continue;
				}
				// if the file record does not belong to the user, then send back unauthorized
				if (fileRecord.getOwnerId() != User.getThreadUser().getActiveDomainId())
				{
					Trace.logInfo("FirmwareListAction:startAction", "File Record does not belong to user domain");
					// Rollback is marked before returning, so records already deleted for earlier
					// oids in this request are undone when the finally ends the transaction.
					transaction.setRollbackOnly();
					return sendUnauthorized(mapping, request);
				}
				// Any other action value changes nothing and leaves the list empty, so no audit
				// entry is written.
				if (szAction.equals(ACTION_DELETE))
				{
					touchedFilesList.add(fileRecord.getName());
					Trace.logInfo("FirmwareListAction:startAction:startAction", "deleting file record");
					fileRecord.delete(transaction);
				}
			}
			if (touchedFilesList.size() != 0)
			{
				// Names are joined with NUL characters, so a.bin and b.bin become "a.bin\0b.bin",
				// passed as the single audit argument.
				String szFiles = "";
				Iterator iter = touchedFilesList.iterator();
				while (iter.hasNext())
				{
					szFiles += (String)iter.next();
					if (iter.hasNext())
					{
						szFiles += '\0';
					}
				}
				AuditLogService.log(
						User.getThreadUser().getActiveDomain(),
						AuditEvent.EVENT_FIRMWAREFILE_DELETED,
						User.getThreadUser().getName(),
						new String[] { szFiles  });
			}
		}
		catch (SQLException sqle)
		{
			transaction.setRollbackOnly();
			Trace.logError("FirmwareListAction:startAction", "Got SQLException ", sqle);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}
		finally
		{
			transaction.end();
		}
		// Any error, including the database error added above, sends the error forward instead of
		// returning to the input page.
		if (errors.size() > 0)
		{
			return sendInError(mapping);
		}
		return mapping.getInputForward();
	}
	
	@Override
	public void completeAction(
			ActionMapping mapping,
			ActionForm form,
			ActionErrors errors,
			HttpServletRequest request)
	{
		Trace.logInfo("FirmwareListAction:completeAction", "In completeAction");

		ActionUtils.CustomView cv = ActionUtils.getCustomView("firmwarefiles");
		
		// Version, flash type, product code and creation time are always filterable, followed by
		// the custom view's own columns.
		String szFilterFields = "version,displayFlashType,displayProductCode,createDateTimeShortMed,"+cv.getFields();
		request.setAttribute("viewColumns", cv.getFields());
		request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));
		// Sorting defaults to version when the request has no sort parameter.
		String szSort = ActionUtils.getParameter(request, "sort", "version");
		request.setAttribute("sort", szSort);
	
		// Only records owned by the active domain with type 3 are listed.
		List list = ActionUtils.getList(request, FileRecord.class, "m_lOwnerId = ? AND m_nType = ?", new Object[]
		{ new Long(User.getThreadUser().getActiveDomainId()), new Integer(3) }, szSort, szFilterFields, true);
		Trace.logInfo("FirmwareListAction:completeAction", "Number of firmware files retrieved = " + list.size());
		request.setAttribute("firmwarefiles", list);
	}
}
