/*
 * Edits a firmware file record from a form. init loads the record named by the form's oid and
 * rejects it with errors.firmwarefile.notfound if it is missing or owned by another domain.
 * Otherwise init stores the record as the firmwarefile request attribute and, when asked, fills
 * the form from it. startAction reads that same attribute back, copies the submitted form values
 * onto the record, saves it in a transaction and writes an audit entry with the file name.
 * startAction therefore relies on init having run first for the same request.
 */
package com.valtarex.dsview.server.action.system.files.firmware;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ModifyNameAction extends AbstractDSViewAction
{
	
	/**
	 * Static, so every instance shares it; startAction begins and ends it around the save.
	 */
	@Inject
	protected static TransactionManager transaction;
	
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
		Trace.logInfo("ModifyNameAction:init", "In init");
		DynaActionForm daf = (DynaActionForm) form;
		try
		{
			// Requires the form's oid property to hold a non-null Long, since it is unboxed with
			// longValue().
			Long lOid = (Long) daf.get("oid");
			
			FileRecord fileRecord = FileRecord.find(lOid.longValue());
			
			if (fileRecord == null)
			{
				Trace.logError("ModifyNameAction:init", "file record is null");
				// record the error and mark the request as in error
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.firmwarefile.notfound"));
				markInError(request);
				return;
			}
			
			// the file record must belong to the user's active domain
			if (fileRecord.getOwnerId() != User.getThreadUser().getActiveDomainId())
			{
				Trace.logInfo("ModifyNameAction:init", "File Record does not belong to user domain");
				// A record owned by another domain gets the same not-found message as a missing
				// one, so the response does not show that the oid exists.
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.firmwarefile.notfound"));
				markInError(request);
				return;
			}
			
			// startAction reads this attribute back, so it must be set before startAction runs.
			request.setAttribute("firmwarefile", fileRecord);
			
			// Copying only when bInitializeForm is set keeps values the user has submitted from
			// being overwritten by the stored ones.
			if (bInitializeForm)
			{
				BeanUtils.copyProperties(daf, fileRecord);
			}
		}
		catch (SQLException sqle)
		{
			Trace.logError("ModifyNameAction:init", "Got SQLException ", sqle);
			markInError(request);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}
		catch (InvocationTargetException ex)
		{
			Trace.logError("ModifyNameAction:init", "Got InvocationTargetException ", ex);
			markInError(request);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}
		catch (IllegalAccessException ex)
		{
			Trace.logError("ModifyNameAction:init", "Got IllegalAccessException", ex);
			markInError(request);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}
	}
	
	@Override
	public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
		Trace.logInfo("ModifyNameAction:startAction", "In startAction");
		DynaActionForm daf = (DynaActionForm) form;
		try
		{
			transaction.begin();
			
			FileRecord fileRecord = (FileRecord) request.getAttribute("firmwarefile");
			
			// BeanUtils copies each form map entry whose key matches a writable FileRecord
			// property onto the record before it is saved.
			BeanUtils.copyProperties(fileRecord, daf.getMap());
			
			fileRecord.modify(transaction);
			
			AuditLogService.log(
				User.getThreadUser().getActiveDomain(),
				AuditEvent.EVENT_FIRMWAREFILE_MODIFIED,
				User.getThreadUser().getName(),
				new String[] { fileRecord.getName() });
		}
		catch (SQLException sqle)
		{
			// A database failure marks the transaction for rollback before the finally ends it.
			transaction.setRollbackOnly();
			Trace.logError("ModifyNameAction:startAction", "Got SQLException ", sqle);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}
		catch (InvocationTargetException ex)
		{
			Trace.logError("ModifyNameAction:startAction", "Got InvocationTargetException", ex);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}
		catch (IllegalAccessException ex)
		{
			Trace.logError("ModifyNameAction:startAction", "Got IllegalAccessException", ex);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}
		finally
		{
			transaction.end();
		}
		// Returns the input forward in every case; any failure reaches the caller through the
		// errors collection.
		return mapping.getInputForward();
	}
}
