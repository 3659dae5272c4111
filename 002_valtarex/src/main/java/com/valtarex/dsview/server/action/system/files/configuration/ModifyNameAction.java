/*
 * Renames a configuration or user file that belongs to the user's active domain. init picks the
 * file kind and rights from the servlet path and requires both the view and edit right. It loads
 * the record by the form's oid, checks ownership, stores the record as the "file" request
 * attribute, and copies its properties into the form on first display. startAction copies the
 * form's values onto that stored record and saves it inside the injected static transaction. It
 * then writes an audit entry for the kind recorded in "isConfig", so it depends on both attributes
 * that init sets.
 */
package com.valtarex.dsview.server.action.system.files.configuration;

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
	  * Injected and static, so every instance shares it; startAction begins and ends it around
	  * each save.
	  */
	 @Inject protected static TransactionManager transaction;
	 
    public void init( ActionMapping mapping,
            ActionForm     form,
            ActionErrors   errors,
            HttpServletRequest   request,
            boolean        bInitializeForm)
    {
    		Trace.logInfo("ModifyNameAction:init", "In init");
    		String szConfigPath = "/protected/system/files/configuration/name.do";
    		String szUserPath = "/protected/system/files/users/name.do";
    		
        RightsRule readRight = null;
        RightsRule writeRight = null;
    	
    		boolean isConfig = false;
    		
    		// Any other servlet path leaves both rights null and so fails the check below.
    		if(request.getServletPath().equals(szConfigPath))
        {
        		isConfig = true;
        		readRight = new RightsRule( "DOMAIN_CONFIGURATION_FILE_VIEW" );
        		writeRight = new RightsRule( "DOMAIN_CONFIGURATION_FILE_EDIT");
        }
    		else if(request.getServletPath().equals(szUserPath))
        {
        		readRight = new RightsRule( "DOMAIN_USER_FILE_VIEW" );
        		writeRight = new RightsRule( "DOMAIN_USER_FILE_EDIT");
        }

    		
    		// startAction reads this back to choose the audit event.
    		request.setAttribute("isConfig", new Boolean(isConfig) );

        
        // Renaming needs both the view and the edit right; missing either marks the request
        // unauthorized, and nothing is loaded.
        if (readRight == null || !readRight.test() || writeRight == null || !writeRight.test())
        {
        		Trace.logError("ModifyNameAction:init", "no read rights");
            markUnauthorized( request );
        }
        else
        {
            final DynaActionForm daf = (DynaActionForm)form;
            try
            {
                Long lOid = (Long)daf.get( "oid" );
                FileRecord fileRecord = FileRecord.find( lOid.longValue() );
                if (fileRecord == null)
                {
                	Trace.logError("ModifyNameAction:init", "file record is null");
                    errors.add( ActionErrors.GLOBAL_ERROR, new ActionError( "errors.firmwarefile.notfound" ));
                    markInError( request );
                    return;
                }
                // A record from another domain is refused even when it exists, so its name is
                // neither shown nor editable here.
                if (fileRecord.getOwnerId() != User.getThreadUser().getActiveDomainId())
                {
                    Trace.logError("ModifyNameAction:init", "File Record does not belong to user domain");
                    markUnauthorized( request );
                    return;
                }
                // Stored for startAction, which saves this same object.
                request.setAttribute( "file", fileRecord );

                // The form is overwritten from the record only when bInitializeForm is set;
                // otherwise posted edits are kept.
                if (bInitializeForm)
                {
                    BeanUtils.copyProperties( daf, fileRecord );
                }
            }
            catch (SQLException sqle)
            {
                // Database and bean-copy failures all mark the request in error under the same db
                // error key.
                Trace.logError("ModifyNameAction:init", "Got SQLException ", sqle);
                markInError( request );
                errors.add( ActionErrors.GLOBAL_ERROR, new ActionError( "errors.db" ) );
            }
            catch (InvocationTargetException ex)
            {
                Trace.logError("ModifyNameAction:init", "Got InvocationTargetException ", ex);
            	
                markInError( request );
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            }
            catch (IllegalAccessException ex)
            {
                Trace.logError("ModifyNameAction:init", "Got IllegalAccessException", ex);
                	markInError( request );
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            }
        }
    }

    /**
     * Modify the name of the file.
     */
    public ActionForward startAction( ActionMapping  mapping,
                                      ActionForm     form,
                                      ActionErrors   errors,
                                      HttpServletRequest   request )
    {
    		Trace.logInfo("ModifyNameAction:startAction", "In startAction");
        final DynaActionForm daf = (DynaActionForm)form;
        try
        {
            transaction.begin();
            // Uses the record init loaded and checked for ownership.
            FileRecord fileRecord = (FileRecord) request.getAttribute("file");
            // Every form entry whose name matches a record property is copied, not only the name,
            // before modify saves the record.
            BeanUtils.copyProperties( fileRecord, daf.getMap() );
            fileRecord.modify(transaction);
            
            // The audited name is read after the copy, so it is the new name.
            boolean isConfig = ((Boolean)request.getAttribute("isConfig")).booleanValue();
            if(isConfig) 
            {
        	 	AuditLogService.log( User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_CONFIGURATIONFILE_MODIFIED,
                  User.getThreadUser().getName(),
                  new String[] 
                  { fileRecord.getName() });
            }
            else
            {
            		AuditLogService.log( User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_USERFILE_MODIFIED, 
            		User.getThreadUser().getName(), 
                new String[] 
           		   {fileRecord.getName() });
  	
            }

         }
        catch (SQLException sqle)
        {
            // A database failure marks the transaction rollback-only before the finally block ends
            // it.
            transaction.setRollbackOnly();
            Trace.logError("ModifyNameAction:startAction", "Got SQLException ", sqle);
            errors.add( ActionErrors.GLOBAL_ERROR, new ActionError("errors.db") );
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
            // The transaction is ended on every path through the try block.
            transaction.end();
        }
        // The input page is returned whether or not an error was added.
        return mapping.getInputForward();
    }
}
